/*
 * Lists and counts application instances, either for one application or for one container
 * instance.
 */
package com.ibm.apc.brain.subscriber;

import com.ibm.apc.placemap.artefacts.Appl;
import com.ibm.apc.placemap.artefacts.ApplInstance;
import com.ibm.apc.placemap.artefacts.CntrInstance;

import java.util.List;

public interface InstSubscriber {
	int howManyApplInsts(Appl elem);
	List<ApplInstance> getApplInstList(Appl elem);
	int howManyApplInsts(CntrInstance elem);
	List<ApplInstance> getApplInstList(CntrInstance elem);
}

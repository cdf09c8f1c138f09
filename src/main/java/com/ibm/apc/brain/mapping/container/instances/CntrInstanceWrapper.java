/*
 * A cntr instance that is also a wrapper around a cntr instance.
 */
package com.ibm.apc.brain.mapping.container.instances;

import com.ibm.apc.helpers.wrapper.Wrapper;
import com.ibm.apc.placemap.artefacts.CntrInstance;

public interface CntrInstanceWrapper extends Wrapper<CntrInstance>, CntrInstance {

}

/*
 * Placement rules for transactional applications, with no extra constraints. Both checks always
 * accept. Creating an instance builds it on the chosen container instance with exactly the
 * requested demand, then registers it with the map. Unlike the long-running wrapper, the demand is
 * not capped here.
 */
package com.ibm.apc.brain.mapping.application;

import com.ibm.apc.brain.mapping.HowToPlaceAppl;
import com.ibm.apc.brain.mapping.PlaceMapInside;
import com.ibm.apc.placemap.artefacts.ApplInstance;
import com.ibm.apc.placemap.artefacts.ApplTransactional;
import com.ibm.apc.placemap.artefacts.CntrInstance;
import com.ibm.apc.placemap.basics.PlaceMapException;
import com.ibm.apc.placemap.impl.artefacts.ApplInstanceFactory;
import com.ibm.apc.placemap.prim.name.PrimInstName;
import com.ibm.apc.placemap.prim.type.PrimAppl;
import com.ibm.apc.placemap.prim.type.PrimCntr;

public class ApplWrapperTransactionalImpl extends ApplWrapperImpl implements
		ApplWrapper {

	private static final long serialVersionUID = -7328197772959732575L;

	public ApplWrapperTransactionalImpl(ApplTransactional appl) {
		super(appl);
	}

	/** {@inheritDoc} */
	public boolean verifySpecialCasesForNewApplInst(PlaceMapInside currentMap,
			HowToPlaceAppl placementCandidate) {
		return (true);
	}

	/** {@inheritDoc} */
	public boolean canPlaceMoreInstances(PlaceMapInside newRunningMap) {
		return (true);
	}

	/** {@inheritDoc} */
	public ApplInstance createInstInCntrInst(PlaceMapInside newPlaceMap,
			PrimInstName<PrimAppl> newAIName, CntrInstance cntrInst, float demand) {
		ApplInstanceFactory applInstFactory = null;

		try {
			// The thickness limit is looked up by the bottom container instance under the chosen
			// one, not by the chosen one itself.
			PrimInstName<PrimCntr> aboveInstName = newPlaceMap.getBottomCntrInstance(cntrInst.getInstName());
			float thresholdFraction = appl.getThicknessLimit(aboveInstName);

			// That limit becomes the new instance's threshold fraction.
			ApplInstance retAI = ApplInstanceFactory.createApplInstance(newAIName,
					appl, cntrInst.getInstName(), null, null, thresholdFraction);


			// Only the map's driving LD demand is set, at the requested amount with no capping.
			retAI.setDemand(newPlaceMap.getExtantDemands().getDrivingLDdemand(), demand);

			// Registration always goes through the two-argument overload, so every created
			// instance is announced to the map the same way.
			return createInstInCntrInst(newPlaceMap, retAI);
		} catch (PlaceMapException e) {
			// A PlaceMapException is rethrown unchecked, with the wrapper text, the container
			// instance and the original message.
			throw new ClassCastException("Error creating instance of '" + this + "' in container '" + cntrInst + "': "
					+ e.getMessage());
		}
	}

	/** {@inheritDoc} */
	public ApplInstance createInstInCntrInst(PlaceMapInside newPlaceMap,
			ApplInstance inApplInst) {
		// tell newPlaceMap about the instance
		newPlaceMap.tellAboutApplInstCreated(inApplInst);

		// Returns the same object it was given, after the map has been told about it.
		return inApplInst;
	}

}

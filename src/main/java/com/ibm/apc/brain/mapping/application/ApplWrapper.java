/*
 * Declares the placement-side view of an application. It exposes every Appl method, and adds the
 * checks and instance-creation steps the mapping code uses when it places a new instance of that
 * application in a place map.
 */
package com.ibm.apc.brain.mapping.application;

import com.ibm.apc.brain.mapping.HowToPlaceAppl;
import com.ibm.apc.brain.mapping.PlaceMapInside;
import com.ibm.apc.helpers.wrapper.Wrapper;
import com.ibm.apc.placemap.artefacts.Appl;
import com.ibm.apc.placemap.artefacts.ApplInstance;
import com.ibm.apc.placemap.artefacts.CntrInstance;
import com.ibm.apc.placemap.prim.name.PrimInstName;
import com.ibm.apc.placemap.prim.type.PrimAppl;

public interface ApplWrapper extends Wrapper<Appl>, Appl {
	
	/** Returns false if we cannot accept the move. */
	public boolean verifySpecialCasesForNewApplInst(PlaceMapInside newPlaceMap,
			HowToPlaceAppl placementOption);
	
	/**
	 * Asked before a placement is attempted; false means no further instance of this application
	 * may be added to the given map.
	 */
	public boolean canPlaceMoreInstances(PlaceMapInside newPlaceMap);

	/**
	 * Builds an instance with this name and demand on the given container instance.
	 * Implementations hand the result to the overload below, which registers it with the map.
	 */
	public ApplInstance createInstInCntrInst(PlaceMapInside newPlaceMap,
			PrimInstName<PrimAppl> newName, CntrInstance cIn, float demand);
	
	/** Append a new ApplInstance below this ApplWrapper. */
	public ApplInstance createInstInCntrInst(PlaceMapInside newPlaceMap, ApplInstance inApplInst) ;
}

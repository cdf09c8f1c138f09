package com.ibm.apc.brain.mapping.container;

import com.ibm.apc.brain.mapping.PlaceMapInside;
import com.ibm.apc.helpers.wrapper.Wrapper;
import com.ibm.apc.placemap.artefacts.Cntr;
import com.ibm.apc.placemap.artefacts.CntrInstance;
import com.ibm.apc.placemap.prim.name.PrimInstName;
import com.ibm.apc.placemap.prim.type.PrimCntr;

/**
 * A cntr - the sub map of the cntr + every cntr instance that was created out
 * of this cntr.
 */
public interface CntrWrapper extends Wrapper<Cntr>, Cntr {

	/**
	 * @param instName
	 *            - the cntr's instance name
	 */
	int getEffectiveMaxInstancesAboveCntrInst(PlaceMapInside inside,
			PrimInstName<PrimCntr> instName);

	/**
	 * @param instName
	 *            - the cntr's instance name
	 */
	int getEffectiveMinInstancesAboveCntrInst(PlaceMapInside inside,
			PrimInstName<PrimCntr> instName);

	/**
	 * @param instName
	 *            - the cntr that we belong to
	 * @param thisInst
	 *            - the cntr instance that is created from "this" cntr (this =
	 *            Cntr underline this wrapper)
	 */
	CntrInstance createInstInCntrInst(PlaceMapInside inside,
			PrimInstName<PrimCntr> instName, CntrInstance thisInst);
	
	/**
	 * @param thisInst
	 *            - the cntr instance that is created from "this" cntr (this =
	 *            Cntr underline this wrapper)
	 */
	CntrInstance createInstInCntrInst(PlaceMapInside inside, 
			CntrInstance thisInst);

}

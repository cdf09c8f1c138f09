/*
 * Describes a container type through five figures: overheads, underheads, and capacity,
 * reservation and threshold fractions. Each figure can be read whole as Demands or for a single
 * Demand. The type also holds the minimum and maximum numbers of instances above a given container
 * instance, together with default minimum and maximum values. A further maximum is kept per
 * container type name.
 */
package com.ibm.apc.placemap.artefacts;

import com.ibm.apc.placemap.demand.Demand;
import com.ibm.apc.placemap.demand.Demands;
import com.ibm.apc.placemap.prim.name.PrimInstName;
import com.ibm.apc.placemap.prim.name.PrimName;
import com.ibm.apc.placemap.prim.type.PrimCntr;

import java.io.Serializable;

public interface Cntr extends Prim<PrimCntr>, Serializable {
	// Demands comes from Prim
	// all the things that are different between inside me and outside me
	Demands getOverheads();

	float getOverhead(Demand demand);

	Demands getUnderheads();

	float getUnderhead(Demand demand);

	Demands getCapacityFractions();

	float getCapacityFraction(Demand demand);

	Demands getReservationFractions();

	float getReservationFraction(Demand demand);

	Demands getThresholdFractions();

	float getThresholdFraction(Demand demand);

	/**
	 * The per-instance minimum and maximum are keyed by container instance name, and separate
	 * default values are kept alongside them.
	 */
	int getMinInstancesAboveCntrInst(PrimInstName<PrimCntr> primName);

	void setMinInstancesAboveCntrInst(PrimInstName<PrimCntr> primName, int thisMin);

	void setDefaultMinInstancesAboveCntrInst(int newDefaultMin);

	int getDefaultMinInstancesAboveCntrInst();

	void setDefaultMaxInstancesAboveCntrInst(int newDefaultMax);

	int getDefaultMaxInstancesAboveCntrInst();

	int getMaxInstancesAboveCntrInst(PrimInstName<PrimCntr> primName);

	void setMaxInstancesAboveCntrInst(PrimInstName<PrimCntr> primName, int thisMax);

	/**
	 * This maximum is keyed by container type name, not by instance name, as in
	 * Appl.getMaxInstsInCntr.
	 */
	public int getMaxInstsInCntr(PrimName<PrimCntr> name);

	public void setMaxInstsInCntr(PrimName<PrimCntr> name, int max);

}

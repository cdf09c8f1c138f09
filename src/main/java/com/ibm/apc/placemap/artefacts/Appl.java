package com.ibm.apc.placemap.artefacts;

import com.ibm.apc.placemap.basics.PlaceMapException;
import com.ibm.apc.placemap.prim.name.PrimInstName;
import com.ibm.apc.placemap.prim.name.PrimName;
import com.ibm.apc.placemap.prim.type.PrimAppl;
import com.ibm.apc.placemap.prim.type.PrimCntr;
import com.ibm.apc.placemap.prim.type.PrimGrup;
import com.ibm.ws.xd.placement.interfaces.UtilityFunction;

import java.io.Serializable;
import java.util.Map;

/**
 * Extends Prim typed on PrimAppl, so getName returns a PrimName<PrimAppl> that cannot be mixed
 * with a container's name.
 */
public interface Appl extends Prim<PrimAppl>, Serializable {

	/**
	 * Keyed by container instance, unlike ApplInstance.getThicknessLimit, which takes no argument.
	 */
	public abstract float getThicknessLimit(PrimInstName<PrimCntr> cntrInstName);

	public abstract boolean getAllocationRestriction(PrimInstName<PrimCntr> cntrInstName);

	public abstract float getMinLDdemand();

	// less than this & you won't be run, 0 means no minimum
	public abstract int getMinNodes();

	/**
	 * 0 is the no-minimum value, as getMinNodes documents.
	 */
	public abstract void setMinNodes(int newMinNodes);

	// not more than this, A value of -1 means no more than the number of containers
	public abstract int getMaxNodes();

	/**
	 * -1 is the no-limit marker and must not be treated as a count.
	 */
	public abstract void setMaxNodes(int newMaxNodes);

	// if this is zero, then no one under me can have a minimum
	public abstract int getMinInstancesOverall();

	public abstract void setMinInstancesOverall(int newMinInstances);

	// -1 means no max
	public abstract int getMaxInstancesOverall();

	/**
	 * Pass -1 for no maximum, as getMaxInstancesOverall documents.
	 */
	public abstract void setMaxInstancesOverall(int newMaxInstances);

	/**
	 * @return the type
	 */
	public ApplType getType();

	public PrimName<PrimGrup> getApplGroupName();

	public void setApplicationGroup(PrimName<PrimGrup> applGroupName) throws PlaceMapException;

	/**
	 * The map form of getMaxInstsInCntr, keyed by container name.
	 */
	public Map<PrimName<PrimCntr>, Integer> getMaxInstsInCntrs();

	public int getMaxInstsInCntr(PrimName<PrimCntr> name);

	public void setMaxInstsInCntr(PrimName<PrimCntr> name, int max);

	public UtilityFunction getUtilityFunction();

	/**
	 * These two kinds match the Transactional and LongRunning interface families in this package.
	 */
	public static enum ApplType {
		TRANSACTIONAL, //
		LONG_RUNNING //
	}
}

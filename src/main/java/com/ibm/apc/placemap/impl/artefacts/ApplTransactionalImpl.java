package com.ibm.apc.placemap.impl.artefacts;

import com.ibm.apc.placemap.OperationalMode;
import com.ibm.apc.placemap.artefacts.Appl;
import com.ibm.apc.placemap.artefacts.ApplTransactional;
import com.ibm.apc.placemap.demand.Demands;
import com.ibm.apc.placemap.demand.ExtantDemands;
import com.ibm.apc.placemap.prim.name.PrimInstName;
import com.ibm.apc.placemap.prim.name.PrimName;
import com.ibm.apc.placemap.prim.type.PrimAppl;
import com.ibm.apc.placemap.prim.type.PrimCntr;
import com.ibm.ws.xd.placement.interfaces.UtilityFunction;

import java.util.Collection;
import java.util.Map;

/**
 * A transactional application with a fixed utility function and no minimum load-dependent demand.
 */
public class ApplTransactionalImpl extends ApplAbstractImpl implements ApplTransactional {
	private static final long serialVersionUID = 237462846283462387L;
	
	private final UtilityFunction utilityFunction;

	// TODO Hmm, code smell... why do we have both extantDemands and thicknessLimits, transactional vs. long-running...
	// Also why do we pass in both transactional and long-running values?  Seems like much of this can and should be splintered into the subclasses of ApplTransactionalImpl/ApplLongRunningImpl
	protected ApplTransactionalImpl(PrimName<PrimAppl> thisTransactionalAppl, OperationalMode operationalMode, Demands allDemands, UtilityFunction utilityFunction, Map<PrimInstName<PrimCntr>, Float> thicknessLimits, int minN, int maxN, int minInstancesOverall, int maxInstancesOverall,
			boolean isAdministrative, boolean isDisposable, Collection<PrimInstName<PrimCntr>> allocationRestrictions, Map<PrimName<PrimCntr>, Integer> maxInstsInCntr, ExtantDemands extantDemands) {
		// Allocation restrictions are passed through as given, whereas the long-running subclass
		// passes null.
		super(thisTransactionalAppl, operationalMode, thicknessLimits, minN, maxN, minInstancesOverall, maxInstancesOverall, isAdministrative, isDisposable, allocationRestrictions, maxInstsInCntr, allDemands);
		this.utilityFunction = utilityFunction;
		// When extant demands are given, the driving load-dependent demand is set to the utility
		// function's maximum allocation. This overrides any value in allDemands and requires a
		// non-null utility function.
		if (null != extantDemands) {
			// TODO Why are we overwriting a demand we were just given in the input?
			this.getDemands().setDemand(extantDemands.getDrivingLDdemand(), utilityFunction.getMaxAllocation());
		}
	}

	protected ApplTransactionalImpl (ApplTransactionalImpl original, Map<PrimInstName<PrimCntr>, Float> thicknessLimits, Collection<PrimInstName<PrimCntr>> allocationRestrictions, Map<PrimName<PrimCntr>, Integer> maxInstsInCntr) {
		// Rebuilds from the original with new limits, restrictions and per-container caps. The
		// null extant demands mean no demand is overridden here.
		this(original.getName(), original.getOperationalMode(), original.getDemands(), original.getUtilityFunction(), thicknessLimits, original.getMinNodes(), original.getMaxNodes(), original.getMinInstancesOverall(), original.getMaxInstancesOverall(), original.getIsAdministrative(), original.getIsDisposable(), allocationRestrictions, maxInstsInCntr, (ExtantDemands) null);
	}
	
	@Override
	public UtilityFunction getUtilityFunction() {
		return this.utilityFunction;
	}

	@Override
	public ApplType getType() {
		return ApplType.TRANSACTIONAL;
	}

	@Override
	public float getMinLDdemand() {
		// Transactional applications have no minimum load-dependent demand.
		return 0.0f;
	}
}

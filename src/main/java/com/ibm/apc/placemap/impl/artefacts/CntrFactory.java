/*
 * Creates containers as CntrImpl objects, with overloads that differ in how the name is supplied
 * and which arguments take defaults. Name strings are resolved through the container name creator,
 * and a name can instead be generated from a fixed prefix. The administrative and disposable flags
 * default to false when they are not given. Every path ends in one of the two methods that call
 * the CntrImpl constructor.
 */
package com.ibm.apc.placemap.impl.artefacts;

import com.ibm.apc.placemap.OperationalMode;
import com.ibm.apc.placemap.artefacts.Cntr;
import com.ibm.apc.placemap.demand.Demands;
import com.ibm.apc.placemap.names.creators.NameCreators;
import com.ibm.apc.placemap.prim.name.PrimInstName;
import com.ibm.apc.placemap.prim.name.PrimName;
import com.ibm.apc.placemap.prim.type.PrimCntr;

import java.util.Map;

public class CntrFactory {
	/**
	 * Text from which generated container names are derived.
	 */
	private static final String CNTR_PREFIX = "CNTR";

	/**
	 * Generates a fresh name and passes null for the maximal, largest allocatable, current usage,
	 * available and reserved demands, keeping only the minimal demands and the three maps.
	 */
	public static Cntr createCntr(NameCreators nameCreators, OperationalMode operationalMode, Demands sumOfMinimalDemands, Map<PrimInstName<PrimCntr>, Integer> instMinimalDemands, Map<PrimInstName<PrimCntr>, Integer> countedInstMaximalDemands, Map<PrimName<PrimCntr>, Integer> cntrInstCounters) {
		return createCntr(nameCreators.getCntrNameCreator().getNewNameBasedUpon(CNTR_PREFIX), operationalMode, sumOfMinimalDemands, null, null, null, null, null, instMinimalDemands, countedInstMaximalDemands, cntrInstCounters);
	}
	/**
	 * Defaults both flags to false and keeps the string name so the next overload can look it up.
	 */
	public static Cntr createCntr(NameCreators nameCreators, String cntrName, OperationalMode operationalMode, Demands sumOfMinimalDemands, Demands sumOfMaximalDemands, Demands largestAllocatableDemands, Demands currentUsageDemands, Demands availableDemands, Demands sumOfReservedDemands, Map<PrimInstName<PrimCntr>, Integer> instMinimalDemands, Map<PrimInstName<PrimCntr>, Integer> countedInstMaximalDemands, Map<PrimName<PrimCntr>, Integer> cntrInstCounters) {
		return createCntr(nameCreators, cntrName, operationalMode, false/*isAdministrative*/, false/*isDisposable*/, sumOfMinimalDemands, sumOfMaximalDemands, largestAllocatableDemands, currentUsageDemands, availableDemands, sumOfReservedDemands, instMinimalDemands, countedInstMaximalDemands, cntrInstCounters);
	}
	/**
	 * Applies the same defaults as above to a name that is already built, without using any name
	 * creator.
	 */
	public static Cntr createCntr(PrimName<PrimCntr> cntrName, OperationalMode operationalMode, Demands sumOfMinimalDemands, Demands sumOfMaximalDemands, Demands largestAllocatableDemands, Demands currentUsageDemands, Demands availableDemands, Demands sumOfReservedDemands, Map<PrimInstName<PrimCntr>, Integer> instMinimalDemands, Map<PrimInstName<PrimCntr>, Integer> countedInstMaximalDemands, Map<PrimName<PrimCntr>, Integer> cntrInstCounters) {
		return createCntr(cntrName, operationalMode, false/*isAdministrative*/, false/*isDisposable*/, sumOfMinimalDemands, sumOfMaximalDemands, largestAllocatableDemands, currentUsageDemands, availableDemands, sumOfReservedDemands, instMinimalDemands, countedInstMaximalDemands, cntrInstCounters);
	}

	public static Cntr createCntr(NameCreators nameCreators, String cntrName, OperationalMode operationalMode, boolean isAdministrative, boolean isDisposable, Demands sumOfMinimalDemands, Demands sumOfMaximalDemands, Demands largestAllocatableDemands, Demands currentUsageDemands, Demands availableDemands, Demands sumOfReservedDemands, Map<PrimInstName<PrimCntr>, Integer> instMinimalDemands, Map<PrimInstName<PrimCntr>, Integer> countedInstMaximalDemands, Map<PrimName<PrimCntr>, Integer> cntrInstCounters) {
		// getName turns the string into a container name rather than generating a new one.
		return new CntrImpl(nameCreators.getCntrNameCreator().getName(cntrName), operationalMode, isAdministrative, isDisposable, sumOfMinimalDemands, sumOfMaximalDemands, largestAllocatableDemands, currentUsageDemands, availableDemands, sumOfReservedDemands, instMinimalDemands, countedInstMaximalDemands, cntrInstCounters);
	}

	public static Cntr createCntr(PrimName<PrimCntr> cntrName, OperationalMode operationalMode, boolean isAdministrative, boolean isDisposable, Demands sumOfMinimalDemands, Demands sumOfMaximalDemands, Demands largestAllocatableDemands, Demands currentUsageDemands, Demands availableDemands, Demands sumOfReservedDemands, Map<PrimInstName<PrimCntr>, Integer> instMinimalDemands, Map<PrimInstName<PrimCntr>, Integer> countedInstMaximalDemands, Map<PrimName<PrimCntr>, Integer> cntrInstCounters) {
		// Passes every argument straight to the constructor, with no checks or copying at this
		// level.
		return new CntrImpl(cntrName, operationalMode, isAdministrative, isDisposable, sumOfMinimalDemands, sumOfMaximalDemands, largestAllocatableDemands, currentUsageDemands, availableDemands, sumOfReservedDemands, instMinimalDemands, countedInstMaximalDemands, cntrInstCounters);
	}
}

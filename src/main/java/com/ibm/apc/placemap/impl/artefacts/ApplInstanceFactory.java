/*
 * Builds application instances by first resolving an instance name and then merging the
 * application's load-independent demands into the instance demands. The overloads differ only in
 * how the name is obtained: a generated name, a string looked up through the name creator, or a
 * name passed in. All of them funnel into the last method, which picks the concrete class from the
 * application type.
 */
package com.ibm.apc.placemap.impl.artefacts;

import com.ibm.apc.placemap.artefacts.Appl;
import com.ibm.apc.placemap.artefacts.ApplInstance;
import com.ibm.apc.placemap.basics.PlaceMapException;
import com.ibm.apc.placemap.demand.Demand;
import com.ibm.apc.placemap.demand.DemandFlavour;
import com.ibm.apc.placemap.demand.Demands;
import com.ibm.apc.placemap.impl.demand.DemandsImpl;
import com.ibm.apc.placemap.names.creators.NameCreators;
import com.ibm.apc.placemap.prim.name.PrimInstName;
import com.ibm.apc.placemap.prim.name.PrimName;
import com.ibm.apc.placemap.prim.type.PrimAppl;
import com.ibm.apc.placemap.prim.type.PrimCntr;

import java.util.Map;

public class ApplInstanceFactory {
	/**
	 * Asks the appl-instance name creator for a new name based upon the string form of the
	 * application name.
	 */
	public static PrimInstName<PrimAppl> createApplInstName(NameCreators nameCreators, PrimName<PrimAppl> primName) {
		return nameCreators.getApplInstNameCreator().getNewNameBasedUpon(primName.toString());
	}

	/**
	 * Passing null demands means the instance starts from an empty demands set before the
	 * application's load-independent demands are added.
	 */
	public static ApplInstance createApplInstance(NameCreators nameCreators, Appl appl, PrimInstName<PrimCntr> containingInstName, PrimInstName<PrimCntr> pinToPrimInstName, float thicknessLimit) throws PlaceMapException {
		return createApplInstance(nameCreators, createApplInstName(nameCreators, appl.getName()), appl, containingInstName, pinToPrimInstName, null/*demands*/, thicknessLimit);
	}
	public static ApplInstance createApplInstance(NameCreators nameCreators, Appl appl, PrimInstName<PrimCntr> containingInstName, PrimInstName<PrimCntr> pinToPrimInstName, Demands demands, float thicknessLimit) throws PlaceMapException {
		return createApplInstance(nameCreators, createApplInstName(nameCreators, appl.getName()), appl, containingInstName, pinToPrimInstName, demands, thicknessLimit);
	}
	public static ApplInstance createApplInstance(NameCreators nameCreators, String applInstNameAsString, Appl appl, PrimInstName<PrimCntr> containingInstName, PrimInstName<PrimCntr> pinToPrimInstName, Demands demands, float thicknessLimit) throws PlaceMapException {
		// The string is turned into a name with getName rather than by generating a new one.
		return createApplInstance(nameCreators, nameCreators.getApplInstNameCreator().getName(applInstNameAsString), appl, containingInstName, pinToPrimInstName, demands, thicknessLimit);
	}
	public static ApplInstance createApplInstance(NameCreators nameCreators, String applInstNameAsString, Appl appl, PrimInstName<PrimCntr> containingInstName, PrimInstName<PrimCntr> pinToPrimInstName, float thicknessLimit) throws PlaceMapException {
		return createApplInstance(nameCreators, nameCreators.getApplInstNameCreator().getName(applInstNameAsString), appl, containingInstName, pinToPrimInstName, null/*demands*/, thicknessLimit);
	}
	public static ApplInstance createApplInstance(NameCreators nameCreators, PrimInstName<PrimAppl> applInstName, Appl appl, PrimInstName<PrimCntr> containingInstName, PrimInstName<PrimCntr> pinToPrimInstName, Demands demands, float thicknessLimit) throws PlaceMapException {
		PrimInstName<PrimAppl> tempApplInstName = applInstName;
		// A null name falls back to a generated one, as in the overloads above.
		if (null == tempApplInstName) {
			tempApplInstName = nameCreators.getApplInstNameCreator().getNewNameBasedUpon(appl.getName().toString());
		}
		return createApplInstance(tempApplInstName, appl, containingInstName, pinToPrimInstName, demands, thicknessLimit);
	}
	/**
	 * Unlike the overload above, this one passes a null instance name through unchanged to the
	 * constructor.
	 */
	public static ApplInstance createApplInstance(PrimInstName<PrimAppl> applInstName, Appl appl, PrimInstName<PrimCntr> containingInstName, PrimInstName<PrimCntr> pinToPrimInstName, Demands demands, float thicknessLimit) throws PlaceMapException {
		ApplInstanceAbstractImpl appliImpl = null;
		// The caller's demands are deep-copied so that the merge below never alters them.
		Demands instanceDemands = (null == demands)? new DemandsImpl() : demands.deepCopy();
		// First, we add in the fixed demands of our appl (if any) so that they are constraints on the placement engine
		for (Map.Entry<Demand, Float> demand : appl.getDemands().entryIterable()) {
			// Caller-supplied values win: if the application has a load-independent demand of 512
			// and the caller already set that demand to 256, the instance keeps 256.
			// Load-dependent demands from the application are never copied.
			if ((demand.getKey().getFlavour() == DemandFlavour.LOAD_INDEPENDENT) && (!instanceDemands.haveDemand(demand.getKey()))) {
				instanceDemands.setDemand(demand.getKey(), demand.getValue());
			}
		}
		// The blind object is always null here. A null type makes the enum switch throw
		// NullPointerException, and any type other than the two handled ends in PlaceMapException.
		switch (appl.getType()) {
			case TRANSACTIONAL:	
				appliImpl = new ApplInstanceTransactionalImpl(appl.getName(), containingInstName, applInstName, instanceDemands, thicknessLimit, pinToPrimInstName, null);
				break;
			case LONG_RUNNING:
				appliImpl = new ApplInstanceLongRunningImpl(appl.getName(), containingInstName, applInstName, instanceDemands, thicknessLimit, pinToPrimInstName, null);
				break;
			default:
				throw new PlaceMapException("Unknown application type.");
		}
		return appliImpl;
	}
}

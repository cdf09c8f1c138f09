package com.ibm.apc.supermap;

import com.ibm.apc.helpers.GenericsHelpers;
import com.ibm.apc.helpers.PrintUtils;
import com.ibm.apc.placemap.PlaceConfig;
import com.ibm.apc.placemap.PlaceMap;
import com.ibm.apc.placemap.demand.DemandFlavour;
import com.ibm.apc.placemap.demand.ExtantDemands;
import com.ibm.apc.placemap.impl.PlaceConfigImpl;
import com.ibm.apc.placemap.impl.PlaceMapImpl;
import com.ibm.apc.placemap.impl.demand.DemandAbstract;
import com.ibm.apc.placemap.impl.demand.DemandCPU;
import com.ibm.apc.placemap.impl.demand.DemandRAM;
import com.ibm.apc.placemap.impl.demand.ExtantDemandsImpl;
import com.ibm.apc.placemap.impl.names.creators.ApplGroupNameCreatorImpl;
import com.ibm.apc.placemap.impl.names.creators.ApplInstNameCreatorImpl;
import com.ibm.apc.placemap.impl.names.creators.ApplNameCreatorImpl;
import com.ibm.apc.placemap.impl.names.creators.CntrInstNameCreatorImpl;
import com.ibm.apc.placemap.impl.names.creators.CntrNameCreatorImpl;
import com.ibm.apc.placemap.impl.names.creators.IDCreatorImpl;
import com.ibm.apc.placemap.impl.names.creators.NameCreatorsImpl;
import com.ibm.apc.placemap.impl.names.creators.internals.IdCacheImpl;
import com.ibm.apc.placemap.prim.name.PrimInstName;
import com.ibm.apc.placemap.prim.name.PrimName;
import com.ibm.apc.placemap.prim.type.PrimCntr;
import com.ibm.apc.placemap.prim.type.PrimGrup;
import com.ibm.apc.power.cost.PowerCostFunction;
import com.ibm.apc.power.value.ValueFunction;
import com.ibm.apc.supermap.constants.SuperMapConstants;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The SuperMap holds the input and output for the placement algorithm
 * In the simplest case, we want it to hold a max and min capacity placeMap and the
 * TODO - Fill up with value and cost functions
 * 
 *
 */
public class SuperMap {

	private final static String fullClassName = SuperMap.class.getName();
	//TODO class name crud via a utility class
	private final static String className = null;
	/**
	 * Fallback logger for dropMapDump when the caller passes none.
	 */
	private final static Logger logger = Logger.getLogger(fullClassName, SuperMapConstants.RESOURCE_BUNDLE_NAME);
	
	private final PlaceMap map;
	/**
	 * Both maps stay null until their setters run. toString, and so dropMapDump, puts them into
	 * TreeMaps and throws if either is unset.
	 */
	private Map<PrimName<PrimGrup>,ValueFunction> value;
	private Map<PrimInstName<PrimCntr>,PowerCostFunction> cost;
	private final SuperMapConfig superConfig;
	
	//we might want to handle a map description as a parameter, 
	//and the relevant class, or the XML elements, which hold that, or ... 
	//whatever it is. Point is, we want enough info for genPlace
	public SuperMap(SuperMapConfig superConfig, PlaceMap map) {
		this.superConfig = superConfig;
		
		this.map = map;
	}

	
	//This is more likely the API we would share with the outside world.
	//we'd only care about the config (which we don't right now) and the date 
	// of the first snapshot to capture the demands
	@SuppressWarnings("deprecation")
	public SuperMap(SuperMapConfig superConfig, Date placeDate) {
		// Builds a fresh map for placeDate with the default name creators and demands.
		this(superConfig, genUpPlaceMap(placeDate));
	}
	
	private static PlaceMap genUpPlaceMap(Date placeDate) {
		PlaceMap map = new PlaceMapImpl(genPlaceCfg(), 
				placeDate, 
				genPlaceDemands());
		
		return map;
	}
	
	/**
	 * The five name creators share one id cache; the change-ID creator gets its own IDCreatorImpl.
	 */
	private static PlaceConfig genPlaceCfg() {
		NameCreatorsImpl nc = new NameCreatorsImpl();
			
		IdCacheImpl idCache = new IdCacheImpl();
			
		nc.setApplGroupNameCreator(new ApplGroupNameCreatorImpl(idCache));
		nc.setApplNameCreator(new ApplNameCreatorImpl(idCache));
		nc.setCntrNameCreator(new CntrNameCreatorImpl(idCache));
		nc.setApplInstNameCreator(new ApplInstNameCreatorImpl(idCache));
		nc.setCntrInstNameCreator(new CntrInstNameCreatorImpl(idCache));
		nc.setChangeIDCreator(new IDCreatorImpl());
		
		return new PlaceConfigImpl(nc);
	}

	/**
	 * Each call returns a new set. CPU and RAM are both driving; CPU_RESERVATION is
	 * load-independent and not driving.
	 */
	public static ExtantDemands genPlaceDemands() {
		//Explicitly, we create our demands
		ExtantDemands extantDemands = new ExtantDemandsImpl();
		
		{
			
			DemandCPU demand = new DemandCPU("CPU");
			DemandRAM demandRAM = new DemandRAM("RAM");
			
			
			//TODO go through creating the various Demand instances, to match those in SuperMapConstants;
			
			extantDemands.addDemand(demand);
			extantDemands.setDemandAsDriving(demand);
			
			extantDemands.addDemand(demandRAM);
			extantDemands.setDemandAsDriving(demandRAM);
			
			/* 
			 * TODO but I don't know anything about the CPU reservation
			 */
			
			extantDemands.addDemand(new DemandAbstract("CPU_RESERVATION", DemandFlavour.LOAD_INDEPENDENT, "CPU_RESERVATION"){
				// Fixed so serialized forms of this anonymous demand keep matching when the class
				// is recompiled.
				private static final long serialVersionUID = -5958090322429600637L;
				});
		}
		
		return extantDemands;
		
	}
	
	public PlaceMap getPlaceMap() {
		return map;
	}
	
	public void setPerNodeCostFunction(Map<PrimInstName<PrimCntr>,PowerCostFunction> cost)
	{
		// Stored as a read-only view, so later changes to the caller's map still show through. A
		// null map throws.
		this.cost = Collections.unmodifiableMap(cost);
	}
	
	/**
	 * Null until setPerNodeCostFunction has run.
	 */
	public Map<PrimInstName<PrimCntr>,PowerCostFunction> getPerNodeCostFunction() {return cost;}
	
	public void setPerApplGroupValueFunction(Map<PrimName<PrimGrup>,ValueFunction> value)
	{
		this.value = Collections.unmodifiableMap(value);
	}
	
	public Map<PrimName<PrimGrup>,ValueFunction> getPerApplGroupValueFunctions() {return value;}
	
	public SuperMapConfig getSuperMapConfig() {return superConfig;}
	
	/**
	 * Keys are sorted by their string form so the dump reads the same from run to run; keys with
	 * equal strings collapse into one entry.
	 */
	public String toString() {
		StringBuffer ret = new StringBuffer();
		
		String newline = PrintUtils.getNewline();
		
		Map<PrimName<PrimGrup>,ValueFunction> sortedAgArray = 
			GenericsHelpers.<PrimName<PrimGrup>,ValueFunction>newTreeMap
			(new Comparator<PrimName<PrimGrup>>(){
				public int compare(PrimName<PrimGrup> arg0,
						PrimName<PrimGrup> arg1) 
				{
					return arg0.toString().compareTo(arg1.toString());
				}});
		sortedAgArray.putAll(value);
		
		Map<PrimInstName<PrimCntr>,PowerCostFunction> sortedCntrArray = 
			GenericsHelpers.<PrimInstName<PrimCntr>,PowerCostFunction>newTreeMap
			(new Comparator<PrimInstName<PrimCntr>>(){
				public int compare(PrimInstName<PrimCntr> arg0,
						PrimInstName<PrimCntr> arg1) 
				{
					return arg0.toString().compareTo(arg1.toString());
				}});
		sortedCntrArray.putAll(cost);
		
		//TODO beef this up, purely from a code-is-its-own-input-dump point of view
		ret.append("SuperCfg: (none)" + newline);
		
		ret.append("Value functions:" + newline);

		for (Map.Entry<PrimName<PrimGrup>,ValueFunction> entry : sortedAgArray.entrySet()) {
			ret.append("  applGroup=" + entry.getKey() + ", value=" + entry.getValue()  + newline);
		}
		
		ret.append("PowerCost functions:" + newline);

		for (Map.Entry<PrimInstName<PrimCntr>,PowerCostFunction> entry : sortedCntrArray.entrySet()) {
			ret.append("  blci=" + entry.getKey() + ", powerCost=" + entry.getValue()  + newline);
		}
		
		ret.append(map.toString());
		
		return ret.toString();
	}
	
	/**
	 * Given a MDC string; an indication of which bit of algorithm it is
	 * in; and a very large number of decisions/morals/force field equations/anything
	 * else that is noted...
	 * This is called from the important parts of the algorithm, and is there for
	 * debugging, basically.  
	 * If we eventually come up with a decent description of the state
	 * as part of the toString stuff for the map, then
	 * we should leave this in a RESTful URI somewhere, and use the above stuff as a key,
	 * to accumulate key historical info about any particular run of place
	 */
	public void dropMapDump(Logger theLogger, Level level, String clas, String methodName, String mdc, String preamble) {
		//use the stated logger or our local one, if the Logger passed is null
		Logger loggerVal = ((null==theLogger)?logger:theLogger);

		//similarly handle the class variable
		String classVal = ((null==clas)?className:clas);
		
		// The full map dump is only built when the level is enabled, which spares the toString
		// cost otherwise.
		if (loggerVal.isLoggable(level)) {
			// Layout is mdc, then the map dump, then preamble last, each on its own line.
			loggerVal.logp(level, classVal, methodName, 
					PrintUtils.getNewline() + 
					mdc + 
					PrintUtils.getNewline() +		
					this.toString() + 
					PrintUtils.getNewline() +
					preamble);
			}
	}

}

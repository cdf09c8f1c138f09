/*
 * Creates nodes, which are cntr instances of a cntr named by a fixed string and with no containing
 * instance, so they are bottom level. Overloads name the node either with a fresh name built on a
 * prefix or with a given string, and pass null for the sets they do not take. They meet in one
 * private method that makes the node's positive demands negative and then hands everything to
 * CntrInstanceFactory without any merge from a Cntr.
 */
package com.ibm.apc.placemap.impl.artefacts;

import com.ibm.apc.placemap.artefacts.CntrInstance;
import com.ibm.apc.placemap.basics.PlaceMapException;
import com.ibm.apc.placemap.demand.Demand;
import com.ibm.apc.placemap.demand.Demands;
import com.ibm.apc.placemap.names.creators.NameCreators;
import com.ibm.apc.placemap.prim.name.PrimInstName;
import com.ibm.apc.placemap.prim.name.PrimName;
import com.ibm.apc.placemap.prim.type.PrimCntr;

import java.util.Iterator;
import java.util.Map;

public class NodeFactory {
	final private static String NODE_PREFIX = "NODE";
	final private static String MAGIC_NODE_STR = "__NODE_CNTR__";
	
	public static String getMagicNodeStr() {
		return MAGIC_NODE_STR;
	}
	
	/**
	 * Resolves the fixed string to the cntr name that every node is created under.
	 */
	public static PrimName<PrimCntr> getMagicNodeCntrName(NameCreators nameCreators) {
		return nameCreators.getCntrNameCreator().getName(getMagicNodeStr());
	}
	
	public static CntrInstance createNode(NameCreators nameCreators, Demands demands) throws PlaceMapException {
		// A fresh name built on the NODE prefix, so callers need not supply one.
		PrimInstName<PrimCntr> prim = nameCreators.getCntrInstNameCreator().getNewNameBasedUpon(NODE_PREFIX);
		
		return createNode(nameCreators, prim, demands, null);
	}
	
	public static CntrInstance createNode(NameCreators nameCreators, String nameStr, Demands demands) throws PlaceMapException {
		PrimInstName<PrimCntr> prim = nameCreators.getCntrInstNameCreator().getName(nameStr);
		
		return createNode(nameCreators, prim, demands, null);
	}
	
	/**
	 * Only underheads are given besides demands; the other sets become empty in CntrInstanceImpl.
	 */
	public static CntrInstance createNodeU(NameCreators nameCreators, String nameStr, Demands demands, Demands underheads) throws PlaceMapException {
		PrimInstName<PrimCntr> prim = nameCreators.getCntrInstNameCreator().getName(nameStr);
		
		Demands overheads = null;
		Demands capacityFractions = null;
		Demands reservationFractions = null;
		Demands thresholdFractions = null;
		
		return createNode(nameCreators, prim, demands, overheads, underheads, capacityFractions, reservationFractions, thresholdFractions);
	}
		
	
	public static CntrInstance createNode(NameCreators nameCreators, String nameStr, Demands demands, Demands thresholdFractions) throws PlaceMapException {
		PrimInstName<PrimCntr> prim = nameCreators.getCntrInstNameCreator().getName(nameStr);
		
		return createNode(nameCreators, prim, demands, thresholdFractions);
	}
		
	private static CntrInstance createNode(NameCreators nameCreators, PrimInstName<PrimCntr> prim, Demands demands, Demands thresholdFractions) throws PlaceMapException {
		Demands overheads = null;
		Demands underheads = null;
		Demands capacityFractions = null;
		Demands reservationFractions = null;
		
		return createNode(nameCreators, prim, demands, overheads, underheads, capacityFractions, reservationFractions, thresholdFractions);
	}
	
	private static CntrInstance createNode(NameCreators nameCreators, PrimInstName<PrimCntr> prim, Demands demandsFromGivenNode, 
			Demands overheads, Demands underheads, Demands capacityFractions, Demands reservationFractions, Demands thresholdFractions) throws PlaceMapException 
	{
		Demands demands; /* we flip the signs on the sent in demands, so node has capacity to contain things */
		
		PrimName<PrimCntr> magicName = getMagicNodeCntrName(nameCreators);
		
		{
			// The given object itself is changed, not a copy, so the caller's Demands also holds
			// the flipped signs; it must not be null.
			demands = demandsFromGivenNode;
			
			Iterator<Map.Entry<Demand, Float>> iter = demands.entryIterable().iterator();
			while (iter.hasNext()) {
				Map.Entry<Demand, Float> entry = iter.next();
				float val = entry.getValue();
				// Only positive values are negated; zero and negative values stay as they are, so
				// {cpu: 4, mem: -2} becomes {cpu: -4, mem: -2}.
				if (val > (float) 0) {
					demands.setDemand(entry.getKey(), (float) 0 - val);
				}
			}
		}
		
		// A null containing instance makes the node bottom level, so its threshold fractions are
		// kept; passing the name rather than a Cntr skips the merge with cntr defaults.
		return CntrInstanceFactory.createCntrInstance(prim, magicName, null, demands, overheads, underheads, 
				capacityFractions, reservationFractions, thresholdFractions);
	}
}

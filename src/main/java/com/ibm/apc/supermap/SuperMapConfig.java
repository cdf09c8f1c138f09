package com.ibm.apc.supermap;

/**
 * Because we want to separate the DecisionCfg (say, from the xsd) from the intentions of the DecisionCfgImpl,
 * which we might give code
 * 
 *
 */
public interface SuperMapConfig {
	//TODO setting of things like seed, capacity factor, etc, which we don't have yet
	
}

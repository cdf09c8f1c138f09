package com.ibm.apc.brain;

import com.ibm.apc.placemap.PlaceMap;
import com.ibm.apc.placemap.changes.pretexts.Pretexts;
import com.ibm.apc.placemap.names.creators.IDCreator;

import java.io.Serializable;

/**
 * This class instantiates PlaceMaps used to handle placement situation,
 * which is:
 * - the PlaceMap original state
 * - the Pretexts that leads from the situation as seen by the placement
 *   controller to the original state of the PlaceMap
 * - the PlaceMap modified with the Pretext changes
 * - the output PlaceMap after solve
 */
public class InAndOutPlaceMaps implements Serializable {
	private static final long serialVersionUID = -1446674967454589778L;


	/** The original PlaceMap state */
	private PlaceMap inMap = null;
	/** the placeMap modified with the Pretexts */
	private PlaceMap inMapModified = null;
	/** the PlaceMap output after solve */
	private PlaceMap outMap = null;
	/** The Pretexts defining changes to the PlaceMap */
	private Pretexts pretexts = null;
	

	/**
	 * @param inMap originial placemap
	 */
	public void setInMap(PlaceMap inMap) {
		this.inMap = inMap;
	}

	/**
	 * Stores the pretexts and normalises them with the given creator.
	 * @param pretexts the pretexts to store
	 * @param creator the ID creator used for normalisation
	 */
	public void setPretexts(Pretexts pretexts, IDCreator creator) {
		// The stored object itself is normalised, so the caller's reference also sees the
		// normalised pretexts. A null argument throws NullPointerException here.
		this.pretexts = pretexts;
		this.pretexts.normalisePretexts(creator);
	}

	/**
	 * @param outMap the placemap modified with the pretexts
	 */
	public void setAfterModificationMap(PlaceMap outMap) {
		// This sets the map modified by the pretexts, read back by getAfterModificationMap. The
		// solve output is set separately through setOutMap.
		this.inMapModified = outMap;
	}

	/**
	 * @param outMap the placemap output after solve
	 */
	public void setOutMap(PlaceMap outMap) {
		this.outMap = outMap;
	}
	
	/**
	 * @return inMap
	 */
	public PlaceMap getInMap() {
		return inMap;
	}
	
	/**
	 * @return pretext
	 */
	public Pretexts getPretexts() {
		return pretexts;
	}

	/**
	 * @return inMapModified
	 */
	public PlaceMap getAfterModificationMap() {
		return inMapModified;
	}
	
	/**
	 * @return outMap
	 */
	public PlaceMap getOutMap() {
		return outMap;
	}
}

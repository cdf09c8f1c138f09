package com.ibm.apc.brain.mapping;

import com.ibm.apc.placemap.PlaceMap;

/**
 * PlaceMapUpconverters make {@link PlaceMapInside}s out of mapping results
 * so that additional calculations can be done on them.
 */
public class PlaceMapUpconverter {
	
	/**
	 * Prohibit creating instances of this class outright.
	 */
	private PlaceMapUpconverter() {
		
	}
	
	/**
	 * Make a {@link PlaceMapInside} version of a supplied {@link PlaceMap}.
	 * If there was already such a map, that map will be returned!
	 * @param map the {@link PlaceMap} for which you need a
	 *   {@link PlaceMapInside}.
	 * @return the re-used or created {@link PlaceMapInside} object.
	 */
	public static PlaceMapInside upconvertMap(PlaceMap map) {
		PlaceMapInside retval;
		// is there already an inside map?
		Object mapC = map.getContainingMap();
		// The first call attaches a new PlaceMapInside to the map; later calls return that same
		// object, so there is at most one per map.
		if(null == mapC) {
			// create a new one
			retval = new PlaceMapInside(map);
			map.setContainingMap(retval);
		} else if(mapC instanceof PlaceMapInside) {
			retval = (PlaceMapInside) mapC;
		} else {
			// the containing map is a foreign object
			throw new ClassCastException("Contained map is of the wrong type!");
		}
		return retval;
	}

}

/*
 * Holds a fixed set of named placement settings, one integer and fifteen booleans, each with a
 * default value, and exposes them both through individual accessors and as one name-keyed map.
 * Each setting is an inner-class instance that adds itself to its owning config's map while it is
 * being built, so the map fills as the setting fields are initialized. Values can be replaced
 * directly or parsed from text. toString then lists every registered name with its current value.
 */
package com.ibm.apc.placemap.impl;

import com.ibm.apc.helpers.GenericsHelpers;
import com.ibm.apc.placemap.PlaceConfig;
import com.ibm.apc.placemap.names.creators.NameCreators;

import java.util.Collections;
import java.util.Map;

public class PlaceConfigImpl implements PlaceConfig {
	private static final long serialVersionUID = 23598734597359L;
	/**
	 * Must stay declared above the setting fields: instance initializers run in textual order, and
	 * every setting constructor puts into this map, so placing it below them would leave it null
	 * at that point.
	 */
	private final Map<String, PlaceConfigSetting<?>> settings = 
    		GenericsHelpers.newLinkedHashMap();

	private abstract class PlaceConfigSettingAbstract<T> implements PlaceConfigSetting<T> {
		private static final long serialVersionUID = 2372296962043050994L;
		private final String propertyNameEnd;
		private T value;
		
		// Each setting registers itself with the owning config on creation
		private PlaceConfigSettingAbstract(String propertyNameEnd, T value) {
			this.propertyNameEnd = propertyNameEnd;
			setValue(value);
			// A second setting with the same name replaces the earlier map entry, and the first
			// object is then no longer reachable through getSettings.
			settings.put(propertyNameEnd, this);
		}

		public String getPropertyNameEnd() {
			return propertyNameEnd;
		}

		public T getValue() {
			return value;
		}

		public void setValue(T value) {
			this.value = value;
		}
		
		/**
		 * Ordering looks only at the names and ignores values, so ROUNDS sorts before SLEW
		 * whatever either holds.
		 */
		public int compareTo(PlaceConfigSetting<T> o) {			
			int result;
			
			result = getPropertyNameEnd().compareTo(o.getPropertyNameEnd());
			
			return result;
		}
		
	    /**
	     * Two settings are equal when their names match, even if their values differ; null or any
	     * other type yields false because instanceof fails.
	     */
	    public boolean equals(Object obj) {
	        boolean equals = false, isSetting;

	        isSetting = obj instanceof PlaceConfigSetting;
	        if (isSetting)
	        {
	        	equals = 0 == compareTo((PlaceConfigSetting<T>) obj);
	        }
	        
	        return equals;
	    }		
	}
	
	public class PlaceConfigInteger extends PlaceConfigSettingAbstract<Integer>  {
		private static final long serialVersionUID = 25098249872349L;

		public PlaceConfigInteger(String propertyNameEnd, Integer value) {
			super(propertyNameEnd, value);
		}

		/**
		 * For input such as "abc" or null, parseInt throws before setValue runs, so the previous
		 * value is kept.
		 */
		public void setValueFromString(String valueString) throws NumberFormatException {
			int value = Integer.parseInt(valueString);
			setValue(value);
		}		
	}
	
	public class PlaceConfigBoolean extends PlaceConfigSettingAbstract<Boolean> {
		private static final long serialVersionUID = 3590835973597L;

		public PlaceConfigBoolean(String propertyNameEnd, Boolean value) {
			super(propertyNameEnd, value);
		}

		/**
		 * parseBoolean never throws: "TRUE" gives true, while "yes", "" or null all give false and
		 * overwrite the current value.
		 */
		public void setValueFromString(String valueString) throws NumberFormatException {
			boolean value = Boolean.parseBoolean(valueString);
			setValue(value);
		}		
	}
	
	@Override
	public PlaceConfigInteger ROUNDS() {
		return ROUNDS;
	}
	
	@Override
	public PlaceConfigBoolean SLEW() {
		return SLEW;
	}
	
	@Override
	public PlaceConfigBoolean MIN_PREFER_DIFF() {
		return MIN_PREFER_DIFF;
	}
	
	@Override
	public PlaceConfigBoolean PRUNE_NEW_IDLE() {
		return PRUNE_NEW_IDLE;
	}
	
	@Override
	public PlaceConfigBoolean BACKFILL() {
		return BACKFILL;
	}
	
	@Override
	public PlaceConfigBoolean DEMANDALSO() {
		return DEMANDALSO;
	}
	
	@Override
	public PlaceConfigBoolean PINALL() {
		return PINALL;
	}
	
	@Override
	public PlaceConfigBoolean COALESCE_JOBS() {
		return COALESCE_JOBS;
	}
	
	@Override
	public PlaceConfigBoolean JOB_COMPLETION_PRIORITY() {
		return JOB_COMPLETION_PRIORITY;
	}
	
	@Override
	public PlaceConfigBoolean PRUNE_NO_HELP() {
		return PRUNE_NO_HELP;
	}
	
	@Override
	public PlaceConfigBoolean SCAN_DOWN_CONTAINER_STACK() {
		return SCAN_DOWN_CONTAINER_STACK;
	}
	
	@Override
	public PlaceConfigBoolean LOAD_SHIFT() {
		return LOAD_SHIFT;
	}
	
	@Override
	public PlaceConfigBoolean USE_FLOW() {
		return USE_FLOW;
	}
	
	@Override
	public PlaceConfigBoolean BLACK_BOX_VMS() {
		return BLACK_BOX_VMS;
	}
	
	@Override
	public PlaceConfigBoolean XD_LRJ_FIXUP() {
		return XD_LRJ_FIXUP;
	}
	
	@Override
	public PlaceConfigBoolean SPRAY_APPLICATIONS() {
		return SPRAY_APPLICATIONS;
	}

	@Override
	public Map<String, PlaceConfigSetting<?>> getSettings() {
		// Callers cannot add or remove entries through this view, but they can still change each
		// setting's value through setValue.
		return Collections.unmodifiableMap(settings);
	}

	/**
	 * Defaults: 10 rounds, and each boolean as given; registration happens here as each field is
	 * created.
	 */
	private PlaceConfigInteger ROUNDS = new PlaceConfigInteger("ROUNDS", 10);	
	private PlaceConfigBoolean SLEW = new PlaceConfigBoolean("SLEW", true);
	private PlaceConfigBoolean MIN_PREFER_DIFF = new PlaceConfigBoolean("MIN_PREFER_DIFF", true);
	private PlaceConfigBoolean PRUNE_NEW_IDLE = new PlaceConfigBoolean("PRUNE_NEW_IDLE", true);
	private PlaceConfigBoolean BACKFILL = new PlaceConfigBoolean("BACKFILL", true);
	private PlaceConfigBoolean DEMANDALSO = new PlaceConfigBoolean("DEMANDALSO", true);
	private PlaceConfigBoolean PINALL = new PlaceConfigBoolean("PINALL", true);
	private PlaceConfigBoolean COALESCE_JOBS = new PlaceConfigBoolean("COALESCE_JOBS", true);
	private PlaceConfigBoolean JOB_COMPLETION_PRIORITY = new PlaceConfigBoolean("JOB_COMPLETION_PRIORITY", true);
	private PlaceConfigBoolean PRUNE_NO_HELP = new PlaceConfigBoolean("PRUNE_NO_HELP", true);
	private PlaceConfigBoolean SCAN_DOWN_CONTAINER_STACK = new PlaceConfigBoolean("SCAN_DOWN_CONTAINER_STACK", false);
	public PlaceConfigBoolean LOAD_SHIFT = new PlaceConfigBoolean("LOAD_SHIFT", true);
	private PlaceConfigBoolean USE_FLOW = new PlaceConfigBoolean("USE_FLOW", false);
	private PlaceConfigBoolean BLACK_BOX_VMS = new PlaceConfigBoolean("BLACK_BOX_VMS", false);
	private PlaceConfigBoolean XD_LRJ_FIXUP = new PlaceConfigBoolean("XD_LRJ_FIXUP", false);
	private PlaceConfigBoolean SPRAY_APPLICATIONS = new PlaceConfigBoolean("SPRAY_APPLICATIONS", false);
	
	private final NameCreators nameFactories;

	/**
	 * By the time this body runs, all sixteen settings already exist and are registered, because
	 * field initializers run before it.
	 */
	public PlaceConfigImpl(NameCreators nameFactories) {
		this.nameFactories = nameFactories;
	}
	
	public NameCreators getNameFactories() {
		return nameFactories;
	}

	@Override
	public String toString() {
		StringBuffer result;
		
		result = new StringBuffer("{PlaceConfig ");
		// Fixed text; nameFactories is not read here.
		result.append("NCs=inwNameCreators");
		
		// With defaults the output starts "{PlaceConfig NCs=inwNameCreators, ROUNDS=10, SLEW=true"
		// and continues with one ", name=value" pair per registered setting.
		for (Map.Entry<String, PlaceConfigSetting<?>> setting : settings.entrySet()) {
			result.append(", ");
			result.append(setting.getKey() + "=" + setting.getValue().getValue());
		}
		
		result.append("}");
		
		return result.toString();
	}		
}

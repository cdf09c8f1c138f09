/*
 * Declares the settings for the placement algorithm, plus the name factories. Each setting is a
 * typed, comparable, serializable value that has a property-name suffix, and it can also be set
 * from text. Callers reach a setting either through its own accessor or through the string-keyed
 * map that getSettings returns.
 */
package com.ibm.apc.placemap;

import com.ibm.apc.placemap.names.creators.NameCreators;

import java.io.Serializable;
import java.util.Map;

public interface PlaceConfig extends Serializable {
	//------------------------------------------------------------------
	// SETTINGS FOR PLACEMENT ALGORITHM - BEGIN
	//------------------------------------------------------------------
	abstract interface PlaceConfigSetting<T> extends Comparable<PlaceConfigSetting<T>>, Serializable {
		/**
		 * Returns only the trailing part of the property name that identifies this setting.
		 */
		public String getPropertyNameEnd();

		public T getValue();

		public void setValue(T value);

		/**
		 * Takes the value as text, so code holding string properties can set a typed setting
		 * without knowing T.
		 */
		public void setValueFromString(String value);
	};

	/**
	 * ROUNDS is the only integer setting; every other accessor below returns a boolean flag.
	 */
	public PlaceConfigSetting<Integer> ROUNDS();

	public PlaceConfigSetting<Boolean> SLEW();

	public PlaceConfigSetting<Boolean> MIN_PREFER_DIFF();

	public PlaceConfigSetting<Boolean> PRUNE_NEW_IDLE();

	public PlaceConfigSetting<Boolean> BACKFILL();

	public PlaceConfigSetting<Boolean> DEMANDALSO();

	public PlaceConfigSetting<Boolean> PINALL();

	public PlaceConfigSetting<Boolean> COALESCE_JOBS();

	public PlaceConfigSetting<Boolean> JOB_COMPLETION_PRIORITY();

	public PlaceConfigSetting<Boolean> PRUNE_NO_HELP();

	public PlaceConfigSetting<Boolean> SCAN_DOWN_CONTAINER_STACK();

	public PlaceConfigSetting<Boolean> LOAD_SHIFT();

	public PlaceConfigSetting<Boolean> USE_FLOW();

	public PlaceConfigSetting<Boolean> BLACK_BOX_VMS();

	public PlaceConfigSetting<Boolean> XD_LRJ_FIXUP();

	public PlaceConfigSetting<Boolean> SPRAY_APPLICATIONS();
	//------------------------------------------------------------------
	// SETTINGS FOR PLACEMENT ALGORITHM - END
	//------------------------------------------------------------------

	public NameCreators getNameFactories();

	/**
	 * The values use a wildcard type, so code reading them from this map cannot call setValue with
	 * a typed value. It can use getValue, or setValueFromString with a string.
	 */
	public Map<String, PlaceConfigSetting<?>> getSettings();
}

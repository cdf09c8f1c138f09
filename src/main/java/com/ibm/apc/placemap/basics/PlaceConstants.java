package com.ibm.apc.placemap.basics;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * This class hosts general constants of quasi-global significance to the
 * placement map's mechanisms: default limits, demand thresholds and the
 * markers used when dumping placement input and output.
 *
 */
public class PlaceConstants {
	// #########################################################################
	// SECTION: public constants
	// #########################################################################

	/**
	 * The name of the file (without class-path-root-relative path) that
	 * contains the central collection of
	 * localizable-to-the-defaultlocale strings.
	 */
	public static final String RESOURCE_BUNDLE_NAME = null;

	/**
	 * The newline char-spec that we should use when generating
	 * computer-to-read output; the platform line separator, or <tt>"\n"</tt>
	 * if that is missing or empty.
	 */
	public static final String NEWLINE;
	static {
		// System.getProperty returns null when the property is unset, so the result is checked
		// before it is used.
		String lineSeparator = System.getProperty("line.separator");
		// An empty separator would run every dump line together, so "\n" stands in for both null
		// and empty. On Windows the platform value is "\r\n".
		NEWLINE = (null == lineSeparator || 0 == lineSeparator.length()) ? "\n"
				: lineSeparator;
	}

	/**
	 * The default maximum instances per Appl or Cntr.
	 */
	public static final int DEFAULT_MAX_INSTANCES = 2147483647;

	/**
	 * This is the minimum instances per Appl or Cntr.
	 */
	public static final int DEFAULT_MIN_INSTANCES = 0;

	/**
	 * Max overall instances. In addition to the min/max per Appl or Cntr, we
	 * might need to consider a min/max overall instances count.
	 */
	public static final int DEFAULT_MAX_OVERALL_INSTANCES = 2147483647;

	/**
	 * Min overall instances. In addition to the min/max per Appl or Cntr, we
	 * might need to consider a min/max overall instances count.
	 */
	public static final int DEFAULT_MIN_OVERALL_INSTANCES = 0;

	/**
	 * Max BLCIs.
	 */
	public static final int DEFAULT_MAX_NODES = 2147483647;

	/**
	 * Min BLCIs.
	 */
	public static final int DEFAULT_MIN_NODES = 0;

	/**
	 * Thickness (which supposedly tells us how much of the whole our own
	 * Appl/Cntr makes up to host the instance).
	 */
	public static final float DEFAULT_THICKNESS = Float.MAX_VALUE;

	/**
	 * Allocation restriction (which is just node sets).
	 */
	public static final boolean DEFAULT_ALLOC_RESTRICTION = true;

	/**
	 * Two demand values closer to each other than this are treated as the
	 * same value.
	 */
	public static final float DEMAND_VALUE_CLOSE_ENOUGH = 10e-6F;

	/**
	 * A demand smaller than this is small enough that we shouldn't bother
	 * caring about it.
	 */
	public static final float DEMAND_VALUE_TO_CARE_ABOUT = 0.1F;

	/**
	 * The input dump's beginning is marked like this.
	 */
	public static final String INPUT_DUMP_BEGIN = "**BEGIN PLACEMENT INPUT DUMP**";
	/**
	 * The input dump's ending is marked like this.
	 */
	public static final String INPUT_DUMP_END = "**END PLACEMENT INPUT DUMP**";

	/**
	 * The output dump's beginning is marked like this.
	 */
	public static final String OUTPUT_DUMP_BEGIN = "**BEGIN PLACEMENT OUTPUT DUMP**";
	/**
	 * The output dump's ending is marked like this.
	 */
	public static final String OUTPUT_DUMP_END = "**END PLACEMENT OUTPUT DUMP**";

	/**
	 * The <em>round</em> input dump's beginning is marked like this; the round
	 * number is substituted for the lone <tt>%03d</tt>.
	 */
	public static final String ROUND_INPUT_DUMP_BEGIN_FMT = "**START BRAIN ROUND %03d INPUT DUMP**";
	/**
	 * The <em>round</em> input dump's ending is marked like this; the round
	 * number is substituted for the lone <tt>%03d</tt>.
	 */
	public static final String ROUND_INPUT_DUMP_END_FMT = "**END BRAIN ROUND %03d INPUT DUMP**";

	/**
	 * The <em>round</em> output dump's beginning is marked like this; the round
	 * number is substituted for the lone <tt>%03d</tt>.
	 */
	public static final String ROUND_OUTPUT_DUMP_BEGIN_FMT = "**START BRAIN ROUND %03d OUTPUT DUMP**";
	/**
	 * The <em>round</em> output dump's ending is marked like this; the round
	 * number is substituted for the lone <tt>%03d</tt>.
	 */
	public static final String ROUND_OUTPUT_DUMP_END_FMT = "**END BRAIN ROUND %03d OUTPUT DUMP**";

	/**
	 * Unlike the round markers, the pinning markers take a %s, which String.format fills with any
	 * text. Format begin and end with the same argument so the two markers can be paired when
	 * reading a dump.
	 */
	public static final String PIN_OUTPUT_DUMP_BEGIN_FMT = "**START PINNING %s OUTPUT DUMP**";
	public static final String PIN_OUTPUT_DUMP_END_FMT = "**END PINNING %s OUTPUT DUMP**";

	/**
	 * The dump taken after replacing the load matrix begins like this.
	 */
	public static final String REPLACE_INPUT_DUMP_BEGIN_FMT = "**START AFTER-REPLACELOADMATRIX DUMP**";
	/**
	 * And end as follows.
	 */
	public static final String REPLACE_INPUT_DUMP_END_FMT = "**END AFTER-REPLACELOADMATRIX DUMP**";

	/**
	 * The %03d pads the round number to at least three digits, so round 7 gives "**START BEFORE
	 * SLEWING ROUND 007 OUTPUT DUMP**". Round 1000 and above print all their digits, which widens
	 * the marker.
	 */
	public static final String BEFORE_ROUND_SLEWING_START_FMT = "**START BEFORE SLEWING ROUND %03d OUTPUT DUMP**";
	/**
	 * Format this with the same round number as the start marker so that the pair brackets one
	 * round's dump.
	 */
	public static final String BEFORE_ROUND_SLEWING_END_FMT = "**END BEFORE SLEWING ROUND %03d OUTPUT DUMP**";

	/**
	 * When dumping maps or other collections that don't have at least one
	 * value, because there's <em>no</em> value, this is what we want to spit
	 * out.
	 */
	public static final String THERE_ISNT_ONE = "(none)";

	/**
	 * Used to get a nice date format string for these dumps. Instances of this
	 * thing are not thread safe so, assuming it ever <em>does</em> get used,
	 * synchronize on this before calling format.
	 */
	public static final DateFormat DATE_FORMAT_FOR_DUMPS = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss.SSS ZZZZ");
}

package com.ibm.apc.placemap;

/**
 * Answers the counting questions behind starting and stopping; each method's comment gives the
 * meaning of its count.
 */
public interface HowManyHelper {
	// might be more or less than what is there at the moment
	int howManyNeeded();

	// how many does it look like there are at the moment, how many are running?
	int howManyCurr();

	// how many at most might be running
	int maxValue();

	// never less then this, for instance you can't turn off all your servers
	int minValue();

	// given the state, and if starter stuff is off, how many can be turned off?
	int howManyStoppable();

	// assuming we start stopping, but not starting, how many can we start?
	int howManyStartable();
}

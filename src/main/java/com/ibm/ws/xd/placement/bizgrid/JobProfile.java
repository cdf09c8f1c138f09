package com.ibm.ws.xd.placement.bizgrid;

import java.util.List;

/**
 * The profile of a long-running job: the stages it runs through, in order.
 */
public interface JobProfile {

	/**
	 * One stage of a job: an amount of work, done at no more than a maximum
	 * speed.
	 */
	public interface Stage {

		/**
		 * @return the work of this stage, in speed units times seconds.
		 */
		public float getWork();

		/**
		 * @return the highest speed this stage can use, in the units of the
		 *         driving load-dependent demand.
		 */
		public float getMaximumSpeed();
	}

	/**
	 * @return the job's {@link Stage}s, in the order they run.
	 */
	public List<? extends Stage> getJobStages();
}

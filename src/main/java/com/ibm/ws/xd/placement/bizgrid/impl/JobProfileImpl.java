package com.ibm.ws.xd.placement.bizgrid.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.ibm.ws.xd.placement.bizgrid.JobProfile;

/**
 * A job profile held as a list of stages.
 */
public class JobProfileImpl implements JobProfile, Serializable {
	private static final long serialVersionUID = 4113675326470352411L;

	/**
	 * A stage of a job.
	 */
	public static class StageImpl implements JobProfile.Stage, Serializable {
		private static final long serialVersionUID = -2298519361716924075L;

		private final float work;
		private final float maximumSpeed;
		private final int maximumSpeedPercentage;
		private final float memory;

		/**
		 * @param work the work of the stage, in speed units times seconds
		 * @param maximumSpeed the highest speed the stage can use
		 * @param maximumSpeedPercentage the share of the maximum speed the
		 *        stage is expected to use, in percent
		 * @param memory the memory the stage needs
		 */
		public StageImpl(float work, float maximumSpeed, int maximumSpeedPercentage, float memory) {
			this.work = work;
			this.maximumSpeed = maximumSpeed;
			this.maximumSpeedPercentage = maximumSpeedPercentage;
			this.memory = memory;
		}

		public float getWork() {
			return work;
		}

		public float getMaximumSpeed() {
			return maximumSpeed;
		}

		@Override
		public String toString() {
			return "Stage{work=" + work + " maxSpeed=" + maximumSpeed + " (" + maximumSpeedPercentage
					+ "%) memory=" + memory + "}";
		}
	}

	private final List<JobProfile.Stage> stages;

	public JobProfileImpl(List<JobProfile.Stage> stages) {
		this.stages = new ArrayList<JobProfile.Stage>(stages);
	}

	public List<JobProfile.Stage> getJobStages() {
		return stages;
	}

	@Override
	public String toString() {
		return "JobProfile" + stages;
	}
}

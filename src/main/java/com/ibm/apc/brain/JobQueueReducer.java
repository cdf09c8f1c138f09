package com.ibm.apc.brain;

import com.ibm.apc.brain.mapping.PlaceMapInside;
import com.ibm.apc.helpers.GenericsHelpers;
import com.ibm.apc.placemap.OperationalMode;
import com.ibm.apc.placemap.artefacts.Appl;
import com.ibm.apc.placemap.artefacts.ApplGroup;
import com.ibm.apc.placemap.artefacts.ApplGroupLongRunning;
import com.ibm.apc.placemap.artefacts.ApplLongRunning;
import com.ibm.apc.placemap.artefacts.CntrInstance;
import com.ibm.apc.placemap.basics.PlaceConstants;
import com.ibm.apc.placemap.basics.PlaceMapException;
import com.ibm.apc.placemap.demand.Demands;
import com.ibm.apc.placemap.impl.artefacts.ApplFactory;
import com.ibm.apc.placemap.impl.demand.DemandsImpl;
import com.ibm.apc.placemap.names.creators.NameCreators;
import com.ibm.apc.placemap.prim.name.PrimName;
import com.ibm.apc.placemap.prim.type.PrimAppl;
import com.ibm.ws.xd.placement.bizgrid.JobForPlacement;
import com.ibm.ws.xd.placement.bizgrid.JobProfile;
import com.ibm.ws.xd.placement.bizgrid.impl.JobForPlacementImpl;
import com.ibm.ws.xd.placement.bizgrid.impl.JobProfileImpl;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * For long-running job applications, this class reduces the number of LRJs in
 * the job queue based on the amount of resource capacity needed to start the
 * jobs. It does this using the following algorithm:
 *  calculate how much total speed is required to run all queued jobs
 *  for each queued job try to start it, and if successful, subtract its speed
 *   from the total required with each successful start
 *  those that cannot be started using capacity provided in the last step are
 *   coalesced together until the total required speed is entirely satisfied
 */
public class JobQueueReducer {
	/** classname */
	private static final String fullClassName = JobQueueReducer.class.getName();
	/** classname */
	private static final String className = null;
	/** java logger */
	private static final Logger logger = Logger.getLogger(JobQueueReducer.fullClassName, PlaceConstants.RESOURCE_BUNDLE_NAME);
	/** prefix to identify reduced job queues */
	private static final String META_NAME_PRFX = "META_LRJ";

	
	/**
	 * coalesces queued jobs in consideration of available resources.
	 * @param pmin contains all jobs that could be coalesced
	 * @return true if jobs were coalesced in the last long-running group examined
	 */
	public static boolean coalesce(PlaceMapInside pmin) {
		boolean coalesced = false;
		if (pmin.getConfig().COALESCE_JOBS().getValue()) {
			boolean lrjFound = false;
			for(ApplGroup group : pmin.getApplGroupList()) {
				if(group instanceof ApplGroupLongRunning) {
					if(logger.isLoggable(Level.FINEST))
						logger.logp(Level.FINEST, className, "coalesce", "Looking to coalesce '" + group + "'.");
					// Each long-running group overwrites the flag, so the result reflects only the
					// last such group examined, as documented.
					coalesced = reduceJobQueue(pmin, (ApplGroupLongRunning)group);
					lrjFound = true;
				}
			}
			
			if((lrjFound == false) && logger.isLoggable(Level.FINEST))
				logger.logp(Level.FINEST, className, "coalesce", "No LRJ groups to coalesce.");
		} else if(logger.isLoggable(Level.FINEST)) {
			logger.logp(Level.FINEST, className, "coalesce", "LRJ coalescing disabled by configuration.");
		}
		
		return coalesced;
	}

	
	/**
	 * Performs job coalescing for a particular job class.
	 * 
	 * @param pmin
	 * @param group
	 * @return true if any jobs were coalesced, false if no work done
	 */
	private static boolean reduceJobQueue(PlaceMapInside pmin, ApplGroupLongRunning group) {
		boolean coalesced = false;
		
		// We'll want to think about these things in successive order during processing,
		TreeSet<Appl> queue = GenericsHelpers.newTreeSet(group.getComparator());
		for(PrimName<PrimAppl> name : group.getApplications())
			queue.add(pmin.getAppl(name));

		// Get all of the capacity currently offered by the cluster
		float extantSpeed = 0f;
		List<String> nioList = GenericsHelpers.newLinkedList();
		for(CntrInstance ci : pmin.getCntrInstBottomList()) {
			extantSpeed += ci.getDemand(pmin.getExtantDemands().getDrivingLDdemand());
			nioList.add(ci.getInstName().toString());
		}

		
		float availSpeed = 0f - extantSpeed;
		// Now figure out how many jobs we can start,
		TreeSet<Appl> startable = GenericsHelpers.newTreeSet(group.getComparator());
		TreeSet<Appl> jobs = GenericsHelpers.newTreeSet(group.getComparator());
		int unplaceable = 0;
		for(Appl ai : queue) {
			ApplLongRunning ja = (ApplLongRunning)ai;
			boolean sniffable = sniffJob(ja, pmin);

			boolean running = ja.isRunning();
			if (sniffable && !running) {
				availSpeed -= getJobMaxSpeed(ja);
				// Counts the jobs chosen as startable. This count is the budget of placeable jobs
				// left intact in the next pass.
				unplaceable++;
				startable.add(ja);
				if (availSpeed <= 0f) {
					break;
				} // endif
			}
		}
		
		TreeSet<Appl> coalescables = GenericsHelpers.newTreeSet(group.getComparator());
		// Running jobs and startable jobs are never coalesced. A job that cannot be sniffed is
		// always coalesced. A sniffable job is coalesced once the budget drops to zero or below.
		int remainingUnplaceable = unplaceable;
		for(Appl ai : queue) {
			if(!startable.contains(ai)) {
				ApplLongRunning ja = (ApplLongRunning)ai;
				boolean running = ja.isRunning();
				if (!running)
					if(!sniffJob(ja, pmin))
						coalescables.add(ai);
					else { 
						if (--remainingUnplaceable <= 0)
							coalescables.add(ai);
					}
			}
		}
		
		
		if(coalescables.size() > 0) {
			if(logger.isLoggable(Level.FINEST)) {
				int cs = coalescables.size(), as = queue.size();
				logger.logp(Level.FINEST, className, "reduceJobQueue", "Elected to coalesce " + cs + " LRJ(s), leaving " + (as - cs) + " intact.");
			}
			
			NameCreators fnames = pmin.getConfig().getNameFactories();
			float work = 0f, memory = 0f;
			// The meta-job carries the summed work and the highest importance level of its
			// members.
			int imp = 0;
			for(Appl ai : coalescables) {
				ApplLongRunning ja = (ApplLongRunning)ai;
				work += getJobWork(ja);
				if(ai.getDemand(pmin.getExtantDemands().getDrivingLIDdemand()) > memory)
					memory = ja.getMemoryCapacity();
				if(ja.getImportanceLevel() > imp)
					imp = ja.getImportanceLevel();
			}
			
			// Speed changes keyed by time: plus maxSpeed at a job's first allowed start, minus it
			// at the projected end. The end is start + work/maxSpeed seconds, hence the 1000f for
			// milliseconds. For example, work 600 at speed 2 ends 300 s after start. Jobs sharing
			// a time share one list.
			TreeMap<Date, List<Float>> deltas = GenericsHelpers.newTreeMap();
			for(Appl ai : coalescables) {
				ApplLongRunning ja = (ApplLongRunning)ai;
				float maxSpeed = getJobMaxSpeed(ja);
				
				Date start = ja.getFirstAllowedStartTime();
				List<Float> git = deltas.get(start);
				if(null == git) {
					git = GenericsHelpers.newLinkedList();
					deltas.put(start, git);
				}
				git.add(maxSpeed);
				
				Date end = new Date((long)(ja.getFirstAllowedStartTime().getTime() + (1000f * getJobWork(ja) / maxSpeed)));
				git = deltas.get(end);
				if(null == git) {
					git = GenericsHelpers.newLinkedList();
					deltas.put(end, git);
				}
				git.add(-maxSpeed);
			}
			
			// Sweeps the keys in time order, keeping ms as the sum of speeds active since cd.
			// Example: A at 2 over 0-100 s and B at 4 over 50-150 s give 2*50 + 6*50 + 4*50 = 600
			// over 150 s, an average of 4.
			Date cd = deltas.firstKey();
			List<Float> ld = deltas.get(cd);
			float ms = 0f;
			for(Float f : ld)
				ms += f;
			double cumms = 0D;
			double total = 0D;
			for(Date when : deltas.keySet()) {
				if(when.equals(cd)) continue; // already got it
				
				float dt = (when.getTime() - cd.getTime()) / 1000;
				cumms += (ms * dt);
				total += dt;
				cd = when;
				for(Float f : deltas.get(cd))
					ms += f;
			}
			
			float optMaxSpeed = (float)(cumms / total);
			// The window spans the earliest first allowed start and the latest projected end of
			// the members.
			Date from = deltas.firstKey(), till = deltas.lastKey();
			
			List<JobProfile.Stage> stages = GenericsHelpers.newLinkedList();
			stages.add(new JobProfileImpl.StageImpl(work, optMaxSpeed, 100, memory));
			JobProfile jprof = new JobProfileImpl(stages);
			
			List<String> children = GenericsHelpers.newLinkedList();
			
			// The META_LRJ prefix identifies reduced job queues. The meta-job may run on any
			// bottom-level container instance collected above, and it has no children.
			PrimName<PrimAppl> n = fnames.getApplNameCreator().getNewNameBasedUpon(META_NAME_PRFX);
			JobForPlacementImpl job = new JobForPlacementImpl(n.toString(),
					n.toString(),
					jprof,
					till,
					imp,
					from,
					nioList,
					children,
					false,
					false,
					false,
					false,
					false,
					false,
					JobForPlacement.JobForPlacementState.QUEUED,
					null, null,
					0, 0, 0, 0,
					pmin.getCurrentTime());
			try {
				// This is set before any deletion, so a PlaceMapException still reports true, even
				// though some members may already be removed.
				coalesced = true;
				
				// The members are removed before the meta appl is added to the same group.
				for(Appl ai : coalescables)
					pmin.delAppl(ai);

				Map<PrimName<com.ibm.apc.placemap.prim.type.PrimCntr>, Integer> attrs = GenericsHelpers.newLinkedHashMap();
				Demands dems = new DemandsImpl();
				dems.setDemand(pmin.getExtantDemands().getDrivingLIDdemand(), memory);
				Appl a = com.ibm.apc.placemap.impl.artefacts.ApplFactory.createLongRunningAppl(
						fnames,
						n,
						OperationalMode.MANUAL,
						job,
						null,
						null,
						null,
						null,
						null,
						false,
						false,
						pmin.getCurrentTime(),
						attrs,
						dems);
				a.setBlindObject(job);
				
				pmin.addAppl(a, group);
			} catch(PlaceMapException pme) {
				// uh...what? Why has this thing thrown an exception?
				if(logger.isLoggable(Level.FINER))
				{
					logger.logp(Level.FINER, className, "reduceJobQueue", "Caught exception, hoping: " + pme);
				}
			}
		}
		
		if(!coalesced && logger.isLoggable(Level.FINEST))
			logger.logp(Level.FINEST, className, "reduceJobQueue", "No LRJs require coalescing in group '" + group + "'.");
		
		return coalesced;
	}

	
	/**
	 * @param j
	 * @return the job's maximum speed, 0 if no stages defined
	 */
	private static float getJobMaxSpeed(JobForPlacement j) {
		float maxSpeed = 0f;
		for(JobProfile.Stage st : j.getJobProfile().getJobStages())
			if(st.getMaximumSpeed() > maxSpeed)
				maxSpeed = st.getMaximumSpeed();
		return maxSpeed;
	}

	
	/**
	 * @param j
	 * @return the job's total work, 0 if no stages defined
	 */
	private static float getJobWork(JobForPlacement j) {
		float work = 0f;
		for(JobProfile.Stage st : j.getJobProfile().getJobStages())
			work += st.getWork();
		return work;
	}
	
	
	/**
	 * this internal method looks to see if the given job can run on any of the
	 * capacity in this system. Note, it doesn't look for a specific strategy that
	 * can be satisfied with the current capacity, just some strategy.
	 * @param j
	 * @param pmin
	 * @return true if sniffs it's likely the job could be started
	 */
	private static boolean sniffJob(ApplLongRunning j, PlaceMapInside pmin) {
		boolean sniffs = false;
		// Needs both room for another instance and at least one bottom-level container the appl
		// could run above. Free capacity on that container is not checked.
		if (pmin.getApplWrapper(j.getName()).canPlaceMoreInstances(pmin)) {
			if (pmin.getBottomLevelCntrInstsApplCouldRunAbove(j).size() > 0)
				sniffs = true; 
		}
		return sniffs;
	}
}

/*
 * JUnit tests that build small place maps with the PlacementExample helpers, run a Placement entry
 * point on them (place, placeNoCap, capMap or slew) and check the output map. They check CPU load
 * per application, node capacity, instance and container counts, and the recorded changes
 * (pretexts). Each test builds its own map from emptyCell or the example cell, so no test depends
 * on another. The helpers names, load and assertWithinNodeCapacities resolve names and measure CPU
 * through the map's own name creators and CapacityHelpers. EPS is the one tolerance used for every
 * float comparison.
 */
package com.ibm.apc.brain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

import org.junit.Test;

import com.ibm.apc.brain.mapping.CapacityHelpers;
import com.ibm.apc.brain.mapping.PlaceMapInside;
import com.ibm.apc.brain.mapping.PlaceMapUpconverter;
import com.ibm.apc.brain.mapping.PretextHelpers;
import com.ibm.apc.brain.subscriber.impls.GroupsSortedByUtilityActive;
import com.ibm.apc.placemap.OperationalMode;
import com.ibm.apc.placemap.PlaceMap;
import com.ibm.apc.placemap.artefacts.Appl;
import com.ibm.apc.placemap.artefacts.ApplGroup;
import com.ibm.apc.placemap.artefacts.ApplGroupLongRunning;
import com.ibm.apc.placemap.artefacts.ApplInstance;
import com.ibm.apc.placemap.artefacts.ApplLongRunning;
import com.ibm.apc.placemap.artefacts.Cntr;
import com.ibm.apc.placemap.artefacts.CntrInstance;
import com.ibm.apc.placemap.demand.Demand;
import com.ibm.apc.placemap.demand.Demands;
import com.ibm.apc.placemap.impl.PlaceMapToString;
import com.ibm.apc.placemap.impl.artefacts.ApplFactory;
import com.ibm.apc.placemap.impl.artefacts.ApplGroupFactory;
import com.ibm.apc.placemap.impl.artefacts.CntrFactory;
import com.ibm.apc.placemap.impl.artefacts.CntrInstanceFactory;
import com.ibm.apc.placemap.impl.artefacts.NodeFactory;
import com.ibm.apc.placemap.impl.demand.DemandsImpl;
import com.ibm.apc.placemap.names.creators.NameCreators;
import com.ibm.apc.placemap.prim.name.PrimName;
import com.ibm.apc.placemap.prim.type.PrimAppl;
import com.ibm.ws.xd.placement.bizgrid.JobForPlacement;
import com.ibm.ws.xd.placement.bizgrid.JobProfile;
import com.ibm.ws.xd.placement.bizgrid.impl.JobForPlacementImpl;
import com.ibm.ws.xd.placement.bizgrid.impl.JobProfileImpl;

import example.PlacementExample;

/**
 * The placement jobs, on maps built as the placement controller runtime
 * builds them.
 */
public class PlacementTest {

	/**
	 * Tolerance for float comparisons of MHz loads and utilities, which come out of float
	 * arithmetic in the placement code.
	 */
	private static final float EPS = 0.01f;

	/**
	 * Each call builds a new cell stamped with the current time, so a test can change its map
	 * without touching the others.
	 */
	private static PlaceMap emptyCell() {
		return PlacementExample.newCell(new Date()).getPlaceMap();
	}

	/**
	 * Every name lookup and factory call in these tests goes through the map's own name factories,
	 * so a name built here matches the name the map holds.
	 */
	private static NameCreators names(PlaceMap map) {
		return map.getConfig().getNameFactories();
	}

	/** One node of 1000 MHz, two transactional groups wanting 1200 and 800. */
	private static PlaceMap overloadedCell() throws Exception {
		// The combined demand of 2000 MHz is twice the single node's 1000 MHz, so not every group
		// can be given all it asks for.
		PlaceMap map = emptyCell();
		PlacementExample.addNode(map, "n1", 1000, 4096);
		PlacementExample.addTransactionalGroup(map, ApplGroupFactory.createTransactional(names(map), "web"), 1200, 400, 512);
		PlacementExample.addTransactionalGroup(map, ApplGroupFactory.createTransactional(names(map), "shop"), 800, 300, 512);
		return map;
	}

	/**
	 * Looks up the application by its plain string name and returns the CPU demand its placed
	 * instances satisfy, or 0 when nothing is placed.
	 */
	private static float load(PlaceMap map, String applName) {
		Appl appl = map.getAppl(names(map).getApplNameCreator().getName(applName));
		return CapacityHelpers.getSatisfiedDemand(map, appl, PlacementExample.cpu(map));
	}

	/**
	 * Checks only the bottom container instances, the nodes. Each one's used CPU may exceed its
	 * capacity by at most EPS.
	 */
	private static void assertWithinNodeCapacities(PlaceMap map) {
		Demand cpu = PlacementExample.cpu(map);
		for (CntrInstance node : map.getCntrInstBottomList()) {
			assertTrue(node.getInstName().toString(),
					CapacityHelpers.getEffectiveUsedCapacity(map, node, cpu) <= CapacityHelpers.getEffectiveCapacity(map, node, cpu) + EPS);
		}
	}

	@Test
	public void placeStartsInstancesWhereDemandNeedsThemWithinNodeCapacity() throws Exception {
		// The example cell is placed with capping, and the test checks both the output map and the
		// change list that led to it.
		InAndOutPlaceMaps result = Placement.place(PlacementExample.buildExampleCell(new Date()).getPlaceMap());
		PlaceMap out = result.getOutMap();

		// With the example cell's capacity, each application's full CPU demand is expected to be
		// satisfied.
		for (Appl appl : out.getApplList()) {
			assertEquals(appl.getName().toString(), appl.getDemand(PlacementExample.cpu(out)),
					load(out, appl.getName().toString()), EPS);
		}
		assertWithinNodeCapacities(out);
		// The changes are checked as text: the pretexts must mention a start change and the name
		// of each instance in the output.
		String changes = result.getPretexts().toString();
		for (ApplInstance inst : out.getApplInstList()) {
			assertTrue(changes, changes.contains("StartApplInstChangeImpl") && changes.contains(inst.getInstName().toString()));
		}
	}

	@Test
	public void capMapGivesEachGroupItsCappedLoadWithinCapacity() throws Exception {
		PlaceMap map = overloadedCell();
		// capMap works on the map in place and sets each group's capped demand; no instances are
		// placed yet.
		Placement.capMap(map);

		float total = 0.0f;
		Map<String, Float> utility = new HashMap<String, Float>();
		for (ApplGroup group : map.getApplGroupList()) {
			// Each group made by addTransactionalGroup holds one application, so the first is the
			// one whose utility function matters.
			Appl appl = map.getAppl(group.getApplications().iterator().next());
			utility.put(group.getName().toString(), appl.getUtilityFunction().getUtility(group.getCappedLDDemand()));
			total += group.getCappedLDDemand();
		}
		// Max-min over the utility levels, 0.1 apart: both fit at 0.7 (481.6 + 361.2) but not at 0.8
		// (643.8 + 482.8); web cannot rise to 0.8 beside shop at 0.7 (643.8 + 361.2), shop can (481.6 + 482.8).
		assertEquals(0.7f, utility.get("web"), EPS);
		assertEquals(0.8f, utility.get("shop"), EPS);
		// The capped demands together must fit in the one 1000 MHz node.
		assertTrue("total " + total, total <= 1000 + EPS);

		// After placement each group's application is expected to get exactly its capped load,
		// found by the "-app" suffix the helper gives it.
		PlaceMap out = Placement.place(map).getOutMap();
		for (ApplGroup group : out.getApplGroupList()) {
			assertEquals(group.getCappedLDDemand(), load(out, group.getName() + "-app"), EPS);
		}
	}

	@Test
	public void placeNoCapPlacesWithoutCappingTheLoad() throws Exception {
		// Same overloaded cell as above, but placement skips the capping step.
		PlaceMap out = Placement.placeNoCap(overloadedCell()).getOutMap();

		for (ApplGroup group : out.getApplGroupList()) {
			// Without capping, the capped demand stays at Float.MAX_VALUE, so it never limits a
			// group.
			assertEquals(Float.MAX_VALUE, group.getCappedLDDemand(), 0.0f);
		}
		// 1200 + 800 = 2000 MHz is wanted from 1000 MHz, so the node is filled: the two loads add
		// to exactly 1000.
		assertEquals(1000, load(out, "web-app") + load(out, "shop-app"), EPS);
		assertWithinNodeCapacities(out);
	}

	@Test
	public void slewMeetsMinimumNodes() throws Exception {
		PlaceMap map = emptyCell();
		for (String node : new String[] { "n1", "n2", "n3" }) {
			PlacementExample.addNode(map, node, 1000, 4096);
		}
		ApplGroup group = PlacementExample.addTransactionalGroup(map, ApplGroupFactory.createTransactional(names(map), "web"),
				100, 400, 512);
		// A demand of 100 MHz fits on one node; the minimum of 2 nodes is what forces a second
		// instance.
		map.getAppl(group.getApplications().iterator().next()).setMinNodes(2);

		PlaceMap out = Placement.slew(map).getOutMap();

		assertEquals(2, out.getApplInstList().size());
		ApplInstance[] insts = out.getApplInstList().toArray(new ApplInstance[0]);
		// The two instances must sit on different nodes, not two on one node.
		assertFalse(insts[0].getContainingInstName().equals(insts[1].getContainingInstName()));
	}

	@Test
	public void slewScoresANodeThatStatesNoMemory() throws Exception {
		PlaceMap map = emptyCell();
		// n1 states only a CPU capacity and no memory, unlike n2, which addNode gives 4096 MB.
		Demands cpuOnly = new DemandsImpl();
		cpuOnly.setDemand(PlacementExample.cpu(map), 1000);
		map.addCntrInst(NodeFactory.createNode(names(map), "n1", cpuOnly));
		PlacementExample.addNode(map, "n2", 1000, 4096);
		// The application asks for 0 memory, so n1's missing memory figure must still let it be
		// chosen.
		ApplGroup group = PlacementExample.addTransactionalGroup(map, ApplGroupFactory.createTransactional(names(map), "web"),
				100, 400, 0);
		map.getAppl(group.getApplications().iterator().next()).setMinNodes(2);

		// Both nodes must receive an instance, so n1 is scored and used despite stating no memory.
		assertEquals(2, Placement.slew(map).getOutMap().getApplInstList().size());
	}

	/** A container of 64 MB that may run directly on nodes, up to one per node. */
	private static Cntr addServerCntr(PlaceMap map, String name) throws Exception {
		// The final map allows at most one instance of this container directly on each node; all
		// other optional arguments are left null.
		Cntr cntr = CntrFactory.createCntr(names(map), name, OperationalMode.AUTOMATIC, PlacementExample.demands(map, 0, 64),
				null, null, null, null, null, null, null,
				Collections.singletonMap(NodeFactory.getMagicNodeCntrName(names(map)), 1));
		map.addCntr(cntr);
		return cntr;
	}

	@Test
	public void slewStopsAContainerOverItsMaximumWithTheContainersInIt() throws Exception {
		PlaceMap map = emptyCell();
		CntrInstance n1 = PlacementExample.addNode(map, "n1", 1000, 4096);
		Cntr server = addServerCntr(map, "server");
		Cntr inner = addServerCntr(map, "inner");
		// n1 gets two server instances, and each of them holds one inner container instance.
		for (String s : new String[] { "s1", "s2" }) {
			CntrInstance si = CntrInstanceFactory.createCntrInstance(names(map), s, server, n1.getInstName());
			map.addCntrInst(si);
			map.addCntrInst(CntrInstanceFactory.createCntrInstance(names(map), s + "-inner", inner, si.getInstName()));
		}
		// The limit of one server on n1 is set after both servers exist, so the input map is
		// already over it.
		server.setMaxInstancesAboveCntrInst(n1.getInstName(), 1);
		PlacementExample.addTransactionalGroup(map, ApplGroupFactory.createTransactional(names(map), "web"), 100, 400, 512);

		PlaceMap out = Placement.slew(map).getOutMap();

		// n1, one server and the inner container in it.
		assertEquals(3, out.getCntrInstList().size());
	}

	@Test
	public void scanDownTheStackReturnsOnlyTheChangesOfTheBestLevel() throws Exception {
		PlaceMap map = emptyCell();
		// Turns on the scan down the container stack, so placement tries several stack levels and
		// keeps the best one.
		map.getConfig().SCAN_DOWN_CONTAINER_STACK().setValue(true);
		CntrInstance n1 = PlacementExample.addNode(map, "n1", 1000, 4096);
		PlacementExample.addNode(map, "n2", 1000, 4096);
		Cntr server = addServerCntr(map, "server");
		map.addCntrInst(CntrInstanceFactory.createCntrInstance(names(map), "s1", server, n1.getInstName()));
		ApplGroup web = PlacementExample.addTransactionalGroup(map, ApplGroupFactory.createTransactional(names(map), "web"),
				1500, 400, 512);
		Appl appl = map.getAppl(web.getApplications().iterator().next());
		// A limit of 0 keeps instances off nodes directly, and the limit of 1 per server forces
		// one instance per server.
		appl.setMaxInstsInCntr(NodeFactory.getMagicNodeCntrName(names(map)), 0);
		appl.setMaxInstsInCntr(server.getName(), 1);

		InAndOutPlaceMaps result = Placement.place(map);

		// Only the level that also starts a server on n2 reaches 1500; its changes alone lead back to no instance.
		assertEquals(2, result.getOutMap().getApplInstList().size());
		// If the pretexts also held the changes of the levels that were tried and dropped, undoing
		// them would not leave exactly zero instances.
		assertTrue(result.getPretexts().toString(), PretextHelpers.undoAllChangesInPretexts(result.getOutMap(), result.getPretexts()));
		assertEquals(0, result.getOutMap().getApplInstList().size());
	}

	/** A utility the host may hand in that is infinite at any allocation. */
	private static class InfiniteUtility extends PlacementExample.ExponentialUtility {
		private static final long serialVersionUID = 1L;

		InfiniteUtility(float demand) {
			super(100, demand);
		}

		/**
		 * Returns infinity for every allocation, so the two groups' utilities always compare as
		 * equal infinite values.
		 */
		public float getUtility(float allocation) {
			return Float.POSITIVE_INFINITY;
		}
	}

	@Test
	public void groupsWithInfiniteUtilityAreAllPlaced() throws Exception {
		PlaceMap map = emptyCell();
		PlacementExample.addNode(map, "n1", 2000, 8192);
		for (String name : new String[] { "a", "b" }) {
			ApplGroup group = ApplGroupFactory.createTransactional(names(map), name);
			map.addApplGroup(group);
			// The application's own CPU demand is 0; the only 500 in play is the figure handed to
			// InfiniteUtility.
			map.addAppl(ApplFactory.createTransactionalAppl(names(map), name + "-app", OperationalMode.AUTOMATIC,
					PlacementExample.demands(map, 0.0f, 512), new InfiniteUtility(500), null, null, null, null, null, null,
					null, null, Collections.singletonMap(NodeFactory.getMagicNodeCntrName(names(map)), 1), map.getExtantDemands()),
					group);
		}

		PlaceMap out = Placement.place(map).getOutMap();

		// Both groups get the 500 they want from the 2000 MHz node, so infinite utility keeps
		// neither one out.
		assertEquals(500, load(out, "a-app"), EPS);
		assertEquals(500, load(out, "b-app"), EPS);
	}

	@Test
	public void queuedJobsArePlacedAndTheRestCoalesced() throws Exception {
		PlaceMap map = emptyCell();
		PlacementExample.addNode(map, "n1", 1000, 4096);
		// Two queued jobs, each allowed up to 500 MHz, on one node of 1000 MHz.
		PlacementExample.addJobGroup(map, "batch", new float[] { 100000, 100000 }, 500, 256, 60);
		// Coalescing is turned off here, so each queued job keeps its own application.
		map.getConfig().COALESCE_JOBS().setValue(false);

		PlaceMap out = Placement.place(map).getOutMap();
		// 2 × 500 = 1000 MHz, so both jobs run at their full speed.
		assertEquals(500, load(out, "batch-job0"), EPS);
		assertEquals(500, load(out, "batch-job1"), EPS);
		for (Appl job : out.getApplList()) {
			assertEquals(0.5f, job.getUtilityFunction().getUtility(500), EPS);
		}

		map = emptyCell();
		PlacementExample.addNode(map, "n1", 1000, 4096);
		// Four jobs at up to 500 MHz each is more than the node can run at once; this time
		// COALESCE_JOBS keeps its default.
		PlacementExample.addJobGroup(map, "batch", new float[] { 100000, 100000, 100000, 100000 }, 500, 256, 60);
		InAndOutPlaceMaps result = Placement.place(map);
		out = result.getOutMap();

		Map<String, Appl> jobs = new HashMap<String, Appl>();
		for (Appl job : out.getApplList()) {
			// Strips a trailing "_" and digits from each name, so a suffixed coalesced application
			// is keyed as META_LRJ.
			jobs.put(job.getName().toString().replaceAll("_\\d+$", ""), job);
		}
		assertEquals(jobs.keySet().toString(), 4, jobs.size());
		assertTrue(jobs.containsKey("META_LRJ"));
		assertFalse(jobs.containsKey("batch-job3"));
		// The first two jobs in the queue are the ones given CPU.
		assertTrue(load(out, "batch-job0") > 0 && load(out, "batch-job1") > 0);

		// The input map keeps the queue as it was handed in.
		PlaceMap in = result.getInMap();
		ApplGroup group = in.getApplGroupList().iterator().next();
		// Any coalescing shows up only in the output map; the input group still lists all four
		// jobs, and each of them is still in the map.
		assertEquals(group.getApplications().toString(), 4, group.getApplications().size());
		for (PrimName<PrimAppl> name : group.getApplications()) {
			assertNotNull(name.toString(), in.getAppl(name));
		}
	}

	@Test
	public void jobProjectionCarriesTheWorkOfEarlierStagesIntoLaterOnes() throws Exception {
		PlaceMap map = emptyCell();
		Date now = map.getCurrentTime();
		// A running job with three stages whose second stage has twice the first figure. It is due
		// an hour from the map's current time.
		JobForPlacement job = new JobForPlacementImpl("j", "batch", new JobProfileImpl(Arrays.<JobProfile.Stage> asList(
				new JobProfileImpl.StageImpl(100, 10, 100, 256), new JobProfileImpl.StageImpl(200, 10, 100, 256),
				new JobProfileImpl.StageImpl(100, 10, 100, 256))), new Date(now.getTime() + 3600000L), 1, now,
				Collections.<String> emptyList(), Collections.<String> emptyList(), true, true, true, false, false, true,
				JobForPlacement.JobForPlacementState.RUNNING, null, null, 50, 0, 10, 256, now);
		ApplLongRunning appl = ApplFactory.createLongRunningAppl(names(map), "j", OperationalMode.AUTOMATIC, job, null, null,
				null, null, null, null, null, now, Collections.singletonMap(NodeFactory.getMagicNodeCntrName(names(map)), 1),
				PlacementExample.demands(map, 10, 256));

		// Doubling the second argument from 20 to 40 raises the expected cycles from 250 to 400,
		// not to 500, so the result is not linear in it.
		assertEquals(250, appl.getCpuCyclesConsumedAtSpeed(10, 20), EPS);
		assertEquals(400, appl.getCpuCyclesConsumedAtSpeed(10, 40), EPS);
	}

	/** Adds to the group a queued job of one stage, for node n1, asking for its highest speed. */
	private static ApplLongRunning addJob(PlaceMap map, ApplGroupLongRunning group, String id, float work, float maxSpeed,
			long dueSeconds) throws Exception {
		// The due date is dueSeconds after the map's current time, in milliseconds; the job is
		// tied to node n1 and queued.
		Date now = map.getCurrentTime();
		JobForPlacement job = new JobForPlacementImpl(id, "batch", new JobProfileImpl(
				Collections.<JobProfile.Stage> singletonList(new JobProfileImpl.StageImpl(work, maxSpeed, 100, 256))),
				new Date(now.getTime() + 1000L * dueSeconds), 1, now, Collections.singletonList("n1"), Collections.<String> emptyList(),
				true, true, true, false, false, true, JobForPlacement.JobForPlacementState.QUEUED, null, null, 0, 0, maxSpeed, 256, now);
		map.addAppl(ApplFactory.createLongRunningAppl(names(map), id, OperationalMode.AUTOMATIC, job, null, null, null, null,
				null, null, null, now, Collections.singletonMap(NodeFactory.getMagicNodeCntrName(names(map)), 1),
				PlacementExample.demands(map, maxSpeed, 256)), group);
		// Returns the application as the map holds it, so the caller can adjust its long-running
		// utility function.
		return (ApplLongRunning) map.getAppl(names(map).getApplNameCreator().getName(id));
	}

	/**
	 * One node of 1200 MHz and a group of queued jobs of up to 400 MHz, ordered
	 * by job id: batch-job0 and batch-job1 with work left and, if asked, two
	 * that sort before them: a-done, due in 30 s with all its work done, and
	 * a-nospeed, whose only stage has a maximum speed of 0.
	 */
	private static PlaceMap jobsDoneOrStuck(boolean withIdleJobs) throws Exception {
		PlaceMap map = emptyCell();
		map.getConfig().COALESCE_JOBS().setValue(false);
		PlacementExample.addNode(map, "n1", 1200, 4096);
		// Two jobs of 400 MHz each on 1200 MHz: both fit, with 400 MHz left over.
		ApplGroupLongRunning group = PlacementExample.addJobGroup(map, "batch", new float[] { 24000, 48000 }, 400, 256, 60);
		if (withIdleJobs) {
			// The consumed CPU time equals the stage's 6000 of work, so this job has nothing left
			// to do.
			addJob(map, group, "a-done", 6000, 400, 30).getUtilityFunctionLR().setCpuTimeConsumedThusFar(6000);
			// A maximum speed of 0 means this job can use no CPU at all.
			addJob(map, group, "a-nospeed", 100000, 0, 500);
		}
		return map;
	}

	@Test
	public void jobsThatNeedNoCpuAtTheHeadOfTheOrderKeepNoWorkingJobOut() throws Exception {
		// The same map is placed with and without the two idle jobs, which sort ahead of the
		// working ones.
		PlaceMap without = Placement.place(jobsDoneOrStuck(false)).getOutMap();
		PlaceMap out = Placement.place(jobsDoneOrStuck(true)).getOutMap();

		assertEquals(0, load(out, "a-nospeed"), 0);
		for (String job : new String[] { "batch-job0", "batch-job1" }) {
			// Without the idle jobs, each working job runs at its full 400 MHz.
			assertEquals(job, 400, load(without, job), EPS);
			// Adding the idle jobs must not change either working job's load.
			assertEquals(job, load(without, job), load(out, job), EPS);
		}
	}

	@Test
	public void blackBoxSharesAdmitGroupsInRankOrder() throws Exception {
		PlaceMap map = emptyCell();
		// Turns on black-box handling for the groups made by createBlackBox below.
		map.getConfig().BLACK_BOX_VMS().setValue(true);
		PlacementExample.addNode(map, "n1", 1000, 4096);
		PlacementExample.addTransactionalGroup(map, ApplGroupFactory.createBlackBox(names(map), "small"), 600, 300, 512);
		PlacementExample.addTransactionalGroup(map, ApplGroupFactory.createBlackBox(names(map), "big"), 800, 400, 512);

		PlaceMap out = Placement.place(map).getOutMap();

		// big is admitted in full even though it was added second; small gets only the 1000 − 800
		// = 200 MHz left.
		assertEquals(800, load(out, "big-app"), EPS);
		assertEquals(200, load(out, "small-app"), EPS);
	}

	@Test
	public void demandCacheEqualsAFreshComputationAfterInstancesComeAndGo() throws Exception {
		InAndOutPlaceMaps result = Placement.place(PlacementExample.buildExampleCell(new Date()).getPlaceMap());
		// Upconverting gives the view that caches satisfied demand per application and per group.
		PlaceMapInside map = PlaceMapUpconverter.upconvertMap(result.getOutMap());
		Demand cpu = PlacementExample.cpu(map.getPlaceMap());
		assertCacheIsFresh(map, cpu);

		// Undoing every recorded change removes all instances, so the cache is checked again
		// against the emptied map.
		assertTrue(PretextHelpers.undoAllChangesInPretexts(map.getPlaceMap(), result.getPretexts()));
		assertEquals(0, map.getApplInstList().size());
		assertCacheIsFresh(map, cpu);
	}

	/**
	 * Compares the cached figure with a fresh CapacityHelpers computation, for each application
	 * and each group.
	 */
	private static void assertCacheIsFresh(PlaceMapInside map, Demand cpu) {
		for (Appl appl : map.getApplList()) {
			assertEquals(CapacityHelpers.getSatisfiedDemand(map.getPlaceMap(), appl, cpu),
					map.getSatisfiedDemandAppl(appl.getName(), cpu), EPS);
		}
		for (ApplGroup group : map.getApplGroupList()) {
			assertEquals(CapacityHelpers.getSatisfiedDemand(map.getPlaceMap(), group, cpu),
					map.getSatisfiedDemandGrup(group.getName(), cpu), EPS);
		}
	}

	@Test
	public void mapDumpPrintsNodesApplicationsInstancesAndDemands() throws Exception {
		PlaceMap out = Placement.place(PlacementExample.buildExampleCell(new Date()).getPlaceMap()).getOutMap();
		// Renders the placed map as text; the checks below look only for substrings.
		String dump = PlaceMapToString.go(out);

		for (CntrInstance node : out.getCntrInstBottomList()) {
			assertTrue(dump.contains(node.getInstName() + ": "));
		}
		for (ApplInstance inst : out.getApplInstList()) {
			// Each instance is printed under its own name, followed by the application it belongs
			// to.
			assertTrue(dump.contains(inst.getInstName() + ": ") && dump.contains("appl=" + inst.getPrimName()));
		}
		// The example cell's web-app entry is expected with a CPU figure of 1200.0.
		assertTrue(dump.contains("web-app: ") && dump.contains("CPU=1200.0"));
	}

	@Test
	public void placeReturnsAMapWithoutNodesUnchanged() throws Exception {
		PlaceMap map = emptyCell();
		PlacementExample.addTransactionalGroup(map, ApplGroupFactory.createTransactional(names(map), "web"), 1200, 400, 512);

		// With no node to place on, place is expected to return the input map itself.
		InAndOutPlaceMaps result = Placement.place(map);

		assertSame(map, result.getOutMap());
		assertEquals(0, map.getApplInstList().size());
		// No instances were started and no changes were recorded.
		assertEquals(0, result.getPretexts().size());
	}

	@Test
	public void activeGroupListHoldsTheMapsGroupsBeforeAnyChange() throws Exception {
		PlaceMapInside map = PlaceMapUpconverter.upconvertMap(Placement.place(overloadedCell()).getOutMap());
		// Built on a map that holds two groups and is not changed afterwards.
		GroupsSortedByUtilityActive groups = new GroupsSortedByUtilityActive(map, "groups");

		assertNotNull(groups.removeFirst());
		assertNotNull(groups.removeFirst());
		// Exactly the map's two groups come out, one each, and then the list is empty.
		assertFalse(groups.hasMore());
	}

	@Test
	public void transactionalAndBlackBoxGroupsFindTheApplicationsTheySort() throws Exception {
		PlaceMap map = emptyCell();
		ApplGroup web = PlacementExample.addTransactionalGroup(map, ApplGroupFactory.createTransactional(names(map), "web"), 600, 300, 512);
		ApplGroup box = PlacementExample.addTransactionalGroup(map, ApplGroupFactory.createBlackBox(names(map), "box"), 600, 300, 512);

		for (ApplGroup group : new ApplGroup[] { web, box }) {
			// The set orders and dedupes through the group's comparator, not through equals.
			TreeSet<Appl> appls = new TreeSet<Appl>(group.getComparator());
			appls.addAll(map.getApplList());
			// Adding the same list twice must not add entries, so the comparator treats each
			// application as equal to itself.
			appls.addAll(map.getApplList());
			// The map holds two applications, web-app and box-app, and the comparator must keep
			// them apart.
			assertEquals(2, appls.size());
			for (Appl appl : map.getApplList()) {
				assertTrue(appl.getName().toString(), appls.contains(appl));
			}
		}
	}
}

// Host example: plays the placement controller runtime of the application server, which
// builds the cell's placement map, hands in the utility, cost and value functions, and
// calls the placement library.
package example;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import com.ibm.apc.brain.InAndOutPlaceMaps;
import com.ibm.apc.brain.Placement;
import com.ibm.apc.placemap.OperationalMode;
import com.ibm.apc.placemap.PlaceMap;
import com.ibm.apc.placemap.artefacts.ApplGroup;
import com.ibm.apc.placemap.artefacts.ApplGroupLongRunning;
import com.ibm.apc.placemap.artefacts.CntrInstance;
import com.ibm.apc.placemap.basics.PlaceMapException;
import com.ibm.apc.placemap.demand.Demand;
import com.ibm.apc.placemap.demand.Demands;
import com.ibm.apc.placemap.impl.PlaceMapToString;
import com.ibm.apc.placemap.impl.artefacts.ApplFactory;
import com.ibm.apc.placemap.impl.artefacts.ApplGroupFactory;
import com.ibm.apc.placemap.impl.artefacts.NodeFactory;
import com.ibm.apc.placemap.impl.demand.DemandsImpl;
import com.ibm.apc.placemap.names.creators.NameCreators;
import com.ibm.apc.placemap.prim.name.PrimInstName;
import com.ibm.apc.placemap.prim.name.PrimName;
import com.ibm.apc.placemap.prim.type.PrimCntr;
import com.ibm.apc.placemap.prim.type.PrimGrup;
import com.ibm.apc.power.cost.PowerCostFunction;
import com.ibm.apc.power.value.ValueFunction;
import com.ibm.apc.power.worker.PowerPerformanceOpt;
import com.ibm.apc.supermap.SuperMap;
import com.ibm.apc.supermap.SuperMapConfig;
import com.ibm.ws.xd.placement.bizgrid.JobForPlacement;
import com.ibm.ws.xd.placement.bizgrid.JobProfile;
import com.ibm.ws.xd.placement.bizgrid.impl.JobForPlacementImpl;
import com.ibm.ws.xd.placement.bizgrid.impl.JobProfileImpl;
import com.ibm.ws.xd.placement.interfaces.UtilityFunction;

/**
 * Builds a cell of three nodes, two transactional groups and a batch group of two queued jobs. It
 * places the cell once with the plain placement library, then hands in per-node costs and
 * per-group values and places it again power-aware, printing each result.
 */
public class PlacementExample {

	/** A transactional application's utility: U(a) = 1 - exp(-a/s), up to its full demand. */
	public static class ExponentialUtility implements UtilityFunction {
		private static final long serialVersionUID = 1L;
		private final float scale;
		private final float demand;

		public ExponentialUtility(float scale, float demand) {
			this.scale = scale;
			this.demand = demand;
		}

		public float getUtility(float allocation) {
			// Allocation is capped at the demand, so utility stops rising there. With scale 400
			// and demand 1200, 400 MHz gives 1 - e^-1 ≈ 0.63, and anything from 1200 up gives 1 -
			// e^-3 ≈ 0.95.
			return (float) (1.0 - Math.exp(-Math.min(allocation, demand) / scale));
		}

		public float getAllocation(float utility) {
			// This inverts getUtility without its cap. A utility of 1 or more would need an
			// infinite allocation, so it returns infinity rather than taking the log of zero or a
			// negative number.
			return (utility >= 1.0f) ? Float.POSITIVE_INFINITY : (float) (-scale * Math.log(1.0 - utility));
		}

		public float getMaxAllocation() {
			return demand;
		}

		public float getAllocationDerivative(float allocation) {
			// The slope drops to zero at the demand, matching the cap in getUtility.
			return (allocation >= demand) ? 0.0f : (float) (Math.exp(-allocation / scale) / scale);
		}

		public String verboseToString() {
			return toString();
		}

		public String toString() {
			return "U(a)=1-exp(-a/" + scale + ") up to " + demand;
		}
	}

	/** A node's power cost: an idle cost plus a cost per unit of CPU load. */
	public static class LinearPowerCost implements PowerCostFunction {
		private final float idle;
		private final float perUnit;

		public LinearPowerCost(float idle, float perUnit) {
			this.idle = idle;
			this.perUnit = perUnit;
		}

		public float totalCost(float load) {
			return idle + perUnit * load;
		}

		public float derivative(float load) {
			return perUnit;
		}

		public String toString() {
			return "cost(l)=" + idle + "+" + perUnit + "*l";
		}
	}

	/** A group's value: a weight per unit of utility above zero. */
	public static class LinearValue implements ValueFunction {
		private final float weight;

		public LinearValue(float weight) {
			this.weight = weight;
		}

		public float getValue(UtilityFunction uf, float utility) {
			// Negative utility is valued as zero; getUtility below does not undo this clamp.
			return weight * Math.max(0.0f, utility);
		}

		public float getUtility(UtilityFunction uf, float value) {
			return value / weight;
		}

		public float getAllocationDerivative(UtilityFunction uf, float allocation) {
			return weight * uf.getAllocationDerivative(allocation);
		}

		public String toString() {
			return "value(u)=" + weight + "*u";
		}
	}

	/**
	 * @return an empty map of a cell, with CPU as the driving load-dependent
	 *         demand and memory as the load-independent one.
	 */
	public static SuperMap newCell(Date now) {
		return new SuperMap(new SuperMapConfig() {
		}, now);
	}

	public static Demand cpu(PlaceMap map) {
		return map.getExtantDemands().getDrivingLDdemand();
	}

	public static Demand memory(PlaceMap map) {
		return map.getExtantDemands().getDrivingLIDdemand();
	}

	/** CPU (MHz) and memory (MB) demands. */
	public static Demands demands(PlaceMap map, float cpu, float memory) {
		Demands demands = new DemandsImpl();
		demands.setDemand(cpu(map), cpu);
		demands.setDemand(memory(map), memory);
		return demands;
	}

	/** Add a node with the given CPU (MHz) and memory (MB) capacities. */
	public static CntrInstance addNode(PlaceMap map, String name, float cpu, float memory) throws PlaceMapException {
		CntrInstance node = NodeFactory.createNode(map.getConfig().getNameFactories(), name, demands(map, cpu, memory));
		map.addCntrInst(node);
		return node;
	}

	/** Instances per node allowed to every application. */
	private static Map<PrimName<PrimCntr>, Integer> onePerNode(PlaceMap map) {
		return Collections.singletonMap(NodeFactory.getMagicNodeCntrName(map.getConfig().getNameFactories()), 1);
	}

	/**
	 * Add the given transactional (or black-box) group, holding one
	 * application with the given CPU demand and utility scale.
	 */
	public static ApplGroup addTransactionalGroup(PlaceMap map, ApplGroup group, float cpuDemand, float scale, float memory)
			throws PlaceMapException {
		map.addApplGroup(group);
		map.addAppl(ApplFactory.createTransactionalAppl(map.getConfig().getNameFactories(), group.getName() + "-app",
				OperationalMode.AUTOMATIC, demands(map, 0.0f, memory), new ExponentialUtility(scale, cpuDemand), null, null,
				null, null, null, null, null, null, onePerNode(map), map.getExtantDemands()), group);
		return group;
	}

	/** Add a long-running group with a queued job per given work (Mcycles), each with the given maximum speed. */
	public static ApplGroupLongRunning addJobGroup(PlaceMap map, String name, float[] works, float maxSpeed, float memory,
			long controlCycleSeconds) throws PlaceMapException {
		NameCreators names = map.getConfig().getNameFactories();
		ApplGroupLongRunning group = ApplGroupFactory.createLongRunning(names, name, new Comparator<JobForPlacement>() {
			public int compare(JobForPlacement a, JobForPlacement b) {
				return a.getJobID().compareTo(b.getJobID());
			}
		}, controlCycleSeconds);
		map.addApplGroup(group);
		Date now = map.getCurrentTime();
		List<String> nodes = new LinkedList<String>();
		for (CntrInstance node : map.getCntrInstBottomList()) {
			nodes.add(node.getInstName().toString());
		}
		for (int i = 0; i < works.length; i++) {
			List<JobProfile.Stage> stages = new LinkedList<JobProfile.Stage>();
			stages.add(new JobProfileImpl.StageImpl(works[i], maxSpeed, 100, memory));
			String id = name + "-job" + i;
			// The deadline is twice the job's run time at full speed, with the seconds truncated
			// to a long. For job0, 600000 Mcycles / 500 MHz = 1200 s, so the deadline is 2400 s
			// after now.
			JobForPlacement job = new JobForPlacementImpl(id, name, new JobProfileImpl(stages),
					new Date(now.getTime() + 2000L * (long) (works[i] / maxSpeed)), 1, now, nodes,
					new LinkedList<String>(), true, true, true, false, false, true,
					JobForPlacement.JobForPlacementState.QUEUED, null, null, 0, 0, maxSpeed, memory, now);
			map.addAppl(ApplFactory.createLongRunningAppl(names, id, OperationalMode.AUTOMATIC, job, null, null, null, null,
					null, null, null, now, onePerNode(map), demands(map, maxSpeed, memory)), group);
		}
		return group;
	}

	/**
	 * @return the example's cell: three nodes, two transactional groups and a
	 *         group of two queued jobs.
	 */
	public static SuperMap buildExampleCell(Date now) throws PlaceMapException {
		SuperMap cell = newCell(now);
		PlaceMap map = cell.getPlaceMap();
		addNode(map, "node1", 2000, 4096);
		addNode(map, "node2", 2000, 4096);
		addNode(map, "node3", 1000, 2048);
		NameCreators names = map.getConfig().getNameFactories();
		addTransactionalGroup(map, ApplGroupFactory.createTransactional(names, "web"), 1200, 400, 512);
		addTransactionalGroup(map, ApplGroupFactory.createTransactional(names, "shop"), 800, 300, 512);
		addJobGroup(map, "batch", new float[] { 600000, 300000 }, 500, 256, 60);
		return cell;
	}

	/** Hand in a power cost per node and a value per group. */
	public static void addPowerFunctions(SuperMap cell, float idleCost, float costPerMHz, float valuePerUtility) {
		Map<PrimInstName<PrimCntr>, PowerCostFunction> cost = new LinkedHashMap<PrimInstName<PrimCntr>, PowerCostFunction>();
		for (CntrInstance node : cell.getPlaceMap().getCntrInstBottomList()) {
			cost.put(node.getInstName(), new LinearPowerCost(idleCost, costPerMHz));
		}
		Map<PrimName<PrimGrup>, ValueFunction> value = new LinkedHashMap<PrimName<PrimGrup>, ValueFunction>();
		for (ApplGroup group : cell.getPlaceMap().getApplGroupList()) {
			value.put(group.getName(), new LinearValue(valuePerUtility));
		}
		cell.setPerNodeCostFunction(cost);
		cell.setPerApplGroupValueFunction(value);
	}

	public static void main(String[] args) throws Exception {
		SuperMap cell = buildExampleCell(new Date());

		InAndOutPlaceMaps placed = Placement.place(cell.getPlaceMap());
		System.out.println("== Placement output map");
		System.out.println(PlaceMapToString.go(placed.getOutMap()));
		System.out.println("== Changes made");
		System.out.println(placed.getPretexts());

		// A fully loaded 2000 MHz node costs 20 + 0.01 * 2000 = 40, and every group earns 200 per
		// unit of utility.
		addPowerFunctions(cell, 20, 0.01f, 200);
		InAndOutPlaceMaps powered = PowerPerformanceOpt.place(cell);
		System.out.println("== Power-aware placement");
		for (CntrInstance node : powered.getOutMap().getCntrInstBottomList()) {
			System.out.println(node.getInstName() + (powered.getOutMap().isIgnored(node.getInstName()) ? " off" : " on"));
		}
	}
}

/*
 * Tests the power-aware placement by building example cells, attaching power cost and value
 * functions and calling PowerPerformanceOpt.place, which returns an in-map and an out-map with
 * pretexts. The first test checks which node ends up ignored. The second checks that placement
 * ends when a group's value turns positive only above a utility of 0.05. The third checks that the
 * pretexts describe the returned map when one node is switched off and another is switched on.
 */
package com.ibm.apc.power.worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

import com.ibm.apc.brain.InAndOutPlaceMaps;
import com.ibm.apc.brain.mapping.PretextHelpers;
import com.ibm.apc.placemap.PlaceMap;
import com.ibm.apc.placemap.artefacts.ApplGroup;
import com.ibm.apc.placemap.artefacts.CntrInstance;
import com.ibm.apc.placemap.impl.artefacts.ApplGroupFactory;
import com.ibm.apc.placemap.names.creators.NameCreators;
import com.ibm.apc.placemap.prim.name.PrimInstName;
import com.ibm.apc.placemap.prim.name.PrimName;
import com.ibm.apc.placemap.prim.type.PrimCntr;
import com.ibm.apc.placemap.prim.type.PrimGrup;
import com.ibm.apc.power.cost.PowerCostFunction;
import com.ibm.apc.power.value.ValueFunction;
import com.ibm.apc.supermap.SuperMap;
import com.ibm.ws.xd.placement.interfaces.UtilityFunction;

import example.PlacementExample;

public class PowerPerformanceOptTest {

	@Test
	public void turnsOffTheIdleNodeWhoseCostOutweighsItsValue() throws Exception {
		SuperMap cell = PlacementExample.buildExampleCell(new Date());
		PlacementExample.addPowerFunctions(cell, 20, 0.01f, 200);

		// Only the out-map matters here, since it is the map after the power decisions.
		PlaceMap out = PowerPerformanceOpt.place(cell).getOutMap();

		StringBuilder off = new StringBuilder();
		// The names of all ignored bottom-level nodes are joined with no separator, so the string
		// equals "node3" only when that node alone is off.
		for (CntrInstance node : out.getCntrInstBottomList()) {
			if (out.isIgnored(node.getInstName())) {
				off.append(node.getInstName());
			}
		}
		assertEquals("node3", off.toString());
	}

	/**
	 * There is no assertion, so the test passes when place returns without throwing within 20
	 * seconds.
	 */
	@Test(timeout = 20000)
	public void endsWhenTheValueStartsAboveZeroUtility() throws Exception {
		SuperMap cell = PlacementExample.newCell(new Date());
		PlaceMap map = cell.getPlaceMap();
		PlacementExample.addNode(map, "node1", 2000, 4096);
		PlacementExample.addNode(map, "node2", 2000, 4096);
		PlacementExample.addTransactionalGroup(map, ApplGroupFactory.createTransactional(map.getConfig().getNameFactories(), "web"),
				1200, 400, 512);
		PlacementExample.addPowerFunctions(cell, 20, 0.01f, 200);
		Map<PrimName<PrimGrup>, ValueFunction> value = new LinkedHashMap<PrimName<PrimGrup>, ValueFunction>();
		for (ApplGroup group : map.getApplGroupList()) {
			// The inverse pair maps utility 0.05 to value 0 and utility 0.55 to value 100, and
			// getUtility(100) = 100/200 + 0.05 = 0.55 gives it back.
			value.put(group.getName(), new PlacementExample.LinearValue(200) { // worth 200 per unit of utility above 0.05
				public float getValue(UtilityFunction uf, float utility) {
					return 200 * (utility - 0.05f);
				}

				public float getUtility(UtilityFunction uf, float value) {
					return value / 200 + 0.05f;
				}
			});
		}
		// These value functions replace, for every group, the ones that addPowerFunctions
		// attached.
		cell.setPerApplGroupValueFunction(value);

		PowerPerformanceOpt.place(cell);
	}

	@Test
	public void pretextsDescribeTheReturnedMapWhenBothPhasesChangedSomething() throws Exception {
		SuperMap cell = PlacementExample.newCell(new Date());
		PlaceMap map = cell.getPlaceMap();
		NameCreators names = map.getConfig().getNameFactories();
		CntrInstance a = PlacementExample.addNode(map, "a", 500, 4096);
		CntrInstance b = PlacementExample.addNode(map, "b", 500, 4096);
		CntrInstance c = PlacementExample.addNode(map, "c", 3000, 4096);
		// Node c starts ignored, so it counts as off before placement and the optimizer has to
		// turn it on.
		c.ignoreThis();
		PlacementExample.addTransactionalGroup(map, ApplGroupFactory.createTransactional(names, "web"), 2000, 400, 512);
		PlacementExample.addTransactionalGroup(map, ApplGroupFactory.createTransactional(names, "shop"), 2000, 400, 512);
		PlacementExample.addPowerFunctions(cell, 20, 0.01f, 200);
		// b is dear to run, so turning it off pays; turning the cheap, large c on pays more
		Map<PrimInstName<PrimCntr>, PowerCostFunction> cost = new LinkedHashMap<PrimInstName<PrimCntr>, PowerCostFunction>();
		cost.put(a.getInstName(), new PlacementExample.LinearPowerCost(5, 0.01f));
		cost.put(b.getInstName(), new PlacementExample.LinearPowerCost(100, 0.01f));
		cost.put(c.getInstName(), new PlacementExample.LinearPowerCost(5, 0.01f));
		// The per-node costs replace the uniform costs from addPowerFunctions, so b costs 100
		// while a and c cost 5 each.
		cell.setPerNodeCostFunction(cost);

		InAndOutPlaceMaps result = PowerPerformanceOpt.place(cell);
		PlaceMap out = result.getOutMap();

		assertFalse(out.isIgnored(c.getInstName()));
		// Undoing every change the pretexts list must succeed against the returned map, and the
		// pretexts are printed if it fails.
		assertTrue(result.getPretexts().toString(), PretextHelpers.undoAllChangesInPretexts(out, result.getPretexts()));
		assertEquals(0, out.getApplInstList().size());
	}
}

package com.ibm.apc.power.worker;

import static org.junit.Assert.assertEquals;

import java.util.Date;

import org.junit.Test;

import com.ibm.apc.placemap.PlaceMap;
import com.ibm.apc.placemap.artefacts.CntrInstance;
import com.ibm.apc.supermap.SuperMap;

import example.PlacementExample;

public class PowerPerformanceOptTest {

	@Test
	public void turnsOffTheIdleNodeWhoseCostOutweighsItsValue() throws Exception {
		SuperMap cell = PlacementExample.buildExampleCell(new Date());
		PlacementExample.addPowerFunctions(cell, 20, 0.01f, 200);

		PlaceMap out = PowerPerformanceOpt.place(cell).getOutMap();

		StringBuilder off = new StringBuilder();
		for (CntrInstance node : out.getCntrInstBottomList()) {
			if (out.isIgnored(node.getInstName())) {
				off.append(node.getInstName());
			}
		}
		assertEquals("node3", off.toString());
	}
}

package com.ibm.apc.brain.mapping;

import java.util.Collection;
import java.util.List;
import java.util.TreeSet;

import com.ibm.apc.brain.mapping.applgroup.ApplGroupWrapper;
import com.ibm.apc.helpers.GenericsHelpers;
import com.ibm.apc.placemap.artefacts.Appl;
import com.ibm.apc.placemap.artefacts.CntrInstance;
import com.ibm.apc.placemap.prim.name.PrimName;
import com.ibm.apc.placemap.prim.type.PrimAppl;

/**
 * Load distribution input for the ideal distribution, independent of the
 * current placement: each application may use every node it is allowed on
 * (every node, without placement constraints), as if it had an instance there.
 */
public class CompletePlaceMapLoadDistributionInput extends PlaceMapLoadDistributionInput {

	private final boolean placementConstraints;

	/**
	 * @param placementConstraints whether an application is held to the nodes
	 *        it may run above, and to its thickness limits there.
	 */
	public CompletePlaceMapLoadDistributionInput(PlaceMapInside pm, boolean placementConstraints) {
		super(pm);
		this.placementConstraints = placementConstraints;
	}

	@Override
	public void configurePlacement() {
		super.configurePlacement();

		int g = 0;
		for (ApplGroupWrapper agw : map.getApplGroupWrapperList()) {
			TreeSet<Appl> applOrder = GenericsHelpers.newTreeSet(agw.getComparator());
			for (PrimName<PrimAppl> applName : agw.getApplications()) {
				applOrder.add(map.getAppl(applName));
			}
			int a = 0;
			for (Appl appl : applOrder) {
				Collection<CntrInstance> nodes = placementConstraints ? map.getBottomLevelCntrInstsApplCouldRunAbove(appl)
						: map.getCntrInstBottomList();
				List<CntrInstance> usable = GenericsHelpers.newArrayList();
				for (CntrInstance node : nodes) {
					if (!map.isInMaintenanceMode(node.getInstName()) && !map.isIgnored(node.getInstName())) {
						usable.add(node);
					}
				}
				placement[g][a] = new int[usable.size()];
				thickness[g][a] = new float[usable.size()][1];
				minAlloc[g][a] = new float[usable.size()][1];
				for (int k = 0; k < usable.size(); k++) {
					CntrInstance node = usable.get(k);
					placement[g][a][k] = cntrNameMap.get(node.getInstName());
					thickness[g][a][k][0] = placementConstraints ? appl.getThicknessLimit(node.getInstName()) : Float.MAX_VALUE;
				}
				a++;
			}
			g++;
		}
	}
}

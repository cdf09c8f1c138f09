/*
 * Tests CustomHealthPolicyUtils: each supported PMI module and metric pair has a statistic id with
 * a positive type, and a server that is missing from the configuration is not reported as non-WAS.
 */
package com.ibm.ws.xd.hmm.customsensor;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.ws.xd.admin.utils.ServerKey;

import org.junit.Test;

public class CustomHealthPolicyUtilsTest {

    @Test
    public void everySupportedMetricHasAStatisticOfAKnownType() {
        for (String module : CustomHealthPolicyUtils.supportedPmiModules()) {
            for (String metric : CustomHealthPolicyUtils.supportedPmiMetrics(module)) {
                int id = CustomHealthPolicyUtils.getPmiStatisticId(module, metric);
                // The module and metric are put in the failure message, so a failing pair can be
                // named without reading the loop.
                assertTrue(module + " " + metric, CustomHealthPolicyUtils.getPmiMetricType(module, id) > 0);
            }
        }
    }

    @Test
    public void aServerMissingFromTheConfigurationIsNotNonWAS() {
        assertFalse(CustomHealthPolicyUtils.isNonWAS(new ServerKey("node1", "unknown", "cellA")));
    }
}

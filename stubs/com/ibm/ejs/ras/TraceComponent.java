// Stand-in for the application server's com.ibm.ejs.ras.TraceComponent: one registered
// trace source. Entry/exit and debug trace are on when the system property
// com.ibm.ejs.ras.trace names the source's group (or is "*").
package com.ibm.ejs.ras;

public class TraceComponent {
    final String name;
    final String bundleName;
    private final boolean enabled;

    TraceComponent(String name, String group, String bundleName) {
        this.name = name;
        this.bundleName = bundleName;
        String groups = System.getProperty("com.ibm.ejs.ras.trace", "");
        this.enabled = groups.equals("*") || java.util.Arrays.asList(groups.split(",")).contains(group);
    }

    public boolean isEntryEnabled() {
        return enabled;
    }

    /**
     * This returns the same flag as isEntryEnabled, whereas the server's TraceComponent treats
     * debug as a separate trace level.
     */
    public boolean isDebugEnabled() {
        return enabled;
    }
}

// Stand-in for the application server's trace and message log, com.ibm.ejs.ras.Tr.
// Entry, exit and debug trace go to standard output when the component's trace is on;
// info and error messages are formatted from the component's registered bundle (falling
// back to the key text) and always written, info to standard output, errors to standard error.
package com.ibm.ejs.ras;

import java.io.PrintStream;
import java.util.Arrays;

public final class Tr {
    private Tr() {
    }

    public static TraceComponent register(Class<?> source, String group, String bundleName) {
        return new TraceComponent(source.getName(), group, bundleName);
    }

    public static void entry(TraceComponent tc, String method) {
        entry(tc, method, null);
    }

    public static void entry(TraceComponent tc, String method, Object data) {
        trace(tc, "> " + method, data);
    }

    public static void exit(TraceComponent tc, String method) {
        exit(tc, method, null);
    }

    public static void exit(TraceComponent tc, String method, Object data) {
        trace(tc, "< " + method, data);
    }

    public static void debug(TraceComponent tc, String text) {
        debug(tc, text, null);
    }

    public static void debug(TraceComponent tc, String text, Object data) {
        trace(tc, "  " + text, data);
    }

    public static void info(TraceComponent tc, String key, Object params) {
        log(System.out, tc, "I", key, params);
    }

    public static void error(TraceComponent tc, String key) {
        error(tc, key, null);
    }

    public static void error(TraceComponent tc, String key, Object params) {
        log(System.err, tc, "E", key, params);
    }

    private static void trace(TraceComponent tc, String text, Object data) {
        if (tc.isDebugEnabled()) {
            System.out.println("[" + Thread.currentThread().getName() + "] " + tc.name + " " + text
                               + (data == null ? "" : " " + Arrays.deepToString(asArray(data))));
        }
    }

    private static void log(PrintStream out, TraceComponent tc, String level, String key, Object params) {
        String text = TraceNLS.getTraceNLS(tc.bundleName).getFormattedMessage(key, asArray(params), key);
        out.println(tc.name.substring(tc.name.lastIndexOf('.') + 1) + " " + level + " " + text);
    }

    private static Object[] asArray(Object params) {
        if (params == null || params instanceof Object[]) {
            return (Object[]) params;
        }
        return new Object[] { params };
    }
}

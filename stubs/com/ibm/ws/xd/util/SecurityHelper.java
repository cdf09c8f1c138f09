// Stand-in for the application server's com.ibm.ws.xd.util.SecurityHelper: the identity the
// current thread runs as. Pushing the server's credentials returns the previous identity,
// which popping restores.
package com.ibm.ws.xd.util;

public final class SecurityHelper {
    public static final class Subject {
        private final String name;

        Subject(String name) {
            this.name = name;
        }

        public String toString() {
            return name;
        }
    }

    private static final Subject SERVER = new Subject("server");
    private static final ThreadLocal<Subject> CURRENT = new ThreadLocal<Subject>();

    private SecurityHelper() {
    }

    public static Subject pushServerCredentials() {
        Subject previous = CURRENT.get();
        CURRENT.set(SERVER);
        return previous;
    }

    public static void popServerCredentials(Subject previous) {
        CURRENT.set(previous);
    }
}

// Stand-in for the application server's task management: holds the service proxy, which
// the host installs at start-up.
package com.ibm.ws.taskmanagement.proxy;

public final class TaskManagementServiceProxyFactory {
    private static volatile TaskManagementServiceProxy proxy;

    private TaskManagementServiceProxyFactory() {
    }

    public static TaskManagementServiceProxy getProxy() {
        return proxy;
    }

    public static void setProxy(TaskManagementServiceProxy p) {
        proxy = p;
    }
}

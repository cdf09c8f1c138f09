// Stand-in for the application server's com.ibm.websphere.management.AdminServiceFactory:
// holds the process's admin service, which the host installs at start-up.
package com.ibm.websphere.management;

public final class AdminServiceFactory {
    private static volatile AdminService adminService;

    private AdminServiceFactory() {
    }

    public static AdminService getAdminService() {
        return adminService;
    }

    public static void setAdminService(AdminService service) {
        adminService = service;
    }
}

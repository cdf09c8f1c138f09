// Stand-in for the application server's com.ibm.websphere.management.exception.AdminException:
// the admin service's failures.
package com.ibm.websphere.management.exception;

public class AdminException extends Exception {
    private static final long serialVersionUID = 1L;

    public AdminException(String message) {
        super(message);
    }
}

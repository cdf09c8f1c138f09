// Stand-in for the application server's com.ibm.websphere.management.exception.ConnectorException:
// a failed connection to another process's admin service.
package com.ibm.websphere.management.exception;

public class ConnectorException extends Exception {
    private static final long serialVersionUID = 1L;

    public ConnectorException(String message) {
        super(message);
    }
}

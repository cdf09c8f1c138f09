// Stand-in for the application server's com.ibm.websphere.management.exception.RepositoryException:
// a failed read of the configuration repository.
package com.ibm.websphere.management.exception;

public class RepositoryException extends Exception {
    private static final long serialVersionUID = 1L;

    public RepositoryException(String message) {
        super(message);
    }
}

/*
 * The single checked exception clients see. It carries service-reported errors, and it wraps
 * transport and parsing errors as its cause.
 */
package com.elvalix.android.clientappsdk;

public class ServiceAccessException extends Exception {

    private static final long serialVersionUID = 4497962702744260960L;

    public ServiceAccessException() { super();}
    public ServiceAccessException(String message) { super(message);  }
    public ServiceAccessException(String message, Exception innerException) {
        super(message, innerException);
    }
}

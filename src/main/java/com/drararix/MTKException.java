package com.drararix;

/**
 * Checked exception for this package; carries a message, a cause, or both.
 */
public class MTKException extends Exception {
    public MTKException() {
        super();
    }

    public MTKException(String msg) {
        super(msg);
    }

    public MTKException(Throwable cause) {
        super(cause);
    }

    public MTKException(String msg, Throwable cause) {
        super(msg, cause);
    }
}

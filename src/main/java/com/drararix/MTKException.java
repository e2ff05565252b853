package com.drararix;

/**
 * Checked exception for this package; carries a message, a cause, or both. The four-argument
 * forms also carry where the error was raised and its error code (an ErrorCodes.Code key).
 */
public class MTKException extends Exception {
    private String where;
    private String errorCode;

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

    /**
     * @param where the method that raised the error, e.g. "initialize()"
     * @param code the error code key, e.g. ErrorCodes.Code.ERR_DATA_LOADING.getKey()
     * @param message the message text; getMessage() returns it unchanged
     */
    public MTKException(String where, String code, String message) {
        super(message);
        this.where = where;
        this.errorCode = code;
    }

    /**
     * As {@link #MTKException(String, String, String)}, with the cause kept in the chain.
     */
    public MTKException(String where, String code, String message, Throwable cause) {
        super(message, cause);
        this.where = where;
        this.errorCode = code;
    }

    /**
     * Returns the method that raised the error, or null when not given.
     */
    public String getWhere() {
        return where;
    }

    /**
     * Returns the error code key, or null when not given.
     */
    public String getErrorCode() {
        return errorCode;
    }
}

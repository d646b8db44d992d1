/*
 * Wraps one NexoBleErrorType in an exception that reports the type's name as its message, and maps
 * numeric procedure result codes onto the procedure error types.
 */
package com.brivibex.elstat.ble;

public class NexoBleError extends Exception {

    public enum NexoBleErrorType {
        BLUETOOTH_DISABLED,
        NOT_FOUND,
        DEVICE_DISCONNECTED,
        DEVICE_DISCONNECTED_STATE_FROM_OS,
        UNAUTHORIZED_ACCESS,
        INVALID_DATA_FORMAT,
        TIMEOUT,
        MISSING_PACKETS,
        DATA_SOURCE_NOT_FOUND,

        PROCEDURE_CANCELLED,
        PROCEDURE_INCORRECT_STATE,

        // Specific procedure-like errors
        PROCEDURE_ERROR,
        PROCEDURE_DISABLED_BY_PARAM,
        PROCEDURE_DISABLED_BY_SERVICE,
        PROCEDURE_FAILURE,

        UNKNOWN
    }

    private NexoBleErrorType errorType;

    public NexoBleError(NexoBleErrorType errorType) {
        this.errorType = errorType;
    }

    public NexoBleErrorType getErrorType() {
        return errorType;
    }

    @Override
    public String getMessage() {
        // The only constructor passes no message to Exception, so with a null type this returns
        // null.
        return errorType != null ? errorType.toString() : super.getMessage();
    }

    /**
     * Only 0xf0, 0xf1, 0xf2 and 0xff map to specific procedure types; any other code, including 0,
     * yields UNKNOWN.
     */
    public static NexoBleErrorType errorTypeFromCode(int code) {
        return code == 0xf0 ? NexoBleErrorType.PROCEDURE_ERROR
                : code == 0xf1 ? NexoBleErrorType.PROCEDURE_DISABLED_BY_PARAM
                        : code == 0xf2 ? NexoBleErrorType.PROCEDURE_DISABLED_BY_SERVICE
                                : code == 0xff ? NexoBleErrorType.PROCEDURE_FAILURE
                                        : NexoBleErrorType.UNKNOWN;
    }
}

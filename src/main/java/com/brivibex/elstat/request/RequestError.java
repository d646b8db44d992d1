/*
 * Checked exception describing a failed request by category, with an optional device identifier
 * and an optional custom text. getMessage falls back from the custom text to the type name, then
 * to Exception's own message. equals and hashCode look only at type and text. Two errors for
 * different devices with the same type and text are therefore equal.
 */
package com.brivibex.elstat.request;

import android.text.TextUtils;

import com.brivibex.elstat.model.device.NexoIdentifier;
import com.google.common.base.Objects;

@SuppressWarnings("unused")
public class RequestError extends Exception {
    public enum RequestErrorType {
        OLD_APP_VERSION,
        BLUETOOTH_DISABLED,
        INTERNET_CONNECTION,
        SERVER,
        ACCOUNT_UNKNOWN,
        INVALID_CALL,
        INVALID_DEVICE,
        INVALID_AUTH_KEY,
        INVALID_DATA,
        DATA_CONFLICT,
        PREVIOUS_CALLS_UNSENT,
        BLE_NOT_FOUND,
        BLE_DISCONNECTED,
        BLE_INVALID_DATA_FORMAT,
        BLE_TIMEOUT,
        BLE_PROCEDURE_ERROR,
        BLE_UNAUTHORIZED_ACCECSS,
        BLE_PROCEDURE_STATE,
        NOT_FOUND,
        FILE_NOT_FOUND,
        INVALID_DATE_TIME_SETTINGS,
        WRONG_USER_ROLE,
        BARCODE_SCANNER_ERROR,
        CANCELLED,
        UNKNOWN
    }

    private RequestErrorType type;
    private NexoIdentifier deviceIdentifier;
    private String message;

    public RequestError(RequestErrorType type) {
        // The device identifier is left null.
        this(type, null);
    }

    /**
     * The implicit Exception() call leaves the inherited message null. getMessage only reaches
     * that fallback when type is null too.
     */
    public RequestError(RequestErrorType type, NexoIdentifier deviceIdentifier) {
        this.type = type;
        this.deviceIdentifier = deviceIdentifier;
    }

    public RequestErrorType getType() {
        return type;
    }

    /**
     * Counts five BLE types. BLE_PROCEDURE_ERROR and BLE_UNAUTHORIZED_ACCECSS return false here.
     */
    public boolean isBleError() {
        return type == RequestErrorType.BLE_DISCONNECTED
                || type == RequestErrorType.BLE_INVALID_DATA_FORMAT
                || type == RequestErrorType.BLE_NOT_FOUND
                || type == RequestErrorType.BLE_TIMEOUT
                || type == RequestErrorType.BLE_PROCEDURE_STATE;
    }

    public NexoIdentifier getDeviceIdentifier() {
        return deviceIdentifier;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean hasMessage() {
        // TextUtils.isEmpty treats both null and "" as empty, so setting "" reads as no message.
        return !TextUtils.isEmpty(message);
    }

    @Override
    public String getMessage() {
        // Example: a BLE_TIMEOUT error with no text returns "BLE_TIMEOUT". After setMessage("x")
        // it returns "x".
        return !TextUtils.isEmpty(message) ? message : (type != null ? type.toString() : super.getMessage());
    }

    @Override
    public boolean equals(Object object) {
        boolean result = false;
        // Requires the exact same class, so a subclass instance never equals a plain RequestError
        // with the same fields.
        if (object != null && this.getClass() == object.getClass()) {
            RequestError error = (RequestError) object;
            if (Objects.equal(this.type, error.type) && Objects.equal(this.message, error.message)) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, so equal errors hash alike.
        return Objects.hashCode(type, message);
    }
}

/*
 * A RequestError with a null type, so getMessage falls back to the text set by setMessage, or else
 * to Exception's own message.
 */
package com.brivibex.elstat.request;

public class RequestPushParamsValidationError extends RequestError {

    protected RequestPushParamsValidationError() {
        super(null);
    }
}

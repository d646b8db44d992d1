/*
 * Holds one asynchronous request: its id, up to three typed result values, an error and a
 * lifecycle state. A request starts in UNKNOWN. startLoading, markError and markSuccess do not
 * change this object. Each asks the RequestManager for a fresh, empty instance of the same class
 * with the same id and sets the state on that copy. The caller fills values on the returned copy
 * and hands it back, for example through updateRequest. releaseIfFinished drops the id from the
 * controller's request manager once the state is final.
 */
package com.brivibex.elstat.request;

import com.brivibex.elstat.controller.Controller;

@SuppressWarnings("unused")
public abstract class BasicRequest<V1, V2, V3> {

    private int requestId;
    private V1 firstValue;
    private V2 secondValue;
    private V3 thirdValue;
    private RequestError error;

    public enum RequestState {
        UNKNOWN,
        LOADING,
        ERROR,
        SUCCESS,
    }

    /**
     * A request reports UNKNOWN until one of the mark methods or setState assigns a state.
     */
    private RequestState state = RequestState.UNKNOWN;

    /**
     * Unregisters the id only in ERROR or SUCCESS, so LOADING and UNKNOWN requests stay
     * registered. The state is returned in every case so the caller can branch on it after
     * releasing.
     */
    public RequestState releaseIfFinished(Controller controller) {
        if (state == RequestState.ERROR || state == RequestState.SUCCESS) {
            controller.getRequestManager().removeRequest(requestId);
        }
        return state;
    }

    public RequestState getState() {
        return state;
    }

    public boolean isState(RequestState state) {
        return this.state == state;
    }

    public void setState(RequestState state) {
        this.state = state;
    }

    public int getRequestId() {
        return requestId;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    public RequestError getError() {
        return error;
    }

    public void setError(RequestError error) {
        this.error = error;
    }

    public V1 getFirstValue() {
        return firstValue;
    }

    public void setFirstValue(V1 firstValue) {
        this.firstValue = firstValue;
    }

    public V2 getSecondValue() {
        return secondValue;
    }

    public void setSecondValue(V2 secondValue) {
        this.secondValue = secondValue;
    }

    public V3 getThirdValue() {
        return thirdValue;
    }

    public void setThirdValue(V3 thirdValue) {
        this.thirdValue = thirdValue;
    }


    /**
     * Returns null when the id is no longer registered, for example after releaseIfFinished, or
     * when the class cannot be instantiated. The copy's values and error start null; nothing is
     * carried over from this object.
     */
    public BasicRequest<V1, V2, V3> startLoading(RequestManager manager) {
        BasicRequest<V1, V2, V3> request = manager.recreateRequest(getRequestId());
        if (request != null) {
            request.setState(RequestState.LOADING);
        }
        return request;
    }

    /**
     * Same copy-then-mark pattern as startLoading. The error itself is not copied, so set it on
     * the returned request.
     */
    public BasicRequest<V1, V2, V3> markError(RequestManager manager) {
        BasicRequest<V1, V2, V3> request = manager.recreateRequest(getRequestId());
        if (request != null) {
            request.setState(RequestState.ERROR);
        }
        return request;
    }

    /**
     * Same copy-then-mark pattern. Result values must be set on the returned copy before it is
     * passed to the manager.
     */
    public BasicRequest<V1, V2, V3> markSuccess(RequestManager manager) {
        BasicRequest<V1, V2, V3> request = manager.recreateRequest(getRequestId());
        if (request != null) {
            request.setState(RequestState.SUCCESS);
        }
        return request;
    }

}

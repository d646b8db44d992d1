/*
 * Runs one background request behind a non-cancelable progress dialog and closes the dialog when
 * the request finishes. onCreate restores the request id from saved state or takes it from
 * getInitialRequestId. Each onResume re-posts the request if the controller's request manager
 * still knows that id, and starts a new one otherwise. A subclass's bus handler passes each event
 * to handleRequestResult. That method ignores foreign ids, removes the finished request and calls
 * the success or error hook.
 */
package com.brivibex.elstat.app.dialog;

import android.app.Dialog;
import android.os.Bundle;

import com.afollestad.materialdialogs.MaterialDialog;
import com.brivibex.elstat.app.activity.BaseActivity;
import com.brivibex.elstat.request.BasicRequest;
import com.brivibex.elstat.request.RequestError;

public abstract class RequestDialog<T extends BasicRequest<?, ?, ?>> extends BaseDialog {

    /**
     * Zero means no request has been started yet; the value is saved under "requestId" so a
     * recreated dialog keeps following the same request.
     */
    private int requestId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(savedInstanceState != null) {
            requestId = savedInstanceState.getInt("requestId");
        }

        // A saved value of 0 also lands here, so an instance recreated before its request started
        // still asks for the initial id.
        if(requestId == 0) {
            requestId = getInitialRequestId();
        }

        setCancelable(false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("requestId", requestId);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity())
                .title(getTitle())
                .content(getMessage())
                .progress(true, 0);

        return builder.build();
    }

    /**
     * Runs on every resume, so a stored id that the manager no longer contains is replaced by the
     * id of a freshly started request.
     */
    private void resumeOrStartRequest() {
        if(!getController().getRequestManager().containsRequest(requestId)) {
            // No request known for this id yet, start a new one
            requestId = startRequest();
        } else {
            // Request already running, re-subscribe to its updates
            getController().getRequestManager().postRequestById(requestId);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeOrStartRequest();
    }

    protected void handleRequestResult(T request, boolean dismissDialog) {
        // Events for other requests of the same type reach every subscriber, so only the one with
        // this dialog's id is handled.
        if (requestId == request.getRequestId()) {
            // releaseIfFinished reports the state; any state other than SUCCESS or ERROR, such as
            // LOADING, leaves the dialog open and the request registered.
            BasicRequest.RequestState state = request.releaseIfFinished(getController());
            if (state == BasicRequest.RequestState.SUCCESS) {
                getController().getRequestManager().removeRequest(requestId);
                if (dismissDialog) {
                    dismiss();
                }
                onRequestSuccess(request);
            } else if (state == BasicRequest.RequestState.ERROR) {
                getController().getRequestManager().removeRequest(requestId);
                if (dismissDialog) {
                    dismiss();
                }
                // A hook that returns false falls back to the host's showError, which needs the
                // host activity to be a BaseActivity.
                if (!onRequestError(request.getError())) {
                    ((BaseActivity) getActivity()).showError(request.getError());
                }
            }
        }
    }

    protected abstract String getMessage();

    protected abstract void onRequestSuccess(T request);

    protected abstract boolean onRequestError(RequestError requestError);

    protected abstract String getTitle();

    /**
     * The default of 0 leaves requestId unset, so the first onResume starts a new request.
     */
    protected int getInitialRequestId() {
        return 0;
    }

    protected abstract int startRequest();
}

/*
 * Shows a loading dialog while a cloud upload is forced, then reports whether a sync will run or
 * everything is already up to date. startRequest calls the cloud controller, the Otto subscriber
 * hands the matching request to handleRequestResult, and the result text is chosen from the
 * request's boolean.
 */
package com.brivibex.elstat.app.dialog;

import android.support.annotation.NonNull;

import com.afollestad.materialdialogs.MaterialDialog;
import com.brivibex.elstat.app.activity.BaseActivity;
import com.brivibex.elstat.live.oem.R;
import com.brivibex.elstat.request.RequestError;
import com.brivibex.elstat.request.Requests;
import com.squareup.otto.Subscribe;

public class ForceCloudUploadDialog extends RequestDialog<Requests.ForceCloudUploadRequest> {

    public static ForceCloudUploadDialog newInstance() {
        return new ForceCloudUploadDialog();
    }

    @Override
    protected String getMessage() {
        return getString(R.string.loader_msg_general);
    }

    @Override
    protected String getTitle() {
        return getString(R.string.title_cloud_sync);
    }

    @Override
    protected int startRequest() {
        return getController().getCloudController().forceUpload();
    }

    @Override
    protected boolean onRequestError(@NonNull RequestError error) {
        // The activity's internet error is shown only when the error is a lost connection and the
        // host is a BaseActivity; in every other case false is returned.
        if (error.getType() == RequestError.RequestErrorType.INTERNET_CONNECTION && getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showInternetError(true);
            return true;
        }
        return false;
    }

    @Override
    protected void onRequestSuccess(@NonNull Requests.ForceCloudUploadRequest request) {
        // True means an upload is still to be performed, false that the cloud is already up to
        // date.
        int result = request.getFirstValue().booleanValue() ? R.string.msg_cloud_sync_to_be_performed : R.string.msg_cloud_sync_up_to_date;
        new MaterialDialog.Builder(getContext())
                .title(R.string.title_cloud_sync)
                .content(result)
                .positiveText(R.string.ok)
                .show();
    }

    @Subscribe
    public void onRequest(Requests.ForceCloudUploadRequest request) {
        handleRequestResult(request, true);
    }
}

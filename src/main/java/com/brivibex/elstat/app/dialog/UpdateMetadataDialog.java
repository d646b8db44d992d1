/*
 * Sends a metadata update for a device through the commissioning controller behind a progress
 * dialog. Its two inputs are filled into fields by FragmentArgs from the bundle that
 * UpdateMetadataDialogBuilder builds. On success it pops the fragment manager's back stack and
 * shows a confirmation with an OK button. Errors fall back to the host activity's showError.
 */
package com.brivibex.elstat.app.dialog;

import android.os.Bundle;

import com.afollestad.materialdialogs.MaterialDialog;
import com.brivibex.elstat.live.oem.R;
import com.brivibex.elstat.model.commissioning.MetadataInfo;
import com.brivibex.elstat.model.device.NexoIdentifier;
import com.brivibex.elstat.request.RequestError;
import com.brivibex.elstat.request.Requests;
import com.hannesdorfmann.fragmentargs.FragmentArgs;
import com.hannesdorfmann.fragmentargs.annotation.Arg;
import com.hannesdorfmann.fragmentargs.annotation.FragmentWithArgs;
import com.hannesdorfmann.fragmentargs.bundler.ParcelerArgsBundler;
import com.squareup.otto.Subscribe;

@FragmentWithArgs
public class UpdateMetadataDialog extends RequestDialog<Requests.UpdateMetadataRequest> {

    /**
     * Both arguments are required and stored with Parceler; injection throws IllegalStateException
     * if either marker is missing.
     */
    @Arg(bundler = ParcelerArgsBundler.class)
    MetadataInfo metadataInfo;

    @Arg(bundler = ParcelerArgsBundler.class)
    NexoIdentifier nexoIdentifier;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection runs on every creation, including recreation, so both fields are set before
        // onResume calls startRequest.
        FragmentArgs.inject(this);
    }

    @Override
    protected String getMessage() {
        return getString(R.string.msg_loading_update_metadata);
    }

    @Override
    protected String getTitle() {
        return getString(R.string.dialog_title_loading);
    }

    @Override
    protected int startRequest() {
        return getController().getCommissioningController().requestUpdateMetadata(nexoIdentifier, metadataInfo);
    }

    @Override
    protected boolean onRequestError(RequestError requestError) {
        return false;
    }

    @Override
    protected void onRequestSuccess(Requests.UpdateMetadataRequest request) {
        // This dialog was already dismissed by handleRequestResult; popping removes the screen
        // beneath it before the confirmation is shown.
        getFragmentManager().popBackStack();

        new MaterialDialog.Builder(getContext())
                .title(R.string.dialog_title_metadata_update)
                .content(R.string.msg_metadata_update_success)
                .positiveText(R.string.ok)
                .show();
    }

    @Subscribe
    public void onRequest(Requests.UpdateMetadataRequest request) {
        handleRequestResult(request, true);
    }
}

/*
 * Shows a loading dialog while metadata is requested for a list of serial numbers, then opens the
 * store info commissioning screen for the first result. Its two fields are filled by
 * FragmentArgs.inject in onCreate from the bundle written by DownloadMetadataDialogBuilder.
 * startRequest hands serialNumbers to the commissioning controller, and the Otto subscriber passes
 * each matching request event to the inherited handleRequestResult.
 */
package com.brivibex.elstat.app.dialog;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.afollestad.materialdialogs.MaterialDialog;
import com.brivibex.elstat.app.fragment.BaseFragment;
import com.brivibex.elstat.app.fragment.commissioning.CommissioningStoreInfoFragment;
import com.brivibex.elstat.live.oem.R;
import com.brivibex.elstat.model.device.NexoIdentifier;
import com.brivibex.elstat.request.RequestError;
import com.brivibex.elstat.request.Requests;
import com.hannesdorfmann.fragmentargs.FragmentArgs;
import com.hannesdorfmann.fragmentargs.annotation.Arg;
import com.hannesdorfmann.fragmentargs.annotation.FragmentWithArgs;
import com.hannesdorfmann.fragmentargs.bundler.ParcelerArgsBundler;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

@FragmentWithArgs
public class DownloadMetadataDialog extends RequestDialog<Requests.MetadataByAssetIdsRequest> {

    /**
     * Bundled through Parceler, so the builder writes a marker key next to the value; the serial
     * numbers go in as a plain string list.
     */
    @Arg(bundler = ParcelerArgsBundler.class)
    NexoIdentifier nexoIdentifier;

    @Arg
    ArrayList<String> serialNumbers;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run after super.onCreate and before startRequest or the callbacks read the fields;
        // it throws IllegalStateException when either argument is missing from the bundle.
        FragmentArgs.inject(this);
    }

    @Override
    protected String getMessage() {
        return getString(R.string.msg_loading_metadata);
    }

    @Override
    protected String getTitle() {
        return getString(R.string.dialog_title_loading);
    }

    @Override
    protected int startRequest() {
        return getController().getCommissioningController().requestMetadataBySerialNumbers(serialNumbers);
    }

    @Override
    protected boolean onRequestError(@NonNull RequestError error) {
        // Only a lost internet connection gets its own error dialog and returns true; every other
        // error returns false and is left to the base class.
        if (error.getType() == RequestError.RequestErrorType.INTERNET_CONNECTION) {
            new MaterialDialog.Builder(getContext())
                    .title(R.string.dialog_title_error_default)
                    .content(R.string.msg_error_no_network_get_metadata)
                    .positiveText(R.string.ok)
                    .show();
            return true;
        }
        return false;
    }

    @Override
    protected void onRequestSuccess(@NonNull Requests.MetadataByAssetIdsRequest request) {
        // Only the first metadata entry is used, even when several serial numbers were sent. An
        // empty result shows an error dialog instead of navigating.
        if (request.getFirstValue().size() > 0) {
            BaseFragment fragment = getCurrentBaseFragment();
            fragment.replaceFragment(CommissioningStoreInfoFragment.createForMetadata(
                    nexoIdentifier,
                    request.getFirstValue().get(0)));
        } else {
            new MaterialDialog.Builder(getContext())
                    .title(R.string.dialog_title_error_default)
                    .content(R.string.msg_error_empty_metadata_response)
                    .positiveText(R.string.ok)
                    .show();
        }
    }

    @Subscribe
    public void onRequest(Requests.MetadataByAssetIdsRequest request) {
        handleRequestResult(request, true);
    }
}

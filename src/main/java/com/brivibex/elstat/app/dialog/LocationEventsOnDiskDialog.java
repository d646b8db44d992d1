/*
 * Shows a loading dialog while the location controller saves the location events to disk, then
 * reports success in a second dialog. The Otto subscriber hands the matching request to
 * handleRequestResult, and onRequestError returns false for every error.
 */
package com.brivibex.elstat.app.dialog;

import android.support.annotation.NonNull;

import com.afollestad.materialdialogs.MaterialDialog;
import com.brivibex.elstat.live.oem.R;
import com.brivibex.elstat.request.RequestError;
import com.brivibex.elstat.request.Requests;
import com.squareup.otto.Subscribe;

public class LocationEventsOnDiskDialog extends RequestDialog<Requests.SaveLocationEventsOnDiskRequest> {

    public static LocationEventsOnDiskDialog newInstance() {
        return new LocationEventsOnDiskDialog();
    }

    @Override
    protected String getMessage() {
        return getString(R.string.loader_msg_general);
    }

    @Override
    protected String getTitle() {
        return getString(R.string.title_dialog_save_on_disk);
    }

    @Override
    protected int startRequest() {
        return getController().getLocationController().saveLocationEventsToDisk();
    }

    @Override
    protected boolean onRequestError(@NonNull RequestError error) {
        return false;
    }

    @Override
    protected void onRequestSuccess(@NonNull Requests.SaveLocationEventsOnDiskRequest request) {
        // The request's first value fills the placeholder in the success message; the title reuses
        // the saving message string.
        new MaterialDialog.Builder(getActivity())
                .title(R.string.msg_dialog_saving_location_events_on_disk)
                .content(getString(R.string.msg_dialog_saving_location_events_on_disk_success_stub, request.getFirstValue()))
                .positiveText(android.R.string.ok)
                .show();
    }

    @Subscribe
    public void onRequest(Requests.SaveLocationEventsOnDiskRequest request) {
        handleRequestResult(request, true);
    }
}

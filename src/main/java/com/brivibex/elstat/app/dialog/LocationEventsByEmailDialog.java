/*
 * Shows a loading dialog while the location events log is prepared for e-mail, then opens a
 * chooser for a mail app. The Otto subscriber hands the matching request to handleRequestResult,
 * and no error gets special handling.
 */
package com.brivibex.elstat.app.dialog;

import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.brivibex.elstat.live.oem.R;
import com.brivibex.elstat.request.RequestError;
import com.brivibex.elstat.request.Requests;
import com.squareup.otto.Subscribe;

public class LocationEventsByEmailDialog extends RequestDialog<Requests.LocationEventsLogForEmailRequest> {

    public static LocationEventsByEmailDialog newInstance() {
        return new LocationEventsByEmailDialog();
    }

    @Override
    protected String getMessage() {
        return getString(R.string.loader_msg_general);
    }

    @Override
    protected String getTitle() {
        return getString(R.string.title_dialog_send_by_email);
    }

    @Override
    protected int startRequest() {
        return getController().getLocationController().sendLocationEventsLogEmail();
    }

    @Override
    protected boolean onRequestError(@NonNull RequestError error) {
        return false;
    }

    @Override
    protected void onRequestSuccess(@NonNull Requests.LocationEventsLogForEmailRequest request) {
        // The second value is the recipient, placed in a mailto URI, and the first is attached as
        // EXTRA_STREAM. Wrapping in createChooser lets the user pick the mail app each time.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", request.getSecondValue(), null));
        emailIntent.putExtra(Intent.EXTRA_STREAM, request.getFirstValue());
        startActivity(Intent.createChooser(emailIntent, getString(R.string.title_chooser_send_log_by_email)));
    }

    @Subscribe
    public void onRequest(Requests.LocationEventsLogForEmailRequest request) {
        handleRequestResult(request, true);
    }
}

/*
 * Progress dialog that asks the share controller for a shareable barcode image and then opens the
 * system share chooser with the result. The two arguments come from the fragment bundle that
 * ShareBarcodeImageDialogBuilder fills, and they are injected in onCreate. The request outcome
 * arrives on the event bus through onRequest.
 */
package com.brivibex.elstat.oem.app.dialog;

import android.content.Intent;
import android.os.Bundle;

import com.brivibex.elstat.app.dialog.RequestDialog;
import com.brivibex.elstat.live.oem.R;
import com.brivibex.elstat.oem.request.Requests;
import com.brivibex.elstat.request.RequestError;
import com.hannesdorfmann.fragmentargs.FragmentArgs;
import com.hannesdorfmann.fragmentargs.annotation.Arg;
import com.hannesdorfmann.fragmentargs.annotation.FragmentWithArgs;
import com.squareup.otto.Subscribe;

import java.util.UUID;

@FragmentWithArgs
public class ShareBarcodeImageDialog extends RequestDialog<Requests.ShareBarcodeImageRequest> {

    @Arg String barcodeValue;
    @Arg String barcodeImageUuid;

    @Override public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before startRequest, which reads both injected fields.
        FragmentArgs.inject(this);
    }

    @Override protected String getMessage() {
        return getString(R.string.loader_msg_general);
    }

    @Override protected String getTitle() {
        return getString(R.string.button_share);
    }

    @Override protected int startRequest() {
        // UUID.fromString throws IllegalArgumentException if barcodeImageUuid is not in the
        // standard UUID text form.
        return getController().getShareConfigToolDataController().shareBarcodeImage(barcodeValue, UUID.fromString(barcodeImageUuid));
    }

    @Override protected boolean onRequestError(final RequestError error) {
        return false;
    }

    @Subscribe
    public void onRequest(final Requests.ShareBarcodeImageRequest request) {
        handleRequestResult(request, true);
    }

    @Override protected void onRequestSuccess(final Requests.ShareBarcodeImageRequest request) {
        final Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        // The result's first value is the stream to share and its second is the MIME type set on
        // the intent.
        share.putExtra(Intent.EXTRA_STREAM, request.getFirstValue());
        share.setType(request.getSecondValue());

        startActivity(Intent.createChooser(share, getResources().getText(R.string.button_share)));
    }
}

/*
 * Shows a loading dialog while extra service data is fetched for one device, then fills the
 * current ExtraServiceFragment with the result. newInstance stores the identifier as a
 * Parceler-wrapped argument, startRequest unwraps it and asks the device service controller, and
 * the Otto subscriber hands the matching request to handleRequestResult.
 */
package com.brivibex.elstat.app.dialog;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.brivibex.elstat.app.fragment.ExtraServiceFragment;
import com.brivibex.elstat.live.oem.R;
import com.brivibex.elstat.model.device.NexoIdentifier;
import com.brivibex.elstat.request.RequestError;
import com.brivibex.elstat.request.Requests;
import com.squareup.otto.Subscribe;

import org.parceler.Parcels;

public class ExtraServiceDataDialog extends RequestDialog<Requests.ExtraServiceDataRequest> {

    public static ExtraServiceDataDialog newInstance(@NonNull NexoIdentifier nexoIdentifier) {
        ExtraServiceDataDialog fragment = new ExtraServiceDataDialog();
        Bundle args = new Bundle();
        args.putParcelable("nexoIdentifier", Parcels.wrap(nexoIdentifier));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getMessage() {
        return getString(R.string.loader_msg_general);
    }

    @Override
    protected String getTitle() {
        return getString(R.string.dialog_title_loading);
    }

    @Override
    protected int startRequest() {
        // Read from the arguments each time instead of a field, so it is available after
        // recreation as long as newInstance set it.
        NexoIdentifier nexoIdentifier = Parcels.unwrap(getArguments().getParcelable("nexoIdentifier"));
        return getController().getDeviceServiceController().getExtraServiceData(nexoIdentifier);
    }

    @Override
    protected boolean onRequestError(@NonNull RequestError error) {
        // No error is handled here; returning false leaves every error to the base class.
        return false;
    }

    @Override
    protected void onRequestSuccess(@NonNull Requests.ExtraServiceDataRequest request) {
        // The request's three values fill three parts of the screen: beacon config, services
        // bitmask and expiry timer. If another fragment is current, the result is dropped.
        if (getCurrentBaseFragment() instanceof ExtraServiceFragment) {
            ((ExtraServiceFragment) getCurrentBaseFragment()).fillFromBeaconConfig(request.getFirstValue());
            ((ExtraServiceFragment) getCurrentBaseFragment()).fillServicesBitmask(request.getSecondValue());
            ((ExtraServiceFragment) getCurrentBaseFragment()).fillServiceExpiryTimer(request.getThirdValue());
        }
    }

    @Subscribe
    public void onRequest(Requests.ExtraServiceDataRequest request) {
        handleRequestResult(request, true);
    }
}

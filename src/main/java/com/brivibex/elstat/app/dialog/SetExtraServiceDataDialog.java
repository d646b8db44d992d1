/*
 * Sends a device identifier and five string values to the device service controller behind a
 * progress dialog. All inputs are put into the fragment arguments at creation and read only when
 * the request starts, so a request started again after recreation uses the same values. On success
 * the fragment manager's back stack is popped. Errors are shown by the host activity because
 * onRequestError returns false.
 */
package com.brivibex.elstat.app.dialog;

import android.os.Bundle;

import com.brivibex.elstat.live.oem.R;
import com.brivibex.elstat.model.device.NexoIdentifier;
import com.brivibex.elstat.request.RequestError;
import com.brivibex.elstat.request.Requests;
import com.squareup.otto.Subscribe;

import org.parceler.Parcels;

public class SetExtraServiceDataDialog extends RequestDialog<Requests.SetExtraServiceDataRequest> {

    /**
     * The identifier is wrapped with Parceler because it is not itself Parcelable. The string keys
     * UUID, major, minor, servicesBitmask and serviceExpiryTime must match those read in
     * startRequest.
     */
    public static SetExtraServiceDataDialog newInstance(NexoIdentifier nexoIdentifier, String UUIDBytes,
            String majorBytes, String minorBytes, String servicesBitmaskBytes, String serviceExpiryTimeBytes) {
        SetExtraServiceDataDialog dialog = new SetExtraServiceDataDialog();

        Bundle args = new Bundle();
        args.putParcelable("nexoIdentifier", Parcels.wrap(nexoIdentifier));
        args.putString("UUID", UUIDBytes);
        args.putString("major", majorBytes);
        args.putString("minor", minorBytes);
        args.putString("servicesBitmask", servicesBitmaskBytes);
        args.putString("serviceExpiryTime", serviceExpiryTimeBytes);

        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected String getMessage() {
        return getString(R.string.loader_msg_general);
    }

    @Override
    protected String getTitle() {
        return getString(R.string.title_dialog_progress_default);
    }

    @Override
    protected int startRequest() {
        // Arguments are unwrapped here rather than in onCreate because they are needed only when
        // no request with the saved id is known.
        NexoIdentifier nexoIdentifier = Parcels.unwrap(getArguments().getParcelable("nexoIdentifier"));
        String UUIDBytes = getArguments().getString("UUID");
        String majorBytes = getArguments().getString("major");
        String minorBytes = getArguments().getString("minor");
        String servicesBitmaskBytes = getArguments().getString("servicesBitmask");
        String serviceExpiryTimeBytes = getArguments().getString("serviceExpiryTime");

        return getController().getDeviceServiceController()
                .setExtraServiceData(nexoIdentifier, UUIDBytes, majorBytes, minorBytes, servicesBitmaskBytes, serviceExpiryTimeBytes);
    }

    @Override
    protected boolean onRequestError(RequestError requestError) {
        return false;
    }

    @Override
    protected void onRequestSuccess(Requests.SetExtraServiceDataRequest request) {
        // By now handleRequestResult has already dismissed this dialog, because the handler passes
        // true; popping then also removes the screen that opened it.
        getFragmentManager().popBackStack();
    }

    @Subscribe
    public void onRequest(Requests.SetExtraServiceDataRequest request) {
        handleRequestResult(request, true);
    }

}

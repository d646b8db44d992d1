/*
 * Loads and caches the commissioning package for a host fragment and offers lookups by id or
 * description into its lists. refreshPackage shows the loader and starts or re-posts a request
 * when nothing is cached; otherwise it replays onPackageLoaded at once. Responses come back
 * through handlePackageRequest, called from the host's event subscriber, which caches the package,
 * notifies a host that implements the listener and may show an out-of-date snackbar. The request
 * id links a request to its response and goes through the Bundle. The package itself is not saved,
 * so a rebuilt fragment fetches it again.
 */
package com.brivibex.elstat.app.fragment.commissioning;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.brivibex.elstat.app.fragment.BaseFragment;
import com.brivibex.elstat.live.oem.R;
import com.brivibex.elstat.model.commissioning.AccountName;
import com.brivibex.elstat.model.commissioning.Brand;
import com.brivibex.elstat.model.commissioning.Channel;
import com.brivibex.elstat.model.commissioning.CommissioningPackage;
import com.brivibex.elstat.model.commissioning.CoolerModel;
import com.brivibex.elstat.model.commissioning.CoolerPosition;
import com.brivibex.elstat.model.commissioning.DeviceCategory;
import com.brivibex.elstat.request.BasicRequest;
import com.brivibex.elstat.request.Requests;

public class CommissioningPackageFragmentDecorator {


    private final BaseFragment fragment;
    /**
     * Passed as both of the first two arguments of requestCommissioningPackage.
     */
    private final boolean initialLoad;

    private CommissioningPackage commissioningPackage;
    /**
     * Id of the last package request; stays 0 until a request is made or restored.
     */
    private int requestId;
    private Snackbar outOfDateSnackbar;
    // The snackbar dismisses itself when its action is clicked.
    private final View.OnClickListener snackbarAction = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
        }
    };

    public CommissioningPackageFragmentDecorator(final BaseFragment fragment, final boolean initialLoad) {
        this.fragment = fragment;
        this.initialLoad = initialLoad;
    }

    public void restoreState(final Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Restores the id so requestPackage can pick up a request that is still held by the
            // request manager.
            requestId = savedInstanceState.getInt("commissioningPackageRequestId");
        }
    }

    public void saveState(final Bundle outState) {
        outState.putInt("commissioningPackageRequestId", requestId);
    }

    /**
     * Needs restoreState to have run first, so that a pending request is re-posted instead of
     * being duplicated.
     */
    public void refreshPackage() {
        if (commissioningPackage == null) {
            fragment.showLoader(R.string.loader_msg_general);

            requestPackage();
        } else {
            if (fragment instanceof OnCommissioningPackageLoadedListener) {
                ((OnCommissioningPackageLoadedListener) fragment).onPackageLoaded(commissioningPackage);
            }
            fragment.hideLoader();
        }
    }

    public void dismissSnackbar() {
        if (outOfDateSnackbar != null) {
            outOfDateSnackbar.dismiss();
        }
    }

    protected CommissioningPackage getPackage() {
        return commissioningPackage;
    }

    /**
     * This and the other lookups below, apart from getCoolerModelDescription, need the package to
     * be loaded. They return the first match and give null, or -1 for ids, when nothing matches.
     */
    protected String getCoolerPositionDescription(final int id) {
        for (final CoolerPosition coolerPosition : getPackage().getCoolerPositions()) {
            if (coolerPosition.getId() == id) {
                return coolerPosition.getDescription();
            }
        }
        return null;
    }

    /**
     * TextUtils.equals treats two nulls as equal, so a null description matches the first position
     * that has no description.
     */
    protected int getCoolerPositionId(final String description) {
        for (final CoolerPosition coolerPosition : getPackage().getCoolerPositions()) {
            if (TextUtils.equals(description, coolerPosition.getDescription())) {
                return coolerPosition.getId();
            }
        }
        return -1;
    }

    protected String getChannelDescription(final int id) {
        for (final Channel channel : getPackage().getChannels()) {
            if (channel.getId() == id) {
                return channel.getDescription();
            }
        }
        return null;
    }

    protected int getChannelId(final String description) {
        for (final Channel channel : getPackage().getChannels()) {
            if (TextUtils.equals(description, channel.getDescription())) {
                return channel.getId();
            }
        }
        return -1;
    }

    protected String getDeviceCategoryName(final int id) {
        for (final DeviceCategory deviceCategory : getPackage().getDeviceCategories()) {
            if (deviceCategory.getId() == id) {
                return deviceCategory.getName();
            }
        }
        return null;
    }

    protected String getBrandName(final int id) {
        for (final Brand brand : getPackage().getBrands()) {
            if (brand.getId() == id) {
                return brand.getName();
            }
        }
        return null;
    }

    protected String getAccountName(final int id) {
        for (final AccountName accountName : getPackage().getAccountNames()) {
            if (accountName.getId() == id) {
                return accountName.getName();
            }
        }
        return null;
    }

    /**
     * Null-safe for a package or model list that is missing; the fragment calls it before the
     * package may have arrived.
     */
    protected String getCoolerModelDescription(final int id) {
        if (getPackage() != null && getPackage().getCoolerModels() != null) {
            for (final CoolerModel coolerModel : getPackage().getCoolerModels()) {
                if (coolerModel.getId() == id) {
                    return coolerModel.getDescription();
                }
            }
        }
        return null;
    }

    private void requestPackage() {
        // If the request manager still holds the saved id, that request is posted again so its
        // result event arrives again; otherwise a new request starts and its id is kept.
        if (fragment.getController().getRequestManager().containsRequest(requestId)) {
            fragment.getController().getRequestManager().postRequestById(requestId);
        } else {
            requestId = fragment.getController().getCommissioningController().requestCommissioningPackage(initialLoad, initialLoad, false);
        }
    }

    /**
     * Responses with other ids are ignored, unless acceptAnyRequest is set.
     */
    public void handlePackageRequest(final Requests.CommissioningPackageRequest request, final boolean acceptAnyRequest) {
        // Only a response carrying the stored id drives the loader, error and snackbar handling.
        if (request.getRequestId() == requestId) {
            final BasicRequest.RequestState state = request.releaseIfFinished(fragment.getController());
            switch (state) {
                case LOADING:
                    fragment.showLoader(R.string.loader_msg_general);
                    break;
                case SUCCESS:
                    fragment.hideLoader();
                    commissioningPackage = request.getFirstValue();
                    if (fragment instanceof OnCommissioningPackageLoadedListener) {
                        ((OnCommissioningPackageLoadedListener) fragment).onPackageLoaded(commissioningPackage);
                    }
                    // A false second value shows an indefinite out-of-date snackbar, restyled with
                    // app colors and up to three lines; this is skipped when the fragment has no
                    // view.
                    if (!request.getSecondValue().booleanValue() && fragment.getView() != null) {
                        outOfDateSnackbar = Snackbar.make(fragment.getView(), R.string.msg_commissioning_package_out_of_date, Snackbar.LENGTH_INDEFINITE);
                        outOfDateSnackbar.setAction(R.string.button_dismiss, snackbarAction);
                        outOfDateSnackbar.setActionTextColor(ContextCompat.getColor(fragment.getView().getContext(), R.color.text_orange));
                        outOfDateSnackbar.getView().setBackgroundResource(R.color.background_dark_blue);
                        final TextView sackbarText = (TextView) outOfDateSnackbar.getView().findViewById(R.id.snackbar_text);
                        sackbarText.setTextColor(ContextCompat.getColor(sackbarText.getContext(), R.color.text_white));
                        // The dimension is already in pixels, so COMPLEX_UNIT_PX keeps it from
                        // being scaled a second time.
                        sackbarText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fragment.getView().getResources().getDimensionPixelSize(R.dimen.text_size_xsmall));
                        sackbarText.setMaxLines(3);
                        outOfDateSnackbar.show();
                    }
                    break;
                case ERROR:
                    fragment.showError(request.getError());
                    break;
                default:
                    break;
            }
        }
        // With acceptAnyRequest, any successful response replaces the package and notifies a
        // listener host, with no loader or snackbar handling.
        if (acceptAnyRequest) {
            final BasicRequest.RequestState state = request.releaseIfFinished(fragment.getController());
            if (fragment instanceof OnCommissioningPackageLoadedListener && state == BasicRequest.RequestState.SUCCESS) {
                commissioningPackage = request.getFirstValue();
                ((OnCommissioningPackageLoadedListener) fragment).onPackageLoaded(commissioningPackage);
            }
        }
    }

    /**
     * Hosts that implement this are found by instanceof and get the package after every load or
     * refresh.
     */
    public interface OnCommissioningPackageLoadedListener {

        void onPackageLoaded(CommissioningPackage commissioningPackage);

    }
}

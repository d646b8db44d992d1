/*
 * Refreshes the commissioning package from the cloud behind a progress dialog and reports the
 * outcome. startRequest starts the request through the commissioning controller. The result
 * arrives on the event bus in onRequest and goes to the base class's handleRequestResult. Both the
 * success hook and the error hook notify a hosting activity that implements
 * UpdateCommissioningPackageDialogListener, passing null on success and the error otherwise.
 */
package com.brivibex.elstat.app.dialog.commissioning;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.brivibex.elstat.app.dialog.RequestDialog;
import com.brivibex.elstat.live.oem.R;
import com.brivibex.elstat.request.RequestError;
import com.brivibex.elstat.request.Requests;
import com.hannesdorfmann.fragmentargs.FragmentArgs;
import com.hannesdorfmann.fragmentargs.annotation.Arg;
import com.hannesdorfmann.fragmentargs.annotation.FragmentWithArgs;
import com.squareup.otto.Subscribe;

@FragmentWithArgs
public class UpdateCommissioningPackageDialog extends RequestDialog<Requests.CommissioningPackageRequest> {

    /**
     * Defaults to true: the builder writes this key only when withDismissDialog is called, and
     * injectArguments overwrites the field only when the key is present. showSuccessInfo below
     * follows the same rule.
     */
    @Arg(required = false)
    private boolean dismissDialog = true;
    @Arg(required = false)
    private boolean showSuccessInfo = true;

    /**
     * Not an argument, so it lives only in this instance and a recreated dialog starts with false;
     * showSuccessAsSnackbar sets it, and onRequestSuccess clears it after one snackbar.
     */
    private boolean snackbarRequested;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentArgs.inject(this);
    }

    @Override
    protected String getMessage() {
        return getString(R.string.msg_progress_loading_cloud);
    }

    @Override
    protected String getTitle() {
        return getString(R.string.title_refresh_settings);
    }

    @Override
    protected int startRequest() {
        return getController().getCommissioningController().requestCommissioningPackage(true, false, true);
    }

    @Override
    protected boolean onRequestError(RequestError requestError) {
        // notify the hosting activity of the result
        if (getActivity() instanceof UpdateCommissioningPackageDialogListener) {
            ((UpdateCommissioningPackageDialogListener) getActivity()).onRefreshResult(requestError);
        }
        return false;
    }

    @Override
    protected void onRequestSuccess(Requests.CommissioningPackageRequest request) {
        if (showSuccessInfo) {
            // snackbar when requested via showSuccessAsSnackbar(), dialog otherwise
            if (!snackbarRequested) {
                showSuccessDialog();
            } else {
                showSuccessSnackbar();
                // Reset after one snackbar, so the next success shows the dialog unless
                // showSuccessAsSnackbar() is called again.
                snackbarRequested = false;
            }
        }

        // notify the hosting activity of the result
        if (getActivity() instanceof UpdateCommissioningPackageDialogListener) {
            ((UpdateCommissioningPackageDialogListener) getActivity()).onRefreshResult(null);
        }
    }

    @Subscribe
    public void onRequest(Requests.CommissioningPackageRequest request) {
        // dismissDialog is forwarded so the base class can decide whether this dialog closes on
        // the result.
        handleRequestResult(request, dismissDialog);
    }

    /**
     * Opens a separate result dialog and then dismisses this progress dialog; the snackbar path
     * does not call dismiss here.
     */
    private void showSuccessDialog() {
        new MaterialDialog.Builder(getContext())
                .title(R.string.title_refresh_settings)
                .content(R.string.msg_refresh_settings_success)
                .positiveText(R.string.ok)
                .show();
        dismiss();
    }

    private void showSuccessSnackbar() {
        // Requires an attached activity, because the snackbar is anchored to the activity's
        // content root view.
        Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), R.string.msg_refresh_settings_success, Snackbar.LENGTH_SHORT);
        snackbar.getView().setBackgroundResource(R.color.background_green);
        // snackbar_text is the design library's id for the snackbar's message view, looked up so
        // its text can be made white on the green background.
        TextView snackTextView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        snackTextView.setTextColor(Color.WHITE);
        snackbar.show();
    }

    /**
     * Makes a successful result show a snackbar instead of the success dialog.
     */
    public UpdateCommissioningPackageDialog showSuccessAsSnackbar() {
        snackbarRequested = true;
        return this;
    }

    public void setDismissDialog(boolean dismissDialog) {
        this.dismissDialog = dismissDialog;
    }

    public void setShowSuccessInfo(boolean showSuccessInfo) {
        this.showSuccessInfo = showSuccessInfo;
    }

    /**
     * Implemented by a hosting activity to get the refresh outcome: null means success, otherwise
     * the request error is passed.
     */
    public interface UpdateCommissioningPackageDialogListener {
        void onRefreshResult(RequestError requestError);
    }
}

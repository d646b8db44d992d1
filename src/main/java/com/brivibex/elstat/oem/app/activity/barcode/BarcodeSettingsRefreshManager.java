/*
 * Shows the dialogs that gate the barcode screen on the commissioning package. While a package
 * download or a cache update request is loading, it shows a spinner. When the package is not
 * available, it shows a yes/no refresh prompt. When a refresh fails, it shows an error dialog that
 * offers a retry. Choosing to refresh opens the update-package dialog fragment, while cancelling
 * or declining finishes the owning activity. The activity calls showRefreshPrompt on resume,
 * showRefreshError when a request fails, and dismissDialogs once the cache update succeeds; the
 * fields keep dialog handles so later calls can close or reuse them.
 */
package com.brivibex.elstat.oem.app.activity.barcode;

import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.brivibex.elstat.app.dialog.commissioning.UpdateCommissioningPackageDialogBuilder;
import com.brivibex.elstat.live.oem.R;
import com.brivibex.elstat.request.BasicRequest;
import com.brivibex.elstat.request.RequestManager;
import com.brivibex.elstat.request.Requests;

final class BarcodeSettingsRefreshManager {

    private final AppCompatActivity activity;
    /**
     * Built lazily on the first error and then reused, so repeated errors never stack several
     * error dialogs.
     */
    private MaterialDialog refreshErrorDialog;
    /**
     * Set only when a load was already running at prompt time; it stays null otherwise, which is
     * why dismissDialogs checks it.
     */
    private MaterialDialog downloadProgressDialog;
    /**
     * Last update-package fragment shown, kept so it can be dismissed once the cache update
     * succeeds or an error replaces it.
     */
    private DialogFragment updateFragment;

    BarcodeSettingsRefreshManager(AppCompatActivity activity) {
        this.activity = activity;
    }

    /**
     * A running load takes precedence over a missing package. With the package present and no
     * request loading, no dialog is shown at all. With the package missing and a cache update
     * loading, only the spinner appears.
     */
    void showRefreshPrompt(RequestManager requestManager, boolean isCommissioningPackageOk) {
        final boolean isCommissioningPackageLoading
                = requestManager.hasRequestInState(Requests.CommissioningPackageRequest.class, BasicRequest.RequestState.LOADING);
        final boolean isCacheUpdateLoading
                = requestManager.hasRequestInState(Requests.CommissioningPackageRequestCacheUpdate.class, BasicRequest.RequestState.LOADING);

        final boolean isProcessInProgress = isCommissioningPackageLoading || isCacheUpdateLoading;
        final boolean isRefreshRequired = !isCommissioningPackageOk;

        if (isProcessInProgress) {
            // An indeterminate spinner with no buttons; backing out of it finishes the activity
            // rather than leaving the screen without data.
            downloadProgressDialog = new MaterialDialog.Builder(activity)
                    .title(activity.getTitle())
                    .content(activity.getString(R.string.msg_download_in_progress_dialog))
                    .progress(true, 0)
                    .cancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            activity.finish();
                        }
                    })
                    .build();
            downloadProgressDialog.show();
        } else if (isRefreshRequired) {
            // This prompt is not kept in a field; its cancel, no and yes handlers alone decide
            // what happens next.
            new MaterialDialog.Builder(activity)
                    .title(activity.getTitle())
                    .content(activity.getString(R.string.msg_refresh_dialog))
                    .positiveText(activity.getString(R.string.yes))
                    .negativeText(activity.getString(R.string.no))
                    .cancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            activity.finish();
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            activity.finish();
                        }
                    })
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            // The fragment is stored so that dismissDialogs can close it after the
                            // cache refresh.
                            updateFragment = showCommissioningPackageDialog();
                        }
                    })
                    .build()
                    .show();
        }
    }

    /**
     * Builds the update dialog with both builder flags off, shows it without a tag, and returns it
     * so the caller holds a handle for dismissal.
     */
    private DialogFragment showCommissioningPackageDialog() {
        final DialogFragment fragment = new UpdateCommissioningPackageDialogBuilder()
                .withDismissDialog(false)
                .withShowSuccessInfo(false)
                .build();
        fragment.show(activity.getSupportFragmentManager(), null);
        return fragment;
    }

    /**
     * Either handle may still be null because each is assigned only after its dialog is first
     * shown.
     */
    void dismissDialogs() {
        if (downloadProgressDialog != null) {
            downloadProgressDialog.dismiss();
        }
        if (updateFragment != null) {
            updateFragment.dismiss();
        }
    }

    void showRefreshError() {
        // Closes the spinner and update dialog first so the error dialog does not sit on top of
        // them.
        dismissDialogs();
        if (refreshErrorDialog == null) {
            refreshErrorDialog = new MaterialDialog.Builder(activity)
                    .title(activity.getTitle())
                    .content(activity.getString(R.string.msg_refresh_error))
                    .positiveText(activity.getString(R.string.yes))
                    .negativeText(activity.getString(R.string.no))
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            activity.finish();
                        }
                    })
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            // The error dialog is closed before the update dialog opens; since it
                            // is not cancelable, only these two buttons leave it.
                            dialog.dismiss();
                            updateFragment = showCommissioningPackageDialog();
                        }
                    })
                    .cancelable(false)
                    .build();
        }
        // Errors can arrive from both the request subscription and the update dialog callback, so
        // an already visible dialog is not shown twice.
        if (!refreshErrorDialog.isShowing()) {
            refreshErrorDialog.show();
        }
    }
}

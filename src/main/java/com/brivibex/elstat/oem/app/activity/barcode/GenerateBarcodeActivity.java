/*
 * Screen that builds a configuration barcode from a chosen customer id, a chosen parameter
 * configuration id and a three-character metadata id, then passes the value and a caption to
 * ShowBarcodeActivity. On each resume it reloads the customer list and refreshes the views in a
 * fixed chain (customer, then configuration, then button state). It then asks the refresh manager
 * whether to prompt for a package refresh. Request outcomes reach it through the request manager
 * only while it is resumed. A failure shows the refresh error, a successful download refreshes
 * customer data, and a successful cache update reloads the views.
 */
package com.brivibex.elstat.oem.app.activity.barcode;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.brivibex.elstat.app.activity.BaseActivity;
import com.brivibex.elstat.app.dialog.commissioning.UpdateCommissioningPackageDialog;
import com.brivibex.elstat.live.oem.R;
import com.brivibex.elstat.oem.app.activity.ShowBarcodeActivity;
import com.brivibex.elstat.oem.app.dialog.ConfigurationIdChoiceDialog;
import com.brivibex.elstat.oem.app.dialog.ConfigurationIdChoiceDialogBuilder;
import com.brivibex.elstat.oem.app.dialog.CustomerChoiceDialog;
import com.brivibex.elstat.oem.app.dialog.CustomerChoiceDialogBuilder;
import com.brivibex.elstat.oem.utils.BarcodeResolver;
import com.brivibex.elstat.request.BasicRequest;
import com.brivibex.elstat.request.RequestError;
import com.brivibex.elstat.request.Requests;
import com.squareup.otto.Subscribe;

import icepick.Icepick;
import icepick.State;

import java.util.List;

public class GenerateBarcodeActivity extends BaseActivity implements
        UpdateCommissioningPackageDialog.UpdateCommissioningPackageDialogListener,
        ConfigurationIdChoiceDialog.OnConfigurationIdChoiceListener,
        CustomerChoiceDialog.OnCustomerChoiceListener {

    @BindView(R.id.edit_metadata_id)
    EditText mMetadataId;

    @BindView(R.id.edit_caption)
    EditText mCaption;

    @BindView(R.id.edit_input_metadata_id)
    TextInputLayout mInputMetadataId;

    @BindView(R.id.asset_owner_id_name)
    TextView mAssetOwnerIdName;

    @BindView(R.id.asset_owner_id_value)
    TextView mAssetOwnerIdValue;

    @BindView(R.id.configuration_id_value)
    TextView mConfigurationIdValue;

    @BindView(R.id.button_generate_barcode)
    Button mButtonGenerate;

    @BindView(R.id.scroll)
    ScrollView mScrollView;

    /**
     * A value of 0 or less means no customer is chosen; it is saved across recreation by Icepick.
     */
    @State
    int mChosenCustomerId;

    @State
    int mChosenParamConfigId;

    /**
     * Stays null when no package data exists; the refresh prompt treats null as "package not ok".
     */
    private List<Pair<Integer, String>> assetOwnerIds;
    private BarcodeSettingsRefreshManager refreshManager;

    public GenerateBarcodeActivity() {
        // Created with the activity so it exists before any callback; it builds its dialogs only
        // on demand.
        refreshManager = new BarcodeSettingsRefreshManager(this);
    }

    @Override
    @SuppressLint("DefaultLocale")
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the saved ids before onResume runs, so the view updates there keep the user's
        // earlier choices instead of picking defaults.
        Icepick.restoreInstanceState(this, savedInstanceState);

        setContentView(R.layout.config_tool_activity_generate_barcode);
        ButterKnife.bind(this);
    }

    private void loadAssetOwnerIds() {
        assetOwnerIds = getController().getConfigToolManager().getCustomerList();
        resolveGenerateButtonState();
        updateAssetOwnerIdViews();
    }

    private void refreshSettingsPrompt() {
        // A null customer list is what triggers the refresh prompt; an empty but non-null list
        // does not.
        refreshManager.showRefreshPrompt(getController().getRequestManager(), assetOwnerIds != null);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Paired with the unregister in onPause, so request events reach this activity only while
        // it is in the foreground.
        getController().getRequestManager().registerListener(this);

        // refresh screen
        loadAssetOwnerIds();
        // Runs after the list is loaded, because the prompt decision depends on whether
        // assetOwnerIds is null.
        refreshSettingsPrompt();

        // update version in action bar
        if (getSupportActionBar() != null) {
            try {
                PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                getSupportActionBar().setSubtitle(packageInfo.versionName);
            } catch (PackageManager.NameNotFoundException e) {
                // If the app's own package cannot be found, the subtitle is simply cleared.
                getSupportActionBar().setSubtitle(null);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        getController().getRequestManager().unregisterListener(this);
    }

    @SuppressLint("DefaultLocale")
    @OnClick(R.id.button_generate_barcode)
    public void onGenerateBarcode() {

        clearInputError(mInputMetadataId);
        // Requires exactly three characters; for example "12" or "1234" both set the length error,
        // while "123" passes.
        if (mMetadataId.getText().length() != 3) {
            showInputError(mInputMetadataId, getString(R.string.validation_error_length_stub, 3));
        }
        // Validity is read back from the layout's error state, so any error set above blocks
        // navigation.
        boolean valid = !hasInputError(mInputMetadataId);

        if (valid) {
            Intent i = new Intent(this, ShowBarcodeActivity.class);


            // Ids are zero-padded, so customer 7 becomes "007" and configuration 42 becomes
            // "00042". Longer numbers are not cut, so %03d of 1234 stays "1234".
            String barcodeValue = BarcodeResolver.buildConfigBarcode(String.format("%03d", mChosenCustomerId),
                    String.format("%05d", mChosenParamConfigId), mMetadataId.getText().toString());

            i.putExtra("com.brivibex.elstat.oem.app.EXTRA_BARCODE_VALUE", barcodeValue);
            i.putExtra("com.brivibex.elstat.oem.app.EXTRA_BARCODE_CAPTION", mCaption.getText().toString());
            startActivity(i);
        } else if (hasInputError(mInputMetadataId)) {
            // Scrolls to the top of the metadata field's parent so the error message is in view.
            mScrollView.smoothScrollTo(0, ((View) mMetadataId.getParent()).getTop());
        }
    }

    /**
     * Prompts the user to choose another value for customer id
     */
    @OnClick(R.id.button_asset_owner_id)
    public void onChangeAssetOwnerId() {
        // Does nothing when the customer list is null or empty.
        if (assetOwnerIds != null && assetOwnerIds.size() > 0) {
            int[] values = new int[assetOwnerIds.size()];
            String[] names = new String[assetOwnerIds.size()];
            for (int i = 0; i < assetOwnerIds.size(); i++) {
                values[i] = assetOwnerIds.get(i).first;
                names[i] = assetOwnerIds.get(i).second;
            }

            // Choice id 1 marks this as the customer choice when the result comes back through
            // onConfigurationIdChosen.
            new CustomerChoiceDialogBuilder(1,
                    values, names, R.string.label_customer_id).build().show(getSupportFragmentManager(), null);
        }
    }

    @OnClick(R.id.button_configuration_id)
    public void onChangeConfigurationId() {
        List<String> configIdList = getController().getConfigToolManager().getAvailableParameterIds();
        if (configIdList != null && configIdList.size() > 0) {
            int[] values = new int[configIdList.size()];

            // parse list values from string to int
            for (int i = 0; i < configIdList.size(); i++) {
                try {
                    // Ids that are not numeric become 0 in the choice list.
                    values[i] = Integer.valueOf(configIdList.get(i));
                } catch (NumberFormatException e) {
                    values[i] = 0;
                }
            }
            // Choice id 2 marks the configuration choice in the shared callback.
            new ConfigurationIdChoiceDialogBuilder(2,
                    values, R.string.label_config_id).build().show(getSupportFragmentManager(), null);
        }
    }

    @Override
    public void onConfigurationIdChosen(int choiceId, int choice) {
        // 1: customer choice, 2: configuration id choice
        if (choiceId == 1) {
            mChosenCustomerId = choice;
            updateAssetOwnerIdViews();
        } else if (choiceId == 2) {
            mChosenParamConfigId = choice;
            updateConfigurationIdViews();
        }
    }

    /**
     * Selects the first customer if none is chosen yet and updates the customer views.
     * Updates the configuration views after.
     */
    private void updateAssetOwnerIdViews() {

        // If no customer is selected, pick the first one from the list.
        if (mChosenCustomerId <= 0 && assetOwnerIds != null && assetOwnerIds.size() > 0) {
            // Defaults to the first customer in the list when none is chosen, including after a
            // fresh start.
            mChosenCustomerId = assetOwnerIds.get(0).first;
        }

        // Both views are cleared first, so an id with no matching entry shows no stale name.
        mAssetOwnerIdValue.setText(null);
        mAssetOwnerIdName.setText(null);

        if (mChosenCustomerId > 0) {
            mAssetOwnerIdValue.setText(String.valueOf(mChosenCustomerId));

            // resolve customer name
            if (assetOwnerIds != null) {
                for (Pair<Integer, String> pair : assetOwnerIds) {
                    // The boxed Integer is unboxed for the comparison with the chosen id.
                    if (pair.first == mChosenCustomerId) {
                        mAssetOwnerIdName.setText(pair.second);
                    }
                }

            }
        }
        // A customer change always re-runs the configuration check and button state.
        updateConfigurationIdViews();
    }

    /**
     * Selects the first available parameter configuration if the chosen one is not set or not
     * in the list, then updates the configuration views and the caption.
     */
    @SuppressLint("DefaultLocale")
    private void updateConfigurationIdViews() {
        final List<String> configIdList = getController().getConfigToolManager().getAvailableParameterIds();

        // The available ids are zero-padded strings, so the chosen int is compared in five-digit
        // form; for example 42 is looked up as "00042". A missing or unset id falls back to the
        // first entry, or to 0 when the list is empty.
        if (mChosenParamConfigId <= 0 || !configIdList.contains(String.format("%05d", mChosenParamConfigId))) {
            if (configIdList != null && configIdList.size() > 0) {
                // try to parse configurationId with number value
                try {
                    mChosenParamConfigId = Integer.valueOf(configIdList.get(0));
                } catch (NumberFormatException e) {
                    mChosenParamConfigId = 0;
                }
            } else {
                mChosenParamConfigId = 0;
            }
        }

        // Placeholder shown unless a positive id is set just below.
        mConfigurationIdValue.setText(R.string.label_no_data_short);

        if (mChosenParamConfigId > 0) {
            mConfigurationIdValue.setText(String.format("%05d", mChosenParamConfigId));
            // The caption is replaced by the parameter's name on every refresh with a valid id,
            // overwriting any text the user typed.
            mCaption.setText(getController().getConfigToolManager()
                    .getParameterName(String.format("%05d", mChosenParamConfigId)));
        } else {
            // Normalises any non-positive id to 0 so later checks see a single "none" value.
            mChosenParamConfigId = 0;
        }

        resolveGenerateButtonState();
    }

    /**
     * A missing layout counts as having no error.
     */
    private static boolean hasInputError(TextInputLayout inputLayout) {
        if (inputLayout != null) {
            return inputLayout.getError() != null;
        }
        return false;
    }

    private static void showInputError(TextInputLayout inputLayout, CharSequence errorText) {
        if (inputLayout != null) {
            inputLayout.setErrorEnabled(true);
            inputLayout.setError(errorText);
        }
    }

    private static void clearInputError(TextInputLayout inputLayout) {
        if (inputLayout != null) {
            inputLayout.setError(null);
            inputLayout.setErrorEnabled(false);
        }
    }

    @OnTextChanged(R.id.edit_metadata_id)
    public void resolveGenerateButtonState() {
        // Enabled only when some metadata text exists and a configuration is chosen; the exact
        // length of 3 is checked only on click.
        if (mMetadataId.length() == 0 || mChosenParamConfigId <= 0) {
            mButtonGenerate.setEnabled(false);
        } else {
            mButtonGenerate.setEnabled(true);
        }
    }

    @Subscribe
    public void onPackageRequest(final Requests.CommissioningPackageRequest request) {
        if (request != null) {
            if (request.isState(BasicRequest.RequestState.ERROR)) {
                refreshManager.showRefreshError();
            } else if (request.isState(BasicRequest.RequestState.SUCCESS)) {
                getController().getConfigToolManager().refreshCustomerData();
            }
        }
    }

    @Subscribe
    public void onCacheUpdated(final Requests.CommissioningPackageRequestCacheUpdate request) {
        // Only a successful cache update closes the pending dialogs and reloads the customer list,
        // which in turn refreshes all the views.
        if (request != null && request.isState(BasicRequest.RequestState.SUCCESS)) {
            refreshManager.dismissDialogs();
            loadAssetOwnerIds();
        }
    }

    @Override
    public void onRefreshResult(RequestError error) {
        if (error != null) {
            refreshManager.showRefreshError();
        }
    }
}

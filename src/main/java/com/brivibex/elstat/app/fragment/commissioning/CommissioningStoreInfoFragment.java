/*
 * Collects store, cooler and competitor details for a device and runs in one of two modes, chosen
 * by which factory built it. In commissioning mode it fills the shared CommissioningConfig from
 * the form and the chosen list entries, then hands that config to CommissioningProcessingFragment.
 * In metadata mode it pre-fills the form from a MetadataInfo and saves the edits through
 * UpdateMetadataDialogBuilder. Both modes read their pick lists from the package that
 * CommissioningPackageFragmentDecorator loads. That decorator reports back through
 * onPackageLoaded, which resolves any pending selections and redraws the five selection labels.
 */
package com.brivibex.elstat.app.fragment.commissioning;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.brivibex.elstat.app.dialog.UpdateMetadataDialogBuilder;
import com.brivibex.elstat.app.dialog.commissioning.CommissioningChoiceDialog;
import com.brivibex.elstat.app.dialog.commissioning.UpdateCommissioningPackageDialogBuilder;
import com.brivibex.elstat.app.fragment.BaseFragment;
import com.brivibex.elstat.live.oem.R;
import com.brivibex.elstat.model.commissioning.CommissioningConfig;
import com.brivibex.elstat.model.commissioning.CommissioningPackage;
import com.brivibex.elstat.model.commissioning.CommissioningType;
import com.brivibex.elstat.model.commissioning.MetaConfig;
import com.brivibex.elstat.model.commissioning.MetadataInfo;
import com.brivibex.elstat.model.commissioning.RetailerConfig;
import com.brivibex.elstat.model.device.NexoIdentifier;
import com.brivibex.elstat.request.Requests;
import com.squareup.otto.Subscribe;

import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

import org.parceler.Parcels;

/**
 * Acts as the listener for two things: CommissioningChoiceDialog answers, which arrive in
 * onChoiceSelected keyed by request code, and package loads from the decorator, which arrive in
 * onPackageLoaded.
 */
public class CommissioningStoreInfoFragment extends BaseFragment
      implements CommissioningChoiceDialog.OnCommissioningChoiceListener,
                  CommissioningPackageFragmentDecorator.OnCommissioningPackageLoadedListener {

    /**
     * Set when the refresh menu action starts an update. It is passed to the decorator with each
     * package request and cleared once a package has loaded.
     */
    private boolean packageRefreshRequested;
    /**
     * Each selected*Id holds the id picked from the package list, or -1 for no selection.
     * updateSelectionLabels treats any negative value as empty, and onCommissionClicked passes -1
     * through unchanged.
     */
    private int selectedPositionId = -1;
    private int selectedChannelId = -1;
    private int selectedCategoryId = -1;
    private int selectedBrandId = -1;
    private int selectedAccountNameId = -1;

    /**
     * The commissioning-mode fields below are filled only from createForConfig arguments and stay
     * null or zero in metadata mode.
     */
    private CommissioningConfig commissioningConfig;
    private CommissioningType commissioningType;
    private boolean beacon;
    private int stepIndex;
    private int stepsCount;

    /**
     * True while the metadata's channel and position descriptions still have to be turned into
     * ids. That can only happen once the package is loaded, so onPackageLoaded finishes the job.
     */
    private boolean pendingMetadataSelection;
    private CommissioningPackageFragmentDecorator packageDecorator;
    private NexoIdentifier nexoIdentifier;
    /**
     * A non-null metadataInfo is the test the rest of the fragment uses to tell metadata mode from
     * commissioning mode.
     */
    private MetadataInfo metadataInfo;

    @BindView(R.id.position_value_group) protected LinearLayout mPositionValueGroup;
    @BindView(R.id.position_value) protected TextView mPositionValue;
    @BindView(R.id.position_empty_value_label) protected TextView mPositionEmptyValueLabel;

    @BindView(R.id.channel_value_group) protected LinearLayout mChannelValueGroup;
    @BindView(R.id.channel_value) protected TextView mChannelValue;
    @BindView(R.id.channel_empty_value_label) protected TextView mChannelEmptyValueLabel;

    @BindView(R.id.category_value_group) protected LinearLayout mCategoryValueGroup;
    @BindView(R.id.category_value) protected TextView mCategoryValue;
    @BindView(R.id.category_empty_value_label) protected TextView mCategoryEmptyValueLabel;

    @BindView(R.id.brand_value_group) protected LinearLayout mBrandValueGroup;
    @BindView(R.id.brand_value) protected TextView mBrandValue;
    @BindView(R.id.brand_empty_value_label) protected TextView mBrandEmptyValueLabel;

    @BindView(R.id.account_name_value_group) protected LinearLayout mAccountNameValueGroup;
    @BindView(R.id.account_name_value) protected TextView mAccountNameValue;
    @BindView(R.id.account_name_empty_value_label) protected TextView mAccountNameEmptyValueLabel;

    @BindView(R.id.button_commission) Button mCommissionButton;
    @BindView(R.id.button_save) Button mSaveButton;

    @BindView(R.id.edit_store_id)  protected EditText mStoreIdEdit;
    @BindView(R.id.edit_store_name)  protected EditText mStoreNameEdit;
    @BindView(R.id.edit_asset_id)  protected EditText mAssetIdEdit;
    @BindView(R.id.edit_asset_id_input) protected TextInputLayout mAssetIdEditInput;

    @BindView(R.id.edit_shelves_number)  protected EditText mShelvesNumberEdit;
    @BindView(R.id.edit_shelves_number_input)  protected TextInputLayout mEditShelvesNumberInput;


    @BindView(R.id.competitive_coolers_radio_group)  protected RadioGroup mCompetitiveCoolersRadioGroup;
    @BindView(R.id.competitive_coolers_addins_group)  protected LinearLayout mCompetitiveCoolersBesideGroup;

    @BindView(R.id.competitive_coolers_beside_radio_group)  protected RadioGroup mCompetitiveCoolersBesideRadioGroup;
    @BindView(R.id.edit_competitive_coolers_number)  protected EditText mCompetitiveCoolersCount;

    @BindView(R.id.brand_selection_group) protected LinearLayout mBrandSelectionGroup;
    @BindView(R.id.category_selection_group) protected LinearLayout mCategorySelectionGroup;
    @BindView(R.id.account_selection_group) protected LinearLayout mAccountSelectionGroup;

    /**
     * Builds a commissioning-mode instance. The config goes into the arguments Bundle wrapped by
     * Parceler, and onCreate unwraps it. The absence of a "metadataInfo" key is what selects this
     * mode.
     */
    public static CommissioningStoreInfoFragment createForConfig(CommissioningType commissioningType, CommissioningConfig commissioningConfig, int stepIndex, int stepsCount, boolean beacon) {
        CommissioningStoreInfoFragment fragment = new CommissioningStoreInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("stepIndex", stepIndex);
        bundle.putInt("stepsCount", stepsCount);
        bundle.putBoolean("beacon", beacon);
        bundle.putSerializable("commissioningType", commissioningType);
        bundle.putParcelable("commissioningConfig", Parcels.wrap(commissioningConfig));
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Builds a metadata-editing instance. The presence of the "metadataInfo" argument is what
     * onCreate checks to pick this mode.
     */
    public static CommissioningStoreInfoFragment createForMetadata(NexoIdentifier nexoIdentifier, MetadataInfo metadataInfo) {
        CommissioningStoreInfoFragment fragment = new CommissioningStoreInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("metadataInfo", Parcels.wrap(metadataInfo));
        bundle.putParcelable("nexoIdentifier", Parcels.wrap(nexoIdentifier));
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Reads the mode-specific arguments, creates the package decorator, and restores the five
     * selected ids. A fresh creation keeps the -1 defaults.
     */
    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // In metadata mode the options menu is turned off, so the refresh action is available only
        // while commissioning.
        if (getArguments().containsKey("metadataInfo")) {
            this.metadataInfo = Parcels.unwrap(getArguments().getParcelable("metadataInfo"));
            this.nexoIdentifier = Parcels.unwrap(getArguments().getParcelable("nexoIdentifier"));
            setHasOptionsMenu(false);
        } else {
            setHasOptionsMenu(true);
            this.commissioningType = (CommissioningType) getArguments().getSerializable("commissioningType");
            this.commissioningConfig = Parcels.unwrap(getArguments().getParcelable("commissioningConfig"));
            this.stepIndex = getArguments().getInt("stepIndex");
            this.stepsCount = getArguments().getInt("stepsCount");
            this.beacon = getArguments().getBoolean("beacon");
        }
        // The second argument is true only on a fresh creation at step 1. In metadata mode
        // stepIndex stays 0, so it is always false there.
        this.packageDecorator = new CommissioningPackageFragmentDecorator(this, stepIndex == 1 && savedInstanceState == null);
        this.packageDecorator.restoreState(savedInstanceState);
        // These keys are always written together in onSaveInstanceState, so after a recreation
        // each id comes back as it was, including -1.
        if (savedInstanceState != null) {
            selectedPositionId = savedInstanceState.getInt("mSelectedPositionId");
            selectedChannelId = savedInstanceState.getInt("mSelectedChannelId");
            selectedCategoryId = savedInstanceState.getInt("mSelectedCategoryId");
            selectedBrandId = savedInstanceState.getInt("mSelectedBrandId");
            selectedAccountNameId = savedInstanceState.getInt("mSelectedAccountNameId");
        }
    }

    /**
     * Saves the decorator state and the five selected ids so that both can be rebuilt in onCreate
     * after recreation.
     */
    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        packageDecorator.saveState(outState);
        outState.putInt("mSelectedPositionId", selectedPositionId);
        outState.putInt("mSelectedChannelId", selectedChannelId);
        outState.putInt("mSelectedCategoryId", selectedCategoryId);
        outState.putInt("mSelectedBrandId", selectedBrandId);
        outState.putInt("mSelectedAccountNameId", selectedAccountNameId);
    }

    /**
     * Asks the decorator to refresh the package on every resume, then sets the action bar
     * subtitle.
     */
    @Override public void onResume() {
        super.onResume();

        packageDecorator.refreshPackage();
        // Metadata mode shows the device serial number. Commissioning mode shows the step position
        // filled into label_stub_commissioning_step, for example "2" and "4" for step 2 of 4.
        if (getAppCompatActivity().getSupportActionBar() != null) {
            if (this.metadataInfo != null && this.nexoIdentifier != null) {
                getAppCompatActivity().getSupportActionBar().setSubtitle(nexoIdentifier.getSerialNumber());
            } else {
                getAppCompatActivity().getSupportActionBar().setSubtitle(getString(R.string.label_stub_commissioning_step, String.valueOf(stepIndex), String.valueOf(stepsCount)));
            }
        }
    }

    @Override public void onPause() {
        super.onPause();
        packageDecorator.dismissSnackbar();
    }

    /**
     * The title follows the same mode test: a non-null metadataInfo gives the edit-metadata title.
     */
    @Override protected int getTitleId() {
        return this.metadataInfo != null ? R.string.title_edit_metadata : R.string.title_commissioning_store_information;
    }

    @Override protected boolean isHomeAsUpEnabled() {
        return true;
    }

    @Override public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.commissioning_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * The refresh action shows the update dialog and raises packageRefreshRequested. The next
     * package request then carries that flag to the decorator.
     */
    @Override public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_refresh_settings:
                new UpdateCommissioningPackageDialogBuilder().build().show(getFragmentManager(), null);
                packageRefreshRequested = true;
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Inflates and binds the views. In metadata mode it also swaps the Commission button for Save,
     * hides the brand, category, account and shelf inputs, and shows the asset id input.
     */
    @Override public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                                       @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_commissioning_store_info, container, false);
        ButterKnife.bind(this, view);

        // The listener is attached before the metadata pre-fill below. That way, checking a
        // competitive answer also sets the visibility of the beside group.
        mCompetitiveCoolersRadioGroup.setOnCheckedChangeListener(competitiveCoolersListener);

        if (this.metadataInfo != null) {
            mAccountSelectionGroup.setVisibility(View.GONE);
            mCategorySelectionGroup.setVisibility(View.GONE);
            mBrandSelectionGroup.setVisibility(View.GONE);
            mEditShelvesNumberInput.setVisibility(View.GONE);
            mCommissionButton.setVisibility(View.GONE);
            mSaveButton.setVisibility(View.VISIBLE);

            mAssetIdEditInput.setVisibility(View.VISIBLE);
            // The form is filled from metadataInfo only on first creation. After a recreation the
            // views keep the values the user had typed.
            if (savedInstanceState == null) {
                mAssetIdEdit.setText(metadataInfo.getCustomerAssetId());
                mStoreNameEdit.setText(metadataInfo.getStoreName());
                mStoreIdEdit.setText(metadataInfo.getStoreId());

                // A null Boolean maps to the "unknown" button, true to "yes" and false to "no".
                // The competitive group is checked before the beside group and the count because a
                // non-yes answer makes the listener reset those two. Filling them afterwards keeps
                // the values from metadataInfo.
                if (metadataInfo.getCompetitorsInStore() == null) {
                    mCompetitiveCoolersRadioGroup.check(R.id.button_competitive_unknown);
                } else if (metadataInfo.getCompetitorsInStore()) {
                    mCompetitiveCoolersRadioGroup.check(R.id.button_competitive_yes);
                } else {
                    mCompetitiveCoolersRadioGroup.check(R.id.button_competitive_no);
                }

                if (metadataInfo.getPositionedNextToCompetitors() == null) {
                    mCompetitiveCoolersBesideRadioGroup.check(R.id.button_beside_unknown);
                } else if (metadataInfo.getPositionedNextToCompetitors()) {
                    mCompetitiveCoolersBesideRadioGroup.check(R.id.button_beside_yes);
                } else {
                    mCompetitiveCoolersBesideRadioGroup.check(R.id.button_beside_no);
                }

                // A null count leaves the field empty, while a value such as 3 is shown as "3".
                if (metadataInfo.getNumberOfCompetitors() != null) {
                    mCompetitiveCoolersCount.setText(String.valueOf(metadataInfo.getNumberOfCompetitors()));
                }
                // Channel and position are stored as descriptions, and their ids need the loaded
                // package. The lookup therefore waits for onPackageLoaded.
                pendingMetadataSelection = true;
            }
        }

        return view;
    }

    /**
     * Otto delivers package requests here, and the decorator is told whether this request follows
     * a refresh from the menu.
     */
    @Subscribe public void onPackageRequest(Requests.CommissioningPackageRequest request) {
        packageDecorator.handlePackageRequest(request, packageRefreshRequested);
    }

    /**
     * Shows the beside-competitor inputs only while "yes" is checked. Any other answer hides them,
     * resets beside to unknown, clears the count and closes the keyboard, so stale values are not
     * read when saving.
     */
    private RadioGroup.OnCheckedChangeListener competitiveCoolersListener = new RadioGroup.OnCheckedChangeListener() {
        @Override public void onCheckedChanged(final RadioGroup group, final int checkedId) {
            if (checkedId == R.id.button_competitive_yes) {
                mCompetitiveCoolersBesideGroup.setVisibility(View.VISIBLE);
            } else {
                mCompetitiveCoolersBesideGroup.setVisibility(View.GONE);
                mCompetitiveCoolersBesideRadioGroup.check(R.id.button_beside_unknown);
                mCompetitiveCoolersCount.setText(null);

                // The keyboard is closed through the count field's window token because that field
                // may have held focus before it was hidden.
                InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                if (inputManager != null) {
                    inputManager.hideSoftInputFromWindow(mCompetitiveCoolersCount.getWindowToken(), 0);
                }
            }
        }
    };

    // Request codes: 101 position, 102 channel, 103 brand, 104 account name, 105 category
    @Override public void onChoiceSelected(final int requestCode, final int selectedId) {
        // A request code outside 101 to 105 changes no selection, but the labels are still
        // redrawn.
        if (requestCode == 102) {
            selectedChannelId = selectedId;
        } else if (requestCode == 101) {
            selectedPositionId = selectedId;
        } else if (requestCode == 103) {
            selectedBrandId = selectedId;
        } else if (requestCode == 104) {
            selectedAccountNameId = selectedId;
        } else if (requestCode == 105) {
            selectedCategoryId = selectedId;
        }
        updateSelectionLabels();
    }

    @Override public void onManualChoiceEntered(int requestCode, String manualEntry) {

    }

    /**
     * Each button builds two parallel arrays, display texts and their ids in package order, and
     * opens a single-choice dialog with the request code that onChoiceSelected maps back to a
     * field.
     */
    @OnClick ({R.id.button_position, R.id.button_channel, R.id.button_category, R.id.button_brand, R.id.button_account_name})
    public void onChooseClicked(View view) {
        switch (view.getId()) {
            case R.id.button_account_name: {
                getController().getLogController().logUiTrace(getClass().getSimpleName(), "onChooseAccountClicked");

                // Account names are the only list that is sorted alphabetically before being
                // shown.
                int[] choicesIds = new int[packageDecorator.getPackage().getAccountNames().size()];
                String[] choices = new String[packageDecorator.getPackage().getAccountNames().size()];
                for (int index = 0; index < packageDecorator.getPackage().getAccountNames().size(); ++index) {
                    choicesIds[index] = packageDecorator.getPackage().getAccountNames().get(index).getId();
                    choices[index] = packageDecorator.getPackage().getAccountNames().get(index).getName();
                }
                // Example: names ["b","a","b"] with ids [1,2,3] sort to ["a","b","b"]. "a" is
                // found at 1 and gets id 2. The first "b" is found at 0 and gets id 1, then slot 0
                // is nulled. The second "b" is found at 2 and gets id 3, so the result is ids
                // [2,1,3].
                String[] unsorted = choices.clone();
                Arrays.sort(choices);
                for (int index = 0; index < choices.length; ++index) { // each id follows its name into the sorted order
                    // Arrays.asList gives a view backed by unsorted, so entries nulled in earlier
                    // passes are skipped by indexOf.
                    int source = Arrays.asList(unsorted).indexOf(choices[index]);
                    choicesIds[index] = packageDecorator.getPackage().getAccountNames().get(source).getId();
                    unsorted[source] = null; // a matched entry is not matched again, so equal names keep their own ids
                }
                CommissioningChoiceDialog.newInstance(R.string.label_account, 104, choices, choicesIds, false, null)
                        .show(getFragmentManager(), null);
                break;
            }
            case R.id.button_channel: {
                getController().getLogController().logUiTrace(getClass().getSimpleName(), "onChooseChannelClicked");

                int[] choicesIds = new int[packageDecorator.getPackage().getChannels().size()];
                String[] choices = new String[packageDecorator.getPackage().getChannels().size()];
                for (int index = 0; index < packageDecorator.getPackage().getChannels().size(); ++index) {
                    choicesIds[index] = packageDecorator.getPackage().getChannels().get(index).getId();
                    choices[index] = packageDecorator.getPackage().getChannels().get(index).getDescription();
                }
                CommissioningChoiceDialog.newInstance(R.string.label_channel, 102, choices, choicesIds, false, null)
                        .show(getFragmentManager(), null);
                break;
            }
            case R.id.button_category: {
                getController().getLogController().logUiTrace(getClass().getSimpleName(), "onChooseCategoryClicked");

                int[] choicesIds = new int[packageDecorator.getPackage().getDeviceCategories().size()];
                String[] choices = new String[packageDecorator.getPackage().getDeviceCategories().size()];
                for (int index = 0; index < packageDecorator.getPackage().getDeviceCategories().size(); ++index) {
                    choicesIds[index] = packageDecorator.getPackage().getDeviceCategories().get(index).getId();
                    choices[index] = packageDecorator.getPackage().getDeviceCategories().get(index).getName();
                }
                CommissioningChoiceDialog.newInstance(R.string.label_category, 105, choices, choicesIds, false, null)
                        .show(getFragmentManager(), null);
                break;
            }
            case R.id.button_brand: {
                getController().getLogController().logUiTrace(getClass().getSimpleName(), "onChooseBrandClicked");

                int[] choicesIds = new int[packageDecorator.getPackage().getBrands().size()];
                String[] choices = new String[packageDecorator.getPackage().getBrands().size()];
                for (int index = 0; index < packageDecorator.getPackage().getBrands().size(); ++index) {
                    choicesIds[index] = packageDecorator.getPackage().getBrands().get(index).getId();
                    choices[index] = packageDecorator.getPackage().getBrands().get(index).getName();
                }
                CommissioningChoiceDialog.newInstance(R.string.label_brand, 103, choices, choicesIds, false, null)
                        .show(getFragmentManager(), null);
                break;
            }
            case R.id.button_position: {
                getController().getLogController().logUiTrace(getClass().getSimpleName(), "onChoosePositionClicked");

                int[] choicesIds = new int[packageDecorator.getPackage().getCoolerPositions().size()];
                String[] choices = new String[packageDecorator.getPackage().getCoolerPositions().size()];
                for (int index = 0; index < packageDecorator.getPackage().getCoolerPositions().size(); ++index) {
                    choicesIds[index] = packageDecorator.getPackage().getCoolerPositions().get(index).getId();
                    choices[index] = packageDecorator.getPackage().getCoolerPositions().get(index).getDescription();
                }
                CommissioningChoiceDialog.newInstance(R.string.label_store_position, 101, choices, choicesIds, false, null)
                        .show(getFragmentManager(), null);
                break;
            }
        }
    }

    /**
     * For each of the five selections, a non-negative id shows the value row with its text looked
     * up in the package. Otherwise it shows the empty label instead.
     */
    private void updateSelectionLabels() {
        if (selectedChannelId >= 0) {
            mChannelValue.setText(packageDecorator.getChannelDescription(selectedChannelId));
            mChannelValueGroup.setVisibility(View.VISIBLE);
            mChannelEmptyValueLabel.setVisibility(View.GONE);
        } else {
            mChannelValueGroup.setVisibility(View.GONE);
            mChannelEmptyValueLabel.setVisibility(View.VISIBLE);
        }

        if (selectedCategoryId >= 0) {
            mCategoryValue.setText(packageDecorator.getDeviceCategoryName(selectedCategoryId));
            mCategoryValueGroup.setVisibility(View.VISIBLE);
            mCategoryEmptyValueLabel.setVisibility(View.GONE);
        } else {
            mCategoryValueGroup.setVisibility(View.GONE);
            mCategoryEmptyValueLabel.setVisibility(View.VISIBLE);
        }

        if (selectedPositionId >= 0) {
            mPositionValue.setText(packageDecorator.getCoolerPositionDescription(selectedPositionId));
            mPositionValueGroup.setVisibility(View.VISIBLE);
            mPositionEmptyValueLabel.setVisibility(View.GONE);
        } else {
            mPositionValueGroup.setVisibility(View.GONE);
            mPositionEmptyValueLabel.setVisibility(View.VISIBLE);
        }

        if (selectedBrandId >= 0) {
            mBrandValue.setText(packageDecorator.getBrandName(selectedBrandId));
            mBrandValueGroup.setVisibility(View.VISIBLE);
            mBrandEmptyValueLabel.setVisibility(View.GONE);
        } else {
            mBrandValueGroup.setVisibility(View.GONE);
            mBrandEmptyValueLabel.setVisibility(View.VISIBLE);
        }

        if (selectedAccountNameId >= 0) {
            mAccountNameValue.setText(packageDecorator.getAccountName(selectedAccountNameId));
            mAccountNameValueGroup.setVisibility(View.VISIBLE);
            mAccountNameEmptyValueLabel.setVisibility(View.GONE);
        } else {
            mAccountNameValueGroup.setVisibility(View.GONE);
            mAccountNameEmptyValueLabel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Writes the form into the shared commissioningConfig and then replaces this fragment with the
     * processing step. Fields left blank or set to "unknown" are not written, so the config keeps
     * whatever values it already had for them.
     */
    @OnClick (R.id.button_commission)
    public void onCommissionClicked() {
        // Unselected channel, position or category ids are written as -1.
        commissioningConfig.getCooler().setChannelId(selectedChannelId);
        commissioningConfig.getCooler().setPositionId(selectedPositionId);
        commissioningConfig.getCooler().setDeviceCategoryId(selectedCategoryId);
        // Shelf count is parsed only when text is present. Integer.parseInt throws
        // NumberFormatException for text that is not a whole number.
        if (!TextUtils.isEmpty(mShelvesNumberEdit.getText())) {
            commissioningConfig.getCooler().setShelfCount(Integer.parseInt(mShelvesNumberEdit.getText().toString()));
        }

        // The next-to-competitor flag is set only for a yes or no answer: yes gives true and no
        // gives false.
        if (mCompetitiveCoolersBesideRadioGroup.getCheckedRadioButtonId() != R.id.button_beside_unknown) {
            commissioningConfig.getCooler().setIsLocatedNextToCompetitorCooler(
                    mCompetitiveCoolersBesideRadioGroup.getCheckedRadioButtonId() == R.id.button_beside_yes);
        }

        RetailerConfig retailer = new RetailerConfig();
        retailer.setName(mStoreNameEdit.getText().toString());
        retailer.setStoreId(mStoreIdEdit.getText().toString());

        // Competitor presence is recorded only for a yes or no answer. The count is added only
        // when the answer is yes and the field is not empty.
        if (mCompetitiveCoolersRadioGroup.getCheckedRadioButtonId() != R.id.button_competitive_unknown) {
            retailer.setHasCompetitorCoolers(mCompetitiveCoolersRadioGroup.getCheckedRadioButtonId() == R.id.button_competitive_yes);
            if (retailer.getHasCompetitorCoolers() && !TextUtils.isEmpty(mCompetitiveCoolersCount.getText())) {
                retailer.setCompetitorCoolerCount(Integer.valueOf(mCompetitiveCoolersCount.getText().toString()));
            }
        }

        commissioningConfig.setRetailer(retailer);

        // Brand and account-name selections go into MetaConfig rather than the cooler config, with
        // -1 when none was chosen.
        MetaConfig meta = new MetaConfig();
        meta.setBrandId(selectedBrandId);
        meta.setAccountNameId(selectedAccountNameId);
        commissioningConfig.setMeta(meta);

        // TimeZone.getOffset gives milliseconds for the current instant, including daylight
        // saving, and dividing by 60000 gives minutes. For example UTC+2 gives 7200000 / 60000 =
        // 120, UTC-5 gives -300, and UTC+5:30 gives 330.
        commissioningConfig.setPeriodTimeUTC(new Date());
        // offset in minutes
        commissioningConfig.setUtcOffSet(TimeZone.getDefault().getOffset(commissioningConfig.getPeriodTimeUTC().getTime()) / 60000);

        // The processing fragment receives the filled config together with the commissioning type
        // and beacon flag taken from the arguments.
        replaceFragment(CommissioningProcessingFragment.newBeaconInstance(commissioningConfig, commissioningType, beacon));
    }

    /**
     * Builds a new MetadataInfo from the form, keeping only the serial number from the original,
     * and opens the update dialog with it and the device identifier.
     */
    @OnClick (R.id.button_save)
    public void onSaveClicked() {
        getController().getLogController().logUiTrace(getClass().getSimpleName(), "onSaveClicked");
        MetadataInfo metadataInfo = new MetadataInfo();

        metadataInfo.setSerialNumber(this.metadataInfo.getSerialNumber());
        metadataInfo.setCustomerAssetId(mAssetIdEdit.getText().toString());
        metadataInfo.setStoreName(mStoreNameEdit.getText().toString());
        metadataInfo.setStoreId(mStoreIdEdit.getText().toString());
        // Channel and position are saved as their description texts, looked up from the selected
        // ids, because that is the form MetadataInfo holds them in and pre-fill reads them back.
        metadataInfo.setChannel(packageDecorator.getChannelDescription(selectedChannelId));
        metadataInfo.setPositionInStore(packageDecorator.getCoolerPositionDescription(selectedPositionId));

        if (mCompetitiveCoolersRadioGroup.getCheckedRadioButtonId() == R.id.button_competitive_yes) {
            metadataInfo.setCompetitorsInStore(true);
        } else if (mCompetitiveCoolersRadioGroup.getCheckedRadioButtonId() == R.id.button_competitive_no) {
            metadataInfo.setCompetitorsInStore(false);
        }

        // If competitive is "unknown", competitorsInStore stays unset, so neither the beside flag
        // nor a count from the field is recorded.
        if (metadataInfo.getCompetitorsInStore() == Boolean.TRUE) {
            if (mCompetitiveCoolersBesideRadioGroup.getCheckedRadioButtonId() == R.id.button_beside_yes) {
                metadataInfo.setPositionedNextToCompetitors(true);
            } else if (mCompetitiveCoolersBesideRadioGroup.getCheckedRadioButtonId() == R.id.button_beside_no) {
                metadataInfo.setPositionedNextToCompetitors(false);
            }
        }
        // Unlike commissioning, the count here defaults to 0 whenever it is not recorded. That
        // covers an answer of no or unknown and an empty field.
        if (metadataInfo.getCompetitorsInStore() == Boolean.TRUE && !TextUtils.isEmpty(mCompetitiveCoolersCount.getText())) {
            metadataInfo.setNumberOfCompetitors(Integer.valueOf(mCompetitiveCoolersCount.getText().toString()));
        } else {
            metadataInfo.setNumberOfCompetitors(0);
        }

        new UpdateMetadataDialogBuilder(metadataInfo, nexoIdentifier).build().show(getFragmentManager(), null);
    }

    /**
     * Called by the decorator when a package is ready. The pending metadata conversion runs only
     * once, so later reloads do not overwrite choices the user made since.
     */
    @Override public void onPackageLoaded(final CommissioningPackage commissioningPackage) {
        if (pendingMetadataSelection) {
            pendingMetadataSelection = false;
            // Converts the saved channel and position descriptions back into ids using the loaded
            // package, so the labels and a later save use the same entries.
            selectedChannelId = packageDecorator.getChannelId(metadataInfo.getChannel());
            selectedPositionId = packageDecorator.getCoolerPositionId(metadataInfo.getPositionInStore());
        }
        // Labels are redrawn on every load because the id-to-text lookups depend on the current
        // package contents.
        updateSelectionLabels();
        // The refresh flag is cleared after the load, so the next request is no longer treated as
        // a user-triggered refresh.
        if (packageRefreshRequested) {
            packageRefreshRequested = false;
        }
    }
}

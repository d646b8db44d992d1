/*
 * Connects the views of an inflated layout to the fields of CommissioningStoreInfoFragment and
 * sends button clicks to its handler methods, and unbind undoes all of it. The constructor looks
 * up each view by resource id through Butterknife's Utils, which throws if a required view is
 * missing or has the wrong type. Clicks go through DebouncingOnClickListener, so a rapid second
 * tap is dropped rather than triggering a handler twice. Every view that gets a listener is also
 * kept in a private field of this class, so that unbind can detach it later. The binding is single
 * use: once unbind has run, calling it again throws.
 */
package com.brivibex.elstat.app.fragment.commissioning;

import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brivibex.elstat.live.oem.R;

/**
 * Holds the fragment only until unbind; a null target is the marker that the bindings were already
 * cleared.
 */
public class CommissioningStoreInfoFragment_ViewBinding implements Unbinder {
  private CommissioningStoreInfoFragment target;

  /**
   * The seven view fields below exist only so unbind can remove the click listeners; the five
   * chooser buttons have no matching field on the fragment at all.
   */
  private View commissionView;

  private View saveView;

  private View channelView;

  private View positionView;

  private View brandView;

  private View accountNameView;

  private View categoryView;

  /**
   * Source is the root view that holds every id used below, and all lookups must succeed or
   * construction fails part way through. The fragment's fields must therefore not be read until
   * this constructor has returned normally.
   */
  public CommissioningStoreInfoFragment_ViewBinding(final CommissioningStoreInfoFragment target,
      View source) {
    this.target = target;

    // Reused scratch variable for each view that needs both a field cast and a click listener.
    View view;
    // The quoted description is only used in the exception message when the id is absent or the
    // view is not a TextInputLayout.
    target.mAssetIdEditInput = Utils.findRequiredViewAsType(source, R.id.edit_asset_id_input, "field 'mAssetIdEditInput'", TextInputLayout.class);
    target.mAssetIdEdit = Utils.findRequiredViewAsType(source, R.id.edit_asset_id, "field 'mAssetIdEdit'", EditText.class);
    target.mStoreNameEdit = Utils.findRequiredViewAsType(source, R.id.edit_store_name, "field 'mStoreNameEdit'", EditText.class);
    target.mPositionEmptyValueLabel = Utils.findRequiredViewAsType(source, R.id.position_empty_value_label, "field 'mPositionEmptyValueLabel'", TextView.class);
    target.mPositionValueGroup = Utils.findRequiredViewAsType(source, R.id.position_value_group, "field 'mPositionValueGroup'", LinearLayout.class);
    target.mPositionValue = Utils.findRequiredViewAsType(source, R.id.position_value, "field 'mPositionValue'", TextView.class);
    target.mChannelEmptyValueLabel = Utils.findRequiredViewAsType(source, R.id.channel_empty_value_label, "field 'mChannelEmptyValueLabel'", TextView.class);
    target.mChannelValueGroup = Utils.findRequiredViewAsType(source, R.id.channel_value_group, "field 'mChannelValueGroup'", LinearLayout.class);
    target.mChannelValue = Utils.findRequiredViewAsType(source, R.id.channel_value, "field 'mChannelValue'", TextView.class);
    target.mCategorySelectionGroup = Utils.findRequiredViewAsType(source, R.id.category_selection_group, "field 'mCategorySelectionGroup'", LinearLayout.class);
    target.mCategoryEmptyValueLabel = Utils.findRequiredViewAsType(source, R.id.category_empty_value_label, "field 'mCategoryEmptyValueLabel'", TextView.class);
    target.mCategoryValueGroup = Utils.findRequiredViewAsType(source, R.id.category_value_group, "field 'mCategoryValueGroup'", LinearLayout.class);
    target.mCategoryValue = Utils.findRequiredViewAsType(source, R.id.category_value, "field 'mCategoryValue'", TextView.class);
    target.mEditShelvesNumberInput = Utils.findRequiredViewAsType(source, R.id.edit_shelves_number_input, "field 'mEditShelvesNumberInput'", TextInputLayout.class);
    target.mShelvesNumberEdit = Utils.findRequiredViewAsType(source, R.id.edit_shelves_number, "field 'mShelvesNumberEdit'", EditText.class);
    target.mBrandSelectionGroup = Utils.findRequiredViewAsType(source, R.id.brand_selection_group, "field 'mBrandSelectionGroup'", LinearLayout.class);
    target.mBrandEmptyValueLabel = Utils.findRequiredViewAsType(source, R.id.brand_empty_value_label, "field 'mBrandEmptyValueLabel'", TextView.class);
    target.mBrandValueGroup = Utils.findRequiredViewAsType(source, R.id.brand_value_group, "field 'mBrandValueGroup'", LinearLayout.class);
    target.mBrandValue = Utils.findRequiredViewAsType(source, R.id.brand_value, "field 'mBrandValue'", TextView.class);
    target.mAccountSelectionGroup = Utils.findRequiredViewAsType(source, R.id.account_selection_group, "field 'mAccountSelectionGroup'", LinearLayout.class);
    target.mAccountNameEmptyValueLabel = Utils.findRequiredViewAsType(source, R.id.account_name_empty_value_label, "field 'mAccountNameEmptyValueLabel'", TextView.class);
    target.mAccountNameValueGroup = Utils.findRequiredViewAsType(source, R.id.account_name_value_group, "field 'mAccountNameValueGroup'", LinearLayout.class);
    target.mAccountNameValue = Utils.findRequiredViewAsType(source, R.id.account_name_value, "field 'mAccountNameValue'", TextView.class);
    target.mStoreIdEdit = Utils.findRequiredViewAsType(source, R.id.edit_store_id, "field 'mStoreIdEdit'", EditText.class);
    target.mCompetitiveCoolersBesideGroup = Utils.findRequiredViewAsType(source, R.id.competitive_coolers_addins_group, "field 'mCompetitiveCoolersBesideGroup'", LinearLayout.class);
    target.mCompetitiveCoolersRadioGroup = Utils.findRequiredViewAsType(source, R.id.competitive_coolers_radio_group, "field 'mCompetitiveCoolersRadioGroup'", RadioGroup.class);
    target.mCompetitiveCoolersBesideRadioGroup = Utils.findRequiredViewAsType(source, R.id.competitive_coolers_beside_radio_group, "field 'mCompetitiveCoolersBesideRadioGroup'", RadioGroup.class);
    target.mCompetitiveCoolersCount = Utils.findRequiredViewAsType(source, R.id.edit_competitive_coolers_number, "field 'mCompetitiveCoolersCount'", EditText.class);
    // One lookup serves both the field and the click handler; castView then checks the type
    // separately, so the error text can name either the field or the method.
    view = Utils.findRequiredView(source, R.id.button_commission, "field 'mCommissionButton' and method 'onCommissionClicked'");
    target.mCommissionButton = Utils.castView(view, R.id.button_commission, "field 'mCommissionButton'", Button.class);
    // Kept so unbind can clear the listener; the fragment's mCommissionButton is nulled
    // separately.
    commissionView = view;
    // The anonymous listener captures target, so the view keeps a reference to the fragment until
    // unbind removes the listener.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onCommissionClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_save, "field 'mSaveButton' and method 'onSaveClicked'");
    target.mSaveButton = Utils.castView(view, R.id.button_save, "field 'mSaveButton'", Button.class);
    saveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onSaveClicked();
      }
    });
    // No field is set here, only a listener; passing clickedView lets the single onChooseClicked
    // handler tell the channel, position, brand, account name and category buttons apart.
    view = Utils.findRequiredView(source, R.id.button_channel, "method 'onChooseClicked'");
    channelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onChooseClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_position, "method 'onChooseClicked'");
    positionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onChooseClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_brand, "method 'onChooseClicked'");
    brandView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onChooseClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_account_name, "method 'onChooseClicked'");
    accountNameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onChooseClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_category, "method 'onChooseClicked'");
    categoryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onChooseClicked(clickedView);
      }
    });
  }

  /**
   * Must run before the view hierarchy is discarded, so the fragment no longer holds views and the
   * views no longer call back into the fragment.
   */
  @Override
  public void unbind() {
    CommissioningStoreInfoFragment target = this.target;
    // A second unbind call fails here instead of dereferencing the null view fields below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so even if a later step throws, the binding already counts as
    // released.
    this.target = null;

    target.mAssetIdEditInput = null;
    target.mAssetIdEdit = null;
    target.mStoreNameEdit = null;
    target.mPositionEmptyValueLabel = null;
    target.mPositionValueGroup = null;
    target.mPositionValue = null;
    target.mChannelEmptyValueLabel = null;
    target.mChannelValueGroup = null;
    target.mChannelValue = null;
    target.mCategorySelectionGroup = null;
    target.mCategoryEmptyValueLabel = null;
    target.mCategoryValueGroup = null;
    target.mCategoryValue = null;
    target.mEditShelvesNumberInput = null;
    target.mShelvesNumberEdit = null;
    target.mBrandSelectionGroup = null;
    target.mBrandEmptyValueLabel = null;
    target.mBrandValueGroup = null;
    target.mBrandValue = null;
    target.mAccountSelectionGroup = null;
    target.mAccountNameEmptyValueLabel = null;
    target.mAccountNameValueGroup = null;
    target.mAccountNameValue = null;
    target.mStoreIdEdit = null;
    target.mCompetitiveCoolersBesideGroup = null;
    target.mCompetitiveCoolersRadioGroup = null;
    target.mCompetitiveCoolersBesideRadioGroup = null;
    target.mCompetitiveCoolersCount = null;
    target.mCommissionButton = null;
    target.mSaveButton = null;

    // Detaching the listeners drops the captured fragment reference from each view; nulling the
    // local field alone would leave the listener, and so the fragment, reachable from the view.
    commissionView.setOnClickListener(null);
    commissionView = null;
    saveView.setOnClickListener(null);
    saveView = null;
    channelView.setOnClickListener(null);
    channelView = null;
    positionView.setOnClickListener(null);
    positionView = null;
    brandView.setOnClickListener(null);
    brandView = null;
    accountNameView.setOnClickListener(null);
    accountNameView = null;
    categoryView.setOnClickListener(null);
    categoryView = null;
  }
}

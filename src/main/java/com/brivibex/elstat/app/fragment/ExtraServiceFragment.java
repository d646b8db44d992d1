/*
 * Collects optional beacon settings (UUID, major, minor), a services bitmask and a service expiry
 * timer, then passes them as raw strings to SetExtraServiceDataDialog for the device named in the
 * fragment arguments. On a fresh start it also opens ExtraServiceDataDialog for that device. The
 * public fill methods write values into fields only while those fields are still empty, so typed
 * or scanned input is never overwritten. The scan buttons start ScannerActivity with a request
 * code per field, and onActivityResult routes the scanned text back by that code. Next runs
 * validateInputs, and the dialog opens only when every field passes.
 */
package com.brivibex.elstat.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.brivibex.elstat.app.activity.ScannerActivity;
import com.brivibex.elstat.app.dialog.ExtraServiceDataDialog;
import com.brivibex.elstat.app.dialog.SetExtraServiceDataDialog;
import com.brivibex.elstat.live.oem.R;
import com.brivibex.elstat.model.commissioning.BeaconConfig;
import com.brivibex.elstat.model.device.NexoIdentifier;
import com.google.common.base.CharMatcher;
import com.google.common.base.Strings;
import com.google.common.collect.ObjectArrays;

import java.util.Locale;

import org.parceler.Parcels;

public class ExtraServiceFragment extends BaseFragment {

  /**
   * Each EditText sits inside a TextInputLayout; validateInputs shows its errors on the layout and
   * uses the layout's counter max length as the minimum length a filled field must reach.
   */
  @BindView(R.id.input_uuid)
  TextInputLayout mInputUUID;
  @BindView(R.id.edit_uuid)
  EditText mEditUUID;

  @BindView(R.id.input_major)
  TextInputLayout mInputMajor;
  @BindView(R.id.edit_major)
  EditText mEditMajor;

  @BindView(R.id.input_minor)
  TextInputLayout mInputMinor;
  @BindView(R.id.edit_minor)
  EditText mEditMinor;

  @BindView(R.id.input_services_bitmask)
  TextInputLayout mInputServicesBitmask;
  @BindView(R.id.edit_services_bitmask)
  EditText mEditServicesBitmask;

  @BindView(R.id.input_service_expiry_timer)
  TextInputLayout mInputServiceExpiryTimer;
  @BindView(R.id.edit_service_expiry_timer)
  EditText mEditServiceExpiryTimer;

  /**
   * Read from the arguments in onCreate and passed on to both dialogs; it is never changed after
   * that.
   */
  private NexoIdentifier nexoIdentifier;

  // Upper-cases the input and keeps only hexadecimal characters.
  private InputFilter hexInputFilter = new InputFilter() {
    public CharSequence filter(CharSequence source, int start, int end,
                               Spanned dest, int dstart, int dend) {
      return CharMatcher.DIGIT.or(CharMatcher.anyOf("ABCDEF")).retainFrom(source.toString().toUpperCase());
    }
  };

  /**
   * Keeps only '0' and '1' from typed or pasted text, so the bitmask field holds nothing but
   * binary digits.
   */
  private InputFilter binaryInputFilter = new InputFilter() {
    public CharSequence filter(CharSequence source, int start, int end,
                               Spanned dest, int dstart, int dend) {
      return CharMatcher.anyOf("01").retainFrom(source);
    }
  };

  /**
   * Stores the identifier with Parceler under "nexoIdentifier", the key onCreate reads back;
   * onCreate needs these arguments to be present.
   */
  public static ExtraServiceFragment newInstance(NexoIdentifier identifier) {
    ExtraServiceFragment fragment = new ExtraServiceFragment();
    Bundle bundle = new Bundle();
    bundle.putParcelable("nexoIdentifier", Parcels.wrap(identifier));
    fragment.setArguments(bundle);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    nexoIdentifier = Parcels.unwrap(getArguments().getParcelable("nexoIdentifier"));
    // Shown only on a first creation: after recreation the FragmentManager restores a dialog that
    // was still open, so showing it again would stack a duplicate.
    if (savedInstanceState == null) {
      ExtraServiceDataDialog.newInstance(nexoIdentifier).show(getFragmentManager(), null);
    }
  }

  @Override
  protected int getTitleId() {
    return R.string.title_fragment_extra_service;
  }

  @Override
  protected boolean isHomeAsUpEnabled() {
    return true;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_extra_service, container, false);
    ButterKnife.bind(this, view);

    // The filter is appended to the existing array rather than replacing it, so any filters
    // already set on the field, for example from the layout, stay in effect.
    mEditUUID.setFilters(ObjectArrays.concat(mEditUUID.getFilters(), hexInputFilter));
    mEditMajor.setFilters(ObjectArrays.concat(mEditMajor.getFilters(), hexInputFilter));
    mEditMinor.setFilters(ObjectArrays.concat(mEditMinor.getFilters(), hexInputFilter));
    // The expiry timer field gets no extra filter here; its text is checked only in
    // validateInputs.
    mEditServicesBitmask.setFilters(ObjectArrays.concat(mEditServicesBitmask.getFilters(), binaryInputFilter));

    return view;
  }

  /**
   * One handler serves all three scan buttons. The view id picks the scanner title and a request
   * code (1001 UUID, 1002 major, 1003 minor) that onActivityResult later uses to find the target
   * field.
   */
  @OnClick({R.id.scan_uuid, R.id.scan_major, R.id.scan_minor})
  public void onScanClicked(View view) {
    getController().getLogController().logUiTrace(getClass().getSimpleName(), "onScanClicked");

    Intent intent = new Intent(getContext(), ScannerActivity.class);
    if (view.getId() == R.id.scan_uuid) {
      intent.putExtra("com.brivibex.elstat.app.activity.EXTRA_TITLE", getString(R.string.title_scan_uuid));
      startActivityForResult(intent, 1001);
    } else if (view.getId() == R.id.scan_minor) {
      intent.putExtra("com.brivibex.elstat.app.activity.EXTRA_TITLE", getString(R.string.title_scan_minor));
      startActivityForResult(intent, 1003);
    } else if (view.getId() == R.id.scan_major) {
      intent.putExtra("com.brivibex.elstat.app.activity.EXTRA_TITLE", getString(R.string.title_scan_major));
      startActivityForResult(intent, 1002);
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // A cancelled scan leaves the fields unchanged. On success the text is set as is and passes
    // through the field's hex filter, so a scanned "ab-12" ends up as "AB12".
    if (resultCode == Activity.RESULT_OK) {
      String contents = data.getStringExtra("com.brivibex.elstat.app.activity.EXTRA_RESULT_CONTENTS");
      if (requestCode == 1001) {
        mEditUUID.setText(contents);
      } else if (requestCode == 1003) {
        mEditMinor.setText(contents);
      } else if (requestCode == 1002) {
        mEditMajor.setText(contents);
      }
    }
  }

  /**
   * Only empty fields are filled. Major and minor become four upper-case hex digits (258 becomes
   * "0102"), and the UUID goes through the hex filter, which drops any non-hex characters such as
   * dashes.
   */
  public void fillFromBeaconConfig(BeaconConfig beaconConfig) {
    if (TextUtils.isEmpty(mEditUUID.getText())) mEditUUID.setText(beaconConfig.getUUID());
    if (TextUtils.isEmpty(mEditMajor.getText())) {
      mEditMajor.setText(String.format(Locale.US, "%04X", beaconConfig.getMajor()));
    }
    if (TextUtils.isEmpty(mEditMinor.getText())) {
      mEditMinor.setText(String.format(Locale.US, "%04X", beaconConfig.getMinor()));
    }
  }

  /**
   * The mask with 0xff turns the signed byte into 0..255, so -128 gives "10000000" instead of a
   * 32-digit string. padStart widens short results to eight digits: 5 gives "101", which becomes
   * "00000101". A null argument throws on unboxing.
   */
  public void fillServicesBitmask(Byte servicesBitmask) {
    if (TextUtils.isEmpty(mEditServicesBitmask.getText())) {
      mEditServicesBitmask.setText(Strings.padStart(Integer.toBinaryString(servicesBitmask & 0xff), 8, '0'));
    }
  }

  /**
   * Like the other fill methods, this leaves a value the user has already entered in place.
   */
  public void fillServiceExpiryTimer(Integer serviceExpiryTimer) {
    if (TextUtils.isEmpty(mEditServiceExpiryTimer.getText())) {
      mEditServiceExpiryTimer.setText(String.valueOf(serviceExpiryTimer));
    }
  }

  @OnClick(R.id.button_next)
  public void onNextClicked() {
    getController().getLogController().logUiTrace(getClass().getSimpleName(), "onNextClicked");

    // The texts are passed as they stand, so any optional field that was left blank reaches the
    // dialog as an empty string.
    if (validateInputs()) {
      SetExtraServiceDataDialog.newInstance(
          nexoIdentifier,
          mEditUUID.getText().toString(),
          mEditMajor.getText().toString(),
          mEditMinor.getText().toString(),
          mEditServicesBitmask.getText().toString(),
          mEditServiceExpiryTimer.getText().toString())
          .show(getFragmentManager(), null);
    }
  }

  /**
   * Every check runs before the method returns, so all bad fields are flagged at once rather than
   * just the first. The method sets or clears the error on each layout and returns true only when
   * none has an error.
   */
  private boolean validateInputs() {
    boolean hasErrors = false;

    // UUID, major and minor are optional, but once one is given all three are required.
    if (!TextUtils.isEmpty(mEditUUID.getText())
        || !TextUtils.isEmpty(mEditMajor.getText())
        || !TextUtils.isEmpty(mEditMinor.getText())) {

      if (TextUtils.isEmpty(mEditUUID.getText())) {
        mInputUUID.setError(getString(R.string.validation_error_empty_field));
        hasErrors = true;
      } else if (mEditUUID.getText().length() < mInputUUID.getCounterMaxLength()) {
        mInputUUID.setError(getString(R.string.validation_error_length_stub, String.valueOf(mInputUUID.getCounterMaxLength())));
        hasErrors = true;
      } else {
        mInputUUID.setError(null);
      }

      if (TextUtils.isEmpty(mEditMajor.getText())) {
        mInputMajor.setError(getString(R.string.validation_error_empty_field));
        hasErrors = true;
      } else if (mEditMajor.getText().length() < mInputMajor.getCounterMaxLength()) {
        mInputMajor.setError(getString(R.string.validation_error_length_stub, String.valueOf(mInputMajor.getCounterMaxLength())));
        hasErrors = true;
      } else {
        mInputMajor.setError(null);
      }

      if (TextUtils.isEmpty(mEditMinor.getText())) {
        mInputMinor.setError(getString(R.string.validation_error_empty_field));
        hasErrors = true;
      } else if (mEditMinor.getText().length() < mInputMinor.getCounterMaxLength()) {
        mInputMinor.setError(getString(R.string.validation_error_length_stub, String.valueOf(mInputMinor.getCounterMaxLength())));
        hasErrors = true;
      } else {
        mInputMinor.setError(null);
      }

    } else {
      mInputUUID.setError(null);
      mInputMajor.setError(null);
      mInputMinor.setError(null);
    }

    // An empty timer is allowed. Integer.valueOf throws NumberFormatException for non-numeric text
    // or values past the int range, and an out-of-range number is thrown as the same exception so
    // both get one message: "0" and "70000" fail, while "1" and "65535" pass.
    if (!TextUtils.isEmpty(mEditServiceExpiryTimer.getText())) {
      try {
        int serviceExpiryTimer = Integer.valueOf(mEditServiceExpiryTimer.getText().toString());
        if (serviceExpiryTimer < 1 || serviceExpiryTimer > 65535) throw new NumberFormatException();
        mInputServiceExpiryTimer.setError(null);
      } catch (NumberFormatException e) {
        mInputServiceExpiryTimer.setError(getString(R.string.validation_error_service_expiry_timer));
        hasErrors = true;
      }
    } else {
      mInputServiceExpiryTimer.setError(null);
    }

    // The bitmask is optional. When given, it must reach the counter max length; the binary filter
    // has already limited it to 0 and 1.
    if (!TextUtils.isEmpty(mEditServicesBitmask.getText())) {
      if (mEditServicesBitmask.getText().length() < mInputServicesBitmask.getCounterMaxLength()) {
        mInputServicesBitmask.setError(getString(R.string.validation_error_length_stub,
            String.valueOf(mInputServicesBitmask.getCounterMaxLength())));
        hasErrors = true;
      } else {
        mInputServicesBitmask.setError(null);
      }
    } else {
      mInputServicesBitmask.setError(null);
    }

    // Errors from an earlier attempt are all cleared here once every field is valid.
    if (!hasErrors) {
      mInputUUID.setError(null);
      mInputMajor.setError(null);
      mInputMinor.setError(null);
      mInputServicesBitmask.setError(null);
      mInputServiceExpiryTimer.setError(null);
    }
    return !hasErrors;
  }

}

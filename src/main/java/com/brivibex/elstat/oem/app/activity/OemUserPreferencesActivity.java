/*
 * Lets a user edit per-user OEM settings: four capture and recording switches and a power saving
 * time chosen on a seek bar. onCreate reads the user email from the intent, loads the current
 * values from OemUserPreferences keyed by that email and fills the views. The seek bar listener
 * keeps savingTime in step with the slider, and onSaveClicked writes every value back under the
 * same email and finishes with RESULT_OK. Any other exit leaves the RESULT_CANCELED set at
 * creation.
 */
package com.brivibex.elstat.oem.app.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.SwitchCompat;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.brivibex.elstat.app.activity.BaseActivity;
import com.brivibex.elstat.live.oem.R;
import com.brivibex.elstat.oem.cache.OemUserPreferences;

public class OemUserPreferencesActivity extends BaseActivity {
  @BindView(R.id.content)
  LinearLayout mContent;
  @BindView(R.id.switch_end_of_line_data_capture)
  SwitchCompat mEndOfLineDataCapture;
  @BindView(R.id.switch_fridge_id_recording)
  SwitchCompat mFridgeIdRecording;
  @BindView(R.id.switch_asset_id_recording)
  SwitchCompat mAssetIdRecording;
  @BindView(R.id.switch_compressor_id_recording)
  SwitchCompat mCompressorIdRecording;
  @BindView(R.id.time_seek_bar)
  AppCompatSeekBar mSeekBar;
  @BindView(R.id.text_saving_time)
  TextView mTimeText;
  private String userEmail;
  private int savingTime;
  private int minSavingTime;
  /**
   * Progress is an offset from minSavingTime, so progress 0 means the minimum. For example, with a
   * minimum of 5, progress 10 gives savingTime 15, and the label is updated right away.
   */
  private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      savingTime = minSavingTime + progress;
      mTimeText.setText(getString(R.string.power_saving_time, savingTime));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Cancelled is set first so that back navigation, or any exit other than Save, reports no
    // change to the caller.
    setResult(RESULT_CANCELED);

    // This is null if the extra is absent, and that null is passed unchanged to every
    // OemUserPreferences read and write.
    userEmail = getIntent().getStringExtra("com.brivibex.elstat.oem.app.EXTRA_USER_EMAIL");
    minSavingTime = getResources().getInteger(R.integer.CONFIG_TOOL_SETTINGS_MIN_SAVING_TIME);
    final int maxSavingTime = getResources().getInteger(R.integer.CONFIG_TOOL_SETTINGS_MAX_SAVING_TIME);

    setContentView(R.layout.config_tool_activity_user_preferences);

    // Binding has to follow setContentView because the binder searches the inflated layout for its
    // views.
    ButterKnife.bind(this);

    // This stored value becomes the saved value if the user never moves the slider.
    savingTime = OemUserPreferences.getSavingTime(this, this.userEmail);
    this.mEndOfLineDataCapture.setChecked(OemUserPreferences.isEndOfLineDataCaptureEnabled(this, userEmail));
    this.mFridgeIdRecording.setChecked(OemUserPreferences.isRecordFridgeId(this, userEmail));
    this.mAssetIdRecording.setChecked(OemUserPreferences.isRecordAssetId(this, userEmail));
    this.mCompressorIdRecording.setChecked(OemUserPreferences.isRecordCompressorId(this, userEmail));
    mSeekBar.setProgress(savingTime - minSavingTime);
    mTimeText.setText(getString(R.string.power_saving_time, savingTime));
    mSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
    mSeekBar.setMax(maxSavingTime - minSavingTime);
  }

  @Override
  protected void onResume() {
    super.onResume();

    // The subtitle shows the installed version name and is cleared if the package lookup fails.
    if (getSupportActionBar() != null) {
      try {
        final PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        getSupportActionBar().setSubtitle(packageInfo.versionName);
      } catch (PackageManager.NameNotFoundException e) {
        getSupportActionBar().setSubtitle(null);
      }
    }
  }

  @OnClick(R.id.button_save)
  public void onSaveClicked() {
    // Records that this user has saved preferences at least once, separately from the individual
    // values.
    OemUserPreferences.setPreferencesSet(this, userEmail, true);
    OemUserPreferences.setEndOfLineDataCaptureEnabled(this, userEmail, this.mEndOfLineDataCapture.isChecked());
    OemUserPreferences.setRecordFridgeId(this, userEmail, this.mFridgeIdRecording.isChecked());
    OemUserPreferences.setRecordAssetId(this, userEmail, this.mAssetIdRecording.isChecked());
    OemUserPreferences.setRecordCompressorId(this, userEmail, this.mCompressorIdRecording.isChecked());
    // savingTime holds the last slider value, or the loaded value if the slider was never touched.
    OemUserPreferences.setSavingTime(this, userEmail, savingTime);

    setResult(RESULT_OK);

    finish();
  }
}

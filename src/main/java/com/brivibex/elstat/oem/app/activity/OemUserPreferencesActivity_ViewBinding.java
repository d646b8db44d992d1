/*
 * Connects OemUserPreferencesActivity's annotated fields to the views in its layout and sends save
 * button clicks to onSaveClicked. Each view is looked up as required and then cast to its field's
 * type, so a missing id or a wrong view class throws while this object is built rather than later.
 * unbind nulls the fields and removes the click listener, and it can run only once.
 */
package com.brivibex.elstat.oem.app.activity;

import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brivibex.elstat.live.oem.R;

public class OemUserPreferencesActivity_ViewBinding implements Unbinder {
  private OemUserPreferencesActivity target;
  /**
   * The save button is kept here only so that unbind can detach the listener attached to it.
   */
  private View saveButtonView;

  /**
   * This form uses the decor view as the lookup root, so call it after the layout is set.
   */
  public OemUserPreferencesActivity_ViewBinding(OemUserPreferencesActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public OemUserPreferencesActivity_ViewBinding(OemUserPreferencesActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.content, "field 'mContent'");
    target.mContent = Utils.castView(view, R.id.content, "field 'mContent'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.switch_end_of_line_data_capture, "field 'mEndOfLineDataCapture'");
    target.mEndOfLineDataCapture = Utils.castView(view, R.id.switch_end_of_line_data_capture, "field 'mEndOfLineDataCapture'", SwitchCompat.class);
    view = Utils.findRequiredView(source, R.id.switch_fridge_id_recording, "field 'mFridgeIdRecording'");
    target.mFridgeIdRecording = Utils.castView(view, R.id.switch_fridge_id_recording, "field 'mFridgeIdRecording'", SwitchCompat.class);
    view = Utils.findRequiredView(source, R.id.switch_asset_id_recording, "field 'mAssetIdRecording'");
    target.mAssetIdRecording = Utils.castView(view, R.id.switch_asset_id_recording, "field 'mAssetIdRecording'", SwitchCompat.class);
    view = Utils.findRequiredView(source, R.id.switch_compressor_id_recording, "field 'mCompressorIdRecording'");
    target.mCompressorIdRecording = Utils.castView(view, R.id.switch_compressor_id_recording, "field 'mCompressorIdRecording'", SwitchCompat.class);
    view = Utils.findRequiredView(source, R.id.time_seek_bar, "field 'mSeekBar'");
    target.mSeekBar = Utils.castView(view, R.id.time_seek_bar, "field 'mSeekBar'", AppCompatSeekBar.class);
    view = Utils.findRequiredView(source, R.id.text_saving_time, "field 'mTimeText'");
    target.mTimeText = Utils.castView(view, R.id.text_saving_time, "field 'mTimeText'", TextView.class);

    // The save button has no field in the activity; only its click handler is wired.
    view = Utils.findRequiredView(source, R.id.button_save, "method 'onSaveClicked'");
    saveButtonView = view;

    // DebouncingOnClickListener ignores rapid repeat clicks, so a double tap does not save and
    // finish twice.
    saveButtonView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSaveClicked();
      }
    });
  }

  @Override
  public void unbind() {
    // The target is copied to a local so its fields can still be cleared after this.target is
    // nulled. A second call finds null and throws.
    OemUserPreferencesActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mContent = null;
    target.mEndOfLineDataCapture = null;
    target.mFridgeIdRecording = null;
    target.mAssetIdRecording = null;
    target.mCompressorIdRecording = null;
    target.mSeekBar = null;
    target.mTimeText = null;

    // Removing the listener drops the anonymous listener's reference to the activity.
    saveButtonView.setOnClickListener(null);
    saveButtonView = null;
  }
}

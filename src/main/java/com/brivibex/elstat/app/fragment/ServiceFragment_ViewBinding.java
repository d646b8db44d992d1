/*
 * Connects the service screen's layout to a ServiceFragment. The constructor looks up each
 * required view in the source hierarchy and stores it in the fragment's fields. It also attaches
 * debounced click listeners that call the fragment's handlers for light, compressor, fan, heater,
 * buzzer, troubleshoot and the relay question's yes and no buttons. The clickable views are kept
 * in this object's own fields so unbind can detach their listeners later. unbind clears both the
 * fragment's fields and those listeners, and a second call throws.
 */
package com.brivibex.elstat.app.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brivibex.elstat.live.oem.R;

public class ServiceFragment_ViewBinding implements Unbinder {
  /**
   * Fragment receiving the views; unbind sets it to null, and that null is how a repeated unbind
   * is detected.
   */
  private ServiceFragment target;

  /**
   * Clickable view kept only so unbind can remove its listener; the seven fields that follow hold
   * the other clickable views the same way.
   */
  private View viewButtonLight;

  private View viewButtonComp;

  private View viewButtonFan;

  private View viewButtonHeater;

  private View viewButtonBuzzer;

  private View viewTroubleshootButton;

  private View viewRelayQuestionButtonNo;

  private View viewRelayQuestionButtonYes;

  public ServiceFragment_ViewBinding(final ServiceFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup is required: if the id is missing from the layout or the view is not of the
    // given class, the ButterKnife helper throws, and the quoted text names the field in that
    // error.
    target.mTempAppliance = Utils.findRequiredViewAsType(source, R.id.temp_appliance, "field 'mTempAppliance'", TextView.class);
    target.mTempEvaporator = Utils.findRequiredViewAsType(source, R.id.temp_evaporator, "field 'mTempEvaporator'", TextView.class);
    target.mTempCondenser = Utils.findRequiredViewAsType(source, R.id.temp_condenser, "field 'mTempCondenser'", TextView.class);
    target.mActivityMotion = Utils.findRequiredViewAsType(source, R.id.activity_motion, "field 'mActivityMotion'", TextView.class);
    target.mActivityDoor = Utils.findRequiredViewAsType(source, R.id.activity_door, "field 'mActivityDoor'", TextView.class);
    target.mIconLight = Utils.findRequiredViewAsType(source, R.id.icon_light, "field 'mIconLight'", ImageView.class);
    target.mIconCompressor = Utils.findRequiredViewAsType(source, R.id.icon_compressor, "field 'mIconCompressor'", ImageView.class);
    target.mIconFan = Utils.findRequiredViewAsType(source, R.id.icon_fan, "field 'mIconFan'", ImageView.class);
    target.mIconHeater = Utils.findRequiredViewAsType(source, R.id.icon_heater, "field 'mIconHeater'", ImageView.class);
    target.mIconBuzzer = Utils.findRequiredViewAsType(source, R.id.icon_buzzer, "field 'mIconBuzzer'", ImageView.class);
    // Views that are both stored and clickable are found once as a plain View and then cast with
    // castView, so one lookup serves both the field and the listener.
    view = Utils.findRequiredView(source, R.id.button_light, "field 'mButtonLight' and method 'onLightClicked'");
    target.mButtonLight = Utils.castView(view, R.id.button_light, "field 'mButtonLight'", LinearLayout.class);
    viewButtonLight = view;
    // DebouncingOnClickListener ignores rapid repeat clicks, so a quick double tap does not call
    // the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLightClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_comp, "field 'mButtonCompressor' and method 'onCompressorClicked'");
    target.mButtonCompressor = Utils.castView(view, R.id.button_comp, "field 'mButtonCompressor'", LinearLayout.class);
    viewButtonComp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCompressorClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_fan, "field 'mButtonFan' and method 'onFanClicked'");
    target.mButtonFan = Utils.castView(view, R.id.button_fan, "field 'mButtonFan'", LinearLayout.class);
    viewButtonFan = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFanClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_heater, "field 'mButtonHeater' and method 'onHeaterClicked'");
    target.mButtonHeater = Utils.castView(view, R.id.button_heater, "field 'mButtonHeater'", LinearLayout.class);
    viewButtonHeater = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHeaterClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_buzzer, "field 'mButtonBuzzer' and method 'onBuzzerClicked'");
    target.mButtonBuzzer = Utils.castView(view, R.id.button_buzzer, "field 'mButtonBuzzer'", LinearLayout.class);
    viewButtonBuzzer = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBuzzerClicked();
      }
    });
    // One progress bar each for light, compressor, fan and heater; none is bound for the buzzer.
    target.mLightDisabledProgress = Utils.findRequiredViewAsType(source, R.id.light_disabled_progress, "field 'mLightDisabledProgress'", ProgressBar.class);
    target.mCompressorDisabledProgress = Utils.findRequiredViewAsType(source, R.id.compressor_disabled_progress, "field 'mCompressorDisabledProgress'", ProgressBar.class);
    target.mFanDisabledProgress = Utils.findRequiredViewAsType(source, R.id.fan_disabled_progress, "field 'mFanDisabledProgress'", ProgressBar.class);
    target.mHeaterDisabledProgress = Utils.findRequiredViewAsType(source, R.id.heater_disabled_progress, "field 'mHeaterDisabledProgress'", ProgressBar.class);
    target.mRelayQuestionGroup = Utils.findRequiredViewAsType(source, R.id.relay_question_group, "field 'mRelayQuestionGroup'", LinearLayout.class);
    target.mRelayQuestionContent = Utils.findRequiredViewAsType(source, R.id.relay_question_content, "field 'mRelayQuestionContent'", TextView.class);
    target.mRelayQuestionTitle = Utils.findRequiredViewAsType(source, R.id.relay_question_title, "field 'mRelayQuestionTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.troubleshoot_button, "field 'mTroubleshootButton' and method 'onTroubleshootClicked'");
    target.mTroubleshootButton = Utils.castView(view, R.id.troubleshoot_button, "field 'mTroubleshootButton'", Button.class);
    viewTroubleshootButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTroubleshootClicked();
      }
    });
    // The relay question buttons get only a click handler and no field in the fragment, so unbind
    // clears just their listeners.
    view = Utils.findRequiredView(source, R.id.relay_question_button_no, "method 'onRelayButtonNo'");
    viewRelayQuestionButtonNo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRelayButtonNo();
      }
    });
    view = Utils.findRequiredView(source, R.id.relay_question_button_yes, "method 'onRelayButtonYes'");
    viewRelayQuestionButtonYes = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRelayButtonYes();
      }
    });
  }

  @Override
  public void unbind() {
    // The target is copied to a local before this.target is nulled, so the fields can still be
    // cleared; the null check makes a second unbind fail with IllegalStateException instead of
    // doing nothing.
    ServiceFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping the fragment's references lets the view hierarchy be garbage collected, even while
    // the fragment object itself lives on.
    target.mTempAppliance = null;
    target.mTempEvaporator = null;
    target.mTempCondenser = null;
    target.mActivityMotion = null;
    target.mActivityDoor = null;
    target.mIconLight = null;
    target.mIconCompressor = null;
    target.mIconFan = null;
    target.mIconHeater = null;
    target.mIconBuzzer = null;
    target.mButtonLight = null;
    target.mButtonCompressor = null;
    target.mButtonFan = null;
    target.mButtonHeater = null;
    target.mButtonBuzzer = null;
    target.mLightDisabledProgress = null;
    target.mCompressorDisabledProgress = null;
    target.mFanDisabledProgress = null;
    target.mHeaterDisabledProgress = null;
    target.mRelayQuestionGroup = null;
    target.mRelayQuestionContent = null;
    target.mRelayQuestionTitle = null;
    target.mTroubleshootButton = null;

    // The anonymous listeners hold the fragment, so removing them stops the views from keeping it
    // reachable; each stored view is then dropped too.
    viewButtonLight.setOnClickListener(null);
    viewButtonLight = null;
    viewButtonComp.setOnClickListener(null);
    viewButtonComp = null;
    viewButtonFan.setOnClickListener(null);
    viewButtonFan = null;
    viewButtonHeater.setOnClickListener(null);
    viewButtonHeater = null;
    viewButtonBuzzer.setOnClickListener(null);
    viewButtonBuzzer = null;
    viewTroubleshootButton.setOnClickListener(null);
    viewTroubleshootButton = null;
    viewRelayQuestionButtonNo.setOnClickListener(null);
    viewRelayQuestionButtonNo = null;
    viewRelayQuestionButtonYes.setOnClickListener(null);
    viewRelayQuestionButtonYes = null;
  }
}

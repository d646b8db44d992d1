/*
 * Opens RepairActivity once for every wizard type with a fixed controller identifier and checks
 * that none of them comes up with the active-alarms title. It then walks the rsf wizard by button
 * label to its answer of replacing the controller. Buttons are found by their visible text through
 * a depth-first search of the window's views. Each click is followed by draining the main looper,
 * so the next screen is in place before the next lookup. The last answer must finish the activity
 * with RESULT_OK and a result intent that asks for decommissioning.
 */
package com.brivibex.elstat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivibex.elstat.app.activity.Henson;
import com.brivibex.elstat.app.activity.RepairActivity;
import com.brivibex.elstat.live.oem.R;
import com.brivibex.elstat.model.device.NexoIdentifier;
import com.brivibex.elstat.repair.RepairGeneratorConstants.WizardType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Every alarm's wizard opens at its first screen from the shipped repair data; replacing the controller hands over to decommissioning. */
@RunWith(RobolectricTestRunner.class)
public class RepairWizardsTest {

  /**
   * The intent carries the controller identifier and the wizard type as extras. setup() takes the
   * activity through create, start and resume, so its first wizard screen is laid out when this
   * returns.
   */
  private RepairActivity open(WizardType type) {
    Intent intent = Henson.with(RuntimeEnvironment.getApplication()).repairIntentBuilder()
        .nexoIdentifier(new NexoIdentifier("Nexo", "NZ0000000001")).wizardType(type).build();
    return Robolectric.buildActivity(RepairActivity.class, intent).setup().get();
  }

  private void click(Activity activity, String text) {
    View button = find(activity.getWindow().getDecorView(), text);
    // Fails with the label in the message when no shown view has that text, and also when
    // performClick reports that no click listener ran.
    assertTrue("no button " + text, button != null && button.performClick());
    ShadowLooper.idleMainLooper();
  }

  private View find(View view, String text) {
    // Only shown views match, so a hidden screen left in the hierarchy with the same label is
    // never picked. Buttons match as well, since Button extends TextView; children are searched in
    // order and the first match wins.
    if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) return view;
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      View found = find(((ViewGroup) view).getChildAt(i), text);
      if (found != null) return found;
    }
    return null;
  }

  @Test
  public void wizardsOpenAndHandOverToDecommissioning() {
    for (WizardType type : WizardType.values()) {
      RepairActivity activity = open(type);
      // The wizard's name is the failure message, so a type that falls back to the active-alarms
      // screen is named in the report.
      assertNotEquals(type.name(), activity.getString(R.string.active_alarms_title), activity.getTitle().toString());
    }
    RepairActivity activity = open(WizardType.rsf);
    click(activity, "Next");
    click(activity, "No");
    click(activity, "Replace controller");
    assertTrue(activity.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("com.brivibex.elstat.app.activity.EXTRA_SHOULD_DECOMMISSION", false));
  }

  private static org.robolectric.shadows.ShadowActivity shadowOf(Activity activity) {
    return org.robolectric.Shadows.shadowOf(activity);
  }
}

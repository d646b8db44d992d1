package com.brivibex.elstat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brivibex.elstat.app.adapter.DevicesAdapter;
import com.brivibex.elstat.app.fragment.commissioning.DecommissioningCleanUpFragment;
import com.brivibex.elstat.live.oem.R;
import com.brivibex.elstat.request.BasicRequest;
import com.brivibex.elstat.stubs.ControllerStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import androidx.test.platform.app.InstrumentationRegistry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** Repair jobs from the service app's start: alarms read on connect, the repair list, its wizards against the controller stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RepairJobsTest extends AppHarness {
  private ControllerStandIn standIn;

  @Before
  public void commissionedControllerNearby() {
    // Asset bytes 0–6 hold "ASSET42" and bytes 7–15 are zeroed; the values in bytes 16–19 are
    // those named in the comment below.
    standIn = new ControllerStandIn("NA01234567");
    standIn.assetData[16] = (byte) 0xFF; // "ASSET42", FULL_OEM, customer 1 (the engineer's)
    System.arraycopy("ASSET42".getBytes(), 0, standIn.assetData, 0, 7);
    Arrays.fill(standIn.assetData, 7, 16, (byte) 0);
    standIn.assetData[17] = 38;
    standIn.assetData[18] = 64;
    standIn.assetData[19] = 64 + 1;
    // Made discoverable last, after the asset data is complete.
    standIn.makeDiscoverable();
  }

  @Test
  public void alarmsListAResolvedWizardRefreshesItAndOtherProblemsListsTheDefaults() throws Exception {
    standIn.events.add(new int[]{6, 495}); // RSF
    standIn.events.add(new int[]{16, 496}); // FRZ UP
    FragmentActivity main = connected();
    // With raised events, connecting opens the repair list instead of the device screen (compare
    // 547).
    assertEquals("RepairListFragment", shown(main).getClass().getSimpleName());
    assertEquals(Arrays.asList("Refrigeration system failure", "Freeze-up"), rows(main, R.id.repair_title));
    assertEquals(Arrays.<String>asList(), rows(main, R.id.resolved_title));
    standIn.events.clear(); // the controller hands its event log over once
    standIn.received.clear();

    // Opens the wizard for the first listed alarm.
    Activity repair = openWizard(main, "Refrigeration system failure");
    click(repair, "Next");
    until(shows(repair, "Tap the icon to switch the compressor. Does the compressor start and stop?"));
    // Waits for the state read before tapping, so the toggle starts from the controller's value.
    until(read(0x13)); // the compressor state initialises the toggle
    assertTrue(showsWithASize(repair.findViewById(R.id.repair_toggle_btn_compressor)));
    repair.findViewById(R.id.repair_toggle_btn_compressor).performClick();
    until(relay("compressor", true));
    click(repair, "Yes");
    until(read(0x14)); // next screen: the fan
    click(repair, "Yes");
    click(repair, "Alarm reset");
    // The wizard's result goes to the list, which then shows a resolved section.
    returnTo(main, repair);
    until(shows(main, "Resolved"));
    // The resolved alarm stays in the repair list and also gets one resolved row.
    assertEquals(Arrays.asList("Refrigeration system failure", "Freeze-up"), rows(main, R.id.repair_title));
    assertEquals(1, rows(main, R.id.resolved_title).size());
    shot(main, "repair-list-resolved");

    // With no open alarm chosen, the default problem list is shown.
    click(main, "Other problems");
    until(shows(main, "Lights"));
    assertEquals(Arrays.asList("Lights", "Fan", "Compressor"), rows(main, R.id.repair_title));
  }

  @Test
  public void backShowsAScreenWhoseButtonsWork() throws Exception {
    // The fault stays raised, so the sensor check keeps reporting it.
    standIn.events.add(new int[]{12, 495}); // PF2, still raised
    FragmentActivity main = connected();
    Activity repair = openWizard(main, "Condenser sensor fault");
    click(repair, "Check sensor");
    until(shows(repair, "The sensor fault is still reported."));
    click(repair, "Back");
    until(shows(repair, "Check sensor"));
    // find() only matches shown views, so null means the screen behind is really hidden after
    // Back.
    assertEquals(null, find(repair.getWindow().getDecorView(), "The sensor fault is still reported."));
    // The button on the screen that Back revealed must still respond.
    click(repair, "Check sensor");
    until(shows(repair, "The sensor fault is still reported."));
  }

  @Test
  public void wizardReadsAndWritesTheHtLimitChecksTheAlarmAndHandsOverToDecommissioning() throws Exception {
    standIn.events.add(new int[]{8, 495}); // HT
    FragmentActivity main = connected();
    Activity repair = openWizard(main, "Cabinet high temperature");
    click(repair, "Next");
    // The limit is read from the controller.
    until(shows(repair, "The high temperature alarm limit is 5.3 °C."));
    click(repair, "Change limit");
    until(shows(repair, "Save"));
    // The last EditText is on the topmost wizard screen.
    EditText limit = last(repair.getWindow().getDecorView(), EditText.class);
    assertEquals("5.3", limit.getHint().toString()); // the limit read before
    limit.setText("4.0");
    click(repair, "Save");
    until(shows(repair, "Check alarm now"));
    assertEquals(40, standIn.parameter(33));
    click(repair, "Check alarm now"); // the HT alarm is still raised
    click(repair, "Replace controller");
    returnTo(main, repair);
    // Replacing the controller hands over to the decommissioning clean-up screen.
    until(showsFragment(main, DecommissioningCleanUpFragment.class));
  }

  @Test
  public void serviceRelayQuestionOpensItsWizardWhichHandsOverToDecommissioning() throws Exception {
    FragmentActivity main = connected();
    // With no events, connecting opens the device screen.
    assertEquals("DeviceFragment", shown(main).getClass().getSimpleName());
    main.findViewById(R.id.button_service).performClick();
    until(shows(main, "Troubleshoot"));
    main.findViewById(R.id.button_light).performClick();
    run(main);
    until(relay("light", true));
    // The tool then asks whether the light works; answering No opens the matching wizard.
    assertTrue(main.findViewById(R.id.relay_question_group).isShown());
    main.findViewById(R.id.relay_question_button_no).performClick();
    Activity repair = wizardStartedBy(main);
    until(shows(repair, "Lights"));
    repair.findViewById(R.id.repair_toggle_btn_light).performClick();
    until(relay("light", false));
    click(repair, "No");
    click(repair, "Replace controller");
    returnTo(main, repair);
    until(showsFragment(main, DecommissioningCleanUpFragment.class));
  }

  // --- driving the screens

  private FragmentActivity connected() throws Exception {
    // The engineer account signs in before the app starts, so MainActivity opens on the dashboard.
    signIn("engineer@localhost", "engineer-pass");
    final FragmentActivity main = (FragmentActivity) launch("MainActivity");
    until(new Callable<Boolean>() { // the sign-in check shows the dashboard
      public Boolean call() throws Exception {
        return run(main).findViewById(R.id.button_devices_list) != null;
      }
    });
    main.findViewById(R.id.button_devices_list).performClick();
    until(new Callable<Boolean>() {
      public Boolean call() throws Exception {
        run(main);
        ListView devices = main.findViewById(R.id.list);
        return devices != null && devices.getAdapter() instanceof DevicesAdapter && ((DevicesAdapter) devices.getAdapter()).getDeviceCount() > 0;
      }
    });
    ListView devices = main.findViewById(R.id.list);
    devices.performItemClick(devices.getChildAt(0), 0, devices.getAdapter().getItemId(0));
    until(new Callable<Boolean>() {
      public Boolean call() throws Exception {
        run(main);
        String name = shown(main).getClass().getSimpleName();
        return name.equals("RepairListFragment") || name.equals("DeviceFragment");
      }
    });
    return main;
  }

  private static Fragment shown(FragmentActivity activity) {
    // The fragment currently placed in the main content frame.
    return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
  }

  private Activity openWizard(Activity main, String title) throws Exception {
    click(main, title);
    return wizardStartedBy(main);
  }

  /** The activity pauses and the RepairActivity it started opens (past BaseActivity's permission requests). */
  private Activity wizardStartedBy(Activity main) throws Exception {
    // Pauses main as the system would before the wizard shows; returnTo() resumes it.
    InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
    // Implicit intents with no component, such as the permission requests, are discarded until the
    // wizard's intent is next.
    while (shadowOf(main).peekNextStartedActivity() != null && shadowOf(main).peekNextStartedActivity().getComponent() == null) {
      shadowOf(main).getNextStartedActivity();
    }
    return follow(main);
  }

  /** The finished wizard's result goes back to the list's activity, which resumes. */
  private void returnTo(Activity main, Activity repair) throws Exception {
    // Precondition: the wizard must already have finished with its result.
    assertTrue(repair.isFinishing());
    shadowOf(main).receiveResult(repair.getIntent(), shadowOf(repair).getResultCode(), shadowOf(repair).getResultIntent());
    // Unlike OemJobsTest's back(), only onResume is called, matching the pause at 606.
    InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
    run(main);
  }

  private Callable<Boolean> read(final int procedure) {
    return new Callable<Boolean>() {
      public Boolean call() {
        return standIn.lastRequest(procedure) != null;
      }
    };
  }

  private static Callable<Boolean> showsFragment(final FragmentActivity activity, final Class<?> type) {
    return new Callable<Boolean>() {
      public Boolean call() throws Exception {
        // Runs pending work first so the fragment check sees the current state.
        run(activity);
        return type.isInstance(shown(activity));
      }
    };
  }

  private Callable<Boolean> relay(final String name, final boolean on) {
    return new Callable<Boolean>() {
      public Boolean call() {
        return standIn.relay(name) == on;
      }
    };
  }

  private static Callable<Boolean> shows(final Activity activity, final String text) {
    return new Callable<Boolean>() {
      public Boolean call() throws Exception {
        run(activity);
        return find(activity.getWindow().getDecorView(), text) != null;
      }
    };
  }

  private static void click(Activity activity, String text) throws Exception {
    until(shows(activity, text));
    // Often the match is a label inside a clickable layout, so the loop climbs to the first
    // ancestor with a click listener.
    View view = find(activity.getWindow().getDecorView(), text);
    while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
      view = (View) view.getParent();
    }
    // Rejects views that are laid out with zero size or lie outside the window, which a user could
    // not tap.
    assertTrue(text + " shows with a size", showsWithASize(view));
    // performClick returns true only when a listener handled the click.
    assertTrue(text, view.performClick());
    run(activity);
  }

  /** Laid out with a width and a height, and at least partly inside the window. */
  private static boolean showsWithASize(View view) {
    // getGlobalVisibleRect is false when the view is wholly clipped out of the window.
    return view.isShown() && view.getWidth() > 0 && view.getHeight() > 0 && view.getGlobalVisibleRect(new Rect());
  }

  /** The last view showing the text: on the topmost of the stacked wizard screens. */
  private static View find(View view, String text) {
    // Depth-first, a later match overwrites an earlier one, so the last match in view order wins.
    // contentEquals also matches styled text.
    View found = view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText()) ? view : null;
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      View inChild = find(((ViewGroup) view).getChildAt(i), text);
      found = inChild != null ? inChild : found;
    }
    return found;
  }

  /** The texts of the shown views with this id, in screen order (e.g. the titles of the list rows). */
  private static List<String> rows(Activity activity, int id) {
    List<String> texts = new ArrayList<>();
    // Pre-order traversal keeps the rows in view order.
    collect(activity.getWindow().getDecorView(), id, texts);
    return texts;
  }

  private static void collect(View view, int id, List<String> texts) {
    // Hidden views are skipped because isShown is false for them.
    if (view instanceof TextView && view.isShown() && view.getId() == id) texts.add(((TextView) view).getText().toString());
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      collect(((ViewGroup) view).getChildAt(i), id, texts);
    }
  }

  private static <T extends View> T last(View view, Class<T> type) {
    // Like find(), returns the last shown view of the type in view order.
    T found = type.isInstance(view) && view.isShown() ? type.cast(view) : null;
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      T inChild = last(((ViewGroup) view).getChildAt(i), type);
      found = inChild != null ? inChild : found;
    }
    return found;
  }
}

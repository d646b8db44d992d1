package com.brivibex.elstat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.brivibex.elstat.app.dialog.LegendDialog;
import com.brivibex.elstat.app.fragment.DashboardFragment;
import com.brivibex.elstat.app.fragment.DebugFragment;
import com.brivibex.elstat.app.fragment.ExtraServiceFragment;
import com.brivibex.elstat.app.fragment.UpgradeFragment;
import com.brivibex.elstat.cache.MainPreferences;
import com.brivibex.elstat.controller.controllers.CloudCallRetryAlarmReceiver;
import com.brivibex.elstat.controller.controllers.ServiceLogController;
import com.brivibex.elstat.widget.ControllerHistoryChart;
import com.brivibex.elstat.app.fragment.DeviceFragment;
import com.brivibex.elstat.app.fragment.DevicesListFragment;
import com.brivibex.elstat.app.fragment.EditParameterFragment;
import com.brivibex.elstat.app.fragment.ParameterListFragment;
import com.brivibex.elstat.app.fragment.ServiceFragment;
import com.brivibex.elstat.live.oem.R;
import com.brivibex.elstat.stubs.ControllerStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Service-app device jobs driven through the screens, from MainActivity signed in, against stand-in controllers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ServiceDeviceJobsTest extends AppHarness {
  private ControllerStandIn standIn;
  private AppCompatActivity main;

  @Before
  public void signedInWithControllersNearby() throws Exception {
    standIn = new ControllerStandIn("NA01234567").makeDiscoverable().commissionedFullOem("ASSET42", 1);
    signIn("engineer@localhost", "engineer-pass");
    // Launching only starts the main screen; every test waits for the dashboard itself before
    // tapping anything.
    main = (AppCompatActivity) launch("MainActivity");
  }

  @Test
  public void devicesListTogglesConnectShowsTheDeviceAndItsDebugScreen() throws Exception {
    final ListView list = devicesList();
    row(list).findViewById(R.id.button_buzzer).performClick(); // disconnected: connects with the buzzer on
    until(new Callable<Boolean>() { public Boolean call() throws Exception { run(main); return standIn.relay("buzzer"); } });
    until(new Callable<Boolean>() { public Boolean call() throws Exception { run(main); return texts(list).contains("Connected"); } });
    row(list).findViewById(R.id.button_light).performClick(); // connected: toggles the light
    until(new Callable<Boolean>() { public Boolean call() throws Exception { run(main); return standIn.relay("light"); } });
    shot(main, "devices-list");

    list.performItemClick(row(list), 0, 0);
    until(new Callable<Boolean>() { public Boolean call() throws Exception { run(main); return current() instanceof DeviceFragment; } });
    String shown = texts(main.findViewById(R.id.content_frame));
    // The device screen's texts are the failure message; the serial, firmware D18, asset and
    // connection state must all be on it.
    assertTrue(shown, shown.contains(standIn.serial) && shown.contains("D18") && shown.contains("ASSET42") && shown.contains("Connected"));
    shot(main, "device");

    shadowOf(main).clickMenuItem(R.id.action_debug); // debug screen: a raw procedure and its packets logged
    until(new Callable<Boolean>() { public Boolean call() throws Exception { run(main); return current() instanceof DebugFragment; } });
    main.findViewById(R.id.button_get_node_status).performClick();
    final ListView packets = (ListView) main.findViewById(R.id.packets_list);
    // A request logged under 95 and at least two rows in the packet list are required together.
    until(new Callable<Boolean>() { public Boolean call() throws Exception { run(main); return standIn.lastRequest(95) != null && packets.getAdapter().getCount() >= 2; } });
  }

  @Test
  public void serviceScreenShowsSensorsAndSwitchesRelays() throws Exception {
    standIn.doorOpen = true;
    open(R.id.button_service, ServiceFragment.class);
    // The displayed value is 4.5 × 9 / 5 + 32 = 40.1.
    until(new Callable<Boolean>() { public Boolean call() throws Exception { run(main); return texts(current().getView()).contains("40.1"); } }); // 4.5 C: parameter 12 asks for Fahrenheit
    final TextView door = (TextView) main.findViewById(R.id.activity_door);
    assertEquals(main.getString(R.string.label_door_open), door.getText().toString());
    assertEquals(main.getString(R.string.label_motion_detected), ((TextView) main.findViewById(R.id.activity_motion)).getText().toString());
    for (int id : new int[]{R.id.button_light, R.id.button_comp, R.id.button_fan, R.id.button_heater, R.id.button_buzzer}) {
      main.findViewById(id).performClick();
      run(main); // ButterKnife takes one click per looper turn
    }
    // Button ids map to relay names, for example button_comp to compressor, and all five relays
    // must be on at once.
    until(new Callable<Boolean>() { public Boolean call() throws Exception { run(main); return standIn.relay("light") && standIn.relay("compressor") && standIn.relay("fan") && standIn.relay("heater") && standIn.relay("buzzer"); } });
    shot(main, "service");
  }

  @Test
  public void parametersAreEditedWithinTheirRangeAppliedAndResetToDefaults() throws Exception {
    // Parameter 11 is set away from its default, so the reset below has something to change.
    standIn.parameters.get(11)[0] = 5; // differs from its default, 31
    open(R.id.button_device, ParameterListFragment.class);
    final ListView list = (ListView) current().getView().findViewById(R.id.listView);
    // The wait ends when eight parameters are listed.
    until(new Callable<Boolean>() { public Boolean call() throws Exception { run(main); return list.getAdapter() != null && list.getAdapter().getCount() == 8; } });
    shot(main, "parameters");
    // Reset runs before the edit, and the assertions expect both parameter 11 reset and the edited
    // parameter 31 written by the single apply.
    main.findViewById(R.id.reset_all_to_default).performClick();
    list.performItemClick(list.getChildAt(5), 5, 5); // the EDIT_TEXT one, 31: 0..200
    until(new Callable<Boolean>() { public Boolean call() throws Exception { run(main); return current() instanceof EditParameterFragment; } });
    EditText value = (EditText) main.findViewById(R.id.editText);
    // 500 is above the range 0..200, so saving must keep the edit screen open with an error
    // dialog, which is then dismissed.
    value.setText("500");
    main.findViewById(R.id.button_save).performClick();
    run(main);
    assertTrue(current() instanceof EditParameterFragment); // refused: out of range
    ShadowDialog.getLatestDialog().dismiss();
    // 70 lies within 0..200, so saving returns to the parameter list.
    value.setText("70");
    main.findViewById(R.id.button_save).performClick();
    until(new Callable<Boolean>() { public Boolean call() throws Exception { run(main); return current() instanceof ParameterListFragment; } });
    main.findViewById(R.id.apply_changes).performClick();
    until(new Callable<Boolean>() { public Boolean call() throws Exception { run(main); return current() instanceof DevicesListFragment; } });
    assertEquals(70, standIn.parameter(31));
    assertEquals(31, standIn.parameter(11));
  }

  @Test
  public void fullSyncFromTheDeviceScreenUploadsToTheCloud() throws Exception {
    // The screen passed is the device screen itself, so open's second wait passes at once and the
    // sync is awaited only through the uploads.
    open(R.id.button_full_sync, DeviceFragment.class);
    uploaded("data", "events", "parameters");
    assertEquals(standIn.serial, cloud.received("data").get(0).path("nexoController").path("serialNumber").asText());
  }

  @Test
  public void historyChartShowsTheControllerDataWithItsLegend() throws Exception {
    open(R.id.button_history, DeviceFragment.class);
    final Activity history = follow(main);
    until(new Callable<Boolean>() { public Boolean call() throws Exception { run(history); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the chart asks for its range after a delay
        // The wait ends once a request logged under 0x50 is present and the chart has more than
        // one data set.
        return standIn.lastRequest(0x50) != null && chart(history).getData().getDataSetCount() > 1; } });
    shot(history, "history");
    shadowOf(history).clickMenuItem(R.id.action_legend);
    run(history);
    // The legend dialog is expected to be the first fragment in the history screen's fragment
    // manager.
    LegendDialog legend = (LegendDialog) ((AppCompatActivity) history).getSupportFragmentManager().getFragments().get(0);
    assertEquals("Legend", ((MaterialDialog) legend.getDialog()).getTitleView().getText().toString());
  }

  @Test
  public void firmwareVersionIsPickedUploadedAndApplied() throws Exception {
    standIn.firmwareVersion = "D14";
    open(R.id.button_upgrade, UpgradeFragment.class);
    main.findViewById(R.id.button_change_version).performClick();
    run(main);
    MaterialDialog versions = (MaterialDialog) ShadowDialog.getLatestDialog();
    versions.setSelectedIndex(1); // D18
    versions.getActionButton(DialogAction.POSITIVE).performClick();
    run(main);
    assertEquals("D18", ((TextView) main.findViewById(R.id.selected_firmware)).getText().toString());
    main.findViewById(R.id.button_proceed_upgrade).performClick();
    // The wait ends once applyArgument is no longer -1 and the devices list is back.
    until(new Callable<Boolean>() { public Boolean call() throws Exception { run(main); return standIn.applyArgument != -1 && current() instanceof DevicesListFragment; } });
    // The first uploaded page is read as ISO-8859-1, so each byte maps to one character for the
    // header comparison.
    assertTrue(new String(standIn.firmwarePages.get(0), "ISO-8859-1").startsWith("NEXO firmware image cms100 D18"));
  }

  @Test
  public void extraServiceDataIsReadAndWritten() throws Exception {
    standIn.serviceFlags = 5;
    open(R.id.button_extra_service, ExtraServiceFragment.class);
    final TextView expiry = (TextView) main.findViewById(R.id.edit_service_expiry_timer);
    until(new Callable<Boolean>() { public Boolean call() throws Exception { run(main); return expiry.getText().length() > 0; } });
    assertEquals("3600", expiry.getText().toString());
    // The flags 5 are shown as eight binary digits: 5 is 101, padded to 00000101.
    assertEquals("00000101", ((TextView) main.findViewById(R.id.edit_services_bitmask)).getText().toString());
    ((TextView) main.findViewById(R.id.edit_uuid)).setText("6E65786F2E426561636F6E4944303001");
    ((TextView) main.findViewById(R.id.edit_minor)).setText("0304");
    ((TextView) main.findViewById(R.id.edit_services_bitmask)).setText("00000011");
    expiry.setText("600");
    main.findViewById(R.id.button_next).performClick();
    // The expiry is the last value awaited; the flags and beacon bytes are asserted after it
    // arrives.
    until(new Callable<Boolean>() { public Boolean call() throws Exception { run(main); return standIn.bluetoothExpiry == 600; } });
    // The entered bitmask 00000011 is written as 3.
    assertEquals(3, standIn.serviceFlags);
    assertEquals(3, standIn.beaconData[27]); // the new minor, 0304
    assertEquals(4, standIn.beaconData[28]);
  }

  @Test
  public void backgroundServiceSyncsTheControllerAndUploads() throws Exception {
    // The auto sync option is a dashboard menu item, so the dashboard must be current before it is
    // clicked.
    until(new Callable<Boolean>() { public Boolean call() throws Exception { run(main); return current() instanceof DashboardFragment; } });
    shadowOf(main).clickMenuItem(R.id.action_autosync_option); // the dashboard's auto sync option, on
    assertTrue(MainPreferences.getAutoSync(main));
    uploaded("data");
    assertEquals(standIn.serial, cloud.received("data").get(0).path("nexoController").path("serialNumber").asText());
  }

  /** Fires the app's upload alarms (service log, cloud-call retry) as they come due, until the cloud stand-in received each call. */
  private void uploaded(final String... calls) throws Exception {
    // Each pass first fires the matching alarms, then runs the main activity's work, then checks
    // the cloud. With no call names given, the first pass returns true.
    final ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
    until(new Callable<Boolean>() {
      public Boolean call() throws Exception {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
          // Alarms are told apart by the receiver class of their saved intent; alarms for other
          // receivers are left scheduled.
          String receiver = shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName();
          if (receiver.equals(CloudCallRetryAlarmReceiver.class.getName()) || receiver.equals(ServiceLogController.ServiceLogUploadAlarmReceiver.class.getName())) {
            alarms.fireAlarm(alarm);
          }
        }
        run(main);
        for (String call : calls) {
          // One received request per name is enough, and the names may arrive in any order.
          if (cloud.received(call).isEmpty()) return false;
        }
        return true;
      }
    });
  }

  /** Connects through the devices list, then opens a screen from the device screen with one of its buttons. */
  private void open(int button, final Class<?> screen) throws Exception {
    final ListView list = devicesList();
    list.performItemClick(row(list), 0, 0);
    until(new Callable<Boolean>() { public Boolean call() throws Exception { run(main); return current() instanceof DeviceFragment && standIn.serial.equals(((TextView) main.findViewById(R.id.serial_number)).getText().toString()); } });
    main.findViewById(button).performClick();
    until(new Callable<Boolean>() { public Boolean call() throws Exception { run(main); return screen.isInstance(current()); } });
  }

  /** The dashboard's devices button, then the list once the stand-in is shown in it. */
  private ListView devicesList() throws Exception {
    until(new Callable<Boolean>() { public Boolean call() throws Exception { run(main); return current() instanceof DashboardFragment; } });
    main.findViewById(R.id.button_devices_list).performClick();
    until(new Callable<Boolean>() { public Boolean call() throws Exception { run(main); return current() instanceof DevicesListFragment && texts(current().getView()).contains(standIn.serial); } });
    return (ListView) current().getView().findViewById(R.id.list);
  }

  private static ControllerHistoryChart chart(Activity history) {
    // The chart is taken as the first child of the history screen's content_frame.
    return (ControllerHistoryChart) ((ViewGroup) history.findViewById(R.id.content_frame)).getChildAt(0);
  }

  private static View row(ListView list) {
    return list.getChildAt(0);
  }

  private Fragment current() {
    return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
  }

  private static String texts(android.view.View v) {
    // Each TextView, buttons and edit fields included, adds its text followed by a newline; views
    // that are neither TextView nor ViewGroup add nothing.
    if (v instanceof TextView) return ((TextView) v).getText() + "\n";
    StringBuilder sb = new StringBuilder();
    if (v instanceof android.view.ViewGroup) {
      for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) sb.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
    }
    return sb.toString();
  }
}

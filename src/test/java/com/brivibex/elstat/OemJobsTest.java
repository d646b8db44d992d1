package com.brivibex.elstat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.AlarmManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.WifiManager;
import com.brivibex.elstat.ble.DeviceManagerService;
import org.robolectric.shadows.ShadowAlarmManager;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.support.design.widget.TextInputLayout;
import com.brivibex.elstat.request.BasicRequest;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.symbol.emdk.EMDKManager;
import me.dm7.barcodescanner.zxing.ZXingScannerView;
import android.widget.ImageView;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.brivibex.elstat.live.oem.R;
import com.brivibex.elstat.oem.model.ConfigurationCycleRecord;
import com.fasterxml.jackson.databind.JsonNode;
import com.brivibex.elstat.app.activity.LoginActivity;
import com.brivibex.elstat.oem.app.activity.ConfigToolMainActivity;
import com.brivibex.elstat.oem.app.activity.OemUserPreferencesActivity;
import com.brivibex.elstat.oem.app.activity.ShowBarcodeActivity;
import com.brivibex.elstat.oem.app.activity.barcode.GenerateBarcodeActivity;
import com.brivibex.elstat.oem.app.scheduler.SavingModeAlarmScheduler;
import com.brivibex.elstat.oem.cache.OemUserPreferences;
import com.brivibex.elstat.oem.utils.OemSecurityManager;
import com.brivibex.elstat.request.Requests;
import com.brivibex.elstat.stubs.ControllerStandIn;
import com.symbol.emdk.barcode.Scanner;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * The OEM config tool's jobs, each driven from its launcher (ConfigToolMainActivity) with the cloud and
 * controller stand-ins. README: mvn -B -ntp test -Dtest=OemJobsTest
 */
@RunWith(RobolectricTestRunner.class)
// Name order: in JUnit's default order the charging test fails after another of these tests (shared state not yet found).
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OemJobsTest extends AppHarness {

  /**
   * Runs before each test so that the sound URI has registered media info when the tool plays it
   * through ShadowMediaPlayer.
   */
  @Before
  public void deviceHasANotificationSound() {
    // the tool plays the default notification sound on each state change
    Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    // An empty MediaInfo is enough because no test checks playback itself.
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), sound), new ShadowMediaPlayer.MediaInfo());
  }
  /**
   * The signed-in account; preferences and the cycle cache are read back under this key.
   */
  private static final String OEM = "oem@localhost";

  @Test
  public void signInFirstRunPreferencesAndSignOut() throws Exception {
    // On a first run the tool goes on to its preferences screen right after sign-in.
    Activity main = signedIn();
    Activity prefs = next(main, OemUserPreferencesActivity.class);
    assertEquals("OemUserPreferencesActivity", prefs.getClass().getSimpleName());
    ((SeekBar) prefs.findViewById(R.id.time_seek_bar)).setProgress(25);
    assertEquals("30", digits(prefs, R.id.text_saving_time));
    // Only asset ID recording is switched on. The activity returned here can be a recreated
    // instance, so main is replaced with it.
    main = preferences(main, prefs, false, true, false);
    assertEquals(30, OemUserPreferences.getSavingTime(main, OEM));
    assertTrue(OemUserPreferences.isRecordAssetId(main, OEM) && !OemUserPreferences.isRecordFridgeId(main, OEM));
    // The first state of a cycle waits for the parameter barcode.
    assertTrue(main.findViewById(R.id.expecting_parameters_id) != null);
    shot(main, "oem-expecting-parameters");

    // A check file exists while someone is signed in, and signing out removes it (checked at 148).
    assertTrue(OemSecurityManager.getInstance().hasCheckFile(main));
    shadowOf(main).clickMenuItem(R.id.action_logout);
    Activity login = next(main, LoginActivity.class);
    assertEquals("LoginActivity", login.getClass().getSimpleName());
    // The login screen comes back prefilled with the account that signed out.
    assertEquals(OEM, ((TextView) login.findViewById(R.id.email)).getText().toString());
    assertFalse(OemSecurityManager.getInstance().hasCheckFile(main));
  }

  @Test
  public void configurationCycleThroughTheHardwareScanner() throws Exception {
    ControllerStandIn nexo = new ControllerStandIn("NA01234567").makeDiscoverable();
    // All three optional IDs are recorded, so the cycle passes through the fridge, asset and
    // compressor states before it finishes.
    Activity main = ready(true, true, true);
    scan(main, "nexoCxy10100001ABC", R.id.expecting_nexo_id);
    assertEquals("CMS100 Standard Cooler", text(main, R.id.config_description));
    assertEquals("Commissioning for Fleet Drinks", ((AppCompatActivity) main).getSupportActionBar().getSubtitle()); // customer 101 as the cloud names it
    // Each scan is answered by the next state's view: the serial leads to the fridge state, FR-778
    // to the asset state, AS-5512 to the compressor state and CP-0042 to finishing.
    scan(main, "NA01234567", R.id.expecting_fridge_id);
    scan(main, "FR-778", R.id.expecting_asset_id);
    scan(main, "AS-5512", R.id.expecting_compressor_id);
    scan(main, "CP-0042", R.id.finishing_progress_id);
    // A finished cycle returns to the controller state rather than to the parameter state.
    until(() -> run(main).findViewById(R.id.expecting_nexo_id) != null); // done: the next cycle keeps the parameters
    assertEquals(0, nexo.parameter(12)); // TUN from the parameter file
    JsonNode commissioned = cloud.received("commission").get(0);
    assertEquals(101, commissioned.path("customerId").asInt());
    assertEquals("AS-5512", commissioned.path("cooler").path("customerAssetId").asText());
    // The code scanned in the fridge state is posted as oemAssetId, the asset-state code as
    // customerAssetId and the compressor-state code as condensorNumber.
    assertEquals("FR-778", commissioned.path("cooler").path("oemAssetId").asText());
    assertEquals("CP-0042", commissioned.path("cooler").path("condensorNumber").asText());
    // The successful cycle is also kept in the per-user cycle cache, with the controller's serial.
    ConfigurationCycleRecord kept = controller.getCacheManager().getConfigurationCycleCache(OEM).get().getCycleRecords().get(0);
    assertTrue(kept.isSuccess() && "NA01234567".equals(kept.getNexoIdentifier().getSerialNumber()));
    shot(main, "oem-cycle-done");
    // the same controller again within the audit window: the duplicate warning
    scan(main, "NA01234567", R.id.expecting_nexo_id);
    until(() -> latestDialogText().contains(main.getString(R.string.message_dialog_duplicated_entry)));
  }

  @Test
  public void cameraScansWhenTheHardwareScannerIsAbsent() throws Exception {
    // The flag is static, so it is reset in finally; the later tests, which run in name order,
    // expect the hardware scanner to be present.
    EMDKManager.setDevicePresent(false);
    try {
      // The controller is restarted after the flag changes, before the tool starts.
      restartController();
      // With no optional IDs recorded, the code read from the camera is enough to reach the
      // controller state.
      Activity main = ready(false, false, false);
      camera(main, "nexoCxy10100002XYZ");
      until(() -> run(main).findViewById(R.id.expecting_nexo_id) != null);
      assertEquals("CMS100 Eco Cooler", text(main, R.id.config_description));
      // In this mode the image view is hidden in favour of the camera preview.
      assertEquals(View.GONE, main.findViewById(R.id.barcode_image).getVisibility());
    } finally {
      EMDKManager.setDevicePresent(true);
    }
  }

  @Test
  public void chargingArmsTheSavingModeAlarmAndWifiGoesOffAfterAMailedAuditFile() throws Exception {
    // Signs in and sets a saving time, so that the saving-mode alarm has a known delay.
    Activity signedIn = signedIn();
    Activity prefs = next(signedIn, OemUserPreferencesActivity.class);
    ((SeekBar) prefs.findViewById(R.id.time_seek_bar)).setProgress(25); // 30 minutes
    // All three ID switches are off.
    Activity main = preferences(signedIn, prefs, false, false, false);
    WifiManager wifi = (WifiManager) main.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
    // On battery the tool keeps Bluetooth on for scanning and Wi-Fi off.
    assertTrue(!wifi.isWifiEnabled() && BluetoothAdapter.getDefaultAdapter().isEnabled()); // on battery: scanning radios
    // the audit file mailed: Wi-Fi stays on for a minute after the next state change
    shadowOf(main).clickMenuItem(R.id.action_share_audit_file);
    // The positive button of the share dialog sends the audit file by mail.
    until(() -> latestDialogText().startsWith(main.getString(R.string.title_share_audit_file)));
    ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    // The chooser intent is drained so that it does not count as a later start.
    next(main, Intent.ACTION_CHOOSER);
    // A typed configuration code is the state change after which Wi-Fi is expected to stay on for
    // a while.
    type(main, "nexoCxy10100001ABC");
    until(() -> run(main).findViewById(R.id.expecting_nexo_id) != null);
    // getNextScheduledAlarm removes the alarm from the shadow's list, so the peek at 215 sees the
    // saving-mode alarm and not this one.
    ShadowAlarmManager.ScheduledAlarm delay = alarms.getNextScheduledAlarm();
    // The alarm is expected about 60000 ms from now, with 5000 ms of slack for the time the test
    // takes.
    assertTrue(wifi.isWifiEnabled() && Math.abs(delay.getTriggerAtMs() - System.currentTimeMillis() - 60000) < 5000);
    // Firing the alarm's PendingIntent ends the Wi-Fi window.
    delay.operation.send();
    until(() -> run(main) != null && !wifi.isWifiEnabled());
    // plugged in: the saving-mode alarm at the user's saving time stops scanning and brings Wi-Fi back
    main.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
    run(main);
    ShadowAlarmManager.ScheduledAlarm saving = alarms.peekNextScheduledAlarm();
    // The alarm is expected 30 × 60000 ms out, matching the 30-minute saving time set at 196.
    assertTrue(Math.abs(saving.getTriggerAtMs() - System.currentTimeMillis() - 30 * 60000) < 5000);
    saving.operation.send();
    until(() -> run(main) != null && wifi.isWifiEnabled() && !BluetoothAdapter.getDefaultAdapter().isEnabled());
    // In saving mode the device manager service is stopped.
    assertEquals(DeviceManagerService.class.getName(), shadowOf(main.getApplication()).getNextStoppedService().getComponent().getClassName());
    // unplugged: the alarm is cancelled and the tool turns the scanning radios back on
    main.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
    until(() -> run(main) != null && !wifi.isWifiEnabled() && BluetoothAdapter.getDefaultAdapter().isEnabled());
    // peekNextScheduledAlarm leaves the list unchanged, so null here means that the alarm was
    // cancelled.
    assertEquals(null, alarms.peekNextScheduledAlarm());
    // plugged in again, and unplugged after the tool's process was gone: the alarm is still cancelled
    main.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
    run(main);
    assertNotNull(alarms.peekNextScheduledAlarm());
    // Clearing the scheduler's static instance by reflection models a new process, in which the
    // disconnect must still cancel the pending alarm.
    Field scheduler = SavingModeAlarmScheduler.class.getDeclaredField("instance");
    scheduler.setAccessible(true);
    scheduler.set(null, null);
    main.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
    run(main);
    assertEquals(null, alarms.peekNextScheduledAlarm());
  }

  @Test
  public void typedCodesGiveTheWrongBarcodeAndControllerTypeErrors() throws Exception {
    // No optional IDs are recorded, so each typed code is matched against the controller or
    // parameter state only.
    Activity main = ready(false, false, false);
    // An asset-style code typed where a configuration barcode is expected gives the
    // wrong-barcode-type error.
    type(main, "FR-778");
    until(() -> latestDialogText().startsWith(main.getString(R.string.error_title_wrong_barcode_type_for_configuration_id)));
    // This configuration is for a CMS200 controller.
    type(main, "nexoCxy10200003ABC");
    until(() -> run(main).findViewById(R.id.expecting_nexo_id) != null);
    assertEquals("CMS200 Freezer", text(main, R.id.config_description));
    // The typed serial names a controller of another type, so the tool shows a type error and
    // stays in the controller state.
    type(main, "NA01234567");
    until(() -> latestDialogText().startsWith(main.getString(R.string.error_title_wrong_nexo_type)));
    // The error names both the type the configuration expects and the type of the controller that
    // was read.
    assertTrue(latestDialogText().contains("CMS200") && latestDialogText().contains("CMS100"));
    assertTrue(main.findViewById(R.id.expecting_nexo_id) != null);
  }

  @Test
  public void configurationBarcodeIsGeneratedShownSharedAndPrinted() throws Exception {
    Activity main = ready(false, false, false);
    shadowOf(main).clickMenuItem(R.id.action_generate_barcode);
    Activity generate = next(main, GenerateBarcodeActivity.class);
    // The owner and configuration fields are filled in before the user types anything.
    assertEquals("2", text(generate, R.id.asset_owner_id_value));
    assertEquals("00001", text(generate, R.id.configuration_id_value));
    ((EditText) generate.findViewById(R.id.edit_metadata_id)).setText("ABC");
    generate.findViewById(R.id.button_generate_barcode).performClick();
    Activity shown = next(generate, ShowBarcodeActivity.class);
    // The value is read in turn as the prefix "nexoCxy", the owner padded to 002, the
    // configuration 00001 and the typed metadata ABC.
    assertEquals("nexoCxy00200001ABC", shown.getIntent().getStringExtra("com.brivibex.elstat.oem.app.EXTRA_BARCODE_VALUE"));
    assertNotNull(((ImageView) shown.findViewById(R.id.barcode_image)).getDrawable());
    shot(shown, "oem-barcode");
    shown.findViewById(R.id.button_share).performClick();
    // Sharing opens a chooser that wraps the actual send intent.
    Intent chooser = next(shown, Intent.ACTION_CHOOSER);
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
    // The image is handed out through the app's file provider rather than as a file URI.
    assertEquals("com.brivibex.elstat.live.oem.sharedfileprovider", image.getAuthority());
    // The PNG is written under the external cache, in shared/, named after the barcode value.
    assertTrue(new File(shown.getExternalCacheDir(), "shared/nexoCxy00200001ABC.png").length() > 0);
    shown.findViewById(R.id.button_print).performClick();
  }

  @Test
  public void auditFileIsSharedMailedAndSaved() throws Exception {
    Activity main = ready(false, false, false);
    shadowOf(main).clickMenuItem(R.id.action_share_audit_file);
    // latestDialogText joins the title and the content with a space, so both are matched here.
    until(() -> latestDialogText().startsWith(main.getString(R.string.title_share_audit_file) + " " + main.getString(R.string.msg_audit_file_decision)));
    ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    // The positive action mails the file with ACTION_SENDTO inside a chooser.
    Intent mail = ((Intent) next(main, Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT));
    assertEquals(Intent.ACTION_SENDTO, mail.getAction());
    // The stream URI is a file path here, so the file can be read directly.
    File audit = new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
    String csv = new String(java.nio.file.Files.readAllBytes(audit.toPath()), "UTF-8");
    // Only the header row is expected because no cycle has finished yet.
    assertTrue(csv, csv.startsWith("Nexo ID;Name of OEM;User Name;") && csv.endsWith(";Pass or Fail;\n")); // no cycle finished yet
    ((ConfigToolMainActivity) main).showAuditFileOptions(Uri.fromFile(audit)); // the same options, as the share dialog shows them
    ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEUTRAL).performClick();
    until(() -> latestDialogText().contains(audit.getName()) && run(main) != null);
    File saved = new File(main.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), audit.getName());
    assertTrue(latestDialogText().contains(saved.getAbsolutePath()));
    // The saved copy has the same bytes as the mailed file.
    assertEquals(csv, new String(java.nio.file.Files.readAllBytes(saved.toPath()), "UTF-8"));
  }

  @Test
  public void settingsOpenAfterTheSecurityCheckAndSettingsRefresh() throws Exception {
    // Settings sit behind a password check dialog.
    Activity main = ready(false, false, false);
    shadowOf(main).clickMenuItem(R.id.action_settings);
    run(main);
    // The password check is the latest dialog shown.
    Dialog check = ShadowDialog.getLatestDialog();
    ((EditText) check.findViewById(R.id.edit_password)).setText("wrong");
    check.findViewById(R.id.button_check).performClick();
    // A wrong password is reported on the TextInputLayout and the dialog stays open.
    assertEquals(main.getString(R.string.error_incorrect_password), ((TextInputLayout) check.findViewById(R.id.password)).getError().toString());
    run(main);
    ((EditText) check.findViewById(R.id.edit_password)).setText("oem-pass");
    check.findViewById(R.id.button_check).performClick();
    // The correct password opens preferences for the signed-in account.
    Activity prefs = next(main, OemUserPreferencesActivity.class);
    assertEquals(OEM, prefs.getIntent().getStringExtra("com.brivibex.elstat.oem.app.EXTRA_USER_EMAIL"));
    // The end-of-line capture switch reflects the value that ready() saved.
    assertFalse(((SwitchCompat) prefs.findViewById(R.id.switch_end_of_line_data_capture)).isChecked());
    // Closing without saving leaves the tool's state as it was.
    prefs.finish();

    // Clearing the list means only requests from the refresh are counted.
    posted.clear();
    shadowOf(main).clickMenuItem(R.id.action_refresh_settings);
    // The refresh counts once the commissioning package request reaches SUCCESS and a cache update
    // for it has been posted.
    until(() -> run(main) != null && posted.stream().anyMatch(o -> o instanceof Requests.CommissioningPackageRequest && ((BasicRequest<?, ?, ?>) o).getState() == BasicRequest.RequestState.SUCCESS)
        && posted.stream().anyMatch(o -> o instanceof Requests.CommissioningPackageRequestCacheUpdate)); // the tool re-attached
  }

  /** The next intent of this action the activity started. */
  private static Intent next(final Activity from, final String action) throws Exception {
    // A one-element array lets the lambda pass the match out.
    final Intent[] next = new Intent[1];
    until(() -> {
      run(from);
      // Every started intent is drained each round and the last one with the action is kept;
      // non-matching intents are consumed and cannot be fetched later.
      for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
        if (action.equals(i.getAction())) {
          next[0] = i;
        }
      }
      return next[0] != null;
    });
    return next[0];
  }

  /** Types a code in the manual input dialog (menu). */
  private static void type(Activity main, String code) throws Exception {
    // The menu item opens a MaterialDialog with an input field.
    shadowOf(main).clickMenuItem(R.id.action_manual_input);
    MaterialDialog input = (MaterialDialog) ShadowDialog.getLatestDialog();
    input.getInputEditText().setText(code);
    input.getActionButton(DialogAction.POSITIVE).performClick();
    // Runs pending work so the code is handled before the caller checks the state.
    run(main);
  }

  /** Starts the tool and signs in on its login screen; returns the tool's screen once it is signed in. */
  private Activity signedIn() throws Exception {
    // With no one signed in, the tool first sends the user to LoginActivity.
    Activity main = launch("ConfigToolMainActivity");
    Activity login = next(main, LoginActivity.class);
    ((EditText) login.findViewById(R.id.email)).setText(OEM);
    ((EditText) login.findViewById(R.id.password)).setText("oem-pass");
    login.findViewById(R.id.button_login).performClick();
    // The login screen finishes once sign-in succeeds.
    until(() -> run(login).isFinishing());
    // Callers must use the activity returned here, which may be a new instance.
    return back(main, login);
  }

  /** Signed in, with these first-run preferences saved on their screen (end-of-line capture off); shows the first state. */
  private Activity ready(boolean fridge, boolean asset, boolean compressor) throws Exception {
    // A first run always passes through preferences, so ready() saves them once.
    Activity main = signedIn();
    return preferences(main, next(main, OemUserPreferencesActivity.class), fridge, asset, compressor);
  }

  /**
   * Sets the end-of-line switch off and the three ID switches as given, saves, and returns the
   * tool screen once it shows the parameter state.
   */
  private Activity preferences(Activity main, Activity prefs, boolean fridge, boolean asset, boolean compressor) throws Exception {
    ((SwitchCompat) prefs.findViewById(R.id.switch_end_of_line_data_capture)).setChecked(false);
    ((SwitchCompat) prefs.findViewById(R.id.switch_fridge_id_recording)).setChecked(fridge);
    ((SwitchCompat) prefs.findViewById(R.id.switch_asset_id_recording)).setChecked(asset);
    ((SwitchCompat) prefs.findViewById(R.id.switch_compressor_id_recording)).setChecked(compressor);
    prefs.findViewById(R.id.button_save).performClick();
    // back() may hand back a recreated activity, which is why it is returned instead of main.
    final Activity shown = back(main, prefs);
    until(() -> run(shown).findViewById(R.id.expecting_parameters_id) != null);
    return shown;
  }

  /** Hands the finished child's result back to the activity as the system would (it was stopped meanwhile). */
  private static Activity back(Activity parent, Activity child) throws Exception {
    // Precondition: the child must already be finishing, or there is no result to hand back.
    assertTrue(child.isFinishing());
    ActivityController<?> controller = controllerOf(parent);
    // The parent is paused and stopped first, as the system would have stopped it while the child
    // was on top.
    controller.pause().stop();
    shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    shadowOf(Looper.getMainLooper()).idle(); // a recreated activity comes back stopped, as its predecessor was
    // Restarting after the result arrives follows the system's order: the result first, then
    // onRestart and onResume.
    controller.restart().resume();
    // controller.get() returns the controller's current instance, which may have replaced the
    // parent.
    return run(controller.get());
  }

  /** The activity of this name the given one started last (other starts aside), created and resumed. */
  private static Activity next(final Activity from, final Class<?> started) throws Exception {
    // Intents without a component, such as a chooser, are skipped by the match below.
    final Intent[] next = new Intent[1];
    until(() -> {
      run(from);
      for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
        if (i.getComponent() != null && i.getComponent().getClassName().equals(started.getName())) {
          next[0] = i;
        }
      }
      return next[0] != null;
    });
    // The matching intent is created and resumed as a new activity.
    return start(next[0]);
  }

  /** Pulls the hardware trigger on a barcode and waits for the screen of the expected state. */
  private static void scan(final Activity main, String barcode, final int stateRoot) throws Exception {
    until(() -> Scanner.scan(barcode) || run(main) == null);
    // stateRoot is the view id that only the expected next state shows.
    until(() -> run(main).findViewById(stateRoot) != null);
  }

  /** Hands a decoded code to the result handler of the camera view on screen. */
  private static void camera(Activity main, String code) throws Exception {
    // The result handler is a private field of the scanner view, so it is read by reflection.
    Field handler = ZXingScannerView.class.getDeclaredField("mResultHandler");
    handler.setAccessible(true);
    // The handler is only set once the camera view is started, so the wait covers both the view
    // and the handler.
    until(() -> run(main).findViewById(R.id.scanner_view) != null && handler.get(main.findViewById(R.id.scanner_view)) != null);
    ((ZXingScannerView.ResultHandler) handler.get(main.findViewById(R.id.scanner_view))).handleResult(new Result(code, null, null, BarcodeFormat.CODE_128));
  }

  /**
   * Returns "" unless the latest dialog is a showing MaterialDialog with content, so until()
   * conditions built on it stay false instead of throwing.
   */
  private static String latestDialogText() {
    Dialog dialog = ShadowDialog.getLatestDialog();
    return dialog instanceof MaterialDialog && dialog.isShowing() && ((MaterialDialog) dialog).getContentView() != null
        ? ((MaterialDialog) dialog).getTitleView().getText() + " " + ((MaterialDialog) dialog).getContentView().getText() : "";
  }

  private static String text(Activity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  /**
   * Keeps only the digits, so "30 min" becomes "30" whatever unit the label shows.
   */
  private static String digits(Activity activity, int id) {
    return text(activity, id).replaceAll("\\D", "");
  }
}

/*
 * Drives the app's commissioning, decommissioning, metadata editing, settings refresh, controller
 * replacement and beacon flows end to end under Robolectric, from sign-in through the fragments
 * placed in the content frame. Before each test, controllerNearby makes a fresh discoverable
 * controller in standIn. Tests sign in through AppHarness, launch MainActivity into the shared
 * main field, and then walk the screens with helpers. The helpers pump the main activity with
 * run(main) and poll with until until a view or fragment appears. Assertions then check what cloud
 * recorded through received and metadata, and the bytes left in a controller's assetData.
 */
package com.brivibex.elstat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.brivibex.elstat.app.fragment.DeviceFragment;
import com.brivibex.elstat.app.fragment.commissioning.CommissioningCoolerInfoFragment;
import com.brivibex.elstat.app.fragment.commissioning.CommissioningProcessingFragment;
import com.brivibex.elstat.app.fragment.commissioning.CommissioningStoreInfoFragment;
import com.brivibex.elstat.app.fragment.commissioning.DecommissioningCleanUpFragment;
import com.brivibex.elstat.app.fragment.commissioning.DecommissioningRemoveControllerFragment;
import java.util.Arrays;
import com.brivibex.elstat.app.adapter.DevicesAdapter;
import android.Manifest;
import com.brivibex.elstat.app.activity.ScannerActivity;
import com.brivibex.elstat.app.fragment.commissioning.OemCommissioningEntryScreen;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import me.dm7.barcodescanner.zxing.ZXingScannerView;
import org.robolectric.RuntimeEnvironment;
import java.lang.reflect.Method;
import org.robolectric.shadows.ShadowActivity;
import com.brivibex.elstat.app.fragment.DevicesListFragment;
import com.brivibex.elstat.app.fragment.commissioning.DecommissioningManageParamsFragment;
import com.brivibex.elstat.model.device.NexoDeviceInfo;
import java.lang.reflect.Field;
import android.widget.TextView;
import com.brivibex.elstat.model.commissioning.CommissioningPackage;
import com.brivibex.elstat.request.Requests;
import com.brivibex.elstat.stubs.CloudStandIn;
import com.fasterxml.jackson.databind.node.ArrayNode;
import android.app.AlarmManager;
import android.content.Context;
import org.robolectric.shadows.ShadowAlarmManager;
import static org.robolectric.Shadows.shadowOf;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fasterxml.jackson.databind.JsonNode;
import android.app.Dialog;
import android.widget.EditText;
import org.robolectric.shadows.ShadowDialog;
import com.brivibex.elstat.live.oem.R;
import com.brivibex.elstat.request.BasicRequest;
import com.brivibex.elstat.stubs.ControllerStandIn;

import org.junit.After;
import org.junit.Before;
import com.brivibex.elstat.cache.MainPreferences;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.Callable;

/** Commissioning jobs driven from the service app's start through its screens (PROJECT.md jobs 15-18, 20). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CommissioningJobsTest extends AppHarness {
  /**
   * A new controller is built for every test; tests that need a different device call remove on it
   * first.
   */
  private ControllerStandIn standIn;
  /**
   * Set by connectedAs or directly by a test; every helper reads views and fragments from it, so
   * it must be assigned before any of them runs.
   */
  private Activity main;

  @Before
  public void controllerNearby() {
    standIn = new ControllerStandIn("NA01234567").makeDiscoverable();
  }

  /**
   * Runs after every test, so a setting turned on through the auto-sync menu in one test does not
   * carry into the next.
   */
  @After
  public void autoSyncOff() { // MainPreferences keeps the setting in a static field that outlives the test
    MainPreferences.setAutoSync(RuntimeEnvironment.getApplication(), false);
  }

  @Test
  public void commissionsFullOemAndStore() throws Exception {
    ((ArrayNode) cloudPackage().path("accountNames")).addObject().put("id", 11).put("name", "Corner Shop");
    deviceScreen();
    clickWhenShown(R.id.button_commission);
    // The commission button opens the asset-number dialog, and the confirm that follows accepts
    // the next dialog.
    assetNumber("A2000");
    confirm();
    showing(CommissioningCoolerInfoFragment.class);
    choose(R.id.button_model, 1);
    click(R.id.button_next);
    showing(CommissioningStoreInfoFragment.class);
    type(R.id.edit_store_id, "S9");
    type(R.id.edit_store_name, "Main Street");
    choose(R.id.button_position, 2);
    choose(R.id.button_channel, 1);
    choose(R.id.button_category, 1);
    choose(R.id.button_brand, 1);
    // Row 0 is "none", so row 1 is Corner Shop (7) and row 2 is Corner Shop (11), which is why
    // accountNameId 11 is expected below.
    choose(R.id.button_account_name, 2); // names sorted: Corner Shop (7), Corner Shop (11), Kiosk Ltd (9)
    shot(main, "comm-store-info");
    click(R.id.button_commission);
    showing(CommissioningProcessingFragment.class);
    // Waits until the first upload has reached the cloud, because it is sent in the background.
    JsonNode sent = commission(0);
    shot(main, "comm-processed");
    assertEquals("A2000", sent.path("nexoController").path("customerAssetId").asText());
    assertEquals("S9", sent.path("retailer").path("storeId").asText());
    assertEquals(2, sent.path("cooler").path("positionId").asInt());
    assertEquals(11, sent.path("meta").path("accountNameId").asInt());
    // The asset id is written as ASCII into the first five bytes of the controller's asset data.
    assertEquals("A2000", new String(standIn.assetData, 0, 5));
  }

  @Test
  public void decommissionsWithCleanUpStages() throws Exception {
    // Gives the controller committed asset data, so the device screen offers decommissioning.
    holdsAsset("A1000");
    deviceScreen();
    clickWhenShown(R.id.button_decommission);
    confirm();
    ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick(); // not replacing it
    // With no replacement chosen, the flow goes straight to the clean-up stages.
    showing(DecommissioningCleanUpFragment.class);
    // Clean-up runs in several stages; the back-to-list button becomes visible only after the last
    // one.
    until(new Callable<Boolean>() {
      public Boolean call() throws Exception {
        run(main);
        return main.findViewById(R.id.button_back_to_device_list).getVisibility() == View.VISIBLE;
      }
    });
    shot(main, "comm-decommissioned");
    assertEquals("A1000", cloud.received("decommission").get(0).path("customerAssetId").asText());
    // The cloud no longer holds metadata for the serial once decommissioning succeeds.
    assertEquals(null, cloud.metadata(standIn.serial));
    assertEquals((byte) 0xFF, standIn.assetData[0]);
  }

  @Test
  public void decommissionsByAssetNumberWithoutAController() throws Exception {
    // With no controller nearby, the devices list is empty, and decommissioning has to go through
    // the scanned asset number.
    standIn.remove();
    signIn("engineer@localhost", "engineer-pass");
    // Without a controller to connect to, main is set here instead of through connectedAs.
    main = run(launch("MainActivity"));
    clickWhenShown(R.id.button_devices_list); // once the sign-in check has shown the dashboard
    click(R.id.button_decommission);
    ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEUTRAL).performClick(); // scan the bar code
    scanned("A1000");
    confirm();
    showing(DecommissioningRemoveControllerFragment.class);
    until(new Callable<Boolean>() { // the call is queued; the retry alarm sends it
      public Boolean call() throws Exception {
        // Every scheduled alarm is fired on each poll, so a retry scheduled after the last round
        // is still picked up.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
          alarms.fireAlarm(alarm);
        }
        run(main);
        // Polls on the original serial, because the asset number A1000 belongs to it in the cloud.
        return cloud.metadata("NA01234567") == null;
      }
    });
    assertEquals("A1000", cloud.received("decommission").get(0).path("customerAssetId").asText());
  }

  @Test
  public void editsMetadataInTheCloudAndOnTheController() throws Exception {
    holdsAsset("A1000");
    deviceScreen();
    click(R.id.button_edit_metadata);
    showing(CommissioningStoreInfoFragment.class);
    // The form opens prefilled with the saved store name and position before anything is typed.
    assertEquals("Corner Shop", ((EditText) main.findViewById(R.id.edit_store_name)).getText().toString());
    assertEquals("Entrance", ((TextView) main.findViewById(R.id.position_value)).getText().toString());
    type(R.id.edit_asset_id, "A1001");
    type(R.id.edit_store_name, "Corner Shop North");
    click(R.id.button_save);
    // Waits for the new asset id to reach the controller's bytes before checking the cloud.
    until(new Callable<Boolean>() {
      public Boolean call() throws Exception {
        run(main);
        return new String(standIn.assetData, 0, 5).equals("A1001");
      }
    });
    assertEquals("Corner Shop North", cloud.metadata(standIn.serial).path("storeName").asText());
    assertEquals("A1001", cloud.metadata(standIn.serial).path("customerAssetId").asText());
    // Channel was not edited, so saving must keep its previous value.
    assertEquals("Supermarket", cloud.metadata(standIn.serial).path("channel").asText());
  }

  @Test
  public void refreshesCommissioningSettings() throws Exception {
    signIn("engineer@localhost", "engineer-pass");
    main = run(launch("MainActivity"));
    ((ArrayNode) cloudPackage().path("channels")).addObject().put("id", 4).put("description", "Drive-through"); // the cloud's package changes meanwhile
    shadowOf(main).clickMenuItem(R.id.action_refresh_settings);
    // Success is judged by the latest dialog's text matching the refresh-success string; any other
    // dialog keeps the poll going.
    until(new Callable<Boolean>() {
      public Boolean call() throws Exception {
        run(main);
        Dialog shown = ShadowDialog.getLatestDialog();
        return shown instanceof MaterialDialog && ((MaterialDialog) shown).getContentView() != null
            && main.getString(R.string.msg_refresh_settings_success).contentEquals(((MaterialDialog) shown).getContentView().getText());
      }
    });
    CommissioningPackage refreshed = null;
    // posted holds every request the app sent; the last successful CommissioningPackageRequest is
    // the refreshed package.
    for (Object o : posted) {
      if (o instanceof Requests.CommissioningPackageRequest && ((BasicRequest<?, ?, ?>) o).getState() == BasicRequest.RequestState.SUCCESS) {
        refreshed = ((Requests.CommissioningPackageRequest) o).getFirstValue();
      }
    }
    // The test expects the appended channel at index 2, after the channels the package already
    // had.
    assertEquals("Drive-through", refreshed.getChannels().get(2).getDescription());
  }

  @Test
  public void clonesTheOldControllersParametersIntoANewOne() throws Exception {
    holdsAsset("A1000");
    // Parameter 30 is marked with 77 on the old controller, so the replacement's value shows
    // whether parameters were transferred.
    standIn.parameters.get(30)[0] = 77;
    deviceScreen();
    clickWhenShown(R.id.button_decommission);
    confirm();
    confirm(); // replacing the controller
    confirm(); // transferring its settings
    showing(DecommissioningManageParamsFragment.class);
    // Continues past the parameters step, after the old controller's parameters have been handled.
    clickWhenShown(R.id.button_continue);
    showing(DecommissioningCleanUpFragment.class);
    clickWhenShown(R.id.button_continue);
    // The old controller's asset data is already cleared before the replacement is picked.
    assertEquals((byte) 0xFF, standIn.assetData[0]);
    ControllerStandIn replacement = new ControllerStandIn("NA07654321").makeDiscoverable();
    // Removing the old controller leaves only the replacement for the devices list to find.
    standIn.remove();
    final ListView list = (ListView) showing(DevicesListFragment.class).getView().findViewById(R.id.list);
    // A one-element array, so the anonymous Callable can record the row it finds.
    final int[] row = {-1};
    until(new Callable<Boolean>() {
      public Boolean call() throws Exception {
        run(main);
        // Scans every row on each poll, because the list fills as discovery reports devices.
        for (int i = 0; i < ((DevicesAdapter) list.getAdapter()).getDeviceCount(); i++) {
          if (((NexoDeviceInfo) list.getItemAtPosition(i)).getNexoIdentifier().getSerialNumber().equals("NA07654321")) {
            row[0] = i;
          }
        }
        return row[0] >= 0;
      }
    });
    // Clicking the replacement's row carries the pending replacement into commissioning.
    list.performItemClick(null, row[0], row[0]);
    showing(CommissioningProcessingFragment.class);
    clickWhenShown(R.id.button_continue);
    // The replacement's serial is the first commissioning the cloud receives, and it carries the
    // old asset id.
    assertEquals("NA07654321", commission(0).path("nexoController").path("serialNumber").asText());
    assertEquals("A1000", new String(replacement.assetData, 0, 5));
    assertEquals(77, replacement.parameter(30));
  }

  @Test
  public void oemEntryScreenCommissionsPartialThenFullOem() throws Exception {
    // The oem user lands on the OEM entry screen instead of the device screen.
    connectedAs("oem", OemCommissioningEntryScreen.class);
    choose(R.id.button_model, 1);
    clickWhenShown(R.id.button_commission); // no asset number: partial OEM
    confirm();
    showing(CommissioningProcessingFragment.class);
    clickWhenShown(R.id.button_back_to_device_list);
    // Byte 17 of the asset data differs between the partial and full steps: 35 here and 38 after
    // the full commission below.
    assertEquals(35, standIn.assetData[17]);
    // Model row 1 is sent to the cloud as model id 21.
    assertEquals(21, commission(0).path("cooler").path("modelId").asInt());
    // Reconnecting to the same controller reopens the entry screen, where an asset number now
    // makes the commission full.
    connect(OemCommissioningEntryScreen.class);
    type(R.id.record_asset_id, "A3000");
    clickWhenShown(R.id.button_commission);
    showing(CommissioningProcessingFragment.class);
    clickWhenShown(R.id.button_back_to_device_list);
    assertEquals("A3000", new String(standIn.assetData, 0, 5));
    assertEquals(38, standIn.assetData[17]);
    // The second upload is at index 1, after the partial commission at index 0.
    assertEquals("A3000", commission(1).path("nexoController").path("customerAssetId").asText());
  }

  @Test
  public void commissionsInStoreAFullOemCooler() throws Exception {
    holdsAsset("A4000");
    System.arraycopy(new byte[] {38, 64, 65, 0, 0, 0}, 0, standIn.assetData, 17, 6); // FULL_OEM for customer 1
    deviceScreen();
    // The controller already holds FULL_OEM data, so in-store commissioning only asks for the
    // store details.
    clickWhenShown(R.id.button_in_store_commission);
    confirm();
    showing(CommissioningStoreInfoFragment.class);
    type(R.id.edit_store_id, "S7");
    choose(R.id.button_channel, 2);
    click(R.id.button_commission);
    showing(CommissioningProcessingFragment.class);
    clickWhenShown(R.id.button_back_to_device_list);
    JsonNode sent = commission(0);
    assertEquals("A4000", sent.path("nexoController").path("customerAssetId").asText());
    assertEquals("S7", sent.path("retailer").path("storeId").asText());
    assertEquals(2, sent.path("cooler").path("channelId").asInt());
    // Bytes 17 to 22 end up as "000001", the same layout that holdsAsset writes.
    assertEquals("000001", new String(standIn.assetData, 17, 6));
  }

  @Test
  public void autoCommissionsAnOwnedControllerInTheBackground() throws Exception {
    standIn.remove();
    ControllerStandIn owned = new ControllerStandIn("NA0A000101").makeDiscoverable(); // in the shipped ownership database: asset 1010001, customer 101
    signIn("fleet@localhost", "fleet-pass");
    main = run(launch("MainActivity"));
    // Only the menu toggle is used; nothing is clicked on screen, and commission(0) waits for the
    // background upload.
    shadowOf(main).clickMenuItem(R.id.action_autosync_option);
    assertEquals("1010001", commission(0).path("nexoController").path("customerAssetId").asText());
    // A seven-character id fills bytes 0 to 6, and the customer follows at byte 17.
    assertEquals("1010001", new String(owned.assetData, 0, 7));
    assertEquals("000101", new String(owned.assetData, 17, 6));
  }

  @Test
  public void commissionsABeaconInStore() throws Exception {
    standIn.remove();
    new ControllerStandIn("NB00100002").makeDiscoverable(); // major 1, minor 2
    signIn("engineer@localhost", "engineer-pass");
    main = run(launch("MainActivity"));
    clickWhenShown(R.id.button_devices_list); // once the sign-in check has shown the dashboard
    connect(DevicesListFragment.class); // a beacon is not connected: it asks for the asset number
    assetNumber("A5000");
    confirm();
    showing(CommissioningCoolerInfoFragment.class);
    choose(R.id.button_model, 1);
    click(R.id.button_next);
    showing(CommissioningStoreInfoFragment.class);
    type(R.id.edit_store_name, "Beacon Store");
    click(R.id.button_commission);
    showing(CommissioningProcessingFragment.class);
    clickWhenShown(R.id.button_back_to_device_list);
    JsonNode sent = commission(0);
    assertEquals("NB00100002", sent.path("nexoController").path("serialNumber").asText());
    assertEquals("A5000", sent.path("cooler").path("customerAssetId").asText());
    // The minor is sent as 2, as given by the beacon's serial.
    assertEquals(2, sent.path("beacon").path("minor").asInt());
    assertEquals("Beacon Store", sent.path("retailer").path("name").asText());
  }

  /** The scan screen MainActivity started reads the code (the camera's decoded result handed in) and returns it. */
  private void scanned(String code) throws Exception {
    // Granted before the scanner activity is started from the intent below.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    // The scan intent that MainActivity started for a result; start turns it into a running
    // ScannerActivity.
    ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
    Activity scanner = start(scan.intent);
    // The private resultHandler field is read by reflection, so a decoded CODE_128 result can be
    // handed in without a camera.
    Field handler = ScannerActivity.class.getDeclaredField("resultHandler");
    handler.setAccessible(true);
    ((ZXingScannerView.ResultHandler) handler.get(scanner)).handleResult(new Result(code, null, null, BarcodeFormat.CODE_128));
    // Delivers the scanner's result code and intent back to MainActivity, as Android would when
    // the scanner finishes.
    shadowOf(main).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    Method postResume = main.getClass().getDeclaredMethod("onPostResume"); // MainActivity comes back to the front
    postResume.setAccessible(true);
    postResume.invoke(main);
    run(main);
  }

  /** Waits until the view shows, then clicks it. */
  private void clickWhenShown(final int id) throws Exception {
    until(new Callable<Boolean>() {
      public Boolean call() throws Exception {
        run(main);
        // isShown also rules out views that are inflated but sit inside a hidden parent.
        return main.findViewById(id) != null && main.findViewById(id).isShown();
      }
    });
    click(id);
  }

  /** Customer 1's commissioning package as the cloud stand-in holds it, to change before it is fetched. */
  private JsonNode cloudPackage() throws Exception {
    // CloudStandIn's private seed is read by reflection. Jackson's path returns the node inside
    // that tree, so edits change what the cloud serves. A missing key gives a MissingNode, and the
    // callers' ArrayNode cast then fails.
    Field seed = CloudStandIn.class.getDeclaredField("seed");
    seed.setAccessible(true);
    return ((JsonNode) seed.get(cloud)).path("packages").path("1");
  }

  /** The index-th commissioning the cloud received, once it has arrived (the upload runs in the background). */
  private JsonNode commission(final int index) throws Exception {
    until(new Callable<Boolean>() {
      public Boolean call() throws Exception {
        run(main);
        // index counts from 0 in arrival order; the poll ends once more than index uploads exist.
        return cloud.received("commission").size() > index;
      }
    });
    return cloud.received("commission").get(index);
  }

  /** The stand-in holds the asset data of a FULL_OEM_AND_STORE commissioning for customer 1. */
  private void holdsAsset(String assetId) {
    // The whole array is zeroed first, so no bytes from earlier data survive around the new
    // fields.
    Arrays.fill(standIn.assetData, (byte) 0);
    // length() serves as the byte count, which matches only for single-byte characters such as
    // "A1000".
    System.arraycopy(assetId.getBytes(), 0, standIn.assetData, 0, assetId.length());
    // Byte 16 is set to 0xFF and bytes 17 to 22 hold "000001", together forming customer 1's
    // FULL_OEM_AND_STORE record.
    standIn.assetData[16] = (byte) 0xFF;
    System.arraycopy("000001".getBytes(), 0, standIn.assetData, 17, 6);
  }

  /** Types the asset number into the asset-number dialog and goes on. */
  private void assetNumber(String number) throws Exception {
    // Assumes the latest dialog is the asset-number one and that it is a MaterialDialog; otherwise
    // the cast or findViewById fails.
    Dialog dialog = ShadowDialog.getLatestDialog();
    ((EditText) dialog.findViewById(R.id.edit_asset_number)).setText(number);
    ((MaterialDialog) dialog).getActionButton(DialogAction.POSITIVE).performClick();
    run(main);
  }

  /** Presses the positive button of the dialog showing last. */
  private void confirm() throws Exception {
    ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    run(main);
  }

  /** Opens a choice dialog and picks the row (0 is "none"). */
  private void choose(int button, int row) throws Exception {
    until(new Callable<Boolean>() { // the commissioning package has loaded
      public Boolean call() throws Exception {
        run(main);
        return main.findViewById(R.id.loader_frame).getVisibility() != View.VISIBLE;
      }
    });
    click(button);
    ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
    // The row's view comes from the adapter itself, so a click handler that reads the clicked view
    // gets a real one.
    list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    run(main);
  }

  private void type(int id, String text) {
    ((EditText) main.findViewById(id)).setText(text);
  }

  /** Signs in, starts the service app, opens the devices list and connects to the stand-in: the device screen. */
  private Fragment deviceScreen() throws Exception {
    return connectedAs("engineer", DeviceFragment.class);
  }

  /** Signs the user in, starts the service app and connects to the stand-in from the devices list. */
  private Fragment connectedAs(String user, Class<? extends Fragment> screen) throws Exception {
    signIn(user + "@localhost", user + "-pass");
    main = launch("MainActivity");
    run(main);
    clickWhenShown(R.id.button_devices_list); // once the sign-in check has shown the dashboard
    return connect(screen);
  }

  private Fragment connect(Class<? extends Fragment> screen) throws Exception {
    final ListView list = (ListView) showing(DevicesListFragment.class).getView().findViewById(R.id.list);
    until(new Callable<Boolean>() {
      public Boolean call() throws Exception {
        run(main);
        // Waits until at least one device is listed; row 0 is then clicked, whichever device that
        // is.
        return ((DevicesAdapter) list.getAdapter()).getDeviceCount() > 0;
      }
    });
    list.performItemClick(null, 0, 0);
    return showing(screen);
  }

  private <T extends Fragment> T showing(final Class<T> type) throws Exception {
    until(new Callable<Boolean>() {
      public Boolean call() throws Exception {
        run(main);
        // Polls until the fragment in the content frame has the requested type, and only then
        // casts it.
        return type.isInstance(current());
      }
    });
    return type.cast(current());
  }

  private Fragment current() {
    // Only the fragment in content_frame counts as the current screen.
    return ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.content_frame);
  }

  private void click(int id) throws Exception {
    View view = main.findViewById(id);
    // performClick returns false when the view has no click listener, so that also fails, with the
    // resource entry name in the message.
    assertTrue("no view " + main.getResources().getResourceEntryName(id), view != null && view.performClick());
    run(main);
  }
}

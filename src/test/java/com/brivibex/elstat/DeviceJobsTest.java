/*
 * Runs the app's device jobs straight through the Controller singleton, with no screens, against
 * discoverable controllers from ControllerStandIn. The jobs are discovery, connection, parameters,
 * relays, service data, asset data, node state, data sync, history, hourly periods, firmware
 * upload and the background sync service. The setup stores a signed-in engineer in the credentials
 * cache and puts one controller nearby; tearDown removes every controller and drops the singleton.
 * Controller methods return request ids. await reads the RequestManager's private requests map by
 * reflection and idles the main looper until that request succeeds, failing on an error; first
 * returns its first value.
 */
package com.brivibex.elstat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import com.brivibex.elstat.controller.Controller;
import com.brivibex.elstat.ble.DeviceManagerService;
import com.brivibex.elstat.cache.MainPreferences;
import com.brivibex.elstat.controller.FirmwareHelper;
import com.brivibex.elstat.live.oem.R;
import com.brivibex.elstat.model.AuthenticatedUser;
import com.brivibex.elstat.model.cloud.CloudCall;
import com.brivibex.elstat.model.cloud.SyncStats;
import com.brivibex.elstat.model.device.NexoDevicePeriod;
import com.brivibex.elstat.model.history.HistoryDataCollection;
import com.brivibex.elstat.model.NexoParameter;
import com.brivibex.elstat.model.NodeState;
import com.brivibex.elstat.model.commissioning.BeaconConfig;
import com.brivibex.elstat.model.service.NexoControllerAssets;
import com.brivibex.elstat.model.service.NexoSensorInfo;
import com.brivibex.elstat.model.cloud.BearerToken;
import com.brivibex.elstat.model.device.NexoDeviceInfo;
import com.brivibex.elstat.model.device.NexoIdentifier;
import com.brivibex.elstat.request.BasicRequest;
import com.brivibex.elstat.stubs.ControllerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

/** The app's device jobs, run through its own controllers against stand-in controllers. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
  /**
   * Obtained through Controller.getInstance; tearDown's forgetController makes the next test get a
   * new one.
   */
  private Controller controller;
  private ControllerStandIn standIn;

  @Before
  public void signedInWithAControllerNearby() {
    // A fixed ANDROID_ID, so the id the app reads from Settings.Secure is the same in every test.
    Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
    controller = Controller.getInstance(RuntimeEnvironment.getApplication());
    AuthenticatedUser user = new AuthenticatedUser();
    BearerToken token = new BearerToken();
    token.setAccessToken("token");
    user.setBearerToken(token);
    user.setEmail("tech@example.com");
    user.setCustomerId(7);
    user.setUserRoles(EnumSet.of(AuthenticatedUser.UserRole.ELSTAT_SERVICE_ENGINEER));
    controller.getCacheManager().getCredentialsCache().setUser(user);
    // Saved so the Controller treats the user as signed in; queuedCalls later reads the cloud call
    // cache by this same email.
    controller.getCacheManager().getCredentialsCache().save();
    standIn = new ControllerStandIn("NA01234567").makeDiscoverable();
  }

  @After
  public void tearDown() throws Exception {
    ControllerStandIn.removeAll();
    AppHarness.forgetController(); // the next test's app starts its own
  }

  @Test
  public void discoveryFindsTheControllerAndConnectsAndDisconnects() throws Exception {
    new ControllerStandIn("NZ07654321").makeDiscoverable();
    // Both controllers are found, but in no fixed order, so the next lines pick the one matching
    // standIn's serial.
    List<NexoDeviceInfo> found = first(controller.getDeviceConnectionController().startDeviceDiscovery(true));
    assertEquals(2, found.size());
    NexoDeviceInfo info = found.get(0).getNexoIdentifier().getSerialNumber().equals(standIn.serial) ? found.get(0) : found.get(1);
    assertEquals(NexoDeviceInfo.NexoType.CMS_100, info.getNexoIdentifier().getNexoType());
    assertEquals(Integer.valueOf(-60), info.getRssi().getValue());

    NexoIdentifier id = info.getNexoIdentifier();
    BasicRequest<?, ?, ?> connected = await(controller.getDeviceConnectionController().connectDevice(id));
    assertEquals(BasicRequest.RequestState.SUCCESS, connected.getState());
    assertTrue(standIn.isConnected());
    assertEquals("D18", controller.getDeviceInfoController().getSync().getDeviceInfo(id).getFirmwareVersion());
    controller.getDeviceConnectionController().disconnectDevice(id, null);
    // Disconnecting completes asynchronously, so the test idles until the controller reports it is
    // no longer connected.
    idleUntil(new Condition() { public boolean holds() { return !standIn.isConnected(); } });
  }

  @Test
  public void parametersAreReadAndOneIsWritten() throws Exception {
    NexoIdentifier id = connected();
    List<NexoParameter> parameters = first(controller.getDeviceDataController().downloadParameters(id));
    // The test expects eight parameters, with parameter 30 at index 4.
    assertEquals(8, parameters.size());
    assertEquals(standIn.parameter(30), parameters.get(4).getValue());
    first(controller.getDeviceDataController().writeParameter(id, 30, 7));
    assertEquals(7, standIn.parameter(30));
  }

  @Test
  public void sensorsAreReadAndEachRelayIsSwitched() throws Exception {
    NexoIdentifier id = connected();
    // Relay index 1 is read back as the compressor, as the assertion below shows.
    standIn.relays[1] = true;
    BasicRequest<?, ?, ?> sensors = await(controller.getDeviceServiceController().updateSensorData(id, false, 0));
    assertEquals(4.5f, ((NexoSensorInfo) sensors.getFirstValue()).getTempApp(), 0.01f);
    assertTrue(((NexoControllerAssets) sensors.getSecondValue()).getNexoRelaysState().isRelayCompressor());
    first(controller.getDeviceServiceController().setRelayLight(id, true));
    first(controller.getDeviceServiceController().setRelayCompressor(id, false));
    first(controller.getDeviceServiceController().setRelayFan(id, true));
    first(controller.getDeviceServiceController().setRelayHeater(id, true));
    first(controller.getDeviceServiceController().setRelayBuzzer(id, true));
    // The setters leave light true, compressor false, fan true, heater true and buzzer true,
    // giving the relay array {true, false, true, true, true} in that index order.
    assertTrue(Arrays.equals(new boolean[]{true, false, true, true, true}, standIn.relays));
  }

  @Test
  public void extraServiceDataIsWrittenAndReadBack() throws Exception {
    NexoIdentifier id = connected();
    first(controller.getDeviceServiceController().setExtraServiceData(id, "6E65786F2E426561636F6E4944303001", "0102", "0304", "101", "600"));
    // The service flags become 5, and the last argument "600" becomes the Bluetooth expiry.
    assertEquals(5, standIn.serviceFlags);
    assertEquals(600, standIn.bluetoothExpiry);
    // The read returns the beacon settings, the flags and the expiry as its first, second and
    // third values.
    BasicRequest<?, ?, ?> read = await(controller.getDeviceServiceController().getExtraServiceData(id));
    BeaconConfig beacon = (BeaconConfig) read.getFirstValue();
    assertEquals("6E65786F2E426561636F6E4944303001", beacon.getUUID());
    assertEquals(0x0304, beacon.getMinor());
    assertEquals(Byte.valueOf((byte) 5), read.getSecondValue());
    assertEquals(600, read.getThirdValue());
  }

  @Test
  public void assetDataIsReadOnConnectAndRewrittenInTheCurrentFormat() throws Exception {
    // Seven ASCII bytes followed by zeros up to byte 16 make an asset id of "ASSET42".
    System.arraycopy("ASSET42".getBytes(), 0, standIn.assetData, 0, 7);
    Arrays.fill(standIn.assetData, 7, 16, (byte) 0);
    standIn.assetData[17] = 38; // FULL_OEM, customer 7 as a compact short
    standIn.assetData[18] = 0;
    standIn.assetData[19] = 7;
    NexoIdentifier id = connected();
    assertEquals("ASSET42", controller.getDeviceInfoController().getSync().getDeviceInfo(id).getAssetId().getValue());
    // After connecting, byte 19 is expected to be 71 (64 + 7), showing that the app rewrote the
    // record on the controller.
    assertEquals(64 + 7, standIn.assetData[19]);
  }

  @Test
  public void nodeStateIsRead() throws Exception {
    // Drops the default controller, so discovered() finds only the NN one.
    ControllerStandIn.removeAll();
    standIn = new ControllerStandIn("NN01234567").makeDiscoverable();
    // The test expects a first node-state byte of 4 to read as INSTALLATION_FAILURE_PARAMETERS.
    standIn.nodeState = new byte[]{4, 0, 0, 0};
    NexoIdentifier id = connected();
    NexoDeviceInfo info = first(controller.getCommissioningController().requestNodeState(id));
    assertEquals(NodeState.State.INSTALLATION_FAILURE_PARAMETERS, info.getNodeState().getValue().getState());
  }

  @Test
  public void fullDataSyncReadsEveryStageAndQueuesTheUpload() throws Exception {
    commissioned();
    NexoIdentifier id = connected();
    first(controller.getDeviceDataController().downloadData(id, SyncStats.SyncType.FOREGROUND, true));
    // Each listed procedure must have been requested at least once during the foreground download.
    for (int procedure : new int[]{0x04, 0x12, 0x54, 0x55, 0x50, 0x52, 0x19, 0x1A}) {
      assertTrue("procedure " + procedure, standIn.lastRequest(procedure) != null);
    }
    assertTrue(queuedCalls().toString(), queuedCalls().contains(RuntimeEnvironment.getApplication().getString(R.string.API_CALL_DATA_UPLOAD)));
  }

  @Test
  public void historyIsDownloadedForTheChart() throws Exception {
    commissioned();
    NexoIdentifier id = connected();
    // With statusWord at 95, latest would be 94 and the range 75 to 94 covers 20 records, matching
    // the 20 points asserted.
    int latest = standIn.statusWord - 1;
    HistoryDataCollection history = first(controller.getHistoryDataController().startDownload(id,
        HistoryDataCollection.DataType.APP_TEMP, new NexoDevicePeriod(standIn.statusWord, new Date()), latest - 19, latest));
    assertTrue(standIn.lastRequest(0x50) != null);
    assertEquals(20, history.getData().get(0).getData().size());
    assertEquals(4.5f, history.getData().get(0).getData().get(0).getY(), 0.01f);
    // the same little-endian samples carry the compressor flag 0x800: raw 0x0951 is on at 3.7 C
    standIn.records.put(0x50, new byte[]{0x51, 0x09});
    // 60 records (latest-59 to latest) are requested, and every sample carries the flag, so the
    // duty cycle is 100.
    HistoryDataCollection dutyCycle = first(controller.getHistoryDataController().startDownload(id,
        HistoryDataCollection.DataType.DUTY_CYCLE, new NexoDevicePeriod(standIn.statusWord, new Date()), latest - 59, latest));
    assertEquals(100f, dutyCycle.getData().get(0).getData().get(0).getY(), 0.01f);
    HistoryDataCollection withFlag = first(controller.getHistoryDataController().startDownload(id,
        HistoryDataCollection.DataType.APP_TEMP, new NexoDevicePeriod(standIn.statusWord, new Date()), latest - 79, latest - 60));
    assertEquals(3.7f, withFlag.getData().get(0).getData().get(0).getY(), 0.01f);
  }

  @Test
  public void aTimeBelongsToTheHourlyPeriodThatEndsAfterIt() {
    Date obtained = new Date();
    NexoDevicePeriod period = new NexoDevicePeriod(95, obtained); // hourly period 3 ended 10 minutes ago
    // Period 3 spans from 70 to 10 minutes before obtained, so 65 minutes back falls in period 3
    // and 75 minutes back in period 2.
    assertEquals(3, period.computeHourlyPeriodForDateTime(RuntimeEnvironment.getApplication(), new Date(obtained.getTime() - 65 * 60000)));
    assertEquals(2, period.computeHourlyPeriodForDateTime(RuntimeEnvironment.getApplication(), new Date(obtained.getTime() - 75 * 60000)));
  }

  @Test
  public void firmwareImageIsUploadedAndApplied() throws Exception {
    // Starting at D14 gives the D18 upload a different version to install.
    standIn.firmwareVersion = "D14";
    NexoIdentifier id = connected();
    FirmwareHelper firmware = controller.getFirmwareHelper();
    String image = firmware.getImageFilename("D18", id.getNexoType());
    BasicRequest<?, ?, ?> upload = await(controller.getDeviceFirmwareController().uploadFirmware(id, "D18", image, 0));
    // The upload's third value is another request id, awaited here until the image has been
    // applied.
    first((Integer) upload.getThirdValue());
    // The whole image arrives as a single page that begins with the expected header text.
    assertEquals(1, standIn.firmwarePages.size());
    assertTrue(new String(standIn.firmwarePages.get(0), "ISO-8859-1").startsWith("NEXO firmware image cms100 D18"));
    assertEquals(12, standIn.applyArgument);
  }

  @Test
  public void backgroundServiceSyncsADiscoveredController() throws Exception {
    commissioned();
    MainPreferences.setAutoSync(RuntimeEnvironment.getApplication(), true);
    // The service is started directly with auto sync on, so it discovers, connects and syncs
    // without any screen.
    ServiceController<DeviceManagerService> service = Robolectric.buildService(DeviceManagerService.class).create().startCommand(0, 1);
    idleUntil(new Condition() {
      public boolean holds() {
        // Done once procedure 0x19 has been requested and the service has disconnected again.
        return standIn.lastRequest(0x19) != null && !standIn.isConnected();
      }
    });
    service.destroy(); // its timers would go on into the next test
    assertTrue(queuedCalls().toString(), queuedCalls().contains(RuntimeEnvironment.getApplication().getString(R.string.API_CALL_DATA_UPLOAD)));
  }

  /** The stand-in holds the asset data of a FULL_OEM commissioning for customer 7. */
  private void commissioned() {
    // Used by the sync and history tests, which need a commissioned controller.
    standIn.commissionedFullOem("ASSET42", 7);
  }

  private List<String> queuedCalls() {
    List<String> paths = new ArrayList<>();
    // Reads the queue kept for the email set in the setup; each entry contributes its call path.
    for (CloudCall call : controller.getCacheManager().getCloudCallCache("tech@example.com").get().getCalls()) {
      paths.add(call.getCallPath());
    }
    return paths;
  }

  private NexoIdentifier discovered() throws Exception {
    // Takes the first device found, which assumes only one is discoverable.
    List<NexoDeviceInfo> found = first(controller.getDeviceConnectionController().startDeviceDiscovery(true));
    return found.get(0).getNexoIdentifier();
  }

  private NexoIdentifier connected() throws Exception {
    NexoIdentifier id = discovered();
    first(controller.getDeviceConnectionController().connectDevice(id));
    return id;
  }

  interface Condition {
    boolean holds();
  }

  /**
   * Polls for up to 60 seconds of wall-clock time, idling the main looper each round. The 50 ms
   * sleep lets background threads move on between rounds.
   */
  private void idleUntil(Condition condition) throws InterruptedException {
    long end = System.currentTimeMillis() + 60000;
    while (!condition.holds()) {
      assertTrue("timed out", System.currentTimeMillis() < end);
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(50);
    }
  }

  @SuppressWarnings("unchecked")
  private <T> T first(int requestId) throws Exception {
    return (T) await(requestId).getFirstValue();
  }

  @SuppressWarnings("unchecked")
  private BasicRequest<?, ?, ?> await(final int requestId) throws Exception {
    // requests is a private field, so it is read by reflection; the map is shared, so later polls
    // see new entries.
    Field field = controller.getRequestManager().getClass().getDeclaredField("requests");
    field.setAccessible(true);
    final Map<Integer, BasicRequest<?, ?, ?>> requests = (Map<Integer, BasicRequest<?, ?, ?>>) field.get(controller.getRequestManager());
    idleUntil(new Condition() {
      public boolean holds() {
        BasicRequest<?, ?, ?> r = requests.get(requestId);
        // Waits for either terminal state, so an error ends the wait at once instead of timing
        // out.
        return r != null && (r.getState() == BasicRequest.RequestState.SUCCESS || r.getState() == BasicRequest.RequestState.ERROR);
      }
    });
    BasicRequest<?, ?, ?> request = requests.get(requestId);
    // On failure, the message shows the request's error.
    assertEquals(String.valueOf(request.getError()), BasicRequest.RequestState.SUCCESS, request.getState());
    return request;
  }
}

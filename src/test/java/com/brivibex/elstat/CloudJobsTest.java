package com.brivibex.elstat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.brivibex.elstat.controller.controllers.CloudCallRetryAlarmReceiver;
import com.brivibex.elstat.controller.controllers.ServiceLogController;
import com.brivibex.elstat.model.AuthenticatedUser;
import com.brivibex.elstat.model.AuthenticatedUser.UserRole;
import com.brivibex.elstat.model.NexoEvent;
import com.brivibex.elstat.model.cloud.NexoController;
import com.brivibex.elstat.model.cloud.PayLoad;
import com.brivibex.elstat.model.cloud.SyncStats;
import com.brivibex.elstat.model.commissioning.CommissioningPackage;
import com.brivibex.elstat.model.commissioning.MetadataInfo;
import com.brivibex.elstat.model.device.NexoIdentifier;
import com.brivibex.elstat.model.log.ServiceEvent;
import com.brivibex.elstat.request.BasicRequest;
import com.brivibex.elstat.request.BasicRequest.RequestState;
import com.brivibex.elstat.request.Event;
import com.brivibex.elstat.request.Requests;
import com.brivibex.elstat.request.RequestError.RequestErrorType;
import com.brivibex.elstat.stubs.CloudStandIn;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

/** Cloud jobs run through the app's own controllers against the cloud stand-in (seed: cloud-seed.json). */
@RunWith(RobolectricTestRunner.class)
public class CloudJobsTest extends AppHarness {
  /**
   * Serves both as the sign-in account and as the key of the per-user cloud call cache, so queued
   * calls are counted under this address.
   */
  private static final String EMAIL = "engineer@localhost";
  /**
   * Serial of the one device the tests build. The metadata lookup expects the seed to know this
   * serial and not the second one it asks for.
   */
  private static final String SERIAL = "NA01234567";

  @Test
  public void signInRefusesWrongPasswordThenKeepsUserWithRolesAndDetails() throws Exception {
    // A wrong password comes back as ACCOUNT_UNKNOWN before the right password is tried on the
    // same controller.
    assertEquals(RequestErrorType.ACCOUNT_UNKNOWN,
        await(controller.getCredentialsController().authenticate(EMAIL, "wrong")).getError().getType());
    AuthenticatedUser user = (AuthenticatedUser) signIn().getFirstValue();
    assertEquals(EnumSet.of(UserRole.ELSTAT_SERVICE_ENGINEER, UserRole.COMPANY_SERVICE_ENGINEER), user.getUserRoles());
    assertEquals("Erin", user.getFirstname());
    assertEquals(1, user.getCustomerId());
    restartController(); // the credentials cache keeps the user for the next start
    // The new Controller has not signed in, so true here can only come from the stored
    // credentials. The company name shows that the user details were kept as well.
    assertEquals(true, await(controller.getCredentialsController().checkAuthenticated()).getFirstValue());
    assertEquals("Cooler Service Ltd", controller.getCredentialsController().getSync().getUser().getCompany());
  }

  @Test
  public void expiredTokenIsRefreshedOnA401() throws Exception {
    signIn();
    String first = controller.getCredentialsController().getSync().getToken().getAccessToken();
    cloud.expireAccessTokens();
    assertEquals(RequestState.SUCCESS, await(controller.getCommissioningController().requestCommissioningPackage(true, false, true)).getState());
    assertNotEquals(first, controller.getCredentialsController().getSync().getToken().getAccessToken());
  }

  @Test
  public void aServerErrorWithoutABodyIsReportedAsAServerError() throws Exception {
    cloud.stop();
    HttpServer bare = HttpServer.create(new InetSocketAddress(InetAddress.getByName("localhost"), 80), 0);
    bare.createContext("/", exchange -> {
      // A length of -1 sends the 503 with no body, so the app gets an error status with nothing to
      // parse.
      exchange.sendResponseHeaders(503, -1);
      exchange.close();
    });
    bare.start();
    try {
      assertEquals(RequestErrorType.SERVER, await(controller.getCredentialsController().resetPassword(EMAIL)).getError().getType());
    } finally {
      bare.stop(0);
      cloud = CloudStandIn.start();
    }
  }

  @Test
  public void passwordResetAcceptsAKnownEmailOnly() throws Exception {
    assertEquals(RequestState.SUCCESS, await(controller.getCredentialsController().resetPassword(EMAIL)).getState());
    assertEquals(EMAIL, cloud.received("forgotpassword").get(0).path("Email").asText());
    assertEquals(RequestState.ERROR, await(controller.getCredentialsController().resetPassword("nobody@localhost")).getState());
  }

  @Test
  public void logoutDropsTheToken() throws Exception {
    signIn();
    await(controller.getCredentialsController().logout());
    assertEquals(false, await(controller.getCredentialsController().checkAuthenticated()).getFirstValue());
    // After logout, a call that needs the token fails with INVALID_AUTH_KEY.
    assertEquals(RequestErrorType.INVALID_AUTH_KEY, await(controller.getCredentialsController().getUserDetails()).getError().getType());
  }

  @Test
  public void forcedUploadSendsWhatWasQueuedOffline() throws Exception {
    signIn();
    // With the cloud down, each upload below lands in the call cache. The wait for four entries
    // matches the one events upload, one data upload and two parameter uploads asserted later.
    cloud.stop();
    queueEventsDataAndServiceLog();
    until(() -> controller.getCacheManager().getCloudCallCache(EMAIL).get().getCalls().size() == 4);
    cloud = CloudStandIn.start(); // a fresh back end: sign in again
    signIn();
    // Clearing the bus record leaves only this upload's progress events for progress() to read.
    posted.clear();
    assertEquals(true, await(controller.getCloudController().forceUpload()).getFirstValue());
    until(() -> cloud.received("events").size() == 1 && cloud.received("data").size() == 1 && cloud.received("parameters").size() == 2);
    assertEquals("DOOR FAIL", cloud.received("events").get(0).path("deviceEvents").get(0).path("eventCode").asText());
    assertEquals(SERIAL, cloud.received("data").get(0).path("nexoController").path("serialNumber").asText());
    // Progress must end at 100 and include at least one smaller value, so the upload reported
    // intermediate steps and not only its completion.
    until(() -> progress().size() > 0 && progress().get(progress().size() - 1) == 100);
    assertTrue(progress().stream().anyMatch(percent -> percent < 100));
  }

  @Test
  public void alarmsSendTheServiceLogAndQueuedCalls() throws Exception {
    signIn();
    controller.getServiceLogController().logFlag(new NexoIdentifier(SERIAL), "BUZZER", false);
    // The service log alarm queues the logged flag. Together with the data call added next, it
    // makes the two cached calls that only the retry alarm then sends.
    fireAlarm(ServiceLogController.ServiceLogUploadAlarmReceiver.class);
    controller.getCloudController().addCall(controller.getCloudApiManager().prepareDataUpload(
        controller.getCloudController().getAndroidId(), device(), new PayLoad(), new SyncStats(SyncStats.SyncType.FOREGROUND)));
    until(() -> controller.getCacheManager().getCloudCallCache(EMAIL).get().getCalls().size() == 2);
    fireAlarm(CloudCallRetryAlarmReceiver.class);
    until(() -> cloud.received("parameters").size() == 1 && cloud.received("data").size() == 1);
    assertEquals("BUZZER", cloud.received("parameters").get(0).path("parameterValues").get(0).path("code").asText());
  }

  @Test
  public void commissioningPackageIsFetchedAndCached() throws Exception {
    signIn();
    CommissioningPackage fetched = (CommissioningPackage) await(controller.getCommissioningController().requestCommissioningPackage(true, false, true)).getFirstValue();
    assertEquals("Fresh Drinks", fetched.getCustomerName());
    assertEquals("Upright 400", fetched.getCoolerModels().get(0).getDescription());
    cloud.stop();
    CommissioningPackage cached = (CommissioningPackage) await(controller.getCommissioningController().requestCommissioningPackage(false, false, true)).getFirstValue();
    assertEquals("Supermarket", cached.getChannels().get(0).getDescription());
    assertEquals(2, controller.getCommissioningController().getSync().getCustomers().size());
    cloud = CloudStandIn.start();
  }

  @Test
  public void metadataIsFetchedBySerialAndUpdated() throws Exception {
    signIn();
    @SuppressWarnings("unchecked")
    List<MetadataInfo> found = (List<MetadataInfo>) await(controller.getCommissioningController().requestMetadataBySerialNumbers(Arrays.asList(SERIAL, "NA07654321"))).getFirstValue();
    // Of the two serials asked for, only SERIAL is in the seed, so exactly one result comes back.
    assertEquals(1, found.size());
    assertEquals("Corner Shop", found.get(0).getStoreName());
    found.get(0).setStoreName("Kiosk 9");
    await(controller.getCommissioningController().requestUpdateMetadata(new NexoIdentifier(SERIAL), found.get(0)));
    assertEquals("Kiosk 9", cloud.metadata(SERIAL).path("storeName").asText());
    assertEquals("A1000", cloud.metadata(SERIAL).path("customerAssetId").asText());
  }

  /**
   * Queues four calls while the cloud is down: device events, a data upload, service events, and
   * the service log flag, which is handed over by firing its alarm.
   */
  private void queueEventsDataAndServiceLog() throws Exception {
    NexoEvent event = new NexoEvent();
    event.setEventCode("DOOR FAIL");
    event.setPeriodTimeUTC(new java.util.Date());
    controller.getCloudController().sendNexoEvents(device(), Collections.singletonList(event));
    controller.getCloudController().addCall(controller.getCloudApiManager().prepareDataUpload(
        controller.getCloudController().getAndroidId(), device(), new PayLoad(), new SyncStats(SyncStats.SyncType.FOREGROUND)));
    ServiceEvent light = new ServiceEvent();
    light.setCode("LIGHT");
    controller.getCloudController().sendServiceEvents(device(), Collections.singletonList(light));
    controller.getServiceLogController().logFlag(new NexoIdentifier(SERIAL), "BUZZER", true);
    fireAlarm(ServiceLogController.ServiceLogUploadAlarmReceiver.class);
  }

  /**
   * Collects the percent payloads of upload progress events in the order they were posted, so the
   * last element is the latest state.
   */
  private List<Integer> progress() {
    List<Integer> percents = new ArrayList<>();
    for (Object o : posted) {
      if (o instanceof Event && ((Event) o).getType() == Event.EventType.CLOUD_UPLOAD_STATE_CHANGED) {
        percents.add((Integer) ((Event) o).getPayload());
      }
    }
    return percents;
  }

  private static NexoController device() {
    NexoController device = new NexoController();
    device.setNexoIdentifier(new NexoIdentifier(SERIAL));
    device.setCustomerAssetId("A1000");
    return device;
  }

  private void fireAlarm(Class<?> receiver) throws Exception {
    ShadowAlarmManager alarms = shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE));
    // Waits until an alarm aimed at this receiver has been scheduled, then fires every matching
    // alarm, not only the first.
    until(() -> alarms.getScheduledAlarms().stream().anyMatch(a -> shadowOf(a.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName())));
    for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
      if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName())) {
        alarms.fireAlarm(alarm);
      }
    }
  }

  private BasicRequest<?, ?, ?> signIn() throws Exception {
    BasicRequest<?, ?, ?> signedIn = signIn(EMAIL, "engineer-pass");
    // sign-in also refreshes the commissioning package; let it finish
    until(() -> posted.stream().anyMatch(o -> o instanceof Requests.CommissioningPackageRequest && ((BasicRequest<?, ?, ?>) o).getState() != RequestState.LOADING));
    return signedIn;
  }

  private static Context context() {
    return RuntimeEnvironment.getApplication();
  }
}

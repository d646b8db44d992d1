package com.brivibex.elstat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import com.brivibex.elstat.controller.Controller;
import com.brivibex.elstat.model.AuthenticatedUser;
import com.brivibex.elstat.model.cloud.BearerToken;
import com.brivibex.elstat.model.device.NexoDeviceInfo;
import com.brivibex.elstat.model.device.NexoIdentifier;
import com.brivibex.elstat.request.BasicRequest;
import com.brivibex.elstat.stubs.ControllerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

/** The app's device jobs, run through its own controllers against stand-in controllers. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
  private Controller controller;
  private ControllerStandIn standIn;

  @Before
  public void signedInWithAControllerNearby() {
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
    controller.getCacheManager().getCredentialsCache().save();
    standIn = new ControllerStandIn("NA01234567").makeDiscoverable();
  }

  @After
  public void tearDown() {
    ControllerStandIn.removeAll();
  }

  @Test
  public void discoveryFindsTheControllerAndConnectsAndDisconnects() throws Exception {
    new ControllerStandIn("NZ07654321").makeDiscoverable();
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
    idleUntil(new Condition() { public boolean holds() { return !standIn.isConnected(); } });
  }

  interface Condition {
    boolean holds();
  }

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
    Field field = controller.getRequestManager().getClass().getDeclaredField("requests");
    field.setAccessible(true);
    final Map<Integer, BasicRequest<?, ?, ?>> requests = (Map<Integer, BasicRequest<?, ?, ?>>) field.get(controller.getRequestManager());
    idleUntil(new Condition() {
      public boolean holds() {
        BasicRequest<?, ?, ?> r = requests.get(requestId);
        return r != null && (r.getState() == BasicRequest.RequestState.SUCCESS || r.getState() == BasicRequest.RequestState.ERROR);
      }
    });
    BasicRequest<?, ?, ?> request = requests.get(requestId);
    assertEquals(String.valueOf(request.getError()), BasicRequest.RequestState.SUCCESS, request.getState());
    return request;
  }
}

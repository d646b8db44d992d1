package com.brivibex.elstat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brivibex.elstat.app.fragment.DashboardFragment;
import com.brivibex.elstat.app.fragment.DeviceFragment;
import com.brivibex.elstat.app.fragment.DevicesListFragment;
import com.brivibex.elstat.live.oem.R;
import com.brivibex.elstat.request.BasicRequest;
import com.brivibex.elstat.request.Event;
import com.brivibex.elstat.stubs.ControllerStandIn;
import com.squareup.otto.Subscribe;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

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
    standIn = new ControllerStandIn("NA01234567").makeDiscoverable();
    signIn("engineer@localhost", "engineer-pass");
    main = (AppCompatActivity) launch("MainActivity");
  }

  @Test
  public void devicesListTogglesAndConnectShowsTheDevice() throws Exception {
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
    System.err.println("SHOWN " + shown);
    assertTrue(shown, shown.contains(standIn.serial) && shown.contains("D18"));
    shot(main, "device");
  }

  /** The dashboard's devices button, then the list once the stand-in is shown in it. */
  private ListView devicesList() throws Exception {
    until(new Callable<Boolean>() { public Boolean call() throws Exception { run(main); return current() instanceof DashboardFragment; } });
    main.findViewById(R.id.button_devices_list).performClick();
    until(new Callable<Boolean>() { public Boolean call() throws Exception { run(main); return current() instanceof DevicesListFragment && texts(current().getView()).contains(standIn.serial); } });
    return (ListView) current().getView().findViewById(R.id.list);
  }

  private static View row(ListView list) {
    return list.getChildAt(0);
  }

  // Otto finds @Subscribe methods on the listener's own class only, so the harness's are declared here again.
  @Subscribe
  @Override
  public void onRequest(BasicRequest<?, ?, ?> request) {
    super.onRequest(request);
  }

  @Subscribe
  @Override
  public void onEvent(Event event) {
    super.onEvent(event);
  }

  private Fragment current() {
    return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
  }

  private static String texts(android.view.View v) {
    if (v instanceof TextView) return ((TextView) v).getText() + "\n";
    StringBuilder sb = new StringBuilder();
    if (v instanceof android.view.ViewGroup) {
      for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) sb.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
    }
    return sb.toString();
  }
}

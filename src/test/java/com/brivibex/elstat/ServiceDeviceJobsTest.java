package com.brivibex.elstat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brivibex.elstat.app.fragment.DashboardFragment;
import com.brivibex.elstat.app.fragment.DeviceFragment;
import com.brivibex.elstat.app.fragment.DevicesListFragment;
import com.brivibex.elstat.app.fragment.EditParameterFragment;
import com.brivibex.elstat.app.fragment.ParameterListFragment;
import com.brivibex.elstat.app.fragment.ServiceFragment;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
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
    Arrays.fill(standIn.assetData, (byte) 0); // commissioned FULL_OEM as ASSET42 for customer 1
    System.arraycopy("ASSET42".getBytes(), 0, standIn.assetData, 0, 7);
    standIn.assetData[16] = (byte) 0xFF;
    standIn.assetData[17] = 38;
    standIn.assetData[18] = 64;
    standIn.assetData[19] = 64 + 1;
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
    assertTrue(shown, shown.contains(standIn.serial) && shown.contains("D18") && shown.contains("ASSET42") && shown.contains("Connected"));
    shot(main, "device");
  }

  @Test
  public void serviceScreenShowsSensorsAndSwitchesRelays() throws Exception {
    standIn.doorOpen = true;
    open(R.id.button_service, ServiceFragment.class);
    until(new Callable<Boolean>() { public Boolean call() throws Exception { run(main); return texts(current().getView()).contains("40.1"); } }); // 4.5 C: parameter 12 asks for Fahrenheit
    final TextView door = (TextView) main.findViewById(R.id.activity_door);
    assertEquals(main.getString(R.string.label_door_open), door.getText().toString());
    assertEquals(main.getString(R.string.label_motion_detected), ((TextView) main.findViewById(R.id.activity_motion)).getText().toString());
    for (int id : new int[]{R.id.button_light, R.id.button_comp, R.id.button_fan, R.id.button_heater, R.id.button_buzzer}) {
      main.findViewById(id).performClick();
      run(main); // ButterKnife takes one click per looper turn
    }
    until(new Callable<Boolean>() { public Boolean call() throws Exception { run(main); return standIn.relay("light") && standIn.relay("compressor") && standIn.relay("fan") && standIn.relay("heater") && standIn.relay("buzzer"); } });
    shot(main, "service");
  }

  @Test
  public void parametersAreEditedWithinTheirRangeAppliedAndResetToDefaults() throws Exception {
    standIn.parameters.get(11)[0] = 5; // differs from its default, 31
    open(R.id.button_device, ParameterListFragment.class);
    final ListView list = (ListView) current().getView().findViewById(R.id.listView);
    until(new Callable<Boolean>() { public Boolean call() throws Exception { run(main); return list.getAdapter() != null && list.getAdapter().getCount() == 6; } });
    shot(main, "parameters");
    main.findViewById(R.id.reset_all_to_default).performClick();
    list.performItemClick(list.getChildAt(5), 5, 5); // the EDIT_TEXT one, 31: 0..200
    until(new Callable<Boolean>() { public Boolean call() throws Exception { run(main); return current() instanceof EditParameterFragment; } });
    EditText value = (EditText) main.findViewById(R.id.editText);
    value.setText("500");
    main.findViewById(R.id.button_save).performClick();
    run(main);
    assertTrue(current() instanceof EditParameterFragment); // refused: out of range
    ShadowDialog.getLatestDialog().dismiss();
    value.setText("70");
    main.findViewById(R.id.button_save).performClick();
    until(new Callable<Boolean>() { public Boolean call() throws Exception { run(main); return current() instanceof ParameterListFragment; } });
    main.findViewById(R.id.apply_changes).performClick();
    until(new Callable<Boolean>() { public Boolean call() throws Exception { run(main); return current() instanceof DevicesListFragment; } });
    assertEquals(70, standIn.parameter(31));
    assertEquals(31, standIn.parameter(11));
  }

  /** Connects through the devices list, then opens a screen from the device screen with one of its buttons. */
  private void open(int button, final Class<?> screen) throws Exception {
    final ListView list = devicesList();
    list.performItemClick(row(list), 0, 0);
    until(new Callable<Boolean>() { public Boolean call() throws Exception { run(main); return current() instanceof DeviceFragment; } });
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

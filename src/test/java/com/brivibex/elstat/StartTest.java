package com.brivibex.elstat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.brivibex.elstat.live.oem.R;
import com.brivibex.elstat.stubs.ControllerStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts each program the way its launcher does (its MAIN/LAUNCHER activity from the manifest), with the
 * cloud and controller stand-ins running, and writes what shows to target/start-NAME.png.
 * README: mvn -B -ntp test -Dtest=StartTest#service (or #oem, #retailer)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest extends AppHarness {

  @Before
  public void controllerNearby() {
    new ControllerStandIn("NA01234567").makeDiscoverable();
  }

  @Test
  public void service() throws Exception {
    Activity login = follow(launch("MainActivity"));
    assertEquals("LoginActivity", login.getClass().getSimpleName());
    assertNotNull(login.findViewById(R.id.email));
    shot(login, "start-service");
  }

  @Test
  public void oem() throws Exception {
    Activity login = follow(launch("ConfigToolMainActivity"));
    assertEquals("LoginActivity", login.getClass().getSimpleName());
    assertNotNull(login.findViewById(R.id.email));
    shot(login, "start-oem");
  }

  @Test
  public void retailer() throws Exception {
    Activity login = follow(launch("RetailerMainActivity"));
    assertEquals("RetailerLoginActivity", login.getClass().getSimpleName());
    assertNotNull(login.findViewById(R.id.email));
    shot(login, "start-retailer");
  }
}

package com.brivibex.elstat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.Settings;
import android.view.View;

import com.brivibex.elstat.live.oem.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * Starts each program the way its launcher does (its MAIN/LAUNCHER activity from the manifest) and
 * writes what shows to target/start-NAME.png. README: mvn -B -ntp test -Dtest=StartTest#service
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {

  @Before
  public void device() {
    // A device always has an ANDROID_ID (the key of the encrypted credentials cache).
    Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c0d2b7e4a61");
    // Host stand-ins go here when wired in: CloudStandIn.start() (with CloudStandIn.stop() in an @After), ControllerStandIn.
  }

  @Test
  public void service() throws Exception {
    Activity login = follow(launch("MainActivity"));
    assertEquals("LoginActivity", login.getClass().getSimpleName());
    assertNotNull(login.findViewById(R.id.email));
    shot(login, "service");
  }

  @Test
  public void oem() throws Exception {
    Activity login = follow(launch("ConfigToolMainActivity"));
    assertEquals("LoginActivity", login.getClass().getSimpleName());
    assertNotNull(login.findViewById(R.id.email));
    shot(login, "oem");
  }

  @Test
  public void retailer() throws Exception {
    Activity login = follow(launch("RetailerMainActivity"));
    assertEquals("RetailerLoginActivity", login.getClass().getSimpleName());
    assertNotNull(login.findViewById(R.id.email));
    shot(login, "retailer");
  }

  /** The program's launcher activity, found through the package manager, created and resumed. */
  private static Activity launch(String name) throws Exception {
    Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setPackage(RuntimeEnvironment.getApplication().getPackageName());
    for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0)) {
      if (info.activityInfo.name.endsWith("." + name)) {
        Intent intent = new Intent(main).setClassName(info.activityInfo.packageName, info.activityInfo.name);
        return run(Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), intent).setup().get());
      }
    }
    throw new AssertionError("no launcher activity " + name);
  }

  /** Starts the activity the given one started (e.g. the login screen), as the system would. */
  private static Activity follow(Activity from) throws Exception {
    Intent next = shadowOf(from).getNextStartedActivity();
    // The sign-in check runs on the app's background executor and answers on the main looper.
    for (long end = System.currentTimeMillis() + 10000; next == null && System.currentTimeMillis() < end; ) {
      Thread.sleep(20);
      run(from);
      next = shadowOf(from).getNextStartedActivity();
    }
    assertNotNull("nothing started from " + from.getClass().getSimpleName(), next);
    return run(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get());
  }

  /** Runs what the activity's start set going: the main looper and the services it started. */
  private static Activity run(Activity activity) throws Exception {
    ShadowLooper.idleMainLooper();
    for (Intent service; (service = shadowOf(activity).getNextStartedService()) != null; ) {
      Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(Service.class), service).create().startCommand(0, 1);
      ShadowLooper.idleMainLooper();
    }
    return activity;
  }

  private static void shot(Activity activity, String name) throws Exception {
    View root = activity.getWindow().getDecorView();
    Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    try (FileOutputStream out = new FileOutputStream("target/start-" + name + ".png")) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
  }
}

package com.brivibex.elstat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.brivibex.elstat.controller.Controller;
import com.brivibex.elstat.request.BasicRequest;
import com.brivibex.elstat.request.Event;
import com.brivibex.elstat.stubs.CloudStandIn;
import com.brivibex.elstat.stubs.ControllerStandIn;
import com.squareup.otto.Subscribe;

import butterknife.internal.DebouncingOnClickListener;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;

/**
 * What the job tests share: the app started fresh on a device with an ANDROID_ID, the cloud stand-in
 * running (seed: stubs/hosts/.../cloud-seed.json), programs started from their manifest launcher
 * activities, and waits on the main looper for what the app's executors answer.
 */
public abstract class AppHarness {
  /** Everything the app posted on its bus since the test began (requests in each state, events). */
  protected final List<Object> posted = new CopyOnWriteArrayList<>();
  protected CloudStandIn cloud;
  protected Controller controller;
  private static final List<ActivityController<?>> ACTIVITIES = new ArrayList<>();
  private static final List<ServiceController<?>> SERVICES = new ArrayList<>();

  @Before
  public void startAppAndCloud() throws Exception {
    cloud = CloudStandIn.start();
    Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c0d2b7e4a61");
    // ButterKnife ignores clicks until a post re-enables them; an earlier test's looper may be reset before it runs
    Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
    enabled.setAccessible(true);
    enabled.set(null, true);
    restartController();
  }

  @After
  public void stopHosts() throws Exception {
    // what this test started stops with it, so no screen, service or executor of it acts in the next one
    for (ActivityController<?> activity : ACTIVITIES) {
      try {
        activity.close();
      } catch (RuntimeException e) {
        e.printStackTrace();
      }
    }
    for (ServiceController<?> service : SERVICES) {
      service.destroy();
    }
    ACTIVITIES.clear();
    SERVICES.clear();
    shadowOf(Looper.getMainLooper()).idle();
    ControllerStandIn.removeAll();
    cloud.stop();
    forgetController();
  }

  /** A new Controller for this test's Application (the static one outlives a Robolectric test). */
  protected void restartController() throws Exception {
    forgetController();
    posted.clear();
    controller = Controller.getInstance(RuntimeEnvironment.getApplication());
    controller.getRequestManager().registerListener(bus);
  }

  /** Stops the static Controller's executors and drops it, so the next getInstance builds a new one. */
  static void forgetController() throws Exception {
    Field instance = Controller.class.getDeclaredField("instance");
    instance.setAccessible(true);
    Object old = instance.get(null);
    for (Field field : Controller.class.getDeclaredFields()) {
      field.setAccessible(true);
      if (old != null && field.get(old) instanceof ExecutorService) {
        ((ExecutorService) field.get(old)).shutdownNow();
      }
    }
    instance.set(null, null);
  }

  /** Otto finds only the methods that the registered object's own class declares. */
  private final Object bus = new Object() {
    @Subscribe
    public void onRequest(BasicRequest<?, ?, ?> request) {
      posted.add(request);
    }

    @Subscribe
    public void onEvent(Event event) {
      posted.add(event);
    }
  };

  /** Signs in through the app's credentials controller and waits until it answers. */
  protected BasicRequest<?, ?, ?> signIn(String email, String password) throws Exception {
    BasicRequest<?, ?, ?> signedIn = await(controller.getCredentialsController().authenticate(email, password));
    assertEquals(String.valueOf(signedIn.getError()), BasicRequest.RequestState.SUCCESS, signedIn.getState());
    return signedIn;
  }

  /** The request with this id once it has finished (SUCCESS or ERROR). */
  protected BasicRequest<?, ?, ?> await(final int requestId) throws Exception {
    final BasicRequest<?, ?, ?>[] done = new BasicRequest<?, ?, ?>[1];
    until(new Callable<Boolean>() {
      public Boolean call() {
        for (Object o : posted) {
          if (o instanceof BasicRequest && ((BasicRequest<?, ?, ?>) o).getRequestId() == requestId
              && ((BasicRequest<?, ?, ?>) o).getState() != BasicRequest.RequestState.LOADING) {
            done[0] = (BasicRequest<?, ?, ?>) o;
          }
        }
        return done[0] != null;
      }
    });
    return done[0];
  }

  /** Runs the main looper until the condition holds (60 s at most). */
  protected static void until(Callable<Boolean> condition) throws Exception {
    for (long end = System.currentTimeMillis() + 60000; !condition.call(); Thread.sleep(20)) {
      shadowOf(Looper.getMainLooper()).idle();
      assertFalse("timed out", System.currentTimeMillis() > end);
    }
  }

  /** The program's launcher activity (by class simple name), found through the package manager, created and resumed. */
  protected static Activity launch(String name) throws Exception {
    Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setPackage(RuntimeEnvironment.getApplication().getPackageName());
    for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0)) {
      if (info.activityInfo.name.endsWith("." + name)) {
        return start(new Intent(main).setClassName(info.activityInfo.packageName, info.activityInfo.name));
      }
    }
    throw new AssertionError("no launcher activity " + name);
  }

  /** Creates and resumes the activity the intent names, as the system would. */
  protected static Activity start(Intent intent) throws Exception {
    ActivityController<? extends Activity> activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    ACTIVITIES.add(activity);
    return run(activity.setup().get());
  }

  /** Starts the activity the given one started next (e.g. the login screen), waiting for it up to 60 s. */
  protected static Activity follow(final Activity from) throws Exception {
    final Intent[] next = new Intent[1];
    until(new Callable<Boolean>() {
      public Boolean call() throws Exception {
        run(from);
        next[0] = shadowOf(from).getNextStartedActivity();
        return next[0] != null;
      }
    });
    assertNotNull(next[0]);
    return start(next[0]);
  }

  /** What drives the activity through its lifecycle; after a recreate, its get() is the new instance. */
  protected static ActivityController<?> controllerOf(Activity activity) throws Exception {
    Field controller = ShadowActivity.class.getDeclaredField("controller");
    controller.setAccessible(true);
    return (ActivityController<?>) controller.get(shadowOf(activity));
  }

  /** Runs what the activity set going: the main looper and the services it started. */
  protected static Activity run(Activity activity) throws Exception {
    shadowOf(Looper.getMainLooper()).idle();
    for (Intent service; (service = shadowOf(activity).getNextStartedService()) != null; ) {
      SERVICES.add(Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(Service.class), service).create().startCommand(0, 1));
      shadowOf(Looper.getMainLooper()).idle();
    }
    return activity;
  }

  /** Writes what the activity shows to target/NAME.png. */
  protected static void shot(Activity activity, String name) throws Exception {
    View root = activity.getWindow().getDecorView();
    Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
  }
}

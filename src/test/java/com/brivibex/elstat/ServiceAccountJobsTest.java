package com.brivibex.elstat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.brivibex.elstat.app.activity.MainActivity;
import com.brivibex.elstat.app.fragment.DashboardFragment;
import com.brivibex.elstat.live.oem.R;

import org.junit.Test;
import java.lang.reflect.Method;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Service-app account jobs from the app's start: sign in, password recovery, language, log out, dashboard, logs, scanner. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ServiceAccountJobsTest extends AppHarness {

  @Test
  public void signInThroughTheLoginScreen() throws Exception {
    Activity main = launch("MainActivity");
    Activity login = follow(main);
    click(login, R.id.button_login);
    refused(login);
    type(login, "engineer@localhost", "wrong");
    click(login, R.id.button_login);
    until(() -> ShadowDialog.getLatestDialog().isShowing() && !content(ShadowDialog.getLatestDialog()).equals(login.getString(R.string.progress_authenticate)));
    refused(login);
    type(login, "engineer@localhost", "engineer-pass");
    click(login, R.id.button_login);
    until(() -> { run(login); return login.isFinishing(); });
    Activity dash = signedIn(main, login);
    shot(dash, "account-dashboard");
  }

  private Activity signedIn(Activity main, Activity login) throws Exception {
    returnTo(main, login);
    until(() -> { run(main); return dashboard(main) != null && dashboard(main).getView() != null
        && ((TextView) dashboard(main).getView().findViewById(R.id.email)).getText().toString().equals("engineer@localhost"); });
    return main;
  }

  /** The login error dialog shows; OK closes it and the login screen stays. */
  private static void refused(Activity login) {
    MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
    assertEquals(login.getString(R.string.msg_credentials_error), content(dialog));
    dialog.getActionButton(DialogAction.POSITIVE).performClick();
    assertTrue(!login.isFinishing() && !dialog.isShowing());
  }

  private static DashboardFragment dashboard(Activity main) {
    return (DashboardFragment) ((MainActivity) main).getSupportFragmentManager().findFragmentById(R.id.content_frame);
  }

  /** The screen below comes back to the front with the result of the one that finished, as the system does it. */
  private static void returnTo(Activity below, Activity finished) throws Exception {
    Instrumentation system = new Instrumentation();
    system.callActivityOnPause(below);
    shadowOf(below).receiveResult(shadowOf(below).getNextStartedActivityForResult().intent, shadowOf(finished).getResultCode(), null);
    system.callActivityOnResume(below);
    Method postResume = Activity.class.getDeclaredMethod("onPostResume");
    postResume.setAccessible(true);
    postResume.invoke(below);
  }

  /** Clicks the view and lets the click's work (and ButterKnife's click debounce) run. */
  private static void click(Activity activity, int id) throws Exception {
    activity.findViewById(id).performClick();
    run(activity);
  }

  private static void type(Activity login, String email, String password) {
    ((TextView) login.findViewById(R.id.email)).setText(email);
    ((TextView) login.findViewById(R.id.password)).setText(password);
  }

  private static String content(Dialog dialog) {
    return String.valueOf(((MaterialDialog) dialog).getContentView().getText());
  }
}

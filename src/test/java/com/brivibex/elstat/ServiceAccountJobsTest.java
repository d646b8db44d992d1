package com.brivibex.elstat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.brivibex.elstat.app.fragment.DashboardFragment;
import com.brivibex.elstat.app.fragment.NodeSetUpDiagram;
import com.brivibex.elstat.cache.MainPreferences;
import com.brivibex.elstat.live.oem.R;
import com.brivibex.elstat.model.NexoEvent;
import com.brivibex.elstat.model.cloud.NexoController;
import com.brivibex.elstat.model.device.NexoIdentifier;
import com.brivibex.elstat.room.repository.NexoDatabaseRepository;
import com.brivibex.elstat.stubs.CloudStandIn;
import com.brivibex.elstat.stubs.ControllerStandIn;
import com.brivibex.elstat.widget.CircularColorProgressView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;

/** Service-app account jobs from the app's start: sign in, password recovery, language, log out, dashboard, logs, scanner. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ServiceAccountJobsTest extends AppHarness {
  /**
   * The address the engineer account signs in with; several tests also expect it prefilled or
   * shown on screen.
   */
  private static final String EMAIL = "engineer@localhost";

  @Test
  public void signInThroughTheLoginScreen() throws Exception {
    Activity main = launch("MainActivity");
    Activity login = follow(main);
    // With both fields empty, the first click must already bring up the credentials error.
    click(login, R.id.button_login);
    refused(login);
    type(login, EMAIL, "wrong");
    click(login, R.id.button_login);
    // Waits until the progress dialog has been replaced by a showing dialog whose text is no
    // longer the authenticating message, so refused reads the outcome and not the progress.
    until(() -> ShadowDialog.getLatestDialog().isShowing() && !content(ShadowDialog.getLatestDialog()).equals(login.getString(R.string.progress_authenticate)));
    refused(login);
    type(login, EMAIL, "engineer-pass");
    click(login, R.id.button_login);
    // The login work is run on each pass until the successful sign-in finishes the login screen.
    until(() -> { run(login); return login.isFinishing(); });
    returnTo(main, login);
    dashboardShown(main);
    assertEquals("Welcome back, Erin!", text(main, R.id.greetings));
    assertEquals("Erin Field", text(main, R.id.full_name));
    assertEquals("Cooler Service Ltd", text(main, R.id.company));
    shot(main, "account-dashboard");
  }

  @Test
  public void passwordRecoveryFromTheLoginScreen() throws Exception {
    Activity login = follow(launch("MainActivity"));
    click(login, R.id.button_forgot_password);
    Activity recovery = follow(login);
    ((TextView) recovery.findViewById(R.id.email)).setText(EMAIL);
    click(recovery, R.id.button_reset_password);
    // The reset runs asynchronously, so the recovery screen's work is run on each pass until its
    // confirmation dialog shows.
    until(() -> { run(recovery); return content(ShadowDialog.getLatestDialog()).equals(recovery.getString(R.string.msg_password_reset)); });
    assertEquals(EMAIL, cloud.received("forgotpassword").get(0).path("Email").asText());
  }

  @Test
  public void languageChosenInTheSelectLanguageDialogApplies() throws Exception {
    Activity login = follow(launch("MainActivity"));
    click(login, R.id.button_change_language);
    ListView languages = ((MaterialDialog) ShadowDialog.getLatestDialog()).getListView();
    try {
      // The row view comes from the adapter, and position 2 is passed both as position and as id;
      // the saved language is then expected to be es.
      languages.performItemClick(languages.getAdapter().getView(2, null, languages), 2, 2);
      run(login);
      assertEquals("es", MainPreferences.getLanguage(login));
      // The activity is recreated for the new language, and the Spanish login label is read from
      // the new instance.
      Activity recreated = run(controllerOf(login).get());
      assertEquals("Iniciar sesión", ((TextView) recreated.findViewById(R.id.button_login)).getText().toString());
    } finally {
      // English is restored even when an assertion above fails, so the saved Spanish choice cannot
      // reach later screens.
      MainPreferences.setLanguage(login, "en");
    }
  }

  @Test
  public void logoutReturnsToTheLoginScreen() throws Exception {
    Activity main = signedIn();
    // The token is read before logging out, so the cloud-side check below tests the session that
    // was ended.
    String token = controller.getCloudController().getBearerToken().getAccessToken();
    shadowOf(main).clickMenuItem(R.id.action_logout);
    Activity restarted = follow(main);
    // Logging out restarts the main screen, which in turn opens the login screen, so two activity
    // starts are followed.
    Activity login = follow(restarted);
    assertEquals("LoginActivity", login.getClass().getSimpleName());
    assertEquals(EMAIL, ((TextView) login.findViewById(R.id.email)).getText().toString());
    assertEquals(false, await(controller.getCredentialsController().checkAuthenticated()).getFirstValue());
    until(() -> !cloud.accepts(token)); // logged out at the cloud too
  }

  @Test
  public void dashboardForcesTheUploadOfQueuedCloudCalls() throws Exception {
    signIn(EMAIL, "engineer-pass");
    // With the cloud stopped, the event cannot be sent and has to be queued in the cloud-call
    // cache for this user.
    cloud.stop();
    NexoController device = new NexoController();
    device.setNexoIdentifier(new NexoIdentifier("NA01234567"));
    NexoEvent event = new NexoEvent();
    event.setEventCode("DOOR FAIL");
    event.setPeriodTimeUTC(new java.util.Date());
    controller.getCloudController().sendNexoEvents(device, Collections.singletonList(event));
    until(() -> controller.getCacheManager().getCloudCallCache(EMAIL).get().getCalls().size() == 1);
    cloud = CloudStandIn.start();
    new ControllerStandIn("NA01234567").makeDiscoverable();
    new ControllerStandIn("NZ07654321").makeDiscoverable();
    Activity main = signedIn();
    CircularColorProgressView upload = (CircularColorProgressView) main.findViewById(R.id.cloud_sync_progress);
    // Below 10000 means the upload progress still counts the queued call.
    assertTrue(upload.getProgress() < 10000);
    click(main, R.id.cloud_sync_progress);
    until(() -> { run(main); return content(ShadowDialog.getLatestDialog()).equals(main.getString(R.string.msg_cloud_sync_to_be_performed)); });
    // The queued event must reach the new cloud and the upload progress must reach 10000 together.
    until(() -> { run(main); return cloud.received("events").size() == 1 && upload.getProgress() == 10000; });
    assertEquals("DOOR FAIL", cloud.received("events").get(0).path("deviceEvents").get(0).path("eventCode").asText());
    // getProgressText is not public, so it is called by reflection on the coolers progress view.
    Method coolersText = CircularColorProgressView.class.getDeclaredMethod("getProgressText");
    coolersText.setAccessible(true);
    until(() -> { run(main); return coolersText.invoke(main.findViewById(R.id.coolers_progress)).equals("2"); }); // the controllers nearby
  }

  @Test
  public void bluetoothLogByEmailAndOnDiskAndTheNodeSetUpDiagram() throws Exception {
    // the log database's repository is a static the previous test's app left behind: start this app's own
    Field repository = NexoDatabaseRepository.class.getDeclaredField("instance");
    repository.setAccessible(true);
    // Clearing the static instance field lets restartController build the repository for this
    // test's application.
    repository.set(null, null);
    restartController();
    Activity main = signedIn();
    shadowOf(main).clickMenuItem(R.id.action_bluetooth_log);
    ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    Intent[] chooser = new Intent[1];
    // The lambda cannot assign a local variable, so the started intent is captured through a
    // one-element array.
    until(() -> { run(main); return (chooser[0] = shadowOf(main).getNextStartedActivity()) != null; });
    // The started intent is a chooser that wraps the mail intent in EXTRA_INTENT.
    Intent mail = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Uri.fromParts("mailto", EMAIL, null), mail.getData());
    // The attached log file must exist and not be empty.
    assertTrue(new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
    shadowOf(main).clickMenuItem(R.id.action_bluetooth_log);
    ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEUTRAL).performClick();
    // The saved-log dialog names the file after the downloads folder's name and a slash, which is
    // what the wait below looks for.
    String folder = main.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getName() + "/";
    until(() -> { run(main); return content(ShadowDialog.getLatestDialog()).contains(folder); });
    String saved = content(ShadowDialog.getLatestDialog());
    // The file name is the text after the folder up to the first whitespace or double quote. For
    // example, …/Download/log1.txt" gives log1.txt.
    String name = saved.substring(saved.indexOf(folder) + folder.length()).split("[\\s\"]")[0];
    // The dialog text is the failure message, so a name that was parsed wrongly shows what was
    // actually displayed.
    assertTrue(saved, new File(main.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), name).length() > 0);
    shadowOf(main).clickMenuItem(R.id.action_node_set_up);
    run(main);
    assertTrue(content(main) instanceof NodeSetUpDiagram);
    View describe = main.findViewById(R.id.button_node_setup_desc); // scrolled to, it shows whole on the phone
    // With immediate set to true, the scroll to the button happens without animation, so the
    // visible rectangle can be checked at once.
    describe.requestRectangleOnScreen(new Rect(0, 0, describe.getWidth(), describe.getHeight()), true);
    Rect shown = new Rect();
    // Passes only when the visible part of the button is as tall as the button itself, meaning it
    // is not clipped.
    assertTrue(describe.getGlobalVisibleRect(shown) && shown.height() == describe.getHeight());
    click(main, R.id.button_node_setup_desc);
    assertEquals(main.getString(R.string.msg_node_setup_desc), content(ShadowDialog.getLatestDialog()));
  }

  @Test
  public void scannedAssetNumberComesBackToTheScreenThatAskedForIt() throws Exception {
    Activity main = signedIn();
    click(main, R.id.button_devices_list);
    click(main, R.id.button_decommission);
    ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEUTRAL).performClick();
    // The camera permission is granted before follow brings up the scanner screen.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    Activity scanner = follow(main);
    // The scanner view is taken as the first child of the scanner screen's content_frame.
    ZXingScannerView view = (ZXingScannerView) ((ViewGroup) scanner.findViewById(R.id.content_frame)).getChildAt(0);
    // The view's result handler is not public, so it is read by reflection and given a scan of
    // A1000 directly, without any camera frames.
    Field handler = ZXingScannerView.class.getDeclaredField("mResultHandler");
    handler.setAccessible(true);
    ((ZXingScannerView.ResultHandler) handler.get(view)).handleResult(new Result("A1000", null, null, BarcodeFormat.CODE_128));
    assertTrue(scanner.isFinishing());
    returnTo(main, scanner);
    run(main);
    // The asset number comes back to the decommission flow and is formatted into the commissioning
    // message.
    assertEquals(main.getString(R.string.msg_commission_asset_number_stub, "A1000"), content(ShadowDialog.getLatestDialog()));
  }

  /** Signed in already (a kept session): the program's start shows the dashboard with the user's details. */
  private Activity signedIn() throws Exception {
    signIn(EMAIL, "engineer-pass");
    // The location permissions are granted before launch, ahead of the main screen's start.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    Activity main = launch("MainActivity");
    dashboardShown(main);
    return main;
  }

  private static void dashboardShown(Activity main) throws Exception {
    // All three must hold together: the dashboard fragment, its view created, and the user's
    // e-mail filled in, so the details are loaded and not just the layout.
    until(() -> { run(main); return content(main) instanceof DashboardFragment && content(main).getView() != null
        && text(main, R.id.email).equals(EMAIL); });
  }

  /** The login error dialog shows; OK closes it and the login screen stays. */
  private static void refused(Activity login) {
    MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
    assertEquals(login.getString(R.string.msg_credentials_error), content(dialog));
    dialog.getActionButton(DialogAction.POSITIVE).performClick();
    // The failure is reported when the login screen finished or when the dialog is still up after
    // OK.
    assertFalse(login.isFinishing() || dialog.isShowing());
  }

  /** The screen below comes back to the front with the result of the one that finished, as the system does it. */
  private static void returnTo(Activity below, Activity finished) throws Exception {
    Instrumentation system = new Instrumentation();
    system.callActivityOnPause(below);
    // getNextStartedActivityForResult takes below's pending start off the shadow's queue, and its
    // intent is passed back with the result.
    shadowOf(below).receiveResult(shadowOf(below).getNextStartedActivityForResult().intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    system.callActivityOnResume(below);
    // Instrumentation's callActivityOnResume does not call onPostResume, which the support
    // FragmentActivity uses to resume its fragments. Because it is protected, it is invoked by
    // reflection.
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

  private static String text(Activity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  private static Fragment content(Activity main) {
    // The fragment currently in content_frame, or null when none has been added yet.
    return ((AppCompatActivity) main).getSupportFragmentManager().findFragmentById(R.id.content_frame);
  }

  private static String content(Dialog dialog) {
    // String.valueOf turns a null content text into the string null, so comparisons fail instead
    // of throwing.
    return String.valueOf(((MaterialDialog) dialog).getContentView().getText());
  }

}

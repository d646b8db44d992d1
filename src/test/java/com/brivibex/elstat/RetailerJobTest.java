package com.brivibex.elstat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.test.platform.app.InstrumentationRegistry;

import com.brivibex.elstat.controller.controllers.CloudCallRetryAlarmReceiver;
import com.brivibex.elstat.live.oem.R;
import com.brivibex.elstat.stubs.ControllerStandIn;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The retailer app from its launcher: sign in on its own login screen, sync all coolers with progress, log out. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RetailerJobTest extends AppHarness {

  @Test
  public void signInSyncCoolersAndLogOut() throws Exception {
    // Both controllers use the same asset number and differ only in serial, so the sorted serial
    // list tells their uploads apart.
    new ControllerStandIn("NA01234567").makeDiscoverable().commissionedFullOem("ASSET42", 1);
    new ControllerStandIn("NA07654321").makeDiscoverable().commissionedFullOem("ASSET42", 1);
    final Activity main = launch("RetailerMainActivity");
    Activity login = follow(main);
    assertEquals("RetailerLoginActivity", login.getClass().getSimpleName());
    assertNull(login.findViewById(R.id.button_change_language)); // liberty_retailer_activity_login, not activity_login
    // The main screen is paused while login is in front and resumed after the result is delivered,
    // matching the order the system would use.
    InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
    ((EditText) login.findViewById(R.id.email)).setText("retailer@localhost");
    ((EditText) login.findViewById(R.id.password)).setText("retailer-pass");
    login.findViewById(R.id.button_login).performClick();
    until(login::isFinishing);
    // Login's result code is delivered to main under request code 10001, with no data intent.
    shadowOf(main).callOnActivityResult(10001, shadowOf(login).getResultCode(), null);
    InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
    run(main);

    final ProgressBar coolers = main.findViewById(R.id.cooler_sync_progress);
    // The sync button is checked only after the progress bar is full at 2000 of 2000.
    until(() -> coolers.getMax() == 2000 && coolers.getProgress() == 2000); // both controllers synced by the device service
    assertEquals(View.VISIBLE, main.findViewById(R.id.button_sync_coolers).getVisibility());
    uploadQueuedCalls();
    // The data uploads are queued until their retry alarm fires, so the serial count is only
    // awaited after uploadQueuedCalls.
    until(() -> serials().size() == 2);
    shot(main, "retailer-synced");

    main.findViewById(R.id.button_sync_coolers).performClick();
    // Waiting for the progress to drop below 2000 first proves that a new sync started; otherwise
    // the full bar left from the first run would pass the next wait at once.
    until(() -> coolers.getProgress() < 2000);
    assertEquals(View.VISIBLE, main.findViewById(R.id.progress_group).getVisibility());
    until(() -> coolers.getProgress() == 2000);
    uploadQueuedCalls();
    until(() -> serials().size() == 4);
    // Each serial appears twice, once per sync run, and sorting makes the order independent of
    // which controller uploaded first.
    assertEquals(Arrays.asList("NA01234567", "NA01234567", "NA07654321", "NA07654321"), serials());
    final ProgressBar uploads = main.findViewById(R.id.cloud_sync_progress);
    until(() -> uploads.getProgress() == 100);

    main.findViewById(R.id.button_logout).performClick();
    Activity again = follow(main);
    assertEquals("RetailerLoginActivity", again.getClass().getSimpleName());
  }

  /** The serial numbers of the data uploads the cloud received, sorted. */
  private List<String> serials() {
    List<String> serials = new ArrayList<>();
    for (JsonNode data : cloud.received("data")) {
      // Jackson's path() returns a missing node rather than null, so an upload without a serial
      // adds text instead of throwing.
      serials.add(data.path("nexoController").path("serialNumber").asText());
    }
    Collections.sort(serials);
    return serials;
  }

  /** Fires the cloud-call retry alarm the queued uploads scheduled, as the system would. */
  private void uploadQueuedCalls() throws Exception {
    ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
      // Alarms are matched by the receiver class of the saved intent, so alarms other than the
      // cloud-call retry are left scheduled.
      if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(CloudCallRetryAlarmReceiver.class.getName())) {
        alarms.fireAlarm(alarm);
      }
    }
  }
}

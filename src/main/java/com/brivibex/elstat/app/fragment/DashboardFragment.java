/*
 * Home screen showing a greeting with the user's details, a cloud upload percentage, the number of
 * known devices and the app version. onResume starts or reattaches the user-details request,
 * starts DeviceManagerService and asks the cloud controller to refresh progress. Results come back
 * through the two @Subscribe methods, which update the bound views. The request id is kept in
 * saved state, so a recreated fragment picks up the same request instead of starting a new one.
 * The options menu opens the log export dialogs and switches auto sync, language and navigation,
 * with some items shown only for certain roles.
 */
package com.brivibex.elstat.app.fragment;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.brivibex.elstat.app.activity.MainActivity;
import com.brivibex.elstat.app.dialog.BluetoothLogByEmailDialog;
import com.brivibex.elstat.app.dialog.BluetoothLogOnDiskDialog;
import com.brivibex.elstat.app.dialog.DeviceInfoAlertDialog;
import com.brivibex.elstat.app.dialog.ForceCloudUploadDialog;
import com.brivibex.elstat.app.dialog.LocationEventsByEmailDialog;
import com.brivibex.elstat.app.dialog.LocationEventsOnDiskDialog;
import com.brivibex.elstat.app.dialog.LogoutDialog;
import com.brivibex.elstat.app.dialog.commissioning.UpdateCommissioningPackageDialogBuilder;
import com.brivibex.elstat.ble.DeviceManagerService;
import com.brivibex.elstat.cache.MainPreferences;
import com.brivibex.elstat.controller.LanguageHelper;
import com.brivibex.elstat.controller.RolesHelper;
import com.brivibex.elstat.live.oem.R;
import com.brivibex.elstat.model.AuthenticatedUser;
import com.brivibex.elstat.request.BasicRequest;
import com.brivibex.elstat.request.Event;
import com.brivibex.elstat.request.RequestError;
import com.brivibex.elstat.request.Requests;
import com.brivibex.elstat.widget.CircularColorProgressView;
import com.squareup.otto.Subscribe;

import java.util.List;
import java.util.Set;

public class DashboardFragment extends BaseFragment {

  public static DashboardFragment newInstance() {
    return new DashboardFragment();
  }

  /**
   * These fields are filled by ButterKnife.bind in onCreateView.
   */
  @BindView(R.id.cloud_sync_progress) CircularColorProgressView mCloudSyncProgress;
  @BindView(R.id.coolers_progress) CircularColorProgressView mCoolersProgress;
  @BindView(R.id.user_info_text) LinearLayout mUserInfoText;
  @BindView(R.id.user_info_progress) ProgressBar mUserInfoProgress;
  @BindView(R.id.greetings) TextView mGreetings;
  @BindView(R.id.email) TextView mEmail;
  @BindView(R.id.company) TextView mCompany;
  @BindView(R.id.full_name) TextView mFullName;
  @BindView(R.id.app_version) TextView mAppVersion;

  /**
   * Id of the user-details request this screen follows; incoming request events with other ids are
   * ignored. It is 0 until it is restored or assigned in ensureUserDetailsRequest.
   */
  private int userDetailsRequestId;

  /**
   * Device count from the last DEVICE_INFO_LIST_CHANGED event, set to 0 for a null or empty list.
   */
  private int coolersCount;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Without this call onCreateOptionsMenu and onPrepareOptionsMenu would not be called for this
    // fragment.
    setHasOptionsMenu(true);
    if (savedInstanceState != null) {
      // The key must match the one written in onSaveInstanceState.
      userDetailsRequestId = savedInstanceState.getInt("getUserDetailsRequestId");
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final View v = inflater.inflate(R.layout.fragment_dashboard, container, false);

    ButterKnife.bind(this, v);
    mCloudSyncProgress.setCaption(getString(R.string.label_cloud_sync));
    // Starts with the zero-quantity caption until the first device list event gives a real count.
    mCoolersProgress.setCaption(getResources().getQuantityString(R.plurals.label_coolers, 0));
    try {
      // Flags 0 asks only for basic package info, which is enough to read versionName.
      PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
      mAppVersion.setText(getString(R.string.label_app_version_stub, pInfo.versionName));
    } catch (PackageManager.NameNotFoundException e) {
      // Falls back to an empty version so the label is still filled.
      mAppVersion.setText(getString(R.string.label_app_version_stub, ""));
    }
    return v;
  }

  @Override
  public void onSaveInstanceState(final Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putInt("getUserDetailsRequestId", userDetailsRequestId);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);

    inflater.inflate(R.menu.dashboard_menu, menu);
  }

  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    super.onPrepareOptionsMenu(menu);

    LanguageHelper.markLanguageMenu(getActivity(), menu);
    menu.findItem(R.id.action_autosync_option)
      .setChecked(MainPreferences.getAutoSync(getActivity()));
    // Role-based visibility applies only under MainActivity; under other hosts these items keep
    // the visibility set in the menu resource.
    if (getActivity() instanceof MainActivity) {
      Set<AuthenticatedUser.UserRole> roles = ((MainActivity) getActivity()).getUserRoles();
      menu.findItem(R.id.action_autosync_option).setVisible(RolesHelper.isServiceStaffOrRetailer(roles));
      menu.findItem(R.id.action_node_set_up).setVisible(RolesHelper.isCompanyStaffForAccess(roles));
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.action_logout) {
      LogoutDialog.newInstance().show(getFragmentManager(), null);
    } else if (item.getItemId() == R.id.action_bluetooth_log) {
      // The positive button sends the log by email and the neutral button saves it on disk; each
      // opens its own dialog.
      new MaterialDialog.Builder(getActivity())
        .title(R.string.title_dialog_bluetooth_log)
        .content(R.string.msg_bluetooth_log_decision)
        .positiveText(R.string.button_send_by_email)
        .neutralText(R.string.button_save_on_disk)
        .callback(new MaterialDialog.ButtonCallback() {
          @Override public void onPositive(MaterialDialog dialog) {
           BluetoothLogByEmailDialog.newInstance().show(getFragmentManager(), null);
          }

          @Override public void onNeutral(MaterialDialog dialog) {
            BluetoothLogOnDiskDialog.newInstance().show(getFragmentManager(), null);
          }
        })
        .show();

    } else if (item.getItemId() == R.id.action_location_events) {
      new MaterialDialog.Builder(getActivity())
        .title(R.string.action_location_events_log)
        .content(R.string.msg_location_events_decision)
        .positiveText(R.string.button_send_by_email)
        .neutralText(R.string.button_save_on_disk)
        .callback(new MaterialDialog.ButtonCallback() {
          @Override
          public void onPositive(MaterialDialog dialog) {
           LocationEventsByEmailDialog.newInstance().show(getFragmentManager(), null);
          }

          @Override
          public void onNeutral(MaterialDialog dialog) {
            LocationEventsOnDiskDialog.newInstance().show(getFragmentManager(), null);
          }
        })
        .show();
    } else if (item.getItemId() == R.id.action_autosync_option) {
      // Android does not toggle a checkable options item by itself, so the state is flipped here
      // and the new value is saved to preferences.
      item.setChecked(!item.isChecked());
      MainPreferences.setAutoSync(getActivity(), item.isChecked());
    } else if (item.getItemId() == R.id.action_node_set_up) {
      replaceFragment(NodeSetUpDiagram.newInstance());
    } else if (item.getItemId() == R.id.action_refresh_settings) {
      new UpdateCommissioningPackageDialogBuilder().build().show(getFragmentManager(), null);
    } else if (LanguageHelper.isLanguageMenuItem(item)) {
      LanguageHelper.selectLanguageMenuItem(getActivity(), item);
    } else {
      // Unknown items go to super and its result is returned; every branch above returns true.
      return super.onOptionsItemSelected(item);
    }

    return true;
  }

  @Override
  protected boolean isHomeAsUpEnabled() {
    // The dashboard is the root screen, so no up arrow is shown.
    return false;
  }

  @Override
  public int getTitleId() {
    return R.string.title_fragment_dashboard;
  }

  /**
   * The button and the coolers widget both open the device list; the tag names its back stack
   * entry.
   */
  @OnClick({R.id.button_devices_list, R.id.coolers_progress})
  public void onDevicesListButtonClicked() {
    getController().getLogController().logUiTrace(getClass().getSimpleName(), "onDevicesListButtonClicked");
    replaceFragment(
      new DevicesListFragmentBuilder().build(),
      getString(R.string.FRAGMENT_TAG_DEVICES_LIST));
  }

  @OnClick(R.id.cloud_sync_progress)
  public void onCloudSyncProgressClicked() {
    getController().getLogController().logUiTrace(getClass().getSimpleName(), "onCloudSyncProgressClicked");
    // Tapping the cloud progress widget opens the forced upload dialog.
    ForceCloudUploadDialog.newInstance().show(getFragmentManager(), null);
  }


  @Override
  public void onResume() {
    super.onResume();

    // Runs after super.onResume has registered this fragment as a request listener.
    ensureUserDetailsRequest();

    // Called on every resume. If the service is already running, Android delivers the start to it
    // again instead of creating a second instance.
    getActivity().startService(new Intent(getActivity(), DeviceManagerService.class));

    getController().getCloudController().refreshProgress();
  }

  @Subscribe
  public void onEvent(Event event) {
    if (event.getType() == Event.EventType.CLOUD_UPLOAD_STATE_CHANGED) {
      // Only Integer payloads are applied, as a percentage; anything else is ignored.
      if (event.getPayload() instanceof Integer) {
        mCloudSyncProgress.setProgressPercents((Integer) event.getPayload());
      }
    } else if (event.getType() == Event.EventType.DEVICE_INFO_LIST_CHANGED) {
      final List deviceList = (List) event.getPayload();
      if (deviceList == null || deviceList.size() == 0) {
        coolersCount = 0;
      } else {
        if( deviceList.size() != coolersCount){
          coolersCount =  deviceList.size();
        }
      }

      // Example: with 3 devices the ring is set to 100 with raw value 3 and the caption uses the
      // plural for 3. With a null list the ring is set to 0 and the caption uses the plural for 0.
      final int devices = deviceList == null? 0 : deviceList.size();
      final float topValue = devices == 0? 0.0f : 100.f;
      mCoolersProgress.setProgressAndRaw(topValue, devices);
      mCoolersProgress.setCaption(getResources().getQuantityString(R.plurals.label_coolers, devices));
    } else if (event.getType() == Event.EventType.DEVICE_DISCOVERY_ERROR) {
      // The payload of this event type is cast to RequestError.
      showError((RequestError) event.getPayload());
    } else if (event.getType() == Event.EventType.DEVICE_INFO_ALERT) {
      final List deviceList = (List) event.getPayload();
      // Passes the event's device list to the alert dialog.
      DeviceInfoAlertDialog.showAlert(getFragmentManager(), deviceList);
    }
  }

  /**
   * If the manager still holds the saved request, for example after recreation, it is posted again
   * so its current state reaches this fragment. Otherwise a new request is started and its id
   * stored.
   */
  private void ensureUserDetailsRequest() {
    if (getController().getRequestManager().containsRequest(userDetailsRequestId)) {
      getController().getRequestManager().postRequestById(userDetailsRequestId);
    } else {
      userDetailsRequestId = getController().getCredentialsController().getUserDetails();
    }
  }

  @Subscribe
  public void onGetUserDetailsRequest(final Requests.GetUserDetailsRequest getUserDetailsRequest) {
    // Skips requests that belong to other screens or to an earlier request.
    if (getUserDetailsRequest.getRequestId() == userDetailsRequestId) {
      final BasicRequest.RequestState requestState = getUserDetailsRequest.releaseIfFinished(getController());
      // The state returned by releaseIfFinished decides the view: ERROR shows an error, SUCCESS
      // fills in the user info and LOADING shows the spinner.
      switch (requestState) {
        case ERROR:
          showError(getUserDetailsRequest.getError());
          break;
        case SUCCESS:
          mUserInfoProgress.setVisibility(View.INVISIBLE);
          mUserInfoText.setVisibility(View.VISIBLE);
          String firstName = getUserDetailsRequest.getFirstValue().getFirstname();
          // An empty first name falls back to the placeholder string in the greeting.
          if (TextUtils.isEmpty(firstName)) {
            firstName = getString(R.string.placeholder_first_name);
          }
          mGreetings.setText(getString(R.string.label_stub_welcome_back, firstName));
          // An empty email, company or full name leaves that view's existing text unchanged.
          if (!TextUtils.isEmpty(getUserDetailsRequest.getFirstValue().getEmail())) {
            mEmail.setText(getUserDetailsRequest.getFirstValue().getEmail());
          }
          if (!TextUtils.isEmpty(getUserDetailsRequest.getFirstValue().getCompany())) {
            mCompany.setText(getUserDetailsRequest.getFirstValue().getCompany());
          }
          if (!TextUtils.isEmpty(getUserDetailsRequest.getFirstValue().getFullName())) {
            mFullName.setText(getUserDetailsRequest.getFirstValue().getFullName());
          }
          break;
        case LOADING:
          mUserInfoProgress.setVisibility(View.VISIBLE);
          mUserInfoText.setVisibility(View.INVISIBLE);
          break;
        // Any other state leaves the views as they are.
        default:
          break;
      }
    }
  }
}

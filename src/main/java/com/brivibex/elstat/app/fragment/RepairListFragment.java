/*
 * Lists the repair wizards that match a device's alarm types, marks those already resolved, and
 * opens a repair screen for a tapped alarm. The arguments supply the wizard types, the resolved
 * types and the device identifier, and onCreateView filters the loaded repair data by them. After
 * a pause, resume asks the repair tools controller for fresh alarms. The event-bus answer either
 * rebuilds the list or moves on to the device screen once nothing is unresolved. The same class
 * also serves as an other-problems list, which skips the menu, the refresh and the disconnect on
 * back.
 */
package com.brivibex.elstat.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.brivibex.elstat.app.activity.BaseActivity;
import com.brivibex.elstat.app.activity.Henson;
import com.brivibex.elstat.app.adapter.RepairAlarmsAdapter;
import com.brivibex.elstat.app.fragment.commissioning.DecommissioningCleanUpFragment;
import com.brivibex.elstat.app.viewmodel.RepairViewModel;
import com.brivibex.elstat.controller.controllers.LogControllerApi;
import com.brivibex.elstat.live.oem.R;
import com.brivibex.elstat.model.commissioning.CommissioningType;
import com.brivibex.elstat.model.device.NexoIdentifier;
import com.brivibex.elstat.repair.RepairAlarms;
import com.brivibex.elstat.repair.RepairGeneratorConstants;
import com.brivibex.elstat.repair.RepairGeneratorConstants.WizardType;
import com.brivibex.elstat.repair.model.Wizard;
import com.brivibex.elstat.request.Requests;
import com.brivibex.elstat.utils.EnumListBundler;
import com.hannesdorfmann.fragmentargs.FragmentArgs;
import com.hannesdorfmann.fragmentargs.annotation.Arg;
import com.hannesdorfmann.fragmentargs.annotation.FragmentWithArgs;
import com.hannesdorfmann.fragmentargs.bundler.ParcelerArgsBundler;
import com.squareup.otto.Subscribe;

import icepick.Icepick;
import icepick.State;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@FragmentWithArgs
public class RepairListFragment extends BaseFragment implements RepairAlarmsAdapter.onRepairAlarmClickListener {
  /**
   * Only wizards whose type appears here are listed. An alarm refresh replaces this list.
   */
  @Arg(bundler = EnumListBundler.class)
  List<WizardType> wizardTypes;

  @Arg(bundler = ParcelerArgsBundler.class)
  HashMap<WizardType, List<Integer>> argumentValues;

  @Arg(bundler = EnumListBundler.class)
  List<WizardType> resolvedWizardTypes;

  @Arg
  String assetId;

  @Arg
  CommissioningType commissioningType;

  @Arg
  boolean otherProblems;

  @Arg(bundler = ParcelerArgsBundler.class)
  NexoIdentifier nexoIdentifier;

  @BindView(R.id.alarm_repair_list) RecyclerView mAlarmRepairList;
  @BindView(R.id.button_other_problems) Button mOtherProblemsButton;
  RepairAlarmsAdapter adapter;
  private RepairViewModel viewModel;
  /**
   * Id of the pending alarm refresh. It survives recreation, so an answer to that request can
   * still be matched in onRefreshRequest.
   */
  @State
  int mRefreshAlarmsRequestId;
  /**
   * Set on pause for the normal list so that the next resume refreshes. It is saved, so recreation
   * keeps it.
   */
  @State
  boolean mRefreshRequired;
  // Set when leaving this screen on purpose, so the next back check does not release the device
  private boolean skipLeaveCheck;
  // The wizard opened last, whose alarm a resolved finish marks
  private WizardType repairedWizardType;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    FragmentArgs.inject(this);
    // Icepick restores only the two @State fields. repairedWizardType has no @State, so it is
    // saved and restored by hand.
    Icepick.restoreInstanceState(this, savedInstanceState);
    if (savedInstanceState != null) {
      repairedWizardType = (WizardType) savedInstanceState.getSerializable("repairedWizardType");
    }
    viewModel = new RepairViewModel(getActivity());
    if (!otherProblems) {
      setHasOptionsMenu(true);
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    Icepick.saveInstanceState(this, outState);
    outState.putSerializable("repairedWizardType", repairedWizardType);
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                           final Bundle savedInstanceState) {
    final View view = inflater.inflate(R.layout.fragment_repair_list, container, false);
    ButterKnife.bind(this, view);
    mAlarmRepairList.setLayoutManager(new LinearLayoutManager(getActivity()));
    // The loaded wizards are first narrowed to the argument types and then flagged. For example,
    // with types [A, B] and resolved [B], wizard A shows as unresolved and B as resolved.
    List<Wizard> wizardList = filterWizardsByType(viewModel.loadRepairData(getActivity()).getWizards());
    markResolvedWizards(wizardList);

    adapter = new RepairAlarmsAdapter(nexoIdentifier.getNexoType(), wizardList, argumentValues);
    mAlarmRepairList.setAdapter(adapter);
    mAlarmRepairList.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
    if (otherProblems) {
      mOtherProblemsButton.setVisibility(View.GONE);
    }

    return view;
  }

  @Override
  public boolean allowsBack() {

    // For the normal list, back disconnects the device. A leave started by the code sets
    // skipLeaveCheck, which this consumes once, so the next back disconnects again. Back is never
    // blocked.
    if(!skipLeaveCheck){
      if (!otherProblems) {
        getController().getDeviceConnectionController().disconnectDevice(nexoIdentifier, LogControllerApi.OperationCause.LEAVING_DEVICE_SCREEN);
      }
    }else {
      skipLeaveCheck = false;
    }

    return true;
  }

  /**
   * The result keeps the order of the loaded wizards, not the order of wizardTypes. A type listed
   * twice adds its wizard twice.
   */
  private List<Wizard> filterWizardsByType(List<Wizard> wizards) {
    List<Wizard> filteredWizardList = new ArrayList<>();
    for (Wizard wizard : wizards) {
      for (WizardType wizardType : wizardTypes) {
        if (wizard.getType().equals(wizardType)) {
          filteredWizardList.add(wizard);
        }
      }
    }
    return filteredWizardList;
  }

  /**
   * Every flag is reset first, so a wizard resolved in an earlier pass but missing from
   * resolvedWizardTypes now reads as unresolved. The wizards are changed in place.
   */
  private void markResolvedWizards(List<Wizard> wizards) {
    for (Wizard wizard : wizards) {
      wizard.setResolved(false);
      for (WizardType wizardType : resolvedWizardTypes) {
        if (wizard.getType().equals(wizardType)) {
          wizard.setResolved(true);
        }
      }
    }
  }

  private boolean hasUnresolvedWizards(List<Wizard> wizards) {
    for (Wizard wizard : wizards) {
      if (!wizard.isResolved()) {
        return true;
      }
    }
    return false;
  }

  @Override
  public void onResume() {
    super.onResume();

    // The listener is attached only while resumed and is removed in onPause, so taps while paused
    // start no repair screen.
    adapter.setOnRepairAlarmClickListener(this);

    // Refreshes after any pause of the normal list, or when the arguments carry the reconnected
    // flag. mRefreshRequired is cleared first, so one resume refreshes only once.
    if (mRefreshRequired || getArguments().getBoolean("fragmentReconnected", false)) {
      mRefreshRequired = false;
      if ( ! otherProblems)
        refreshAlarms();
    }
  }

  @Override
  public void onPause() {
    adapter.clearOnRepairAlarmClickListener();
    // Setting this here means the next resume reloads the alarms, for example after returning from
    // a repair screen.
    mRefreshRequired = !otherProblems;
    super.onPause();
  }

  @Override
  public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    // Must match the request code passed in onRepairAlarmClick, and other codes go to the base
    // class. A cancelled result leaves the list as it is; success without data is a resolved finish.
    if (requestCode == 2321) {
      if (resultCode == Activity.RESULT_OK && data != null) {
        final boolean shouldDecommission = data.getBooleanExtra("com.brivibex.elstat.app.activity.EXTRA_SHOULD_DECOMMISSION", false);
        if (shouldDecommission) {
          replaceFragment(DecommissioningCleanUpFragment.newInstance(nexoIdentifier, assetId, commissioningType, false, 1, 1));
        }
      } else if (resultCode == Activity.RESULT_OK) {
        // The type stored in onRepairAlarmClick names the alarm to resolve. It is kept in instance
        // state, so it survives recreation while the repair activity runs.
        getController().getRepairToolsController().getSync().resolveAlarm(nexoIdentifier, repairedWizardType);
      }
    } else {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  protected int getTitleId() {
    return otherProblems ? R.string.other_problems_title : R.string.active_alarms_title;
  }

  @OnClick(R.id.button_other_problems)
  protected void onOtherProblemsBtnClicked() {
    getController().getLogController().logUiTrace(getClass().getSimpleName(), "onOtherProblemsBtnClicked");
    // Opens a second instance as the other-problems list, with no resolved types and every wizard
    // type for this device's type.
    replaceFragment(RepairListFragmentBuilder.create(argumentValues, assetId, commissioningType, true, nexoIdentifier, new ArrayList<>(), RepairGeneratorConstants.getWizardTypes(nexoIdentifier.getNexoType())));
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    if (!otherProblems) {
      inflater.inflate(R.menu.repair_list_menu, menu);
    }
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    final boolean result;
    final int id = item.getItemId();
    if (id == R.id.action_continue) {
      skipLeaveCheck = true;
      getFragmentManager().popBackStack();
      replaceFragment(DeviceFragment.newInstance(nexoIdentifier));
      result = true;
    } else {
      result = super.onOptionsItemSelected(item);
    }
    return result;
  }

  @Override
  protected boolean isHomeAsUpEnabled() {
    return true;
  }

  @Override
  public void onRepairAlarmClick(Wizard wizard) {
    repairedWizardType = wizard.getType();
    startActivityForResult(Henson.with(getActivity())
        .repairIntentBuilder()
        .nexoIdentifier(nexoIdentifier)
        .wizardType(wizard.getType())
        .build(), 2321);
  }


  private void refreshAlarms() {
    // If the request manager still holds the earlier request, it is posted again instead of
    // starting a new refresh. This lets a recreated screen pick up an answer it missed.
    if (getController().getRequestManager().containsRequest(mRefreshAlarmsRequestId)) {
      getController().getRequestManager().postRequestById(mRefreshAlarmsRequestId);
    } else {
      showActivityLoader();
      mRefreshAlarmsRequestId = getController().getRepairToolsController().refreshAlarms(nexoIdentifier);
    }
  }

  @Subscribe
  public void onRefreshRequest(Requests.RefreshAlarmsRequest request) {
    // Answers for any other request id, including older refreshes, are ignored.
    if (request.getRequestId() == mRefreshAlarmsRequestId) {
      switch (request.releaseIfFinished(getController())) {
        case LOADING:
          showActivityLoader();
          break;
        case SUCCESS:
          hideActivityLoader();
          // Both lists come from the same alarm data, with the flag choosing which set. They
          // replace the argument values, so a later onCreateView also uses them.
          wizardTypes = RepairAlarms.collectWizardTypes(request.getFirstValue(), false);
          resolvedWizardTypes = RepairAlarms.collectWizardTypes(request.getFirstValue(), true);
          List<Wizard> wizardList = filterWizardsByType(viewModel.loadRepairData(getActivity()).getWizards());
          markResolvedWizards(wizardList);

          // The new adapter needs the click listener now, because onResume has already run for
          // this screen.
          if (hasUnresolvedWizards(wizardList)) {
            adapter = new RepairAlarmsAdapter(nexoIdentifier.getNexoType(), wizardList, argumentValues);
            mAlarmRepairList.setAdapter(adapter);
            adapter.setOnRepairAlarmClickListener(this);
          } else {
            // With nothing left unresolved, the screen replaces itself with the device screen
            // without disconnecting.
            skipLeaveCheck = true;
            getFragmentManager().popBackStack();
            replaceFragment(DeviceFragment.newInstance(nexoIdentifier));
          }

          break;
        case ERROR:
          hideActivityLoader();
          showError(request.getError());
          break;
      }
    }
  }

  /**
   * Does nothing when the host is not a BaseActivity, which includes the detached case where
   * getActivity returns null.
   */
  private void showActivityLoader() {
    if (getActivity() instanceof BaseActivity) {
      ((BaseActivity) getActivity()).showLoader(R.string.loader_msg_general);
    }
  }
  private void hideActivityLoader() {
    if (getActivity() instanceof BaseActivity) {
      ((BaseActivity) getActivity()).hideLoader();
    }
  }
}

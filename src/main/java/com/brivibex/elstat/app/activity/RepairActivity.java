/*
 * Hosts a repair wizard whose pages are RepairFragment instances stacked in content_frame, one
 * back-stack entry per page. Dart fills wizardType and nexoIdentifier from the launch intent. A
 * RepairViewModel created in onCreate is shared by the pages, which reach it through the
 * activity's forwarding methods, each guarded against a null view model. The view model drives
 * navigation through navigateToWizard and popFragment and reports events through onEvent, with its
 * listeners pointing here only between onResume and onPause. Back and Up finish on the first page
 * and otherwise pop only when the current page allows it.
 */
package com.brivibex.elstat.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import butterknife.ButterKnife;

import com.brivibex.elstat.app.fragment.BaseFragment;
import com.brivibex.elstat.app.fragment.RepairFragment;
import com.brivibex.elstat.app.fragment.RepairFragmentBuilder;
import com.brivibex.elstat.app.viewmodel.RepairViewModel;
import com.brivibex.elstat.live.oem.R;
import com.brivibex.elstat.model.device.NexoIdentifier;
import com.brivibex.elstat.repair.RepairGeneratorConstants;
import com.f2prateek.dart.Dart;

public class RepairActivity extends BaseActivity implements
    RepairViewModel.CommandListener,
    RepairViewModel.PropertyNavigateListener {
  RepairGeneratorConstants.WizardType wizardType;
  NexoIdentifier nexoIdentifier;
  RepairViewModel viewModel;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_repair);
    // Dart.inject must run before showFragment below reads wizardType; a missing required extra
    // throws here.
    Dart.inject(this);
    ButterKnife.bind(this);

    // instantiate shared viewModel for this activity
    viewModel = new RepairViewModel(this);

    // show the first page only when a nexoCommunication is available
    if (viewModel.getNexoCommunication(this) != null) {
      // When no communication is available, no page is added, so content_frame stays empty.
      showFragment(wizardType, "1");
    }
  }

  @Override
  protected void onResume() {
    super.onResume();

    if (null != viewModel) {
      viewModel.setCommandListener(this);
      viewModel.setPropertyNavigateListener(this);
    }
  }

  @Override
  protected void onPause() {
    // Clearing the listeners here means commands and navigation from the view model reach this
    // activity only while it is resumed.
    if (null != viewModel) {
      viewModel.setCommandListener(null);
      viewModel.setPropertyNavigateListener(null);
    }
    super.onPause();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean result;

    int id = item.getItemId();
    if (id == android.R.id.home) {
      // Same rule as onBackPressed. When getBackStackEntryCount() reports 1 the activity finishes. Otherwise the
      // current fragment decides through allowsBack, and nothing happens if it is not a
      // BaseFragment.
      if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
        finish();
      } else {
        BaseFragment fragment = getCurrentBaseFragment();
        if (fragment != null && fragment.allowsBack()) {
          getSupportFragmentManager().popBackStack();
        }
      }

      result = true;
    } else {
      result = super.onOptionsItemSelected(item);
    }

    return result;
  }

  public BaseFragment getCurrentBaseFragment() {
    // Returns null when content_frame holds no fragment or holds one that is not a BaseFragment.
    Fragment frm = getSupportFragmentManager().findFragmentById(R.id.content_frame);
    BaseFragment result = null;
    if (frm instanceof BaseFragment) {
      result = (BaseFragment) frm;
    }
    return result;
  }

  @Override
  public void onBackPressed() {
    // An entry count of 1 means only the first wizard page is on the stack, so Back leaves the
    // activity instead of emptying the frame.
    if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
      finish();
    } else {
      BaseFragment fragment = getCurrentBaseFragment();
      if (fragment != null && fragment.allowsBack()) {
        getSupportFragmentManager().popBackStack();
      }
    }
  }

  public NexoIdentifier getNexoIdentifier() {
    return nexoIdentifier;
  }

  public RepairViewModel getViewModel() {
    return viewModel;
  }

  public void showFragment(RepairGeneratorConstants.WizardType wizardType, String screenId) {
    // The stored type is reused by later calls and by the tag below.
    this.wizardType = wizardType;
    RepairFragment fragment = new RepairFragmentBuilder(screenId, this.wizardType).build();

    // backstack tag
    String backstackTAG = "fragment_repair_" + this.wizardType.toString() + "_" + screenId;

    // The tag serves as both back-stack name and fragment tag, so screen "1" of a type whose
    // toString is T gives fragment_repair_T_1, which popFragment rebuilds to return to this page.
    // Using add rather than replace keeps earlier pages under the new one.
    getSupportFragmentManager().beginTransaction().addToBackStack(backstackTAG).add(R.id.content_frame,
                                                                                       fragment,
                                                                                       backstackTAG).commit();
  }

  public void popFragment(RepairGeneratorConstants.WizardType wizardType, String screenId) {
    String backstackTAG = "fragment_repair_" + wizardType.toString() + "_" + screenId;
    // Flag 0 pops the entries above the named one but keeps the named entry, so that page becomes
    // current again; a tag not on the stack pops nothing.
    getSupportFragmentManager().popBackStack(backstackTAG, 0);
    // The page shown again is the one its buttons act for.
    viewModel.showPage((RepairFragment) getSupportFragmentManager().findFragmentByTag(backstackTAG), wizardType, screenId);
  }

  public void handleExternalTarget(RepairGeneratorConstants.ExternalTarget target) {
    switch (target) {
      case decommissioning:
        Intent resultIntent = new Intent();
        // Decommissioning is reported to the caller through a boolean extra with RESULT_OK; every
        // other target is ignored.
        resultIntent.putExtra("com.brivibex.elstat.app.activity.EXTRA_SHOULD_DECOMMISSION", true);
        setResult(RESULT_OK, resultIntent);
        finish();
        break;
      default:
        break;
    }
  }

  public void observeProperty(String property, final RepairViewModel.SinglePropertyObserver observer) {
    if (null != viewModel) {
      viewModel.observeProperty(property, observer);
    }
  }

  public void registerCommandButton(RepairGeneratorConstants.CommandType command,
                                    String property,
                                    RepairViewModel.CommandButtonCallback callback) {
    if (null != viewModel) {
      viewModel.registerCommandButton(command, property, callback);
    }
  }

  public void executeCommand(RepairGeneratorConstants.CommandType command, String property) {
    if (null != viewModel) {
      viewModel.executeCommand(command, property);
    }
  }

  @Override
  public void onEvent(final RepairGeneratorConstants.EventType eventType,
                      final String property,
                      final String value) {
    if (null != viewModel) {
      // Argument order differs here: eventType is passed last to handleEvent.
      viewModel.handleEvent(property, value, eventType);
    }
  }

  @Override
  public void navigateToWizard(RepairGeneratorConstants.WizardType type, String pageId) {
    showFragment(type, pageId);
  }

  public String getProperty(String property) {
    if (viewModel != null) {
      return viewModel.getProperty(property);
    }
    // Without a view model an empty string is returned rather than null.
    return "";
  }

  public void setProperty(String property, String value) {
    if (viewModel != null) {
      viewModel.setProperty(property, value);
    }
  }
}

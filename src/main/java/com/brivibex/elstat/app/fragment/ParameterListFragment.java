/*
 * Lists a device's parameters and lets the user edit them in EditParameterFragment or reset them
 * to their defaults. Edits are kept in changedParameters by parameter id, apart from the
 * downloaded list. The list comes from a download request whose result arrives through the
 * event-bus subscriber and fills the adapter. The list, the edits and the request id are all kept
 * in saved state. Applying first runs the warning check, then hands the edits either to a target
 * fragment that implements ParamatersChangeReceiver or to ApplyParametersDialog; leaving with
 * unapplied edits asks for confirmation.
 */
package com.brivibex.elstat.app.fragment;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.brivibex.elstat.app.adapter.ParametersAdapter;
import com.brivibex.elstat.app.dialog.ApplyParametersDialog;
import com.brivibex.elstat.app.dialog.ExitConfirmationDialog;
import com.brivibex.elstat.ble.NexoParameterReader;
import com.brivibex.elstat.live.oem.R;
import com.brivibex.elstat.model.NexoParameter;
import com.brivibex.elstat.model.device.NexoIdentifier;
import com.brivibex.elstat.request.Requests;
import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.squareup.otto.Subscribe;

import java.util.List;
import java.util.Map;

import org.parceler.Parcels;

public class ParameterListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

  /**
   * A target fragment that implements this receives the edited parameters directly, and
   * ApplyParametersDialog is not opened.
   */
  public interface ParamatersChangeReceiver {
    public void onParametersChanged(List<NexoParameter> nexoParameters);
  }

  @BindView(R.id.listView)
  ListView mListView;

  private NexoIdentifier nexoIdentifier;
  private List<NexoParameter> parameters;
  /**
   * Holds edits by parameter id, so a later edit of the same parameter replaces the earlier one.
   * It is passed with the downloaded list to the adapter and to the warning check.
   */
  private Map<Integer, NexoParameter> changedParameters = Maps.newHashMap();
  /**
   * Id of the download in the request manager. It is 0 until loadParameters starts a download, and
   * it is saved so a recreated fragment can pick up a request that is still running.
   */
  private int parameterListRequestId;

  private ParametersAdapter parametersAdapter;
  /**
   * Set when apply is pressed with something to apply. It stays true afterwards, even if the
   * warning dialog is cancelled, and allowsBack then skips the exit prompt.
   */
  private boolean applyRequested = false;

  public static ParameterListFragment newInstance(NexoIdentifier identifier) {
    ParameterListFragment fragment = new ParameterListFragment();
    Bundle bundle = new Bundle();
    bundle.putParcelable("nexoIdentifier", Parcels.wrap(identifier));
    fragment.setArguments(bundle);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    nexoIdentifier = Parcels.unwrap(getArguments().getParcelable("nexoIdentifier"));

    // nexoIdentifier always comes from the arguments; only the list, the edits and the request id
    // come from saved state.
    if (savedInstanceState != null) {
      parameters = Parcels.unwrap(savedInstanceState.getParcelable("parametersList"));
      changedParameters = Parcels.unwrap(savedInstanceState.getParcelable("changedParametersMap"));
      parameterListRequestId = savedInstanceState.getInt("nexoParameterListRequestId");
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putParcelable("parametersList", Parcels.wrap(parameters));
    outState.putParcelable("changedParametersMap", Parcels.wrap(changedParameters));
    outState.putInt("nexoParameterListRequestId", parameterListRequestId);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_parameters_list, container, false);
    ButterKnife.bind(this, view);

    parametersAdapter = new ParametersAdapter(getActivity());
    mListView.setAdapter(parametersAdapter);
    mListView.setOnItemClickListener(this);

    return view;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    getController().getLogController().logUiTrace(getClass().getSimpleName(), "onItemClick");

    // A parameter that is not visible cannot be edited; the user gets a toast instead of the edit
    // screen.
    NexoParameter parameter = (NexoParameter) mListView.getAdapter().getItem(position);
    if (!parameter.isVisible()) {
      Toast.makeText(getActivity(), getString(R.string.msg_not_editable), Toast.LENGTH_LONG).show();
    } else {
      EditParameterFragment fragment = new EditParameterFragment.Builder(
          parameter.getDescription(),
          parameter.getLongDescription(),
          parameter,
          parametersAdapter.getTemperatureUnit(),
          nexoIdentifier.getNexoType())
          .build();
      // Gives the edit screen a reference back to this fragment.
      fragment.setTargetFragment(this, 0);
      replaceFragment(fragment);
    }
  }

  @Override
  protected int getTitleId() {
    return R.string.title_fragment_parameters_list;
  }

  @Override
  protected boolean isHomeAsUpEnabled() {
    return true;
  }

  @OnClick(R.id.reset_all_to_default)
  public void onResetAllToDefaultClicked() {
    getController().getLogController().logUiTrace(getClass().getSimpleName(), "onResetAllToDefaultClicked");

    // parameters stays null until the download succeeds, so a reset before then does nothing.
    if (parameters != null) {
      for (NexoParameter parameter : parameters) {
        // Only visible parameters whose value differs from the default are reset. The default is
        // set on the object returned by convert, which is stored under the parameter's id and
        // replaces any earlier edit.
        if (parameter.getValue() != parameter.getDefault() && parameter.isVisible()) {
          NexoParameter paramToSet = getController().convert(parameter, new TypeReference<NexoParameter>() {});
          paramToSet.setValue(parameter.getDefault());
          changedParameters.put(parameter.getId(), paramToSet);
        }
      }
      parametersAdapter.notifyDataSetChanged();
    }
  }

  @OnClick(R.id.apply_changes)
  public void onApplyChangesClicked() {
    getController().getLogController().logUiTrace(getClass().getSimpleName(), "onApplyChangesClicked");

    // When the target fragment is a ParamatersChangeReceiver, apply goes ahead even with no edits
    // and passes back an empty list. Otherwise, with no edits, only an information dialog is
    // shown.
    if (changedParameters.size() > 0 || getTargetFragment() instanceof ParamatersChangeReceiver) {
      applyRequested = true;
      // checkForWarnings returns false when it opens a warning dialog; applyChanges then runs only
      // from that dialog's apply-anyway button.
      if (checkForWarnings()) {
        applyChanges();
      }
    } else {
      new MaterialDialog.Builder(getActivity()).title(R.string.title_dialog_no_changes)
          .content(R.string.msg_no_changed_parameter).positiveText(android.R.string.ok).show();
    }
  }

  private void applyChanges() {
    if (getTargetFragment() instanceof ParamatersChangeReceiver) {
      ((ParamatersChangeReceiver) getTargetFragment()).onParametersChanged(Lists.newArrayList(changedParameters.values()));
      // After the list is handed over, the fragment pops itself off the back stack, which returns
      // to the screen below it.
      getFragmentManager().popBackStack();
    } else {
      ApplyParametersDialog.newInstance(nexoIdentifier, Lists.newArrayList(changedParameters.values())).show(getFragmentManager(), null);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // This runs on every resume. Once the list is loaded, it only refreshes the adapter with the
    // current edits.
    loadParameters();
  }

  @Override
  public boolean allowsBack() {
    // The download request is removed on every back attempt, even when the exit prompt then keeps
    // the user on this screen.
    getController().getRequestManager().removeRequest(parameterListRequestId);

    // Returning false stops the back navigation while there are edits and apply was never pressed;
    // the confirmation dialog is shown instead.
    if (changedParameters.size() > 0 && !applyRequested) {
      ExitConfirmationDialog.newInstance().show(getFragmentManager(), null);
      return false;
    } else {
      return true;
    }
  }

  private void loadParameters() {
    if (parameters == null) {
      showLoader(R.string.progress_default);

      // After recreation the saved id may still be known to the request manager. Re-posting it
      // delivers its current state to this subscriber instead of starting a second download;
      // otherwise a new download starts and its id is stored.
      if (getController().getRequestManager().containsRequest(parameterListRequestId)) {
        getController().getRequestManager().postRequestById(parameterListRequestId);
      } else {
        parameterListRequestId = getController().getDeviceDataController().downloadParameters(nexoIdentifier);
      }
    } else {
      parametersAdapter.updateParameters(parameters, changedParameters);
      hideLoader();
    }
  }

  @Subscribe
  public void onNexoParametersListRequest(Requests.NexoParameterListRequest request) {
    // Events for other requests, including older ones whose id was replaced, are ignored.
    if (request.getRequestId() == parameterListRequestId) {
      switch (request.releaseIfFinished(getController())) {

        case SUCCESS:
          parameters = request.getFirstValue();
          parametersAdapter.updateParameters(parameters, changedParameters);
          hideLoader();
          break;

        case ERROR:
          showError(request.getError());
          break;

        // When both counters are present, progress text is added to the default message; for
        // example, values 3 and 40 append " 3/40".
        case LOADING:
          StringBuilder progress = new StringBuilder();
          if (request.getSecondValue() != null && request.getThirdValue() != null) {
            progress.append(' ');
            progress.append(request.getSecondValue());
            progress.append('/');
            progress.append(request.getThirdValue());
          }
          showLoader(getString(R.string.progress_default) + progress.toString());
          break;
      }
    }
  }

  /**
   * Records an edit, replacing any earlier edit of the same id, and then asks the adapter to
   * redraw.
   */
  public void updateParameter(NexoParameter parameter) {
    changedParameters.put(parameter.getId(), parameter);
    parametersAdapter.notifyDataSetChanged();
  }

  /**
   * validateParameters adds any warning messages to the list. With no warnings this returns true.
   * Otherwise all warnings are joined with "<br />" and shown as HTML in one dialog; apply anyway
   * calls applyChanges, and cancel leaves the edits pending.
   */
  private boolean checkForWarnings() {
    List<String> warnings = Lists.newArrayList();

    NexoParameterReader.validateParameters(
        getContext(),
        nexoIdentifier.getNexoType(),
        parameters,
        changedParameters,
        warnings);

    if (warnings.size() > 0) {
      String dialogMessage = Joiner.on("<br />").join(warnings);
      new MaterialDialog.Builder(getActivity()).title(R.string.title_dialog_warning)
          .content(Html.fromHtml(dialogMessage)).negativeText(android.R.string.cancel)
          .positiveText(R.string.button_apply_anyway).callback(new MaterialDialog.ButtonCallback() {
        @Override
        public void onPositive(MaterialDialog dialog) {
          applyChanges();
        }
      }).show();
      return false;
    }

    return true;
  }
}

/*
 * Drives a firmware upload to a device identified by a NexoIdentifier and shows its progress. The
 * arguments from newInstance give the device, its current firmware and a chosen version, or the
 * newest known version when none is given. The proceed button starts the upload through the device
 * firmware controller, optionally after a data sync dialog, and later pauses or resumes it. Upload
 * state arrives as UploadFirmwareRequest events on the Otto bus and is matched by the stored
 * request id. These events update processedPage, the progress views and the reconnecting and
 * resuming dialogs. processedPage and the request id survive recreation through the saved state,
 * and updateUploadUi maps them to the not started, uploading, paused and uploaded labels.
 */
package com.brivibex.elstat.app.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.brivibex.elstat.app.dialog.ApplyFirmwareDialog;
import com.brivibex.elstat.app.dialog.FirmwareVersionDialog;
import com.brivibex.elstat.app.dialog.SyncDataDialog;
import com.brivibex.elstat.controller.FirmwareHelper;
import com.brivibex.elstat.live.oem.R;
import com.brivibex.elstat.model.device.NexoIdentifier;
import com.brivibex.elstat.request.BasicRequest;
import com.brivibex.elstat.request.Requests;
import com.brivibex.elstat.widget.BlockProgressView;
import com.brivibex.elstat.widget.KeepAliveIndicatorView;
import com.squareup.otto.Subscribe;

import org.parceler.Parcels;

/**
 * Implements OnSyncFinishedListener so the sync dialog shown before an upload can hand control
 * back through onSyncFinished.
 */
public class UpgradeFragment extends BaseFragment implements SyncDataDialog.OnSyncFinishedListener {

  @BindView(R.id.block_progress)
  BlockProgressView mBlockProgress;
  @BindView(R.id.progress)
  ProgressBar mProgress;
  @BindView(R.id.progress_text)
  TextView mProgressText;
  @BindView(R.id.current_firmware)
  TextView mCurrentFirmware;
  @BindView(R.id.selected_firmware)
  TextView mSelectedFirmware;
  @BindView(R.id.new_version_icon)
  ImageView mNewVersionIcon;
  @BindView(R.id.button_proceed_upgrade)
  Button mProceedUpgradeButton;
  @BindView(R.id.upload_status)
  TextView mUploadStatus;
  @BindView(R.id.button_change_version)
  TextView mChangeVersionButton;
  @BindView(R.id.upload_alive_indicator)
  KeepAliveIndicatorView mUploadAliveIndicator;

  /**
   * Lists known versions, parses version strings to integers and gives the image file name for a
   * version; every call passes the device's Nexo type.
   */
  private FirmwareHelper firmwareHelper;

  /**
   * At most one of each dialog is held; the show and dismiss helpers below replace these fields or
   * set them to null.
   */
  private MaterialDialog resumingDialog;
  private MaterialDialog reconnectingDialog;

  /**
   * Id returned by uploadFirmware. Whether the request manager still contains it is what separates
   * a running upload from a paused one.
   */
  private int uploadRequestId;
  /**
   * Page count that updateUploadUi treats as a finished upload, read from an integer resource.
   */
  private int totalPages;

  private NexoIdentifier nexoIdentifier;
  private String currentFirmware;

  private String selectedFirmwareName;

  /**
   * -1 means no upload has begun. Otherwise it holds the last page reported by an upload event,
   * and equal to totalPages it shows as uploaded.
   */
  private int processedPage = -1;

  /**
   * Only wraps the values into the arguments bundle, and onCreate reads them back under the same
   * keys. newFirmware may be null, which selects the newest known version.
   */
  public static UpgradeFragment newInstance(NexoIdentifier nexoIdentifier, String currentFirmware, String newFirmware) {
    UpgradeFragment fragment = new UpgradeFragment();
    Bundle bundle = new Bundle();
    bundle.putParcelable("nexoIdentifier", Parcels.wrap(nexoIdentifier));
    bundle.putString("currentFirmware", currentFirmware);
    bundle.putString("selectedFirmwareName", newFirmware);
    fragment.setArguments(bundle);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    firmwareHelper = new FirmwareHelper(getActivity());
    totalPages = getResources().getInteger(R.integer.FIRMWARE_UPLOAD_PAGES_NUMBER);


    nexoIdentifier = Parcels.unwrap(getArguments().getParcelable("nexoIdentifier"));
    currentFirmware = getArguments().getString("currentFirmware");


    selectedFirmwareName = getArguments().getString("selectedFirmwareName");

    // Restores the values written by onSaveInstanceState, so a recreated fragment finds its upload
    // request again and keeps its page.
    if (savedInstanceState != null) {
      uploadRequestId = savedInstanceState.getInt("uploadFirmwareRequestId");
      processedPage = savedInstanceState.getInt("processedPage");
    }

    // if selectedFirmwareName is null then select the newest firmware
    if (selectedFirmwareName == null) {
      String[] allVersions = firmwareHelper.getKnownVersions(nexoIdentifier.getNexoType());
      if (allVersions != null && allVersions.length > 0) {
        // The last entry of the known versions is taken as the newest; for example, three known
        // versions give index 2. If the list is null or empty, the name stays null.
        int newestIndex = allVersions.length - 1;
        selectedFirmwareName = allVersions[newestIndex];
      }
    }
  }


  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putInt("uploadFirmwareRequestId", uploadRequestId);
    outState.putInt("processedPage", processedPage);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Asks the request manager to post a still-held upload request again, then recomputes whether
    // the proceed button may be enabled.
    repostUploadRequest();
    updateProceedButton();
  }

  @Override
  protected int getTitleId() {
    return R.string.title_fragment_upgrade;
  }

  @Override
  protected boolean isHomeAsUpEnabled() {
    return true;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_upgrade, container, false);
    ButterKnife.bind(this, view);
    mCurrentFirmware.setText(currentFirmware);

    // This must run after ButterKnife.bind, since setSelectedFirmware writes to bound views. It
    // also resets the block progress and enables or disables the proceed button.
    setSelectedFirmware(selectedFirmwareName);

    updateUploadUi();

    return view;
  }

  @OnClick(R.id.button_change_version)
  public void onChangeVersionClicked() {
    getController().getLogController().logUiTrace(getClass().getSimpleName(), "onChangeVersionClicked");
    FirmwareVersionDialog.newInstance(selectedFirmwareName, nexoIdentifier.getNexoType()).show(getActivity().getSupportFragmentManager(), getString(R.string.DIALOG_TAG_GENERAL));
  }

  @OnClick(R.id.button_proceed_upgrade)
  public void onProceedUpgradeClicked() {
    getController().getLogController().logUiTrace(getClass().getSimpleName(), "onProceedUpgradeClicked");
    // -1 means nothing has been uploaded yet, so this click starts a fresh upload. When the sync
    // option is on, the upload begins only after SyncDataDialog reports back through
    // onSyncFinished.
    if (processedPage == -1) {
      if (getResources().getBoolean(R.bool.CONFIG_ENABLE_SYNC_BEFORE_FIRMWARE_UPGRADE)) {
        // sync data before starting firmware upgrade process
        SyncDataDialog.newInstance(nexoIdentifier).show(getFragmentManager(), null);
      } else {
        startOrResumeUpload();
      }
    } else {
      // Once an upload has begun, a request still held by the manager means it is running, so the
      // click pauses it. Otherwise the upload resumes from processedPage, and a non-cancelable
      // dialog stays up until the next upload event.
      if (getController().getRequestManager().containsRequest(uploadRequestId)) {
        // upload in progress -> user wants to pause
        pauseUpload();
      } else {
        showResumingDialog();

        // user wants to resume
        startOrResumeUpload();
      }
    }
  }

  /**
   * Called when the data sync before the firmware upgrade has finished.
   */
  @Override
  public void onSyncFinished() {
    startOrResumeUpload();
  }


  @Override
  public void onRestoreState(Bundle args) {
    // Writes the current choice under the same key onCreate reads from the arguments, so a
    // restored fragment keeps the chosen version rather than the one it was created with.
    args.putString("selectedFirmwareName", selectedFirmwareName);
  }


  public void setSelectedFirmware(String firmwareName) {

    selectedFirmwareName = firmwareName;
    mSelectedFirmware.setText(selectedFirmwareName);
    // Reset block progress to be consistent with selected Version
    mBlockProgress.setProcessedBlockIndex(-1);

    // Versions are compared as integers from parseVersion; for example, current 3 with selected 4
    // shows the new version icon, while selected 3 hides it.
    int currentVersion = firmwareHelper.parseVersion(currentFirmware, nexoIdentifier.getNexoType());
    int newVersion = firmwareHelper.parseVersion(selectedFirmwareName, nexoIdentifier.getNexoType());
    mNewVersionIcon.setVisibility(newVersion > currentVersion ? View.VISIBLE : View.GONE);

    updateProceedButton();
  }

  @Override
  public boolean allowsBack() {
    // Leaving the screen pauses any upload by removing its request; going back is never blocked.
    pauseUpload();
    return true;
  }

  private void repostUploadRequest() {
    if (getController().getRequestManager().containsRequest(uploadRequestId)) {
      getController().getRequestManager().postRequestById(uploadRequestId);
    }
  }


  private void startOrResumeUpload() {
    // A request still held by the manager is reposted rather than replaced. Only when it is gone
    // is a new upload created, starting at processedPage, or at 0 when that is -1. For example, an
    // upload paused at page 12 restarts at page 12.
    if (getController().getRequestManager().containsRequest(uploadRequestId)) {
      getController().getRequestManager().postRequestById(uploadRequestId);
    } else {
      uploadRequestId = getController().getDeviceFirmwareController().uploadFirmware(nexoIdentifier, selectedFirmwareName, firmwareHelper.getImageFilename(selectedFirmwareName, nexoIdentifier.getNexoType()), processedPage > 0 ? processedPage : 0);
    }
  }

  private void showApplyFirmwareDialog(int requestId) {
    ApplyFirmwareDialog.newInstance(requestId).show(getFragmentManager(), null);
  }

  private void pauseUpload() {
    // Removing the request is the whole pause. After this, containsRequest is false, so
    // updateUploadUi shows the paused state and the next proceed click resumes.
    getController().getRequestManager().removeRequest(uploadRequestId);
    updateUploadUi();
  }

  @Subscribe
  public void onUploadFirmwareRequest(Requests.UploadFirmwareRequest request) {
    // Only the event whose id matches the stored upload request id is handled; all others are
    // ignored.
    if (uploadRequestId == request.getRequestId()) {
      // releaseIfFinished gives the state to act on; any state not listed in the switch is left
      // unhandled.
      BasicRequest.RequestState state = request.releaseIfFinished(getController());

      switch (state) {
        case ERROR:
          dismissResumingDialog();
          dismissReconnectingDialog();
          showError(request.getError());
          break;

        case LOADING:
          // signal that the upload is still alive
          mUploadAliveIndicator.resetKeepAliveTime();

          // processedPage is set before updateUploadUi below, so the label matches this event. The
          // percentage multiplies before dividing to keep integer precision: block progress 37
          // with a max of 50 gives 3700 / 50 = 74%.
          if (request.getFirstValue() != null) {
            processedPage = request.getFirstValue().getProcessedPage();
            mBlockProgress.setProcessedBlockIndex(request.getFirstValue().getProcessedPage());
            mProgress.setProgress(request.getFirstValue().getBlockProgress());
            mProgressText.setText((request.getFirstValue().getBlockProgress() * 100 / mProgress.getMax()) + "%");
          }

          dismissResumingDialog();

          // A TRUE second value shows the reconnecting dialog; false or null dismisses it.
          if (request.getSecondValue() == Boolean.TRUE) {
            showReconnectingDialog();
          } else {
            dismissReconnectingDialog();
          }

          updateUploadUi();
          break;

        case SUCCESS:
          if (request.getFirstValue() != null) {
            processedPage = request.getFirstValue().getProcessedPage();
            mBlockProgress.setProcessedBlockIndex(request.getFirstValue().getProcessedPage());
            mProgress.setProgress(request.getFirstValue().getBlockProgress());
            mProgressText.setText((request.getFirstValue().getBlockProgress() * 100 / mProgress.getMax()) + "%");
          }

          dismissResumingDialog();
          dismissReconnectingDialog();
          updateUploadUi();
          // The third value is passed on as the request id for the apply dialog.
          showApplyFirmwareDialog(request.getThirdValue());
          break;
      }
    }
  }

  private void showReconnectingDialog() {
    // A dialog that is already showing is left alone, so repeated LOADING events do not stack
    // dialogs; a hidden one is dismissed and replaced.
    if (reconnectingDialog == null || !reconnectingDialog.isShowing()) {
      dismissReconnectingDialog();
      reconnectingDialog = new MaterialDialog.Builder(getActivity())
          .title(R.string.title_dialog_reconnecting_ble_error)
          .progress(true, 0)
          .content(R.string.msg_dialog_reconnecting_ble_error)
          .cancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
              pauseUpload();
              getFragmentManager().popBackStack();
            }
          })
          .build();

      reconnectingDialog.show();
    }
  }

  private void dismissReconnectingDialog() {
    if (reconnectingDialog != null) {
      reconnectingDialog.dismiss();
      reconnectingDialog = null;
    }
  }

  private void showResumingDialog() {
    if (resumingDialog == null || !resumingDialog.isShowing()) {
      dismissResumingDialog();
      resumingDialog = new MaterialDialog.Builder(getActivity())
          .title(R.string.title_dialog_resuming_upload)
          .progress(true, 0)
          .content(R.string.msg_dialog_resuming_upload).build();

      // The dialog is not cancelable, so it stays until an ERROR, LOADING or SUCCESS event
      // dismisses it.
      resumingDialog.setCancelable(false);
      resumingDialog.show();
    }
  }

  private void dismissResumingDialog() {
    if (resumingDialog != null) {
      resumingDialog.dismiss();
      resumingDialog = null;
    }
  }

  private void updateUploadUi() {
    // Version changes are disabled here and re-enabled only in the not started branch, so the
    // firmware cannot be switched once an upload has begun.
    mChangeVersionButton.setEnabled(false);

    // The state comes from processedPage and from whether the request manager still holds the
    // request: totalPages means uploaded, -1 means not started, and any other page means uploading
    // or paused.
    if (processedPage == totalPages) {
      mProceedUpgradeButton.setText(R.string.button_apply_firmware);
      mUploadStatus.setText(R.string.label_uploaded);
      mUploadAliveIndicator.setVisibility(View.GONE);
    } else if (processedPage == -1) {
      mProceedUpgradeButton.setText(R.string.button_upgrade_proceed);
      mUploadStatus.setText(R.string.label_not_started);
      mChangeVersionButton.setEnabled(true);
      mUploadAliveIndicator.setVisibility(View.GONE);
    } else {
      if (getController().getRequestManager().containsRequest(uploadRequestId)) {
        mProceedUpgradeButton.setText(R.string.button_pause_upload);
        mUploadStatus.setText(R.string.label_uploading);
        mUploadAliveIndicator.setVisibility(View.VISIBLE);
      } else {
        mProceedUpgradeButton.setText(R.string.button_resume_upload);
        mUploadStatus.setText(R.string.label_paused);
        mUploadAliveIndicator.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * Compares the current firmware with the last known version. With no known versions it returns
   * true, which keeps the proceed button disabled unless the always-allow flag is set.
   */
  private boolean isLatestFirmware() {
    String[] allVersions = firmwareHelper.getKnownVersions(nexoIdentifier.getNexoType());
    if (allVersions != null && allVersions.length > 0) {
      int newestIndex = allVersions.length - 1;
      String newestVersion = allVersions[newestIndex];
      int currentVersion = firmwareHelper.parseVersion(currentFirmware, nexoIdentifier.getNexoType());
      int newestVersionInt = firmwareHelper.parseVersion(newestVersion, nexoIdentifier.getNexoType());
      return currentVersion >= newestVersionInt;
    }
    return true;
  }

  private boolean isSelectedNotNewer() {
    int currentVersion = firmwareHelper.parseVersion(currentFirmware, nexoIdentifier.getNexoType());
    int selectedVersion = firmwareHelper.parseVersion(selectedFirmwareName, nexoIdentifier.getNexoType());
    return selectedVersion <= currentVersion;
  }

  private void updateProceedButton() {
    // Enabled when the always-allow resource is true, or when the current firmware is older than
    // the newest known one and the selected version is newer than the current. For example,
    // current 3, newest 5 and selected 4 enables it, but selected 3 does not.
    boolean allowUpgrade = getResources().getBoolean(R.bool.FIRMWARE_ALWAYS_ALLOW_UPGRADE)
        || !(isLatestFirmware() || isSelectedNotNewer());
    mProceedUpgradeButton.setEnabled(allowUpgrade);
  }
}

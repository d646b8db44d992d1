/*
 * Runs data exchanges with a device over BLE: reading and writing single parameters, downloading
 * the visible parameter list, and a full sync that pulls events, periodic count and temperature
 * records and a data block, then refreshes the parameters. Each public method of the outer class
 * creates a request, queues the work on the device's BLE executor and returns the request id at
 * once; that work calls the blocking methods of the inner sync object and reports through send,
 * sendQueued and sendError. During a sync, createProcessor lays out the progress steps, and the
 * download methods complete them in the same order. Record stages are planned by planCheckpoint
 * from the device's stored index and the status word, fetched in batches by executeStage, and the
 * index is written back on the device afterwards.
 */
package com.brivibex.elstat.controller.controllers.device;

import android.os.SystemClock;

import com.crashlytics.android.Crashlytics;
import com.brivibex.elstat.ble.NexoBleError;
import com.brivibex.elstat.ble.NexoParameterReader;
import com.brivibex.elstat.ble.command.NexoProcedureCommand;
import com.brivibex.elstat.ble.manager.NexoBleProceduresManager;
import com.brivibex.elstat.cache.MainPreferences;
import com.brivibex.elstat.controller.BasicController;
import com.brivibex.elstat.controller.Controller;
import com.brivibex.elstat.controller.RolesHelper;
import com.brivibex.elstat.controller.controllers.LogControllerApi;
import com.brivibex.elstat.live.oem.R;
import com.brivibex.elstat.model.NexoEvent;
import com.brivibex.elstat.model.NexoParameter;
import com.brivibex.elstat.model.cloud.PayLoad;
import com.brivibex.elstat.model.cloud.SyncStats;
import com.brivibex.elstat.model.commissioning.CommissioningType;
import com.brivibex.elstat.model.device.DeviceTransferProgressInfo;
import com.brivibex.elstat.model.device.NexoDeviceInfo;
import com.brivibex.elstat.model.device.NexoIdentifier;
import com.brivibex.elstat.model.history.HistoryDataCollection;
import com.brivibex.elstat.model.service.NexoControllerAssets;
import com.brivibex.elstat.request.Event;
import com.brivibex.elstat.request.RequestError;
import com.brivibex.elstat.request.Requests;
import com.brivibex.elstat.utils.NotificationUtils;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Lists;

import java.util.List;

public class DeviceDataController extends BasicController {

  /**
   * A single sync helper per controller; as an inner-class instance it reaches getController of
   * this object, so it has no state of its own.
   */
  private DeviceDataControllerSync sync = new DeviceDataControllerSync();

  public DeviceDataController(Controller controller) {
    super(controller);
  }

  public DeviceDataControllerSync getSync() {
    return sync;
  }

  /**
   * The methods here block on BLE procedures; the outer methods call them only from inside
   * runnables queued on the device's BLE executor.
   */
  public class DeviceDataControllerSync {

    /**
     * Reads the current parameter first so its definition drives the raw conversion, then writes
     * only that parameter and logs it. A device that is not connected, syncing or
     * auto-commissioning fails inside readParameterValue with BLE_DISCONNECTED before anything is
     * written.
     */
    public void setParameter(NexoIdentifier identifier, int parameterId, float value) throws RequestError {
      NexoParameter nexoParameter = readParameterValue(identifier, parameterId);
      // The incoming value is always treated as Celsius, whatever unit the caller displays.
      int rawValue = NexoParameterReader.toRawValue(nexoParameter, NexoControllerAssets.TemperatureUnit.CELSIUS, value);
      nexoParameter.setValue(rawValue);

      try {
        // Logging runs only after the write returns; a BLE failure skips the log and is rethrown
        // as a RequestError for this device.
        getController().getBleManager().getProceduresManager().setParameterValue(identifier, nexoParameter, rawValue);
        getController().getServiceLogController().logParameters(identifier, Lists.newArrayList(nexoParameter));
      } catch (NexoBleError error) {
        throw getController().toRequestError(identifier, error);
      }
    }

    /**
     * Writes a whole list in one pass and reports progress through a one-step processor. Unlike
     * the other methods here, BLE errors are not converted and reach the caller as NexoBleError.
     */
    public void uploadParameters(final NexoIdentifier identifier, final List<NexoParameter> parameters, boolean updateParameters, final ExecutionProgressListener progressListener) throws NexoBleError {
      DeviceTransferProgressListener callback = new DeviceTransferProgressListener() {
        @Override
        public void onProgress(DeviceTransferProgressInfo progressInfo) {
          // The extended listener gets a timeout in milliseconds plus the current percent and the
          // percent expected after one more parameter; with 4 parameters and normalized progress
          // 0.5 that is 50 and 75.
          if (progressListener instanceof ExecutionProgressExtendedListener) {
            ((ExecutionProgressExtendedListener) progressListener).onProgressDetailed(
                getController().getContext().getResources().getInteger(R.integer.BLE_PROCEDURE_BASE_TIMEOUT_SECONDS) * 1000,
                (float) progressInfo.getProgressNormalized() * 100, (float) (progressInfo.getProgressNormalized() + 1f / parameters.size()) * 100
            );
          } else if (progressListener != null) {
            progressListener.onProgressInfo(progressInfo);
          }

        }
      };
      DeviceTransferProgressProcessor progressProcessor = new DeviceTransferProgressProcessor(callback);

      // One block step sized by the list length; the loop below fills it through setPendingSize.
      progressProcessor.addBlockStep(parameters.size());

      for (int i = 0; i < parameters.size(); i++) {
        NexoParameter param = parameters.get(i);

        // Hidden parameters are not written to the device, yet they still advance the progress
        // below.
        if (param.isVisible()) {
          getController().getBleManager().getProceduresManager().setParameterValue(identifier, param, param.getValue());
        }
        // Pending size grows by two per parameter, the same units commitParameters uses for its
        // block step.
        progressProcessor.setPendingSize((i + 1) * 2);
      }

      // Closes the block step even for an empty list, so the listener still sees the step finish.
      progressProcessor.completeCurrentStep();

      // The log receives the full list, hidden parameters included.
      if (updateParameters) {
        getController().getServiceLogController().logParameters(identifier, parameters);
      }
    }

    /**
     * Passing -1 as the request id turns off the cancellation check.
     */
    public List<NexoParameter> downloadParameterList(NexoIdentifier identifier, ParameteresDownloadProgressListener callback) throws RequestError {
      return downloadFilteredParameterList(identifier, -1, callback);
    }

    /**
     * A requestId below zero disables cancellation; otherwise an empty list is returned as
     * soon as that request is no longer active. Every parameter is read from the device, but only
     * visible ones are returned.
     */
    public List<NexoParameter> downloadFilteredParameterList(NexoIdentifier identifier, int requestId, ParameteresDownloadProgressListener callback) throws RequestError {
      NexoDeviceInfo nexoDeviceInfo = getController().getDeviceInfoController().getSync().getDeviceInfo(identifier);
      // The same state gate as readParameterValue: a missing device info or any state other than
      // CONNECTED, SYNCING or AUTO_COMMISSIONING fails before any BLE traffic.
      if (nexoDeviceInfo == null
              || (nexoDeviceInfo.getDeviceState() != NexoDeviceInfo.NexoDeviceState.CONNECTED
              && nexoDeviceInfo.getDeviceState() != NexoDeviceInfo.NexoDeviceState.SYNCING
              && nexoDeviceInfo.getDeviceState() != NexoDeviceInfo.NexoDeviceState.AUTO_COMMISSIONING)) {
        throw new RequestError(RequestError.RequestErrorType.BLE_DISCONNECTED, identifier);
      }

      try {
        // The definition list is built anew on each call; the device supplies only the values
        // copied onto it below.
        List<NexoParameter> serviceParameters = new NexoParameterReader(getController().getContext()).getParameters();

        for (int i = 0; i < serviceParameters.size(); i++) {
          // Checked before each read, so after the request is removed at most the read already in
          // flight finishes before an empty list comes back.
          if (requestId >= 0 && !getController().getRequestManager().containsRequest(requestId)) {
            return Lists.newArrayList();
          }

          NexoParameter serviceParameter = serviceParameters.get(i);
          // One BLE read per definition, in definition order; a failure on any read aborts the
          // whole list.
          NexoParameter parameter = getController().getBleManager().getProceduresManager().getParameter(identifier, serviceParameter.getId());
          serviceParameter.setValue(parameter.getValue());
          serviceParameter.setDefault(parameter.getDefault());
          serviceParameter.setMin(parameter.getMin());
          serviceParameter.setMax(parameter.getMax());
          serviceParameter.setVisible(parameter.isVisible());
          serviceParameter.setCode(parameter.getCode());
          serviceParameter.resolveConfiguration(parameter.getConfiguration());

          // i is the zero-based index of the parameter just read, so the final call is (n - 1, n).
          callback.onProgress(i, serviceParameters.size());
        }

        // Filtering happens only after all reads, so hidden parameters cost a round trip but are
        // dropped from the result.
        return Lists.newArrayList(
            FluentIterable.from(serviceParameters)
                .filter(new Predicate<NexoParameter>() {
                  @Override
                  public boolean apply(NexoParameter into) {
                    return into.isVisible();
                  }
                })
                .toList()
        );
      } catch (NexoBleError error) {
        throw getController().toRequestError(identifier, error);
      }
    }

    /**
     * Looks the id up in the definition list and reads only that one parameter from the device.
     * Returns null when no definition has this id; callers such as setParameter pass the result on
     * unchecked.
     */
    public NexoParameter readParameterValue(NexoIdentifier identifier, int parameterId) throws RequestError {
      NexoDeviceInfo nexoDeviceInfo = getController().getDeviceInfoController().getSync().getDeviceInfo(identifier);
      if (nexoDeviceInfo == null
              || (nexoDeviceInfo.getDeviceState() != NexoDeviceInfo.NexoDeviceState.CONNECTED
              && nexoDeviceInfo.getDeviceState() != NexoDeviceInfo.NexoDeviceState.SYNCING
              && nexoDeviceInfo.getDeviceState() != NexoDeviceInfo.NexoDeviceState.AUTO_COMMISSIONING)) {
        throw new RequestError(RequestError.RequestErrorType.BLE_DISCONNECTED, identifier);
      }

      try {
        List<NexoParameter> serviceParameters = new NexoParameterReader(getController().getContext()).getParameters();

        for (int i = 0; i < serviceParameters.size(); i++) {
          NexoParameter serviceParameter = serviceParameters.get(i);
          // Linear search; a duplicate id in the definitions would resolve to its first entry.
          if (serviceParameter.getId() == parameterId) {
            NexoParameter parameter = getController().getBleManager().getProceduresManager().getParameter(identifier, serviceParameter.getId());
            serviceParameter.setValue(parameter.getValue());
            serviceParameter.setDefault(parameter.getDefault());
            serviceParameter.setMin(parameter.getMin());
            serviceParameter.setMax(parameter.getMax());
            serviceParameter.setVisible(parameter.isVisible());
            serviceParameter.setCode(parameter.getCode());
            serviceParameter.resolveConfiguration(parameter.getConfiguration());

            return serviceParameter;
          }
        }

        return null;
      } catch (NexoBleError error) {
        throw getController().toRequestError(identifier, error);
      }
    }

    /**
     * Builds the progress plan for a sync. Steps are added in the order runDownloadStages works
     * through its stages, since each completeCurrentStep there closes the next step in the plan.
     * With needReadData false, statusWord and withReset are never used.
     */
    private DeviceTransferProgressProcessor createProcessor(final NexoIdentifier identifier, int statusWord,
                                                            boolean withReset, final DeviceTransferProgressListener progressListener,
                                                            boolean needReadData, boolean needUpdateParameters) throws NexoBleError {
      NexoDeviceInfo.NexoType deviceType = identifier.getNexoType();
      String firmware = getController().getDeviceInfoController().getSync().getFirmwareVersion(identifier);
      DeviceTransferProgressProcessor processor = new DeviceTransferProgressProcessor(progressListener);

      // Firmware with event support gets a header step, resized later by downloadEvents to the
      // packet total; otherwise a plain step that runDownloadStages closes at once.
      if (needReadData) {
        if (getController().getFirmwareHelper().supportsEvents(deviceType, firmware)) {
          processor.addHeaderStep();
        } else {
          processor.addStep();
        }

        // Arguments mirror what each stage download passes to executeStage, so each step is sized
        // by the same period count the stage will download, with the same withReset. Each
        // call reads the device index, and executeStage reads it again later.
        processor.addScaledStep(planCheckpoint(identifier, 84, statusWord, true, true, 11, withReset).getPeriodCount(), 1);
        processor.addScaledStep(planCheckpoint(identifier, 85, statusWord, true, true, 12, withReset).getPeriodCount(), 2);
        processor.addScaledStep(planCheckpoint(identifier, 80, statusWord, false, true, 7, withReset).getPeriodCount(), 2);
        processor.addScaledStep(planCheckpoint(identifier, 82, statusWord, false, true, 8, withReset).getPeriodCount(), 1);

        // Even when the evaporator stage is not supported a plain step is added, keeping the later
        // steps at the positions runDownloadStages expects.
        if (getController().getFirmwareHelper().supportsEvapGet(deviceType, firmware)) {
          processor.addScaledStep(planCheckpoint(identifier, 83, statusWord, false, true, 83, withReset).getPeriodCount(), 1);
        } else {
          processor.addStep();
        }

        // The data block stage gets a fixed-size step when the firmware supports it.
        if (getController().getFirmwareHelper().supportsMatrix(deviceType, firmware)) {
          processor.addFixedStep();
        } else {
          processor.addStep();
        }

        // Matches the last completeCurrentStep at the end of runDownloadStages.
        processor.addStep();
      }

      // The block step is sized by the number of parameter definitions, which commitParameters
      // then fills.
      if (needUpdateParameters) {
        NexoParameterReader parametersReader = new NexoParameterReader(getController().getContext());
        int parameterCount = parametersReader.getParameters().size();
        processor.addBlockStep(parameterCount);
      }

      return processor;
    }

    /**
     * Full sync: records, then parameters. The status word is read once and used for the device
     * period, the progress plan and every stage, so all of them work from one snapshot.
     * NexoBleError propagates to the caller; a RequestError from the parameter phase is reported
     * as a background error instead.
     */
    public void syncData(NexoIdentifier identifier, DeviceTransferProgressListener progressListener,
                         SyncStats.SyncType syncType, boolean withReset) throws NexoBleError {
      PayLoad payLoad = new PayLoad();
      SyncStats syncStats = new SyncStats(syncType);
      try {
        int statusWord = getController().getBleManager().getProceduresManager().getStatusWord(identifier);
        // The device period is created before any stage runs because the history processing in the
        // temperature stages reads it back.
        getController().getDeviceInfoController().getSync().createDevicePeriod(identifier, statusWord);

        DeviceTransferProgressProcessor processor = createProcessor(identifier, statusWord, withReset, progressListener, true, true);

        runDownloadStages(identifier, processor, statusWord, syncStats, withReset, payLoad);

        commitParameters(identifier, processor);

      } catch (RequestError e) {
        // Only RequestError lands here; the upload and the syncing reset in finally still run.
        Crashlytics.logException(e);
        getController().getRequestManager().postEvent(Event.requestBackgroundError(e));
      } finally {
        // Runs on success and failure alike, so whatever the stages managed to put into payLoad
        // and syncStats is still queued for upload, and the location controller's syncing flag is
        // cleared.
        getController().getCloudController().addCall(getController().getCloudApiManager()
                .prepareDataUpload(getController().getCloudController().getAndroidId(), getController().getDeviceInfoController().getSync().getNexoController(identifier), payLoad, syncStats));
        getController().getLocationController().getSync().setSyncing(false);
      }
    }

    /**
     * Like syncData without the parameter phase.
     * Errors propagate, but the sync record is still stored and syncing cleared.
     */
    public void syncDataQuietly(final NexoIdentifier identifier, DeviceTransferProgressListener progressListener,
                                SyncStats.SyncType syncType, boolean withReset) throws NexoBleError {
      PayLoad payLoad = new PayLoad();
      SyncStats syncStats = new SyncStats(syncType);
      try {
        int statusWord = getController().getBleManager().getProceduresManager().getStatusWord(identifier);

        getController().getDeviceInfoController().getSync().createDevicePeriod(identifier, statusWord);

        // needUpdateParameters is false, so the plan has no parameter block step and no
        // commitParameters call follows.
        DeviceTransferProgressProcessor processor = createProcessor(identifier, statusWord, withReset, progressListener, true, false);
        runDownloadStages(identifier, processor, statusWord, syncStats, withReset, payLoad);
      } finally {
        getController().getCloudController().addCall(getController().getCloudApiManager()
                .prepareDataUpload(getController().getCloudController().getAndroidId(), getController().getDeviceInfoController().getSync().getNexoController(identifier), payLoad, syncStats));
        getController().getLocationController().getSync().setSyncing(false);
      }
    }

    /**
     * Refreshes and logs only the parameters. statusWord 0 and withReset false are never read,
     * because needReadData is false and no stage is planned.
     */
    public void syncParameters(final NexoIdentifier identifier, DeviceTransferProgressListener callback) throws RequestError {
      try {
        DeviceTransferProgressProcessor processor = createProcessor(identifier, 0, false, callback, false, true);
        commitParameters(identifier, processor);
      } catch (NexoBleError error) {
        throw getController().toRequestError(identifier, error);
      }
    }

    /**
     * Works through the stages in the order createProcessor planned them. The four count and
     * temperature stages pass continueOnBleError as true, so a procedure that is disabled or fails
     * on the device side skips just that stage and the sync carries on.
     */
    private void runDownloadStages(NexoIdentifier identifier, DeviceTransferProgressProcessor progressProcessor, int statusWord, SyncStats syncStats, boolean withReset, PayLoad payLoad) throws NexoBleError {
      NexoDeviceInfo.NexoType deviceType = identifier.getNexoType();
      String firmware = getController().getDeviceInfoController().getSync().getFirmwareVersion(identifier);

      // Without event support the header slot is still closed so later stages report into their
      // own steps.
      if (getController().getFirmwareHelper().supportsEvents(deviceType, firmware)) {
        downloadEvents(identifier, progressProcessor);
      } else {
        progressProcessor.completeCurrentStep();
      }

      runDoorCountSafely(identifier, progressProcessor, syncStats, statusWord, withReset, true, payLoad);
      runMotionCountSafely(identifier, progressProcessor, syncStats, statusWord, withReset, true, payLoad);
      runAppTempSafely(identifier, progressProcessor, syncStats, statusWord, withReset, true, payLoad);
      runHtTempSafely(identifier, progressProcessor, syncStats, statusWord, withReset, true, payLoad);

      if (getController().getFirmwareHelper().supportsEvapGet(deviceType, firmware)) {
        runEvapTempSafely(identifier, progressProcessor, syncStats, statusWord, withReset, true, payLoad);
      } else {
        progressProcessor.completeCurrentStep();
      }

      if (getController().getFirmwareHelper().supportsMatrix(deviceType, firmware)) {
        downloadLog(identifier, syncStats, progressProcessor, payLoad);
      } else {
        progressProcessor.completeCurrentStep();
      }

      // Closes the trailing plain step added last in createProcessor.
      progressProcessor.completeCurrentStep();

    }

    // Rethrows the error unless the procedure is only disabled or failed on the device side
    private void handleProcedureError(NexoBleError error) throws NexoBleError {
      if (error.getErrorType() != NexoBleError.NexoBleErrorType.PROCEDURE_DISABLED_BY_SERVICE
              && error.getErrorType() != NexoBleError.NexoBleErrorType.PROCEDURE_DISABLED_BY_PARAM
              && error.getErrorType() != NexoBleError.NexoBleErrorType.PROCEDURE_ERROR
              && error.getErrorType() != NexoBleError.NexoBleErrorType.PROCEDURE_FAILURE) {
        throw error;
      }
    }

    /**
     * Downloads the visible parameters, fills the block step as each one arrives, then logs the
     * list and schedules its upload. The log gets only visible parameters, unlike
     * uploadParameters.
     */
    private void commitParameters(final NexoIdentifier identifier, final DeviceTransferProgressProcessor processor) throws RequestError {
      List<NexoParameter> parameters = downloadParameterList(identifier, new ParameteresDownloadProgressListener() {
        @Override
        public void onProgress(int done, int total) {
          // done is zero-based, so done + 1 parameters are finished; times two matches the units
          // uploadParameters uses.
          processor.setPendingSize((done + 1) * 2);
        }
      });

      // Closed only after the whole list is read; a RequestError above leaves the step open.
      processor.completeCurrentStep();

      getController().getServiceLogController().getSync().logParameters(identifier, parameters);
      getController().getServiceLogController().getSync().scheduleUpload();
    }

    /**
     * With continueOnBleError true, handleProcedureError swallows the procedure disabled, error
     * and failure types and rethrows any other BLE error; with false every error propagates. The
     * other run methods below follow the same pattern.
     */
    private void runEvapTempSafely(NexoIdentifier identifier, DeviceTransferProgressProcessor progressProcessor, SyncStats syncStats, int statusWord, boolean withReset, boolean continueOnBleError, PayLoad payLoad) throws NexoBleError {
      if (continueOnBleError) {
        try {
          downloadEvapTemp(identifier, progressProcessor, syncStats, statusWord, withReset, payLoad);
        } catch (NexoBleError errorPr) {
          handleProcedureError(errorPr);
        }
      } else {
        downloadEvapTemp(identifier, progressProcessor, syncStats, statusWord, withReset, payLoad);
      }
    }

    /**
     * Only CMS_200 devices download evaporator records; for other types nothing runs and nothing
     * is uploaded.
     */
    private void downloadEvapTemp(final NexoIdentifier identifier, final DeviceTransferProgressProcessor progressProcessor, SyncStats syncStats, int statusWord, boolean withReset, PayLoad payLoad) throws NexoBleError {
      if (identifier.getNexoType() == NexoDeviceInfo.NexoType.CMS_200) {
        // Four parallel lists: entry k of each describes batch k, so they are always appended
        // together.
        final List<Integer> firstPeriods = Lists.newArrayList();
        final List<Integer> lastPeriods = Lists.newArrayList();
        final List<Integer> indexes = Lists.newArrayList();
        final List<byte[]> dataList = Lists.newArrayList();

        long syncTime = syncStats.getSyncTime();
        // The stage time in milliseconds from executeStage is added to the running total in
        // syncStats.
        syncTime += executeStage(identifier, 83, new DownloadDataStageExecution() {
          @Override
          public void downloadBatch(NexoProcedureCommand.MultipacketProgressCallback progressCallback, int deviceIndex, int firstPeriod, int lastPeriod) throws NexoBleError {
            byte[] data = getController().getBleManager().getProceduresManager().readEvapTempRecords(identifier, firstPeriod, lastPeriod, progressCallback);
            // Each batch is also handed to the history data controller with the device period
            // created at the start of the sync.
            getController().getHistoryDataController().processDownloadedData(HistoryDataCollection.DataType.EVAP_TEMP, identifier, getController().getDeviceInfoController().getSync().getDevicePeriod(identifier), data, firstPeriod, lastPeriod);
            firstPeriods.add(firstPeriod);
            lastPeriods.add(lastPeriod);
            indexes.add(deviceIndex);
            dataList.add(data);
          }
        }, progressProcessor, statusWord, false, true, 83, withReset);
        syncStats.setSyncTime(syncTime);
        // One upload call builds all batches of the stage into payLoad.
        getController().getCloudController().uploadEvap(identifier, indexes, firstPeriods, lastPeriods, dataList, payLoad);
      }
    }

    /**
     * Same error handling as runEvapTempSafely, for the motion count stage.
     */
    private void runMotionCountSafely(NexoIdentifier identifier, DeviceTransferProgressProcessor progressProcessor, SyncStats syncStats, int statusWord, boolean withReset, boolean continueOnBleError, PayLoad payLoad) throws NexoBleError {
      if (continueOnBleError) {
        try {
          downloadMotionCount(identifier, progressProcessor, syncStats, statusWord, withReset, payLoad);
        } catch (NexoBleError error) {
          handleProcedureError(error);
        }
      } else {
        downloadMotionCount(identifier, progressProcessor, syncStats, statusWord, withReset, payLoad);
      }
    }

    /**
     * Stage 85, stored index 12, with useHeaderAsHighestPeriod true, so the status word is divided
     * by 30 when planning. Batches go only to the cloud, not to the history controller.
     */
    private void downloadMotionCount(final NexoIdentifier identifier, final DeviceTransferProgressProcessor progressProcessor, SyncStats syncStats, int statusWord, boolean withReset, PayLoad payLoad) throws NexoBleError {
      final List<Integer> firstPeriods = Lists.newArrayList();
      final List<Integer> lastPeriods = Lists.newArrayList();
      final List<Integer> indexes = Lists.newArrayList();
      final List<byte[]> dataList = Lists.newArrayList();

      long syncTime = syncStats.getSyncTime();
      syncTime += executeStage(identifier, 85, new DownloadDataStageExecution() {
        @Override
        public void downloadBatch(NexoProcedureCommand.MultipacketProgressCallback progressCallback, int deviceIndex, int firstPeriod, int lastPeriod) throws NexoBleError {
          byte[] data = getController().getBleManager().getProceduresManager().readMotionCountRecords(identifier, firstPeriod, lastPeriod, progressCallback);
          firstPeriods.add(firstPeriod);
          lastPeriods.add(lastPeriod);
          indexes.add(deviceIndex);
          dataList.add(data);
        }
      }, progressProcessor, statusWord, true, true, 12, withReset);
      syncStats.setSyncTime(syncTime);
      getController().getCloudController().uploadMotionCount(identifier, indexes, firstPeriods, lastPeriods, dataList, payLoad);
    }

    /**
     * Same error handling as runEvapTempSafely, for the door count stage.
     */
    private void runDoorCountSafely(NexoIdentifier identifier, DeviceTransferProgressProcessor progressProcessor, SyncStats syncStats, int statusWord, boolean withReset, boolean continueOnBleError, PayLoad payLoad) throws NexoBleError {
      if (continueOnBleError) {
        try {
          downloadDoorCount(identifier, progressProcessor, syncStats, statusWord, withReset, payLoad);
        } catch (NexoBleError error) {
          handleProcedureError(error);
        }
      } else {
        downloadDoorCount(identifier, progressProcessor, syncStats, statusWord, withReset, payLoad);
      }
    }

    /**
     * Stage 84, stored index 11, header-scaled like the motion stage; batches go only to the
     * cloud.
     */
    private void downloadDoorCount(final NexoIdentifier identifier, final DeviceTransferProgressProcessor progressProcessor, SyncStats syncStats, int statusWord, boolean withReset, PayLoad payLoad) throws NexoBleError {
      final List<Integer> firstPeriods = Lists.newArrayList();
      final List<Integer> lastPeriods = Lists.newArrayList();
      final List<Integer> indexes = Lists.newArrayList();
      final List<byte[]> dataList = Lists.newArrayList();

      long syncTime = syncStats.getSyncTime();
      syncTime += executeStage(identifier, 84, new DownloadDataStageExecution() {
        @Override
        public void downloadBatch(NexoProcedureCommand.MultipacketProgressCallback progressCallback, int deviceIndex, int firstPeriod, int lastPeriod) throws NexoBleError {
          byte[] data = getController().getBleManager().getProceduresManager().readDoorCountRecords(identifier, firstPeriod, lastPeriod, progressCallback);
          firstPeriods.add(firstPeriod);
          lastPeriods.add(lastPeriod);
          indexes.add(deviceIndex);
          dataList.add(data);
        }
      }, progressProcessor, statusWord, true, true, 11, withReset);
      syncStats.setSyncTime(syncTime);
      getController().getCloudController().uploadDoorCount(identifier, indexes, firstPeriods, lastPeriods, dataList, payLoad);
    }

    /**
     * Same error handling as runEvapTempSafely, for the app temperature stage.
     */
    private void runAppTempSafely(NexoIdentifier identifier, DeviceTransferProgressProcessor progressProcessor, SyncStats syncStats, int statusWord, boolean withReset, boolean continueOnBleError, PayLoad payLoad) throws NexoBleError {
      if (continueOnBleError) {
        try {
          downloadAppTemp(identifier, progressProcessor, syncStats, statusWord, withReset, payLoad);
        } catch (NexoBleError error) {
          handleProcedureError(error);
        }
      } else {
        downloadAppTemp(identifier, progressProcessor, syncStats, statusWord, withReset, payLoad);
      }
    }

    /**
     * Stage 80, stored index 7, using the raw status word; each batch also goes to the history
     * controller as APP_TEMP.
     */
    private void downloadAppTemp(final NexoIdentifier identifier, final DeviceTransferProgressProcessor progressProcessor, SyncStats syncStats, int statusWord, boolean withReset, PayLoad payLoad) throws NexoBleError {
      final List<Integer> firstPeriods = Lists.newArrayList();
      final List<Integer> lastPeriods = Lists.newArrayList();
      final List<Integer> indexes = Lists.newArrayList();
      final List<byte[]> dataList = Lists.newArrayList();

      long syncTime = syncStats.getSyncTime();
      syncTime += executeStage(identifier, 80, new DownloadDataStageExecution() {
        @Override
        public void downloadBatch(NexoProcedureCommand.MultipacketProgressCallback progressCallback, int deviceIndex, int firstPeriod, int lastPeriod) throws NexoBleError {
          byte[] data = getController().getBleManager().getProceduresManager().readAppTempRecords(identifier, firstPeriod, lastPeriod, progressCallback);
          getController().getHistoryDataController().processDownloadedData(HistoryDataCollection.DataType.APP_TEMP, identifier, getController().getDeviceInfoController().getSync().getDevicePeriod(identifier), data, firstPeriod, lastPeriod);
          firstPeriods.add(firstPeriod);
          lastPeriods.add(lastPeriod);
          indexes.add(deviceIndex);
          dataList.add(data);
        }
      }, progressProcessor, statusWord, false, true, 7, withReset);
      syncStats.setSyncTime(syncTime);
      getController().getCloudController().uploadAppTemp(identifier, indexes, firstPeriods, lastPeriods, dataList, payLoad);
    }

    /**
     * Same error handling as runEvapTempSafely, for the HT temperature stage.
     */
    private void runHtTempSafely(NexoIdentifier identifier, DeviceTransferProgressProcessor progressProcessor, SyncStats syncStats, int statusWord, boolean withReset, boolean continueOnBleError, PayLoad payLoad) throws NexoBleError {
      if (continueOnBleError) {
        try {
          downloadHtTemp(identifier, progressProcessor, syncStats, statusWord, withReset, payLoad);
        } catch (NexoBleError error) {
          handleProcedureError(error);
        }
      } else {
        downloadHtTemp(identifier, progressProcessor, syncStats, statusWord, withReset, payLoad);
      }
    }

    /**
     * Stage 82, stored index 8, raw status word; batches go to history as HT_TEMP and to the cloud
     * through uploadHtMaxTemp.
     */
    private void downloadHtTemp(final NexoIdentifier identifier, final DeviceTransferProgressProcessor progressProcessor, SyncStats syncStats, int statusWord, boolean withReset, PayLoad payLoad) throws NexoBleError {
      final List<Integer> firstPeriods = Lists.newArrayList();
      final List<Integer> lastPeriods = Lists.newArrayList();
      final List<Integer> indexes = Lists.newArrayList();
      final List<byte[]> dataList = Lists.newArrayList();

      long syncTime = syncStats.getSyncTime();
      syncTime += executeStage(identifier, 82, new DownloadDataStageExecution() {
        @Override
        public void downloadBatch(NexoProcedureCommand.MultipacketProgressCallback progressCallback, int deviceIndex, int firstPeriod, int lastPeriod) throws NexoBleError {
          byte[] data = getController().getBleManager().getProceduresManager().readHtTempRecords(identifier, firstPeriod, lastPeriod, progressCallback);
          getController().getHistoryDataController().processDownloadedData(HistoryDataCollection.DataType.HT_TEMP, identifier, getController().getDeviceInfoController().getSync().getDevicePeriod(identifier), data, firstPeriod, lastPeriod);
          firstPeriods.add(firstPeriod);
          lastPeriods.add(lastPeriod);
          indexes.add(deviceIndex);
          dataList.add(data);
        }
      }, progressProcessor, statusWord, false, true, 8, withReset);
      syncStats.setSyncTime(syncTime);
      getController().getCloudController().uploadHtMaxTemp(identifier, indexes, firstPeriods, lastPeriods, dataList, payLoad);
    }

    /**
     * Reads the data block in one multipacket procedure and attaches it to payLoad. Unlike the
     * record stages there is no batching and no index write-back.
     */
    private void downloadLog(final NexoIdentifier identifier, SyncStats syncStats, final DeviceTransferProgressProcessor processor, PayLoad payLoad) throws NexoBleError {
      NexoProcedureCommand.MultipacketProgressCallback progressCallback = new NexoProcedureCommand.MultipacketProgressCallback() {
        @Override
        public void onPacketProgress(int current, int total) {
          // Packet count goes straight in as pending progress on the fixed step planned in
          // createProcessor.
          processor.setPendingProgress(current);
        }

        @Override
        public void onProgress(float progress) {

        }
      };

      // Elapsed time is measured around the read alone and added to the sync time.
      long startStageTime = SystemClock.elapsedRealtime();
      byte[] matrixData = getController().getBleManager().getProceduresManager().readDataBlock(identifier, progressCallback);
      syncStats.setSyncTime(syncStats.getSyncTime() + SystemClock.elapsedRealtime() - startStageTime);

      // The step is closed before the null check, so a null block still advances progress but
      // leaves payLoad without matrix data.
      processor.completeCurrentStep();
      if (matrixData != null) {
        getController().getCloudController().setMatrixPayload(identifier, matrixData, payLoad);
      }
    }

    /**
     * Reads the event log, passes it to the alarm update and sends non-empty logs to the cloud.
     * The processor may be null, and every use of it is guarded.
     */
    public void downloadEvents(NexoIdentifier identifier, final DeviceTransferProgressProcessor processor) throws NexoBleError {
      NexoProcedureCommand.MultipacketProgressCallback progressCallback = new NexoProcedureCommand.MultipacketProgressCallback() {
        @Override
        public void onPacketProgress(int current, int total) {
          if (processor != null) {
            processor.setPendingProgress(current);
            // The header step is resized to the packet total once that total is known, so its
            // share of progress follows the real transfer size.
            processor.setCurrentStepSize(total);
          }
        }

        @Override
        public void onProgress(float progress) {
        }
      };

      List<NexoEvent> events = getController().getBleManager().getProceduresManager().getEventLog(identifier, progressCallback);
      // The alarm update runs with whatever the read returned, even null or empty.
      getController().getRepairToolsController().getSync().updateAlarms(identifier, events);
      if (processor != null) {
        processor.completeCurrentStep();
      }
      if (events != null && events.size() > 0) {
        getController().getCloudController().sendNexoEvents(getController().getDeviceInfoController().getSync().getNexoController(identifier), events);
      }
    }

    /**
     * Downloads one record stage and returns its duration in milliseconds. Periods are fetched in
     * batches of at most BLE_MAX_PERIODS_DOWNLOAD; after all batches succeed the stored index at
     * dataIndex is rewritten. Any failure closes the current step before rethrowing, so the next
     * stage reports into its own step.
     */
    private long executeStage(NexoIdentifier identifier, int stageNumber, DownloadDataStageExecution stageHandler, final DeviceTransferProgressProcessor progressProcessor, int statusWord, boolean useHeaderAsHighestPeriod, boolean resetIndex, int dataIndex, boolean withReset) throws NexoBleError {
      long startTime = SystemClock.elapsedRealtime();
      int maxPeriodsBatch = getResources().getInteger(R.integer.BLE_MAX_PERIODS_DOWNLOAD);
      // Planned again here, reading the device index a second time after createProcessor did.
      DataStageCheckpointInfo stageInfo = planCheckpoint(identifier, stageNumber, statusWord, useHeaderAsHighestPeriod, resetIndex, dataIndex, withReset);
      int count = stageInfo.getPeriodCount();
      int firstPeriod = stageInfo.getStartPeriod();

      // A count of zero or below downloads nothing but still reaches the index write-back. With
      // 250 periods from 1 and a batch limit of 100, batches are 1–100, 101–200 and 201–250.
      while (count > 0) {
        int requestedPeriodCount = count > maxPeriodsBatch ? maxPeriodsBatch : count;

        try {
          // The device index goes in the deviceIndex argument; the first and last period, both
          // inclusive, go in firstPeriod and lastPeriod.
          stageHandler.downloadBatch(new NexoProcedureCommand.MultipacketProgressCallback() {
            @Override
            public void onPacketProgress(int current, int total) {
              progressProcessor.setPendingProgress(current);
            }

            @Override
            public void onProgress(float progress) {

            }
          }, stageInfo.getIndex(), firstPeriod, firstPeriod + requestedPeriodCount - 1);

          firstPeriod += requestedPeriodCount;
          count -= requestedPeriodCount;

          // Pending packet progress is committed only after a batch returns, so a failed batch
          // leaves it uncommitted.
          progressProcessor.commitPendingProgress();
        } catch (Throwable error) {
          progressProcessor.completeCurrentStep();
          throw error;
        }
      }

      progressProcessor.completeCurrentStep();

      if (stageInfo.isReset()) {

        // Header stages use the status word divided by 30, as in planCheckpoint. With a status
        // word of 3000 that is 100, and the index written is 99, so the next sync starts at period
        // 100.
        int statusTime = useHeaderAsHighestPeriod ? statusWord / 30 : statusWord;
        int newIndex = statusTime - 1;

        // Clamped so a status time of zero never writes -1.
        if (newIndex < 0) newIndex = 0;

        getController().getBleManager().getProceduresManager().setDataByIndex(identifier, dataIndex, newIndex);
      } else if (stageInfo.isRollOver()) {
        getController().getBleManager().getProceduresManager().setDataByIndex(identifier, dataIndex, 1);
      }

      return SystemClock.elapsedRealtime() - startTime;
    }

    // Works out which periods of a stage to download and whether the device index must be reset afterwards
    private DataStageCheckpointInfo planCheckpoint(NexoIdentifier identifier, int stageNumber, int statusWord, boolean useHeaderAsHighestPeriod, boolean resetIndex, int dataIndex, boolean withReset) throws NexoBleError {
      DataStageCheckpointInfo resultInfo = new DataStageCheckpointInfo();
      NexoBleProceduresManager proceduresManager = getController().getBleManager().getProceduresManager();

      // An unsupported stage returns the zeroed info: count 0, no reset and no roll-over, so
      // executeStage neither downloads nor writes an index.
      if (proceduresManager.isCommandSupported(identifier, stageNumber)) {
        // All callers pass resetIndex true, so reset stays on unless a roll-over or withReset
        // clears it below.
        resultInfo.setReset(resetIndex);

        // The threshold resource is chosen by stage kind: hourly for header-scaled stages,
        // two-minute for the others.
        int rollOverThreshold = getResources().getInteger(
            useHeaderAsHighestPeriod
                ? R.integer.BLE_DATA_DOWNLOAD_ROLL_OVER_THRESHOLD_HOURLY
                : R.integer.BLE_DATA_DOWNLOAD_ROLL_OVER_THRESHOLD_2_MINUTES
        );

        int statusTime = statusWord;
        if (useHeaderAsHighestPeriod) {
          statusTime = statusTime / 30;
        }

        // The stored index is the last period the device considers downloaded; downloading starts
        // after it.
        resultInfo.setIndex(proceduresManager.getDataByIndex(identifier, dataIndex));

        // An index above the threshold marks a roll-over, which disables the reset and later makes
        // executeStage write 1.
        if (resultInfo.getIndex() > rollOverThreshold) {
          resultInfo.setRollOver(true);
          resultInfo.setReset(false);
        }

        // Forced mode ignores the stored index: exactly threshold periods starting one past the
        // status time.
        if (withReset) {
          resultInfo.setReset(false);
          resultInfo.setStartPeriod(statusTime + 1);
          statusTime = resultInfo.getStartPeriod() + rollOverThreshold;
        } else {
          resultInfo.setStartPeriod(resultInfo.getIndex() + 1);

          // Roll-over without withReset takes the same window as forced mode: threshold periods
          // from status time + 1.
          if (resultInfo.getIndex() > rollOverThreshold) {
            resultInfo.setStartPeriod(statusTime + 1);
            statusTime = resultInfo.getStartPeriod() + rollOverThreshold;
          } else if (resultInfo.getIndex() >= statusTime && resultInfo.getIndex() > 0) {
            statusTime = statusTime + rollOverThreshold;
          }

          // Caps the window at threshold periods. With index 0, status time 800 and threshold 500,
          // the start moves from 1 to 300, giving periods 300–799.
          if (statusTime - resultInfo.getStartPeriod() > rollOverThreshold) {
            resultInfo.setStartPeriod(statusTime - rollOverThreshold);
          }
        }

        // The end is exclusive. With index 150 and status time 200 the count is 49, covering
        // 151–199, and the later reset writes 199. Index and status time both zero give -1, which
        // downloads nothing.
        resultInfo.setPeriodCount(statusTime - resultInfo.getStartPeriod());
      }

      return resultInfo;
    }

  }

  /**
   * Unlike readParameterValue, which also accepts SYNCING and AUTO_COMMISSIONING, this requires
   * the device state to be exactly CONNECTED. Progress is sent as whole percents, and 100 is
   * queued only after every write returns.
   */
  public int updateParameters(final NexoIdentifier identifier, final List<NexoParameter> parameters) {
    final Requests.UpdateNexoParameterListRequest request = getController().getRequestManager()
        .createRequest(Requests.UpdateNexoParameterListRequest.class);
    getController().getBleManager().getExecutor(identifier.getTag()).execute(new Runnable() {
      @Override
      public void run() {
        // Zero progress is sent before the state check, so even a failed request reports a start.
        send(request, 0);

        NexoDeviceInfo nexoDeviceInfo = getController().getDeviceInfoController().getSync().getDeviceInfo(identifier);
        if (nexoDeviceInfo != null && nexoDeviceInfo.getDeviceState() == NexoDeviceInfo.NexoDeviceState.CONNECTED) {
          try {
            getSync().uploadParameters(identifier, parameters, true, new ExecutionProgressListener() {
              @Override
              public void onProgress(float progress) {
                send(request, (int) progress);
              }

              @Override
              public void onProgressInfo(DeviceTransferProgressInfo progressInfo) {
                // Normalized progress is scaled to percent and truncated, so 0.999 reports 99.
                send(request, (int) (progressInfo.getProgressNormalized() * 100.0));
              }
            });

            sendQueued(request, 100);

          } catch (NexoBleError error) {
            // BLE failures are converted to RequestError for this device before being sent.
            sendError(request, getController().toRequestError(identifier, error));
          }
        } else {
          sendError(request, new RequestError(RequestError.RequestErrorType.BLE_DISCONNECTED, identifier));
        }
      }
    });

    return request.getRequestId();
  }

  /**
   * The queued result can be null when parameterId matches no parameter definition.
   */
  public int readParameter(final NexoIdentifier identifier, final int parameterId) {
    final Requests.NexoParameterRequest request = getController().getRequestManager().createRequest(Requests.NexoParameterRequest.class);
    getController().getBleManager().getExecutor(identifier.getTag()).execute(new Runnable() {
      @Override
      public void run() {
        send(request);

        try {
          NexoParameter nexoParameter = getSync().readParameterValue(identifier, parameterId);
          sendQueued(request, nexoParameter);
        } catch (RequestError error) {
          sendError(request, error);
        }
      }
    });

    return request.getRequestId();
  }

  /**
   * Success is reported as true only after the device write and the log both return.
   */
  public int writeParameter(final NexoIdentifier identifier, final int parameterId, final float value) {
    final Requests.SetNexoParameterRequest request = getController().getRequestManager().createRequest(Requests.SetNexoParameterRequest.class);
    getController().getBleManager().getExecutor(identifier.getTag()).execute(new Runnable() {
      @Override
      public void run() {
        send(request);

        try {
          getSync().setParameter(identifier, parameterId, value);
          sendQueued(request, true);
        } catch (RequestError error) {
          sendError(request, error);
        }
      }
    });

    return request.getRequestId();
  }

  public int downloadParameters(final NexoIdentifier identifier) {
    final Requests.NexoParameterListRequest request = getController().getRequestManager().createRequest(Requests.NexoParameterListRequest.class);
    getController().getBleManager().getExecutor(identifier.getTag()).execute(new Runnable() {
      @Override
      public void run() {
        send(request);

        try {
          // Passing this request's id lets removal of the request stop the download early; the
          // queued result is then an empty list.
          List<NexoParameter> parameters = getSync().downloadFilteredParameterList(identifier, request.getRequestId(), new ParameteresDownloadProgressListener() {
            @Override
            public void onProgress(int index, int count) {
              // Progress messages carry no payload, only the zero-based index and the total.
              send(request, null, index, count);
            }
          });

          sendQueued(request, parameters);
        } catch (RequestError error) {
          sendError(request, error);
        }
      }
    });

    return request.getRequestId();
  }

  /**
   * Marks every discovered non-beacon device unsynced, so the background sync of
   * DeviceManagerService connects and syncs each of them again.
   */
  public void syncAllDevices() {
    getController().getDefaultExecutor().execute(new Runnable() {
      @Override
      public void run() {
        for (NexoDeviceInfo deviceInfo : getController().getDeviceInfoController().getSync().getDiscoveredDevices()) {
          if (!deviceInfo.isDeviceBeacon()) {
            getController().getDeviceInfoController().getSync().setSyncState(deviceInfo.getNexoIdentifier(), NexoDeviceInfo.NexoSyncState.UNSYNCED);
          }
        }
        getController().getDeviceConnectionController().requestDiscoveredDevices();
      }
    });
  }

  /**
   * Commissioning gates the whole sync. Uncommissioned, partial OEM and unknown types complete at
   * once and are marked unsynced. Already synced devices are skipped when the preference allows
   * and withReset is false. Otherwise the device goes to SYNCING, which is what the branch below
   * checks.
   */
  public int downloadData(final NexoIdentifier identifier, final SyncStats.SyncType syncType, final boolean withReset) {
    final Requests.DataDownloadRequest request = getController().getRequestManager().createRequest(Requests.DataDownloadRequest.class);
    getController().getBleManager().getExecutor(identifier.getTag()).execute(new Runnable() {

      @Override
      public void run() {
        CommissioningType commissioningType = getController().getDeviceInfoController().getSync().getCommissioningType(identifier);
        NexoDeviceInfo.NexoSyncState syncState = getController().getDeviceInfoController().getSync().getSyncState(identifier);

        if (commissioningType == null || commissioningType == CommissioningType.UNCOMMISSIONED || commissioningType == CommissioningType.PARTIAL_OEM) {
          sendQueued(request, DeviceTransferProgressInfo.createCompleted());
          getController().getDeviceInfoController().getSync().setSyncState(identifier, NexoDeviceInfo.NexoSyncState.UNSYNCED);
        } else {
          // withReset always forces a sync, even for a device already marked synced.
          if (syncState == NexoDeviceInfo.NexoSyncState.SYNCED && MainPreferences.isSkipSyncedDevicesEnabled(getController().getContext()) && !withReset) {
            sendQueued(request, DeviceTransferProgressInfo.createCompleted());
          } else {
            getController().getDeviceInfoController().getSync().setDeviceState(identifier, NexoDeviceInfo.NexoDeviceState.SYNCING);
          }
        }

        // Device state is read fresh here instead of relying on the branch above.
        if (getController().getDeviceInfoController().getSync().getDeviceState(identifier) == NexoDeviceInfo.NexoDeviceState.SYNCING) {

          send(request, DeviceTransferProgressInfo.createInitial());
          try {
            if (false) {
              throw (RequestError) null;
            }
            // syncData runs only when the firmware supports data download, the device is
            // commissioned and the user is service staff or a retailer; otherwise the request
            // completes with no BLE traffic.
            if (getController().getFirmwareHelper().supportsDataDownload(identifier.getNexoType(), getController().getDeviceInfoController().getSync().getFirmwareVersion(identifier))
                && commissioningType != null && commissioningType != CommissioningType.UNCOMMISSIONED && commissioningType != CommissioningType.PARTIAL_OEM
                && RolesHelper.isServiceStaffOrRetailer(getController().getCredentialsController().getSync().getUser().getUserRoles())) {

              getSync().syncData(identifier, new DeviceTransferProgressListener() {
                @Override
                public void onProgress(DeviceTransferProgressInfo progressInfo) {
                  send(request, progressInfo);
                }
              }, syncType, withReset);

            }

            // Completion is queued before the sync state changes below.
            sendQueued(request, DeviceTransferProgressInfo.createCompleted());

            // Commissioned devices are marked synced even when syncData was skipped for firmware
            // or role reasons; an error jumps past this and leaves the sync state as it was.
            if (commissioningType == null || commissioningType == CommissioningType.UNCOMMISSIONED || commissioningType == CommissioningType.PARTIAL_OEM) {
              getController().getDeviceInfoController().getSync().setSyncState(identifier, NexoDeviceInfo.NexoSyncState.UNSYNCED);
            } else {
              getController().getDeviceInfoController().getSync().setSyncState(identifier, NexoDeviceInfo.NexoSyncState.SYNCED);
            }

            if (MainPreferences.getAutoSync(getController().getContext())) {
              NotificationUtils.updateSyncNotification(getController().getContext());
            }

          } catch (NexoBleError error) {
            sendError(request, getController().toRequestError(identifier, error));
          } catch (RequestError error) {
            sendError(request, error);
          }

          // The device returns to CONNECTED after success or a BLE or request error.
          getController().getDeviceInfoController().getSync().setDeviceState(identifier, NexoDeviceInfo.NexoDeviceState.CONNECTED);
        } else {
          sendQueued(request, DeviceTransferProgressInfo.createCompleted());
        }

        // Background syncs disconnect the device on every path, including skipped and failed
        // syncs.
        if (syncType == SyncStats.SyncType.BACKGROUND) {
          getController().getDeviceConnectionController().disconnectDevice(identifier, NexoDeviceInfo.NexoDeviceState.DISCONNECTED, LogControllerApi.OperationCause.BACKGROUND_SYNC_FINISHED);
        }

      }
    });

    return request.getRequestId();
  }

  /**
   * done is the zero-based index of the item just finished and total the item count.
   */
  public static interface ParameteresDownloadProgressListener {
    public void onProgress(int done, int total);
  }

  /**
   * One batch of a record stage: deviceIndex is the stored index read while planning, and
   * firstPeriod and lastPeriod are both inclusive.
   */
  private static interface DownloadDataStageExecution {
    public void downloadBatch(NexoProcedureCommand.MultipacketProgressCallback progressCallback, int deviceIndex, int firstPeriod, int lastPeriod) throws NexoBleError;
  }

  /**
   * The plan for one record stage, filled by planCheckpoint and consumed by executeStage.
   */
  private static class DataStageCheckpointInfo {
    /**
     * The value read from the device at the stage's data index before downloading.
     */
    private int index;
    /**
     * First period to download, one past the stored index in the usual case.
     */
    private int startPeriod;
    /**
     * Number of periods to download; zero or below means nothing is fetched.
     */
    private int periodCount;
    /**
     * Set when the stored index is above the threshold; executeStage then writes 1 as the new
     * index.
     */
    private boolean rollOver;
    /**
     * When set, executeStage writes the status time minus one as the new index after a successful
     * download.
     */
    private boolean reset;

    public int getStartPeriod() {
      return startPeriod;
    }

    public void setStartPeriod(int startPeriod) {
      this.startPeriod = startPeriod;
    }

    public int getPeriodCount() {
      return periodCount;
    }

    public void setPeriodCount(int periodCount) {
      this.periodCount = periodCount;
    }

    public boolean isRollOver() {
      return rollOver;
    }

    public void setRollOver(boolean rollOver) {
      this.rollOver = rollOver;
    }

    public boolean isReset() {
      return reset;
    }

    public void setReset(boolean reset) {
      this.reset = reset;
    }

    public int getIndex() {
      return index;
    }

    public void setIndex(int index) {
      this.index = index;
    }
  }
}

/*
 * Process-wide singleton that wires the app together. Built once from any Context, it keeps the
 * application context and creates the executors, the JSON and Smile Jackson mappers, and the
 * managers and feature controllers. Each of those receives this instance and reaches the others
 * through its getters. It also converts Jackson values between types. It maps BLE errors to
 * RequestErrors, marking devices disconnected or disconnecting them on the way.
 */
package com.brivibex.elstat.controller;

import android.annotation.SuppressLint;
import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.brivibex.elstat.ble.NexoBleError;
import com.brivibex.elstat.ble.manager.NexoBleManager;
import com.brivibex.elstat.cache.CacheManager;
import com.brivibex.elstat.cloud.CloudApiManager;
import com.brivibex.elstat.controller.controllers.CloudController;
import com.brivibex.elstat.controller.controllers.CommissioningController;
import com.brivibex.elstat.controller.controllers.CredentialsController;
import com.brivibex.elstat.controller.controllers.HistoryDataController;
import com.brivibex.elstat.controller.controllers.LocationController;
import com.brivibex.elstat.controller.controllers.LocationControllerNonOperational;
import com.brivibex.elstat.controller.controllers.LogControllerApi;
import com.brivibex.elstat.controller.controllers.RepairToolsController;
import com.brivibex.elstat.controller.controllers.RoomLogController;
import com.brivibex.elstat.controller.controllers.ServiceLogController;
import com.brivibex.elstat.controller.controllers.device.DeviceConnectionController;
import com.brivibex.elstat.controller.controllers.device.DeviceDataController;
import com.brivibex.elstat.controller.controllers.device.DeviceFirmwareController;
import com.brivibex.elstat.controller.controllers.device.DeviceInfoController;
import com.brivibex.elstat.controller.controllers.device.DeviceServiceController;
import com.brivibex.elstat.controller.controllers.ownership.OwnershipController;
import com.brivibex.elstat.live.oem.R;
import com.brivibex.elstat.model.device.NexoDeviceInfo.NexoDeviceState;
import com.brivibex.elstat.model.device.NexoIdentifier;
import com.brivibex.elstat.oem.controller.ConfigToolManager;
import com.brivibex.elstat.oem.controller.ShareConfigToolDataController;
import com.brivibex.elstat.request.RequestError;
import com.brivibex.elstat.request.RequestError.RequestErrorType;
import com.brivibex.elstat.request.RequestManager;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.smile.SmileFactory;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class Controller {

  /**
   * Only the application context is stored in appContext, hence the suppressed lint warning for a
   * static holder.
   */
  @SuppressLint("StaticFieldLeak")
  private static Controller instance;

  private Context appContext;
  private NexoEventsHelper eventsHelper;
  private ScheduledExecutorService scheduler;
  private Executor defaultExecutor;
  private Executor ioExecutor;
  private Executor requestExecutor;
  private Executor bleExecutor;
  private Executor cloudExecutor;
  private Executor cacheSaveExecutor;
  private Executor configRequestExecutor;
  private RequestManager requestManager;
  private CacheManager cacheManager;
  private CloudApiManager cloudApiManager;
  private NexoBleManager bleManager;
  private ServiceLogController serviceLogController;
  private LogControllerApi logController;
  private ShareConfigToolDataController shareConfigToolDataController;
  private DeviceInfoController deviceInfoController;
  private DeviceConnectionController deviceConnectionController;
  private DeviceDataController deviceDataController;
  private DeviceFirmwareController deviceFirmwareController;
  private DeviceServiceController deviceServiceController;
  private OwnershipController ownershipController;
  private LocationController locationController;
  private HistoryDataController historyDataController;
  private RepairToolsController repairToolsController;
  private CommissioningController commissioningController;
  private CredentialsController credentialsController;
  private CloudController cloudController;

  private ConfigToolManager configToolManager;

  private FirmwareHelper firmwareHelper;

  private ObjectMapper jsonMapper;
  private ObjectMapper smileMapper;

  /**
   * Created lazily; the first caller's context builds the instance and later contexts are ignored.
   */
  public static Controller getInstance(Context context) {
    if (instance == null) {
      instance = new Controller(context);
    }
    return instance;
  }

  /**
   * configureMappers runs before any manager or controller is created, so getJsonMapper is
   * non-null for those that read it while constructing, as CloudCallResolver does.
   */
  private Controller(Context context) {
    appContext = context.getApplicationContext();
    eventsHelper = new NexoEventsHelper(context);
    firmwareHelper = new FirmwareHelper(context);
    // Executors
    scheduler = Executors.newSingleThreadScheduledExecutor();
    // Each single-thread executor runs its tasks one at a time in submission order. The two fixed
    // pools take their thread counts from integer resources.
    ioExecutor = Executors.newSingleThreadExecutor();
    bleExecutor = Executors.newSingleThreadExecutor();
    cloudExecutor = Executors.newSingleThreadExecutor();
    requestExecutor = Executors.newSingleThreadExecutor();
    cacheSaveExecutor = Executors
        .newFixedThreadPool(context.getResources().getInteger(R.integer.CACHE_SAVE_EXECUTOR_THREADS_NUMBER));
    configRequestExecutor = Executors
        .newFixedThreadPool(getContext().getResources().getInteger(R.integer.CONFIG_REQUEST_EXECUTOR_THREADS_NUMBER));
    defaultExecutor = Executors.newSingleThreadExecutor();
    configureMappers();
    requestManager = new RequestManager();
    cacheManager = new CacheManager(this);
    cloudApiManager = new CloudApiManager(this);
    bleManager = new NexoBleManager(this);
    logController = new RoomLogController(this);
    serviceLogController = new ServiceLogController(this);
    commissioningController = new CommissioningController(this);
    locationController = new LocationControllerNonOperational(this);
    deviceInfoController = new DeviceInfoController(this);
    ownershipController = new OwnershipController(this);
    shareConfigToolDataController = new ShareConfigToolDataController(this);
    historyDataController = new HistoryDataController(this);
    repairToolsController = new RepairToolsController(this);
    configToolManager = new ConfigToolManager(this);
    deviceConnectionController = new DeviceConnectionController(this);
    deviceDataController = new DeviceDataController(this);
    deviceFirmwareController = new DeviceFirmwareController(this);
    deviceServiceController = new DeviceServiceController(this);
    credentialsController = new CredentialsController(this);
    cloudController = new CloudController(this);
    // Old log cleanup only applies to the Room-backed log controller and runs on the request
    // executor, not on the calling thread.
    if (logController instanceof RoomLogController) {
      ((RoomLogController) logController).cleanUpOldLogs(requestExecutor);
    }
    // Replaces both mappers with new, identically configured instances; components that kept a
    // mapper reference during construction hold the earlier one.
    configureMappers();
  }

  public Context getContext() {
    return appContext;
  }

  public ScheduledExecutorService getScheduler() {
    return scheduler;
  }

  public Executor getIoExecutor() {
    return ioExecutor;
  }

  public Executor getBleExecutor() {
    return bleExecutor;
  }

  public Executor getCloudExecutor() {
    return cloudExecutor;
  }

  public Executor getRequestExecutor() {
    return requestExecutor;
  }

  public RequestManager getRequestManager() {
    return requestManager;
  }

  public DeviceConnectionController getDeviceConnectionController() {
    return deviceConnectionController;
  }

  public DeviceDataController getDeviceDataController() {
    return deviceDataController;
  }

  public DeviceFirmwareController getDeviceFirmwareController() {
    return deviceFirmwareController;
  }

  public DeviceServiceController getDeviceServiceController() {
    return deviceServiceController;
  }

  public CommissioningController getCommissioningController() {
    return commissioningController;
  }

  public LocationController getLocationController() {
    return locationController;
  }

  public DeviceInfoController getDeviceInfoController() {
    return deviceInfoController;
  }

  public ShareConfigToolDataController getShareConfigToolDataController() {
    return shareConfigToolDataController;
  }

  public OwnershipController getOwnershipController() {
    return ownershipController;
  }

  public HistoryDataController getHistoryDataController() {
    return historyDataController;
  }

  public RepairToolsController getRepairToolsController() {
    return repairToolsController;
  }

  public CredentialsController getCredentialsController() {
    return credentialsController;
  }

  public CloudController getCloudController() {
    return cloudController;
  }

  public ConfigToolManager getConfigToolManager() {
    return configToolManager;
  }

  public ObjectMapper getJsonMapper() {
    return jsonMapper;
  }

  public ObjectMapper getSmileMapper() {
    return smileMapper;
  }

  public CacheManager getCacheManager() {
    return cacheManager;
  }

  public CloudApiManager getCloudApiManager() {
    return cloudApiManager;
  }

  public NexoBleManager getBleManager() {
    return bleManager;
  }

  public LogControllerApi getLogController() {
    return logController;
  }

  public ServiceLogController getServiceLogController() {
    return serviceLogController;
  }

  public Executor getCacheSaveExecutor() {
    return cacheSaveExecutor;
  }

  public Executor getDefaultExecutor() {
    return defaultExecutor;
  }

  public Executor getConfigRequestExecutor() {
    return configRequestExecutor;
  }

  public NexoEventsHelper getEventsHelper() {
    return eventsHelper;
  }

  public FirmwareHelper getFirmwareHelper() {
    return firmwareHelper;
  }

  /**
   * Both mappers omit null properties when writing, ignore unknown JSON properties, and read
   * unknown enum values as null. They share the naming strategy; the Smile mapper uses the binary
   * Smile format instead of text JSON.
   */
  private void configureMappers() {
    jsonMapper = new ObjectMapper();
    jsonMapper.setSerializationInclusion(Include.NON_NULL);
    jsonMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    jsonMapper.configure(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL, true);
    jsonMapper.setPropertyNamingStrategy(new APINamingStrategy());
    smileMapper = new ObjectMapper(new SmileFactory());
    smileMapper.setSerializationInclusion(Include.NON_NULL);
    smileMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    smileMapper.configure(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL, true);
    smileMapper.setPropertyNamingStrategy(new APINamingStrategy());
  }

  /**
   * Deep-copies by serializing to a JsonNode and reading it back as the target type; null input
   * returns null without touching the mapper.
   */
  public <T> T convert(T fromValue, TypeReference<T> toValueTypeRef) {
    return fromValue != null ? jsonMapper.convertValue(
        jsonMapper.convertValue(fromValue, JsonNode.class), toValueTypeRef) : null;
  }

  /**
   * Logs the BLE error to Crashlytics and maps it to a RequestError tagged with the device.
   * Not-found, disconnect and invalid-format errors mark the device DISCONNECTED. Timeout,
   * incorrect-state, missing-packets and unknown errors actively disconnect it with a matching
   * cause; the rest only map the type.
   */
  public RequestError toRequestError(NexoIdentifier nexoIdentifier, NexoBleError nexoBleError) {
    Crashlytics.logException(nexoBleError);
    RequestError requestError;
    switch (nexoBleError.getErrorType()) {
      case BLUETOOTH_DISABLED:
        requestError = new RequestError(RequestErrorType.BLUETOOTH_DISABLED, nexoIdentifier);
        break;
      case NOT_FOUND:
      // Both not-found kinds give BLE_NOT_FOUND.
      case DATA_SOURCE_NOT_FOUND:
        getDeviceInfoController().getSync().setDeviceState(nexoIdentifier, NexoDeviceState.DISCONNECTED);
        requestError = new RequestError(RequestErrorType.BLE_NOT_FOUND, nexoIdentifier);
        break;
      case DEVICE_DISCONNECTED:
        getDeviceInfoController().getSync().setDeviceState(nexoIdentifier, NexoDeviceState.DISCONNECTED);
        requestError = new RequestError(RequestErrorType.BLE_DISCONNECTED, nexoIdentifier);
        break;
      // An OS-reported disconnect is handled exactly like DEVICE_DISCONNECTED.
      case DEVICE_DISCONNECTED_STATE_FROM_OS:
        getDeviceInfoController().getSync().setDeviceState(nexoIdentifier, NexoDeviceState.DISCONNECTED);
        requestError = new RequestError(RequestErrorType.BLE_DISCONNECTED, nexoIdentifier);
        break;
      case UNAUTHORIZED_ACCESS:
        requestError = new RequestError(RequestErrorType.BLE_UNAUTHORIZED_ACCECSS, nexoIdentifier);
        break;
      case TIMEOUT:
        getDeviceConnectionController().disconnectDevice(nexoIdentifier, LogControllerApi.OperationCause.BLE_ERROR_TIMEOUT);
        requestError = new RequestError(RequestErrorType.BLE_TIMEOUT, nexoIdentifier);
        break;
      // All four procedure failure kinds give the same BLE_PROCEDURE_ERROR.
      case PROCEDURE_ERROR:
      case PROCEDURE_FAILURE:
      case PROCEDURE_DISABLED_BY_SERVICE:
      case PROCEDURE_DISABLED_BY_PARAM:
        requestError = new RequestError(RequestErrorType.BLE_PROCEDURE_ERROR, nexoIdentifier);
        break;
      case PROCEDURE_CANCELLED:
        requestError = new RequestError(RequestErrorType.CANCELLED, nexoIdentifier);
        break;
      case PROCEDURE_INCORRECT_STATE:
        getDeviceConnectionController()
            .disconnectDevice(nexoIdentifier, LogControllerApi.OperationCause.BLE_ERROR_PROCEDURE);
        requestError = new RequestError(RequestErrorType.BLE_PROCEDURE_STATE, nexoIdentifier);
        break;
      // Missing packets force a disconnect but are reported as a plain procedure error.
      case MISSING_PACKETS:
        getDeviceConnectionController().disconnectDevice(nexoIdentifier, LogControllerApi.OperationCause.BLE_ERROR_MISSING_PACKETS);
        requestError = new RequestError(RequestErrorType.BLE_PROCEDURE_ERROR, nexoIdentifier);
        break;
      case INVALID_DATA_FORMAT:
        getDeviceInfoController().getSync().setDeviceState(nexoIdentifier, NexoDeviceState.DISCONNECTED);
        requestError = new RequestError(RequestErrorType.BLE_INVALID_DATA_FORMAT, nexoIdentifier);
        break;
      // Any other error type disconnects the device and gives UNKNOWN.
      default:
        getDeviceConnectionController().disconnectDevice(nexoIdentifier, LogControllerApi.OperationCause.BLE_ERROR_UNKNOWN);
        requestError = new RequestError(RequestErrorType.UNKNOWN, nexoIdentifier);
    }
    return requestError;
  }
}

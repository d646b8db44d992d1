/*
 * Wraps calls to the cloud services, each built as a CloudCallResolver from an authority, an API
 * path, a call resource, an optional call group key, a flag and a response type, then authorized
 * with a bearer token and given params or a body. A call is either run at once with execute or
 * executePost, or turned into a stored CloudCall by buildScheduledCall so that executeCall can
 * later rebuild and send it. All calls share the controller for context, resources and the JSON
 * mapper. A hash function made once in the constructor derives the transaction id of data uploads.
 * Helpers also build payload entries stamped with the local UTC offset in minutes.
 */
package com.brivibex.elstat.cloud;

import android.annotation.SuppressLint;

import com.brivibex.elstat.controller.Controller;
import com.brivibex.elstat.live.oem.R;
import com.brivibex.elstat.model.NexoEvent;
import com.brivibex.elstat.model.cloud.AppInfo;
import com.brivibex.elstat.model.cloud.BearerToken;
import com.brivibex.elstat.model.cloud.CloudCall;
import com.brivibex.elstat.model.cloud.CloudCallDataUpload;
import com.brivibex.elstat.model.cloud.CloudCallDevicePosition;
import com.brivibex.elstat.model.cloud.CloudCallEventUpload;
import com.brivibex.elstat.model.cloud.CloudCallParameterUpload;
import com.brivibex.elstat.model.cloud.ExtendedCommissioningPackage;
import com.brivibex.elstat.model.cloud.NexoController;
import com.brivibex.elstat.model.cloud.ParameterValue;
import com.brivibex.elstat.model.cloud.PayLoad;
import com.brivibex.elstat.model.cloud.PayLoadEntry;
import com.brivibex.elstat.model.cloud.PayLoadMarkers;
import com.brivibex.elstat.model.cloud.Position;
import com.brivibex.elstat.model.cloud.SyncStats;
import com.brivibex.elstat.model.cloud.User;
import com.brivibex.elstat.model.cloud.UserDetailsResponse;
import com.brivibex.elstat.model.commissioning.CloudCallDecommissioning;
import com.brivibex.elstat.model.commissioning.CommissioningConfig;
import com.brivibex.elstat.model.commissioning.CommissioningPackage;
import com.brivibex.elstat.model.commissioning.MetadataInfo;
import com.brivibex.elstat.model.location.ScoredLocationEvent;
import com.brivibex.elstat.model.log.ServiceEvent;
import com.brivibex.elstat.request.RequestError;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.common.collect.Lists;
import com.google.common.hash.HashFunction;
import com.google.common.hash.Hasher;
import com.google.common.hash.Hashing;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Cloud API Facade
 */
public class CloudApiManager {

	/**
	 * Passed to every resolver and used for resources, strings, the app context and the JSON
	 * mapper.
	 */
	private final Controller controller;
	/**
	 * Built once and reused for every transaction id, so all ids from one manager have the same
	 * bit length.
	 */
	private final HashFunction hashFunction;

	public CloudApiManager(Controller controller) {
		this.controller = controller;
		// Guava's goodFastHash takes a minimum bit count and rejects values below one, so the
		// resource must hold a positive integer or construction fails.
		this.hashFunction = Hashing.goodFastHash(controller.getContext().getResources().getInteger(R.integer.API_TRANSACTION_ID_BITS_COUNT));
	}

	/**
	 * The map is keyed by boxed customer id, which lint would flag in favour of SparseArray. Each
	 * extended package is unwrapped, given its customer name and stored under its customer id. If
	 * two packages share a customer id, the later one overwrites the earlier. An empty response
	 * gives an empty map.
	 */
	@SuppressLint("UseSparseArrays")
	public Map<Integer, CommissioningPackage> getCommissioningPackages(BearerToken bearerToken, boolean shortTimeout) throws RequestError {
		Map<Integer, CommissioningPackage> commissioningPackageMap = new HashMap<>();

		CloudCallResolver<List<ExtendedCommissioningPackage>> callResolver = new CloudCallResolver<>(
			controller,
			R.string.API_AUTHORITY_MOBILE_SERVICE,
			R.string.API_PATH_MOBILE_SERVICE,
			R.string.API_CALL_EXTENDED_COMMISSIONING_PACKAGE,
			null,
			false,
			new TypeReference<List<ExtendedCommissioningPackage>>() {}
		).authorize(bearerToken);

		// Without this the resolver keeps its default timeout; with it the configured millisecond
		// value replaces it for this call only.
		if (shortTimeout) {
			callResolver.setTimeout(controller.getContext().getResources().getInteger(R.integer.CONFIG_COMMISSIONING_PACKAGE_SHORT_TIMEOUT_MILLIS));
		}

		for (ExtendedCommissioningPackage extendedCommPackage : callResolver.execute()) {
			CommissioningPackage commPackage = extendedCommPackage.getCommissionPackage();
			// The inner package does not carry the customer name itself, so it is copied across
			// from the wrapper before the wrapper is dropped.
			commPackage.setCustomerName(extendedCommPackage.getCustomerName());
			commissioningPackageMap.put(extendedCommPackage.getCustomerId(), commPackage);
		}

		return commissioningPackageMap;
	}

	/**
	 * Sends the asset id as a request param named customerAssetId and decodes the response as a
	 * list of parameter values.
	 */
	public List<ParameterValue> getDeviceParameters(BearerToken bearerToken, String customerAssetId) throws RequestError {
		return new CloudCallResolver<List<ParameterValue>>(
			controller,
			R.string.API_AUTHORITY_MOBILE_SERVICE,
			R.string.API_PATH_MOBILE_SERVICE,
			R.string.API_CALL_GET_DEVICE_PARAMETERS,
			null,
			false,
			new TypeReference<List<ParameterValue>>() {}
		).authorize(bearerToken)
			.addParam("customerAssetId", customerAssetId)
			.execute();
	}

	/**
	 * The controller's serial number is the call group key, so the controller in the config must
	 * be non-null. The same key and blocker flag are used by decommission, event, parameter and
	 * data uploads for that controller.
	 */
	public void commission(BearerToken bearerToken, CommissioningConfig commissioningConfig) throws RequestError {
		new CloudCallResolver<Void>(
			controller,
			R.string.API_AUTHORITY_MOBILE_SERVICE,
			R.string.API_PATH_MOBILE_SERVICE,
			R.string.API_CALL_COMMISSION2,
			commissioningConfig.getNexoController().getSerialNumber(),
			true,
			Void.class
		).authorize(bearerToken)
			.setCallGroupBlocker(true)
			.setRequestBody(commissioningConfig)
			.executePost();
	}

	/**
	 * Sends the decommission now; prepareDecommission below builds the same call but stores it
	 * instead.
	 */
	public void decommission(BearerToken bearerToken, NexoController nexoController, String customerAssetId) throws RequestError {
		buildDecommissionCall(bearerToken, nexoController, customerAssetId).executePost();
	}

	/**
	 * The body, including its timestamp, is built when the call is prepared, so a call sent later
	 * still reports the preparation time.
	 */
	public CloudCall prepareDecommission(BearerToken bearerToken, NexoController nexoController, String customerAssetId) {
		return buildDecommissionCall(bearerToken, nexoController, customerAssetId).buildScheduledCall(true);
	}

	/**
	 * Shared by the immediate and the scheduled decommission so both send the same body, group key
	 * and blocker flag.
	 */
	private CloudCallResolver<Void> buildDecommissionCall(BearerToken bearerToken, NexoController nexoController, String customerAssetId) {
		CloudCallDecommissioning cloudCallDecommissioning = new CloudCallDecommissioning();
		cloudCallDecommissioning.setNexoController(nexoController);
		cloudCallDecommissioning.setCustomerAssetId(customerAssetId);
		cloudCallDecommissioning.setPeriodTimeUTC(new Date());
		// The offset is taken at the body's own instant, so daylight saving is respected;
		// milliseconds are divided by 60000 to give minutes, e.g. UTC+2 gives 7200000 / 60000 =
		// 120.
		cloudCallDecommissioning.setUtcOffSet(TimeZone.getDefault().getOffset(cloudCallDecommissioning.getPeriodTimeUTC().getTime()) / (60 * 1000));

		// Unlike the other upload calls, a null controller is accepted here and simply leaves the
		// call without a group key.
		String callGroupId = nexoController != null ? nexoController.getSerialNumber() : null;
		return new CloudCallResolver<Void>(
			controller,
			R.string.API_AUTHORITY_MOBILE_SERVICE,
			R.string.API_PATH_MOBILE_SERVICE,
			R.string.API_CALL_DECOMMISSION,
			callGroupId,
			true,
			Void.class
		).authorize(bearerToken)
			.setCallGroupBlocker(true)
			.setRequestBody(cloudCallDecommissioning);
	}

	/**
	 * The serial numbers are posted as the JSON body, not as params, and the response is read as a
	 * list of metadata records.
	 */
	public List<MetadataInfo> getMetadataBySerialNumbers(BearerToken bearerToken, List<String> serialNumbers) throws RequestError {
		return new CloudCallResolver<List<MetadataInfo>>(
			controller,
			R.string.API_AUTHORITY_MOBILE_SERVICE,
			R.string.API_PATH_METADATA,
			R.string.API_CALL_GET_METADATA_BY_SERIAL_NUMBERS,
			null,
			false,
			new TypeReference<List<MetadataInfo>>() {}
		).authorize(bearerToken)
			.setRequestBody(serialNumbers)
			.executePost();
	}

	public void updateMetadata(BearerToken bearerToken, MetadataInfo metadataInfo) throws RequestError {
		new CloudCallResolver<Void>(
			controller,
			R.string.API_AUTHORITY_MOBILE_SERVICE,
			R.string.API_PATH_METADATA,
			R.string.API_CALL_UPDATE_METADATA,
			null,
			false,
			Void.class
		).authorize(bearerToken)
			.setRequestBody(metadataInfo)
			.executePost();
	}

	/**
	 * Builds a position report for one controller from the best scored location, without sending
	 * it; nexoController and the location's geo and RSSI events must all be non-null.
	 */
	public CloudCallDevicePosition createDevicePosition(
			String deviceUUID, ScoredLocationEvent bestScoredLocationEvent, NexoController nexoController) {

		CloudCallDevicePosition cloudCallDevicePosition = new CloudCallDevicePosition();
		cloudCallDevicePosition.setSerialNumber(nexoController.getSerialNumber());
		cloudCallDevicePosition.setFirmwareVersion(nexoController.getFirmwareVersion());
		cloudCallDevicePosition.setCustomerAssetId(nexoController.getCustomerAssetId());
		cloudCallDevicePosition.setMDeviceUUID(deviceUUID);

		Position position = new Position();
		// Latitude and longitude are narrowed to float, which keeps about seven significant
		// digits.
		position.setLat((float) bestScoredLocationEvent.getLocationGeoEvent().getLatitude());
		position.setLong((float) bestScoredLocationEvent.getLocationGeoEvent().getLongitude());
		cloudCallDevicePosition.setPosition(position);
		cloudCallDevicePosition.setPeriodTimeUTC(bestScoredLocationEvent.getScoreCalculatedTime());
		cloudCallDevicePosition.setUtcOffSet(TimeZone.getDefault().getOffset(cloudCallDevicePosition.getPeriodTimeUTC().getTime()) / (60 * 1000));

		// The cast truncates, so an accuracy of 12.9 becomes 12.
		cloudCallDevicePosition.setAccuracy((int) bestScoredLocationEvent.getLocationGeoEvent().getAccuracy());

		cloudCallDevicePosition.setRSSI(bestScoredLocationEvent.getLocationRSSIEvent().getRSSI());

		cloudCallDevicePosition.setDetectionTypeId("5");

		// Age is the time from the location fix to the scoring, truncated to whole seconds: a fix
		// at 10:00:00.000 scored at 10:00:30.500 gives 30500 / 1000 = 30. A fix stamped after the
		// score time gives a negative age.
		cloudCallDevicePosition.setLocationAgeSeconds((int) ((bestScoredLocationEvent.getScoreCalculatedTime().getTime() -
				bestScoredLocationEvent.getLocationGeoEvent().getTimestamp().getTime()) / 1000));

		return cloudCallDevicePosition;
	}

	/**
	 * Uses the client id from resources; requestToken lets a caller pass another one.
	 */
	public BearerToken login(String email, String password, int appVersion) throws RequestError {
		return requestToken(
			email,
			password,
			appVersion,
			controller.getContext().getString(R.string.API_CALL_CLIENT_ID)
		);
	}

	/**
	 * No authorize call here, as there is no token yet; the API path argument is 0 so only the
	 * authority and the token call resource form the address.
	 */
	public BearerToken requestToken(String email, String password, int appVersion, String clientId) throws RequestError {
		return new CloudCallResolver<BearerToken>(
			controller,
			R.string.API_AUTHORITY_AUTHORIZATION,
			0,
			R.string.API_CALL_GET_TOKEN,
			null,
			false,
			BearerToken.class
		).addParam("grant_type", controller.getContext().getString(R.string.API_CALL_GET_TOKEN_GRANT_TYPE))
			.addParam("username", email)
			.addParam("password", password)
			.addParam("client_id", clientId)
			.addParam("app_version", appVersion)
			.executePost();
	}

	/**
	 * Authorized with the current token, which the server is asked to end.
	 */
	public void logout(BearerToken bearerToken) throws RequestError {
		new CloudCallResolver<Void>(
			controller,
			R.string.API_AUTHORITY_AUTHORIZATION,
			R.string.API_PATH_ACCOUNT,
			R.string.API_CALL_LOGOUT,
			null,
			false,
			Void.class
		).authorize(bearerToken)
			.executePost();
	}

	/**
	 * Posts a refresh grant carrying the stored refresh token and the fixed client id from
	 * resources.
	 */
	public BearerToken refreshToken(BearerToken bearerToken, int appVersion) throws RequestError
	{
		try
		{
			// Thrown inside the try on purpose, so the catch below turns a missing token into
			// INVALID_AUTH_KEY, the same error as an account the server does not know.
			if (bearerToken == null)
			{
				throw new RequestError(RequestError.RequestErrorType.ACCOUNT_UNKNOWN);
			}

			return new CloudCallResolver<BearerToken>(
				controller,
				R.string.API_AUTHORITY_AUTHORIZATION,
				0,
				R.string.API_CALL_GET_TOKEN,
				null,
				false,
				BearerToken.class
			).addParam("grant_type", controller.getContext().getString(R.string.API_CALL_REFRESH_TOKEN_GRANT_TYPE))
				.addParam("client_id", controller.getContext().getString(R.string.API_CALL_CLIENT_ID))
				.addParam("refresh_token", bearerToken.getRefreshToken())
				.addParam("app_version", appVersion)
				.executePost();
		}
		catch (RequestError error)
		{
			if (error.getType() == RequestError.RequestErrorType.ACCOUNT_UNKNOWN)
			{
				// an unknown account is reported as an invalid auth key
				throw new RequestError(RequestError.RequestErrorType.INVALID_AUTH_KEY);
			}

			// Any other error type reaches the caller unchanged.
			throw error;
		}
	}

	/**
	 * Sent without authorization, since the user is not logged in; the body is a JSON object with
	 * the single field Email.
	 */
	public void forgotPassword(String email) throws RequestError {
		ObjectNode requestBody = controller.getJsonMapper().createObjectNode();
		requestBody.put("Email", email);

		new CloudCallResolver<Void>(
			controller,
			R.string.API_AUTHORITY_AUTHORIZATION,
			R.string.API_PATH_ACCOUNT,
			R.string.API_CALL_FORGOTTEN_PASSWORD,
			null,
			false,
			Void.class
		).setRequestBody(requestBody)
			.executePost();
	}

	/**
	 * Decoded straight into a UserDetailsResponse.
	 */
	public UserDetailsResponse getUserDetails(BearerToken bearerToken) throws RequestError {
		return new CloudCallResolver<UserDetailsResponse>(
			controller,
			R.string.API_AUTHORITY_MOBILE_SERVICE,
			R.string.API_PATH_MOBILE_SERVICE,
			R.string.API_CALL_USER_DETAILS,
			null,
			false,
			UserDetailsResponse.class
		).authorize(bearerToken)
			.execute();
	}

	/**
	 * Events are sent at once; no stored variant exists, so a failure is only reported to the
	 * caller through RequestError.
	 */
	public void uploadEvents(BearerToken bearerToken, NexoController nexoController, List<NexoEvent> events) throws RequestError {
		CloudCallEventUpload cloudCallEventUpload = new CloudCallEventUpload();
		cloudCallEventUpload.setNexoController(nexoController);
		cloudCallEventUpload.setDeviceEvents(events);

		new CloudCallResolver<Void>(
			controller,
			R.string.API_AUTHORITY_MOBILE_SERVICE,
			R.string.API_PATH_MOBILE_SERVICE,
			R.string.API_CALL_EVENT_UPLOAD,
			nexoController.getSerialNumber(),
			true,
			Void.class
		).authorize(bearerToken)
			.setRequestBody(cloudCallEventUpload)
			.executePost();
	}

	/**
	 * Sends now; prepareParameterUpload builds the same call for later replay.
	 */
	public void uploadParameters(BearerToken bearerToken, NexoController nexoController, List<ServiceEvent> parameters) throws RequestError {
		buildParameterUploadCall(bearerToken, nexoController, parameters).executePost();
	}

	public CloudCall prepareParameterUpload(BearerToken bearerToken, NexoController nexoController, List<ServiceEvent> parameters) {
		return buildParameterUploadCall(bearerToken, nexoController, parameters).buildScheduledCall(true);
	}

	/**
	 * nexoController must be non-null, as its serial number becomes the call group key.
	 */
	private CloudCallResolver<Void> buildParameterUploadCall(BearerToken bearerToken, NexoController nexoController, List<ServiceEvent> parameters) {
		CloudCallParameterUpload cloudCallParameterUpload = new CloudCallParameterUpload();
		cloudCallParameterUpload.setNexoController(nexoController);
		cloudCallParameterUpload.setParameterValues(parameters);

		return new CloudCallResolver<Void>(
			controller,
			R.string.API_AUTHORITY_MOBILE_SERVICE,
			R.string.API_PATH_MOBILE_SERVICE,
			R.string.API_CALL_PARAMETER_UPLOAD,
			nexoController.getSerialNumber(),
			true,
			Void.class
		).authorize(bearerToken)
			.setRequestBody(cloudCallParameterUpload);
	}

	/**
	 * Builds the data upload as a stored call only. No token is attached here; the token comes
	 * later when executeCall replays it.
	 */
	public CloudCall prepareDataUpload(
		String mDeviceUUID,
		NexoController nexoController,
		PayLoad payLoad,
		SyncStats syncStats
	) {
		CloudCallDataUpload cloudCallDataUpload = new CloudCallDataUpload();
		// The user block carries the device UUID and app info read from the current context at
		// preparation time.
		cloudCallDataUpload.setUser(new User());
		cloudCallDataUpload.getUser().setMDeviceUUID(mDeviceUUID);
		cloudCallDataUpload.getUser().setAppInfo(new AppInfo(controller.getContext()));

		cloudCallDataUpload.setNexoController(nexoController);
		cloudCallDataUpload.setPayLoad(payLoad);
		cloudCallDataUpload.setSyncStats(syncStats);

		// The id is fixed when the upload is prepared, not when it is sent.
		cloudCallDataUpload.setTransactionId(computeTransactionId(payLoad));

		return new CloudCallResolver<Void>(
			controller,
			R.string.API_AUTHORITY_MOBILE_SERVICE,
			R.string.API_PATH_MOBILE_SERVICE,
			R.string.API_CALL_DATA_UPLOAD,
			cloudCallDataUpload.getNexoController().getSerialNumber(),
			true,
			Void.class
		).setRequestBody(cloudCallDataUpload).buildScheduledCall(true);
	}

	/**
	 * The hasher is fed the current time in milliseconds, then the data strings of the seven
	 * payload series in a fixed order. Changing that order or the set of series changes every id.
	 * Two identical payloads prepared in different milliseconds still get different ids. A null
	 * payload hashes the time alone. The result is the hash bytes as a hex string.
	 */
	private String computeTransactionId(PayLoad payLoad) {
		Hasher hasher = hashFunction.newHasher();

		hasher.putLong(new Date().getTime());

		if (payLoad != null) {
			addEntriesToHash(payLoad.getAppTemp(), hasher);
			addEntriesToHash(payLoad.getDoorCount(), hasher);
			addEntriesToHash(payLoad.getEvap(), hasher);
			addEntriesToHash(payLoad.getHTMaxTemp(), hasher);
			addEntriesToHash(payLoad.getHTMinTemp(), hasher);
			addEntriesToHash(payLoad.getMotionCount(), hasher);
			addEntriesToHash(payLoad.getShelfData(), hasher);
		}

		return hasher.hash().toString();
	}

	/**
	 * A null series adds nothing. Only each entry's data string is hashed, so counts, times and
	 * markers do not affect the id.
	 */
	private static void addEntriesToHash(final List<PayLoadEntry> payLoadEntries, final Hasher hasher) {
		if (payLoadEntries != null) {
			for (PayLoadEntry payLoadEntry: payLoadEntries) {
				hasher.putString(payLoadEntry.getData(), Charset.defaultCharset());
			}
		}
	}

	/**
	 * Zips four parallel lists by index into entries, e.g. two times, two counts and two data
	 * strings give two entries in that order.
	 */
	private static ArrayList<PayLoadEntry> buildPayLoadEntries(
			List<Date> periodTimesUTC,
			List<Integer> counts,
			List<PayLoadMarkers> markersList,
			List<String> datas) {

		// Returns null instead of throwing when any of these three lists is missing or their sizes
		// differ. markersList is not checked, so it must be non-null and at least as long as
		// datas.
		if (periodTimesUTC == null || counts == null || datas == null) {
			return null;
		}

		if (periodTimesUTC.size() != counts.size() || counts.size() != datas.size()) {
			return null;
		}

		ArrayList<PayLoadEntry> result = Lists.newArrayList();

		for (int i = 0; i < datas.size(); i++) {
			PayLoadEntry payLoadEntry = new PayLoadEntry();
			payLoadEntry.setData(datas.get(i));
			payLoadEntry.setPeriodTimeUTC(periodTimesUTC.get(i));
			// Offset in minutes at each entry's own instant, so entries on both sides of a
			// daylight saving change get different offsets.
			payLoadEntry.setUtcOffSet(TimeZone.getDefault().getOffset(
					payLoadEntry.getPeriodTimeUTC().getTime()) / (60 * 1000));
			payLoadEntry.setCount(counts.get(i));
			payLoadEntry.setMarkers(markersList.get(i));
			result.add(payLoadEntry);
		}

		return result;
	}

	/**
	 * periodTimeUTC must be non-null, since the offset is computed from it.
	 */
	public PayLoadEntry createPayLoadEntry(int count, Date periodTimeUTC, PayLoadMarkers markers, String data) {
		PayLoadEntry payLoadEntry = new PayLoadEntry();
		payLoadEntry.setData(data);
		payLoadEntry.setCount(count);
		payLoadEntry.setPeriodTimeUTC(periodTimeUTC);
		payLoadEntry.setUtcOffSet(TimeZone.getDefault().getOffset(
			payLoadEntry.getPeriodTimeUTC().getTime()) / (60 * 1000)
		);
		payLoadEntry.setMarkers(markers);
		return payLoadEntry;
	}

	/**
	 * This and the four methods below all delegate to buildPayLoadEntries with the same arguments,
	 * so they return the same result for the same input.
	 */
	public ArrayList<PayLoadEntry> toPayLoadEntries(
			List<Date> periodTimesUTC,
			List<Integer> counts,
			List<PayLoadMarkers> markersList,
			List<String> datas) {

		return buildPayLoadEntries(periodTimesUTC, counts, markersList, datas);
	}

	public ArrayList<PayLoadEntry> toPayLoadEntryBatch(
			List<Date> periodTimesUTC,
			List<Integer> counts,
			List<PayLoadMarkers> markersList,
			List<String> datas) {

		return buildPayLoadEntries(periodTimesUTC, counts, markersList, datas);
	}

	public ArrayList<PayLoadEntry> toPayLoadEntrySeries(
			List<Date> periodTimesUTC,
			List<Integer> counts,
			List<PayLoadMarkers> markersList,
			List<String> datas) {

		return buildPayLoadEntries(periodTimesUTC, counts, markersList, datas);
	}

	public ArrayList<PayLoadEntry> toPayLoadEntryGroup(
			List<Date> periodTimesUTC,
			List<Integer> counts,
			List<PayLoadMarkers> markersList,
			List<String> datas) {

		return buildPayLoadEntries(periodTimesUTC, counts, markersList, datas);
	}

	public ArrayList<PayLoadEntry> toPayLoadEntryCollection(
			List<Date> periodTimesUTC,
			List<Integer> counts,
			List<PayLoadMarkers> markersList,
			List<String> datas) {

		return buildPayLoadEntries(periodTimesUTC, counts, markersList, datas);
	}

	/**
	 * Rebuilds a resolver from a stored CloudCall's authority, path, call resource and group key,
	 * then sends it with the token supplied now. Unlike the other calls, it is marked to skip
	 * persistence and carries the stored attempt number.
	 */
	public void executeCall(final BearerToken bearerToken, final CloudCall call) throws RequestError {
		CloudCallResolver<Void> callResolver = new CloudCallResolver<Void>(
			controller,
			call.getAuthority(),
			call.getApiPath(),
			call.getCallPath(),
			call.getCallGroup(),
			true,
			Void.class
		);

		callResolver.setSkipPersistence(true);
		callResolver.setParams(call.getParams());
		callResolver.setRequestBody(call.getOutputPOJO());
		callResolver.authorize(bearerToken);
		callResolver.setAttemptNumber(call.getAttemptNumber());

		// The stored call's own flag decides whether executePost or execute is used.
		if (call.isPost()) {
			callResolver.executePost();
		}
		else {
			callResolver.execute();
		}
	}
}

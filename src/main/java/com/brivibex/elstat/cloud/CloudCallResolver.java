/*
 * Sends one HTTP call to the cloud API and turns the reply into a typed result or a RequestError.
 * The constructors fix the URL parts and the response type. Chained setters then add the token,
 * parameters, body, timeout and persistence flags before execute or executePost runs performCall.
 * That method holds the call group lock, builds the URL, refuses early when the group is blocked,
 * and sends GET or POST over HttpURLConnection. It parses 2xx bodies with the shared Jackson
 * mapper and maps other codes through toErrorType. It retries once with a refreshed token on an
 * auth failure. Calls that fail or are refused go through saveUnsentCall to the cloud controller
 * for a later retry.
 */
package com.brivibex.elstat.cloud;

import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.brivibex.elstat.controller.Controller;
import com.brivibex.elstat.live.oem.R;
import com.brivibex.elstat.model.cloud.BearerToken;
import com.brivibex.elstat.model.cloud.CloudCall;
import com.brivibex.elstat.model.cloud.ErrorResponse;
import com.brivibex.elstat.request.RequestError;
import com.brivibex.elstat.request.RequestError.RequestErrorType;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Map;
import java.util.Map.Entry;

public class CloudCallResolver<T> {

  private final Controller controller;
  private final boolean persistCalls;
  private final ObjectMapper mapper;
  private final String callPath;
  private final String authority;
  private final String apiPath;
  private final String callGroup;
  private final TypeReference<T> responseType;
  private final Class<T> responseClass;
  /**
   * Milliseconds, applied to both the connect and the read timeout; every constructor starts it at
   * 30000 (30 s).
   */
  private int timeout;
  private String authorizationHeader;
  /**
   * Instance state, not per call: after the first INVALID_AUTH_KEY triggers a token refresh, this
   * resolver never refreshes again, including inside the nested retry.
   */
  private boolean authRetried;
  /**
   * When true, a blocked call group does not stop the call and saveUnsentCall never stores
   * anything.
   */
  private boolean skipPersistence;
  private Object requestBody;
  /**
   * Only copied into saved CloudCall records by buildCall; performCall never reads it.
   */
  private boolean callGroupBlocker;
  /**
   * Used as the GET query string or the POST form body; setParams swaps in the caller's map, so
   * later addParam calls write into that map.
   */
  private Map<String, String> params = Maps.newHashMap();
  /**
   * Saved calls record this value plus one, so a call being replayed as attempt 2 is stored as
   * attempt 3 if it fails again.
   */
  private int attemptNumber;

  /**
   * Takes string resource ids for the URL parts; an id of 0 or less leaves that part null. The
   * TypeReference form lets generic results such as lists be parsed.
   */
  public CloudCallResolver(Controller controller, int authority, int apiPath,
      int callPath, String callGroup, boolean persistCalls,
      TypeReference<T> responseType) {
    this.controller = controller;
    mapper = controller.getJsonMapper();
    this.responseType = responseType;
    this.responseClass = null;
    this.authority = authority > 0 ? this.controller.getContext().getString(authority) : null;
    this.apiPath = apiPath > 0 ? controller.getContext().getString(apiPath) : null;
    this.callPath = callPath > 0 ? this.controller.getContext().getString(callPath) : null;
    this.callGroup = callGroup;
    this.persistCalls = persistCalls;
    this.timeout = 30000;
  }

  /**
   * With responseClass set to Void.class a successful call reads no body and returns null.
   */
  public CloudCallResolver(Controller controller, int authority, int apiPath,
      int callPath, String callGroup, boolean persistCalls, Class<T> responseClass) {
    this.controller = controller;
    mapper = controller.getJsonMapper();
    this.responseType = null;
    this.responseClass = responseClass;
    this.authority = authority > 0 ? this.controller.getContext().getString(authority) : null;
    this.apiPath = apiPath > 0 ? controller.getContext().getString(apiPath) : null;
    this.callPath = callPath > 0 ? this.controller.getContext().getString(callPath) : null;
    this.callGroup = callGroup;
    this.persistCalls = persistCalls;
    this.timeout = 30000;
  }

  /**
   * Takes the URL parts as ready strings, unchecked, with no resource lookup.
   */
  public CloudCallResolver(Controller controller, String authority, String apiPath, String callPath,
      String callGroup, boolean persistCalls, Class<T> responseClass) {
    this.controller = controller;
    mapper = controller.getJsonMapper();
    this.responseType = null;
    this.responseClass = responseClass;
    this.authority = authority;
    this.apiPath = apiPath;
    this.callPath = callPath;
    this.callGroup = callGroup;
    this.persistCalls = persistCalls;
    this.timeout = 30000;
  }

  public CloudCallResolver<T> setTimeout(int timeout) {
    this.timeout = timeout;
    return this;
  }

  /**
   * A null token or a token without an access token leaves any previous header in place; otherwise
   * the header value is built from the resource stub with the token inserted.
   */
  public CloudCallResolver<T> authorize(BearerToken bearerToken) {
    if (bearerToken != null && bearerToken.getAccessToken() != null) {
      authorizationHeader = controller.getContext().getString(
          R.string.API_CALL_AUTHORIZATION_HEADER_BEARER_TOKEN_VALUE_STUB,
          bearerToken.getAccessToken());
    }
    return this;
  }

  public void setAttemptNumber(int attemptNumber) {
    this.attemptNumber = attemptNumber;
  }

  public CloudCallResolver<T> setSkipPersistence(boolean skipPersistence) {
    this.skipPersistence = skipPersistence;
    return this;
  }

  public CloudCallResolver<T> setRequestBody(Object requestBody) {
    this.requestBody = requestBody;
    return this;
  }

  public CloudCallResolver<T> addParam(String key, String value) {
    params.put(key, value);
    return this;
  }

  public CloudCallResolver<T> addParam(String key, int value) {
    params.put(key, Integer.toString(value));
    return this;
  }

  /**
   * Replaces the whole map, dropping anything added earlier with addParam.
   */
  public CloudCallResolver<T> setParams(Map<String, String> params) {
    this.params = params;
    return this;
  }

  public CloudCallResolver<T> setCallGroupBlocker(boolean callGroupBlocker) {
    this.callGroupBlocker = callGroupBlocker;
    return this;
  }

  /**
   * GET: parameters go into the URL query.
   */
  public T execute() throws RequestError {
    return performCall(false, false);
  }

  /**
   * POST: the body is either the JSON request body or the form-encoded parameters.
   */
  public T executePost() throws RequestError {
    return performCall(true, false);
  }

  /**
   * skipCallGroupLock is true only on the re-authorization retry, where the outer call already
   * holds the call group lock and releases it in its own finally.
   */
  private T performCall(boolean post, boolean skipCallGroupLock) throws RequestError {
    final Resources resources = controller.getContext().getResources();
    T response;

    try {
      // The lock is taken before anything else and released only in the outer finally, so a
      // blocked-group rejection and every error path also release it.
      if (callGroup != null && !skipCallGroupLock) {
        controller.getCloudController().acquireCallGroupLock(callGroup);
      }

      // The authority and apiPath are appended pre-encoded, so apiPath may hold several segments;
      // callPath goes through appendPath and is encoded as one segment.
      final Uri.Builder url = new Uri.Builder()
          .scheme(resources.getString(R.string.API_SCHEME))
          .encodedAuthority(authority);
      if (!TextUtils.isEmpty(apiPath)) {
        url.appendEncodedPath(apiPath);
      }
      url.appendPath(callPath);

      if (!post) {
        for (Entry<String, String> p : params.entrySet()) {
          url.appendQueryParameter(p.getKey(), p.getValue());
        }
      }
      final Uri uri = url.build();

      // A blocked group makes the call be saved for retry instead of sent. It throws
      // PREVIOUS_CALLS_UNSENT outside the inner try, so the error is not re-wrapped or saved
      // again.
      if (!skipPersistence && controller.getCloudController().isCallGroupBlocked(callGroup)) {
        saveUnsentCall(post, attemptNumber + 1);
        throw new RequestError(RequestErrorType.PREVIOUS_CALLS_UNSENT);
      }

      // Set before the token-refresh retry so the catch below does not save the call a second time
      // after the nested call has already saved it.
      boolean repeated = false;
      HttpURLConnection connection = null;
      try {
        controller.getLogController().logMessage(uri.toString(), callGroup);
        final URL apiUrl = new URL(uri.toString());
        connection = (HttpURLConnection) apiUrl.openConnection();
        connection.setUseCaches(false);
        // Default content type; a POST with a JSON body overrides it below.
        connection.setRequestProperty("Content-Type",
            resources.getString(R.string.API_DEFAULT_MEDIA_TYPE));
        connection.setRequestMethod(post ? "POST" : "GET");

        connection.setReadTimeout(timeout);
        connection.setConnectTimeout(timeout);

        if (!TextUtils.isEmpty(authorizationHeader)) {
          connection.setRequestProperty(
              controller.getContext().getString(R.string.API_CALL_AUTHORIZATION_HEADER_KEY),
              authorizationHeader);
        }

        // A JSON requestBody takes priority over params; with neither, the POST is sent with an
        // empty body.
        if (post) {
          connection.setDoOutput(true);
          if (requestBody != null) {
            connection
                .setRequestProperty("Content-Type", resources.getString(R.string.API_JSON_MEDIA_TYPE));
            mapper.writeValue(connection.getOutputStream(), requestBody);
          } else if (this.params != null && this.params.size() > 0) {
            Uri.Builder builder = new Uri.Builder();
            for (Entry<String, String> param : params.entrySet()) {
              // appendQueryParameter encodes again and getQuery decodes once, so the body keeps
              // just the URLEncoder form: value "a b" becomes "a+b", then "a%2Bb", then "a+b"
              // again. Keys end up unencoded.
              builder.appendQueryParameter(param.getKey(),
                  URLEncoder.encode(param.getValue(), "UTF-8"));
            }
            String query = builder.build().getQuery();
            OutputStreamWriter out = new OutputStreamWriter(connection.getOutputStream());
            out.write(query);
            out.flush();
            out.close();
          }
        }
        connection.connect();
        // getResponseCode sends the request and waits for the reply, so the timeout set above
        // bounds this step.
        final int responseCode = connection.getResponseCode();
        controller.getLogController().logMessageWithCode(uri.toString(), responseCode, callGroup);
        if (responseCode >= 200 && responseCode <= 299) {
          controller.getCloudController().recordSentCall();
          // responseType wins over responseClass; when both fail to apply (Void.class), the result
          // is null.
          if (this.responseType != null) {
            response = mapper.readValue(connection.getInputStream(), responseType);
          } else if (responseClass != Void.class) {
            response = mapper.readValue(connection.getInputStream(), responseClass);
          } else {
            response = null;
          }
        } else {
          // A non-2xx response is read as a JSON ErrorResponse from the error stream. A response
          // without a body has no error stream; its code alone then gives the error.
          InputStream errorStream = connection.getErrorStream();
          ErrorResponse errorResponse = errorStream != null
              ? mapper.readValue(errorStream, ErrorResponse.class) : new ErrorResponse();
          final RequestError requestError = new RequestError(toErrorType(errorResponse, responseCode));
          requestError.setMessage(errorResponse.getErrorDescription());

          // First auth failure only: refresh the stored token and rerun with skipCallGroupLock,
          // because this frame still holds the lock. Its finally blocks then disconnect this
          // connection and release the lock after the nested call returns.
          if (requestError.getType() == RequestErrorType.INVALID_AUTH_KEY && !authRetried) {
            authRetried = true;
            try {
              BearerToken bearerToken = controller.getCredentialsController().getSync()
                  .refreshStoredToken();
              authorize(bearerToken);
            } catch (RequestError e) {
              // A failed refresh surfaces the original auth error, which the RequestError catch
              // below then saves for retry.
              throw requestError;
            }
            repeated = true;
            return performCall(post, true);
          }

          throw requestError;
        }

      } catch (IOException e) {
        Crashlytics.logException(e);
        controller.getLogController().logWarning(uri.toString(), callGroup);

        saveUnsentCall(post, attemptNumber + 1);
        throw new RequestError(RequestErrorType.INTERNET_CONNECTION);
      } catch (RequestError e) {
        if (e.getType() == RequestErrorType.INVALID_AUTH_KEY) {
          if (!repeated) {
            saveUnsentCall(post, attemptNumber + 1);
          }
          throw new RequestError(RequestErrorType.INVALID_AUTH_KEY);
        } else if (e.getType() == RequestErrorType.SERVER) {
          if (!repeated) {
            saveUnsentCall(post, attemptNumber + 1);
          }
          throw new RequestError(RequestErrorType.SERVER);
        } else {
          throw e;
        }
      } finally {
        if (connection != null) {
          connection.disconnect();
        }
      }
    } finally {
      if (callGroup != null && !skipCallGroupLock) {
        controller.getCloudController().releaseCallGroupLock(callGroup);
      }
    }
    return response;
  }

  /**
   * Persists only when the constructor enabled persistence and skipPersistence is off. It
   * schedules the next attempt, stores the call, and then arms the retry alarm.
   */
  private void saveUnsentCall(boolean post, int attemptNumber) {
    // add call to persistence manager
    if (!skipPersistence && persistCalls) {
      final CloudCall cloudCall = buildCall(post, attemptNumber);
      controller.getCloudController().scheduleNextAttempt(cloudCall);
      controller.getCloudController().addCall(cloudCall);
      controller.getCloudController().scheduleRetryAlarm();
    }
  }

  /**
   * Builds a fresh attempt-0 record whose next attempt time is overwritten with now, so it is due
   * at once instead of at the time buildCall scheduled.
   */
  public CloudCall buildScheduledCall(boolean post) {
    final CloudCall cloudCall = buildCall(post, 0);
    cloudCall.setNextAttemptTimestamp(new Date().getTime());
    return cloudCall;
  }

  /**
   * Snapshots this resolver's URL parts, params, body and flags so the call can be replayed later
   * without the resolver.
   */
  private CloudCall buildCall(boolean post, int attemptNumber) {
    final CloudCall call = new CloudCall();
    call.setCreatedTime(new Date());
    call.setAuthority(authority);
    call.setCallGroup(callGroup);
    call.setCallGroupBlocker(callGroupBlocker);
    call.setApiPath(apiPath);
    call.setCallPath(callPath);
    call.setParams(params);
    call.setOutputPOJO(requestBody);
    call.setPost(post);
    call.setAttemptNumber(attemptNumber);
    controller.getCloudController().scheduleNextAttempt(call);
    return call;
  }

  /**
   * Only an error string equal to the account-unknown resource overrides the status code; any
   * other or missing error string falls back to the code.
   */
  private RequestErrorType toErrorType(ErrorResponse errorResponse, int responseCode) {
    RequestErrorType result;
    if (errorResponse.getError() != null) {

      final Resources resources = controller.getContext().getResources();
      if (TextUtils.equals(errorResponse.getError(),
          resources.getString(R.string.CLOUD_ERROR_ACCOUNT_UNKNOWN))) {

        result = RequestErrorType.ACCOUNT_UNKNOWN;

      } else {
        result = toErrorType(responseCode);
      }
    } else {
      result = toErrorType(responseCode);
    }
    return result;
  }

  /**
   * 409 gives DATA_CONFLICT, 401 gives INVALID_AUTH_KEY and 426 (HTTP Upgrade Required) gives
   * OLD_APP_VERSION; any other code, for example 404 or 500, counts as SERVER.
   */
  private RequestErrorType toErrorType(int responseCode) {
    if (responseCode == HttpURLConnection.HTTP_CONFLICT) {
      return RequestErrorType.DATA_CONFLICT;
    } else if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
      return RequestErrorType.INVALID_AUTH_KEY;
    } else if (responseCode == 426) {
      return RequestErrorType.OLD_APP_VERSION;
    } else {
      return RequestErrorType.SERVER;
    }
  }
}

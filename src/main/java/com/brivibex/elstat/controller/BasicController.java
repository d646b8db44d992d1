/*
 * Base class for feature controllers: it keeps the shared Controller and offers helpers that move
 * a BasicRequest through the request manager. Each helper first asks the request to change state
 * (loading, error or success). It then sets values or the error on the instance that returns, and
 * publishes it with updateRequest. A null return from the state change skips both steps.
 */
package com.brivibex.elstat.controller;

import android.content.res.Resources;

import com.brivibex.elstat.request.BasicRequest;
import com.brivibex.elstat.request.RequestError;

public abstract class BasicController {

  private Controller controller;

  public BasicController(Controller controller) {
    this.controller = controller;
  }

  public Controller getController() {
    return controller;
  }

  public Resources getResources() {
    return controller.getContext().getResources();
  }

  /**
   * Values are set on the instance returned by startLoading, which may not be the one passed in.
   */
  public <V1, V2, V3> void send(BasicRequest<V1, V2, V3> request) {
    request = request.startLoading(getController().getRequestManager());
    if (request != null) {
      getController().getRequestManager().updateRequest(request);
    }
  }

  public <V1, V2, V3> void send(BasicRequest<V1, V2, V3> request, V1 v1) {
    request = request.startLoading(getController().getRequestManager());
    if (request != null) {
      request.setFirstValue(v1);
      getController().getRequestManager().updateRequest(request);
    }
  }

  public <V1, V2, V3> void send(BasicRequest<V1, V2, V3> request, V1 v1, V2 v2) {
    request = request.startLoading(getController().getRequestManager());
    if (request != null) {
      request.setFirstValue(v1);
      request.setSecondValue(v2);
      getController().getRequestManager().updateRequest(request);
    }
  }

  public <V1, V2, V3> void send(BasicRequest<V1, V2, V3> request, V1 v1, V2 v2, V3 v3) {
    request = request.startLoading(getController().getRequestManager());
    if (request != null) {
      request.setFirstValue(v1);
      request.setSecondValue(v2);
      request.setThirdValue(v3);
      getController().getRequestManager().updateRequest(request);
    }
  }

  /**
   * The error is attached only after markError accepted the transition.
   */
  public <V1, V2, V3> void sendError(BasicRequest<V1, V2, V3> request, RequestError error) {
    request = request.markError(controller.getRequestManager());
    if (request != null) {
      request.setError(error);
      controller.getRequestManager().updateRequest(request);
    }
  }

  /**
   * sendQueued marks the request successful rather than loading, then attaches the result values.
   */
  public <V1, V2, V3> void sendQueued(BasicRequest<V1, V2, V3> request, V1 v1) {
    request = request.markSuccess(getController().getRequestManager());
    if (request != null) {
      request.setFirstValue(v1);
      getController().getRequestManager().updateRequest(request);
    }
  }

  public <V1, V2, V3> void sendQueued(BasicRequest<V1, V2, V3> request, V1 v1, V2 v2) {
    request = request.markSuccess(getController().getRequestManager());
    if (request != null) {
      request.setFirstValue(v1);
      request.setSecondValue(v2);
      getController().getRequestManager().updateRequest(request);
    }
  }

  public <V1, V2, V3> void sendQueued(BasicRequest<V1, V2, V3> request, V1 v1, V2 v2, V3 v3) {
    request = request.markSuccess(getController().getRequestManager());
    if (request != null) {
      request.setFirstValue(v1);
      request.setSecondValue(v2);
      request.setThirdValue(v3);
      getController().getRequestManager().updateRequest(request);
    }
  }
}

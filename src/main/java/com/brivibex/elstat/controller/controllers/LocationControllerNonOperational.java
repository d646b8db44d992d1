/*
 * Stands in for location tracking where it does not run. The sync and device calls do nothing.
 * Each request method returns a fresh request id and then reports a NOT_FOUND error for it on the
 * config executor, so callers always see a failure rather than a result.
 */
package com.brivibex.elstat.controller.controllers;

import com.brivibex.elstat.controller.BasicController;
import com.brivibex.elstat.controller.Controller;
import com.brivibex.elstat.model.device.NexoIdentifier;
import com.brivibex.elstat.request.RequestError;
import com.brivibex.elstat.request.Requests;

public class LocationControllerNonOperational extends BasicController implements LocationController {
    /**
     * Hands out the no-op sync, so getScoredLocation callers always receive null.
     */
    private LocationControllerSync sync = new LocationControllerSyncNonOperational();

    public LocationControllerNonOperational(Controller controller) {
        super(controller);
    }

    @Override
    public LocationControllerSync getSync() {
        return sync;
    }

    /**
     * Nothing is running, so there is nothing to stop.
     */
    @Override
    public void stopSync() {
    }

    /**
     * The identifier and signal strength are discarded.
     */
    @Override
    public void setDeviceLocation(NexoIdentifier deviceIdentifier, int rssi) {
    }

    @Override
    public int sendLocationEventsLogEmail() {
        final Requests.LocationEventsLogForEmailRequest request = getController().getRequestManager().createRequest(Requests.LocationEventsLogForEmailRequest.class);
        // The error is posted from the executor, so the id is returned before the caller receives
        // it, and send is never called for these requests.
        getController().getConfigRequestExecutor().execute(new Runnable() {
            @Override
            public void run() {
                RequestError error = new RequestError(RequestError.RequestErrorType.NOT_FOUND);
                LocationControllerNonOperational.this.sendError(request, error);
            }
        });
        return request.getRequestId();
    }

    @Override
    public int saveLocationEventsToDisk() {
        final Requests.SaveLocationEventsOnDiskRequest request = getController().getRequestManager().createRequest(Requests.SaveLocationEventsOnDiskRequest.class);
        // Same pattern: every call fails with NOT_FOUND and nothing is written.
        getController().getConfigRequestExecutor().execute(new Runnable() {
            @Override
            public void run() {
                RequestError error = new RequestError(RequestError.RequestErrorType.NOT_FOUND);
                LocationControllerNonOperational.this.sendError(request, error);
            }
        });
        return request.getRequestId();
    }

    @Override
    public int getBestGeoLocation(NexoIdentifier deviceIdentifier) {
        final Requests.BestGeoLocationRequest request = getController().getRequestManager().createRequest(Requests.BestGeoLocationRequest.class);
        // The identifier is ignored, and every lookup fails with NOT_FOUND.
        getController().getConfigRequestExecutor().execute(new Runnable() {
            @Override
            public void run() {
                RequestError error = new RequestError(RequestError.RequestErrorType.NOT_FOUND);
                LocationControllerNonOperational.this.sendError(request, error);
            }
        });
        return request.getRequestId();
    }
}

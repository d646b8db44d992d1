/*
 * Pairs a controller with the list of NexoEvent items uploaded for it; the list is held as passed
 * and starts null.
 */
package com.brivibex.elstat.model.cloud;

import com.brivibex.elstat.model.NexoEvent;

import java.util.List;

public class CloudCallEventUpload {
    private NexoController nexoController;
    private List<NexoEvent> deviceEvents;

    public NexoController getNexoController() {
        return nexoController;
    }

    public void setNexoController(NexoController nexoController) {
        this.nexoController = nexoController;
    }

    public List<NexoEvent> getDeviceEvents() {
        return deviceEvents;
    }

    public void setDeviceEvents(List<NexoEvent> deviceEvents) {
        this.deviceEvents = deviceEvents;
    }

}

/*
 * Groups service events into one list per controller, in a map that starts empty rather than null.
 */
package com.brivibex.elstat.model.log;

import com.brivibex.elstat.model.cloud.NexoController;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

public class ServiceLog {

    /**
     * Lookups match keys through NexoController's equals and hashCode.
     */
    private Map<NexoController, List<ServiceEvent>> serviceEventsMap = Maps.newHashMap();

    public Map<NexoController, List<ServiceEvent>> getServiceEventsMap() {
        return serviceEventsMap;
    }

    public void setServiceEventsMap(Map<NexoController, List<ServiceEvent>> serviceEventsMap) {
        this.serviceEventsMap = serviceEventsMap;
    }
}

/*
 * Pairs a controller with the ServiceEvent list that makes up a parameter upload; both are held as
 * passed and start null.
 */
package com.brivibex.elstat.model.cloud;

import com.brivibex.elstat.model.log.ServiceEvent;

import java.util.List;

public class CloudCallParameterUpload {
    private NexoController nexoController;
    private List<ServiceEvent> parameterValues;

    public NexoController getNexoController() {
        return nexoController;
    }

    public void setNexoController(NexoController nexoController) {
        this.nexoController = nexoController;
    }

    public List<ServiceEvent> getParameterValues() {
        return parameterValues;
    }

    public void setParameterValues(List<ServiceEvent> parameterValues) {
        this.parameterValues = parameterValues;
    }
}

/*
 * Holds what a decommissioning call sends: the NexoController, a customer asset id, and a period
 * time in UTC with a separate int offset. The time is exchanged as text through Jackson
 * annotations on both accessors, using the same pattern and GMT zone as the other cloud models.
 */
package com.brivibex.elstat.model.commissioning;

import com.brivibex.elstat.model.cloud.NexoController;
import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.Date;

public class CloudCallDecommissioning {

    private NexoController nexoController;
    private Date periodTimeUTC;
    private int utcOffSet;
    private String customerAssetId;

    public NexoController getNexoController() {
        return nexoController;
    }

    public void setNexoController(NexoController nexoController) {
        this.nexoController = nexoController;
    }

    /**
     * Getter and setter both carry the annotation, so the same text form is used when writing and
     * when reading.
     */
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss.SSS", shape = JsonFormat.Shape.STRING, timezone = "GMT")
    public Date getPeriodTimeUTC() {
        return periodTimeUTC;
    }

    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss.SSS", shape = JsonFormat.Shape.STRING, timezone = "GMT")
    public void setPeriodTimeUTC(Date periodTimeUTC) {
        this.periodTimeUTC = periodTimeUTC;
    }

    public int getUtcOffSet() {
        return utcOffSet;
    }

    public void setUtcOffSet(int utcOffSet) {
        this.utcOffSet = utcOffSet;
    }

    public String getCustomerAssetId() {
        return customerAssetId;
    }

    public void setCustomerAssetId(String customerAssetId) {
        this.customerAssetId = customerAssetId;
    }
}

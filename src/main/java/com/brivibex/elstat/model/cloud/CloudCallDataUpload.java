/*
 * Bundles what one data upload sends: the controller, user, sync statistics, payload and a
 * transaction id. It has plain accessors and no checks, so any part may be null until set.
 */
package com.brivibex.elstat.model.cloud;

public class CloudCallDataUpload {
    private NexoController nexoController;
    private User user;
    private SyncStats syncStats;
    private PayLoad payLoad;
    /**
     * Nothing here creates or validates the id; the caller must set it.
     */
    private String transactionId;

    public NexoController getNexoController() {
        return nexoController;
    }

    public void setNexoController(NexoController nexoController) {
        this.nexoController = nexoController;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public PayLoad getPayLoad() {
        return payLoad;
    }

    public void setPayLoad(PayLoad payLoad) {
        this.payLoad = payLoad;
    }

    public String getTransactionId() { return transactionId; }

    public void setTransactionId(String transactionId) { this.transactionId = transactionId; }

    public SyncStats getSyncStats() {
        return syncStats;
    }

    public void setSyncStats(SyncStats syncStats) {
        this.syncStats = syncStats;
    }
}

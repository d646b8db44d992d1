/*
 * Records the kind of a sync, foreground or background, fixed at construction, and a sync time
 * that stays 0 until setSyncTime is called.
 */
package com.brivibex.elstat.model.cloud;

public class SyncStats {

    public enum SyncType{
        BACKGROUND, FOREGROUND
    }

    private long syncTime;
    private SyncType syncType;


    public SyncStats(SyncType type){
        syncType = type;
    }

    public long getSyncTime() {
        return syncTime;
    }

    public void setSyncTime(long syncTime) {
        this.syncTime = syncTime;
    }

    public SyncType getSyncType() {
        return syncType;
    }

    public void setSyncType(SyncType syncType) {
        this.syncType = syncType;
    }
}

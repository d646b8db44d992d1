/*
 * Carries two integer counters for a firmware upload, a processed page and a block progress, with
 * no checks or arithmetic on them.
 */
package com.brivibex.elstat.model;

public class UploadFirmwareInfo {

    private int processedPage;
    private int blockProgress;


    /**
     * Leaves both counters at zero until the setters run.
     */
    public UploadFirmwareInfo() {

    }


    public UploadFirmwareInfo(int processedPage, int blockProgress) {
        this.processedPage = processedPage;
        this.blockProgress = blockProgress;
    }


    public int getProcessedPage() {
        return processedPage;
    }

    public void setProcessedPage(int processedPage) {
        this.processedPage = processedPage;
    }

    public int getBlockProgress() {
        return blockProgress;
    }

    public void setBlockProgress(int blockProgress) {
        this.blockProgress = blockProgress;
    }


}

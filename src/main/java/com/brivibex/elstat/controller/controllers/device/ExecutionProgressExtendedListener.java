/*
 * Progress listener with an extra callback taking ms, progress and eta.
 */
package com.brivibex.elstat.controller.controllers.device;

public interface ExecutionProgressExtendedListener extends ExecutionProgressListener
{
    void onProgressDetailed(long ms, float progress, float eta);
}

/*
 * Records a node's installation step as a State plus an integer progress, and sorts that step into
 * in-progress or failed; the Parcelable wrapper carries it through these getters and setters.
 */
package com.brivibex.elstat.model;

import org.parceler.Parcel;

@Parcel
public class NodeState {

    public enum State {
        DETECTING_CONTROLLER,
        FIRMWARE_UPDATE,
        PARAMETER_RESTORE,
        CONTROLLER_REBOOT,
        INSTALLING_GENERIC,
        INSTALLATION_FAILURE_DETECTION,
        INSTALLATION_FAILURE_REINITIATE,
        INSTALLATION_FAILURE_PARAMETERS,
        INSTALLED
    }

    /**
     * These int codes sit beside the State enum; nothing in this class converts between them.
     */
    public static final int NODE_STATUS_IDLE                    = 0x00;
    public static final int NODE_STATUS_DETECTING_CONTROLLER    = 0x01;
    public static final int NODE_STATUS_DDP                     = 0x02;
    public static final int NODE_STATUS_FW_UPDATE               = 0x03;
    public static final int NODE_STATUS_PARAMETER_RESTORE       = 0x04;
    public static final int NODE_STATUS_CONTROLLER_REBOOT       = 0x05;

    public static final int NODE_MAIN_STATE_SUCCESS             = 0x01;
    public static final int NODE_MAIN_STATE_FAILED              = 0x02;

    private State mState;
    private int   mProgress;


    /**
     * True for the five working states; INSTALLED, the three failure states and a null state all
     * give false.
     */
    public boolean isInstalling() {
        return mState == State.DETECTING_CONTROLLER || mState == State.CONTROLLER_REBOOT || mState == State.FIRMWARE_UPDATE ||
               mState == State.INSTALLING_GENERIC   || mState == State.PARAMETER_RESTORE;
    }

    /**
     * Disjoint from isInstalling, so both are false only for INSTALLED or a null state.
     */
    public boolean hasFailed() {
        return mState == State.INSTALLATION_FAILURE_DETECTION || mState == State.INSTALLATION_FAILURE_PARAMETERS ||
               mState == State.INSTALLATION_FAILURE_REINITIATE;
    }

    public State getState() {
        return mState;
    }

    public void setState(final State state) {
        this.mState = state;
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(final int progress) {
        this.mProgress = progress;
    }

}

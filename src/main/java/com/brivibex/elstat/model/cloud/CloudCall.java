package com.brivibex.elstat.model.cloud;

import com.google.common.collect.Maps;

import java.util.Date;
import java.util.Map;
import java.util.UUID;

/**
 * One queued API request with its retry bookkeeping. Fields are plain mutable state and nothing
 * here validates them.
 */
public class CloudCall {
    private String id; //The id of the call - generated on first access if not set
    private Date createdTime; // Initial time create
    private String authority; //The IP/DNS of the API call
    private String apiPath; //The path of API address located on the IP/DNS
    private String callPath; //The simply path required for the call
    private Map<String, String> params = Maps.newHashMap(); //The param for call
    private Object outputPOJO;
    private boolean post; //Get or post
    private int attemptNumber; //Attempts so far
    private long nextAttemptTimestamp; //Timestamp when next attempt should be made
    private String callGroup; // the group id of call, in order to group them together
    private boolean callGroupBlocker; // whether this call blocks the other calls of its group

    /**
     * The id is created lazily and then kept, so every later read returns the same random UUID
     * unless setId replaces it.
     */
    public String getId() {
        if (id == null) {
            id = UUID.randomUUID().toString();
        }
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Date getCreatedTime() {
        return createdTime;
    }

    /**
     * Write-once: the first non-null value sticks and later calls are ignored. Passing null leaves
     * it unset, so a later call can still set it.
     */
    public void setCreatedTime(Date createdTime) {
        if (this.createdTime == null) {
            this.createdTime = createdTime;
        }
    }

    public String getAuthority() {
        return authority;
    }

    public void setAuthority(String authority) {
        this.authority = authority;
    }

    public String getApiPath() {
        return apiPath;
    }

    public void setApiPath(String apiPath) {
        this.apiPath = apiPath;
    }

    public String getCallPath() {
        return callPath;
    }

    public void setCallPath(String callPath) {
        this.callPath = callPath;
    }

    public Map<String, String> getParams() {
        return params;
    }

    /**
     * Replaces the map as given, dropping the one created from Maps.newHashMap().
     */
    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public Object getOutputPOJO() {
        return outputPOJO;
    }

    public void setOutputPOJO(Object outputPOJO) {
        this.outputPOJO = outputPOJO;
    }

    public boolean isPost() {
        return post;
    }

    public void setPost(boolean post) {
        this.post = post;
    }

    public int getAttemptNumber() {
        return attemptNumber;
    }

    public void setAttemptNumber(int attemptNumber) {
        this.attemptNumber = attemptNumber;
    }

    public long getNextAttemptTimestamp() {
        return nextAttemptTimestamp;
    }

    public void setNextAttemptTimestamp(long nextAttemptTimestamp) {
        this.nextAttemptTimestamp = nextAttemptTimestamp;
    }

    public String getCallGroup() {
        return callGroup;
    }

    public void setCallGroup(String callGroup) {
        this.callGroup = callGroup;
    }

    public boolean isCallGroupBlocker() {
        return callGroupBlocker;
    }

    public void setCallGroupBlocker(boolean callGroupBlocker) {
        this.callGroupBlocker = callGroupBlocker;
    }
}

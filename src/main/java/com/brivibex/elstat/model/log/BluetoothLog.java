/*
 * Wraps a list of log lines that starts empty, so getLog is non-null until setLog replaces it.
 */
package com.brivibex.elstat.model.log;

import com.google.common.collect.Lists;

import java.util.List;

public class BluetoothLog {

    private List<String> log = Lists.newArrayList();

    public List<String> getLog() {
        return log;
    }

    public void setLog(List<String> log) {
        this.log = log;
    }
}

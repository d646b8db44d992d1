/*
 * Holds queued CloudCall entries together with the dates of calls already sent.
 */
package com.brivibex.elstat.model.cloud;

import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;

public class CloudCallList {

    // dates of the calls which have been sent
    private List<Date> sentCallsDates = Lists.newArrayList();
    /**
     * Both lists start empty rather than null, though the setters can replace them with any list,
     * null included.
     */
    private List<CloudCall> calls = Lists.newArrayList();

    public List<CloudCall> getCalls() {
        return calls;
    }

    public void setCalls(List<CloudCall> calls) {
        this.calls = calls;
    }

    public List<Date> getSentCallsDates() {
        return sentCallsDates;
    }

    public void setSentCallsDates(List<Date> sentCallsDates) {
        this.sentCallsDates = sentCallsDates;
    }

}

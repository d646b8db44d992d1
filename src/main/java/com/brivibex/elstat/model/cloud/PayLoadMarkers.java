/*
 * Holds four int markers (marker, start, end, current). The only constructor takes all four, so
 * each instance starts fully set; the setters let any of them change later.
 */
package com.brivibex.elstat.model.cloud;

public class PayLoadMarkers {

    private int marker;
    private int start;
    private int end;
    private int current;

    /**
     * Arguments are stored in the order given with no range check, so start may exceed end or
     * current may lie outside them.
     */
    public PayLoadMarkers(int marker, int start, int end, int current) {
        this.marker = marker;
        this.start = start;
        this.end = end;
        this.current = current;
    }

    public int getMarker() {
        return marker;
    }

    public void setMarker(int marker) {
        this.marker = marker;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public int getCurrent() {
        return current;
    }

    public void setCurrent(int current) {
        this.current = current;
    }
}

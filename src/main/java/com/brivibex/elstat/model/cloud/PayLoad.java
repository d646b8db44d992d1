/*
 * Groups a payload into eight separate lists of PayLoadEntry, one per kind of reading, each read
 * and replaced whole through its getter and setter. Every list is null until set, and the getters
 * hand back the stored list itself, so a caller adding to it changes this payload.
 */
package com.brivibex.elstat.model.cloud;

import java.util.ArrayList;

public class PayLoad {

    /**
     * Every list shares the PayLoadEntry shape, so a shelf entry differs from a temperature or
     * count entry only by which list holds it.
     */
    private ArrayList<PayLoadEntry> shelfData;
    private ArrayList<PayLoadEntry> htMaxTemp;
    private ArrayList<PayLoadEntry> htMinTemp;
    private ArrayList<PayLoadEntry> evap;
    private ArrayList<PayLoadEntry> doorCount;
    private ArrayList<PayLoadEntry> motionCount;
    private ArrayList<PayLoadEntry> appTemp;
    private ArrayList<PayLoadEntry> matrix;

    public ArrayList<PayLoadEntry> getShelfData() {
        return shelfData;
    }

    public void setShelfData(ArrayList<PayLoadEntry> shelfData) {
        this.shelfData = shelfData;
    }

    /**
     * The accessors for the two temperature lists spell the prefix in capitals while the fields
     * use lower case, so anything that maps by accessor name sees the capitalised spelling.
     */
    public ArrayList<PayLoadEntry> getHTMaxTemp() {
        return htMaxTemp;
    }

    public void setHTMaxTemp(ArrayList<PayLoadEntry> htMaxTemp) {
        this.htMaxTemp = htMaxTemp;
    }

    public ArrayList<PayLoadEntry> getHTMinTemp() {
        return htMinTemp;
    }

    public void setHTMinTemp(ArrayList<PayLoadEntry> htMinTemp) {
        this.htMinTemp = htMinTemp;
    }

    public ArrayList<PayLoadEntry> getEvap() {
        return evap;
    }

    public void setEvap(ArrayList<PayLoadEntry> evap) {
        this.evap = evap;
    }

    public ArrayList<PayLoadEntry> getDoorCount() {
        return doorCount;
    }

    public void setDoorCount(ArrayList<PayLoadEntry> doorCount) {
        this.doorCount = doorCount;
    }

    public ArrayList<PayLoadEntry> getMotionCount() {
        return motionCount;
    }

    public void setMotionCount(ArrayList<PayLoadEntry> motionCount) {
        this.motionCount = motionCount;
    }

    public ArrayList<PayLoadEntry> getAppTemp() {
        return appTemp;
    }

    public void setAppTemp(ArrayList<PayLoadEntry> appTemp) {
        this.appTemp = appTemp;
    }

    public ArrayList<PayLoadEntry> getMatrix() {
        return matrix;
    }

    public void setMatrix(ArrayList<PayLoadEntry> matrix) {
        this.matrix = matrix;
    }
}

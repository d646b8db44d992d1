/*
 * Holds three temperature readings and door and motion activity flags, and formats each
 * temperature for display in a chosen unit. The stored floats are treated as Celsius: every format
 * method passes its value through convertTemperature and getUnitSymbol, which share the same
 * CELSIUS test.
 */
package com.brivibex.elstat.model.service;

public class NexoSensorInfo {

    private float tempApp;

    private float tempEvap;

    private float tempCondenser;

    private boolean activityDoor;

    private boolean activityMontion;

    public float getTempApp() {
        return tempApp;
    }

    public String formatTempApp(NexoControllerAssets.TemperatureUnit unit) {
        // String.format without a Locale uses the default locale, so the decimal separator may be
        // a comma.
        return String.format("%.1f º%s", convertTemperature(unit, tempApp), getUnitSymbol(unit));
    }

    public void setTempApp(float tempApp) {
        this.tempApp = tempApp;
    }

    public float getTempEvap() {
        return tempEvap;
    }

    public String formatTempEvap(NexoControllerAssets.TemperatureUnit unit) {
        return String.format("%.1f º%s", convertTemperature(unit, tempEvap), getUnitSymbol(unit));
    }

    public void setTempEvap(float tempEvap) {
        this.tempEvap = tempEvap;
    }

    public float getTempCondenser() {
        return tempCondenser;
    }

    public String formatTempCondenser(NexoControllerAssets.TemperatureUnit unit) {
        return String.format("%.1f º%s", convertTemperature(unit, tempCondenser), getUnitSymbol(unit));
    }

    public void setTempCondenser(float tempCondenser) {
        this.tempCondenser = tempCondenser;
    }

    public boolean isActivityDoor() {
        return activityDoor;
    }

    public void setActivityDoor(boolean activityDoor) {
        this.activityDoor = activityDoor;
    }

    public boolean isActivityMontion() {
        return activityMontion;
    }

    public void setActivityMontion(boolean activityMontion) {
        this.activityMontion = activityMontion;
    }

    private static String getUnitSymbol(NexoControllerAssets.TemperatureUnit unit) {
        return unit == NexoControllerAssets.TemperatureUnit.CELSIUS ? "C" : "F";
    }

    private static float convertTemperature(NexoControllerAssets.TemperatureUnit unit, float temp) {
        // Celsius passes through unchanged; any other unit, including null, goes through
        // 9*temp/5+32. For example, 25 gives 225/5+32 = 77.0, shown as "77.0 ºF".
        return unit == NexoControllerAssets.TemperatureUnit.CELSIUS ? temp : 9*temp/5+32;
    }
}

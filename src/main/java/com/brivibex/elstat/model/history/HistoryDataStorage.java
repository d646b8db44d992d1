/*
 * Mutable holder for five arrays of history samples, three of HistoryDataTemperature and two of
 * HistoryDataActivity. Each field stays null until its setter runs. Getters and setters pass the
 * array reference itself, so changes made through a returned array are seen by every holder of it.
 */
package com.brivibex.elstat.model.history;

public class HistoryDataStorage {

  /**
   * All three temperature arrays use the same sample type and are told apart only by which field
   * holds them.
   */
  private HistoryDataTemperature[] applianceTemperatures;
  private HistoryDataTemperature[] condenserTemperatures;
  private HistoryDataTemperature[] evaporatorTemperatures;

  /**
   * Both activity arrays share one sample type.
   */
  private HistoryDataActivity[] compressorActivity;
  private HistoryDataActivity[] doorOpenings;

  public HistoryDataTemperature[] getApplianceTemperatures() {
    return applianceTemperatures;
  }

  public void setApplianceTemperatures(HistoryDataTemperature[] applianceTemperatures) {
    this.applianceTemperatures = applianceTemperatures;
  }

  public HistoryDataTemperature[] getCondenserTemperatures() {
    return condenserTemperatures;
  }

  public void setCondenserTemperatures(HistoryDataTemperature[] condenserTemperatures) {
    this.condenserTemperatures = condenserTemperatures;
  }

  public HistoryDataTemperature[] getEvaporatorTemperatures() {
    return evaporatorTemperatures;
  }

  public void setEvaporatorTemperatures(HistoryDataTemperature[] evaporatorTemperatures) {
    this.evaporatorTemperatures = evaporatorTemperatures;
  }

  public HistoryDataActivity[] getCompressorActivity() {
    return compressorActivity;
  }

  public void setCompressorActivity(HistoryDataActivity[] compressorActivity) {
    this.compressorActivity = compressorActivity;
  }

  public HistoryDataActivity[] getDoorOpenings() {
    return doorOpenings;
  }

  public void setDoorOpenings(HistoryDataActivity[] doorOpenings) {
    this.doorOpenings = doorOpenings;
  }
}

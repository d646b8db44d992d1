/*
 * Abstract value type grouping several HistoryData series under one DataType and one overall
 * HistoryDataRange, together with float lists of storeOpenings and storeClosings. Jackson
 * deserializes it through the named builder, matching the five JSON keys to the annotated setters
 * and nested objects to their own builder-based types.
 */
package com.brivibex.elstat.model.history;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.List;

@JsonDeserialize(builder = AutoValue_HistoryDataCollection.Builder.class)
public abstract class HistoryDataCollection {

  /**
   * Jackson reads and writes these as the constant names, so renaming a constant changes the JSON
   * text that is accepted.
   */
  public enum DataType {
    APP_TEMP, HT_TEMP, EVAP_TEMP, DUTY_CYCLE
  }

  @JsonProperty("dataType")
  public abstract DataType getDataType();

  @JsonProperty("dataRange")
  public abstract HistoryDataRange getDataRange();

  @JsonProperty("data")
  public abstract List<HistoryData> getData();

  @JsonProperty("storeOpenings")
  public abstract List<Float> getStoreOpenings();

  @JsonProperty("storeClosings")
  public abstract List<Float> getStoreClosings();

  public static abstract class Builder {

    @JsonProperty("dataType")
    public abstract Builder setDataType(DataType dataType);

    @JsonProperty("dataRange")
    public abstract Builder setDataRange(HistoryDataRange dataRange);

    @JsonProperty("data")
    public abstract Builder setData(List<HistoryData> data);

    @JsonProperty("storeOpenings")
    public abstract Builder setStoreOpenings(List<Float> storeOpenings);

    @JsonProperty("storeClosings")
    public abstract Builder setStoreClosings(List<Float> storeClosings);

    public abstract HistoryDataCollection build();

  }

  /**
   * Returns a fresh builder on every call.
   */
  public static HistoryDataCollection.Builder createBuilder() {
    return new AutoValue_HistoryDataCollection.Builder();
  }

}

/*
 * Abstract value type for one chart series, made of a HistoryDataRange, a list of charting-library
 * Entry points and an invalid flag. Jackson builds it through the builder named in
 * @JsonDeserialize, matching JSON keys to the annotated setters and then calling build().
 */
package com.brivibex.elstat.model.history;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.github.mikephil.charting.data.Entry;

import java.util.List;

@JsonDeserialize(builder = AutoValue_HistoryData.Builder.class)
public abstract class HistoryData {

  @JsonProperty("dataRange")
  public abstract HistoryDataRange getDataRange();

  @JsonProperty("data")
  public abstract List<Entry> getData();

  @JsonProperty("invalid")
  public abstract Boolean getInvalid();

  public static abstract class Builder {

    @JsonProperty("dataRange")
    public abstract Builder setDataRange(HistoryDataRange dataRange);

    @JsonProperty("data")
    public abstract Builder setData(List<Entry> data);

    @JsonProperty("invalid")
    public abstract Builder setInvalid(Boolean invalid);

    public abstract HistoryData build();

  }

  /**
   * Each call returns a fresh builder with nothing set.
   */
  public static HistoryData.Builder createBuilder() {
    return new AutoValue_HistoryData.Builder();
  }

}

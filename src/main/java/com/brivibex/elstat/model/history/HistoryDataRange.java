/*
 * Abstract pair of minPeriod and maxPeriod, which Jackson deserializes through the named builder.
 */
package com.brivibex.elstat.model.history;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

@JsonDeserialize(builder = AutoValue_HistoryDataRange.Builder.class)
public abstract class HistoryDataRange {

  @JsonProperty("minPeriod")
  public abstract int getMinPeriod();

  @JsonProperty("maxPeriod")
  public abstract int getMaxPeriod();

  /**
   * Gives the width of the range: minPeriod 3 and maxPeriod 10 give 7, equal bounds give 0, and a
   * smaller maxPeriod gives a negative value.
   */
  public int getLength() {
    return getMaxPeriod() - getMinPeriod();
  }

  public static abstract class Builder {

    @JsonProperty("minPeriod")
    public abstract Builder setMinPeriod(int minPeriod);

    @JsonProperty("maxPeriod")
    public abstract Builder setMaxPeriod(int maxPeriod);

    public abstract HistoryDataRange build();

  }

  /**
   * Returns a new builder with both bounds unset.
   */
  public static HistoryDataRange.Builder createBuilder() {
    return new AutoValue_HistoryDataRange.Builder();
  }

}

/*
 * Abstract value type for an activity sample made of an active flag, a period and a timestamp.
 * Jackson deserializes it through the named builder, calling the setters whose @JsonProperty keys
 * match the JSON and then build().
 */
package com.brivibex.elstat.model.history;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

@JsonDeserialize(builder = AutoValue_HistoryDataActivity.Builder.class)
public abstract class HistoryDataActivity {

  @JsonProperty("active")
  public abstract boolean isActive();

  @JsonProperty("period")
  public abstract int getPeriod();

  @JsonProperty("timestamp")
  public abstract long getTimestamp();

  public static abstract class Builder {

    @JsonProperty("active")
    public abstract Builder setActive(boolean active);

    @JsonProperty("period")
    public abstract Builder setPeriod(int period);

    @JsonProperty("timestamp")
    public abstract Builder setTimestamp(long timestamp);

    public abstract HistoryDataActivity build();

  }

  /**
   * Returns a new builder with all three fields unset; build() fails until each one is set.
   */
  public static HistoryDataActivity.Builder createBuilder() {
    return new AutoValue_HistoryDataActivity.Builder();
  }

}

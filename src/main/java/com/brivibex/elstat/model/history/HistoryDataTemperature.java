/*
 * Abstract value type for one temperature sample with a temperature, a period, a timestamp and an
 * invalid flag. Jackson deserializes it through the named builder, mapping each JSON key to the
 * setter with the same @JsonProperty name before calling build().
 */
package com.brivibex.elstat.model.history;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

@JsonDeserialize(builder = AutoValue_HistoryDataTemperature.Builder.class)
public abstract class HistoryDataTemperature {

  @JsonProperty("temperature")
  public abstract float getTemperature();

  @JsonProperty("period")
  public abstract int getPeriod();

  @JsonProperty("timestamp")
  public abstract long getTimestamp();

  /**
   * Declared as a boxed Boolean, yet a built instance never holds null here because the builder
   * rejects it.
   */
  @JsonProperty("invalid")
  public abstract Boolean getInvalid();

  public static abstract class Builder {

    @JsonProperty("temperature")
    public abstract Builder setTemperature(float temperature);

    @JsonProperty("period")
    public abstract Builder setPeriod(int period);

    @JsonProperty("timestamp")
    public abstract Builder setTimestamp(long timestamp);

    @JsonProperty("invalid")
    public abstract Builder setInvalid(Boolean invalid);

    public abstract HistoryDataTemperature build();

  }

  /**
   * Returns a new, empty builder on each call.
   */
  public static HistoryDataTemperature.Builder createBuilder() {
    return new AutoValue_HistoryDataTemperature.Builder();
  }

}

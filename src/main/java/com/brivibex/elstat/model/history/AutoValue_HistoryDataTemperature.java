/*
 * Immutable temperature sample: a float temperature, an int period, a long timestamp and a Boolean
 * invalid flag. Values come only from the nested Builder. Its primitive setters store boxed
 * values, its setInvalid rejects null, and its build() names all unset fields in one
 * IllegalStateException. Getters and setters share JSON keys, so Jackson reads samples through the
 * builder and writes them from the getters.
 */
package com.brivibex.elstat.model.history;

import com.fasterxml.jackson.annotation.JsonProperty;

final class AutoValue_HistoryDataTemperature extends HistoryDataTemperature {

  private final float temperature;
  private final int period;
  private final long timestamp;
  private final Boolean invalid;

  private AutoValue_HistoryDataTemperature(
      float temperature,
      int period,
      long timestamp,
      Boolean invalid) {
    this.temperature = temperature;
    this.period = period;
    this.timestamp = timestamp;
    this.invalid = invalid;
  }

  @Override
  @JsonProperty("temperature")
  public float getTemperature() {
    return temperature;
  }

  @Override
  @JsonProperty("period")
  public int getPeriod() {
    return period;
  }

  @Override
  @JsonProperty("timestamp")
  public long getTimestamp() {
    return timestamp;
  }

  @Override
  @JsonProperty("invalid")
  public Boolean getInvalid() {
    return invalid;
  }

  @Override
  public String toString() {
    return "HistoryDataTemperature{"
        + "temperature=" + temperature + ", "
        + "period=" + period + ", "
        + "timestamp=" + timestamp + ", "
        + "invalid=" + invalid
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof HistoryDataTemperature) {
      HistoryDataTemperature that = (HistoryDataTemperature) o;
      // Compares float bit patterns rather than using ==, so NaN equals NaN while 0.0f and -0.0f
      // are unequal. hashCode uses the same bits, which keeps the two consistent.
      return Float.floatToIntBits(this.temperature) == Float.floatToIntBits(that.getTemperature())
          && this.period == that.getPeriod()
          && this.timestamp == that.getTimestamp()
          && this.invalid.equals(that.getInvalid());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= Float.floatToIntBits(temperature);
    h$ *= 1000003;
    h$ ^= period;
    h$ *= 1000003;
    // Uses the same folding as Long.hashCode: the high 32 bits are XORed with the low 32 and cut
    // to int.
    h$ ^= (int) ((timestamp >>> 32) ^ timestamp);
    h$ *= 1000003;
    h$ ^= invalid.hashCode();
    return h$;
  }

  static final class Builder extends HistoryDataTemperature.Builder {
    /**
     * Boxed so that null means unset; setTemperature stores whatever float is passed, including
     * NaN.
     */
    private Float temperature;
    private Integer period;
    private Long timestamp;
    private Boolean invalid;
    Builder() {
    }
    @Override
    public HistoryDataTemperature.Builder setTemperature(float temperature) {
      this.temperature = temperature;
      return this;
    }
    @Override
    public HistoryDataTemperature.Builder setPeriod(int period) {
      this.period = period;
      return this;
    }
    @Override
    public HistoryDataTemperature.Builder setTimestamp(long timestamp) {
      this.timestamp = timestamp;
      return this;
    }
    @Override
    public HistoryDataTemperature.Builder setInvalid(Boolean invalid) {
      // Unlike the primitive setters, this one can receive null, and it rejects it at once instead
      // of waiting for build().
      if (invalid == null) {
        throw new NullPointerException("Null invalid");
      }
      this.invalid = invalid;
      return this;
    }
    @Override
    public HistoryDataTemperature build() {
      // If only temperature is missing, the message is "Missing required properties: temperature";
      // when several are missing, the names appear in field order.
      String missing = "";
      if (temperature == null) {
        missing += " temperature";
      }
      if (period == null) {
        missing += " period";
      }
      if (timestamp == null) {
        missing += " timestamp";
      }
      if (invalid == null) {
        missing += " invalid";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_HistoryDataTemperature(
          this.temperature,
          this.period,
          this.timestamp,
          this.invalid);
    }
  }

}

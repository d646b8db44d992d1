/*
 * Immutable record of one activity sample: an active flag, an int period and a long timestamp. The
 * nested Builder keeps each value boxed so that null means never set. Its build() lists every
 * unset name in one IllegalStateException before the private constructor runs. Getters and builder
 * setters share JSON keys, which lets Jackson read values through the builder and write them from
 * the getters.
 */
package com.brivibex.elstat.model.history;

import com.fasterxml.jackson.annotation.JsonProperty;

final class AutoValue_HistoryDataActivity extends HistoryDataActivity {

  private final boolean active;
  private final int period;
  private final long timestamp;

  private AutoValue_HistoryDataActivity(
      boolean active,
      int period,
      long timestamp) {
    this.active = active;
    this.period = period;
    this.timestamp = timestamp;
  }

  @Override
  @JsonProperty("active")
  public boolean isActive() {
    return active;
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
  public String toString() {
    return "HistoryDataActivity{"
        + "active=" + active + ", "
        + "period=" + period + ", "
        + "timestamp=" + timestamp
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof HistoryDataActivity) {
      HistoryDataActivity that = (HistoryDataActivity) o;
      return this.active == that.isActive()
          && this.period == that.getPeriod()
          && this.timestamp == that.getTimestamp();
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    // 1231 and 1237 are the values Boolean.hashCode gives for true and false.
    h$ ^= active ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= period;
    h$ *= 1000003;
    // Folds the 64-bit timestamp into an int the way Long.hashCode does, by XORing the high and
    // low halves.
    h$ ^= (int) ((timestamp >>> 32) ^ timestamp);
    return h$;
  }

  static final class Builder extends HistoryDataActivity.Builder {
    /**
     * Boxed so that an unset field can be told apart from false or 0; the primitive setters can
     * never store null.
     */
    private Boolean active;
    private Integer period;
    private Long timestamp;
    Builder() {
    }
    @Override
    public HistoryDataActivity.Builder setActive(boolean active) {
      this.active = active;
      return this;
    }
    @Override
    public HistoryDataActivity.Builder setPeriod(int period) {
      this.period = period;
      return this;
    }
    @Override
    public HistoryDataActivity.Builder setTimestamp(long timestamp) {
      this.timestamp = timestamp;
      return this;
    }
    @Override
    public HistoryDataActivity build() {
      // With only active set, missing becomes " period timestamp" and the message reads "Missing
      // required properties: period timestamp".
      String missing = "";
      if (active == null) {
        missing += " active";
      }
      if (period == null) {
        missing += " period";
      }
      if (timestamp == null) {
        missing += " timestamp";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_HistoryDataActivity(
          this.active,
          this.period,
          this.timestamp);
    }
  }

}

/*
 * Immutable pair of int periods, minPeriod and maxPeriod, made only through the nested Builder,
 * whose build() fails with an IllegalStateException naming any unset bound. Getters and setters
 * share JSON keys so Jackson can round-trip it, and toString prints, for example,
 * HistoryDataRange{minPeriod=3, maxPeriod=10}.
 */
package com.brivibex.elstat.model.history;

import com.fasterxml.jackson.annotation.JsonProperty;

final class AutoValue_HistoryDataRange extends HistoryDataRange {

  private final int minPeriod;
  private final int maxPeriod;

  private AutoValue_HistoryDataRange(
      int minPeriod,
      int maxPeriod) {
    this.minPeriod = minPeriod;
    this.maxPeriod = maxPeriod;
  }

  @Override
  @JsonProperty("minPeriod")
  public int getMinPeriod() {
    return minPeriod;
  }

  @Override
  @JsonProperty("maxPeriod")
  public int getMaxPeriod() {
    return maxPeriod;
  }

  @Override
  public String toString() {
    return "HistoryDataRange{"
        + "minPeriod=" + minPeriod + ", "
        + "maxPeriod=" + maxPeriod
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof HistoryDataRange) {
      HistoryDataRange that = (HistoryDataRange) o;
      // Any two ranges with the same bounds are equal whatever their concrete class, since the
      // other side is read through its getters.
      return this.minPeriod == that.getMinPeriod()
          && this.maxPeriod == that.getMaxPeriod();
    }
    return false;
  }

  @Override
  public int hashCode() {
    // With minPeriod 0 and maxPeriod 0 the result is first 1000003; multiplying that by 1000003
    // wraps to -721379959, and XOR with 0 leaves -721379959.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= minPeriod;
    h$ *= 1000003;
    h$ ^= maxPeriod;
    return h$;
  }

  static final class Builder extends HistoryDataRange.Builder {
    /**
     * Boxed so that null marks a bound never set; setting 0 counts as set.
     */
    private Integer minPeriod;
    private Integer maxPeriod;
    Builder() {
    }
    @Override
    public HistoryDataRange.Builder setMinPeriod(int minPeriod) {
      this.minPeriod = minPeriod;
      return this;
    }
    @Override
    public HistoryDataRange.Builder setMaxPeriod(int maxPeriod) {
      this.maxPeriod = maxPeriod;
      return this;
    }
    @Override
    public HistoryDataRange build() {
      String missing = "";
      if (minPeriod == null) {
        missing += " minPeriod";
      }
      if (maxPeriod == null) {
        missing += " maxPeriod";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_HistoryDataRange(
          this.minPeriod,
          this.maxPeriod);
    }
  }

}

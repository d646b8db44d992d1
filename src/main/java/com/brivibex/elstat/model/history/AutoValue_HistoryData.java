/*
 * Immutable value holding one chart series: a HistoryDataRange, a list of charting-library Entry
 * points and an invalid flag. Instances come only from the nested Builder. Its setters reject null
 * at once, and its build() reports every unset property before calling the private constructor.
 * The getters carry the same JSON keys the builder accepts, so Jackson can write a value and read
 * it back through the builder. equals, hashCode and toString all use the same three fields.
 */
package com.brivibex.elstat.model.history;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.github.mikephil.charting.data.Entry;

import java.util.List;

final class AutoValue_HistoryData extends HistoryData {

  private final HistoryDataRange dataRange;
  /**
   * Holds the reference passed to the builder, not a copy, so changing that list afterwards
   * changes this value's equals and hashCode results.
   */
  private final List<Entry> data;
  private final Boolean invalid;

  private AutoValue_HistoryData(
      HistoryDataRange dataRange,
      List<Entry> data,
      Boolean invalid) {
    this.dataRange = dataRange;
    this.data = data;
    this.invalid = invalid;
  }

  @Override
  @JsonProperty("dataRange")
  public HistoryDataRange getDataRange() {
    return dataRange;
  }

  @Override
  @JsonProperty("data")
  public List<Entry> getData() {
    return data;
  }

  @Override
  @JsonProperty("invalid")
  public Boolean getInvalid() {
    return invalid;
  }

  @Override
  public String toString() {
    return "HistoryData{"
        + "dataRange=" + dataRange + ", "
        + "data=" + data + ", "
        + "invalid=" + invalid
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof HistoryData) {
      HistoryData that = (HistoryData) o;
      // Compares against any HistoryData through its getters, so another subclass with equal
      // fields counts as equal; the fields here are never null because build() refuses nulls.
      return this.dataRange.equals(that.getDataRange())
          && this.data.equals(that.getData())
          && this.invalid.equals(that.getInvalid());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starts at 1 and, for each field, multiplies by 1000003 and then XORs in the field's hash;
    // int overflow simply wraps.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= dataRange.hashCode();
    h$ *= 1000003;
    h$ ^= data.hashCode();
    h$ *= 1000003;
    h$ ^= invalid.hashCode();
    return h$;
  }

  static final class Builder extends HistoryData.Builder {
    private HistoryDataRange dataRange;
    private List<Entry> data;
    private Boolean invalid;
    Builder() {
    }
    @Override
    public HistoryData.Builder setDataRange(HistoryDataRange dataRange) {
      if (dataRange == null) {
        throw new NullPointerException("Null dataRange");
      }
      this.dataRange = dataRange;
      return this;
    }
    @Override
    public HistoryData.Builder setData(List<Entry> data) {
      if (data == null) {
        throw new NullPointerException("Null data");
      }
      this.data = data;
      return this;
    }
    @Override
    public HistoryData.Builder setInvalid(Boolean invalid) {
      if (invalid == null) {
        throw new NullPointerException("Null invalid");
      }
      this.invalid = invalid;
      return this;
    }
    @Override
    public HistoryData build() {
      String missing = "";
      if (dataRange == null) {
        missing += " dataRange";
      }
      if (data == null) {
        missing += " data";
      }
      if (invalid == null) {
        missing += " invalid";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_HistoryData(
          this.dataRange,
          this.data,
          this.invalid);
    }
  }

}

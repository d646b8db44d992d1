/*
 * Immutable bundle of one DataType, an overall HistoryDataRange, a list of HistoryData series and
 * two float lists for storeOpenings and storeClosings. It is built only through the nested
 * Builder. Each setter rejects null with a NullPointerException naming the field, and build()
 * collects all still-unset names into one IllegalStateException, so every field of a built
 * instance is non-null. Jackson reads JSON through the builder's annotated setters and writes it
 * from the annotated getters, using the same five keys. Nested HistoryData values are compared and
 * hashed through their own equals and hashCode.
 */
package com.brivibex.elstat.model.history;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

final class AutoValue_HistoryDataCollection extends HistoryDataCollection {

  private final HistoryDataCollection.DataType dataType;
  private final HistoryDataRange dataRange;
  /**
   * The three list fields hold the references given to the builder; they are not copied, so edits
   * to those lists show through here.
   */
  private final List<HistoryData> data;
  private final List<Float> storeOpenings;
  private final List<Float> storeClosings;

  private AutoValue_HistoryDataCollection(
      HistoryDataCollection.DataType dataType,
      HistoryDataRange dataRange,
      List<HistoryData> data,
      List<Float> storeOpenings,
      List<Float> storeClosings) {
    this.dataType = dataType;
    this.dataRange = dataRange;
    this.data = data;
    this.storeOpenings = storeOpenings;
    this.storeClosings = storeClosings;
  }

  @Override
  @JsonProperty("dataType")
  public HistoryDataCollection.DataType getDataType() {
    return dataType;
  }

  @Override
  @JsonProperty("dataRange")
  public HistoryDataRange getDataRange() {
    return dataRange;
  }

  @Override
  @JsonProperty("data")
  public List<HistoryData> getData() {
    return data;
  }

  @Override
  @JsonProperty("storeOpenings")
  public List<Float> getStoreOpenings() {
    return storeOpenings;
  }

  @Override
  @JsonProperty("storeClosings")
  public List<Float> getStoreClosings() {
    return storeClosings;
  }

  @Override
  public String toString() {
    return "HistoryDataCollection{"
        + "dataType=" + dataType + ", "
        + "dataRange=" + dataRange + ", "
        + "data=" + data + ", "
        + "storeOpenings=" + storeOpenings + ", "
        + "storeClosings=" + storeClosings
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof HistoryDataCollection) {
      HistoryDataCollection that = (HistoryDataCollection) o;
      // The field order matches hashCode. An empty list equals any other empty list, so two
      // collections with no data, openings or closings differ only by type and range.
      return this.dataType.equals(that.getDataType())
          && this.dataRange.equals(that.getDataRange())
          && this.data.equals(that.getData())
          && this.storeOpenings.equals(that.getStoreOpenings())
          && this.storeClosings.equals(that.getStoreClosings());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each step multiplies by 1000003 and XORs in the next field's hash; for the lists this is
    // List.hashCode, which depends on element order.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= dataType.hashCode();
    h$ *= 1000003;
    h$ ^= dataRange.hashCode();
    h$ *= 1000003;
    h$ ^= data.hashCode();
    h$ *= 1000003;
    h$ ^= storeOpenings.hashCode();
    h$ *= 1000003;
    h$ ^= storeClosings.hashCode();
    return h$;
  }

  static final class Builder extends HistoryDataCollection.Builder {
    private HistoryDataCollection.DataType dataType;
    private HistoryDataRange dataRange;
    private List<HistoryData> data;
    private List<Float> storeOpenings;
    private List<Float> storeClosings;
    Builder() {
    }
    /**
     * Setters return the same builder so calls can chain; calling one twice keeps the last value.
     */
    @Override
    public HistoryDataCollection.Builder setDataType(HistoryDataCollection.DataType dataType) {
      if (dataType == null) {
        throw new NullPointerException("Null dataType");
      }
      this.dataType = dataType;
      return this;
    }
    @Override
    public HistoryDataCollection.Builder setDataRange(HistoryDataRange dataRange) {
      if (dataRange == null) {
        throw new NullPointerException("Null dataRange");
      }
      this.dataRange = dataRange;
      return this;
    }
    @Override
    public HistoryDataCollection.Builder setData(List<HistoryData> data) {
      if (data == null) {
        throw new NullPointerException("Null data");
      }
      this.data = data;
      return this;
    }
    @Override
    public HistoryDataCollection.Builder setStoreOpenings(List<Float> storeOpenings) {
      if (storeOpenings == null) {
        throw new NullPointerException("Null storeOpenings");
      }
      this.storeOpenings = storeOpenings;
      return this;
    }
    @Override
    public HistoryDataCollection.Builder setStoreClosings(List<Float> storeClosings) {
      if (storeClosings == null) {
        throw new NullPointerException("Null storeClosings");
      }
      this.storeClosings = storeClosings;
      return this;
    }
    @Override
    public HistoryDataCollection build() {
      // A builder with only dataType and data set ends with missing equal to " dataRange
      // storeOpenings storeClosings", with the names in field order.
      String missing = "";
      if (dataType == null) {
        missing += " dataType";
      }
      if (dataRange == null) {
        missing += " dataRange";
      }
      if (data == null) {
        missing += " data";
      }
      if (storeOpenings == null) {
        missing += " storeOpenings";
      }
      if (storeClosings == null) {
        missing += " storeClosings";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // Passes the builder's references straight to the constructor; the builder can be reused,
      // and later setter calls do not affect values already built.
      return new AutoValue_HistoryDataCollection(
          this.dataType,
          this.dataRange,
          this.data,
          this.storeOpenings,
          this.storeClosings);
    }
  }

}

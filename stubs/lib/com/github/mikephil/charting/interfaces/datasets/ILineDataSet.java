// Stand-in for MPAndroidChart (not served by any registry): a line data set as the chart and its callers use it.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;

public interface ILineDataSet {
  String getLabel();

  int getEntryCount();

  Entry getEntryForIndex(int index);

  boolean addEntry(Entry entry);

  void addEntryOrdered(Entry entry);

  void setDrawValues(boolean enabled);

  boolean isDrawValuesEnabled();

  boolean isDrawCirclesEnabled();

  int getColor();

  IValueFormatter getValueFormatter();
}

// Stand-in for MPAndroidChart (not served by any registry): entries kept in x order with a label, a colour and drawing flags.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet implements ILineDataSet {
  private final List<Entry> mValues;
  private final String mLabel;
  private int mColor = Color.rgb(140, 234, 255);
  private boolean mDrawValues = true;
  private boolean mDrawCircles = true;
  private IValueFormatter mValueFormatter;

  public LineDataSet(List<Entry> yVals, String label) {
    mValues = yVals != null ? yVals : new ArrayList<Entry>();
    mLabel = label;
  }

  @Override
  public String getLabel() {
    return mLabel;
  }

  @Override
  public int getEntryCount() {
    return mValues.size();
  }

  @Override
  public Entry getEntryForIndex(int index) {
    return mValues.get(index);
  }

  @Override
  public boolean addEntry(Entry entry) {
    return mValues.add(entry);
  }

  /** Inserts the entry before the first one with a greater x. */
  @Override
  public void addEntryOrdered(Entry entry) {
    int index = mValues.size();
    while (index > 0 && mValues.get(index - 1).getX() > entry.getX()) {
      index--;
    }
    mValues.add(index, entry);
  }

  @Override
  public void setDrawValues(boolean enabled) {
    mDrawValues = enabled;
  }

  @Override
  public boolean isDrawValuesEnabled() {
    return mDrawValues;
  }

  public void setDrawCircles(boolean enabled) {
    mDrawCircles = enabled;
  }

  @Override
  public boolean isDrawCirclesEnabled() {
    return mDrawCircles;
  }

  public void setColor(int color) {
    mColor = color;
  }

  @Override
  public int getColor() {
    return mColor;
  }

  public void setValueFormatter(IValueFormatter formatter) {
    mValueFormatter = formatter;
  }

  @Override
  public IValueFormatter getValueFormatter() {
    // When no formatter has been set this stub returns null, unlike MPAndroidChart, which hands
    // back its default value formatter, so a caller that formats entry values without setting one
    // gets a NullPointerException here.
    return mValueFormatter;
  }
}

// Stand-in for MPAndroidChart (not served by any registry): range, label count, step and label formatter of an axis.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public abstract class AxisBase extends ComponentBase {
  protected float mAxisMinimum;
  protected float mAxisMaximum;
  protected boolean mCustomAxisMin;
  protected boolean mCustomAxisMax;
  protected float mGranularity;
  protected int mLabelCount = 6;
  protected float mAxisLineWidth = 1f;
  protected IAxisValueFormatter mAxisValueFormatter;

  public void setAxisMinimum(float min) {
    mCustomAxisMin = true;
    mAxisMinimum = min;
  }

  public void setAxisMaximum(float max) {
    mCustomAxisMax = true;
    mAxisMaximum = max;
  }

  public float getAxisMinimum() {
    return mAxisMinimum;
  }

  public float getAxisMaximum() {
    return mAxisMaximum;
  }

  /** Sets the range from the data where no fixed minimum or maximum was given. */
  public void calculate(float dataMin, float dataMax) {
    if (!mCustomAxisMin) {
      mAxisMinimum = dataMin;
    }
    if (!mCustomAxisMax) {
      mAxisMaximum = dataMax;
    }
  }

  public void setGranularity(float granularity) {
    mGranularity = granularity;
  }

  public float getGranularity() {
    return mGranularity;
  }

  public void setLabelCount(int count) {
    mLabelCount = count;
  }

  public int getLabelCount() {
    return mLabelCount;
  }

  public float getAxisLineWidth() {
    return mAxisLineWidth;
  }

  public void setValueFormatter(IAxisValueFormatter formatter) {
    mAxisValueFormatter = formatter;
  }

  /** The label of a value: the formatter's text, or the value itself without one. */
  public String getFormattedLabel(float value) {
    return mAxisValueFormatter != null ? mAxisValueFormatter.getFormattedValue(value, this) : String.valueOf(Math.round(value));
  }
}

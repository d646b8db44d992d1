// Stand-in for MPAndroidChart (not served by any registry): a y axis, left or right of the chart.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

  public enum AxisDependency {
    LEFT,
    RIGHT
  }

  private final AxisDependency mAxisDependency;

  public YAxis(AxisDependency position) {
    mAxisDependency = position;
  }

  public AxisDependency getAxisDependency() {
    return mAxisDependency;
  }
}

// Stand-in for MPAndroidChart (not served by any registry): maps chart values of one y axis to pixels on the chart.
package com.github.mikephil.charting.utils;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.YAxis;

public class Transformer {
  private final LineChart mChart;
  private final YAxis.AxisDependency mAxis;

  public Transformer(LineChart chart, YAxis.AxisDependency axis) {
    mChart = chart;
    mAxis = axis;
  }

  public MPPointD getPixelForValues(float x, float y) {
    return new MPPointD(mChart.xValueToPixel(x), mChart.yValueToPixel(y, mAxis));
  }
}

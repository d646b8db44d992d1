// Stand-in for MPAndroidChart (not served by any registry): a point in pixels or in chart values.
package com.github.mikephil.charting.utils;

public class MPPointD {
  public double x;
  public double y;

  public MPPointD(double x, double y) {
    this.x = x;
    this.y = y;
  }
}

// Stand-in for MPAndroidChart (not served by any registry): the kinds of touch gesture reported to a chart's gesture listener.
package com.github.mikephil.charting.listener;

public abstract class ChartTouchListener {

  public enum ChartGesture {
    NONE,
    DRAG,
    X_ZOOM
  }
}

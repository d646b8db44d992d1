// Stand-in for MPAndroidChart (not served by any registry): the chart size and the offsets around its content area.
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
  private float mChartWidth;
  private float mChartHeight;
  private float mOffsetLeft;
  private float mOffsetTop;
  private float mOffsetRight;
  private float mOffsetBottom;

  public void setChartDimens(float width, float height) {
    mChartWidth = width;
    mChartHeight = height;
  }

  public void restrainViewPort(float offsetLeft, float offsetTop, float offsetRight, float offsetBottom) {
    mOffsetLeft = offsetLeft;
    mOffsetTop = offsetTop;
    mOffsetRight = offsetRight;
    mOffsetBottom = offsetBottom;
  }

  public float offsetLeft() {
    return mOffsetLeft;
  }

  public float offsetBottom() {
    return mOffsetBottom;
  }

  public float contentLeft() {
    return mOffsetLeft;
  }

  public float contentTop() {
    return mOffsetTop;
  }

  public float contentRight() {
    return mChartWidth - mOffsetRight;
  }

  public float contentBottom() {
    return mChartHeight - mOffsetBottom;
  }

  public float contentWidth() {
    return contentRight() - contentLeft();
  }

  public float contentHeight() {
    return contentBottom() - contentTop();
  }
}

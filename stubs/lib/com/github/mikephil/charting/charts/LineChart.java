// Stand-in for MPAndroidChart (not served by any registry): a plain view that keeps the data, axes, viewport and gesture listener set on it, draws each data set as a line on its Canvas and pans and zooms along x.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.utils.MPPointD;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * A plain View, unlike the library's LineChart, which extends a ViewGroup-based chart with
 * renderers and highlighting; the legend and description are kept but never drawn.
 */
public class LineChart extends View {
  private final XAxis mXAxis = new XAxis();
  private final YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
  private final YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
  private final Legend mLegend = new Legend();
  private final Description mDescription = new Description();
  private final ViewPortHandler mViewPortHandler = new ViewPortHandler();
  private final Transformer mLeftAxisTransformer = new Transformer(this, YAxis.AxisDependency.LEFT);
  private final Transformer mRightAxisTransformer = new Transformer(this, YAxis.AxisDependency.RIGHT);
  private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Paint mAxisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Paint mGridPaint = new Paint();
  private final Paint mLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final ScaleGestureDetector mScaleDetector;

  private LineData mData;
  private OnChartGestureListener mGestureListener;
  /**
   * Stored but never read: this stub has no highlighting, whereas the library highlights the entry
   * nearest a tap or drag when this is on.
   */
  private boolean mHighlightPerTapEnabled = true;
  private boolean mHighlightPerDragEnabled = true;
  /**
   * Stored but never read; this stub never scales y, while the library lets a pinch zoom y unless
   * this is turned off.
   */
  private boolean mScaleYEnabled = true;
  private int mMaxVisibleCount = 100;
  /** How many times the whole x range is wider than the visible part; never below mMinScaleX. */
  private float mScaleX = 1f;
  private float mMinScaleX = 1f;
  /** Left edge of the visible x range; NaN stands for the axis minimum. */
  private float mVisibleXMin = Float.NaN;
  private float mLastTouchX;
  private MotionEvent mLastEvent;
  private ChartTouchListener.ChartGesture mLastGesture = ChartTouchListener.ChartGesture.NONE;

  public LineChart(Context context) {
    super(context);
    mViewPortHandler.restrainViewPort(dp(40), dp(10), dp(10), dp(20));
    mLinePaint.setStyle(Paint.Style.STROKE);
    mLinePaint.setStrokeWidth(dp(1));
    mAxisPaint.setColor(Color.GRAY);
    mAxisPaint.setStrokeWidth(dp(1));
    mGridPaint.setColor(Color.LTGRAY);
    mLabelPaint.setColor(Color.DKGRAY);
    mLabelPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));
    mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
      @Override
      public boolean onScale(ScaleGestureDetector detector) {
        zoomX(detector.getScaleFactor(), detector.getFocusX());
        return true;
      }
    });
  }

  private float dp(float value) {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
  }

  // --- what the chart code sets and reads ---

  public XAxis getXAxis() {
    return mXAxis;
  }

  public YAxis getAxisLeft() {
    return mAxisLeft;
  }

  public YAxis getAxisRight() {
    return mAxisRight;
  }

  public YAxis getAxis(YAxis.AxisDependency axis) {
    return axis == YAxis.AxisDependency.LEFT ? mAxisLeft : mAxisRight;
  }

  public Legend getLegend() {
    return mLegend;
  }

  public Description getDescription() {
    return mDescription;
  }

  public ViewPortHandler getViewPortHandler() {
    return mViewPortHandler;
  }

  public Transformer getTransformer(YAxis.AxisDependency axis) {
    return axis == YAxis.AxisDependency.LEFT ? mLeftAxisTransformer : mRightAxisTransformer;
  }

  public void setData(LineData data) {
    mData = data;
    invalidate();
  }

  public LineData getData() {
    return mData;
  }

  public void setOnChartGestureListener(OnChartGestureListener listener) {
    mGestureListener = listener;
  }

  public void setHighlightPerTapEnabled(boolean enabled) {
    mHighlightPerTapEnabled = enabled;
  }

  public void setHighlightPerDragEnabled(boolean enabled) {
    mHighlightPerDragEnabled = enabled;
  }

  public void setScaleYEnabled(boolean enabled) {
    mScaleYEnabled = enabled;
  }

  /** Values are written beside the points only while fewer entries than this are visible. */
  public void setMaxVisibleValueCount(int count) {
    mMaxVisibleCount = count;
  }

  public void setViewPortOffsets(float left, float top, float right, float bottom) {
    mViewPortHandler.restrainViewPort(left, top, right, bottom);
    invalidate();
  }

  /** The least x zoom allowed; zooms in at once when the current zoom is below it. */
  public void setScaleMinima(float scaleX, float scaleY) {
    // scaleY is ignored here; the library also sets the least y zoom of the viewport from it.
    mMinScaleX = scaleX;
    if (mScaleX < scaleX) {
      mScaleX = scaleX;
    }
    invalidate();
  }

  /** Moves the visible range so that it starts at x. */
  public void moveViewToX(float x) {
    mVisibleXMin = x;
    invalidate();
  }

  public MPPointD getValuesByTouchPoint(float x, float y, YAxis.AxisDependency axis) {
    calcMinMax();
    YAxis yAxis = getAxis(axis);
    float contentWidth = mViewPortHandler.contentWidth();
    float contentHeight = mViewPortHandler.contentHeight();
    double xValue = visibleXMin() + (contentWidth > 0 ? (x - mViewPortHandler.contentLeft()) / contentWidth * visibleXRange() : 0);
    double yValue = yAxis.getAxisMinimum() + (contentHeight > 0 ? (mViewPortHandler.contentBottom() - y) / contentHeight * range(yAxis) : 0);
    return new MPPointD(xValue, yValue);
  }

  // --- value to pixel mapping ---

  public float xValueToPixel(float x) {
    calcMinMax();
    return mViewPortHandler.contentLeft() + (x - visibleXMin()) / visibleXRange() * mViewPortHandler.contentWidth();
  }

  public float yValueToPixel(float y, YAxis.AxisDependency axis) {
    calcMinMax();
    YAxis yAxis = getAxis(axis);
    return mViewPortHandler.contentBottom() - (y - yAxis.getAxisMinimum()) / range(yAxis) * mViewPortHandler.contentHeight();
  }

  private static float range(AxisBase axis) {
    float range = axis.getAxisMaximum() - axis.getAxisMinimum();
    return range > 0 ? range : 1f;
  }

  private float visibleXRange() {
    return range(mXAxis) / mScaleX;
  }

  private float visibleXMin() {
    float min = Float.isNaN(mVisibleXMin) ? mXAxis.getAxisMinimum() : mVisibleXMin;
    return Math.max(mXAxis.getAxisMinimum(), Math.min(min, mXAxis.getAxisMinimum() + range(mXAxis) - visibleXRange()));
  }

  /** Axis ranges not fixed by the chart code follow the data. */
  private void calcMinMax() {
    if (mData == null) {
      return;
    }
    // The y axes get the exact data extremes, unlike the library, whose y axes by default pad the
    // range by 10% above and below the data.
    float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
    for (int i = 0; i < mData.getDataSetCount(); i++) {
      ILineDataSet dataSet = mData.getDataSetByIndex(i);
      for (int j = 0; j < dataSet.getEntryCount(); j++) {
        Entry entry = dataSet.getEntryForIndex(j);
        minX = Math.min(minX, entry.getX());
        maxX = Math.max(maxX, entry.getX());
        minY = Math.min(minY, entry.getY());
        maxY = Math.max(maxY, entry.getY());
      }
    }
    if (minX <= maxX) {
      mXAxis.calculate(minX, maxX);
      mAxisLeft.calculate(minY, maxY);
      mAxisRight.calculate(minY, maxY);
    }
  }

  // --- drawing ---

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    mViewPortHandler.setChartDimens(w, h);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    calcMinMax();
    if (mViewPortHandler.contentWidth() <= 0 || mViewPortHandler.contentHeight() <= 0) {
      return;
    }
    drawYAxis(canvas, mAxisLeft);
    drawYAxis(canvas, mAxisRight);
    drawXAxis(canvas);
    drawData(canvas);
  }

  private void drawYAxis(Canvas canvas, YAxis axis) {
    if (!axis.isEnabled()) {
      return;
    }
    boolean left = axis.getAxisDependency() == YAxis.AxisDependency.LEFT;
    float lineX = left ? mViewPortHandler.contentLeft() : mViewPortHandler.contentRight();
    mLabelPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
    int count = Math.max(2, axis.getLabelCount());
    for (int i = 0; i < count; i++) {
      float value = axis.getAxisMinimum() + i * range(axis) / (count - 1);
      float y = yValueToPixel(value, axis.getAxisDependency());
      canvas.drawLine(mViewPortHandler.contentLeft(), y, mViewPortHandler.contentRight(), y, mGridPaint);
      canvas.drawText(axis.getFormattedLabel(value), lineX + (left ? -dp(4) : dp(4)), y + mLabelPaint.getTextSize() / 3, mLabelPaint);
    }
    canvas.drawLine(lineX, mViewPortHandler.contentTop(), lineX, mViewPortHandler.contentBottom(), mAxisPaint);
  }

  private void drawXAxis(Canvas canvas) {
    if (!mXAxis.isEnabled()) {
      return;
    }
    boolean bottom = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
    float lineY = bottom ? mViewPortHandler.contentBottom() : mViewPortHandler.contentTop();
    float labelY = bottom ? lineY + mLabelPaint.getTextSize() + dp(2) : lineY - dp(4);
    mLabelPaint.setTextAlign(Paint.Align.CENTER);
    float step = visibleXRange() / Math.max(1, mXAxis.getLabelCount() - 1);
    if (mXAxis.getGranularity() > 0) {
      step = Math.max(1, (float) Math.ceil(step / mXAxis.getGranularity())) * mXAxis.getGranularity();
    }
    float visibleMax = visibleXMin() + visibleXRange();
    for (float value = (float) Math.ceil(visibleXMin() / step) * step; value <= visibleMax; value += step) {
      float x = xValueToPixel(value);
      canvas.drawLine(x, mViewPortHandler.contentTop(), x, mViewPortHandler.contentBottom(), mGridPaint);
      canvas.drawText(mXAxis.getFormattedLabel(value), x, labelY, mLabelPaint);
    }
    canvas.drawLine(mViewPortHandler.contentLeft(), lineY, mViewPortHandler.contentRight(), lineY, mAxisPaint);
  }

  private void drawData(Canvas canvas) {
    if (mData == null) {
      return;
    }
    float visibleMin = visibleXMin();
    float visibleMax = visibleMin + visibleXRange();
    int visibleCount = 0;
    for (int i = 0; i < mData.getDataSetCount(); i++) {
      ILineDataSet dataSet = mData.getDataSetByIndex(i);
      for (int j = 0; j < dataSet.getEntryCount(); j++) {
        float x = dataSet.getEntryForIndex(j).getX();
        if (x >= visibleMin && x <= visibleMax) {
          visibleCount++;
        }
      }
    }
    canvas.save();
    canvas.clipRect(mViewPortHandler.contentLeft(), mViewPortHandler.contentTop(), mViewPortHandler.contentRight(), mViewPortHandler.contentBottom());
    mLabelPaint.setTextAlign(Paint.Align.CENTER);
    for (int i = 0; i < mData.getDataSetCount(); i++) {
      ILineDataSet dataSet = mData.getDataSetByIndex(i);
      mLinePaint.setColor(dataSet.getColor());
      Path path = new Path();
      for (int j = 0; j < dataSet.getEntryCount(); j++) {
        Entry entry = dataSet.getEntryForIndex(j);
        float x = xValueToPixel(entry.getX());
        // Every set is placed against the left axis, while the library uses each set's own axis
        // dependency.
        float y = yValueToPixel(entry.getY(), YAxis.AxisDependency.LEFT);
        if (j == 0) {
          path.moveTo(x, y);
        } else {
          path.lineTo(x, y);
        }
        if (dataSet.isDrawCirclesEnabled()) {
          canvas.drawCircle(x, y, dp(2), mLinePaint);
        }
        if (dataSet.isDrawValuesEnabled() && visibleCount < mMaxVisibleCount) {
          String text = dataSet.getValueFormatter() != null ? dataSet.getValueFormatter().getFormattedValue(entry.getY(), entry, i, mViewPortHandler) : String.valueOf(entry.getY());
          canvas.drawText(text, x, y - dp(5), mLabelPaint);
        }
      }
      canvas.drawPath(path, mLinePaint);
    }
    canvas.restore();
  }

  // --- touch: one finger pans, two fingers zoom along x ---

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    mLastEvent = event;
    mScaleDetector.onTouchEvent(event);
    // Only a one-finger pan and a pinch along x are handled here. The library also zooms on double
    // tap, flings, and calls the listener's tap, double-tap, long-press and fling callbacks, none
    // of which this stub ever calls.
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        mLastTouchX = event.getX();
        if (mGestureListener != null) {
          mGestureListener.onChartGestureStart(event, mLastGesture);
        }
        break;
      case MotionEvent.ACTION_MOVE:
        float dX = event.getX() - mLastTouchX;
        mLastTouchX = event.getX();
        if (!mScaleDetector.isInProgress() && event.getPointerCount() == 1 && dX != 0) {
          panX(dX);
          mLastGesture = ChartTouchListener.ChartGesture.DRAG;
          if (mGestureListener != null) {
            mGestureListener.onChartTranslate(event, dX, 0f);
          }
        }
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        if (mGestureListener != null) {
          mGestureListener.onChartGestureEnd(event, mLastGesture);
        }
        break;
      default:
        break;
    }
    return true;
  }

  private void panX(float dXPixels) {
    mVisibleXMin = visibleXMin() - dXPixels / mViewPortHandler.contentWidth() * visibleXRange();
    invalidate();
  }

  /** Zooms by factor, keeping the value under focusX in place. */
  private void zoomX(float factor, float focusX) {
    float focusFraction = (focusX - mViewPortHandler.contentLeft()) / mViewPortHandler.contentWidth();
    float focusValue = visibleXMin() + focusFraction * visibleXRange();
    mScaleX = Math.max(mMinScaleX, mScaleX * factor);
    mVisibleXMin = focusValue - focusFraction * visibleXRange();
    mLastGesture = ChartTouchListener.ChartGesture.X_ZOOM;
    invalidate();
    if (mGestureListener != null) {
      mGestureListener.onChartScale(mLastEvent, factor, 1f);
    }
  }
}

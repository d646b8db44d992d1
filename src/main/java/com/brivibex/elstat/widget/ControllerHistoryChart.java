/*
 * LineChart subclass that overlays period ranges and opening markers on the plotted data. Callers
 * fill two range sets and two opening sets. onDraw lets the chart draw first, then draws dashed
 * opening lines, and finally draws translucent range bands with border lines on top. Openings that
 * fall inside any range are skipped, and x values are mapped to pixels through the left-axis
 * transformer. Dashed lines are drawn from bitmaps cached per paint, and the static drawDashedLine
 * is reused by the legend view.
 */
package com.brivibex.elstat.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;

import com.brivibex.elstat.live.oem.R;
import com.brivibex.elstat.model.history.HistoryDataRange;
import com.brivibex.elstat.utils.history.HistoryDataRangeUtils;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.YAxis;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ControllerHistoryChart extends LineChart
{
    /**
     * Open ranges draw in dark blue and closed ranges in red.
     */
    private Set<HistoryDataRange> openRanges = new HashSet<>();
    private Set<HistoryDataRange> closedRanges = new HashSet<>();
    /**
     * Openings are stored as rounded ints, so 2.6 and 3.4 both become 3 and are kept once.
     */
    private Set<Integer> greenOpenings = new HashSet<>();
    private Set<Integer> redOpenings = new HashSet<>();

    private Paint darkBlueRangePaint;
    private Paint redRangePaint;
    private Paint greenOpeningPaint;
    private Paint redOpeningPaint;

    private Map<Paint, Bitmap> stripeBitmaps = new HashMap<>();

    public ControllerHistoryChart(final Context context)
    {
        super(context);

        initPaints();
    }

    private void initPaints()
    {
        darkBlueRangePaint = new Paint();
        darkBlueRangePaint.setColor(ContextCompat.getColor(getContext(), R.color.background_dark_blue));
        darkBlueRangePaint.setStyle(Paint.Style.STROKE);
        darkBlueRangePaint.setStrokeWidth(getResources().getDimension(R.dimen.history_empty_border_line_width));

        redRangePaint = new Paint();
        redRangePaint.setColor(ContextCompat.getColor(getContext(), R.color.background_red));
        redRangePaint.setStyle(Paint.Style.STROKE);
        redRangePaint.setStrokeWidth(getResources().getDimension(R.dimen.history_empty_border_line_width));

        greenOpeningPaint = new Paint();
        greenOpeningPaint.setColor(ContextCompat.getColor(getContext(), R.color.background_green));
        greenOpeningPaint.setStyle(Paint.Style.STROKE);
        greenOpeningPaint.setStrokeWidth(getResources().getDimension(R.dimen.history_openings_line_width));

        redOpeningPaint = new Paint();
        redOpeningPaint.setColor(ContextCompat.getColor(getContext(), R.color.background_red));
        redOpeningPaint.setStyle(Paint.Style.STROKE);
        redOpeningPaint.setStrokeWidth(getResources().getDimension(R.dimen.history_openings_line_width));
    }

    /**
     * Openings accumulate across calls; only the range sets have clear methods.
     */
    public void addGreenOpenings(List<Float> x)
    {
        for (Float item : x)
        {
            greenOpenings.add(Math.round(item));
        }
    }

    public void addRedOpenings(List<Float> x)
    {
        for (Float item : x)
        {
            redOpenings.add(Math.round(item));
        }
    }

    /**
     * Duplicate detection relies on HistoryDataRange's equals and hashCode.
     */
    public void addOpenRange(HistoryDataRange openRange)
    {
        openRanges.add(openRange);
    }

    public void clearOpenRanges()
    {
        openRanges.clear();
    }

    public void addClosedRange(HistoryDataRange closedRange)
    {
        closedRanges.add(closedRange);
    }

    public void clearClosedRanges()
    {
        closedRanges.clear();
    }

    @Override
    protected void onDraw(final Canvas canvas)
    {
        super.onDraw(canvas);

        // Ranges are painted last, so their bands and borders sit above the opening lines.
        drawOpeningLines(canvas);
        drawOpenRanges(canvas);
        drawClosedRanges(canvas);
    }

    private void drawOpenRanges(final Canvas canvas)
    {
        for (HistoryDataRange openRange : openRanges)
        {
            // The colour is passed separately from the paint because the band fill is derived from
            // it.
            drawRange(
                openRange.getMinPeriod(),
                openRange.getMaxPeriod(),
                canvas,
                ContextCompat.getColor(getContext(), R.color.background_dark_blue),
                darkBlueRangePaint);
        }
    }

    private void drawClosedRanges(final Canvas canvas)
    {
        for (HistoryDataRange closedRange : closedRanges)
        {
            drawRange(
                closedRange.getMinPeriod(),
                closedRange.getMaxPeriod(),
                canvas,
                ContextCompat.getColor(getContext(), R.color.background_red),
                redRangePaint);
        }
    }

    private void drawOpeningLines(final Canvas canvas)
    {
        for (Integer greenOpening : greenOpenings)
        {
            if (!isInAnyRange(greenOpening))
            {
                drawLineAt(greenOpening, canvas, greenOpeningPaint);
            }
        }

        for (Integer redOpening : redOpenings)
        {
            if (!isInAnyRange(redOpening))
            {
                drawLineAt(redOpening, canvas, redOpeningPaint);
            }
        }
    }

    private void drawRange(float minPeriodX, float maxPeriodX, Canvas canvas, int rangeColor, Paint linePaint)
    {
        float top = 0;
        // The bottom edge stops at the viewport's bottom offset.
        float bottom = canvas.getHeight() - getViewPortHandler().offsetBottom();

        // Both ends go through the left-axis transformer with y set to 0, and only the x pixel is
        // used.
        float minXPixel = (float) getTransformer(YAxis.AxisDependency.LEFT).getPixelForValues(minPeriodX, 0).x;
        float maxXPixel = (float) getTransformer(YAxis.AxisDependency.LEFT).getPixelForValues(maxPeriodX, 0).x;

        canvas.save();

        // Keep the range fill from covering the left axis
        float leftClipRangePixels = Math.max(minXPixel, getViewPortHandler().offsetLeft() + getAxis(YAxis.AxisDependency.LEFT).getAxisLineWidth());

        // The right edge is clamped so that a range lying left of the axis gives an empty clip
        // instead of a reversed one.
        canvas.clipRect(
            leftClipRangePixels,
            top,
            maxXPixel < leftClipRangePixels ? leftClipRangePixels : maxXPixel,
            bottom);

        // Same color with its alpha reduced to translucent
        int translucentColor = 0x77ffffff & rangeColor;
        // For example, 0xFF102030 becomes 0x77102030: the mask caps alpha at 0x77 and keeps RGB.
        canvas.drawColor(translucentColor);

        // Borders are drawn inside the clip, so a border that lies left of the axis is hidden.
        canvas.drawLine(minXPixel, top, minXPixel, bottom, linePaint);
        canvas.drawLine(maxXPixel, top, maxXPixel, bottom, linePaint);

        canvas.restore();
    }

    private void drawLineAt(final int x, final Canvas canvas, final Paint linePaint)
    {
        float top = 0;
        float bottom = canvas.getHeight() - getViewPortHandler().offsetBottom();

        float xPixel = (float) getTransformer(YAxis.AxisDependency.LEFT).getPixelForValues(x, 0).x;

        // Lines outside the current clip are skipped before any bitmap work.
        if (! canvas.quickReject(
            xPixel - linePaint.getStrokeWidth() / 2,
            top,
            xPixel + linePaint.getStrokeWidth() / 2,
            bottom,
            Canvas.EdgeType.BW))
        {
            canvas.drawBitmap(
                getStripeBitmap(linePaint, (int) (bottom - top)),
                xPixel - linePaint.getStrokeWidth() / 2,
                top,
                null);
        }
    }

    // Dashed line bitmaps are cached per paint
    private Bitmap getStripeBitmap(Paint linePaint, int height)
    {
        // The cache is keyed only by paint. A cached bitmap is rebuilt when the requested height
        // differs from its own.
        Bitmap bitmap;

        // A chart that grows taller therefore rebuilds both bitmaps on its next draw.
        if (stripeBitmaps.containsKey(linePaint) && stripeBitmaps.get(linePaint).getHeight() == height)
        {
            bitmap = stripeBitmaps.get(linePaint);
        }
        else
        {
            // The bitmap is one stroke wide, truncated to whole pixels. Bitmap.createBitmap throws
            // for a width or height of 0, so the stroke must be at least 1 px and the plot area
            // must not be empty.
            bitmap = Bitmap.createBitmap((int) linePaint.getStrokeWidth(), height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            drawDashedLine(canvas, linePaint, bitmap.getWidth(), height);

            stripeBitmaps.put(linePaint, bitmap);
        }

        return bitmap;
    }

    /**
     * Draws 15 px dashes every 30 px down the centre of a strip w wide, cutting the last dash at
     * h: for h = 40 the dashes span 0–15 and 30–40. It is package-private and static so the legend
     * can draw the same pattern.
     */
    static void drawDashedLine(Canvas canvas, Paint paint, int w, int h)
    {
        float intervalLen = 30;
        float lineLen = 15;
        for (float y = 0; y < h; y += intervalLen)
        {
            float endY = y + lineLen < h ? y + lineLen : h;
            canvas.drawLine(w / 2, y, w / 2, endY, paint);
        }
    }

    /**
     * Range ends count as inside, so an opening exactly on a range border is hidden.
     */
    private boolean isInAnyRange(final int x)
    {
        for (HistoryDataRange range : openRanges)
        {
            if (HistoryDataRangeUtils.containsValue(range, x))
            {
                return true;
            }
        }

        for (HistoryDataRange range : closedRanges)
        {
            if (HistoryDataRangeUtils.containsValue(range, x))
            {
                return true;
            }
        }

        return false;
    }
}

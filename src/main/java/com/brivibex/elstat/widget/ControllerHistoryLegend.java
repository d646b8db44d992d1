/*
 * Legend view for the history chart: a row of four symbols that mimic the chart's range bands and
 * opening lines, with a wrapped text label centred under each. The text layouts and the tallest
 * label height are built once in the constructor. onMeasure sizes the view from the margins, the
 * item size and that height, and onDraw steps the canvas right by one column per item, first for
 * the symbols and then for the labels.
 */
package com.brivibex.elstat.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.brivibex.elstat.live.oem.R;

public class ControllerHistoryLegend extends View
{
    /**
     * Each label wraps to one column width, itemSize + largeMargin, which matches the horizontal
     * step used when drawing.
     */
    private StaticLayout progressDefaultLayout;
    private StaticLayout unreachableLayout;
    private StaticLayout chartDataLayout;
    private StaticLayout storeOpenedClosedLayout;

    private float maxItemHeight;

    /**
     * Field initializers run after the super constructor, so getResources is available here.
     */
    private float itemSize = getResources().getDimension(R.dimen.history_legend_item_size);
    private float largeMargin = getResources().getDimension(R.dimen.margin_large);
    private float normalMargin = getResources().getDimension(R.dimen.margin_normal);
    private float smallMargin = getResources().getDimension(R.dimen.margin_small);

    public ControllerHistoryLegend(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        initLayouts();
    }

    private void initLayouts()
    {
        TextPaint paint = new TextPaint();
        paint.setTextSize(getResources().getDimension(R.dimen.text_size_xsmall));
        paint.setColor(ContextCompat.getColor(getContext(), R.color.text_default));
        paint.setAntiAlias(true);

        // Uses a spacing multiplier of 1, no extra spacing and no font padding.
        progressDefaultLayout = new StaticLayout(
            getResources().getString(R.string.progress_default),
            paint,
            (int) (itemSize + largeMargin),
            Layout.Alignment.ALIGN_CENTER,
            1,
            0,
            false);

        unreachableLayout = new StaticLayout(
            getResources().getString(R.string.unreachable_value_label),
            paint,
            (int) (itemSize + largeMargin),
            Layout.Alignment.ALIGN_CENTER,
            1,
            0,
            false);

        chartDataLayout = new StaticLayout(
            getResources().getString(R.string.label_chart_data),
            paint,
            (int) (itemSize + largeMargin),
            Layout.Alignment.ALIGN_CENTER,
            1,
            0,
            false);

        storeOpenedClosedLayout = new StaticLayout(
            getResources().getString(R.string.label_store_opened_and_closed),
            paint,
            (int) (itemSize + largeMargin),
            Layout.Alignment.ALIGN_CENTER,
            1,
            0,
            false);

        // The tallest label sets the height reserved below the symbols in onMeasure.
        maxItemHeight = Math.max(
            Math.max(progressDefaultLayout.getHeight(), chartDataLayout.getHeight()),
            Math.max(unreachableLayout.getHeight(), storeOpenedClosedLayout.getHeight()));
    }

    @Override
    protected void onDraw(final Canvas canvas)
    {
        super.onDraw(canvas);

        canvas.save();

        canvas.translate(normalMargin, normalMargin);

        // Each symbol sits above the label at the same column index in drawLayouts: dark-blue
        // swatch, red swatch, openings symbol, then dashed stripes.
        drawColorSwatch(canvas, ContextCompat.getColor(getContext(), R.color.background_dark_blue));

        canvas.translate(itemSize + largeMargin, 0);

        drawColorSwatch(canvas, ContextCompat.getColor(getContext(), R.color.background_red));

        canvas.translate(itemSize + largeMargin, 0);

        drawOpeningsSymbol(canvas);

        canvas.translate(itemSize + largeMargin, 0);

        drawStripeLegend(canvas);

        // Restoring undoes the symbol steps, so the labels start again from the left.
        canvas.restore();

        // Shifting left by half a large margin centres each label column under its symbol: the
        // column's centre lands at normalMargin + itemSize / 2, which is the symbol's centre.
        canvas.translate(
            normalMargin - largeMargin / 2.0f,
            normalMargin + smallMargin + itemSize);

        drawLayouts(canvas);
    }

    private void drawLayouts(final Canvas canvas)
    {
        progressDefaultLayout.draw(canvas);

        // Translations accumulate, moving one column right per label.
        canvas.translate(itemSize + largeMargin, 0);

        unreachableLayout.draw(canvas);

        canvas.translate(itemSize + largeMargin, 0);

        chartDataLayout.draw(canvas);

        canvas.translate(itemSize + largeMargin, 0);

        storeOpenedClosedLayout.draw(canvas);
    }

    /**
     * Mirrors a chart range band: a translucent fill clipped to the item square plus vertical
     * borders at both edges.
     */
    private void drawColorSwatch(final Canvas canvas, int color)
    {
        canvas.save();

        canvas.clipRect(0, 0, itemSize, itemSize);

        // Same color with its alpha reduced to translucent
        int translucentColor = 0x77ffffff & color;
        // As in the chart, alpha is capped at 0x77 and RGB is kept.
        canvas.drawColor(translucentColor);

        canvas.restore();

        Paint paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(getResources().getDimension(R.dimen.history_empty_border_line_width));

        canvas.drawLine(0, 0, 0, itemSize, paint);
        canvas.drawLine(itemSize, 0, itemSize, itemSize, paint);
    }

    private void drawOpeningsSymbol(final Canvas canvas)
    {
        drawGrid(canvas);

        Paint paint = new Paint();
        paint.setColor(ContextCompat.getColor(getContext(), R.color.background_dark_blue));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(getResources().getDimension(R.dimen.history_openings_line_width));
        paint.setAntiAlias(true);

        // Three connected segments rise from lower left to upper right, sketching a data line over
        // the grid.
        canvas.drawLine(itemSize / 8.0f, itemSize * 7.0f / 8.0f, itemSize / 3.0f, itemSize * 5.0f / 8.0f, paint);
        canvas.drawLine(itemSize / 3.0f, itemSize * 5.0f / 8.0f, itemSize * 2.0f / 3.0f, itemSize / 2.0f, paint);
        canvas.drawLine(itemSize * 2.0f / 3.0f, itemSize / 2.0f, itemSize * 7.0f / 8.0f, itemSize / 8.0f, paint);
    }

    private void drawStripeLegend(final Canvas canvas)
    {
        drawGrid(canvas);

        Paint paint = new Paint();
        paint.setColor(ContextCompat.getColor(getContext(), R.color.background_green));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(getResources().getDimension(R.dimen.history_openings_line_width));

        canvas.save();

        // Places a green and a red dashed line at one quarter and three quarters of the width,
        // drawn with the chart's own dash pattern, which offsets each line by half the stroke
        // width.
        canvas.translate(itemSize / 4.0f, 0);

        ControllerHistoryChart.drawDashedLine(canvas, paint, (int) paint.getStrokeWidth(), (int) itemSize);

        canvas.restore();

        paint.setColor(ContextCompat.getColor(getContext(), R.color.background_red));

        canvas.save();

        canvas.translate(3 * itemSize / 4.0f, 0);

        ControllerHistoryChart.drawDashedLine(canvas, paint, (int) paint.getStrokeWidth(), (int) itemSize);

        canvas.restore();
    }

    private void drawGrid(final Canvas canvas)
    {
        Paint paint = new Paint();
        paint.setColor(ContextCompat.getColor(getContext(), R.color.background_gray));
        paint.setStyle(Paint.Style.STROKE);
        // A stroke width of 0 draws hairlines one pixel wide whatever the scale.
        paint.setStrokeWidth(0);

        // Steps of a quarter starting at an eighth give four lines in each direction, at 1/8, 3/8,
        // 5/8 and 7/8.
        for (float x = itemSize / 8.0f; x < itemSize; x += itemSize / 4.0f)
        {
            canvas.drawLine(x, 0, x, itemSize, paint);
        }

        for (float y = itemSize / 8.0f; y < itemSize; y += itemSize / 4.0f)
        {
            canvas.drawLine(0, y, itemSize, y, paint);
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Four items with three large gaps between them plus a normal margin on each side: with
        // margins of 16 and 24 and an item size of 32 this is 32 + 72 + 128 = 232.
        int desiredWidth = (int) (normalMargin * 2 + largeMargin * 3 + itemSize * 4);
        int desiredHeight = (int) (normalMargin * 2 + smallMargin + itemSize + maxItemHeight);

        int measuredWidth = resolveSize(desiredWidth, widthMeasureSpec);
        // resolveSize lets an exact or at-most spec override the desired size.
        int measuredHeight = resolveSize(desiredHeight, heightMeasureSpec);

        setMeasuredDimension(measuredWidth, measuredHeight);
    }
}

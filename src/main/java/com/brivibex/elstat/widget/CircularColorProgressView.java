/*
 * Custom view that draws a circular progress ring whose colour moves along a start, middle and end
 * gradient as progress rises, with an optional centred percentage or raw value and a caption below
 * it. Progress is held as an int from 0 to 10000. setProgressPercents and setProgressAndRaw
 * animate it through the setProgress property, and each change invalidates the view so onDraw
 * recomputes the colour, sweep angle and text. Layout attributes choose a fixed colour mode, the
 * text mode and whether width or height sets the square size, and the two @State fields survive
 * state saves through Icepick.
 */
package com.brivibex.elstat.widget;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.brivibex.elstat.R;

import icepick.Icepick;
import icepick.State;

public class CircularColorProgressView extends View
{
    /**
     * Progress in hundredths of a percent: 10000 is a full ring and 4250 is 42.5%.
     */
    @State
    int mProgress;

    /**
     * Shown instead of the percentage when textMode is 1.
     */
    @State
    int mProgressRaw;

    private Paint progressPaint;
    private Paint sweepPaint;
    private TextPaint percentPaint;
    private TextPaint captionPaint;

    private Rect clipBounds = new Rect();
    private RectF sweepRect = new RectF();
    private ArgbEvaluator colorEvaluator;

    private Integer startColor;
    private Integer middleColor;
    private Integer endColor;

    private String caption;
    private float captionMargin;

    public CircularColorProgressView(Context context)
    {
        super(context);

        initPaints();
    }

    public CircularColorProgressView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.CircularColorProgressView);
        hideText = attributes.getBoolean(R.styleable.CircularColorProgressView_hideText, false);
        useMiddleToEndGradient = attributes.getBoolean(R.styleable.CircularColorProgressView_useMiddleToEndGradient, false);
        useMiddleColorOnly = attributes.getBoolean(R.styleable.CircularColorProgressView_useMiddleColorOnly, false);
        useEndColorOnly = attributes.getBoolean(R.styleable.CircularColorProgressView_useEndColorOnly, false);
        // A value of 1 sizes the square from the measured height, and any other value sizes it
        // from the width.
        measureBasis = attributes.getInt(R.styleable.CircularColorProgressView_measureBasis, 0);
        textMode = attributes.getInt(R.styleable.CircularColorProgressView_textMode, 0);

        attributes.recycle();

        initPaints();
    }

    @Override
    protected Parcelable onSaveInstanceState()
    {
        // Icepick stores mProgress and mProgressRaw alongside the View's own state, and restore
        // unwraps them before handing the rest to the superclass.
        return Icepick.saveInstanceState(this, super.onSaveInstanceState());
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state)
    {
        super.onRestoreInstanceState(Icepick.restoreInstanceState(this, state));
    }

    private void initPaints()
    {
        colorEvaluator = new ArgbEvaluator();

        caption = getResources().getString(com.brivibex.elstat.live.oem.R.string.label_completed);
        captionMargin = getResources().getDimension(com.brivibex.elstat.live.oem.R.dimen.margin_xsmall);

        startColor = ContextCompat.getColor(getContext(), com.brivibex.elstat.live.oem.R.color.circular_progress_start_color);
        middleColor = ContextCompat.getColor(getContext(), com.brivibex.elstat.live.oem.R.color.circular_progress_middle_color);
        endColor = ContextCompat.getColor(getContext(), com.brivibex.elstat.live.oem.R.color.circular_progress_end_color);

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);

        sweepPaint = new Paint();
        sweepPaint.setAntiAlias(true);
        sweepPaint.setColor(ContextCompat.getColor(getContext(), com.brivibex.elstat.live.oem.R.color.circular_progress_bar_color));

        percentPaint = new TextPaint();
        percentPaint.setAntiAlias(true);
        percentPaint.setColor(ContextCompat.getColor(getContext(), com.brivibex.elstat.live.oem.R.color.text_white));
        percentPaint.setTextSize(getResources().getDimension(com.brivibex.elstat.live.oem.R.dimen.text_size_xxxlarge));
        percentPaint.setTextAlign(Paint.Align.CENTER);
        percentPaint.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));

        captionPaint = new TextPaint();
        captionPaint.setAntiAlias(true);
        captionPaint.setColor(ContextCompat.getColor(getContext(), com.brivibex.elstat.live.oem.R.color.text_white));
        captionPaint.setTextSize(getResources().getDimension(com.brivibex.elstat.live.oem.R.dimen.text_size_small));
        captionPaint.setTextAlign(Paint.Align.CENTER);
        captionPaint.setTypeface(Typeface.DEFAULT_BOLD);
    }

    public int getProgress()
    {
        return mProgress;
    }

    /**
     * ObjectAnimator finds this setter by the property name "progress", so renaming it breaks the
     * animations below.
     */
    public void setProgress(int progress)
    {
        mProgress = progress;
        invalidate();
    }

    public void setCaption(String caption)
    {
        this.caption = caption;
        invalidate();
    }

    public void setProgressPercents(float percents)
    {
        // Converts percent to the 0–10000 scale and animates from the current getProgress value:
        // 42.5 becomes 4250.
        ObjectAnimator.ofInt(this, "progress", (int) (10000 * percents / 100)).start();
    }

    public void setProgressAndRaw(float percents, int raw)
    {
        // The raw value changes at once, while the progress value animates.
        mProgressRaw = raw;
        ObjectAnimator.ofInt(this, "progress", (int) (10000 * percents / 100)).start();
    }

    private String getProgressText()
    {
        // Percentage text is rounded: 4250 gives 42.5 and then "43%".
        return textMode == 1
            ? String.valueOf(mProgressRaw)
            : Math.round(mProgress * 100 / 10000f) + "%";
    }

    private float getProgressSweepAngle()
    {
        // 2500 gives 2500 × 360 / 10000 = 90 degrees.
        return (float) mProgress * 360 / 10000;
    }

    private int getProgressColor()
    {
        // Flags are checked in priority order: end colour only, then middle colour only, then the
        // middle-to-end gradient, and otherwise the three-stop gradient.
        if (useEndColorOnly)
        {
            return endColor;
        }
        else if (useMiddleColorOnly)
        {
            return middleColor;
        }
        else if (useMiddleToEndGradient)
        {
            return (int) (colorEvaluator.evaluate(mProgress / 10000f, middleColor, endColor));
        }
        else
        {
            // Each half maps onto one segment: 2500 gives fraction 0.5 between start and middle,
            // and 7500 gives (7500 - 5000) / 5000 = 0.5 between middle and end.
            if (mProgress < 5000f)
            {
                return (int) (colorEvaluator.evaluate(mProgress / 5000f, startColor, middleColor));
            }
            else
            {
                return (int) (colorEvaluator.evaluate((mProgress - 5000f) / 5000f, middleColor, endColor));
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // The clip bounds serve as the drawing area, and the circle radius uses their width, which
        // relies on the square shape that onMeasure produces.
        canvas.getClipBounds(clipBounds);

        sweepRect.set(clipBounds);

        progressPaint.setColor(getProgressColor());

        // Draws the outer disc in the progress colour, then a pie wedge in the bar colour swept
        // clockwise from the top.
        canvas.drawCircle(clipBounds.centerX(), clipBounds.centerY(), clipBounds.width() / 2, progressPaint);
        canvas.drawArc(sweepRect, -90, getProgressSweepAngle(), true, sweepPaint);

        // An inner disc in the progress colour, with a radius smaller by 7% of the width, covers
        // the centre so only a ring remains: bar colour over the swept angle and progress colour
        // elsewhere.
        canvas.drawCircle(
            clipBounds.centerX(),
            clipBounds.centerY(),
            clipBounds.width() / 2 - clipBounds.width() * 0.07f,
            progressPaint);

        if (!hideText)
        {
            drawTexts(canvas, getProgressText());
        }

        // A linked TextView is tinted to the current progress colour on every draw.
        if (textView != null)
        {
            textView.setTextColor(progressPaint.getColor());
        }
    }

    private void drawTexts(Canvas canvas, String percent)
    {
        if (percent != null)
        {
            // The text size is fitted to 66% of the height and restored afterwards, so each draw
            // fits again from the configured size.
            float originalSize = percentPaint.getTextSize();
            fitTextSize(percent, percentPaint, getMeasuredHeight() * 0.66f);

            canvas.drawText(percent, (getMeasuredWidth() / 2), getMeasuredHeight() / 2, percentPaint);

            percentPaint.setTextSize(originalSize);
        }

        if (caption != null)
        {
            float originalSize = captionPaint.getTextSize();
            fitTextSize(caption, captionPaint, getMeasuredHeight() * 0.56f);

            // The caption baseline sits below the centre by its own fitted text size plus
            // captionMargin.
            canvas.drawText(caption, (getMeasuredWidth() / 2),
                getMeasuredHeight() / 2 + captionPaint.getTextSize() + captionMargin, captionPaint);

            captionPaint.setTextSize(originalSize);
        }
    }

    // Shrinks the text size by bisection (at most 9 steps) until the text width is within 5% of the available space
    private static void fitTextSize(String text, Paint textPaint, float availableSpace) {
        // Bisection runs between half and the full original size, so the text never shrinks below
        // half. The size left on the paint is the last midpoint tried.
        float size = textPaint.getTextSize();
        float high = size;
        float low = textPaint.getTextSize() / 2f;

        float currentWidth = textPaint.measureText(text);

        // Text that already fits keeps its size untouched.
        if (currentWidth <= availableSpace) {
            return;
        }

        int iterationCount = 0;
        while (Math.abs(currentWidth - availableSpace) / availableSpace > 0.05f) {
            if (iterationCount++ >= 9) {
                break;
            }

            textPaint.setTextSize((low + high) / 2f) ;

            currentWidth = textPaint.measureText(text);
            if (currentWidth > availableSpace) {
                high = textPaint.getTextSize();
            } else

            {
                low = textPaint.getTextSize();
            }
        }

    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
    {
        // Forces a square using whichever dimension measureBasis selects.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (measureBasis == 1)
        {
            setMeasuredDimension(getMeasuredHeight(), getMeasuredHeight());
        }
        else
        {
            setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
        }
    }

    public void setTextView(final TextView textView)
    {
        this.textView = textView;
    }

    /**
     * These are declared here but filled from attributes in the two-argument constructor. The
     * single-argument constructor leaves them false and 0.
     */
    private TextView textView;
    private boolean hideText;
    private boolean useMiddleToEndGradient;
    private boolean useMiddleColorOnly;
    private boolean useEndColorOnly;
    private int measureBasis;
    private int textMode;
}

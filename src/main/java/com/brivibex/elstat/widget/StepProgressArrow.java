/*
 * Draws a filled arrow that fills its view, painted with a linear gradient running from tail to
 * head. Progress from 0 to 1 sweeps the end color from the tail toward the head. The direction and
 * the two colors come from XML attributes, defaulting to pointing down and to black. onMeasure
 * builds the path and gradient from the measured size, so a measure pass must come before drawing.
 * setArrowProgress rebuilds only the gradient and requests a redraw, and startArrowAnimation
 * drives it through its property name.
 */
package com.brivibex.elstat.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.brivibex.elstat.R;

public class StepProgressArrow extends View {
	/**
	 * Gravity flags telling which way the arrow points.
	 */
	private int direction;
	private int startColor;
	private int endColor;
	/**
	 * Gradient sweep position, from 0 to 1.
	 */
	private float progress;
	private Paint arrowPaint;
	private Path arrowPath;

	public StepProgressArrow(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
		TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.StepProgressArrow);
		direction = typedArray.getInt(R.styleable.StepProgressArrow_direction, Gravity.BOTTOM);
		startColor = typedArray.getColor(R.styleable.StepProgressArrow_startColor, Color.BLACK);
		endColor = typedArray.getColor(R.styleable.StepProgressArrow_endColor, Color.BLACK);
		typedArray.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawPath(arrowPath, arrowPaint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The low four bits hold the horizontal gravity. For left and right, the path is built as
		// a vertical arrow with width and height swapped, then rotated.
		if ((direction & 0xf) == Gravity.LEFT ||
				(direction & 0xf) == Gravity.RIGHT) {
			buildArrowPath(getMeasuredHeight(), getMeasuredWidth());
		} else {
			buildArrowPath(getMeasuredWidth(), getMeasuredHeight());
		}
		updateGradient();
	}

	private void initPaint() {
		arrowPaint = new Paint();
		arrowPaint.setColor(Color.BLACK);
		arrowPaint.setAntiAlias(true);
	}

	public void setArrowProgress(float progress) {
		this.progress = progress;
		updateGradient();
	}

	public float getArrowProgress() {
		return progress;
	}

	public void startArrowAnimation() {
		if (progress == 0) {
			// "arrowProgress" resolves to setArrowProgress through reflection, animating to 1 over
			// 750 ms. It only starts from 0, so calls after a finished run do nothing.
			ObjectAnimator
					.ofFloat(this, "arrowProgress", 1f)
					.setDuration(750)
					.start();
		}
	}

	private void updateGradient() {

		float fromEndGradientStop;
		float toEndGradientStop;

		// A blend band half the length of the arrow slides from tail to head. At 0.25 the stops
		// are 0, 0, 0.5, 1, so the blend ends at the middle. At 0.75 they are 0, 0.5, 1, 1. At 1
		// the whole arrow is the end color.
		if (progress > 0.5f) {
			fromEndGradientStop = progress * 2 - 1;
			toEndGradientStop = 1f;
		} else {
			fromEndGradientStop = 0f;
			toEndGradientStop = progress * 2;
		}

		int[] arrowGradientColors = {endColor, endColor, startColor, startColor};
		float[] arrowGradientStops = {0.0f, fromEndGradientStop, toEndGradientStop, 1.0f};
		LinearGradient linearGradient = null;

		// Each gradient starts at the tail edge. If no direction matches, the paint keeps any
		// earlier shader, or else stays plain black.
		if ((direction & 0xf) == Gravity.LEFT) {
			linearGradient = new LinearGradient(getMeasuredWidth(), getMeasuredHeight() / 2, 0, getMeasuredHeight() / 2,
					arrowGradientColors, arrowGradientStops, Shader.TileMode.CLAMP);
		} else if ((direction & 0xf) == Gravity.RIGHT) {
			linearGradient = new LinearGradient(0, getMeasuredHeight() / 2, getMeasuredWidth(), getMeasuredHeight() / 2,
					arrowGradientColors, arrowGradientStops, Shader.TileMode.CLAMP);
		} else if ((direction & 0xf0) == Gravity.TOP) {
			linearGradient = new LinearGradient(getMeasuredWidth() / 2, getMeasuredHeight(), getMeasuredWidth() / 2, 0,
					arrowGradientColors, arrowGradientStops, Shader.TileMode.CLAMP);
		} else if ((direction & 0xf0) == Gravity.BOTTOM) {
			linearGradient = new LinearGradient(getMeasuredWidth() / 2, 0, getMeasuredWidth() / 2, getMeasuredHeight(),
					arrowGradientColors, arrowGradientStops, Shader.TileMode.CLAMP);
		}

		if (linearGradient != null) {
			arrowPaint.setShader(linearGradient);
		}
		postInvalidate();
	}

	private void buildArrowPath(int width, int height) {
		// Body width is 0.4 of the width and each head flange is 0.3, so the head spans the full
		// width. The head's height is the flange width divided by 0.6. For a width of 333: body
		// 133, flange 100, head about 167.
		float bodyWidth = width * 1.33f / 3.33f;
		float backBodyWidth = bodyWidth / 1.33f;
		float headHeight = backBodyWidth / 0.6f;
		float bodyHeight = height - headHeight;
		arrowPath = new Path();
		// Traces a downward arrow from the body's top-left corner, with the head's tip at bottom
		// center.
		arrowPath.moveTo(backBodyWidth, 0);
		arrowPath.rLineTo(bodyWidth, 0);
		arrowPath.rLineTo(0, bodyHeight);
		arrowPath.rLineTo(backBodyWidth, 0);
		arrowPath.rLineTo(-(bodyWidth / 2 + backBodyWidth), headHeight);
		arrowPath.rLineTo(-(bodyWidth / 2 + backBodyWidth), -headHeight);
		arrowPath.rLineTo(backBodyWidth, 0);
		arrowPath.rLineTo(0, -bodyHeight);

		// Rotation is about the origin, so each rotation is followed by a translation that moves
		// the shape back into the view.
		Matrix matrix = new Matrix();

		if ((direction & 0xf) == Gravity.LEFT) {
			matrix.postRotate(90);
			matrix.postTranslate(height, 0);
		} else if ((direction & 0xf) == Gravity.RIGHT) {
			matrix.postRotate(270f);
			matrix.postTranslate(0, width);
		} else if ((direction & 0xf0) == Gravity.TOP) {
			matrix.postRotate(180);
			// width / 2 + bodyWidth / 2 + backBodyWidth comes to about the full width (0.5 + 0.2 +
			// 0.3), which undoes the 180° rotation's shift to negative x.
			matrix.postTranslate(width / 2 + bodyWidth / 2 + backBodyWidth, height);
		}
		arrowPath.transform(matrix);
	}

}

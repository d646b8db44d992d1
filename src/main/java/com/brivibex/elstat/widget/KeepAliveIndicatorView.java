/*
 * Draws a filled circle that pulses without end, drawing with the current color and radius and
 * then stepping both for the next frame. Calling resetKeepAliveTime marks a keep-alive. Within one
 * second of it, the pulse speeds up toward 0.04 per frame and the color moves toward the accent.
 * After that, the speed decays toward 0.02 and the color toward warning red. At the lowest speed
 * the circle settles at full size and stops pulsing.
 */
package com.brivibex.elstat.widget;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.brivibex.elstat.live.oem.R;

import java.util.Date;

public class KeepAliveIndicatorView extends View {
	private float scale = 1f;
	private float pulseSpeed = 0.04f;
	private boolean scalingDown = true;
	private ArgbEvaluator argbEvaluator = new ArgbEvaluator();

	private final int accentColor = getResources().getColor(R.color.accent);
	private final int warningColor = getResources().getColor(R.color.warning_red);
	private int currentColor = accentColor;

	private Date lastKeepAliveDate = new Date();
	private Paint circlePaint = new Paint();

	public KeepAliveIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);

		circlePaint.setAntiAlias(true);
		circlePaint.setColor(getResources().getColor(R.color.accent));
		circlePaint.setStyle(Paint.Style.FILL);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		circlePaint.setColor(currentColor);
		// Radius is half the width times a value from 0.5 to 1. With a width of 100 and scale 0.5,
		// the radius is 50 * 0.75 = 37.5.
		canvas.drawCircle(
				getMeasuredWidth() / 2,
				getMeasuredHeight() / 2,
				getMeasuredWidth() / 2 * lerp(0.5f, 1f),
				circlePaint);

		updatePulseColor();
		stepPulseScale();

		// Requesting another frame from inside onDraw keeps the animation running while the view
		// is shown.
		postInvalidate();
	}

	public void resetKeepAliveTime() {
		lastKeepAliveDate = new Date();
	}

	private float lerp(float start, float end) {
		return ((end - start) * scale) + start;
	}

	private void updatePulseColor() {
		if ((new Date().getTime() - lastKeepAliveDate.getTime()) < 1000) {
			pulseSpeed += 0.0005f;
			if (pulseSpeed > 0.04f) {
				pulseSpeed = 0.04f;
			}
		} else {
			pulseSpeed -= 0.0005f;
			if (pulseSpeed < 0.02f) {
				pulseSpeed = 0.02f;
			}
		}
		// Maps the speed onto a color blend: 0.02 gives warning red, 0.04 gives the accent, and
		// 0.03 gives the midpoint. At 0.0005 per frame, a full swing takes 40 frames.
		currentColor = (Integer) argbEvaluator.evaluate((pulseSpeed - 0.02f) / 0.02f, warningColor, accentColor);
	}

	private void stepPulseScale() {
		// The speed clamp sets exactly 0.02f and the upward bounce sets exactly 1f, so these float
		// comparisons can match, and the circle rests at full size.
		if (scale == 1f && pulseSpeed == 0.02f) {
			return;
		}
		if (scalingDown) {
			scale -= pulseSpeed;
			if (scale < 0) {
				// Reflects off zero so the overshoot is kept: 0.01 - 0.04 = -0.03 becomes 0.03.
				scale = 0 - scale;
				scalingDown = false;
			}
		} else {
			scale += pulseSpeed;
			if (scale > 1) {
				// At the lowest speed the scale snaps to 1 so the rest check above can match.
				// Otherwise it reflects, so 0.98 + 0.04 = 1.02 becomes 0.98.
				if (pulseSpeed == 0.02f) {
					scale = 1f;
				} else {
					scale = 2 - scale;
				}
				scalingDown = true;
			}
		}
	}
}

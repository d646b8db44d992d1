/*
 * A SeekBar whose base progress runs in hundredths of a step, so it can glide between whole
 * values, with a bubble above the track showing the current value. setProgress, getProgress,
 * setMin and setMax work in caller units. These are divided by a multiplier (default 1) into
 * steps, scaled by 100, and shifted by minOffset so the base starts at zero. The thumb is made
 * transparent. After a touch, the listener animates the base progress: a tap slides from the old
 * step to the new one, and a drag slides from the exact position to the rounded step.
 * setProgressWithAnimation uses the same animator.
 */
package com.brivibex.elstat.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.SeekBar;

import com.brivibex.elstat.live.oem.R;

public class SeekBarWithValue extends SeekBar {
	/**
	 * viewWidth and viewHeight hold the base SeekBar's measured size before the bubble is added.
	 * minOffset is the minimum in hundredths.
	 */
	private int viewWidth, viewHeight, minOffset, multiplier;
	private Rect trackRect = new Rect();
	private Rect valueTextBounds = new Rect();
	private Point thumbPosition = new Point();

	private Paint valuePaint = new Paint();
	private Paint bubblePaint = new Paint();

	/**
	 * If this is null, measuring and drawing fall back to the plain SeekBar.
	 */
	private Bitmap bubbleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bubble);
	private ValueAnimator progressAnimator;

	public SeekBarWithValue(Context context) {
		super(context);

		valuePaint.setColor(Color.WHITE);
		valuePaint.setTextSize((int) getResources().getDimension(R.dimen.text_size_large));
		valuePaint.setAntiAlias(true);
		bubblePaint.setAntiAlias(true);

		setThumb(getResources().getDrawable(android.R.color.transparent));
		setOnSeekBarChangeListener(getOnSeekBarChangeListener());
	}

	public SeekBarWithValue(Context context, AttributeSet attrs) {
		super(context, attrs);

		valuePaint.setColor(Color.WHITE);
		valuePaint.setTextSize((int) getResources().getDimension(R.dimen.text_size_large));
		valuePaint.setAntiAlias(true);
		bubblePaint.setAntiAlias(true);

		setThumb(getResources().getDrawable(android.R.color.transparent));
		setOnSeekBarChangeListener(getOnSeekBarChangeListener());
	}

	public SeekBarWithValue(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		valuePaint.setColor(Color.WHITE);
		valuePaint.setTextSize((int) getResources().getDimension(R.dimen.text_size_large));
		valuePaint.setAntiAlias(true);
		bubblePaint.setAntiAlias(true);

		setThumb(getResources().getDrawable(android.R.color.transparent));
		setOnSeekBarChangeListener(getOnSeekBarChangeListener());
	}

	private OnSeekBarChangeListener getOnSeekBarChangeListener() {
		return new OnSeekBarChangeListener() {
			// Counts progress changes since the touch began, capped at 2. Fewer than two is
			// treated as a tap rather than a drag.
			int changeCount;
			int lastProgress;

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if(changeCount < 2) {
					changeCount++;
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// A whole step, through the overridden getProgress.
				lastProgress = seekBar.getProgress();
				changeCount = 0;

				// Cancelling stops a running slide from fighting the user's touch.
				if (progressAnimator != null && progressAnimator.isRunning()) {
					progressAnimator.cancel();
				}
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if(changeCount < 2) {
					animateProgress(seekBar, lastProgress, seekBar.getProgress(), true);
					progressAnimator.start();
				} else if(seekBar instanceof SeekBarWithValue){
					// Slides from the exact hundredths to the nearest step. With minOffset 0, a
					// base of 347 gives getProgress (347 + 50) / 100 = 3, so it animates 347 to
					// 300.
					animateProgress(seekBar, ((SeekBarWithValue) seekBar).getSmoothProgress(), seekBar.getProgress() * 100,false);
					progressAnimator.start();
			}
			}
		};
	}

	/**
	 * Only builds the animator; each caller starts it. For a plain SeekBar, progressAnimator is
	 * left as it was.
	 */
	private void animateProgress(final SeekBar seekBar, int from, int to, boolean inWholeSteps) {
		if(seekBar instanceof SeekBarWithValue) {
			// With inWholeSteps set, from and to are whole steps and are scaled by 100. Otherwise they
			// are already in hundredths.
			int multiplier = inWholeSteps ? 100 : 1;
			progressAnimator = ValueAnimator.ofInt(from * multiplier, to * multiplier);
			progressAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
			progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					// Animated values include minOffset; setSmoothProgress removes it.
					final int value = (Integer) animation.getAnimatedValue();
					((SeekBarWithValue) seekBar).setSmoothProgress(value);
				}
			});
		}
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		if (bubbleBitmap != null) {
			viewWidth = getMeasuredWidth();
			viewHeight = getMeasuredHeight();

			// Adds room above the track for the bubble.
			setMeasuredDimension(viewWidth, viewHeight + bubbleBitmap.getHeight());
		}
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		if (bubbleBitmap != null) {
			// Insetting the track by half a bubble on each side keeps a bubble centered on any
			// track point inside the view, and starts the track below the bubble.
			trackRect.left = bubbleBitmap.getWidth() / 2;
			trackRect.top = bubbleBitmap.getHeight() + getPaddingTop();
			trackRect.right = viewWidth - bubbleBitmap.getWidth() / 2;
			trackRect.bottom = trackRect.top + viewHeight - getPaddingBottom() - getPaddingTop();

			Drawable drawable = getProgressDrawable();
			drawable.setBounds(trackRect.left, trackRect.top, trackRect.right, trackRect.bottom);
			drawable.draw(canvas);

			// The bubble's left edge is the progress fraction times the track width. Because the
			// track starts half a bubble in, the bubble's center lands on the progress point: 500
			// of 1000 on a 400 px track gives x = 200.
			float progressPoint = (float) super.getProgress() / (float) super.getMax();
			progressPoint = progressPoint * trackRect.width();
			thumbPosition.x = (int) progressPoint;
			thumbPosition.y = getPaddingTop();

			canvas.drawBitmap(bubbleBitmap, thumbPosition.x, thumbPosition.y, bubblePaint);

			// Centered horizontally in the bubble, with the baseline at the bubble's mid-height.
			String text = String.valueOf(getProgressValue());
			valuePaint.getTextBounds(text, 0, text.length(), valueTextBounds);
			canvas.drawText(text,
					thumbPosition.x + bubbleBitmap.getWidth() / 2 - valueTextBounds.width() / 2,
					thumbPosition.y + bubbleBitmap.getHeight() / 2,
					valuePaint);
		} else {
			super.onDraw(canvas);
		}
	}

	public void setProgressWithAnimation(int progress) {

		if(progressAnimator != null && progressAnimator.isRunning()) {
			progressAnimator.cancel();
		}
		// Caller units become whole steps here. With multiplier 5, a progress of 25 becomes step
		// 5, and the animation runs to 500 hundredths.
		animateProgress(this, getProgress(), progress / getMultiplier(),true);
		progressAnimator.start();
	}

	@Override
	public void setMin(int min) {
		// With min 10 and multiplier 5, minOffset is 10 * 100 / 5 = 200.
		this.minOffset = min * 100 / getMultiplier();
	}

	@Override
	public synchronized void setMax(int max) {
		// Subtracts minOffset, so setMin must come first. With max 50, multiplier 5 and min 10,
		// the base max is 1000 - 200 = 800.
		super.setMax(max * 100 / getMultiplier() - minOffset);
	}

	@Override
	public synchronized int getProgress() {
		// Adding 50 before dividing rounds to the nearest step. A base of 800 with minOffset 200
		// gives 8 + 2 = 10.
		return ((super.getProgress() + 50) / 100) + (minOffset / 100);
	}

	public synchronized int getProgressValue()
	{
		return getProgress() * getMultiplier();
	}

	@Override
	public synchronized void setProgress(int progress) {
		// With progress 25, multiplier 5 and minOffset 200, the base is 500 - 200 = 300.
		super.setProgress((progress * 100 / getMultiplier()) - minOffset);
	}

	private synchronized void setSmoothProgress(int progress) {
		super.setProgress(progress - minOffset);
	}

	private synchronized int getSmoothProgress() {
		return super.getProgress() + minOffset;
	}

	public void setMultiplier(int multiplier) {
		this.multiplier = multiplier;
	}

	private int getMultiplier()
	{
		// An unset multiplier of 0 counts as 1, so the divisions above never divide by zero.
		return multiplier != 0 ? multiplier : 1;
	}

}

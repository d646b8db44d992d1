/*
 * Draws a looping setup diagram: a caption, a device picture scaled to the view width, and a node
 * picture that fades in, rises and shrinks toward the device, then fades out, repeating every
 * three seconds. onMeasure must run before drawing because it fills destRect, and every position
 * and size is derived from that rectangle. Both pictures are decoded on first use and then kept.
 * onMeasure reads the device picture's size through a bounds-only decode. Each onDraw requests the
 * next frame.
 */
package com.brivibex.elstat.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import com.brivibex.elstat.live.oem.R;

public class NexoNodeSetUpAnimation extends View {
	private Bitmap nodeBitmap;
	private Bitmap deviceBitmap;
	private Rect deviceSourceRect;

	/**
	 * The device picture's drawn area: inset by the margin, as wide as the view minus two margins,
	 * with a height that keeps the picture's aspect ratio.
	 */
	private Rect destRect = new Rect();
	private int margin = getResources().getDimensionPixelSize(R.dimen.margin_large);
	private Paint bitmapPaint = new Paint();
	private TextPaint textPaint;

	private Interpolator interpolator;
	/**
	 * Zero means the first frame has not been drawn yet; the loop's clock starts from that frame.
	 */
	private long startTime;

	public NexoNodeSetUpAnimation(Context context, AttributeSet attrs) {
		super(context, attrs);

		bitmapPaint.setAntiAlias(true);
		bitmapPaint.setFilterBitmap(true);

		textPaint = new TextPaint();
		textPaint.setColor(ContextCompat.getColor(context, R.color.text_default));
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(getResources().getDimension(R.dimen.text_size_xlarge));
		textPaint.setTypeface(Typeface.create("sans-serif-condensed", Typeface.BOLD));
		textPaint.setTextAlign(Paint.Align.CENTER);

		interpolator = new AccelerateDecelerateInterpolator();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (startTime == 0L) {
			startTime = SystemClock.elapsedRealtime();
		}

		drawCaption(canvas);
		drawDevice(canvas);

		final long duration = 3000;
		// Loop position from 0 to 1. For example, 4500 ms elapsed gives 1500 % 3000, which is 0.5.
		float pullProgress = (SystemClock.elapsedRealtime() - startTime) % duration / (float) duration;
		drawNode(canvas, pullProgress);

		postInvalidate();
	}

	private void drawDevice(Canvas canvas) {
		if (deviceBitmap == null) {
			deviceBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.setup_diagram_device);
			deviceSourceRect = new Rect(0, 0, deviceBitmap.getWidth(), deviceBitmap.getHeight());
		}
		canvas.drawBitmap(deviceBitmap, deviceSourceRect, destRect, null);
	}

	private void drawCaption(Canvas canvas) {
		// Uses only destRect's width and height, not its offset. The caption is centered at 40% of
		// the width, with its baseline at 1.6 times the height, in the lower half that onMeasure
		// reserves.
		canvas.drawText(getContext().getString(R.string.msg_nexo_node_plug_it_here),
				destRect.width() * 0.4f,
				destRect.height() * 1.6f,
				textPaint);
	}

	private void drawNode(Canvas canvas, float progress) {
		if (nodeBitmap == null) {
			nodeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.setup_diagram_node);
		}

		// Base scale that makes the node 75% as tall as the drawn device.
		float scale = 0.75f * destRect.height() / nodeBitmap.getHeight();
		float alpha;
		float translate;

		// Three eased phases of about a third each: fade in at the start spot, move at full
		// opacity, then fade out at the end spot. At progress 0.495, the middle phase gets (0.495
		// - 0.33) / 0.33 = 0.5, and this interpolator maps 0.5 to 0.5.
		if (progress < 0.33f) {
			translate = 0f;
			alpha = interpolator.getInterpolation(progress / 0.33f);
		} else if (progress < 0.66f) {
			alpha = 1f;
			translate = interpolator.getInterpolation((progress - 0.33f) / 0.33f);
		} else {
			alpha = 1f - interpolator.getInterpolation((progress - 0.66f) / 0.33f);
			translate = 1f;
		}

		bitmapPaint.setAlpha((int) (alpha * 255));
		// As translate goes from 0 to 1, the node moves from 1.25 device heights down to 0.215,
		// and right by about 2% of the device width.
		float deltaX = margin + destRect.width() * 0.6725f + destRect.width() * translate * 0.020500004f;
		float deltaY = margin + destRect.height() * 1.25f - destRect.height() * translate * 1.035f;
		// Shrinks with translate: at the end the node is 0.75 - 0.27 = 0.48 device heights tall.
		scale += destRect.height() * translate * -0.27f / nodeBitmap.getHeight();
		// Save and restore keep the translate and scale from staying on the canvas after this
		// call.
		canvas.save();
		canvas.translate(deltaX, deltaY);
		canvas.scale(scale, scale);
		canvas.drawBitmap(nodeBitmap, 0f, 0f, bitmapPaint);
		canvas.restore();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		BitmapFactory.Options options = getDevicePictureBoundsOptions();

		int desiredWidth = MeasureSpec.getSize(widthMeasureSpec) - margin * 2;
		// Multiplying before dividing keeps integer precision. A 400x300 picture with a desired
		// width of 800 gives a height of 800 * 300 / 400 = 600.
		int desiredHeight = desiredWidth * options.outHeight / options.outWidth;

		destRect.set(margin,
				margin,
				margin + desiredWidth,
				margin + desiredHeight);

		// Twice the device height, leaving the lower half for the caption and the node's starting
		// position.
		setMeasuredDimension(desiredWidth + margin * 2, desiredHeight * 2 + margin * 2);
	}

	private BitmapFactory.Options getDevicePictureBoundsOptions() {
		BitmapFactory.Options deviceBitmapBoundsOptions = new BitmapFactory.Options();
		// Bounds-only decoding fills outWidth and outHeight without loading pixels. The returned
		// bitmap is null in this mode, so it is ignored.
		deviceBitmapBoundsOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(), R.drawable.setup_diagram_device, deviceBitmapBoundsOptions);
		return deviceBitmapBoundsOptions;
	}
}

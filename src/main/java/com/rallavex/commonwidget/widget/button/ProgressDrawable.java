/*
 * A square drawable of side size whose state picks what draw() renders: 0 draws nothing, 1 draws a
 * 100-degree arc turned by rotation, 2 draws a check mark, and 3 draws a cross from two diagonals.
 * startSpinning switches to state 1, applies the color, makes the host button unclickable and runs
 * a repeating animator that turns the arc and redraws each frame. All paths are built once from
 * size in the constructor.
 */
package com.rallavex.commonwidget.widget.button;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.widget.Button;

public class ProgressDrawable extends Drawable {
	/**
	 * rotation is in degrees about (centerX, centerY), which is the middle of the square.
	 */
	private float size, rotation, centerX, centerY, checkPathLength, crossPathLength;
	private Path checkPath, crossPath1, crossPath2;
	private RectF bounds;
	private int state = 0;
	private Paint paint;
	private int color = Color.WHITE;
	private int defaultColor = Color.RED;
	private ValueAnimator animator;
	private Button button;
	private Animatable animatable;

	public ProgressDrawable(float size, Button button) {
		this.size = size;
		this.rotation = 0;
		this.button = button;
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4);

		bounds = new RectF(0, 0, this.size, this.size);
		centerX = this.size / 2;
		centerY = this.size / 2;
		buildPaths();
	}

	/**
	 * Coordinates are fractions of size; with size 40 the check runs from (40,8) to (16,32) to
	 * (0,16), and each cross stroke spans 4 to 36 diagonally.
	 */
	private void buildPaths() {
		checkPath = new Path();
		checkPath.moveTo(1.0f * size, 0.2f * size);
		checkPath.lineTo(0.4f * size, 0.8f * size);
		checkPath.lineTo(0f * size, 0.4f * size);

		PathMeasure meas = new PathMeasure(checkPath, false);
		checkPathLength = meas.getLength();

		crossPath1 = new Path();
		crossPath1.moveTo(0.9f * size, 0.9f * size);
		crossPath1.lineTo(0.1f * size, 0.1f * size);

		meas.setPath(crossPath1, false);
		crossPathLength = meas.getLength();

		crossPath2 = new Path();
		crossPath2.moveTo(0.9f * size, 0.1f * size);
		crossPath2.lineTo(0.1f * size, 0.9f * size);
	}

	@Override
	public int getIntrinsicHeight() {
		return (int) size;
	}

	@Override
	public int getIntrinsicWidth() {
		return (int) size;
	}

	@Override
	public void draw(Canvas canvas) {
		if (state == 0) {
			return;
		}
		if (state == 1) {
			// The arc starts at -90 degrees (the top) and sweeps 100 degrees clockwise before the
			// rotation is applied.
			float angle = 100;
			canvas.save();
			canvas.rotate(rotation, centerX, centerY);
			canvas.drawArc(bounds, -90, angle, false, paint);
			canvas.restore();
			return;
		}
		if (state == 2) {
			canvas.drawPath(checkPath, paint);
			paint.setPathEffect(null);
			return;
		}
		if (state == 3) {
			canvas.drawPath(crossPath1, paint);
			canvas.drawPath(crossPath2, paint);
			paint.setPathEffect(null);
		}
	}


	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	public void startSpinning() {
		state = 1;
		paint.setColor(this.color);
		// stopSpinning does not make the button clickable again.
		button.setClickable(false);
		// The animator is built on the first call and reused on later ones.
		if (animator == null) {
			animator = ValueAnimator.ofFloat(0, 1);
			animator.setDuration(2000);
			animator.setRepeatCount(ValueAnimator.INFINITE);
			animator.setRepeatMode(ValueAnimator.RESTART);
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator valueAnimator) {
					// The animated 0..1 value is not read, so the spin speed is 5 degrees per
					// frame update and depends on frame rate, not on the 2000 ms duration.
					rotation += 5;
					invalidateSelf();
				}
			});
		}
		animator.start();
	}

	public void stopSpinning() {
		if (animator != null && animator.isRunning()) {
			animator.end();
		}
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setAnimatable(Animatable animatable) {
		this.animatable = animatable;
	}
}

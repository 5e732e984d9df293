/*
 * A button that shows a spinning ProgressDrawable as its left compound drawable, sized to the text
 * size and tinted with the text color. start() shows the spinner, stop() only calls the finish
 * listener, and detaching from the window ends the spin animation.
 */
package com.rallavex.commonwidget.widget.button;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Animatable;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

public class ProgressButton extends AppCompatButton implements Animatable {
	private ProgressDrawable drawable;
	private OnAnimFinishListener animFinishListener;

	public ProgressButton(Context context) {
		super(context);
		initDrawable();
	}

	public ProgressButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initDrawable();
	}

	public ProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initDrawable();
	}

	private void initDrawable() {
		// Size is the text size in pixels, and the color is read once here, so later text color
		// changes do not reach the spinner.
		drawable = new ProgressDrawable(getTextSize(), this);
		drawable.setColor(getCurrentTextColor());
		drawable.setAnimatable(this);
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
	}

	public void showProgress() {
		// The spinner goes in the left slot as a size-by-size square, with 20 px between it and
		// the text.
		setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
		setCompoundDrawablePadding(20);
		drawable.startSpinning();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		drawable.stopSpinning();
	}


	@Override
	public boolean isRunning() {
		return false;
	}

	@Override
	public void start() {
		showProgress();
	}

	@Override
	public void stop() {
		if (animFinishListener != null) {
			animFinishListener.onFinish();
		}
	}

	public interface OnAnimFinishListener {
		void onFinish();
	}

	public void setOnAnimFinishListener(OnAnimFinishListener animFinishListener) {
		this.animFinishListener = animFinishListener;
	}
}

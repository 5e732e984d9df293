/*
 * A text view that, when tapped, starts a seconds countdown from 60 and then notifies its
 * listener. It ignores taps until the countdown ends or reset is called. onClick saves the current
 * text and posts the tick runnable, which reposts itself once a second. reset and detaching remove
 * that runnable, and remaining above zero marks a running countdown.
 */
package com.common.module.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;

/**
 * 获取验证码按钮：点击后倒计时，倒计时期间不可点击
 */
public class CountDownTextView extends AppCompatTextView implements View.OnClickListener {

    private static final int SECONDS = 60;

    public interface OnCountDownClickedListener {
        void onCountDownClicked();
    }

    private OnCountDownClickedListener listener;
    private CharSequence originalText;
    private int remaining;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Stops at 1 rather than 0: with 60 seconds the view shows 60s down to 1s, and the
            // tick that finds 1 calls reset instead of showing 0s.
            if (remaining <= 1) {
                reset();
                return;
            }
            setText(--remaining + "s");
            postDelayed(this, 1000);
        }
    };

    public CountDownTextView(Context context) {
        this(context, null);
    }

    public CountDownTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setOnCountDownClickedListener(OnCountDownClickedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // A running countdown swallows taps, so the listener fires at most once per countdown.
        if (remaining > 0) return;
        // Saved before the seconds text replaces it, so reset can put the label back.
        originalText = getText();
        remaining = SECONDS;
        setText(remaining + "s");
        postDelayed(tick, 1000);
        if (listener != null) listener.onCountDownClicked();
    }

    /**
     * Stops the countdown and restores the original text, so the user can ask again straight away.
     */
    public void reset() {
        removeCallbacks(tick);
        // Only a running countdown has text to restore; with remaining at 0 the label is left as
        // it is.
        if (remaining > 0) setText(originalText);
        remaining = 0;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the pending tick keeps it from running on a view that is no longer attached.
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }
}

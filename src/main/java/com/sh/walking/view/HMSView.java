/*
 * Shows HH:mm:ss counting up a second at a time from a given time. start() sets the time and posts
 * tick, which adds 1000 ms, redraws, queues itself again and then reports. Detaching removes the
 * queued tick, so after reattaching the clock needs start() again.
 */
package com.sh.walking.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 服务器时钟：从服务器时间开始每秒走动，显示时:分:秒
 */
public class HMSView extends AppCompatTextView {

    public interface TimeListener {
        /**
         * @param sec the clock's time after this tick, in the unit start() was given
         */
        void onTick(long sec);
    }

    /**
     * Formats in the device's default time zone, so the same milliseconds show different hours on
     * devices set to different zones.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);
    private long time;
    private TimeListener listener;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            time += 1000;
            setText(format.format(new Date(time)));
            // The next tick is queued before the listener runs, so a listener that calls start()
            // removes it and restarts cleanly.
            postDelayed(this, 1000);
            if (listener != null) listener.onTick(time);
        }
    };

    public HMSView(Context context) {
        super(context);
    }

    public HMSView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the given time (milliseconds) and moves it on by a second every second; a new call starts over.
     */
    public void start(long serverTime, TimeListener listener) {
        // Removing any queued tick first keeps a single chain running. Otherwise each call would
        // add another second per second.
        removeCallbacks(tick);
        this.time = serverTime;
        this.listener = listener;
        setText(format.format(new Date(time)));
        postDelayed(tick, 1000);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }
}

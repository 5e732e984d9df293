/*
 * Stand-in for the Baidu map SDK's MapView (com.baidu.mapapi.map), a plain stand-in: a blank map surface (child 0)
 * and a logo (child 1), with the BaiduMap's markers and info window drawn over them as pictures.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MapView extends FrameLayout {

    private final BaiduMap map;
    private final Point lastTouch = new Point();

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        map = new BaiduMap(this);
        View surface = new View(context);
        surface.setBackgroundColor(Color.rgb(0xF5, 0xF3, 0xF0));
        surface.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                lastTouch.set((int) event.getX(), (int) event.getY());
                return false;
            }
        });
        surface.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                map.onMapTapped(lastTouch);
            }
        });
        addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        TextView logo = new TextView(context);
        logo.setText("百度地图");
        addView(logo, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START));
    }

    public BaiduMap getMap() {
        return map;
    }

    /** The plain map has no scale bar. */
    public void showScaleControl(boolean show) {
    }

    /** The plain map has no zoom buttons. */
    public void showZoomControls(boolean show) {
    }

    /**
     * Ignored here; in the SDK it turns a loaded custom map style on or off.
     */
    public static void setMapCustomEnable(boolean enable) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.clear();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        post(new Runnable() {
            @Override
            public void run() {
                map.onShown();
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        map.layoutOverlays();
    }
}

/*
 * A FrameLayout that switches between its own XML children and two overlays, a progress bar and a
 * message text, according to a status code. setStatus stores the code, updates the message text
 * and sets every child's visibility. The setters for the texts and the reload listener can be
 * called at any time.
 */
package com.rallavex.commonwidget.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载布局：在内容之上显示加载中、空数据或错误。
 * Status: 0 content, 1 empty, 2 error, 3 no network, 4 loading.
 */
public class LoadingLayout extends FrameLayout {

    public static final int SUCCESS = 0;
    public static final int EMPTY = 1;
    public static final int ERROR = 2;
    public static final int NO_NETWORK = 3;
    public static final int LOADING = 4;

    public interface OnReloadListener {
        void onReload(View v);
    }

    private final ProgressBar loadingView;
    private final TextView messageView;
    private String emptyText = "暂无数据";
    private String errorText = "加载失败，点击重试";
    private int status = SUCCESS;
    private OnReloadListener reloadListener;

    public LoadingLayout(Context context) {
        this(context, null);
    }

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadingView = new ProgressBar(context);
        messageView = new TextView(context);
        messageView.setTextColor(Color.parseColor("#999999"));
        messageView.setGravity(Gravity.CENTER);
        messageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the message retries only in the ERROR and NO_NETWORK states; an EMPTY
                // message ignores taps.
                if (reloadListener != null && (status == ERROR || status == NO_NETWORK)) reloadListener.onReload(v);
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The overlays are added only here, after the XML children, so a layout built in code
        // without inflation never gets them.
        addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        addView(messageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        setStatus(status);
    }

    public void setStatus(int status) {
        this.status = status;
        if (status == EMPTY) messageView.setText(emptyText);
        // NO_NETWORK shows the same errorText as ERROR.
        if (status == ERROR || status == NO_NETWORK) messageView.setText(errorText);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == loadingView) {
                child.setVisibility(status == LOADING ? VISIBLE : GONE);
            } else if (child == messageView) {
                child.setVisibility(status == EMPTY || status == ERROR || status == NO_NETWORK ? VISIBLE : GONE);
            } else {
                // Any child that is not an overlay counts as content. For example, ERROR hides the
                // content and the progress bar and shows the message, and an unknown code such as
                // 7 hides every child.
                child.setVisibility(status == SUCCESS ? VISIBLE : GONE);
            }
        }
    }

    public int getStatus() {
        return status;
    }

    public void setEmptyText(String text) {
        emptyText = text;
        // The new text shows at once only when EMPTY is the current status; otherwise it waits for
        // the next setStatus(EMPTY).
        if (status == EMPTY) messageView.setText(text);
    }

    public void setErrorText(String text) {
        errorText = text;
        if (status == ERROR || status == NO_NETWORK) messageView.setText(text);
    }

    public void setOnReloadListener(OnReloadListener listener) {
        reloadListener = listener;
    }
}

/*
 * Provides a full-screen dialog fragment in which a subclass's content view sits between two
 * clickable scrim views. Placement, scrim color, outside-tap dismissal and back-key dismissal are
 * set through chained setters. onCreateView inflates the frame, binds the scrims and asks the
 * subclass for its content. It then reapplies the stored color and gravity, because setters called
 * before that point only record values. Gravity, the outside-tap flag and the scrim color survive
 * recreation through the saved state bundle.
 */
package com.sh.walking.ui.dialog;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sh.walking.R;

/**
 * @des 基础的 Dialog
 */
public abstract class BaseDialog extends DialogFragment implements View.OnClickListener {
    //外部布局容器
    private View topScrim;
    private View bottomScrim;
    // 内容布局容器
    protected LinearLayout contentLayout;
    //默认背景颜色
    private int defaultScrimColor = Color.parseColor("#66000000");

    // 衍生变量
    private int gravity = 2;
    private boolean canceledOnTouchOutside = true;
    private boolean backDismissEnabled = true;
    private int scrimColor = this.defaultScrimColor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AppTheme_Translucent);
        // A key missing from the bundle falls back to the same default the field starts with. This
        // pairs with onSaveInstanceState, which writes only non-default values.
        if (savedInstanceState != null) {
            gravity = savedInstanceState.getInt("DFF:gravity", 2);
            canceledOnTouchOutside = savedInstanceState.getBoolean("DFF:CanceledOnTouchOutside", true);
            scrimColor = savedInstanceState.getInt("DFF:ColorScrim", defaultScrimColor);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //这里要注意分别使用默认值判断，避免重写初始值
        if (gravity != 2) {
            outState.putInt("DFF:gravity", gravity);
        }
        if (!canceledOnTouchOutside) {
            outState.putBoolean("DFF:CanceledOnTouchOutside", canceledOnTouchOutside);
        }
        if (scrimColor != defaultScrimColor) {
            outState.putInt("DFF:ColorScrim", scrimColor);
        }
    }

    /**
     * 初始化Content部分的View
     *
     * @param parent 内容布局的父布局
     * @return 内容布局
     */
    public abstract View createContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState);

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_dialog_fullscreen, container, false);
        bindViews(rootView);
        // The subclass gets contentLayout as a parent for layout params but must not attach the
        // view itself. The view is added right after, and adding a view that already has a parent
        // throws.
        View contentView = createContentView(inflater, contentLayout, savedInstanceState);
        contentLayout.addView(contentView);
        //这里就不将popup的事件向下传递了
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //这里的点击事件不给别人处理是用来区分contentView和外部Scrim布局的
            }
        });
        // Every back key down is consumed, and it dismisses only when backDismissEnabled is true.
        // Other keys and the back up event return false and go on to the dialog's normal handling.
        this.getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    dismissIfEnabled();
                    return true;
                }
                return false;
            }
        });
        // Reapplies the values from earlier setter calls or restored state now that the scrim
        // views exist. Before this point both setters only stored the values, because the views
        // were still null.
        setScrimColor(scrimColor);
        setGravity(gravity);
        return rootView;
    }

    protected void dismissIfEnabled() {
        if (backDismissEnabled) {
            dismiss();
        }
    }

    /**
     * Must run before setScrimColor and setGravity can touch the views. The three listeners route
     * scrim and container taps to onClick.
     */
    private void bindViews(View view) {
        topScrim = view.findViewById(R.id.v_top_scrim);
        contentLayout = view.findViewById(R.id.ll_content);
        bottomScrim = view.findViewById(R.id.v_bottom_scrim);

        topScrim.setOnClickListener(this);
        contentLayout.setOnClickListener(this);
        bottomScrim.setOnClickListener(this);
        updateContentLayout();
    }

    /**
     * Gravity 4 makes the content fill both directions, and any other value keeps full width with
     * wrapped height. Does nothing before bindViews has run.
     */
    private void updateContentLayout() {
        if (contentLayout != null) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
            if (gravity == 4) {  //如果全屏，则设置高度为最大
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            contentLayout.setLayoutParams(layoutParams);
        }
    }

    /**
     * 设置背景颜色
     *
     * @param scrimColor 颜色值
     */
    public BaseDialog setScrimColor(@ColorInt int scrimColor) {
        this.scrimColor = scrimColor;
        if (topScrim != null) {
            topScrim.setBackgroundColor(this.scrimColor);
            bottomScrim.setBackgroundColor(this.scrimColor);
            contentLayout.setBackgroundColor(this.scrimColor);
        }
        return this;
    }

    /**
     * 设置位置，取值 1、2、3、4，其余按 2 处理；为 4 时内容铺满
     *
     * @param gravity 位置
     */
    public BaseDialog setGravity(int gravity) {
        boolean top = false;
        boolean bottom = true;
        // setGravity(3) shows only the top scrim, 1 only the bottom one, 4 neither, and 2 or any
        // other number both. The value is stored as given even in the default branch, so
        // setGravity(7) saves 7 and behaves like 2.
        switch (gravity) {
            case 1:
                this.gravity = gravity;
                top = false;
                bottom = true;
                break;
            case 3:
                this.gravity = gravity;
                top = true;
                bottom = false;
                break;
            case 4:
                this.gravity = gravity;
                top = false;
                bottom = false;
                break;
            default:
                this.gravity = gravity;
                top = true;
                bottom = true;
                break;
        }
        updateContentLayout();
        updateScrimVisibility(top, bottom);
        return this;
    }

    private void updateScrimVisibility(boolean top, boolean bottom) {
        // Returns early before the views are bound; the call made from onCreateView applies the
        // visibility later.
        if (bottomScrim == null) return;
        bottomScrim.setVisibility(bottom ? View.VISIBLE : View.GONE);
        topScrim.setVisibility(top ? View.VISIBLE : View.GONE);
    }

    /**
     * 设置是否点击CanceledOnTouch外部进行消失
     */
    public BaseDialog setCanceledOnTouchOutside(boolean cancel) {
        // Enabling outside-tap dismissal also makes the fragment cancelable, while disabling it
        // leaves cancelable unchanged.
        if (cancel && !isCancelable()) {
            this.setCancelable(true);
        }
        this.canceledOnTouchOutside = cancel;
        return this;
    }

    public void setBackDismissEnabled(boolean backDismissEnabled) {
        this.backDismissEnabled = backDismissEnabled;
    }

    @CallSuper
    @Override
    public void onClick(View v) {
        // A tap on either scrim or on the bare content container dismisses when outside taps are
        // allowed. Taps on the subclass's content view never reach here, because that view
        // consumes its own clicks. Subclasses that override this must call super to keep this
        // behavior.
        switch (v.getId()) {
            case R.id.ll_content:
            case R.id.v_bottom_scrim:
            case R.id.v_top_scrim:
                if (canceledOnTouchOutside) {
                    dismiss();
                }
                break;
        }
    }
}

/*
 * A settings row laid out horizontally: an icon-and-label text on the left, then a grey count and
 * an arrow on the right. Only the count view is kept as a field, so setCount is the one thing a
 * caller can change after construction. The label and the icon come only from the XML attributes.
 */
package com.rallavex.commonwidget.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallavex.commonwidget.R;
import com.rallavex.commonwidget.util.DimenUtil;

/**
 * 设置项：图标 + 标签，右侧显示数量和箭头。Attributes: labelText, labelIcon.
 */
public class LabelTextView extends LinearLayout {

    private final TextView countView;

    public LabelTextView(Context context) {
        this(context, null);
    }

    public LabelTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LabelTextView);
        String label = a.getString(R.styleable.LabelTextView_labelText);
        Drawable icon = a.getDrawable(R.styleable.LabelTextView_labelIcon);
        a.recycle();

        int padding = DimenUtil.dp2px(context, 15);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(padding, padding, padding, padding);
        // Makes the row itself clickable, so a click listener set on it receives taps on any part
        // of the row.
        setClickable(true);

        TextView labelView = new TextView(context);
        labelView.setTextColor(Color.parseColor("#333333"));
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        labelView.setText(label);
        // The icon sits left of the label at its intrinsic size; a missing labelIcon attribute
        // gives null and so no icon.
        labelView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        labelView.setCompoundDrawablePadding(DimenUtil.dp2px(context, 10));
        // Zero width with weight 1 gives the label all the space the count and arrow don't use,
        // which pushes them to the right edge.
        addView(labelView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        countView = new TextView(context);
        countView.setTextColor(Color.parseColor("#999999"));
        countView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        addView(countView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        TextView arrowView = new TextView(context);
        arrowView.setTextColor(Color.parseColor("#999999"));
        arrowView.setText(" 〉");
        addView(arrowView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * The count shown on the right; null or empty blanks it.
     */
    public void setCount(String count) {
        countView.setText(TextUtils.isEmpty(count) ? "" : count);
    }
}

/*
 * A title bar built entirely in code from five child views inside a RelativeLayout: a back label
 * on the left, a title or a search box in the middle, and a text or an image button on the right.
 * The constructor reads the XML attributes, creates and positions each child, and wires the three
 * clickable ones to onClick. onClick turns a tap into an action code for the OnTitleBarListener.
 * The getters hand out the children so callers can change text, hints or images after
 * construction.
 */
package com.rallavex.commonwidget.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallavex.commonwidget.R;
import com.rallavex.commonwidget.util.DimenUtil;

/**
 * 标题栏：左侧返回按钮，中间标题（或搜索框），右侧文字或图片按钮。
 * Attributes: centerText, centerSearch, rightText, rightImage, showBack.
 */
public class CommonTitleBar extends RelativeLayout implements View.OnClickListener {

    /** action: the left (back) button */
    public static final int ACTION_LEFT_BUTTON = 2;
    /** action: the right text */
    public static final int ACTION_RIGHT_TEXT = 3;
    /** action: the right image button */
    public static final int ACTION_RIGHT_BUTTON = 4;

    public interface OnTitleBarListener {
        void onClicked(View v, int action, String extra);
    }

    private final TextView leftButton;
    private final TextView centerTextView;
    private final EditText centerSearchEditText;
    private final TextView rightTextView;
    private final ImageButton rightImageButton;
    private OnTitleBarListener listener;

    public CommonTitleBar(Context context) {
        this(context, null);
    }

    public CommonTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read into locals and the TypedArray is recycled before any view is built.
        // Unset values fall back to showBack true, centerSearch false, no right image (0) and null
        // texts.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CommonTitleBar);
        String centerText = a.getString(R.styleable.CommonTitleBar_centerText);
        boolean centerSearch = a.getBoolean(R.styleable.CommonTitleBar_centerSearch, false);
        String rightText = a.getString(R.styleable.CommonTitleBar_rightText);
        int rightImage = a.getResourceId(R.styleable.CommonTitleBar_rightImage, 0);
        boolean showBack = a.getBoolean(R.styleable.CommonTitleBar_showBack, true);
        a.recycle();

        int padding = DimenUtil.dp2px(context, 12);
        setMinimumHeight(DimenUtil.dp2px(context, 48));
        // A background set from XML is kept; white is only the fallback.
        if (getBackground() == null) setBackgroundColor(Color.WHITE);

        leftButton = new TextView(context);
        leftButton.setText("〈 返回");
        leftButton.setTextColor(Color.parseColor("#333333"));
        leftButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        leftButton.setPadding(padding, padding, padding, padding);
        leftButton.setVisibility(showBack ? VISIBLE : GONE);
        addView(leftButton, params(ALIGN_PARENT_LEFT));

        centerTextView = new TextView(context);
        centerTextView.setTextColor(Color.parseColor("#333333"));
        centerTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        centerTextView.setSingleLine();
        centerTextView.setEllipsize(TextUtils.TruncateAt.END);
        centerTextView.setText(centerText);
        // The title and the search box exclude each other: centerSearch shows the EditText and
        // hides this view, and otherwise the reverse.
        centerTextView.setVisibility(centerSearch ? GONE : VISIBLE);
        addView(centerTextView, params(CENTER_IN_PARENT));

        rightTextView = new TextView(context);
        rightTextView.setTextColor(Color.parseColor("#333333"));
        rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        rightTextView.setGravity(Gravity.CENTER);
        rightTextView.setPadding(padding, padding, padding, padding);
        rightTextView.setText(rightText);
        // The right text appears only when rightText is non-empty, and the image button below
        // appears only when a resource id was given.
        rightTextView.setVisibility(TextUtils.isEmpty(rightText) ? GONE : VISIBLE);
        addView(rightTextView, params(ALIGN_PARENT_RIGHT));

        rightImageButton = new ImageButton(context);
        rightImageButton.setBackgroundColor(Color.TRANSPARENT);
        rightImageButton.setPadding(padding, padding, padding, padding);
        if (rightImage != 0) rightImageButton.setImageResource(rightImage);
        rightImageButton.setVisibility(rightImage == 0 ? GONE : VISIBLE);
        // Both right views align to the parent's right edge. If both are visible they take the
        // same spot, with the image button, added later, drawn on top.
        addView(rightImageButton, params(ALIGN_PARENT_RIGHT));

        centerSearchEditText = new EditText(context);
        centerSearchEditText.setSingleLine();
        centerSearchEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // In search mode the title text becomes the hint.
        centerSearchEditText.setHint(centerText);
        centerSearchEditText.setVisibility(centerSearch ? VISIBLE : GONE);
        LayoutParams searchParams = params(CENTER_VERTICAL);
        // 48dp on each side keeps the box clear of the back and right buttons, and MATCH_PARENT
        // stretches it between those margins.
        searchParams.leftMargin = searchParams.rightMargin = DimenUtil.dp2px(context, 48);
        searchParams.width = LayoutParams.MATCH_PARENT;
        addView(centerSearchEditText, searchParams);

        leftButton.setOnClickListener(this);
        rightTextView.setOnClickListener(this);
        rightImageButton.setOnClickListener(this);
    }

    /**
     * Every child is also centred vertically, whatever rule is passed.
     */
    private static LayoutParams params(int rule) {
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(rule);
        params.addRule(CENTER_VERTICAL);
        return params;
    }

    public void setListener(OnTitleBarListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Taps are dropped while no listener is set.
        if (listener == null) return;
        if (v == leftButton) {
            listener.onClicked(v, ACTION_LEFT_BUTTON, null);
        } else if (v == rightTextView) {
            // Only the right text passes an extra, its current text; the other actions pass null.
            listener.onClicked(v, ACTION_RIGHT_TEXT, rightTextView.getText().toString());
        } else if (v == rightImageButton) {
            listener.onClicked(v, ACTION_RIGHT_BUTTON, null);
        }
    }

    public TextView getCenterTextView() {
        return centerTextView;
    }

    public EditText getCenterSearchEditText() {
        return centerSearchEditText;
    }

    public TextView getRightTextView() {
        return rightTextView;
    }

    public ImageButton getRightImageButton() {
        return rightImageButton;
    }
}

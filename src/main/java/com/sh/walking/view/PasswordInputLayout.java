/*
 * Wraps a ClearEditText set up for passwords that fills the whole frame. Callers reach it through
 * getEditText().
 */
package com.sh.walking.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.rallavex.commonwidget.widget.edittext.ClearEditText;

/**
 * 密码输入框：包着一个可清空的密码EditText，android:hint 作为它的提示
 */
public class PasswordInputLayout extends FrameLayout {

    private final EditText editText;

    public PasswordInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        editText = new ClearEditText(context);
        // Reads only android:hint from the XML attributes. The TypedArray is recycled right after,
        // as the platform requires.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.hint});
        editText.setHint(a.getText(0));
        a.recycle();
        // The password variation masks typed characters, and the null background leaves only this
        // frame's own background showing.
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        editText.setBackground(null);
        editText.setTextSize(14);
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public EditText getEditText() {
        return editText;
    }
}

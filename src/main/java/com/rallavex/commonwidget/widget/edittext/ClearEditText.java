/*
 * An edit text with a clear icon in its right compound slot, shown only while it has focus and
 * holds text. Releasing a touch over the icon area empties the text and calls the clear listener.
 * Its own focus listener and text watcher keep the icon's visibility current.
 */
package com.rallavex.commonwidget.widget.edittext;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.rallavex.commonwidget.R;
import com.rallavex.commonwidget.util.DimenUtil;

public class ClearEditText extends AppCompatEditText implements TextWatcher, View.OnFocusChangeListener {
	public interface OnClearListener {
		void onClear();
	}


	private Drawable clearIcon;
	private OnClearListener clearListener;
	private boolean hasFocus;
	private Context context;

	public ClearEditText(Context context) {
		this(context, null);
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context1) {
		this.context = context1;
		// A right drawable given in the layout is used if present; otherwise the library default
		// is used, and either is sized to a text-size square.
		clearIcon = getCompoundDrawables()[2];
		if(clearIcon == null){
			clearIcon = ResourcesCompat.getDrawable(getResources(),R.drawable.common_edittext_cancel,null);
		}
		clearIcon.setBounds(0, 0, (int) getTextSize(), (int) getTextSize());
		// A View holds a single focus listener, so a caller's own setOnFocusChangeListener would
		// replace this one and stop the focus-driven visibility updates.
		setOnFocusChangeListener(this);
		addTextChangedListener(this);
		setDrawableVisible(false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// This acts only on release and only while the icon is shown; the event is still passed to
		// the superclass afterwards.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (getCompoundDrawables()[2] != null) {
				// The hit area is the icon with the paddings around it: from the right edge of the
				// text area to the view's right edge.
				boolean touchable = event.getX() > getWidth() - getTotalPaddingRight()
						&& (event.getX() < getWidth());

				if (touchable) {
					// Clearing fires onTextChanged, which hides the icon while the field is
					// focused.
					setText("");
					if (clearListener != null) {
						clearListener.onClear();
					}
				}
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onFocusChange(View view, boolean isFocused) {
		this.hasFocus = isFocused;
		if (isFocused) {
			boolean visiable = getText().length() > 0;
			setDrawableVisible(visiable);
		} else {
			setDrawableVisible(false);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Text set while unfocused does not bring the icon back; it reappears on the next focus if
		// text is present.
		if (hasFocus) {
			setDrawableVisible(s.length() > 0);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	protected void setDrawableVisible(boolean visible) {
		Drawable rightIcon = visible ? clearIcon : null;
		// The other three slots are kept, and the gap to the icon is 10 dp converted to pixels.
		setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], rightIcon, getCompoundDrawables()[3]);
		setCompoundDrawablePadding(DimenUtil.dp2px(context, 10));
	}

	public void setOnClearListener(OnClearListener listener) {
		this.clearListener = listener;
	}
}

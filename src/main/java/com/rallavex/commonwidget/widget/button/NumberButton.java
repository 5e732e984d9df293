/*
 * A quantity stepper made of a minus button, a plus button and a count field, all inflated from a
 * layout, which keeps the count between 1 and the smaller of buyMax and inventory. Button clicks
 * and typed text both go through updateNumber. updateNumber clamps the value, sets which buttons
 * are enabled, writes the field and can call the number-change listener. notifyEnabled is cleared
 * for the length of updateNumber so that its own setText does not re-enter it through the text
 * watcher. Limits should be set before setCurrentNumber, because clamping reads their current
 * values.
 */
package com.rallavex.commonwidget.widget.button;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.rallavex.commonwidget.R;

public class NumberButton extends LinearLayout implements View.OnClickListener {
	/**
	 * Called when plus is pressed at the cap: onInventoryLimit when inventory is the binding limit
	 * (inventory <= buyMax), onBuyMaxLimit otherwise.
	 */
	public interface OnWarnListener {
		void onInventoryLimit(int inventory);

		void onBuyMaxLimit(int buyMax);
	}

	public interface OnNumberChangeListener {
		void onNumberChanged(NumberButton numberButton, int number);
	}

	private OnNumberChangeListener numberListener;
	private OnWarnListener warnListener;
	private View subButton, addButton;
	private EditText countText;
	private boolean editEnable = false;
	/**
	 * Both limits start at Integer.MAX_VALUE, so until a setter runs the only effective bound is
	 * the lower bound of 1.
	 */
	private int inventory = Integer.MAX_VALUE, buyMax = Integer.MAX_VALUE;

	/**
	 * 是否启用number更新的回调
	 */
	private boolean notifyEnabled = true;

	public NumberButton(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		readAttributes(context, attributeSet);
		initView(context);
	}

	public NumberButton(Context context) {
		this(context, null);
	}

	private void readAttributes(Context context, AttributeSet attributeSet) {
		TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.NumberButton);
		// The attribute defaults to false, so typing into the count field is off unless the layout
		// enables it.
		editEnable = typedArray.getBoolean(R.styleable.NumberButton_isEditEnable, false);
		typedArray.recycle();
	}

	private void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.common_button_number, this);
		subButton = findViewById(R.id.button_sub);
		addButton = findViewById(R.id.button_add);
		countText = findViewById(R.id.text_count);
		countText.setEnabled(editEnable);

		subButton.setOnClickListener(this);
		addButton.setOnClickListener(this);

		countText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Empty or non-numeric text parses as 0 here, which is below any inventory, so it
				// is left alone; only buyMax clamping is left to updateNumber.
				int inputNumber = 0;
				try {
					inputNumber = Integer.parseInt(s.toString());
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}

				// Typed values above inventory are replaced by inventory, the cursor moves to the
				// end, and the listener gets the clamped value.
				if (inputNumber > inventory) {
					countText.setText(String.valueOf(inventory));
					countText.setSelection(countText.getText().length());
					if (numberListener != null) {
						numberListener.onNumberChanged(NumberButton.this, inventory);
					}
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Typed text goes through updateNumber only when a listener is set and the change
				// did not come from updateNumber's own setText.
				if (notifyEnabled) {
					if (numberListener != null) {
						try {
							int number = Integer.parseInt(s.toString());
							updateNumber(number, true);
						} catch (NumberFormatException e) {
							//不处理空String
						}
					}
				}
			}
		});
	}

	public int getNumber() {
		// Unparseable text, such as an empty field, yields 1, and the field is rewritten to "1",
		// which fires the text watcher.
		int num = 1;
		try {
			num = Integer.parseInt(countText.getText().toString());
		} catch (NumberFormatException e) {
			countText.setText("1");
		}
		return num;
	}

	//加减事件的处理
	@Override
	public void onClick(View v) {
		// Example: buyMax 5, inventory 3, count 3 makes 3 < 3 false, and since inventory <= buyMax
		// the inventory warning is raised.
		int currentNumber = getNumber();
		int viewId = v.getId();
		if (viewId == R.id.button_sub) {
			if (currentNumber > 1) {
				// The notify flag is tied to the listener being set, because updateNumber calls it
				// without a null check.
				updateNumber(--currentNumber, numberListener != null);
			}
		} else if (viewId == R.id.button_add) {
			if (currentNumber < Math.min(buyMax, inventory)) {
				updateNumber(++currentNumber, numberListener != null);
			} else {
				if (inventory <= buyMax) {
					warnInventoryLimit();
				} else {
					warnBuyMaxLimit();
				}
			}
		}
	}

	private void warnInventoryLimit() {
		// Plus stays disabled after a warning until a later updateNumber enables it again.
		addButton.setEnabled(false);
		if (warnListener != null) {
			warnListener.onInventoryLimit(inventory);
		}
	}

	private void warnBuyMaxLimit() {
		addButton.setEnabled(false);
		if (warnListener != null) {
			warnListener.onBuyMaxLimit(buyMax);
		}
	}

	/**
	 * warning: please set the numberbutton inventory before call it
	 *
	 * @param number current number
	 */
	public void setCurrentNumber(int number) {
		updateNumber(number, false);
	}

	/**
	 * Example: buyMax 10, inventory 4, number 7 enables minus and disables plus, shows
	 * min(min(10,4),7)=4 and reports 4; number 0 becomes 1 and disables minus.
	 */
	private void updateNumber(int number, boolean notify) {
		notifyEnabled = false;

		if (number < 1) {
			number = 1;
		}

		// The value 1 takes this branch before the cap check, so plus is enabled at 1 whatever the
		// limits; onClick then reports the limit if 1 is already the cap.
		if (number == 1) {
			subButton.setEnabled(false);
			addButton.setEnabled(true);
		} else if (number >= buyMax || number >= inventory) {
			subButton.setEnabled(true);
			addButton.setEnabled(false);
		} else {
			subButton.setEnabled(true);
			addButton.setEnabled(true);
		}
		int updatedNumber = Math.min(Math.min(buyMax, inventory), number);
		countText.setText(String.valueOf(updatedNumber));
		countText.setSelection(countText.getText().toString().length());
		if (notify) {
			numberListener.onNumberChanged(this, updatedNumber);
		}

		notifyEnabled = true;
	}

	public int getInventory() {
		return inventory;
	}

	public void setInventory(int inventory) {
		// Setters only store the limit; the shown count and button states change at the next
		// updateNumber.
		this.inventory = inventory;
	}

	public int getBuyMax() {
		return buyMax;
	}

	public void setBuyMax(int buyMax) {
		this.buyMax = buyMax;
	}

	public void setOnWarnListener(OnWarnListener listener) {
		this.warnListener = listener;
	}

	public void setOnNumberChangeListener(OnNumberChangeListener listener) {
		this.numberListener = listener;
	}

	public void setTextEnable(boolean editable) {
		this.countText.setEnabled(editable);
	}

	/**
	 * The field is styled grey and disabled when off, and becomes typeable only if enable is true
	 * and the isEditEnable attribute was set; both buttons follow enable regardless of the current
	 * count.
	 */
	public void setEnable(boolean enable) {
		this.countText.setBackgroundResource(enable ? R.drawable.common_number_button_center_shape :
				R.drawable.common_number_button_center_shape_disable);
		this.countText.setTextColor(Color.parseColor(enable ?
				"#333333" : "#DDDDDD"));
		this.subButton.setEnabled(enable);
		this.addButton.setEnabled(enable);
		if (editEnable) {
			if (enable) {
				countText.setEnabled(true);
			} else {
				countText.setEnabled(false);
			}
		} else {
			countText.setEnabled(false);
		}
	}
}

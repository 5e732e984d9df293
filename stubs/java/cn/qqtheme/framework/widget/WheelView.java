/*
 * Stand-in for AndroidPicker's WheelView (cn.qqtheme.framework): a vertical wheel of string items. The selected
 * item sits in the middle row between two divider lines, in the focus colour, the others in the normal colour.
 * Dragging moves the wheel; on release it snaps to the nearest item and reports it through OnItemSelectListener.
 * With cycle disabled the wheel stops at both ends, otherwise it wraps round.
 */
package cn.qqtheme.framework.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends View {

    public interface OnItemSelectListener {
        void onSelected(int index);
    }

    private static final int VISIBLE_ITEMS = 5;

    private final List<String> items = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnItemSelectListener listener;
    private int selectedIndex;
    private boolean cycleDisable;
    private int textPadding;
    private float textSize;
    private int gravity = Gravity.CENTER;
    private int normalColor = Color.GRAY;
    private int focusColor = Color.BLACK;
    private int dividerColor = Color.LTGRAY;
    private boolean textSizeAutoFit = true;
    private float dragOffset;
    private float lastY;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextSize(16);
    }

    public void setItems(List<?> list) {
        items.clear();
        for (Object item : list) {
            items.add(String.valueOf(item));
        }
        selectedIndex = Math.min(selectedIndex, Math.max(0, items.size() - 1));
        requestLayout();
        invalidate();
    }

    public void setCycleDisable(boolean cycleDisable) {
        this.cycleDisable = cycleDisable;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = Math.max(0, Math.min(index, items.size() - 1));
        invalidate();
    }

    /** Space on either side of the text, in dp. */
    public void setTextPadding(int textPadding) {
        this.textPadding = dp(textPadding);
        requestLayout();
    }

    /** In sp. */
    public void setTextSize(float size) {
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics());
        requestLayout();
        invalidate();
    }

    /** Takes an equal share of the width of a horizontal LinearLayout parent. */
    public void setUseWeight(boolean useWeight) {
        if (useWeight && getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) getLayoutParams();
            lp.width = 0;
            lp.weight = 1;
            setLayoutParams(lp);
        }
    }

    /** Where the text sits across the row: Gravity.LEFT, RIGHT or CENTER_HORIZONTAL. */
    public void setGravity(int gravity) {
        this.gravity = gravity;
        invalidate();
    }

    public void setTextColor(int normalColor, int focusColor) {
        this.normalColor = normalColor;
        this.focusColor = focusColor;
        invalidate();
    }

    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
        invalidate();
    }

    /** Shrinks text that is wider than the row. */
    public void setTextSizeAutoFit(boolean textSizeAutoFit) {
        this.textSizeAutoFit = textSizeAutoFit;
        invalidate();
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        this.listener = listener;
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    private int itemHeight() {
        return (int) (textSize * 2.2f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        paint.setTextSize(textSize);
        float widest = 0;
        for (String item : items) {
            widest = Math.max(widest, paint.measureText(item));
        }
        setMeasuredDimension(resolveSize((int) widest + 2 * textPadding + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(itemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (items.isEmpty()) {
            return;
        }
        int rowHeight = itemHeight();
        float centerY = getHeight() / 2f;
        int shift = Math.round(-dragOffset / rowHeight);
        float rowWidth = getWidth() - 2 * textPadding - getPaddingLeft() - getPaddingRight();
        for (int row = -VISIBLE_ITEMS / 2 - 1; row <= VISIBLE_ITEMS / 2 + 1; row++) {
            int index = indexAt(selectedIndex + shift + row);
            if (index < 0) {
                continue;
            }
            String text = items.get(index);
            paint.setTextSize(textSize);
            float width = paint.measureText(text);
            if (textSizeAutoFit && width > rowWidth && rowWidth > 0) {
                paint.setTextSize(textSize * rowWidth / width);
                width = rowWidth;
            }
            paint.setColor(row == 0 ? focusColor : normalColor);
            float x;
            int horizontal = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
            if (horizontal == Gravity.LEFT) {
                x = getPaddingLeft() + textPadding;
            } else if (horizontal == Gravity.RIGHT) {
                x = getWidth() - getPaddingRight() - textPadding - width;
            } else {
                x = (getWidth() - width) / 2;
            }
            float rowCenter = centerY + (row + shift) * rowHeight + dragOffset;
            canvas.drawText(text, x, rowCenter - (paint.descent() + paint.ascent()) / 2, paint);
        }
        paint.setColor(dividerColor);
        canvas.drawLine(0, centerY - rowHeight / 2f, getWidth(), centerY - rowHeight / 2f, paint);
        canvas.drawLine(0, centerY + rowHeight / 2f, getWidth(), centerY + rowHeight / 2f, paint);
    }

    /** The item shown at a position of the wheel, or -1 where the wheel has none. */
    private int indexAt(int position) {
        if (!cycleDisable) {
            return ((position % items.size()) + items.size()) % items.size();
        }
        return position >= 0 && position < items.size() ? position : -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (items.isEmpty()) {
            return false;
        }
        int rowHeight = itemHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                dragOffset += event.getY() - lastY;
                lastY = event.getY();
                if (cycleDisable) {
                    // at most as far as the first and the last item
                    dragOffset = Math.max(-(items.size() - 1 - selectedIndex) * rowHeight, Math.min(selectedIndex * rowHeight, dragOffset));
                }
                invalidate();
                return true;
            // Release snaps straight to the nearest item, with no fling, unlike AndroidPicker's
            // wheel, which keeps turning after a fling.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int index = indexAt(selectedIndex + Math.round(-dragOffset / rowHeight));
                dragOffset = 0;
                invalidate();
                if (index != selectedIndex) {
                    selectedIndex = index;
                    if (listener != null) {
                        listener.onSelected(index);
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}

package com.sh.walking.event;

/**
 * item的状态
 */
public class ItemState {
    /**
     * All fields are assigned only in the constructor and there are no setters, so a changed state
     * needs a new ItemState.
     */
    private String title;           //标题
    private boolean selected;       //是否选中
    private int count;
    private boolean visible;           //是否显示
    private int position; // index

    public ItemState(String title, boolean selected, int count, boolean visible, int position) {
        this.title = title;
        this.selected = selected;
        this.count = count;
        this.visible = visible;
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isVisible() {
        return visible;
    }

    public int getCount() {
        return count;
    }

    public int getPosition() {
        return position;
    }
}

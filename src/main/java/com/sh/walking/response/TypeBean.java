/*
 * Holds one building type with its id, title, thumbnail and building-count text, plus a select
 * flag that starts false and changes only through setSelect.
 */
package com.sh.walking.response;

/**
 * A building type. select is set on the client only, by the filter dialog.
 */
public class TypeBean {

    private String id;
    private String title;
    private String thumb;
    /**
     * Held as text, so parse it before doing any arithmetic on the count.
     */
    private String building_count;
    private boolean select;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getThumb() {
        return thumb;
    }

    public String getBuilding_count() {
        return building_count;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}

/*
 * Holds an area's id, title and building count as text, plus a selection flag.
 */
package com.sh.walking.response;

/**
 * An area. select is set on the client only, by the filter dialog.
 */
public class AreaBean {

    private String id;
    private String title;
    private String building_count;
    /**
     * Starts false on every new instance; only setSelect changes it.
     */
    private boolean select;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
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

/*
 * Holds one entry of the browsing history and is serializable, so entries can travel in an Intent
 * or Bundle. The server fills the item fields. The client then writes titleTime through its setter
 * and sets hideTime directly, because hideTime is a public field with no setter.
 */
package com.sh.walking.response;

import java.io.Serializable;

/**
 * One visited item of the history. model_id tells its kind: 10 building, 11 route, 13 article.
 * titleTime and hideTime are set on the client only, to lay out the groups.
 */
public class HistoryBuildingBean implements Serializable {

    private String titleTime;
    public boolean hideTime;
    private String id;
    private String title;
    private String sub_title;
    private String thumb;
    /**
     * Defaults to 0 when absent, which matches none of the listed kinds, so a switch on it needs a
     * default branch.
     */
    private int model_id;
    private CategoryInfoBean buildingcategoryInfo;

    public String getTitleTime() {
        return titleTime;
    }

    public void setTitleTime(String titleTime) {
        this.titleTime = titleTime;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSub_title() {
        return sub_title;
    }

    public String getThumb() {
        return thumb;
    }

    public int getModel_id() {
        return model_id;
    }

    public CategoryInfoBean getBuildingcategoryInfo() {
        return buildingcategoryInfo;
    }

    public boolean isHideTime() {
        return hideTime;
    }

    /**
     * Must stay Serializable, because writing a HistoryBuildingBean throws
     * NotSerializableException when this field holds an object that is not.
     */
    public static class CategoryInfoBean implements Serializable {

        private String title;

        public String getTitle() {
            return title;
        }
    }
}

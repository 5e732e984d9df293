/*
 * A serializable building record with getters for every field and setters for only some, so code
 * can build or adjust one before passing it on. Text, coordinates, images and counts are all
 * strings except score, a float. Area and category titles sit in nested CategoryInfoBean objects.
 */
package com.sh.walking.response;

import java.io.Serializable;

/**
 * A building. thumb and atlas hold JSON-array text of {"file": ...} entries (see
 * ImageUrlUtils); lat and lng are kept as text. buildingcategoryInfo is the area; categoryInfo may
 * be missing.
 */
public class BuildingBean implements Serializable {

    private String id;
    private String title;
    private String s_title;
    /**
     * Read-only here, like address, commentCount and the two relation beans: they have getters but
     * no setters.
     */
    private String number;
    private String thumb;
    private String atlas;
    private String address;
    /**
     * Kept as strings, so map code must parse lat and lng before use; setLat and setLng take text
     * too.
     */
    private String lat;
    private String lng;
    /**
     * Stays 0 until a value is set.
     */
    private float score;
    private String commentCount;
    private CategoryInfoBean buildingcategoryInfo;
    private CategoryInfoBean categoryInfo;
    private CountUserRelationBean count_user_relations;
    private UserRelationBean _userRelations;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getS_title() {
        return s_title;
    }

    public void setS_title(String s_title) {
        this.s_title = s_title;
    }

    public String getNumber() {
        return number;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getAtlas() {
        return atlas;
    }

    public void setAtlas(String atlas) {
        this.atlas = atlas;
    }

    public String getAddress() {
        return address;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public String getCommentCount() {
        return commentCount;
    }

    public CategoryInfoBean getBuildingcategoryInfo() {
        return buildingcategoryInfo;
    }

    public CategoryInfoBean getCategoryInfo() {
        return categoryInfo;
    }

    public CountUserRelationBean getCount_user_relations() {
        return count_user_relations;
    }

    public UserRelationBean get_userRelations() {
        return _userRelations;
    }

    /**
     * Also Serializable, because Java serialization of a BuildingBean writes the nested category
     * objects too and fails on any that are not.
     */
    public static class CategoryInfoBean implements Serializable {

        private String title;

        public String getTitle() {
            return title;
        }
    }
}

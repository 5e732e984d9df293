/*
 * Holds one building's detail reply as parsed from JSON, each field taking the value of the key
 * with the same name, including the leading underscore of _userRelations and _links. The outer
 * class carries the text fields, counts and media text, and the nested BuildingcategoriesListBean
 * list gives the building's category titles. Fields have only getters, so their values come from
 * parsing alone and stay as received.
 */
package com.sh.walking.response;

import java.util.List;

/**
 * A building in detail. intro_voice, atlas and thumb hold JSON-array text of {"file": ...} entries.
 */
public class BuildingDetailResponse {

    private String id;
    private String title;
    private String number;
    private String address;
    private String action;
    private String protect;
    /**
     * Decode this text as a JSON array before use; it stays null if the reply omits the key.
     */
    private String atlas;
    private String content;
    private String thumb;
    private String dazhongdianping;
    private String vtour_id;
    private String intro_voice;
    /**
     * score, views and commentCount are numeric text, so parse them first, e.g.
     * Integer.parseInt("12") gives 12; null or empty text makes the parse throw, so check it
     * beforehand.
     */
    private String score;
    private String buildings;
    private String views;
    private String commentCount;
    /**
     * Null when the key is absent, so check it before iterating; an empty JSON array gives an
     * empty list.
     */
    private List<BuildingcategoriesListBean> buildingcategoriesList;
    private CountUserRelationBean count_user_relations;
    private UserRelationBean _userRelations;
    private Links _links;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getNumber() {
        return number;
    }

    public String getAddress() {
        return address;
    }

    public String getAction() {
        return action;
    }

    public String getProtect() {
        return protect;
    }

    public String getAtlas() {
        return atlas;
    }

    public String getContent() {
        return content;
    }

    public String getThumb() {
        return thumb;
    }

    public String getDazhongdianping() {
        return dazhongdianping;
    }

    public String getVtour_id() {
        return vtour_id;
    }

    public String getIntro_voice() {
        return intro_voice;
    }

    public String getScore() {
        return score;
    }

    public String getBuildings() {
        return buildings;
    }

    public String getViews() {
        return views;
    }

    public String getCommentCount() {
        return commentCount;
    }

    public List<BuildingcategoriesListBean> getBuildingcategoriesList() {
        return buildingcategoriesList;
    }

    public CountUserRelationBean getCount_user_relations() {
        return count_user_relations;
    }

    public UserRelationBean get_userRelations() {
        return _userRelations;
    }

    public Links get_links() {
        return _links;
    }

    public static class BuildingcategoriesListBean {

        private String title;

        public String getTitle() {
            return title;
        }
    }
}

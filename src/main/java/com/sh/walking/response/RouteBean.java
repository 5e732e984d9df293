/*
 * Holds one route for list display: an int id, the titles, thumbnail, total_number, and the shared
 * relation and count objects. id is an int here but text in RouteDetailResponse, so convert it
 * with String.valueOf before comparing the two.
 */
package com.sh.walking.response;

/**
 * A walking route (line).
 */
public class RouteBean {

    private int id;
    private String title;
    private String s_title;
    private String thumb;
    private int total_number;
    private UserRelationBean _userRelations;
    private CountUserRelationBean count_user_relations;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getS_title() {
        return s_title;
    }

    public String getThumb() {
        return thumb;
    }

    public int getTotal_number() {
        return total_number;
    }

    public UserRelationBean get_userRelations() {
        return _userRelations;
    }

    public CountUserRelationBean getCount_user_relations() {
        return count_user_relations;
    }
}

/*
 * Holds one feed article: id, title, text, thumbnail, update time, and the relation and count
 * objects shared with other beans. vtour_id is the only public field and is read directly, without
 * a getter.
 */
package com.sh.walking.response;

/**
 * An article of the feed. update_time is in seconds. An empty vtour_id means a plain article;
 * otherwise it names a panorama tour.
 */
public class ContentBean {

    /**
     * Null rather than empty when the key is absent, so a plain-article check must accept both.
     */
    public String vtour_id;
    private long update_time;
    private String id;
    private String title;
    private String content;
    private String thumb;
    private UserRelationBean _userRelations;
    private CountUserRelationBean count_user_relations;

    public long getUpdate_time() {
        return update_time;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getThumb() {
        return thumb;
    }

    public UserRelationBean get_userRelations() {
        return _userRelations;
    }

    public CountUserRelationBean getCount_user_relations() {
        return count_user_relations;
    }
}

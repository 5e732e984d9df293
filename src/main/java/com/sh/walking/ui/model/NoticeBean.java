/*
 * Holds one notice with getters only, so values come solely from the parsed list reply. Because it
 * is Serializable, it can go into a Bundle or Intent extra, provided its UserRelationBean and
 * Links values serialize too.
 */
package com.sh.walking.ui.model;

import com.sh.walking.response.Links;
import com.sh.walking.response.UserRelationBean;

import java.io.Serializable;

/**
 * A notice. _links.self.href is the page shown in the web view. Also posted on the EventBus when
 * its collection state changes.
 */
public class NoticeBean implements Serializable {

    private String id;
    private String title;
    private String thumb;
    private String content;
    private long update_time;
    private UserRelationBean _userRelations;
    private Links _links;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getThumb() {
        return thumb;
    }

    public String getContent() {
        return content;
    }

    public long getUpdate_time() {
        return update_time;
    }

    public UserRelationBean get_userRelations() {
        return _userRelations;
    }

    public Links get_links() {
        return _links;
    }
}

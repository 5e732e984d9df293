/*
 * Holds an article's detail reply: its text and images, comment count, the current user's
 * relations and their counts, links, and a list of related itineraries. Fields have getters only,
 * and each getter returns the stored reference without a copy or a null check.
 */
package com.sh.walking.response;

import java.util.List;

/**
 * An article in detail; _links.self.href is the page shown in the web view.
 */
public class ArticleDetailResponse {

    private String id;
    private String title;
    private String content;
    private String atlas;
    private String thumb;
    /**
     * Held as text rather than a number, so callers that need arithmetic must parse it.
     */
    private String commentCount;
    private UserRelationBean _userRelations;
    private CountUserRelationBean count_user_relations;
    private Links _links;
    private List<ItinerariesListBean> itinerariesList;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getAtlas() {
        return atlas;
    }

    public String getThumb() {
        return thumb;
    }

    public String getCommentCount() {
        return commentCount;
    }

    public UserRelationBean get_userRelations() {
        return _userRelations;
    }

    public CountUserRelationBean getCount_user_relations() {
        return count_user_relations;
    }

    public Links get_links() {
        return _links;
    }

    public List<ItinerariesListBean> getItinerariesList() {
        return itinerariesList;
    }

    /**
     * One itinerary linked to the article; unlike commentCount on the outer class, total_number is
     * an int.
     */
    public static class ItinerariesListBean {

        private String id;
        private String title;
        private String s_title;
        private String thumb;
        private int total_number;

        public String getId() {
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
    }
}

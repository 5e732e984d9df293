/*
 * Holds one route's detail reply and is Serializable, so the whole object can go into an Intent.
 * The scalar fields carry titles, media text, distance, end place and counts, while tour_itinerary
 * and tips are lists of title and description pairs. Serializing writes every non-null field, so
 * each field type must be serializable too, including CountUserRelationBean, UserRelationBean,
 * Links and the runtime List classes.
 */
package com.sh.walking.response;

import java.io.Serializable;
import java.util.List;

/**
 * A route in detail. introduce is HTML; atlas and thumb hold JSON-array text of {"file": ...}
 * entries.
 */
public class RouteDetailResponse implements Serializable {

    private String id;
    private String title;
    private String s_title;
    private String atlas;
    private String thumb;
    private String distance;
    private String end_place;
    /**
     * Render this as HTML rather than setting it as plain text, or the tags show literally.
     */
    private String introduce;
    private String remark;
    /**
     * Held as text, while team_number and total_number are ints, so parse it before doing
     * arithmetic with it.
     */
    private String commentCount;
    private int team_number;
    private int total_number;
    private CountUserRelationBean count_user_relations;
    private UserRelationBean _userRelations;
    private Links _links;
    /**
     * Both lists are null when their key is absent; an empty JSON array gives an empty list.
     */
    private List<TourItineraryBean> tour_itinerary;
    private List<TipsBean> tips;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getS_title() {
        return s_title;
    }

    public String getAtlas() {
        return atlas;
    }

    public String getThumb() {
        return thumb;
    }

    public String getDistance() {
        return distance;
    }

    public String getEnd_place() {
        return end_place;
    }

    public String getIntroduce() {
        return introduce;
    }

    public String getRemark() {
        return remark;
    }

    public String getCommentCount() {
        return commentCount;
    }

    public int getTeam_number() {
        return team_number;
    }

    public int getTotal_number() {
        return total_number;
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

    public List<TourItineraryBean> getTour_itinerary() {
        return tour_itinerary;
    }

    public List<TipsBean> getTips() {
        return tips;
    }

    public static class TourItineraryBean implements Serializable {

        private String title;
        private String description;

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }
    }

    public static class TipsBean implements Serializable {

        private String title;
        private String description;

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }
    }
}

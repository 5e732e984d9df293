/*
 * Holds one parsed comment: the author profile, time, text, image text, score, like count and a
 * nested like flag.
 */
package com.sh.walking.response;

/**
 * A comment on a building, route or article. create_time is in seconds.
 */
public class CommentBean {

    private String id;
    private UserProfile userProfile;
    /**
     * A long keeps create_time * 1000 in range when converting to milliseconds; the same product
     * in int would overflow above about 2.1 million seconds.
     */
    private long create_time;
    private String content;
    private String atlas;
    private float score;
    private int count_like;
    private UserRelationsBean _userRelations;

    public String getId() {
        return id;
    }

    public UserProfile getUserProfile() {
        return userProfile;
    }

    public long getCreate_time() {
        return create_time;
    }

    public String getContent() {
        return content;
    }

    public String getAtlas() {
        return atlas;
    }

    public float getScore() {
        return score;
    }

    public int getCount_like() {
        return count_like;
    }

    public UserRelationsBean get_userRelations() {
        return _userRelations;
    }

    public static class UserRelationsBean {

        /**
         * Stays false when the key is absent, so a missing relation reads as not liked.
         */
        private boolean like;

        public boolean isLike() {
            return like;
        }
    }
}

/*
 * Wraps a single comment's detail under a "data" key, where DataBean pairs the author's avatar and
 * nickname with the comment's time, text, score and like count. A read goes
 * getData().getCommentInfo().getContent(), and each step is null when its key is missing, so check
 * every level.
 */
package com.sh.walking.response;

public class CommentDetailResponse {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private UserInfoBean userInfo;
        private CommentInfoBean commentInfo;

        public UserInfoBean getUserInfo() {
            return userInfo;
        }

        public CommentInfoBean getCommentInfo() {
            return commentInfo;
        }

        public static class UserInfoBean {

            private String avatar;
            private String nickname;

            public String getAvatar() {
                return avatar;
            }

            public String getNickname() {
                return nickname;
            }
        }

        /**
         * create_time is in seconds here, unlike in the message list.
         */
        public static class CommentInfoBean {

            /**
             * Being seconds, multiply by 1000L to get a millisecond timestamp, e.g. 60 becomes
             * 60000.
             */
            private long create_time;
            private String content;
            private float score;
            private int count_like;

            public long getCreate_time() {
                return create_time;
            }

            public String getContent() {
                return content;
            }

            public float getScore() {
                return score;
            }

            public int getCount_like() {
                return count_like;
            }
        }
    }
}

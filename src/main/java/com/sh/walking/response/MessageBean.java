/*
 * Holds one reply message: its id, read flag, and a DataBean with the replier's avatar and
 * nickname plus the reply's time, image text and content. Every nested class is Serializable too,
 * so the whole message can be passed in an Intent.
 */
package com.sh.walking.response;

import java.io.Serializable;

/**
 * A reply to one of my comments. is_read is 0 while unread.
 */
public class MessageBean implements Serializable {

    private String id;
    private int is_read;
    private DataBean data;

    public String getId() {
        return id;
    }

    public int getIs_read() {
        return is_read;
    }

    /**
     * Lets the client mark a message read in place, e.g. by setting 1 after opening it, so the
     * list need not be reloaded; any value other than 0 reads as read.
     */
    public void setIs_read(int is_read) {
        this.is_read = is_read;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {

        private UserInfoBean userInfo;
        private CommentInfoBean commentInfo;

        public UserInfoBean getUserInfo() {
            return userInfo;
        }

        public CommentInfoBean getCommentInfo() {
            return commentInfo;
        }

        public static class UserInfoBean implements Serializable {

            private String avatar;
            private String nickname;

            public String getAvatar() {
                return avatar;
            }

            public String getNickname() {
                return nickname;
            }
        }

        public static class CommentInfoBean implements Serializable {

            /**
             * Text here, not a number as in CommentBean, so parse it with Long.parseLong before
             * any time arithmetic, and expect null if the key is absent.
             */
            private String create_time;
            private String atlas;
            private String content;

            public String getCreate_time() {
                return create_time;
            }

            public String getAtlas() {
                return atlas;
            }

            public String getContent() {
                return content;
            }
        }
    }
}

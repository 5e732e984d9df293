/*
 * Holds one training's detail: its text, three start-to-end windows for the training, entering and
 * leaving, the document and video lists, the server time, the end and range flags, the user's
 * relation flags and the check-in record. To test whether a moment falls in a window, parse both
 * window strings and compare their milliseconds with serverTimeStamp * 1000, since the windows are
 * text and the server time is in seconds.
 */
package com.sh.walking.response;

/**
 * A training in detail. Times are "yyyy-MM-dd HH:mm:ss" text and serverTimeStamp is in seconds;
 * pdf, video and video_thumb hold JSON-array text of {"file": ..., "title": ...} entries.
 * signInfo is null until the user has checked in.
 */
public class SignDetailResponse {

    private int id;
    private String title;
    private String address;
    private String content;
    private String training_start_time;
    private String training_end_time;
    /**
     * Each window is a pair of time strings. For example, parsing with
     * SimpleDateFormat("yyyy-MM-dd HH:mm:ss") gives a Date whose getTime() is in milliseconds,
     * which can then be set against serverTimeStamp * 1000L.
     */
    private String enter_start_time;
    private String enter_end_time;
    private String leave_start_time;
    private String leave_end_time;
    private String pdf;
    private String video;
    private String video_thumb;
    private long serverTimeStamp;
    /**
     * The field is named isEnd, so its getter reads isIsEnd; renaming the field would change the
     * JSON key it is filled from.
     */
    private boolean isEnd;
    private boolean inSignRange;
    private UserRelationsBean _userRelations;
    /**
     * Guard every use with a null check, since calling getIs_enter on a null signInfo throws
     * NullPointerException.
     */
    private SignInfoBean signInfo;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getAddress() {
        return address;
    }

    public String getContent() {
        return content;
    }

    public String getTraining_start_time() {
        return training_start_time;
    }

    public String getTraining_end_time() {
        return training_end_time;
    }

    public String getEnter_start_time() {
        return enter_start_time;
    }

    public String getEnter_end_time() {
        return enter_end_time;
    }

    public String getLeave_start_time() {
        return leave_start_time;
    }

    public String getLeave_end_time() {
        return leave_end_time;
    }

    public String getPdf() {
        return pdf;
    }

    public String getVideo() {
        return video;
    }

    public String getVideo_thumb() {
        return video_thumb;
    }

    public long getServerTimeStamp() {
        return serverTimeStamp;
    }

    public boolean isIsEnd() {
        return isEnd;
    }

    public boolean isInSignRange() {
        return inSignRange;
    }

    public UserRelationsBean get_userRelations() {
        return _userRelations;
    }

    public SignInfoBean getSignInfo() {
        return signInfo;
    }

    public static class UserRelationsBean {

        private boolean enterTraining;
        private boolean leaveTraining;

        public boolean isEnterTraining() {
            return enterTraining;
        }

        public boolean isLeaveTraining() {
            return leaveTraining;
        }
    }

    /**
     * The user's own check-in; is_enter and is_leave are "是" once done.
     */
    public static class SignInfoBean {

        private String enter_time;
        private String leave_time;
        /**
         * These are text flags, so compare them with equals on the literal, never with ==, which
         * compares references.
         */
        private String is_enter;
        private String is_leave;

        public String getEnter_time() {
            return enter_time;
        }

        public String getLeave_time() {
            return leave_time;
        }

        public String getIs_enter() {
            return is_enter;
        }

        public String getIs_leave() {
            return is_leave;
        }
    }
}

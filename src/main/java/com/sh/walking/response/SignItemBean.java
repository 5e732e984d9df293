/*
 * Holds one training for the check-in list: its id, title, address, start and end times as text,
 * and the end flag. It is Serializable, so a list item can be passed in an Intent.
 */
package com.sh.walking.response;

import java.io.Serializable;

/**
 * A training in the check-in list. Times are "yyyy-MM-dd HH:mm:ss" text.
 */
public class SignItemBean implements Serializable {

    private String id;
    private String title;
    private String address;
    private String training_start_time;
    private String training_end_time;
    /**
     * The getter is isIsEnd because the field itself is named isEnd, and it is the field name that
     * matches the JSON key.
     */
    private boolean isEnd;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getAddress() {
        return address;
    }

    public String getTraining_start_time() {
        return training_start_time;
    }

    public String getTraining_end_time() {
        return training_end_time;
    }

    public boolean isIsEnd() {
        return isEnd;
    }
}

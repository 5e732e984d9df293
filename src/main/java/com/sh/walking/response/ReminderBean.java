/*
 * Five reminder categories, each carried as a string.
 */
package com.sh.walking.response;

public class ReminderBean {
    public String training;
    public String itinerary;
    public String building;
    public String activity;
    public String news;
}

/*
 * The same five categories as ReminderBean, as booleans that default to false.
 */
package com.sh.walking.response;

public class ReminderBoolBean {
    public boolean training;
    public boolean itinerary;
    public boolean building;
    public boolean activity;
    public boolean news;
}

/*
 * Request body with an action string, double coordinates and an int training_id.
 */
package com.sh.walking.request;

public class SignBody {
    /*{"action":"up","lat":"101","lng":"102","training_id":"6"}*/
    public String action;
    public double lat;
    public double lng;
    public int training_id;

}

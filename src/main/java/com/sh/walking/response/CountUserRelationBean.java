/*
 * Collection and zan counts for one item, Serializable so it can be stored in a Bundle.
 */
package com.sh.walking.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CountUserRelationBean implements Serializable{
    /**
     * Reads whichever of the four type-specific keys appears, so one class serves activity,
     * building, public and line responses; a missing key leaves 0.
     */
    @SerializedName(value = "activityCollection", alternate = {"buildingCollection", "publicCollection","lineCollection"})
    private int collection;
    @SerializedName(value = "activityZan", alternate = {"buildingZan", "publicZan", "lineZan"})
    private int zan;


    public int getCollection() {
        return collection;
    }

    public void setCollection(int collection) {
        this.collection = collection;
    }

    public int getZan() {
        return zan;
    }

    public void setZan(int zan) {
        this.zan = zan;
    }
}

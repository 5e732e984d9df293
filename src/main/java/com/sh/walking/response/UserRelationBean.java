/*
 * Two flags, collection and praise, each read from any one of four type-specific keys.
 */
package com.sh.walking.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserRelationBean implements Serializable {

    /**
     * Primary key is lineCollection, so serializing writes that key; CountUserRelationBean instead
     * uses activityCollection as its primary.
     */
    @SerializedName(value = "lineCollection", alternate = {"buildingCollection", "publicCollection", "activityCollection"})
    private boolean isCollection;
    /**
     * Accepts the praise key of any of the four content types, as CountUserRelationBean does.
     */
    @SerializedName(value = "lineZan", alternate = {"buildingZan", "publicZan", "activityZan"})
    private boolean isPraise;

    public boolean isPraise() {
        return isPraise;
    }

    public void setPraise(boolean praise) {
        isPraise = praise;
    }

    /**
     * A missing key leaves both flags false.
     */
    public boolean isCollection() {
        return isCollection;
    }

    public void setCollection(boolean collection) {
        isCollection = collection;
    }
}

package com.sh.walking.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserRelationBean implements Serializable {

    /**
     * Accepts the collection key of any of the four content types.
     */
    @SerializedName(value = "lineCollection", alternate = {"buildingCollection", "publicCollection", "activityCollection"})
    private boolean isCollection;
    /**
     * publicZan is not an alternate here, unlike in CountUserRelationBean. A response that sends
     * only publicZan leaves isPraise false.
     */
    @SerializedName(value = "lineZan", alternate = {"buildingZan", "activityZan"})
    private boolean isPraise;

    public boolean isPraise() {
        return isPraise;
    }

    public void setPraise(boolean praise) {
        isPraise = praise;
    }

    public boolean isCollection() {
        return isCollection;
    }

    public void setCollection(boolean collection) {
        isCollection = collection;
    }
}

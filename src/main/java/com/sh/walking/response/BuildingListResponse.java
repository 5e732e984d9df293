/*
 * One page of BuildingBean items with Links and a MetaBean, like the other list responses.
 */
package com.sh.walking.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BuildingListResponse {

    private Links _links;
    private MetaBean _meta;
    /**
     * Gson fills items from either the items or the buildingsList key, so one class covers both
     * response shapes; serializing writes items.
     */
    @SerializedName(value = "items", alternate = {"buildingsList"})
    private List<BuildingBean> items;

    public Links get_links() {
        return _links;
    }

    public void set_links(Links _links) {
        this._links = _links;
    }

    public MetaBean get_meta() {
        return _meta;
    }

    public void set_meta(MetaBean _meta) {
        this._meta = _meta;
    }

    public List<BuildingBean> getItems() {
        return items;
    }

    public void setItems(List<BuildingBean> items) {
        this.items = items;
    }

}

/*
 * One page of BuildingBean items with Links and a MetaBean.
 */
package com.sh.walking.response;

import java.util.List;

public class PopularListResponse {

    private Links _links;
    private MetaBean _meta;
    /**
     * Same element type as BuildingListResponse, but read only from the items key, with no
     * buildingsList alternate.
     */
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

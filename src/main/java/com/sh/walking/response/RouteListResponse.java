/*
 * One page of RouteBean items with Links and a MetaBean.
 */
package com.sh.walking.response;

import java.util.List;

public class RouteListResponse {

    private Links _links;
    private MetaBean _meta;
    /**
     * Null when the response has no items key; getItems returns it without a default.
     */
    private List<RouteBean> items;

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

    public List<RouteBean> getItems() {
        return items;
    }

    public void setItems(List<RouteBean> items) {
        this.items = items;
    }

}

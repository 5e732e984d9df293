/*
 * One page of ContentBean items with Links and a MetaBean.
 */
package com.sh.walking.response;

import java.util.List;

public class ContentListResponse {

    private Links _links;
    private MetaBean _meta;
    private List<ContentBean> items;

    public List<ContentBean> getItems() {
        return items;
    }

    public void setItems(List<ContentBean> items) {
        this.items = items;
    }

    /**
     * Unlike sibling lists, accessors drop the underscore; field-based mapping such as Gson's
     * still uses _links and _meta.
     */
    public Links getLinks() {
        return _links;
    }

    public void setLinks(Links _links) {
        this._links = _links;
    }

    public MetaBean getMeta() {
        return _meta;
    }

    public void setMeta(MetaBean _meta) {
        this._meta = _meta;
    }


}

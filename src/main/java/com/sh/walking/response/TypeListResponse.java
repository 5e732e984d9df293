/*
 * One page of TypeBean items with Links and a MetaBean.
 */
package com.sh.walking.response;

import java.util.List;

public class TypeListResponse {

    private Links _links;
    private MetaBean _meta;
    private List<TypeBean> items;

    public List<TypeBean> getItems() {
        return items;
    }

    public void setItems(List<TypeBean> items) {
        this.items = items;
    }


    /**
     * Accessors use getLinks and getMeta without underscores, as ContentListResponse does; the
     * fields keep the underscore names.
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

/*
 * One page of AreaBean items, with Links for the self, next and last hrefs and a MetaBean beside
 * them.
 */
package com.sh.walking.response;

import java.util.List;

public class AreaListResponse {

    private Links _links;
    private MetaBean _meta;
    private List<AreaBean> items;

    public Links get_links() {
        return _links;
    }

    public void set_links(Links _link) {
        this._links = _link;
    }


    public MetaBean get_meta() {
        return _meta;
    }

    public void set_meta(MetaBean _meta) {
        this._meta = _meta;
    }

    public List<AreaBean> getItems() {
        return items;
    }


    public void setItems(List<AreaBean> items) {
        this.items = items;
    }


}

/*
 * One page of SignItemBean items with Links and a MetaBean.
 */
package com.sh.walking.response;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable so the page can be placed in a Bundle, which needs SignItemBean and MetaBean to be
 * Serializable as well.
 */
public class SignListResponse implements Serializable{

    private Links _links;
    private MetaBean _meta;
    private List<SignItemBean> items;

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

    public List<SignItemBean> getItems() {
        return items;
    }

    public void setItems(List<SignItemBean> items) {
        this.items = items;
    }


}

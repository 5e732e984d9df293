/*
 * One page of notices. _meta gives the paging state, such as the current page and the page count.
 */
package com.sh.walking.ui.model;

import com.sh.walking.response.MetaBean;

import java.util.List;

public class NoticeListResponse {

    private MetaBean _meta;
    private List<NoticeBean> items;

    public MetaBean get_meta() {
        return _meta;
    }

    public List<NoticeBean> getItems() {
        return items;
    }
}

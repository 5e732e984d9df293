/*
 * A page of history entries grouped by create_time, each HistoryItem holding a time string and the
 * HistoryBuildingBean entries under it. Links and MetaBean sit beside the list, as in the other
 * list responses.
 */
package com.sh.walking.response;

import java.io.Serializable;
import java.util.List;

public class HistoryListResponse implements Serializable {

    private Links _links;
    private MetaBean _meta;
    private List<HistoryItem> items;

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

    public List<HistoryItem> getItems() {
        return items;
    }

    public void setItems(List<HistoryItem> items) {
        this.items = items;
    }

    /**
     * Static nested, so it keeps no reference to a HistoryListResponse and can be created on its
     * own during mapping.
     */
    public static class HistoryItem implements Serializable {

        /**
         * Kept as the raw string; nothing here parses it.
         */
        private String create_time;
        private List<HistoryBuildingBean> items;

        public String getCreate_time() {
            return create_time;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public List<HistoryBuildingBean> getItems() {
            return items;
        }

        public void setItems(List<HistoryBuildingBean> items) {
            this.items = items;
        }

    }
}

/*
 * Holds one page of search results, each with id, number, title and content text, with paging in
 * _meta. Both fields are null if the reply omits them.
 */
package com.sh.walking.response;

import java.util.List;

public class SearchListResponse {

    private MetaBean _meta;
    private List<ItemsBean> items;

    public MetaBean get_meta() {
        return _meta;
    }

    public List<ItemsBean> getItems() {
        return items;
    }

    public static class ItemsBean {

        private String id;
        /**
         * Kept as text even when its value is numeric, so compare it with equals.
         */
        private String number;
        private String title;
        private String content;

        public String getId() {
            return id;
        }

        public String getNumber() {
            return number;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }
    }
}

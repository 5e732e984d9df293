/*
 * Holds a search reply as a list of items, each carrying only a title.
 */
package com.sh.walking.response;

import java.util.List;

public class UnitSearchResponse {

    private List<ItemsBean> items;

    public List<ItemsBean> getItems() {
        return items;
    }

    public static class ItemsBean {

        private String title;

        public String getTitle() {
            return title;
        }
    }
}

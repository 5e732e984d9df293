/*
 * Holds the time slots of a route, each with an id, title, price text and place counts. The
 * response and its items are all Serializable.
 */
package com.sh.walking.response;

import java.io.Serializable;
import java.util.List;

public class TimeListResponse implements Serializable {

    private List<ItemsBean> items;

    public List<ItemsBean> getItems() {
        return items;
    }

    /**
     * A time slot of a route; number_surplus is the count of places left out of number.
     */
    public static class ItemsBean implements Serializable {

        private String id;
        private String title;
        private String price;
        private int number;
        /**
         * Booked places are number minus number_surplus, e.g. 20 and 5 give 15 taken; a value of 0
         * here means the slot is full.
         */
        private int number_surplus;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getPrice() {
            return price;
        }

        public int getNumber() {
            return number;
        }

        public int getNumber_surplus() {
            return number_surplus;
        }
    }
}

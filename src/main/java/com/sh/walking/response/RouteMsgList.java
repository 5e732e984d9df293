/*
 * Holds one page of sign-up messages, with _meta for paging. Each item has an id, a read flag, a
 * time, and a DataBean with the sign-up status and the route's id, titles, introduction and
 * thumbnail.
 */
package com.sh.walking.response;

import java.util.List;

public class RouteMsgList {

    private MetaBean _meta;
    private List<ItemsBean> items;

    public MetaBean get_meta() {
        return _meta;
    }

    public List<ItemsBean> getItems() {
        return items;
    }

    /**
     * A sign-up message. is_read is 0 while unread; create_time is in seconds.
     */
    public static class ItemsBean {

        private String id;
        private int is_read;
        private long create_time;
        private DataBean data;

        public String getId() {
            return id;
        }

        public int getIs_read() {
            return is_read;
        }

        /**
         * Marks a message read in place, e.g. by setting 1 after opening it; only 0 reads as
         * unread, so any other value counts as read.
         */
        public void setIs_read(int is_read) {
            this.is_read = is_read;
        }

        public long getCreate_time() {
            return create_time;
        }

        public DataBean getData() {
            return data;
        }

        /**
         * signup_status: 0 signed up, 1 confirmed, 2 done, 3 cancelled.
         */
        public static class DataBean {

            /**
             * Stays 0 if the key is absent, which reads as signed up, so a missing key cannot be
             * told apart from a real status 0.
             */
            private int signup_status;
            /**
             * An int here, while RouteDetailResponse holds the route id as text, so use
             * String.valueOf before comparing them.
             */
            private int itinerary_id;
            private String itinerary_title;
            private String itinerary_s_title;
            private String itinerary_introduce;
            private String itinerary_thumb;

            public int getSignup_status() {
                return signup_status;
            }

            public int getItinerary_id() {
                return itinerary_id;
            }

            public String getItinerary_title() {
                return itinerary_title;
            }

            public String getItinerary_s_title() {
                return itinerary_s_title;
            }

            public String getItinerary_introduce() {
                return itinerary_introduce;
            }

            public String getItinerary_thumb() {
                return itinerary_thumb;
            }
        }
    }
}

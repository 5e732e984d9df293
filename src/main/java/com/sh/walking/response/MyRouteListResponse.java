/*
 * Holds one page of the user's route sign-ups, with _meta for paging. Each item gives the order
 * number, status, contact, chosen route, time slot, leader and travellers. Each ItemsBean and all
 * its nested types are Serializable, so one order can be handed whole through an Intent.
 */
package com.sh.walking.response;

import java.io.Serializable;
import java.util.List;

public class MyRouteListResponse {

    private MetaBean _meta;
    private List<ItemsBean> items;

    public MetaBean get_meta() {
        return _meta;
    }

    public List<ItemsBean> getItems() {
        return items;
    }

    /**
     * One sign-up (order). contact is "name,mobile"; create_time is in seconds.
     */
    public static class ItemsBean implements Serializable {

        private String id;
        private String number;
        /**
         * Stays 0 if the key is absent. setStatus lets the client change the status in place, e.g.
         * after an action on the order, without fetching the page again.
         */
        private int status;
        private long create_time;
        /**
         * Split it once on the first comma, e.g. "a,b".split(",", 2) gives "a" and "b". Without a
         * comma the result has only one element, so check the length before reading index 1.
         */
        private String contact;
        private ItineraryBean itinerary;
        private TraveltimeBean traveltime;
        private LeaderBean leader;
        /**
         * Serializing the item also serializes this list, so the List object itself must be
         * serializable; it is null if the key is absent.
         */
        private List<TravelingPersonBean> traveling_person;

        public String getId() {
            return id;
        }

        public String getNumber() {
            return number;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public long getCreate_time() {
            return create_time;
        }

        public String getContact() {
            return contact;
        }

        public ItineraryBean getItinerary() {
            return itinerary;
        }

        public TraveltimeBean getTraveltime() {
            return traveltime;
        }

        public LeaderBean getLeader() {
            return leader;
        }

        public List<TravelingPersonBean> getTraveling_person() {
            return traveling_person;
        }

        public static class ItineraryBean implements Serializable {

            private String title;
            private String s_title;
            private String thumb;

            public String getTitle() {
                return title;
            }

            public String getS_title() {
                return s_title;
            }

            public String getThumb() {
                return thumb;
            }
        }

        public static class TraveltimeBean implements Serializable {

            private String start_time;

            public String getStart_time() {
                return start_time;
            }
        }

        public static class LeaderBean implements Serializable {

            private String avatar;
            private String nickname;
            private String signature;

            public String getAvatar() {
                return avatar;
            }

            public String getNickname() {
                return nickname;
            }

            public String getSignature() {
                return signature;
            }
        }

        public static class TravelingPersonBean implements Serializable {

            private String name;
            private String cellphone;
            /**
             * Held as free text rather than a code, so compare it with equals.
             */
            private String gender;

            public String getName() {
                return name;
            }

            public String getCellphone() {
                return cellphone;
            }

            public String getGender() {
                return gender;
            }
        }
    }
}

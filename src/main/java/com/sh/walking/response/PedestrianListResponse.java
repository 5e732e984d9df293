/*
 * Holds the list of saved travellers. Each ItemsBean is Serializable and compares by id only, so
 * lookups such as contains or indexOf find a traveller whatever its other fields or select flag
 * hold.
 */
package com.sh.walking.response;

import java.io.Serializable;
import java.util.List;

public class PedestrianListResponse {

    private List<ItemsBean> items;

    public List<ItemsBean> getItems() {
        return items;
    }

    /**
     * A saved traveller. select is set on the client only.
     */
    public static class ItemsBean implements Serializable {

        private int id;
        private String name;
        private String cellphone;
        private String id_card;
        private String gender;
        private String tourist_type;
        /**
         * Not part of equals or hashCode, so toggling it never changes which entry matches.
         */
        private boolean select;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getCellphone() {
            return cellphone;
        }

        public String getId_card() {
            return id_card;
        }

        public String getGender() {
            return gender;
        }

        public String getTourist_type() {
            return tourist_type;
        }

        public boolean isSelect() {
            return select;
        }

        public void setSelect(boolean select) {
            this.select = select;
        }

        /**
         * Two entries are the same traveller when their ids match, so a bean that came back
         * through an Intent still matches the one in a list.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            // Using getClass rather than instanceof means a subclass instance never equals an
            // ItemsBean, which keeps equals symmetric.
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            return id == ((ItemsBean) o).id;
        }

        @Override
        public int hashCode() {
            // Returns id itself, so equal ids give equal hashes, as HashMap and HashSet require;
            // e.g. two beans with id 7 both hash to 7.
            return id;
        }
    }
}

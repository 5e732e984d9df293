/*
 * Holds the buildings along a route, each with its id, titles, image text, position and score. The
 * list is null if the reply omits it.
 */
package com.sh.walking.response;

import java.util.List;

public class RouteBuildingResponse {

    private List<BuildingsListBean> buildingsList;

    public List<BuildingsListBean> getBuildingsList() {
        return buildingsList;
    }

    /**
     * Same field types as BuildingBean, which is filled from it.
     */
    public static class BuildingsListBean {

        private String id;
        private String title;
        private String s_title;
        private String atlas;
        private String thumb;
        /**
         * lat and lng are text. Double.parseDouble turns "31.2" into 31.2 but throws on null or
         * empty input, so check them first.
         */
        private String lat;
        private String lng;
        private float score;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getS_title() {
            return s_title;
        }

        public String getAtlas() {
            return atlas;
        }

        public String getThumb() {
            return thumb;
        }

        public String getLat() {
            return lat;
        }

        public String getLng() {
            return lng;
        }

        public float getScore() {
            return score;
        }
    }
}

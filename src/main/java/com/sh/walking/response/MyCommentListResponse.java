/*
 * Holds one page of the user's own comments, with _meta giving the paging. Each ItemsBean pairs a
 * comment with a nested DataDetailBean, which has its own id, title, action, score, content, atlas
 * and category.
 */
package com.sh.walking.response;

import java.util.List;

public class MyCommentListResponse {

    private MetaBean _meta;
    private List<ItemsBean> items;

    public MetaBean get_meta() {
        return _meta;
    }

    public List<ItemsBean> getItems() {
        return items;
    }

    public static class ItemsBean {

        /**
         * score and count_like are text here, while CommentBean holds them as float and int, so
         * parse them before comparing or summing, e.g. Float.parseFloat("4.5") gives 4.5.
         */
        private String score;
        private UserProfile userProfile;
        /**
         * In seconds, held in a long; multiply by 1000L to get milliseconds.
         */
        private long create_time;
        private String content;
        private String count_like;
        private DataDetailBean dataDetail;

        public String getScore() {
            return score;
        }

        public UserProfile getUserProfile() {
            return userProfile;
        }

        public long getCreate_time() {
            return create_time;
        }

        public String getContent() {
            return content;
        }

        public String getCount_like() {
            return count_like;
        }

        public DataDetailBean getDataDetail() {
            return dataDetail;
        }

        public static class DataDetailBean {

            private String id;
            private String title;
            private String action;
            private String score;
            private String content;
            private String atlas;
            /**
             * Null when the key is absent, so guard it before calling getTitle.
             */
            private BuildingcategoryInfoBean buildingcategoryInfo;

            public String getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }

            public String getAction() {
                return action;
            }

            public String getScore() {
                return score;
            }

            public String getContent() {
                return content;
            }

            public String getAtlas() {
                return atlas;
            }

            public BuildingcategoryInfoBean getBuildingcategoryInfo() {
                return buildingcategoryInfo;
            }

            public static class BuildingcategoryInfoBean {

                private String title;

                public String getTitle() {
                    return title;
                }
            }
        }
    }
}

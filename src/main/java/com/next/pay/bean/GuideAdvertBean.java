/*
 * Mirrors a nested configuration for the guide pages and the launch advert. GuideBean carries a
 * version, a style flag and a platform whose config list holds one DataBean per guide image.
 * AdvertBean carries a version, a countdown and a platform holding one page. Every value,
 * including page numbers and seconds, is stored as a string, so callers must parse it and handle
 * null or non-numeric text. Any nested object, or the config list itself, is null when it was
 * never set.
 */
package com.next.pay.bean;

import java.util.ArrayList;

/**
 * 引导页和广告配置
 */
public class GuideAdvertBean {

    /**
     * Either part may be null, so check each one before use.
     */
    private GuideBean guide;
    private AdvertBean advert;

    public GuideBean getGuide() {
        return guide;
    }

    public void setGuide(GuideBean guide) {
        this.guide = guide;
    }

    public AdvertBean getAdvert() {
        return advert;
    }

    public void setAdvert(AdvertBean advert) {
        this.advert = advert;
    }

    public static class GuideBean {
        private String version;
        /** "1"：另一种翻页动画 */
        private String style;
        private Platform platform;

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public String getStyle() {
            return style;
        }

        public void setStyle(String style) {
            this.style = style;
        }

        public Platform getPlatform() {
            return platform;
        }

        public void setPlatform(Platform platform) {
            this.platform = platform;
        }

        /**
         * An extra nesting level that holds only the config list.
         */
        public static class Platform {
            /**
             * Null when never set; an empty list means there are no guide images.
             */
            private ArrayList<DataBean> config;

            public ArrayList<DataBean> getConfig() {
                return config;
            }

            public void setConfig(ArrayList<DataBean> config) {
                this.config = config;
            }

            public static class DataBean {
                /** 图片地址 */
                private String page;
                /** 第几页，从 1 开始 */
                private String index;

                public String getPage() {
                    return page;
                }

                public void setPage(String page) {
                    this.page = page;
                }

                public String getIndex() {
                    return index;
                }

                public void setIndex(String index) {
                    this.index = index;
                }
            }
        }
    }

    /**
     * countDown is text, so a caller wanting seconds must parse it, for example "3" to 3, and
     * decide what null means.
     */
    public static class AdvertBean {
        private String version;
        /** 广告显示秒数 */
        private String countDown;
        private AdvertPlatform platform;

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public String getCountDown() {
            return countDown;
        }

        public void setCountDown(String countDown) {
            this.countDown = countDown;
        }

        public AdvertPlatform getPlatform() {
            return platform;
        }

        public void setPlatform(AdvertPlatform platform) {
            this.platform = platform;
        }

        /**
         * Holds a single page, unlike the guide's list of pages.
         */
        public static class AdvertPlatform {
            private String page;

            public String getPage() {
                return page;
            }

            public void setPage(String page) {
                this.page = page;
            }
        }
    }
}

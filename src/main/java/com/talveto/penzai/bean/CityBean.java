/*
 * Holds the city list reply; each entry carries an id and a name from the server, plus a
 * first-letter field filled in locally.
 */
package com.talveto.penzai.bean;

import java.util.List;

/**
 * City list of the registration city choice.
 */
public class CityBean {
    /**
     * Stays null when the reply has no citys key, so callers check before iterating.
     */
    private List<CitysEntity> citys;

    public List<CitysEntity> getCitys() {
        return citys;
    }

    public static class CitysEntity {
        private String id;
        private String name;
        /** 拼音首字母，由列表页设置 */
        private String firstPinYin;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        /**
         * Written after parsing; no getter exists for it in this class.
         */
        public void setFirstPinYin(String firstPinYin) {
            this.firstPinYin = firstPinYin;
        }
    }
}

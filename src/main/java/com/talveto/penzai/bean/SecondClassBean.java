/*
 * Wraps the reply listing second-level classes. Entries can also be built or changed through
 * setters for id, name, parent class and count.
 */
package com.talveto.penzai.bean;

import java.util.List;

/**
 * Second-level product classes of a shop; select marks the class chosen in the list.
 */
public class SecondClassBean {
    private List<ResultBean> result;

    public List<ResultBean> getResult() {
        return result;
    }

    public static class ResultBean {
        private String id;
        private String name;
        private String parentClass;
        private String prevCount;
        /**
         * False on each parsed entry unless the reply sets it; a screen keeping one choice must
         * clear the others itself.
         */
        private boolean select;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        /**
         * No getter exists, so this value only matters when the entry is serialized.
         */
        public void setParentClass(String parentClass) {
            this.parentClass = parentClass;
        }

        public void setPrevCount(String prevCount) {
            this.prevCount = prevCount;
        }

        public boolean isSelect() {
            return select;
        }

        public void setSelect(boolean select) {
            this.select = select;
        }
    }
}

/*
 * Parses the version check reply down to three strings: the version name, the package size text
 * and the package location.
 */
package com.talveto.penzai.bean;

/**
 * The newest app version; result.data is null when the server has none.
 */
public class UpdateInfoBean {
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        /**
         * Read getResult() and then getData(), checking each for null before reading the strings.
         */
        private DataBean data;

        public DataBean getData() {
            return data;
        }

        public static class DataBean {
            /** 版本号，如 "1.0.1" */
            private String name;
            /** 安装包大小的文字 */
            private String size;
            /** 安装包地址，完整地址或接口根地址下的路径 */
            private String filepath;

            public String getName() {
                return name;
            }

            public String getSize() {
                return size;
            }

            /**
             * Nothing here tells a full address from a path; the caller must prefix the API root
             * itself.
             */
            public String getFilepath() {
                return filepath;
            }
        }
    }
}

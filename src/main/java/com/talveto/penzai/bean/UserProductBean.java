/*
 * Parses one page of the shop's products. Each product keeps its values as the strings the server
 * sent and ppAttr as raw JSON. Two flags can be flipped through setters by a list screen.
 */
package com.talveto.penzai.bean;

import com.google.gson.JsonElement;

import java.util.List;

/**
 * A page of the shop's own products.
 */
public class UserProductBean {
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        /**
         * Null when the reply has no product key, so callers check before iterating.
         */
        private List<ProductBean> product;

        public List<ProductBean> getProduct() {
            return product;
        }

        /**
         * One product; showCheck and check are list state (check box shown, ticked), not server
         * data.
         */
        public static class ProductBean {
            private String id;
            private String name;
            private String unit;
            /**
             * Quantity and price stay text; convert before doing arithmetic.
             */
            private String originQuantity;
            private String originPrice;
            private String pics;
            /** [{name, v1}]，原样保留 */
            private JsonElement ppAttr;
            /**
             * These flags sit on the bean, so they survive row recycling but reset to false
             * whenever the page is parsed again.
             */
            private boolean showCheck;
            private boolean check;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getUnit() {
                return unit;
            }

            public String getOriginQuantity() {
                return originQuantity;
            }

            public String getOriginPrice() {
                return originPrice;
            }

            public String getPics() {
                return pics;
            }

            public JsonElement getPpAttr() {
                return ppAttr;
            }

            public boolean isShowCheck() {
                return showCheck;
            }

            public void setShowCheck(boolean showCheck) {
                this.showCheck = showCheck;
            }

            public boolean isCheck() {
                return check;
            }

            public void setCheck(boolean check) {
                this.check = check;
            }
        }
    }
}

package com.talveto.penzai.bean;

import com.google.gson.JsonElement;

import java.util.List;

/**
 * Product lines of a customer order seen from the shop: the shop's own products and the cloud
 * warehouse products.
 */
public class ConsumerOrderDetailBean {
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        /**
         * Either list is null when the reply leaves its key out, not empty.
         */
        private List<MyProductBean> myProduct;
        private List<CloudProductBean> cloudProduct;

        public List<MyProductBean> getMyProduct() {
            return myProduct;
        }

        public List<CloudProductBean> getCloudProduct() {
            return cloudProduct;
        }

        /**
         * 本店产品；ppAttr 为 [{name, v}]
         */
        public static class MyProductBean extends ProductBean {
        }

        /**
         * 云仓产品；ppAttr 为 [{name, v1, v2, dw}]
         */
        public static class CloudProductBean extends ProductBean {
        }
    }

    /**
     * Fields both kinds of line share. ppAttr is kept as the server sent it, to be written back
     * to JSON for display.
     */
    public static class ProductBean {
        private String product_id;
        private String product_name;
        /**
         * Quantity and price stay as the server sent them and are not parsed here.
         */
        private String qty;
        private String price;
        private String product_unit;
        private String pics;
        /**
         * A JsonElement because the attribute shape differs between own and cloud products.
         */
        private JsonElement ppAttr;

        public String getProduct_id() {
            return product_id;
        }

        public String getProduct_name() {
            return product_name;
        }

        public String getQty() {
            return qty;
        }

        public String getPrice() {
            return price;
        }

        public String getProduct_unit() {
            return product_unit;
        }

        public String getPics() {
            return pics;
        }

        public JsonElement getPpAttr() {
            return ppAttr;
        }
    }
}

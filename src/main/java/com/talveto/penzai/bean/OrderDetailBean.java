/*
 * Holds one order as plain mutable data: order-level id, fee, quantity, status and time, plus a
 * list of line entries that each carry their own list of attribute entries. Every scalar field,
 * including quantities, prices and times, is a string, so arithmetic or date handling needs
 * parsing by the caller. Accessors copy nothing and validate nothing: fields stay null until set,
 * and lists are stored and returned as the very objects passed in.
 */
package com.talveto.penzai.bean;

import java.util.List;

public class OrderDetailBean {

    private String id;
    /**
     * Kept as text; nothing here checks that it matches the sum of the children's prices and
     * quantities.
     */
    private String total_fee;
    private String total_qty;
    private String status;
    private String ordertime;

    /**
     * Null until setChildren is called; callers iterating it must handle both null and an empty
     * list.
     */
    private List<ChildrenEntity> children;

    public void setId(String id) {
        this.id = id;
    }

    public void setTotal_fee(String total_fee) {
        this.total_fee = total_fee;
    }

    public void setTotal_qty(String total_qty) {
        this.total_qty = total_qty;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setOrdertime(String ordertime) {
        this.ordertime = ordertime;
    }

    /**
     * Keeps the caller's list itself, so later edits to that list are visible through getChildren.
     */
    public void setChildren(List<ChildrenEntity> children) {
        this.children = children;
    }

    public String getId() {
        return id;
    }

    public String getTotal_fee() {
        return total_fee;
    }

    public String getTotal_qty() {
        return total_qty;
    }

    public String getStatus() {
        return status;
    }

    public String getOrdertime() {
        return ordertime;
    }

    public List<ChildrenEntity> getChildren() {
        return children;
    }

    /**
     * One line of the order; being static, it can be created without an enclosing OrderDetailBean.
     */
    public static class ChildrenEntity {
        private String id;
        private String spotprice;
        private String product_id;
        /**
         * Quantity fields are strings, so a caller comparing qty with del_qty must parse both, for
         * example "3" and "1", rather than compare text, since as text "10" sorts before "9".
         */
        private String qty;
        private String del_qty;
        private String del_time;
        private String del_user;
        private String name;
        private String unit;
        /**
         * A string rather than a boolean, so any check on it is a string comparison done by the
         * caller.
         */
        private String is_ext_order;
        private String ext_user;
        private String ext_time;
        /**
         * Held next to spotprice as a separate string; neither is derived from the other here.
         */
        private String price;
        private String pics;
        private String ext_username;

        /**
         * Null until setPpAttr is called and returned by reference, like children on the parent.
         */
        private List<PpAttrEntity> ppAttr;

        public void setId(String id) {
            this.id = id;
        }

        public void setSpotprice(String spotprice) {
            this.spotprice = spotprice;
        }

        public void setProduct_id(String product_id) {
            this.product_id = product_id;
        }

        public void setQty(String qty) {
            this.qty = qty;
        }

        public void setDel_qty(String del_qty) {
            this.del_qty = del_qty;
        }

        public void setDel_time(String del_time) {
            this.del_time = del_time;
        }

        public void setDel_user(String del_user) {
            this.del_user = del_user;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setUnit(String unit) {
            this.unit = unit;
        }

        public void setIs_ext_order(String is_ext_order) {
            this.is_ext_order = is_ext_order;
        }

        public void setExt_user(String ext_user) {
            this.ext_user = ext_user;
        }

        public void setExt_time(String ext_time) {
            this.ext_time = ext_time;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public void setPics(String pics) {
            this.pics = pics;
        }

        public void setExt_username(String ext_username) {
            this.ext_username = ext_username;
        }

        public void setPpAttr(List<PpAttrEntity> ppAttr) {
            this.ppAttr = ppAttr;
        }

        public String getId() {
            return id;
        }

        public String getSpotprice() {
            return spotprice;
        }

        public String getProduct_id() {
            return product_id;
        }

        public String getQty() {
            return qty;
        }

        public String getDel_qty() {
            return del_qty;
        }

        public String getDel_time() {
            return del_time;
        }

        public String getDel_user() {
            return del_user;
        }

        public String getName() {
            return name;
        }

        public String getUnit() {
            return unit;
        }

        public String getIs_ext_order() {
            return is_ext_order;
        }

        public String getExt_user() {
            return ext_user;
        }

        public String getExt_time() {
            return ext_time;
        }

        public String getPrice() {
            return price;
        }

        public String getPics() {
            return pics;
        }

        public String getExt_username() {
            return ext_username;
        }

        public List<PpAttrEntity> getPpAttr() {
            return ppAttr;
        }

        /**
         * Attribute entry of a name, a type and two value strings; no code here ties the type to
         * how v1 and v2 are filled.
         */
        public static class PpAttrEntity {
            private String name;
            private String type;
            private String v1;
            private String v2;

            public void setName(String name) {
                this.name = name;
            }

            public void setType(String type) {
                this.type = type;
            }

            public void setV1(String v1) {
                this.v1 = v1;
            }

            public void setV2(String v2) {
                this.v2 = v2;
            }

            public String getName() {
                return name;
            }

            public String getType() {
                return type;
            }

            public String getV1() {
                return v1;
            }

            public String getV2() {
                return v2;
            }
        }
    }
}

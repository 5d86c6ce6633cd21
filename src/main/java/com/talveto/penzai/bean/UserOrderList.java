/*
 * Holds a user's order listing: an error string and message alongside a result that carries a flat
 * list of order entries and a list of subtotal groups, each group with its own time, fee and
 * entries. Entries in the flat list and inside groups are separate classes with nearly the same
 * fields, the flat one adding a takeFlowerShop value typed as Object. Fees, times and flags are
 * all strings, so any sums or date sorting are done by callers after parsing. Nested objects and
 * lists stay null until set, and lists are stored and returned by reference.
 */
package com.talveto.penzai.bean;

import java.util.List;

public class UserOrderList {

    /**
     * Held as a string and never interpreted here, so any success test is a string comparison the
     * caller makes, and null means it was never set.
     */
    private String error;
    private String msg;
    /**
     * Null until setResult is called, so callers reaching list or subTotal through it must check
     * for null first.
     */
    private ResultBean result;

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    /**
     * Static nested class, so it can be built on its own without a UserOrderList; its two lists
     * are independent and nothing here links an entry in list to one in a subtotal group.
     */
    public static class ResultBean {

        /**
         * Flat sequence of entries; null until setList is called, and the getter hands back the
         * same list object, so edits through it change this bean.
         */
        private List<ListBean> list;
        /**
         * Grouped view of orders; like list it may be null, and its groups are not derived from
         * list by any code here.
         */
        private List<SubTotalBean> subTotal;

        public List<SubTotalBean> getSubTotal() {
            return subTotal;
        }

        public void setSubTotal(List<SubTotalBean> subTotal) {
            this.subTotal = subTotal;
        }

        public List<ListBean> getList() {
            return list;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        /**
         * One order row in the flat list; all fields start null and accept any value, with no
         * checks on format or consistency.
         */
        public static class ListBean {
            private String id;
            private String total_fee;
            private String ordertime;
            private String takeProductWay;
            private String consignee;
            private String consigneeAdds;
            private String consigneeTel;
            /**
             * Typed as Object rather than String, so callers must test its runtime type before
             * casting and cannot assume it is text or non-null.
             */
            private Object takeFlowerShop;
            private String placeOrder;
            private String placeSex;
            private String placeTel;
            /**
             * This fee string and the next two sit beside total_fee with no rule tying them
             * together; nothing here checks that they add up.
             */
            private String cloudTotal_fee;
            private String myTotal_fee;
            private String deductTotal_fee;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getTotal_fee() {
                return total_fee;
            }

            public void setTotal_fee(String total_fee) {
                this.total_fee = total_fee;
            }

            public String getOrdertime() {
                return ordertime;
            }

            public void setOrdertime(String ordertime) {
                this.ordertime = ordertime;
            }

            public String getTakeProductWay() {
                return takeProductWay;
            }

            public void setTakeProductWay(String takeProductWay) {
                this.takeProductWay = takeProductWay;
            }

            public String getConsignee() {
                return consignee;
            }

            public void setConsignee(String consignee) {
                this.consignee = consignee;
            }

            public String getConsigneeAdds() {
                return consigneeAdds;
            }

            public void setConsigneeAdds(String consigneeAdds) {
                this.consigneeAdds = consigneeAdds;
            }

            public String getConsigneeTel() {
                return consigneeTel;
            }

            public void setConsigneeTel(String consigneeTel) {
                this.consigneeTel = consigneeTel;
            }

            public Object getTakeFlowerShop() {
                return takeFlowerShop;
            }

            public void setTakeFlowerShop(Object takeFlowerShop) {
                this.takeFlowerShop = takeFlowerShop;
            }

            public String getPlaceOrder() {
                return placeOrder;
            }

            public void setPlaceOrder(String placeOrder) {
                this.placeOrder = placeOrder;
            }

            public String getPlaceSex() {
                return placeSex;
            }

            public String getPlaceTel() {
                return placeTel;
            }

            public void setPlaceTel(String placeTel) {
                this.placeTel = placeTel;
            }

            public String getCloudTotal_fee() {
                return cloudTotal_fee;
            }

            public void setCloudTotal_fee(String cloudTotal_fee) {
                this.cloudTotal_fee = cloudTotal_fee;
            }

            public String getMyTotal_fee() {
                return myTotal_fee;
            }

            public void setMyTotal_fee(String myTotal_fee) {
                this.myTotal_fee = myTotal_fee;
            }

            public String getDeductTotal_fee() {
                return deductTotal_fee;
            }

            public void setDeductTotal_fee(String deductTotal_fee) {
                this.deductTotal_fee = deductTotal_fee;
            }
        }

        /**
         * One subtotal group: its own time and fee strings plus the entries that belong to it.
         */
        public static class SubTotalBean {
            /**
             * Spelled orderTime, unlike the ordertime field in the entries, so the group's time
             * and an entry's time are separate values.
             */
            private String orderTime;
            /**
             * Set independently of data; nothing here sums the entries' fees, so with two entries
             * of "10" and "5" this still holds whatever string was set, not "15".
             */
            private String total_fee;
            /**
             * Entries for this group; null until setData is called and stored by reference, not
             * copied.
             */
            private List<DataBean> data;

            public String getOrderTime() {
                return orderTime;
            }

            public void setOrderTime(String orderTime) {
                this.orderTime = orderTime;
            }

            public String getTotal_fee() {
                return total_fee;
            }

            public void setTotal_fee(String total_fee) {
                this.total_fee = total_fee;
            }

            public List<DataBean> getData() {
                return data;
            }

            public void setData(List<DataBean> data) {
                this.data = data;
            }

            /**
             * Entry inside a subtotal group with the same fields as ListBean except
             * takeFlowerShop; it shares no supertype with ListBean, so moving data between the two
             * means copying each field.
             */
            public static class DataBean {
                private String id;
                private String total_fee;
                private String ordertime;
                private String takeProductWay;
                private String consignee;
                private String consigneeAdds;
                private String consigneeTel;
                private String placeOrder;
                private String placeSex;
                private String placeTel;
                /**
                 * Fee strings kept alongside total_fee; as in ListBean, no relation among them is
                 * enforced.
                 */
                private String cloudTotal_fee;
                private String myTotal_fee;
                private String deductTotal_fee;

                public String getCloudTotal_fee() {
                    return cloudTotal_fee;
                }

                public void setCloudTotal_fee(String cloudTotal_fee) {
                    this.cloudTotal_fee = cloudTotal_fee;
                }

                public String getConsignee() {
                    return consignee;
                }

                public void setConsignee(String consignee) {
                    this.consignee = consignee;
                }

                public String getConsigneeAdds() {
                    return consigneeAdds;
                }

                public void setConsigneeAdds(String consigneeAdds) {
                    this.consigneeAdds = consigneeAdds;
                }

                public String getConsigneeTel() {
                    return consigneeTel;
                }

                public void setConsigneeTel(String consigneeTel) {
                    this.consigneeTel = consigneeTel;
                }

                public String getDeductTotal_fee() {
                    return deductTotal_fee;
                }

                public void setDeductTotal_fee(String deductTotal_fee) {
                    this.deductTotal_fee = deductTotal_fee;
                }

                public String getId() {
                    return id;
                }

                public void setId(String id) {
                    this.id = id;
                }

                public String getMyTotal_fee() {
                    return myTotal_fee;
                }

                public void setMyTotal_fee(String myTotal_fee) {
                    this.myTotal_fee = myTotal_fee;
                }

                public String getOrdertime() {
                    return ordertime;
                }

                public void setOrdertime(String ordertime) {
                    this.ordertime = ordertime;
                }

                public String getPlaceOrder() {
                    return placeOrder;
                }

                public void setPlaceOrder(String placeOrder) {
                    this.placeOrder = placeOrder;
                }

                public void setPlaceSex(String placeSex) {
                    this.placeSex = placeSex;
                }

                public String getPlaceTel() {
                    return placeTel;
                }

                public void setPlaceTel(String placeTel) {
                    this.placeTel = placeTel;
                }

                public String getTakeProductWay() {
                    return takeProductWay;
                }

                public void setTakeProductWay(String takeProductWay) {
                    this.takeProductWay = takeProductWay;
                }

                public String getTotal_fee() {
                    return total_fee;
                }

                public void setTotal_fee(String total_fee) {
                    this.total_fee = total_fee;
                }
            }
        }
    }
}

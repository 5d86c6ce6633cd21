/*
 * Mirrors one shop product for the edit screen: the object is filled from the server reply,
 * changed through setters and written out again as JSON. Most fields have a setter only, and id
 * and productClassName have no accessor at all, so they keep their parsed values. Attribute rows
 * go out as PpAttrBean entries and the rich description as ProductRemarkObjBean blocks.
 */
package com.talveto.penzai.bean;

import java.util.List;

/**
 * A shop product as the editor loads it and saves it back whole, so every field the server sends
 * (id, productClassName too) goes back with the save.
 */
public class EditProductBean {
    /**
     * No accessor, so it is set only by JSON parsing and leaves only through serialization.
     */
    private String id;
    private String name;
    private String productClassName;
    /**
     * productClassName has no setter, so changing this class id leaves that field as it was
     * loaded.
     */
    private String productclass;
    /**
     * Kept as text, so the value is sent exactly as given; nothing here checks that it is numeric.
     */
    private String originQuantity;
    private String originPrice;
    private String indexOrder;
    /** "1" 显示库存，"0" 不显示 */
    private String originQuantityShow;
    /** "1" 同城配送，"0" 不配送 */
    private String open_same_city;
    private String remark;
    /** 主图，即 img 的第一张 */
    private String pics;
    private List<String> img;
    private List<PpAttrBean> ppAttr;
    /**
     * Separate from the plain remark string above; each field is set on its own.
     */
    private List<ProductRemarkObjBean> remark_obj;

    public void setName(String name) {
        this.name = name;
    }

    public String getProductclass() {
        return productclass;
    }

    public void setProductclass(String productclass) {
        this.productclass = productclass;
    }

    public void setOriginQuantity(String originQuantity) {
        this.originQuantity = originQuantity;
    }

    public void setOriginPrice(String originPrice) {
        this.originPrice = originPrice;
    }

    public void setIndexOrder(String indexOrder) {
        this.indexOrder = indexOrder;
    }

    public String getOriginQuantityShow() {
        return originQuantityShow;
    }

    public void setOriginQuantityShow(String originQuantityShow) {
        this.originQuantityShow = originQuantityShow;
    }

    public void setOpen_same_city(String open_same_city) {
        this.open_same_city = open_same_city;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setPics(String pics) {
        this.pics = pics;
    }

    public void setImg(List<String> img) {
        this.img = img;
    }

    public List<PpAttrBean> getPpAttr() {
        return ppAttr;
    }

    public void setPpAttr(List<PpAttrBean> ppAttr) {
        this.ppAttr = ppAttr;
    }

    public List<ProductRemarkObjBean> getRemark_obj() {
        return remark_obj;
    }

    public void setRemark_obj(List<ProductRemarkObjBean> remark_obj) {
        this.remark_obj = remark_obj;
    }

    /**
     * One attribute as saved. A null id (a new attribute) is left out of the JSON.
     */
    public static class PpAttrBean {
        /**
         * A boxed Integer so it can be null; an int would always be written and would send 0 for a
         * new attribute.
         */
        private Integer id;
        private String name;
        private String value1;
        private String value2;
        private String select_value;

        public void setId(Integer id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setValue1(String value1) {
            this.value1 = value1;
        }

        public void setValue2(String value2) {
            this.value2 = value2;
        }

        public void setSelect_value(String select_value) {
            this.select_value = select_value;
        }
    }
}

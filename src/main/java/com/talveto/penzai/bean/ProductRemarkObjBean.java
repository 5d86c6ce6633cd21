package com.talveto.penzai.bean;

/**
 * One description block of a product: type "txt" (con.title holds the text) or "img" (con.img
 * holds the picture).
 */
public class ProductRemarkObjBean {
    private String type;
    /**
     * Only the field that fits the type is read: img for "img", title for "txt".
     */
    private ConBean con;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public ConBean getCon() {
        return con;
    }

    public void setCon(ConBean con) {
        this.con = con;
    }

    public static class ConBean {
        private String img;
        private String title;

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}

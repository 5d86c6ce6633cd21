/*
 * Holds the shop profile reply: a single result object with logo, QR picture, contact numbers,
 * email, website and a picture list. Each field of ResultBean has both a getter and a setter. A
 * screen can therefore load the reply, change fields on that same object and serialize it back.
 */
package com.talveto.penzai.bean;

import java.util.List;

/**
 * The shop profile. Its result is edited in place and saved back whole.
 */
public class OnlineShopInfoBean {
    /**
     * Null when the reply lacks result; getResult returns it as is, so callers check before
     * editing.
     */
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private String logo;
        /** 微信二维码 */
        private String wxcpics;
        private String remark;
        private String contact;
        private String telephone;
        private String mobile1;
        private String mobile2;
        private String email;
        private String websiteUrl;
        /** 网店图片 */
        private List<String> img;

        public String getLogo() {
            return logo;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }

        public String getWxcpics() {
            return wxcpics;
        }

        public void setWxcpics(String wxcpics) {
            this.wxcpics = wxcpics;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public String getContact() {
            return contact;
        }

        public void setContact(String contact) {
            this.contact = contact;
        }

        public String getTelephone() {
            return telephone;
        }

        public void setTelephone(String telephone) {
            this.telephone = telephone;
        }

        public String getMobile1() {
            return mobile1;
        }

        public void setMobile1(String mobile1) {
            this.mobile1 = mobile1;
        }

        public String getMobile2() {
            return mobile2;
        }

        public void setMobile2(String mobile2) {
            this.mobile2 = mobile2;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getWebsiteUrl() {
            return websiteUrl;
        }

        public void setWebsiteUrl(String websiteUrl) {
            this.websiteUrl = websiteUrl;
        }

        /**
         * Returns the stored list itself, so edits made through it change this bean directly.
         */
        public List<String> getImg() {
            return img;
        }

        /**
         * Stores the given list itself rather than a copy, so later changes to that list show up
         * here.
         */
        public void setImg(List<String> img) {
            this.img = img;
        }
    }
}

package com.talveto.penzai.bean;

/**
 * One advert slot as saved to the server: image path, chosen product and 1-based slot number.
 */
public class AdListBean {
    /**
     * Holds the image path, such as AdvertisementBean.image_path, not the full address.
     */
    private String image;
    private String product_id;
    private int serial_num;

    public void setImage(String image) {
        this.image = image;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public void setSerial_num(int serial_num) {
        this.serial_num = serial_num;
    }
}

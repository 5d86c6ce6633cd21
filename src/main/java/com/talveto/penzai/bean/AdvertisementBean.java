package com.talveto.penzai.bean;

/**
 * One advert slot as the server lists it: image_url is the full image address and image_path the
 * path that is saved back; product_image_url shows the chosen product.
 */
public class AdvertisementBean {
    private String image_url;
    /**
     * This path, not image_url, is what a save sends back as the advert image.
     */
    private String image_path;
    private String product_id;
    /**
     * Only for showing the chosen product; product_id is what a save keeps.
     */
    private String product_image_url;

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getImage_path() {
        return image_path;
    }

    public void setImage_path(String image_path) {
        this.image_path = image_path;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getProduct_image_url() {
        return product_image_url;
    }

    public void setProduct_image_url(String product_image_url) {
        this.product_image_url = product_image_url;
    }
}

package com.talveto.penzai.bean;

/**
 * A markup typed in the price dialog for one product.
 */
public class ManagePriceBean {
    private String productId;
    /**
     * Kept as a string, so it may be empty or not a number when it reaches the caller.
     */
    private String addPrice;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getAddPrice() {
        return addPrice;
    }

    public void setAddPrice(String addPrice) {
        this.addPrice = addPrice;
    }
}

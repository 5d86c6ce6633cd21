/*
 * Public-field holder of three strings, all null until assigned directly.
 */
package com.talveto.penzai.bean;

public class ProductPhotoBean {
    public String id;
    public String title;
    public String image;
}

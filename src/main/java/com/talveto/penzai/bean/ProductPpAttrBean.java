package com.talveto.penzai.bean;

/**
 * One attribute row of the product editor. id 0 marks a row that the server does not know yet;
 * num is the row number shown to the user.
 */
public class ProductPpAttrBean {
    /**
     * An int defaults to 0, so a newly created row counts as unknown until setId is called.
     */
    private int id;
    /**
     * For display only; it need not match the position in the list.
     */
    private int num;
    private String key;
    private String value;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}

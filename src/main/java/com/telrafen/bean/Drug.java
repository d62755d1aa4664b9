/*
 * Describes one drug line of a placed order: its name, image, count and price values. Every value
 * is kept as a string exactly as received.
 */
package com.telrafen.bean;

/**
 * 已下订单中的一种药品（drugorderinfo.jsp 的 orderdrugs）
 */
public class Drug {
    /**
     * Prices and the count are strings, so callers must parse them before doing any arithmetic.
     */
    private String amount;//单价
    private String count;
    private String model;
    private String productname;
    private String totalamount;
    /**
     * This is the image address as sent by the server; it is not resolved to a full URL here.
     */
    private String imageurl;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getProductname() {
        return productname;
    }

    public void setProductname(String productname) {
        this.productname = productname;
    }

    public void setTotalamount(String totalamount) {
        this.totalamount = totalamount;
    }

    public String getImageurl() {
        return imageurl;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }
}

/*
 * Serializable holder for one drug: id, name, image address and price kept as strings, plus an int
 * count. Being Serializable lets it travel in an Intent or a Bundle.
 */
package com.telrafen.bean;

import java.io.Serializable;

public class DrugEntity implements Serializable{

    private String drugid;
    private String price;
    private String imageurl;
    private String drugname;
    /**
     * A primitive int, so an unset count reads as 0 rather than null.
     */
    private int num;

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getDrugid() {
        return drugid;
    }

    public void setDrugid(String drugid) {
        this.drugid = drugid;
    }

    public String getImageurl() {
        return imageurl;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public String getDrugname() {
        return drugname;
    }

    public void setDrugname(String drugname) {
        this.drugname = drugname;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}

/*
 * Describes one shop in the cart: its platform id, link, logo, name, the drugs chosen from it and
 * the buyer's note.
 */
package com.telrafen.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 购物车中的一家网店（pid 为平台编号）及其药品；以 fastjson 存入 SharedPreferences
 */
public class PurchaseBean implements Serializable {
    /**
     * pid identifies the shop, so it is the key for merging drugs added from the same shop.
     */
    private int pid;
    private String url;
    private String pic;
    private String pname;
    /**
     * Null until set, so an empty shop may carry null rather than an empty list.
     */
    private List<DrugEntity> drug;
    /**
     * Only set on the client from what the buyer types; nothing here fills it from the server.
     */
    private String remark;//买家留言

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getPname() {
        return pname;
    }

    public void setPname(String pname) {
        this.pname = pname;
    }

    public List<DrugEntity> getDrug() {
        return drug;
    }

    public void setDrug(List<DrugEntity> drug) {
        this.drug = drug;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}

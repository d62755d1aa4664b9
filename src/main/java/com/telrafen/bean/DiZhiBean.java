/*
 * Holds one delivery address with its contact person, street address and phone. Because it is
 * Serializable, a whole address can be carried as an Intent or Bundle extra between screens. It
 * only stores values and does no checking; every field may be null until it is set.
 */
package com.telrafen.bean;

import java.io.Serializable;

/**
 * 收货地址：fprovince/fcity/farea 是名称，fprovinceid/fcityid/fareaid 是编码
 */
public class DiZhiBean implements Serializable {
    /**
     * Identifier of the saved address; a newly created address is marked through isNew.
     */
    private String id;
    private String fprovince;
    private String fcity;
    private String farea;
    /**
     * The three *id fields are the codes matching the name fields above. Callers must set both the
     * name and the code of a level together, or the two will disagree.
     */
    private String fprovinceid;
    private String fcityid;
    private String fareaid;
    /**
     * The three order_ fields hold the contact person, the street-level address text and the phone
     * number, kept as strings.
     */
    private String order_contactor;
    private String order_faddress;
    private String order_fmobile;
    /**
     * Defaults to false, so an address counts as existing unless setIsNew(true) is called.
     */
    private boolean isNew;//新建的地址

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFprovince() {
        return fprovince;
    }

    public void setFprovince(String fprovince) {
        this.fprovince = fprovince;
    }

    public String getFcity() {
        return fcity;
    }

    public void setFcity(String fcity) {
        this.fcity = fcity;
    }

    public String getFarea() {
        return farea;
    }

    public void setFarea(String farea) {
        this.farea = farea;
    }

    public String getFprovinceid() {
        return fprovinceid;
    }

    public void setFprovinceid(String fprovinceid) {
        this.fprovinceid = fprovinceid;
    }

    public String getFcityid() {
        return fcityid;
    }

    public void setFcityid(String fcityid) {
        this.fcityid = fcityid;
    }

    public String getFareaid() {
        return fareaid;
    }

    public void setFareaid(String fareaid) {
        this.fareaid = fareaid;
    }

    public String getOrder_contactor() {
        return order_contactor;
    }

    public void setOrder_contactor(String order_contactor) {
        this.order_contactor = order_contactor;
    }

    public String getOrder_faddress() {
        return order_faddress;
    }

    public void setOrder_faddress(String order_faddress) {
        this.order_faddress = order_faddress;
    }

    public String getOrder_fmobile() {
        return order_fmobile;
    }

    public void setOrder_fmobile(String order_fmobile) {
        this.order_fmobile = order_fmobile;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setIsNew(boolean isNew) {
        this.isNew = isNew;
    }
}

/*
 * Plain data holder: one record of text fields plus three lists of nested records, reached only
 * through getters and setters with no logic, checks or shared state. Every scalar, including flat,
 * flng, isfav and fstatus, is a String, so any parsing into numbers or flags is up to the caller.
 * There is no constructor, so every field starts as null and stays null until its setter runs.
 * Callers must check for null before use, above all before iterating a list.
 */
package com.telrafen.bean;

import java.util.List;

public class MyDrugStore {
    private String info;
    private String fid;
    private String fcity;
    private String faddress;
    private String fstatus;
    private String ftel;
    private String fuid;

    private String fworktime1;
    private String fworktime2;
    private String fname;

    /**
     * The lists are stored and returned as the same reference, with no copy made here. A caller
     * that changes a list it passed in, or one it got back, changes this object's contents too.
     */
    private List<FpersonBean> fperson;
    private List<AllserviceBean> allservice;

    public String getFlat() {
        return flat;
    }

    public void setFlat(String flat) {
        this.flat = flat;
    }

    public String getFlng() {
        return flng;
    }

    public void setFlng(String flng) {
        this.flng = flng;
    }

    /**
     * These fields are declared after the accessors that use them, which Java allows. Like the
     * other Strings they are null until set and their format is not checked.
     */
    private String flat;
    private String flng;

    private String isfav;

    public String getFworktime2() {
        return fworktime2;
    }

    public void setFworktime2(String fworktime2) {
        this.fworktime2 = fworktime2;
    }

    public String getIsfav() {
        return isfav;
    }

    public void setIsfav(String isfav) {
        this.isfav = isfav;
    }

    public String getFworktime1() {
        return fworktime1;
    }

    public void setFworktime1(String fworktime1) {
        this.fworktime1 = fworktime1;
    }

    public String getFname() {
        return fname;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getFcity() {
        return fcity;
    }

    public void setFcity(String fcity) {
        this.fcity = fcity;
    }

    public String getFaddress() {
        return faddress;
    }

    public void setFaddress(String faddress) {
        this.faddress = faddress;
    }

    public String getFstatus() {
        return fstatus;
    }

    public void setFstatus(String fstatus) {
        this.fstatus = fstatus;
    }

    public String getFtel() {
        return ftel;
    }

    public void setFtel(String ftel) {
        this.ftel = ftel;
    }

    public String getFuid() {
        return fuid;
    }

    public void setFuid(String fuid) {
        this.fuid = fuid;
    }

    public List<FpersonBean> getFperson() {
        return fperson;
    }

    public void setFperson(List<FpersonBean> fperson) {
        this.fperson = fperson;
    }

    public List<AllserviceBean> getAllservice() {
        return allservice;
    }

    public void setAllservice(List<AllserviceBean> allservice) {
        this.allservice = allservice;
    }

    /**
     * A static nested type, so it can be created without a MyDrugStore instance; it holds the
     * items of the fperson list. All six fields are Strings and null until set. fstoreid is kept
     * as given and is not compared with the outer record's fid.
     */
    public static class FpersonBean {
        private String fpersonid;
        private String fname;
        private String fpost;
        private String fptel;
        private String fplogo;
        private String fstoreid;

        public String getFstoreid() {
            return fstoreid;
        }

        public void setFstoreid(String fstoreid) {
            this.fstoreid = fstoreid;
        }

        public String getFpost() {
            return fpost;
        }

        public void setFpost(String fpost) {
            this.fpost = fpost;
        }

        public String getFpersonid() {
            return fpersonid;
        }

        public void setFpersonid(String fpersonid) {
            this.fpersonid = fpersonid;
        }

        public String getFptel() {
            return fptel;
        }

        public void setFptel(String fptel) {
            this.fptel = fptel;
        }

        public String getFplogo() {
            return fplogo;
        }

        public void setFplogo(String fplogo) {
            this.fplogo = fplogo;
        }

        public String getFname() {
            return fname;
        }

        public void setFname(String fname) {
            this.fname = fname;
        }
    }

    /**
     * Holds the items of the allservice list. ismy is text, not a boolean, so a caller has to
     * compare its value itself.
     */
    public static class AllserviceBean {
        private String des;

        public String getIsmy() {
            return ismy;
        }

        public void setIsmy(String ismy) {
            this.ismy = ismy;
        }

        private String ismy;

        public String getDes() {
            return des;
        }

        public void setDes(String des) {
            this.des = des;
        }
    }

    public List<FpicBean> getFpic() {
        return fpic;
    }

    public void setFpic(List<FpicBean> fpic) {
        this.fpic = fpic;
    }

    /**
     * The third list of the record, declared after its accessors. It is null until setFpic runs
     * and is held by reference, like the other two lists.
     */
    private List<FpicBean> fpic;

    /**
     * Holds the items of the fpic list: a url and a picid, both plain Strings with no checks.
     */
    public static class FpicBean {
        private String url;
        private String picid;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getPicid() {
            return picid;
        }

        public void setPicid(String picid) {
            this.picid = picid;
        }
    }

    public String getFlogo() {
        return flogo;
    }

    public void setFlogo(String flogo) {
        this.flogo = flogo;
    }

    /**
     * A single String like the other scalars, null until setFlogo runs.
     */
    private String flogo;


}

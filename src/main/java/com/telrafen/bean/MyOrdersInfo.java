/*
 * Plain data holder for one record of text fields and a single int, with a getter and setter per
 * field and no other logic. Setters store values as given with no checks. Reading fnewprice,
 * foldprice, fkdprice, fcount or famount as numbers is therefore the caller's work. There is no
 * constructor: the String fields start as null and fid starts as 0.
 */
package com.telrafen.bean;

public class MyOrdersInfo {
    private String fproduct;
    private String fnumber;
    private String fstatus;
    private String fremark;
    private String fcreatetime;
    private String faddress;
    private String fcontactor;
    private String fmobile;
    /**
     * This is the only primitive field. Unlike the Strings it can never be null, so an unset
     * record reads fid as 0, and a caller cannot tell 0 from never set.
     */
    private int fid;
    private String fname;
    /**
     * The count is kept as text. For example, "2" becomes 2 only after Integer.parseInt, and a
     * non-numeric value makes that parse throw.
     */
    private String fcount;

    private String picture;
    private String model;
    /**
     * fnewprice, foldprice and fkdprice are Strings, so comparing them gives text order rather
     * than numeric order: "10" sorts before "9".
     */
    private String fnewprice;

    private String foldprice;

    private String fkdprice;

    private String fexpressnum;

    private String fexpress;

    /**
     * fcreatetime, fsendtime and frecvtime are also plain Strings. Whatever format arrives is
     * kept, so putting them in order needs parsing first.
     */
    private String fsendtime;

    private String frecvtime;

    private String needpoint;

    private String fmember;
    private String famount;

    public String getFrecvtime() {
        return frecvtime;
    }

    public void setFrecvtime(String frecvtime) {
        this.frecvtime = frecvtime;
    }

    public String getFsendtime() {
        return fsendtime;
    }

    public void setFsendtime(String fsendtime) {
        this.fsendtime = fsendtime;
    }

    public String getFexpress() {
        return fexpress;
    }

    public void setFexpress(String fexpress) {
        this.fexpress = fexpress;
    }

    public String getFexpressnum() {
        return fexpressnum;
    }

    public void setFexpressnum(String fexpressnum) {
        this.fexpressnum = fexpressnum;
    }

    public String getFnewprice() {
        return fnewprice;
    }

    public void setFnewprice(String fnewprice) {
        this.fnewprice = fnewprice;
    }

    public String getFoldprice() {
        return foldprice;
    }

    public void setFoldprice(String foldprice) {
        this.foldprice = foldprice;
    }

    public String getFkdprice() {
        return fkdprice;
    }

    public void setFkdprice(String fkdprice) {
        this.fkdprice = fkdprice;
    }

    public String getFname() {
        return fname;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

    /**
     * Returns the int as stored, which is 0 when setFid was never called.
     */
    public int getFid() {
        return fid;
    }

    public void setFid(int fid) {
        this.fid = fid;
    }

    public String getFmobile() {
        return fmobile;
    }

    public void setFmobile(String fmobile) {
        this.fmobile = fmobile;
    }

    public String getFcontactor() {
        return fcontactor;
    }

    public void setFcontactor(String fcontactor) {
        this.fcontactor = fcontactor;
    }

    public String getFaddress() {
        return faddress;
    }

    public void setFaddress(String faddress) {
        this.faddress = faddress;
    }

    public String getFproduct() {
        return fproduct;
    }

    public void setFproduct(String fproduct) {
        this.fproduct = fproduct;
    }

    public String getFnumber() {
        return fnumber;
    }

    public void setFnumber(String fnumber) {
        this.fnumber = fnumber;
    }

    public String getFstatus() {
        return fstatus;
    }

    public void setFstatus(String fstatus) {
        this.fstatus = fstatus;
    }

    public String getFmember() {
        return fmember;
    }

    public void setFmember(String fmember) {
        this.fmember = fmember;
    }

    public String getFamount() {
        return famount;
    }

    public void setFamount(String famount) {
        this.famount = famount;
    }

    public String getFremark() {
        return fremark;
    }

    public void setFremark(String fremark) {
        this.fremark = fremark;
    }

    public String getFcount() {
        return fcount;
    }

    public void setFcount(String fcount) {
        this.fcount = fcount;
    }

    public String getFcreatetime() {
        return fcreatetime;
    }

    public void setFcreatetime(String fcreatetime) {
        this.fcreatetime = fcreatetime;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getNeedpoint() {
        return needpoint;
    }

    public void setNeedpoint(String needpoint) {
        this.needpoint = needpoint;
    }
}

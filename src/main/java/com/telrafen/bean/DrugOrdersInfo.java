/*
 * Plain holder for one drug order: a numeric id, order number, creation date, status and total
 * amount. Date, status and amount are kept as strings exactly as given, so any sorting or
 * arithmetic needs parsing first.
 */
package com.telrafen.bean;

public class DrugOrdersInfo {

    private int fid;// 订单ID
    private String fnumber;// 订单编号
    private String fcreatetime;// 订单日期
    private String fstatus;// 订单状态
    private String ftotalamount;// 支付总额

    public int getFid() {
        return fid;
    }

    public void setFid(int fid) {
        this.fid = fid;
    }

    public String getFnumber() {
        return fnumber;
    }

    public void setFnumber(String fnumber) {
        this.fnumber = fnumber;
    }

    public String getFcreatetime() {
        return fcreatetime;
    }

    public void setFcreatetime(String fcreatetime) {
        this.fcreatetime = fcreatetime;
    }

    public String getFstatus() {
        return fstatus;
    }

    public void setFstatus(String fstatus) {
        this.fstatus = fstatus;
    }

    public String getFtotalamount() {
        return ftotalamount;
    }

    public void setFtotalamount(String ftotalamount) {
        this.ftotalamount = ftotalamount;
    }
}

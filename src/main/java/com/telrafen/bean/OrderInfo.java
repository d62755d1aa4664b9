/*
 * Holds a list of Drug entries along with remark and platform text. The list is kept and returned
 * by reference, and every field is null until its setter runs.
 */
package com.telrafen.bean;

import java.util.List;

public class OrderInfo {

    private List<Drug> drugs;
    private String remark;
    private String platform;//平台

    public String getPlatform() {
        return platform;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getRemark() {
        return remark;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public List<Drug> getDrugs() {
        return drugs;
    }

    public void setDrugs(List<Drug> drugs) {
        this.drugs = drugs;
    }
}

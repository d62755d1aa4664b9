/*
 * Plain data holder for five String fields. Each getter and setter returns or stores its value
 * unchanged with no validation, and every field is null until set.
 */
package com.telrafen.bean;

public class XinWenBean {
    private String cjid;
    private String cjsrc;
    private String cjtitle;
    private String photo;
    private String  newstype;

    public String getCjid() {
        return cjid;
    }

    public void setCjid(String cjid) {
        this.cjid = cjid;
    }

    public String getCjsrc() {
        return cjsrc;
    }

    public void setCjsrc(String cjsrc) {
        this.cjsrc = cjsrc;
    }

    public String getCjtitle() {
        return cjtitle;
    }

    public void setCjtitle(String cjtitle) {
        this.cjtitle = cjtitle;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getNewstype() {
        return newstype;
    }

    public void setNewstype(String newstype) {
        this.newstype = newstype;
    }
}

/*
 * Holds the buy page for one drug: a status text, the drug's image path, and the sellers grouped
 * by source. Each source holds a list of purchase offers. poiInfo is never read from the response;
 * callers fill it in after locating nearby stores and read it from the same object.
 */
package com.telrafen.bean;

import java.util.List;

/**
 * 购买页：source[0] 网上药店，source[1] 官方销售；poiInfo 为定位得到的附近药店，不来自接口
 */
public class DrugInfo2016_3_Bean {


    /**
     * info : true
     * imageurl : /upload/drug/2001.jpg
     * source : [{"sname":"网上药店","purchase":[{"pid":1,"url":"…","pic":"/upload/shop/1.png","pname":"…","price":"12.50","drugid":"2001","drugname":"感冒灵颗粒"}]}]
     */

    private String info;
    /**
     * This is a relative path like the sample's "/upload/drug/2001.jpg" and needs a host prefix
     * before it can be loaded.
     */
    private String imageurl;
    /**
     * The source at position 0 is the online pharmacy and the one at position 1 is official sales.
     * Callers that index by position depend on the server keeping that order and sending both
     * entries.
     */
    private List<SourceEntity> source;
    /**
     * Null until a caller sets it, because no response field carries it.
     */
    private List<MyPoiInfo> poiInfo;

    public void setInfo(String info) {
        this.info = info;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public void setSource(List<SourceEntity> source) {
        this.source = source;
    }

    public void setPoiInfo(List<MyPoiInfo> poiInfo) {
        this.poiInfo = poiInfo;
    }

    public String getInfo() {
        return info;
    }

    public String getImageurl() {
        return imageurl;
    }

    public List<SourceEntity> getSource() {
        return source;
    }

    public List<MyPoiInfo> getPoiInfo() {
        return poiInfo;
    }

    /**
     * One seller group, named by sname, with its offers.
     */
    public static class SourceEntity {
        private String sname;
        private List<PurchaseEntity> purchase;

        public void setSname(String sname) {
            this.sname = sname;
        }

        public void setPurchase(List<PurchaseEntity> purchase) {
            this.purchase = purchase;
        }

        public String getSname() {
            return sname;
        }

        public List<PurchaseEntity> getPurchase() {
            return purchase;
        }

        /**
         * A single offer: the shop id pid, a link url, the shop logo path pic, the shop name
         * pname, and the drug it offers.
         */
        public static class PurchaseEntity {
            private int pid;
            private String url;
            private String pic;
            private String pname;
            /**
             * Kept as text, for example "12.50", so it shows exactly as sent; parse it before
             * comparing or adding prices.
             */
            private String price;
            private String drugid;
            private String drugname;

            public void setPid(int pid) {
                this.pid = pid;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public void setPic(String pic) {
                this.pic = pic;
            }

            public void setPname(String pname) {
                this.pname = pname;
            }

            public void setPrice(String price) {
                this.price = price;
            }

            public void setDrugid(String drugid) {
                this.drugid = drugid;
            }

            public void setDrugname(String drugname) {
                this.drugname = drugname;
            }

            public int getPid() {
                return pid;
            }

            public String getUrl() {
                return url;
            }

            public String getPic() {
                return pic;
            }

            public String getPname() {
                return pname;
            }

            public String getPrice() {
                return price;
            }

            public String getDrugid() {
                return drugid;
            }

            public String getDrugname() {
                return drugname;
            }
        }
    }
}

/*
 * Plain data holder for a drug's detail record, matching the keys of the sample above, plus a list
 * of image entries. It only stores and returns values and does no checking or conversion.
 */
package com.telrafen.bean;

import java.util.List;

public class DrugInfo2016_1_Bean {

    /**
     * isfav : 0
     * info : 用于治疗重度子宫大出血。
     * isotc : 2
     * tradename : 进口药品
     * productionenterprise : 澳龙(美国)制药公司
     * indication : 用于治疗重度子宫大出血。
     * medical_insurance : 否
     * commonname : 麦角新碱注射液
     * spec : 1ml:0.5mg
     * images :
     */

    private int id;
    /**
     * isfav and isotc are strings even where the sample shows digits, so compare them as text,
     * e.g. "0".equals(getIsfav()).
     */
    private String isfav;
    private String info;
    private String isotc;
    private String tradename;
    private String productionenterprise;
    private String indication;
    private String medical_insurance;
    private String commonname;
    private String spec;
    /**
     * Stays null until setImages is called; each entry carries two address strings, burl and surl.
     */
    private List<ImagesEntity> images;

    public void setId(int id) {
        this.id = id;
    }

    public void setIsfav(String isfav) {
        this.isfav = isfav;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setIsotc(String isotc) {
        this.isotc = isotc;
    }

    public void setTradename(String tradename) {
        this.tradename = tradename;
    }

    public void setProductionenterprise(String productionenterprise) {
        this.productionenterprise = productionenterprise;
    }

    public void setIndication(String indication) {
        this.indication = indication;
    }

    public void setMedical_insurance(String medical_insurance) {
        this.medical_insurance = medical_insurance;
    }

    public void setCommonname(String commonname) {
        this.commonname = commonname;
    }

    public void setSpec(String spec) {
        this.spec = spec;
    }

    public void setImages(List<ImagesEntity> images) {
        this.images = images;
    }


    /**
     * id is an int that does not appear in the sample, so it stays 0 when the data never sets it.
     */
    public int getId() {
        return id;
    }

    public String getIsfav() {
        return isfav;
    }

    public String getInfo() {
        return info;
    }

    public String getIsotc() {
        return isotc;
    }

    public String getTradename() {
        return tradename;
    }

    public String getProductionenterprise() {
        return productionenterprise;
    }

    public String getIndication() {
        return indication;
    }

    public String getMedical_insurance() {
        return medical_insurance;
    }

    public String getCommonname() {
        return commonname;
    }

    public String getSpec() {
        return spec;
    }

    public List<ImagesEntity> getImages() {
        return images;
    }

    /**
     * One image entry holding two address strings and no other state.
     */
    public static class ImagesEntity {

        private String burl;
        private String surl;

        public void setBurl(String burl) {
            this.burl = burl;
        }

        public void setSurl(String surl) {
            this.surl = surl;
        }

        public String getBurl() {
            return burl;
        }

        public String getSurl() {
            return surl;
        }
    }
}

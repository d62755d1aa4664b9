/*
 * Holds one page of a drug store's drug list: a status text, the total page count, and the drugs
 * on that page. Callers page through it by asking for the next page while their page number is
 * below totalpage.
 */
package com.telrafen.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 药店的药品列表一页（drugstore_druglist.jsp / drugstore_querydruglist.jsp）
 */
public class DrugStoreDrugBean {

    /**
     * Status text from the server, kept as a string.
     */
    private String info;
    /**
     * Zero when the field is missing, which leaves no further page to load.
     */
    private int totalpage;
    /**
     * May be null when the response has no list, so check it before adding its items.
     */
    private List<DruglistBean> druglist;

    public void setInfo(String info) {
        this.info = info;
    }

    public void setTotalpage(int totalpage) {
        this.totalpage = totalpage;
    }

    public void setDruglist(List<DruglistBean> druglist) {
        this.druglist = druglist;
    }

    public String getInfo() {
        return info;
    }

    public int getTotalpage() {
        return totalpage;
    }

    public List<DruglistBean> getDruglist() {
        return druglist;
    }

    /**
     * Unlike the page wrapper, each item is Serializable, so a single drug can be passed on to
     * another screen as an extra.
     */
    public static class DruglistBean implements Serializable {
        private String id;
        private String fname;
        private String spec;
        private String productionenterprise;
        /**
         * Image address as sent, with no host added here.
         */
        private String image;
        /**
         * isotc and medical_insurance are flags kept as the server's raw text; compare them as
         * strings.
         */
        private String isotc;
        private String medical_insurance;
        /**
         * Price kept as text; parse it before doing arithmetic.
         */
        private String price;

        public void setId(String id) {
            this.id = id;
        }

        public void setFname(String fname) {
            this.fname = fname;
        }

        public void setSpec(String spec) {
            this.spec = spec;
        }

        public void setProductionenterprise(String productionenterprise) {
            this.productionenterprise = productionenterprise;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public void setIsotc(String isotc) {
            this.isotc = isotc;
        }

        public void setMedical_insurance(String medical_insurance) {
            this.medical_insurance = medical_insurance;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getId() {
            return id;
        }

        public String getFname() {
            return fname;
        }

        public String getSpec() {
            return spec;
        }

        public String getProductionenterprise() {
            return productionenterprise;
        }

        public String getImage() {
            return image;
        }

        public String getIsotc() {
            return isotc;
        }

        public String getMedical_insurance() {
            return medical_insurance;
        }

        public String getPrice() {
            return price;
        }
    }
}

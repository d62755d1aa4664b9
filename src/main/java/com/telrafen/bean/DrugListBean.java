/*
 * Groups the drugs listed under one common name. Each drug is a string-to-string map whose keys
 * this class does not define.
 */
package com.telrafen.bean;

import java.util.ArrayList;
import java.util.HashMap;

public class DrugListBean {

    private String commonname;
    private ArrayList<HashMap<String,String>> drugs;

    public String getCommonname() {
        return commonname;
    }

    public void setCommonname(String commonname) {
        this.commonname = commonname;
    }

    public ArrayList<HashMap<String, String>> getDrugs() {
        return drugs;
    }

    public void setDrugs(ArrayList<HashMap<String, String>> drugs) {
        this.drugs = drugs;
    }
}

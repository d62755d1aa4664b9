/*
 * Holds a search suggestion. Only its name is read back here; code and sortLetters have setters
 * only.
 */
package com.telrafen.bean;

/**
 * 搜索联想词
 */
public class SortModel {
    /**
     * This is the text the suggestion list shows, read through SearchAdapter.
     */
    private String name;
    private String code;
    private String sortLetters;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}

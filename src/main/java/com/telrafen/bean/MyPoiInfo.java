/*
 * A Serializable pair of a Baidu PoiInfo and a boxed Integer juli. Serializing it also needs the
 * held PoiInfo to be serializable, and juli is null until set.
 */
package com.telrafen.bean;

import com.baidu.mapapi.search.core.PoiInfo;

import java.io.Serializable;

public class MyPoiInfo implements Serializable {
    PoiInfo poiInfo;
    Integer juli;

    public PoiInfo getPoiInfo() {
        return poiInfo;
    }

    public void setPoiInfo(PoiInfo poiInfo) {
        this.poiInfo = poiInfo;
    }

    public Integer getJuli() {
        return juli;
    }

    public void setJuli(Integer juli) {
        this.juli = juli;
    }
}

// Stand-in for Baidu Map SDK: one point of interest found by a search.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.io.Serializable;

public class PoiInfo implements Serializable {
	public String name;
	public String uid;
	public String address;
	public String city;
	public String phoneNum;
	public LatLng location;
}

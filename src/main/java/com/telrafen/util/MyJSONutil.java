/*
 * Parses a server JSON array into the shared GlobalVariable lists behind a two-level category
 * list. Element 0 carries an "info" flag that must be "true". Each later element becomes a group
 * map, and its "children" array becomes a matching child list. Entries at the same index in group
 * and child belong together. For "xy", "zy" and "指南", the result is also copied into per-type
 * lists. The method returns false on an error flag, an unknown or empty type, or any parse
 * failure.
 */
package com.telrafen.util;

import com.telrafen.GlobalVariable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyJSONutil {
	
	/**
	 * Scratch map reused for each group entry; a new map is made per element, so entries added
	 * earlier are not overwritten.
	 */
	private static HashMap<String, Object> listMap;	// 返回第一级类型的信息（名字+图标）
	private static HashMap<String, Object> listMapc;	// 返回第二级类型的信息
	
	/***
	 * 将JSON数据放到GlobalVariable中
	 * @param result
	 * @param type
	 * @return
	 */
	public static boolean YaoPinFenLei(String result, String type) {
		try {
			// The shared lists are emptied first (the drug tab's pair not for "指南"), so a failed
			// parse still discards the previous result.
			GlobalVariable. group.clear();
			GlobalVariable. child.clear();
			if (!type.equals("指南")) {
				GlobalVariable. group_temp.clear();
				GlobalVariable. child_temp.clear();
			}
			
			// A malformed string or a missing key makes the json calls throw JSONException, which
			// the catch turns into false. Any groups added before the failure stay in the lists.
			JSONArray arrayGet = new JSONArray(result);
			String msgs = arrayGet.getJSONObject(0).getString("info");
			
			if ("true".equals(msgs) == false) {		// 判断返回数据中是否有错
				return false;
			}
			int len = 0;	// 表示类型总数
			// For an array of length 5, "xy" or "zy" gives len 4 and reads elements 1 to 3, while
			// "指南" or "适应症" reads elements 1 to 4. Any other type leaves len at 0 and returns
			// false.
			if (type.equals("xy") || type.equals("zy")) {		// 判断未分两级类型，还是分两级类型
				len = arrayGet.length() - 1;
			} else if (type.equals("指南")) {
				len = arrayGet.length();
			} else if (type.equals("适应症")) {
				len = arrayGet.length();
			}
			if (len <= 0) {	// 判断类型总数是否为0
				return false;
			}
			// The loop starts at 1 because element 0 holds only the "info" flag.
			for (int i = 1; i < len; i++) {
				JSONObject objGets = arrayGet.getJSONObject(i);
				listMap = new HashMap<String, Object>();
				listMap.put("name", objGets.getString("name"));
				listMap.put("iconurl", (objGets.has("iconurl"))? objGets.getString("iconurl"):"");
				// The children array is kept in the group map as its raw JSON string and is also
				// parsed again just below.
				listMap.put("children", objGets.getString("children"));
				GlobalVariable. group.add(listMap);
				
				List<HashMap<String, Object>> lists = new ArrayList<HashMap<String, Object>>();
				JSONArray arrayGetc = new JSONArray(objGets.getString("children"));
				
				for (int j = 0; j < arrayGetc.length(); j++) {
					JSONObject objGetc = arrayGetc.getJSONObject(j);
					listMapc = new HashMap<String, Object>();
					// For "适应症", child names come from "childname" instead of "name"; every child
					// must also have an "id".
					if (type.equals("适应症")) {
						listMapc.put("name", objGetc.getString("childname"));
					} else {
						listMapc.put("name", objGetc.getString("name"));
					}
					listMapc.put("id", objGetc.getString("id"));
					lists.add(listMapc);
				}
				GlobalVariable. child.add(lists);
			}
			
			// Each per-type list is refilled from this result, so a second load of a type does not
			// repeat its entries; "适应症" fills only group and child.
			if (type.equals("xy")) {
				GlobalVariable. group_temp.addAll(GlobalVariable.group);
				GlobalVariable. child_temp.addAll(GlobalVariable.child);
				
				GlobalVariable. group_temp_xiyao.clear();
				GlobalVariable. child_temp_xiyao.clear();
				GlobalVariable. group_temp_xiyao.addAll(GlobalVariable.group);
				GlobalVariable. child_temp_xiyao.addAll(GlobalVariable.child);
			}
			if (type.equals("zy")) {	
				GlobalVariable. group_temp.addAll(GlobalVariable.group);
				GlobalVariable. child_temp.addAll(GlobalVariable.child);
				
				GlobalVariable. group_temp_zhongyao.clear();
				GlobalVariable. child_temp_zhongyao.clear();
				GlobalVariable. group_temp_zhongyao.addAll(GlobalVariable.group);
				GlobalVariable. child_temp_zhongyao.addAll(GlobalVariable.child);
			}
			if (type.equals("指南")) {	
				GlobalVariable. group_temp_zhinan.clear();
				GlobalVariable. child_temp_zhinan.clear();
				GlobalVariable. group_temp_zhinan.addAll(GlobalVariable.group);
				GlobalVariable. child_temp_zhinan.addAll(GlobalVariable.child);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
}

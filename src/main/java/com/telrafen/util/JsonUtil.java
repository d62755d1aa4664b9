package com.telrafen.util;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
	
	/***
	 * 根据key获取json中对应的String值
	 * @param json
	 * @param key
	 * @return
	 * @throws JSONException
	 */
	public static String getJsonStringValeByKey(JSONObject json,String key) throws JSONException{
		// A missing key yields "" rather than throwing; a present key whose value is not a string
		// can still throw JSONException.
		if (json.has(key)) {
			 return  json.getString(key);
		} else{
			return "";
		}
	}
	
	/***
	 * 根据key获取json中对应的boolean值
	 * @param json
	 * @param key
	 * @return
	 * @throws JSONException
	 */
	public static boolean getJsonBooleanValeByKey(JSONObject json,String key) throws JSONException{
		// A missing key yields false; only a present but non-boolean value throws.
		if (json.has(key)) {
			 return  json.getBoolean(key);
		} else{
			return false;
		}
	}
}

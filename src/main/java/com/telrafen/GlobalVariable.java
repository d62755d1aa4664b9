/*
 * Static category data shared across screens: order status names keyed by status code, plus
 * category trees for medicines (western and Chinese patent), guides and indications. Each tree is
 * a first-level list of maps (name, iconurl, children) and a list of lists holding second-level
 * maps (name, id). Several variants are declared for each tree. The class only declares and
 * initialises the empty containers; it has no methods, so every reader and writer shares the same
 * list instances.
 */
package com.telrafen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 全局数据：分类列表（药品西药/中成药、指南、适应症）和订单状态
 */
public class GlobalVariable {

	/** 订单状态 编号→名称 */
	public static Map<String, String> ORDERSTATUS = new HashMap<String, String>();

	// 一级类型：name、iconurl、children
	public static List<HashMap<String, Object>> group = new ArrayList<HashMap<String, Object>>();
	public static List<HashMap<String, Object>> group_temp = new ArrayList<HashMap<String, Object>>();
	public static List<HashMap<String, Object>> group_temp_xiyao = new ArrayList<HashMap<String, Object>>();
	public static List<HashMap<String, Object>> group_temp_zhongyao = new ArrayList<HashMap<String, Object>>();
	public static List<HashMap<String, Object>> group_temp_zhinan = new ArrayList<HashMap<String, Object>>();

	// 二级类型：name、id
	public static List<List<HashMap<String, Object>>> child = new ArrayList<List<HashMap<String, Object>>>();
	public static List<List<HashMap<String, Object>>> child_temp = new ArrayList<List<HashMap<String, Object>>>();
	public static List<List<HashMap<String, Object>>> child_temp_xiyao = new ArrayList<List<HashMap<String, Object>>>();
	public static List<List<HashMap<String, Object>>> child_temp_zhongyao = new ArrayList<List<HashMap<String, Object>>>();
	public static List<List<HashMap<String, Object>>> child_temp_zhinan = new ArrayList<List<HashMap<String, Object>>>();
}

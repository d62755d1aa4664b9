/*
 * Sorts MyPoiInfo items by comparing their getJuli values; when those are equal, it orders by the
 * POI name string, ascending.
 */
package com.telrafen.util;

import com.telrafen.bean.MyPoiInfo;

import java.util.Comparator;

public class ListUtil implements Comparator
{
	@Override
	public int compare (Object lhs, Object rhs)
	{
		//根据距离排序
		MyPoiInfo first = (MyPoiInfo) lhs;
		MyPoiInfo second = (MyPoiInfo) rhs;
		int flag = first.getJuli().compareTo(second.getJuli());
		if (flag == 0)
		{
			//如果距离相同，按名字进行升序排序
			return first.getPoiInfo().name.compareTo(second.getPoiInfo().name);
		}
		return flag;
	}

}

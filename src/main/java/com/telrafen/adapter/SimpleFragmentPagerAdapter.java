/*
 * Supplies the pages of a state-saving view pager from a title array, and picks the page set by
 * the array's length. With exactly two titles it builds a fresh order fragment on every call: the
 * gift one for the page titled 赠品, the other one otherwise. With any other count it creates detail
 * fragments lazily and caches them in the caller's map keyed by title. Each cached fragment gets
 * the same Bundle carrying the id.
 */
package com.telrafen.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.telrafen.fragment.MyYPOrderFragment;
import com.telrafen.fragment.MyZPOrderFragment;
import com.telrafen.fragment.medicine.MedicineDetail_1_Fragment;
import com.telrafen.fragment.medicine.MedicineDetail_2_Fragment;
import com.telrafen.fragment.medicine.MedicineDetail_3_Fragment;
import com.telrafen.fragment.medicine.MedicineDetail_4_Fragment;

import java.util.HashMap;

public class SimpleFragmentPagerAdapter extends FragmentStatePagerAdapter {
	private Context context;
	private String[] tabTitles;
	/**
	 * Shared with the caller and written here, so fragments put in by getItem stay in the caller's
	 * map.
	 */
	HashMap<String, Fragment> fragments;
	private String id;
	private final Bundle bundle;

	public SimpleFragmentPagerAdapter(FragmentManager fm, Context context,
			String[] tabTitles, HashMap<String, Fragment> fragments, String id) {
		super(fm);
		this.context = context;
		this.tabTitles = tabTitles;
		this.fragments = fragments;
		this.id = id;
		// Built once; every detail fragment receives this same Bundle instance as its arguments.
		bundle = new Bundle();
		bundle.putString("id", id);
	}

	@Override
	public Fragment getItem(int position) {
		if (tabTitles.length == 2) {
			if (getPageTitle(position).equals("赠品")) {
				return new MyZPOrderFragment();
			} else {
				return new MyYPOrderFragment();
			}
		} else {
			// Positions above 3 create nothing, so the lookup below returns whatever the map
			// already holds for that title, possibly null.
			switch (position) {
			case 0:
				if (fragments.get(getPageTitle(position).toString()) == null) {
					fragments.put(getPageTitle(position).toString(),
							new MedicineDetail_1_Fragment());
					fragments.get(getPageTitle(position).toString())
							.setArguments(bundle);
				}
				break;
			case 1:
				if (fragments.get(getPageTitle(position).toString()) == null) {
					fragments.put(getPageTitle(position).toString(),
							new MedicineDetail_2_Fragment());
					fragments.get(getPageTitle(position).toString())
							.setArguments(bundle);
				}
				break;
			case 2:
				if (fragments.get(getPageTitle(position).toString()) == null) {
					fragments.put(getPageTitle(position).toString(),
							new MedicineDetail_3_Fragment());
					fragments.get(getPageTitle(position).toString())
							.setArguments(bundle);
				}
			case 3:
				if (fragments.get(getPageTitle(position).toString()) == null) {
					fragments.put(getPageTitle(position).toString(),
							new MedicineDetail_4_Fragment());
					fragments.get(getPageTitle(position).toString())
							.setArguments(bundle);
				}
				break;

			default:
				break;
			}
			return fragments.get(getPageTitle(position).toString());
		}
	}

	@Override
	// 两个孩子，有可能更多
	public int getCount() {
		// The page count is the title count, so getItem and getPageTitle receive positions 0 up to
		// length minus 1.
		return tabTitles.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// 生成viewpager的时候，就会调用这个方法，来设置每个孩子的标题
		return tabTitles[position];
	}
}

/*
 * Supplies three drugstore tab fragments to a ViewPager, creating each one the first time it is
 * asked for. Fragments are stored in a caller-supplied map keyed by tab title, so the caller's map
 * and this adapter share them. Every fragment created gets the same Bundle, which carries the
 * store id under "fdrugstoreid". Positions 0, 1 and 2 map to MyDrugStore1Fragment,
 * MyDrugStore2Fragment and MyDrugStore3Fragment in that order.
 */
package com.telrafen.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.telrafen.fragment.drugstore.MyDrugStore1Fragment;
import com.telrafen.fragment.drugstore.MyDrugStore2Fragment;
import com.telrafen.fragment.drugstore.MyDrugStore3Fragment;

import java.util.HashMap;

public class MyDrugStoreFragmentPagerAdapter extends FragmentStatePagerAdapter {
	private Context context;
	private String[] tabTitles;
	HashMap<String, Fragment> fragments;
	private String id;
	/**
	 * One Bundle instance is handed to all three fragments as their arguments.
	 */
	private final Bundle bundle;

	public MyDrugStoreFragmentPagerAdapter(FragmentManager fm, Context context, String[] tabTitles, HashMap<String, Fragment> fragments, String id) {
		super(fm);
		this.context = context;
		this.tabTitles = tabTitles;
		this.fragments = fragments;
		this.id = id;

		bundle = new Bundle();
		bundle.putString("fdrugstoreid",id);
	}

	@Override
	public Fragment getItem(int position) {
		switch (position)
		{
			case 0:

				// Example: with titles {"A","B","C"}, getItem(0) stores a new MyDrugStore1Fragment
				// under "A" if the map has none, and later calls return that same one.
				if (fragments.get(getPageTitle(position).toString()) == null) {
					fragments.put(getPageTitle(position).toString(), new MyDrugStore1Fragment());
					fragments.get(getPageTitle(position).toString()).setArguments(bundle);
				}
				break;

			case 1:

				if (fragments.get(getPageTitle(position).toString()) == null) {
					fragments.put(getPageTitle(position).toString(), new MyDrugStore2Fragment());
					fragments.get(getPageTitle(position).toString()).setArguments(bundle);
				}
				break;


			case 2:

				if (fragments.get(getPageTitle(position).toString()) == null) {
					fragments.put(getPageTitle(position).toString(), new MyDrugStore3Fragment());
					fragments.get(getPageTitle(position).toString()).setArguments(bundle);
				}
				break;


			// A position past 2 creates nothing, so the result is whatever the map already holds
			// under that title, which may be null.
			default:
				break;
		}
		return fragments.get(getPageTitle(position).toString());

	}

	@Override
	public int getCount() {
		// The page count comes from the titles, so tabTitles needs at most three entries for every
		// page to get a fragment.
		return tabTitles.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return tabTitles[position];

	}
}

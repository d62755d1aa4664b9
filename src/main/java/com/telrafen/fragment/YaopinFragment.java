/*
 * Shows drug categories as a two-level expandable list, with two radio buttons switching between
 * the "xy" and "zy" data sets. Each type has its own cached group and child lists in
 * GlobalVariable, and the adapter reads only the shared working lists group_temp and child_temp.
 * Opening the fragment or pressing a button does one of two things. If that type's cached groups
 * are empty, it posts to the server with the type as "flag" and binds a new adapter once
 * MyJSONutil.YaoPinFenLei accepts the reply. Otherwise it copies the cache into the working lists
 * and binds a new adapter. Tapping a child row opens MedicineListActivity with that child's id.
 */
package com.telrafen.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.telrafen.GlobalVariable;
import com.telrafen.activity.MedicineListActivity;
import com.telrafen.util.MyJSONutil;
import com.telrafen.view.CustomProgressDialog;
import com.caldador.medicine.R;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * Acts as the click listener for both radio buttons, so onClick decides which data set to show
 * from the view id.
 */
public class YaopinFragment extends BaseFragment implements OnClickListener {
	/**
	 * Becomes true only after a fetch has parsed successfully.
	 */
	private boolean isFirst = false;

	/**
	 * Stays null until a list has been bound, and onResume checks it to skip refilling before the
	 * first display.
	 */
	private ExpandableAdapter expandAdapter;
	private ExpandableListView expandableListView;
	private RadioGroup radioGroup;
	private RadioButton xy, zy;

	/**
	 * Kept from onCreateView so the adapter can inflate group and child rows later.
	 */
	private LayoutInflater inflater;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// mFinalBitmap, fh, progressDialog, params and view are fields inherited from
		// BaseFragment, and they must be set up before initView and initData use them.
		this.inflater = inflater;
		mFinalBitmap = FinalBitmap.create(getActivity());
		fh.configTimeout(10000);
		progressDialog = new CustomProgressDialog(getActivity());

		// Must come before the branch below, because both paths call setAdapter on the list view
		// created here.
		initView(inflater);
		// The first list shown is always the "xy" one: it is fetched when its cache is empty and
		// copied from the cache otherwise.
		if (GlobalVariable.group_temp_xiyao.size() == 0) {
			initData("xy");
		} else {

			// Clearing first keeps the working lists to this type only; addAll alone would append
			// to whatever the other type left there.
			GlobalVariable.child_temp.clear();
			GlobalVariable.child_temp.addAll(GlobalVariable.child_temp_xiyao);

			GlobalVariable.group_temp.clear();
			GlobalVariable.group_temp.addAll(GlobalVariable.group_temp_xiyao);
			// A fresh adapter is bound instead of notifying the old one, so the list is rebuilt
			// from the newly filled working lists.
			expandAdapter = new ExpandableAdapter();
			expandableListView.setAdapter(expandAdapter);
		}

		return view;
	}

	@Override
	public void onResume() {
		// Once a list is shown, shared lists found empty on resume are refilled from the cache
		// that matches the checked radio button.
		if (expandAdapter != null) {
			if (GlobalVariable.group_temp.size() == 0) {
				switch (radioGroup.getCheckedRadioButtonId()) {
				case R.id.yaopin_fg_XY:

					GlobalVariable.group_temp
							.addAll(GlobalVariable.group_temp_xiyao);
					GlobalVariable.child_temp
							.addAll(GlobalVariable.child_temp_xiyao);

					break;
				case R.id.yaopin_fg_ZCY:

					GlobalVariable.group_temp
							.addAll(GlobalVariable.group_temp_zhongyao);
					GlobalVariable.child_temp
							.addAll(GlobalVariable.child_temp_zhongyao);

					break;
				}
				// Runs only when the working group list was empty; if neither button is checked
				// nothing is added, but the list is still told to refresh.
				expandAdapter.notifyDataSetChanged();
			}
		}

		super.onResume();
	}

	/**
	 * Shows the progress dialog, then posts the type as the "flag" parameter; both callbacks
	 * dismiss the dialog before doing anything else.
	 */
	private void initData(final String type) {
		progressDialog.show();
		params = new AjaxParams();
		params.put("flag", type);
		// The response is decoded as GB2312 before it reaches the callbacks.
		fh.configCharset("gb2312");
		fh.post("http://www.medicine-server.example:8080/med/android/drugtype.jsp", params, new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				progressDialog.dismiss();
				// getActivity() is null once the fragment has been detached, so the toast is
				// skipped when the reply arrives too late.
				if (getActivity() == null) return;
				Toast.makeText(getActivity(), "服务器异常", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(Object t) {
				progressDialog.dismiss();
				// The raw reply is cast to String and passed with the type, e.g. "zy"; only a true
				// result binds a new adapter, and false shows a parse-failure toast.
				if (MyJSONutil.YaoPinFenLei((String) t, type)) {

					System.out.println((String) t);
					isFirst = true;
					expandAdapter = new ExpandableAdapter();

					expandableListView.setAdapter(expandAdapter);

				} else if (getActivity() != null) {
					Toast.makeText(getActivity(), "数据解析失败", Toast.LENGTH_SHORT)
							.show();
				}

			}
		});
	}

	/**
	 * Inflates the layout with no parent into the inherited view field that onCreateView returns,
	 * and wires both radio buttons to this fragment.
	 */
	private void initView(LayoutInflater inflater) {
		view = inflater.inflate(R.layout.yaopin_fragment, null);
		expandableListView = (ExpandableListView) view
				.findViewById(R.id.yaopin_list);
		radioGroup = (RadioGroup) view.findViewById(R.id.yaopin_radioGroup);

		// 在第一个分组前加一个空的头部视图
		View v = new View(getActivity());
		// The header is added before any setAdapter call, which older list views require.
		expandableListView.addHeaderView(v);
		// Removes the built-in expand arrow; getGroupView shows its own arrow image instead.
		expandableListView.setGroupIndicator(null);
		xy = (RadioButton) view.findViewById(R.id.yaopin_fg_XY);
		zy = (RadioButton) view.findViewById(R.id.yaopin_fg_ZCY);
		xy.setOnClickListener(this);
		zy.setOnClickListener(this);
	}

	/**
	 * Keeps no data of its own and reads the shared working lists on every call, so
	 * child_temp.get(g) must be the child list of group_temp.get(g).
	 */
	class ExpandableAdapter extends BaseExpandableListAdapter {
		public ExpandableAdapter() {
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return GlobalVariable.child_temp.get(groupPosition).get(
					childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Positions double as ids, which hasStableIds below reports as stable.
			return childPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {

			return GlobalVariable.child_temp.get(groupPosition).size();
		}

		@Override
		public View getChildView(final int groupPosition,
				final int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent) {

			View view = convertView;
			if (view == null) {
				// A row is inflated only when no recycled convertView is offered.
				view = inflater.inflate(R.layout.yaopin_child_item, null);

			}

			// The listener is set again on every bind, so a recycled row always captures its
			// current group and child positions.
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// Same refill as onResume: if the working lists were emptied, they are
					// reloaded from the cache of the checked type before indexing into them.
					if (GlobalVariable.child_temp.size() == 0) {
						switch (radioGroup.getCheckedRadioButtonId()) {
						case R.id.yaopin_fg_XY:

							GlobalVariable.group_temp
									.addAll(GlobalVariable.group_temp_xiyao);
							GlobalVariable.child_temp
									.addAll(GlobalVariable.child_temp_xiyao);

							break;
						case R.id.yaopin_fg_ZCY:

							GlobalVariable.group_temp
									.addAll(GlobalVariable.group_temp_zhongyao);
							GlobalVariable.child_temp
									.addAll(GlobalVariable.child_temp_zhongyao);

							break;
						}

					}

					// query and typex are sent empty, and id is the string form of the child's
					// "id" entry.
					Intent i = new Intent();
					i.putExtra("query", "");
					i.putExtra("typex", "");
					i.putExtra("id", GlobalVariable.child_temp.get(
							groupPosition).get(childPosition).get("id")
							.toString());

					i.setClass(getActivity(), MedicineListActivity.class);
					startActivity(i);
				}
			});

			TextView text_message = (TextView) view
					.findViewById(R.id.yaopin_fenlei_child_tv);
			// Leaves the label unchanged when the working child list is empty.
			if (GlobalVariable.child_temp != null
					&& GlobalVariable.child_temp.size() > 0) {
				text_message.setText(GlobalVariable.child_temp.get(
						groupPosition).get(childPosition).get("name")
						.toString());
			}
			return view;

		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {

			View view = convertView;
			if (view == null) {
				view = inflater.inflate(R.layout.yaopin_group_item, null);
			}
			TextView name = (TextView) view
					.findViewById(R.id.yaopin_fenlei_group_tv1);
			TextView number = (TextView) view
					.findViewById(R.id.yaopin_fenlei_group_tv2);
			ImageView image = (ImageView) view
					.findViewById(R.id.yaopin_fenlei_group_right_iv);
			if (GlobalVariable.group_temp != null
					&& GlobalVariable.group_temp.size() > 0) {
				name.setText(GlobalVariable.group_temp.get(groupPosition).get(
						"name").toString());
				// The label is the child count followed by a Chinese suffix, e.g. a group with 5
				// children shows "5种分类".
				number.setText(GlobalVariable.child_temp.get(groupPosition)
						.size()
						+ "种分类");
			}
			ImageView icon = (ImageView) view
					.findViewById(R.id.yaopin_fenlei_group_left_iv);
			// The icon address is the server base joined to the group's "iconurl" value, which is
			// loaded into the left image.
			mFinalBitmap.display(icon, "http://www.medicine-server.example:8080"
					+ GlobalVariable.group_temp.get(groupPosition).get(
							"iconurl"));
			// Swaps the right-hand arrow image, which replaces the removed group indicator.
			if (isExpanded) {
				image.setBackgroundResource(R.drawable.im_browser1);
			} else {
				image.setBackgroundResource(R.drawable.im_browser);
			}
			return view;

		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return GlobalVariable.group_temp.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return GlobalVariable.group_temp.size();
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Rows are not selectable through the list itself; taps reach the row's own click
			// listener set in getChildView.
			return false;
		}

		private int mHideGroupPos = -1;

		public void hideGroup(int groupPos) {
			mHideGroupPos = groupPos;
		}

	}

	/**
	 * Each button repeats the onCreateView logic for its own type: fetch when that type's cached
	 * groups are empty, otherwise copy the cache into the working lists and rebind.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.yaopin_fg_XY:

			if (GlobalVariable.group_temp_xiyao.size() == 0) {

				initData("xy");

			} else {
				GlobalVariable.child_temp.clear();
				GlobalVariable.child_temp.addAll(GlobalVariable.child_temp_xiyao);

				GlobalVariable.group_temp.clear();
				GlobalVariable.group_temp.addAll(GlobalVariable.group_temp_xiyao);
				expandAdapter = new ExpandableAdapter();
				expandableListView.setAdapter(expandAdapter);
			}
			break;
		case R.id.yaopin_fg_ZCY:
			// Same as the "xy" case, but uses the zhongyao caches and the "zy" flag.
			if (GlobalVariable.group_temp_zhongyao.size() == 0) {

				initData("zy");
			} else {

				GlobalVariable.child_temp.clear();
				GlobalVariable.child_temp.addAll(GlobalVariable.child_temp_zhongyao);

				GlobalVariable.group_temp.clear();
				GlobalVariable.group_temp.addAll(GlobalVariable.group_temp_zhongyao);
				expandAdapter = new ExpandableAdapter();
				expandableListView.setAdapter(expandAdapter);
			}
			break;

		default:
			break;
		}

	}
}

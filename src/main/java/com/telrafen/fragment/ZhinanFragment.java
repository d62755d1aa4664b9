/*
 * Shows a two-level expandable list of disease-guide categories. The adapter reads
 * GlobalVariable.group_temp_zhinan and child_temp_zhinan directly, with no working copy and no
 * type switch. Creating the view fetches the lists when group_temp_zhinan is empty, and otherwise
 * binds an adapter to the cached data. The fetch posts with no parameters, and the reply is
 * accepted when MyJSONutil.YaoPinFenLei returns true for the type "指南". Tapping a child opens
 * ZhiNanListActivity with the child's id and a fixed flag extra.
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
import android.widget.TextView;
import android.widget.Toast;

import com.telrafen.GlobalVariable;
import com.telrafen.activity.ZhiNanListActivity;
import com.telrafen.util.MyJSONutil;
import com.telrafen.view.CustomProgressDialog;
import com.caldador.medicine.R;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class ZhinanFragment extends BaseFragment {
	/**
	 * Null on a new instance; kept when the same instance builds its view again, so the cached
	 * branch can reuse it.
	 */
	private ExpandableAdapter expandAdapter;
	private ExpandableListView expandableListView;
	
	
	private LayoutInflater inflater;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		// The helper fields inherited from BaseFragment are prepared before initView and initData
		// use them.
		mFinalBitmap = FinalBitmap.create(getActivity());
		fh.configTimeout(10000);
		progressDialog = new CustomProgressDialog(getActivity());
		initView(inflater);
		if (GlobalVariable.group_temp_zhinan.size() == 0) {
			initData();
		} else {
			// initView has just made a new list view, so the adapter is bound again even when one
			// already exists.
			if(expandAdapter==null){
				expandAdapter = new ExpandableAdapter();
				expandableListView.setAdapter(expandAdapter);
			}else{
				expandableListView.setAdapter(expandAdapter);
				expandAdapter.notifyDataSetChanged();
			}

			
		}

		return view;
	}

	private void initData() {
		
		progressDialog.show();
		// An empty parameter set: no "flag" is sent.
		params = new AjaxParams();
		fh.configCharset("gb2312");
		fh.post("http://www.medicine-server.example:8080/med/android/diseasetype.jsp", params, new AjaxCallBack<Object>() {

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						progressDialog.dismiss();
						// Skips the toast when the fragment is no longer attached to an activity.
						if (getActivity() == null) return;
						Toast.makeText(getActivity(), "服务器异常",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(Object t) {
						progressDialog.dismiss();
						// On true, a new adapter is bound over the guide lists; on false, a
						// parse-failure toast is shown if still attached.
						if (MyJSONutil.YaoPinFenLei((String) t, "指南")) {

							System.out.println("疾病："+(String) t);
						
					
							expandAdapter = new ExpandableAdapter();

							expandableListView.setAdapter(expandAdapter);
							expandAdapter.notifyDataSetChanged();
						} else if (getActivity() != null) {
							Toast.makeText(getActivity(), "数据解析失败",
									Toast.LENGTH_SHORT).show();
						}

					}
				});
	}

	
	private void initView(LayoutInflater inflater) {
		// Inflates into the inherited view field with no parent; onCreateView returns that view.
		view = inflater.inflate(R.layout.zhinan_fragment, null);
		expandableListView = (ExpandableListView) view
				.findViewById(R.id.zhinan_list);
		
		// 在第一个分组前加一个空的头部视图
				View v = new View(getActivity());
				// Added before setAdapter, which older list views require.
				expandableListView.addHeaderView(v);
		// Hides the default arrow; getGroupView sets its own arrow image from isExpanded.
		expandableListView.setGroupIndicator(null);
	}

	/**
	 * Reads the guide lists on every call, so child_temp_zhinan.get(g) must hold the children of
	 * group_temp_zhinan.get(g).
	 */
	class ExpandableAdapter extends BaseExpandableListAdapter {
		public ExpandableAdapter() {
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return GlobalVariable.child_temp_zhinan.get(groupPosition).get(
					childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {

			return GlobalVariable.child_temp_zhinan.get(groupPosition).size();
		}

		@Override
		public View getChildView(final int groupPosition,
				final int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent) {

			View view = convertView;
			if (view == null) {
				view = inflater.inflate(R.layout.yaopin_child_item, null);

			}

			// Set on every bind so a recycled row captures its current positions.
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent i = new Intent();
					i.putExtra("query", "");
					i.putExtra("typex", "");
					// Unlike the drug list, this intent also carries a fixed "flag" of "疾病列表" next
					// to the child's id.
					i.putExtra("flag", "疾病列表");
					i.putExtra("id", GlobalVariable.child_temp_zhinan.get(
							groupPosition).get(childPosition).get("id")
							.toString());

					i.setClass(getActivity(), ZhiNanListActivity.class);
					startActivity(i);
				}
			});

			TextView text_message = (TextView) view
					.findViewById(R.id.yaopin_fenlei_child_tv);
			// Leaves the label unchanged when the child list is empty.
			if (GlobalVariable.child_temp_zhinan != null
					&& GlobalVariable.child_temp_zhinan.size() > 0) {
				text_message.setText(GlobalVariable.child_temp_zhinan.get(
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
			if (GlobalVariable.group_temp_zhinan != null
					&& GlobalVariable.group_temp_zhinan.size() > 0) {
				name.setText(GlobalVariable.group_temp_zhinan.get(groupPosition)
						.get("name").toString());
				// Shows the child count plus a Chinese suffix, e.g. 3 children gives "3种分类".
				number.setText(GlobalVariable.child_temp_zhinan.get(groupPosition).size()
						+ "种分类");
			}
			ImageView icon = (ImageView) view
					.findViewById(R.id.yaopin_fenlei_group_left_iv);
			// The icon address is the server base joined to the group's "iconurl" value.
			mFinalBitmap.display(icon, "http://www.medicine-server.example:8080"
					+ GlobalVariable.group_temp_zhinan.get(groupPosition).get(
							"iconurl"));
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
			return GlobalVariable.group_temp_zhinan.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return GlobalVariable.group_temp_zhinan.size();
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Taps are handled by the row listener instead of list selection.
			return false;
		}

		private int mHideGroupPos = -1;

		public void hideGroup(int groupPos) {
			mHideGroupPos = groupPos;
		}

	}
}

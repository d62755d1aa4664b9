/*
 * Shows the items returned for one id as an expandable two-level list and reloads them each time
 * the activity resumes. InitData posts the id with flag "syz", and on success
 * MyJSONutil.YaoPinFenLei reports whether the reply parsed; only then is a new ExpandableAdapter
 * attached. The adapter reads everything from the static GlobalVariable.group and
 * GlobalVariable.child lists, where child.get(g) holds the rows of group g. Tapping a child opens
 * MedicineDetailsPagerActivity for that child's id.
 */
package com.telrafen.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telrafen.BaseActivity;
import com.telrafen.GlobalVariable;
import com.telrafen.util.MyJSONutil;
import com.telrafen.view.CustomProgressDialog;
import com.caldador.medicine.R;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class TongShiYingZhengActivity extends BaseActivity {
	
	private ExpandableListView expandableListView;
	private LayoutInflater inflater;
	protected ExpandableAdapter expandAdapter;
	private String id;

	@Override
	protected void initView() {
		setContentView(R.layout.tongshiyingzheng_activity);
		// Requests give up after 10000 ms.
		fh.configTimeout(10000);
		intent = getIntent();
		id = intent.getStringExtra("id");
		progressDialog = new CustomProgressDialog(TongShiYingZhengActivity.this);
		findViewById(R.id.MedicineList_bt_cancel).setOnClickListener(this);
		expandableListView = (ExpandableListView) findViewById(R.id.yaopin_list);
		View v = new View(this);
		// An empty View is added as a list header above the first group.
		expandableListView.addHeaderView(v);
		// Removes the default expand arrow; getGroupView sets its own indicator image.
		expandableListView.setGroupIndicator(null);
		inflater = LayoutInflater.from(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.MedicineList_bt_cancel:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		// Loading runs on every resume, before super.onResume, so returning from a detail page
		// fetches the list again; initData is empty, so this is the only load.
		InitData();
		super.onResume();
	}
	
	@Override
	protected void initData() {
	}
	
	
	private void InitData() {
		progressDialog.show();
		params = new AjaxParams();
		params.put("flag", "syz");
		params.put("id", id);
		// This request's reply is decoded as gb2312.
		fh.configCharset("gb2312");
		fh.post("http://www.yaopin-server.example:8080/med/android/recommendlist2.jsp", params, new AjaxCallBack<String>() {
					@Override
					public void onFailure(Throwable t, int errorNo,String strMsg) {
						progressDialog.dismiss();
						Toast.makeText(TongShiYingZhengActivity.this,"服务器异常", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(String t) {
						System.out.println(t);
						// The dialog is dismissed here and in onFailure, so both outcomes close
						// it.
						progressDialog.dismiss();
						// The adapter is replaced only after a successful parse, so a failed reply
						// leaves any earlier adapter in place.
						if (MyJSONutil.YaoPinFenLei(t,"适应症")) {
							expandAdapter = new ExpandableAdapter();
							expandableListView.setAdapter(expandAdapter);
						} else {
							Toast.makeText(TongShiYingZhengActivity.this, "数据解析失败",Toast.LENGTH_SHORT).show();
						}
					}
				});
	}


	class ExpandableAdapter extends BaseExpandableListAdapter {

		public ExpandableAdapter() {

		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return GlobalVariable.child.get(groupPosition).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		private int mHideGroupPos = -1;
		@Override
		public int getChildrenCount(int groupPosition) {

			return GlobalVariable.child.get(groupPosition).size();
		}

		@Override
		public View getChildView(final int groupPosition, final int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = inflater.inflate(R.layout.yaopin_child_item, null);
			}

			// The listener is reset on every bind because a recycled row would otherwise keep the
			// group and child positions captured for its earlier use.
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					System.out.println("父节点" + groupPosition + "---子节点被点击了"
							+ childPosition);
					intent = new Intent(TongShiYingZhengActivity.this,MedicineDetailsPagerActivity.class);
					intent.putExtra("id", GlobalVariable.child.get(groupPosition).get(childPosition).get("id").toString());
					startActivity(intent);
				}
			});
		
			TextView text_message = (TextView) view
					.findViewById(R.id.yaopin_fenlei_child_tv);
			if (GlobalVariable.child != null && GlobalVariable.child.size() > 0) {
				text_message.setText(GlobalVariable.child.get(groupPosition)
						.get(childPosition).get("name").toString());
			}

			return view;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = inflater.inflate(R.layout.tongshiyingz_group_item, null);
			}
			// 获得一级列表的名字
			TextView name = (TextView) view
					.findViewById(R.id.yaopin_fenlei_group_tv1);
			TextView number = (TextView) view
					.findViewById(R.id.yaopin_fenlei_group_tv2);
			ImageView image = (ImageView) view
					.findViewById(R.id.yaopin_fenlei_group_right_iv);

			if (GlobalVariable.group != null && GlobalVariable.group.size() > 0) {
				name.setText(GlobalVariable.group.get(groupPosition).get("name")
						.toString());
				// 设置每个二级列表的个数
				number.setText(GlobalVariable.child.get(groupPosition).size()+ "种分类");
			}

			// 用判断一级列表是否展开，isExpanded==true,即展开，否则为关闭
			if (isExpanded == true) {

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
			return GlobalVariable.group.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return GlobalVariable.group.size();
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {

			// Children are not selectable; clicks are handled by the listener set on each child
			// view.
			return false;

		}

		public void hideGroup(int groupPos) {
			mHideGroupPos = groupPos;
		}

	}

}

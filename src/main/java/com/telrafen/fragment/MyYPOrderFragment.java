/*
 * Lists the signed-in member's drug orders fetched from a server. initData posts
 * BaseActivity.USER_ID; on success it parses the drugorders array into ordersInfos and attaches a
 * new adapter. The reply's info field decides between filling the list, a no-orders toast and an
 * error toast. once becomes true only after the first successful load, so from then on onResume
 * fetches again, while the first fetch comes from onCreateView.
 */
package com.telrafen.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telrafen.BaseActivity;
import com.telrafen.GlobalVariable;
import com.telrafen.activity.BusinessYPActivity;
import com.telrafen.bean.DrugOrdersInfo;
import com.telrafen.view.CustomProgressDialog;
import com.caldador.medicine.R;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyYPOrderFragment extends BaseFragment implements AdapterView.OnItemClickListener { 

	private ListView listView;
	private MyAdapter adapter;
	private List<DrugOrdersInfo> ordersInfos = new ArrayList<DrugOrdersInfo>();
	private LayoutInflater inflater;
	/**
	 * Stays false until a list has loaded once, so the first onResume does not repeat the fetch
	 * started in onCreateView.
	 */
	private boolean once = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		mFinalBitmap = FinalBitmap.create(getActivity());
		fh.configTimeout(10000);
		progressDialog = new CustomProgressDialog(getActivity());
		initView();
		initData();
		return view;
	}

	private void initView() {
		view = inflater.inflate(R.layout.myorders_activity, null);
		listView = (ListView) view.findViewById(R.id.list_MyOrders);
	}

	private void initData() {
		progressDialog.show();
		// Fresh params per request, holding only the member id.
		params = new AjaxParams();
		params.put("memberid", BaseActivity.USER_ID);
		fh.configCharset("utf-8");
		fh.post("http://www.pharmacy-orders.example:8080/med/android/drugorderlist.jsp", params, new AjaxCallBack<String>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				progressDialog.dismiss();
				// The dialog is dismissed even when the fragment is detached; only the toast is
				// skipped.
				if (getActivity() == null) return;
				Toast.makeText(getActivity(), "网络连接出错，请稍后再试", Toast.LENGTH_SHORT).show();
				super.onFailure(t, errorNo, strMsg);
			}
			@Override
			public void onSuccess(String t) {
				progressDialog.dismiss();
				System.out.println("药品订单列表" + t);
				if (getActivity() == null) return;
				try {
					
					JSONObject jsonObject = new JSONObject(t);
					// Expected values are "true", "false" and "error"; any other value does
					// nothing, and a missing key throws into the parse-error branch.
					String info = jsonObject.getString("info");
					if(info.equals("true")){
						JSONArray jsonArray = jsonObject.getJSONArray("drugorders");
						// Cleared only once the array is found, so a "false" or "error" reply
						// keeps the old rows.
						ordersInfos.clear();
						for(int i = 0; i < jsonArray.length(); i ++){
							JSONObject object = jsonArray.getJSONObject(i);
							DrugOrdersInfo ordersInfo = new DrugOrdersInfo();
							// Every field is required; a missing key throws JSONException and
							// shows the parse-error toast.
							ordersInfo.setFid(object.getInt("fid"));
							ordersInfo.setFnumber(object.getString("fnumber"));
							ordersInfo.setFcreatetime(object.getString("fcreatetime"));
							ordersInfo.setFstatus(object.getString("fstatus"));
							ordersInfo.setFtotalamount(object.getString("ftotalamount"));
							ordersInfos.add(ordersInfo);
						}
						setDataToListView();
					}else if(info.equals("false")){
						Toast.makeText(getActivity(), "您暂时没有订单数据", Toast.LENGTH_SHORT).show();
					}else if(info.equals("error")){
						Toast.makeText(getActivity(), "网络连接出错请稍后再试", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					Toast.makeText(getActivity(), "数据解析出错", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
			
		});
	}
	
	@Override
	public void onResume() {
		// Refetches on return from the detail screen, but only after a first successful load.
		if (once) {
			initData();
		}
		super.onResume();
	}

	protected void setDataToListView() {
		// The adapter holds the same ordersInfos list, so onItemClick's position indexes match the
		// rows.
		adapter = new MyAdapter(ordersInfos, inflater);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		once = true;
	}

	// 点击跳转详情
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(getActivity(), BusinessYPActivity.class);
		// Passes the numeric order fid as the "id" extra.
		intent.putExtra("id", ordersInfos.get(position).getFid());
		startActivity(intent);
	}

	class MyAdapter extends BaseAdapter {

		private List<DrugOrdersInfo> infos;
		private LayoutInflater inflater;

		public MyAdapter(List<DrugOrdersInfo> infos,
				LayoutInflater inflater) {
			this.infos = infos;
			this.inflater = inflater;
		}

		@Override
		public int getCount() {
			return infos.size();
		}

		@Override
		public Object getItem(int i) { 
			return infos.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.drugorders_item, null);
				holder.tv_number = (TextView) convertView.findViewById(R.id.tv_number);
				holder.tv_total = (TextView) convertView.findViewById(R.id.tv_total);
				holder.tv_createtime = (TextView) convertView	.findViewById(R.id.tv_createtime);
				holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_number.setText(infos.get(position).getFnumber());
			// Amount text prefixed with the yuan sign.
			holder.tv_total.setText("￥"+ infos.get(position).getFtotalamount());
			holder.tv_createtime.setText(infos.get(position).getFcreatetime());
			// Turns the raw fstatus code into display text through GlobalVariable.ORDERSTATUS.
			holder.tv_status.setText(GlobalVariable.ORDERSTATUS.get(infos.get(position).getFstatus()));
			return convertView;
		}

	}
	/**
	 * Caches a row's four text views in its tag.
	 */
	static class ViewHolder {
		TextView tv_number;
		TextView tv_total;
		TextView tv_createtime;
		TextView tv_status;
	}
}

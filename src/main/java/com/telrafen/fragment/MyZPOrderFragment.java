/*
 * Shows the current member's orders in a list and opens BusinessActivity for a tapped order.
 * onCreateView builds the views and calls initData, which posts the member id and parses the JSON
 * reply into ordersInfos. On success, setDataToListView binds that list and sets once, so each
 * later onResume fetches again. onItemClick reads the tapped entry from the same list and copies
 * its fields into the Intent.
 */
package com.telrafen.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.telrafen.BaseActivity;
import com.telrafen.activity.BusinessActivity;
import com.telrafen.adapter.MyOrdersAdapter;
import com.telrafen.bean.MyOrdersInfo;
import com.telrafen.view.CustomProgressDialog;
import com.caldador.medicine.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyZPOrderFragment extends BaseFragment implements AdapterView.OnItemClickListener{
	
	private LayoutInflater inflater;
	private ListView listView;
	private MyOrdersAdapter adapter;
	/**
	 * Shared by the adapter and onItemClick; it is refilled in place on each successful load.
	 */
	private List<MyOrdersInfo> ordersInfos =new ArrayList<MyOrdersInfo>();
	private boolean once=false;//首次加载成功后置为true,之后每次onResume重新请求数据
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater=inflater;
		mFinalBitmap = FinalBitmap.create(getActivity());
		fh.configTimeout(10000);
		progressDialog=new CustomProgressDialog(getActivity());
		initView();
		initData();
		
		return view;
	}
	/**
	 * 初始化视图
	 */
	private void initView() {
		// Inflated without a parent; onCreateView returns this view as the fragment's root.
		view = inflater.inflate(R.layout.myorders_activity, null);
		listView = (ListView)view.findViewById(R.id.list_MyOrders);
	}
	/**
	 * 请求数据并解析
	 */
	private void initData() {
		progressDialog.show();
		params = new AjaxParams();
		params.put("memberid", BaseActivity.USER_ID);
		fh.configCharset("utf-8");
		fh.post("http://orders.example:8080/med/android/orderlist.jsp", params, new AjaxCallBack<String>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				progressDialog.dismiss();
				// The reply can arrive after the fragment is detached, when getActivity() is null
				// and there is no context for a Toast, so the callback stops after closing the
				// dialog.
				if (getActivity() == null) return;
				Toast.makeText(getActivity(), "网络连接出错，请稍后再试", Toast.LENGTH_SHORT).show();
				super.onFailure(t, errorNo, strMsg);
			}

			@Override
			public void onSuccess(String t) {
				progressDialog.dismiss();
				System.out.println("我的订单"+t);
				if (getActivity() == null) return;
				try {
					// Index 0 is a status object whose info is "true", "false" or "error", and
					// orders follow from index 1, so [{"info":"true"},{...},{...}] yields two
					// entries; any other info value only closes the dialog.
					JSONArray jsonArray = new JSONArray(t);
					//判断接口返回值
					if (jsonArray.getJSONObject(0).getString("info").equals("true")) {//true
						// Cleared rather than appended to, so reloads from onResume do not
						// duplicate orders.
						ordersInfos.clear();
						for (int i = 1; i < jsonArray.length(); i++) {
							JSONObject jsonObject=jsonArray.getJSONObject(i);
							//javabean
							MyOrdersInfo ordersInfo = new MyOrdersInfo();
							// Each getX call throws JSONException when its key is absent, which
							// lands in the catch below and shows the parse-error toast.
							ordersInfo.setFid(jsonObject.getInt("fid"));
							ordersInfo.setFmobile(jsonObject.getString("fmobile"));
							ordersInfo.setFcontactor(jsonObject.getString("fcontactor"));
							ordersInfo.setFaddress(jsonObject.getString("faddress"));
							ordersInfo.setFproduct(jsonObject.getString("fproduct"));
							ordersInfo.setFnumber(jsonObject.getString("fnumber"));
							ordersInfo.setFstatus(jsonObject.getString("fstatus"));
							ordersInfo.setFmember(jsonObject.getString("fmember"));
							ordersInfo.setFamount(jsonObject.getString("famount"));
							ordersInfo.setFremark(jsonObject.getString("fremark"));
							ordersInfo.setFcount(jsonObject.getString("fcount"));
							ordersInfo.setFcreatetime(jsonObject.getString("fcreatetime"));
							ordersInfo.setPicture(jsonObject.getString("picture"));
							ordersInfo.setModel(jsonObject.getString("model"));
							ordersInfo.setFname(jsonObject.getString("fname"));
							ordersInfo.setFnewprice(jsonObject.getString("fprice"));
							ordersInfo.setFoldprice(jsonObject.getString("foldprice"));
							ordersInfo.setFkdprice(jsonObject.getString("fkdprice"));
							ordersInfo.setFsendtime(jsonObject.getString("fsendtime"));
							ordersInfo.setFexpress(jsonObject.getString("fexpress"));
							ordersInfo.setFexpressnum(jsonObject.getString("fexpressnum"));
							ordersInfo.setFrecvtime(jsonObject.getString("frecvtime"));
							// needpoint is the only optional key; when it is missing, an empty
							// string is stored.
							ordersInfo.setNeedpoint(jsonObject.has("needpoint")?jsonObject.getString("needpoint"):"");
							ordersInfos.add(ordersInfo);
						}
						// Reached only when every entry parsed, and this is the only place once
						// becomes true.
						setDataToListView();
					}else if(jsonArray.getJSONObject(0).getString("info").equals("false")){
						Toast.makeText(getActivity(), "您暂时没有订单数据", Toast.LENGTH_SHORT).show();
					}else if(jsonArray.getJSONObject(0).getString("info").equals("error")){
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
		// once is still false on the first onResume after onCreateView, so the request already
		// started there is not sent twice. It stays false after a "false", "error" or failed first
		// load, so those are not retried here.
		if(once){
			initData();
		}
		super.onResume();
	}
	/**
	 * 将数据设置给ListView
	 */
	protected void setDataToListView() {
		// A new adapter is created on every successful load, each wrapping the same ordersInfos
		// list.
		adapter= new MyOrdersAdapter(ordersInfos, inflater, mFinalBitmap);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		once=true;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(getActivity(),BusinessActivity.class);
		MyOrdersInfo ordersInfo = ordersInfos.get(position);
		intent.putExtra("number", ordersInfo.getFnumber());
		intent.putExtra("newprice", ordersInfo.getFnewprice());
		intent.putExtra("kdprice", ordersInfo.getFkdprice());
		// Sum of item price and delivery price as a string: newprice "12.5" with kdprice "" gives
		// 12.5 + 0 = "12.5".
		intent.putExtra("price", String.valueOf(money(ordersInfo.getFnewprice()).add(money(ordersInfo.getFkdprice())).doubleValue()));
		intent.putExtra("fstatus", ordersInfo.getFstatus());
		intent.putExtra("id", ordersInfo.getFid());
		intent.putExtra("name", ordersInfo.getFproduct());
		// Carries the contactor, not the fmember value, under this key.
		intent.putExtra("fmember", ordersInfo.getFcontactor());
		String fcontactor = ordersInfo.getFcontactor();
		String fmobile =ordersInfo.getFmobile();
		// Joins contactor and mobile with a full-width comma, giving "contact，phone".
		String faddress1 = String.format("%s，%s", fcontactor,fmobile); 
		String faddress2 =ordersInfo.getFaddress();
		intent.putExtra("faddress1", faddress1);
		intent.putExtra("faddress2", faddress2);
		intent.putExtra("fmobile", ordersInfo.getFmobile());
		intent.putExtra("fname", ordersInfo.getFname());
		//增加订单状态fstatus
		intent.putExtra("orderState", ordersInfo.getFstatus());
		intent.putExtra("fsendtime", ordersInfo.getFsendtime());
		intent.putExtra("fexpress", ordersInfo.getFexpress());
		intent.putExtra("fexpressnum", ordersInfo.getFexpressnum());
		intent.putExtra("frecvtime", ordersInfo.getFrecvtime());
		intent.putExtra("needpoint", ordersInfo.getNeedpoint());
		startActivity(intent);
	}

	/** 价格为空（或 null）时按 0 计 */
	private static BigDecimal money(String price) {
		// The literal text "null" counts as empty, so "null" and "" both give 0. Any other
		// non-numeric text makes the BigDecimal constructor throw NumberFormatException.
		return TextUtils.isEmpty(price) || "null".equals(price) ? BigDecimal.ZERO : new BigDecimal(price);
	}

}

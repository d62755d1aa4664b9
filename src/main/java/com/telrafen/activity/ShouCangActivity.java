/*
 * Lists the member's favourites of one category, chosen by the "type" extra ("yp", "zn", "jb" or
 * "xw"). initData posts the member id and type, turns each array element into an id and title map
 * in titleList, and refreshes the adapter. A tap opens that category's detail activity with the
 * row's id. The extra drives the request, the JSON field read for the title and the activity
 * opened.
 */
package com.telrafen.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.telrafen.BaseActivity;
import com.telrafen.XListView.XListView;
import com.telrafen.adapter.ZhiNanListAdapter;
import com.telrafen.view.CustomProgressDialog;
import com.caldador.medicine.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;

/***
 * 收藏
 *
 */
public class ShouCangActivity extends BaseActivity implements AdapterView.OnItemClickListener{

	/**
	 * The same list instance is handed to the adapter, so rows added here appear after
	 * notifyDataSetChanged.
	 */
	private List<HashMap<String, String>> titleList = new ArrayList<HashMap<String, String>>();
	/**
	 * Replaced by a new map for each row so that list entries never share one map.
	 */
	private HashMap<String, String> listMap;
	/***列表适配器*/
	private ZhiNanListAdapter adapter;
	/***列表*/
	private XListView xListView;
	private String type = "";
	private TextView titleName;
	
	@Override
	protected void initView() {
		setContentView(R.layout.medicine_list);
		
		type = getIntent().getStringExtra("type");
		//返回
		findViewById(R.id.MedicineList_bt_cancel).setOnClickListener(this);
		//标题
		titleName = (TextView) findViewById(R.id.list_title);
		titleName.setText("我的收藏");
		
		//列表
		xListView = (XListView) findViewById(R.id.med_lists);
		//禁止下拉刷新和上拉加载
		xListView.setPullLoadEnable(false);
		// With pull refresh and load more off, the list is filled once, in initData.
		xListView.setPullRefreshEnable(false);
		xListView.setOnItemClickListener(this);

		adapter = new ZhiNanListAdapter(this, titleList);
		xListView.setAdapter(adapter);
		
		progressDialog = new CustomProgressDialog(this);
	}
	
	@Override
	protected void initData() {
		progressDialog.show();
		
		params = new AjaxParams();
		params.put("memberid", USER_ID);
		params.put("type", type);
		
		fh.configCharset("gb2312");
		fh.post("http://www.med-service.example:8080/med/android/favouritelist.jsp", params, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				progressDialog.dismiss();
				try {
					System.out.println("收藏:" + t);
					//"yp" 药品 "zn" 指南  "jb" 疾病  "xw" 新闻
					if ("[{\"info\":\"false\"}]".equals(t)) {
						Toast.makeText(ShouCangActivity.this, "服务器繁忙，请稍后再试", Toast.LENGTH_SHORT).show();
					} else {
						JSONArray array = new JSONArray(t);
						if (array.length()>0) {
							for (int i = 0; i < array.length(); i++) {
								listMap = new HashMap<String, String>();
								listMap.put("id", array.getJSONObject(i).getString("id"));
								
								// The title key depends on type: yp reads "drug", zn "guide", jb
								// "disease", xw "news". Example: for type "zn",
								// {"id":"7","guide":"A"} gives id=7, title=A. An unknown type
								// stores only the id.
								if (type.equals("yp")) {
									listMap.put("title", array.getJSONObject(i).getString("drug"));
									
								} else if(type.equals("zn")){
									listMap.put("title", array.getJSONObject(i).getString("guide"));
									
								} else if(type.equals("jb")){
									listMap.put("title", array.getJSONObject(i).getString("disease"));
									
								} else if(type.equals("xw")){
									listMap.put("title", array.getJSONObject(i).getString("news"));
								}
								
								titleList.add(listMap);
							}														
							// The adapter is notified once after all rows have been added.
							adapter.notifyDataSetChanged();
						} else {
							Toast.makeText(ShouCangActivity.this, "您暂时没有收藏", Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					Toast.makeText(ShouCangActivity.this, "数据解析失败", Toast.LENGTH_SHORT).show();
					e.printStackTrace(); 
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				progressDialog.dismiss();
				Toast.makeText(ShouCangActivity.this, "刷新失败", Toast.LENGTH_SHORT).show();
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.MedicineList_bt_cancel:
			// Empties the shared list before leaving.
			titleList.clear();
			finish();
			break; 
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (type.equals("yp")) {
			intent = new Intent(this, MedicineDetailsPagerActivity.class);
		} else if (type.equals("zn")) {
			intent = new Intent(this, ZhiNanDetailsActivity.class);
		} else if (type.equals("jb")) {
			intent = new Intent(this, JibingZonglanActivity.class);	
		} else if (type.equals("xw")) {
			intent = new Intent(this, XinWenXiangQingActivity.class);
			// Positions here are one ahead of titleList indexes, so position 1 reads index 0. News
			// also receives the same id under "cjid".
			intent.putExtra("cjid", titleList.get(position-1).get("id"));
		}
		intent.putExtra("id", titleList.get(position-1).get("id"));
		startActivity(intent);
	}
}

/*
 * Shows a paged list of diseases or drugs fetched from a server, and opens a detail screen for the
 * tapped row. initView reads the Intent extras, picks the endpoint and title from flag, and wires
 * the XListView to an adapter that shares titleList. initData then posts id, flag, query and the
 * current page. The reply callback appends rows to titleList and notifies the adapter, while
 * onRefresh and onLoadMore change page before calling initData again.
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
import org.json.JSONObject;

/**
 * 列表的界面
 * 
 */
public class ZhiNanListActivity extends BaseActivity implements XListView.IXListViewListener,AdapterView.OnItemClickListener {
	
	/**
	 * Endpoint chosen once in initView from flag; every initData call posts to it.
	 */
	private String url;
	private TextView title;
	private XListView med_lists ;
	private ZhiNanListAdapter adapter;
	/**
	 * Rows shown by the adapter, each a map with "id" and "title". The adapter holds this same
	 * list, so it is cleared and refilled in place rather than replaced.
	 */
	private List<HashMap<String,String>>titleList =new ArrayList<HashMap<String,String>>();
	private HashMap<String,String>listMap;
	private String id = "";
	private String flag = "";
	private String query = "";
	/**
	 * One-based page number sent as pageNo. onLoadMore raises it before a request, and an "end"
	 * reply lowers it again.
	 */
	private int page=1;
	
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
	/**
	 * Empties the row list and the last row map before closing the screen.
	 */
	public void finish() {
		if (titleList!=null) {
			titleList.clear();
		}
		if (listMap!=null) {
			listMap.clear();
		}
		super.finish();
	}
	@Override
	protected void initView() {
	
		setContentView(R.layout.medicine_list);
		Intent i = getIntent();
		id = i.getStringExtra("id");
		flag = i.getStringExtra("flag");
		query = i.getStringExtra("query");
		// flag is later compared with equals here, in the callback and in onItemClick. A missing
		// extra therefore becomes an empty string, which falls into the drug-list branch.
		if (flag == null) {
			flag="";
		}
		title = (TextView) findViewById(R.id.list_title);
		if (flag.equals("疾病列表")) {
			title.setText("疾病列表");
			url = "http://www.medguide.example:8080/med/android/diseaselist.jsp";
		} else {
			title.setText("药品列表");
			// Only the drug list switches the shared HTTP client to gb2312 decoding.
			fh.configCharset("gb2312");
			url = "http://www.medguide.example:8080/med/android/recommendlist.jsp";
		}
		findViewById(R.id.MedicineList_bt_cancel).setOnClickListener(this);
		med_lists = (XListView) findViewById(R.id.med_lists);
		med_lists.setPullRefreshEnable(false);
		med_lists.setPullLoadEnable(false);
		med_lists.setXListViewListener(this);
        adapter = new ZhiNanListAdapter(this, titleList);
        med_lists.setAdapter(adapter);
        med_lists.setOnItemClickListener(this);
        progressDialog=new CustomProgressDialog(this);
		
	}
	@Override
	protected void initData() {
		progressDialog.show();
		params = new AjaxParams();
		params.put("id", id);
		params.put("flag", flag);
		params.put("query", query);
		params.put("pageNo", String.valueOf(page)); 
		fh.post(url,params, new AjaxCallBack<Object>(){

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				progressDialog.dismiss();
				Toast.makeText(ZhiNanListActivity.this, "服务器异常", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(Object t) {
				progressDialog.dismiss();
				med_lists.stopLoadMore();
				med_lists.stopRefresh(); 
				
				try {	
					System.out.println((String)t);
					// The reply is a JSON array whose element 0 carries the status in "info" and
					// whose later elements are rows. A reply that does not parse this way ends in
					// the catch block with no message shown.
					JSONArray arrayGet= new JSONArray((String)t);
					String msgs=arrayGet.getJSONObject(0).getString("info");
					if ("true".equals(msgs)) {
						// Rows start at index 1 and are appended, so a later page adds to what is
						// already shown.
						for (int i = 1; i < arrayGet.length(); i++) {
							listMap=new HashMap<String, String>();
							JSONObject objGets = arrayGet.getJSONObject(i);
							listMap.put("id", objGets.getString("id"));
							if (flag.equals("")) {
								listMap.put("title", objGets.getString("name"));
							}else {
								listMap.put("title", objGets.getString("name"));
							}
							

							titleList.add(listMap);
						}
 					    adapter.notifyDataSetChanged();
					}else if("end".equals(msgs)){
						// Undoes the increment from onLoadMore. After asking for page 3 and
						// getting "end", page is 2 again, so the next load-more asks for page 3
						// once more.
						page--;
 						Toast.makeText(ZhiNanListActivity.this, "数据已加载完毕", Toast.LENGTH_SHORT).show();
					}else if ("false".equals(msgs)) {
						Toast.makeText(ZhiNanListActivity.this, "未查询到数据", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			
		});
		
	}
	@Override
	public void onRefresh() {
		//下拉
		page = 1;
		// Clearing before the fetch keeps page 1 from being appended on top of the rows already
		// shown.
		titleList.clear();
		initData();
		
	}
	@Override
	public void onLoadMore() {
		//上拉
		page++;
		initData();
		
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (flag.equals("疾病列表")) {
			intent=new Intent(this, JibingZonglanActivity.class);
		}else{
			intent =new Intent(this, MedicineDetailsPagerActivity.class);
		}
		
		// position is reduced by one before indexing titleList, so list position 1 maps to the
		// first stored row.
		intent.putExtra("id", titleList.get(position-1).get("id"));	
		startActivity(intent);
		
	}


}

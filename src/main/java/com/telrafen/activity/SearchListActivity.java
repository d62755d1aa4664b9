/*
 * Shows one page after another of search results for a query taken from the starting intent, as
 * either a drug list or a disease list depending on the "target" extra. initView wires the views,
 * picks the request URL through chengView and binds titleList to the adapter. initData posts page,
 * drug type and query, parses the JSON array answer and appends rows to titleList.
 * Pull-to-refresh, load-more and the drug-type radio buttons all reset or move the shared page,
 * drugtype and titleList state before calling initData again, and a failed or exhausted load steps
 * page back.
 */
package com.telrafen.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.telrafen.BaseActivity;
import com.telrafen.XListView.XListView;
import com.telrafen.adapter.MedListAdapter;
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

public class SearchListActivity extends BaseActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {
	private RadioGroup SearchRadioGroup;
	private TextView listName;
	private XListView med_lists;
	/**
	 * Rows shown by the list; the same list instance is handed to the adapter, so it is changed in
	 * place and then notifyDataSetChanged is called. Each map holds "id" and "name", and drug rows
	 * may also hold "shuXing1" and "shuXing2".
	 */
	private List<HashMap<String, String>> titleList = new ArrayList<HashMap<String, String>>();
	private HashMap<String, String> listMap;
	/**
	 * 1-based page number sent as pageNo; load-more raises it before the request and a failure or
	 * "end" answer lowers it again, so it ends on the last page actually loaded.
	 */
	private int page = 1;
	private String url;
	/**
	 * Empty for all drug types, or "xy" / "zy" from the radio buttons; initData also captures it
	 * to recognise answers for a type that is no longer selected.
	 */
	private String drugtype = "";
	/**
	 * Set only in disease mode, so comparing it with the disease list title is how initData,
	 * onSuccess and onItemClick tell the two modes apart.
	 */
	private String titleName = "";
	private String query;
	private MedListAdapter adapter;
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.MedicineList_bt_cancel:
			this.finish();
			break;
		}
	}

	@Override
	public void finish() {
		if (titleList != null) {
			titleList.clear();
		}
		// listMap is the map of the last row added to titleList, so clearing it empties that row
		// as well.
		if (listMap != null) {
			listMap.clear();
		}
		super.finish();
	}

	@Override
	protected void initView() {
		setContentView(R.layout.search_list_activity);

		findViewById(R.id.MedicineList_bt_cancel).setOnClickListener(this);
		SearchRadioGroup = (RadioGroup) findViewById(R.id.yaopin_radioGroup);
		SearchRadioGroup.setOnCheckedChangeListener(this);
		listName = (TextView) findViewById(R.id.list_title);
		med_lists = (XListView) findViewById(R.id.med_lists);
		med_lists.setPullLoadEnable(true);
		med_lists.setXListViewListener(this);
		progressDialog=new CustomProgressDialog(this);
		Intent i = getIntent();
		// chengView needs a non-null target and sets url, which every later initData posts to.
		chengView(i.getStringExtra("target"));
		query = i.getStringExtra("query");
		adapter = new MedListAdapter(this, titleList);
		adapter.setTarget(i.getStringExtra("target"));
		med_lists.setAdapter(adapter);
		med_lists.setOnItemClickListener(this);
	}

	/**
	 * The drug target shows the drug-type radio group and keeps paging on; the disease target sets
	 * titleName, hides the radio group and turns off both pull gestures. Any other target leaves
	 * url unset.
	 */
	private void chengView(String target) {
		if (target.equals("药品")) {
			listName.setText("药品列表");
			SearchRadioGroup.setVisibility(View.VISIBLE);
			url = "http://www.medinfo.example:8080/med/android/druglist2.jsp";
		} else if (target.equals("疾病")) {
			titleName = "疾病列表";
			listName.setText("疾病列表");
			// With both pulls off, onRefresh and onLoadMore are not triggered, so page stays 1 in
			// disease mode.
			med_lists.setPullLoadEnable(false);
			med_lists.setPullRefreshEnable(false);
			SearchRadioGroup.setVisibility(View.GONE);
			url = "http://www.medinfo.example:8080/med/android/diseaselist.jsp";
		}

	}

	@Override
	protected void initData() {
		progressDialog.show();
		params = new AjaxParams();
		// APP参数
		params.put("pageNo", String.valueOf(page));
		// An empty drugtype is the value the first radio button sets.
		params.put("drugtype", drugtype);
		if (titleName.equals("疾病列表")) {
			params.put("query", query);
			fh.configCharset("utf-8");
		} else {
			params.put("query", query);
			fh.configCharset("utf-8");
		}

		// An answer that comes after the user has switched to another drug type is dropped.
		final String type = drugtype;
		fh.post(url, params, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				if (!type.equals(drugtype)) return;
				progressDialog.dismiss();
				// Both pull indicators stop and the page counter steps back, so the next
				// load-more asks for the same page again.
				med_lists.stopLoadMore();
				med_lists.stopRefresh();
				page--;
				Toast.makeText(SearchListActivity.this, "服务器异常", Toast.LENGTH_SHORT)
						.show();
			}

			@Override
			public void onSuccess(Object rt) {
				if (!type.equals(drugtype)) return;
				progressDialog.dismiss();
				med_lists.stopLoadMore();
				med_lists.stopRefresh();
				try {
					System.out.println((String) rt);
					JSONArray arrayGet = new JSONArray((String) rt);
					String msgs = arrayGet.getJSONObject(0).getString("info");
					// Element 0 of the answer holds "info"; with "true", each later element is one
					// row: an object with name and id for diseases, or an array of cname/value
					// pairs for drugs.
					if ("true".equals(msgs)) {// 记录内容
						for (int i = 1; i < arrayGet.length(); i++) {
							listMap = new HashMap<String, String>();
							if (titleName.equals("疾病列表")) {
								for (int m = 1; m < arrayGet.length(); m++) {
									JSONObject objGets = arrayGet
											.getJSONObject(i);
									listMap.put("name",
											objGets.getString("name"));
									listMap.put("id", objGets.getString("id"));
								}

							} else {
								// Only the cname values "id", "名称", "属性" and "属性2" are copied into
								// the row map; other pairs are ignored.
								JSONArray objGets = arrayGet.getJSONArray(i);
								for (int j = 0; j < objGets.length(); j++) {
									if (objGets.getJSONObject(j)
											.getString("cname").equals("id")) {
										listMap.put("id", objGets
												.getJSONObject(j).getString(
														"value"));
									} else if (objGets.getJSONObject(j)
											.getString("cname").equals("名称")) {
										listMap.put("name", objGets
												.getJSONObject(j).getString(
														"value"));
									} else if (objGets.getJSONObject(j)
											.getString("cname").equals("属性")) {
										listMap.put("shuXing1", objGets
												.getJSONObject(j).getString(
														"value"));
									} else if (objGets.getJSONObject(j)
											.getString("cname").equals("属性2")) {
										listMap.put("shuXing2", objGets
												.getJSONObject(j).getString(
														"value"));
									}
								}
							}

							titleList.add(listMap);
						}
						adapter.notifyDataSetChanged();
					} else if ("end".equals(msgs)) {
						// "end" on page 1 means the query found nothing; on a later page it means
						// paging is exhausted, so page goes back one, e.g. page 3 answered "end"
						// leaves page at 2.
						if (page == 1) {
							adapter.notifyDataSetChanged();
							Toast.makeText(SearchListActivity.this, "未搜索到数据",Toast.LENGTH_SHORT).show();
						} else {
							page--;
							Toast.makeText(SearchListActivity.this, "数据已加载完毕",Toast.LENGTH_SHORT).show();
						}
					} else if ("false".equals(msgs)) {
						adapter.notifyDataSetChanged();
						Toast.makeText(SearchListActivity.this, "未搜索到数据",Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	@Override
	public void onRefresh() {
		// Refresh starts over: page goes back to 1 and the old rows are dropped before the first
		// page is requested.
		page=1;
		titleList.clear();
		adapter.notifyDataSetChanged();
		initData();
	}
	@Override
	public void onLoadMore() {
		// Example: with pages 1 and 2 shown, page becomes 3 and that page's rows are appended
		// below the existing ones.
		page++;
		initData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (titleName.equals("疾病列表")) {
			intent = new Intent(SearchListActivity.this,
					JibingZonglanActivity.class);
		} else {
			intent = new Intent(SearchListActivity.this,
					MedicineDetailsPagerActivity.class);
		}
		// The click position is one ahead of the titleList index, so position 1 opens the row at
		// index 0.
		intent.putExtra("id", titleList.get(position - 1).get("id"));
		startActivity(intent);
		
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each option empties the list, restarts at page 1 and changes drugtype before requesting,
		// so an answer still pending for the previous type is ignored by the callbacks.
		switch (checkedId) {
		case R.id.yaopin_fg_QB:
			titleList.clear();
			adapter.notifyDataSetChanged();
			page = 1;
			drugtype = "";
			initData();
			break;
		case R.id.yaopin_fg_XY:
			titleList.clear();
			adapter.notifyDataSetChanged();
			page = 1;
			drugtype = "xy";
			initData();
			break;
		case R.id.yaopin_fg_ZCY:
			titleList.clear();
			adapter.notifyDataSetChanged();
			page = 1;
			drugtype = "zy";
			initData();
			break;
		}
		
	}

}

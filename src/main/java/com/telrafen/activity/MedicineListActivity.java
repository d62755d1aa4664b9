/*
 * Shows a paged medicine list for the id passed in the launching Intent, with a filter panel of
 * checkboxes. initView wires the list, the filter panel and the checkboxes. initData turns the
 * checked boxes into three comma-joined code strings and posts them with the id and page number.
 * It then parses the reply into rows appended to titleList, which the adapter displays. The page
 * field is shared state: refresh and applying the filter reset it to 1, load-more raises it, and a
 * failure or an "end" reply lowers it.
 */
package com.telrafen.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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

/**
 * 药品列表
 */
public class MedicineListActivity extends BaseActivity implements
		XListView.IXListViewListener, AdapterView.OnItemClickListener {
	/**
	 * Backing list handed to the adapter; each map holds the keys id, name, shuXing1, shuXing2 and
	 * surl, so clearing it and notifying empties the visible list.
	 */
	private List<HashMap<String, String>> titleList = new ArrayList<HashMap<String, String>>();
	private XListView med_lists;
	/**
	 * Read from the Intent extra "id" and sent as the "id" parameter on every request.
	 */
	private String id = "";
	private MedListAdapter adapter;
	/**
	 * One-based page number sent as pageNo.
	 */
	private int page = 1;
	/**
	 * Refers to the row map most recently built in onSuccess.
	 */
	private HashMap<String, String> listMap;
	private ImageView imageView;
	private LinearLayout shaixuanLl;
	private RelativeLayout shaixuankuang;
	/**
	 * otc, insur and drugform hold the code strings sent with the latest request.
	 */
	private String otc = "";
	private String insur = "";
	private String drugform = "";
	private CheckBox checkBox10;
	private CheckBox checkBox11;
	private CheckBox checkBox9;
	private CheckBox checkBox8;
	private CheckBox checkBox6;
	private CheckBox checkBox7;
	private CheckBox checkBox4;
	private CheckBox checkBox5;
	private CheckBox checkBox1;
	private CheckBox checkBox2;
	private CheckBox checkBox3;

	@Override
	public void onClick(View v) {
		// The filter icon and the blank backdrop both toggle the panel; only bt_shaixuan applies
		// the filter.
		switch (v.getId()) {
		case R.id.MedicineList_bt_cancel:
			finish();
			break;
		case R.id.shaixuan_tv:
			shaixuan();
			break;
		case R.id.btn_blank:
			shaixuan();
			break;
		// Applying the filter reloads from page 1 and closes the filter panel and
		// its backdrop together.
		case R.id.bt_shaixuan:
			page = 1;
			titleList.clear();
			adapter.notifyDataSetChanged();
			initData();
			shaixuankuang.setVisibility(View.GONE);
			shaixuanLl.setVisibility(View.GONE);
			break;
		default:
			break;
		}

	}

	private void shaixuan() {
		// The backdrop's visibility decides the toggle, and the panel always follows it, so both
		// show or hide as a pair.
		if (shaixuankuang.getVisibility() == View.VISIBLE) {
			shaixuankuang.setVisibility(View.GONE);
			shaixuanLl.setVisibility(View.GONE);
		} else {
			shaixuankuang.setVisibility(View.VISIBLE);
			shaixuanLl.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void finish() {
		if (titleList != null) {
			titleList.clear();
		}
		if (listMap != null) {
			listMap.clear();
		}
		super.finish();
	}

	@Override
	protected void initView() {
		setContentView(R.layout.medicine_list);
		findViewById(R.id.MedicineList_bt_cancel).setOnClickListener(this);
		med_lists = (XListView) findViewById(R.id.med_lists);
		// With pull-load enabled, the list calls onLoadMore when scrolled to the end.
		med_lists.setPullLoadEnable(true);
		med_lists.setXListViewListener(this);
		adapter = new MedListAdapter(this, titleList);
		med_lists.setAdapter(adapter);
		med_lists.setOnItemClickListener(this);

		progressDialog = new CustomProgressDialog(this);

		id = getIntent().getStringExtra("id");

		imageView = (ImageView) findViewById(R.id.shaixuan_tv);
		imageView.setOnClickListener(this);

		shaixuanLl = (LinearLayout) findViewById(R.id.shaixuan_ll);
		shaixuankuang = (RelativeLayout) findViewById(R.id.shaixuankuang);
		findViewById(R.id.btn_blank).setOnClickListener(this);

		// Binds the checkboxes that the three code getters read, so it must run before initData.
		assignViews();
	}

	private void assignViews() {
		shaixuanLl = (LinearLayout) findViewById(R.id.shaixuan_ll);
		checkBox1 = (CheckBox) findViewById(R.id.checkBox1);
		checkBox2 = (CheckBox) findViewById(R.id.checkBox2);
		checkBox3 = (CheckBox) findViewById(R.id.checkBox3);
		checkBox4 = (CheckBox) findViewById(R.id.checkBox4);
		checkBox5 = (CheckBox) findViewById(R.id.checkBox5);
		checkBox6 = (CheckBox) findViewById(R.id.checkBox6);
		checkBox7 = (CheckBox) findViewById(R.id.checkBox7);
		checkBox8 = (CheckBox) findViewById(R.id.checkBox8);
		checkBox9 = (CheckBox) findViewById(R.id.checkBox9);
		checkBox10 = (CheckBox) findViewById(R.id.checkBox10);
		checkBox11 = (CheckBox) findViewById(R.id.checkBox11);

		findViewById(R.id.bt_shaixuan).setOnClickListener(this);
	}

	private String getDrugform() {
		// Each checked box adds its code, all but the last with a trailing comma; boxes 8 and 10
		// checked give "1202,1323,", and none checked give an empty string.
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append(checkBox8.isChecked() ? "1202," : "");
		stringBuffer.append(checkBox9.isChecked() ? "1322," : "");
		stringBuffer.append(checkBox10.isChecked() ? "1323," : "");
		stringBuffer.append(checkBox11.isChecked() ? "1324" : "");
		return stringBuffer.toString();
	}

	private String getInsur() {
		StringBuffer stringBuffer = new StringBuffer();
		// Boxes 4 and 7 checked give "zffyb,mzyby"; boxes 4 and 5 only give "zffyb,ybjlqg,".
		stringBuffer.append(checkBox4.isChecked() ? "zffyb," : "");
		stringBuffer.append(checkBox5.isChecked() ? "ybjlqg," : "");
		stringBuffer.append(checkBox6.isChecked() ? "ybylsj," : "");
		stringBuffer.append(checkBox7.isChecked() ? "mzyby" : "");
		return stringBuffer.toString();
	}

	private String getOtc() {
		StringBuffer stringBuffer = new StringBuffer();
		// Boxes 1 and 3 checked give "cfy,jlfcfy".
		stringBuffer.append(checkBox1.isChecked() ? "cfy," : "");
		stringBuffer.append(checkBox2.isChecked() ? "ylfcfy," : "");
		stringBuffer.append(checkBox3.isChecked() ? "jlfcfy" : "");
		return stringBuffer.toString();
	}

	@Override
	protected void initData() {
		// Checkbox states are read on every request, so a load-more also sends boxes that were
		// changed but not yet applied.
		otc = getOtc();
		insur = getInsur();
		drugform = getDrugform();
		progressDialog.show();
		params = new AjaxParams();
		params.put("id", id);
		params.put("otc", otc);
		params.put("insur", insur);
		params.put("drugform", drugform);
		params.put("pageNo", page + "");
		System.out.println("id:" + id);
		fh.configCharset("utf-8");
		fh.post("http://medicine-server.example:8080/med/android/druglist2.jsp", params, new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// On failure both pull indicators are stopped and the page counter is stepped back,
				// so the next load-more asks for the same page again.
				progressDialog.dismiss();
				med_lists.stopLoadMore();
				med_lists.stopRefresh();
				page--;
				Toast.makeText(MedicineListActivity.this, "服务器异常", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(Object t) {
				progressDialog.dismiss();
				med_lists.stopLoadMore();
				med_lists.stopRefresh();
				try {
					System.out.println((String) t);
					// The reply must be a JSON array whose element 0 is an object with "info",
					// followed by one array of {cname, value} cells per row.
					JSONArray arrayGet = new JSONArray((String) t);
					String msgs = arrayGet.getJSONObject(0).getString("info");
					if ("true".equals(msgs)) {
						// Index 0 is the status object, so rows start at 1.
						for (int i = 1; i < arrayGet.length(); i++) {
							JSONArray objGets = arrayGet.getJSONArray(i);
							listMap = new HashMap<String, String>();
							for (int j = 0; j < objGets.length(); j++) {
								// Cells are matched by their cname, and unknown cnames are
								// ignored; a row missing a cname simply lacks that key, and the
								// adapter gets null for it.
								if (objGets.getJSONObject(j).getString("cname")
										.equals("id")) {
									listMap.put("id", objGets.getJSONObject(j).getString("value"));
								} else if (objGets.getJSONObject(j)
										.getString("cname").equals("名称")) {
									listMap.put("name",
											objGets.getJSONObject(j).getString(
													"value"));
								} else if (objGets.getJSONObject(j)
										.getString("cname").equals("属性")) {
									listMap.put("shuXing1",
											objGets.getJSONObject(j).getString(
													"value"));
								} else if (objGets.getJSONObject(j)
										.getString("cname").equals("属性2")) {
									listMap.put("shuXing2",
											objGets.getJSONObject(j).getString(
													"value"));
								} else if (objGets.getJSONObject(j)
										.getString("cname").equals("图片")) {
									listMap.put("surl",
											objGets.getJSONObject(j).getString(
													"value"));
								}
							}
							// Rows are appended, never replaced, so paging relies on onRefresh or
							// the filter to clear the list first.
							titleList.add(listMap);
						}
						adapter.notifyDataSetChanged();
					} else if ("end".equals(msgs)) {
						// "end" means no rows remain; stepping back means that if page 3 returns
						// "end", page becomes 2 and the next load-more asks for 3 again.
						page--;
						Toast.makeText(MedicineListActivity.this, "数据已加载完毕", Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					// A malformed reply is only logged, and the list keeps its earlier rows
					// without a toast.
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onRefresh() {
		// Restarts from page 1 with an empty list, so the appended rows replace the old ones.
		page = 1;
		titleList.clear();
		adapter.notifyDataSetChanged();
		initData();
	}

	@Override
	public void onLoadMore() {
		// Raised before the request; onFailure or an "end" reply undoes it.
		page++;
		initData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(MedicineListActivity.this,
				MedicineDetailsPagerActivity.class);
		// The clicked position is offset by one, so list position 1 maps to titleList index 0; its
		// "id" is passed on to the details screen.
		intent.putExtra("id", titleList.get(position - 1).get("id"));
		startActivity(intent);
	}
}

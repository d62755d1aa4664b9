/*
 * Lists the member's own reviews. initData posts the member id, and the reply is a JSON array
 * whose first element carries the info flag and whose later elements are one review each. Each
 * review is flattened into a multi-line string in dataList, which the ArrayAdapter set up in
 * initView shows. The progress dialog is dismissed on both success and failure.
 */
package com.telrafen.activity;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.telrafen.BaseActivity;
import com.telrafen.view.CustomProgressDialog;
import com.caldador.medicine.R;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的评价
 */
public class MyPingJiaListActivity extends BaseActivity {

	private ListView listView;
	/**
	 * Owned here and handed to the adapter, so it is cleared and refilled in place rather than
	 * replaced.
	 */
	private List<String> dataList = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_my_pingjia_list);
		findViewById(R.id.title_iv_back).setOnClickListener(this);
		listView = (ListView) findViewById(R.id.lv_pingjia);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, dataList);
		listView.setAdapter(adapter);
		progressDialog = new CustomProgressDialog(this);
	}

	@Override
	protected void initData() {
		progressDialog.show();
		params = new AjaxParams();
		params.put("memberid", USER_ID);
		fh.configCharset("gb2312");
		fh.post("http://www.medshop.example:8080/med/android/mycommentlist.jsp", params, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				progressDialog.dismiss();
				try {
					JSONArray array = new JSONArray(t);
					if (array.getJSONObject(0).getString("info").equals("true")) {
						dataList.clear();
						// Starts at 1 because element 0 is the status object, not a review; e.g. a
						// reply of three elements gives two rows.
						for (int i = 1; i < array.length(); i++) {
							JSONObject object = array.getJSONObject(i);
							// Each row lists the drug, the time, the three scores (疗效, 安全, 价格) and
							// the text, one per line.
							dataList.add("【药品】：" + object.getString("drug") + "\n【评价时间】：" + object.getString("commtime")
									+ "\n【评分】：疗效" + object.getString("point1") + " 安全" + object.getString("point2")
									+ " 价格" + object.getString("point3") + "\n【评价内容】：" + object.getString("content"));
						}
						adapter.notifyDataSetChanged();
					} else {
						Toast.makeText(MyPingJiaListActivity.this, "您还没有评价", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					Toast.makeText(MyPingJiaListActivity.this, "数据解析错误", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				progressDialog.dismiss();
				Toast.makeText(MyPingJiaListActivity.this, "服务器繁忙，请稍后再试", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_iv_back:
			finish();
			break;
		}
	}
}

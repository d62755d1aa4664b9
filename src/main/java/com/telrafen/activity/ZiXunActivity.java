/*
 * Lists the user's consultations and submits new questions. With no "id" extra, initData hides the
 * search icon, shows the list and loads it. With an id, nothing loads at start, and the icon
 * switches between the question form and the list, fetching the list each time it is shown.
 * getListData fills titleList, which MyAdapter reads directly. Tapping a row opens
 * ZiXunDetailActivity with that row's id and drug, and submit posts the typed text with the id and
 * the member id.
 */
package com.telrafen.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telrafen.BaseActivity;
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
 * 在线咨询
 * 
 */
public class ZiXunActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * Item id from the Intent. null selects list-only mode in initData, and submit sends the value
	 * as "id".
	 */
	private String id = "";
	private ListView listView;
	private RelativeLayout relativeLayout;
	private EditText editText;
	/**
	 * True while the list is the view shown by the icon toggle.
	 */
	private boolean isList = false;

	private MyAdapter adapter;
	/**
	 * Backing list for MyAdapter, which indexes it by position; getListData clears and refills it.
	 */
	private List<HashMap<String, String>> titleList = new ArrayList<HashMap<String, String>>();
	private HashMap<String, String> listMap;

	@Override
	protected void initView() {
		setContentView(R.layout.zixun_activity);
		progressDialog = new CustomProgressDialog(this);
		id = getIntent().getStringExtra("id");
		relativeLayout = (RelativeLayout) findViewById(R.id.zixun_rl_danci);
		listView = (ListView) findViewById(R.id.zixun_list);
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		editText = (EditText) findViewById(R.id.zixun_ed_msg);

		findViewById(R.id.yaopin_details_title_iv_back).setOnClickListener(this);
		findViewById(R.id.yaopin_details_title_iv_search).setOnClickListener(this);
		findViewById(R.id.zixun_bt_submit).setOnClickListener(this);
	}

	@Override
	protected void initData() {
		if (id == null) {
			findViewById(R.id.yaopin_details_title_iv_search).setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			relativeLayout.setVisibility(View.GONE);
			getListData();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.yaopin_details_title_iv_back: // 返回
			finish();
			break;
		case R.id.yaopin_details_title_iv_search:
			// isList starts false. The first tap takes the else branch: it sets isList to true,
			// shows the list and fetches it. The next tap shows the form and sets isList back to
			// false.
			if (isList) {
				listView.setVisibility(View.GONE);
				relativeLayout.setVisibility(View.VISIBLE);
				isList = !isList ? true : false;
			} else {
				isList = !isList ? true : false;
				listView.setVisibility(View.VISIBLE);
				relativeLayout.setVisibility(View.GONE);
				getListData();
			}
			break;
		case R.id.zixun_bt_submit:
			// Input that is empty or only whitespace is refused with a prompt; otherwise the
			// trimmed text is sent.
			if (editText.getText().toString().trim().equals("")) {
				Toast.makeText(this, "请输入咨询的内容", Toast.LENGTH_SHORT).show();
			} else {
				submit(editText.getText().toString().trim());
			}

			break;
		}
	}

	private void getListData() {
		progressDialog.show();
		// Cleared before the request, so a repeated fetch replaces the rows rather than appending
		// to them.
		titleList.clear();

		params = new AjaxParams();
		params.put("memberid", USER_ID);
		// The shared client is set to gb2312 decoding before this request; submit does not set it
		// again.
		fh.configCharset("gb2312");
		fh.post("http://www.medguide.example:8080/med/android/consultlist.jsp", params, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				progressDialog.dismiss();
				try {
					System.out.println("咨询列表：" + t);
					JSONArray array = new JSONArray(t);
					// Element 0 holds the status in "info", and each later element holds one
					// consultation with seven string fields. A missing field throws, which leads
					// to the failure toast.
					if (array.getJSONObject(0).getString("info").equals("true")) {
						for (int i = 1; i < array.length(); i++) {
							listMap = new HashMap<String, String>();
							listMap.put("id", array.getJSONObject(i).getString("id"));
							listMap.put("drug", array.getJSONObject(i).getString("drug"));
							listMap.put("answer", array.getJSONObject(i).getString("answer"));
							listMap.put("answertime", array.getJSONObject(i).getString("answertime"));
							listMap.put("answeruser", array.getJSONObject(i).getString("answeruser"));
							listMap.put("consulttime", array.getJSONObject(i).getString("consulttime"));
							listMap.put("content", array.getJSONObject(i).getString("content"));

							titleList.add(listMap);
						}
						adapter.notifyDataSetChanged();
					} else {
						Toast.makeText(ZiXunActivity.this, "暂无咨询数据", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					Toast.makeText(ZiXunActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
				super.onSuccess(t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				progressDialog.dismiss();
				Toast.makeText(ZiXunActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
				super.onFailure(t, errorNo, strMsg);
			}

		});
	}

	private void submit(String str) {
		progressDialog.show();
		params = new AjaxParams();
		params.put("id", id);
		params.put("memberid", USER_ID);
		params.put("content", str);
		fh.post("http://www.medguide.example:8080/med/android/consultadd.jsp", params, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				progressDialog.dismiss();
				try {
					System.out.println(t);
					// This endpoint replies with a single JSON object, not the array used by the
					// list.
					JSONObject object = new JSONObject(t);
					if (object.getString("info").equals("true")) {
						Toast.makeText(ZiXunActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(ZiXunActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					Toast.makeText(ZiXunActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
				super.onSuccess(t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				progressDialog.dismiss();

				Toast.makeText(ZiXunActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Unlike the XListView screens, this plain ListView has no offset, so position indexes
		// titleList directly.
		startActivity(new Intent(this, ZiXunDetailActivity.class).putExtra("id", titleList.get(position).get("id")).putExtra("name", titleList.get(position).get("drug")));
	}

	/**
	 * Adapter over titleList that reads the list in place, so notifyDataSetChanged must follow
	 * each change.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return titleList.size();
		}

		@Override
		public Object getItem(int position) {
			return titleList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when one is passed in, but the three TextViews are looked up
			// again on every call.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.zixun_list_item, null);
			}
			TextView name = (TextView) convertView.findViewById(R.id.zixun_tv_name);
			TextView time = (TextView) convertView.findViewById(R.id.zixun_tv_time);
			TextView content = (TextView) convertView.findViewById(R.id.zixun_tv_content);
			name.setText(titleList.get(position).get("drug"));
			// The question and its time go in one TextView. The answer, answer time and answerer
			// go in the other, each on its own line.
			StringBuilder builder = new StringBuilder();
			builder.append("【问题】：");
			builder.append(titleList.get(position).get("content"));
			builder.append("\n【时间】：");
			builder.append(titleList.get(position).get("consulttime"));
			StringBuilder builder2 = new StringBuilder();
			builder2.append("【答复】：");
			builder2.append(titleList.get(position).get("answer"));
			builder2.append("\n【答复时间】：");
			builder2.append(titleList.get(position).get("answertime"));
			builder2.append("\n【答复者】：");
			builder2.append(titleList.get(position).get("answeruser"));
			time.setText(builder.toString());
			content.setText(builder2.toString());

			return convertView;
		}

	}

}

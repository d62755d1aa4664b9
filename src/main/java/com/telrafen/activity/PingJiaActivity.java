/*
 * Shows a product's comment list and lets a logged-in user post a new comment with three star
 * scores. initData posts the product id from the "id" extra and turns the reply into display
 * strings: one summary row of the three scores, followed by one row per comment. These rows are
 * held in dataList and rendered by PingJiaListAdapter as plain TextViews. The screen starts in add
 * mode with the list hidden, and a toggle button swaps between the list and the input form.
 * Submitting checks login and non-empty text, then posts the id, member id, three spinner scores
 * and the text to the comment-add address.
 */
package com.telrafen.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.telrafen.BaseActivity;
import com.telrafen.util.SpList;
import com.telrafen.view.CustomProgressDialog;
import com.caldador.medicine.R;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PingJiaActivity extends BaseActivity {

	/**
	 * Backing rows for the list; filled only by initData and cleared in finish.
	 */
	private List<String> dataList = new ArrayList<String>();
	private ListView listView;
	private PingJiaListAdapter adapter;
	private Spinner spinner1;
	private Spinner spinner2;
	private Spinner spinner3;
	private ArrayAdapter<SpList> SpAdapter;
	private EditText content;
	/**
	 * False while the add-comment form is shown; flipped by chengeCurrentView on every toggle.
	 */
	private boolean isList = false;
	private LinearLayout linearLayout;
	private TextView titleName;
	/**
	 * Product id from the "id" extra, sent both with the list request and with a new comment.
	 */
	private String id = "";

	@Override
	protected void initView() {
		setContentView(R.layout.pingjia_activity);
		id = getIntent().getStringExtra("id");
		findViewById(R.id.MedicineList_bt_cancel).setOnClickListener(this);
		findViewById(R.id.yaopin_detail_pingjia_chenge).setOnClickListener(this);
		findViewById(R.id.yaopin_detail_pingjia_commit).setOnClickListener(this);
		findViewById(R.id.yaopin_pingjia_commit).setOnClickListener(this);
		spinner1 = (Spinner) findViewById(R.id.yaopin_detail_pingjia_spinner1);
		spinner2 = (Spinner) findViewById(R.id.yaopin_detail_pingjia_spinner2);
		spinner3 = (Spinner) findViewById(R.id.yaopin_detail_pingjia_spinner3);
		List<SpList> sList = new ArrayList<SpList>();
		// Each option pairs a score id from "0" to "5" with a star string; commitData sends the
		// id, so choosing the first option sends 0.
		sList.add(new SpList("0", "☆☆☆☆☆"));
		sList.add(new SpList("1", "★☆☆☆☆"));
		sList.add(new SpList("2", "★★☆☆☆"));
		sList.add(new SpList("3", "★★★☆☆"));
		sList.add(new SpList("4", "★★★★☆"));
		sList.add(new SpList("5", "★★★★★"));
		SpAdapter = new ArrayAdapter<SpList>(this, android.R.layout.simple_spinner_item, sList);
		// All three spinners share one adapter, so each offers the same six options.
		spinner1.setAdapter(SpAdapter);
		spinner2.setAdapter(SpAdapter);
		spinner3.setAdapter(SpAdapter);
		content = (EditText) findViewById(R.id.yaopin_detail_pingjia_edittext);
		listView = (ListView) findViewById(R.id.yaopin_detail_pingjia_list);
		linearLayout = (LinearLayout) findViewById(R.id.yaopin_detail_pingjia_add);
		titleName = (TextView) findViewById(R.id.list_title);
		adapter = new PingJiaListAdapter();
		listView.setAdapter(adapter);
		progressDialog = new CustomProgressDialog(this);
		// The list starts hidden, which matches isList starting as false.
		listView.setVisibility(View.GONE);
	}

	@Override
	protected void initData() {
		progressDialog.show();
		params = new AjaxParams();
		params.put("id", id);
		// Sets the client's character set to gb2312 before this request is posted.
		fh.configCharset("gb2312");
		fh.post("http://www.medshop.example:8080/med/android/commentlist2.jsp", params, new AjaxCallBack<String>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				progressDialog.dismiss();
				Toast.makeText(PingJiaActivity.this, "服务器繁忙，请稍后再试", Toast.LENGTH_SHORT).show();
			};

			@Override
			public void onSuccess(String str) {
				System.out.println(str);
				progressDialog.dismiss();
				try {
					JSONObject json = new JSONObject(str);
					// Only an info value of exactly "true" is treated as having data; any other
					// value shows the no-data toast.
					if (json.getString("info").equals("true")) {
						String s = "  " + "【疗效评分】：" + json.getString("point1") + "\n" + "  " + "【安全评分】："
								+ json.getString("point2") + "\n" + "  " + "【价格评分】：" + json.getString("point3");
						// The summary row is added first, so it sits at position 0, ahead of the
						// individual comments.
						dataList.add(s);
						JSONArray array = json.getJSONArray("commentlist");
						for (int i = 0; i < array.length(); i++) {
							// For example, member A, time T and content C become three labelled
							// lines inside one row string.
							s = "【评价人】：" + array.getJSONObject(i).getString("member") + "\n" + "【评价时间】："
									+ array.getJSONObject(i).getString("commtime") + "\n" + "【评价内容】："
									+ array.getJSONObject(i).getString("content");
							dataList.add(s);
						}
						if (dataList.isEmpty()) {
							Toast.makeText(PingJiaActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
						} else
							setListData();
					} else {
						Toast.makeText(PingJiaActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					Toast.makeText(PingJiaActivity.this, "数据解析错误", Toast.LENGTH_SHORT).show();
				}
			};
		});
	}

	/**
	 * Dismisses the dialog again and tells the adapter that dataList changed, so the ListView
	 * redraws.
	 */
	protected void setListData() {
		progressDialog.dismiss();
		adapter.notifyDataSetChanged();
	}

	class PingJiaListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView textView = new TextView(PingJiaActivity.this);
			textView.setTextSize(18);
			textView.setText(dataList.get(position));
			return textView;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.yaopin_detail_pingjia_chenge:// 切换评价视图
			chengeCurrentView();
			break;
		case R.id.MedicineList_bt_cancel:
			finish();
			break;
		case R.id.yaopin_detail_pingjia_commit:// 提交评价按钮
		case R.id.yaopin_pingjia_commit:// 提交评价按钮
			// A user with an empty USER_ID is sent to the login screen and nothing is posted.
			if (USER_ID.equals("")) {
				Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
				intent = new Intent(this, loginActivity.class);
				startActivity(intent);
				return;
			}
			String trim = content.getText().toString().trim();
			// Whitespace-only text counts as empty.
			if (trim.equals("")) {
				Toast.makeText(this, "请输入评价内容", Toast.LENGTH_SHORT).show();
				return;
			}
			commitData(content.getText().toString().trim());
			break;
		default:
			break;
		}
	}

	private void commitData(String str) {
		progressDialog.show();
		params = new AjaxParams();
		params.put("id", id);
		params.put("memberid", USER_ID);
		// The selected item can be cast to SpList because the shared adapter holds only SpList
		// items; the score sent is the item id, not its star text.
		params.put("point1", ((SpList) spinner1.getSelectedItem()).getId());
		params.put("point2", ((SpList) spinner2.getSelectedItem()).getId());
		params.put("point3", ((SpList) spinner3.getSelectedItem()).getId());
		params.put("content", str);
		fh.post("http://www.medshop.example:8080/med/android/commentadd.jsp", params, new AjaxCallBack<String>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				progressDialog.dismiss();
				Toast.makeText(PingJiaActivity.this, "服务器繁忙，稍后再试", Toast.LENGTH_SHORT).show();
			};

			public void onSuccess(String str) {
				progressDialog.dismiss();
				JSONArray array = null;
				try {
					System.out.println(str);
					// The reply must be a JSON array whose first object carries info; an empty
					// array or a non-array body lands in the catch and shows the parse-failure
					// toast.
					array = new JSONArray(str);
					JSONObject object = array.getJSONObject(0);
					if (object.getString("info").equals("true")) {
						// A successful post does not reload dataList, so the list keeps its
						// earlier rows and the screen stays open.
						Toast.makeText(PingJiaActivity.this, "评价成功", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(PingJiaActivity.this, "评价失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					Toast.makeText(PingJiaActivity.this, "数据解析失败", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			};
		});

	}

	private void chengeCurrentView() {
		// For example, starting from isList false, the first call shows the list with its title
		// and hides the form, then sets isList to true; the next call reverses this.
		if (isList) {
			titleName.setText("添加评价");
			listView.setVisibility(View.GONE);
			linearLayout.setVisibility(View.VISIBLE);
		} else {
			titleName.setText("评价列表");
			listView.setVisibility(View.VISIBLE);
			linearLayout.setVisibility(View.GONE);
		}
		isList = !isList;
	}

	@Override
	public void finish() {
		// Clearing dataList before finishing empties the adapter's backing list.
		dataList.clear();
		super.finish();
	}
}

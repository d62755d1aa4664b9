/*
 * Shows one consultation's question and answer. initView reads the "id" and "name" extras and sets
 * the title. initData posts the id, and the reply callback either fills the question and answer
 * views or shows an error toast.
 */
package com.telrafen.activity;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.telrafen.BaseActivity;
import com.telrafen.view.CustomProgressDialog;
import com.caldador.medicine.R;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 在线咨询-详情
 * 
 */
public class ZiXunDetailActivity extends BaseActivity {

	/**
	 * Consultation id from the Intent, sent as "id".
	 */
	private String id = "";
	private TextView wenti, daan, titleName;

	@Override
	protected void initView() {
		setContentView(R.layout.zixun_detail_activity);
		progressDialog = new CustomProgressDialog(this);
		id = getIntent().getStringExtra("id");

		findViewById(R.id.yaopin_details_title_iv_back).setOnClickListener(this);
		titleName = (TextView) findViewById(R.id.yaopin_details_title_tv);
		titleName.setText(getIntent().getStringExtra("name"));
		wenti = (TextView) findViewById(R.id.zixun_detail_wenti);
		daan = (TextView) findViewById(R.id.zixun_detail_daan);

	}

	@Override
	protected void initData() {
		progressDialog.show();

		params = new AjaxParams();
		params.put("id", id);
		// The shared HTTP client is switched to gb2312 decoding before the post.
		fh.configCharset("gb2312");
		fh.post("http://www.medguide.example:8080/med/android/consultinfo.jsp", params, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				progressDialog.dismiss();
				try {
					JSONArray array = new JSONArray(t);
					// Element 0 carries the status in "info", and only element 1 is read for the
					// content, so any further elements are ignored. A missing element or field
					// throws JSONException and shows the same error toast.
					if (array.getJSONObject(0).getString("info").equals("true")) {

						// The question and its time go to one view. The answer, its time and the
						// answerer go to the other, one per line.
						StringBuilder builder = new StringBuilder();
						builder.append("【问题】：");
						builder.append(array.getJSONObject(1).getString("content"));
						builder.append("\n【时间】：");
						builder.append(array.getJSONObject(1).getString("consulttime"));
						StringBuilder builder2 = new StringBuilder();
						builder2.append("【答复】：");
						builder2.append(array.getJSONObject(1).getString("answer"));
						builder2.append("\n【答复时间】：");
						builder2.append(array.getJSONObject(1).getString("answertime"));
						builder2.append("\n【答复者】：");
						builder2.append(array.getJSONObject(1).getString("answeruser"));

						wenti.setText(builder.toString());
						daan.setText(builder2.toString());
					} else {
						Toast.makeText(ZiXunDetailActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					Toast.makeText(ZiXunDetailActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
				super.onSuccess(t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				progressDialog.dismiss();
				Toast.makeText(ZiXunDetailActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.yaopin_details_title_iv_back: // 返回
			finish();
			break;
		}
	}

}

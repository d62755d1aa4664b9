/*
 * Shows either "关于我们" or "商务合作" text loaded from the server. initView reads the "type" extra and
 * sets the title, and initData posts that same value as "id". The content field of the response's
 * second element is rendered as HTML.
 */
package com.telrafen.activity;

import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telrafen.BaseActivity;
import com.telrafen.view.CustomProgressDialog;
import com.caldador.medicine.R;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 设置详情页(关于我们、商务合作)
 *
 */
public class SettingDetailActivity extends BaseActivity{ 

	private TextView title;
	private TextView content;
	private ImageView back;

	@Override
	protected void initView() {
		//自定义的等待条
		progressDialog = new CustomProgressDialog(this);

		setContentView(R.layout.setting_shangwu_women_activity);

		title = (TextView) findViewById(R.id.setting_detail_title);
		type = getIntent().getStringExtra("type");
		// Only "1" and "3" set a title; any other value leaves the layout's title text.
		if (type.equals("1")) {
			title.setText("关于我们");
		} else if (type.equals("3")) {
			title.setText("商务合作");
		}
		
		//返回按钮
		findViewById(R.id.shezhi_back).setOnClickListener(this);

		//详情
		content = (TextView) findViewById(R.id.tv_content);

	}

	@Override
	protected void initData() {
		//获取详情内容
		showContent();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shezhi_back:
			finish();
			break;
		}
	}

	/***
	 * 获取内容
	 */
	private void showContent() {
		progressDialog.show();

		params = new AjaxParams();
		params.put("id", type);

		fh.configCharset("gb2312");
		// The response is expected to be a JSON array whose element 1 has "content". A parse error
		// only prints a stack trace and leaves the text empty.
		fh.post("http://www.med-service.example:8080/med/android/settinginfo.jsp", params, new AjaxCallBack<String>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				progressDialog.dismiss();
				Toast.makeText(SettingDetailActivity.this, "获取信息失败", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onSuccess(String t) {
				progressDialog.dismiss();
				try {
					System.out.println(t);
					JSONArray array = new JSONArray(t);
					JSONObject object = array.getJSONObject(1);
					content.setText(Html.fromHtml(object.getString("content")));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

}

/*
 * Collects feedback text and posts it with the member id. A blank id opens the login screen
 * instead, and blank or whitespace-only text is refused with a toast. The server replies with
 * JSON, and its info field decides whether the success or failure toast is shown.
 */
package com.telrafen.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.telrafen.BaseActivity;
import com.telrafen.view.CustomProgressDialog;
import com.caldador.medicine.R;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈
 *
 */
public class FanKuiActivity extends BaseActivity {
	private EditText contentEdit;

	@Override
	protected void initView() {
		setContentView(R.layout.fankui_activity);
		findViewById(R.id.title_iv_back).setOnClickListener(this);
		findViewById(R.id.title_iv_more).setOnClickListener(this);
		findViewById(R.id.bt_submit).setOnClickListener(this);
		contentEdit = (EditText) findViewById(R.id.et_fankui);
		progressDialog = new CustomProgressDialog(this);
	}

	@Override
	protected void initData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_iv_back:
			finish();
			break;
		case R.id.title_iv_more:
			break;
		case R.id.bt_submit:
			// An empty USER_ID is treated as not logged in, so nothing is posted and the login
			// screen is started.
			if (USER_ID.equals("")) {
				Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
				intent = new Intent(this, loginActivity.class);
				startActivity(intent);
			}else {
				// The text is trimmed only for the emptiness check; commit receives it untrimmed.
				if (contentEdit.getText().toString().trim().equals("")) {
					Toast.makeText(this, "请输入需要反馈的内容...", Toast.LENGTH_SHORT).show();
				}else {
					commit(contentEdit.getText().toString());
				}
			}
			break;

		default:
			break;
		}

	}

	private void commit(String string) {
		progressDialog.show();
		params = new AjaxParams();
		params.put("memberid", USER_ID);
		params.put("content", string);
		fh.post("http://www.medshop.example:8080/med/android/feedbackadd.jsp", params,
				new AjaxCallBack<String>() {
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						progressDialog.dismiss();
						Toast.makeText(FanKuiActivity.this, "服务器繁忙，请稍后再试",
								Toast.LENGTH_SHORT).show();
						super.onFailure(t, errorNo, strMsg);
					};

					public void onSuccess(String t) {
						// The dialog is dismissed before parsing, so it closes on every reply,
						// including ones that fail to parse; the page stays open and keeps the
						// text after success.
						progressDialog.dismiss();
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(t);
							if (jsonObject.getString("info").equals("true")) {
								Toast.makeText(FanKuiActivity.this, "反馈提交成功",
										Toast.LENGTH_SHORT).show();
							}else {
								Toast.makeText(FanKuiActivity.this, "反馈提交失败",
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							Toast.makeText(FanKuiActivity.this, "数据解析失败", Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						}
						super.onSuccess(t);
					};
				});
	}
	
}

/*
 * Shows the member's points and invitation code. initView binds the two text views, and initData
 * first fills them from the inherited point and INVITCODE values. It then posts the member id to
 * the server and, when the reply's info is "true", overwrites those shared values and shows them
 * again.
 */
package com.telrafen.activity;

import android.view.View;
import android.widget.TextView;

import com.telrafen.BaseActivity;
import com.caldador.medicine.R;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的积分
 */
public class MyJiFenActivity extends BaseActivity {

	private TextView tv_jifen, tv_yaoqingma;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_my_jifen);
		findViewById(R.id.title_iv_back).setOnClickListener(this);
		tv_jifen = (TextView) findViewById(R.id.tv_jifen);
		tv_yaoqingma = (TextView) findViewById(R.id.tv_yaoqingma);
	}

	@Override
	protected void initData() {
		// Shows the values held from login at once, so the screen isn't blank while the request
		// runs.
		showJiFen();
		// 登录时取得的积分在兑换礼品后会变，重新获取
		params = new AjaxParams();
		params.put("memberid", USER_ID);
		fh.post("http://www.medicine-server.example:8080/med/android/getmemberinfo.jsp", params, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String s) {
				try {
					JSONObject object = new JSONObject(s);
					// Fields missing from the reply keep their earlier values; a parse error only
					// prints the stack trace.
					if (object.getString("info").equals("true")) {
						if (object.has("point")) {
							point = object.getString("point");
						}
						if (object.has("invitcode")) {
							INVITCODE = object.getString("invitcode");
						}
						showJiFen();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void showJiFen() {
		// An empty point string is shown as 0, e.g. "" gives 您现有的：0积分.
		tv_jifen.setText("您现有的：" + (point.equals("") ? "0" : point) + "积分");
		tv_yaoqingma.setText("我的邀请码：" + INVITCODE);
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

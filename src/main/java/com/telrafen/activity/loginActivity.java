/*
 * Signs a member in by phone number and password, or starts a WeChat sign-in. A successful
 * password login copies the reply's id, contact, address and region fields into BaseActivity's
 * static fields, saves the credentials for automatic login and finishes with RESULT_OK. WeChat
 * sign-in returns here with a code in the intent, which initData forwards to RegisterActivity as
 * an open login. onResume closes the screen whenever USER_ID is already set.
 */
package com.telrafen.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.telrafen.BaseActivity;
import com.telrafen.view.CustomProgressDialog;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.message.UmengRegistrar;
import com.caldador.medicine.R;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录
 *
 */
public class loginActivity extends BaseActivity {

	private EditText username, password;
	/**
	 * Read once in initView and sent with each login request as fpushcode.
	 */
	private String pushcode;

	@Override
	protected void initView() {
		setContentView(R.layout.login_activity);
		username = (EditText) findViewById(R.id.login_et_username);
		password = (EditText) findViewById(R.id.login_et_password);
		// Prefills the last saved username, or empty the first time.
		username.setText(config.getString("username", ""));
		findViewById(R.id.login_back).setOnClickListener(this);
		findViewById(R.id.login_submit).setOnClickListener(this);
		findViewById(R.id.login_zhuce).setOnClickListener(this);
		findViewById(R.id.login_wangji).setOnClickListener(this);
		findViewById(R.id.login_weixin).setOnClickListener(this);
		progressDialog = new CustomProgressDialog(this);
		pushcode = UmengRegistrar.getRegistrationId(this);
	}

	@Override
	protected void initData() {
		// 微信授权成功后由WXEntryActivity带着code回到这里
		if (getIntent().getBooleanExtra("weixin_login", false)) {
			// The WeChat code is passed on as openID with source weixin, and this screen finishes
			// so that back doesn't return to the form.
			intent = new Intent(this, RegisterActivity.class);
			intent.putExtra("openLogin", true);
			intent.putExtra("openLogin_source", "weixin");
			intent.putExtra("openID", getIntent().getStringExtra("weixin_code"));
			startActivity(intent);
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 注册、找回密码或三方登录成功后返回时直接关闭
		if (!USER_ID.equals("")) {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_back:
			finish();
			break;
		case R.id.login_submit:
			login();
			break;
		case R.id.login_zhuce:
			startActivity(new Intent(this, RegisterActivity.class));
			break;
		case R.id.login_wangji:
			startActivity(new Intent(this, ForgetPwdActivity.class));
			break;
		case R.id.login_weixin:
			// The same app id is used to create the API and to register it; sendReq returns false
			// when the request can't be sent to WeChat.
			IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", true);
			api.registerApp("YOUR_WEIXIN_APP_ID");
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			// scope snsapi_userinfo asks for profile access, and state is echoed back in the
			// reply.
			req.state = "medicine_login";
			if (!api.sendReq(req)) {
				Toast.makeText(this, "微信登录失败", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	private void login() {
		// Both fields are trimmed, so spaces alone count as empty and trigger the prompt.
		final String name = username.getText().toString().trim();
		final String psw = password.getText().toString().trim();
		if (name.equals("")) {
			Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
			return;
		}
		if (psw.equals("")) {
			Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
			return;
		}
		progressDialog.show();
		params = new AjaxParams();
		params.put("username", name);
		params.put("password", psw);
		params.put("fsystem", "android");
		params.put("fpushcode", pushcode);
		fh.configCharset("gb-2312");
		fh.post("http://www.medicine-server.example:8080/med/android/login.jsp", params, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				progressDialog.dismiss();
				try {
					JSONObject object = new JSONObject(t);
					if (object.getString("info").equals("true")) {
						// id is read as a number and stored as text, e.g. 1024 becomes "1024";
						// onResume tests USER_ID against the empty string to know a member is
						// signed in.
						BaseActivity.USER_ID = String.valueOf(object.getInt("id"));
						BaseActivity.USER_NAME = name;
						BaseActivity.ORDER_FMOBILE = object.getString("order_fmobile");
						BaseActivity.ORDER_FCONTACTOR = object.getString("order_fcontactor");
						BaseActivity.ORDER_FADDRESS = object.getString("order_faddress");
						// Address slots 2 to 5, the invitation code, the points and the photo are
						// optional and default to empty; the other fields are required, and a
						// missing one sends the reply to the parse-error toast without saving the
						// account.
						BaseActivity.ORDER_FADDRESS2 = object.has("order_faddress2") ? object.getString("order_faddress2") : "";
						BaseActivity.ORDER_FADDRESS3 = object.has("order_faddress3") ? object.getString("order_faddress3") : "";
						BaseActivity.ORDER_FADDRESS4 = object.has("order_faddress4") ? object.getString("order_faddress4") : "";
						BaseActivity.ORDER_FADDRESS5 = object.has("order_faddress5") ? object.getString("order_faddress5") : "";
						BaseActivity.INVITCODE = object.has("invitcode") ? object.getString("invitcode") : "";
						BaseActivity.point = object.has("point") ? object.getString("point") : "";
						BaseActivity.pic_url = object.has("photo") ? object.getString("photo") : "";
						BaseActivity.ORDER_AREA = object.getString("order_area");
						BaseActivity.ORDER_PROVINCE = object.getString("order_province");
						BaseActivity.ORDER_CITY = object.getString("order_city");
						BaseActivity.ORDER_PROVINCENAME = object.getString("order_provincename");
						BaseActivity.ORDER_CITYNAME = object.getString("order_cityname");
						BaseActivity.ORDER_AREANAME = object.getString("order_areaname");
						// 保存账号密码到本地，下次启动自动登录
						edit.putBoolean("autoLogin", true);
						edit.putString("username", name);
						edit.putString("password", psw);
						edit.commit();
						Toast.makeText(loginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
						// RESULT_OK tells a caller that started this screen for a result that
						// sign-in succeeded.
						setResult(RESULT_OK);
						finish();
					} else {
						Toast.makeText(loginActivity.this, "用户名或密码错误", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					Toast.makeText(loginActivity.this, "数据解析失败，请稍后再试", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				progressDialog.dismiss();
				Toast.makeText(loginActivity.this, "网络链接错误", Toast.LENGTH_SHORT).show();
			}
		});
	}
}

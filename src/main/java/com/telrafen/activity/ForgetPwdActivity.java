/*
 * Runs the password-reset screen: the user enters a phone number, asks the server to text a
 * verification code, then submits a new password with that code. getPhoneCode posts the number and
 * device id, starts a 60-second countdown on the code button, and keeps the returned code id in
 * codeID. checkValues validates the form before submit posts the phone number, new password, code
 * and codeID. A successful reset stores the returned user in shared fields and preferences and
 * closes the screen. The countdown state (countDownTimer, PhoneNotRegister) is shared by the
 * request callback, the timer and finish.
 */
package com.telrafen.activity;

import android.os.CountDownTimer;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.telrafen.BaseActivity;
import com.telrafen.view.CustomProgressDialog;
import com.caldador.medicine.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPwdActivity extends BaseActivity {

	private EditText editText1, editText2, editText2_2, editText2_3, editText3, editText4, editText5, editText6;
	private RadioButton radioButton1, radioButton2;
	private Button button;
	private CountDownTimer countDownTimer;
	/**
	 * True only while a countdown is running; the timer callbacks check it so that a cancelled
	 * countdown no longer rewrites the button.
	 */
	private boolean PhoneNotRegister;
	// 电话：严格验证
	private String PHONE_NUMBER = "^(0|86|17951)?(13[0-9]|15[012356789]|17[678]|18[0-9]|14[57])[0-9]{8}$";
	/**
	 * Set only from the "data" field of a successful code request, and sent with the reset so the
	 * server can match the code to that request.
	 */
	protected String codeID;

	@Override
	protected void initView() {
		setContentView(R.layout.forgetpwd_activiy);

		editText1 = (EditText) findViewById(R.id.register_et1);
		editText2 = (EditText) findViewById(R.id.register_et2);
		editText2_2 = (EditText) findViewById(R.id.register_et2_2);
		editText2_3 = (EditText) findViewById(R.id.register_et2_3);
		editText3 = (EditText) findViewById(R.id.register_et3);
		editText4 = (EditText) findViewById(R.id.register_et4);
		editText5 = (EditText) findViewById(R.id.register_et5);
		editText6 = (EditText) findViewById(R.id.register_et6);
		radioButton1 = (RadioButton) findViewById(R.id.register_rb1);
		radioButton2 = (RadioButton) findViewById(R.id.register_rb2);
		findViewById(R.id.register_submit).setOnClickListener(this);
		findViewById(R.id.register_back).setOnClickListener(this);
		button = (Button) findViewById(R.id.get_phone_code);
		button.setOnClickListener(this);
		// progressDialog is an inherited field; submit shows it and every branch of its callbacks
		// that shows a toast dismisses it.
		progressDialog = new CustomProgressDialog(this);
	}

	@Override
	protected void initData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_back:
			finish();
			break;
		case R.id.get_phone_code:
			getPhoneCode();
			break;
		case R.id.register_submit:
			checkValues();
			break;
		default:
			break;
		}
	}

	/**
	 * 获取验证码
	 */
	private void getPhoneCode() {
		if (editText1.getText().toString().trim().equals("")) {
			Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
		} else {
			// The device id is sent with the phone number in the code request.
			TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			String imei = tm.getDeviceId();
			// The button is disabled and the countdown started before the request is sent;
			// stopTiming undoes both when the server refuses or the request fails.
			button.setClickable(false);
			PhoneNotRegister = true;
			startTiming();
			params = new AjaxParams();
			params.put("mobile", editText1.getText().toString().trim());
			params.put("imei", imei);
			fh.post("http://www.medicine-service.example:8080/med/android/getpwdverify.jsp", params, new AjaxCallBack<String>() {
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					stopTiming();
					Toast.makeText(ForgetPwdActivity.this, "网络链接错误", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onSuccess(String t) {
					try {
						JSONObject jsonObject = new JSONObject(t);
						String info = jsonObject.getString("info");
						// Refusals (unknown user, daily limits reached) and parse errors stop the
						// countdown at once; "false" and "error" leave it running, so the button
						// stays disabled until the 60 seconds end.
						if (info.equals("nouser")) {
							stopTiming();
							Toast.makeText(ForgetPwdActivity.this, "用户不存在", Toast.LENGTH_SHORT).show();
						} else if (info.equals("morethan10_1")) {
							stopTiming();
							Toast.makeText(ForgetPwdActivity.this, "当日接收验证码数量超过15", Toast.LENGTH_SHORT).show();
						} else if (info.equals("morethan10_2")) {
							stopTiming();
							Toast.makeText(ForgetPwdActivity.this, "当日发送验证码数量超过15", Toast.LENGTH_SHORT).show();
						} else if (info.equals("true")) {
							Toast.makeText(ForgetPwdActivity.this, "验证码已发送到手机，请注意查收", Toast.LENGTH_SHORT).show();
							// 获取验证码ID
							codeID = jsonObject.getString("data");
						} else if (info.equals("false")) {
							Toast.makeText(ForgetPwdActivity.this, "验证码发送失败", Toast.LENGTH_SHORT).show();
						} else if (info.equals("error")) {
							Toast.makeText(ForgetPwdActivity.this, "网络连接错误请稍后再试", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						stopTiming();
						Toast.makeText(ForgetPwdActivity.this, "数据解析错误", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}
			});
		}
	}

	protected void stopTiming() {
		PhoneNotRegister = false;
		button.setText("获取验证码");
		button.setClickable(true);
		if (countDownTimer != null)
			countDownTimer.cancel();
		// Clearing the reference lets finish skip cancelling a timer that is already stopped.
		countDownTimer = null;
	}

	private void startTiming() {
		// Counts down 60000 ms in 1000 ms steps, then onFinish re-enables the button.
		countDownTimer = new CountDownTimer(60000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				if (PhoneNotRegister) {
					// The cast applies to millisUntilFinished before the division, so 59000 ms
					// shows as 59000 / 1000 = 59 seconds.
					button.setText((int) millisUntilFinished / 1000 + "秒");
				}
			}

			@Override
			public void onFinish() {
				if (PhoneNotRegister) {
					button.setText("获取验证码");
					button.setClickable(true);
				}
			}
		}.start();
	}

	/**
	 * Checks run in order and stop at the first failure, so only one toast appears: phone number
	 * present, phone number matches PHONE_NUMBER, both password fields filled, code filled,
	 * passwords equal.
	 */
	private void checkValues() {
		if (editText1.getText().toString().trim().equals("")) {
			Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
		} else {// 用户名验证
			Pattern pattern = Pattern.compile(PHONE_NUMBER);
			Matcher matcher = pattern.matcher(editText1.getText().toString().trim());
			if (!matcher.matches()) {
				Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
			} else if (editText2.getText().toString().trim().equals("")) {
				Toast.makeText(this, "请输入新密码", Toast.LENGTH_SHORT).show();
			} else if (editText2_2.getText().toString().trim().equals("")) {
				Toast.makeText(this, "请确认新密码", Toast.LENGTH_SHORT).show();
			} else if (editText2_3.getText().toString().trim().equals("")) {
				Toast.makeText(this, "请输入手机验证码", Toast.LENGTH_SHORT).show();
			}
			else if (!editText2.getText().toString().trim().equals(editText2_2.getText().toString().trim())) {
				Toast.makeText(this, "两次输入密码不同", Toast.LENGTH_SHORT).show();
			} else {
				submit();
			}
		}
	}

	/**
	 * Sends the reset request; the values come straight from the fields, so checkValues must have
	 * passed first.
	 */
	private void submit() {

		progressDialog.show();
		params = new AjaxParams();
		params.put("membername", editText1.getText().toString());
		params.put("password", editText2.getText().toString());
		params.put("verifycode", editText2_3.getText().toString());
		params.put("verifycodeid", codeID);
		fh.post("http://www.medicine-service.example:8080/med/android/forgetpwd.jsp", params, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				try {
					JSONObject object = new JSONObject(t);
					if (object.getString("info").equals("true")) {
						progressDialog.dismiss();
						Toast.makeText(ForgetPwdActivity.this, "密码修改成功", Toast.LENGTH_SHORT).show();
						// USER_ID and USER_NAME are inherited fields; USER_NAME has to be set here
						// because saveUser writes it.
						USER_ID = object.getString("id");
						USER_NAME = object.getString("username");
						// 保存账号密码到本地
						saveUser(object.getString("password"));
						// Called only after a successful reset; the other answers keep the screen
						// open so the user can retry.
						finish();
					} else if (object.getString("info").equals("nouser")) {
						progressDialog.dismiss();
						Toast.makeText(ForgetPwdActivity.this, "用户不存在", Toast.LENGTH_SHORT).show();
					} else if (object.getString("info").equals("outoftime")) {
						progressDialog.dismiss();
						Toast.makeText(ForgetPwdActivity.this, "验证码已过期", Toast.LENGTH_SHORT).show();
					} else if (object.getString("info").equals("wrongvcode")) {
						progressDialog.dismiss();
						Toast.makeText(ForgetPwdActivity.this, "验证码错误", Toast.LENGTH_SHORT).show();
					} else if (object.getString("info").equals("error")) {
						progressDialog.dismiss();
						Toast.makeText(ForgetPwdActivity.this, "网络连接错误请稍后再试", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					progressDialog.dismiss();
					Toast.makeText(ForgetPwdActivity.this, "数据解析失败，请稍后再试", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				progressDialog.dismiss();
				Toast.makeText(ForgetPwdActivity.this, "注册失败，请稍后再试", Toast.LENGTH_SHORT).show();
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}

	/**
	 * Writes through the inherited editor, enabling auto-login with the name and the password
	 * returned by the server.
	 */
	protected void saveUser(String password) {
		edit.putBoolean("autoLogin", true);
		edit.putString("username", USER_NAME);
		edit.putString("password", password);
		edit.commit();
	}

	@Override
	public void finish() {
		// Cancelling here keeps the timer from updating the button after the screen has closed.
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
		super.finish();
	}
}

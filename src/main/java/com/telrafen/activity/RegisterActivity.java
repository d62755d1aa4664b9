/*
 * Runs account registration in two modes chosen by the openLogin intent extra. In normal mode,
 * getPhoneCode validates the phone number, starts a 60-second countdown on the code button and
 * requests an SMS code; the returned codeID is later sent with the form by submit. In open-login
 * mode, a screen shown after a third-party login posts the third-party identity through
 * openLoginSubmit. It sends ignore "y" to skip the form, or "n" after checkValues passes, to
 * attach phone, password and code. Both paths hand the server reply to registerDataDetail, which
 * saves the credentials through saveUser and closes the screen on success.
 */
package com.telrafen.activity;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.CountDownTimer;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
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

public class RegisterActivity extends BaseActivity {

    private EditText editText1, editText2, editText2_2, editText2_3, editText3, editText4, editText5,
		    editText6,jifen;//jifen 为邀请码
    private Button submit, button;
    private RadioButton radioButton1, radioButton2;
    private CountDownTimer countDownTimer;
    /**
     * True while the countdown owns the button text. stopTiming clears it so late ticks or
     * onFinish do not overwrite the restored label.
     */
    private boolean PhoneNotRegister;
    private TextView back_tv,title;
    private boolean openLogin;
    /**
     * ignore starts as "y", meaning submit the third-party identity without form data. checkValues
     * switches it to "n", and saveUser reads it to decide autoLogin.
     */
    private String openID,openNickname,openPic,from,ignore = "y";
    /**
     * An optional prefix of 0, 86 or 17951, then one of the listed three-digit mobile prefixes,
     * then eight digits. For example, "8613812345678" matches as 86 + 138 + 12345678, while a
     * ten-digit "1381234567" fails.
     */
    private String PHONE_NUMBER = "^(0|86|17951)?(13[0-9]|15[012356789]|17[678]|18[0-9]|14[57])[0-9]{8}$";
    /**
     * Filled from the "data" field when getverify answers info "true", then sent as verifycodeid.
     * It stays null until a code request succeeds.
     */
    protected String codeID;

    @Override
    protected void initView() {
        setContentView(R.layout.register_activiy);
		// Kept in the inherited field because openLoginSubmit reads the third-party extras from it
		// later.
		intent = getIntent();
		openLogin = intent.getBooleanExtra("openLogin", false);
        editText1 = (EditText) findViewById(R.id.register_et1);
        editText2 = (EditText) findViewById(R.id.register_et2);
        editText2_2 = (EditText) findViewById(R.id.register_et2_2);
        editText2_3 = (EditText) findViewById(R.id.register_et2_3);
        editText3 = (EditText) findViewById(R.id.register_et3);
        editText4 = (EditText) findViewById(R.id.register_et4);
        editText5 = (EditText) findViewById(R.id.register_et5);
        editText6 = (EditText) findViewById(R.id.register_et6);
	    jifen = (EditText) findViewById(R.id.jifen_et2_2);//邀请码
        radioButton1 = (RadioButton) findViewById(R.id.register_rb1);
        radioButton2 = (RadioButton) findViewById(R.id.register_rb2);
        submit = (Button) findViewById(R.id.register_submit);
        submit.setOnClickListener(this);
        findViewById(R.id.register_back).setOnClickListener(this);
        back_tv = (TextView) findViewById(R.id.register_back_tv);
        back_tv.setOnClickListener(this);
        button = (Button) findViewById(R.id.get_phone_code);
        button.setOnClickListener(this);
		findViewById(R.id.qq_login).setOnClickListener(this);
        findViewById(R.id.weibo_login).setOnClickListener(this);
        findViewById(R.id.weixin_login).setOnClickListener(this);
		// Open-login mode hides the third-party buttons and the normal back control. It shows a
		// text back button instead, which triggers a skip submission.
		if (openLogin) {
            findViewById(R.id.ll_three_login).setVisibility(View.GONE);
            findViewById(R.id.ll_three_login_bottom).setVisibility(View.GONE);
			from = intent.getStringExtra("openLogin_source");
			System.out.println("来自于：" + from);
            back_tv.setVisibility(View.VISIBLE);
            findViewById(R.id.register_back).setVisibility(View.GONE);
            title = (TextView)findViewById(R.id.tv_title);
            title.setText("完善信息");
            submit.setText("提交");
		}
        progressDialog = new CustomProgressDialog(this);
    }

    @Override
    protected void initData() {


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
	        case R.id.register_back://返回
	            finish();
	            break;
	        case R.id.get_phone_code://点击获取手机验证码
	            getPhoneCode();
	            break;
	        case R.id.register_submit://点击注册按钮
	            checkValues();
	            break;
			// Passes the current ignore field. It is "y" unless an earlier checkValues pass
			// switched it to "n".
			case R.id.register_back_tv:
				openLoginSubmit(ignore);
				break;
        }
    }

    /**
     * The parameter shadows the field. With "y", the member name, password and code fields are
     * sent as empty strings, so only the third-party identity and invite code reach the server.
     */
    private void openLoginSubmit(String ignore) {

        progressDialog.show();
        params = new AjaxParams();
		params.put("from", from);
	    params.put("ignore", ignore);
        params.put("openid", intent.getStringExtra("openID"));
        params.put("nickname", intent.getStringExtra("openNickname"));
        params.put("figureurl_qq_1", intent.getStringExtra("openPic"));

        // Example: with ignore "y", membername is sent as "" even if a phone number was typed.
        params.put("membername", ignore.equals("y")?"":editText1.getText().toString().trim());
        params.put("password", ignore.equals("y")?"":editText2.getText().toString().trim());
		params.put("verifycode", ignore.equals("y")?"":editText2_3.getText().toString().trim());
		params.put("verifycodeid", ignore.equals("y")?"":codeID);

		// This local shadows the from field, which was already sent above as "from". It holds the
		// manifest meta-data "category" and stays "" if the package lookup fails.
		String from = "";
		try {
			ApplicationInfo appInfo = this.getPackageManager()
					.getApplicationInfo(getPackageName(),
							PackageManager.GET_META_DATA);
			from = appInfo.metaData.getString("category");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	    params.put("fromsource", from);
	    params.put("invitcode",jifen.getText().toString());
        fh.post("http://www.medapp.example:8080/med/android/reg_qq.jsp", params, new AjaxCallBack<String>() {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                progressDialog.dismiss();
                Toast.makeText(RegisterActivity.this, "网络链接错误",
                        Toast.LENGTH_SHORT).show();
	            // When skipping, a network failure still closes the screen. With "n", the user
	            // stays on the form to retry.
	            if(ignore.equals("y")){
		            finish();
	            }
                super.onFailure(t, errorNo, strMsg);
            }

            @Override
            public void onSuccess(String t) {
                progressDialog.dismiss();
                // Shares the reply handling with normal registration, including saving the user
                // and finishing.
                registerDataDetail(t);
            }

		});

    }

    /**
     * 获取验证码
     */
    private void getPhoneCode() {
        // Repeats the phone checks of checkValues, because the code can be requested before
        // submitting.
        if (editText1.getText().toString().trim().equals("")) {
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
            return;
        } else {
            Pattern p = Pattern.compile(PHONE_NUMBER);
            Matcher m = p.matcher(editText1.getText().toString().trim());
            if (!m.matches()) {
                Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                return;
            }

        }
        // 获取IMEI 获取当前手机IMEI
        TelephonyManager tm = (TelephonyManager) this
                .getSystemService(Context.TELEPHONY_SERVICE);

        String imei = tm.getDeviceId();

        // The button is disabled and the countdown started before the request is sent, so repeated
        // taps cannot send more requests. Error replies re-enable it through stopTiming.
        button.setClickable(false);
        PhoneNotRegister = true;
        startTiming();
        params = new AjaxParams();
        params.put("mobile", editText1.getText().toString().trim());
        params.put("imei", imei);
        fh.post(
                "http://www.medapp.example:8080/med/android/getverify.jsp",
                params, new AjaxCallBack<String>() {

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        stopTiming();
                        Toast.makeText(RegisterActivity.this, "网络链接错误",
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
					public void onSuccess(String t) {

	                    try{
							JSONObject jsonObject = new JSONObject(t);
		                    String info = jsonObject.getString("info");
		                    // "repeat", "false", "error" and a parse failure stop the countdown.
		                    // "true" stores the code id. Both "morethan10" replies, and any
		                    // unknown value, leave the countdown running until it expires.
		                    if (info.equals("repeat")) {
			                    stopTiming();
			                    Toast.makeText(RegisterActivity.this, "手机号已被注册",
					                    Toast.LENGTH_SHORT).show();
		                    } else if (info.equals("false")) {
			                    stopTiming();
			                    Toast.makeText(RegisterActivity.this, "发送验证码失败",
					                    Toast.LENGTH_SHORT).show();
		                    } else if (info.equals("error")) {
			                    stopTiming();
			                    Toast.makeText(RegisterActivity.this, "网络连接错误请稍后再试",
					                    Toast.LENGTH_SHORT).show();
		                    } else if (info.equals("true")) {
			                    Toast.makeText(RegisterActivity.this, "验证码已发送到手机，请注意查收",
					                    Toast.LENGTH_SHORT).show();
			                    codeID = jsonObject.getString("data");
		                    } else if (info.equals("morethan10_1")) {
			                    Toast.makeText(RegisterActivity.this,
					                    "当日接收验证码数量超过15", Toast.LENGTH_SHORT).show();
		                    } else if (info.equals("morethan10_2")) {
			                    Toast.makeText(RegisterActivity.this,
					                    "当日发送验证码数量超过15", Toast.LENGTH_SHORT).show();
		                    }
	                    }catch (JSONException e) {
		                    stopTiming();
		                    Toast.makeText(RegisterActivity.this, "数据解析错误",
				                    Toast.LENGTH_SHORT).show();
		                    e.printStackTrace();
	                    }
                    }
                });
    }

    /**
     * Clears the flag first, so a pending onTick or onFinish that checks it does nothing. Setting
     * the timer to null keeps finish from cancelling it twice.
     */
    protected void stopTiming() {
        PhoneNotRegister = false;
        button.setText("获取验证码");
        button.setClickable(true);
        if (countDownTimer != null)
            countDownTimer.cancel();
        countDownTimer = null;

    }

    /**
     * 获取验证码UI效果
     */
    private void startTiming() {

        // 60000 ms in total with a tick every 1000 ms. The cast binds before the division, so
        // 59000 ms becomes 59000 / 1000 = 59 seconds on the button.
        countDownTimer = new CountDownTimer(60000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {

                if (PhoneNotRegister) {
                    button.setText((int) millisUntilFinished / 1000 + "秒");
                }
            }

            @Override
            public void onFinish() {
                // The button is restored only if stopTiming has not already done so.
                if (PhoneNotRegister) {
                    button.setText("获取验证码");
                    button.setClickable(true);
                }
            }
        };

        countDownTimer.start();
    }

    /**
     * 数据检查
     */
    private void checkValues() {
        // Checks run in a fixed order: phone, code, password, confirmation, then equality. The
        // first failure shows a toast and returns without sending anything.
        if (editText1.getText().toString().trim().equals("")) {
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
            return;
        }else{
            Pattern p = Pattern.compile(PHONE_NUMBER);
            Matcher m = p.matcher(editText1.getText().toString().trim());
            if (!m.matches()) {
                Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        if (editText2_3.getText().toString().trim().equals("")) {
            Toast.makeText(this, "请输入手机验证码", Toast.LENGTH_SHORT).show();
            return;
        }

        if (editText2.getText().toString().trim().equals("")) {
            Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
            return;
        }

        if (editText2_2.getText().toString().trim().equals("")) {
            Toast.makeText(this, "请确认密码", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!editText2.getText().toString().trim()
                .equals(editText2_2.getText().toString().trim())) {
            Toast.makeText(this, "两次输入密码不同", Toast.LENGTH_SHORT).show();
            return;
        }

		// ignore becomes "n" so openLoginSubmit sends the form fields and saveUser keeps autoLogin
		// on.
		if (openLogin) {//判断是否来自于三方登录完善信息
			ignore = "n";
			openLoginSubmit(ignore);
		}else{
			submit();
		}
    }

    /**
     * Normal registration. The progress dialog is dismissed either in onFailure or by
     * registerDataDetail.
     */
    private void submit() {
        progressDialog.show();
        params = new AjaxParams();
        params.put("membername", editText1.getText().toString());
        params.put("password", editText2.getText().toString());
        params.put("verifycode", editText2_3.getText().toString());
        params.put("invitcode", jifen.getText().toString());//邀请码
	    String from = "";
	    try {
		    ApplicationInfo appInfo = this.getPackageManager()
				    .getApplicationInfo(getPackageName(),
						    PackageManager.GET_META_DATA);
		    // Same manifest "category" lookup as in openLoginSubmit, sent as fromsource.
		    from = appInfo.metaData.getString("category");
	    } catch (PackageManager.NameNotFoundException e) {
		    e.printStackTrace();
	    }

	    params.put("fromsource",from);

        params.put("verifycodeid", codeID);
        fh.post(
                "http://www.medapp.example:8080/med/android/reg.jsp",
                params, new AjaxCallBack<String>() {

                    @Override
                    public void onSuccess(String t) {
                        registerDataDetail(t);
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo,
                                          String strMsg) {
                        progressDialog.dismiss();
                        Toast.makeText(RegisterActivity.this, "注册失败，请稍后再试",
                                Toast.LENGTH_SHORT).show();
                        super.onFailure(t, errorNo, strMsg);
                    }

                });
    }

    /**
     * Dispatches on the "info" field. On "true" it copies id and username into the inherited
     * USER_ID and USER_NAME, saves the password from the reply, then finishes. Other known values
     * show their matching toast.
     */
    protected void registerDataDetail(String t) {
        try {

            JSONObject object = new JSONObject(t);
            if (object.getString("info").equals("true")) {
                progressDialog.dismiss();
                Toast.makeText(this, "注册成功", Toast.LENGTH_SHORT).show();
	            // getString throws JSONException when a key is missing, which lands in the
	            // parse-error branch below.
	            USER_ID = object.getString("id");
	            USER_NAME = object.getString("username");
	            saveUser(object.getString("password"));
	            finish();//注册成功后finish

            } else if (object.getString("info").equals("repeat")) {
                progressDialog.dismiss();
                Toast.makeText(this, "手机号已被注册", Toast.LENGTH_SHORT).show();
            } else if (object.getString("info").equals("wrongvcode")) {
                progressDialog.dismiss();
                Toast.makeText(this, "验证码错误", Toast.LENGTH_SHORT).show();
            } else if (object.getString("info").equals("error")) {
                progressDialog.dismiss();
                Toast.makeText(this, "网络连接失败请稍后再试",
                        Toast.LENGTH_SHORT).show();
            } else if (object.getString("info").equals("outoftime")) {
                progressDialog.dismiss();
                Toast.makeText(this, "验证码已失效请重新获取验证码",
                        Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            progressDialog.dismiss();
            Toast.makeText(this, "数据解析失败，请稍后再试",
                    Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

	@Override
	public void onBackPressed() {
		// In open-login mode, back does not close the screen directly. It submits a skip (ignore
		// "y"), and the screen then closes on success or on network failure.
		if (!openLogin) {
			super.onBackPressed();
			return;
		}
		ignore = "y";
		openLoginSubmit(ignore);
	}

	/**
	 * Writes through the inherited editor; commit persists synchronously. A user who skipped the
	 * form in open-login mode gets autoLogin false; every other successful path gets true.
	 */
	protected void saveUser(String psw) {

		edit.putBoolean("autoLogin", true);
		if (openLogin && ignore.equals("y")) {
			edit.putBoolean("autoLogin", false);
		}
		edit.putString("username", USER_NAME);
		edit.putString("password", psw);
		edit.commit();

	}

    @Override
    public void finish() {
        // Cancels the countdown on every exit through finish, so its callbacks stop touching the
        // button after the screen closes.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.finish();
    }
}

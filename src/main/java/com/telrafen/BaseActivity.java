/*
 * Base for the app's screens. onCreate creates the shared FinalHttp client and the private
 * "config" preferences with their editor, then calls the subclass hooks initView and initData in
 * that order. Logged-in user and order address details live in static fields that every screen
 * reads and writes. shoucang toggles a favourite on the server and keeps hasShouCang and the star
 * icon in step with the reply.
 */
package com.telrafen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.caldador.medicine.R;
import com.telrafen.view.CustomProgressDialog;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 所有界面的基类：创建 fh、config/edit，然后依次调用 initView()、initData()
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {

	/** 退出程序的广播 */
	public static final IntentFilter FINISH_FILTER = new IntentFilter("com.telrafen.finish");

	// 登录用户信息
	public static String USER_ID = "";
	/**
	 * These statics outlive any one activity, so values set on one screen are read on the next; an
	 * empty USER_ID is the logged-out state that shoucang tests.
	 */
	public static String USER_NAME = "";
	public static String ORDER_FMOBILE = "";
	public static String ORDER_FCONTACTOR = "";
	public static String ORDER_FADDRESS = "";
	public static String ORDER_FADDRESS2 = "";
	public static String ORDER_FADDRESS3 = "";
	public static String ORDER_FADDRESS4 = "";
	public static String ORDER_FADDRESS5 = "";
	public static String INVITCODE = "";
	public static String ORDER_AREA = "";
	public static String ORDER_PROVINCE = "";
	public static String ORDER_CITY = "";
	public static String ORDER_PROVINCENAME = "";
	public static String ORDER_CITYNAME = "";
	public static String ORDER_AREANAME = "";
	public static String point = "";
	public static String pic_url = "";

	protected FinalHttp fh;

	protected AjaxParams params;

	protected CustomProgressDialog progressDialog;

	public SharedPreferences config;

	public SharedPreferences.Editor edit;

	protected Intent intent;

	protected String type;

	protected RelativeLayout title;

	protected RadioGroup foot;

	protected RadioButton footShouYe, footYaopin, footZhinan, footFujin, footWo;

	protected FragmentManager fragmentManager;

	protected BroadcastReceiver finishReceiver;

	/**
	 * Favourite state of the item on screen. Subclasses set it from their loaded data; shoucang
	 * uses it to choose the cancel or add request and flips it on success.
	 */
	protected boolean hasShouCang = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fh = new FinalHttp();
		config = getSharedPreferences("config", Context.MODE_PRIVATE);
		edit = config.edit();
		// initView runs first so that views and progressDialog exist by the time initData starts
		// its requests.
		initView();
		initData();
	}

	/** 初始化视图 */
	protected abstract void initView();

	/** 初始化数据 */
	protected abstract void initData();

	/**
	 * 收藏/取消收藏（type: jb 疾病, zn 指南），iv 显示收藏状态
	 */
	protected void shoucang(String type, String id, final ImageView iv) {
		// When not logged in, the user goes to the login screen and no request is sent, so the tap
		// has to be repeated after logging in.
		if (USER_ID.equals("")) {
			Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
			startActivity(new Intent(this, com.telrafen.activity.loginActivity.class));
			return;
		}
		String favUrl;
		// An item that is currently favourited gets the cancel request, otherwise the add request;
		// both carry the item type, member id and item id.
		if (hasShouCang) {
			favUrl = "http://www.medicine-server.example:8080/med/android/favouritecancel.jsp";
		} else {
			favUrl = "http://www.medicine-server.example:8080/med/android/favouriteadd.jsp";
		}
		params = new AjaxParams();
		params.put("type", type);
		params.put("memberid", USER_ID);
		params.put("id", id);
		// Relies on the subclass having created progressDialog in initView.
		progressDialog.show();
		fh.post(favUrl, params, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				progressDialog.dismiss();
				try {
					String info = new JSONObject(t).getString("info");
					// "exist" also counts as success. For example, with hasShouCang false and
					// reply info "exist", the state becomes true, the icon becomes icon_sc_02 and
					// the success toast shows. Any other info leaves the state alone, and the
					// failure toast is picked from that unchanged state.
					if (info.equals("true") || info.equals("exist")) {
						hasShouCang = !hasShouCang;
						iv.setBackgroundResource(hasShouCang ? R.drawable.icon_sc_02 : R.drawable.icon_sc_01);
						Toast.makeText(BaseActivity.this, hasShouCang ? "收藏成功" : "取消收藏成功", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(BaseActivity.this, hasShouCang ? "取消收藏失败" : "收藏失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// A malformed reply changes no state and shows no toast.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				progressDialog.dismiss();
				Toast.makeText(BaseActivity.this, "服务器异常", Toast.LENGTH_SHORT).show();
			}
		});
	}
}

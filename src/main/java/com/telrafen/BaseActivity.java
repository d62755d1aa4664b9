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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.telrafen.view.CustomProgressDialog;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxParams;

/**
 * 所有界面的基类：创建 fh、config/edit，然后依次调用 initView()、initData()
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {

	/** 退出程序的广播 */
	public static final IntentFilter FINISH_FILTER = new IntentFilter("com.telrafen.finish");

	// 登录用户信息
	public static String USER_ID = "";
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

	static {
		GlobalVariable.ORDERSTATUS.put("0", "已保存");
		GlobalVariable.ORDERSTATUS.put("1", "已提交");
		GlobalVariable.ORDERSTATUS.put("2", "已付款");
		GlobalVariable.ORDERSTATUS.put("3", "已发货");
		GlobalVariable.ORDERSTATUS.put("4", "已收货");
		GlobalVariable.ORDERSTATUS.put("5", "已评价");
		GlobalVariable.ORDERSTATUS.put("6", "已取消订单");
		GlobalVariable.ORDERSTATUS.put("7", "已拒绝收货");
		GlobalVariable.ORDERSTATUS.put("8", "已退货");
		GlobalVariable.ORDERSTATUS.put("9", "已退款");
		GlobalVariable.ORDERSTATUS.put("10", "退货申请");
		GlobalVariable.ORDERSTATUS.put("11", "已完成");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fh = new FinalHttp();
		config = getSharedPreferences("config", Context.MODE_PRIVATE);
		edit = config.edit();
		initView();
		initData();
	}

	/** 初始化视图 */
	protected abstract void initView();

	/** 初始化数据 */
	protected abstract void initData();
}

/*
 * Reuses WXPayEntryActivity's result screen for Alipay. Before super.onCreate it flags the intent
 * as a point-pay result and copies "isSuccess" into "success", defaulting to false.
 */
package com.telrafen.activity;

import android.os.Bundle;

import com.caldador.medicine.wxapi.WXPayEntryActivity;

/**
 * 支付宝支付结果：与积分支付结果同一界面（"isSuccess"）
 */
public class AlipayFinishActivity extends WXPayEntryActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("isPointPay", true).putExtra("success", getIntent().getBooleanExtra("isSuccess", false));
		super.onCreate(savedInstanceState);
	}
}

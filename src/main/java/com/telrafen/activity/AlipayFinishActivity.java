package com.telrafen.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import com.telrafen.BaseActivity;
import com.caldador.medicine.R;

/**
 * 支付宝支付结果
 */
public class AlipayFinishActivity extends BaseActivity {

	@Override
	protected void initView() {
		setContentView(R.layout.wxpay_entry_activity);
		findViewById(R.id.title_iv_back).setOnClickListener(this);
		TextView tv_dingdan_s = (TextView) findViewById(R.id.tv_dingdan_s);
		tv_dingdan_s.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tv_dingdan_s.setTextColor(Color.BLACK);
		tv_dingdan_s.setOnClickListener(this);
		TextView tv_dingdan_w = (TextView) findViewById(R.id.tv_dingdan_w);
		tv_dingdan_w.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tv_dingdan_w.setTextColor(Color.BLACK);
		tv_dingdan_w.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		if (getIntent().getBooleanExtra("isSuccess", false)) {
			findViewById(R.id.success).setVisibility(View.VISIBLE);
			findViewById(R.id.wrong).setVisibility(View.GONE);
		} else {
			findViewById(R.id.wrong).setVisibility(View.VISIBLE);
			findViewById(R.id.success).setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_iv_back:
			finish();
			break;
		case R.id.tv_dingdan_s:
		case R.id.tv_dingdan_w:
			startActivity(new Intent(this, MyOrdersActivity.class));
			break;
		}
	}
}

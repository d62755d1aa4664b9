/*
 * Shows the outcome of a payment on a full-screen page with a success panel and a failure panel,
 * and only one of them is made visible. When the page is launched with isPointPay, the outcome
 * comes straight from the intent's success extra. Otherwise the intent is handed to the WeChat
 * API, which calls back onResp. Each WeChat response also broadcasts a
 * BUSINESS_ACTIVITY_FINISH_RECEIVER action. Each panel has an underlined link that opens
 * MyOrdersActivity, and the back arrow closes the page.
 */
package com.caldador.medicine.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.telrafen.activity.MyOrdersActivity;
import com.telrafen.util.LG;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.caldador.medicine.R;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class WXPayEntryActivity extends Activity implements
        IWXAPIEventHandler, View.OnClickListener {

    public static String out_trade_no;

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        LG.e(WXPayEntryActivity.class, "onResp");
        // Sent before errCode is checked, so the broadcast goes out on failure as well as on
        // success.
        Intent intent = new Intent();
        intent.setAction("BUSINESS_ACTIVITY_FINISH_RECEIVER");
        WXPayEntryActivity.this.sendBroadcast(intent);
        // Only errCode 0 counts as success; every other value, negative or positive, shows the
        // failure panel.
        switch (resp.errCode) {
            case 0:
                findViewById(R.id.success).setVisibility(View.VISIBLE);
                findViewById(R.id.wrong).setVisibility(View.GONE);
                break;
            default:
                findViewById(R.id.wrong).setVisibility(View.VISIBLE);
                findViewById(R.id.success).setVisibility(View.GONE);
                break;
        }
    }

    private void closeOrder() {
        FinalHttp http = new FinalHttp();
        AjaxParams params = new AjaxParams();
        params.put("out_trade_no", out_trade_no);
        http.post("http://www.pharmacy.example:8080/med/wxpay/closeorder.jsp", params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests once
        // the content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.wxpay_entry_activity);
        findViewById(R.id.title_iv_back).setOnClickListener(this);
        TextView tv_dingdan_s = (TextView) findViewById(R.id.tv_dingdan_s);
        // Underlines the success panel's order link so it reads as a link; the failure panel's
        // link is styled the same way below.
        tv_dingdan_s.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_dingdan_s.setTextColor(Color.BLACK);
        tv_dingdan_s.setOnClickListener(this);
        TextView tv_dingdan_w = (TextView) findViewById(R.id.tv_dingdan_w);
        tv_dingdan_w.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_dingdan_w.setTextColor(Color.BLACK);
        tv_dingdan_w.setOnClickListener(this);
        // Point payments do not go through WeChat: the caller supplies the outcome in the success
        // extra, which defaults to false, so a missing extra shows the failure panel.
        boolean isPointPay = getIntent().getBooleanExtra("isPointPay", false);
        if (isPointPay) {
            boolean isSuccess = getIntent().getBooleanExtra("success", false);
            if (isSuccess) {
                findViewById(R.id.success).setVisibility(View.VISIBLE);
                findViewById(R.id.wrong).setVisibility(View.GONE);
            } else {
                findViewById(R.id.wrong).setVisibility(View.VISIBLE);
                findViewById(R.id.success).setVisibility(View.GONE);
            }
        } else {
            // Called after setContentView so that onResp can find the success and wrong panels
            // when it toggles them.
            IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", true);
            api.handleIntent(getIntent(), this);
            LG.e(WXPayEntryActivity.class, "setContentView");
        }
    }

    @Override
    public void onClick(View v) {
        // Both order links lead to the same orders screen; a click on any other view does nothing.
        switch (v.getId()) {
            case R.id.title_iv_back:
                finish();
                break;
            case R.id.tv_dingdan_s:
            case R.id.tv_dingdan_w:
                Intent intent = new Intent(this, MyOrdersActivity.class);
                startActivity(intent);
                break;
        }
    }
}

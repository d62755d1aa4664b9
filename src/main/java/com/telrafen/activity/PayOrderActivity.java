/*
 * Shows an order's number and price from intent extras and lets the user pick one of two payment
 * methods through a pair of check boxes kept mutually exclusive. Paying by the first method
 * forwards the order details to AlipayActivity and closes this screen. Paying through WeChat posts
 * the order number and price to the server, builds a PayReq from the returned JSON and hands it to
 * the WeChat API. Before sending, it records the order number in a static field of
 * WXPayEntryActivity and registers a receiver that closes this screen when the finish broadcast
 * arrives.
 */
package com.telrafen.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.telrafen.BaseActivity;
import com.telrafen.view.CustomProgressDialog;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.caldador.medicine.R;
import com.caldador.medicine.wxapi.WXPayEntryActivity;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class PayOrderActivity extends BaseActivity {

    /**
     * HTTP client used only by submitWX to fetch the WeChat payment parameters.
     */
    private FinalHttp fh = new FinalHttp();
    private CheckBox zhifubao;
    private CheckBox weixin;
    /**
     * Order number from the "fnumber" extra; it is shown on screen, sent on both payment paths and
     * copied into WXPayEntryActivity.out_trade_no.
     */
    private String order_no;
    /**
     * Total from the "ftotal" extra, passed on as a string with no parsing, so its format is
     * whatever the caller supplied.
     */
    private String order_price;
    /**
     * Rebuilt on every WeChat submit, so no parameters carry over between attempts.
     */
    private AjaxParams params;
    private String order_name;
    private CustomProgressDialog progressDialog;
    private TextView tv_number;
    private TextView tv_price;
    /**
     * Read from the "fisdrugpay" extra and forwarded only to AlipayActivity; the WeChat request
     * does not include it.
     */
    private String fisdrugpay;

    @Override
    protected void initView() {
        setContentView(R.layout.pay_control_ac);
        findViewById(R.id.bt_back).setOnClickListener(this);
        findViewById(R.id.bt_pay).setOnClickListener(this);
        zhifubao = (CheckBox) findViewById(R.id.cb_zhifubao);
        zhifubao.setOnClickListener(this);
        findViewById(R.id.zhifubao).setOnClickListener(this);
        weixin = (CheckBox) findViewById(R.id.cb_weixin);
        weixin.setOnClickListener(this);
        findViewById(R.id.weixin).setOnClickListener(this);
        Intent intent = getIntent();
        order_no = intent.getStringExtra("fnumber");
        order_name = intent.getStringExtra("fname");
        order_price = intent.getStringExtra("ftotal");
        fisdrugpay = intent.getStringExtra("fisdrugpay");
        tv_number = (TextView) findViewById(R.id.tv_number);
        tv_number.setText("订单号：" + order_no);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_price.setText("￥" + order_price);
        progressDialog = new CustomProgressDialog(this);
        
    }

    /**
     * Nothing to load here: everything this screen needs comes from the intent extras read in
     * initView.
     */
    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.bt_back:
            finish();
            break;
        case R.id.cb_zhifubao:
        case R.id.zhifubao:
            // A click on a CheckBox has already toggled it before onClick runs, so forcing true
            // keeps a second tap on the selected box from clearing it, and unchecking the other
            // box keeps the choice exclusive.
            zhifubao.setChecked(true);
            weixin.setChecked(false);
            break;
        case R.id.cb_weixin:
        case R.id.weixin:
            zhifubao.setChecked(false);
            weixin.setChecked(true);
            break;
        case R.id.bt_pay:
            // Because the two boxes are kept exclusive, at most one of the submit branches below
            // runs; with neither box checked, only the toast is shown.
            if (!zhifubao.isChecked() && !weixin.isChecked())
                Toast.makeText(this, "请选择支付方式！", Toast.LENGTH_SHORT).show();
            if (zhifubao.isChecked())
                submitZFB();
            if (weixin.isChecked())
                submitWX();
            break;

        default:
            break;
        }
    }

    private void submitZFB() {
        Intent intent = new Intent(PayOrderActivity.this, AlipayActivity.class);
        intent.putExtra("WIDout_trade_no", order_no);
        intent.putExtra("WIDsubject", order_name);
        intent.putExtra("WIDtotal_fee", order_price);
        intent.putExtra("fisdrugpay", fisdrugpay);
        startActivity(intent);
        // Finishing here means back navigation from the Alipay screen does not return to this one.
        finish();
    }

    private void submitWX() {
        params = new AjaxParams();
        params.put("out_trade_no", order_no);
        params.put("order_price", order_price);
        // The ftype parameter is sent with the literal value "ftype".
        params.put("ftype", "ftype");
        // The dialog stays up until a callback runs; onSuccess cancels it after the catch, so it
        // also closes when parsing fails.
        progressDialog.show();
        fh.post("http://www.medshop.example:8080/med/wxpay/wxpay.jsp", params,
                new AjaxCallBack<String>() {
                    @Override
                    public void onFailure(Throwable t, int errorNo,
                            String strMsg) {
                        progressDialog.dismiss();
                        Toast.makeText(PayOrderActivity.this, "网络连接错误",
                                Toast.LENGTH_SHORT).show();
                        super.onFailure(t, errorNo, strMsg);
                    }

                    @Override
                    public void onSuccess(String str) {
                        System.out.println("收到的支付信息：" + str);
                        try {
                            IWXAPI msgApi = WXAPIFactory
                                    .createWXAPI(PayOrderActivity.this, null);
                            // If registration returns false, no request is built and only the
                            // failure toast appears.
                            if (msgApi.registerApp("YOUR_WECHAT_APP_ID")) {
                                PayReq request = new PayReq();
                                request.appId = "YOUR_WECHAT_APP_ID";
                                JSONObject json;
                                // A missing key makes getString throw JSONException, which skips
                                // everything after it, including the receiver registration and
                                // sendReq.
                                json = new JSONObject(str);
                                request.partnerId = json.getString("partnerid");
                                request.prepayId = json.getString("prepayid");
                                // A fixed package value, not one taken from the server response.
                                request.packageValue = "Sign=WXPay";
                                request.nonceStr = json.getString("noncestr");
                                request.timeStamp = json.getString("timestamp");
                                request.sign = json.getString("sign");
                                // Stored statically so the WeChat result screen can tell which
                                // order this payment belongs to.
                                WXPayEntryActivity.out_trade_no = order_no;
                                IntentFilter filter = new IntentFilter();
                                filter.addAction("BUSINESS_ACTIVITY_FINISH_RECEIVER");
                                // Registered before sendReq so the broadcast that closes this
                                // screen can be received once the payment flow reports back; a new
                                // receiver instance is created on each successful parse.
                                registerReceiver(
                                        new PayControlActivityFinishReceiver(),
                                        filter);

                                // sendReq only reports whether the request was handed to WeChat,
                                // not whether the payment succeeded.
                                if (msgApi.sendReq(request))
                                    Toast.makeText(PayOrderActivity.this,
                                            "请求支付成功", Toast.LENGTH_SHORT).show();
                                else
                                    Toast.makeText(PayOrderActivity.this,
                                            "请求支付失败", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(PayOrderActivity.this, "微信注册失败",
                                        Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        super.onSuccess(str);
                        progressDialog.cancel();
                    }

                });
    }

    /**
     * 该广播接收器的目的：收到结束广播后关闭该Activity
     */
    class PayControlActivityFinishReceiver extends BroadcastReceiver {

        /**
         * Any broadcast carrying the registered action simply closes this activity.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    }
}

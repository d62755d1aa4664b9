/*
 * Shows one order's details and lets the user pay for it or confirm that the goods arrived.
 * initView binds the views and initData fills them from Intent extras, showing the payment list
 * only when "fstatus" is "已提交" and the shipping rows according to the "orderState" extra. The pay
 * button uses whichever of three mutually exclusive check boxes is ticked: Alipay hands off to
 * AlipayActivity, WeChat posts to the server for a prepay order and passes it to the WeChat SDK,
 * and points posts a point payment and opens the result page. sPrice and needpoint are read in
 * initData and later used by the pay requests. Confirming receipt goes through a dialog and a
 * server post that updates the status text when the server reports success.
 */
package com.telrafen.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telrafen.BaseActivity;
import com.telrafen.HomeActivity;
import com.telrafen.util.LG;
import com.telrafen.view.CustomProgressDialog;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.caldador.medicine.R;
import com.caldador.medicine.wxapi.WXPayEntryActivity;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class BusinessActivity extends BaseActivity implements
		CompoundButton.OnCheckedChangeListener {

	/**
	 * Filled from Intent extras in initData; orderState is also set to "已收货" locally after a
	 * confirmed receipt.
	 */
	private TextView number, price, newprice, kdprice, merchandise, address,
			Linkman, phone, tv_address1, tv_address2, orderState;

	/**
	 * Status row, left at its layout visibility unless a non-empty "orderState" extra arrives.
	 */
	private LinearLayout llState;

	/**
	 * Payment-method boxes that onClick keeps mutually exclusive; bt_pay checks them in the order
	 * Alipay, WeChat, points, so the first ticked one wins.
	 */
	private CheckBox zhifubao, weixin, jifen;

	/**
	 * Shipping details, shown only for the shipped, received and ended statuses.
	 */
	private TextView fsendtime, fexpress, fexpressnum, frecvtime;

	/** 收货按钮 */
	private Button button;

	/**
	 * Points cost from the "needpoint" extra, sent unchanged as the needpoint parameter of the
	 * point payment.
	 */
	private String needpoint;
	/**
	 * Raw price from the "price" extra, without the ￥ prefix; sent as order_price to the WeChat
	 * endpoint and as WIDtotal_fee to AlipayActivity.
	 */
	private String sPrice;

	@Override
	protected void initView() {
		// The layout must be inflated before any findViewById below, or every lookup returns null.
		setContentView(R.layout.business_activity);
		number = (TextView) findViewById(R.id.tv_number);
		price = (TextView) findViewById(R.id.tv_price);
		newprice = (TextView) findViewById(R.id.tv_newprice);
		kdprice = (TextView) findViewById(R.id.tv_kdprice);
		merchandise = (TextView) findViewById(R.id.tv_merchandise);

		tv_address1 = (TextView) findViewById(R.id.tv_address1);
		tv_address2 = (TextView) findViewById(R.id.tv_address2);

		// 支付状态
		orderState = (TextView) findViewById(R.id.tv_order_state);

		// 支付状态
		llState = (LinearLayout) findViewById(R.id.ll_order_state);

		findViewById(R.id.title_iv_back).setOnClickListener(this);

		findViewById(R.id.bt_pay).setOnClickListener(this);
		zhifubao = (CheckBox) findViewById(R.id.cb_zhifubao);
		// Each box reports clicks to onClick, which unticks the other two.
		zhifubao.setOnClickListener(this);

		weixin = (CheckBox) findViewById(R.id.cb_weixin);
		weixin.setOnClickListener(this);

		jifen = (CheckBox) findViewById(R.id.cb_jifen);
		jifen.setOnClickListener(this);

		findViewById(R.id.bt_receive_items).setOnClickListener(this);

		// Same view that was just given the click listener; kept so initData and the receipt
		// callback can show or hide it.
		button = (Button) findViewById(R.id.bt_receive_items);

		fsendtime = (TextView) findViewById(R.id.tv_sendtime);
		fexpress = (TextView) findViewById(R.id.tv_express);
		fexpressnum = (TextView) findViewById(R.id.tv_expressnum);
		frecvtime = (TextView) findViewById(R.id.tv_recvtime);

		// Shared by the points, WeChat and receipt requests; each of their callbacks dismisses it.
		progressDialog = new CustomProgressDialog(this);
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();

		// The payment list is revealed only for the exact status "已提交" (submitted); any other
		// value leaves its layout visibility unchanged.
		if (intent.getStringExtra("fstatus") != null) {
			if (intent.getStringExtra("fstatus").equals("已提交")) {
				findViewById(R.id.sc_pay).setVisibility(View.VISIBLE); // 支付列表
			}
		}

		// The inner checks compare exact strings: "已发货" (shipped) shows send time, courier and
		// tracking number plus the confirm-receipt button, while "已收货" (received) and "已结束"
		// (ended) show those rows plus the receive time but no button.
		if (intent.getStringExtra("orderState") != null
				&& !intent.getStringExtra("orderState").equals("")) {
			llState.setVisibility(View.VISIBLE); // 订单状态栏
			findViewById(R.id.iv_line).setVisibility(View.VISIBLE); // 线
			orderState.setText(intent.getStringExtra("orderState")); // 支付状态赋值

			if (intent.getStringExtra("orderState") != null
					&& intent.getStringExtra("orderState").equals("已发货")) {
				button.setVisibility(View.VISIBLE); // 显示确认收货按钮

				findViewById(R.id.ll_sendtime).setVisibility(View.VISIBLE);
				findViewById(R.id.ll_express).setVisibility(View.VISIBLE);
				findViewById(R.id.ll_expressnum).setVisibility(View.VISIBLE);

				fsendtime.setText(intent.getStringExtra("fsendtime"));
				fexpress.setText(intent.getStringExtra("fexpress"));
				fexpressnum.setText(intent.getStringExtra("fexpressnum"));

			}
			if (intent.getStringExtra("orderState") != null
					&& intent.getStringExtra("orderState").equals("已收货")) {

				findViewById(R.id.ll_sendtime).setVisibility(View.VISIBLE);
				findViewById(R.id.ll_express).setVisibility(View.VISIBLE);
				findViewById(R.id.ll_expressnum).setVisibility(View.VISIBLE);
				findViewById(R.id.ll_recvtime).setVisibility(View.VISIBLE);

				fsendtime.setText(intent.getStringExtra("fsendtime"));
				fexpress.setText(intent.getStringExtra("fexpress"));
				fexpressnum.setText(intent.getStringExtra("fexpressnum"));
				frecvtime.setText(intent.getStringExtra("frecvtime"));

			}
			if (intent.getStringExtra("orderState") != null
					&& intent.getStringExtra("orderState").equals("已结束")) {

				findViewById(R.id.ll_sendtime).setVisibility(View.VISIBLE);
				findViewById(R.id.ll_express).setVisibility(View.VISIBLE);
				findViewById(R.id.ll_expressnum).setVisibility(View.VISIBLE);
				findViewById(R.id.ll_recvtime).setVisibility(View.VISIBLE);

				fsendtime.setText(intent.getStringExtra("fsendtime"));
				fexpress.setText(intent.getStringExtra("fexpress"));
				fexpressnum.setText(intent.getStringExtra("fexpressnum"));
				frecvtime.setText(intent.getStringExtra("frecvtime"));

			}
		}

		// A missing extra is concatenated by Java as the text "null", e.g. "您的订单号：null".
		number.setText("您的订单号：" + intent.getStringExtra("number"));
		// Stored without the currency sign because the payment requests need the bare amount
		// string.
		sPrice = intent.getStringExtra("price");
		price.setText("￥" + sPrice);
		needpoint = intent.getStringExtra("needpoint");
		newprice.setText("￥" + intent.getStringExtra("newprice"));
		kdprice.setText("￥" + intent.getStringExtra("kdprice"));
		merchandise.setText(intent.getStringExtra("name"));
		tv_address1.setText(intent.getStringExtra("faddress1"));
		tv_address2.setText(intent.getStringExtra("faddress2"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_iv_back:
			// 返回
			finish();
			break;

		// A click on an already ticked box toggles it off first, so it is ticked again here; after
		// any box click exactly that box is checked.
		case R.id.cb_zhifubao:
			zhifubao.setChecked(true);
			weixin.setChecked(false);
			jifen.setChecked(false);
			break;

		case R.id.cb_weixin:
			zhifubao.setChecked(false);
			jifen.setChecked(false);
			weixin.setChecked(true);
			break;

		case R.id.cb_jifen:
			zhifubao.setChecked(false);
			jifen.setChecked(true);
			weixin.setChecked(false);
			break;

		// With no box ticked the button does nothing.
		case R.id.bt_pay:
			if (zhifubao.isChecked()) {
				submitZFB();
			} else if (weixin.isChecked()) {
				submitWX();
			} else if (jifen.isChecked()) {
				submitJiFen();
			}
			break;

		// These buttons pay directly without looking at the check boxes.
		case R.id.bt_zhifubao_pay:
			submitZFB();
			break;

		case R.id.bt_weixin_pay:
			submitWX();
			break;

		case R.id.bt_receive_items:
			showReceiveDialog();
			break;
		}
	}

	private void submitJiFen() {
		// Replaces the inherited params object, so each request sends only the fields put here.
		params = new AjaxParams();
		params.put("trade_no", getIntent().getStringExtra("number"));
		params.put("memberid", USER_ID);
		params.put("needpoint", needpoint);

		progressDialog.show();

		fh.post("http://www.medicine-shop.example:8080/med/android/pay_point.jsp", params,
				new AjaxCallBack<String>() {

					@Override
					public void onSuccess(String t) {
						progressDialog.dismiss();
						super.onSuccess(t);

						JSONObject jObject;
						try {
							jObject = new JSONObject(t);

							// A missing "info" key throws JSONException, which skips the
							// navigation below and leaves this page open.
							String info = jObject.getString("info");

							// The result page opens whatever info says; "success" is added only
							// for "true", so e.g. "false" toasts insufficient points and opens it
							// with just isPointPay.
							Intent intent = new Intent(BusinessActivity.this,
									WXPayEntryActivity.class);
							intent.putExtra("isPointPay", true);

							if (info.equals("true")) {
								intent.putExtra("success", true);
								Toast.makeText(BusinessActivity.this, "支付成功",
										Toast.LENGTH_SHORT).show();
							} else if (info.equals("false")) {
								Toast.makeText(BusinessActivity.this, "积分不足",
										Toast.LENGTH_SHORT).show();
							} else if (info.equals("error")) {
								Toast.makeText(BusinessActivity.this, "支付失败",
										Toast.LENGTH_SHORT).show();
							}

							startActivity(intent);
							// This page closes once the result page is started.
							finish();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						progressDialog.dismiss();
						Toast.makeText(BusinessActivity.this, "网络连接错误",
								Toast.LENGTH_SHORT).show();
						super.onFailure(t, errorNo, strMsg);
					}
				});

	}

	private void submitWX() {
		params = new AjaxParams();
		/** 商户订单号 */
		params.put("out_trade_no", getIntent().getStringExtra("number"));
		params.put("order_price", sPrice);

		progressDialog.show();

		fh.post("http://www.medicine-shop.example:8080/med/wxpay/wxpay.jsp", params,
				new AjaxCallBack<String>() {
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						progressDialog.dismiss();
						Toast.makeText(BusinessActivity.this, "网络连接错误",
								Toast.LENGTH_SHORT).show();
						super.onFailure(t, errorNo, strMsg);
					}

					@Override
					public void onSuccess(String t) {
						// The raw server reply is printed to standard output before parsing.
						System.out.println("收到的支付信息：" + t);
						try {
							IWXAPI msgApi = WXAPIFactory.createWXAPI(
									BusinessActivity.this, null);

							boolean registerApp = msgApi
									.registerApp("YOUR_WX_APP_ID");
							if (registerApp) {
								PayReq request = new PayReq();
								request.appId = "YOUR_WX_APP_ID";

								// The reply must be a JSON object with partnerid, prepayid,
								// noncestr, timestamp and sign; any missing key jumps to the
								// catch, and the dialog is still dismissed after it.
								JSONObject object = new JSONObject(t);

								request.partnerId = object
										.getString("partnerid");
								request.prepayId = object.getString("prepayid");
								// Fixed package value, not taken from the server reply.
								request.packageValue = "Sign=WXPay";
								request.nonceStr = object.getString("noncestr");
								request.timeStamp = object.getString("timestamp");
								request.sign = object.getString("sign");

								// Set before sendReq so the static order number is already in
								// place when the WeChat result screen runs.
								WXPayEntryActivity.out_trade_no = getIntent()
										.getStringExtra("number");
								// 支付完成后由广播关闭本页面
								IntentFilter filter = new IntentFilter();
								// A new receiver is registered on every successful reply; when
								// this action is broadcast it finishes this activity.
								filter.addAction("BUSINESS_ACTIVITY_FINISH_RECEIVER");
								registerReceiver(
										new BusinessActivityFinishReceiver(),
										filter);

								// sendReq returning true only means the request was handed to
								// WeChat, not that payment completed.
								if (msgApi.sendReq(request)) {
									Toast.makeText(BusinessActivity.this,
											"请求支付成功", Toast.LENGTH_SHORT)
											.show();
								} else {
									Toast.makeText(BusinessActivity.this,
											"请求支付失败", Toast.LENGTH_SHORT)
											.show();
								}
							} else {
								Toast.makeText(BusinessActivity.this, "微信注册失败",
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						progressDialog.dismiss();
						super.onSuccess(t);
					}
				});
	}

	/**
	 * Receipt is confirmed in two steps: this dialog, then a server post made only from its
	 * positive button.
	 */
	private void showReceiveDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("确认收货");
		builder.setMessage("请在收货后再确认收货");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// 请求服务器确认
				progressDialog.show();

				params = new AjaxParams();
				// Only the order number is sent.
				params.put("number", getIntent().getStringExtra("number"));
				fh.post("http://www.medicine-shop.example:8080/med/android/order_shouhuo.jsp", params,
						new AjaxCallBack<String>() {

							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								progressDialog.dismiss();
								Toast.makeText(BusinessActivity.this, "网络错误",
										Toast.LENGTH_SHORT).show();
								super.onFailure(t, errorNo, strMsg);
							}

							@Override
							public void onSuccess(String t) {
								progressDialog.dismiss();
								try {
									JSONObject jObject = new JSONObject(t);
									String info = jObject.getString("info");
									if (info.equals("true")) {
										Toast.makeText(BusinessActivity.this,
												"确认收货成功", Toast.LENGTH_SHORT)
												.show();
										// Only the status text and the button change locally; the
										// shipping rows stay as initData set them.
										orderState.setText("已收货");
										button.setVisibility(View.GONE);
									} else if (info.equals("false")) {
										Toast.makeText(BusinessActivity.this,
												"确认收货失败", Toast.LENGTH_SHORT)
												.show();
									} else if (info.equals("error")) {
										Toast.makeText(BusinessActivity.this,
												"网络连接错误，请稍后再试",
												Toast.LENGTH_SHORT).show();
									}
								} catch (JSONException e) {
									Toast.makeText(BusinessActivity.this,
											"数据解析错误", Toast.LENGTH_SHORT)
											.show();
									e.printStackTrace();
								}
								super.onSuccess(t);
							}
						});
			}
		});
		// With a null listener the cancel button just closes the dialog.
		builder.setNegativeButton("取消", null);
		builder.create().show(); // 显示Dialog
	}

	/**
	 * Passes the order number, the "fname" extra as subject and sPrice to AlipayActivity, then
	 * closes this page.
	 */
	private void submitZFB() {
		Intent intent = new Intent(this, AlipayActivity.class);
		intent.putExtra("WIDout_trade_no", getIntent().getStringExtra("number"));
		intent.putExtra("WIDsubject", getIntent().getStringExtra("fname"));
		intent.putExtra("WIDtotal_fee", sPrice);
		startActivity(intent);
		finish();
	}

	/**
	 * Applies the same one-of-three rule as onClick, keyed by the view id of the changed box.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.cb_zhifubao:
			zhifubao.setChecked(true);
			jifen.setChecked(false);
			weixin.setChecked(false);
			break;

		case R.id.cb_weixin:
			zhifubao.setChecked(false);
			jifen.setChecked(false);
			weixin.setChecked(true);
			break;

		case R.id.cb_jifen:
			zhifubao.setChecked(false);
			jifen.setChecked(true);
			weixin.setChecked(false);
			break;
		}
	}

	/**
	 * Inner class so it can finish the enclosing activity when the finish broadcast arrives.
	 */
	class BusinessActivityFinishReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Logged under the HomeActivity class tag.
			LG.e(HomeActivity.class, "BusinessActivity.this.finish()");
			BusinessActivity.this.finish();
		}

	}
}

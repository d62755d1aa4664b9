/*
 * Collects a delivery address and a remark for one gift item and submits them as an order.
 * initData shows the old, new and shipping prices from Intent extras and sums the new and shipping
 * prices into mprice. The address screen is started for a result and fills the contact and
 * region-code fields. Submitting is allowed only once both address lines show text; it then posts
 * the order form. When the JSON reply has info "true", the screen forwards order number, id, name,
 * address, prices and needpoint to BusinessActivity and closes itself.
 */
package com.telrafen.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telrafen.BaseActivity;
import com.telrafen.bean.DiZhiBean;
import com.telrafen.view.CustomProgressDialog;
import com.caldador.medicine.R;

import java.math.BigDecimal;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplyGiftActivity extends BaseActivity {

	private EditText mark;
	private TextView name, price, oldprice, newprice, kdprice;
	private TextView tv_address1, tv_address2;
	String simpleaddress;
	private String needpoint;
	
	@Override
	protected void initView() {
		setContentView(R.layout.applygift_activity);
		name = (TextView) findViewById(R.id.tv_name);
		price=(TextView) findViewById(R.id.tv_price);
		oldprice=(TextView) findViewById(R.id.tv_foldprice);
		newprice=(TextView) findViewById(R.id.tv_fnewprice);
		kdprice=(TextView) findViewById(R.id.tv_fkdprice);
		mark=(EditText) findViewById(R.id.ed_mark);
		tv_address1 = (TextView) findViewById(R.id.tv_address1);
		tv_address2 = (TextView) findViewById(R.id.tv_address2);
		findViewById(R.id.title_iv_back).setOnClickListener(this);
		findViewById(R.id.bt_submit).setOnClickListener(this);
		findViewById(R.id.ll_address).setOnClickListener(this);
		progressDialog=new CustomProgressDialog(this);
	}

	@Override
	protected void initData() {
		name.setText(getIntent().getStringExtra("name"));
		Intent intent2=getIntent();
		needpoint=intent2.getStringExtra("needpoint");
		// setFlags replaces all existing paint flags with strike-through alone, so the old price
		// is drawn crossed out.
		oldprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);  
		oldprice.setText(new StringBuilder().append("￥").append(intent2.getStringExtra("oldprice")));
		kdprice.setText(new StringBuilder().append("￥").append(intent2.getStringExtra("kdprice")));
		newprice.setText(new StringBuilder().append("￥").append(intent2.getStringExtra("newprice")));
		// BigDecimal keeps the sum exact: kdprice "10" plus newprice "29.90" gives "39.90". A
		// missing or non-numeric extra throws here, before the screen is usable.
		mprice=String.valueOf(new BigDecimal(intent2.getStringExtra("kdprice")).add(new BigDecimal(intent2.getStringExtra("newprice"))));	
		price.setText("￥"+mprice);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_iv_back:
			finish();
			break;
		case R.id.ll_address:
			Intent intent = new Intent(ApplyGiftActivity.this,
					AddressMaintenance.class);
			// Request code 0 must match the requestCode check in onActivityResult.
			startActivityForResult(intent, 0);
			break;
		case R.id.bt_submit:
			checkValues();
			break;
		default:
			break;
		}
	}

	/**
	 * The contact and region-code fields are set only in onActivityResult and stay null until an
	 * address is returned.
	 */
	private String contactor, mobile, pcode, ccode, acode,mprice;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 0 with result code 1 and non-null data is used; any other result, such as
		// backing out, keeps the previously shown address.
		if (requestCode == 0 && resultCode == 1 && data != null) {
			DiZhiBean bean = (DiZhiBean) data.getSerializableExtra("data");
			// For example, contact "Li" and mobile "138..." display as "Li，138..." with a
			// full-width comma. The line below joins province, city, area and street with spaces.
			tv_address1.setText(String.format("%s，%s", bean.getOrder_contactor(),
					bean.getOrder_fmobile()));
			tv_address2.setText(String.format("%s %s %s %s",
					bean.getFprovince(), bean.getFcity(),
					bean.getFarea(), bean.getOrder_faddress()));
			// Only the street part goes out as faddress; province, city and area are sent as their
			// id codes instead.
			simpleaddress = bean.getOrder_faddress();
			contactor = bean.getOrder_contactor();
			mobile = bean.getOrder_fmobile();
			pcode = bean.getFprovinceid();
			ccode = bean.getFcityid();
			acode = bean.getFareaid();

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void checkValues() {
		// trim() makes whitespace-only text count as empty, so such an address still blocks
		// submission.
		if (tv_address1.getText().toString().trim().equals("")
				|| tv_address2.getText().toString().trim().equals("")) {
			Toast.makeText(ApplyGiftActivity.this, "请选择您的联系方式", Toast.LENGTH_SHORT)
					.show();
		} else {
			submit();
		}
	}

	private void submit() {
		// A fresh dialog replaces the one created in initView on each submit.
		progressDialog = new CustomProgressDialog(this);
		progressDialog.show();
		params = new AjaxParams();
		params.put("fproduct", getIntent().getStringExtra("id"));
		// The quantity is fixed at one, and famount is the summed mprice, which includes shipping.
		params.put("fcount", "1");
		params.put("pcode", pcode);
		params.put("ccode", ccode);
		params.put("acode", acode);
		params.put("famount", mprice);
		params.put("fmember", USER_ID);
		params.put("fmobile", mobile);
		params.put("fcontactor", contactor);
		params.put("faddress", simpleaddress);
		params.put("fremark", mark.getText().toString().trim());
		
		fh.configCharset("gb-2312");
		fh.post("http://www.medicine-shop.example:8080/med/android/order.jsp", params, new AjaxCallBack<String>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				progressDialog.dismiss();
				Toast.makeText(ApplyGiftActivity.this, "网络出错，请稍后再试",
						Toast.LENGTH_SHORT).show();
				super.onFailure(t, errorNo, strMsg);
			}

			@Override
			public void onSuccess(String t) {
				// The dialog is dismissed first in both callbacks, so it closes on every outcome.
				progressDialog.dismiss();
				try {
					System.out.println(t);
					JSONObject jsonObject = new JSONObject(t);
					// A missing info key throws JSONException and shows the parse-error toast. Any
					// value other than "true" shows the network toast instead.
					if (jsonObject.getString("info").equals("true")) {
						Intent intent = new Intent(ApplyGiftActivity.this,
								BusinessActivity.class);
						intent.putExtra("number",
								jsonObject.getString("number"));
						intent.putExtra("id",
								jsonObject.getString("id"));
						// The name and address values are read from the screen when the reply
						// arrives, not when the request was sent.
						intent.putExtra("name", name.getText().toString().trim());
						intent.putExtra("fmember", contactor);
						intent.putExtra("faddress1", tv_address1.getText().toString().trim());
						intent.putExtra("faddress2", tv_address2.getText().toString().trim());
						intent.putExtra("fname",jsonObject.getString("fname"));
						intent.putExtra("price", mprice);
						intent.putExtra("needpoint", needpoint);
						intent.putExtra("fstatus", "已提交");
						intent.putExtra("newprice", getIntent().getStringExtra("newprice"));
						intent.putExtra("kdprice", getIntent().getStringExtra("kdprice"));
						startActivity(intent);
						// Finishing after the start keeps back navigation from BusinessActivity
						// from returning to this filled-in form.
						finish();
					} else {
						Toast.makeText(ApplyGiftActivity.this, "网络链接出错了，请稍后再试",
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					Toast.makeText(ApplyGiftActivity.this, "数据解析出错，请稍后再试",
							Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}

		});
	}

}

/*
 * Lets a store member either request a brand-new drug or set the price and stock of an existing
 * drug for a store, then posts the form to the server. initView reads three intent extras that set
 * the mode. isnewdrug decides which fields are editable and, in onClick, whether submit or submit2
 * runs. druginfo prefills the form and supplies the id that submit2 sends. Both submit paths show
 * the progress dialog, reuse the base class's params and fh, and close the screen only when the
 * JSON reply's info field is the string true.
 */
package com.telrafen.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.telrafen.BaseActivity;
import com.telrafen.bean.DrugStoreDrugBean;
import com.telrafen.view.CustomProgressDialog;
import com.caldador.medicine.R;

import de.hdodenhof.circleimageview.CircleImageView;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class AddDrugActivity extends BaseActivity{
	private EditText edit_commonname,edit_model,edit_enterprise,edit_price,edit_kucun;
	private CircleImageView touxiang;
	private Button title_iv_back,bt_baocun;
	private DrugStoreDrugBean.DruglistBean drugbean;
	private String fstoreid;
	private FinalBitmap bitmap;
	private boolean isnewdrug;
	@Override
	protected void initView() {
		setContentView(R.layout.activity_add_drug);
		Intent  intent=getIntent();
		drugbean= (DrugStoreDrugBean.DruglistBean) intent.getSerializableExtra("druginfo");
		fstoreid=intent.getStringExtra("fstoreid");
		// Defaults to false, so an intent without this extra is treated as editing an existing
		// drug and the descriptive fields are locked.
		isnewdrug =intent.getBooleanExtra("isnewdrug",false);
		bitmap=FinalBitmap.create(this);
		progressDialog = new CustomProgressDialog(this);
		edit_commonname=(EditText)findViewById(R.id.edit_commonname);
		edit_model=(EditText)findViewById(R.id.edit_model);
		edit_enterprise=(EditText)findViewById(R.id.edit_enterprise);
		// For an existing drug only price and stock are sent back, so name, spec and manufacturer
		// stay read-only.
		if(!isnewdrug){
			edit_commonname.setEnabled(false);
			edit_model.setEnabled(false);
			edit_enterprise.setEnabled(false);
		}
		edit_price=(EditText)findViewById(R.id.edit_price);
		edit_kucun=(EditText)findViewById(R.id.edit_kucun);
		touxiang=(CircleImageView)findViewById(R.id.touxiang);
		// The bean's image path is relative and is appended to the server host before loading.
		if(drugbean!=null){
			edit_commonname.setText(drugbean.getFname());
			edit_model.setText(drugbean.getSpec());
			edit_enterprise.setText(drugbean.getProductionenterprise());
			bitmap.display(touxiang, "http://www.pharmacy-shop.example:8080"+drugbean.getImage());
		}
		// The stock field starts at 999 in both modes, and the user can overwrite it before
		// saving.
		edit_kucun.setText("999");
		title_iv_back=(Button)findViewById(R.id.title_iv_back);
		title_iv_back.setOnClickListener(this);
		bt_baocun=(Button)findViewById(R.id.bt_baocun);
		bt_baocun.setOnClickListener(this);
	}

	@Override
	protected void initData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_iv_back:
				finish();
				break;
			case R.id.bt_baocun:
				if(isnewdrug){
					submit();
				}else{
					submit2();
				}
				break;
		}
	}
	/**
	 * Request for a new drug. It sends the typed name, spec, manufacturer, price and stock with
	 * the store and member ids, exactly as entered and with no check for empty fields.
	 */
	protected void submit() {
		progressDialog.show();
		params = new AjaxParams();
		params.put("fstoreid", fstoreid);
		params.put("fmemberid", USER_ID);
		params.put("fdrugname",edit_commonname.getText().toString());
		params.put("fspec",edit_model.getText().toString());
		params.put("fenterprise",edit_enterprise.getText().toString());
		params.put("fprice",edit_price.getText().toString());
		params.put("fkucun",edit_kucun.getText().toString());
		fh.configCharset("utf-8");
		fh.post("http://www.pharmacy-shop.example:8080/med/android/mydrugstore_savedrugreq.jsp", params, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				progressDialog.dismiss();
				Toast.makeText(AddDrugActivity.this, "服务器异常", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(Object t) {
				progressDialog.dismiss();
				System.out.println("返回数据:"+t);
				// Any info value other than true, including a missing key that yields null,
				// dismisses the dialog but leaves the screen open with no message.
				String msgs =JSONObject.parseObject(t.toString()).getString("info");
				if ("true".equals(msgs)) {
					Toast.makeText(AddDrugActivity.this, "添加成功，我们的工作人员将会帮您补齐药品信息", Toast.LENGTH_SHORT).show();
					finish();
				}

			}
		});
	}
	/**
	 * Update for an existing drug that sends only the drug id, price and stock. It reads drugbean,
	 * so the caller must pass druginfo whenever isnewdrug is false.
	 */
	protected void submit2() {
		progressDialog.show();
		params = new AjaxParams();
		params.put("fstoreid", fstoreid);
		params.put("fmemberid", USER_ID);
		params.put("fdrugid",drugbean.getId());
		params.put("fprice",edit_price.getText().toString());
		params.put("fkucun",edit_kucun.getText().toString());
		fh.configCharset("utf-8");
		fh.post("http://www.pharmacy-shop.example:8080/med/android/mydrugstore_savedrug.jsp", params, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				progressDialog.dismiss();
				Toast.makeText(AddDrugActivity.this, "服务器异常", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(Object t) {
				progressDialog.dismiss();
				System.out.println("返回数据:"+t);
				String msgs =JSONObject.parseObject(t.toString()).getString("info");
				if ("true".equals(msgs)) {
					Toast.makeText(AddDrugActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
					finish();
				}

			}
		});
	}
}

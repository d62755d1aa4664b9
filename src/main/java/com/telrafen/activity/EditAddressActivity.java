/*
 * Lets the user create or edit a delivery address. Fields are filled from an optional serialized
 * DiZhiBean passed as the "data" extra; without it, a fresh bean flagged as new is used. Tapping
 * the region button starts a three-step chain: each server reply fills a name array and a matching
 * code array, showData lists the names, and each pick stores the name and code into the bean and
 * fetches the next level. Saving posts the bean's codes with the text fields. On success it stores
 * the returned fid, copies the text back into the bean and returns the bean to the caller with
 * result code 1.
 */
package com.telrafen.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.telrafen.BaseActivity;
import com.telrafen.bean.DiZhiBean;
import com.telrafen.util.JsonUtil;
import com.telrafen.view.CustomProgressDialog;
import com.caldador.medicine.R;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditAddressActivity extends BaseActivity {
	/**
	 * editText1 holds the contact, editText2 the mobile and editText4 the street address; button3
	 * both opens the region picker and shows the chosen region, and its text is what the save
	 * check tests.
	 */
	private EditText editText1, editText2, editText4;
	private Button button3;
	/**
	 * Each name array runs in step with a code array on the next line but one: shengFen[i] pairs
	 * with pCodeS[i], diShi[i] with cCodeS[i], quXian[i] with aCodeS[i]; both arrays of a level
	 * are rebuilt together on every fetch of that level.
	 */
	private String[] shengFen, diShi, quXian;
	private String pcode, ccode, acode;
	private String[] pCodeS, cCodeS, aCodeS;
	/**
	 * The bean being edited is non-null once initData has run; region picks write straight into
	 * it, so saving sends its stored ids, not the button text.
	 */
	private DiZhiBean data;

	@Override
	protected void initView() {
		setContentView(R.layout.edit_address_activity);
		findViewById(R.id.title_iv_back).setOnClickListener(this);
		findViewById(R.id.title_tv_baocun).setOnClickListener(this);

		editText1 = (EditText) findViewById(R.id.register_et1);
		editText2 = (EditText) findViewById(R.id.register_et2);
		editText4 = (EditText) findViewById(R.id.register_et4);
		button3 = (Button) findViewById(R.id.register_bt3);
		button3.setOnClickListener(this);

		progressDialog = new CustomProgressDialog(this);
	}

	@Override
	protected void initData() {
		// Reading and writing the EditTexts here needs initView to have bound them first.
		data = (DiZhiBean) getIntent().getSerializableExtra("data");
		if (data != null) {
			editText1.setText(data.getOrder_contactor());
			editText2.setText(data.getOrder_fmobile());
			editText4.setText(data.getOrder_faddress());
			// String.format writes a null region value as the word null, so the button text is
			// then non-empty even without a real region.
			button3.setText(String.format("%s %s %s", data.getFprovince(), data.getFcity(), data.getFarea()));
		} else {

			// Without an extra, a blank bean gives the region picks and saveData an object to work
			// on; its id is filled from the server's fid after the first successful save.
			data = new DiZhiBean();
			data.setIsNew(true);
		}

	}

	
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_iv_back:
			finish();
			break;

		case R.id.title_tv_baocun:
			// The checks run in order and break at the first empty field, so at most one toast
			// appears per tap and saveData runs only when all four pass.
			if (TextUtils.isEmpty(editText1.getText().toString())) {
				Toast.makeText(this, "请填写收货人", Toast.LENGTH_SHORT).show();
				break;
			}
			if (TextUtils.isEmpty(editText2.getText().toString())) {
				Toast.makeText(this, "请填写收货人手机号", Toast.LENGTH_SHORT).show();
				break;
			}
			if (TextUtils.isEmpty(editText4.getText().toString())) {
				Toast.makeText(this, "请填写街道信息", Toast.LENGTH_SHORT).show();
				break;
			}
			if (TextUtils.isEmpty(button3.getText().toString())) {
				Toast.makeText(this, "请选择地区信息", Toast.LENGTH_SHORT).show();
				break;
			}
			saveData();
			break;
		case R.id.register_bt3:
			getShengFenData();
			break;
		default:
			break;
		}
	}

	/**
	 * 保存或更新收货地址
	 */
	private void saveData() {
		progressDialog.show();
		params = new AjaxParams();
		params.put("memberid", USER_ID);
		// fid carries the bean's id, and the three region fields send the stored codes rather than
		// the names shown on the button.
		params.put("fid", data.getId());
		params.put("fprovince", data.getFprovinceid());
		params.put("fcity", data.getFcityid());
		params.put("farea", data.getFareaid());
		params.put("order_contactor", editText1.getText().toString());
		params.put("order_faddress", editText4.getText().toString());
		params.put("order_fmobile", editText2.getText().toString());
		// utf-8 is set again here because getShengFenData sets gb-2312 on the same object and
		// nothing in between resets it.
		fh.configCharset("utf-8");
		fh.post("http://www.medshop.example:8080/med/android/saveaddress_new.jsp", params, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				System.out.println("地址更新：" + t);
				progressDialog.dismiss();
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(t);
					// A reply without info throws JSONException, which is only printed, so the
					// dialog is closed but no toast is shown.
					if (jsonObject.getString("info").equals("true")) {
						// Storing the returned fid makes a newly created address carry its server
						// id when it is handed back.
						data.setId(JsonUtil.getJsonStringValeByKey(jsonObject, "fid"));
						setDataToFinish();
						Toast.makeText(EditAddressActivity.this, "地址更新成功", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(EditAddressActivity.this, "地址更新失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				progressDialog.dismiss();
				Toast.makeText(EditAddressActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
			}
		});

	}

	private void setDataToFinish() {
		// Reusing the launching intent returns the updated bean under the same "data" key that
		// initData read.
		Intent intent = getIntent();
		data.setOrder_faddress(editText4.getText().toString());
		data.setOrder_fmobile(editText2.getText().toString());
		data.setOrder_contactor(editText1.getText().toString());
		intent.putExtra("data", data);
		// Result code 1 tells the caller an address was saved; the success toast on the following
		// lines is raised after finish has been called.
		setResult(1, intent);
		finish();
	}

	private void getShengFenData() {
		progressDialog.show();
		params = new AjaxParams();
		// flag 000 asks for the first-level list; the later levels send pcode or ccode instead.
		params.put("flag", "000");
		fh.configCharset("gb-2312");
		fh.post("http://www.medshop.example:8080/med/android/getpca2.jsp", params, new AjaxCallBack<String>() {
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				progressDialog.dismiss();
				Toast.makeText(EditAddressActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
				super.onFailure(t, errorNo, strMsg);
			};

			public void onSuccess(String t) {
				progressDialog.dismiss();

				System.out.println(t);
				JSONArray jsonArray = null;
				try {
					jsonArray = new JSONArray(t);

					// Element 0 is a status object and entries start at index 1, so the arrays are
					// sized length minus one; for a reply of length 4, elements 1 to 3 fill
					// indexes 0 to 2. An empty array makes getJSONObject(0) throw and shows the
					// parse-error toast.
					if (jsonArray.getJSONObject(0).getString("info").equals("true")) {
						shengFen = new String[jsonArray.length() - 1];
						pCodeS = new String[jsonArray.length() - 1];
						for (int i = 1; i < jsonArray.length(); i++) {
							JSONObject object = jsonArray.getJSONObject(i);
							shengFen[i - 1] = object.getString("pname");
							pCodeS[i - 1] = object.getString("pcode");
						}
						showData(shengFen, "省份");
					} else {
						Toast.makeText(EditAddressActivity.this, "请检查网络,稍后再试", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					Toast.makeText(EditAddressActivity.this, "数据解析出错", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}

			};
		});
	}

	/**
	 * Runs only after a first-level pick in showData, posting the pcode stored there.
	 */
	private void getDiShiData() {
		progressDialog.show();
		params = new AjaxParams();
		params.put("pcode", pcode);
		fh.post("http://www.medshop.example:8080/med/android/getpca2.jsp", params, new AjaxCallBack<String>() {
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				progressDialog.dismiss();
				Toast.makeText(EditAddressActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
				super.onFailure(t, errorNo, strMsg);
			};

			public void onSuccess(String t) {
				progressDialog.dismiss();
				JSONArray jsonArray = null;
				try {
					jsonArray = new JSONArray(t);
					if (jsonArray.getJSONObject(0).getString("info").equals("true")) {
						diShi = new String[jsonArray.length() - 1];
						cCodeS = new String[jsonArray.length() - 1];
						for (int i = 1; i < jsonArray.length(); i++) {
							JSONObject object = jsonArray.getJSONObject(i);
							diShi[i - 1] = object.getString("cname");
							cCodeS[i - 1] = object.getString("ccode");
						}
						showData(diShi, "地市");
					} else {
						Toast.makeText(EditAddressActivity.this, "请检查网络,稍后再试", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					Toast.makeText(EditAddressActivity.this, "数据解析出错", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			};
		});
	}

	/**
	 * Runs only after a second-level pick in showData, posting the ccode stored there.
	 */
	private void getQuXianData() {
		progressDialog.show();
		params = new AjaxParams();
		params.put("ccode", ccode);
		fh.post("http://www.medshop.example:8080/med/android/getpca2.jsp", params, new AjaxCallBack<String>() {
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				progressDialog.dismiss();
				Toast.makeText(EditAddressActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
				super.onFailure(t, errorNo, strMsg);
			};

			public void onSuccess(String t) {
				System.out.println("区县：" + t);
				progressDialog.dismiss();
				JSONArray jsonArray = null;
				try {
					jsonArray = new JSONArray(t);
					if (jsonArray.getJSONObject(0).getString("info").equals("true")) {
						quXian = new String[jsonArray.length() - 1];
						aCodeS = new String[jsonArray.length() - 1];
						for (int i = 1; i < jsonArray.length(); i++) {
							JSONObject object = jsonArray.getJSONObject(i);
							quXian[i - 1] = object.getString("aname");
							aCodeS[i - 1] = object.getString("acode");
						}
						showData(quXian, "区县");
					} else {
						Toast.makeText(EditAddressActivity.this, "请检查网络,稍后再试", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					Toast.makeText(EditAddressActivity.this, "数据解析出错", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}

			};
		});
	}

	/**
	 * type picks which code array the tapped index reads, so strings must be the name array
	 * fetched for that same type; which indexes both arrays at once.
	 */
	protected void showData(final String[] strings, final String type) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请选择");
		builder.setItems(strings, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (type.equals("省份")) {
					pcode = pCodeS[which];
					data.setFprovince(strings[which]);
					data.setFprovinceid(pCodeS[which]);
					// Each of the first two picks triggers the next fetch; the button text is
					// rewritten only after the third pick.
					getDiShiData();
				} else if (type.equals("地市")) {
					ccode = cCodeS[which];
					data.setFcityid(cCodeS[which]);
					data.setFcity(strings[which]);
					getQuXianData();
				} else if (type.equals("区县")) {
					acode = aCodeS[which];
					data.setFareaid(aCodeS[which]);
					data.setFarea(strings[which]);
					button3.setText(String.format("%s %s %s", data.getFprovince(), data.getFcity(), data.getFarea()));
				}
			}
		});
		builder.create().show();
	}
	

}

/*
 * Screen for the user's own pharmacy, with info, staff and drug tabs. initData posts the member id
 * and parses the reply with fastjson into MyDrugStore. On info "true" it keeps the store id and
 * only then installs the pager adapter, so every tab is built with that fid. "error" shows a
 * network toast, and any other value means no claimed store and closes the screen. Pages call
 * showButton or hiddenButton to record their page number and toggle the title-bar add button,
 * which opens staff adding on page 2 and the barcode dialog on page 3.
 */
package com.telrafen.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telrafen.BaseActivity;
import com.telrafen.adapter.MyDrugStoreFragmentPagerAdapter;
import com.telrafen.bean.MyDrugStore;
import com.telrafen.view.CustomProgressDialog;
import com.caldador.medicine.R;

import java.util.HashMap;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 我的药店：药店信息、员工、药品
 */
public class MyDrugStoreActivity extends BaseActivity {

	private ViewPager viewPager;
	private TextView title_tv_add;
	private String[] tabTitles = { "药店信息", "员工管理", "药品管理" };
	private HashMap<String, Fragment> fragments = new HashMap<String, Fragment>();
	/**
	 * Null until the reply arrives; passed to every screen launched from here.
	 */
	private String fstoreid;
	/** 当前显示按钮的页 */
	private int page;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_my_drugstore);
		findViewById(R.id.title_iv_back).setOnClickListener(this);
		title_tv_add = (TextView) findViewById(R.id.title_tv_add);
		title_tv_add.setOnClickListener(this);
		viewPager = (ViewPager) findViewById(R.id.mydrugstore_viewpager);
		progressDialog = new CustomProgressDialog(this);
	}

	@Override
	protected void initData() {
		progressDialog.show();
		params = new AjaxParams();
		params.put("memberid", USER_ID);
		// This reply is decoded as UTF-8 on the shared client.
		fh.configCharset("utf-8");
		fh.post("http://www.medstore.example:8080/med/android/mydrugstore.jsp", params, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String s) {
				progressDialog.dismiss();
				try {
					MyDrugStore drugstore = JSON.parseObject(s, MyDrugStore.class);
					String info = drugstore.getInfo();
					if ("true".equals(info)) {
						fstoreid = drugstore.getFid();
						// Two offscreen pages keep all three tabs alive.
						viewPager.setOffscreenPageLimit(2);
						viewPager.setAdapter(new MyDrugStoreFragmentPagerAdapter(getSupportFragmentManager(),
								MyDrugStoreActivity.this, tabTitles, fragments, fstoreid));
					} else if ("error".equals(info)) {
						Toast.makeText(MyDrugStoreActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(MyDrugStoreActivity.this, "您还没有认领药店", Toast.LENGTH_SHORT).show();
						finish();
					}
				} catch (Exception e) {
					Toast.makeText(MyDrugStoreActivity.this, "数据解析出错", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				progressDialog.dismiss();
				Toast.makeText(MyDrugStoreActivity.this, "网络出错：" + strMsg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/** 第2页添加员工，第3页添加药品 */
	public void showButton(int i) {
		page = i;
		// Any value other than 2 gets the add-drug label.
		title_tv_add.setText(i == 2 ? "添加员工" : "添加药品");
		title_tv_add.setVisibility(View.VISIBLE);
	}

	public void hiddenButton(int i) {
		page = i;
		title_tv_add.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_iv_back:
			finish();
			break;
		case R.id.title_tv_add:
			if (page == 2) {
				intent = new Intent(this, DrugstorePersonActivity.class);
				intent.putExtra("fstoreid", fstoreid);
				startActivity(intent);
			} else if (page == 3) {
				addDrug();
			}
			break;
		}
	}

	/** 按条形码查找药品，查不到的新增药品 */
	private void addDrug() {
		final EditText barcode = new EditText(this);
		// A numeric keyboard, since barcodes are digits.
		barcode.setInputType(InputType.TYPE_CLASS_NUMBER);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请输入药品条形码");
		builder.setView(barcode);
		builder.setPositiveButton("查询", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String code = barcode.getText().toString().trim();
				// Blank input only shows a toast; the dialog still closes, as AlertDialog buttons
				// dismiss by default.
				if (code.equals("")) {
					Toast.makeText(MyDrugStoreActivity.this, "请输入条形码", Toast.LENGTH_SHORT).show();
				} else {
					intent = new Intent(MyDrugStoreActivity.this, QueryByBarcodeActivity.class);
					intent.putExtra("barcode", code);
					intent.putExtra("fstoreid", fstoreid);
					startActivity(intent);
				}
			}
		});
		builder.setNeutralButton("新药品", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				intent = new Intent(MyDrugStoreActivity.this, AddDrugActivity.class);
				// Opens the add screen flagged as a new drug, with the store id but no barcode.
				intent.putExtra("isnewdrug", true);
				intent.putExtra("fstoreid", fstoreid);
				startActivity(intent);
			}
		});
		builder.setNegativeButton("取消", null);
		builder.create().show();
	}
}

/*
 * Disease overview with basic-info, guide and picture tabs. initView reads the disease id from the
 * "id" extra and wires the back button, favourite star and tab group. On info "true", initData's
 * reply sets the title, favourite state and icon, collects the picture entries, stores content and
 * news in a Bundle, then checks the basic tab. Each tab change hides every fragment created so far
 * and either adds the chosen one on first use or shows it again, so each fragment is built once.
 * The star calls BaseActivity.shoucang.
 */
package com.telrafen.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.telrafen.BaseActivity;
import com.telrafen.fragment.disease.JiBenFragment;
import com.telrafen.fragment.disease.TuPianFragment;
import com.telrafen.fragment.disease.ZhiNanFragment;
import com.telrafen.util.JsonUtil;
import com.telrafen.view.CustomProgressDialog;
import com.caldador.medicine.R;

import java.util.ArrayList;
import java.util.HashMap;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 疾病总览（简介、指南、图片）
 *
 */
public class JibingZonglanActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

	private String id;
	private TextView titleName;
	private ImageView iv_sc;
	private RadioGroup radioGroup;
	/**
	 * Arguments for JiBenFragment. They are filled before the basic tab is checked in the success
	 * path, and the fragment is created only at that check.
	 */
	private Bundle data = new Bundle();
	/**
	 * Picture maps with url and des, copied into TuPianFragment's static list when that tab first
	 * opens.
	 */
	private ArrayList<HashMap<String, String>> tupianList = new ArrayList<HashMap<String, String>>();
	private JiBenFragment jiBenFragment;
	private ZhiNanFragment zhiNanFragment;
	private TuPianFragment tuPianFragment;

	@Override
	protected void initView() {
		setContentView(R.layout.jibing_zonglan_ac);
		id = getIntent().getStringExtra("id");
		findViewById(R.id.jibing_zonglan_back).setOnClickListener(this);
		titleName = (TextView) findViewById(R.id.jibing_zonglan_title);
		iv_sc = (ImageView) findViewById(R.id.jibing_zonglan_shoucang);
		iv_sc.setOnClickListener(this);
		radioGroup = (RadioGroup) findViewById(R.id.jibing_zonglan_rg);
		radioGroup.setOnCheckedChangeListener(this);
		fragmentManager = getSupportFragmentManager();
		// Created here because both initData and shoucang show it.
		progressDialog = new CustomProgressDialog(this);
	}

	@Override
	protected void initData() {
		progressDialog.show();
		params = new AjaxParams();
		params.put("id", id);
		params.put("memberid", USER_ID);
		// Set on the shared client before the post, so this reply is decoded as gb2312.
		fh.configCharset("gb2312");
		fh.post("http://www.medicine.example:8080/med/android/diseaseinfo.jsp", params, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				progressDialog.dismiss();
				try {
					JSONObject object = new JSONObject(t);
					String info = JsonUtil.getJsonStringValeByKey(object, "info");
					if (info.equals("true")) {
						titleName.setText(JsonUtil.getJsonStringValeByKey(object, "name"));
						// Only "yes" counts as favourited; any other value leaves the star empty.
						hasShouCang = "yes".equals(JsonUtil.getJsonStringValeByKey(object, "isfav"));
						iv_sc.setBackgroundResource(hasShouCang ? R.drawable.icon_sc_02 : R.drawable.icon_sc_01);
						// A missing pics array throws JSONException, which ends in the failure
						// toast after the title and star have already been set.
						JSONArray pics = object.getJSONArray("pics");
						for (int i = 0; i < pics.length(); i++) {
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("url", JsonUtil.getJsonStringValeByKey(pics.getJSONObject(i), "url"));
							map.put("des", JsonUtil.getJsonStringValeByKey(pics.getJSONObject(i), "des"));
							tupianList.add(map);
						}
						data.putString("content", JsonUtil.getJsonStringValeByKey(object, "content"));
						data.putString("news", JsonUtil.getJsonStringValeByKey(object, "news"));
						// Checking the tab fires onCheckedChanged, which creates JiBenFragment
						// with the Bundle now filled.
						radioGroup.check(R.id.jibing_zonglan_rb_jiben);
					} else if (info.equals("false")) {
						Toast.makeText(JibingZonglanActivity.this, "疾病不存在", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(JibingZonglanActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					Toast.makeText(JibingZonglanActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				progressDialog.dismiss();
				Toast.makeText(JibingZonglanActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// Everything created so far is hidden first, so only the selected fragment is visible
		// after the commit.
		if (jiBenFragment != null) {
			fragmentTransaction.hide(jiBenFragment);
		}
		if (zhiNanFragment != null) {
			fragmentTransaction.hide(zhiNanFragment);
		}
		if (tuPianFragment != null) {
			fragmentTransaction.hide(tuPianFragment);
		}
		switch (checkedId) {
		case R.id.jibing_zonglan_rb_jiben:
			if (jiBenFragment == null) {
				jiBenFragment = new JiBenFragment();
				jiBenFragment.setArguments(data);
				fragmentTransaction.add(R.id.jibing_zonglan_content, jiBenFragment);
			} else {
				fragmentTransaction.show(jiBenFragment);
			}
			break;
		case R.id.jibing_zonglan_rb_zhinan:
			if (zhiNanFragment == null) {
				// ZhiNanFragment reads the disease id from a static field, so the id is set before
				// the fragment is made.
				ZhiNanFragment.typeid = id;
				zhiNanFragment = new ZhiNanFragment();
				fragmentTransaction.add(R.id.jibing_zonglan_content, zhiNanFragment);
			} else {
				fragmentTransaction.show(zhiNanFragment);
			}
			break;
		case R.id.jibing_zonglan_rb_tupian:
			if (tuPianFragment == null) {
				// Cleared first so that pictures from an earlier disease screen do not stay in the
				// shared static list.
				TuPianFragment.tupianList.clear();
				TuPianFragment.tupianList.addAll(tupianList);
				tuPianFragment = new TuPianFragment();
				fragmentTransaction.add(R.id.jibing_zonglan_content, tuPianFragment);
			} else {
				fragmentTransaction.show(tuPianFragment);
			}
			break;
		}
		fragmentTransaction.commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.jibing_zonglan_back:
			finish();
			break;
		case R.id.jibing_zonglan_shoucang:
			// "jb" is the favourite type for diseases.
			shoucang("jb", id, iv_sc);
			break;
		}
	}
}

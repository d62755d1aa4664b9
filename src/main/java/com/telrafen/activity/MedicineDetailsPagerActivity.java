/*
 * Medicine detail screen whose ViewPager holds overview, instructions, buy and review pages. The
 * adapter receives the titles, a shared title-to-fragment map and the medicine id from the "id"
 * extra. Pages call back through public methods: the bean setters store loaded drug info for
 * sharing, setTempData stores nearby pharmacies and tells the buy page, and chengToPager switches
 * pages. Results for request code 1 are forwarded to the buy page.
 */
package com.telrafen.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.telrafen.BaseActivity;
import com.telrafen.adapter.SimpleFragmentPagerAdapter;
import com.telrafen.bean.DrugInfo2016_1_Bean;
import com.telrafen.bean.DrugInfo2016_2_Bean;
import com.telrafen.bean.MyPoiInfo;
import com.telrafen.fragment.medicine.MedicineDetail_3_Fragment;
import com.caldador.medicine.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 药品详情（概况、说明书、购买、评价）
 *
 */
public class MedicineDetailsPagerActivity extends BaseActivity {

	/** 定位到的附近药店，附近药店页面直接读取 */
	public static List<MyPoiInfo> tempData = new ArrayList<MyPoiInfo>();

	private String[] titles = { "概况", "说明书", "购买", "评价" };
	/**
	 * Keyed by page title; the buy page is looked up with titles[2] and is absent until it has
	 * been put in the map.
	 */
	private HashMap<String, Fragment> fragments = new HashMap<String, Fragment>();
	private ViewPager viewPager;
	private DrugInfo2016_1_Bean info2016_1_bean;
	private DrugInfo2016_2_Bean info2016_2_bean;

	@Override
	protected void initView() {
		setContentView(R.layout.medicine_details_pager_ac);
		findViewById(R.id.medicine_details_back).setOnClickListener(this);
		findViewById(R.id.medicine_details_zixun).setOnClickListener(this);
		// 每个药品页从空的附近药店开始，定位后重新计算
		tempData = new ArrayList<MyPoiInfo>();
		viewPager = (ViewPager) findViewById(R.id.medicine_details_pager);
	}

	@Override
	protected void initData() {
		viewPager.setAdapter(new SimpleFragmentPagerAdapter(getSupportFragmentManager(), this, titles,
				fragments, getIntent().getStringExtra("id")));
		// Three offscreen pages, so all four fragments stay alive once created.
		viewPager.setOffscreenPageLimit(titles.length - 1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.medicine_details_back:
			finish();
			break;
		case R.id.medicine_details_zixun:
			// Consulting needs a login; otherwise the login screen opens.
			if (USER_ID.equals("")) {
				Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
				startActivity(new Intent(this, loginActivity.class));
			} else {
				startActivity(new Intent(this, ZiXunActivity.class).putExtra("id", getIntent().getStringExtra("id")));
			}
			break;
		}
	}

	public void chengToPager(int i) {
		viewPager.setCurrentItem(i);
	}

	public void setTempData(List<MyPoiInfo> data) {
		// Copies the list, so later changes to the caller's list do not reach tempData.
		tempData = new ArrayList<MyPoiInfo>(data);
		Fragment fragment = fragments.get(titles[2]);
		// instanceof is also false for null, so before the buy page exists only the static list
		// changes.
		if (fragment instanceof MedicineDetail_3_Fragment) {
			((MedicineDetail_3_Fragment) fragment).addLocationData();
		}
	}

	/** 还没有定位数据时返回null */
	public List<MyPoiInfo> getTempData() {
		// An empty list is reported as null; callers test for null rather than for emptiness.
		return tempData.size() > 0 ? tempData : null;
	}

	public void setInfo2016_1_bean(DrugInfo2016_1_Bean bean) {
		info2016_1_bean = bean;
	}

	public void setInfo2016_2_bean(DrugInfo2016_2_Bean bean) {
		info2016_2_bean = bean;
	}

	/**
	 * 分享药品
	 */
	public void getFenXiangInfo() {
		// The overview bean arrives asynchronously; until it is set, sharing only shows a wait
		// toast.
		if (info2016_1_bean == null) {
			Toast.makeText(this, "药品信息加载中，请稍后", Toast.LENGTH_SHORT).show();
			return;
		}
		StringBuilder text = new StringBuilder("【黄药师】");
		text.append(info2016_1_bean.getCommonname());
		// The trade name is added in full-width parentheses only when non-empty. For example,
		// common name A and trade name B give "…A（B）", followed by the indication on a new line
		// when there is one.
		if (!TextUtils.isEmpty(info2016_1_bean.getTradename())) {
			text.append("（").append(info2016_1_bean.getTradename()).append("）");
		}
		if (!TextUtils.isEmpty(info2016_1_bean.getIndication())) {
			text.append("\n").append(info2016_1_bean.getIndication());
		}
		text.append("\nmed-service.example:8080/med/t.jsp?f=app");
		Intent intentItem = new Intent(Intent.ACTION_SEND);
		intentItem.setType("text/plain");
		intentItem.putExtra(Intent.EXTRA_SUBJECT, "黄药师");
		intentItem.putExtra(Intent.EXTRA_TEXT, text.toString());
		intentItem.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(Intent.createChooser(intentItem, "分享"));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 购物车页面是从Activity启动的，结果转给购买页
		if (requestCode == 1) {
			// Null if the buy page has not been created yet.
			Fragment fragment = fragments.get(titles[2]);
			if (fragment != null) {
				fragment.onActivityResult(requestCode, resultCode, data);
			}
		}
	}
}

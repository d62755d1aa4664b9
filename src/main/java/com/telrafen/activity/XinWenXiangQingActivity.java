/*
 * Loads one news item by the "cjid" intent extra and the member id, then hands its content, like
 * state and favourite state to a JiBenFragment placed in the content container. The reply's info
 * field chooses the outcome: "true" builds the fragment, "false" reports the item missing, and
 * anything else gives a generic failure. ftitle is kept from the reply so that getFenXiangInfo can
 * share it later.
 */
package com.telrafen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.telrafen.BaseActivity;
import com.telrafen.fragment.disease.JiBenFragment;
import com.telrafen.util.JsonUtil;
import com.telrafen.view.CustomProgressDialog;
import com.caldador.medicine.R;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资讯详情
 *
 */
public class XinWenXiangQingActivity extends BaseActivity {

	private String cjid;
	/**
	 * Starts empty, so sharing before the load finishes sends only the app tag and link.
	 */
	private String ftitle = "";

	@Override
	protected void initView() {
		setContentView(R.layout.xinwen_xiangqing_ac);
		cjid = getIntent().getStringExtra("cjid");
		findViewById(R.id.xinwen_xiangqing_back).setOnClickListener(this);
		progressDialog = new CustomProgressDialog(this);
	}

	@Override
	protected void initData() {
		progressDialog.show();
		params = new AjaxParams();
		params.put("cjid", cjid);
		params.put("memberid", USER_ID);
		fh.configCharset("gb2312");
		fh.post("http://www.medicine-news.example:8080/med/android/newsinfo.jsp", params, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				progressDialog.dismiss();
				try {
					JSONObject object = new JSONObject(t);
					String info = JsonUtil.getJsonStringValeByKey(object, "info");
					if (info.equals("true")) {
						ftitle = JsonUtil.getJsonStringValeByKey(object, "cjtitle");
						Bundle bundle = new Bundle();
						bundle.putString("content", JsonUtil.getJsonStringValeByKey(object, "content"));
						bundle.putString("news", JsonUtil.getJsonStringValeByKey(object, "news"));
						// Only the exact value "yes" counts as true; any other value gives false.
						bundle.putBoolean("hasShouCang", "yes".equals(JsonUtil.getJsonStringValeByKey(object, "isfav")));
						bundle.putBoolean("islike", "yes".equals(JsonUtil.getJsonStringValeByKey(object, "islike")));
						// Unlike the string reads, getInt throws when liketotal is missing or not
						// a number, which lands in the catch below.
						bundle.putInt("likeTotal", object.getInt("liketotal"));
						bundle.putString("cjid", cjid);
						bundle.putString("ftitle", ftitle);
						bundle.putString("showoperationben", "true");
						JiBenFragment jiBenFragment = new JiBenFragment();
						jiBenFragment.setArguments(bundle);
						// Replacing rather than adding means a second successful load swaps the
						// fragment instead of stacking another.
						fragmentManager = getSupportFragmentManager();
						fragmentManager.beginTransaction().replace(R.id.xinwen_xiangqing_content, jiBenFragment).commit();
					} else if (info.equals("false")) {
						Toast.makeText(XinWenXiangQingActivity.this, "资讯不存在", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(XinWenXiangQingActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					Toast.makeText(XinWenXiangQingActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				progressDialog.dismiss();
				Toast.makeText(XinWenXiangQingActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.xinwen_xiangqing_back:
			finish();
			break;
		}
	}

	/**
	 * 分享资讯
	 */
	public void getFenXiangInfo() {
		// Opens the system chooser with plain text made of the tag, the title from the last load
		// and the app link; FLAG_ACTIVITY_NEW_TASK is set on the shared intent, not on the
		// chooser.
		Intent intentItem = new Intent(Intent.ACTION_SEND);
		intentItem.setType("text/plain");
		intentItem.putExtra(Intent.EXTRA_SUBJECT, "黄药师");
		intentItem.putExtra(Intent.EXTRA_TEXT, "【黄药师】" + ftitle + "\nmed-service.example:8080/med/t.jsp?f=app");
		intentItem.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(Intent.createChooser(intentItem, "分享"));
	}
}

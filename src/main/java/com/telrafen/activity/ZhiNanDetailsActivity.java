/*
 * Shows one guide fetched by the "id" extra and lets the user favourite or download it. initData
 * posts the id and member id, and on info "true" fills the title, the HTML content, the favourite
 * icon and the download url. xiazai later uses the title and url from that reply, so until the
 * load succeeds it only shows 暂无可下载的指南. The favourite tap goes to the inherited shoucang with the
 * type "zn".
 */
package com.telrafen.activity;

import android.os.Environment;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telrafen.BaseActivity;
import com.telrafen.util.JsonUtil;
import com.telrafen.view.CustomProgressDialog;
import com.caldador.medicine.R;

import java.io.File;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 指南详情
 *
 */
public class ZhiNanDetailsActivity extends BaseActivity {

	private String id;
	/**
	 * Both stay empty until a successful load; an empty url is how xiazai knows there is nothing
	 * to download.
	 */
	private String title = "";
	private String url = "";
	private TextView tv_title, tv_content;
	private ImageView iv_sc;

	@Override
	protected void initView() {
		setContentView(R.layout.zhinan_details_activity);
		id = getIntent().getStringExtra("id");
		findViewById(R.id.zhinan_details_back).setOnClickListener(this);
		findViewById(R.id.zhinan_details_xiazai).setOnClickListener(this);
		iv_sc = (ImageView) findViewById(R.id.zhinan_details_shoucang);
		iv_sc.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.zhinan_details_title);
		tv_content = (TextView) findViewById(R.id.zhinan_details_content);
		progressDialog = new CustomProgressDialog(this);
	}

	@Override
	protected void initData() {
		progressDialog.show();
		params = new AjaxParams();
		params.put("id", id);
		params.put("memberid", USER_ID);
		fh.configCharset("gb2312");
		fh.post("http://www.medguide.example:8080/med/android/guideinfo.jsp", params, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				progressDialog.dismiss();
				try {
					JSONObject object = new JSONObject(t);
					String info = JsonUtil.getJsonStringValeByKey(object, "info");
					if (info.equals("true")) {
						title = JsonUtil.getJsonStringValeByKey(object, "title");
						url = JsonUtil.getJsonStringValeByKey(object, "url");
						tv_title.setText(title);
						// Content arrives as HTML and is rendered as styled text in the TextView.
						tv_content.setText(Html.fromHtml(JsonUtil.getJsonStringValeByKey(object, "content")));
						// The inherited hasShouCang flag is set from the server's answer, and the
						// icon is chosen from it: icon_sc_02 when favourited, icon_sc_01
						// otherwise.
						hasShouCang = "yes".equals(JsonUtil.getJsonStringValeByKey(object, "isfav"));
						iv_sc.setBackgroundResource(hasShouCang ? R.drawable.icon_sc_02 : R.drawable.icon_sc_01);
					} else if (info.equals("false")) {
						Toast.makeText(ZhiNanDetailsActivity.this, "指南不存在", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(ZhiNanDetailsActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					Toast.makeText(ZhiNanDetailsActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				progressDialog.dismiss();
				Toast.makeText(ZhiNanDetailsActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.zhinan_details_back:
			finish();
			break;
		case R.id.zhinan_details_shoucang:
			// Passes the type code, this guide's id and the icon view to the inherited favourite
			// handler.
			shoucang("zn", id, iv_sc);
			break;
		case R.id.zhinan_details_xiazai:
			xiazai();
			break;
		}
	}

	/**
	 * 下载指南到 /Medicine/zhinan，在“已下载”中查看
	 */
	private void xiazai() {
		if (url.equals("")) {
			Toast.makeText(this, "暂无可下载的指南", Toast.LENGTH_SHORT).show();
			return;
		}
		// This is the same folder YiXiaZaiActivity lists; mkdirs does nothing when it already
		// exists.
		File dir = new File(Environment.getExternalStorageDirectory() + "/Medicine/zhinan");
		dir.mkdirs();
		// Slashes in the title are replaced so it stays one file name, e.g. 指南A/B becomes
		// 指南A_B.html; an existing file stops a repeat download.
		File file = new File(dir, title.replace("/", "_") + ".html");
		if (file.exists()) {
			Toast.makeText(this, "该指南已下载", Toast.LENGTH_SHORT).show();
			return;
		}
		progressDialog.show();
		// The relative url is joined to the server root, and the false flag turns off resuming a
		// partial file.
		fh.download("http://www.medguide.example:8080" + url, file.getAbsolutePath(), false, new AjaxCallBack<File>() {
			@Override
			public void onSuccess(File t) {
				progressDialog.dismiss();
				Toast.makeText(ZhiNanDetailsActivity.this, "下载成功", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				progressDialog.dismiss();
				Toast.makeText(ZhiNanDetailsActivity.this, "下载失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
}

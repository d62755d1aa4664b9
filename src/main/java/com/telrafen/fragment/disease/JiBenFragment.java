/*
 * Shows one article's body in a WebView, loaded from a URL or from inline HTML, with favourite and
 * like toggles and a list of related news, all filled from the fragment's arguments. onCreateView
 * must call initView before initData, because initData writes into the WebView, the favourite icon
 * and the like views that initView looks up. After the arguments are read, a JSON string of
 * related items is parsed into xinWenBeans, and the ListView is then stretched to the full height
 * of its rows. Link taps inside the page open a drug search, and news rows open the news detail
 * screen. The favourite and like buttons post to the server and change their local state only when
 * the reply reports success.
 */
package com.telrafen.fragment.disease;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telrafen.BaseActivity;
import com.telrafen.activity.XinWenXiangQingActivity;
import com.telrafen.activity.ZhiNanYaoPinActivity;
import com.telrafen.activity.loginActivity;
import com.telrafen.adapter.HomeXinWenAdapter;
import com.telrafen.bean.XinWenBean;
import com.telrafen.fragment.BaseFragment;
import com.telrafen.util.JsonUtil;
import com.telrafen.view.CustomProgressDialog;
import com.caldador.medicine.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JiBenFragment extends BaseFragment implements AdapterView.OnItemClickListener{

	private WebView webView;// 显示WebView的组件
	private ImageView iv_sc;// 显示收藏按钮
	private String content = "";// 传入的简介数据
	private String xinwen_url = "";// 资讯的URL
	private String news="";
	private Intent intentYandJ = new Intent();
	private HomeXinWenAdapter adapter;
	private ListView newsListView;// 新闻栏目列表
	private RelativeLayout re_gengduo;// 点击更多
	private ArrayList<XinWenBean> xinWenBeans = new ArrayList<XinWenBean>();
	private String cjid;// 发布咨询弹出来的操作分享UI需传入的字段（资讯ID）
	private String showoperationben;// 发布资询弹出来的操作分享UI
	private String ftitle;// 弹出来的操作分享UI（简介的标题）

	private boolean hasShouCang = false;
	private boolean islike = false;
	private int likeTotal=0;
	private CheckBox imgLike;
	private TextView txtLike;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The request timeout is set to 10*1000 = 10000, in the unit configTimeout takes.
		fh.configTimeout(10*1000);
		progressDialog=new CustomProgressDialog(getActivity());
		initView(inflater);
		// Without arguments every field keeps its default: empty strings, false, 0 and null ids.
		// initData then loads nothing into the WebView.
		Bundle bundle = getArguments();
		if (bundle != null) {
			xinwen_url = getArguments().getString("xinwen_url");
			content = getArguments().getString("content");
			news = getArguments().getString("news");
			hasShouCang = getArguments().getBoolean("hasShouCang");
			islike = getArguments().getBoolean("islike");
			likeTotal = getArguments().getInt("likeTotal");
			cjid = getArguments().getString("cjid");
			ftitle = getArguments().getString("ftitle");
			showoperationben = getArguments().getString("showoperationben");
		}

		initData();

		operation_btn = (LinearLayout)view.findViewById(R.id.operation_btn);

		line1 = (ImageView)view.findViewById(R.id.line1);
		line2 = (ImageView)view.findViewById(R.id.line2);
		line3 = (ImageView)view.findViewById(R.id.line3);
		line4 = (ImageView)view.findViewById(R.id.line4);

		// The share bar shows only when the argument is exactly "true". Any other value, null
		// included, shows the four separator lines instead.
		if("true".equals(showoperationben)){
			operation_btn.setVisibility(View.VISIBLE);
			line1.setVisibility(View.GONE);
			line2.setVisibility(View.GONE);
			line3.setVisibility(View.GONE);
			line4.setVisibility(View.GONE);
		}else {
			operation_btn.setVisibility(View.GONE);
			line1.setVisibility(View.VISIBLE);
			line2.setVisibility(View.VISIBLE);
			line3.setVisibility(View.VISIBLE);
			line4.setVisibility(View.VISIBLE);
		}
		re_gengduo = (RelativeLayout)view.findViewById(R.id.re_gengduo);
		newsListView =(ListView)view.findViewById(R.id.newslist);
		adapter = new HomeXinWenAdapter(getActivity(), xinWenBeans);
		newsListView.setAdapter(adapter);
		newsListView.setOnItemClickListener(this);
		System.out.println("news = "+news);
		// The "more" row is hidden when there is no news string or the array is empty. A string
		// that fails to parse is only logged and leaves the row visible.
		if(news==null||"".equals(news)){
			re_gengduo.setVisibility(View.GONE);
		}else {
			try {
				JSONArray jsonArray = new JSONArray (news);
				if(jsonArray.length()>0){
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						XinWenBean xinWenBean = new XinWenBean ();
						xinWenBean.setCjid(JsonUtil.getJsonStringValeByKey(jsonObject ,"cjid"));
						xinWenBean.setCjtitle(JsonUtil.getJsonStringValeByKey(jsonObject ,"cjtitle"));
						xinWenBean.setCjsrc(JsonUtil.getJsonStringValeByKey(jsonObject ,"cjsrc"));
						xinWenBean.setPhoto(JsonUtil.getJsonStringValeByKey(jsonObject ,"photo"));
						xinWenBeans.add(xinWenBean);
					}
					adapter.notifyDataSetChanged();
				}else {
					re_gengduo.setVisibility(View.GONE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}


		// This must run after the list is filled, because the height comes from the adapter's
		// current row count.
		setListViewHeightBasedOnChildren(newsListView);
		return view;

	}

	private ImageView line1;
	private ImageView line2;
	private ImageView line3;
	private ImageView line4;
	private LinearLayout operation_btn;

	/**
	 * A non-empty xinwen_url wins over content. When both are empty the WebView stays blank, while
	 * the icon and like views are still set.
	 */
	private void initData() {
		if (!TextUtils.isEmpty(xinwen_url)) {
			webView.loadUrl(xinwen_url);
		} else if (!TextUtils.isEmpty(content)) {
			// Inline HTML gets the server as its base, so relative links and images in content
			// resolve against it.
			webView.loadDataWithBaseURL("http://www.medicine-server.example:8080", content, "text/html", "utf-8", "");
		}
		if(hasShouCang){
			iv_sc.setBackgroundResource(R.drawable.icon_sc_02);
		}else{
			iv_sc.setBackgroundResource(R.drawable.icon_sc_01);
		}
		imgLike.setChecked(islike);
		txtLike.setText(""+likeTotal);

	}

	private void initView(LayoutInflater inflater) {

		// With a null parent, the root's layout_ attributes are not applied here. The fragment
		// framework attaches the returned view itself.
		view = inflater.inflate(R.layout.jibing_jiben_fragment, null);

		iv_sc = (ImageView) view.findViewById(R.id.title_iv_shoucang);
		iv_sc.setOnClickListener(new MyOnClickListener());

		view.findViewById(R.id.jibing_fenxiang).setOnClickListener(new MyOnClickListener());

		txtLike = (TextView) view.findViewById(R.id.txtLike);
		imgLike = (CheckBox) view.findViewById(R.id.imgLike);
		imgLike.setOnClickListener(new MyOnClickListener());

		webView = (WebView) view.findViewById(R.id.wv_jibing_description);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setUseWideViewPort(false);
		// Every link click is consumed (true is returned), so the page never navigates and the
		// drug list screen opens instead.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {// url就是你点击后的那个url
				String substring="";
				try {
					String url1 = URLDecoder.decode(url, "GB-2312");
					int l = url1.indexOf("?");
					int j = url1.indexOf("=");
					// 取第一个“=”之后的内容作为药品查询关键词
					substring = url1.substring(j+1,url1.length());
					// intentYandJ is a shared field, so each click overwrites the extras left by
					// the click before.
					intentYandJ.putExtra("query",substring);
					intentYandJ.setClass(getActivity(),ZhiNanYaoPinActivity.class);
					intentYandJ.putExtra("flag", "药品列表");
					startActivity(intentYandJ);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				return true;
			}
		});
		// Returning true consumes the long press, which suppresses the WebView's default handling
		// such as text selection.
		webView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {

				return true;
			}
		});
	}

	/**
	 * The index is used on xinWenBeans directly, because this list has no header row.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
		System.out.println("i = "+i);
		Intent intent = new Intent(getActivity(), XinWenXiangQingActivity.class);
		intent.putExtra("cjid", xinWenBeans.get(i).getCjid());
		startActivity(intent);
	}

	/**
	 * Rows come from the fragment's adapter field, so it must be the adapter set on listView.
	 * measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height. For example,
	 * 3 rows of 100 px with a 2 px divider give 300 + 2*2 = 304.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		int len = adapter.getCount(); // listAdapter.getCount()返回数据项的数目
		int totalHeight = 0;
		for (int i = 0, ilen=len; i < ilen; i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = adapter.getView(i, null, listView); // 计算子项View 的宽高
			listItem.measure(0, 0); // 统计所有子项的总高度
			totalHeight +=  listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight+ (listView.getDividerHeight() * (adapter.getCount() - 1));
		listView.setLayoutParams(params); // listView.getDividerHeight()获取子项间分隔符占用的高度
	}

	/**
	 * The handler is stateless and dispatches on view id. One instance is made per view.
	 */
	private class MyOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()){
				case R.id.title_iv_shoucang:
					shoucang();
					break;
				case R.id.imgLike:
					dianzan();
					break;
				case R.id.jibing_fenxiang:

					((XinWenXiangQingActivity)getActivity()).getFenXiangInfo();
					break;
			}
		}
	}

	/**
	 * An empty USER_ID means no one is logged in: a login screen opens and no request is sent.
	 * Otherwise the endpoint is picked from the current state, cancel when already favourited and
	 * add when not.
	 */
	private void  shoucang(){

		if(BaseActivity.USER_ID.equals("")){
			Toast.makeText(getActivity(),"请先登录",Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(getActivity(), loginActivity.class);
			startActivity(intent);
		}else{
			String url = "";
			if(hasShouCang){
				url = "http://www.medicine-server.example:8080/med/android/favouritecancel.jsp";
			}else{
				url = "http://www.medicine-server.example:8080/med/android/favouriteadd.jsp";
			}

			params = new AjaxParams();
			params.put("type", "xw");
			params.put("memberid", BaseActivity.USER_ID);
			params.put("id", cjid);

			progressDialog.show();
			fh.post(url, params, new AjaxCallBack<String>(){
				@Override
				public void onSuccess(String t) {
					progressDialog.dismiss();
					// If the fragment was detached before the reply arrived, the UI is left alone.
					if (getActivity() == null) return;
						try {
							JSONObject obj = new JSONObject(t);
							String info=obj.getString("info");
							// Any info value ending in "true" counts as success. Only then are
							// hasShouCang and the icon flipped, so the local state follows the
							// server.
							if(info.endsWith("true")){
								if(hasShouCang){
									hasShouCang = false;
									iv_sc .setBackgroundResource(R.drawable.icon_sc_01);
									Toast.makeText(getActivity(),"取消收藏成功",Toast.LENGTH_SHORT).show();
								}else{
									hasShouCang = true;
									iv_sc .setBackgroundResource(R.drawable.icon_sc_02);
									Toast.makeText(getActivity(),"收藏成功",Toast.LENGTH_SHORT).show();
								}
							}else{
								if(hasShouCang){

									Toast.makeText(getActivity(),"取消收藏失败",Toast.LENGTH_SHORT).show();
								}else{
									Toast.makeText(getActivity(),"收藏失败",Toast.LENGTH_SHORT).show();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					progressDialog.dismiss();
					if (getActivity() == null) return;
					Toast.makeText(getActivity(),"服务器异常",Toast.LENGTH_SHORT).show();
					// A network failure also closes the host activity.
					getActivity().finish();

				}

			});
		}
	}



	/**
	 * Liking needs a login, as favouriting does. The operation sent is "2" while liked and "1"
	 * otherwise.
	 */
	private void  dianzan(){

		if(BaseActivity.USER_ID.equals("")){
			Toast.makeText(getActivity(),"请先登录",Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(getActivity(), loginActivity.class);
			startActivity(intent);
		}else{

			params = new AjaxParams();
			params.put("ftype", "T_CAIJINEWS");
			params.put("fbussid", cjid);
			params.put("memberid", BaseActivity.USER_ID);
			params.put("operation", islike?"2":"1");
			progressDialog.show();
			fh.post("http://www.medicine-server.example:8080/med/android/praiseadd.jsp", params, new AjaxCallBack<String>(){
				@Override
				public void onSuccess(String t) {
					progressDialog.dismiss();
					if (getActivity() == null) return;
					    // info stays "" if the reply cannot be parsed, and then neither switch
					    // does anything.
					    String info = "";
						try {
							JSONObject obj = new JSONObject(t);
							info = obj.getString("info");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					// Any reply other than "true", "false" or "error" leaves index at -1, so
					// nothing changes.
					int index = -1;
					switch (info){
						case "true":
							index = 0;
							break;
						case "false":
							index = 1;
							break;
						case "error":
							index = 2;
							break;
					}
					// 0 成功  1 失败  2 异常
					switch (index) {
						case 0 :
							if(islike){
								islike = false;
								// For example, a liked article with 5 likes drops to 4 and becomes
								// unliked.
								likeTotal = likeTotal - 1;
								Toast.makeText(getActivity(), "取消点赞成功", Toast.LENGTH_SHORT).show();
							}else{
								islike = true;
								likeTotal = likeTotal + 1;
								Toast.makeText(getActivity(), "点赞成功", Toast.LENGTH_SHORT).show();
							}
							txtLike.setText(""+likeTotal);
							imgLike.setChecked(islike);

							break;
						case 1 :
							if(islike){
								Toast.makeText(getActivity(), "取消点赞失败", Toast.LENGTH_SHORT).show();
							}else{
								Toast.makeText(getActivity(), "点赞失败", Toast.LENGTH_SHORT).show();
							}
							// The CheckBox toggles itself before onClick runs, so after a failure
							// it is set back to the unchanged islike.
							imgLike.setChecked(islike);
							break;
						case 2 :
							Toast.makeText(getActivity(), "网络连接错误", Toast.LENGTH_SHORT).show();
							break;
					}

				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					progressDialog.dismiss();
					if (getActivity() == null) return;
					Toast.makeText(getActivity(),"服务器异常",Toast.LENGTH_SHORT).show();
					getActivity().finish();

				}

			});
		}
	}
}

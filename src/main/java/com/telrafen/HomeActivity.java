/*
 * Home screen that sets up the main menu, sends a one-time install report, checks for an app
 * update, tries an automatic login and shows a rotating banner of server-supplied images. initView
 * must run before initData, because it creates progressDialog, the reused ContentActivity intent
 * and pushcode, which initData and its steps use. The banner list is fetched on a background
 * thread, and each image then downloads on its own thread and reports to mHandler with what 100.
 * When the number of reports equals the number of descriptions, the handler builds either a
 * ViewPager carousel (more than two images) or a horizontal scroll view. imageViewList, maps,
 * loadedImageCount and previousEnabledPosition are shared by these steps.
 */
package com.telrafen;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telrafen.activity.AdvertisementActivity;
import com.telrafen.activity.FuYaoTiXingActivity;
import com.telrafen.activity.SearchListActivity;
import com.telrafen.activity.SettingActivity;
import com.telrafen.activity.ShouCangActivity;
import com.telrafen.activity.loginActivity;
import com.telrafen.content.ContentActivity;
import com.telrafen.util.NetUtil;
import com.telrafen.view.CustomProgressDialog;
import com.telrafen.view.MyHorizontalScrollView;
import com.umeng.message.UmengRegistrar;
import com.caldador.medicine.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;
import net.tsz.afinal.http.HttpHandler;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends BaseActivity{
	
	/**
	 * 页面控件
	 */
	private EditText editText;
	/**
	 * Banner views, looked up in initBanner; they stay null until initData reaches that call.
	 */
	private RelativeLayout advertisement;
	private ViewPager mViewPager;
	private LinearLayout llPointGroup;
	private TextView tvDescription;
	private MyHorizontalScrollView horizontalScrollView;

	/**
	 * 保存imageview的集合
	 */
	private List<ImageView> imageViewList;
	/**
	 * Handle of the APK download, set in downLoadFile so the progress dialog's cancel button can
	 * stop it.
	 */
	private HttpHandler handler;
	
	
	/**
	 * 图片id
	 */
	private int[] imageIds;
	/**
	 * 图片地址
	 */
	private String[] imageUrls;
	/**
	 * 图片文字描述
	 */
	private String[] imageDescriptionArray = {
			"巩俐不低俗，我就不能低俗",
			"扑树又回来啦！再唱经典老歌引万人大合唱",
			"揭秘北京电影如何升级",
			"乐视网TV版大派送",
			"热血屌丝的反杀" };
	/**
	 * Push registration id read at the end of initView and sent by autoLogin as fpushcode.
	 */
	private String pushcode;
	/**
	 * 上一个位置索引
	 */
	private int previousEnabledPosition = 0;
	/**
	 * Polled by the auto-advance thread in setAdData; once onDestroy sets it, the loop ends at its
	 * next check.
	 */
	private boolean isStop =  false;
	/**
	 * Installed versionCode as a string, compared with the id the version service returns.
	 */
	private String version;
	/**
	 * Display width in pixels; each scroll-view image is sized to it so that one image fills one
	 * page.
	 */
	private int mScreenWidth;
	/**
	 * Counts mHandler's what-100 messages, successful or failed; the banner is built when it
	 * reaches imageDescriptionArray.length.
	 */
	int loadedImageCount =0;
	
	/**
	 * 初始化布局
	 */
	@Override
	protected void initView() {
		setContentView(R.layout.home_activity);
		editText = (EditText) findViewById(R.id.et_home);
		findViewById(R.id.home_bt_search).setOnClickListener(this);
		findViewById(R.id.ll1).setOnClickListener(this);
		findViewById(R.id.ll2).setOnClickListener(this);
		findViewById(R.id.ll3).setOnClickListener(this);
		findViewById(R.id.ll4).setOnClickListener(this);
		findViewById(R.id.ll5).setOnClickListener(this);
		findViewById(R.id.ll6).setOnClickListener(this);
		// One ContentActivity intent shared by ll1 to ll3; each click overwrites its "type" extra
		// before starting it.
		intent= new Intent(getApplicationContext(), ContentActivity.class);
		
		/**
		 * 创建接收广播接收者
		 */
		finishReceiver = new BroadcastReceiver() {
			//接收到广播执行的操作
			@Override
			public void onReceive(Context context, Intent intent) {
				// Goes through the finish override below, which unregisters this receiver first.
				finish();
			}
		};
		//注册广播接收者
		registerReceiver(finishReceiver, FINISH_FILTER);
		// Shown in initData and dismissed by the banner, login or error paths, whichever gets
		// there.
		progressDialog = new CustomProgressDialog(this);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);   
		DisplayMetrics outMetrics = new DisplayMetrics();    
		wm.getDefaultDisplay().getMetrics(outMetrics);
		mScreenWidth = outMetrics.widthPixels;
		// Called after the dialog exists and before pushcode is read.
		iniFirstOpen();
		 pushcode = UmengRegistrar.getRegistrationId(this);
		
	}
	
	/**
	 * 发送统计信息
	 */
	private void iniFirstOpen() {
		// Runs only while the flag is false. Only an info value of "true" from the server sets it,
		// so a failed or unparsable reply leaves it false and the report is sent again on the next
		// launch.
		if(!config.getBoolean("isFirstOpen", false)){
			TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			// Device id and line number go into the report as URL-encoded query parameters.
			String imei = telephonyManager.getDeviceId();
			String fmobile = telephonyManager.getLine1Number();
			fh.get("http://www.medicine-server.example:8080/med/android/installstati.jsp?fmobile="+NetUtil.encode(fmobile)+"&fimei="+NetUtil.encode(imei),new AjaxCallBack<String>() {

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					edit.putBoolean("isFirstOpen", false).commit();
					super.onFailure(t, errorNo, strMsg);
				}

				@Override
				public void onSuccess(String t) {
					System.out.println("第一次打开："+t);
					try {
						JSONObject object = new JSONObject(t);
						String info =object.getString("info");
						// For example a reply of {"info":"true"} stores true; any other info value
						// or a missing key stores false.
						if(info.equals("true")){
							edit.putBoolean("isFirstOpen", true).commit();
						}else{
							edit.putBoolean("isFirstOpen", false).commit();	
						}
					} catch (JSONException e) {
						edit.putBoolean("isFirstOpen", false).commit();
						e.printStackTrace();
					}
					super.onSuccess(t);
				}});
		}
	}

	/**
	 * 图片数量不超过2张时，用滚动视图显示轮播
	 */
	protected void setTempAdData() {
		// One 5x5 indicator dot per description, 5px apart, disabled (grey) until selected.
		for(int i=0;i<imageDescriptionArray.length;i++){
			View view = new View(this);
			view.setBackgroundResource(R.drawable.point_background);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(5, 5);
			params.leftMargin=5;
			view.setEnabled(false);//默认灰色
			view.setLayoutParams(params);
			llPointGroup.addView(view);
		}
		// Posted rather than run directly, so this runs on the main thread after the current
		// message: it dismisses the dialog, shows the first description and lights dot 0.
		mHandler.post(new Runnable() {
			public void run() {
				progressDialog.dismiss();
				tvDescription.setText(imageDescriptionArray[0]);
				llPointGroup.getChildAt(0).setEnabled(true);
				previousEnabledPosition = 0;
			}
		});
		// The scroll view's first child is cast to LinearLayout, and images are appended in list
		// order, so index i pairs with imageIds[i].
		for (int i = 0; i < imageViewList.size(); i++) {
			//设置滚动视图内容
			((LinearLayout)horizontalScrollView.getChildAt(0)).addView(imageViewList.get(i));
		}
		
	}
	/**
	 * 图片渐换布局判定
	 */
	protected void setAdData() {
		// Called from mHandler once every image has reported.
		progressDialog.dismiss();
		System.out.println("有几张图片:"+imageViewList.size());
		/**
		 * 设置滚动点
		 */
		for(int i=0;i<imageDescriptionArray.length;i++){
			View view = new View(this);
			view.setBackgroundResource(R.drawable.point_background);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(5, 5);
			params.leftMargin=5;
			view.setEnabled(false);//默认灰色
			view.setLayoutParams(params);
			
			llPointGroup.addView(view);
		}
		//设置适配器；
		mViewPager.setAdapter(new MyAdapter());
		// Advances the pager by one page every 2 seconds until isStop is set; setCurrentItem is
		// posted to the UI thread because view calls must run there.
		final Thread mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				while(isStop==false){
					SystemClock.sleep(2000);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
						}
					});
				}
			}
		});
		mThread.start();
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Maps the virtual page to an image; with 3 images, page 30001 gives 30001 % 3 =
				// 1, the second description and dot.
				int newPosition =position%imageViewList.size();
				tvDescription.setText(imageDescriptionArray[newPosition]);
				// 设置描述文字 原理：图片下标同文字下标一致，并且都是从位置0开始
				// 把之前的enable设置为false
				llPointGroup.getChildAt(previousEnabledPosition).setEnabled(false);
				llPointGroup.getChildAt(newPosition).setEnabled(true);
				previousEnabledPosition = newPosition;
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// Starts far from page 0 at a multiple of the image count, so the user can swipe backward
		// and position % size is 0; with 3 images this is page 30000.
		mViewPager.setCurrentItem(imageViewList.size()*10000);
		System.out.println("走完程序了");
	}
		
	/**
	 * 初始化轮播图
	 */
	private void initBanner() {
		advertisement= (RelativeLayout) findViewById(R.id.advertisement);
		mViewPager=(ViewPager) advertisement.findViewById(R.id.viewpager);
		llPointGroup= (LinearLayout) advertisement.findViewById(R.id.ll_point_group);
		tvDescription= (TextView) advertisement.findViewById(R.id.tv_image_description);
		horizontalScrollView = (MyHorizontalScrollView) advertisement.findViewById(R.id.ho_sc);
		// The scroll view reports its current page through a what-10086 message; the handler
		// subtracts one from arg1, so the index is taken as 1-based.
		horizontalScrollView.setOnChengeCurrentView(new MyHorizontalScrollView.onChengeCurrentView() {
			@Override
			public void currentView(int currentIndex) {
				Message msg =mHandler.obtainMessage();
				msg.arg1=currentIndex;
				msg.what=10086;
				mHandler.sendMessage(msg);
			}
		});
		horizontalScrollView.setOnClickItemListener(new MyHorizontalScrollView.onClickItemListener() {
			
			@Override
			public void onClick(int index) {
				// Index is used directly on imageIds, whose order matches the scroll view's
				// children.
				Intent intent = new Intent(HomeActivity.this,AdvertisementActivity.class);
				intent.putExtra("id", imageIds[index]);
				startActivity(intent);
			}
		});
		//初始化数据
		imageViewList = new ArrayList<ImageView>();
		//从服务器获取图片
		initBannerData();
		
		
	}
	/**
	 * 从服务器读取广告图片
	 */
	private void initBannerData() {
		// Network I/O runs off the main thread; the parsed arrays are then filled from this
		// thread.
		new Thread(){
			@Override
			public void run() {
				String res = "";
				try {
				HttpClient httpClient =new DefaultHttpClient();
				HttpGet httpGet =new HttpGet("http://www.medicine-server.example:8080/med/android/product_sy_list.jsp");
				HttpResponse httpResponse = httpClient.execute(httpGet);
				HttpEntity httpEntity = httpResponse.getEntity();
				InputStream inputStream = httpEntity.getContent();
				BufferedReader br=new BufferedReader(new InputStreamReader(inputStream,"gb-2312"));
				String line = null;
				// Appends every line with no separator, which is enough for JSON.
				for(;(line=br.readLine())!=null;res +=line);
				inputStream.close();
				
				try {
					System.out.println(res);
					// Expected shape: element 0 carries info, each later element is an item with
					// id, url and fname. For example, 4 elements give 3 items and arrays of length
					// 3.
					JSONArray jsonArray = new JSONArray(res);
					String info = jsonArray.getJSONObject(0).getString("info");
					if(info.equals("true")){
						imageIds = new int[jsonArray.length()-1];
						imageUrls= new String[jsonArray.length()-1];
						// Replaces the placeholder descriptions, so dot count, image count and
						// loadedImageCount's target all become the item count.
						imageDescriptionArray= new String[jsonArray.length()-1];
						for(int i=1;i<jsonArray.length();i++){
							imageIds[i-1]=jsonArray.getJSONObject(i).getInt("id");
							imageUrls[i-1]= jsonArray.getJSONObject(i).getString("url");
							imageDescriptionArray[i-1]=jsonArray.getJSONObject(i).getString("fname");
						}
						// Three or more items use the ViewPager carousel; otherwise the scroll
						// view. mHandler applies the same threshold.
						if(imageIds.length>2){
							getImageData();
						}else{
							getTempImageData();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A parse error ends the banner load; only the progress dialog is dismissed.
					progressDialog.dismiss();
				}
				} catch (Exception e) {
				e.printStackTrace();
				progressDialog.dismiss();
				}
			}}.start();
	}
	
	/**
	 * 补充轮播图下载数据
	 */
	protected void getTempImageData() {
		// One image view per item, in item order, each as wide as the screen so the scroll view
		// pages one image at a time.
		for (int i = 0; i < imageDescriptionArray.length; i++) {
			ImageView iv = new ImageView(this);
			LinearLayout.LayoutParams ivParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			iv.setLayoutParams(ivParams);
			iv.getLayoutParams().width=mScreenWidth;
			// The server gives relative paths, so the host prefix is prepended here.
			getimageView(iv, "http://www.medicine-server.example:8080"+imageUrls[i]);
			System.out.println("出事创建的："+iv.toString());
			imageViewList.add(iv);
		}
	}
	
	/**
	 * 开始轮播图下载数据
	 */
	protected void getImageData() {
		for (int i = 0; i < imageDescriptionArray.length; i++) {
			ImageView iv = new ImageView(this);
			// Fill-parent ViewPager layout params, so each page shows one stretched image.
			ViewPager.LayoutParams ivParams = new ViewPager.LayoutParams();
			ivParams.width=ViewGroup.LayoutParams.MATCH_PARENT;
			ivParams.height=ViewGroup.LayoutParams.MATCH_PARENT;
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			iv.setLayoutParams(ivParams);
			getimageView(iv, "http://www.medicine-server.example:8080"+imageUrls[i]);
			System.out.println("出事创建的："+iv.toString());
			imageViewList.add(iv);
		}
				System.out.println("走出循环");
	
	}
	/**
	 * 异步线程加载图片
	 */
	private void getimageView(final ImageView iv, final String url) {
		// One thread per image; each sends exactly one what-100 message, on success or failure,
		// which the completion count relies on.
		new Thread(){
			public void run() {
				System.out.println("当前线程"+Thread.currentThread().getName());
				try {
					URL myFileURL;
					Bitmap bitmap=null;
					myFileURL = new URL(url);
					HttpURLConnection conn = (HttpURLConnection) myFileURL.openConnection();
					// Connection attempts give up after 6 seconds and fall into the catch path.
					conn.setConnectTimeout(6000);
					conn.setDoInput(true);
					conn.setUseCaches(false);
					InputStream is = conn.getInputStream();
					// If decoding yields null, bitmap.toString() below throws and the catch path
					// sends the empty message.
					bitmap=BitmapFactory.decodeStream(is);
					is.close();
					
					Message msg = mHandler.obtainMessage();
					Bundle data =new Bundle();
					data.putParcelable("bitmap", bitmap);
					// Only the bitmap travels in the Bundle, so its string form is the key the
					// handler uses to find the target view.
					maps.put(bitmap.toString(), iv);
					msg.setData(data);
					msg.what=100;
					System.out.println("下载线程中的："+iv.toString()+"配对："+bitmap.toString());
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(100);// 图片失败也计数，其余图片照常展示
				}
			};
		}.start();
	}

	@Override
	protected void initData() {
		// The Medicine folder is where downLoadFile saves the update APK.
		File fileDir = Environment.getExternalStorageDirectory();
		File tmpFile = new File(fileDir + "/Medicine");
		if (!tmpFile.exists()){
			tmpFile.mkdir();
		}
		// Checked again after mkdir: if the folder still does not exist, only a toast is shown and
		// the update, login and banner steps are skipped.
		if (!tmpFile.exists()){
			Toast.makeText(this, "文件夹创建失败", Toast.LENGTH_SHORT).show();
		}else{
			// Dialog first, then update check, auto-login and banner; the three requests finish in
			// any order.
			progressDialog.show();
			update();
			autoLogin();
			initBanner();
		}
	}

	/**
	 * 自动登陆
	 */
	private void autoLogin() {
		// Runs only when automatic login was stored as enabled; credentials come from the same
		// preferences.
		if(config.getBoolean("autoLogin", false)){
			params = new AjaxParams();
			params.put("username",config.getString("username", ""));
			params.put("password", config.getString("password",""));
			params.put("fsystem", "android");
			params.put("fpushcode",pushcode);
			fh.configCharset("gb-2312");
			fh.post("http://www.medicine-server.example:8080/med/android/login.jsp", params, new AjaxCallBack<String>() {

				// Login failures are ignored; the user stays logged out, so USER_ID keeps whatever
				// BaseActivity holds.
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
				}

				@Override
				public void onSuccess(String t) {
					try {
						JSONObject object = new JSONObject(t);
						System.out.println(t);
						String info=object.getString("info");
						// On success the static user and order fields are filled in this order. A
						// missing key throws JSONException, leaving fields after it unset while
						// earlier ones keep their new values.
						if(info.equals("true")){
							progressDialog.dismiss();
							USER_ID=String.valueOf(object.getInt("id"));
							USER_NAME=config.getString("username", "");
							ORDER_FMOBILE = object.getString("order_fmobile");
							ORDER_FCONTACTOR = object.getString("order_fcontactor");
							ORDER_FADDRESS = object.getString("order_faddress");
							ORDER_AREA = object.getString("order_area");
							ORDER_PROVINCE = object.getString("order_province");
							ORDER_CITY = object.getString("order_city");
							ORDER_PROVINCENAME = object.getString("order_provincename");
							ORDER_CITYNAME = object.getString("order_cityname");
							ORDER_AREANAME = object.getString("order_areaname");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	

	}
		
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_bt_search:
			// The search button always searches the same fixed target type.
			Search(editText.getText().toString(), "药品");
			break;
		case R.id.ll1:
			intent.putExtra("type", "药品分类");
			startActivity(intent);
			break;
		case R.id.ll2:
			intent.putExtra("type", "治疗指南");
			startActivity(intent);
			break;
		case R.id.ll3:
			intent.putExtra("type", "附近查询");
			startActivity(intent);
			break;
		case R.id.ll4:
			Intent fuYaoIntent = new Intent(getApplicationContext(),FuYaoTiXingActivity.class);
			startActivity(fuYaoIntent);
			break;

		// My-favourites needs a logged-in user, meaning USER_ID is non-empty, which autoLogin or
		// the login screen provides.
		case R.id.ll5:
			//我的收藏

			if(BaseActivity.USER_ID.equals("")){
				//用户没有没有等陆，弹出提示，等陆
				Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
				Intent loginIntent = new Intent(this, loginActivity.class);
				startActivity(loginIntent);
			}else{
				Intent favoriteIntent = new Intent(getApplicationContext(),ShouCangActivity.class);
				favoriteIntent.putExtra("type", "yp");
				startActivity(favoriteIntent);
			}
			break;
			
		case R.id.ll6:
			//设置
			Intent set = new Intent(getApplicationContext(),SettingActivity.class);
			startActivity(set);
			break;

		default:
			break;
		}
	}

	/**
	 * 搜索查看数据
	 */
	private void Search(String content,String targetType) {
		// Only an exactly empty string is rejected; input is not trimmed, so a single space is
		// searched.
		if (content.equals("")) {
			Toast.makeText(this, "请输入要查询的内容", Toast.LENGTH_SHORT).show();
		}else {
			Intent searchIntent = new Intent(this, SearchListActivity.class);
			searchIntent.putExtra("target", targetType);
			searchIntent.putExtra("query", content);
			startActivity(searchIntent);
		}
	}

	/**
	 * 重写finish方法，注销广播接收者
	 */
	@Override
	public void finish() {
		// Balances registerReceiver in initView and must run before super.finish.
		unregisterReceiver(finishReceiver);
		super.finish();
	}

	/** 
	 * 检测更新
	 */
	protected void update() {
		try {
			PackageManager manager = getPackageManager();
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			// versionCode, an integer, is compared as text with the server id.
			version = String.valueOf(info.versionCode);
			fh.configCharset("gb2312");
			fh.get("http://www.medicine-server.example:8080/med/android/version.jsp?version="+version, new AjaxCallBack<String>() {
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					Toast.makeText(HomeActivity.this, "检测更新失败", Toast.LENGTH_SHORT).show();
				}
				@Override
				public void onSuccess(String result) {
					try {
						JSONArray arrayGet = new JSONArray(result);
						// Element 0 carries info; element 1 carries id, remark and url for the
						// latest release.
						String msgs = arrayGet.getJSONObject(0).getString("info");
						if ("true".equals(msgs)) {//判断访问服务器结果是否正确
							JSONObject objGets = arrayGet.getJSONObject(1);
							String v = objGets.getString("id");
							// Any difference counts as an update. For example, installed 5 and
							// server id "6" store the release details and show the dialog.
							if (v.equals(version)) {
								Toast.makeText(HomeActivity.this, "版本已是最新", Toast.LENGTH_SHORT).show();
							}else {
								final String remark = objGets.getString("remark");
								final String url = objGets.getString("url");
								// Keeps the pending update's flag, notes and path in preferences
								// so they outlast this screen.
								edit.putBoolean("hasNewVer", true);
								edit.putString("remark", remark);
								edit.putString("url", url);
								edit.commit();
								showDialog(url, remark);
							}
						}else {
							Toast.makeText(HomeActivity.this, "版本已是最新", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						Toast.makeText(HomeActivity.this, "数据解析失败", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}	
			});

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 如果检测到有更新，弹出更新框，选择是否更新
	 */
	protected void showDialog(final String url, final String remark) {
		// Remark text becomes the dialog body; "更新" starts the download and "取消" only closes the
		// dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("更新提示");
		builder.setMessage(remark);
		builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {		
				downLoadFile(url, remark);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {	
					dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * 下载apk 文件
	 */
	protected void downLoadFile(final String url, String remark) {
		final ProgressDialog downPro = new ProgressDialog(this);
		downPro.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		downPro.setTitle("文件下载中...");
		// Saves to a fixed file name inside the Medicine folder created in initData.
		handler = fh.download("http://www.medicine-server.example:8080"+url, Environment.getExternalStorageDirectory()+"/Medicine/meidicine.apk", false, new AjaxCallBack<File>() {
			@Override
			public void onLoading(long count, long current) {
				// Progress is kept in KiB so byte counts fit the int range; a 2,097,152-byte file
				// gives a maximum of 2048.
				downPro.setMax((int)(count/1024));
				downPro.setProgress((int)(current/1024));
			}
			@Override
			public void onSuccess(File t) {
				downPro.dismiss();
				// The APK is installed only if its package name and signatures match this app;
				// otherwise it is deleted and the failure toast is shown.
				if (!matchesInstalledSignature(t)) {
					t.delete();
					Toast.makeText(HomeActivity.this, "文件下载失败", Toast.LENGTH_SHORT).show();
					return;
				}
				Toast.makeText(HomeActivity.this, "文件下载成功", Toast.LENGTH_SHORT).show();
				// Opens the package installer on the downloaded file; NEW_TASK is added as a
				// launch flag.
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(t), "application/vnd.android.package-archive");
				startActivity(intent); 
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				downPro.dismiss();
				System.out.println("文件下载失败"+strMsg);
				Toast.makeText(HomeActivity.this, "文件下载失败", Toast.LENGTH_SHORT).show();
				super.onFailure(t, errorNo, strMsg);
			}
		});

		// handler is assigned before this button is added, so cancel always has a download to
		// stop.
		downPro.setButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				handler.stop();
			}
		});
		downPro.show();
	}

	/**
	 * 校验下载的apk与当前应用包名和签名一致
	 */
	private boolean matchesInstalledSignature(File apk) {
		try {
			PackageManager pm = getPackageManager();
			// Reads package name and signatures from the archive without installing it.
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			// A missing archive record or an empty signature list on either side counts as no
			// match.
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| installed.signatures == null || installed.signatures.length == 0) {
				return false;
			}
			if (!getPackageName().equals(archive.packageName)) {
				return false;
			}
			// Arrays.equals compares the two signature arrays element by element in order, so
			// count and order must both match.
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}
	

	/**
	 * Written by download threads and read on the main thread, hence a concurrent map keyed by
	 * each bitmap's string form.
	 */
	private Map<String,ImageView>maps =new ConcurrentHashMap<>();
	//更新轮播图
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10086://设置图片描述数据
				// arg1 is 1-based; arg1 = 1 shows the first description and lights dot 0.
				tvDescription.setText(imageDescriptionArray[msg.arg1 - 1]);
				llPointGroup.getChildAt(previousEnabledPosition).setEnabled(false);
				llPointGroup.getChildAt(msg.arg1 - 1).setEnabled(true);
				previousEnabledPosition=msg.arg1-1;
				break;
			case 100://设置轮播图
				// Failed downloads count too, so one missing image does not stop the banner from
				// appearing.
				loadedImageCount++;
				Bitmap bitmap = (Bitmap) msg.getData().getParcelable("bitmap");
				if(bitmap!=null){
					ImageView iv = maps.get(bitmap.toString());
					iv.setImageBitmap(bitmap);
				}
				// Fires on the last report; with 5 images the fifth message builds the banner.
				if(loadedImageCount==imageDescriptionArray.length){
					//图片完成加载,切换轮播图
						if(imageDescriptionArray.length>2){
							setAdData();
						}else{
							// Tells the scroll view how many pages it has before its children are
							// added.
							horizontalScrollView.setNumber(imageViewList.size());
							setTempAdData();
						}
					}
				break;
			default:
				break;
			}
		}
	};

	class MyAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			// A near-endless page count lets the carousel keep advancing; positions are reduced
			// modulo the image count.
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * Pages are not removed here; instantiateItem detaches and re-adds the shared view
		 * instead.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			//在Adapter中取得的View就是根据这里的position参数生成的，我们就可以判断当前滑到的是那一页，拿到对应的数据设置数据
			container.removeView(imageViewList.get(position%(imageViewList.size())));
			container.addView(imageViewList.get(position%(imageViewList.size())));
			// Replaces the click listener on each instantiation; it opens the advert for position
			// % imageIds.length.
			imageViewList.get(position%(imageViewList.size())).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					System.out.println(imageIds[position%imageIds.length]);
					Intent intent = new Intent(HomeActivity.this,AdvertisementActivity.class);
					intent.putExtra("id", imageIds[position%imageIds.length]);
					startActivity(intent);
				}
			});
			// Returning the view itself matches isViewFromObject's identity check.
			return imageViewList.get(position%(imageViewList.size()));
		}
	}

	@Override
	protected void onDestroy() {
		// Lets the auto-advance loop stop at its next wake-up.
		isStop=true;
		super.onDestroy();
	}

}

/*
 * Home screen of a medicine app: it wires a search box and four entry tiles, and reports the first
 * launch to the server. Its mHandler 101 case checks for a newer APK, logs in with saved
 * credentials and loads a server-driven advertisement banner. Banner data moves from a background
 * JSON fetch, to one download thread per image, to mHandler on the main thread. There the finished
 * downloads are counted, then either a looping ViewPager (more than two ads) or a horizontal
 * scroll view (two or fewer) is filled. The arrays imageIds, imageUrls and imageDescriptionArray
 * share one index with imageViewList and the dot views in llPointGroup. A downloaded update is
 * checked against this app's signing certificates before it is handed to the package installer.
 */
package com.telrafen;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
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
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telrafen.activity.AdvertisementActivity;
import com.telrafen.activity.FuYaoTiXingActivity;
import com.telrafen.activity.SettingActivity;
import com.telrafen.activity.ShouCangActivity;
import com.telrafen.activity.ZhiNanYaoPinActivity;
import com.telrafen.activity.loginActivity;
import com.telrafen.content.ContentActivity;
import com.telrafen.util.DensityUtil;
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
import java.util.HashSet;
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

/**
 * HandlerLeak lint is suppressed because mHandler is an anonymous inner Handler that holds a
 * reference to the activity.
 */
@SuppressLint("HandlerLeak") public class HomeActivity_P extends BaseActivity{
	private EditText editText;//搜索编辑框
	private HttpHandler handler;
	private ViewPager mViewPager;
	private LinearLayout llPointGroup;
	private TextView tvDescription;
	private RelativeLayout advertisement;
	private List<ImageView> imageViewList;
	/**
	 * Index of the dot currently enabled in llPointGroup; each page change disables this dot
	 * before enabling the new one.
	 */
	private int previousEnabledPosition = 0;
	/**
	 * Set in onDestroy; the auto-advance thread in setAdData checks it after every 2-second sleep.
	 */
	private boolean isStop = false;
	/**
	 * Maps bitmap.toString() to the ImageView the bitmap was downloaded for; it is written from
	 * download threads and read in mHandler, hence the concurrent map.
	 */
	private Map<String, ImageView> maps=new ConcurrentHashMap<String, ImageView>();
	private MyHorizontalScrollView horizontalScrollView;
	/**
	 * Placeholder captions; initBannerData replaces this array with the server's fname values, and
	 * its length then decides the banner mode and the number of dots and downloads.
	 */
	private String[] imageDescriptionArray = {
			"巩俐不低俗，我就不能低俗","扑树又回来啦！再唱经典老歌引万人大合唱",
			"揭秘北京电影如何升级","乐视网TV版大派送","热血屌丝的反杀"};
	private int[] imageIds;
	private String[] imageUrls;
	/**
	 * Counts what=100 messages, successes and failures alike; the banner is built when the count
	 * reaches imageDescriptionArray.length.
	 */
	int loadedImageCount=0;
	private int mScreenWidth;
	private String version;//版本号
	/**
	 * Dot diameter in pixels, 8dp converted for the screen density in initView.
	 */
	private int pointSize;
	/**
	 * Push registration id, sent with the auto-login request.
	 */
	private String pushcode;
	@Override
	protected void initView() {
		setContentView(R.layout.activity_home_p);
		editText=(EditText)findViewById(R.id.et_home);
		pointSize = DensityUtil.dip2px(this, 8);
		findViewById(R.id.home_bt_search).setOnClickListener(this);
		findViewById(R.id.R_id_prl1).setOnClickListener(this);
		findViewById(R.id.R_id_prl2).setOnClickListener(this);
		findViewById(R.id.R_id_prl3).setOnClickListener(this);
		findViewById(R.id.R_id_prl4).setOnClickListener(this);
		// One shared intent serves the four tiles; onClick overwrites its "type" extra before each
		// start.
		intent=new Intent(getApplicationContext(),ContentActivity.class);
		// Any broadcast matching FINISH_FILTER closes this screen; finish() unregisters the
		// receiver.
		finishReceiver=new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				finish();
			}
		};
		registerReceiver(finishReceiver,FINISH_FILTER);
		progressDialog=new CustomProgressDialog(this);
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		// Screen width in pixels, used to size each scroll-view image to one full screen.
		mScreenWidth = outMetrics.widthPixels;
		iniFirstOpen();
		// The keyboard's search action runs the same search as the search button; other actions
		// return false so default handling continues.
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean flag=false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {    
					System.out.println("onEditorAction");
					Search(editText.getText().toString(),"药品");
					flag =  true;
				}
				return flag;
			}
		});	
		pushcode=UmengRegistrar.getRegistrationId(this);
	}
	
	private void iniFirstOpen() {
		// Runs only until the server confirms the install report; every failure path stores false,
		// so the report is retried on the next launch.
		if(!config.getBoolean("isFirstOpen", false)){
			TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			final String imei = telephonyManager.getDeviceId();
			final String fmobile = telephonyManager.getLine1Number();
			String from="";
			try {
			ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(),
			PackageManager.GET_META_DATA); 
			// Channel label read from the manifest meta-data "category"; it stays empty if the
			// package lookup fails.
			from = info.metaData.getString("category"); 
			} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			}
			// Phone number, IMEI and channel are URL-encoded into the query string.
			fh.get("http://app-server.example:8080/med/android/installstati.jsp?fmobile="+NetUtil.encode(fmobile)+"&fimei="+NetUtil.encode(imei)+"&from="+NetUtil.encode(from),new AjaxCallBack<String>() {
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					edit.putBoolean("isFirstOpen", false).commit();
					super.onFailure(t, errorNo, strMsg);
				}
				@Override
				public void onSuccess(String t) {
					System.out.println("第一次打开："+t);
					try {
						JSONObject object=new JSONObject(t);
						// Only a response whose info is the string "true" marks the first open as
						// recorded.
						if(object.getString("info").equals("true")){
							edit.putBoolean("isFirstOpen", true).commit();
						}else{
							edit.putBoolean("isFirstOpen", false).commit();
						}
					} catch (JSONException e) {
						edit.putBoolean("isFirstOpen", false).commit();
						e.printStackTrace();
					}
					super.onSuccess(t);
				}
				
			});
		}
	}
	/**广告不多于两张时，在横向滚动视图中加载图片*/
	protected void setTempAdData() {
		// One dot per ad, all disabled; the posted runnable below enables the first one.
		for (int i = 0; i < imageDescriptionArray.length; i++) {
			View view = new View(this);
			view.setBackgroundResource(R.drawable.point_background);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(pointSize, pointSize);		
			params.leftMargin = 10;
			view.setEnabled(false);
			view.setLayoutParams(params);
			llPointGroup.addView(view);
		}
		// Shows the first caption and dot once the views exist, and hides the dialog shown in the
		// handler's 101 case.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				progressDialog.dismiss();
				tvDescription.setText(imageDescriptionArray[0]);
				llPointGroup.getChildAt(0).setEnabled(true);	
				previousEnabledPosition=0;	
			}
		});
		// The scroll view's first child is a LinearLayout; images are appended in server order, so
		// child i lines up with imageIds[i].
		for (int i = 0; i < imageViewList.size(); i++) {
			((LinearLayout) horizontalScrollView.getChildAt(0)).addView(imageViewList.get(i));
		}
	}
	
	/**广告多于两张时，在ViewPager中轮播图片*/
	protected void setAdData() {
		// Called from mHandler once every download has reported, so all ImageViews exist; the dots
		// are built the same way as in setTempAdData.
		progressDialog.dismiss();
		System.out.println("有几张图片:"+imageViewList.size());
		for (int i = 0; i < imageDescriptionArray.length; i++) {
			View view = new View(this);// 点
			view.setBackgroundResource(R.drawable.point_background);// 点的背景选择器
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(pointSize, pointSize);// 点的宽高
			params.leftMargin = 10;// 每个点之间的左边距
			view.setEnabled(false);// 点默认状态为不可用
			view.setLayoutParams(params);
			llPointGroup.addView(view);// 给线性布局增加小白点
		}
		mViewPager.setAdapter(new MyAdapter());// ViewPager的适配器
		
		// Auto-advance thread: it sleeps 2000 ms, then moves to the next page on the UI thread;
		// once onDestroy sets isStop, it may post one more page change before it exits.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// 每两秒切换一页，直到页面销毁
				while (!isStop) {
					SystemClock.sleep(2000);
					runOnUiThread(new Runnable() {// 在主线程上显示数据
						@Override
						public void run() {
							// Adding one never reaches the end, because the adapter reports
							// Integer.MAX_VALUE pages and paging starts at size*10000.
							int currentItem = mViewPager.getCurrentItem() + 1;
							mViewPager.setCurrentItem(currentItem);// 最大值 2的31次方 -1
						}
					});
				}
			}
		});
		thread.start();
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				// Reduces the unbounded page position to an ad index; with 3 ads, position 30001
				// gives 1, so caption 1 and dot 1 are shown.
				int newPosition = position % imageViewList.size();
				tvDescription.setText(imageDescriptionArray[newPosition]);
				// 上一个点不可用
				llPointGroup.getChildAt(previousEnabledPosition).setEnabled(false);
				// 当前点可用
				llPointGroup.getChildAt(newPosition).setEnabled(true);
				previousEnabledPosition = newPosition;
			}
		});
		// Starting at size*10000 also lets the user swipe backwards; the start is a multiple of
		// the size, so 3 ads start at 30000, which maps to the first ad.
		mViewPager.setCurrentItem(imageViewList.size() * 10000);
		System.out.println("走完程序了");
	}

	private void initBanner() {
		advertisement=(RelativeLayout)findViewById(R.id.advertisement);
		mViewPager = (ViewPager)advertisement.findViewById(R.id.viewpager);
		llPointGroup = (LinearLayout)advertisement.findViewById(R.id.ll_point_group);// 线性布局
		tvDescription = (TextView)advertisement.findViewById(R.id.tv_image_description);// 字体
		horizontalScrollView = (MyHorizontalScrollView)advertisement.findViewById(R.id.ho_sc);
		// The scroll view's current index is forwarded as what=10086, so the caption and dot
		// update in mHandler, whose case subtracts one before indexing.
		horizontalScrollView.setOnChengeCurrentView(new MyHorizontalScrollView.onChengeCurrentView() {
			@Override
			public void currentView(int currentIndex) {
				Message msg=mHandler.obtainMessage();
				msg.arg1=currentIndex;
				msg.what=10086;
				mHandler.sendMessage(msg);
			}
		});
		horizontalScrollView.setOnClickItemListener(new MyHorizontalScrollView.onClickItemListener() {
			@Override
			public void onClick(int index) {
				Intent intent=new Intent(HomeActivity_P.this,AdvertisementActivity.class);
				// The click index is used directly as an index into imageIds.
				intent.putExtra("id", imageIds[index]);
				startActivity(intent);
			}
		});
		// Created before initBannerData starts, so the download path can append to it.
		imageViewList = new ArrayList<ImageView>();// 图片集合 一定要给默认值	
		initBannerData();
	}
	
	private void initBannerData() {
		//联网获取图片
		new Thread(){
			@Override
			public void run() {
				try {	
				// Runs off the main thread because the HTTP request blocks.
				HttpClient client=new DefaultHttpClient();
				HttpGet get=new HttpGet("http://app-server.example:8080/med/android/product_sy_list.jsp");
				HttpResponse response=client.execute(get);
		        HttpEntity entity = response.getEntity();
				InputStream  inputStream = entity.getContent();
				// The body is decoded with the "gb-2312" charset name and joined without line
				// breaks, which leaves the JSON meaning unchanged.
				BufferedReader br=new BufferedReader(new InputStreamReader(inputStream,"gb-2312"));
				String line = null;
				String res = "";
				while ((line = br.readLine()) != null)
				{
				    res += line;
				}
				inputStream.close();
				try {
					System.out.println(res);
					JSONArray arrayGet=new JSONArray(res);
					// Element 0 is a status object and the ads follow from element 1, so an array
					// of 4 yields 3 ads.
					String msgs=arrayGet.getJSONObject(0).getString("info");
					if("true".equals(msgs)){
						// All three arrays are sized length-1 and filled at index i-1, which keeps
						// id, url and caption aligned.
						imageIds=new int[arrayGet.length()-1];
						imageUrls=new String[arrayGet.length()-1];
						imageDescriptionArray=new String[arrayGet.length()-1];
						for(int i=1;i<arrayGet.length();i++){
							imageIds[i-1]=arrayGet.getJSONObject(i).getInt("id");
							imageUrls[i-1]=arrayGet.getJSONObject(i).getString("url");
							imageDescriptionArray[i-1]=arrayGet.getJSONObject(i).getString("fname");
						}
						// More than two ads use the looping ViewPager, and one or two use the
						// scroll view; both paths start the downloads, and mHandler repeats the
						// same >2 test to choose the display.
						if(imageIds.length>2){
							getImageData();
						}else{
							getTempImageData();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A parse failure only hides the loading dialog, and the banner stays empty.
					progressDialog.dismiss();
				}
							
				} catch (Exception e) {	
					e.printStackTrace();
					progressDialog.dismiss();
				}
			};
		}.start();
	}
	/**广告不多于两张时创建图片控件并下载图片*/
	protected void getTempImageData() {
		for (int i = 0; i < imageDescriptionArray.length; i++) {
			ImageView iv = new ImageView(this);
			LinearLayout.LayoutParams ivParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			iv.setLayoutParams(ivParams);
			// Each image is one screen wide, so the scroll view shows one ad per screen width.
			iv.getLayoutParams().width=mScreenWidth;
			// Image paths from the server are relative and get the server prefix.
			getimageView(iv,"http://app-server.example:8080"+imageUrls[i]);
			System.out.println("出事创建的："+iv.toString());
			imageViewList.add(iv);// 图片加入容器
		}
	}
	
	/**广告多于两张时创建图片控件并下载图片*/
	protected void getImageData() {
		for (int i = 0; i < imageDescriptionArray.length; i++) {
			ImageView iv = new ImageView(this);
			ViewPager.LayoutParams ivParams = new ViewPager.LayoutParams();
			ivParams.width = ViewPager.LayoutParams.MATCH_PARENT;
			ivParams.height = ViewPager.LayoutParams.MATCH_PARENT;
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			iv.setLayoutParams(ivParams);
			getimageView(iv,"http://app-server.example:8080"+imageUrls[i]);
			System.out.println("出事创建的："+iv.toString());
			imageViewList.add(iv);// 图片加入容器
		}
		System.out.println("走出循环");
		}
	/**
	 * Downloads one image on its own thread and hands the decoded Bitmap to mHandler as what=100,
	 * storing the target ImageView under bitmap.toString() so the handler can find it.
	 */
	private void getimageView(final ImageView iv, final String url) {
		new Thread(){
			@Override
			public void run() {
				System.out.println("当前线程"+Thread.currentThread().getName());
				try {
					URL myFileURL = new URL(url); 
	                HttpURLConnection conn = (HttpURLConnection)myFileURL.openConnection(); 
	                // Six-second connect timeout; a failed or timed-out download goes to the catch
	                // and still reports.
	                conn.setConnectTimeout(6000);  
	                conn.setDoInput(true); 
	                conn.setUseCaches(false); 
	               
	                InputStream is = conn.getInputStream();
	                Bitmap bitmap = BitmapFactory.decodeStream(is);
	                is.close();
	                Message msg=mHandler.obtainMessage();
	                Bundle data=new Bundle();
	                data.putParcelable("bitmap", bitmap);
	                // Stored before the message is sent, so the entry is present when the handler
	                // looks it up.
	                maps.put(bitmap.toString(), iv);
	                msg.setData(data);
	                msg.what=100;
	                System.out.println("下载线程中的："+iv.toString()+"配对："+bitmap.toString());
	                mHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(100);// 图片失败也计数，其余图片照常展示
				}
			}
		}.start();
	}
	/**
	 * Runs on the thread that created the activity; only this handler counts downloads and builds
	 * the banner, so loadedImageCount is never touched from two threads.
	 */
	private Handler mHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 100:
				// 一张图片下载完成，全部完成后展示广告
				loadedImageCount++;
				// A failed download sends an empty message whose data Bundle is empty, so bitmap
				// is null and only the count advances.
				Bitmap bitmap=msg.getData().getParcelable("bitmap");
				if(bitmap!=null)
					maps.get(bitmap.toString()).setImageBitmap(bitmap);
				// Example: 3 ads with one failed download still send three what=100 messages; the
				// third makes the count 3, and the ViewPager is built with one blank ImageView.
				if(loadedImageCount==imageDescriptionArray.length){
					if(imageDescriptionArray.length>2){
						setAdData();
					}else{
						//添加真实的图片
						horizontalScrollView.setNumber(imageViewList.size()); 
						setTempAdData();
					}
					
				}
				break;
			case 101:
				// The Medicine folder on external storage is where downLoadFile saves the update;
				// everything below is skipped if the folder cannot be created.
				File tmpFile = new File(Environment.getExternalStorageDirectory()+"/Medicine");
				if (!tmpFile.exists()) {
					tmpFile.mkdir();
				}
				if (tmpFile.exists()) {
					// Shown here and dismissed later by the banner or login paths.
					progressDialog.show();
					update();	
					autoLogin();
					initBanner();	
				} else {
					Toast.makeText(HomeActivity_P.this, "文件夹创建失败", Toast.LENGTH_SHORT).show();
				}
				break;
			case 10086:
				// msg.arg1 comes from the scroll view's callback and is reduced by one before
				// indexing, so index 1 selects caption and dot 0.
				tvDescription.setText(imageDescriptionArray[msg.arg1-1]);
				llPointGroup.getChildAt(previousEnabledPosition).setEnabled(false);
				llPointGroup.getChildAt(msg.arg1-1).setEnabled(true);
				previousEnabledPosition=msg.arg1-1;
				break;
			default:
				break;
			}
		};
	};
	@Override
	protected void initData(){
		// mHandler is handed to NetUtil.checkNet; its 101 case starts the update check, the
		// auto-login and the banner loading.
		NetUtil.checkNet(this, mHandler);
	}
	
	private void autoLogin() {
		// Skipped unless the autoLogin flag is set; the saved username and password are posted
		// together with the platform name and the push id.
		if(config.getBoolean("autoLogin", false)){
			params=new AjaxParams();
			params.put("username", config.getString("username", ""));
			params.put("password", config.getString("password",""));
			params.put("fsystem", "android");
			params.put("fpushcode", pushcode);
			fh.configCharset("gb-2312");
			fh.post("http://app-server.example:8080/med/android/login.jsp", params, new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String t) {
					try {
						JSONObject object=new JSONObject(t);
						System.out.println("登录信息："+t);
						if(object.getString("info").equals("true")){
							progressDialog.dismiss();
							// On success the profile is copied into BaseActivity's static fields;
							// optional keys fall back to "", while a missing required key throws
							// JSONException after the earlier fields were already assigned.
							BaseActivity.USER_ID=String.valueOf(object.getInt("id"));
							BaseActivity.USER_NAME=config.getString("username", "");
							BaseActivity.ORDER_FMOBILE=object.getString("order_fmobile");
							BaseActivity.ORDER_FCONTACTOR=object.getString("order_fcontactor");
							BaseActivity.ORDER_FADDRESS=object.getString("order_faddress");
							BaseActivity.ORDER_FADDRESS2=object.has("order_faddress2")?object.getString("order_faddress2"):"";
							BaseActivity.ORDER_FADDRESS3=object.has("order_faddress3")?object.getString("order_faddress3"):"";
							BaseActivity.ORDER_FADDRESS4=object.has("order_faddress4")?object.getString("order_faddress4"):"";
							BaseActivity.ORDER_FADDRESS5=object.has("order_faddress5")?object.getString("order_faddress5"):"";
							BaseActivity.INVITCODE=object.has("invitcode")?object.getString("invitcode"):"";
							BaseActivity.point=object.has("point")?object.getString("point"):"";
							BaseActivity.pic_url=object.has("photo")?object.getString("photo"):"";
							BaseActivity.ORDER_AREA=object.getString("order_area");
							BaseActivity.ORDER_PROVINCE=object.getString("order_province");
							BaseActivity.ORDER_CITY=object.getString("order_city");
							BaseActivity.ORDER_PROVINCENAME=object.getString("order_provincename");
							BaseActivity.ORDER_CITYNAME=object.getString("order_cityname");
							BaseActivity.ORDER_AREANAME=object.getString("order_areaname");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
				}
			});
	}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_bt_search:
			Search(editText.getText().toString(),"药品");
			break;
		case R.id.R_id_prl1:
			// The shared intent keeps only the last "type" value; each tile sets it just before
			// starting ContentActivity.
			intent.putExtra("type","药品分类");
    	    startActivity(intent);
			break;
			
		case R.id.R_id_prl2:
			intent.putExtra("type", "治疗指南");
    	    startActivity(intent);
			break;
		case R.id.R_id_prl3:
			intent.putExtra("type", "附近查询");
    	    startActivity(intent);
			break;
		case R.id.R_id_prl4:
			intent.putExtra("type", "我的");
    	    startActivity(intent);
			break;
        case R.id.ll4:
        	//用药提醒
    	    Intent i = new Intent(getApplicationContext(),
				FuYaoTiXingActivity.class);
			startActivity(i);
        	break;
        case R.id.ll5:
        	//用戶收藏
        	if(USER_ID.equals("")){
        		Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
        		Intent i3=new Intent(this,loginActivity.class);
        		startActivity(i3);
        	}else{
        		Intent i2 = new Intent(getApplicationContext(),
        				ShouCangActivity.class);
    			i2.putExtra("type", "yp");
    			startActivity(i2);
        	}
    
        	break;
        case R.id.ll6:
        	 Intent set = new Intent(getApplicationContext(),
 					SettingActivity.class);
 			 startActivity(set);
 			 break;
		default:
			break;
		}
	}
	
	private void Search(String query, String target) {
		// An empty query only shows a hint; a non-empty one opens ZhiNanYaoPinActivity with the
		// query and with the target as "flag".
		if(query.equals("")){
			Toast.makeText(this, "请输入要查询的内容", Toast.LENGTH_SHORT).show();
		}else{
			Intent i = new Intent(this,ZhiNanYaoPinActivity.class);
			i.putExtra("query", query);
			i.putExtra("flag", target);
			startActivity(i);
		}
		
	}
	
	@Override
	public void finish() {
		// Nulling the receiver lets finish run twice without unregistering twice, which Android
		// rejects with IllegalArgumentException.
		if (finishReceiver != null) {
			unregisterReceiver(finishReceiver);
			finishReceiver = null;
		}
		super.finish();
	}
	//检查更新
	protected void update() {
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(),
					0);
			// The installed versionCode is sent as a string and later compared with the server's
			// id field.
			version=String.valueOf(info.versionCode);
			//联网查询版本
			fh.configCharset("gb2312");
			fh.get("http://app-server.example:8080/med/android/version.jsp?version="+version, new AjaxCallBack<String>() {
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					Toast.makeText(HomeActivity_P.this, "检测更新失败", Toast.LENGTH_SHORT).show();
				}
				@Override
				public void onSuccess(String result) {
					System.out.println("版本信息："+result);
	                try {
                     // Expected shape: element 0 carries info, and element 1 carries the id,
                     // remark and url of the latest release.
                     JSONArray arrayGet=new JSONArray(result);
                     String msgs=arrayGet.getJSONObject(0).getString("info");
                     if("true".equals(msgs)){
                    	JSONObject objGets=arrayGet.getJSONObject(1);
                   		final String v=objGets.getString("id");
                   		// String comparison: any difference from the local versionCode counts as a
                   		// new version, so version "12" against id "13" opens the dialog.
                   		if(v.equals(version)){
                   			Toast.makeText(HomeActivity_P.this, "版本已是最新", Toast.LENGTH_SHORT).show();
                   		}else{
                   			final String remark=objGets.getString("remark");
                   			final String url=objGets.getString("url");
                   			// The update details are saved before the dialog opens, so they are
                   			// kept even if the user cancels.
                   			edit.putBoolean("hasNewVer", true);
                   			edit.putString("remark", remark);
                   			edit.putString("url", url);
                   			edit.commit();
                   			showDialog(url,remark);
                   		}
                     }else{
                    	 Toast.makeText(HomeActivity_P.this, "版本已是最新", Toast.LENGTH_SHORT).show();
                     }
				} catch (JSONException e) {
					Toast.makeText(HomeActivity_P.this, "数据解析失败", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
				}
			});	
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	protected void showDialog(final String url, final String remark) {
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setTitle("更新提示");
        builder.setMessage(remark);
        builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				downLoadFile(url,remark);
			}
		});
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
        AlertDialog alertDialog=builder.create();
		alertDialog.show();
	}
	protected void downLoadFile(String url,String remark) {
		final ProgressDialog downPro=new ProgressDialog(this);
		downPro.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		downPro.setTitle("文件下载中...");
		handler=fh.download("http://app-server.example:8080"+url, Environment.getExternalStorageDirectory()+"/Medicine/meidicine.apk", false, new AjaxCallBack<File>() {
			@Override
			public void onLoading(long count, long current) {
				// Progress is kept in kilobytes: a 5,242,880-byte file gives a max of 5120, which
				// keeps large sizes within int range.
				downPro.setMax((int)(count/1024));
				downPro.setProgress((int)(current/1024));
			}
		    @Override
			public void onSuccess(File t) {
		    	downPro.dismiss();
		    	// The APK is offered for install only if isSignedAsThisApp passes; otherwise the
		    	// file is deleted and reported as a failed download.
		    	if (!isSignedAsThisApp(t)) {
		    		t.delete();
		    		Toast.makeText(HomeActivity_P.this, "文件下载失败", Toast.LENGTH_SHORT).show();
		    		return;
		    	}
		    	Toast.makeText(HomeActivity_P.this, "文件下载成功", Toast.LENGTH_SHORT).show();
		    	 Intent intent = new Intent(); 
		    	 // ACTION_VIEW with the package-archive MIME type hands the file to the system
		    	 // installer, and NEW_TASK is set on the intent.
		    	 intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
		         intent.setAction(Intent.ACTION_VIEW);  
		         intent.setDataAndType(Uri.fromFile(t), "application/vnd.android.package-archive"); 		        
		         startActivity(intent);
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				downPro.dismiss();
				System.out.println("文件下载失败"+strMsg);
            	Toast.makeText(HomeActivity_P.this, "文件下载失败", Toast.LENGTH_SHORT).show();
				super.onFailure(t, errorNo, strMsg);
			}
		});
		
		downPro.setButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// handler is the download handle returned above; stopping it cancels the transfer.
				handler.stop();
			}
        }); 
		downPro.show();
	}
	/**
	 * Returns true only when the archive parses, declares this app's package name, and its signer
	 * set equals the installed app's signer set; set comparison ignores order, and any exception
	 * yields false.
	 */
	private boolean isSignedAsThisApp(File apk) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if (installed.signatures == null) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	@Override
	protected void onResume() {	
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		// Ends the auto-advance loop after its current sleep.
		isStop = true;
		super.onDestroy();
	}
	/**
	 * Pager over an almost endless position range that reuses the same few ImageViews; position
	 * modulo the list size picks the view.
	 */
	class MyAdapter extends PagerAdapter {
		@Override
		public int getCount() {

			// Integer.MAX_VALUE pages let setAdData keep adding one without reaching an end.
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {

			// instantiateItem returns the view itself as the key object, so an identity check is
			// enough.
			return arg0 == arg1;
		}

		/**
		 * Views are not removed here because the same ImageView returns at other positions;
		 * instantiateItem detaches it first.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// A view can have only one parent, so it is removed before being added again; with
			// three ads, positions 30000 and 30003 reuse the same ImageView.
			container.removeView(imageViewList.get(position% imageViewList.size()));
			container.addView(imageViewList.get(position % imageViewList.size()));
			imageViewList.get(position % imageViewList.size()).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The captured position is reduced by imageIds.length, which equals
							// the number of ImageViews, so the click opens the ad that is shown.
							System.out.println(imageIds[position % imageIds.length]);
							Intent intent=new Intent(HomeActivity_P.this,AdvertisementActivity.class);
							intent.putExtra("id", imageIds[position % imageIds.length]);
							startActivity(intent);
						}
					});
			return imageViewList.get(position % imageViewList.size());
		}
	}
}

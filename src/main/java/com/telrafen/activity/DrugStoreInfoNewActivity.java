/*
 * Shows a drug store's detail screen (photo banner, name, hours, address, phone, service tags and
 * staff cards) built from one server request keyed by the store uid passed in the intent. initView
 * reads the intent extras and binds the views, then initData posts the request. When the server
 * answers info "true", the views and the id, tel, lat, lng, city and address fields are filled
 * from JSON. When it answers "false", the default extras fill the same fields instead. Later taps
 * read those fields: the favourite button toggles through add or cancel requests on a worker
 * thread, the navigation row opens a Baidu Map directions page, the phone row dials tel, and the
 * more button opens a popup whose item starts the claim screen.
 */
package com.telrafen.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.telrafen.BaseActivity;
import com.telrafen.layout.FlowLayout;
import com.telrafen.util.MySimpleDisplayer;
import com.telrafen.view.CustomProgressDialog;
import com.telrafen.view.TextSliderView;
import com.caldador.medicine.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class DrugStoreInfoNewActivity extends BaseActivity{


	private ImageView moreView;

	/**
	 * Built once in initPopu; the popup holds the claim item and is shown or hidden by the more
	 * button.
	 */
	private LinearLayout PopuView;
	private PopupWindow popu;


	/**
	 * Set from the server's fid only when the detail request answers info "true"; while it is null
	 * or blank, shoucang ignores the favourite tap.
	 */
	private String id;
	/**
	 * tel, lat, lng, city and address are filled by initData from either the JSON or the default
	 * extras, and are read later by daohang and the phone row.
	 */
	private String tel;
	private String lat;
	private String lng;
	private String city;
	private String uid;
	/**
	 * Set from the server's isfav on load and flipped on the UI thread after an add or cancel
	 * succeeds; shoucang reads it on its worker thread to choose the endpoint.
	 */
	private boolean isfav;
	/**
	 * The caller's own position from the lng and lat extras, used only as the navigation origin.
	 */
	private String local_lng;
	private String local_lat;
	/**
	 * Fallback store data from the intent, shown when the server answers info "false".
	 */
	private String defaultname;
	private String defaultaddress;
	private String defaulttel;
	private String defaultcity;
	private String defaultlng;
	private String defaultlat;
	private String address;
	private SliderLayout mDemoSlider;
	private TextView tv_storename;
	private Button bt_shoucang;
	private TextView tv_worktime;
	private TextView tv_dizhi;
	private TextView tv_dianhua;
	private LinearLayout gallery;
	private FlowLayout services;
	private FinalBitmap bitmap;

	@Override
	protected void initView() {
		// The request callbacks in initData use progressDialog, moreView, bitmap and the views
		// found here, so this method has to run before initData.
		setContentView(R.layout.drugstoreinfo_new);
		uid = getIntent().getStringExtra("uid");
		local_lng = getIntent().getStringExtra("lng");
		local_lat = getIntent().getStringExtra("lat");
		defaultname  = getIntent().getStringExtra("defaultname");
		defaultaddress  = getIntent().getStringExtra("defaultaddress");
		defaulttel  = getIntent().getStringExtra("defaulttel");
		defaultcity  = getIntent().getStringExtra("defaultcity");
		defaultlng  = getIntent().getStringExtra("defaultlng");
		defaultlat  = getIntent().getStringExtra("defaultlat");
		initBannerView();
		tv_storename = (TextView)findViewById(R.id.tv_storename);
		bt_shoucang = (Button)findViewById(R.id.bt_shoucang);
		tv_worktime = (TextView)findViewById(R.id.tv_worktime);
		tv_dizhi = (TextView)findViewById(R.id.tv_dizhi);
		tv_dianhua = (TextView)findViewById(R.id.tv_dianhua);
		gallery = (LinearLayout)findViewById(R.id.gallery);
		services = (FlowLayout)findViewById(R.id.services);

		findViewById(R.id.title_iv_back).setOnClickListener(this);
		findViewById(R.id.bt_shoucang).setOnClickListener(this);
		findViewById(R.id.rl_daohang).setOnClickListener(this);									//导航
		findViewById(R.id.rl_dianhua).setOnClickListener(this);									//电话
		progressDialog = new CustomProgressDialog(this);
		// Image loader for staff photos; any photo that fails to load shows the app logo instead.
		bitmap = FinalBitmap.create(this);
		bitmap.configDisplayer(new MySimpleDisplayer());
		bitmap.configLoadfailImage(R.drawable.home_activity_logo);									//配置加载失败时显示的图片
		moreView = (ImageView) findViewById(R.id.title_iv_more);
		moreView.setOnClickListener(this);
		
		initPopu();
		
		
	}

	private void initPopu() {																	//Popu
		PopuView = (LinearLayout) getLayoutInflater().inflate(R.layout.yaodian_detail_popu, null);
		PopuView.findViewById(R.id.yaopin_popu_item_1).setOnClickListener(this);				//药店详情更多浮层-认领
		popu = new PopupWindow(PopuView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// A transparent but non-null background lets the PopupWindow close on an outside touch or
		// the back key.
		popu.setBackgroundDrawable(new ColorDrawable(0));
	}


	private void initBannerView() {
		mDemoSlider = (SliderLayout)findViewById(R.id.slider);

		mDemoSlider.setPresetTransformer(SliderLayout.Transformer.Accordion);

		mDemoSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);

		mDemoSlider.setCustomAnimation(new DescriptionAnimation());

		// Auto-cycle interval in milliseconds, so 100000000 is about 27.8 hours between automatic
		// slide changes.
		mDemoSlider.setDuration(100000000);
		// Replaces the Accordion transformer set above; the later call wins.
		mDemoSlider.setPresetTransformer("Default");
	}


	@Override
	protected void initData() {
		AjaxParams params = new AjaxParams();
		params.put("uid", uid);	
		params.put("memberid", (USER_ID));
		fh.configCharset("utf-8");
		// The dialog is dismissed in both onFailure and onSuccess, so it never stays up after the
		// request ends.
		progressDialog.show();
		fh.post("http://www.drugstore-app.example:8080/med/android/drugstoreinfo.jsp",params,new AjaxCallBack<String>(){
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				progressDialog.dismiss();
				Toast.makeText(DrugStoreInfoNewActivity.this, "网络出错："+strMsg, Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				System.out.println("药店详情:" + result);
				progressDialog.dismiss();
				JSONObject object;
				try {
					object = new JSONObject(result);
					String info = object.getString("info");
					// Only the answers "true", "false" and "error" are handled; any other info
					// value leaves the screen as laid out.
					if(info.equals("true")){

						id = object.getString("fid");

						//loop the banner
						JSONArray picArray = object.getJSONArray("fpic");
						// Picture urls are server-relative paths prefixed with the host; with no
						// pictures the whole advertisement area is hidden.
						if (picArray!=null && picArray.length()>0) {
							for(int i=0;i<picArray.length();i++){
								JSONObject pic = picArray.getJSONObject(i);
								TextSliderView textSliderView = new TextSliderView(DrugStoreInfoNewActivity.this);
								textSliderView.image("http://www.drugstore-app.example:8080"+pic.getString("url"));
								textSliderView.setScaleType(BaseSliderView.ScaleType.Fit);
								mDemoSlider.addSlider(textSliderView);
							}
						}else {
							findViewById(R.id.advertisement).setVisibility(View.GONE);
						}
						//name
						tv_storename.setText(object.getString("fname"));

						//isfav
						String strIsfav = object.getString("isfav");
						if("true".equals(strIsfav)){
							isfav = true;
						}else{
							isfav =false;
						}
						// Draws the favourite button now that isfav is known from the server.
						setShouCangView();

						//services
						JSONArray serviceArray = object.getJSONArray("fservice");
						if (serviceArray !=null && serviceArray.length()>0) {
							for(int i = 0 ; i < serviceArray.length() ; i++){
								JSONObject service = serviceArray.getJSONObject(i);
								String fdes = service.getString("fdes");
								LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
								// Inflating with the parent but attachToRoot false gives the tag
								// FlowLayout layout params, and addView then attaches it once.
								View view = inflater.inflate(R.layout.servicetag, services, false);
								TextView tag_tv = (TextView)view.findViewById(R.id.tag_tv);
								tag_tv.setText(" " +fdes);
								services.addView(view);
							}
						}

						//worktime
						tv_worktime.setText(object.getString("fworktime"));

						//address
						address = object.getString("faddress");
						tv_dizhi.setText(address);

						//tel
						tel = object.getString("ftel");
						tv_dianhua.setText(tel);

						lng = object.getString("flng");
						lat = object.getString("flat");
						city = object.getString("fcity");

						String fstatus = object.getString("fstatus");
						// fstatus "1" hides the more button, which makes the claim popup
						// unreachable; any other value shows it.
						if("1".equals(fstatus)){
							moreView.setVisibility(View.GONE);
						}else{
							moreView.setVisibility(View.VISIBLE);
						}
						//person
						JSONArray personArray = object.getJSONArray("fperson");
						if (personArray != null && personArray.length() > 0) {
							for(int i = 0 ; i < personArray.length() ; i++){
								JSONObject itemObject = personArray.getJSONObject(i);

								LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
								View view = inflater.inflate(R.layout.grid_list_item, gallery, false);
								CircleImageView civ_photo = (CircleImageView)view.findViewById(R.id.civ_photo);
								TextView tv_pname = (TextView)view.findViewById(R.id.tv_pname);
								TextView tv_ptel = (TextView)view.findViewById(R.id.tv_ptel);
								bitmap.display(civ_photo, "http://www.drugstore-app.example:8080"+itemObject.getString("fplogo"));
								tv_pname.setText(itemObject.getString("fname"));
								// This local tel shadows the field, so staff numbers never change
								// the store number used by the phone row.
								String tel = itemObject.getString("fptel");
								// Only cards with a non-empty fptel get a click listener; the tap
								// reads the number back from that card's tv_ptel and dials it.
								if(tel !=null && !"".equals(tel)){
									tv_ptel.setText(itemObject.getString("fptel"));
									view.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											TextView ptel = (TextView) v.findViewById(R.id.tv_ptel);
											dianhua(ptel.getText().toString());
										}
									});
								}

								gallery.addView(view);
							}
						}

					}else if(info.equals("false")){

						// No fid arrives on this path, so id stays null and the favourite button
						// does nothing; the banner gets a single logo slide and the more button is
						// hidden.
						tv_storename.setText(defaultname);
						tv_dizhi.setText(defaultaddress);
						tv_dianhua.setText(defaulttel);
						address = defaultaddress;
						lng = defaultlng;
						lat = defaultlat;
						city = defaultcity;
						tel = defaulttel;

						TextSliderView textSliderView = new TextSliderView(DrugStoreInfoNewActivity.this);
						textSliderView.image(R.drawable.home_activity_logo);
						textSliderView.setScaleType(BaseSliderView.ScaleType.Fit);
						mDemoSlider.addSlider(textSliderView);

						moreView.setVisibility(View.GONE);

					}
					else if(info.equals("error")){
						Toast.makeText(DrugStoreInfoNewActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onLoading(long count, long current) {
				// Divides the byte counts by 1024 so the progress is in kilobytes and fits an int,
				// e.g. count 204800 and current 102400 give max 200 and progress 100.
				progressDialog.setMax((int) (count/1024));
				progressDialog.setProgress((int) (current/1024));
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Both the activity's views and the popup item register this listener, so one switch
		// handles all of them.
		switch(v.getId()){
		case R.id.title_iv_back:																	//返回
			finish();
			break;
		case R.id.yaopin_popu_item_1:																//浮层-认领
			// The popup is closed before claim may start another screen.
			popu.dismiss();
			claim();
			break;

		case R.id.title_iv_more:																	//更多
			if(popu.isShowing()){
				popu.dismiss();
			}else{
				popu.showAsDropDown(moreView);
			}
			break;
		case R.id.bt_shoucang:																		//收藏
			shoucang();
			break;
		case R.id.rl_daohang:																		//导航
			daohang();
			break;
		case R.id.rl_dianhua:																		//电话
			dianhua(tel);
			break;
		}
	}

	/**
	 * 认领
	 */
	private void claim() {
		// An empty USER_ID is treated as not logged in, which sends the user to the login screen.
		if(USER_ID.equals("")){
			Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();			
			Intent i=new Intent(this,loginActivity.class);
			startActivity(i);	
		}else{
			Intent i=new Intent(this,ClaimActivity.class);
			i.putExtra("uid",uid);
			startActivity(i);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Stops the banner's automatic cycling while the screen is not visible.
		mDemoSlider.stopAutoCycle();
	}


	/**
	 * 设置收藏
	 */
	private void shoucang() {
		// Without an id from a successful load there is nothing to favourite, so the tap is
		// ignored.
		if( id == null || "".equals(id.trim())){

		}else{
			if(USER_ID.equals("")){
				Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
				Intent i=new Intent(this,loginActivity.class);
				startActivity(i);
			}else{
				progressDialog.show();
				// The blocking HTTP calls run on a new thread; every UI change and every isfav
				// write inside it is posted back with runOnUiThread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try 
						{ 
							// isfav picks the add or cancel endpoint; both send id, memberid and
							// type in the query string, with an empty form body.
							if(!isfav ){
								HttpPost httppost =  new HttpPost("http://www.drugstore-app.example:8080/med/android/favouriteadd.jsp?id="+id+"&memberid="+ USER_ID+"&type=yd"); 
								List<NameValuePair> params; 
								params =new ArrayList<NameValuePair> (); 
								httppost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
								DefaultHttpClient defaultHttpClient = new DefaultHttpClient(); 
								// 10000 ms connect and socket timeouts make a stalled server fail
								// after 10 s, and the catch below reports the failure.
								defaultHttpClient.getParams().setParameter( 
										"http.connection.timeout", 10000);
								defaultHttpClient.getParams().setParameter(
										"http.socket.timeout", 10000); 
								HttpResponse response; 


								response = defaultHttpClient.execute(httppost);
								if (response.getStatusLine().getStatusCode() == 200) { 
									String result=EntityUtils.toString(response.getEntity()); 
									System.out.println(result);
									if(result==null || result.equals(""))
									{	
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												Toast.makeText(DrugStoreInfoNewActivity.this, "服务器异常", Toast.LENGTH_SHORT).show();
											}
										});
									}
									String msgs = new JSONObject(result).getString("info");	
									System.out.println(msgs);
									// Both "true" and "exist" end with isfav set to true; "exist"
									// means the store was already a favourite.
									if("true".equals(msgs)){
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												Toast.makeText(DrugStoreInfoNewActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
												isfav = true;
												setShouCangView();
											}
										});
									}else if("exist".equals(msgs)){
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												isfav = true;
												setShouCangView();
												Toast.makeText(DrugStoreInfoNewActivity.this,"已收藏", Toast.LENGTH_SHORT).show();
											}
										});
									}else{
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												Toast.makeText(DrugStoreInfoNewActivity.this, "收藏失败", Toast.LENGTH_SHORT).show();
											}
										});
									}
								} 
								else { 
									String error = "Error Response: " + response.getStatusLine().toString();
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(DrugStoreInfoNewActivity.this, error, Toast.LENGTH_SHORT).show();
										}
									});
								} 
							}
							else{
								HttpPost httppost =  new HttpPost("http://www.drugstore-app.example:8080/med/android/favouritecancel.jsp?id="+id+"&memberid="+ USER_ID+"&type=yd"); 
								List<NameValuePair> params; 
								params =new ArrayList<NameValuePair> (); 
								httppost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
								DefaultHttpClient defaultHttpClient = new DefaultHttpClient(); 
								defaultHttpClient.getParams().setParameter( 
										"http.connection.timeout", 10000);
								defaultHttpClient.getParams().setParameter(
										"http.socket.timeout", 10000); 
								HttpResponse response; 


								response = defaultHttpClient.execute(httppost);
								if (response.getStatusLine().getStatusCode() == 200) { 
									String result=EntityUtils.toString(response.getEntity()); 
									System.out.println(result);
									if(result==null || result.equals(""))
									{	
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												Toast.makeText(DrugStoreInfoNewActivity.this, "服务器异常", Toast.LENGTH_SHORT).show();
											}
										});
									}
									String msgs = new JSONObject(result).getString("info");	
									System.out.println(msgs);
									if("true".equals(msgs)){
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												Toast.makeText(DrugStoreInfoNewActivity.this, "取消收藏成功", Toast.LENGTH_SHORT).show();
												isfav =false;
												setShouCangView();
												
											}
										});
									}else{
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												Toast.makeText(DrugStoreInfoNewActivity.this, "取消收藏失败", Toast.LENGTH_SHORT).show();
											}
										});
									}
								} else { 
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											String error = "Error Response: " + response.getStatusLine().toString();
											Toast.makeText(DrugStoreInfoNewActivity.this, error, Toast.LENGTH_SHORT).show();
										}
									});
								}
							}
						} catch (final Exception e) { 
							// Any exception, including a network failure or a body that is not
							// JSON, is shown as its toString text.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(DrugStoreInfoNewActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
								}
							});

							e.printStackTrace(); 
						} 
						// Runs after every path, including the catch, so the progress dialog
						// always closes.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								progressDialog.cancel();	
							}
						});
					}
				}).start();
			}
		}
	}

	/**
	 * Called after load and after each successful add or cancel, so the button's icon and label
	 * follow isfav.
	 */
	private void setShouCangView(){
		if(isfav){
			Drawable drawable = getResources().getDrawable(R.drawable.shoucang_new_yaopin_ok);
			// setCompoundDrawables draws nothing unless the drawable has bounds, so the bounds are
			// set to its minimum size first.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			bt_shoucang.setCompoundDrawables(drawable, null, null, null);
			bt_shoucang.setText("已收藏");
		}else{
			Drawable drawable = getResources().getDrawable(R.drawable.shoucang_new_yaopin);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			bt_shoucang.setCompoundDrawables(drawable, null, null, null);
			bt_shoucang.setText("收藏");
		}
	}

	/**
	 * 导航 从用户本地位置到药店的地址
	 */
	private void daohang() {
		// 根据互联网请求地址

		String uristr = "http://api.map.baidu.com/direction?origin=latlng:"+local_lat+","+local_lng+"|name:我的位置"
				+ "&destination=latlng:"+lat+","+lng+"|name:"+address + "&mode=driving&region="+city+"&output=html&src=meidicine";

		// The origin is local_lat and local_lng and the destination is lat and lng, labelled with
		// address, with city as the region; the values are joined as they are, with no URL
		// encoding.
		System.out.println(uristr);

		try {
			// 建立Uri，作为intent请求参数
			Uri uri = Uri.parse(uristr);
			// ACTION_VIEW on an http URI opens it in a browser or map app; if no app can handle
			// it, the resulting exception is caught and printed below.
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void dianhua(String tel) {
		// A null or empty number is ignored; ACTION_CALL places the call directly, which needs the
		// CALL_PHONE permission.
		if(tel != null && tel.length() >0){
			Intent intent = new Intent(Intent.ACTION_CALL,  Uri.parse("tel:"+tel));
			startActivity(intent);
		}
	}



}

/*
 * Lists nearby drugstores from the static list MedicineDetailsPagerActivity.tempData, using the
 * user's position passed in as "mylat" and "mylng". Each row shows name, address, phone and
 * distance. Tapping "go here" opens driving directions in a browser view when the Baidu map app is
 * installed, and opens its store page otherwise. Tapping "call" dials the store. Tapping the name
 * or the address opens DrugStoreInfoNewActivity with the store's details. Any click outside the
 * rows closes the screen.
 */
package com.telrafen.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.search.core.PoiInfo;
import com.telrafen.BaseActivity;
import com.telrafen.adapter.ViewHolder;
import com.caldador.medicine.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 附近药店列表
 * 
 * @ClassName: FuJinYaoDianActivity
 */
public class FuJinYaoDianActivity extends BaseActivity {
	private ListView listView;
	/**
	 * Kept as strings exactly as received and pasted into the directions URL and the detail-screen
	 * extras.
	 */
	private String mylat;
	private String mylng;

	@Override
	protected void initView() {
		setContentView(R.layout.fujin_yaodian_ac);
		listView = (ListView) findViewById(R.id.list);
		findViewById(R.id.yaopin_details_title_iv_back).setOnClickListener(this);
		mylat = getIntent().getStringExtra("mylat");
		mylng = getIntent().getStringExtra("mylng");
		System.out.println("mylat = " + mylat);
		System.out.println("mylng = " + mylng);
	}

	@Override
	protected void initData() {
		// The adapter keeps no copy; every call reads tempData directly, so rows follow whatever
		// that list holds when the list is drawn.
		MyAdapter adapter = new MyAdapter();
		listView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		// The back button is the only view that registers this listener, so any click here closes
		// the screen.
		finish();
	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return MedicineDetailsPagerActivity.tempData.size();
		}

		@Override
		public Object getItem(int position) {
			return MedicineDetailsPagerActivity.tempData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Row views are reused when the list supplies one; every field and listener below is
			// set again so no data stays from the earlier row.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.medicine_1_list_item, parent, false);
			}

			TextView name = ViewHolder.get(convertView, R.id.name);
			TextView address = ViewHolder.get(convertView, R.id.didian);
			TextView phoneNum = ViewHolder.get(convertView, R.id.phone);
			TextView juli = ViewHolder.get(convertView, R.id.juli);

			LinearLayout daozheli = ViewHolder.get(convertView, R.id.daozheli);
			LinearLayout dadianhua = ViewHolder.get(convertView, R.id.dadianhua);

			final String destination = MedicineDetailsPagerActivity.tempData.get(position).getPoiInfo().name;

			name.setText(destination);
			address.setText(MedicineDetailsPagerActivity.tempData.get(position).getPoiInfo().address);
			phoneNum.setText(MedicineDetailsPagerActivity.tempData.get(position).getPoiInfo().phoneNum);

			TextView dadianhua_textview = ViewHolder.get(convertView, R.id.dadianhua_textview);
			// The phone icon is added only when a number exists; an empty number leaves the label
			// without the icon.
			if (!MedicineDetailsPagerActivity.tempData.get(position).getPoiInfo().phoneNum.isEmpty()) {
				Drawable drawable = getResources().getDrawable(R.drawable.new_yaopin_dadianhua1);
				// 这一步必须要做,否则不会显示.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				dadianhua_textview.setCompoundDrawables(drawable, null, null, null);
			}

			// getJuli is shown with an "m" suffix, taken as a distance in metres.
			juli.setText(MedicineDetailsPagerActivity.tempData.get(position).getJuli() + "m");
			// Each listener reads the row position from the view's tag rather than from getView's
			// parameter, because reused views are given new tags on every bind.
			daozheli.setTag(position);
			daozheli.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int p = (Integer) v.getTag();
					PoiInfo poiInfo = MedicineDetailsPagerActivity.tempData.get(p).getPoiInfo();

					if (isAvailable(FuJinYaoDianActivity.this, "com.baidu.BaiduMap")) {
						// Builds a driving-directions request from the user's coordinates to the
						// store's coordinates, labelled with the store name and limited to the
						// store's city.
						String uristr = "http://api.map.baidu.com/direction?origin=latlng:" + mylat + "," + mylng
								+ "|name:我的位置&destination=latlng:" + poiInfo.location.latitude + "," + poiInfo.location.longitude + "|name:" + destination
								+ "&mode=driving&region=" + poiInfo.city + "&output=html&src=meidicine";
						System.out.println(uristr);
						// A failure while parsing or launching is printed and ignored, so the tap
						// simply does nothing.
						try {
							Uri uri = Uri.parse(uristr);
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}

					} else {
						Toast.makeText(FuJinYaoDianActivity.this, "您还没有安装百度地图", Toast.LENGTH_SHORT).show();
						// Without the map app, the market page for its package opens so the user
						// can install it.
						Uri uri = Uri.parse("market://details?id=com.baidu.BaiduMap");
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
					}

				}
			});

			dadianhua.setTag(position);
			dadianhua.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int p = (Integer) v.getTag();
					// ACTION_CALL is used only when a number exists; otherwise a toast explains
					// that none was found.
					if (MedicineDetailsPagerActivity.tempData.get(p).getPoiInfo().phoneNum.isEmpty()) {
						Toast.makeText(FuJinYaoDianActivity.this, "没有获取到该地点的电话...", Toast.LENGTH_SHORT).show();
					} else {
						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + MedicineDetailsPagerActivity.tempData.get(p).getPoiInfo().phoneNum));
						startActivity(intent);
					}

				}
			});
			name.setTag(position);
			name.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int p = (Integer) v.getTag();
					PoiInfo poiInfo = MedicineDetailsPagerActivity.tempData.get(p).getPoiInfo();

					// The detail screen gets the store uid plus the store's known fields as
					// "default" extras; concatenating with "" makes each one a String, so a null
					// field arrives as the text "null".
					Intent intent = new Intent(FuJinYaoDianActivity.this, DrugStoreInfoNewActivity.class);
					intent.putExtra("uid", poiInfo.uid); // 商家的uid
					intent.putExtra("lng", mylng);
					intent.putExtra("lat", mylat);
					intent.putExtra("defaultname", "" + poiInfo.name); // 商家名称
					intent.putExtra("defaultaddress", "" + poiInfo.address); // 地址
					intent.putExtra("defaulttel", "" + poiInfo.phoneNum); // 电话
					intent.putExtra("defaultcity", "" + poiInfo.city); // 城市
					intent.putExtra("defaultlng", "" + poiInfo.location.longitude); // 药店的位置
					intent.putExtra("defaultlat", "" + poiInfo.location.latitude);
					startActivity(intent);
				}
			});
			address.setTag(position);
			// Same navigation as tapping the name, so both parts of the row open the store page.
			address.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int p = (Integer) v.getTag();
					PoiInfo poiInfo = MedicineDetailsPagerActivity.tempData.get(p).getPoiInfo();

					Intent intent = new Intent(FuJinYaoDianActivity.this, DrugStoreInfoNewActivity.class);
					intent.putExtra("uid", poiInfo.uid); // 商家的uid
					intent.putExtra("lng", mylng);
					intent.putExtra("lat", mylat);
					intent.putExtra("defaultname", "" + poiInfo.name); // 商家名称
					intent.putExtra("defaultaddress", "" + poiInfo.address); // 地址
					intent.putExtra("defaulttel", "" + poiInfo.phoneNum); // 电话
					intent.putExtra("defaultcity", "" + poiInfo.city); // 城市
					intent.putExtra("defaultlng", "" + poiInfo.location.longitude); // 药店的位置
					intent.putExtra("defaultlat", "" + poiInfo.location.latitude);
					startActivity(intent);
				}
			});
			return convertView;
		}

	}

	// 判断手机是否安装百度地图
	private boolean isAvailable(Context context, String packageName) {
		final PackageManager packageManager = context.getPackageManager();
		List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
		List<String> packageNames = new ArrayList<String>();
		if (packageInfos != null) {
			for (PackageInfo packageInfo : packageInfos) {
				String packName = packageInfo.packageName;
				packageNames.add(packName);
			}
		}
		return packageNames.contains(packageName);
	}
}

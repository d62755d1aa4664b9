/*
 * Shows nearby hospitals, clinics or pharmacies around the device's position, both as markers on a
 * Baidu map and as a list with distances. The location client reports every 5 seconds. Its first
 * fix stores the position in MyLL and starts a pharmacy search, and later radio-button changes
 * re-run the search with another keyword around that stored position. Each successful POI result
 * redraws the markers, then countJuLi pairs every POI with its distance and setDataToList rebuilds
 * the list. List rows can dial a number, hand a directions URL to ACTION_VIEW, or open a detail
 * screen, and switchover toggles between the map and the list.
 */
package com.telrafen.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.PoiOverlay;
import com.baidu.mapapi.overlayutil.WalkingRouteOverlay;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.telrafen.activity.DrugStoreInfoNewActivity;
import com.telrafen.activity.FuJinActivity;
import com.telrafen.bean.MyPoiInfo;
import com.telrafen.view.CustomProgressDialog;
import com.caldador.medicine.R;

import java.util.ArrayList;
import java.util.List;

public class FujinFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener {
	public LocationClient mLocationClient = null;
	public BDLocationListener myListener;
	public BaiduMap mBaiduMap;
	/**
	 * Cleared by the first location callback, so the initial search and centring run once while
	 * later fixes only move the location dot.
	 */
	public boolean isFirstLoc = true;// 是否是首次定位
	private RadioGroup group;
	/**
	 * Static, so shared by every instance of this class; onDestroy nulls mapView, and the location
	 * listener checks that before touching the map.
	 */
	private static MapView mapView;
	private static ListView listView;
	private String yy, zs, yd;
	private PoiSearch mPoiSearch;
	private PoiNearbySearchOption searchOption;
	/**
	 * Raw POIs of the last successful search; null until one arrives.
	 */
	private List<PoiInfo> Pois = null;
	/**
	 * The same POIs paired with distances, in search order; both the list adapter and marker
	 * clicks index into it by position.
	 */
	private List<MyPoiInfo> MyPois = new ArrayList<MyPoiInfo>();
	private MyAdapter adapter;
	private RoutePlanSearch mSearch;
	private PlanNode stNode, enNode;
	private WalkingRoutePlanOption walkingRoute;
	/**
	 * Camera move to the first location fix; null until then, so the locate button does nothing
	 * before a fix.
	 */
	private MapStatusUpdate u;
	private WalkingRouteOverlay overlay;
	private LayoutInflater inflater;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept so MyAdapter can inflate rows later.
		this.inflater = inflater;
		// Gives the inherited HTTP helper a timeout of 10000.
		fh.configTimeout(10000);
		progressDialog = new CustomProgressDialog(getActivity());
		initView(inflater);
		if (getActivity() instanceof FuJinActivity) {
			((FuJinActivity) getActivity()).switchover();
		}
		return view;
	}

	/**
	 * Re-runs the nearby search for the keyword within 5000 m of MyLL and recentres the map there;
	 * MyLL is set by the first location fix.
	 */
	private void initData(String type) {
		searchOption = new PoiNearbySearchOption();
		searchOption.keyword(type).radius(5000).location(MyLL);
		mPoiSearch.searchNearby(searchOption);
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(MyLL);
		mBaiduMap.animateMapStatus(u);
	}

	private void initView(LayoutInflater inflater) {
		view = inflater.inflate(R.layout.fujin_fragment, null);
		group = (RadioGroup) view.findViewById(R.id.fujin_radioGroup);
		listView = (ListView) view.findViewById(R.id.fujin_list);
		mapView = (MapView) view.findViewById(R.id.bmapView);
		// Registered here, so every later button change starts a new search.
		group.setOnCheckedChangeListener(this);
		ImageView dingwe = (ImageView) view.findViewById(R.id.iv_dingwei);
		dingwe.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (u != null) {
					mBaiduMap.animateMapStatus(u);
				}
			}
		});
		// Needs mapView, so it must run after the lookups above.
		initMapData();
	}

	private void initMapData() {
		// The first POI search callback dismisses this, whatever the result.
		progressDialog.show();
		mBaiduMap = mapView.getMap();
		// Zoom level 16, applied before any location is known.
		MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(16.0f);
		mBaiduMap.animateMapStatus(u);
		mBaiduMap.setMyLocationEnabled(true);

		myListener = new MyLocationListenner();
		mLocationClient = new LocationClient(getActivity());
		mLocationClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		// High-accuracy mode with GPS and bd09ll coordinates to match the map; the 5000 ms scan
		// span makes the listener fire repeatedly, not once.
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setScanSpan(5000);
		mLocationClient.setLocOption(option);
		mLocationClient.start();

		walkingRoute = new WalkingRoutePlanOption();
		mPoiSearch = PoiSearch.newInstance();
		mPoiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {
			@Override
			public void onGetPoiResult(PoiResult result) {
				progressDialog.dismiss();
				// A null or not-found result leaves the previous markers and list in place, and so
				// does any error code other than NO_ERROR.
				if (result == null || result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
					return;
				}
				if (result.error == SearchResult.ERRORNO.NO_ERROR) {
					// clear removes every overlay, including a drawn walking route, before the new
					// markers go on.
					mBaiduMap.clear();
					PoiOverlay overlay = new MyPoiOverlay(mBaiduMap);
					// The overlay receives marker taps and passes the tapped POI's index to
					// MyPoiOverlay.onPoiClick.
					mBaiduMap.setOnMarkerClickListener(overlay);
					overlay.setData(result);
					overlay.addToMap();
					Pois = result.getAllPoi();
					countJuLi();
				}
			}

			@Override
			public void onGetPoiDetailResult(PoiDetailResult result) {
			}
		});

		mSearch = RoutePlanSearch.newInstance();
		// Created once and reused for every walking route result.
		overlay = new WalkingRouteOverlay(mBaiduMap);
		mSearch.setOnGetRoutePlanResultListener(new OnGetRoutePlanResultListener() {
			@Override
			public void onGetWalkingRouteResult(WalkingRouteResult result) {
				// Only the first route line is drawn.
				List<WalkingRouteLine> routeLines = result.getRouteLines();
				overlay.setData(routeLines.get(0));
				overlay.addToMap();
				if (getActivity() instanceof FuJinActivity) {
					((FuJinActivity) getActivity()).switchover();
				}
			}

			@Override
			public void onGetTransitRouteResult(TransitRouteResult result) {
			}

			@Override
			public void onGetDrivingRouteResult(DrivingRouteResult result) {
			}
		});
	}

	/**
	 * Rebuilds MyPois from Pois in the same order, so a list position and a marker index refer to
	 * the same POI. DistanceUtil gives metres, which the cast truncates, e.g. 1234.7 becomes 1234.
	 */
	protected void countJuLi() {
		MyPois.clear();
		for (PoiInfo poi : Pois) {
			MyPoiInfo myPoiInfo = new MyPoiInfo();
			myPoiInfo.setPoiInfo(poi);
			myPoiInfo.setJuli((int) DistanceUtil.getDistance(MyLL, poi.location));
			MyPois.add(myPoiInfo);
		}
		setDataToList();
	}

	/**
	 * Builds a directions URL from MyLL, labelled as my position, to the POI's coordinates
	 * labelled with destination, in driving mode, with the POI's city as the region. It then
	 * starts ACTION_VIEW on it, and any exception from parsing or starting is only printed.
	 */
	protected void WorkingSearch(int target, String destination) {
		PoiInfo poiInfo = MyPois.get(target).getPoiInfo();
		System.out.println("MyLL:" + MyLL.latitude + "," + MyLL.longitude);
		System.out.println("poiInfo:" + poiInfo.location.latitude + "," + poiInfo.location.longitude);
		String uristr = "http://api.map.baidu.com/direction?" + "origin=latlng:" + MyLL.latitude + "," + MyLL.longitude
				+ "|name:我的位置" + "&destination=latlng:" + poiInfo.location.latitude + "," + poiInfo.location.longitude
				+ "|name:" + destination + "&mode=driving" + "&region=" + poiInfo.city
				+ "&output=html&src=meidicine";
		System.out.println(uristr);
		try {
			Uri uri = Uri.parse(uristr);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Attaches a fresh adapter over MyPois on each result instead of notifying the old one.
	 */
	protected void setDataToList() {
		progressDialog.dismiss();
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
	}

	/**
	 * Decides by the map's current visibility: a visible map is swapped for the list, otherwise
	 * the map comes back.
	 */
	public void switchover() {
		if (mapView.getVisibility() == View.VISIBLE) {
			showList();
		} else {
			hideList();
		}
	}

	public void hideList() {
		listView.setVisibility(View.GONE);
		mapView.setVisibility(View.VISIBLE);
	}

	public void showList() {
		listView.setVisibility(View.VISIBLE);
		mapView.setVisibility(View.GONE);
	}

	@Override
	public void onPause() {
		// MapView has to get the host's lifecycle calls forwarded to it.
		mapView.onPause();
		super.onPause();
	}

	@Override
	public void onResume() {
		mapView.onResume();
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// Frees both searches, stops location updates and turns off the location layer. It then
		// destroys the map and nulls the static field, so a late location callback returns early.
		mSearch.destroy();
		mPoiSearch.destroy();
		mLocationClient.stop();
		mBaiduMap.setMyLocationEnabled(false);
		mapView.onDestroy();
		mapView = null;
		super.onDestroy();
	}

	private class MyPoiOverlay extends PoiOverlay {
		public MyPoiOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		@Override
		public boolean onPoiClick(int index) {
			super.onPoiClick(index);
			// index is looked up in MyPois, which countJuLi built from the same result in the same
			// order.
			Toast.makeText(getActivity(), MyPois.get(index).getPoiInfo().name, Toast.LENGTH_LONG).show();
			// Returning true marks the tap as handled.
			return true;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The three buttons search for hospitals, clinics and pharmacies; any other id is ignored.
		switch (checkedId) {
		case R.id.fujin_rb_yy:
			initData("医院");
			break;
		case R.id.fujin_rb_zs:
			initData("诊所");
			break;
		case R.id.fujin_rb_yd:
			initData("药店");
			break;
		}
	}

	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Ignores empty fixes and fixes that arrive after onDestroy.
			if (location == null || mapView == null)
				return;
			MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius())
					.direction(100).latitude(location.getLatitude()).longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
				// Stored for later keyword searches, distance calculation and the row intents.
				MyLL = ll;
				searchOption = new PoiNearbySearchOption();
				// The first search always uses the pharmacy keyword within 5000 m.
				searchOption.keyword("药店").radius(5000).location(ll);
				mPoiSearch.searchNearby(searchOption);
				// Kept so the locate button can return to this first fix.
				u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);
			}
		}
	}

	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return MyPois.size();
		}

		@Override
		public Object getItem(int position) {
			return MyPois.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Reuses recycled rows through the ViewHolder tag to avoid repeated lookups.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.fujin_list_item, null);
				holder.name = (TextView) convertView.findViewById(R.id.fujin_name);
				holder.dianhua = (TextView) convertView.findViewById(R.id.fujin_dianhua);
				holder.dizhi = (TextView) convertView.findViewById(R.id.fujin_dizhi);
				holder.juli = (TextView) convertView.findViewById(R.id.fujin_juli);
				holder.DaDianHua = (RelativeLayout) convertView.findViewById(R.id.fujin_Rl_dadianhua);
				holder.DaoZheLi = (RelativeLayout) convertView.findViewById(R.id.fujin_Rl_daozhequ);
				holder.iv_dadianhua = (ImageView) convertView.findViewById(R.id.iv_dadianhua);
				holder.ll_item = (LinearLayout) convertView.findViewById(R.id.ll_item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final String destination = MyPois.get(position).getPoiInfo().name;
			// Numbered from 1, e.g. position 0 shows "1." followed by the name.
			holder.name.setText((position + 1) + "." + destination);
			holder.dianhua.setText(MyPois.get(position).getPoiInfo().phoneNum);
			holder.dizhi.setText(MyPois.get(position).getPoiInfo().address);
			holder.juli.setText(MyPois.get(position).getJuli() + "m");

			// The alternate phone icon is set only for a non-empty number.
			if (!MyPois.get(position).getPoiInfo().phoneNum.isEmpty()) {
				holder.iv_dadianhua.setImageResource(R.drawable.new_yaopin_dadianhua1);
			}

			// Listeners are set again on every bind so they capture this row's position, not that
			// of the row the view was recycled from.
			holder.DaDianHua.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (MyPois.get(position).getPoiInfo().phoneNum.isEmpty()) {
						Toast.makeText(getActivity(), "没有获取到该地点的电话...", Toast.LENGTH_SHORT).show();
					} else {
						// ACTION_CALL places the call directly instead of opening the dialer.
						Intent intent = new Intent(Intent.ACTION_CALL,
								Uri.parse("tel:" + MyPois.get(position).getPoiInfo().phoneNum));
						getActivity().startActivity(intent);
					}
				}
			});

			holder.DaoZheLi.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					WorkingSearch(position, destination);
				}
			});
			holder.ll_item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PoiInfo poiInfo = MyPois.get(position).getPoiInfo();
					Intent intent = new Intent(getActivity(), DrugStoreInfoNewActivity.class);
					// Sends the POI uid and the user's position, plus the POI's own fields as
					// strings; appending "" turns a null into the text "null".
					intent.putExtra("uid", poiInfo.uid);
					intent.putExtra("lng", MyLL.longitude + "");
					intent.putExtra("lat", MyLL.latitude + "");
					intent.putExtra("defaultname", MyPois.get(position).getPoiInfo().name + "");
					intent.putExtra("defaultaddress", MyPois.get(position).getPoiInfo().address + "");
					intent.putExtra("defaulttel", MyPois.get(position).getPoiInfo().phoneNum + "");
					intent.putExtra("defaultcity", MyPois.get(position).getPoiInfo().city + "");
					intent.putExtra("defaultlng", poiInfo.location.longitude + "");
					intent.putExtra("defaultlat", poiInfo.location.latitude + "");
					startActivity(intent);
				}
			});
			return convertView;
		}

		class ViewHolder {
			TextView dianhua, dizhi, name, juli;
			RelativeLayout DaDianHua, DaoZheLi;
			ImageView iv_dadianhua;
			LinearLayout ll_item;
		}
	}
}

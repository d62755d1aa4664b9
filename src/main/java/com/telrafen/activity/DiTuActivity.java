/*
 * Shows a map centred on the user's position and draws a walking route from there to a chosen
 * point of interest. Both ends come from the static fields MyLL and poiInfo, which must be set
 * before this screen starts, since initData reads them directly. initData enables the location
 * layer, moves the camera, starts a walking route search and draws the first route line the search
 * returns; the locate button replays the saved camera update.
 */
package com.telrafen.activity;

import android.view.View;
import android.widget.ImageView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.WalkingRouteOverlay;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.telrafen.BaseActivity;
import com.caldador.medicine.R;

import java.util.List;

public class DiTuActivity extends BaseActivity {
    public BaiduMap mBaiduMap;
    private MapView mapView;
    /**
     * Shared through static access; initData reads it for the location marker, the camera position
     * and the route start.
     */
    public static LatLng MyLL;
    private MapStatusUpdate mapStatusUpdate;
    /**
     * Its location becomes the route's end point.
     */
    public static PoiInfo poiInfo;
    private WalkingRoutePlanOption walkingRoute;
    private RoutePlanSearch mSearch;//路线搜索
    private PlanNode enNode,stNode;//开始和结束
private WalkingRouteOverlay overlay;
    @Override
    protected void initView() {
        setContentView(R.layout.ditu_ac);
        mapView= (MapView) findViewById(R.id.bmapView);
        findViewById(R.id.register_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ImageView  dingwe= (ImageView) findViewById(R.id.iv_dingwei);
        dingwe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check covers a tap made before initData has built the update.
                if (mapStatusUpdate != null)
                    mBaiduMap.animateMapStatus(mapStatusUpdate);
            }
        });
    }

    @Override
    protected void initData() {
        // mapView is bound in initView, so initView must have run before this line.
        mBaiduMap = mapView.getMap();
        mBaiduMap.setMyLocationEnabled(true);
        MyLocationData locData = new MyLocationData.Builder()
                .accuracy(5)
                .direction(100).latitude(MyLL.latitude)
                .longitude(MyLL.longitude)
                .build();
        mBaiduMap.setMyLocationData(locData);

        // The same update is kept so the locate button can re-centre on the starting position
        // later.
        mapStatusUpdate = MapStatusUpdateFactory.newLatLng(MyLL);
        mBaiduMap.animateMapStatus(mapStatusUpdate);
        //搜索线路
        stNode =PlanNode.withLocation(MyLL);
        enNode = PlanNode.withLocation(poiInfo.location);
        mSearch = RoutePlanSearch.newInstance();
        walkingRoute = new WalkingRoutePlanOption();
        mSearch.walkingSearch(walkingRoute.from(stNode).to(enNode));
        overlay  = new WalkingRouteOverlay(mBaiduMap);
        mSearch.setOnGetRoutePlanResultListener(new OnGetRoutePlanResultListener() {
            @Override
            public void onGetWalkingRouteResult(WalkingRouteResult result) {
                List<WalkingRouteLine> routeLines = result.getRouteLines();
                // A result with no route lines, or an empty list, leaves the map without an
                // overlay.
                if(routeLines==null||routeLines.isEmpty()) return ;
                // Only the first route line is drawn, through the single overlay created above.
                overlay.setData(routeLines.get(0));
                overlay.addToMap();
            }

            @Override
            public void onGetTransitRouteResult(TransitRouteResult result) {

            }

            @Override
            public void onGetDrivingRouteResult(DrivingRouteResult result) {

            }
        });
    }

    @Override
    public void onClick(View v) {

    }
}

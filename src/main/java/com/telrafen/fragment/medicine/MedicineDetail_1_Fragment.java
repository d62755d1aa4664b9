/*
 * Shows one drug's details together with up to three nearby pharmacies, all inside a single
 * ListView: the drug information and image slider sit in a header row, and the list rows are
 * pharmacies. onCreateView reads the "id" argument and, when it is present, starts three things:
 * an asynchronous drug-info request, a location request and the slider setup. It then binds the
 * header widgets. When the drug-info reply arrives it is parsed into bean, handed to
 * MedicineDetailsPagerActivity and written into the header. The first location fix is stored in
 * MyLL and starts a nearby pharmacy search. countJuLi turns the search results into MyPois, which
 * the adapter and the activity share. Tapping the favourite button sends an add or cancel request
 * on a background thread and refreshes the icon from bean.
 */
package com.telrafen.fragment.medicine;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.utils.DistanceUtil;
import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.telrafen.BaseActivity;
import com.telrafen.activity.DrugStoreInfoNewActivity;
import com.telrafen.activity.FuJinYaoDianActivity;
import com.telrafen.activity.MedicineDetailsPagerActivity;
import com.telrafen.activity.MyPhotoPagerActivity;
import com.telrafen.activity.loginActivity;
import com.telrafen.adapter.ViewHolder;
import com.telrafen.bean.DrugInfo2016_1_Bean;
import com.telrafen.bean.MyPoiInfo;
import com.telrafen.fragment.BaseFragment;
import com.telrafen.view.CustomProgressDialog;
import com.telrafen.view.TextSliderView;
import com.caldador.medicine.R;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * The fragment is its own click listener for the header buttons and its own slider click listener,
 * so onClick and onSliderClick handle events for views created elsewhere in this class.
 */
public class MedicineDetail_1_Fragment extends BaseFragment implements BaseSliderView.OnSliderClickListener, View.OnClickListener {
    /**
     * Kept from onCreateView so that MyAdapter can inflate pharmacy rows later.
     */
    LayoutInflater inflater;
    private LinearLayout view;
    private ListView listView;
    private MyAdapter adapter;
    /**
     * Header row of the list that holds the drug fields and buttons; the private findViewById
     * helper searches only inside it.
     */
    private View header;
    /**
     * Drug id taken from the fragment arguments, sent with the drug-info request and put into the
     * favourite add and cancel URLs.
     */
    String id;
    private TextView tradename;
    private TextView commonname;
    private TextView spec;
    private TextView productionenterprise;
    private TextView tvShoucang;
    private TextView indication;
    private ImageView medicalInsurance;
    private ImageView isotc;
    /**
     * Stays null until a drug-info reply parses; the favourite button and setShouCangView check
     * for null before using it.
     */
    private DrugInfo2016_1_Bean bean;
    SliderLayout mDemoSlider;
    /**
     * Only created when id is non-empty, and shared by the download progress callback and the
     * favourite request.
     */
    private ProgressDialog progressDialog;
    /**
     * Holds the full URL of each banner image, in slide order, so the photo pager can be given the
     * whole set.
     */
    private ArrayList<String> imagesBurl = new ArrayList<>();
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        view = (LinearLayout) inflater.inflate(R.layout.medicinedetail_1_fr, container, false);
        listView = (ListView) view.findViewById(R.id.list);
        // Inflated against listView only so the layout parameters resolve; it is not attached
        // until addHeaderView.
        header = inflater.inflate(R.layout.medicinedetail_1_title, listView, false);
        adapter = new MyAdapter();
        // The header is added before setAdapter, which ListView on older Android versions
        // requires.
        listView.addHeaderView(header);
        listView.setAdapter(adapter);
        // The bottom button asks the host activity to switch its pager to page index 2.
        view.findViewById(R.id.bt_bottom).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((MedicineDetailsPagerActivity) getActivity()).chengToPager(2);
            }
        });
        // If id is empty, nothing is loaded and the header fields are never bound; bean then stays
        // null, so setShouCangView in onResume does nothing.
        id = getArguments().getString("id");
        if (!TextUtils.isEmpty(id)) {
            progressDialog = new CustomProgressDialog(getActivity());
            // initData runs first, but its reply arrives through an asynchronous callback, so the
            // slider and header fields are assigned by the time setDataToView uses them.
            initData();
            initLocation();
            initBannerView();
            initMedicineView();
        }
        return view;
    }

    private void initMedicineView() {
        assignViews();
    }

    /**
     * Binds the header widgets and routes four of them (favourite, share, nearby pharmacies, more)
     * to this fragment's onClick.
     */
    private void assignViews() {
        commonname = (TextView) findViewById(R.id.commonname);
        tradename = (TextView) findViewById(R.id.tradename);
        medicalInsurance = (ImageView) findViewById(R.id.medical_insurance);
        isotc = (ImageView) findViewById(R.id.isotc);
        spec = (TextView) findViewById(R.id.spec);
        productionenterprise = (TextView) findViewById(R.id.productionenterprise);
        tvShoucang = (TextView) findViewById(R.id.tv_shoucang);
        indication = (TextView) findViewById(R.id.indication);
        tvShoucang.setOnClickListener(this);
        findViewById(R.id.tv_fenxiang).setOnClickListener(this);
        findViewById(R.id.ll_yaodian).setOnClickListener(this);
        findViewById(R.id.tv_more).setOnClickListener(this);
    }

    /**
     * Searches the header only, so views in the fragment's root layout, such as the slider, are
     * looked up through view instead.
     */
    private View findViewById(int viewId) {
        return header.findViewById(viewId);
    }

    @Override
    public void onClick(View v) {
        // Routes header clicks by view id: "more" and share go to the host activity, favourite
        // needs loaded data, and the pharmacy entry opens the full nearby list.
        switch (v.getId()) {
            case R.id.tv_more:
                ((MedicineDetailsPagerActivity) getActivity()).chengToPager(1);
                break;
            case R.id.tv_shoucang:
                // The favourite toggle reads bean.getIsfav() to decide between adding and
                // cancelling, so it is ignored until drug data has loaded.
                if (bean != null) {
                    shoucang();
                }
                break;
            case R.id.tv_fenxiang:
                ((MedicineDetailsPagerActivity) getActivity()).getFenXiangInfo();
                break;
            case R.id.ll_yaodian:
                Intent intent = new Intent(getActivity(), FuJinYaoDianActivity.class);
                // Passes the location as strings; MyLL is only assigned once the first location
                // fix has arrived.
                intent.putExtra("mylat", String.valueOf(MyLL.latitude));
                intent.putExtra("mylng", String.valueOf(MyLL.longitude));
                System.out.println("MyLL.latitude = " + MyLL.latitude);
                System.out.println("MyLL.longitude = " + MyLL.longitude);
                startActivity(intent);
                break;
        }
    }

    /**
     * Toggles the favourite state. Users who are not logged in are sent to login. Otherwise a
     * background thread POSTs to the add or cancel endpoint, depending on bean's isfav value, and
     * every result is reported through the activity's UI thread.
     */
    public void shoucang() {
        // An empty USER_ID is treated as not logged in.
        if (BaseActivity.USER_ID.equals("")) {
            Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT).show();
            Intent i = new Intent(getActivity(), loginActivity.class);
            startActivity(i);

        } else {
            progressDialog.show();
            // The activity is captured on the main thread, so the worker thread posts its results
            // to a fixed reference instead of calling getActivity from a background thread.
            final Activity activity = getActivity();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Only the exact value "no" leads to an add request; any other value,
                        // including "yes", sends a cancel request.
                        if ("no".equals(bean.getIsfav())) {
                            // All parameters travel in the query string; the form entity built
                            // below is empty.
                            HttpPost httppost = new HttpPost("http://www.medapp.example:8080/med/android/favouriteadd.jsp?id=" + id + "&memberid=" + BaseActivity.USER_ID + "&type=yp");
                            List<NameValuePair> params = new ArrayList<NameValuePair>();
                            httppost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                            DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
                            // The connection and socket timeouts are both 10000 ms, so a silent
                            // server fails after about ten seconds and lands in the catch block.
                            defaultHttpClient.getParams().setParameter("http.connection.timeout", 10000);
                            defaultHttpClient.getParams().setParameter("http.socket.timeout", 10000);
                            HttpResponse response = defaultHttpClient.execute(httppost);
                            int returnCode = response.getStatusLine().getStatusCode();
                            // Only HTTP 200 replies are read; any other status is shown as its
                            // status line in a toast.
                            if (returnCode == 200) {
                                String result = EntityUtils.toString(response.getEntity());
                                System.out.println(result);
                                if (result == null || result.equals("")) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override public void run() {
                                            Toast.makeText(activity, "服务器异常", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                                // The reply is JSON whose "info" field decides the outcome: "true"
                                // means added, "exist" means already a favourite, anything else
                                // means failure.
                                String msgs = new JSONObject(result).getString("info");
                                System.out.println(msgs);
                                if ("true".equals(msgs)) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override public void run() {
                                            Toast.makeText(activity, "收藏成功", Toast.LENGTH_SHORT).show();
                                            // 标记收藏过
                                            bean.setIsfav("yes");
                                            setShouCangView();
                                        }
                                    });

                                } else if ("exist".equals(msgs)) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override public void run() {
                                            setShouCangView();
                                            Toast.makeText(activity, "已收藏", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                } else {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override public void run() {
                                            Toast.makeText(activity, "收藏失败", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            } else {
                                final String error = "Error Response: " + response.getStatusLine().toString();
                                activity.runOnUiThread(new Runnable() {
                                    @Override public void run() {
                                        Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        } else {
                            // Cancel branch, taken when isfav is not "no"; it mirrors the add
                            // request with the cancel endpoint.
                            HttpPost httppost = new HttpPost("http://www.medapp.example:8080/med/android/favouritecancel.jsp?id=" + id + "&memberid=" + BaseActivity.USER_ID + "&type=yp");
                            List<NameValuePair> params = new ArrayList<NameValuePair>();
                            httppost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                            DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
                            defaultHttpClient.getParams().setParameter("http.connection.timeout", 10000);
                            defaultHttpClient.getParams().setParameter("http.socket.timeout", 10000);
                            // response is final because the error message in this branch is built
                            // inside the UI-thread Runnable.
                            final HttpResponse response = defaultHttpClient.execute(httppost);
                            int returnCode = response.getStatusLine().getStatusCode();
                            if (returnCode == 200) {
                                String result = EntityUtils.toString(response.getEntity());
                                System.out.println(result);
                                if (result == null || result.equals("")) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override public void run() {
                                            Toast.makeText(activity, "服务器异常", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                                String msgs = new JSONObject(result).getString("info");
                                System.out.println(msgs);
                                // For a cancel, only "true" counts as success; there is no "exist"
                                // case here.
                                if ("true".equals(msgs)) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override public void run() {
                                            Toast.makeText(activity, "取消收藏成功", Toast.LENGTH_SHORT).show();
                                            bean.setIsfav("no");
                                            setShouCangView();
                                        }
                                    });

                                } else {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override public void run() {
                                            Toast.makeText(activity, "取消收藏失败", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            } else {
                                activity.runOnUiThread(new Runnable() {
                                    @Override public void run() {
                                        final String error = "Error Response: " + response.getStatusLine().toString();
                                        Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }

                        }
                    } catch (final Exception e) {
                        activity.runOnUiThread(new Runnable() {
                            @Override public void run() {
                                Toast.makeText(activity, e.toString(), Toast.LENGTH_SHORT).show();
                            }
                        });
                        e.printStackTrace();
                    }
                    // Runs after both the normal path and the catch block, so the progress dialog
                    // is dismissed whether or not the request succeeded.
                    activity.runOnUiThread(new Runnable() {
                        @Override public void run() {
                            progressDialog.cancel();
                        }
                    });
                }
            }).start();
        }
    }


    /**
     * 进入时刷新收藏状态
     */
    @Override public void onResume() {
        // Recomputes the favourite icon from bean each time the fragment resumes, so the icon
        // matches bean when the user comes back to this page.
        setShouCangView();
        super.onResume();
    }

    /**
     * 设置收藏控件是否收藏过
     */
    public void setShouCangView() {
        // With no bean nothing changes. isfav "yes" shows the filled icon and any other value the
        // plain one. getResources is only used while the fragment is attached.
        if (bean != null) {
            if (bean.getIsfav().equals("yes")) {
                if (isAdded()) {
                    Drawable topDrawable = getResources().getDrawable(R.drawable.shoucang_new_yaopin_ok);
                    // setCompoundDrawables draws with the bounds exactly as given, so they are set
                    // here to the drawable's minimum size.
                    topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
                    tvShoucang.setCompoundDrawables(null, topDrawable, null, null);
                }
            } else {
                if (isAdded()) {
                    Drawable topDrawable = getResources().getDrawable(R.drawable.shoucang_new_yaopin);
                    topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight()); // 设置边界
                    tvShoucang.setCompoundDrawables(null, topDrawable, null, null);
                }
            }
        }
    }

    /**
     * Requests the drug details with the id and member id, which lets the reply include this
     * member's favourite flag. The reply is decoded as gb2312.
     */
    private void initData() {
        AjaxParams params = new AjaxParams();
        params.put("id", id);
        params.put("memberid", BaseActivity.USER_ID);
        fh.configCharset("gb2312");
        fh.post("http://www.medapp.example:8080/med/android/druginfo2016_1.jsp", params, new AjaxCallBack<String>() {
            @Override public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // The reply can arrive after the fragment has left its activity; in that case the
                // error toast is skipped.
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), "网络出错：" + strMsg, Toast.LENGTH_SHORT).show();
            }

            @Override public void onSuccess(String s) {
                super.onSuccess(s);
                if (getActivity() == null) return;
                try {
                    // A parse failure leaves bean at its previous value, which is null on first
                    // load, and so falls through to the "查询失败" toast.
                    bean = JSON.parseObject(s, DrugInfo2016_1_Bean.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // info "true" means found: the bean is shared with the host activity and shown.
                // "false" means the drug does not exist. Anything else, or no bean, counts as a
                // failed query.
                if (bean != null && "true".equals(bean.getInfo())) {
                    if (getActivity() instanceof MedicineDetailsPagerActivity) {
                        ((MedicineDetailsPagerActivity) getActivity()).setInfo2016_1_bean(bean);
                    }
                    setDataToView();
                } else if (bean != null && "false".equals(bean.getInfo())) {
                    Toast.makeText(getActivity(), "药品不存在", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), "药品查询失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override public void onLoading(long count, long current) {
                // Byte counts are shown in kilobytes; for example, a 204800-byte reply with 102400
                // bytes loaded gives max 200 and progress 100.
                progressDialog.setMax((int) (count / 1024));
                progressDialog.setProgress((int) (current / 1024));
            }
        });
    }

    /**
     * 将药品数据填充到界面
     */
    private void setDataToView() {
        // Each image adds one slide, and its full URL is appended to imagesBurl in the same order.
        // Without images, the whole advertisement area in the header is hidden.
        if (bean.getImages() != null && bean.getImages().size() > 0) {
            for (int i = 0; i < bean.getImages().size(); i++) {
                TextSliderView textSliderView = new TextSliderView(getActivity());
                // Image paths from the server are relative, so the host prefix is added to each
                // one, both for the slide and for the stored URL.
                textSliderView.image("http://www.medapp.example:8080" + bean.getImages().get(i).getBurl()).setScaleType(BaseSliderView.ScaleType.Fit).setOnSliderClickListener(this);
                mDemoSlider.addSlider(textSliderView);
                imagesBurl.add("http://www.medapp.example:8080" + bean.getImages().get(i).getBurl());
            }
        } else {
            findViewById(R.id.advertisement).setVisibility(View.GONE);
        }
        tradename.setText(bean.getTradename());
        indication.setText(bean.getIndication());
        commonname.setText(bean.getCommonname());
        // isotc maps "1" to the Rx badge, "2" to the red OTC badge and "3" to the green OTC badge;
        // any other value hides the badge.
        if (bean.getIsotc().equals("1")) {
            if (isAdded()) {
                Drawable drawable = getResources().getDrawable(R.drawable.rx);
                isotc.setImageDrawable(drawable);
            }
        } else if (bean.getIsotc().equals("2")) {
            if (isAdded()) {
                Drawable drawable = getResources().getDrawable(R.drawable.otc_red);
                isotc.setImageDrawable(drawable);
            }
        } else if (bean.getIsotc().equals("3")) {
            if (isAdded()) {
                Drawable drawable = getResources().getDrawable(R.drawable.otc_green);
                isotc.setImageDrawable(drawable);
            }
        } else {
            isotc.setVisibility(View.GONE);
        }
        // The insurance mark is shown only when the field is exactly the string "true".
        if (bean.getMedical_insurance().equals("true")) {
            medicalInsurance.setVisibility(View.VISIBLE);
        } else {
            medicalInsurance.setVisibility(View.GONE);
        }
        spec.setText(bean.getSpec());
        productionenterprise.setText(bean.getProductionenterprise());
        // Sets the favourite icon now that bean holds the server's isfav value.
        setShouCangView();
    }

    private void initBannerView() {
        // The slider is found through the root view rather than the header-only helper.
        mDemoSlider = (SliderLayout) view.findViewById(R.id.slider);
        mDemoSlider.setPresetTransformer(SliderLayout.Transformer.Accordion);
        mDemoSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        mDemoSlider.setCustomAnimation(new DescriptionAnimation());
        mDemoSlider.setDuration(100000000);
        mDemoSlider.setPresetTransformer("Default");
    }

    /**
     * Every slide opens the photo pager at item 0 with the full URL list, whichever slide was
     * tapped.
     */
    @Override public void onSliderClick(BaseSliderView slider) {
        Intent intent = new Intent(getActivity(), MyPhotoPagerActivity.class);
        intent.putExtra("current_item", 0);
        intent.putExtra("photos", imagesBurl);
        startActivity(intent);
    }

    private LocationClient mLocationClient;
    public BDLocationListener myListener;

    /**
     * Requests high-accuracy fixes with GPS enabled, in bd09ll coordinates (the form the Baidu
     * search and distance utilities take), every 5000 ms. The listener stops the client after the
     * first fix.
     */
    private void initLocation() {
        mLocationClient = new LocationClient(getActivity());
        myListener = new MyLocationListenner();
        mLocationClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        option.setScanSpan(5000);
        mLocationClient.setLocOption(option);
        mLocationClient.start();
    }

    /**
     * Handles location fixes; only the first usable fix is acted on.
     */
    public class MyLocationListenner implements BDLocationListener {
        @Override public void onReceiveLocation(BDLocation location) {
            // Null fixes are ignored, as are fixes that arrive once the fragment has no activity.
            if (location == null || getActivity() == null)
                return;
            // isFirstLoc drops to false on the first fix, and the client is stopped, so the nearby
            // search runs at most once per fragment instance.
            if (isFirstLoc) {
                isFirstLoc = false;
                mLocationClient.stop();
                new MyLocationData.Builder().accuracy(location.getRadius())
                        .direction(100).latitude(location.getLatitude()).longitude(location.getLongitude()).build();
                LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
                // MyLL becomes the origin for the distance figures, for the directions link and
                // for the extras passed to pharmacy screens.
                MyLL = ll;
                PoiNearbySearchOption searchOption = new PoiNearbySearchOption();
                // Searches for places matching "药店" within 5000 m of the fix.
                searchOption.keyword("药店").radius(5000).location(ll);
                PoiSearch mPoiSearch = PoiSearch.newInstance();
                mPoiSearch.searchNearby(searchOption);
                mPoiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {
                    @Override public void onGetPoiResult(PoiResult result) {
                        // "Not found" and detachment end the search quietly; only NO_ERROR results
                        // are used, so other error codes are ignored too.
                        if (result == null || result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND || getActivity() == null) {
                            return;
                        } else if (result.error == SearchResult.ERRORNO.NO_ERROR) {
                            Pois = result.getAllPoi();
                            countJuLi();
                        }
                    }

                    @Override public void onGetPoiDetailResult(PoiDetailResult result) {
                    }
                });
            }
        }
    }

    private boolean isFirstLoc = true; // 是否首次定位
    /**
     * Raw search results; countJuLi reads it, so it must be set first.
     */
    private List<PoiInfo> Pois = null;//当前数据
    /**
     * Derived list that the adapter reads and the host activity receives; it is cleared and
     * refilled, never replaced.
     */
    private List<MyPoiInfo> MyPois = new ArrayList<MyPoiInfo>();

    /**
     * Stops the slider's auto cycling and the location client when the fragment is no longer
     * visible.
     */
    @Override public void onStop() {
        super.onStop();
        if (mDemoSlider != null) {
            mDemoSlider.stopAutoCycle();
        }
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
    }

    /**
     * Wraps each result with its straight-line distance from MyLL in metres, truncated to int
     * (1234.7 becomes 1234). It gives the same list object to the host activity and then redraws
     * the list.
     */
    protected void countJuLi() {
        MyPois.clear();
        for (PoiInfo p : Pois) {
            MyPoiInfo myPoiInfo = new MyPoiInfo();
            myPoiInfo.setPoiInfo(p);
            myPoiInfo.setJuli((int) DistanceUtil.getDistance(MyLL, p.location));
            MyPois.add(myPoiInfo);
        }
        if (getActivity() instanceof MedicineDetailsPagerActivity) {
            ((MedicineDetailsPagerActivity) getActivity()).setTempData(MyPois);
        }
        adapter.notifyDataSetChanged();
    }

    class MyAdapter extends BaseAdapter {

        @Override public int getCount() {
            // Shows at most three pharmacies: seven results give 3 rows, two results give 2.
            int i = MyPois == null ? 0 : MyPois.size();
            if (i > 3)
                return 3;
            else {
                return i;
            }
        }

        @Override public Object getItem(int position) {
            return MyPois.get(position);
        }

        @Override public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView when one is given and fills the row from MyPois at this position.
         */
        @Override public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.medicine_1_list_item, parent, false);
            }
            TextView name = ViewHolder.get(convertView, R.id.name);
            TextView address = ViewHolder.get(convertView, R.id.didian);
            TextView phoneNum = ViewHolder.get(convertView, R.id.phone);
            TextView juli = ViewHolder.get(convertView, R.id.juli);
            LinearLayout daozheli = ViewHolder.get(convertView, R.id.daozheli);
            LinearLayout dadianhua = ViewHolder.get(convertView, R.id.dadianhua);
            final String destination = MyPois.get(position).getPoiInfo().name;
            name.setText(destination);
            address.setText(MyPois.get(position).getPoiInfo().address);
            phoneNum.setText(MyPois.get(position).getPoiInfo().phoneNum);
            TextView dadianhua_textview = ViewHolder.get(convertView, R.id.dadianhua_textview);
            // The phone icon is set only for places that have a phone number.
            if (!MyPois.get(position).getPoiInfo().phoneNum.isEmpty()) {
                if (isAdded()) {
                    Drawable drawable = getResources().getDrawable(R.drawable.new_yaopin_dadianhua1);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    dadianhua_textview.setCompoundDrawables(drawable, null, null, null);
                }
            }
            // Distance is shown in metres, for example "850m".
            juli.setText(MyPois.get(position).getJuli() + "m");
            // Each clickable part stores its row position as a tag, so its click handler reads the
            // row it belongs to even after the view is recycled.
            daozheli.setTag(position);
            daozheli.setOnClickListener(new OnClickListener() {
                @Override public void onClick(View v) {
                    int p = (Integer) v.getTag();
                    PoiInfo poiInfo = MyPois.get(p).getPoiInfo();
                    // Builds a Baidu web directions URL for driving from MyLL ("我的位置") to the
                    // pharmacy, with the pharmacy's city as the region, and opens it in a viewer.
                    String uristr = "http://api.map.baidu.com/direction?origin=latlng:" + MyLL.latitude + "," + MyLL.longitude + "|name:我的位置&destination=latlng:" + poiInfo.location.latitude + "," + poiInfo.location.longitude + "|name:" + destination + "&mode=driving&region=" + poiInfo.city + "&output=html&src=meidicine";
                    System.out.println(uristr);
                    try {
                        Uri uri = Uri.parse(uristr);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            dadianhua.setTag(position);
            dadianhua.setOnClickListener(new OnClickListener() {
                @Override public void onClick(View v) {
                    int p = (Integer) v.getTag();
                    // An empty phone number gives a toast; otherwise ACTION_CALL dials the number
                    // directly, which Android allows only with the CALL_PHONE permission.
                    if (MyPois.get(p).getPoiInfo().phoneNum.isEmpty()) {
                        Toast.makeText(getActivity(), "没有获取到该地点的电话...", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + MyPois.get(p).getPoiInfo().phoneNum));
                        getActivity().startActivity(intent);
                    }
                }
            });
            name.setTag(position);
            // The name opens the pharmacy detail screen with the place uid, the user's position,
            // and the place's own name, address, phone, city and coordinates as defaults.
            name.setOnClickListener(new OnClickListener() {

                @Override public void onClick(View v) {
                    int p = (Integer) v.getTag();
                    PoiInfo poiInfo = MyPois.get(p).getPoiInfo();
                    Intent intent = new Intent(getActivity(), DrugStoreInfoNewActivity.class);
                    intent.putExtra("uid", poiInfo.uid);
                    intent.putExtra("lng", "" + MyLL.longitude);
                    intent.putExtra("lat", "" + MyLL.latitude);
                    intent.putExtra("defaultname", "" + MyPois.get(p).getPoiInfo().name); // 默认的药店名称
                    intent.putExtra("defaultaddress", "" + MyPois.get(p).getPoiInfo().address); // 默认的地址
                    intent.putExtra("defaulttel", "" + MyPois.get(p).getPoiInfo().phoneNum); // 默认的电话
                    intent.putExtra("defaultcity", "" + MyPois.get(p).getPoiInfo().city); // 默认的城市
                    intent.putExtra("defaultlng", "" + poiInfo.location.longitude); // 药店的位置
                    intent.putExtra("defaultlat", "" + poiInfo.location.latitude);
                    startActivity(intent);
                }
            });
            address.setTag(position);
            // The address opens the same detail screen with the same extras as the name does.
            address.setOnClickListener(new OnClickListener() {

                @Override public void onClick(View v) {
                    int p = (Integer) v.getTag();
                    PoiInfo poiInfo = MyPois.get(p).getPoiInfo();
                    Intent intent = new Intent(getActivity(), DrugStoreInfoNewActivity.class);
                    intent.putExtra("uid", poiInfo.uid);
                    intent.putExtra("lng", "" + MyLL.longitude);
                    intent.putExtra("lat", "" + MyLL.latitude);
                    intent.putExtra("defaultname", "" + MyPois.get(p).getPoiInfo().name); // 默认的药店名称
                    intent.putExtra("defaultaddress", "" + MyPois.get(p).getPoiInfo().address); // 默认的地址
                    intent.putExtra("defaulttel", "" + MyPois.get(p).getPoiInfo().phoneNum); // 默认的电话
                    intent.putExtra("defaultcity", "" + MyPois.get(p).getPoiInfo().city); // 默认的城市
                    intent.putExtra("defaultlng", "" + poiInfo.location.longitude); // 药店的位置
                    intent.putExtra("defaultlat", "" + poiInfo.location.latitude);
                    startActivity(intent);
                }
            });
            return convertView;
        }

    }
}

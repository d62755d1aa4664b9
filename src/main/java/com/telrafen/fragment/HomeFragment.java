/*
 * Builds the home screen as a ListView: a header with a search box, category tiles, four disease
 * tiles and a banner slider, and below it a news list backed by xinWenBeans. onCreateView inflates
 * the list and header, attaches the adapter, then starts the news load, the header wiring with a
 * first-launch report, and the disease-tile load. Requests go through the shared fh client, and
 * most responses are JSON arrays whose element 0 holds an "info" flag while later elements hold
 * the items. When mHandler receives message 101 after NetUtil.checkNet, it prepares a storage
 * folder and then runs the update check, auto-login and banner load. An update flows from update
 * to showDialog to downLoadFile, and hasSameSigner must pass before the installer opens.
 */
package com.telrafen.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.telrafen.BaseActivity;
import com.telrafen.activity.AdvertisementActivity;
import com.telrafen.activity.JibingZonglanActivity;
import com.telrafen.activity.SearchNewActivity;
import com.telrafen.activity.SouSuoActivity;
import com.telrafen.activity.XinWenLieBiaoActivity;
import com.telrafen.activity.XinWenTopicActivity;
import com.telrafen.activity.XinWenXiangQingActivity;
import com.telrafen.adapter.HomeXinWenAdapter;
import com.telrafen.bean.XinWenBean;
import com.telrafen.content.ContentActivity;
import com.telrafen.util.JsonUtil;
import com.telrafen.util.NetUtil;
import com.umeng.message.UmengRegistrar;
import com.caldador.medicine.R;

import java.io.File;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;
import net.tsz.afinal.http.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends BaseFragment implements BaseSliderView.OnSliderClickListener,
        android.view.View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Header row inflated into the list. Every tile, search and slider lookup goes through it, and
     * because it takes list position 0, onItemClick subtracts one from the position.
     */
    private View header;
    private LinearLayout home_rl;
    private EditText editText;
    private ImageView iv_neike;
    private ImageView iv_erke;
    private ImageView iv_fuchanke;
    private ImageView iv_waike;
    private TextView tv_neike_name;
    private TextView tv_erke_name;
    private TextView tv_fuchanke_name;
    private TextView tv_waike_name;
    /**
     * The ListView is also the fragment's root view, so onCreateView returns it directly.
     */
    private ListView view;
    /**
     * Download handle assigned by downLoadFile; the progress dialog's cancel button calls stop on
     * it.
     */
    private HttpHandler handler;
    /**
     * Push registration id read in onCreateView and sent as fpushcode when autoLogin posts the
     * stored account.
     */
    private String pushcode;
    private HomeXinWenAdapter adapter;
    /**
     * Shared with the adapter. initXinWenData appends to it and onItemClick reads it at position -
     * 1, so its order must match the rows after the header. Nothing in this class clears it, so
     * each load appends.
     */
    private ArrayList<XinWenBean> xinWenBeans = new ArrayList<XinWenBean>();

    @Nullable
    @Override
    public View
    onCreateView(LayoutInflater inflater, ViewGroup container,
                 Bundle savedInstanceState) {
        // The inflated layout root is cast to ListView, so home_fragment's root element must be a
        // ListView.
        view = (ListView) inflater.inflate(
                R.layout.home_fragment, container, false);
        header = inflater.inflate(R.layout.home_fragment_title, view, false);

        adapter = new HomeXinWenAdapter(getActivity(), xinWenBeans);
        // The header is added before setAdapter, which older ListView versions require for header
        // views to appear.
        view.addHeaderView(header);
        view.setAdapter(adapter);
        view.setOnItemClickListener(this);


        // 1000 * 20 = 20000 ms. The timeout is set on the shared client, so it applies to every
        // later request made through fh in this fragment.
        fh.configTimeout(1000 * 20);//20秒
        pushcode = UmengRegistrar.getRegistrationId(getActivity());

        // initOldHomeData must assign the tile views before initJiBingData's response fills them.
        // Calling it first keeps those fields non-null when that callback runs.
        initXinWenData();
        initOldHomeData();
        initJiBingData();
        return view;
    }

    /**
     * Fills the four disease tiles from one response. Elements 1 to 4 map in fixed order to the
     * neike, erke, fuchanke and waike tiles. Each tile container gets its fid as a tag, which
     * onClick forwards as the "id" extra. If the array has fewer than five elements, getJSONObject
     * throws, the exception is printed, and tiles filled before the throw keep their data.
     */
    private void initJiBingData() {
        fh.post("http://www.medicine-service.example:8080/med/android/disease_sy_list.jsp", new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                System.out.println("首页疾病信息：" + s);
                // The response can arrive after the fragment has detached. With no activity there
                // is no context for FinalBitmap or the views, so the method returns.
                if (getActivity() == null) return;
                try {
                    JSONArray jsonArray = new JSONArray(s);
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    String info = JsonUtil.getJsonStringValeByKey(jsonObject, "info");
                    if (info.equals("true")) {
                        mFinalBitmap = FinalBitmap.create(getActivity());
                        jsonObject = jsonArray.getJSONObject(1);
                        header.findViewById(R.id.rl_neike).setTag(JsonUtil.getJsonStringValeByKey(jsonObject, "fid"));
                        // furl is a path, so the server host is prefixed to form the image address
                        // that FinalBitmap loads into the tile.
                        mFinalBitmap.display(iv_neike, "http://www.medicine-service.example:8080" + JsonUtil.getJsonStringValeByKey(jsonObject, "furl"));
                        tv_neike_name.setText(JsonUtil.getJsonStringValeByKey(jsonObject, "fname"));
                        jsonObject = jsonArray.getJSONObject(2);
                        header.findViewById(R.id.rl_erke).setTag(JsonUtil.getJsonStringValeByKey(jsonObject, "fid"));
                        mFinalBitmap.display(iv_erke, "http://www.medicine-service.example:8080" + JsonUtil.getJsonStringValeByKey(jsonObject, "furl"));
                        tv_erke_name.setText(JsonUtil.getJsonStringValeByKey(jsonObject, "fname"));
                        jsonObject = jsonArray.getJSONObject(3);
                        header.findViewById(R.id.rl_fuchanke).setTag(JsonUtil.getJsonStringValeByKey(jsonObject, "fid"));
                        mFinalBitmap.display(iv_fuchanke, "http://www.medicine-service.example:8080" + JsonUtil.getJsonStringValeByKey(jsonObject, "furl"));
                        tv_fuchanke_name.setText(JsonUtil.getJsonStringValeByKey(jsonObject, "fname"));
                        jsonObject = jsonArray.getJSONObject(4);
                        header.findViewById(R.id.rl_waike).setTag(JsonUtil.getJsonStringValeByKey(jsonObject, "fid"));
                        mFinalBitmap.display(iv_waike, "http://www.medicine-service.example:8080" + JsonUtil.getJsonStringValeByKey(jsonObject, "furl"));
                        tv_waike_name.setText(JsonUtil.getJsonStringValeByKey(jsonObject, "fname"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * Sets up the header synchronously. It sends the first-launch report, registers this fragment
     * as click listener for the header items, and binds the tile and search views. Last, it hands
     * mHandler to NetUtil.checkNet. Within this class, mHandler's case 101 is the only path into
     * update, autoLogin and initBanner.
     */
    private void initOldHomeData() {
        iniFirstOpen();
        header.findViewById(R.id.R_id_prl1).setOnClickListener(this);
        header.findViewById(R.id.R_id_prl2).setOnClickListener(this);
        header.findViewById(R.id.home_rl).setOnClickListener(this);
        header.findViewById(R.id.fl_wabao).setOnClickListener(this);
        header.findViewById(R.id.fl_nanxing).setOnClickListener(this);
        header.findViewById(R.id.fl_nvxing).setOnClickListener(this);
        header.findViewById(R.id.fl_laoren).setOnClickListener(this);
        header.findViewById(R.id.rl_neike).setOnClickListener(this);
        header.findViewById(R.id.rl_erke).setOnClickListener(this);
        header.findViewById(R.id.rl_fuchanke).setOnClickListener(this);
        header.findViewById(R.id.rl_waike).setOnClickListener(this);
        header.findViewById(R.id.re_gengduo).setOnClickListener(this);
        tv_neike_name = (TextView) header.findViewById(R.id.tv_neike_name);
        tv_erke_name = (TextView) header.findViewById(R.id.tv_erke_name);
        tv_fuchanke_name = (TextView) header.findViewById(R.id.tv_fuchanke_name);
        tv_waike_name = (TextView) header.findViewById(R.id.tv_waike_name);
        iv_neike = (ImageView) header.findViewById(R.id.iv_neike);
        iv_erke = (ImageView) header.findViewById(R.id.iv_erke);
        iv_fuchanke = (ImageView) header.findViewById(R.id.iv_fuchanke);
        iv_waike = (ImageView) header.findViewById(R.id.iv_waike);
        editText = (EditText) header.findViewById(R.id.et_home);
        // Only the keyboard's search action runs a search, with the fixed target "药品". Returning
        // true consumes that action; any other action returns false so default handling continues.
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 按下键盘的搜索键时执行搜索
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Search(editText.getText().toString(), "药品");
                    return true;
                }
                return false;
            }
        });
        NetUtil.checkNet(getActivity(), mHandler);
    }

    /**
     * Loads the first news page with an empty ftype. Elements 1 through n each become a
     * XinWenBean, appended in order, and the adapter is then notified once. For example, a
     * four-element array with info "true" appends three beans, which appear at list positions 1 to
     * 3.
     */
    private void initXinWenData() {
        AjaxParams params = new AjaxParams();
        params.put("ftype", "");
        params.put("pageNo", "1");
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmssSSS");//设置日期格式
        // ts and ts2 are printed before the request and on the response, logging the round-trip
        // time.
        Timestamp ts = new Timestamp(System.currentTimeMillis());
        System.out.println("ts = " + ts);
        fh.post("http://www.medicine-service.example:8080/med/android/newslist_2016.jsp", params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                Timestamp ts2 = new Timestamp(System.currentTimeMillis());
                System.out.println("ts2 = " + ts2);
                System.out.println("NEWSLIST_2016 " + s);
                super.onSuccess(s);
                try {
                    JSONArray jsonArray = new JSONArray(s);
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    String info = JsonUtil.getJsonStringValeByKey(jsonObject, "info");
                    // When info is anything other than "true", nothing is appended and the list
                    // keeps its current rows.
                    if (info.equals("true")) {
                        for (int i = 1; i < jsonArray.length(); i++) {
                            jsonObject = jsonArray.getJSONObject(i);
                            XinWenBean xinWenBean = new XinWenBean();
                            xinWenBean.setCjid(JsonUtil.getJsonStringValeByKey(jsonObject, "cjid"));
                            xinWenBean.setCjtitle(JsonUtil.getJsonStringValeByKey(jsonObject, "cjtitle"));
                            xinWenBean.setCjsrc(JsonUtil.getJsonStringValeByKey(jsonObject, "cjsrc"));
                            xinWenBean.setPhoto(JsonUtil.getJsonStringValeByKey(jsonObject, "photo"));
                            xinWenBean.setNewstype(JsonUtil.getJsonStringValeByKey(jsonObject, "newstype"));
                            xinWenBeans.add(xinWenBean);
                        }
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Failure only delegates to the base callback, so the list stays as it was and the
            // user sees no message.
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
            }
        });
    }

    /**
     * Reports the install once. It runs only while the isFirstOpen preference is false, which is
     * also the default when the key is missing. It sends the device id, line number and the
     * manifest meta-data "category" as from. The flag becomes true only when the server answers
     * info "true". A failure, any other answer or a parse error stores false, so the report is
     * sent again on the next start.
     */
    private void iniFirstOpen() {
        if (!((BaseActivity) getActivity()).config.getBoolean("isFirstOpen", false)) {
            String fmobile;
            String from = "";
            TelephonyManager telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
            String imei = telephonyManager.getDeviceId();
            fmobile = telephonyManager.getLine1Number();
            try {
                ApplicationInfo info = getActivity().getPackageManager().getApplicationInfo(getActivity().getPackageName(), PackageManager.GET_META_DATA);
                // If the package lookup throws, from stays "" and the report is still sent with an
                // empty from value.
                from = info.metaData.getString("category");
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // Each value is passed through NetUtil.encode before it is concatenated into the query
            // string.
            fh.get("http://www.medicine-service.example:8080/med/android/installstati.jsp?fmobile=" + NetUtil.encode(fmobile) + "&fimei=" + NetUtil.encode(imei) + "&from=" + NetUtil.encode(from), new AjaxCallBack<String>() {

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    // The callback may outlive the fragment, so the preference is written only
                    // while an activity is attached.
                    if (getActivity() != null)
                        ((BaseActivity) getActivity()).edit.putBoolean("isFirstOpen", false).commit();
                    super.onFailure(t, errorNo, strMsg);
                }

                @Override
                public void onSuccess(String response) {
                    if (getActivity() == null) return;
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getString("info").equals("true")) {
                            ((BaseActivity) getActivity()).edit.putBoolean("isFirstOpen", true).commit();
                        } else {
                            ((BaseActivity) getActivity()).edit.putBoolean("isFirstOpen", false).commit();
                        }
                    } catch (JSONException e) {
                        ((BaseActivity) getActivity()).edit.putBoolean("isFirstOpen", false).commit();
                        e.printStackTrace();
                    }

                    super.onSuccess(response);
                }
            });
        }
    }

    /**
     * Shared by the keyboard action and the search button. An empty query only shows a toast.
     * Otherwise SouSuoActivity starts with the query and the flag target. For example, "" produces
     * the toast, while "abc" opens the results screen.
     */
    private void Search(final String query, String target) {
        if (query.equals("")) {
            Toast.makeText(getActivity(), "请输入要查询的内容", Toast.LENGTH_SHORT).show();
        } else {
            Intent i = new Intent(getActivity(), SouSuoActivity.class);
            i.putExtra("query", query);
            i.putExtra("flag", target);
            startActivity(i);
        }
    }

    /**
     * Configures the header slider with auto-cycling stopped, then requests the product list. Each
     * element from index 1 becomes a TextSliderView with fname as its caption, the host plus url
     * as its image, and its id stored under "extra". onSliderClick reads that value back.
     */
    private void initBanner() {
        mDemoSlider = (SliderLayout) header.findViewById(R.id.slider);
        mDemoSlider.stopAutoCycle();
        mDemoSlider.setPresetTransformer(SliderLayout.Transformer.Accordion);
        mDemoSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        mDemoSlider.setCustomAnimation(new DescriptionAnimation());
        mDemoSlider.setDuration(2000000);
        mDemoSlider.setPresetTransformer("Default");

        fh.post("http://www.medicine-service.example:8080/med/android/product_sy_list.jsp", new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String res) {
                try {
                    System.out.println(res);
                    JSONArray jsonArray = new JSONArray(res);
                    if (jsonArray.getJSONObject(0).getString("info").equals("true")) {
                        for (int i = 1; i < jsonArray.length(); i++) {
                            //用于每个Item展示的类
                            TextSliderView textSliderView = new TextSliderView(getActivity());
                            textSliderView
                                    .description(jsonArray.getJSONObject(i).getString("fname"))
                                    .image("http://www.medicine-service.example:8080" + jsonArray.getJSONObject(i).getString("url"))
                                    .setScaleType(BaseSliderView.ScaleType.Fit)
                                    .setOnSliderClickListener(HomeFragment.this);
                            //这里用于给Item的添加额外的参数
                            textSliderView.bundle(new Bundle());
                            // The bundle is created just above, so getBundle returns it here; the
                            // id is stored as an int, and a non-integer id makes getInt throw.
                            textSliderView.getBundle()
                                    .putInt("extra", jsonArray.getJSONObject(i).getInt("id"));
                            mDemoSlider.addSlider(textSliderView);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
            }
        });

    }

    SliderLayout mDemoSlider;

    /**
     * Opens the advertisement screen for the tapped slide. Every slide built in initBanner carries
     * an "extra" int, and Bundle.getInt returns 0 when that key is absent.
     */
    @Override
    public void onSliderClick(BaseSliderView slider) {
        Intent intent = new Intent(getActivity(), AdvertisementActivity.class);
        intent.putExtra("id", slider.getBundle()
                .getInt("extra"));
        startActivity(intent);
    }

    /**
     * 使用保存的账号自动登录
     */
    private void autoLogin() {
        // Runs only when the autoLogin preference is true. It posts the stored username and
        // password together with the push id. When the answer is info "true", the account and
        // order fields are copied into BaseActivity's static fields, which act as the session.
        // Optional keys fall back to "" through has(). Required keys throw when missing, and
        // fields assigned before that throw keep their new values.
        if (((BaseActivity) getActivity()).config.getBoolean("autoLogin", false)) {
            params = new AjaxParams();
            final String username = ((BaseActivity) getActivity()).config.getString("username", "");
            params.put("username", username);
            params.put("password", ((BaseActivity) getActivity()).config.getString("password", ""));
            params.put("fsystem", "android");
            params.put("fpushcode", pushcode);
            // The charset is set on the shared client, so it stays in effect for every later
            // request made through fh.
            fh.configCharset("gb-2312");
            fh.post("http://www.medicine-service.example:8080/med/android/login.jsp", params, new AjaxCallBack<String>() {
                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject object = new JSONObject(response);
                        String isTrue = object.getString("info");
                        if (isTrue.equals("true")) {
                            BaseActivity.USER_ID = String.valueOf(object.getInt("id"));
                            BaseActivity.USER_NAME = username;
                            BaseActivity.ORDER_FMOBILE = object.getString("order_fmobile");
                            BaseActivity.ORDER_FCONTACTOR = object.getString("order_fcontactor");
                            BaseActivity.ORDER_FADDRESS = object.getString("order_faddress");
                            BaseActivity.ORDER_FADDRESS2 = object.has("order_faddress2") ? object.getString("order_faddress2") : "";
                            BaseActivity.ORDER_FADDRESS3 = object.has("order_faddress3") ? object.getString("order_faddress3") : "";
                            BaseActivity.ORDER_FADDRESS4 = object.has("order_faddress4") ? object.getString("order_faddress4") : "";
                            BaseActivity.ORDER_FADDRESS5 = object.has("order_faddress5") ? object.getString("order_faddress5") : "";
                            BaseActivity.INVITCODE = object.has("invitcode") ? object.getString("invitcode") : "";
                            BaseActivity.point = object.has("point") ? object.getString("point") : "";
                            BaseActivity.pic_url = object.has("photo") ? object.getString("photo") : "";
                            BaseActivity.ORDER_AREA = object.getString("order_area");
                            BaseActivity.ORDER_PROVINCE = object.getString("order_province");
                            BaseActivity.ORDER_CITY = object.getString("order_city");
                            BaseActivity.ORDER_PROVINCENAME = object.getString("order_provincename");
                            BaseActivity.ORDER_CITYNAME = object.getString("order_cityname");
                            BaseActivity.ORDER_AREANAME = object.getString("order_areaname");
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

    /**
     * Local versionCode as text. update sets it, and the response callback compares it with the
     * server id.
     */
    private String version;

    /**
     * 版本更新方法
     */
    protected void update() {
        PackageManager manager = getActivity().getPackageManager();
        PackageInfo info;
        try {
            info = manager.getPackageInfo(getActivity().getPackageName(), 0);
            version = String.valueOf(info.versionCode);// 版本号
            fh.configCharset("gb2312");
            fh.get("http://www.medicine-service.example:8080/med/android/version.jsp?version=" + version, new AjaxCallBack<String>() {
                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    if (getActivity() != null)
                        Toast.makeText(getActivity(), "检测更新失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(String result) {
                    System.out.println("版本信息：" + result);
                    if (getActivity() == null) return;
                    try {
                        JSONArray arrayGet = new JSONArray(result);
                        String msgs = arrayGet.getJSONObject(0).getString("info");
                        if ("true".equals(msgs)) {
                            JSONObject objGets = arrayGet.getJSONObject(1);
                            String v = objGets.getString("id"); // 获取版本号
                            if (v.equals(version)) {
                                Toast.makeText(getActivity(), "版本已是最新",
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                String remark = objGets.getString("remark");
                                String url = objGets.getString("url");
                                ((BaseActivity) getActivity()).edit.putBoolean("hasNewVer", true);
                                ((BaseActivity) getActivity()).edit.putString("remark", remark);
                                ((BaseActivity) getActivity()).edit.putString("url", url);
                                ((BaseActivity) getActivity()).edit.commit();
                                showDialog(url, remark);
                            }
                        } else {
                            Toast.makeText(getActivity(), "版本已是最新", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        // Any parse error ends the check with a toast, and no preferences are
                        // written.
                        Toast.makeText(getActivity(), "数据解析失败", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            });

        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Shows the server's remark as the message. The update button passes url and remark to
     * downLoadFile, and the cancel button only closes the dialog.
     */
    protected void showDialog(final String url, final String remark) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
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
     * ==================================！
     * 文件下载
     * ==================================*
     */
    protected void downLoadFile(String url, String remark) {
        final ProgressDialog downPro = new ProgressDialog(getActivity());
        downPro.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        downPro.setTitle("文件下载中...");
        handler = fh.download("http://www.medicine-service.example:8080" + url, Environment.getExternalStorageDirectory() + "/Medicine/meidicine.apk", false, new AjaxCallBack<File>() {

            @Override
            public void onLoading(long count, long current) {
                // The division by 1024 keeps byte counts within int range for the dialog for files
                // below about 2 TB.
                downPro.setMax((int) (count / 1024));
                downPro.setProgress((int) (current / 1024));
            }

            @Override
            public void onSuccess(File file) {
                // The dialog is dismissed before the activity check, so it closes even when the
                // fragment has detached.
                downPro.dismiss();
                if (getActivity() == null) return;
                // The file is kept only if its package name and signatures match the running app.
                // Otherwise it is deleted and the same failure toast appears as for a network
                // error.
                if (!hasSameSigner(file)) {
                    file.delete();
                    Toast.makeText(getActivity(), "文件下载失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                Toast.makeText(getActivity(), "文件下载成功", Toast.LENGTH_SHORT).show();
                // 跳转安装
                Intent intent = new Intent();
                // The new-task flag plus ACTION_VIEW with the package-archive MIME type hands the
                // file Uri to the system installer.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                startActivity(intent);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // The dialog is dismissed on failure too, including after handler.stop; the toast
                // appears only while an activity is attached.
                downPro.dismiss();
                System.out.println("文件下载失败" + strMsg);
                if (getActivity() != null)
                    Toast.makeText(getActivity(), "文件下载失败", Toast.LENGTH_SHORT).show();
                super.onFailure(t, errorNo, strMsg);
            }
        });
        downPro.setButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                handler.stop();
            }
        });
        downPro.show();
    }

    /**
     * 检查安装包与当前应用的包名和签名是否一致
     */
    private boolean hasSameSigner(File file) {
        PackageManager pm = getActivity().getPackageManager();
        String packageName = getActivity().getPackageName();
        PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || !packageName.equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            return installed.signatures != null && installed.signatures.length > 0
                    && new HashSet<Signature>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Created when the fragment is constructed, so it uses that thread's looper, and handleMessage
     * runs there. Only code 101 is acted on; every other code is ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 101:
                    // mkdir creates only the last folder level. Checking exists again separates
                    // success from failure, and on failure the network-dependent steps are skipped
                    // and a toast is shown instead.
                    File tmpFile = new File(Environment.getExternalStorageDirectory() + "/Medicine");
                    if (!tmpFile.exists()) {
                        tmpFile.mkdir();
                    }
                    if (tmpFile.exists()) {
                        update();
                        autoLogin();
                        initBanner();
                    } else {
                        Toast.makeText(getActivity(), "文件夹创建失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Dispatches header clicks by view id. prl1 and prl2 switch the content only when the host is
     * a ContentActivity. The four fl_ tiles open the news list with ftype "4", "1", "2" and "3",
     * and re_gengduo opens it without an ftype.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_rl:
                Intent intent = new Intent(getActivity(), SearchNewActivity.class);
                startActivity(intent);
                break;
            case R.id.home_bt_search:
                Search(editText.getText().toString(), "药品");
                break;
            case R.id.R_id_prl1:
                if (getActivity() instanceof ContentActivity)
                    ((ContentActivity) getActivity()).chengContent(1);
                break;
            case R.id.R_id_prl2:
                if (getActivity() instanceof ContentActivity)
                    ((ContentActivity) getActivity()).chengContent(2);
                break;
            case R.id.fl_wabao:
                intent = new Intent(getActivity(), XinWenLieBiaoActivity.class);
                intent.putExtra("ftype", "4");
                startActivity(intent);
                break;
            case R.id.fl_nanxing:
                intent = new Intent(getActivity(), XinWenLieBiaoActivity.class);
                intent.putExtra("ftype", "1");
                startActivity(intent);
                break;
            case R.id.fl_nvxing:
                intent = new Intent(getActivity(), XinWenLieBiaoActivity.class);
                intent.putExtra("ftype", "2");
                startActivity(intent);
                break;
            case R.id.fl_laoren:
                intent = new Intent(getActivity(), XinWenLieBiaoActivity.class);
                intent.putExtra("ftype", "3");
                startActivity(intent);
                break;
            case R.id.rl_neike:
            case R.id.rl_erke:
            case R.id.rl_fuchanke:
            case R.id.rl_waike:
                intent = new Intent(getActivity(), JibingZonglanActivity.class);
                // The tag is the fid set by initJiBingData. Before that response arrives the tag
                // is null, and the cast passes a null extra.
                intent.putExtra("id", (String) v.getTag());
                startActivity(intent);
                break;
            case R.id.re_gengduo:
                intent = new Intent(getActivity(), XinWenLieBiaoActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position 0 is the header view, not a news item
        if (position < 1) {
            return;
        }
        Intent intent;
        // position - 1 turns the list row into a xinWenBeans index; for example, row 3 reads index
        // 2. Calling equals on the literal also handles a null newstype, which falls through to
        // the detail screen.
        if ("topic".equals(xinWenBeans.get(position - 1).getNewstype())){
            intent = new Intent(getActivity(), XinWenTopicActivity.class);
        }else {
            intent = new Intent(getActivity(), XinWenXiangQingActivity.class);
        }
        intent.putExtra("cjid", xinWenBeans.get(position - 1).getCjid());
        startActivity(intent);
    }
}

/*
 * Shows the third page of a drug's detail screen: nearby pharmacies plus two online purchase
 * sources, in a three-group expandable list with a cart button at the bottom. onCreateView reads
 * the drug id from the arguments and calls initData, which posts it to the server and parses the
 * reply into bean. The location list comes from the host MedicineDetailsPagerActivity, either
 * while the reply is handled or later through addLocationData. MyAdapter draws every row from
 * bean. Items added to the cart are merged into a per-user JSON array kept in SharedPreferences,
 * and the cart count on the button is recomputed from that array.
 */
package com.telrafen.fragment.medicine;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.search.core.PoiInfo;
import com.telrafen.BaseActivity;
import com.telrafen.activity.DrugStoreInfoNewActivity;
import com.telrafen.activity.FuJinYaoDianActivity;
import com.telrafen.activity.MedicineDetailsPagerActivity;
import com.telrafen.activity.MedicinePayActivity;
import com.telrafen.activity.loginActivity;
import com.telrafen.adapter.ViewHolder;
import com.telrafen.bean.DrugEntity;
import com.telrafen.bean.DrugInfo2016_3_Bean;
import com.telrafen.bean.MyPoiInfo;
import com.telrafen.bean.PurchaseBean;
import com.telrafen.fragment.BaseFragment;
import com.telrafen.util.MySimpleDisplayer;
import com.telrafen.view.CustomProgressDialog;
import com.caldador.medicine.R;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * The host activity must be MedicineDetailsPagerActivity, because the reply handler and
 * addLocationData cast getActivity() to it.
 */
public class MedicineDetail_3_Fragment extends BaseFragment {
    /**
     * Drug id taken from the fragment arguments and sent as the only POST parameter; when it is
     * empty, nothing is loaded.
     */
    String id;
    LayoutInflater inflater;
    private LinearLayout view;
    private ExpandableListView listView;
    private ProgressDialog progressDialog;//进度条
    /**
     * Stays null until a reply parses; while null the adapter reports zero groups, so the list is
     * empty.
     */
    private DrugInfo2016_3_Bean bean;

    private MyAdapter adapter;//列表适配器

    private SharedPreferences share;
    private SharedPreferences.Editor editor;
    /**
     * Holds USER_ID followed by "_shopping_list", so each user has a separate cart entry; for
     * USER_ID "42" the key is "42_shopping_list".
     */
    private String shopper;//购物车在SharedPreferences保存的键
    /**
     * Parsed cart: each element is a purchase object with a pid and a drug list whose entries
     * carry a drugid and a num.
     */
    private JSONArray shopArray;
    /**
     * One PurchaseBean per purchase of source 0, in the same order as the children of group 1, so
     * a child position also indexes this list.
     */
    private ArrayList<PurchaseBean> shopping_list;
    /**
     * Total units in the cart, which is the sum of every drug's num across all shops, not the
     * number of shops.
     */
    private int shopping_num;//购物车商品数量
    private Button bottom;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        view = (LinearLayout) inflater.inflate(R.layout.medicinedetail_3_fr, container, false);
        listView= (ExpandableListView) view.findViewById(R.id.list);
        // Returning true consumes the group click, so the groups expanded below cannot be
        // collapsed by the user.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });

        // The key is built before the count is read, because getShopping_num looks the cart up
        // under this key.
        shopper = BaseActivity.USER_ID + "_shopping_list";
        share = getActivity().getSharedPreferences("shopping_list", Context.MODE_PRIVATE);
        shopping_num = getShopping_num();
        adapter=new MyAdapter();
        listView.setAdapter(adapter);

        //展开三个章节
        for (int i=0;i<3;i++) {
            listView.expandGroup(i);
        }
        //移除系统自带箭头图标
        listView.setGroupIndicator(null);
        //底部购物车结算区Button
        bottom = (Button) view.findViewById(R.id.bt_bottom);
        bottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty USER_ID means no one is logged in, so the login screen opens instead of
                // the cart.
                if (BaseActivity.USER_ID.equals("")) {//没登录
                    Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(getActivity(), loginActivity.class);
                    startActivity(intent);
                } else if (shopping_num > 0) {//已登录
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), MedicinePayActivity.class);
                    // Request code 1 is the value onActivityResult checks to refresh the count
                    // when the cart screen returns.
                    getActivity().startActivityForResult(intent, 1);
                } else {
                    Toast.makeText(getActivity(), "还没有添加任何商品，快去选购吧！", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The label shows the count in brackets only when it is positive, for example "购物车（3）";
        // otherwise it shows the bare word.
        if (shopping_num > 0) {
            bottom.setText("购物车（" + shopping_num + "）");
        } else {
            bottom.setText("购物车");
        }
        // Without a non-empty id, no image loader or progress dialog is created and no request is
        // made, so the list stays empty.
        id=getArguments().getString("id");
        if(!TextUtils.isEmpty(id)){
            mFinalBitmap = FinalBitmap.create(getActivity());
            mFinalBitmap.configDisplayer(new MySimpleDisplayer());
            progressDialog=new CustomProgressDialog(getActivity());//自定义进度条

            initData();
        }
        return view;
    }

    /**
     * Sums num over every drug of every stored shop. For example, shops holding drugs with nums 2
     * and 1, and 3, give 6. If the stored text fails to parse, the exception is caught and the sum
     * so far is returned, which is 0 when the array itself cannot be parsed.
     */
    private int getShopping_num() {
        int num = 0;
        if (!"".equals(share.getString(shopper, ""))) {
            try {
                shopArray = JSON.parseArray(share.getString(shopper, ""));
                for (int i = 0; i < shopArray.size(); i++) {
                    PurchaseBean bean = JSON.toJavaObject(
                            (JSONObject) shopArray.get(i),
                            PurchaseBean.class);
                    for (DrugEntity drug : bean.getDrug()) {
                        num = num + drug.getNum();
                    }
                }
            } catch (com.alibaba.fastjson.JSONException e) {
                e.printStackTrace();
            }
        }
        return num;
    }
    @Override
    public void onResume() {
        // The key is rebuilt because USER_ID can change while another screen, such as the login
        // screen opened by the cart button, is in front.
        shopper = BaseActivity.USER_ID + "_shopping_list";
        shopping_num = getShopping_num();
        if (shopping_num > 0) {
            bottom.setText("购物车（" + shopping_num + "）");
        } else {
            bottom.setText("购物车");
        }
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a cancelled return from request 1 triggers the recount; any other result leaves the
        // label unchanged.
        if (requestCode == 1 && resultCode == Activity.RESULT_CANCELED) {// 1购物车页面返回
            shopping_num = getShopping_num();
            if (shopping_num > 0) {
                bottom.setText("购物车（" + shopping_num + "）");
            } else {
                bottom.setText("购物车");
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Shows the dialog and then posts the id with the gb2312 charset. On success the reply is
     * parsed into bean, the location list is attached, and the cart list is built. Each callback
     * cancels the dialog except the one that returns early after the fragment has been detached.
     */
    private void initData() {
        progressDialog.show();
        AjaxParams uploadParams = new AjaxParams();
        uploadParams.put("id", id);
        fh.configCharset("gb2312");
        fh.post("http://www.medicine.example:8080/med/android/druginfo2016_3.jsp", uploadParams, new AjaxCallBack<String>() {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                progressDialog.cancel();
                // getActivity() is null once the fragment is detached, and a Toast needs a
                // Context.
                if (getActivity() == null) return;
                Toast.makeText(getActivity(),"网络出错："+strMsg,Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                if (getActivity() == null) return;
                System.out.println("第三页数据："+s);
                try {
                    // On a parse error bean keeps its earlier value, which is null on a first
                    // load, so the code falls through to the "query failed" toast.
                    bean=JSON.parseObject(s, DrugInfo2016_3_Bean.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                //定位到的数据提供给它
                if(bean!=null&&((MedicineDetailsPagerActivity)getActivity()).getTempData()!= null){
                bean.setPoiInfo(((MedicineDetailsPagerActivity)getActivity()).getTempData());
                }

                // The server's info field decides the outcome: "true" shows the data, "false"
                // means the drug does not exist, and anything else, including a missing bean,
                // counts as a failed query.
                if(bean!=null&&"true".equals(bean.getInfo())){
                    // shopping_list must be filled before the refresh, because the add buttons in
                    // group 1 index it by child position.
                    shopping_list=getBeanformEntity(bean);
                    adapter.notifyDataSetChanged();
                }else if(bean!=null&&"false".equals(bean.getInfo())){
                    Toast.makeText(getActivity(),"药品不存在",Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(getActivity(),"药品查询失败",Toast.LENGTH_SHORT).show();
                }
                // The dialog is closed on every success path of a shown screen, including the "not
                // found" path.
                progressDialog.cancel();
            }

            @Override
            public void onLoading(long count, long current) {
                // Both values are divided by 1024, so the dialog counts in kilobytes; for example,
                // 2,048,000 bytes gives a max of 2000.
                progressDialog.setMax((int) (count / 1024));
                progressDialog.setProgress((int) (current / 1024));
            }
        });
    }

    /**
     * 将Bean实体的数据转成PurchaseBean的集合格式
     */
    private ArrayList<PurchaseBean> getBeanformEntity(DrugInfo2016_3_Bean drugInfo2016_3_Bean) {
        // Reads only source 0, the one shown in group 1. Each purchase becomes a PurchaseBean with
        // a single drug whose num is 1 and whose image URL comes from the top-level bean, so
        // adding to the cart always adds one unit.
        ArrayList<PurchaseBean> bean_list=new ArrayList<PurchaseBean>();
        for(DrugInfo2016_3_Bean.SourceEntity.PurchaseEntity entity:drugInfo2016_3_Bean.getSource().get(0).getPurchase()){
            PurchaseBean bean = new PurchaseBean();
            bean.setPid(entity.getPid());
            bean.setUrl(entity.getUrl());
            bean.setPic(entity.getPic());
            bean.setPname(entity.getPname());
            List<DrugEntity> list=new ArrayList<DrugEntity>();
            DrugEntity drug=new DrugEntity();
            drug.setImageurl(drugInfo2016_3_Bean.getImageurl());
            drug.setPrice(entity.getPrice());
            drug.setDrugid(entity.getDrugid());
            drug.setDrugname(entity.getDrugname());
            drug.setNum(1);//默认为购买一份
            list.add(drug);
            bean.setDrug(list);
            bean_list.add(bean);
        }
        return bean_list;
    }


    /**
     * Fixed group layout: group 0 lists nearby pharmacies from the location data, group 1 lists
     * source 0 with add-to-cart buttons, and group 2 lists source 1 with an arrow and no button.
     */
    class MyAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            // Returning zero until bean exists keeps the views from reading a null bean.
            return bean==null?0:3;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            int ChildrenCount=0;
            if(bean==null){
                ChildrenCount=0;
            }else{
                switch (groupPosition){
                    case 0:
                        if(bean.getPoiInfo()== null) {
                            ChildrenCount=0;
                        }else{
                            ChildrenCount= bean.getPoiInfo().size();
                            // Pharmacies are capped at three; five found locations give three
                            // rows.
                            if(ChildrenCount>3){//实体药店最多展示3家
                                ChildrenCount=3;
                            }
                        }
                        break;
                    case 1:
                        if(bean.getSource()==null||bean.getSource().size()==0) {
                            ChildrenCount=0;
                        }else {
                            // Group 1 maps to source index 0, and group 2 below maps to index 1.
                            ChildrenCount=bean.getSource().get(0).getPurchase().size();
                        }
                        break;
                    case 2:
                        if(bean.getSource()==null||bean.getSource().size()==0) {
                            ChildrenCount=0;
                        }else {
                            ChildrenCount=bean.getSource().get(1).getPurchase().size();
                        }
                        break;
                }
            }
            return ChildrenCount;
        }

        /**
         * The adapter returns no objects here; both view methods read bean directly by position.
         */
        @Override
        public Object getGroup(int groupPosition) {
            return null;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        /**
         * hasStableIds is false and every id is 0, so the list cannot match rows by id.
         */
        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // A recycled header is reused as is; only the fields set in each case below change.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.medicine_3_list_title_item, parent, false);
            }
            ImageView imageView = ViewHolder.get(convertView, R.id.iv_title);
            TextView textView = ViewHolder.get(convertView, R.id.title);
            TextView tv_more = ViewHolder.get(convertView, R.id.tv_more);
            // The "more" link is wired on every header but is visible only in group 0. It opens
            // the nearby-pharmacy screen with the current MyLL coordinates passed as strings.
            tv_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), FuJinYaoDianActivity.class);
                    intent.putExtra("mylat", String.valueOf(MyLL.latitude));
                    intent.putExtra("mylng", String.valueOf(MyLL.longitude));
                    startActivity(intent);
                }
            });
            switch (groupPosition) {
                case 0:tv_more.setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.GONE);
                    //设置字体大小
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
                    textView.setVisibility(View.VISIBLE);
                    textView.setText("  附近实体药店");
                    // setCompoundDrawables draws nothing unless the drawable's bounds are set, so
                    // they are set to its minimum size first.
                    Drawable drawable=getResources().getDrawable(R.drawable.shitiyaodian);
                    drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
                    textView.setCompoundDrawables(drawable, null, null, null);
                    break;
                case 1:
                    // Sources with no purchases hide their header, so an empty group takes up no
                    // visible space.
                    if(getChildrenCount(1)>0){
                        tv_more.setVisibility(View.GONE);//设置更多按钮显示或者隐藏
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
                        textView.setText("  " + bean.getSource().get(0).getSname());
                        imageView.setVisibility(View.VISIBLE);
                        Drawable drawable1=getResources().getDrawable(R.drawable.wangshangyaodian);
                        drawable1.setBounds(0,0,drawable1.getMinimumWidth(),drawable1.getMinimumHeight());
                        textView.setCompoundDrawables(drawable1,null,null,null);
                    }else {
                        //该来源没有商品就隐藏标题
                        tv_more.setVisibility(View.GONE);
                        textView.setVisibility(View.GONE);
                        imageView.setVisibility(View.GONE);
                    }
                    break;
                case 2:
                    if(getChildrenCount(2)>0){
                        tv_more.setVisibility(View.GONE);
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                        textView.setText("  " + bean.getSource().get(1).getSname());
                        imageView.setVisibility(View.VISIBLE);
                        Drawable drawable2=getResources().getDrawable(R.drawable.tianmao);
                        drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
                        textView.setCompoundDrawables(drawable2, null, null, null);
                    }else {
                        tv_more.setVisibility(View.GONE);
                        textView.setVisibility(View.GONE);
                        imageView.setVisibility(View.GONE);
                    }
                    break;
            }

            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // Builds a child row from bean by group. Group 0 uses the pharmacy layout with
            // navigation, call and detail links, and groups 1 and 2 share the purchase layout.
            switch (groupPosition) {
                case 0: {//一、附近实体药店
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.medicine_1_list_item, parent, false);
                        // The tag records which group a row was inflated for. The list may offer a
                        // row from another group, so when the tags differ the row is inflated
                        // again; for example, a row tagged 1 offered to group 0 is replaced with
                        // the pharmacy layout.
                        convertView.setTag(R.id.tag_medicine_3_list_item, groupPosition);
                    } else {
                        int tag = (int) convertView.getTag(R.id.tag_medicine_3_list_item);
                        if (groupPosition != tag) {
                            convertView = inflater.inflate(R.layout.medicine_1_list_item, parent, false);
                            convertView.setTag(R.id.tag_medicine_3_list_item, groupPosition);
                        }
                    }
                    TextView name = ViewHolder.get(convertView, R.id.name);
                    TextView address = ViewHolder.get(convertView, R.id.didian);
                    TextView phoneNum = ViewHolder.get(convertView, R.id.phone);//药店电话
                    TextView juli = ViewHolder.get(convertView, R.id.juli);//距离
                    LinearLayout daozheli = ViewHolder.get(convertView, R.id.daozheli);
                    LinearLayout dadianhua = ViewHolder.get(convertView, R.id.dadianhua);
                    // destination is final so the navigation listener below can use it as the
                    // place name.
                    final String destination = bean.getPoiInfo().get(childPosition).getPoiInfo().name;//到达地址
                    name.setText( destination);
                    address.setText( bean.getPoiInfo().get(childPosition).getPoiInfo().address);
                    phoneNum.setText( bean.getPoiInfo().get(childPosition).getPoiInfo().phoneNum);
                    TextView dadianhua_textview = ViewHolder.get(convertView, R.id.dadianhua_textview);
                    // The phone icon is added only when the pharmacy has a number; the call click
                    // checks the number again itself.
                    if(!bean.getPoiInfo().get(childPosition).getPoiInfo().phoneNum.isEmpty()){
                        Drawable drawable=getResources().getDrawable(R.drawable.new_yaopin_dadianhua1);
                        drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
                        dadianhua_textview.setCompoundDrawables(drawable, null, null, null);
                    }
                    // The distance is shown with an "m" suffix, for example 350 gives "350m".
                    juli.setText(String.valueOf(bean.getPoiInfo().get(childPosition).getJuli()) + "m");
                    // The child position is stored on the view, so the listener reads the position
                    // of the view that was clicked.
                    daozheli.setTag(childPosition);
                    daozheli.setOnClickListener(new View.OnClickListener() {//导航机制
                        @Override
                        public void onClick(View v) {
                            int p = (int) v.getTag();
                            PoiInfo poiInfo = bean.getPoiInfo().get(p).getPoiInfo();
                            //调起百度地图驾车路线规划
                            String uristr = "http://api.map.baidu.com/direction?origin=latlng:" + MyLL.latitude + "," + MyLL.longitude + "|name:我的位置" +
                                    "&destination=latlng:" + poiInfo.location.latitude + "," + poiInfo.location.longitude + "|name:" + destination
                                    + "&mode=driving&region=" + poiInfo.city + "&output=html&src=meidicine";
                            System.out.println(uristr);
                            // startActivity throws when no app can handle the Uri; the exception
                            // is caught and only printed.
                            try {
                                Uri uri = Uri.parse(uristr);
                                Intent intent=new Intent(Intent.ACTION_VIEW,uri);
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
                    dadianhua.setTag(childPosition);
                    dadianhua.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int p = (int) v.getTag();
                            // 没有电话时提示
                            if (bean.getPoiInfo().get(p).getPoiInfo().phoneNum.isEmpty()) {
                                Toast.makeText(getActivity(), "没有获取到该地点的电话...", Toast.LENGTH_SHORT).show();
                            } else {
                                // ACTION_CALL places the call directly, not through the dialer,
                                // and the platform requires the CALL_PHONE permission for it.
                                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + bean.getPoiInfo().get(p).getPoiInfo().phoneNum));
                                getActivity().startActivity(intent);
                            }
                        }
                    });
                    name.setTag(childPosition);
                    name.setOnClickListener(new View.OnClickListener() {//药店信息
                        @Override
                        public void onClick(View v) {
                            int p = (int) v.getTag();
                            PoiInfo poiInfo = bean.getPoiInfo().get(p).getPoiInfo();
                            Intent intent = new Intent(getActivity(), DrugStoreInfoNewActivity.class);
                            // Passes the map uid for the detail screen's own lookup, plus the
                            // current MyLL position and this row's name, address, phone, city and
                            // coordinates as default values.
                            intent.putExtra("uid", poiInfo.uid);
                            //传百度id后详情页网络加载
                            intent.putExtra("lng", "" + MyLL.longitude);
                            intent.putExtra("lat", "" + MyLL.latitude);
                            //传默认name
                            intent.putExtra("defaultname", "" + bean.getPoiInfo().get(childPosition).getPoiInfo().name);
                            //传默认地址
                            intent.putExtra("defaultaddress", "" + bean.getPoiInfo().get(childPosition).getPoiInfo().address);
                            //传默认电话
                            intent.putExtra("defaulttel", "" + bean.getPoiInfo().get(childPosition).getPoiInfo().phoneNum);
                            //传默认城市
                            intent.putExtra("defaultcity", "" + bean.getPoiInfo().get(childPosition).getPoiInfo().city);
                            //传药店的位置
                            intent.putExtra("defaultlng", "" + poiInfo.location.longitude);
                            intent.putExtra("defaultlat", "" + poiInfo.location.latitude);
                            startActivity(intent);
                        }
                    });
                    // Tapping the address opens the same detail screen with the same extras as
                    // tapping the name.
                    address.setTag(childPosition);
                    address.setOnClickListener(new View.OnClickListener() {//药店信息
                        @Override
                        public void onClick(View v) {
                            int p = (int) v.getTag();

                            PoiInfo poiInfo = bean.getPoiInfo().get(p).getPoiInfo();
                            Intent intent = new Intent(getActivity(), DrugStoreInfoNewActivity.class);
                            intent.putExtra("uid", poiInfo.uid);
                            //传百度id后详情页网络加载
                            intent.putExtra("lng", "" + MyLL.longitude);
                            intent.putExtra("lat", "" + MyLL.latitude);
                            //传默认name
                            intent.putExtra("defaultname", "" + bean.getPoiInfo().get(childPosition).getPoiInfo().name);
                            //传默认地址
                            intent.putExtra("defaultaddress", "" + bean.getPoiInfo().get(childPosition).getPoiInfo().address);
                            //传默认电话
                            intent.putExtra("defaulttel", "" + bean.getPoiInfo().get(childPosition).getPoiInfo().phoneNum);
                            //传默认城市
                            intent.putExtra("defaultcity", "" + bean.getPoiInfo().get(childPosition).getPoiInfo().city);
                            //传药店的位置
                            intent.putExtra("defaultlng", "" + poiInfo.location.longitude);
                            intent.putExtra("defaultlat", "" + poiInfo.location.latitude);
                            startActivity(intent);
                        }
                    });
                    break;
                }
                // Groups 1 and 2 share one layout; groupPosition - 1 selects the source, so group
                // 2 reads source 1.
                case 1:                                             //二、网上药店
                case 2: {                                           //三、官方销售
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.medicine_3_list_item, parent, false);
                        convertView.setTag(R.id.tag_medicine_3_list_item, groupPosition);
                    } else {
                        int tag = (int) convertView.getTag(R.id.tag_medicine_3_list_item);
                        if (groupPosition != tag) {
                            convertView = inflater.inflate(R.layout.medicine_3_list_item, parent, false);
                            convertView.setTag(R.id.tag_medicine_3_list_item, groupPosition);
                        }
                    }
                    ImageView imageView = ViewHolder.get(convertView, R.id.iv);
                    TextView name = ViewHolder.get(convertView, R.id.name);
                    TextView jiage = ViewHolder.get(convertView, R.id.jiage);
                    Button button = ViewHolder.get(convertView, R.id.bt_add_gouwuche);//购物车按钮
                    ImageView iv_jiantou = ViewHolder.get(convertView,R.id.iv_jiantou);
                    // The stored picture path is relative, so it is prefixed with the server's
                    // host before the loader fetches it.
                    mFinalBitmap.display(imageView, "http://www.medicine.example:8080" + bean.getSource().get(groupPosition - 1).getPurchase().get(childPosition).getPic());
                    name.setText( bean.getSource().get(groupPosition - 1).getPurchase().get(childPosition).getPname());
                    jiage.setText( "￥" + bean.getSource().get(groupPosition - 1).getPurchase().get(childPosition).getPrice());
                    // Only source 0 can be added to the cart, which matches shopping_list being
                    // built from source 0 alone.
                    if (groupPosition == 1) {//网上药店
                        button.setVisibility(View.VISIBLE);
                        iv_jiantou.setVisibility(View.GONE);
                        //按钮添加点击事件
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    if (BaseActivity.USER_ID.equals("")) {//没登录
                                        Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT).show();
                                        Intent intent = new Intent(getActivity(), loginActivity.class);
                                        startActivity(intent);
                                    } else {
                                        // SharedPreferences are fetched again and the current key
                                        // in shopper is used, so the write goes to the cart of
                                        // whoever is logged in now.
                                        share = getActivity().getSharedPreferences("shopping_list", Context.MODE_PRIVATE);//获得SharedPreferences对象
                                        if (!"".equals(share.getString(shopper, ""))) {//之前已存储过
                                            try {
                                                shopArray = JSON.parseArray(share.getString(shopper, ""));
                                            } catch (com.alibaba.fastjson.JSONException e) {
                                                e.printStackTrace();
                                            }
                                            boolean hasShop = false;
                                            boolean hasDrug = false;
                                            int index = 0;
                                            // Merges one unit into the stored cart. For a stored
                                            // cart [{pid 7, drugs [A num 2]}], adding drug A from
                                            // pid 7 makes A num 3, adding drug B from pid 7
                                            // appends B with num 1, and adding from pid 9 appends
                                            // a new shop entry.
                                            for (int i = 0; i < shopArray.size(); i++) {
                                                PurchaseBean bean = JSON.toJavaObject(
                                                        (JSONObject) shopArray.get(i),
                                                        PurchaseBean.class);
                                                List<DrugEntity> list = bean.getDrug();
                                                if (shopping_list.get(childPosition).getPid() == bean.getPid()) {
                                                    //网店有相同的
                                                    hasShop = true;
                                                    for (int j = 0; j < list.size(); j++) {
                                                        if (list.get(j).getDrugid().equals(shopping_list.get(childPosition).getDrug().get(0).getDrugid())) {
                                                            //同网店相同的药品
                                                            hasDrug = true;
                                                            index = j;
                                                            break;
                                                        }
                                                    }
                                                    if (hasDrug) {
                                                        //同网店相同的药品数量+1
                                                        DrugEntity entity = list.get(index);
                                                        entity.setNum(entity.getNum() + 1);
                                                        list.set(index, entity);
                                                    } else {
                                                        //同网店不同的药品则加入
                                                        list.add(shopping_list.get(childPosition).getDrug().get(0));
                                                    }
                                                    bean.setDrug(list);
                                                    // The element is replaced by the updated bean, and
                                                    // fastjson serializes it when the array is written
                                                    // back.
                                                    shopArray.set(i, bean);
                                                    break;
                                                }
                                            }
                                            if (!hasShop) {
                                                //没有相同网店
                                                shopArray.add(shopping_list.get(childPosition));
                                            }
                                        } else {//之前没有存储过
                                            shopArray = new JSONArray();
                                            shopArray.add(shopping_list.get(childPosition));
                                        }

                                        //向SharedPreferences中写入数据
                                        shopping_num = shopping_num + 1;
                                        editor = share.edit();
                                        editor.putString(shopper, shopArray.toString());
                                        // commit writes synchronously, so the cart is saved before
                                        // the cart screen can read it.
                                        editor.commit();
                                        //弹出提示
                                        Toast.makeText(getActivity(), "【" + shopping_list.get(childPosition).getDrug().get(0).getDrugname() + "】成功添加到购物车！", Toast.LENGTH_SHORT).show();
                                        bottom.setText("购物车（" + shopping_num + "）");
                                    }

                                } catch (com.alibaba.fastjson.JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        //官方销售
                        button.setVisibility(View.GONE);
                        iv_jiantou.setVisibility(View.VISIBLE);
                    }

                    break;
                }
            }

            return convertView;
        }

        /**
         * Rows are not selectable; all interaction goes through the click listeners on the views
         * inside each row.
         */
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }
    }


    /**
     * 定位数据到达后补充到bean并刷新列表
     */

    public void addLocationData() {
        // Fills in the location data only when the reply has already been parsed and no list was
        // attached. If the location arrives first, the reply handler attaches it instead, so
        // either order ends with the data shown.
        if(bean!=null&&bean.getPoiInfo()==null){
            if(getActivity()!=null){
                bean.setPoiInfo(((MedicineDetailsPagerActivity)getActivity()).getTempData());
                adapter.notifyDataSetChanged();
            }
        }
    }

}

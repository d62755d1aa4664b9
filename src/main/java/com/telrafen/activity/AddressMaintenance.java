/*
 * Lists the member's saved delivery addresses and, depending on the isEditAddress extra, either
 * returns one to the caller or opens EditAddressActivity to change or add one. initData fetches
 * the addresses once, builds diZhiBeans from the JSON array and hands the list to DiZhiAdapter
 * through setDataToView. The item click handler reads entries from that same list by position.
 * onActivityResult inserts or replaces entries returned by the editor under request code 100 and
 * result code 1. The list is edited in place and the adapter refreshed, with no second server
 * fetch.
 */
package com.telrafen.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telrafen.BaseActivity;
import com.telrafen.adapter.DiZhiAdapter;
import com.telrafen.bean.DiZhiBean;
import com.telrafen.util.JsonUtil;
import com.telrafen.view.CustomProgressDialog;

import java.util.ArrayList;

import me.iwf.photopicker.R;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressMaintenance extends BaseActivity implements AdapterView.OnItemClickListener {

    private ImageView titleIvBack;
    private TextView titleTvBaocun;
    private ListView listView;
    private RelativeLayout title;
    private ArrayList<DiZhiBean> diZhiBeans;
    private DiZhiAdapter diZhiAdapter;
    boolean isEditAddress = false;//true：点击条目编辑地址；false：点击条目返回所选地址

    /**
     * Looks up the views used by initView, so it must run after setContentView to find them in the
     * inflated layout.
     */
    private void assignViews() {
        title = (RelativeLayout) findViewById(R.id.title);
        titleIvBack = (ImageView) findViewById(com.caldador.medicine.R.id.title_iv_back);
        titleTvBaocun = (TextView) findViewById(com.caldador.medicine.R.id.title_tv_baocun);
        listView = (ListView) findViewById(com.caldador.medicine.R.id.lv_dizhi);
    }

    @Override
    protected void initView() {
        setContentView(com.caldador.medicine.R.layout.activity_address_maintenance);
        assignViews();
        diZhiAdapter = new DiZhiAdapter(this);
        progressDialog = new CustomProgressDialog(this);
        titleIvBack.setOnClickListener(this);
        titleTvBaocun.setOnClickListener(this);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void initData() {
        // A missing extra means selection mode, where tapping an address returns it instead of
        // opening the editor.
        isEditAddress = getIntent().getBooleanExtra("isEditAddress",false);
        params = new AjaxParams();
        params.put("memberid",USER_ID);
        progressDialog.show();
        fh.post("http://www.pharmacy-shop.example:8080/med/android/getaddress.jsp", params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String info = jsonObject.getString("info");
                    if (info.equals("true")) {
                        // Each successful reply builds a fresh list that setDataToView later
                        // attaches to the adapter.
                        diZhiBeans = new ArrayList<>();
                        Toast.makeText(AddressMaintenance.this, "地址获取成功", Toast.LENGTH_SHORT).show();
                        JSONArray jsonArray = jsonObject.getJSONArray("address");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            jsonObject = jsonArray.getJSONObject(i);
                            DiZhiBean zhiBean = new DiZhiBean();
                            // The display-name keys (fprovincename, fcityname, fareaname) fill the
                            // text fields, while the bare keys (fprovince, fcity, farea) fill the
                            // matching id fields.
                            zhiBean.setId(JsonUtil.getJsonStringValeByKey(jsonObject,"fid"));
                            zhiBean.setFprovince(JsonUtil.getJsonStringValeByKey(jsonObject,"fprovincename"));
                            zhiBean.setFcity(JsonUtil.getJsonStringValeByKey(jsonObject,"fcityname"));
                            zhiBean.setFarea(JsonUtil.getJsonStringValeByKey(jsonObject,"fareaname"));
                            zhiBean.setFprovinceid(JsonUtil.getJsonStringValeByKey(jsonObject,"fprovince"));
                            zhiBean.setFcityid(JsonUtil.getJsonStringValeByKey(jsonObject,"fcity"));
                            zhiBean.setFareaid(JsonUtil.getJsonStringValeByKey(jsonObject,"farea"));
                            zhiBean.setOrder_contactor(JsonUtil.getJsonStringValeByKey(jsonObject,"order_contactor"));
                            zhiBean.setOrder_faddress(JsonUtil.getJsonStringValeByKey(jsonObject,"order_faddress"));
                            zhiBean.setOrder_fmobile(JsonUtil.getJsonStringValeByKey(jsonObject,"order_fmobile"));
                            diZhiBeans.add(zhiBean);
                        }
                        // An empty array only shows a toast and leaves the adapter unattached. A
                        // reply whose info is not true shows nothing at all.
                        if (diZhiBeans.size() == 0){
                            Toast.makeText(AddressMaintenance.this, "暂时没有维护地址", Toast.LENGTH_SHORT).show();
                        }else{
                            setDataToView();
                        }
                    }
                } catch (JSONException e) {
                    Toast.makeText(AddressMaintenance.this, "地址获取失败", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
                super.onSuccess(s);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                progressDialog.dismiss();
                Toast.makeText(AddressMaintenance.this, "地址获取失败", Toast.LENGTH_SHORT).show();
                super.onFailure(t, errorNo, strMsg);
            }
        });
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case com.caldador.medicine.R.id.title_iv_back:
                finish();
                break;
            case com.caldador.medicine.R.id.title_tv_baocun:
                intent = new Intent(this, EditAddressActivity.class);
                // Position -1 marks a new address, and the editor's answer comes back through
                // onActivityResult under request code 100.
                intent.putExtra("position",-1);
                startActivityForResult(intent, 100);
                break;
        }
    }

    /**
     * The first call attaches the adapter with diZhiBeans. Later calls only ask it to redraw, and
     * the list object passed to setData is never replaced, only changed in place.
     */
    private void setDataToView() {
        if (listView.getAdapter() == null) {
            diZhiAdapter.setData(diZhiBeans);
            listView.setAdapter(diZhiAdapter);
        } else {
            diZhiAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1 is how the editor reports a saved address. Any other code or a null intent
        // leaves the list untouched.
        if (requestCode == 100 && resultCode == 1 && data != null) {
            DiZhiBean d = (DiZhiBean) data.getSerializableExtra("data");
            // New addresses are appended and their flag is cleared, so the same bean is handled as
            // an existing one if it is edited again.
            if (d.isNew()) {
                // diZhiBeans is still null when the initial fetch failed or its info was not true,
                // so the list is created here.
                if (diZhiBeans == null)
                    diZhiBeans = new ArrayList<>();
                diZhiBeans.add(d);
                d.setIsNew(false);
            } else {
                // Replacing keeps the order. With five addresses and position 2, the remove shifts
                // items 3 and 4 down, then the add at 2 shifts them back, leaving size 5 with d at
                // index 2. A missing position of -1 appends instead.
                int position = data.getIntExtra("position", -1);
                if (position >= 0) {
                    diZhiBeans.remove(position);
                    diZhiBeans.add(position, d);
                } else {
                    diZhiBeans.add(d);
                }
            }
            // Same attach-or-refresh step as setDataToView, needed because the list may only now
            // have its first entry.
            if (listView.getAdapter() == null) {
                diZhiAdapter.setData(diZhiBeans);
                listView.setAdapter(diZhiAdapter);
            } else {
                diZhiAdapter.notifyDataSetChanged();
            }
        }
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Selection mode returns the tapped bean with result code 1 and closes. Edit mode passes
        // the bean and its index so onActivityResult can replace it at the same place.
        if (!isEditAddress){
            Intent intent = new Intent();
            intent.putExtra("data",diZhiBeans.get(i));
            setResult(1,intent);
            finish();
        }else{
            Intent intent = new Intent(this, EditAddressActivity.class);
            intent.putExtra("data", diZhiBeans.get(i));
            intent.putExtra("position",i);
            startActivityForResult(intent, 100);
        }

    }
}

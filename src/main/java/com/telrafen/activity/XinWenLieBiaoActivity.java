/*
 * Shows a paged news list, optionally filtered by a category from the intent and by a typed
 * keyword. initView wires up the list, the search button and the progress dialog, and the
 * inherited initData then asks for page 1. Each pull-down, pull-up or search posts to the same
 * news-list endpoint. All requests share the page counter, the keyword and the bean list behind
 * the adapter, so a load-more after a search keeps the search term and a refresh drops it. Tapping
 * a row opens either a topic screen or a detail screen for that item's cjid.
 */
package com.telrafen.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telrafen.BaseActivity;
import com.telrafen.XListView.XListView;
import com.telrafen.adapter.HomeXinWenAdapter;
import com.telrafen.bean.XinWenBean;
import com.telrafen.util.JsonUtil;
import com.telrafen.view.CustomProgressDialog;
import com.caldador.medicine.R;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新闻中心
 *
 *
 */
public class XinWenLieBiaoActivity extends BaseActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener {

    private XListView xListView;
    private HomeXinWenAdapter adapter;

    //资讯集合数据
    private ArrayList<XinWenBean> xinWenBeans = new ArrayList<>();
    /**
     * Page number sent as pageNo. It starts at 1, goes back to 1 on refresh, goes up by one for
     * each load-more and back by one when a load fails.
     */
    private int page = 1;//显示页面

    /**
     * Read once from the "ftype" intent extra. When it is empty, no ftype param is sent and the
     * title is set to the general news heading.
     */
    private String ftype;//分类标识
    private EditText et_keyword;//搜索框关键字
    /**
     * Set only by a non-blank search and cleared by refresh. While it is set, every initData
     * request carries it as query_android.
     */
    private String keyword;//已搜索的关键字，查看更多时一并发送


    @Override
    protected void initView() {

        setContentView(R.layout.xinwenliebiao_ac);

        findViewById(R.id.title_iv_back).setOnClickListener(this);

        //新闻列表
        xListView = (XListView) findViewById(R.id.listview);
        // Both pull gestures are enabled, and this activity listens for them and for row taps.
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(true);
        xListView.setXListViewListener(this);

        adapter = new HomeXinWenAdapter(this, xinWenBeans);
        xListView.setAdapter(adapter);
        xListView.setOnItemClickListener(this);

        ftype = getIntent().getStringExtra("ftype");
        if(TextUtils.isEmpty(ftype)){
            ((TextView)findViewById(R.id.title_tv)).setText("新闻资讯");
        }

        et_keyword = (EditText) findViewById(R.id.et_keyword);
        findViewById(R.id.bt_search).setOnClickListener(this);

        //初始化dialog
        progressDialog = new CustomProgressDialog(this);
        // The dialog is shown here and closed by the first response.
        progressDialog.show();

    }

    @Override
    protected void initData() {
        // Requests the current page, which is 1 when the screen first opens.
        initData(page + "");
    }

    /**
     * Builds pageNo plus the optional ftype and query_android params, then appends whatever items
     * come back. It never clears the list itself, so a caller that wants a fresh list clears it
     * first, as onRefresh does.
     */
    private void initData(String page){
        AjaxParams ajaxParams = new AjaxParams();
        ajaxParams.put("pageNo", page);

        if(!TextUtils.isEmpty(ftype)){
            ajaxParams.put("ftype", ftype);
        }
        if(!TextUtils.isEmpty(keyword)){
            ajaxParams.put("query_android", keyword);
        }

        fh.post("http://www.medicine-news.example:8080/med/android/newslist_2016.jsp", ajaxParams, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                // Dismissed on every reply so the dialog from initView closes. stopLoadMore and
                // stopRefresh end whichever list gesture is running.
                progressDialog.dismiss();

                xListView.stopLoadMore();
                xListView.stopRefresh();

                System.out.println("NEWSLIST_2016 " + s);

                try {
                    // The reply is a JSON array whose element 0 carries the info status and whose
                    // elements 1..n are news items. For example, [{"info":"true"},{item},{item}]
                    // appends two beans. "false", "end" and "error" only show a toast and leave
                    // the list as it is, and any other status does nothing.
                    JSONArray jsonArray = new JSONArray(s);
                    String info = JsonUtil.getJsonStringValeByKey(jsonArray.getJSONObject(0), "info");
                    if (info.equals("true")) {
                        for (int i = 1; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            XinWenBean xinWenBean = new XinWenBean();
                            xinWenBean.setCjid(JsonUtil.getJsonStringValeByKey(jsonObject, "cjid"));
                            xinWenBean.setCjtitle(JsonUtil.getJsonStringValeByKey(jsonObject, "cjtitle"));
                            xinWenBean.setCjsrc(JsonUtil.getJsonStringValeByKey(jsonObject, "cjsrc"));
                            xinWenBean.setPhoto(JsonUtil.getJsonStringValeByKey(jsonObject, "photo"));
                            xinWenBean.setNewstype(JsonUtil.getJsonStringValeByKey(jsonObject, "newstype"));
                            xinWenBeans.add(xinWenBean);
                        }
                        adapter.notifyDataSetChanged();
                    } else if (info.equals("false")) {
                        Toast.makeText(XinWenLieBiaoActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
                    } else if(info.equals("end")){
                        Toast.makeText(XinWenLieBiaoActivity.this, "最后一页", Toast.LENGTH_SHORT).show();
                    }else if(info.equals("error")){
                        Toast.makeText(XinWenLieBiaoActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    // A reply that is not a JSON array, or an empty array with no element 0, lands
                    // here and shows a data-format toast instead of items.
                    e.printStackTrace();
                    /** dialog消失*/
                    progressDialog.dismiss();

                    Toast.makeText(XinWenLieBiaoActivity.this, "数据格式错误", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                progressDialog.dismiss();
                Toast.makeText(XinWenLieBiaoActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();

                // For example, a load-more that raised page from 2 to 3 and then fails drops it
                // back to 2, so the next pull-up sends 3 again.
                xListView.stopLoadMore();
                xListView.stopRefresh();
                // The failed page is asked for again by the next load-more.
                XinWenLieBiaoActivity.this.page--;
            }
        });

    }


    @Override
    public void onClick(View v) {
        // Only the back and search buttons are handled; other ids fall through with no effect.
        switch (v.getId()) {
            case R.id.title_iv_back:

                finish();

                break;
            case R.id.bt_search:

                searchByKeyword();

                break;

        }
    }

    /**
     * Searches the first page with the trimmed keyword. A blank keyword stops before any request
     * is sent.
     */
    private void searchByKeyword(){
        AjaxParams ajaxParams = new AjaxParams();
        // pageNo is always "1" here and ftype is not sent, although later load-mores through
        // initData do send ftype.
        ajaxParams.put("pageNo", "1");

        String strKeyword = et_keyword.getText().toString().trim();
        if(TextUtils.isEmpty(strKeyword)){
            Toast.makeText(this, "请输入查询条件", Toast.LENGTH_SHORT).show();
            return;
        }else{
            // Saved so that load-more requests after this search keep filtering by the same
            // keyword.
            keyword = strKeyword;
            ajaxParams.put("query_android", strKeyword);
        }

        fh.post("http://www.medicine-news.example:8080/med/android/newslist_2016.jsp", ajaxParams, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                progressDialog.dismiss();

                xListView.stopLoadMore();
                xListView.stopRefresh();

                System.out.println("NEWSLIST_2016 " + s);

                try {
                    JSONArray jsonArray = new JSONArray(s);
                    String info = JsonUtil.getJsonStringValeByKey(jsonArray.getJSONObject(0), "info");
                    if (info.equals("true")) {
                        // Only a "true" reply resets page to 1 and clears the old list before
                        // adding the new items, so a search replaces the list instead of
                        // appending. Other statuses keep the previous list on screen.
                        page = 1;
                        xinWenBeans.clear();
                        for (int i = 1; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            XinWenBean xinWenBean = new XinWenBean();
                            xinWenBean.setCjid(JsonUtil.getJsonStringValeByKey(jsonObject, "cjid"));
                            xinWenBean.setCjtitle(JsonUtil.getJsonStringValeByKey(jsonObject, "cjtitle"));
                            xinWenBean.setCjsrc(JsonUtil.getJsonStringValeByKey(jsonObject, "cjsrc"));
                            xinWenBean.setPhoto(JsonUtil.getJsonStringValeByKey(jsonObject, "photo"));
                            xinWenBean.setNewstype(JsonUtil.getJsonStringValeByKey(jsonObject, "newstype"));
                            xinWenBeans.add(xinWenBean);
                        }
                        adapter.notifyDataSetChanged();
                    } else if (info.equals("false")) {
                        Toast.makeText(XinWenLieBiaoActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
                    }else if(info.equals("end")){
                        Toast.makeText(XinWenLieBiaoActivity.this, "最后一页", Toast.LENGTH_SHORT).show();
                    }else if(info.equals("error")){
                        Toast.makeText(XinWenLieBiaoActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    /** dialog消失*/
                    progressDialog.dismiss();
                    Toast.makeText(XinWenLieBiaoActivity.this, "数据格式错误", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                progressDialog.dismiss();
                Toast.makeText(XinWenLieBiaoActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();

                // page is left as it is because this request never advanced it.
                xListView.stopLoadMore();
                xListView.stopRefresh();
            }
        });
    }

    @Override
    public void onRefresh() {
        // The page is reset before clearing, so the request below asks for page 1 of the whole list.
        page = 1;
        // Clearing the keyword removes the search filter from the refresh request, while ftype
        // from the intent is still sent.
        keyword = null;
        xinWenBeans.clear();
        // Notifying right after the clear empties the visible list before the new reply arrives.
        adapter.notifyDataSetChanged();
        initData(page + "");
    }

    @Override
    public void onLoadMore() {
        // The pre-increment makes the request ask for the next page: from page 1 this sends "2"
        // and leaves page at 2.
        initData(++page + "");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent;
        // The row position is one higher than the bean index, so position 1 opens xinWenBeans[0].
        // A newstype of exactly "topic" opens the topic screen; any other value, null included,
        // opens the detail screen. Both screens get the item's cjid.
        if("topic".equals(xinWenBeans.get(position - 1).getNewstype())){
            intent = new Intent(this, XinWenTopicActivity.class);
        }else{
            intent = new Intent(this, XinWenXiangQingActivity.class);
        }
        intent.putExtra("cjid", xinWenBeans.get(position - 1).getCjid());
        startActivity(intent);
    }

}

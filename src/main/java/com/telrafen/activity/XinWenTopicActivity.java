/*
 * Shows one news topic: its title, header picture, summary and the news items in it, all read from
 * a single reply for the topicid taken from the intent's cjid extra. initView sets up the list and
 * views, and the inherited initData then posts the first request. Refresh and load-more both clear
 * the list and ask for page 1 again, so page is only ever 1 in this class and the list never holds
 * more than one page. Every row opens the detail screen.
 */
package com.telrafen.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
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

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新闻专题
 *
 *
 */
public class XinWenTopicActivity extends BaseActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener {

    private XListView xListView;
    private HomeXinWenAdapter adapter;

    //资讯集合数据
    private ArrayList<XinWenBean> xinWenBeans = new ArrayList<>();
    private int page = 1;//显示页面

    /**
     * The topic's id, read from the "cjid" intent extra and sent as topicid with every request.
     */
    private String cjid;

    private FinalBitmap finalBitmap;
    private ImageView contentpic;
    private TextView summary;

    @Override
    protected void initView() {

        setContentView(R.layout.xinwentopic_ac);

        findViewById(R.id.title_iv_back).setOnClickListener(this);

        //专题新闻列表
        xListView = (XListView) findViewById(R.id.listview);
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(true);
        xListView.setXListViewListener(this);

        adapter = new HomeXinWenAdapter(this, xinWenBeans);
        xListView.setAdapter(adapter);
        xListView.setOnItemClickListener(this);

        cjid = getIntent().getStringExtra("cjid");

        finalBitmap = FinalBitmap.create(this);
        contentpic = (ImageView) findViewById(R.id.contentpic);
        summary = (TextView) findViewById(R.id.summary);


        // Made visible up front; they stay empty until a "true" reply fills them.
        contentpic.setVisibility(View.VISIBLE);
        summary.setVisibility(View.VISIBLE);

        //初始化dialog
        progressDialog = new CustomProgressDialog(this);
        // Closed by the first reply, whether it succeeds or fails.
        progressDialog.show();

    }

    @Override
    protected void initData() {
        initData(page + "");
    }

    private void initData(String page){
        AjaxParams ajaxParams = new AjaxParams();
        ajaxParams.put("topicid", cjid);
        ajaxParams.put("pageNo", page);

        fh.post("http://www.medicine-news.example:8080/med/android/newstopiclist.jsp", ajaxParams, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                progressDialog.dismiss();

                xListView.stopLoadMore();
                xListView.stopRefresh();

                System.out.println("NEWSLISTTOPICLIST " + s);

                try {
                    // Unlike the news list, this reply is one JSON object. info, ftitle,
                    // fcontentpic and fsummary sit at its top level, and the items are under
                    // newslist.
                    JSONObject jsonObject = new JSONObject(s);
                    String info = JsonUtil.getJsonStringValeByKey(jsonObject, "info");
                    if (info.equals("true")) {

                        TextView title_tv = (TextView)findViewById(R.id.title_tv);
                        title_tv.setText(JsonUtil.getJsonStringValeByKey(jsonObject,"ftitle"));

                        // The image URL is the server address followed by fcontentpic exactly as
                        // given, with no separator added between them.
                        finalBitmap.display(contentpic, "http://www.medicine-news.example:8080" + JsonUtil.getJsonStringValeByKey(jsonObject, "fcontentpic"));
                        summary.setText(JsonUtil.getJsonStringValeByKey(jsonObject, "fsummary"));

                        JSONArray jsonArray = jsonObject.getJSONArray("newslist");
                        if(jsonArray != null){
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Reuses jsonObject for each item. All topic-level fields are read
                                // before the loop, so nothing afterwards needs the outer object.
                                jsonObject = jsonArray.getJSONObject(i);
                                XinWenBean xinWenBean = new XinWenBean();
                                xinWenBean.setCjid(JsonUtil.getJsonStringValeByKey(jsonObject, "cjid"));
                                xinWenBean.setCjtitle(JsonUtil.getJsonStringValeByKey(jsonObject, "cjtitle"));
                                xinWenBean.setCjsrc(JsonUtil.getJsonStringValeByKey(jsonObject, "cjsrc"));
                                xinWenBean.setPhoto(JsonUtil.getJsonStringValeByKey(jsonObject, "photo"));
                                // newstype is not set on these beans.
                                xinWenBeans.add(xinWenBean);
                            }
                        }

                        adapter.notifyDataSetChanged();
                    } else if (info.equals("false")) {
                        // "false" and "error" show a toast. Any other status leaves the list as it
                        // is, and so does a "true" reply with an empty newslist.
                        Toast.makeText(XinWenTopicActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
                    }else if(info.equals("error")){
                        Toast.makeText(XinWenTopicActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    // A reply that is not a JSON object, or a "true" reply without a newslist
                    // array, ends here with a data-format toast. In the second case the title,
                    // picture and summary have already been set.
                    e.printStackTrace();
                    /** dialog消失*/
                    progressDialog.dismiss();

                    Toast.makeText(XinWenTopicActivity.this, "数据格式错误", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                progressDialog.dismiss();
                Toast.makeText(XinWenTopicActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();

                // page is not changed here because nothing in this class advances it.
                xListView.stopLoadMore();
                xListView.stopRefresh();
            }
        });

    }


    @Override
    public void onClick(View v) {
        // Every click finishes the screen; the back button is the only view given this listener
        // here.
        finish();
    }


    @Override
    public void onRefresh() {
        page = 1;
        xinWenBeans.clear();
        adapter.notifyDataSetChanged();
        initData(page + "");
    }

    @Override
    public void onLoadMore() {
        //重新加载第一页
        onRefresh();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, XinWenXiangQingActivity.class);
        // The position is one higher than the bean index, as in the news list. Topic items always
        // open the detail screen with their cjid.
        intent.putExtra("cjid", xinWenBeans.get(position - 1).getCjid());
        startActivity(intent);
    }
}

/*
 * Shows a drug's user reviews page by page in a pull-to-refresh list and opens the review screen.
 * Each request posts the drug id and pageNo. A successful reply for page 1 replaces the list, and
 * a reply for any later page appends to it. pageNo is shared by the pull handlers, the network
 * callbacks and the result of the review screen. Refresh sets it to 1, load-more raises it before
 * the request, and a failed request lowers it again.
 */
package com.telrafen.fragment.medicine;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.telrafen.XListView.XListView;
import com.telrafen.activity.PingjiaNewActivity;
import com.telrafen.adapter.ViewHolder;
import com.telrafen.bean.DrugInfo2016_4_Bean;
import com.telrafen.fragment.BaseFragment;
import com.telrafen.view.CustomProgressDialog;
import com.caldador.medicine.R;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 药品详情第四页：用户评价（分页）和写评价
 */
public class MedicineDetail_4_Fragment extends BaseFragment implements View.OnClickListener, XListView.IXListViewListener {
    /**
     * Request code for the review screen; onActivityResult refreshes only for this code.
     */
    private static final int PINGJIA = 2;
    String id;
    /**
     * Kept so the adapter can inflate rows after onCreateView returns.
     */
    LayoutInflater inflater;
    private TextView tvInfo;
    private XListView listView;
    private MyAdapter adapter;
    private ProgressDialog progressDialog;
    /**
     * Holds all pages loaded so far. MyAdapter reads it directly, so every change must be followed
     * by notifyDataSetChanged.
     */
    private List<DrugInfo2016_4_Bean.CommentsEntity> comments = new ArrayList<DrugInfo2016_4_Bean.CommentsEntity>();
    /**
     * Starts at 1, the first page. It is the page of the request in flight or of the last one
     * made.
     */
    private int pageNo = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        view = inflater.inflate(R.layout.medicinedetail_4_fr, container, false);
        tvInfo = (TextView) view.findViewById(R.id.tv_info);
        listView = (XListView) view.findViewById(R.id.list);
        // Load-more stays off until a reply reports more pages than the current one.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        adapter = new MyAdapter();
        listView.setAdapter(adapter);
        view.findViewById(R.id.bt_bottom).setOnClickListener(this);
        progressDialog = new CustomProgressDialog(getActivity());
        // The fragment must be created with an arguments bundle. A missing or empty "id" leaves
        // the list empty with no request, and blocks the refresh after a review.
        id = getArguments().getString("id");
        if (!TextUtils.isEmpty(id)) {
            initData();
        }
        return view;
    }

    private void initData() {
        // Shown for every request, including pull refresh and load-more. Both callbacks cancel it.
        progressDialog.show();
        AjaxParams params = new AjaxParams();
        params.put("id", id);
        params.put("pageNo", String.valueOf(pageNo));
        // The charset is set before the post so that both the parameters and the reply use gb2312.
        fh.configCharset("gb2312");
        fh.post("http://www.medicine.example:8080/med/android/druginfo2016_4.jsp", params, new AjaxCallBack<String>() {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                progressDialog.cancel();
                // Both indicators are stopped because either a refresh or a load-more may have
                // started this request.
                listView.stopRefresh();
                listView.stopLoadMore();
                // The page that failed is rolled back, so the next load-more asks for it again.
                // For example, if page 3 fails, pageNo returns to 2 and the next pull requests 3.
                // It never drops below 1.
                if (pageNo > 1) {
                    pageNo--;
                }
                // A detached fragment has no Activity for a Toast, so the message is skipped;
                // pageNo is still rolled back.
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), "网络出错：" + strMsg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                progressDialog.cancel();
                listView.stopRefresh();
                listView.stopLoadMore();
                DrugInfo2016_4_Bean bean = null;
                try {
                    bean = JSON.parseObject(s, DrugInfo2016_4_Bean.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A reply that cannot be parsed leaves the list as it was.
                if (bean == null) return;
                // Clearing only for page 1 makes a refresh replace the data while later pages
                // append.
                if (pageNo == 1) {
                    comments.clear();
                }
                if (bean.getComments() != null) {
                    comments.addAll(bean.getComments());
                }
                tvInfo.setText(bean.getInfo());
                //还有下一页时才能加载更多
                listView.setPullLoadEnable(pageNo < bean.getTotalPageCount());
                adapter.notifyDataSetChanged();
                if (getActivity() == null) return;
                // This checks the whole list, not just the latest page, so the toast appears only
                // when no reviews exist at all.
                if (comments.size() == 0) {
                    Toast.makeText(getActivity(), "暂无评价", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_bottom:
                Intent intent = new Intent(getActivity(), PingjiaNewActivity.class);
                intent.putExtra("id", id);
                // Started for a result so that a successful review triggers a reload in
                // onActivityResult.
                startActivityForResult(intent, PINGJIA);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //评价成功后刷新
        if (requestCode == PINGJIA && resultCode == Activity.RESULT_OK && !TextUtils.isEmpty(id)) {
            // Goes through onRefresh so that pageNo is reset to 1 and the new review is shown in a
            // fresh list.
            onRefresh();
        }
    }

    @Override
    public void onRefresh() {
        pageNo = 1;
        initData();
    }

    @Override
    public void onLoadMore() {
        // Raised before the request so that initData sends the next page; the failure callback
        // undoes this.
        pageNo++;
        initData();
    }

    /**
     * Shows one row per loaded review using the platform's two-line item layout.
     */
    class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return comments.size();
        }

        @Override
        public Object getItem(int position) {
            return comments.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Recycled rows are reused, and ViewHolder caches their text1 and text2 views in
                // the row tag.
                convertView = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
            }
            DrugInfo2016_4_Bean.CommentsEntity comment = comments.get(position);
            TextView member = ViewHolder.get(convertView, android.R.id.text1);
            TextView content = ViewHolder.get(convertView, android.R.id.text2);
            // The first line shows the reviewer and the comment time, separated by two spaces.
            member.setText(comment.getMember() + "  " + comment.getCommtime());
            // The three scores are efficacy, safety and price, followed by the review text on a
            // new line.
            content.setText("【评分】：疗效" + comment.getPoint1() + " 安全" + comment.getPoint2()
                    + " 价格" + comment.getPoint3() + "\n" + comment.getContent());
            return convertView;
        }
    }
}

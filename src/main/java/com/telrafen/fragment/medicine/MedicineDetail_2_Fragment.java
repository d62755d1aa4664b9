/*
 * Shows one medicine's detail page, whose id arrives in the fragment arguments: a header with an
 * expandable description, up to three related drugs and up to four related diseases, followed by
 * list rows of treatment guides and news items. onCreateView builds the list with the header and
 * adapter. Only when the id is non-empty does it bind the header views and post one request
 * carrying the id and the user id. A successful reply is parsed into `bean`, handed to the hosting
 * pager activity when it is one, and written into the header by setDataToView, which also
 * refreshes the adapter. The adapter and onItemClick both map a row position to a section title, a
 * guide or a news item through `bean`, and clicks start other screens with ids read from `bean`.
 */
package com.telrafen.fragment.medicine;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.telrafen.BaseActivity;
import com.telrafen.activity.JibingZonglanActivity;
import com.telrafen.activity.MedicineDetailsPagerActivity;
import com.telrafen.activity.TongShiYingZhengActivity;
import com.telrafen.activity.XinWenXiangQingActivity;
import com.telrafen.activity.ZhiNanDetailsActivity;
import com.telrafen.activity.ZhiNanListActivity;
import com.telrafen.adapter.ViewHolder;
import com.telrafen.bean.DrugInfo2016_2_Bean;
import com.telrafen.fragment.BaseFragment;
import com.telrafen.view.CustomProgressDialog;
import com.caldador.medicine.R;

import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class MedicineDetail_2_Fragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    String id;
    LayoutInflater inflater;
    /**
     * Full description: the label and value of every visible entry, joined in order; rebuilt by
     * setDataToView.
     */
    String druginfo_b = "";
    /**
     * Short description: the full text as it stood right after the entry labelled 【生产企业】 was
     * appended; it stays empty when no visible entry has that label.
     */
    String druginfo_s = "";
    private LinearLayout view;
    private TextView druginfo;
    private Button btMore;
    private TextView tvTcf;
    private TextView tvTsyz;
    private ImageView ivXgyp1;
    private TextView tvXgyp1;
    private ImageView ivXgyp2;
    private TextView tvXgyp2;
    private ImageView ivXgyp3;
    private TextView tvXgyp3;
    private TextView tvGdxgjb;
    private TextView tvXgjb1;
    private TextView tvXgjb2;
    private TextView tvXgjb3;
    private TextView tvXgjb4;
    /**
     * Parsed reply, null until the first successful parse; the click handlers, onItemClick and the
     * adapter all read it.
     */
    private DrugInfo2016_2_Bean bean;
    private ListView listView;
    private MyAdapter adapter;
    private ProgressDialog progressDialog;
    private View header;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        view = (LinearLayout) inflater.inflate(R.layout.medicinedetail_1_fr, container, false);
        listView = (ListView) view.findViewById(R.id.list);
        // Inflated with the list as parent so it gets list layout params, but not attached; as a
        // header it scrolls with the rows and shifts every click position by the header count.
        header = inflater.inflate(R.layout.medicinedetail_2_title, listView, false);
        adapter = new MyAdapter();
        // The header is added before setAdapter, which older Android versions require for header
        // views.
        listView.addHeaderView(header);
        listView.setAdapter(adapter);

        (view.findViewById(R.id.bt_bottom)).setVisibility(View.GONE);
        id = getArguments().getString("id");
        // With an empty id no views are bound and nothing is requested; bean stays null, so
        // getCount returns 0 and only the header shows.
        if (!TextUtils.isEmpty(id)) {
            listView.setOnItemClickListener(this);

            mFinalBitmap = FinalBitmap.create(getActivity());
            progressDialog = new CustomProgressDialog(getActivity());

            initMedicineView();
            initData();
        }
        return view;
    }

    private void initMedicineView() {
        assignViews();
    }

    /**
     * Every lookup here goes through the local findViewById, which searches the header, so this
     * must run after the header is inflated in onCreateView.
     */
    private void assignViews() {
        druginfo = (TextView) findViewById(R.id.druginfo);
        btMore = (Button) findViewById(R.id.bt_more);
        tvTcf = (TextView) findViewById(R.id.tv_tcf);
        tvTsyz = (TextView) findViewById(R.id.tv_tsyz);
        ivXgyp1 = (ImageView) findViewById(R.id.iv_xgyp1);
        tvXgyp1 = (TextView) findViewById(R.id.tv_xgyp1);
        ivXgyp2 = (ImageView) findViewById(R.id.iv_xgyp2);
        tvXgyp2 = (TextView) findViewById(R.id.tv_xgyp2);
        ivXgyp3 = (ImageView) findViewById(R.id.iv_xgyp3);
        tvXgyp3 = (TextView) findViewById(R.id.tv_xgyp3);
        tvGdxgjb = (TextView) findViewById(R.id.tv_gdxgjb);
        tvXgjb1 = (TextView) findViewById(R.id.tv_xgjb_1);
        tvXgjb2 = (TextView) findViewById(R.id.tv_xgjb_2);
        tvXgjb3 = (TextView) findViewById(R.id.tv_xgjb_3);
        tvXgjb4 = (TextView) findViewById(R.id.tv_xgjb_4);

        btMore.setOnClickListener(this);
        tvTcf.setOnClickListener(this);
        tvTsyz.setOnClickListener(this);
        ivXgyp1.setOnClickListener(this);
        ivXgyp2.setOnClickListener(this);
        ivXgyp3.setOnClickListener(this);
        tvXgjb1.setOnClickListener(this);
        tvXgjb2.setOnClickListener(this);
        tvXgjb3.setOnClickListener(this);
        tvXgjb4.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_more:
                // Toggles between the two texts: the page first shows druginfo_s, so the first
                // click shows druginfo_b. When the two strings are equal, each click shows the
                // same text and sets the first button label.
                if (druginfo.getText().toString().equals(druginfo_b)) {
                    druginfo.setText(druginfo_s);
                    btMore.setText("更多详情");
                } else {
                    druginfo.setText(druginfo_b);
                    btMore.setText("收起");
                }
                break;
            case R.id.tv_tcf:
                tongChengFen();
                break;
            case R.id.tv_tsyz:
                tongShiYingZheng();
                break;
            case R.id.iv_xgyp1:
                // Ignored until a reply has been parsed, and when fewer drugs came back than this
                // slot needs, so an unfilled image does nothing.
                if (bean == null) break;
                Intent intent = new Intent(getActivity(), MedicineDetailsPagerActivity.class);
                List<DrugInfo2016_2_Bean.DrugsCfEntity> drugs = bean.getDrugs_cf();
                if (drugs.size() > 0) {
                    intent.putExtra("id", String.valueOf(drugs.get(0).getId()));
                    startActivity(intent);
                }
                break;
            case R.id.iv_xgyp2:
                if (bean == null) break;
                Intent intent2 = new Intent(getActivity(), MedicineDetailsPagerActivity.class);
                List<DrugInfo2016_2_Bean.DrugsCfEntity> drugs2 = bean.getDrugs_cf();
                if (drugs2.size() > 1) {
                    intent2.putExtra("id", String.valueOf(bean.getDrugs_cf().get(1).getId()));
                    startActivity(intent2);
                }
                break;
            case R.id.iv_xgyp3:
                if (bean == null) break;
                Intent intent3 = new Intent(getActivity(), MedicineDetailsPagerActivity.class);
                List<DrugInfo2016_2_Bean.DrugsCfEntity> drugs3 = bean.getDrugs_cf();
                if (drugs3.size() > 2) {
                    intent3.putExtra("id", String.valueOf(bean.getDrugs_cf().get(2).getId()));
                    startActivity(intent3);
                }
                break;
            // 相关疾病的跳转
            case R.id.tv_xgjb_1:
                // Unlike the drug slots, the disease cases read bean and the list index without
                // checks; setDataToView makes slot N visible only when the reply has at least N
                // diseases.
                Intent intent4 = new Intent(getActivity(), JibingZonglanActivity.class);
                intent4.putExtra("id", bean.getDisease().get(0).getId());
                startActivity(intent4);
                break;
            case R.id.tv_xgjb_2:
                Intent intent5 = new Intent(getActivity(), JibingZonglanActivity.class);
                intent5.putExtra("id", bean.getDisease().get(1).getId());
                startActivity(intent5);
                break;
            case R.id.tv_xgjb_3:
                Intent intent6 = new Intent(getActivity(), JibingZonglanActivity.class);
                intent6.putExtra("id", bean.getDisease().get(2).getId());
                startActivity(intent6);
                break;
            case R.id.tv_xgjb_4:
                Intent intent7 = new Intent(getActivity(), JibingZonglanActivity.class);
                intent7.putExtra("id", bean.getDisease().get(3).getId());
                startActivity(intent7);
                break;
        }
    }

    /**
     * Replaces the lookup for this class: ids are searched only inside the header, so views of the
     * root layout such as bt_bottom and list are looked up on `view` in onCreateView instead.
     */
    private View findViewById(int id) {
        return header.findViewById(id);
    }

    private void initData() {
        progressDialog.show();
        AjaxParams params = new AjaxParams();
        params.put("id", id);
        params.put("memberid", BaseActivity.USER_ID);
        // The reply is decoded as gb2312; the charset is set on fh before each post.
        fh.configCharset("gb2312");
        fh.post("http://www.drugdata.example:8080/med/android/druginfo2016_2.jsp",
                params, new AjaxCallBack<String>() {
                    @Override
                    public void onFailure(Throwable t, int errorNo,
                                          String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        // Cancelled before the activity check, so the dialog closes even when the
                        // fragment has been detached.
                        progressDialog.cancel();
                        if (getActivity() == null) return;
                        Toast.makeText(getActivity(),
                                "网络出错：" + strMsg,
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(String arg0) {
                        super.onSuccess(arg0);
                        if (getActivity() == null) return;
                        try {
                            // On a parse error bean keeps its earlier value, which is null before
                            // the first success, so the last toast branch runs.
                            bean = JSON.parseObject(arg0, DrugInfo2016_2_Bean.class);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // info "true" fills the page, "false" means the medicine was not found,
                        // and any other outcome shows the query-failed toast.
                        if (bean != null && "true".equals(bean.getInfo())) {
                            if (getActivity() instanceof MedicineDetailsPagerActivity)
                                ((MedicineDetailsPagerActivity) getActivity()).setInfo2016_2_bean(bean);
                            setDataToView();
                        } else if (bean != null && "false".equals(bean.getInfo())) {
                            Toast.makeText(getActivity(),
                                    "药品不存在",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(),
                                    "药品查询失败",
                                    Toast.LENGTH_SHORT).show();
                        }
                        progressDialog.cancel();

                    }

                    @Override
                    public void onLoading(long count, long current) {
                        // Byte counts are divided by 1024 so they fit the int range of the dialog;
                        // for example, 5000 of 10000 bytes shows as 4 of 9.
                        progressDialog.setMax((int) (count / 1024));
                        progressDialog.setProgress((int) (current / 1024));

                    }
                });
    }

    private void setDataToView() {
        // Reset first, so a reload does not append to the previous texts.
        this.druginfo_b = "";
        this.druginfo_s = "";
        for (int i = 0; i < bean.getDruginfo().size(); i++) {
            // Example: visible entries A, 【生产企业】 and C give druginfo_b = A + 【生产企业】 + C (each
            // label then value) and druginfo_s = A + 【生产企业】. getVisible and getCname must be
            // non-null for every entry.
            if (bean.getDruginfo().get(i).getVisible().equals("true")) {
                this.druginfo_b += bean.getDruginfo().get(i).getCname();
                this.druginfo_b += bean.getDruginfo().get(i).getValue();
                if (bean.getDruginfo().get(i).getCname().equals("【生产企业】")) {
                    this.druginfo_s = druginfo_b;
                }
            }
        }
        druginfo.setText(druginfo_s);
        // The cases fall through: with 3 drugs, slot 3 is filled and control drops into slots 2
        // and 1, so n drugs fill slots 1 to n. A size above 3 matches no case and leaves every
        // slot empty.
        switch (bean.getDrugs_cf().size()) {
            case 0:
                findViewById(R.id.ll_xiangguangyaopin).setVisibility(View.GONE);
                break;
            case 3:
                // picurl is a path, so the server origin is put in front of it.
                mFinalBitmap.display(ivXgyp3, "http://www.drugdata.example:8080" + bean.getDrugs_cf().get(2).getPicurl());
                tvXgyp3.setText(bean.getDrugs_cf().get(2).getName());
            case 2:
                mFinalBitmap.display(ivXgyp2, "http://www.drugdata.example:8080" + bean.getDrugs_cf().get(1).getPicurl());
                tvXgyp2.setText(bean.getDrugs_cf().get(1).getName());
            case 1:
                mFinalBitmap.display(ivXgyp1, "http://www.drugdata.example:8080" + bean.getDrugs_cf().get(0).getPicurl());
                tvXgyp1.setText(bean.getDrugs_cf().get(0).getName());
                break;
        }

        // Same fall-through for diseases: size 3 fills slots 3, 2 and 1 and shows both rows 02 and
        // 01. A size above 4 fills nothing.
        switch (bean.getDisease().size()) {
            case 0:
                findViewById(R.id.ll_xiangguanjibing).setVisibility(View.GONE);
                break;
            case 4:
                tvXgjb4.setVisibility(View.VISIBLE);
                tvXgjb4.setText(bean.getDisease().get(3).getName());
            case 3:
                tvXgjb3.setVisibility(View.VISIBLE);
                findViewById(R.id.ll_xiangguanjibing_02).setVisibility(View.VISIBLE);
                tvXgjb3.setText(bean.getDisease().get(2).getName());
            case 2:
                tvXgjb2.setVisibility(View.VISIBLE);
                tvXgjb2.setText(bean.getDisease().get(1).getName());
            case 1:
                tvXgjb1.setVisibility(View.VISIBLE);
                findViewById(R.id.ll_xiangguanjibing_01).setVisibility(View.VISIBLE);
                tvXgjb1.setText(bean.getDisease().get(0).getName());
                break;
        }
        // The adapter's rows are derived from bean, so this makes the guide and news rows appear.
        adapter.notifyDataSetChanged();
    }

    /**
     * 通成分
     */
    private void tongChengFen() {
        Intent intent = new Intent(getActivity(), ZhiNanListActivity.class);
        intent.putExtra("flag", "cf");
        intent.putExtra("id", id);
        startActivity(intent);
    }

    /**
     * 通适应症
     */
    private void tongShiYingZheng() {
        Intent intent = new Intent(getActivity(), TongShiYingZhengActivity.class);
        intent.putExtra("flag", "syz");
        intent.putExtra("id", id);
        startActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Converts the list position to the adapter position. Rows run: 0 guide title, 1..G
        // guides, G+1 news title, then news. Example with G = 2: i 1 and 2 open guides 0 and 1, i
        // 3 (news title) does nothing, and i 4 opens news 0 (4 - 2 - 2).
        int i = position - listView.getHeaderViewsCount();
        if (i < 0) return;
        if (i > bean.getGuide().size() || i <= 0) {
            if (i > bean.getGuide().size() + 1) {
                Intent intent = new Intent(getActivity(), XinWenXiangQingActivity.class);
                intent.putExtra("cjid", bean.getNews().get(i - 2 - bean.getGuide().size()).getCjid());
                startActivity(intent);
            }
        } else {
            Intent intent = new Intent(getActivity(), ZhiNanDetailsActivity.class);
            intent.putExtra("id", bean.getGuide().get(i - 1).getId());
            startActivity(intent);
        }

    }

    class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Guides give G + 1 rows, a title plus one per guide. News items set the total to G +
            // 1 + N + 1, so the guide title row is counted even with no guides. Example: G = 2 and
            // N = 3 give 7 rows; G = 0 and N = 2 give 4 rows.
            int count = 0;
            if (bean != null && bean.getGuide() != null && bean.getGuide().size() > 0) {
                count += bean.getGuide().size() + 1;
            }
            if (bean != null && bean.getNews() != null && bean.getNews().size() > 0) {
                count = bean.getGuide().size() + 1 + bean.getNews().size() + 1;
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            // Clicks read items straight from bean, so no item object is returned.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            // With no guides, row 0 is a blank placeholder, keeping the news title at position G +
            // 1 = 1 to match getCount and onItemClick.
            if (position == 0 && bean.getGuide().size() == 0) return new View(parent.getContext());
            if (position <= bean.getGuide().size()) {
                if (position == 0) {
                    view = inflater.inflate(R.layout.medicine_2_list_title_item, parent, false);
                    TextView title = ViewHolder.get(view, me.iwf.photopicker.R.id.title);
                    title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    title.setText("治疗指南");
                } else {
                    view = inflater.inflate(R.layout.medicine_2_list_zhinan_item, parent, false);
                    TextView title = ViewHolder.get(view, me.iwf.photopicker.R.id.title);
                    title.setText(bean.getGuide().get(position - 1).getTitle());
                }
            } else if (position == bean.getGuide().size() + 1) {
                view = inflater.inflate(R.layout.medicine_2_list_title_item, parent, false);
                TextView title = ViewHolder.get(view, me.iwf.photopicker.R.id.title);
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                title.setText("科普资讯");
            } else {
                // News rows are inflated afresh on each call, and convertView is not reused.
                view = inflater.inflate(R.layout.xinwen_item, parent, false);
                TextView title = ViewHolder.get(view, R.id.tv_name);
                TextView tv_desc = ViewHolder.get(view, R.id.tv_desc);
                ImageView imageView = ViewHolder.get(view, R.id.iv_tupian);
                // News index is position - G - 2; for example, with G = 2, position 4 shows news
                // 0. The photo value is passed as is, unlike drug pictures, which get the server
                // origin prefixed.
                mFinalBitmap.display(imageView, bean.getNews().get(position - bean.getGuide().size() - 2).getPhoto());
                title.setText(bean.getNews().get(position - bean.getGuide().size() - 2).getCjtitle());
                tv_desc.setText(bean.getNews().get(position - bean.getGuide().size() - 2).getCjsrc());
            }
            return view;
        }
    }
}

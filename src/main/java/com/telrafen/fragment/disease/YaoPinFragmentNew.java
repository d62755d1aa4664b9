/*
 * Shows search results for a keyword from the fragment arguments as an expandable list, where each
 * group is a common name and its children are the matching drugs. onCreateView swaps the layout's
 * flat list for the expandable one and fires the first request only for a non-empty keyword.
 * Refresh, load-more, the type radio group and the public initData overload all send the same POST
 * with the page, type, keyword and stored filters. Replies are parsed into DrugListBean groups
 * appended to drugListBeans, the list the adapter was built on. The adapter is attached to the
 * view only after the first reply that carries groups, and the page counter is stepped back when a
 * page fails or returns "end".
 */
package com.telrafen.fragment.disease;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.telrafen.XListView.XExpandableListView;
import com.telrafen.XListView.XListView;
import com.telrafen.activity.MedicineDetailsPagerActivity;
import com.telrafen.adapter.MedListNewAdapter;
import com.telrafen.bean.DrugListBean;
import com.telrafen.fragment.BaseFragment;
import com.telrafen.util.JsonUtil;
import com.telrafen.view.CustomProgressDialog;
import com.caldador.medicine.R;

import java.util.ArrayList;
import java.util.HashMap;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YaoPinFragmentNew extends BaseFragment implements XListView.IXListViewListener,
        RadioGroup.OnCheckedChangeListener, ExpandableListView.OnChildClickListener {

    private XExpandableListView med_lists;
    private MedListNewAdapter adapter;
    /**
     * Groups handed to MedListNewAdapter; each group holds child maps keyed name, imageurl,
     * property, property2 and id.
     */
    private ArrayList<DrugListBean> drugListBeans = new ArrayList<>();
    private RadioGroup SearchRadioGroup;
    private String drugtype = "";//用于筛选（西药、中成药、全部）
    private String drugkeyword = "";//搜索关键字
    /**
     * 1-based page sent as pageNo; raised by onLoadMore before sending, and lowered on failure or
     * on a later-page "end".
     */
    private int page = 1;
    /**
     * Filters stored by initData when isSearch is true and resent with every later request.
     */
    private String otc = "", insur = "", drugform = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        fh.configTimeout(1000 * 10);
        progressDialog = new CustomProgressDialog(getActivity());

        initView(inflater);

        med_lists.setPullLoadEnable(true);
        med_lists.setPullRefreshEnable(true);
        med_lists.setmXExpandableListViewListener(this);

        // Without a keyword nothing is loaded here, and refresh and load-more ignore their
        // gestures as well.
        drugkeyword = getArguments().getString("drugkeyword", "");

        if (drugkeyword != null && !drugkeyword.equals("")) {
            initData();
        }
        return view;
    }

    private void initData() {
        // Passes isSearch false, so the stored filters and the current page are kept.
        initData(false, "", "", "");
    }

    /**
     * isSearch true stores the new otc, insur and drugform filters, drops the current groups and
     * starts again from page 1. false reuses the stored filters, so paging and type changes keep
     * the last search.
     */
    public void initData(boolean isSearch, String otc, String insur, String drugform) {
        if (isSearch) {
            this.otc = otc;
            this.insur = insur;
            this.drugform = drugform;
            page = 1;
            drugListBeans.clear();
        }
        progressDialog.show();
        params = new AjaxParams();
        params.put("pageNo", String.valueOf(page));
        params.put("drugtype", drugtype);
        params.put("query", drugkeyword);
        params.put("otc", this.otc);
        params.put("insur", this.insur);
        params.put("drugform", this.drugform);
        fh.post("http://www.medicine.example:8080/med/android/druglist_query.jsp", params, new AjaxCallBack<Object>() {

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                progressDialog.dismiss();
                med_lists.stopLoadMore();
                med_lists.stopRefresh();
                // Undoes onLoadMore's increment so the next attempt retries the same page, e.g. 2,
                // load more to 3, failure, back to 2.
                page--;
                // The fragment can be detached before the reply arrives; the Toast needs a live
                // Activity.
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), "服务器异常", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Object t) {
                progressDialog.dismiss();
                if (getActivity() == null) return;
                med_lists.stopLoadMore();
                med_lists.stopRefresh();
                try {
                    String str = (String) t;
                    System.out.println(str);
                    JSONArray arrayGet = new JSONArray(str);
                    // Element 0 holds the status under "info"; with "true", every later element is
                    // one group object.
                    String msgs = arrayGet.getJSONObject(0).getString("info");
                    if ("true".equals(msgs)) {
                        for (int i = 1; i < arrayGet.length(); i++) {
                            JSONObject objGet = arrayGet.getJSONObject(i);
                            DrugListBean drugListBean = new DrugListBean();
                            drugListBean.setCommonname(JsonUtil.getJsonStringValeByKey(objGet, "commonname"));
                            // The child list is created before parsing so getDrugs() has a list to
                            // add to below.
                            drugListBean.setDrugs(new ArrayList<HashMap<String, String>>());

                            // getJSONArray throws JSONException when "drugs" is missing, which
                            // ends the parse at the catch; groups added before that stay in
                            // drugListBeans.
                            JSONArray drugs = objGet.getJSONArray("drugs");
                            for (int j = 0; j < drugs.length(); j++) {
                                // objGet is reused for each child object, because the group's own
                                // field was already read above.
                                objGet = drugs.getJSONObject(j);
                                HashMap<String, String> listMap = new HashMap<String, String>();
                                listMap.put("name", JsonUtil.getJsonStringValeByKey(objGet, "name"));
                                listMap.put("imageurl", JsonUtil.getJsonStringValeByKey(objGet, "imageurl"));
                                listMap.put("property", JsonUtil.getJsonStringValeByKey(objGet, "property"));
                                listMap.put("property2", JsonUtil.getJsonStringValeByKey(objGet, "property2"));
                                listMap.put("id", JsonUtil.getJsonStringValeByKey(objGet, "id"));
                                drugListBean.getDrugs().add(listMap);
                            }
                            drugListBeans.add(drugListBean);
                        }
                        // initView builds the adapter but leaves it unattached, so it is attached
                        // on the first reply with groups; later replies only notify it.
                        if (med_lists.getAdapter() == null)
                            med_lists.setAdapter(adapter);
                        adapter.notifyDataSetChanged();

                    } else if ("end".equals(msgs)) {
                        adapter.notifyDataSetChanged();
                        // On page 1, "end" means no match; on a later page the counter is put
                        // back, e.g. 5 to 4, so the next load-more asks for 5 again.
                        if (page == 1) {
                            Toast.makeText(getActivity(), "未搜索到数据", Toast.LENGTH_SHORT).show();
                        } else {
                            page--;
                            Toast.makeText(getActivity(), "数据已加载完毕", Toast.LENGTH_SHORT).show();
                        }
                    } else if ("false".equals(msgs)) {
                        adapter.notifyDataSetChanged();
                        Toast.makeText(getActivity(), "未搜索到数据", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A malformed reply is only printed, and the adapter is not notified of groups
                    // appended before the error.
                    e.printStackTrace();
                }

            }
        });
    }

    private void initView(LayoutInflater inflater) {//初始化视图
        view = inflater.inflate(R.layout.jibing_yaopin_fragment, null);
        // The layout carries both a flat list and an expandable list; this fragment hides the flat
        // one and uses elist_new.
        view.findViewById(R.id.med_lists).setVisibility(View.GONE);
        med_lists = (XExpandableListView) view.findViewById(R.id.elist_new);
        med_lists.setVisibility(View.VISIBLE);
        SearchRadioGroup = (RadioGroup) view.findViewById(R.id.yaopin_radioGroup);
        SearchRadioGroup.setOnCheckedChangeListener(this);
        adapter = new MedListNewAdapter(getActivity(), drugListBeans);
        adapter.setTarget("药品");
        // Passing null removes the default expand/collapse arrow drawn beside each group.
        med_lists.setGroupIndicator(null);
        med_lists.setOnChildClickListener(this);
    }

    @Override
    public void onRefresh() {
        if (drugkeyword != null && !drugkeyword.equals("")) {
            // Restarts from page 1 with an empty list so the reply replaces the groups.
            page = 1;
            drugListBeans.clear();
            adapter.notifyDataSetChanged();
            initData();
        }
    }

    @Override
    public void onLoadMore() {
        if (drugkeyword != null && !drugkeyword.equals("")) {
            // Raised before the request; onFailure and the "end" branch lower it again.
            page++;
            initData();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Clears before each filter change so the reply replaces the groups from page 1.
        page = 1;
        drugListBeans.clear();
        // Each button sets drugtype ("" for all, "xy" or "zy") and reloads from page 1, keeping
        // the stored filters.
        switch (checkedId) {
            case R.id.yaopin_fg_QB:
                drugListBeans.clear();
                drugtype = "";
                initData();
                break;
            case R.id.yaopin_fg_XY:
                drugListBeans.clear();
                drugtype = "xy";
                initData();
                break;
            case R.id.yaopin_fg_ZCY:
                drugListBeans.clear();
                drugtype = "zy";
                initData();
                break;
        }

    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        Intent intent = new Intent(getActivity(), MedicineDetailsPagerActivity.class);
        // The group and child positions index drugListBeans directly, with no offset; returning
        // true marks the click as handled.
        intent.putExtra("id", drugListBeans.get(groupPosition).getDrugs().get(childPosition).get("id"));
        startActivity(intent);
        return true;
    }
}

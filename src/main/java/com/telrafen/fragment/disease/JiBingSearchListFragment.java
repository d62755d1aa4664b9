/*
 * Shows diseases matching a keyword, one page at a time, in a pull-to-refresh XListView.
 * onCreateView links the adapter to titleList and requests page 1 only when the keyword is
 * non-empty. initData posts the page and keyword. The reply is a JSON array: its first object
 * holds an "info" status and the objects after it are rows with "name" and "id", which are
 * appended. onRefresh resets to page 1 and clears the rows. onLoadMore moves to the next page and
 * goes back one page when the server reports the end.
 */
package com.telrafen.fragment.disease;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.telrafen.XListView.XListView;
import com.telrafen.activity.JibingZonglanActivity;
import com.telrafen.adapter.MedListAdapter;
import com.telrafen.fragment.BaseFragment;
import com.telrafen.view.CustomProgressDialog;
import com.caldador.medicine.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JiBingSearchListFragment extends BaseFragment implements XListView.IXListViewListener,
        AdapterView.OnItemClickListener {

    private View view;
    private XListView med_lists;// 自定义列表ListView
    private Intent intent;
    private String drugkeyword;// 搜索关键词
    private MedListAdapter adapter;// 列表适配器
    private List<HashMap<String,String>> titleList = new ArrayList<>();// 列表标题
    private int page=1;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The request timeout is set to 10*1000 = 10000, in the unit configTimeout takes.
        fh.configTimeout(10*1000);
        progressDialog=new CustomProgressDialog(getActivity());
        initView(inflater);
        // Pull-up loading is switched off here, so only pull-to-refresh triggers a reload.
        med_lists.setPullLoadEnable(false);
        med_lists.setXListViewListener(this);
        /*接收传入的搜索关键词*/
        drugkeyword = getArguments().getString("drugkeyword","");
        adapter = new MedListAdapter(getActivity(), titleList);
        adapter.setTarget("疾病");
        med_lists.setAdapter(adapter);
        med_lists.setOnItemClickListener(this);
        intent = new Intent(getActivity(), JibingZonglanActivity.class);
        if(drugkeyword!=null&&!drugkeyword.equals("")){
            initData();
        }
        return view;
    }

    // 加载数据
    private void initData() {

        progressDialog.show();
        params = new AjaxParams();
        params.put("pageNo", String.valueOf(page));
        params.put("query", drugkeyword);
        fh.configCharset("utf-8");
        // Fetched rows are added to titleList, and the adapter shares that same list.
        fh.post("http://www.medicine-server.example:8080/med/android/diseaselist.jsp", params, new AjaxCallBack<Object>(){
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                progressDialog.dismiss();
                med_lists.stopLoadMore();
                med_lists.stopRefresh();
                if (getActivity() == null) return;
                Toast.makeText(getActivity(),"服务器异常",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Object t) {
                progressDialog.dismiss();
                if (getActivity() == null) return;
                med_lists.stopLoadMore();
                med_lists.stopRefresh();

                try {
                    // For example, [{"info":"true"},{"name":"A","id":"7"}] adds one row with name
                    // "A" and id "7".
                    JSONArray arrayGet = new JSONArray((String) t);
                    JSONObject objGet = arrayGet.getJSONObject(0);
                    String msgs = objGet.getString("info");

                    if (msgs.equals("true")) {

                        // Index 0 holds the status object, so row parsing starts at 1.
                        for (int i = 1; i < arrayGet.length(); i++) {

                            HashMap<String, String> listMap = new HashMap<String, String>();

                            for (int k = 1; k < arrayGet.length(); k++) {
                                JSONObject objGets = arrayGet.getJSONObject(i);
                                listMap.put("name", objGets.getString("name"));
                                listMap.put("id", objGets.getString("id"));
                            }
                            titleList.add(listMap);
                        }
                        adapter.notifyDataSetChanged();
                    } else if (msgs.equals("end")) {
                        // "end" on page 1 means the search found nothing. On a later page, the
                        // increment is undone so the next load asks for the same page again.
                        if(page==1){
                            adapter.notifyDataSetChanged();
                            Toast.makeText(getActivity(), "未搜索到数据", Toast.LENGTH_SHORT).show();
                        }else{
                            page--;
                            Toast.makeText(getActivity(), "数据已加载完毕", Toast.LENGTH_SHORT).show();
                        }

                    } else if (msgs.equals("false")) {
                        adapter.notifyDataSetChanged();
                        Toast.makeText(getActivity(), "未搜索到数据", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
    }


    private void initView(LayoutInflater inflater) {
        view = inflater.inflate(R.layout.jibing_search_list_fragment, null);
        med_lists = (XListView)view. findViewById(R.id.med_lists);
    }

    @Override
    public void onRefresh() {
        // The rows are cleared before reloading, so page 1 is not appended a second time.
        page = 1;
        titleList.clear();
        adapter.notifyDataSetChanged();
        initData();
    }

    @Override
    public void onLoadMore() {
        page++;
        initData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is offset by one to index titleList: position 1 reads entry 0.
        intent.putExtra("id", titleList.get(position-1).get("id"));
        startActivity(intent);
    }
}

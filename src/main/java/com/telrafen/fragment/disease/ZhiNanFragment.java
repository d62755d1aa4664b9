/*
 * Shows a list of guides for the disease type whose id sits in the static typeid field, which must
 * be set before the view is created for anything to load. onCreateView builds the list, hides the
 * type radio group and turns off pull-to-load, so the first load and pull-to-refresh are the usual
 * request paths. Each request posts the page, type and typeid with a gb2312 charset, and appends
 * the returned title/id pairs to titleList, the list given to the adapter. Tapping a row opens the
 * guide details for that id.
 */
package com.telrafen.fragment.disease;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.telrafen.XListView.XListView;
import com.telrafen.activity.ZhiNanDetailsActivity;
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

public class ZhiNanFragment extends BaseFragment implements XListView.IXListViewListener,
		RadioGroup.OnCheckedChangeListener, AdapterView.OnItemClickListener {
	
	private XListView med_lists;
	private MedListAdapter adapter;
	private List<HashMap<String, String>> titleList = new ArrayList<HashMap<String,String>>();
	private HashMap<String, String> listMap;
	private RadioGroup SearchRadioGroup;
	private String drugtype = "";//用于筛选（西药、中成药、全部）
	/**
	 * Static, so it is shared by every instance and stays set after the fragment is gone; a null
	 * or empty value turns off loading and refresh.
	 */
	public static String typeid;
	private int page = 1;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fh.configTimeout(1000 * 10);
		progressDialog = new CustomProgressDialog(getActivity());

		initView(inflater);
		
		// Pull-to-load is off, so page normally stays at 1 and each load is a full refresh.
		med_lists.setPullLoadEnable(false);
		med_lists.setXListViewListener(this);
		
		if(typeid!=null&&!typeid.equals("")){
			initData();
		}
		return view;
	}
	private void initData() {
		progressDialog.show();
		params = new AjaxParams();
		params.put("pageNo", String.valueOf(page));
		params.put("drugtype", drugtype);
		params.put("id", typeid);
		// Set on fh before every post, and the same fh object is used for all requests from this
		// fragment.
		fh.configCharset("gb2312");
		fh.post("http://www.medicine.example:8080/med/android/guidelist_fordisease.jsp", params, new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				progressDialog.dismiss();
				med_lists.stopLoadMore();
				med_lists.stopRefresh();
				// On failure page is left as it is; only the later-page "end" branch lowers it.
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
					// Element 0 holds "info"; with "true", each later element is an object whose
					// "title" and "id" are stored under name and id for the adapter.
					String msgs = arrayGet.getJSONObject(0).getString("info");
					if ("true".equals(msgs)) {
						for (int i = 1; i < arrayGet.length(); i++) {
							// Each element from index 1 becomes one map, appended to titleList in
							// reply order.
							listMap = new HashMap<String, String>();
							
							for(int k = 1;k<arrayGet.length();k++){
								JSONObject jsonObject = arrayGet.getJSONObject(i);
								listMap.put("name",jsonObject.getString("title"));
								listMap.put("id", jsonObject.getString("id"));
							}
							
							titleList.add(listMap);
						}
						adapter.notifyDataSetChanged();
					} else if ("end".equals(msgs)) {
						if(page==1){
							adapter.notifyDataSetChanged();
							Toast.makeText(getActivity(), "未搜索到数据", Toast.LENGTH_SHORT).show();
							
						}else{
							// "end" after page 1 steps page back, e.g. 2 to 1, and leaves the list
							// as it was.
							page--;
							Toast.makeText(getActivity(), "数据已加载完毕", Toast.LENGTH_SHORT).show();
						}
					} else if ("false".equals(msgs)) {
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
		view = inflater.inflate(R.layout.jibing_yaopin_fragment, null);
		med_lists = (XListView) view.findViewById(R.id.med_lists);
		SearchRadioGroup = (RadioGroup) view.findViewById(R.id.yaopin_radioGroup);
		SearchRadioGroup.setOnCheckedChangeListener(this);
		// Hidden, so it cannot be tapped, and drugtype keeps its empty default unless
		// onCheckedChanged is called some other way.
		SearchRadioGroup.setVisibility(View.GONE);
		
		adapter = new MedListAdapter(getActivity(), titleList);
		adapter.setTarget("指南");
		med_lists.setAdapter(adapter);
		med_lists.setOnItemClickListener(this);
	}

	@Override
	public void onRefresh() {
		if(typeid!=null&&!typeid.equals("")){
			// Refresh empties the list and restarts at page 1 so the reply replaces the rows.
			page = 1;
			titleList.clear();
			adapter.notifyDataSetChanged();
			initData();
		}		
	}

	@Override
	public void onLoadMore() {
		if(typeid!=null&&!typeid.equals("")){
			page++;
			initData();
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each case empties the list, sets drugtype and reloads, leaving page unchanged.
		switch (checkedId) {
		case R.id.yaopin_fg_QB:
			titleList.clear();
			drugtype = "";
			initData();
			break;
		case R.id.yaopin_fg_XY:
			titleList.clear();
			drugtype = "xy";
			initData();
			break;
		case R.id.yaopin_fg_ZCY:
			titleList.clear();
			drugtype = "zy";
			initData();
			break;
		}
		
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(getActivity(),ZhiNanDetailsActivity.class);
		// The click position is one ahead of titleList, so position 1 opens the first guide.
		intent.putExtra("id", titleList.get(position-1).get("id"));
		startActivity(intent);		
	}
}

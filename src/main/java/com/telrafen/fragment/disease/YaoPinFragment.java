/*
 * Shows a paged, filterable drug list for a search keyword read from the fragment arguments.
 * onCreateView builds the list and the type radio group, and fires the first request only when the
 * keyword is non-empty. Refresh, load-more, the radio group and the public initData overload all
 * lead to one POST that sends the page, type, keyword and the stored otc/insur/drugform filters.
 * Each reply is parsed into row maps that are appended to titleList, which is the list handed to
 * the adapter. When a page fails or comes back "end", the page counter is stepped back so the next
 * load-more asks for the same page again.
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
import com.telrafen.activity.MedicineDetailsPagerActivity;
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

public class YaoPinFragment extends BaseFragment implements XListView.IXListViewListener,
		RadioGroup.OnCheckedChangeListener, AdapterView.OnItemClickListener {
	
	private XListView med_lists;
	private MedListAdapter adapter;
	/**
	 * Rows handed to MedListAdapter at construction; every change to this list is followed by
	 * notifyDataSetChanged so the view stays in step.
	 */
	private List<HashMap<String, String>> titleList = new ArrayList<HashMap<String,String>>();
	/**
	 * Scratch map for the row being parsed; a fresh map is made for each row, so rows already
	 * added are not touched.
	 */
	private HashMap<String, String> listMap;
	private RadioGroup SearchRadioGroup;
	private String drugtype = "";//用于筛选（西药、中成药、全部）
	private String drugkeyword = "";//搜索关键字
	/**
	 * 1-based page sent as pageNo; onLoadMore raises it before the request, and the failure and
	 * later-page "end" paths lower it again.
	 */
	private int page = 1;
	/**
	 * Last filters passed to initData with isSearch true; later paging and type changes resend
	 * them unchanged.
	 */
	private String otc = "",insur = "",drugform = "";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fh.configTimeout(1000 * 10);
		progressDialog = new CustomProgressDialog(getActivity());

		initView(inflater);
		
		med_lists.setPullLoadEnable(true);
		med_lists.setXListViewListener(this);
		
		// With an empty keyword the list stays empty: no request is made here, and onRefresh and
		// onLoadMore also do nothing.
		drugkeyword = getArguments().getString("drugkeyword", "");
		
		if(drugkeyword!=null&&!drugkeyword.equals("")){
			initData();
		}
		return view;
	}
	private void initData(){
		// Passes isSearch false, so the stored filters and current page are kept; first load,
		// refresh, paging and type changes all come through here.
		initData(false, "", "", "");
	}
	/**
	 * With isSearch true the given filters replace the stored ones and the list restarts at page
	 * 1; with false the three filter arguments are ignored.
	 */
	public void initData(boolean isSearch,String otc,String insur,String drugform) {
		if(isSearch){
			this.otc = otc;
			this.insur = insur;
			this.drugform = drugform;
			page = 1;
			titleList.clear();
		}
		progressDialog.show();
		params = new AjaxParams();
		params.put("pageNo", String.valueOf(page));
		params.put("drugtype", drugtype);
		params.put("query", drugkeyword);
		params.put("otc", this.otc);
		params.put("insur", this.insur);
		params.put("drugform", this.drugform);
		fh.post("http://www.medicine.example:8080/med/android/druglist2.jsp", params, new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				progressDialog.dismiss();
				med_lists.stopLoadMore();
				med_lists.stopRefresh();
				// Undoes the increment from onLoadMore so a retry asks for the same page, e.g.
				// page 3, load more to 4, failure, back to 3.
				page--;
				// The reply can arrive after the fragment is detached; the Toast needs a live
				// Activity, so it returns here instead.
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
					// Element 0 carries the status under "info"; "true" means rows follow from
					// index 1, while "end" and "false" carry no rows.
					String msgs = arrayGet.getJSONObject(0).getString("info");
					if ("true".equals(msgs)) {						
						// Each row is an array of {cname, value} cells matched by cname; unknown
						// cnames are dropped, and a row missing a cell simply lacks that key.
						for (int i = 1; i < arrayGet.length(); i++) {
							listMap = new HashMap<String, String>();
							JSONArray objGets = arrayGet.getJSONArray(i);
							for(int j=0;j<objGets.length();j++){
								if(objGets.getJSONObject(j).getString("cname").equals("id")){
									listMap.put("id", objGets.getJSONObject(j).getString("value"));
								}else if(objGets.getJSONObject(j).getString("cname").equals("名称")){
									listMap.put("name", objGets.getJSONObject(j).getString("value"));
								}else if(objGets.getJSONObject(j).getString("cname").equals("属性")){
									listMap.put("shuXing1", objGets.getJSONObject(j).getString("value"));
								}else if(objGets.getJSONObject(j).getString("cname").equals("属性2")){
									listMap.put("shuXing2", objGets.getJSONObject(j).getString("value"));
								}else if(objGets.getJSONObject(j).getString("cname").equals("图片")){
									listMap.put("surl", objGets.getJSONObject(j).getString("value"));
								}
							}							
							titleList.add(listMap);
						}
						adapter.notifyDataSetChanged();
						
					} else if ("end".equals(msgs)) {
						adapter.notifyDataSetChanged();
						// "end" on page 1 means nothing matched at all; on a later page it means
						// the previous page was the last, e.g. page 4 returning "end" puts page
						// back to 3.
						if(page==1){
							Toast.makeText(getActivity(), "未搜索到数据", Toast.LENGTH_SHORT).show();
						}else{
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
	
	private void initView(LayoutInflater inflater) {//初始化视图
		view = inflater.inflate(R.layout.jibing_yaopin_fragment, null);
		med_lists = (XListView) view.findViewById(R.id.med_lists);
		SearchRadioGroup = (RadioGroup) view.findViewById(R.id.yaopin_radioGroup);
		SearchRadioGroup.setOnCheckedChangeListener(this);
		adapter = new MedListAdapter(getActivity(), titleList);
		adapter.setTarget("药品");
		med_lists.setAdapter(adapter);
		med_lists.setOnItemClickListener(this);
	}

	@Override
	public void onRefresh() {
		// Refresh empties the list and restarts at page 1 so the reply replaces the rows rather
		// than adding to them.
		if(drugkeyword!=null&&!drugkeyword.equals("")){
			page = 1;
			titleList.clear();
			adapter.notifyDataSetChanged();
			initData();
		}		
	}

	@Override
	public void onLoadMore() {
		if(drugkeyword!=null&&!drugkeyword.equals("")){
			// Raised before the request; the callbacks lower it again on failure or on "end".
			page++;
			initData();
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Clearing before the request lets the new filter replace the list rather than extend it.
		page = 1;
		titleList.clear();
		// Each button sets drugtype ("" for all, "xy" or "zy") and reloads with the stored
		// filters.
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
		Intent intent = new Intent(getActivity(),MedicineDetailsPagerActivity.class);
		// The click position is one ahead of titleList, so position 1 opens titleList index 0.
		intent.putExtra("id", titleList.get(position-1).get("id"));
		startActivity(intent);
	}
}

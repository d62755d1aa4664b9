/*
 * Runs a search for the query passed in the launching intent against two server lists, diseases
 * and drugs, and shows a shortened combined result list. initData starts both POST requests. Each
 * callback parses its JSON reply, appends maps to JiBingList or YaoPinList and refreshes the
 * single MyAdapter. The adapter lays out a disease heading, up to three disease rows, a drug
 * heading and up to five drug rows. Row clicks open a disease overview or drug details page by the
 * stored id, and the "more" rows open ZhiNanYaoPinActivity with the same query and a category
 * flag.
 */
package com.telrafen.activity;

import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telrafen.BaseActivity;
import com.telrafen.adapter.ViewHolder;
import com.caldador.medicine.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SouSuoActivity extends BaseActivity implements OnItemClickListener{
	
	private MyAdapter adapter;
	private HashMap<String, String> listMap;
//	搜索关键字
	private String query;
	/**
	 * Parsed drug rows keyed by id, name, shuXing1, shuXing2 and surl, where surl is a path
	 * appended to the server address when loading the image; neither list is ever cleared.
	 */
	private List<HashMap<String, String>> YaoPinList = new ArrayList<HashMap<String, String>>();
	/**
	 * Parsed disease rows, each holding only name and id.
	 */
	private List<HashMap<String, String>> JiBingList = new ArrayList<HashMap<String, String>>();
	FinalBitmap mFinalBitmap;
	@Override
	protected void initView() {
		setContentView(R.layout.sousuo_ac);
		// Search text from the launching intent; it is sent with both requests and handed on when
		// a "more" row is tapped.
		query = getIntent().getStringExtra("query");
		ListView listView=(ListView) findViewById(R.id.list);
		mFinalBitmap = FinalBitmap.create(this); //初始化FinalBitmap模块
		adapter=new MyAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		findViewById(R.id.title_iv_back).setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// Both requests are started here and answer independently, and each callback refreshes the
		// adapter on its own.
		getJiBingData();
		getYaoPinData();
	}
	
	private void getYaoPinData(){
		// params is shared with getJiBingData, so a new instance is built for each request.
		params=new AjaxParams();
		params.put("pageNo", "1");
		params.put("query", query);
		fh.post("http://www.yaopin-server.example:8080/med/android/druglist2.jsp",params, new AjaxCallBack<Object>() {
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Toast.makeText(SouSuoActivity.this, "服务器异常", Toast.LENGTH_SHORT).show();	
			}
			
			@Override
			public void onSuccess(Object t) {
				try {
					System.out.println("药品："+t);
					// Expected reply: element 0 is an object whose "info" is "true" when there are
					// hits, and each later element is an array of {cname, value} objects
					// describing one drug.
					JSONArray arrayGet = new JSONArray((String)t);
					String msgs=arrayGet.getJSONObject(0).getString("info");
					if("true".equals(msgs)){
						for (int i=1;i<arrayGet.length(); i++) {
							listMap = new HashMap<String, String>();
							JSONArray objGets = arrayGet.getJSONArray(i);
							for (int j = 0; j < objGets.length(); j++) {
								// Maps each server column label (cname) to the key getView reads;
								// other labels are ignored.
								if (objGets.getJSONObject(j).getString("cname").equals("id")) {
									listMap.put("id", objGets.getJSONObject(j).getString("value"));
								}else if (objGets.getJSONObject(j).getString("cname").equals("名称")) {
									listMap.put("name", objGets.getJSONObject(j).getString("value"));
								}else if (objGets.getJSONObject(j).getString("cname").equals("属性")) {
									listMap.put("shuXing1", objGets.getJSONObject(j).getString("value"));
								}else if (objGets.getJSONObject(j).getString("cname").equals("属性2")) {
									listMap.put("shuXing2", objGets.getJSONObject(j).getString("value"));
								}else if (objGets.getJSONObject(j).getString("cname").equals("图片")) {
									listMap.put("surl", objGets.getJSONObject(j).getString("value"));
								}
							}
							YaoPinList.add(listMap);
						}
						adapter.notifyDataSetChanged();
					}else{
						// The adapter is refreshed on this branch too, so the heading rows still
						// show when nothing was found.
						adapter.notifyDataSetChanged();
						Toast.makeText(SouSuoActivity.this, "未搜索到药品数据", Toast.LENGTH_SHORT).show();	
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		});
	}
	
	private void getJiBingData(){
		params=new AjaxParams();
		params.put("pageNo", "1");
		params.put("query", query);
		fh.configCharset("utf-8");
		
		fh.post("http://www.yaopin-server.example:8080/med/android/diseaselist.jsp",params, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Toast.makeText(SouSuoActivity.this, "服务器异常", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(Object t) {
				try {
					System.out.println("疾病："+t);
					// Unlike the drug reply, each element after the status object is a flat object
					// with name and id fields.
					JSONArray arrayGet = new JSONArray((String)t);
					String msgs=arrayGet.getJSONObject(0).getString("info");
					if("true".equals(msgs)){
						for (int i = 1; i < arrayGet.length(); i++) {
							HashMap<String, String> listMap = new HashMap<String, String>();
							// The inner loop rereads element i on each pass, so every map ends
							// with that element's name and id.
							for (int k = 1; k < arrayGet.length(); k++) {
								JSONObject objGets = arrayGet.getJSONObject(i);
								listMap.put("name", objGets.getString("name"));
								listMap.put("id", objGets.getString("id"));
							}
							JiBingList.add(listMap);
						}
						adapter.notifyDataSetChanged();
					}else{
						adapter.notifyDataSetChanged();
						Toast.makeText(SouSuoActivity.this, "未搜索到疾病数据", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			   
			}
		});
	}
	
	class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Total rows = min(drugs, 5) + min(diseases, 3) + 2 heading rows; e.g. 7 drugs and 2
			// diseases give 5 + 2 + 2 = 9.
			int count=0;
			count =YaoPinList.size()>5?5:YaoPinList.size();
			count =count+(JiBingList.size()>3?3:JiBingList.size());
			return count+2;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			 View view = null;
			 // Row 0 is the disease heading, rows 1..jibing_show are disease rows, jibing_show+1
			 // is the drug heading and the rest are drugs. With 4 diseases and 7 drugs, rows 1–2
			 // are diseases, row 3 is the disease "more" row, row 4 is the drug heading and rows
			 // 5–9 are drugs, with row 9 as the drug "more" row.
			 int jibing_show = JiBingList.size()>3?3:JiBingList.size();
			if(position <=jibing_show){//疾病
				if(position==0){
					view=getLayoutInflater().inflate(R.layout.medicine_2_list_title_item, parent,false);
					TextView title = (TextView) ViewHolder.get(view, me.iwf.photopicker.R.id.title);
					title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
					title.setText("疾病");
				}else {
					view=getLayoutInflater().inflate(R.layout.medicine_2_list_zhinan_item, parent,false);
					// Reduces to: more than three diseases and this is row 3, which then hides the
					// title and shows the "more" link in place of a third disease.
					if(JiBingList.size()>3 &&(JiBingList.size()<=3 || position>=3)){
						ViewHolder.get(view, me.iwf.photopicker.R.id.title).setVisibility(View.GONE);
						ViewHolder.get(view, R.id.ll_more).setVisibility(View.VISIBLE);
						ViewHolder.get(view, R.id.ll_more).setOnClickListener(SouSuoActivity.this);;
					}else{
						TextView title = (TextView) ViewHolder.get(view, me.iwf.photopicker.R.id.title);
//						第0行是标题，所以减1
						title.setText(JiBingList.get(position-1).get("name"));
					}
				}
			}else if (position ==jibing_show+1) {
				view=getLayoutInflater().inflate(R.layout.medicine_2_list_title_item, parent,false);
				TextView title = (TextView) ViewHolder.get(view, me.iwf.photopicker.R.id.title);
				title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				title.setText("药品");
			}else{
				view=getLayoutInflater().inflate(R.layout.medicine_list_item, parent,false);
				// Likewise, with more than five drugs the last row becomes the drug "more" link,
				// so only four drug rows are listed.
				if(YaoPinList.size()>5 &&(YaoPinList.size()<=5 || position>=getCount()-1)){
					ViewHolder.get(view, me.iwf.photopicker.R.id.list_item).setVisibility(View.GONE);
					ViewHolder.get(view, R.id.ll_more_yp).setVisibility(View.VISIBLE);
					ViewHolder.get(view, R.id.ll_more_yp).setOnClickListener(SouSuoActivity.this);
				}else{
					TextView name = (TextView) ViewHolder.get(view, R.id.med_list_tv1);
					TextView shuXing1 = (TextView) ViewHolder.get(view, R.id.med_list_tv2);
					TextView shuXing2 = (TextView) ViewHolder.get(view, R.id.med_list_tv3);
					ImageView img = (ImageView) ViewHolder.get(view, R.id.iv_yaopin);
					// Subtracting jibing_show + 2 skips the disease block and both headings; with
					// jibing_show 3, row 5 maps to drug 0.
					name.setText(YaoPinList.get(position-jibing_show-2).get("name"));
					shuXing1.setText(YaoPinList.get(position-jibing_show-2).get("shuXing1"));
					shuXing2.setText(YaoPinList.get(position-jibing_show-2).get("shuXing2"));
					mFinalBitmap.display(img, "http://www.yaopin-server.example:8080"+YaoPinList.get(position-jibing_show-2).get("surl"));
				}
			}
			return view;
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_iv_back:
			finish();
			break;
		case R.id.ll_more_yp:
			//进入活动；
			Intent i=new Intent(SouSuoActivity.this, ZhiNanYaoPinActivity.class);
			i.putExtra("query", query);
			// The flag names the category, drug here and disease below, and is sent with the same
			// query.
			i.putExtra("flag", "药品");
			startActivity(i);
			break;
		case R.id.ll_more:
			//进入
			Intent j=new Intent(SouSuoActivity.this, ZhiNanYaoPinActivity.class);
			j.putExtra("query", query);
			j.putExtra("flag", "疾病");
			startActivity(j);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
		System.out.println("position:" + position);
		// Same cutoff as getView, so click positions match the rows; heading rows 0 and
		// jibing_show+1 fall through without action.
		int jibing_show = JiBingList.size()>3?3:JiBingList.size();
		//疾病
		if (position >=0) {
			if(position<=jibing_show && position>0){				Intent intent=new Intent(SouSuoActivity.this,JibingZonglanActivity.class);
				intent.putExtra("id", JiBingList.get(position-1).get("id"));
				startActivity(intent);
			}else if (position>jibing_show+1) {
				Intent intent =new Intent(SouSuoActivity.this, MedicineDetailsPagerActivity.class);
				// Same offset as getView: the position minus the disease block and both headings.
				intent.putExtra("id", YaoPinList.get(position-2-jibing_show).get("id"));
				startActivity(intent);
			}
		}
	}
}

/*
 * Looks up drugs for a scanned barcode and shows them in a selectable list inside a store context.
 * initView reads the barcode and store id from the launching intent and binds the list to the
 * adapter. initData then posts the barcode with page 1 and appends the returned drugs to medlist,
 * which the adapter also displays. Tapping a row opens that drug's detail screen by id. The add
 * button reads the adapter's checked states to pick one drug and hands it, with the store id, to
 * AddDrugActivity.
 */
package com.telrafen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telrafen.BaseActivity;
import com.telrafen.adapter.DrugstoreDrugListAdapter;
import com.telrafen.bean.DrugStoreDrugBean;
import com.telrafen.view.CustomProgressDialog;
import com.caldador.medicine.R;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class QueryByBarcodeActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private ListView med_lists;
    private ImageView title_iv_back;
    private TextView title_iv_add;
    
    private DrugstoreDrugListAdapter adapter;
    /**
     * Backing list shared with the adapter. The server reply appends to it, and both click
     * handlers index into it by list position.
     */
    private List<DrugStoreDrugBean.DruglistBean> medlist = new ArrayList<DrugStoreDrugBean.DruglistBean>();
	private String barcode;
	private DrugStoreDrugBean bean;

	/**
	 * Sent as pageNo. Nothing in this class changes it, so only the first page is requested.
	 */
	private int page = 1;
	/**
	 * Not used for the query itself; it is passed through to AddDrugActivity when a drug is added.
	 */
	private String fstoreid;
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_query_by_barcode);
		
		// Ten-second timeout for the request that initData makes through fh.
		fh.configTimeout(10000);
		progressDialog = new CustomProgressDialog(this);

		barcode = getIntent().getStringExtra("barcode");
		fstoreid = getIntent().getStringExtra("fstoreid");
		med_lists = (ListView) findViewById(R.id.med_lists);//查找的药品列表

		adapter = new DrugstoreDrugListAdapter(this, medlist,true);
		med_lists.setAdapter(adapter);
		med_lists.setOnItemClickListener(this);
		
		title_iv_back = (ImageView) findViewById(R.id.title_iv_back);
		// Both title views route to onClick below, which switches on their ids.
		title_iv_back.setOnClickListener(this);
		title_iv_add = (TextView) findViewById(R.id.title_iv_addperson);
		title_iv_add.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// Shown before the request and dismissed in both the failure and success callbacks.
		progressDialog.show();
		params = new AjaxParams();
		params.put("fbarcode", barcode);
		params.put("pageNo",String.valueOf(page));

		fh.configCharset("utf-8");
		fh.post("http://www.medapp.example:8080/med/android/drugstore_querydruglist.jsp", params, new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				progressDialog.dismiss();
				Toast.makeText(QueryByBarcodeActivity.this, "服务器异常", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(Object t) {
				progressDialog.dismiss();
				System.out.println("返回数据:"+t);
				bean = JSON.parseObject(t.toString(), DrugStoreDrugBean.class);
				String msgs = bean.getInfo();
				
				// Rows are appended only when info is "true". Any other value leaves the list
				// unchanged and shows no message.
				if("true".equals(msgs)){
					List<DrugStoreDrugBean.DruglistBean> list = bean.getDruglist();
					medlist.addAll(list);
					// Without this notification the ListView would keep drawing the old, empty
					// data set.
					adapter.notifyDataSetChanged();
				}
			}
		});

	}

	@Override
	public void onClick(View view) {
	    switch(view.getId()){
	        case R.id.title_iv_back:
	            finish();
	            break;
	        case R.id.title_iv_addperson:
	           	DrugStoreDrugBean.DruglistBean drugbean = getCheckedBean();
	            if(drugbean!=null){
		            Intent i = new Intent(QueryByBarcodeActivity.this,AddDrugActivity.class);
		    		Bundle mBundle = new Bundle(); 
		    		mBundle.putSerializable("druginfo", drugbean);
		    		i.putExtras(mBundle);
		    		i.putExtra("fstoreid", fstoreid);
		    		startActivity(i);
	            	// This screen closes after launching the add screen, so going back from there
	            	// does not return here.
	            	finish();
	            }else{
	            	Toast.makeText(QueryByBarcodeActivity.this, "请选择要添加的药品", Toast.LENGTH_SHORT).show();
	            }

	            break;
            default:
                break;
	    }
	}

	/**
	 * Walks every position and looks up adapter.states under the position as a decimal string. If
	 * several rows are checked, the last one wins: with positions 1 and 3 checked it returns
	 * medlist.get(3). It returns null when none is checked.
	 */
	private DrugStoreDrugBean.DruglistBean getCheckedBean() {
		DrugStoreDrugBean.DruglistBean checkedBean = null;
		for (int i = 0; i < medlist.size(); i++) {
			// Boolean.TRUE.equals treats a missing key (null) as unchecked rather than failing on
			// unboxing.
			if (Boolean.TRUE.equals(adapter.states.get(String.valueOf(i)))) {
				checkedBean = medlist.get(i);
			}
		}
		return checkedBean;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		Intent intent = new Intent(this, MedicineDetailsPagerActivity.class);
		intent.putExtra("id", medlist.get(i).getId());
		startActivity(intent);
	}
}

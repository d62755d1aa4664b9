/*
 * Shows a paged list of drugs for one drugstore, whose id comes from the fragment arguments, and
 * opens a medicine detail screen when a row is tapped. A refresh resets `page` to 1, empties
 * `medlist` and posts the request. A load-more increments `page` before posting the same request,
 * so the request always carries the page just chosen. Each accepted reply appends its drug list to
 * `medlist`, which the adapter also holds, and then notifies the adapter. onResume runs a refresh,
 * so the list reloads from page 1 each time the fragment resumes.
 */
package com.telrafen.fragment.drugstore;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telrafen.XListView.XListView;
import com.telrafen.activity.MedicineDetailsPagerActivity;
import com.telrafen.activity.MyDrugStoreActivity;
import com.telrafen.adapter.DrugstoreDrugListAdapter;
import com.telrafen.bean.DrugStoreDrugBean;
import com.telrafen.fragment.BaseFragment;
import com.telrafen.view.CustomProgressDialog;
import com.caldador.medicine.R;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class MyDrugStore3Fragment extends BaseFragment implements
		XListView.IXListViewListener, AdapterView.OnItemClickListener {
	/**
	 * Page number sent as pageNo; it counts from 1, and the failure and past-the-end paths step it
	 * back by one.
	 */
	private int page = 1;
	private DrugstoreDrugListAdapter adapter;
	/**
	 * The adapter holds this same list, and the code only clears it or adds to it in place, never
	 * replacing it, so notifyDataSetChanged is enough to show changes.
	 */
	private List<DrugStoreDrugBean.DruglistBean> medlist;
	private XListView med_lists;
	private LayoutInflater inflater;
	private String fdrugstoreid;
	private DrugStoreDrugBean bean;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		mFinalBitmap = FinalBitmap.create(getActivity());
		fh.configTimeout(10000);
		progressDialog = new CustomProgressDialog(getActivity());
		fdrugstoreid = getArguments().getString("fdrugstoreid");
		// Must exist before initView, because the adapter is built on it there.
		medlist = new ArrayList<>();
		initView();
		return view;
	}

	@Override
	protected void lazyLoad() {
		super.lazyLoad();
		((MyDrugStoreActivity) getActivity()).showButton(3);
	}

	protected void initView() {
		view = inflater.inflate(R.layout.mydrugstore_fragment3, null);
		med_lists = (XListView) view.findViewById(R.id.med_lists);
		med_lists.setPullLoadEnable(true);
		med_lists.setXListViewListener(this);
		adapter = new DrugstoreDrugListAdapter(getActivity(), medlist,
				fdrugstoreid);
		med_lists.setAdapter(adapter);
		med_lists.setOnItemClickListener(this);
		progressDialog = new CustomProgressDialog(getActivity());
	}

	protected void initData() {
		progressDialog.show();
		params = new AjaxParams();
		params.put("fdrugstoreid", fdrugstoreid);
		params.put("pageNo", String.valueOf(page));
		fh.configCharset("utf-8");
		fh.post(
				"http://www.drugdata.example:8080/med/android/drugstore_druglist.jsp",
				params, new AjaxCallBack<Object>() {

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						progressDialog.dismiss();
						med_lists.stopLoadMore();
						med_lists.stopRefresh();
						// Undoes the increment made by onLoadMore, so the next load-more asks for
						// the same page again.
						page--;
						// The list's loading indicators are stopped before this check; only the
						// toast is skipped once the fragment has no activity.
						if (getActivity() == null) return;
						Toast.makeText(getActivity(),
								"服务器异常", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(Object result) {
						progressDialog.dismiss();
						if (getActivity() == null) return;
						med_lists.stopLoadMore();
						med_lists.stopRefresh();
						System.out.println("返回数据:" + result);
						bean = JSON.parseObject(result.toString(),
								DrugStoreDrugBean.class);
						// Example: with totalpage 3, a load-more from page 3 requests page 4,
						// lands in the else branch, steps page back to 3 and shows the last-page
						// toast. A page in range whose info is not "true" adds nothing and keeps
						// its page number.
						if (page <= bean.getTotalpage()) {
							String msgs = bean.getInfo();
							if ("true".equals(msgs)) {
								List<DrugStoreDrugBean.DruglistBean> list = bean.getDruglist();
								medlist.addAll(list);
								adapter.notifyDataSetChanged();
							}
						} else {
							page--;
							Toast.makeText(getActivity(), "已到最后一页",
									Toast.LENGTH_SHORT).show();
						}
					}

				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(getActivity(),
				MedicineDetailsPagerActivity.class);
		// The click position is one ahead of the medlist index: position 1 opens the first drug.
		intent.putExtra("id", medlist.get(position - 1).getId());
		startActivity(intent);
	}

	@Override
	public void onRefresh() {
		page = 1;
		// Cleared before posting, so page 1 results are not appended after the old rows.
		medlist.clear();
		adapter.notifyDataSetChanged();
		initData();
	}

	@Override
	public void onLoadMore() {
		// Advanced before the request; onFailure and the past-the-end branch of onSuccess undo it.
		page++;
		initData();

	}

	@Override
	public void onResume() {
		super.onResume();
		// Because onRefresh clears the list first, coming back from a detail screen reloads every
		// row from page 1.
		onRefresh();
	}
}

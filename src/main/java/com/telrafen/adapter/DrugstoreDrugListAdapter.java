/*
 * Shows a drugstore's drug list as rows with name, spec, OTC and insurance text, price and image,
 * and serves as either a deletable list or a single-choice list. The constructor chosen sets the
 * mode: only the three-argument boolean constructor turns on radio mode, and only the String
 * constructor sets the store id that delete requests send. In delete mode a row's delete button
 * opens confirmDelete, which calls delete, which posts to the server and removes the drug locally
 * once the reply's info is "true". In radio mode the states map keeps one checked position, and
 * getView reads it back on each redraw.
 */
package com.telrafen.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.telrafen.bean.DrugStoreDrugBean;
import com.caldador.medicine.R;

import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class DrugstoreDrugListAdapter extends BaseAdapter {
	private List<DrugStoreDrugBean.DruglistBean> medlist;
	private Context context;
	private String target = "";
	private FinalBitmap bitmap;
	/**
	 * Shared HTTP client that every delete request uses.
	 */
	protected FinalHttp fh = new FinalHttp();
	/**
	 * Store id sent as "fstoreid" when deleting; it stays null unless the String constructor is
	 * used.
	 */
	private String fdrugstoreid;


	/**
	 * Checked state per row, keyed by the position as a string (for example "3"); getView fills in
	 * false for rows it has not seen.
	 */
	public HashMap<String, Boolean> states = new HashMap<>();



	/**
	 * 是否显示radiobutton
	 */

	private boolean isshowradio;


	/**
	 * Delete mode with no store id: isshowradio keeps its default false.
	 */
	public DrugstoreDrugListAdapter(Context context, List<DrugStoreDrugBean.DruglistBean> medlist) {
		this.context = context;
		this.medlist = medlist;
		bitmap = FinalBitmap.create(context);
	}
	public DrugstoreDrugListAdapter(Context context, List<DrugStoreDrugBean.DruglistBean> medlist, String fdrugstoreid) {
		this.context = context;
		this.medlist = medlist;
		bitmap = FinalBitmap.create(context);
		this.fdrugstoreid = fdrugstoreid;
	}

	/**
	 * Passing true hides price and delete button and shows a radio button per row.
	 */
	public DrugstoreDrugListAdapter(Context context, List<DrugStoreDrugBean.DruglistBean> medlist,boolean isshowradio) {
		this.context = context;
		this.medlist = medlist;
		bitmap = FinalBitmap.create(context);
		this.isshowradio = isshowradio;
	}

	/**
	 * A null list counts as empty, so the list shows no rows instead of failing.
	 */
	public int getCount() {
		return medlist != null ? medlist.size() : 0;
	}

	public Object getItem(int position) {
		return medlist != null ? medlist.get(position) : 0;
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row view is inflated on each call and convertView is not reused, so all listeners
		// and visibility set below belong to that fresh view.
		View v = mInflater.inflate(R.layout.drugstore_druglist_item, null);
		TextView title = (TextView) v.findViewById(R.id.med_list_tv1);
		TextView title2 = (TextView) v.findViewById(R.id.med_list_tv2);
		TextView title3 = (TextView) v.findViewById(R.id.med_list_tv3);
		TextView tv_price = (TextView) v.findViewById(R.id.tv_price);
		final RadioButton radio_btn = (RadioButton) v.findViewById(R.id.radio_btn);
		ImageView img = (ImageView) v.findViewById(R.id.iv_yaopin);
		ImageView delete_btn = (ImageView) v.findViewById(R.id.delete_btn);
		DrugStoreDrugBean.DruglistBean values = medlist.get(position);
		title.setText(values.getFname());
		title2.setText(values.getSpec());
		title3.setText(values.getIsotc() + " " + values.getMedical_insurance());
		tv_price.setText("¥" + values.getPrice());

		// The image path from the bean is joined to the server base address to form the full URL.
		bitmap.display(img, "http://www.medicine-server.example:8080" + values.getImage());


		// Delete is shown by default and hidden again below when radio mode is on.
		delete_btn.setVisibility(View.VISIBLE);
		delete_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmDelete(position);
			}
		});

		if (isshowradio) {
			delete_btn.setVisibility(View.GONE);
			tv_price.setVisibility(View.GONE);
			radio_btn.setVisibility(View.VISIBLE);

			radio_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					//把状态map里面的数据全部设置成false
					for (String key : states.keySet()) {
						states.put(key, false);
					}
					//单独设置当前radio的状态
					states.put(String.valueOf(position),radio_btn.isChecked());

					// The redraw makes each visible row read its state again, which unchecks the
					// row that was checked before.
					notifyDataSetChanged();

				}
			});
			boolean res = false;
			//当前控件设置成上面map中设置的状态
			if (states.get(String.valueOf(position)) == null || states.get(String.valueOf(position)) == false){
				states.put(String.valueOf(position), false);
				//如果原来的状态是null或者false，设置当前控件状态为false
				res = false;
			}else {
				//否则设置当前控件状态为true
				res = true;
			}
			radio_btn.setChecked(res);


		}
		return v;
	}

	/**
	 * The position is captured here and passed on to delete only if the user confirms, so Cancel
	 * sends no request.
	 */
	private void confirmDelete(final int tag) {
		final AlertDialog alert = new AlertDialog.Builder(context).create();
		alert.setMessage("确定删除吗？");
		alert.setButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				alert.cancel();
				delete(tag);
			}
		});
		alert.setButton2("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				alert.cancel();
			}
		});
		alert.show();

	}

	/**
	 * The bean is taken before the request starts, so the callback removes that same object even
	 * if positions change while the request is in flight.
	 */
	protected void delete(final int position) {
		final DrugStoreDrugBean.DruglistBean drug = (DrugStoreDrugBean.DruglistBean)getItem(position);
		params = new AjaxParams();
		params.put("fstoreid", fdrugstoreid);
		params.put("fdrugid", drug.getId());
		fh.configCharset("utf-8");
		fh.post("http://www.medicine-server.example:8080/med/android/mydrugstore_deletedrug.jsp", params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				System.out.println("返回数据:" + t);
				// The reply must be a JSON object; any info value other than the string "true"
				// leaves the list as it is and shows no message.
				String msgs = JSONObject.parseObject(t.toString()).getString("info");
				if ("true".equals(msgs)) {
					Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
					// The drug itself is removed, not its position: another delete may have
					// shifted the rows since the dialog opened.
					medlist.remove(drug);
					notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Rebuilt on each delete call, so it holds only the latest request's parameters.
	 */
	protected AjaxParams params;



}

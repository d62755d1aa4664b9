/*
 * Shows a checkout screen for the cart selection passed in the launching Intent, loads the
 * member's first saved delivery address and submits the order to the server. initData starts the
 * address request and, without waiting for it, sums item counts and prices and renders one
 * expandable group per PurchaseBean, whose last child row holds a remark field and a subtotal.
 * Tapping pay checks the receipt title when the receipt toggle is on, then posts the drugs JSON
 * with contactorid. On a "true" reply it opens PayOrderActivity, removes the ordered drugs from
 * the cart stored in SharedPreferences and finishes. The remark watcher, needreceipt and
 * contactorid are state written by the UI and read later by submitOrder.
 */
package com.telrafen.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.telrafen.BaseActivity;
import com.telrafen.adapter.ViewHolder;
import com.telrafen.bean.DiZhiBean;
import com.telrafen.bean.DrugEntity;
import com.telrafen.bean.PurchaseBean;
import com.telrafen.util.JsonUtil;
import com.telrafen.util.MySimpleDisplayer;
import com.telrafen.view.CustomExpandableListView;
import com.telrafen.view.CustomProgressDialog;
import com.caldador.medicine.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckOrderActivity extends BaseActivity {

	private TextView tv_address1, tv_address2, tv_num, tv_total;
	private ImageView ll_line1, ll_line2;
	private CustomExpandableListView order_list;
	private Button pay;
	private EditText receipt_title;
	private LinearLayout ll_receipttype, ll_receipt;
	private ToggleButton receiptswitch;

	private FinalBitmap mFinalBitmap;
	/**
	 * Order groups from the "order" extra, each PurchaseBean holding DrugEntity children; the
	 * adapter gets this same list instance, and deleteOrderData empties it.
	 */
	private ArrayList<PurchaseBean> list_order;
	private MyAdapter adapter;
	/**
	 * Id of the chosen address, set by setDiZhiDataToView or onActivityResult; if neither has run
	 * before pay, submitOrder sends it as null.
	 */
	private String contactorid;
	/**
	 * Working copies of the stored cart, filled and rewritten only during deleteOrderData.
	 */
	private ArrayList<PurchaseBean> yaopin_list;
	private JSONArray shopArray;
	/**
	 * Start at zero and are only added to by getDataFromList, which initData calls once.
	 */
	private BigDecimal total = BigDecimal.ZERO;
	private int shopping_num = 0;
	/**
	 * Mirrors the receipt toggle; checkValues and submitOrder read it.
	 */
	private boolean needreceipt = false;

	@Override
	protected void initView() {
		// Pan mode keeps the layout from resizing when the remark or receipt title field takes
		// focus, and the keyboard starts hidden.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.activity_order);

		tv_address1 = (TextView) findViewById(R.id.tv_address1);
		tv_address2 = (TextView) findViewById(R.id.tv_address2);
		tv_num = (TextView) findViewById(R.id.tv_num);
		tv_total = (TextView) findViewById(R.id.tv_total);
		order_list = (CustomExpandableListView) findViewById(R.id.order_list);
		pay = (Button) findViewById(R.id.pay);
		pay.setOnClickListener(this);
		findViewById(R.id.bt_back).setOnClickListener(this);
		findViewById(R.id.ll_address).setOnClickListener(this);
		findViewById(R.id.pay).setOnClickListener(this);
		progressDialog = new CustomProgressDialog(this);
		ll_receipttype = (LinearLayout) findViewById(R.id.ll_receipttype);
		ll_receipt = (LinearLayout) findViewById(R.id.ll_receipt);
		ll_line1 = (ImageView) findViewById(R.id.ll_line1);
		ll_line2 = (ImageView) findViewById(R.id.ll_line2);
		receiptswitch = (ToggleButton) findViewById(R.id.receipt_switch);
		// Switching on shows the receipt type row, title row and both separators and sets
		// needreceipt; switching off hides them and clears it.
		receiptswitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {// 开
					ll_receipttype.setVisibility(View.VISIBLE);
					ll_receipt.setVisibility(View.VISIBLE);
					ll_line1.setVisibility(View.VISIBLE);
					ll_line2.setVisibility(View.VISIBLE);
					needreceipt = true;
				} else { // 关
					ll_receipttype.setVisibility(View.GONE);
					ll_receipt.setVisibility(View.GONE);
					ll_line1.setVisibility(View.GONE);
					ll_line2.setVisibility(View.GONE);
					needreceipt = false;
				}
			}
		});
		receipt_title = (EditText) findViewById(R.id.receipt_title);
		mFinalBitmap = FinalBitmap.create(CheckOrderActivity.this);
		mFinalBitmap.configDisplayer(new MySimpleDisplayer());
	}

	@Override
	protected void initData() {
		// params and fh are inherited from BaseActivity; this request sends only the member id.
		params = new AjaxParams();
		params.put("memberid", USER_ID);
		progressDialog.show();
		fh.post("http://www.medicine-shop.example:8080/med/android/getaddress.jsp", params, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				progressDialog.dismiss();
				System.out.println("地址:" + t);
				try {
					JSONObject json = new JSONObject(t);
					// Only an "info" of "true" is handled; any other value leaves the address
					// lines empty with no message.
					if (json.getString("info").equals("true")) {
						org.json.JSONArray json2 = json.getJSONArray("address");
						if (json2.length() == 0) {
							Toast.makeText(CheckOrderActivity.this, "暂时没有维护地址",
									Toast.LENGTH_SHORT).show();
						} else {
							// Only the first address in the array is shown and used for
							// contactorid.
							JSONObject locationJson = json2.getJSONObject(0);
							DiZhiBean location = new DiZhiBean();
							location.setId(JsonUtil.getJsonStringValeByKey(
									locationJson, "fid"));
							location.setFprovince(JsonUtil
									.getJsonStringValeByKey(locationJson,
											"fprovincename"));
							location.setFcity(JsonUtil
									.getJsonStringValeByKey(locationJson,
											"fcityname"));
							location.setFarea(JsonUtil.getJsonStringValeByKey(
									locationJson, "fareaname"));
							location.setFprovinceid(JsonUtil
									.getJsonStringValeByKey(locationJson,
											"fprovince"));
							location.setFcityid(JsonUtil
									.getJsonStringValeByKey(locationJson,
											"fcity"));
							location.setFareaid(JsonUtil
									.getJsonStringValeByKey(locationJson,
											"farea"));
							location.setOrder_contactor(JsonUtil
									.getJsonStringValeByKey(locationJson,
											"order_contactor"));
							location.setOrder_faddress(JsonUtil
									.getJsonStringValeByKey(locationJson,
											"order_faddress"));
							location.setOrder_fmobile(JsonUtil
									.getJsonStringValeByKey(locationJson,
											"order_fmobile"));
							setDiZhiDataToView(location);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				super.onSuccess(t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				progressDialog.dismiss();
				Toast.makeText(CheckOrderActivity.this, "地址获取失败",
						Toast.LENGTH_SHORT).show();
				super.onFailure(t, errorNo, strMsg);
			}

		});
		// The list is read and summed right after the request starts, so counts and totals appear
		// before the address reply; the extra must be present, as it is used without a null check.
		list_order = (ArrayList<PurchaseBean>) getIntent().getSerializableExtra(
				"order");
		getDataFromList();
		adapter = new MyAdapter(this, list_order);
		order_list.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		// Every group is expanded up front and the group indicator removed, so all drugs show at
		// once.
		for (int i = 0; i < list_order.size(); i++) {
			order_list.expandGroup(i);
		}
		order_list.setGroupIndicator(null);
		tv_num.setText("X" + shopping_num);
		// Example: drugs priced 12.5 x 2 and 3 x 1 give shopping_num 3 and a total of 28.
		tv_total.setText("￥" + total);

	}

	/**
	 * For each drug of every group, adds its num to shopping_num and price times num to total,
	 * using BigDecimal so the products sum without binary floating-point rounding.
	 */
	private void getDataFromList() {
		for (int i = 0; i < list_order.size(); i++) {
			for (DrugEntity drugentity : list_order.get(i).getDrug()) {
				BigDecimal price = new BigDecimal(drugentity.getPrice());
				BigDecimal num = new BigDecimal(drugentity.getNum());
				shopping_num += drugentity.getNum();
				total = total.add(price.multiply(num));
			}

		}

	}

	/**
	 * Fills the name and phone line and the region and street line, and keeps the id that
	 * submitOrder sends as fcontactorid.
	 */
	private void setDiZhiDataToView(DiZhiBean bean) {
		tv_address1.setText(String.format("%s，%s", bean.getOrder_contactor(),
				bean.getOrder_fmobile()));
		tv_address2.setText(String.format("%s %s %s %s", bean.getFprovince(),
				bean.getFcity(), bean.getFarea(), bean.getOrder_faddress()));
		contactorid = bean.getId();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			finish();
			break;
		case R.id.ll_address:
			Intent i = new Intent(this, AddressMaintenance.class);
			// Request code 0 is the one onActivityResult checks for a picked address.
			startActivityForResult(i, 0);
			break;
		case R.id.pay:
			checkValues();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 0 with result code 1 and non-null data updates the address, in the same way
		// setDiZhiDataToView does.
		if (requestCode == 0) {
			if (resultCode == 1) {
				if (data != null) {
					DiZhiBean bean = (DiZhiBean) data
							.getSerializableExtra("data");
					tv_address1.setText(String.format("%s，%s",
							bean.getOrder_contactor(), bean.getOrder_fmobile()));
					tv_address2.setText(String.format("%s %s %s %s",
							bean.getFprovince(), bean.getFcity(),
							bean.getFarea(), bean.getOrder_faddress()));
					contactorid = bean.getId();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void checkValues() {
		// A title of only spaces counts as empty; with the toggle off the title is not checked at
		// all.
		if (needreceipt && (receipt_title.getText().toString().trim()).equals("")) {
			   Toast.makeText(CheckOrderActivity.this, "请填写发票抬头",
						Toast.LENGTH_SHORT).show();
		} else {
			submitOrder();
		}
	}

	private void submitOrder() {
		progressDialog.show();
		// Sends the member, address id and drugs JSON; receipt_title is empty whenever needreceipt
		// is false.
		params = new AjaxParams();
		params.put("fmember", BaseActivity.USER_ID);
		params.put("fcontactorid", contactorid);
		params.put("drugs", getJsonArrayofDrugs());
		if (needreceipt) {// 需要打印发票
			params.put("needreceipt", "true");// 需要
			params.put("receipt_title", receipt_title.getText().toString());// 发票抬头
		} else {
			params.put("needreceipt", "false");
			params.put("receipt_title", "");
		}
		// Sets gb2312 as the charset on fh before this post.
		fh.configCharset("gb2312");
		fh.post("http://www.medicine-shop.example:8080/med/android/drugorder.jsp", params, new AjaxCallBack<String>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				progressDialog.dismiss();
				Toast.makeText(CheckOrderActivity.this, "网络出错：" + strMsg,
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(String t) {
				progressDialog.cancel();
				System.out.println("提交订单:" + t);
				try {
					JSONObject json = new JSONObject(t);
					// Any info value other than "false", "error" or "true" falls through with no
					// message; the dialog is already closed.
					switch (json.getString("info")) {
					case "false":
						Toast.makeText(CheckOrderActivity.this, "提交失败",
								Toast.LENGTH_SHORT).show();
						break;
					case "error":
						Toast.makeText(CheckOrderActivity.this, "网络连接错误",
								Toast.LENGTH_SHORT).show();
						break;
					case "true":
						// The payment screen gets the server's order number, name and total;
						// deleteOrderData then drains list_order, which is safe here because the
						// extras come from the reply, not the list.
						Intent i = new Intent(CheckOrderActivity.this,
								PayOrderActivity.class);
						i.putExtra("fnumber", json.getString("fnumber"));
						i.putExtra("fname", json.getString("fname"));
						i.putExtra("ftotal", json.getString("ftotal"));
						i.putExtra("fisdrugpay", "true");
						startActivityForResult(i, 1);
						deleteOrderData();
						// The activity finishes right after starting payment, so it does not stay
						// to receive the request-code-1 result.
						finish();
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				super.onSuccess(t);
			}

			@Override
			public void onLoading(long count, long current) {
				// Progress is shown in kilobytes by integer division, e.g. 3072 bytes gives 3.
				progressDialog.setMax((int) (count / 1024));
				progressDialog.setProgress((int) (current / 1024));
			}
		});
	}

	/**
	 * Groups are PurchaseBeans and children their drugs; every id is 0 and hasStableIds is false.
	 */
	class MyAdapter extends BaseExpandableListAdapter {
		private Context context;
		private ArrayList<PurchaseBean> list;

		public MyAdapter(Context context, ArrayList<PurchaseBean> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getGroupCount() {
			return list.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return list.get(groupPosition).getDrug().size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return list.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return list.get(groupPosition).getDrug().get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.activity_order_item_group, parent, false);
			}
			TextView name = ViewHolder.get(convertView, R.id.name);
			name.setText(list.get(groupPosition).getPname());
			return convertView;
		}

		@Override
		public View getChildView(final int groupPosition,
				final int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			LinearLayout ll;
			// The last child of a group inflates the bottom layout with the remark field and
			// subtotal, other children the plain row; convertView is never reused here, so each
			// call inflates a fresh view and attaches a new watcher.
			if (childPosition == getChildrenCount(groupPosition) - 1) {
				ll = (LinearLayout) LayoutInflater.from(context).inflate(
						R.layout.activity_order_item_bottom, null);
				EditText remark = ViewHolder.get(ll, R.id.remark);
				remark.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						// Each keystroke stores the whole remark on the group; list and list_order
						// are the same instance when built in initData, so both writes reach
						// getJsonArrayofDrugs.
						list.get(groupPosition).setRemark(s.toString());
						list_order.get(groupPosition)
								.setRemark(s.toString());
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
					}
				});
				// Example: drugs (price 10, num 2) and (price 4.5, num 1) give drugNum 3 and
				// drugTotalValue 24.5.
				int drugNum = 0;
				BigDecimal drugTotalValue = BigDecimal.ZERO;
				for (DrugEntity drugbean : list.get(groupPosition).getDrug()) {
					drugNum += drugbean.getNum();
					BigDecimal num = new BigDecimal(drugbean.getNum());
					BigDecimal price = new BigDecimal(drugbean.getPrice());
					drugTotalValue = drugTotalValue.add(num.multiply(price));
				}
				TextView drug_num = ViewHolder.get(ll, R.id.drug_num);
				drug_num.setText(drugNum + "");
				TextView drug_total = ViewHolder.get(ll, R.id.drug_total);
				drug_total.setText("￥" + drugTotalValue.toString());
			} else {
				ll = (LinearLayout) LayoutInflater.from(context).inflate(
						R.layout.activity_order_item_child, null);
			}
			ImageView iv_yaopin = ViewHolder.get(ll, R.id.iv_yaopin);
			// Image paths from the bean are relative and are prefixed with the server base before
			// loading through FinalBitmap.
			mFinalBitmap.display(
					iv_yaopin,
					"http://www.medicine-shop.example:8080"
							+ list.get(groupPosition).getDrug()
									.get(childPosition).getImageurl());
			TextView drugname = ViewHolder.get(ll, R.id.name_child);
			drugname.setText(list.get(groupPosition).getDrug()
					.get(childPosition).getDrugname());
			TextView drugprice = ViewHolder.get(ll, R.id.price_child);
			drugprice.setText("￥"
					+ list.get(groupPosition).getDrug().get(childPosition)
							.getPrice());
			TextView drugnum = ViewHolder.get(ll, R.id.num_child);
			drugnum.setText("x"
					+ list.get(groupPosition).getDrug().get(childPosition)
							.getNum());
			return ll;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}

	}

	/**
	 * Reads the stored cart under key USER_ID + "_shopping_list", removes every ordered drug by
	 * group pid and drugid, and writes the rest back; temp is list_order itself, so the loops end
	 * only when each group's drugs and then the groups are removed.
	 */
	private void deleteOrderData() {// 删除对应的商品列表数据
		SharedPreferences share = getSharedPreferences("shopping_list",
				Context.MODE_PRIVATE);
		String spkey = USER_ID + "_shopping_list";
		yaopin_list = new ArrayList<PurchaseBean>();
		// With nothing stored, yaopin_list stays empty and saveData writes an empty array.
		if (!"".equals(share.getString(spkey, ""))) {
			try {
				shopArray = JSON.parseArray(share.getString(spkey, ""));
				getYaopinListFromShare();
				ArrayList<PurchaseBean> temp = list_order;
				while (temp.size() > 0) {
					PurchaseBean purchasebean = temp.get(0);
					while (purchasebean.getDrug().size() > 0) {
						DrugEntity drug = purchasebean.getDrug().get(0);
						deleteFromJSONArray(purchasebean.getPid(), drug);
						purchasebean.getDrug().remove(drug);
					}
					temp.remove(purchasebean);
				}
			} catch (com.alibaba.fastjson.JSONException e) {
				e.printStackTrace();
			}
		}
		// Runs even when parsing failed, so the stored value becomes whatever yaopin_list holds at
		// that point.
		saveData();
		SharedPreferences.Editor editor = share.edit();
		editor.putString(spkey, shopArray.toString());
		editor.commit();
	}

	/**
	 * Converts each stored element to a PurchaseBean; on a parse error it stops, keeping the beans
	 * added so far.
	 */
	private void getYaopinListFromShare() {// 从共享获取所有购物车的数据
		try {
			for (int i = 0; i < shopArray.size(); i++) {
				PurchaseBean bean = JSON.toJavaObject(
						(com.alibaba.fastjson.JSONObject) shopArray.get(i),
						PurchaseBean.class);
				yaopin_list.add(bean);
			}
		} catch (com.alibaba.fastjson.JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Finds stored groups with the same pid, drops drugs whose drugid string equals the ordered
	 * one, and removes a group once its drugs are empty. Example: pid 7 holding drugs "a" and "b"
	 * keeps "b" after "a" is deleted, and disappears when "b" is deleted.
	 */
	private void deleteFromJSONArray(int pid, DrugEntity drug) {// 一个drug的数据
		// temp refers to the same list as yaopin_list, so set and remove act on it directly.
		ArrayList<PurchaseBean> temp = yaopin_list;
		for (int i = 0; i < yaopin_list.size(); i++) {
			PurchaseBean bean = yaopin_list.get(i);
			if (bean.getPid() == pid) {
				List<DrugEntity> drug_list = bean.getDrug();
				for (int j = 0; j < drug_list.size(); j++) {
					DrugEntity d = drug_list.get(j);
					if (d.getDrugid().equals(drug.getDrugid())) {
						bean.getDrug().remove(d);
					}
				}
				if (bean.getDrug().size() == 0) {
					temp.remove(bean);
				} else {
					temp.set(i, bean);
				}
			}
		}
		yaopin_list = temp;
	}

	private void saveData() {
		// Rebuilds shopArray from scratch in yaopin_list order, replacing the array parsed
		// earlier.
		shopArray = new JSONArray();
		try {
			for (int i = 0; i < yaopin_list.size(); i++) {
				shopArray.add(i, yaopin_list.get(i));
			}
		} catch (com.alibaba.fastjson.JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a JSON array with one object per group: fplatform from pid, fremark (empty when null)
	 * and products as fproductid and fcount pairs, e.g.
	 * [{"fplatform":7,"fremark":"","products":[{"fproductid":"a","fcount":2}]}]. It must run
	 * before deleteOrderData empties list_order, which holds since submitOrder calls it first.
	 */
	private String getJsonArrayofDrugs() {
		org.json.JSONArray json = new org.json.JSONArray();
		try {
			for (int i = 0; i < list_order.size(); i++) {
				JSONObject obj = new JSONObject();
				PurchaseBean bean = list_order.get(i);
				obj.put("fplatform", bean.getPid());
				obj.put("fremark", bean.getRemark() == null ? "" : bean
						.getRemark());
				org.json.JSONArray temp = new org.json.JSONArray();
				for (int j = 0; j < bean.getDrug().size(); j++) {
					JSONObject tempObj = new JSONObject();
					DrugEntity drug = bean.getDrug().get(j);
					tempObj.put("fproductid", drug.getDrugid());
					tempObj.put("fcount", drug.getNum());
					temp.put(j, tempObj);
				}
				obj.put("products", temp);
				json.put(i, obj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		System.out.println(json.toString());
		return json.toString();
	}
}

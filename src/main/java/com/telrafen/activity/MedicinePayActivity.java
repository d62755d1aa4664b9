/*
 * Shopping cart screen. The cart is a list of shops (PurchaseBean with pid, name and a drug list)
 * stored as fastjson text in the "shopping_list" preferences under the current user's key.
 * initData loads it, and onRestart loads it again. The adapter shows each shop as a group that
 * always stays expanded, with its drugs as children. The quantity and delete buttons change beans
 * in place and call saveData, which drops empty shops, writes the list back and calls refresh.
 * Selection lives in the unchecked set of pid_drugid keys, and jieSuan sends only the selected
 * drugs, regrouped by shop, to CheckOrderActivity.
 */
package com.telrafen.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telrafen.BaseActivity;
import com.telrafen.bean.DrugEntity;
import com.telrafen.bean.PurchaseBean;
import com.caldador.medicine.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 购物车：保存在SharedPreferences "shopping_list" 中，键为 USER_ID + "_shopping_list"
 */
public class MedicinePayActivity extends BaseActivity {

	private ExpandableListView listView;
	private TextView tv_kong, tv_total;
	private MyAdapter adapter;
	private SharedPreferences share;
	/**
	 * Preference key derived from USER_ID; an empty USER_ID gives "_shopping_list".
	 */
	private String shopper;
	private ArrayList<PurchaseBean> shopping_list = new ArrayList<PurchaseBean>();
	/** 没有选中的药品（pid_drugid） */
	private HashSet<String> unchecked = new HashSet<String>();
	private FinalBitmap mFinalBitmap;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_medicine_pay);
		findViewById(R.id.title_iv_back).setOnClickListener(this);
		findViewById(R.id.bt_jiesuan).setOnClickListener(this);
		tv_kong = (TextView) findViewById(R.id.tv_kong);
		tv_total = (TextView) findViewById(R.id.tv_total);
		listView = (ExpandableListView) findViewById(R.id.lv_gouwuche);
		listView.setGroupIndicator(null);
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Consuming the group click stops groups from collapsing.
				return true;
			}
		});
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
		mFinalBitmap = FinalBitmap.create(this);
		share = getSharedPreferences("shopping_list", Context.MODE_PRIVATE);
	}

	@Override
	protected void initData() {
		shopper = USER_ID + "_shopping_list";
		shopping_list.clear();
		// An empty string means there is no saved cart. A parse error throws before addAll, so the
		// cart stays empty.
		if (!"".equals(share.getString(shopper, ""))) {
			try {
				shopping_list.addAll(JSON.parseArray(share.getString(shopper, ""), PurchaseBean.class));
			} catch (com.alibaba.fastjson.JSONException e) {
				e.printStackTrace();
			}
		}
		refresh();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// 结算后已下单的药品从购物车中删除了
		initData();
	}

	private void refresh() {
		adapter.notifyDataSetChanged();
		for (int i = 0; i < shopping_list.size(); i++) {
			// Groups are re-expanded after every data change so that every drug row stays visible.
			listView.expandGroup(i);
		}
		tv_kong.setVisibility(shopping_list.isEmpty() ? View.VISIBLE : View.GONE);
		// Sums price × quantity over drugs whose key is not in unchecked. For example, selected
		// drugs at 12.5×2 and 3×1 give 28, and a third unchecked drug adds nothing.
		BigDecimal total = BigDecimal.ZERO;
		for (PurchaseBean bean : shopping_list) {
			for (DrugEntity drug : bean.getDrug()) {
				if (!unchecked.contains(key(bean, drug))) {
					total = total.add(new BigDecimal(drug.getPrice()).multiply(new BigDecimal(drug.getNum())));
				}
			}
		}
		tv_total.setText("合计：￥" + total);
	}

	private String key(PurchaseBean bean, DrugEntity drug) {
		// The key includes the shop id, so the same drug in two shops is selected separately.
		return bean.getPid() + "_" + drug.getDrugid();
	}

	private void saveData() {
		// Iterates backwards so that removing an item does not shift entries that have not been
		// visited yet.
		for (int i = shopping_list.size() - 1; i >= 0; i--) {
			if (shopping_list.get(i).getDrug().isEmpty()) {
				shopping_list.remove(i);
			}
		}
		SharedPreferences.Editor editor = share.edit();
		editor.putString(shopper, JSON.toJSONString(shopping_list));
		// commit writes synchronously before the view is refreshed.
		editor.commit();
		refresh();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_iv_back:
			finish();
			break;
		case R.id.bt_jiesuan:
			jieSuan();
			break;
		}
	}

	/** 选中的药品按网店分组后去确认订单 */
	private void jieSuan() {
		if (shopping_list.isEmpty()) {
			Toast.makeText(this, "还没有添加任何商品", Toast.LENGTH_SHORT).show();
			return;
		}
		// Each shop in the order is a new PurchaseBean holding only its selected drugs, so the
		// cart's shop beans stay unchanged while the drug objects are shared.
		ArrayList<PurchaseBean> order = new ArrayList<PurchaseBean>();
		for (PurchaseBean bean : shopping_list) {
			List<DrugEntity> drugs = new ArrayList<DrugEntity>();
			for (DrugEntity drug : bean.getDrug()) {
				if (!unchecked.contains(key(bean, drug))) {
					drugs.add(drug);
				}
			}
			if (!drugs.isEmpty()) {
				PurchaseBean shop = new PurchaseBean();
				shop.setPid(bean.getPid());
				shop.setUrl(bean.getUrl());
				shop.setPic(bean.getPic());
				shop.setPname(bean.getPname());
				shop.setDrug(drugs);
				order.add(shop);
			}
		}
		// Reached when every drug is unchecked.
		if (order.isEmpty()) {
			Toast.makeText(this, "请选择要购买的商品", Toast.LENGTH_SHORT).show();
			return;
		}
		intent = new Intent(this, CheckOrderActivity.class);
		// The ArrayList is passed as a Serializable extra, so its beans must serialise as well.
		intent.putExtra("order", order);
		startActivity(intent);
	}

	class MyAdapter extends BaseExpandableListAdapter {

		@Override
		public int getGroupCount() {
			return shopping_list.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return shopping_list.get(groupPosition).getDrug().size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return shopping_list.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return shopping_list.get(groupPosition).getDrug().get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Ids are plain positions, consistent with hasStableIds returning false.
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(MedicinePayActivity.this).inflate(R.layout.activity_order_item_group, parent, false);
			}
			TextView name = (TextView) convertView.findViewById(R.id.name);
			name.setText(shopping_list.get(groupPosition).getPname());
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(MedicinePayActivity.this).inflate(R.layout.medicine_pay_item, parent, false);
			}
			// Recycled rows get new listeners on each bind, so every handler acts on the bean and
			// drug for this position.
			final PurchaseBean bean = shopping_list.get(groupPosition);
			final DrugEntity drug = bean.getDrug().get(childPosition);
			mFinalBitmap.display(convertView.findViewById(R.id.iv_yaopin), "http://www.medicine-shop.example:8080" + drug.getImageurl());
			((TextView) convertView.findViewById(R.id.name_child)).setText(drug.getDrugname());
			((TextView) convertView.findViewById(R.id.price_child)).setText("￥" + drug.getPrice());
			((TextView) convertView.findViewById(R.id.num_child)).setText(String.valueOf(drug.getNum()));
			CheckBox cb = (CheckBox) convertView.findViewById(R.id.cb_xuanze);
			// setChecked does not fire the click listener, so restoring the state here leaves the
			// set unchanged.
			cb.setChecked(!unchecked.contains(key(bean, drug)));
			cb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (((CheckBox) v).isChecked()) {
						unchecked.remove(key(bean, drug));
					} else {
						unchecked.add(key(bean, drug));
					}
					refresh();
				}
			});
			convertView.findViewById(R.id.bt_jian).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Quantity never drops below 1; removing a drug is done with the delete
					// button.
					if (drug.getNum() > 1) {
						drug.setNum(drug.getNum() - 1);
						saveData();
					}
				}
			});
			convertView.findViewById(R.id.bt_jia).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					drug.setNum(drug.getNum() + 1);
					saveData();
				}
			});
			convertView.findViewById(R.id.bt_shanchu).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removing a shop's last drug empties it, and saveData then drops the whole
					// group.
					bean.getDrug().remove(drug);
					unchecked.remove(key(bean, drug));
					saveData();
				}
			});
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Rows cannot be selected; all interaction goes through the checkbox and buttons.
			return false;
		}
	}
}

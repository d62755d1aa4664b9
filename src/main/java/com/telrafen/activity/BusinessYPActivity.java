/*
 * Shows the full details of one drug order: initData posts the order id from the launching intent,
 * fills the header and timeline text views, sets the visibility of a fixed group of rows by the
 * returned status code, and builds an expandable list of sub-orders and their drugs. onResume
 * calls initData, so the page reloads each time it returns to the front. Each successful cancel,
 * receive, reject or return request also calls initData, so the page is redrawn from the server's
 * new state. The order number, customer name, total and order id saved by the last successful load
 * are what the action dialogs and the payment screen use. MyAdapter shows each sub-order as a
 * group headed by its platform, with one child per drug; the last child also shows the remark and
 * a subtotal worked out from the items.
 */
package com.telrafen.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.telrafen.BaseActivity;
import com.telrafen.GlobalVariable;
import com.telrafen.adapter.ViewHolder;
import com.telrafen.bean.DiZhiBean;
import com.telrafen.bean.Drug;
import com.telrafen.bean.OrderInfo;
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

/** 经营者订单详情
 */
@SuppressLint("InflateParams")
public class BusinessYPActivity extends BaseActivity
{
	
	/**
	 * number, total, name, orderid and shopping_num are filled only by a successful detail
	 * response in initData, so they stay null until the first load succeeds.
	 */
	private String number;			//订单编号
	private String total;			//订单总价
	private String name;			//客户昵称
	/**
	 * Sent as forderid by the cancel, receive, reject and return requests; it comes from the
	 * response's ftotalorderid, not from the intent id used to fetch the details.
	 */
	private String orderid;			//订单ID
	/**
	 * Each successful action callback sets this to a fixed code right before it calls initData to
	 * reload.
	 */
	private String status;			//订单状态
	private String shopping_num;	//商品总数
	
	/**
	 * Header and timeline text views. All tv_f* values are written on every successful load,
	 * whatever the status; only their enclosing rows are shown or hidden.
	 */
	private TextView tv_number,tv_createtime,tv_status,tv_address1,tv_address2,tv_num,
		tv_total,list_title,tv_fpaytime,tv_fpaytype,tv_fsendtime,tv_fexpressname,
		tv_fexpressno,tv_freceivetime,tv_fcanceltime,tv_frejecttime,tv_frejectreason,
		tv_freturntime,tv_freturnreason,tv_freturnmoneytime;
	/**
	 * Containers whose visibility is set by the status switch (the ll_status*, ll_f* and
	 * ll_waiting* rows) or by the receipt flag (ll_receipttype, ll_receipt).
	 */
	private LinearLayout ll_status1,ll_status3,ll_status4,ll_fpaytime,ll_fpaytype,
		ll_fsendtime,ll_fexpressname,ll_fexpressno,ll_freceivetime,ll_fcanceltime,
		ll_frejecttime,ll_frejectreason,ll_freturntime,ll_freturnreason,
		ll_freturnmoneytime,ll_waitingsend,ll_waitingaudit,ll_receipttype,ll_receipt;
	/**
	 * Filled with a new MyAdapter on each successful load, with every group expanded.
	 */
	private CustomExpandableListView order_list;
	/**
	 * Every action button routes through onClick, which opens the matching confirmation dialog.
	 */
	private Button bt_payorder,bt_cancleorder,bt_receive,bt_reject,bt_assess,bt_return;
	/**
	 * Rebuilt from scratch on every successful load, so a reload never appends to the previous
	 * sub-orders.
	 */
	private ArrayList<OrderInfo> orderlst;
	private EditText receipt_title;
	private ToggleButton receiptswitch;
	private ImageView ll_line1,ll_line2;
	
	private MyAdapter adapter;
	/**
	 * Image loader used by MyAdapter.getChildView to show each drug picture.
	 */
	private FinalBitmap mFinalBitmap;
	
	@Override
	protected void initView() {
		//解决输入法界面顶起问题
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		//设置contentview
		setContentView(R.layout.activity_order);
		
		list_title = (TextView) findViewById(R.id.list_title);
		list_title.setText("订单详情");
		tv_number = (TextView) findViewById(R.id.tv_number);
		tv_createtime = (TextView) findViewById(R.id.tv_createtime);
		tv_status = (TextView) findViewById(R.id.tv_status);
		// Left blank until a response supplies the status label.
		tv_status.setText("");
		
		tv_address1 = (TextView) findViewById(R.id.tv_address1);
		tv_address2 = (TextView) findViewById(R.id.tv_address2);
		tv_num = (TextView) findViewById(R.id.tv_num);
		tv_total = (TextView) findViewById(R.id.tv_total);
		order_list = (CustomExpandableListView) findViewById(R.id.order_list);
		
		// The back button shares the activity's onClick with the action buttons.
		findViewById(R.id.bt_back).setOnClickListener(this);
		
		// A single progress dialog that initData and each action request show before posting and
		// dismiss in both callbacks.
		progressDialog = new CustomProgressDialog(this);
		ll_receipttype = (LinearLayout) findViewById(R.id.ll_receipttype);
		ll_receipt = (LinearLayout) findViewById(R.id.ll_receipt);
		ll_line1 = (ImageView) findViewById(R.id.ll_line1);
		ll_line2 = (ImageView) findViewById(R.id.ll_line2);
		receiptswitch = (ToggleButton) findViewById(R.id.receipt_switch);
		// Removing the key listeners leaves the receipt switch and title for display only; their
		// values come from the server response.
		receiptswitch.setKeyListener(null);
		receipt_title = (EditText) findViewById(R.id.receipt_title);
		receipt_title.setKeyListener(null);
		
		// This screen shows the order-number section and hides the pay section of the
		// activity_order layout.
		findViewById(R.id.ll_pay).setVisibility(View.GONE);
		findViewById(R.id.ll_dingdan).setVisibility(View.VISIBLE);
		findViewById(R.id.iv_dingdan).setVisibility(View.VISIBLE);
		ll_status1 = (LinearLayout) findViewById(R.id.ll_status1);
		ll_status3 = (LinearLayout) findViewById(R.id.ll_status3);
		ll_status4 = (LinearLayout) findViewById(R.id.ll_status4);
		bt_payorder = (Button) findViewById(R.id.bt_payorder);
		bt_payorder.setOnClickListener(this);
		bt_cancleorder = (Button) findViewById(R.id.bt_cancleorder);
		bt_cancleorder.setOnClickListener(this);
		bt_receive = (Button) findViewById(R.id.bt_receive);
		bt_receive.setOnClickListener(this);
		bt_reject = (Button) findViewById(R.id.bt_reject);
		bt_reject.setOnClickListener(this);
		bt_assess = (Button) findViewById(R.id.bt_assess);
		bt_assess.setOnClickListener(this);
		bt_return = (Button) findViewById(R.id.bt_return);
		bt_return.setOnClickListener(this);
		
		ll_fpaytime = (LinearLayout) findViewById(R.id.ll_fpaytime);
		tv_fpaytime = (TextView) findViewById(R.id.tv_fpaytime);
		ll_fpaytype = (LinearLayout) findViewById(R.id.ll_fpaytype);
		tv_fpaytype = (TextView) findViewById(R.id.tv_fpaytype);
		ll_fsendtime = (LinearLayout) findViewById(R.id.ll_fsendtime);
		tv_fsendtime = (TextView) findViewById(R.id.tv_fsendtime);
		ll_fexpressname = (LinearLayout) findViewById(R.id.ll_fexpressname);
		tv_fexpressname = (TextView) findViewById(R.id.tv_fexpressname);
		ll_fexpressno = (LinearLayout) findViewById(R.id.ll_fexpressno);
		tv_fexpressno = (TextView) findViewById(R.id.tv_fexpressno);
		ll_freceivetime = (LinearLayout) findViewById(R.id.ll_freceivetime);
		tv_freceivetime = (TextView) findViewById(R.id.tv_freceivetime);
		ll_fcanceltime = (LinearLayout) findViewById(R.id.ll_fcanceltime);
		tv_fcanceltime = (TextView) findViewById(R.id.tv_fcanceltime);
		ll_frejecttime = (LinearLayout) findViewById(R.id.ll_frejecttime);
		tv_frejecttime = (TextView) findViewById(R.id.tv_frejecttime);
		ll_frejectreason = (LinearLayout) findViewById(R.id.ll_frejectreason);
		tv_frejectreason = (TextView) findViewById(R.id.tv_frejectreason);
		ll_freturntime = (LinearLayout) findViewById(R.id.ll_freturntime);
		tv_freturntime = (TextView) findViewById(R.id.tv_freturntime);
		ll_freturnreason = (LinearLayout) findViewById(R.id.ll_freturnreason);
		tv_freturnreason = (TextView) findViewById(R.id.tv_freturnreason);
		ll_freturnmoneytime = (LinearLayout) findViewById(R.id.ll_freturnmoneytime);
		tv_freturnmoneytime = (TextView) findViewById(R.id.tv_freturnmoneytime);
		ll_waitingsend = (LinearLayout) findViewById(R.id.ll_waitingsend);
		ll_waitingaudit = (LinearLayout) findViewById(R.id.ll_waitingaudit);
		// FinalBitmap is configured once here with MySimpleDisplayer and reused for every drug
		// image row.
		mFinalBitmap = FinalBitmap.create(this);
		mFinalBitmap.configDisplayer(new MySimpleDisplayer());
	}
	
	@Override
	protected void initData() {
		params = new AjaxParams();
		// A missing "id" extra falls back to 0, which is still sent as the string "0".
		int id = getIntent().getIntExtra("id", 0);
		params.put("forderid", id+"");
		// Dismissed first thing in both callbacks, so the spinner closes whether the request
		// succeeds or fails.
		progressDialog.show();
		fh.post("http://www.medicine-app.example:8080/med/android/drugorderinfo.jsp", params, new AjaxCallBack<String>(){

			@Override
			public void onSuccess(String t) {
				progressDialog.dismiss();
				System.out.println("药品订单详情:" + t);
				try {
					// The response is a flat object: info is the result flag, the order fields sit
					// at the top level, and sub-orders are in the "orders" array.
					JSONObject jsons = JSON.parseObject(t);
					String info = jsons.getString("info");
					if(info.equals("true"))
					{
						// Saved into fields because the dialogs and the payment intent read them
						// after this callback returns.
						orderid = jsons.getString("ftotalorderid");
						number = jsons.getString("fnumbertotal");
						tv_number.setText(number);
						name = jsons.getString("fordername");
						shopping_num = jsons.getString("ftotalcount");
						total = jsons.getString("ftotalamount");
						tv_createtime.setText(jsons.getString("fcreatetime"));
						// The label shown comes from looking up the raw code in
						// GlobalVariable.ORDERSTATUS, while the switch below branches on the raw
						// code.
						tv_status.setText(GlobalVariable.ORDERSTATUS.get(jsons.getString("fstatus")));
						String status = jsons.getString("fstatus");
						// Every timeline value is written here regardless of status; the switch
						// decides which of these rows can be seen.
						tv_fpaytime.setText(jsons.getString("fpaytime"));
						tv_fpaytype.setText(jsons.getString("fpaytype"));
						tv_fsendtime.setText(jsons.getString("fsendtime"));
						tv_fexpressname.setText(jsons.getString("fexpressname"));
						tv_fexpressno.setText(jsons.getString("fexpressno"));
						tv_freceivetime.setText(jsons.getString("freceivetime"));
						tv_fcanceltime.setText(jsons.getString("fcanceltime"));
						tv_frejecttime.setText(jsons.getString("frejecttime"));
						tv_frejectreason.setText(jsons.getString("frejectreason"));
						tv_freturntime.setText(jsons.getString("freturntime"));
						tv_freturnreason.setText(jsons.getString("freturnreason"));
						tv_freturnmoneytime.setText(jsons.getString("freturnmoneytime"));
						String fcontactor = jsons.getString("fcontactor");
						String fmobile = jsons.getString("fmobile");
						String faddress = jsons.getString("faddress");
						// The contact line and address are replaced only when all three values are
						// non-empty; see the overload below.
						setDiZhiDataToView(fcontactor, fmobile, faddress);
						// Each branch sets all 17 toggled views explicitly, so a reload after an
						// action overwrites the visibility left by the earlier status.
						// ll_freturnmoneytime is set to GONE in every branch.
						switch (status)
						{
						// Code "1" shows only the ll_status1 block and hides every timeline row.
						case "1":
							ll_status1.setVisibility(View.VISIBLE);
							ll_status3.setVisibility(View.GONE);
							ll_status4.setVisibility(View.GONE);
							ll_fpaytime.setVisibility(View.GONE);
							ll_fpaytype.setVisibility(View.GONE);
							ll_fsendtime.setVisibility(View.GONE);
							ll_fexpressname.setVisibility(View.GONE);
							ll_fexpressno.setVisibility(View.GONE);
							ll_freceivetime.setVisibility(View.GONE);
							ll_fcanceltime.setVisibility(View.GONE);
							ll_frejecttime.setVisibility(View.GONE);
							ll_frejectreason.setVisibility(View.GONE);
							ll_freturntime.setVisibility(View.GONE);
							ll_freturnreason.setVisibility(View.GONE);
							ll_freturnmoneytime.setVisibility(View.GONE);
							ll_waitingsend.setVisibility(View.GONE);
							ll_waitingaudit.setVisibility(View.GONE);
							break;
						// Code "2" shows the pay time and pay type rows plus the ll_waitingsend
						// block.
						case "2":
							ll_status1.setVisibility(View.GONE);
							ll_status3.setVisibility(View.GONE);
							ll_status4.setVisibility(View.GONE);
							ll_fpaytime.setVisibility(View.VISIBLE);
							ll_fpaytype.setVisibility(View.VISIBLE);
							ll_fsendtime.setVisibility(View.GONE);
							ll_fexpressname.setVisibility(View.GONE);
							ll_fexpressno.setVisibility(View.GONE);
							ll_freceivetime.setVisibility(View.GONE);
							ll_fcanceltime.setVisibility(View.GONE);
							ll_frejecttime.setVisibility(View.GONE);
							ll_frejectreason.setVisibility(View.GONE);
							ll_freturntime.setVisibility(View.GONE);
							ll_freturnreason.setVisibility(View.GONE);
							ll_freturnmoneytime.setVisibility(View.GONE);
							ll_waitingsend.setVisibility(View.VISIBLE);
							ll_waitingaudit.setVisibility(View.GONE);
							break;
						// Code "3" shows the ll_status3 block with the pay, send and express rows.
						case "3":
							ll_status1.setVisibility(View.GONE);
							ll_status3.setVisibility(View.VISIBLE);
							ll_status4.setVisibility(View.GONE);
							ll_fpaytime.setVisibility(View.VISIBLE);
							ll_fpaytype.setVisibility(View.VISIBLE);
							ll_fsendtime.setVisibility(View.VISIBLE);
							ll_fexpressname.setVisibility(View.VISIBLE);
							ll_fexpressno.setVisibility(View.VISIBLE);
							ll_freceivetime.setVisibility(View.GONE);
							ll_fcanceltime.setVisibility(View.GONE);
							ll_frejecttime.setVisibility(View.GONE);
							ll_frejectreason.setVisibility(View.GONE);
							ll_freturntime.setVisibility(View.GONE);
							ll_freturnreason.setVisibility(View.GONE);
							ll_freturnmoneytime.setVisibility(View.GONE);
							ll_waitingsend.setVisibility(View.GONE);
							ll_waitingaudit.setVisibility(View.GONE);
							break;
						// Code "4" shows the ll_status4 block with the pay, send, express and
						// receive rows.
						case "4":
							ll_status1.setVisibility(View.GONE);
							ll_status3.setVisibility(View.GONE);
							ll_status4.setVisibility(View.VISIBLE);
							ll_fpaytime.setVisibility(View.VISIBLE);
							ll_fpaytype.setVisibility(View.VISIBLE);
							ll_fsendtime.setVisibility(View.VISIBLE);
							ll_fexpressname.setVisibility(View.VISIBLE);
							ll_fexpressno.setVisibility(View.VISIBLE);
							ll_freceivetime.setVisibility(View.VISIBLE);
							ll_fcanceltime.setVisibility(View.GONE);
							ll_frejecttime.setVisibility(View.GONE);
							ll_frejectreason.setVisibility(View.GONE);
							ll_freturntime.setVisibility(View.GONE);
							ll_freturnreason.setVisibility(View.GONE);
							ll_freturnmoneytime.setVisibility(View.GONE);
							ll_waitingsend.setVisibility(View.GONE);
							ll_waitingaudit.setVisibility(View.GONE);
							break;
						// Codes "5" and "9" and any unlisted code all hide every toggled view.
						case "5":
							ll_status1.setVisibility(View.GONE);
							ll_status3.setVisibility(View.GONE);
							ll_status4.setVisibility(View.GONE);
							ll_fpaytime.setVisibility(View.GONE);
							ll_fpaytype.setVisibility(View.GONE);
							ll_fsendtime.setVisibility(View.GONE);
							ll_fexpressname.setVisibility(View.GONE);
							ll_fexpressno.setVisibility(View.GONE);
							ll_freceivetime.setVisibility(View.GONE);
							ll_fcanceltime.setVisibility(View.GONE);
							ll_frejecttime.setVisibility(View.GONE);
							ll_frejectreason.setVisibility(View.GONE);
							ll_freturntime.setVisibility(View.GONE);
							ll_freturnreason.setVisibility(View.GONE);
							ll_freturnmoneytime.setVisibility(View.GONE);
							ll_waitingsend.setVisibility(View.GONE);
							ll_waitingaudit.setVisibility(View.GONE);
							break;
						// Code "6" shows only the cancel time row.
						case "6":
							ll_status1.setVisibility(View.GONE);
							ll_status3.setVisibility(View.GONE);
							ll_status4.setVisibility(View.GONE);
							ll_fpaytime.setVisibility(View.GONE);
							ll_fpaytype.setVisibility(View.GONE);
							ll_fsendtime.setVisibility(View.GONE);
							ll_fexpressname.setVisibility(View.GONE);
							ll_fexpressno.setVisibility(View.GONE);
							ll_freceivetime.setVisibility(View.GONE);
							ll_fcanceltime.setVisibility(View.VISIBLE);
							ll_frejecttime.setVisibility(View.GONE);
							ll_frejectreason.setVisibility(View.GONE);
							ll_freturntime.setVisibility(View.GONE);
							ll_freturnreason.setVisibility(View.GONE);
							ll_freturnmoneytime.setVisibility(View.GONE);
							ll_waitingsend.setVisibility(View.GONE);
							ll_waitingaudit.setVisibility(View.GONE);
							break;
						// Code "7" shows the pay, send and express rows plus the reject time and
						// reason.
						case "7":
							ll_status1.setVisibility(View.GONE);
							ll_status3.setVisibility(View.GONE);
							ll_status4.setVisibility(View.GONE);
							ll_fpaytime.setVisibility(View.VISIBLE);
							ll_fpaytype.setVisibility(View.VISIBLE);
							ll_fsendtime.setVisibility(View.VISIBLE);
							ll_fexpressname.setVisibility(View.VISIBLE);
							ll_fexpressno.setVisibility(View.VISIBLE);
							ll_freceivetime.setVisibility(View.GONE);
							ll_fcanceltime.setVisibility(View.GONE);
							ll_frejecttime.setVisibility(View.VISIBLE);
							ll_frejectreason.setVisibility(View.VISIBLE);
							ll_freturntime.setVisibility(View.GONE);
							ll_freturnreason.setVisibility(View.GONE);
							ll_freturnmoneytime.setVisibility(View.GONE);
							ll_waitingsend.setVisibility(View.GONE);
							ll_waitingaudit.setVisibility(View.GONE);
							break;
						// Code "8" shows the pay, send and express rows plus the return time and
						// reason.
						case "8":
							ll_status1.setVisibility(View.GONE);
							ll_status3.setVisibility(View.GONE);
							ll_status4.setVisibility(View.GONE);
							ll_fpaytime.setVisibility(View.VISIBLE);
							ll_fpaytype.setVisibility(View.VISIBLE);
							ll_fsendtime.setVisibility(View.VISIBLE);
							ll_fexpressname.setVisibility(View.VISIBLE);
							ll_fexpressno.setVisibility(View.VISIBLE);
							ll_freceivetime.setVisibility(View.GONE);
							ll_fcanceltime.setVisibility(View.GONE);
							ll_frejecttime.setVisibility(View.GONE);
							ll_frejectreason.setVisibility(View.GONE);
							ll_freturntime.setVisibility(View.VISIBLE);
							ll_freturnreason.setVisibility(View.VISIBLE);
							ll_freturnmoneytime.setVisibility(View.GONE);
							ll_waitingsend.setVisibility(View.GONE);
							ll_waitingaudit.setVisibility(View.GONE);
							break;
						case "9":
							ll_status1.setVisibility(View.GONE);
							ll_status3.setVisibility(View.GONE);
							ll_status4.setVisibility(View.GONE);
							ll_fpaytime.setVisibility(View.GONE);
							ll_fpaytype.setVisibility(View.GONE);
							ll_fsendtime.setVisibility(View.GONE);
							ll_fexpressname.setVisibility(View.GONE);
							ll_fexpressno.setVisibility(View.GONE);
							ll_freceivetime.setVisibility(View.GONE);
							ll_fcanceltime.setVisibility(View.GONE);
							ll_frejecttime.setVisibility(View.GONE);
							ll_frejectreason.setVisibility(View.GONE);
							ll_freturntime.setVisibility(View.GONE);
							ll_freturnreason.setVisibility(View.GONE);
							ll_freturnmoneytime.setVisibility(View.GONE);
							ll_waitingsend.setVisibility(View.GONE);
							ll_waitingaudit.setVisibility(View.GONE);
							break;
						// Code "10" matches code "11" but also shows the ll_waitingaudit block.
						case "10":
							ll_status1.setVisibility(View.GONE);
							ll_status3.setVisibility(View.GONE);
							ll_status4.setVisibility(View.GONE);
							ll_fpaytime.setVisibility(View.VISIBLE);
							ll_fpaytype.setVisibility(View.VISIBLE);
							ll_fsendtime.setVisibility(View.VISIBLE);
							ll_fexpressname.setVisibility(View.VISIBLE);
							ll_fexpressno.setVisibility(View.VISIBLE);
							ll_freceivetime.setVisibility(View.VISIBLE);
							ll_fcanceltime.setVisibility(View.GONE);
							ll_frejecttime.setVisibility(View.GONE);
							ll_frejectreason.setVisibility(View.GONE);
							ll_freturntime.setVisibility(View.GONE);
							ll_freturnreason.setVisibility(View.GONE);
							ll_freturnmoneytime.setVisibility(View.GONE);
							ll_waitingsend.setVisibility(View.GONE);
							ll_waitingaudit.setVisibility(View.VISIBLE);
							break;
						// Code "11" shows the pay, send, express and receive rows with no status
						// block.
						case "11":
							ll_status1.setVisibility(View.GONE);
							ll_status3.setVisibility(View.GONE);
							ll_status4.setVisibility(View.GONE);
							ll_fpaytime.setVisibility(View.VISIBLE);
							ll_fpaytype.setVisibility(View.VISIBLE);
							ll_fsendtime.setVisibility(View.VISIBLE);
							ll_fexpressname.setVisibility(View.VISIBLE);
							ll_fexpressno.setVisibility(View.VISIBLE);
							ll_freceivetime.setVisibility(View.VISIBLE);
							ll_fcanceltime.setVisibility(View.GONE);
							ll_frejecttime.setVisibility(View.GONE);
							ll_frejectreason.setVisibility(View.GONE);
							ll_freturntime.setVisibility(View.GONE);
							ll_freturnreason.setVisibility(View.GONE);
							ll_freturnmoneytime.setVisibility(View.GONE);
							ll_waitingsend.setVisibility(View.GONE);
							ll_waitingaudit.setVisibility(View.GONE);
							break;
						default:
							ll_status1.setVisibility(View.GONE);
							ll_status3.setVisibility(View.GONE);
							ll_status4.setVisibility(View.GONE);
							ll_fpaytime.setVisibility(View.GONE);
							ll_fpaytype.setVisibility(View.GONE);
							ll_fsendtime.setVisibility(View.GONE);
							ll_fexpressname.setVisibility(View.GONE);
							ll_fexpressno.setVisibility(View.GONE);
							ll_freceivetime.setVisibility(View.GONE);
							ll_fcanceltime.setVisibility(View.GONE);
							ll_frejecttime.setVisibility(View.GONE);
							ll_frejectreason.setVisibility(View.GONE);
							ll_freturntime.setVisibility(View.GONE);
							ll_freturnreason.setVisibility(View.GONE);
							ll_freturnmoneytime.setVisibility(View.GONE);
							ll_waitingsend.setVisibility(View.GONE);
							ll_waitingaudit.setVisibility(View.GONE);
							break;
						}
						// "true".equals(...) treats an absent or any other value as false, which
						// hides the receipt rows and both divider lines.
						if("true".equals(jsons.getString("fneedreceipt")))
						{
							receiptswitch.setChecked(true);
							receipt_title.setText(jsons.getString("freceipttitle"));
							ll_receipttype.setVisibility(View.VISIBLE);
							ll_receipt.setVisibility(View.VISIBLE);
							ll_line1.setVisibility(View.VISIBLE);
							ll_line2.setVisibility(View.VISIBLE);
						}
						else
						{
							receiptswitch.setChecked(false);
							ll_receipttype.setVisibility(View.GONE);
							ll_receipt.setVisibility(View.GONE);
							ll_line1.setVisibility(View.GONE);
							ll_line2.setVisibility(View.GONE);
						}
						// Each element of "orders" becomes one group; its "orderdrugs" array
						// becomes that group's children.
						orderlst = new ArrayList<OrderInfo>();
						OrderInfo order = new OrderInfo();
						JSONArray array = jsons.getJSONArray("orders");
						for (int i = 0; i < array.size(); i++) {		//订单列表
							JSONObject temp = array.getJSONObject(i);
							order = new OrderInfo();
							order.setPlatform(temp.getString("fplatform"));
							order.setRemark(temp.getString("fremark"));
							JSONArray arrayTemp = temp.getJSONArray("orderdrugs");
							List<Drug> drugs = new ArrayList<Drug>();
							for (int j = 0; j < arrayTemp.size(); j++) {
								Drug drug = new Drug();
								JSONObject drugtemp = arrayTemp.getJSONObject(j);
								// famount is what the adapter shows as the per-item price and
								// multiplies by fcount for the subtotal; both are kept as strings
								// and parsed only when the last row of a group is drawn.
								drug.setAmount(drugtemp.getString("famount"));
								drug.setCount(drugtemp.getString("fcount"));
								drug.setModel(drugtemp.getString("fmodel"));
								drug.setProductname(drugtemp.getString("fproductname"));
								drug.setTotalamount(drugtemp.getString("ftotalamount"));
								// fpicture holds a path that getChildView appends to the server's
								// base address.
								drug.setImageurl(drugtemp.getString("fpicture"));
								drugs.add(drug);
							}
							order.setDrugs(drugs);
							orderlst.add(order);
						}
						// A new adapter is created for each load instead of updating the old one,
						// because orderlst is a new list each time.
						adapter = new MyAdapter(BusinessYPActivity.this, orderlst);
						order_list.setAdapter(adapter);
						adapter.notifyDataSetChanged();
						// Expands every group so all drugs show without tapping; with the
						// indicator removed on the next line there is no arrow to collapse them.
						for (int i = 0; i < orderlst.size(); i++) {
							order_list.expandGroup(i);
						}
						order_list.setGroupIndicator(null);
						// The count and total shown here are the server's ftotalcount and
						// ftotalamount, not sums of the listed items.
						tv_num.setText("X"+shopping_num);
						tv_total.setText("￥"+total);
					}else if(info.equals("false")){
						Toast.makeText(BusinessYPActivity.this, "订单不存在", Toast.LENGTH_SHORT).show();			
					}else{
						Toast.makeText(BusinessYPActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					Toast.makeText(BusinessYPActivity.this, "数据解析错误", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
				super.onSuccess(t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				progressDialog.dismiss();
				Toast.makeText(BusinessYPActivity.this, "药品订单详情获取失败", Toast.LENGTH_SHORT).show();
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}
	
	/**
	 * Fills the two address lines from a DiZhiBean: address and mobile on the first, then
	 * province, city, area and contactor separated by spaces on the second.
	 */
	private void setDiZhiDataToView(DiZhiBean bean)
	{
		tv_address1.setText(String.format("%s，%s", bean.getOrder_faddress(), bean.getOrder_fmobile()));
		tv_address2.setText(String.format("%s %s %s %s", bean.getFprovince(), bean.getFcity(), bean.getFarea(), bean.getOrder_contactor()));
	}
	/**
	 * The overload used by initData. If any of the three values equals the empty string, both
	 * address views keep their earlier text.
	 */
	private void setDiZhiDataToView(String fcontactor, String fmobile, String faddress)
	{
		if (!"".equals(fcontactor) && !"".equals(fmobile) && !"".equals(faddress))
		{
			tv_address1.setText(fcontactor + "," + fmobile);
			tv_address2.setText(faddress);
		}
	}
	
	@Override
	protected void onResume() {
		initData();
		super.onResume();
	}
	
	@Override
	public void onClick(View view) {
		// Dispatches on view id. Each action button only opens a confirmation dialog, and the
		// network request is sent from that dialog's positive button.
		switch (view.getId()) {
		case R.id.bt_back:
			finish();
			break;
		case R.id.bt_payorder:
			showPayOrderDialog();
			break;
		case R.id.bt_cancleorder:
			showCancleOrderDialog();
			break;
		case R.id.bt_receive:
			showReceiveDialog();
			break;
		case R.id.bt_reject:
			showRejectDialog();
			break;
		case R.id.bt_assess:
			showAssessDialog();
			break;
		case R.id.bt_return:
			showReturnDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * Expandable adapter over the sub-order list: group positions index orderlst and child
	 * positions index that sub-order's drug list. Group and child ids are all 0 and hasStableIds
	 * is false, so the list does not rely on ids.
	 */
	class MyAdapter extends BaseExpandableListAdapter {

		private ArrayList<OrderInfo> list;
		private Context context;

		public MyAdapter(Context context, ArrayList<OrderInfo> list) {
			super();
			this.context = context;
			this.list = list;
		}

		@Override
		public int getGroupCount() {
			return list.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// The child count is the size of the group's drug list, which also decides which child
			// is treated as the last one in getChildView.
			return list.get(groupPosition).getDrugs().size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return list.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return list.get(groupPosition).getDrugs().get(childPosition);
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
			// Group headers reuse convertView because they always use the same layout; only the
			// platform text changes.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.activity_order_item_group, parent,false);
			}
			TextView name = (TextView) ViewHolder.get(convertView, R.id.name);
			name.setText(list.get(groupPosition).getPlatform());
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			// Each call inflates a fresh row and ignores convertView, so a recycled row from the
			// other layout is never shown. The last child of a group, including the only child of
			// a one-drug group, uses the bottom layout; the others use the plain child layout.
			LinearLayout ll = null;
			// 每组最后一项使用带备注和小计的底部布局
			if (childPosition==getChildrenCount(groupPosition)-1) {
				ll = (LinearLayout) LayoutInflater.from(context).inflate(
						R.layout.activity_order_item_bottom, null);
				EditText remark = (EditText) ll.findViewById(R.id.remark);
				remark.setText(list.get(groupPosition).getRemark());
				// The remark appears inside an EditText, but focus is turned off so it cannot be
				// edited.
				remark.setFocusable(false);
				// Sums counts and count × price over the whole group with BigDecimal to avoid
				// float rounding. Example: items ("2", "3.50") and ("1", "10") give drugNum 3 and
				// drugTotal 7.00 + 10 = 17.00, shown as "￥17.00".
				int drugNum = 0;
				BigDecimal drugTotal = BigDecimal.ZERO;
				for (Drug bean : list.get(groupPosition).getDrugs()) {
					drugNum += Integer.parseInt(bean.getCount());
					BigDecimal num = new BigDecimal(bean.getCount());
					BigDecimal price = new BigDecimal(bean.getAmount());
					drugTotal = drugTotal.add(num.multiply(price));
				}
				TextView drug_num = (TextView) ViewHolder.get(ll, R.id.drug_num);
				drug_num.setText(drugNum+"");
				drug_num.setTextColor(Color.BLACK);
				TextView drug_total = (TextView) ViewHolder.get(ll, R.id.drug_total);
				drug_total.setText("￥"+drugTotal);
				drug_total.setTextColor(Color.BLACK);
			}else{
				ll = (LinearLayout) LayoutInflater.from(context).inflate(
						R.layout.activity_order_item_child, null);
			}
			// These four fields are filled on both layouts, so the last row shows its own drug as
			// well as the group subtotal.
			ImageView iv_yaopin = (ImageView) ViewHolder.get(ll, R.id.iv_yaopin);
			// The drug's relative picture path is appended to the server base address, and
			// FinalBitmap loads it into the row's image view.
			mFinalBitmap.display(iv_yaopin, "http://www.medicine-app.example:8080"+list.get(groupPosition).getDrugs().get(childPosition).getImageurl());
			TextView drugname = (TextView) ViewHolder.get(ll, R.id.name_child);
			drugname.setText(list.get(groupPosition).getDrugs().get(childPosition).getProductname());
			TextView drugprice = (TextView) ViewHolder.get(ll, R.id.price_child);
			drugprice.setText("￥"+list.get(groupPosition).getDrugs().get(childPosition).getAmount());
			TextView drugnum = (TextView) ViewHolder.get(ll, R.id.num_child);
			drugnum.setText("x"+list.get(groupPosition).getDrugs().get(childPosition).getCount());
			return ll;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Children cannot be selected, so tapping a drug row does nothing.
			return false;
		}

	}
	
	/**
	 * 支付订单
	 */
	private void showPayOrderDialog() {
		// Confirms, then opens PayOrderActivity; no request is sent from this screen.
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("确认付款");
		dialog.setMessage("你确定要完成付款吗？");
		dialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
	
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The extras come from fields set by the last successful load, so they are null if
				// the button is used before a load succeeds. fisdrugpay is always sent as "true"
				// from here.
				Intent intent = new Intent(BusinessYPActivity.this, PayOrderActivity.class);
				intent.putExtra("fnumber", number);
				intent.putExtra("fname", name);
				intent.putExtra("ftotal", total);
				intent.putExtra("fisdrugpay", "true");
				startActivity(intent);
			}
		});
		// A null listener for the negative button just closes the dialog.
		dialog.setNegativeButton("取消", null);
		dialog.create().show();
	}
	
	/**
	 * 取消订单
	 */
	private void showCancleOrderDialog() {
		// Confirms, then posts the order id with operation "cancel" to the order-handling
		// endpoint.
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("取消订单");
		dialog.setMessage("你确定要取消订单吗？");
		dialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
	
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The spinner covers the request and is dismissed in both callbacks.
				progressDialog.show();
				params = new AjaxParams();
				params.put("forderid", orderid);
				params.put("operation", "cancel");
				fh.post("http://www.medicine-app.example:8080/med/android/drugorderdeal.jsp", params, new AjaxCallBack<String>(){

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						progressDialog.dismiss();
						Toast.makeText(BusinessYPActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
						super.onFailure(t, errorNo, strMsg);
					}

					@Override
					public void onSuccess(String t) {
						progressDialog.dismiss();
						try {
							JSONObject jsonObject = JSON.parseObject(t);
							String info = jsonObject.getString("info");
							// "true" reloads the page so it shows the new status. "false" and
							// "error" show toasts, and any other value shows nothing.
							if(info.equals("true"))
							{
								Toast.makeText(BusinessYPActivity.this, "取消订单成功", Toast.LENGTH_SHORT).show();
								status = "6";
								initData();
							}else if(info.equals("false")){
								Toast.makeText(BusinessYPActivity.this, "取消订单失败", Toast.LENGTH_SHORT).show();
							}else if(info.equals("error")){
								Toast.makeText(BusinessYPActivity.this, "网络连接错误，请稍后再试", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							Toast.makeText(BusinessYPActivity.this, "数据解析错误", Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						}
						super.onSuccess(t);
					}
					
				});
			}
		});
		dialog.setNegativeButton("取消", null);
		dialog.create().show();
	}
	
	/**
	 * 确认收货
	 */
	private void showReceiveDialog() {
		// Same flow as cancel, with operation "receive".
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("确认收货");
		dialog.setMessage("请在收货后再确认收货");
		dialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
	
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				progressDialog.show();
				params = new AjaxParams();
				params.put("forderid", orderid);
				params.put("operation", "receive");
				fh.post("http://www.medicine-app.example:8080/med/android/drugorderdeal.jsp", params, new AjaxCallBack<String>(){
	
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						progressDialog.dismiss();
						Toast.makeText(BusinessYPActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
						super.onFailure(t, errorNo, strMsg);
					}
	
					@Override
					public void onSuccess(String t) {
						progressDialog.dismiss();
						try {
							JSONObject jsonObject = JSON.parseObject(t);
							String info = jsonObject.getString("info");
							if(info.equals("true"))
							{
								Toast.makeText(BusinessYPActivity.this, "确认收货成功", Toast.LENGTH_SHORT).show();
								// Reloading after success re-runs the status switch, which brings
								// up the rows that match the server's new code.
								status = "4";
								initData();
							}else if(info.equals("false")){
								Toast.makeText(BusinessYPActivity.this, "确认收货失败", Toast.LENGTH_SHORT).show();
							}else if(info.equals("error")){
								Toast.makeText(BusinessYPActivity.this, "网络连接错误，请稍后再试", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							Toast.makeText(BusinessYPActivity.this, "数据解析错误", Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						}
						super.onSuccess(t);
					}
					
				});
			}
		});
		dialog.setNegativeButton("取消", null);
		dialog.create().show();
	}
	
	/**
	 * 拒绝收货
	 */
	private void showRejectDialog() {
		// Builds a dialog around the dialogview layout so the user can type a reason; et_reason is
		// final because the click listener reads it.
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);  
        LinearLayout ll_reason = (LinearLayout) inflater.inflate(R.layout.dialogview, null);
        dialog.setView(ll_reason);
        final EditText et_reason = (EditText) ll_reason.findViewById(R.id.et_reason);
		dialog.setTitle("拒绝收货");
		dialog.setMessage("你确定要拒绝收货吗？请输入拒绝理由：");
		dialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
	
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The dialog closes before the reason is checked, so an empty reason means
				// reopening the dialog and typing it again.
				dialog.dismiss();
				progressDialog.show();
				String reason = et_reason.getText().toString();
				// The spinner was already shown, so the empty-reason branch has to dismiss it
				// itself.
				if(TextUtils.isEmpty(reason))
				{
					Toast.makeText(BusinessYPActivity.this, "请输入拒绝理由", Toast.LENGTH_SHORT).show();
					progressDialog.dismiss();
				}else{
					params = new AjaxParams();
					params.put("forderid", orderid);
					// The reject request uses the same endpoint as cancel and receive, with
					// operation "reject" and the typed reason.
					params.put("operation", "reject");
					params.put("rejectreason", reason);
					fh.post("http://www.medicine-app.example:8080/med/android/drugorderdeal.jsp", params, new AjaxCallBack<String>(){
		
						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							progressDialog.dismiss();
							Toast.makeText(BusinessYPActivity.this, "网络错误", Toast.LENGTH_SHORT)
									.show();
							super.onFailure(t, errorNo, strMsg);
						}
		
						@Override
						public void onSuccess(String t) {
							progressDialog.dismiss();
							try {
								JSONObject jsonObject = JSON.parseObject(t);
								String info = jsonObject.getString("info");
								if(info.equals("true"))
								{
									Toast.makeText(BusinessYPActivity.this, "拒绝收货成功", Toast.LENGTH_SHORT)
											.show();
									// After success the page reloads from the server, which then
									// shows the reject time and reason rows if the new code is
									// "7".
									status = "7";
									initData();
								}else if(info.equals("false")){
									Toast.makeText(BusinessYPActivity.this, "拒绝收货失败", Toast.LENGTH_SHORT)
											.show();
								}else if(info.equals("error")){
									Toast.makeText(BusinessYPActivity.this, "网络连接错误，请稍后再试", Toast.LENGTH_SHORT)
											.show();
								}
							} catch (JSONException e) {
								Toast.makeText(BusinessYPActivity.this, "数据解析错误", Toast.LENGTH_SHORT)
										.show();
								e.printStackTrace();
							}
							super.onSuccess(t);
						}
						
					});
				}
			}
		});
		dialog.setNegativeButton("取消", null);
		dialog.create().show();
	}
	
	/**
	 * 立即评价
	 */
	private void showAssessDialog() {
		Toast.makeText(this, "待完善。。。", Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 申请退货
	 */
	private void showReturnDialog() {
		// Same reason-dialog flow as reject, but the request goes to a separate return endpoint.
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);  
        LinearLayout ll_reason = (LinearLayout) inflater.inflate(R.layout.dialogview, null);
        dialog.setView(ll_reason);
        final EditText et_reason = (EditText) ll_reason.findViewById(R.id.et_reason);
		dialog.setTitle("确定退货");
		dialog.setMessage("你确定要退货吗？");
		dialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
	
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				progressDialog.show();
				String reason = et_reason.getText().toString();
				if(TextUtils.isEmpty(reason))
				{
					Toast.makeText(BusinessYPActivity.this, "请输入退货理由", Toast.LENGTH_SHORT).show();
					progressDialog.dismiss();
				}else{
					params = new AjaxParams();
					params.put("forderid", orderid);
					// Unlike the other actions, the return request also sends the logged-in user's
					// id taken from BaseActivity.USER_ID.
					params.put("fmemberid", BaseActivity.USER_ID);
					params.put("returnreason", reason);
					fh.post("http://www.medicine-app.example:8080/med/android/drugorderreturn.jsp", params, new AjaxCallBack<String>(){
		
						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							progressDialog.dismiss();
							Toast.makeText(BusinessYPActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
							super.onFailure(t, errorNo, strMsg);
						}
		
						@Override
						public void onSuccess(String t) {
							progressDialog.dismiss();
							try {
								JSONObject jsonObject = JSON.parseObject(t);
								String info = jsonObject.getString("info");
								if(info.equals("true"))
								{
									Toast.makeText(BusinessYPActivity.this, "已提交退货申请，请等待商家联系！", Toast.LENGTH_SHORT).show();
									status = "8";
									initData();
								}else if(info.equals("false")){
									Toast.makeText(BusinessYPActivity.this, "退货申请提交失败", Toast.LENGTH_SHORT).show();
								}else if(info.equals("error")){
									Toast.makeText(BusinessYPActivity.this, "网络连接错误，请稍后再试", Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								Toast.makeText(BusinessYPActivity.this, "数据解析错误", Toast.LENGTH_SHORT).show();
								e.printStackTrace();
							}
							super.onSuccess(t);
						}
						
					});
				}
			}
		});
		// Cancelling closes the dialog, and the typed reason is discarded.
		dialog.setNegativeButton("取消", null);
		dialog.create().show();
	}
	
}

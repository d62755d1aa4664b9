/*
 * Robolectric tests for a member's drug orders (numbers starting "YP") and gift orders (starting
 * "ZP"). Each test seeds rows in the MedServer tables with add, logs a fresh member in through the
 * login screen, and opens the order list. open taps an order in the matching fragment's list, and
 * next builds the screen whose intent the app started. Dialogs are confirmed through confirm, and
 * results are checked both on screen and in the backend rows. Further tests cover paying with each
 * option, points, applying for a gift from the home banner, exact price sums, and leaving a screen
 * before the backend answers.
 */
package com.telrafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.caldador.medicine.R;
import com.caldador.medicine.wxapi.WXPayEntryActivity;
import com.telrafen.activity.AddressMaintenance;
import com.telrafen.activity.AdvertisementActivity;
import com.telrafen.activity.AlipayActivity;
import com.telrafen.activity.ApplyGiftActivity;
import com.telrafen.activity.BusinessActivity;
import com.telrafen.activity.BusinessYPActivity;
import com.telrafen.activity.MyJiFenActivity;
import com.telrafen.activity.MyOrdersActivity;
import com.telrafen.activity.PayOrderActivity;
import com.telrafen.activity.loginActivity;
import com.telrafen.content.ContentActivity;
import com.telrafen.fragment.MyZPOrderFragment;

import host.Harness;
import medserver.MedServer;

public class OrdersTest extends Harness {

	@Test
	public void drugOrders() throws Exception {
		// The member starts with 100 points. Orders with status "1" show as 已提交, and orders with
		// status "3" show as 已发货.
		String m = login("100", null);
		String unpaid = drugOrder(m, "1"), sent = drugOrder(m, "3"), sent2 = drugOrder(m, "3");
		MyOrdersActivity orders = Robolectric.buildActivity(MyOrdersActivity.class).setup().get();
		waitUntil(() -> shows(orders, unpaid) && shows(orders, "￥18.00") && shows(orders, "已提交") && shows(orders, "已发货"));
		BusinessYPActivity d = open(orders, unpaid);
		waitUntil(() -> shows(d, "已提交") && shows(d, "蒙脱石散"));
		// Paying takes a confirmation, then opens the payment screen, which is marked as a drug
		// payment through the fisdrugpay extra.
		d.findViewById(R.id.bt_payorder).performClick();
		confirm(null);
		PayOrderActivity pay = next(PayOrderActivity.class);
		assertTrue(shows(pay, "订单号：" + unpaid) && shows(pay, "￥18.00"));
		assertEquals("true", pay.getIntent().getStringExtra("fisdrugpay"));
		// Cancelling after that confirmation must set the backend status to "6".
		d.findViewById(R.id.bt_cancleorder).performClick();
		confirm(null);
		waitUntil(() -> shows(d, "已取消订单"));
		assertEquals("6", MedServer.find("drug_order", "fnumber", unpaid).getString("fstatus"));

		// A shipped order is received first. Only then does bt_return appear, and the return
		// reason is stored in freturnreason.
		BusinessYPActivity r = open(orders, sent);
		waitUntil(() -> shows(r, "已发货"));
		r.findViewById(R.id.bt_receive).performClick();
		confirm(null);
		waitUntil(() -> shows(r, "已收货") && r.findViewById(R.id.bt_return).isShown());
		r.findViewById(R.id.bt_return).performClick();
		confirm("破损");
		waitUntil(() -> shows(r, "退货申请"));
		assertEquals("破损", MedServer.find("drug_order", "fnumber", sent).getString("freturnreason"));

		BusinessYPActivity j = open(orders, sent2);
		waitUntil(() -> shows(j, "已发货"));
		// Rejecting a second shipped order shows both the new state and the typed reason.
		j.findViewById(R.id.bt_reject).performClick();
		confirm("发错货");
		waitUntil(() -> shows(j, "已拒绝收货") && shows(j, "发错货"));
	}

	@Test
	public void drugOrderRejectOrReturnWithoutReason() throws Exception {
		String m = login("0", null);
		String sent = drugOrder(m, "3"), got = drugOrder(m, "4");
		MyOrdersActivity orders = Robolectric.buildActivity(MyOrdersActivity.class).setup().get();
		BusinessYPActivity r = open(orders, sent);
		waitUntil(() -> shows(r, "已发货"));
		r.findViewById(R.id.bt_reject).performClick();
		// An empty reason is refused with a toast. Reject needs a shipped order, and return needs
		// a received one (status "4").
		confirm("");
		assertEquals("请输入拒绝理由", ShadowToast.getTextOfLatestToast());
		BusinessYPActivity g = open(orders, got);
		waitUntil(() -> shows(g, "已收货"));
		g.findViewById(R.id.bt_return).performClick();
		confirm("");
		assertEquals("请输入退货理由", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void giftOrders() throws Exception {
		String m = login("0", null);
		String unpaid = giftOrder(m, "已提交"), sent = giftOrder(m, "已发货");
		MyOrdersActivity orders = Robolectric.buildActivity(MyOrdersActivity.class).setup().get();
		// The unpaid gift total is the price plus postage: 5.00 + 8.00 shown as ￥13.0.
		BusinessActivity b = open(orders, unpaid);
		assertTrue(shows(b, "您的订单号：" + unpaid) && shows(b, "￥13.0") && shows(b, "体温计"));
		// With cb_weixin chosen, the payment screen must report failure, the order screen must
		// finish, and its progressDialog must no longer be showing.
		b.findViewById(R.id.cb_weixin).performClick();
		b.findViewById(R.id.bt_pay).performClick();
		WXPayEntryActivity wx = next(WXPayEntryActivity.class);
		settle();
		assertTrue(shows(wx, "支付失败") && !shows(wx, "支付成功") && b.isFinishing() && !b.progressDialog.isShowing());

		// The same unpaid order is opened again, because the first detail screen has finished.
		BusinessActivity a = open(orders, unpaid);
		a.findViewById(R.id.cb_zhifubao).performClick();
		a.findViewById(R.id.bt_pay).performClick();
		// With cb_zhifubao chosen, the order number and the 13.0 total are passed as extras to the
		// next screen.
		Intent ali = next(AlipayActivity.class).getIntent();
		assertEquals(unpaid, ali.getStringExtra("WIDout_trade_no"));
		assertEquals("13.0", ali.getStringExtra("WIDtotal_fee"));

		BusinessActivity r = open(orders, sent);
		// The shipped order shows its courier from fexpress, and receiving hides the receive
		// button.
		assertTrue(shows(r, "已发货") && shows(r, "圆通速递"));
		r.findViewById(R.id.bt_receive_items).performClick();
		confirm(null);
		waitUntil(() -> shows(r, "已收货") && !r.findViewById(R.id.bt_receive_items).isShown());
	}

	@Test
	public void myPointsFallWhenPayingWithPoints() throws Exception {
		// With 100 points and a gift that needs 20, paying with points must leave 80. The screen
		// showing the balance is opened once before and once after.
		String m = login("100", null);
		String gift = giftOrder(m, "已提交");
		ContentActivity me = tab("我的").get();
		me.findViewById(R.id.wo_rl_shangcheng_jifen).performClick();
		MyJiFenActivity j = next(MyJiFenActivity.class);
		waitUntil(() -> shows(j, "您现有的：100积分"));

		MyOrdersActivity orders = Robolectric.buildActivity(MyOrdersActivity.class).setup().get();
		BusinessActivity b = open(orders, gift);
		b.findViewById(R.id.cb_jifen).performClick();
		b.findViewById(R.id.bt_pay).performClick();
		WXPayEntryActivity paid = next(WXPayEntryActivity.class);
		assertTrue(shows(paid, "支付成功") && !shows(paid, "支付失败"));

		// The same 我的 tab instance is reused, so a fresh points screen reloads the balance.
		me.findViewById(R.id.wo_rl_shangcheng_jifen).performClick();
		MyJiFenActivity k = next(MyJiFenActivity.class);
		waitUntil(() -> shows(k, "您现有的：80积分"));
	}

	@Test
	public void giftFromBanner() throws Exception {
		HomeActivity_P home = Robolectric.buildActivity(HomeActivity_P.class).setup().get();
		waitUntil(() -> shows(home, "家用血压计"));
		settle();
		// The banner is tapped by sending raw down and up touch events rather than performClick.
		tap(home.findViewById(R.id.ho_sc));
		// nextIntent skips any other screens started meanwhile. The controller is kept so the
		// screen can be paused and resumed later.
		ActivityController<AdvertisementActivity> adc = Robolectric.buildActivity(AdvertisementActivity.class, nextIntent(AdvertisementActivity.class)).setup();
		AdvertisementActivity ad = adc.get();
		waitUntil(() -> shows(ad, "兑换积分：50分"));
		// The tap is made while logged out, so the login screen the app started is used for the
		// new member.
		ad.findViewById(R.id.ll).performClick();
		String m = login("0", next(loginActivity.class));
		// A saved address for the member. Its area code 110108 reappears as the order's acode.
		add("address", "fid", "{'fid':ID,'memberid':'" + m + "','fprovince':'110000','fcity':'110100','farea':'110108',"
				+ "'order_contactor':'王五','order_faddress':'中关村大街1号','order_fmobile':'13911112222'}");
		// Pausing and resuming is expected to make the screen reload and now offer 申请赠品.
		adc.pause().resume();
		waitUntil(() -> shows(ad, "申请赠品"));
		ad.findViewById(R.id.ll).performClick();
		ApplyGiftActivity ap = next(ApplyGiftActivity.class);
		assertTrue(shows(ap, "家用血压计") && shows(ap, "￥10.0"));
		ap.findViewById(R.id.bt_submit).performClick();
		// Submitting before choosing an address is refused with a toast.
		assertEquals("请选择您的联系方式", ShadowToast.getTextOfLatestToast());
		ap.findViewById(R.id.ll_address).performClick();
		AddressMaintenance am = next(AddressMaintenance.class);
		ListView l = (ListView) am.findViewById(R.id.lv_dizhi);
		waitUntil(() -> l.getAdapter() != null);
		// Picking the first address finishes that screen with a result. Activities built by hand
		// do not pass results on their own, so receiveResult hands it to the apply screen.
		l.performItemClick(null, 0, 0);
		shadowOf(ap).receiveResult(am.getIntent(), shadowOf(am).getResultCode(), shadowOf(am).getResultIntent());
		assertTrue(shows(ap, "王五，13911112222"));
		ap.findViewById(R.id.bt_submit).performClick();
		BusinessActivity b = next(BusinessActivity.class);
		// The new gift order is found through the number extra that the order screen was started
		// with.
		JSONObject o = MedServer.find("gift_order", "fnumber", b.getIntent().getStringExtra("number"));
		assertTrue(shows(b, "您的订单号：" + o.getString("fnumber")) && shows(b, "积分兑换"));
		assertEquals("王五 110108", o.getString("fcontactor") + " " + o.getString("acode"));

		MyOrdersActivity orders = Robolectric.buildActivity(MyOrdersActivity.class).setup().get();
		waitUntil(() -> shows(orders, "家用血压计"));

		// Tapping the banner again shows 已领取, and another request is refused with the toast.
		tap(home.findViewById(R.id.ho_sc));
		AdvertisementActivity again = next(AdvertisementActivity.class);
		waitUntil(() -> shows(again, "已领取"));
		again.findViewById(R.id.ll).performClick();
		waitUntil(() -> "您已申请过该礼品，请在'我的订单'中查看".equals(ShadowToast.getTextOfLatestToast()));
	}

	private static void tap(View v) {
		// Both events land at (5, 5) inside the view, with times of 0.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	/** A new member, logged in through the login screen. */
	private static String login(String point, loginActivity l) {
		// The member row is added with id and username built from one free id. For example, id 57
		// gives username 13957 and password "pw". point is the starting point balance.
		String id = add("member", "id", "{'id':ID,'username':'139ID','password':'pw','point':'" + point + "'}");
		// When l is null a new login screen is built. Otherwise the one the app started is filled
		// in.
		if (l == null)
			l = Robolectric.buildActivity(loginActivity.class).setup().get();
		type(l, R.id.login_et_username, "139" + id);
		type(l, R.id.login_et_password, "pw");
		l.findViewById(R.id.login_submit).performClick();
		// Login counts as done only once BaseActivity.USER_ID holds the new id.
		waitUntil(() -> id.equals(BaseActivity.USER_ID));
		return id;
	}

	/** Adds a row to a backend table, ID replaced by the next free id, and returns that id. */
	private static String add(String table, String key, String json) {
		// Reading the highest id and adding the row happen under the MedServer class lock, so
		// other code locking the same class cannot insert in between.
		synchronized (MedServer.class) {
			int id = max(table, key);
			// Every "ID" in the JSON is replaced by one plus the highest key. If max returns 41,
			// for example, fid becomes 42, 'YPID' becomes 'YP42', and "42" is returned.
			MedServer.table(table).add(JSON.parseObject(json.replace("ID", "" + ++id)));
			return "" + id;
		}
	}

	private static String drugOrder(String member, String status) {
		// Returns "YP" plus the id, which equals the stored fnumber. The order has one line of
		// 蒙脱石散 at 18.00.
		return "YP" + add("drug_order", "fid", "{'fid':ID,'fnumber':'YPID','fmember':'" + member + "','ftotalamount':'18.00','fstatus':'" + status
				+ "','orders':[{'fplatform':1,'orderdrugs':[{'fproductname':'蒙脱石散','fcount':'1','famount':'18.00'}]}]}");
	}

	private static String giftOrder(String member, String status) {
		// The status is stored as the display text. Price 5.00 plus postage 8.00 is the 13.0 the
		// tests expect, and 20 points are needed.
		return "ZP" + add("gift_order", "fid", "{'fid':ID,'fnumber':'ZPID','fname':'体温计','fprice':'5.00','fkdprice':'8.00','needpoint':'20',"
				+ "'fmember':'" + member + "','fstatus':'" + status + "','fexpress':'圆通速递'}");
	}

	/** Taps the order with the number in its tab's list and builds the detail screen it starts. */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> T open(FragmentActivity orders, String number) throws Exception {
		// The number's prefix decides which fragment's list is searched. Every non-null fragment
		// of the wrong kind is skipped, and if several match, the last one wins.
		boolean gift = number.startsWith("ZP");
		ListView l = null;
		for (Fragment f : orders.getSupportFragmentManager().getFragments())
			if (f != null && f instanceof MyZPOrderFragment == gift)
				l = (ListView) f.getView().findViewById(R.id.list_MyOrders);
		// The effectively final copy is needed because the lambda cannot capture the reassigned l.
		ListView list = l;
		waitUntil(() -> list.getAdapter() != null);
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			Object o = l.getAdapter().getItem(i);
			// getFnumber is called by reflection, so any adapter item class with that method
			// works. Every matching row is clicked.
			if (number.equals(o.getClass().getMethod("getFnumber").invoke(o)))
				l.performItemClick(null, i, i);
		}
		Class<? extends Activity> c = gift ? BusinessActivity.class : BusinessYPActivity.class;
		// The cast is unchecked. The caller's expected type must match the kind the number prefix
		// selected.
		return (T) next(c);
	}

	/** Waits for the app to start a screen of the class, skipping others. */
	private static Intent nextIntent(Class<?> c) {
		// A one-slot array lets the lambda store the intent it finds.
		Intent[] i = new Intent[1];
		waitUntil(() -> {
			// Each poll removes one started intent, so intents for other classes are dropped on
			// the way to the matching one.
			Intent n = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (n != null && n.getComponent().getClassName().equals(c.getName()))
				i[0] = n;
			return i[0] != null;
		});
		return i[0];
	}

	private static <T extends Activity> T next(Class<T> c) {
		return Robolectric.buildActivity(c, nextIntent(c)).setup().get();
	}

	/** Confirms the latest dialog, typing the reason first when one is given. */
	private static void confirm(String reason) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// A null reason skips typing, for dialogs that have no et_reason field.
		if (reason != null)
			((EditText) d.findViewById(R.id.et_reason)).setText(reason);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work that the button's click posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void giftPriceIsTheExactSumOfPriceAndPostage() {
		// The product costs 15.60 with 8.80 postage, so the apply screen must show exactly ￥24.40.
		String g = add("gift_product", "id", "{'id':ID,'fname':'血糖仪','fprice':'15.60','foldprice':'99.00','fkdprice':'8.80','needpoint':'30'}");
		try {
			login("0", null);
			AdvertisementActivity ad = Robolectric.buildActivity(AdvertisementActivity.class, new Intent().putExtra("id", Integer.parseInt(g))).setup().get();
			waitUntil(() -> shows(ad, "全国统一快递费：8.80")); // the gift is loaded, not only the layout's button text
			ad.findViewById(R.id.ll).performClick();
			ApplyGiftActivity ap = next(ApplyGiftActivity.class);
			assertEquals("￥24.40", ((TextView) ap.findViewById(R.id.tv_price)).getText().toString());
		} finally {
			// The added product is removed even if the test fails, so other tests do not see it.
			MedServer.table("gift_product").remove(MedServer.find("gift_product", "id", g));
		}
	}

	@Test
	public void ordersLeftBeforeTheyComeDoNotCrash() {
		login("0", null);
		synchronized (MedServer.class) { // the backend answers once the screen is gone
			Robolectric.buildActivity(MyOrdersActivity.class).setup().pause().stop().destroy();
		}
		// settle lets the late answers arrive at the destroyed screen. The test passes as long as
		// nothing throws.
		settle();
	}

	@Test
	public void giftOrderPriceAddsTheShippingExactlyAndTakesNoneAsZero() throws Exception {
		String m = login("0", null);
		// 1.10 plus 2.20 must give "3.3" exactly.
		String priced = "ZP" + add("gift_order", "fid", "{'fid':ID,'fnumber':'ZPID','fname':'体温计','fprice':'1.10','fkdprice':'2.20','fmember':'" + m + "','fstatus':'已提交'}");
		// An empty fkdprice counts as no postage, so the price stays "5.0".
		String free = "ZP" + add("gift_order", "fid", "{'fid':ID,'fnumber':'ZPID','fname':'体温计','fprice':'5.00','fkdprice':'','fmember':'" + m + "','fstatus':'已提交'}");
		MyOrdersActivity orders = Robolectric.buildActivity(MyOrdersActivity.class).setup().get();
		assertEquals("3.3", open(orders, priced).getIntent().getStringExtra("price"));
		assertEquals("5.0", open(orders, free).getIntent().getStringExtra("price"));
	}
}

/*
 * Robolectric tests for the drug cart, checkout and payment screens. The cart lives in the
 * shopping_list preferences under the member id followed by _shopping_list, as JSON grouped by
 * shop; cart() writes it directly, and the detail page's add buttons write it in the first test.
 * checkOrder and payOrder walk the screens in order, building each activity from the intent the
 * previous one started and closing finished ones as the system would. Checkout writes a drug_order
 * row, and payment then goes through WeChat or Alipay screens that lead to the order list.
 */
package com.telrafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.alibaba.fastjson.JSONObject;
import com.caldador.medicine.R;
import com.caldador.medicine.wxapi.WXPayEntryActivity;
import com.telrafen.activity.AddressMaintenance;
import com.telrafen.activity.AlipayActivity;
import com.telrafen.activity.AlipayFinishActivity;
import com.telrafen.activity.CheckOrderActivity;
import com.telrafen.activity.MedicineDetailsPagerActivity;
import com.telrafen.activity.MedicinePayActivity;
import com.telrafen.activity.MyOrdersActivity;
import com.telrafen.activity.PayOrderActivity;
import com.telrafen.content.ContentActivity;
import com.telrafen.fragment.medicine.MedicineDetail_3_Fragment;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import host.Harness;
import medserver.MedServer;

public class CartPayTest extends Harness {

	@Test
	public void cartFromBuyTabFollowsChanges() {
		// Logs in as member 1 by setting the id directly.
		BaseActivity.USER_ID = "1";
		MedicineDetailsPagerActivity detail = build(MedicineDetailsPagerActivity.class, new Intent().putExtra("id", "1")).get();
		// Page 2 of the detail pager is the buy tab checked here.
		detail.chengToPager(2);
		View tab = fragmentView(detail, MedicineDetail_3_Fragment.class);
		waitUntil(() -> ((ExpandableListView) tab.findViewById(R.id.list)).getExpandableListAdapter().getGroupCount() == 3);
		((ExpandableListView) tab.findViewById(R.id.list)).setSelectedGroup(1);
		// all() only collects shown views, so this waits until group 1's two add buttons are
		// visible.
		waitUntil(() -> all(tab, R.id.bt_add_gouwuche).size() == 2);
		List<View> add = all(tab, R.id.bt_add_gouwuche);
		add.get(0).performClick();
		add.get(0).performClick();
		add.get(1).performClick();
		TextView bottom = (TextView) tab.findViewById(R.id.bt_bottom);
		// Two clicks on the first button and one on the second make 3 items.
		assertEquals("购物车（3）", bottom.getText().toString());
		bottom.performClick();
		Intent i = shadowOf(detail).getNextStartedActivity();
		ActivityController<MedicinePayActivity> c = build(MedicinePayActivity.class, i);
		MedicinePayActivity pay = c.get();
		View root = pay.getWindow().getDecorView();
		waitUntil(() -> all(root, R.id.bt_jia).size() == 2);
		assertTrue(shows(pay, "康宁网上药店") && shows(pay, "好药师大药房") && shows(pay, "合计：￥38.00"));
		all(root, R.id.bt_jia).get(1).performClick();
		// One more of the second item raises the total by 13.00, from 38.00 to 51.00.
		assertTrue(shows(pay, "合计：￥51.00"));
		all(root, R.id.cb_xuanze).get(0).performClick();
		// Unticking the first checkbox takes 25.00 off the total.
		assertTrue(shows(pay, "合计：￥26.00"));
		all(root, R.id.bt_shanchu).get(0).performClick();
		settle();
		// Deleting the unticked first entry removes that shop and leaves the total unchanged.
		assertTrue(shows(pay, "合计：￥26.00") && !shows(pay, "康宁网上药店"));
		pay.findViewById(R.id.title_iv_back).performClick();
		gone(c);
		shadowOf(detail).receiveResult(i, Activity.RESULT_CANCELED, null);
		// The count follows the cart: the remaining item, raised from 1 to 2, gives 2.
		assertEquals("购物车（2）", bottom.getText().toString());
	}

	@Test
	public void emptyCart() {
		BaseActivity.USER_ID = "1";
		MedicineDetailsPagerActivity detail = build(MedicineDetailsPagerActivity.class, new Intent().putExtra("id", "1")).get();
		fragmentView(detail, MedicineDetail_3_Fragment.class).findViewById(R.id.bt_bottom).performClick();
		assertEquals("还没有添加任何商品，快去选购吧！", ShadowToast.getTextOfLatestToast());
		// With an empty cart the detail page only shows a toast and starts nothing.
		assertNull(shadowOf(detail).getNextStartedActivity());
		ContentActivity content = tab("我的").get();
		content.findViewById(R.id.wo_rl_yaodian_gouwuche).performClick();
		MedicinePayActivity pay = build(MedicinePayActivity.class, shadowOf(content).getNextStartedActivity()).get();
		assertTrue(shows(pay, "还没有添加任何商品"));
		pay.findViewById(R.id.bt_jiesuan).performClick();
		assertEquals("还没有添加任何商品", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(pay).getNextStartedActivity());
	}

	@Test
	public void checkoutChosenItemsWithAddressAndInvoice() {
		String member = memberWithAddresses(1200, "长安街1号", "中关村大街27号");
		ActivityController<MedicinePayActivity> cart = cart(member);
		ActivityController<CheckOrderActivity> c = checkOrder(cart);
		CheckOrderActivity check = c.get();
		// Only the ticked drug is checked out: 2 at 12.50 is 25.00, and the first address is
		// picked by default.
		assertTrue(shows(check, "长安街1号") && shows(check, "X2") && shows(check, "￥25.00") && !shows(check, "复方氨酚烷胺胶囊"));
		check.findViewById(R.id.ll_address).performClick();
		Intent ai = shadowOf(check).getNextStartedActivity();
		ActivityController<AddressMaintenance> ac = build(AddressMaintenance.class, ai);
		AddressMaintenance am = ac.get();
		waitUntil(() -> shows(am, "中关村大街27号"));
		((ListView) am.findViewById(R.id.lv_dizhi)).performItemClick(null, 1, 1);
		gone(ac);
		shadowOf(check).receiveResult(ai, shadowOf(am).getResultCode(), shadowOf(am).getResultIntent());
		assertTrue(shows(check, "中关村大街27号"));

		int orders = MedServer.table("drug_order").size();
		check.findViewById(R.id.receipt_switch).performClick();
		check.findViewById(R.id.pay).performClick();
		assertEquals("请填写发票抬头", ShadowToast.getTextOfLatestToast());
		settle();
		// The missing invoice title is refused before any order row is written.
		assertEquals(orders, MedServer.table("drug_order").size());
		((EditText) check.findViewById(R.id.receipt_title)).setText("某某公司");
		check.findViewById(R.id.pay).performClick();
		waitUntil(check::isFinishing);
		gone(c);
		JSONObject o = MedServer.table("drug_order").getJSONObject(orders);
		assertEquals(member, o.getString("fmember"));
		// The second seeded address is recorded as fcontactorid, the member id followed by 2.
		assertEquals(member + "2", o.getString("fcontactorid"));
		assertEquals("某某公司", o.getString("freceipttitle"));
		assertEquals("25.00", o.getString("ftotalamount"));
		Intent pi = shadowOf(check).getNextStartedActivity();
		assertEquals("true", pi.getStringExtra("fisdrugpay"));
		PayOrderActivity pay = build(PayOrderActivity.class, pi).get();
		assertTrue(shows(pay, "订单号：" + o.getString("fnumber")) && shows(pay, "￥25.00"));
		// Restarting the cart shows only the shop that was not ordered, so the ordered items were
		// removed from it.
		cart.restart().resume();
		settle();
		assertTrue(shows(cart.get(), "好药师大药房") && !shows(cart.get(), "康宁网上药店"));
	}

	@Test
	public void payByWeChat() {
		PayOrderActivity pay = payOrder();
		pay.findViewById(R.id.bt_pay).performClick();
		assertEquals("请选择支付方式！", ShadowToast.getTextOfLatestToast());
		// Without a payment method nothing is started.
		assertNull(shadowOf(pay).getNextStartedActivity());
		pay.findViewById(R.id.weixin).performClick();
		// The paid flag is on only around the payment click and reset in finally, so it cannot
		// leak into later tests.
		WXAPIFactory.setPaid(true);
		try {
			pay.findViewById(R.id.bt_pay).performClick();
			waitUntil(() -> shadowOf(pay).peekNextStartedActivity() != null);
		} finally {
			WXAPIFactory.setPaid(false);
		}
		WXPayEntryActivity result = build(WXPayEntryActivity.class, shadowOf(pay).getNextStartedActivity()).get();
		settle();
		assertTrue(shows(result, "支付成功") && !shows(result, "支付失败"));
		assertTrue(pay.isFinishing());
		result.findViewById(R.id.tv_dingdan_s).performClick();
		assertEquals(MyOrdersActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void payByAlipayUnpaid() {
		PayOrderActivity pay = payOrder();
		pay.findViewById(R.id.zhifubao).performClick();
		pay.findViewById(R.id.bt_pay).performClick();
		Intent ai = shadowOf(pay).getNextStartedActivity();
		assertEquals("true", ai.getStringExtra("fisdrugpay"));
		AlipayActivity ali = build(AlipayActivity.class, ai).get();
		ali.findViewById(R.id.title_iv_back).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AlipayFinishActivity fin = build(AlipayFinishActivity.class, shadowOf(ali).getNextStartedActivity()).get();
		assertTrue(shows(fin, "支付失败") && !shows(fin, "支付成功"));
		fin.findViewById(R.id.tv_dingdan_w).performClick();
		assertEquals(MyOrdersActivity.class.getName(), shadowOf(fin).getNextStartedActivity().getComponent().getClassName());
	}

	/** The cart as the buy tab stores it: 2 of drug 1 at shop 1, 1 of drug 2 at shop 2. */
	private static ActivityController<MedicinePayActivity> cart(String member) {
		// Two shops: 2 of drug 1 at 12.50 and 1 of drug 2 at 17.50, 42.50 in all; commit writes
		// before the cart activity is built on the next line.
		RuntimeEnvironment.getApplication().getSharedPreferences("shopping_list", 0).edit().putString(member + "_shopping_list",
				"[{\"pid\":1,\"pname\":\"康宁网上药店\",\"drug\":[{\"drugid\":\"1\",\"drugname\":\"对乙酰氨基酚片\",\"price\":\"12.50\",\"num\":2}]},"
						+ "{\"pid\":2,\"pname\":\"好药师大药房\",\"drug\":[{\"drugid\":\"2\",\"drugname\":\"复方氨酚烷胺胶囊\",\"price\":\"17.50\",\"num\":1}]}]")
				.commit();
		return build(MedicinePayActivity.class, null);
	}

	/** Unticks shop 2's drug and checks out the rest; the first address is shown. */
	private static ActivityController<CheckOrderActivity> checkOrder(ActivityController<MedicinePayActivity> cart) {
		View root = cart.get().getWindow().getDecorView();
		waitUntil(() -> all(root, R.id.cb_xuanze).size() == 2);
		// Unticking box 1 leaves only shop 1's drug, 25.00, for checkout.
		all(root, R.id.cb_xuanze).get(1).performClick();
		cart.get().findViewById(R.id.bt_jiesuan).performClick();
		ActivityController<CheckOrderActivity> c = build(CheckOrderActivity.class, shadowOf(cart.get()).getNextStartedActivity());
		// Pausing and stopping the cart as the checkout screen covers it lets a test restart it
		// later.
		cart.pause().stop();
		// Waits until the default address has loaded before the caller uses the screen.
		waitUntil(() -> shows(c.get(), "李四，13900000000"));
		return c;
	}

	private static PayOrderActivity payOrder() {
		ActivityController<CheckOrderActivity> c = checkOrder(cart(memberWithAddresses(1200, "长安街1号", "中关村大街27号")));
		c.get().findViewById(R.id.pay).performClick();
		waitUntil(c.get()::isFinishing);
		gone(c);
		// The finished checkout's started intent opens the pay screen.
		return build(PayOrderActivity.class, shadowOf(c.get()).getNextStartedActivity()).get();
	}

	private static <T extends Activity> ActivityController<T> build(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup();
	}

	/** What the system does with an activity that finished. */
	private static void gone(ActivityController<?> c) {
		// Fails the test if the screen did not finish on its own before the lifecycle is ended.
		assertTrue(c.get().isFinishing());
		c.pause().stop().destroy();
	}

	private static List<View> all(View root, int id) {
		List<View> out = new ArrayList<View>();
		collect(root, id, out);
		return out;
	}

	private static void collect(View v, int id, List<View> out) {
		// Hidden views, such as collapsed or off-screen rows, are left out.
		if (v.getId() == id && v.isShown())
			out.add(v);
		// Depth-first in child order, so get(0) is the first match in layout order.
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), id, out);
	}
}

/*
 * Exercises the drug detail pager and its four tab fragments against the MedServer tables and
 * endpoints: images, sharing, stores, favourites, instructions, news, stores near a changed
 * position, the cart, related lists, reviews, favourites opened from the Me tab, late answers and
 * failed replies. Helpers build a screen, let it settle and find list rows by their text through
 * the list's adapter. Actions that need a member first toast "请先登录", after which login signs in as
 * the one member this class adds. Tests that change tables or endpoints put them back in finally
 * blocks.
 */
package com.telrafen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.caldador.medicine.R;
import com.telrafen.activity.*;
import com.telrafen.content.ContentActivity;
import com.telrafen.fragment.medicine.*;

import host.Harness;
import medserver.MedServer;

public class DrugDetailTest extends Harness {

	private static final String USER = "13900000009";

	/** Our own member's id, added to the backend's table once. */
	private static String member() {
		synchronized (MedServer.class) {
			JSONObject m = MedServer.find("member", "username", USER);
			if (m == null) {
				int id = max("member", "id");
				m = new JSONObject();
				m.put("id", id + 1);
				m.put("username", USER);
				m.put("password", "123456");
				m.put("fnickname", "李四");
				MedServer.table("member").add(m);
			}
			return m.getString("id");
		}
	}

	/**
	 * Builds the detail screen for a drug id, runs setup and settles, so its tabs have loaded
	 * before the caller looks at them.
	 */
	private static ActivityController<MedicineDetailsPagerActivity> detail(String id) {
		ActivityController<MedicineDetailsPagerActivity> c = Robolectric.buildActivity(MedicineDetailsPagerActivity.class,
				new Intent().putExtra("id", id)).setup();
		settle();
		return c;
	}

	private static <T extends Activity> T open(Intent i, Class<T> c) {
		// Fails at once when the started intent targets another screen than the one the caller
		// expects.
		assertEquals(c.getName(), i.getComponent().getClassName());
		T a = Robolectric.buildActivity(c, i).setup().get();
		settle();
		return a;
	}

	/**
	 * The intent the activity started last and has not yet been read, or null when it started
	 * none.
	 */
	private static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	/** The position of the list row that shows the text, or -1. */
	private static int row(AdapterView<?> l, String text) {
		for (int i = 0; i < l.getAdapter().getCount(); i++)
			if (shows(l.getAdapter().getView(i, null, l), text))
				return i;
		return -1;
	}

	private static View rowView(AdapterView<?> l, String text) {
		int p = row(l, text);
		// Fails with the searched text as its message when no row shows it.
		assertTrue(text, p >= 0);
		return l.getAdapter().getView(p, null, l);
	}

	private static Intent clickRow(Activity a, AdapterView<?> l, String text) {
		// Clicks the row at its adapter position and returns the intent that click started, or
		// null.
		l.performItemClick(rowView(l, text), row(l, text), 0);
		return next(a);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		settle();
	}

	/** Clicks and waits for the toast that answers. */
	private static String tap(Activity a, int id) {
		// Clearing toasts first keeps an earlier toast from satisfying the wait.
		ShadowToast.reset();
		a.findViewById(id).performClick();
		waitUntil(() -> toast() != null);
		return toast();
	}

	private static Intent in(Class<?> c) {
		return new Intent(org.robolectric.RuntimeEnvironment.getApplication(), c);
	}

	/** Runs the login screen the activity has just started. */
	private static void login(Activity from) {
		// The member must exist before signing in; the toast check confirms the action was refused
		// for want of a login.
		member();
		assertEquals("请先登录", toast());
		signIn(open(next(from), loginActivity.class), USER, "123456");
	}

	@Test
	public void summaryTabImagesShareStoresAndFavourite() {
		MedicineDetailsPagerActivity a = detail("2").get();
		assertTrue(shows(a, "复方氨酚烷胺胶囊") && shows(a, "快克"));
		((View) a.findViewById(R.id.daimajia_slider_image).getParent()).performClick();
		MyPhotoPagerActivity p = open(next(a), MyPhotoPagerActivity.class);
		// "1/1": the pager holds a single image for this drug.
		assertTrue(shows(p, "1/1"));
		a.findViewById(R.id.tv_fenxiang).performClick();
		// The share button starts a chooser, so the text sits in the intent wrapped under
		// EXTRA_INTENT.
		Intent share = next(a).getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("复方氨酚烷胺胶囊"));

		AdapterView<?> stores = fragmentView(a, MedicineDetail_1_Fragment.class).findViewById(R.id.list);
		rowView(stores, "康宁大药房(前门店)").findViewById(R.id.name).performClick();
		assertTrue(shows(open(next(a), DrugStoreInfoNewActivity.class), "康宁大药房(前门店)"));
		click(a, R.id.ll_yaodian);
		assertTrue(row(open(next(a), FuJinYaoDianActivity.class).findViewById(R.id.list), "仁和药店(王府井店)") >= 0);

		// This first tap, before any login, only starts the login screen.
		click(a, R.id.tv_shoucang);
		login(a);
		assertEquals("收藏成功", tap(a, R.id.tv_shoucang));
		assertNotNull(MedServer.find("favourite", "memberid", member()));
		assertEquals("取消收藏成功", tap(a, R.id.tv_shoucang));
		// After the second tap no favourite row of this member is left in the table.
		assertNull(MedServer.find("favourite", "memberid", member()));
	}

	@Test
	public void instructionsTabSectionsAndRelatedItems() {
		MedicineDetailsPagerActivity a = detail("1").get();
		TextView info = a.findViewById(R.id.druginfo);
		assertTrue(info.getText().toString().contains("【生产企业】上海强生制药有限公司"));
		// The approval number stays hidden until the more button expands the text.
		assertFalse(info.getText().toString().contains("【批准文号】"));
		click(a, R.id.bt_more);
		assertTrue(info.getText().toString().contains("【批准文号】国药准字H19990001"));
		click(a, R.id.iv_xgyp1);
		// The first related-drug image leads to drug "2".
		assertEquals("2", next(a).getStringExtra("id"));
		click(a, R.id.tv_xgjb_2);
		assertTrue(shows(open(next(a), JibingZonglanActivity.class), "小儿发热"));
		AdapterView<?> l = fragmentView(a, MedicineDetail_2_Fragment.class).findViewById(R.id.list);
		assertTrue(shows(open(clickRow(a, l, "儿童退烧药选购指南"), ZhiNanDetailsActivity.class), "儿童退烧药选购指南"));
		// News rows open by cjid, not by id.
		assertEquals("27010", clickRow(a, l, "老年人感冒，这些药要慎用").getStringExtra("cjid"));
	}

	@Test
	public void newsOfADrugWithoutGuidesAreAllListed() {
		// The drug clones drug 9 under id 990 with cf and cat set to "x", the disease lists only
		// drug 990, and both news items clone news 27008 with their disease field set to that
		// list.
		JSONObject d = (JSONObject) MedServer.find("drug", "id", 9).clone(), s = new JSONObject(), n1, n2;
		d.put("id", 990);
		d.put("cf", "x");
		d.put("cat", "x");
		s.put("id", 990);
		s.put("name", "测试病");
		s.put("drugs", JSONArray.parseArray("[990]"));
		(n1 = (JSONObject) MedServer.find("news", "cjid", 27008).clone()).put("disease", s.get("drugs"));
		(n2 = (JSONObject) n1.clone()).put("cjid", 991);
		n1.put("cjid", 990);
		n2.put("cjtitle", "最后一条资讯");
		Object[][] rows = { { "drug", d }, { "disease", s }, { "news", n1 }, { "news", n2 } };
		for (Object[] r : rows)
			MedServer.table((String) r[0]).add(r[1]);
		// The rows are removed in finally so later tests see the tables as they were, even when an
		// assertion fails.
		try {
			MedicineDetailsPagerActivity a = detail("990").get();
			AdapterView<?> l = fragmentView(a, MedicineDetail_2_Fragment.class).findViewById(R.id.list);
			// The drug has no guides, so no guide heading is listed while its news rows are.
			assertTrue(row(l, "慢性咽炎患者平时要注意什么") > 0 && row(l, "治疗指南") < 0);
			assertEquals("991", clickRow(a, l, "最后一条资讯").getStringExtra("cjid"));
		} finally {
			for (Object[] r : rows)
				MedServer.table((String) r[0]).remove(r[1]);
		}
	}

	@Test
	public void aDrugOpenedAfterMovingListsTheStoresNearTheNewPosition() {
		// A drug screen is opened first at the default position, so the second one must use the
		// position set afterwards.
		detail("1");
		// The position comes from these system properties, cleared in finally so other tests keep
		// the default.
		System.setProperty("baidu.location.lat", "39.8580");
		System.setProperty("baidu.location.lng", "116.2870");
		try {
			MedicineDetailsPagerActivity a = detail("2").get();
			ExpandableListView l = fragmentView(a, MedicineDetail_3_Fragment.class).findViewById(R.id.list);
			// The store at the new position shows "0m", and the store near the default position
			// drops out.
			assertTrue(shows(rowView(l, "永安药店(丰台店)"), "0m"));
			assertTrue(row(l, "康宁大药房(前门店)") < 0);
			click(a, R.id.ll_yaodian);
			AdapterView<?> near = open(next(a), FuJinYaoDianActivity.class).findViewById(R.id.list);
			assertTrue(row(near, "永安药店(丰台店)") >= 0 && row(near, "康宁大药房(前门店)") < 0);
		} finally {
			System.clearProperty("baidu.location.lat");
			System.clearProperty("baidu.location.lng");
		}
	}

	@Test
	public void buyTabOffersCartAndLogin() {
		ActivityController<MedicineDetailsPagerActivity> c = detail("1");
		MedicineDetailsPagerActivity a = c.get();
		ExpandableListView l = fragmentView(a, MedicineDetail_3_Fragment.class).findViewById(R.id.list);
		// The buy tab holds nearby stores, the maker's flagship store and official sales rows.
		assertTrue(row(l, "康宁大药房(前门店)") > 0 && row(l, "厂家官方旗舰店") > 0 && row(l, "官方销售") > 0);
		assertTrue(shows(rowView(l, "康宁网上药店"), "￥12.50"));
		rowView(l, "康宁网上药店").findViewById(R.id.bt_add_gouwuche).performClick();
		login(a);
		// The screen is paused and resumed as it is on coming back from the login screen.
		c.pause().resume();
		rowView(l, "康宁网上药店").findViewById(R.id.bt_add_gouwuche).performClick();
		rowView(l, "康宁网上药店").findViewById(R.id.bt_add_gouwuche).performClick();
		// Two taps after login give the toast with the drug name and a cart count of 2.
		assertEquals("【对乙酰氨基酚片】成功添加到购物车！", toast());
		View cart = fragmentView(a, MedicineDetail_3_Fragment.class).findViewById(R.id.bt_bottom);
		assertTrue(shows(cart, "购物车（2）"));
		cart.performClick();
		// The cart is started for a result, so it is read from getNextStartedActivityForResult.
		IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertTrue(shows(open(r.intent, MedicinePayActivity.class), "康宁网上药店"));
	}

	@Test
	public void sameIngredientAndSameIndicationLists() {
		MedicineDetailsPagerActivity a = detail("1").get();
		click(a, R.id.tv_tcf);
		ZhiNanListActivity cf = open(next(a), ZhiNanListActivity.class);
		AdapterView<?> l = cf.findViewById(R.id.med_lists);
		// The same-ingredient list holds 感冒灵颗粒 but not 布洛芬缓释胶囊, and that row opens drug 7.
		assertTrue(row(l, "感冒灵颗粒") > 0 && row(l, "布洛芬缓释胶囊") < 0);
		assertEquals("7", clickRow(cf, l, "感冒灵颗粒").getStringExtra("id"));

		click(a, R.id.tv_tsyz);
		TongShiYingZhengActivity syz = open(next(a), TongShiYingZhengActivity.class);
		ExpandableListView e = syz.findViewById(R.id.yaopin_list);
		assertTrue(row(e, "发热") > 0 && row(e, "头痛") > 0);
		// The first group must be expanded before its drug rows can be clicked.
		e.expandGroup(0);
		rowView(e, "布洛芬缓释胶囊").performClick();
		assertEquals("3", next(syz).getStringExtra("id"));
	}

	@Test
	public void writeReviewShowsOnCommentsTab() {
		MedicineDetailsPagerActivity a = detail("3").get();
		fragmentView(a, MedicineDetail_4_Fragment.class).findViewById(R.id.bt_bottom).performClick();
		IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		ActivityController<PingjiaNewActivity> pc = Robolectric.buildActivity(PingjiaNewActivity.class, r.intent).setup();
		PingjiaNewActivity p = pc.get();
		((EditText) p.findViewById(R.id.content)).setText("缓释的，药效很长");
		click(p, R.id.tj_btn);
		login(p);
		((EditText) p.findViewById(R.id.content)).setText(" ");
		click(p, R.id.tj_btn);
		assertEquals("请输入评价内容", toast());
		((EditText) p.findViewById(R.id.content)).setText("缓释的，药效很长");
		click(p, R.id.tj_btn);
		assertEquals("评价成功", toast());
		assertTrue(p.isFinishing());
		// The two screens were built separately, so the review screen's result code is passed to
		// the drug screen by hand; the comments tab then shows the review under the member's
		// nickname.
		shadowOf(a).receiveResult(r.intent, shadowOf(p).getResultCode(), null);
		settle();
		View tab = fragmentView(a, MedicineDetail_4_Fragment.class);
		assertTrue(shows(rowView(tab.findViewById(R.id.list), "缓释的，药效很长"), "李四"));
	}

	@Test
	public void olderReviewScreenFirstSwitchShowsTheList() {
		PingJiaActivity p = open(in(PingJiaActivity.class).putExtra("id", "1"), PingJiaActivity.class);
		// One tap on the switch button makes the list visible with its rows.
		click(p, R.id.yaopin_detail_pingjia_chenge);
		assertEquals(View.VISIBLE, p.findViewById(R.id.yaopin_detail_pingjia_list).getVisibility());
		assertTrue(row(p.findViewById(R.id.yaopin_detail_pingjia_list), "退烧效果很好") >= 0);
	}

	@Test
	public void favouritesOfEachTypeAddedOpenedAndRemoved() {
		BaseActivity.USER_ID = member();
		ContentActivity me = open(in(ContentActivity.class).putExtra("type", "我的"), ContentActivity.class);
		// Each row holds the Me tab row, the detail screen class, the extra name and value that
		// open it, the title shown in the favourites list and that screen's favourite button.
		Object[][] types = { { R.id.wo_rl_shoucang, MedicineDetailsPagerActivity.class, "id", "3", "布洛芬缓释胶囊", R.id.tv_shoucang },
				{ R.id.wo_rl_zhinan_shoucang, ZhiNanDetailsActivity.class, "id", "23", "胃溃疡治疗指南", R.id.zhinan_details_shoucang },
				{ R.id.wo_rl_jibing_shoucang, JibingZonglanActivity.class, "id", "14", "腹泻", R.id.jibing_zonglan_shoucang },
				{ R.id.wo_rl_xinwen_shoucang, XinWenXiangQingActivity.class, "cjid", "27005", "孕期补铁，吃对食物很重要", R.id.title_iv_shoucang } };
		for (Object[] t : types) {
			Class<Activity> c = (Class<Activity>) t[1];
			Activity d = open(in(c).putExtra((String) t[2], (String) t[3]), c);
			// Added on the detail screen, then reopened from the Me tab's favourites list and
			// removed there.
			assertEquals("收藏成功", tap(d, (Integer) t[5]));
			click(me, (Integer) t[0]);
			ShouCangActivity list = open(next(me), ShouCangActivity.class);
			d = open(clickRow(list, list.findViewById(R.id.med_lists), (String) t[4]), c);
			assertEquals("取消收藏成功", tap(d, (Integer) t[5]));
			click(me, (Integer) t[0]);
			open(next(me), ShouCangActivity.class);
			// After removal the list of that type is empty and says so, so the next type starts
			// with no favourites.
			assertEquals("您暂时没有收藏", toast());
		}
	}

	@Test
	public void drugScreenTappedOrLeftBeforeItsAnswersCame() {
		// The endpoint map is copied so every held endpoint can be put back, after each pass and
		// in finally.
		java.util.Map<String, MedServer.Endpoint> up = new java.util.HashMap<String, MedServer.Endpoint>(MedServer.ENDPOINTS);
		try {
			for (boolean down : new boolean[] { true, false }) {
				// Each pass holds the four tab endpoints until the latch is counted down, once
				// with down true and once with false.
				java.util.concurrent.CountDownLatch answers = hold(down, "druginfo2016_1.jsp", "druginfo2016_2.jsp", "druginfo2016_3.jsp", "druginfo2016_4.jsp");
				ActivityController<MedicineDetailsPagerActivity> c = Robolectric.buildActivity(MedicineDetailsPagerActivity.class,
						new Intent().putExtra("id", "1")).setup();
				c.get().findViewById(R.id.iv_xgyp1).performClick();
				// While the answers are held, tapping a related drug starts nothing.
				assertNull(next(c.get()));
				// The screen is destroyed before its answers come; settling after the release lets
				// the late answers reach the destroyed screen.
				c.pause().stop().destroy();
				answers.countDown();
				settle();
				MedServer.ENDPOINTS.putAll(up);
			}
			BaseActivity.USER_ID = member();
			ActivityController<MedicineDetailsPagerActivity> c = detail("1");
			java.util.concurrent.CountDownLatch answer = hold(false, "favouriteadd.jsp");
			ShadowToast.reset();
			c.get().findViewById(R.id.tv_shoucang).performClick();
			// The favourite request is answered after the screen is gone and its toast still
			// appears.
			c.pause().stop().destroy();
			answer.countDown();
			waitUntil(() -> "收藏成功".equals(toast()));
		} finally {
			MedServer.ENDPOINTS.putAll(up);
			// Removes the favourite added above so the member keeps none.
			MedServer.table("favourite").remove(MedServer.find("favourite", "memberid", member()));
		}
	}

	@Test
	public void drugTabsCloseTheirSpinnersAfterAFailedOrBrokenReply() {
		java.util.Map<String, MedServer.Endpoint> up = new java.util.HashMap<String, MedServer.Endpoint>(MedServer.ENDPOINTS);
		// Three failed replies: an endpoint that throws, an empty body and an HTML fragment.
		MedServer.Endpoint[] replies = { p -> { throw new IllegalStateException("down"); }, p -> "", p -> "<html>" };
		try {
			for (MedServer.Endpoint e : replies) {
				for (String tab : new String[] { "druginfo2016_1.jsp", "druginfo2016_2.jsp", "druginfo2016_3.jsp", "druginfo2016_4.jsp" })
					MedServer.ENDPOINTS.put(tab, e);
				MedicineDetailsPagerActivity a = detail("1").get();
				// After each reply and a switch to page 2, no dialog may still be showing, so
				// every tab closed its spinner.
				a.chengToPager(2);
				settle();
				for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs())
					assertFalse(d.isShowing());
			}
		} finally {
			MedServer.ENDPOINTS.putAll(up);
		}
	}
}

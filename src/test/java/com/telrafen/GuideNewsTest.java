/*
 * Robolectric tests that walk the app's treatment-guide, disease, picture and news screens as a
 * user would, against the in-process MedServer backend. The tests tap views through the click and
 * clickRow helpers, follow each started intent into the next screen with open, and assert on shown
 * text, toasts, intents and MedServer tables. Tests that swap a MedServer.ENDPOINTS entry for a
 * throwing lambda restore it in a finally block, so later tests see the stock backend. Holding the
 * MedServer class monitor, or a latch from hold, decides whether a reply lands before or after a
 * UI event such as a pull-to-refresh or an activity's destruction.
 */
package com.telrafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.caldador.medicine.R;
import com.telrafen.activity.JibingZonglanActivity;
import com.telrafen.activity.XinWenLieBiaoActivity;
import com.telrafen.activity.XinWenTopicActivity;
import com.telrafen.activity.XinWenXiangQingActivity;
import com.telrafen.activity.ZhiNanDetailsActivity;
import com.telrafen.content.ContentActivity;
import com.telrafen.view.coverflow.containers.FeatureCoverFlow;

import host.Harness;
import medserver.MedServer;

public class GuideNewsTest extends Harness {

	@Test
	public void guideTabDiseaseGuidesPicturesAndGuide() {
		ContentActivity tab = loadedTab("治疗指南").get();
		waitUntil(() -> shows(tab, "内科"));
		ExpandableListView groups = tab.findViewById(R.id.zhinan_list);
		// Group 0 is expanded first because a collapsed group's children have no views, so find
		// could not reach the "呼吸系统疾病" row.
		groups.expandGroup(0);
		settle();
		click(find(groups, "呼吸系统疾病"));
		Activity list = open(tab);
		waitUntil(() -> shows(list, "慢性咽炎"));
		clickRow(list.findViewById(R.id.med_lists), "感冒");
		Activity dis = open(list);
		waitUntil(() -> shows(dis, "春季流感高发"));
		// The description is HTML loaded into a WebView, which Robolectric does not render, so its
		// text is read from the shadow's last loadDataWithBaseURL call instead of through shows.
		assertTrue(shows(dis, "感冒") && shadowOf((WebView) dis.findViewById(R.id.wv_jibing_description)).getLastLoadDataWithBaseURL().data.contains("上呼吸道感染"));
		dis.findViewById(R.id.jibing_zonglan_rb_tupian).performClick();
		settle();
		assertTrue(shows(dis, "感冒的常见症状"));
		FeatureCoverFlow flow = dis.findViewById(R.id.coverflow);
		// The cover flow is tapped with raw down and up events at its centre, so the picture that
		// is centred at that moment is the one opened.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
			flow.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, flow.getWidth() / 2f, flow.getHeight() / 2f, 0));
		Activity pic = open(dis);
		// The picture screen receives the server-relative path of the tapped picture rather than a
		// full URL.
		assertEquals("/upload/disease/11_1.jpg", pic.getIntent().getStringExtra("url"));
		waitUntil(() -> ((ImageView) pic.findViewById(R.id.img)).getDrawable() != null);
		dis.findViewById(R.id.jibing_zonglan_rb_zhinan).performClick();
		waitUntil(() -> shows(dis, "感冒用药选购指南"));
		// The guide sub-tab reuses the med_lists list view, so the guide row is clicked in the
		// same list that held the disease's other content.
		clickRow(dis.findViewById(R.id.med_lists), "感冒用药选购指南");
		Activity guide = open(dis);
		waitUntil(() -> shows(guide, "对乙酰氨基酚"));
		assertTrue(shows(guide, "感冒用药选购指南"));
	}

	@Test
	public void guideSearchInTitleBar() {
		ContentActivity tab = loadedTab("治疗指南").get();
		tab.findViewById(R.id.title_iv_search).performClick();
		// An empty search box only shows a toast; the next assertion checks that no screen was
		// started.
		assertEquals("请输入要查询的内容", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(tab).getNextStartedActivity());
		((EditText) tab.findViewById(R.id.title_et)).setText("咽炎");
		tab.findViewById(R.id.title_iv_search).performClick();
		Activity found = open(tab);
		waitUntil(() -> shows(found, "慢性咽炎"));
		clickRow(found.findViewById(R.id.med_lists), "慢性咽炎");
		Activity dis = open(found);
		waitUntil(() -> shows(dis, "慢性咽炎"));
	}

	@Test
	public void downloadedGuideShowsInMeTab() {
		Activity guide = Robolectric.buildActivity(ZhiNanDetailsActivity.class, new Intent().putExtra("id", "25")).setup().get();
		waitUntil(() -> shows(guide, "高血压患者用药指南"));
		click(guide.findViewById(R.id.zhinan_details_xiazai));
		waitUntil(() -> "下载成功".equals(ShadowToast.getTextOfLatestToast()));
		// The "我的" tab's download entry asks for login when no user is set, as MainTabsTest shows
		// for the same entry, so a user id is set first; this static stays set for later tests.
		BaseActivity.USER_ID = "1";
		ContentActivity me = loadedTab("我的").get();
		click(me.findViewById(R.id.wo_rl_zhinan_yixiazai));
		Activity done = open(me);
		assertTrue(shows(done, "高血压患者用药指南"));
		clickRow(done.findViewById(R.id.yixiazai_list), "高血压患者用药指南");
		// A downloaded guide is handed to an outside viewer with ACTION_VIEW, so the test inspects
		// the intent instead of building a screen from it.
		Intent view = shadowOf(done).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The saved file is named after the guide's title inside a Medicine/zhinan folder.
		assertTrue(view.getData().getPath().endsWith("/Medicine/zhinan/高血压患者用药指南.html"));
	}

	@Test
	public void homeTilesAndNewsRows() {
		ContentActivity tab = loadedTab("治疗指南").get();
		tab.findViewById(R.id.rb_home).performClick();
		waitUntil(() -> shows(tab, "儿科"));
		click(tab.findViewById(R.id.fl_laoren));
		Activity old = open(tab);
		waitUntil(() -> shows(old, "老人服用降压药的五个注意事项"));
		// The elderly-tile list is filtered, so a news item from the general list must not appear.
		assertFalse(shows(old, "春季流感高发"));
		click(tab.findViewById(R.id.rl_erke));
		Activity dis = open(tab);
		waitUntil(() -> shows(dis, "儿科"));
		// The home page is a single ListView whose header holds the tiles, so the loop climbs
		// parents from a tile until it reaches that list.
		View home = tab.findViewById(R.id.rl_erke);
		while (!(home instanceof ListView))
			home = (View) home.getParent();
		((ListView) home).setSelection(2);
		waitUntil(() -> shows(tab, "退烧药不能随便混着吃"));
		clickRow((ListView) home, "退烧药不能随便混着吃");
		Activity news = open(tab);
		assertTrue(news instanceof XinWenXiangQingActivity);
		clickRow((ListView) home, "专题：科学用药");
		Activity topic = open(tab);
		waitUntil(() -> shows(topic, "不同人群用药各有讲究"));
		clickRow(topic.findViewById(R.id.listview), "老人服用降压药的五个注意事项");
		// A row inside a topic opens the news detail with that item's cjid extra.
		assertEquals("27004", open(topic).getIntent().getStringExtra("cjid"));
	}

	@Test
	public void newsListPagesAndSearches() {
		XinWenLieBiaoActivity list = Robolectric.buildActivity(XinWenLieBiaoActivity.class).setup().get();
		ListView lv = list.findViewById(R.id.listview);
		// A count of 12 is ten news rows plus the first and last positions, which are not news
		// rows: the loop in the next test skips them.
		waitUntil(() -> lv.getCount() == 12);
		assertFalse(list.progressDialog.isShowing());
		// Selecting the second-to-last position brings the "查看更多" footer on screen so find can
		// reach it.
		lv.setSelection(lv.getCount() - 2);
		waitUntil(() -> find(lv, "查看更多") != null);
		click(find(lv, "查看更多"));
		// One "more" page adds two rows here: 14 - 12 = 2.
		waitUntil(() -> lv.getCount() == 14);
		lv.setSelection(12);
		waitUntil(() -> shows(list, "男性熬夜后血压升高"));
		((EditText) list.findViewById(R.id.et_keyword)).setText("  ");
		click(list.findViewById(R.id.bt_search));
		assertEquals("请输入查询条件", ShadowToast.getTextOfLatestToast());
		((EditText) list.findViewById(R.id.et_keyword)).setText("男性");
		click(list.findViewById(R.id.bt_search));
		// 4 = two matching rows plus the two non-news positions, and both matches are checked by
		// title.
		waitUntil(() -> lv.getCount() == 4);
		assertTrue(shows(list, "男性胃病高发") && shows(list, "男性熬夜后血压升高"));
	}

	@Test
	public void moreAfterAKeywordSearchPagesOnThroughMatchesAndRefreshShowsAll() {
		java.util.List<Object> added = new java.util.ArrayList<Object>();
		// Eleven extra rows share the keyword, one more than the ten-row first page, so the search
		// result needs a "more" page; cjids 9101 to 9111 keep them apart from stock news.
		for (int i = 1; i <= 11; i++)
			added.add(new com.alibaba.fastjson.JSONObject().fluentPut("cjid", 9100 + i).fluentPut("cjtitle", "补钙常识" + i)
					.fluentPut("cjsrc", "健康报").fluentPut("photo", "/upload/news/1.jpg"));
		MedServer.table("news").addAll(added);
		try {
			XinWenLieBiaoActivity list = Robolectric.buildActivity(XinWenLieBiaoActivity.class).setup().get();
			ListView lv = list.findViewById(R.id.listview);
			waitUntil(() -> lv.getCount() == 12);
			((EditText) list.findViewById(R.id.et_keyword)).setText("补钙常识");
			click(list.findViewById(R.id.bt_search));
			waitUntil(() -> shows(list, "补钙常识1"));
			lv.setSelection(lv.getCount() - 2);
			waitUntil(() -> find(lv, "查看更多") != null);
			click(find(lv, "查看更多"));
			// 13 = 11 matches + 2 non-news positions: "more" after a search pages through the
			// matches, not through the whole table.
			assertEquals(13, lv.getCount());
			for (int i = 1; i < lv.getCount() - 1; i++)
				assertTrue(((com.telrafen.bean.XinWenBean) lv.getItemAtPosition(i)).getCjtitle().startsWith("补钙常识"));
			// onRefresh is called directly and drops the keyword, so the list returns to the
			// unfiltered first page of 12.
			list.onRefresh();
			settle();
			assertEquals(12, lv.getCount());
			assertFalse(((com.telrafen.bean.XinWenBean) lv.getItemAtPosition(1)).getCjtitle().startsWith("补钙常识"));
		} finally {
			// The same objects that were added are removed, leaving the news table as it was.
			MedServer.table("news").removeAll(added);
		}
	}

	@Test
	public void newsDetailFavouriteLikeShareAndRelated() {
		// Member 1010 is added only if missing, so running the test again leaves one such row.
		if (MedServer.find("member", "id", "1010") == null)
			MedServer.table("member").add(new com.alibaba.fastjson.JSONObject(java.util.Map.of("id", 1010)));
		BaseActivity.USER_ID = "1010";
		XinWenLieBiaoActivity list = Robolectric.buildActivity(XinWenLieBiaoActivity.class).setup().get();
		waitUntil(() -> shows(list, "退烧药不能随便混着吃"));
		clickRow(list.findViewById(R.id.listview), "退烧药不能随便混着吃");
		Activity news = open(list);
		waitUntil(() -> shows(news, "老年人感冒，这些药要慎用"));
		click(news.findViewById(R.id.title_iv_shoucang));
		waitUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertNotNull(MedServer.find("favourite", "memberid", "1010"));
		TextView likes = news.findViewById(R.id.txtLike);
		// The like count is read before the tap so the check after it holds for any starting
		// number, for example 5 becoming 6.
		int before = Integer.parseInt(likes.getText().toString());
		click(news.findViewById(R.id.imgLike));
		waitUntil(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(String.valueOf(before + 1), likes.getText().toString());
		click(news.findViewById(R.id.jibing_fenxiang));
		Intent share = shadowOf(news).getNextStartedActivity();
		// Sharing starts a chooser whose EXTRA_INTENT carries the text, and the news title must be
		// in that text.
		assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("退烧药不能随便混着吃"));
		clickRow(news.findViewById(R.id.newslist), "老年人感冒，这些药要慎用");
		assertEquals("27010", open(news).getIntent().getStringExtra("cjid"));
	}

	@Test
	public void failedRequestClosesSpinner() {
		// The original endpoints are kept so the finally block can put them back.
		MedServer.Endpoint list = MedServer.ENDPOINTS.get("newslist_2016.jsp"), topic = MedServer.ENDPOINTS.get("newstopiclist.jsp");
		MedServer.ENDPOINTS.put("newslist_2016.jsp", p -> { throw new IllegalStateException("down"); });
		// The topic endpoint gets the same throwing lambda, so both screens see a failed request.
		MedServer.ENDPOINTS.put("newstopiclist.jsp", MedServer.ENDPOINTS.get("newslist_2016.jsp"));
		try {
			XinWenLieBiaoActivity news = Robolectric.buildActivity(XinWenLieBiaoActivity.class).setup().get();
			waitUntil(() -> "网络连接错误".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(news.progressDialog.isShowing());
			// Resetting the toast keeps the second wait from passing on the first screen's toast.
			ShadowToast.reset();
			XinWenTopicActivity t = Robolectric.buildActivity(XinWenTopicActivity.class, new Intent().putExtra("cjid", "27003")).setup().get();
			waitUntil(() -> "网络连接错误".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(t.progressDialog.isShowing());
		} finally {
			MedServer.ENDPOINTS.put("newslist_2016.jsp", list);
			MedServer.ENDPOINTS.put("newstopiclist.jsp", topic);
		}
	}

	// helpers: the user's taps and the screens they open

	private static void click(View v) {
		// find returns null when no view shows the text, so the failure names the missing tap
		// target.
		assertNotNull("nothing to tap", v);
		// Text views are usually inside a clickable container, so the tap goes to the nearest
		// ancestor that has a click listener; some ancestor must have one.
		while (!v.hasOnClickListeners())
			v = (View) v.getParent();
		v.performClick();
		settle();
	}

	private static void clickRow(ListView lv, String text) {
		// Only attached children are scanned, so a row that is scrolled off screen is not found
		// and callers scroll first.
		for (int i = 0; i < lv.getChildCount(); i++)
			if (find(lv.getChildAt(i), text) != null) {
				// Child indexes count from the first visible row: with first visible position 3,
				// child 2 is adapter position 5, which performItemClick and getItemIdAtPosition
				// both need.
				int pos = lv.getFirstVisiblePosition() + i;
				lv.performItemClick(lv.getChildAt(i), pos, lv.getItemIdAtPosition(pos));
				settle();
				return;
			}
		throw new AssertionError("no row " + text);
	}

	@Test
	public void aRefreshEmptiesTheShownRowsUntilItsAnswerComes() {
		XinWenLieBiaoActivity news = Robolectric.buildActivity(XinWenLieBiaoActivity.class).setup().get();
		ListView lv = news.findViewById(R.id.listview);
		waitUntil(() -> shows(lv, "春季流感高发"));
		// While the monitor is held the refresh's request cannot be answered, so the assertion
		// sees the list as it is before any reply.
		synchronized (MedServer.class) { // the backend is slow to answer
			pull(lv);
			// Idling runs only work already queued on the main looper; the reply cannot arrive
			// until the synchronized block ends.
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(shows(lv, "春季流感高发"));
		}
		waitUntil(() -> shows(lv, "春季流感高发"));

		XinWenTopicActivity t = Robolectric.buildActivity(XinWenTopicActivity.class, new Intent().putExtra("cjid", "27003")).setup().get();
		ListView tl = t.findViewById(R.id.listview);
		waitUntil(() -> shows(tl, "老人服用降压药的五个注意事项"));
		synchronized (MedServer.class) {
			pull(tl);
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(shows(tl, "老人服用降压药的五个注意事项"));
		}
		waitUntil(() -> shows(tl, "老人服用降压药的五个注意事项"));
	}

	@Test
	public void aFailedMoreIsTriedAgainForTheSamePage() {
		XinWenLieBiaoActivity list = Robolectric.buildActivity(XinWenLieBiaoActivity.class).setup().get();
		ListView lv = list.findViewById(R.id.listview);
		waitUntil(() -> lv.getCount() == 12);
		lv.setSelection(lv.getCount() - 2);
		waitUntil(() -> find(lv, "查看更多") != null);
		MedServer.Endpoint news = MedServer.ENDPOINTS.get("newslist_2016.jsp");
		MedServer.ENDPOINTS.put("newslist_2016.jsp", p -> { throw new IllegalStateException("down"); });
		try {
			click(find(lv, "查看更多"));
			assertEquals("网络连接错误", toast());
		} finally {
			MedServer.ENDPOINTS.put("newslist_2016.jsp", news);
		}
		click(find(lv, "查看更多"));
		// 14 is the count that one successful "more" reaches, so the failed page was asked for
		// again rather than skipped or added twice.
		assertEquals(14, lv.getCount());
	}

	@Test
	public void diseaseGuidesTabRefreshFailingOrLeftBeforeItsAnswer() {
		Activity dis = Robolectric.buildActivity(JibingZonglanActivity.class, new Intent().putExtra("id", "11")).setup().get();
		settle();
		dis.findViewById(R.id.jibing_zonglan_rb_zhinan).performClick();
		waitUntil(() -> shows(dis, "感冒用药选购指南"));
		MedServer.Endpoint guides = MedServer.ENDPOINTS.get("guidelist_fordisease.jsp");
		MedServer.ENDPOINTS.put("guidelist_fordisease.jsp", p -> { throw new IllegalStateException("down"); });
		try {
			View l = dis.findViewById(R.id.med_lists);
			// With the endpoint failing, the pull shows the "正在刷新" header and settling the failure
			// must take it away again.
			pull(l);
			assertTrue(shows(l, "正在刷新"));
			settle();
			assertFalse(shows(l, "正在刷新"));
			// A second disease screen is set up while the endpoint still fails; the good endpoint
			// is put back before hold intercepts it.
			ActivityController<JibingZonglanActivity> c = Robolectric.buildActivity(JibingZonglanActivity.class, new Intent().putExtra("id", "12")).setup();
			settle();
			MedServer.ENDPOINTS.put("guidelist_fordisease.jsp", guides);
			// hold returns a latch that keeps the guide-list reply back until it is counted down.
			java.util.concurrent.CountDownLatch answer = hold(false, "guidelist_fordisease.jsp");
			c.get().findViewById(R.id.jibing_zonglan_rb_zhinan).performClick();
			// The screen is destroyed while its request is outstanding, and the reply is released
			// only afterwards; the test passes if delivering it raises nothing.
			c.pause().stop().destroy();
			answer.countDown();
			settle();
		} finally {
			MedServer.ENDPOINTS.put("guidelist_fordisease.jsp", guides);
		}
	}
}

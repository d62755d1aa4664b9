/*
 * Covers finding drugs: category lists cached on first load that lead to a paged, filterable drug
 * list and a drug screen; search with suggestions, history, mixed results and more pages; direct
 * and empty searches; and answers that come late, twice or fail. Lists page through a "查看更多"
 * footer, and rows are counted without headers or footers. Where more than a page is needed,
 * addDrugs puts twelve drugs into the drug table and removeDrugs takes them out in finally.
 * Endpoints held or replaced are put back before a test ends.
 */
package com.telrafen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.app.FragmentActivity;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;

import com.caldador.medicine.R;
import com.telrafen.activity.MedicineDetailsPagerActivity;
import com.telrafen.activity.MedicineListActivity;
import com.telrafen.activity.SearchListActivity;
import com.telrafen.activity.SearchNewActivity;
import com.telrafen.activity.SouSuoActivity;
import com.telrafen.activity.TongShiYingZhengActivity;
import com.telrafen.activity.ZhiNanYaoPinActivity;
import com.telrafen.fragment.disease.JiBingSearchListFragment;
import com.telrafen.fragment.disease.YaoPinFragment;
import com.telrafen.fragment.YaopinFragment;
import com.telrafen.content.ContentActivity;

import host.Harness;
import medserver.MedServer;

public class DrugSearchTest extends Harness {

	/** Taps the shown row of a list that holds the text, as a finger does. */
	private static void tap(ListView l, String text) {
		// Only rows on screen are searched; a row with its own click listener is clicked directly,
		// otherwise the list gets an item click at the row's adapter position, the first visible
		// position plus the child index.
		for (int i = 0; i < l.getChildCount(); i++) {
			View row = l.getChildAt(i);
			if (shows(row, text)) {
				if (row.hasOnClickListeners())
					row.performClick();
				else
					l.performItemClick(row, l.getFirstVisiblePosition() + i, 0);
				return;
			}
		}
		fail("no row " + text);
	}

	/** Builds the screen the activity started, checking it is the expected one. */
	private static <T extends Activity> ActivityController<T> go(Activity a, Class<T> c) {
		// next checks that the started intent targets c before the screen is built from it.
		return Robolectric.buildActivity(c, next(a, c)).setup();
	}

	/** Taps the list's "查看更多" footer. */
	private static void more(ListView l) {
		((ViewGroup) l.getAdapter().getView(l.getCount() - 1, null, l)).getChildAt(0).performClick();
	}

	private static int rows(ListView l) {
		// With one header, one footer and 12 entries in all, 10 data rows remain.
		return l.getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	private static void expect(ListView l, int rows) {
		// Settling after the count is reached lets the rest of that answer's work finish.
		waitUntil(() -> rows(l) == rows);
		settle();
	}

	/** Twelve more drugs in category 102 (解热镇痛药), prescription only, named 试剂片N: more than a page. */
	private static List<JSONObject> addDrugs() {
		List<JSONObject> r = new ArrayList<JSONObject>();
		for (int i = 1; i <= 12; i++) {
			// Each clone keeps drug 3's other fields and differs in its id, 9001 to 9012, its name
			// and its otc value.
			JSONObject d = (JSONObject) MedServer.find("drug", "id", 3).clone();
			d.put("id", 9000 + i);
			d.put("commonname", "试剂片" + i);
			d.put("otc", "cfy");
			r.add(d);
		}
		// The table is changed under the MedServer.class lock the other tests take.
		synchronized (MedServer.class) {
			MedServer.table("drug").addAll(r);
		}
		return r;
	}

	private static void removeDrugs(List<JSONObject> r) {
		synchronized (MedServer.class) {
			MedServer.table("drug").removeAll(r);
		}
	}

	@Test
	public void categoryToFilteredPagedListToDrug() {
		// a fresh app process: no categories cached yet
		GlobalVariable.group_temp_xiyao.clear();
		GlobalVariable.child_temp_xiyao.clear();
		GlobalVariable.group_temp_zhinan.clear();
		GlobalVariable.child_temp_zhinan.clear();
		List<JSONObject> extra = addDrugs();
		try {
			HomeActivity_P home = Robolectric.buildActivity(HomeActivity_P.class).setup().get();
			home.findViewById(R.id.R_id_prl1).performClick();
			ActivityController<ContentActivity> c1 = go(home, ContentActivity.class);
			ListView cats = c1.get().findViewById(R.id.yaopin_list);
			View guides = c1.get().findViewById(R.id.zhinan_list);
			// Both the drug categories and the guide categories must have loaded.
			waitUntil(() -> shows(cats, "感冒发热") && shows(guides, "内科"));
			settle();
			// Guide categories do not leak into the drug category list.
			assertFalse(shows(cats, "内科"));
			c1.get().findViewById(R.id.yaopin_fg_ZCY).performClick();
			waitUntil(() -> shows(cats, "补益类"));
			// The first content screen is stopped, so the second opening runs on the categories
			// cached by the first.
			c1.pause().stop();

			home.findViewById(R.id.R_id_prl1).performClick();
			ActivityController<ContentActivity> cc = go(home, ContentActivity.class);
			ListView cached = cc.get().findViewById(R.id.yaopin_list);
			settle();
			// The cached categories show without waiting; tapping a group and then its child opens
			// the drug list.
			tap(cached, "感冒发热");
			settle();
			tap(cached, "解热镇痛药");
			cc.pause().stop();
			MedicineListActivity m = open(cc.get(), MedicineListActivity.class);
			ListView l = m.findViewById(R.id.med_lists);
			// A first page of 10, then 4 more: 14 drugs in this category once the twelve are
			// added.
			expect(l, 10);
			assertTrue(shows(l, "对乙酰氨基酚片"));
			more(l);
			expect(l, 14);

			m.findViewById(R.id.shaixuan_tv).performClick();
			((CheckBox) m.findViewById(R.id.checkBox1)).setChecked(true);
			// With the first box checked, paging ends at 12 rows, the number of added drugs with
			// otc "cfy", and 对乙酰氨基酚片 is gone.
			m.findViewById(R.id.bt_shaixuan).performClick();
			expect(l, 10);
			assertTrue(shows(l, "试剂片1"));
			assertFalse(shows(l, "对乙酰氨基酚片"));
			more(l);
			expect(l, 12);

			tap(l, "试剂片2");
			MedicineDetailsPagerActivity d = open(m, MedicineDetailsPagerActivity.class);
			waitUntil(() -> shows(d, "试剂片2"));
			settle();
			d.findViewById(R.id.tv_tsyz).performClick();
			ListView same = open(d, TongShiYingZhengActivity.class).findViewById(R.id.yaopin_list);
			// The same-indication list also loads for an added drug.
			waitUntil(() -> same.getCount() > 1);
			// The category screen comes back to the front and still answers taps, loading 胃药 under
			// 消化系统.
			cc.restart().resume();
			settle();
			tap(cached, "消化系统");
			waitUntil(() -> shows(cached, "胃药"));
		} finally {
			removeDrugs(extra);
		}
	}

	/** Taps the shown view with the id inside a list's rows, scrolled to the end. */
	private static void tapIn(ListView l, int id) {
		// Selecting the last position scrolls the list so its end rows are laid out before they
		// are searched.
		l.setSelection(l.getCount() - 1);
		settle();
		for (int i = 0; i < l.getChildCount(); i++) {
			View v = l.getChildAt(i).findViewById(id);
			// Only a shown view counts, so hidden copies in other rows are skipped.
			if (v != null && v.getVisibility() == View.VISIBLE) {
				v.performClick();
				return;
			}
		}
		fail("no view shown");
	}

	private static ListView list(FragmentActivity a, Class<?> fragment) {
		return fragmentView(a, fragment).findViewById(R.id.med_lists);
	}

	@Test
	public void searchWithSuggestionsHistoryResultsAndMore() {
		List<JSONObject> extra = addDrugs();
		try {
			ContentActivity c = loadedTab("药品分类").get();
			c.findViewById(R.id.rb_home).performClick();
			c.findViewById(R.id.home_rl).performClick();
			SearchNewActivity s = open(c, SearchNewActivity.class);
			((EditText) s.findViewById(R.id.search)).setText("感冒");
			waitUntil(() -> shows(s.findViewById(R.id.sousuo), "999感冒灵"));
			s.findViewById(R.id.find).performClick();
			SouSuoActivity r = open(s, SouSuoActivity.class);
			ListView l = r.findViewById(R.id.list);
			waitUntil(() -> shows(l, "感冒") && shows(l, "对乙酰氨基酚片"));
			settle();
			// A disease row opens disease 11 and a drug row opens drug 1.
			tap(l, "感冒");
			assertEquals("11", shadowOf(r).getNextStartedActivity().getStringExtra("id"));
			tap(l, "对乙酰氨基酚片");
			assertEquals("1", shadowOf(r).getNextStartedActivity().getStringExtra("id"));

			SearchNewActivity s2 = Robolectric.buildActivity(SearchNewActivity.class).setup().get();
			ListView h = s2.findViewById(R.id.lsss);
			// The earlier search was kept as history, with an entry to clear it.
			assertTrue(shows(h, "清除搜索历史记录"));
			tap(h, "感冒");
			SouSuoActivity r2 = open(s2, SouSuoActivity.class);
			ListView l2 = r2.findViewById(R.id.list);
			// The history search gives 8 list entries in all.
			waitUntil(() -> l2.getCount() == 8);
			settle();
			tapIn(l2, R.id.ll_more_yp);
			ZhiNanYaoPinActivity z = open(r2, ZhiNanYaoPinActivity.class);
			ListView drugs = list(z, YaoPinFragment.class);
			expect(drugs, 10);
			more(drugs);
			expect(drugs, 16);
			z.findViewById(R.id.yaopin_fg_ZCY).performClick();
			// 16 drugs of both kinds match; one is on the Chinese medicine tab, so the Western tab
			// pages to 15.
			expect(drugs, 1);
			assertTrue(shows(drugs, "感冒灵颗粒"));
			z.findViewById(R.id.yaopin_fg_XY).performClick();
			expect(drugs, 10);
			more(drugs);
			expect(drugs, 15);
			z.findViewById(R.id.shaixuan_tv).performClick();
			((CheckBox) z.findViewById(R.id.checkBox1)).setChecked(true);
			z.findViewById(R.id.bt_shaixuan).performClick();
			// The filter again drops 对乙酰氨基酚片, and 试剂片1 opens as drug 9001.
			expect(drugs, 10);
			assertFalse(shows(drugs, "对乙酰氨基酚片"));
			tap(drugs, "试剂片1");
			assertEquals("9001", shadowOf(z).getNextStartedActivity().getStringExtra("id"));
			// The disease tab lists 感冒, which opens disease 11.
			z.findViewById(R.id.title_rb2).performClick();
			settle();
			ListView diseases = list(z, JiBingSearchListFragment.class);
			waitUntil(() -> shows(diseases, "感冒"));
			tap(diseases, "感冒");
			assertEquals("11", shadowOf(z).getNextStartedActivity().getStringExtra("id"));
		} finally {
			removeDrugs(extra);
		}
	}

	@Test
	public void directSearchesAndEmptyQuery() {
		HomeActivity_P home = Robolectric.buildActivity(HomeActivity_P.class).setup().get();
		settle();
		home.findViewById(R.id.home_bt_search).performClick();
		// An empty query is refused with a toast and starts nothing.
		assertEquals("请输入要查询的内容", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(home).getNextStartedActivity());
		((EditText) home.findViewById(R.id.et_home)).setText("板蓝根");
		home.findViewById(R.id.home_bt_search).performClick();
		ListView l = list(open(home, ZhiNanYaoPinActivity.class), YaoPinFragment.class);
		waitUntil(() -> shows(l, "板蓝根颗粒"));

		ContentActivity c = loadedTab("药品分类").get();
		((EditText) c.findViewById(R.id.title_et)).setText("阿胶");
		c.findViewById(R.id.title_iv_search).performClick();
		ListView l2 = list(open(c, ZhiNanYaoPinActivity.class), YaoPinFragment.class);
		waitUntil(() -> shows(l2, "复方阿胶浆"));

		SearchNewActivity s = Robolectric.buildActivity(SearchNewActivity.class).setup().get();
		// Reset so an earlier toast is not read as this screen's answer.
		ShadowToast.reset();
		s.findViewById(R.id.find).performClick();
		assertEquals("请输入要查询的内容", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(s).getNextStartedActivity());
	}

	@Test
	public void drugCategoriesLoadedTwiceOnASlowNetworkAreListedOnce() {
		MedServer.Endpoint types = MedServer.ENDPOINTS.get("drugtype.jsp");
		// The category answer is held so the tab can be opened twice while it is pending.
		CountDownLatch answer = hold(false, "drugtype.jsp");
		try {
			GlobalVariable.group_temp_xiyao.clear();
			GlobalVariable.child_temp_xiyao.clear();
			tab("药品分类");
			tab("药品分类"); // opened again before the first answer has come
			answer.countDown();
			settle();
		} finally {
			MedServer.ENDPOINTS.put("drugtype.jsp", types);
		}
		ExpandableListView l = fragmentView(tab("药品分类").get(), YaopinFragment.class).findViewById(R.id.yaopin_list);
		// The group count must equal the drug_type rows flagged "xy"; an answer listed twice would
		// double it.
		assertEquals(MedServer.table("drug_type").stream().filter(t -> "xy".equals(((JSONObject) t).getString("flag"))).count(),
				l.getExpandableListAdapter().getGroupCount());
	}

	/** 查看更多 while the backend is down, then again once it is back: the footer is free and the next page comes. */
	private static void moreAfterAFailure(ListView l, int rows) {
		MedServer.Endpoint drugs = MedServer.ENDPOINTS.get("druglist2.jsp");
		// The page request throws while the footer is tapped; the endpoint is restored in finally
		// after the error toast.
		MedServer.ENDPOINTS.put("druglist2.jsp", p -> { throw new IllegalStateException("down"); });
		try {
			ShadowToast.reset();
			more(l);
			waitUntil(() -> "服务器异常".equals(toast()));
		} finally {
			MedServer.ENDPOINTS.put("druglist2.jsp", drugs);
		}
		// The same footer answers again and loads the page that failed.
		more(l);
		expect(l, rows);
	}

	@Test
	public void aFailedLoadMoreIsTriedAgainForTheSamePage() {
		List<JSONObject> extra = addDrugs();
		try {
			MedicineListActivity m = Robolectric.buildActivity(MedicineListActivity.class, new Intent().putExtra("id", "102")).setup().get();
			ListView l = m.findViewById(R.id.med_lists);
			expect(l, 10);
			// Category 102 pages from 10 to 14 rows; the search for 试剂片 later pages from 10 to 12.
			moreAfterAFailure(l, 14);

			HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
			type(home, R.id.et_home, "试剂片");
			home.findViewById(R.id.home_bt_search).performClick();
			ListView found = open(home, SearchListActivity.class).findViewById(R.id.med_lists);
			expect(found, 10);
			moreAfterAFailure(found, 12);
		} finally {
			removeDrugs(extra);
		}
	}

	@Test
	public void anotherDrugTypeEmptiesTheListAndALateAnswerOfTheFormerIsDropped() {
		List<JSONObject> extra = addDrugs();
		try {
			HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
			type(home, R.id.et_home, "感冒");
			home.findViewById(R.id.home_bt_search).performClick();
			SearchListActivity s = open(home, SearchListActivity.class);
			ListView l = s.findViewById(R.id.med_lists);
			expect(l, 10);
			synchronized (MedServer.class) { // the backend is slow to answer
				// While the lock is held, switching to the Chinese medicine tab empties the list
				// at once.
				s.findViewById(R.id.yaopin_fg_ZCY).performClick();
				shadowOf(Looper.getMainLooper()).idle();
				assertFalse(shows(l, "对乙酰氨基酚片"));
				// Cancelling the spinner lets the Western tab be chosen while the first answer is
				// still pending.
				s.progressDialog.cancel();
				s.findViewById(R.id.yaopin_fg_XY).performClick();
			}
			settle();
			// Once the lock is released, the list holds 10 Western rows and nothing from the late
			// Chinese medicine answer.
			assertEquals(10, rows(l));
			assertFalse(shows(l, "感冒灵颗粒"));
		} finally {
			removeDrugs(extra);
		}
	}

	@Test
	public void suggestionsGoWhenTheTextHasNone() {
		SearchNewActivity s = Robolectric.buildActivity(SearchNewActivity.class).setup().get();
		ListView words = s.findViewById(R.id.sousuo);
		type(s, R.id.search, "感冒");
		waitUntil(() -> shows(words, "999感冒灵"));
		type(s, R.id.search, "感冒了");
		settle();
		// "感冒了" has no suggestions, so the former ones must be removed rather than left in place.
		assertFalse(shows(words, "999感冒灵"));
	}

	@Test
	public void diseaseResultsPulledToRefreshDropTheirOldRows() {
		ZhiNanYaoPinActivity z = Robolectric.buildActivity(ZhiNanYaoPinActivity.class, new Intent().putExtra("query", "感冒").putExtra("flag", "疾病")).setup().get();
		settle();
		ListView l = list(z, JiBingSearchListFragment.class);
		assertTrue(shows(l, "感冒"));
		MedServer.Endpoint diseases = MedServer.ENDPOINTS.get("diseaselist.jsp");
		CountDownLatch answer = hold(false, "diseaselist.jsp");
		try {
			// Pulling while the answer is held clears the old rows at once; they come back only
			// after the latch is released.
			pull(l);
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(shows(l, "感冒"));
		} finally {
			answer.countDown();
			MedServer.ENDPOINTS.put("diseaselist.jsp", diseases);
		}
		waitUntil(() -> shows(l, "感冒"));
	}
}

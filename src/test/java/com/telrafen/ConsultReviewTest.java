/*
 * Drives the consultation and review flows on the screen of drug "3" and checks that what was
 * written comes back under the Me tab. Each test puts a fresh member into the MedServer member
 * table and sets BaseActivity.USER_ID to it, so the member's lists start empty and the one-row
 * counts hold. The answer to a question is written straight into its consult row between asking
 * and reading.
 */
package com.telrafen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.alibaba.fastjson.JSONObject;
import com.caldador.medicine.R;
import com.telrafen.activity.*;
import com.telrafen.content.ContentActivity;
import com.telrafen.fragment.medicine.MedicineDetail_4_Fragment;

import host.Harness;
import medserver.MedServer;

public class ConsultReviewTest extends Harness {

	/** A new member of our own, logged in as the login screen leaves it (USER_ID). */
	private static void login() {
		// Reading the highest id and adding the row happen under one lock on MedServer.class, the
		// lock the other tests also take, so two callers cannot both claim the same next id.
		synchronized (MedServer.class) {
			// With a highest id of 41 the new member gets id 42 and username "137000042".
			int id = max("member", "id");
			JSONObject m = new JSONObject();
			m.put("id", id + 1);
			m.put("username", "1370000" + (id + 1));
			m.put("password", "123456");
			MedServer.table("member").add(m);
			BaseActivity.USER_ID = String.valueOf(id + 1);
		}
	}

	/**
	 * Clicks a row of the loaded Me tab and hands back that tab's activity, so the caller can look
	 * up the screen the row started.
	 */
	private static Activity meRow(int row) {
		ContentActivity me = loadedTab("我的").get();
		me.findViewById(row).performClick();
		return me;
	}

	@Test
	public void askFromDrugScreenThenListAndDetailFromMeTab() {
		MedicineDetailsPagerActivity drug = Robolectric.buildActivity(MedicineDetailsPagerActivity.class, new Intent().putExtra("id", "3")).setup().get();
		settle();
		drug.findViewById(R.id.medicine_details_zixun).performClick();
		// Before any login the button only toasts and starts the login screen, which next checks;
		// the test then logs in directly rather than through that screen.
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		next(drug, loginActivity.class);
		login();
		drug.findViewById(R.id.medicine_details_zixun).performClick();
		ZiXunActivity ask = open(drug, ZiXunActivity.class);
		// The count is taken before submitting, so the check is relative and holds whatever
		// consults other tests have added.
		int consults = MedServer.table("consult").size();
		ask.findViewById(R.id.zixun_bt_submit).performClick();
		// An empty message is refused with a toast before anything is sent.
		assertEquals("请输入咨询的内容", ShadowToast.getTextOfLatestToast());
		((EditText) ask.findViewById(R.id.zixun_ed_msg)).setText("一天最多吃几粒？");
		ask.findViewById(R.id.zixun_bt_submit).performClick();
		waitUntil(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(consults + 1, MedServer.table("consult").size());
		// Gives the question an answer in its backend row, so the detail screen has one to show.
		MedServer.find("consult", "content", "一天最多吃几粒？").put("answer", "每日不超过4粒。");

		ZiXunActivity list = open(meRow(R.id.wo_rl_zixun), ZiXunActivity.class);
		waitUntil(() -> shows(list, "一天最多吃几粒？"));
		assertTrue(shows(list, "布洛芬缓释胶囊"));
		ListView lv = list.findViewById(R.id.zixun_list);
		// Exactly one row: the member was made by this test and has asked only this question.
		assertEquals(1, lv.getCount());
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		ZiXunDetailActivity detail = open(list, ZiXunDetailActivity.class);
		waitUntil(() -> shows(detail, "每日不超过4粒。"));
		assertTrue(shows(detail.findViewById(R.id.yaopin_details_title_tv), "布洛芬缓释胶囊"));
		assertTrue(shows(detail.findViewById(R.id.zixun_detail_wenti), "一天最多吃几粒？"));
	}

	@Test
	public void reviewWrittenOnDrugCommentsTabShowsInMyReviews() {
		login();
		MedicineDetailsPagerActivity d = Robolectric.buildActivity(MedicineDetailsPagerActivity.class, new Intent().putExtra("id", "3")).setup().get();
		settle();
		for (Fragment f : d.getSupportFragmentManager().getFragments())
			if (f instanceof MedicineDetail_4_Fragment)
				f.getView().findViewById(R.id.bt_bottom).performClick();
		// The comments tab starts the review screen for a result; the test builds that screen
		// itself from the captured intent.
		IntentForResult r = shadowOf(d).getNextStartedActivityForResult();
		PingjiaNewActivity p = Robolectric.buildActivity(PingjiaNewActivity.class, r.intent).setup().get();
		((RatingBar) p.findViewById(R.id.rb1)).setRating(4);
		((EditText) p.findViewById(R.id.content)).setText("吃了两天就不疼了");
		p.findViewById(R.id.tj_btn).performClick();
		// Submitting finishes the screen once the review is accepted, so finishing is the signal
		// to go on.
		waitUntil(p::isFinishing);

		MyPingJiaListActivity mine = open(meRow(R.id.wo_rl_pingjia), MyPingJiaListActivity.class);
		waitUntil(() -> shows(mine, "吃了两天就不疼了"));
		assertTrue(shows(mine, "【药品】：布洛芬缓释胶囊"));
		// The rating of 4 set on the bar is shown as "疗效4.0".
		assertTrue(shows(mine, "疗效4.0"));
		assertEquals(1, ((ListView) mine.findViewById(R.id.lv_pingjia)).getCount());
	}
}

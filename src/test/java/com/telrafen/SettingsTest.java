/*
 * Robolectric tests of the settings screen, each reaching it the way a user does through
 * settings() and then checking what the app shows once MedServer has answered. Harness does the
 * plumbing: open builds the activity the previous one started, waitUntil pumps the main looper
 * until an HTTP callback has produced its toast or text, and settle waits for the backend to go
 * quiet. The update check reuses StartTest.offerAndDownload, and the share step reuses
 * MainTabsTest.sharesTheApp. The app_version row is shared backend state, so the update test puts
 * it back in finally.
 */
package com.telrafen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import com.alibaba.fastjson.JSONObject;
import com.caldador.medicine.R;
import com.telrafen.activity.*;
import com.telrafen.content.ContentActivity;

import android.net.Uri;
import android.widget.EditText;
import host.Harness;
import medserver.MedServer;

public class SettingsTest extends Harness {

	/** Settings as the user opens it: the "我" tab, then 设置. */
	private static SettingActivity settings() {
		ContentActivity c = tab("我的").get();
		// The click only records a started intent; open asserts that it names SettingActivity and
		// builds it, and settle lets the screen's startup requests finish before any test taps it.
		c.findViewById(R.id.wo_rl_yaodian_shezhi).performClick();
		SettingActivity s = open(c, SettingActivity.class);
		settle();
		return s;
	}

	@Test
	public void updateCheckSaysLatestOrDownloadsAndInstallsTheNewVersion() {
		SettingActivity s = settings();
		// Clearing old toasts means the wait below can only be met by the toast that this click
		// produces.
		ShadowToast.reset();
		s.findViewById(R.id.setting_update).performClick();
		waitUntil(() -> "版本已是最新".equals(ShadowToast.getTextOfLatestToast()));
		// With id 14 the check answered 版本已是最新; with 15 the same click is expected to bring up the
		// update dialog that offerAndDownload waits for, and finally restores 14 for later tests.
		JSONObject v = MedServer.table("app_version").getJSONObject(0);
		v.put("id", "15");
		try {
			s.findViewById(R.id.setting_update).performClick();
			String apk = StartTest.offerAndDownload();
			waitUntil(() -> shadowOf(s).peekNextStartedActivity() != null);
			assertEquals(Uri.fromFile(new java.io.File(apk)), shadowOf(s).getNextStartedActivity().getData());
			assertEquals("文件下载成功", ShadowToast.getTextOfLatestToast());
		} finally {
			v.put("id", "14");
		}
	}

	@Test
	public void aboutAndCooperationShowTheirPagesAndShareOffersTheApp() {
		SettingActivity s = settings();
		s.findViewById(R.id.setting_guanyuwomen).performClick();
		SettingDetailActivity about = open(s, SettingDetailActivity.class);
		// The body text comes from the backend, so it is waited for; the title is already in place
		// by then.
		waitUntil(() -> shows(about, "黄药师为您提供药品说明书"));
		assertTrue(shows(about, "关于我们"));
		// The settings activity is still the one whose started intents are read, so each button's
		// screen is taken from s in turn.
		s.findViewById(R.id.setting_shangwuhezuo).performClick();
		SettingDetailActivity deal = open(s, SettingDetailActivity.class);
		waitUntil(() -> shows(deal, "010-88886666"));
		assertTrue(shows(deal, "商务合作"));
		s.findViewById(R.id.setting_fenxiang).performClick();
		MainTabsTest.sharesTheApp(s);
	}

	@Test
	public void feedbackNeedsLoginAndTextThenIsStored() {
		SettingActivity s = settings();
		s.findViewById(R.id.setting_fankui).performClick();
		FanKuiActivity f = open(s, FanKuiActivity.class);
		EditText text = (EditText) f.findViewById(R.id.et_fankui);
		text.setText("希望增加药品比价");
		// Harness.install has left USER_ID empty, so the submit is refused at once and the login
		// screen is started.
		f.findViewById(R.id.bt_submit).performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		next(f, loginActivity.class);

		// Setting the id directly counts as member 1 being logged in without going through the
		// login screen.
		BaseActivity.USER_ID = "1";
		// Text of only spaces counts as empty.
		text.setText("  ");
		f.findViewById(R.id.bt_submit).performClick();
		assertEquals("请输入需要反馈的内容...", ShadowToast.getTextOfLatestToast());
		// The row count before the submit is the index at which the new feedback row must land.
		int rows = MedServer.table("feedback").size();
		text.setText("希望增加药品比价");
		f.findViewById(R.id.bt_submit).performClick();
		waitUntil(() -> "反馈提交成功".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject row = MedServer.table("feedback").getJSONObject(rows);
		assertEquals("1", row.getString("memberid"));
		assertEquals("希望增加药品比价", row.getString("content"));
	}
}

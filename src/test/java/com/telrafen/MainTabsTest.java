/*
 * Robolectric tests of ContentActivity's five-page pager, its bottom radio bar and title bar, the
 * home and "me" pages, the exit path and startup reporting, using the MedServer backend. showsPage
 * checks one page's state at a time: pager index, checked radio button and title bar. The "me"
 * test first taps every entry while logged out, then signs in and taps them again, using parallel
 * arrays of view ids and expected screens. The last test clears static category caches and fills
 * SharedPreferences to mimic a fresh process with a saved account.
 */
package com.telrafen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.caldador.medicine.R;
import com.telrafen.activity.*;
import com.telrafen.content.ContentActivity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.*;
import host.Harness;
import medserver.MedServer;

public class MainTabsTest extends Harness {

	/** The page shown, its tab checked and the title bar's text (null: bar hidden). */
	private static void showsPage(ContentActivity c, int page, int tab, String title) {
		// Page indexes used below: 0 home, 1 drugs, 2 guides, 3 nearby, 4 me.
		assertEquals(page, ((ViewPager) c.findViewById(R.id.content)).getCurrentItem());
		assertTrue(((RadioButton) c.findViewById(tab)).isChecked());
		assertEquals(title == null ? View.GONE : View.VISIBLE, c.findViewById(me.iwf.photopicker.R.id.title).getVisibility());
		if (title != null)
			assertEquals(title, ((TextView) c.findViewById(R.id.title_tv)).getText().toString());
	}

	@Test
	public void bottomBarAndSwipesSwitchPagesWithTheirTitleBars() {
		// A tab chosen by its label opens on its own page; here that is page 1.
		ContentActivity c = tab("药品分类").get();
		showsPage(c, 1, R.id.rb_yaopin, "黄药师");
		c.findViewById(R.id.rb_wo).performClick();
		showsPage(c, 4, R.id.rb_wo, "我");
		c.findViewById(R.id.rb_fujin).performClick();
		showsPage(c, 3, R.id.rb_fujin, "附近");
		c.findViewById(R.id.rb_home).performClick();
		showsPage(c, 0, R.id.rb_home, null);
		ViewPager pager = (ViewPager) c.findViewById(R.id.content);
		// Swiping the pager also checks the matching radio button, so bar and pager stay in step
		// in both directions.
		pager.setCurrentItem(2, true);
		showsPage(c, 2, R.id.rb_zhinan, "黄药师");
		((EditText) c.findViewById(R.id.title_et)).setText("感冒");
		c.findViewById(R.id.title_iv_search).performClick();
		// A search from the guides page asks the search screen for target "疾病".
		assertEquals("疾病", next(c, SearchListActivity.class).getStringExtra("target"));
		pager.setCurrentItem(1, true);
		showsPage(c, 1, R.id.rb_yaopin, "黄药师");
	}

	@Test
	public void homeTabShowsBannerTilesAndNewsAndSearches() {
		ContentActivity c = tab("治疗指南").get();
		c.findViewById(R.id.rb_home).performClick();
		// The wait also covers a tag on a tile, so the tiles are filled before one is tapped; the
		// child-care tile then sends disease id "2".
		waitUntil(() -> shows(c, "家用血压计") && c.findViewById(R.id.rl_waike).getTag() != null);
		c.findViewById(R.id.rl_erke).performClick();
		assertEquals("2", next(c, JibingZonglanActivity.class).getStringExtra("id"));
		// The slider sits two levels inside the home ListView's header, which is how the list is
		// found.
		ListView list = (ListView) c.findViewById(R.id.slider).getParent().getParent();
		list.setSelection(1);
		waitUntil(() -> shows(list, "春季流感高发"));
		// Position 1 is the first news row after the header, and opens cjid 27001.
		list.performItemClick(null, 1, 0);
		assertEquals("27001", next(c, XinWenXiangQingActivity.class).getStringExtra("cjid"));
		EditText box = (EditText) c.findViewById(R.id.et_home);
		box.setText("布洛芬");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("布洛芬", next(c, SouSuoActivity.class).getStringExtra("query"));
		c.findViewById(R.id.home_rl).performClick();
		next(c, SearchNewActivity.class);
	}

	@Test
	public void meTabEntriesAskForLoginThenOpenTheirScreensAndShareTheApp() {
		// ids and screens are parallel: tapping the k-th entry must open the k-th screen.
		int[] ids = { R.id.wo_iv_touxiang, R.id.wo_rl_shoucang, R.id.wo_rl_jibing_shoucang, R.id.wo_rl_zhinan_shoucang,
				R.id.wo_rl_xinwen_shoucang, R.id.wo_rl_zhinan_yixiazai, R.id.wo_rl_yaodian_wodedingdan,
				R.id.wo_rl_yaodian_gouwuche, R.id.wo_rl_shangcheng_dizhiweihu, R.id.wo_rl_shangcheng_jifen,
				R.id.wo_rl_wodeyaodian, R.id.wo_rl_pingjia, R.id.wo_rl_zixun };
		Class<?>[] screens = { YongHuActivity.class, ShouCangActivity.class, ShouCangActivity.class, ShouCangActivity.class,
				ShouCangActivity.class, YiXiaZaiActivity.class, MyOrdersActivity.class, MedicinePayActivity.class,
				AddressMaintenance.class, MyJiFenActivity.class, MyDrugStoreActivity.class, MyPingJiaListActivity.class,
				ZiXunActivity.class };
		// types gives the "type" extra for the first five entries only; index 0 is null because
		// the avatar entry sends none, and later entries are not checked.
		String[] types = { null, "yp", "jb", "zn", "xw" };
		ActivityController<ContentActivity> cc = tab("我的");
		ContentActivity c = cc.get();
		Intent login = null;
		for (int id : ids) {
			// Each entry's toast is reset first, so every tap must raise its own "请先登录".
			ShadowToast.reset();
			c.findViewById(id).performClick();
			assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
			login = next(c, loginActivity.class);
		}
		// The last login intent is used to build the login screen, so the sign-in runs as the app
		// itself would start it.
		signIn(Robolectric.buildActivity(loginActivity.class, login).setup().get(), "13800000000", "123456");
		// Pausing and resuming makes the tab show the signed-in phone number, checked next.
		cc.pause().resume();
		assertTrue(shows(c, "13800000000"));
		for (int k = 0; k < ids.length; k++) {
			c.findViewById(ids[k]).performClick();
			Intent i = next(c, screens[k]);
			if (k < types.length)
				assertEquals(types[k], i.getStringExtra("type"));
		}
		c.findViewById(R.id.wo_rl_fenxiang).performClick();
		sharesTheApp(c);
	}

	static void sharesTheApp(Activity a) {
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("【黄药师】选药神器app"));
	}

	@Test
	public void exitClosesTheTabsAndTheHomeScreen() {
		HomeActivity_P home = Robolectric.buildActivity(HomeActivity_P.class).setup().get();
		home.findViewById(R.id.R_id_prl4).performClick();
		ContentActivity c = Robolectric.buildActivity(ContentActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		c.findViewById(R.id.wo_rl_yaodian_tuichu).performClick();
		settle();
		assertTrue(c.isFinishing());
		assertTrue(home.isFinishing());
		// Back is pressed on an activity that is already finishing; the test passes if this raises
		// nothing.
		home.onBackPressed();
	}

	@Test
	public void firstOpenReportsThePhoneNumberAsThePhoneGivesIt() {
		// The number is given with its country code, and the last install_stat row must hold it
		// unchanged.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setLine1Number("+8613800000000");
		loadedTab("首页");
		assertEquals("+8613800000000", MedServer.table("install_stat").getJSONObject(MedServer.table("install_stat").size() - 1).getString("fmobile"));
	}

	@Test
	public void tabsLeftBeforeTheBackendAnswersStillLogTheSavedAccountIn() {
		// a fresh app process with a saved account; the drug and guide categories fail to come
		GlobalVariable.group_temp_xiyao.clear();
		GlobalVariable.child_temp_xiyao.clear();
		GlobalVariable.group_temp_zhinan.clear();
		GlobalVariable.child_temp_zhinan.clear();
		RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).edit().putBoolean("autoLogin", true)
				.putString("username", "13800000000").putString("password", "123456").commit();
		MedServer.Endpoint types = MedServer.ENDPOINTS.get("diseasetype.jsp"), drugTypes = MedServer.ENDPOINTS.get("drugtype.jsp");
		MedServer.ENDPOINTS.put("diseasetype.jsp", p -> { throw new IllegalStateException("down"); });
		MedServer.ENDPOINTS.put("drugtype.jsp", MedServer.ENDPOINTS.get("diseasetype.jsp"));
		try {
			// The tabs are destroyed while the backend is held, so each reply, failure or login,
			// arrives after they are gone.
			synchronized (MedServer.class) { // the backend answers once the tabs are gone
				tab("首页").pause().stop().destroy();
			}
			settle();
		} finally {
			MedServer.ENDPOINTS.put("diseasetype.jsp", types);
			MedServer.ENDPOINTS.put("drugtype.jsp", drugTypes);
		}
		// Even so, the saved account's auto-login sets user id "1" and name 13800000000.
		assertEquals("1", BaseActivity.USER_ID);
		assertEquals("13800000000", BaseActivity.USER_NAME);
	}
}

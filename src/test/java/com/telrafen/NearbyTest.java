/*
 * Robolectric tests for the nearby-places screen opened from the home screen, for a drug's
 * nearby-store list, and for the store detail screen. They check the call and directions intents
 * each screen starts, and the rows left in the MedServer backend tables. Each screen is built by
 * hand from the intent the previous screen started, so helpers such as nearby and store must run
 * right after the click that starts their screen. Favouriting and claiming are first tried logged
 * out, which must give a login prompt, and are then repeated as a freshly added member.
 */
package com.telrafen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.caldador.medicine.R;
import com.telrafen.activity.ClaimActivity;
import com.telrafen.activity.DrugStoreInfoNewActivity;
import com.telrafen.activity.FuJinYaoDianActivity;
import com.telrafen.activity.MedicineDetailsPagerActivity;
import com.telrafen.activity.loginActivity;
import com.telrafen.content.ContentActivity;

import host.Harness;
import medserver.MedServer;

public class NearbyTest extends Harness {

	/**
	 * Prefix of every expected directions query. The origin is the fixed coordinate pair named
	 * 我的位置, which the app is expected to report as the current location. Each test appends the
	 * destination as "lat,lng|name:…", plus any trailing parameters it expects.
	 */
	private static final String ME = "origin=latlng:39.9087,116.3975|name:我的位置&destination=latlng:";

	@Test
	public void nearbyTabSearchesByTypeSwitchesMapAndListCallsAndNavigates() {
		ContentActivity c = nearby();
		View icon = c.findViewById(R.id.title_iv_search), map = c.findViewById(R.id.bmapView);
		ListView list = c.findViewById(R.id.fujin_list);
		assertEquals("附近", ((TextView) c.findViewById(R.id.title_tv)).getText().toString());
		assertTrue(icon.getVisibility() == View.VISIBLE && map.getVisibility() == View.VISIBLE);
		// Tapping the search icon switches from the map to the result list. The list is then
		// expected to number its rows from 1 and to hide the map.
		icon.performClick();
		waitUntil(() -> shows(c, "1.康宁大药房(前门店)"));
		assertEquals(View.GONE, map.getVisibility());
		// Five rows are expected from the backend's search result for the default type.
		assertEquals(5, list.getAdapter().getCount());
		View row = item(list, "康宁大药房");
		assertTrue(shows(row, "1086m") && shows(row, "北京市东城区前门东大街12号"));
		// The row's call button must start ACTION_CALL with the store's phone number as a tel:
		// URI.
		row.findViewById(R.id.fujin_Rl_dadianhua).performClick();
		assertStarted(c, Intent.ACTION_CALL, "tel:010-63010001");
		row.findViewById(R.id.fujin_Rl_daozhequ).performClick();
		// This row's directions link carries the list's three-decimal coordinates and the driving
		// mode. Because assertStarted compares by prefix, any parameters after mode=driving are
		// allowed.
		assertStarted(c, Intent.ACTION_VIEW, "http://api.map.baidu.com/direction?" + ME + "39.899,116.399|name:康宁大药房(前门店)&mode=driving");

		// Picking another type button starts a new search. The assertFalse below checks that the
		// earlier store rows were replaced, not appended to.
		c.findViewById(R.id.fujin_rb_yy).performClick();
		waitUntil(() -> shows(c, "东城中心医院"));
		assertFalse(shows(c, "药房"));
		c.findViewById(R.id.fujin_rb_zs).performClick();
		waitUntil(() -> shows(c, "前门社区诊所"));
		// A second tap on the same icon flips back, so the map shows and the list is hidden.
		icon.performClick();
		assertTrue(map.getVisibility() == View.VISIBLE && list.getVisibility() == View.GONE);
	}

	@Test
	public void drugNearbyStoresCallNavigateAndOpenStoreRoutingFromUser() {
		// Opens a drug's detail page directly with id "1", without going through search.
		MedicineDetailsPagerActivity d = Robolectric.buildActivity(MedicineDetailsPagerActivity.class, new Intent().putExtra("id", "1")).setup().get();
		waitUntil(() -> shows(d, "康宁大药房(前门店)"));
		d.findViewById(R.id.ll_yaodian).performClick();
		// Builds the store list from the intent that the ll_yaodian click started.
		FuJinYaoDianActivity f = Robolectric.buildActivity(FuJinYaoDianActivity.class, shadowOf(d).getNextStartedActivity()).setup().get();
		ListView list = f.findViewById(R.id.list);
		assertEquals(5, list.getAdapter().getCount());
		View row = item(list, "仁和药店(王府井店)");
		row.findViewById(R.id.dadianhua).performClick();
		assertStarted(f, Intent.ACTION_CALL, "tel:010-65120002");
		// Installing a package named com.baidu.BaiduMap puts the device in the state where that
		// app is present before daozheli is tapped. Directions are still expected as a VIEW intent
		// with the same query form.
		PackageInfo baidu = new PackageInfo();
		baidu.packageName = "com.baidu.BaiduMap";
		shadowOf(f.getPackageManager()).installPackage(baidu);
		row.findViewById(R.id.daozheli).performClick();
		assertStarted(f, Intent.ACTION_VIEW, "http://api.map.baidu.com/direction?" + ME + "39.914,116.411|name:仁和药店(王府井店)");
		// Tapping the store name opens its detail screen. There, rl_daohang uses four-decimal
		// coordinates and the street address as the name, unlike the list row.
		row.findViewById(R.id.name).performClick();
		DrugStoreInfoNewActivity s = store(f);
		s.findViewById(R.id.rl_daohang).performClick();
		assertStarted(s, Intent.ACTION_VIEW, "http://api.map.baidu.com/direction?" + ME + "39.9140,116.4110|name:北京市东城区王府井大街88号");
	}

	@Test
	public void storeDetailShowsBackendStoreOrPoiDataCallsAndNavigates() {
		ContentActivity c = nearby();
		ListView list = c.findViewById(R.id.fujin_list);
		// The 仁和药店 row has a backend store record, so the detail screen shows hours, contact and
		// phone, and it offers the title_iv_more menu.
		item(list, "仁和药店").findViewById(R.id.ll_item).performClick();
		DrugStoreInfoNewActivity s = store(c);
		assertTrue(shows(s, "仁和药店(王府井店)") && shows(s, "00:00-24:00") && shows(s, "24小时营业") && shows(s, "赵强") && shows(s, "010-65120002"));
		assertEquals(View.VISIBLE, s.findViewById(R.id.title_iv_more).getVisibility());
		s.findViewById(R.id.rl_dianhua).performClick();
		assertStarted(s, Intent.ACTION_CALL, "tel:010-65120002");
		s.findViewById(R.id.rl_daohang).performClick();
		assertStarted(s, Intent.ACTION_VIEW, "http://api.map.baidu.com/direction?" + ME + "39.9140,116.4110|name:北京市东城区王府井大街88号");

		// The 安康药店 row is expected to have only place-search data: title_iv_more stays hidden, and
		// the fields come from that result.
		item(list, "安康药店").findViewById(R.id.ll_item).performClick();
		DrugStoreInfoNewActivity p = store(c);
		assertTrue(shows(p, "安康药店(东四店)") && shows(p, "北京市东城区东四北大街106号") && shows(p, "010-64010004"));
		assertEquals(View.GONE, p.findViewById(R.id.title_iv_more).getVisibility());
		p.findViewById(R.id.rl_dianhua).performClick();
		assertStarted(p, Intent.ACTION_CALL, "tel:010-64010004");
		p.findViewById(R.id.rl_daohang).performClick();
		assertStarted(p, Intent.ACTION_VIEW, "http://api.map.baidu.com/direction?" + ME + "39.925,116.417|name:北京市东城区东四北大街106号&");
	}

	@Test
	public void favouriteStoreAsksLoginThenAddsAndCancels() {
		// The member is added before any screen opens, so login can use the returned username.
		String user = member();
		DrugStoreInfoNewActivity s = storeFromNearby("仁和药店");
		TextView fav = s.findViewById(R.id.bt_shoucang);
		// This first tap is made while logged out. login checks the 请先登录 toast and signs in, so
		// the second tap actually adds the favourite.
		fav.performClick();
		login(s, user);
		fav.performClick();
		waitUntil(() -> "已收藏".equals(fav.getText().toString()));
		// The favourite row is looked up by the logged-in member id, and its type must be "yd".
		assertNotNull(MedServer.find("favourite", "memberid", BaseActivity.USER_ID));
		assertEquals("yd", MedServer.find("favourite", "memberid", BaseActivity.USER_ID).getString("type"));
		// The third tap toggles the favourite off again, which removes the backend row and shows
		// the cancel toast.
		fav.performClick();
		waitUntil(() -> "收藏".equals(fav.getText().toString()));
		assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
		assertNull(MedServer.find("favourite", "memberid", BaseActivity.USER_ID));
	}

	@Test
	public void claimStoreAsksLoginThenSendsRequest() {
		String user = member();
		DrugStoreInfoNewActivity s = storeFromNearby("仁和药店");
		s.findViewById(R.id.title_iv_more).performClick();
		// The claim item is taken from the first popup and clicked again after login, so this step
		// relies on that same view still reaching the activity.
		View claim = shadowOf(s.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.yaopin_popu_item_1);
		claim.performClick();
		login(s, user);
		s.findViewById(R.id.title_iv_more).performClick();
		claim.performClick();
		ClaimActivity a = Robolectric.buildActivity(ClaimActivity.class, shadowOf(s).getNextStartedActivity()).setup().get();
		EditText name = a.findViewById(R.id.edit_name);
		// The claim form fills the store name only after its data arrives, so the test waits for
		// it.
		waitUntil(() -> "仁和药店(王府井店)".equals(name.getText().toString()));
		ViewGroup services = a.findViewById(R.id.services);
		// Five service check boxes are expected. Only 医保定点 is checked, which is why fservice later
		// equals exactly that value.
		assertEquals(5, services.getChildCount());
		for (int i = 0; i < services.getChildCount(); i++)
			if (shows(services.getChildAt(i), "医保定点"))
				((CheckBox) services.getChildAt(i).findViewById(R.id.cb)).setChecked(true);
		// Each time field opens a dialog, and confirming it accepts whatever time the dialog
		// shows. Only a non-empty result is awaited, because the exact time is not fixed.
		for (int id : new int[] { R.id.tv_begintime, R.id.tv_endtime }) {
			TextView time = a.findViewById(id);
			time.performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			waitUntil(() -> time.getText().length() > 0);
		}
		((EditText) a.findViewById(R.id.edit_personname)).setText("钱店长");
		((EditText) a.findViewById(R.id.edit_persontel)).setText("13911110000");
		// The row count taken before saving is the index of the new claim row, since the save
		// appends it.
		int before = MedServer.table("claim_request").size();
		a.findViewById(R.id.bt_baocun).performClick();
		// A successful save finishes the claim screen.
		waitUntil(a::isFinishing);
		assertEquals("提交成功，我们的工作人员会在三个工作日内联系您", ShadowToast.getTextOfLatestToast());
		JSONObject r = MedServer.table("claim_request").getJSONObject(before);
		// One joined string checks five fields at once: the member id, store id 2, place uid
		// poi002, the single service, and the contact person.
		assertEquals(BaseActivity.USER_ID + "|2|poi002|医保定点|钱店长", r.getString("fmemberid") + "|" + r.getString("fdrugstoreid") + "|"
				+ r.getString("fuid") + "|" + r.getString("fservice") + "|" + r.getString("fpersonname"));
		// The opening time must look like HH:MM至HH:MM, for example 08:00至22:00, whatever times the
		// dialogs defaulted to.
		assertTrue(r.getString("fopentime"), r.getString("fopentime").matches("\\d\\d:\\d\\d至\\d\\d:\\d\\d"));
	}

	/** The 附近 tab as the home screen's tile opens it, once the location and the first search have come. */
	private static ContentActivity nearby() {
		// settle runs before the tile click so that the home screen's own startup work has
		// finished.
		HomeActivity_P home = Robolectric.buildActivity(HomeActivity_P.class).setup().get();
		settle();
		home.findViewById(R.id.R_id_prl3).performClick();
		ContentActivity c = Robolectric.buildActivity(ContentActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		ListView list = c.findViewById(R.id.fujin_list);
		// The screen counts as ready only once the first search has put at least one row in the
		// list.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return c;
	}

	/**
	 * Opens the nearby list and then the detail of the first row that shows the given text.
	 */
	private static DrugStoreInfoNewActivity storeFromNearby(String name) {
		ContentActivity c = nearby();
		item(c.findViewById(R.id.fujin_list), name).findViewById(R.id.ll_item).performClick();
		return store(c);
	}

	/** The store detail the activity started, once its data is shown. */
	private static DrugStoreInfoNewActivity store(Activity from) {
		// settle lets the detail screen's requests complete before the tests read it.
		DrugStoreInfoNewActivity s = Robolectric.buildActivity(DrugStoreInfoNewActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
		settle();
		return s;
	}

	/**
	 * Each row is built anew by the adapter with no view to reuse, not taken from the list on
	 * screen. If no row shows the text, an AssertionError naming that text is thrown.
	 */
	private static View item(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			if (shows(v, name))
				return v;
		}
		throw new AssertionError(name);
	}

	/**
	 * Takes the next started intent off the activity's queue, so every call consumes one. The data
	 * is compared by prefix, and a missing intent fails with a NullPointerException.
	 */
	private static void assertStarted(Activity a, String action, String data) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(action, i.getAction());
		assertTrue(i.getDataString(), i.getDataString().startsWith(data));
	}

	/** A member of this test's own, as registration would leave it. */
	private static String member() {
		// The first member row is cloned, so every other field, including the password that login
		// later types as 123456, matches that member.
		JSONObject m = (JSONObject) MedServer.table("member").getJSONObject(0).clone();
		// The id is 11000 plus the current table size. With 4 members, for example, it is 11004
		// and the username is 13911004.
		int id = 11000 + MedServer.table("member").size();
		m.put("id", id);
		m.put("username", "139" + id);
		MedServer.table("member").add(m);
		return "139" + id;
	}

	/** The logged-out user is sent to the login screen and logs in there. */
	private static void login(Activity from, String user) {
		// The click that needed a login must have shown the 请先登录 toast. open is then expected to
		// build the login screen that the app started.
		assertEquals("请先登录", toast());
		signIn(open(from, loginActivity.class), user, "123456");
	}
}

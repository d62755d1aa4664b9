/*
 * Robolectric tests of the store owner's screen, MyDrugStoreActivity, against MedServer: its info
 * page, photo grid, staff page and drugs page, adding a drug by barcode or as a new drug, and
 * replies that arrive late, fail or come after the screen is gone. store seeds a new member,
 * store, staff member, two drugs and photos in MedServer tables and logs in as that member;
 * storeScreen reaches the screen through the "我的" tab. The JSONObject that store returns is the
 * row added to the drugstore table, so assertions read the server's edits straight from it. New
 * ids come from max plus one, so rows seeded by earlier tests never clash.
 */
package com.telrafen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.LockSupport;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.caldador.medicine.R;
import com.telrafen.activity.*;
import com.telrafen.bean.MyDrugStore;
import com.telrafen.content.ContentActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;
import host.Harness;
import me.iwf.photopicker.PhotoPickerActivity;
import medserver.MedServer;

public class MyDrugStoreTest extends Harness {

	@Test
	public void storeInfoFieldsServicesTimeLogoAndPhotosAreEditedAndSaved() throws Exception {
		JSONObject s = store(1);
		String fid = s.getString("fid");
		MyDrugStoreActivity a = storeScreen().get();
		// The grid holds each photo plus an add tile, so one seeded photo gives two tiles.
		waitUntil(() -> shows(a, "测试药房") && tiles(a) == 2);
		// The add button in the title bar is hidden on the info page and is used on the staff and
		// drugs pages.
		assertEquals(View.GONE, a.findViewById(R.id.title_tv_add).getVisibility());
		type(a, R.id.edit_name, "新名药房");
		type(a, R.id.edit_tel, "010-2");
		ViewGroup sv = a.findViewById(R.id.services);
		// The service rows are scanned for "24小时营业" and its checkbox ticked; the saved list keeps
		// the seeded service first, as asserted below.
		for (int i = 0; i < sv.getChildCount(); i++)
			if (shows(sv.getChildAt(i), "24小时营业"))
				sv.getChildAt(i).findViewById(R.id.cb).performClick();
		a.findViewById(R.id.tv_begintime).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((TimePicker) shadowOf(d).getView()).setHour(9);
		press(AlertDialog.BUTTON_POSITIVE);
		a.findViewById(R.id.image_logo).performClick();
		// The logo tap opens the picker first, and row 0 becomes the logo.
		pick(a, 0);
		// Position 1 is the add tile; picking rows 0 and 1 adds two photos, giving 1 + 2 photos +
		// add tile = 4 tiles.
		grid(a).performItemClick(null, 1, 1);
		pick(a, 0, 1);
		assertEquals(4, tiles(a));
		// Position 2 is the third photo, so the pager opens on "3/3".
		grid(a).performItemClick(null, 2, 2);
		MyPhotoPagerActivity v = open(a);
		assertTrue(shows(v, "3/3"));

		// Idling lets the grid lay out its children before getChildAt reads them.
		shadowOf(Looper.getMainLooper()).idle();
		grid(a).getChildAt(0).findViewById(R.id.iv_delete).performClick();
		waitUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(3, tiles(a));
		a.findViewById(R.id.bt_baocun).performClick();
		waitUntil(a::isFinishing);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		assertEquals("新名药房", s.getString("fname"));
		assertEquals("010-2", s.getString("ftel"));
		assertEquals("09:00", s.getString("fworktime1"));
		assertEquals(List.of("送药上门", "24小时营业"), s.getJSONArray("services"));
		assertTrue(s.getString("flogo").startsWith("/upload/store/"));
		// Two photo rows remain for the store: the seeded photo was deleted and the two picked
		// ones were uploaded.
		assertEquals(2, MedServer.table("store_pic").stream().filter(p -> fid.equals(((JSONObject) p).getString("fstoreid"))).count());
	}

	@Test
	public void aSeventhPhotoIsRefusedAndACancelledPickKeepsTheAddTile() throws Exception {
		store(5);
		MyDrugStoreActivity a = storeScreen().get();
		// Five photos plus the add tile make 6 tiles, so position 5 is the add tile.
		waitUntil(() -> tiles(a) == 6);
		grid(a).performItemClick(null, 5, 5);
		// A pick with no rows is a cancel, and the add tile stays.
		pick(a);
		assertEquals(6, tiles(a));
		// Position 4 is a photo, so tapping it opens the pager rather than the picker.
		grid(a).performItemClick(null, 4, 4);
		assertEquals(MyPhotoPagerActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		grid(a).performItemClick(null, 5, 5);
		pick(a, 0);
		assertEquals(7, tiles(a));
		// With six photos the add tile is still shown at position 6, but tapping it only shows the
		// six-photo limit and starts nothing.
		grid(a).performItemClick(null, 6, 6);
		assertEquals("最多添加6张图片，请先删除再添加", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals(7, tiles(a));
	}

	@Test
	public void staffAreEditedAndAddedAndTheListShowsThem() {
		store(0);
		ActivityController<MyDrugStoreActivity> c = storeScreen();
		MyDrugStoreActivity a = c.get();
		waitUntil(() -> shows(a, "钱七"));
		((ViewPager) a.findViewById(R.id.mydrugstore_viewpager)).setCurrentItem(1);
		assertTrue(shows(a, "添加员工"));
		shadowOf((ListView) a.findViewById(R.id.listview_person)).performItemClick(0);
		DrugstorePersonActivity p = open(a);
		assertTrue(shows(p, "店员"));
		type(p, R.id.edit_personname, "钱八");
		save(p, R.id.bt_baocun, "保存成功");
		// Pausing and resuming reloads the staff list so the edit shows.
		c.pause().resume();
		waitUntil(() -> shows(a, "钱八"));
		a.findViewById(R.id.title_tv_add).performClick();
		DrugstorePersonActivity n = open(a);
		type(n, R.id.edit_personname, "孙九");
		type(n, R.id.edit_persontel, "13900001599");
		type(n, R.id.edit_personpost, "药师");
		save(n, R.id.bt_baocun, "保存成功");
		c.pause().resume();
		waitUntil(() -> shows(a, "孙九") && shows(a, "13900001599") && shows(a, "钱八"));
	}

	@Test
	public void storeDrugsAreOpenedDeletedAndAddedByBarcodeOrAsNew() {
		String fid = store(0).getString("fid");
		ActivityController<MyDrugStoreActivity> c = storeScreen();
		MyDrugStoreActivity a = c.get();
		waitUntil(() -> shows(a, "布洛芬缓释胶囊") && shows(a, "对乙酰氨基酚片"));
		((ViewPager) a.findViewById(R.id.mydrugstore_viewpager)).setCurrentItem(2);
		assertTrue(shows(a, "添加药品"));
		ListView l = a.findViewById(R.id.med_lists);
		// Position 2 is drug 3 and child 1 is drug 1, which the delete below removes.
		shadowOf(l).performItemClick(2);
		MedicineDetailsPagerActivity detail = open(a);
		assertEquals("3", detail.getIntent().getStringExtra("id"));
		waitUntil(() -> shows(detail, "布洛芬缓释胶囊"));
		shadowOf(Looper.getMainLooper()).idle();
		l.getChildAt(1).findViewById(R.id.delete_btn).performClick();
		press(AlertDialog.BUTTON_POSITIVE);
		waitUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(shows(a, "对乙酰氨基酚片"));
		assertNull(storeDrug(fid, "1"));

		a.findViewById(R.id.title_tv_add).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(d).getView()).setText("690123450");
		press(AlertDialog.BUTTON_POSITIVE);
		QueryByBarcodeActivity q = open(a);
		ListView ql = q.findViewById(R.id.med_lists);
		waitUntil(() -> ql.getCount() == 9);
		ql.setSelection(8);
		shadowOf(Looper.getMainLooper()).idle();
		// The radio button is found by subtracting the first visible position from adapter
		// position 8, because child indexes count only the rows on screen.
		ql.getChildAt(8 - ql.getFirstVisiblePosition()).findViewById(R.id.radio_btn).performClick();
		q.findViewById(R.id.title_iv_addperson).performClick();
		AddDrugActivity add = open(q);
		assertTrue(shows(add, "复方阿胶浆"));
		type(add, R.id.edit_price, "45.5");
		save(add, R.id.bt_baocun, "添加成功");
		// The price "45.5" is stored with two decimals.
		assertEquals("45.50", storeDrug(fid, "9").getString("fprice"));
		c.pause().resume();
		waitUntil(() -> shows(a, "复方阿胶浆") && shows(a, "¥45.50"));

		a.findViewById(R.id.title_tv_add).performClick();
		// The neutral button adds a drug that is not in the catalogue; it becomes a drug_request
		// row tied to the store.
		press(AlertDialog.BUTTON_NEUTRAL);
		AddDrugActivity nd = open(a);
		type(nd, R.id.edit_commonname, "新药一号");
		type(nd, R.id.edit_model, "10片");
		type(nd, R.id.edit_price, "9");
		save(nd, R.id.bt_baocun, "添加成功，我们的工作人员将会帮您补齐药品信息");
		JSONObject r = MedServer.find("drug_request", "fdrugname", "新药一号");
		assertEquals(fid, r.getString("fstoreid"));
		assertEquals("10片", r.getString("fspec"));
	}

	@Test
	public void addingWithNoDrugSelectedIsRefused() {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), QueryByBarcodeActivity.class).putExtra("barcode", "6901234500073")
				.putExtra("fstoreid", "1");
		QueryByBarcodeActivity q = Robolectric.buildActivity(QueryByBarcodeActivity.class, in).setup().get();
		waitUntil(() -> shows(q, "感冒灵颗粒"));
		q.findViewById(R.id.title_iv_addperson).performClick();
		assertEquals("请选择要添加的药品", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(q).getNextStartedActivity());
		assertFalse(q.isFinishing());
	}

	// helpers: a store of one's own, logged in as its owner; the screens a tap opens; the picker

	/** A new member owning a new store with one staff member, two drugs and the given number of photos. */
	private static JSONObject store(int pics) {
		// Ids are the largest existing id plus one, so the seeded rows never collide with stock
		// data or earlier tests.
		int m = max("member", "id") + 1, fid = max("drugstore", "fid") + 1;
		MedServer.table("member").add(new JSONObject(new HashMap<>(Map.of("id", m, "username", "1591500" + m))));
		JSONObject s = new JSONObject(new HashMap<>(Map.of("fid", fid, "fuid", "poi15_" + fid, "memberid", "" + m, "fname", "测试药房" + fid,
				"fworktime1", "08:00", "fworktime2", "20:00", "services", new JSONArray(List.of("送药上门")))));
		MedServer.table("drugstore").add(s);
		MedServer.table("store_person").add(new JSONObject(new HashMap<>(Map.of("fpersonid", max("store_person", "fpersonid") + 1,
				"fstoreid", "" + fid, "fname", "钱七", "fpost", "店员", "fptel", "13900000015", "fplogo", ""))));
		for (String d : new String[] { "1", "3" })
			MedServer.table("store_drug").add(new JSONObject(new HashMap<>(Map.of("fstoreid", "" + fid, "fdrugid", d, "fprice", "20.00"))));
		for (int i = 0; i < pics; i++)
			MedServer.table("store_pic").add(new JSONObject(new HashMap<>(Map.of("picid", max("store_pic", "picid") + 1, "fstoreid", "" + fid,
					"url", "/upload/store/15_" + i + ".jpg"))));
		// Logging in as the new member makes the store its own.
		BaseActivity.USER_ID = "" + m;
		return s;
	}

	/** "我的药店" on the "我" tab. */
	private static ActivityController<MyDrugStoreActivity> storeScreen() {
		ContentActivity c = loadedTab("我的").get();
		c.findViewById(R.id.wo_rl_wodeyaodian).performClick();
		// The screen is built from the intent the "我的" tab started, so it gets the same extras the
		// app would pass.
		return Robolectric.buildActivity(MyDrugStoreActivity.class, shadowOf(c).getNextStartedActivity()).setup();
	}

	private static GridView grid(Activity a) {
		return a.findViewById(R.id.gridImag);
	}

	private static int tiles(Activity a) {
		return grid(a).getAdapter().getCount();
	}

	private static void press(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Idling runs the click's queued main-looper work before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The picker a tap opened: the given rows of the pictures folder (none: cancelled), its result back to the screen. */
	private static void pick(Activity a, int... rows) throws Exception {
		// Two 40x40 PNGs are written into the pictures folder so the picker has rows to choose
		// from.
		File dir = new File(Environment.getExternalStorageDirectory(), "Pictures");
		dir.mkdirs();
		for (String n : new String[] { "s1.png", "s2.png" })
			try (FileOutputStream out = new FileOutputStream(new File(dir, n))) {
				Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		Intent i = shadowOf(a).getNextStartedActivity();
		PhotoPickerActivity p = Robolectric.buildActivity(PhotoPickerActivity.class, i).setup().get();
		// The picker's views are reached by position: child 1 of the root is the photo list and
		// child 0 is the button that returns the result.
		ViewGroup root = (ViewGroup) ((ViewGroup) p.findViewById(android.R.id.content)).getChildAt(0);
		for (int r : rows)
			shadowOf((ListView) root.getChildAt(1)).performItemClick(r);
		root.getChildAt(0).performClick();
		// The result is delivered with the original intent so the screen matches it to its own
		// request.
		shadowOf(a).receiveResult(i, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
	}

	private static void save(Activity a, int button, String toast) {
		a.findViewById(button).performClick();
		waitUntil(a::isFinishing);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	private static JSONObject storeDrug(String fid, String drug) {
		for (Object o : MedServer.table("store_drug"))
			if (fid.equals(((JSONObject) o).getString("fstoreid")) && drug.equals(((JSONObject) o).getString("fdrugid")))
				return (JSONObject) o;
		return null;
	}

	@Test
	public void twoDeletesBeforeTheRepliesRemoveTheirOwnPhotoAndDrug() {
		String fid = store(3).getString("fid");
		MedServer.table("store_drug").add(new JSONObject(new HashMap<>(Map.of("fstoreid", fid, "fdrugid", "9", "fprice", "20.00"))));
		MyDrugStoreActivity a = storeScreen().get();
		waitUntil(() -> tiles(a) == 4 && shows(a, "复方阿胶浆"));
		shadowOf(Looper.getMainLooper()).idle();
		grid(a).getChildAt(0).findViewById(R.id.iv_delete).performClick();
		// Three photos plus drug 9 give 4 tiles; the pause lets the first delete's reply queue on
		// the main looper before the second tap.
		LockSupport.parkNanos(500_000_000L); // its reply waits on the main looper
		// Child 1 still shows the second seeded photo, and afterwards only 15_2 remains first, so
		// each delete removed its own photo rather than one chosen by index.
		grid(a).getChildAt(1).findViewById(R.id.iv_delete).performClick();
		settle();
		assertEquals(2, tiles(a));
		assertTrue(((MyDrugStore.FpicBean) grid(a).getAdapter().getItem(0)).getUrl().endsWith("15_2.jpg"));
		((ViewPager) a.findViewById(R.id.mydrugstore_viewpager)).setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		ListView l = a.findViewById(R.id.med_lists);
		MedServer.Endpoint delete = MedServer.ENDPOINTS.get("mydrugstore_deletedrug.jsp");
		MedServer.ENDPOINTS.put("mydrugstore_deletedrug.jsp", p -> {
			try {
				// wait releases the MedServer class monitor that the endpoint runs under, so drug
				// 1 is answered after about 300 ms and drug 3 after about 600 ms.
				MedServer.class.wait("1".equals(p.get("fdrugid")) ? 300 : 600); // a slow network, answering in turn
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			return delete.answer(p);
		});
		try {
			l.getChildAt(1).findViewById(R.id.delete_btn).performClick();
			// The first confirm is pressed without idling, so both delete requests are outstanding
			// together.
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			l.getChildAt(2).findViewById(R.id.delete_btn).performClick();
			press(AlertDialog.BUTTON_POSITIVE);
			settle();
		} finally {
			MedServer.ENDPOINTS.put("mydrugstore_deletedrug.jsp", delete);
		}
		assertTrue(shows(a, "复方阿胶浆"));
		assertFalse(shows(a, "布洛芬缓释胶囊") || shows(a, "对乙酰氨基酚片"));
		// Drug 9, which was not tapped, must still be in the store.
		assertNotNull(storeDrug(fid, "9"));
	}

	@Test
	public void savingAStoreThatFailedToLoadIsRefused() {
		store(0);
		MedServer.Endpoint load = MedServer.ENDPOINTS.get("mydrugstore.jsp");
		// The one-element array lets the lambda count calls: the first request is answered and
		// every later one throws.
		int[] calls = { 0 }; // the screen opens, then the backend is down when the store's details are asked for
		MedServer.ENDPOINTS.put("mydrugstore.jsp", p -> { if (calls[0]++ > 0) throw new IllegalStateException("down"); return load.answer(p); });
		try {
			MyDrugStoreActivity a = storeScreen().get();
			settle();
			a.findViewById(R.id.bt_baocun).performClick();
			assertEquals("网络连接失败请稍后再试", ShadowToast.getTextOfLatestToast());
			assertFalse(a.isFinishing());
		} finally {
			MedServer.ENDPOINTS.put("mydrugstore.jsp", load);
		}
	}

	@Test
	public void aFailedLoadMoreOfTheStoreDrugsIsTriedAgainForTheSamePage() {
		String fid = store(0).getString("fid");
		// Drugs 1 to 9 are added on top of the seeded 1 and 3, giving 11 store rows: the first
		// page shows a count of 12 and the retried page reaches 13.
		for (int d = 1; d <= 9; d++)
			MedServer.table("store_drug").add(new JSONObject(new HashMap<>(Map.of("fstoreid", fid, "fdrugid", "" + d, "fprice", "20.00"))));
		MyDrugStoreActivity a = storeScreen().get();
		ListView l = a.findViewById(R.id.med_lists);
		waitUntil(() -> l.getCount() == 12);
		// The footer's view is built through the adapter and its first child clicked, so it need
		// not be on screen.
		Runnable more = () -> ((ViewGroup) l.getAdapter().getView(l.getCount() - 1, null, l)).getChildAt(0).performClick();
		MedServer.Endpoint list = MedServer.ENDPOINTS.get("drugstore_druglist.jsp");
		MedServer.ENDPOINTS.put("drugstore_druglist.jsp", p -> { throw new IllegalStateException("down"); });
		try {
			more.run();
			settle();
		} finally {
			MedServer.ENDPOINTS.put("drugstore_druglist.jsp", list);
		}
		more.run();
		waitUntil(() -> l.getCount() == 13);
	}

	@Test
	public void aStoreWithNoDrugsLeftBeforeItsListComesDoesNotCrash() throws Exception {
		String fid = store(0).getString("fid");
		MedServer.table("store_drug").removeIf(d -> fid.equals(((JSONObject) d).getString("fstoreid")));
		// asked tells the test the list request has arrived; left keeps its answer back until the
		// screen has been destroyed.
		CountDownLatch asked = new CountDownLatch(1), left = new CountDownLatch(1);
		MedServer.Endpoint list = MedServer.ENDPOINTS.get("drugstore_druglist.jsp");
		MedServer.ENDPOINTS.put("drugstore_druglist.jsp", p -> { // answered once the screen is gone
			asked.countDown();
			try {
				left.await();
			} catch (InterruptedException e) {
			}
			return list.answer(p);
		});
		try {
			ActivityController<MyDrugStoreActivity> c = storeScreen();
			waitUntil(() -> asked.getCount() == 0);
			c.pause().stop().destroy();
			left.countDown();
			settle();
		} finally {
			MedServer.ENDPOINTS.put("drugstore_druglist.jsp", list);
		}
	}
}

/*
 * Robolectric tests of the launch screen HomeActivity_P against MedServer's tables. They cover the
 * first-open install report and auto-login, the update offer with its download and install, the
 * home tiles and search box, and the screen's recovery when a banner request fails. Each test
 * builds a fresh HomeActivity_P and waits with Harness.waitUntil or settle for HTTP callbacks to
 * land. Any change to shared backend state (the app_version row, an entry in MedServer.ENDPOINTS,
 * a gift_product url) is undone in finally so later tests see the seeded data. offerAndDownload is
 * package-visible so SettingsTest can drive the same dialog and install steps.
 */
package com.telrafen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.alibaba.fastjson.JSONObject;
import com.caldador.medicine.R;
import com.telrafen.activity.ZhiNanYaoPinActivity;
import com.telrafen.content.ContentActivity;

import android.app.Application;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import host.Harness;
import medserver.MedServer;

public class StartTest extends Harness {

	@Test
	public void firstOpenReportsInstallOnceShowsBannerAndLogsIn() {
		// The size before launch is the index at which this launch's install row must appear.
		int installs = MedServer.table("install_stat").size();
		// The phone number is set before the activity starts, so the install report can carry it
		// as fmobile, as checked below.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setLine1Number("+8613800000000");
		HomeActivity_P home = Robolectric.buildActivity(HomeActivity_P.class).setup().get();
		waitUntil(() -> shows(home, "家用血压计"));
		settle();
		assertTrue(home.config.getBoolean("isFirstOpen", false));
		assertEquals(installs + 1, MedServer.table("install_stat").size());
		assertEquals("guangdiantong", MedServer.table("install_stat").getJSONObject(installs).getString("from"));
		assertEquals("+8613800000000", MedServer.table("install_stat").getJSONObject(installs).getString("fmobile"));

		// commit writes synchronously, so the second launch already reads these stored credentials
		// and logs in on its own.
		home.edit.putBoolean("autoLogin", true).putString("username", "13800000000").putString("password", "123456").commit();
		Robolectric.buildActivity(HomeActivity_P.class).setup();
		waitUntil(() -> "1".equals(BaseActivity.USER_ID));
		settle();
		// The count is still installs + 1, which shows the second launch did not report the
		// install again.
		assertEquals(installs + 1, MedServer.table("install_stat").size());
		// The contact name is also checked, so the login must have filled in the member's data and
		// not just the id.
		assertEquals("张三", BaseActivity.ORDER_FCONTACTOR);
	}

	@Test
	public void newerVersionIsOfferedDownloadedAndInstalled() {
		JSONObject v = MedServer.table("app_version").getJSONObject(0);
		// A higher id than the app's own makes the launch offer an update; finally sets it back to
		// 14.
		v.put("id", "15");
		try {
			HomeActivity_P home = Robolectric.buildActivity(HomeActivity_P.class).setup().get();
			String apk = offerAndDownload();
			// The install screen starts only after the download completes, so its intent is waited
			// for.
			waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
			assertEquals(Uri.fromFile(new File(apk)), shadowOf(home).getNextStartedActivity().getData());
			assertEquals("文件下载成功", ShadowToast.getTextOfLatestToast());
		} finally {
			v.put("id", "14");
		}
	}

	/** Waits for the update offer, has the phone read the APK as signed like this app, taps 更新. */
	static String offerAndDownload() {
		// The message must equal 当前版本 exactly, which tells the update offer apart from any other
		// dialog.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "当前版本".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		// The download location that the install intent is later expected to point at.
		String apk = Environment.getExternalStorageDirectory() + "/Medicine/meidicine.apk";
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo archive = new PackageInfo();
		archive.packageName = app.getPackageName();
		archive.signatures = new Signature[] { new Signature("0a0b0c") };
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = archive.signatures;
		// From here on, a request for the archive info of the apk path returns this PackageInfo.
		shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk, archive);
		// Tapping the positive button (更新) starts the download.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return apk;
	}

	@Test
	public void tilesOpenTheirTabsAndTheSearchBoxSearches() {
		HomeActivity_P home = Robolectric.buildActivity(HomeActivity_P.class).setup().get();
		int[] tiles = { R.id.R_id_prl1, R.id.R_id_prl2, R.id.R_id_prl3, R.id.R_id_prl4 };
		// Tile i opens the tabs screen on page i + 1, e.g. R_id_prl1 on page 1. Each
		// getNextStartedActivity consumes its intent, so the next pass reads the intent of the
		// next click.
		for (int i = 0; i < 4; i++) {
			home.findViewById(tiles[i]).performClick();
			ContentActivity c = Robolectric.buildActivity(ContentActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
			assertEquals(i + 1, ((ViewPager) c.findViewById(R.id.content)).getCurrentItem());
		}
		((EditText) home.findViewById(R.id.et_home)).setText("布洛芬");
		home.findViewById(R.id.home_bt_search).performClick();
		ZhiNanYaoPinActivity list = Robolectric.buildActivity(ZhiNanYaoPinActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		waitUntil(() -> shows(list, "布洛芬缓释胶囊"));
	}

	@Test
	public void aBannerListOrPictureThatFailsStillClosesTheSpinner() {
		// The original endpoint is kept so finally can put it back.
		MedServer.Endpoint list = MedServer.ENDPOINTS.get("product_sy_list.jsp");
		// The list request now gets plain text in place of its usual reply, and the spinner must
		// still be dismissed.
		MedServer.ENDPOINTS.put("product_sy_list.jsp", p -> "服务器维护中");
		try {
			HomeActivity_P home = Robolectric.buildActivity(HomeActivity_P.class).setup().get();
			waitUntil(() -> shadowOf(home.progressDialog).hasBeenDismissed());
		} finally {
			MedServer.ENDPOINTS.put("product_sy_list.jsp", list);
		}
		JSONObject first = MedServer.table("gift_product").getJSONObject(0);
		String url = first.getString("url");
		// Pointing the first gift product at banner1.jsp, whose handler throws, makes the picture
		// request fail. The list text must still show and the spinner must close.
		first.put("url", "/med/android/banner1.jsp");
		MedServer.ENDPOINTS.put("banner1.jsp", p -> {
			throw new IllegalStateException("down");
		});
		try {
			HomeActivity_P home = Robolectric.buildActivity(HomeActivity_P.class).setup().get();
			waitUntil(() -> shows(home, "家用血压计") && shadowOf(home.progressDialog).hasBeenDismissed());
		} finally {
			first.put("url", url);
			MedServer.ENDPOINTS.remove("banner1.jsp");
		}
	}
}

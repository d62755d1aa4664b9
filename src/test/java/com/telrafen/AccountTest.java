/*
 * Robolectric tests that drive registration, login, password reset, profile editing and WeChat
 * sign-in through the app's activities and check the result in MedServer's tables and in
 * BaseActivity.USER_ID, the logged-in member id, where "" means nobody is logged in. Tests set
 * USER_ID by hand to fake a fresh start or an existing login. The helpers below create members
 * with unused phone numbers and read back the SMS code the backend recorded. askCode must run
 * before fill in each flow, because code(phone) only finds a row after the code has been
 * requested.
 */
package com.telrafen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.caldador.medicine.R;
import com.telrafen.activity.ForgetPwdActivity;
import com.telrafen.activity.RegisterActivity;
import com.telrafen.activity.YongHuActivity;
import com.telrafen.activity.loginActivity;
import com.telrafen.content.ContentActivity;

import host.Harness;
import me.iwf.photopicker.PhotoPickerActivity;
import medserver.MedServer;

public class AccountTest extends Harness {

	@Test
	public void registerWithSmsCodeLogsInAndShowsOnMeTab() {
		ActivityController<ContentActivity> tab = loadedTab("我的");
		tab.get().findViewById(R.id.wo_bt_zhuce).performClick();
		RegisterActivity reg = open(tab.get());
		String phone = newPhone();
		type(reg, R.id.register_et1, phone);
		// Requesting the code makes the backend store a verify_code row, which code(phone) reads
		// on the next line.
		askCode(reg);
		fill(reg, code(phone), "abc123", "abc123");
		reg.findViewById(R.id.register_submit).performClick();
		waitUntil(reg::isFinishing);
		assertEquals("注册成功", toast());
		JSONObject m = MedServer.find("member", "username", phone);
		// A successful registration also logs in and saves the credentials with autoLogin set.
		assertEquals(m.getString("id"), BaseActivity.USER_ID);
		assertTrue(reg.config.getBoolean("autoLogin", false));
		assertEquals(phone, reg.config.getString("username", ""));
		assertEquals("abc123", reg.config.getString("password", ""));
		// Cycling the tab through pause and resume makes it show the new login before the check.
		tab.pause().resume();
		assertTrue(shows(tab.get(), phone));
	}

	@Test
	public void registerErrorsKeepTheForm() {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		reg.findViewById(R.id.get_phone_code).performClick();
		assertEquals("请输入手机号", toast());
		type(reg, R.id.register_et1, "12345");
		reg.findViewById(R.id.get_phone_code).performClick();
		assertEquals("请输入正确的手机号", toast());
		String phone = newPhone();
		type(reg, R.id.register_et1, phone);
		askCode(reg);
		// Picks a code that cannot match: 000000, or 111111 if the real code happens to be 000000.
		String wrong = code(phone).equals("000000") ? "111111" : "000000";
		fill(reg, wrong, "abc123", "abc124");
		reg.findViewById(R.id.register_submit).performClick();
		// Mismatched passwords are refused before any request is made; the next fill corrects them
		// so only the wrong code remains.
		assertEquals("两次输入密码不同", toast());
		fill(reg, wrong, "abc123", "abc123");
		reg.findViewById(R.id.register_submit).performClick();
		waitUntil(() -> "验证码错误".equals(toast()));
		// Lets pending work finish, so the assertions below see the final state: screen still
		// open, number kept, nobody logged in.
		settle();
		assertFalse(reg.isFinishing());
		assertEquals(phone, text(reg, R.id.register_et1));
		assertEquals("", BaseActivity.USER_ID);

		RegisterActivity again = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// An existing member's number, so the code request is refused as already registered.
		type(again, R.id.register_et1, member("x1").getString("username"));
		again.findViewById(R.id.get_phone_code).performClick();
		waitUntil(() -> "手机号已被注册".equals(toast()));
		int members = MedServer.table("member").size();
		again.onBackPressed();
		assertTrue(again.isFinishing());
		settle();
		// Backing out of the refused registration must leave the member table unchanged.
		assertEquals(members, MedServer.table("member").size());
		assertEquals("", BaseActivity.USER_ID);
	}

	@Test
	public void loginWrongPasswordThenLoginAutoLoginAndLogout() {
		JSONObject m = member("pw1");
		String phone = m.getString("username");
		ActivityController<ContentActivity> tab = loadedTab("我的");
		tab.get().findViewById(R.id.wo_bt_denglu).performClick();
		loginActivity login = open(tab.get());
		type(login, R.id.login_et_username, phone);
		type(login, R.id.login_et_password, "pw2");
		login.findViewById(R.id.login_submit).performClick();
		// The wrong password is only known after the server replies, hence the wait.
		waitUntil(() -> "用户名或密码错误".equals(toast()));
		assertFalse(login.isFinishing());
		assertEquals("", BaseActivity.USER_ID);
		type(login, R.id.login_et_password, "pw1");
		login.findViewById(R.id.login_submit).performClick();
		waitUntil(login::isFinishing);
		assertEquals(m.getString("id"), BaseActivity.USER_ID);
		tab.pause().resume();
		assertTrue(shows(tab.get(), phone));

		// Clearing the id and starting HomeActivity_P acts as a relaunch; the saved autoLogin
		// credentials sign the member in again.
		BaseActivity.USER_ID = "";
		Robolectric.buildActivity(HomeActivity_P.class).setup();
		waitUntil(() -> m.getString("id").equals(BaseActivity.USER_ID));
		settle();
		tab.get().findViewById(R.id.wo_bt_out_login).performClick();
		assertTrue(shows(tab.get(), "未登录"));
		assertFalse(shows(tab.get(), phone));
		assertEquals("", BaseActivity.USER_ID);
		// After logout a relaunch must no longer sign in.
		Robolectric.buildActivity(HomeActivity_P.class).setup();
		settle();
		assertEquals("", BaseActivity.USER_ID);
	}

	@Test
	public void forgotPasswordUnknownNumberThenNewPasswordLogsIn() {
		JSONObject m = member("old1");
		String phone = m.getString("username");
		loginActivity login = Robolectric.buildActivity(loginActivity.class).setup().get();
		login.findViewById(R.id.login_wangji).performClick();
		ForgetPwdActivity f = open(login);
		type(f, R.id.register_et1, newPhone());
		f.findViewById(R.id.get_phone_code).performClick();
		// An unknown number is refused when the code is requested, before the form is filled.
		waitUntil(() -> "用户不存在".equals(toast()));
		type(f, R.id.register_et1, phone);
		askCode(f);
		fill(f, code(phone), "new1", "new1");
		f.findViewById(R.id.register_submit).performClick();
		waitUntil(f::isFinishing);
		assertEquals("密码修改成功", toast());

		BaseActivity.USER_ID = "";
		loginActivity again = Robolectric.buildActivity(loginActivity.class).setup().get();
		// The login screen comes up with the reset number already in the username field.
		assertEquals(phone, text(again, R.id.login_et_username));
		type(again, R.id.login_et_password, "new1");
		again.findViewById(R.id.login_submit).performClick();
		waitUntil(again::isFinishing);
		assertEquals(m.getString("id"), BaseActivity.USER_ID);
	}

	@Test
	public void profileEditsNicknameAndUploadsAvatar() throws Exception {
		JSONObject m = member("p1");
		// Sets the logged-in state directly instead of going through the login screen.
		BaseActivity.USER_ID = m.getString("id");
		BaseActivity.USER_NAME = m.getString("username");
		ActivityController<ContentActivity> tab = loadedTab("我的");
		tab.get().findViewById(R.id.wo_iv_touxiang).performClick();
		YongHuActivity p = open(tab.get());
		waitUntil(() -> shows(p, "老王") && shows(p, m.getString("username")));
		p.findViewById(R.id.ll_name).performClick();
		type(p, R.id.et_name, "小李");
		p.findViewById(R.id.update).performClick();
		waitUntil(() -> "修改用户信息成功".equals(toast()));
		// m is the same object added to the member table, so the backend's update is visible on
		// it.
		assertEquals("小李", m.getString("fnickname"));
		assertTrue(shows(p, "小李"));

		// Writes a 40x40 PNG into the external Pictures folder so the photo picker has an image to
		// list.
		File dir = new File(Environment.getExternalStorageDirectory(), "Pictures");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, "me.png"))) {
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		p.findViewById(R.id.ll_touxing).performClick();
		// The same intent is used to build the picker and to hand its result back.
		Intent pick = shadowOf(p).getNextStartedActivityForResult().intent;
		PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, pick).setup().get();
		ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
		// Selects the first entry of the list that is the root's second child, then clicks the
		// root's first child.
		shadowOf((ListView) root.getChildAt(1)).performItemClick(0);
		root.getChildAt(0).performClick();
		ShadowActivity sp = shadowOf(picker);
		shadowOf(p).receiveResult(pick, sp.getResultCode(), sp.getResultIntent());
		waitUntil(() -> "头像更新成功".equals(toast()));
		// The upload is stored as upload/member followed by the id, an underscore, digits and
		// .png.
		assertTrue(m.getString("photo").matches("http://.*/upload/member" + m.getString("id") + "_\\d+\\.png"));
		Bitmap shown = ((BitmapDrawable) ((ImageView) p.findViewById(R.id.touxiang)).getDrawable()).getBitmap();
		try (InputStream in = new URL(m.getString("photo")).openStream()) {
			// Compares the bytes bitmaptoString yields for the displayed avatar with the bytes
			// served at the stored photo URL.
			assertArrayEquals(Base64.decode(p.bitmaptoString(shown), Base64.DEFAULT), in.readAllBytes());
		}
	}

	@Test
	public void weixinSignInBindsPhoneThenSignsInAgain() {
		RegisterActivity reg = weixin();
		assertTrue(shows(reg, "完善信息"));
		String phone = newPhone();
		type(reg, R.id.register_et1, phone);
		askCode(reg);
		fill(reg, code(phone), "wx1", "wx1");
		reg.findViewById(R.id.register_submit).performClick();
		waitUntil(reg::isFinishing);
		// The bound member is found by the openID extra the register screen was started with.
		JSONObject m = MedServer.find("member", "openid", reg.getIntent().getStringExtra("openID"));
		assertEquals("weixin", m.getString("from"));
		assertEquals(phone, m.getString("username"));
		assertEquals(m.getString("id"), BaseActivity.USER_ID);
		assertTrue(reg.config.getBoolean("autoLogin", false));

		BaseActivity.USER_ID = "";
		RegisterActivity skip = weixin();
		skip.onBackPressed();
		waitUntil(skip::isFinishing);
		assertEquals(m.getString("id"), BaseActivity.USER_ID);
		// The default here is true, so this passes only if false was actually stored.
		assertFalse(skip.config.getBoolean("autoLogin", true));
	}

	// helpers: the WeChat sign-in, the SMS code, the password form, and the backend's own rows

	/** The login screen's WeChat button, through WeChat and back, to the screen that completes the sign-in. */
	private static RegisterActivity weixin() {
		loginActivity login = Robolectric.buildActivity(loginActivity.class).setup().get();
		login.findViewById(R.id.login_weixin).performClick();
		// Each open takes the activity started by the one before it.
		return open(open(open(login)));
	}

	private static void askCode(Activity a) {
		a.findViewById(R.id.get_phone_code).performClick();
		// String.valueOf turns a null toast into "null", so startsWith does not throw while
		// nothing has been shown yet.
		waitUntil(() -> String.valueOf(toast()).startsWith("验证码已发送"));
	}

	private static void fill(Activity a, String code, String pw, String pw2) {
		// Field order on both forms: SMS code, password, repeated password.
		type(a, R.id.register_et2_3, code);
		type(a, R.id.register_et2, pw);
		type(a, R.id.register_et2_2, pw2);
	}

	/** The SMS code the backend stand-in last "sent" to the number. */
	private static String code(String phone) {
		String c = null;
		// Keeps the last matching row, so the most recently sent code wins; stays null if none was
		// sent.
		for (Object o : MedServer.table("verify_code"))
			if (phone.equals(((JSONObject) o).getString("mobile")))
				c = ((JSONObject) o).getString("code");
		return c;
	}

	private static String newPhone() {
		String p;
		// Seven random digits after 1397, e.g. 0.0123456 * 1e7 gives 123456 and "13970123456";
		// numbers already used as a member or already sent a code are drawn again, so each flow
		// starts with no old code.
		do
			p = String.format("1397%07d", (long) (Math.random() * 1e7));
		while (MedServer.find("member", "username", p) != null || code(p) != null);
		return p;
	}

	private static JSONObject member(String password) {
		// Holds the MedServer class lock while reading the highest id and adding the row, so
		// callers using the same lock cannot get the same id.
		synchronized (MedServer.class) {
			int id = max("member", "id");
			JSONObject m = new JSONObject();
			String phone = newPhone();
			m.put("id", id + 1);
			m.put("username", phone);
			m.put("fmobile", phone);
			m.put("password", password);
			m.put("fnickname", "老王");
			m.put("fsex", "1");
			m.put("fbirthday", "");
			m.put("photo", "");
			MedServer.table("member").add(m);
			return m;
		}
	}

	/**
	 * The code request is still pending when the screen is left; its reply must still show a toast
	 * after the screen closes.
	 */
	@Test
	public void leavingWhileTheCodeIsAskedForKeepsTheAppRunning() {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(reg, R.id.register_et1, member("x2").getString("username"));
		reg.findViewById(R.id.get_phone_code).performClick();
		reg.onBackPressed();
		settle();
		assertEquals("手机号已被注册", toast());
		ForgetPwdActivity f = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
		type(f, R.id.register_et1, newPhone());
		f.findViewById(R.id.get_phone_code).performClick();
		f.findViewById(R.id.register_back).performClick();
		settle();
		assertEquals("用户不存在", toast());
	}

	@Test
	public void birthdayWithATimeOpensThePickerAndAnUnsetSexStaysUnset() {
		JSONObject m = member("p3");
		m.put("fsex", "");
		// A birthday with a time part and an empty sex check how the profile handles both.
		m.put("fbirthday", "1990-05-01 00:00:00");
		BaseActivity.USER_ID = m.getString("id");
		ActivityController<ContentActivity> tab = loadedTab("我的");
		tab.get().findViewById(R.id.wo_iv_touxiang).performClick();
		YongHuActivity p = open(tab.get());
		// Only the date part is shown.
		waitUntil(() -> shows(p, "1990-05-01"));
		p.findViewById(R.id.ll_shengri).performClick();
		// Accepts the date picker without changing the date.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		p.findViewById(R.id.update).performClick();
		waitUntil(() -> "修改用户信息成功".equals(toast()));
		assertEquals("1990-05-01", m.getString("fbirthday"));
		// The saved birthday loses its time part, and an empty sex is not filled in with a value.
		assertEquals("", m.getString("fsex"));
	}
}

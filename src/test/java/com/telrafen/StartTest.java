package com.telrafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;

import host.Harness;
import medserver.MedServer;

public class StartTest extends Harness {

	@Test
	public void firstOpenReportsInstallOnceShowsBannerAndLogsIn() {
		int installs = MedServer.table("install_stat").size();
		HomeActivity_P home = Robolectric.buildActivity(HomeActivity_P.class).setup().get();
		waitUntil(() -> shows(home, "家用血压计"));
		settle();
		assertTrue(home.config.getBoolean("isFirstOpen", false));
		assertEquals(installs + 1, MedServer.table("install_stat").size());
		assertEquals("guangdiantong", MedServer.table("install_stat").getJSONObject(installs).getString("from"));

		home.edit.putBoolean("autoLogin", true).putString("username", "13800000000").putString("password", "123456").commit();
		Robolectric.buildActivity(HomeActivity_P.class).setup();
		waitUntil(() -> "1".equals(BaseActivity.USER_ID));
		settle();
		assertEquals(installs + 1, MedServer.table("install_stat").size());
		assertEquals("张三", BaseActivity.ORDER_FCONTACTOR);
	}
}

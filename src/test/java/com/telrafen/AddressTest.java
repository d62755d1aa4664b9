/*
 * Robolectric tests for the address list and edit screens reached from the me tab. Each test seeds
 * a member with addresses through the Harness, opens the list with the intent the tab starts, and
 * checks both the screens and MedServer's address table. The list either opens a row for editing
 * or adds a new one, and reloads when the edit screen's result is delivered to it. Saving an
 * address needs a name, a mobile number, a street and a region picked from three dialogs.
 */
package com.telrafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.caldador.medicine.R;
import com.telrafen.activity.AddressMaintenance;
import com.telrafen.activity.EditAddressActivity;
import com.telrafen.content.ContentActivity;

import host.Harness;
import medserver.MedServer;

public class AddressTest extends Harness {

	@Test
	public void meTabListsAddressesAndATapOpensItForEditing() {
		memberWithAddresses(1300, "长安街1号");
		AddressMaintenance am = fromMeTab();
		waitUntil(() -> shows(am, "长安街1号") && shows(am, "北京 北京市 东城区"));
		assertTrue(shows(am, "李四，13900000000"));
		((ListView) am.findViewById(R.id.lv_dizhi)).performItemClick(null, 0, 0);
		// Opened from the me tab, a tap edits the row instead of returning it, so the list stays
		// open.
		assertFalse(am.isFinishing());
		Intent i = shadowOf(am).getNextStartedActivity();
		assertEquals(0, i.getIntExtra("position", -1));
		EditAddressActivity e = Robolectric.buildActivity(EditAddressActivity.class, i).setup().get();
		assertEquals("李四", text(e, R.id.register_et1));
		assertEquals("长安街1号", text(e, R.id.register_et4));
		assertTrue(shows(e, "北京 北京市 东城区"));
	}

	@Test
	public void addWithRegionPickerThenEditItTheListFollows() {
		String m = memberWithAddresses(1300, "长安街1号");
		AddressMaintenance am = fromMeTab();
		waitUntil(() -> shows(am, "长安街1号"));
		// On the list screen this title button adds a new address.
		am.findViewById(R.id.title_tv_baocun).performClick();
		Intent ni = shadowOf(am).getNextStartedActivity();
		EditAddressActivity e = Robolectric.buildActivity(EditAddressActivity.class, ni).setup().get();
		fill(e, "王五", "13911112222", "天河路385号");
		e.findViewById(R.id.register_bt3).performClick();
		// The region picker shows province, city and district as three dialogs in turn, each
		// waited for because its list loads before it can be picked.
		pick(2, "广东");
		pick(0, "广州市");
		pick(1, "天河区");
		assertTrue(shows(e, "广东 广州市 天河区"));
		// The new row is expected at this index once saved.
		int rows = MedServer.table("address").size();
		e.findViewById(R.id.title_tv_baocun).performClick();
		waitUntil(e::isFinishing);
		assertEquals("地址更新成功", ShadowToast.getTextOfLatestToast());
		JSONObject a = MedServer.table("address").getJSONObject(rows);
		assertEquals(m, a.getString("memberid"));
		assertEquals("440106", a.getString("farea"));
		assertEquals("王五", a.getString("order_contactor"));
		// Delivering the edit screen's result makes the list reload.
		shadowOf(am).receiveResult(ni, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
		ListView l = (ListView) am.findViewById(R.id.lv_dizhi);
		assertEquals(2, l.getAdapter().getCount());
		waitUntil(() -> shows(am, "广东 广州市 天河区 天河路385号"));

		l.performItemClick(null, 1, 1);
		Intent ei = shadowOf(am).getNextStartedActivity();
		EditAddressActivity e2 = Robolectric.buildActivity(EditAddressActivity.class, ei).setup().get();
		((EditText) e2.findViewById(R.id.register_et4)).setText("体育西路1号");
		e2.findViewById(R.id.title_tv_baocun).performClick();
		waitUntil(e2::isFinishing);
		shadowOf(am).receiveResult(ei, shadowOf(e2).getResultCode(), shadowOf(e2).getResultIntent());
		// Editing row 1 changes the existing row in place: the count stays at one more than before
		// the add, and a itself now holds the new street.
		assertEquals(rows + 1, MedServer.table("address").size());
		assertEquals("体育西路1号", a.getString("order_faddress"));
		assertEquals(2, l.getAdapter().getCount());
		waitUntil(() -> shows(am, "体育西路1号") && !shows(am, "天河路385号"));
		// A fresh list screen shows the edit too, so it was saved to the backend.
		AddressMaintenance again = fromMeTab();
		waitUntil(() -> shows(again, "广东 广州市 天河区 体育西路1号"));
	}

	@Test
	public void emptyFieldsAndNoRegionAreRefused() {
		memberWithAddresses(1300, "长安街1号");
		int rows = MedServer.table("address").size();
		AddressMaintenance am = fromMeTab();
		am.findViewById(R.id.title_tv_baocun).performClick();
		EditAddressActivity e = Robolectric.buildActivity(EditAddressActivity.class, shadowOf(am).getNextStartedActivity()).setup().get();
		// Each form leaves out one thing, in the order they are checked: name, mobile, street,
		// then a region never picked; the same screen is reused, so each fill overwrites the last.
		String[] toasts = { "请填写收货人", "请填写收货人手机号", "请填写街道信息", "请选择地区信息" };
		String[][] forms = { { "", "13911112222", "天河路385号" }, { "王五", "", "天河路385号" }, { "王五", "13911112222", "" },
				{ "王五", "13911112222", "天河路385号" } };
		for (int i = 0; i < 4; i++) {
			fill(e, forms[i][0], forms[i][1], forms[i][2]);
			e.findViewById(R.id.title_tv_baocun).performClick();
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
		}
		settle();
		assertFalse(e.isFinishing());
		// No result is set, so the list would not reload.
		assertNull(shadowOf(e).getResultIntent());
		assertEquals(rows, MedServer.table("address").size());
	}

	private static AddressMaintenance fromMeTab() {
		ContentActivity c = tab("我的").get();
		c.findViewById(R.id.wo_rl_shangcheng_dizhiweihu).performClick();
		return Robolectric.buildActivity(AddressMaintenance.class, shadowOf(c).getNextStartedActivity()).setup().get();
	}

	/** Waits for the picker's next list and picks a row. */
	private static void pick(int row, String name) {
		waitUntil(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// After each pick the dialog's list is replaced by the next level, so this waits for
			// the expected name at the row about to be clicked.
			return d != null && d.isShowing() && d.getListView() != null && name.equals(String.valueOf(d.getListView().getAdapter().getItem(row)));
		});
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(row);
	}

	private static void fill(EditAddressActivity e, String name, String mobile, String street) {
		type(e, R.id.register_et1, name);
		type(e, R.id.register_et2, mobile);
		type(e, R.id.register_et4, street);
	}
}

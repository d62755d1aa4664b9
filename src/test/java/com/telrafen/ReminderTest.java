/*
 * Robolectric tests for medicine reminders. Reminders are stored through SignTaskDao or entered on
 * TimeSetActivity, must appear in FuYaoTiXingActivity's list, and must keep the AlarmManager alarm
 * set for their next chosen weekday. set drives the edit screen and passes its result back to the
 * list by hand, while rings and nextAt check when the alarm will fire. Firing an alarm is expected
 * to schedule it again with the same request code. The ring screen shows the drug and amount and
 * plays the phone's alarm sound until it is confirmed or left.
 */
package com.telrafen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import com.caldador.medicine.R;
import com.telrafen.activity.FuYaoTiXingActivity;
import com.telrafen.alarm.SignTaskDao;
import com.telrafen.alarm.TimeSetActivity;
import com.telrafen.broadcast.AlermReceiver;
import com.telrafen.broadcast.CallAlarm;
import com.telrafen.content.ContentActivity;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TimePicker;
import host.Harness;

/**
 * The shadow applies to every test in the class, so implicit service starts do not throw.
 */
@Config(shadows = ReminderTest.OldTargetContext.class)
public class ReminderTest extends Harness {

	/** The phone as for this app's targetSdk 20: an implicit service start is only logged (Robolectric throws for any target). */
	@Implements(className = "android.app.ContextImpl")
	public static class OldTargetContext extends ShadowContextImpl {
		@Override
		protected void validateServiceIntent(Intent service) {
			if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= 21)
				super.validateServiceIntent(service);
		}
	}

	/**
	 * Check box d-1 stands for weekday d, where 1 is Monday and 7 is Sunday. For example, toggling
	 * 1 and 3 shows 星期： 一 三.
	 */
	private static final int[] DAYS = { R.id.checkBox1, R.id.checkBox2, R.id.checkBox3, R.id.checkBox4, R.id.checkBox5,
			R.id.checkBox6, R.id.checkBox7 };

	/** The reminder list as opened from the 我 tab. */
	private static FuYaoTiXingActivity list() {
		ContentActivity c = tab("我的").get();
		c.findViewById(R.id.wo_rl_yaodian_fuyaotixing).performClick();
		return Robolectric.buildActivity(FuYaoTiXingActivity.class, shadowOf(c).getNextStartedActivity()).setup().get();
	}

	private static ListView rows(FuYaoTiXingActivity l) {
		return (ListView) l.findViewById(R.id.fuyaotixing_list);
	}

	/** Opens the reminder screen by tapping 添加 (row -1) or a row, toggles days, fills it, taps the button, returns to the list. */
	private static TimeSetActivity set(FuYaoTiXingActivity l, int row, String name, String num, int h, int m, int button, int... toggle) {
		// A negative row opens a new reminder, and any other value opens that list row for
		// editing.
		if (row < 0)
			l.findViewById(R.id.fuyaotixing_add).performClick();
		else
			rows(l).performItemClick(null, row, row);
		// The starting intent is kept so the result can later be delivered against it.
		Intent req = shadowOf(l).getNextStartedActivity();
		TimeSetActivity t = Robolectric.buildActivity(TimeSetActivity.class, req).setup().get();
		// Each listed day is toggled, not set. Editing a reminder that has 1 and 3 while toggling
		// 3 and 5 leaves 1 and 5.
		for (int d : toggle)
			t.findViewById(DAYS[d - 1]).performClick();
		// A null name keeps the fields and time as the screen loaded them.
		if (name != null) {
			((EditText) t.findViewById(R.id.edit1)).setText(name);
			((EditText) t.findViewById(R.id.edit2)).setText(num);
			((TimePicker) t.findViewById(R.id.timePicker1)).setCurrentHour(h);
			((TimePicker) t.findViewById(R.id.timePicker1)).setCurrentMinute(m);
		}
		t.findViewById(button).performClick();
		// Only a screen that finishes returns a result. One that stays open leaves the list as it
		// was.
		if (t.isFinishing())
			shadowOf(l).receiveResult(req, shadowOf(t).getResultCode(), shadowOf(t).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		return t;
	}

	private static List<ScheduledAlarm> alarms() {
		return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	/** Asserts the one alarm left rings next on one of the days at h:m. */
	private static void rings(int h, int m, int... days) {
		// Exactly one alarm must remain.
		assertEquals(1, alarms().size());
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(alarms().get(0).getTriggerAtMs());
		assertEquals(h, c.get(Calendar.HOUR_OF_DAY));
		assertEquals(m, c.get(Calendar.MINUTE));
		// The alarm must lie in the future and within the next seven days.
		assertTrue(c.getTimeInMillis() > System.currentTimeMillis());
		assertTrue(c.getTimeInMillis() <= System.currentTimeMillis() + AlarmManager.INTERVAL_DAY * 7);
		// This maps Calendar's Sunday=1…Saturday=7 to Monday=1…Sunday=7. Sunday gives (1+5)%7+1 =
		// 7, and Monday gives (2+5)%7+1 = 1.
		int day = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
		assertTrue(java.util.Arrays.stream(days).anyMatch(d -> d == day));
	}

	@Test
	public void listShowsSavedReminders() {
		SignTaskDao dao = new SignTaskDao(RuntimeEnvironment.getApplication());
		// Days are stored as space-separated weekday numbers with a trailing space. "1 3 " shows
		// as 星期： 一 三.
		dao.saveTTask("START_SIGN", 8, 5, "1 3 ", "阿莫西林", "2粒", -1);
		dao.saveTTask("START_SIGN", 21, 30, "7 ", "维生素C", "1片", -1);
		FuYaoTiXingActivity l = list();
		assertEquals(2, rows(l).getCount());
		for (String s : new String[] { "08:05", "星期： 一 三", "21:30", "星期： 日" })
			assertTrue(s, shows(l, s));
	}

	@Test
	public void addEditAndDeleteFollowTheListAndTheAlarms() {
		FuYaoTiXingActivity l = list();
		assertEquals(0, rows(l).getCount());
		set(l, -1, "阿莫西林", "2粒", 8, 5, R.id.button1, 1, 3);
		assertTrue(shows(l, "08:05") && shows(l, "星期： 一 三"));
		rings(8, 5, 1, 3);

		// The existing row is opened and button2 is pressed without changes, so the loaded name,
		// amount, hour and days can be checked.
		TimeSetActivity t = set(l, 0, null, null, 0, 0, R.id.button2);
		assertEquals("阿莫西林", ((EditText) t.findViewById(R.id.edit1)).getText().toString());
		assertEquals("2粒", ((EditText) t.findViewById(R.id.edit2)).getText().toString());
		assertEquals(8, (int) ((TimePicker) t.findViewById(R.id.timePicker1)).getCurrentHour());
		assertTrue(((CheckBox) t.findViewById(R.id.checkBox1)).isChecked() && ((CheckBox) t.findViewById(R.id.checkBox3)).isChecked());
		set(l, 0, "阿莫西林胶囊", "1粒", 21, 30, R.id.button1, 3, 5);
		assertEquals(1, rows(l).getCount());
		assertTrue(shows(l, "21:30") && shows(l, "星期： 一 五"));
		rings(21, 30, 1, 5);

		set(l, -1, "维生素C", "1片", 7, 0, R.id.button1, 7);
		assertEquals(2, rows(l).getCount());
		set(l, 0, null, null, 0, 0, R.id.button3);
		assertEquals(1, rows(l).getCount());
		assertFalse(shows(l, "21:30"));
		rings(7, 0, 7);
		set(l, 0, null, null, 0, 0, R.id.button3);
		assertEquals(0, rows(l).getCount());
		assertEquals(0, alarms().size());
	}

	@Test
	public void noWeekdayOrDeleteBeforeSavingSavesNothing() {
		FuYaoTiXingActivity l = list();
		// Saving with no weekday chosen finishes with a toast and stores nothing.
		assertTrue(set(l, -1, "阿莫西林", "2粒", 8, 5, R.id.button1).isFinishing());
		assertEquals("未开启定时提醒", ShadowToast.getTextOfLatestToast());
		assertEquals(0, rows(l).getCount());
		assertEquals(0, alarms().size());
		// Deleting a reminder that was never saved keeps the screen open and shows a toast.
		assertFalse(set(l, -1, "阿莫西林", "2粒", 8, 5, R.id.button3).isFinishing());
		assertEquals("尚未设置定时提醒", ShadowToast.getTextOfLatestToast());
		assertEquals(0, alarms().size());
	}

	/** The first time after now on one of the days (1 = Monday … 7 = Sunday) at h:m. */
	private static long nextAt(int h, int m, int... days) {
		LocalDateTime now = LocalDateTime.now();
		// The search starts today at h:m, so today counts only if that time is still ahead. It
		// then moves forward one day at a time.
		for (LocalDateTime t = now.toLocalDate().atTime(h, m);; t = t.plusDays(1)) {
			int day = t.getDayOfWeek().getValue();
			if (t.isAfter(now) && java.util.Arrays.stream(days).anyMatch(d -> d == day))
				return t.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
		}
	}

	@Test
	public void aFiredReminderIsSetAgainForItsNextChosenDayUnlessDeleted() {
		FuYaoTiXingActivity l = list();
		set(l, -1, "阿莫西林", "2粒", 7, 45, R.id.button1, 1, 3, 5);
		ShadowAlarmManager am = shadowOf((AlarmManager) l.getSystemService(Context.ALARM_SERVICE));
		// The ids extra of the pending intent identifies the reminder, and it also serves as the
		// request code.
		String ids = shadowOf(alarms().get(0).operation).getSavedIntent().getStringExtra("ids");
		am.fireAlarm(alarms().get(0));
		shadowOf(Looper.getMainLooper()).idle();
		rings(7, 45, 1, 3, 5);
		// After firing, the alarm must be set again for exactly the next chosen day at 7:45, with
		// the same request code and ids.
		assertEquals(nextAt(7, 45, 1, 3, 5), alarms().get(0).getTriggerAtMs());
		assertEquals(Integer.parseInt(ids), shadowOf(alarms().get(0).operation).getRequestCode());
		assertEquals(ids, shadowOf(alarms().get(0).operation).getSavedIntent().getStringExtra("ids"));

		set(l, 0, null, null, 0, 0, R.id.button3);
		assertEquals(0, alarms().size());
		// Once the reminder is deleted, a late delivery of its alarm to CallAlarm must not
		// schedule it again.
		new CallAlarm().onReceive(l, new Intent(l, CallAlarm.class).putExtra("ids", ids));
		assertEquals(0, alarms().size());
	}

	/** A reminder for Tuesday 08:05 whose alarm has fired, on a phone with its alarm sound up: the ring screen. */
	private static ActivityController<AlermReceiver> ring(FuYaoTiXingActivity l) {
		set(l, -1, "阿莫西林", "2粒", 8, 5, R.id.button1, 2);
		// the phone's alarm sound
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(l, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)),
				new ShadowMediaPlayer.MediaInfo());
		((AudioManager) l.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_ALARM, 5, 0);
		// The alarm is fired and the posted work is run. The ring screen is then built from the
		// next activity the application started.
		shadowOf((AlarmManager) l.getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarms().get(0));
		shadowOf(Looper.getMainLooper()).idle();
		return Robolectric.buildActivity(AlermReceiver.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
	}

	@Test
	public void alarmShowsDrugAndAmountAndConfirmOpensTheList() {
		AlermReceiver a = ring(list()).get();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("时间到!!", shadowOf(d).getTitle().toString());
		// The message lists the stored drug and amount on separate lines.
		assertEquals("请服用\n药剂：阿莫西林\n数量：2粒", shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
		// Confirming finishes the ring screen and opens the reminder list, which still shows the
		// Tuesday 08:05 reminder.
		FuYaoTiXingActivity back = Robolectric.buildActivity(FuYaoTiXingActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		assertTrue(shows(back, "08:05") && shows(back, "星期： 二"));
	}

	@Test
	public void leavingTheAlarmWithoutConfirmingStopsItsSound() {
		ShadowMediaPlayer[] sound = new ShadowMediaPlayer[1];
		// The listener captures the shadow of each player created, and the last one is the alarm
		// sound.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> sound[0] = shadow);
		ActivityController<AlermReceiver> ring = ring(list());
		assertEquals(ShadowMediaPlayer.State.STARTED, sound[0].getState());
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		ring.get().onBackPressed();
		// Cancelling the dialog, pressing back and destroying the screen must take the player to
		// END.
		ring.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, sound[0].getState());
	}
}

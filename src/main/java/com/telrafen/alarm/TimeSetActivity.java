/*
 * Screen for creating, editing or deleting a weekly reminder. It loads a stored entry's days and
 * texts into check boxes and edit fields. On save it writes the entry through SignTaskDao,
 * schedules a one-shot AlarmManager broadcast to CallAlarm at the nearest chosen weekday and time,
 * and returns result code 2 with a summary of the entry. The launching intent supplies type, id,
 * hour and minute, which initView must read before initData queries the DAO with type and id. Days
 * travel as a space-separated string of the digits 1 to 7: open builds it, parseWeeks parses it
 * and initData matches it back to the boxes.
 */
package com.telrafen.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.telrafen.BaseActivity;
import com.telrafen.broadcast.CallAlarm;
import com.caldador.medicine.R;

import java.util.Calendar;

/**
 * 定时提醒
 */
public class TimeSetActivity extends BaseActivity implements View.OnClickListener {
    /**
     * button1 saves through open, button2 leaves with result 2 and no data, and button3 deletes
     * through close.
     */
    private Button button1, button2, button3;
    private EditText edit1, edit2;
    private TextView textView1, textView2, dayText1, dayText2, dayText3,
            dayText4, dayText5, dayText6, dayText7;
    private CheckBox checkBox1, checkBox2, checkBox3, checkBox4, checkBox5,
            checkBox6, checkBox7;
    private TimePicker timePicker1;
    /**
     * Built in initView; every read and write of the stored reminder goes through it.
     */
    private SignTaskDao taskDao;
    private MyLayoutAdapter mMyLayoutAdapter;
    /**
     * type comes from the intent and serves both as a DAO key and as the switch for alarms: only
     * "START_SIGN" schedules or cancels one. hour and minute stay strings, and "-1" means no
     * preset time.
     */
    private String type, hour, minute;
    /**
     * Row id from the launching intent. A value of -1 makes close refuse to delete; otherwise it
     * is passed to saveTTask and used as the request code when cancelling.
     */
    private int id;

    /**
     * Saves the picked time, the checked days and the two text fields, schedules the alarm for
     * START_SIGN, and finishes with result 2 carrying typ "add", the type and a display text.
     * onClick calls this only when at least one box is checked, so dateValue is never empty here.
     */
    private void open(String times) {
        Intent i = new Intent();
        String dateValue = "";
        String dateValues = "";
        long next_time = 0;
        String tmpS = "";
        // The display text uses a full-width colon, e.g. 8:05 becomes "08：05".
        tmpS = format(timePicker1.getCurrentHour()) + "："
                + format(timePicker1.getCurrentMinute());
        // Boxes map in order to days 1 (Monday) through 7 (Sunday), and each adds a digit plus a
        // trailing space. Checking boxes 1 and 3 gives "1 3 " and "一 三 ".
        if (checkBox1.isChecked()) {
            dateValue = "1 ";
            dateValues = "一 ";
        }
        if (checkBox2.isChecked()) {
            dateValue += "2 ";
            dateValues += "二 ";
        }
        if (checkBox3.isChecked()) {
            dateValue += "3 ";
            dateValues += "三 ";
        }
        if (checkBox4.isChecked()) {
            dateValue += "4 ";
            dateValues += "四 ";
        }
        if (checkBox5.isChecked()) {
            dateValue += "5 ";
            dateValues += "五 ";
        }
        if (checkBox6.isChecked()) {
            dateValue += "6 ";
            dateValues += "六 ";
        }
        if (checkBox7.isChecked()) {
            dateValue += "7 ";
            dateValues += "日 ";
        }
        // The row is saved before the alarm is set, and the returned ids becomes the PendingIntent
        // request code. close() cancels it with the same row id.
        int ids = taskDao.saveTTask(times, timePicker1.getCurrentHour(),
                timePicker1.getCurrentMinute(), dateValue, edit1.getText() == null ? null : edit1.
                getText().
                toString
                        (), edit2.getText() == null ? null : edit2.getText()
                .toString
                        (), id);
        if (!dateValue.equals("")) {
            tmpS = tmpS + "　星期： " + dateValues;
        }
        System.out.println("tmps===" + tmpS);
        /** 按星期模式 */
        long[] week = parseDateWeeks(dateValue);
        // week parsed from "1 3 " is {1, 3}. Types other than START_SIGN finish here without
        // scheduling anything.
        if (type.equals("START_SIGN")) {
            setAlarm(TimeSetActivity.this, ids, timePicker1.getCurrentHour(),
                    timePicker1.getCurrentMinute(), week);
        } else {
            setResult(RESULT_CANCELED, i);
            finish();
        }
        // Extras returned to the caller: typ marks an add, type echoes the entry type and tmpS
        // carries the display text.
        i.putExtra("typ", "add");
        i.putExtra("type", times);
        i.putExtra("tmpS", tmpS);
        setResult(2, i);
        finish();
    }

    /**
     * 设置闹钟：提醒的下一个选中日子和时间。请求码和"ids"都是提醒的行id，close()用同一个id取消；
     * 闹钟到时CallAlarm再设下一个。
     */
    public static void setAlarm(Context context, int ids, int hour, int minute, long[] week) {
        // Stays 0 when week is null or empty, and in that case it is handed to AlarmManager
        // unchanged.
        long next_time = 0;
        Calendar c = Calendar.getInstance();
        // The calendar is built from the current date with seconds and millis zeroed, so the
        // alarm fires on the exact minute.
        c.setTimeInMillis(System.currentTimeMillis());
        /** 设置闹钟 */
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        if (week != null) {
            // Each day is moved into the current week and pushed a week ahead if it is already
            // past. The earliest result wins.
            for (long date_day : week) {
                // 星期日换算为 Calendar.SUNDAY
                if (date_day == 7) {
                    date_day = 0;
                }
                // Days 1 to 6 become Calendar.MONDAY to SATURDAY (2 to 7), and 0 (from 7) becomes
                // SUNDAY (1). The date moves to that day within the calendar's current week and
                // keeps the chosen time.
                c.set(Calendar.DAY_OF_WEEK, (int) (date_day + 1));
                long atTime = c.getTimeInMillis();
                // Example: it is Wednesday 10:00, the alarm is 09:00 and week is {3, 5}. Wednesday
                // 09:00 is already past, so it moves 7 days ahead. Friday 09:00 is still ahead, so
                // the minimum picks this Friday. A time equal to now also counts as past.
                if (atTime <= System.currentTimeMillis()) {
                    atTime = atTime + AlarmManager.INTERVAL_DAY * 7;
                }
                // A value of 0 means no candidate yet, so the first day is taken as is and later
                // days can only lower it.
                if (0L == next_time) {
                    next_time = atTime;
                } else {
                    next_time = Math.min(atTime, next_time);
                }

            }
        }
        // Extras are not part of PendingIntent matching, so close can cancel this with a CallAlarm
        // intent that has no "ids" extra, as long as the request code matches. The id is sent as a
        // string.
        Intent intent = new Intent(context, CallAlarm.class);
        intent.putExtra("ids", ids + "");
        PendingIntent sender = PendingIntent.getBroadcast(
                context, ids, intent, 0);
        // 获取AlarmManager系统服务
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP takes wall-clock milliseconds and wakes the device, and set() schedules a
        // single delivery rather than a repeating one.
        am.set(AlarmManager.RTC_WAKEUP, next_time, sender);
    }

    /**
     * 解析闹钟星期
     *
     */
    private long[] parseDateWeeks(String repeat) {
        // Wraps parseWeeks for the screen. On any exception it shows the error as a toast,
        // finishes with result 2 and returns null, which setAlarm treats as no days.
        long[] weeks = null;
        try {
            weeks = parseWeeks(repeat);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(TimeSetActivity.this, e.toString(),
                    Toast.LENGTH_SHORT).show();
            Intent i = new Intent();
            setResult(2, i);
            finish();
        }
        return weeks;
    }

    /** 星期字符串（"1 3 "）转为日子数组，闹钟到时CallAlarm也用它 */
    public static long[] parseWeeks(String repeat) {
        // String.split drops trailing empty strings, so "1 3 " yields {1, 3}. An empty string, or
        // a leading or doubled space, produces an empty token, and Long.valueOf then throws
        // NumberFormatException.
        String[] w = repeat.split(" ");
        long[] weeks = new long[w.length];
        for (int i = 0; i < w.length; i++) {
            weeks[i] = Long.valueOf(w[i]);
        }
        return weeks;
    }

    /**
     * 关闭定时提醒
     *
     */
    private void close(String times) {
        // The alarm was set with the row id as request code, so the field id (from the launching
        // intent) cancels it.
        int ids = taskDao.idTTask(times);
        // The ids from idTTask is only printed; both the row to delete and the request code come
        // from the field id.
        System.out.println(ids);
        // A value of -1 blocks deletion: only a toast is shown and the screen stays open.
        if (id != -1) {
            taskDao.delTTask(id, times);
            Intent i = new Intent();
            /** 取消闹钟 */
            if (type.equals("START_SIGN")) {
                // Built with the same component and request code as in setAlarm, so AlarmManager
                // can find and drop the pending broadcast.
                Intent intent = new Intent(TimeSetActivity.this, CallAlarm.class);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(
                        TimeSetActivity.this, id, intent, 0);
                // 获取AlarmManager系统服务
                AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                am.cancel(pendingIntent);
            } else {
                setResult(2, i);
                finish();
            }
            // Returned with result 2: typ marks a delete and type echoes the entry type.
            i.putExtra("typ", "delete");
            i.putExtra("type", times);
            setResult(2, i);
            finish();
        } else {
            Toast.makeText(TimeSetActivity.this, "尚未设置定时提醒", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button1:
                // Saving requires at least one checked day. With none, the screen closes with
                // result 2 and an empty intent, so nothing is stored or scheduled.
                if (checkBox1.isChecked() || checkBox2.isChecked()
                        || checkBox3.isChecked() || checkBox4.isChecked()
                        || checkBox5.isChecked() || checkBox6.isChecked()
                        || checkBox7.isChecked()) {
                    open(type);
                } else {
                    Toast.makeText(TimeSetActivity.this, "未开启定时提醒", Toast.LENGTH_SHORT).show();
                    Intent i = new Intent();
                    setResult(2, i);
                    finish();
                }
                break;
            case R.id.button2:
                // Leaves without changes, returning result 2 with no extras.
                Intent i = new Intent();
                setResult(2, i);
                finish();
                break;
            case R.id.button3:
                close(type);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On the first Back press (not an auto-repeat) this reports RESULT_CANCELED, and the event
        // still goes on to the superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            Intent i1 = new Intent();
            setResult(RESULT_CANCELED, i1);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Pads to two digits for the display text: 7 gives "07" and 12 stays "12".
     */
    protected String format(int i) {
        String s = "" + i;
        if (s.length() == 1) {
            s = "0" + s;
        }
        return s;
    }

    @Override
    protected void initView() {
        setContentView(R.layout.times);
        Intent i = getIntent();
        type = i.getStringExtra("type");
        // id arrives as a string extra, so a missing or non-numeric value makes parseInt throw
        // here.
        id = Integer.parseInt(i.getStringExtra("id"));
        hour = i.getStringExtra("hour");
        minute = i.getStringExtra("minute");
        taskDao = new SignTaskDao(this);
        button1 = (Button) findViewById(R.id.button1);
        button2 = (Button) findViewById(R.id.button2);
        button3 = (Button) findViewById(R.id.button3);
        edit1 = (EditText) findViewById(R.id.edit1);
        edit2 = (EditText) findViewById(R.id.edit2);
        textView1 = (TextView) findViewById(R.id.textView1);
        textView2 = (TextView) findViewById(R.id.textView2);
        dayText1 = (TextView) findViewById(R.id.dayText1);
        dayText2 = (TextView) findViewById(R.id.dayText2);
        dayText3 = (TextView) findViewById(R.id.dayText3);
        dayText4 = (TextView) findViewById(R.id.dayText4);
        dayText5 = (TextView) findViewById(R.id.dayText5);
        dayText6 = (TextView) findViewById(R.id.dayText6);
        dayText7 = (TextView) findViewById(R.id.dayText7);
        checkBox1 = (CheckBox) findViewById(R.id.checkBox1);
        checkBox2 = (CheckBox) findViewById(R.id.checkBox2);
        checkBox3 = (CheckBox) findViewById(R.id.checkBox3);
        checkBox4 = (CheckBox) findViewById(R.id.checkBox4);
        checkBox5 = (CheckBox) findViewById(R.id.checkBox5);
        checkBox6 = (CheckBox) findViewById(R.id.checkBox6);
        checkBox7 = (CheckBox) findViewById(R.id.checkBox7);
        timePicker1 = (TimePicker) findViewById(R.id.timePicker1);
        try {
            // The picker is preset only when both values exist and neither is "-1". A parse
            // failure is printed and the picker keeps its own time.
            if (hour != null && minute != null && !"-1".equals(hour)
                    && !"-1".equals(minute)) {
                timePicker1.setCurrentHour(Integer.parseInt(hour));
                timePicker1.setCurrentMinute(Integer.parseInt(minute));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Built with 640.0 and 960.0; labels get scaleTextSize(27) and buttons scaleTextSize(30).
        mMyLayoutAdapter = new MyLayoutAdapter(this, 640.0, 960.0);
        textView1.setTextSize(mMyLayoutAdapter.scaleTextSize(27));
        textView2.setTextSize(mMyLayoutAdapter.scaleTextSize(27));
        dayText1.setTextSize(mMyLayoutAdapter.scaleTextSize(27));
        dayText2.setTextSize(mMyLayoutAdapter.scaleTextSize(27));
        dayText3.setTextSize(mMyLayoutAdapter.scaleTextSize(27));
        dayText4.setTextSize(mMyLayoutAdapter.scaleTextSize(27));
        dayText5.setTextSize(mMyLayoutAdapter.scaleTextSize(27));
        dayText6.setTextSize(mMyLayoutAdapter.scaleTextSize(27));
        dayText7.setTextSize(mMyLayoutAdapter.scaleTextSize(27));
        button1.setTextSize(mMyLayoutAdapter.scaleTextSize(30));
        button2.setTextSize(mMyLayoutAdapter.scaleTextSize(30));
        button3.setTextSize(mMyLayoutAdapter.scaleTextSize(30));
        button1.setOnClickListener(this);
        button2.setOnClickListener(this);
        button3.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Relies on taskDao, type, id and the views set in initView. Days are looked up with the
        // screen's type, while name and number always use "START_SIGN".
        String week_day = taskDao.findWTask(type, id);
        String name = taskDao.findNaTask("START_SIGN", id);
        String num = taskDao.findNuTask("START_SIGN", id);
        edit1.setText(name);
        edit2.setText(num);
        // A stored "1 3 " checks boxes 1 and 3. Tokens other than "1" to "7" are ignored, and
        // boxes are only ever checked here, never cleared.
        if (week_day != null && !week_day.equals("")) {
            String[] W = week_day.split(" ");
            for (int a = 0; a < W.length; a++) {
                if (W[a].equals("1")) {
                    checkBox1.setChecked(true);
                }
                if (W[a].equals("2")) {
                    checkBox2.setChecked(true);
                }
                if (W[a].equals("3")) {
                    checkBox3.setChecked(true);
                }
                if (W[a].equals("4")) {
                    checkBox4.setChecked(true);
                }
                if (W[a].equals("5")) {
                    checkBox5.setChecked(true);
                }
                if (W[a].equals("6")) {
                    checkBox6.setChecked(true);
                }
                if (W[a].equals("7")) {
                    checkBox7.setChecked(true);
                }
            }
        }
    }
}

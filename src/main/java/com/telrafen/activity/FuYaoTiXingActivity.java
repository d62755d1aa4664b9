/*
 * Shows the medication reminders stored under the "START_SIGN" type and opens TimeSetActivity to
 * add or edit one. SignTaskDao loads the reminders as maps with "id", "hour" and "minute" keys,
 * and SignAdapter renders them. After TimeSetActivity returns, the list is reloaded from the DAO
 * so new or changed reminders appear.
 */
package com.telrafen.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.telrafen.BaseActivity;
import com.telrafen.alarm.SignAdapter;
import com.telrafen.alarm.SignTaskDao;
import com.telrafen.alarm.TimeSetActivity;
import com.caldador.medicine.R;

import java.util.ArrayList;
import java.util.HashMap;

public class FuYaoTiXingActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private ImageView add, back;
	private ListView alarmList;
	private SignTaskDao taskDao;
	/**
	 * Holds the rows currently shown; onItemClick indexes into it with the list position, so it
	 * must stay the list given to the adapter.
	 */
	private ArrayList<HashMap<String, Object>> startTime;
	private SignAdapter adapter;

	@Override
	protected void initView() {
		setContentView(R.layout.fuyaotixing_activity);
		findViewById(R.id.fuyaotixing_back).setOnClickListener(this);
		findViewById(R.id.fuyaotixing_add).setOnClickListener(this);
		alarmList = (ListView) findViewById(R.id.fuyaotixing_list);
		alarmList.setOnItemClickListener(this);
	}

	@Override
	protected void initData() {
		taskDao = new SignTaskDao(this);
		Initialization();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fuyaotixing_back:
			finish();
			break;
		case R.id.fuyaotixing_add:
			addAlarm();
			break;
		default:
			break;
		}
	}

	// 添加闹钟
	private void addAlarm() {
		Intent i = new Intent();
		i.putExtra("type", "START_SIGN");
		// "-1" for id, hour and minute tells TimeSetActivity there is no existing reminder, so a
		// new one is created.
		i.putExtra("id", "-1");
		i.putExtra("hour", "-1");
		i.putExtra("minute", "-1");
		i.setClass(FuYaoTiXingActivity.this, TimeSetActivity.class);
		startActivityForResult(i, 2);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent i = new Intent();
		i.putExtra("type", "START_SIGN");
		// Map values are passed as strings, matching the "-1" strings used when adding.
		i.putExtra("id", startTime.get(position).get("id").toString());
		i.putExtra("hour", startTime.get(position).get("hour").toString());
		i.putExtra("minute", startTime.get(position).get("minute").toString());
		i.setClass(FuYaoTiXingActivity.this, TimeSetActivity.class);
		startActivityForResult(i, 2);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println(requestCode);
		System.out.println(resultCode);
		// Only resultCode 2 triggers the reload; requestCode is not checked, because both launches
		// use request code 2.
		if (resultCode == 2) {
			// The data is re-queried and a new adapter is built rather than the existing one being
			// updated, so startTime and the adapter stay the same list.
			startTime = taskDao.findLTask("START_SIGN");
			adapter = new SignAdapter(FuYaoTiXingActivity.this, startTime);
			alarmList.setAdapter(adapter);
		}
	}

	private void Initialization() {
		startTime = taskDao.findLTask("START_SIGN");
		adapter = new SignAdapter(FuYaoTiXingActivity.this, startTime);
		alarmList.setAdapter(adapter);
	}
}

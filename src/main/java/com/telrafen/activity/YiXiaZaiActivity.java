/*
 * Lists the files in the guide download folder on external storage and opens a tapped one with an
 * app that views HTML. files and names are filled in the same loop, so the entry at position i in
 * names always matches the File at i in files.
 */
package com.telrafen.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.telrafen.BaseActivity;
import com.caldador.medicine.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 已下载的指南
 *
 */
public class YiXiaZaiActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private ListView listView;
	private List<File> files = new ArrayList<File>();
	private List<String> names = new ArrayList<String>();

	@Override
	protected void initView() {
		setContentView(R.layout.yixiazai_activity);
		findViewById(R.id.yixiazai_back).setOnClickListener(this);
		listView = (ListView) findViewById(R.id.yixiazai_list);
		listView.setEmptyView(findViewById(R.id.yixiazai_empty));
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void initData() {
		// 指南详情页下载的文件都在 /Medicine/zhinan 下
		File[] list = new File(Environment.getExternalStorageDirectory() + "/Medicine/zhinan").listFiles();
		// listFiles returns null when the folder doesn't exist or can't be read; the list then
		// stays empty and the empty view shows.
		if (list != null) {
			for (File file : list) {
				String name = file.getName();
				files.add(file);
				// Only the .html suffix is cut for display, e.g. 高血压.html shows as 高血压; other
				// names show whole.
				names.add(name.endsWith(".html") ? name.substring(0, name.length() - 5) : name);
			}
		}
		listView.setAdapter(new ArrayAdapter<String>(this, R.layout.zhinan_list_item, R.id.zhinan_list_tv1, names));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(files.get(position)), "text/html");
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.yixiazai_back:
			finish();
			break;
		}
	}
}

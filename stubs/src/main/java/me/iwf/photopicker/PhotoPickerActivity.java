// Stand-in for PhotoPicker 0.2.x: lists the jpg/png images in <external storage>/Pictures and returns the chosen paths.
package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class PhotoPickerActivity extends Activity {
	public static final String EXTRA_MAX_COUNT = "MAX_COUNT";
	public static final String EXTRA_SHOW_CAMERA = "SHOW_CAMERA";
	public static final String KEY_SELECTED_PHOTOS = "SELECTED_PHOTOS";

	private final ArrayList<String> paths = new ArrayList<String>();
	private ListView listView;
	private int maxCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		maxCount = getIntent().getIntExtra(EXTRA_MAX_COUNT, 9);
		File[] files = new File(Environment.getExternalStorageDirectory(), "Pictures").listFiles();
		if (files != null) {
			Arrays.sort(files);
			for (File f : files) {
				String name = f.getName().toLowerCase();
				if (f.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")))
					paths.add(f.getAbsolutePath());
			}
		}
		ArrayList<String> names = new ArrayList<String>();
		for (String p : paths)
			names.add(new File(p).getName());
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		Button done = new Button(this);
		done.setText("完成");
		done.setOnClickListener(v -> done());
		root.addView(done);
		listView = new ListView(this);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names));
		listView.setOnItemClickListener((parent, view, position, id) -> {
			if (listView.getCheckedItemCount() > maxCount) {
				listView.setItemChecked(position, false);
				Toast.makeText(this, "最多选择" + maxCount + "张", Toast.LENGTH_SHORT).show();
			}
		});
		root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
	}

	private void done() {
		ArrayList<String> selected = new ArrayList<String>();
		SparseBooleanArray checked = listView.getCheckedItemPositions();
		for (int i = 0; i < paths.size(); i++)
			if (checked.get(i))
				selected.add(paths.get(i));
		if (selected.isEmpty()) {
			setResult(RESULT_CANCELED);
		} else {
			Intent data = new Intent();
			data.putStringArrayListExtra(KEY_SELECTED_PHOTOS, selected);
			setResult(RESULT_OK, data);
		}
		finish();
	}
}

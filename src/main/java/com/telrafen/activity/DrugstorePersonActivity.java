/*
 * Edits one drugstore contact person. initView reads the person's fields and ids from the starting
 * Intent, and initData shows them in the form and loads the avatar from the server. Tapping the
 * avatar opens the photo picker for a single image, whose bitmap is shown and kept as a string.
 * Saving posts the edited fields, the ids and that string. When the reply's info is true it
 * returns RESULT_OK and closes; any other outcome only shows a toast.
 */
package com.telrafen.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.telrafen.BaseActivity;
import com.telrafen.util.ImageUtils;
import com.telrafen.util.MySimpleDisplayer;
import com.caldador.medicine.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import me.iwf.photopicker.utils.PhotoPickerIntent;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class DrugstorePersonActivity extends BaseActivity {

	private Button bt_back;
	private Button bt_baocun;
	private CircleImageView touxiang;
	/**
	 * Request code for the avatar picker, the only result type this screen handles.
	 */
	private int logo_code=1;
	/**
	 * Set only when a new avatar is picked in onActivityResult.
	 */
	private String logo_base64;
	private EditText edit_personpost;
	private String fpost;
	private EditText edit_personname;
	private String fname;
	private EditText edit_persontel;
	private String ftel;
	private String fpersonid;
	private String fstoreid;
	private String flogo;
	private FinalBitmap finalBitmap;

	@Override
	protected void initView() {

		setContentView(R.layout.activity_drugstore_person);

		// Every person field arrives as an Intent extra from the calling screen; fpersonid and
		// fstoreid cannot be edited and are sent back unchanged on save.
		Intent intent = getIntent();
		fpersonid = intent.getStringExtra("fpersonid");
		fname = intent.getStringExtra("fname");
		ftel = intent.getStringExtra("ftel");
		flogo = intent.getStringExtra("flogo");
		fpost = intent.getStringExtra("fpost");
		fstoreid = intent.getStringExtra("fstoreid");

		bt_back = (Button) findViewById(R.id.bt_back);
		bt_back.setOnClickListener(this);

		bt_baocun = (Button) findViewById(R.id.bt_baocun);
		bt_baocun.setOnClickListener(this);

		touxiang = (CircleImageView) findViewById(R.id.touxiang);
		touxiang.setOnClickListener(this);

		edit_personpost = (EditText) findViewById(R.id.edit_personpost);
		edit_personname = (EditText) findViewById(R.id.edit_personname);
		edit_persontel = (EditText) findViewById(R.id.edit_persontel);

		// Shows the launcher icon while the avatar loads and if loading fails.
		finalBitmap = FinalBitmap.create(this);
		finalBitmap.configDisplayer(new MySimpleDisplayer());
		finalBitmap.configLoadfailImage(me.iwf.photopicker.R.drawable.ic_launcher);
		finalBitmap.configLoadingImage(me.iwf.photopicker.R.drawable.ic_launcher);

	}

	@Override
	protected void initData() {
		// flogo holds a path that is appended to the server host to form the avatar's address.
		finalBitmap.display(touxiang,"http://www.drugstore-server.example:8080"+flogo);
		edit_personpost.setText(fpost);
		edit_personname.setText(fname);
		edit_persontel.setText(ftel);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()){

			case R.id.touxiang:
				// Limited to one photo, so onActivityResult reads only the first path.
				PhotoPickerIntent intent = new PhotoPickerIntent(this);
				intent.setPhotoCount(1);
				intent.setShowCamera(true);
				startActivityForResult(intent, logo_code);
				break;

			case R.id.bt_baocun:
				commitData();
				break;
			case R.id.bt_back:
				finish();
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//获取头像
		if (resultCode == RESULT_OK && requestCode == logo_code) {
			if (data != null) {
				ArrayList<String> logopath = data.getStringArrayListExtra("SELECTED_PHOTOS");
				// ImageUtils.getimage loads the picked image for the avatar view; the bitmap is
				// shown, and its string form is kept for the next save.
				Bitmap bp = ImageUtils.getimage(logopath.get(0), touxiang);
				touxiang.setImageBitmap(bp);
				logo_base64=ImageUtils.bitmaptoString(bp);
			}
		}

	}


	private void commitData() {
		// params is not declared here and comes from the superclass; each save replaces it with a
		// fresh set holding the edited text, the unchanged ids and the avatar string.
		params = new AjaxParams();
		params.put("fpersonid",fpersonid);
		params.put("fname",edit_personname.getText().toString());
		params.put("ftel",edit_persontel.getText().toString());
		params.put("fpost",edit_personpost.getText().toString());
		params.put("fstoreid",fstoreid);
		params.put("flogo",logo_base64);
		fh.post("http://www.drugstore-server.example:8080/med/android/mydrugstoreperson_save.jsp", params, new AjaxCallBack<String>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// A failure only shows a toast; the screen stays open, so the user can save again.
				Toast.makeText(DrugstorePersonActivity.this,"服务器繁忙，稍后再试",Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(String t) {
				try {
					System.out.println(t);
					JSONObject object = new JSONObject(t);
					// getString throws JSONException when info is absent, which lands in the catch
					// and shows the same message as a reply that is not true.
					String info = object.getString("info");
					if (info.equals("true")){
						Toast.makeText(DrugstorePersonActivity.this,"保存成功",Toast.LENGTH_SHORT).show();
						// RESULT_OK tells the calling screen that the person was saved before this
						// one closes.
						setResult(RESULT_OK);
						finish();
					}else {
						Toast.makeText(DrugstorePersonActivity.this,"网络连接失败请稍后再试",Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					Toast.makeText(DrugstorePersonActivity.this,"网络连接失败请稍后再试",Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
		});


	}

}

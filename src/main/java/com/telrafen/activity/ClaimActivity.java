/*
 * Lets a user claim a drugstore: it loads the store's current details for the uid passed in the
 * starting Intent, lets the user edit them, pick opening times, tick services and attach up to
 * four photos, then posts everything in one request. initView binds the views and routes every
 * click to onClick. initData fetches the record and fills the form, storing fid and replacing uid
 * with the server's fuid. Each photo pick returns through onActivityResult, which shows the image
 * and keeps a Base64 string in a matching field. commitData reads those fields and the form when
 * the save button is pressed, and closes the screen only when the server answers info "true".
 */
package com.telrafen.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telrafen.BaseActivity;
import com.telrafen.layout.FlowLayout;
import com.telrafen.util.DateTimePickDialogUtil;
import com.telrafen.util.ImageUtils;
import com.telrafen.view.CustomProgressDialog;
import com.caldador.medicine.R;

import java.util.ArrayList;

import me.iwf.photopicker.utils.PhotoPickerIntent;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClaimActivity extends BaseActivity{
	private EditText edit_name;//单位名称
	private EditText edit_address;
	private EditText edit_tel;
	private EditText edit_personpost;
	private EditText edit_personname;
	private EditText edit_persontel;
	private FlowLayout services;
	/**
	 * Holds the service checkboxes in the same order as the allservice array from initData;
	 * getCheckboxValue reads their checked state.
	 */
	private ArrayList<CheckBox> allcheckbox;
	private ImageView image_yyzz;
	private ImageView image_gsp;
	private ImageView image_ypjyxk;
	private ImageView image_logo;
	private TextView tv_begintime;
	private TextView tv_endtime;
	private Button bt_back;
	private Button bt_baocun;
	LinearLayout.LayoutParams layoutParams ;
	/**
	 * Request codes for the photo picker, one per image; onActivityResult matches the returned
	 * code against each to choose which ImageView and Base64 field to update, so the four must
	 * stay distinct.
	 */
	int yyzz_code = 0x01;int gsp_code = 0x02;int ypjyxk_code = 0x03;int logo_code = 0x04;
	/**
	 * Each Base64 field stays null until a photo is picked for its image, and commitData sends
	 * whatever it holds at that moment.
	 */
	private String yyzz_base64;
	private String gsp_base64;
	private String ypjyxk_base64;
	private String logo_base64;
	private String uid;
	/**
	 * Store id taken from the details response; it is only set when initData's request succeeds
	 * with info "true".
	 */
	private String fid;
	@Override
	protected void initView(){
		setContentView(R.layout.activity_claim);
		// Initial uid from the launching Intent; initData later overwrites it with the fuid
		// returned by the server.
		uid = getIntent().getStringExtra("uid");
		layoutParams=new LinearLayout.LayoutParams(150,150);// 宽高均为150像素的正方形
		edit_name = (EditText) findViewById(R.id.edit_name);
		edit_address = (EditText) findViewById(R.id.edit_address);
		edit_tel = (EditText) findViewById(R.id.edit_tel);
		edit_personpost = (EditText) findViewById(R.id.edit_personpost);
		edit_personname = (EditText) findViewById(R.id.edit_personname);
		edit_persontel = (EditText) findViewById(R.id.edit_persontel);
		services = (FlowLayout) findViewById(R.id.services);
		image_yyzz = (ImageView) findViewById(R.id.image_yyzz);image_yyzz.setOnClickListener(this);
		image_gsp = (ImageView) findViewById(R.id.image_gsp);image_gsp.setOnClickListener(this);
		image_ypjyxk = (ImageView) findViewById(R.id.image_ypjyxk);image_ypjyxk.setOnClickListener(this);
		image_logo = (ImageView) findViewById(R.id.image_logo);image_logo.setOnClickListener(this);
		tv_begintime = (TextView) findViewById(R.id.tv_begintime);tv_begintime.setOnClickListener(this);
		tv_endtime = (TextView) findViewById(R.id.tv_endtime);tv_endtime.setOnClickListener(this);
		bt_back = (Button) findViewById(R.id.bt_back);bt_back.setOnClickListener(this);
		bt_baocun = (Button) findViewById(R.id.bt_baocun);bt_baocun.setOnClickListener(this);
		// Both initData and commitData show this dialog, so it has to exist before either of them
		// runs.
		progressDialog = new CustomProgressDialog(this);
		allcheckbox = new ArrayList<CheckBox>();
	}
	@Override
	protected void initData(){
		AjaxParams params = new AjaxParams();    
		params.put("uid", uid);
		fh.configCharset("utf-8");
		progressDialog.show();
		fh.post("http://www.medicine.example:8080/med/android/drugstoreinfo.jsp",params, new AjaxCallBack<String>(){
			public void onFailure(Throwable t, int errorNo, String strMsg){
				super.onFailure(t, errorNo, strMsg);
				progressDialog.dismiss();
				Toast.makeText(ClaimActivity.this, "网络出错："+strMsg, Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onSuccess(String t){
				super.onSuccess(t);
				System.out.println("药店详情:"+t);
				progressDialog.dismiss();
				try{
					JSONObject jsonobject = new JSONObject(t);
					String info = jsonobject.getString("info");
					System.out.println("info = "+info);
					// Only an info value of "true" fills the form; any other value leaves it empty
					// with no message, and a missing key or malformed body falls to the catch
					// below.
					if(info.equals("true")){
						uid = jsonobject.getString("fuid");
						fid = jsonobject.getString("fid");
						edit_name.setText(jsonobject.getString("fname"));
						edit_address.setText(jsonobject.getString("faddress"));
						edit_tel.setText(jsonobject.getString("ftel"));
						JSONArray allservice = jsonobject.getJSONArray("allservice");
						for(int i =0;i<allservice.length();i++){
							LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
							// Inflated with attachToRoot false so the row's layout attributes are
							// resolved against the FlowLayout, but it is attached only once, by
							// the addView call.
							View view = inflater.inflate(R.layout.servicetag_check, services, false);
							String des = allservice.getJSONObject(i).getString("des");
							CheckBox cb = (CheckBox)view.findViewById(R.id.cb);
							// The leading space stays in the checkbox text, and getCheckboxValue
							// later joins these texts.
							cb.setText(" "+des);
							services.addView(view);
							allcheckbox.add(cb);
						}
					}
				} catch (Exception e){e.printStackTrace();Toast.makeText(ClaimActivity.this, "数据解析失败", Toast.LENGTH_SHORT).show();}
			}
			@Override
			public void onLoading(long count, long current){
				// Progress is shown in kilobytes by integer division: a 5000-byte body gives max
				// 4, and 2048 bytes received gives progress 2.
				progressDialog.setMax((int) (count / 1024));  
				progressDialog.setProgress((int) (current / 1024));
			}
		});			
	}
	@Override
	public void onClick(View view){
		PhotoPickerIntent intent = new PhotoPickerIntent(this);
		switch(view.getId()){
		case R.id.bt_baocun:
			commitData();
			break;
		case R.id.bt_back:
			finish();
			break;
		// Both time fields open the same kind of picker, which writes its result into the TextView
		// passed in; commitData later joins the two texts.
		case R.id.tv_begintime:DateTimePickDialogUtil dateTimePicKDialog1 = new DateTimePickDialogUtil(ClaimActivity.this,"");
			dateTimePicKDialog1.dateTimePicKDialog(tv_begintime);
			break;
		case R.id.tv_endtime:	DateTimePickDialogUtil dateTimePicKDialog2 = new DateTimePickDialogUtil(ClaimActivity.this,"");
			dateTimePicKDialog2.dateTimePicKDialog(tv_endtime);
			break;
		case R.id.image_yyzz:
			// Each image allows a single photo with the camera option; the request code tells
			// onActivityResult which image the result belongs to.
			intent.setPhotoCount(1);
			intent.setShowCamera(true);
			startActivityForResult(intent, yyzz_code);
			break;
		case R.id.image_gsp:
			intent.setPhotoCount(1);
			intent.setShowCamera(true);
			startActivityForResult(intent, gsp_code);
			break;
		case R.id.image_ypjyxk:
			intent.setPhotoCount(1);
			intent.setShowCamera(true);
			startActivityForResult(intent, ypjyxk_code);
			break;
		case R.id.image_logo:
			intent.setPhotoCount(1);
			intent.setShowCamera(true);
			startActivityForResult(intent, logo_code);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The four blocks are independent checks on requestCode; only the one matching the code
		// given to startActivityForResult runs, and a cancelled pick leaves the image and its
		// Base64 field unchanged.
		if (resultCode == RESULT_OK && requestCode == yyzz_code) {
			if (data != null) {
                ArrayList<String> photos =
                        data.getStringArrayListExtra("SELECTED_PHOTOS");
                // Only the first selected path is used, matching the photo count of one set in
                // onClick.
                Bitmap bitmap1 = ImageUtils.getimage(photos.get(0),image_yyzz);
                image_yyzz.setImageBitmap(bitmap1);
                // The view is resized to the shared 150-pixel square and centre-cropped so a photo
                // of any shape fills it.
                image_yyzz.setLayoutParams(layoutParams);
                image_yyzz.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // The same Bitmap shown on screen is encoded, so the uploaded string matches the
                // preview.
                yyzz_base64 = ImageUtils.bitmaptoString(bitmap1);
            }
		}

		if (resultCode == RESULT_OK && requestCode == gsp_code) {
			if (data != null) {
                ArrayList<String> photos =
                        data.getStringArrayListExtra("SELECTED_PHOTOS");
                Bitmap bitmap1 = ImageUtils.getimage(photos.get(0),image_gsp); 
                image_gsp.setImageBitmap(bitmap1);
                image_gsp.setLayoutParams(layoutParams);
                image_gsp.setScaleType(ImageView.ScaleType.CENTER_CROP);
                gsp_base64 = ImageUtils.bitmaptoString(bitmap1);
            }
		}

		if (resultCode == RESULT_OK && requestCode == ypjyxk_code) {
			if (data != null) {
                ArrayList<String> photos =
                        data.getStringArrayListExtra("SELECTED_PHOTOS");
                Bitmap bitmap1 = ImageUtils.getimage(photos.get(0),image_ypjyxk);
                image_ypjyxk.setImageBitmap(bitmap1);
                image_ypjyxk.setLayoutParams(layoutParams);
                image_ypjyxk.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ypjyxk_base64 = ImageUtils.bitmaptoString(bitmap1);
            }
		}

		if (resultCode == RESULT_OK && requestCode == logo_code) {
			if (data != null) {
                ArrayList<String> photos =
                        data.getStringArrayListExtra("SELECTED_PHOTOS");
                Bitmap bitmap1 = ImageUtils.getimage(photos.get(0),image_logo);
                image_logo.setImageBitmap(bitmap1);
                image_logo.setLayoutParams(layoutParams);
                image_logo.setScaleType(ImageView.ScaleType.CENTER_CROP);
                logo_base64 = ImageUtils.bitmaptoString(bitmap1);
            }
		}
	}
	
	//获取服务的选中项
	private String getCheckboxValue(){
        // Joins the texts of checked boxes with commas in list order; since each text starts with
        // a space, checked " A" and " B" give " A, B", and trim turns it into "A, B". With nothing
        // checked it returns an empty string.
        String serviceStr = "";
			for (CheckBox cb : allcheckbox) {
				if (cb.isChecked()) {
					if(!serviceStr.isEmpty()){serviceStr += ",";}
					serviceStr+=(cb.getText());
				}
			}
		return serviceStr.trim();
	}
	private void commitData(){
		progressDialog.show();
		// A fresh AjaxParams replaces the inherited params field on each save, so values from an
		// earlier attempt are not carried over.
		params = new AjaxParams();
		// fid and uid come from initData's response, so fid is still null if that response never
		// succeeded with info "true".
		params.put("fdrugstoreid", fid);
		params.put("fmemberid", USER_ID);
		params.put("fuid", uid);
		params.put("fname", edit_name.getText().toString());
		params.put("faddress", edit_address.getText().toString());
		params.put("ftel", edit_tel.getText().toString());
		// Opening hours are sent as one string made of the begin text, the character 至, then the
		// end text: "X" and "Y" give "X至Y".
		params.put("fopentime",tv_begintime.getText().toString()+"至"+tv_endtime.getText().toString());
		params.put("fservice", getCheckboxValue());
		params.put("fyyzzpic", yyzz_base64);
		params.put("fgsppic", gsp_base64);
		params.put("fypjyxkpic", ypjyxk_base64);
		params.put("flogo", logo_base64);
		params.put("fpersonpost", edit_personpost.getText().toString());
		params.put("fpersonname", edit_personname.getText().toString());
		params.put("fpersontel", edit_persontel.getText().toString());

		fh.post("http://www.medicine.example:8080/med/android/drugstorerequest.jsp",params, new AjaxCallBack<String>(){
			// The failure path shows a generic busy message and keeps the screen open, so the
			// filled form stays available for another try.
			public void onFailure(Throwable t, int errorNo, String strMsg){
				progressDialog.dismiss();
				Toast.makeText(ClaimActivity.this, "服务器繁忙，稍后再试", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(String t){
				progressDialog.dismiss();
				try{
					System.out.println(t);
					JSONObject obj = new JSONObject(t);
					String info = obj.getString("info");
					// Only info "true" closes the screen; any other value keeps the form filled
					// for another attempt.
					if(info.equals("true")){
						Toast.makeText(ClaimActivity.this, "提交成功，我们的工作人员会在三个工作日内联系您", Toast.LENGTH_SHORT).show();
						finish();
					}else{
						Toast.makeText(ClaimActivity.this, "提交失败，请联系管理人员", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e){
					Toast.makeText(ClaimActivity.this, "数据解析失败", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				};
			}
		});
	}
}

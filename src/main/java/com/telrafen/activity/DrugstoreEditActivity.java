/*
 * Lets a user view and edit their drugstore's profile. initData posts the member id to the server,
 * parses the reply into a MyDrugStore, and fills the name, address, phone and business-hour
 * fields, plus one checkbox per offered service. Tapping an hour field opens a
 * DateTimePickDialogUtil dialog, and tapping the logo image picks one storefront photo. A
 * seven-column grid shows up to six shop photos followed by an add tile; its adapter wraps
 * imagUris directly, so onActivityResult edits that list and calls notifyDataSetChanged, using
 * request codes to tell picker, viewer and logo results apart. initView must run before initData,
 * which uses its views and progress dialog.
 */
package com.telrafen.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telrafen.BaseActivity;
import com.telrafen.bean.MyDrugStore;
import com.telrafen.layout.FlowLayout;
import com.telrafen.util.DateTimePickDialogUtil;
import com.telrafen.util.ImageUtils;
import com.telrafen.util.MySimpleDisplayer;
import com.telrafen.view.CustomProgressDialog;
import com.caldador.medicine.R;

import java.util.ArrayList;
import java.util.List;

import me.iwf.photopicker.PhotoPagerActivity;
import me.iwf.photopicker.utils.PhotoPickerIntent;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class DrugstoreEditActivity extends BaseActivity {

	private Button bt_back;
	private TextView tv_begintime;
	private TextView tv_endtime;
	private ImageView image_logo;
	/**
	 * Fixed 180 by 180 pixel size applied to the storefront image once a photo has been chosen.
	 */
	private LinearLayout.LayoutParams logoLayoutParams;
	private MyDrugStore drugstore;
	private EditText edit_name;
	private EditText edit_address;
	private EditText edit_tel;
	private FlowLayout services_layout;
	/**
	 * Holds one entry per service checkbox built in initData, in server order; getCheckboxValue
	 * reads them back in that order.
	 */
	private ArrayList<CheckBox> allcheckbox;
	private GridView gridView;
	/**
	 * Shared by every grid cell view; initView sets its width and height from the screen width.
	 */
	private AbsListView.LayoutParams layoutParams;
	private ArrayAdapter arrayAdapter;
	private FinalBitmap finalBitmap;
	private int screenWidth;
	/**
	 * Filled only when a storefront photo comes back from the picker.
	 */
	private String logo_base64;
	/**
	 * onActivityResult uses these request codes to tell the picker, viewer and logo results apart.
	 */
	private static final int logo_code = 4;
	private static final int getpic_code = 1;
	private static final int lookpic_code = 2;
	/**
	 * Backs the grid adapter directly; its last entry is always the empty-string sentinel that
	 * draws the add tile, so photo paths sit at indices 0 to size-2.
	 */
	private ArrayList<String> imagUris = new ArrayList<String>();
	/**
	 * Copy of imagUris without the sentinel, handed to the photo pager.
	 */
	private ArrayList<String> temp = new ArrayList<String>();






	@Override
	protected void initView() {
		setContentView(R.layout.activity_drugstore_edit);
		bt_back = (Button) findViewById(R.id.bt_back);
		bt_back.setOnClickListener(this);
		image_logo = (ImageView) findViewById(R.id.image_logo);
		image_logo.setOnClickListener(this);
		tv_begintime = (TextView) findViewById(R.id.tv_begintime);
		tv_begintime.setOnClickListener(this);
		tv_endtime = (TextView) findViewById(R.id.tv_endtime);
		tv_endtime.setOnClickListener(this);
		edit_name = (EditText) findViewById(R.id.edit_name);
		edit_address = (EditText) findViewById(R.id.edit_address);
		edit_tel = (EditText) findViewById(R.id.edit_tel);
		services_layout = (FlowLayout) findViewById(R.id.services);
		allcheckbox=new ArrayList<CheckBox>();
		gridView = (GridView) findViewById(R.id.gridImag);
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels; // 手机屏幕的宽度

		System.out.println("screenWidth = " + screenWidth);

		layoutParams = new AbsListView.LayoutParams(0, 0);

		// Square cells a quarter of the screen wide, less 10 px: on a 1080 px wide screen each
		// side is 270 - 10 = 260 px.
		layoutParams.width = screenWidth / 4 - 10;
		layoutParams.height = screenWidth / 4 - 10;

		logoLayoutParams = new LinearLayout.LayoutParams(180, 180);




		// Loader for grid thumbnails, showing the launcher icon while loading and on failure.
		finalBitmap = FinalBitmap.create(this);
		finalBitmap.configDisplayer(new MySimpleDisplayer());
		finalBitmap.configLoadfailImage(me.iwf.photopicker.R.drawable.ic_launcher);
		finalBitmap.configLoadingImage(me.iwf.photopicker.R.drawable.ic_launcher);

		setGridView();
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The last cell is the add tile, so it opens the picker instead of the viewer.
				if (position == arrayAdapter.getCount() - 1) {//如果角标在最后一个上面
					getPicures();
				} else {
					Intent intent = new Intent(DrugstoreEditActivity.this, PhotoPagerActivity.class);
					// Copying before removing keeps the sentinel in imagUris itself. The pager
					// gets only real paths, and position indexes straight into them because the
					// sentinel is last.
					temp=new ArrayList<String>(imagUris);
					temp.remove(temp.size()-1);
					intent.putExtra("current_item", position);
					intent.putExtra("photos", temp);
					startActivityForResult(intent, lookpic_code);
				}
			}
		});
		// Added before the adapter is set, so the grid shows the add tile from the start.
		imagUris.add("");

		// The adapter wraps imagUris itself, so later changes to that list appear after
		// notifyDataSetChanged; getView makes a fresh ImageView on each call rather than reusing
		// convertView.
		gridView.setAdapter(new ArrayAdapter<String>(this, 0, imagUris) {

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				ImageView imageView = new ImageView(getContext());
				imageView.setLayoutParams(layoutParams);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				if (position == arrayAdapter.getCount() - 1) {//如果角标在最后一个上面

					imageView.setBackgroundResource(R.drawable.icon_addpic_up);
				} else {
					finalBitmap.display(imageView, getItem(position));
				}

				return imageView;
			}
		});
		// Kept for the click listener and getView, which only run after this assignment.
		arrayAdapter = (ArrayAdapter) gridView.getAdapter();

		// Created here because initData shows it as soon as the request starts.
		progressDialog = new CustomProgressDialog(this);

	}


	@SuppressWarnings("deprecation")
	private void setGridView() {
		// Seven fixed columns of 100 density-independent pixels, plus 4 each for spacing. At
		// density 2.0 the grid is 7*104*2 = 1456 px wide with 200 px columns, so it can be wider
		// than the screen.
		int size = 7;
		int length = 100;

		DisplayMetrics dm = new DisplayMetrics();

		getWindowManager().getDefaultDisplay().getMetrics(dm);

		float density = dm.density;

		int gridviewWidth = (int) (size * (length + 4) * density);
		int itemWidth = (int) (length * density);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		gridView.setLayoutParams(params);
		gridView.setColumnWidth(itemWidth);
		gridView.setHorizontalSpacing(10);
		// NO_STRETCH keeps every column at itemWidth instead of spreading them over the grid's
		// width.
		gridView.setStretchMode(GridView.NO_STRETCH);
		gridView.setNumColumns(size);
	}


	private void getPicures() {

		// imagUris counts the sentinel, so the allowance is six photos minus those already held.
		// With 2 photos the size is 3 and the picker allows 4; with 6 photos the size is 7 and the
		// toast shows instead.
		int num = 7 - imagUris.size();
		if (num > 0) {
			PhotoPickerIntent intent = new PhotoPickerIntent(DrugstoreEditActivity.this);
			intent.setPhotoCount(num);
			intent.setShowCamera(true);
			startActivityForResult(intent, getpic_code);
		} else {
			Toast.makeText(this, "最多添加6张图片，请先删除再添加", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * 通过请求码来判断是哪个请求
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//获得图片
		if (resultCode == RESULT_OK && requestCode == getpic_code) {
			if (data != null) {
				ArrayList<String> photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
				// Inserting at size-1 places the new paths before the sentinel, so the add tile
				// stays last.
				imagUris.addAll(imagUris.size() - 1, photos);
			}
			arrayAdapter.notifyDataSetChanged();
		}

		//查看大图
		if (resultCode == RESULT_OK && requestCode == lookpic_code) {
			if (data != null) {
				ArrayList<String> photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
				// The list returned by the pager replaces the current one; adding the sentinel
				// first and then inserting at index 0 leaves it last.
				imagUris.clear();
				imagUris.add("");
				imagUris.addAll(0, photos);
			}
			arrayAdapter.notifyDataSetChanged();
		}

		//获取门头照
		if (resultCode == RESULT_OK && requestCode == logo_code) {
			if (data != null) {
				ArrayList<String> logopath = data.getStringArrayListExtra("SELECTED_PHOTOS");
				// Only the first path is read because the picker was limited to one photo;
				// ImageUtils.getimage loads the bitmap for the target view, which is then shown at
				// the fixed logo size.
				Bitmap bp = ImageUtils.getimage(logopath.get(0), image_logo);
				image_logo.setImageBitmap(bp);
				image_logo.setLayoutParams(logoLayoutParams);
				image_logo.setPadding(0, 5, 0, 5);
				image_logo.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// String form of the same bitmap, kept in logo_base64.
				logo_base64=ImageUtils.bitmaptoString(bp);
			}
		}

	}


	@Override
	public void onClick(View v) {
		// Built on every click but used only by the storefront photo case.
		PhotoPickerIntent intent = new PhotoPickerIntent(this);

		switch (v.getId()){
			case R.id.bt_baocun:
				commitData();
				break;
			case R.id.bt_back://返回
				finish();
				break;
			case R.id.tv_begintime://开始营业时间
				// Each time field gets its own dialog, which is handed that TextView.
				DateTimePickDialogUtil dateTimePicKDialog1 = new DateTimePickDialogUtil(
						DrugstoreEditActivity.this,"");
				dateTimePicKDialog1.dateTimePicKDialog(tv_begintime);
				break;
			case R.id.tv_endtime://结束营业时间
				DateTimePickDialogUtil dateTimePicKDialog2 = new DateTimePickDialogUtil(
						DrugstoreEditActivity.this,"");
				dateTimePicKDialog2.dateTimePicKDialog(tv_endtime);
				break;
			case R.id.image_logo://门头照片
				intent.setPhotoCount(1);
				intent.setShowCamera(true);
				startActivityForResult(intent, logo_code);
				break;

		}
	}


	@Override
	protected void initData() {
		AjaxParams params = new AjaxParams();
		// USER_ID and fh are not declared here and come from the superclass; the response is
		// decoded as UTF-8.
		params.put("memberid", USER_ID);
		fh.configCharset("utf-8");
		progressDialog.show();
		fh.post("http://www.drugstore-server.example:8080/med/android/mydrugstore.jsp", params, new AjaxCallBack<String>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// Dismisses the dialog and shows the library's error message in a toast.
				super.onFailure(t, errorNo, strMsg);
				progressDialog.dismiss();
				Toast.makeText(DrugstoreEditActivity.this,"网络出错："+strMsg,Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(String s) {
				super.onSuccess(s);
				System.out.println("药店详情:" + s);
				progressDialog.dismiss();
				try {
					// Any parse problem, including a missing info field, falls to the catch below;
					// it only prints the stack trace and leaves the form empty.
					drugstore = JSON.parseObject(s, MyDrugStore.class);
					String info = drugstore.getInfo();
					if (info.equals("true")){
						edit_name.setText(drugstore.getFname());
						edit_address.setText(drugstore.getFaddress());
						edit_tel.setText(drugstore.getFtel());
						tv_begintime.setText(drugstore.getFworktime1());
						tv_endtime.setText(drugstore.getFworktime2());
						//设置服务项目等
						List<MyDrugStore.AllserviceBean> allservice = drugstore.getAllservice();
						for (MyDrugStore.AllserviceBean service:allservice){
							LayoutInflater inflater=(LayoutInflater)getSystemService(Context.
									LAYOUT_INFLATER_SERVICE);
							//inflate参数1为要加载的布局，参数2用于指定该布局的父类ViewGroup，参数3表示是否将该布局添加到父类布局中
							View view=inflater.inflate(R.layout.servicetag_check,services_layout,false);
							String des = service.getDes();
							String ismy=service.getIsmy();

							CheckBox cb= (CheckBox) view.findViewById(R.id.cb);
							cb.setText(" "+des);
							// Comparing from the constant's side leaves a null ismy unchecked
							// instead of throwing.
							if ("true".equals(ismy)){
								cb.setChecked(true);
							}else {
								cb.setChecked(false);
							}
							services_layout.addView(view);
							allcheckbox.add(cb);
						}
					}else if (info.equals("error")){
						Toast.makeText(DrugstoreEditActivity.this,"网络连接错误",Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onLoading(long count, long current) {
				// Byte counts are shown in KiB, so a 5120-byte response gives a max of 5 and
				// advances once per 1024 bytes.
				progressDialog.setMax((int) (count / 1024));
				progressDialog.setProgress((int) (current / 1024));
			}
		});
	}

	private void commitData() {


	}

	/**
	 * Joins the texts of checked boxes with commas, leaving the comma off only after the last box
	 * in the list. Each text starts with the space added in initData, and trim removes the leading
	 * one: checked boxes " a", " b" and " c" build " a, b, c", which is returned as "a, b, c".
	 */
	private String getCheckboxValue(){
		String  serviceStr="";
		int i=0;
		for (CheckBox cb:allcheckbox){
			if (cb.isChecked()){
				if (i<allcheckbox.size()-1){
					serviceStr+=cb.getText()+",";
				}else {
					serviceStr+=cb.getText();
				}
			}
			i++;
		}

		return serviceStr.trim();
	}


}

/*
 * Shows a member's profile and lets the member edit it. initView binds the views and click
 * handlers. initData posts the member id and fills the name, birthday, sex, mobile and image from
 * the JSON reply, fetching the image on a worker thread. Opening the name, sex or birthday editor
 * sets update_flag, so updateButton makes the update button clickable, and updateInfo posts the
 * edited fields. A picked image is shown and uploaded at once as Base64 by savePic, apart from
 * updateInfo.
 */
package com.telrafen.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telrafen.BaseActivity;
import com.telrafen.util.ImageUtils;
import com.telrafen.view.CustomProgressDialog;
import com.caldador.medicine.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import me.iwf.photopicker.utils.PhotoPickerIntent;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class YongHuActivity extends BaseActivity implements View.OnClickListener{

	private CircleImageView touxiang;
	private TextView tv_name;
	private EditText et_name;
	private TextView tv_mobile;	
	private TextView tv_xingbie;
	private TextView tv_shengri;
	private Button update;
	/**
	 * True once the name, sex or birthday editor has been opened. updateButton reads it to make
	 * the update button white and clickable or grey and unclickable, and a successful updateInfo
	 * clears it.
	 */
	private boolean update_flag=false;
	/**
	 * Raw sex code from the last profile reply. updateInfo falls back to it when tv_xingbie shows
	 * neither "男" nor "女".
	 */
	private String fsex = "";

	@Override
	protected void initView() {
		setContentView(R.layout.yonghu);
		findViewById(R.id.bt_back).setOnClickListener(this);
		touxiang = (CircleImageView) findViewById(R.id.touxiang);
		findViewById(R.id.ll_touxing).setOnClickListener(this);
		tv_name = (TextView) findViewById(R.id.tv_name);
		et_name = (EditText) findViewById(R.id.et_name);
		findViewById(R.id.ll_name).setOnClickListener(this);
		tv_mobile = (TextView) findViewById(R.id.tv_mobile);
		tv_xingbie = (TextView) findViewById(R.id.tv_xingbie);
		findViewById(R.id.ll_xingbie).setOnClickListener(this);
		tv_shengri = (TextView) findViewById(R.id.tv_shengri);
		findViewById(R.id.ll_shengri).setOnClickListener(this);
		update = (Button) findViewById(R.id.update);
		update.setOnClickListener(this);
		// initData and updateInfo call show() on this dialog, so it must be created before they
		// run.
		progressDialog = new CustomProgressDialog(YongHuActivity.this);
	}

	@Override
	protected void initData() {
		 params = new AjaxParams();
		 params.put("memberid", USER_ID);
		 progressDialog.show();
		 fh.post("http://www.medicine-server.example:8080/med/android/getmemberinfo.jsp", params, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String s) {
				progressDialog.dismiss();
				System.out.println("获得用户信息:"+s);
				try {
					JSONObject jsonObject = new JSONObject(s);
					String info = jsonObject.getString("info");
					// Only "true" carries profile data; "false" and any other value just toast and
					// leave the views as they are.
					if(info.equals("true")){
						//获取数据
						USER_ID = jsonObject.getString("id");
						USER_NAME = jsonObject.getString("fmembername");
						tv_name.setText(jsonObject.getString("fnickname"));
						et_name.setText(jsonObject.getString("fnickname"));
						String shengri = jsonObject.getString("fbirthday");
						tv_shengri.setText(shengri);
						String xingbie = jsonObject.getString("fsex");
						fsex = xingbie;
						// Codes "1" and "2" map to "男" and "女". Any other code leaves tv_xingbie
						// unchanged but is still kept in fsex.
						if(xingbie.equals("1")){
							tv_xingbie.setText("男");
						}else if(xingbie.equals("2")){
							tv_xingbie.setText("女");
						}
						tv_mobile.setText(jsonObject.getString("fmobile"));
						// Returns before the image loads, since the fetch runs on its own thread.
						getHttpBitmap(jsonObject.getString("photo"));
					}else if(info.equals("false")){
						Toast.makeText(YongHuActivity.this, "用户信息获取失败", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(YongHuActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// A missing key makes getString throw here, so views set before that key keep
					// their new values.
					e.printStackTrace();
				}
				super.onSuccess(s);
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				progressDialog.dismiss();
				Toast.makeText(YongHuActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			finish();
			break;
		case R.id.update:
			updateInfo();
			break;
		case R.id.ll_touxing:
			showGetPictureDialog();
			break;
		case R.id.ll_name:
			// Swaps the label for the editable field and focuses it; the edited text is sent only
			// when update is tapped.
			update_flag =true;
			tv_name.setVisibility(View.GONE);						
			et_name.setVisibility(View.VISIBLE);
			et_name.setFocusable(true);
			et_name.setFocusableInTouchMode(true);
			et_name.requestFocusFromTouch();
			updateButton();
			break;			
		case R.id.ll_xingbie:
			showSexSelectDialog();
			break;
		case R.id.ll_shengri:
			showBirthdaySelectDialog();
			break;
		default:
			break;
		}
	}
	
	private void showGetPictureDialog(){	
		PhotoPickerIntent intent = new PhotoPickerIntent(YongHuActivity.this);
		// Only one photo can be picked, so onActivityResult reads index 0; request code 1 is
		// matched there.
		intent.setPhotoCount(1);
		intent.setShowCamera(true);
		startActivityForResult(intent, 1);  
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks, other request codes and a null Intent are ignored.
		if (resultCode == RESULT_OK && requestCode==1&&data != null) {  
            ArrayList<String> photos =  
                    data.getStringArrayListExtra("SELECTED_PHOTOS");  
            // The image is shown before the upload result is known; savePic skips the upload if
            // the bitmap is null.
            Bitmap bitmap = ImageUtils.getimage(photos.get(0), touxiang);
            touxiang.setImageBitmap(bitmap);
            savePic(bitmap);			
        } 
	}
	
	private void savePic(Bitmap bitmap){
		if(bitmap!=null){
			 params = new AjaxParams();
			 params.put("memberid", BaseActivity.USER_ID);
			 params.put("image_base64", bitmaptoString(bitmap));
			 fh.post("http://www.medicine-server.example:8080/med/android/uploadimg.jsp", params, new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String s) {
					super.onSuccess(s);
					System.out.println("更新头像："+s);
					try {
						JSONObject jsonObject = new JSONObject(s);
						String info = jsonObject.getString("info");
						// Any info other than "true" is reported as a failed update.
						if(info.equals("true")){
							Toast.makeText(YongHuActivity.this, "头像更新成功", Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(YongHuActivity.this, "头像更新失败", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					Toast.makeText(YongHuActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	/**
	 * PNG is lossless, so the quality argument has no effect. Base64.DEFAULT wraps the output into
	 * lines.
	 */
	public String bitmaptoString(Bitmap bitmap) { 
		ByteArrayOutputStream bStream = new ByteArrayOutputStream(); 
		//第二个参数为图像质量
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, bStream); 
		byte[] b = bStream.toByteArray(); 
		return Base64.encodeToString(b, Base64.DEFAULT); 
		} 
	private void getHttpBitmap(final String url){
		 System.out.println("图片的地址："+url);
		 // Runs on a worker thread because Android forbids network access on the main thread.
		 new Thread(new Runnable(){
			 @Override
			 public void run(){
				 try {
					 // Waits three seconds before connecting.
					 Thread.sleep(3000);
					 URL myFileURL = new URL(url);
					 HttpURLConnection conn =(HttpURLConnection)myFileURL.openConnection();
					 // Only the connect step has a 6000 ms limit; reads use the connection's
					 // default timeout.
					 conn.setConnectTimeout(6000);
					 conn.setDoInput(true);
					 conn.setUseCaches(false);
					 InputStream is = conn.getInputStream();
					 final Bitmap bitmap = BitmapFactory.decodeStream(is);
					 // Views may only be touched on the UI thread. decodeStream returns null for
					 // data it cannot decode, and then the current image is kept.
					 runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if(bitmap!=null){
								touxiang.setImageBitmap(bitmap);
							}
						}
					});
					 is.close();
				 } catch (Exception e) {
					 e.printStackTrace();
				 }
			 }
		 }).start();
	 }
		
		private void updateInfo(){
			progressDialog.show();
			params = new AjaxParams();
			params.put("memberid", USER_ID);
			params.put("fnickname", et_name.getText().toString());
			params.put("fbirthday", tv_shengri.getText().toString());
			// "男" sends "1" and "女" sends "2". Any other label sends the stored fsex, for example
			// "0" if the server sent "0".
			params.put("fsex", tv_xingbie.getText().toString().equals("男")?"1":tv_xingbie.getText().toString().equals("女")?"2":fsex);
			fh.post("http://www.medicine-server.example:8080/med/android/updatememberinfo.jsp", params, new AjaxCallBack<String>() {
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					progressDialog.dismiss();
					Toast.makeText(YongHuActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
					super.onFailure(t, errorNo, strMsg);
				}				
				@Override
				public void onSuccess(String t) {
					progressDialog.dismiss();
					try {
						JSONObject jsonObject = new JSONObject(t);
						String info = jsonObject.getString("info");
						if(info.equals("true")){
							Toast.makeText(YongHuActivity.this, "修改用户信息成功", Toast.LENGTH_SHORT).show();
							// Copies the edit back to the label, hides the editor and clears
							// update_flag, so updateButton greys the button.
							tv_name.setText(et_name.getText());
							tv_name.setVisibility(View.VISIBLE);
							et_name.setVisibility(View.GONE);
							update_flag = false;
							 updateButton();
						}else if(info.equals("false")){
							Toast.makeText(YongHuActivity.this, "修改用户信息失败", Toast.LENGTH_SHORT).show();
						}else if(info.equals("error")){
							Toast.makeText(YongHuActivity.this, "网络连接错误，请稍后再试", Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						Toast.makeText(YongHuActivity.this, "数据解析错误", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
					super.onSuccess(t);
				}
			});
		}
	private void showSexSelectDialog(){
		// Set as soon as the dialog opens, even if it is closed without a choice.
		update_flag = true;
		AlertDialog.Builder builder = new AlertDialog.Builder(YongHuActivity.this);
		builder.setTitle("性别选择");
		final String items[]={"男","女"};
		// Index 0 ("男") is preselected whatever the current value is; which indexes items, so
		// choosing sets the label directly.
		builder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				updateButton();
				tv_xingbie.setText(items[which]);
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	private void showBirthdaySelectDialog(){
		update_flag = true;
		AlertDialog.Builder builder = new AlertDialog.Builder(YongHuActivity.this);
		LinearLayout layout = (LinearLayout)((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.dialogdate, null);
		builder.setView(layout);
		final DatePicker dp = (DatePicker)layout.findViewById(R.id.dp);
		String birthday = tv_shengri.getText().toString();
		// Applied only when the text starts with three numeric groups. "1990-05-07" splits on
		// non-digits into 1990, 05 and 07, and 5-1=4 is passed because DatePicker months are
		// zero-based.
		if(birthday.matches("\\d+-\\d+-\\d+.*")){
			String[] time = tv_shengri.getText().toString().split("\\D");
			dp.updateDate(Integer.parseInt(time[0]), Integer.parseInt(time[1])-1,
					Integer.parseInt(time[2]));
		}
		builder.setTitle("生日选择");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				updateButton();
				// Adds the month offset back and zero-pads. Year 1990, month 4 and day 7 give
				// "1990-05-07".
				String yyyyMMdd = String.format("%d-%02d-%02d",
                        dp.getYear(), (dp.getMonth()+1), dp.getDayOfMonth());
				tv_shengri.setText(yyyyMMdd);
			}
		});
		// Cancel closes the dialog without changing tv_shengri or calling updateButton.
		builder.setNegativeButton("取消", null);
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	private void updateButton(){
		if(update_flag){
			update.setTextColor(Color.WHITE);
			update.setClickable(true);
		}else{
			// Opaque grey for the unclickable state.
			update.setTextColor(0xff666666);
			update.setClickable(false);
		}
	}
}

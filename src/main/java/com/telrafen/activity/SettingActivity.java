/*
 * A settings screen that routes taps to a back action, a feedback page, a plain-text share, two
 * detail pages and an update check. The update check sends the installed versionCode to the
 * server. If the version the server returns differs, the notice is saved through edit and a dialog
 * offers the download. Accepting it downloads the APK to external storage behind a progress dialog
 * that can cancel it. The installer is launched only after the file's package name and signing
 * certificates match this app.
 */
package com.telrafen.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.telrafen.BaseActivity;
import com.telrafen.view.CustomProgressDialog;
import com.caldador.medicine.R;

import java.io.File;
import java.util.Arrays;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity { 
	
	/**
	 * Installed versionCode as a decimal string, set in update and compared inside the success
	 * callback with the server's "id".
	 */
	private String version;
	/**
	 * Download handle kept so the cancel button on the progress dialog can stop the transfer; it
	 * is assigned before that button is attached.
	 */
	private HttpHandler handler;
	
	@Override
	protected void initView() {
		// Every listener below is this activity, so each tap is dispatched by view id in onClick.
		setContentView(R.layout.setting_activity);
		//返回按钮
		findViewById(R.id.shezhi_back).setOnClickListener(this);
		//建议反馈按钮
		findViewById(R.id.setting_fankui).setOnClickListener(this);
		//关于我们按钮
		findViewById(R.id.setting_guanyuwomen).setOnClickListener(this);
		//商务合作按钮
		findViewById(R.id.setting_shangwuhezuo).setOnClickListener(this);
		//检测更新
		findViewById(R.id.setting_update).setOnClickListener(this);
		//好友分享
		findViewById(R.id.setting_fenxiang).setOnClickListener(this);
	}
	
	/***
	 * 初始化数据
	 */
	@Override
	protected void initData() {
		// The update branch of onClick shows this dialog and the update callbacks dismiss it, so
		// it must exist before the update button is tapped.
		progressDialog = new CustomProgressDialog(this);
	}
	
	@Override
	public void onClick(View v) {
		// Ids not listed fall through to default and do nothing.
		switch (v.getId()) {
		case R.id.shezhi_back:
			finish();
			break;
			
		case R.id.setting_fankui:
			Intent intent = new Intent();
			intent.setClass(SettingActivity.this, FanKuiActivity.class);
			startActivity(intent);
			break;
			
		case R.id.setting_fenxiang:
			// The text share is wrapped in a chooser so the user picks the target app.
			Intent intentItem = new Intent(Intent.ACTION_SEND);    
			intentItem.setType("text/plain");    
			intentItem.putExtra(Intent.EXTRA_SUBJECT, "黄药师");    
			intentItem.putExtra(Intent.EXTRA_TEXT, "【黄药师】选药神器app，儿童降温贴免费送，天气变化，家中常备。黄药师：选好药，选对药。\nmed-service.example:8080/med/t.jsp?f=app");    
			intentItem.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);    
			startActivity(Intent.createChooser(intentItem, "分享"));    
			break; 
			
		case R.id.setting_update:
			// The dialog is shown before the request, and both callbacks in update dismiss it.
			progressDialog.show();
			update();
			break;
			
		case R.id.setting_guanyuwomen:
			Intent intentAbout = new Intent(SettingActivity.this, SettingDetailActivity.class);
			// SettingDetailActivity uses "type" both for its title and as the id it posts to the
			// server: "1" here, "3" for cooperation.
			intentAbout.putExtra("type", "1");
			startActivity(intentAbout);
			break;
			
		case R.id.setting_shangwuhezuo:
			Intent intentCooperation = new Intent(SettingActivity.this, SettingDetailActivity.class);
			intentCooperation.putExtra("type", "3");
			startActivity(intentCooperation);
			break;
		  
		default:
			break;
		}
	}
	
	/***
	 * 检测更新
	 */
	protected void update() {
		PackageManager manager;
		PackageInfo info = null;
		try {
			manager = this.getPackageManager();
			// Reads this app's own package record; flags 0 are enough because only versionCode is
			// needed.
			info = manager.getPackageInfo(this.getPackageName(), 0);
			version = String.valueOf(info.versionCode);
			fh.configCharset("gb2312");
			// The response is expected to be a JSON array: element 0 holds an "info" flag, element
			// 1 holds "id", "remark" and "url". Example: versionCode 12 gives "12"; a server id of
			// "13" is not equal, so the new-version branch runs. The test is string equality, so
			// any differing id counts as new.
			fh.get("http://www.med-service.example:8080/med/android/version.jsp?version=" + version, new AjaxCallBack<String>() {
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					progressDialog.dismiss();					
					Toast.makeText(SettingActivity.this, "检测更新失败", Toast.LENGTH_SHORT).show();
				}
				
				@Override
				public void onSuccess(String result) {
					progressDialog.dismiss();					
					try {
						JSONArray arrayGet = new JSONArray(result);
						String msgs = arrayGet.getJSONObject(0).getString("info");
						// Any "info" other than "true" is reported as already up to date.
						if ("true".equals(msgs)) {
							JSONObject objGets = arrayGet.getJSONObject(1);
							String id = objGets.getString("id");
							if (id.equals(version)) {
								//与本地版本号一致,版本最新
								Toast.makeText(SettingActivity.this, "版本已是最新", Toast.LENGTH_SHORT).show();
							} else {
								//有新版本
								String remark = objGets.getString("remark");
								final String url = objGets.getString("url");
								// The flag, notice text and path are written through edit and
								// committed before the dialog opens.
								edit.putBoolean("hasNewVer", true);
								edit.putString("remark", remark);
								edit.putString("url", url);	
								edit.commit();
								showDialog(url, remark);
							}
						} else {
							//版本最新
							Toast.makeText(SettingActivity.this, "版本已是最新", Toast.LENGTH_SHORT).show();
						} 
					} catch (JSONException e) {
						// A non-array body or a missing key ends here with the same parse-failure
						// toast.
						Toast.makeText(SettingActivity.this, "数据解析失败", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}
			});
		} catch (PackageManager.NameNotFoundException e) {
			// If this package cannot be looked up, no request is sent.
			e.printStackTrace();
		}
	}
	
	/***
	 * 弹出更新提示窗
	 * @param url
	 * @param remark
	 */
	protected void showDialog(final String url, final String remark) {
		// The message is the server's remark. "更新" starts downloadFile with the same url and
		// remark, and "取消" only closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("更新提示");
		builder.setMessage(remark);
		builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				downLoadFile(url, remark);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog ad = builder.create();
		ad.show();
	}
	
	/***
	 * 下载安装文件
	 * @param url
	 * @param remark
	 */
	protected void downLoadFile(final String url, final String remark) {
		// Progress is measured in KiB because onLoading divides by 1024. Example: count 5,242,880
		// and current 1,048,576 give max 5120 and progress 1024, which is 20%.
		final ProgressDialog downPro = new ProgressDialog(this);
		downPro.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);  
        downPro.setTitle("文件下载中...");
		//在SD卡上根目录创建文件夹
		File tmpFile = new File(Environment.getExternalStorageDirectory() + "/" + "Medicine");
		if (!tmpFile.exists()) {
			tmpFile.mkdir();
		}
		if(!tmpFile.exists()){
			Toast.makeText(this, "文件夹创建失败", Toast.LENGTH_SHORT).show();
		}else{
			// The server's url is appended to a fixed host prefix, so it must be a path. The file
			// is always saved under the same name in the Medicine folder.
			handler = fh.download("http://www.med-service.example:8080" + url, 
					Environment.getExternalStorageDirectory() + "/" + "Medicine/" + "meidicine"+".apk", false, new AjaxCallBack<File>() {
				@Override
				public void onLoading(long count, long current) {
					downPro.setMax((int)(count/1024));
					downPro.setProgress((int)(current/1024));
				}
				@Override
				public void onSuccess(File t) {
					downPro.dismiss();
					//安装包须与当前应用包名及签名一致
					if (!isSignedLikeThisApp(t)) {
						t.delete();
						Toast.makeText(SettingActivity.this, "安装包校验失败", Toast.LENGTH_SHORT).show();
						return;
					}
					Toast.makeText(SettingActivity.this, "文件下载成功", Toast.LENGTH_SHORT).show();
					// Opens the downloaded file as an APK so the system installer handles it;
					// NEW_TASK is added to the intent.
					Intent intent = new Intent();
			        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			        intent.setAction(android.content.Intent.ACTION_VIEW);
			        intent.setDataAndType(Uri.fromFile(t),
			                "application/vnd.android.package-archive");
			        SettingActivity.this.startActivity(intent);
				}
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					downPro.dismiss();
					System.out.println("文件下载失败" + strMsg);
					Toast.makeText(SettingActivity.this, "文件下载失败", Toast.LENGTH_SHORT).show();
					super.onFailure(t, errorNo, strMsg);
				}
			});
			downPro.setButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Stops the transfer started above through the handle stored in handler.
					handler.stop();
				}
			});
			downPro.show(); 
		}
	}	
	
	/***
	 * 校验安装包的包名与签名是否与当前应用一致
	 * @param apk
	 * @return
	 */
	private boolean isSignedLikeThisApp(File apk) {
		PackageManager pm = getPackageManager();
		// Reads the package name and signatures from the downloaded file without installing it. A
		// null result, no signatures or a different package name is rejected.
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			// Arrays.equals compares the two signature arrays element by element in order, so both
			// the count and the order must match.
			return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}

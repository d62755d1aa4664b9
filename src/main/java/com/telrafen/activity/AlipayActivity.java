/*
 * Shows a web payment page for an order passed in through the launching Intent, then asks the user
 * whether the payment went through. initView builds a form-encoded body from four Intent extras
 * and POSTs it into a WebView. A chrome client drives a progress bar that hides once loading is
 * complete. The title back button opens a dialog. The hardware back key opens the same dialog once
 * the WebView has no history left. The dialog's two buttons start AlipayFinishActivity with an
 * isSuccess flag and close this screen.
 */
package com.telrafen.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.telrafen.BaseActivity;
import com.caldador.medicine.R;

import java.io.UnsupportedEncodingException;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class AlipayActivity extends BaseActivity{
	private ProgressBar pb;
	private WebView webView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void initView() {
		setContentView(R.layout.alipay_activity);
		findViewById(R.id.title_iv_back).setOnClickListener(this);
		webView=(WebView) findViewById(R.id.alipay);
		pb = (ProgressBar) findViewById(R.id.pb);
		// A maximum of 100 matches the 0–100 values that onProgressChanged reports.
		pb.setMax(100);
		intent=getIntent();
		// Only the subject is URL-encoded; the other three extras are appended raw, and a missing
		// extra is appended as the literal text null.
		final String data=new StringBuilder().append("WIDout_trade_no=").append(intent.getStringExtra("WIDout_trade_no")).append("&WIDsubject=").append(Uri.encode(intent.getStringExtra("WIDsubject"))).append("&WIDtotal_fee=").append(intent.getStringExtra("WIDtotal_fee")).append("&fisdrugpay=").append(intent.getStringExtra("fisdrugpay")).toString();
		System.out.println(data);
		// JavaScript and DOM storage are enabled before postUrl, so they already apply when the
		// page loads.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {  
            @Override  
            public void onProgressChanged(WebView view, int newProgress) {  
                System.out.println("-----" + newProgress);  
                pb.setProgress(newProgress);  
                // The bar is hidden at 100 and nothing in this class makes it visible again, so
                // later page loads show no progress.
                if (newProgress == 100) {  
                    pb.setVisibility(View.GONE);  
                     
                }  
                super.onProgressChanged(view, newProgress);  
            }  
        });
        // The super call returns false, so every link the user follows loads inside this WebView.
        webView.setWebViewClient(new WebViewClient(){
        	@Override
        	public boolean shouldOverrideUrlLoading(WebView view, String url) {
        		// 点击链接url，如果想在webview继续操作，返回false，如果跳转其他界面，返回true
        		return super.shouldOverrideUrlLoading(view, url);
        	}
        });
		try {
			// postUrl sends the bytes as a POST body; Java guarantees UTF-8 support, so the catch
			// block does not run in practice.
			webView.postUrl("http://www.medicine-shop.example:8080/med/alipay/alipayapi.jsp",data.getBytes("utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	private void text() {
		params=new AjaxParams();
		params.put("WIDout_trade_no", intent.getStringExtra("WIDout_trade_no"));
		params.put("WIDsubject", intent.getStringExtra("WIDsubject"));
		params.put("WIDtotal_fee", intent.getStringExtra("WIDtotal_fee"));
		fh.post("http://www.medicine-shop.example:8080/med/alipay/alipayapi.jsp", params, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				System.out.println("返货："+t);
			}
			
		});
	
	}

	@Override
	protected void initData() {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_iv_back:
			isAlipay();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Back first steps through WebView history, and only with no history left does it ask for the
	 * payment result. Both back branches return true, so the system does not close the activity
	 * itself; other keys get default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isExit = true;
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
		}else if(keyCode == KeyEvent.KEYCODE_BACK && !webView.canGoBack()){
			isAlipay();
		}else{
			isExit = super.onKeyDown(keyCode, event);
		}
		return isExit;
	}
	
	/**
	 * setCancelable(false) means back presses and outside taps cannot dismiss the dialog, so the
	 * user must choose done or failed to leave this screen.
	 */
	private void isAlipay() {
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("是否支付完成？");
		builder.setPositiveButton("完成", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Reuses the shared intent field; the payment extras read in initView are no
				// longer needed at this point.
				intent=new Intent(AlipayActivity.this,AlipayFinishActivity.class);
				intent.putExtra("isSuccess", true);
				startActivity(intent);
				finish();
			}
		});
		builder.setNegativeButton("失败", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				intent=new Intent(AlipayActivity.this,AlipayFinishActivity.class);
				intent.putExtra("isSuccess", false);
				startActivity(intent);
				finish();
			}
		});
		builder.setCancelable(false);
		builder.create().show();
	}
}

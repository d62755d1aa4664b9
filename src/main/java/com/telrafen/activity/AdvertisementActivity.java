/*
 * Shows one gift product, fetched by the integer id extra, and lets a logged-in member apply for
 * it with points. initData loads the product details and keeps the prices and required points in
 * fields. isBought asks the server whether this member may still claim the gift. onResume calls
 * isBought(false) only to update the button label. Tapping the ll area calls isBought(true), which
 * opens ApplyGiftActivity with the stored fields when the claim is allowed, while guests are sent
 * to loginActivity.
 */
package com.telrafen.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telrafen.BaseActivity;
import com.telrafen.view.CustomProgressDialog;
import com.caldador.medicine.R;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class AdvertisementActivity extends BaseActivity {
    private ImageView imageView;
    private TextView name,fprice,foldprice,fkdprice,fmodel,jifen,tv_isPay;
    private WebView fdescription;
    /**
     * Filled only by the product reply in initData and passed on as extras to ApplyGiftActivity.
     * They stay null until that reply succeeds.
     */
    private String newprice,oldprice,kdprice,needpoint;
    @Override
    protected void initView() {
        setContentView(R.layout.advertisement_activity);
        imageView = (ImageView) findViewById(me.iwf.photopicker.R.id.image);
        name = (TextView) findViewById(R.id.tv_name);
        fprice = (TextView) findViewById(R.id.tv_fprice);
        foldprice = (TextView) findViewById(R.id.tv_foldprice);//划线原价
        // Sets the strikethrough flag on the paint so the market price shows crossed out beside
        // the current price.
        foldprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        fkdprice = (TextView) findViewById(R.id.tv_fkdprice);
        fmodel = (TextView) findViewById(R.id.tv_fmodel);
        jifen = (TextView) findViewById(R.id.tv_jifen);
        fdescription = (WebView) findViewById(R.id.tv_fdescription);
        tv_isPay = ((TextView) findViewById(R.id.tv_isPay));
        findViewById(R.id.title_iv_back).setOnClickListener(this);
        findViewById(R.id.ll).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!TextUtils.isEmpty(USER_ID)){
            isBought(false);
        }
    }

    @Override
    protected void initData() {
        progressDialog = new CustomProgressDialog(this);
        progressDialog.show();
        params=new AjaxParams();
        // A missing id extra becomes 0 and is still sent as the string "0".
        params.put("id",String.valueOf(getIntent().getIntExtra("id",0)));
        // isBought posts later without setting a charset, so it uses whatever this line leaves on
        // the shared fh.
        fh.configCharset("gb-2312");
        fh.post("http://www.pharmacy-shop.example:8080/med/android/productinfo.jsp", params, new AjaxCallBack<String>() {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                progressDialog.dismiss();
                Toast.makeText(AdvertisementActivity.this, "网络连接出错", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String t) {
                progressDialog.dismiss();
                try {
                    JSONObject object = new JSONObject(t);
                    String info = object.getString("info");
                    // Views are filled only when info is true. Any other value leaves the layout
                    // blank with no message.
                    if (info.equals("true")){
                        FinalBitmap finalBitmap = FinalBitmap.create(AdvertisementActivity.this);
                        finalBitmap.display(imageView,"http://www.pharmacy-shop.example:8080"+object.getString("fpicture2"));
                        name.setText(object.getString("fname"));
                        newprice = object.getString("fprice");
                        oldprice = object.getString("foldprice");
                        kdprice = object.getString("fkdprice");
                        needpoint = object.getString("needpoint");
                        jifen.setText("兑换积分："+needpoint+"分");
                        // Html.fromHtml turns the font tag into a red span, so only the current
                        // price appears in red.
                        String stemp = "<font color=red>现价："+"￥"+newprice+"</font>";
                        foldprice.setText("市场价："+"￥"+oldprice);
                        fprice.setText(Html.fromHtml(stemp));
                        fmodel.setText("规格："+object.getString("fmodel"));
                        fkdprice.setText("全国统一快递费："+kdprice);
                        // The base URL lets relative links and images in the description HTML
                        // resolve against the server host.
                        fdescription.loadDataWithBaseURL("http://www.pharmacy-shop.example:8080",object.getString("fdescription"),"text/html","utf-8","");
                    }
                } catch (JSONException e) {
                    Toast.makeText(AdvertisementActivity.this, "数据解析错误", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_iv_back:
                finish();
                break;
            case R.id.ll:
                // An empty USER_ID means nobody is logged in, so a guest goes to login instead of
                // to the claim check.
                if (USER_ID.equals("")){
                    intent = new Intent(this, loginActivity.class);
                    startActivity(intent);
                }else{
                    isBought(true);
                }
                break;
        }
    }

    /**
     * isShenQing true means the user tapped to apply and should be taken onward when allowed,
     * while false only refreshes tv_isPay. The info value true allows a claim, false means already
     * claimed, and error shows a retry toast.
     */
    private void isBought(final boolean isShenQing) {
        progressDialog.show();
        params=new AjaxParams();
        params.put("id",String.valueOf(getIntent().getIntExtra("id",0)));
        params.put("memberid",USER_ID);
        fh.post("http://www.pharmacy-shop.example:8080/med/android/checkorder.jsp", params, new AjaxCallBack<String>() {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                progressDialog.dismiss();
                Toast.makeText(AdvertisementActivity.this, "网络连接出错", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String t) {
                progressDialog.dismiss();
                try {
                    JSONObject object = new JSONObject(t);
                    String info = object.getString("info");
                    if (info.equals("false")){
                        tv_isPay.setText("已领取");//false表示已经领取
                        tv_isPay.setTextColor(getResources().getColor(R.color.is_bount));
                        Toast.makeText(AdvertisementActivity.this, "您已申请过该礼品，请在'我的订单'中查看", Toast.LENGTH_SHORT).show();
                    }else if (info.equals("true")){
                        //允许领取
                        if (isShenQing){
                            // Forwards the product fields loaded by initData, so a tap before that
                            // reply sends null extras. This screen then finishes, so going back
                            // from the form skips it.
                            Intent intent = new Intent(AdvertisementActivity.this,ApplyGiftActivity.class);
                            intent.putExtra("id",String.valueOf(getIntent().getIntExtra("id",0)));
                            intent.putExtra("name",name.getText().toString().trim());
                            intent.putExtra("oldprice",oldprice);
                            intent.putExtra("newprice",newprice);
                            intent.putExtra("kdprice",kdprice);
                            intent.putExtra("needpoint",needpoint);
                            startActivity(intent);
                            finish();
                        }else{
                            tv_isPay.setText("申请赠品");//true表示未领取
                            tv_isPay.setTextColor(getResources().getColor(R.color.white));
                        }

                    }else if (info.equals("error")){
                        Toast.makeText(AdvertisementActivity.this, "网络连接错误请稍后再试", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(AdvertisementActivity.this, "数据解析错误请稍后再试", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        });
    }

}

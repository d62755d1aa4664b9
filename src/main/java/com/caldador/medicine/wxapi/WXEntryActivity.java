/*
 * Receives the result of a WeChat authorization request. onCreate builds an API handle and passes
 * it the launching intent, and the API reports back through onResp. For an authorization result, a
 * toast is shown for denial (-4), cancel (-2) or success (0). On success, the returned code and
 * the weixin_login flag are forwarded to loginActivity.
 */
package com.caldador.medicine.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.telrafen.activity.loginActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", true);
        api.handleIntent(getIntent(), this);

    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        //微信授权
        if (resp instanceof SendAuth.Resp) {
            // Codes other than these three fall through with no toast and no login.
            switch (resp.errCode) {
                case -4:
                    Toast.makeText(this, "拒接授权", Toast.LENGTH_SHORT).show();
                    break;
                case -2:
                    Toast.makeText(this, "取消授权", Toast.LENGTH_SHORT).show();
                    break;
                case 0:
                    Toast.makeText(this, "授权成功", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(this, loginActivity.class);
                    intent.putExtra("weixin_login", true);
                    intent.putExtra("weixin_code", ((SendAuth.Resp) resp).code);
                    startActivity(intent);
                    break;
            }
        }

        // Runs for every response, including responses that are not authorizations and codes not
        // listed, so the activity closes once the callback has been handled.
        finish();
    }
}

// Stand-in for the old WeChat SDK: plays WeChat by starting the app's wxapi entry activities with the answer.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.util.UUID;

public class WXAPIFactory {
	private static final String TYPE = "wx_resp_type", ERR_CODE = "wx_err_code", CODE = "wx_code";
	private static boolean paid;

	// For tests only: whether the next WeChat payments succeed (default: unpaid, errCode -2).
	public static void setPaid(boolean paid) {
		WXAPIFactory.paid = paid;
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new Api(context);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new Api(context);
	}

	private static class Api implements IWXAPI {
		private final Context context;

		Api(Context context) {
			this.context = context;
		}

		@Override
		public boolean registerApp(String appId) {
			return true;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			String pkg = context.getPackageName();
			Intent intent = new Intent();
			if (req instanceof PayReq) {
				intent.setClassName(pkg, pkg + ".wxapi.WXPayEntryActivity");
				intent.putExtra(TYPE, "pay");
				intent.putExtra(ERR_CODE, paid ? 0 : -2);
			} else if (req instanceof SendAuth.Req) {
				intent.setClassName(pkg, pkg + ".wxapi.WXEntryActivity");
				intent.putExtra(TYPE, "auth");
				intent.putExtra(ERR_CODE, 0);
				intent.putExtra(CODE, user());
			} else {
				return false;
			}
			if (!(context instanceof Activity))
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			return true;
		}

		// This phone's WeChat user, made once and kept: the app sends the code on as its openid.
		private String user() {
			android.content.SharedPreferences sp = context.getSharedPreferences("weixin_user", Context.MODE_PRIVATE);
			if (!sp.contains("code"))
				sp.edit().putString("code", UUID.randomUUID().toString().replace("-", "")).commit();
			return sp.getString("code", null);
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			String type = intent == null ? null : intent.getStringExtra(TYPE);
			BaseResp resp;
			if ("pay".equals(type)) {
				resp = new BaseResp() {
				};
			} else if ("auth".equals(type)) {
				SendAuth.Resp auth = new SendAuth.Resp();
				auth.code = intent.getStringExtra(CODE);
				resp = auth;
			} else {
				return false;
			}
			resp.errCode = intent.getIntExtra(ERR_CODE, -1);
			handler.onResp(resp);
			return true;
		}
	}
}

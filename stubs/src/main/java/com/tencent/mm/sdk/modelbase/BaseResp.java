// Stand-in for the old WeChat SDK: WeChat's answer; errCode 0 = ok, -2 = cancelled, -4 = denied.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
	public int errCode;
}

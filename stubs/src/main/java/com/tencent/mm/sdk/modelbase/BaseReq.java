// Stand-in for the old WeChat SDK: a request handed to WeChat by IWXAPI.sendReq.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}

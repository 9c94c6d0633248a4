// Stand-in for the WeChat SDK (stubs/): a request to WeChat.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}

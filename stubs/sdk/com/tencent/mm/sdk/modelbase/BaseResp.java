// Stand-in for the WeChat SDK (stubs/): an answer from WeChat; errCode 0 is success, -2 cancelled.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
	public int errCode;
}

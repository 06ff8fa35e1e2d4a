// Stand-in for the WeChat SDK: WeChat is another app on the phone, and nothing is shared with it.
// Only the members the app calls.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public interface IWXAPI {
	boolean registerApp(String appId);

	boolean sendReq(SendMessageToWX.Req req);
}

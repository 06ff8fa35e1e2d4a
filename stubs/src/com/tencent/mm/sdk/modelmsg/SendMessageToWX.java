// Stand-in for the WeChat SDK: WeChat is another app on the phone, and nothing is shared with it.
// Only the members the app calls.
package com.tencent.mm.sdk.modelmsg;

public class SendMessageToWX {

	public static class Req {
		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;

		public String transaction;
		public WXMediaMessage message;
		public int scene;
	}
}

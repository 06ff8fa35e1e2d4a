// Stand-in for the WeChat SDK: WeChat is another app on the phone, and nothing is shared with it.
// Only the members the app calls.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WXAPIFactory {

	/** Every request handed to sendReq, oldest first (read by tests). */
	public static final List<SendMessageToWX.Req> SENT = Collections
			.synchronizedList(new ArrayList<SendMessageToWX.Req>());

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return true;
			}

			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				WXMediaMessage msg = req.message;
				String url = null;
				if (msg.mediaObject instanceof WXWebpageObject) {
					url = ((WXWebpageObject) msg.mediaObject).webpageUrl;
				} else if (msg.mediaObject instanceof WXImageObject) {
					url = ((WXImageObject) msg.mediaObject).imageUrl;
				}
				String line = "WeChat sendReq: title=" + msg.title + " description="
						+ msg.description + " url=" + url + " scene=" + req.scene;
				System.out.println(line);
				Log.i("WXAPI", line);
				SENT.add(req);
				return true;
			}
		};
	}
}

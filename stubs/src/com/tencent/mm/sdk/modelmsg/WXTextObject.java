// Stand-in for the WeChat SDK: WeChat is another app on the phone, and nothing is shared with it.
// Only the members the app calls.
package com.tencent.mm.sdk.modelmsg;

public class WXTextObject implements WXMediaMessage.IMediaObject {

	public String text;
}

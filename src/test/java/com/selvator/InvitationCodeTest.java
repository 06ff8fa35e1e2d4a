/*
 * Logs in, opens the invitation code screen and checks it against the stub account's code. The
 * shown QR bitmap is decoded with ZXing for both the customer and team codes. The long-press
 * dialog copies the code to the clipboard. Each of the two share buttons sends one WeChat request,
 * captured in WXAPIFactory.SENT, to a chat or to the timeline.
 */
package com.selvator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.selvator.activity.MyInvitationCode;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Invitation code, its QR codes for customers and team, copy on long press, share to WeChat. */
public class InvitationCodeTest extends AppTest {

	/** Decodes the QR code the screen shows. */
	static String qr(MyInvitationCode a) throws Exception {
		// Assumes the ImageView holds a BitmapDrawable; any other drawable fails the cast.
		Bitmap b = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.iv_QR_code)).getDrawable()).getBitmap();
		int w = b.getWidth(), h = b.getHeight();
		int[] px = new int[w * h];
		// Copies all pixels as ARGB ints, w per row, into the array RGBLuminanceSource takes.
		// HybridBinarizer and MultiFormatReader then find and decode the code, throwing
		// NotFoundException when there is none.
		b.getPixels(px, 0, w, 0, 0, w, h);
		return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px)))).getText();
	}

	@Test
	public void invitationCodeQrCopyAndShare() throws Exception {
		login();
		MyInvitationCode a = start(MyInvitationCode.class);
		String code = server.accounts.get(PHONE).inviteCode;
		waitFor(() -> text(a, R.id.tv_my_invitation_code).equals(code));
		// The customer QR ends with the code as inviteCode; after the team tab it ends with
		// teamCode instead.
		assertTrue(qr(a).endsWith("?inviteCode=" + code));
		click(a, R.id.tv_team_invit);
		assertTrue(qr(a).endsWith("?teamCode=" + code));

		a.findViewById(R.id.tv_my_invitation_code).performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs pending main-thread work before the clipboard is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(code, ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());

		// SENT is a shared list; clearing it makes indexes 0 and 1 the two shares made below.
		WXAPIFactory.SENT.clear();
		click(a, R.id.tv_share_invitation_code);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.session).performClick();
		SendMessageToWX.Req text = WXAPIFactory.SENT.get(0);
		assertEquals(code, ((WXTextObject) text.message.mediaObject).text);
		assertEquals(SendMessageToWX.Req.WXSceneSession, text.scene);
		click(a, R.id.tv_share_image);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.timeline).performClick();
		SendMessageToWX.Req image = WXAPIFactory.SENT.get(1);
		assertTrue(image.message.mediaObject instanceof WXImageObject);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, image.scene);
	}
}

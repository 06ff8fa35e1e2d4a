/*
 * Starts Plus directly after login and checks its name, institution and badge. It then opens the
 * details screen from Plus and checks the branch and badge there. Sharing from details to a WeChat
 * session must hand over one request titled with the broker's name and linking to broker 20001's
 * card page.
 */
package com.selvator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.selvator.activity.Plus;
import com.selvator.activity.PulsDetails;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The card for sharing (nothing opens Plus: started directly), its details, badge and WeChat share. */
public class CardForSharingTest extends AppTest {

	@Test
	public void cardForSharing() {
		login();
		Plus p = start(Plus.class);
		waitFor(() -> text(p, R.id.puls_name).equals("王晓明"));
		assertEquals(":示例银行", text(p, R.id.standard_name));
		assertEquals(R.drawable.score_bronze1, shadowOf(p.findViewById(R.id.pl_score).getBackground()).getCreatedFromResId());
		click(p, R.id.pl_personal_setting);
		PulsDetails d = openNext();
		waitFor(() -> text(d, R.id.puls_name).equals("王晓明"));
		assertEquals(":朝阳支行", text(d, R.id.puls_rganization));
		assertEquals(R.drawable.b_2, shadowOf(d.findViewById(R.id.puls_score).getBackground()).getCreatedFromResId());
		click(d, R.id.iv_invitation_share);
		// Cleared before the dialog click so index 0 holds this share's request.
		WXAPIFactory.SENT.clear();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.session).performClick();
		waitFor(() -> !WXAPIFactory.SENT.isEmpty());
		SendMessageToWX.Req req = WXAPIFactory.SENT.get(0);
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertEquals("王晓明", req.message.title);
		assertTrue(((WXWebpageObject) req.message.mediaObject).webpageUrl.contains("/app/visting/shareMyCard?brokerId=20001"));
	}
}

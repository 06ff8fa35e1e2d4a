/*
 * Checks the business card screen reached from the Me tab against the seeded broker. It covers the
 * text fields, the badge drawables, the coupon text, the screens the buttons open, and the status
 * text of each certificate row. The share tests go through the share popup. With no share coupons
 * the confirm screen refuses; with one it hands WeChat a request for the card and the server's
 * count drops to zero. A member account shares straight to the timeline. SENT holds the requests
 * handed to WeChat and is cleared before each share click.
 */
package com.selvator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.selvator.activity.ConfirmShare;
import com.selvator.activity.MyVouchers;
import com.selvator.activity.WeiBusinessCard;
import com.selvator.activity.WeiBusinessCardCompile;
import com.selvator.model.Hones;
import com.selvator.stub.StubServer.Account;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The business card, its certificates and badges, the share paths, the preview and edit. */
public class BusinessCardTest extends AppTest {

	/** Logs in and opens the card from the Me tab, as a user does. */
	static WeiBusinessCard card() {
		// Waits for the Me tab's entry to exist before clicking it, then waits for the card's name
		// to load.
		MainActivity main = login();
		click(main, R.id.iv_my);
		waitFor(() -> main.findViewById(R.id.rl_mycenter_plus) != null);
		click(main, R.id.rl_mycenter_plus);
		WeiBusinessCard c = openNext();
		waitFor(() -> text(c, R.id.wei_name).length() > 0);
		// Toasts from loading are dropped so a test's toast() only sees what that test causes.
		ShadowToast.reset();
		return c;
	}

	/** Opens the share popup and clicks one of its entries. */
	static void share(WeiBusinessCard c, int entry) {
		click(c, R.id.tv_share);
		// The popup is taken as the application's latest one, so it must be the share popup this
		// click just opened.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
	}

	/** Waits for the WeChat stand-in to be handed a request and returns it. */
	static SendMessageToWX.Req sent() {
		waitFor(() -> !WXAPIFactory.SENT.isEmpty());
		// Removes the request it returns, so a later call waits for a new one.
		return WXAPIFactory.SENT.remove(0);
	}

	static String url(SendMessageToWX.Req req) {
		return ((WXWebpageObject) req.message.mediaObject).webpageUrl;
	}

	@Test
	public void businessCard() {
		server.accounts.get(PHONE).shareCoupons = 0;
		WeiBusinessCard c = card();
		assertEquals("王晓明", text(c, R.id.wei_name));
		assertEquals("手机号：" + PHONE, text(c, R.id.wei_phlone));
		assertEquals("示例银行", text(c, R.id.wei_as_institutions));
		assertEquals("北京朝阳区朝阳支行", text(c, R.id.wei_embranchment));
		// The badge is checked by the drawable resource its background was created from.
		assertEquals(R.drawable.b_2, shadowOf(c.findViewById(R.id.ima_score).getBackground()).getCreatedFromResId());
		assertEquals(View.GONE, c.findViewById(R.id.wei_vip).getVisibility());
		assertEquals("分享券：0元", text(c, R.id.wei_fenxian));
		click(c, R.id.wei_xufei);
		assertEquals(MyVouchers.class.getName(), nextStarted().getComponent().getClassName());
		share(c, R.id.wei_pp_share_pre);
		WebView web = ((Activity) openNext()).findViewById(com.handmark.pulltorefresh.library.R.id.webview);
		// The preview loads the card page with type=1; the coupon and member shares below expect
		// type=3.
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/app/visting/shareMyCard?brokerId=20001&type=1"));
		click(c, R.id.wei_bianji);
		assertEquals(WeiBusinessCardCompile.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void certificateStatusShownPerStatus() {
		WeiBusinessCard c = card();
		ListView lv = c.findViewById(R.id.wei_lv_integrity_attestation);
		waitFor(() -> lv.getAdapter() != null);
		ListAdapter ad = lv.getAdapter();
		Map<String, String> shown = new HashMap<>();
		// Rows are keyed by status, so the seeded list must cover the empty status and 0, 1 and 2,
		// each with its own text.
		for (int i = 0; i < ad.getCount(); i++)
			shown.put(((Hones) ad.getItem(i)).getStatus(), text(ad.getView(i, null, lv), R.id.honer_item_text));
		assertEquals(Map.of("", "未提交审核", "0", "审核中", "1", "未通过", "2", "认证成功"), shown);
	}

	@Test
	public void shareCouponRefusedWithoutCouponsAcceptedWithThem() {
		Account a = server.accounts.get(PHONE);
		a.shareCoupons = 0;
		WeiBusinessCard c = card();
		share(c, R.id.wei_pp_share);
		ConfirmShare s = openNext();
		click(s, R.id.confirm_pay);
		assertEquals("请先购买分享券！", toast());
		// Raised on the server while the confirm screen stays open, so the second click must find
		// the coupon without reopening the screen.
		a.shareCoupons = 1;
		click(s, R.id.confirm_pay);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// Cleared just before the WeChat click so sent() returns this share's request.
		WXAPIFactory.SENT.clear();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.AlerDialog_pay_to_wechat).performClick();
		SendMessageToWX.Req req = sent();
		assertTrue(url(req).endsWith("/app/visting/shareMyCard?brokerId=20001&type=3"));
		assertEquals("王晓明的理财师名片", req.message.title);
		// The share spends the only coupon on the server.
		assertEquals(0, a.shareCoupons);
	}

	@Test
	public void vipSharesWithoutCoupons() {
		Account a = server.accounts.get(PHONE);
		// Grade 1 with an end date far ahead makes the account a member; both are put back in
		// finally for the other tests.
		a.memberGrade = "1";
		a.memberEndTime = "2099-01-01";
		try {
			WeiBusinessCard c = card();
			assertEquals(R.drawable.ic_vip, shadowOf(c.findViewById(R.id.wei_vip).getBackground()).getCreatedFromResId());
			share(c, R.id.wei_pp_share);
			WXAPIFactory.SENT.clear();
			// No confirm screen opens here: the dialog comes straight from the share entry.
			ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.timeline).performClick();
			SendMessageToWX.Req req = sent();
			assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
			assertTrue(url(req).endsWith("brokerId=20001&type=3"));
		} finally {
			a.memberGrade = "0";
			a.memberEndTime = "";
		}
	}
}

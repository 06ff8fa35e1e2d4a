/*
 * Opens the Me tab and clicks each entry, pairing ids[i] with the activity screens[i] it must
 * start, so both arrays must keep the same length and order. The team entry is clicked again on
 * each poll until the started intent carries the stub account's invite code, since the code may
 * not be loaded at the first click.
 */
package com.selvator;

import static org.junit.Assert.assertEquals;

import com.selvator.activity.MyCollection;
import com.selvator.activity.MyCustomerActivity;
import com.selvator.activity.MyInfo;
import com.selvator.activity.MyInvitationCode;
import com.selvator.activity.MyServiceActivity;
import com.selvator.activity.SettinActivity;
import com.selvator.activity.WeiBusinessCard;

import org.junit.Test;

/** The Me tab's entries open their screens; the team entry carries the invite code. */
public class MeTabTest extends AppTest {

	@Test
	public void meTabEntriesOpenTheirScreens() {
		MainActivity main = login();
		click(main, R.id.iv_my);
		waitFor(() -> main.findViewById(R.id.rl_mycenter_team) != null);
		int[] ids = { R.id.rl_mycenter_myinfo, R.id.rl_mycenter_invitation_code, R.id.rl_mycenter_collection,
				R.id.rl_mycenter_customer, R.id.rl_mycenter_service, R.id.rl_mycenter_plus, R.id.iv_setting };
		Class<?>[] screens = { MyInfo.class, MyInvitationCode.class, MyCollection.class, MyCustomerActivity.class,
				MyServiceActivity.class, WeiBusinessCard.class, SettinActivity.class };
		for (int i = 0; i < ids.length; i++) {
			click(main, ids[i]);
			assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
		}
		String code = server.accounts.get(PHONE).inviteCode;
		waitFor(() -> {
			click(main, R.id.rl_mycenter_team);
			return code.equals(nextStarted().getStringExtra("inviteCode"));
		});
	}
}

package com.selvator;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selvator.activity.MemberInfo;
import com.selvator.activity.MyTeamActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 19: my team: totals, search → member; no invite code → its toast. */
public class MyTeamTest extends AppTest {

	@Test
	public void myTeamSearchOpensMember() {
		login();
		MyTeamActivity a = start(MyTeamActivity.class,
				new Intent().putExtra("inviteCode", server.accounts.get(PHONE).inviteCode));
		PullToRefreshListView p = a.findViewById(R.id.pull_refresh_list);
		waitFor(() -> rows(p).getCount() == 10);
		assertEquals("12", text(a, R.id.tv_Member_num));
		assertEquals("7800000", text(a, R.id.tv_Money_count));

		click(a, R.id.iv_secher);
		EditText search = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.et_search);
		search.setText("团队成员李");
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		waitFor(() -> rows(p).getCount() == 1);
		rows(p).getView(0, null, (ListView) p.getRefreshableView()).findViewById(R.id.rl_customer).performClick();
		MemberInfo m = openNext();
		waitFor(() -> text(m, R.id.tv_username).equals("团队成员李"));
		assertEquals("13700000002", text(m, R.id.tv_phone));
	}

	@Test
	public void noInviteCodeGivesItsToast() {
		login();
		ShadowToast.reset();
		start(MyTeamActivity.class, new Intent().putExtra("inviteCode", ""));
		assertEquals("您没有团队成员", toast());
	}
}

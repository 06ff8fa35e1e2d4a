/*
 * Checks the team screen opened with the stub account's invite code. It covers the totals, two
 * pages of 10 and 2, and a search that restarts at page 1 and then hits its end. The found row
 * opens the member screen, and a refresh re-enables paging. It also checks that a recycled row
 * keeps its default photo and that an empty invite code only shows a toast.
 */
package com.selvator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selvator.activity.MemberInfo;
import com.selvator.activity.MyTeamActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** My team: totals, paging, search from page 1 and its next page → member; refresh pages again after the end; no invite code → its toast. */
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

		pull(p, true);
		// The second page brings the remaining 2 of 12 members.
		waitFor(() -> rows(p).getCount() == 12);

		search(a, "团队成员李");
		waitFor(() -> rows(p).getCount() == 1);
		ShadowToast.reset();
		// With only one match, pulling up only shows the no-more toast.
		pull(p, true);
		assertEquals("没有更多了", toast());
		assertEquals(1, rows(p).getCount());
		rows(p).getView(0, null, (ListView) p.getRefreshableView()).findViewById(R.id.rl_customer).performClick();
		MemberInfo m = openNext();
		waitFor(() -> text(m, R.id.tv_username).equals("团队成员李"));
		assertEquals("13700000002", text(m, R.id.tv_phone));

		pull(p, false);
		// The refresh after the search's end reloads the first 10 members.
		waitFor(() -> rows(p).getCount() == 10);
		assertEquals(PullToRefreshBase.Mode.BOTH, p.getMode());
	}

	@Test
	public void reusedRowOfMemberWithoutPhotoKeepsTheDefault() {
		login();
		MyTeamActivity a = start(MyTeamActivity.class,
				new Intent().putExtra("inviteCode", server.accounts.get(PHONE).inviteCode));
		PullToRefreshListView p = a.findViewById(R.id.pull_refresh_list);
		waitFor(() -> rows(p).getCount() == 10);
		ListView lv = p.getRefreshableView();
		View row = rows(p).getView(0, null, lv); // a member with a photo: its download starts
		rows(p).getView(1, row, lv); // the row is reused for a member without one before it arrives
		ImageView photo = row.findViewById(R.id.customerPhoto);
		Drawable shown = photo.getDrawable();
		// Waits 1.5 s to give the first member's photo download time to finish, then requires the
		// very same drawable object, so a late photo did not land in the recycled row.
		long end = System.currentTimeMillis() + 1500;
		waitFor(() -> System.currentTimeMillis() > end);
		assertSame(shown, photo.getDrawable());
	}

	@Test
	public void noInviteCodeGivesItsToast() {
		login();
		ShadowToast.reset();
		start(MyTeamActivity.class, new Intent().putExtra("inviteCode", ""));
		// With an empty invite code the screen shows its toast on start.
		assertEquals("您没有团队成员", toast());
	}
}

/*
 * Opens a chat with customer 30001 after login and checks the first page of 10 messages. A real
 * drag down from the top must load older messages above them while the newest stays last. Sending
 * must toast success and reload the list to 10 rows with the new message last as item type 1, and
 * clear must empty the input.
 */
package com.selvator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selvator.activity.CounselingActivity;
import com.selvator.model.ChatEntity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Chat: history, older pages on pull (they go above), send, clear. */
public class ChatTest extends AppTest {

	/** A user's drag down from the top of the list. */
	static void dragDown(PullToRefreshListView v) {
		v.getRefreshableView().setSelection(0);
		// A condition that is already true only idles the main looper once, so the scroll to the
		// top settles before the touches.
		waitFor(() -> true);
		int h = v.getHeight();
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 1, 0));
		// Moves in ten equal steps to the full height: with h = 400 the y values run 41, 81, …,
		// 401.
		for (int i = 1; i <= 10; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 1 + h * i / 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 1 + h, 0));
	}

	static ChatEntity row(ListAdapter rows, int i) {
		return (ChatEntity) rows.getItem(i);
	}

	@Test
	public void chatHistoryOlderPagesSendAndClear() {
		login();
		CounselingActivity a = start(CounselingActivity.class,
				new Intent().putExtra("customerId", "30001").putExtra("customerName", "张伟"));
		PullToRefreshListView p = a.findViewById(R.id.pull_lv);
		waitFor(() -> rows(p).getCount() == 10);
		assertEquals("与理财师张伟对话", text(a, R.id.topbar_center_tv));
		String first = row(rows(p), 0).getAcceptDate(), last = row(rows(p), 9).getAcceptDate();
		dragDown(p);
		waitFor(() -> rows(p).getCount() > 10);
		// Dates are compared as strings, so the new first row must sort before the old first row.
		assertTrue(row(rows(p), 0).getAcceptDate().compareTo(first) < 0);
		assertEquals(last, row(rows(p), rows(p).getCount() - 1).getAcceptDate());

		ShadowToast.reset();
		type(a, R.id.et_input, "请问收益何时到账？");
		click(a, R.id.bt_send);
		assertEquals("发送消息成功", toast());
		waitFor(() -> rows(p).getCount() == 10);
		assertEquals("请问收益何时到账？", row(rows(p), 9).getContent());
		assertEquals(1, row(rows(p), 9).getItem_type());

		type(a, R.id.et_input, "草稿");
		click(a, R.id.tv_Counseling_clear);
		assertEquals("", text(a, R.id.et_input));
	}
}

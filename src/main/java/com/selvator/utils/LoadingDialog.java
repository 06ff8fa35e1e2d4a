/*
 * Keeps one shared loading dialog in a static field and sets Chinese pull-to-refresh labels on a
 * PullToRefreshListView. Repeated openDialog calls show a single dialog until closeDialog cancels
 * it and clears the field. refresh labels the pull-down header with the current time, then calls
 * load_more to do the same for the pull-up footer.
 */
package com.selvator.utils;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.selvator.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LoadingDialog {

	/**
	 * Static, so it keeps the first opener's Context until closeDialog runs.
	 */
	private static Dialog mDialog;

	public static void openDialog(Context context) {
		// An open call made while a dialog is held does nothing, even when it comes from another
		// context.
		if (mDialog == null) {
			mDialog = new Dialog(context, R.style.loaddingDialog);
			mDialog.setCancelable(false);// 不可以用“返回键”取消
			mDialog.setContentView(R.layout.loading_dialog);
			mDialog.getWindow().setBackgroundDrawableResource(
					android.R.color.transparent);
			TextView title = (TextView) mDialog
					.findViewById(R.id.title_loading);
			// Labels are set on the header proxy, which the library selects with the (true, false)
			// start/end flags.
			title.setText(R.string.loading);
			mDialog.show();
		}

	}

	public static void closeDialog() {
		if (mDialog != null) {
			mDialog.cancel();
			mDialog = null;
		}

	}
	
	public static void refresh(PullToRefreshListView pull_refresh_list){
		pull_refresh_list.getLoadingLayoutProxy(true, false)
		.setRefreshingLabel("正在刷新");// 刷新时
		pull_refresh_list.getLoadingLayoutProxy(true, false)
		.setPullLabel("下拉刷新");// 刚下拉时，显示的提示
		pull_refresh_list.getLoadingLayoutProxy(true, false)
		.setReleaseLabel("释放开始刷新");// 下来达到一定距离时，显示的提示
		
		// 更新显示上次刷新的时间
		SimpleDateFormat sdf = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		// The pattern gives the current moment as year-month-day with 24-hour time to the second.
		String str = sdf.format(new Date());
		pull_refresh_list.getLoadingLayoutProxy(true, false)
		.setLastUpdatedLabel(str);
		
		load_more(pull_refresh_list);
	}

	private static void load_more(PullToRefreshListView pull_refresh_list){
		// The (false, true) flags select the footer shown when pulling up at the list's end.
		pull_refresh_list.getLoadingLayoutProxy(false, true)
		.setRefreshingLabel("正在加载更多");// 加载时
		pull_refresh_list.getLoadingLayoutProxy(false, true)
		.setPullLabel("上来加载");// 刚上拉时，显示的提示
		pull_refresh_list.getLoadingLayoutProxy(false, true)
		.setReleaseLabel("释放开始加载");// 上拉达到一定距离时，显示的提示
		
		// 更新显示上次刷新的时间
		SimpleDateFormat sdf = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		String str = sdf.format(new Date());
		pull_refresh_list.getLoadingLayoutProxy(false, true)
		.setLastUpdatedLabel(str);
	}
}

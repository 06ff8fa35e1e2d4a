/*
 * Offers an app update when the server's version code is higher than the installed one.
 * checkUpdate compares the two and shows a confirm dialog naming the server's version name. On
 * confirmation the file at the map's url is downloaded into the app's download directory behind a
 * loading dialog. The saved path then goes to the system installer through an ACTION_VIEW intent.
 */
package com.selvator.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.widget.Toast;

import com.selvator.Constant;
import com.squareup.okhttp.Request;

import java.io.File;
import java.util.HashMap;

/**
 * 版本更新：服务器版本号大于已安装的版本时提示下载，下载完成后交给系统安装
 */
public class UpdateManager {

	private Context mContext;
	/** versionCode, versionName, url */
	private HashMap<String, String> mHashMap;

	public UpdateManager(Context context, HashMap<String, String> hashMap) {
		this.mContext = context;
		this.mHashMap = hashMap;
	}

	/** 检测更新 */
	public void checkUpdate() {
		if (isUpdate()) {
			showNoticeDialog();
		}
	}

	/**
	 * True only when the server's trimmed versionCode is strictly greater than the installed one;
	 * equal codes, an unknown package or a non-numeric value give false. Example: installed 1,
	 * server " 2 " parses to 2, and 2 > 1.
	 */
	private boolean isUpdate() {
		int versionCode;
		try {
			versionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		try {
			return Integer.parseInt(mHashMap.get("versionCode").trim()) > versionCode;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	private void showNoticeDialog() {
		new AlertDialog.Builder(mContext)
				.setTitle("软件更新")
				.setMessage("检测到新版本" + mHashMap.get("versionName") + "，是否立即更新？")
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						downloadApk();
					}
				})
				.setNegativeButton("以后再说", null)
				.show();
	}

	private void downloadApk() {
		// The loading dialog is closed in both callbacks, so it stays up only while the download
		// runs.
		LoadingDialog.openDialog(mContext);
		OkHttpClientManager.downloadAsyn(mHashMap.get("url"), MyUtils.getSaveDir(mContext, Constant.SDCARD_LCAIQUAN_DOWNFILE),
				new OkHttpClientManager.ResultCallback<String>() {

					@Override
					public void onError(Request request, Exception e) {
						LoadingDialog.closeDialog();
						e.printStackTrace();
						Toast.makeText(mContext, "下载失败，请稍后重试", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponse(String response) {
						LoadingDialog.closeDialog();
						// The string the download callback passes in is used as the saved file's
						// path.
						installApk(new File(response));
					}
				});
	}

	private void installApk(File apkFile) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		// NEW_TASK is needed when the context that starts the installer is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}

}

/*
 * Keeps one lazily created OkHttpClient shared by every call, with both timeouts taken from
 * Constant.TIMEOUT. Each public method builds its request on the URL returned by serverUrl,
 * enqueues it on OkHttp's worker threads, and posts callback or view work to the main thread
 * through mDelivery. postAsyn and downloadAsyn route non-2xx answers and I/O failures through
 * sendFailed to onError. displayImage only logs failures and leaves the view unchanged.
 */
package com.selvator.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.selvator.Constant;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

/**
 * 网络请求：回调都在主线程执行
 */
public class OkHttpClientManager {

	private static OkHttpClientManager mInstance;
	private OkHttpClient mOkHttpClient;
	private Handler mDelivery;

	private OkHttpClientManager() {
		mOkHttpClient = new OkHttpClient();
		mOkHttpClient.setConnectTimeout(Constant.TIMEOUT, TimeUnit.MILLISECONDS);
		mOkHttpClient.setReadTimeout(Constant.TIMEOUT, TimeUnit.MILLISECONDS);
		// The main-looper Handler moves results off the network thread, since views may only be
		// touched on the main thread.
		mDelivery = new Handler(Looper.getMainLooper());
	}

	private static synchronized OkHttpClientManager getInstance() {
		if (mInstance == null) {
			mInstance = new OkHttpClientManager();
		}
		return mInstance;
	}

	/** 表单 POST */
	public static void postAsyn(String url, final ResultCallback<String> callback, Param... params) {
		FormEncodingBuilder builder = new FormEncodingBuilder();
		for (Param param : params) {
			builder.add(param.key, param.value);
		}
		// The URL is parsed here, so a malformed one throws on the caller's thread instead of
		// reaching onError.
		final Request request = new Request.Builder().url(serverUrl(url)).post(builder.build()).build();
		final OkHttpClientManager manager = getInstance();
		manager.mOkHttpClient.newCall(request).enqueue(new Callback() {

			@Override
			public void onFailure(Request req, IOException e) {
				manager.sendFailed(request, e, callback);
			}

			@Override
			public void onResponse(Response response) throws IOException {
				if (manager.failed(request, response, callback)) {
					return;
				}
				final String body;
				try {
					// Reading the body can still fail after a 2xx status, and that case also goes
					// to onError.
					body = response.body().string();
				} catch (IOException e) {
					manager.sendFailed(request, e, callback);
					return;
				}
				// The body is read on the worker thread and only the finished string is posted, so
				// onResponse does no I/O.
				manager.mDelivery.post(new Runnable() {

					@Override
					public void run() {
						callback.onResponse(body);
					}
				});
			}
		});
	}

	/** 下载文件到 destDir，回调得到文件路径 */
	public static void downloadAsyn(String url, final String destDir, final ResultCallback<String> callback) {
		final Request request = new Request.Builder().url(serverUrl(url)).build();
		final OkHttpClientManager manager = getInstance();
		manager.mOkHttpClient.newCall(request).enqueue(new Callback() {

			@Override
			public void onFailure(Request req, IOException e) {
				manager.sendFailed(request, e, callback);
			}

			@Override
			public void onResponse(Response response) throws IOException {
				if (manager.failed(request, response, callback)) {
					return;
				}
				InputStream is = null;
				FileOutputStream fos = null;
				try {
					is = response.body().byteStream();
					// The file is named after the last path segment of the request URL, so
					// ".../files/report.pdf" is saved as destDir/report.pdf and replaces any file
					// of that name. A bare "/" path gives an empty name, the open fails and
					// onError runs.
					final File file = new File(destDir, request.httpUrl().pathSegments()
							.get(request.httpUrl().pathSize() - 1));
					fos = new FileOutputStream(file);
					byte[] buf = new byte[2048];
					int len;
					while ((len = is.read(buf)) != -1) {
						fos.write(buf, 0, len);
					}
					fos.flush();
					// The path is posted only after the whole body has been written and flushed.
					manager.mDelivery.post(new Runnable() {

						@Override
						public void run() {
							callback.onResponse(file.getAbsolutePath());
						}
					});
				} catch (IOException e) {
					manager.sendFailed(request, e, callback);
				} finally {
					if (is != null) {
						is.close();
					}
					if (fos != null) {
						fos.close();
					}
				}
			}
		});
	}

	/** 加载网络图片并显示 */
	public static void displayImage(final ImageView view, String url) {
		final Request request = new Request.Builder().url(serverUrl(url)).build();
		final OkHttpClientManager manager = getInstance();
		manager.mOkHttpClient.newCall(request).enqueue(new Callback() {

			@Override
			public void onFailure(Request req, IOException e) {
				e.printStackTrace();
			}

			@Override
			public void onResponse(Response response) throws IOException {
				// No status check is made here. An error page that does not decode as a bitmap
				// just returns, leaving the view as it was.
				InputStream is = response.body().byteStream();
				final Bitmap bitmap;
				try {
					bitmap = BitmapFactory.decodeStream(is);
				} finally {
					is.close();
				}
				if (bitmap == null) {
					return;
				}
				manager.mDelivery.post(new Runnable() {

					@Override
					public void run() {
						view.setImageBitmap(bitmap);
					}
				});
			}
		});
	}

	/** 非 2xx 的回复按出错处理 */
	private boolean failed(Request request, Response response, ResultCallback<String> callback) throws IOException {
		if (response.isSuccessful()) {
			return false;
		}
		// The body is closed so the connection can be reused, and the status code goes into the
		// message, e.g. "HTTP 404".
		response.body().close();
		sendFailed(request, new IOException("HTTP " + response.code()), callback);
		return true;
	}

	/**
	 * Errors are delivered on the main thread, the same thread as successes, so callbacks need no
	 * locking.
	 */
	private void sendFailed(final Request request, final Exception e, final ResultCallback<String> callback) {
		mDelivery.post(new Runnable() {

			@Override
			public void run() {
				callback.onError(request, e);
			}
		});
	}

	/** 设置了 selvator.server 时，用它替换 URL 的协议、主机和端口，保留路径和参数 */
	private static String serverUrl(String url) {
		String server = System.getProperty("selvator.server");
		if (server == null || server.length() == 0) {
			return url;
		}
		if (server.endsWith("/")) {
			server = server.substring(0, server.length() - 1);
		}
		// Everything from the first slash after "://" is kept. With server value S (trailing slash
		// dropped), a URL whose path is /api/x?y=1 becomes S/api/x?y=1, and a URL with no slash
		// after the host becomes S/.
		int slash = url.indexOf('/', url.indexOf("://") + 3);
		return server + (slash < 0 ? "/" : url.substring(slash));
	}

	public static class Param {
		String key;
		String value;

		public Param(String key, String value) {
			this.key = key;
			this.value = value;
		}
	}

	/**
	 * postAsyn and downloadAsyn deliver each request's outcome to one of these two methods on the
	 * main thread.
	 */
	public static abstract class ResultCallback<T> {

		public abstract void onError(Request request, Exception e);

		public abstract void onResponse(T response);
	}

}

/*
 * Flattens the form map into OkHttpClientManager params, opens the loading dialog and posts
 * asynchronously. Both outcomes close the dialog before handing the listener an HttpResponse, so
 * the caller handles one callback and never closes the dialog itself.
 */
package com.selvator.jzh.http;

import android.content.Context;

import com.selvator.utils.LoadingDialog;
import com.selvator.utils.OkHttpClientManager;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

/**
 * Form POSTs to the payment service. The listener gets an HttpResponse tagged with the id.
 */
public class HttpClient {

	public static void post(Context context, final String id, String url,
			HashMap<String, String> params, final HttpListener listener) {
		// The array is sized from the map and filled in the map's iteration order, which a HashMap
		// does not fix.
		OkHttpClientManager.Param[] paramArray = new OkHttpClientManager.Param[params.size()];
		int i = 0;
		for (Map.Entry<String, String> entry : params.entrySet()) {
			paramArray[i++] = new OkHttpClientManager.Param(entry.getKey(), entry.getValue());
		}
		LoadingDialog.openDialog(context);
		OkHttpClientManager.postAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				LoadingDialog.closeDialog();
				e.printStackTrace();
				// String.valueOf turns a null message into "null", so data is never null here.
				listener.onResponse(new HttpResponse(id, -1, String.valueOf(e.getMessage())));
			}

			@Override
			public void onResponse(String response) {
				LoadingDialog.closeDialog();
				listener.onResponse(new HttpResponse(id, 200, response));
			}
		}, paramArray);
	}
}

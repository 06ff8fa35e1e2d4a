package com.selvator.jzh.http;

/**
 * Receives the answer of HttpClient.post on the main thread.
 */
public interface HttpListener {
	void onResponse(HttpResponse response);
}

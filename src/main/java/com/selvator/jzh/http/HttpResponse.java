package com.selvator.jzh.http;

/**
 * An answer of HttpClient.post: the id the caller passed, the HTTP status (200 when the server
 * answered, -1 when the request failed) and the body (the error's message on failure).
 */
public class HttpResponse {
	private String id;
	private int status;
	private String data;

	public HttpResponse(String id, int status, String data) {
		this.id = id;
		this.status = status;
		this.data = data;
	}

	public String getId() {
		return id;
	}

	public int getStatus() {
		return status;
	}

	public String getData() {
		return data;
	}
}

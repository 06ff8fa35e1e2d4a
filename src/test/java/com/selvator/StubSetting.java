package com.selvator;

import com.selvator.stub.StubServer;

/** Starts the stub server once per JVM and points the app at it (BRIEF.md "The setting"). */
public class StubSetting {

	public static StubServer server;

	public static synchronized StubServer start() throws Exception {
		if (server == null) {
			server = StubServer.start(Integer.getInteger("stub.port", 0));
			System.setProperty("selvator.server", "http://127.0.0.1:" + server.port());
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", "" + server.port());
			System.setProperty("http.nonProxyHosts", "");
		}
		return server;
	}
}

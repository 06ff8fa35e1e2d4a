/*
 * Holds shared static settings: a timeout and buffer size, the exit broadcast action MainActivity
 * sends, storage-relative directory paths and the HTTP success code.
 */
package com.selvator;

public class Constant {

	public static int  TIMEOUT = 30000;

	public static int  SOCKET_BUFFER_SIZE = 8192;

	public static String  APP_EXIT = "com.cjdao_client.exit";

	public static String SDCARD_LCAIQUAN_CACHE_DIR = "/SelvaTor/cache/";

	public static String SDCARD_LCAIQUAN_IMAGE_DIR = "/SelvaTor/image/";

	public static String  SDCARD_LCAIQUAN_DOWNFILE = "/SelvaTor/downfile/";

	public static int  HTTP_STATUS_OK = 200;


}

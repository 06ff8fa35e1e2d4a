/*
 * Static helpers shared across the app. Login state is one boolean in private SharedPreferences,
 * and the current user is a row in the user table reached through UserDao. EncString and DesString
 * are the AES/Base64 pair used for those stored values. The rest are stateless file, bitmap, date,
 * phone-number and Uri helpers.
 */
package com.selvator.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;

import com.selvator.Constant;
import com.selvator.db.UserDao;
import com.selvator.model.user;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class MyUtils {

	private static final String PREFS_NAME = "selvator";

	private static final String KEY_LOGIN_STATE = "loginState";

	/** 本地存储加密用的固定密钥(AES-128) */
	private static final byte[] AES_KEY = "SelvaTor@UserDb1".getBytes();

	/** 是否已登录 */
	public static boolean getLoginState(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return sp.getBoolean(KEY_LOGIN_STATE, false);
	}

	/** 保存登录状态 */
	public static void SaveLoginState(Context context, boolean state) {
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		sp.edit().putBoolean(KEY_LOGIN_STATE, state).commit();
	}

	/** 当前用户(字段为加密后的值，读取时用 DesString)；没有时返回 null */
	public static user get_currentUserInfo(Context context) {
		try {
			// Passing only nulls asks UserDao for its record with no filter. Any exception ends as
			// null, the same result as having no user.
			return new UserDao(context).getRecord(null, null, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 保存用户信息(UserDao 加密每个字段) */
	public static void save_userinfo(Context context, user u) {
		new UserDao(context).insertRecord(u);
	}

	/** 删除本地用户信息 */
	public static void dell_userinfo(Context context) {
		new UserDao(context).deleRecord(null, null);
	}

	/** 更新本地用户信息 */
	public static void updateSqlite(Context context, ContentValues cv, String whereClause, String[] whereArgs) {
		new UserDao(context).updateRecord(cv, whereClause, whereArgs);
	}

	/** 加密(AES + Base64)，同一明文得到同一密文 */
	public static String EncString(String str) {
		// Null passes through both directions unchanged, so an unset column round-trips as null
		// instead of failing.
		if (str == null) {
			return null;
		}
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(AES_KEY, "AES"));
			// The UTF-8 bytes are padded to 16-byte blocks. A 5-byte input gives 16 bytes, which
			// Base64 makes 24 characters; a 16-byte input gives 32 bytes and 44 characters.
			byte[] enc = cipher.doFinal(str.getBytes("UTF-8"));
			return Base64.encodeToString(enc, Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			// Any cipher failure also returns null, so a caller cannot tell an error from a null
			// input.
			return null;
		}
	}

	/** 解密 EncString 的结果 */
	public static String DesString(String str) {
		if (str == null) {
			return null;
		}
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AES_KEY, "AES"));
			// Bad Base64, a wrong length or bad padding all throw inside the try and end as null.
			byte[] dec = cipher.doFinal(Base64.decode(str, Base64.NO_WRAP));
			return new String(dec, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 图片保存目录(以分隔符结尾) */
	public static String getPictureImgSaveDir(Context context) {
		return getSaveDir(context, Constant.SDCARD_LCAIQUAN_IMAGE_DIR);
	}

	/** SD 卡上的目录(以分隔符结尾)：SD 卡不可用时用应用的 files 目录 */
	public static String getSaveDir(Context context, String folder) {
		File dir = null;
		// Shared external storage is tried first. The app's private files directory is used if
		// storage is not mounted or the folder can neither be found nor created.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			dir = new File(Environment.getExternalStorageDirectory(), folder);
			if (!dir.exists() && !dir.mkdirs()) {
				dir = null;
			}
		}
		if (dir == null) {
			dir = new File(context.getFilesDir(), folder);
			dir.mkdirs();
		}
		// The trailing separator lets callers append a file name directly, as
		// saveSampleBitmapToFile does.
		return dir.getAbsolutePath() + File.separator;
	}

	/** 保存图片到图片目录 */
	public static boolean saveSampleBitmapToFile(String fileName, Bitmap bitmap, Context context) {
		File file = new File(getPictureImgSaveDir(context) + fileName);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			// An existing file of that name is overwritten. The result is compress's own success
			// flag, and the stream is closed in finally either way.
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** 图片文件转为 Base64 字符串(上传用)；读不到时返回 "" */
	public static String bitmapToString(String path) {
		InputStream in = null;
		try {
			in = new FileInputStream(path);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int len;
			// The whole file is held in memory before encoding, and Base64 adds about a third: 3
			// MB of image becomes about 4 MB of text.
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** 按屏幕宽度缩小读取图片 */
	public static Bitmap bitmapCompress(String path, Context context) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first decode only fills options.outWidth and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int reqWidth = context.getResources().getDisplayMetrics().widthPixels;
		int inSampleSize = 1;
		// The size is halved while the halved width stays at least screen width. For a 4000px
		// image on a 1080px screen, 4000/2 = 2000 passes but 4000/4 = 1000 does not, so the sample
		// size is 2. An undecodable file leaves outWidth at -1, so the loop does not run.
		while (reqWidth > 0 && options.outWidth / (inSampleSize * 2) >= reqWidth) {
			inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = inSampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	/** 两个日期相差的天数(按日历日计算，date2 晚于 date1 为正) */
	public static int daysBetween(Date date1, Date date2) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date1);
		long time1 = startOfDay(cal);
		cal.setTime(date2);
		long time2 = startOfDay(cal);
		// Both times are local midnights, so rounding absorbs a 23- or 25-hour day at a
		// daylight-saving change. For example, 23:00 on the 1st to 01:00 on the 3rd gives 2.
		return (int) Math.round((time2 - time1) / (1000d * 3600 * 24));
	}

	private static long startOfDay(Calendar cal) {
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}

	/** 是否手机号：1 开头的 11 位数字 */
	public static boolean isPhone(String phone) {
		// Only the shape is checked: "12345678901" passes, while "+8612345678901" and "
		// 12345678901" fail.
		return phone != null && Pattern.matches("^1\\d{10}$", phone);
	}

	/** Uri 转文件路径 */
	public static String uri2filePath(Uri uri, Context context) {
		if ("file".equals(uri.getScheme())) {
			// A file Uri already carries its path. Other schemes are looked up in the content
			// resolver's DATA column, and the result is null when the query returns no cursor or
			// no row.
			return uri.getPath();
		}
		String path = null;
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
			cursor.close();
		}
		return path;
	}

}

/*
 * Gathers static helpers for toasts, connectivity checks, string presence checks, app-private file
 * reads and writes, and version lookups. getServerVersion fetches JSON from the server prefix plus
 * a path, and getVersionCode reads the installed code. readAll drains and closes a stream, and it
 * serves the file and network reads here and in HttpClazz.
 */
package com.zenroria.newagency.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.zenroria.newagency.consts.SystemConsts;
import com.zenroria.newagency.consts.Version;
import com.zenroria.newagency.json.JsonTool;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 系统工具类
 */
public class SystemTools {

	public static void Toast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 网络是否已连接
	 */
	public static boolean checkNet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 字符串有内容时返回true
	 */
	public static boolean checkNull(String str) {
		// The trim applies only to the emptiness test, so "  " counts as empty while " null"
		// counts as content. Exactly "null" is rejected, matching what String.valueOf gives for
		// null.
		return str != null && !"".equals(str.trim()) && !"null".equals(str);
	}

	/**
	 * 读取应用私有文件,不存在时返回空串
	 */
	public static String readDataFile(Context context, String fileName) {
		try {
			// A missing file and a read error both give "", so callers cannot tell an empty file
			// from an absent one.
			return new String(readAll(context.openFileInput(fileName)), "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * mode goes straight to openFileOutput, e.g. Context.MODE_PRIVATE to overwrite or MODE_APPEND
	 * to add. Write errors are swallowed, and the stream is closed in finally.
	 */
	public static void writeDataFile(Context context, String fileName, String content, int mode) {
		FileOutputStream out = null;
		try {
			out = context.openFileOutput(fileName, mode);
			out.write(content.getBytes("UTF-8"));
		} catch (Exception e) {
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 读取服务器上的版本信息,失败时返回null
	 */
	public static Version getServerVersion(String path) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(SystemConsts.URL_PREFIX + path).openConnection();
			// Uses the default GET request with no timeouts set. The reply must be JSON holding
			// the keys version and url.
			Map<String, Object> map = JsonTool.toMap(new String(readAll(conn.getInputStream()), "UTF-8"));
			// A missing or non-numeric version makes parseInt throw, which returns null; e.g.
			// "version":"12" gives 12. A missing url becomes the text "null".
			return new Version(Integer.parseInt(String.valueOf(map.get("version"))), String.valueOf(map.get("url")));
		} catch (Exception e) {
			return null;
		}
	}

	public static int getVersionCode(Context context) {
		try {
			// Returns 0 when the package lookup throws.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}

	public static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			// Copies in 512-byte chunks until read returns -1. The stream is closed even if a read
			// throws, and that exception then passes to the caller.
			byte[] buffer = new byte[512];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			in.close();
		}
		return out.toByteArray();
	}
}

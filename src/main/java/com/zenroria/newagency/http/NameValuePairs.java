/*
 * Appends the cached user ID and two device identifiers to a caller-supplied request parameter
 * list; the user ID comes from the JSON stored in the cache_userinfo data file.
 */
package com.zenroria.newagency.http;

import android.app.Activity;

import com.zenroria.newagency.json.JsonTool;
import com.zenroria.newagency.tools.DeviceTools;
import com.zenroria.newagency.tools.SystemTools;

import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 提交所需参数
 *
 */
public class NameValuePairs {

	/**
	 * 构造NameValuePair列表
	 * @param nvps
	 */
	public static void buidNameValuePairList(List<NameValuePair> nvps,Activity activity){
		// Stays empty when the cache cannot be read or parsed, or when the parsed map has no
		// entries.
		String userID = "";
		
		try {
			String jsonStringAppInfo = SystemTools.readDataFile(activity, "cache_userinfo");
			if(SystemTools.checkNull(jsonStringAppInfo)){
				Map<String, Object> mapAppInfo = JsonTool.toMap(jsonStringAppInfo);
				if(mapAppInfo != null && !mapAppInfo.isEmpty()){
					// A missing ID key yields the text null, because String.valueOf turns a null
					// value into that string.
					userID = String.valueOf(mapAppInfo.get("ID"));
				}
			}
		} catch (Exception e) {
			System.out.println("NameValuePairs--->缓存信息未找到.");
		}
		
		nvps.add(new BasicNameValuePair("userID", userID));
		nvps.add(new BasicNameValuePair("deviceID", DeviceTools.getIMEI(activity)));
		nvps.add(new BasicNameValuePair("deviceIMSI", DeviceTools.getIMSI(activity)));
	}
}

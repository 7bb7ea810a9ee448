/*
 * Posts URL-encoded form parameters to a given address and turns the JSON reply into a map through
 * JsonTool. Any failure along the way, from a network error to a reply that is not a JSON object,
 * gives null instead of an exception.
 */
package com.zenroria.newagency.http;

import com.zenroria.newagency.json.JsonTool;
import com.zenroria.newagency.tools.SystemTools;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * 访问服务器接口
 */
public class HttpClazz {

	/**
	 * 以表单方式提交参数,返回结果的Map;服务器无法访问或返回的不是json时返回null
	 */
	public Map<String, Object> getResultMap(String url, List<NameValuePair> params) {
		try {
			StringBuilder form = new StringBuilder();
			for (NameValuePair pair : params) {
				// Joins the pairs as name=value&name=value, with each side UTF-8 percent-encoded;
				// e.g. name "a b" with value "1" gives a+b=1.
				if (form.length() > 0) {
					form.append("&");
				}
				// A null value is sent as the text "null", through String.valueOf.
				form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append("=")
						.append(URLEncoder.encode(String.valueOf(pair.getValue()), "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Ten seconds to connect and ten to read; a timeout throws and ends in the null
			// return.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			String json = new String(SystemTools.readAll(conn.getInputStream()), "UTF-8");
			// Parsed only as a check. A reply that is not a JSON object throws here, so JsonTool
			// only receives object text.
			new JSONObject(json);
			return JsonTool.toMap(json);
		} catch (Exception e) {
			return null;
		}
	}
}

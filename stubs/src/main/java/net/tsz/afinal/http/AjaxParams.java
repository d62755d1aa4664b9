// Stand-in for afinal's AjaxParams: string form parameters, sent form-urlencoded by FinalHttp.
package net.tsz.afinal.http;

import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Strings only, unlike afinal, which also takes files.
 */
public class AjaxParams {
	private final LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

	public void put(String key, String value) {
		if (key != null && value != null)
			params.put(key, value);
		else if (key != null)
			params.remove(key);
	}

	public String getParamString(Charset charset) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (sb.length() > 0)
				sb.append('&');
			sb.append(URLEncoder.encode(e.getKey(), charset)).append('=').append(URLEncoder.encode(e.getValue(), charset));
		}
		return sb.toString();
	}
}

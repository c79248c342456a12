package com.lidroid.xutils.http;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.message.BasicNameValuePair;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Replacement for xUtils 2's RequestParams: query-string parameters, body parameters (text or file)
 * and headers of one request. Parameters keep the order added; a name added twice is sent twice.
 */
public class RequestParams {

	private static final Charset UTF_8 = Charset.forName("UTF-8");

	private List<NameValuePair> queryStringParams = new ArrayList<NameValuePair>();
	private List<NameValuePair> bodyParams = new ArrayList<NameValuePair>();
	private List<Map.Entry<String, File>> fileParams = new ArrayList<Map.Entry<String, File>>();
	private Map<String, String> headers = new LinkedHashMap<String, String>();

	public void setHeader(String name, String value) {
		headers.put(name, value);
	}

	public void addQueryStringParameter(String name, String value) {
		queryStringParams.add(new BasicNameValuePair(name, value));
	}

	public void addBodyParameter(String name, String value) {
		bodyParams.add(new BasicNameValuePair(name, value));
	}

	public void addBodyParameter(String name, File file) {
		fileParams.add(new AbstractMap.SimpleEntry<String, File>(name, file));
	}

	public List<NameValuePair> getQueryStringParams() {
		return queryStringParams;
	}

	public Map<String, String> getHeaders() {
		return headers;
	}

	/**
	 * 有文件参数时为 multipart，否则有文本参数时为 url-encoded 表单，都没有时为 null
	 */
	public HttpEntity getEntity() {
		if (!fileParams.isEmpty()) {
			MultipartEntityBuilder builder = MultipartEntityBuilder.create();
			builder.setMode(HttpMultipartMode.STRICT);
			for (Map.Entry<String, File> entry : fileParams) {
				builder.addPart(entry.getKey(), new FileBody(entry.getValue()));
			}
			for (NameValuePair pair : bodyParams) {
				builder.addTextBody(pair.getName(), pair.getValue(), ContentType.create("text/plain", UTF_8));
			}
			return builder.build();
		}
		if (!bodyParams.isEmpty()) {
			try {
				return new UrlEncodedFormEntity(bodyParams, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException(e);
			}
		}
		return null;
	}
}

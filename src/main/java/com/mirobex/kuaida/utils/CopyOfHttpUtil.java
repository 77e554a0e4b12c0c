/*
 * Provides three blocking HTTP helpers that each use a fresh DefaultHttpClient and return the body
 * of a 200 response as a String, a byte array or an open InputStream. The type argument picks GET
 * or POST, ignoring case. Any other value leaves response null, and the NullPointerException from
 * reading its status is caught by the outer handler, so the call returns null. A non-200 status, a
 * null entity or any exception also gives null.
 */
package com.mirobex.kuaida.utils;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class CopyOfHttpUtil {
	public static String getString(String url, String type, String params,
			String key, String tempdata) {

		String result = null;
		try {
			// 创建HttpClient实例
			HttpClient client = new DefaultHttpClient();
			HttpResponse response = null;

			try {
				if ("get".equalsIgnoreCase(type)) {
					HttpGet get = new HttpGet(url);
					response = client.execute(get);
				} else if ("post".equalsIgnoreCase(type)) {
					HttpPost post = new HttpPost(url);
					// The header joins three parts with '|': with appVer A, key K and tempdata T
					// the value is A|K|T.
					post.addHeader("user-agent", StaticData.appVer + "|" + key
							+ "|" + tempdata);
					// The params string is sent as a UTF-8 request body labelled application/json.
					StringEntity s = new StringEntity(params, "UTF-8");
					s.setContentType("application/json");
					post.setEntity(s);
					response = client.execute(post);
				}
				// 判断是否请求成功
				int statusCode = response.getStatusLine().getStatusCode();
				if (statusCode == HttpStatus.SC_OK) {
					// 获得响应实体
					HttpEntity entity = response.getEntity();
					if (entity != null) {
						// EntityUtils decodes with the charset named in the response's content
						// type and falls back to ISO-8859-1 when none is given.
						result = EntityUtils.toString(entity);
						return result;
					}
				}
			} catch (ClientProtocolException e) {
				
				e.printStackTrace();
			} catch (IOException e) {
				
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	public static byte[] getByte(String url, String type) {

		try {
			// 创建HttpClient实例
			HttpClient client = new DefaultHttpClient();
			HttpResponse response = null;

			try {
				if ("get".equalsIgnoreCase(type)) {
					HttpGet get = new HttpGet(url);
					response = client.execute(get);
				} else if ("post".equalsIgnoreCase(type)) {
					// Unlike getString, this POST carries no body and no custom user-agent.
					HttpPost post = new HttpPost(url);
					response = client.execute(post);
				}
				// 判断是否请求成功
				int statusCode = response.getStatusLine().getStatusCode();
				if (statusCode == HttpStatus.SC_OK) {
					// 获得响应实体
					HttpEntity entity = response.getEntity();
					if (entity != null) {
						return EntityUtils.toByteArray(entity);
					}
				}
			} catch (ClientProtocolException e) {
				
				e.printStackTrace();
			} catch (IOException e) {
				
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	public static InputStream getInputStream(String url, String type) {

		try {
			// 创建HttpClient实例
			HttpClient client = new DefaultHttpClient();
			HttpResponse response = null;

			try {
				if ("get".equalsIgnoreCase(type)) {
					HttpGet get = new HttpGet(url);
					response = client.execute(get);
				} else if ("post".equalsIgnoreCase(type)) {
					HttpPost post = new HttpPost(url);
					response = client.execute(post);
				}
				// 判断是否请求成功
				int statusCode = response.getStatusLine().getStatusCode();
				if (statusCode == HttpStatus.SC_OK) {
					// 获得响应实体
					HttpEntity entity = response.getEntity();
					if (entity != null) {
						// The entity's live stream is returned unread, so the caller must consume
						// it and close it.
						return entity.getContent();
					}
				}
			} catch (ClientProtocolException e) {
				
				e.printStackTrace();
			} catch (IOException e) {
				
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

}

package com.ixnelor.util;

import android.net.Uri;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class VideoUrlResolver {
	public interface VideoCallback {
		void onVideoFound(Uri uri);
		void onFailure();
	}

	private Uri uri;
	VideoCallback callback;
	/**
	 * The caller's map; follow-up requests share it, and the raptu branch writes into it, while
	 * per-request copies live in requestHeaders.
	 */
	Map<String, String> headers;

	public VideoUrlResolver(final Uri uri, VideoCallback callback) {
		this(uri, callback, new HashMap<String, String>());
	}

	public VideoUrlResolver(final Uri uri, VideoCallback callback, Map<String, String> headers) {
		this.uri = uri;
		this.callback = callback;
		this.headers = headers;

		// A uri without a host gives null here, and the constructor throws.
		String domain = this.uri.getHost();
		if (domain.startsWith("www.")) {
			domain = domain.substring(4);
		}

		Map<String, String> requestHeaders = new HashMap<>();
		// The copy keeps the per-host Accept headers out of the caller's map.
		requestHeaders.putAll(this.headers);

		HttpHelper.HttpTask task;

		switch (domain) {
			case "streamango.com":
				requestHeaders.put("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8");
				requestHeaders.put("Accept-Language", "es-ES,es;q=0.8,pl;q=0.6");

				task = new HttpHelper.HttpTask(this.uri.toString(), new HttpHelper.HttpTask.ResponseListener() {
					@Override
					public void onResponse(int status, String data) {
						Pattern p = Pattern.compile("type:\"video/mp4\",src:[\"|']([^\"']*)[\"|']");
						Matcher m = p.matcher(data);

						while (m.find()) {
							// These patterns have one group, so the inner loop checks only the
							// captured link.
							for (int i = 1; i < m.groupCount() + 1; i++) {
								if (m.group(i).contains("v/d/") || m.group(i).endsWith(".flv")) {
									VideoUrlResolver.this.callback.onVideoFound(Uri.parse("https:" + m.group(i).replace("\\", "")));
									return;
								}
							}
						}

						// Reached when no match qualifies, including the empty body of a failed
						// request.
						VideoUrlResolver.this.callback.onFailure();
					}
				});

				task.headers = requestHeaders;
				task.execute();

				return;
			case "rapidvideo.com":
				requestHeaders.put("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8");
				requestHeaders.put("Accept-Language", "es-ES,es;q=0.8,pl;q=0.6");

				task = new HttpHelper.HttpTask(this.uri.toString(), new HttpHelper.HttpTask.ResponseListener() {
					@Override
					public void onResponse(int status, String data) {
						Pattern p = Pattern.compile("source src=[\"|']([^\"']*)[\"|']");
						Matcher m = p.matcher(data);

						while (m.find()) {
							for (int i = 1; i < m.groupCount() + 1; i++) {
								if (m.group(i).endsWith("mp4") || m.group(i).endsWith(".flv")) {
									VideoUrlResolver.this.callback.onVideoFound(Uri.parse(m.group(i).replace("\\", "")));
									return;
								}
							}
						}

						VideoUrlResolver.this.callback.onFailure();
					}
				});

				task.headers = requestHeaders;
				task.execute();

				return;
			case "gamovideo.com":
			case "streamin.to":
				requestHeaders.put("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8");
				requestHeaders.put("Accept-Language", "es-ES,es;q=0.8,pl;q=0.6");

				task = new HttpHelper.HttpTask(this.uri.toString(), new HttpHelper.HttpTask.ResponseListener() {
					@Override
					public void onResponse(int status, String data) {
						Pattern p;
						Matcher m;

						p = Pattern.compile("file: ?[\"|']([^\"']*)[\"|']");
						m = p.matcher(data);

						while (m.find()) {
							for (int i = 1; i < m.groupCount() + 1; i++) {
								if (m.group(i).endsWith(".mp4") || m.group(i).endsWith(".flv")) {
									VideoUrlResolver.this.callback.onVideoFound(Uri.parse(m.group(i)));

									// After reporting the link, a download-cgi URL found on the
									// page is requested after 70 seconds with the caller's
									// headers. The URL is cut at the next single quote, or at a
									// double quote if there is none. pos > 0 also skips a match at
									// index 0.
									int pos = data.indexOf("http://streamin.to/cgi-bin/index_dl.cgi");

									if (pos > 0) {
										int pos2 = data.indexOf("'", pos);
										String url = data.substring(pos, pos2 < 0 ? data.indexOf("\"", pos) : pos2);

										HttpHelper.HttpTask task = new HttpHelper.HttpTask(url, new HttpHelper.HttpTask.ResponseListener() {
											@Override
											public void onResponse(int status, String response) {

											}
										});

										task.delaySeconds = 70;
										task.headers = VideoUrlResolver.this.headers;
										task.execute();
									}

									return;
								}
							}
						}

						// Packed scripts are sent to the backend to be unpacked
						p = Pattern.compile("eval\\(function(.*)\\)");
						// "." stops at line ends and ".*" is greedy, so the capture runs to the
						// last ")" on that line. Only the first match is used because the loop
						// returns after one pass.
						m = p.matcher(data);

						while (m.find()) {
							try {
								// The relative path makes this a POST to the backend, with a
								// 6-second timeout and mirror fallback; the body is form-encoded
								// as js=<script>.
								HttpHelper.HttpTask task = new HttpHelper.HttpTask("unpack", new HttpHelper.HttpTask.ResponseListener() {
									@Override
									public void onResponse(int status, String data) {
										Pattern p = Pattern.compile("file: ?[\"|']([^\"']*)[\"|']");
										Matcher m = p.matcher(data);

										if (m.find()) {
											for (int i = 1; i < m.groupCount() + 1; i++) {
												if (m.group(i).endsWith(".flv") || m.group(i).endsWith(".mp4")) {
													VideoUrlResolver.this.callback.onVideoFound(Uri.parse(m.group(i)));
													return;
												}
											}
										}
										VideoUrlResolver.this.callback.onFailure();
									}
								}, "js=" + URLEncoder.encode(m.group(0), "UTF-8"));
								task.execute();
							}
							catch (Exception e) {
								VideoUrlResolver.this.callback.onFailure();
							}

							return;
						}

						VideoUrlResolver.this.callback.onFailure();
					}
				});

				task.headers = requestHeaders;
				task.execute();

				return;
			case "raptu.com":
				// Referer is dropped from this host's copy only.
				requestHeaders.remove("Referer");

				task = new HttpHelper.HttpTask(this.uri.toString(), new HttpHelper.HttpTask.ResponseListener() {
					@Override
					public void onResponse(int status, String data) {
						// Matches JSON-style "file":"..." values, whose escaped slashes are
						// removed by the replace below.
						Pattern p = Pattern.compile("file\":\"([^\"]*)\"");
						Matcher m = p.matcher(data);

						while (m.find()) {
							for (int i = 1; i < m.groupCount() + 1; i++) {
								if (m.group(i).endsWith(".mp4") || m.group(i).endsWith(".flv")) {
									VideoUrlResolver.this.callback.onVideoFound(Uri.parse(m.group(i).replace("\\", "")));

									int pos = data.indexOf("getJSON");

									if (pos > 0) {
										pos += 11;
										int pos2 = data.indexOf("\"", pos);

										// The query is read from 11 characters past the start of
										// "getJSON" up to the next double quote, then a trailing
										// "0" is added.
										String url = "https://www.raptu.com/?" + data.substring(pos, pos2 < 0 ? data.indexOf("\"", pos) : pos2) + "0";

										// These go into the caller's map and stay there for any
										// later use of it.
										VideoUrlResolver.this.headers.put("X-Requested-With", "XMLHttpRequest");
										VideoUrlResolver.this.headers.put("Accept", "application/json, text/javascript, */*; q=0.01");

										HttpHelper.HttpTask task = new HttpHelper.HttpTask(url, new HttpHelper.HttpTask.ResponseListener() {
											@Override
											public void onResponse(int status, String response) {

											}
										});

										// Sent after 10 seconds; its response is ignored.
										task.delaySeconds = 10;
										task.headers = VideoUrlResolver.this.headers;
										task.execute();
									}

									return;
								}
							}
						}

						VideoUrlResolver.this.callback.onFailure();
					}
				});

				task.headers = requestHeaders;
				task.execute();

				return;
		}

		// Unknown hosts pass through unchanged, and the callback fires before the constructor
		// returns.
		callback.onVideoFound(uri);
	}
}

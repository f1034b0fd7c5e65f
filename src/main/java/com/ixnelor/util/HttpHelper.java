/*
 * Runs one HTTP GET or POST on an AsyncTask worker thread and hands the status code and body text
 * to a listener on the UI thread. The constructor resolves relative paths against the app backend
 * and gives those a connect timeout. Callers may set headers and delaySeconds before execute().
 * doInBackground calls fetch, which opens the connection, walks redirect codes by hand and reads
 * the body as UTF-8 lines. On any exception for a backend URL, fetch retries against the mirror
 * host, and onPostExecute passes the resulting Response to the listener.
 */
package com.ixnelor.util;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public final class HttpHelper {
	public final static class HttpTask extends AsyncTask {
		private ResponseListener listener;
		private String url;
		private String postBody;
		private boolean done = false;
		/**
		 * Last status read from a connection; it stays 0 if the failure happens before any
		 * response, and the error Response carries that 0.
		 */
		private int responseCode = 0;
		private int timeoutSeconds = 0;
		/**
		 * Package-visible so callers in this package can set a wait before the request is sent; 0
		 * means no wait.
		 */
		int delaySeconds = 0;
		/**
		 * Optional request headers; they are applied only to the first connection, not to redirect
		 * hops.
		 */
		public Map<String, String> headers;

		public final class Response
		{
			public Response(int statusCode, String body) {
				this.statusCode = statusCode;
				this.body = body;
			}
			public int statusCode;
			public String body;
		}

		public interface ResponseListener {
			void onResponse(int statusCode, String response);
		}

		public HttpTask(String url, ResponseListener listener)
		{
			// An empty post body keeps fetch on GET, because it switches to POST only for a
			// non-empty body.
			this(url, listener, "");
		}

		public HttpTask(String url, ResponseListener listener, String post)
		{
			this.url = url;
			this.listener = listener;
			this.postBody = post;
			// 0 means fetch leaves the connection's default connect timeout untouched.
			this.timeoutSeconds = 0;

			// Relative paths go to the app backend
			if (!url.startsWith("http")) {
				// For example "unpack" becomes the backend base plus "unpack" with a 6-second
				// connect timeout; only URLs with this prefix get the mirror fallback in fetch.
				this.url = "https://app.tvstream.example/app/" + url;
				this.timeoutSeconds = 6;
			}
		}

		@Override
		protected final Object doInBackground(Object[] objects) {
			// Runs on the worker thread; the Response it returns is delivered to onPostExecute.
			return this.fetch();
		}

		@Override
		protected final void onPostExecute(Object result) {
			// Runs on the UI thread; the cast holds because doInBackground only returns a
			// Response.
			HttpTask.Response response = (HttpTask.Response) result;

			this.listener.onResponse(response.statusCode, response.body);
		}

		private Response fetch()
		{
			while (true) {
				try {
					if (this.delaySeconds > 0) {
						// The sleep sits inside the loop, so a mirror retry waits the full delay
						// again.
						Thread.sleep(this.delaySeconds * 1000);
					}

					URL urlObj = new URL(this.url);
					HttpURLConnection conn  = (HttpURLConnection)urlObj.openConnection();

					if (this.timeoutSeconds > 0) {
						conn.setConnectTimeout(this.timeoutSeconds * 1000);
					}

					if (this.headers != null && !this.headers.isEmpty()) {
						for (Map.Entry<String, String> entry : this.headers.entrySet()) {
							conn.setRequestProperty(entry.getKey(), entry.getValue());
						}
					}

					if (!this.postBody.isEmpty()) {
						conn.setRequestMethod("POST");
						conn.setDoOutput(true);

						DataOutputStream dos = new DataOutputStream(conn.getOutputStream());

						dos.write(this.postBody.getBytes("UTF-8"));
						dos.flush();
					}

					// Reading the response code sends the request, connecting first if needed.
					this.responseCode = conn.getResponseCode();

					// False only for 301, 302 and 303; every other code, including 404 or 500, is
					// taken as final.
					boolean isResponseOK = (this.responseCode == HttpURLConnection.HTTP_OK || (this.responseCode != HttpURLConnection.HTTP_MOVED_TEMP
							&& this.responseCode != HttpURLConnection.HTTP_MOVED_PERM
							&& this.responseCode != HttpURLConnection.HTTP_SEE_OTHER));

					// Each hop opens a fresh connection to Location with redirects turned off, so
					// a chain is walked one code at a time. Headers, timeout and POST body are not
					// carried over. A missing or relative Location makes new URL throw, which ends
					// in the catch.
					while (!isResponseOK) {
						String location = conn.getHeaderField("Location");
						urlObj = new URL(location);
						conn = (HttpURLConnection) urlObj.openConnection();

						conn.setInstanceFollowRedirects(false);
						this.responseCode = conn.getResponseCode();

						isResponseOK = (this.responseCode == HttpURLConnection.HTTP_OK || (this.responseCode != HttpURLConnection.HTTP_MOVED_TEMP
								&& this.responseCode != HttpURLConnection.HTTP_MOVED_PERM
								&& this.responseCode != HttpURLConnection.HTTP_SEE_OTHER));
					}

					// this will be used to read the data from the server
					InputStream inputStream = conn.getInputStream();
					// getInputStream throws for error codes such as 404, so those responses end in
					// the catch with an empty body.
					BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));

					StringBuilder output = new StringBuilder();

					String line = null;
					while ((line = reader.readLine()) != null) {
						// readLine drops line breaks, so each line is rejoined with "\n"; a "\r\n"
						// body comes back with "\n" only.
						output.append(line).append("\n");
					}

					// Remove last newline
					if (output.length() > 0) {
						// For example, "a\nb" is read as "a\n" + "b\n" and trimmed back to "a\nb".
						output.deleteCharAt(output.length() - 1);
					}

					inputStream.close();

					return new Response(this.responseCode, output.toString());
				}
				catch (Exception e) {
					// The rewrite removes the primary prefix, so a second failure takes the else
					// branch. That makes the loop run at most twice.
					if (url.contains("https://app.tvstream.example/app/")) {
						// Switch to secondary URL
						url = url.replace("https://app.tvstream.example/app/", "https://mirror.tvstream.example/app/");
					} else {
						return new Response(this.responseCode, "");
					}
				}
			}
		}
	}
}

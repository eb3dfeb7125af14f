/*
 * Runs one ServerRequest as an HTTPS call and turns the reply into a ServerResponse of the given
 * type. call answers a body at or above REQ_LIMIT characters with a local 413 and sends nothing.
 * Otherwise executeRequest opens the connection, sets timeouts, method and headers, streams any
 * body, and reads either the normal or the error stream depending on the status. Failures are
 * logged or reported rather than thrown, and an opened connection is disconnected in the finally
 * block. Two tasks are equal when their requests and response types are equal.
 */
package p.haeg.ads;

import android.os.Build;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.security.SecureRandom;
import java.util.Map;
import java.util.Objects;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class HttpRequestTask<T> implements CancellableCallable<ServerResponse<T>> {

	/**
	 * Read once when the class loads, from the SDK config key req_limit, with 512 * 1024 = 524288
	 * as the default.
	 */
	public static final int REQ_LIMIT = SdkConfigHolder.INSTANCE.getSdkConfigManager().getInt("req_limit", 512 * 1024);
	public final ServerRequest<T> request;
	public final Class<T> responseType;

	public HttpRequestTask(ServerRequest<T> request, Class<T> responseType) {
		this.request = request;
		this.responseType = responseType;
	}

	@Override
	public void cancel() {

	}

	@Override
	public ServerResponse<T> call() throws Exception {
		var requestBody = request.getBodyString();
		// The limit counts characters, not bytes: with the default, a 524288-character body gets
		// 413 and one of 524287 is sent.
		if (requestBody != null && requestBody.length() >= REQ_LIMIT) {
			return new ServerResponse<>(413, null, null, request.getCallback());
		}
		return executeRequest(requestBody);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		var that = (HttpRequestTask<?>) o;
		return request.equals(that.request) && Objects.equals(responseType, that.responseType);
	}

	@Override
	public int hashCode() {
		return Objects.hash(request, responseType);
	}

	/**
	 * The setting "p.haeg.ads.backend" (host:port), when given, points the hosts that the code names under ".example"
	 * at that address for a run; without it the URL stays as it is.
	 */
	static String resolveHost(String url) {
		String backend = System.getProperty("p.haeg.ads.backend");
		return backend == null ? url : url.replaceFirst("^https://[^/]*\\.example(?=/)", "https://" + backend);
	}

	public final ServerResponse<T> executeRequest(String requestBody) {
		HttpsURLConnection conn = null;
		ServerResponse<T> response = null;
		try {
			if (request != null && request.getUrl() != null && request.getMethod() != null) {
				URL url = new URL(resolveHost(request.getUrl()));
				conn = (HttpsURLConnection) url.openConnection();
				SSLContext sc;
				// On API level 21 and below, a new SSL context with default key and trust managers
				// is built, and its socket factory becomes the process-wide default for
				// HttpsURLConnection.
				if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
					sc = SSLContext.getInstance("SSL");
					sc.init(null, null, new SecureRandom());
					HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
				}
				// Connecting and reading each wait at most 30 seconds.
				conn.setConnectTimeout(30000);
				conn.setReadTimeout(30000);

				conn.setDoInput(true);
				conn.setUseCaches(false);
				conn.setRequestMethod(request.getMethodName());

				if (request.getHeaders() != null) {
					for (Map.Entry<String, String> h : request.getHeaders().entrySet()) {
						conn.setRequestProperty(h.getKey(), h.getValue());
					}
				}
				if (requestBody != null) {
					// Chunked mode with size 0 uses the default chunk length, so no Content-Length is
					// needed before writing. Only a request with a body streams one.
					conn.setChunkedStreamingMode(0);
					conn.setDoOutput(true);
					var wr = new DataOutputStream(conn.getOutputStream());
					// Retryable requests send their encoded body in place of the string that
					// passed the size check.
					if (request.isRetryable()) {
						wr.write(request.getEncodedBody().getBytes());
					} else {
						wr.write(requestBody.getBytes());

					}

				}

				conn.connect();
				var serverResponse = conn.getResponseCode();
				// Any 2xx code reads the normal stream; any other code reads the error stream.
				String responseStr = serverResponse >= 200 && serverResponse < 300 ? readStream(conn.getInputStream()) : readStream(conn.getErrorStream());
				response = new ServerResponse<>(serverResponse, responseStr, responseType, request.getCallback());
				if (response.isSuccess()) {
					if (response.getData() != null) {
						Logger.debug("Response As Object:\n" + response.getData().toString(), true);
					}

				}
			} else {
				Logger.error("BAD HttpRequest", true);
				// A request without URL or method is turned into an exception so it lands in the
				// reporting catch below and null is returned.
				throw new Exception();
			}
		} catch (OutOfMemoryError e) {
			Logger.logException(e);
		} catch (Exception th) {
			CrashReporter.INSTANCE.report(th, "saved_exception", ErrorType.SDK_EXCEPTION, "exception", null);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return response;
	}

	/**
	 * Reads line by line and joins the lines with no separator, so line breaks in the body are
	 * dropped; a read error stops the loop and returns the text read so far.
	 */
	public final String readStream(InputStream b) {
		BufferedReader rd = null;
		StringBuffer bufferedResponse = new StringBuffer();
		var line = "";
		try {
			rd = new BufferedReader(new InputStreamReader(b));
			while ((line = rd.readLine()) != null) {
				bufferedResponse.append(line);
			}
		} catch (IOException ignored) {
		} finally {
			if (rd != null) {
				try {
					rd.close();
				} catch (IOException ignored) {
				}
			}
		}
		return bufferedResponse.toString();
	}
}

// Stand-in for afinal's FinalHttp: real HTTP on a worker thread, callbacks on the main thread.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;
import net.tsz.afinal.http.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FinalHttp {
	private static final ExecutorService executor = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "FinalHttp");
		t.setDaemon(true);
		return t;
	});

	private String charset = "utf-8";
	private int timeout = 30000;

	public void configCharset(String charset) {
		this.charset = charset;
	}

	public void configTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void get(String url, AjaxCallBack<? extends Object> callBack) {
		send("GET", url, null, null, callBack);
	}

	public void post(String url, AjaxCallBack<? extends Object> callBack) {
		send("POST", url, null, null, callBack);
	}

	public void post(String url, AjaxParams params, AjaxCallBack<? extends Object> callBack) {
		send("POST", url, params, null, callBack);
	}

	/**
	 * In this stub, isResume is ignored and the target is always rewritten from the beginning,
	 * unlike afinal, which can resume a partial download into the existing file.
	 */
	public HttpHandler<File> download(String url, String target, boolean isResume, AjaxCallBack<File> callBack) {
		return send("GET", url, null, new File(target), callBack);
	}

	@SuppressWarnings({"rawtypes", "unchecked"})
	private <T> HttpHandler<T> send(String method, String url, AjaxParams params, File target, AjaxCallBack callBack) {
		HttpHandler<T> handler = new HttpHandler<T>();
		String cs = charset;
		int to = timeout;
		handler.setFuture(executor.submit(() -> {
			try {
				Charset c = Charset.forName(cs);
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				handler.setConnection(conn);
				conn.setConnectTimeout(to);
				conn.setReadTimeout(to);
				conn.setRequestMethod(method);
				if ("POST".equals(method)) {
					byte[] body = params == null ? new byte[0] : params.getParamString(c).getBytes(c);
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + cs);
					conn.setFixedLengthStreamingMode(body.length);
					try (OutputStream out = conn.getOutputStream()) {
						out.write(body);
					}
				}
				int code = conn.getResponseCode();
				if (code >= 300) {
					String msg = code + " " + conn.getResponseMessage();
					conn.disconnect();
					post(handler, () -> callBack.onFailure(new IOException(msg), code, msg));
					return;
				}
				long total = conn.getContentLengthLong();
				OutputStream out = target == null ? new ByteArrayOutputStream() : open(target);
				long current = 0, last = 0;
				try (InputStream in = conn.getInputStream()) {
					byte[] buf = new byte[8192];
					int n;
					while ((n = in.read(buf)) != -1) {
						if (handler.isStop())
							return;
						out.write(buf, 0, n);
						current += n;
						long now = System.currentTimeMillis();
						if (now - last >= 200) {
							last = now;
							long cur = current;
							post(handler, () -> callBack.onLoading(Math.max(total, cur), cur));
						}
					}
				} finally {
					out.close();
				}
				long done = current;
				post(handler, () -> callBack.onLoading(Math.max(total, done), done));
				Object result = target == null ? new String(((ByteArrayOutputStream) out).toByteArray(), c) : target;
				post(handler, () -> callBack.onSuccess(result));
			} catch (Exception e) {
				post(handler, () -> callBack.onFailure(e, 0, String.valueOf(e)));
			}
		}));
		return handler;
	}

	private static OutputStream open(File target) throws IOException {
		File dir = target.getParentFile();
		if (dir != null)
			dir.mkdirs();
		return new FileOutputStream(target, false);
	}

	private static void post(HttpHandler<?> handler, Runnable r) {
		if (!handler.isStop())
			new Handler(Looper.getMainLooper()).post(() -> {
				if (!handler.isStop())
					r.run();
			});
	}
}

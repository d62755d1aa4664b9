// Stand-in for afinal's HttpHandler: a running request; stop() aborts it and no callback follows.
package net.tsz.afinal.http;

import java.net.HttpURLConnection;
import java.util.concurrent.Future;

public class HttpHandler<T> {
	private volatile boolean stopped;
	private volatile HttpURLConnection connection;
	private volatile Future<?> future;

	public void stop() {
		stopped = true;
		HttpURLConnection c = connection;
		if (c != null)
			c.disconnect();
		Future<?> f = future;
		if (f != null)
			f.cancel(true);
	}

	public boolean isStop() {
		return stopped;
	}

	public void setConnection(HttpURLConnection connection) {
		this.connection = connection;
		if (stopped)
			connection.disconnect();
	}

	public void setFuture(Future<?> future) {
		this.future = future;
	}
}

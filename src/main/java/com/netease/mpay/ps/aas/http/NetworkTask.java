/*
 * Abstract base for one HTTP call. Subclasses supply setUrl, openResponse, release and checkUrl.
 * init stores the application context and then sets the URL, so it must run before execute.
 * execute checks connectivity, opens the response, then either reads the whole body or feeds lines
 * to a stream callback. It turns each failure into a NetworkException with its own code, and in
 * every case closes the stream and calls release.
 */
package com.netease.mpay.ps.aas.http;

import android.content.Context;

import com.netease.mpay.ps.aas.util.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.ProtocolException;
import java.util.Calendar;
import java.util.HashMap;

import javax.net.ssl.SSLException;

public abstract class NetworkTask {

	/**
	 * Static and therefore shared by every task; the most recent init with a non-null context
	 * replaces it.
	 */
	protected static Context appContext;

    protected abstract void release();

	protected abstract void setUrl(String url);

	/**
	 * On any NTP exception the local clock is returned instead, so the caller always gets a time.
	 */
	public long getServerTime() {
		long time = 0;
		try {
			NtpClient ntpClient = new NtpClient();
			time = ntpClient.getNetworkTime("");
			Logger.logTime("NTP Server", time);
		} catch (Exception e) {
			Logger.logError(e);
			time = System.currentTimeMillis();
			Logger.logTime("NTP Error, Local Time", time);
		}
		return time;
	}

	/**
	 * A null context leaves the previous shared context in place; if getApplicationContext returns
	 * null, the given context itself is kept.
	 */
	public final void init(Context c, String url) {
		if (c != null) {
			appContext = c.getApplicationContext();
			if (appContext == null) {
				appContext = c;
			}
		}
		setUrl(url);
	}

	public abstract boolean checkUrl(String protocol);

	protected abstract Response openResponse(HttpRequest request) throws IOException;

	public final DnsManager.HttpResponse execute(HttpRequest request) throws NetworkException {
		// Thrown before any connection is opened, so openResponse is not called when there is no
		// network.
		if (!NetUtils.isNetworkAvailable(appContext)) {
			Logger.logDebug("\n\nresp.content : error -  NO_NETWORK_ERROR");
			throw new NetworkException(11, "");
		}
		DnsManager.HttpResponse httpResponse = null;
		Response resp = null;
		try {
			resp = openResponse(request);

			httpResponse = new DnsManager.HttpResponse();
			httpResponse.code = resp.code;

			// Buffered mode reads the whole stream into body. In streaming mode body stays null
			// and only code is set, and with a null callback nothing is read.
			if (!request.stream.enabled) {
				httpResponse.body = NetUtils.readAll(resp.stream);
				Logger.logDebug("\n\nresp.content : " + new String(httpResponse.body));
			} else if (request.stream.enabled && request.stream.callback != null) {
				if (resp.stream != null) {
					BufferedReader reader = new BufferedReader(new InputStreamReader(resp.stream));
					// read line by line until the callback reports true
					while (!request.stream.callback.isDone()) {
						String line;
						// A read error or a null stream calls onRead, end of stream calls
						// onFinish, and the loop also stops as soon as isDone reports true.
						try {
							line = reader.readLine();
							Logger.logDebug("\n\nresp.content.inChunk : " + (line != null ? line : "break off"));
						} catch (Exception ex) {
							request.stream.callback.onRead();
							Logger.logError(ex);
							break;
						}
						if (line == null) {
							request.stream.callback.onFinish();
							break;
						} else {
							request.stream.callback.onLine(resp.code, line);
						}
					}
				} else {
					request.stream.callback.onRead();
				}
			}

		} catch (SSLException se) {
			// If the local clock differs from server time by 21,600,000 ms or more, the code is 8
			// instead of 6. If fetching server time fails, the code stays 6.
			boolean mayHacked = false;
			Logger.logError(se);
			try {
				Calendar calendar = Calendar.getInstance();
				// six hours or more between server time and the local clock
				mayHacked = Math.abs(DnsManager.getStrategy().getServerTime() - calendar.getTimeInMillis()) >= 6 * 60 * 60 * 1000L;
			} catch (Exception e) {
			}
			int errCode = mayHacked ? 8 : 6;
			throw new NetworkException(errCode, se.getMessage());
		} catch (UnsupportedEncodingException ue) {
			Logger.logError(ue);
			throw new NetworkException(1, ue.getMessage());
		} catch (RetryException re) {
			Logger.logError(re);
			throw new NetworkException(10, re.getMessage());
		} catch (ProtocolException pe) {
			Logger.logError(pe);
			throw new NetworkException(4, pe.getMessage());
		} catch (IllegalAccessError ae) {
			Logger.logError(ae);
			throw new NetworkException(3, ae.getMessage());
		} catch (NullPointerException npe) {
			Logger.logError(npe);
			throw new NetworkException(9, npe.getMessage());
		} catch (IOException ioe) {
			Logger.logError(ioe);
			throw new NetworkException(3, ioe.getMessage());
		} catch (IllegalStateException ex) {
			Logger.logError(ex);
			throw new NetworkException(2, ex.getMessage());
		} catch (Exception jse) {
			Logger.logError(jse);
			throw new NetworkException(2, jse.getMessage());
		} finally {
			// Runs on success and on failure alike, so subclasses can rely on release after every
			// execute.
			if (resp != null && resp.stream != null) {
				try {
					resp.stream.close();
				} catch (Exception ex) {
					Logger.logError(ex);
				}
			}

			release();
		}

		return httpResponse;
	}

	/**
	 * Filled by openResponse; execute reads only code and stream.
	 */
	protected class Response {
		public int code;
		public String message;
		public HashMap<String, String> headers;
		public InputStream stream;
	}

	/**
	 * An IOException subclass that execute reports as code 10 rather than the generic IOException
	 * code 3.
	 */
	protected final class RetryException extends IOException {
	}
}

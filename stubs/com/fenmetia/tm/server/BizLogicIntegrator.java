// Stand-in for the outside business-logic integration (the host that receives the objects' events,
// e.g. a task created); no such host runs here. Its address is the setting BizLogicIntegratorURL.
package com.fenmetia.tm.server;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * The integration's object and action codes, and its host URL. An empty URL means no host: events
 * for it are dropped by AsynServiceQueue.
 */
public class BizLogicIntegrator {
	public static final int OBJ_TASK = 3;
	public static final int ACTION_CREATE = 1;

	private final String url;

	/** Throws MalformedServerException when the URL is set but is no absolute http(s) URL. */
	public BizLogicIntegrator(String url) throws MalformedServerException {
		this.url = (url == null) ? "" : url.trim();
		if (this.url.length() > 0) {
			try {
				URI uri = new URI(this.url);
				if (uri.getHost() == null || !("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())))
					throw new MalformedServerException("BizLogicIntegratorURL is no http(s) URL: " + this.url);
			} catch (URISyntaxException e) {
				throw new MalformedServerException("BizLogicIntegratorURL: " + e.getMessage());
			}
		}
	}

	public String getUrl() {
		return url;
	}

	public boolean isHosted() {
		return url.length() > 0;
	}
}

// Stand-in for the forward URL of the TM control manager (see ModuleIF): the address a reload
// answer is forwarded to.
package com.fenmetia.tm.server;

public class ForwardURL {
	private final String url;

	public ForwardURL(String url) {
		this.url = url;
	}

	public String getURL() {
		return url;
	}
}

// Stand-in, with the TM control manager (ModuleIF): its error when the manager cannot be reached.
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.ServerException;

public class ConnectionServerException extends ServerException {
	public ConnectionServerException(String message) {
		super(message);
	}
}

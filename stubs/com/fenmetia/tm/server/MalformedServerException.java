// Stand-in, with the business-logic integration (BizLogicIntegrator): its error for a malformed setting.
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.ServerException;

public class MalformedServerException extends ServerException {
	public MalformedServerException(String message) {
		super(message);
	}
}

/*
 * Server exception for topic access errors; both constructors simply delegate to ServerException.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.ServerException;

public class TopicAccessServerException extends ServerException {

	public TopicAccessServerException() {
		super();
	}

	public TopicAccessServerException(String msg) {
		super(msg);
	}

}

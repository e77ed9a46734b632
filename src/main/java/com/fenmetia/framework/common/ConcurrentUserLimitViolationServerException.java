package com.fenmetia.framework.common;

/**
 * 
 * When user's active concurrent session meets the limitation, throw this exception
 *
 */
public class ConcurrentUserLimitViolationServerException extends ServerException {
	public ConcurrentUserLimitViolationServerException() {
		super();
	}

	public ConcurrentUserLimitViolationServerException(String message) {
		super(message);
	}
}

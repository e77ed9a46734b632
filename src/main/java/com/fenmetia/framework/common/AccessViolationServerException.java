package com.fenmetia.framework.common;

/**
 * User has no access right to access the page
 *
 */
public class AccessViolationServerException extends ServerException {
	public AccessViolationServerException() {
		super();
	}
	
	public AccessViolationServerException(String message) {
		super(message);
	}
}

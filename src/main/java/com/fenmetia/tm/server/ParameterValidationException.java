package com.fenmetia.tm.server;

import com.fenmetia.framework.common.ValidationException;

/**
 * A validation failure of one request parameter, with the message key (or the cause's message)
 * that the page shows.
 */
public class ParameterValidationException extends ValidationException {

	public ParameterValidationException(String msg) {
		super(msg);
	}

	public ParameterValidationException(Exception cause) {
		super(cause.getMessage());
	}
}

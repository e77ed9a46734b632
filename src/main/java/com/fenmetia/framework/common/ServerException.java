package com.fenmetia.framework.common;

/**
 * The checked exception that the server layer throws; its subclasses tell the kind of failure.
 */
public class ServerException extends Exception {
	public ServerException() {
		super();
	}

	public ServerException(String message) {
		super(message);
	}

	public ServerException(Throwable cause) {
		super(cause);
	}

	public ServerException(String message, Throwable cause) {
		super(message, cause);
	}
}

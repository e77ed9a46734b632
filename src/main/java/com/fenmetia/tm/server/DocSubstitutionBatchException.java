/*
 * An unchecked exception that carries a JSON error body; its message is that JSON's text.
 */
package com.fenmetia.tm.server;

import org.json.JSONObject;

public class DocSubstitutionBatchException extends RuntimeException {
	private final JSONObject errorResponse;

	public DocSubstitutionBatchException(JSONObject errorResponse) {
		// A null errorResponse throws NullPointerException here, before the field is set.
		super(errorResponse.toString());
		this.errorResponse = errorResponse;
	}

	public JSONObject getErrorResponse() {
		return this.errorResponse;
	}
}

/*
 * Declares the calls the server makes to a remote REST service. These are reads that return parsed
 * JSON objects or typed entities, a form POST that reports success as a boolean, and a JSON PUT
 * with no result.
 */
package com.fenmetia.tm.server;

import java.util.List;

import javax.ws.rs.core.Form;
import javax.ws.rs.core.GenericType;

import org.json.JSONException;
import org.json.JSONObject;

public interface RestfulWebServiceClient {

	public JSONObject getJsonObject(String resoucePath) throws JSONException, RuntimeException;

	public List<JSONObject> getJsonObjects(String resoucePath) throws JSONException, RuntimeException;

	public <T> T getObject(String tailUrl, Class<T> clazz);

	public <T> T getObjects(String tailUrl, GenericType<T> objectReturned);

	public boolean sentPostByForm(String tailUrl, Form form) throws RuntimeException;

	public <T> void sentPutByEntity(String tailUrl, T entityType) throws RuntimeException;
}

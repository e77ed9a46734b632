/*
 * Calls a REST service over HTTP or HTTPS with a JAX-RS client and turns JSON replies into
 * JSONObject lists or typed entities. Every public call goes through buildRequest, which builds
 * the full URL from the scheme flag, baseUrl and path, logs it, and builds a new Client with
 * three-second timeouts and optional basic or digest authentication. Setters only change fields
 * that are read on each request, so a change takes effect on the next call. JSON parse failures
 * and runtime failures of POST and PUT are rethrown as WebServiceFailException.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.ws.rest.WebServiceFailException;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.core.Form;
import javax.ws.rs.core.GenericType;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.glassfish.jersey.client.ClientProperties;
import org.glassfish.jersey.client.authentication.HttpAuthenticationFeature;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RestfulWebServiceClientImpl implements RestfulWebServiceClient {

	public static final String HTTP_BASIC_AUTH = "BASIC";

	public static final String HTTP_DIGEST_AUTH = "DIGEST";

	private static Logger LOG = LoggerFactory.getLogger(RestfulWebServiceClientImpl.class);

	/**
	 * The third constructor argument is the charset parameter, so requests accept application/json
	 * with charset utf8.
	 */
	private static MediaType JSON_UTF8 = new MediaType("application", "json", "utf8");

	private boolean sslEnabled = false;

	private String baseUrl = "";

	private String userName = "";

	private String password = "";

	private String authMethod = "";

	/**
	 * authMethod must not be null, because createClient calls equalsIgnoreCase on it for every
	 * request; a value that is neither BASIC nor DIGEST means no authentication.
	 */
	public RestfulWebServiceClientImpl(boolean sslEnabled, String baseUrl, String authMethod, String userName,
			String password) {
		this.baseUrl = baseUrl;
		this.authMethod = authMethod;
		this.sslEnabled = sslEnabled;
		this.userName = userName;
		this.password = password;
	}

	public final void setSslEnabled(boolean sslEnabled) {
		this.sslEnabled = sslEnabled;
	}

	public final void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	public final void setUserName(String userName) {
		this.userName = userName;
	}

	public final void setPassword(String password) {
		this.password = password;
	}

	public final void setAuthMethod(String authMethod) {
		this.authMethod = authMethod;
	}

	@Override
	public final JSONObject getJsonObject(String urlPath) {
		// get(String.class) throws a JAX-RS exception on a non-success status. That exception is
		// not wrapped here; only JSON parse errors are.
		String json = buildRequest(urlPath).get(String.class);
		try {
			JSONObject result = new JSONObject(json);
			return result;
		} catch (JSONException e) {
			throw new WebServiceFailException("convert JSON object failed!", e);
		}
	}

	@Override
	public final List<JSONObject> getJsonObjects(String urlPath) {
		String data = buildRequest(urlPath).get(String.class);
		List<JSONObject> result = new ArrayList<>();
		try {
			// The reply must be a top-level JSON array whose elements are all objects; otherwise
			// JSONException is raised and wrapped.
			JSONArray array = new JSONArray(data);
			for (int i = 0; i < array.length(); i++) {
				result.add(array.getJSONObject(i));
			}
			return result;
		} catch (JSONException e) {
			throw new WebServiceFailException("convert JSON object failed!", e);
		}
	}

	@Override
	public final <T> T getObject(String urlPath, Class<T> responseType) {
		// No exception wrapping happens here, so JAX-RS errors reach the caller unchanged.
		return buildRequest(urlPath).get(responseType);
	}

	@Override
	public final <T> T getObjects(String urlPath, GenericType<T> responseType) {
		return buildRequest(urlPath).get(responseType);
	}

	@Override
	public boolean sentPostByForm(String tailUrl, Form form) {
		try {
			// post returns a Response even for error statuses, so failures surface as a false
			// result rather than an exception.
			Response response = buildRequest(tailUrl)
					.post(Entity.entity(form, MediaType.APPLICATION_FORM_URLENCODED_TYPE));
			LOG.debug("POST response : " + response);
			int status = response.getStatus();
			// The status is read before close, which releases the connection. Only 200 counts as
			// success, so 201 or 204 also yield false.
			response.close();
			return status == Response.Status.OK.getStatusCode();
		} catch (RuntimeException re) {
			throw new WebServiceFailException("Fail to POST", re);
		}
	}

	@Override
	public <T> void sentPutByEntity(String tailUrl, T entityType) {
		try {
			// The response status is ignored, so only transport or processing failures reach the
			// caller.
			Response response = buildRequest(tailUrl).put(Entity.entity(entityType, MediaType.APPLICATION_JSON_TYPE));
			LOG.debug("PUT response : " + response);
			response.close();
		} catch (RuntimeException e) {
			throw new WebServiceFailException("Fail to PUT", e);
		}
	}

	private Client createClient() {
		HttpAuthenticationFeature feature = null;
		Client client;
		if (sslEnabled) {
			SSLContext sslContext = createSslContext();
			client = ClientBuilder.newBuilder().sslContext(sslContext).build();
		} else {
			client = ClientBuilder.newClient();
		}

		// The values are milliseconds: 3000 allows three seconds to connect and three seconds for
		// each read.
		client.property(ClientProperties.CONNECT_TIMEOUT, 3000);
		client.property(ClientProperties.READ_TIMEOUT, 3000);

		// Matching ignores case, so "basic" or "Digest" also work. The empty default leaves the
		// client without credentials.
		if (authMethod.equalsIgnoreCase(HTTP_BASIC_AUTH)) {
			feature = HttpAuthenticationFeature.basic(userName, password);
		} else if (authMethod.equalsIgnoreCase(HTTP_DIGEST_AUTH)) {
			feature = HttpAuthenticationFeature.digest(userName, password);
		}

		if (feature != null) {
			client.register(feature);
		}
		return client;
	}

	/**
	 * Returns null when getInstance or init throws, because the exception is only printed.
	 */
	private SSLContext createSslContext() {
		SSLContext sslContext = null;
		try {
			sslContext = SSLContext.getInstance("SSL");
			// default trust managers: server certificates are verified against the trust store
			sslContext.init(null, null, new SecureRandom());
		} catch (KeyManagementException | NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return sslContext;
	}

	/**
	 * The URL is built and logged before a fresh client is created for this single request.
	 */
	private Invocation.Builder buildRequest(String resourceUri) {
		String fullUri = buildUri(resourceUri);
		logUrl(resourceUri, fullUri);
		return createClient().target(fullUri).request().accept(JSON_UTF8);
	}

	private String buildUri(String urlPath) {
		StringBuilder sb = new StringBuilder();
		if (sslEnabled) {
			sb.append("https://");
		} else {
			sb.append("http://");
		}
		sb.append(baseUrl).append("/").append(urlPath);
		return sb.toString();
	}

	private void logUrl(String resourceUrl, String url) {
		// Paths beginning with "loginResult" are never logged; all others are logged at info
		// level. A null path throws here.
		boolean containsSensitiveInfo = resourceUrl.startsWith("loginResult");
		if (!containsSensitiveInfo) {
			LOG.info(String.format("Request URL : [%s] ", url));
		}
	}
}

/*
 * Serves per-company homepage components over REST: it lists the components a logged-in user may
 * place, streams each component's entry and setting HTML from a per-company folder, returns the
 * setting a company admin saved for a component, and forwards "/api/" calls to a backend invoker.
 * Every endpoint first resolves the company, then takes the user from that company's sub-session
 * through requireLoginUser and answers 403 when there is none. Most endpoints then ask the
 * component service about existence and permission before touching disk. Any file path built from
 * stored names goes through isFileInDirectory, so it must resolve inside the component's own
 * folder before it is read.
 */
package com.fenmetia.tm.ws.rest;

import com.fenmetia.tm.data.AvailableCustomizedHomepageComponentDto;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.CustomizedHomepageComponentConfig;
import com.fenmetia.tm.data.CustomizedHomepageComponentRenderDto;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserHomepageConf;
import com.fenmetia.tm.data.UserMiniBean;
import com.fenmetia.tm.server.CustomizedHomepageComponentBackendInvokerIF;
import com.fenmetia.tm.server.CustomizedHomepageComponentIF;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.inject.Singleton;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jspecify.annotations.NonNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

import tw.com.mt.tm.api.component.CustomizedHomepageComponentBackendResponse;

/**
 * buildAvailableHomepageComponentDtoJson rebuilds this prefix by hand when forming entry and
 * setting URLs, so a change here must be made there as well.
 */
@Path("/homepage/customized-components")
@Produces(MediaType.APPLICATION_JSON)
@Singleton
public class CustomizedHomepageComponentResource extends ResourceBase {

	private static final Logger LOG = LoggerFactory.getLogger(CustomizedHomepageComponentResource.class);

	/**
	 * Supplies component lookup, permission and admin checks, the per-company base folder and
	 * config.xml parsing to every endpoint.
	 */
	@Autowired
	private CustomizedHomepageComponentIF customizedHomepageComponentIF;

	/**
	 * Used only by dispatchBackend to run a component's server-side API.
	 */
	@Autowired
	private CustomizedHomepageComponentBackendInvokerIF customizedHomepageComponentBackendInvokerIF;


	/**
	 * The current request is read for the sub-session, for the context and servlet path in
	 * generated URLs, and for the query parameters passed on to the backend.
	 */
	@Context
	private HttpServletRequest request;

	/**
	 * Returns the "User" entry of the company's sub-session, or null when the entry is absent or
	 * of another type; the instanceof test also covers a null entry.
	 */
	private User getLoginUser(Company company) {
		Object userObj = getSubSession(request, company).get("User");
		if (userObj instanceof User) {
			return (User) userObj;
		}
		return null;
	}

	/**
	 * A user with a key of zero or below is handled like no login, so callers need only one null
	 * check before replying 403.
	 */
	private User requireLoginUser(Company company) {
		User user = getLoginUser(company);
		if (user == null || user.getUserKey() <= 0) {
			return null;
		}
		return user;
	}


	// 查詢目前登入使用者可用的自定義區塊
	@GET
	@Path("/available")
	public Response getAvailableCustomizedHomepageComponentList(
			@QueryParam("companyKey") int companyKey) {
		// Any exception, including one from the company lookup, is logged with the companyKey and
		// turns into an empty 500.
		try {
			Company company = companyIF.findCompany(companyKey);
			User user = requireLoginUser(company);
			if (user == null) {
				return Response.status(Response.Status.FORBIDDEN).build();
			}

			List<AvailableCustomizedHomepageComponentDto> list = customizedHomepageComponentIF
					.loadAvailableCustomizedHomepageComponentList(company.getCompanyKey(), user.getUserKey());

			// The base folder and the caller's admin flag are the same for every component, so
			// they are computed once before the loop.
			String basePath = customizedHomepageComponentIF.getCustomizedHomepageComponentPath(company);
			boolean isCompanyAdmin = customizedHomepageComponentIF
					.isCompanyAdmin(company.getCompanyKey(), user.getUserKey());
			JSONArray components = new JSONArray();

			for (AvailableCustomizedHomepageComponentDto vo : list) {
				// With basePath "/data/c" and id 7 this is "/data/c/7"; loadComponentConfigSafely
				// reads config.xml from the same folder and yields null on failure, so one broken
				// config does not fail the whole list.
				File componentDir = new File(basePath, Integer.toString(vo.getId()));
				CustomizedHomepageComponentConfig config = loadComponentConfigSafely(basePath, vo.getId());
				JSONObject item = buildAvailableHomepageComponentDtoJson(companyKey, vo, config, isCompanyAdmin,
						componentDir);
				components.put(item);
			}

			// Response shape is {"components":[...]}, one object per row in the order the service
			// returned them.
			JSONObject data = new JSONObject();
			data.put("components", components);
			return Response.ok(data.toString()).build();
		} catch (Exception ex) {
			LOG.error("Fail to get available customized homepage component list. companyKey={}", companyKey, ex);
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR).build();
		}
	}

	/**
	 * Merges a stored component row with its config.xml into one client object. A positive stored
	 * width or height wins, otherwise the config default if positive, otherwise 4 wide by 8 high;
	 * for example, stored w=0 with config default 6 gives 6, and with a null config gives 4.
	 */
	@NonNull
	private JSONObject buildAvailableHomepageComponentDtoJson(int companyKey, AvailableCustomizedHomepageComponentDto vo,
	                                                          CustomizedHomepageComponentConfig config,
	                                                          boolean isCompanyAdmin, File componentDir) {
		JSONObject item = new JSONObject();
		item.put("id", vo.getId());
		item.put("type", vo.getType());
		item.put("name", vo.getName());
		item.put("icon", vo.getIcon());
		item.put("renderMode", vo.getRenderMode());

		int width = vo.getW();
		int height = vo.getH();
		if (width <= 0) {
			width = (config != null && config.getDefaultWidth() > 0) ? config.getDefaultWidth() : 4;
		}
		if (height <= 0) {
			height = (config != null && config.getDefaultHeight() > 0) ? config.getDefaultHeight() : 8;
		}
		item.put("w", width);
		item.put("h", height);
		// These defaults apply when config is null: no setting page, fullscreen, close and resize
		// allowed, no auto display, one instance only.
		boolean defaultFullscreen = false;
		String settingAllowedUser = "none";
		boolean settingEnabled = false;
		String settingTitle = "設定";
		boolean allowFullscreen = true;
		boolean allowClose = true;
		boolean autoDisplay = false;
		boolean allowResize = true;
		boolean allowMultiple = false;

		if (config != null) {
			defaultFullscreen = config.isDefaultFullscreen();
			String rawSettingAllowedUser = config.getSettingAllowedUser();
			// Null or blank becomes "none", otherwise the value is trimmed and lower-cased, so "
			// Admin " becomes "admin"; any value besides "everyone" and "admin" leaves
			// settingEnabled false.
			settingAllowedUser = (rawSettingAllowedUser == null || rawSettingAllowedUser.trim().isEmpty()) ? "none"
					: rawSettingAllowedUser.trim().toLowerCase(Locale.ROOT);
			if ("everyone".equals(settingAllowedUser)) {
				settingEnabled = isSettingEntryFileAvailable(config, componentDir);
			} else if ("admin".equals(settingAllowedUser)) {
				// Admin mode needs both a company-admin caller and an existing setting file inside
				// the component folder.
				settingEnabled = isCompanyAdmin && isSettingEntryFileAvailable(config, componentDir);
			}
			String rawSettingTitle = config.getSettingTitle();
			// A blank title falls back to the default label.
			settingTitle = (rawSettingTitle == null || rawSettingTitle.trim().isEmpty()) ? "設定"
					: rawSettingTitle.trim();
			allowFullscreen = config.isAllowFullscreen();
			allowClose = config.isAllowClose();
			autoDisplay = config.isAutoDisplay();
			allowResize = config.isAllowResize();
			allowMultiple = config.isAllowMultiple();
		}
		item.put("defaultFullscreen", defaultFullscreen);
		item.put("settingAllowedUser", settingAllowedUser);
		item.put("settingEnabled", settingEnabled);
		// The URL base joins the context path, servlet path, fixed prefix, companyKey and id, e.g.
		// "/app" + "/rest" gives "/app/rest/homepage/customized-components/12/7"; it uses the
		// companyKey from the query rather than the looked-up company.
		String basePath = request.getContextPath() + request.getServletPath()
				+ "/homepage/customized-components/" + companyKey + "/" + vo.getId();
		// An empty string, not null, is sent when settings are disabled, so the client always
		// receives a string.
		item.put("settingUrl", settingEnabled ? (basePath + "/setting") : "");
		item.put("settingTitle", settingTitle);
		item.put("allowFullscreen", allowFullscreen);
		item.put("allowClose", allowClose);
		item.put("autoDisplay", autoDisplay);
		item.put("allowResize", allowResize);
		item.put("allowMultiple", allowMultiple);
		item.put("entryUrl", basePath + "/render");
		return item;
	}

	/**
	 * True only when the config names a non-blank setting file that, once trimmed, resolves inside
	 * componentDir and exists as a regular file. Containment is tested before existence, so a name
	 * such as "../x.html" is refused even if that target exists.
	 */
	private boolean isSettingEntryFileAvailable(CustomizedHomepageComponentConfig config, File componentDir) {
		if (config == null || componentDir == null) {
			return false;
		}

		String settingEntryFile = config.getSettingEntryFile();
		if (settingEntryFile == null || settingEntryFile.trim().isEmpty()) {
			return false;
		}

		File settingFile = new File(componentDir, settingEntryFile.trim());
		return isFileInDirectory(componentDir, settingFile) && settingFile.exists() && settingFile.isFile();
	}

	/**
	 * Reads <basePath>/<id>/config.xml through the service; any exception is logged as a warning
	 * and becomes null, which the listing treats as "use defaults".
	 */
	private CustomizedHomepageComponentConfig loadComponentConfigSafely(String basePath, int id) {
		try {
			File componentDir = new File(basePath, Integer.toString(id));
			File configFile = new File(componentDir, "config.xml");
			return customizedHomepageComponentIF.loadCustomizedHomepageComponentConfig(configFile);
		} catch (Exception ex) {
			LOG.warn("Failed to load config.xml for component {}. Using safe defaults.", id, ex);
			return null;
		}
	}


	/**
	 * Checks run in a fixed order: 404 for non-positive keys, 403 without login, 410 when the
	 * component is not in this company, 403 without permission, then 404 when the entry file lies
	 * outside the folder or is missing.
	 */
	@GET
	@Path("/{companyKey: [0-9]+}/{componentKey: [0-9]+}/render")
	@Produces(MediaType.TEXT_HTML)
	public Response renderCustomizedHomepageComponent(
			@PathParam("companyKey") int companyKey,
			@PathParam("componentKey") int componentKey) {
		if (companyKey <= 0 || componentKey <= 0) {
			return Response.status(Response.Status.NOT_FOUND).build();
		}
		try {
			Company company = companyIF.findCompany(companyKey);
			User user = requireLoginUser(company);
			if (user == null) {
				return Response.status(Response.Status.FORBIDDEN).build();
			}
			// 先檢查是否存在
			if (!customizedHomepageComponentIF.existsCustomizedHomepageComponent(company.getCompanyKey(), componentKey)) {
				return Response.status(Response.Status.GONE).build();
			}
			//鑑權
			boolean hasPermission = customizedHomepageComponentIF
					.canUseCustomizedHomepageComponent(company.getCompanyKey(), user.getUserKey(), componentKey);
			if (!hasPermission) {
				return Response.status(Response.Status.FORBIDDEN).build();
			}

			CustomizedHomepageComponentRenderDto component = customizedHomepageComponentIF
					.loadCustomizedHomepageComponentForRender(company.getCompanyKey(), componentKey);
			String basePath = customizedHomepageComponentIF.getCustomizedHomepageComponentPath(company);
			File componentDir = new File(basePath, Integer.toString(componentKey));
			// The stored entry name may contain sub-paths, which is why containment is checked
			// before any read.
			File entryFile = new File(componentDir, component.getEntryFile());

			if (!isFileInDirectory(componentDir, entryFile)) {
				return Response.status(Response.Status.NOT_FOUND).build();
			}
			if (!entryFile.exists() || !entryFile.isFile()) {
				return Response.status(Response.Status.NOT_FOUND).build();
			}

			byte[] htmlBytes = Files.readAllBytes(entryFile.toPath());
			return Response.ok(htmlBytes)
					.header(HttpHeaders.CONTENT_TYPE, "text/html; charset=UTF-8")
					.header(HttpHeaders.CACHE_CONTROL, "no-cache")
					.header("Pragma", "no-cache")
					.header(HttpHeaders.EXPIRES, "-1")
					.build();
		} catch (Exception ex) {
			LOG.error("Fail to render customized homepage component. companyKey={}, componentKey={}",
					companyKey, componentKey, ex);
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR).build();
		}
	}

	/**
	 * Gated like the render endpoint, plus the config's settingAllowedUser: "none" or blank gives
	 * 403, "admin" needs a company admin, and any other non-blank value, including "everyone",
	 * passes.
	 */
	@GET
	@Path("/{companyKey: [0-9]+}/{componentKey: [0-9]+}/setting")
	@Produces(MediaType.TEXT_HTML)
	public Response renderCustomizedHomepageComponentSetting(
			@PathParam("companyKey") int companyKey,
			@PathParam("componentKey") int componentKey) {
		if (companyKey <= 0 || componentKey <= 0) {
			return Response.status(Response.Status.NOT_FOUND).build();
		}
		try {
			Company company = companyIF.findCompany(companyKey);
			User user = requireLoginUser(company);
			if (user == null) {
				return Response.status(Response.Status.FORBIDDEN).build();
			}
			if (!customizedHomepageComponentIF.existsCustomizedHomepageComponent(company.getCompanyKey(), componentKey)) {
				return Response.status(Response.Status.GONE).build();
			}

			boolean hasPermission = customizedHomepageComponentIF
					.canUseCustomizedHomepageComponent(company.getCompanyKey(), user.getUserKey(), componentKey);
			if (!hasPermission) {
				return Response.status(Response.Status.FORBIDDEN).build();
			}

			String basePath = customizedHomepageComponentIF.getCustomizedHomepageComponentPath(company);
			File componentDir = new File(basePath, Integer.toString(componentKey));
			File configFile = new File(componentDir, "config.xml");
			// Loaded directly rather than through loadComponentConfigSafely, so a config failure
			// here ends in 500 instead of defaults.
			CustomizedHomepageComponentConfig config = customizedHomepageComponentIF
					.loadCustomizedHomepageComponentConfig(configFile);

			String settingAllowedUser = config.getSettingAllowedUser();
			if (settingAllowedUser == null || settingAllowedUser.trim().isEmpty()) {
				settingAllowedUser = "none";
			}
			settingAllowedUser = settingAllowedUser.trim().toLowerCase(Locale.ROOT);
			if ("none".equals(settingAllowedUser)) {
				return Response.status(Response.Status.FORBIDDEN).build();
			}
			if ("admin".equals(settingAllowedUser)) {
				boolean isCompanyAdmin = customizedHomepageComponentIF
						.isCompanyAdmin(company.getCompanyKey(), user.getUserKey());
				if (!isCompanyAdmin) {
					return Response.status(Response.Status.FORBIDDEN).build();
				}
			}

			// A missing setting file name is 404, matching the listing, which then reports
			// settingEnabled false.
			String settingEntryFile = config.getSettingEntryFile();
			if (settingEntryFile == null || settingEntryFile.trim().isEmpty()) {
				return Response.status(Response.Status.NOT_FOUND).build();
			}

			// Same trim, containment and existence rules as isSettingEntryFileAvailable, so the
			// settingUrl the listing advertises matches what this endpoint will serve.
			File settingFile = new File(componentDir, settingEntryFile.trim());
			if (!isFileInDirectory(componentDir, settingFile)) {
				return Response.status(Response.Status.NOT_FOUND).build();
			}
			if (!settingFile.exists() || !settingFile.isFile()) {
				return Response.status(Response.Status.NOT_FOUND).build();
			}

			byte[] htmlBytes = Files.readAllBytes(settingFile.toPath());
			return Response.ok(htmlBytes)
					.header(HttpHeaders.CONTENT_TYPE, "text/html; charset=UTF-8")
					.header(HttpHeaders.CACHE_CONTROL, "no-cache")
					.header("Pragma", "no-cache")
					.header(HttpHeaders.EXPIRES, "-1")
					.build();
		} catch (Exception ex) {
			LOG.error("Fail to render customized homepage component setting. companyKey={}, componentKey={}",
					companyKey, componentKey, ex);
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR).build();
		}
	}

	/**
	 * Returns the "setting" object the first qualifying company admin saved for this component in
	 * their homepage layout. The answer is success true even when nothing is found, with an empty
	 * setting; debug=Y, in any letter case, adds diagnostic counts.
	 */
	@GET
	@Path("/{companyKey: [0-9]+}/{componentKey: [0-9]+}/admin-setting")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getAdminSetting(
			@PathParam("companyKey") int companyKey,
			@PathParam("componentKey") int componentKey,
			@QueryParam("debug") String debug) {
		if (companyKey <= 0 || componentKey <= 0) {
			return Response.status(Response.Status.NOT_FOUND).build();
		}
		boolean isDebug = "Y".equalsIgnoreCase(debug);
		try {
			Company company = companyIF.findCompany(companyKey);
			User user = requireLoginUser(company);
			if (user == null) {
				return Response.status(Response.Status.FORBIDDEN).build();
			}

			boolean hasPermission = customizedHomepageComponentIF
					.canUseCustomizedHomepageComponent(company.getCompanyKey(), user.getUserKey(), componentKey);
			if (!hasPermission) {
				return Response.status(Response.Status.FORBIDDEN).build();
			}

			// Each candidate from this list is checked again with isCompanyAdmin; those that fail
			// are skipped and, in debug mode, listed under skippedUsers.
			List<UserMiniBean> adminUsers = userIF.getAdminUsers(company.getCompanyKey());

			// Layout items match by numeric componentKey or by this type string, e.g. component 7
			// matches type "CUSTOMIZED_HOMEPAGE_COMPONENT_7".
			String targetType = "CUSTOMIZED_HOMEPAGE_COMPONENT_" + componentKey;
			// Allocated only in debug mode; every put on it is guarded by isDebug, and
			// buildDebugInfo leaves it out when null.
			JSONArray skippedUsers = isDebug ? new JSONArray() : null;
			int strictAdminCount = 0;
			// Stays -1 unless a setting is found, and the found case returns at once, so the
			// fallback debug output always shows -1.
			int selectedAdminUserKey = -1;

			for (UserMiniBean admin : adminUsers) {
				// Strict check: global company admin only
				boolean strictAdmin = customizedHomepageComponentIF
						.isCompanyAdmin(company.getCompanyKey(), admin.getUserKey());
				if (!strictAdmin) {
					if (isDebug) {
						JSONObject skip = new JSONObject();
						skip.put("userKey", admin.getUserKey());
						skip.put("reason", "not global admin (user_roles != 'admin')");
						skippedUsers.put(skip);
					}
					continue;
				}
				// The first global admin with a saved setting is used as the source
				strictAdminCount++;

				// Read the admin's homepage layout
				UserHomepageConf conf = userIF.getUserHomepageConf(company.getCompanyKey(), admin.getUserKey());
				if (conf == null) {
					continue;
				}
				// The layout must be a JSON object keyed by breakpoint whose values are item
				// arrays; non-array values and non-object items are skipped.
				String layoutStr = conf.getLayout();
				if (layoutStr == null || layoutStr.trim().isEmpty()) {
					continue;
				}

				try {
					JSONObject layoutJson = new JSONObject(layoutStr);
					// Search through all breakpoints
					for (String bp : layoutJson.keySet()) {
						Object arrObj = layoutJson.get(bp);
						if (!(arrObj instanceof JSONArray)) {
							continue;
						}
						JSONArray items = (JSONArray) arrObj;
						for (int i = 0; i < items.length(); i++) {
							JSONObject item = items.optJSONObject(i);
							if (item == null) {
								continue;
							}
							int itemComponentKey = item.optInt("componentKey", -1);
							String itemType = item.optString("type", "");
							// Match by componentKey or type
							if (itemComponentKey == componentKey || targetType.equals(itemType)) {
								JSONObject settingObj = item.optJSONObject("setting");
								// A null or empty setting is ignored, so the search goes on
								// through later items and admins.
								if (settingObj != null && !settingObj.isEmpty()) {
									selectedAdminUserKey = admin.getUserKey();
									JSONObject result = new JSONObject();
									result.put("success", true);
									result.put("setting", settingObj);
									if (isDebug) {
										result.put("debug", buildDebugInfo(adminUsers.size(), strictAdminCount, selectedAdminUserKey, skippedUsers));
									}
									return Response.ok(result.toString()).build();
								}
							}
						}
					}
				} catch (Exception parseEx) {
					// A malformed layout from one admin is logged and the next admin is tried
					// rather than failing the request.
					LOG.warn("Failed to parse admin layout JSON. adminUserKey={}", admin.getUserKey(), parseEx);
				}
			}

			// No admin has this component or setting not saved by admin
			JSONObject result = new JSONObject();
			result.put("success", true);
			result.put("setting", new JSONObject());
			if (isDebug) {
				result.put("debug", buildDebugInfo(adminUsers.size(), strictAdminCount, selectedAdminUserKey, skippedUsers));
			}
			return Response.ok(result.toString()).build();

		} catch (Exception ex) {
			LOG.error("Fail to get admin setting. companyKey={}, componentKey={}", companyKey, componentKey, ex);
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR).build();
		}
	}

	/**
	 * Collects the debug counters; skippedUsers appears only when debug mode created it.
	 */
	private static JSONObject buildDebugInfo(int candidateCount, int strictAdminCount, int selectedAdminUserKey, JSONArray skippedUsers) {
		JSONObject info = new JSONObject();
		info.put("candidateAdminCount", candidateCount);
		info.put("strictAdminCount", strictAdminCount);
		info.put("selectedAdminUserKey", selectedAdminUserKey);
		if (skippedUsers != null) {
			info.put("skippedUsers", skippedUsers);
		}
		return info;
	}

	@GET
	@Path("/{companyKey: [0-9]+}/{componentKey: [0-9]+}/api/{apiPath: .+}")
	@Produces(MediaType.APPLICATION_JSON)
	public Response dispatchBackendGet(
			@PathParam("companyKey") int companyKey,
			@PathParam("componentKey") int componentKey,
			@PathParam("apiPath") String apiPath) {
		// GET calls carry no body, so an empty string is passed.
		return dispatchBackend(companyKey, componentKey, apiPath, "GET", "");
	}

	@POST
	@Path("/{companyKey: [0-9]+}/{componentKey: [0-9]+}/api/{apiPath: .+}")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public Response dispatchBackendPost(
			@PathParam("companyKey") int companyKey,
			@PathParam("componentKey") int componentKey,
			@PathParam("apiPath") String apiPath,
			String body) {
		// A null body is turned into "" so the invoker always receives a string.
		return dispatchBackend(companyKey, componentKey, apiPath, "POST", body != null ? body : "");
	}

	/**
	 * Checks keys, path, login and permission, then hands company, user, component, the trimmed
	 * apiPath, method, body and all query parameters to the invoker, copying its status, content
	 * type and body into the response. The ".+" path pattern keeps slashes, so "data/list" arrives
	 * as one string. Failures here return a JSON error body, unlike the empty bodies of the other
	 * endpoints.
	 */
	private Response dispatchBackend(
			int companyKey,
			int componentKey,
			String apiPath,
			String method,
			String body) {
		if (companyKey <= 0 || componentKey <= 0) {
			return Response.status(Response.Status.NOT_FOUND).build();
		}
		if (apiPath == null || apiPath.trim().isEmpty()) {
			return Response.status(Response.Status.NOT_FOUND).build();
		}
		try {
			Company company = companyIF.findCompany(companyKey);
			User user = requireLoginUser(company);
			if (user == null) {
				return Response.status(Response.Status.FORBIDDEN).build();
			}
			boolean hasPermission = customizedHomepageComponentIF
					.canUseCustomizedHomepageComponent(company.getCompanyKey(), user.getUserKey(), componentKey);
			if (!hasPermission) {
				return Response.status(Response.Status.FORBIDDEN).build();
			}
			Map<String, String[]> queryParams = request.getParameterMap();
			CustomizedHomepageComponentBackendResponse result = customizedHomepageComponentBackendInvokerIF
					.dispatch(company, user, componentKey, apiPath.trim(), method, body, queryParams);
			if (result == null) {
				LOG.error("Backend Invoker returned null. companyKey={}, componentKey={}, apiPath={}",
						companyKey, componentKey, apiPath);
				return buildErrorJsonResponse(Response.Status.INTERNAL_SERVER_ERROR, "Backend returned no response");
			}
			String contentType = result.getContentType();
			// A blank content type from the backend defaults to UTF-8 JSON.
			if (contentType == null || contentType.trim().isEmpty()) {
				contentType = "application/json; charset=UTF-8";
			}
			return Response.status(result.getStatus())
					.header(HttpHeaders.CONTENT_TYPE, contentType)
					.header(HttpHeaders.CACHE_CONTROL, "no-cache")
					.header("Pragma", "no-cache")
					.entity(result.getBody())
					.build();
		} catch (Exception ex) {
			LOG.error("Backend dispatch failed. companyKey={}, componentKey={}, apiPath={}",
					companyKey, componentKey, apiPath, ex);
			return buildErrorJsonResponse(Response.Status.INTERNAL_SERVER_ERROR, "Backend dispatch failed");
		}
	}

	/**
	 * Builds {"success":false,"message":...} with a JSON content type; a null message becomes "".
	 */
	private static Response buildErrorJsonResponse(Response.Status status, String message) {
		JSONObject body = new JSONObject();
		body.put("success", false);
		body.put("message", message != null ? message : "");
		return Response.status(status)
				.header(HttpHeaders.CONTENT_TYPE, "application/json; charset=UTF-8")
				.entity(body.toString())
				.build();
	}

	/**
	 * Compares canonical paths, which resolve ".." and symbolic links, so "../8/x.html" from
	 * folder 7 falls outside. Appending the separator stops "/data/c/70/a" from matching
	 * "/data/c/7", and the folder itself counts as inside. Any error yields false, so callers
	 * reply 404.
	 */
	private boolean isFileInDirectory(File directory, File file) {
		try {
			String baseDirPath = directory.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			return filePath.equals(baseDirPath) || filePath.startsWith(baseDirPath + File.separator);
		} catch (Exception ex) {
			return false;
		}
	}

}

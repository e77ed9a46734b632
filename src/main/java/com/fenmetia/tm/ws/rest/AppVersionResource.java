/*
 * Serves fixed version information for four client apps as JSON, open to any caller under
 * /appversion. The constructor creates four empty JSON objects and setup fills each one once with
 * a package name read from app and two fixed version strings. Each GET handler only serializes its
 * own prebuilt object, so the single shared instance is read, never changed, after setup.
 */
package com.fenmetia.tm.ws.rest;

import javax.annotation.PostConstruct;
import javax.annotation.security.PermitAll;
import javax.inject.Singleton;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;

import org.json.JSONObject;

@Path("/appversion")
@Produces("application/json")
@Singleton
public class AppVersionResource extends ResourceBase {

    private final JSONObject epmGoVersion;
    private final JSONObject eworkSheetGoVersion;
    private final JSONObject ezclockVersion;
    private final JSONObject ezTwVersion;


    public AppVersionResource() {
        epmGoVersion = new JSONObject();
        eworkSheetGoVersion = new JSONObject();
        ezclockVersion = new JSONObject();
        ezTwVersion = new JSONObject();
    }

    @PostConstruct
    public void setup() {
        epmGoVersion.put("packageName", app.getEpmPackageName());
        epmGoVersion.put("minRequiredVersion", "2.0.0");
        epmGoVersion.put("latestVersion", "2.0.9");
        eworkSheetGoVersion.put("packageName", app.getEwsPackageName());
        eworkSheetGoVersion.put("minRequiredVersion", "2.0.0");
        eworkSheetGoVersion.put("latestVersion", "2.0.9");

        ezclockVersion.put("packageName", app.getEzClockPackageName());
        ezclockVersion.put("minRequiredVersion", "1.0.0");
        ezclockVersion.put("latestVersion", "1.0.10");
        ezTwVersion.put("packageName", app.getEztwPackageName());
        ezTwVersion.put("minRequiredVersion", "1.0.0");
        ezTwVersion.put("latestVersion", "1.0.7");
    }

    /**
     * Each handler returns a new string built from its object without changing it, so concurrent
     * requests only read shared state.
     */
    @GET
    @PermitAll
    @Path("/ezclock")
    public String getEzClockVersionInfo() {
        return ezclockVersion.toString();
    }

    @GET
    @PermitAll
    @Path("/epm-go")
    public String getEpmGoVersionInfo() {
        return epmGoVersion.toString();
    }

    @GET
    @PermitAll
    @Path("/eworksheet-go")
    public String getEWorksheetGoVersionInfo() {
        return eworkSheetGoVersion.toString();
    }

    @GET
    @PermitAll
    @Path("/eztw")
    public String getEzTwVersionInfo() {
        return ezTwVersion.toString();
    }
}

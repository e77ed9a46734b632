/*
 * Provides the login, role-lookup and RSA-message endpoints of the REST layer. getAuthResult and
 * registerUserUUID share one pipeline: match the module name to an AppModule, find the company and
 * check its license, validate company and user credentials through a FormSetting and a
 * ValidationException, then require a module-specific user license type via
 * isValidAccountOfAppModule. Their successes return an AuthResult plus an Authorization header
 * from getAuthToken. getUserProjRole reports project role flags as JSON, and validate checks a
 * decrypted RSA message against TOKEN_EXPIRE, which getTokenExpire sets once after injection.
 * Validation and server failures become a response body with an HTTP status instead of
 * propagating.
 */
package com.fenmetia.tm.ws.rest;

import com.fenmetia.framework.common.Roles;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.license.LicenseKey;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.AppModule;
import com.fenmetia.tm.data.AuthResult;
import com.fenmetia.tm.data.BulletinBoard;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Customer;
import com.fenmetia.tm.data.Domain;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserProjRole;
import com.fenmetia.tm.server.QuestionAndAnsweringIF;
import com.fenmetia.tm.server.RSAServiceIF;

import java.util.Base64;
import java.util.Base64.Encoder;
import java.util.Date;

import javax.annotation.PostConstruct;
import javax.annotation.security.PermitAll;
import javax.inject.Singleton;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.FormParam;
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

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;

/**
 * One instance serves every request, so TOKEN_EXPIRE is shared by all calls. companyIF, licenseIF,
 * userIF, domainIF and projectIF are not declared here and come from the superclass.
 */
@Singleton
@Path("/")
@Produces(MediaType.APPLICATION_JSON)
public class Authorizations extends ResourceBase {
    private static final Logger LOGGER = LoggerFactory.getLogger(Authorizations.class);

    /**
     * Width in milliseconds of the window that validate accepts message timestamps in:
     * 1000*60*60*24 = 86,400,000, which fits in int arithmetic before widening. getTokenExpire may
     * replace it.
     */
    private long TOKEN_EXPIRE =  1000 * 60 * 60 * 24; // 1 Day

    @Autowired
    private Application app;
    
    @Autowired
    private RSAServiceIF rsaServiceIF;

    @Autowired
    private QuestionAndAnsweringIF questionAndAnsweringIF;

    @Autowired
    private Environment env;

    /**
     * Runs once after the injected fields are set. A missing property makes getProperty return
     * null, and Long.parseLong then throws NumberFormatException. A non-numeric property throws
     * the same way. In both cases the catch keeps the default. The value is compared with a
     * millisecond difference, so the property is read as milliseconds.
     */
    @PostConstruct
    private void getTokenExpire() {
        try {
            TOKEN_EXPIRE = Long.parseLong(env.getProperty("RSATokenExpire"));
        } catch (Exception e) {
            LOGGER.error("Fail to read RSATokenExpire property setting to default 1 day");
        }
    }

    /**
     * perform authentication among module/company/userID/password
     * if successful, return the login result with User.userKey and whether the password is expired.
     * in case of failure, application will return error code/message
     *
     * @param companyKey : Account
     * @param userID     : user id
     * @param password   :  password
     * @return return a Response object with AuthResult in the content.
     */
    @PermitAll
    @POST
    @Path("/authResult")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Produces(MediaType.APPLICATION_JSON)
    public Response getAuthResult(@FormParam("module") String module, @FormParam("companyKey") int companyKey, @FormParam("user_id") String userID, @FormParam("password") String password, @DefaultValue("") @FormParam("app_name") String appName) {
        // -999 is the fallback result code. It stays in the body on the ServerException path,
        // which sets only the message.
        AuthResult authResult = new AuthResult(-999);

        try {
            boolean hasLicenseType = false;
            AppModule checkedModule = null;
            // Case-insensitive match against each module name. A null module matches nothing,
            // because equalsIgnoreCase(null) is false, and so ends in -700 with status 406.
            for (AppModule appModule : AppModule.values()) {
                String moduleName = appModule.getModuleName();
                if (moduleName.equalsIgnoreCase(module)) {
                    checkedModule = AppModule.getAppModuleByName(moduleName);
                    break;
                }
            }

            if (checkedModule == null) {
                authResult.setResultCode(-700);
                authResult.setResultMessage("module name(" + module + ") not existed.");
                return Response.status(HttpServletResponse.SC_NOT_ACCEPTABLE).entity(authResult).build();
            } else {

                Company company = companyIF.findCompany(companyKey);
                LicenseKey licenseKey = licenseIF.getLicenseKey(company);
                if (licenseKey.isExpired()) {
                    authResult.setResultCode(-500);
                    authResult.setResultMessage("license key is expired!");
                    return Response.status(HttpServletResponse.SC_UNAUTHORIZED).entity(authResult).build();
                } else if (company == null) {
                    authResult.setResultCode(-600);
                    authResult.setResultMessage("company is not exist!");
                    return Response.status(HttpServletResponse.SC_UNAUTHORIZED).entity(authResult).build();
                } else if("com.ezclock.app".equals(appName)) {
                    if(!company.hasAttendanceModule()) {
                        authResult.setResultCode(-620);
                        authResult.setResultMessage("company does not have Attendance feature!");
                        return Response.status(HttpServletResponse.SC_UNAUTHORIZED).entity(authResult).build();
                    }
                } else if (!company.hasPMModule() && !company.hasWMModule()) {
                    authResult.setResultCode(-610);
                    authResult.setResultMessage("company does not have PMModule or WMModule!");
                    return Response.status(HttpServletResponse.SC_UNAUTHORIZED).entity(authResult).build();
                }

                // The validators read the credentials from these keys. Problems go into ve, and
                // the catch below reports the first message's code and text.
                FormSetting fs = new FormSetting();
                fs.put("company_id", company.getCompanyId());
                fs.put("user_id", userID);
                fs.put("password", password);

                ValidationException ve = new ValidationException();
                // company is replaced by the validated company, and the password policy below is
                // read from that object.
                company = companyIF.validateCompanyInfo(company.getDomainId(), fs, ve);
                User user = userIF.validateUserInfo(fs, ve, company);

                boolean passwordExpired = false;

                // A non-positive expiry disables the check, and a user with no last-change date
                // never expires. The day count is floored by integer division. With expireDays 90,
                // a change 89.9 days ago gives diffDays 89 and is not expired, while one 90 days
                // ago is.
                int expireDays = company.getPasswordExpirationTime();
                if (expireDays > 0) {
                    Date lastChange = user.getPasswordLastChanged();
                    if (lastChange != null) {
                        long diffMillis = System.currentTimeMillis() - lastChange.getTime();
                        long diffDays = diffMillis / (24 * 60 * 60 * 1000);
                        if (diffDays >= expireDays) {
                            passwordExpired = true;
                        }
                    }
                }

                // Runs only after credentials pass, so a bad password is reported before a license
                // mismatch.
                hasLicenseType = isValidAccountOfAppModule(checkedModule, user);
                if (!hasLicenseType) {
                    authResult.setResultCode(-400);
                    authResult.setResultMessage("user(" + userID + ") isn't NU/CU in module[" + checkedModule.getModuleName() + "]");
                    return Response.status(HttpServletResponse.SC_UNAUTHORIZED).entity(authResult).build();
                }

                authResult.setUserKey(user.getUserKey());
                authResult.setPasswordExpired(passwordExpired);
                authResult.setResultCode(1);

                // Result code 1 marks success. The header carries the Basic credentials built by
                // getAuthToken.
                return Response.status(HttpServletResponse.SC_OK).entity(authResult).header(HttpHeaders.AUTHORIZATION, getAuthToken()).build();
            }

        } catch (ValidationException e) {
            // Only the first validation message is reported; any further messages are dropped.
            authResult.setResultCode(e.getMessages()[0].getErrorCode());
            authResult.setResultMessage(e.getMessages()[0].getMessage());
            return Response.status(HttpServletResponse.SC_UNAUTHORIZED).entity(authResult).build();
        } catch (ServerException e) {
            // The result code stays at -999 and the status is 500.
            authResult.setResultMessage("server exception : " + e.fillInStackTrace());
            return Response.status(500).entity(authResult).build();
        }
    }

    /**
     * Only EZTW has a rule: its user license type must be "N" or "F", compared case-insensitively.
     * Every other module yields false, which both callers turn into -400.
     */
    private boolean isValidAccountOfAppModule(AppModule checkedModule, User user) {
        boolean hasLicenseType;
        switch (checkedModule) {
            case EZTW:
                hasLicenseType = user.getUserLicenseType().equalsIgnoreCase("N") || user.getUserLicenseType().equalsIgnoreCase("F");
                break;
            default:
                hasLicenseType = false;
                break;
        }
        return hasLicenseType;
    }

	/**
	 * The token is required to be set in http header with key "Authorization"
	 * @return the Basic authorization header value for the REST user
     */
    private String getAuthToken() {
        // Builds the value "Basic " followed by Base64 of "restUser:restPass", encoded with the
        // platform default charset. For user "u" and password "p", the bytes of "u:p" encode to
        // "dTpw", giving "Basic dTpw".
        Encoder encoder = Base64.getEncoder();
        final String basic = "Basic";
        String userPass = RestApplication.getRestUser() + ":" + RestApplication.getRestPass();
        return basic + " " + new String(encoder.encode(userPass.getBytes()));
    }

    /**
     * @param domainName : domain of the account, falls back to the request's server name
     * @param userID     : user id
     * @param password   : password
     * @return a Response object with AuthResult in the content
     */
    @PermitAll
    @POST
    @Path("/registerUserUUID")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Produces(MediaType.APPLICATION_JSON)
    public final Response registerUserUUID(@FormParam("module") String module, @FormParam("domain_name") String domainName, @FormParam("user_id") String userID, @FormParam("password") String password, @FormParam("renew") int renew, @Context HttpServletRequest request) {
        // Same checks as getAuthResult, except that the company comes from a domain name instead
        // of a key. The success body also carries the company key, an HR project key and the
        // user's available modules.
        AuthResult authResult = new AuthResult(-999);

        // Declared outside the try so the ValidationException handler can read an "errorCode"
        // entry that validation may have stored in it.
        FormSetting fs = new FormSetting();

        try {
            boolean hasLicenseType = false;
            AppModule checkedModule = null;
            for (AppModule appModule : AppModule.values()) {
                String moduleName = appModule.getModuleName();
                if (moduleName.equalsIgnoreCase(module)) {
                    checkedModule = AppModule.getAppModuleByName(moduleName);
                    break;
                }
            }

            if (checkedModule == null) {
                authResult.setResultCode(-700);
                authResult.setResultMessage("module name(" + module + ") not existed.");
                return Response.status(HttpServletResponse.SC_NOT_ACCEPTABLE).entity(authResult).build();
            } else {

                // use domain name from parameter; if missing or invalid, use the server's host name
                String lookupDomainName = domainName;
                // A blank or whitespace-only value, or one containing "/", is replaced by the host
                // name the request was sent to.
                if(lookupDomainName == null || lookupDomainName.trim().isEmpty() || lookupDomainName.contains("/")) {
                    lookupDomainName = request.getServerName();
                }
                Domain domain = domainIF.getDomainByDomainName(lookupDomainName);
                if(domain == null) {
                    authResult.setResultCode(-650);
                    authResult.setResultMessage("domain name(" + lookupDomainName + ") not existed.");
                    return Response.status(HttpServletResponse.SC_UNAUTHORIZED).entity(authResult).build();
                }
                
                // A null here covers both cases the message names: several active companies or
                // none assigned.
                Company company = companyIF.getCompanyFromSingleActiveCompanyDomain(domain);
                if(company == null) {
                    authResult.setResultCode(-660);
                    authResult.setResultMessage("domain name(" + lookupDomainName + ") has more than one company or not assigned company.");
                    return Response.status(HttpServletResponse.SC_UNAUTHORIZED).entity(authResult).build();
                }
                
                // Captured before validateCompanyInfo reassigns company, so the response reports
                // the key of the company found through the domain.
                int companyKey = company.getCompanyKey();
                LicenseKey licenseKey = licenseIF.getLicenseKey(company);
                if (licenseKey.isExpired()) {
                    authResult.setResultCode(-500);
                    authResult.setResultMessage("license key is expired!");
                    return Response.status(HttpServletResponse.SC_UNAUTHORIZED).entity(authResult).build();
                } else {
                    fs.put("company_id", company.getCompanyId());
                    fs.put("user_id", userID);
                    fs.put("password", password);

                    ValidationException ve = new ValidationException();
                    company = companyIF.validateCompanyInfo(company.getDomainId(), fs, ve);
                    User user = userIF.validateUserInfo(fs, ve, company);

                    hasLicenseType = isValidAccountOfAppModule(checkedModule, user);
                    if (!hasLicenseType) {
                        authResult.setResultCode(-400);
                        authResult.setResultMessage("user(" + userID + ") isn't NU/CU in module[" + checkedModule.getModuleName() + "]");
                        return Response.status(HttpServletResponse.SC_UNAUTHORIZED).entity(authResult).build();
                    }

                    // Label attribute 4 is read as an HR project key. Integer.parseInt throws
                    // NumberFormatException for non-numeric text and for null alike, so both leave
                    // -1.
                    int hrProjObjKey = -1;
                    try {
                        hrProjObjKey = Integer.parseInt(company.getLabelAttr4());
                    } catch (NumberFormatException ex) {
                        // keep -1 when the attribute is not a number
                    }
                    authResult.setCompanyKey(companyKey);
                    authResult.setHrProjObjKey(hrProjObjKey);
                    authResult.setUserKey(user.getUserKey());
                    authResult.setResultCode(1);
                    authResult.setResultMessage("");
                    authResult.setAllAvailableModulesFromUser(user);

                    return Response.status(HttpServletResponse.SC_OK).entity(authResult).header(HttpHeaders.AUTHORIZATION, getAuthToken()).build();
                }
            }

        } catch (ValidationException e) {
            authResult.setResultCode(e.getMessages()[0].getErrorCode());
            authResult.setResultMessage(e.getMessages()[0].getMessage());

            // Copied only when validation stored the key in fs; getInt falls back to -1.
            if (fs.containsKey("errorCode")) {
                authResult.setErrorCode(fs.getInt("errorCode", -1));
            }

            return Response.status(HttpServletResponse.SC_UNAUTHORIZED).entity(authResult).build();

        } catch (ServerException e) {
            authResult.setResultMessage("server exception : " + e.fillInStackTrace());
            return Response.status(500).entity(authResult).build();
        }
    }

    @GET
    @Path("/v1/UserProjRole/{company_key: [0-9]*}/{proj_obj_key: [0-9]*}")
    public final Response getUserProjRole(@PathParam("company_key") int companyKey, @PathParam("proj_obj_key") int projObjKey, @DefaultValue("-1") @QueryParam("user_key") int userKey) throws JSONException {
        JSONObject jsonObj = new JSONObject();
        try {
            Company company = companyIF.findCompany(companyKey);
            // Keys below 100 are refused outright.
            if (userKey < 100) {
                throw new ValidationException("Invliad user_key: " + (userKey) + "");
            }
            User user = userIF.getUserByUserKey(company, userKey);
            if (user == null) {
                // Each lookup failure is thrown as a ValidationException so that one handler turns
                // all of them into a 401 with isOK "N".
                throw new ValidationException("This user[ " + (userKey) + " ] is not in this company[ " + (companyKey) + " ]");
            }

            Project project = projectIF.getProject(company, projObjKey);
            if (project == null) {
                throw new ValidationException("Invalid proj_obj_key: " + (projObjKey) + "");
            }
            // The role object supplies the project-level flags. The three account-level flags
            // below come from the user's computed roles and the user itself.
            UserProjRole userProjRole = projectIF.computeUserProjRole(project, user);

            jsonObj.put("isOK", "Y");
            jsonObj.put("userKey", userKey);
            jsonObj.put("projObjKey", projObjKey);
            jsonObj.put("canAdmin", userProjRole.canAdmin());
            jsonObj.put("canManage", userProjRole.canManage());
            jsonObj.put("canManageOnly", userProjRole.canManageOnly());
            jsonObj.put("canWork", userProjRole.canWork());
            jsonObj.put("canWorkOnly", userProjRole.canWorkOnly());
            jsonObj.put("canBrowse", userProjRole.canBrowse());
            jsonObj.put("canBrowseOnly", userProjRole.canBrowseOnly());

            Roles roles = user.getComputedRoles();

            jsonObj.put("isMarsAdmin", roles.hasRole("mars_admin"));
            jsonObj.put("isSuperUser", user.isSuperUser());
            jsonObj.put("isAdmin", user.isAdmin());

            return Response.status(HttpServletResponse.SC_OK).entity(jsonObj.toString()).build();
        } catch (ValidationException ve) {
            jsonObj.put("isOK", "N");
            jsonObj.put("errMsg", ve.getMessage());
            return Response.status(HttpServletResponse.SC_UNAUTHORIZED).entity(jsonObj.toString()).build();
        } catch (ServerException se) {
            jsonObj.put("isOK", "N");
            jsonObj.put("errMsg", se.getMessage());
            return Response.status(HttpServletResponse.SC_INTERNAL_SERVER_ERROR).entity(jsonObj.toString()).build();
        }
    }

    /**
     * Decrypts an RSA message holding account and user data plus a timestamp,
     * and returns the matching customer, user and bulletin board.
     *
     * @param companyKey
     * @param message
     * @return 200 - message decrypted, all attributes non-empty and timestamp within the token expiry interval
     *         404 - otherwise
     * @throws JSONException
     */
    @PermitAll
    @GET
    @Path("/cmp/{companyKey: [0-9]+}/rsa/validate")
    public final Response validate(@PathParam("companyKey") int companyKey, @QueryParam("message") String message) throws JSONException {
        // ok starts false, and every path except full success falls through to the single 404 at
        // the end.
        JSONObject response = new JSONObject();
        response.put("ok", false);
        try {
            // An unavailable service only sets errMsg. Control then reaches the 404 return.
            if (!rsaServiceIF.isAvailable()) {
                response.put("errMsg", "RSA Service not available");
            } else {
                String decrypted = rsaServiceIF.decrypt(message);
                // getString throws JSONException when a key is absent, and undecryptable input can
                // throw too. Both are caught below and produce 404 with the exception message.
                JSONObject data = new JSONObject(decrypted);
                // IMPUTED ACCOUNT
                String platformId = data.getString("platformId");
                String domainId = data.getString("domainId");
                String companyId = data.getString("companyId");
                String companyName = data.getString("companyName");

                // IMPUTED USER
                String userId = data.getString("userId");
                String userName = data.getString("userName");

                // TOKEN
                String timestamp = data.getString("t");

                // PUT IN NON EMPTY CHECK
                if (platformId.length() > 0 && domainId.length() > 0 && companyId.length() > 0 &&
                        userId.length() > 0 && timestamp.length() > 0 &&
                        companyName.length() > 0 && userName.length() > 0 ) {
                    // A non-numeric timestamp throws NumberFormatException, which the catch turns
                    // into a 404.
                    long t = Long.parseLong(timestamp);
                    // VALIDATE TIMESTAMP
                    if (Math.abs(t - System.currentTimeMillis()) < TOKEN_EXPIRE) {
                        // VALIDATE/IMPUTE/CREATE CUSTOMER
                        Customer customer = questionAndAnsweringIF.getOrCreateCustomer(companyKey, platformId, domainId, companyId, companyName);
                        // VALIDATE/IMPUTE/CREATE USER
                        User user = questionAndAnsweringIF.getOrCreateCustomerUser(companyKey, customer, platformId, domainId, companyId, userId, userName);
                        // GET thru CUSTOMER/USER
                        BulletinBoard bulletinBoard = questionAndAnsweringIF.getOrCreateBulletinBoard(customer, user);
                        // Put together a built response
                        response.put("ok", true);
                        response.put("platformId", platformId);
                        response.put("companyId", companyId);
                        response.put("companyName", companyName);
                        response.put("orgObjKey", customer.getOrgObjKey());
                        response.put("organizationName", customer.getName());
                        response.put("organizationShortName", customer.getShortName());
                        response.put("organizationId", customer.getId());
                        response.put("userKey", user.getUserKey());
                        response.put("userId", user.getUserID());
                        response.put("userName", user.getUserName());
                        response.put("email", user.getEmail());
                        response.put("bbObjKey", bulletinBoard.getBbObjKey());
                        response.put("t", t);

                        // Echoes the accepted timestamp. The header carries the same Basic
                        // credentials as the login endpoints.
                        return Response.status(HttpServletResponse.SC_OK).entity(response.toString()).header(HttpHeaders.AUTHORIZATION, getAuthToken()).build();
                    }
                }
            }
        } catch (Exception e) {
            response.put("errMsg", e.getMessage());
            // Any exception, including JSON, parse and decryption failures, is logged and answered
            // with 404.
            LOGGER.error("RSA decrypt failed", e);
        }
        return Response.status(HttpServletResponse.SC_NOT_FOUND).entity(response.toString()).build();
    }
}

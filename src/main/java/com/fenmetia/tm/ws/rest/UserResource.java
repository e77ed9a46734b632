/*
 * Serves REST endpoints for users. Covered are user lookups, the server clock, subordinates, user
 * groups, password and email changes, the super-user list, push-notification tokens, signature
 * files, and the listing and reassigning of a user's saved reports. Most endpoints first turn the
 * company key into a Company through companyIF and then load the User through userIF, both
 * inherited from ResourceBase. Results come back as JSON built by hand with org.json, as beans, or
 * as a JAX-RS Response. Many endpoints report failure inside the body through an isOK flag of "Y"
 * or "N" instead of an HTTP error status, so clients must read that flag.
 */
package com.fenmetia.tm.ws.rest;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.servlet.HttpLanguage;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.MarsReport;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.PushNotificationToken;
import com.fenmetia.tm.data.ResourceReport;
import com.fenmetia.tm.data.TaskReport;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserBrief;
import com.fenmetia.tm.data.UserGroup;
import com.fenmetia.tm.server.FileIF;
import com.fenmetia.tm.web.dto.PasswordDto;
import com.fenmetia.tm.web.error.InvalidOldPasswordException;
import com.fenmetia.tm.web.util.GenericResponse;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Joiner;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;

import javax.annotation.security.PermitAll;
import javax.inject.Singleton;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.ResponseBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.passay.DefaultPasswordValidator;
import org.passay.PasswordData;
import org.passay.PasswordValidator;
import org.passay.ValidationResult;
import org.passay.data.EnglishCharacterData;
import org.passay.resolver.MessageResolver;
import org.passay.resolver.PropertiesMessageResolver;
import org.passay.rule.CharacterRule;
import org.passay.rule.HistoryRule;
import org.passay.rule.LengthRule;
import org.passay.rule.Rule;
import org.passay.rule.WhitespaceRule;
import org.passay.support.HistoricalReference;
import org.passay.support.Reference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.dao.DataAccessException;
import org.springframework.validation.FieldError;

@Configurable
@Path("/")
@Produces(MediaType.APPLICATION_JSON)
@Singleton
public class UserResource extends ResourceBase {

    private static final Logger logger = LoggerFactory.getLogger(UserResource.class);

    @Autowired
    private FileIF fileIF;

    /**
     * Map : key is the extension of the file in uppercase and value is content mime type
     */
    private final HashMap<String, String> knownMimeTypes = new HashMap<String, String>() {{
        // Keys must be uppercase because getUmSignatureFilesWithBlob upper-cases the file
        // extension before lookup. For example, "sign.Jpg" becomes "JPG" and is served as
        // image/jpeg. An extension missing from this map makes that endpoint answer with a server
        // error.
        put("PNG", "image/png");
        put("JPG", "image/jpeg");
        put("JPEG", "image/jpeg");
        put("GIF", "image/gif");
        put("TIF", "image/tiff");
        put("TIFF", "image/tiff");
        put("WEBP", "image/webp");
        put("SVG", "image/svg+xml");
        put("BMP", "image/bmp");

        // Document and archive types, keyed the same way as the image types above.
        put("TXT", "text/plain");
        put("PDF", "application/pdf");
        put("DOC", "application/msword");
        put("DOCX", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        put("XLS", "application/vnd.ms-excel");
        put("XLSX", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        put("PPT", "application/vnd.ms-powerpoint");
        put("PPTX", "application/vnd.openxmlformats-officedocument.presentationml.presentation");
        put("ZIP", "application/zip");

        // Video container types. Note that OGG is mapped to a video type, so an Ogg audio file
        // would also be sent as video/ogg.
        put("WEBM", "video/webm");
        put("OGG", "video/ogg");
        put("3GP", "video/3gpp");
    }};

    /**
     * Appends "." plus the extension to the base path and checks that the last path element of the
     * result is exactly the base name plus "." plus the extension. So the extension cannot add a
     * new path segment. For example, base "/tmp/abc" with "png" gives name "abc.png", which
     * matches and returns true. With "x/../y" the last element is "y", which does not match, so it
     * returns false. A path with no file name, such as a root, also returns false.
     */
    private static boolean isFileNameWithExtension(String basePath, String extension) {
        java.nio.file.Path baseName = Paths.get(basePath).getFileName();
        java.nio.file.Path targetName = Paths.get(basePath + "." + extension).getFileName();
        return baseName != null && targetName != null
                && targetName.toString().equals(baseName.toString() + "." + extension);
    }

    /**
     * Returns the empty string for null and the input itself otherwise.
     */
    private static String getSafeString(String input) {
        if (input == null) {
            return "";
        }
        return input;
    }


    /**
     * Retrieves the active users of a company.
     *
     * @param company_key the company_key
     */
    @GET
    @Path("/users/{companykey: [0-9]*}")
    public final List<UserBrief> getUsers(
            @PathParam("companykey") int company_key) {
        // The key is turned into a Company first, and userIF then filters that company's users.
        return userIF.getActiveUserBriefsByCompany(companyIF.findCompany(company_key));
    }

    @GET
    @Path("/user/{companykey: [0-9]*}/{userkey: [0-9]*}")
    public final UserBrief getUser(
            @PathParam("companykey") int company_key,
            @PathParam("userkey") int user_key) {
        // Unlike getUsers, the raw company key goes straight to userIF without loading a Company.
        return userIF.getUserBrief(company_key, user_key);
    }

    @PermitAll
    @GET
    @Path("/time/now")
    public final String getNow() {
        JSONObject jsonObj = new JSONObject();
        try {
            // A single LocalDateTime is captured so that "time" (pattern yyyy-MM-dd HH:mm:ss,
            // seconds precision) and "now" (ISO form with fractional seconds) describe the same
            // instant.
            LocalDateTime now = LocalDateTime.now();
            jsonObj.put("time", now.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
            jsonObj.put("now", now.toString());

        } catch (JSONException e) {
        }
        // If a put ever threw JSONException, the object is still returned with whatever fields
        // were added before the error.
        return jsonObj.toString();
    }

    /**
     * Based on list of a man's company_key and user_key, get the list of his subordinates.
     *
     * @param companyKey Company key which search the company
     * @param userKey    User key which the manager to get subordinate
     * @return The list of his subordinate brief
     */
    @GET
    @Path("/subordinates/{companykey: [0-9]*}/{userkey: [0-9]*}")
    public final List<UserBrief> getSubordinates(@PathParam("companykey") int companyKey,
                                                 @PathParam("userkey") int userKey) {
        logger.debug("get subordinates of user " + userKey);

        List<UserBrief> userBriefList;

        try {
            // computeSupervisorsAndSubordinates runs on the loaded user before getSubordinateKeys
            // is read. The keys string is then split on commas into the list that the brief lookup
            // takes.
            Company comp = companyIF.findCompany(companyKey);
            User user = userIF.getUserByUserKey(comp, userKey);
            userIF.computeSupervisorsAndSubordinates(comp, user);
            List subordinate_keys = CtuUtil.makeTokens(user.getSubordinateKeys(), ",");
            userBriefList = userIF.getUserBriefListByUserKeyList(companyKey, subordinate_keys);
        } catch (ServerException se) {
            logger.warn("get subordinates fail ! ", se);
            throw new WebApplicationException(Response.Status.INTERNAL_SERVER_ERROR);
        }
        return userBriefList;
    }

    /**
     * Get usergrouplist.
     *
     * @return Json which contained user group list.
     */
    @GET
    @Path("/companies/{company_key: [0-9]*}/userGroups")
    @Consumes
    @Produces(MediaType.APPLICATION_JSON)
    public final String getUserGroupsByUserKey(@PathParam("company_key") int companyKey,
                                               @DefaultValue("0") @QueryParam("userKey") int userKey,
                                               String jsonBody) {
        // When the query omits userKey it defaults to 0. The envelope key here is spelled "isOk",
        // while several other endpoints in this class use "isOK".
        String exceptionMessage = "";
        JSONObject jsonObj;
        ObjectMapper oMapper = new ObjectMapper();
        try {
            Company company = companyIF.findCompany(companyKey);
            // The key passed on is taken from the loaded Company rather than from the path value.
            List userGroupList = userIF.getUserGroupsByUserKey(company.getCompanyKey(), userKey);

            jsonObj = new JSONObject();
            jsonObj.put("isOk", "Y");
            JSONArray jsonArr = new JSONArray();
            for (Iterator it = userGroupList.iterator(); it.hasNext(); ) {
                UserGroup userGroup = (UserGroup) it.next();
                // Jackson turns each UserGroup bean into a map of its properties, so each array
                // entry is a JSON object keyed by property name. Every request creates its own
                // ObjectMapper.
                Map userGroupMap = oMapper.convertValue(userGroup, new TypeReference<Map<String, Object>>() {
                });
                jsonArr.put(userGroupMap);
            }
            jsonObj.put("userGroupBeans", jsonArr);
        } catch (JSONException | DataAccessException | ServerException e) {
            // The error text is the exception's toString, which is its class name plus message.
            // The method returns a String, so the HTTP status stays 200 even when isOk is "N".
            exceptionMessage = e.toString();
            jsonObj = new JSONObject();
            try {
                jsonObj.put("isOk", "N");
                String exceptionName = "exception";
                jsonObj.put(exceptionName, exceptionMessage);
            } catch (JSONException ex) {
            }
        }
        return jsonObj.toString();
    }

    /**
     * Changes the password of a user after checking the old password and validating the new one.
     *
     * @param request HTTPServletRequest object containing client request
     * @param passDto Entity including oldPassword and newPassword
     * @return OK with a success message, or BAD_REQUEST with the validation messages
     */
    @PUT
    @Produces(MediaType.APPLICATION_JSON)
    @Path("/companies/{companyKey: [0-9]*}/user/{userKey: [0-9]*}/changePassword")
    public final Response changeUserPassword(@PathParam("companyKey") int companyKey,
                                             @PathParam("userKey") int userKey,
                                             PasswordDto passDto, @Context HttpServletRequest request) {
        // Steps run in this order: load the user, verify the old password, load localized rule
        // messages, build the password history, validate the new password, then write the reset
        // flag, the history and the new password. Nothing is written unless validation passes.
        Company company = companyIF.findCompany(companyKey);
        User user = null;
        try {
            // A lookup failure becomes an unchecked exception, and a null user becomes a
            // NullPointerException. Neither produces a JSON body.
            user = userIF.getUserByUserKey(company, userKey);
        } catch (ServerException e) {
            throw new RuntimeException(e);
        }
        if (user == null) {
            throw new NullPointerException();
        }
        CtuResourceBundle rb = user.getResourceBundle();

        // The old password is checked before any other work, so a wrong old password stops the
        // request before anything is loaded or changed.
        if (!userIF.checkIfValidOldPassword(user, passDto.getOldPassword())) {
            throw new InvalidOldPasswordException();
        }

        HttpLanguage language = user.getLanguage();
        Properties props = new Properties();
        InputStream resource = null;
        try {
            // The language picks the Passay message file: US uses passay.properties, Taiwan uses
            // passay_zh_TW, and every other language falls back to passay_zh_CN. An IOException
            // while loading the file becomes an unchecked exception.
            if (language.isUS()) {
                resource = resourceLoader.getResource("classpath:passay.properties").getInputStream();
            } else if (language.isTaiwan()) {
                resource = resourceLoader.getResource("classpath:passay_zh_TW.properties").getInputStream();
            } else {
                resource = resourceLoader.getResource("classpath:passay_zh_CN.properties").getInputStream();
            }
            props.load(resource);
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            // The stream is closed in finally whether or not loading succeeded. A failure to close
            // is only logged and does not fail the request.
            if (resource != null) {
                try {
                    resource.close();
                } catch (IOException e) {
                    logger.warn("fail to close passay properties", e);
                }
            }
        }
        // The resolver turns Passay rule violation codes into text from the loaded properties, so
        // validation messages come out in the user's language.
        MessageResolver resolver = new PropertiesMessageResolver(props);
        List listPassword = userIF.getHistoryPasswords(company, user);
        // The history list must hold at least three entries, or get throws
        // IndexOutOfBoundsException. Entry 0 is treated as the current password, and entries 1 and
        // 2 as earlier ones.
        String oldPassword = (String) listPassword.get(0);
        String historyPasswd1 = (String) listPassword.get(1);
        String historyPasswd2 = (String) listPassword.get(2);
        // HistoryRule compares the new password with each of these three references and rejects a
        // match with any of them.
        List history = Arrays.asList(new Reference[]{new HistoricalReference(oldPassword),
                new HistoricalReference(historyPasswd1), new HistoricalReference(historyPasswd2)});

        // Rules: length 8 to 16 inclusive, at least one uppercase letter, at least one lowercase
        // letter, at least one digit, no whitespace, and no reuse of the three history entries.
        // For example, "abcdefg1" fails only the uppercase rule, while "Abcdefg1" passes unless it
        // appears in the history.
        PasswordValidator validator = new DefaultPasswordValidator(resolver, Arrays.asList(new Rule[]{
                new LengthRule(8, 16),
                new CharacterRule(EnglishCharacterData.UpperCase, 1),
                new CharacterRule(EnglishCharacterData.LowerCase, 1),
                new CharacterRule(EnglishCharacterData.Digit, 1),
                new WhitespaceRule(),
                new HistoryRule()
        }));

        // The username is left empty because none of the configured rules use it.
        PasswordData data = new PasswordData("", passDto.getNewPassword(), history);

        ValidationResult result = validator.validate(data);
        if (!result.isValid()) {
            List messages = result.getMessages();
            // Duplicate message texts are removed before joining, so the same text produced twice
            // appears once. The joined string then becomes one FieldError on newPassword in a 400
            // response.
            messages = (List) messages.stream().distinct().collect(Collectors.toList());
            String messageValidator = Joiner.on(",").join(messages);
            List oe = new ArrayList<>();
            oe.add(new FieldError("newPassword", "newPassword", null, true, null, null, messageValidator));
            return Response.status(Response.Status.BAD_REQUEST).entity(new GenericResponse(oe, "InvalidpasswordDto")).build();
        }
        // The reset flag is changed only when it is currently "N". Any other value is left as it
        // is.
        if (user.getResetPasswd().equals("N")) {
            userIF.setResetPasswd(company, user, "Y");
        }

        // History is written before the new password, with entries 0 and 1 passed on. Entry 2 is
        // not passed to this call, so the history advances by one slot.
        userIF.resetHistoryPassword(company, user, oldPassword, historyPasswd1);
        userIF.changeUserPassword(company, user, passDto.getNewPassword());
        // The success message comes from the user's own resource bundle.
        return Response.status(Response.Status.OK).entity(new GenericResponse(rb.getString("message.updatePasswordSuc"))).build();
    }

    @Path("/user/change-email")
    @POST
    public Response changeEmail(String jsonBody) {
        try {
            // The body must carry integer companyKey, integer userKey and string email. A missing
            // or mistyped field throws JSONException, which the catch-all below handles.
            JSONObject body = new JSONObject(jsonBody);
            int companyKey = body.getInt("companyKey");
            int userKey = body.getInt("userKey");
            String newEmail = body.getString("email");

            Company company = this.companyIF.findCompany(companyKey);
            User user = this.userIF.getUserByUserKey(company, userKey);
            this.userIF.changeEmail(user, newEmail);

            return Response.ok().build();
        } catch (Exception e) {
            // Every failure, whether from parsing, lookup or the email update itself, is logged
            // and answered with 404 and no body.
            logger.error("fail to change user email", e);
        }

        return Response.status(Response.Status.NOT_FOUND).build();
    }

    @Path("/superuser/{company_key: [0-9]*}/load/")
    @GET
    public String getAllSuperUser(@PathParam("company_key") int companyKey) {
        JSONArray response = new JSONArray();
        try {
            List userBriefs = this.userIF.getUserBriefsByCompanyKey(companyKey);

            // The inner do-while skips users who are not super users. The outer loop adds one
            // entry for each super user, and the method returns once the iterator is exhausted.
            HashSet included = new HashSet();
            Iterator userIterator = userBriefs.iterator();

            while (true) {
                UserBrief user;
                do {
                    if (!userIterator.hasNext()) {
                        return response.toString();
                    }

                    user = (UserBrief) userIterator.next();
                } while (!user.isSuperUser());

                included.add(user.getUserKey());

                JSONObject m = new JSONObject();
                m.put("userKey", user.getUserKey());
                m.put("userID", user.getUserID());
                m.put("userName", user.getUserName());
                m.put("summary", user.getDisplayName());
                m.put("suspended", user.isSuspended());

                // Super users are always reported with every permission flag set to true; no
                // per-user permission data is read.
                m.put("isSuperUser", true);
                m.put("canBrowse", true);
                m.put("canWork", true);
                m.put("canManage", true);
                m.put("canAdmin", true);

                response.put(m);
            }
        } catch (Exception e) {
            logger.error("Fail to get super users", e);
            // On any exception the array built so far is returned, so a client may get a partial
            // list with no error marker.
            return response.toString();
        }
    }

    @Path("/user/push_notification/token")
    @Consumes(MediaType.APPLICATION_JSON)
    @POST
    public String saveToken(PushNotificationToken token) {
        JSONObject response = new JSONObject();
        // The flag starts at "N" and becomes "Y" only if the save returns without throwing, so any
        // failure still returns a body with isOK "N".
        response.put("isOK", "N");
        try {
            this.userIF.savePushNotificationToken(token);
            response.put("isOK", "Y");
        } catch (Exception e) {
            logger.error("fail to save push notification token", e);
        }
        return response.toString();
    }

    @Path("/user/push_notification/token/delete")
    @Consumes(MediaType.APPLICATION_JSON)
    @POST
    public String deleteToken(PushNotificationToken token) {
        JSONObject response = new JSONObject();
        // Same contract as saveToken: "Y" only when the delete call returns normally, otherwise
        // "N" and a log entry.
        response.put("isOK", "N");
        try {
            this.userIF.deletePushNotificationToken(token);
            response.put("isOK", "Y");
        } catch (Exception e) {
            logger.error("fail to delete push notification token", e);
        }
        return response.toString();
    }

    @POST
    @Path("/user/signature/get/{company_key: [0-9]*}/{user_key: [0-9]*}/{signature_number: [0-9]*}")
    public String getUmSignatureFile(@PathParam("company_key") int companyKey,
                                     @PathParam("user_key") int userKey,
                                     @PathParam("signature_number") int signatureNumber) {
        JSONObject response = new JSONObject();
        // The stored path is returned exactly as userIF gives it. isOK is always "Y" because this
        // method catches nothing.
        response.put("path", this.userIF.getUmSignatureFile(companyIF.findCompany(companyKey), userKey, signatureNumber));
        response.put("isOK", "Y");
        return response.toString();
    }

    @POST
    @Path("/user/signature/get/{company_key: [0-9]*}/{user_key: [0-9]*}")
    public String getUmSignatureFiles(@PathParam("company_key") int companyKey,
                                     @PathParam("user_key") int userKey) {
        JSONObject response = new JSONObject();
        // Fetches signature slots 1 and 2 in two lookups, loading the company once for each slot.
        response.put("path1", this.userIF.getUmSignatureFile(companyIF.findCompany(companyKey), userKey, 1));
        response.put("path2", this.userIF.getUmSignatureFile(companyIF.findCompany(companyKey), userKey, 2));
        response.put("isOK", "Y");
        return response.toString();
    }

    /**
     Returns the signature file as binary content
     */
    @GET
    @Path("/user/signature/get/blob/{company_key: [0-9]*}/{user_key: [0-9]*}/{signature_number: [0-9]*}")
    public Response getUmSignatureFilesWithBlob(@PathParam("company_key") int companyKey,
                                                @PathParam("user_key") int userKey,
                                                @PathParam("signature_number") int signatureNumber) {
        try {
            String filePath = this.userIF.getUmSignatureFile(companyIF.findCompany(companyKey), userKey, signatureNumber);

            // A blank path means no signature is stored, and the answer is 200 with an empty body.
            if (filePath.isBlank()) {
                ResponseBuilder builder = Response.ok();
                return builder.build();
            }

            String dot = ".";
            String slash = "/";
            // The file name is the text after the last "/", and the extension is the text after
            // the last "." of that name. For example, "/data/u12_1.PNG" gives name "u12_1.PNG" and
            // extension "PNG". A name with no dot uses the whole name as its extension, because
            // lastIndexOf gives -1 and -1 + 1 = 0.
            String fileName = filePath.substring(filePath.lastIndexOf(slash) + slash.length());
            String extension = fileName.substring(fileName.lastIndexOf(dot) + dot.length());

            // The whole file is read into memory before the type check, so an unknown extension
            // still costs a full read.
            byte[] fileContent = Files.readAllBytes(Paths.get(filePath));

            if (knownMimeTypes.containsKey(extension.toUpperCase())) {
                ResponseBuilder builder = Response.ok(fileContent);
                builder.header("Content-Type", knownMimeTypes.get(extension.toUpperCase()));
                // The file name is URL-encoded in UTF-8 for the header, so, for example, a space
                // becomes "+".
                builder.header("Content-Disposition", "attachment; filename=" + URLEncoder.encode(fileName, StandardCharsets.UTF_8));
                return builder.build();
            }
        } catch (IOException ioe) {
            logger.error("Unable to get binary content of file", ioe);
        }

        // Reached when the extension is not in knownMimeTypes or reading failed, and answered with
        // 500.
        return Response.serverError().build();
    }

    @POST
    @Path("/user/signature/upload/base64/{company_key: [0-9]*}/{user_key: [0-9]*}/{signature_number: [0-9]*}")
    public String uploadUmSignatureFile(@Context HttpServletRequest request,
                                        @PathParam("company_key") int companyKey,
                                        @PathParam("user_key") int userKey,
                                        @PathParam("signature_number") int signatureNumber,
                                        @FormParam("base64_content") String base64,
                                        @FormParam("extension") String extension)  {
        JSONObject response = new JSONObject();
        response.put("isOK", "N");

        Company company = companyIF.findCompany(companyKey);

        // Malformed Base64 makes the decoder throw IllegalArgumentException. It is not caught
        // here, so no JSON body is returned.
        byte[] fileContent = Base64.getDecoder().decode(base64);

        String tmpBasePath = companyIF.getTmpFilePath(company);
        // The temporary file is the company's temporary base path with "." plus the
        // client-supplied extension appended.
        String tmpPath = tmpBasePath + "." + extension;

        // The extension is checked before anything is written, so a value that would change the
        // target directory is refused with isOK "N".
        if (!isFileNameWithExtension(tmpBasePath, extension)) {
            logger.error("invalid file extension");
            return response.toString();
        }

        try {
            if (fileContent != null) {
                Files.write(Paths.get(tmpPath), fileContent);
            }
        } catch (IOException ioe) {
            logger.error("Unable to get binary content of file", ioe);
            return response.toString();
        }

        File tmpFile = new File(tmpPath);

        // The size limit is checked after the bytes are written to disk. An oversized file is
        // deleted, and a failed delete is not reported.
        if (tmpFile.length() > app.getMaxAttachmentSize()) {
            logger.error("file size is too big");
            if (tmpFile.delete()) {
                logger.debug("tmp file deleted");
            }

            return response.toString();
        }

        // The temporary file and extension go to userIF for storage, and the stored path is read
        // back to return to the client.
        this.userIF.setUmSignatureFile(company, userKey, signatureNumber, tmpFile, extension);
        response.put("path", this.userIF.getUmSignatureFile(company, userKey, signatureNumber));
        response.put("isOK", "Y");
        return response.toString();
    }

    @GET
    @Path("/user/myReport/{company_key: [0-9]*}/{user_key: [0-9]*}")
    public String loadReports(@PathParam("company_key") int companyKey,
                              @PathParam("user_key") int userKey) throws ServerException {
        JSONObject response = new JSONObject();
        response.put("isOK", "N");

        Company company = companyIF.findCompany(companyKey);
        // The user lookup sits outside the try, so its ServerException reaches the caller instead
        // of becoming an errorMsg.
        User user = userIF.getUserByUserKey(company, userKey);
        CtuResourceBundle rb = user.getResourceBundle();
        try {
            List resourceReportList = this.resourceReportIF.loadAllResourceReports(companyKey, userKey);
            List marsReportList = this.marsIF.loadAllMarsReports(companyKey, userKey);
            List taskReportList = this.taskReportIF.loadAllTaskReports(companyKey, userKey);
            String sourceName = "";
            JSONObject resultObject;
            // Reports from three sources are merged into one array. Each entry carries
            // source_name, a source_type of "resource", "mars" or "task", report_name and
            // report_key.
            JSONArray result = new JSONArray();

            for (ResourceReport resourceReport : (List<ResourceReport>) resourceReportList) {
                // The report set number picks the localized label shown as source_name.
                switch (resourceReport.getReportSet()) {
                    case 0: {
                        sourceName = rb.getString("wm.label.title.proj_tasks_statistics_report");
                        break;
                    }
                    case 1: {
                        sourceName = rb.getString("wm.label.title.pr_statistics");
                        break;
                    }
                    case 2: {
                        sourceName = rb.getString("wm.label.title.org_res_type_statistics");
                        break;
                    }
                    case 3: {
                        sourceName = rb.getString("wm.label.title.hr_input_statistics");
                        break;
                    }
                    case 5: {
                        sourceName = rb.getString("wm.label.cross_projects_schedule_report.3");
                        break;
                    }
                    case 6:{
                        sourceName = rb.getString("wm.label.title.rr_project_time_report");
                    }
                }
                resultObject = new JSONObject();
                resultObject.put("source_name", sourceName);
                resultObject.put("source_type", "resource");
                resultObject.put("report_name", resourceReport.getReportName());
                resultObject.put("report_key", resourceReport.getReportKey());
                result.put(resultObject);
            }

            for (MarsReport marsReport : (List<MarsReport>) marsReportList) {
                // Mars reports are labelled by report type, using the 5, 6 and 7 label keys.
                switch (marsReport.getReportType()) {
                    case 5: {
                        sourceName = rb.getString("wm.label.mars_report_type.5");
                        break;
                    }
                    case 6: {
                        sourceName = rb.getString("wm.label.mars_report_type.6");
                        break;
                    }
                    case 7: {
                        sourceName = rb.getString("wm.label.mars_report_type.7");
                        break;
                    }
                }
                resultObject = new JSONObject();
                resultObject.put("source_name", sourceName);
                resultObject.put("source_type", "mars");
                resultObject.put("report_name", marsReport.getReportName());
                resultObject.put("report_key", marsReport.getReportKey());
                result.put(resultObject);
            }

            for (TaskReport taskReport : (List<TaskReport>) taskReportList) {
                int projObjKey = taskReport.getProjObjKey();
                // Task reports use their project's name as source_name, which costs one project
                // lookup per task report.
                ProjectBase projectBase = this.projectIF.getProjectBase(companyKey, projObjKey);

                resultObject = new JSONObject();
                resultObject.put("source_name", projectBase.getProjName());
                resultObject.put("source_type", "task");
                resultObject.put("report_name", taskReport.getReportName());
                resultObject.put("report_key", taskReport.getReportKey());
                result.put(resultObject);
            }

            response.put("result", result);
            response.put("isOK", "Y");
        } catch (Exception e) {
            logger.error("load Reports fail", e);
            // On failure isOK stays "N" and the exception itself is added under errorMsg; the
            // result array is not included.
            response.put("errorMsg", e);
        }
        return response.toString();
    }

    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @Path("/user/updateReports/{company_key: [0-9]*}/{user_key: [0-9]*}")
    public String updateReports(@PathParam("company_key") int companyKey,
                                @PathParam("user_key") int userKey,
                                String jsonBody) throws ServerException {
        // The body must be a JSON object with target_user_key and a "datas" array. A parse failure
        // here throws outside any catch.
        JSONObject request = new JSONObject(jsonBody);
        JSONObject response = new JSONObject();
        response.put("isOK", "N");

        Company company = this.companyIF.findCompany(companyKey);
        User user = this.userIF.getUserByUserKey(company, userKey);
        CtuResourceBundle rb = user.getResourceBundle();

        int targetUserKey = request.getInt("target_user_key");
        // Checks run in order: a positive target key, an existing target user, then a target that
        // is not archived. Each failure returns isOK "N" with a localized errorMsg, and no report
        // is touched.
        if (targetUserKey <= 0) {
            response.put("errorMsg", rb.getString("msg.error.rm_obs.target.user.choose.one"));
            return response.toString();
        }
        User targetUser = userIF.getUserByUserKey(company, targetUserKey);
        if (targetUser == null) {
            response.put("errorMsg", rb.getString("msg.error.rm_obs.target.user.isNull"));
            return response.toString();
        }

        if (targetUser.isArchived()) {
            response.put("errorMsg", rb.getString("msg.error.rm_obs.target.user.isArchived"));
            return response.toString();
        }

        // Each element of datas must be an object holding source_type and a report_keys array.
        // Unknown source types are skipped silently.
        JSONArray datas = (JSONArray) request.get("datas");

        List reportKeysForUpdateResourceReport = new ArrayList();
        List reportKeysForUpdateMarsReport = new ArrayList();
        List reportKeysForUpdateTaskReport = new ArrayList();
        for (Object obj : datas) {
            JSONObject dataObj = (JSONObject) obj;
            String sourceType = dataObj.getString("source_type");
            JSONArray reportKeys = (JSONArray) dataObj.get("report_keys");
            switch (sourceType) {
                case "resource": {
                    // For resource reports, and only when keys are given, the target must either
                    // be able to view human-resource reports or manage at least one project in the
                    // company. Otherwise the whole request is rejected before any update.
                    if (reportKeys.length() > 0 && !this.resourceReportIF.isUserCanViewHumanResporceReport(targetUser) && this.projectIF.getProjectsByUserCanManage(companyKey, targetUser).isEmpty()) {
                        response.put("errorMsg", rb.getString("msg.error.rm_obs.user.has.insufficient.permissions"));
                        return response.toString();
                    }
                    for (int i = 0; i < reportKeys.length(); i++) {
                        reportKeysForUpdateResourceReport.add(reportKeys.getInt(i));
                    }
                    break;
                }
                case "mars": {
                    for (int i = 0; i < reportKeys.length(); i++) {
                        reportKeysForUpdateMarsReport.add(reportKeys.getInt(i));
                    }
                    break;
                }
                case "task": {
                    for (int i = 0; i < reportKeys.length(); i++) {
                        reportKeysForUpdateTaskReport.add(reportKeys.getInt(i));
                    }
                    break;
                }
            }
        }
        try {
            // Keys are applied in three batch calls in a fixed order: resource, then mars, then
            // task. Each call receives a list even when it is empty. An exception from any of them
            // gives the generic failure message with isOK "N".
            this.resourceReportIF.batchUpdateResourceReport(companyKey, userKey, targetUserKey, reportKeysForUpdateResourceReport);
            this.marsIF.batchUpdateMarsReport(companyKey, userKey, targetUserKey, reportKeysForUpdateMarsReport);
            this.taskReportIF.batchUpdateTaskReport(companyKey, userKey, targetUserKey, reportKeysForUpdateTaskReport);
            response.put("isOK", "Y");
        } catch (Exception e) {
            logger.error("update Reports fail", e);
            response.put("errorMsg", rb.getString("msg.error.rm_obs.update.user.of.reports.fail"));
        }
        return response.toString();
    }
}

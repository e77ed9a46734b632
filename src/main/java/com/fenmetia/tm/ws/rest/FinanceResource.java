/*
 * Exposes the finance features over JAX-RS under /finance/v1: project, revenue and expense
 * queries, saving and archiving records, customer, vendor and log lists, attachments, report data,
 * Excel exports, and batch-creation templates and uploads. Most handlers resolve a Company from
 * companyKey and then a User from userKey, delegate to financeIF or financeReportIF, and serialize
 * the result with Jackson, Gson or org.json. Mutating and report endpoints return a JSON envelope
 * whose isOK starts as "N" and becomes "Y" only after the delegate call returns. List queries
 * return an empty JSON array on any failure, and binary downloads return a 500 with no body.
 * Shared flows take small callback interfaces, so the revenue and expense variants differ only in
 * the delegate they pass.
 */
package com.fenmetia.tm.ws.rest;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.FinanceAttachment;
import com.fenmetia.tm.data.FinanceRecord;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.FinanceIF;
import com.fenmetia.tm.server.FinanceReportIF;
import com.fenmetia.tm.servlet.TMWMUtil;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.inject.Singleton;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.poi.ss.usermodel.Workbook;
import org.glassfish.jersey.media.multipart.FormDataBodyPart;
import org.glassfish.jersey.media.multipart.FormDataContentDisposition;
import org.glassfish.jersey.media.multipart.FormDataParam;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * A single instance serves every request, so the injected services and the mapper below are shared
 * by all concurrent calls and must not hold per-request state.
 */
@Path("/finance/v1")
@Produces(MediaType.APPLICATION_JSON)
@Singleton
public class FinanceResource extends ResourceBase {
    private static final Logger logger = LoggerFactory.getLogger(FinanceResource.class);
    @Autowired
    private FinanceIF financeIF;
    @Autowired
    private FinanceReportIF financeReportIF;
    /**
     * Jackson serializes the project, revenue, expense, log, attachment and saved-record results,
     * while the customer, vendor and report lists go through Gson, so each endpoint's field
     * rendering follows the library that produced it.
     */
    private final ObjectMapper objectMapper = new ObjectMapper();
    private static final Map<String, String> FINANCE_REPORT_NAME;

    static {
        // Maps the report id query value to a resource-bundle key for the Excel file title; for
        // example "income-difference" gives the income_difference label key, and an unknown id is
        // resolved to the default key by getOrDefault at the call site.
        FINANCE_REPORT_NAME = Map.of(
                "default","wm.label.finance_management_report.default",
                "income-difference","wm.label.finance_management_report.income_difference",
                "expenditure-variance","wm.label.finance_management_report.expenditure_variance");
    }

    /**
     * A missing companyKey binds as 0 because the parameter is a primitive int. Archived projects
     * are included only when showArchived is exactly "Y", so "y" counts as "N", unlike the revenue
     * and expense queries, which ignore case.
     */
    @GET
    @Path("/projects")
    public String getProjects(@QueryParam("companyKey") int companyKey,
                                       @QueryParam("showArchived") @DefaultValue("N") String flag) {
        try {
            List result = financeIF.queryProjects(companyKey, "Y".equals(flag));
            return objectMapper.writeValueAsString(result);
        } catch (Exception e) {
            logger.error("fail to query projects", e);
        }

        return new JSONArray().toString();
    }

    /**
     * Overloads getProjects by parameter list on a separate path; it has no archive flag and
     * returns only the projects financeIF classes as non-virtual.
     */
    @GET
    @Path("/projects/nonvirtual")
    public String getProjects(@QueryParam("companyKey") int companyKey) {
        try {
            List result = financeIF.queryNonVirtualProjects(companyKey);
            return objectMapper.writeValueAsString(result);
        } catch (Exception e) {
            logger.error("fail to query non-virtual projects", e);
        }

        return new JSONArray().toString();
    }

    /**
     * Puts the exception's toString, meaning its class name and message, as a one-element array
     * under "msg". It leaves isOK untouched, so callers must have set it to "N" beforehand.
     */
    private void handleException(JSONObject response, Exception e) {
        JSONArray msg = new JSONArray();
        msg.put(e.toString());
        response.put("msg", msg);
    }

    /**
     * The record-specific create-or-update step; it receives the resolved user and the whole
     * parsed body, including companyKey and userKey.
     */
    private interface SaveCallback {
        FinanceRecord save(User currentUser, JSONObject newRecord) throws ValidationException;
    }

    /**
     * The body must carry integer companyKey and userKey fields. If either is missing, getInt
     * throws a JSONException, which lands in the generic catch and reports the exception text
     * under msg.
     */
    protected String save(String data, SaveCallback callback) {
        JSONObject response = new JSONObject();
        response.put("isOK", "N");
        try {
            JSONObject obj = new JSONObject(data);
            Company company = companyIF.findCompany(obj.getInt("companyKey"));
            User currentUser = userIF.getUserByUserKey(company, obj.getInt("userKey"));

            FinanceRecord createdRecord = callback.save(currentUser, obj);

            // The record is written to a Jackson string and reparsed, so "data" nests as a JSON
            // object rather than as an escaped string.
            response.put("data", new JSONObject(objectMapper.writeValueAsString(createdRecord)));
            response.put("isOK", "Y");
        } catch (ValidationException ve) {
            try {
                JSONObject obj = new JSONObject(data);
                Company company = companyIF.findCompany(obj.getInt("companyKey"));
                User currentUser = userIF.getUserByUserKey(company, obj.getInt("userKey"));
                // If the lookup above fails, the empty catch leaves isOK as "N" with no msg and
                // nothing is logged.
                response.put("msg", TMWMUtil.produceValidationExceptionMessages(currentUser.getResourceBundle(), ve));
            } catch (Exception ignored) {
            }
        } catch (Exception e) {
            handleException(response, e);
            logger.error("fail to save finance record", e);
        }

        return response.toString();
    }

    /**
     * Applies one archived flag to every key in the set on behalf of the user.
     */
    private interface ArchiveCallback {
        void setArchive(Set<Integer> objKeys, boolean archived, User currentUser);
    }

    /**
     * Expects a body such as {"companyKey":1,"userKey":2,"objKeys":[5,7],"archived":true}. A
     * missing field or a non-integer key throws into the catch, which reports the exception text.
     */
    protected String archiveRecord(String data, ArchiveCallback callback) {
        JSONObject response = new JSONObject();
        response.put("isOK", "N");
        try {
            JSONObject obj = new JSONObject(data);
            Company company = companyIF.findCompany(obj.getInt("companyKey"));
            User currentUser = userIF.getUserByUserKey(company, obj.getInt("userKey"));

            // A set drops repeated keys, so objKeys [5,5,7] becomes {5,7}. An empty array still
            // reaches the callback, with an empty set.
            Set<Integer> objKeys = new HashSet<>();
            JSONArray jsonObjKeys = obj.getJSONArray("objKeys");
            for (int i = 0; i < jsonObjKeys.length(); i++) {
                objKeys.add(jsonObjKeys.getInt(i));
            }
            callback.setArchive(objKeys, obj.getBoolean("archived"), currentUser);

            response.put("isOK", "Y");
        } catch (Exception e) {
            handleException(response, e);

            logger.error("fail to archive finance record", e);
        }

        return response.toString();
    }

    /**
     * t is epoch milliseconds turned into a Timestamp; when omitted it binds as 0, the 1970 epoch.
     * Unlike save, no user is resolved, and the query is scoped only by company and project.
     */
    @GET
    @Path("/revenue")
    public String getRevenue(@QueryParam("companyKey") int companyKey,
                                      @QueryParam("projObjKey") int projObjKey,
                                      @QueryParam("showArchived") @DefaultValue("N") String showArchived,
                                      @QueryParam("t") long t) {
        try {
            // showArchived is compared ignoring case here, so "y" and "Y" both include archived
            // rows.
            List result = financeIF.queryRevenue(companyKey, projObjKey, "Y".equalsIgnoreCase(showArchived), new Timestamp(t));
            return objectMapper.writeValueAsString(result);
        } catch (Exception e) {
            logger.error("fail to query revenue", e);
        }

        return new JSONArray().toString();
    }

    @POST
    @Path("/revenue")
    public String saveRevenue(String data) {
        // The lambda adapts saveRevenue to SaveCallback, so save handles parsing, user lookup,
        // serialization and validation messages.
        return save(data, (currentUser, obj) -> financeIF.saveRevenue(currentUser, obj));
    }

    @POST
    @Path("/revenue/archive")
    public String archiveRevenue(String data) {
        // Reuses archiveRecord's parsing of objKeys and archived; only the delegate differs from
        // the expense variant.
        return archiveRecord(data, (objKeys, archived, currentUser) -> financeIF.archiveRevenue(objKeys, archived, currentUser));
    }

    @GET
    @Path("/expense")
    public String getExpense(@QueryParam("companyKey") int companyKey,
                                      @QueryParam("projObjKey") int projObjKey,
                                      @QueryParam("showArchived") @DefaultValue("N") String showArchived,
                                      @QueryParam("t") long t) {
        try {
            // Mirrors getRevenue: same parameters, same Timestamp conversion from t and the same
            // case-insensitive archive flag.
            List result = financeIF.queryExpense(companyKey, projObjKey, "Y".equalsIgnoreCase(showArchived), new Timestamp(t));
            return objectMapper.writeValueAsString(result);
        } catch (Exception e) {
            logger.error("fail to query expense", e);
        }

        return new JSONArray().toString();
    }

    @POST
    @Path("/expense")
    public String saveExpense(String data) {
        // Same save flow as revenue; the submitted JSON is handed unchanged to saveExpense.
        return save(data, (currentUser, obj) -> financeIF.saveExpense(currentUser, obj));
    }

    @POST
    @Path("/expense/archive")
    public String archiveExpense(String data) {
        // Same archive envelope as revenue, routed to archiveExpense.
        return archiveRecord(data, (objKeys, archived, currentUser) -> financeIF.archiveExpense(objKeys, archived, currentUser));
    }

    @GET
    @Path("/customers")
    public String getCustomers(@QueryParam("companyKey") int companyKey) {
        try {
            // A new Gson is built on each call. Customers are serialized with Gson rather than the
            // shared Jackson mapper.
            List result = financeIF.loadCustomers(companyKey);

            Gson gson = new Gson();

            return gson.toJson(result);
        } catch (Exception e) {
            logger.error("fail to load customer", e);
        }

        return new JSONArray().toString();
    }
    @GET
    @Path("/vendors")
    public String getVendors(@QueryParam("companyKey") int companyKey) {
        try {
            // Same shape as getCustomers: Gson output on success, "[]" after any logged failure.
            List result = financeIF.loadVendors(companyKey);

            Gson gson = new Gson();

            return gson.toJson(result);
        } catch (Exception e) {
            logger.error("fail to load vendors", e);
        }

        return new JSONArray().toString();
    }

    @GET
    @Path("/logs")
    public String getLog(@QueryParam("companyKey") int companyKey, @QueryParam("financeObjKey") int financeObjKey) {
        try {
            // Loads the log entries for one finance object within the company; there is no user
            // check.
            List result = financeIF.loadLogs(companyKey, financeObjKey);

            return objectMapper.writeValueAsString(result);
        } catch (Exception e) {
            logger.error("fail to load logs", e);
        }

        return new JSONArray().toString();
    }

    @GET
    @Path("/attachments/get")
    public String getAttachments(@QueryParam("companyKey") int companyKey, @QueryParam("parentObjKey") int parentObjKey) {
        try {
            // Lists the attachments of one parent object. The log text on failure reads like an
            // upload error, so search for that message when tracing this endpoint.
            List attachmentList = financeIF.queryAttachments(companyKey, parentObjKey);
            return objectMapper.writeValueAsString(attachmentList);
        } catch (Exception e) {
            logger.error("fail to upload attachment", e);
        }

        return new JSONArray().toString();
    }

    @POST
    @Path("/attachment/upload")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    public String uploadAttachment(@FormDataParam("companyKey") int companyKey,
                                   @FormDataParam("userKey") int userKey,
                                   @FormDataParam("parentObjKey") int parentObjKey,
                                   @FormDataParam("file") InputStream uploadedInputStream,
                                   @FormDataParam("file") FormDataContentDisposition fileDetail,
                                   @FormDataParam("file") FormDataBodyPart fileBody) {
        JSONObject response = new JSONObject();
        response.put("isOK", "N");
        try {
            logger.info("file detail: {} {} {} {}", fileDetail.getFileName(), fileDetail.getName(),
                    fileBody.getName(), fileBody.getMediaType());

            Company company = companyIF.findCompany(companyKey);
            User currentUser = userIF.getUserByUserKey(company, userKey);

            Optional<FinanceAttachment> result = financeIF.createAttachment(company, currentUser, parentObjKey,
                    uploadedInputStream, fileDetail, fileBody);

            // The parent's last-modified time is touched only when an attachment was created. An
            // empty Optional leaves isOK "N" with no msg, and exceptions here are only logged,
            // never reported under msg.
            if (result.isPresent()) {
                financeIF.updateLastModifiedAt(company, currentUser, parentObjKey);
                response.put("data", new JSONObject(objectMapper.writeValueAsString(result.get())));
                response.put("isOK", "Y");
            }
        } catch (Exception e) {
            logger.error("fail to upload attachment", e);
        }

        return response.toString();
    }

    @POST
    @Path("/attachment/url")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    public String saveAttachmentUrl(@FormDataParam("companyKey") int companyKey,
                                   @FormDataParam("userKey") int userKey,
                                   @FormDataParam("parentObjKey") int parentObjKey,
                                   @FormDataParam("name") String name,
                                   @FormDataParam("contentUrl") String contentUrl) {
        JSONObject response = new JSONObject();
        response.put("isOK", "N");
        try {

            Company company = companyIF.findCompany(companyKey);
            User currentUser = userIF.getUserByUserKey(company, userKey);

            Optional<FinanceAttachment> result = financeIF.createAttachment(company, currentUser, parentObjKey,
                    name, contentUrl);

            if (result.isPresent()) {
                response.put("data", new JSONObject(objectMapper.writeValueAsString(result.get())));
                response.put("isOK", "Y");
            }
        } catch (Exception e) {
            logger.error("fail to upload attachment", e);
        }

        return response.toString();
    }

    @DELETE
    @Path("/attachment/delete")
    public String deleteAttachment(@QueryParam("companyKey") int companyKey,
                                   @QueryParam("userKey") int userKey,
                                   @QueryParam("attachmentObjKey") int attachmentObjKey) {
        JSONObject response = new JSONObject();
        response.put("isOK", "N");
        try {
            financeIF.deleteAttachment(companyKey, userKey, attachmentObjKey);
            response.put("isOK", "Y");
        } catch (Exception e) {
            logger.error("fail to upload attachment", e);
        }

        return response.toString();
    }

    @GET
    @Path("/attachment/download")
    public final Response getAttachment(@QueryParam("companyKey") int companyKey,
                                        @QueryParam("attachmentObjKey") int attachmentObjKey) {
        try {
            Company company = companyIF.findCompany(companyKey);
            Optional<FinanceAttachment> queryResult = financeIF.getAttachment(attachmentObjKey);

            // type 1 marks an uploaded file, other types are links
            if (queryResult.isPresent() && queryResult.get().getType() == 1) {
                FinanceAttachment attachment = queryResult.get();
                File file = financeIF.getAttachmentFile(company, attachmentObjKey);
                if (file.exists()) {
                    StringBuilder sb = new StringBuilder();
                    // MediaType.valueOf throws IllegalArgumentException on a malformed stored MIME
                    // type, which ends in the 500 below.
                    MediaType mediaType = MediaType.valueOf(attachment.getMimeType());
                    // URLEncoder form-encodes spaces as '+', so they are rewritten to %20; "Q1
                    // report.pdf" becomes "Q1%20report.pdf". The same encoded value fills both the
                    // plain filename and the UTF-8 filename* parameter.
                    String encodedName = URLEncoder.encode(attachment.getFileName(), StandardCharsets.UTF_8)
                            .replace("+", "%20");
                    sb.append("attachment; filename=\"").append(encodedName)
                            .append("\"; filename*=UTF-8''").append(encodedName);
                    // The whole file is read into memory before the response is built, so large
                    // attachments are held as one byte array.
                    byte[] data = Files.readAllBytes(file.toPath());
                    Response.ResponseBuilder response = Response.ok((Object) data);
                    response.header("Content-Disposition", sb.toString()).type(mediaType);
                    return response.build();
                }
            }
        } catch (Exception e) {
            logger.error("Fail to get attachment", e);
        }

        Response.ResponseBuilder response = Response.serverError();
        return response.build();
    }

    /**
     * q is passed through unparsed to the report service. On any failure the envelope keeps isOK
     * "N" with no msg.
     */
    @GET
    @Path("/numericReport")
    public String getNumericReportData(@QueryParam("companyKey") int companyKey,
                                       @QueryParam("userKey") int userKey,
                                       @QueryParam("q") String q) {
        JSONObject response = new JSONObject();
        response.put("isOK", "N");
        try {
            Company company = companyIF.findCompany(companyKey);
            User currentUser = userIF.getUserByUserKey(company, userKey);

            // The six raw lists start empty, and whatever prepareNumericReportData adds to them is
            // what the response carries. Their argument order must match the service signature,
            // because swapping two raw Lists still compiles.
            List descriptions = new ArrayList<>();
            List headers = new ArrayList<>();
            List data = new ArrayList<>();
            List displayColumns = new ArrayList<>();
            List displayRowNames = new ArrayList<>();
            List displayRowKeys = new ArrayList<>();

            // Capturing the time once gives the report service a single "now" for all its
            // calculations.
            Timestamp currentTime = new Timestamp(System.currentTimeMillis());

            financeReportIF.prepareNumericReportData(currentUser, q, currentTime, descriptions, headers, data,
                    displayColumns, displayRowNames, displayRowKeys);

            Gson gson = new Gson();

            // Each list goes through Gson and is reparsed as a JSONArray, so it nests as an array
            // rather than as a string.
            response.put("descriptions", new JSONArray(gson.toJson(descriptions)));
            response.put("headers", new JSONArray(gson.toJson(headers)));
            response.put("data", new JSONArray(gson.toJson(data)));
            response.put("displayColumns", new JSONArray(gson.toJson(displayColumns)));
            response.put("displayRowNames", new JSONArray(gson.toJson(displayRowNames)));
            response.put("displayRowKeys", new JSONArray(gson.toJson(displayRowKeys)));

            response.put("isOK", "Y");
        } catch (Exception e) {
            logger.error("fail to get report data", e);
        }

        return response.toString();
    }

    @GET
    @Path("/comparisonReport")
    public String getComparisonReportData(@QueryParam("companyKey") int companyKey,
                                          @QueryParam("userKey") int userKey,
                                          @QueryParam("q") String q) {
        JSONObject response = new JSONObject();
        response.put("isOK", "N");
        try {
            Company company = companyIF.findCompany(companyKey);
            User currentUser = userIF.getUserByUserKey(company, userKey);

            List data = new ArrayList<>();
            List descriptions = new ArrayList<>();
            List displayColumns = new ArrayList<>();
            List displayColumnNames = new ArrayList<>();

            Timestamp currentTime = new Timestamp(System.currentTimeMillis());

            // This call takes data before descriptions, the opposite order from the numeric
            // report. A mix-up compiles and only shows as swapped fields in the output.
            financeReportIF.prepareComparisonReportData(currentUser, q, currentTime, data, descriptions, displayColumns,
                    displayColumnNames);

            Gson gson = new Gson();

            response.put("descriptions", new JSONArray(gson.toJson(descriptions)));
            response.put("data", new JSONArray(gson.toJson(data)));
            response.put("displayColumns", new JSONArray(gson.toJson(displayColumns)));
            response.put("displayColumnNames", new JSONArray(gson.toJson(displayColumnNames)));

            response.put("isOK", "Y");
        } catch (Exception e) {
            logger.error("fail to get report data", e);
        }

        return response.toString();
    }

    /**
     * Produces the localized base file name, including the extension, from the current user's
     * bundle.
     */
    interface ReportNameBuilder {
        String build(CtuResourceBundle rb);
    }

    /**
     * Builds the workbook for the resolved user; IOException is declared so the builders can
     * propagate it to the generic catch.
     */
    interface ReportExcelBuilder {
        Workbook build(User currentUser) throws IOException;
    }

    /**
     * Resolves the user, builds the workbook, writes it fully into memory and returns it with an
     * Excel content type. The try-with-resources closes the workbook after writing, and any
     * exception, including a missing bundle key, becomes an empty 500.
     */
    protected Response createReportExcelResponse(int companyKey,
                                                 int userKey,
                                                 ReportNameBuilder nameBuilder,
                                                 ReportExcelBuilder excelBuilder) {
        try {
            Company company = companyIF.findCompany(companyKey);
            User currentUser = userIF.getUserByUserKey(company, userKey);

            try (Workbook workbook = excelBuilder.build(currentUser)) {

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                workbook.write(baos);
                byte[] bytes = baos.toByteArray();

                CtuResourceBundle rb = currentUser.getResourceBundle();
                // The name is encoded the same way as attachment downloads, so spaces become %20.
                String excelFileName = URLEncoder.encode(nameBuilder.build(rb), StandardCharsets.UTF_8)
                        .replace("+", "%20");
                Response.ResponseBuilder builder = Response.ok((Object)baos.toByteArray());
                // Unlike the attachment download, the header is just "filename=..." with no
                // disposition type, quotes or filename* parameter.
                builder.header("Content-Disposition", String.format("filename=%s", excelFileName))
                        .type("application/vnd.ms-excel");
                return builder.build();
            }
        } catch (Exception e) {
            logger.error("fail to load report data", e);
            return Response.serverError().build();
        }
    }

    @GET
    @Path("/numericReport/excel")
    public Response getNumericReportExcel(@QueryParam("companyKey") int companyKey,
                                          @QueryParam("userKey") int userKey,
                                          @QueryParam("id") @DefaultValue("default") String id,
                                          @QueryParam("q") String q) {
        // id selects the title key through FINANCE_REPORT_NAME and is also passed raw to
        // createNumericReportExcel. "expenditure-variance" yields "<localized variance
        // title>.xls", while an unknown id gets the default title but still reaches the builder
        // unchanged.
        return createReportExcelResponse(companyKey, userKey, rb -> String.format("%s.xls",
                rb.getString(FINANCE_REPORT_NAME.getOrDefault(id, "wm.label.finance_management_report.default"))),
                current -> {
                    // The timestamp is taken inside the lambda, after the user lookup in
                    // createReportExcelResponse.
                    Timestamp currentTime = new Timestamp(System.currentTimeMillis());
                    return financeReportIF.createNumericReportExcel(current, q, currentTime, id);
                });
    }

    @GET
    @Path("/comparisonReport/excel")
    public Response getComparisonReportExcel(@QueryParam("companyKey") int companyKey,
                                             @QueryParam("userKey") int userKey,
                                             @QueryParam("type") @DefaultValue("revenue") String type,
                                             @QueryParam("q") String q) {
        // The title key is built from the raw type, so "revenue" gives
        // wm.label.finance.report.title.revenue_detail.
        return createReportExcelResponse(companyKey, userKey, rb -> String.format("%s.xls",
                rb.getString(String.format("wm.label.finance.report.title.%s_detail", type))),
                current -> {
                    Timestamp currentTime = new Timestamp(System.currentTimeMillis());
                    return financeReportIF.createComparisonReportExcel(current, q, currentTime,
                            "expense".equals(type) ? FinanceReportIF.ComparisonReportType.EXPENSE : FinanceReportIF.ComparisonReportType.REVENUE);
                });
    }

    @POST
    @Path("/financeProj/save")
    @Consumes(MediaType.APPLICATION_JSON)
    public String saveFinanceProj(@QueryParam("companyKey") int companyKey,
                                  @QueryParam("userKey") int userKey,
                                      String newFinanceProj) {
        JSONObject response = new JSONObject();
        response.put("isOK", "N");
        try {
            Company company = companyIF.findCompany(companyKey);
            User currentUser = userIF.getUserByUserKey(company, userKey);

            int financeObjKey = financeIF.saveFinanceProj(company, currentUser, newFinanceProj);

            response.put("isOK", "Y");
            response.put("financeObjKey", financeObjKey);
        } catch (ValidationException ve) {
            try {
                Company company = companyIF.findCompany(companyKey);
                User currentUser = userIF.getUserByUserKey(company, userKey);

                response.put("msg", TMWMUtil.produceValidationExceptionMessages(currentUser.getResourceBundle(), ve));
            } catch (Exception ignored) {
            }
        } catch (Exception e) {
            logger.error("fail to create finance proj", e);
        }

        return response.toString();
    }

    private interface LoadBatchCreateExcel {
        Workbook load(User currentUser) throws IOException;
    }

    /**
     * Same buffering and closing as createReportExcelResponse, but the download name is always
     * sample.xls and no bundle lookup happens.
     */
    protected Response getBatchCreateExcel(int companyKey, int userKey, LoadBatchCreateExcel loader) {
        try {
            Company company = companyIF.findCompany(companyKey);
            User currentUser = userIF.getUserByUserKey(company, userKey);

            try (Workbook workbook = loader.load(currentUser)) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                workbook.write(baos);
                byte[] bytes = baos.toByteArray();

                Response.ResponseBuilder builder = Response.ok((Object)baos.toByteArray());
                builder.header("Content-Disposition", String.format("filename=%s", "sample.xls"))
                        .type("application/vnd.ms-excel");
                return builder.build();

            }
        } catch (Exception e) {
            logger.error("fail to create batch create excel", e);
            return Response.serverError().build();
        }
    }

    @GET
    @Path("/revenue/batch/create/excel")
    public Response getBatchCreateRevenueExcel(@QueryParam("companyKey") int companyKey, @QueryParam("userKey") int userKey) {
        // The method reference fits LoadBatchCreateExcel because templateForBatchCreateRevenue
        // takes the User and returns a Workbook.
        return getBatchCreateExcel(companyKey, userKey, financeIF::templateForBatchCreateRevenue);
    }

    @GET
    @Path("/expense/batch/create/excel")
    public Response getBatchCreateExpenseExcel(@QueryParam("companyKey") int companyKey, @QueryParam("userKey") int userKey) {
        // Identical flow to the revenue template, with the expense template delegate.
        return getBatchCreateExcel(companyKey, userKey, financeIF::templateForBatchCreateExpense);
    }

    /**
     * Consumes the uploaded spreadsheet stream and creates records under the given project and
     * parent for the user; a ValidationException reports the validation messages.
     */
    private interface BatchCreator {
        void batchCreate(InputStream uploadedInputStream,
                            int projObjKey,
                            int parentObjKey,
                            User currentUser) throws ValidationException;
    }

    /**
     * The stream is handed to the creator as-is and is not closed here. projObjKey and
     * parentObjKey are only passed through.
     */
    protected String batchCreate(InputStream uploadedInputStream,
                                 int companyKey,
                                 int userKey,
                                 int projObjKey,
                                 int parentObjKey,
                                 BatchCreator creator) {
        JSONObject response = new JSONObject();
        response.put("isOK", "N");
        try {
            Company company = companyIF.findCompany(companyKey);
            User currentUser = userIF.getUserByUserKey(company, userKey);

            creator.batchCreate(uploadedInputStream, projObjKey, parentObjKey, currentUser);

            response.put("isOK", "Y");
        }  catch (ValidationException ve) {
            try {
                Company company = companyIF.findCompany(companyKey);
                User currentUser = userIF.getUserByUserKey(company, userKey);

                response.put("msg", TMWMUtil.produceValidationExceptionMessages(currentUser.getResourceBundle(), ve));
            } catch (Exception ignored) {
            }
        } catch (Exception e) {
            logger.error("fail to batch create record", e);
        }

        return response.toString();
    }

    @POST
    @Path("/revenue/batch/create")
    public String batchCreateRevenue(@FormDataParam("companyKey") int companyKey,
                                    @FormDataParam("userKey") int userKey,
                                    @FormDataParam("projObjKey") int projObjKey,
                                    @FormDataParam("parentObjKey") int parentObjKey,
                                    @FormDataParam("file") InputStream uploadedInputStream) {
        // The keys and the file are read from form fields, and batchCreateRevenue is adapted to
        // BatchCreator by method reference.
        return batchCreate(uploadedInputStream, companyKey, userKey, projObjKey, parentObjKey,
                financeIF::batchCreateRevenue);
    }

    @POST
    @Path("/expense/batch/create")
    public String batchCreateExpense(@FormDataParam("companyKey") int companyKey,
                                    @FormDataParam("userKey") int userKey,
                                    @FormDataParam("projObjKey") int projObjKey,
                                    @FormDataParam("parentObjKey") int parentObjKey,
                                    @FormDataParam("file") InputStream uploadedInputStream) {
        // Same envelope and error handling as the revenue batch upload, delegating to
        // batchCreateExpense.
        return batchCreate(uploadedInputStream, companyKey, userKey, projObjKey, parentObjKey,
                financeIF::batchCreateExpense);
    }
}

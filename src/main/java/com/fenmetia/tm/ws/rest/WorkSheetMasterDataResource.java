/*
 * Serves the worksheet app's master data as JSON REST endpoints. It covers attribute definitions,
 * loading, creating and updating records, access members, XLS batch download and upload,
 * archiving, grouping, ordering and change history. Most endpoints resolve the company and user
 * from path keys, hand the work to the service objects, and serialize the result with a
 * per-request Jackson ObjectMapper. Failures are reported in three ways: some endpoints throw a
 * 500 WebApplicationException, some return TMWMUtil's JSON rendering of a ValidationException the
 * service filled, and the group and ordering endpoints return a small object whose "isOK" is "Y"
 * or "N", with an "error message" entry when the service call threw. The class keeps no state
 * besides its logger.
 */
package com.fenmetia.tm.ws.rest;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.HttpLanguage;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.MasterDataAccessMember;
import com.fenmetia.tm.data.MasterDataAttrBean;
import com.fenmetia.tm.data.MasterDataBase;
import com.fenmetia.tm.data.ModLog;
import com.fenmetia.tm.data.ModLogWS;
import com.fenmetia.tm.data.ProjAttributeDef;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkSheet;
import com.fenmetia.tm.data.WorkSheetAttribute;
import com.fenmetia.tm.data.WorkSheetSetting;
import com.fenmetia.tm.server.MasterDataBaseBean;
import com.fenmetia.tm.servlet.TMWMUtil;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javax.inject.Singleton;
import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.glassfish.jersey.media.multipart.FormDataContentDisposition;
import org.glassfish.jersey.media.multipart.FormDataParam;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Configurable;

/**
 * One instance handles every request, so each method keeps its working data in locals: the mapper,
 * the ValidationException and the resolved company and user. Responses default to JSON unless a
 * method returns a Response with another media type.
 */
@Configurable
@Singleton
@Path("/")
@Produces(MediaType.APPLICATION_JSON)
public class WorkSheetMasterDataResource extends ResourceBase {

    private static final Logger logger = LoggerFactory.getLogger(WorkSheetMasterDataResource.class);

    /**
     * Returns the attribute definitions for the user's master-data attribute list, in the order of
     * that list, each flagged with whether it is the worksheet's sorting attribute. Validation
     * failures and any other error become an HTTP 500 that carries the cause.
     */
    @GET
    @Path("/worksheetapp/masterdata/attribute/load/{company_key: [0-9]*}/{user_key: [0-9]*}/{workSheet_Obj_Key: [0-9]*}")
    public String findMasterDataAttribute(@PathParam("company_key") int companyKey, @PathParam("user_key") int userKey,
            @PathParam("workSheet_Obj_Key") int workSheetKey) {
        ObjectMapper objectMapper = new ObjectMapper();
        // With this off, a bean with no serializable properties is written as {} instead of making
        // writeValueAsString throw.
        objectMapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);

        try {
            long beginTime = System.currentTimeMillis();

            // These checks throw inside the try, so the catch below turns them into a 500 as well.
            // For example, company key 99 is rejected and 100 passes.
            if (userKey <= 0) {
                throw new ValidationException("user_key must exists");
            }

            if (companyKey < 100) {
                throw new ValidationException("company_key must be greater than 99");
            }

            // This list decides which refNos appear in the result and in what order. The
            // worksheet's attribute order list only supplies the matching definitions.
            List<MasterDataAttrBean> masterDataAttrBeanList = masterDataIF.getMasterDataAttrBeanList(companyKey, userKey, workSheetKey);

            Company company = companyIF.findCompany(companyKey);
            WorkSheet workSheet = workSheetIF.getWorkSheet(company, workSheetKey);
            WorkSheetAttribute workSheetAttribute = workSheet.getWorkSheetAttribute();
            WorkSheetSetting workSheetSetting = workSheet.getWorkSheetSetting();

            List<ProjAttributeDef> masterDataAttrOrderList = workSheetAttribute.getMasterDataAttrOrder();
            List<MasterDataAttrBeanWithExtraAttr> extraMasterDataAttrBeanList = new ArrayList<>();

            // For each bean, the first definition with the same refNo is wrapped and the inner
            // loop stops, so one bean yields at most one entry. Beans whose refNo has no
            // definition are dropped. For example, beans with refNos [3, 1] and definitions [1, 2,
            // 3] produce the definitions for 3 then 1.
            for (MasterDataAttrBean masterDataAttr : masterDataAttrBeanList) {
                int refNo = masterDataAttr.getRefNo();
                for (ProjAttributeDef masterDataAttrDef : masterDataAttrOrderList) {
                    if (masterDataAttrDef.getRefNo() == refNo) {
                        // The user is looked up again for each match, always with the same company
                        // and user key.
                        MasterDataAttrBeanWithExtraAttr extraMasterDataAttr = new MasterDataAttrBeanWithExtraAttr(workSheetAttribute,
                                masterDataAttrDef, userIF.getUserByUserKey(company, userKey), workSheetSetting);
                        // Only entries whose refNo equals the worksheet's master-data sorting
                        // index get true. For example, with sorting index 2, only the entry built
                        // from refNo 2 is flagged.
                        extraMasterDataAttr.setKeySort(refNo == workSheet.getWorkSheetBase().getMasterDataSortingIndex());
                        extraMasterDataAttrBeanList.add(extraMasterDataAttr);
                        break;
                    }
                }
            }

            long endTime = System.currentTimeMillis();

            // Logs the whole result list with the elapsed milliseconds.
            logger.info("result : {}, took: {} ", extraMasterDataAttrBeanList, endTime - beginTime);
            return objectMapper.writeValueAsString(extraMasterDataAttrBeanList);
        }
        catch (Exception e) {
            // Every exception, including the ValidationExceptions above, is rethrown as a 500 with
            // the original as cause.
            logger.debug("Fail to load master data access list, " + e);
            throw new WebApplicationException(e, Response.Status.INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * Passes the raw JSON body to the service, which either returns the created record or returns
     * null after adding messages to ve.
     */
    @POST
    @Path("worksheetapp/masterdata/create/{company_key: [0-9]*}/{user_key: [0-9]*}")
    @Consumes(MediaType.APPLICATION_JSON)
    public String createMasterData(@PathParam("company_key") int companyKey, @PathParam("user_key") int userKey,
            String newMasterData) throws ServerException, SkipTemplateException {
        ValidationException ve = new ValidationException();

        String responseData = "";

        // These lookups sit outside the try, so an exception here propagates from the method
        // instead of becoming the JSON error response. The catch needs the user to render
        // localized messages.
        Company company = companyIF.findCompany(companyKey);
        User user = userIF.getUserByUserKey(company, userKey);


        ObjectMapper objectMapper = new ObjectMapper();
        objectMapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);

        try {
            MasterDataBaseBean masterDataBaseBean = masterDataIF.createMasterData(companyKey, userKey, newMasterData, ve);
            // A null result means validation failed. Throwing ve sends control to the catch, which
            // renders its messages.
            if (masterDataBaseBean == null) {
                throw ve;
            }
            String pString = objectMapper.writeValueAsString(masterDataBaseBean);

            return pString;
        }
        catch (Exception e) {
            logger.error("Fail to create masterData", e);
            e.printStackTrace();

            // The catch always renders ve, not the caught exception. For a serialization or other
            // failure, the response holds only the messages the service had added, which may be
            // none.
            responseData = TMWMUtil.setResponseDataToJSONType(user, ve);
            return responseData;
        }
    }
    
    /* Members allowed to access the master data */
    @GET
    @Path("worksheetapp/masterdata/accesslist/{company_key: [0-9]*}/{user_key: [0-9]*}/{workSheet_obj_key: [0-9]*}")
    public String getAccessMembers(@PathParam("company_key") int companyKey,
            @PathParam("user_key") int userKey, @PathParam("workSheet_obj_key") int workSheetKey) {
        // Unlike the create and update endpoints, any failure here, including a validation
        // problem, becomes a 500.
        ObjectMapper objectMapper = new ObjectMapper();
        objectMapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);

        try {
            MasterDataAccessMember masterDataAccessMember = masterDataIF.getMasterDataCanAccessMember(companyKey, userKey, workSheetKey);

            return objectMapper.writeValueAsString(masterDataAccessMember);
        }
        catch (Exception e) {
            logger.debug("Fail to load master data access list");
            e.printStackTrace();
            throw new WebApplicationException(e, Response.Status.INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * Lists the worksheet's master-data records. Unless show_archived is exactly "N", archived
     * records are included. The default is "N", so archived records are hidden when the parameter
     * is absent.
     */
    @GET
    @Path("/worksheetapp/masterdata/load/{company_key: [0-9]*}/{user_key: [0-9]*}/{workSheet_obj_key: [0-9]*}")
    public final String findMasterDatas(@PathParam("company_key") int companyKey, @PathParam("user_key") int userKey,
            @PathParam("workSheet_obj_key") int workSheetKey,
            @DefaultValue("N") @QueryParam("show_archived") String showArchived) throws ServerException, SkipTemplateException {
        ValidationException ve = new ValidationException();

        String responseData = "";

        Company company = companyIF.findCompany(companyKey);
        User user = userIF.getUserByUserKey(company, userKey);

        ObjectMapper objectMapper = new ObjectMapper();
        objectMapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);

        try {
            List<MasterDataBaseBean> masterDataBaseBeans = masterDataIF.findWorkSheetMasterDatas(company, user,
                    workSheetKey);
            // The comparison is case sensitive, so show_archived=n or Y both keep archived
            // records.
            if (showArchived.equals("N")) {
                // removeIf changes the list the service returned, so that list must be modifiable.
                // Writing "Y".equals(...) tolerates a null flag, and such a record is kept.
                masterDataBaseBeans.removeIf(masterDataBaseBean -> "Y".equals(masterDataBaseBean.getIsArchivedFlag()));
            }

            return objectMapper.writeValueAsString(masterDataBaseBeans);
        }
        catch (Exception e) {
            logger.debug("Fail to get WorkSheet App master data : " + e);
            // Renders the caught exception itself when it is a ValidationException. Any other
            // error renders the empty ve.
            responseData = TMWMUtil.setResponseDataToJSONType(user, e instanceof ValidationException ? (ValidationException) e : ve);
            return responseData;
        }
    }

    /**
     * Same flow as createMasterData. The service updates the record described by the JSON body, or
     * returns null after filling ve.
     */
    @POST
    @Path("worksheetapp/masterdata/update/{company_key: [0-9]*}/{user_key: [0-9]*}")
    @Consumes(MediaType.APPLICATION_JSON)
    public String updateMasterData(@PathParam("company_key") int companyKey, @PathParam("user_key") int userKey,
            String masterData) throws ServerException, SkipTemplateException {
        ValidationException ve = new ValidationException();

        String responseData = "";

        Company company = companyIF.findCompany(companyKey);
        User user = userIF.getUserByUserKey(company, userKey);

        ObjectMapper objectMapper = new ObjectMapper();
        objectMapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
        
        try {
            // The service reports validation problems only through ve; a null return is the signal
            // to render them.
            MasterDataBaseBean masterDataBaseBean = masterDataIF.updateMasterData(companyKey, userKey, masterData, ve);
            if (masterDataBaseBean == null) {
                throw ve;
            }
            String pString = objectMapper.writeValueAsString(masterDataBaseBean);

            return pString;
        }
        catch (Exception e) {
            logger.debug("Fail to post masterData");
            e.printStackTrace();

            // As in create, only ve's messages reach the client, whatever exception was caught.
            responseData = TMWMUtil.setResponseDataToJSONType(user, ve);
            return responseData;
        }
    }

    /* Download XLS for create */
    @GET
    @Path("worksheetapp/masterdata/create/batch/download/{company_key: [0-9]*}/{user_key: [0-9]*}/{workSheet_obj_key: [0-9]*}")
    public Response downloadMasterDataXlsForCreate(@PathParam("company_key") int companyKey,
            @PathParam("user_key") int userKey, @PathParam("workSheet_obj_key") int workSheetKey) throws ServerException {

        // The file is sent as a binary stream with no Content-Disposition header, so the client
        // chooses the saved name.
        File file = masterDataIF.downloadXlsForCreateBatchMasterData(companyKey, userKey, workSheetKey);

        return Response.ok(file, MediaType.APPLICATION_OCTET_STREAM).build();
    }
    /* Download XLS for update */
    @GET
    @Path("worksheetapp/masterdata/update/batch/download/{company_key: [0-9]*}/{user_key: [0-9]*}/{workSheet_obj_key: [0-9]*}")
    public Response downloadMasterDataXlsForUpdate(@PathParam("company_key") int companyKey,
            @PathParam("user_key") int userKey, @PathParam("workSheet_obj_key") int workSheetKey) throws ServerException {

        File file = masterDataIF.downloadXlsForUpdateBatchMasterData(companyKey, userKey, workSheetKey);

        // The attachment header makes browsers save the response as batch_masterdata.xls instead
        // of displaying it.
        return Response.ok(file, MediaType.APPLICATION_OCTET_STREAM)
                .header("Content-Disposition", "attachment; filename=batch_masterdata.xls").build();
    }

    /* Upload XLS for create */
    @POST
    @Path("worksheetapp/masterdata/create/batch/upload/{company_key: [0-9]*}/{user_key: [0-9]*}/{workSheet_obj_key: [0-9]*}")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    public String uploadMasterDataXlsForCreate(@PathParam("company_key") int companyKey,
            @PathParam("user_key") int userKey, @PathParam("workSheet_obj_key") int workSheetKey,
            @FormDataParam("file") File file,
            @FormDataParam("file") FormDataContentDisposition fileDisposition) throws IOException, ServerException, SkipTemplateException {

        // The service adds row-level problems to ve as it processes the uploaded file. The success
        // path renders ve even when it holds no messages.
        ValidationException ve = new ValidationException();
        Company company = companyIF.findCompany(companyKey);
        User user = userIF.getUserByUserKey(company, userKey);

        // Logs the multipart disposition, which includes the client's file name.
        logger.info("disposition: " + fileDisposition);

        try {
            masterDataIF.uploadXlsForCreateBatchMasterData(companyKey, userKey, file, workSheetKey, ve);
            return TMWMUtil.setResponseDataToJSONType(user, ve);
        }
        catch (Exception e) {
            logger.error("Fail to upload master data xls for create", e);
            // The generic localized server error is added only when the service has recorded
            // nothing, so more specific messages already in ve are kept.
            if (!ve.hasMessage()) {
                ve.addMessage(user.getResourceBundle().getString("v9.error.server_error"));
            }
            return TMWMUtil.setResponseDataToJSONType(user, ve);
        }

    }

    /* Upload XLS for update */
    @POST
    @Path("worksheetapp/masterdata/update/batch/upload/{company_key: [0-9]*}/{user_key: [0-9]*}/{workSheet_obj_key: [0-9]*}")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    public String uploadMasterDataXlsForUpdate(@PathParam("company_key") int companyKey,
            @PathParam("user_key") int userKey, @PathParam("workSheet_obj_key") int workSheetKey,
            @FormDataParam("file") File file,
            @FormDataParam("file") FormDataContentDisposition fileDisposition) throws IOException, ServerException, SkipTemplateException {

        // Same flow as the create upload, using the update service call and without logging the
        // disposition.
        ValidationException ve = new ValidationException();
        Company company = companyIF.findCompany(companyKey);
        User user = userIF.getUserByUserKey(company, userKey);

        try {
        	masterDataIF.uploadXlsForUpdateBatchMasterData(companyKey, userKey, file, workSheetKey, ve);
            return TMWMUtil.setResponseDataToJSONType(user, ve);
        }
        catch (Exception e) {
            logger.error("Fail to upload master data xls for update", e);
            // Adds the generic server error only when ve is still empty, as in the create upload.
            if (!ve.hasMessage()) {
                ve.addMessage(user.getResourceBundle().getString("v9.error.server_error"));
            }
            return TMWMUtil.setResponseDataToJSONType(user, ve);
        }

    }

    /* masterDataArchive */
    @POST
    @Path("worksheetapp/masterdata/archive/{company_key: [0-9]*}/{user_key: [0-9]*}/{workSheet_obj_key: [0-9]*}")
    @Consumes(MediaType.APPLICATION_JSON)
    public String archiveMasterData(@PathParam("company_key") int companyKey, @PathParam("user_key") int userKey,
            @PathParam("workSheet_obj_key") int workSheetKey, String body) throws ServerException, SkipTemplateException {

        // Expects a body such as {"wsamObjKeys":[5,7],"isArchived":true}. The flag is applied to
        // every listed record.
        ValidationException ve = new ValidationException();
        Company company = companyIF.findCompany(companyKey);
        User user = userIF.getUserByUserKey(company, userKey);

        try {
            // A malformed body, a missing key or a non-integer entry throws a JSONException, which
            // the catch answers with the still-empty ve.
            JSONObject objBody = new JSONObject(body);

            JSONArray wsamObjKey = objBody.getJSONArray("wsamObjKeys");

            // The set drops repeated keys, so [5, 5, 7] is passed as {5, 7}.
            HashSet<Integer> wsamObjKeys = new HashSet<Integer>();
            for (int i = 0; i < wsamObjKey.length(); ++i) {
                wsamObjKeys.add(wsamObjKey.getInt(i));
            }

            boolean isArchived = objBody.getBoolean("isArchived");

            // The service reports problems through ve, and the response is ve's rendering whether
            // or not it holds messages.
            masterDataIF.setMasterDataArchiveFlag(company, user, workSheetKey, wsamObjKeys, isArchived, ve);

            return TMWMUtil.setResponseDataToJSONType(user, ve);
        }
        catch (Exception e) {
            logger.error("fail to archive masterdata", e);
            return TMWMUtil.setResponseDataToJSONType(user, ve);
        }
    }
    /* masterData_group_create */
    @POST
    @Path("worksheetapp/masterdata/creategroup/{company_key: [0-9]*}/{user_key: [0-9]*}")
    @Consumes(MediaType.APPLICATION_JSON)
    public String createMasterDataGroup(@PathParam("company_key") int companyKey, @PathParam("user_key") int userKey,
            String newMasterDataGroup) throws ServerException, SkipTemplateException {
        // Same null-means-invalid flow as createMasterData, applied to a master-data group built
        // from the JSON body.
        ValidationException ve = new ValidationException();

        String responseData = "";

        Company company = companyIF.findCompany(companyKey);
        User user = userIF.getUserByUserKey(company, userKey);

        ObjectMapper objectMapper = new ObjectMapper();
        objectMapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);

        try {
        	MasterDataBaseBean masterDataGroup = masterDataIF.createMasterDataGroup(companyKey, userKey,
                								newMasterDataGroup, ve);
            if (masterDataGroup == null) {
                throw ve;
            }
            String pString = objectMapper.writeValueAsString(masterDataGroup);
            
            return pString;
        }
        catch (Exception e) {
            // Only ve's messages are returned, whatever exception was caught.
            logger.error("Fail to create masterDataGroup", e);

            responseData = TMWMUtil.setResponseDataToJSONType(user, ve);
            return responseData;
        }

    }

    /* moveMasterDataGroup */
    @POST
    @Path("/worksheetapp/masterdata/movegroup/{company_key: [0-9]+}/{wsa_obj_key: [0-9]+}")
    public String moveMasterDataGroup(@PathParam("company_key") int companyKey, 
            @PathParam("wsa_obj_key") int wsaObjKey,
            @DefaultValue("-1") @QueryParam("master_data_obj_key") int masterDataObjKey,
            @DefaultValue("-1") @QueryParam("targetGroupKey") int targetGroupKey){

    	// The response starts as "N" and becomes "Y" only after the service call returns normally.
    	JSONObject jsonOBJ = new JSONObject();
    	jsonOBJ.put("isOK", "N");

        // -1 is the default when a query parameter is absent. A missing record or target group key
        // returns "N" without an error message.
        if (masterDataObjKey == -1 || targetGroupKey == -1) {
        	return jsonOBJ.toString();
        }

        try {
        	masterDataIF.moveMasterDataGroup(companyKey, wsaObjKey, masterDataObjKey, targetGroupKey);
        	jsonOBJ.put("isOK", "Y");
        }
        catch (Exception e) {
            logger.error("Cannot move master data group", e);
            // The exception text goes to the client under the key "error message", next to
            // "isOK":"N".
            jsonOBJ.put("error message", e.toString());
        }

        return jsonOBJ.toString();
    }

    /* updateMasterDataGroup */
    @POST
    @Path("worksheetapp/masterdata/updategroup/{company_key: [0-9]*}/{user_key: [0-9]*}")
    @Consumes(MediaType.APPLICATION_JSON)
    public String updateMasterDataGroup(
    		@PathParam("company_key") int companyKey, 
    		@PathParam("user_key") int userKey,
            String newMasterDataGroup) throws ServerException, SkipTemplateException {

        // Parsing happens outside the try, so a malformed body throws a JSONException out of the
        // method instead of returning "isOK":"N".
        JSONObject newMasterDataGroupOBJ = new JSONObject(newMasterDataGroup);
        // An absent key falls back to a sentinel value: -1 for selectedKey, 0 for workSheetObjKey
        // and null for selectedIndexes. The check below rejects any of these.
        int targetKey = newMasterDataGroupOBJ.has("selectedKey") ? 
        		newMasterDataGroupOBJ.getInt("selectedKey") : -1;
        int workSheetObjKey = newMasterDataGroupOBJ.has("workSheetObjKey") ?
        		newMasterDataGroupOBJ.getInt("workSheetObjKey") : 0;
        JSONArray seqNosOBJ = newMasterDataGroupOBJ.has("selectedIndexes") ?
        		newMasterDataGroupOBJ.getJSONArray("selectedIndexes") : null;

        JSONObject jsonOBJ = new JSONObject();

        jsonOBJ.put("isOK", "N");
        // For example, {"selectedKey":4,"selectedIndexes":[1,2]} has no workSheetObjKey, so it
        // becomes 0 and the request is answered "N" with an error message.
        if (workSheetObjKey == 0 || targetKey == -1 || seqNosOBJ == null) {
            logger.debug("updateMasterDataGroup failed");
            jsonOBJ.put("error message", "updateMasterDataGroup failed");
        	return jsonOBJ.toString();
        }

        try {
        	masterDataIF.updateMasterDataGroup(companyKey, userKey, workSheetObjKey, targetKey, seqNosOBJ);
        	jsonOBJ.put("isOK", "Y");
        }
        catch (Exception e) {
            logger.error("Cannot update master data group", e);
            jsonOBJ.put("error message", e.toString());
        }

        return jsonOBJ.toString();
    }

    /**
     * Builds the record's change history for display. Stored modification logs come first in the
     * order getModLogs returns them, keyed 1 to n. A final entry, keyed n+1, records the creation.
     */
    @GET
    @Consumes(MediaType.APPLICATION_JSON)
    @Path("/worksheetapp/masterdata/modlog/fetch/data/{companyKey: [0-9]*}/{userKey: [0-9]*}/{workSheetObjKey: [0-9]*}/{masterDataObjKey: [0-9]*}")
    public String findMasterDataModLog(@PathParam("companyKey") int companyKey,
            @PathParam("userKey") int userKey, @PathParam("workSheetObjKey") int workSheetObjKey,
            @PathParam("masterDataObjKey") int masterDataObjKey) {
        ObjectMapper objectMapper = new ObjectMapper();
        objectMapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);

        try {
            long beginTime = System.currentTimeMillis();

            Company company = companyIF.findCompany(companyKey);
            User user = userIF.getUserByUserKey(company, userKey);

            CtuResourceBundle ctuResourceBundle = user.getResourceBundle();
            // The user's language supplies the locale for dates, and the bundle supplies the
            // creation label.
            HttpLanguage httpLanguage = user.getLanguage();

            List<ModLog> originModLogList = objIF.getModLogs(masterDataObjKey);
            List<ModLogWS> modLogWSList = new ArrayList<ModLogWS>();

            int idx = 0;

            for (ModLog originModLog : originModLogList) {
                idx++;
                ModLogWS modLogWS = new ModLogWS();
                modLogWS.setKey(idx);
                // Dates are formatted with the user's locale in the company's time zone.
                modLogWS.setModifiedAt(FormSetting.formatDateTime(originModLog.getModifiedAt(), 
                                                                  httpLanguage.getLocale(), 
                                                                  company.getTimeZone()));
                modLogWS.setModifiedBy(originModLog.getModifiedByName());
                // The reason is converted with toHTMLString and then passed through
                // addBreakInKendo before display.
                modLogWS.setModifiedReason(FormSetting.addBreakInKendo(FormSetting.toHTMLString(originModLog.getReason())));
                modLogWSList.add(modLogWS);
                modLogWS = null;
            }
            
            // Loaded only to get the record's creator and creation time for the last entry.
            MasterDataBase currentMasterDataBase = masterDataIF.loadWorkSheetMasterData(company.getCompanyKey(), workSheetObjKey, 
            																			masterDataObjKey);

            User masterDataCreator = userIF.getUserByUserKey(company, currentMasterDataBase.getCreatedBy());

            // The creation of the master data is appended as the last entry
            idx++;
            // The key continues the numbering. For example, after three logs the creation entry
            // gets key 4.
            ModLogWS modLogWS = new ModLogWS();
            modLogWS.setKey(idx);
            modLogWS.setModifiedAt(FormSetting.formatDateTime(currentMasterDataBase.getCreatedAt(),
                    httpLanguage.getLocale(), company.getTimeZone()));
            modLogWS.setModifiedBy(masterDataCreator.getUserName());
            // The creation entry uses a localized label instead of a stored reason.
            modLogWS.setModifiedReason(ctuResourceBundle.getString("wm.label.object_created"));
            modLogWSList.add(modLogWS);
            modLogWS = null;
            
            long endTime = System.currentTimeMillis();
            long gapTime = endTime - beginTime;

            logger.info("result : {} and spent time : {} ", modLogWSList, gapTime);
            return objectMapper.writeValueAsString(modLogWSList);
        }
        catch (Exception e) {
            e.printStackTrace();
            logger.debug("Fail to load master data access list, " + e);
            // On failure the client gets plain text starting with "server status", not JSON and
            // not an error status.
            return "server status " + e;
        }
    }
    
    /**
     * Asks the service to swap the sequence numbers of two records in the same worksheet app.
     */
    @POST
    @Path("/worksheetapp/masterdata/seqNo/exchange/{company_key: [0-9]+}/{wsa_obj_key: [0-9]+}")
    public String exchangeMasterDataSeqNo(@PathParam("company_key") int companyKey, 
    								   @PathParam("wsa_obj_key") int wsaObjKey,
    								   @DefaultValue("-1") @QueryParam("master_data_obj_key_1") int masterDataObjKey1,
    								   @DefaultValue("-1") @QueryParam("master_data_obj_key_2") int masterDataObjKey2){

        JSONObject jsonOBJ = new JSONObject();
        jsonOBJ.put("isOK", "N");
	
        // Returns "N" when either key is missing or both name the same record. For example, key 12
        // with key 12 is refused before the service is called.
        if (masterDataObjKey1 == -1 || masterDataObjKey2 == -1 || masterDataObjKey1 == masterDataObjKey2) {
        	return jsonOBJ.toString();
        }

        // Only ServerException is caught here. A runtime exception from the service leaves the
        // method instead of producing "N".
        try {
        	masterDataIF.exchangeMasterDataSeqNo(companyKey, wsaObjKey, masterDataObjKey1, masterDataObjKey2);
        	jsonOBJ.put("isOK", "Y");
        }
        catch (ServerException se) {
            logger.error("Cannot exchange master data seqNo", se);
            jsonOBJ.put("error message", se.toString());
        }

		return jsonOBJ.toString();
    }
    
    /**
     * Asks the service to move one record to the given sequence number.
     */
    @POST
    @Path("/worksheetapp/masterdata/seqNo/move/{company_key: [0-9]+}/{wsa_obj_key: [0-9]+}")
    public String moveMasterDataSeqNo(@PathParam("company_key") int companyKey, 
    								   @PathParam("wsa_obj_key") int wsaObjKey,
    								   @DefaultValue("-1") @QueryParam("master_data_obj_key") int masterDataObjKey,
    								   @DefaultValue("-1") @QueryParam("seqNo") int seqNo){

        JSONObject jsonOBJ = new JSONObject();
        jsonOBJ.put("isOK", "N");
	
        // Because -1 marks an absent parameter, a target seqNo of -1 cannot be requested; 0 and
        // above reach the service.
        if (masterDataObjKey == -1 || seqNo == -1) {
        	return jsonOBJ.toString();
        }

        // As in exchange, only ServerException is turned into an "N" response with an error
        // message.
        try {
        	masterDataIF.moveMasterDataSeqNo(companyKey, wsaObjKey, masterDataObjKey, seqNo);
        	jsonOBJ.put("isOK", "Y");
        }
        catch (ServerException se) {
            logger.error("Cannot move master data seqNo", se);
            jsonOBJ.put("error message", se.toString());
        }

		return jsonOBJ.toString();
    }
    
    /**
     * Adds a sorting flag to the attribute bean so findMasterDataAttribute can serialize both in
     * one object. Jackson exposes the flag through getIsKeySort as the JSON property "isKeySort".
     */
    private static class MasterDataAttrBeanWithExtraAttr extends MasterDataAttrBean {

        /**
         * Stays false unless setKeySort is called; findMasterDataAttribute sets it on each
         * instance it builds.
         */
        private boolean isKeySort;

        public MasterDataAttrBeanWithExtraAttr(WorkSheetAttribute workSheetAttribute, ProjAttributeDef attributeDef,
                User user, WorkSheetSetting workSheetSetting) {
            // All attribute data comes from the superclass constructor; this subclass only adds
            // the flag.
            super(workSheetAttribute, attributeDef, user, workSheetSetting);
        }

        public boolean getIsKeySort() {
            return isKeySort;
        }

        public void setKeySort(boolean isKeySort) {
            this.isKeySort = isKeySort;
        }

    }

}

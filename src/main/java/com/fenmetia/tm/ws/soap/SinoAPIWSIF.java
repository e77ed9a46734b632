/*
 * Submits an issue to an external inspection REST service and uploads PDFs of its related issues,
 * choosing the steps from the status that service reports for the issue. doSinoAPI first runs
 * validateParams, which stores the company, user, issue, UDA definitions, key and an HttpClient in
 * instance fields that every later call reads. doProcess then queries the status and either
 * resolves tender and structure UIDs and posts the application form, or goes straight to the
 * multipart PDF upload. The tender and structure lookups must run before getIssueData, which reads
 * the UIDs they store. Validation failures go through writeError, which records the message on the
 * issue and its log and then throws Error, caught by the try block in doSinoAPI.
 */
package com.fenmetia.tm.ws.soap;

import com.aspose.words.Document;
import com.fenmetia.framework.common.APIUserInfo;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.tm.data.Attachment;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.MarsUdaDef;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.RelatedIssue;
import com.fenmetia.tm.data.UdaDef;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.UdaMultiLayerSelectHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import javax.annotation.PostConstruct;

import org.apache.commons.lang3.tuple.Pair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowire;
import org.springframework.beans.factory.annotation.Configurable;

@Configurable(autowire = Autowire.BY_TYPE)
public class SinoAPIWSIF extends WSIFBase {
    private static final Logger _cat = LoggerFactory.getLogger(SinoAPIWSIF.class);
    /**
     * Each *_NAME constant is compared with a UDA definition's name; the project one is looked up
     * in the project's UDA order, the others in the issue type's UDA order.
     */
    private static final String PROJ_UDA_TENDER_NAME = "標案";
    private static final String ISSUE_UDA_STRUCTURE_NAME = "構造物";
    private static final String ISSUE_UDA_CHECK_DATE_NAME = "查驗日期";
    private static final String ISSUE_UDA_WORK_ITEM_NAME = "分項工程";
    private static final String ISSUE_UDA_SITE_NAME = "檢查位置";
    private static final String ISSUE_UDA_APPLICANT_NAME = "申請人";
    private static final String ISSUE_UDA_FINISHED_NO_NAME = "歸檔編號";
    private static final String ISSUE_UDA_CHECKLIST_NAME = "抽查紀錄表";
    private static final String ISSUE_UDA_PROCESS_NAME = "施工流程";
    private static final String ISSUE_UDA_PROCESS_PREPARE_NAME = "施工前";
    private static final String ISSUE_UDA_PROCESS_WORKING_NAME = "施工中";
    private static final String ISSUE_UDA_PROCESS_FINISHED_NAME = "施工後";
    /**
     * Status strings are compared verbatim with the "reaction" text returned by the status API;
     * doProcess and callUploadPDFAPI branch on them.
     */
    private static final String status_no_apply = "未申請";
    private static final String status_delete = "以刪除";
    private static final String status_no_check = "未查驗";
    private static final String status_check_complete = "已查驗";
    private static final String status_complete = "已結案";
    private static final String status_reject = "退件";
    /**
     * Endpoint URLs are static and filled by init from the "SinoApiUrl" property, so every
     * instance shares them.
     */
    private static String serverName;
    private static String TenderAPIUrl;
    private static String StructureAPIUrl;
    private static String CheckListAPIUrl;
    private static String StatusAPIUrl;
    private static String ApplyIssueAPIUrl;
    private static String UploadPDFAPIUrl;
    /**
     * Per-call state written by validateParams (and by the tender and structure lookups) and read
     * by all later steps; validateParams must run before any of them.
     */
    private Company company;
    private User user;
    private String sinoKey;
    private Issue issue;
    private List<MarsUdaDef> udaDefs;
    private HttpClient client;
    /**
     * Set by callGetTenderAPI and callStructureAPI, then copied into the submitted form by
     * getIssueData.
     */
    private String tenderUID;
    private String structureUID;

    public SinoAPIWSIF() {
    }

    @Override
    @PostConstruct
    public void init() {
        // Falls back to the given default base URL when the property is not set; each endpoint is
        // the base plus a fixed path.
        serverName = _app.getProperty("SinoApiUrl", "https://inspection.example/api");
        TenderAPIUrl = serverName + "/Application/Inspection_RESTful/Get_Tender_Data";
        StructureAPIUrl = serverName + "/Application/Inspection_RESTful/Get_Structure_Data";
        CheckListAPIUrl = serverName + "/Application/Inspection_RESTful/Get_CheckList_Data";
        StatusAPIUrl = serverName + "/Application/Inspection_RESTful/Get_Status_Data";
        ApplyIssueAPIUrl = serverName + "/Application/Inspection_RESTful/Post_Application_Form";
        UploadPDFAPIUrl = serverName + "/Application/Inspection_RESTful/Upload_PDF";
    }

    private void validateParams(String securityToken, String sinoKey, int userKey, int issueObjKey) throws ServerException {
        // Cleared first so that doSinoAPI can tell whether a failure happened before an issue was
        // loaded and thus whether writeError can be used.
        this.issue = null;
        APIUserInfo apiUserInfo = this.validateToken(securityToken);
        this.company = this.companyIF.findCompany(apiUserInfo.getDomainID(), apiUserInfo.getCompanyID());
        Issue target = this.marsIF.getIssue(issueObjKey);
        // An issue from another company is treated like a bad token: the SecurityException reaches
        // doSinoAPI's security branch.
        if (target == null || !Objects.equals(target.getCompanyKey(), this.company.getCompanyKey()))
            throw new SecurityException("issue does not belong to company");
        this.issue = target;
        try {
            // A failed lookup is turned into a recorded issue error; writeError throws Error, so
            // execution never continues with an unset user here.
            this.user = this.userIF.getUserByUserKey(this.company, userKey);
        } catch (ServerException e) {
            writeError(this.issue, "請確認userKey參數是否正確");
        }
        // UDA definitions of the issue's type; every validateUDAValue overload and the structure
        // and checklist lookups search this list by name.
        this.udaDefs = this.marsIF.getMarsModule(this.company).getMarsAttributeByIssueTypeKey(this.issue.getIssueTypeKey()).getUdaOrder();
        if (sinoKey.isEmpty())
            writeError(this.issue, "sinoKey不得為空");
        this.sinoKey = sinoKey;
        // A new HttpClient per call; every request below goes through this field.
        this.client = HttpClient.newHttpClient();
    }

    /**
     * Returns a JSON string with "status" 200 and, on the failure paths that reach the end, a
     * "msg" field; issue-level errors are reported through the issue's error fields and log
     * instead.
     */
    public String doSinoAPI(String securityToken, String sinoKey, int userKey, int issueObjKey) {
        JSONObject response = new JSONObject();
        try {
            validateParams(securityToken, sinoKey, userKey, issueObjKey);

            doProcess();
            // Reached only when doProcess finishes without writeError, so the stored error code is
            // cleared only after a full successful run.
            this.marsDaoIF.resetIssueErrorCode(this.issue.getIssueObjKey());
        } catch (SecurityException exception) {
            _cat.warn("check Security is failed");
            if (this.issue != null)
                writeError(this.issue, "請確認securityToken是否正確");
            else
                response.put("msg", "some error occurred");
        } catch (Exception exception) {
            _cat.warn("unexpected exception", exception);
            // writeError always throws Error, so it is wrapped here to let the generic failure
            // reply still be built.
            try {
                if (this.issue != null)
                    writeError(this.issue, exception.getMessage());
            } catch (Error error) {
                // writeError ends processing by throwing Error.
            }
            response.put("msg", "some error occurred");
        } catch (Error e) {
            response.put("msg", "some error occurred");
        }
        response.put("status", 200);

        return response.toString();
    }

    private void doProcess() throws Exception {
        String status = callStatusAPI();
        // A status outside both groups matches no case and nothing is done. For the first group
        // the tender lookup must precede the structure lookup, which sends the tender UID.
        switch (status) {
            case SinoAPIWSIF.status_no_apply, SinoAPIWSIF.status_delete, SinoAPIWSIF.status_reject -> {
                callGetTenderAPI();
                callStructureAPI();
                callApplyIssueAPI();
            }
            case SinoAPIWSIF.status_no_check, SinoAPIWSIF.status_check_complete, SinoAPIWSIF.status_complete -> callUploadPDFAPI(status);
        }
    }

    // 標案查詢API
    private void callGetTenderAPI() throws IOException, URISyntaxException, InterruptedException, ServerException {
        // The request goes out before the tender name is read, so an empty or missing project UDA
        // still costs one API call.
        JSONObject params = getDefaultParams();
        HttpResponse<String> response = this.client.send(getHttpRequest(TenderAPIUrl, params.toString()), HttpResponse.BodyHandlers.ofString());
        String tenderName = getTenderNameByIssue(this.issue);
        if (tenderName.isEmpty())
            writeError(this.issue, "標案不得為空");

        JSONObject jsonResponse = validateResponse(response, "標案清單查詢API", false);
        // The first item whose "name" equals the project's tender name and has a non-empty uid
        // wins; a missing key makes getString throw JSONException, which ends in doSinoAPI's
        // generic branch.
        for (Object o : jsonResponse.getJSONArray("reaction")) {
            JSONObject item = (JSONObject) o;
            if (tenderName.equals(item.getString("name")) && !item.getString("uid").isEmpty()) {
                this.tenderUID = item.getString("uid");
                return;
            }
        }
        writeError(this.issue, "查無此標案，請確認自訂欄位的標案名稱是否正確");
    }

    // 構造物查詢API
    private void callStructureAPI() throws IOException, URISyntaxException, InterruptedException {
        JSONObject params = getDefaultParams();
        params.put("TenderUID", this.tenderUID);
        HttpResponse<String> response = this.client.send(getHttpRequest(StructureAPIUrl, params.toString()), HttpResponse.BodyHandlers.ofString());

        JSONObject jsonResponse = validateResponse(response, "構造物清單查詢API", false);
        String structureSelected = "";
        // If no structure UDA exists, structureSelected stays empty; since each candidate is
        // formatted as "id description" with a space, nothing matches and the lookup errors.
        Optional<MarsUdaDef> opt = this.udaDefs.stream().filter(x -> SinoAPIWSIF.ISSUE_UDA_STRUCTURE_NAME.equals(x.getUdaName())).findAny();
        if (opt.isPresent()) {
            MarsUdaDef u = opt.get();
            structureSelected = new UdaMultiLayerSelectHelper().findChildren(u.getUdaAttr4(), this.issue.getUdaValue(u.getRefNo()));
        }

        JSONObject selected = null;
        for (Object o : jsonResponse.getJSONArray("reaction")) {
            JSONObject item = (JSONObject) o;
            // Candidate text is id and description joined by one space, e.g. id "A01" and
            // description "Bridge" give "A01 Bridge", which must equal the helper's value exactly.
            if (structureSelected.equals(String.format("%s %s", item.getString("id"), item.getString("description"))) && !item.getString("uid").isEmpty()) {
                selected = item;
                break;
            }
        }
        if (selected == null) {
            writeError(this.issue, "查無此構造物，請確認表單中構造物是否正確");
            return;
        }
        // Aborts when any item in the list has the chosen item's uid as its parentUID.
        for (Object o : jsonResponse.getJSONArray("reaction")) {
            JSONObject item = (JSONObject) o;
            if (item.getString("parentUID").equals(selected.getString("uid")))
                writeError(this.issue, "構造物分類非底層選項，請重新選擇");
        }
        // Only reached when the chosen structure has no children in the returned list.
        this.structureUID = selected.getString("uid");
    }

    // 抽查紀錄表查詢API
    private String callCheckListAPI() throws IOException, URISyntaxException, InterruptedException {
        JSONObject params = getDefaultParams();
        HttpResponse<String> response = this.client.send(getHttpRequest(CheckListAPIUrl, params.toString()), HttpResponse.BodyHandlers.ofString());

        JSONObject jsonResponse = validateResponse(response, "抽查紀錄表查詢API", false);
        String selectedValue = "";
        Optional<MarsUdaDef> opt = this.udaDefs.stream().filter(x -> SinoAPIWSIF.ISSUE_UDA_CHECKLIST_NAME.equals(x.getUdaName())).findAny();
        if (opt.isPresent()) {
            MarsUdaDef u = opt.get();
            String json = u.getUdaAttr4();
            UdaMultiLayerSelectHelper helper = new UdaMultiLayerSelectHelper();
            // getChainKey yields comma-separated keys; the last two are used, e.g. "k1,k2,k3" has
            // length 3 and uses k2 as category and k3 as item.
            String[] keys = helper.getChainKey(json, this.issue.getUdaValue(u.getRefNo())).split(",");
            int len = keys.length;
            if (len == 1) {
                writeError(this.issue, "查無此抽查紀錄表，請確認表單中抽查紀錄表是否正確");
                return null;
            }
            // Builds "category-item" to match against each item's trimmed categoryName and
            // itemName joined by a hyphen.
            selectedValue = helper.findChildren(json, keys[len - 2]) + "-" + helper.findChildren(json, keys[len - 1]);
        }

        JSONObject selected = null;
        for (Object o : jsonResponse.getJSONArray("reaction")) {
            JSONObject item = (JSONObject) o;
            // No break: when several items match, the last one in the list is kept. Without a
            // checklist UDA, selectedValue stays empty and never equals a string containing a
            // hyphen, so the lookup errors.
            if (selectedValue.equals(item.getString("categoryName").trim() + "-" + item.getString("itemName").trim()) && !item.getString("uid").isEmpty())
                selected = item;
        }
        if (selected == null) {
            writeError(this.issue, "查無此抽查紀錄表，請確認表單中抽查紀錄表是否正確");
            return null;
        }

        return selected.getString("uid");
    }

    // 查驗申請單狀態查詢API
    private String callStatusAPI() throws IOException, URISyntaxException, InterruptedException {
        JSONObject params = getDefaultParams();
        // Voluntary is sent as a number here, while getIssueData sends it as a string.
        params.put("Voluntary", this.issue.getIssueObjKey());
        HttpResponse<String> response = this.client.send(getHttpRequest(StatusAPIUrl, params.toString()), HttpResponse.BodyHandlers.ofString());

        JSONObject jsonResponse = validateResponse(response, "查驗申請單狀態查詢API", false);
        // The status text is the "reaction" field of the unwrapped "value" object.
        return jsonResponse.getString("reaction");
    }

    // 查驗申請單提交API
    private void callApplyIssueAPI() throws Exception {
        // getIssueData runs the checklist lookup and all UDA checks before anything is submitted,
        // so validation errors stop the run before the POST.
        JSONObject params = getDefaultParams();
        JSONArray data = getIssueData();
        params.put("data", data);

        writeLog(this.issue, String.format("提交查驗申請單資料為:\n%s", formatJSON(params)));
        HttpResponse<String> response = this.client.send(getHttpRequest(ApplyIssueAPIUrl, params.toString()), HttpResponse.BodyHandlers.ofString());

        JSONObject jsonResponse = validateResponse(response, "查驗申請單提交API", true);
        // validateResponse only rejects HTTP errors and status 900; any other non-200 inner status
        // is handled here.
        if (jsonResponse.getInt("status") != 200) {
            String errorMsg = jsonResponse.getString("reaction") + "，請與範例顧問公司聯繫確認該狀況";
            String changeLog = String.format("查驗申請單提交失敗\n錯誤訊息: %s", errorMsg);
            writeErrorAndLog(this.issue, errorMsg, changeLog);
        } else {
            // Status is fetched again after submission and passed on; callUploadPDFAPI uploads
            // only if it is now one of the three checked states.
            String status = callStatusAPI();
            writeLog(this.issue, String.format("查驗申請單提交成功，狀態為 %s", status));

            callUploadPDFAPI(status);
        }
    }

    private String formatJSON(JSONObject json) {
        // Inserts line breaks purely textually, e.g. {"a":1,"b":2} becomes
        // "{\n\"a\":1,\n\"b\":2\n}"; braces and commas inside string values are split too.
        return json.toString().replace("{", "{\n").replace("}", "\n}").replace(",", ",\n");
    }

    // 表單PDF上傳API
    private void callUploadPDFAPI(String status) throws Exception {
        // Guard needed because callApplyIssueAPI passes whatever status the service returns after
        // submission.
        if (!SinoAPIWSIF.status_no_check.equals(status) && !SinoAPIWSIF.status_check_complete.equals(status) && !SinoAPIWSIF.status_complete.equals(status))
            return;
        // A random UUID is used as the multipart boundary; the same value must go into both the
        // body and the Content-type header.
        String boundary = java.util.UUID.randomUUID().toString();

        StringBuilder log = new StringBuilder();
        byte[] formData = getFormData(boundary, log);
        // Null means the issue has no related issues; this is logged and treated as success, not
        // as an error.
        if (formData == null) {
            writeLog(this.issue, String.format("無關聯表單，狀態為 %s", status));
            return;
        }
        writeLog(this.issue, "外部服務上傳自主檢查表PDF與附件" + log);

        HttpResponse<String> response = this.client.send(getHttpRequest(UploadPDFAPIUrl, boundary, formData), HttpResponse.BodyHandlers.ofString());
        JSONObject jsonResponse = validateResponse(response, "表單PDF上傳API", true);
        if (jsonResponse.getInt("status") != 200) {
            String errorMsg = jsonResponse.getString("reaction") + "，請與範例顧問公司聯繫確認該狀況";
            String changeLog = String.format("表單PDF上傳失敗\n錯誤訊息: %s", errorMsg);
            writeErrorAndLog(this.issue, errorMsg, changeLog);
        } else
            writeLog(this.issue, String.format("自主檢查表PDF與附件上傳成功，狀態為 %s", callStatusAPI()));
    }

    private JSONObject validateResponse(HttpResponse<String> response, String apiName, boolean printResult) {
        // A non-HTTP-200 reply aborts via writeError before the body is parsed.
        if (response.statusCode() != 200)
            writeError(this.issue, apiName + "失敗，請與範例顧問公司聯繫確認該狀況");
        // Every endpoint's payload is expected under a top-level "value" object; a body that is
        // not JSON makes the constructor throw JSONException.
        JSONObject jsonResponse = (new JSONObject(response.body())).getJSONObject("value");
        if (printResult)
            writeLog(this.issue, String.format("提交結果為:\n%s", formatJSON(jsonResponse)));
        // Inner status 900 is reported as a key problem; other inner statuses are left to the
        // caller.
        if (jsonResponse.getInt("status") == 900)
            writeError(this.issue, jsonResponse.getString("reaction") + "，請確認sinoKey是否正確");
        return jsonResponse;
    }

    /**
     * Strict variant: the UDA must exist, be shown in the detail view and have a non-empty value,
     * otherwise writeError aborts at once.
     */
    private String validateUDAValue(String udaName) {
        String ret = "";
        Optional<MarsUdaDef> udaDef = this.udaDefs.stream().filter(x -> udaName.equals(x.getUdaName())).findAny();
        if (udaDef.isPresent() && udaDef.get().isInDetailView()) {
            ret = this.issue.getUdaValue(udaDef.get().getRefNo());
            if (ret.isEmpty())
                writeError(this.issue, udaName + "不得為空");
        } else
            writeError(this.issue, String.format("表單UDA %s 不存在", udaName));

        return ret;
    }

    private HttpRequest getHttpRequest(String url, String jsonParams) throws URISyntaxException {
        // Every JSON request is a POST carrying the caller's key in the Sino-key header.
        return HttpRequest.newBuilder().uri(new URI(url)).
                header("Content-type", "application/json").
                header("Sino-key", this.sinoKey).
                POST(HttpRequest.BodyPublishers.ofString(jsonParams)).
                build();
    }

    private HttpRequest getHttpRequest(String url, String boundary, byte[] requestBody) throws URISyntaxException {
        return HttpRequest.newBuilder().uri(new URI(url)).
                header("Content-type", "multipart/form-data; boundary=" + boundary).
                header("Sino-key", this.sinoKey).
                POST(HttpRequest.BodyPublishers.ofByteArray(requestBody)).
                build();
    }

    /**
     * Every request body starts with the user's name; callers add their own fields to the returned
     * object.
     */
    private JSONObject getDefaultParams() {
        JSONObject params = new JSONObject();
        params.put("UserName", this.user.getUserName());
        return params;
    }

    private JSONArray getIssueData() throws ParseException, IOException, URISyntaxException, InterruptedException, ServerException {
        JSONObject issueData = new JSONObject();
        // Voluntary is the issue's object key as a string.
        issueData.put("Voluntary", String.valueOf(this.issue.getIssueObjKey()));
        issueData.put("TenderUID", this.tenderUID);
        issueData.put("StructureUID", this.structureUID);
        // Calls the checklist API while the form is being built; a failed lookup aborts before any
        // UDA checks run.
        issueData.put("CheckList_UID", callCheckListAPI());

        StringBuilder errorMsg = new StringBuilder();
        StringBuilder notNullMsg = new StringBuilder();

        String udaValue = "";
        // Missing definitions collect in errorMsg and empty values in notNullMsg, so all problems
        // are reported together at the end.
        udaValue = validateUDAValue(SinoAPIWSIF.ISSUE_UDA_CHECK_DATE_NAME, errorMsg, notNullMsg);
        if (!udaValue.isEmpty())
            issueData.put("CheckDate", new SimpleDateFormat("yyyy-MM-dd").format((new SimpleDateFormat("yyyyMMdd")).parse(udaValue)));
        for (Pair<String, String> udaPair : List.of(Pair.of("WorkItem", SinoAPIWSIF.ISSUE_UDA_WORK_ITEM_NAME), Pair.of("Site", SinoAPIWSIF.ISSUE_UDA_SITE_NAME)))
            issueData.put(udaPair.getKey(), validateUDAValue(udaPair.getValue(), errorMsg, notNullMsg));
        udaValue = validateUDAValue(SinoAPIWSIF.ISSUE_UDA_APPLICANT_NAME, errorMsg, notNullMsg);
        if (!udaValue.isEmpty())
            issueData.put("Applicant", this.userIF.getUserByUserID(this.company, udaValue.substring(1, udaValue.length() - 1)).getUserName());
        // canAbsent=true: a missing definition is not reported and an empty value is sent as is.
        issueData.put("FinishedNO", validateUDAValue(SinoAPIWSIF.ISSUE_UDA_FINISHED_NO_NAME, errorMsg, true));

        // canAbsent=false reports a missing definition, but an empty value is allowed.
        udaValue = validateUDAValue(SinoAPIWSIF.ISSUE_UDA_PROCESS_NAME, errorMsg, false);
        // Splitting "" gives one empty entry, removed on the next line; duplicate entries such as
        // "a,a" make Set.of throw IllegalArgumentException.
        Set<String> selected = new HashSet<>(Set.of(udaValue.split(",")));
        selected.remove("");
        for (Pair<String, String> selectionPair : List.of(Pair.of("Process_Prepare", SinoAPIWSIF.ISSUE_UDA_PROCESS_PREPARE_NAME), Pair.of("Process_Working", SinoAPIWSIF.ISSUE_UDA_PROCESS_WORKING_NAME), Pair.of("Process_Finished", SinoAPIWSIF.ISSUE_UDA_PROCESS_FINISHED_NAME)))
            issueData.put(selectionPair.getKey(), selected.contains(selectionPair.getValue()) ? (Object)selectionPair.getValue() : "");

        // Example: errorMsg "A, B" and notNullMsg "C" become "表單UDA A, B 不存在\n C 不得為空"; when only
        // one builder has text, just that part is sent.
        if (errorMsg.length() != 0 || notNullMsg.length() != 0) {
            if (notNullMsg.length() != 0) {
                if (errorMsg.length() != 0)
                    notNullMsg.insert(0, "\n ");
                notNullMsg.append(" 不得為空");
            }

            if (errorMsg.length() != 0) {
                errorMsg.insert(0, "表單UDA ");
                errorMsg.append(" 不存在");
            }
            writeError(this.issue, errorMsg.append(notNullMsg).toString());
        }

        return new JSONArray().put(issueData);
    }

    /**
     * Lenient variant that records instead of aborting: a missing or hidden definition appends to
     * errorMsg, an empty value appends to notNullMsg, each separated by ", ". Returns "" when the
     * definition is absent.
     */
    private String validateUDAValue(String udaName, StringBuilder errorMsg, StringBuilder notNullMsg) {
        String udaValue = "";
        Optional<MarsUdaDef> udaDef = this.udaDefs.stream().filter(x -> udaName.equals(x.getUdaName())).findAny();
        if (udaDef.isPresent() && udaDef.get().isInDetailView()) {
            udaValue = this.issue.getUdaValue(udaDef.get().getRefNo());
            if (udaValue.isEmpty()) {
                if (notNullMsg.length() != 0)
                    notNullMsg.append(", ");
                notNullMsg.append(udaName);
            }
        } else {
            if (errorMsg.length() != 0)
                errorMsg.append(", ");
            errorMsg.append(udaName);
        }

        return udaValue;
    }

    /**
     * Like the collecting variant, but empty values are never reported; an absent definition is
     * reported only when canAbsent is false.
     */
    private String validateUDAValue(String udaName, StringBuilder errorMsg, boolean canAbsent) {
        String ret = "";
        Optional<MarsUdaDef> udaDef = this.udaDefs.stream().filter(x -> udaName.equals(x.getUdaName())).findAny();
        if (udaDef.isPresent() && udaDef.get().isInDetailView())
            ret = this.issue.getUdaValue(udaDef.get().getRefNo());
        else if (!canAbsent) {
            if (errorMsg.length() != 0)
                errorMsg.append(", ");
            errorMsg.append(udaName);
        }

        return ret;
    }

    private byte[] getFormData(String boundary, StringBuilder log) throws Exception {
        // Returning null before writing anything lets the caller skip the upload entirely.
        List<RelatedIssue> relatedIssues = this.marsIF.getRelatedIssue(this.issue.getIssueObjKey(), false, false);
        if (relatedIssues.isEmpty())
            return null;

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The text parts come first, followed by one PDF per related issue and that issue's
        // attachments.
        addTextPart(out, boundary, "UserName", this.user.getUserName());
        addTextPart(out, boundary, "Voluntary", String.valueOf(this.issue.getIssueObjKey()));

        for (RelatedIssue relatedIssue : relatedIssues) {
            Issue rIssue = this.marsIF.getIssue(relatedIssue.getIssueObjKey());
            Document document = this.asposeLibraryIF.printIssueToMSWord(this.company, this.user, rIssue);
            // PDF names combine both keys, e.g. issue 5 with related issue 8 gives "5-8.pdf".
            File file = this.asposeLibraryIF.saveAsPDF(this.company, document, this.issue.getIssueObjKey() + "-" + rIssue.getIssueObjKey() + ".pdf");
            // The PDF is read into the buffer before it is deleted; if it was not created, that
            // related issue gets no PDF part but its attachments are still added.
            if (file.exists()) {
                addFilePart(out, boundary, file.toPath(), null);
                log.append("\n").append(file.getName());
                if (file.delete())
                    _cat.info("file {} deleted", file.toPath());
            }

            for (Attachment attachment : this.attachmentIF.getAttachments(rIssue.getIssueObjKey(), 10)) {
                // Attachments are read from the company attachment directory under their object
                // key; files absent on disk are skipped silently.
                Path path = Paths.get(this.companyIF.getCompanyAttachmentDir(this.company), String.valueOf(attachment.getAttachmentObjKey()));
                if (path.toFile().exists()) {
                    // e.g. attachment 12 named "a.jpg" on related issue 8 of issue 5 becomes
                    // "5-8-12_a.jpg".
                    String fileName = this.issue.getIssueObjKey() + "-" + rIssue.getIssueObjKey() + "-" + attachment.getAttachmentObjKey() + "_" + attachment.getFileName();
                    addFilePart(out, boundary, path, fileName);
                    log.append("\n").append(fileName);
                }
            }
        }

        // Closing boundary with trailing "--"; without it the multipart body is incomplete.
        out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        return out.toByteArray();
    }

    /**
     * Writes one form field: boundary line, Content-Disposition header, blank line, value, CRLF,
     * all as UTF-8.
     */
    private void addTextPart(ByteArrayOutputStream out, String boundary, String name, String value) throws IOException {
        StringBuilder bodyBuilder = new StringBuilder();
        bodyBuilder.append("--").append(boundary).append("\r\n");
        bodyBuilder.append("Content-Disposition: form-data; name=\"").append(name).append("\"\r\n\r\n");
        bodyBuilder.append(value).append("\r\n");
        out.write(bodyBuilder.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Every file goes into the form field "File"; a null fileName falls back to the path's own
     * file name.
     */
    private void addFilePart(ByteArrayOutputStream out, String boundary, Path file, String fileName) throws Exception {
        StringBuilder bodyBuilder = new StringBuilder();
        bodyBuilder.append("--").append(boundary).append("\r\n");
        bodyBuilder.append("Content-Disposition: form-data; name=\"File\"; filename=\"");
        bodyBuilder.append(fileName == null ? file.getFileName() : fileName).append("\"\r\n");
        bodyBuilder.append("Content-Type: octet-stream\r\n\r\n");

        out.write(bodyBuilder.toString().getBytes(StandardCharsets.UTF_8));
        // Streams the file bytes into the buffer after the header, so the whole body is built in
        // memory before sending.
        Files.copy(file, out);
        out.write("\r\n".getBytes(StandardCharsets.UTF_8));
    }

    private String getTenderNameByIssue(Issue issue) throws ServerException {
        // The project is found from the issue's root object key; its tender UDA value is read
        // through the project base.
        Project proj = this.projectIF.getProject(this.companyIF.findCompany(issue.getCompanyKey()), issue.getRootObjKey());
        Optional<UdaDef> uda = proj.getProjUda().getProjectUdaOrder().stream().filter(x -> SinoAPIWSIF.PROJ_UDA_TENDER_NAME.equals(x.getUdaName())).findAny();
        if (uda.isPresent())
            return this.marsIF.getProjectBase(issue.getCompanyKey(), issue.getRootObjKey()).getAttributeValue(3, uda.get().getUdaRefNo());
        else {
            // writeError throws, so the empty return is never reached.
            writeError(issue, "專案UDA 標案 不存在");
            return "";
        }
    }

    // 記錄錯誤後拋出 Error 中斷處理
    private void writeError(Issue issue, String error) {
        // Sets the error on the in-memory issue and persists it, then logs it; throwing Error
        // rather than Exception keeps it out of the catch (Exception) clause in doSinoAPI.
        issue.setErrorCode(1);
        issue.setErrorMessage(error);
        this.marsDaoIF.updateIssueError(issue.getIssueObjKey(), error);
        writeLog(issue, error);
        throw new Error();
    }

    /**
     * Same as writeError, but the persisted error is the short message while the change log gets
     * the longer text.
     */
    private void writeErrorAndLog(Issue issue, String error, String changeLog) {
        issue.setErrorCode(1);
        issue.setErrorMessage(error);
        this.marsDaoIF.updateIssueError(issue.getIssueObjKey(), error);
        writeLog(issue, changeLog);
        throw new Error();
    }

    private void writeLog(Issue issue, String msg) {
        // Skipped when no user has been set, so errors raised before a user is loaded are
        // persisted but not logged.
        if (this.user != null)
            this.marsIF.createMarsModLogs(this.company.getCompanyKey(), this.user.getUserKey(), issue.getIssueObjKey(), msg);
    }
}

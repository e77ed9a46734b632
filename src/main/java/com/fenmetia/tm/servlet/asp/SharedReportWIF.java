/*
 * Serves the pages and AJAX actions that control who a saved report is shared with, within the
 * current company. One action fills a settings template with the users and organizations the
 * report is already shared with. A second action takes the edited lists back and updates the
 * stored share records by difference, creating the missing ones and deleting the dropped ones. Two
 * further actions let a user reject a report shared directly to them and mark a shared report as
 * frequent. Each action reads its parameters from the request's form settings, and the JSON
 * actions reply through TMWMUtil.setResponseDataToJSONType.
 */
package com.fenmetia.tm.servlet.asp;

import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.ProcessRequest;
import com.fenmetia.framework.servlet.RequestDispatchManager;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.OrganizationBase;
import com.fenmetia.tm.data.SharedReport;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.OrganizationIF;
import com.fenmetia.tm.server.ResourceIF;
import com.fenmetia.tm.server.SharedReportIF;
import com.fenmetia.tm.server.UserIF;
import com.fenmetia.tm.servlet.TMWMUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

@Controller
public class SharedReportWIF {

    private static final Logger LOG = LoggerFactory.getLogger(SharedReportWIF.class);

    @Autowired
    @Qualifier("ASP")
    private RequestDispatchManager rm;

    @Autowired
    private CompanyIF _companyIF = null;

    @Autowired
    private UserIF _userIF = null;

    @Autowired
    private OrganizationIF organizationIF = null;

    @Autowired
    private ResourceIF _resourceIF = null;

    @Autowired
    private SharedReportIF _sharedReportIF = null;

    /**
     * Runs once after injection, so the dispatch manager must already be set; it maps each command
     * name to the private handler that serves it.
     */
    @PostConstruct
    private void registerRequests() {
        rm.registerProcessRequest("edit_shared_report_setting", new ProcessRequest() {
            public void toProcess(WebContext cont) throws ServerException {
                editSharedReportSetting(cont);
            }
        });
        rm.registerProcessRequest("do_edit_shared_report_setting", new ProcessRequest() {
            public void toProcess(WebContext cont) throws ServerException, SkipTemplateException {
                doEditSharedReportSetting(cont);
            }
        });
        rm.registerProcessRequest("reject_shared_report", new ProcessRequest() {
            public void toProcess(WebContext cont) throws ServerException, SkipTemplateException {
                doRejectSharedReport(cont);
            }
        });
        rm.registerProcessRequest("shared_report_to_freq_report", new ProcessRequest() {
            public void toProcess(WebContext cont) throws ServerException, SkipTemplateException {
                sharedReportToFreqReport(cont);
            }
        });
    }

    /**
     * Reads report_key and report_type (-1 when absent) and puts them and the organization tree
     * into the context. It then turns each existing share record of the report into a user ID and
     * an organization key for the template.
     */
    private void editSharedReportSetting(WebContext cont) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        FormSetting<?> fs = TMWMUtil.newFormSetting(cont);
        int companyKey = company.getCompanyKey();
        int reportKey = fs.getInt("report_key", -1);
        int reportType = fs.getInt("report_type", -1);
        cont.put("reportKey", reportKey);
        cont.put("reportType", reportType);
        cont.put("isAllowSelectOrg", true);
        cont.put("Printable", fs.containsKey("prt"));
        _resourceIF.putAllOfOBS(cont, true, true);
        List<String> existUserIdList = new ArrayList<String>();
        List<String> currentOrganizationKeys = new ArrayList<String>();
        // The false flag is passed through unchanged; both the user shares and the organization
        // shares of the report come back here.
        List<SharedReport> sharedReports = _sharedReportIF.getSharedReportsByParentObjKey(companyKey, reportKey, false);
        for (SharedReport sharedReport : sharedReports) {
            int userKey = sharedReport.getUserKey();
            int orgObjKey = sharedReport.getOrgObjKey();

            String userId = "";
            String organizationKey = "";

            // A failed lookup is only logged. userId stays empty and the blank check below leaves
            // it out, so one stale record does not stop the page.
            try {
                User user = _userIF.getUserByUserKey(_companyIF.findCompany(companyKey), userKey);
                userId = user.getUserID();
            } catch (Exception e) {
                LOG.error(String.format("Unable to find user with (companyKey, userKey) = (%s, %s)", companyKey, userKey), e);
            }

            // The same rule applies to the organization: on failure the key stays empty and is
            // skipped, and on success it is the record's own orgObjKey as text.
            try {
                OrganizationBase base = organizationIF.getOrganizationBase(companyKey, orgObjKey);
                organizationKey = Integer.toString(base.getOrgObjKey());
            } catch (Exception e) {
                LOG.error(String.format("Unable to find organization with (companyKey, orgObjKey) = (%s, %s)", companyKey, orgObjKey), e);
            }

            if (!userId.isBlank()) {
                existUserIdList.add(userId);
            }
            if (!organizationKey.isBlank()) {
                currentOrganizationKeys.add(organizationKey);
            }

        }
        String delimiters = ",";
        // The template gets both lists as comma-joined strings, for example user IDs "u1,u2" and
        // organization keys "12,40".
        cont.put("existUserIdList", CtuUtil.joinTokens(existUserIdList, delimiters));
        cont.put("currentOrganizationKeys", CtuUtil.joinTokens(currentOrganizationKeys, delimiters));
        // Only the exact value Y turns expansion on; the comparison is case-sensitive.
        cont.put("expandOrgToUsers", fs.getValue("expandOrgToUsers").equals("Y"));
        TMWMUtil.setDisplay(cont, null, "edit_shared_report_setting", "edit_shared_report_setting");
    }

    /**
     * Receives the full wanted sets of shared users and organizations and changes the stored
     * records by difference. Records that stay wanted are neither deleted nor recreated.
     */
    private void doEditSharedReportSetting(WebContext cont) throws ServerException, SkipTemplateException {
        Company company = TMWMUtil.getCompany(cont);
        FormSetting<?> fs = TMWMUtil.newFormSetting(cont);
        String comma = ",";
        Set<Integer> sharedUserKeyList = new HashSet<>();
        // User IDs that do not resolve to a user are dropped, and the Set removes duplicate keys.
        for (String id : CtuUtil.makeTokens(fs.getValue("groupUsers"), comma)) {
            User u = _userIF.getUserByUserID(company, id);
            if(u!=null) sharedUserKeyList.add(u.getUserKey());
        }
        int companyKey = company.getCompanyKey();
        // reportKey and reportType must be integers; Integer.parseInt throws NumberFormatException
        // on a missing or non-numeric value.
        int parentObjKey = Integer.parseInt(fs.getValue("reportKey"));
        int reportType = Integer.parseInt(fs.getValue("reportType"));

        List<Integer> existUserKeyList = _sharedReportIF.getSharedUserKeysByParentReportKey(companyKey, parentObjKey);

        // Worked example: wanted keys {1,2} and stored [2,3] give create [1] and delete [3]; key 2
        // is left alone.
        List<Integer> userKeyListToCreate = sharedUserKeyList.stream()
            .filter(userKey -> !existUserKeyList.contains(userKey))
            .collect(Collectors.toList());
        List<Integer> userKeyListToDelete = existUserKeyList.stream()
            .filter(userKey -> !sharedUserKeyList.contains(userKey))
            .collect(Collectors.toList());
        // User shares are created with -1 in the organization slot. doRejectSharedReport checks
        // for that marker with getOrgObjKey() < 0.
        _sharedReportIF.batchCreateSharedReports(companyKey, userKeyListToCreate, parentObjKey, reportType, -1);
        _sharedReportIF.batchDeleteSharedReportsByUserKeyListAndParentKey(companyKey, userKeyListToDelete, parentObjKey);

        // Empty tokens are filtered out, so an empty groupOrgKeys (default "") or a trailing comma
        // yields an empty set rather than a parse error. Any other non-numeric token throws.
        Set<Integer> orgObjKeyList = Arrays.stream(fs.getValue("groupOrgKeys", "").split(comma))
            .filter(key -> !key.isBlank())
            .map(Integer::parseInt)
            .collect(Collectors.toSet());

        // The records are read again here, after the user changes above, and only their
        // organization keys are kept.
        List<Integer> currentOrgObjKeyList = _sharedReportIF.getSharedReportsByParentObjKey(companyKey, parentObjKey, false)
            .stream()
            .map(SharedReport::getOrgObjKey)
            .collect(Collectors.toList());

        Set<Integer> orgObjKeySetToCreate = orgObjKeyList.stream()
            .filter(orgObjKey -> !currentOrgObjKeyList.contains(orgObjKey))
            .collect(Collectors.toSet());
        Set<Integer> orgObjKeySetToDelete = currentOrgObjKeyList.stream()
            .filter(orgObjKey -> !orgObjKeyList.contains(orgObjKey))
            .collect(Collectors.toSet());
        // Organization shares are created with -1 in the user slot.
        _sharedReportIF.batchCreateSharedReports(companyKey, -1, parentObjKey, reportType, orgObjKeySetToCreate);
        _sharedReportIF.batchDeleteSharedReportsByOrgObjKey(companyKey, parentObjKey, orgObjKeySetToDelete);

        // The reply is an empty ValidationException and an empty JSON object.
        TMWMUtil.setResponseDataToJSONType(cont, new ValidationException(), false, new JSONObject());
    }

    /**
     * Deletes the shared report only when it is a direct user share (organization key below 0)
     * addressed to the calling user; otherwise nothing changes. Either way the same empty JSON
     * reply is sent.
     */
    private void doRejectSharedReport(WebContext cont) throws ServerException, SkipTemplateException {
        Company company = TMWMUtil.getCompany(cont);
        FormSetting<?> fs = TMWMUtil.newFormSetting(cont);

        int reportKey = Integer.parseInt(fs.getValue("reportKey"));
        SharedReport sharedReport = _sharedReportIF.getSharedReportByReportKey(company.getCompanyKey(), reportKey);

        if (sharedReport.getOrgObjKey() < 0 && sharedReport.getUserKey() == TMWMUtil.getUser(cont).getUserKey()) {
            _sharedReportIF.deleteSharedReport(company.getCompanyKey(), reportKey);
        }

        TMWMUtil.setResponseDataToJSONType(cont, new ValidationException(), false, new JSONObject());
    }

    /**
     * Sets the frequent flag of a shared report for the calling user. An isFreqReport of "Y" in
     * any letter case passes true, and any other value passes false.
     */
    private void sharedReportToFreqReport(WebContext cont) throws ServerException, SkipTemplateException {
        final Company company = TMWMUtil.getCompany(cont);
        final User user = TMWMUtil.getUser(cont);
        final FormSetting<?> fs = TMWMUtil.newFormSetting(cont);
        final ValidationException ve = new ValidationException();

        final int reportKey = Integer.parseInt(fs.getValue("reportKey"));
        final boolean isFreqReport = fs.getValue("isFreqReport").equalsIgnoreCase("Y");

        // A negative reportKey gets a validation message instead of a store call.
        if (reportKey < 0) {
            LOG.warn("shared report doesn't exist, reportKey = " + reportKey);
            ve.addMessage("msg.label.set_task_query_list_failed");
        } else {
            _sharedReportIF.setFreqSharedReportForUser(company.getCompanyKey(), user.getUserKey(), reportKey, isFreqReport);
        }

        TMWMUtil.setResponseDataToJSONType(cont, ve, false, new JSONObject());
    }
}

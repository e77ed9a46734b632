/*
 * Exposes two web-service operations for one customer: calculateAmount totals two numeric task
 * attributes over a project's child tasks, writes the totals into two project fields and logs the
 * change, and relateContracts adds or removes links between one issue and issues of a second type
 * according to a flag attribute and matching summaries. Each public method runs a private
 * doProcess overload that first validates the security token. It then answers with the same
 * status-200 JSON whether or not processing succeeded, sending exceptions to the logger.
 * Attributes and issue types are found by display name, so a renamed definition makes the lookup
 * fail.
 */
package com.fenmetia.tm.ws.soap.cust;

import com.fenmetia.framework.common.APIUserInfo;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.IssueQuery;
import com.fenmetia.tm.data.MarsUdaDef;
import com.fenmetia.tm.data.ProjSda;
import com.fenmetia.tm.data.ProjUda;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.SdaDef;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.UdaDef;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.ws.soap.WSIFBase;

import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.json.JSONObject;
import org.slf4j.LoggerFactory;

/**
 * WS Interface for TLCE Customized requests
 *
 */
public class TlceWSIF extends WSIFBase {
    private final static org.slf4j.Logger _cat = LoggerFactory.getLogger(TlceWSIF.class);

    /**
     * Task attribute names, looked up in task attribute set 0; their summed values feed the two
     * project fields below.
     */
    private static final String task_uda_name_1 = "報價複價";

    private static final String task_uda_name_2 = "成交複價";

    /**
     * Project field names, looked up in set -1; they also label the entries in the change log.
     */
    private static final String proj_sda_name_1 = "報價金額(未稅)";

    private static final String proj_sda_name_2 = "成交金額";

    /**
     * Only issues of this first type are processed by relateContracts; issues of the second type
     * are the ones linked or unlinked.
     */
    private static final String issue_type_name_1 = "小包合約項目";

    private static final String issue_type_name_2 = "小包合約";

    /**
     * Issue attribute on the first type whose value decides between unlinking everything and
     * relinking by summary.
     */
    private static final String issue_uda_name = "定案合約項目標記";

    public String calculateAmount(String securityToken, int userKey, int projObjKey) {
        JSONObject jsoRoot = new JSONObject();

        try {
            // A missing attribute name, a bad token or any other failure ends processing here; the
            // caller still gets status 200, so the warning log is the only trace.
            doProcess(securityToken, userKey, projObjKey);
        } catch (SecurityException ex) {
            _cat.warn("check Security is failed", ex);
        } catch (Exception ex) {
            _cat.warn("tlce exception", ex);
        }
        jsoRoot.put("status", 200);
        return jsoRoot.toString();
    }

    private void doProcess(String securityToken, int userKey, int projObjKey) throws ServerException {
        APIUserInfo apiUserInfo = this.validateToken(securityToken);
        Company company = companyIF.findCompany(apiUserInfo.getDomainID(), apiUserInfo.getCompanyID());
        User user = userIF.getUserByUserKey(company, userKey);
        Project project = projectIF.getProject(company, projObjKey);
        ProjUda projUda = project.getProjAttribute().getProjUda();
        ProjSda projSda = project.getProjAttribute().getProjSda();

        // Each lookup throws when the name is absent, after writing a project log entry, so no
        // sums or updates happen unless all four names resolve.
        int taskUdaRefNo1 = getUdaRefNo(company, projObjKey, userKey, projUda, 0, task_uda_name_1);
        int taskUdaRefNo2 = getUdaRefNo(company, projObjKey, userKey, projUda, 0, task_uda_name_2);
        int projSdaRefNo1 = getSdaRefNo(company, projObjKey, userKey, projSda, -1, proj_sda_name_1);
        int projSdaRefNo2 = getSdaRefNo(company, projObjKey, userKey, projSda, -1, proj_sda_name_2);

        long sum1 = 0;
        long sum2 = 0;

        List<TaskBase> tasks = project.getTasksByParentObjKey(projObjKey, false);
        for (TaskBase task : tasks) {
            try {
                // The cast truncates toward zero, so "12.7" adds 12 and "-3.9" adds -3; a task
                // with an empty, null or non-numeric value throws, is skipped and adds nothing.
                sum1 += (long)Double.parseDouble(task.getUdaValue(taskUdaRefNo1));
            } catch (Exception ignore) {
            }

            try {
                sum2 += (long)Double.parseDouble(task.getUdaValue(taskUdaRefNo2));
            } catch (Exception ignore) {
            }
        }

        // Only overwrite fields that are empty or already hold a whole number
        Map<Integer, String> updateMap = new HashMap<>();
        try {
            // A null value throws here and the field is left out of the update. A value such as
            // "1.5" or any text fails the parse and is also left out; "" or "300" is replaced by
            // the new sum.
            String sdaValue = project.getProjBase().getSdaValue(projSdaRefNo1);
            if (!sdaValue.isEmpty()) {
                Long.parseLong(sdaValue);
            }
            updateMap.put(projSdaRefNo1, String.valueOf(sum1));
        } catch (Exception ignore) {
        }

        try {
            String sdaValue = project.getProjBase().getSdaValue(projSdaRefNo2);
            if (!sdaValue.isEmpty()) {
                Long.parseLong(sdaValue);
            }
            updateMap.put(projSdaRefNo2, String.valueOf(sum2));
        } catch (Exception ignore) {
        }

        // Skips the database call when neither field passed the check.
        if (!updateMap.isEmpty()) {
            projectDaoIF.updateSda(company.getCompanyKey(), projObjKey, updateMap);
        }

        // Runs even when nothing was updated; the log then records that the fields held
        // non-numeric data.
        genLog(company, user, project, projSdaRefNo1, projSdaRefNo2, sum1, sum2);
    }

    private int getUdaRefNo(Company company, int projObjKey, int userKey, ProjUda projUda, int udaSet, String udaName) {
        // Returns the reference number of the first definition with an exactly matching name; the
        // throw runs only when none matches.
        return projUda.getTaskUdaOrder(udaSet)
                .stream()
                .filter(x -> x.getName().equals(udaName))
                .findFirst()
                .map(UdaDef::getRefNo)
                .orElseThrow(() -> {
                    modLogDao.createModLog(company.getCompanyKey(), projObjKey, userKey, String.format("* 外部服務 %s 不存在", udaName));
                    return new NoSuchElementException(udaName + " 不存在");
                });
    }

    /**
     * Same lookup as getUdaRefNo, over the project field definitions.
     */
    private int getSdaRefNo(Company company, int projObjKey, int userKey, ProjSda projSda, int udaSet, String sdaName) {
        return projSda.getSdaOrder(udaSet).stream()
                .filter(x -> x.getName().equals(sdaName))
                .findFirst()
                .map(SdaDef::getRefNo)
                .orElseThrow(() -> {
                    modLogDao.createModLog(company.getCompanyKey(), projObjKey, userKey, String.format("* 外部服務 %s 不存在", sdaName));
                    return new NoSuchElementException(sdaName + " 不存在");
                });
    }

    private void genLog(Company company, User user, Project project, int projSdaRefNo1, int projSdaRefNo2, long sum1, long sum2) {
        StringBuilder log = new StringBuilder();
        CtuResourceBundle rb = user.getResourceBundle();

        genLog(project, log, rb, proj_sda_name_1, projSdaRefNo1, sum1);
        genLog(project, log, rb, proj_sda_name_2, projSdaRefNo2, sum2);

        // Writes both field entries as one project log record.
        modLogDao.createModLog(company.getCompanyKey(), project.getProjObjKey(), user.getUserKey(), log.toString());
    }

    private void genLog(Project project, StringBuilder log, CtuResourceBundle rb, String projSdaName, int projSdaRefNo, long sum) {
        // Appends a header line for one field, taking the "changed" label from the user's resource
        // bundle.
        log.append("* 外部服務").append(rb.getString("log.changed")).append(" ").append(projSdaName).append("\n");

        try {
            // Repeats the check used to build the update map, so the log shows old and new values
            // exactly for the fields that passed it and a non-numeric notice for the rest.
            String sdaValue = project.getProjBase().getSdaValue(projSdaRefNo);
            if (!sdaValue.isEmpty()) {
                Long.parseLong(sdaValue);
            }

            log.append("\t").append(rb.getString("log.old_value")).append(": ")
                    .append(sdaValue).append("\n");
            log.append("\t").append(rb.getString("log.new_value")).append(": ").append(sum)
                    .append("\n");
        } catch (Exception ignore) {
            log.append("\t").append("欄位內資料非數值，無法覆寫").append("\n");
        }
    }

    public String relateContracts(String securityToken, int userKey, int projObjKey, int issueObjKey) {
        JSONObject jsoRoot = new JSONObject();

        try {
            doProcess(securityToken, userKey, projObjKey, issueObjKey);
        } catch (SecurityException ex) {
            _cat.warn("check Security is failed", ex);
        } catch (Exception ex) {
            _cat.warn("tlce exception", ex);
        }
        jsoRoot.put("status", 200);
        return jsoRoot.toString();
    }

    private void doProcess(String securityToken, int userKey, int projObjKey, int issueObjKey) throws ServerException {
        APIUserInfo apiUserInfo = this.validateToken(securityToken);

        // The token is validated before the issue is read; an issue of any other type ends
        // processing without changes or log entries.
        Issue issue = marsIF.getIssue(issueObjKey);
        if (!issue.getIssueType().equals(issue_type_name_1)) {
            return;
        }

        Company company = companyIF.findCompany(apiUserInfo.getDomainID(), apiUserInfo.getCompanyID());
        User user = userIF.getUserByUserKey(company, userKey);

        int companyKey = company.getCompanyKey();
        // Key of the second issue type, used to filter both the existing links and the search
        // results.
        int issueTypeKey = marsIF.getIssueTypeKeyByIssueName(companyKey, issue_type_name_2);

        // The flag attribute is looked up among the definitions for this issue's own type;
        // orElseThrow without an argument throws NoSuchElementException when the name is absent.
        int refNo = marsIF.getMarsModule(company).getMarsUda().getAllUdaOrder(issue.getIssueTypeKey()).stream()
                .filter(x -> x.getName().equals(issue_uda_name))
                .findFirst().map(MarsUdaDef::getRefNo)
                .orElseThrow();

        // Any value containing "N", such as "N" or "NO", removes every link from issues of the
        // second type; any other value, empty included, takes the relink path.
        if (issue.getUdaValue(refNo).contains("N")) {
            marsIF.getReverseRelatedIssues(company, user, issueObjKey, true)
                    .stream()
                    .filter(x -> x.getIssueTypeKey() == issueTypeKey)
                    .forEach(x -> {
                        marsDaoIF.deleteRelatedIssues(x.getIssueObjKey(), issueObjKey);
                        genLog(companyKey, x.getIssueObjKey(), userKey, "由外部服務自動刪除 後續事件：" + issue.getSummary());
                    });
        } else {
            // Removes only links from second-type issues whose summary differs, keeping those that
            // already match.
            marsIF.getReverseRelatedIssues(company, user, issueObjKey, true)
                    .stream()
                    .filter(x -> !x.getSummary().equals(issue.getSummary()) && x.getIssueTypeKey() == issueTypeKey)
                    .forEach(x -> {
                        marsDaoIF.deleteRelatedIssues(x.getIssueObjKey(), issueObjKey);
                        genLog(companyKey, x.getIssueObjKey(), userKey, "由外部服務自動刪除 後續事件：" + issue.getSummary());
                    });

            // Searches the project for every second-type issue with exactly the same summary and
            // links each one to this issue, logging on the linked issue.
            marsIF.findIssues(companyKey, new IssueQuery(issueTypeKey, projObjKey, -1, -1)).stream()
                    .filter(x -> x.getSummary().equals(issue.getSummary()))
                    .forEach(x -> {
                        marsDaoIF.createRelatedIssues(x.getIssueObjKey(), issueObjKey, "");
                        genLog(companyKey, x.getIssueObjKey(), userKey, "由外部服務自動加入 後續事件：" + issue.getSummary());
                    });
        }
    }

    private void genLog(int companyKey, int issueObjKey, int userKey, String log) {
        // A new key is drawn from the named sequence for each entry, then the log row is written
        // and the issue's last-modified time is set to the current time.
        int logKey = genKey.genKey("mars_log");
        marsDaoIF.createMarsModLog(companyKey, logKey, issueObjKey, userKey, log);
        marsDaoIF.updateLastModifiedAt(issueObjKey, new Timestamp(new Date().getTime()));
    }
}

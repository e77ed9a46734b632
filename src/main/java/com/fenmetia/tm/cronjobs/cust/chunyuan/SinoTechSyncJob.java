/*
 * Quartz job that polls an external status API and copies changed states onto local issues.
 * loadTriggerList builds a Trigger for each matching rule. execute then works through each trigger
 * that applies to issues: it loads the issue type and its state definitions, queries the rule's
 * project issues, and calls callStatusAPI for each unarchived issue that is still open. Remote
 * state names that differ from the local one and match a local state definition go into one map,
 * which is written in a single batch after all triggers are processed.
 */
package com.fenmetia.tm.cronjobs.cust.chunyuan;

import com.fenmetia.tm.cronjobs.JobBase;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.IssueQuery;
import com.fenmetia.tm.data.IssueStateDef;
import com.fenmetia.tm.data.Trigger;
import com.fenmetia.tm.data.dao.cust.chunyuan.SinoTechSyncDaoIF;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * logic:
 * 1. fetch issue states from external
 * 2. batch-update the issue states that changed
 */
public class SinoTechSyncJob extends JobBase {

    @Autowired
    private SinoTechSyncDaoIF sinoTechSyncDao;

    @Autowired
    private final static String serverName = "https://pmis07.acme.example/AcmeAPI";
    /**
     * Appended to the configured or default server name to form the POST URL.
     */
    private final static String StatusAPIPath = "/Application/Northwind_RESTful/Get_Status_Data";

    @Override
    public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
        _cat.info("start Northwind cron job...");
        List<Trigger> triggerList = loadTriggerList();
        var client = HttpClient.newHttpClient();
        // Maps issue object key to target state key; a later trigger covering the same issue
        // overwrites an earlier entry.
        Map<Integer, Integer> updateMap = new HashMap<>();

        for (var trigger : triggerList) {
            if (!trigger.getRule().isAppliedForIssue()) {
                continue;
            }

            var condition = trigger.getCondition().get(0);
            // Only the first condition's threshold is read, and the first item of its
            // comma-separated list is the issue type key, e.g. "12,5" gives 12. A non-numeric item
            // throws outside the try block and leaves execute.
            int issueTypeKey = Integer.parseInt(condition.getThreshold().split(",")[0]);
            var issueType = marsDao.loadIssueType(issueTypeKey);
            var issueStateDefs = marsDao.loadIssueStateDefs(issueType.getIssueTypeKey());
            // Issues already in one of these finished or terminated states are not polled.
            var terminatedOrFinishedStates = issueStateDefs.stream().filter(s -> s.isFinishState() || s.isTerminateState()).map(IssueStateDef::getStateKey).collect(Collectors.toSet());

            var issueQuery = new IssueQuery(issueType.getIssueTypeKey(), trigger.getRule().getProjObjKey(), 0, -1);
            var issueList = sinoTechSyncDao.findIssues(issueQuery);
            // The third rule parameter is sent as the Sino-key header; an empty value skips the
            // trigger, but only after the issue query has already run.
            var sinoKey = trigger.getParams().get(2).getValue();

            if (sinoKey.isEmpty()) {
                continue;
            }

            for (var issue : issueList) {
                if (!issue.isArchived() && !terminatedOrFinishedStates.contains(issue.getIssueStateKey())) {
                    try {
                        String status = callStatusAPI(issue, client, sinoKey);
                        // When the remote name differs, the first state definition of this issue
                        // type with exactly that name supplies the new key; an unknown name leaves
                        // the issue unchanged.
                        if (!issue.getStateName().equals(status)) {
                            issueStateDefs.stream().filter(s -> s.getStateName().equals(status)).findFirst().ifPresent(s -> updateMap.put(issue.getIssueObjKey(), s.getStateKey()));
                        }
                    } catch (InterruptedException ex) {
                        // Restores the interrupt flag and returns at once, so the batch update for
                        // states gathered so far is never reached.
                        Thread.currentThread().interrupt();
                        _cat.warn("Northwind cron job interrupted", ex);
                        return;
                    } catch (Exception ex) {
                        // Any other failure, such as a network error, a non-JSON body or missing
                        // fields, skips only this issue.
                        _cat.warn("Northwind status call failed for issue " + issue.getIssueObjKey(), ex);
                        continue;
                    }
                }
            }
        }

        _cat.info("updating state issues...");
        // Skips the DAO call when no state changed.
        if (!updateMap.keySet().isEmpty()) {
            sinoTechSyncDao.batchUpdateIssueState(updateMap);
        }

        _cat.info("end Northwind cron job...");
    }

    private String callStatusAPI(Issue issue, HttpClient client, String sinoKey) throws IOException, URISyntaxException, InterruptedException {
        var param = new JSONObject();
        param.put("UserName", "");
        param.put("Voluntary", issue.getIssueObjKey());

        // Uses the SinoTechServerName property, falling back to serverName; the issue object key
        // goes in the Voluntary field. The response status code is not checked.
        var response = client.send(HttpRequest.newBuilder()
                        .uri(new URI(_app.getProperty("SinoTechServerName", serverName) + StatusAPIPath))
                        .header("Content-type", "application/json")
                        .header("Sino-key", sinoKey)
                        .POST(HttpRequest.BodyPublishers.ofString(param.toString()))
                        .build(),
                HttpResponse.BodyHandlers.ofString());

        var responseBody = new JSONObject(response.body());
        // getJSONObject and getString throw JSONException when value or reaction is absent, and
        // execute's generic catch handles it.
        return responseBody.getJSONObject("value").getString("reaction");
    }

    private List<Trigger> loadTriggerList() {
        var extraWhere = new StringBuilder();
        // Keeps rules that are enabled and whose enabled external service has a remote URL path
        // ending in TMSinoAPIService.
        extraWhere.append(" AND s.remote_url_path like '%TMSinoAPIService'");
        extraWhere.append(" AND s.is_enabled_flag = 'Y' ");
        extraWhere.append(" AND r.is_enabled_flag = 'Y' ");

        List<Trigger> triggerList = new ArrayList<>();
        var ruleList = sinoTechSyncDao.loadRules(extraWhere);
        ruleList.forEach(r -> {
            // The external service supplies the company key needed to load the rule parameters;
            // each rule costs one service, condition and parameter lookup.
            var exService = sinoTechSyncDao.loadExternalService(r.getServiceObjKey());
            triggerList.add(new Trigger(r, TriggerDaoIF.loadTriggerConditions(r.getRuleObjKey()), TriggerDaoIF.loadRuleParameters(exService.getCompanyKey(), r.getRuleObjKey())));
        });

        return triggerList;
    }
}

/*
 * Serves the personal-information access report pages. It registers four request commands with the
 * ASP dispatch manager, then answers each one by showing the search form, running a search,
 * showing the person picker, or recording access events sent by Ajax. The search path runs
 * showPipReport, prepareSearchExtraWhere, validateBeforeSearchPIPReport and
 * genPipReportPersonConfition, which together build an SQL fragment of date and person conditions
 * for the personal-info service. Each handler reads request values through a FormSetting and ends
 * by choosing a template or a JSON response.
 */
package com.fenmetia.tm.servlet.asp;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.ProcessRequest;
import com.fenmetia.framework.servlet.RequestDispatchManager;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.DateConditionCalculator;
import com.fenmetia.tm.data.PersonalInfoAccessedLog;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.db.DBUtil;
import com.fenmetia.tm.server.BasicValidation;
import com.fenmetia.tm.server.PersonalInfoIF;
import com.fenmetia.tm.server.ResourceIF;
import com.fenmetia.tm.server.UserIF;
import com.fenmetia.tm.servlet.TMWMUtil;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

/**
 *  A Facade layer for handling all web request from personal information management page
 *
 */
@Controller
public class PersonalInfoWIF {
    private static final Logger _cat = LoggerFactory.getLogger(PersonalInfoWIF.class);
    /**
     * Read for its database type, which changes how the search end date is turned into a
     * timestamp.
     */
    @Autowired private Application app;
    @Autowired @Qualifier("ASP") private RequestDispatchManager rm;
    @Autowired private UserIF _userIF = null;
    @Autowired private ResourceIF _resourceIF = null;
    @Autowired private PersonalInfoIF _personalinfoIF = null;
    /**
     * Builds the accessed_at range condition that opens every search fragment.
     */
    @Autowired private DBUtil dbUtil;

    /**
     * Runs after injection, so rm is already set when the four command names are mapped to their
     * handlers.
     */
    @PostConstruct
    private void registerRequests() {
        rm.registerProcessRequest("rm_pip_report",
                new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                editPipReport(cont);
            }
        }
        );

        rm.registerProcessRequest("show_rm_pip_report",
                new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                showPipReport(cont);
            }
        }
        );

        rm.registerProcessRequest("rm_pip_person_select",
                new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                pipReportPersonSelect(cont);
            }
        }
        );

        rm.registerProcessRequest("rm_pip_logging_ajax",
                new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                loggingAjax(cont);
            }
        }
        );


    }

    private void editPipReport(WebContext cont) {
        FormSetting fs = TMWMUtil.newFormSetting(cont);
        // Gives the day-count field a default of 5 only when the request did not supply one, so a
        // value the user entered is kept.
        fs.putIfUndefined("report_date_at_2", "5");
        TMWMUtil.setFormSetting(cont, fs);

        TMWMUtil.setDisplay(cont, null, "rm_pip_report", "rm_pip_report");
    }

    private void showPipReport(WebContext cont) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        TMWMUtil.getUser(cont);

        FormSetting fs = TMWMUtil.newFormSetting(cont);
        CtuResourceBundle rb = TMWMUtil.getUser(cont).getResourceBundle();

        // perform search
        try {
            // A ValidationException from building the condition skips the search, so accessedLogs
            // is not set and the messages are shown instead. A ServerException from date parsing
            // is not caught here and leaves the method.
            List<PersonalInfoAccessedLog> result = _personalinfoIF.findPersonalInfoAccessedLogs(company.getCompanyKey(), prepareSearchExtraWhere(company, fs, rb));
            cont.put("accessedLogs", result);
        } catch (ValidationException ve) {
            TMWMUtil.setValidationMessages(cont, ve.getMessages());
        }

        // Runs on both the success path and the validation-failure path, so the same template is
        // rendered with the form settings either way.
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "rm_pip_report", "rm_pip_report");
    }

    private String prepareSearchExtraWhere(Company company, FormSetting fs, CtuResourceBundle rb) throws ServerException, ValidationException {
        // Validation runs first, so bad dates or day counts throw before any date parsing or SQL
        // building happens.
        validateBeforeSearchPIPReport(fs, rb);

        // accessed date range
        StringBuilder extraWhere = new StringBuilder();
        String dayStr0 = fs.getValue("report_date_at_0");
        String dayStr1 = fs.getValue("report_date_at_1");
        String dayStr2 = fs.getValue("report_date_at_2");
        // The three raw form strings go to the calculator as they are; by this point they have
        // passed the date-order and non-negative checks.
        DateConditionCalculator period = new DateConditionCalculator(dayStr0, dayStr1, dayStr2, "");
        try {
            // Today's date is passed as the fallback end, paired with the 19000101 fallback start.
            CtuDate defaultToDate = new CtuDate();
            defaultToDate.setToToday();
            // 19000101 for unspecified start date
            period.parse(19000101, defaultToDate.getYYYYMMDD());
        } catch (Exception e) {
            // Any failure, checked or unchecked, is wrapped, so callers only ever see a
            // ServerException.
            throw new ServerException("DateConditionCalculator parse failed!" , e);
        }

        CtuDate fromDate = period.getFromDate();
        CtuDate toDate = period.getToDate();

        // For database type 2 the end date is moved one day later before it becomes an end-of-day
        // timestamp, so the range reaches one day further. Both branches use the company time
        // zone.
        if (this.app.getDbType() == 2) {
            toDate.addDays(1);
            extraWhere.append(dbUtil.genDateTimeStartToEndCondition("pi.accessed_at", fromDate.toTimestampAsBeginOfTheDay(company.getTimeZone()), toDate.toTimestampAsEndOfTheDay(company.getTimeZone())));
        } else {
            extraWhere.append(dbUtil.genDateTimeStartToEndCondition("pi.accessed_at", fromDate.toTimestampAsBeginOfTheDay(company.getTimeZone()), toDate.toTimestampAsEndOfTheDay(company.getTimeZone())));
        }

        // Each person condition starts with AND, so it narrows the date condition rather than
        // replacing it.
        extraWhere.append(genPipReportPersonConfition(fs));
        return extraWhere.toString();
    }

    private void validateBeforeSearchPIPReport(FormSetting fs, CtuResourceBundle rb) throws ValidationException {
        // One exception collects the messages from both checks, so the user sees every problem at
        // once.
        ValidationException ve = new ValidationException();

        BasicValidation.validateDateOrder(
                fs,
                "report_date_at_1", rb.getString("wm.label.pip_report_date"),
                "report_date_at_0", rb.getString("wm.label.pip_report_date"),
                rb.getString("wm.label.pip_report_date"), true, ve);

        // day count check
        BasicValidation.validatePositiveInteger(
                fs, "report_date_at_2", "wm.label.pip_report_date", true, true, false, ve,
                true, rb.getString("msg.validation.non_negative_int"),
                rb.getString("msg.validation.non_negative_int"),
                rb.getString("msg.validation.non_negative_int") );

        //----- return the error message if error in the form ------
        if( ve.hasMessage()) {
            // Marks the shared report_date_at label so the date fields are flagged together before
            // the collected messages are thrown.
            fs.markLabel("report_date_at");
            throw ve;
        }
    }

    /**
     * Returns an empty string when both hidden fields are empty, which leaves only the date
     * condition.
     */
    private String genPipReportPersonConfition(FormSetting fs) {
        StringBuilder extraWhere = new StringBuilder();

        // executor_select_hidden limits by the acting user key and target_select_hidden by the
        // person key. Both hold comma-separated values that pass through toKeyList.
        if (!fs.getValue("executor_select_hidden").isEmpty()) {
            extraWhere.append(" AND pi.user_key in (");
            extraWhere.append(toKeyList(fs.getValue("executor_select_hidden")) + ")");
        }

        if (!fs.getValue("target_select_hidden").isEmpty()) {
            extraWhere.append(" AND pi.person_key in (");
            extraWhere.append(toKeyList(fs.getValue("target_select_hidden")) + ")");
        }

        return extraWhere.toString();
    }

    // keeps only integer keys so the list can be put into SQL safely
    private String toKeyList(String value) {
        StringBuilder keys = new StringBuilder();
        // For "3, x,7" the tokens give 3, skip x, then give 7, producing "3,7". Trimming lets
        // spaces around the commas pass.
        for (String token : value.split(",")) {
            try {
                int key = Integer.parseInt(token.trim());
                if (keys.length() > 0) {
                    keys.append(",");
                }
                keys.append(key);
            } catch (NumberFormatException ex) {
                // not a key
            }
        }
        // When no token parses, NULL is returned, so the clause becomes IN (NULL), which matches
        // no rows and still forms valid SQL.
        return keys.length() > 0 ? keys.toString() : "NULL";
    }

    private void pipReportPersonSelect(WebContext cont) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        user.getResourceBundle();

        FormSetting fs = TMWMUtil.newFormSetting(cont);
        company.getCompanyKey();

        // determine if can select among all the departments under the
        // organization

        // group data selectable?
        cont.put("isAllowSelectOrg", false);
        // suspended user data selectable?
        cont.put("isShowSuspended", fs.getValue("person_type").equals("target"));

        // person_type drives both this value and the suspended-user flag above, which is true only
        // for the exact value target.
        cont.put("personType", fs.getValue("person_type"));
        _resourceIF.putAllOfOBS(cont, true, true);
        // Printable is true whenever a prt parameter is present, whatever its value.
        cont.put("Printable", fs.containsKey("prt"));

        TMWMUtil.setDisplay(cont, null, "rm_pip_person_select", "rm_pip_person_select");
    }

    private void loggingAjax(WebContext cont) throws ServerException, SkipTemplateException {
        User user = TMWMUtil.getUser(cont);
        Company company = TMWMUtil.getCompany(cont);
        TMWMUtil.getResourceBundle(cont);

        // Built straight from the request rather than through TMWMUtil.newFormSetting. A missing
        // actionType or pageType falls back to -1.
        FormSetting fs = new FormSetting(cont.getRequest());
        int actionType = fs.getInt("actionType", -1);
        int pageType = fs.getInt("pageType", -1);
        Map<Integer, String> userKeyM2Reason = new LinkedHashMap<Integer, String>();
        JSONObject userKeyM2ReasonJSON = fs.getJSONObject("userKeyM2ReasonJSON");
        // getNames returns null for an empty JSON object, hence the null check. Only the names are
        // used: each numeric name becomes a key with an empty reason, and non-numeric names are
        // skipped, so {"12":..,"x":..} yields {12=""}.
        String[] names = JSONObject.getNames(userKeyM2ReasonJSON);
        if (names != null) {
            for (String name : names) {
                try {
                    int userKey = Integer.parseInt(name);
                    userKeyM2Reason.put(userKey, "");
                } catch (NumberFormatException ex) {
                    // pass
                }
            }
        }

        // Invalid values are only logged, and the request still gets a JSON reply.
        if (actionType == -1) {
            _cat.error("loggingAjax(): actionType is invalid!");
        }

        if (pageType == -1) {
            _cat.error("loggingAjax(): pageType is invalid!");
        }

        // A log entry is written only when both types are at least 0 and at least one user key was
        // parsed; otherwise nothing is stored.
        if (actionType > -1 && pageType > -1 && !userKeyM2Reason.isEmpty()) {
            _personalinfoIF.createPersonalInfoAccessLog(company.getCompanyKey(), user.getUserKey(), userKeyM2Reason, actionType, pageType);
        }

        // The JSON response is sent on every path, including when nothing was logged.
        TMWMUtil.setResponseDataToJSONType(cont, null, false, null);
    }

}

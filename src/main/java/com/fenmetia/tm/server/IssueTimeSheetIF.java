/*
 * Declares the issue time-sheet service: parsing, saving, loading, deleting and serializing
 * time-sheet entries as JSON, and building two time-sheet reports from a JSON condition, either as
 * HTML or as Apache POI workbooks.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.IssueTimeSheet;
import com.fenmetia.tm.data.MarsReport;
import com.fenmetia.tm.data.User;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

import org.apache.poi.ss.usermodel.Workbook;
import org.json.JSONObject;

public interface IssueTimeSheetIF {
    /**
     * Parsing and saving report bad input by throwing ValidationException; the resource bundle
     * passed in is the one available for localized text.
     */
    public IssueTimeSheet parseJSON(JSONObject jsonIn, CtuResourceBundle rb) throws ValidationException;
    public List<IssueTimeSheet> getIssueTimeSheetForUser(int projectKey, int requireUserKey, int userKey);
    public IssueTimeSheet saveIssueTimeSheet(Company company, User user, int projectKey, JSONObject jsonIn) throws ValidationException;
    public int deleteIssueTimeSheet(int userKey);
    public JSONObject serialize(IssueTimeSheet t);

    public JSONObject parseReportCondition(FormSetting<?> formSetting, CtuResourceBundle rb) throws ValidationException;
    public void parseQueryParam(FormSetting<?> formSetting);
    /**
     * Declared void, this method receives the query window as a unit, two optional timestamps, a
     * due date and two long bounds.
     */
    public void computeQueryRange(String unit, Timestamp paramFrom, Timestamp paramTo, Timestamp dueDate, long from, long to);

    /**
     * Both prepare methods return a BigDecimal and take a caller-supplied list of JSONObject rows.
     */
    public BigDecimal prepareReport1Data(Company company, JSONObject report, List<JSONObject> data);
    public BigDecimal prepareReport2Data(Company company, JSONObject condition, List<JSONObject> data);

    /**
     * The HTML report methods append to the caller's StringBuilder and return a boolean rather
     * than a string.
     */
    public boolean reportHTML(Company company, User user, MarsReport report, Date now, StringBuilder sb);
    public boolean report1HTML(Company company, User user, JSONObject condition, Date now, StringBuilder sb);
    public boolean report2HTML(Company company, User user, JSONObject condition, Date now, StringBuilder sb);
    /**
     * Workbook is Closeable, so whoever receives the returned workbook must write and close it;
     * building it may throw IOException.
     */
    public Workbook reportXls(Company company, User user, MarsReport report) throws IOException;
    public Workbook report1Xls(Company company, User user, MarsReport report) throws IOException;
    public Workbook report2Xls(Company company, User user, MarsReport report) throws IOException;
}

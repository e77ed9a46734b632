/*
 * Declares the attendance service: location-checked clock-in and clock-out, company settings and
 * locations, record editing, archiving and per-user queries, user lists and a user tree, change
 * logs, spreadsheet reporting, permission checks and JSON conversion of records and logs. Most
 * mutating calls take the raw request JSON and the acting User.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.tm.data.AttendanceLocation;
import com.fenmetia.tm.data.AttendanceModLog;
import com.fenmetia.tm.data.AttendanceRecord;
import com.fenmetia.tm.data.AttendanceSetting;
import com.fenmetia.tm.data.AttendanceTreeNode;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;
import com.fasterxml.jackson.core.JsonProcessingException;

import java.io.IOException;
import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.poi.ss.usermodel.Workbook;
import org.json.JSONObject;

public interface AttendanceIF {

    /**
     * The three validators share one shape: request body plus resource bundle in, an
     * AttendanceLocation out, with rejection signalled by ValidationException.
     */
    public AttendanceLocation validateAgainstLocation(JSONObject requestB, CtuResourceBundle rb) throws ValidationException;
    public AttendanceLocation validateClockIn(JSONObject requestB, CtuResourceBundle rb) throws ValidationException;
    public AttendanceLocation validateClockOut(JSONObject requestB, CtuResourceBundle rb) throws ValidationException;
    public AttendanceSetting getAttendanceSetting(int companyKey, CtuResourceBundle rb);
    public AttendanceSetting saveAttendanceSetting(JSONObject requestB, User user) throws ValidationException;
    public AttendanceRecord getCurrentAttendanceRecord(User user) throws ValidationException;

    /**
     * Declares AccessViolationServerException as well as ValidationException, separating
     * permission failures from bad input.
     */
    public AttendanceRecord saveRecord(JSONObject requestB, User user) throws ValidationException, AccessViolationServerException;
    public void clockIn(JSONObject requestB, User user) throws ValidationException, ParseException;
    public void clockOut(JSONObject requestB, User user) throws ValidationException, ParseException;
    /**
     * The archived flag works both ways, so the same call can archive or restore the selected
     * records.
     */
    public void archive(Set<Integer> selectedIds, boolean archived, User user);
    public List<AttendanceRecord> queryByUser(int companyKey, int userKey, Date rangeA, boolean archived);

    public List<Map<String, String>> loadUsers(Company company, boolean isManager);

    public AttendanceTreeNode getCompanyUsers(Company company, boolean isManager, boolean isAdmin);

    public List<AttendanceModLog> loadLogs(int attendanceRecordKey);
    public List<Map<String, Object>> getAttendanceReportData(Company company, String keyword) throws ParseException;
    /**
     * Returns an Apache POI Workbook for the caller to write out. IOException and ParseException
     * from building it propagate.
     */
    public Workbook createAttendanceReportWorkbook(Company company, User user, String keyword) throws IOException, ParseException;

    public AttendanceLocation saveAttendanceLocation(JSONObject requestBody, User user) throws ValidationException, AccessViolationServerException;
    public void disable(Set<Integer> companyKeys, boolean disabled);
    public List<AttendanceLocation> getAttendanceLocation(int companyKey, boolean includeDisabled);

    /**
     * canUserAdmin answers as a boolean, while checkUserPermission reports the same kind of check
     * by throwing AccessViolationServerException.
     */
    public boolean canUserAdmin(User user);
    public void checkUserPermission(User user) throws AccessViolationServerException;

    /**
     * Both toJSON overloads take a Locale, and JsonProcessingException comes from Jackson
     * serialization.
     */
    public JSONObject toJSON(AttendanceRecord record, Locale locale) throws JsonProcessingException;
    public JSONObject toJSON(AttendanceModLog log, Locale locale) throws JsonProcessingException;
}

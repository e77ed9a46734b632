/*
 * Declares the document report data operations: loading drawing lists, transmittals and
 * modification logs, and creating or updating report headers, transmittal details and log entries.
 * DocReportDao implements them, and its two dialect subclasses inherit that implementation, so
 * callers can hold any of the three classes through this one type.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.Literal;
import com.fenmetia.tm.data.DrawingList;
import com.fenmetia.tm.data.ModLog;
import com.fenmetia.tm.data.Transmittal;

import java.sql.Timestamp;
import java.util.List;

public interface DocReportDaoIF {

    public List<DrawingList> loadDrawingLists(int companyKey, int projObjKey);

    /**
     * The full key of company, project object and report is expected to identify exactly one
     * transmittal.
     */
    public Transmittal loadTransmittal(int companyKey, int projObjKey, int reportKey);

    /**
     * extraWhere may be null. When it is given, its text is added to the WHERE clause unchanged,
     * after the company and project conditions.
     */
    public List<Transmittal> loadTransmittals(int companyKey, int projObjKey, Literal extraWhere);

    public void createDocReport(int companyKey, int userKey, int projObjKey, int reportKey, String reportName, String query, String attrs, String reportType);

    public void updateDocReport(int companyKey, int projObjKey, int reportKey, String reportName, String query, String attrs);

    /**
     * The create method takes id but no received time or abandon flag, while the update method
     * below takes those two but no id. Both lists are positional, so the order of their many
     * String parameters must be kept exactly.
     */
    public void createTransmittalDetail(int companyKey, int projObjKey, int reportKey, String id, String sn, String unit, String org, String person, String personCC, String address, String issuedBy, Timestamp issuedAt, String originalSN, String engineeringSN, String description, String note, String knowledges);

    public void updateTransmittalDetail(int companyKey, int projObjKey, int reportKey, String sn, String unit, String org, String person, String personCC, String address, String issuedBy, Timestamp issuedAt, Timestamp receivedAt, String originalSN, String engineeringSN, String description, String note, String knowledges, String isAbandonedFlag);

    /**
     * Takes only a report key, unlike the other writes, which also take a company and a project
     * object.
     */
    public void abandonTransmittal(int docReportKey);

    public List<ModLog> loadDrModLogsByDocReportKey(int docReportKey);

    public void createDrModLog(int companyKey, int docReportKey, int modifiedBy, String reason);
}

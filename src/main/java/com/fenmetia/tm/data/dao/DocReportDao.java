/*
 * Reads and writes document report records with named-parameter SQL. Drawing lists and
 * transmittals are loaded from their own tables by company and project object. Report headers are
 * written to doc_report and transmittal details to doc_report_transmittal. Each method builds its
 * statement in a StringBuilder, binds its values through a MapSqlParameterSource and passes both
 * to the template from the base class, so no state carries from one call to the next. A report
 * change is logged separately by createDrModLog and read back newest first by
 * loadDrModLogsByDocReportKey. The now() and nextval(...) calls used here are replaced by the
 * dialect subclasses.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.tm.data.DrawingList;
import com.fenmetia.tm.data.ModLog;
import com.fenmetia.tm.data.Transmittal;
import com.fenmetia.tm.data.dao.mapper.BeanPropertyRowMapper;

import java.sql.Timestamp;
import java.util.List;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * Default implementation of DocReportDaoIF. Its subclasses override only the two methods that call
 * database functions, updateDocReport and createDrModLog; every other method is shared by all
 * three classes.
 */
@Repository
public class DocReportDao extends DaoBase implements DocReportDaoIF {

    /**
     * Returns all drawing lists of one company and project object, ordered by report_key ascending
     * so the order is the same on every call. An empty list comes back when no row matches. The
     * columns are selected under their snake_case names, and the row mapper matches them to
     * DrawingList properties.
     */
    public List<DrawingList> loadDrawingLists(int companyKey, int projObjKey) {

        StringBuilder _sql = new StringBuilder();

        _sql.append("SELECT company_key, \n");
        _sql.append("    user_key, \n");
        _sql.append("    proj_obj_key, \n");
        _sql.append("    report_key, \n");
        _sql.append("    report_name, \n");
        _sql.append("    query, \n");
        _sql.append("    attrs, \n");
        _sql.append("    created_at, \n");
        _sql.append("    last_modified_at \n");
        _sql.append("FROM drawing_list \n");
        // Both keys are bound as named values rather than written into the statement text, so
        // their values never change the SQL itself.
        _sql.append("WHERE company_key = :companyKey \n");
        _sql.append("    AND proj_obj_key = :projObjKey \n");
        _sql.append("ORDER BY report_key ASC");

        return getNamedParameterJdbcTemplate().query(_sql.toString(),
                                                     new MapSqlParameterSource("companyKey", companyKey).addValue("projObjKey", projObjKey),
                                                     BeanPropertyRowMapper.newInstance(DrawingList.class));
    }

    /**
     * Loads one transmittal by its full key of company, project object and report. queryForObject
     * expects exactly one row. If no row or more than one row matches, it throws an exception
     * instead of returning null, so callers must know the key exists before calling.
     */
    public Transmittal loadTransmittal(int companyKey, int projObjKey, int reportKey) {

        StringBuilder _sql = new StringBuilder();

        _sql.append("SELECT company_key, \n");
        _sql.append("    user_key, \n");
        _sql.append("    proj_obj_key, \n");
        _sql.append("    report_key, \n");
        _sql.append("    report_name, \n");
        _sql.append("    query, \n");
        _sql.append("    attrs, \n");
        _sql.append("    created_at, \n");
        _sql.append("    last_modified_at, \n");
        _sql.append("    id, \n");
        _sql.append("    sn, \n");
        _sql.append("    unit, \n");
        _sql.append("    org, \n");
        _sql.append("    person, \n");
        // person_cc, original_sn and engineering_sn are aliased to personCC, originalSN and
        // engineeringSN. The mapper therefore receives those labels, while the other columns keep
        // their table names.
        _sql.append("    person_cc AS personCC, \n");
        _sql.append("    address, \n");
        _sql.append("    issued_by, \n");
        _sql.append("    issued_at, \n");
        _sql.append("    received_at, \n");
        _sql.append("    original_sn AS originalSN, \n");
        _sql.append("    engineering_sn AS engineeringSN, \n");
        _sql.append("    description, \n");
        _sql.append("    note, \n");
        _sql.append("    knowledges, \n");
        _sql.append("    is_abandoned_flag \n");
        // Reads from the transmittal table, whereas createTransmittalDetail and
        // updateTransmittalDetail write to doc_report_transmittal.
        _sql.append("FROM transmittal \n");
        _sql.append("WHERE company_key = :companyKey \n");
        _sql.append("    AND proj_obj_key = :projObjKey \n");
        _sql.append("    AND report_key = :reportKey");

        return (Transmittal) getNamedParameterJdbcTemplate().queryForObject(_sql.toString(),
                                                              new MapSqlParameterSource("companyKey", companyKey).addValue("projObjKey", projObjKey).addValue("reportKey", reportKey),
                                                              BeanPropertyRowMapper.newInstance(Transmittal.class));
    }

    /**
     * Lists the transmittals of one company and project object in ascending report_key order. The
     * optional extraWhere fragment can narrow the list further. With a null fragment, this returns
     * the same rows that loadTransmittal would return one key at a time.
     */
    public List<Transmittal> loadTransmittals(int companyKey, int projObjKey, Literal extraWhere) {

        StringBuilder _sql = new StringBuilder();

        _sql.append("SELECT company_key, \n");
        _sql.append("    user_key, \n");
        _sql.append("    proj_obj_key, \n");
        _sql.append("    report_key, \n");
        _sql.append("    report_name, \n");
        _sql.append("    query, \n");
        _sql.append("    attrs, \n");
        _sql.append("    created_at, \n");
        _sql.append("    last_modified_at, \n");
        _sql.append("    id, \n");
        _sql.append("    sn, \n");
        _sql.append("    unit, \n");
        _sql.append("    org, \n");
        _sql.append("    person, \n");
        _sql.append("    person_cc AS personCC, \n");
        _sql.append("    address, \n");
        _sql.append("    issued_by, \n");
        _sql.append("    issued_at, \n");
        _sql.append("    received_at, \n");
        _sql.append("    original_sn AS originalSN, \n");
        _sql.append("    engineering_sn AS engineeringSN, \n");
        _sql.append("    description, \n");
        _sql.append("    note, \n");
        _sql.append("    knowledges, \n");
        _sql.append("    is_abandoned_flag \n");
        // The alias t lets an extraWhere fragment refer to columns as t.column.
        _sql.append("FROM transmittal t \n");
        _sql.append("WHERE company_key = :companyKey \n");
        _sql.append("    AND proj_obj_key = :projObjKey \n");

        // A null extraWhere adds nothing. Otherwise its text is inserted after the project
        // condition with a leading space, so the fragment must begin with its own connector. For
        // example, AND t.is_abandoned_flag = 'N' produces WHERE company_key = :companyKey AND
        // proj_obj_key = :projObjKey AND t.is_abandoned_flag = 'N'. Only companyKey and projObjKey
        // are bound, so any other colon placeholder in the fragment would have no value.
        if (extraWhere != null) {
            _sql.append(" ");
            _sql.append(extraWhere.toString());
            _sql.append("\n");
        }

        // ORDER BY is appended after the optional fragment because a condition placed after it
        // would make the statement invalid.
        _sql.append("ORDER BY report_key ASC");

        return getNamedParameterJdbcTemplate().query(_sql.toString(),
                                                     new MapSqlParameterSource("companyKey", companyKey).addValue("projObjKey", projObjKey),
                                                     BeanPropertyRowMapper.newInstance(Transmittal.class));
    }

    /**
     * Inserts one doc_report header row from the caller's values. created_at and last_modified_at
     * are not in the column list, so their values come from the table definition rather than from
     * this call. Null String arguments are bound as SQL NULL.
     */
    public void createDocReport(int companyKey, int userKey, int projObjKey, int reportKey, String reportName, String query, String attrs, String reportType) {

        StringBuilder _sql = new StringBuilder();

        _sql.append("INSERT INTO doc_report ( \n");
        _sql.append("    company_key, \n");
        _sql.append("    user_key, \n");
        _sql.append("    proj_obj_key, \n");
        _sql.append("    report_key, \n");
        _sql.append("    report_name, \n");
        _sql.append("    query, \n");
        _sql.append("    attrs, \n");
        _sql.append("    report_type \n");
        _sql.append("    ) \n");
        _sql.append("    VALUES(\n");
        _sql.append("        :companyKey, \n");
        _sql.append("        :userKey, \n");
        _sql.append("        :projObjKey, \n");
        _sql.append("        :reportKey, \n");
        _sql.append("        :reportName, \n");
        _sql.append("        :query, \n");
        _sql.append("        :attrs, \n");
        // :report_type is the only snake_case placeholder. It must keep matching the "report_type"
        // key added below, or the update fails because that parameter has no value.
        _sql.append("        :report_type \n");
        _sql.append("        )");

        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
        														.addValue("userKey", userKey)
                                                                .addValue("projObjKey", projObjKey)
                                                                .addValue("reportKey", reportKey)
                                                                .addValue("reportName", reportName)
                                                                .addValue("query", query)
                                                                .addValue("attrs", attrs)
                                                                .addValue("report_type", reportType);

        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Rewrites the name, query and attrs of the doc_report row with the given company, project
     * object and report key, and sets last_modified_at from the database clock. The affected-row
     * count returned by update is ignored, so a key that matches no row changes nothing and raises
     * no error.
     */
    public void updateDocReport(int companyKey, int projObjKey, int reportKey, String reportName, String query, String attrs) {

        StringBuilder _sql = new StringBuilder();

        _sql.append("UPDATE doc_report \n");
        _sql.append("    SET report_name = :reportName, \n");
        _sql.append("    query = :query, \n");
        _sql.append("    attrs = :attrs, \n");
        // now() is evaluated by the database, so the time stored comes from the server's clock,
        // not the application's.
        _sql.append("    last_modified_at = now() \n");
        _sql.append("    WHERE company_key = :companyKey AND \n");
        _sql.append("    proj_obj_key = :projObjKey AND \n");
        _sql.append("    report_key = :reportKey");

        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
                                                                .addValue("projObjKey", projObjKey)
                                                                .addValue("reportKey", reportKey)
                                                                .addValue("reportName", reportName)
                                                                .addValue("query", query)
                                                                .addValue("attrs", attrs);

        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Inserts the transmittal detail row for one report, copying each argument into the column of
     * the same meaning. The new row always starts with is_abandoned_flag 'N'. received_at is not
     * written, so it keeps whatever the table definition gives until updateTransmittalDetail sets
     * it.
     */
    public void createTransmittalDetail(int companyKey, int projObjKey, int reportKey, String id, String sn, String unit, String org, String person, String personCC, String address, String issuedBy, Timestamp issuedAt, String originalSN, String engineeringSN, String description, String note, String knowledges) {

        StringBuilder _sql = new StringBuilder();

        _sql.append("INSERT INTO doc_report_transmittal ( \n");
        _sql.append("    company_key, \n");
        _sql.append("    proj_obj_key, \n");
        _sql.append("    report_key, \n");
        _sql.append("    id, \n");
        _sql.append("    sn, \n");
        _sql.append("    unit, \n");
        _sql.append("    org, \n");
        _sql.append("    person, \n");
        _sql.append("    person_cc, \n");
        _sql.append("    address, \n");
        _sql.append("    issued_by, \n");
        _sql.append("    issued_at, \n");
        _sql.append("    original_sn, \n");
        _sql.append("    engineering_sn, \n");
        _sql.append("    description, \n");
        _sql.append("    note, \n");
        _sql.append("    knowledges, \n");
        _sql.append("    is_abandoned_flag \n");
        _sql.append("    ) \n");
        _sql.append("    VALUES(\n");
        _sql.append("        :companyKey, \n");
        _sql.append("        :projObjKey, \n");
        _sql.append("        :reportKey, \n");
        _sql.append("        :id, \n");
        _sql.append("        :sn, \n");
        _sql.append("        :unit, \n");
        _sql.append("        :org, \n");
        _sql.append("        :person, \n");
        _sql.append("        :personCC, \n");
        _sql.append("        :address, \n");
        _sql.append("        :issuedBy, \n");
        _sql.append("        :issuedAt, \n");
        _sql.append("        :originalSN, \n");
        _sql.append("        :engineeringSN, \n");
        _sql.append("        :description, \n");
        _sql.append("        :note, \n");
        _sql.append("        :knowledges, \n");
        // Because the flag is written as a literal in the SQL, the parameter map below has no
        // entry for it.
        _sql.append("        'N' \n");
        _sql.append("        )");

        // Every placeholder in VALUES except the literal flag needs a matching key here. A missing
        // or misspelled key makes the insert fail before it reaches the table.
        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
                                                                .addValue("projObjKey", projObjKey)
                                                                .addValue("reportKey", reportKey)
                                                                .addValue("id", id)
                                                                .addValue("sn", sn)
                                                                .addValue("unit", unit)
                                                                .addValue("org", org)
                                                                .addValue("person", person)
                                                                .addValue("personCC", personCC)
                                                                .addValue("address", address)
                                                                .addValue("issuedBy", issuedBy)
                                                                .addValue("issuedAt", issuedAt)
                                                                .addValue("originalSN", originalSN)
                                                                .addValue("engineeringSN", engineeringSN)
                                                                .addValue("description", description)
                                                                .addValue("note", note)
                                                                .addValue("knowledges", knowledges);

        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Overwrites every editable column of the detail row matched by company, project object and
     * report, including received_at and is_abandoned_flag. id is the only inserted non-key column
     * this method leaves alone. A null argument is bound as SQL NULL, so a caller that wants to
     * keep a value must pass the current one back in.
     */
    public void updateTransmittalDetail(int companyKey, int projObjKey, int reportKey, String sn, String unit, String org, String person, String personCC, String address, String issuedBy, Timestamp issuedAt, Timestamp receivedAt, String originalSN, String engineeringSN, String description, String note, String knowledges, String isAbandonedFlag) {

        StringBuilder _sql = new StringBuilder();

        _sql.append("UPDATE doc_report_transmittal \n");
        _sql.append("    SET sn = :sn, \n");
        _sql.append("    unit = :unit, \n");
        _sql.append("    org = :org, \n");
        _sql.append("    person = :person, \n");
        _sql.append("    person_cc = :personCC, \n");
        _sql.append("    address = :address, \n");
        _sql.append("    issued_by = :issuedBy, \n");
        _sql.append("    issued_at = :issuedAt, \n");
        _sql.append("    received_at = :receivedAt, \n");
        _sql.append("    original_sn = :originalSN, \n");
        _sql.append("    engineering_sn = :engineeringSN, \n");
        _sql.append("    description = :description, \n");
        _sql.append("    note = :note, \n");
        _sql.append("    knowledges = :knowledges, \n");
        // Passing "Y" here flags the row as abandonTransmittal does, but only within the given
        // company and project object.
        _sql.append("    is_abandoned_flag = :isAbandonedFlag \n");
        _sql.append("WHERE company_key = :companyKey \n");
        _sql.append("    AND proj_obj_key = :projObjKey \n");
        _sql.append("    AND report_key = :reportKey");

        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
                                                                .addValue("projObjKey", projObjKey)
                                                                .addValue("reportKey", reportKey)
                                                                .addValue("sn", sn)
                                                                .addValue("unit", unit)
                                                                .addValue("org", org)
                                                                .addValue("person", person)
                                                                .addValue("personCC", personCC)
                                                                .addValue("address", address)
                                                                .addValue("issuedBy", issuedBy)
                                                                .addValue("issuedAt", issuedAt)
                                                                .addValue("receivedAt", receivedAt)
                                                                .addValue("originalSN", originalSN)
                                                                .addValue("engineeringSN", engineeringSN)
                                                                .addValue("description", description)
                                                                .addValue("note", note)
                                                                .addValue("knowledges", knowledges)
                                                                .addValue("isAbandonedFlag", isAbandonedFlag);

        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Marks transmittal details as abandoned by setting the flag to 'Y'. It matches on report_key
     * alone, so every doc_report_transmittal row with that key is flagged, whatever its company or
     * project object. Running it a second time leaves the same result.
     */
    public void abandonTransmittal(int docReportKey) {

        StringBuilder _sql = new StringBuilder();

        _sql.append("UPDATE doc_report_transmittal \n");
        _sql.append("    SET is_abandoned_flag = 'Y' \n");
        _sql.append("WHERE report_key = :docReportKey");

        SqlParameterSource params = new MapSqlParameterSource("docReportKey", docReportKey);

        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Returns the modification log of one report, newest first. The comma join with tm_user keeps
     * only entries whose modified_by equals a user_key, so an entry for a user missing from
     * tm_user is left out. The filter is obj_key alone, and user_name and user_id come back under
     * the labels modifiedByName and modifiedById.
     */
    public List<ModLog> loadDrModLogsByDocReportKey(int docReportKey) {

        StringBuilder _sql = new StringBuilder();

        _sql.append("SELECT m.obj_key, \n");
        _sql.append("    m.modified_at, \n");
        _sql.append("    m.modified_by, \n");
        _sql.append("    u.user_name AS modifiedByName, \n");
        _sql.append("    u.user_id AS modifiedById, \n");
        _sql.append("    m.reason \n");
        _sql.append("FROM dr_mod_log  m, tm_user  u \n");
        _sql.append("    WHERE m.obj_key = :docReportKey AND m.modified_by = u.user_key \n");
        _sql.append("ORDER BY modified_at DESC");

        return getNamedParameterJdbcTemplate().query(_sql.toString(),
                                                     new MapSqlParameterSource("docReportKey", docReportKey),
                                                     BeanPropertyRowMapper.newInstance(ModLog.class));
    }

    /**
     * Appends one dr_mod_log entry for a report. The key is drawn from mod_log_seq and modified_at
     * is set by now() inside the insert. The caller supplies only the company, the report key
     * (stored as obj_key), the user key and the reason.
     */
    public void createDrModLog(int companyKey, int docReportKey, int modifiedBy, String reason) {
        StringBuilder _sql = new StringBuilder();

        _sql.append("INSERT INTO dr_mod_log(\n");
        _sql.append("    mod_log_key, \n");
        _sql.append("    company_key, \n");
        _sql.append("    obj_key, \n");
        _sql.append("    modified_at, \n");
        _sql.append("    modified_by, \n");
        _sql.append("    reason) \n");
        _sql.append("VALUES( \n");
        // nextval('mod_log_seq') and now() are the two dialect-specific expressions in this
        // statement. The SQL Server and Oracle subclasses replace exactly these two.
        _sql.append("    nextval('mod_log_seq'), \n");
        _sql.append("    :companyKey, \n");
        _sql.append("    :objKey, \n");
        _sql.append("    now(), \n");
        _sql.append("    :modifiedBy, \n");
        _sql.append("    :reason)");

        // The report key is bound under the name objKey to match the obj_key column, not under
        // docReportKey as in the other methods.
        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
                                                                .addValue("objKey", docReportKey)
                                                                .addValue("modifiedBy", modifiedBy)
                                                                .addValue("reason", reason);

        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

}

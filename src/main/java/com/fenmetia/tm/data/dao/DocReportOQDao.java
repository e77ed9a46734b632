/*
 * Supplies Oracle forms of the two base statements that call database functions. updateDocReport
 * writes current_timestamp, and createDrModLog takes its key from mod_log_seq.nextval and its time
 * from CURRENT_TIMESTAMP. All other queries and updates come from DocReportDao without change.
 */
package com.fenmetia.tm.data.dao;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class DocReportOQDao extends DocReportDao {

    /**
     * The constructor passes a database type code to the base class. Nothing in the two overrides
     * below depends on it.
     */
    public DocReportOQDao() {
        setDbType(2);// Oracle.
    }

    /**
     * Differs from the base version only in using current_timestamp instead of now(). The WHERE
     * clause still needs all three keys, and a key that matches no row changes nothing and raises
     * no error.
     */
    @Override
    public void updateDocReport(int companyKey, int projObjKey, int reportKey, String reportName, String query, String attrs) {

        StringBuilder _sql = new StringBuilder();

        _sql.append("UPDATE doc_report \n");
        _sql.append("    SET report_name = :reportName, \n");
        _sql.append("    query = :query, \n");
        _sql.append("    attrs = :attrs, \n");
        _sql.append("    last_modified_at = current_timestamp \n");
        _sql.append("WHERE company_key = :companyKey AND \n");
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
     * mod_log_seq.nextval is evaluated inside the INSERT itself, so the key is drawn and stored in
     * one statement. No separate step runs first, as it does in DocReportMQDao.
     */
    @Override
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
        _sql.append("    mod_log_seq.nextval, \n");
        _sql.append("    :companyKey, \n");
        _sql.append("    :objKey, \n");
        _sql.append("    CURRENT_TIMESTAMP, \n");
        _sql.append("    :modifiedBy, \n");
        _sql.append("    :reason)");

        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
                                                                .addValue("objKey", docReportKey)
                                                                .addValue("modifiedBy", modifiedBy)
                                                                .addValue("reason", reason);

        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }
}

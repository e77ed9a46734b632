/*
 * Writes audit rows to three log tables through the inherited named-parameter JDBC template:
 * mod_log, proj_member_mod_log and doc_access_list_mod_log. Each method builds a fixed INSERT,
 * binds the caller's values by name and runs it at once, with no state kept between calls. Keys
 * come from the shared mod_log_seq sequence, except the file-download variant, where the caller
 * supplies the key. The database clock stamps each row.
 */
package com.fenmetia.tm.data.dao;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class ModLogOQDao extends ModLogDao {

    /**
     * Calls setDbType(2) on the parent so this repository is marked with that database type as
     * soon as it is built.
     */
    public ModLogOQDao() {
        setDbType(2);
    }

    @Override
    public void createModLog(
            final int companyKey,
            final int objKey,
            final int modifiedBy,
            final String reason) {

        // mod_log_key is filled by mod_log_seq.nextval inside the statement, so the caller never
        // handles the key. modified_at uses the database's current_timestamp, not the JVM clock.
        StringBuilder _sql = new StringBuilder();
        _sql.append("INSERT INTO mod_log(\n");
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
        _sql.append("    current_timestamp, \n");
        _sql.append("    :modifiedBy, \n");
        _sql.append("    :reason)");

        // Each named placeholder (:companyKey, :objKey, :modifiedBy, :reason) must match a key
        // added here. A missing name makes the template fail before the insert runs. A null reason
        // is bound as SQL NULL.
        SqlParameterSource params = (new MapSqlParameterSource("companyKey", companyKey))
                .addValue("objKey", objKey)
                .addValue("modifiedBy", modifiedBy)
                .addValue("reason", reason);

        // The affected-row count from update is discarded, so the method gives no feedback.
        // Database errors surface only as the template's exceptions.
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Same insert into mod_log, but mod_log_key comes from the caller rather than the sequence.
     * The caller must pick a value that won't clash with keys the sequence has already issued.
     */
    @Override
    public void createFileDownloadModLog(
            final int modLogKey,
            final int companyKey,
            final int objKey,
            final int modifiedBy,
            final String reason) {

        StringBuilder _sql = new StringBuilder();
        _sql.append("INSERT INTO mod_log(\n");
        _sql.append("    mod_log_key, \n");
        _sql.append("    company_key, \n");
        _sql.append("    obj_key, \n");
        _sql.append("    modified_at, \n");
        _sql.append("    modified_by, \n");
        _sql.append("    reason) \n");
        _sql.append("VALUES( \n");
        _sql.append("    :modLogKey, \n");
        _sql.append("    :companyKey, \n");
        _sql.append("    :objKey, \n");
        _sql.append("    current_timestamp, \n");
        _sql.append("    :modifiedBy, \n");
        _sql.append("    :reason)");

        // The parameter source starts from modLogKey here because it is a bound value in this
        // statement.
        SqlParameterSource params = (new MapSqlParameterSource("modLogKey", modLogKey))
                .addValue("companyKey", companyKey)
                .addValue("objKey", objKey)
                .addValue("modifiedBy", modifiedBy)
                .addValue("reason", reason);

        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    @Override
    public void createProjMemberModLog(
            final int companyKey,
            final int projObjKey,
            final int modifiedBy,
            final String reason) {

        // Targets proj_member_mod_log, keyed by the project's object key. It draws mod_log_key
        // from the same mod_log_seq as mod_log, so the two tables share one key series.
        StringBuilder _sql = new StringBuilder();
        _sql.append("INSERT INTO proj_member_mod_log(\n");
        _sql.append("    mod_log_key, \n");
        _sql.append("    company_key, \n");
        _sql.append("    proj_obj_key, \n");
        _sql.append("    modified_at, \n");
        _sql.append("    modified_by, \n");
        _sql.append("    reason) \n");
        _sql.append("VALUES( \n");
        _sql.append("    mod_log_seq.nextval, \n");
        _sql.append("    :companyKey, \n");
        _sql.append("    :projObjKey, \n");
        _sql.append("    current_timestamp, \n");
        _sql.append("    :modifiedBy, \n");
        _sql.append("    :reason)");

        SqlParameterSource params = (new MapSqlParameterSource("companyKey", companyKey))
                .addValue("projObjKey", projObjKey)
                .addValue("modifiedBy", modifiedBy)
                .addValue("reason", reason);

        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    @Override
    public void createDocAccessListModLog(
            final int companyKey,
            final int docObjKey,
            final int modifiedBy,
            final String reason) {

        // Targets doc_access_list_mod_log, keyed by the document's object key. It also takes its
        // key from mod_log_seq and the time from current_timestamp, like the other sequence-based
        // inserts.
        StringBuilder _sql = new StringBuilder();
        _sql.append("INSERT INTO doc_access_list_mod_log(\n");
        _sql.append("    mod_log_key, \n");
        _sql.append("    company_key, \n");
        _sql.append("    doc_obj_key, \n");
        _sql.append("    modified_at, \n");
        _sql.append("    modified_by, \n");
        _sql.append("    reason) \n");
        _sql.append("VALUES( \n");
        _sql.append("    mod_log_seq.nextval, \n");
        _sql.append("    :companyKey, \n");
        _sql.append("    :docObjKey, \n");
        _sql.append("    current_timestamp, \n");
        _sql.append("    :modifiedBy, \n");
        _sql.append("    :reason)");

        SqlParameterSource params = (new MapSqlParameterSource("companyKey", companyKey))
                .addValue("docObjKey", docObjKey)
                .addValue("modifiedBy", modifiedBy)
                .addValue("reason", reason);

        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }
}

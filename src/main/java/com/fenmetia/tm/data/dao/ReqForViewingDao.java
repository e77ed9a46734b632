/*
 * Reads and writes rows of the request_for_viewing table through a named-parameter JDBC template
 * obtained from DaoBase, and every statement is scoped by company key. The three find methods
 * build the same SELECT, which left-joins project and requires a matching tm_user row for the
 * creator. They differ only in the one filter column, and each accepts an optional SQL fragment
 * that is appended before the descending ORDER BY. The load method runs that SELECT for one
 * request key. Create and update write the request row from values the caller supplies, including
 * the new request key.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.tm.data.ReqForViewing;
import com.fenmetia.tm.data.dao.mapper.BeanPropertyRowMapper;

import java.util.List;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * Registered as a Spring repository; the MQ and OQ subclasses reuse all of this SQL and only set a
 * database type.
 */
@Repository
public class ReqForViewingDao extends DaoBase implements ReqForViewingDaoIF {

    /**
     * Lists the requests that userKey created in the company, highest request key first; the query
     * returns an empty list when nothing matches.
     */
    @Override
    public List<ReqForViewing> findRequestsByUser(int companyKey, int userKey, Literal extraWhere) {
        final StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT r.company_key, \n");
        _sql.append("     r.request_obj_key, \n");
        _sql.append("     r.proj_obj_key, \n");
        _sql.append("     p.proj_name, \n");
        _sql.append("     p.proj_owner_key, \n");
        // This alias and the two user aliases below relabel these columns for the row mapper that
        // fills ReqForViewing.
        _sql.append("     p.proj_owner_id AS projOwnerID, \n");
        _sql.append("     r.obj_key, \n");
        _sql.append("     r.obj_type, \n");
        _sql.append("     r.created_by, \n");
        _sql.append("     u.user_id AS createdByID, \n");
        _sql.append("     u.user_name AS createdByName, \n");
        _sql.append("     r.created_at, \n");
        _sql.append("     r.expired_at, \n");
        _sql.append("     r.processed_at, \n");
        _sql.append("     r.status, \n");
        _sql.append("     r.summary, \n");
        _sql.append("     r.reason, \n");
        _sql.append("     r.note \n");
        _sql.append(" FROM request_for_viewing r \n");
        // Project columns come from a left outer join, so a request whose proj_obj_key has no
        // project row is still returned, with null project name and owner fields.
        _sql.append(" LEFT OUTER JOIN project p ON p.company_key = r.company_key AND \n");
        _sql.append("   p.proj_obj_key = r.proj_obj_key, \n");
        // tm_user is joined by comma and its condition sits in WHERE, which acts as an inner join:
        // a request whose created_by has no tm_user row is left out.
        _sql.append("   tm_user u \n");
        _sql.append(" WHERE r.company_key = :companyKey \n");
        _sql.append("   AND r.created_by = :userKey \n");
        _sql.append("   AND u.user_key = r.created_by \n");

        // extraWhere is inserted verbatim after the last condition, so its text must start with a
        // connective. For example, "AND r.status = 0" gives "... AND u.user_key = r.created_by AND
        // r.status = 0 ORDER BY r.request_obj_key DESC". The fragment must not carry its own ORDER
        // BY, and null adds nothing.
        if (extraWhere != null) {
            _sql.append(" ").append(extraWhere.toString()).append(" \n");
        }

        _sql.append(" ORDER BY r.request_obj_key DESC");

        // Only companyKey and userKey are bound, so a named parameter written inside extraWhere
        // would have no value in this source.
        return getNamedParameterJdbcTemplate().query(_sql.toString(),
                new MapSqlParameterSource("companyKey", companyKey).addValue("userKey", userKey),
                BeanPropertyRowMapper.newInstance(ReqForViewing.class));
    }

    /**
     * Lists every request tied to projObjKey in the company, whoever created it, highest request
     * key first, with the same joins and extraWhere handling as findRequestsByUser.
     */
    @Override
    public List<ReqForViewing> findRequestsByProj(int companyKey, int projObjKey, Literal extraWhere) {
        final StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT r.company_key, \n");
        _sql.append("     r.request_obj_key, \n");
        _sql.append("     r.proj_obj_key, \n");
        _sql.append("     p.proj_name, \n");
        _sql.append("     p.proj_owner_key, \n");
        _sql.append("     p.proj_owner_id AS projOwnerID, \n");
        _sql.append("     r.obj_key, \n");
        _sql.append("     r.obj_type, \n");
        _sql.append("     r.created_by, \n");
        _sql.append("     u.user_id AS createdByID, \n");
        _sql.append("     u.user_name AS createdByName, \n");
        _sql.append("     r.created_at, \n");
        _sql.append("     r.expired_at, \n");
        _sql.append("     r.processed_at, \n");
        _sql.append("     r.status, \n");
        _sql.append("     r.summary, \n");
        _sql.append("     r.reason, \n");
        _sql.append("     r.note \n");
        _sql.append(" FROM request_for_viewing r \n");
        _sql.append(" LEFT OUTER JOIN project p ON p.company_key = r.company_key AND \n");
        _sql.append("    p.proj_obj_key = r.proj_obj_key, \n");
        _sql.append("     tm_user u \n");
        _sql.append(" WHERE r.company_key = :companyKey \n");
        // The filter is on r.proj_obj_key, not on the project's key, so requests are returned even
        // when the left join finds no project row.
        _sql.append("    AND r.proj_obj_key = :projObjKey \n");
        _sql.append("    AND u.user_key = r.created_by \n");

        if (extraWhere != null) {
            _sql.append(" ").append(extraWhere.toString()).append(" \n");
        }

        _sql.append(" ORDER BY r.request_obj_key DESC");

        // projObjKey is bound in place of userKey; a fragment in extraWhere can refer only to
        // :companyKey and :projObjKey.
        return getNamedParameterJdbcTemplate().query(_sql.toString(),
                new MapSqlParameterSource("companyKey", companyKey).addValue("projObjKey", projObjKey),
                BeanPropertyRowMapper.newInstance(ReqForViewing.class));
    }

    /**
     * Lists requests whose obj_key equals objKey, across all projects and creators in the company,
     * built like the other two finders.
     */
    @Override
    public List<ReqForViewing> findRequestsByObjKey(int companyKey, int objKey, Literal extraWhere) {
        final StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT r.company_key, \n");
        _sql.append("     r.request_obj_key, \n");
        _sql.append("     r.proj_obj_key, \n");
        _sql.append("     p.proj_name, \n");
        _sql.append("     p.proj_owner_key, \n");
        _sql.append("     p.proj_owner_id AS projOwnerID, \n");
        _sql.append("     r.obj_key, \n");
        _sql.append("     r.obj_type, \n");
        _sql.append("     r.created_by, \n");
        _sql.append("     u.user_id AS createdByID, \n");
        _sql.append("     u.user_name AS createdByName, \n");
        _sql.append("     r.created_at, \n");
        _sql.append("     r.expired_at, \n");
        _sql.append("     r.processed_at, \n");
        _sql.append("     r.status, \n");
        _sql.append("     r.summary, \n");
        _sql.append("     r.reason, \n");
        _sql.append("     r.note \n");
        _sql.append(" FROM request_for_viewing r \n");
        _sql.append(" LEFT OUTER JOIN project p ON p.company_key = r.company_key AND \n");
        _sql.append("   p.proj_obj_key = r.proj_obj_key, \n");
        _sql.append("   tm_user u \n");
        _sql.append(" WHERE r.company_key = :companyKey \n");
        // obj_key is matched without obj_type, so requests for objects of different types that
        // share this key value are all returned.
        _sql.append("   AND r.obj_key = :objKey \n");
        _sql.append("   AND u.user_key = r.created_by \n");

        if (extraWhere != null) {
            _sql.append(" ").append(extraWhere.toString()).append(" \n");
        }

        _sql.append(" ORDER BY r.request_obj_key DESC");

        return getNamedParameterJdbcTemplate().query(_sql.toString(),
                new MapSqlParameterSource("companyKey", companyKey).addValue("objKey", objKey),
                BeanPropertyRowMapper.newInstance(ReqForViewing.class));
    }

    /**
     * Loads one request by company and request key, with no extra filter and no ordering.
     */
    @Override
    public ReqForViewing loadReqForViewing(int companyKey, int requestObjKey) {
        final StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT r.company_key, \n");
        _sql.append("     r.request_obj_key, \n");
        _sql.append("     r.proj_obj_key, \n");
        _sql.append("     p.proj_name, \n");
        _sql.append("     p.proj_owner_key, \n");
        _sql.append("     p.proj_owner_id AS projOwnerID, \n");
        _sql.append("     r.obj_key, \n");
        _sql.append("     r.obj_type, \n");
        _sql.append("     r.created_by, \n");
        _sql.append("     u.user_id AS createdByID , \n");
        _sql.append("     u.user_name AS createdByName , \n");
        _sql.append("     r.created_at, \n");
        _sql.append("     r.expired_at, \n");
        _sql.append("     r.processed_at, \n");
        _sql.append("     r.status, \n");
        _sql.append("     r.summary, \n");
        _sql.append("     r.reason, \n");
        _sql.append("     r.note \n");
        _sql.append(" FROM request_for_viewing r \n");
        _sql.append(" LEFT OUTER JOIN project p ON p.company_key = r.company_key AND \n");
        _sql.append("   p.proj_obj_key = r.proj_obj_key, \n");
        _sql.append("   tm_user u \n");
        _sql.append(" WHERE r.company_key = :companyKey \n");
        _sql.append("   AND r.request_obj_key = :requestObjKey \n");
        _sql.append("   AND u.user_key = r.created_by");

        // Spring's queryForObject needs exactly one row. No match, including a request whose
        // creator has no tm_user row, throws EmptyResultDataAccessException instead of returning
        // null. More than one row throws IncorrectResultSizeDataAccessException.
        return getNamedParameterJdbcTemplate().queryForObject(_sql.toString(),
                new MapSqlParameterSource("companyKey", companyKey).addValue("requestObjKey", requestObjKey),
                BeanPropertyRowMapper.newInstance(ReqForViewing.class));
    }

    /**
     * Inserts one request row. The caller supplies requestObjKey, and nothing here generates or
     * checks it.
     */
    @Override
    public void createReqForViewing(int companyKey, int requestObjKey, int projObjKey, int objKey, int objType,
            int createdBy, int createdAt, String summary, String reason, String note) {
        final StringBuilder _sql = new StringBuilder();
        // status, expired_at and processed_at are absent from the column list, so a new row gets
        // whatever the table defines for them until updateReqForViewingStatus sets them.
        _sql.append(" INSERT INTO request_for_viewing(company_key, \n");
        _sql.append("    request_obj_key, \n");
        _sql.append("    proj_obj_key, \n");
        _sql.append("    obj_key, \n");
        _sql.append("    obj_type, \n");
        _sql.append("    created_by, \n");
        _sql.append("    created_at, \n");
        _sql.append("    summary, \n");
        _sql.append("    reason, \n");
        _sql.append("    note) \n");
        _sql.append(" VALUES (:companyKey, \n");
        _sql.append("    :requestObjKey, \n");
        _sql.append("    :projObjKey, \n");
        _sql.append("    :objKey, \n");
        _sql.append("    :objType, \n");
        _sql.append("    :createdBy, \n");
        _sql.append("    :createdAt, \n");
        _sql.append("    :summary, \n");
        _sql.append("    :reason, \n");
        _sql.append("    :note)");

        // Each name here must match a placeholder in VALUES; summary, reason and note are bound as
        // given, so null strings are inserted as SQL NULL.
        final SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
                .addValue("requestObjKey", requestObjKey).addValue("projObjKey", projObjKey)
                .addValue("objKey", objKey).addValue("objType", objType).addValue("createdBy", createdBy)
                .addValue("createdAt", createdAt).addValue("summary", summary).addValue("reason", reason)
                .addValue("note", note);

        // The affected-row count is discarded; a failed insert shows up only as the exception the
        // template throws.
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Sets the status, processed time and expiry time of one request in a single statement.
     */
    @Override
    public void updateReqForViewingStatus(int companyKey, int requestObjKey, int status, int expiredAt,
            int processedAt) {
        final StringBuilder _sql = new StringBuilder();

        // All three columns are overwritten on every call, so a caller that changes only status
        // must pass the current expiredAt and processedAt to keep them.
        _sql.append(" UPDATE request_for_viewing set \n");
        _sql.append("    status = :status, \n");
        _sql.append("    processed_at = :processedAt, \n");
        _sql.append("    expired_at = :expiredAt \n");
        _sql.append(" WHERE company_key = :companyKey \n");
        _sql.append(" AND request_obj_key = :requestObjKey");

        final SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
                .addValue("requestObjKey", requestObjKey).addValue("status", status).addValue("expiredAt", expiredAt)
                .addValue("processedAt", processedAt);

        // The row count is ignored, so a company and request key pair that matches no row changes
        // nothing and raises no error.
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }
}

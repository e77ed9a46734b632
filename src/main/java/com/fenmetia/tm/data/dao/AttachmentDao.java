/*
 * Reads and writes rows of the attachment table through the NamedParameterJdbcTemplate that
 * DaoBase supplies. Most read methods start from the shared BaseSql select, append their own WHERE
 * and ORDER BY, and map each row onto Attachment by property name. loadAttachmentBaseBean builds
 * its own wider select that joins tasks and maps onto AttachmentBaseBean. Each write method issues
 * a single INSERT, UPDATE or DELETE with named parameters. Lists come back ordered by created_at,
 * oldest first, except the task-joined query, which is newest first.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.tm.data.Attachment;
import com.fenmetia.tm.data.AttachmentBaseBean;
import com.fenmetia.tm.data.dao.mapper.BeanPropertyRowMapper;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * Registered as a Spring repository bean; the MQ and OQ subclasses reuse every query here and
 * differ only in the value they pass to setDbType.
 */
@Repository
public class AttachmentDao extends DaoBase implements AttachmentDaoIF {

    /**
     * Used only to trace the extra select fields in loadAttachmentBaseBean.
     */
    private static final Logger log = LoggerFactory.getLogger(AttachmentDao.class);
    /**
     * Shared select prefix, built once when the class loads. It has no WHERE clause, so each
     * caller must add WHERE before any AND condition.
     */
    public static String BaseSql;
    static {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT \n");
        _sql.append("   a.company_key, \n");
        _sql.append("   a.attachment_obj_key, \n");
        _sql.append("   a.parent_obj_key, \n");
        _sql.append("   a.parent_type,\n");
        _sql.append("   a.created_at, \n");
        _sql.append("   a.created_by, \n");
        _sql.append("   a.attachment_name, \n");
        _sql.append("   a.file_name, \n");
        _sql.append("   a.file_type, \n");
        _sql.append("   a.attachment_size, \n");
        _sql.append("   a.mime_type, \n");
        _sql.append("   a.content_url, \n");
        _sql.append("   a.attachment_type, \n");
        _sql.append("   u.user_id AS created_by_id, \n");
        _sql.append("   u.user_name AS created_by_name \n");
        _sql.append(" FROM attachment a \n");
        // The LEFT JOIN keeps attachments whose creator has no tm_user row; for those rows
        // created_by_id and created_by_name come back null.
        _sql.append(" LEFT JOIN tm_user u ON a.created_by = u.user_key \n");
        BaseSql = _sql.toString();
    }

    /**
     * Returns one company's attachments, oldest first. criteria is appended as raw text right
     * after the company filter, so it must begin with AND or OR; null adds nothing. Only
     * companyKey is bound as a parameter.
     */
    @Override
    public List<Attachment> findAttachments(int companyKey, Literal criteria) {

        final StringBuilder _sql = new StringBuilder();
        _sql.append(BaseSql);
        _sql.append(" WHERE a.company_key = :companyKey \n");
        if (criteria != null) {
            _sql.append(" ").append(criteria).append("\n");
        }
        _sql.append(" ORDER BY a.created_at");

        // requireNonNull turns a missing template from DaoBase into an immediate
        // NullPointerException instead of a later failure; every method here does the same.
        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(_sql.toString(),
                new MapSqlParameterSource("companyKey", companyKey), BeanPropertyRowMapper.newInstance(Attachment.class));
    }

    /**
     * Returns every attachment across all companies, oldest first. An empty parameter source is
     * passed because the SQL has no placeholders.
     */
    @Override
    public List<Attachment> loadAllAttachments() {

        final StringBuilder _sql = new StringBuilder();
        _sql.append(BaseSql);
        _sql.append(" ORDER BY a.created_at");

        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(_sql.toString(),
                new MapSqlParameterSource(),
                BeanPropertyRowMapper.newInstance(Attachment.class));
    }

    /**
     * Filters on parent key and parent type with no company filter, so matching rows from any
     * company are returned.
     */
    @Override
    public List<Attachment> loadAttachments(int parentObjKey, int parentType) {

        final StringBuilder _sql = new StringBuilder();
        _sql.append(BaseSql);
        _sql.append(" WHERE a.parent_obj_key = :parentObjKey \n");
        _sql.append("   AND a.parent_type = :parentType \n");
        _sql.append(" ORDER BY a.created_at");

        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(_sql.toString(),
                new MapSqlParameterSource("parentObjKey", parentObjKey).addValue("parentType", parentType),
                BeanPropertyRowMapper.newInstance(Attachment.class));
    }

    /**
     * Fetches attachments for many parents in one query and groups them by parent key. A parent
     * with no attachments gets no map entry, so callers must handle a missing key rather than
     * expect an empty list. parentObjKeys must not be null.
     */
    @Override
    public Map<Integer, List<Attachment>> loadAttachmentsByParentObjKeys(Set<Integer> parentObjKeys, int parentType) {

        Map<Integer, List<Attachment>> result = new HashMap<>();

        // An empty set returns an empty map without touching the database, so the statement never
        // contains an empty IN () list.
        if (parentObjKeys.isEmpty()) {
            return result;
        }

        // Keys are written into the SQL as plain integers, and only parentType is bound as a
        // parameter; for example {7, 12} produces IN (7,12).
        final StringBuilder keys = new StringBuilder();
        for (int parentObjKey : parentObjKeys) {
            if (keys.length() > 0) {
                keys.append(",");
            }
            keys.append(parentObjKey);
        }

        final StringBuilder _sql = new StringBuilder();
        _sql.append(BaseSql);
        _sql.append(" WHERE a.parent_obj_key IN (").append(keys)
                .append(") \n");
        _sql.append("   AND a.parent_type = :parentType \n");
        _sql.append(" ORDER BY a.created_at");

        final SqlParameterSource params = new MapSqlParameterSource("parentType", parentType);

        final List<Attachment> queryResult = Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(_sql.toString(),
                params, BeanPropertyRowMapper.newInstance(Attachment.class));

        // Builds each list on first sight of its parent key. Rows arrive ordered by created_at, so
        // each per-parent list stays oldest first.
        for (Attachment attachment : queryResult) {
            if (!result.containsKey(attachment.getParentObjKey())) {
                result.put(attachment.getParentObjKey(), new ArrayList<Attachment>());
            }
            result.get(attachment.getParentObjKey()).add(attachment);
        }

        return result;
    }

    /**
     * Narrows the results to one company, parent and attachment type. Unlike the two-argument
     * overload, it does not filter on parent_type.
     */
    @Override
    public List<Attachment> loadAttachments(int companyKey, int parentObjKey, int attachmentType) {

        final StringBuilder _sql = new StringBuilder();
        _sql.append(BaseSql);
        _sql.append(" WHERE a.company_key = :companyKey \n");
        _sql.append("   AND a.parent_obj_key = :parentObjKey \n");
        _sql.append("   AND a.attachment_type = :attachmentType \n");
        _sql.append(" ORDER BY a.created_at");

        final MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("companyKey", companyKey);
        params.addValue("parentObjKey", parentObjKey);
        params.addValue("attachmentType", attachmentType);

        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(_sql.toString(),
                params, BeanPropertyRowMapper.newInstance(Attachment.class));
    }

    /**
     * Expects exactly one matching row. queryForObject throws EmptyResultDataAccessException when
     * no row matches and IncorrectResultSizeDataAccessException when more than one does, so an
     * unknown key produces an exception, not null.
     */
    @Override
    public Attachment loadAttachment(int attachmentObjKey) {

        final StringBuilder _sql = new StringBuilder();
        _sql.append(BaseSql);
        _sql.append(" WHERE a.attachment_obj_key = :attachmentObjKey  \n");
        _sql.append(" ORDER BY a.created_at");

        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).queryForObject(_sql.toString(),
                new MapSqlParameterSource("attachmentObjKey", attachmentObjKey),
                BeanPropertyRowMapper.newInstance(Attachment.class));
    }

    /**
     * Inserts one row using the key the caller supplies; no key is generated here, so the caller
     * must make sure attachmentObjKey is not already in use. created_at is not in the column list,
     * so its value is left to the database.
     */
    @Override
    public void createAttachment(int companyKey, int attachmentObjKey, int parentObjKey, int parentType,
                                 int createdBy, String fileName, String attachmentName, long attachmentSize, String fileType, String mimeType, String contentUrl, int attachmentType) {

        final StringBuilder _sql = new StringBuilder();
        _sql.append(" INSERT INTO attachment (\n");
        _sql.append("     company_key, \n");
        _sql.append("     attachment_obj_key, \n");
        _sql.append("     parent_obj_key, \n");
        _sql.append("     parent_type, \n");
        _sql.append("     created_by, \n");
        _sql.append("     file_name, \n");
        _sql.append("     attachment_name, \n");
        _sql.append("     attachment_size, \n");
        _sql.append("     file_type, \n");
        _sql.append("     mime_type, \n");
        _sql.append("     content_url, \n");
        _sql.append("     attachment_type) \n");
        _sql.append("    VALUES ( \n");
        _sql.append("     :companyKey, \n");
        _sql.append("     :attachmentObjKey, \n");
        _sql.append("     :parentObjKey, \n");
        _sql.append("     :parentType, \n");
        _sql.append("     :createdBy, \n");
        _sql.append("     :fileName, \n");
        _sql.append("     :attachmentName, \n");
        _sql.append("     :attachmentSize, \n");
        _sql.append("     :fileType, \n");
        _sql.append("     :mimeType, \n");
        _sql.append("     :contentUrl, \n");
        _sql.append("     :attachmentType)");

        SqlParameterSource params = new MapSqlParameterSource("attachmentObjKey", attachmentObjKey)
                .addValue("companyKey", companyKey)
                .addValue("parentObjKey", parentObjKey)
                .addValue("parentType", parentType)
                .addValue("createdBy", createdBy)
                .addValue("fileName", fileName)
                .addValue("attachmentName", attachmentName)
                .addValue("attachmentSize", attachmentSize)
                .addValue("fileType", fileType)
                .addValue("mimeType", mimeType)
                .addValue("contentUrl", contentUrl)
                .addValue("attachmentType", attachmentType);

        Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
    }

    /**
     * Removes the row by key alone. The update count is discarded, so a key that matches nothing
     * returns normally.
     */
    @Override
    public void deleteAttachment(int attachmentObjKey) {

        final String _sql = " DELETE FROM attachment WHERE attachment_obj_key = :attachmentObjKey";
        Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql,
                new MapSqlParameterSource("attachmentObjKey", attachmentObjKey));
    }

    /**
     * Lists attachments whose parent is a task in the given company's project, newest first,
     * adding the task's id and state key. Inner joins drop any attachment without a matching
     * tm_user or task row, unlike the LEFT JOIN in BaseSql. extraField and extraWhereDefaultFiled
     * must not be null because their toString is called.
     */
    @Override
    public List<AttachmentBaseBean> loadAttachmentBaseBean(int companyKey, int projObjKey, String udaSet, Literal extraCondition, Literal extraField, Literal extraWhereDefaultFiled) {
        log.debug("extraField IN DAO: {}", extraField.toString());
        final StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT ");
        _sql.append("     a.company_key, \n");
        _sql.append("     t.proj_obj_key, \n");
        _sql.append("     a.attachment_obj_key, \n");
        _sql.append("     a.parent_obj_key, \n");
        _sql.append("     a.parent_type,\n");
        _sql.append("     a.created_at, \n");
        _sql.append("     a.created_by, \n");
        _sql.append("     a.file_name, \n");
        _sql.append("     a.attachment_name, \n");
        _sql.append("     a.attachment_size, \n");
        _sql.append("     a.file_type, \n");
        _sql.append("     a.mime_type, \n");
        _sql.append("     a.content_url, \n");
        _sql.append("     a.attachment_type, \n");
        _sql.append("     t.task_id, \n");
        _sql.append("     u.user_id AS created_by_id, \n");
        _sql.append("     u.user_name AS created_by_name, \n");
        _sql.append("     t.state_instance_key AS parentStateInstanceKey\n");
        // Each non-blank extra goes in as an extra select column. It needs a leading comma because
        // the last fixed column has none; for example, the text "t.x AS y" produces ", t.x AS y".
        if (!extraField.toString().trim().isEmpty()) {
            _sql.append(",").append(extraField).append("\n");
        }
        if (!extraWhereDefaultFiled.toString().trim().isEmpty()) {
            _sql.append(",").append(extraWhereDefaultFiled).append("\n");
        }
        _sql.append(" FROM attachment a, tm_user u, task t  \n");
        _sql.append("     WHERE a.created_by = u.user_key \n");
        _sql.append("     AND t.task_obj_key = a.parent_obj_key \n");
        // extraCondition is inserted after the join conditions and before the company and project
        // filters, so it must start with AND or OR to join the existing WHERE.
        if (extraCondition != null) {
            _sql.append(" ").append(extraCondition).append("\n");
        }
        _sql.append("     AND t.company_key = :companyKey \n");
        _sql.append("     AND t.proj_obj_key = :projObjKey \n");
        _sql.append(" ORDER BY a.created_at DESC");

        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(_sql.toString(),
                new MapSqlParameterSource("companyKey", companyKey).addValue("projObjKey", projObjKey),
                BeanPropertyRowMapper.newInstance(AttachmentBaseBean.class));
    }

    /**
     * Sets attachment_name on every attachment in the company whose file_name matches and whose
     * parent task is in the project and has the given uda_set, so several rows can change. It
     * joins task using the UPDATE ... FROM form, as in PostgreSQL.
     */
    @Override
    public void updateAttachmentName(String fileName, String name, int companyKey, int projObjKey, int udaSet) {

        final StringBuilder _sql = new StringBuilder();
        _sql.append(" update attachment as a \n");
        _sql.append("     set attachment_name = :name \n");
        _sql.append("     from task as t \n");
        _sql.append("     where file_name = :fileName \n");
        _sql.append("     and t.proj_obj_key = :projObjKey \n");
        _sql.append("     and a.parent_obj_key = t.task_obj_key \n");
        _sql.append("     and a.company_key = :companyKey \n");
        _sql.append("     and t.uda_set = :udaSet");

        final SqlParameterSource params = new MapSqlParameterSource("fileName", fileName)
                .addValue("name", name)
                .addValue("companyKey", companyKey)
                .addValue("projObjKey", projObjKey)
                .addValue("udaSet", udaSet);
        Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
    }

    /**
     * Overwrites created_at, which every list query here sorts on, so it moves the attachment
     * within those lists. All three keys must match, so a parent key that does not own the
     * attachment updates nothing.
     */
    @Override
    public void updateAttachmentCreatedAt(int companyKey, int parentObjKey, int attachmentObjKey, Timestamp createdAt) {

        final StringBuilder _sql = new StringBuilder();
        _sql.append(" update attachment \n");
        _sql.append("     set created_at = :createdAt \n");
        _sql.append("     where company_key = :companyKey \n");
        _sql.append("     and parent_obj_key = :parentObjKey \n");
        _sql.append("     and attachment_obj_key = :attachmentObjKey \n");

        final SqlParameterSource params = new MapSqlParameterSource("createdAt", createdAt)
                .addValue("companyKey", companyKey)
                .addValue("parentObjKey", parentObjKey)
                .addValue("attachmentObjKey", attachmentObjKey);
        Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
    }

    /**
     * Replaces the stored file metadata for one attachment. Its name, parent, creator, type and
     * content_url are left unchanged.
     */
    @Override
    public void updateAttachment(int attachmentObjKey, String fileName, String fileType, String mimeType, long size) {
        final String sql = "UPDATE attachment SET attachment_size = :size,\n" +
                "file_name = :fileName,\n" +
                "mime_type = :mimeType,\n" +
                "file_type = :fileType\n" +
                "WHERE attachment_obj_key = :attachmentObjKey";
        final SqlParameterSource params = new MapSqlParameterSource()
                .addValue("size", size)
                .addValue("fileName", fileName)
                .addValue("mimeType", mimeType)
                .addValue("fileType", fileType)
                .addValue("attachmentObjKey", attachmentObjKey);
        Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(sql, params);
    }

}

/*
 * Keeps finance attachment metadata in the finance_attachment table and reads it back joined with
 * the creating user's id and name. save chooses insert when the attachment key is still 0 and
 * update otherwise. Insert draws a key from GenKey and stamps both timestamps, while update
 * restamps only the modification time. Both writes derive their SQL from the two camelCase name
 * arrays and bind values from toMap plus the separate sha256 argument. Reads select by company and
 * parent, by hash, by attachment key, or by a set of parents.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.tm.data.FinanceAttachment;
import com.fenmetia.tm.data.dao.mapper.BeanPropertyRowMapper;
import com.fenmetia.tm.db.GenKey;
import com.google.common.base.CaseFormat;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class FinanceAttachmentDao extends DaoBase implements FinanceAttachmentDaoIF {

    /**
     * insert needs this field injected by the container; on an instance built with new outside
     * Spring it stays null.
     */
    @Autowired
    private GenKey genKey;

    /**
     * Each name serves twice: as a placeholder, and after LOWER_CAMEL to LOWER_UNDERSCORE
     * conversion as a column, e.g. attachmentObjKey becomes attachment_obj_key. Every entry needs
     * a matching key in prepareParams.
     */
    public static final String[] INSERT_COLUMNS = {"companyKey", "parentObjKey",
                                                    "attachmentObjKey", "createdBy",
                                                    "createdAt", "lastModifiedAt",
                                                    "attachmentName", "fileName",
                                                    "fileSize", "mimeType",
                                                    "contentUrl", "type",
                                                    "sha256"};
    /**
     * Leaves out company, parent, key, creator and creation time, so an update never moves a row
     * or changes who created it or when.
     */
    public static final String[] UPDATE_COLUMNS = {"lastModifiedAt",
                                                    "attachmentName", "fileName",
                                                    "fileSize", "mimeType",
                                                     "contentUrl", "type",
                                                     "sha256"};

    /**
     * Keys match the names in the column arrays. The hash is not a bean field here and is added
     * separately by prepareParams.
     */
    protected Map<String, Object> toMap(FinanceAttachment attachment) {
        Map<String, Object> data = new HashMap<>();

        data.put("companyKey", attachment.getCompanyKey());
        data.put("parentObjKey", attachment.getParentObjKey());
        data.put("attachmentObjKey", attachment.getAttachmentObjKey());
        data.put("createdBy", attachment.getCreatedBy());
        data.put("createdAt", attachment.getCreatedAt());
        data.put("lastModifiedAt", attachment.getLastModifiedAt());
        data.put("attachmentName", attachment.getAttachmentName());
        data.put("fileName", attachment.getFileName());
        data.put("fileSize", attachment.getFileSize());
        data.put("mimeType", attachment.getMimeType());
        data.put("contentUrl", attachment.getContentUrl());
        data.put("type", attachment.getType());
        return data;
    }

    /**
     * One source serves both INSERT and UPDATE. Entries the UPDATE does not reference, such as
     * createdBy, are simply not looked up by the template.
     */
    protected MapSqlParameterSource prepareParams(
            FinanceAttachment attachment, String sha256) {
        MapSqlParameterSource params = new MapSqlParameterSource();
        Map<String, Object> data = toMap(attachment);
        for(String key : data.keySet()) {
            params.addValue(key, data.get(key));
        }
        params.addValue("sha256", sha256);
        return params;
    }

    protected int insert(FinanceAttachment attachment, String sha256) {
        // The new key is written back into the caller's bean, so a second save of the same bean
        // takes the update path.
        int attachmentObjKey = genKey.genKey("attachment_obj_key");
        attachment.setAttachmentObjKey(attachmentObjKey);
        // createdAt and lastModifiedAt come from two separate clock reads, so they can differ by a
        // millisecond.
        Timestamp currentTime = new Timestamp(System.currentTimeMillis());
        attachment.setCreatedAt(currentTime);
        attachment.setLastModifiedAt(new Timestamp(System.currentTimeMillis()));
        // Both lists come from the same array in the same order, giving e.g. INSERT INTO
        // finance_attachment(company_key,parent_obj_key,...) VALUES
        // (:companyKey,:parentObjKey,...).
        String sql = "INSERT INTO finance_attachment"
                + "(" + Arrays.stream(FinanceAttachmentDao.INSERT_COLUMNS)
                            .map(c -> CaseFormat.LOWER_CAMEL.to(CaseFormat.LOWER_UNDERSCORE, c))
                            .collect(Collectors.joining(",")) + ")"
                            + " VALUES ("
                            + Arrays.stream(FinanceAttachmentDao.INSERT_COLUMNS)
                                    .map(c -> ":" + c)
                                    .collect(Collectors.joining(",")) + ")";
        MapSqlParameterSource params = prepareParams(attachment, sha256);
        // Returns the affected row count, 1 for the inserted row, not the new key; the key is read
        // from the bean.
        return Objects.requireNonNull(getNamedParameterJdbcTemplate())
                            .update(sql, params);
    }

    @Override
    public int save(FinanceAttachment attachment, String sha256) {
        // 0 marks an unsaved attachment. Any other key goes to UPDATE, which returns 0 if no row
        // has that key within that company.
        if(attachment.getAttachmentObjKey() == 0) {
            return insert(attachment, sha256);
        } else {
            attachment.setLastModifiedAt(new Timestamp(System.currentTimeMillis()));
            // Produces e.g. last_modified_at = :lastModifiedAt,attachment_name =
            // :attachmentName,... followed by the company and key filter.
            String sql = "UPDATE finance_attachment SET\n"
                    + Arrays.stream(FinanceAttachmentDao.UPDATE_COLUMNS)
                            .map(c -> CaseFormat.LOWER_CAMEL.to(CaseFormat.LOWER_UNDERSCORE, c)
                                            + " = :" + c)
                            .collect(Collectors.joining(","))
                            + "\nWHERE company_key = :companyKey AND attachment_obj_key = :attachmentObjKey";
            MapSqlParameterSource params = prepareParams(attachment, sha256);
            return Objects.requireNonNull(getNamedParameterJdbcTemplate())
                            .update(sql, params);
        }
    }

    @Override
    public int delete(int companyKey, int attachmentObjKey) {
        // Returns 0 when no row matches both keys, and 1 when the attachment was removed.
        String sql = "DELETE FROM finance_attachment\n"
                   + "WHERE company_key = :companyKey AND attachment_obj_key = :attachmentObjKey";
        MapSqlParameterSource params = new MapSqlParameterSource()
                                            .addValue("companyKey", companyKey)
                                            .addValue("attachmentObjKey", attachmentObjKey);
        return Objects.requireNonNull(getNamedParameterJdbcTemplate())
                        .update(sql, params);
    }

    /**
     * Shared select prefix. It refers to alias u, so each caller must append the tm_user join
     * before its WHERE clause.
     */
    protected String generateFinanceAttachmentSQL() {
        return "SELECT fa.*," +
               " u.user_id as created_by_id, u.user_name as created_by_name" +
               " FROM finance_attachment fa\n";
    }

    @Override
    public Optional<FinanceAttachment> findByHash(int companyKey, String sha256) {
        String sql = generateFinanceAttachmentSQL()
                   + "LEFT JOIN tm_user u ON fa.created_by = u.user_key\n"
                   + "WHERE fa.company_key = :companyKey AND fa.sha256 = :sha256";
        MapSqlParameterSource params = new MapSqlParameterSource()
                                            .addValue("companyKey", companyKey)
                                            .addValue("sha256", sha256);
        // If several attachments in the company share the hash, findAny returns one of them, and
        // empty if none match.
        return Objects.requireNonNull(getNamedParameterJdbcTemplate())
                        .query(sql, params, new BeanPropertyRowMapper<>(FinanceAttachment.class))
                        .stream()
                        .findAny();
    }

    @Override
    public List<FinanceAttachment> query(int companyKey, int parentObjKey) {
        String sql = generateFinanceAttachmentSQL()
                    + "LEFT JOIN tm_user u ON fa.created_by = u.user_key\n"
                    + "WHERE fa.company_key = :companyKey AND fa.parent_obj_key = :parentObjKey\n";
        MapSqlParameterSource params = new MapSqlParameterSource()
                                            .addValue("companyKey", companyKey)
                                            .addValue("parentObjKey", parentObjKey);
        return Objects.requireNonNull(getNamedParameterJdbcTemplate())
                        .query(sql, params, new BeanPropertyRowMapper<>(FinanceAttachment.class));
    }

    @Override
    public Optional<FinanceAttachment> query(int attachmentObjKey) {
        // Filters by attachment key alone, with no company condition, unlike the other reads here.
        String sql = generateFinanceAttachmentSQL()
                    + "LEFT JOIN tm_user u ON fa.created_by = u.user_key\n"
                    + "WHERE fa.attachment_obj_key = :attachmentObjKey\n";
        MapSqlParameterSource params = new MapSqlParameterSource("attachmentObjKey", attachmentObjKey);
        return Objects.requireNonNull(getNamedParameterJdbcTemplate())
                .query(sql, params, new BeanPropertyRowMapper<>(FinanceAttachment.class))
                .stream()
                .findFirst();
    }

    @Override
    public List<FinanceAttachment> queryByParents(int companyKey,
                                                Set<Integer> parentObjKeys) {
        // Returns early because an empty set would produce IN (), which is not valid SQL.
        if(parentObjKeys.size() == 0) {
            return new ArrayList<>();
        }
        // The keys go into the SQL text itself, e.g. {4, 9} gives IN (4,9), in the set's iteration
        // order.
        String sql = generateFinanceAttachmentSQL()
                   + "LEFT JOIN tm_user u ON fa.created_by = u.user_key\n"
                   + "WHERE fa.company_key = :companyKey\n"
                   + "AND fa.parent_obj_key IN ("
                   + parentObjKeys.stream()
                                .map(String::valueOf)
                                .collect(Collectors.joining(","))
                   + ")";
        // Only companyKey is bound, since the parent keys are already part of the text.
        MapSqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey);
        return Objects.requireNonNull(getNamedParameterJdbcTemplate())
                        .query(sql, params, new BeanPropertyRowMapper<>(FinanceAttachment.class));
    }

}

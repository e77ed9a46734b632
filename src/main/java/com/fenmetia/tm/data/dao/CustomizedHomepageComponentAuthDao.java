/*
 * Stores and reads per-component access grants in customized_homepage_component_auth, where each
 * row grants either a user or an organization object. User grants write -1 into org_obj_key, and
 * org grants write -1 into user_key. The two readers filter on the other column's value to tell
 * the kinds apart again. Batch inserts take one key per row from the injected GenKey and share one
 * creation timestamp. Batch deletes remove matching keys with a single IN statement, and every
 * batch method returns at once on a null or empty set.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.tm.db.GenKey;

import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class CustomizedHomepageComponentAuthDao extends DaoBase implements CustomizedHomepageComponentAuthDaoIF{
    /**
     * Source of component_auth_key values. It is called once per inserted row with the same key
     * name, so a batch of n rows takes n keys.
     */
    @Autowired
    private GenKey genKey;

    @Override
    public List<Integer> getAuthorizedUserKeys(int companyKey, int componentKey) {
        // The user_key > 0 test drops org grant rows, which store -1, so only user grants are
        // listed, in ascending order.
        String sql = " SELECT user_key \n" +
                " FROM customized_homepage_component_auth \n" +
                " WHERE company_key = :companyKey \n" +
                "   AND component_key = :componentKey \n" +
                "   AND user_key > 0 \n" +
                " ORDER BY user_key ";
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("componentKey", componentKey);
        // requireNonNull turns a missing template into an immediate NullPointerException. The
        // result holds one Integer per matching row and is empty when nothing matches.
        return ((NamedParameterJdbcTemplate) Objects.requireNonNull(getNamedParameterJdbcTemplate())).queryForList(sql, params, Integer.class);
    }

    @Override
    public List<Integer> getAuthorizedOrgObjKeys(int companyKey, int componentKey) {
        // The test is >= 0 rather than > 0, so org_obj_key 0 counts as a grant, while user grant
        // rows, which store -1, are left out.
        String sql = " SELECT org_obj_key \n" +
                " FROM customized_homepage_component_auth \n" +
                " WHERE company_key = :companyKey \n" +
                "   AND component_key = :componentKey \n" +
                "   AND org_obj_key >= 0 \n" +
                " ORDER BY org_obj_key ";
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("componentKey", componentKey);
        return ((NamedParameterJdbcTemplate) Objects.requireNonNull(getNamedParameterJdbcTemplate())).queryForList(sql, params, Integer.class);
    }

    @Override
    public void batchCreateUserAuths(int companyKey, int componentKey, Set<Integer> userKeys, int createdBy) {
        // Returning early on null or empty skips building and running an empty batch.
        if (userKeys == null || userKeys.isEmpty()) {
            return;
        }
        String sql = " INSERT INTO customized_homepage_component_auth( \n" +
                "   component_auth_key, \n" +
                "   company_key, \n" +
                "   component_key, \n" +
                "   user_key, \n" +
                "   org_obj_key, \n" +
                "   created_by, \n" +
                "   created_at \n" +
                " ) VALUES ( \n" +
                "   :componentAuthKey, \n" +
                "   :companyKey, \n" +
                "   :componentKey, \n" +
                "   :userKey, \n" +
                "   -1, \n" +
                "   :createdBy, \n" +
                "   :createdAt \n" +
                " ) ";
        // Taken once before the loop, so every row of the batch gets the same created_at.
        Timestamp now = Timestamp.valueOf(LocalDateTime.now());
        // Example: userKeys {5, 9} gives two parameter sets, each with its own generated key,
        // org_obj_key -1 from the SQL and the shared timestamp. batchUpdate runs them together, in
        // the set's iteration order.
        SqlParameterSource[] params = userKeys.stream().map(userKey ->
                new MapSqlParameterSource()
                        .addValue("componentAuthKey", genKey.genKey("customized_homepage_component_auth_key"))
                        .addValue("companyKey", companyKey)
                        .addValue("componentKey", componentKey)
                        .addValue("userKey", userKey)
                        .addValue("createdBy", createdBy)
                        .addValue("createdAt", now))
                .toArray(SqlParameterSource[]::new);
        ((NamedParameterJdbcTemplate) Objects.requireNonNull(getNamedParameterJdbcTemplate())).batchUpdate(sql, params);
    }

    @Override
    public void batchDeleteUserAuths(int companyKey, int componentKey, Set<Integer> userKeys) {
        // The guard keeps a null or empty set from reaching the IN list and skips the database
        // call entirely.
        if (userKeys == null || userKeys.isEmpty()) {
            return;
        }
        // Matches on user_key only, so org grant rows stay untouched unless -1 is in the set.
        String sql = " DELETE FROM customized_homepage_component_auth \n" +
                " WHERE company_key = :companyKey \n" +
                "   AND component_key = :componentKey \n" +
                "   AND user_key IN (:userKeys) ";
        // The Set is bound as a collection, which the template expands into one placeholder per
        // element of IN (:userKeys).
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("componentKey", componentKey)
                .addValue("userKeys", userKeys);
        ((NamedParameterJdbcTemplate) Objects.requireNonNull(getNamedParameterJdbcTemplate())).update(sql, params);
    }

    /**
     * Mirrors batchCreateUserAuths with the roles swapped: user_key is fixed at -1, and each
     * orgObjKey gets its own row and generated key.
     */
    @Override
    public void batchCreateOrgAuths(int companyKey, int componentKey, Set<Integer> orgObjKeys, int createdBy) {
        if (orgObjKeys == null || orgObjKeys.isEmpty()) {
            return;
        }
        String sql = " INSERT INTO customized_homepage_component_auth( \n" +
                "   component_auth_key, \n" +
                "   company_key, \n" +
                "   component_key, \n" +
                "   user_key, \n" +
                "   org_obj_key, \n" +
                "   created_by, \n" +
                "   created_at \n" +
                " ) VALUES ( \n" +
                "   :componentAuthKey, \n" +
                "   :companyKey, \n" +
                "   :componentKey, \n" +
                "   -1, \n" +
                "   :orgObjKey, \n" +
                "   :createdBy, \n" +
                "   :createdAt \n" +
                " ) ";
        // Shared by all rows of this batch, as in the user batch.
        Timestamp now = Timestamp.valueOf(LocalDateTime.now());
        SqlParameterSource[] params = orgObjKeys.stream().map(orgObjKey ->
                new MapSqlParameterSource()
                        .addValue("componentAuthKey", genKey.genKey("customized_homepage_component_auth_key"))
                        .addValue("companyKey", companyKey)
                        .addValue("componentKey", componentKey)
                        .addValue("orgObjKey", orgObjKey)
                        .addValue("createdBy", createdBy)
                        .addValue("createdAt", now))
                .toArray(SqlParameterSource[]::new);
        ((NamedParameterJdbcTemplate) Objects.requireNonNull(getNamedParameterJdbcTemplate())).batchUpdate(sql, params);
    }

    @Override
    public void batchDeleteOrgAuths(int companyKey, int componentKey, Set<Integer> orgObjKeys) {
        if (orgObjKeys == null || orgObjKeys.isEmpty()) {
            return;
        }
        // Matches on org_obj_key only, so a user grant row is removed only if -1 is in orgObjKeys.
        String sql = " DELETE FROM customized_homepage_component_auth \n" +
                " WHERE company_key = :companyKey \n" +
                "   AND component_key = :componentKey \n" +
                "   AND org_obj_key IN (:orgObjKeys) ";
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("componentKey", componentKey)
                .addValue("orgObjKeys", orgObjKeys);
        ((NamedParameterJdbcTemplate) Objects.requireNonNull(getNamedParameterJdbcTemplate())).update(sql, params);
    }
}

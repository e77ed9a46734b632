/*
 * Reads and writes resource-planning and time-tracking tables: resource categories and their skill
 * levels, resources, resource usage bookings, time codes, time sheet entries, saved resource
 * reports, work-month settings, project-to-resource mappings, and time sheet audits and change
 * logs. Every method builds its SQL text in a fresh StringBuilder, binds values by name through
 * the named-parameter JDBC template inherited from DaoBase, and hands the rows to a row mapper.
 * Only the batch report transfer uses the plain JdbcTemplate with positional markers. Most
 * statements are scoped by company_key, and several methods append a caller-supplied Literal
 * fragment verbatim to their WHERE clause. The class keeps no fields of its own, so calls share
 * nothing but the database and the inherited templates.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.tm.data.HumanResourceReservation;
import com.fenmetia.tm.data.Resource;
import com.fenmetia.tm.data.ResourceCategoryBase;
import com.fenmetia.tm.data.ResourceReport;
import com.fenmetia.tm.data.ResourceUsage;
import com.fenmetia.tm.data.ResourceUsageBrief;
import com.fenmetia.tm.data.SkillLevelBase;
import com.fenmetia.tm.data.TimeCode;
import com.fenmetia.tm.data.TimeReport;
import com.fenmetia.tm.data.TimeSheetAudit;
import com.fenmetia.tm.data.TimeSheetAuditLog;
import com.fenmetia.tm.data.TimeSheetLog;
import com.fenmetia.tm.data.UserProjCost;
import com.fenmetia.tm.data.WorkMonthSettings;
import com.fenmetia.tm.data.dao.mapper.BeanPropertyRowMapper;
import com.fenmetia.tm.data.dao.mapper.ResourceRowMapper;
import com.fenmetia.tm.data.dao.mapper.ResourceUsageRowMapper;
import com.fenmetia.tm.data.dao.mapper.WorkMonthSettingsRowMapper;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static java.util.Objects.requireNonNull;

import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * Spring repository bean implementing ResourceDaoIF. Each method wraps the inherited template in
 * requireNonNull, so a DAO whose template was never set fails with NullPointerException on first
 * use rather than deeper inside JDBC code. Single-row readers use queryForObject, which in Spring
 * throws EmptyResultDataAccessException when nothing matches and
 * IncorrectResultSizeDataAccessException when several rows match. List readers return an empty
 * list instead. Writers ignore the affected-row count returned by update, so an UPDATE or DELETE
 * that matches no row finishes silently.
 */
@Repository
public class ResourceDao extends DaoBase implements ResourceDaoIF {

    /**
     * load res_category info
     *
     */
    @Override
    public ResourceCategoryBase loadResourceCategory(final int companyKey,
            final int rcObjKey) {
        // Fetches one category by key whether archived or not, because unlike the list loaders
        // below it has no is_archived_flag test. rc_id is relabelled id and seq_no is relabelled
        // seqNO, so those are the column labels the mapper receives. The ORDER BY has no effect on
        // a single-row result. A key with no row in this company makes queryForObject throw
        // instead of returning null.
        StringBuilder _sql = new StringBuilder();
        _sql.append("SELECT rc_obj_key, \n");
        _sql.append("    company_key, \n");
        _sql.append("    parent_obj_key, \n");
        _sql.append("    rc_id as id, \n");
        _sql.append("    name, \n");
        _sql.append("    rt_cost, \n");
        _sql.append("    ot_cost, \n");
        _sql.append("    type, \n");
        _sql.append("    containing, \n");
        _sql.append("    seq_no AS seqNO, \n");
        _sql.append("    is_archived_flag \n");
        _sql.append("FROM res_category \n");
        _sql.append("WHERE company_key = :companyKey \n");
        _sql.append("    AND rc_obj_key = :rcObjKey \n");
        _sql.append("ORDER BY seq_no");
        return requireNonNull(getNamedParameterJdbcTemplate()).queryForObject(_sql.toString(),
                new MapSqlParameterSource("companyKey", companyKey)
                        .addValue("rcObjKey", rcObjKey),
                BeanPropertyRowMapper.newInstance(ResourceCategoryBase.class));

    }

    /**
     * load res_category info
     *
     */
    @Override
    public List<ResourceCategoryBase> loadResourceCategoriesByParentObjKey(
            final int companyKey, final int parentObjKey) {
        // Lists the non-archived direct children of one parent category in seq_no order; children
        // with seq_no 3, 1 and 2 come back as 1, 2, 3. Only one level is returned, so walking a
        // deeper tree means calling again with each child's rc_obj_key. An unknown parent key
        // yields an empty list.
        StringBuilder _sql = new StringBuilder();
        _sql.append("SELECT rc_obj_key, \n");
        _sql.append("    company_key, \n");
        _sql.append("    parent_obj_key, \n");
        _sql.append("    rc_id as id, \n");
        _sql.append("    name, \n");
        _sql.append("    rt_cost, \n");
        _sql.append("    ot_cost, \n");
        _sql.append("    type, \n");
        _sql.append("    containing, \n");
        _sql.append("    seq_no AS seqNO, \n");
        _sql.append("    is_archived_flag \n");
        _sql.append("FROM res_category \n");
        _sql.append("WHERE company_key = :companyKey \n");
        _sql.append("    AND parent_obj_key = :parentObjKey \n");
        // Only 'N' counts as active here; rows set to 'Y' by archiveResourceCategory are skipped.
        _sql.append("    AND is_archived_flag = 'N' \n");
        _sql.append("ORDER BY seq_no");
        return requireNonNull(getNamedParameterJdbcTemplate()).query(_sql.toString(),
                new MapSqlParameterSource("companyKey", companyKey)
                        .addValue("parentObjKey", parentObjKey),
                BeanPropertyRowMapper.newInstance(ResourceCategoryBase.class));

    }

    /**
     * load res_category info
     *
     */
    @Override
    public List<ResourceCategoryBase> loadResourceCategories(final int companyKey) {
        // Lists every non-archived category of the company at all tree levels as one flat list
        // ordered by seq_no alone, so children of different parents are interleaved by their
        // sequence numbers. Rebuilding the hierarchy means grouping the result by parent_obj_key.
        StringBuilder _sql = new StringBuilder();
        _sql.append("SELECT rc_obj_key, \n");
        _sql.append("    company_key, \n");
        _sql.append("    parent_obj_key, \n");
        _sql.append("    rc_id as id, \n");
        _sql.append("    name, \n");
        _sql.append("    rt_cost, \n");
        _sql.append("    ot_cost, \n");
        _sql.append("    type, \n");
        _sql.append("    containing, \n");
        _sql.append("    seq_no AS seqNO, \n");
        _sql.append("    is_archived_flag \n");
        _sql.append("FROM res_category \n");
        _sql.append("WHERE company_key = :companyKey \n");
        _sql.append("    AND is_archived_flag = 'N' \n");
        _sql.append("ORDER BY seq_no");
        return requireNonNull(getNamedParameterJdbcTemplate()).query(_sql.toString(),
                new MapSqlParameterSource("companyKey", companyKey),
                BeanPropertyRowMapper.newInstance(ResourceCategoryBase.class));
    }

    /**
     * load skill_level info
     *
     */
    @Override
    public List<SkillLevelBase> loadSkillLevelsByRCObjKey(final int companyKey,
            final int rcObjKey) {
        // Returns the non-archived skill levels of one category, ordered by seq_no. The rc_obj_key
        // test ties each level to a single category, the same pairing that updateSkillLevel
        // matches on when it writes.
        StringBuilder _sql = new StringBuilder();

        _sql.append("SELECT sl_obj_key, \n");
        _sql.append("    rc_obj_key, \n");
        _sql.append("    company_key, \n");
        _sql.append("    name, \n");
        _sql.append("    seq_no AS seqNO, \n");
        _sql.append("    rt_cost, \n");
        _sql.append("    ot_cost, \n");
        _sql.append("    is_archived_flag \n");
        _sql.append("FROM skill_level \n");
        _sql.append("WHERE company_key = :companyKey \n");
        _sql.append("    AND rc_obj_key = :rcObjKey \n");
        _sql.append("    AND is_archived_flag = 'N' \n");
        _sql.append("ORDER BY seq_no");
        return requireNonNull(getNamedParameterJdbcTemplate()).query(_sql.toString(),
                new MapSqlParameterSource("companyKey", companyKey)
                        .addValue("rcObjKey", rcObjKey),
                BeanPropertyRowMapper.newInstance(SkillLevelBase.class));

    }

    /**
     * load all skill_level info
     *
     */
    @Override
    public List<SkillLevelBase> loadSkillLevels(final int companyKey) {
        // Same columns and archive test as loadSkillLevelsByRCObjKey but across every category of
        // the company, so levels of different categories are mixed together and ordered only by
        // their own seq_no.
        StringBuilder _sql = new StringBuilder();

        _sql.append("SELECT sl_obj_key, \n");
        _sql.append("    rc_obj_key, \n");
        _sql.append("    company_key, \n");
        _sql.append("    name, \n");
        _sql.append("    seq_no AS seqNO, \n");
        _sql.append("    rt_cost, \n");
        _sql.append("    ot_cost, \n");
        _sql.append("    is_archived_flag \n");
        _sql.append("FROM skill_level \n");
        _sql.append("WHERE company_key = :companyKey \n");
        _sql.append("    AND is_archived_flag = 'N' \n");
        _sql.append("ORDER BY seq_no");
        return requireNonNull(getNamedParameterJdbcTemplate()).query(_sql.toString(),
                new MapSqlParameterSource("companyKey", companyKey),
                BeanPropertyRowMapper.newInstance(SkillLevelBase.class));

    }

    /**
     * Loads one skill level by sl_obj_key, archived ones included, since no is_archived_flag test
     * is applied. A key that does not exist for this company surfaces as an exception from
     * queryForObject, never as null.
     */
    @Override
    public SkillLevelBase loadSkillLevel(final int companyKey,
            final int slObjKey) {
        StringBuilder _sql = new StringBuilder();

        _sql.append("SELECT sl_obj_key, \n");
        _sql.append("    rc_obj_key, \n");
        _sql.append("    company_key, \n");
        _sql.append("    name, \n");
        _sql.append("    seq_no AS seqNO, \n");
        _sql.append("    rt_cost, \n");
        _sql.append("    ot_cost, \n");
        _sql.append("    is_archived_flag \n");
        _sql.append("FROM skill_level \n");
        _sql.append("WHERE company_key = :companyKey \n");
        _sql.append("    AND sl_obj_key = :slObjKey");
        return requireNonNull(getNamedParameterJdbcTemplate()).queryForObject(_sql.toString(),
                new MapSqlParameterSource("companyKey", companyKey)
                        .addValue("slObjKey", slObjKey),
                BeanPropertyRowMapper.newInstance(SkillLevelBase.class));

    }

    /**
     * find normal human resources
     *
     */
    @Override
    public List<Resource> loadNormalHumanResources(
            final int companyKey) {
        // Returns the active human resources of the company: type 'H' and status 'A' rows of
        // human_resource_view, with category and skill names joined in. The LEFT OUTER JOINs keep
        // resources whose category or skill row is absent, giving null names. tm_user is joined
        // only so the rows can be sorted by organisation.
        StringBuilder _sql = new StringBuilder();
        _sql.append("SELECT r.res_obj_key, \n");
        _sql.append("    r.user_key, \n");
        _sql.append("    r.company_key, \n");
        _sql.append("    r.type, \n");
        _sql.append("    r.seq_no, \n");
        _sql.append("    r.rc_obj_key, \n");
        _sql.append("    r.sl_obj_key, \n");
        _sql.append("    rc.name, \n");
        _sql.append("    sl.name, \n");
        _sql.append("    r.res_name, \n");
        _sql.append("    r.rt_cost, \n");
        _sql.append("    r.ot_cost, \n");
        _sql.append("    r.status, \n");
        _sql.append("    r.created_by, \n");
        _sql.append("    r.created_by_id, \n");
        _sql.append("    r.created_at, \n");
        _sql.append("    r.last_modified_at, \n");
        _sql.append("    r.attr1, \n");
        _sql.append("    r.attr2, \n");
        _sql.append("    r.attr3, \n");
        _sql.append("    r.attr4 \n");
        _sql.append("FROM human_resource_view r \n");
        _sql.append("    LEFT OUTER JOIN res_category rc ON rc.rc_obj_key = r.rc_obj_key \n");
        _sql.append("    LEFT OUTER JOIN skill_level sl ON sl.sl_obj_key = r.sl_obj_key \n");
        _sql.append("    LEFT OUTER JOIN tm_user u2 ON u2.user_key = r.user_key \n");
        _sql.append("WHERE r.company_key = :companyKey \n");
        _sql.append("    AND r.type = 'H' \n");
        _sql.append("    AND r.status = 'A' \n");
        // The >=0 tests admit category key 0, which loadHumanResources(int) excludes with >0. A
        // resource with rc_obj_key 0 and sl_obj_key 0 therefore appears here but not there, while
        // one with a negative key appears in neither.
        _sql.append("    AND r.rc_obj_key>=0 \n");
        _sql.append("    AND r.sl_obj_key>=0 \n");
        // Rows are ordered by the user's org_obj_key ascending; DESC applies only to seq_no, so
        // inside one organisation the higher sequence numbers come first. Resources with no
        // tm_user row carry a null org_obj_key and fall wherever the database places nulls.
        _sql.append("ORDER BY u2.org_obj_key, r.seq_no DESC");
        return requireNonNull(getNamedParameterJdbcTemplate())
                .query(_sql.toString(),
                        new MapSqlParameterSource("companyKey", companyKey),
                        new ResourceRowMapper());

    }

    /**
     * find human resources by extra criteria
     *
     */
    @Override
    public List<Resource> loadHumanResources(final int companyKey,
            final Literal extraWhere) {
        // Same selection as loadHumanResources(int), category key above zero and skill key zero or
        // more, further narrowed by an optional caller fragment. With a null fragment the result
        // is identical to that overload.
        StringBuilder _sql = new StringBuilder();
        _sql.append("SELECT r.res_obj_key, \n");
        _sql.append("    r.user_key, \n");
        _sql.append("    r.company_key, \n");
        _sql.append("    r.type, \n");
        _sql.append("    r.seq_no, \n");
        _sql.append("    r.rc_obj_key, \n");
        _sql.append("    r.sl_obj_key, \n");
        _sql.append("    rc.name, \n");
        _sql.append("    sl.name, \n");
        _sql.append("    r.res_name, \n");
        _sql.append("    r.rt_cost, \n");
        _sql.append("    r.ot_cost, \n");
        _sql.append("    r.status, \n");
        _sql.append("    r.created_by, \n");
        _sql.append("    r.created_by_id, \n");
        _sql.append("    r.created_at, \n");
        _sql.append("    r.last_modified_at, \n");
        _sql.append("    r.attr1, \n");
        _sql.append("    r.attr2, \n");
        _sql.append("    r.attr3, \n");
        _sql.append("    r.attr4 \n");
        _sql.append("FROM human_resource_view r \n");
        _sql.append("    LEFT OUTER JOIN res_category rc ON rc.rc_obj_key = r.rc_obj_key \n");
        _sql.append("    LEFT OUTER JOIN skill_level sl ON sl.sl_obj_key = r.sl_obj_key \n");
        _sql.append("    LEFT OUTER JOIN tm_user u2 ON u2.user_key = r.user_key \n");
        _sql.append("WHERE r.company_key = :companyKey \n");
        _sql.append("    AND r.type = 'H' \n");
        _sql.append("    AND r.status = 'A' \n");
        // >0 here, unlike the >=0 in loadNormalHumanResources, drops resources whose category key
        // is 0.
        _sql.append("    AND r.rc_obj_key>0 \n");
        _sql.append("    AND r.sl_obj_key>=0 \n");
        // The fragment is placed after the fixed tests and before ORDER BY, so it has to open with
        // a connective such as AND. Only :companyKey is bound, so it may refer to the aliases r,
        // rc, sl and u2 but to no other named parameter.
        if (extraWhere != null) {
            _sql.append(" ").append(extraWhere).append(" \n");
        }
        _sql.append("ORDER BY u2.org_obj_key, r.seq_no DESC");
        return requireNonNull(getNamedParameterJdbcTemplate())
                .query(_sql.toString(),
                        new MapSqlParameterSource("companyKey", companyKey),
                        new ResourceRowMapper());

    }

    /**
     * find human resources by rc_obj_key
     *
     */
    @Override
    public List<Resource> loadHumanResourcesByRcObjKey(
            final int companyKey, final int rcObjKey) {
        // Returns the active human resources in one category. Unlike the company-wide loaders it
        // skips the tm_user join and sorts by seq_no ascending only. It applies no sl_obj_key
        // test, so resources with any skill key in that category are included.
        StringBuilder _sql = new StringBuilder();
        _sql.append("SELECT r.res_obj_key, \n");
        _sql.append("    r.user_key, \n");
        _sql.append("    r.company_key, \n");
        _sql.append("    r.type, \n");
        _sql.append("    r.seq_no, \n");
        _sql.append("    r.rc_obj_key, \n");
        _sql.append("    r.sl_obj_key, \n");
        _sql.append("    rc.name, \n");
        _sql.append("    sl.name, \n");
        _sql.append("    r.res_name, \n");
        _sql.append("    r.rt_cost, \n");
        _sql.append("    r.ot_cost, \n");
        _sql.append("    r.status, \n");
        _sql.append("    r.created_by, \n");
        _sql.append("    r.created_by_id, \n");
        _sql.append("    r.created_at, \n");
        _sql.append("    r.last_modified_at, \n");
        _sql.append("    r.attr1, \n");
        _sql.append("    r.attr2, \n");
        _sql.append("    r.attr3, \n");
        _sql.append("    r.attr4 \n");
        _sql.append("FROM human_resource_view r \n");
        _sql.append("    LEFT OUTER JOIN res_category rc ON rc.rc_obj_key = r.rc_obj_key \n");
        _sql.append("    LEFT OUTER JOIN skill_level sl ON sl.sl_obj_key = r.sl_obj_key \n");
        _sql.append("WHERE r.company_key = :companyKey \n");
        _sql.append("    AND r.rc_obj_key = :rcObjKey \n");
        _sql.append("    AND r.type = 'H' \n");
        _sql.append("    AND r.status = 'A' \n");
        _sql.append("ORDER BY r.seq_no");
        return requireNonNull(getNamedParameterJdbcTemplate()).query(_sql.toString(),
                new MapSqlParameterSource("companyKey", companyKey)
                        .addValue("rcObjKey", rcObjKey),
                new ResourceRowMapper());

    }

    /**
     * find human resources by skill level
     *
     */
    @Override
    public List<Resource> loadHumanResourcesBySkillLevel(
            final int companyKey, final int rcObjKey,
            final String slObjKeySring) {
        // Returns human resources with a given category and skill level. The skill key arrives as
        // text and goes through Integer.parseInt before binding, so "7" matches sl_obj_key 7,
        // while null, blank or non-numeric text throws NumberFormatException before any SQL runs.
        // No status test is applied, so resources suspended with 'S' come back alongside active
        // ones.
        StringBuilder _sql = new StringBuilder();
        _sql.append("SELECT r.res_obj_key, \n");
        _sql.append("    r.user_key, \n");
        _sql.append("    r.company_key, \n");
        _sql.append("    r.type, \n");
        _sql.append("    r.seq_no, \n");
        _sql.append("    r.rc_obj_key, \n");
        _sql.append("    r.sl_obj_key, \n");
        _sql.append("    rc.name, \n");
        _sql.append("    sl.name, \n");
        _sql.append("    r.res_name, \n");
        _sql.append("    r.rt_cost, \n");
        _sql.append("    r.ot_cost, \n");
        _sql.append("    r.status, \n");
        _sql.append("    r.created_by, \n");
        _sql.append("    r.created_by_id, \n");
        _sql.append("    r.created_at, \n");
        _sql.append("    r.last_modified_at, \n");
        _sql.append("    r.attr1, \n");
        _sql.append("    r.attr2, \n");
        _sql.append("    r.attr3, \n");
        _sql.append("    r.attr4 \n");
        _sql.append("FROM human_resource_view r \n");
        _sql.append("    LEFT OUTER JOIN res_category rc ON rc.rc_obj_key = r.rc_obj_key \n");
        _sql.append("    LEFT OUTER JOIN skill_level sl ON sl.sl_obj_key = r.sl_obj_key \n");
        _sql.append("WHERE r.company_key = :companyKey \n");
        _sql.append("    AND r.rc_obj_key = :rcObjKey \n");
        // The placeholder name slObjKeySring has to match the key passed to addValue below;
        // renaming only one of them leaves the parameter unbound and the query fails.
        _sql.append("    AND r.sl_obj_key = :slObjKeySring \n");
        _sql.append("    AND r.type = 'H' \n");
        _sql.append("ORDER BY r.seq_no");
        return requireNonNull(getNamedParameterJdbcTemplate()).query(_sql.toString(),
                new MapSqlParameterSource("companyKey", companyKey)
                        .addValue("rcObjKey", rcObjKey)
                        .addValue("slObjKeySring", Integer.parseInt(slObjKeySring)),
                new ResourceRowMapper());

    }

    /**
     * find normal human resources
     *
     */
    @Override
    public List<Resource> loadHumanResources(final int companyKey) {
        // Active human resources with a category key above zero and a skill key of zero or more,
        // ordered by organisation and then by descending seq_no. The extraWhere overload and
        // loadProjHumanResources start from this same selection and narrow it.
        StringBuilder _sql = new StringBuilder();
        _sql.append("SELECT r.res_obj_key, \n");
        _sql.append("    r.user_key, \n");
        _sql.append("    r.company_key, \n");
        _sql.append("    r.type, \n");
        _sql.append("    r.seq_no, \n");
        _sql.append("    r.rc_obj_key, \n");
        _sql.append("    r.sl_obj_key, \n");
        _sql.append("    rc.name, \n");
        _sql.append("    sl.name, \n");
        _sql.append("    r.res_name, \n");
        _sql.append("    r.rt_cost, \n");
        _sql.append("    r.ot_cost, \n");
        _sql.append("    r.status, \n");
        _sql.append("    r.created_by, \n");
        _sql.append("    r.created_by_id, \n");
        _sql.append("    r.created_at, \n");
        _sql.append("    r.last_modified_at, \n");
        _sql.append("    r.attr1, \n");
        _sql.append("    r.attr2, \n");
        _sql.append("    r.attr3, \n");
        _sql.append("    r.attr4 \n");
        _sql.append("FROM human_resource_view r \n");
        _sql.append("    LEFT OUTER JOIN res_category rc ON rc.rc_obj_key = r.rc_obj_key \n");
        _sql.append("    LEFT OUTER JOIN skill_level sl ON sl.sl_obj_key = r.sl_obj_key \n");
        _sql.append("    LEFT OUTER JOIN tm_user u2 ON u2.user_key = r.user_key \n");
        _sql.append("WHERE r.company_key = :companyKey \n");
        _sql.append("    AND r.type = 'H' \n");
        _sql.append("    AND r.status = 'A' \n");
        _sql.append("    AND r.rc_obj_key>0 \n");
        _sql.append("    AND r.sl_obj_key>=0 \n");
        _sql.append("ORDER BY u2.org_obj_key, r.seq_no DESC");
        return requireNonNull(getNamedParameterJdbcTemplate())
                .query(_sql.toString(), new MapSqlParameterSource("companyKey", companyKey),
                        new ResourceRowMapper());
    }

    /**
     * find human resources by project objKey
     *
     */
    @Override
    public List<Resource> loadProjHumanResources(final int companyKey,
            final int projKey) {
        // Returns the resources mapped to one project through proj_member_res_mapping, filtered
        // and ordered like loadHumanResources(int). The project test sits in the inner join's ON
        // clause, so resources with no mapping row for that project drop out, and each mapping row
        // yields one result row. Mappings are written by createProjMemberResMapping and cleared
        // per project by deleteProjMemberResMapping.
        StringBuilder _sql = new StringBuilder();
        _sql.append("SELECT r.res_obj_key, \n");
        _sql.append("    r.user_key, \n");
        _sql.append("    r.company_key, \n");
        _sql.append("    r.type, \n");
        _sql.append("    r.seq_no, \n");
        _sql.append("    r.rc_obj_key, \n");
        _sql.append("    r.sl_obj_key, \n");
        _sql.append("    rc.name, \n");
        _sql.append("    sl.name, \n");
        _sql.append("    r.res_name, \n");
        _sql.append("    r.rt_cost, \n");
        _sql.append("    r.ot_cost, \n");
        _sql.append("    r.status, \n");
        _sql.append("    r.created_by, \n");
        _sql.append("    r.created_by_id, \n");
        _sql.append("    r.created_at, \n");
        _sql.append("    r.last_modified_at, \n");
        _sql.append("    r.attr1, \n");
        _sql.append("    r.attr2, \n");
        _sql.append("    r.attr3, \n");
        _sql.append("    r.attr4 \n");
        _sql.append("FROM human_resource_view r \n");
        _sql.append("    JOIN proj_member_res_mapping pm ON r.res_obj_key = pm.res_obj_key AND pm.proj_obj_key = :projKey \n");
        _sql.append("    LEFT OUTER JOIN res_category rc ON rc.rc_obj_key = r.rc_obj_key \n");
        _sql.append("    LEFT OUTER JOIN skill_level sl ON sl.sl_obj_key = r.sl_obj_key \n");
        _sql.append("    LEFT OUTER JOIN tm_user u2 ON u2.user_key = r.user_key \n");
        _sql.append("WHERE r.company_key = :companyKey \n");
        _sql.append("    AND r.type = 'H' \n");
        _sql.append("    AND r.status = 'A' \n");
        _sql.append("    AND r.rc_obj_key>0 \n");
        _sql.append("    AND r.sl_obj_key>=0 \n");
        _sql.append("ORDER BY u2.org_obj_key, r.seq_no DESC");
        return requireNonNull(getNamedParameterJdbcTemplate())
                .query(_sql.toString(),
                        new MapSqlParameterSource("companyKey", companyKey)
                                .addValue("projKey", projKey),
                        new ResourceRowMapper());

    }

    /**
     * return the select object of res_resource object
     *
     */
    @Override
    public List<Resource> loadHumanResourcesByUserKey(
            final int companyKey, final int userKey) {
        // Returns the active human resources tied to one user. A user can own several resource
        // rows, hence the list; it comes back empty when all of them are suspended, though
        // loadHumanResourcesContainsSuspendByUserKey still finds them. No category or skill key
        // test is applied.
        StringBuilder _sql = new StringBuilder();
        _sql.append("SELECT r.res_obj_key, \n");
        _sql.append("    r.user_key, \n");
        _sql.append("    r.company_key, \n");
        _sql.append("    r.type, \n");
        _sql.append("    r.seq_no, \n");
        _sql.append("    r.rc_obj_key, \n");
        _sql.append("    r.sl_obj_key, \n");
        _sql.append("    rc.name, \n");
        _sql.append("    sl.name, \n");
        _sql.append("    r.res_name, \n");
        _sql.append("    r.rt_cost, \n");
        _sql.append("    r.ot_cost, \n");
        _sql.append("    r.status, \n");
        _sql.append("    r.created_by, \n");
        _sql.append("    r.created_by_id, \n");
        _sql.append("    r.created_at, \n");
        _sql.append("    r.last_modified_at, \n");
        _sql.append("    r.attr1, \n");
        _sql.append("    r.attr2, \n");
        _sql.append("    r.attr3, \n");
        _sql.append("    r.attr4 \n");
        _sql.append("FROM human_resource_view r \n");
        _sql.append("    LEFT OUTER JOIN res_category rc ON rc.rc_obj_key = r.rc_obj_key \n");
        _sql.append("    LEFT OUTER JOIN skill_level sl ON sl.sl_obj_key = r.sl_obj_key \n");
        _sql.append("    LEFT OUTER JOIN tm_user u2 ON u2.user_key = r.user_key \n");
        _sql.append("WHERE r.company_key = :companyKey \n");
        _sql.append("    AND r.type = 'H' \n");
        _sql.append("    AND r.status = 'A' \n");
        _sql.append("    AND r.user_key = :userKey \n");
        _sql.append("ORDER BY u2.org_obj_key, r.seq_no DESC");
        return requireNonNull(getNamedParameterJdbcTemplate()).query(_sql.toString(),
                new MapSqlParameterSource("companyKey", companyKey)
                        .addValue("userKey", userKey),
                new ResourceRowMapper());

    }

    /**
     * return the select object of res_resource object
     *
     */
    @Override
    public List<Resource> loadHumanResourcesContainsSuspendByUserKey(
            final int companyKey, final int userKey) {
        // Same as loadHumanResourcesByUserKey without the status test, so rows set to 'S' by
        // suspendResource are returned together with active ones; the selected status column tells
        // them apart.
        StringBuilder _sql = new StringBuilder();
        _sql.append("SELECT r.res_obj_key, \n");
        _sql.append("    r.user_key, \n");
        _sql.append("    r.company_key, \n");
        _sql.append("    r.type, \n");
        _sql.append("    r.seq_no, \n");
        _sql.append("    r.rc_obj_key, \n");
        _sql.append("    r.sl_obj_key, \n");
        _sql.append("    rc.name, \n");
        _sql.append("    sl.name, \n");
        _sql.append("    r.res_name, \n");
        _sql.append("    r.rt_cost, \n");
        _sql.append("    r.ot_cost, \n");
        _sql.append("    r.status, \n");
        _sql.append("    r.created_by, \n");
        _sql.append("    r.created_by_id, \n");
        _sql.append("    r.created_at, \n");
        _sql.append("    r.last_modified_at, \n");
        _sql.append("    r.attr1, \n");
        _sql.append("    r.attr2, \n");
        _sql.append("    r.attr3, \n");
        _sql.append("    r.attr4 \n");
        _sql.append("FROM human_resource_view r \n");
        _sql.append("    LEFT OUTER JOIN res_category rc ON rc.rc_obj_key = r.rc_obj_key \n");
        _sql.append("    LEFT OUTER JOIN skill_level sl ON sl.sl_obj_key = r.sl_obj_key \n");
        _sql.append("    LEFT OUTER JOIN tm_user u2 ON u2.user_key = r.user_key \n");
        _sql.append("WHERE r.company_key = :companyKey \n");
        _sql.append("    AND r.type = 'H' \n");
        _sql.append("    AND r.user_key = :userKey \n");
        _sql.append("ORDER BY u2.org_obj_key, r.seq_no DESC");
        return requireNonNull(getNamedParameterJdbcTemplate()).query(_sql.toString(),
                new MapSqlParameterSource("companyKey", companyKey)
                        .addValue("userKey", userKey),
                new ResourceRowMapper());

    }

    /**
     * return the select object of res_resource object
     *
     */
    @Override
    public Resource loadResource(final int companyKey, final int resObjKey) {
        // Loads one resource by key with no type or status test, so suspended and non-human
        // resources in human_resource_view are still returned. A key with no row in this company
        // makes queryForObject throw.
        StringBuilder _sql = new StringBuilder();
        _sql.append("SELECT r.res_obj_key, \n");
        _sql.append("    r.user_key, \n");
        _sql.append("    r.company_key, \n");
        _sql.append("    r.type, \n");
        _sql.append("    r.seq_no, \n");
        _sql.append("    r.rc_obj_key, \n");
        _sql.append("    r.sl_obj_key, \n");
        _sql.append("    rc.name, \n");
        _sql.append("    sl.name, \n");
        _sql.append("    r.res_name, \n");
        _sql.append("    r.rt_cost, \n");
        _sql.append("    r.ot_cost, \n");
        _sql.append("    r.status, \n");
        _sql.append("    r.created_by, \n");
        _sql.append("    r.created_by_id, \n");
        _sql.append("    r.created_at, \n");
        _sql.append("    r.last_modified_at, \n");
        _sql.append("    r.attr1, \n");
        _sql.append("    r.attr2, \n");
        _sql.append("    r.attr3, \n");
        _sql.append("    r.attr4 \n");
        _sql.append("FROM human_resource_view r \n");
        _sql.append("    LEFT OUTER JOIN res_category rc ON rc.rc_obj_key = r.rc_obj_key \n");
        _sql.append("    LEFT OUTER JOIN skill_level sl ON sl.sl_obj_key = r.sl_obj_key \n");
        _sql.append("WHERE r.company_key = :companyKey \n");
        _sql.append("    AND res_obj_key = :resObjKey");
        return requireNonNull(getNamedParameterJdbcTemplate()).queryForObject(_sql.toString(),
                new MapSqlParameterSource("companyKey", companyKey)
                        .addValue("resObjKey", resObjKey),
                new ResourceRowMapper());

    }

    /**
     * Returns every usage row under one root object. Each row carries every cost level that can
     * price it: the company's basic regular and overtime cost, the category and skill costs, the
     * resource's own costs and the resource's category and skill costs from human_resource_view,
     * plus the company's hours per day. The INNER JOIN to company drops usages without a company
     * row. The other joins keep usages that lack a category, skill or resource and leave those
     * columns null.
     */
    @Override
    public List<ResourceUsage> loadResourceUsages(final int companyKey,
            final int rootObjKey) {
        StringBuilder _sql = new StringBuilder();
        // This 30-column select list is repeated verbatim in every other reader that uses
        // ResourceUsageRowMapper, and findResourceUsagesFromTimeReport reproduces it position for
        // position with constants, so the mapper sees one layout from all of them. A change to it
        // belongs in each copy.
        _sql.append("SELECT u.ru_obj_key, \n");
        _sql.append("    u.proj_obj_key, \n");
        _sql.append("    u.company_key, \n");
        _sql.append("    u.root_obj_key, \n");
        _sql.append("    u.rc_obj_key, \n");
        _sql.append("    c.name, \n");
        _sql.append("    u.sl_obj_key, \n");
        _sql.append("    s.name, \n");
        _sql.append("    u.res_obj_key, \n");
        _sql.append("    r.user_key, \n");
        _sql.append("    r.org_obj_key, \n");
        _sql.append("    r.res_name, \n");
        _sql.append("    u.rt, \n");
        _sql.append("    u.ot, \n");
        _sql.append("    co.basic_regular_time_cost, \n");
        _sql.append("    co.basic_over_time_cost, \n");
        _sql.append("    c.rt_cost, \n");
        _sql.append("    c.ot_cost, \n");
        _sql.append("    s.rt_cost, \n");
        _sql.append("    s.ot_cost, \n");
        _sql.append("    r.rt_cost, \n");
        _sql.append("    r.ot_cost, \n");
        _sql.append("    r.rc_rt_cost, \n");
        _sql.append("    r.rc_ot_cost, \n");
        _sql.append("    r.sl_rt_cost, \n");
        _sql.append("    r.sl_ot_cost, \n");
        _sql.append("    u.type, \n");
        _sql.append("    u.res_type, \n");
        _sql.append("    u.booked_on, \n");
        _sql.append("    co.workhours_per_day \n");
        _sql.append("FROM resource_usage u \n");
        _sql.append("    LEFT OUTER JOIN res_category c ON c.rc_obj_key = u.rc_obj_key \n");
        _sql.append("    LEFT OUTER JOIN skill_level s ON s.sl_obj_key = u.sl_obj_key \n");
        _sql.append("    LEFT OUTER JOIN human_resource_view r ON r.res_obj_key = u.res_obj_key \n");
        _sql.append("    INNER JOIN company co ON co.company_key = u.company_key \n");
        _sql.append("WHERE u.company_key = :companyKey \n");
        _sql.append("    AND u.root_obj_key = :rootObjKey \n");
        // Sorting by category, skill, resource and then booked_on keeps the bookings of one
        // resource together and in day order.
        _sql.append("ORDER BY u.root_obj_key, u.rc_obj_key, u.sl_obj_key, u.res_obj_key, u.booked_on");
        return requireNonNull(getNamedParameterJdbcTemplate())
                .query(_sql.toString(),
                        new MapSqlParameterSource("companyKey", companyKey)
                                .addValue("rootObjKey", rootObjKey),
                        new ResourceUsageRowMapper());

    }

    /**
     * Returns usage rows for one category and skill level across all projects and roots of the
     * company, in booked_on order. No type test is applied, so bookings of every type value are
     * mixed.
     */
    @Override
    public List<ResourceUsage> loadResourceUsages(final int companyKey, final int rcObjKey,
            final int slObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("SELECT u.ru_obj_key, \n");
        _sql.append("    u.proj_obj_key, \n");
        _sql.append("    u.company_key, \n");
        _sql.append("    u.root_obj_key, \n");
        _sql.append("    u.rc_obj_key, \n");
        _sql.append("    c.name, \n");
        _sql.append("    u.sl_obj_key, \n");
        _sql.append("    s.name, \n");
        _sql.append("    u.res_obj_key, \n");
        _sql.append("    r.user_key, \n");
        _sql.append("    r.org_obj_key, \n");
        _sql.append("    r.res_name, \n");
        _sql.append("    u.rt, \n");
        _sql.append("    u.ot, \n");
        _sql.append("    co.basic_regular_time_cost, \n");
        _sql.append("    co.basic_over_time_cost, \n");
        _sql.append("    c.rt_cost, \n");
        _sql.append("    c.ot_cost, \n");
        _sql.append("    s.rt_cost, \n");
        _sql.append("    s.ot_cost, \n");
        _sql.append("    r.rt_cost, \n");
        _sql.append("    r.ot_cost, \n");
        _sql.append("    r.rc_rt_cost, \n");
        _sql.append("    r.rc_ot_cost, \n");
        _sql.append("    r.sl_rt_cost, \n");
        _sql.append("    r.sl_ot_cost, \n");
        _sql.append("    u.type, \n");
        _sql.append("    u.res_type, \n");
        _sql.append("    u.booked_on, \n");
        _sql.append("    co.workhours_per_day \n");
        _sql.append("FROM resource_usage u \n");
        _sql.append("    LEFT OUTER JOIN res_category c ON c.rc_obj_key = u.rc_obj_key \n");
        _sql.append("    LEFT OUTER JOIN skill_level s ON s.sl_obj_key = u.sl_obj_key \n");
        _sql.append("    LEFT OUTER JOIN human_resource_view r ON r.res_obj_key = u.res_obj_key \n");
        _sql.append("    INNER JOIN company co ON co.company_key = u.company_key \n");
        _sql.append("WHERE u.company_key = :companyKey \n");
        _sql.append("    AND u.rc_obj_key = :rcObjKey \n");
        _sql.append("    AND u.sl_obj_key = :slObjKey \n");
        _sql.append("ORDER BY u.booked_on");
        return requireNonNull(getNamedParameterJdbcTemplate())
                .query(_sql.toString(),
                        new MapSqlParameterSource("companyKey", companyKey)
                                .addValue("rcObjKey", rcObjKey)
                                .addValue("slObjKey", slObjKey),
                        new ResourceUsageRowMapper());

    }

    /**
     * Returns all usage rows of one project in booked_on order, with every usage type and resource
     * type mixed; the type and res_type columns tell them apart.
     */
    @Override
    public List<ResourceUsage> loadResourceUsagesByProject(
            final int companyKey, final int projObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("SELECT u.ru_obj_key, \n");
        _sql.append("    u.proj_obj_key, \n");
        _sql.append("    u.company_key, \n");
        _sql.append("    u.root_obj_key, \n");
        _sql.append("    u.rc_obj_key, \n");
        _sql.append("    c.name, \n");
        _sql.append("    u.sl_obj_key, \n");
        _sql.append("    s.name, \n");
        _sql.append("    u.res_obj_key, \n");
        _sql.append("    r.user_key, \n");
        _sql.append("    r.org_obj_key, \n");
        _sql.append("    r.res_name, \n");
        _sql.append("    u.rt, \n");
        _sql.append("    u.ot, \n");
        _sql.append("    co.basic_regular_time_cost, \n");
        _sql.append("    co.basic_over_time_cost, \n");
        _sql.append("    c.rt_cost, \n");
        _sql.append("    c.ot_cost, \n");
        _sql.append("    s.rt_cost, \n");
        _sql.append("    s.ot_cost, \n");
        _sql.append("    r.rt_cost, \n");
        _sql.append("    r.ot_cost, \n");
        _sql.append("    r.rc_rt_cost, \n");
        _sql.append("    r.rc_ot_cost, \n");
        _sql.append("    r.sl_rt_cost, \n");
        _sql.append("    r.sl_ot_cost, \n");
        _sql.append("    u.type, \n");
        _sql.append("    u.res_type, \n");
        _sql.append("    u.booked_on, \n");
        _sql.append("    co.workhours_per_day \n");
        _sql.append("FROM resource_usage u \n");
        _sql.append("    LEFT OUTER JOIN res_category c ON c.rc_obj_key = u.rc_obj_key \n");
        _sql.append("    LEFT OUTER JOIN skill_level s ON s.sl_obj_key = u.sl_obj_key \n");
        _sql.append("    LEFT OUTER JOIN human_resource_view r ON r.res_obj_key = u.res_obj_key \n");
        _sql.append("    INNER JOIN company co ON co.company_key = u.company_key \n");
        _sql.append("WHERE u.company_key = :companyKey \n");
        _sql.append("    AND u.proj_obj_key = :projObjKey \n");
        _sql.append("ORDER BY u.booked_on");
        return requireNonNull(getNamedParameterJdbcTemplate())
                .query(_sql.toString(),
                        new MapSqlParameterSource("companyKey", companyKey)
                                .addValue("projObjKey", projObjKey),
                        new ResourceUsageRowMapper());

    }

    /**
     * Returns the company's usage rows narrowed by an optional fragment that may refer to the
     * aliases u, c, s, r and co. With a null fragment every usage row of the company is returned.
     */
    @Override
    public List<ResourceUsage> findResourceUsages(final int companyKey,
            final Literal extraWhere) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("SELECT u.ru_obj_key, \n");
        _sql.append("    u.proj_obj_key, \n");
        _sql.append("    u.company_key, \n");
        _sql.append("    u.root_obj_key, \n");
        _sql.append("    u.rc_obj_key, \n");
        _sql.append("    c.name, \n");
        _sql.append("    u.sl_obj_key, \n");
        _sql.append("    s.name, \n");
        _sql.append("    u.res_obj_key, \n");
        _sql.append("    r.user_key, \n");
        _sql.append("    r.org_obj_key, \n");
        _sql.append("    r.res_name, \n");
        _sql.append("    u.rt, \n");
        _sql.append("    u.ot, \n");
        _sql.append("    co.basic_regular_time_cost, \n");
        _sql.append("    co.basic_over_time_cost, \n");
        _sql.append("    c.rt_cost, \n");
        _sql.append("    c.ot_cost, \n");
        _sql.append("    s.rt_cost, \n");
        _sql.append("    s.ot_cost, \n");
        _sql.append("    r.rt_cost, \n");
        _sql.append("    r.ot_cost, \n");
        _sql.append("    r.rc_rt_cost, \n");
        _sql.append("    r.rc_ot_cost, \n");
        _sql.append("    r.sl_rt_cost, \n");
        _sql.append("    r.sl_ot_cost, \n");
        _sql.append("    u.type, \n");
        _sql.append("    u.res_type, \n");
        _sql.append("    u.booked_on, \n");
        _sql.append("    co.workhours_per_day \n");
        _sql.append("FROM resource_usage u \n");
        _sql.append("    LEFT OUTER JOIN res_category c ON c.rc_obj_key = u.rc_obj_key \n");
        _sql.append("    LEFT OUTER JOIN skill_level s ON s.sl_obj_key = u.sl_obj_key \n");
        _sql.append("    LEFT OUTER JOIN human_resource_view r ON r.res_obj_key = u.res_obj_key \n");
        _sql.append("    INNER JOIN company co ON co.company_key = u.company_key \n");
        _sql.append("WHERE u.company_key = :companyKey \n");
        // The fragment lands after the company test and before ORDER BY, so it must open with AND
        // or OR, and it can use no named parameter other than :companyKey.
        if (extraWhere != null) {
            _sql.append(" ").append(extraWhere).append(" \n");
        }
        _sql.append("ORDER BY u.booked_on");
        return requireNonNull(getNamedParameterJdbcTemplate())
                .query(_sql.toString(), new MapSqlParameterSource("companyKey", companyKey),
                        new ResourceUsageRowMapper());

    }

    /**
     * Works like findResourceUsages but also left-joins task t on root_obj_key, so the fragment
     * can filter on task columns. The outer join itself removes no usage; rows whose root is not a
     * task keep null t columns unless the fragment tests them.
     */
    @Override
    public List<ResourceUsage> findResourceUsagesJoinTask(
            final int companyKey, final Literal extraWhere) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("SELECT u.ru_obj_key, \n");
        _sql.append("    u.proj_obj_key, \n");
        _sql.append("    u.company_key, \n");
        _sql.append("    u.root_obj_key, \n");
        _sql.append("    u.rc_obj_key, \n");
        _sql.append("    c.name, \n");
        _sql.append("    u.sl_obj_key, \n");
        _sql.append("    s.name, \n");
        _sql.append("    u.res_obj_key, \n");
        _sql.append("    r.user_key, \n");
        _sql.append("    r.org_obj_key, \n");
        _sql.append("    r.res_name, \n");
        _sql.append("    u.rt, \n");
        _sql.append("    u.ot, \n");
        _sql.append("    co.basic_regular_time_cost, \n");
        _sql.append("    co.basic_over_time_cost, \n");
        _sql.append("    c.rt_cost, \n");
        _sql.append("    c.ot_cost, \n");
        _sql.append("    s.rt_cost, \n");
        _sql.append("    s.ot_cost, \n");
        _sql.append("    r.rt_cost, \n");
        _sql.append("    r.ot_cost, \n");
        _sql.append("    r.rc_rt_cost, \n");
        _sql.append("    r.rc_ot_cost, \n");
        _sql.append("    r.sl_rt_cost, \n");
        _sql.append("    r.sl_ot_cost, \n");
        _sql.append("    u.type, \n");
        _sql.append("    u.res_type, \n");
        _sql.append("    u.booked_on, \n");
        _sql.append("    co.workhours_per_day \n");
        _sql.append("FROM resource_usage u \n");
        _sql.append("    LEFT OUTER JOIN res_category c ON c.rc_obj_key = u.rc_obj_key \n");
        _sql.append("    LEFT OUTER JOIN skill_level s ON s.sl_obj_key = u.sl_obj_key \n");
        _sql.append("    LEFT OUTER JOIN human_resource_view r ON r.res_obj_key = u.res_obj_key \n");
        _sql.append("    LEFT OUTER JOIN task t ON u.root_obj_key = t.task_obj_key \n");
        _sql.append("    INNER JOIN company co ON co.company_key = u.company_key \n");
        _sql.append("WHERE u.company_key = :companyKey \n");
        // Same placement rule as in findResourceUsages, with the task alias t also available to
        // the fragment.
        if (extraWhere != null) {
            _sql.append(" ").append(extraWhere).append(" \n");
        }
        _sql.append("ORDER BY u.booked_on");
        return requireNonNull(getNamedParameterJdbcTemplate()).query(_sql.toString(),
                new MapSqlParameterSource("companyKey", companyKey),
                new ResourceUsageRowMapper());

    }

    /**
     * Returns time_sheet entries as ResourceUsage objects, the same type the booking readers
     * return. Each row puts report_obj_key in the usage-key slot, timecode_key in the project-key
     * slot, the sheet's user_key, rt and ot in their slots, report_day in the booked_on slot and
     * the company's hours per day last. Every other slot is zero or an empty string. An entry with
     * rt 8 and ot 2 therefore comes out as a usage of type 'R' and res_type 'H' with rt 8, ot 2
     * and all costs zero.
     */
    @Override
    public List<ResourceUsage> findResourceUsagesFromTimeReport(
            final int companyKey, final Literal extraWhere) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("SELECT s.report_obj_key, \n");
        _sql.append("    c.timecode_key, \n");
        _sql.append("    c.company_key, \n");
        // root_obj_key
        _sql.append("    0, \n");
        // rc_obj_key
        _sql.append("    0, \n");
        // name
        _sql.append("    '', \n");
        // sl_obj_key
        _sql.append("    0, \n");
        // sl_name
        _sql.append("    '', \n");
        // res_obj_key
        _sql.append("    0, \n");
        // user_key
        _sql.append("    s.user_key, \n");
        // org_obj_key
        _sql.append("    0,  \n");
        // res_name
        _sql.append("    '', \n");
        _sql.append("    s.rt, \n");
        _sql.append("    s.ot, \n");
        // basic cost
        _sql.append("    0, \n");
        // Second basic-cost slot; the basic regular and overtime costs are both zero for time
        // reports.
        _sql.append("    0, \n");
        // rc_obj_key_rt_cost
        _sql.append("    0, \n");
        _sql.append("    0, \n");
        // sl_obj_key_rt_cost
        _sql.append("    0, \n");
        _sql.append("    0, \n");
        // rt_cost
        _sql.append("    0, \n");
        // Together with the zero just above, these fill the six resource-level cost slots,
        // r.rt_cost through r.sl_ot_cost in the other usage readers, so no cost ever comes from a
        // time report.
        _sql.append("    0, \n");
        _sql.append("    0, \n");
        _sql.append("    0, \n");
        _sql.append("    0, \n");
        _sql.append("    0, \n");
        // type
        _sql.append("    'R', \n");
        // res_type
        _sql.append("    'H', \n");
        _sql.append("    s.report_day, \n");
        _sql.append("    co.workhours_per_day \n");

        // time_code is listed with a comma while company is joined to s with INNER JOIN; the time
        // code link is then made by the timecode_key test in WHERE, so entries whose time code is
        // absent drop out.
        _sql.append("FROM time_code c,time_sheet s  \n");
        _sql.append("    INNER JOIN company co ON co.company_key = s.company_key \n");
        _sql.append("WHERE s.company_key = :companyKey \n");
        _sql.append("    AND s.timecode_key = c.timecode_key \n");
        // The fragment follows the join test and precedes ORDER BY; it must open with AND or OR
        // and may refer to s, c and co, with only :companyKey bound.
        if (extraWhere != null) {
            _sql.append(" ").append(extraWhere).append(" \n");
        }
        _sql.append("ORDER BY s.report_day");
        return requireNonNull(getNamedParameterJdbcTemplate())
                .query(_sql.toString(),
                        new MapSqlParameterSource("companyKey", companyKey),
                        new ResourceUsageRowMapper());

    }

    /**
     * Totals usage hours for the child tasks of a topic. The subquery picks the non-archived tasks
     * of the project whose parent is topicObjKey, and the outer query sums rt and ot per task,
     * category and skill level, counting only the given usage type and resource type. Two rows for
     * one task, category and skill with rt 4 and 3 and ot 0 and 1 collapse into one brief with rt
     * 7 and ot 1.
     */
    @Override
    public List<ResourceUsageBrief> loadResourceUsageBriefsByTopicObjKey(
            final int companyKey, final int projObjKey,
            final int topicObjKey, final String resType, final String type) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("SELECT u.root_obj_key, \n");
        _sql.append("    c.rc_obj_key, \n");
        _sql.append("    c.name, \n");
        _sql.append("    s.sl_obj_key, \n");
        _sql.append("    s.name, \n");
        _sql.append("    SUM(u.rt) AS rt, \n");
        _sql.append("    SUM(u.ot) AS ot, \n");
        _sql.append("    c.rt_cost, \n");
        _sql.append("    c.ot_cost, \n");
        _sql.append("    s.rt_cost, \n");
        _sql.append("    s.ot_cost \n");
        _sql.append("FROM resource_usage u \n");
        // The INNER JOIN drops usages whose category row is absent, while the LEFT JOIN on skill
        // level keeps usages without a skill and groups them under a null skill.
        _sql.append("    INNER JOIN res_category c ON c.rc_obj_key = u.rc_obj_key \n");
        _sql.append("    LEFT OUTER JOIN skill_level s ON s.sl_obj_key = u.sl_obj_key \n");
        _sql.append("WHERE u.company_key = :companyKey \n");
        _sql.append("    AND u.proj_obj_key = :projObjKey \n");
        _sql.append("    AND u.type = :type \n");
        _sql.append("    AND u.res_type = :resType \n");
        _sql.append("    AND u.root_obj_key IN (\n");
        _sql.append("        SELECT task_obj_Key \n");
        _sql.append("        FROM task \n");
        _sql.append("        WHERE proj_obj_key = :projObjKey \n");
        _sql.append("            AND parent_obj_key = :topicObjKey \n");
        _sql.append("            AND is_archived_flag = 'N') \n");
        // Names and cost columns are listed in GROUP BY because standard SQL requires every
        // non-aggregated select column to be grouped.
        _sql.append("GROUP BY u.root_obj_key,c.rc_obj_key,c.name,s.sl_obj_key,s.name,c.rt_cost, c.ot_cost,s.rt_cost,s.ot_cost \n");
        _sql.append("ORDER BY c.rc_obj_key,s.sl_obj_key");
        return requireNonNull(getNamedParameterJdbcTemplate())
                .query(_sql.toString(),
                        new MapSqlParameterSource("companyKey", companyKey)
                                .addValue("projObjKey", projObjKey)
                                .addValue("topicObjKey", topicObjKey)
                                .addValue("resType", resType).addValue("type", type),
                        BeanPropertyRowMapper.newInstance(ResourceUsageBrief.class));

    }

    /**
     * Same totals as loadResourceUsageBriefsByTopicObjKey but for a single root object instead of
     * the children of a topic, so every result row has the same root_obj_key and the rows differ
     * only by category and skill.
     */
    @Override
    public List<ResourceUsageBrief> loadResourceUsageBriefs(
            final int companyKey, final int projObjKey,
            final int rootObjKey, final String resType, final String type) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("SELECT u.root_obj_key, \n");
        _sql.append("    c.rc_obj_key, \n");
        _sql.append("    c.name, \n");
        _sql.append("    s.sl_obj_key, \n");
        _sql.append("    s.name, \n");
        _sql.append("    SUM(u.rt) AS rt, \n");
        _sql.append("    SUM(u.ot) AS ot, \n");
        _sql.append("    c.rt_cost, \n");
        _sql.append("    c.ot_cost, \n");
        _sql.append("    s.rt_cost, \n");
        _sql.append("    s.ot_cost \n");
        _sql.append("FROM resource_usage u \n");
        _sql.append("    INNER JOIN res_category c ON c.rc_obj_key = u.rc_obj_key \n");
        _sql.append("    LEFT OUTER JOIN skill_level s ON s.sl_obj_key = u.sl_obj_key \n");
        _sql.append("WHERE u.company_key = :companyKey \n");
        _sql.append("    AND u.proj_obj_key = :projObjKey \n");
        _sql.append("    AND u.res_type = :resType \n");
        _sql.append("    AND u.type = :type \n");
        _sql.append("    AND u.root_obj_key = :rootObjKey \n");
        _sql.append("GROUP BY u.root_obj_key,c.rc_obj_key,c.name,s.sl_obj_key,s.name,c.rt_cost, c.ot_cost,s.rt_cost,s.ot_cost \n");
        _sql.append("ORDER BY c.rc_obj_key,s.sl_obj_key");
        return requireNonNull(getNamedParameterJdbcTemplate())
                .query(_sql.toString(),
                        new MapSqlParameterSource("companyKey", companyKey)
                                .addValue("projObjKey", projObjKey)
                                .addValue("rootObjKey", rootObjKey)
                                .addValue("resType", resType).addValue("type", type),
                        BeanPropertyRowMapper.newInstance(ResourceUsageBrief.class));

    }

    /**
     * Loads a project time code and takes its display name and id from the project row, proj_name
     * and proj_id, not from time_code; renaming a project therefore changes the label shown here.
     * Company, time code and project keys all have to match, so a code moved to another project by
     * updateTimeCode is no longer found under the old project key.
     */
    @Override
    public TimeCode loadTimecodeByProject(final int companyKey,
            final int timeCodeKey, final int projObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("SELECT c.company_key, \n");
        _sql.append("    c.timecode_key, \n");
        _sql.append("    c.proj_obj_key, \n");
        _sql.append("    p.proj_name as timecodeName, \n");
        _sql.append("    p.proj_id as timecodeID, \n");
        _sql.append("    c.is_archived_flag as archivedFlag \n");
        // The comma join plus the p.proj_obj_key = c.proj_obj_key test acts as an inner join, so a
        // code without a matching project row is not found and queryForObject throws.
        _sql.append("FROM time_code c, project p \n");
        _sql.append("WHERE c.company_key = :companyKey \n");
        _sql.append("    AND p.proj_obj_key = c.proj_obj_key \n");
        _sql.append("    AND c.timecode_key = :timeCodeKey \n");
        _sql.append("    AND c.proj_obj_key = :projObjKey");
        return requireNonNull(getNamedParameterJdbcTemplate()).queryForObject(_sql.toString(),
                new MapSqlParameterSource("companyKey", companyKey)
                        .addValue("timeCodeKey", timeCodeKey)
                        .addValue("projObjKey", projObjKey),
                BeanPropertyRowMapper.newInstance(TimeCode.class));

    }

    /**
     * Loads a time code that is not tied to a project, marked by proj_obj_key 0, whose name and id
     * are stored in time_code itself. Asking for a project code through this method throws,
     * because the proj_obj_key = 0 test excludes it.
     */
    @Override
    public TimeCode loadTimecodeByNonProject(final int companyKey,
            final int timeCodeKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("SELECT c.company_key, \n");
        _sql.append("    c.timecode_key, \n");
        _sql.append("    c.proj_obj_key, \n");
        _sql.append("    c.timecode_name as timecodeName, \n");
        _sql.append("    c.timecode_id as timecodeID, \n");
        _sql.append("    c.is_archived_flag as archivedFlag \n");
        _sql.append("FROM time_code c \n");
        _sql.append("WHERE c.company_key = :companyKey \n");
        _sql.append("    AND c.timecode_key = :timeCodeKey \n");
        _sql.append("    AND c.proj_obj_key = 0");
        return requireNonNull(getNamedParameterJdbcTemplate()).queryForObject(_sql.toString(),
                new MapSqlParameterSource("companyKey", companyKey)
                        .addValue("timeCodeKey", timeCodeKey),
                BeanPropertyRowMapper.newInstance(TimeCode.class));

    }

    /**
     * Returns the time codes a user can book against: every non-project code of the company plus
     * the codes of the projects the user can reach. UNION also removes identical rows, so a
     * project reachable through several paths appears once. Archived codes are included;
     * archivedFlag lets the caller filter them.
     */
    @Override
    public List<TimeCode> loadTimecodes(final int companyKey, final int userKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("SELECT company_key, \n");
        _sql.append("    timecode_key, \n");
        _sql.append("    proj_obj_key, \n");
        _sql.append("    timecode_name, \n");
        _sql.append("    timecode_id as timecodeID, \n");
        _sql.append("    is_archived_flag as archivedFlag \n");
        _sql.append("FROM time_code \n");
        _sql.append("WHERE company_key = :companyKey \n");
        _sql.append("    AND proj_obj_key = 0 \n");

        // A UNION result takes its column labels from the first SELECT, so the project branch's
        // timecodeName alias is replaced by timecode_name, and the final ORDER BY timecode_name
        // sorts both branches together.
        _sql.append("UNION \n");

        _sql.append("SELECT c.company_key, \n");
        _sql.append("    c.timecode_key, \n");
        _sql.append("    c.proj_obj_key, \n");
        _sql.append("    p.proj_name as timecodeName, \n");
        _sql.append("    p.proj_id as timecodeID, \n");
        _sql.append("    c.is_archived_flag as archivedFlag \n");
        _sql.append("FROM time_code c, project p \n");
        _sql.append("WHERE c.company_key = :companyKey \n");
        _sql.append("    AND c.proj_obj_key > 0 \n");
        // A project counts as reachable when the user owns it, is a direct member of type 'U',
        // belongs through group_member to a group that is a 'G' member, or works in an
        // organisation that is an 'O' member. For 'G' and 'O' rows proj_member.user_key holds the
        // group key and the organisation key respectively, which is why it is compared with
        // group_key and with tm_user.org_obj_key.
        _sql.append("    AND ( \n");
        _sql.append("       c.proj_obj_key IN ( \n");
        _sql.append("           SELECT proj_obj_key FROM project WHERE proj_owner_key = :userKey ) \n");
        _sql.append("       OR c.proj_obj_key IN (\n");
        _sql.append("           SELECT proj_obj_key FROM proj_member WHERE user_key = :userKey AND member_type = 'U' ) \n");
        _sql.append("       OR c.proj_obj_key IN (\n");
        _sql.append("           SELECT proj_obj_key FROM proj_member WHERE user_key IN ( \n");
        _sql.append("               SELECT group_key FROM group_member WHERE user_key = :userKey) AND member_type = 'G' ) \n");
        _sql.append("       OR c.proj_obj_key IN (\n");
        _sql.append("           SELECT proj_obj_key FROM proj_member p \n");
        _sql.append("               JOIN tm_user u ON u.org_obj_key = p.user_key AND u.user_key = :userKey WHERE member_type='O' ) \n");
        _sql.append("    ) \n");
        _sql.append("    AND p.proj_obj_key = c.proj_obj_key \n");
        _sql.append("ORDER BY timecode_name, proj_obj_key");
        return requireNonNull(getNamedParameterJdbcTemplate()).query(_sql.toString(),
                new MapSqlParameterSource("companyKey", companyKey)
                        .addValue("userKey", userKey),
                BeanPropertyRowMapper.newInstance(TimeCode.class));

    }

    /**
     * Returns the project time codes of projects where the given group is a member. proj_member is
     * left-joined with member_type 'G' in the ON clause, but the m.user_key test in WHERE discards
     * projects without such a row, so the result behaves as an inner join; for a 'G' row,
     * m.user_key holds the group key.
     */
    @Override
    public List<TimeCode> loadTimecodesByGroupKey(final int companyKey,
            final int groupKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("SELECT c.company_key, \n");
        _sql.append("    c.timecode_key, \n");
        _sql.append("    c.proj_obj_key, \n");
        _sql.append("    p.proj_name as timecodeName, \n");
        _sql.append("    p.proj_id as timecodeID, \n");
        _sql.append("    c.is_archived_flag as archivedFlag \n");
        _sql.append("FROM time_code c, project p \n");
        _sql.append("    LEFT JOIN proj_member  m ON ( \n");
        _sql.append("        p.proj_obj_key = m.proj_obj_key \n");
        _sql.append("        AND m.member_type='G') \n");
        _sql.append("WHERE c.company_key = :companyKey \n");
        _sql.append("    AND p.proj_obj_key = c.proj_obj_key \n");
        _sql.append("    AND m.user_key = :groupKey \n");
        _sql.append("ORDER BY p.proj_name, c.proj_obj_key");
        return requireNonNull(getNamedParameterJdbcTemplate()).query(_sql.toString(),
                new MapSqlParameterSource("companyKey", companyKey)
                        .addValue("groupKey", groupKey),
                BeanPropertyRowMapper.newInstance(TimeCode.class));

    }

    /**
     * Returns every time code of the company, non-project and project codes alike, with project
     * codes labelled by project name and id. It has the same UNION shape and ordering as the
     * user-scoped overload but no membership tests.
     */
    @Override
    public List<TimeCode> loadTimecodes(final int companyKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("SELECT company_key, \n");
        _sql.append("    timecode_key, \n");
        _sql.append("    proj_obj_key, \n");
        _sql.append("    timecode_name, \n");
        _sql.append("    timecode_id as timecodeID, \n");
        _sql.append("    is_archived_flag as archivedFlag \n");
        _sql.append("FROM time_code \n");
        _sql.append("WHERE company_key = :companyKey \n");
        _sql.append("    AND proj_obj_key = 0 \n");

        _sql.append("UNION \n");

        _sql.append("SELECT c.company_key, \n");
        _sql.append("    c.timecode_key, \n");
        _sql.append("    c.proj_obj_key, \n");
        _sql.append("    p.proj_name as timecodeName, \n");
        _sql.append("    p.proj_id as timecodeID, \n");
        _sql.append("    c.is_archived_flag as archivedFlag \n");
        _sql.append("FROM time_code c, project p \n");
        _sql.append("WHERE c.company_key = :companyKey \n");
        _sql.append("    AND c.proj_obj_key > 0 \n");
        _sql.append("    AND p.proj_obj_key = c.proj_obj_key \n");
        _sql.append("ORDER BY timecode_name, proj_obj_key");
        return requireNonNull(getNamedParameterJdbcTemplate()).query(_sql.toString(),
                new MapSqlParameterSource("companyKey", companyKey),
                BeanPropertyRowMapper.newInstance(TimeCode.class));

    }

    /**
     * find all time-report in period by userKey
     *
     */
    @Override
    public List<TimeReport> loadTimeReportsByUser(final int companyKey,
            final int userKey, final int beginDate, final int endDate) {
        // Returns one user's time sheet entries with report_day from beginDate through endDate,
        // both ends included; for a range 10 to 12, entries on days 10, 11 and 12 come back. Each
        // entry also gets the user's organisation, the time code's project and the category and
        // skill keys of a matching usage on the same task. When several such usage rows match, the
        // entry repeats once per row; when none matches it appears once, with null rc_obj_key and
        // sl_obj_key.
        StringBuilder _sql = new StringBuilder();
        // 查询 time_sheet 和 resource_usage 的关联信息，部分字段来自 resource_usage 表。如果能找到，则 ru.ru_obj_key 非 null 
        // ru 只查询 rc_obj_key 和 sl_obj_key 字段
        _sql.append("SELECT \n");
        _sql.append("    s.company_key, \n");
        _sql.append("    s.report_obj_key, \n");
        _sql.append("    u.org_obj_key, \n");
        _sql.append("    s.user_key, \n");
        _sql.append("    s.timecode_key, \n");
        _sql.append("    c.proj_obj_key, \n");
        _sql.append("    s.task_obj_key, \n");
        _sql.append("    ru.rc_obj_key, \n");
        _sql.append("    ru.sl_obj_key, \n");
        _sql.append("    s.rt, \n");
        _sql.append("    s.ot, \n");
        _sql.append("    s.report_day, \n");
        _sql.append("    p.proj_id, \n");
        _sql.append("    s.rt_note, \n");
        _sql.append("    s.ot_note \n");
        _sql.append("FROM time_sheet s \n");
        _sql.append("LEFT OUTER JOIN resource_usage ru \n");
        _sql.append("    ON ru.root_obj_key = s.task_obj_key \n");
        // Only usages of type 'P' are matched, so rows of any other type never contribute category
        // or skill keys.
        _sql.append("    AND ru.type = 'P' \n");
        // The subquery restricts matches to this user's own resources, so another user's usage on
        // the same task does not attach to this entry.
        _sql.append("    AND ru.res_obj_key IN ( \n");
        _sql.append("        SELECT res_obj_key \n");
        _sql.append("        FROM human_resource_view \n");
        _sql.append("        WHERE company_key = :companyKey \n");
        _sql.append("          AND user_key = :userKey \n");
        _sql.append("    ) \n");
        _sql.append("JOIN time_code c \n");
        _sql.append("    ON c.company_key = s.company_key \n");
        _sql.append("    AND c.timecode_key = s.timecode_key \n");
        _sql.append("JOIN tm_user u \n");
        _sql.append("    ON u.company_key = s.company_key \n");
        _sql.append("    AND u.user_key = s.user_key \n");
        // project is left-joined, so entries whose time code has no matching project row, such as
        // codes with proj_obj_key 0, remain in the result with a null proj_id.
        _sql.append("LEFT OUTER JOIN project p \n");
        _sql.append("    ON p.company_key = s.company_key \n");
        _sql.append("    AND p.proj_obj_key = c.proj_obj_key \n");
        _sql.append("WHERE s.company_key = :companyKey \n");
        _sql.append("  AND s.user_key = :userKey \n");
        _sql.append("  AND s.report_day >= :beginDate \n");
        _sql.append("  AND s.report_day <= :endDate \n");
        _sql.append("ORDER BY s.report_day \n");
        // 注意，如果 time_sheet 通过 timecode_key 找不到 time_code 的话，则该条 time_sheet 不会被包括在查询结果中

        return requireNonNull(getNamedParameterJdbcTemplate()).query(_sql.toString(),
                new MapSqlParameterSource()
                        .addValue("companyKey", companyKey)
                        .addValue("userKey", userKey)
                        .addValue("beginDate", beginDate)
                        .addValue("endDate", endDate),
                BeanPropertyRowMapper.newInstance(TimeReport.class));

    }

    /**
     * Count time reports of a user in a period
     *
     */
    @Override
    public int loadTimeReportsCount(final int companyKey, final int userKey,
            final int beginDate, final int endDate) {
        // Counts the rows produced by the same joins and filters as loadTimeReportsByUser, here
        // written as comma joins. The count therefore equals that method's list size for the same
        // arguments, including the repeats caused by several matching usages. The project join is
        // left out because that outer join filters nothing.
        StringBuilder _sql = new StringBuilder();

        _sql.append("SELECT COUNT(*) FROM time_sheet s LEFT OUTER JOIN resource_usage ru ON ( \n");
        _sql.append("    ru.root_obj_key = s.task_obj_key AND ru.type='P' \n");
        _sql.append("    AND ru.res_obj_key IN (\n");
        _sql.append("        SELECT res_obj_key FROM human_resource_view WHERE \n");
        _sql.append("        company_key = :companyKey AND \n");
        _sql.append("        user_key = :userKey \n");
        _sql.append("        ) \n");
        _sql.append("     ) \n");
        _sql.append("    , time_code c, tm_user u \n");
        _sql.append("WHERE s.company_key = :companyKey \n");
        _sql.append("    AND s.user_key = :userKey \n");
        _sql.append("    AND (u.company_key = s.company_key AND u.user_key = s.user_key) \n");
        _sql.append("    AND s.report_day >= :beginDate \n");
        _sql.append("    AND s.report_day <= :endDate \n");
        _sql.append("    AND c.company_key = :companyKey \n");

        _sql.append("    AND c.timecode_key = s.timecode_key");
        // COUNT(*) always returns exactly one non-null row, so the Integer cast and unboxing to
        // int never meet null here.
        return (Integer) requireNonNull(getNamedParameterJdbcTemplate()).queryForObject(_sql.toString(),
                new MapSqlParameterSource("companyKey", companyKey)
                        .addValue("userKey", userKey)
                        .addValue("beginDate", beginDate)
                        .addValue("endDate", endDate),
                Integer.class);

    }

    /**
     * return the costs of users in the proj In case get the record of the
     * proj_id, the returned results will include both the costs of users in the
     * company and the costs specific to the proj_id
     *
     */
    @Override
    public List<UserProjCost> loadUserCosts(final int companyKey) {
        // Returns each user's company-wide cost rates, with proj_obj_key fixed to 0, together with
        // any project-specific rates; every row also carries the company's basic regular and
        // overtime cost. A user with project rates for two projects yields three rows: one with
        // proj_obj_key 0 and one per project.
        StringBuilder _sql = new StringBuilder();

        _sql.append("SELECT u.company_key, \n");
        // The constant 0 marks company-wide rates; rows from user_proj_cost_view carry their real
        // project key.
        _sql.append("    0 AS proj_obj_key, \n");
        _sql.append("    u.user_key, \n");
        _sql.append("    u.rc_rt_cost AS rcRTCost, \n");
        _sql.append("    u.rc_ot_cost AS rcOTCost, \n");
        _sql.append("    u.sl_rt_cost AS slRTCost, \n");
        _sql.append("    u.sl_ot_cost AS slOTCost, \n");
        _sql.append("    u.rt_cost AS resRTCost, \n");
        _sql.append("    u.ot_cost AS resOTCost, \n");
        _sql.append("    c.basic_regular_time_cost AS basicRTCost, \n");
        _sql.append("    c.basic_over_time_cost AS basicOTCost \n");
        _sql.append("FROM user_cost_view u \n");
        _sql.append("    LEFT JOIN company c \n");
        _sql.append("    ON (u.company_key = c.company_key) \n");
        _sql.append("WHERE u.company_key = :companyKey \n");

        // The aliases in the first SELECT name the columns of the whole UNION, so the second
        // branch's plain column names end up under rcRTCost, resOTCost and the rest. UNION also
        // removes identical rows.
        _sql.append("UNION \n");

        _sql.append("SELECT up.company_key, \n");
        _sql.append("    up.proj_obj_key, \n");
        _sql.append("    up.user_key, \n");
        _sql.append("    up.rc_rt_cost, \n");
        _sql.append("    up.rc_ot_cost, \n");
        _sql.append("    up.sl_rt_cost, \n");
        _sql.append("    up.sl_ot_cost, \n");
        _sql.append("    up.rt_cost, \n");
        _sql.append("    up.ot_cost, \n");
        _sql.append("    c.basic_regular_time_cost, \n");
        _sql.append("    c.basic_over_time_cost \n");
        _sql.append("FROM user_proj_cost_view up \n");
        _sql.append("    LEFT JOIN company c \n");
        _sql.append("    ON (up.company_key = c.company_key) \n");
        _sql.append("WHERE up.company_key = :companyKey");

        return requireNonNull(getNamedParameterJdbcTemplate()).query(_sql.toString(),
                new MapSqlParameterSource("companyKey", companyKey),
                BeanPropertyRowMapper.newInstance(UserProjCost.class));

    }

    /**
     * find time reports by extra criteria
     *
     */
    @Override
    public List<TimeReport> findTimeReports(final int companyKey,
            final Literal extraWhere) {
        // Returns the company's time sheet entries narrowed by a caller fragment, with the same
        // usage lookup as loadTimeReportsByUser. Here the resource subquery is correlated with
        // each entry's own s.user_key instead of a fixed user, so one call can cover many users.
        // It selects no proj_id and has no ORDER BY, so row order is whatever the database
        // returns.
        StringBuilder _sql = new StringBuilder();
        // 查询 time_sheet 和 resource_usage 的关联信息，部分字段来自 resource_usage 表。如果能找到，则 ru.ru_obj_key 非 null 
        // ru 只查询 rc_obj_key 和 sl_obj_key 字段
        _sql.append("SELECT s.company_key, \n");
        _sql.append("    s.report_obj_key, \n");
        _sql.append("    u.org_obj_key, \n");
        _sql.append("    s.user_key, \n");
        _sql.append("    s.timecode_key, \n");
        _sql.append("    c.proj_obj_key, \n");
        _sql.append("    s.task_obj_key, \n");
        _sql.append("    ru.rc_obj_key, \n");
        _sql.append("    ru.sl_obj_key, \n");
        _sql.append("    s.rt, \n");
        _sql.append("    s.ot, \n");
        _sql.append("    s.report_day, \n");
        _sql.append("    s.rt_note, \n");
        _sql.append("    s.ot_note \n");
        _sql.append("FROM time_sheet s LEFT OUTER JOIN resource_usage ru ON ( \n");
        _sql.append("    ru.root_obj_key = s.task_obj_key AND ru.type='P' \n");
        _sql.append("    AND ru.res_obj_key IN (\n");
        // Correlated on s.user_key: each entry looks only at the resources of its own user, so
        // when two users have usages on the same task, each entry picks up its own user's row.
        _sql.append("       SELECT res_obj_key FROM human_resource_view WHERE \n");
        _sql.append("           company_key = :companyKey AND \n");
        _sql.append("           user_key = s.user_key \n");
        _sql.append("       ) \n");
        _sql.append("    ) \n");
        _sql.append("    , time_code c, tm_user u \n");
        _sql.append("WHERE s.company_key = :companyKey \n");
        _sql.append("    AND c.timecode_key = s.timecode_key \n");
        _sql.append("    AND (u.company_key = s.company_key AND u.user_key = s.user_key) \n");
        // 注意，如果 time_sheet 通过 timecode_key 找不到 time_code 的话，则该条 time_sheet 不会被包括在查询结果中

        if (extraWhere != null) {
            // Nothing follows the fragment, so it may end with its own ORDER BY. It must open with
            // AND or OR, may refer to s, ru, c and u, and has only :companyKey bound.
            _sql.append(" ").append(extraWhere).append(" \n");
        }

        return requireNonNull(getNamedParameterJdbcTemplate()).query(_sql.toString(),
                new MapSqlParameterSource("companyKey", companyKey),
                BeanPropertyRowMapper.newInstance(TimeReport.class));

    }

    /**
     * Builds the SELECT ... FROM res_report prefix shared by every res_report reader in this
     * class. It stops after the table name with a newline and no WHERE, so each caller appends its
     * own conditions and ordering.
     */
    private String generateResourceReportSQL() {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT company_key, \n");
        _sql.append("     user_key, \n");
        _sql.append("     proj_obj_key, \n");
        _sql.append("     report_key, \n");
        _sql.append("     report_set, \n");
        _sql.append("     report_name, \n");
        _sql.append("     query, \n");
        _sql.append("     format, \n");
        _sql.append("     email_time, \n");
        _sql.append("     repeat_type, \n");
        _sql.append("     repeat_modifier, \n");
        _sql.append("     email_to, \n");
        _sql.append("     email_list \n");

        _sql.append(" FROM res_report \n");

        return _sql.toString();
    }

    /**
     * Get resource report with given reportKey
     *
     */
    @Override
    public ResourceReport loadProjResourceReport(final int companyKey,
            final int reportKey) {
        // Loads one report by company and report key alone, with no user or project test, so any
        // report of the company can be fetched by its key; a missing key throws.
        StringBuilder _sql = new StringBuilder();

        _sql.append(generateResourceReportSQL());
        _sql.append("WHERE company_key = :companyKey \n");
        _sql.append("    AND report_key = :reportKey");
        return requireNonNull(getNamedParameterJdbcTemplate()).queryForObject(_sql.toString(),
                new MapSqlParameterSource("companyKey", companyKey)
                        .addValue("reportKey", reportKey),
                BeanPropertyRowMapper.newInstance(ResourceReport.class));

    }

    /**
     * List resource report with given userKey
     *
     */
    @Override
    public List<ResourceReport> loadResourceReports(final int companyKey,
            final int userKey) {
        // Lists a user's reports that are not bound to a project, in no defined order because no
        // ORDER BY is given.
        StringBuilder _sql = new StringBuilder();

        _sql.append(generateResourceReportSQL());
        _sql.append("WHERE company_key = :companyKey \n");
        _sql.append("    AND user_key = :userKey \n");
        // proj_obj_key 0 is the project key of reports not bound to a project, as written by
        // createResourceReport.
        _sql.append("    AND proj_obj_key = 0");

        return requireNonNull(getNamedParameterJdbcTemplate())
                .query(_sql.toString(),
                        new MapSqlParameterSource("companyKey", companyKey)
                                .addValue("userKey", userKey),
                        BeanPropertyRowMapper.newInstance(ResourceReport.class));

    }

    /**
     * Returns a user's reports for one project and one report set, sorted by name; projObjKey 0
     * selects the user's non-project reports of that set.
     */
    @Override
    public List<ResourceReport> loadProjResourceReports(
            final int companyKey, final int userKey, final int projObjKey,
            final int reportSet) {
        StringBuilder _sql = new StringBuilder();

        _sql.append(generateResourceReportSQL());
        _sql.append("WHERE company_key = :companyKey \n");
        _sql.append("    AND user_key = :userKey \n");
        _sql.append("    AND proj_obj_key = :projObjKey \n");
        _sql.append("    AND report_set=:reportSet \n");
        _sql.append("ORDER BY report_name ASC");
        return requireNonNull(getNamedParameterJdbcTemplate()).query(_sql.toString(),
                new MapSqlParameterSource("companyKey", companyKey)
                        .addValue("userKey", userKey)
                        .addValue("projObjKey", projObjKey)
                        .addValue("reportSet", reportSet),
                BeanPropertyRowMapper.newInstance(ResourceReport.class));

    }

    /**
     * Returns every report of a user, project-bound or not, sorted by report name.
     */
    @Override
    public List<ResourceReport> loadResourceReportsByUser(
            final int companyKey, final int userKey) {
        StringBuilder _sql = new StringBuilder();

        _sql.append(generateResourceReportSQL());
        _sql.append("WHERE company_key = :companyKey \n");
        _sql.append("    AND user_key = :userKey \n");
        _sql.append("ORDER BY report_name ASC");
        return requireNonNull(getNamedParameterJdbcTemplate()).query(_sql.toString(),
                new MapSqlParameterSource("companyKey", companyKey)
                        .addValue("userKey", userKey),
                BeanPropertyRowMapper.newInstance(ResourceReport.class));

    }

    /**
     * Get rc_obj_key in res_category
     *
     */
    @Override
    public List<Integer> loadRcObjKeys(
            final int companyKey, final int parentObjKey) {
        // Returns only the keys of the non-archived child categories of a parent, in seq_no order.
        // queryForList with Integer.class expects a single-column result, which this select
        // guarantees; an unknown parent gives an empty list.
        StringBuilder _sql = new StringBuilder();
        _sql.append("SELECT rc_obj_key \n");
        _sql.append("FROM res_category \n");
        _sql.append("WHERE parent_obj_key = :parentObjKey \n");
        _sql.append("    AND company_key = :companyKey \n");
        _sql.append("    AND is_archived_flag = 'N' \n");
        _sql.append("ORDER BY seq_no ASC");
        return requireNonNull(getNamedParameterJdbcTemplate()).queryForList(_sql.toString(),
                new MapSqlParameterSource("companyKey", companyKey)
                        .addValue("parentObjKey", parentObjKey),
                Integer.class);

    }

    /**
     * Get sl_obj_key in skill_level
     *
     */
    @Override
    public List<Integer> loadSlObjKeys(
            final int companyKey, final int rcObjKey) {
        // Returns the keys of the non-archived skill levels of one category in seq_no order; an
        // unknown or empty category gives an empty list.
        StringBuilder _sql = new StringBuilder();
        _sql.append("SELECT sl_obj_key \n");
        _sql.append("FROM skill_level \n");
        _sql.append("WHERE rc_obj_key = :rcObjKey \n");
        _sql.append("    AND company_key =:companyKey \n");
        _sql.append("    AND is_archived_flag = 'N' \n");
        _sql.append("ORDER BY seq_no ASC");
        return requireNonNull(getNamedParameterJdbcTemplate()).queryForList(_sql.toString(),
                new MapSqlParameterSource("companyKey", companyKey)
                        .addValue("rcObjKey", rcObjKey),
                Integer.class);

    }

    /**
     * Return the count of the res in the projMember
     *
     */
    @Override
    public int getProjMemberResCount(final int companyKey,
            final int resObjKey) {
        // Counts the project mappings that reference a resource across all projects of the
        // company; a resource mapped to two projects gives 2, and one with no mapping gives 0.
        StringBuilder _sql = new StringBuilder();

        _sql.append("SELECT count(*) FROM proj_member_res_mapping \n");
        _sql.append("WHERE company_key = :companyKey \n");
        _sql.append("    AND res_obj_key = :resObjKey");
        return (Integer) requireNonNull(getNamedParameterJdbcTemplate()).queryForObject(_sql.toString(),
                new MapSqlParameterSource("companyKey", companyKey)
                        .addValue("resObjKey", resObjKey),
                Integer.class);

    }

    /**
     * Totals one user's hours from 'R' usages per booked day, startDay through endDay inclusive. A
     * usage counts only when its resource is a type 'H' resource joined to the user, its project
     * has a status outside the listed codes and no actual finish, and its task is non-archived and
     * contains no subtasks. Two qualifying rows of 3 and 5 hours on one day yield a single row
     * with manhours 8. Only rt is summed, so overtime is not included.
     */
    @Override
    public List<HumanResourceReservation> loadResourceReservationsByUser(
            final int companyKey, final int userKey, final int startDay,
            final int endDay) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("SELECT u.user_key, \n");
        _sql.append("    u.user_name, \n");
        _sql.append("    u.user_id AS userID, \n");
        _sql.append("    ru.booked_on AS bookedDate, \n");
        _sql.append("    sum(rt) AS manhours \n");
        _sql.append("FROM tm_user u \n");
        // The day range sits in the usage join's ON clause; for an inner join this filters exactly
        // as the same test in WHERE would.
        _sql.append("JOIN resource_usage ru ON ru.type='R' AND :startDay <= ru.booked_on AND ru.booked_on <= :endDay \n");
        // Comparing r.root_obj_key with u.user_key is what ties each type 'H' resource, and so
        // each usage, to this user.
        _sql.append("JOIN tm_resource r ON r.res_obj_key=ru.res_obj_key AND r.root_obj_key=u.user_key AND r.type = 'H' \n");
        // actual_finish of NULL and of 0 are both treated as no finish yet.
        _sql.append("JOIN project p ON p.proj_obj_key=ru.proj_obj_key AND p.status NOT IN (14,15,16,21) AND (p.actual_finish IS NULL OR p.actual_finish=0) \n");
        // contain_tasks = 'N' keeps only tasks that contain no subtasks.
        _sql.append("JOIN task t ON t.task_obj_key = ru.root_obj_key AND t.is_archived_flag = 'N' AND t.contain_tasks = 'N' \n");
        _sql.append("WHERE \n");
        _sql.append("    u.company_key = :companyKey AND u.user_key = :userKey \n");
        _sql.append("GROUP BY u.user_key,u.user_name,u.user_id,ru.booked_on \n");
        _sql.append("ORDER BY ru.booked_on ASC");
        return requireNonNull(getNamedParameterJdbcTemplate()).query(_sql.toString(),
                new MapSqlParameterSource("companyKey", companyKey)
                        .addValue("userKey", userKey)
                        .addValue("startDay", startDay)
                        .addValue("endDay", endDay),
                BeanPropertyRowMapper.newInstance(HumanResourceReservation.class));
    }

    /**
     * Finds tasks of a project that have an actual finish above zero yet still have 'R' usages
     * booked after that finish day and on or after today. With actual_finish 105, today 108 and a
     * booking on day 110, the task is returned; a booking on day 107 does not qualify because it
     * precedes today. DISTINCT returns each task once however many such bookings it has.
     */
    @Override
    public List<Integer> getNeedReleaseResUsageTaskObjKeyList(
            final int companyKey, final int projObjKey, final int today) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("SELECT DISTINCT ts.task_obj_key \n");
        _sql.append("FROM task_schedule ts \n");
        _sql.append("    JOIN resource_usage ru ON ts.task_obj_key = ru.root_obj_key \n");
        _sql.append("        AND type='R' \n");
        // actual_finish and booked_on are compared directly, so both have to use the same integer
        // day encoding.
        _sql.append("        AND ts.actual_finish < ru.booked_on \n");
        _sql.append("        AND ru.booked_on >= :today \n");
        _sql.append("WHERE ts.company_key = :companyKey \n");
        _sql.append("    AND ts.proj_obj_key = :projObjKey \n");
        // Tasks whose actual_finish is 0 are left out.
        _sql.append("    AND ts.actual_finish > 0");
        return requireNonNull(getNamedParameterJdbcTemplate()).query(_sql.toString(),
                new MapSqlParameterSource("companyKey", companyKey)
                        .addValue("projObjKey", projObjKey)
                        .addValue("today", today),
                BeanPropertyRowMapper.newInstance(Integer.class));
    }

    /**
     * Loads the conversion settings row for a company and project, written by
     * createWorkMonthSettings and changed by updateWorkMonthSettings. A missing row surfaces as an
     * exception from queryForObject, not as null.
     */
    @Override
    public WorkMonthSettings loadWorkMonthSettings(final int companyKey,
            final int projObjKey) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT company_key, \n");
        sql.append("    proj_obj_key, \n");
        sql.append("    convert_ratio, \n");
        sql.append("    convert_option \n");
        sql.append("FROM work_month_settings \n");
        sql.append("WHERE company_key = :companyKey \n");
        sql.append("    AND proj_obj_key = :projObjKey");
        return requireNonNull(getNamedParameterJdbcTemplate())
                .queryForObject(sql.toString(),
                        new MapSqlParameterSource("companyKey", companyKey)
                                .addValue("projObjKey", projObjKey),
                        new WorkMonthSettingsRowMapper());
    }

    /**
     * Inserts a category with a caller-supplied key; nothing here generates or checks the key.
     * is_archived_flag is not set by this insert, and the list readers return the row only if that
     * column reads 'N'.
     */
    @Override
    public void createResourceCategory(final int rcObjKey, final int companyKey,
            final int parentObjKey, final String id, final String name,
            final float rtCost, final float otCost, final String type,
            final String containing, final int seqNO) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("INSERT INTO res_category(\n");
        _sql.append("    rc_obj_key, \n");
        _sql.append("    company_key, \n");
        _sql.append("    parent_obj_key, \n");
        _sql.append("    rc_id, \n");
        _sql.append("    name, \n");
        _sql.append("    rt_cost, \n");
        _sql.append("    ot_cost, \n");
        _sql.append("    type, \n");
        _sql.append("    containing, \n");
        _sql.append("    seq_no) VALUES(\n");
        _sql.append("    :rcObjKey, \n");
        _sql.append("    :companyKey, \n");
        _sql.append("    :parentObjKey, \n");
        _sql.append("    :id, \n");
        _sql.append("    :name, \n");
        _sql.append("    :rtCost, \n");
        _sql.append("    :otCost, \n");
        _sql.append("    :type, \n");
        _sql.append("    :containing, \n");
        _sql.append("    :seqNO)");
        // Named binding means the addValue calls need not follow the column order; only the names
        // have to match the placeholders, such as :seqNO with seqNO.
        SqlParameterSource params = new MapSqlParameterSource("rcObjKey",
                rcObjKey)
                .addValue("companyKey", companyKey)
                .addValue("parentObjKey", parentObjKey)
                .addValue("id", id).addValue("name", name)
                .addValue("rtCost", rtCost).addValue("otCost", otCost)
                .addValue("type", type).addValue("containing", containing)
                .addValue("seqNO", seqNO);

        requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
    }

    /**
     * Inserts a skill level under a category with a caller-supplied key, order and costs; as with
     * categories, is_archived_flag is not set by this insert.
     */
    @Override
    public void createSkillLevel(final int slObjKey, final int rcObjKey,
            final int companyKey, final String name, final int seqNO,
            final float rtCost, final float otCost) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("INSERT INTO skill_level(\n");
        _sql.append("    sl_obj_key, \n");
        _sql.append("    rc_obj_key, \n");
        _sql.append("    company_key, \n");
        _sql.append("    name, \n");
        _sql.append("    seq_no, \n");
        _sql.append("    rt_cost, \n");
        _sql.append("    ot_cost) VALUES(\n");
        _sql.append("    :slObjKey, \n");
        _sql.append("    :rcObjKey, \n");
        _sql.append("    :companyKey, \n");
        _sql.append("    :name, \n");
        _sql.append("    :seqNO, \n");
        _sql.append("    :rtCost, \n");
        _sql.append("    :otCost)");
        SqlParameterSource params = new MapSqlParameterSource("slObjKey",
                slObjKey).addValue("rcObjKey", rcObjKey)
                .addValue("companyKey", companyKey).addValue("name", name)
                .addValue("seqNO", seqNO).addValue("rtCost", rtCost)
                .addValue("otCost", otCost);

        requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
    }

    /**
     * Counts the non-archived direct children of a category. No company_key test is applied, so
     * the count covers every row with that parent key whatever its company.
     */
    @Override
    public int countResourceCategory(final int parentObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT COUNT(*) FROM res_category \n");
        _sql.append("   WHERE parent_obj_key = :parentObjKey \n");
        _sql.append("   AND is_archived_flag = 'N'");
        return (Integer) requireNonNull(getNamedParameterJdbcTemplate()).queryForObject(_sql.toString(),
                new MapSqlParameterSource("parentObjKey", parentObjKey),
                Integer.class);

    }

    /**
     * Counts the non-archived skill levels of one category: the parameter named parentObjKey is
     * compared with rc_obj_key. As in countResourceCategory, no company test is applied.
     */
    @Override
    public int countSkillLevel(final int parentObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT COUNT(*) FROM skill_level \n");
        _sql.append("   WHERE rc_obj_key = :parentObjKey \n");
        _sql.append("   AND is_archived_flag = 'N'");
        return (Integer) requireNonNull(getNamedParameterJdbcTemplate()).queryForObject(_sql.toString(),
                new MapSqlParameterSource("parentObjKey", parentObjKey),
                Integer.class);

    }

    /**
     * Inserts a tm_resource row. Costs are ints here, while categories and skill levels take
     * floats. status, created_at and created_by_id are not set by this insert. For type 'H',
     * root_obj_key is the column that loadResourceReservationsByUser matches against
     * tm_user.user_key.
     */
    @Override
    public void createResource(final int resObjKey, final int rootObjKey,
            final int companyKey, final String type, final int seqNO,
            final String name, final int rcObjKey, final int slObjKey,
            final int rtCost, final int otCost, final int createdBy,
            final String attr1, final String attr2, final String attr3,
            final String attr4) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("INSERT INTO tm_resource(\n");
        _sql.append("    res_obj_key, \n");
        _sql.append("    root_obj_key, \n");
        _sql.append("    company_key, \n");
        _sql.append("    type, \n");
        _sql.append("    seq_no, \n");
        _sql.append("    res_name, \n");
        _sql.append("    rc_obj_key, \n");
        _sql.append("    sl_obj_key, \n");
        _sql.append("    rt_cost, \n");
        _sql.append("    ot_cost, \n");

        _sql.append("    created_by, \n");
        _sql.append("    attr1, \n");
        _sql.append("    attr2, \n");
        _sql.append("    attr3, \n");
        _sql.append("    attr4) VALUES(\n");
        _sql.append("    :resObjKey, \n");
        _sql.append("    :rootObjKey, \n");
        _sql.append("    :companyKey, \n");
        _sql.append("    :type, \n");
        _sql.append("    :seqNO, \n");
        _sql.append("    :name, \n");
        _sql.append("    :rcObjKey, \n");
        _sql.append("    :slObjKey, \n");
        _sql.append("    :rtCost, \n");
        _sql.append("    :otCost, \n");

        _sql.append("    :createdBy, \n");
        _sql.append("    :attr1, \n");
        _sql.append("    :attr2, \n");
        _sql.append("    :attr3, \n");
        _sql.append("    :attr4)");
        SqlParameterSource params = new MapSqlParameterSource("resObjKey",
                resObjKey).addValue("rootObjKey", rootObjKey)
                .addValue("companyKey", companyKey).addValue("type", type)
                .addValue("seqNO", seqNO).addValue("name", name)
                .addValue("rcObjKey", rcObjKey).addValue("slObjKey", slObjKey)
                .addValue("rtCost", rtCost).addValue("otCost", otCost)

                .addValue("createdBy", createdBy).addValue("attr1", attr1)
                .addValue("attr2", attr2).addValue("attr3", attr3)
                .addValue("attr4", attr4);

        requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
    }

    /**
     * Inserts one booking of rt and ot hours against a root object on day bookedOn. The parameters
     * list slObjKey before rcObjKey while the column list puts rc_obj_key first; named binding
     * keeps them aligned. Unlike the camel-case names around it, the placeholder and its key are
     * both root_obj_key.
     */
    @Override
    public void createResourceUsage(final int ruObjKey, final int slObjKey,
            final int rcObjKey, final int resObjKey, final int projObjKey,
            final int companyKey, final int root_obj_key, final float rt,
            final float ot, final String type, final String resType,
            final int bookedOn) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("INSERT INTO resource_usage(\n");
        _sql.append("    ru_obj_key, \n");
        _sql.append("    rc_obj_key, \n");
        _sql.append("    sl_obj_key, \n");
        _sql.append("    res_obj_key, \n");
        _sql.append("    proj_obj_key, \n");
        _sql.append("    company_key, \n");
        _sql.append("    root_obj_key, \n");
        _sql.append("    rt, \n");
        _sql.append("    ot, \n");
        _sql.append("    type, \n");
        _sql.append("    res_type, \n");
        _sql.append("    booked_on) VALUES(\n");
        _sql.append("    :ruObjKey, \n");
        _sql.append("    :rcObjKey, \n");
        _sql.append("    :slObjKey, \n");
        _sql.append("    :resObjKey, \n");
        _sql.append("    :projObjKey, \n");
        _sql.append("    :companyKey, \n");
        _sql.append("    :root_obj_key, \n");
        _sql.append("    :rt, \n");
        _sql.append("    :ot, \n");
        _sql.append("    :type, \n");
        _sql.append("    :resType, \n");
        _sql.append("    :bookedOn)");
        SqlParameterSource params = new MapSqlParameterSource("ruObjKey",
                ruObjKey).addValue("slObjKey", slObjKey)
                .addValue("rcObjKey", rcObjKey)
                .addValue("resObjKey", resObjKey)
                .addValue("projObjKey", projObjKey)
                .addValue("companyKey", companyKey)
                .addValue("root_obj_key", root_obj_key).addValue("rt", rt)
                .addValue("ot", ot).addValue("type", type)
                .addValue("resType", resType).addValue("bookedOn", bookedOn);

        requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
    }

    /**
     * Inserts a time code. projObjKey 0 makes it a non-project code whose name and id are read
     * back from this row. For a project code, loadTimecodeByProject and the loadTimecodes methods
     * show the project's name and id instead. is_archived_flag is not set by this insert.
     */
    @Override
    public void createTimeCode(final int companyKey, final int timecodeKey,
            final int projObjKey, final String timecodeName,
            final String timecodeID) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("INSERT INTO time_code(\n");
        _sql.append("    company_key, \n");
        _sql.append("    timecode_key, \n");
        _sql.append("    proj_obj_key, \n");
        _sql.append("    timecode_name, \n");
        _sql.append("    timecode_id \n");
        _sql.append(") VALUES(\n");
        _sql.append("    :companyKey, \n");
        _sql.append("    :timecodeKey, \n");
        _sql.append("    :projObjKey, \n");
        _sql.append("    :timecodeName, \n");
        _sql.append("    :timecodeID)");
        SqlParameterSource params = new MapSqlParameterSource("companyKey",
                companyKey).addValue("timecodeKey", timecodeKey)
                .addValue("projObjKey", projObjKey)
                .addValue("timecodeName", timecodeName)
                .addValue("timecodeID", timecodeID);

        requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
    }

    /**
     * Inserts one time sheet entry for a user, time code, task and day. rt and ot go through
     * CtuUtil.float2Double before binding, whereas createResourceUsage and createTimeSheetLog bind
     * their float hours as they are.
     */
    @Override
    public void createTimeReport(final int companyKey, final int reportObjKey,
            final int userKey, final int timecodeKey, final int taskObjKey, final float rt,
            final float ot, final int reportDay, String rtNote, String otNote) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("INSERT INTO time_sheet (\n");
        _sql.append("    company_key, \n");
        _sql.append("    report_obj_key, \n");
        _sql.append("    user_key, \n");
        _sql.append("    timecode_key, \n");
        _sql.append("    task_obj_key, \n");
        _sql.append("    rt, \n");
        _sql.append("    ot, \n");
        _sql.append("    report_day, \n");
        _sql.append("    rt_note, \n");
        _sql.append("    ot_note \n");
        _sql.append(") VALUES(\n");
        _sql.append("    :companyKey, \n");
        _sql.append("    :reportObjKey, \n");
        _sql.append("    :userKey, \n");
        _sql.append("    :timecodeKey, \n");
        _sql.append("    :taskObjKey, \n");
        _sql.append("    :rt, \n");
        _sql.append("    :ot, \n");
        _sql.append("    :reportDay, \n");
        _sql.append("    :rtNote, \n");
        _sql.append("    :otNote ) \n");
        SqlParameterSource params = new MapSqlParameterSource("companyKey",
                companyKey).addValue("reportObjKey", reportObjKey)
                .addValue("userKey", userKey)
                .addValue("timecodeKey", timecodeKey)
                .addValue("taskObjKey", taskObjKey)
                .addValue("rt", CtuUtil.float2Double(rt))
                .addValue("ot", CtuUtil.float2Double(ot))
                .addValue("reportDay", reportDay)
                .addValue("rtNote", rtNote)
                .addValue("otNote", otNote);

        requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
    }

    /**
     * Inserts a saved report with its query text, format and mail schedule. proj_obj_key 0 makes
     * it one of the reports listed by loadResourceReports; a non-zero key makes it one listed by
     * loadProjResourceReports for that project.
     */
    @Override
    public void createResourceReport(final int companyKey, final int userKey,
            final int projObjKey, final int reportKey, final int reportSet,
            final String reportName, final String query, final String format,
            final int emailTime, final int repeatType,
            final String repeatModifier, final String emailTo,
            final String emailList) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("INSERT INTO res_report(\n");
        _sql.append("    company_key, \n");
        _sql.append("    user_key, \n");
        _sql.append("    proj_obj_key, \n");
        _sql.append("    report_key, \n");
        _sql.append("    report_set, \n");
        _sql.append("    report_name, \n");
        _sql.append("    query, \n");
        _sql.append("    format, \n");
        _sql.append("    email_time, \n");
        _sql.append("    repeat_type, \n");
        _sql.append("    repeat_modifier, \n");
        _sql.append("    email_to, \n");
        _sql.append("    email_list) \n");

        _sql.append("    VALUES (\n");
        _sql.append("    :companyKey, \n");
        _sql.append("    :userKey, \n");
        _sql.append("    :projObjKey, \n");
        _sql.append("    :reportKey, \n");
        _sql.append("    :reportSet, \n");
        _sql.append("    :reportName, \n");
        _sql.append("    :query, \n");
        _sql.append("    :format, \n");
        _sql.append("    :emailTime, \n");
        _sql.append("    :repeatType, \n");
        _sql.append("    :repeatModifier, \n");
        _sql.append("    :emailTo, \n");
        _sql.append("    :emailList)");
        SqlParameterSource params = new MapSqlParameterSource("companyKey",
                companyKey).addValue("userKey", userKey)
                .addValue("projObjKey", projObjKey)
                .addValue("reportKey", reportKey)
                .addValue("reportSet", reportSet)
                .addValue("reportName", reportName)
                .addValue("query", query).addValue("format", format)
                .addValue("emailTime", emailTime)
                .addValue("repeatType", repeatType)
                .addValue("repeatModifier", repeatModifier)
                .addValue("emailTo", emailTo).addValue("emailList", emailList);

        requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
    }

    /**
     * Inserts the settings row that loadWorkMonthSettings reads; the option argument is stored in
     * convert_option.
     */
    @Override
    public void createWorkMonthSettings(final int companyKey,
            final int projObjKey, final int convertRatio, final int option) {
        StringBuilder sql = new StringBuilder();
        sql.append("INSERT INTO work_month_settings(\n");
        sql.append("    company_key, \n");
        sql.append("    proj_obj_key, \n");
        sql.append("    convert_ratio, \n");
        sql.append("    convert_option ) \n");
        sql.append("VALUES (\n");
        sql.append("    :companyKey, \n");
        sql.append("    :projObjKey, \n");
        sql.append("    :convertRatio, \n");
        sql.append("    :option)");
        SqlParameterSource params = new MapSqlParameterSource("companyKey",
                companyKey).addValue("projObjKey", projObjKey)
                .addValue("convertRatio", convertRatio)
                .addValue("option", option);

        requireNonNull(getNamedParameterJdbcTemplate())
                .update(sql.toString(), params);
    }

    /**
     * Builds a map from category name to rc_id over every category of the company, archived ones
     * included. Rows arrive in seq_no order and go into a HashMap, so when two categories share a
     * name, the later one in seq_no order wins. Name A with id X1 at seq 1 and name A with id X2
     * at seq 2 leave A mapped to X2. The map's own iteration order is unrelated to seq_no, and a
     * company with no categories gives an empty map.
     */
    @Override
    public Map<String, String> getResourceCategoryNameAndRcIdData(
            final int companyKey) {
        Map<String, String> resultMap = new HashMap<>();
        StringBuilder _sql = new StringBuilder();
        _sql.append("SELECT rc_obj_key, \n");
        _sql.append("    company_key, \n");
        _sql.append("    parent_obj_key, \n");
        _sql.append("    rc_id as id, \n");
        _sql.append("    name, \n");
        _sql.append("    rt_cost, \n");
        _sql.append("    ot_cost, \n");
        _sql.append("    type, \n");
        _sql.append("    containing, \n");
        _sql.append("    seq_no AS seqNO, \n");
        _sql.append("    is_archived_flag \n");
        _sql.append("FROM res_category \n");
        _sql.append("WHERE company_key = :companyKey \n");
        _sql.append("ORDER BY seq_no \n");
        List<ResourceCategoryBase> resourceCategoryBaseList = requireNonNull(getNamedParameterJdbcTemplate())
                .query(_sql.toString(), new MapSqlParameterSource("companyKey", companyKey),
                        BeanPropertyRowMapper.newInstance(ResourceCategoryBase.class));
        for (ResourceCategoryBase unit : resourceCategoryBaseList) {
            resultMap.put(unit.getName(), unit.getId());
        }
        return resultMap;
    }

    /**
     * Rewrites every editable column of one category, including its parent and its position.
     * is_archived_flag is left as it is; archiving goes through archiveResourceCategory. A key
     * that does not match for this company updates nothing and raises no error.
     */
    @Override
    public void updateResourceCategory(final int rcObjKey, final int companyKey,
            final int parentObjKey, final String id, final String name,
            final float rtCost, final float otCost, final String type,
            final String containing, final int seqNO) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("UPDATE res_category \n");
        _sql.append("    SET parent_obj_key = :parentObjKey, \n");
        _sql.append("    rc_id = :id, \n");
        _sql.append("    name = :name, \n");
        _sql.append("    rt_cost = :rtCost, \n");
        _sql.append("    ot_cost = :otCost, \n");
        _sql.append("    type = :type, \n");
        _sql.append("    containing = :containing, \n");
        _sql.append("    seq_no = :seqNO \n");
        _sql.append("WHERE company_key = :companyKey \n");
        _sql.append("    AND rc_obj_key = :rcObjKey");
        SqlParameterSource params = new MapSqlParameterSource("rcObjKey",
                rcObjKey)
                .addValue("companyKey", companyKey)
                .addValue("parentObjKey", parentObjKey)
                .addValue("id", id).addValue("name", name)
                .addValue("rtCost", rtCost).addValue("otCost", otCost)
                .addValue("type", type).addValue("containing", containing)
                .addValue("seqNO", seqNO);

        requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
    }

    /**
     * Changes only the parent of a category; seq_no is left unchanged, so the category keeps its
     * old sequence number among its new siblings.
     */
    @Override
    public void moveResourceCategory(final int rcObjKey, final int companyKey,
            final int parentObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("UPDATE res_category \n");
        _sql.append("SET parent_obj_key = :parentObjKey \n");
        _sql.append("WHERE company_key = :companyKey \n");
        _sql.append("    AND rc_obj_key = :rcObjKey");
        SqlParameterSource params = new MapSqlParameterSource("rcObjKey",
                rcObjKey)
                .addValue("companyKey", companyKey)
                .addValue("parentObjKey", parentObjKey);
        requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
    }

    /**
     * Archives a category by setting is_archived_flag to 'Y'. That hides it from the readers and
     * counts that test for 'N', while loadResourceCategory and getResourceCategoryNameAndRcIdData
     * still return it. Its skill levels and child categories are not touched.
     */
    @Override
    public void archiveResourceCategory(final int rcObjKey,
            final int companyKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("UPDATE res_category \n");
        _sql.append("SET is_archived_flag = 'Y' \n");
        _sql.append("WHERE company_key = :companyKey \n");
        _sql.append("    AND rc_obj_key = :rcObjKey");
        SqlParameterSource params = new MapSqlParameterSource("rcObjKey",
                rcObjKey).addValue("companyKey", companyKey);

        requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
    }

    /**
     * Updates a skill level's name, position, costs and archive flag. The row has to match
     * company, category and skill key, so a level cannot be moved to another category this way; a
     * different rcObjKey simply updates nothing.
     */
    @Override
    public void updateSkillLevel(final int slObjKey, final int rcObjKey,
            final int companyKey, final String name, final int seqNO,
            final float rtCost, final float otCost,
            final String isArchivedFlag) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("UPDATE skill_level \n");
        _sql.append("SET name = :name, \n");
        _sql.append("    seq_no = :seqNO, \n");
        _sql.append("    rt_cost = :rtCost, \n");
        _sql.append("    ot_cost = :otCost, \n");
        _sql.append("    is_archived_flag = :isArchivedFlag \n");
        _sql.append("WHERE company_key = :companyKey \n");
        _sql.append("AND rc_obj_key = :rcObjKey \n");
        _sql.append("    AND sl_obj_key = :slObjKey");
        SqlParameterSource params = new MapSqlParameterSource("slObjKey",
                slObjKey).addValue("rcObjKey", rcObjKey)
                .addValue("companyKey", companyKey).addValue("name", name)
                .addValue("seqNO", seqNO).addValue("rtCost", rtCost)
                .addValue("otCost", otCost)
                .addValue("isArchivedFlag", isArchivedFlag);

        requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
    }

    /**
     * Updates a resource's name, position, category, skill, costs and extra attributes. The row
     * has to match company, root and resource key, so a wrong rootObjKey leaves it unchanged.
     * type, status and created_by are not touched.
     */
    @Override
    public void updateResource(final int resObjKey, final int rootObjKey,
            final int companyKey, final int seqNO, final String name,
            final int rcObjKey, final int slObjKey, final int rtCost,
            final int otCost, final String attr1, final String attr2,
            final String attr3, final String attr4) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("UPDATE tm_resource \n");
        _sql.append("SET seq_no = :seqNO, \n");
        _sql.append("    res_name = :name, \n");
        _sql.append("    rc_obj_key = :rcObjKey, \n");
        _sql.append("    sl_obj_key = :slObjKey, \n");
        _sql.append("    rt_cost = :rtCost, \n");
        _sql.append("    ot_cost = :otCost, \n");
        _sql.append("    attr1 = :attr1, \n");
        _sql.append("    attr2 = :attr2, \n");
        _sql.append("    attr3 = :attr3, \n");
        _sql.append("    attr4 = :attr4 \n");
        _sql.append("WHERE company_key = :companyKey \n");
        _sql.append("    AND root_obj_key = :rootObjKey \n");
        _sql.append("    AND res_obj_key = :resObjKey");
        SqlParameterSource params = new MapSqlParameterSource("resObjKey",
                resObjKey).addValue("rootObjKey", rootObjKey)
                .addValue("companyKey", companyKey).addValue("seqNO", seqNO)
                .addValue("name", name).addValue("rcObjKey", rcObjKey)
                .addValue("slObjKey", slObjKey).addValue("rtCost", rtCost)
                .addValue("otCost", otCost).addValue("attr1", attr1)
                .addValue("attr2", attr2).addValue("attr3", attr3)
                .addValue("attr4", attr4);

        requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
    }

    /**
     * Renames every resource of the given type under one root key at once; all type 'H' rows with
     * root_obj_key 42, for example, receive the same new name.
     */
    @Override
    public void updateResourceNameByRootObjKey(final int companyKey,
            final String type, final int rootObjKey, final String name) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("UPDATE tm_resource \n");
        _sql.append("SET res_name = :name \n");
        _sql.append("WHERE company_key = :companyKey \n");
        _sql.append("    AND root_obj_key = :rootObjKey \n");
        _sql.append("    AND type = :type");
        SqlParameterSource params = new MapSqlParameterSource("companyKey",
                companyKey)
                .addValue("type", type).addValue("rootObjKey", rootObjKey)
                .addValue("name", name);

        requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
    }

    /**
     * Archives a skill level by key, hiding it from the readers that test for 'N'; loadSkillLevel
     * still finds it.
     */
    @Override
    public void archiveSkillLevel(final int slObjKey, final int companyKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("UPDATE skill_level \n");
        _sql.append("SET is_archived_flag = 'Y' \n");
        _sql.append("WHERE company_key = :companyKey \n");
        _sql.append("    AND sl_obj_key = :slObjKey");
        SqlParameterSource params = new MapSqlParameterSource("slObjKey",
                slObjKey).addValue("companyKey", companyKey);

        requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
    }

    /**
     * Sets a resource's status to 'S'. Every human-resource reader here that tests status = 'A'
     * then skips it. loadHumanResourcesContainsSuspendByUserKey, loadHumanResourcesBySkillLevel
     * and loadResource still return it, and activiateResource reverses the change.
     */
    @Override
    public void suspendResource(final int resObjKey, final int companyKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("UPDATE tm_resource \n");
        _sql.append("SET status = 'S' \n");
        _sql.append("WHERE company_key = :companyKey \n");
        _sql.append("    AND res_obj_key = :resObjKey");
        SqlParameterSource params = new MapSqlParameterSource("resObjKey",
                resObjKey).addValue("companyKey", companyKey);

        requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
    }

    /**
     * Sets status to 'A' whatever its current value, making the resource visible again to the
     * status-filtered readers.
     */
    @Override
    public void activiateResource(final int resObjKey, final int companyKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("UPDATE tm_resource \n");
        _sql.append("SET status = 'A' \n");
        _sql.append("WHERE company_key = :companyKey \n");
        _sql.append("    AND res_obj_key = :resObjKey");
        SqlParameterSource params = new MapSqlParameterSource("resObjKey",
                resObjKey).addValue("companyKey", companyKey);

        requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
    }

    /**
     * Changes only the hours of one booking; category, skill, resource, type and day stay as they
     * were, and the project key has to match as well as ru_obj_key.
     */
    @Override
    public void updateResourceUsage(final int ruObjKey, final int projObjKey,
            final int companyKey, final float rt, final float ot) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("UPDATE resource_usage \n");
        _sql.append("SET rt = :rt, \n");
        _sql.append("    ot = :ot \n");
        _sql.append("WHERE company_key = :companyKey \n");
        _sql.append("    AND proj_obj_key = :projObjKey \n");
        _sql.append("    AND ru_obj_key = :ruObjKey");
        SqlParameterSource params = new MapSqlParameterSource("ruObjKey",
                ruObjKey).addValue("projObjKey", projObjKey)
                .addValue("companyKey", companyKey).addValue("rt", rt)
                .addValue("ot", ot);

        requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
    }

    /**
     * Deletes every booking under one root object in a project, whatever its type, resource or
     * day.
     */
    @Override
    public void deleteResourceUsageByRootObjKey(final int projObjKey,
            final int companyKey, final int rootObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("DELETE FROM resource_usage \n");
        _sql.append("WHERE company_key = :companyKey \n");
        _sql.append("    AND proj_obj_key = :projObjKey \n");
        _sql.append("    AND root_obj_key = :rootObjKey");
        SqlParameterSource params = new MapSqlParameterSource("projObjKey",
                projObjKey).addValue("companyKey", companyKey)
                .addValue("rootObjKey", rootObjKey);

        requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
    }

    /**
     * Deletes a single booking. Besides ru_obj_key, the project and root keys must match, so a
     * booking addressed with the wrong root is left in place.
     */
    @Override
    public void deleteResourceUsageByRuObjKey(final int projObjKey,
            final int companyKey, final int rootObjKey, final int ruObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("DELETE FROM resource_usage \n");
        _sql.append("WHERE company_key = :companyKey \n");
        _sql.append("    AND proj_obj_key = :projObjKey \n");
        _sql.append("    AND root_obj_key = :rootObjKey \n");
        _sql.append("    AND ru_obj_key = :ruObjKey");
        SqlParameterSource params = new MapSqlParameterSource("projObjKey",
                projObjKey).addValue("companyKey", companyKey)
                .addValue("rootObjKey", rootObjKey)
                .addValue("ruObjKey", ruObjKey);

        requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
    }

    /**
     * Deletes the bookings of one category and skill level in a project, limited to one usage type
     * and one resource type, across all roots and days.
     */
    @Override
    public void deleteResourceUsages(final int projObjKey,
            final int companyKey, final int rcObjKey, final int slObjKey,
            final String type, final String resType) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("DELETE FROM resource_usage \n");
        _sql.append("WHERE company_key = :companyKey \n");
        _sql.append("    AND proj_obj_key = :projObjKey \n");
        _sql.append("    AND rc_obj_key = :rcObjKey \n");
        _sql.append("    AND sl_obj_key = :slObjKey \n");
        _sql.append("    AND type = :type \n");
        _sql.append("    AND res_type = :resType");
        SqlParameterSource params = new MapSqlParameterSource("projObjKey",
                projObjKey).addValue("companyKey", companyKey)
                .addValue("rcObjKey", rcObjKey)
                .addValue("slObjKey", slObjKey).addValue("type", type)
                .addValue("resType", resType);

        requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
    }

    /**
     * Deletes one resource's bookings of a given type under a root, optionally narrowed by a
     * fragment; with a null fragment, all such bookings are removed.
     */
    @Override
    public void deleteResourceUsages(final int companyKey,
            final int rootObjKey, final int resObjKey, final String type,
            final Literal extraWhere) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("DELETE FROM resource_usage \n");
        _sql.append("WHERE company_key = :companyKey \n");
        _sql.append("    AND root_obj_key = :rootObjKey \n");
        _sql.append("    AND res_obj_key = :resObjKey \n");
        _sql.append("    AND type = :type \n");
        // The fragment follows the type test and must open with AND or OR. Only companyKey,
        // rootObjKey, resObjKey and type are bound for it to use.
        if (extraWhere != null) {
            _sql.append(" ").append(extraWhere).append(" \n");
        }
        SqlParameterSource params = new MapSqlParameterSource("companyKey",
                companyKey).addValue("rootObjKey", rootObjKey)
                .addValue("resObjKey", resObjKey).addValue("type", type);

        requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
    }

    /**
     * Deletes the company's bookings matching the fragment. With a null fragment only the company
     * test remains, and every resource_usage row of the company is deleted.
     */
    @Override
    public void deleteResourceUsages(final int companyKey, final Literal extraWhere) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("DELETE FROM resource_usage \n");
        _sql.append("WHERE company_key = :companyKey \n");
        if (extraWhere != null) {
            _sql.append(" ").append(extraWhere).append(" \n");
        }
        SqlParameterSource params = new MapSqlParameterSource("companyKey",
                companyKey);

        requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
    }

    /**
     * Rewrites the name, id, project key and archive flag of a time code found by company and key.
     * Changing proj_obj_key between 0 and a project key moves the code between the non-project and
     * project readers. For a project code, the readers then show the project's name rather than
     * timecode_name.
     */
    @Override
    public void updateTimeCode(final int companyKey, final int timecodeKey,
            final int projObjKey, final String timecodeID,
            final String timecodeName, final String archiveFlag) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("UPDATE time_code \n");
        _sql.append("SET timecode_name = :timecodeName, \n");
        _sql.append("    timecode_id = :timecodeID, \n");
        _sql.append("    proj_obj_key = :projObjKey, \n");
        _sql.append("    is_archived_flag = :archiveFlag \n");
        _sql.append("WHERE company_key = :companyKey \n");
        _sql.append("    AND timecode_key = :timecodeKey");
        SqlParameterSource params = new MapSqlParameterSource("companyKey",
                companyKey).addValue("timecodeKey", timecodeKey)
                .addValue("projObjKey", projObjKey)
                .addValue("timecodeID", timecodeID)
                .addValue("timecodeName", timecodeName)
                .addValue("archiveFlag", archiveFlag);

        requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
    }

    /**
     * Updates an entry's time code, task, hours and notes by report key; user_key and report_day
     * stay unchanged. Hours pass through CtuUtil.float2Double as in createTimeReport.
     */
    @Override
    public void updateTimeReport(final int companyKey, final int reportObjKey,
            final int timecodeKey, final int taskObjKey, final float rt,
            final float ot, final String rtNote, final String otNote) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("UPDATE time_sheet SET \n");
        _sql.append("    timecode_key = :timecodeKey, \n");
        _sql.append("    task_obj_key = :taskObjKey, \n");
        _sql.append("    rt = :rt, \n");
        _sql.append("    ot = :ot, \n");
        _sql.append("    rt_note = :rtNote, \n");
        _sql.append("    ot_note = :otNote \n");
        _sql.append("WHERE \n");
        _sql.append("    company_key = :companyKey \n");
        _sql.append("    AND report_obj_key = :reportObjKey");
        SqlParameterSource params = new MapSqlParameterSource().
                addValue("companyKey", companyKey).
                addValue("reportObjKey", reportObjKey).
                addValue("timecodeKey", timecodeKey)
                .addValue("taskObjKey", taskObjKey)
                .addValue("rt", CtuUtil.float2Double(rt))
                .addValue("ot", CtuUtil.float2Double(ot))
                .addValue("rtNote", rtNote)
                .addValue("otNote", otNote);

        requireNonNull(getNamedParameterJdbcTemplate())
                .update(_sql.toString(), params);
    }

    /**
     * Deletes the time sheet entries whose keys are listed in the Literal, whose text is placed
     * inside IN( ) as is, so it has to be a comma-separated key list such as 11,12,13.
     */
    @Override
    public void deleteTimeReport(final int companyKey,
            final Literal reportObjKeys) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("DELETE FROM time_sheet \n");
        _sql.append("WHERE company_key=:companyKey\n");

        // When the Literal is null or its text is empty, the IN test is omitted and every
        // time_sheet row of the company is deleted.
        if (reportObjKeys != null && !reportObjKeys.toString().isEmpty()) {
            _sql.append("  AND report_obj_key in( ").append(reportObjKeys).append(") \n");
        }

        SqlParameterSource params = new MapSqlParameterSource(
                "companyKey", companyKey);
        requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);

    }

    /**
     * Rewrites a report's name, query, format and mail schedule. The user test means only that
     * user's report is changed; report_set and proj_obj_key cannot be changed here.
     */
    @Override
    public void updateResourceReport(final int companyKey, final int userKey,
            final int reportKey, final String reportName,
            final String query, final String format, final int emailTime,
            final int repeatType, final String repeatModifier,
            final String emailTo, final String emailList) {
        StringBuilder _sql = new StringBuilder();

        _sql.append("UPDATE res_report SET \n");
        _sql.append("    report_name = :reportName, \n");
        _sql.append("    query = :query, \n");
        _sql.append("    format = :format, \n");
        _sql.append("    email_time = :emailTime, \n");
        _sql.append("    repeat_type = :repeatType, \n");
        _sql.append("    repeat_modifier = :repeatModifier, \n");
        _sql.append("    email_to = :emailTo, \n");
        _sql.append("    email_list = :emailList \n");
        _sql.append("WHERE \n");
        _sql.append("    company_key = :companyKey \n");
        _sql.append("    AND user_key = :userKey \n");
        _sql.append("    AND report_key = :reportKey");

        SqlParameterSource params = new MapSqlParameterSource(
                "companyKey", companyKey).addValue("userKey", userKey)
                .addValue("reportKey", reportKey)
                .addValue("reportName", reportName).addValue("query", query)
                .addValue("format", format).addValue("emailTime", emailTime)
                .addValue("repeatType", repeatType)
                .addValue("repeatModifier", repeatModifier)
                .addValue("emailTo", emailTo).addValue("emailList", emailList);
        requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);

    }

    /**
     * Changes only the mail schedule fields of a user's report, leaving name, query and format
     * intact.
     */
    @Override
    public void updateResourceReportEmailInfo(final int companyKey,
            final int userKey, final int reportKey, final int emailTime,
            final int repeatType, final String repeatModifier,
            final String emailTo, final String emailList) {
        StringBuilder _sql = new StringBuilder();

        _sql.append("UPDATE res_report SET \n");
        _sql.append("    email_time = :emailTime, \n");
        _sql.append("    repeat_type = :repeatType, \n");
        _sql.append("    repeat_modifier = :repeatModifier, \n");
        _sql.append("    email_to = :emailTo, \n");
        _sql.append("    email_list = :emailList \n");
        _sql.append("WHERE \n");
        _sql.append("    company_key = :companyKey \n");
        _sql.append("    AND user_key = :userKey \n");
        _sql.append("    AND report_key = :reportKey");
        SqlParameterSource params = new MapSqlParameterSource(
                "companyKey", companyKey).addValue("userKey", userKey)
                .addValue("reportKey", reportKey)
                .addValue("emailTime", emailTime)
                .addValue("repeatType", repeatType)
                .addValue("repeatModifier", repeatModifier)
                .addValue("emailTo", emailTo).addValue("emailList", emailList);

        requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
    }

    /**
     * Deletes a report by key only when the user and project keys match as well; no company test
     * is applied.
     */
    @Override
    public void deleteResourceReport(final int reportKey, final int userKey,
            final int projObjKey) {
        StringBuilder _sql = new StringBuilder();

        _sql.append("DELETE FROM res_report \n");
        _sql.append("WHERE report_key = :reportKey \n");
        _sql.append("    AND user_key = :userKey \n");
        _sql.append("    AND proj_obj_key = :projObjKey");

        SqlParameterSource params = new MapSqlParameterSource("reportKey",
                reportKey).addValue("userKey", userKey)
                .addValue("projObjKey", projObjKey);

        requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
    }

    /**
     * Sets the position of one category among its siblings; rc_obj_key alone selects the row, with
     * no company test.
     */
    @Override
    public void updateResourceCategorySeqNo(final int rcObjKey,
            final int seqNo) {
        StringBuilder _sql = new StringBuilder();

        _sql.append("UPDATE res_category SET \n");
        _sql.append("    seq_no = :seqNo \n");
        _sql.append("WHERE rc_obj_key = :rcObjKey");

        SqlParameterSource params = new MapSqlParameterSource("rcObjKey",
                rcObjKey)
                .addValue("seqNo", seqNo);
        requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);

    }

    /**
     * Sets the position of one skill level, selected by sl_obj_key alone with no company test.
     */
    @Override
    public void updateSkillLevelSeqNo(final int slObjKey, final int seqNo) {
        StringBuilder _sql = new StringBuilder();

        _sql.append("UPDATE skill_level SET \n");
        _sql.append("    seq_no = :seqNo \n");
        _sql.append("WHERE sl_obj_key = :slObjKey");

        SqlParameterSource params = new MapSqlParameterSource("slObjKey",
                slObjKey)
                .addValue("seqNo", seqNo);
        requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);

    }

    /**
     * Links a resource to a project for a user. loadProjHumanResources joins on this table and
     * getProjMemberResCount counts its rows, so each inserted link adds one row to both.
     */
    @Override
    public void createProjMemberResMapping(final int companyKey,
            final int projObjKey, final int userKey, final int resObjKey) {
        StringBuilder _sql = new StringBuilder();

        _sql.append("INSERT INTO proj_member_res_mapping( \n");
        _sql.append("    company_key, \n");
        _sql.append("    proj_obj_key, \n");
        _sql.append("    user_key, \n");
        _sql.append("    res_obj_key \n");
        _sql.append(") VALUES ( \n");
        _sql.append("    :companyKey, \n");
        _sql.append("    :projObjKey, \n");
        _sql.append("    :userKey, \n");
        _sql.append("    :resObjKey \n");
        _sql.append(")");
        SqlParameterSource params = new MapSqlParameterSource("companyKey",
                companyKey).addValue("projObjKey", projObjKey)
                .addValue("userKey", userKey)
                .addValue("resObjKey", resObjKey);

        requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
    }

    /**
     * Removes every resource mapping of a project at once, with no company test; restoring members
     * means calling createProjMemberResMapping again for each.
     */
    @Override
    public void deleteProjMemberResMapping(final int projObjKey) {
        StringBuilder _sql = new StringBuilder();

        _sql.append("DELETE FROM proj_member_res_mapping \n");
        _sql.append("WHERE proj_obj_key = :projObjKey");

        SqlParameterSource params = new MapSqlParameterSource("projObjKey",
                projObjKey);

        requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
    }

    /**
     * Updates an existing settings row. With no row for the company and project, nothing is
     * written, so createWorkMonthSettings has to have run first.
     */
    @Override
    public void updateWorkMonthSettings(final int companyKey,
            final int projObjKey, final int convertRatio, final int option) {
        StringBuilder _sql = new StringBuilder();

        _sql.append("UPDATE work_month_settings SET \n");
        _sql.append("    convert_ratio = :convertRatio, \n");
        _sql.append("    convert_option = :option \n");
        _sql.append("WHERE company_key = :companyKey \n");
        _sql.append("    AND proj_obj_key = :projObjKey");

        SqlParameterSource params = new MapSqlParameterSource("companyKey",
                companyKey)
                .addValue("projObjKey", projObjKey)
                .addValue("convertRatio", convertRatio)
                .addValue("option", option);
        requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
    }

    /**
     * Marks a time code archived. The loadTimecodes methods still return archived codes, with
     * archivedFlag set, so excluding them is up to the caller or a findTimeCodes criterion.
     */
    @Override
    public void archiveTimeCode(final int companyKey, final int timeCodeKey,
            final int projObjKey) {
        StringBuilder _sql = new StringBuilder();

        _sql.append("UPDATE time_code SET \n");
        _sql.append("    is_archived_flag = 'Y' \n");
        _sql.append("WHERE company_key = :companyKey \n");
        _sql.append("    AND timecode_key = :timeCodeKey \n");
        _sql.append("    AND proj_obj_key = :projObjKey");

        SqlParameterSource params = new MapSqlParameterSource("companyKey",
                companyKey)
                .addValue("timeCodeKey", timeCodeKey)
                .addValue("projObjKey", projObjKey);

        requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
    }

    /**
     * Loads a project's time code by project key alone and takes name and id from time_code
     * itself, unlike loadTimecodeByProject. If no code matches, or several rows match,
     * queryForObject throws; with projObjKey 0 that happens whenever the company has more than one
     * non-project code.
     */
    @Override
    public TimeCode getTimeCode(final int companyKey, final int projObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("SELECT company_key, \n");
        _sql.append("    timecode_key, \n");
        _sql.append("    proj_obj_key, \n");
        _sql.append("    timecode_name as timecodeName, \n");
        _sql.append("    timecode_id as timecodeID, \n");
        _sql.append("    is_archived_flag as archivedFlag \n");
        _sql.append("FROM time_code WHERE company_key = :companyKey \n");
        _sql.append("    AND proj_obj_key = :projObjKey");
        return requireNonNull(getNamedParameterJdbcTemplate()).queryForObject(_sql.toString(),
                new MapSqlParameterSource("companyKey", companyKey)
                        .addValue("projObjKey", projObjKey),
                BeanPropertyRowMapper.newInstance(TimeCode.class));

    }

    /**
     * Returns the company's time codes filtered by an optional criterion, sorted by timecode_name.
     * Names come from time_code, not from the project.
     */
    @Override
    public List<TimeCode> findTimeCodes(final int companyKey,
            final Literal criteria) {
        StringBuilder _sql = new StringBuilder();

        _sql.append("SELECT company_key, \n");
        _sql.append("    timecode_key, \n");
        _sql.append("    proj_obj_key, \n");
        _sql.append("    timecode_name as timecodeName, \n");
        _sql.append("    timecode_id as timecodeID, \n");
        _sql.append("    is_archived_flag as archivedFlag \n");
        _sql.append("FROM time_code WHERE company_key = :companyKey \n");
        // The criterion lands after the company test and before ORDER BY; it must open with AND or
        // OR and may use only time_code columns and :companyKey.
        if (criteria != null) {
            _sql.append(" ").append(criteria).append(" \n");
        }
        _sql.append("ORDER BY timecode_name");
        return requireNonNull(getNamedParameterJdbcTemplate()).query(_sql.toString(),
                new MapSqlParameterSource("companyKey", companyKey),
                BeanPropertyRowMapper.newInstance(TimeCode.class));

    }

    /**
     * Opens an audit record for one owner's time range and sheet type, with a starting status and
     * comment. The caller supplies the key, which updateTimeSheetAuditStatus and
     * createTimeSheetAuditLog later refer to.
     */
    @Override
    public void createTimeSheetAudit(final int companyKey, final int auditKey,
            final int ownerKey, final int timeRangeStart,
            final int timeRangeEnd, final String rejectComment,
            final int status, final String timeSheetType) {

        StringBuilder _sql = new StringBuilder();
        _sql.append("INSERT INTO time_sheet_audit(\n");
        _sql.append("    company_key, \n");
        _sql.append("    audit_key, \n");
        _sql.append("    owner_key, \n");
        _sql.append("    time_range_start, \n");
        _sql.append("    time_range_end, \n");
        _sql.append("    reject_comment, \n");
        _sql.append("    status, \n");
        _sql.append("    time_sheet_type \n");
        _sql.append(") VALUES(\n");
        _sql.append("    :companyKey, \n");
        _sql.append("    :auditKey, \n");
        _sql.append("    :ownerKey, \n");
        _sql.append("    :timeRangeStart, \n");
        _sql.append("    :timeRangeEnd, \n");
        _sql.append("    :rejectComment, \n");
        _sql.append("    :status, \n");
        _sql.append("    :timeSheetType )");
        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
                .addValue("auditKey", auditKey)
                .addValue("ownerKey", ownerKey)
                .addValue("timeRangeStart", timeRangeStart)
                .addValue("timeRangeEnd", timeRangeEnd)
                .addValue("rejectComment", rejectComment)
                .addValue("status", status)
                .addValue("timeSheetType", timeSheetType);

        requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);

    }

    /**
     * Sets status and reject comment by audit_key alone, with no company test. The previous status
     * is not kept, so createTimeSheetAuditLog, which takes the old and new status explicitly, is
     * where the transition is recorded.
     */
    @Override
    public void updateTimeSheetAuditStatus(final int auditKey,
            final String rejectComment, final int status) {
        StringBuilder sql = new StringBuilder();
        sql.append("UPDATE time_sheet_audit SET \n");
        sql.append("    status = :status, \n");
        sql.append("    reject_comment = :rejectComment \n");
        sql.append("WHERE audit_key = :auditKey");
        SqlParameterSource params = new MapSqlParameterSource("auditKey", auditKey)
                .addValue("rejectComment", rejectComment)
                .addValue("status", status);
        requireNonNull(getNamedParameterJdbcTemplate()).update(sql.toString(), params);
    }

    /**
     * Appends a change record for a time sheet: who changed it, the kind of change, whose entry,
     * which task and day, the new hours and notes. Hours are bound as floats without conversion.
     */
    @Override
    public void createTimeSheetLog(final int modifiedBy, final int modifiedType,
            final int targetOwnerKey, final int targetTaskObjKey,
            final String targetTaskName, final int targetDate,
            final float targetModifyRt, final float targetModifyOt,
            final String timeSheetType,
            final String targetModifyRtNote,
            final String targetModifyOtNote) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("INSERT INTO time_sheet_log (\n");
        _sql.append("    modified_by, \n");
        _sql.append("    modified_type, \n");
        _sql.append("    target_owner_key, \n");
        _sql.append("    target_task_obj_key, \n");
        _sql.append("    target_task_name, \n");
        _sql.append("    target_date, \n");
        _sql.append("    target_modify_rt, \n");
        _sql.append("    target_modify_ot, \n");
        _sql.append("    time_sheet_type, \n");
        _sql.append("    target_modify_rt_note,\n");
        _sql.append("    target_modify_ot_note \n");
        _sql.append(") VALUES( \n");
        _sql.append("    :modifiedBy, \n");
        _sql.append("    :modifiedType, \n");
        _sql.append("    :targetOwnerKey, \n");
        _sql.append("    :targetTaskObjKey, \n");
        _sql.append("    :targetTaskName, \n");
        _sql.append("    :targetDate, \n");
        _sql.append("    :targetModifyRt, \n");
        _sql.append("    :targetModifyOt, \n");
        _sql.append("    :timeSheetType, ");
        _sql.append("    :targetModifyRtNote, ");
        _sql.append("    :targetModifyOtNote )");
        SqlParameterSource params = new MapSqlParameterSource().
                addValue("modifiedBy", modifiedBy).
                addValue("modifiedType", modifiedType).
                addValue("targetOwnerKey", targetOwnerKey).
                addValue("targetTaskObjKey", targetTaskObjKey).
                addValue("targetTaskName", targetTaskName).
                addValue("targetDate", targetDate).
                addValue("targetModifyRt", targetModifyRt).
                addValue("targetModifyOt", targetModifyOt).
                addValue("timeSheetType", timeSheetType).
                addValue("targetModifyRtNote", targetModifyRtNote).
                addValue("targetModifyOtNote", targetModifyOtNote);

        requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
    }

    /**
     * Lists the change records of one owner and sheet type for target days startDate through
     * endDate inclusive, newest change first. tm_user is left-joined on the editor, so records
     * whose editor row is absent still appear with null id and name. No company test is applied.
     */
    @Override
    public List<TimeSheetLog> loadTimeSheetLogs(final int ownerKey,
            final String timeSheetType, final int startDate,
            final int endDate) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("SELECT t.modified_by, \n");
        _sql.append("    u.user_id as modifiedById, \n");
        _sql.append("    u.user_name as modifiedByName, \n");
        _sql.append("    t.modified_at, \n");
        _sql.append("    t.modified_type, \n");
        _sql.append("    t.target_owner_key, \n");
        _sql.append("    t.target_task_obj_key, \n");
        _sql.append("    t.target_task_name, \n");
        _sql.append("    t.target_date, \n");
        _sql.append("    t.target_modify_rt, \n");
        _sql.append("    t.target_modify_ot, \n");
        _sql.append("    t.time_sheet_type, \n");
        _sql.append("    t.target_modify_rt_note, \n");
        _sql.append("    t.target_modify_ot_note \n");
        _sql.append("FROM time_sheet_log t \n");
        _sql.append("    LEFT JOIN tm_user u ON u.user_key = t.modified_by \n");
        _sql.append("WHERE target_date >= :startDate \n");
        _sql.append("    AND target_date <= :endDate \n");
        _sql.append("    AND target_owner_key = :ownerKey \n");
        _sql.append("    AND time_sheet_type = :timeSheetType \n");
        _sql.append("ORDER BY modified_at DESC");
        return requireNonNull(getNamedParameterJdbcTemplate()).query(_sql.toString(),
                new MapSqlParameterSource("ownerKey", ownerKey)
                        .addValue("timeSheetType", timeSheetType)
                        .addValue("startDate", startDate)
                        .addValue("endDate", endDate),
                BeanPropertyRowMapper.newInstance(TimeSheetLog.class));
    }

    /**
     * Records one audit status transition from oldStatus to newStatus with a reason, under a
     * caller-supplied log key.
     */
    @Override
    public void createTimeSheetAuditLog(final int auditLogKey,
            final int auditKey, final int modifiedBy, final int oldStatus,
            final int newStatus, final String reason) {
        StringBuilder sql = new StringBuilder();
        sql.append("INSERT INTO time_sheet_audit_log(\n");
        sql.append("    audit_log_key, \n");
        sql.append("    audit_key, \n");
        sql.append("    modified_by, \n");
        sql.append("    old_status, \n");
        sql.append("    new_status, \n");
        sql.append("    reason \n");
        sql.append(") VALUES(\n");
        sql.append("    :auditLogKey, \n");
        sql.append("    :auditKey, \n");
        sql.append("    :modifiedBy, \n");
        sql.append("    :oldStatus, \n");
        sql.append("    :newStatus, \n");
        sql.append("    :reason)");
        SqlParameterSource params = new MapSqlParameterSource("auditLogKey",
                auditLogKey)
                .addValue("auditKey", auditKey)
                .addValue("modifiedBy", modifiedBy)
                .addValue("oldStatus", oldStatus)
                .addValue("newStatus", newStatus)
                .addValue("reason", reason);
        requireNonNull(getNamedParameterJdbcTemplate()).update(sql.toString(), params);

    }

    /**
     * Returns the transitions of one audit, newest first, with the editor's id and name; the left
     * join keeps entries whose editor row is absent.
     */
    @Override
    public List<TimeSheetAuditLog> findTimeSheetAuditLogByAuditKey(
            final int auditKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("SELECT t.audit_log_key, \n");
        _sql.append("    t.audit_key, \n");
        _sql.append("    t.modified_by, \n");
        _sql.append("    u.user_id as modified_by_id, \n");
        _sql.append("    u.user_name as modified_by_name, \n");
        _sql.append("    t.modified_at, \n");
        _sql.append("    t.old_status, \n");
        _sql.append("    t.new_status, \n");
        _sql.append("    t.reason \n");
        _sql.append("FROM time_sheet_audit_log t\n");
        _sql.append("LEFT JOIN tm_user u ON u.user_key = t.modified_by \n");
        _sql.append("WHERE audit_key = :auditKey \n");
        _sql.append("ORDER BY modified_at DESC");
        return requireNonNull(getNamedParameterJdbcTemplate()).query(_sql.toString(),
                new MapSqlParameterSource("auditKey", auditKey),
                BeanPropertyRowMapper.newInstance(TimeSheetAuditLog.class));
    }

    /**
     * Loads one audit by company and key; a key with no row throws instead of returning null.
     */
    @Override
    public TimeSheetAudit loadTimeSheetAudit(final int companyKey,
            final int auditKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("SELECT company_key, \n");
        _sql.append("    audit_key, \n");
        _sql.append("    owner_key, \n");
        _sql.append("    time_range_start, \n");
        _sql.append("    time_range_end, \n");
        _sql.append("    reject_comment, \n");
        _sql.append("    status, \n");
        _sql.append("    time_sheet_type \n");
        _sql.append("FROM time_sheet_audit WHERE company_key = :companyKey \n");
        _sql.append("  AND audit_key = :auditKey");
        return requireNonNull(getNamedParameterJdbcTemplate()).queryForObject(_sql.toString(),
                new MapSqlParameterSource("companyKey", companyKey)
                        .addValue("auditKey", auditKey),
                BeanPropertyRowMapper.newInstance(TimeSheetAudit.class));
    }

    /**
     * Finds the audit for an owner, sheet type and exact range. time_range_start and
     * time_range_end must both equal the arguments, so an overlapping but different range is not
     * found and queryForObject throws.
     */
    @Override
    public TimeSheetAudit loadTimeSheetAudit(final int companyKey,
            final int ownerKey, final int startDate, final int endDate,
            final String timeSheetType) {
        StringBuilder _sql = new StringBuilder();

        _sql.append("SELECT company_key, \n");
        _sql.append("    audit_key, \n");
        _sql.append("    owner_key, \n");
        _sql.append("    time_range_start, \n");
        _sql.append("    time_range_end, \n");
        _sql.append("    reject_comment, \n");
        _sql.append("    status, \n");
        _sql.append("    time_sheet_type \n");
        _sql.append("FROM time_sheet_audit WHERE owner_key = :ownerKey \n");
        _sql.append("    AND time_sheet_type = :timeSheetType \n");
        _sql.append("    AND time_range_start = :startDate \n");
        _sql.append("    AND time_range_end = :endDate");

        return requireNonNull(getNamedParameterJdbcTemplate()).queryForObject(_sql.toString(),
                new MapSqlParameterSource("companyKey", companyKey)
                        .addValue("ownerKey", ownerKey)
                        .addValue("startDate", startDate)
                        .addValue("endDate", endDate)
                        .addValue("timeSheetType", timeSheetType),
                BeanPropertyRowMapper.newInstance(TimeSheetAudit.class));
    }

    /**
     * Lists the audits matching a condition supplied in full by the caller, sorted by range start
     * and then owner name. The inner join to tm_user also drops audits whose owner has no user
     * row. No parameter is bound, so the condition has to carry its values as SQL text.
     */
    @Override
    public List<TimeSheetAudit> findTimeSheetAudits(final Literal extraWhere) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("SELECT a.company_key, \n");
        _sql.append("    a.audit_key, \n");
        _sql.append("    a.owner_key, \n");
        _sql.append("    a.time_range_start, \n");
        _sql.append("    a.time_range_end, \n");
        _sql.append("    a.reject_comment, \n");
        _sql.append("    a.status, \n");
        _sql.append("    a.time_sheet_type \n");
        _sql.append("FROM time_sheet_audit a \n");
        // tm_user is joined to order by user name
        _sql.append("    JOIN tm_user u ON u.user_key = a.owner_key \n");
        // Unlike the other fragments in this class, this one gets its own WHERE keyword and so
        // must not open with AND. When it is null or empty, every audit of every company is
        // listed.
        if (extraWhere != null && !extraWhere.toString().isEmpty()) {
            _sql.append("WHERE ").append(extraWhere).append(" \n");
        }
        _sql.append("ORDER BY a.time_range_start, u.user_name");
        return requireNonNull(getNamedParameterJdbcTemplate()).query(_sql.toString(),
                new MapSqlParameterSource(),
                BeanPropertyRowMapper.newInstance(TimeSheetAudit.class));
    }

    /**
     * Returns the company's audits in one status, sorted by range start and owner name; the inner
     * join drops audits whose owner has no user row.
     */
    @Override
    public List<TimeSheetAudit> loadTimeSheetAuditsByState(final int state,
            final int companyKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("SELECT a.company_key, \n");
        _sql.append("    a.audit_key, \n");
        _sql.append("    a.owner_key, \n");
        _sql.append("    a.time_range_start, \n");
        _sql.append("    a.time_range_end, \n");
        _sql.append("    a.reject_comment, \n");
        _sql.append("    a.status, \n");
        _sql.append("    a.time_sheet_type \n");
        _sql.append("FROM time_sheet_audit a \n");
        // tm_user is joined to order by user name
        _sql.append("    JOIN tm_user u ON u.user_key = a.owner_key \n");
        _sql.append("WHERE a.status = :state \n");
        _sql.append("AND a.company_key = :companyKey \n");
        _sql.append("ORDER BY a.time_range_start, u.user_name");
        return requireNonNull(getNamedParameterJdbcTemplate()).query(_sql.toString(),
                new MapSqlParameterSource("state", state)
                        .addValue("companyKey", companyKey),
                BeanPropertyRowMapper.newInstance(TimeSheetAudit.class));
    }

    /**
     * Looks up the single booking identified by project, root, category, skill, resource, type and
     * day, with the same cost columns as the other usage readers. No match, or more than one row
     * for that combination, makes queryForObject throw.
     */
    @Override
    public ResourceUsage findSingleResourceUsage(final int projObjKey,
            final int companyKey, final int rootObjKey,
            final int rcObjKey, final int slObjKey, final int resObjKey,
            final String type, final int bookedOn) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("SELECT u.ru_obj_key, \n");
        _sql.append("    u.proj_obj_key, \n");
        _sql.append("    u.company_key, \n");
        _sql.append("    u.root_obj_key, \n");
        _sql.append("    u.rc_obj_key, \n");
        _sql.append("    c.name, \n");
        _sql.append("    u.sl_obj_key, \n");
        _sql.append("    s.name, \n");
        _sql.append("    u.res_obj_key, \n");
        _sql.append("    r.user_key, \n");
        _sql.append("    r.org_obj_key, \n");
        _sql.append("    r.res_name, \n");
        _sql.append("    u.rt, \n");
        _sql.append("    u.ot, \n");
        _sql.append("    co.basic_regular_time_cost, \n");
        _sql.append("    co.basic_over_time_cost, \n");
        _sql.append("    c.rt_cost, \n");
        _sql.append("    c.ot_cost, \n");
        _sql.append("    s.rt_cost, \n");
        _sql.append("    s.ot_cost, \n");
        _sql.append("    r.rt_cost, \n");
        _sql.append("    r.ot_cost, \n");
        _sql.append("    r.rc_rt_cost, \n");
        _sql.append("    r.rc_ot_cost, \n");
        _sql.append("    r.sl_rt_cost, \n");
        _sql.append("    r.sl_ot_cost, \n");
        _sql.append("    u.type, \n");
        _sql.append("    u.res_type, \n");
        _sql.append("    u.booked_on, \n");
        _sql.append("    co.workhours_per_day \n");

        _sql.append("FROM resource_usage u \n");
        _sql.append("    LEFT OUTER JOIN res_category c ON c.rc_obj_key = u.rc_obj_key \n");
        _sql.append("    LEFT OUTER JOIN skill_level s ON s.sl_obj_key = u.sl_obj_key \n");
        _sql.append("    LEFT OUTER JOIN human_resource_view r ON r.res_obj_key = u.res_obj_key \n");
        _sql.append("    INNER JOIN company co ON co.company_key = u.company_key \n");

        _sql.append("WHERE (u.proj_obj_key = :projObjKey \n");
        _sql.append("  AND u.company_key = :companyKey \n");
        _sql.append("  AND u.root_obj_key = :rootObjKey \n");
        _sql.append("  AND u.rc_obj_key = :rcObjKey \n");
        _sql.append("  AND u.sl_obj_key = :slObjKey \n");
        _sql.append("  AND u.res_obj_key = :resObjKey \n");
        // The double-quoted type is a delimited identifier, matched with its exact case in
        // standard SQL, whereas the unquoted type used by the other queries is case-folded.
        _sql.append("  AND u.\"type\" = :type \n");
        _sql.append("  AND u.booked_on = :bookedOn) \n");

        return requireNonNull(getNamedParameterJdbcTemplate()).queryForObject(_sql.toString(),
                new MapSqlParameterSource("projObjKey", projObjKey)
                        .addValue("companyKey", companyKey)
                        .addValue("rootObjKey", rootObjKey)
                        .addValue("rcObjKey", rcObjKey)
                        .addValue("slObjKey", slObjKey)
                        .addValue("resObjKey", resObjKey)
                        .addValue("type", type)
                        .addValue("bookedOn", bookedOn),
                new ResourceUsageRowMapper());
    }

    /**
     * Returns a user's reports of one report set across all projects, in report_key order.
     */
    @Override
    public List<ResourceReport> loadResourceReportsByReportSet(
            final int companyKey, final int userKey, final int reportSet) {
        StringBuilder _sql = new StringBuilder();

        _sql.append(generateResourceReportSQL());
        _sql.append("WHERE company_key = :companyKey \n");
        _sql.append("    AND user_key = :userKey \n");
        _sql.append("    AND report_set=:reportSet \n");
        _sql.append("ORDER BY report_key ASC");
        SqlParameterSource params = new MapSqlParameterSource("companyKey",
                companyKey)
                .addValue("userKey", userKey)
                .addValue("reportSet", reportSet);
        return requireNonNull(getNamedParameterJdbcTemplate())
                .query(_sql.toString(), params,
                        BeanPropertyRowMapper.newInstance(ResourceReport.class));

    }

    /**
     * Transfers reports from one user to another: for each key in the list, one UPDATE changes
     * user_key from userKey to targetUserKey within the company. It uses the plain JdbcTemplate
     * with positional ? markers, filled by index in the setter below. Reports not owned by userKey
     * keep their owner, because the user test is part of each statement.
     */
    @Override
    public void batchUpdateResourceReport(final int companyKey,
            final int userKey, final int targetUserKey,
            final List<Integer> keysForUpdateResourceReport) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE res_report SET \n");
        _sql.append(" user_key = ? \n");
        _sql.append(" WHERE company_key = ? AND \n");
        _sql.append(" user_key = ? AND \n");
        _sql.append(" report_key = ? \n");

        // Spring calls setValues once per batch entry, with i running from 0 to getBatchSize() -
        // 1. For keys [5, 9] it binds (target, company, user, 5) and then (target, company, user,
        // 9). The markers are filled in SQL order: new user, company, current user, report key.
        BatchPreparedStatementSetter setter = new BatchPreparedStatementSetter() {
            @Override
            public void setValues(final PreparedStatement ps, final int i) throws SQLException {
                ps.setInt(1, targetUserKey);
                ps.setInt(2, companyKey);
                ps.setInt(3, userKey);
                // get(i) is unboxed for setInt, so a null element in the list throws
                // NullPointerException.
                ps.setInt(4, keysForUpdateResourceReport.get(i));
            }

            @Override
            public int getBatchSize() {
                // An empty list gives a batch size of 0, so no report is updated.
                return keysForUpdateResourceReport.size();
            }
        };
        requireNonNull(getJdbcTemplate()).batchUpdate(_sql.toString(), setter);
    }
}

/*
 * Reads and writes worksheet records in worksheet_app and the tables tied to them: per-worksheet
 * issue type settings in wsa_mars_enabled, master data numbers in wsa_master_no, and leave
 * management mappings and relations. Each method builds its SQL text, binds named parameters
 * through a MapSqlParameterSource and runs it on the NamedParameterJdbcTemplate obtained from
 * DaoBase. Two builders return a shared SELECT that several load methods extend with their own
 * joins, WHERE and ORDER BY, so those column lists must stay in step with the row mappers that
 * read them. No fields carry state between calls.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.IssueTypeGroup;
import com.fenmetia.tm.data.LeaveManageIssueType;
import com.fenmetia.tm.data.WorkSheetBase;
import com.fenmetia.tm.data.WorkSheetBaseInfo;
import com.fenmetia.tm.data.WorkSheetIssueType;
import com.fenmetia.tm.data.dao.mapper.BeanPropertyRowMapper;
import com.fenmetia.tm.data.dao.mapper.WorkSheetBaseInfoMapper;
import com.fenmetia.tm.data.dao.mapper.WorkSheetBaseRowMapper;
import com.fenmetia.tm.data.dao.mapper.WorkSheetIssueTypeRowMapper;
import com.fenmetia.tm.data.dao.mapper.WorkSheetIssueTypeWithGroupRowMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * Spring repository bean implementing WorkSheetDaoIF with no fields of its own, so each method
 * depends only on its arguments and on the template from DaoBase. Methods that need several
 * statements, such as enableMars, issue them as separate updates on that template; whether they
 * commit together depends on a transaction around the call.
 */
@Repository
public class WorkSheetDao extends DaoBase implements WorkSheetDaoIF {

    /**
     * Returns the SELECT and FROM part shared by every WorkSheetBase query here, stopping before
     * any WHERE, so callers can append either further JOINs or a WHERE clause. The selected
     * columns are what WorkSheetBaseRowMapper reads, so a column added to that mapper must also be
     * added here.
     */
    public String generateWorkSheetBaseSQL() {
        final StringBuilder sql = new StringBuilder();

        // DISTINCT collapses duplicate rows when a caller adds a join that matches several times
        // per worksheet, as the membership join in loadWorkSheetsOfUserCanView can when a user
        // qualifies both directly and through a group.
        sql.append(" SELECT DISTINCT wsa.wsa_obj_key, \n");
        sql.append("        wsa.company_key, \n");
        sql.append("        wsa.wsa_name, \n");
        sql.append("        wsa.wsa_desc, \n");
        sql.append("        wsa.wsa_owner_key, \n");
        sql.append("        u.user_id, \n");
        sql.append("        u.user_name, \n");
        sql.append("        wsa.created_at, \n");
        sql.append("        wsa.created_by, \n");
        sql.append("        wsa.wsam_label, \n");
        sql.append("        wsa.wsam_key_index, \n");
        sql.append("        wsa.wsam_sorting_index, \n");
        sql.append("        wsa.wsam_sorting_order, \n");
        sql.append("        wsa.udaset0_unique_constraint, \n");
        sql.append("        wsa.wsa_enabled_flag, \n");
        sql.append("        wsa.mars_enabled_flag, \n");
        sql.append("        wsa.has_issue, \n");
        sql.append("        wsa.word_issue_enabled_flag, \n");
        sql.append("        wsa.taskflow_enabled_flag, \n");
        sql.append("        wsa.trigger_enabled_flag, \n");
        sql.append("        wsa.wsa_bia_invisibility, \n");
        sql.append("        wsa.wsa_setting, \n");
        sql.append("        wsa.uda0, wsa.uda1, wsa.uda2, \n");
        sql.append("        wsa.uda3, wsa.uda4, wsa.uda5, \n");
        sql.append("        wsa.uda6, wsa.uda7, wsa.uda8, \n");
        sql.append("        wsa.uda9, wsa.uda10, wsa.uda11, \n");
        sql.append("        wsa.uda12, wsa.uda13, wsa.uda14, \n");
        sql.append("        wsa.uda15, wsa.uda16, wsa.uda17, \n");
        sql.append("        wsa.uda18, wsa.uda19, wsa.func_enabled, \n");
        // This fragment ends without a newline; the FROM fragment begins with a space, which keeps
        // the two tokens apart.
        sql.append("        wsa.group_key");
        sql.append(" FROM worksheet_app wsa \n");
        // Inner join on the owner, so a worksheet whose wsa_owner_key has no tm_user row is left
        // out of every query built on this text, unlike loadWorkSheetBaseInfo and
        // findWorksheetsObjKeyList, which read worksheet_app alone.
        sql.append(" INNER JOIN tm_user u \n");
        sql.append("    ON (wsa.wsa_owner_key = u.user_key) \n");

        return sql.toString();
    }

    @Override
    public List<WorkSheetBase> loadWorkSheetBases(final int companyKey) {
        StringBuilder sql = new StringBuilder();

        // All worksheets of one company, sorted by name; a company with none yields an empty list
        // from query.
        sql.append(generateWorkSheetBaseSQL());
        sql.append(" WHERE wsa.company_key = :companyKey \n");
        sql.append(" ORDER BY wsa.wsa_name ASC");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey);

        return this.getNamedParameterJdbcTemplate().query(sql.toString(),
                params, new WorkSheetBaseRowMapper());
    }

    /**
     * Returns the worksheets of a company that the given user may see, based on proj_member rows
     * linking the worksheet to the user directly, to one of the user's groups, to the special
     * group keys below, or to the user's organization. The member row's role then decides whether
     * the worksheet's enabled flag matters.
     */
    @Override
    public List<WorkSheetBase> loadWorkSheetsOfUserCanView(final int companyKey, final int userKey,
                                                           final boolean onlyLoadCanManage) {
        StringBuilder sql = new StringBuilder();

        sql.append(generateWorkSheetBaseSQL());
        // The membership tests sit in the ON clause of a LEFT JOIN, so a worksheet with no
        // matching member row still produces one row with null member columns; the WHERE clause
        // further down removes those rows.
        sql.append(" LEFT JOIN proj_member m ON m.company_key=wsa.company_key AND m.proj_obj_key=wsa.wsa_obj_key AND ( \n");
        sql.append("     ( \n");
        // Member type U: user_key holds the user itself.
        sql.append("         m.member_type='").append("U").append("' AND m.user_key = :userKey \n");
        sql.append("     ) \n");
        sql.append("     OR ( \n");
        // Member type G: user_key holds a group key, matched against every group_member row of the
        // user.
        sql.append("         m.member_type='").append("G").append("' AND m.user_key IN ( \n");
        sql.append("             SELECT g.group_key FROM group_member g JOIN tm_user u ON u.user_key=g.user_key AND u.user_key = :userKey \n");
        sql.append("         ) \n");
        sql.append("     ) \n");
        // special group key -99999 matches users whose org_type is 0
        sql.append("     OR ( \n");
        sql.append("         m.member_type='").append("G").append("' AND m.user_key=").append(-99999).append(" AND ( \n");
        sql.append("             SELECT COUNT(u.user_key) FROM tm_user u WHERE u.user_key = :userKey AND u.org_type=").append(0).append(" \n");
        sql.append("         ) > 0 \n");
        sql.append("     ) \n");
        // special group key -88888 matches users whose org_type is not 0
        sql.append("     OR ( \n");
        sql.append("         m.member_type='").append("G").append("' AND m.user_key=").append(-88888).append(" AND ( \n");
        sql.append("             SELECT COUNT(u.user_key) FROM tm_user u WHERE u.user_key = :userKey AND u.org_type!=").append(0).append(" \n");
        sql.append("         ) > 0 \n");
        sql.append("     ) \n");
        sql.append("     OR ( \n");
        // Member type O: user_key holds the organization key taken from the user's own tm_user
        // row.
        sql.append("         m.member_type='").append("O").append("' AND m.user_key IN ( \n");
        sql.append("             SELECT u.org_obj_key FROM tm_user u WHERE u.user_key = :userKey \n");
        sql.append("         ) \n");
        sql.append("     ) \n");
        sql.append(" ) \n");
        sql.append(" WHERE wsa.company_key = :companyKey \n");
        sql.append("     AND ( \n");
        // Because every matched member row comes from the join above, requiring a non-null role
        // keeps only worksheets with at least one matching membership, in effect turning the LEFT
        // JOIN into an inner one.
        sql.append("         m.member_proj_roles IS NOT NULL \n");
        sql.append("     AND ( \n");
        sql.append("            ( \n");
        // Role i admits the worksheet whatever its wsa_enabled_flag, so disabled worksheets still
        // appear for these members.
        sql.append("                m.member_proj_roles='").append("i").append("' \n");
        sql.append("            ) \n");
        sql.append("         OR ( \n");
        // With onlyLoadCanManage only role m qualifies besides i; otherwise roles m, w and b do.
        // Either way those roles require wsa_enabled_flag to be Y. Example: a member with role w
        // on an enabled worksheet is returned when the flag is false and dropped when it is true.
        if (onlyLoadCanManage) {
            sql.append("                m.member_proj_roles='").append("m").append("' AND wsa.wsa_enabled_flag='Y' \n");
        } else {
            sql.append("                m.member_proj_roles IN ('").append("m").append("', '").append("w").append("', '").append("b").append("') AND wsa.wsa_enabled_flag='Y' \n");
        }
        sql.append("            ) \n");
        sql.append("         )\n ");
        sql.append("     ) \n");
        sql.append(" ORDER BY wsa.wsa_name ASC");

        // The userKey parameter is referenced in several subqueries above; binding it once covers
        // every occurrence.
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("userKey", userKey);

        return this.getNamedParameterJdbcTemplate().query(sql.toString(),
                params, new WorkSheetBaseRowMapper());
    }

    /**
     * Filters on the group_obj_key column, the one moveWorkSheet writes, not group_key. No ORDER
     * BY is appended, so row order is whatever the database returns.
     */
    @Override
    public List<WorkSheetBase> loadWorkSheetBasesByGroup(final int companyKey, final int groupKey) {
        StringBuilder sql = new StringBuilder();

        sql.append(generateWorkSheetBaseSQL());
        sql.append(" WHERE wsa.company_key = :companyKey AND\n");
        sql.append("       wsa.group_obj_key = :groupKey \n");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("groupKey", groupKey);

        return this.getNamedParameterJdbcTemplate().query(sql.toString(),
                params, new WorkSheetBaseRowMapper());
    }

    /**
     * queryForObject expects exactly one row: a missing worksheet, or one whose owner has no
     * tm_user row, raises EmptyResultDataAccessException, and more than one row raises
     * IncorrectResultSizeDataAccessException; neither is caught here.
     */
    @Override
    public WorkSheetBase loadWorkSheetBase(final int companyKey,
                                           final int workSheetObjKey) {
        StringBuilder sql = new StringBuilder();

        sql.append(generateWorkSheetBaseSQL());
        sql.append(" WHERE wsa.company_key = :companyKey AND\n");
        sql.append("       wsa.wsa_obj_key = :workSheetObjKey \n");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("workSheetObjKey", workSheetObjKey);

        return this.getNamedParameterJdbcTemplate().queryForObject(
                sql.toString(), params, new WorkSheetBaseRowMapper());
    }

    /**
     * Loads the worksheets of a company whose keys are in the given set.
     */
    @Override
    public List<WorkSheetBase> loadWorkSheetBases(final int companyKey, Set<Integer> workSheetObjKeys) {
        // An empty set returns a new empty list without querying, since joining no keys would
        // leave the IN list empty.
        if (workSheetObjKeys.size() == 0) {
            return new ArrayList<>();
        }

        StringBuilder sql = new StringBuilder();

        sql.append(generateWorkSheetBaseSQL());
        sql.append(" WHERE wsa.company_key = :companyKey AND\n");
        // Keys are written into the SQL as integer literals rather than bound. Example: the set
        // {3, 7} yields IN (3,7), in the set's iteration order, which does not affect the result.
        sql.append("       wsa.wsa_obj_key IN (")
                .append(workSheetObjKeys.stream().map(String::valueOf).collect(Collectors.joining(",")))
                .append(")");

        // Only companyKey is a named parameter; the worksheet keys are already inline.
        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey);

        return this.getNamedParameterJdbcTemplate().query(sql.toString(), params, new WorkSheetBaseRowMapper());
    }

    /**
     * Inserts a new enabled worksheet row. The object key is supplied by the caller, not generated
     * here, so a key already in use fails on whatever constraint the table defines.
     */
    @Override
    public void createWorkSheet(final int companyKey, final int userKey,
                                final int wsaObjKey, final String wsaName, final String wsaDesc,
                                final int masterDataKeyIndex, final String wsaSetting) {

        StringBuilder sql = new StringBuilder();

        sql.append(" INSERT INTO worksheet_app( \n");
        sql.append("     wsa_obj_key, \n");
        sql.append("     company_key, \n");
        sql.append("     wsa_name, \n");
        sql.append("     wsa_desc, \n");
        sql.append("     wsa_owner_key, \n");
        sql.append("     created_by, \n");
        sql.append("     wsa_enabled_flag, \n");
        sql.append("     wsam_key_index, \n");
        sql.append("     wsa_setting \n");
        sql.append(" ) VALUES ( \n");
        sql.append("     :wsaObjKey, \n");
        sql.append("     :companyKey, \n");
        sql.append("     :wsaName, \n");
        sql.append("     :wsaDesc, \n");
        // The same userKey fills both wsa_owner_key and created_by, so the creator starts out as
        // the owner.
        sql.append("     :userKey, \n");
        sql.append("     :userKey, \n");
        // New worksheets start enabled; wsa_enabled_flag is the flag loadWorkSheetsOfUserCanView
        // tests for Y.
        sql.append("     'Y', \n");
        sql.append("     :masterDataKeyIndex, \n");
        sql.append("     :wsaSetting \n");
        sql.append(" )");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("wsaObjKey", wsaObjKey)
                .addValue("companyKey", companyKey)
                .addValue("wsaName", wsaName)
                .addValue("wsaDesc", wsaDesc)
                .addValue("userKey", userKey)
                .addValue("userKey", userKey)
                .addValue("masterDataKeyIndex", masterDataKeyIndex)
                .addValue("wsaSetting", wsaSetting);

        this.getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    /**
     * Writes the flag value exactly as passed; readers here compare wsa_enabled_flag with Y, so
     * any other value counts as disabled for those queries.
     */
    @Override
    public void toggleWorkSheetActivated(final int companyKey,
                                         final int wsaObjKey, final String isWorkSheetEnabledFlag) {
        final StringBuilder sql = new StringBuilder();

        sql.append("UPDATE worksheet_app \n");
        sql.append("SET wsa_enabled_flag = :isWorkSheetEnabledFlag \n");
        sql.append("WHERE company_key = :companyKey AND \n");
        sql.append("      wsa_obj_key = :wsaObjKey \n");

        SqlParameterSource params = new MapSqlParameterSource("companyKey",
                companyKey)
                .addValue("wsaObjKey", wsaObjKey)
                .addValue("isWorkSheetEnabledFlag", isWorkSheetEnabledFlag);

        this.getNamedParameterJdbcTemplate().update(sql.toString(), params);

    }

    /**
     * Sets group_obj_key, the column loadWorkSheetBasesByGroup filters on; moveWorkSheetToGroup
     * and countWorkSheet use group_key instead.
     */
    @Override
    public void moveWorkSheet(final int companyKey, final int wsaObjKey, final int groupKey) {
        final StringBuilder sql = new StringBuilder();

        sql.append("UPDATE worksheet_app \n");
        sql.append("SET group_obj_key = :groupKey \n");
        sql.append("WHERE company_key = :companyKey AND \n");
        sql.append("      wsa_obj_key = :wsaObjKey \n");

        final SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
                .addValue("wsaObjKey", wsaObjKey)
                .addValue("groupKey", groupKey);

        this.getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    /**
     * Matches on wsa_obj_key alone, with no company_key condition, so the update applies to every
     * row carrying that key.
     */
    @Override
    public void updateWorkSheetBIAInvisibility(final int workSheetObjKey, final String biaInvisibility) {
        StringBuilder sql = new StringBuilder();

        sql.append(" UPDATE worksheet_app SET \n");
        sql.append("     wsa_bia_invisibility = :biaInvisibility \n");
        sql.append(" WHERE wsa_obj_key = :workSheetObjKey");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("workSheetObjKey", workSheetObjKey)
                .addValue("biaInvisibility", biaInvisibility);

        this.getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    /**
     * Sets taskflow_enabled_flag to Y; disableTaskFlow below writes N. Both leave other columns
     * untouched and do nothing if no row matches.
     */
    @Override
    public void enableTaskFlow(final int companyKey, final int workSheetObjKey) {
        StringBuilder sql = new StringBuilder();

        sql.append(" UPDATE worksheet_app \n");
        sql.append(" SET taskflow_enabled_flag = 'Y' \n");
        sql.append(" WHERE wsa_obj_key = :workSheetObjKey \n");
        sql.append("     AND company_key = :companyKey");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("workSheetObjKey", workSheetObjKey);

        this.getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    @Override
    public void disableTaskFlow(final int companyKey, final int workSheetObjKey) {
        StringBuilder sql = new StringBuilder();

        sql.append(" UPDATE worksheet_app \n");
        sql.append(" SET taskflow_enabled_flag = 'N' \n");
        sql.append(" WHERE wsa_obj_key = :workSheetObjKey \n");
        sql.append("     AND company_key = :companyKey");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("workSheetObjKey", workSheetObjKey);

        this.getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    /**
     * Creates the wsa_master_no row that getWorkSheetMasterDataNo and setWorkSheetMasterDataNo
     * expect; those two look up by worksheet key only, so this insert must have run first for a
     * worksheet.
     */
    @Override
    public void createWorkSheetMasterDataNo(final int companyKey, final int workSheetObjKey, final int seqNo) {
        StringBuilder sql = new StringBuilder();

        sql.append(" INSERT INTO wsa_master_no(company_key, wsa_obj_key, master_no) \n");
        sql.append("     VALUES(:companyKey, :workSheetObjKey, :seqNo)");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("workSheetObjKey", workSheetObjKey)
                .addValue("seqNo", seqNo);

        this.getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    /**
     * queryForObject throws EmptyResultDataAccessException when the worksheet has no row, and a
     * null master_no would fail when unboxed to int.
     */
    @Override
    public int getWorkSheetMasterDataNo(final int workSheetObjKey) {
        StringBuilder sql = new StringBuilder();

        sql.append(" SELECT master_no FROM wsa_master_no WHERE wsa_obj_key = :workSheetObjKey");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("workSheetObjKey", workSheetObjKey);

        return this.getNamedParameterJdbcTemplate().queryForObject(sql.toString(), params, Integer.class);
    }

    /**
     * Overwrites master_no; with no existing row nothing is updated and no error is raised.
     */
    @Override
    public void setWorkSheetMasterDataNo(final int workSheetObjKey, final int seqNo) {
        StringBuilder sql = new StringBuilder();

        sql.append(" UPDATE wsa_master_no SET master_no = :seqNo WHERE wsa_obj_key = :workSheetObjKey");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("workSheetObjKey", workSheetObjKey)
                .addValue("seqNo", seqNo);

        this.getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    /**
     * Rewrites the master data key index, sorting column, sorting order and unique constraint
     * together, so a caller changing one of them must pass the current values of the others.
     */
    @Override
    public void updateWorkSheetFieldSetting(final int companyKey,
                                            final int workSheetObjKey, final int newKeyIndex,
                                            final int newSortingIndex, final int newSortingOrder,
                                            final String uniqueConstraint) {
        StringBuilder sql = new StringBuilder();

        sql.append("UPDATE worksheet_app \n");
        sql.append("SET wsam_key_index = :newKeyIndex, \n");
        sql.append("    wsam_sorting_index = :newSortingIndex, \n");
        sql.append("    wsam_sorting_order = :newSortingOrder, \n");
        sql.append("    udaset0_unique_constraint = :uniqueConstraint \n");
        sql.append("WHERE company_key = :companyKey AND \n");
        sql.append("      wsa_obj_key = :workSheetObjKey \n");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("workSheetObjKey", workSheetObjKey)
                .addValue("newKeyIndex", newKeyIndex)
                .addValue("newSortingIndex", newSortingIndex)
                .addValue("newSortingOrder", newSortingOrder)
                .addValue("uniqueConstraint", uniqueConstraint);

        this.getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    /**
     * Replaces the whole wsa_setting value; nothing is merged with the stored setting.
     */
    @Override
    public void updateWorkSheetSetting(final int companyKey,
                                       final int workSheetObjKey, final String setting) {
        StringBuilder sql = new StringBuilder();

        sql.append("UPDATE worksheet_app \n");
        sql.append("SET wsa_setting = :setting \n");
        sql.append("WHERE company_key = :companyKey AND \n");
        sql.append("      wsa_obj_key = :workSheetObjKey \n");

        SqlParameterSource params = new MapSqlParameterSource("setting", setting)
                .addValue("companyKey", companyKey)
                .addValue("workSheetObjKey", workSheetObjKey);

        this.getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    /**
     * Overwrites name, description, owner and all twenty uda columns in one statement; a null
     * argument sets its column to null, so callers must pass the current value of every field they
     * mean to keep.
     */
    @Override
    public void updateWorkSheetBase(final int companyKey,
                                    final int workSheetObjKey, final String workSheetName,
                                    final String workSheetDesc, final int workSheetOwnerKey,
                                    final String uda0, final String uda1, final String uda2,
                                    final String uda3, final String uda4, final String uda5,
                                    final String uda6, final String uda7, final String uda8,
                                    final String uda9, final String uda10, final String uda11,
                                    final String uda12, final String uda13, final String uda14,
                                    final String uda15, final String uda16, final String uda17,
                                    final String uda18, final String uda19) {
        StringBuilder sql = new StringBuilder();

        sql.append(" UPDATE worksheet_app SET \n");
        sql.append("    wsa_name = :workSheetName, \n");
        sql.append("    wsa_desc = :workSheetDesc, \n");
        sql.append("    wsa_owner_key = :workSheetOwnerKey, \n");
        sql.append("    uda0 = :uda0, \n");
        sql.append("    uda1 = :uda1, \n");
        sql.append("    uda2 = :uda2, \n");
        sql.append("    uda3 = :uda3, \n");
        sql.append("    uda4 = :uda4, \n");
        sql.append("    uda5 = :uda5, \n");
        sql.append("    uda6 = :uda6, \n");
        sql.append("    uda7 = :uda7, \n");
        sql.append("    uda8 = :uda8, \n");
        sql.append("    uda9 = :uda9, \n");
        sql.append("    uda10 = :uda10, \n");
        sql.append("    uda11 = :uda11, \n");
        sql.append("    uda12 = :uda12, \n");
        sql.append("    uda13 = :uda13, \n");
        sql.append("    uda14 = :uda14, \n");
        sql.append("    uda15 = :uda15, \n");
        sql.append("    uda16 = :uda16, \n");
        sql.append("    uda17 = :uda17, \n");
        sql.append("    uda18 = :uda18, \n");
        sql.append("    uda19 = :uda19\n");
        sql.append(" WHERE company_key = :companyKey AND wsa_obj_key = :workSheetObjKey");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("workSheetName", workSheetName)
                .addValue("workSheetDesc", workSheetDesc)
                .addValue("workSheetOwnerKey", workSheetOwnerKey)
                .addValue("uda0", uda0)
                .addValue("uda1", uda1)
                .addValue("uda2", uda2)
                .addValue("uda3", uda3)
                .addValue("uda4", uda4)
                .addValue("uda5", uda5)
                .addValue("uda6", uda6)
                .addValue("uda7", uda7)
                .addValue("uda8", uda8)
                .addValue("uda9", uda9)
                .addValue("uda10", uda10)
                .addValue("uda11", uda11)
                .addValue("uda12", uda12)
                .addValue("uda13", uda13)
                .addValue("uda14", uda14)
                .addValue("uda15", uda15)
                .addValue("uda16", uda16)
                .addValue("uda17", uda17)
                .addValue("uda18", uda18)
                .addValue("uda19", uda19)
                .addValue("companyKey", companyKey)
                .addValue("workSheetObjKey", workSheetObjKey);

        this.getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    /**
     * Turns on mars for a worksheet: first sets mars_enabled_flag to Y, then copies every issue
     * type of the company into wsa_mars_enabled for this worksheet, which the issue type queries
     * below join on.
     */
    @Override
    public void enableMars(int companyKey, int wsaObjKey) {
        StringBuilder sql = new StringBuilder();

        sql.append("UPDATE worksheet_app\n");
        sql.append("SET mars_enabled_flag = 'Y'\n");
        sql.append("WHERE wsa_obj_key = :wsaObjKey\n");
        sql.append("    AND company_key = :companyKey\n");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("wsaObjKey", wsaObjKey);

        // The first statement runs on its own; if the insert below fails, the flag stays Y unless
        // an enclosing transaction rolls both back.
        this.getNamedParameterJdbcTemplate().update(sql.toString(), params);

        sql = new StringBuilder();

        // INSERT ... SELECT adds one row per issue_type row of the company, leaving the other
        // wsa_mars_enabled columns to their defaults. Nothing checks for rows already present, so
        // repeated calls rely on the table's constraints.
        sql.append("INSERT INTO wsa_mars_enabled(\n");
        sql.append("  company_key,\n");
        sql.append("  wsa_obj_key,\n");
        sql.append("  issue_type_key\n");
        sql.append(")\n");
        sql.append("SELECT i.company_key,\n");
        sql.append("  :wsaObjKey,\n");
        sql.append("  i.issue_type_key\n");
        sql.append("FROM issue_type i\n");
        sql.append("WHERE company_key = :companyKey");

        params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("wsaObjKey", wsaObjKey);

        this.getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    /**
     * Shared SELECT for WorkSheetIssueType rows, read by WorkSheetIssueTypeRowMapper. Here the
     * alias wsa means wsa_mars_enabled, not worksheet_app: per-worksheet settings such as
     * sequence, archive flags and related types come from it, the rest from issue_type. Callers
     * append the WHERE clause.
     */
    public String generateWorkSheetIssueTypeQueryString() {
        StringBuilder sql = new StringBuilder();

        sql.append("SELECT it.company_key, \n");
        sql.append("  wsa.wsa_obj_key, \n");
        sql.append("  it.issue_type_key, \n");
        sql.append("  it.issue_type_name, \n");
        sql.append("  it.description, \n");
        sql.append("  wsa.is_archived_flag, \n");
        // The issue type's own archive flag is returned under the alias
        // is_issue_type_enabled_flag, so it does not collide with the per-worksheet
        // is_archived_flag selected just above.
        sql.append("  it.is_archived_flag as is_issue_type_enabled_flag, \n");
        sql.append("  it.can_be_deleted_flag, \n");
        sql.append("  it.processing_mode, \n");
        sql.append("  it.action_processing_mode, \n");
        sql.append("  it.default_security_level, \n");
        sql.append("  wsa.related_issue_types, \n");
        sql.append("  it.sort_field, \n");
        sql.append("  it.sort_order, \n");
        sql.append("  it.app_field_list1, \n");
        sql.append("  it.app_field_list2, \n");
        sql.append("  it.app_field_list3, \n");
        sql.append("  wsa.issue_type_seq_no, \n");
        sql.append("  wsa.is_archived_app_flag, \n");
        sql.append("  it.record_time_sheet \n");
        sql.append("  FROM issue_type it \n");
        // Inner join, so issue types never copied into wsa_mars_enabled by enableMars are absent
        // from every query built on this text.
        sql.append("  INNER JOIN wsa_mars_enabled wsa \n");
        sql.append("      ON wsa.issue_type_key = it.issue_type_key \n");
        sql.append("      AND wsa.company_key = it.company_key \n");

        return sql.toString();
    }

    /**
     * Loads one issue type of one worksheet without any archive filter; queryForObject throws
     * EmptyResultDataAccessException when the pair does not exist.
     */
    @Override
    public WorkSheetIssueType loadWorkSheetIssueType(final int companyKey, final int wsaObjKey, final int issueTypeKey) {
        StringBuilder sql = new StringBuilder();

        sql.append(generateWorkSheetIssueTypeQueryString());
        sql.append("  WHERE it.company_key = :companyKey \n");
        sql.append("      AND wsa.wsa_obj_key = :wsaObjKey \n");
        sql.append("      AND wsa.issue_type_key= :issueTypeKey \n");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("wsaObjKey", wsaObjKey)
                .addValue("issueTypeKey", issueTypeKey);

        return this.getNamedParameterJdbcTemplate().queryForObject(sql.toString(), params, new WorkSheetIssueTypeRowMapper());
    }

    /**
     * Lists the issue types of a worksheet whose issue_type row is not archived, including those
     * archived only at worksheet level.
     */
    @Override
    public List<WorkSheetIssueType> loadWorkSheetIssueTypes(int companyKey, int wsaObjKey) {
        StringBuilder sql = new StringBuilder();

        sql.append(generateWorkSheetIssueTypeQueryString());
        sql.append("  WHERE it.company_key = :companyKey \n");
        sql.append("      AND wsa.wsa_obj_key = :wsaObjKey \n");
        sql.append("      AND it.is_archived_flag = 'N' \n");
        // Ascending order puts worksheet-level is_archived_flag N before Y, then sorts by
        // issue_type_seq_no, with the issue type key breaking ties between equal sequence numbers.
        sql.append("  ORDER BY wsa.is_archived_flag ASC, wsa.issue_type_seq_no ASC, it.issue_type_key");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("wsaObjKey", wsaObjKey);

        return this.getNamedParameterJdbcTemplate().query(sql.toString(), params, new WorkSheetIssueTypeRowMapper());
    }

    /**
     * Like loadWorkSheetIssueTypes but restricted to one processing mode and to issue types not
     * archived on the worksheet.
     */
    @Override
    public List<WorkSheetIssueType> loadWorkSheetIssueTypesWithProcessMode(int companyKey, int wsaObjKey, boolean isWorkflow) {
        // isWorkflow selects processing mode P, otherwise S; the letter is written into the SQL as
        // a literal.
        String mode = isWorkflow ? "P" : "S";
        StringBuilder sql = new StringBuilder();

        sql.append(generateWorkSheetIssueTypeQueryString());
        sql.append("  WHERE it.company_key = :companyKey \n");
        sql.append("      AND wsa.wsa_obj_key = :wsaObjKey \n");
        sql.append("      AND it.is_archived_flag = 'N' \n");
        sql.append("      AND it.processing_mode = '").append(mode).append("' \n");
        // With this filter every row has worksheet-level flag N, so only the sequence number and
        // key still affect the ordering.
        sql.append("      AND wsa.is_archived_flag = 'N' \n");
        sql.append("  ORDER BY wsa.is_archived_flag ASC, wsa.issue_type_seq_no ASC, it.issue_type_key");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("wsaObjKey", wsaObjKey);

        return this.getNamedParameterJdbcTemplate().query(sql.toString(), params, new WorkSheetIssueTypeRowMapper());
    }

    /**
     * Writes back the per-worksheet settings of one issue type and returns the number of rows
     * changed, 0 when the worksheet, issue type and company combination has no row.
     */
    @Override
    public int updateWorkSheetIssueType(WorkSheetIssueType workSheetIssueType) {
        StringBuilder sql = new StringBuilder();

        sql.append("UPDATE wsa_mars_enabled SET \n");
        sql.append("  issue_type_seq_no = :issueTypeSeqNo, \n");
        sql.append("  is_archived_flag = :isArchivedFlag, \n");
        sql.append("  is_archived_app_flag = :isArchivedAppFlag, \n");
        sql.append("  related_issue_types = :relatedIssueTypes \n");
        sql.append("  WHERE wsa_obj_key = :wsaObjKey \n");
        sql.append("    AND issue_type_key = :issueTypeKey \n");
        sql.append("    AND company_key = :companyKey \n");

        // The related issue type keys are stored as comma-joined text. Example: {3, 8, 12} becomes
        // 3,8,12; a null array stores null and an empty array stores an empty string.
        String relatedIssueTypes = workSheetIssueType.getRelatedIssueTypes() == null
                ? null
                : Arrays.stream(workSheetIssueType.getRelatedIssueTypes()).mapToObj(String::valueOf).collect(Collectors.joining(","));

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", workSheetIssueType.getCompanyKey())
                .addValue("wsaObjKey", workSheetIssueType.getWsaObjKey())
                .addValue("issueTypeKey", workSheetIssueType.getIssueTypeKey())
                .addValue("issueTypeSeqNo", workSheetIssueType.getIssueTypeSeqNo())
                .addValue("isArchivedFlag", workSheetIssueType.isArchived() ? "Y" : "N")
                .addValue("isArchivedAppFlag", workSheetIssueType.isAppArchived() ? "Y" : "N")
                .addValue("relatedIssueTypes", relatedIssueTypes);

        return this.getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    /**
     * Stores hasIssue as Y or N and returns the affected row count.
     */
    @Override
    public int updateWorkSheetHasIssue(int companyKey, int wsaObjKey, boolean hasIssue) {
        StringBuilder sql = new StringBuilder();

        sql.append("UPDATE worksheet_app SET has_issue = :hasIssue");
        sql.append("  WHERE company_key = :companyKey AND wsa_obj_key = :wsaObjKey");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("wsaObjKey", wsaObjKey)
                .addValue("hasIssue", hasIssue ? "Y" : "N");

        return this.getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    /**
     * Renames a worksheet only; returns 0 when no row matches the company and key.
     */
    @Override
    public int updateWorkSheetName(final int companyKey, final int wsaObjKey, final String name) {
        StringBuilder sql = new StringBuilder();

        sql.append("UPDATE worksheet_app SET wsa_name = :name");
        sql.append("  WHERE company_key = :companyKey AND wsa_obj_key = :wsaObjKey");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("wsaObjKey", wsaObjKey)
                .addValue("name", name);

        return this.getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    /**
     * Updates only wsam_label and returns the affected row count.
     */
    @Override
    public int updateWorkSheetMasterDataLabel(final int companyKey, final int wsaObjKey, final String label) {
        StringBuilder sql = new StringBuilder();

        sql.append("UPDATE worksheet_app SET wsam_label = :label");
        sql.append("  WHERE company_key = :companyKey AND wsa_obj_key = :wsaObjKey");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("wsaObjKey", wsaObjKey)
                .addValue("label", label);

        return this.getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    /**
     * Sets one worksheet_app column to null, the column being named by the Literal argument.
     */
    @Override
    public void clearUda(final int workSheetObjKey, final int companyKey, final Literal uda) {
        StringBuilder sql = new StringBuilder();

        sql.append(" UPDATE worksheet_app SET");
        sql.append(" ");
        // A column name cannot be a bound parameter, so the Literal's toString output is spliced
        // into the SQL as the column identifier; it must be a column of worksheet_app or the
        // statement fails.
        sql.append(uda.toString());
        sql.append(" = null \n");
        sql.append(" WHERE wsa_obj_key = :workSheetObjKey \n");
        sql.append("     AND company_key = :companyKey");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("workSheetObjKey", workSheetObjKey)
                .addValue("companyKey", companyKey);

        this.getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    /**
     * Returns the object keys of every worksheet of the company, with no owner join, so worksheets
     * whose owner has no tm_user row are included here.
     */
    @Override
    public List<Integer> findWorksheetsObjKeyList(final Company company) {
        final StringBuilder sql = new StringBuilder();
        // Clauses are separated by the platform line separator instead of a space; either is
        // whitespace to the SQL parser.
        final String newLine = System.getProperty("line.separator");
        sql.append("SELECT wsa_obj_key");
        sql.append(newLine);
        sql.append("FROM worksheet_app");
        sql.append(newLine);
        sql.append("WHERE company_key = :companyKey");
        sql.append(newLine);

        final SqlParameterSource parameter = new MapSqlParameterSource("companyKey", company.getCompanyKey());
        return this.getNamedParameterJdbcTemplate().queryForList(sql.toString(), parameter, Integer.class);
    }

    /**
     * Lightweight listing of key and name for every worksheet of a company, with no join or
     * ordering.
     */
    @Override
    public List<WorkSheetBaseInfo> loadWorkSheetBaseInfo(final int companyKey) {
        StringBuilder sql = new StringBuilder();

        sql.append("SELECT wsa.wsa_obj_key,");
        sql.append("  wsa.wsa_name");
        sql.append("  FROM worksheet_app wsa");
        sql.append("  WHERE wsa.company_key = :companyKey");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey);

        return this.getNamedParameterJdbcTemplate().query(sql.toString(),
                params, new WorkSheetBaseInfoMapper());
    }

    /**
     * Lists issue types of issues that sit behind to-do entries owned by the user in this company.
     */
    @Override
    public List<WorkSheetIssueType> loadWorkSheetToDoIssueTypes(int companyKey, int userKey) {
        StringBuilder sql = new StringBuilder();

        sql.append(generateWorkSheetIssueTypeQueryString());
        sql.append("  WHERE it.company_key = :companyKey \n");
        // No worksheet filter applies, so an issue type copied into several worksheets'
        // wsa_mars_enabled rows is returned once per worksheet.
        sql.append("      AND it.issue_type_key IN ( \n");
        sql.append("          SELECT DISTINCT i.issue_type \n");
        sql.append("          FROM to_do t \n");
        sql.append("          INNER JOIN worksheet_app w ON (w.wsa_obj_key = t.proj_obj_key) \n");
        // The owner match is in the join condition; only to-dos mapped to this user and company,
        // whose proj_obj_key is a worksheet and whose obj_key is an issue, contribute issue types.
        sql.append("          INNER JOIN todo_owner_mapping tom ON (tom.todo_owner_key = :userKey AND tom.company_key = :companyKey AND tom.todo_key = t.to_do_key) \n");
        sql.append("          INNER JOIN issue i ON (i.issue_obj_key = t.obj_key) \n");
        sql.append("      ) \n");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("userKey", userKey);

        return this.getNamedParameterJdbcTemplate().query(sql.toString(), params, new WorkSheetIssueTypeRowMapper());
    }

    /**
     * Returns each issue type group that contains at least one unarchived issue type enabled on
     * the worksheet; DISTINCT keeps a group once even when several of its types qualify.
     */
    @Override
    public List<IssueTypeGroup> loadWorkSheetIssueTypeGroups(int companyKey, int wsaObjKey) {
        StringBuilder sql = new StringBuilder();

        sql.append("  SELECT DISTINCT it.company_key, itg.issue_type_group_key, itg.issue_type_group_name ");
        sql.append("  FROM issue_type it ");
        sql.append("  INNER JOIN wsa_mars_enabled wsa ON wsa.issue_type_key = it.issue_type_key AND wsa.company_key = it.company_key ");
        // The group is joined by company only; the relation join below narrows it to groups
        // actually linked to the issue type.
        sql.append("  INNER JOIN issue_type_group itg ON itg.company_key = wsa.company_key ");
        sql.append("  INNER JOIN issue_type_group_relation itgr ON itgr.issue_type_group_key = itg.issue_type_group_key AND wsa.issue_type_key = itgr.issue_type_key ");
        sql.append("  WHERE it.company_key = :companyKey \n");
        sql.append("      AND wsa.wsa_obj_key = :wsaObjKey \n");
        sql.append("      AND it.is_archived_flag = 'N' \n");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("wsaObjKey", wsaObjKey);

        return this.getNamedParameterJdbcTemplate().query(sql.toString(), params, BeanPropertyRowMapper.newInstance(IssueTypeGroup.class));
    }

    /**
     * Same columns as the shared issue type query plus the group key and name, read by
     * WorkSheetIssueTypeWithGroupRowMapper.
     */
    @Override
    public List<WorkSheetIssueType> loadWorkSheetIssueTypeContainsGroup(int companyKey, int wsaObjKey) {
        StringBuilder sql = new StringBuilder();

        sql.append("SELECT it.company_key, \n");
        sql.append("  itg.issue_type_group_key, \n");
        sql.append("  itg.issue_type_group_name, \n");
        sql.append("  wsa.wsa_obj_key, \n");
        sql.append("  it.issue_type_key, \n");
        sql.append("  it.issue_type_name, \n");
        sql.append("  it.description, \n");
        sql.append("  wsa.is_archived_flag, \n");
        sql.append("  it.is_archived_flag as is_issue_type_enabled_flag, \n");
        sql.append("  it.can_be_deleted_flag, \n");
        sql.append("  it.processing_mode, \n");
        sql.append("  it.action_processing_mode, \n");
        sql.append("  it.default_security_level, \n");
        sql.append("  wsa.related_issue_types, \n");
        sql.append("  it.sort_field, \n");
        sql.append("  it.sort_order, \n");
        sql.append("  it.app_field_list1, \n");
        sql.append("  it.app_field_list2, \n");
        sql.append("  it.app_field_list3, \n");
        sql.append("  wsa.issue_type_seq_no, \n");
        sql.append("  wsa.is_archived_app_flag, \n");
        sql.append("  it.record_time_sheet \n");
        sql.append("  FROM issue_type it \n");
        sql.append("  INNER JOIN wsa_mars_enabled wsa ON wsa.issue_type_key = it.issue_type_key AND wsa.company_key = it.company_key \n");
        sql.append("  INNER JOIN issue_type_group itg ON itg.company_key = wsa.company_key   \n");
        // An issue type belonging to two groups yields two rows, one per group, and a type in no
        // group is left out by these inner joins.
        sql.append("  INNER JOIN issue_type_group_relation itgr ON itgr.issue_type_group_key = itg.issue_type_group_key AND wsa.issue_type_key = itgr.issue_type_key  \n");
        sql.append("  WHERE it.company_key = :companyKey \n");
        sql.append("      AND wsa.wsa_obj_key = :wsaObjKey \n");
        sql.append("      AND it.is_archived_flag = 'N' \n");
        sql.append("  ORDER BY wsa.is_archived_flag ASC, wsa.issue_type_seq_no ASC, it.issue_type_key");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("wsaObjKey", wsaObjKey);

        return this.getNamedParameterJdbcTemplate().query(sql.toString(), params, new WorkSheetIssueTypeWithGroupRowMapper());
    }

    /**
     * Loads the company's worksheets whose func_enabled is one of the given values, optionally
     * narrowed by extra SQL.
     */
    @Override
    public List<WorkSheetBase> getWorkSheetWithFuncEnabled(final int companyKey, final Set<Integer> funcEnabled, String extraWhere) {
        StringBuilder sql = new StringBuilder();

        sql.append(generateWorkSheetBaseSQL());
        sql.append(" WHERE wsa.company_key = :companyKey \n");
        // NamedParameterJdbcTemplate expands the set into one placeholder per element. Example:
        // {1, 2} becomes IN (?, ?).
        sql.append(" AND func_enabled IN ( :funcEnabled )  \n");
        // extraWhere is appended verbatim after the func_enabled condition, so it must begin with
        // a connector such as AND; an empty string adds nothing and a null value throws
        // NullPointerException here.
        if (!extraWhere.equals("")) {
            sql.append(" " + extraWhere + " \n");
        }

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("funcEnabled", funcEnabled);


        return this.getNamedParameterJdbcTemplate().query(sql.toString(),
                params, new WorkSheetBaseRowMapper());
    }

    /**
     * Records which leave issue type and leave record issue type belong to a worksheet; read back
     * by the getLeaveManageIssueType methods below.
     */
    @Override
    public void insertLeaveManageIssueType(int companyKey, int wsaKey, int leaveIssueType, int leaveRecordIssueType) {
        StringBuilder sql = new StringBuilder();

        sql.append(" INSERT INTO leave_manage_issue_type( \n");
        sql.append("     company_key, \n");
        sql.append("     wsa_obj_key, \n");
        sql.append("     leave_issue_type, \n");
        sql.append("     leave_record_issue_type \n");
        sql.append(" ) VALUES ( \n");
        sql.append("     :companyKey, \n");
        sql.append("     :wsaKey, \n");
        sql.append("     :leaveIssueType, \n");
        sql.append("     :leaveRecordIssueType \n");
        sql.append(" )");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("wsaKey", wsaKey)
                .addValue("leaveIssueType", leaveIssueType)
                .addValue("leaveRecordIssueType", leaveRecordIssueType);

        this.getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    /**
     * Returns every leave mapping of a company, mapped by bean property names onto
     * LeaveManageIssueType.
     */
    @Override
    public List<LeaveManageIssueType> getAllLeaveManageIssueType(int companyKey) {
        StringBuilder sql = new StringBuilder();

        sql.append("SELECT lmit.wsa_obj_key, lmit.leave_issue_type, lmit.leave_record_issue_type\n");
        sql.append(" FROM leave_manage_issue_type lmit \n");
        sql.append(" WHERE lmit.company_key= :companyKey \n");

        SqlParameterSource params = new MapSqlParameterSource().addValue("companyKey", companyKey);

        // A company without mappings yields an empty list, either from query itself or from this
        // catch.
        try {
            return this.getNamedParameterJdbcTemplate().query(sql.toString(), params, BeanPropertyRowMapper.newInstance(LeaveManageIssueType.class));
        } catch (EmptyResultDataAccessException e) {
            return new ArrayList<LeaveManageIssueType>();
        }
    }

    /**
     * Returns the single leave mapping of one worksheet, or null when none exists.
     */
    @Override
    public LeaveManageIssueType getLeaveManageIssueTypeByWsa(int companyKey, int wsaKey) {
        StringBuilder sql = new StringBuilder();

        sql.append("SELECT lmit.wsa_obj_key, lmit.leave_issue_type, lmit.leave_record_issue_type\n");
        sql.append(" FROM leave_manage_issue_type lmit \n");
        sql.append(" WHERE lmit.company_key= :companyKey \n");
        sql.append(" AND lmit.wsa_obj_key= :wsaKey \n");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("wsaKey", wsaKey);

        // Only the no-row case becomes null; more than one row for the worksheet raises
        // IncorrectResultSizeDataAccessException from queryForObject.
        try {
            return this.getNamedParameterJdbcTemplate().queryForObject(sql.toString(), params, BeanPropertyRowMapper.newInstance(LeaveManageIssueType.class));
        } catch (EmptyResultDataAccessException e) {
            return null;
        }
    }

    /**
     * Overwrites func_enabled for one worksheet; getLeaveManageIssueTypeByCompany and
     * isHolidayInDateByUser look for the value 1.
     */
    @Override
    public void updateWSFuncEnabled(int companyKey, int wsaKey, int funcEnabled) {
        StringBuilder sql = new StringBuilder();

        sql.append("UPDATE worksheet_app \n");
        sql.append("SET func_enabled= :funcEnabled \n");
        sql.append("WHERE company_key = :companyKey AND \n");
        sql.append("      wsa_obj_key = :wsaObjKey \n");

        SqlParameterSource params = new MapSqlParameterSource("companyKey",
                companyKey)
                .addValue("wsaObjKey", wsaKey)
                .addValue("funcEnabled", funcEnabled);

        this.getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    /**
     * Removes the leave mapping of one worksheet within the company.
     */
    @Override
    public void deleteLeaveManageIssueTypeByWsa(int companyKey, int wsaKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" DELETE FROM leave_manage_issue_type \n");
        _sql.append("  WHERE company_key = :companyKey \n");
        _sql.append("  AND wsa_obj_key = :wsaKey \n");
        getNamedParameterJdbcTemplate().update(_sql.toString(),
                new MapSqlParameterSource("companyKey", companyKey).addValue("wsaKey", wsaKey));
    }

    /**
     * Finds the company's leave mapping whose worksheet has func_enabled equal to 1, or null when
     * there is none.
     */
    @Override
    public LeaveManageIssueType getLeaveManageIssueTypeByCompany(int companyKey) {
        StringBuilder sql = new StringBuilder();

        sql.append("SELECT lmit.wsa_obj_key, lmit.leave_issue_type, lmit.leave_record_issue_type\n");
        sql.append(" FROM leave_manage_issue_type lmit \n");
        sql.append(" INNER JOIN worksheet_app wa ON wa.wsa_obj_key = lmit.wsa_obj_key AND wa.company_key = lmit.company_key \n");
        sql.append(" WHERE lmit.company_key= :companyKey \n");
        sql.append(" AND wa.func_enabled= :wsaKey \n");

        // The parameter named wsaKey carries the constant 1, compared with func_enabled, not a
        // worksheet key.
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("wsaKey", 1);

        // If more than one mapped worksheet has func_enabled 1, queryForObject throws
        // IncorrectResultSizeDataAccessException, which this catch does not handle.
        try {
            return this.getNamedParameterJdbcTemplate().queryForObject(sql.toString(), params, BeanPropertyRowMapper.newInstance(LeaveManageIssueType.class));
        } catch (EmptyResultDataAccessException e) {
            return null;
        }
    }

    /**
     * Sets func_enabled to 0 on every worksheet of the company currently holding
     * originFuncEnabled. Example: with originFuncEnabled 1, worksheets at 1 drop to 0 while those
     * at 2 keep 2.
     */
    @Override
    public void resetAllWSFuncEnabledByCompany(int companyKey, int originFuncEnabled) {
        StringBuilder sql = new StringBuilder();

        sql.append("UPDATE worksheet_app \n");
        sql.append(" SET func_enabled= :noModuleFuncEnabled \n");
        sql.append(" WHERE company_key = :companyKey \n");
        sql.append(" AND func_enabled = :originFuncEnabled \n");

        SqlParameterSource params = new MapSqlParameterSource("companyKey",
                companyKey)
                .addValue("noModuleFuncEnabled", 0)
                .addValue("originFuncEnabled", originFuncEnabled);

        this.getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    /**
     * Removes every leave mapping of the company.
     */
    @Override
    public void deleteLeaveManageIssueTypeByCompany(int companyKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" DELETE FROM leave_manage_issue_type \n");
        _sql.append("  WHERE company_key = :companyKey \n");
        getNamedParameterJdbcTemplate().update(_sql.toString(),
                new MapSqlParameterSource("companyKey", companyKey));
    }

    /**
     * Returns the highest issue_type_seq_no among the worksheet's wsa_mars_enabled rows with the
     * given archive flag, or 0 when there are none. Example: sequences 1, 4 and 2 under flag N
     * give 4.
     */
    @Override
    public int getLastLeaveIssueTypeSeqOfArchived(int companyKey, int wsaKey, String isArchived) {
        StringBuilder sql = new StringBuilder();

        sql.append("       SELECT issue_type_seq_no   \n");
        sql.append("       FROM wsa_mars_enabled  \n");
        sql.append("       WHERE wsa_obj_key = :wsaKey \n");
        sql.append("       AND company_key = :companyKey  \n");
        sql.append("       AND is_archived_flag= :isArchived  \n");
        sql.append("       ORDER BY issue_type_seq_no DESC \n");
        // Sorting descending and keeping one row leaves the maximum; FETCH FIRST is standard SQL
        // syntax that the database must support.
        sql.append("       FETCH FIRST 1 ROWS ONLY \n");

        final SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("wsaKey", wsaKey)
                .addValue("isArchived", isArchived);

        // No matching rows surface as EmptyResultDataAccessException, turned into 0 so a caller
        // adding one gets 1 as the first sequence.
        try {
            return this.getNamedParameterJdbcTemplate().queryForObject(sql.toString(), params, Integer.class);
        } catch (EmptyResultDataAccessException e) {
            return 0;
        }
    }

    /**
     * Unarchives one issue type on the worksheet and gives it the passed sequence number. Passing
     * one more than getLastLeaveIssueTypeSeqOfArchived's result for flag N places it after every
     * unarchived row in the ordering loadWorkSheetIssueTypes uses.
     */
    @Override
    public void enableLeaveIssueTypeToLast(WorkSheetIssueType workSheetIssueType, int companyKey, int wsaKey, int seqNo) {
        StringBuilder sql = new StringBuilder();

        sql.append("UPDATE wsa_mars_enabled SET  \n");
        sql.append("   issue_type_seq_no = :seqNo,  \n");
        sql.append("   is_archived_flag = 'N'  \n");
        sql.append("   WHERE wsa_obj_key = :wsaKey \n");
        sql.append("    AND issue_type_key = :issueTypeKey \n");
        sql.append("    AND company_key = :companyKey  \n");

        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
                .addValue("issueTypeKey", workSheetIssueType.getIssueTypeKey())
                .addValue("wsaKey", wsaKey)
                .addValue("seqNo", seqNo);

        this.getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    /**
     * Reports whether the user, as owner of a master row, has an unarchived leave issue whose uda1
     * to uda3 span overlaps the given range, counting only worksheets with func_enabled 1 and
     * issues of their mapped leave issue type.
     */
    @Override
    public boolean isHolidayInDateByUser(String startDate, String endDate, int userKey) {
        StringBuilder sql = new StringBuilder();

        sql.append("    SELECT COUNT(i.issue_obj_key)   \n");
        sql.append("        FROM issue i  \n");
        sql.append("        INNER JOIN worksheet_app wa ON wa.company_key = i.company_key AND wa.wsa_obj_key=i.root_obj_key  \n");
        sql.append("        INNER JOIN wsa_master wma ON wma.company_key = wa.company_key AND wma.wsa_obj_key = wa.wsa_obj_key AND i.parent_obj_key = wma.wsam_obj_key  \n");
        sql.append("        INNER JOIN leave_manage_issue_type lmit ON lmit.wsa_obj_key = wa.wsa_obj_key AND i.issue_type=lmit.leave_issue_type  \n");
        sql.append("        WHERE wa.func_enabled='1'  \n");
        sql.append("        AND wma.wsam_owner_key= :userKey \n");
        sql.append("        AND i.is_archived_flag='N'  \n");
        // Three overlap cases: uda1 inside the range, uda3 inside the range, or uda1 before and
        // uda3 after it. Example: with bounds 2 and 5, an issue from 1 to 7 matches only the third
        // case.
        sql.append("        AND (  \n");
        sql.append("            i.uda1 BETWEEN :startDate AND :endDate  \n");
        sql.append("        OR  \n");
        sql.append("            i.uda3 BETWEEN :startDate AND :endDate \n");
        sql.append("        OR  \n");
        sql.append("            (i.uda1 < :startDate AND i.uda3 > :endDate )  \n");
        sql.append("        )  \n");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("startDate", startDate)
                .addValue("endDate", endDate)
                .addValue("userKey", userKey);

        // COUNT always returns one row, so queryForObject yields a number; any positive count
        // means an overlap exists.
        int amount = this.getNamedParameterJdbcTemplate().queryForObject(sql.toString(), params, Integer.class);
        if (amount > 0) {
            return true;
        }
        return false;
    }

    /**
     * Returns the record issue key related to a leave issue, or 0 when no relation row exists;
     * several rows for the same leave issue raise IncorrectResultSizeDataAccessException.
     */
    @Override
    public int getLeaveRecordIssueKeyByLeaveIssue(int leaveIssueKey) {
        StringBuilder sql = new StringBuilder();

        sql.append("       SELECT  leave_record_issue_key  \n");
        sql.append("       FROM leave_manage_record_relation  \n");
        sql.append("       WHERE leave_issue_key = :leaveIssueKey \n");

        final SqlParameterSource params = new MapSqlParameterSource()
                .addValue("leaveIssueKey", leaveIssueKey);

        try {
            return this.getNamedParameterJdbcTemplate().queryForObject(sql.toString(), params, Integer.class);
        } catch (EmptyResultDataAccessException e) {
            return 0;
        }
    }

    /**
     * Removes every relation row of the leave issue, across all record issues.
     */
    @Override
    public void deleteLeaveRecordRelation(int leaveIssueKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" DELETE FROM leave_manage_record_relation \n");
        _sql.append("  WHERE leave_issue_key = :leaveIssueKey \n");
        getNamedParameterJdbcTemplate().update(_sql.toString(),
                new MapSqlParameterSource("leaveIssueKey", leaveIssueKey));
    }

    /**
     * Adds one relation between a leave issue and its record issue, read back by
     * getLeaveRecordIssueKeyByLeaveIssue.
     */
    @Override
    public void insertLeaveRecordRelation(int leaveIssueKey, int leaveRecodeIssueKey) {
        StringBuilder sql = new StringBuilder();

        sql.append(" INSERT INTO leave_manage_record_relation( \n");
        sql.append("     leave_issue_key, \n");
        sql.append("     leave_record_issue_key \n");
        sql.append(" ) VALUES ( \n");
        sql.append("     :leaveIssueKey, \n");
        sql.append("     :leaveRecodeIssueKey \n");
        sql.append(" )");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("leaveIssueKey", leaveIssueKey)
                .addValue("leaveRecodeIssueKey", leaveRecodeIssueKey);


        this.getNamedParameterJdbcTemplate().update(sql.toString(), params);

    }

    /**
     * Sets group_key, the column countWorkSheet reads, matching on worksheet key only with no
     * company condition, and returns the affected row count.
     */
    @Override
    public int moveWorkSheetToGroup(int workSheetObjKey, int groupKey) {
        String sql = "UPDATE worksheet_app SET group_key = :groupKey WHERE wsa_obj_key = :wsaObjKey";

        MapSqlParameterSource param = new MapSqlParameterSource()
                .addValue("wsaObjKey", workSheetObjKey)
                .addValue("groupKey", groupKey);
        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(sql, param);
    }

    /**
     * Counts the company's worksheets whose group_key equals groupKey.
     */
    @Override
    public int countWorkSheet(int companyKey, int groupKey) {
        String sql = "SELECT COUNT(wsa_obj_key) FROM worksheet_app WHERE company_key = :companyKey AND group_key = :groupKey";

        MapSqlParameterSource param = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("groupKey", groupKey);
        Integer c = Objects.requireNonNull(getNamedParameterJdbcTemplate()).queryForObject(sql, param, Integer.class);
        // A null Integer from the template is turned into 0 so the int return cannot fail on
        // unboxing.
        return c == null ? 0 : c;
    }

    /**
     * Sets trigger_enabled_flag to Y for one worksheet of the company and returns the affected row
     * count, 0 when none matched.
     */
    @Override
    public int enableTrigger(int companyKey, int workSheetObjKey) {
        String sql = " UPDATE worksheet_app \n"
        + " SET trigger_enabled_flag = 'Y' \n"
        + " WHERE wsa_obj_key = :workSheetObjKey \n"
        + "     AND company_key = :companyKey";

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("workSheetObjKey", workSheetObjKey);
        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(sql, params);
    }
}

/*
 * Reads and writes rows of the shared_report table through named-parameter SQL, and every
 * statement is limited to one company_key. Each read builds a three-part UNION: shared rows of
 * report type 0 are joined to res_report, and rows of types 1 and 8 are joined to mars_report.
 * Each part is also joined to the creating user in tm_user, skipping users whose status is 'S'.
 * The private builders return SQL fragments that must be appended in order: a SELECT part, then
 * the optional recipient join, then the WHERE fragment, then extra AND conditions. Writes are
 * single INSERT, DELETE or UPDATE statements with bound parameters.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.tm.data.SharedReport;
import com.fenmetia.tm.data.dao.mapper.BeanPropertyRowMapper;

import java.util.List;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * SharedReportDao provides CRUD method, utility method to access
 * 3 entities: ResReport, MarsReport and SharedReport.
 */
@Repository
public class SharedReportDao extends DaoBase implements SharedReportDaoIF
{
    /**
     * Builds the SELECT and FROM for shared rows whose parent is a res_report row: 14 columns in a
     * fixed order that the other UNION parts must match by position. The tm_user join is on
     * rr.user_key, so createdByID, createdByName, userID and user_name all come from the report's
     * creator rather than from sr.user_key. A row is dropped when its creator has no tm_user row
     * or has status 'S'. The fragment ends before any WHERE, so the recipient join can still
     * follow it.
     */
    private static String generateSelectSQLPart1()
    {
        StringBuilder _sql = new StringBuilder();

        _sql.append("SELECT sr.company_key, \n");
        _sql.append("    sr.report_key, \n");
        _sql.append("    sr.parent_obj_key, \n");
        _sql.append("    rr.report_name, \n");
        _sql.append("    rr.user_key as createdBy, \n");
        _sql.append("    u.user_id as createdByID, \n");
        _sql.append("    u.user_name as createdByName, \n");
        _sql.append("    sr.user_key, \n");
        _sql.append("    u.user_id as userID, \n");
        _sql.append("    u.user_name, \n");
        _sql.append("    sr.report_type, \n");
        _sql.append("    rr.report_set, \n");
        _sql.append("    sr.is_freq_report_flag, \n");
        _sql.append("    sr.org_obj_key \n");
        _sql.append("FROM shared_report sr \n");
        // An inner join, so a shared row whose parent_obj_key matches no res_report row in the
        // same company is left out.
        _sql.append("    JOIN res_report rr ON rr.company_key = sr.company_key AND rr.report_key = sr.parent_obj_key \n");
        _sql.append("    JOIN tm_user u ON u.company_key = sr.company_key AND u.user_key = rr.user_key AND u.user_status <> '").append("S").append("' \n");

        return _sql.toString();
    }

    /**
     * Same shape as part 1 but joined to mars_report. In a UNION the column names come from the
     * first SELECT, so when this follows part 1, mr.report_type in the twelfth position is
     * returned under part 1's report_set name.
     */
    private static String generateSelectSQLPart2()
    {
        StringBuilder _sql = new StringBuilder();

        _sql.append("SELECT sr.company_key, \n");
        _sql.append("    sr.report_key, \n");
        _sql.append("    sr.parent_obj_key, \n");
        _sql.append("    mr.report_name, \n");
        _sql.append("    mr.user_key as createdBy, \n");
        _sql.append("    u.user_id as createdByID, \n");
        _sql.append("    u.user_name as createdByName, \n");
        _sql.append("    sr.user_key, \n");
        _sql.append("    u.user_id as userID, \n");
        _sql.append("    u.user_name, \n");
        _sql.append("    sr.report_type, \n");
        _sql.append("    mr.report_type , \n");
        _sql.append("    sr.is_freq_report_flag, \n");
        _sql.append("    sr.org_obj_key \n");
        _sql.append("FROM shared_report sr \n");
        _sql.append("    JOIN mars_report mr ON mr.company_key = sr.company_key AND mr.report_key = sr.parent_obj_key \n");
        _sql.append("    JOIN tm_user u ON u.company_key = sr.company_key AND u.user_key = mr.user_key AND u.user_status <> '").append("S").append("' \n");

        return _sql.toString();
    }

    /**
     * Adds a second tm_user join, alias u2, on the recipient sr.user_key, so a shared row is kept
     * only when its recipient exists in the same company and does not have status 'S'. Because it
     * is a JOIN clause, it must be appended after a SELECT part and before the WHERE fragment.
     */
    private static String checkSharedReportUserKeyInnerJoinSQL()
    {
        StringBuilder _sql = new StringBuilder();

        _sql.append("    JOIN tm_user u2 ON u2.company_key = sr.company_key AND u2.user_key = sr.user_key AND u2.user_status <> '").append("S").append("' \n");

        return _sql.toString();
    }

    /**
     * Opens the WHERE clause with the report type filter, so every condition appended after it
     * must begin with AND. The int is written straight into the SQL text; for example, 8 gives
     * "WHERE sr.report_type = 8". Calling it twice within one SELECT part would produce two WHERE
     * keywords.
     */
    private static String restrictToSpecifiedReportTypeSQL(int reportType)
    {
        StringBuilder _sql = new StringBuilder();

        _sql.append("WHERE sr.report_type = ").append(reportType).append(" \n");

        return _sql.toString();
    }

    /**
     * Returns the shared rows given to one recipient across the three report types, requiring both
     * the creator and the recipient to exist and not have status 'S'. Type 0 is read only through
     * res_report, and types 1 and 8 only through mars_report, so a row of any other type is never
     * returned.
     */
    @Override
    public List<SharedReport> loadSharedReportsByUserKey(int companyKey, int userKey)
    {
        StringBuilder _sql = new StringBuilder();

        // Part 1 of UNION
        _sql.append(generateSelectSQLPart1());
        _sql.append(checkSharedReportUserKeyInnerJoinSQL());
        // Type 0 goes with the res_report SELECT; types 1 and 8 go with the mars_report SELECTs
        // below.
        _sql.append(restrictToSpecifiedReportTypeSQL(0));
        _sql.append("    AND sr.company_key = :companyKey \n");
        _sql.append("    AND sr.user_key = :userKey \n");

        // UNION rather than UNION ALL, so rows identical across all 14 columns appear only once.
        _sql.append("UNION \n");

        // Part 2 of UNION
        _sql.append(generateSelectSQLPart2());
        _sql.append(checkSharedReportUserKeyInnerJoinSQL());
        _sql.append(restrictToSpecifiedReportTypeSQL(1));
        _sql.append("    AND sr.company_key = :companyKey \n");
        _sql.append("    AND sr.user_key = :userKey \n");

        _sql.append("UNION \n");

        // Part 3 of UNION
        _sql.append(generateSelectSQLPart2());
        _sql.append(checkSharedReportUserKeyInnerJoinSQL());
        _sql.append(restrictToSpecifiedReportTypeSQL(8));
        _sql.append("    AND sr.company_key = :companyKey \n");
        _sql.append("    AND sr.user_key = :userKey \n");

        // Applies to the whole UNION result, not only to part 3; report_key resolves to the column
        // name from part 1.
        _sql.append("ORDER BY report_key");

        // The same :companyKey and :userKey values bind to every occurrence in all three parts.
        return getNamedParameterJdbcTemplate().query(
            _sql.toString(),
            new MapSqlParameterSource("companyKey", companyKey)
                .addValue("userKey", userKey),
            BeanPropertyRowMapper.newInstance(SharedReport.class));
    }

    @Override
    public List<SharedReport> loadSharedReportsByParentObjKey(int companyKey, int parentObjKey)
    {
        // Delegates with checkUserInSharedReport set to true, so the recipient join is added to
        // each part.
        return loadSharedReportsByParentObjKey(companyKey, parentObjKey, true);
    }

    @Override
    public List<SharedReport> loadSharedReportsByParentObjKey(int companyKey, int parentObjKey, boolean checkUserInSharedReport)
    {
        StringBuilder _sql = new StringBuilder();

        // Part 1 of UNION
        _sql.append(generateSelectSQLPart1());
        // When false, the u2 join is skipped, and rows whose recipient is missing or has status
        // 'S' are still returned, provided the creator passes the tm_user join.
        if (checkUserInSharedReport)
        {
            _sql.append(checkSharedReportUserKeyInnerJoinSQL());
        }
        // Appended after the optional join in every branch, so a JOIN always precedes the WHERE.
        _sql.append(restrictToSpecifiedReportTypeSQL(0));
        _sql.append("    AND sr.company_key = :companyKey \n");
        _sql.append("    AND sr.parent_obj_key = :parentObjKey \n");

        _sql.append("UNION \n");

        // Part 2 of UNION
        _sql.append(generateSelectSQLPart2());
        if (checkUserInSharedReport)
        {
            _sql.append(checkSharedReportUserKeyInnerJoinSQL());
        }
        _sql.append(restrictToSpecifiedReportTypeSQL(1));
        _sql.append("    AND sr.company_key = :companyKey \n");
        _sql.append("    AND sr.parent_obj_key = :parentObjKey \n");

        _sql.append("UNION \n");

        // Part 3 of UNION
        _sql.append(generateSelectSQLPart2());
        if (checkUserInSharedReport)
        {
            _sql.append(checkSharedReportUserKeyInnerJoinSQL());
        }
        _sql.append(restrictToSpecifiedReportTypeSQL(8));
        _sql.append("    AND sr.company_key = :companyKey \n");
        _sql.append("    AND sr.parent_obj_key = :parentObjKey \n");

        _sql.append("ORDER BY report_key");

        return getNamedParameterJdbcTemplate().query(
            _sql.toString(),
            new MapSqlParameterSource("companyKey", companyKey)
                .addValue("parentObjKey", parentObjKey),
            BeanPropertyRowMapper.newInstance(SharedReport.class));
    }

    /**
     * Fetches one shared row by its own report_key, using the same three-part UNION with the
     * recipient join. queryForObject expects exactly one row: with Spring's JdbcTemplate family,
     * zero rows raise EmptyResultDataAccessException (for example, when the creator or recipient
     * has status 'S') and more than one row raises IncorrectResultSizeDataAccessException.
     */
    @Override
    public SharedReport loadSharedReportBySharedReportKey(int companyKey, int reportKey)
    {
        StringBuilder _sql = new StringBuilder();

        // Part 1 of UNION
        _sql.append(generateSelectSQLPart1());
        _sql.append(checkSharedReportUserKeyInnerJoinSQL());
        _sql.append(restrictToSpecifiedReportTypeSQL(0));
        _sql.append("    AND sr.company_key = :companyKey \n");
        _sql.append("    AND sr.report_key = :reportKey \n");

        _sql.append("UNION \n");

        // Part 2 of UNION
        _sql.append(generateSelectSQLPart2());
        _sql.append(checkSharedReportUserKeyInnerJoinSQL());
        _sql.append(restrictToSpecifiedReportTypeSQL(1));
        _sql.append("    AND sr.company_key = :companyKey \n");
        _sql.append("    AND sr.report_key = :reportKey \n");

        _sql.append("UNION \n");

        // Part 3 of UNION
        _sql.append(generateSelectSQLPart2());
        _sql.append(checkSharedReportUserKeyInnerJoinSQL());
        _sql.append(restrictToSpecifiedReportTypeSQL(8));
        _sql.append("    AND sr.company_key = :companyKey \n");
        // No ORDER BY, since a single row is expected.
        _sql.append("    AND sr.report_key = :reportKey");

        return (SharedReport)getNamedParameterJdbcTemplate().queryForObject(
            _sql.toString(),
            new MapSqlParameterSource("companyKey", companyKey)
                .addValue("reportKey", reportKey),
            BeanPropertyRowMapper.newInstance(SharedReport.class));
    }

    /**
     * Inserts one shared row from the given keys. is_freq_report_flag is not in the column list,
     * so the new row takes whatever the table supplies for it. Nothing checks that the parent
     * report or the users exist, so a row can be written that the UNION readers later filter out.
     */
    @Override
    public void createSharedReport(int companyKey, int reportKey, int parentObjKey, int userKey, int reportType, int orgObjKey)
    {
        StringBuilder _sql = new StringBuilder();

        _sql.append("INSERT INTO shared_report( \n");
        _sql.append("    company_key, \n");
        _sql.append("    report_key, \n");
        _sql.append("    parent_obj_key, \n");
        _sql.append("    user_key, \n");
        _sql.append("    report_type, \n");
        _sql.append("    org_obj_key \n");
        _sql.append(") VALUES ( \n");
        _sql.append("    :companyKey, \n");
        _sql.append("    :reportKey, \n");
        _sql.append("    :parentObjKey, \n");
        _sql.append("    :userKey, \n");
        _sql.append("    :reportType, \n");
        _sql.append("    :orgObjKey \n");
        _sql.append(")");

        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
            .addValue("reportKey", reportKey)
            .addValue("parentObjKey", parentObjKey)
            .addValue("userKey", userKey)
            .addValue("reportType", reportType)
            .addValue("orgObjKey", orgObjKey);

        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Removes the shared row with this report_key in the company; if nothing matches, nothing is
     * deleted and no error is raised, because the update count is discarded.
     */
    @Override
    public void deleteSharedReport(int companyKey, int reportKey)
    {
        StringBuilder _sql = new StringBuilder();

        _sql.append("DELETE FROM shared_report \n");
        _sql.append("WHERE company_key = :companyKey \n");
        _sql.append("    AND report_key = :reportKey");

        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
            .addValue("reportKey", reportKey);

        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Removes the share of one parent report to one recipient; if several rows match, every one of
     * them is deleted.
     */
    @Override
    public void deleteSharedReportByUserKeyAndParentKey(int companyKey, int userKey, int parentObjKey)
    {
        StringBuilder _sql = new StringBuilder();

        _sql.append("DELETE FROM shared_report \n");
        _sql.append("WHERE company_key = :companyKey \n");
        _sql.append("    AND user_key = :userKey \n");
        _sql.append("    AND parent_obj_key = :parentObjKey");

        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
            .addValue("userKey", userKey)
            .addValue("parentObjKey", parentObjKey);

        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Removes every share of one parent report in the company, whatever its recipient or
     * org_obj_key.
     */
    @Override
    public void deleteSharedReportsByParentObjKey(int companyKey, int parentObjKey)
    {
        StringBuilder _sql = new StringBuilder();

        _sql.append("DELETE FROM shared_report \n");
        _sql.append("WHERE company_key = :companyKey \n");
        _sql.append("    AND parent_obj_key = :parentObjKey");

        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
            .addValue("parentObjKey", parentObjKey);

        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Removes the shares of one parent report that came through one org_obj_key.
     */
    @Override
    public void deleteSharedReportsByOrgObjKey(int companyKey, int parentObjKey, int orgObjKey)
    {
        // A negative orgObjKey, for example -1, makes the method return without running any SQL; 0
        // and above are used as given.
        if (orgObjKey >= 0)
        {
            StringBuilder _sql = new StringBuilder();

            _sql.append("DELETE FROM shared_report \n");
            _sql.append("WHERE company_key = :companyKey \n");
            _sql.append("    AND parent_obj_key = :parentObjKey \n");
            _sql.append("    AND org_obj_key = :orgObjKey");

            SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
                .addValue("parentObjKey", parentObjKey)
                .addValue("orgObjKey", orgObjKey);

            getNamedParameterJdbcTemplate().update(_sql.toString(), params);
        }
    }

    /**
     * Same as loadSharedReportsByUserKey, but each part keeps only rows whose flag equals 'Y'.
     * There is no ORDER BY, so the list comes back in whatever order the database produces.
     */
    @Override
    public List<SharedReport> loadFreqSharedReportByUser(int companyKey, int userKey)
    {
        StringBuilder _sql = new StringBuilder();

        // Part 1 of UNION
        _sql.append(generateSelectSQLPart1());
        _sql.append(checkSharedReportUserKeyInnerJoinSQL());
        _sql.append(restrictToSpecifiedReportTypeSQL(0));
        _sql.append("    AND sr.company_key = :companyKey \n");
        _sql.append("    AND sr.user_key = :userKey \n");
        // Rows holding 'N', any other value or NULL fail this equality test and are excluded.
        _sql.append("    AND is_freq_report_flag = '").append("Y").append("' \n");

        _sql.append("UNION \n");

        // Part 2 of UNION
        _sql.append(generateSelectSQLPart2());
        _sql.append(checkSharedReportUserKeyInnerJoinSQL());
        _sql.append(restrictToSpecifiedReportTypeSQL(1));
        _sql.append("    AND sr.company_key = :companyKey \n");
        _sql.append("    AND sr.user_key = :userKey \n");
        _sql.append("    AND is_freq_report_flag = '").append("Y").append("' \n");

        _sql.append("UNION \n");

        // Part 3 of UNION
        _sql.append(generateSelectSQLPart2());
        _sql.append(checkSharedReportUserKeyInnerJoinSQL());
        _sql.append(restrictToSpecifiedReportTypeSQL(8));
        _sql.append("    AND sr.company_key = :companyKey \n");
        _sql.append("    AND sr.user_key = :userKey \n");
        _sql.append("    AND is_freq_report_flag = '").append("Y").append("'");

        return getNamedParameterJdbcTemplate().query(
            _sql.toString(),
            new MapSqlParameterSource("companyKey", companyKey)
                .addValue("userKey", userKey),
            BeanPropertyRowMapper.newInstance(SharedReport.class));
    }

    /**
     * Sets the flag to 'Y' on every row with this company and report_key, so
     * loadFreqSharedReportByUser returns it as long as its joins pass. Calling it again leaves the
     * row unchanged.
     */
    @Override
    public void createFreqReport(int companyKey, int reportKey)
    {
        StringBuilder _sql = new StringBuilder();

        _sql.append("UPDATE shared_report SET \n");
        _sql.append("    is_freq_report_flag = '").append("Y").append("' \n");
        _sql.append("WHERE company_key = :companyKey \n");
        _sql.append("    AND report_key = :reportKey");

        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
            .addValue("reportKey", reportKey);

        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Sets the flag to 'N', which drops the row from loadFreqSharedReportByUser results without
     * deleting the share itself.
     */
    @Override
    public void deleteFreqReport(int companyKey, int reportKey)
    {
        StringBuilder _sql = new StringBuilder();

        _sql.append("UPDATE shared_report SET \n");
        _sql.append("    is_freq_report_flag = '").append("N").append("' \n");
        _sql.append("WHERE company_key = :companyKey \n");
        _sql.append("    AND report_key = :reportKey");

        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
            .addValue("reportKey", reportKey);

        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Returns shares made through one org_obj_key, using the builder parts' SQL written out inline
     * but with no u2 join. The recipient is therefore not checked: rows whose recipient is missing
     * or has status 'S' are kept, while the creator must still pass the tm_user join. The column
     * order matches the builders, so the UNION column names again come from part 1.
     */
    @Override
    public List<SharedReport> loadSharedReportsByOrgObjKey(int companyKey, int orgObjKey)
    {
        StringBuilder _sql = new StringBuilder();

        // Part 1 of UNION
        _sql.append("SELECT sr.company_key, \n");
        _sql.append("    sr.report_key, \n");
        _sql.append("    sr.parent_obj_key, \n");
        _sql.append("    rr.report_name, \n");
        _sql.append("    rr.user_key as createdBy, \n");
        _sql.append("    u.user_id as createdByID, \n");
        _sql.append("    u.user_name as createdByName, \n");
        _sql.append("    sr.user_key, \n");
        _sql.append("    u.user_id as userID, \n");
        _sql.append("    u.user_name, \n");
        _sql.append("    sr.report_type, \n");
        _sql.append("    rr.report_set, \n");
        _sql.append("    sr.is_freq_report_flag, \n");
        _sql.append("    sr.org_obj_key \n");
        _sql.append("FROM shared_report sr \n");
        _sql.append("    JOIN res_report rr ON rr.company_key = sr.company_key AND rr.report_key = sr.parent_obj_key \n");
        _sql.append("    JOIN tm_user u ON u.company_key = sr.company_key AND u.user_key = rr.user_key AND u.user_status <> 'S' \n");
        // These literal type values 0, 1 and 8 mirror the ones passed to
        // restrictToSpecifiedReportTypeSQL elsewhere; changing one set does not change the other.
        _sql.append("WHERE sr.report_type = 0 \n");
        _sql.append("    AND sr.company_key = :companyKey \n");
        _sql.append("    AND sr.org_obj_key = :orgObjKey \n");

        _sql.append("UNION \n");

        // Part 2 of UNION
        _sql.append("SELECT sr.company_key, \n");
        _sql.append("    sr.report_key, \n");
        _sql.append("    sr.parent_obj_key, \n");
        _sql.append("    mr.report_name, \n");
        _sql.append("    mr.user_key as createdBy, \n");
        _sql.append("    u.user_id as createdByID, \n");
        _sql.append("    u.user_name as createdByName, \n");
        _sql.append("    sr.user_key, \n");
        _sql.append("    u.user_id as userID, \n");
        _sql.append("    u.user_name, \n");
        _sql.append("    sr.report_type, \n");
        _sql.append("    mr.report_type , \n");
        _sql.append("    sr.is_freq_report_flag, \n");
        _sql.append("    sr.org_obj_key \n");
        _sql.append("FROM shared_report sr \n");
        _sql.append("    JOIN mars_report mr ON mr.company_key = sr.company_key AND mr.report_key = sr.parent_obj_key \n");
        _sql.append("    JOIN tm_user u ON u.company_key = sr.company_key AND u.user_key = mr.user_key AND u.user_status <> 'S' \n");
        _sql.append("WHERE sr.report_type = 1 \n");
        _sql.append("    AND sr.company_key = :companyKey \n");
        _sql.append("    AND sr.org_obj_key = :orgObjKey \n");

        _sql.append("UNION \n");

        // Part 3 of UNION
        _sql.append("SELECT sr.company_key, \n");
        _sql.append("    sr.report_key, \n");
        _sql.append("    sr.parent_obj_key, \n");
        _sql.append("    mr.report_name, \n");
        _sql.append("    mr.user_key as createdBy, \n");
        _sql.append("    u.user_id as createdByID, \n");
        _sql.append("    u.user_name as createdByName, \n");
        _sql.append("    sr.user_key, \n");
        _sql.append("    u.user_id as userID, \n");
        _sql.append("    u.user_name, \n");
        _sql.append("    sr.report_type, \n");
        _sql.append("    mr.report_type , \n");
        _sql.append("    sr.is_freq_report_flag, \n");
        _sql.append("    sr.org_obj_key \n");
        _sql.append("FROM shared_report sr \n");
        _sql.append("    JOIN mars_report mr ON mr.company_key = sr.company_key AND mr.report_key = sr.parent_obj_key \n");
        _sql.append("    JOIN tm_user u ON u.company_key = sr.company_key AND u.user_key = mr.user_key AND u.user_status <> 'S' \n");
        _sql.append("WHERE sr.report_type = 8 \n");
        _sql.append("    AND sr.company_key = :companyKey \n");
        _sql.append("    AND sr.org_obj_key = :orgObjKey \n");

        // Sorts the combined rows by report_key, as loadSharedReportsByUserKey and
        // loadSharedReportsByParentObjKey do.
        _sql.append("ORDER BY report_key");

        // Both named parameters are bound once and reused in all three parts.
        return getNamedParameterJdbcTemplate().query(
            _sql.toString(),
            new MapSqlParameterSource("companyKey", companyKey)
            .addValue("orgObjKey", orgObjKey),
            BeanPropertyRowMapper.newInstance(SharedReport.class));
    }
}

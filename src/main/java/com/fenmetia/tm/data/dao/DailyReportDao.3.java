package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.tm.data.DailyReportHumanResource;
import com.fenmetia.tm.data.DailyReportHumanResourceSetting;
import com.fenmetia.tm.data.dao.mapper.BeanPropertyRowMapper;
import java.util.List;
import java.util.Objects;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * Data access for daily report contractors, human resource usage and per-root human resource
 * settings. All SQL goes through the named-parameter template from DaoBase.
 */
@Repository
public class DailyReportDao extends DaoBase implements DailyReportDaoIF {

	/**
	 * Removes the contractor rows of one org under the given company and root.
	 */
	@Override
	public void deleteDailyReportContractor(int companyKey, int rootObjKey, int orgObjKey) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" DELETE FROM daily_report_contractor \n");
		_sql.append("        WHERE company_key = :companyKey \n");
		_sql.append("            AND root_obj_key = :rootObjKey \n");
		_sql.append("            AND org_obj_key = :orgObjKey");
		SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey).addValue("rootObjKey", rootObjKey).addValue("orgObjKey", orgObjKey);
		// requireNonNull makes a missing template fail here with a NullPointerException instead of
		// later.
		Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
	}

	/**
	 * Stored usage rows of one report, each with its setting data, ordered by the setting's
	 * seq_no.
	 */
	@Override
	public List<DailyReportHumanResource> loadDailyReportHumanResources(int dailyReportKey) {
		StringBuilder _sql = new StringBuilder();
		_sql.append("SELECT drhr.daily_report_key, \n");

		_sql.append("    drhr.rc_obj_key, \n");
		_sql.append("    rc.name as rcName, \n");

		_sql.append("    drhr.sl_obj_key, \n");
		_sql.append("    sl.name, \n");

		_sql.append("    drhs.hr_code, \n");
		_sql.append("    drhs.hr_unit, \n");
		_sql.append("    drhs.seq_no, \n");

		_sql.append("    drhr.usage_amount, \n");
		// Cumulative usage for this resource category and skill level pair: this report's amount
		// plus those of earlier reports in the same company, root and org whose parent_obj_key
		// equals root_obj_key. For example, earlier amounts 2 and 3 and a current amount of 4 give
		// 9. A report matching both branches is still counted once.
		_sql.append("    (SELECT SUM(subdrhr.usage_amount) \n");
		_sql.append("        FROM daily_report_human_resource subdrhr \n");
		_sql.append("        WHERE (subdrhr.daily_report_key = drhr.daily_report_key OR subdrhr.daily_report_key IN ( \n");
		_sql.append("            SELECT subdr.daily_report_key \n");
		_sql.append("            FROM daily_report subdr \n");
		_sql.append("            WHERE subdr.company_key = dr.company_key \n");
		_sql.append("            AND subdr.root_obj_key = dr.root_obj_key \n");
		_sql.append("            AND subdr.parent_obj_key = subdr.root_obj_key \n");
		// The strict "<" keeps same-day reports other than this one out of the total.
		_sql.append("            AND subdr.report_date < dr.report_date \n");
		_sql.append("            AND subdr.org_obj_key = dr.org_obj_key \n");
		_sql.append("            )) \n");
		_sql.append("        AND subdrhr.rc_obj_key = drhr.rc_obj_key \n");
		_sql.append("        AND subdrhr.sl_obj_key = drhr.sl_obj_key) as totalUsageAmount, \n");

		_sql.append("    'N' as isDummyData \n");

		_sql.append("FROM daily_report_human_resource drhr \n");
		// Keys of zero or below mean no category; those rows stay, with a null name, as do rows
		// whose category is archived.
		_sql.append("    LEFT JOIN res_category rc ON (drhr.rc_obj_key > 0 AND rc.rc_obj_key = drhr.rc_obj_key AND rc.is_archived_flag = 'N') \n");
		_sql.append("    LEFT JOIN skill_level sl ON (drhr.sl_obj_key > 0 AND sl.sl_obj_key = drhr.sl_obj_key) \n");
		_sql.append("    LEFT JOIN daily_report dr ON (dr.daily_report_key = drhr.daily_report_key) \n");
		// Comma join with the settings table; the WHERE clause supplies its join condition, and
		// usage rows with no matching setting are dropped.
		_sql.append("        , daily_report_hr_setting drhs \n");
		
		_sql.append("WHERE drhr.daily_report_key = :dailyReportKey \n");
		// Filtering on dr columns here drops any usage row whose report is missing, even though dr
		// is left-joined.
		_sql.append("    AND (drhs.company_key = dr.company_key AND drhs.root_obj_key = dr.root_obj_key AND drhs.rc_obj_key = drhr.rc_obj_key AND drhs.sl_obj_key = drhr.sl_obj_key) \n");
		_sql.append("ORDER BY drhs.seq_no");
		return Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(_sql.toString(), new MapSqlParameterSource("dailyReportKey", dailyReportKey), BeanPropertyRowMapper
				.newInstance(DailyReportHumanResource.class));
	}

	/**
	 * Batch form of the single-key load. Rows of different reports sharing a seq_no have no fixed
	 * order between them.
	 */
	@Override
	public List<DailyReportHumanResource> loadDailyReportHumanResources(Literal dailyReportKeys) {
		StringBuilder _sql = new StringBuilder();
		_sql.append("SELECT drhr.daily_report_key, \n");

		_sql.append("    drhr.rc_obj_key, \n");
		_sql.append("    rc.name as rcName, \n");

		_sql.append("    drhr.sl_obj_key, \n");
		_sql.append("    sl.name, \n");

		_sql.append("    drhs.hr_code, \n");
		_sql.append("    drhs.hr_unit, \n");
		_sql.append("    drhs.seq_no, \n");

		_sql.append("    drhr.usage_amount, \n");
		// Same cumulative total as the single-key query, computed separately for each report in
		// the list.
		_sql.append("    (SELECT SUM(subdrhr.usage_amount) \n");
		_sql.append("        FROM daily_report_human_resource subdrhr \n");
		_sql.append("        WHERE (subdrhr.daily_report_key = drhr.daily_report_key OR subdrhr.daily_report_key IN ( \n");
		_sql.append("            SELECT subdr.daily_report_key \n");
		_sql.append("            FROM daily_report subdr \n");
		_sql.append("            WHERE subdr.company_key = dr.company_key \n");
		_sql.append("            AND subdr.root_obj_key = dr.root_obj_key \n");
		_sql.append("            AND subdr.parent_obj_key = subdr.root_obj_key \n");
		_sql.append("            AND subdr.report_date < dr.report_date \n");
		_sql.append("            AND subdr.org_obj_key = dr.org_obj_key \n");
		_sql.append("            )) \n");
		_sql.append("        AND subdrhr.rc_obj_key = drhr.rc_obj_key \n");
		_sql.append("        AND subdrhr.sl_obj_key = drhr.sl_obj_key) as totalUsageAmount, \n");

		_sql.append("    'N' as isDummyData \n");

		_sql.append("FROM daily_report_human_resource drhr \n");
		_sql.append("    LEFT JOIN res_category rc ON (drhr.rc_obj_key > 0 AND rc.rc_obj_key = drhr.rc_obj_key AND rc.is_archived_flag = 'N') \n");
		_sql.append("    LEFT JOIN skill_level sl ON (drhr.sl_obj_key > 0 AND sl.sl_obj_key = drhr.sl_obj_key) \n");
		_sql.append("    LEFT JOIN daily_report dr ON (dr.daily_report_key = drhr.daily_report_key) \n");
		_sql.append("        , daily_report_hr_setting drhs \n");
		
		// The keys are inlined as text, so the parameter source below stays empty. A null argument
		// leaves the parentheses empty.
		_sql.append("WHERE drhr.daily_report_key IN (");
		if (dailyReportKeys != null) {
			_sql.append(dailyReportKeys);
		}
		_sql.append(") \n");
		_sql.append("    AND (drhs.company_key = dr.company_key AND drhs.root_obj_key = dr.root_obj_key AND drhs.rc_obj_key = drhr.rc_obj_key AND drhs.sl_obj_key = drhr.sl_obj_key) \n");
		_sql.append("ORDER BY drhs.seq_no");
		return Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(_sql.toString(), new MapSqlParameterSource(), BeanPropertyRowMapper
				.newInstance(DailyReportHumanResource.class));
	}

	/**
	 * One row per setting of the report's company and root, whether or not usage was recorded.
	 * Unrecorded ones carry a null usage_amount and isDummyData set.
	 */
	@Override
	public List<DailyReportHumanResource> loadDailyReportHumanResourcesIncludeDummyData(int dailyReportKey) {
		StringBuilder _sql = new StringBuilder();
		_sql.append("SELECT dr.daily_report_key, \n");

		_sql.append("    drhs.rc_obj_key, \n");
		_sql.append("    rc.name as rcName, \n");

		_sql.append("    drhs.sl_obj_key, \n");
		_sql.append("    sl.name as slName, \n");

		_sql.append("    drhs.hr_code, \n");
		_sql.append("    drhs.hr_unit, \n");
		_sql.append("    drhs.seq_no, \n");

		_sql.append("    drhr.usage_amount, \n");
		// Correlated on drhs rather than drhr, so setting rows with no stored usage still get the
		// running total from earlier reports.
		_sql.append("    (SELECT SUM(subdrhr.usage_amount) \n");
		_sql.append("        FROM daily_report_human_resource subdrhr \n");
		_sql.append("        WHERE (subdrhr.daily_report_key = dr.daily_report_key OR subdrhr.daily_report_key IN ( \n");
		_sql.append("            SELECT subdr.daily_report_key \n");
		_sql.append("            FROM daily_report subdr \n");
		_sql.append("            WHERE subdr.company_key = dr.company_key \n");
		_sql.append("            AND subdr.root_obj_key = dr.root_obj_key \n");
		_sql.append("            AND subdr.parent_obj_key = subdr.root_obj_key \n");
		_sql.append("            AND subdr.report_date < dr.report_date \n");
		_sql.append("            AND subdr.org_obj_key = dr.org_obj_key \n");
		_sql.append("            )) \n");
		_sql.append("        AND subdrhr.rc_obj_key = drhs.rc_obj_key \n");
		_sql.append("        AND subdrhr.sl_obj_key = drhs.sl_obj_key) as totalUsageAmount, \n");

		// Row-level null test: true when the left join found no stored usage row, so the row comes
		// only from the setting.
		_sql.append("    (drhr IS NULL) as isDummyData \n");

		_sql.append("FROM daily_report_hr_setting drhs \n");
		_sql.append("    LEFT JOIN res_category rc ON (drhs.rc_obj_key > 0 AND rc.rc_obj_key = drhs.rc_obj_key AND rc.is_archived_flag = 'N') \n");
		_sql.append("    LEFT JOIN skill_level sl ON (drhs.sl_obj_key > 0 AND sl.sl_obj_key = drhs.sl_obj_key) \n");
		// Joined on the parameter, not on drhs, so the single report is attached to every setting
		// row. The WHERE on dr's keys then restricts settings to that report's company and root,
		// and an unknown key yields an empty list.
		_sql.append("    LEFT JOIN daily_report dr ON (dr.daily_report_key = :dailyReportKey) \n");
		_sql.append("    LEFT JOIN daily_report_human_resource drhr ON (drhr.daily_report_key = dr.daily_report_key AND drhr.rc_obj_key = drhs.rc_obj_key AND drhr.sl_obj_key = drhs.sl_obj_key) \n");
		_sql.append("WHERE drhs.company_key = dr.company_key \n");
		_sql.append("    AND drhs.root_obj_key = dr.root_obj_key \n");
		_sql.append("ORDER BY drhs.seq_no");
		return Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(_sql.toString(), new MapSqlParameterSource("dailyReportKey", dailyReportKey), BeanPropertyRowMapper
				.newInstance(DailyReportHumanResource.class));
	}

	/**
	 * Adds one usage row. No check is made here for an existing row with the same report and pair.
	 */
	@Override
	public void createDailyReportHumanResource(int dailyReportKey, int rcObjKey, int slObjKey, double usageAmount) {
		StringBuilder _sql = new StringBuilder();
		_sql.append("INSERT INTO daily_report_human_resource( \n");
		_sql.append("    daily_report_key, \n");
		_sql.append("    rc_obj_key, \n");
		_sql.append("    sl_obj_key, \n");
		_sql.append("    usage_amount \n");
		_sql.append(") VALUES ( \n");
		_sql.append("    :dailyReportKey, \n");
		_sql.append("    :rcObjKey, \n");
		_sql.append("    :slObjKey, \n");
		_sql.append("    :usageAmount \n");
		_sql.append(")");
		SqlParameterSource params = new MapSqlParameterSource("dailyReportKey", dailyReportKey).addValue("rcObjKey", rcObjKey)
				.addValue("slObjKey", slObjKey).addValue("usageAmount", usageAmount);
		Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
	}

	/**
	 * Deletes every usage row of one report.
	 */
	@Override
	public void deleteDailyReportHumanResources(int dailyReportKey) {
		StringBuilder _sql = new StringBuilder();
		_sql.append("DELETE FROM daily_report_human_resource \n");
		_sql.append("WHERE daily_report_key = :dailyReportKey");
		SqlParameterSource params = new MapSqlParameterSource("dailyReportKey", dailyReportKey);
		Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
	}

	@Override
	public void deleteAllDailyReportHumanResources(int companyKey, int rootObjKey, int rcObjKey, int slObjKey) {
		StringBuilder _sql = new StringBuilder();
		_sql.append("DELETE FROM daily_report_human_resource \n");
		// Removes this pair's usage from every report of the company and root, not from a single
		// report.
		_sql.append("WHERE daily_report_key IN (SELECT daily_report_key FROM daily_report WHERE company_key = :companyKey AND root_obj_key = :rootObjKey) \n");
		_sql.append("    AND rc_obj_key = :rcObjKey \n");
		_sql.append("    AND sl_obj_key = :slObjKey");
		SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey).addValue("rootObjKey", rootObjKey).addValue("rcObjKey", rcObjKey)
				.addValue("slObjKey", slObjKey);
		Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
	}

	/**
	 * Copies all usage rows of the source report onto the target report, keeping pairs and
	 * amounts.
	 */
	@Override
	public void cloneDailyReportHumanResources(int srcDailyReportKey, int targetDailyReportKey) {
		StringBuilder _sql = new StringBuilder();
		_sql.append("INSERT INTO daily_report_human_resource( \n");
		_sql.append("    daily_report_key, \n");
		_sql.append("    rc_obj_key, \n");
		_sql.append("    sl_obj_key, \n");
		_sql.append("    usage_amount \n");
		// Rows already on the target are kept. A second call inserts the same set again unless a
		// key constraint rejects it.
		_sql.append(") ( SELECT \n");
		_sql.append("        :targetDailyReportKey, \n");
		_sql.append("        drhr.rc_obj_key, \n");
		_sql.append("        drhr.sl_obj_key, \n");
		_sql.append("        drhr.usage_amount \n");
		_sql.append("    FROM daily_report_human_resource drhr \n");
		_sql.append("    WHERE drhr.daily_report_key = :srcDailyReportKey \n");
		_sql.append(")");
		SqlParameterSource params = new MapSqlParameterSource("srcDailyReportKey", srcDailyReportKey)
				.addValue("targetDailyReportKey", targetDailyReportKey);
		Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
	}

	/**
	 * extraWhere may be null, in which case only the company, root and archived filters apply.
	 */
	@Override
	public List<DailyReportHumanResourceSetting> findDailyReportHumanResourceSettings(int companyKey, int rootObjKey, Literal extraWhere) {
		StringBuilder _sql = new StringBuilder();
		_sql.append("SELECT drhs.company_key, \n");
		_sql.append("    drhs.root_obj_key, \n");
		_sql.append("    drhs.rc_obj_key, \n");
		_sql.append("    rc.name AS rc_name , \n");
		_sql.append("    drhs.sl_obj_key, \n");
		_sql.append("    sl.name AS sl_name, \n");
		_sql.append("    drhs.hr_code, \n");
		_sql.append("    drhs.hr_unit, \n");
		_sql.append("    drhs.seq_no \n");
		_sql.append("FROM daily_report_hr_setting drhs \n");
		_sql.append("    LEFT JOIN res_category rc ON (drhs.rc_obj_key > 0 AND rc.rc_obj_key = drhs.rc_obj_key) \n");
		_sql.append("    LEFT JOIN skill_level sl ON (drhs.sl_obj_key > 0 AND sl.sl_obj_key = drhs.sl_obj_key) \n");
		_sql.append("WHERE drhs.company_key = :companyKey \n");
		_sql.append("    AND drhs.root_obj_key = :rootObjKey \n");
		// A setting is listed only if its category or its skill level is still unarchived; a row
		// with both keys at zero never appears.
		_sql.append("    AND ((drhs.rc_obj_key > 0 AND rc.is_archived_flag = 'N') OR (drhs.sl_obj_key > 0 AND sl.is_archived_flag = 'N')) \n");
		if (extraWhere != null) {
			// Appended raw after the fixed conditions, so the fragment must begin with a
			// connective such as AND.
			_sql.append(" ").append(extraWhere).append("\n");
		}
		_sql.append("ORDER BY drhs.seq_no, drhs.rc_obj_key, drhs.sl_obj_key");
		return Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(_sql.toString(), new MapSqlParameterSource("companyKey", companyKey).addValue("rootObjKey", rootObjKey),
				BeanPropertyRowMapper.newInstance(DailyReportHumanResourceSetting.class));
	}

	@Override
	public int countDailyReportHumanResourceSettings(int companyKey, int rootObjKey, Literal extraWhere) {
		StringBuilder _sql = new StringBuilder();
		_sql.append("SELECT count(1) \n");
		_sql.append("FROM daily_report_hr_setting drhs \n");
		_sql.append("WHERE drhs.company_key = :companyKey \n");
		_sql.append("    AND drhs.root_obj_key = :rootObjKey \n");
		// No archived filter here, so this count can exceed the size of the list from
		// findDailyReportHumanResourceSettings with the same arguments.
		if (extraWhere != null) {
			_sql.append(" ").append(extraWhere).append("\n");
		}
		// count(1) always returns exactly one row, so the result is never absent.
		return Objects.requireNonNull(getNamedParameterJdbcTemplate()).queryForObject(_sql.toString(), new MapSqlParameterSource("companyKey", companyKey)
				.addValue("rootObjKey", rootObjKey), Integer.class);
	}

	@Override
	public void cloneDailyReportHumanResourceSettings(int companyKey, int srcRootObjKey, int targetRootObjKey) {
		StringBuilder _sql = new StringBuilder();
		_sql.append("INSERT INTO daily_report_hr_setting( \n");
		_sql.append("    company_key, \n");
		_sql.append("    root_obj_key, \n");
		_sql.append("    rc_obj_key, \n");
		_sql.append("    sl_obj_key, \n");
		_sql.append("    hr_code, \n");
		_sql.append("    hr_unit, \n");
		_sql.append("    seq_no \n");
		_sql.append(") ( SELECT \n");
		_sql.append("        drhs.company_key, \n");
		// Company comes from the source row and only the root changes.
		_sql.append("        :targetRootObjKey, \n");
		_sql.append("        drhs.rc_obj_key, \n");
		_sql.append("        drhs.sl_obj_key, \n");
		_sql.append("        drhs.hr_code, \n");
		_sql.append("        drhs.hr_unit, \n");
		_sql.append("        drhs.seq_no \n");
		_sql.append("    FROM daily_report_hr_setting drhs \n");
		_sql.append("    LEFT JOIN res_category rc ON (drhs.rc_obj_key > 0 AND rc.rc_obj_key = drhs.rc_obj_key) \n");
		_sql.append("    LEFT JOIN skill_level sl ON (drhs.sl_obj_key > 0 AND sl.sl_obj_key = drhs.sl_obj_key) \n");
		_sql.append("    WHERE drhs.company_key = :companyKey \n");
		_sql.append("        AND drhs.root_obj_key = :srcRootObjKey \n");
		// Copies only the settings the find query would list; archived-only pairs are left behind.
		_sql.append("        AND ((drhs.rc_obj_key > 0 AND rc.is_archived_flag = 'N') OR (drhs.sl_obj_key > 0 AND sl.is_archived_flag = 'N')) \n");
		_sql.append(")");
		SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey).addValue("srcRootObjKey", srcRootObjKey)
				.addValue("targetRootObjKey", targetRootObjKey);
		Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
	}

	/**
	 * seq_no is stored as given; this method does not keep it unique or contiguous.
	 */
	@Override
	public void createDailyReportHumanResourceSetting(int companyKey, int rootObjKey, int rcObjKey, int slObjKey, String hrCode, String hrUnit, int seqNo) {
		StringBuilder _sql = new StringBuilder();
		_sql.append("INSERT INTO daily_report_hr_setting( \n");
		_sql.append("    company_key, \n");
		_sql.append("    root_obj_key, \n");
		_sql.append("    rc_obj_key, \n");
		_sql.append("    sl_obj_key, \n");
		_sql.append("    hr_code, \n");
		_sql.append("    hr_unit, \n");
		_sql.append("    seq_no \n");
		_sql.append(") VALUES ( \n");
		_sql.append("    :companyKey, \n");
		_sql.append("    :rootObjKey, \n");
		_sql.append("    :rcObjKey, \n");
		_sql.append("    :slObjKey, \n");
		_sql.append("    :hrCode, \n");
		_sql.append("    :hrUnit, \n");
		_sql.append("    :seqNo \n");
		_sql.append(")");
		SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey).addValue("rootObjKey", rootObjKey).addValue("rcObjKey", rcObjKey)
				.addValue("slObjKey", slObjKey).addValue("hrCode", hrCode).addValue("hrUnit", hrUnit).addValue("seqNo", seqNo);
		Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
	}

	/**
	 * Matches on all four key columns and leaves seq_no untouched. If no row matches, nothing
	 * changes and no error is raised.
	 */
	@Override
	public void updateDailyReportHumanResourceSetting(int companyKey, int rootObjKey, int rcObjKey, int slObjKey, String hrCode, String hrUnit) {
		StringBuilder _sql = new StringBuilder();
		_sql.append("UPDATE daily_report_hr_setting SET \n");
		_sql.append("    hr_code = :hrCode, \n");
		_sql.append("    hr_unit = :hrUnit \n");
		_sql.append("WHERE company_key = :companyKey \n");
		_sql.append("    AND root_obj_key = :rootObjKey \n");
		_sql.append("    AND rc_obj_key = :rcObjKey \n");
		_sql.append("    AND sl_obj_key = :slObjKey");
		SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey).addValue("rootObjKey", rootObjKey).addValue("rcObjKey", rcObjKey)
				.addValue("slObjKey", slObjKey).addValue("hrCode", hrCode).addValue("hrUnit", hrUnit);
		Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
	}
}

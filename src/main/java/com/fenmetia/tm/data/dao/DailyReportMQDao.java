/*
 * Subclass of DailyReportDao, registered as a Spring repository, that replaces three of its
 * queries with SQL using TOP row limiting and correlated subqueries and keeps the parent's other
 * methods. Each override builds its SQL in a StringBuilder, binds named parameters through the
 * inherited NamedParameterJdbcTemplate, and maps rows to beans by property name. The two
 * IncludeDummyData loaders list every configured human-resource or equipment setting for a
 * report's company and root object. They attach the report's own usage and a running total over
 * earlier reports. The contract version lookup picks the version in force on a report date.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.tm.data.DailyReportContractVersion;
import com.fenmetia.tm.data.DailyReportEquipmentCategory;
import com.fenmetia.tm.data.DailyReportHumanResource;
import com.fenmetia.tm.data.dao.mapper.BeanPropertyRowMapper;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class DailyReportMQDao extends DailyReportDao {

	private static Logger _cat = LoggerFactory.getLogger(DailyReportMQDao.class);

	public DailyReportMQDao() {
		setDbType(1);
	}

	/**
	 * Load daily report associated human resource with dummy data.
	 *
	 * @param dailyReportKey
	 * @return
	 */
	@Override
	public List<DailyReportHumanResource> loadDailyReportHumanResourcesIncludeDummyData(int dailyReportKey) {

		// Rows come from the settings table, so a setting with no usage row for the report still
		// appears, with a null usage_amount. If dailyReportKey matches no report, dr's columns are
		// null, the WHERE comparisons fail and the list is empty.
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
		// Running total for one resource category and skill level: this report's usage plus that
		// of every report with the same company, root object and org, dated strictly earlier,
		// whose parent_obj_key equals its root_obj_key. E.g. earlier reports with 3 and 2 and this
		// one with 4 give 9.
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
		_sql.append("    (SELECT case when exists (select daily_report_key from daily_report_human_resource) then 'Y' else 'N' end) as isDummyData \n");
		_sql.append("FROM daily_report_hr_setting drhs \n");
		// Archived categories are not joined, which leaves rcName null, but the setting row is
		// kept.
		_sql.append("    LEFT JOIN res_category rc ON (drhs.rc_obj_key > 0 AND rc.rc_obj_key = drhs.rc_obj_key AND rc.is_archived_flag = 'N') \n");
		_sql.append("    LEFT JOIN skill_level sl ON (drhs.sl_obj_key > 0 AND sl.sl_obj_key = drhs.sl_obj_key) \n");
		// The report is joined on its key alone; the WHERE clause then ties the settings to that
		// report's company and root object.
		_sql.append("    LEFT JOIN daily_report dr ON (dr.daily_report_key = :dailyReportKey) \n");
		_sql.append("    LEFT JOIN daily_report_human_resource drhr ON (drhr.daily_report_key = dr.daily_report_key AND drhr.rc_obj_key = drhs.rc_obj_key AND drhr.sl_obj_key = drhs.sl_obj_key) \n");
		_sql.append("WHERE drhs.company_key = dr.company_key \n");
		_sql.append("    AND drhs.root_obj_key = dr.root_obj_key \n");
		_sql.append("ORDER BY drhs.seq_no");

		// requireNonNull throws a NullPointerException here if the inherited template is unset,
		// rather than failing later inside the query.
		return Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(_sql.toString(), new MapSqlParameterSource("dailyReportKey", dailyReportKey), BeanPropertyRowMapper.newInstance(DailyReportHumanResource.class));

	}

	/**
	 * Load daily report work info.
	 *
	 * @param dailyReportKey
	 * @return
	 */
	@Override
	public List<DailyReportEquipmentCategory> loadDailyReportEquipmentCategoriesIncludeDummyData(int dailyReportKey) {

		StringBuilder _sql = new StringBuilder();

		_sql.append("SELECT dr.daily_report_key, \n");
		_sql.append("    dres.category_obj_key, \n");
		_sql.append("    ec.name as categoryName, \n");
		_sql.append("    dres.category_code, \n");
		_sql.append("    dres.category_unit, \n");
		_sql.append("    dres.seq_no, \n");
		_sql.append("    drec.usage_amount, \n");
		// This total matches on drec.daily_report_key, which is null when the report has no usage
		// row for the category. In that case the first OR branch never holds and only earlier
		// reports are summed.
		_sql.append("    (SELECT SUM(subdrec.usage_amount) \n");
		_sql.append("        FROM daily_report_equip_category subdrec \n");
		_sql.append("        WHERE (subdrec.daily_report_key = drec.daily_report_key OR subdrec.daily_report_key IN ( \n");
		_sql.append("            SELECT subdr.daily_report_key \n");
		_sql.append("            FROM daily_report subdr \n");
		_sql.append("            WHERE subdr.company_key = dr.company_key \n");
		_sql.append("            AND subdr.root_obj_key = dr.root_obj_key \n");
		_sql.append("            AND subdr.parent_obj_key = subdr.root_obj_key \n");
		_sql.append("            AND subdr.report_date < dr.report_date \n");
		_sql.append("            AND subdr.org_obj_key = dr.org_obj_key \n");
		_sql.append("            )) \n");
		_sql.append("        AND subdrec.category_obj_key = dres.category_obj_key) as totalUsageAmount, \n");
		_sql.append("    (SELECT case when exists (select daily_report_key from daily_report_equip_category) then 'Y' else 'N' end) as isDummyData \n");
		_sql.append("FROM daily_report_eq_setting dres \n");
		_sql.append("    LEFT JOIN equip_category ec ON (dres.category_obj_key > 0 AND ec.category_obj_key = dres.category_obj_key) \n");
		_sql.append("    LEFT JOIN daily_report dr ON (dr.daily_report_key = :dailyReportKey) \n");
		// The deleted flag sits in the join condition, so usage is attached only for categories
		// that are joined and not deleted; the setting row itself stays.
		_sql.append("    LEFT JOIN daily_report_equip_category drec ON (drec.daily_report_key = dr.daily_report_key AND drec.category_obj_key = dres.category_obj_key AND ec.is_deleted_flag = 'N') \n");
		_sql.append("WHERE dres.company_key = dr.company_key \n");
		_sql.append("    AND dres.root_obj_key = dr.root_obj_key \n");
		_sql.append("ORDER BY dres.seq_no");

		return Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(_sql.toString(), new MapSqlParameterSource("dailyReportKey", dailyReportKey), BeanPropertyRowMapper.newInstance(DailyReportEquipmentCategory.class));

	}

	@Override
	public Optional<DailyReportContractVersion> loadDailyReportContractVersionByReportDate(
		int companyKey,
		int projObjKey,
		int reportDate
	) {

		StringBuilder _sql = new StringBuilder();

		// Takes the highest version number whose start_date is on or before the report date. E.g.
		// version 1 starting at 100 and version 2 starting at 200 give version 1 for report date
		// 150 and version 2 for 250. A date before every start gives no row.
		_sql.append("SELECT TOP 1 \n");
		_sql.append(this.genDailyReportContractVersionAttrSQL());
		_sql.append(" FROM daily_report_contract_version \n");
		_sql.append("WHERE proj_obj_key = :projObjKey \n");
		_sql.append("  AND start_date <= :startDate \n");
		_sql.append("ORDER BY version desc \n");

		final List<DailyReportContractVersion> dailyReportContracts = Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(
			_sql.toString(),
			new MapSqlParameterSource()
				.addValue("companyKey", companyKey)
				.addValue("projObjKey", projObjKey)
				.addValue("startDate", reportDate),
			BeanPropertyRowMapper.newInstance(DailyReportContractVersion.class)
		);

		// The query returns at most one row, so findFirst turns no match into an empty Optional.
		return dailyReportContracts.stream().findFirst();

	}

}

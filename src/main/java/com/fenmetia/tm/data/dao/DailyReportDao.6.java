package com.fenmetia.tm.data.dao;
import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.tm.data.DailyReportAdditionalAttr;
import com.fenmetia.tm.data.DailyReportAttachment;
import com.fenmetia.tm.data.DailyReportContract;
import com.fenmetia.tm.data.DailyReportContractBase;
import com.fenmetia.tm.data.DailyReportModLog;
import com.fenmetia.tm.data.dao.mapper.BeanPropertyRowMapper;

import java.sql.Timestamp;
import java.util.List;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * Every statement in this DAO is fixed SQL text. Caller values reach the database only as named
 * parameters bound through the NamedParameterJdbcTemplate from DaoBase.
 */
@Repository
public class DailyReportDao extends DaoBase implements DailyReportDaoIF {

	/**
	 * Overwrites every attribute column of the row for this company and root object. Null getters
	 * therefore clear columns. If no row exists, zero rows are updated, and the count is not
	 * returned to the caller.
	 */
	@Override
	public void updateDailyReportAdditionalAttr(int companyKey, int rootObjKey, DailyReportAdditionalAttr attrs) {
		StringBuilder _sql = new StringBuilder();
		_sql.append("UPDATE daily_report_additional_attr SET \n");
		_sql.append("    report_note = :reportNote, \n");
		_sql.append("    weather_am_field = :weatherAmField, \n");
		_sql.append("    weather_pm_field = :weatherPmField, \n");
		_sql.append("    report_date_field = :reportDateField, \n");
		_sql.append("    contract_item_col = :contractItemCol, \n");
		_sql.append("    contract_usage_amount_col = :contractUsageAmountCol, \n");
		_sql.append("    contract_note_col = :contractNoteCol, \n");
		_sql.append("    mt_name_col = :mtNameCol, \n");
		_sql.append("    mt_usage_amount_col = :mtUsageAmountCol, \n");
		_sql.append("    mt_note_col = :mtNoteCol, \n");
		_sql.append("    hr_name_col = :hrNameCol, \n");
		_sql.append("    hr_usage_amount_col = :hrUsageAmountCol, \n");
		_sql.append("    eq_name_col = :eqNameCol, \n");
		_sql.append("    eq_usage_amount_col = :eqUsageAmountCol, \n");
		_sql.append("    table_title = :tableTitle, \n");
		_sql.append("    table_footer = :tableFooter, \n");
		_sql.append("    table_subtitle = :tableSubtitle, \n");
		_sql.append("    is_holiday_included = :isHolidayIncluded \n");
		_sql.append("WHERE company_key = :companyKey \n");
		_sql.append("    AND root_obj_key = :rootObjKey");

		// Each :name in the statement above needs a matching key here. A placeholder left without
		// a value makes the template throw before the update runs.
		SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
		        .addValue("rootObjKey", rootObjKey)
				.addValue("reportNote", attrs.getReportNote())
				.addValue("weatherAmField", attrs.getWeatherAmField())
				.addValue("weatherPmField", attrs.getWeatherPmField())
				.addValue("reportDateField", attrs.getReportDateField())
				.addValue("contractItemCol", attrs.getContractItemCol())
				.addValue("contractUsageAmountCol", attrs.getContractUsageAmountCol())
				.addValue("contractNoteCol", attrs.getContractNoteCol())
		        .addValue("mtNameCol", attrs.getMtNameCol())
				.addValue("mtUsageAmountCol", attrs.getMtUsageAmountCol())
				.addValue("mtNoteCol", attrs.getMtNoteCol())
				.addValue("hrNameCol", attrs.getHrNameCol())
				.addValue("hrUsageAmountCol", attrs.getHrUsageAmountCol())
				.addValue("eqNameCol", attrs.getEqNameCol())
				.addValue("eqUsageAmountCol", attrs.getEqUsageAmountCol())
                .addValue("tableTitle", attrs.getTableTitle())
                .addValue("tableFooter", attrs.getTableFooter())
                .addValue("tableSubtitle", attrs.getTableSubtitle())
				.addValue("isHolidayIncluded", attrs.getIsHolidayIncluded());

		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	@Override
	public void cloneDailyReportAdditionalAttr(int companyKey, int srcRootObjKey, int targetRootObjKey) {
		StringBuilder _sql = new StringBuilder();
		_sql.append("INSERT INTO daily_report_additional_attr( \n");
		_sql.append("    company_key, \n");
		_sql.append("    root_obj_key, \n");
		_sql.append("    report_note, \n");
		_sql.append("    weather_am_field, \n");
		_sql.append("    weather_pm_field, \n");
		_sql.append("    report_date_field, \n");
		_sql.append("    contract_item_col, \n");
		_sql.append("    contract_usage_amount_col, \n");
		_sql.append("    contract_note_col, \n");
		_sql.append("    mt_name_col, \n");
		_sql.append("    mt_usage_amount_col, \n");
		_sql.append("    mt_note_col, \n");
		_sql.append("    hr_name_col, \n");
		_sql.append("    hr_usage_amount_col, \n");
		_sql.append("    eq_name_col, \n");
		_sql.append("    eq_usage_amount_col, \n");
		_sql.append("    table_title, \n");
		_sql.append("    table_footer, \n");
		_sql.append("    table_subtitle, \n");
		_sql.append("    is_holiday_included \n");
		// This INSERT ... SELECT copies whatever rows match the source key. If the source has no
		// row, nothing is inserted and no error is raised. If several rows match, each is copied.
		// company_key is taken from the source row, which the WHERE clause pins to companyKey.
		_sql.append(") ( SELECT \n");
		_sql.append("        draa.company_key, \n");
		_sql.append("        :targetRootObjKey, \n");
		_sql.append("        draa.report_note, \n");
		_sql.append("        draa.weather_am_field, \n");
		_sql.append("        draa.weather_pm_field, \n");
		_sql.append("        draa.report_date_field, \n");
		_sql.append("        draa.contract_item_col, \n");
		_sql.append("        draa.contract_usage_amount_col, \n");
		_sql.append("        draa.contract_note_col, \n");
		_sql.append("        draa.mt_name_col, \n");
		_sql.append("        draa.mt_usage_amount_col, \n");
		_sql.append("        draa.mt_note_col, \n");
		_sql.append("        draa.hr_name_col, \n");
		_sql.append("        draa.hr_usage_amount_col, \n");
		_sql.append("        draa.eq_name_col, \n");
		_sql.append("        draa.eq_usage_amount_col, \n");
		_sql.append("        draa.table_title, \n");
		// These three pieces have no line break and rely on their leading spaces to keep the SQL
		// tokens apart. Trimming them would run the column names together.
		_sql.append("        draa.table_footer, ");
		_sql.append("        draa.table_subtitle, ");
		_sql.append("        draa.is_holiday_included ");
		_sql.append("    FROM daily_report_additional_attr draa \n");
		_sql.append("    WHERE draa.company_key = :companyKey \n");
		_sql.append("        AND draa.root_obj_key = :srcRootObjKey \n");
		_sql.append(")");

		SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
				.addValue("srcRootObjKey", srcRootObjKey)
				.addValue("targetRootObjKey", targetRootObjKey);

		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	@Override
	public List<DailyReportModLog> loadDailyReportModLogs(int dailyReportKey) {
		StringBuilder _sql = new StringBuilder();
		_sql.append("SELECT m.mod_log_key, \n");
		_sql.append("    m.daily_report_key, \n");
		_sql.append("    m.modified_at, \n");
		_sql.append("    m.modified_by, \n");
		_sql.append("    u.user_name AS modifiedByName, \n");
		_sql.append("    u.user_id AS modifiedById, \n");
		_sql.append("    m.reason \n");
		// The comma join is an inner join, so log rows whose modified_by has no tm_user row are
		// left out. The aliased user columns are what the row mapper receives, so renaming them
		// changes the mapped fields. Newest entries come first.
		_sql.append("FROM daily_report_mod_log m, tm_user u \n");
		_sql.append("WHERE m.daily_report_key = :dailyReportKey \n");
		_sql.append("    AND m.modified_by = u.user_key \n");
		_sql.append("ORDER BY m.modified_at DESC");

		SqlParameterSource params = new MapSqlParameterSource("dailyReportKey", dailyReportKey);

		return getNamedParameterJdbcTemplate().query(_sql.toString(), params,
				BeanPropertyRowMapper.newInstance(DailyReportModLog.class));
	}

	/**
	 * The caller supplies mod_log_key, which is not generated in this method. Reusing a key is
	 * left to whatever constraints the table has.
	 */
	@Override
	public void createDailyReportModLog(int companyKey, int modLogKey, int dailyReportKey,
			Timestamp modifiedAt, int modifiedBy, String reason) {
		StringBuilder _sql = new StringBuilder();
		_sql.append("INSERT INTO daily_report_mod_log( \n");
		_sql.append("    company_key, \n");
		_sql.append("    mod_log_key, \n");
		_sql.append("    daily_report_key, \n");
		_sql.append("    modified_at, \n");
		_sql.append("    modified_by, \n");
		_sql.append("    reason \n");
		_sql.append(") VALUES ( \n");
		_sql.append("    :companyKey, \n");
		_sql.append("    :modLogKey, \n");
		_sql.append("    :dailyReportKey, \n");
		_sql.append("    :modifiedAt, \n");
		_sql.append("    :modifiedBy, \n");
		_sql.append("    :reason \n");
		_sql.append(")");

		SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
				.addValue("modLogKey", modLogKey)
				.addValue("dailyReportKey", dailyReportKey)
				.addValue("modifiedAt", modifiedAt)
				.addValue("modifiedBy", modifiedBy)
				.addValue("reason", reason);

		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	@Override
	public DailyReportAttachment loadDailyReportAttachment(int attachObjKey) {
		StringBuilder _sql = new StringBuilder();
		_sql.append("SELECT a.attach_obj_key, \n");
		_sql.append("    a.parent_obj_key, \n");
		_sql.append("    a.created_at, \n");
		_sql.append("    a.created_by, \n");
		_sql.append("    u.user_id as createdByID, \n");
		_sql.append("    u.user_name as createdByName, \n");
		_sql.append("    a.file_size, \n");
		_sql.append("    a.app_long_data, \n");
		_sql.append("    a.app_short_data \n");
		_sql.append("FROM daily_report_attachment a, tm_user u \n");
		_sql.append("WHERE a.attach_obj_key = :attachObjKey \n");
		// Only attachments still flagged 'N' are returned. archiveDailyReportAttachement sets the
		// flag to 'Y'.
		_sql.append("    AND a.is_archived_flag = 'N' \n");
		_sql.append("    AND u.user_key = a.created_by");

		SqlParameterSource params = new MapSqlParameterSource("attachObjKey", attachObjKey);

		// Spring's queryForObject throws EmptyResultDataAccessException when no row matches. That
		// happens here when the attachment is archived, is missing, or its creator has no tm_user
		// row. A second matching row raises an incorrect-result-size error instead.
		return getNamedParameterJdbcTemplate().queryForObject(_sql.toString(), params,
				BeanPropertyRowMapper.newInstance(DailyReportAttachment.class));
	}

	@Override
	public List<DailyReportAttachment> loadDailyReportAttachments(int parentObjKey) {
		StringBuilder _sql = new StringBuilder();
		_sql.append("SELECT a.attach_obj_key, \n");
		_sql.append("    a.parent_obj_key, \n");
		_sql.append("    a.created_at, \n");
		_sql.append("    a.created_by, \n");
		_sql.append("    u.user_id as createdByID, \n");
		_sql.append("    u.user_name as createdByName, \n");
		_sql.append("    a.file_size, \n");
		_sql.append("    a.app_long_data, \n");
		_sql.append("    a.app_short_data \n");
		_sql.append("FROM daily_report_attachment a, tm_user u \n");
		_sql.append("WHERE a.parent_obj_key = :parentObjKey \n");
		// Same filters as the single-attachment load. An empty list, not an error, comes back when
		// nothing matches. Attachments whose creator has no tm_user row are dropped by the join.
		_sql.append("    AND a.is_archived_flag = 'N' \n");
		_sql.append("    AND u.user_key = a.created_by");

		SqlParameterSource params = new MapSqlParameterSource("parentObjKey", parentObjKey);

		return getNamedParameterJdbcTemplate().query(_sql.toString(), params,
				BeanPropertyRowMapper.newInstance(DailyReportAttachment.class));
	}

	/**
	 * The caller chooses is_archived_flag. The load methods return only rows stored with exactly
	 * 'N', so any other value makes the attachment invisible to them.
	 */
	@Override
	public void createDailyReportAttachment(int companyKey, int attachObjKey, int parentObjKey,
			Timestamp createdAt, int createdBy, int fileSize,
			String appLongData, String appShortData, String isArchivedFlag) {
		StringBuilder _sql = new StringBuilder();
		_sql.append("INSERT INTO daily_report_attachment( \n");
		_sql.append("    company_key, \n");
		_sql.append("    attach_obj_key, \n");
		_sql.append("    parent_obj_key, \n");
		_sql.append("    created_at, \n");
		_sql.append("    created_by, \n");
		_sql.append("    file_size, \n");
		_sql.append("    app_long_data, \n");
		_sql.append("    app_short_data, \n");
		_sql.append("    is_archived_flag \n");
		_sql.append(") VALUES ( \n");
		_sql.append("    :companyKey, \n");
		_sql.append("    :attachObjKey, \n");
		_sql.append("    :parentObjKey, \n");
		_sql.append("    :createdAt, \n");
		_sql.append("    :createdBy, \n");
		_sql.append("    :fileSize, \n");
		_sql.append("    :appLongData, \n");
		_sql.append("    :appShortData, \n");
		_sql.append("    :isArchivedFlag \n");
		_sql.append(")");

		SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
				.addValue("attachObjKey", attachObjKey)
				.addValue("parentObjKey", parentObjKey)
				.addValue("createdAt", createdAt)
				.addValue("createdBy", createdBy)
				.addValue("fileSize", fileSize)
				.addValue("appLongData", appLongData)
				.addValue("appShortData", appShortData)
				.addValue("isArchivedFlag", isArchivedFlag);

		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	/**
	 * Archiving only flips the flag to 'Y', and the row stays in the table. The two load methods
	 * then no longer return it. The match is on attach_obj_key alone, with no company filter. An
	 * unknown key updates nothing.
	 */
	@Override
	public void archiveDailyReportAttachement(int attachObjKey) {
		StringBuilder _sql = new StringBuilder();
		_sql.append("UPDATE daily_report_attachment \n");
		_sql.append("SET is_archived_flag = 'Y' \n");
		_sql.append("WHERE attach_obj_key = :attachObjKey");

		SqlParameterSource params = new MapSqlParameterSource("attachObjKey", attachObjKey);

		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	/**
	 * Inserts one contract line. contractQuantity and unitPrice are boxed Doubles, so a null is
	 * bound as SQL NULL. Each version value keeps its own set of lines, since every read here
	 * filters on version.
	 */
	@Override	
	public void createDailyReportContract(int companyKey, int rootObjKey, String independenceNumber, String combinationNumber, String item, String unit, Double contractQuantity, Double unitPrice,
			int numberRule, int numberLevel, int id, int parentId, int version) {
		StringBuilder _sql = new StringBuilder();
		_sql.append("INSERT INTO daily_report_contract( \n");
		_sql.append("    company_key, \n");
		_sql.append("    proj_obj_key, \n");
		_sql.append("    independence_number, \n");
		_sql.append("    combination_number, \n");
		_sql.append("    item, \n");
		_sql.append("    unit, \n");
		_sql.append("    contract_quantity, \n");
		_sql.append("    unit_price, \n");
		_sql.append("    id, \n");
		_sql.append("    parent_id, \n");
		_sql.append("    number_rule, \n");
		_sql.append("    number_level, \n");
		// The seq_no column is filled from the same :id parameter, so no separate seqNo value is
		// bound. The named-parameter template substitutes every occurrence of :id. As a result,
		// the seq_no ordering in the find and load queries follows id order for rows written here.
		_sql.append("    seq_no, \n");
		_sql.append("    version \n");
		_sql.append(") VALUES ( \n");
		_sql.append("    :companyKey, \n");
		// The caller's rootObjKey is stored in proj_obj_key. This is the same key that
		// findDailyReportContract and loadDailyReportContract take as projObjKey.
		_sql.append("    :rootObjKey, \n");
		_sql.append("    :independenceNumber, \n");
		_sql.append("    :combinationNumber, \n");
		_sql.append("    :item, \n");
		_sql.append("    :unit, \n");
		_sql.append("    :contractQuantity, \n");
		_sql.append("    :unitPrice, \n");
		_sql.append("    :id, \n");
		_sql.append("    :parentId, \n");
		_sql.append("    :numberRule, \n");
		_sql.append("    :numberLevel, \n");
		// seq_no takes the id value
		_sql.append("    :id, \n");
		_sql.append("    :version  \n");
		_sql.append(")");

		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey)
				.addValue("rootObjKey", rootObjKey)
				.addValue("independenceNumber", independenceNumber)
				.addValue("combinationNumber", combinationNumber)
				.addValue("item", item)
				.addValue("unit", unit)
				.addValue("contractQuantity", contractQuantity)
				.addValue("unitPrice", unitPrice)
				.addValue("id", id)
				.addValue("parentId", parentId)
				.addValue("numberRule", numberRule)
				.addValue("numberLevel", numberLevel)
				.addValue("version", version);

		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	@Override
	public Integer countDailyReportContract(int companyKey, int rootObjKey, int version) {

		StringBuilder _sql = new StringBuilder();
		// This returns 1 or 0, never a row count, because EXISTS stops at the first matching row.
		// Callers learn only whether any contract line exists for this project and version, not
		// how many.
		_sql.append("SELECT CASE WHEN EXISTS \n");
		_sql.append("  (SELECT 1 FROM daily_report_contract a \n");
		_sql.append("    WHERE a.company_key = :companyKey \n");
		_sql.append("      AND a.proj_obj_key = :rootObjKey \n");
		_sql.append("      AND a.version = :version ) \n");
		_sql.append("THEN 1 ELSE 0 END \n");

		SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
				.addValue("rootObjKey", rootObjKey)
				.addValue("version", version);

		return getNamedParameterJdbcTemplate().queryForObject(_sql.toString(), params, Integer.class);
	}

	@Override
	public List<DailyReportContractBase> findDailyReportContract(int companyKey, int projObjKey, int version, Literal extraWhere) {
		StringBuilder _sql = new StringBuilder();
		_sql.append("SELECT\ta.company_key, \n");
		_sql.append("    a.proj_obj_key, \n");
		_sql.append("    a.independence_number, \n");
		_sql.append("    a.combination_number, \n");
		_sql.append("    a.item, \n");
		_sql.append("    a.unit, \n");
		_sql.append("    a.contract_quantity, \n");
		_sql.append("    a.unit_price, \n");
		_sql.append("    a.id, \n");
		_sql.append("    a.parent_id, \n");
		_sql.append("    a.number_rule, \n");
		_sql.append("    a.number_level, \n");
		_sql.append("    a.seq_no, \n");
		_sql.append("    a.version \n");
		_sql.append(" FROM daily_report_contract a \n");
		_sql.append("WHERE a.company_key = :companyKey \n");
		_sql.append("  AND a.proj_obj_key = :projObjKey \n");
		_sql.append("  AND a.version = :version \n");
		// Rows come back in seq_no order, which for lines written by createDailyReportContract is
		// their id order.
		_sql.append("ORDER BY seq_no ASC");

		SqlParameterSource params = new MapSqlParameterSource().addValue("companyKey", companyKey)
				.addValue("projObjKey", projObjKey)
				.addValue("version", version);

		return getNamedParameterJdbcTemplate().query(_sql.toString(), params,
				BeanPropertyRowMapper.newInstance(DailyReportContractBase.class));
	}

	/**
	 * Same filter and order as findDailyReportContract, but without the table alias. Rows are
	 * mapped to DailyReportContract rather than DailyReportContractBase.
	 */
	@Override
	public List<DailyReportContract> loadDailyReportContract(int companyKey, int projObjKey, int version) {
		StringBuilder _sql = new StringBuilder();
		_sql.append("SELECT\tcompany_key, \n");
		_sql.append("    proj_obj_key, \n");
		_sql.append("    independence_number, \n");
		_sql.append("    combination_number, \n");
		_sql.append("    item, \n");
		_sql.append("    unit, \n");
		_sql.append("    contract_quantity, \n");
		_sql.append("    unit_price, \n");
		_sql.append("    id, \n");
		_sql.append("    parent_id, \n");
		_sql.append("    number_rule, \n");
		_sql.append("    number_level, \n");
		_sql.append("    seq_no, \n");
		_sql.append("    version \n");
		_sql.append("FROM daily_report_contract \n");
		_sql.append("WHERE company_key = :companyKey \n");
		_sql.append("  AND proj_obj_key = :projObjKey \n");
		_sql.append("  AND version = :version \n");
		_sql.append("ORDER BY seq_no ASC");

		SqlParameterSource params = new MapSqlParameterSource().addValue("companyKey", companyKey)
				.addValue("projObjKey", projObjKey)
				.addValue("version", version);

		return getNamedParameterJdbcTemplate().query(_sql.toString(), params,
				BeanPropertyRowMapper.newInstance(DailyReportContract.class));
	}

}

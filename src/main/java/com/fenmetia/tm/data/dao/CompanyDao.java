/*
 * Reads and writes rows of the company table through the NamedParameterJdbcTemplate that DaoBase
 * supplies. Full Company records come from one shared SELECT, built by generateCompanySQL, with a
 * WHERE clause appended to it; lighter CompanyBrief rows and single-column lookups use their own
 * queries. Every method builds its SQL text, binds named values through a MapSqlParameterSource
 * and runs a single statement, so the class holds no state and calls may come in any order.
 * Single-row reads use queryForObject, which throws when zero rows or more than one row match.
 * Most writes are keyed by company_key; the last three methods key on domain_id plus company_id.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.CompanyBrief;
import com.fenmetia.tm.data.CustomizedI18n;
import com.fenmetia.tm.data.dao.mapper.BeanPropertyRowMapper;
import com.fenmetia.tm.data.dao.mapper.CompanyRowMapper;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class CompanyDao extends DaoBase implements CompanyDaoIF {
	
	/**
	 * Returns the company SELECT with no WHERE clause, so callers append their own filter. The
	 * text ends in a newline and the appended filters begin with a space, which keeps the joined
	 * text valid SQL. Each left join keeps companies that have no matching usage, spi, cpi or
	 * doc-holder project row, and those joined columns then come back NULL.
	 */
	public String generateCompanySQL() {
		StringBuilder sql = new StringBuilder();
		sql.append(" SELECT c.company_key, \n");
		sql.append("     c.domain_id, \n");
		sql.append("     c.company_id, \n");
		sql.append("     c.company_license, \n");
		sql.append("     c.company_status, \n");
		sql.append("     c.company_roles, \n");
		sql.append("     c.company_name, \n");
		// The AS aliases set the result-column labels that CompanyRowMapper reads, so renaming an
		// alias here means changing the mapper's lookup as well.
		sql.append("     c.address AS company_address, \n");
		sql.append("     c.timezone_id, \n");
		sql.append("     c.language, \n");
		sql.append("     c.language_support, \n");
		sql.append("     c.pm_feature_supports, \n");
		sql.append("     c.doc_report_supports, \n");
		sql.append("     c.company_header, \n");
		sql.append("     c.company_logo, \n");
		sql.append("     c.label_attr1, \n");
		sql.append("     c.label_attr2, \n");
		sql.append("     c.label_attr3, \n");
		sql.append("     c.label_attr4, \n");
		sql.append("     c.price_plan, \n");
		sql.append("     c.exp_date AS expiration, \n");
		sql.append("     c.named_user_limit, \n");
		sql.append("     c.floating_user_limit, \n");
		sql.append("     c.borrowed_user_accounts, \n");
		sql.append("     c.borrowed_user_account_due_date, \n");
		sql.append("     c.disk_quota, \n");
		// disk_usage comes from the joined usage row rather than from company, so it is NULL for a
		// company that has no company-level usage row.
		sql.append("     u.disk_usage, \n");
		sql.append("     c.options, \n");
		sql.append("     s.spi_option, \n");
		sql.append("     s.warning AS spi_warning_factor, \n");
		sql.append("     s.reminding AS spi_reminding_factor, \n");
		sql.append("     cpi.warning AS cpi_warning_factor, \n");
		sql.append("     cpi.reminding AS cpi_reminding_factor, \n");
		sql.append("     c.workhours_per_day, \n");
		sql.append("     c.overtime_limit, \n");
		sql.append("     c.timesheet_due_day, \n");
		sql.append("     c.dds_server_limit AS distributed_doc_server_limit, \n");
		sql.append("     c.basic_regular_time_cost, \n");
		sql.append("     c.basic_over_time_cost, \n");
		// This is the key of the company's doc-holder project. If a company has more than one
		// project flagged 'Y', the join returns one row per such project, and the single-row
		// loaders below then fail.
		sql.append("     p.proj_obj_key AS doc_center_obj_key, \n");
		sql.append("     c.doc_center_access_control, \n");
		sql.append("     c.eztw_borrowed_counts, \n");
		sql.append("     c.timesheet_approval_needed AS timesheet_approval_needed_flag, \n");
		sql.append("     c.timesheet_overtime_needed AS timesheet_overtime_needed_flag, \n");
		sql.append("     c.timesheet_monthly_approval AS timesheetMonthlyApprovalFlag, \n");
		sql.append("     c.mars_due_day_alarm_flag, \n");
		sql.append("     c.days_before_due_to_alert, \n");
		sql.append("     c.days_before_due_to_warn, \n");
		sql.append("     c.meeting_alarm_when, \n");
		sql.append("     c.baseline_date_by_actual_date, \n");
		sql.append("     c.bottom_claim, \n");
		sql.append("     c.top_menu_logo, \n");
		sql.append("     c.cover_pic, \n");
		sql.append("     c.captcha_enabled, \n");
		sql.append("     c.login_locked_time, \n");
		sql.append("     c.icon_1, \n");
		sql.append("     c.icon_2, \n");
		sql.append("     c.icon_3, \n");
		sql.append("     c.docx_expiration_date, \n");
		sql.append("     c.authorized_org_ids, \n");
		sql.append("     c.doc_delivery_supports, \n");
		sql.append("     c.limited_number_of_project, \n");
		sql.append("     c.enable_exchange_grading_mechanism, \n");
		sql.append("     c.api_key, \n");
		sql.append("     c.multi_module_setting, \n");
		sql.append("     c.two_fa_expiration_time, \n");
		sql.append("     c.password_expiration_time \n");
		sql.append(" FROM company c \n");
		sql.append(" LEFT JOIN usage u \n");
		// proj_obj_key = 0 picks the company-wide row out of the per-project rows in usage; the
		// spi_params and cpi_params joins below use the same rule.
		sql.append("     ON u.company_key = c.company_key AND u.proj_obj_key = 0 \n");
		sql.append(" LEFT JOIN spi_params s \n");
		sql.append("     ON s.company_key = c.company_key AND s.proj_obj_key = 0 \n");
		sql.append(" LEFT JOIN cpi_params cpi \n");
		sql.append("     ON cpi.company_key = c.company_key AND cpi.proj_obj_key = 0 \n");
		sql.append(" LEFT JOIN project p \n");
		// The condition sits in the ON clause rather than in WHERE, so a company with no flagged
		// project still appears, with a NULL doc_center_obj_key.
		sql.append("     ON (p.company_key = c.company_key AND p.is_doc_holder_flag = 'Y') \n");
		return sql.toString();
	}

	/**
	 * Runs the shared SELECT unfiltered and returns one Company per result row. The list is empty
	 * when the table is empty. The empty parameter source is there only because the template call
	 * requires one.
	 */
	@Override
	public List<Company> loadCompanies() {
		StringBuilder sql = new StringBuilder();
		sql.append(generateCompanySQL());
		SqlParameterSource params = new MapSqlParameterSource();
		return getNamedParameterJdbcTemplate().query(sql.toString(),params,new CompanyRowMapper());
	}
	
	/**
	 * Loads the one company matching both domain and company id. If no row matches, queryForObject
	 * throws instead of returning null, so callers must handle that exception or check first.
	 */
	@Override
	public Company loadCompanyByID(String domainID, String companyID) {
		StringBuilder sql = new StringBuilder();
		sql.append(generateCompanySQL());
		// Both columns are in the filter because company ids are only assumed unique within a
		// domain here. The key-only lookup below does not narrow by domain.
		sql.append(" WHERE c.domain_id = :domainID AND c.company_id = :companyID");
		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("domainID", domainID)
				.addValue("companyID", companyID);
		return getNamedParameterJdbcTemplate().queryForObject(sql.toString(),params,new CompanyRowMapper());
	}
	
	/**
	 * Same single-row rule as loadCompanyByID, keyed by company_id alone.
	 */
	@Override
	public Company loadCompanyByCompanyID(String companyID) {
		StringBuilder sql = new StringBuilder();
		sql.append(generateCompanySQL());
		// With no domain filter, a company_id that exists in two domains gives two rows, and the
		// call then throws.
		sql.append(" WHERE c.company_id = :companyID");
		SqlParameterSource params = new MapSqlParameterSource().addValue("companyID", companyID);
		return getNamedParameterJdbcTemplate().queryForObject(sql.toString(),params,new CompanyRowMapper());
	}

	/**
	 * Loads by the numeric company_key. A key with no row throws rather than returning null.
	 */
	@Override
	public Company loadCompanyByKey(int companyKey) {
		StringBuilder sql = new StringBuilder();
		sql.append(generateCompanySQL());
		sql.append(" WHERE c.company_key = :companyKey");
		SqlParameterSource params = new MapSqlParameterSource().addValue("companyKey", companyKey);
		return getNamedParameterJdbcTemplate().queryForObject(sql.toString(),params,new CompanyRowMapper());
	}
	
	/**
	 * Looks up the id by the stored company_name_cap value. The caller must pass that value in the
	 * same form createCompany and updateCompanyAdminData wrote it, because no conversion happens
	 * here. It throws when no company or more than one company matches.
	 */
	@Override
	public String getCompanyID(String domainID, String companyNameCap) {
		StringBuilder sql = new StringBuilder();
		sql.append(" SELECT company_id \n");
		sql.append(" FROM company \n");
		sql.append(" WHERE domain_id = :domainID AND company_name_cap = :companyNameCap");
		SqlParameterSource params = new MapSqlParameterSource().addValue("domainID", domainID).addValue("companyNameCap", companyNameCap);
		return getNamedParameterJdbcTemplate().queryForObject(sql.toString(),params,String.class);
	}

	/**
	 * Lists every company in the domain, whatever its status, as CompanyBrief rows ordered by
	 * company_id. The list is empty when the domain has no companies.
	 */
	@Override
	public List<CompanyBrief> loadCompanyBriefsByDomainID(String domainID) {
		StringBuilder sql = new StringBuilder();
		// This column list is repeated in the two brief queries below. All three must change
		// together, or CompanyBrief objects will be filled differently depending on which method
		// loaded them.
		sql.append(" SELECT company_key, \n");
		sql.append("     domain_id, \n");
		sql.append("     company_id, \n");
		sql.append("     company_name, \n");
		sql.append("     company_header, \n");
		sql.append("     company_status, \n");
		sql.append("     price_plan, \n");
		sql.append("     exp_date AS expiration, \n");
		sql.append("     named_user_limit, \n");
		sql.append("     floating_user_limit, \n");
		sql.append("     borrowed_user_accounts, \n");
		sql.append("     borrowed_user_account_due_date, \n");
		sql.append("     eztw_borrowed_counts ,\n");
		sql.append("     disk_quota, \n");
		// The alias gives dds_server_limit the same label as in generateCompanySQL, so briefs and
		// full records expose the limit under one name.
		sql.append("     dds_server_limit AS distributed_doc_server_limit \n");		
		sql.append(" FROM company \n");
		sql.append(" WHERE domain_id = :domainID \n");
		// Sorting by company_id gives a stable order for display. Ties cannot occur within one
		// domain as long as ids are unique there.
		sql.append(" ORDER BY company_id");
		SqlParameterSource params = new MapSqlParameterSource().addValue("domainID", domainID);
		return getNamedParameterJdbcTemplate().query(sql.toString(), params, BeanPropertyRowMapper.newInstance(CompanyBrief.class));
	}

	/**
	 * Same as loadCompanyBriefsByDomainID, but keeps only rows whose company_status is exactly
	 * 'A'. A status stored in another case or with padding is excluded.
	 */
	@Override
	public List<CompanyBrief> loadActiveCompanyBriefsByDomainID(String domainID) {
		StringBuilder sql = new StringBuilder();
		sql.append(" SELECT company_key, \n");
		sql.append("     domain_id, \n");
		sql.append("     company_id, \n");
		sql.append("     company_name, \n");
		sql.append("     company_header, \n");
		sql.append("     company_status, \n");
		sql.append("     price_plan, \n");
		sql.append("     exp_date AS expiration, \n");
		sql.append("     named_user_limit, \n");
		sql.append("     floating_user_limit, \n");
		sql.append("     borrowed_user_accounts, \n");
		sql.append("     borrowed_user_account_due_date, \n");
		sql.append("     eztw_borrowed_counts ,\n");
		sql.append("     disk_quota, \n");
		sql.append("     dds_server_limit AS distributed_doc_server_limit \n");		
		sql.append(" FROM company \n");
		// The status literal is written into the SQL rather than bound, so it is the one fixed
		// filter value in these brief queries.
		sql.append(" WHERE domain_id = :domainID AND company_status='A' \n");
		sql.append(" ORDER BY company_id");
		SqlParameterSource params = new MapSqlParameterSource().addValue("domainID", domainID);
		return getNamedParameterJdbcTemplate().query(sql.toString(), params, BeanPropertyRowMapper.newInstance(CompanyBrief.class));
	}

	/**
	 * Loads a single CompanyBrief by key. queryForObject throws when the key has no row, so it
	 * never returns null for a missing company.
	 */
	@Override
	public CompanyBrief loadCompanyBrief(int companyKey) {
		StringBuilder sql = new StringBuilder();
		sql.append(" SELECT company_key, \n");
		sql.append("     domain_id, \n");
		sql.append("     company_id, \n");
		sql.append("     company_name, \n");
		sql.append("     company_header, \n");
		sql.append("     company_status, \n");
		sql.append("     price_plan, \n");
		sql.append("     exp_date AS expiration, \n");
		sql.append("     named_user_limit, \n");
		sql.append("     floating_user_limit, \n");
		sql.append("     borrowed_user_accounts, \n");
		sql.append("     borrowed_user_account_due_date, \n");
		sql.append("     eztw_borrowed_counts ,\n");
		sql.append("     disk_quota, \n");
		sql.append("     dds_server_limit AS distributed_doc_server_limit \n");		
		sql.append(" FROM company \n");
		sql.append(" WHERE company_key = :companyKey");
		SqlParameterSource params = new MapSqlParameterSource().addValue("companyKey", companyKey);
		return getNamedParameterJdbcTemplate().queryForObject(sql.toString(), params, BeanPropertyRowMapper.newInstance(CompanyBrief.class));
	}

	/**
	 * Returns the bare company ids in a domain, or an empty list when there are none.
	 */
	@Override
	public List<String> loadCompanyIDsByDomainID(String domainID) {
		// There is no ORDER BY here, so the order of the ids depends on the database and may
		// differ between calls.
		String sql = " SELECT company_id FROM company WHERE domain_id = :domainID";
		SqlParameterSource params = new MapSqlParameterSource().addValue("domainID", domainID);
		return getNamedParameterJdbcTemplate().queryForList(sql, params, String.class);
	}

	/**
	 * Inserts one company row using the key the caller supplies. Nothing here generates or checks
	 * it, so a key that already exists fails according to the table's constraints. Columns left
	 * out of the list, such as company_status, the label, icon, logo and timesheet columns, get
	 * the table's default, which is NULL where none is declared.
	 */
	@Override
	public void createCompany(int companyKey, String domainID, String companyID, String companyName, String companyAddress, String timezoneID, String language, String languageSupport, String pmFeatureSupports, String docReportSupports, String companyNameCap, String pricePlan, int expiration, int namedUserLimit, int floatingUserLimit, int borrowedUserAccounts, int borrowedUserAccountDueDate, int diskQuota, String options, int distributedDocServerLimit, int docXExpirationDate, String authorizedOrgIds, String docDeliverySupports, int limitedNumberOfProject, String apiKey, String multiModuleSetting, int twoFaExpirationTime, int passwordExpirationTime) {
		StringBuilder sql = new StringBuilder();
		// The column list and the VALUES list are matched by position, 33 entries each. Adding a
		// column means adding its value at the same position below, or every later value shifts
		// into the wrong column.
		sql.append(" INSERT INTO company(company_key, \n");
		sql.append("     domain_id, \n");
		sql.append("     company_id, \n");
		sql.append("     company_name, \n");
		sql.append("     address, \n");
		sql.append("     timezone_id, \n");
		sql.append("     language, \n");
		sql.append("     language_support, \n");
		sql.append("     pm_feature_supports, \n");
		sql.append("     doc_report_supports, \n");
		sql.append("     company_header, \n");
		sql.append("     company_name_cap, \n");
		sql.append("     price_plan, \n");
		sql.append("     exp_date, \n");
		sql.append("     named_user_limit, \n");
		sql.append("     floating_user_limit, \n");
		sql.append("     borrowed_user_accounts, \n");
		sql.append("     borrowed_user_account_due_date, \n");
		sql.append("     disk_quota, \n");
		sql.append("     options, \n");
		sql.append("     dds_server_limit, \n");
		sql.append("     basic_regular_time_cost, \n");
		sql.append("     basic_over_time_cost,  \n");
		sql.append("     doc_center_access_control,  \n");
		sql.append("     eztw_borrowed_counts,  \n");
		sql.append("     docx_expiration_date, \n");
		sql.append("     authorized_org_ids, \n");
		sql.append("     doc_delivery_supports, \n");
		sql.append("     limited_number_of_project, \n");
		sql.append("     api_key, \n");
		sql.append("     multi_module_setting, \n");
		sql.append("     two_fa_expiration_time, \n");
		sql.append("     password_expiration_time) \n");
		// Each :name is resolved from the MapSqlParameterSource built below. A placeholder with no
		// matching addValue makes the update throw before anything is written.
		sql.append(" VALUES(:companyKey, \n");
		sql.append("     :domainID, \n");
		sql.append("     :companyID, \n");
		sql.append("     :companyName, \n");
		sql.append("     :companyAddress, \n");
		sql.append("     :timezoneID, \n");
		sql.append("     :language, \n");
		sql.append("     :languageSupport, \n");
		sql.append("     :pmFeatureSupports, \n");
		sql.append("     :docReportSupports, \n");
		// the header starts out as the company name
		sql.append("     :companyName, \n");
		sql.append("     :companyNameCap, \n");
		sql.append("     :pricePlan, \n");
		sql.append("     :expiration, \n");
		sql.append("     :namedUserLimit, \n");
		sql.append("     :floatingUserLimit, \n");
		sql.append("     :borrowedUserAccounts, \n");
		sql.append("     :borrowedUserAccountDueDate, \n");
		sql.append("     :diskQuota, \n");
		sql.append("     :options, \n");
		sql.append("     :distributedDocServerLimit, \n");
		// The next four values are literals, not parameters: both basic time costs start at 0.0,
		// doc_center_access_control at 7 and eztw_borrowed_counts at 0. Later calls to
		// setBasicTimeCost, updateCompanyAdminData and the borrowed-count updates change them.
		sql.append("     0.0, \n");
		sql.append("     0.0, \n");
		sql.append("     7, \n");
		sql.append("     0, \n");
		sql.append("     :docXExpirationDate,\n");
		sql.append("     :authorizedOrgIds,\n");
		sql.append("     :docDeliverySupports,\n");
		sql.append("     :limitedNumberOfProject, \n");
		sql.append("     :apiKey, \n");
		sql.append("     :multiModuleSetting, \n");
		sql.append("     :twoFaExpirationTime, \n");
		sql.append("     :passwordExpirationTime)");

		// companyName is bound once but used at two placeholders, the name and the initial header,
		// so both columns receive the same string.
		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey)
				.addValue("domainID", domainID)
				.addValue("companyID", companyID)
				.addValue("companyName", companyName)
				.addValue("companyAddress", companyAddress)
				.addValue("timezoneID", timezoneID)
				.addValue("language", language)
				.addValue("languageSupport", languageSupport)
				.addValue("pmFeatureSupports", pmFeatureSupports)
				.addValue("docReportSupports", docReportSupports)
				.addValue("companyNameCap", companyNameCap)
				.addValue("pricePlan", pricePlan)
				.addValue("expiration", expiration)
				.addValue("namedUserLimit", namedUserLimit)
				.addValue("floatingUserLimit", floatingUserLimit)
				.addValue("borrowedUserAccounts", borrowedUserAccounts)
				.addValue("borrowedUserAccountDueDate", borrowedUserAccountDueDate)
				.addValue("diskQuota", diskQuota)
				.addValue("options", options)
				.addValue("distributedDocServerLimit", distributedDocServerLimit)
				.addValue("docXExpirationDate", docXExpirationDate)
				.addValue("authorizedOrgIds", authorizedOrgIds)
				.addValue("docDeliverySupports", docDeliverySupports)
				.addValue("limitedNumberOfProject", limitedNumberOfProject)
				.addValue("apiKey", apiKey)
				.addValue("multiModuleSetting", multiModuleSetting)
				.addValue("twoFaExpirationTime", twoFaExpirationTime)
				.addValue("passwordExpirationTime", passwordExpirationTime);
		// The affected-row count is discarded, and failures reach the caller only as exceptions
		// from the template.
		getNamedParameterJdbcTemplate().update(sql.toString(), params);
	}

	/**
	 * Overwrites the administrator-editable columns of one company in a single statement, so every
	 * argument is written even if unchanged. A caller changing one field must pass the current
	 * values of the rest. company_header, eztw_borrowed_counts and the timesheet columns are left
	 * untouched. A key with no row changes nothing and raises no error.
	 */
	@Override
	public void updateCompanyAdminData(int companyKey, String companyName, String companyAddress, String companyStatus, String timezoneID, String language, String languageSupport, String pmFeatureSupports, String docReportSupports, String companyNameCap, String pricePlan, int expiration, int namedUserLimit, int floatingUserLimit, int borrowedUserAccounts, int borrowedUserAccountDueDate, int diskQuota, String options, int distributedDocServerLimit, float basicRegularTimeCost, float basicOverTimeCost, int docCenterAccessControl, int docXExpirationDate, String authorizedOrgIds, String docDeliverySupports, int limitedNumberOfProject, String apiKey, String multiModuleSetting, int twoFaExpirationTime, int passwordExpirationTime) {
		StringBuilder sql = new StringBuilder();
		// The SET list is ordered differently from the parameter list below. Binding is by name,
		// so the order of the two does not need to match.
		sql.append(" UPDATE company SET \n");
		sql.append("     company_name = :companyName, \n");
		sql.append("     address = :companyAddress, \n");
		sql.append("     company_status = :companyStatus, \n");
		sql.append("     timezone_id = :timezoneID, \n");
		sql.append("     language = :language, \n");
		sql.append("     language_support = :languageSupport, \n");
		sql.append("     pm_feature_supports = :pmFeatureSupports, \n");
		sql.append("     doc_report_supports = :docReportSupports, \n");
		sql.append("     company_name_cap = :companyNameCap, \n");
		sql.append("     price_plan = :pricePlan, \n");
		sql.append("     exp_date = :expiration, \n");
		sql.append("     named_user_limit = :namedUserLimit, \n");
		sql.append("     floating_user_limit = :floatingUserLimit, \n");
		sql.append("     disk_quota = :diskQuota, \n");
		sql.append("     options = :options, \n");
		sql.append("     dds_server_limit = :distributedDocServerLimit, \n");
		sql.append("     basic_regular_time_cost = :basicRegularTimeCost, \n");
		sql.append("     basic_over_time_cost = :basicOverTimeCost, \n");
		sql.append("     doc_center_access_control = :docCenterAccessControl, \n");
		sql.append("     borrowed_user_accounts = :borrowedUserAccounts, \n");
		sql.append("     borrowed_user_account_due_date = :borrowedUserAccountDueDate, \n");
		sql.append("     docx_expiration_date = :docXExpirationDate, \n");
		sql.append("     authorized_org_ids = :authorizedOrgIds, \n");
		sql.append("     doc_delivery_supports = :docDeliverySupports, \n");
		sql.append("     limited_number_of_project = :limitedNumberOfProject, \n");
		sql.append("     api_key = :apiKey, \n");
		sql.append("     multi_module_setting = :multiModuleSetting, \n");
		sql.append("     two_fa_expiration_time = :twoFaExpirationTime, \n");
		sql.append("     password_expiration_time = :passwordExpirationTime \n");
		// Only company_key selects the row. domain_id and company_id are never changed by this
		// method.
		sql.append(" WHERE company_key = :companyKey");
		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey)
				.addValue("companyName", companyName)
				.addValue("companyAddress", companyAddress)
				.addValue("companyStatus", companyStatus)
				.addValue("timezoneID", timezoneID)
				.addValue("language", language)
				.addValue("languageSupport", languageSupport)
				.addValue("pmFeatureSupports", pmFeatureSupports)
				.addValue("docReportSupports", docReportSupports)
				.addValue("companyNameCap", companyNameCap)
				.addValue("pricePlan", pricePlan)
				.addValue("expiration", expiration)
				.addValue("namedUserLimit", namedUserLimit)
				.addValue("floatingUserLimit", floatingUserLimit)
				.addValue("borrowedUserAccounts", borrowedUserAccounts)
				.addValue("borrowedUserAccountDueDate", borrowedUserAccountDueDate)
				.addValue("diskQuota", diskQuota)
				.addValue("options", options)
				.addValue("distributedDocServerLimit", distributedDocServerLimit)
				.addValue("basicRegularTimeCost", basicRegularTimeCost)
				.addValue("basicOverTimeCost", basicOverTimeCost)
				.addValue("docCenterAccessControl", docCenterAccessControl)
				.addValue("docXExpirationDate", docXExpirationDate)
				.addValue("authorizedOrgIds", authorizedOrgIds)
				.addValue("docDeliverySupports", docDeliverySupports)
				.addValue("limitedNumberOfProject", limitedNumberOfProject)
				.addValue("apiKey", apiKey)
				.addValue("multiModuleSetting", multiModuleSetting)
				.addValue("twoFaExpirationTime", twoFaExpirationTime)
				.addValue("passwordExpirationTime", passwordExpirationTime);
		// The count of updated rows is dropped, so an unknown companyKey goes unnoticed by
		// callers.
		getNamedParameterJdbcTemplate().update(sql.toString(), params);
	}

	/**
	 * Writes the same eztw_borrowed_counts column as updateBorrowedUserCounts; both methods
	 * produce the same result for the same arguments.
	 */
	public void updateCompanyBorrowedCounts(int companyKey, int eztwBorrowedCounts) {
		StringBuilder sql = new StringBuilder();
		sql.append(" UPDATE company SET \n");
		sql.append("     eztw_borrowed_counts = :eztwBorrowedCounts \n");
		sql.append(" WHERE company_key = :companyKey");
		SqlParameterSource params = new MapSqlParameterSource().addValue("companyKey", companyKey).addValue("eztwBorrowedCounts",eztwBorrowedCounts);
		getNamedParameterJdbcTemplate().update(sql.toString(), params);
	}

	/**
	 * Logo and header are written together, so passing null for either one sets that column to
	 * NULL. To change only one, pass the current value of the other.
	 */
	@Override
	public void updateCompanyHeader(int companyKey, String companyLogo, String companyHeader) {
		StringBuilder sql = new StringBuilder();
		sql.append(" UPDATE company SET \n");
		sql.append("     company_logo = :companyLogo, \n");
		sql.append("     company_header = :companyHeader \n");
		sql.append(" WHERE company_key = :companyKey");
		SqlParameterSource params = new MapSqlParameterSource().addValue("companyKey", companyKey).addValue("companyLogo",companyLogo).addValue("companyHeader", companyHeader);
		getNamedParameterJdbcTemplate().update(sql.toString(), params);		
	}

	/**
	 * Replaces bottom_claim for the given key; null stores NULL.
	 */
	@Override
	public void updateBottomClaim(int companyKey, String bottomClaim) {
		StringBuilder sql = new StringBuilder();
		sql.append(" UPDATE company SET \n");
		sql.append("     bottom_claim = :bottomClaim \n");
		sql.append(" WHERE company_key = :companyKey");
		SqlParameterSource params = new MapSqlParameterSource().addValue("companyKey", companyKey).addValue("bottomClaim", bottomClaim);
		getNamedParameterJdbcTemplate().update(sql.toString(), params);	
	}

	/**
	 * Replaces top_menu_logo for the given key. A missing key updates no rows and does not throw.
	 */
	@Override
	public void updateTopMenuLogo(int companyKey, String topMenuLogo) {
		StringBuilder sql = new StringBuilder();
		sql.append(" UPDATE company SET \n");
		sql.append("     top_menu_logo = :topMenuLogo \n");
		sql.append(" WHERE company_key = :companyKey");
		SqlParameterSource params = new MapSqlParameterSource().addValue("companyKey", companyKey).addValue("topMenuLogo", topMenuLogo);
		getNamedParameterJdbcTemplate().update(sql.toString(), params);
	}

	/**
	 * Replaces cover_pic for the given key with whatever string is passed.
	 */
	@Override
	public void updateCoverPic(int companyKey, String coverPic) {
		StringBuilder sql = new StringBuilder();
		sql.append(" UPDATE company SET \n");
		sql.append("     cover_pic = :coverPic \n");
		sql.append(" WHERE company_key = :companyKey");
		SqlParameterSource params = new MapSqlParameterSource().addValue("companyKey", companyKey).addValue("coverPic", coverPic);
		getNamedParameterJdbcTemplate().update(sql.toString(), params);
	}

	/**
	 * Overwrites all four label attributes at once. Any argument passed as null clears that label,
	 * so partial updates must pass the existing values for the others.
	 */
	public void updateCompanyProfile(int companyKey, String labelAttr1, String labelAttr2, String labelAttr3, String labelAttr4) {
		StringBuilder sql = new StringBuilder();
		sql.append(" UPDATE company SET \n");
		sql.append("     label_attr1 = :labelAttr1, \n");
		sql.append("     label_attr2 = :labelAttr2, \n");
		sql.append("     label_attr3 = :labelAttr3, \n");
		sql.append("     label_attr4 = :labelAttr4 \n");
		sql.append(" WHERE company_key = :companyKey");
		SqlParameterSource params = new MapSqlParameterSource()
		.addValue("companyKey", companyKey)
		.addValue("labelAttr1", labelAttr1)
		.addValue("labelAttr2", labelAttr2)
		.addValue("labelAttr3", labelAttr3)
		.addValue("labelAttr4", labelAttr4);				
		getNamedParameterJdbcTemplate().update(sql.toString(), params);
	}
	
	/**
	 * Writes only workhours_per_day. updateTimesheetSettings writes the same column along with the
	 * other timesheet settings.
	 */
	public void setWorkhoursPerDay(int companyKey, int workHoursPerDay) {
		StringBuilder sql = new StringBuilder();
		sql.append(" UPDATE company SET \n");
		sql.append("     workhours_per_day = :workHoursPerDay \n");
		sql.append(" WHERE company_key = :companyKey");
		SqlParameterSource params = new MapSqlParameterSource().addValue("companyKey", companyKey).addValue("workHoursPerDay", workHoursPerDay);
		getNamedParameterJdbcTemplate().update(sql.toString(), params);
	}

	/**
	 * Sets both cost rates together. The float arguments are bound as they are, so the stored
	 * precision depends on the column type.
	 */
	@Override
	public void setBasicTimeCost(int companyKey, float basicRegularTimeCost, float basicOverTimeCost) {
		StringBuilder sql = new StringBuilder();
		sql.append(" UPDATE company SET \n");
		sql.append("     basic_regular_time_cost = :basicRegularTimeCost, \n");
		sql.append("     basic_over_time_cost = :basicOverTimeCost \n");
		sql.append(" WHERE company_key = :companyKey");
		SqlParameterSource params = new MapSqlParameterSource().addValue("companyKey", companyKey)
		.addValue("basicRegularTimeCost", basicRegularTimeCost)
		.addValue("basicOverTimeCost", basicOverTimeCost);
		getNamedParameterJdbcTemplate().update(sql.toString(), params);
	}

	/**
	 * Writes all six timesheet columns in one statement, so they change together and never end up
	 * half-updated by this call. The three flag strings are stored exactly as given.
	 */
	@Override
	public void updateTimesheetSettings(int companyKey, int workHoursPerDay, int overtimeLimit, int timesheetDueDay, String timesheetApprovalNeeded, String timesheetOvertimeNeeded, String timesheetMonthlyApproval) {
		StringBuilder sql = new StringBuilder();
		sql.append(" UPDATE company SET \n");
		sql.append("     workhours_per_day = :workHoursPerDay, \n");
		sql.append("     overtime_limit = :overtimeLimit, \n");
		sql.append("     timesheet_due_day = :timesheetDueDay, \n");
		sql.append("     timesheet_approval_needed = :timesheetApprovalNeeded, \n");
		sql.append("     timesheet_overtime_needed = :timesheetOvertimeNeeded, \n");
		sql.append("     timesheet_monthly_approval = :timesheetMonthlyApproval \n");
		sql.append(" WHERE company_key = :companyKey");

        SqlParameterSource params = new MapSqlParameterSource()
		.addValue("companyKey", companyKey)
		.addValue("workHoursPerDay", workHoursPerDay)
		.addValue("overtimeLimit", overtimeLimit)
		.addValue("timesheetDueDay", timesheetDueDay)
		.addValue("timesheetApprovalNeeded", timesheetApprovalNeeded)
		.addValue("timesheetOvertimeNeeded", timesheetOvertimeNeeded)
		.addValue("timesheetMonthlyApproval", timesheetMonthlyApproval);
		
        getNamedParameterJdbcTemplate().update(sql.toString(), params);
	}

	/**
	 * Stores the given number as eztw_borrowed_counts, replacing any earlier value rather than
	 * adding to it.
	 */
	@Override
	public void updateBorrowedUserCounts(int companyKey, int assignedToEpm) {
		StringBuilder sql = new StringBuilder();
		sql.append(" UPDATE company SET \n");
		sql.append("     eztw_borrowed_counts = :assignedToEpm \n");
		sql.append(" WHERE company_key = :companyKey");
		SqlParameterSource params = new MapSqlParameterSource()
		.addValue("companyKey", companyKey)
		.addValue("assignedToEpm", assignedToEpm);
		getNamedParameterJdbcTemplate().update(sql.toString(), params);		
	}

	/**
	 * Replaces the due-day alarm flag with the string given, without checking its value.
	 */
	@Override
	public void updateMarsDueDayAlarmFlag(int companyKey, String marsDueDayAlarmFlag) {
		StringBuilder sql = new StringBuilder();
		sql.append(" UPDATE company SET \n");
		sql.append("     mars_due_day_alarm_flag = :marsDueDayAlarmFlag \n");
		sql.append(" WHERE company_key = :companyKey");
		SqlParameterSource params = new MapSqlParameterSource()
		.addValue("companyKey", companyKey)
		.addValue("marsDueDayAlarmFlag", marsDueDayAlarmFlag);
		getNamedParameterJdbcTemplate().update(sql.toString(), params);				
	}

	/**
	 * The alert and warn day counts are written together. Their relative order is not checked, so
	 * the caller has to keep the pair consistent.
	 */
	@Override
	public void updateMarsRemainingDaysSetting(int companyKey, int daysBeforeDueToAlert, int daysBeforeDueToWarn) {
		StringBuilder sql = new StringBuilder();
		sql.append(" UPDATE company SET \n");
		sql.append("     days_before_due_to_alert = :daysBeforeDueToAlert, \n");
		sql.append("     days_before_due_to_warn = :daysBeforeDueToWarn \n");
		sql.append(" WHERE company_key = :companyKey");
		SqlParameterSource params = new MapSqlParameterSource()
		.addValue("companyKey",companyKey)
		.addValue("daysBeforeDueToAlert",daysBeforeDueToAlert)
		.addValue("daysBeforeDueToWarn",daysBeforeDueToWarn);
		getNamedParameterJdbcTemplate().update(sql.toString(), params);		
	}

	/**
	 * Unlike the other setters, this returns the template's update count: 1 when a single row has
	 * the key and 0 when none does, so callers can detect an unknown company.
	 */
	@Override
	public int updateMeetingAlarmWhen(int companyKey, String meetingAlarmWhen) {
		StringBuilder sql = new StringBuilder();
		sql.append(" UPDATE company SET \n");
		sql.append("     meeting_alarm_when = :meetingAlarmWhen"+"\n");
		sql.append(" WHERE company_key = :companyKey");
		// companyKey is boxed explicitly here; the other setters pass the int and let autoboxing
		// do it. The bound value is the same either way.
		return getNamedParameterJdbcTemplate().update(sql.toString(),
					new MapSqlParameterSource()
					.addValue("companyKey",Integer.valueOf(companyKey))
					.addValue("meetingAlarmWhen",meetingAlarmWhen)
		);
	}
	/**
	 * Reads icon_1 for a single company. A NULL column comes back as an empty string, but a key
	 * with no row still makes queryForObject throw.
	 */
	@Override
	public String getCompanyIcon1(int companyKey) {
		// The platform line separator only splits the SQL text, and the database treats it as
		// ordinary whitespace whichever separator the platform uses.
		String newLine = System.getProperty("line.separator"); 
		StringBuilder sql = new StringBuilder();
		sql.append(" SELECT icon_1 "+newLine);
		sql.append(" FROM company "+newLine);
		sql.append(" WHERE company_key = :companyKey "+newLine);
		SqlParameterSource params = new MapSqlParameterSource().addValue("companyKey", companyKey);
		// With String.class, a NULL icon_1 is returned as null, which the next line turns into "".
		String result = getNamedParameterJdbcTemplate().queryForObject(sql.toString(),params,String.class);
		if (result==null) result="";
		return result;
	}

	/**
	 * Same as getCompanyIcon1, for icon_2: NULL becomes "" and a missing row throws.
	 */
	@Override
	public String getCompanyIcon2(int companyKey) {
		String newLine = System.getProperty("line.separator"); 
		StringBuilder sql = new StringBuilder();
		sql.append(" SELECT icon_2 "+newLine);
		sql.append(" FROM company "+newLine);
		sql.append(" WHERE company_key = :companyKey "+newLine);
		SqlParameterSource params = new MapSqlParameterSource().addValue("companyKey", companyKey);
		String result = getNamedParameterJdbcTemplate().queryForObject(sql.toString(),params,String.class);
		if (result==null) result="";
		return result;
	}

	/**
	 * Same as getCompanyIcon1, for icon_3: NULL becomes "" and a missing row throws.
	 */
	@Override
	public String getCompanyIcon3(int companyKey) {
		String newLine = System.getProperty("line.separator"); 
		StringBuilder sql = new StringBuilder();
		sql.append(" SELECT icon_3 "+newLine);
		sql.append(" FROM company "+newLine);
		sql.append(" WHERE company_key = :companyKey "+newLine);
		SqlParameterSource params = new MapSqlParameterSource().addValue("companyKey", companyKey);
		String result = getNamedParameterJdbcTemplate().queryForObject(sql.toString(),params,String.class);
		if (result==null) result="";
		return result;
	}

	/**
	 * Takes the key from the Company object, so company must be non-null. A null iconValue stores
	 * NULL, which getCompanyIcon1 later reads back as "".
	 */
	@Override
	public void setCompanyIcon1(Company company, String iconValue) {
		String newLine = System.getProperty("line.separator"); 
		StringBuilder sql = new StringBuilder();
		sql.append("UPDATE company"+newLine);
        sql.append("SET icon_1 = :icon1"+newLine);
        sql.append("WHERE company_key = :companyKey"+newLine);
        // The update count is not returned, so setting an icon on a company with no row goes
        // unnoticed.
        getNamedParameterJdbcTemplate().update(sql.toString(),
				new MapSqlParameterSource()
				.addValue("icon1",iconValue)
				.addValue("companyKey",Integer.valueOf(company.getCompanyKey()))
		);
	}

	/**
	 * Same as setCompanyIcon1, writing icon_2.
	 */
	@Override
	public void setCompanyIcon2(Company company, String iconValue) {
		String newLine = System.getProperty("line.separator"); 
		StringBuilder sql = new StringBuilder();
		sql.append("UPDATE company"+newLine);
        sql.append("SET icon_2 = :icon2"+newLine);
        sql.append("WHERE company_key = :companyKey"+newLine);
        getNamedParameterJdbcTemplate().update(sql.toString(),
				new MapSqlParameterSource()
				.addValue("icon2",iconValue)
				.addValue("companyKey",Integer.valueOf(company.getCompanyKey()))
		);
	}

	/**
	 * Same as setCompanyIcon1, writing icon_3.
	 */
	@Override
	public void setCompanyIcon3(Company company, String iconValue) {
		String newLine = System.getProperty("line.separator"); 
		StringBuilder sql = new StringBuilder();
		sql.append("UPDATE company"+newLine);
        sql.append("SET icon_3 = :icon3"+newLine);
        sql.append("WHERE company_key = :companyKey"+newLine);
        getNamedParameterJdbcTemplate().update(sql.toString(),
				new MapSqlParameterSource()
				.addValue("icon3",iconValue)
				.addValue("companyKey",Integer.valueOf(company.getCompanyKey()))
		);
	}
	
	/**
	 * Returns the customized text rows of companies that are still current. The inner join drops
	 * i18n rows whose company_key has no company, and companies without i18n rows contribute
	 * nothing.
	 */
	@Override
	public List<CustomizedI18n> loadCustomizedI18n() {
		StringBuilder sql = new StringBuilder();
		sql.append(" SELECT p.company_key, p.zh_tw, p.zh_cn, p.en_us \n");
		sql.append(" FROM customized_i18n p JOIN company c \n");
		// The OR keeps two kinds of company: those whose exp_date is on or after today's value,
		// and any with a negative exp_date, such as -1, whatever today is.
		sql.append(" ON p.company_key = c.company_key WHERE c.exp_date >= :today or c.exp_date < 0");
		// The date is taken once per call, so one query uses one consistent today value.
		CtuDate today = new CtuDate();
		today.setToToday();
		// exp_date is compared with whatever getYYYYMMDD returns, so stored expirations must use
		// the same encoding for the comparison to hold.
		SqlParameterSource params = new MapSqlParameterSource().addValue("today", today.getYYYYMMDD());
		return getNamedParameterJdbcTemplate().query(sql.toString(), params, BeanPropertyRowMapper.newInstance(CustomizedI18n.class));
	}

	/**
	 * Sets the flag on the row matching domain and company id rather than company_key. If no such
	 * row exists, nothing changes and no error is raised.
	 */
	@Override
	public void updateDocDeliveryExchangeGradingMechanism(String domainId, String companyId, String enableExchangeGradingMechanism) {
		final StringBuilder sql = new StringBuilder();
		sql.append("UPDATE company SET \n");
		sql.append("    enable_exchange_grading_mechanism = :enableExchangeGradingMechanism \n");
		sql.append("WHERE domain_id = :domainId \n");
		sql.append("    AND company_id = :companyId");
		final SqlParameterSource params = new MapSqlParameterSource()
				.addValue("domainId", domainId)
				.addValue("companyId", companyId)
				.addValue("enableExchangeGradingMechanism", enableExchangeGradingMechanism);
		// requireNonNull fails at once with a NullPointerException if DaoBase has no template,
		// instead of failing later inside the call.
		Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(sql.toString(), params);
	}

	/**
	 * Returns an empty Optional when the column is NULL. A company with no matching row still
	 * throws from queryForObject rather than yielding empty.
	 */
	@Override
	public Optional<String> loadDocDeliveryExchangeGradingMechanismByCompany(Company company) {
		final StringBuilder sql = new StringBuilder();
		sql.append("SELECT enable_exchange_grading_mechanism \n");
		sql.append("    FROM company \n");
		sql.append("WHERE domain_id = :domainId \n");
		sql.append("    AND company_id = :companyId");
		final SqlParameterSource params = new MapSqlParameterSource()
				.addValue("domainId", company.getDomainId())
				.addValue("companyId", company.getCompanyId());
		// ofNullable is needed because queryForObject with String.class returns null for a NULL
		// column value.
		return Optional.ofNullable(Objects.requireNonNull(getNamedParameterJdbcTemplate()).queryForObject(sql.toString(), params, String.class));
	}

	/**
	 * Writes both user limits and the module setting in one statement, so all three stay
	 * consistent with each other after a call. The new limits replace the old ones outright.
	 */
	@Override
	public void updateMultiModuleSetting(String domainId, String companyId, int newNamedUserLimit, int newFloatingUserLimit, String multiModuleSetting) {
		final StringBuilder sql = new StringBuilder();
		sql.append("UPDATE company SET \n");
		sql.append("    named_user_limit = :newNamedUserLimit, \n");
		sql.append("    floating_user_limit = :newFloatingUserLimit, \n");
		sql.append("    multi_module_setting = :multiModuleSetting \n");
		sql.append("WHERE domain_id = :domainId \n");
		sql.append("    AND company_id = :companyId");
		final SqlParameterSource params = new MapSqlParameterSource()
				.addValue("domainId", domainId)
				.addValue("companyId", companyId)
				.addValue("newNamedUserLimit", newNamedUserLimit)
				.addValue("newFloatingUserLimit", newFloatingUserLimit)
				.addValue("multiModuleSetting", multiModuleSetting);
		Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(sql.toString(), params);
	}

	/**
	 * Sets the two-factor and password expiration values for the row matching domain and company
	 * id. updateCompanyAdminData writes the same two columns by key.
	 */
	@Override
	public void updatePasswordAndTwoFactorSettings(String domainId, String companyId, int twoFaExpirationTime, int passwordExpirationTime) {
		final StringBuilder sql = new StringBuilder();
		sql.append("UPDATE company SET \n");
		sql.append("    two_fa_expiration_time = :twoFaExpirationTime, \n");
		sql.append("    password_expiration_time = :passwordExpirationTime \n");
		sql.append("WHERE domain_id = :domainId \n");
		sql.append("    AND company_id = :companyId");
		final SqlParameterSource params = new MapSqlParameterSource()
				.addValue("domainId", domainId)
				.addValue("companyId", companyId)
				.addValue("twoFaExpirationTime", twoFaExpirationTime)
				.addValue("passwordExpirationTime", passwordExpirationTime);
		Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(sql.toString(), params);
	}

}

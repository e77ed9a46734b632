/*
 * Reads and writes rows of the domain table, keyed by domain ID, using named-parameter SQL on the
 * template from DaoBase. The two loaders share one column list and map rows onto Domain beans,
 * aliasing domain_id and timezone_id to the labels domainID and timezoneID. createDomain inserts a
 * row and updateDomain overwrites its editable columns. No company key filters any of these
 * statements.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.tm.data.Domain;
import com.fenmetia.tm.data.dao.mapper.BeanPropertyRowMapper;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class DomainDao extends DaoBase implements DomainDaoIF {
	
	private static Logger _cat = LoggerFactory.getLogger(DomainDao.class);

	// the DomainView aspect fills in the active companies of each loaded domain
	@Override
	public List<Domain> loadDomains() {
		
		StringBuilder _sql = new StringBuilder();
		_sql.append(" SELECT domain_id AS domainID, ");
		_sql.append("     domain_name, ");
		_sql.append("     domain_type, ");
		_sql.append("     domain_status, ");
		_sql.append("     language, ");
		_sql.append("     language_support, ");
		_sql.append("     timezone_id AS timezoneID, ");
		_sql.append("     domain_show_company_list, ");
		_sql.append("     company_label ");
		// No WHERE or ORDER BY: every domain of any status is returned, in whatever order the
		// database yields.
		_sql.append(" FROM domain");
		
		// This overload takes no parameter source, since the statement has no placeholders.
		return getNamedParameterJdbcTemplate().query(_sql.toString(),
				BeanPropertyRowMapper.newInstance(Domain.class));
		
	}

	// the DomainView aspect fills in the active companies of the loaded domain
	@Override
	public Domain loadDomainByDomainId(String domainID) {
		
		StringBuilder _sql = new StringBuilder();
		_sql.append(" SELECT domain_id AS domainID, ");
		_sql.append("     domain_name, ");
		_sql.append("     domain_type, ");
		_sql.append("     domain_status, ");
		_sql.append("     language, ");
		_sql.append("     language_support, ");
		_sql.append("     timezone_id AS timezoneID, ");
		_sql.append("     domain_show_company_list, ");
		_sql.append("     company_label ");
		_sql.append(" FROM domain ");
		// Expects exactly one row for domainID; with Spring's queryForObject an unknown ID raises
		// an exception instead of returning null.
		_sql.append("   WHERE domain_id = :domainID");
		
		return getNamedParameterJdbcTemplate().queryForObject(_sql.toString(),
				new MapSqlParameterSource("domainID", domainID), 
				BeanPropertyRowMapper.newInstance(Domain.class));
		
	}

	@Override
	public void createDomain(String domainID, String domainName,
			String domainType, String language, String languageSupport,
			String timezoneID, String domainShowCompanyList, String companyLabel) {
		
		StringBuilder _sql = new StringBuilder();
		// domain_status is left out of the insert, so this method gives a new domain no status;
		// updateDomain is the method here that sets it.
		_sql.append(" INSERT INTO domain ( ");
		_sql.append("     domain_id, ");
		_sql.append("     domain_name, ");
		_sql.append("     domain_type, ");
		_sql.append("     language, ");
		_sql.append("     language_support, ");
		_sql.append("     timezone_id, ");
		_sql.append("     domain_show_company_list, ");
		_sql.append("     company_label");
		_sql.append("   ) VALUES ( ");
		_sql.append("     :domainID, ");
		_sql.append("     :domainName, ");
		_sql.append("     :domainType, ");
		_sql.append("     :language, ");
		_sql.append("     :languageSupport, ");
		_sql.append("     :timezoneID, ");
		_sql.append("     :domainShowCompanyList, ");
		_sql.append("     :companyLabel)");
		
		// Parameter keys must match the :names above exactly; an absent or misspelt key fails when
		// the statement runs.
		SqlParameterSource params = new MapSqlParameterSource("domainID", domainID)
				.addValue("domainName", domainName)
				.addValue("domainType", domainType)
				.addValue("language", language)
				.addValue("languageSupport", languageSupport)
				.addValue("timezoneID", timezoneID)
				.addValue("domainShowCompanyList", domainShowCompanyList)
				.addValue("companyLabel", companyLabel);
		
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
		
	}

	@Override
	public void updateDomain(String domainID, String domainName,
			String language, 
			String languageSupport, 
			String domainStatus, 
			String timezoneID, 
			String domainShowCompanyList, 
			String companyLabel) {
		
		// All listed columns are overwritten from the arguments, so callers must resend unchanged
		// values and a null writes NULL; domain_type and domain_id are never changed here.
		StringBuilder _sql = new StringBuilder();
		_sql.append(" UPDATE domain SET ");
		_sql.append("     domain_name = :domainName, ");
		_sql.append("     language = :language, ");
		_sql.append("     language_support = :languageSupport, ");
		_sql.append("     domain_status = :domainStatus, ");
		_sql.append("     timezone_id = :timezoneID, ");
		_sql.append("     domain_show_company_list = :domainShowCompanyList, ");
		_sql.append("     company_label = :companyLabel ");
		_sql.append(" WHERE domain_id = :domainID");
		
		SqlParameterSource params = new MapSqlParameterSource("domainID", domainID)
				.addValue("domainName", domainName)
				.addValue("language", language)
				.addValue("languageSupport", languageSupport)
				.addValue("domainStatus", domainStatus)
				.addValue("timezoneID", timezoneID)
				.addValue("domainShowCompanyList", domainShowCompanyList)
				.addValue("companyLabel", companyLabel);
		
		// An unknown domainID updates zero rows without error, as the count is discarded.
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);		

	}

}

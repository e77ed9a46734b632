/*
 * Reads and writes the daily-report tables through named-parameter SQL. The tables cover report
 * rows with twenty answer columns, contractor rows, human-resource, equipment and material usage
 * with their per-root settings, question settings, layout attributes, modification logs,
 * attachments, and versioned contract lines with worked quantities. Most methods build their SQL
 * in a StringBuilder, bind values with a MapSqlParameterSource and hand both to the inherited
 * named-parameter template, which maps rows into beans by property name. Rows are scoped by
 * company_key and root_obj_key. A report whose parent_obj_key equals its root_obj_key is the one
 * the date and org lookups and the cumulative totals use. Clone methods copy settings from one
 * root to another and copy per-report rows from one report key to another.
 */
package com.fenmetia.tm.data.dao;
import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.tm.data.DailyReport;
import com.fenmetia.tm.data.dao.mapper.BeanPropertyRowMapper;
import java.util.List;
import java.util.Objects;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.tm.data.DailyReportAdditionalAttr;
import com.fenmetia.tm.data.DailyReportAttachment;
import com.fenmetia.tm.data.DailyReportContract;
import com.fenmetia.tm.data.DailyReportContractBase;
import com.fenmetia.tm.data.DailyReportContractModLog;
import com.fenmetia.tm.data.DailyReportContractVersion;
import com.fenmetia.tm.data.DailyReportContractWorked;
import com.fenmetia.tm.data.DailyReportContractor;
import com.fenmetia.tm.data.DailyReportEquipmentCategory;
import com.fenmetia.tm.data.DailyReportEquipmentCategorySetting;
import com.fenmetia.tm.data.DailyReportHumanResource;
import com.fenmetia.tm.data.DailyReportHumanResourceSetting;
import com.fenmetia.tm.data.DailyReportMaterial;
import com.fenmetia.tm.data.DailyReportMaterialQuantity;
import com.fenmetia.tm.data.DailyReportModLog;
import com.fenmetia.tm.data.DailyReportQuestionSetting;
import com.fenmetia.tm.data.DailyReportSpecificItem;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Optional;
import java.util.stream.Collectors;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.stereotype.Repository;

/**
 * Spring registers this class as a repository bean. Every query runs on the template returned by
 * getNamedParameterJdbcTemplate(), and the Objects.requireNonNull wrappers turn a missing template
 * into a NullPointerException before any SQL is sent. The _cat logger and the dbUtil helper used
 * further down are not declared in this class.
 */
@Repository
public class DailyReportDao extends DaoBase implements DailyReportDaoIF {
    /**
     * Loads one report by its key together with the creator's id and name, the organisation name,
     * a firm name and the latest report date of its organisation. companyKey and rootObjKey do not
     * select the report row. They only scope the firm-name subquery, so passing keys from another
     * root returns the right report with another root's firm name.
     */
    @Override
    public DailyReport loadDailyReport(
        final int dailyReportKey,
        final int companyKey,
        final int rootObjKey
    ) 
    {
    	StringBuilder _sql = new StringBuilder();
    	_sql.append("SELECT dr.company_key, \n" );
    	_sql.append("    dr.root_obj_key, \n" );
    	_sql.append("    dr.parent_obj_key, \n" );
    	_sql.append("    dr.daily_report_key, \n" );
    	_sql.append("    dr.created_at, \n" );
    	_sql.append("    dr.created_by, \n" );
    	// Aliases such as createdByID and createdByName let the row mapper fill bean properties
    	// whose names differ from the joined tm_user columns.
    	_sql.append("    cu.user_id as createdByID, \n" );
    	_sql.append("    cu.user_name as createdByName, \n" );
    	_sql.append("    dr.report_date, \n" );
    	_sql.append("    dr.org_obj_key, \n" );
    	_sql.append("    o.org_name, \n" );
    	_sql.append("    dr.forenoon_weather, \n" );
    	_sql.append("    dr.afternoon_weather, \n" );
    	_sql.append("    dr.schedule_percentage, \n" );
    	_sql.append("    dr.performance_percentage, \n" );
    	_sql.append("    dr.is_frozen_flag, \n" );
    	_sql.append("    dr.is_archived_flag, \n" );
    	_sql.append("    dr.answer0, \n" );
    	_sql.append("    dr.answer1, \n" );
    	_sql.append("    dr.answer2, \n" );
    	_sql.append("    dr.answer3, \n" );
    	_sql.append("    dr.answer4, \n" );
    	_sql.append("    dr.answer5, \n" );
    	_sql.append("    dr.answer6, \n" );
    	_sql.append("    dr.answer7, \n" );
    	_sql.append("    dr.answer8, \n" );
    	_sql.append("    dr.answer9, \n" );
    	_sql.append("    dr.answer10, \n" );
    	_sql.append("    dr.answer11, \n" );
    	_sql.append("    dr.answer12, \n" );
    	_sql.append("    dr.answer13, \n" );
    	_sql.append("    dr.answer14, \n" );
    	_sql.append("    dr.answer15, \n" );
    	_sql.append("    dr.answer16, \n" );
    	_sql.append("    dr.answer17, \n" );
    	_sql.append("    dr.answer18, \n" );
    	_sql.append("    dr.answer19, \n" );
    	_sql.append("    dr.first_specific_item, \n" );
    	_sql.append("    dr.second_specific_item, \n" );
    	_sql.append("    dr.third_specific_item, \n" );
    	// This scalar subquery is not correlated with dr. It depends only on the bound company and
    	// root keys, so every report row gets the same firm name. It expects at most one
    	// contractor row with org_obj_key 0 for that company and root; a second such row makes the
    	// database reject the scalar subquery.
    	_sql.append("    (SELECT ct.firm_name \n" );
    	_sql.append("    \tFROM daily_report_contractor ct  \n");
    	// The LEFT JOIN inside the subquery never removes contractor rows, because its columns are
    	// not selected or filtered. Only the ct conditions decide which firm name comes back.
    	_sql.append("    \tLEFT JOIN organization o ON (o.company_key = ct.company_key AND o.org_obj_key = ct.org_obj_key AND (o.type = 0 OR ct.org_obj_key != 0)) \n");
    	_sql.append("    \tWHERE ct.company_key = :companyKey \n" );
    	_sql.append("    \tAND ct.root_obj_key = :rootObjKey \n" );
    	_sql.append("    \tand ct.org_obj_key = 0 \n" );
    	_sql.append("    \t) as firmName,\n" );
    	
    	// lastReportDate is the highest report_date among non-archived reports of the same
    	// company, root and organisation whose parent key equals their root key. The report being
    	// loaded need not meet those conditions itself, so a sub-version still shows the latest
    	// top-level date of its organisation.
    	_sql.append("    (SELECT MAX(report_date) \n" );
    	_sql.append("        FROM daily_report subdr \n" );
    	_sql.append("        WHERE subdr.company_key = dr.company_key \n" );
    	_sql.append("        AND subdr.root_obj_key = dr.root_obj_key \n" );
    	_sql.append("        AND subdr.parent_obj_key = subdr.root_obj_key \n" );
    	_sql.append("        AND subdr.org_obj_key = dr.org_obj_key \n" );
    	_sql.append("        AND subdr.is_archived_flag = 'N') as lastReportDate \n" );
    	_sql.append("FROM daily_report dr \n" );
    	// A LEFT JOIN keeps the report when created_by matches no tm_user row; createdByID and
    	// createdByName then come back null.
    	_sql.append("    LEFT JOIN tm_user cu ON (cu.user_key = dr.created_by) \n" );
    	// The organisation join accepts any organisation type when the report's org_obj_key is
    	// non-zero. When it is 0, only an organisation row with type 0 can match. For example,
    	// org_obj_key 0 with organisation rows of type 0 and type 2 under key 0 joins only the
    	// type 0 row, so org_name stays single-valued.
    	_sql.append("    LEFT JOIN organization o ON (o.company_key = dr.company_key AND o.org_obj_key = dr.org_obj_key AND (o.type = 0 OR dr.org_obj_key != 0)) \n");	
    	// Only the report key restricts the outer query, so the key alone must identify the row.
    	_sql.append("WHERE dr.daily_report_key = :dailyReportKey" );
    	 	
    	// queryForObject expects exactly one row. Spring throws EmptyResultDataAccessException
    	// when the key matches nothing and IncorrectResultSizeDataAccessException when it matches
    	// several, so callers that may ask for a missing report must catch the former.
    	return Objects.requireNonNull( getNamedParameterJdbcTemplate() ).queryForObject(
             _sql.toString(),
             new MapSqlParameterSource( "dailyReportKey", dailyReportKey )
            .addValue( "companyKey", companyKey )
            .addValue( "rootObjKey", rootObjKey ),
            BeanPropertyRowMapper.newInstance( DailyReport.class ) );    
    }
    
    /**
     * Finds the single non-archived report of an organisation on a given date whose parent key
     * equals its root key. Sub-versions made by cloneDailyReportAsSubver carry another parent key
     * and are therefore skipped. The columns match loadDailyReport except that the three
     * specific-item columns are not selected.
     */
    @Override
    public DailyReport loadMainVersionDailyReport(
    	    final int companyKey, 
    	    final int rootObjKey, 
    	    final int reportDate, 
    	    final int orgObjKey
    	) 
    	{  	
    	StringBuilder _sql = new StringBuilder();
    	_sql.append("SELECT dr.company_key, \n" );
    	_sql.append("    dr.root_obj_key, \n" );
    	_sql.append("    dr.parent_obj_key, \n" );
    	_sql.append("    dr.daily_report_key, \n" );
    	_sql.append("    dr.created_at, \n" );
    	_sql.append("    dr.created_by, \n" );
    	_sql.append("    cu.user_id as createdByID, \n" );
    	_sql.append("    cu.user_name as createdByName, \n" );
    	_sql.append("    dr.report_date, \n" );
    	_sql.append("    dr.org_obj_key, \n" );
    	_sql.append("    o.org_name, \n" );
    	_sql.append("    dr.forenoon_weather, \n" );
    	_sql.append("    dr.afternoon_weather, \n" );
    	_sql.append("    dr.schedule_percentage, \n" );
    	_sql.append("    dr.performance_percentage, \n" );
    	_sql.append("    dr.is_frozen_flag, \n" );
    	_sql.append("    dr.is_archived_flag, \n" );
    	_sql.append("    dr.answer0, \n" );
    	_sql.append("    dr.answer1, \n" );
    	_sql.append("    dr.answer2, \n" );
    	_sql.append("    dr.answer3, \n" );
    	_sql.append("    dr.answer4, \n" );
    	_sql.append("    dr.answer5, \n" );
    	_sql.append("    dr.answer6, \n" );
    	_sql.append("    dr.answer7, \n" );
    	_sql.append("    dr.answer8, \n" );
    	_sql.append("    dr.answer9, \n" );
    	_sql.append("    dr.answer10, \n" );
    	_sql.append("    dr.answer11, \n" );
    	_sql.append("    dr.answer12, \n" );
    	_sql.append("    dr.answer13, \n" );
    	_sql.append("    dr.answer14, \n" );
    	_sql.append("    dr.answer15, \n" );
    	_sql.append("    dr.answer16, \n" );
    	_sql.append("    dr.answer17, \n" );
    	_sql.append("    dr.answer18, \n" );
    	_sql.append("    dr.answer19, \n" );
    	// As in loadDailyReport, this firm-name subquery is uncorrelated, so its value depends
    	// only on the bound company and root. Here it is aliased firm_name rather than firmName.
    	_sql.append("    (SELECT ct.firm_name \n");
    	_sql.append("    \tFROM daily_report_contractor ct  \n");
    	_sql.append("    \tLEFT JOIN organization o ON (o.company_key = ct.company_key AND o.org_obj_key = ct.org_obj_key AND (o.type = 0 OR ct.org_obj_key != 0)) \n");
    	_sql.append("      WHERE ct.company_key = :companyKey \n" );
    	_sql.append("    \t AND ct.root_obj_key = :rootObjKey \n" );
    	_sql.append("    \t AND ct.org_obj_key = 0 ) as firm_name,\n" );
    	_sql.append("    (SELECT MAX(report_date) \n" );
    	_sql.append("        FROM daily_report subdr \n" );
    	_sql.append("        WHERE subdr.company_key = dr.company_key \n" );
    	_sql.append("        AND subdr.root_obj_key = dr.root_obj_key \n" );
    	_sql.append("        AND subdr.parent_obj_key = subdr.root_obj_key \n" );
    	_sql.append("        AND subdr.org_obj_key = dr.org_obj_key \n" );
    	_sql.append("        AND subdr.is_archived_flag = 'N') as lastReportDate \n" );
    	_sql.append("FROM daily_report dr \n" );
    	_sql.append("LEFT JOIN tm_user cu ON (cu.user_key = dr.created_by) \n" );
    	_sql.append("LEFT JOIN organization o ON (o.company_key = dr.company_key AND o.org_obj_key = dr.org_obj_key AND (o.type = 0 OR dr.org_obj_key != 0)) \n");	
    	// companyKey and rootObjKey now restrict the report rows themselves as well as the
    	// firm-name subquery, so both must belong to the same root.
    	_sql.append("WHERE dr.company_key = :companyKey \n" );
    	_sql.append("  AND dr.root_obj_key = :rootObjKey \n" );
    	// A report qualifies only when its parent_obj_key equals its root_obj_key. That is the
    	// condition the lastReportDate subquery and the human-resource and equipment totals also
    	// use.
    	_sql.append("  AND dr.parent_obj_key = dr.root_obj_key \n" );
    	_sql.append("  AND dr.report_date = :reportDate \n" );
    	_sql.append("  AND dr.org_obj_key = :orgObjKey \n" );
    	// Archived reports are excluded. Because queryForObject is used, a second non-archived
    	// top-level report for the same company, root, date and organisation raises
    	// IncorrectResultSizeDataAccessException, and no match raises
    	// EmptyResultDataAccessException.
    	_sql.append("  AND dr.is_archived_flag = 'N'" );
    	 	
    	return Objects.requireNonNull( getNamedParameterJdbcTemplate() ).queryForObject(
             _sql.toString(),
             new MapSqlParameterSource( "companyKey", companyKey )
            .addValue( "rootObjKey", rootObjKey )
            .addValue( "reportDate", reportDate )
            .addValue( "orgObjKey", orgObjKey ),
            BeanPropertyRowMapper.newInstance( DailyReport.class ) );    
    }
    
    /**
     * Lists every report of a company and root, sub-versions and archived rows included, unless
     * extraWhere narrows them. Rows come back as DailyReport beans with the same joined names and
     * subquery columns as loadDailyReport, minus the specific-item columns.
     */
    @Override
    @SuppressWarnings("nls")
	public List<DailyReport> findDailyReports( 
        final int companyKey,
        final int rootObjKey,
        final Literal extraWhere
        )
    {
    	StringBuilder _sql = new StringBuilder();
    	_sql.append("SELECT dr.company_key, \n" );
    	_sql.append("    dr.root_obj_key, \n" );
    	_sql.append("    dr.parent_obj_key, \n" );
    	_sql.append("    dr.daily_report_key, \n" );
    	_sql.append("    dr.created_at, \n" );
    	_sql.append("    dr.created_by, \n" );
    	_sql.append("    cu.user_id as createdByID, \n" );
    	_sql.append("    cu.user_name as createdByName, \n" );
    	_sql.append("    dr.report_date, \n" );
    	_sql.append("    dr.org_obj_key, \n" );
    	_sql.append("    o.org_name, \n" );
    	_sql.append("    dr.forenoon_weather, \n" );
    	_sql.append("    dr.afternoon_weather, \n" );
    	_sql.append("    dr.schedule_percentage, \n" );
    	_sql.append("    dr.performance_percentage, \n" );
    	_sql.append("    dr.is_frozen_flag, \n" );
    	_sql.append("    dr.is_archived_flag, \n" );
    	_sql.append("    dr.answer0, \n" );
    	_sql.append("    dr.answer1, \n" );
    	_sql.append("    dr.answer2, \n" );
    	_sql.append("    dr.answer3, \n" );
    	_sql.append("    dr.answer4, \n" );
    	_sql.append("    dr.answer5, \n" );
    	_sql.append("    dr.answer6, \n" );
    	_sql.append("    dr.answer7, \n" );
    	_sql.append("    dr.answer8, \n" );
    	_sql.append("    dr.answer9, \n" );
    	_sql.append("    dr.answer10, \n" );
    	_sql.append("    dr.answer11, \n" );
    	_sql.append("    dr.answer12, \n" );
    	_sql.append("    dr.answer13, \n" );
    	_sql.append("    dr.answer14, \n" );
    	_sql.append("    dr.answer15, \n" );
    	_sql.append("    dr.answer16, \n" );
    	_sql.append("    dr.answer17, \n" );
    	_sql.append("    dr.answer18, \n" );
    	_sql.append("    dr.answer19, \n" );
    	// The firm-name subquery takes its company and root from the same bound parameters as the
    	// outer WHERE, so every row carries one firm name.
    	_sql.append("    (SELECT ct.firm_name \n" );
    	_sql.append("    \tFROM daily_report_contractor ct  \n");
    	_sql.append("    \tLEFT JOIN organization o ON (o.company_key = ct.company_key AND o.org_obj_key = ct.org_obj_key AND (o.type = 0 OR ct.org_obj_key != 0)) \n");
    	_sql.append("    \tWHERE ct.company_key = :companyKey \n" );
    	_sql.append("    \tAND ct.root_obj_key = :rootObjKey \n" );
    	_sql.append("    \tAND ct.org_obj_key = 0 \n" );
    	_sql.append("    \t) as firm_name,\n" );
    	
    	_sql.append("    (SELECT MAX(report_date) \n" );
    	_sql.append("        FROM daily_report subdr \n" );
    	_sql.append("        WHERE subdr.company_key = dr.company_key \n" );
    	_sql.append("        AND subdr.root_obj_key = dr.root_obj_key \n" );
    	_sql.append("        AND subdr.parent_obj_key = subdr.root_obj_key \n" );
    	_sql.append("        AND subdr.org_obj_key = dr.org_obj_key \n" );
    	// This column is aliased as lastReportDate, as in the other two loaders.
    	_sql.append("        AND subdr.is_archived_flag = 'N') as lastReportDate \n" );
    	_sql.append("FROM daily_report dr \n" );
    	_sql.append("    LEFT JOIN tm_user cu ON (cu.user_key = dr.created_by) \n" );
    	_sql.append("    LEFT JOIN organization o ON (o.company_key = dr.company_key AND o.org_obj_key = dr.org_obj_key AND (o.type = 0 OR dr.org_obj_key != 0)) \n");	
    	_sql.append("WHERE dr.company_key = :companyKey \n" );
    	// These two conditions are always present. Any caller filter is added after them, so a
    	// report outside the given company and root can never be returned.
    	_sql.append("    AND dr.root_obj_key = :rootObjKey \n");                                                         
    	                                                            	
    	 // The extraWhere text is inserted verbatim between the fixed conditions and ORDER BY. It
    	 // must therefore read as a continuation of the WHERE clause, for example starting with
    	 // AND. A null extraWhere leaves only the fixed conditions.
    	 if ( extraWhere != null ) {
    		 	_sql.append( " " ).append( extraWhere ).append( "\n" );
    	 }      
    	 // DESC applies only to daily_report_key, while report_date and org_obj_key sort
    	 // ascending. For two reports dated the same for org 3 with keys 10 and 12, key 12 comes
    	 // first, and all of that date comes before any later date.
    	 _sql.append("ORDER BY dr.report_date, dr.org_obj_key, dr.daily_report_key DESC");
    
    	// query returns an empty list, not an exception, when nothing matches.
    	return Objects.requireNonNull( getNamedParameterJdbcTemplate() ).query(
    		_sql.toString(),
            new MapSqlParameterSource( "companyKey", companyKey )
   	       	.addValue( "rootObjKey", rootObjKey ),
           BeanPropertyRowMapper.newInstance( DailyReport.class ) );
    } 
    
    /**
     * Inserts one report row with every value supplied by the caller, including its key, its
     * parent key and both flags. created_at is not in the column list, so its value comes from the
     * table definition. The caller chooses daily_report_key and parent_obj_key; a row whose parent
     * equals its root is one the date and org lookups will find.
     */
    @Override
    public void createDailyReport(
			final int companyKey, 
			final int rootObjKey,
            final int parentObjKey,
            final int dailyReportKey,
            final int createdBy,
            final int reportDate,
            final int orgObjKey,
            final int forenoonWeather,
            final int afternoonWeather,
            final float schedulePercentage,
            final float performancePercentage,
            final String isFrozenFlag,
            final String isArchivedFlag,
            final String answer0,
            final String answer1, 
            final String answer2, 
            final String answer3,  
            final String answer4, 
            final String answer5, 
            final String answer6, 
            final String answer7, 
            final String answer8, 
            final String answer9, 
            final String answer10, 
            final String answer11, 
            final String answer12, 
            final String answer13, 
            final String answer14, 
            final String answer15, 
            final String answer16, 
            final String answer17, 
            final String answer18, 
            final String answer19,
            final String firstSpecificConstructionItem,
            final String secondSpecificConstructionItem,
            final String thirdSpecificConstructionItem
            
        )
    {
    	
       StringBuilder _sql = new StringBuilder();
       // The column list and the VALUES list below must stay in the same order and length; adding
       // a column means adding its placeholder at the same position and its addValue entry further
       // down.
       _sql.append("INSERT INTO daily_report( \n");
       _sql.append("    company_key, \n");
       _sql.append("    root_obj_key, \n");
       _sql.append("    parent_obj_key, \n");  
       _sql.append("    daily_report_key, \n");    
       _sql.append("    created_by, \n");
       _sql.append("    report_date, \n");
   	 	 _sql.append("    org_obj_key, \n");
   	 	 _sql.append("    forenoon_weather, \n");
   	 	 _sql.append("    afternoon_weather, \n");
   	 	 _sql.append("    schedule_percentage, \n");
   	 	 _sql.append("    performance_percentage, \n");
    	 _sql.append("    is_frozen_flag, \n");
    	 _sql.append("    is_archived_flag, \n");
    	 _sql.append("    answer0, \n");
     	 _sql.append("    answer1, \n");
     	 _sql.append("    answer2, \n");
     	 _sql.append("    answer3, \n");
     	 _sql.append("    answer4, \n");
     	 _sql.append("    answer5, \n");
     	 _sql.append("    answer6, \n");
     	 _sql.append("    answer7, \n");
     	 _sql.append("    answer8, \n");
     	 _sql.append("    answer9, \n");
     	 _sql.append("    answer10, \n");
     	 _sql.append("    answer11, \n");
     	 _sql.append("    answer12, \n");
     	 _sql.append("    answer13, \n");
     	 _sql.append("    answer14, \n");
     	 _sql.append("    answer15, \n");
     	 _sql.append("    answer16, \n");
     	 _sql.append("    answer17, \n");
     	 _sql.append("    answer18, \n");
     	 _sql.append("    answer19, \n");
    	 _sql.append("    first_specific_item, \n");  
    	 _sql.append("    second_specific_item, \n");  
    	 _sql.append("    third_specific_item \n"); 
       // Each placeholder name has to appear in the parameter source built below, or the template
       // cannot expand it.
       _sql.append(") VALUES ( \n"); 
       _sql.append("    :companyKey, \n"); 
       _sql.append("    :rootObjKey, \n");
       _sql.append("    :parentObjKey, \n");
       _sql.append("    :dailyReportKey, \n");
       _sql.append("    :createdBy, \n");
       _sql.append("    :reportDate, \n");
   	 	 _sql.append("    :orgObjKey, \n");
   	 	 _sql.append("    :forenoonWeather, \n");
   	 	 _sql.append("    :afternoonWeather, \n");
   	 	 _sql.append("    :schedulePercentage, \n");
   	 	 _sql.append("    :performancePercentage, \n");
   	 	 _sql.append("    :isFrozenFlag, \n");
   	 	 _sql.append("    :isArchivedFlag, \n");		 
   	 	 _sql.append("    :answer0, \n");
   	 	 _sql.append("    :answer1, \n");
   	 	 _sql.append("    :answer2, \n");
   	 	 _sql.append("    :answer3, \n");
   	 	 _sql.append("    :answer4, \n");
   	 	 _sql.append("    :answer5, \n");
   	 	 _sql.append("    :answer6, \n");
   	 	 _sql.append("    :answer7, \n");
   	 	 _sql.append("    :answer8, \n");
   	 	 _sql.append("    :answer9, \n");
   	 	 _sql.append("    :answer10, \n");
   	 	 _sql.append("    :answer11, \n");
   	 	 _sql.append("    :answer12, \n");
   	 	 _sql.append("    :answer13, \n");
   	 	 _sql.append("    :answer14, \n");
   	 	 _sql.append("    :answer15, \n");
   	 	 _sql.append("    :answer16, \n");
   	 	 _sql.append("    :answer17, \n");
   	 	 _sql.append("    :answer18, \n");
   	 	 _sql.append("    :answer19, \n");
   	 	 _sql.append("    :firstSpecificConstructionItem, \n");
   	 	 _sql.append("    :secondSpecificConstructionItem, \n");
   	 	 _sql.append("    :thirdSpecificConstructionItem \n");
       _sql.append(")");
       
       
        // Primitive values are boxed when added, so the two percentages are bound as Float. A null
        // String answer or item is bound as SQL NULL.
        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey )
        		.addValue("rootObjKey",  rootObjKey   )
        		.addValue("parentObjKey", parentObjKey )
        		.addValue("dailyReportKey",  dailyReportKey  )
        		.addValue("createdBy", createdBy )
        		.addValue("reportDate", reportDate )
        		.addValue("orgObjKey", orgObjKey )
        		.addValue("forenoonWeather", forenoonWeather )
        		.addValue("afternoonWeather", afternoonWeather )
        		.addValue("schedulePercentage", schedulePercentage )
        		.addValue("performancePercentage", performancePercentage )
        		.addValue("isFrozenFlag", isFrozenFlag)
        		.addValue( "isArchivedFlag", isArchivedFlag)
        		.addValue( "answer0", answer0)
        		.addValue( "answer1", answer1)
        		.addValue( "answer2", answer2)
        		.addValue( "answer3", answer3)
        		.addValue( "answer4", answer4)
        		.addValue( "answer5", answer5)
        		.addValue( "answer6", answer6)
        		.addValue( "answer7", answer7)
        		.addValue( "answer8", answer8)
        		.addValue( "answer9", answer9)
        		.addValue( "answer10", answer10)
        		.addValue( "answer11", answer11)
        		.addValue( "answer12", answer12)
        		.addValue( "answer13", answer13)
        		.addValue( "answer14", answer14)
        		.addValue( "answer15", answer15)
        		.addValue( "answer16", answer16)
        		.addValue( "answer17", answer17)
        		.addValue( "answer18", answer18)
        		.addValue( "answer19", answer19)
        		.addValue( "firstSpecificConstructionItem", firstSpecificConstructionItem)
        		.addValue( "secondSpecificConstructionItem", secondSpecificConstructionItem)
        		.addValue( "thirdSpecificConstructionItem", thirdSpecificConstructionItem); 
        // The update count is discarded. A key clash or a constraint failure surfaces as a Spring
        // DataAccessException from this call.
        Objects.requireNonNull( this.getNamedParameterJdbcTemplate() ).update(_sql.toString(), params);			
    }

    /**
 * SQL operations for daily reports: updating report fields, cloning and freezing reports,
 * and reading or writing contractor and material quantity rows.
 */

    @Override
    public void updateDailyReport(
        int dailyReportKey,
        int forenoonWeather,
        int afternoonWeather,
        float schedulePercentage,
        float performancePercentage,
        String answer0,
        String answer1,
        String answer2,
        String answer3,
        String answer4,
        String answer5,
        String answer6,
        String answer7,
        String answer8,
        String answer9,
        String answer10,
        String answer11,
        String answer12,
        String answer13,
        String answer14,
        String answer15,
        String answer16,
        String answer17,
        String answer18,
        String answer19,
        String firstSpecificConstructionItem,
        String secondSpecificConstructionItem,
        String thirdSpecificConstructionItem)
    {

        // Rewrites the editable part of one report, selected by key alone: weather, both
        // percentages, all twenty answers and the three specific items. Company, root, parent,
        // date, organisation, creator and both flags are left as they are. Every listed column is
        // overwritten, so a caller must pass the current value for anything it does not mean to
        // change; passing null stores NULL.
        StringBuilder _sql = new StringBuilder();
        _sql.append("UPDATE daily_report SET \n");
        _sql.append("    forenoon_weather = :forenoonWeather, \n");
        _sql.append("    afternoon_weather = :afternoonWeather, \n");
        _sql.append("    performance_percentage = :performancePercentage, \n");
        _sql.append("    schedule_percentage = :schedulePercentage, \n");
        _sql.append("    answer0 = :answer0, \n");
        _sql.append("    answer1 = :answer1, \n");
        _sql.append("    answer2 = :answer2, \n");
        _sql.append("    answer3 = :answer3, \n");
        _sql.append("    answer4 = :answer4, \n");
        _sql.append("    answer5 = :answer5, \n");
        _sql.append("    answer6 = :answer6, \n");
        _sql.append("    answer7 = :answer7, \n");
        _sql.append("    answer8 = :answer8, \n");
        _sql.append("    answer9 = :answer9, \n");
        _sql.append("    answer10 = :answer10, \n");
        _sql.append("    answer11 = :answer11, \n");
        _sql.append("    answer12 = :answer12, \n");
        _sql.append("    answer13 = :answer13, \n");
        _sql.append("    answer14 = :answer14, \n");
        _sql.append("    answer15 = :answer15, \n");
        _sql.append("    answer16 = :answer16, \n");
        _sql.append("    answer17 = :answer17, \n");
        _sql.append("    answer18 = :answer18, \n");
        _sql.append("    answer19 = :answer19, \n");
        _sql.append("    first_specific_item = :firstSpecificConstructionItem, \n");
        _sql.append("    second_specific_item = :secondSpecificConstructionItem, \n");
        _sql.append("    third_specific_item = :thirdSpecificConstructionItem  \n");
        // No company or root condition is applied; daily_report_key alone picks the row. A key
        // that matches nothing updates zero rows without an error.
        _sql.append("WHERE daily_report_key = :dailyReportKey");

        // The parameter names must match the placeholders above one for one; a placeholder with no
        // value makes the template fail at execution.
        SqlParameterSource params = new MapSqlParameterSource()
            .addValue("dailyReportKey", dailyReportKey)
            .addValue("forenoonWeather", forenoonWeather)
            .addValue("afternoonWeather", afternoonWeather)
            .addValue("schedulePercentage", schedulePercentage)
            .addValue("performancePercentage", performancePercentage)
            .addValue("answer0", answer0)
            .addValue("answer1", answer1)
            .addValue("answer2", answer2)
            .addValue("answer3", answer3)
            .addValue("answer4", answer4)
            .addValue("answer5", answer5)
            .addValue("answer6", answer6)
            .addValue("answer7", answer7)
            .addValue("answer8", answer8)
            .addValue("answer9", answer9)
            .addValue("answer10", answer10)
            .addValue("answer11", answer11)
            .addValue("answer12", answer12)
            .addValue("answer13", answer13)
            .addValue("answer14", answer14)
            .addValue("answer15", answer15)
            .addValue("answer16", answer16)
            .addValue("answer17", answer17)
            .addValue("answer18", answer18)
            .addValue("answer19", answer19)
            .addValue("firstSpecificConstructionItem", firstSpecificConstructionItem)
            .addValue("secondSpecificConstructionItem", secondSpecificConstructionItem)
            .addValue("thirdSpecificConstructionItem", thirdSpecificConstructionItem);

        Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
    }

    /**
     * Blanks one answer column in every report of a company and root, for example after the
     * question tied to that column changes. The column is picked by number. Only 0 to 19 name
     * columns that exist in the report table as the other statements here list it.
     */
    @Override
    public void clearAllDailyReportAnswerValue(int companyKey, int rootObjKey, int questionRefNo)
    {
        StringBuilder _sql = new StringBuilder();
        // The column name is built by appending the number, so questionRefNo 7 yields "UPDATE
        // daily_report SET answer7 = ''". This ties question_ref_no in the question settings to
        // the answerN columns of each report.
        _sql.append("UPDATE daily_report SET answer").append(questionRefNo).append(" = '' \n");
        // All reports under the root are touched, archived ones and sub-versions included, since
        // no further condition is applied.
        _sql.append("WHERE company_key = :companyKey \n");
        _sql.append("    AND root_obj_key = :rootObjKey");

        SqlParameterSource params = new MapSqlParameterSource()
            .addValue("companyKey", companyKey)
            .addValue("rootObjKey", rootObjKey)
            .addValue("questionRefNo", questionRefNo);

        Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
    }

    /**
     * Copies one report into a new row with a new key, a new creator and a new parent key. This is
     * how a sub-version is made: the copy keeps the source's root, date and organisation but takes
     * the caller's parent key. The source's usage rows are not copied here; the clone methods for
     * human resources, equipment and worked quantities do that separately.
     */
    @Override
    public void cloneDailyReportAsSubver(int srcDailyReportKey, int newDailyReportKey, int createdBy, int targetParentObjKey)
    {
        StringBuilder _sql = new StringBuilder();
        _sql.append("INSERT INTO daily_report( \n");
        _sql.append("    company_key, \n");
        _sql.append("    root_obj_key, \n");
        _sql.append("    parent_obj_key, \n");
        _sql.append("    daily_report_key, \n");
        _sql.append("    created_by, \n");
        _sql.append("    report_date, \n");
        _sql.append("    org_obj_key, \n");
        _sql.append("    forenoon_weather, \n");
        _sql.append("    afternoon_weather, \n");
        _sql.append("    schedule_percentage, \n");
        _sql.append("    performance_percentage, \n");
        _sql.append("    is_frozen_flag, \n");
        _sql.append("    is_archived_flag, \n");
        _sql.append("    answer0, \n");
        _sql.append("    answer1, \n");
        _sql.append("    answer2, \n");
        _sql.append("    answer3, \n");
        _sql.append("    answer4, \n");
        _sql.append("    answer5, \n");
        _sql.append("    answer6, \n");
        _sql.append("    answer7, \n");
        _sql.append("    answer8, \n");
        _sql.append("    answer9, \n");
        _sql.append("    answer10, \n");
        _sql.append("    answer11, \n");
        _sql.append("    answer12, \n");
        _sql.append("    answer13, \n");
        _sql.append("    answer14, \n");
        _sql.append("    answer15, \n");
        _sql.append("    answer16, \n");
        _sql.append("    answer17, \n");
        _sql.append("    answer18, \n");
        _sql.append("    answer19 \n");
        // INSERT ... SELECT copies the row inside the database. If the source key matches nothing,
        // zero rows are inserted and no error is raised.
        _sql.append("    ) ( SELECT \n");
        _sql.append("        dr.company_key, \n");
        _sql.append("        dr.root_obj_key, \n");
        _sql.append("        :targetParentObjKey, \n");  //Only difference is parent_obj_key
        _sql.append("        :newDailyReportKey, \n");  //Only difference is daily_report_key
        _sql.append("        :createdBy, \n");   //Only difference is created_by
        _sql.append("        dr.report_date, \n");
        _sql.append("        dr.org_obj_key, \n");
        _sql.append("        dr.forenoon_weather, \n");
        _sql.append("        dr.afternoon_weather, \n");
        _sql.append("        dr.schedule_percentage, \n");
        _sql.append("        dr.performance_percentage, \n");
        // The frozen and archived flags travel with the copy, so cloning a frozen report yields a
        // frozen sub-version unless the caller then changes its flag.
        _sql.append("        dr.is_frozen_flag, \n");
        _sql.append("        dr.is_archived_flag, \n");
        _sql.append("        dr.answer0, \n");
        _sql.append("        dr.answer1, \n");
        _sql.append("        dr.answer2, \n");
        _sql.append("        dr.answer3, \n");
        _sql.append("        dr.answer4, \n");
        _sql.append("        dr.answer5, \n");
        _sql.append("        dr.answer6, \n");
        _sql.append("        dr.answer7, \n");
        _sql.append("        dr.answer8, \n");
        _sql.append("        dr.answer9, \n");
        _sql.append("        dr.answer10, \n");
        _sql.append("        dr.answer11, \n");
        _sql.append("        dr.answer12, \n");
        _sql.append("        dr.answer13, \n");
        _sql.append("        dr.answer14, \n");
        _sql.append("        dr.answer15, \n");
        _sql.append("        dr.answer16, \n");
        _sql.append("        dr.answer17, \n");
        _sql.append("        dr.answer18, \n");
        // first_specific_item, second_specific_item and third_specific_item are not in either
        // list. The copy therefore does not carry them and they take whatever the table supplies.
        _sql.append("        dr.answer19 \n");
        _sql.append("    FROM daily_report dr \n");
        _sql.append("    WHERE dr.daily_report_key = :srcDailyReportKey \n");
        _sql.append("    )");

        SqlParameterSource params = new MapSqlParameterSource()
            .addValue("srcDailyReportKey", srcDailyReportKey)
            .addValue("newDailyReportKey", newDailyReportKey)
            .addValue("createdBy", createdBy)
            .addValue("targetParentObjKey", targetParentObjKey);

        Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
    }

    /**
     * Sets the frozen flag of one report, chosen by key alone. The flag value is stored as given;
     * the values 'Y' and 'N' seen elsewhere in this class are not enforced here.
     */
    @Override
    public void updateDailyReportFrozenFlag(int dailyReportKey, String isFrozenFlag)
    {
        StringBuilder _sql = new StringBuilder();
        _sql.append("UPDATE daily_report SET is_frozen_flag = :isFrozenFlag \n");
        _sql.append("    WHERE daily_report_key = :dailyReportKey");


        SqlParameterSource params = new MapSqlParameterSource()
            .addValue("dailyReportKey", dailyReportKey)
            .addValue("isFrozenFlag", isFrozenFlag);

        Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
    }

    /**
     * Loads the contractor row of one organisation under a company and root, with its organisation
     * name. Organisation key 0 is the row whose firm name the report loaders show.
     */
    @Override
    public DailyReportContractor loadDailyReportContractor(int companyKey, int rootObjKey, int orgObjKey)
    {
        StringBuilder _sql = new StringBuilder();
        _sql.append("SELECT drc.company_key, \n");
        _sql.append("    drc.root_obj_key, \n");
        _sql.append("    drc.org_obj_key, \n");
        _sql.append("    o.org_name, \n");
        _sql.append("    drc.firm_name, \n");
        _sql.append("    drc.form_no, \n");
        _sql.append("    drc.commencement_date, \n");
        _sql.append("    drc.scheduled_completion_date, \n");
        _sql.append("    drc.contract_money, \n");
        _sql.append("    drc.changed_contract_money, \n");
        _sql.append("    drc.changed_times \n");
        _sql.append("FROM daily_report_contractor drc \n");
        // Same organisation rule as the report loaders: key 0 joins only a type 0 organisation,
        // any other key joins whatever type it has. A missing organisation leaves org_name null
        // and keeps the contractor row.
        _sql.append("    LEFT JOIN organization o ON (o.company_key = drc.company_key AND o.org_obj_key = drc.org_obj_key AND (o.type = 0 OR drc.org_obj_key != 0)) \n");
        _sql.append("WHERE drc.company_key = :companyKey \n");
        _sql.append("    AND drc.root_obj_key = :rootObjKey \n");
        _sql.append("    AND drc.org_obj_key = :orgObjKey");

        SqlParameterSource params = new MapSqlParameterSource()
            .addValue("companyKey", companyKey)
            .addValue("rootObjKey", rootObjKey)
            .addValue("orgObjKey", orgObjKey);

        // queryForObject throws EmptyResultDataAccessException when the organisation has no
        // contractor row under this root.
        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).queryForObject(_sql.toString(), params, BeanPropertyRowMapper.newInstance(DailyReportContractor.class));
    }

    /**
     * Lists the material quantities entered on one report, each joined to its material definition
     * under the given root. Each row carries a total of usage for that material.
     */
    @Override
    public List<DailyReportMaterialQuantity> loadDailyReportMaterialQuantity(
            int dailyReportKey,
            int rootObjKey)
    {
        StringBuilder _sql = new StringBuilder();
        _sql.append("SELECT drmq.daily_report_key, \n");
        _sql.append("    drmq.material_obj_key, \n");
        _sql.append("    drmq.usage_amount, \n");
        _sql.append("    drmq.memo, \n");
        _sql.append("    drm.company_key, \n");
        _sql.append("    drm.root_obj_key, \n");
        _sql.append("    drm.name, \n");
        _sql.append("    drm.unit, \n");
        _sql.append("    drm.quantity, \n");
        // This total is not limited by report, root or date: it sums usage_amount over every
        // quantity row with the same material_obj_key. For example, if material 9 has rows of 5
        // and 3 across two reports, both reports show total 8.
        _sql.append("    (SELECT SUM (usage_amount)  \n");
        _sql.append("    FROM daily_report_material_quantity \n");
        _sql.append("    WHERE material_obj_key = drmq.material_obj_key) AS total \n");
        _sql.append("    from daily_report_material_quantity drmq \n");
        // An inner join, so a quantity row whose material key has no daily_report_materials row is
        // dropped.
        _sql.append("    join daily_report_materials drm  \n");
        _sql.append("    on drm.material_obj_key = drmq.material_obj_key \n");
        _sql.append("    WHERE drmq.daily_report_key = :dailyReportKey \n");
        _sql.append("    and drmq.material_obj_key = drm.material_obj_key \n");
        // The root filter applies to the material definition, not to the report; a report key from
        // another root returns nothing unless its materials also live under this root.
        _sql.append("    and drm.root_obj_key = :rootObjKey ");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("dailyReportKey", dailyReportKey)
                .addValue("rootObjKey", rootObjKey);

        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(_sql.toString(), params,
                BeanPropertyRowMapper.newInstance(DailyReportMaterialQuantity.class));
    }

    /**
     * Like loadDailyReportMaterialQuantity, but total runs up to this report. It is this report's
     * usage plus the usage of the same material on reports of the same root dated strictly
     * earlier.
     */
    @Override
    public List<DailyReportMaterialQuantity> loadDailyReportMaterialQuantityWithCumulativeTotal(
            int dailyReportKey,
            int rootObjKey)
    {
        StringBuilder _sql = new StringBuilder();
        _sql.append("SELECT drmq.daily_report_key, \n");
        _sql.append("    drmq.material_obj_key, \n");
        _sql.append("    drmq.usage_amount, \n");
        _sql.append("    drmq.memo, \n");
        _sql.append("    drm.company_key, \n");
        _sql.append("    drm.root_obj_key, \n");
        _sql.append("    drm.name, \n");
        _sql.append("    drm.unit, \n");
        _sql.append("    drm.quantity, \n");
        // COALESCE turns "no earlier usage" into 0, so the first report of a material gets its own
        // usage as total. Example: usage 4 today, earlier reports 2 and 3, total 4 + 5 = 9.
        _sql.append("    drmq.usage_amount + COALESCE(( \n");
        _sql.append("        SELECT SUM(q.usage_amount) \n");
        _sql.append("        FROM daily_report_material_quantity q \n");
        _sql.append("        JOIN daily_report r ON r.daily_report_key = q.daily_report_key \n");
        _sql.append("        WHERE q.material_obj_key = drmq.material_obj_key \n");
        _sql.append("        AND r.root_obj_key = :rootObjKey \n");
        // The comparison is strict, so other reports on the same date are left out. Nothing
        // restricts r by parent key or archived flag, so sub-versions and archived reports with an
        // earlier date count too.
        _sql.append("        AND r.report_date < ( \n");
        // The scalar subquery reads the date of the given report. If that key does not exist it
        // yields NULL, the comparison is never true, and total reduces to the row's own usage; in
        // that case the outer query also returns no rows.
        _sql.append("            SELECT report_date FROM daily_report WHERE daily_report_key = :dailyReportKey) \n");
        _sql.append("    ), 0) AS total \n");
        _sql.append("from daily_report_material_quantity drmq \n");
        _sql.append("    join daily_report_materials drm  \n");
        _sql.append("    on drm.material_obj_key = drmq.material_obj_key \n");
        _sql.append("    WHERE drmq.daily_report_key = :dailyReportKey \n");
        _sql.append("    and drm.root_obj_key = :rootObjKey ");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("dailyReportKey", dailyReportKey)
                .addValue("rootObjKey", rootObjKey);

        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(_sql.toString(), params,
                BeanPropertyRowMapper.newInstance(DailyReportMaterialQuantity.class));
    }

    /**
     * Returns the keys of every report under a root dated strictly before the given report. Only
     * daily_report_key is selected, and each key is mapped into a DailyReportMaterialQuantity bean
     * through that one property.
     */
    @Override
    public List<DailyReportMaterialQuantity> loadDailyReportKeys(
            int dailyReportKey,
            int rootObjKey)
    {
        StringBuilder _sql = new StringBuilder();
        _sql.append("select daily_report_key \n");
        _sql.append("    from daily_report \n");
        _sql.append("    where root_obj_key = :rootObjKey \n");
        // Same strict-earlier rule as the cumulative material total, with no parent or archived
        // condition, so sub-versions and archived reports are included.
        _sql.append("    and report_date < \n");
        _sql.append("    (select report_date from daily_report \n");
        _sql.append("    where daily_report_key = :dailyReportKey) ");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("dailyReportKey", dailyReportKey)
                .addValue("rootObjKey", rootObjKey);

        // A missing report key makes the date subquery NULL, so the comparison fails and the list
        // is empty.
        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(_sql.toString(), params,
                BeanPropertyRowMapper.newInstance(DailyReportMaterialQuantity.class));
    }

    /**
     * Lists the contractor rows of a company and root with their organisation names, optionally
     * narrowed by extraWhere.
     */
    @Override
    public List<DailyReportContractor> findDailyReportContractors(int companyKey, int rootObjKey, Literal extraWhere)
    {
        StringBuilder _sql = new StringBuilder();
        _sql.append("SELECT drc.company_key, \n");
        _sql.append("    drc.root_obj_key, \n");
        _sql.append("    drc.org_obj_key, \n");
        _sql.append("    o.org_name, \n");
        _sql.append("    drc.firm_name, \n");
        _sql.append("    drc.form_no, \n");
        _sql.append("    drc.commencement_date, \n");
        _sql.append("    drc.scheduled_completion_date, \n");
        _sql.append("    drc.contract_money, \n");
        _sql.append("    drc.changed_contract_money, \n");
        _sql.append("    drc.changed_times \n");
        _sql.append("FROM daily_report_contractor drc \n");
        _sql.append("    LEFT JOIN organization o ON (o.company_key = drc.company_key AND o.org_obj_key = drc.org_obj_key AND (o.type = 0 OR drc.org_obj_key != 0)) \n");
        _sql.append("WHERE drc.company_key = :companyKey \n");
        _sql.append("    AND drc.root_obj_key = :rootObjKey \n");

        // extraWhere is pasted after the fixed conditions and before ORDER BY, so it must continue
        // the WHERE clause, for example beginning with AND.
        if (extraWhere != null) {
            _sql.append(" ").append(extraWhere).append("\n");
        }

        // Sorting by org_obj_key puts the key 0 row, whose firm name the report loaders use, ahead
        // of the others.
        _sql.append("        ORDER BY drc.org_obj_key");

        SqlParameterSource params = new MapSqlParameterSource()
            .addValue("companyKey", companyKey)
            .addValue("rootObjKey", rootObjKey);

        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(_sql.toString(), params, BeanPropertyRowMapper.newInstance(DailyReportContractor.class));

    }

    /**
     * Counts contractor rows under a company and root, optionally narrowed by extraWhere. The
     * organisation join used by findDailyReportContractors is absent, so an extraWhere that refers
     * to o.* works there but not here.
     */
    @Override
    public int countDailyReportContractors(int companyKey, int rootObjKey, Literal extraWhere)
    {
        StringBuilder _sql = new StringBuilder();
        _sql.append("SELECT count(1) \n");
        _sql.append("FROM daily_report_contractor drc \n");
        _sql.append("WHERE drc.company_key = :companyKey \n");
        _sql.append("    AND drc.root_obj_key = :rootObjKey \n");

        if (extraWhere != null) {
            _sql.append(" ").append(extraWhere).append("\n");
        }

        SqlParameterSource params = new MapSqlParameterSource()
            .addValue("companyKey", companyKey)
            .addValue("rootObjKey", rootObjKey);

        // count(1) always returns exactly one row, so queryForObject cannot throw for an empty
        // result here and yields 0 when nothing matches.
        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).queryForObject(_sql.toString(), params, Integer.class);
    }

    /**
     * Inserts one contractor row for an organisation under a company and root. The three keys
     * identify the row in the update and delete methods, so a second insert with the same triple
     * leaves those methods working on both rows unless the table forbids it.
     */
    @Override
    public void createDailyReportContractor(int companyKey, int rootObjKey, int orgObjKey, String formNo,
                                            int commencementDate, int scheduledCompletionDate,
                                            double contractMoney, double changedContractMoney, int changedTimes, String firmName)
    {
        StringBuilder _sql = new StringBuilder();
        _sql.append("INSERT INTO daily_report_contractor( \n");
        _sql.append("    company_key, \n");
        _sql.append("    root_obj_key, \n");
        _sql.append("    org_obj_key, \n");
        _sql.append("    form_no, \n");
        _sql.append("    commencement_date, \n");
        _sql.append("    scheduled_completion_date, \n");
        _sql.append("    contract_money, \n");
        _sql.append("    changed_contract_money, \n");
        _sql.append("    changed_times, \n");
        _sql.append("    firm_name \n");
        _sql.append(") VALUES ( \n");
        _sql.append("    :companyKey, \n");
        _sql.append("    :rootObjKey, \n");
        _sql.append("    :orgObjKey, \n");
        _sql.append("    :formNo, \n");
        _sql.append("    :commencementDate, \n");
        _sql.append("    :scheduledCompletionDate, \n");
        _sql.append("    :contractMoney, \n");
        _sql.append("    :changedContractMoney, \n");
        _sql.append("    :changedTimes, \n");
        _sql.append("    :firmName \n");
        _sql.append(")");

        // The two money values are bound as Double and both dates as Integer; firmName and formNo
        // may be null and are then stored as NULL.
        SqlParameterSource params = new MapSqlParameterSource()
            .addValue("companyKey", companyKey)
            .addValue("rootObjKey", rootObjKey)
            .addValue("orgObjKey", orgObjKey)
            .addValue("formNo", formNo)
            .addValue("commencementDate", commencementDate)
            .addValue("scheduledCompletionDate", scheduledCompletionDate)
            .addValue("contractMoney", contractMoney)
            .addValue("changedContractMoney", changedContractMoney)
            .addValue("changedTimes", changedTimes)
            .addValue("firmName", firmName);

        Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
    }

    /**
     * Overwrites every editable contractor column of the row chosen by company, root and
     * organisation. A triple with no row updates nothing and raises no error, so callers needing
     * insert-or-update must check first, for example with countDailyReportContractors.
     */
    @Override
    public void updateDailyReportContractor(int companyKey, int rootObjKey, int orgObjKey, String formNo,
                                            int commencementDate, int scheduledCompletionDate,
                                            double contractMoney, double changedContractMoney, int changedTimes, String firmName)
    {
        StringBuilder _sql = new StringBuilder();
        _sql.append("UPDATE daily_report_contractor SET \n");
        _sql.append("    form_no = :formNo, \n");
        _sql.append("    commencement_date = :commencementDate, \n");
        _sql.append("    scheduled_completion_date = :scheduledCompletionDate, \n");
        _sql.append("    contract_money = :contractMoney, \n");
        _sql.append("    changed_contract_money = :changedContractMoney, \n");
        _sql.append("    changed_times = :changedTimes, \n");
        _sql.append("    firm_name = :firmName \n");
        // The three-key WHERE mirrors the key columns written by createDailyReportContractor.
        _sql.append("WHERE company_key = :companyKey \n");
        _sql.append("    AND root_obj_key = :rootObjKey \n");
        _sql.append("    AND org_obj_key = :orgObjKey");

        SqlParameterSource params = new MapSqlParameterSource()
            .addValue("companyKey", companyKey)
            .addValue("rootObjKey", rootObjKey)
            .addValue("orgObjKey", orgObjKey)
            .addValue("formNo", formNo)
            .addValue("commencementDate", commencementDate)
            .addValue("scheduledCompletionDate", scheduledCompletionDate)
            .addValue("contractMoney", contractMoney)
            .addValue("changedContractMoney", changedContractMoney)
            .addValue("changedTimes", changedTimes)
            .addValue("firmName", firmName);

        Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
    }


	/**
	 * Deletes the contractor row of one organisation under a company and root. A missing row
	 * deletes nothing without an error.
	 */
	@Override
	public void deleteDailyReportContractor(int companyKey, int rootObjKey, int orgObjKey) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" DELETE FROM daily_report_contractor \n");
		_sql.append("        WHERE company_key = :companyKey \n");
		_sql.append("            AND root_obj_key = :rootObjKey \n");
		_sql.append("            AND org_obj_key = :orgObjKey");
		SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey).addValue("rootObjKey", rootObjKey).addValue("orgObjKey", orgObjKey);
		Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
	}

	/**
	 * Lists the human-resource usage of one report. Each row carries its category and skill-level
	 * names, the code, unit and order from the matching setting, and a running total. Only rows
	 * that have a setting for the report's company and root appear.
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
		// totalUsageAmount adds this report's usage for the same category and skill level to the
		// usage on earlier reports of the same company, root and organisation whose parent key
		// equals their root key. Example: 4 today and 3 and 5 on two earlier such reports give 12.
		_sql.append("    (SELECT SUM(subdrhr.usage_amount) \n");
		_sql.append("        FROM daily_report_human_resource subdrhr \n");
		_sql.append("        WHERE (subdrhr.daily_report_key = drhr.daily_report_key OR subdrhr.daily_report_key IN ( \n");
		_sql.append("            SELECT subdr.daily_report_key \n");
		_sql.append("            FROM daily_report subdr \n");
		_sql.append("            WHERE subdr.company_key = dr.company_key \n");
		_sql.append("            AND subdr.root_obj_key = dr.root_obj_key \n");
		// Only reports whose parent key equals their root key feed the earlier part of the total.
		// The report itself is always counted through the first OR branch, even when it is a
		// sub-version.
		_sql.append("            AND subdr.parent_obj_key = subdr.root_obj_key \n");
		// Strictly earlier, so another report on the same date does not add to the total.
		_sql.append("            AND subdr.report_date < dr.report_date \n");
		_sql.append("            AND subdr.org_obj_key = dr.org_obj_key \n");
		_sql.append("            )) \n");
		_sql.append("        AND subdrhr.rc_obj_key = drhr.rc_obj_key \n");
		_sql.append("        AND subdrhr.sl_obj_key = drhr.sl_obj_key) as totalUsageAmount, \n");

		_sql.append("    'N' as isDummyData \n");

		_sql.append("FROM daily_report_human_resource drhr \n");
		// rc_obj_key > 0 lets key 0 stand for "no category" without a lookup. An archived category
		// also fails the join, leaving rcName null but keeping the row.
		_sql.append("    LEFT JOIN res_category rc ON (drhr.rc_obj_key > 0 AND rc.rc_obj_key = drhr.rc_obj_key AND rc.is_archived_flag = 'N') \n");
		_sql.append("    LEFT JOIN skill_level sl ON (drhr.sl_obj_key > 0 AND sl.sl_obj_key = drhr.sl_obj_key) \n");
		_sql.append("    LEFT JOIN daily_report dr ON (dr.daily_report_key = drhr.daily_report_key) \n");
		// The comma join with the settings table is an inner join whose conditions sit in the
		// WHERE below. A usage row without a matching setting is dropped, and a duplicated setting
		// would duplicate the usage row.
		_sql.append("        , daily_report_hr_setting drhs \n");
		
		_sql.append("WHERE drhr.daily_report_key = :dailyReportKey \n");
		// The setting must belong to the report's company and root and name the same category and
		// skill level as the usage row.
		_sql.append("    AND (drhs.company_key = dr.company_key AND drhs.root_obj_key = dr.root_obj_key AND drhs.rc_obj_key = drhr.rc_obj_key AND drhs.sl_obj_key = drhr.sl_obj_key) \n");
		// Rows follow the setting order, the same order findDailyReportHumanResourceSettings uses
		// first.
		_sql.append("ORDER BY drhs.seq_no");
		return Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(_sql.toString(), new MapSqlParameterSource("dailyReportKey", dailyReportKey), BeanPropertyRowMapper
				.newInstance(DailyReportHumanResource.class));
	}

	/**
	 * Same query as the single-key form, but for several reports at once. The keys arrive as
	 * literal SQL text inside IN ( ... ), so nothing is bound as a parameter.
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
		
		// dailyReportKeys is written between the parentheses verbatim and must be a
		// comma-separated list the database accepts, such as "11, 12, 15".
		_sql.append("WHERE drhr.daily_report_key IN (");
		if (dailyReportKeys != null) {
			_sql.append(dailyReportKeys);
		}
		_sql.append(") \n");
		_sql.append("    AND (drhs.company_key = dr.company_key AND drhs.root_obj_key = dr.root_obj_key AND drhs.rc_obj_key = drhr.rc_obj_key AND drhs.sl_obj_key = drhr.sl_obj_key) \n");
		_sql.append("ORDER BY drhs.seq_no");
		// The parameter source is empty because this statement contains no named placeholders.
		return Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(_sql.toString(), new MapSqlParameterSource(), BeanPropertyRowMapper
				.newInstance(DailyReportHumanResource.class));
	}

	/**
	 * Lists every human-resource setting of the report's company and root, filled with the
	 * report's usage where it exists. Settings the report has no row for still appear with null
	 * usage and isDummyData true, so a form can show every configured line.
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
		// The current report is referred to through dr rather than drhr, so the total still covers
		// earlier top-level reports when this report has no row for the setting. Example: no usage
		// today but 2 and 6 earlier gives total 8 with null usage_amount.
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

		// The expression tests the whole joined drhr row; it is true only when the LEFT JOIN found
		// no usage row for this setting.
		_sql.append("    (drhr IS NULL) as isDummyData \n");

		// The query starts from the settings table, so the row set and order come from the
		// settings rather than from the usage rows.
		_sql.append("FROM daily_report_hr_setting drhs \n");
		_sql.append("    LEFT JOIN res_category rc ON (drhs.rc_obj_key > 0 AND rc.rc_obj_key = drhs.rc_obj_key AND rc.is_archived_flag = 'N') \n");
		_sql.append("    LEFT JOIN skill_level sl ON (drhs.sl_obj_key > 0 AND sl.sl_obj_key = drhs.sl_obj_key) \n");
		// The join condition ignores drhs and fixes dr to the one requested report, attaching that
		// report to every setting row.
		_sql.append("    LEFT JOIN daily_report dr ON (dr.daily_report_key = :dailyReportKey) \n");
		// The LEFT JOIN matches usage by report, category and skill level and leaves drhr null
		// where none was entered.
		_sql.append("    LEFT JOIN daily_report_human_resource drhr ON (drhr.daily_report_key = dr.daily_report_key AND drhr.rc_obj_key = drhs.rc_obj_key AND drhr.sl_obj_key = drhs.sl_obj_key) \n");
		// These conditions keep only settings of the report's company and root. If the report key
		// does not exist, dr is null, the comparisons fail and the result is empty.
		_sql.append("WHERE drhs.company_key = dr.company_key \n");
		_sql.append("    AND drhs.root_obj_key = dr.root_obj_key \n");
		_sql.append("ORDER BY drhs.seq_no");
		return Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(_sql.toString(), new MapSqlParameterSource("dailyReportKey", dailyReportKey), BeanPropertyRowMapper
				.newInstance(DailyReportHumanResource.class));
	}

	/**
	 * Inserts one usage row for a report, category and skill level. Nothing here prevents a second
	 * row for the same pair. The load methods list each such row, and the sum subqueries add them
	 * together.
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
	 * Deletes all human-resource usage of one report, typically before its rows are rewritten with
	 * createDailyReportHumanResource.
	 */
	@Override
	public void deleteDailyReportHumanResources(int dailyReportKey) {
		StringBuilder _sql = new StringBuilder();
		_sql.append("DELETE FROM daily_report_human_resource \n");
		_sql.append("WHERE daily_report_key = :dailyReportKey");
		SqlParameterSource params = new MapSqlParameterSource("dailyReportKey", dailyReportKey);
		Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
	}

	/**
	 * Removes one category and skill-level pair from every report of a company and root, for
	 * example when that setting is deleted. The report keys come from a subquery over
	 * daily_report, so archived reports and sub-versions are included.
	 */
	@Override
	public void deleteAllDailyReportHumanResources(int companyKey, int rootObjKey, int rcObjKey, int slObjKey) {
		StringBuilder _sql = new StringBuilder();
		_sql.append("DELETE FROM daily_report_human_resource \n");
		// The IN subquery limits the delete to reports of the given company and root; usage under
		// other roots with the same pair is kept.
		_sql.append("WHERE daily_report_key IN (SELECT daily_report_key FROM daily_report WHERE company_key = :companyKey AND root_obj_key = :rootObjKey) \n");
		_sql.append("    AND rc_obj_key = :rcObjKey \n");
		_sql.append("    AND sl_obj_key = :slObjKey");
		SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey).addValue("rootObjKey", rootObjKey).addValue("rcObjKey", rcObjKey)
				.addValue("slObjKey", slObjKey);
		Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
	}

	/**
	 * Copies every usage row of the source report to the target report key with unchanged
	 * category, skill level and amount. Rows already on the target are not removed first, so
	 * copying onto a report that has usage adds a second set.
	 */
	@Override
	public void cloneDailyReportHumanResources(int srcDailyReportKey, int targetDailyReportKey) {
		StringBuilder _sql = new StringBuilder();
		_sql.append("INSERT INTO daily_report_human_resource( \n");
		_sql.append("    daily_report_key, \n");
		_sql.append("    rc_obj_key, \n");
		_sql.append("    sl_obj_key, \n");
		_sql.append("    usage_amount \n");
		// INSERT ... SELECT copies nothing and raises no error when the source report has no rows.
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
	 * Lists the human-resource settings of a company and root with category and skill-level names,
	 * keeping only settings whose category or skill level is live.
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
		// A setting survives if it has a positive category key whose category is not archived, or
		// a positive skill-level key whose level is not archived. Example: category 5 archived and
		// skill level 0 drops the row; category 5 archived and skill level 2 live keeps it.
		_sql.append("    AND ((drhs.rc_obj_key > 0 AND rc.is_archived_flag = 'N') OR (drhs.sl_obj_key > 0 AND sl.is_archived_flag = 'N')) \n");
		// extraWhere follows the archive filter and precedes ORDER BY, so it must continue the
		// WHERE clause.
		if (extraWhere != null) {
			_sql.append(" ").append(extraWhere).append("\n");
		}
		// seq_no leads the order, with the two keys as tie-breakers so equal sequence numbers
		// still sort the same way every time.
		_sql.append("ORDER BY drhs.seq_no, drhs.rc_obj_key, drhs.sl_obj_key");
		return Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(_sql.toString(), new MapSqlParameterSource("companyKey", companyKey).addValue("rootObjKey", rootObjKey),
				BeanPropertyRowMapper.newInstance(DailyReportHumanResourceSetting.class));
	}

	/**
	 * Counts human-resource settings under a company and root, optionally narrowed by extraWhere.
	 * The archive filter of findDailyReportHumanResourceSettings is not applied, so the count can
	 * be higher than the length of that list.
	 */
	@Override
	public int countDailyReportHumanResourceSettings(int companyKey, int rootObjKey, Literal extraWhere) {
		StringBuilder _sql = new StringBuilder();
		_sql.append("SELECT count(1) \n");
		_sql.append("FROM daily_report_hr_setting drhs \n");
		_sql.append("WHERE drhs.company_key = :companyKey \n");
		_sql.append("    AND drhs.root_obj_key = :rootObjKey \n");
		// Without extraWhere this is the plain number of setting rows under the root.
		if (extraWhere != null) {
			_sql.append(" ").append(extraWhere).append("\n");
		}
		return Objects.requireNonNull(getNamedParameterJdbcTemplate()).queryForObject(_sql.toString(), new MapSqlParameterSource("companyKey", companyKey)
				.addValue("rootObjKey", rootObjKey), Integer.class);
	}

	/**
	 * Copies the human-resource settings of one root to another root in the same company, keeping
	 * codes, units and order. Only settings that pass the same live-category or live-skill-level
	 * test as findDailyReportHumanResourceSettings are copied.
	 */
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
		// The target root replaces the source root; company, category and skill-level keys stay
		// the same, so the copied settings still point at the same categories.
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
		// Settings failing this test are not carried to the new root, so archived categories drop
		// out on copy.
		_sql.append("        AND ((drhs.rc_obj_key > 0 AND rc.is_archived_flag = 'N') OR (drhs.sl_obj_key > 0 AND sl.is_archived_flag = 'N')) \n");
		_sql.append(")");
		SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey).addValue("srcRootObjKey", srcRootObjKey)
				.addValue("targetRootObjKey", targetRootObjKey);
		Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
	}

	/**
	 * Inserts one human-resource setting. seqNo is stored as given, and no renumbering of
	 * neighbours happens here; resequenceDailyReportHumanResourceSetting changes order afterwards.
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
	 * Changes only the code and unit of one setting; its sequence number and keys stay as they
	 * are.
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

    /**
 * DAO class for daily report data. Its SQL operations rely on the inherited
 * named parameter JDBC template.
 */
    @Override
    public void resequenceDailyReportHumanResourceSetting(int companyKey, int rootObjKey, int rcObjKey, int slObjKey, int seqNo) {
        // Sets the sequence number of one setting, identified by company, root, category and skill
        // level. Other settings are not shifted, so reordering a list means calling this once per
        // setting with its new position.
        StringBuilder _sql = new StringBuilder();
        _sql.append("UPDATE daily_report_hr_setting SET \n");
        _sql.append("    seq_no = :seqNo \n");
        _sql.append("WHERE company_key = :companyKey \n");
        _sql.append("    AND root_obj_key = :rootObjKey \n");
        _sql.append("    AND rc_obj_key = :rcObjKey \n");
        _sql.append("    AND sl_obj_key = :slObjKey");

        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey).addValue("rootObjKey", rootObjKey).addValue("rcObjKey", rcObjKey).addValue("slObjKey", slObjKey).addValue("seqNo", seqNo);
        Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
    }

    /**
     * Deletes one setting. Usage rows that used this pair are not touched here;
     * deleteAllDailyReportHumanResources removes them, and until then the load methods drop them
     * because their settings join no longer matches.
     */
    @Override
    public void deleteDailyReportHumanResourceSetting(int companyKey, int rootObjKey, int rcObjKey, int slObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("DELETE FROM daily_report_hr_setting \n");
        _sql.append("WHERE company_key = :companyKey \n");
        _sql.append("    AND root_obj_key = :rootObjKey \n");
        _sql.append("    AND rc_obj_key = :rcObjKey \n");
        _sql.append("    AND sl_obj_key = :slObjKey");

        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey).addValue("rootObjKey", rootObjKey).addValue("rcObjKey", rcObjKey).addValue("slObjKey", slObjKey);
        Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
    }

    /**
     * Lists the equipment usage of one report with category names, the code, unit and order of the
     * matching setting, and a running total. Rows need both a setting under the report's company
     * and root and a category whose deleted flag is 'N'.
     */
    @Override
    public List<DailyReportEquipmentCategory> loadDailyReportEquipmentCategories(int dailyReportKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("SELECT drec.daily_report_key, \n");
        _sql.append("    drec.category_obj_key, \n");
        _sql.append("    ec.name as categoryName, \n");
        _sql.append("    dres.category_code, \n");
        _sql.append("    dres.category_unit, \n");
        _sql.append("    dres.seq_no, \n");
        _sql.append("    drec.usage_amount, \n");
        // The total sums this report's usage for the category plus the usage on earlier reports of
        // the same company, root and organisation whose parent key equals their root key,
        // following the human-resource rule.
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
        _sql.append("        AND subdrec.category_obj_key = drec.category_obj_key) as totalUsageAmount, \n");
        _sql.append("    'N' as isDummyData \n");
        _sql.append("FROM daily_report_equip_category drec \n");
        // category_obj_key 0 or an unknown key leaves ec null.
        _sql.append("    LEFT JOIN equip_category ec ON (drec.category_obj_key > 0 AND ec.category_obj_key = drec.category_obj_key) \n");
        _sql.append("    LEFT JOIN daily_report dr ON (dr.daily_report_key = drec.daily_report_key) \n");
        // As in the human-resource query, the comma join acts as an inner join whose conditions
        // are in the WHERE below.
        _sql.append("        , daily_report_eq_setting dres \n");
        _sql.append("WHERE drec.daily_report_key = :dailyReportKey \n");
        // Putting ec.is_deleted_flag in the WHERE means a row whose category did not join is
        // dropped, since NULL = 'N' is never true. A deleted category is dropped too.
        _sql.append("    AND (dres.company_key = dr.company_key AND dres.root_obj_key = dr.root_obj_key AND dres.category_obj_key = drec.category_obj_key AND ec.is_deleted_flag = 'N') \n");
        _sql.append("ORDER BY dres.seq_no");

        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(_sql.toString(),
            new MapSqlParameterSource("dailyReportKey", dailyReportKey),
            BeanPropertyRowMapper.newInstance(DailyReportEquipmentCategory.class));
    }

    /**
     * Lists every equipment setting of the report's company and root, filled with the report's
     * usage where entered. Settings the report lacks, and settings whose category is deleted, come
     * back with null usage and isDummyData true.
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
        _sql.append("    (SELECT SUM(subdrec.usage_amount) \n");
        _sql.append("        FROM daily_report_equip_category subdrec \n");
        // This branch compares with drec.daily_report_key, which is null when the report has no
        // row for the setting. In that case only the earlier reports are summed. Example: no row
        // today, 3 and 4 earlier, total 7.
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
        // True when the LEFT JOIN found no equipment row for this setting, either because none was
        // entered or because the category failed the deleted-flag test in the join.
        _sql.append("    (drec IS NULL) as isDummyData  \n");
        _sql.append("FROM daily_report_eq_setting dres \n");
        _sql.append("    LEFT JOIN equip_category ec ON (dres.category_obj_key > 0 AND ec.category_obj_key = dres.category_obj_key) \n");
        _sql.append("    LEFT JOIN daily_report dr ON (dr.daily_report_key = :dailyReportKey) \n");
        // The deleted-flag test sits inside the join condition, so a deleted category keeps its
        // setting row but never receives usage.
        _sql.append("    LEFT JOIN daily_report_equip_category drec ON (drec.daily_report_key = dr.daily_report_key AND drec.category_obj_key = dres.category_obj_key AND ec.is_deleted_flag = 'N') \n");
        // Only settings of the report's company and root remain; a missing report key leaves dr
        // null and empties the result.
        _sql.append("WHERE dres.company_key = dr.company_key \n");
        _sql.append("    AND dres.root_obj_key = dr.root_obj_key \n");
        _sql.append("ORDER BY dres.seq_no");

        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(_sql.toString(),
            new MapSqlParameterSource("dailyReportKey", dailyReportKey),
            BeanPropertyRowMapper.newInstance(DailyReportEquipmentCategory.class));
    }

    /**
     * Inserts one equipment usage row for a report and category; several rows for one pair are
     * each returned by the loaders and summed in their totals.
     */
    @Override
    public void createDailyReportEquipmentCategory(int dailyReportKey, int categoryObjKey, double usageAmount) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("INSERT INTO daily_report_equip_category( \n");
        _sql.append("    daily_report_key, \n");
        _sql.append("    category_obj_key, \n");
        _sql.append("    usage_amount \n");
        _sql.append(") VALUES ( \n");
        _sql.append("    :dailyReportKey, \n");
        _sql.append("    :categoryObjKey, \n");
        _sql.append("    :usageAmount \n");
        _sql.append(")");

        SqlParameterSource params = new MapSqlParameterSource("dailyReportKey", dailyReportKey).addValue("categoryObjKey", categoryObjKey).addValue("usageAmount", usageAmount);
        Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
    }

    /**
     * Inserts one material quantity row for a report. The memo may be null. The material loaders
     * read these rows back joined to daily_report_materials.
     */
    @Override
    public void createDailyReportMaterialQuantity(int dailyReportKey, int materialObjKey, double usageAmount, String memo) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("INSERT INTO daily_report_material_quantity( \n");
        _sql.append("    daily_report_key, \n");
        _sql.append("    material_obj_key, \n");
        _sql.append("    usage_amount, \n");
        _sql.append("    memo \n");
        _sql.append(") VALUES ( \n");
        _sql.append("    :dailyReportKey, \n");
        _sql.append("    :materialObjKey, \n");
        _sql.append("    :usageAmount, \n");
        _sql.append("    :memo \n");
        _sql.append(")");

        SqlParameterSource params = new MapSqlParameterSource("dailyReportKey", dailyReportKey).addValue("materialObjKey", materialObjKey).addValue("usageAmount", usageAmount).addValue("memo", memo);
        Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
    }

    /**
     * Deletes every material quantity row of one report, leaving the material definitions in
     * daily_report_materials alone.
     */
    @Override
    public void deleteDailyReportMaterialQuantity(int dailyReportKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("DELETE FROM daily_report_material_quantity \n");
        _sql.append("WHERE daily_report_key = :dailyReportKey");

        SqlParameterSource params = new MapSqlParameterSource("dailyReportKey", dailyReportKey);
        Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
    }

    /**
     * Deletes every equipment usage row of one report, typically before rewriting them with
     * createDailyReportEquipmentCategory.
     */
    @Override
    public void deleteDailyReportEquipmentCategories(int dailyReportKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("DELETE FROM daily_report_equip_category \n");
        _sql.append("WHERE daily_report_key = :dailyReportKey");

        SqlParameterSource params = new MapSqlParameterSource("dailyReportKey", dailyReportKey);
        Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
    }

    /**
     * Removes one equipment category from every report of a company and root, archived reports and
     * sub-versions included, since the subquery selects every report key under that root.
     */
    @Override
    public void deleteAllDailyReportEquipmentCategories(int companyKey, int rootObjKey, int categoryObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("DELETE FROM daily_report_equip_category \n");
        _sql.append("WHERE daily_report_key IN (SELECT daily_report_key FROM daily_report WHERE company_key = :companyKey AND root_obj_key = :rootObjKey) \n");
        _sql.append("    AND category_obj_key = :categoryObjKey");

        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey).addValue("rootObjKey", rootObjKey).addValue("categoryObjKey", categoryObjKey);
        Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
    }

    /**
     * Copies all equipment usage of the source report to the target key unchanged; existing target
     * rows stay, so copying twice doubles them.
     */
    @Override
    public void cloneDailyReportEquipmentCategories(int srcDailyReportKey, int targetDailyReportKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("INSERT INTO daily_report_equip_category( \n");
        _sql.append("    daily_report_key, \n");
        _sql.append("    category_obj_key, \n");
        _sql.append("    usage_amount \n");
        _sql.append(") ( SELECT \n");
        _sql.append("       :targetDailyReportKey, \n");
        _sql.append("        drec.category_obj_key, \n");
        _sql.append("       drec.usage_amount \n");
        _sql.append("    FROM daily_report_equip_category drec \n");
        _sql.append("    WHERE drec.daily_report_key = :srcDailyReportKey \n");
        _sql.append(")");

        SqlParameterSource params = new MapSqlParameterSource("srcDailyReportKey", srcDailyReportKey).addValue("targetDailyReportKey", targetDailyReportKey);
        Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
    }

    /**
     * Lists the equipment settings of a company and root with their category names, keeping only
     * settings whose category row exists under the same company with deleted flag 'N'.
     */
    @Override
    public List<DailyReportEquipmentCategorySetting> findDailyReportEquipmentCategorySettings(int companyKey, int rootObjKey, Literal extraWhere) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT dres.company_key, \n");
        _sql.append("            dres.root_obj_key, \n");
        _sql.append("            dres.category_obj_key, \n");
        _sql.append("            ec.name as categoryName, \n");
        _sql.append("            dres.category_code, \n");
        _sql.append("            dres.category_unit, \n");
        _sql.append("            dres.seq_no \n");
        _sql.append("        FROM daily_report_eq_setting dres \n");
        // Unlike the usage queries, this join also matches company_key, so a category of another
        // company never supplies a name here.
        _sql.append("        LEFT JOIN equip_category ec ON (ec.company_key = dres.company_key AND ec.category_obj_key = dres.category_obj_key) \n");
        _sql.append("        WHERE dres.company_key = :companyKey \n");
        _sql.append("            AND dres.root_obj_key = :rootObjKey \n");
        // This WHERE test turns the LEFT JOIN into a filter, so settings without a matching live
        // category are not listed.
        _sql.append("            AND ec.is_deleted_flag = 'N' \n");
        if (extraWhere != null) {
            _sql.append(" ").append(extraWhere).append("\n");
        }
        _sql.append("        ORDER BY dres.seq_no, dres.category_obj_key");

        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(_sql.toString(),
            new MapSqlParameterSource("companyKey", companyKey).addValue("rootObjKey", rootObjKey),
            BeanPropertyRowMapper.newInstance(DailyReportEquipmentCategorySetting.class));
    }

    /**
     * Counts equipment settings under a company and root. The deleted-category filter of
     * findDailyReportEquipmentCategorySettings is not applied, so this count can exceed that
     * list's length.
     */
    @Override
    public int countDailyReportEquipmentCategorySettings(int companyKey, int rootObjKey, Literal extraWhere) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("SELECT count(1) \n");
        _sql.append("FROM daily_report_eq_setting dres \n");
        _sql.append("WHERE dres.company_key = :companyKey \n");
        _sql.append("    AND dres.root_obj_key = :rootObjKey \n");

        if (extraWhere != null) {
            _sql.append(" ").append(extraWhere).append("\n");
        }

        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).queryForObject(_sql.toString(),
            new MapSqlParameterSource("companyKey", companyKey).addValue("rootObjKey", rootObjKey), Integer.class);
    }

    /**
     * Copies equipment settings from one root to another in the same company, keeping category,
     * code, unit and order; settings whose category is deleted or missing are not copied.
     */
    @Override
    public void cloneDailyReportEquipmentCategorySettings(int companyKey, int srcRootObjKey, int targetRootObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("INSERT INTO daily_report_eq_setting( \n");
        _sql.append("    company_key, \n");
        _sql.append("    root_obj_key, \n");
        _sql.append("    category_obj_key, \n");
        _sql.append("    category_code, \n");
        _sql.append("    category_unit, \n");
        _sql.append("    seq_no \n");
        _sql.append(") ( SELECT \n");
        _sql.append("        dres.company_key, \n");
        _sql.append("        :targetRootObjKey, \n");
        _sql.append("        dres.category_obj_key, \n");
        _sql.append("        dres.category_code, \n");
        _sql.append("        dres.category_unit, \n");
        _sql.append("        dres.seq_no \n");
        _sql.append("    FROM daily_report_eq_setting dres \n");
        _sql.append("    LEFT JOIN equip_category ec ON (ec.company_key = dres.company_key AND ec.category_obj_key = dres.category_obj_key) \n");
        _sql.append("    WHERE dres.company_key = :companyKey \n");
        _sql.append("        AND dres.root_obj_key = :srcRootObjKey \n");
        _sql.append("        AND ec.is_deleted_flag = 'N' \n");
        _sql.append(")");

        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey).addValue("srcRootObjKey", srcRootObjKey).addValue("targetRootObjKey", targetRootObjKey);
        Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
    }

    /**
     * Copies every material definition of a root to another root with the same material_obj_key,
     * name, unit, quantity and order. The same material key then exists under both roots, which is
     * why the quantity loaders filter definitions by root.
     */
    @Override
    public void cloneDailyReportMaterialSettings(int companyKey, int srcRootObjKey, int targetRootObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("INSERT INTO daily_report_materials( \n");
        _sql.append("    company_key, \n");
        _sql.append("    root_obj_key, \n");
        _sql.append("    material_obj_key, \n");
        _sql.append("    name, \n");
        _sql.append("    unit, \n");
        _sql.append("    quantity, \n");
        _sql.append("    seq_no \n");
        _sql.append(") ( SELECT \n");
        _sql.append("        company_key, \n");
        _sql.append("        :targetRootObjKey, \n");
        _sql.append("        material_obj_key, \n");
        _sql.append("        name, \n");
        _sql.append("        unit, \n");
        _sql.append("        quantity, \n");
        _sql.append("        seq_no \n");
        _sql.append("    FROM daily_report_materials \n");
        _sql.append("    WHERE company_key = :companyKey \n");
        _sql.append("        AND root_obj_key = :srcRootObjKey \n");
        _sql.append(")");

        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey).addValue("srcRootObjKey", srcRootObjKey).addValue("targetRootObjKey", targetRootObjKey);
        Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
    }

    /**
     * Inserts one equipment setting; seqNo is stored as given without shifting the others.
     */
    @Override
    public void createDailyReportEquipmentCategorySetting(int companyKey, int rootObjKey, int categoryObjKey, String categoryCode, String categoryUnit, int seqNo) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("INSERT INTO daily_report_eq_setting( \n");
        _sql.append("    company_key, \n");
        _sql.append("    root_obj_key, \n");
        _sql.append("    category_obj_key, \n");
        _sql.append("    category_code, \n");
        _sql.append("    category_unit, \n");
        _sql.append("    seq_no \n");
        _sql.append(") VALUES ( \n");
        _sql.append("    :companyKey, \n");
        _sql.append("    :rootObjKey, \n");
        _sql.append("    :categoryObjKey, \n");
        _sql.append("    :categoryCode, \n");
        _sql.append("    :categoryUnit, \n");
        _sql.append("    :seqNo \n");
        _sql.append(")");

        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey).addValue("rootObjKey", rootObjKey).addValue("categoryObjKey", categoryObjKey).addValue("categoryCode", categoryCode).addValue("categoryUnit", categoryUnit).addValue("seqNo", seqNo);
        Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
    }

    /**
     * Changes the code and unit of one equipment setting; its order and keys are kept.
     */
    @Override
    public void updateDailyReportEquipmentCategorySetting(int companyKey, int rootObjKey, int categoryObjKey, String categoryCode, String categoryUnit) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("UPDATE daily_report_eq_setting SET \n");
        _sql.append("    category_code = :categoryCode, \n");
        _sql.append("    category_unit = :categoryUnit \n");
        _sql.append("WHERE company_key = :companyKey \n");
        _sql.append("    AND root_obj_key = :rootObjKey \n");
        _sql.append("    AND category_obj_key = :categoryObjKey");

        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey).addValue("rootObjKey", rootObjKey).addValue("categoryObjKey", categoryObjKey).addValue("categoryCode", categoryCode).addValue("categoryUnit", categoryUnit);
        Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
    }

    /**
     * Sets the position of one equipment setting. Other settings keep their numbers, so a full
     * reorder calls this once per setting.
     */
    @Override
    public void resequenceDailyReportEquipmentCategorySetting(int companyKey, int rootObjKey, int categoryObjKey, int seqNo) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("UPDATE daily_report_eq_setting SET \n");
        _sql.append("    seq_no = :seqNo \n");
        _sql.append("WHERE company_key = :companyKey \n");
        _sql.append("    AND root_obj_key = :rootObjKey \n");
        _sql.append("    AND category_obj_key = :categoryObjKey");

        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey).addValue("rootObjKey", rootObjKey).addValue("categoryObjKey", categoryObjKey).addValue("seqNo", seqNo);
        Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
    }


    /**
     * Deletes one equipment setting. Usage rows for that category remain until
     * deleteAllDailyReportEquipmentCategories removes them, and the usage loaders drop them while
     * no setting matches.
     */
    @Override
    public void deleteDailyReportEquipmentCategorySetting(int companyKey, int rootObjKey, int categoryObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("DELETE FROM daily_report_eq_setting ").append("\n");
        _sql.append("WHERE company_key = :companyKey ").append("\n");
        _sql.append("    AND root_obj_key = :rootObjKey ").append("\n");
        _sql.append("    AND category_obj_key = :categoryObjKey");
        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
          .addValue("rootObjKey", rootObjKey)
          .addValue("categoryObjKey", categoryObjKey);
        Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
    }

    /**
     * Loads one question setting by its reference number. That number is the suffix of the answerN
     * column that holds each report's answer, as clearAllDailyReportAnswerValue shows.
     * queryForObject throws EmptyResultDataAccessException when no setting has that number under
     * the root.
     */
    @Override
    public DailyReportQuestionSetting loadDailyReportQuestionSetting(int companyKey, int rootObjKey, int questionRefNo) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("SELECT drqs.company_key, ").append("\n");
        _sql.append("    drqs.root_obj_key, ").append("\n");
        _sql.append("    drqs.question_ref_no, ").append("\n");
        _sql.append("    drqs.question_type, ").append("\n");
        _sql.append("    drqs.question, ").append("\n");
        _sql.append("    drqs.seq_no, ").append("\n");
        _sql.append("    drqs.enabled, ").append("\n");
        _sql.append("    drqs.option_type, drqs.options, drqs.need_attachment, drqs.is_default ").append("\n");
        _sql.append("FROM daily_report_question_setting drqs ").append("\n");
        _sql.append("WHERE drqs.company_key = :companyKey ").append("\n");
        _sql.append("    AND drqs.root_obj_key = :rootObjKey ").append("\n");
        _sql.append("    AND drqs.question_ref_no = :questionRefNo");
        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).queryForObject(_sql.toString(), 
          new MapSqlParameterSource("companyKey", companyKey)
            .addValue("rootObjKey", rootObjKey)
            .addValue("questionRefNo", questionRefNo),
          BeanPropertyRowMapper.newInstance(DailyReportQuestionSetting.class));
    }

    /**
     * Lists the question settings of a company and root in sequence order, disabled ones included
     * unless extraWhere excludes them.
     */
    @Override
    public List<DailyReportQuestionSetting> findDailyReportQuestionSettings(int companyKey, int rootObjKey, Literal extraWhere) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("SELECT drqs.company_key, ").append("\n");
        _sql.append("    drqs.root_obj_key, ").append("\n");
        _sql.append("    drqs.question_ref_no, ").append("\n");
        _sql.append("    drqs.question_type, ").append("\n");
        _sql.append("    drqs.question, ").append("\n");
        _sql.append("    drqs.seq_no, ").append("\n");
        _sql.append("    drqs.enabled, ").append("\n");
        _sql.append("    drqs.option_type, drqs.options, drqs.need_attachment, drqs.is_default ").append("\n");
        _sql.append("FROM daily_report_question_setting drqs ").append("\n");
        _sql.append("WHERE drqs.company_key = :companyKey ").append("\n");
        _sql.append("    AND drqs.root_obj_key = :rootObjKey ").append("\n");
        // extraWhere goes after the root condition and before ORDER BY, so it must start with a
        // connector such as AND.
        if (extraWhere != null) {
            _sql.append(" ").append(extraWhere).append("\n");
        }
        _sql.append("ORDER BY drqs.seq_no");
        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(_sql.toString(), 
          new MapSqlParameterSource("companyKey", companyKey)
            .addValue("rootObjKey", rootObjKey),
          BeanPropertyRowMapper.newInstance(DailyReportQuestionSetting.class));
    }

    /**
     * Counts question settings under a company and root, with the same optional extraWhere rules
     * as findDailyReportQuestionSettings.
     */
    @Override
    public int countDailyReportQuestionSettings(int companyKey, int rootObjKey, Literal extraWhere) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("SELECT count(1) ").append("\n");
        _sql.append("FROM daily_report_question_setting drqs ").append("\n");
        _sql.append("WHERE drqs.company_key = :companyKey ").append("\n");
        _sql.append("    AND drqs.root_obj_key = :rootObjKey ").append("\n");
        if (extraWhere != null) {
            _sql.append(" ").append(extraWhere).append("\n");
        }
        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).queryForObject(_sql.toString(), 
          new MapSqlParameterSource("companyKey", companyKey)
            .addValue("rootObjKey", rootObjKey),
          Integer.class);
    }

    /**
     * Copies every question setting of a root to another root in the same company. Reference
     * numbers stay the same, so the copied questions keep pointing at the same answerN columns.
     */
    @Override
    public void cloneDailyReportQuestionSettings(int companyKey, int srcRootObjKey, int targetRootObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("INSERT INTO daily_report_question_setting( ").append("\n");
        _sql.append("    company_key, ").append("\n");
        _sql.append("    root_obj_key, ").append("\n");
        _sql.append("    question_ref_no, ").append("\n");
        _sql.append("    question_type, ").append("\n");
        _sql.append("    question, ").append("\n");
        _sql.append("    seq_no, ").append("\n");
        _sql.append("    enabled, option_type, options, need_attachment, is_default ").append("\n");
        _sql.append(") ( SELECT ").append("\n");
        _sql.append("        drqs.company_key, ").append("\n");
        _sql.append("        :targetRootObjKey, ").append("\n");
        _sql.append("        drqs.question_ref_no, ").append("\n");
        _sql.append("        drqs.question_type, ").append("\n");
        _sql.append("        drqs.question, ").append("\n");
        _sql.append("        drqs.seq_no, ").append("\n");
        _sql.append("        drqs.enabled, drqs.option_type, drqs.options, drqs.need_attachment, drqs.is_default ").append("\n");
        _sql.append("    FROM daily_report_question_setting drqs ").append("\n");
        _sql.append("    WHERE drqs.company_key = :companyKey ").append("\n");
        _sql.append("        AND drqs.root_obj_key = :srcRootObjKey ").append("\n");
        _sql.append(")");
        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
          .addValue("srcRootObjKey", srcRootObjKey)
          .addValue("targetRootObjKey", targetRootObjKey);
        Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
    }

    /**
     * Inserts a question setting with its text, type, order and enabled flag. option_type,
     * options, need_attachment and is_default are not in the column list and take whatever the
     * table supplies until updateDailyReportQuestionSettingAttributes sets them.
     */
    @Override
    public void createDailyReportQuestionSetting(int companyKey, int rootObjKey, int questionRefNo, int questionType, String question, int seqNo, String enabled) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("INSERT INTO daily_report_question_setting( ").append("\n");
        _sql.append("    company_key, ").append("\n");
        _sql.append("    root_obj_key, ").append("\n");
        _sql.append("    question_ref_no, ").append("\n");
        _sql.append("    question_type, ").append("\n");
        _sql.append("    question, ").append("\n");
        _sql.append("    seq_no, ").append("\n");
        _sql.append("    enabled ").append("\n");
        _sql.append(") VALUES ( ").append("\n");
        _sql.append("    :companyKey, ").append("\n");
        _sql.append("    :rootObjKey, ").append("\n");
        _sql.append("    :questionRefNo, ").append("\n");
        _sql.append("    :questionType, ").append("\n");
        _sql.append("    :question, ").append("\n");
        _sql.append("    :seqNo, ").append("\n");
        _sql.append("    :enabled ").append("\n");
        _sql.append(")");
        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
          .addValue("rootObjKey", rootObjKey)
          .addValue("questionRefNo", questionRefNo)
          .addValue("questionType", questionType)
          .addValue("question", question)
          .addValue("seqNo", seqNo)
          .addValue("enabled", enabled);
        Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
    }

    /**
     * Inserts one material definition under a root. quantity is a boxed Double and may be null,
     * which is stored as NULL.
     */
    @Override
    public void createDailyReportMaterialSetting(int companyKey, int rootObjKey, int materialObjKey, String name, String unit, Double quantity, int seqNo) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("INSERT INTO daily_report_materials( ").append("\n");
        _sql.append("    company_key, ").append("\n");
        _sql.append("    root_obj_key, ").append("\n");
        _sql.append("    material_obj_key, ").append("\n");
        _sql.append("    name, ").append("\n");
        _sql.append("    unit, ").append("\n");
        _sql.append("    quantity, ").append("\n");
        _sql.append("    seq_no ").append("\n");
        _sql.append(") VALUES ( ").append("\n");
        _sql.append("    :companyKey, ").append("\n");
        _sql.append("    :rootObjKey, ").append("\n");
        _sql.append("    :materialObjKey, ").append("\n");
        _sql.append("    :name, ").append("\n");
        _sql.append("    :unit, ").append("\n");
        _sql.append("    :quantity, ").append("\n");
        _sql.append("    :seqNo ").append("\n");
        _sql.append(")");
        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
          .addValue("rootObjKey", rootObjKey)
          .addValue("materialObjKey", materialObjKey)
          .addValue("name", name)
          .addValue("unit", unit)
          .addValue("quantity", quantity)
          .addValue("seqNo", seqNo);
        Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
    }

    /**
     * Overwrites the name, unit and quantity of one material definition. seqNo is accepted but not
     * written, so the stored order stays as it was.
     */
    @Override
    public void updateDailyReportMaterialSetting(int companyKey, int rootObjKey, int materialObjKey, String name, String unit, Double quantity, int seqNo) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("UPDATE daily_report_materials SET ").append("\n");
        _sql.append("    name = :name, ").append("\n");
        _sql.append("    unit = :unit, ").append("\n");
        _sql.append("    quantity = :quantity ").append("\n");
        _sql.append("WHERE company_key = :companyKey ").append("\n");
        _sql.append("    AND root_obj_key = :rootObjKey ").append("\n");
        _sql.append("    AND material_obj_key = :materialObjKey");
        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
          .addValue("rootObjKey", rootObjKey)
          .addValue("materialObjKey", materialObjKey)
          .addValue("name", name)
          .addValue("unit", unit)
          .addValue("quantity", quantity);
        Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
    }

    /**
     * Loads one material definition by company, root and material key; queryForObject throws
     * EmptyResultDataAccessException when it does not exist.
     */
    @Override
    public DailyReportMaterial loadDailyReportMaterial(int companyKey, int rootObjKey, int materialObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("SELECT company_key, ").append("\n");
        _sql.append("    root_obj_key, ").append("\n");
        _sql.append("    material_obj_key, ").append("\n");
        _sql.append("    name, ").append("\n");
        _sql.append("    unit, ").append("\n");
        _sql.append("    quantity, ").append("\n");
        _sql.append("    seq_no ").append("\n");
        _sql.append("FROM daily_report_materials ").append("\n");
        _sql.append("WHERE company_key = :companyKey ").append("\n");
        _sql.append("    AND root_obj_key = :rootObjKey ").append("\n");
        _sql.append("    AND material_obj_key = :materialObjKey");
        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).queryForObject(_sql.toString(), 
          new MapSqlParameterSource("companyKey", companyKey)
            .addValue("rootObjKey", rootObjKey)
            .addValue("materialObjKey", materialObjKey),
          BeanPropertyRowMapper.newInstance(DailyReportMaterial.class));
    }

    /**
     * Lists the material definitions of a company and root. No ORDER BY is given, so the database
     * decides the row order and callers wanting seq_no order must sort themselves.
     */
    @Override
    public List<DailyReportMaterial> loadDailyReportMaterials(int companyKey, int rootObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("SELECT company_key, ").append("\n");
        _sql.append("    root_obj_key, ").append("\n");
        _sql.append("    material_obj_key, ").append("\n");
        _sql.append("    name, ").append("\n");
        _sql.append("    unit, ").append("\n");
        _sql.append("    quantity, ").append("\n");
        _sql.append("    seq_no ").append("\n");
        _sql.append("FROM daily_report_materials ").append("\n");
        _sql.append("WHERE company_key = :companyKey ").append("\n");
        _sql.append("    AND root_obj_key = :rootObjKey ");
        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(_sql.toString(), 
          new MapSqlParameterSource("companyKey", companyKey)
            .addValue("rootObjKey", rootObjKey),
          BeanPropertyRowMapper.newInstance(DailyReportMaterial.class));
    }

    /**
     * Deletes one material definition. Quantity rows that use its key are not touched; they drop
     * out of the quantity loaders, which inner-join to this table.
     */
    @Override
    public void deleteDailyReportMaterialSetting(int companyKey, int rootObjKey, int materialObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("DELETE FROM daily_report_materials ").append("\n");
        _sql.append("WHERE company_key = :companyKey ").append("\n");
        _sql.append("    AND root_obj_key = :rootObjKey ").append("\n");
        _sql.append("    AND material_obj_key = :materialObjKey ").append("\n");
        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
          .addValue("rootObjKey", rootObjKey)
          .addValue("materialObjKey", materialObjKey);
        Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
    }

    /**
     * Changes only the question text of one setting. Its type, order and flags, and the answers
     * already stored in reports, stay as they are.
     */
    @Override
    public void updateDailyReportQuestionSetting(int companyKey, int rootObjKey, int questionRefNo, String question) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("UPDATE daily_report_question_setting SET ").append("\n");
        _sql.append("    question = :question ").append("\n");
        _sql.append("WHERE company_key = :companyKey ").append("\n");
        _sql.append("    AND root_obj_key = :rootObjKey ").append("\n");
        _sql.append("    AND question_ref_no = :questionRefNo");
        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
          .addValue("rootObjKey", rootObjKey)
          .addValue("questionRefNo", questionRefNo)
          .addValue("question", question);
        Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
    }

    /**
     * Overwrites the option and attachment attributes of one question setting. This is the only
     * writer of option_type, options, need_attachment and is_default other than cloning, since
     * createDailyReportQuestionSetting leaves them out.
     */
    @Override
    public void updateDailyReportQuestionSettingAttributes(int companyKey, int rootObjKey, int questionRefNo, String optionType, String options,
            String needAttachment, String isDefault) {
        String sql = "UPDATE daily_report_question_setting SET option_type = :optionType, options = :options,\n"
                + "    need_attachment = :needAttachment, is_default = :isDefault\n"
                + "WHERE company_key = :companyKey AND root_obj_key = :rootObjKey AND question_ref_no = :questionRefNo";
        Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(sql, new MapSqlParameterSource("companyKey", companyKey)
          .addValue("rootObjKey", rootObjKey)
          .addValue("questionRefNo", questionRefNo)
          .addValue("optionType", optionType)
          .addValue("options", options)
          .addValue("needAttachment", needAttachment)
          .addValue("isDefault", isDefault));
    }

    /**
     * Sets the position of one question setting; others keep their numbers, so a reorder calls
     * this for each moved question.
     */
    @Override
    public void resequenceDailyReportQuestionSetting(int companyKey, int rootObjKey, int questionRefNo, int seqNo) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("UPDATE daily_report_question_setting SET ").append("\n");
        _sql.append("    seq_no = :seqNo ").append("\n");
        _sql.append("WHERE company_key = :companyKey ").append("\n");
        _sql.append("    AND root_obj_key = :rootObjKey ").append("\n");
        _sql.append("    AND question_ref_no = :questionRefNo");
        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
          .addValue("rootObjKey", rootObjKey)
          .addValue("questionRefNo", questionRefNo)
          .addValue("seqNo", seqNo);
        Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
    }

    /**
     * Sets the enabled flag of one question setting; the value is stored as given.
     */
    @Override
    public void updateEnableDailyReportQuestionSetting(int companyKey, int rootObjKey, int questionRefNo, String enabled) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("UPDATE daily_report_question_setting SET ").append("\n");
        _sql.append("    enabled = :enabled ").append("\n");
        _sql.append("WHERE company_key = :companyKey ").append("\n");
        _sql.append("    AND root_obj_key = :rootObjKey ").append("\n");
        _sql.append("    AND question_ref_no = :questionRefNo");
        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
          .addValue("rootObjKey", rootObjKey)
          .addValue("questionRefNo", questionRefNo)
          .addValue("enabled", enabled);
        Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
    }

    /**
     * Deletes one question setting. Answers already stored in the matching answerN column stay in
     * every report unless clearAllDailyReportAnswerValue blanks them.
     */
    @Override
    public void deleteDailyReportQuestionSetting(int companyKey, int rootObjKey, int questionRefNo) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("DELETE FROM daily_report_question_setting ").append("\n");
        _sql.append("WHERE company_key = :companyKey ").append("\n");
        _sql.append("    AND root_obj_key = :rootObjKey ").append("\n");
        _sql.append("    AND question_ref_no = :questionRefNo");
        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
          .addValue("rootObjKey", rootObjKey)
          .addValue("questionRefNo", questionRefNo);
        Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
    }

    /**
     * Loads the layout attributes of a root: field and column labels, table title, subtitle and
     * footer, and the holiday setting. queryForObject expects exactly one row per company and root
     * and throws EmptyResultDataAccessException when none exists.
     */
    @Override
    public DailyReportAdditionalAttr loadDailyReportAdditionalAttr(int companyKey, int rootObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("SELECT draa.company_key, ").append("\n");
        _sql.append("    draa.root_obj_key, ").append("\n");
        _sql.append("    draa.report_note, ").append("\n");
        _sql.append("    draa.weather_am_field, ").append("\n");
        _sql.append("    draa.weather_pm_field, ").append("\n");
        _sql.append("    draa.report_date_field, ").append("\n");
        _sql.append("    draa.contract_item_col, ").append("\n");
        _sql.append("    draa.contract_usage_amount_col, ").append("\n");
        _sql.append("    draa.contract_note_col, ").append("\n");
        _sql.append("    draa.mt_name_col, ").append("\n");
        _sql.append("    draa.mt_usage_amount_col, ").append("\n");
        _sql.append("    draa.mt_note_col, ").append("\n");
        _sql.append("    draa.hr_name_col, ").append("\n");
        _sql.append("    draa.hr_usage_amount_col, ").append("\n");
        _sql.append("    draa.eq_name_col, ").append("\n");
        _sql.append("    draa.eq_usage_amount_col, ").append("\n");
        _sql.append("    draa.table_title, ").append("\n");
        _sql.append("    draa.table_footer, ").append("\n");
        _sql.append("    draa.table_subtitle, ").append("\n");
        _sql.append("    draa.is_holiday_included ").append("\n");
        _sql.append("FROM daily_report_additional_attr draa ").append("\n");
        _sql.append("WHERE draa.company_key = :companyKey ").append("\n");
        _sql.append("    AND draa.root_obj_key = :rootObjKey");
        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).queryForObject(_sql.toString(), 
          new MapSqlParameterSource("companyKey", companyKey)
            .addValue("rootObjKey", rootObjKey),
          BeanPropertyRowMapper.newInstance(DailyReportAdditionalAttr.class));
    }

    /**
     * Inserts the attribute row of a root, reading each value from the attrs bean's getters. attrs
     * must not be null, since every getter call would then throw before the insert runs.
     */
    @Override
    public void createDailyReportAdditionalAttr(int companyKey, int rootObjKey, DailyReportAdditionalAttr attrs) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("INSERT INTO daily_report_additional_attr( ").append("\n");
        _sql.append("    company_key, ").append("\n");
        _sql.append("    root_obj_key, ").append("\n");
        _sql.append("    report_note, ").append("\n");
        _sql.append("    weather_am_field, ").append("\n");
        _sql.append("    weather_pm_field, ").append("\n");
        _sql.append("    report_date_field, ").append("\n");
        _sql.append("    contract_item_col, ").append("\n");
        _sql.append("    contract_usage_amount_col, ").append("\n");
        _sql.append("    contract_note_col, ").append("\n");
        _sql.append("    mt_name_col, ").append("\n");
        _sql.append("    mt_usage_amount_col, ").append("\n");
        _sql.append("    mt_note_col, ").append("\n");
        _sql.append("    hr_name_col, ").append("\n");
        _sql.append("    hr_usage_amount_col, ").append("\n");
        _sql.append("    eq_name_col, ").append("\n");
        _sql.append("    eq_usage_amount_col, ").append("\n");
        _sql.append("    table_title, ").append("\n");
        _sql.append("    table_footer, ").append("\n");
        _sql.append("    table_subtitle, ").append("\n");
        _sql.append("    is_holiday_included ").append("\n");
        _sql.append(") VALUES ( ").append("\n");
        _sql.append("    :companyKey, ").append("\n");
        _sql.append("    :rootObjKey, ").append("\n");
        _sql.append("    :reportNote, ").append("\n");
        _sql.append("    :weatherAmField, ").append("\n");
        _sql.append("    :weatherPmField, ").append("\n");
        _sql.append("    :reportDateField, ").append("\n");
        _sql.append("    :contractItemCol, ").append("\n");
        _sql.append("    :contractUsageAmountCol, ").append("\n");
        _sql.append("    :contractNoteCol, ").append("\n");
        _sql.append("    :mtNameCol, ").append("\n");
        _sql.append("    :mtUsageAmountCol, ").append("\n");
        _sql.append("    :mtNoteCol, ").append("\n");
        _sql.append("    :hrNameCol, ").append("\n");
        _sql.append("    :hrUsageAmountCol, ").append("\n");
        _sql.append("    :eqNameCol, ").append("\n");
        _sql.append("    :eqUsageAmountCol, ").append("\n");
        _sql.append("    :tableTitle, ").append("\n");
        _sql.append("    :tableFooter, ").append("\n");
        _sql.append("    :tableSubtitle, ").append("\n");
        _sql.append("    :isHolidayIncluded ").append("\n");
        _sql.append(")");
        // Each placeholder gets the matching getter's value; null getter results are stored as
        // NULL.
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
        Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
    }


	@Override
	public void updateDailyReportAdditionalAttr(int companyKey, int rootObjKey, DailyReportAdditionalAttr attrs) {
		// Overwrites every attribute column of the root's row from attrs. A company and root
		// without a row updates nothing and raises no error, so a first save has to go through
		// createDailyReportAdditionalAttr.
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

	/**
	 * Copies the attribute row of one root to another root in the same company; if the source root
	 * has none, nothing is inserted.
	 */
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
		// These three fragments end without "\n", but each next fragment starts with spaces, so
		// the copied column names stay separated in the SQL text.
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

	/**
	 * Lists the modification log of one report, newest first, with the modifying user's id and
	 * name.
	 */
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
		// The comma join with tm_user plus the modified_by condition acts as an inner join, so a
		// log row whose user key matches no user is not returned.
		_sql.append("FROM daily_report_mod_log m, tm_user u \n");
		_sql.append("WHERE m.daily_report_key = :dailyReportKey \n");
		_sql.append("    AND m.modified_by = u.user_key \n");
		_sql.append("ORDER BY m.modified_at DESC");

		SqlParameterSource params = new MapSqlParameterSource("dailyReportKey", dailyReportKey);

		return getNamedParameterJdbcTemplate().query(_sql.toString(), params,
				BeanPropertyRowMapper.newInstance(DailyReportModLog.class));
	}

	/**
	 * Inserts one modification-log row. The caller supplies the log key and the timestamp, so
	 * nothing in this statement generates them.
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

	/**
	 * Loads one non-archived attachment with its creator's id and name. An archived attachment or
	 * one whose creator has no tm_user row counts as missing, and queryForObject then throws
	 * EmptyResultDataAccessException.
	 */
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
		// Archived attachments are filtered out here and in loadDailyReportAttachments, so
		// archiveDailyReportAttachement hides an attachment from both without deleting it.
		_sql.append("    AND a.is_archived_flag = 'N' \n");
		_sql.append("    AND u.user_key = a.created_by");

		SqlParameterSource params = new MapSqlParameterSource("attachObjKey", attachObjKey);

		return getNamedParameterJdbcTemplate().queryForObject(_sql.toString(), params,
				BeanPropertyRowMapper.newInstance(DailyReportAttachment.class));
	}

	/**
	 * Lists the non-archived attachments under one parent key, with creator details; attachments
	 * whose creator is not in tm_user are omitted by the join. No ORDER BY is given.
	 */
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
		_sql.append("    AND a.is_archived_flag = 'N' \n");
		_sql.append("    AND u.user_key = a.created_by");

		SqlParameterSource params = new MapSqlParameterSource("parentObjKey", parentObjKey);

		return getNamedParameterJdbcTemplate().query(_sql.toString(), params,
				BeanPropertyRowMapper.newInstance(DailyReportAttachment.class));
	}

	/**
	 * Inserts one attachment row with caller-supplied key, time and archived flag; passing 'Y'
	 * would make it invisible to both loaders from the start.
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
	 * Marks an attachment archived by key. The row stays in the table but the loaders no longer
	 * return it.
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
	 * Inserts one contract line for a project and version. The rootObjKey argument is written into
	 * proj_obj_key, which is how the contract queries below join worked rows (w.root_obj_key) to
	 * lines (c.proj_obj_key).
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
		_sql.append("    seq_no, \n");
		_sql.append("    version \n");
		_sql.append(") VALUES ( \n");
		_sql.append("    :companyKey, \n");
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

		// No seqNo entry is needed, because the seq_no column reuses the :id value already bound
		// here.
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

	/**
	 * Despite the name, returns 1 when at least one contract line exists for the company, project
	 * and version, and 0 otherwise, not the number of lines.
	 */
	@Override
	public Integer countDailyReportContract(int companyKey, int rootObjKey, int version) {

		StringBuilder _sql = new StringBuilder();
		// CASE WHEN EXISTS always yields one row, so queryForObject never meets an empty result
		// here.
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

	/**
	 * Lists the contract lines of one project version as DailyReportContractBase beans, ordered by
	 * seq_no, optionally narrowed by extraWhere.
	 */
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
		// extraWhere sits between the version condition and ORDER BY, so it must continue the
		// WHERE clause and may refer to alias a.
		if (extraWhere != null) {
			_sql.append(" ").append(extraWhere).append("\n");
		}
		_sql.append("ORDER BY seq_no ASC");

		SqlParameterSource params = new MapSqlParameterSource().addValue("companyKey", companyKey)
				.addValue("projObjKey", projObjKey)
				.addValue("version", version);

		return getNamedParameterJdbcTemplate().query(_sql.toString(), params,
				BeanPropertyRowMapper.newInstance(DailyReportContractBase.class));
	}

	/**
	 * Same lines as findDailyReportContract without a caller filter, mapped into
	 * DailyReportContract beans instead of DailyReportContractBase.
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

    /**
     * Lists the worked quantities entered on one report, each joined to its contract line. Each
     * row also carries the running amount for the line's combination number.
     */
    @Override
    public List<DailyReportContractWorked> getDailyReportContractWorked(int dailyReportKey) {
        final StringBuilder _sql = new StringBuilder();
        _sql.append("SELECT\tc.company_key, ").append("\n");
        _sql.append("    c.proj_obj_key as proj_obj_key, ").append("\n");
        _sql.append("    c.id as contract_id, ").append("\n");
        _sql.append("    w.daily_report_key, ").append("\n");
        _sql.append("    w.report_date, ").append("\n");
        _sql.append("    w.usage_amount, ").append("\n");
        _sql.append("    w.is_summary, ").append("\n");
        _sql.append("    w.note, ").append("\n");
        _sql.append("    c.independence_number, ").append("\n");
        _sql.append("    c.combination_number, ").append("\n");
        _sql.append("    c.item, ").append("\n");
        _sql.append("    c.unit, ").append("\n");
        _sql.append("    c.contract_quantity, ").append("\n");
        // accumulate_amount sums usage from every worked row under the same root whose contract
        // line has the same combination_number, dated on or before this row's date. Example:
        // worked 2 on an earlier date and 3 on this row's date give 5.
        _sql.append("    (SELECT COALESCE(SUM(w2.usage_amount),0) ").append("\n");
        _sql.append("      FROM daily_report_contract_worked w2 ").append("\n");
        _sql.append("     INNER JOIN daily_report_contract c2 ").append("\n");
        // The inner join for c2 ties each worked row to its own line and version, but nothing
        // restricts c2.version. Lines of other versions that share the combination number
        // therefore add to the running amount.
        _sql.append("        ON w2.root_obj_key = c2.proj_obj_key ").append("\n");
        _sql.append("       AND w2.daily_report_contract_id = c2.id ").append("\n");
        _sql.append("       AND w2.version = c2.version ").append("\n");
        _sql.append("     WHERE w2.root_obj_key = w.root_obj_key ").append("\n");
        _sql.append("       AND c2.combination_number = c.combination_number ").append("\n");
        // The comparison is inclusive, so other reports dated the same day also count toward the
        // amount shown on this row.
        _sql.append("       AND w2.report_date <= w.report_date) AS accumulate_amount, ").append("\n");
        _sql.append("    c.parent_id, ").append("\n");
        _sql.append("    c.seq_no, ").append("\n");
        _sql.append("    c.version ").append("\n");
        _sql.append("FROM daily_report_contract_worked w ").append("\n");
        // A worked row counts only when a line matches its root, contract id and version; worked
        // rows whose line was deleted vanish from this list.
        _sql.append("INNER JOIN daily_report_contract c ").append("\n");
        _sql.append("   ON w.root_obj_key = c.proj_obj_key ").append("\n");
        _sql.append("  AND w.daily_report_contract_id = c.id ").append("\n");
        _sql.append("  AND w.version = c.version ").append("\n");
        _sql.append("WHERE w.daily_report_key = :dailyReportKey ").append("\n");
        // Rows are ordered by contract id, not by seq_no, so the order can differ from
        // findDailyReportContract.
        _sql.append("ORDER BY w.daily_report_contract_id ");
        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(_sql.toString(),
            new MapSqlParameterSource().addValue("dailyReportKey", dailyReportKey),
            BeanPropertyRowMapper.newInstance(DailyReportContractWorked.class));
    }

    /**
     * Lists worked quantities of one root and contract version dated strictly before or strictly
     * after a date, with their contract lines. Rows dated exactly on reportDate are returned by
     * neither direction.
     */
    @Override
    public List<DailyReportContractWorked> loadDailyReportContractWorked(int rootObjKey, int version, int reportDate,
            boolean isBefore) {
        final StringBuilder _sql = new StringBuilder();

        _sql.append("SELECT c.company_key, ").append("\n");
        _sql.append("    c.proj_obj_key as root_obj_key, ").append("\n");
        _sql.append("    c.id as contract_id, ").append("\n");
        _sql.append("    w.daily_report_key, ").append("\n");
        _sql.append("    w.report_date, ").append("\n");
        _sql.append("    w.usage_amount, ").append("\n");
        _sql.append("    w.is_summary, ").append("\n");
        _sql.append("    w.note as note, ").append("\n");
        _sql.append("    c.independence_number, ").append("\n");
        _sql.append("    c.combination_number, ").append("\n");
        _sql.append("    c.item, ").append("\n");
        _sql.append("    c.unit, ").append("\n");
        _sql.append("    c.contract_quantity, ").append("\n");
        _sql.append("    c.parent_id, ").append("\n");
        _sql.append("    c.seq_no, ").append("\n");
        _sql.append("    c.version ").append("\n");
        _sql.append(" FROM daily_report_contract_worked w ").append("\n");
        _sql.append("INNER JOIN daily_report_contract c ON ").append("\n");
        // This join also matches company_key, which getDailyReportContractWorked's join does not;
        // worked rows must belong to the same company as their line.
        _sql.append("      w.company_key = c.company_key ").append("\n");
        _sql.append("  AND w.root_obj_key = c.proj_obj_key ").append("\n");
        _sql.append("  AND w.daily_report_contract_id = c.id ").append("\n");
        _sql.append("  AND w.version = c.version ").append("\n");
        // The operator comes from the boolean alone, so only "<" or ">" can reach the SQL text.
        // isBefore true with reportDate d returns rows dated below d.
        _sql.append("WHERE w.report_date ").append(isBefore ? "<" : ">").append(" :reportDate ").append("\n");
        _sql.append("  AND w.version = :version ").append("\n");
        _sql.append("  AND w.root_obj_key = :rootObjKey ").append("\n");
        _sql.append("ORDER BY w.daily_report_contract_id ");

        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(_sql.toString(),
            new MapSqlParameterSource("reportDate", reportDate)
                .addValue("version", version)
                .addValue("rootObjKey", rootObjKey),
            BeanPropertyRowMapper.newInstance(DailyReportContractWorked.class));

    }

    /**
     * Loads the worked rows of chosen contract lines for one project version, ordered by report
     * date.
     */
    @Override
    public List<DailyReportContractWorked> loadDailyReportContractWorkedByIds(int companyKey, int projObjKey,
            int version, List<Integer> ids) {
        // An empty id list returns a fresh empty list without touching the database, so no
        // statement with an empty id filter is ever built.
        if (ids.isEmpty()) {
            return new ArrayList<>();
        }
        
        final StringBuilder _sql = new StringBuilder();

        _sql.append("SELECT c.company_key, ").append("\n");
        _sql.append("    c.proj_obj_key as proj_obj_key, ").append("\n");
        _sql.append("    c.id as contract_id, ").append("\n");
        _sql.append("    w.daily_report_key, ").append("\n");
        _sql.append("    w.usage_amount as usage_amount, ").append("\n");
        _sql.append("    w.is_summary as is_summary, ").append("\n");
        _sql.append("    w.note as note, ").append("\n");
        _sql.append("    c.independence_number as independence_number, ").append("\n");
        _sql.append("    c.combination_number as combination_number, ").append("\n");
        _sql.append("    c.item as item, ").append("\n");
        _sql.append("    c.unit as unit, ").append("\n");
        _sql.append("    c.contract_quantity as contract_quantity, ").append("\n");
        _sql.append("    c.parent_id as parent_id, ").append("\n");
        _sql.append("    c.version, ").append("\n");
        _sql.append("    w.report_date ").append("\n");
        _sql.append(" FROM daily_report_contract_worked w ").append("\n");
        _sql.append("INNER JOIN daily_report_contract c ON ").append("\n");
        _sql.append("      w.company_key = c.company_key ").append("\n");
        _sql.append("  AND w.root_obj_key = c.proj_obj_key ").append("\n");
        _sql.append("  AND w.daily_report_contract_id = c.id ").append("\n");
        _sql.append("  AND w.version = c.version ").append("\n");
        _sql.append("WHERE w.company_key = :companyKey ").append("\n");
        _sql.append("  AND w.root_obj_key = :projObjKey ").append("\n");
        _sql.append("  AND w.version = :version ").append("\n");
        // The id condition comes from dbUtil.generateInClauseForIntegerList as text built from ids
        // and is placed between the version condition and ORDER BY.
        _sql.append(dbUtil.generateInClauseForIntegerList(ids, "w.daily_report_contract_id", " "));
        // Report date ascending lets callers walk each line's worked history in time order.
        _sql.append("ORDER BY w.report_date ASC ");

        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(_sql.toString(),
            new MapSqlParameterSource("companyKey", companyKey)
                .addValue("projObjKey", projObjKey)
                .addValue("version", version),
            BeanPropertyRowMapper.newInstance(DailyReportContractWorked.class));

    }

    /**
     * Returns the share of contract value completed by a date as a fraction, not a percentage. It
     * is worked quantity times unit price divided by contract quantity times unit price over all
     * lines of the version in force on that date. Any failure or missing data yields 0.
     */
    @Override
    public float getDailyReportActualFinishedRate(int companyKey, int projObjKey, int reportDate) {
        // The version in force is the highest version whose start_date is on or before reportDate;
        // see loadDailyReportContractVersionByReportDate.
        Optional<DailyReportContractVersion> op = this.loadDailyReportContractVersionByReportDate(companyKey, projObjKey,
                reportDate);
        // With no version started by that date there is no denominator, so the rate is 0 without
        // running the query.
        if (op.isEmpty()) {
            return 0;
        }
        DailyReportContractVersion version = op.get();
        // Example: lines of 10 at price 5 and 20 at price 2 give a denominator of 90; worked 4 on
        // the first line gives 20, and the result is 20 / 90 ≈ 0.222. NULLIF turns a zero
        // denominator into NULL, so the division yields NULL instead of failing. The numerator
        // counts worked rows whose parent key equals their root key, on lines of this version or
        // an earlier one, each at its own line's price.
        String sql = "SELECT COALESCE(SUM(w.usage_amount * c.unit_price), 0) \n"
                + " / \n"
                + "NULLIF((SELECT SUM(contract_quantity * unit_price) "
                + "   FROM daily_report_contract ic \n"
                + "  WHERE ic.company_key = c.company_key \n"
                + "    AND ic.proj_obj_key = c.proj_obj_key \n"
                + "    AND ic.version = :version), 0) as actual_rate \n"
                + " FROM daily_report_contract c \n"
                + " LEFT JOIN daily_report_contract_worked w "
                + "   ON w.company_key = c.company_key \n"
                + "  AND w.root_obj_key = c.proj_obj_key \n"
                + "  AND w.daily_report_contract_id = c.id \n"
                + "  AND w.version = c.version \n"
                + "  AND w.root_obj_key = w.parent_obj_key \n"
                + "WHERE c.proj_obj_key = :projObjKey \n"
                + "  AND c.company_key = :companyKey \n"
                + "  AND w.report_date <= :reportDate \n"
                + "  AND c.version <= :version \n"
                + "GROUP BY c.company_key, c.proj_obj_key \n";
        // GROUP BY on company and project yields at most one row; when no worked row passes the
        // date condition, no row comes back and Spring throws EmptyResultDataAccessException.
        try {
            Float result = Objects.requireNonNull(getNamedParameterJdbcTemplate()).queryForObject(sql, new MapSqlParameterSource()
                    .addValue("companyKey", companyKey)
                    .addValue("projObjKey", projObjKey)
                    .addValue("reportDate", reportDate)
                    .addValue("version", version.getVersion()), Float.class);

            // NULL here means the NULLIF guard hit a zero contract value, so 0 is returned in
            // place of a ratio.
            if (result == null) {
                return 0;
            }
            return result;
        } catch (EmptyResultDataAccessException e) {
            // No qualifying worked rows means nothing is finished yet, so the rate is 0.
            return 0;
        } catch (DataAccessException e) {
            // Any other database failure is logged with the keys and version and also reported as
            // 0, so callers cannot tell a failure from zero progress.
            _cat.warn("companyKey: {}, projObjKey: {}, version: {}, get total with 0", companyKey, projObjKey,
                    version.getVersion(), e);
            return 0;
        }
    }

    /**
     * Inserts one worked quantity for a contract line on a report, with its date, version, summary
     * flag and note. The root and version must match a contract line's proj_obj_key and version,
     * or the join-based loaders will not return the row.
     */
    @Override
    public void createDailyReportContractWorked(int companyKey, int rootObjKey, int parentObjKey, int dailyReportKey,
            int reportDate, int dailyReportContractId, String IsSummary, double usageAmount, String note, int version) {

        final StringBuilder _sql = new StringBuilder();

        _sql.append("INSERT INTO daily_report_contract_worked( ").append("\n");
        _sql.append("    company_key, ").append("\n");
        _sql.append("    root_obj_key, ").append("\n");
        _sql.append("    parent_obj_key, ").append("\n");
        _sql.append("    daily_report_key, ").append("\n");
        _sql.append("    report_date, ").append("\n");
        _sql.append("    daily_report_contract_id, ").append("\n");
        _sql.append("    is_summary, ").append("\n");
        _sql.append("    usage_amount, ").append("\n");
        _sql.append("    note, ").append("\n");
        _sql.append("    version ").append("\n");
        _sql.append(") VALUES ( ").append("\n");
        _sql.append("    :companyKey, ").append("\n");
        _sql.append("    :rootObjKey, ").append("\n");
        _sql.append("    :parentObjKey, ").append("\n");
        _sql.append("    :dailyReportKey, ").append("\n");
        _sql.append("    :reportDate, ").append("\n");
        _sql.append("    :dailyReportContractId, ").append("\n");
        _sql.append("    :IsSummary, ").append("\n");
        // usageAmount is written into the SQL text with StringBuilder.append(double) instead of
        // being bound, so 2.5 appears as the literal 2.5; no :usageAmount placeholder or parameter
        // exists.
        _sql.append("    ").append(usageAmount).append(", ").append("\n");
        _sql.append("    :note, ").append("\n");
        _sql.append("    :version ").append("\n");
        _sql.append(")");

        // IsSummary keeps its capitalised name in both the placeholder and the parameter; the two
        // must stay spelled the same.
        final SqlParameterSource params = new MapSqlParameterSource("dailyReportKey", dailyReportKey)
            .addValue("companyKey", companyKey)
            .addValue("rootObjKey", rootObjKey)
            .addValue("parentObjKey", parentObjKey)
            .addValue("reportDate", reportDate)
            .addValue("dailyReportContractId", dailyReportContractId)
            .addValue("IsSummary", IsSummary)
            .addValue("note", note)
            .addValue("version", version);

        Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);

    }

    /**
     * Deletes every worked quantity of one report, typically before its rows are written again.
     */
    @Override
    public void deleteDailyReportContractWorked(int dailyReportKey) {

        final StringBuilder _sql = new StringBuilder();

        _sql.append("DELETE FROM daily_report_contract_worked ").append("\n");
        _sql.append("WHERE daily_report_key = :dailyReportKey ").append("\n");

        final SqlParameterSource params = new MapSqlParameterSource("dailyReportKey", dailyReportKey);

        Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);

    }

    /**
     * Copies the worked quantities of one report to a target report key, keeping company, root,
     * date, contract line, summary flag, amount, note and version. Rows already on the target are
     * not removed.
     */
    @Override
    public void cloneDailyReportContractWorked(int srcDailyReportKey, int targetDailyReportKey) {

        final StringBuilder _sql = new StringBuilder();

        _sql.append("INSERT INTO daily_report_contract_worked( ").append("\n");
        _sql.append("    company_key, ").append("\n");
        _sql.append("    root_obj_key, ").append("\n");
        _sql.append("    parent_obj_key, ").append("\n");
        _sql.append("    daily_report_key, ").append("\n");
        _sql.append("    report_date, ").append("\n");
        _sql.append("    daily_report_contract_id, ").append("\n");
        _sql.append("    is_summary, ").append("\n");
        _sql.append("    usage_amount, ").append("\n");
        _sql.append("    note, ").append("\n");
        _sql.append("    version ").append("\n");
        // INSERT ... SELECT inserts nothing when the source report has no worked rows.
        _sql.append(") ").append("( SELECT ").append("\n");
        _sql.append("    w.company_key, ").append("\n");
        _sql.append("    w.root_obj_key, ").append("\n");
        _sql.append("    :srcDailyReportKey, ").append("\n");
        _sql.append("    :targetDailyReportKey, ").append("\n");
        _sql.append("    w.report_date, ").append("\n");
        _sql.append("    w.daily_report_contract_id, ").append("\n");
        _sql.append("    w.is_summary, ").append("\n");
        _sql.append("    w.usage_amount, ").append("\n");
        _sql.append("    w.note, ").append("\n");
        _sql.append("    w.version ").append("\n");
        _sql.append(" FROM daily_report_contract_worked w ").append("\n");
        _sql.append("WHERE w.daily_report_key = :srcDailyReportKey ").append("\n");
        _sql.append(")");

        final SqlParameterSource params = new MapSqlParameterSource("srcDailyReportKey", srcDailyReportKey)
            .addValue("targetDailyReportKey", targetDailyReportKey);

        Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);

    }

    /**
     * Moves one report's worked rows from an old contract line and version to a new line and
     * version. This lets entered quantities follow a line that was renumbered in a new contract
     * version.
     */
    @Override
    public void convertDailyReportContractWorked(int dailyReportKey, int projObjKey, int oldId, int newId, int oldVersion, int newVersion) {

        final StringBuilder _sql = new StringBuilder();

        _sql.append("UPDATE daily_report_contract_worked SET ").append("\n");
        _sql.append("    daily_report_contract_id = :newId, ").append("\n");
        _sql.append("    version = :newVersion ").append("\n");
        // All four conditions must match; rows of other reports, other roots or other lines are
        // untouched, and no match updates nothing.
        _sql.append("WHERE daily_report_key = :dailyReportKey ").append("\n");
        _sql.append("  AND root_obj_key = :projObjKey ").append("\n");
        _sql.append("  AND daily_report_contract_id = :oldId ").append("\n");
        _sql.append("  AND version = :oldVersion ").append("\n");

        final SqlParameterSource params = new MapSqlParameterSource()
            .addValue("newId", newId)
            .addValue("oldVersion", oldVersion)
            .addValue("newVersion", newVersion)
            .addValue("dailyReportKey", dailyReportKey)
            .addValue("projObjKey", projObjKey)
            .addValue("oldId", oldId)
        ;

        Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);

    }

    /**
     * Deletes every contract line of one project version. Worked rows pointing at those lines
     * remain and drop out of the join-based worked loaders.
     */
    @Override
    public void deleteDailyReportContract(int companyKey, int projObjKey, int version) {

        final StringBuilder _sql = new StringBuilder();

        _sql.append("DELETE FROM daily_report_contract ").append("\n");
        _sql.append("WHERE company_key = :companyKey ").append("\n");
        _sql.append("    AND proj_obj_key = :projObjKey ").append("\n");
        _sql.append("    AND version = :version ").append("\n");

        final SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
            .addValue("projObjKey", projObjKey)
            .addValue("version", version);

        Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);

    }

    /**
     * Inserts one line into the temporary contract table, mirroring createDailyReportContract, so
     * a new version can be staged before it reaches daily_report_contract. The quantity and price
     * are float here and are bound as Float.
     */
    @Override
    public void createDailyReportContractTemp(int companyKey, int rootObjKey, String independenceNumber,
            String combinationNumber, String item, String unit, float contractQuantity, float unitPrice, int numberRule,
            int numberLevel, int id, int parentId, int version) {

        final StringBuilder _sql = new StringBuilder();

        _sql.append("INSERT INTO daily_report_contract_temp( ").append("\n");
        _sql.append("    company_key, ").append("\n");
        _sql.append("    proj_obj_key, ").append("\n");
        _sql.append("    independence_number, ").append("\n");
        _sql.append("    combination_number, ").append("\n");
        _sql.append("    item, ").append("\n");
        _sql.append("    unit, ").append("\n");
        _sql.append("    contract_quantity, ").append("\n");
        _sql.append("    unit_price, ").append("\n");
        _sql.append("    id, ").append("\n");
        _sql.append("    parent_id, ").append("\n");
        _sql.append("    number_rule, ").append("\n");
        _sql.append("    number_level, ").append("\n");
        _sql.append("    seq_no, ").append("\n");
        _sql.append("    version ").append("\n");
        _sql.append(") VALUES ( ").append("\n");
        _sql.append("    :companyKey, ").append("\n");
        _sql.append("    :rootObjKey, ").append("\n");
        _sql.append("    :independenceNumber, ").append("\n");
        _sql.append("    :combinationNumber, ").append("\n");
        _sql.append("    :item, ").append("\n");
        _sql.append("    :unit, ").append("\n");
        _sql.append("    :contractQuantity, ").append("\n");
        _sql.append("    :unitPrice, ").append("\n");
        _sql.append("    :id, ").append("\n");
        _sql.append("    :parentId, ").append("\n");
        _sql.append("    :numberRule, ").append("\n");
        _sql.append("    :numberLevel, ").append("\n");
        // seq_no is filled from :id, as in the insert into daily_report_contract, so staged lines
        // keep their id order.
        _sql.append("    :id, ").append("\n");
        _sql.append("    :version ").append("\n");
        _sql.append(")");

        final SqlParameterSource params = new MapSqlParameterSource()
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

        Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
    }

    /**
     * Clears the staged lines of one project version from the temporary table.
     */
    @Override
    public void deleteDailyReportContractTemp(int companyKey, int rootObjKey, int version) {
        final StringBuilder _sql = new StringBuilder();

        _sql.append("DELETE FROM daily_report_contract_temp ").append("\n");
        _sql.append("WHERE company_key = :companyKey ").append("\n");
        _sql.append("  AND proj_obj_key = :rootObjKey ").append("\n");
        _sql.append("  AND version = :version ").append("\n");

        final SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
            .addValue("rootObjKey", rootObjKey)
            .addValue("version", version)
            ;

        Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
    }

    /**
     * Marks one contract version as state 1, the state loadNewestFrozenDailyReportContractVersion
     * looks for. The row is chosen by project and version alone.
     */
    @Override
    public void freezeDailyReportContract(int companyKey, int projObjKey, int version) {
        final StringBuilder _sql = new StringBuilder();

        _sql.append("UPDATE daily_report_contract_version ").append("\n");
        // The state value is written into the SQL as the literal 1 rather than bound.
        _sql.append("SET state = ").append(1).append(" ").append("\n");
        _sql.append("WHERE proj_obj_key = :projObjKey ").append("\n");
        _sql.append("  AND version = :version ").append("\n");

        final SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("projObjKey", projObjKey)
                .addValue("version", version)
                ;

        Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
    }

    /**
     * Reads the project's contract-frozen flag from the project table. When the project row is
     * missing it answers "N" instead of throwing.
     */
    @Override
    @Deprecated
    public String loadDailyReportContractFrozen(int companyKey, int rootObjKey) {
        final StringBuilder _sql = new StringBuilder();

        _sql.append("SELECT is_dr_contract_frozen ").append("\n");
        _sql.append(" FROM project ").append("\n");
        _sql.append("WHERE company_key = :companyKey ").append("\n");
        _sql.append("  AND proj_obj_key = :rootObjKey ");

        try {
            return Objects.requireNonNull(getNamedParameterJdbcTemplate()).queryForObject(_sql.toString(),
                    new MapSqlParameterSource()
                            .addValue("companyKey", companyKey)
                            .addValue("rootObjKey", rootObjKey)
                    , String.class
            );
        } catch (EmptyResultDataAccessException e) {
            // Only the empty-result case is mapped to "N"; other failures propagate to the caller.
            return "N";
        }
    }

    /**
     * Returns the three specific items of one report as a list, which is empty when the key does
     * not belong to the given company and root.
     */
    @Override
    public List<DailyReportSpecificItem> loadDailyReportSpecificItems(int companyKey, int rootObjKey, int dailyReportKey) {
        StringBuilder _sql = new StringBuilder();

        _sql.append("SELECT company_key, ").append("\n");
        _sql.append("    root_obj_key, ").append("\n");
        _sql.append("    daily_report_key, ").append("\n");
        _sql.append("    first_specific_item, ").append("\n");
        _sql.append("    second_specific_item, ").append("\n");
        _sql.append("    third_specific_item ").append("\n");
        _sql.append("FROM daily_report ").append("\n");
        _sql.append("WHERE company_key = :companyKey ").append("\n");
        _sql.append("    AND root_obj_key = :rootObjKey ");
        // The preceding fragment ends without a newline but this one begins with spaces, so the
        // two conditions stay separated in the SQL text.
        _sql.append("    AND daily_report_key = :dailyReportKey ");

        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(_sql.toString(),
            new MapSqlParameterSource("companyKey", companyKey)
                    .addValue("rootObjKey", rootObjKey)
                    .addValue("dailyReportKey", dailyReportKey),
            BeanPropertyRowMapper.newInstance(DailyReportSpecificItem.class));
    }

    /**
     * Overwrites the three specific-item columns of one report, checked against company and root
     * as well as the key; a mismatch updates nothing without an error.
     */
    @Override
    public void updateDailyReportSpecificItem(int companyKey, int rootObjKey, int dailyReportKey, String firstItem, String secondItem, String thirdItem) {
        StringBuilder _sql = new StringBuilder();

        _sql.append("UPDATE daily_report ").append("\n");
        _sql.append("SET first_specific_item = :firstItem,  ").append("\n");
        _sql.append("second_specific_item = :secondItem,  ").append("\n");
        _sql.append("third_specific_item = :thirdItem  ").append("\n");
        _sql.append("WHERE company_key = :companyKey");
        _sql.append("    AND root_obj_key = :rootObjKey ");
        _sql.append("    AND daily_report_key = :dailyReportKey ");

        final SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
                .addValue("rootObjKey", rootObjKey)
                .addValue("dailyReportKey", dailyReportKey)
                .addValue("firstItem", firstItem)
                .addValue("secondItem", secondItem)
                .addValue("thirdItem", thirdItem)
                ;

        Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
    }


    /**
     * 取得施工日誌特定事項
     *
     * @param companyKey
     * @param rootObjKey
     * @param dailyReportKey
     */
    @Override
    public DailyReportSpecificItem loadDailyReportSpecificItem(int companyKey, int rootObjKey, int dailyReportKey) {
        // Same columns as loadDailyReportSpecificItems, but queryForObject requires exactly one
        // row and throws EmptyResultDataAccessException when the key is not under the given
        // company and root.
        StringBuilder _sql = new StringBuilder();
        _sql.append("SELECT company_key, \n");
        _sql.append("    root_obj_key, \n");
        _sql.append("    daily_report_key, \n");
        _sql.append("    first_specific_item, \n");
        _sql.append("    second_specific_item, \n");
        _sql.append("    third_specific_item \n");
        _sql.append("FROM daily_report \n");
        _sql.append("WHERE company_key = ").append(":companyKey").append(" \n");
        _sql.append("    AND root_obj_key = ").append(":rootObjKey ");
        _sql.append("    AND daily_report_key = ").append(":dailyReportKey ");

        return Objects.requireNonNull(this.getNamedParameterJdbcTemplate())
                .queryForObject(_sql.toString(), new MapSqlParameterSource("companyKey", companyKey)
                        .addValue("rootObjKey", rootObjKey)
                        .addValue("dailyReportKey", dailyReportKey),
                        BeanPropertyRowMapper.newInstance(DailyReportSpecificItem.class));
    }

    /**
     * 取得施工日誌key by reportDate
     *
     * @param companyKey
     * @param rootObjKey
     * @param reportDate
     */
    @Override
    public List<Integer> loadDailyReportKeyByFillDate(
            int companyKey,
            int rootObjKey,
            int reportDate,
            String isFrozenFlag,
            String isArchivedFlag) {
        // Returns the keys of the reports of a root on one date that carry the given frozen and
        // archived flags, oldest first. queryForList with Integer.class reads the single column
        // straight into Integers.
        StringBuilder _sql = new StringBuilder();
        _sql.append("SELECT daily_report_key");
        _sql.append("\tFROM daily_report");
        _sql.append("\tWHERE company_key = :companyKey     ").append("\t\n");
        _sql.append("\t\tAND root_obj_key = :rootObjKey\t\t").append("\t\n");
        _sql.append("\t\tAND report_date = :reportDate\t\t").append("\t\n");
        _sql.append("\t\tAND is_frozen_flag = :isFrozenFlag\t\t").append("\t\n");
        _sql.append("\t\tAND is_archived_flag = :isArchivedFlag\t\t").append("\t\n");
        // Ordering by created_at puts the earliest-created matching report first in the list.
        _sql.append("\t\tORDER BY created_at ASC\t\t\t").append("\t\n");

        return Objects.requireNonNull(this.getNamedParameterJdbcTemplate())
                .queryForList(_sql.toString(), new MapSqlParameterSource("companyKey", companyKey)
                        .addValue("rootObjKey", rootObjKey)
                        .addValue("reportDate", reportDate)
                        .addValue("isFrozenFlag", isFrozenFlag)
                        .addValue("isArchivedFlag", isArchivedFlag),
                        Integer.class);
    }

    @Override
    public List<DailyReportContract> loadTempDailyReportContract(int companyKey, int projObjKey, int version) {
        // Loads the staged lines of one project version from the temporary table. No ORDER BY is
        // given, so rows come in database order.
        StringBuilder _sql = new StringBuilder();
        _sql.append("SELECT\t").append("company_key, \n");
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
        _sql.append("FROM daily_report_contract_temp \n");
        _sql.append("WHERE company_key = ").append(":companyKey").append(" \n");
        _sql.append("  AND proj_obj_key = ").append(":projObjKey").append(" \n");
        _sql.append("  AND version = ").append(":version").append(" \n");

        return Objects.requireNonNull(this.getNamedParameterJdbcTemplate())
                .query(_sql.toString(), new MapSqlParameterSource("companyKey", companyKey)
                        .addValue("projObjKey", projObjKey)
                        .addValue("version", version),
                        BeanPropertyRowMapper.newInstance(DailyReportContract.class));
    }

    @Override
    public void createDailyReportContract(
            int companyKey,
            int rootObjKey,
            String indNum,
            String combNum,
            String item,
            String unit,
            Double quantity,
            Double price,
            int id,
            int pid,
            int numRule,
            int numLevel,
            int seqNo,
            int version) {
        // Second insert into daily_report_contract. Unlike the 13-argument form, seq_no is bound
        // from its own seqNo argument, so a line's order can differ from its id.
        StringBuilder _sql = new StringBuilder();
        _sql.append("INSERT INTO daily_report_contract ( \n");
        _sql.append("    company_key , \n");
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
        _sql.append(") VALUES ( \n");
        _sql.append("    ").append(":companyKey").append(", \n");
        _sql.append("    ").append(":rootObjKey").append(", \n");
        _sql.append("    ").append(":indNum").append(", \n");
        _sql.append("    ").append(":combNum").append(", \n");
        _sql.append("    ").append(":item").append(", \n");
        _sql.append("    ").append(":unit").append(", \n");
        _sql.append("    ").append(":quantity").append(", \n");
        _sql.append("    ").append(":price").append(", \n");
        _sql.append("    ").append(":id").append(", \n");
        _sql.append("    ").append(":pid").append(", \n");
        _sql.append("    ").append(":numRule").append(", \n");
        _sql.append("    ").append(":numLevel").append(", \n");
        _sql.append("    ").append(":seqNo").append(", \n");
        _sql.append("    ").append(":version").append(" \n");
        _sql.append(")");

        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
                .addValue("rootObjKey", rootObjKey)
                .addValue("indNum", indNum)
                .addValue("combNum", combNum)
                .addValue("item", item)
                .addValue("unit", unit)
                .addValue("quantity", quantity)
                .addValue("price", price)
                .addValue("id", id)
                .addValue("pid", pid)
                .addValue("numRule", numRule)
                .addValue("numLevel", numLevel)
                .addValue("seqNo", seqNo)
                .addValue("version", version);

        Objects.requireNonNull(this.getNamedParameterJdbcTemplate())
                .update(_sql.toString(), params);
    }

    /**
     * Single list of the contract-version columns; the SELECT, INSERT and parameter helpers below
     * all derive from it, so a column added here reaches all of them.
     */
    private static final List<String> dailyReportContractVersionAttr = List.of(
            "company_key", "proj_obj_key", "version", "description", "state", "start_date", "version_comment");

    /**
     * Joins the column names for SELECT and INSERT lists, for example "company_key, \n
     * proj_obj_key, ...".
     */
    protected String genDailyReportContractVersionAttrSQL() {
        return String.join(", \n ", dailyReportContractVersionAttr);
    }

    /**
     * Builds the VALUES list by turning each column into a placeholder through
     * CtuUtil.convertInputColumnNameToBeanPropertyName, in the same order as the column list.
     */
    private String genCreateDailyReportContractVersionParamSQL() {
        return dailyReportContractVersionAttr.stream()
                .map(x -> ":" + CtuUtil.convertInputColumnNameToBeanPropertyName(x))
                .collect(Collectors.joining(" , "));
    }

    /**
     * Binds each converted name to the bean's property value, so placeholders written by hand in
     * updateDailyReportContractVersion, such as :startDate and :versionComment, only resolve if
     * they equal the names this conversion produces.
     */
    private MapSqlParameterSource genDailyReportContractVersionParam(DailyReportContractVersion object) {
        MapSqlParameterSource params = new MapSqlParameterSource();
        dailyReportContractVersionAttr.forEach(x -> {
            String columnName = CtuUtil.convertInputColumnNameToBeanPropertyName(x);
            params.addValue(columnName, object.getPropertyValue(columnName));
        });
        return params;
    }

    @Override
    public Optional<DailyReportContractVersion> loadNewestDailyReportContractVersion(int companyKey, int projObjKey) {
        // Finds the highest version number of a project and loads that version row.
        StringBuilder _sql = new StringBuilder();
        // MAX without GROUP BY returns one row even when the project has no versions; that row
        // holds NULL, and loadDailyReportContractVersion turns it into an empty Optional.
        _sql.append("SELECT MAX(version) \n");
        _sql.append("FROM daily_report_contract_version \n");
        _sql.append("WHERE proj_obj_key = ").append(":projObjKey").append(" \n");

        try {
            Integer version = Objects.requireNonNull(this.getNamedParameterJdbcTemplate())
                    .queryForObject(_sql.toString(), new MapSqlParameterSource()
                            .addValue("companyKey", companyKey)
                            .addValue("projObjKey", projObjKey),
                            Integer.class);
            // A second query loads the full row for the version found; both queries filter only by
            // project.
            return loadDailyReportContractVersion(companyKey, projObjKey, version);
        } catch (EmptyResultDataAccessException e) {
            return Optional.empty();
        }
    }

    @Override
    public Optional<DailyReportContractVersion> loadNewestFrozenDailyReportContractVersion(int companyKey, int projObjKey) {
        // Same as loadNewestDailyReportContractVersion but only among versions in state 1, the
        // state freezeDailyReportContract sets.
        StringBuilder _sql = new StringBuilder();
        _sql.append("SELECT MAX(version) \n");
        _sql.append(" FROM daily_report_contract_version \n");
        _sql.append("WHERE proj_obj_key = ").append(":projObjKey").append(" \n");
        // The state is compared with the literal 1; with no such version MAX yields NULL and the
        // result is empty.
        _sql.append("  AND state = ").append(1).append(" \n");

        try {
            Integer version = Objects.requireNonNull(this.getNamedParameterJdbcTemplate())
                    .queryForObject(_sql.toString(), new MapSqlParameterSource()
                            .addValue("companyKey", companyKey)
                            .addValue("projObjKey", projObjKey),
                            Integer.class);
            return loadDailyReportContractVersion(companyKey, projObjKey, version);
        } catch (EmptyResultDataAccessException e) {
            return Optional.empty();
        }
    }

    @Override
    public Optional<DailyReportContractVersion> loadDailyReportContractVersion(int companyKey, int projObjKey, Integer version) {
        // A null version, as the MAX queries return for a project without versions, short-circuits
        // to empty without a query.
        if (version == null) {
            return Optional.empty();
        }

        StringBuilder _sql = new StringBuilder();
        _sql.append("SELECT \n");
        _sql.append(genDailyReportContractVersionAttrSQL());
        _sql.append(" FROM daily_report_contract_version \n");
        _sql.append("WHERE proj_obj_key = ").append(":projObjKey").append(" \n");
        _sql.append("  AND version = ").append(":version").append(" \n");

        // query plus findFirst gives an empty Optional for no row and the first row otherwise, so
        // this method does not throw on a missing version.
        return Objects.requireNonNull(this.getNamedParameterJdbcTemplate())
                .query(_sql.toString(), new MapSqlParameterSource()
                        .addValue("companyKey", companyKey)
                        .addValue("projObjKey", projObjKey)
                        .addValue("version", version),
                        BeanPropertyRowMapper.newInstance(DailyReportContractVersion.class))
                .stream()
                .findFirst();
    }

    @Override
    public List<DailyReportContractVersion> loadDailyReportContractVersions(int companyKey, int projObjKey) {
        // Lists every version row of a project in ascending version order.
        StringBuilder _sql = new StringBuilder();
        _sql.append("SELECT \n");
        _sql.append(genDailyReportContractVersionAttrSQL());
        _sql.append(" FROM daily_report_contract_version \n");
        _sql.append("WHERE proj_obj_key = ").append(":projObjKey").append(" \n");
        _sql.append("ORDER BY version \n");

        return Objects.requireNonNull(this.getNamedParameterJdbcTemplate())
                .query(_sql.toString(), new MapSqlParameterSource()
                        .addValue("companyKey", companyKey)
                        .addValue("projObjKey", projObjKey),
                        BeanPropertyRowMapper.newInstance(DailyReportContractVersion.class));
    }

    @Override
    public Optional<DailyReportContractVersion> loadDailyReportContractVersionByReportDate(int companyKey, int projObjKey, int reportDate) {
        // Picks the version in force on a date: among the project's versions whose start_date is
        // on or before the date, the one with the highest version number. Example: versions 1
        // starting at d1 and 2 starting at d3, asked at d2, give version 1.
        StringBuilder _sql = new StringBuilder();
        _sql.append("SELECT \n");
        _sql.append(genDailyReportContractVersionAttrSQL());
        _sql.append(" FROM daily_report_contract_version \n");
        _sql.append("WHERE proj_obj_key = ").append(":projObjKey").append(" \n");
        // The date is bound as :startDate although the argument is named reportDate; both names
        // must stay in step with the addValue call below.
        _sql.append("  AND start_date <= ").append(":startDate").append(" \n");
        // Ordering by version rather than start_date means a higher version wins even if it starts
        // earlier than a lower one.
        _sql.append("ORDER BY version desc \n");
        _sql.append("FETCH FIRST 1 ROWS ONLY \n");

        return Objects.requireNonNull(this.getNamedParameterJdbcTemplate())
                .query(_sql.toString(), new MapSqlParameterSource()
                        .addValue("companyKey", companyKey)
                        .addValue("projObjKey", projObjKey)
                        .addValue("startDate", reportDate),
                        BeanPropertyRowMapper.newInstance(DailyReportContractVersion.class))
                .stream()
                .findFirst();
    }

    @Override
    public void createDailyReportContractVersion(DailyReportContractVersion object) {
        // Inserts one version row with all seven columns read from the bean through the shared
        // column list.
        StringBuilder _sql = new StringBuilder();
        _sql.append("INSERT INTO daily_report_contract_version ( \n");
        _sql.append(genDailyReportContractVersionAttrSQL());
        _sql.append(") VALUES ( \n");
        _sql.append(genCreateDailyReportContractVersionParamSQL());
        _sql.append(") \n");

        Objects.requireNonNull(this.getNamedParameterJdbcTemplate())
                .update(_sql.toString(), genDailyReportContractVersionParam(object));
    }

    @Override
    public void updateDailyReportContractVersion(DailyReportContractVersion object) {
        // Updates the description, start date and comment of one version chosen by project and
        // version; company and state are not written.
        StringBuilder _sql = new StringBuilder();
        _sql.append("UPDATE daily_report_contract_version SET \n");
        _sql.append(" description = :description, \n");
        _sql.append(" start_date = :startDate, \n");
        _sql.append(" version_comment = :versionComment \n");
        // This fragment and the next join as "...:projObjKey  AND version = :version", the leading
        // spaces keeping the SQL valid without a newline.
        _sql.append("WHERE proj_obj_key = ").append(":projObjKey");
        _sql.append("  AND version = ").append(":version");

        Objects.requireNonNull(this.getNamedParameterJdbcTemplate())
                .update(_sql.toString(), genDailyReportContractVersionParam(object));
    }

    @Override
    public List<DailyReportContract> loadDailyReportContractParent() {
        // Returns, for each company, project and version across the whole table, the lowest
        // contract id, together with the three grouping keys.
        StringBuilder _sql = new StringBuilder();
        _sql.append("SELECT\t").append("company_key, \n");
        _sql.append("    proj_obj_key, \n");
        _sql.append("    MIN(id), \n");
        _sql.append("    version \n");
        _sql.append("FROM daily_report_contract \n");
        _sql.append("GROUP BY company_key, proj_obj_key, version \n");

        return Objects.requireNonNull(this.getNamedParameterJdbcTemplate())
                .query(_sql.toString(), new MapSqlParameterSource(),
                        BeanPropertyRowMapper.newInstance(DailyReportContract.class));
    }

    @Override
    public int insertDailyReportContractModLog(int companyKey, int projObjKey, int userKey, String reason) {
        // Inserts one contract modification-log row and returns the update count, 1 on success.
        // modified_at is not in the column list and comes from the table definition, which the
        // loader below relies on for ordering.
        StringBuilder _sql = new StringBuilder();
        _sql.append("INSERT INTO daily_report_contract_mod_log ( \n");
        _sql.append(" company_key, ");
        _sql.append(" proj_obj_key, ");
        _sql.append(" modified_by, ");
        _sql.append(" reason ");
        _sql.append(") VALUES ( ");
        _sql.append(" :companyKey, ");
        _sql.append(" :projObjKey, ");
        _sql.append(" :modifiedBy, ");
        _sql.append(" :reason ");
        _sql.append(") \n");

        return Objects.requireNonNull(this.getNamedParameterJdbcTemplate()).update(_sql.toString(), new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("projObjKey", projObjKey)
                .addValue("modifiedBy", userKey)
                .addValue("reason", reason));
    }

    @Override
    public List<DailyReportContractModLog> loadDailyReportContractModLogs(int companyKey, int projObjKey) {
        // Lists a project's contract modification log, newest first, with the modifying user's id
        // and name; the inner join omits rows whose user is missing.
        StringBuilder _sql = new StringBuilder();
        _sql.append("SELECT \n");
        _sql.append(" m.company_key, ");
        _sql.append(" m.proj_obj_key, ");
        _sql.append(" m.modified_at, ");
        _sql.append(" m.modified_by, ");
        _sql.append(" u.user_id as modifiedById, ");
        _sql.append(" u.user_name as modifiedByName, ");
        _sql.append(" m.reason ");

        _sql.append(" FROM daily_report_contract_mod_log m ");
        _sql.append("INNER JOIN tm_user u ON m.modified_by = u.user_key ");
        _sql.append("WHERE m.company_key = :companyKey ");
        _sql.append("  AND m.proj_obj_key = :projObjKey ");
        _sql.append("ORDER BY m.modified_at DESC ");

        return Objects.requireNonNull(this.getNamedParameterJdbcTemplate())
                .query(_sql.toString(), new MapSqlParameterSource()
                        .addValue("companyKey", companyKey)
                        .addValue("projObjKey", projObjKey),
                        BeanPropertyRowMapper.newInstance(DailyReportContractModLog.class));
    }

    @Override
    public List<DailyReportContractWorked> getDailyReportContractWorkedForExport(
            int companyKey,
            int projObjKey,
            int dailyReportKey,
            int reportDate,
            int version) {

        // Builds one export row per contract line of a version, whether or not the report entered
        // anything for it. The report's worked values are folded in through correlated subqueries.
        StringBuilder _sql = new StringBuilder();

        // Main query returning all columns needed for the export
        _sql.append("SELECT c.company_key, \n");
        _sql.append("       c.proj_obj_key AS root_obj_key, \n");
        // The report key and date are echoed from the parameters, so every row carries them even
        // for lines the report never touched.
        _sql.append("       :dailyReportKey AS daily_report_key, \n");
        _sql.append("       c.id AS contract_id, \n");
        _sql.append("       :reportDate AS report_date, \n");
        _sql.append("       c.independence_number, \n");
        _sql.append("       c.combination_number, \n");
        _sql.append("       c.item, \n");
        _sql.append("       c.unit, \n");

        // usage_amount - actual usage amount of this daily report's worked records
        _sql.append("       COALESCE((SELECT SUM(w1.usage_amount) \n");
        _sql.append("                   FROM daily_report_contract_worked w1 \n");
        _sql.append("                  WHERE w1.root_obj_key = c.proj_obj_key \n");
        _sql.append("                    AND w1.daily_report_contract_id = c.id \n");
        _sql.append("                    AND w1.version = c.version \n");
        _sql.append("                    AND w1.daily_report_key = :dailyReportKey), 0) AS usage_amount, \n");

        // is_summary - summary flag of this daily report's worked records, 'N' if none
        _sql.append("       COALESCE((SELECT MAX(w1.is_summary) \n");
        _sql.append("                   FROM daily_report_contract_worked w1 \n");
        _sql.append("                  WHERE w1.root_obj_key = c.proj_obj_key \n");
        _sql.append("                    AND w1.daily_report_contract_id = c.id \n");
        _sql.append("                    AND w1.version = c.version \n");
        _sql.append("                    AND w1.daily_report_key = :dailyReportKey), 'N') AS is_summary, \n");

        // note - remark from contract worked record
        _sql.append("       COALESCE((SELECT MAX(w1.note) \n");
        _sql.append("                   FROM daily_report_contract_worked w1 \n");
        _sql.append("                  WHERE w1.root_obj_key = c.proj_obj_key \n");
        _sql.append("                    AND w1.daily_report_contract_id = c.id \n");
        _sql.append("                    AND w1.version = c.version \n");
        _sql.append("                    AND w1.daily_report_key = :dailyReportKey), '') AS note, \n");

        // contract_quantity comes from the line itself, so export rows keep the planned quantity
        // next to the worked amounts.
        _sql.append("       c.contract_quantity, \n");

        // accumulate_amount - sum of all records for the same combination_number up to the report date
        _sql.append("       COALESCE((SELECT SUM(w2.usage_amount) \n");
        _sql.append("                   FROM daily_report_contract_worked w2 \n");
        _sql.append("                   INNER JOIN daily_report_contract c2 \n");
        _sql.append("                      ON w2.root_obj_key = c2.proj_obj_key \n");
        _sql.append("                     AND w2.daily_report_contract_id = c2.id \n");
        _sql.append("                     AND w2.version = c2.version \n");
        // Like getDailyReportContractWorked, the running amount follows combination_number across
        // all versions of the root. Here the cut-off is the bound reportDate, inclusive, not each
        // row's own date.
        _sql.append("                  WHERE w2.root_obj_key = c.proj_obj_key \n");
        _sql.append("                    AND c2.combination_number = c.combination_number \n");
        _sql.append("                    AND w2.report_date <= :reportDate), 0) AS accumulate_amount, \n");

        _sql.append("       c.parent_id, \n");
        _sql.append("       c.seq_no, \n");
        _sql.append("       c.version \n");
        // Driving from daily_report_contract, with no join to worked rows, is what keeps lines
        // that have no worked entries in the export.
        _sql.append("FROM daily_report_contract c \n");
        _sql.append("WHERE c.company_key = :companyKey \n");
        _sql.append("  AND c.proj_obj_key = :projObjKey \n");
        _sql.append("  AND c.version = :version \n");
        // Rows follow seq_no, the order used by findDailyReportContract, rather than the
        // contract-id order of the worked loaders.
        _sql.append("ORDER BY c.seq_no ASC \n");

        return Objects.requireNonNull(this.getNamedParameterJdbcTemplate())
                .query(_sql.toString(), new MapSqlParameterSource()
                        .addValue("companyKey", companyKey)
                        .addValue("projObjKey", projObjKey)
                        .addValue("dailyReportKey", dailyReportKey)
                        .addValue("reportDate", reportDate)
                        .addValue("version", version),
                        BeanPropertyRowMapper.newInstance(DailyReportContractWorked.class));
    }

    @Override
    public DailyReportQuestionSetting loadDailyReportQuestionSettingByQuestionType(int companyKey, int rootObjKey, int questionType) {
        // Loads the question setting of one question type under a company and root. queryForObject
        // demands exactly one: no setting of that type raises EmptyResultDataAccessException, and
        // two or more raise IncorrectResultSizeDataAccessException.
        StringBuilder _sql = new StringBuilder();
        _sql.append("SELECT drqs.company_key, \n");
        _sql.append("    drqs.root_obj_key, \n");
        _sql.append("    drqs.question_ref_no, \n");
        _sql.append("    drqs.question_type, \n");
        _sql.append("    drqs.question, \n");
        _sql.append("    drqs.seq_no, \n");
        _sql.append("    drqs.enabled, drqs.option_type, drqs.options, drqs.need_attachment, drqs.is_default \n");
        _sql.append("FROM daily_report_question_setting drqs \n");
        _sql.append("WHERE drqs.company_key = ").append(":companyKey").append(" \n");
        _sql.append("    AND drqs.root_obj_key = ").append(":rootObjKey").append(" \n");
        _sql.append("    AND drqs.question_type = ").append(":questionType");

        return Objects.requireNonNull(this.getNamedParameterJdbcTemplate())
                .queryForObject(_sql.toString(), new MapSqlParameterSource("companyKey", companyKey)
                        .addValue("rootObjKey", rootObjKey)
                        .addValue("questionType", questionType),
                        BeanPropertyRowMapper.newInstance(DailyReportQuestionSetting.class));
    }
}

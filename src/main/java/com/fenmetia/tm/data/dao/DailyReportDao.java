package com.fenmetia.tm.data.dao;
import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.tm.data.DailyReport;
import com.fenmetia.tm.data.dao.mapper.BeanPropertyRowMapper;
import java.util.List;
import java.util.Objects;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class DailyReportDao extends DaoBase implements DailyReportDaoIF {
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
    	// Only this query selects the three specific item columns. The other two loaders leave
    	// them out.
    	_sql.append("    dr.first_specific_item, \n" );
    	_sql.append("    dr.second_specific_item, \n" );
    	_sql.append("    dr.third_specific_item, \n" );
    	// A scalar subquery must yield at most one row, otherwise the database rejects the whole
    	// statement. It reads the contractor row stored with org_obj_key 0 for this company and
    	// root, and gives null when there is none.
    	_sql.append("    (SELECT ct.firm_name \n" );
    	_sql.append("    \tFROM daily_report_contractor ct  \n");
    	_sql.append("    \tLEFT JOIN organization o ON (o.company_key = ct.company_key AND o.org_obj_key = ct.org_obj_key AND (o.type = 0 OR ct.org_obj_key != 0)) \n");
    	_sql.append("    \tWHERE ct.company_key = :companyKey \n" );
    	_sql.append("    \tAND ct.root_obj_key = :rootObjKey \n" );
    	_sql.append("    \tand ct.org_obj_key = 0 \n" );
    	_sql.append("    \t) as firmName,\n" );
    	
    	// Computed per report row: the latest report_date among non-archived top-level reports of
    	// the same company, root and organization. A report's own date may be earlier than this
    	// value when later reports exist.
    	_sql.append("    (SELECT MAX(report_date) \n" );
    	_sql.append("        FROM daily_report subdr \n" );
    	_sql.append("        WHERE subdr.company_key = dr.company_key \n" );
    	_sql.append("        AND subdr.root_obj_key = dr.root_obj_key \n" );
    	// Only rows whose parent is the root count as top-level reports, matching the filter used
    	// by loadMainVersionDailyReport.
    	_sql.append("        AND subdr.parent_obj_key = subdr.root_obj_key \n" );
    	_sql.append("        AND subdr.org_obj_key = dr.org_obj_key \n" );
    	_sql.append("        AND subdr.is_archived_flag = 'N') as lastReportDate \n" );
    	_sql.append("FROM daily_report dr \n" );
    	_sql.append("    LEFT JOIN tm_user cu ON (cu.user_key = dr.created_by) \n" );
    	// With org_obj_key 0 only an organization of type 0 matches; for any other key the type is
    	// ignored. Either way the join is outer, so org_name is null when nothing matches and the
    	// report row is still returned.
    	_sql.append("    LEFT JOIN organization o ON (o.company_key = dr.company_key AND o.org_obj_key = dr.org_obj_key AND (o.type = 0 OR dr.org_obj_key != 0)) \n");	
    	// The report row is chosen by dailyReportKey alone. companyKey and rootObjKey are bound
    	// only inside the firm-name subquery, so they do not narrow which report is loaded.
    	_sql.append("WHERE dr.daily_report_key = :dailyReportKey" );
    	 	
    	// queryForObject expects exactly one row. No match throws EmptyResultDataAccessException
    	// and more than one throws IncorrectResultSizeDataAccessException, so callers never get
    	// null for a missing report.
    	return Objects.requireNonNull( getNamedParameterJdbcTemplate() ).queryForObject(
             _sql.toString(),
             new MapSqlParameterSource( "dailyReportKey", dailyReportKey )
            .addValue( "companyKey", companyKey )
            .addValue( "rootObjKey", rootObjKey ),
            BeanPropertyRowMapper.newInstance( DailyReport.class ) );    
    }
    
    /**
     * Loads the single non-archived top-level report for one company, root, report date and
     * organization. It throws when none or more than one such row exists, so uniqueness of that
     * combination among non-archived rows is assumed.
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
    	_sql.append("WHERE dr.company_key = :companyKey \n" );
    	_sql.append("  AND dr.root_obj_key = :rootObjKey \n" );
    	// A report whose parent is the root counts as the main version. Rows with any other parent
    	// are excluded even when every other key matches.
    	_sql.append("  AND dr.parent_obj_key = dr.root_obj_key \n" );
    	_sql.append("  AND dr.report_date = :reportDate \n" );
    	_sql.append("  AND dr.org_obj_key = :orgObjKey \n" );
    	// Archived rows are skipped, so an archived main version is invisible here even when it is
    	// the only one.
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
     * Lists the reports of one company and root. Unlike the single-row loaders, this query does
     * not filter on parent or archive flag unless extraWhere adds such a condition.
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
    	// This column has no alias, unlike lastReportDate in the other two loaders.
    	_sql.append("        AND subdr.is_archived_flag = 'N') \n" );
    	_sql.append("FROM daily_report dr \n" );
    	_sql.append("    LEFT JOIN tm_user cu ON (cu.user_key = dr.created_by) \n" );
    	_sql.append("    LEFT JOIN organization o ON (o.company_key = dr.company_key AND o.org_obj_key = dr.org_obj_key AND (o.type = 0 OR dr.org_obj_key != 0)) \n");	
    	_sql.append("WHERE dr.company_key = :companyKey \n" );
    	_sql.append("    AND dr.root_obj_key = :rootObjKey \n");                                                         
    	                                                            	
    	 // extraWhere is appended verbatim after the root filter, so it must begin with a
    	 // connective such as AND and form a complete predicate. Only companyKey and rootObjKey
    	 // are bound, so it may not reference other named parameters. Null adds nothing.
    	 if ( extraWhere != null ) {
    		 	_sql.append( " " ).append( extraWhere ).append( "\n" );
    	 }      
    	 // DESC applies only to daily_report_key. Dates and organizations sort ascending, and
    	 // within the same date and organization higher keys come first, e.g. keys 7 then 5.
    	 _sql.append("ORDER BY dr.report_date, dr.org_obj_key, dr.daily_report_key DESC");
    
    	return Objects.requireNonNull( getNamedParameterJdbcTemplate() ).query(
    		_sql.toString(),
            new MapSqlParameterSource( "companyKey", companyKey )
   	       	.addValue( "rootObjKey", rootObjKey ),
           BeanPropertyRowMapper.newInstance( DailyReport.class ) );
    } 
    
    /**
     * Inserts one report with every value supplied by the caller, including daily_report_key, so
     * the caller must choose a key not already in use. The number of affected rows is not
     * returned.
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
    	
       // The column list and the VALUES list are positional. Any column added, removed or moved
       // here needs the same change below, or values land in the wrong columns.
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
     	 _sql.append("    answer19, \n");
    	 _sql.append("    first_specific_item, \n");  
    	 _sql.append("    second_specific_item, \n");  
    	 _sql.append("    third_specific_item \n"); 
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
   	 	 // Placeholder names here follow the Java parameter names, while the columns are
   	 	 // first_specific_item and so on. The names must match the addValue keys below, not the
   	 	 // column names.
   	 	 _sql.append("    :firstSpecificConstructionItem, \n");
   	 	 _sql.append("    :secondSpecificConstructionItem, \n");
   	 	 _sql.append("    :thirdSpecificConstructionItem \n");
       _sql.append(")");
       
       
        // Every :name in the statement needs an entry here. A missing one makes the update fail at
        // execution rather than insert null.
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
        // requireNonNull fails fast with a NullPointerException when no template has been set,
        // before any SQL is sent.
        Objects.requireNonNull( this.getNamedParameterJdbcTemplate() ).update(_sql.toString(), params);			
    }
}

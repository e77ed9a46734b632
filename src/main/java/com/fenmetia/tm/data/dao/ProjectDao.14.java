package com.fenmetia.tm.data.dao;
import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.framework.common.ServerException;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * Project-table queries and updates, each scoped by company key and/or project key, run through
 * the named-parameter JDBC template.
 */
@Repository
public class ProjectDao extends DaoBase implements ProjectDaoIF
{

    @Override
    public void deleteProjectRoleName(int companyKey) 
    {
        StringBuilder sql = new StringBuilder();
        
        // This removes every customized_i18n row for the company, not only role-name entries.
        sql.append(" DELETE FROM customized_i18n \n");
        sql.append(" WHERE company_key = :companyKey");

        SqlParameterSource params = 
            new MapSqlParameterSource().addValue("companyKey", companyKey);
        getNamedParameterJdbcTemplate().update(sql.toString(), params);        
    }
    
    
    @Override
    public int getActiveProjectCountsByCompanyKey(int companyKey) {
        StringBuilder sql = new StringBuilder();
        
        // Active count = non-placeholder projects minus projects whose workflow state is rejected
        // or finished. Example: 10 projects besides 'cross_proj_doc_holder', 3 finished or
        // rejected, gives 7.
        sql.append("SELECT \n");
        sql.append("( \n");
        sql.append("    SELECT COUNT(*) \n");
        sql.append("    FROM project \n");
        sql.append("    WHERE company_key = :companyKey \n");
        sql.append("    AND proj_name != 'cross_proj_doc_holder' \n");
        sql.append(") - \n");
        sql.append("( \n");
        sql.append("    SELECT COUNT(*) \n");
        sql.append("    FROM project p1 \n");
        // The WHERE test on si columns drops projects with no matching state_instance row, so
        // those are never subtracted.
        sql.append("    LEFT JOIN state_instance si \n");
        sql.append("    ON p1.state_instance_key = si.state_instance_key \n");
        sql.append("    AND p1.process_instance_key = si.process_instance_key \n");
        sql.append("    AND p1.company_key = si.company_key \n");
        sql.append("    WHERE p1.process_instance_key IS NOT null \n");
        sql.append("    AND p1.process_instance_key != 0 \n");
        sql.append("    AND (si.is_rejected_state_flag = 'Y' OR si.is_finished_state_flag = 'Y') \n");
        sql.append("    AND p1.company_key = :companyKey \n");
        sql.append(") AS diff \n");
        
        
        SqlParameterSource params = 
            new MapSqlParameterSource().addValue("companyKey", companyKey);
        
        return getNamedParameterJdbcTemplate().queryForObject(sql.toString(), params, 
                                                              Integer.class);
        
        
    }


    @Override
    public Optional<String> getProjExternalLinks(int companyKey, int projObjKey)
    {
        StringBuilder sql = new StringBuilder();
        
        sql.append("SELECT external_links");
        sql.append("  FROM project");
        sql.append("  WHERE proj_obj_key = :projObjKey AND");
        sql.append("        company_key = :companyKey");
        
        SqlParameterSource params =
            new MapSqlParameterSource()
            .addValue("projObjKey", projObjKey)
            .addValue("companyKey", companyKey);
        
        // queryForObject throws when no project row matches, so an empty Optional means only that
        // the column is NULL.
        return Optional.ofNullable(
                                        getNamedParameterJdbcTemplate()
                                            .queryForObject(sql.toString(), params, 
                                                            String.class));
    }


    @Override
    public void updateProjExternalLinks(int companyKey, int projObjKey,
                                        String externalLinks)
    {
        StringBuilder sql = new StringBuilder();
        
        sql.append("UPDATE project");
        sql.append("  SET external_links = :externalLinks");
        sql.append("  WHERE proj_obj_key = :projObjKey AND");
        sql.append("        company_key = :companyKey");
        
        SqlParameterSource params =
            new MapSqlParameterSource()
            .addValue("externalLinks", externalLinks)
            .addValue("projObjKey", projObjKey)
            .addValue("companyKey", companyKey);
        
        // A key pair that matches no row updates nothing and raises no error.
        getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    @Override
    public List<Integer> loadProjMarsEnabledKeys(int companyKey)
    {
        StringBuilder sql = new StringBuilder(); 
        
        sql.append(" SELECT proj_obj_key \n");
        sql.append(" FROM project \n");
        sql.append(" WHERE company_key = :companyKey \n");
        sql.append(" AND mars_enabled_flag = 'Y' ");
        
        SqlParameterSource params = 
            new MapSqlParameterSource().addValue("companyKey", companyKey);
        
        // Returns an empty list when no project has the flag set.
        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).
               queryForList(sql.toString(), params, Integer.class);
    }

    @Override
    public void updateProjNeedsToLoadCustomizedRpt(int companyKey, int projObjKey, boolean enable)
    {
        StringBuilder sql = new StringBuilder();

        sql.append("UPDATE project");
        // Only 'Y' or 'N' can be inlined here, since the value comes from a boolean.
        sql.append("   SET load_customized_rpt_flag = " + ((enable) ? "'Y'" : "'N'"));
        sql.append(" WHERE proj_obj_key = :projObjKey ");
        sql.append("   AND company_key = :companyKey");
        
        SqlParameterSource params =
                new MapSqlParameterSource()
                .addValue("projObjKey", projObjKey)
                .addValue("companyKey", companyKey);
            
        Objects.requireNonNull(getNamedParameterJdbcTemplate()).
                update(sql.toString(), params);
    }

    @Override
    public void insertOrUpdateProjectMenuAction(int projObjKey, int userKey, String menuId) throws ServerException 
    {
        StringBuilder sql = new StringBuilder();

        sql.append("INSERT INTO proj_default_page \n");
        sql.append(" (proj_obj_key, user_key, menu_id) \n");
        sql.append("VALUES (:projObjKey, :userKey, :menuId) \n");
        // This PostgreSQL upsert needs a unique constraint on (proj_obj_key, user_key), so each
        // project/user keeps one row and the last menuId wins.
        sql.append("ON CONFLICT (proj_obj_key, user_key) DO UPDATE \n");
        sql.append("SET menu_id = :menuId");
        
        SqlParameterSource params =
                new MapSqlParameterSource()
                    .addValue("projObjKey", projObjKey)
                    .addValue("userKey", userKey)
                    .addValue("menuId", menuId);
        
        getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    @Override
    public void deleteProjectMenuAction(int projObjKey, int userKey) throws ServerException 
    {
        StringBuilder sql = new StringBuilder();
        
        sql.append("DELETE FROM proj_default_page \n");
        sql.append(" WHERE proj_obj_key = :projObjKey ");
        sql.append("   AND user_key = :userKey");
        
        SqlParameterSource params =
                new MapSqlParameterSource()
                    .addValue("projObjKey", projObjKey)
                    .addValue("userKey", userKey);
        
        // Deleting a pair with no saved row does nothing.
        getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }


    @Override
    public String loadDefaultMenuId(int projObjKey, int userKey) throws ServerException
    {
        StringBuilder sql = new StringBuilder();
        
        sql.append("SELECT menu_id \n");
        sql.append("FROM proj_default_page \n");
        sql.append("WHERE proj_obj_key = :projObjKey \n");
        sql.append(" AND user_key = :userKey");
        
        SqlParameterSource params =
                new MapSqlParameterSource()
                    .addValue("projObjKey", projObjKey)
                    .addValue("userKey", userKey);
        // Any failure, including no saved row, yields null, which callers must read as no default
        // page.
        try 
        {
            return getNamedParameterJdbcTemplate().queryForObject(sql.toString(), params, String.class);            
        } 
        catch (Exception e) 
        {
            return null;
        }
    }

    @Override
    public void updateSda(int companyKey, int projObjKey, Map<Integer, String> sdaRefNoToValue)
    {
        MapSqlParameterSource params = new MapSqlParameterSource();

        StringBuilder sql = new StringBuilder();
        
        sql.append("UPDATE project SET ");
        // Each map key becomes a column name sda<refNo>, while values stay bound parameters.
        // Example: {3:"a", 7:"b"} gives "SET  sda3 = :sda3 , sda7 = :sda7 WHERE ...". The map must
        // hold at least one entry or no SET list is produced.
        sql.append(sdaRefNoToValue.entrySet().stream()
                   .map
                   (
                       x -> 
                       {
                           int refNo = x.getKey();        
                           // Parameters are added as a side effect of the stream; collect runs it
                           // fully before the update below executes.
                           params.addValue("sda" + refNo, x.getValue());
                           
                           // The trailing space matters because the WHERE clause appended next has
                           // no leading space.
                           return String.format(" sda%d = :sda%d ", refNo, refNo);
                       }
                   ).collect(Collectors.joining(",")));
        sql.append("WHERE proj_obj_key = :projObjKey AND company_key = :companyKey");
        
        params.addValue("projObjKey", projObjKey)
              .addValue( "companyKey", companyKey);
                
        Objects.requireNonNull(getNamedParameterJdbcTemplate()).
                update(sql.toString(), params);
        
    }


    @Override
    public String getConstructionDailyReportEnabledFlag(int companyKey, int projObjKey)
    {
        StringBuilder sql = new StringBuilder();

        sql.append(" SELECT con_daily_report_enabled_flag \n");
        sql.append(" FROM project \n");
        sql.append(" WHERE proj_obj_key = :projObjKey AND company_key = :companyKey");

        SqlParameterSource params =
            new MapSqlParameterSource()
                .addValue("projObjKey", projObjKey)
                .addValue("companyKey", companyKey);

        // A missing row or any other failure yields "N", but a NULL column still returns null.
        try {
            return getNamedParameterJdbcTemplate().queryForObject(sql.toString(), params, String.class);
        } catch (Exception e) {
            return "N"; // Default value if an exception occurs
        }
    }
}

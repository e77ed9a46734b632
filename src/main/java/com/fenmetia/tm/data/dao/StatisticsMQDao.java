/*
 * Adds two-argument SPI setting inserts to StatisticsDao and sets database type 1. Each builds an
 * INSERT ... SELECT into spi_params that copies the company's proj_obj_key 0 row into a new row
 * for the given project. Both bind companyKey and projObjKey by name.
 */
package com.fenmetia.tm.data.dao;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class StatisticsMQDao extends StatisticsDao {

    private static Logger _cat = LoggerFactory.getLogger(StatisticsMQDao.class);
    
    public StatisticsMQDao() {
        super();
        setDbType(1);
    }
    
    public void createSPISettingForSPProj(int companyKey,int projObjKey){
        
        StringBuilder _sql = new StringBuilder();
        // No column list is given, so the values land in spi_params column order: company key,
        // project key, warning, reminding, then option. If the company has no proj_obj_key 0 row,
        // the subqueries yield NULL; if it has more than one, they fail.
        _sql.append("INSERT INTO spi_params SELECT \n");
        _sql.append("    :companyKey, \n");
        _sql.append("    :projObjKey, \n");
        _sql.append("    (SELECT warning FROM spi_params WHERE \n");
        _sql.append("    company_key = :companyKey AND proj_obj_key = 0), \n");
        _sql.append("    (SELECT reminding FROM spi_params WHERE \n");
        _sql.append("    company_key = :companyKey AND proj_obj_key = 0), \n");
        // The option is fixed at 2 here, while createSPISetting below copies the option from the
        // default row as well.
        _sql.append("    2 \n");
        _sql.append("");
        
        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey).addValue("projObjKey", projObjKey);
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);

    }
    
    public void createSPISetting(int companyKey,int projObjKey){
        
        StringBuilder _sql = new StringBuilder();
        _sql.append("INSERT INTO spi_params SELECT \n");
        _sql.append("    :companyKey, \n");
        _sql.append("    :projObjKey, \n");
        _sql.append("    (SELECT warning FROM spi_params WHERE \n");
        _sql.append("    company_key = :companyKey AND proj_obj_key = 0), \n");
        _sql.append("    (SELECT reminding FROM spi_params WHERE \n");
        _sql.append("    company_key = :companyKey AND proj_obj_key = 0), \n");
        _sql.append("    (SELECT spi_option FROM spi_params WHERE \n");
        _sql.append("    company_key = :companyKey AND proj_obj_key = 0) \n");
        _sql.append("");
        
        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey).addValue("projObjKey", projObjKey);
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);

    }
 
}

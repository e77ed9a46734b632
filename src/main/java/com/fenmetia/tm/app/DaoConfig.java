/*
 * Under the pgsql profile only, registers the PostgreSQL key generator and DBUtil and scans
 * com.fenmetia.tm.data for DAO classes.
 */
package com.fenmetia.tm.app;

import com.fenmetia.tm.db.DBUtil;
import com.fenmetia.tm.db.GenKey;
import com.fenmetia.tm.db.postgresql.PQDBUtil;
import com.fenmetia.tm.db.postgresql.PQGenKey;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.FilterType;
import org.springframework.context.annotation.Profile;
import org.springframework.context.annotation.PropertySource;

/**
 * The scan regex must match the whole class name, and [a-z]+ needs a lowercase letter right before
 * Dao, so classes ending in MQDao or OQDao are left out.
 */
@Configuration
@Profile("pgsql")
@PropertySource("classpath:tm.properties")
@ComponentScan(basePackages = {"com.fenmetia.tm.data"}, useDefaultFilters = false,
        // Include DAO only
        includeFilters = {@ComponentScan.Filter(type = FilterType.REGEX, pattern = {"com.fenmetia.tm.data.*[a-z]+Dao"})})
public class DaoConfig {

    @Bean
    public GenKey genKey() {
        return new PQGenKey();
    }

    @Bean
    public DBUtil dBUtil() {
        return new PQDBUtil();
    }    

}

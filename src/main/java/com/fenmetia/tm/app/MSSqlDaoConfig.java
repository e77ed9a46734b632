/*
 * Under the mssql profile, registers the key generator and DBUtil from the mssql package and scans
 * com.fenmetia.tm.data for classes whose names end in MQDao.
 */
package com.fenmetia.tm.app;

import com.fenmetia.tm.db.DBUtil;
import com.fenmetia.tm.db.GenKey;
import com.fenmetia.tm.db.mssql.MQDBUtil;
import com.fenmetia.tm.db.mssql.MQGenKey;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.FilterType;
import org.springframework.context.annotation.Profile;
import org.springframework.context.annotation.PropertySource;

@Configuration
@Profile("mssql")
@PropertySource("classpath:tm.properties")
@ComponentScan(basePackages = {"com.fenmetia.tm.data"}, useDefaultFilters = false,
        // Include DAO only
        includeFilters = {@ComponentScan.Filter(type = FilterType.REGEX, pattern = {"com.fenmetia.tm.data.*MQDao"})})
public class MSSqlDaoConfig {

    // The bean names genKey and dBUtil repeat in the pgsql and oracle configs, so activating more
    // than one of these profiles gives two definitions per name.
    @Bean
    public GenKey genKey() {
        return new MQGenKey();
    }

    @Bean
    public DBUtil dBUtil() {
        return new MQDBUtil();
    }    

}

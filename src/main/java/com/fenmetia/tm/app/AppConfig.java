/*
 * Root Spring configuration. It reads tm.properties, imports the aspect and DAO configurations,
 * scans the application packages, and turns on JMS and AspectJ-mode transactions, so
 * @Transactional is handled by the woven transaction aspect. Its beans build the connection pool
 * from the TMConnection properties, with optional password decryption, and chain that pool into
 * the transaction manager and template. They also set up the file cache, session and request
 * dispatch helpers.
 */
package com.fenmetia.tm.app;

import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.FileUtil;
import com.fenmetia.framework.servlet.RequestDispatchManager;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.data.MarsReportAux;
import com.fenmetia.tm.servlet.asp.SimpleFiles;

import javax.sql.DataSource;

import org.apache.commons.dbcp2.BasicDataSource;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.AdviceMode;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.PropertySource;
import org.springframework.context.annotation.aspectj.EnableSpringConfigured;
import org.springframework.context.support.PropertySourcesPlaceholderConfigurer;
import org.springframework.core.env.Environment;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.jms.annotation.EnableJms;
import org.springframework.transaction.annotation.EnableTransactionManagement;
import org.springframework.transaction.support.TransactionTemplate;

@Configuration
@EnableSpringConfigured
@PropertySource("classpath:tm.properties")
@Import(value = { AspectConfig.class, DaoConfig.class, MSSqlDaoConfig.class, OracleDaoConfig.class })
@ComponentScan(basePackages = { "com.fenmetia.tm.app", "com.fenmetia.tm.servlet", "com.fenmetia.tm.server",
		"com.fenmetia.tm.decorator", "tw.com.mt.tm" })
@EnableTransactionManagement(mode = AdviceMode.ASPECTJ) // 使用ASPECTJ模式，而非Proxy模式
@EnableJms
public class AppConfig {

	@Autowired
	Environment env;

	// Static so this configurer, a bean factory post-processor, can be created before this
	// configuration class and can resolve placeholders for other beans.
	@Bean
	public static PropertySourcesPlaceholderConfigurer propertySourcesPlaceholderConfigurer() {
		return new PropertySourcesPlaceholderConfigurer();
	}

	@Bean
	public FileUtil fileUtil() {
		FileUtil instance = FileUtil.getInstance();
		// FileCacheLimit defaults to 1024 and is multiplied by 1000, so the default gives a limit
		// of 1,024,000.
		instance.setFileCacheFileSizeLimit(env.getProperty("FileCacheLimit", Integer.class, 1024) * 1000);
		return instance;
	}

	@Bean
	public VirtualSession virtualSession() {
		// MaxSessionLinkUIDLifeTime defaults to 5. CommonServerName has no default and is null
		// when absent.
		return new VirtualSession(env.getProperty("CommonServerName"),
				env.getProperty("MaxSessionLinkUIDLifeTime", Integer.class, 5));
	}

	@Bean(name = "ASP")
	public RequestDispatchManager aspRequestDispatchManager() {
		return new RequestDispatchManager();
	}

	@Bean(name = "ADMIN")
	public RequestDispatchManager adminRequestDispatchManager() {
		return new RequestDispatchManager();
	}

	@Bean
	public SimpleFiles aspSimpleFiles() {
		// Calling the @Bean method here returns the container's ASP singleton, so this SimpleFiles
		// and the named bean share one manager.
		return new SimpleFiles(aspRequestDispatchManager());
	}

	@Bean
	public SimpleFiles adminSimpleFiles() {
		return new SimpleFiles(adminRequestDispatchManager());
	}

	@Bean(name = "Application")
	public Application application() {
		return Application.getInstance();
	}

	@Bean
	public MarsReportAux marsReportAux() {
		return new MarsReportAux();
	}

	@Bean
	public DataSource dataSource() {
		BasicDataSource ds = new BasicDataSource();
		ds.setDriverClassName(env.getProperty("TMConnection.Driver"));
		ds.setUrl(env.getProperty("TMConnection.Url"));
		ds.setUsername(env.getProperty("TMConnection.User"));
		String needDecryptPropValue = env.getProperty("TMConnection.Password.NeedDecrypt");
		// Only the exact value Y turns decryption on. A missing property counts as no.
		boolean pwNeedDecrypt = "Y".equals(needDecryptPropValue);
		String pw = env.getProperty("TMConnection.Password");
		if (pwNeedDecrypt) {
			try {
				pw = CtuUtil.decryptName(pw);
			} catch (Exception e) {
				// A password that cannot be decoded stops creation of the data source, and with it
				// the application context.
				throw new RuntimeException("「TMConnection.Password」的格式不正確，解碼失敗。");
			}
		}
		ds.setPassword(pw);
		// MaxPoolSize is required, because a missing value fails on unboxing. The initial size is
		// half of it rounded down: 15 gives 7 connections at start and at most 15 in total.
		ds.setInitialSize(env.getProperty("TMConnection.MaxPoolSize", Integer.class) / 2);
		ds.setMaxTotal(env.getProperty("TMConnection.MaxPoolSize", Integer.class));
		// MaxCheckedOutTime is read in seconds and converted to milliseconds for the pool wait, so
		// 30 becomes 30000. This property is also required.
		ds.setMaxWaitMillis(env.getProperty("TMConnection.MaxCheckedOutTime", Integer.class) * 1000);
		ds.setValidationQuery(env.getProperty("TMConnection.AliveSql"));
		return ds;
	}

	@Bean
	public DataSourceTransactionManager transactionManager() {
		// Uses the same pooled data source singleton, so transactions and data access share
		// connections.
		return new DataSourceTransactionManager(dataSource());
	}

	@Bean
	public TransactionTemplate transactionTemplate() {
		return new TransactionTemplate(transactionManager());
	}
}

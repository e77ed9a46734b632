package com.fenmetia.tm;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import javax.sql.DataSource;

import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.jdbc.datasource.init.ScriptUtils;

/**
 * The tests' database: a fresh PostgreSQL database tm_test (host, port and user from the system
 * properties tm.test.db.host/port/user, default 127.0.0.1:5432 postgres) with the shipped schema loaded,
 * made once per JVM.
 */
public final class TestDatabase {
	public static final String NAME = System.getProperty("tm.test.db.name", "tm_test");
	private static DataSource dataSource;

	private TestDatabase() {
	}

	public static String url(String db) {
		return "jdbc:postgresql://" + System.getProperty("tm.test.db.host", "127.0.0.1") + ":"
				+ System.getProperty("tm.test.db.port", "5432") + "/" + db;
	}

	public static String user() {
		return System.getProperty("tm.test.db.user", "postgres");
	}

	public static synchronized DataSource dataSource() {
		if (dataSource == null) {
			try (Connection c = DriverManager.getConnection(url("postgres"), user(), "");
					Statement st = c.createStatement()) {
				st.execute("DROP DATABASE IF EXISTS " + NAME + " WITH (FORCE)");
				st.execute("CREATE DATABASE " + NAME + " ENCODING 'UTF8' TEMPLATE template0");
			} catch (Exception e) {
				throw new IllegalStateException("cannot create the test database", e);
			}
			DriverManagerDataSource ds = new DriverManagerDataSource(url(NAME) + "?stringtype=unspecified", user(), "");
			ds.setDriverClassName("org.postgresql.Driver");
			try (Connection c = ds.getConnection()) {
				ScriptUtils.executeSqlScript(c, new org.springframework.core.io.support.EncodedResource(
						new ClassPathResource("sql/pgsql/schema.sql"), StandardCharsets.UTF_8), false, false,
						ScriptUtils.DEFAULT_COMMENT_PREFIX, ScriptUtils.DEFAULT_STATEMENT_SEPARATOR,
						ScriptUtils.DEFAULT_BLOCK_COMMENT_START_DELIMITER, ScriptUtils.DEFAULT_BLOCK_COMMENT_END_DELIMITER);
			} catch (Exception e) {
				throw new IllegalStateException("cannot load the schema", e);
			}
			dataSource = ds;
		}
		return dataSource;
	}
}

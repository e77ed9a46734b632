/*
 * A Spring JDBC DAO base class that passes the injected DataSource to NamedParameterJdbcDaoSupport
 * once injection is done. It also has a standalone connection test: main reads driver, URL and
 * credentials from a classpath properties file, opens a plain JDBC connection, runs the runTest
 * hook and always rolls back. getSQLStatement picks which SQLStatement subclass to build from the
 * dbType field.
 */
package com.fenmetia.framework.common;

import com.fenmetia.tm.db.DBUtil;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import javax.annotation.PostConstruct;
import javax.sql.DataSource;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcDaoSupport;

public class DaoBase extends NamedParameterJdbcDaoSupport
{
    private int dbType = 0; // selects the SQLStatement variant in getSQLStatement
    protected static Logger _cat = LoggerFactory.getLogger(DaoBase.class);

    @Autowired
    private DataSource dataSource;

    @Autowired
    protected DBUtil dbUtil;

    /**
     * This must run after field injection; until setDataSource is called, the support class has no
     * JdbcTemplate.
     */
    @PostConstruct
    private void initialize()
    {
        setDataSource(dataSource);
    }

    /**
     @param propFileName
     property file name
     @param prefix
     prefix for DB configuration keys
     */
    public void testDao(String propFileName, String prefix)
    {
        Connection conn;
        Properties prop = new Properties();

        try {

            loadProperties(prop, propFileName);
            setDriver(prop, prefix);

            conn = null;
            conn = getConnection(prop, prefix);
            try {
                conn.setAutoCommit(false);
                runTest(conn);

            } catch (SQLException e) {
                _cat.warn("SQL exception:", e);
            } finally {
                try {
                    conn.rollback();
                } catch (Exception e) {}
                try {
                    conn.close();
                } catch (Exception e) {}
            }

        } catch (Exception e) {
            _cat.warn("Exception:", e);
        }

    }

    /**
     * A hook for subclasses; it only logs here.
     */
    public void runTest(Connection conn) throws SQLException
    {
        _cat.info("inside runtest");
    }

    /**
     * Reads prefix + "Driver", for example "TMConnection.Driver", and loads that class. Any
     * failure, including a blank name, is logged and rethrown as a generic Exception.
     */
    static private void setDriver(Properties prop, String prefix) throws Exception
    {
        String driver;

        driver = prop.getProperty(prefix + "Driver");

        try {
            if (driver == null || driver.length() == 0) {
                _cat.error("missing DB driver name");
                throw new Exception("missing driver name");
            }

            Class.forName(driver);

        } catch (Exception e) {
            _cat.error("Failed to load db driver " + driver, e);
            throw new Exception("failed to load database driver");
        }

    }

    /**
     * Reads prefix + "Url", "User" and "Password". A missing URL throws, but user and password may
     * be null.
     */
    static private Connection getConnection(Properties prop, String prefix) throws Exception
    {
        String url;
        if ( (url = prop.getProperty(prefix + "Url")) == null)
            throw new SQLException("missing database URL");

        String user = prop.getProperty(prefix + "User");
        String password = prop.getProperty(prefix + "Password");

        try {
            return DriverManager.getConnection(url, user, password);
        } catch (Exception e1) {
            throw e1;
        }

    }

    /**
     * Load errors are logged and rethrown. The stream is always closed quietly.
     */
    static private void loadProperties(Properties prop, String fileName) throws Exception
    {

        InputStream in = null;

        try {

            in = DaoBase.class.getClassLoader().getResourceAsStream(fileName);

            prop.load(in);

        } catch (Exception e) {
            _cat.error("Error loading " + fileName, e);
            throw e;
        } finally {
            IOUtils.closeQuietly(in);
        }

        if (in == null) {
            _cat.error("Cannot find resource file " + fileName);
            throw new Exception("Cannot find resource file " + fileName);
        }

        _cat.info("loaded successfully " + fileName);

    }

    /**
     * The object is built without Spring, so only the static JDBC path works here.
     */
    public static void main(String[] args) {
        DaoBase dao = new DaoBase();
        dao.testDao("tm.properties", "TMConnection.");
    }

    /**
     * dbType 1 gives MQSQLStatement, 2 gives OQSQLStatement, and any other value gives the plain
     * SQLStatement.
     */
    public SQLStatement getSQLStatement(String _sqlString)
    {
        switch (dbType) {
            case 1:
                return new MQSQLStatement(_sqlString);
            case 2:
                return new OQSQLStatement(_sqlString);
            default:
                return new SQLStatement(_sqlString);
        }
    }

    public void setDbType(int dbType)
    {
        this.dbType = dbType;
    }
}

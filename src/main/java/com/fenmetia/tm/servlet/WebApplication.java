/*
 * Starts the application when the servlet container starts and shuts it down when the container
 * stops. contextInitialized calls init, which reads tm.properties and builds a Spring context with
 * one database profile active. It then starts the Application bean, publishes it and related
 * values as servlet context attributes, and installs the domain handlers on the DomainIF bean.
 * contextDestroyed works in reverse: it stops the application, closes the Spring context and
 * deregisters the JDBC drivers loaded by this webapp. The fields ctx and _app carry state from
 * startup to shutdown, and either may be null if startup failed partway.
 */
package com.fenmetia.tm.servlet;

import com.fenmetia.framework.servlet.DomainHandler;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.app.AppConfig;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.aspect.BaseClass;
import com.fenmetia.tm.server.DomainIF;

import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.HashMap;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.commons.configuration2.Configuration;
import org.apache.commons.configuration2.builder.fluent.Configurations;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

public class WebApplication implements ServletContextListener {
  protected static Logger _cat = LoggerFactory.getLogger(WebApplication.class);

  private AnnotationConfigApplicationContext ctx = null;
  private Application _app = null;

  /**
   * Indexed by the BackEndDB property: 0 selects pgsql, 1 mssql and 2 oracle.
   */
  private static String[] SPRING_PROFILES = { "pgsql", "mssql", "oracle" };

  public void contextInitialized(ServletContextEvent sce) {
    ServletContext context = sce.getServletContext();

    _cat.info("initializing the TM WebApplication");
    init(context);
    _cat.info("TM WebApplication initialized");
  }

  public void contextDestroyed(ServletContextEvent sce) {
    _cat.info("listener to stop TM WebApplication");

    // _app is non-null only when the whole second block of init finished without an exception, so
    // stop is called only on an application that started.
    if (_app != null) {
      _app.stop();
    }

    _app = null;

    // The context is closed even when the application failed to start, so the beans created by
    // refresh are still released.
    if (ctx != null) {
      ctx.close();
      ctx = null;
    }

    // Runs last, after the beans that might use database connections have been shut down with the
    // context.
    destroyJdbcDrv();

    _cat.info("TM WebApplication destroyed");
  }

  public void init(ServletContext context) {
    BaseClass.PRODUCTION_MODE = true;

    try {
      Configuration config = new Configurations().properties("tm.properties");
      // A missing key yields 0, which selects pgsql. A value outside 0..2 makes the array index
      // throw, and the catch below logs it and returns with no application.
      int dbType = config.getInt("BackEndDB", 0);
      ctx = new AnnotationConfigApplicationContext();
      ctx.getEnvironment().setActiveProfiles(SPRING_PROFILES[dbType]);
      ctx.register(AppConfig.class);
      // refresh must come after the profile and registration calls so that AppConfig is processed
      // with the chosen profile active.
      ctx.refresh();
      _app = ctx.getBean(Application.class);
    } catch (Exception e) {
      _cat.error("Unable to initialize the application manager.", e);
      return;
    }

    try {
      _app.start();

      context.setAttribute("Application", _app);
      context.setAttribute("CommonServerName", _app.getCommonServerName());
      context.setAttribute(
          "ShowWebMacroError", _app.showWebMacroError() ? "true" : "false");
      context.setAttribute("VirtualSession", ctx.getBean(VirtualSession.class));

    } catch (Exception e) {
      // Cleared so that contextDestroyed does not stop an application that failed to start.
      _app = null;
      _cat.error("Unable to start the application manager.", e);
      return;
    }

    // Reached only when the application started and all its attributes were published.
    doDomainHandlers();
  }

  private void doDomainHandlers() {
    HashMap<String, DomainHandler> domainHandlers = new HashMap<>();
    domainHandlers.put("INVALID_LICENSE", ctx.getBean(InvalidLicenseDomainHandler.class));
    domainHandlers.put("WEB", ctx.getBean(SimpleDomainHandler.class));
    domainHandlers.put("TM_ASP", ctx.getBean(TMAspDomainHandler.class));
    domainHandlers.put("TM_ADMIN", ctx.getBean(TMAdminDomainHandler.class));

    ctx.getBean(DomainIF.class).setDomainHandlers(domainHandlers);
  }

  /**
   * Removes only drivers whose class loader is the current thread's context class loader. This
   * keeps the JVM-wide DriverManager from holding references to this webapp's classes after it
   * stops. Drivers loaded by any other loader are only logged.
   */
  private void destroyJdbcDrv() {
    ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();
    Enumeration<Driver> drvEnum = DriverManager.getDrivers();
    while (drvEnum.hasMoreElements()) {
      Driver drv = drvEnum.nextElement();
      if (drv.getClass().getClassLoader() == contextClassLoader) {
        try {
          _cat.info("Deregistering JDBC driver {}", drv);
          DriverManager.deregisterDriver(drv);
        } catch (SQLException e) {
          _cat.error(String.format("Unable to Deregistering JDBC driver %s", drv), e);
        }
      } else {
        _cat.debug(
            "Not deregistering JDBC driver {} as it does not belong to this webapp's ClassLoader", drv);
      }
    }
  }
}

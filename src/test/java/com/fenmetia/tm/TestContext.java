package com.fenmetia.tm;

import java.util.HashMap;
import java.util.Map;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.env.MapPropertySource;

import com.fenmetia.tm.app.AppConfig;

/**
 * The tests' Spring context: the context WebApplication builds (AppConfig, profile pgsql), with the
 * TMConnection settings of tm.properties pointed at the database TestDatabase prepares. It is built
 * once per JVM and closed when the JVM ends. Application.start() is not called, so the licence is
 * never checked: tests take the services, DAOs and handlers from here.
 */
public final class TestContext {
	private static AnnotationConfigApplicationContext context;

	private TestContext() {
	}

	public static synchronized AnnotationConfigApplicationContext context() {
		if (context == null) {
			TestDatabase.dataSource();
			Map<String, Object> db = new HashMap<>();
			// stringtype=unspecified as in tm.properties: string parameters take the column's type.
			db.put("TMConnection.Url", TestDatabase.url(TestDatabase.NAME) + "?stringtype=unspecified");
			db.put("TMConnection.User", TestDatabase.user());
			db.put("TMConnection.Password", "");
			db.put("TMConnection.Password.NeedDecrypt", "N");
			AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext();
			ctx.getEnvironment().getPropertySources().addFirst(new MapPropertySource("testDatabase", db));
			ctx.getEnvironment().setActiveProfiles("pgsql");
			ctx.register(AppConfig.class);
			ctx.refresh();
			ctx.registerShutdownHook();
			context = ctx;
		}
		return context;
	}

	public static <T> T bean(Class<T> type) {
		return context().getBean(type);
	}
}

package com.fenmetia.tm;

import java.util.HashMap;
import java.util.Map;

import org.springframework.aop.framework.ProxyFactoryBean;
import org.springframework.aop.target.LazyInitTargetSource;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.env.MapPropertySource;

import com.fenmetia.tm.app.AppConfig;
import com.fenmetia.tm.server.AsposeLibraryIF;

/**
 * The tests' Spring context: the context WebApplication builds (AppConfig, profile pgsql), with the
 * TMConnection settings of tm.properties pointed at the database TestDatabase prepares. It is built
 * once per JVM and closed when the JVM ends. Application.start() is not called, so the licence is
 * never checked: tests take the services, DAOs and handlers from here.
 */
public final class TestContext {
	/** The bean whose creation runs a licence check (see deferLicensedBean). */
	public static final String LICENSED_BEAN = "asposeLibraryIFImpl";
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
			ctx.addBeanFactoryPostProcessor(factory -> deferLicensedBean((BeanDefinitionRegistry) factory));
			ctx.refresh();
			ctx.registerShutdownHook();
			context = ctx;
		}
		return context;
	}

	/**
	 * The document library's bean checks its vendor licence when it is created, and no licence
	 * exists, so the context that WebApplication builds stops there. The tests begin behind that
	 * check: the bean is made on its first use instead of at the start (through a lazy proxy), and
	 * that first use still runs the check and fails.
	 */
	private static void deferLicensedBean(BeanDefinitionRegistry registry) {
		BeanDefinition licensed = registry.getBeanDefinition(LICENSED_BEAN);
		licensed.setLazyInit(true);
		licensed.setAutowireCandidate(false);
		registry.registerBeanDefinition("asposeLibraryTarget",
				BeanDefinitionBuilder.genericBeanDefinition(LazyInitTargetSource.class)
						.addPropertyValue("targetBeanName", LICENSED_BEAN)
						.addPropertyValue("targetClass", AsposeLibraryIF.class).getBeanDefinition());
		registry.registerBeanDefinition("asposeLibraryIF",
				BeanDefinitionBuilder.genericBeanDefinition(ProxyFactoryBean.class)
						.addPropertyValue("proxyInterfaces", AsposeLibraryIF.class)
						.addPropertyReference("targetSource", "asposeLibraryTarget").getBeanDefinition());
	}

	public static <T> T bean(Class<T> type) {
		return context().getBean(type);
	}
}

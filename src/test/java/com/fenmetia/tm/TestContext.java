package com.fenmetia.tm;

import java.util.HashMap;
import java.util.Map;

import org.springframework.aop.framework.ProxyFactoryBean;
import org.springframework.aop.target.LazyInitTargetSource;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.env.MapPropertySource;
import org.springframework.test.util.ReflectionTestUtils;

import com.aspose.words.FontSettings;

import com.fenmetia.framework.license.LicenseKey;
import com.fenmetia.tm.app.AppConfig;
import com.fenmetia.tm.aspect.BaseClass;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.dao.DomainDaoIF;
import com.fenmetia.tm.server.AsposeLibraryIF;
import com.fenmetia.tm.server.AsposeLibraryIFImpl;
import com.fenmetia.tm.server.DomainIF;
import com.fenmetia.tm.server.LicenseIFImpl;
import com.fenmetia.tm.server.NotifierIF;

/**
 * The tests' Spring context: the context WebApplication builds (AppConfig, profile pgsql), with the
 * TMConnection settings of tm.properties pointed at the database TestDatabase prepares. It is built
 * once per JVM and closed when the JVM ends. Application.start() is not called: the tests begin
 * behind the licence checks (behindTheChecks) and take the services, DAOs and handlers from here.
 */
public final class TestContext {
	/** The bean whose creation runs a licence check, made here as it stands behind it (see deferLicensedBean). */
	public static final String LICENSED_BEAN = "asposeLibraryIFImpl";
	private static AnnotationConfigApplicationContext context;
	private static final Map<String, LicenseKey> licenceTerms = new java.util.concurrent.ConcurrentHashMap<>();

	private TestContext() {
	}

	public static synchronized AnnotationConfigApplicationContext context() {
		if (context == null) {
			// As WebApplication sets it before it builds the context: the aspects run in production mode.
			BaseClass.PRODUCTION_MODE = true;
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
			behindTheChecks(ctx);
		}
		return context;
	}

	/**
	 * The document library's bean checks its vendor licence when it is created, and no licence
	 * exists, so the context that WebApplication builds stops there. The tests begin behind that
	 * check: the bean is made on its first use (through a lazy proxy) as it stands once the check
	 * has passed (LibraryBehindItsLicence).
	 */
	private static void deferLicensedBean(BeanDefinitionRegistry registry) {
		registry.removeBeanDefinition(LICENSED_BEAN);
		BeanDefinition licensed = BeanDefinitionBuilder.genericBeanDefinition(LibraryBehindItsLicence.class)
				.getBeanDefinition();
		licensed.setLazyInit(true);
		licensed.setAutowireCandidate(false);
		registry.registerBeanDefinition(LICENSED_BEAN, licensed);
		registry.registerBeanDefinition("asposeLibraryTarget",
				BeanDefinitionBuilder.genericBeanDefinition(LazyInitTargetSource.class)
						.addPropertyValue("targetBeanName", LICENSED_BEAN)
						.addPropertyValue("targetClass", AsposeLibraryIF.class).getBeanDefinition());
		registry.registerBeanDefinition("asposeLibraryIF",
				BeanDefinitionBuilder.genericBeanDefinition(ProxyFactoryBean.class)
						.addPropertyValue("proxyInterfaces", AsposeLibraryIF.class)
						.addPropertyReference("targetSource", "asposeLibraryTarget").getBeanDefinition());
	}

	/**
	 * AsposeLibraryIFImpl as it stands once its postConstruct has passed the licence step: its
	 * fields injected and the default font set as postConstruct sets it; the licence is not loaded.
	 */
	public static class LibraryBehindItsLicence implements FactoryBean<AsposeLibraryIF>, BeanFactoryAware {
		private AutowireCapableBeanFactory factory;

		@Override
		public void setBeanFactory(BeanFactory beanFactory) {
			factory = (AutowireCapableBeanFactory) beanFactory;
		}

		@Override
		public AsposeLibraryIF getObject() {
			AsposeLibraryIFImpl library = new AsposeLibraryIFImpl();
			factory.autowireBean(library);
			FontSettings.getDefaultInstance().getSubstitutionSettings().getDefaultFontSubstitution()
					.setDefaultFontName((String) ReflectionTestUtils.getField(AsposeLibraryIFImpl.class, "FONT_NAME"));
			return library;
		}

		@Override
		public Class<?> getObjectType() {
			return AsposeLibraryIFImpl.class;
		}
	}

	/**
	 * Stands the program where it is once DomainIF.start() has passed the licence check: the licence
	 * terms that the code reads after the check are handed to LicenseIFImpl (a LicenseKey made with
	 * its no-argument constructor and setters; no key is made or read), an installed system's admin
	 * domain row is there, and the services that Application.start() starts run: DomainIF.start() sets
	 * up the domains with those terms, NotifierIF.start() loads the alarms.
	 */
	private static void behindTheChecks(AnnotationConfigApplicationContext ctx) {
		LicenseKey terms = new LicenseKey();
		terms.setLanguageSupport(7);
		terms.setNamedUserLimit(100);
		terms.setFloatingUserLimit(100);
		terms.setActiveDomains(1000);
		licenceTerms.put("cmp000", terms);
		handLicenceTerms(null);
		DomainDaoIF domainDao = ctx.getBean(DomainDaoIF.class);
		if (domainDao.loadDomains().stream().noneMatch(d -> "TM_ADMIN".equals(d.getDomainType()))) {
			domainDao.createDomain("ADMIN", "admin.localhost", "TM_ADMIN", "us", "7", "Asia/Taipei", "Y", "");
		}
		ctx.getBean(DomainIF.class).start();
		ctx.getBean(NotifierIF.class).start();
	}

	/**
	 * Hands LicenseIFImpl the terms for a company as it derives them in ASP mode from the company's
	 * row (null: only hands again the terms known so far). LicenseIFImpl's cache drops an entry that
	 * has not been used for MaxCachedObjectLifeTime, so each request of the tests hands them again.
	 */
	public static void handLicenceTerms(Company company) {
		if (company != null) {
			LicenseKey terms = new LicenseKey();
			terms.resetLicenseForAspMode(company);
			licenceTerms.put(company.getCompanyId(), terms);
		}
		LicenseIFImpl licenseIF = context().getBean(LicenseIFImpl.class);
		licenceTerms.forEach(licenseIF::put);
	}

	public static <T> T bean(Class<T> type) {
		return context().getBean(type);
	}
}

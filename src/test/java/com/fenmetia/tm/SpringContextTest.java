package com.fenmetia.tm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.BeanCreationException;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.server.AsposeLibraryIFImpl;

class SpringContextTest {

	@Test
	void everyBeanIsCreated() {
		AnnotationConfigApplicationContext ctx = TestContext.context();
		for (String name : ctx.getBeanDefinitionNames()) {
			if (!ctx.getBeanFactory().getBeanDefinition(name).isAbstract()) {
				assertNotNull(ctx.getBean(name), name);
			}
		}
		assertSame(Application.getInstance(), ctx.getBean(Application.class));
	}

	/** The document library's bean as the code makes it (postConstruct loads the licence) still stops at the check. */
	@Test
	void theDocumentLibraryStillRefusesWithoutItsLicence() {
		Exception refused = assertThrows(BeanCreationException.class,
				() -> TestContext.context().getAutowireCapableBeanFactory().createBean(AsposeLibraryIFImpl.class));
		assertTrue(refused.getMessage().contains("Aspose.Words.Java.lic"), refused.getMessage());
	}

	@Test
	void daosUseTheTestDatabase() {
		JdbcTemplate jdbc = new JdbcTemplate(TestContext.bean(DataSource.class));
		assertEquals(TestDatabase.NAME, jdbc.queryForObject("SELECT current_database()", String.class));
	}
}

package com.fenmetia.tm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.server.AsposeLibraryIF;

class SpringContextTest {

	@Test
	void everyBeanIsCreated() {
		AnnotationConfigApplicationContext ctx = TestContext.context();
		for (String name : ctx.getBeanDefinitionNames()) {
			if (!ctx.getBeanFactory().getBeanDefinition(name).isAbstract() && !name.equals(TestContext.LICENSED_BEAN)) {
				assertNotNull(ctx.getBean(name), name);
			}
		}
		assertSame(Application.getInstance(), ctx.getBean(Application.class));
	}

	@Test
	void theDocumentLibraryStillRefusesWithoutItsLicence() {
		AsposeLibraryIF library = TestContext.bean(AsposeLibraryIF.class);
		Exception refused = assertThrows(Exception.class, () -> library.toMSDocument("<p>x</p>", "A4"));
		assertTrue(refused.getMessage().contains("Error creating bean with name '" + TestContext.LICENSED_BEAN + "'"));
	}

	@Test
	void daosUseTheTestDatabase() {
		JdbcTemplate jdbc = new JdbcTemplate(TestContext.bean(DataSource.class));
		assertEquals(TestDatabase.NAME, jdbc.queryForObject("SELECT current_database()", String.class));
	}
}

package com.fenmetia.tm.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.TestDatabase;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.UdaDef;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.TaskDao;
import com.fenmetia.tm.data.dao.UdaDefDao;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;

import org.junit.jupiter.api.Test;

class UdaIFImplTest {
	private static final int PROJ = 9301;

	private static void set(Object target, String field, Object value) throws Exception {
		Field f = target.getClass().getDeclaredField(field);
		f.setAccessible(true);
		f.set(target, value);
	}

	private static <T extends DaoBase> T dao(T dao) {
		dao.setDataSource(TestDatabase.dataSource());
		return dao;
	}

	private static UdaIFImpl service() throws Exception {
		UdaIFImpl udaIF = new UdaIFImpl();
		set(udaIF, "udaDefDao", dao(new UdaDefDao()));
		set(udaIF, "taskDao", dao(new TaskDao()));
		set(udaIF, "projectIF", Proxy.newProxyInstance(ProjectIF.class.getClassLoader(),
				new Class<?>[]{ProjectIF.class}, (p, m, a) -> null));
		return udaIF;
	}

	private static Project project() {
		ProjectBase base = new ProjectBase();
		base.setProjObjKey(PROJ);
		base.setCompanyKey(1);
		return new Project(base);
	}

	private static FormSetting form(String name, String type) {
		FormSetting fs = new FormSetting();
		fs.put("uda_set", "0");
		fs.put("uda_level", "0");
		fs.put("uda_name", name);
		fs.put("uda_type", type);
		return fs;
	}

	@Test
	void taskUdaDefinitionIsSetUpdatedAndReadOnAProject() throws Exception {
		UdaIFImpl udaIF = service();
		Company company = new Company();
		company.setCompanyKey(1);
		User user = new User();
		Project project = project();

		int refNo = udaIF.addUdaDef(company, user, project, form("Cost", "8"));
		int second = udaIF.addUdaDef(company, user, project, form("Vendor", "1"));

		UdaDef def = udaIF.getUdaDef(PROJ, 0, refNo);
		assertEquals("Cost", def.getUdaName());
		assertEquals(8, def.getUdaType());
		assertEquals(refNo + 1, second);
		List<UdaDef> defs = udaIF.getUdaDefs(company, PROJ);
		assertEquals(List.of("Cost", "Vendor"), defs.stream().map(UdaDef::getUdaName).toList());

		udaIF.updateUdaDef(company, user, project, def, form("Total cost", "8"));
		assertEquals("Total cost", udaIF.getUdaDef(PROJ, 0, refNo).getUdaName());

		udaIF.deleteUdaDef(company, user, project, 0, refNo);
		assertNull(udaIF.getUdaDef(PROJ, 0, refNo));
		assertEquals(1, udaIF.getUdaDef(PROJ, 0, second).getUdaSeqNo());
	}

	@Test
	void aDuplicateOrEmptyNameIsRefused() throws Exception {
		UdaIFImpl udaIF = service();
		Company company = new Company();
		company.setCompanyKey(1);
		Project project = project();
		udaIF.addUdaDef(company, new User(), project, form("Status", "1"));

		assertThrows(ValidationException.class, () -> udaIF.addUdaDef(company, new User(), project, form("status", "1")));
		assertThrows(ValidationException.class, () -> udaIF.addUdaDef(company, new User(), project, form(" ", "1")));
	}
}

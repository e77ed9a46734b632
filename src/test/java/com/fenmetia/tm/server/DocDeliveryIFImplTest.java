package com.fenmetia.tm.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.TestDatabase;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.DocDelivery;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.DocDeliveryDao;
import com.fenmetia.tm.db.postgresql.PQGenKey;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.test.util.ReflectionTestUtils;

class DocDeliveryIFImplTest {
	private final DocDeliveryIFImpl service = new DocDeliveryIFImpl();
	private final List<Object> indexed = new ArrayList<>();
	private final Company company = new Company();
	private final User user = new User();

	@BeforeEach
	void setUp() {
		DataSource ds = TestDatabase.dataSource();
		DocDeliveryDao dao = new DocDeliveryDao();
		dao.setDataSource(ds);
		PQGenKey genKey = new PQGenKey();
		genKey.setDataSource(ds);
		ReflectionTestUtils.setField(service, "docDeliveryDao", dao);
		ReflectionTestUtils.setField(service, "genKey", genKey);
		ReflectionTestUtils.setField(service, "searchIF", Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { SearchIF.class },
				(proxy, method, args) -> indexed.add(args[2])));
		company.setCompanyKey(8801);
		user.setCompanyKey(8801);
		user.setUserKey(7);
	}

	private FormSetting<?> form(String subject) {
		FormSetting<?> fs = new FormSetting<>();
		fs.put("subject", subject);
		fs.put("issuing_id", " OUT-1 ");
		fs.put("state", "1");
		fs.put("delivery_state", "1");
		return fs;
	}

	@Test
	void outboundDeliveryIsCreatedForAProjectAndListed() throws ValidationException {
		int key = service.genDocDeliveryKey();
		service.createDocDeliveryOut(company, 12, key, user, form("Budget letter"), null, 3, new ValidationException());

		List<DocDelivery> list = service.loadDocDeliveryOutList(company, 12, new FormSetting<>());
		assertEquals(1, list.size());
		DocDelivery out = list.get(0);
		assertEquals("O", out.getType());
		assertEquals("OUT-1", out.getIssuingID());
		assertEquals(3, out.getProjCompanyId());
		assertEquals(1, service.loadDocDeliveryModLogs(8801, 12, key).size());
		assertEquals(1, indexed.size());
	}

	@Test
	void inboundDeliveryIsReceivedWithItsOwnSerialSequence() throws ValidationException {
		int first = service.genDocDeliveryKey();
		service.createDocDeliveryIn(company, 0, first, user, form("Reply"), null, 5, new ValidationException());
		int second = service.genDocDeliveryKey();
		service.createDocDeliveryIn(company, 0, second, user, form("Second"), null, 0, new ValidationException());

		DocDelivery in = service.getDocDeliveryByDocDeliveryKey(8801, first);
		assertEquals("I", in.getType());
		assertEquals(0, in.getProjCompanyId());
		assertNotEquals(in.getSerialNumber(), service.getDocDeliveryByDocDeliveryKey(8801, second).getSerialNumber());
	}

	@Test
	void blankSubjectIsRefusedBeforeAnythingIsStored() {
		int key = service.genDocDeliveryKey();
		assertThrows(ValidationException.class,
				() -> service.createDocDeliveryOut(company, 13, key, user, form(" "), null, 0, new ValidationException()));
		assertEquals(null, service.getDocDeliveryByDocDeliveryKey(8801, key));
	}
}

/*
 * Exercises the document delivery service bean for company key 8801 and user key 7, inserting that
 * user row only if it is missing. Outbound and inbound deliveries are created from a small form.
 * Tests then check listing, issuing-id counts, serial numbers and project-company filtering. They
 * also check the logs carried to a reloaded attachment, the PDF copy for a recipient, and the DI
 * file and its printed PDF. A blank subject is refused. Delivery and file keys come from
 * genDocDeliveryKey. One test swaps a hand-built document library into the service by reflection
 * and restores the previous one in a finally block.
 */
package com.fenmetia.tm.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.TestContext;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.DocDelivery;
import com.fenmetia.tm.data.DocDeliveryModLog;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.DocDeliveryDaoIF;
import com.fenmetia.tm.server.file.UploadedFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.sql.DataSource;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.util.ReflectionTestUtils;

class DocDeliveryIFImplTest {
	private final DocDeliveryIF service = TestContext.bean(DocDeliveryIF.class);
	/**
	 * Company and User are bare objects holding only the keys set in setUp; the service takes them
	 * as the acting company and user.
	 */
	private final Company company = new Company();
	private final User user = new User();

	@BeforeEach
	void setUp() {
		// INSERT … SELECT … WHERE NOT EXISTS adds user 7 of company 8801 only when absent, so
		// setUp can run before every test without a duplicate row.
		new JdbcTemplate(TestContext.bean(DataSource.class)).update("INSERT INTO tm_user (company_key, user_key, user_id, user_name)"
				+ " SELECT 8801, 7, 'dd7', 'dd7' WHERE NOT EXISTS (SELECT 1 FROM tm_user WHERE company_key = 8801 AND user_key = 7)");
		company.setCompanyKey(8801);
		user.setCompanyKey(8801);
		user.setUserKey(7);
	}

	private FormSetting<?> form(String subject) {
		FormSetting<?> fs = new FormSetting<>();
		fs.put("subject", subject);
		// The issuing id is padded with spaces; the tests expect it stored trimmed as OUT-1.
		fs.put("issuing_id", " OUT-1 ");
		fs.put("state", "1");
		fs.put("delivery_state", "1");
		return fs;
	}

	@Test
	void outboundDeliveryIsCreatedForAProjectAndListed() throws ValidationException {
		// The key is generated first and passed in, so the test knows which delivery to look for
		// afterwards.
		int key = service.genDocDeliveryKey();
		// 12 is passed as the project and 3 as the project company id, which comes back as
		// getProjCompanyId.
		service.createDocDeliveryOut(company, 12, key, user, form("Budget letter"), null, 3, new ValidationException());

		List<DocDelivery> list = service.loadDocDeliveryOutList(company, 12, new FormSetting<>());
		// Company 8801 and project 12 are shared with other tests, so the new delivery is picked
		// out of the list by key.
		DocDelivery out = list.stream().filter(d -> d.getDocDeliveryKey() == key).findFirst().orElseThrow();
		assertEquals("O", out.getType());
		assertEquals("OUT-1", out.getIssuingID());
		assertEquals(3, out.getProjCompanyId());
		// Creation writes exactly one modification log entry.
		assertEquals(1, service.loadDocDeliveryModLogs(8801, 12, key).size());
		// the Excel import's check of an outbound issuing id (DocOutXlsParser)
		assertTrue(service.countOtherDocDeliveryWithIssuingId(8801, 0, "O", "OUT-1") > 0);
		// The first count, with 0 as its key argument, includes the new delivery. An issuing id
		// that no delivery has gives 0.
		assertEquals(0, service.countOtherDocDeliveryWithIssuingId(8801, key, "O", "OUT-404"));
	}

	@Test
	void inboundDeliveryIsReceivedWithItsOwnSerialSequence() throws ValidationException {
		int first = service.genDocDeliveryKey();
		// This inbound delivery is created with project 0 and project company 5, and the next one
		// with project company 0.
		service.createDocDeliveryIn(company, 0, first, user, form("Reply"), null, 5, new ValidationException());
		int second = service.genDocDeliveryKey();
		service.createDocDeliveryIn(company, 0, second, user, form("Second"), null, 0, new ValidationException());

		DocDelivery in = service.getDocDeliveryByDocDeliveryKey(8801, first);
		assertEquals("I", in.getType());
		assertEquals(0, in.getProjCompanyId());
		// The two inbound deliveries get different serial numbers.
		assertNotEquals(in.getSerialNumber(), service.getDocDeliveryByDocDeliveryKey(8801, second).getSerialNumber());
	}

	/** The register's query (DocDeliveryResource) lists a project's inbound deliveries of the project company it names. */
	@Test
	void inboundQueryKeepsToTheProjectCompany() throws ValidationException {
		int key = service.genDocDeliveryKey();
		service.createDocDeliveryIn(company, 14, key, user, form("Site memo"), null, 5, new ValidationException());
		// Project 14 is used only in this test. The query with project company 5 returns just the
		// new key, while with 0 it returns nothing.
		assertEquals(List.of(key), service.queryDocDelivery(company, 14, new FormSetting<>(), false, 5, null).stream()
				.map(DocDelivery::getDocDeliveryKey).toList());
		assertEquals(0, service.queryDocDelivery(company, 14, new FormSetting<>(), false, 0, null).size());
	}

	/** A reloaded file takes over the log of the version it replaces, which the reload pages pass to attach. */
	@Test
	void reloadedAttachmentKeepsTheLogOfTheVersionItReplaces(@TempDir File dir) throws Exception {
		int key = service.genDocDeliveryKey();
		service.createDocDeliveryOut(company, 12, key, user, form("Drawings"), null, 0, new ValidationException());
		// The two files have different generated names on disk, while both uploads carry the name
		// plan.txt.
		File[] files = { new File(dir, "" + service.genDocDeliveryKey()), new File(dir, "" + service.genDocDeliveryKey()) };
		Files.writeString(files[0].toPath(), "v1");
		Files.writeString(files[1].toPath(), "v2");
		int first = service.attach(company, user, 12, key, new UploadedFile(files[0], "text/plain", "file", "plan.txt"), null, true);
		// A log entry with user key 7 is written by hand against the first attachment's key.
		TestContext.bean(DocDeliveryDaoIF.class).createDocDeliveryModLog(8801, service.genDocDeliveryKey(), first, 7, "checked by site");
		// The first version's logs are passed to the second attach; the assertion below finds them
		// under the new attachment's key.
		int second = service.attach(company, user, 12, key, new UploadedFile(files[1], "text/plain", "file", "plan.txt"),
				service.loadDocDeliveryModLogs(8801, 12, first), true);
		assertEquals(List.of("checked by site"), service.loadDocDeliveryModLogs(8801, 12, second).stream().map(DocDeliveryModLog::getReason).toList());
	}

	/** A delivery's copy for a recipient names the recipient and is drawn in the program's font (text beyond Latin-1 kept). */
	@Test
	void deliveryPdfNamesItsRecipientInTheProgramsFont() throws Exception {
		int key = service.genDocDeliveryKey();
		// The subject holds Greek letters beyond Latin-1, so extraction only finds it if the PDF
		// font covers those characters.
		service.createDocDeliveryOut(company, 12, key, user, form("Γέφυρα repair"), null, 0, new ValidationException());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Harbour Office is passed as the recipient; the extracted text must contain both it and
		// the subject.
		service.createDocDeliveryPdf(company, user, service.getDocDeliveryByDocDeliveryKey(8801, key), out, null, "Harbour Office", "");
		try (var pdf = Loader.loadPDF(out.toByteArray())) {
			String text = new PDFTextStripper().getText(pdf);
			assertTrue(text.contains("Γέφυρα repair") && text.contains("Harbour Office"), text);
		}
	}

	/** The DI of an outbound delivery (DocDeliveryWIF's print) names the delivery's typed attachments and the attachments chosen by key. */
	@Test
	void outboundDiNamesTypedAndChosenAttachments(@TempDir File dir) throws Exception {
		int key = service.genDocDeliveryKey();
		service.createDocDeliveryOut(company, 12, key, user, form("Survey"), null, 0, new ValidationException());
		// The attachments field is a comma-separated list; in the DI text its entries come out
		// joined by spaces.
		TestContext.bean(DocDeliveryDaoIF.class).updateDocDeliveryAttachmentsField(8801, 12, key, "Site map,Photos");
		// org_id is given the same value as the org_unit_id put in the form below.
		new JdbcTemplate(TestContext.bean(DataSource.class)).update("UPDATE doc_delivery SET org_id = '38100' WHERE doc_delivery_key = ?", key);
		File file = new File(dir, "" + service.genDocDeliveryKey());
		Files.writeString(file.toPath(), "v1");
		// The same file backs both uploads. Only survey.pdf's key is passed as chosen, while
		// draft.pdf is attached but not chosen.
		int chosen = service.attach(company, user, 12, key, new UploadedFile(file, "text/plain", "file", "survey.pdf"), null, true);
		service.attach(company, user, 12, key, new UploadedFile(file, "text/plain", "file", "draft.pdf"), null, true);
		FormSetting<?> fs = new FormSetting<>();
		fs.put("sendOutList", String.valueOf(key));
		fs.put("org_unit_id", "38100");
		// The chosen attachment's details go into the same form that is then passed to
		// createDIByOutboundDocDelivery.
		service.putAttachmentInfoIntoFormSetting(8801, 12, key, String.valueOf(chosen), fs);
		File di = TestContext.bean(DigitalRecordIF.class).createDIByOutboundDocDelivery(company, user, fs, new ValidationException(), "Harbour Office");
		String text = Files.readString(di.toPath(), StandardCharsets.UTF_8);
		assertTrue(text.contains("Site map Photos survey.pdf"), text);
	}

	@Test
	void blankSubjectIsRefusedBeforeAnythingIsStored() {
		int key = service.genDocDeliveryKey();
		// A subject of one space counts as blank.
		assertThrows(ValidationException.class,
				() -> service.createDocDeliveryOut(company, 13, key, user, form(" "), null, 0, new ValidationException()));
		// No delivery exists under the key afterwards, so the refusal comes before anything is
		// stored.
		assertEquals(null, service.getDocDeliveryByDocDeliveryKey(8801, key));
	}

	/** The outbound DI (an XML file naming a DTD that is not beside it) is printed as its document, part by part, through the document library made without its licence step. */
	@Test
	void outboundDiIsPrintedAsItsDocument(@TempDir File dir) throws Exception {
		File di = new File(dir, "A1.DI");
		// Neither the DTD nor the A1.SW entity file named in the DI is written into the temp
		// directory.
		Files.writeString(di.toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!DOCTYPE 函 SYSTEM \"104_2_utf8.dtd\" [\n"
				+ "<!ENTITY 名單 SYSTEM \"A1.SW\" NDATA DI>\n<!NOTATION DI SYSTEM \"\">\n]>\n<函>\n  <發文機關>\n    <全銜>Acme Office</全銜>\n  </發文機關>\n"
				+ "  <主旨>\n    <文字>Budget 2027</文字>\n  </主旨>\n</函>\n", StandardCharsets.UTF_8);
		// The library is built directly, and its app and companyIF fields are set by reflection.
		AsposeLibraryIFImpl library = new AsposeLibraryIFImpl();
		ReflectionTestUtils.setField(library, "app", TestContext.bean(Application.class));
		ReflectionTestUtils.setField(library, "companyIF", TestContext.bean(CompanyIF.class));
		// The service's current library is kept so the finally block can put it back for other
		// tests sharing the bean.
		Object lazyLibrary = ReflectionTestUtils.getField(service, "asposeLibraryIF");
		ReflectionTestUtils.setField(service, "asposeLibraryIF", library);
		// The pdf.disableChrome system property is set only for this call and cleared in finally.
		System.setProperty("pdf.disableChrome", "true");
		try (var pdf = Loader.loadPDF(service.createOutboundDocDeliveryPdfWithDIByJAgent(di))) {
			String text = new PDFTextStripper().getText(pdf);
			// The office name must come before the subject, and DOCTYPE must not appear in the
			// printed text.
			assertTrue(text.indexOf("Acme Office") >= 0 && text.indexOf("Acme Office") < text.indexOf("Budget 2027") && !text.contains("DOCTYPE"), text);
		} finally {
			System.clearProperty("pdf.disableChrome");
			ReflectionTestUtils.setField(service, "asposeLibraryIF", lazyLibrary);
		}
	}
}

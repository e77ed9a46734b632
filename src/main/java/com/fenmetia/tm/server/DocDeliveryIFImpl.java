/*
 * Serves a company's inbound and outbound delivery records. Form fields become SQL condition text
 * for the DAO, and a record created or saved from a form is then given a mod log and a fresh
 * search index entry. Attachments are files named by their key in the company's delivery folder,
 * each with its own row, while the record's attachments column holds their comma-joined names and
 * is recomputed by updateDocDeliveryAttachmentsField. Serial numbers come from a sequence row per
 * company, project and year, and mod log keys come from the "doc_delivery_key" generator. Edit and
 * process rights combine admin status, creator, the access list and whether the company's delivery
 * process is active.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.framework.spring.transRetry.TransRetry;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Alarm;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Department;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.DocDelivery;
import com.fenmetia.tm.data.DocDeliveryAttachment;
import com.fenmetia.tm.data.DocDeliveryAuthTreeNode;
import com.fenmetia.tm.data.DocDeliveryAutoGenerateRule;
import com.fenmetia.tm.data.DocDeliveryKeySeq;
import com.fenmetia.tm.data.DocDeliveryModLog;
import com.fenmetia.tm.data.DocDeliveryOrgPermission;
import com.fenmetia.tm.data.DocDeliveryProjCompany;
import com.fenmetia.tm.data.DocDeliveryUserPermission;
import com.fenmetia.tm.data.OBSRoot;
import com.fenmetia.tm.data.ProcessBase;
import com.fenmetia.tm.data.ProcessCounterSign;
import com.fenmetia.tm.data.ProcessInstance;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.StateInstance;
import com.fenmetia.tm.data.ToDo;
import com.fenmetia.tm.data.TreeNode;
import com.fenmetia.tm.data.TreeRoot;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserBrief;
import com.fenmetia.tm.data.dao.DocDeliveryCenterDaoIF;
import com.fenmetia.tm.data.dao.DocDeliveryDaoIF;
import com.fenmetia.tm.data.dao.DocDeliveryProjCompanyDaoIF;
import com.fenmetia.tm.db.GenKey;
import com.fenmetia.tm.server.batchprocess.DocInBatchCreate;
import com.fenmetia.tm.server.batchprocess.DocInXlsParser;
import com.fenmetia.tm.server.batchprocess.DocOutBatchCreate;
import com.fenmetia.tm.server.batchprocess.DocOutXlsParser;
import com.fenmetia.tm.server.digitalRecord.DigitalRecordOrganization;
import com.fenmetia.tm.server.file.UploadedFile;
import com.aspose.words.SaveFormat;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.dom4j.io.SAXReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.lang.Nullable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.webmacro.servlet.WebContext;

/**
 * Inbound ("I") and outbound ("O") document deliveries: records, serial numbers, attachments,
 * mod logs, access lists and the state each record is in.
 */
@Service
public class DocDeliveryIFImpl implements DocDeliveryIF {
	private static final Logger _cat = LoggerFactory.getLogger(DocDeliveryIFImpl.class);
	/**
	 * Value of the type column for inbound records; getIssuingIds, the issuing-ID lookups and
	 * handleProcessClose select by it, and createDocDeliveryByType compares the form's "type"
	 * against it.
	 */
	private static final String TYPE_IN = "I";
	/**
	 * Value of the type column for outbound records; getIssuingIds picks it when sendOrReceive is
	 * 0.
	 */
	private static final String TYPE_OUT = "O";
	/**
	 * Separator written before each of the seven per-type form values that
	 * encodeDocDeliveryDescription appends to the collection text.
	 */
	private static final String DESC_SPLIT = "<SPLIT TOKEN>";
	/**
	 * Index type under which afterCreate and afterUpdate write, and afterUpdate deletes, a
	 * delivery's search entry.
	 */
	private static final int SEARCH_TYPE = AppConstants.SEARCH_TYPE_DOC_DELIVERY;

	/**
	 * Used for the delivery, attachment, mod log, sequence, recipient, permission and
	 * auto-generate-rule rows this class reads or writes.
	 */
	@Autowired
	private DocDeliveryDaoIF docDeliveryDao;
	/**
	 * Consulted only in addReceptors, to flag a recipient name that matches a delivery center.
	 */
	@Autowired
	private DocDeliveryCenterDaoIF docDeliveryCenterDao;
	@Autowired
	private DocDeliveryProjCompanyDaoIF docDeliveryProjCompanyDao;
	/**
	 * Key generator behind genDocDeliveryKey and the fallback key in attach; both draw from the
	 * "doc_delivery_key" sequence.
	 */
	@Autowired
	private GenKey genKey;
	@Autowired
	private FileIF fileIF;
	@Autowired
	private CompanyIF companyIF;
	@Autowired
	private SearchIF searchIF;
	@Autowired
	private UserIF userIF;
	@Autowired
	private OrganizationIF organizationIF;
	@Autowired
	private TaskFlowIF taskFlowIF;
	@Autowired
	private AsposeLibraryIF asposeLibraryIF;
	@Autowired
	private Application app;
	/**
	 * findTimeStampDate hands timestamp range conditions to it.
	 */
	@Autowired
	private DocReportIF docReportIF;
	/**
	 * Turns the range fields of a form into dates for the day-number branch of findTimeStampDate.
	 */
	@Autowired
	private TaskReportIF taskReportIF;

	/**
	 * Lifecycle hooks required by DocDeliveryIF; this service opens nothing at start and has
	 * nothing to release at stop.
	 */
	@Override
	public void start() {
	}

	@Override
	public void stop() {
	}

	/**
	 * Loads by company, project and delivery key. Unlike the two-key overload it does not catch
	 * EmptyResultDataAccessException, so whatever the DAO throws for a missing row reaches the
	 * caller.
	 */
	@Transactional
	@TransRetry
	@Override
	public DocDelivery getDocDeliveryByDocDeliveryKey(int companyKey, int projectKey, int docDeliveryKey) {
		return docDeliveryDao.loadDocDelivery(companyKey, projectKey, docDeliveryKey);
	}

	@Transactional
	@TransRetry
	@Override
	public DocDelivery getDocDeliveryByDocDeliveryKey(int companyKey, int docDeliveryKey) {
		// Returns null for a missing row instead of throwing.
		// viewDocDeliveryWithValidationMessages and docDeliveryAttachmentDataCheck test for that
		// null, while afterCreate, afterUpdate and switchTagByUserKey use the result directly.
		try {
			return docDeliveryDao.loadDocDelivery(companyKey, docDeliveryKey);
		} catch (EmptyResultDataAccessException e) {
			return null;
		}
	}

	@Override
	public List<DocDelivery> getDocDeliveryByDocDeliveryKeys(int companyKey, Set<Integer> docDeliveryKeys) {
		// A null or empty key set returns a new empty list without querying the DAO.
		if (docDeliveryKeys == null || docDeliveryKeys.isEmpty()) {
			return new ArrayList<>();
		}
		return docDeliveryDao.loadDocDeliveryByDocDeliveryKeys(companyKey, docDeliveryKeys);
	}

	@Override
	public Set<String> getIssuingIds(int companyKey, int projectKey, String issuingKey, int sendOrReceive) {
		// sendOrReceive 0 means outbound and collects each issuing ID; any other value means
		// inbound and collects each original issuing ID. Null and empty IDs are dropped, and a
		// non-null issuingKey keeps only IDs that contain it. The LinkedHashSet keeps DAO order
		// while dropping repeats: IDs A-1, A-2, A-1 and B-1 with key "A" give {A-1, A-2}.
		String type = sendOrReceive == 0 ? TYPE_OUT : TYPE_IN;
		Set<String> ids = new LinkedHashSet<>();
		for (DocDelivery d : docDeliveryDao.loadDocDeliveriesByType(companyKey, projectKey, type)) {
			String id = sendOrReceive == 0 ? d.getIssuingID() : d.getOriIssuingID();
			if (id != null && !id.isEmpty() && (issuingKey == null || id.contains(issuingKey))) {
				ids.add(id);
			}
		}
		return ids;
	}

	@Override
	public Map<String, Object> setDocDeliveryReportParameter(DocDelivery docDelivery, Company company, User user) {
		// Builds the report's parameter map from the delivery. Speed, classification, state and
		// delivery way go through the label maps below and become bundle text, or "" for a code
		// the maps lack. "description" and "DESCRIPTION" come from two different getters.
		CtuResourceBundle rb = user.getResourceBundle();
		Map<String, Object> params = new HashMap<>();
		params.put("serialNumber", docDelivery.getSerialNumber());
		params.put("subject", docDelivery.getSubject());
		params.put("speed", getSpeedLabel(docDelivery.getSpeed(), rb));
		params.put("secretLevel", getSecretLevelLabel(docDelivery.getClassification(), rb));
		params.put("state", getStateLabel(docDelivery.getState(), rb));
		params.put("delivery", getDeliveryLabel(docDelivery.getDelivery(), rb));
		params.put("issuingId", docDelivery.getIssuingID());
		params.put("issuedAt", docDelivery.getIssuedAt());
		params.put("issuedToNames", docDelivery.getIssuedToNames());
		params.put("issuedCcNames", docDelivery.getIssuedCcNames());
		params.put("description", docDelivery.getDescription());
		params.put("DESCRIPTION", docDelivery.getDescriptions());
		params.put("note", docDelivery.getNote());
		params.put("companyName", company.getCompanyName());
		params.put("printedBy", user.getUserName());
		return params;
	}

	/**
	 * Renders a DI XML file to a PDF beside it and returns that file. When any step fails, the
	 * error is logged and null is returned, so callers must check for null.
	 */
	@Override
	public File createOutboundDocDeliveryPdfWithDIByJAgent(File docFile) {
		// Replaces only the last extension: "out.di" becomes "out.pdf" and "a.v2.di" becomes
		// "a.v2.pdf"; a name with no dot just gains ".pdf".
		File pdf = new File(docFile.getParentFile(), docFile.getName().replaceAll("\\.[^.]*$", "") + ".pdf");
		try {
			String html = diToHtml(docFile);
			byte[] bytes;
			// printed as the program prints its HTML: Chrome first, the document library when no browser runs
			try {
				bytes = ChromePdfPrinter.htmlToPdf(html, false, docFile.getParentFile().toPath());
			} catch (Exception chromeEx) {
				_cat.warn("Chrome PDF rendering unavailable, falling back to Aspose", chromeEx);
				// Aspose builds a Word document from the same HTML on an A4 portrait page and
				// saves it as PDF into memory, so both paths end with the same kind of byte array.
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				asposeLibraryIF.toMSDocument(html, "A4 portrait").save(out, SaveFormat.PDF);
				bytes = out.toByteArray();
			}
			// Overwrites any file of that name left by an earlier conversion.
			Files.write(pdf.toPath(), bytes);
			return pdf;
		} catch (Exception e) {
			_cat.error("fail to convert " + docFile + " to pdf", e);
			return null;
		}
	}

	/** The DI document as HTML: each part under its element name (發文機關, 受文者, 主旨, 說明, ...), the texts it holds below it. */
	private static String diToHtml(File diFile) throws Exception {
		SAXReader reader = new SAXReader();
		// the DI names its DTD, which is not beside the file
		reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		// The root's name becomes the h2 heading. Levels below the root's children get no heading
		// of their own; appendDiTexts merges their texts into that child's paragraph.
		org.dom4j.Element root = reader.read(diFile).getRootElement();
		StringBuilder html = new StringBuilder("<html><head><meta charset=\"UTF-8\"></head><body><h2>")
				.append(FormSetting.toHTMLString(root.getName())).append("</h2>");
		for (org.dom4j.Element part : root.elements()) {
			html.append("<p><b>").append(FormSetting.toHTMLString(part.getName())).append("</b>");
			appendDiTexts(part, html);
			html.append("</p>");
		}
		return html.append("</body></html>").toString();
	}

	/**
	 * Walks the element depth-first: its own trimmed text first, then each child's, with every
	 * non-empty text preceded by <br>; elements with no text add nothing.
	 * <part><item>a</item><item>b</item></part> yields "<br>a<br>b".
	 */
	private static void appendDiTexts(org.dom4j.Element element, StringBuilder html) {
		if (!element.getTextTrim().isEmpty()) {
			html.append("<br>").append(FormSetting.toHTMLString(element.getTextTrim()));
		}
		for (org.dom4j.Element child : element.elements()) {
			appendDiTexts(child, html);
		}
	}

	/**
	 * Writes the delivery's PDF, with no recipient line, to <key>.pdf in the company's docDelivery
	 * temp folder and returns that file. An I/O or iText failure is logged and gives null. The PDF
	 * is first built in memory and then copied to the file.
	 */
	@Override
	public File createOutboundDocDeliveryPdfWithDIByJAgent(Company company, DocDelivery outDocDelivery) {
		File dir = new File(getCompanyDocDeliveryTempDir(company));
		// Creates the temp folder and any missing parents; an existing folder is left as it is.
		dir.mkdirs();
		File pdf = new File(dir, outDocDelivery.getDocDeliveryKey() + ".pdf");
		try (OutputStream out = new FileOutputStream(pdf)) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			createDocDeliveryPdf(company, null, outDocDelivery, baos, null, "", pdf.getName());
			baos.writeTo(out);
			return pdf;
		} catch (IOException | DocumentException e) {
			_cat.error("fail to create pdf of doc delivery " + outDocDelivery.getDocDeliveryKey(), e);
			return null;
		}
	}

	/**
	 * Copies the file's bytes as they are into a new in-memory stream; nothing is converted, and
	 * an I/O error is thrown to the caller.
	 */
	@Override
	public ByteArrayOutputStream createBAOSByOutboundDocDeliveryPdfCreatedWithDIByJAgent(File diFile) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		Files.copy(diFile.toPath(), baos);
		return baos;
	}

	/**
	 * Writes six paragraphs in the program font, in this order: module name, serial number,
	 * subject, state, delivery way and description. On an iText or I/O failure the error is logged
	 * and the bytes produced up to that point are returned, possibly none.
	 */
	@Override
	public byte[] createDocDeliveryPdf(DocDelivery docDelivery, Company company, User user, CtuResourceBundle rb, String moduleName, String fileName,
			String serialNumber, String state, String delivery) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			Document document = new Document();
			PdfWriter.getInstance(document, baos);
			document.open();
			Font font = pdfFont();
			for (String line : new String[] { moduleName, serialNumber, docDelivery.getSubject(), state, delivery, docDelivery.getDescription() }) {
				document.add(new Paragraph(line, font));
			}
			document.close();
		} catch (DocumentException | IOException e) {
			_cat.error("fail to create " + fileName, e);
		}
		return baos.toByteArray();
	}

	/**
	 * Writes to the caller's stream the serial number, issuing ID, recipient name, subject, to
	 * names, cc names and description. Any of these that is null or empty is skipped, so a missing
	 * recipient leaves no blank paragraph. The closed Document is returned, and failures propagate
	 * as exceptions.
	 */
	@Override
	public Document createDocDeliveryPdf(Company company, User user, DocDelivery docDelivery, ByteArrayOutputStream baOutStrm,
			Map<String, DigitalRecordOrganization> digitalOrgMap, String recipientName, String fileName) throws DocumentException, IOException {
		// The callers (DocDeliveryWIF's zip, MarsIFImpl) pass the recipient the copy is for ("" for none).
		Document document = new Document();
		PdfWriter.getInstance(document, baOutStrm);
		document.open();
		Font font = pdfFont();
		for (String line : new String[] { docDelivery.getSerialNumber(), docDelivery.getIssuingID(), recipientName, docDelivery.getSubject(),
				docDelivery.getIssuedToNames(), docDelivery.getIssuedCcNames(), docDelivery.getDescription() }) {
			if (line != null && !line.isEmpty()) {
				document.add(new Paragraph(line, font));
			}
		}
		document.close();
		return document;
	}

	/** The program's font (common/font/uming.ttf, which Application requires), so that Chinese text is drawn. */
	private Font pdfFont() throws DocumentException, IOException {
		// Loads the TrueType file on every call and embeds it with IDENTITY_H, the Unicode
		// horizontal encoding, so the font travels inside each PDF.
		return new Font(BaseFont.createFont(TMServerUtil.computeFontFilePath(app.getContentRootDir(), "uming.ttf"), BaseFont.IDENTITY_H,
				BaseFont.EMBEDDED));
	}

	@Override
	public List<DocDelivery> loadDocDeliveryInList(Company company, int projectKey, int projCompanyId, FormSetting<?> fs) {
		// buildListCondition gives the extra WHERE text, or null when no filter field is filled;
		// it goes to the inbound finder together with projCompanyId.
		Literal where = buildListCondition(fs, true);
		return docDeliveryDao.findInboundDocDeliveries(company.getCompanyKey(), projectKey, false, where, projCompanyId);
	}

	@Override
	public List<DocDelivery> loadDocDeliveryOutList(Company company, int projectKey, FormSetting<?> fs) {
		return docDeliveryDao.findOutboundDocDeliveries(company.getCompanyKey(), projectKey, buildListCondition(fs, false), false);
	}

	@Override
	public List<DocDelivery> loadDocDeliveryOutListForNonProjOrProjWithSpecificStatus(Company company, FormSetting<?> fs) {
		return docDeliveryDao.findDocDeliveriesWithoutProjObjKey(company.getCompanyKey(), buildListCondition(fs, false));
	}

	/**
	 * Appends one ANDed group for each filled field: subject, serial_number and issuing_id by
	 * substring match and state by exact match, all on alias d. With subject "a,b" and nothing
	 * else the result is " AND (d.subject LIKE '%a%' OR d.subject LIKE '%b%')". With no field
	 * filled it returns null, so the DAO adds nothing.
	 */
	private Literal buildListCondition(FormSetting<?> fs, boolean isIn) {
		StringBuilder sb = new StringBuilder();
		ValidationException ve = new ValidationException();
		findMultiLikeString("subject", fs, ve, sb, "d.");
		findMultiCompleteString("state", fs, ve, sb, "d.");
		findMultiLikeString("serial_number", fs, ve, sb, "d.");
		findMultiLikeString("issuing_id", fs, ve, sb, "d.");
		return sb.length() == 0 ? null : new Literal(sb.toString());
	}

	@Override
	public List<DocDeliveryModLog> loadDocDeliveryModLogs(int companyKey, int projectKey, int docDeliveryKey) {
		// Looks the logs up by company and delivery key alone; projectKey does not narrow them.
		return docDeliveryDao.loadDocDeliveryModLogs(companyKey, docDeliveryKey);
	}

	/**
	 * Returns the delivery's attachment rows. With sqlUpdate true it also writes their
	 * comma-joined names back into the record's attachments column, keeping that column in step
	 * with the rows.
	 */
	@Override
	public List<DocDeliveryAttachment> loadDocDeliveryAttachments(int companyKey, int projectKey, int docDeliveryKey, boolean sqlUpdate) {
		List<DocDeliveryAttachment> attachments = docDeliveryDao.loadDocDeliveryAttachments(companyKey, projectKey, docDeliveryKey);
		if (sqlUpdate) {
			docDeliveryDao.updateDocDeliveryAttachmentsField(companyKey, projectKey, docDeliveryKey, attachmentNames(attachments));
		}
		return attachments;
	}

	/**
	 * Joins each attachment's stored name (app long data) with commas in DAO order: names a.pdf
	 * and b.doc give "a.pdf,b.doc", and no attachments give "".
	 */
	private static String attachmentNames(List<DocDeliveryAttachment> attachments) {
		return attachments.stream().map(DocDeliveryAttachment::getAppLongData).collect(Collectors.joining(","));
	}

	@Override
	public DocDeliveryAttachment loadDocDeliveryAttachment(int companyKey, int projectKey, int docDeliveryKey, int attachmentKey) {
		// Gives null when the DAO finds no row.
		try {
			return docDeliveryDao.loadDocDeliveryAttachment(companyKey, projectKey, docDeliveryKey, attachmentKey);
		} catch (EmptyResultDataAccessException e) {
			return null;
		}
	}

	/**
	 * Runs the register search. Form filters become an SQL fragment, the validation problems are
	 * collected before one throw, and the DAO result is then filtered by access in memory.
	 */
	@Override
	public List<DocDelivery> queryDocDelivery(Company company, int projectKey, FormSetting<?> fs, boolean isOutbound, int projCompanyId, User user)
			throws ValidationException {
		// The callers (DocDeliveryResource) pass whether the outbound register is queried, and the project company.
		boolean isDocDeliveryIn = !isOutbound;
		ValidationException verror = new ValidationException();
		StringBuilder sb = new StringBuilder();
		// The query pages send state 0 or -1 for "any state".
		if (fs.getValue("state").trim().equals("0") || fs.getValue("state").trim().equals("-1")) {
			// Clearing the value makes findMultiCompleteString skip the state filter; note that
			// this writes into the caller's form.
			fs.put("state", "");
		}
		findMultiLikeString("subject", fs, verror, sb, "d.");
		findMultiLikeString("serial_number", fs, verror, sb, "d.");
		findMultiLikeString("issuing_id", fs, verror, sb, "d.");
		findMultiCompleteString("state", fs, verror, sb, "d.");
		// doc_type is matched as integers; a value that is not a number adds a message instead of
		// a condition.
		findMultiCompleteInteger("doc_type", fs, verror, sb, "d.");
		// The date ranges DocDeliveryResource sends: the day issued (outbound) or received (inbound) and
		// the due day, yyyymmdd numbers, and the last change, a timestamp.
		CtuDate today = new CtuDate();
		today.setToToday();
		// A range is applied only when the form holds its _0 key. The true flag sends both day
		// fields to the yyyymmdd branch of findTimeStampDate, and false sends last_modified_at to
		// the timestamp branch.
		for (String label : new String[] { isDocDeliveryIn ? "received_at" : "issued_at", "due_to", "last_modified_at" }) {
			if (fs.containsKey(label + "_0")) {
				findTimeStampDate(label, "", today, fs, verror, sb, "d.", !label.equals("last_modified_at"));
			}
		}
		// Thrown only after every filter has run, so the form shows all bad fields at once.
		if (verror.hasMessage()) {
			throw verror;
		}
		Literal where = sb.length() == 0 ? null : new Literal(sb.toString());
		// The outbound finder gets a flag instead of the id: true when a project company id other
		// than 0 is given.
		List<DocDelivery> result = isDocDeliveryIn
				? docDeliveryDao.findInboundDocDeliveries(company.getCompanyKey(), projectKey, false, where, projCompanyId)
				: docDeliveryDao.findOutboundDocDeliveries(company.getCompanyKey(), projectKey, where, projCompanyId != 0);
		// A null user or an admin sees every row; anyone else sees only rows whose access list
		// holds them.
		return result.stream().filter(d -> user == null || user.isAdmin() || d.inAccessList(user)).collect(Collectors.toList());
	}

	@Override
	public void sortDocDeliveryList(boolean sortAsc, int sortBy, List<DocDelivery> docDeliveryList) {
		Comparator<DocDelivery> comparator;
		switch (sortBy) {
		case 1:
			comparator = Comparator.comparing(DocDelivery::getSubject, Comparator.nullsFirst(String::compareTo));
			break;
		case 2:
			comparator = Comparator.comparingInt(DocDelivery::getIssuedAt);
			break;
		case 3:
			comparator = Comparator.comparing(DocDelivery::getState, Comparator.nullsFirst(String::compareTo));
			break;
		default:
			comparator = Comparator.comparing(DocDelivery::getSerialNumber, Comparator.nullsFirst(String::compareTo));
		}
		docDeliveryList.sort(sortAsc ? comparator : comparator.reversed());
	}

	/**
	 * Splits on commas, trims, drops blanks and doubles each single quote so the value can sit
	 * inside an SQL string literal: " it's , ,x" gives [it''s, x], and null gives an empty list.
	 */
	private static List<String> splitValues(String txt) {
		List<String> values = new ArrayList<>();
		if (txt != null) {
			for (String v : txt.split(",")) {
				if (!v.trim().isEmpty()) {
					values.add(v.trim().replace("'", "''"));
				}
			}
		}
		return values;
	}

	/**
	 * The form label doubles as the column name (keyLoc + txt), so the two must match. Each value
	 * becomes a substring LIKE, all ORed in one group that is ANDed to the query; with no values
	 * nothing is written.
	 */
	@Override
	public void findMultiLikeString(String txt, FormSetting<?> formSetting, ValidationException verror, StringBuilder query, String keyLoc) {
		List<String> values = splitValues(formSetting.getValue(txt));
		if (!values.isEmpty()) {
			query.append(" AND (").append(values.stream().map(v -> keyLoc + txt + " LIKE '%" + v + "%'").collect(Collectors.joining(" OR "))).append(")");
		}
	}

	/**
	 * Exact match: each value is quoted into one IN list, so state "3,4" gives " AND d.state IN
	 * ('3','4')".
	 */
	@Override
	public void findMultiCompleteString(String txt, FormSetting<?> formSetting, ValidationException verror, StringBuilder query, String keyLoc) {
		List<String> values = splitValues(formSetting.getValue(txt));
		if (!values.isEmpty()) {
			query.append(" AND ").append(keyLoc + txt).append(" IN (").append(values.stream().map(v -> "'" + v + "'").collect(Collectors.joining(","))).append(")");
		}
	}

	/**
	 * Parses every value as an int before writing anything. The first value that is not a number
	 * adds a message, marks the field and returns with nothing appended, so "1,x,3" yields no
	 * condition at all. Numbers go into the IN list unquoted.
	 */
	@Override
	public void findMultiCompleteInteger(String txt, FormSetting<?> formSetting, ValidationException verror, StringBuilder query, String keyLoc) {
		List<Integer> values = new ArrayList<>();
		for (String v : splitValues(formSetting.getValue(txt))) {
			try {
				values.add(Integer.parseInt(v));
			} catch (NumberFormatException e) {
				verror.addMessage("msg.error.invalid_number");
				formSetting.markLabel(txt);
				return;
			}
		}
		if (!values.isEmpty()) {
			query.append(" AND ").append(keyLoc + txt).append(" IN (").append(values.stream().map(String::valueOf).collect(Collectors.joining(","))).append(")");
		}
	}

	/**
	 * As DocReportIF.findTimeStampDate: the range fields label_0 .. label_2 of fs give a condition on
	 * keyLoc + label (MarsIFImpl passes ("created_at", "", today, ..., "isu.", false)). isDocDeliveryIn:
	 * the column is one of the delivery's yyyymmdd day numbers; otherwise it is a timestamp.
	 */
	@Override
	public void findTimeStampDate(String label, String displayName, CtuDate today, FormSetting<?> fs, ValidationException verror, StringBuilder sb,
			String keyLoc, boolean isDocDeliveryIn) {
		// DocReportIF handles timestamp columns and gets keyLoc with one trailing dot removed:
		// "d." becomes "d".
		if (!isDocDeliveryIn) {
			docReportIF.findTimeStampDate(label, displayName, today, fs, verror, sb, keyLoc.replaceAll("\\.$", ""));
			return;
		}
		// processDateRange gives up to three dates for the label; a null result adds no condition.
		CtuDate[] range = taskReportIF.processDateRange(fs, today, label, displayName, verror);
		if (range == null) {
			return;
		}
		// range[0] and range[1] form a closed from-to bound, and range[2] is an alternative open
		// lower bound ORed with it. With all three set as F, T and S on label due_to, the text is
		// " AND ((d.due_to >= F AND d.due_to <= T) OR (d.due_to >= S))" followed by a newline.
		// With none set, nothing is added.
		List<String> bounds = new ArrayList<>();
		if (range[0] != null) {
			bounds.add(keyLoc + label + " >= " + range[0].getYYYYMMDD());
		}
		if (range[1] != null) {
			bounds.add(keyLoc + label + " <= " + range[1].getYYYYMMDD());
		}
		List<String> either = new ArrayList<>();
		if (!bounds.isEmpty()) {
			either.add("(" + String.join(" AND ", bounds) + ")");
		}
		if (range[2] != null) {
			either.add("(" + keyLoc + label + " >= " + range[2].getYYYYMMDD() + ")");
		}
		if (!either.isEmpty()) {
			sb.append(" AND (").append(String.join(" OR ", either)).append(")\n");
		}
	}

	/**
	 * Inbound records of one project with the given issuing ID, read through the DAO's issuing-ID
	 * lookup.
	 */
	@Override
	public List<DocDelivery> getDocDeliverysByIssuedIds(Company company, int projectKey, String issuingId) {
		return docDeliveryDao.loadDocDeliveriesByIssuingId(company.getCompanyKey(), projectKey, TYPE_IN, issuingId, 0, true);
	}

	@Override
	public List<DocDelivery> getDocDeliveriesByIssuedIds(Company company, String issuingId) {
		// Same lookup, with project key 0.
		return docDeliveryDao.loadDocDeliveriesByIssuingId(company.getCompanyKey(), 0, TYPE_IN, issuingId, 0, true);
	}

	@Override
	public List<DocDelivery> getDocDeliverysByOriIssuingID(Company company, int projectKey, String issuingId) {
		// Loads every inbound record of the project and keeps those whose original issuing ID
		// equals issuingId exactly; a null issuingId keeps none.
		return docDeliveryDao.loadDocDeliveriesByType(company.getCompanyKey(), projectKey, TYPE_IN).stream()
				.filter(d -> issuingId != null && issuingId.equals(d.getOriIssuingID())).collect(Collectors.toList());
	}

	/**
	 * Records an uploaded file as an attachment of the delivery and returns the attachment key.
	 * The key is the uploaded file's own key when positive, else a new one. The stored file info
	 * is built by Doc.encodeFileInfo from the file type and original name.
	 */
	@Transactional
	@TransRetry
	@Override
	public int attach(Company company, User user, int correlationKey, int clientKey, UploadedFile uploadedFile, List<DocDeliveryModLog> modLogs, boolean isNew) {
		int attachKey = uploadedFile.getFileKey() > 0 ? uploadedFile.getFileKey() : genKey.genKey("doc_delivery_key");
		docDeliveryDao.createDocDeliveryAttachment(company.getCompanyKey(), attachKey, correlationKey, clientKey, user.getUserKey(),
				(int) uploadedFile.getFileSize(), uploadedFile.getOriginalFileName(),
				Doc.encodeFileInfo(false, uploadedFile.getFileType(), uploadedFile.getOriginalFileName(), ""));
		// A new delivery gets its created log from afterCreate, so only an existing one (isNew
		// false) gets an "attachment added" log, written on clientKey.
		if (!isNew) {
			docDeliveryDao.createDocDeliveryModLog(company.getCompanyKey(), genDocDeliveryKey(), clientKey, user.getUserKey(),
					user.getResourceBundle().getString("wm.label.attachment_added") + ": " + uploadedFile.getOriginalFileName());
		}
		// The reload pages pass the logs of the version the new file replaces: they go with it, with their times.
		for (DocDeliveryModLog log : modLogs == null ? List.<DocDeliveryModLog>of() : modLogs) {
			// Copied logs are keyed to the new attachment, not the delivery, and keep their
			// original time, author and reason.
			docDeliveryDao.createDocDeliveryModLog(company.getCompanyKey(), genDocDeliveryKey(), attachKey, log.getModifiedAt(), log.getModifiedBy(),
					log.getReason());
		}
		return attachKey;
	}

	@Transactional
	@TransRetry
	@Override
	public void updateDocDeliveryAttachment(int companyKey, User user, int attachObjKey, int rootObjKey, int parentObjKey, int createdBy, int fileSize,
			String summary, String reason, String appLongData, String appShortData, String isDeletedFlag, boolean isAfterWorkFlow) {
		// The callers (DocDeliveryWIF, DocDeliveryResource) pass the attachment's own fields in this order.
		docDeliveryDao.updateDocDeliveryAttachment(companyKey, attachObjKey, rootObjKey, parentObjKey, createdBy, fileSize, summary, appLongData,
				appShortData, isDeletedFlag);
		// Only sets the flag; false leaves whatever the row held.
		if (isAfterWorkFlow) {
			docDeliveryDao.setDocDeliveryAttachmentIsAfterWorkflow(attachObjKey, true);
		}
		// A non-empty reason becomes a mod log on parentObjKey, by the acting user.
		if (reason != null && !reason.isEmpty()) {
			docDeliveryDao.createDocDeliveryModLog(companyKey, genDocDeliveryKey(), parentObjKey, user.getUserKey(), reason);
		}
	}

	@Override
	public void setDocDeliveryAttachmentIsAfterWorkflow(DocDelivery docDelivery, int attachmentKey) {
		// The after-workflow flag becomes true exactly when the delivery has a process instance
		// (key above 0), and false otherwise.
		docDeliveryDao.setDocDeliveryAttachmentIsAfterWorkflow(attachmentKey, docDelivery.getProcessInstanceKey() > 0);
	}

	/**
	 * orgKey is matched as a substring of department names, not as a key; null or empty takes
	 * every department. Active users of those departments are then kept when key is null, empty or
	 * part of their name. If the departments fail to load, no user is returned.
	 */
	@Override
	public List<UserBrief> findInteralUserBriefsByOrgNameAndUserName(Company company, String orgKey, String key) {
		Set<Integer> orgKeys = departments(company).stream().filter(d -> orgKey == null || orgKey.isEmpty() || d.getName().contains(orgKey))
				.map(Department::getOrgObjKey).collect(Collectors.toSet());
		return userIF.getActiveUserBriefsByCompany(company).stream().filter(u -> orgKeys.contains(u.getOrgKey()))
				.filter(u -> key == null || key.isEmpty() || u.getUserName().contains(key)).collect(Collectors.toList());
	}

	/**
	 * A ServerException is logged and turned into an empty list, so callers go on as if the
	 * company had no departments.
	 */
	private List<Department> departments(Company company) {
		try {
			return organizationIF.getDepartments(company.getCompanyKey());
		} catch (ServerException e) {
			_cat.error("fail to load departments of company " + company.getCompanyKey(), e);
			return new ArrayList<>();
		}
	}

	/**
	 * Refuses when the write-lock flag is already "Y", whoever holds it, the same user included.
	 * The check and the lock run in one transaction.
	 */
	@Transactional
	@TransRetry
	@Override
	public void lockDocDeliveryAttachment(int companyKey, User user, DocDeliveryAttachment attachment) throws ValidationException {
		if ("Y".equals(docDeliveryDao.getWriteLockFlag(attachment.getAttachObjKey()))) {
			throw new ValidationException("msg.error.attachment_locked");
		}
		docDeliveryDao.lockDocDeliveryAttachment(companyKey, attachment.getAttachObjKey(), user.getUserKey());
	}

	@Transactional
	@TransRetry
	@Override
	public void unlockDocDeliveryAttachment(int companyKey, User user, DocDeliveryAttachment attachment) throws ValidationException {
		// Refused only when the attachment is locked by another user and the caller is not an
		// admin. lockedBy holds the user key as text, hence the String.valueOf comparison. An
		// unlocked attachment passes.
		if (attachment.isLocked() && !String.valueOf(user.getUserKey()).equals(attachment.getLockedBy()) && !user.isAdmin()) {
			throw new ValidationException("msg.error.attachment_locked_by_other");
		}
		docDeliveryDao.unlockDocDeliveryAttachment(companyKey, attachment.getAttachObjKey(), user.getUserKey());
	}

	/**
	 * Fills the page context with the delivery, its attachments and its logs. The given delivery
	 * is used as is, and docId is loaded only when it is null. A missing delivery, or a user
	 * outside its access list, adds one message and leaves wc untouched.
	 */
	@Override
	public void viewDocDeliveryWithValidationMessages(Company company, User user, ProjectPath projectPath, int obsFrom, int docId, DocDelivery docDelivery,
			WebContext wc, ValidationException ve) {
		DocDelivery loaded = docDelivery != null ? docDelivery : getDocDeliveryByDocDeliveryKey(company.getCompanyKey(), docId);
		if (loaded == null) {
			ve.addMessage("msg.error.doc_delivery_not_found");
			return;
		}
		if (!user.isAdmin() && !loaded.inAccessList(user)) {
			ve.addMessage("msg.error.access_denied");
			return;
		}
		wc.put("docDelivery", loaded);
		// sqlUpdate is false, so viewing never rewrites the attachments column.
		wc.put("attachments", loadDocDeliveryAttachments(company.getCompanyKey(), loaded.getProjObjKey(), loaded.getDocDeliveryKey(), false));
		wc.put("modLogs", loadDocDeliveryModLogs(company.getCompanyKey(), loaded.getProjObjKey(), loaded.getDocDeliveryKey()));
	}

	/**
	 * Soft-deletes an attachment: the row is rewritten with its own values and deleted flag "Y",
	 * and the stored file is removed unless toCopy. A log then names the attachment, and the
	 * record's attachments column is recomputed from a freshly loaded delivery.
	 */
	@Transactional
	@TransRetry
	@Override
	public void deleteAttachment(Company newCompany, User user, DocDelivery docDelivery, DocDeliveryAttachment attachment, boolean toCopy) {
		int companyKey = newCompany.getCompanyKey();
		docDeliveryDao.updateDocDeliveryAttachment(companyKey, attachment.getAttachObjKey(), attachment.getRootObjKey(), attachment.getParentObjKey(),
				attachment.getCreatedBy(), attachment.getFileSize(), attachment.getSummary(), attachment.getAppLongData(), attachment.getAppShortData(), "Y");
		if (!toCopy) {
			new File(companyIF.getDocDeliveryFileDir(newCompany), Integer.toString(attachment.getAttachObjKey())).delete();
		}
		docDeliveryDao.createDocDeliveryModLog(companyKey, genDocDeliveryKey(), docDelivery.getDocDeliveryKey(), user.getUserKey(),
				user.getResourceBundle().getString("wm.label.attachment_deleted") + ": " + attachment.getAppLongData());
		updateDocDeliveryAttachmentsField(getDocDeliveryByDocDeliveryKey(companyKey, docDelivery.getDocDeliveryKey()));
	}

	@Override
	public void docDeliveryAttachmentDataCheck(Company newCompany, User user, int projectKey, int docDeliveryKey, int attachmentKey, boolean checkedLocked,
			VirtualSession session, WebContext wc) throws AccessViolationServerException, ServerException {
		// The checks run in this order, each with its own exception: delivery found and attachment
		// not deleted, then access, then the lock.
		DocDelivery docDelivery = getDocDeliveryByDocDeliveryKey(newCompany.getCompanyKey(), docDeliveryKey);
		DocDeliveryAttachment attachment = loadDocDeliveryAttachment(newCompany.getCompanyKey(), projectKey, docDeliveryKey, attachmentKey);
		// The attach pages check before any attachment exists (keys 0 and 1): only a deleted one is refused.
		if (docDelivery == null || attachment != null && attachment.isDeleted()) {
			throw new ServerException("msg.error.attachment_not_found");
		}
		if (!user.isAdmin() && !docDelivery.inAccessList(user)) {
			throw new AccessViolationServerException("msg.error.access_denied");
		}
		// With checkedLocked, an attachment locked by someone else is refused even for an admin,
		// unlike in unlockDocDeliveryAttachment.
		if (checkedLocked && attachment != null && attachment.isLocked() && !String.valueOf(user.getUserKey()).equals(attachment.getLockedBy())) {
			throw new AccessViolationServerException("msg.error.attachment_locked_by_other");
		}
		// Reached only when every check passes; attachment may still be null here.
		wc.put("docDelivery", docDelivery);
		wc.put("attachment", attachment);
	}

	/**
	 * Same access rule as the other checks: admin, or in the access list.
	 */
	@Deprecated
	@Override
	public boolean docDeliveryAttachmentAccessRightCheck(int companyKey, ProjectPath projectPath, User user, DocDelivery docDelivery) {
		return user.isAdmin() || docDelivery.inAccessList(user);
	}

	/**
	 * Mod log keys, and the keys of attachments made by copy or import, come from this;
	 * createDocDeliveryByType uses it for the delivery key too.
	 */
	@Override
	public int genDocDeliveryKey() {
		return genKey.genKey("doc_delivery_key");
	}

	@Override
	public String getSearchIndexData(DocDelivery docDelivery, CtuResourceBundle rb, OBSRoot<?> obsRoot) {
		return String.join(" ", docDelivery.getSearchIndexData(), getSpeedLabel(docDelivery.getSpeed(), rb),
				getSecretLevelLabel(docDelivery.getClassification(), rb), getStateLabel(docDelivery.getState(), rb)).trim();
	}

	/**
	 * Drops the last extension: "a.b.pdf" gives "a.b". A name with no dot, or whose only dot is
	 * the first character (".env"), is kept whole.
	 */
	@Override
	public String getSummaryFileName(UploadedFile uploadFile) {
		String name = uploadFile.getOriginalFileName();
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(0, dot) : name;
	}

	/**
	 * Runs one process action after canRunProcess. The target state instance is read from the
	 * transition instance of actionId, and the result of TaskFlowIF.executeProcessAction is
	 * returned unchanged. Type "I" marks the delivery as inbound for the check.
	 */
	@Transactional
	@TransRetry
	@Override
	public int executeDocDeliveryProcess(Company newCompany, User user, @Nullable Project newProj, DocDelivery docDelivery, int actionId, int processInstId,
			int taskId) throws ServerException, ValidationException {
		if (!canRunProcess(docDelivery, newCompany, user, TYPE_IN.equals(docDelivery.getType()))) {
			throw new ValidationException("msg.error.access_denied");
		}
		return taskFlowIF.executeProcessAction(new FormSetting<>(), newCompany, user, newProj, docDelivery, taskId, processInstId,
				taskFlowIF.loadStateTransitionInstance(newCompany.getCompanyKey(), actionId).getStateInstance2Key());
	}

	/**
	 * Form-driven overload: action_id defaults to 0, the two instance keys default to the
	 * delivery's own, and a positive result means success. Any ServerException or
	 * ValidationException is logged and gives false.
	 */
	@Override
	public boolean executeDocDeliveryProcess(Company newCompany, User user, DocDelivery docDelivery, FormSetting<?> formSetting) {
		try {
			return executeDocDeliveryProcess(newCompany, user, null, docDelivery, formSetting.getInt("action_id", 0),
					formSetting.getInt("process_instance_key", docDelivery.getProcessInstanceKey()), formSetting.getInt("state_instance_key", docDelivery.getStateInstanceKey())) > 0;
		} catch (ServerException | ValidationException e) {
			_cat.warn("fail to execute process of doc delivery " + docDelivery.getDocDeliveryKey(), e);
			return false;
		}
	}

	/**
	 * One blank progenitor name is enough: a single message, the field marked, then the exception.
	 */
	@Override
	public void checkBlankInProgenitor(User user, FormSetting<?> formSetting) throws ValidationException {
		ValidationException ve = new ValidationException();
		for (String name : formSetting.getStrings("progenitor")) {
			if (name == null || name.trim().isEmpty()) {
				ve.addMessage("msg.error.blank_in_progenitor");
				formSetting.markLabel("progenitor");
				break;
			}
		}
		if (ve.hasMessage()) {
			throw ve;
		}
	}

	/**
	 * Creates an outbound record under the given key. A missing subject throws at once, bad dates
	 * throw from validateDates, and the serial number comes from the project's outbound counter.
	 */
	@Transactional
	@TransRetry
	@Override
	public void createDocDeliveryOut(Company company, int projectKey, int docDeliveryKey, User user, FormSetting<?> fs, List<UploadedFile> fileList,
			int messageLevel, ValidationException verror) throws ValidationException {
		if (fs.getValue("subject").trim().isEmpty()) {
			verror.addMessage("msg.error.subject_required");
			fs.markLabel("subject");
			throw verror;
		}
		validateDates(fs, verror);
		int companyKey = company.getCompanyKey();
		// The project company id is kept only for a project delivery; with projectKey 0 it is 0
		// whatever messageLevel holds.
		int projCompanyId = projectKey == 0 ? 0 : messageLevel;
		String serialNumber = getNextFormattedSerialNumber(companyKey, projectKey, false);
		String state = fs.getValue("state");
		// With the delivery process on, a record outside any project starts in state 5, which
		// STATE_LABELS names outbound editing, ignoring the form's state.
		if (company.isDocDeliveryProcessSupported() && projectKey == 0) {
			state = "5";
		}
		// The arguments are positional and must follow the DAO's column order. "" and 0 fill the
		// columns an outbound form does not have, dates pass through dateValue (0 when blank), and
		// the attachments column gets the uploaded files' names.
		docDeliveryDao.createDocDelivery(companyKey, projectKey, docDeliveryKey, fs.getInt("delivery_proj_key", 0), TYPE_OUT, user.getUserKey(), serialNumber,
				fs.getValue("speed"), fs.getValue("classification"), fs.getValue("subject"), fs.getValue("description"), fs.getValue("issued_to_names"),
				fs.getValue("issued_cc_names"), fs.getValue("authorized_to"), fs.getValue("contact_person"), fs.getValue("contact_phone"),
				fs.getValue("contact_fax"), fs.getValue("contact_email"), state, user.getUserName(), "", dateValue(fs, "issued_at"), "",
				fs.getValue("delivery"), fs.getValue("issuing_id").trim(), fs.getValue("recipient"), fs.getValue("receiving_id").trim(), "", "",
				dateValue(fs, "due_to"), fs.getValue("note"), "", "N", fileNames(fileList), fs.getValue("issuer"), fs.getValue("signature"),
				fs.getValue("ref_unit"), fs.getValue("co_unit"), fs.getValue("accessed_by_org_staffs_flag"), fs.getValue("user_group_access_list"),
				fs.getValue("org_access_list"), fs.getValue("issuer_address"), fs.getValue("recipient_postcode"), fs.getValue("recipient_address"),
				fs.getValue("department_title"), fs.getValue("doc_summary"), fs.getValue("has_attachment_in_ori_copy", "Y"),
				fs.getValue("has_attachment_in_copy", "Y"), fs.getInt("doc_type", 1), fs.getInt("doc_type_code", 2), projCompanyId, "", "",
				fs.getValue("doc_word_auto_gen", "N"), fs.getValue("doc_code_auto_gen", "N"), "", "", 0);
		// Messages already in the caller's verror still make the call throw, after the record, log
		// and index have been written.
		afterCreate(company, user, docDeliveryKey);
		if (verror.hasMessage()) {
			throw verror;
		}
	}

	/**
	 * Inbound counterpart of createDocDeliveryOut, with the same checks and order, the inbound
	 * counter and the form's inbound field names.
	 */
	@Transactional
	@TransRetry
	@Override
	public void createDocDeliveryIn(Company company, int projectKey, int docDeliveryKey, User user, FormSetting<?> fs, List<UploadedFile> fileList,
			int messageLevel, ValidationException verror) throws ValidationException {
		if (fs.getValue("subject").trim().isEmpty()) {
			verror.addMessage("msg.error.subject_required");
			fs.markLabel("subject");
			throw verror;
		}
		validateDates(fs, verror);
		int companyKey = company.getCompanyKey();
		int projCompanyId = projectKey == 0 ? 0 : messageLevel;
		String serialNumber = getNextFormattedSerialNumber(companyKey, projectKey, true);
		String state = fs.getValue("delivery_state");
		// With the delivery process on, a record outside any project starts in state 3, which
		// STATE_LABELS names inbound received.
		if (company.isDocDeliveryProcessSupported() && projectKey == 0) {
			state = "3";
		}
		// progenitor may be multi-valued and is joined with commas. doc_type_code defaults to -1
		// here against 2 for outbound, and received_at is the last argument.
		docDeliveryDao.createDocDelivery(companyKey, projectKey, docDeliveryKey, fs.getInt("delivery_proj_key", 0), TYPE_IN, user.getUserKey(), serialNumber,
				fs.getValue("emergency_level"), fs.getValue("secret_level"), fs.getValue("subject"), fs.getValue("description"),
				String.join(",", fs.getStrings("progenitor")), fs.getValue("duplicate"), fs.getValue("authorized_to"), "", "", "", "", state,
				fs.getValue("issued_by"), fs.getValue("issued_by_org"), dateValue(fs, "issued_at"), fs.getValue("in_charge_org"),
				fs.getValue("how_to_delivery"), fs.getValue("issuing_id").trim(), "", "", "", fs.getValue("ori_issuing_id").trim(), dateValue(fs, "due_to"),
				fs.getValue("note"), "", "N", fileNames(fileList), fs.getValue("issuer"), fs.getValue("signature"), fs.getValue("ref_unit"),
				fs.getValue("co_unit"), fs.getValue("accessed_by_org_staffs_flag"), fs.getValue("user_group_access_list"), fs.getValue("org_access_list"),
				fs.getValue("issuer_address"), fs.getValue("recipient_postcode"), fs.getValue("recipient_address"), "", fs.getValue("doc_summary"),
				fs.getValue("has_attachment_in_ori_copy", "Y"), fs.getValue("has_attachment_in_copy", "Y"), fs.getInt("doc_type", 1),
				fs.getInt("doc_type_code", -1), projCompanyId, "", "", "N", "N", "", "", dateValue(fs, "received_at"));
		afterCreate(company, user, docDeliveryKey);
		if (verror.hasMessage()) {
			throw verror;
		}
	}

	/**
	 * Logs the creation and reloads the stored row, so the index sees the serial number and every
	 * saved value. It then stores the search text on the row and indexes it with today as both
	 * dates.
	 */
	private void afterCreate(Company company, User user, int docDeliveryKey) {
		int companyKey = company.getCompanyKey();
		docDeliveryDao.createDocDeliveryModLog(companyKey, genDocDeliveryKey(), docDeliveryKey, user.getUserKey(),
				user.getResourceBundle().getString("wm.label.object_created"));
		DocDelivery docDelivery = getDocDeliveryByDocDeliveryKey(companyKey, docDeliveryKey);
		docDelivery.setAttributeData(getSearchIndexData(docDelivery, user.getResourceBundle(), null));
		CtuDate today = new CtuDate();
		today.setToToday();
		searchIF.createSearchIndex(company, SEARCH_TYPE, docDelivery, today.getYYYYMMDD(), today.getYYYYMMDD());
	}

	/**
	 * The form's dates (issued_at, due_to, received_at) checked as the other services check a date before
	 * they make a CtuDate of it: a date in another form ("12/9/2026") is refused with the code's date message.
	 */
	private static void validateDates(FormSetting<?> fs, ValidationException verror) throws ValidationException {
		boolean valid = true;
		for (String name : new String[] {"issued_at", "due_to", "received_at"}) {
			// &= does not short-circuit, so every date field is checked and each bad one gets its
			// own message before the single throw.
			valid &= BasicValidation.validateDate(fs, name, true, verror);
		}
		if (!valid) {
			throw verror;
		}
	}

	/**
	 * Blank gives 0, which stands for no date, as computeAlarm's dueTo <= 0 test shows; otherwise
	 * CtuDate parses the text and its yyyymmdd number is stored.
	 */
	private static int dateValue(FormSetting<?> fs, String name) {
		String value = fs.getValue(name).trim();
		return value.isEmpty() ? 0 : new CtuDate(value).getYYYYMMDD();
	}

	/**
	 * Names are joined by commas; a null list, as createDocDeliveryByType passes, gives "".
	 */
	private static String fileNames(List<UploadedFile> fileList) {
		return fileList == null ? "" : fileList.stream().map(UploadedFile::getOriginalFileName).collect(Collectors.joining(","));
	}

	@Transactional
	@TransRetry
	@Override
	public void updateDocDeliveryAttachmentsField(DocDelivery docDelivery) {
		List<DocDeliveryAttachment> attachments = docDeliveryDao.loadDocDeliveryAttachments(docDelivery.getCompanyKey(), docDelivery.getProjObjKey(),
				docDelivery.getDocDeliveryKey());
		docDeliveryDao.updateDocDeliveryAttachmentsField(docDelivery.getCompanyKey(), docDelivery.getProjObjKey(), docDelivery.getDocDeliveryKey(),
				attachmentNames(attachments));
	}

	@Transactional
	@TransRetry
	@Override
	public void createDownloadAttachmentModLog(Company company, User user, int docDeliveryKey, DocDeliveryAttachment atta) {
		// The caller (DocDeliveryWIF's download) passes the delivery's key.
		docDeliveryDao.createDocDeliveryModLog(company.getCompanyKey(), genDocDeliveryKey(), docDeliveryKey, user.getUserKey(),
				user.getResourceBundle().getString("wm.label.attachment_downloaded") + ": " + atta.getAppLongData());
	}

	/**
	 * Each label method maps a stored code through one of the maps below and returns its bundle
	 * text.
	 */
	@Override
	public String getSpeedLabel(String speed, CtuResourceBundle rs) {
		return label(SPEED_LABELS, speed, rs);
	}

	@Override
	public String getSecretLevelLabel(String secretLevel, CtuResourceBundle rs) {
		return label(SECRET_LEVEL_LABELS, secretLevel, rs);
	}

	@Override
	public String getStateLabel(String stateKey, CtuResourceBundle rs) {
		return label(STATE_LABELS, stateKey, rs);
	}

	@Override
	public String getDeliveryLabel(String deliveryKey, CtuResourceBundle rs) {
		return label(DELIVERY_LABELS, deliveryKey, rs);
	}

	/** The urgencies 0-2 and classifications 0-3 as the parsers name them. */
	private static final Map<String, String> SPEED_LABELS = Map.of("0", "wm.label.doc_delivery_emergency_level_ordinary",
			"1", "wm.label.doc_delivery_emergency_level_urgency", "2", "wm.label.doc_delivery_emergency_level_emergency");
	private static final Map<String, String> SECRET_LEVEL_LABELS = Map.of("0", "wm.label.doc_delivery_secret_level_slight",
			"1", "wm.label.doc_delivery_secret_level_secret", "2", "wm.label.doc_delivery_secret_level_extreme",
			"3", "wm.label.doc_delivery_secret_level_absolute");

	/** The states' words as the parsers and the list export name them: outbound 1, 2, 5-8, inbound 3, 4, 9. */
	private static final Map<String, String> STATE_LABELS = Map.of("1", "wm.label.doc_delivery_outbound_state_waiting",
			"2", "wm.label.doc_delivery_outbound_state_sent", "5", "wm.label.doc_delivery_outbound_state_editing",
			"6", "wm.label.doc_delivery_outbound_state_system_confirmed", "7", "wm.label.doc_delivery_outbound_state_receiver_confirmed",
			"8", "wm.label.doc_delivery_outbound_state_receiver_rejected", "3", "wm.label.doc_delivery_inbound_state_received",
			"4", "wm.label.doc_delivery_inbound_state_closed", "9", "wm.label.doc_delivery_inbound_state_authorize");

	/** The delivery ways 0-5 as the parsers name them. */
	private static final Map<String, String> DELIVERY_LABELS = Map.of("0", "wm.label.doc_delivery_by_mail", "1", "wm.label.doc_delivery_by_email",
			"2", "wm.label.doc_delivery_by_fax", "3", "wm.label.doc_delivery_by_delivery", "4", "wm.label.doc_delivery_in_person",
			"5", "wm.label.doc_delivery_e_doc");

	/**
	 * A null key, or one missing from the map, gives "" rather than an error, so reports and
	 * exports show a blank for an unknown code.
	 */
	private static String label(Map<String, String> keys, String key, CtuResourceBundle rs) {
		return key == null || !keys.containsKey(key) ? "" : rs.getString(keys.get(key));
	}

	/**
	 * Department key to name, in the order the departments load. A repeated key keeps the later
	 * name, and a failed load gives an empty map.
	 */
	@Override
	public Map<Integer, String> getDepartmentTitleExtMapping(Company company) {
		Map<Integer, String> mapping = new LinkedHashMap<>();
		for (Department d : departments(company)) {
			mapping.put(d.getOrgObjKey(), d.getName());
		}
		return mapping;
	}

	/**
	 * Saves the form over an outbound record. Fields the form may omit (delivery project, state,
	 * doc type and code) fall back to the stored values. Fields the outbound form never edits,
	 * such as creator, serial number and original issuing ID, are passed from the record.
	 */
	@Transactional
	@TransRetry
	@Override
	public void updateDocDeliveryOut(Company company, DocDelivery out, User user, FormSetting<?> fs, List<UploadedFile> fileList, ValidationException verror)
			throws ValidationException {
		validateDates(fs, verror);
		docDeliveryDao.updateDocDelivery(company.getCompanyKey(), out.getProjObjKey(), out.getDocDeliveryKey(), fs.getInt("delivery_proj_key", out.getRelatedProjObjKey()),
				TYPE_OUT, out.getCreatedBy(), out.getSerialNumber(), fs.getValue("speed"), fs.getValue("classification"), fs.getValue("subject"),
				fs.getValue("description"), fs.getValue("issued_to_names"), fs.getValue("issued_cc_names"), fs.getValue("authorized_to"),
				fs.getValue("contact_person"), fs.getValue("contact_phone"), fs.getValue("contact_fax"), fs.getValue("contact_email"),
				fs.getValue("state", out.getState()), out.getIssuedBy(), out.getIssuedByOrg(), dateValue(fs, "issued_at"), out.getInChargeOrg(),
				fs.getValue("delivery"), fs.getValue("issuing_id").trim(), fs.getValue("recipient"), fs.getValue("receiving_id").trim(),
				out.getReplyingID(), out.getOriIssuingID(), out.getReceivedAtByRecipient(), dateValue(fs, "due_to"), fs.getValue("note"),
				out.getKnowledgeObjKeys(), out.getIsAbandonedFlag(), out.getAttachments(), fs.getValue("issuer"), fs.getValue("signature"),
				fs.getValue("ref_unit"), fs.getValue("co_unit"), fs.getValue("accessed_by_org_staffs_flag"), fs.getValue("user_group_access_list"),
				fs.getValue("org_access_list"), fs.getValue("issuer_address"), fs.getValue("recipient_postcode"), fs.getValue("recipient_address"),
				fs.getValue("department_title"), fs.getValue("doc_summary"), fs.getValue("has_attachment_in_ori_copy", "Y"),
				fs.getValue("has_attachment_in_copy", "Y"), fs.getInt("doc_type", out.getDocType()), fs.getInt("doc_type_code", out.getDocTypeCode()),
				out.getOrgId(), out.getProgenitorStatus(), out.getRecipientOrgName(), out.getReceivedAt());
		// Recipients are rebuilt from a reloaded record so they follow the to and cc names just
		// saved; afterUpdate runs first and writes the log and index.
		afterUpdate(company, user, out);
		updateReceptors(company, getDocDeliveryByDocDeliveryKey(company.getCompanyKey(), out.getDocDeliveryKey()));
		if (verror.hasMessage()) {
			throw verror;
		}
	}

	@Transactional
	@TransRetry
	@Override
	public void updateDocDeliveryIn(Company company, DocDelivery in, User user, FormSetting<?> fs, List<UploadedFile> fileList, ValidationException verror)
			throws ValidationException {
		// Inbound update through the DAO method without the org id; unlike the outbound update it
		// does not rebuild recipients.
		validateDates(fs, verror);
		docDeliveryDao.updateDocDeliveryInWithoutOrgId(company.getCompanyKey(), in.getProjObjKey(), in.getDocDeliveryKey(),
				fs.getInt("delivery_proj_key", in.getRelatedProjObjKey()), TYPE_IN, in.getCreatedBy(), in.getSerialNumber(), fs.getValue("emergency_level"),
				fs.getValue("secret_level"), fs.getValue("subject"), fs.getValue("description"), String.join(",", fs.getStrings("progenitor")),
				fs.getValue("duplicate"), fs.getValue("authorized_to"), in.getContactPerson(), in.getContactPhone(), in.getContactFax(),
				in.getContactEmail(), fs.getValue("delivery_state", in.getState()), fs.getValue("issued_by"), fs.getValue("issued_by_org"),
				dateValue(fs, "issued_at"), fs.getValue("in_charge_org"), fs.getValue("how_to_delivery"), fs.getValue("issuing_id").trim(),
				in.getRecipient(), in.getReceivingID(), in.getReplyingID(), fs.getValue("ori_issuing_id").trim(), in.getReceivedAtByRecipient(),
				dateValue(fs, "due_to"), fs.getValue("note"), in.getKnowledgeObjKeys(), in.getIsAbandonedFlag(), in.getAttachments(),
				fs.getValue("issuer"), fs.getValue("signature"), fs.getValue("ref_unit"), fs.getValue("co_unit"), fs.getValue("accessed_by_org_staffs_flag"),
				fs.getValue("user_group_access_list"), fs.getValue("org_access_list"), fs.getValue("issuer_address"), fs.getValue("recipient_postcode"),
				fs.getValue("recipient_address"), in.getDepartmentTitleExt(), fs.getValue("doc_summary"), fs.getValue("has_attachment_in_ori_copy", "Y"),
				fs.getValue("has_attachment_in_copy", "Y"), fs.getInt("doc_type", in.getDocType()), fs.getInt("doc_type_code", in.getDocTypeCode()),
				in.getProgenitorStatus(), dateValue(fs, "received_at"));
		afterUpdate(company, user, in);
		if (verror.hasMessage()) {
			throw verror;
		}
	}

	/**
	 * Logs the change, reloads the record and recomputes its attachments column. It then replaces
	 * the search entry by deleting it and indexing the reloaded record with today as both dates.
	 */
	private void afterUpdate(Company company, User user, DocDelivery docDelivery) {
		createDocDeliveryModLog(docDelivery, user, user.getResourceBundle().getString("wm.label.object_modified"));
		DocDelivery updated = getDocDeliveryByDocDeliveryKey(company.getCompanyKey(), docDelivery.getDocDeliveryKey());
		updateDocDeliveryAttachmentsField(updated);
		searchIF.deleteSearchIndex(company, updated.getDocDeliveryKey(), SEARCH_TYPE);
		updated.setAttributeData(getSearchIndexData(updated, user.getResourceBundle(), null));
		CtuDate today = new CtuDate();
		today.setToToday();
		searchIF.createSearchIndex(company, SEARCH_TYPE, updated, today.getYYYYMMDD(), today.getYYYYMMDD());
	}

	/**
	 * Clears selectedObs, then adds each trimmed non-blank key: " 12, ,7" gives [12, 7], and null
	 * leaves the list empty.
	 */
	@Override
	public void ctrlObsCheckBox(int attrFrom, List<String> selectedObs, String obsSelected) {
		selectedObs.clear();
		if (obsSelected != null) {
			Arrays.stream(obsSelected.split(",")).map(String::trim).filter(s -> !s.isEmpty()).forEach(selectedObs::add);
		}
	}

	/**
	 * Keeps, in selection order, each key that parses as an int and names a node of root, and adds
	 * that key to queryOBSKey, which is appended to rather than cleared. A key that is not a
	 * number is logged at debug level and skipped.
	 */
	@Override
	public List<TreeNode> getShowObsTree(TreeRoot root, List<String> selectedObs, List<String> queryOBSKey, int query_type, int projKey) {
		List<TreeNode> nodes = new ArrayList<>();
		for (String key : selectedObs) {
			try {
				TreeNode node = root.getTreeNode(Integer.parseInt(key));
				if (node != null) {
					nodes.add(node);
					queryOBSKey.add(key);
				}
			} catch (NumberFormatException e) {
				_cat.debug("skip obs key " + key);
			}
		}
		return nodes;
	}

	/**
	 * Copies the chosen attachments to new keys. Each file is copied under its new key in the
	 * company folder, a new row is made with the source's root key, size, name and file info, and
	 * an UploadedFile for the copy is returned. A null key list gives an empty list.
	 */
	@Transactional
	@TransRetry
	@Override
	public List<UploadedFile> copyExtraAttachments(Company company, User user, int fromDocKey, int toProjectKey, List<Integer> selectedAttachmentKeys,
			boolean copyAfterCancel) throws IOException {
		List<UploadedFile> files = new ArrayList<>();
		if (selectedAttachmentKeys == null) {
			return files;
		}
		String dir = companyIF.getDocDeliveryFileDir(company);
		for (int attachmentKey : selectedAttachmentKeys) {
			DocDeliveryAttachment source = docDeliveryDao.loadDocDeliveryAttachment(company.getCompanyKey(), attachmentKey);
			// Missing sources are skipped, and so are deleted ones unless copyAfterCancel.
			if (source == null || (source.isDeleted() && !copyAfterCancel)) {
				continue;
			}
			int newKey = genDocDeliveryKey();
			File target = new File(dir, Integer.toString(newKey));
			// REPLACE_EXISTING overwrites any file already under the fresh key; a missing source
			// file throws IOException and ends the copy.
			Files.copy(new File(dir, Integer.toString(attachmentKey)).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
			docDeliveryDao.createDocDeliveryAttachment(company.getCompanyKey(), newKey, source.getRootObjKey(), toProjectKey, user.getUserKey(),
					source.getFileSize(), source.getAppLongData(), source.getAppShortData());
			// The UploadedFile gets the second ';'-separated token of the stored file info,
			// "extra_attachments" and the stored name.
			files.add(new UploadedFile(target, CtuUtil.makeTokens(source.getAppShortData(), ";").get(1), "extra_attachments", source.getAppLongData()));
		}
		return files;
	}

	/**
	 * No due day (0 or below) means no alarm. Otherwise there is one alarm at time 0 on the due
	 * day, of the inbound alarm type whatever the delivery's type.
	 */
	@Override
	public Alarm computeAlarm(Company newCompany, DocDelivery docDelivery) throws ServerException {
		if (docDelivery.getDueTo() <= 0) {
			return null;
		}
		return new Alarm(newCompany.getCompanyKey(), AppConstants.ALARM_TYPE_DOC_DELIVERY_IN, docDelivery.getDocDeliveryKey(), 0, 0, newCompany.getCompanyId(),
				newCompany.getDomainId(), docDelivery.getDueTo(), 0, 0);
	}

	/**
	 * Returns the collection text ("" for null) followed by seven values, each read from the form
	 * key docType plus a $ field name and preceded by DESC_SPLIT. With coll "c" and docType "in"
	 * it starts "c" + DESC_SPLIT + the value of "in$deliverySpeed".
	 */
	@Override
	public String encodeDocDeliveryDescription(FormSetting<?> fs, String coll, String docType) {
		String[] fields = { "$deliverySpeed", "$correlativeProject", "$deliveryCode", "$deliveryTitle", "$secretLevel", "$deliverySync", "$deliveryOfficial" };
		StringBuilder sb = new StringBuilder(coll == null ? "" : coll);
		for (String f : fields) {
			sb.append(DESC_SPLIT).append(fs.getValue(docType + f));
		}
		return sb.toString();
	}

	@Override
	public List<DocDelivery> getDocDeliveriesByDocDeliveryType(int companyKey, int projectKey, String docDeliveryType) {
		return docDeliveryDao.loadDocDeliveriesByType(companyKey, projectKey, docDeliveryType);
	}

	@Override
	public List<DocDelivery> getDocDeliveriesByCompanyKey(int companyKey) {
		return docDeliveryDao.loadDocDeliveriesByCompanyKey(companyKey);
	}

	@Override
	public List<DocDelivery> getDocDeliveriesBySerialNumber(int companyKey, int projectKey, boolean includeIn, String serialNumber) {
		// Outbound matches come first and inbound ones follow, so importBulkAttachmentFromExcel,
		// which takes the first match, prefers an outbound record.
		List<DocDelivery> result = new ArrayList<>(docDeliveryDao.loadDocDeliveriesBySerialNumber(companyKey, projectKey, TYPE_OUT, serialNumber));
		if (includeIn) {
			result.addAll(docDeliveryDao.loadDocDeliveriesBySerialNumber(companyKey, projectKey, TYPE_IN, serialNumber));
		}
		return result;
	}

	@Override
	public List<DocDelivery> getDocDeliveriesByIssuingId(Company company, int projectKey, boolean includeIn, String issuingId, int docDeliveryKey) {
		List<DocDelivery> result = new ArrayList<>(docDeliveryDao.loadDocDeliveriesByIssuingId(company.getCompanyKey(), projectKey, TYPE_OUT, issuingId, 0, true));
		if (includeIn) {
			result.addAll(docDeliveryDao.loadDocDeliveriesByIssuingId(company.getCompanyKey(), projectKey, TYPE_IN, issuingId, 0, true));
		}
		// The record being checked is dropped so it does not count as its own duplicate.
		result.removeIf(d -> d.getDocDeliveryKey() == docDeliveryKey);
		return result;
	}

	/**
	 * Creates a record from another page's form: company from the user, a fresh key, type "I" for
	 * inbound and anything else for outbound, no files and messageLevel 0. A validation failure is
	 * logged and returns without putting doc_delivery_key into the form, so the caller can tell
	 * success by that key.
	 */
	@Transactional
	@TransRetry
	@Override
	public void createDocDeliveryByType(int projectKey, int taskKey, User user, String fromPage, FormSetting<?> formSetting) {
		Company company = companyIF.findCompany(user.getCompanyKey());
		int docDeliveryKey = genDocDeliveryKey();
		try {
			if (TYPE_IN.equals(formSetting.getValue("type"))) {
				createDocDeliveryIn(company, projectKey, docDeliveryKey, user, formSetting, null, 0, new ValidationException());
			} else {
				createDocDeliveryOut(company, projectKey, docDeliveryKey, user, formSetting, null, 0, new ValidationException());
			}
		} catch (ValidationException e) {
			_cat.warn("fail to create doc delivery from " + fromPage + " for task " + taskKey);
			return;
		}
		formSetting.put("doc_delivery_key", String.valueOf(docDeliveryKey));
	}

	@Transactional
	@TransRetry
	@Override
	public void updateDocDeliveriesAccessList(int companyKey, int submiterOrgKey, String readonlyStructIds, String readonlyOrgIds, String readonlyUserIds,
			String obsSelected) {
		// Each non-blank comma-separated entry of obsSelected is parsed as an int and gets the
		// same read-only lists. An entry that is not a number throws NumberFormatException.
		for (String key : obsSelected.split(",")) {
			if (!key.trim().isEmpty()) {
				docDeliveryDao.updateDocDeliveryAccessList(companyKey, Integer.parseInt(key.trim()), readonlyUserIds, null, readonlyOrgIds,
						readonlyStructIds, String.valueOf(submiterOrgKey));
			}
		}
	}

	@Transactional
	@TransRetry
	@Override
	public int updateDocDeliveryState(int companyKey, int docDeliveryKey, String state) {
		return docDeliveryDao.updateDocDeliveryState(companyKey, docDeliveryKey, state);
	}

	@Transactional
	@TransRetry
	@Override
	public void updateDocDeliveryStateAndIssuedAt(int companyKey, int docDeliveryKey, String state, int issuedAt) {
		docDeliveryDao.updateDocDeliveryStateAndIssuedAt(companyKey, docDeliveryKey, state, issuedAt);
	}

	@Transactional
	@TransRetry
	@Override
	public void updateDocDeliveryProjObjKey(int companyKey, int docDeliveryKey, int projObjKey) {
		docDeliveryDao.updateDocDeliveryProjObjKey(companyKey, docDeliveryKey, projObjKey);
	}

	@Transactional
	@TransRetry
	@Override
	public void assignDocDelivery(Company company, User user, int projectKey, Set<Integer> docDeliveryKeys, String dealer) {
		// assign_doc_delivery passes the deliveries' type ("I" or "O") here: only a number names a project company
		int projCompanyId = dealer == null || !dealer.matches("\\d+") ? 0 : Integer.parseInt(dealer);
		// Each delivery gets its own assignment and an "assigned" log; dealer "12" gives project
		// company 12, and "I" gives 0.
		for (int key : docDeliveryKeys) {
			docDeliveryDao.assignDocDelivery(company.getCompanyKey(), key, projectKey, projCompanyId);
			docDeliveryDao.createDocDeliveryModLog(company.getCompanyKey(), genDocDeliveryKey(), key, user.getUserKey(),
					user.getResourceBundle().getString("wm.label.doc_delivery_assigned"));
		}
	}

	@Override
	public Map<Integer, DocDelivery> getDocDeliveryMapByObjKey(Collection<DocDelivery> docDeliveries) {
		// Keyed by object key in the collection's order; when two records share a key, the first
		// is kept.
		return docDeliveries.stream().collect(Collectors.toMap(DocDelivery::getObjKey, Function.identity(), (a, b) -> a, LinkedHashMap::new));
	}

	@Override
	public Map<Integer, DocDelivery> getDocDeliveryMapByObjKey(Company company) {
		return getDocDeliveryMapByObjKey(getDocDeliveriesByCompanyKey(company.getCompanyKey()));
	}

	/**
	 * Hands out the next serial of the year for the company and project. The sequence row is
	 * created on first use in a year, and the value read before the increase is the one used.
	 * Inbound and outbound keep separate counters in that row.
	 */
	@Transactional
	@TransRetry
	@Override
	public String getNextFormattedSerialNumber(int companyKey, int projectKey, boolean isDocIn) {
		// The year comes from the server's default calendar, not the company's time zone.
		int year = Calendar.getInstance().get(Calendar.YEAR);
		DocDeliveryKeySeq seq;
		try {
			seq = docDeliveryDao.loadDocDeliveryKeySeq(companyKey, projectKey, year);
		} catch (org.springframework.dao.EmptyResultDataAccessException e) {
			docDeliveryDao.createDocDeliverySeq(companyKey, projectKey, year);
			seq = docDeliveryDao.loadDocDeliveryKeySeq(companyKey, projectKey, year);
		}
		int next;
		if (isDocIn) {
			docDeliveryDao.increaseDocDeliverySeqIn(companyKey, projectKey, year);
			next = seq.getNextValueIn();
		} else {
			docDeliveryDao.increaseDocDeliverySeqOut(companyKey, projectKey, year);
			next = seq.getNextValueOut();
		}
		// Year followed by the counter padded to six digits, so counter 42 gives the year then
		// "000042". %06d is a minimum width, so a counter past 999999 prints all its digits.
		return String.format("%d%06d", year, next);
	}

	/**
	 * Builds one sheet: a header of bundle labels, then one row per delivery with serial number,
	 * issuing ID, subject, state label and issued day, the last written as a number. The caller
	 * writes and closes the workbook.
	 */
	@Override
	public Workbook createDocDeliveryXls(Company company, User user, List<DocDelivery> docDeliveries, FormSetting<?> formSetting) {
		CtuResourceBundle rb = user.getResourceBundle();
		Workbook wb = new XSSFWorkbook();
		Sheet sheet = wb.createSheet();
		String[] header = { "wm.label.serial_number", "wm.label.issuing_id", "wm.label.subject", "wm.label.state", "wm.label.issued_at" };
		Row head = sheet.createRow(0);
		for (int i = 0; i < header.length; i++) {
			head.createCell(i).setCellValue(rb.getString(header[i]));
		}
		int r = 1;
		for (DocDelivery d : docDeliveries) {
			Row row = sheet.createRow(r++);
			row.createCell(0).setCellValue(d.getSerialNumber());
			row.createCell(1).setCellValue(d.getIssuingID());
			row.createCell(2).setCellValue(d.getSubject());
			row.createCell(3).setCellValue(getStateLabel(d.getState(), rb));
			row.createCell(4).setCellValue(d.getIssuedAt());
		}
		return wb;
	}

	@Override
	public void convertTitleString(Company company, User user, FormSetting<?> formSetting, int projKey) {
		// Flattens the multi-valued progenitor field into one comma-joined value in the form.
		formSetting.put("progenitor", String.join(",", formSetting.getStrings("progenitor")));
	}

	@Override
	public void convertDocOutTitle(Company company, User user, FormSetting<?> formSetting, int projKey) {
		// Same for the to and cc names of an outbound form.
		formSetting.put("issued_to_names", String.join(",", formSetting.getStrings("issued_to_names")));
		formSetting.put("issued_cc_names", String.join(",", formSetting.getStrings("issued_cc_names")));
	}

	/**
	 * The code and label arrays are paired by index and must be the same length; writeSample
	 * writes both rows from them.
	 */
	@Override
	public String createSampleXls(Company company, User user, FormSetting<?> formSetting, int projKey) throws ServerException {
		return writeSample(company, user, "doc_in_sample.xlsx", "wm.label.doc_delivery.inbound",
				new String[] { "3010", "3004", "3011", "3003", "3022", "3018", "3019", "3013", "3005", "3021", "3020" },
				new String[] { "wm.label.doc_delivery.subject", "wm.label.doc_delivery_receive_number", "wm.label.doc_delivery_progenitor",
						"wm.label.doc_delivery.receive_date", "wm.label.doc_delivery.issue_date", "wm.label.doc_delivery.dead_line", "wm.label.states",
						"wm.label.in_doc_delivery_send_type", "wm.label.doc_delivery_emergency_level", "wm.label.desc", "wm.label.note" });
	}

	@Override
	public String createSampleXlsDocOut(Company company, User user, FormSetting<?> formSetting, int projKey) throws ServerException {
		return writeSample(company, user, "doc_out_sample.xlsx", "wm.label.doc_delivery.outbound",
				new String[] { "4017", "4010", "4009", "4018", "4019", "4021", "4022", "4012", "4025", "4024" },
				new String[] { "wm.label.doc_delivery_send_summary", "wm.label.doc_delivery_send_number", "wm.label.doc_delivery.send_date",
						"wm.label.doc_delivery_progenitor", "wm.label.doc_delivery_duplicate", "wm.label.doc_delivery_state",
						"wm.label.doc_delivery_how_to_send", "wm.label.doc_delivery_emergency_level", "wm.label.desc", "wm.label.note" });
	}

	/**
	 * A sample as DocInXlsParser and DocOutXlsParser read it: a title row, the row of column codes
	 * marked "(SN)", a row of their labels; the rows filled in below it are the data.
	 */
	private String writeSample(Company company, User user, String name, String title, String[] codes, String[] labels) throws ServerException {
		// Codes and labels start at column 1, and column 0 holds "(SN)" above an empty label cell.
		// An existing sample of that name is replaced and the path is returned. An I/O error
		// becomes a ServerException carrying its message.
		CtuResourceBundle rb = user.getResourceBundle();
		File file = new File(getCompanyDocDeliveryTempDir(company), name);
		file.getParentFile().mkdirs();
		try (Workbook wb = new XSSFWorkbook(); OutputStream out = new FileOutputStream(file)) {
			Sheet sheet = wb.createSheet();
			sheet.createRow(0).createCell(0).setCellValue(rb.getString(title));
			Row codeRow = sheet.createRow(1);
			Row labelRow = sheet.createRow(2);
			codeRow.createCell(0).setCellValue("(SN)");
			labelRow.createCell(0).setCellValue("");
			for (int i = 0; i < codes.length; i++) {
				codeRow.createCell(i + 1).setCellValue(codes[i]);
				labelRow.createCell(i + 1).setCellValue(rb.getString(labels[i]));
			}
			wb.write(out);
		} catch (IOException e) {
			throw new ServerException(e.getMessage());
		}
		return file.getPath();
	}

	@Override
	public void getDocInDataFromXls(Company company, User user, File fileInputStream, int projKey, int projCompanyId) throws ValidationException {
		// The parsed rows are copied into a TreeMap, so records are created in the natural order
		// of the parser's keys; the first ValidationException stops the rest.
		for (FormSetting<?> fs : new TreeMap<>(new DocInXlsParser(projKey, projCompanyId, fileInputStream, user.getResourceBundle(), company).getFsMap()).values()) {
			new DocInBatchCreate(fs).create(company, projKey, user, projCompanyId);
		}
	}

	@Override
	public void getDocOutDataFromXls(Company company, User user, File fileInputStream, int projKey, int projCompanyId) throws ValidationException {
		for (FormSetting<?> fs : new TreeMap<>(new DocOutXlsParser(company.getCompanyKey(), projKey, company.hasDocExchangeModule(), fileInputStream, user)
				.getFsMap()).values()) {
			// Same for outbound rows, created through DocOutBatchCreate.
			new DocOutBatchCreate(fs, company, user.getResourceBundle()).create(company.getCompanyKey(), projKey, user, projCompanyId);
		}
	}

	/**
	 * Reads the first sheet: row 0 gives the column names used as form keys, and rows 1 up to
	 * lastRowNum (or the sheet's last row) become one form each. Missing rows are skipped, and
	 * empty cells give "". Other cells are read with POI's toString, so a numeric 12 becomes
	 * "12.0". An I/O error becomes a ValidationException.
	 */
	private List<FormSetting<?>> readRows(File file, int lastRowNum) throws ValidationException {
		List<FormSetting<?>> rows = new ArrayList<>();
		try (Workbook wb = WorkbookFactory.create(file)) {
			Sheet sheet = wb.getSheetAt(0);
			Row head = sheet.getRow(0);
			for (int r = 1; r <= Math.min(lastRowNum, sheet.getLastRowNum()); r++) {
				Row row = sheet.getRow(r);
				if (row == null) {
					continue;
				}
				FormSetting<?> fs = new FormSetting<>();
				for (int c = 0; c < head.getLastCellNum(); c++) {
					fs.put(head.getCell(c).getStringCellValue(), row.getCell(c) == null ? "" : row.getCell(c).toString());
				}
				rows.add(fs);
			}
		} catch (IOException e) {
			throw new ValidationException("msg.error.xls_read_failed");
		}
		return rows;
	}

	@Override
	public String getCompanyDocDeliveryTempDir(Company company) {
		// The docDelivery folder under the company temp folder; writeSample and the PDF writer use
		// it.
		return companyIF.getTmpDir(company) + File.separator + "docDelivery";
	}

	/**
	 * Reads serial_number and file_path from each row of the uploaded sheet. It copies the file at
	 * that path under a new key into the company folder and attaches it to the first matching
	 * delivery. Rows with no match or no such file add a message and are skipped, and the messages
	 * are returned, not thrown.
	 */
	@Override
	public ValidationException importBulkAttachmentFromExcel(Company company, User user, int intClientKey, FormSetting formSetting, Boolean isIn,
			boolean hasImage) throws ValidationException, ServerException {
		ValidationException ve = new ValidationException();
		UploadedFile xls = fileIF.getUploadedFile(formSetting, "file", "xlsx");
		String dir = companyIF.getDocDeliveryFileDir(company);
		for (FormSetting<?> row : readRows(xls.getFile(), Integer.MAX_VALUE - 1)) {
			List<DocDelivery> found = getDocDeliveriesBySerialNumber(company.getCompanyKey(), intClientKey, Boolean.TRUE.equals(isIn),
					row.getValue("serial_number"));
			File source = new File(row.getValue("file_path"));
			if (found.isEmpty() || !source.isFile()) {
				ve.addMessage("msg.error.import_attachment_failed");
				continue;
			}
			int key = genDocDeliveryKey();
			try {
				// A copy failure ends the whole import with a ServerException.
				Files.copy(source.toPath(), new File(dir, Integer.toString(key)).toPath(), StandardCopyOption.REPLACE_EXISTING);
			} catch (IOException e) {
				throw new ServerException(e.getMessage());
			}
			DocDelivery d = found.get(0);
			docDeliveryDao.createDocDeliveryAttachment(company.getCompanyKey(), key, d.getProjObjKey(), d.getDocDeliveryKey(), user.getUserKey(),
					(int) source.length(), source.getName(), "");
			// Recomputes the attachments column so it lists the new file.
			updateDocDeliveryAttachmentsField(d);
		}
		return ve;
	}

	@Override
	public List<DocDelivery> loadDocDeliveryByObjKey(Company newCompany, User user, List<Integer> objKeys) {
		// Duplicate keys collapse in the LinkedHashSet; the rows are then filtered by access as in
		// queryDocDelivery.
		return getDocDeliveryByDocDeliveryKeys(newCompany.getCompanyKey(), new LinkedHashSet<>(objKeys)).stream()
				.filter(d -> user == null || user.isAdmin() || d.inAccessList(user)).collect(Collectors.toList());
	}

	/**
	 * Compares each record's state with state as text, so state 2 against stored "5" counts as a
	 * change. Every changed record adds a message headed by its serial number, and its key is
	 * returned.
	 */
	@Override
	public List<Integer> checkState(List<DocDelivery> docDeliveries, int state, String stateName, CtuResourceBundle rb, ValidationException verror) {
		List<Integer> keys = new ArrayList<>();
		for (DocDelivery d : docDeliveries) {
			if (!String.valueOf(state).equals(d.getState())) {
				verror.addMessage(d.getSerialNumber() + ": " + rb.getString("msg.error.doc_delivery_state_changed"));
				keys.add(d.getDocDeliveryKey());
			}
		}
		return keys;
	}

	@Override
	public int countOtherDocDeliveryWithIssuingId(int companyKey, int docDeliveryKey, String deliveryType, String issuingId) {
		// The caller (DocOutXlsParser) passes (company, delivery key, type, issuing id) as the DAO takes them.
		return docDeliveryDao.countOtherDocDeliveryWithIssuingId(companyKey, docDeliveryKey, deliveryType, issuingId);
	}

	@Override
	public int countOtherDocDeliveryWithIssuingIdAndProjCompanyId(int companyKey, int projectKey, int projCompanyKey, int docKey, String issuingId,
			String docDeliveryKey) {
		return docDeliveryDao.countOtherDocDeliveryWithIssuingIdAndProjCompanyId(companyKey, projectKey, projCompanyKey, docKey, issuingId, docDeliveryKey);
	}

	@Override
	public int countOtherDocDeliveryWithIssuingId(int companyKey, int projectKey, int docKey, String issuingId, String docDeliveryKey) {
		return docDeliveryDao.countOtherDocDeliveryWithIssuingId(companyKey, projectKey, docKey, issuingId, docDeliveryKey);
	}

	@Override
	public String getDocDeliveryDocumentId(int companyKey, int docKey) {
		return docDeliveryDao.getDocDeliveryDocumentId(companyKey, docKey);
	}

	/**
	 * The window starts daysBefore days before now in the server's time zone and reaches the DAO
	 * as a timestamp; daysBefore 0 means now.
	 */
	@Override
	public int getDocDeliveryInDaysByCompany(String docType, int companyKey, int daysBefore, String newState, Boolean isOut) {
		Calendar since = Calendar.getInstance();
		since.add(Calendar.DAY_OF_MONTH, -daysBefore);
		return docDeliveryDao.getDocDeliveryByCompanyKeyAndStateInDays(docType, companyKey, new Timestamp(since.getTimeInMillis()), newState, isOut);
	}

	@Override
	public String convertToOrgName(Company company, String dName) {
		// Finds the department whose id equals dName and returns its name; otherwise dName itself
		// comes back, a null dName included.
		return departments(company).stream().filter(d -> dName != null && dName.equals(d.getId())).map(Department::getName).findFirst().orElse(dName);
	}

	/**
	 * Rebuilds the recipients: all are removed, then one row is added for each to name and each cc
	 * name. Each row gets the org name from convertToOrgName, the delivery's postcode and address,
	 * and a flag set when a delivery center of that name exists.
	 */
	@Override
	public void parseToReceptors(Company company, DocDelivery docDelivery) {
		docDeliveryDao.removeDocDeliveryAllRecipient(company.getCompanyKey(), docDelivery.getDocDeliveryKey());
		addReceptors(company, docDelivery, docDelivery.getIssuedToNames(), false);
		addReceptors(company, docDelivery, docDelivery.getIssuedCcNames(), true);
	}

	private void addReceptors(Company company, DocDelivery docDelivery, String names, boolean cc) {
		for (String name : splitNames(names)) {
			docDeliveryDao.createDocDeliveryRecipient(company.getCompanyKey(), docDelivery.getDocDeliveryKey(), name, convertToOrgName(company, name),
					docDelivery.getRecipientPostcode(), docDelivery.getRecipientAddress(), cc, docDeliveryCenterDao.findDocDeliveryCenter(name) != null);
		}
	}

	/**
	 * Turns comma-separated text into trimmed, non-blank entries; null gives an empty list.
	 */
	private static List<String> splitNames(String names) {
		return names == null ? new ArrayList<>()
				: Arrays.stream(names.split(",")).map(String::trim).filter(s -> !s.isEmpty()).collect(Collectors.toList());
	}

	@Transactional
	@TransRetry
	@Override
	public void updateReceptors(Company company, DocDelivery docDelivery) {
		parseToReceptors(company, docDelivery);
	}

	/**
	 * Builds the pick tree. With includeOrg there is one node per department, holding the users
	 * whose org key equals its key; users of no listed department are left out. Without it the
	 * tree is a flat list of users. includeUser false gives departments with no children, or an
	 * empty tree. The root has no key or name set.
	 */
	@Override
	public DocDeliveryAuthTreeNode getCompanyUsers(Company company, boolean includeOrg, boolean includeUser) {
		DocDeliveryAuthTreeNode root = new DocDeliveryAuthTreeNode();
		List<DocDeliveryAuthTreeNode> children = new ArrayList<>();
		List<UserBrief> users = includeUser ? userIF.getActiveUserBriefsByCompany(company) : new ArrayList<>();
		if (includeOrg) {
			for (Department d : departments(company)) {
				DocDeliveryAuthTreeNode node = new DocDeliveryAuthTreeNode();
				node.setKey(String.valueOf(d.getOrgObjKey()));
				node.setName(d.getName());
				node.setDocDeliveryAuthTreeNodeChildrenNodes(userNodes(users.stream().filter(u -> u.getOrgKey() == d.getOrgObjKey()).collect(Collectors.toList())));
				children.add(node);
			}
		} else {
			children.addAll(userNodes(users));
		}
		root.setDocDeliveryAuthTreeNodeChildrenNodes(children);
		return root;
	}

	private static List<DocDeliveryAuthTreeNode> userNodes(List<UserBrief> users) {
		List<DocDeliveryAuthTreeNode> nodes = new ArrayList<>();
		for (UserBrief u : users) {
			DocDeliveryAuthTreeNode node = new DocDeliveryAuthTreeNode();
			node.setKey(String.valueOf(u.getUserKey()));
			node.setName(u.getUserName());
			nodes.add(node);
		}
		return nodes;
	}

	@Override
	public List<DocDeliveryUserPermission> loadDocDeliveryPremissionUserListByCompany(int companyKey, String extraWhere) {
		// extraWhere is passed to the DAO as is.
		return docDeliveryDao.loadDocDeliveryUserPremissionListByCompany(companyKey, extraWhere);
	}

	@Override
	public List<DocDeliveryOrgPermission> loadDocDeliveryPremissionOrgListByCompany(int companyKey, String extraWhere) {
		return docDeliveryDao.loadDocDeliveryOrgPremissionListByCompany(companyKey, extraWhere);
	}

	@Override
	public boolean isExtDirectedOrgInDocDeliveryPremissionOrgListByCompany(int companyKey, List<Integer> orgKeys, String type) {
		// A null or empty key list gives false without a DAO call; otherwise the result is true
		// when the DAO returns any match.
		return orgKeys != null && !orgKeys.isEmpty() && !docDeliveryDao.isExtDirectedOrgInDocDeliveryPremissionOrgListByCompany(companyKey, orgKeys, type).isEmpty();
	}

	@Transactional
	@TransRetry
	@Override
	public void updateDocDeliveryPremissionReadonlyListByCompany(int companyKey, String type, String userReadonlySettingString) {
		// "ORG" in any case updates the org list, and any other type updates the user list; the
		// keys are the trimmed, non-blank comma entries.
		List<String> keys = splitNames(userReadonlySettingString);
		if ("ORG".equalsIgnoreCase(type)) {
			docDeliveryDao.updateDocDeliveryOrgPremissionAuthorizedMemberListByCompany(companyKey, keys);
		} else {
			docDeliveryDao.updateDocDeliveryUserPremissionAuthorizedMemberListByCompany(companyKey, keys);
		}
	}

	@Transactional
	@TransRetry
	@Override
	public void createDocDeliveryModLog(DocDelivery docDelivery, User user, String remark) {
		// Each log gets a fresh key and is written on the delivery by the given user.
		docDeliveryDao.createDocDeliveryModLog(docDelivery.getCompanyKey(), genDocDeliveryKey(), docDelivery.getDocDeliveryKey(), user.getUserKey(), remark);
	}

	@Transactional
	@TransRetry
	@Override
	public void adoptProcessAndUpdateState(DocDelivery docDelivery, ProcessInstance processInstance, StateInstance stateInstance) {
		// The passed object is updated after the DAO call so the caller sees the new process and
		// state keys at once.
		docDeliveryDao.adoptActionProcess(docDelivery, processInstance.getProcessInstanceKey(), stateInstance.getStateInstanceKey());
		docDelivery.setProcessInstanceKey(processInstance.getProcessInstanceKey());
		docDelivery.setStateInstanceKey(stateInstance.getStateInstanceKey());
	}

	@Transactional
	@TransRetry
	@Override
	public void resetProcessAndUpdateState(DocDelivery docDelivery, User user) {
		// Clears the process and state keys, resets the attachments' after-workflow flag and logs
		// the reset.
		docDeliveryDao.adoptActionProcess(docDelivery, 0, 0);
		docDeliveryDao.resetDocDeliveryAttachmentIsAfterWorkflow(docDelivery.getDocDeliveryKey());
		createDocDeliveryModLog(docDelivery, user, user.getResourceBundle().getString("wm.label.process_reset"));
	}

	@Transactional
	@TransRetry
	@Override
	public void revokeProcessAndUpdateState(DocDelivery docDelivery, User user) {
		// Clears the process and state keys as a reset does, but keeps the attachments'
		// after-workflow flag.
		docDeliveryDao.adoptActionProcess(docDelivery, 0, 0);
		createDocDeliveryModLog(docDelivery, user, user.getResourceBundle().getString("wm.label.process_revoked"));
	}

	@Override
	public List<ProcessBase> loadDocDeliveryProcessList(Company company) {
		return taskFlowIF.loadCompanyProcesses(company, AppConstants.PROCESS_CATEGORY_KEY_ISSUE, "", "Y", false);
	}

	@Override
	public boolean isDocDeliveryProcessActivated(Company company) {
		// Active only when the company supports the process and at least one process is set up for
		// it.
		return company.isDocDeliveryProcessSupported() && !loadDocDeliveryProcessList(company).isEmpty();
	}

	@Override
	public boolean canEdit(DocDelivery docDelivery, Company company, User user, boolean isIn) {
		// A delivery not made yet (null, the add pages) is the user's own.
		return docDelivery == null || !docDelivery.isAbandoned() && (user.isAdmin() || docDelivery.getCreatedBy() == user.getUserKey() || docDelivery.inAccessList(user))
				&& (!isDocDeliveryProcessActivated(company) || docDelivery.getProcessInstanceKey() == 0);
	}

	@Override
	public boolean canChangeState(DocDelivery docDelivery, Company company, User user, boolean isIn) {
		return canEdit(docDelivery, company, user, isIn);
	}

	@Override
	public boolean canEditAttachment(DocDelivery docDelivery, Company company, User user, boolean isIn, DocDeliveryProjCompany projCompany) {
		// Project company members whose id matches the record's may edit attachments even when
		// canEdit refuses.
		return canEdit(docDelivery, company, user, isIn) || (projCompany != null && docDelivery.getProjCompanyId() == projCompany.getId());
	}

	@Override
	public boolean canRunProcess(DocDelivery docDelivery, Company company, User user, boolean isIn) {
		// Requires an active process and a record that is not abandoned. Being the creator is not
		// enough: only an admin or someone in the access list passes.
		return isDocDeliveryProcessActivated(company) && !docDelivery.isAbandoned() && (user.isAdmin() || docDelivery.inAccessList(user));
	}

	@Override
	public void handleIsDocDeliveryProcessSupportedChange(Company company) {
		// Only switching the support off clears the instances; switching it on changes nothing.
		if (!company.isDocDeliveryProcessSupported()) {
			handleProcessClose(company);
		}
	}

	@Override
	public void handleProcessClose(Company company) {
		// Clears the process and state instances of the company's inbound and outbound records.
		docDeliveryDao.clearProcessAndStateInstance(company.getCompanyKey(), TYPE_IN);
		docDeliveryDao.clearProcessAndStateInstance(company.getCompanyKey(), TYPE_OUT);
	}

	@Override
	public boolean canEnterEditPage(DocDelivery docDelivery, Company company, User user, boolean isIn, DocDeliveryProjCompany projCompany) {
		return canEditAttachment(docDelivery, company, user, isIn, projCompany);
	}

	@Override
	public boolean canResetProcess(DocDelivery docDelivery, Company company, User user, boolean isIn) {
		// Allowed only with a process instance, and only for an admin or the creator; being in the
		// access list is not enough.
		return docDelivery.getProcessInstanceKey() > 0 && (user.isAdmin() || docDelivery.getCreatedBy() == user.getUserKey());
	}

	@Override
	public List<DocDelivery> findDocDeliveriesByTodos(int companyKey, List<ToDo> todos) {
		return docDeliveryDao.findDocDeliveriesByTodos(companyKey, todos);
	}

	@Override
	public List<ProcessCounterSign> getDocDeliveryCounterSignObjects(DocDelivery docDelivery) {
		List<ProcessCounterSign> result = new ArrayList<>();
		// coUnit holds org keys, comma-separated, and each becomes a counter-sign on this delivery
		// and its process instance. An entry that is not a number throws NumberFormatException.
		for (String orgKey : splitNames(docDelivery.getCoUnit())) {
			ProcessCounterSign counterSign = new ProcessCounterSign();
			counterSign.setCompanyKey(docDelivery.getCompanyKey());
			counterSign.setCounterSignObjKey(Integer.parseInt(orgKey));
			counterSign.setTargetObjKey(docDelivery.getDocDeliveryKey());
			counterSign.setTargetProcessInstanceKey(docDelivery.getProcessInstanceKey());
			result.add(counterSign);
		}
		return result;
	}

	@Override
	public Optional<DocDeliveryAutoGenerateRule> loadDocDeliveryAutoGenerateRuleByCompanyKey(int companyKey) {
		return docDeliveryDao.loadDocDeliveryAutoGenerateRuleByCompanyKey(companyKey);
	}

	@Override
	public void createDocDeliveryAutoGenerateRuleByCompanyKey(int companyKey) {
		docDeliveryDao.createDocDeliveryAutoGenerateRuleByCompanyKey(companyKey);
	}

	@Override
	public void updateDocDeliveryAutoGenerateRule(DocDeliveryAutoGenerateRule docDeliveryAutoGenerateRule) {
		docDeliveryDao.updateDocDeliveryAutoGenerateRule(docDeliveryAutoGenerateRule);
	}

	@Transactional
	@TransRetry
	@Override
	public void dailyCheckAndUpdateDocDeliveryAutoGenerateRule(Calendar rightNow) {
		// Resets serial counters to 1 by the date in rightNow: rule one on the first day of the
		// year, rules two and three on the first of a month, and rules four and five on every run.
		// Only rules that changed are written, in one batch.
		List<DocDeliveryAutoGenerateRule> rules = docDeliveryDao.getAllDocDeliveryAutoGenerateRule();
		// A set, so a rule hit by more than one reset is written once.
		Set<DocDeliveryAutoGenerateRule> toUpdate = new LinkedHashSet<>();
		for (DocDeliveryAutoGenerateRule rule : rules) {
			// newYear and newMonth depend only on rightNow, so they are the same for every rule.
			boolean newYear = rightNow.get(Calendar.DAY_OF_YEAR) == 1;
			boolean newMonth = rightNow.get(Calendar.DAY_OF_MONTH) == 1;
			if (newYear && rule.getRuleOneNextSerial() != 1) {
				rule.setRuleOneNextSerial(1);
				toUpdate.add(rule);
			}
			if (newMonth && (rule.getRuleTwoNextSerial() != 1 || rule.getRuleThreeNextSerial() != 1)) {
				rule.setRuleTwoNextSerial(1);
				rule.setRuleThreeNextSerial(1);
				toUpdate.add(rule);
			}
			if (rule.getRuleFourNextSerial() != 1 || rule.getRuleFiveNextSerial() != 1) {
				rule.setRuleFourNextSerial(1);
				rule.setRuleFiveNextSerial(1);
				toUpdate.add(rule);
			}
		}
		if (!toUpdate.isEmpty()) {
			docDeliveryDao.updateAllDocDeliveryAutoGenerateRule(new ArrayList<>(toUpdate));
		}
	}

	@Override
	public void updateSentCountByCompanyKeyAndDocDeliveryKey(int companyKey, int docDeliveryKey, int sentCount) {
		docDeliveryDao.updateSentCountByCompanyKeyAndDocDeliveryKey(companyKey, docDeliveryKey, sentCount);
	}

	@Override
	public void updateWaitUntilByCompanyKeyAndDocDeliveryKey(int companyKey, int docDeliveryKey, Timestamp timeStamp) {
		docDeliveryDao.updateWaitUntilByCompanyKeyAndDocDeliveryKey(companyKey, docDeliveryKey, timeStamp);
	}

	@Override
	public void updateDocumentId(int companyKey, int docDeliveryKey, String documentId) {
		docDeliveryDao.updateDocumentId(companyKey, docDeliveryKey, documentId);
	}

	@Transactional
	@TransRetry
	@Override
	public void updateDocDeliveryStateAndWaitUntil(int companyKey, int docDeliveryKey, User user, String newState) {
		// Sets the state, stamps wait-until with now, and logs the raw state code as the log text.
		docDeliveryDao.updateDocDeliveryState(companyKey, docDeliveryKey, newState);
		docDeliveryDao.updateWaitUntilByCompanyKeyAndDocDeliveryKey(companyKey, docDeliveryKey, new Timestamp(System.currentTimeMillis()));
		docDeliveryDao.createDocDeliveryModLog(companyKey, genDocDeliveryKey(), docDeliveryKey, user.getUserKey(), newState);
	}

	@Transactional
	@TransRetry
	@Override
	public void switchTagByUserKey(int companyKey, int userKey, int docDeliveryKey) {
		// Toggles the user's key in the comma-separated tag: tag "3,7" with user 7 becomes "3",
		// and with user 9 becomes "3,7,9". Order is kept and repeats collapse.
		DocDelivery docDelivery = getDocDeliveryByDocDeliveryKey(companyKey, docDeliveryKey);
		Set<String> tags = new LinkedHashSet<>(splitNames(docDelivery.getTag()));
		String user = String.valueOf(userKey);
		if (!tags.remove(user)) {
			tags.add(user);
		}
		docDeliveryDao.updateTag(companyKey, docDeliveryKey, String.join(",", tags));
	}

	@Override
	public Map<String, String> getAttachmentMapping(int companyKey, int projectKey, int docKey) {
		// Maps attachment key as text to stored name, plus a "handwrittenAttachments" entry
		// holding the record's attachments column, read with a second query.
		Map<String, String> mapping = new LinkedHashMap<>();
		for (DocDeliveryAttachment a : docDeliveryDao.loadDocDeliveryAttachments(companyKey, projectKey, docKey)) {
			mapping.put(String.valueOf(a.getAttachObjKey()), a.getAppLongData());
		}
		mapping.put("handwrittenAttachments", docDeliveryDao.loadDocDelivery(companyKey, projectKey, docKey).getAttachments());
		return mapping;
	}

	@Override
	public Map<Integer, String> getAppLongDataMapping(int companyKey, int projectKey, int docKey) {
		// Same mapping without the handwritten entry, keyed by int.
		Map<Integer, String> mapping = new LinkedHashMap<>();
		for (DocDeliveryAttachment a : docDeliveryDao.loadDocDeliveryAttachments(companyKey, projectKey, docKey)) {
			mapping.put(a.getAttachObjKey(), a.getAppLongData());
		}
		return mapping;
	}

	@Override
	public void putAttachmentInfoIntoFormSetting(int companyKey, int projectKey, int docKey, String attaType, FormSetting<?> fs) {
		// attaType is a comma list of attachment keys matched exactly as text, so " 5" does not
		// match key 5; the chosen names go into the form joined by commas.
		List<String> chosen = Arrays.asList(attaType.split(","));
		fs.put("handwrittenAttachments", docDeliveryDao.loadDocDelivery(companyKey, projectKey, docKey).getAttachments());
		fs.put("chosenAttachments", docDeliveryDao.loadDocDeliveryAttachments(companyKey, projectKey, docKey).stream()
				.filter(a -> chosen.contains(String.valueOf(a.getAttachObjKey()))).map(DocDeliveryAttachment::getAppLongData).collect(Collectors.joining(",")));
	}
}

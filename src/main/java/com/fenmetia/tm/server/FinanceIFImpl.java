/*
 * Implements the finance service for finance projects, revenue and expense records, attachments
 * and logs, mostly by delegating to DAOs after validation. Single saves and batch imports share
 * one path: a JSONObject request goes through validateRevenueRequest or validateExpenseRequest,
 * which call tryFillFinanceData and gather every problem into one ValidationException before
 * anything is stored. Batch imports build that JSON for each spreadsheet row in
 * parseBatchCreateExcel, first mapping organization ids to keys, and save nothing unless every row
 * passes. The template builder writes the same layout the parser reads back (labels in column A,
 * ten rows before data), so the column arrays and both offsets must change together. File
 * attachments are saved as a record, written to disk under the company attachment directory named
 * by their key, then logged.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.FileUtil;
import com.fenmetia.framework.common.StringUtil;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.common.ValidationMessage;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.FinanceAttachment;
import com.fenmetia.tm.data.FinanceExpense;
import com.fenmetia.tm.data.FinanceLog;
import com.fenmetia.tm.data.FinanceProject;
import com.fenmetia.tm.data.FinanceRecord;
import com.fenmetia.tm.data.FinanceRevenue;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.FinanceAttachmentDaoIF;
import com.fenmetia.tm.data.dao.FinanceDaoIF;
import com.fenmetia.tm.data.dao.FinanceLogDaoIF;
import com.fenmetia.tm.data.dao.FinanceProjectDaoIF;
import com.fenmetia.tm.data.dao.OrganizationDaoIF;
import com.fenmetia.tm.ws.rest.FinanceResource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.io.IOUtils;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.glassfish.jersey.media.multipart.FormDataBodyPart;
import org.glassfish.jersey.media.multipart.FormDataContentDisposition;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FinanceIFImpl implements FinanceIF {

    /**
     * Static logger shared by all instances; the batch imports use it to report duplicated
     * organization ids and how many records they create.
     */
    private static final Logger logger = LoggerFactory.getLogger(FinanceResource.class);

    @Autowired
    private Application app;
    @Autowired
    private CompanyIF companyIF;
    @Autowired
    private FinanceProjectDaoIF financeProjectDaoIF;
    @Autowired
    private FinanceDaoIF financeDaoIF;
    @Autowired
    private FinanceAttachmentDaoIF financeAttachmentDaoIF;
    @Autowired
    private FinanceLogDaoIF financeLogDaoIF;
    @Autowired
    private OrganizationDaoIF organizationDaoIF;
    @Autowired
    private ProjectIF projectIF;


    /**
     * Resource keys for the type hint row (template row index 8) of the revenue sheet, one per
     * column and in the same order as BATCH_CREATE_REVENUE_EXCEL_COLUMNS_HEADERS and
     * BATCH_CREATE_REVENUE_EXCEL_COLUMNS; all three hold 11 entries.
     */
    private static final String[] BATCH_CREATE_REVENUE_EXCEL_COLUMNS_TYPES = new String[]{
            "wm.label.finance.batch.type_string",
            "wm.label.finance.batch.type_string",
            "wm.label.finance.batch.type_date",
            "wm.label.finance.batch.type_date",
            "wm.label.finance.batch.type_numeric",
            "wm.label.finance.batch.type_date",
            "wm.label.finance.batch.type_numeric",
            "wm.label.finance.batch.type_string",
            "wm.label.finance.batch.type_date",
            "wm.label.finance.batch.type_numeric",
            "wm.label.finance.batch.type_multiline_string",
    };
    /**
     * Resource keys for the revenue header row (index 9); the position of each key is the
     * spreadsheet column, offset by one, that the parser reads into the matching entry of
     * BATCH_CREATE_REVENUE_EXCEL_COLUMNS.
     */
    private static final String[] BATCH_CREATE_REVENUE_EXCEL_COLUMNS_HEADERS = new String[]{
            "wm.label.finance.summary",
            "wm.label.finance.customer",
            "wm.label.finance.estimated_invoice_date",
            "wm.label.finance.revenue.estimated_date",
            "wm.label.finance.revenue.estimated_amount",
            "wm.label.finance.invoice_date",
            "wm.label.finance.invoice_amount",
            "wm.label.finance.invoice_number",
            "wm.label.finance.revenue.actual_date",
            "wm.label.finance.revenue.actual_amount",
            "wm.label.finance.remark",
    };
    /**
     * Header keys that get a leading "*" in the template; this set only marks the template, while
     * the actual checks live in the validators and the org-id mapping.
     */
    private static final Set<String> BATCH_CREATE_REVENUE_REQUIRED_COLUMNS = Set.of(
            "wm.label.finance.summary",
            "wm.label.finance.customer"
    );
    /**
     * Type hint keys for the expense sheet, parallel to the expense headers and columns; all three
     * hold 10 entries, with no estimated invoice date column.
     */
    private static final String[] BATCH_CREATE_EXPENSE_EXCEL_COLUMNS_TYPES = new String[]{
            "wm.label.finance.batch.type_string",
            "wm.label.finance.batch.type_string",
            "wm.label.finance.batch.type_date",
            "wm.label.finance.batch.type_numeric",
            "wm.label.finance.batch.type_date",
            "wm.label.finance.batch.type_numeric",
            "wm.label.finance.batch.type_string",
            "wm.label.finance.batch.type_date",
            "wm.label.finance.batch.type_numeric",
            "wm.label.finance.batch.type_multiline_string",
    };
    private static final String[] BATCH_CREATE_EXPENSE_EXCEL_COLUMNS_HEADERS = new String[]{
            "wm.label.finance.summary",
            "wm.label.finance.vendor",
            "wm.label.finance.expense.estimated_date",
            "wm.label.finance.expense.estimated_amount",
            "wm.label.finance.invoice_date",
            "wm.label.finance.invoice_amount",
            "wm.label.finance.invoice_number",
            "wm.label.finance.expense.actual_date",
            "wm.label.finance.expense.actual_amount",
            "wm.label.finance.remark",
    };
    /**
     * Header keys starred as required in the expense template.
     */
    private static final Set<String> BATCH_CREATE_EXPENSE_REQUIRED_COLUMNS = Set.of(
            "wm.label.finance.summary",
            "wm.label.finance.vendor"
    );
    /**
     * JSON field names that parseBatchCreateExcel fills from revenue columns B onward. A name
     * containing "Date" or "Amount" picks how a cell is converted, and customerId is later swapped
     * for customerKey by the org-id mapping.
     */
    private static final String[] BATCH_CREATE_REVENUE_EXCEL_COLUMNS = new String[]{
            "description",
            "customerId",
            "estimatedInvoiceDate",
            "estimatedDate",
            "estimatedAmount",
            "invoiceDate",
            "invoiceAmount",
            "invoiceNumber",
            "actualDate",
            "actualAmount",
            "remark"
    };
    /**
     * JSON field names for expense columns B onward; vendorId is mapped to vendorKey before
     * validation.
     */
    private static final String[] BATCH_CREATE_EXPENSE_EXCEL_COLUMNS = new String[]{
            "description",
            "vendorId",
            "estimatedDate",
            "estimatedAmount",
            "invoiceDate",
            "invoiceAmount",
            "invoiceNumber",
            "actualDate",
            "actualAmount",
            "remark"
    };

    @Override
    public List<FinanceProject> queryProjects(int companyKey, boolean showArchived) {
        return financeProjectDaoIF.query(companyKey, showArchived);
    }

    @Override
    public List<Map<String, String>> queryNonVirtualProjects(int companyKey) {
        return financeProjectDaoIF.queryNonVirtual(companyKey);
    }

    /**
     * Fills the fields shared by revenue and expense from the request and appends one message per
     * problem to ve instead of throwing, so the caller can report all errors at once. The type
     * argument ("revenue" or "expense") picks the type-specific message keys. Dates must be
     * yyyy-MM-dd text. Each date and amount pair must be complete, and at least one of the
     * estimated or actual pairs must be present.
     */
    protected void tryFillFinanceData(FinanceRecord record, JSONObject request, String type, CtuResourceBundle rb, ValidationException ve) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        // Both keys are read in one block, so a missing or non-integer projObjKey also leaves
        // parentObjKey unset; neither adds a message.
        try {
            record.setProjObjKey(request.getInt("projObjKey"));
            record.setParentObjKey(request.getInt("parentObjKey"));
        } catch (Exception ignore) {
        }

        try {
            record.setDescription(request.getString("description"));
        } catch (Exception ignore) {
        }

        if (StringUtil.isEmptyOrBlank(record.getDescription())) {
            ve.addMessage(rb.getString("msg.error.finance.summary_empty"));
        }


        // ed and ea record whether an estimated date and an estimated amount were supplied, even
        // if unparseable, so a lone date or a lone amount adds the must-have-both message. A date
        // with no amount gives ed true and ea false.
        boolean ed = false, ea = false;
        if (request.has("estimatedDate") && !request.isNull("estimatedDate")) {
            try {
                record.setEstimatedDate(new Timestamp(dateFormat.parse(request.getString("estimatedDate")).getTime()));
            } catch (Exception ignore) {
                ve.addMessage(rb.getString(String.format("msg.error.finance.%s.invalid_estimate_date", type)));
            }
            ed = true;
        }
        // Unlike the date, the amount counts as present even when it is JSON null; the text "null"
        // is not a number, so it adds the invalid-amount message. The value goes through toString
        // so numbers and numeric strings are both accepted, e.g. 1250.5 or "1250.50".
        if (request.has("estimatedAmount")) {
            try {
                Object value = request.get("estimatedAmount");
                record.setEstimatedAmount(new BigDecimal(value.toString()));
            } catch (Exception ignore) {
                ve.addMessage(rb.getString(String.format("msg.error.finance.%s.invalid_estimate_amount", type)));
            }
            ea = true;
        }
        if (ed != ea) {
            ve.addMessage(rb.getString(String.format("msg.error.finance.%s.must_have_estimate_date_and_amount", type)));
        }

        boolean id = false, ia = false;
        // No null check here: an explicit null invoiceDate cannot be read as a string and adds the
        // invalid-invoice-date message.
        if (request.has("invoiceDate")) {
            try {
                Timestamp t = new Timestamp(dateFormat.parse(request.getString("invoiceDate")).getTime());
                record.setInvoiceDate(t);
                // The parsed date is midnight at the start of that day, so today passes this check
                // and only later days fail.
                if (t.getTime() > System.currentTimeMillis()) {
                    ve.addMessage(rb.getString("msg.error.finance.invoice_date_must_be_less_than_today"));
                }
            } catch (Exception ignore) {
                ve.addMessage(rb.getString("msg.error.finance.invalid_invoice_date"));
            }
            id = true;
        }
        if (request.has("invoiceAmount")) {
            try {
                Object value = request.get("invoiceAmount");
                record.setInvoiceAmount(new BigDecimal(value.toString()));
            } catch (Exception ignore) {
                ve.addMessage(rb.getString("msg.error.finance.invalid_invoice_amount"));
            }
            ia = true;
        }
        // The invoice number is optional and is not part of the date and amount pairing.
        if (request.has("invoiceNumber") && !request.isNull("invoiceNumber")) {
            try {
                record.setInvoiceNumber(request.getString("invoiceNumber"));
            } catch (Exception ignore) {
            }
        }
        if (id != ia) {
            ve.addMessage(rb.getString("msg.error.finance.must_have_invoice_date_and_amount"));
        }

        boolean ad = false, aa = false;
        if (request.has("actualDate") && !request.isNull("actualDate")) {
            try {
                record.setActualDate(new Timestamp(dateFormat.parse(request.getString("actualDate")).getTime()));
                // The same start-of-day parse applies, so an actual date of today is accepted and
                // a later one adds a message.
                if (record.getActualDate().getTime() > System.currentTimeMillis()) {
                    ve.addMessage(rb.getString(String.format("msg.error.finance.%s.actual_date_cannot_be_greater_than_today", type)));
                }

            } catch (Exception ignore) {
                ve.addMessage(rb.getString(String.format("msg.error.finance.%s.invalid_actual_date", type)));
            }
            ad = true;
        }
        if (request.has("actualAmount")) {
            try {
                Object value = request.get("actualAmount");
                record.setActualAmount(new BigDecimal(value.toString()));
            } catch (Exception ignore) {
                ve.addMessage(rb.getString(String.format("msg.error.finance.%s.invalid_actual_amount", type)));
            }
            aa = true;
        }
        if (ad != aa) {
            ve.addMessage(rb.getString(String.format("msg.error.finance.%s.must_have_actual_date_and_amount", type)));
        }
        // Requires at least one date: a record with neither an estimated date nor an actual date
        // is rejected, whatever amounts it carries.
        if (!ad && !ed) {
            ve.addMessage(rb.getString(String.format("msg.error.finance.%s.must_have_estimate_or_actual", type)));
        }
        if (request.has("remark") && !request.isNull("remark")) {
            record.setRemark(request.getString("remark"));
        }
        // getBoolean throws a JSONException here for a value it cannot read as a boolean; no
        // message is collected for it.
        if (request.has("archived") && !request.isNull("archived")) {
            record.setArchived(request.getBoolean("archived"));
        }
    }

    /**
     * Builds a FinanceRevenue for the user's company from the request and throws one
     * ValidationException holding every message from the shared fields and the customer check. A
     * new record has no revenueObjKey. batchCreateRevenue also uses this method as the row
     * validator.
     */
    protected FinanceRevenue validateRevenueRequest(User user, JSONObject request) throws ValidationException {
        ValidationException ve = new ValidationException();

        FinanceRevenue revenue = new FinanceRevenue();
        revenue.setCompanyKey(user.getCompanyKey());
        CtuResourceBundle rb = user.getResourceBundle();

        tryFillFinanceData(revenue, request, "revenue", rb, ve);

        try {
            if (request.has("revenueObjKey")) {
                revenue.setRevenueObjKey(request.getInt("revenueObjKey"));
            }
        } catch (Exception ignore) {
        }

        // A missing customerKey gives the empty-id message, and one that is not an integer gives
        // the invalid-id message. The batch mapping always puts a customerKey, 0 for a bad name,
        // so a bad row gets only the mapping's message.
        try {
            if (!request.has("customerKey")) {
                ve.addMessage(rb.getString("msg.error.finance.revenue.empty_org_id"));
            } else {
                revenue.setCustomerKey(request.getInt("customerKey"));
            }
        } catch (Exception ignore) {
            ve.addMessage(rb.getString("msg.error.finance.revenue.invalid_org_id"));
        }

        // The estimated invoice date is optional and a parse failure is ignored with no message,
        // so an invalid value just leaves it unset.
        if (request.has("estimatedInvoiceDate") && !request.isNull("estimatedInvoiceDate")) {
            try {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                revenue.setEstimatedInvoiceDate(new Timestamp(dateFormat.parse(request.getString("estimatedInvoiceDate")).getTime()));
            } catch (Exception ignore) {
            }
        }

        // Thrown only after all checks ran, so the caller sees every problem in one response.
        if (ve.hasMessage()) {
            throw ve;
        }
        return revenue;
    }

    @Override
    public FinanceRevenue saveRevenue(User user, JSONObject request) throws ValidationException {
        FinanceRevenue revenue = validateRevenueRequest(user, request);

        Optional<? extends FinanceRecord> result = financeDaoIF.saveFinanceRevenue(revenue, user);
        return (FinanceRevenue) result.map(financeRecord -> (FinanceRevenue) financeRecord).orElse(revenue);
    }

    @Override
    public void updateLastModifiedAt(Company company, User user, int obj_key) {
        Optional<FinanceRevenue> revenue = financeDaoIF.findOneRevenue(company.getCompanyKey(), obj_key);
        revenue.ifPresent(financeRevenue -> financeDaoIF.saveFinanceRevenue(financeRevenue, user));
    }

    @Override
    public void archiveRevenue(Set<Integer> revenueObjKeys, boolean archived, User user) {
        financeDaoIF.setRevenueArchive(revenueObjKeys, archived, user);
    }

    /**
     * Truncates to 00:00:00.000 of the same day in the JVM default time zone, e.g. 15:42:10.500
     * becomes midnight of that day. The query therefore includes every record of that day.
     */
    protected Timestamp toStartOfDay(Timestamp t) {
        Calendar c = Calendar.getInstance();
        c.setTime(t);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return new Timestamp(c.getTimeInMillis());
    }

    @Override
    public List<FinanceRevenue> queryRevenue(int companyKey, int projObjKey, boolean showArchived, Timestamp t) {
        return financeDaoIF.queryRevenueAfter(companyKey, projObjKey, showArchived, toStartOfDay(t));
    }

    /**
     * Expense counterpart of validateRevenueRequest. It needs vendorKey instead of customerKey,
     * accepts an optional budgetCode, and collects all messages before throwing.
     * batchCreateExpense also uses it as the row validator.
     */
    protected FinanceExpense validateExpenseRequest(User user, JSONObject request) throws ValidationException {
        ValidationException ve = new ValidationException();

        FinanceExpense expense = new FinanceExpense();
        expense.setCompanyKey(user.getCompanyKey());
        CtuResourceBundle rb = user.getResourceBundle();

        tryFillFinanceData(expense, request, "expense", rb, ve);

        try {
            if (request.has("expenseObjKey")) {
                expense.setExpenseObjKey(request.getInt("expenseObjKey"));
            }
        } catch (Exception ignore) {
        }

        // Missing vendorKey gives the empty-id message and a non-integer one the invalid-id
        // message; the batch mapping always supplies a vendorKey, 0 when unmatched.
        try {
            if (!request.has("vendorKey")) {
                ve.addMessage(rb.getString("msg.error.finance.expense.empty_org_id"));
            } else {
                expense.setVendorKey(request.getInt("vendorKey"));
            }
        } catch (Exception ignore) {
            ve.addMessage(rb.getString("msg.error.finance.expense.invalid_org_id"));
        }

        try {
            if (request.has("budgetCode")) {
                expense.setBudgetCode(request.getString("budgetCode"));
            }
        } catch (Exception ignore) {
        }

        if (ve.hasMessage()) {
            throw ve;
        }
        return expense;
    }

    @Override
    public FinanceExpense saveExpense(User user, JSONObject request) throws ValidationException {
        FinanceExpense expense = validateExpenseRequest(user, request);

        Optional<? extends FinanceRecord> result = financeDaoIF.saveFinanceExpense(expense, user);
        return (FinanceExpense) result.map(financeRecord -> (FinanceExpense) financeRecord).orElse(expense);
    }

    @Override
    public void archiveExpense(Set<Integer> expenseObjKeys, boolean archived, User user) {
        financeDaoIF.setExpenseArchive(expenseObjKeys, archived, user);
    }

    @Override
    public List<FinanceExpense> queryExpense(int companyKey, int projObjKey, boolean showArchived, Timestamp t) {
        return financeDaoIF.queryExpenseAfter(companyKey, projObjKey, showArchived, toStartOfDay(t));
    }

    @Override
    public List<Map<String, String>> loadCustomers(int companyKey) {
        return organizationDaoIF.getOrganizationByType(companyKey, 2);
    }

    @Override
    public List<Map<String, String>> loadVendors(int companyKey) {
        return organizationDaoIF.getOrganizationByType(companyKey, 1);
    }

    @Override
    public List<FinanceLog> loadLogs(int companyKey, int financeObjKey) {
        return financeLogDaoIF.query(companyKey, financeObjKey);
    }

    @Override
    public List<FinanceAttachment> queryAttachments(int companyKey, int parentObjKey) {
        return financeAttachmentDaoIF.query(companyKey, parentObjKey);
    }

    @Override
    public Optional<FinanceAttachment> createAttachment(Company company, User user, int parentObjKey, InputStream uploadedInputStream, FormDataContentDisposition fileDetail, FormDataBodyPart fileBody) throws IOException, NoSuchAlgorithmException {

        FinanceAttachment attachment = new FinanceAttachment();
        attachment.setCompanyKey(company.getCompanyKey());
        attachment.setParentObjKey(parentObjKey);
        attachment.setCreatedBy(user.getUserKey());
        attachment.setAttachmentName(fileDetail.getName());
        // Re-encodes the name as ISO-8859-1 bytes and decodes them as UTF-8, which restores a
        // UTF-8 file name whose bytes were taken one by one as Latin-1 characters.
        String fileName = new String(fileDetail.getFileName().getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
        attachment.setFileName(fileName);

        byte[] bytes = IOUtils.toByteArray(uploadedInputStream);
        attachment.setFileSize(bytes.length);
        attachment.setMimeType(fileBody.getMediaType().toString());
        attachment.setType(1);

        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        byte[] sha256Hash = digest.digest(bytes);
        String sha256 = Base64.getEncoder().encodeToString(sha256Hash);

        // The file name on disk is the attachmentObjKey read after this save, so save must come
        // before the path is built. Files.write replaces any existing file with that name.
        financeAttachmentDaoIF.save(attachment, sha256);

        String dir = companyIF.getCompanyAttachmentDir(company);
        Path path = Paths.get(dir, String.valueOf(attachment.getAttachmentObjKey()));

        Files.write(path, bytes);
        createChangeLog(attachment, company, user.getUserKey(), true);
        return financeAttachmentDaoIF.query(attachment.getAttachmentObjKey());
    }

    @Override
    public Optional<FinanceAttachment> createAttachment(Company company, User user, int parentObjKey, String name, String contentUrl) {
        FinanceAttachment attachment = new FinanceAttachment();
        attachment.setCompanyKey(company.getCompanyKey());
        attachment.setFileName("");
        attachment.setParentObjKey(parentObjKey);
        attachment.setCreatedBy(user.getUserKey());
        attachment.setAttachmentName(name);
        attachment.setType(2);
        attachment.setContentUrl(contentUrl);
        financeAttachmentDaoIF.save(attachment, null);
        createChangeLog(attachment, company, user.getUserKey(), true);
        return financeAttachmentDaoIF.query(attachment.getAttachmentObjKey());
    }

    @Override
    public void deleteAttachment(int companyKey, int userKey, int attachmentObjKey) {
        Optional<FinanceAttachment> optional = financeAttachmentDaoIF.query(attachmentObjKey)
                .filter(a -> a.getCompanyKey() == companyKey);
        if (optional.isPresent()) {
            Company company = companyIF.findCompany(companyKey);
            FinanceAttachment attachment = optional.get();
            company.getResourceBundle();
            financeAttachmentDaoIF.delete(companyKey, attachmentObjKey);
            if (attachment.getType() == 1) {
                FileUtil.getInstance().deleteFile(companyIF.getCompanyAttachmentDir(company) + attachmentObjKey);
            }
            createChangeLog(attachment, company, userKey, false);
        }
    }

    /**
     * Writes one finance log line on the attachment's parent record in the company's language, "*
     * <action> <target>: <content>". The content is the file name for type 1 attachments and the
     * attachment name otherwise, e.g. "* <create label> <attachment label>: report.pdf".
     */
    public void createChangeLog(FinanceAttachment attachment, Company company, int userKey, boolean isCreate) {
        CtuResourceBundle rb = company.getResourceBundle();
        String action = isCreate ? rb.getString("log.create") : rb.getString("log.delete");
        String target = rb.getString("wm.label.mars_issue_attachment");
        String content = attachment.getType() == 1 ? attachment.getFileName() : attachment.getAttachmentName();
        financeLogDaoIF.createFinanceLog(company.getCompanyKey(), attachment.getParentObjKey(), userKey, String.format("* %s %s: %s", action, target, content));
    }


    @Override
    public Optional<FinanceAttachment> getAttachment(int attachmentObjKey) {
        return financeAttachmentDaoIF.query(attachmentObjKey);
    }

    @Override
    public File getAttachmentFile(Company company, int attachmentObjKey) {
        String dir = companyIF.getCompanyAttachmentDir(company);
        Path path = Paths.get(dir, String.valueOf(attachmentObjKey));

        return path.toFile();
    }

    @Override
    public int saveFinanceProj(Company company, User user, String newFinanceProj) throws ValidationException {
        JSONObject newFinanceJSON = new JSONObject(newFinanceProj);
        FinanceProject financeProj = validateProjRequest(company, user, newFinanceJSON);
        financeProj.setCompanyKey(company.getCompanyKey());

        financeProjectDaoIF.saveFinanceProject(financeProj, user);

        return financeProj.getProjObjKey();
    }

    /**
     * Gathers name and id errors into one ValidationException. Projects with nonVirtual absent or
     * false must have a non-blank projId that no other project in the company uses. Nonvirtual
     * projects skip both id checks.
     */
    protected FinanceProject validateProjRequest(Company company, User user, JSONObject proj) throws ValidationException {
        ValidationException ve = new ValidationException();
        CtuResourceBundle rb = user.getResourceBundle();
        FinanceProject financeProj = new FinanceProject();

        try {
            if (proj.has("projObjKey")) {
                financeProj.setProjObjKey(proj.getInt("projObjKey"));
            }
        } catch (Exception ignore) {
        }

        // A missing projName and a blank one give the same empty-name message.
        try {
            financeProj.setProjName(proj.getString("projName"));
            if (StringUtil.isEmptyOrBlank(financeProj.getProjName())) {
                ve.addMessage(rb.getString("msg.error.finance.proj.empty_name"));
            }
        } catch (Exception ignore) {
            ve.addMessage(rb.getString("msg.error.finance.proj.empty_name"));
        }

        try {
            financeProj.setProjId(proj.getString("projId"));
            if (!proj.has("nonVirtual") || !proj.getBoolean("nonVirtual")) {
                if (StringUtil.isEmptyOrBlank(financeProj.getProjId())) {
                    ve.addMessage(rb.getString("msg.error.finance.proj.empty_id"));
                }
                // Passes the project's own key with the id, so the count decides whether the id is
                // a repeat. Any count above zero adds the repeat-id message.
                int count = financeProjectDaoIF.findProjectsWithId(
                    company.getCompanyKey(),
                    financeProj.getProjObjKey(),
                    financeProj.getProjId());
                if (count > 0) {
                    ve.addMessage(rb.getString("msg.error.finance.proj.repeat_id"));
                }
            }
        } catch (Exception ignore) {
            ve.addMessage(rb.getString("msg.error.finance.proj.empty_id"));
        }

        // Read outside any try, so a missing or non-numeric status escapes as a JSONException
        // before the collected messages are thrown.
        financeProj.setStatus(proj.getInt("status"));

        // Validated projects are always set unarchived.
        financeProj.setArchived(false);

        if (ve.hasMessage()) {
            throw ve;
        }
        return financeProj;
    }

    /**
     * Builds a download template from the sample workbook under the content root's common
     * directory. Rows 0 to 7 of column A hold eight localized description lines, and rows 8 and 9
     * hold the two title labels. From column B, row 8 holds each column's type hint and row 9 its
     * header, starred when required. parseBatchCreateExcel starts reading at row 10, column B.
     */
    protected Workbook templateForBatchCreate(User user, String type, String[] columnTypes, String[] columnNames, Set<String> required) throws IOException {
        CtuResourceBundle rb = user.getResourceBundle();
        Path p = Paths.get(
                app.getContentRootDir(),
                new String[]{"common", "sample_basic.xls"});
        Workbook workbook = WorkbookFactory.create(p.toFile());
        Sheet sheet = workbook.getSheetAt(0);
        for (int i = 0; i < 8; i++) {
            Row row = sheet.createRow(i);
            Cell cell = row.createCell(0);
            // The keys are built from type and a 1-based line number, so for "revenue" they run
            // from description_line1 to description_line8; each one must exist in the bundle.
            cell.setCellValue(rb.getString(String.format("wm.label.finance.batch.%s.description_line%d", type, i + 1)));
        }

        for (int i = 8; i <= 9; i++) {
            Row row = sheet.createRow(i);
            Cell cell = row.createCell(0);
            // i - 7 yields title1 for row 8 and title2 for row 9.
            cell.setCellValue(rb.getString(String.format("wm.label.finance.batch.title%d", i - 7)));
        }

        final int COLUMN_OFFSET = 1;
        Row row = sheet.getRow(8);
        for (int i = 0; i < columnNames.length; i++) {
            Cell cell = row.createCell(i + COLUMN_OFFSET);
            cell.setCellValue(rb.getString(columnTypes[i]));
        }
        row = sheet.getRow(9);
        for (int i = 0; i < columnNames.length; i++) {
            Cell cell = row.createCell(i + COLUMN_OFFSET);
            cell.setCellValue((required.contains(columnNames[i]) ? "*" : "") + rb.getString(columnNames[i]));
        }
        // Sizes only the data columns, B through one past the column count, after all text is set
        // so widths fit the headers.
        for (int i = 1; i < columnNames.length + 1; i++) {
            sheet.autoSizeColumn(i);
        }
        return workbook;
    }

    @Override
    public Workbook templateForBatchCreateRevenue(User user) throws IOException {
        return templateForBatchCreate(
                user,
                "revenue",
                BATCH_CREATE_REVENUE_EXCEL_COLUMNS_TYPES,
                BATCH_CREATE_REVENUE_EXCEL_COLUMNS_HEADERS,
                BATCH_CREATE_REVENUE_REQUIRED_COLUMNS
        );
    }

    @Override
    public Workbook templateForBatchCreateExpense(User user) throws IOException {
        return templateForBatchCreate(
                user,
                "expense",
                BATCH_CREATE_EXPENSE_EXCEL_COLUMNS_TYPES,
                BATCH_CREATE_EXPENSE_EXCEL_COLUMNS_HEADERS,
                BATCH_CREATE_EXPENSE_REQUIRED_COLUMNS
        );
    }


    /**
     * Lets parseBatchCreateExcel call validateRevenueRequest or validateExpenseRequest through a
     * method reference for each row.
     */
    private interface ExcelValidator {
        FinanceRecord validate(User user, JSONObject request) throws ValidationException;
    }

    /**
     * Reads the first sheet from row index 10 and column B, turns each row into a JSON request
     * holding projObjKey, parentObjKey and one field per column name, maps org ids with nameToKey,
     * then validates it. Messages from every row are gathered with their 1-based sheet row number,
     * and the list is returned only if no row failed. A sheet with no data rows is rejected too.
     */
    protected List<FinanceRecord> parseBatchCreateExcel(InputStream inputStream, int projObjKey, int parentObjKey, User user, String[] columns, ExcelValidator validator, NameToKey nameToKey) throws ValidationException {
        ValidationException ve = new ValidationException();
        CtuResourceBundle rb = user.getResourceBundle();
        Workbook workbook = null;
        try {
            workbook = WorkbookFactory.create(inputStream);
        } catch (Exception ignore) {
        }
        // Anything WorkbookFactory cannot open, including a failure it throws, is reported as a
        // single invalid-excel message.
        if (workbook == null) {
            ve.addMessage(rb.getString("msg.error.finance.batch.invalid_excel"));
            throw ve;
        }
        Sheet sheet = workbook.getSheetAt(0);
        final int ROW_OFFSET = 10;
        final int COL_OFFSET = 1;
        FormulaEvaluator evaluator = workbook.getCreationHelper().createFormulaEvaluator();
        List<FinanceRecord> list = new ArrayList<>();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // rowNum is what the user sees in the spreadsheet: index 10 is row 11. A null row or
        // missing cell throws inside the cell try and is skipped, so a blank row in the range
        // leaves only the two keys and fails both the mapping and validation.
        for (int r = ROW_OFFSET; r <= sheet.getLastRowNum(); r++) {
            int rowNum = r + 1;
            Row row = sheet.getRow(r);
            JSONObject entry = new JSONObject();
            entry.put("projObjKey", projObjKey);
            entry.put("parentObjKey", parentObjKey);
            for (int c = 0; c < columns.length; c += 1) {
                try {
                    Cell cell = row.getCell(c + COL_OFFSET);
                    CellType type = cell.getCellType();
                    // For a formula, the evaluated result type picks the branch, and the value
                    // getters then return that evaluated result.
                    if (type == CellType.FORMULA) {
                        type = evaluator.evaluateFormulaCell(cell);
                    }
                    switch (type) {
                        case NUMERIC:
                            // A numeric cell in a date column is an Excel date and is formatted to
                            // yyyy-MM-dd. An amount column keeps the double. Any other column gets
                            // plain text with no trailing zeros, so an org id typed as 1001
                            // becomes "1001" and matches the organization map.
                            if (columns[c].contains("Date")) {
                                entry.put(columns[c], dateFormat.format(cell.getDateCellValue()));
                            } else if (columns[c].contains("Amount")) {
                                entry.put(columns[c], cell.getNumericCellValue());
                            } else {
                                entry.put(columns[c], BigDecimal.valueOf(cell.getNumericCellValue()).stripTrailingZeros().toPlainString());
                            }
                            break;
                        case STRING:
                            // Text dates have "/" turned into "-" so yyyy/MM/dd text parses as
                            // yyyy-MM-dd. Other text, including descriptions and remarks, loses
                            // all commas, so "1,250.50" becomes "1250.50".
                            if (columns[c].contains("Date")) {
                                entry.put(columns[c], cell.getStringCellValue().replaceAll("/", "-"));
                            } else {
                                entry.put(columns[c], cell.getStringCellValue().replaceAll(",", ""));
                            }
                            break;
                        // Blank, boolean and error cells add no field, so the validator treats
                        // them as absent.
                        default:
                            break;
                    }
                } catch (Exception ignore) {
                }
            }
            // Mapping runs before validation so the org key field exists. Its errors are recorded,
            // and validation still runs so one row can report every problem.
            try {
                nameToKey.doMapping(user, entry);
            } catch (ValidationException v) {
                for (ValidationMessage m : v.getMessages()) {
                    ve.addMessage(String.format("%s %d %s", rb.getString("msg.validation.not_legal_row_number"), rowNum, m.getMessage()));
                }
            }
            try {
                // Only rows that pass validation are added, but any message on any row makes the
                // whole batch throw below, so nothing is saved for a partly valid sheet.
                list.add(validator.validate(user, entry));
            } catch (ValidationException v) {
                for (ValidationMessage m : v.getMessages()) {
                    ve.addMessage(String.format("%s %d %s", rb.getString("msg.validation.not_legal_row_number"), rowNum, m.getMessage()));
                }
            }
        }
        try {
            workbook.close();
        } catch (IOException ignore) {
        }
        // The empty-row message is added only when no other error was found, so a sheet whose rows
        // all failed reports those rows instead.
        if (!ve.hasMessage() && list.size() == 0) {
            ve.addMessage(rb.getString("msg.error.finance.batch.empty_row"));
        }
        if (ve.hasMessage()) {
            throw ve;
        }
        return list;
    }

    /**
     * Converts the org id name in a row's JSON into the numeric key field the validator needs; it
     * may throw to report an unknown or missing name.
     */
    private interface NameToKey {
        void doMapping(User user, JSONObject request) throws ValidationException;
    }

    @Override
    public void batchCreateRevenue(InputStream inputStream, int projObjKey, int parentObjKey, User user) throws ValidationException {
        Map<String, String> customers = loadCustomers(user.getCompanyKey()).stream().collect(Collectors.toMap(e -> e.get("orgId"), e -> e.get("orgObjKey"), (orgId1, orgId2) -> {
            logger.warn("duplicated org id found: {}", orgId1);
            return orgId1;
        }));
        CtuResourceBundle rb = user.getResourceBundle();
        List<FinanceRecord> list = parseBatchCreateExcel(inputStream, projObjKey, parentObjKey, user, BATCH_CREATE_REVENUE_EXCEL_COLUMNS, this::validateRevenueRequest, (u, request) -> {
            ValidationException ve = new ValidationException();
            String name = null;
            try {
                name = request.getString("customerId");
            } catch (Exception ignore) {
            }
            // A missing or unknown customer name still puts customerKey 0, so
            // validateRevenueRequest finds a readable key and does not add a second customer
            // message for the same row.
            if (name == null) {
                ve.addMessage(rb.getString("msg.error.finance.revenue.empty_org_id"));
                request.put("customerKey", 0);
            } else if (!customers.containsKey(name)) {
                ve.addMessage(rb.getString("msg.error.finance.revenue.batch_invalid_org_id"));
                request.put("customerKey", 0);
            } else {
                // The map value is a string; getInt in the validator reads a numeric string as an
                // integer.
                request.put("customerKey", customers.get(name));
            }
            if (ve.hasMessage()) {
                throw ve;
            }
        });
        logger.info("batch create {} revenue", list.size());
        financeDaoIF.batchCreateRevenue(list, user);
    }

    @Override
    public void batchCreateExpense(InputStream inputStream, int projObjKey, int parentObjKey, User user) throws ValidationException {
        Map<String, String> vendors = loadVendors(user.getCompanyKey()).stream().collect(Collectors.toMap(e -> e.get("orgId"), e -> e.get("orgObjKey"), (orgId1, orgId2) -> {
            logger.warn("duplicated org id found: {}", orgId1);
            return orgId1;
        }));
        CtuResourceBundle rb = user.getResourceBundle();
        List<FinanceRecord> list = parseBatchCreateExcel(inputStream, projObjKey, parentObjKey, user, BATCH_CREATE_EXPENSE_EXCEL_COLUMNS, this::validateExpenseRequest, (u, request) -> {
            ValidationException ve = new ValidationException();
            String name = null;
            try {
                name = request.getString("vendorId");
            } catch (Exception ignore) {
            }
            // Puts vendorKey 0 for a missing or unknown name so that validateExpenseRequest
            // reports no second vendor message for that row.
            if (name == null) {
                ve.addMessage(rb.getString("msg.error.finance.expense.empty_org_id"));
                request.put("vendorKey", 0);
            } else if (!vendors.containsKey(name)) {
                ve.addMessage(rb.getString("msg.error.finance.expense.batch_invalid_org_id"));
                request.put("vendorKey", 0);
            } else {
                // The orgObjKey string is read as an integer by getInt during validation.
                request.put("vendorKey", vendors.get(name));
            }
            if (ve.hasMessage()) {
                throw ve;
            }
        });
        logger.info("batch create {} expense", list.size());
        financeDaoIF.batchCreateExpense(list, user);
    }
}

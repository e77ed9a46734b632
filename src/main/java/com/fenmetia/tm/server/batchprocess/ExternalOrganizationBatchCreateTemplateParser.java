/*
 * Validates rows from an organization template and turns them into new Vendor or Customer objects
 * at the root of the company's structure. The two parse methods share one path: check that the
 * required columns are present, validate every row, and build objects only when no message has
 * been recorded. Every message, whether from columns or rows, goes into the single shared
 * ValidationException, which is thrown whole so the caller sees all problems at once. The
 * exception and the set of seen IDs are instance state that is never cleared, so a second parse on
 * the same instance starts with the first one's messages and IDs.
 */
package com.fenmetia.tm.server.batchprocess;

import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.data.CompanyOBS;
import com.fenmetia.tm.data.Customer;
import com.fenmetia.tm.data.UserBrief;
import com.fenmetia.tm.data.Vendor;
import com.fenmetia.tm.server.BasicValidation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExternalOrganizationBatchCreateTemplateParser {
	
	private static final Logger LOG = LoggerFactory.getLogger(ExternalOrganizationBatchCreateTemplateParser.class);
	
	/**
	 * Shared collector for column, row and failure messages; any message in it at the end of a
	 * parse makes that parse throw.
	 */
	private ValidationException ve = new ValidationException();
	/**
	 * IDs met so far, so that a duplicate inside the same file is caught as well as one that
	 * already exists in the company.
	 */
	private Set<String> parsedOrgId = new HashSet<String>();
	
	private CompanyOBS companyObs;
	
	public ExternalOrganizationBatchCreateTemplateParser(CompanyOBS companyObs) {
		this.companyObs = companyObs;
	}
	
	/**
	 * Column checks run first, and the && skips row validation when columns are missing. Any
	 * unexpected exception is logged and reduced to one generic file message. Since a false check
	 * always leaves a message in ve, a normal return always carries a list.
	 */
	public List<Vendor> parseVendors(List<Integer> columns, List<TemplateRow> rows) throws ValidationException {
		List<Vendor> vendors = null;
		
		try {
			if (isValidColumns(columns) && isValidData(rows)) {
				vendors = createVendors(rows);
			}
		} catch (Exception e) {
			LOG.error("Unable to parse vendors from template", e);
			ve.addMessage("msg.validation.not_legal_org_excel_file");
		}
		
		if (ve.hasMessage()) {
			throw ve;
		}
		
		return vendors;
	}
	
	/**
	 * Same flow as parseVendors, ending in customer creation.
	 */
	public List<Customer> parseCustomers(List<Integer> columns, List<TemplateRow> rows) throws ValidationException {
		List<Customer> customers = null;
		
		try {
			if (isValidColumns(columns) && isValidData(rows)) {
				customers = createCustomers(rows);
			}
		} catch (Exception e) {
			LOG.error("Unable to parse customers from template", e);
			ve.addMessage("msg.validation.not_legal_org_excel_file");
		}
		
		if (ve.hasMessage()) {
			throw ve;
		}
		
		return customers;
	}
	
	/**
	 * Each missing required column adds its own message with the column number as argument. The
	 * result reflects every message in ve, not only this check.
	 */
	private boolean isValidColumns(List<Integer> columns) {
		List<Integer> requiredColumns = Arrays.asList(
				AppConstants.OBS_ORG_SUMMARY_NUMBER, AppConstants.OBS_ORG_CODE_NUMBER);
		
		for (Integer requiredColumn : requiredColumns) {
			if (!columns.contains(requiredColumn)) {
				ve.addMessageWithArgs("msg.validation.delete_required_column", requiredColumn);
			}
		}
		return !ve.hasMessage();
	}

	/**
	 * Each row gets its own exception so its messages can be grouped under a row header. Checking
	 * continues after a bad row so that every error in the file is reported.
	 */
	private boolean isValidData(List<TemplateRow> rows) {
		for (TemplateRow row : rows) {
			ValidationException rowVe = new ValidationException();
			
			validateRowOfData(row, rowVe);
			
			if (rowVe.hasMessage()) {
				int lineNumber = row.getRowNumber() + 1; // the row number started at zero
				mergeValidationMsg(rowVe, lineNumber);
			}
		}
		
		return !ve.hasMessage();
	}
	
	/**
	 * Name and ID are always checked. VAT, email and agent are checked only when the cell holds a
	 * value, so a blank optional cell passes.
	 */
	private void validateRowOfData(TemplateRow row, ValidationException rowVe) {
		validateOrgName(row, rowVe);
		validateOrgId(row, rowVe);
		
		if (row.containsAnyValue(AppConstants.OBS_ORG_VAT_NUMBER)) {
			validateVatNumber(row, rowVe);
		}
		if (row.containsAnyValue(AppConstants.OBS_ORG_EMAIL)) {
			validateEmail(row, rowVe);
		}
		if (row.containsAnyValue(AppConstants.OBS_ORG_AGENT_ID)) {
			validateAgentId(row, rowVe);
		}
	}

	private void validateOrgName(TemplateRow row, ValidationException v) {
		String name = row.getValue(AppConstants.OBS_ORG_SUMMARY_NUMBER);
		
		if (name.isEmpty()) {
			v.addMessage("msg.validation.vendor.customer.name.is.required");
		}
	}
	
	private void validateOrgId(TemplateRow row, ValidationException v) {
		String id = row.getValue(AppConstants.OBS_ORG_CODE_NUMBER);
		
		// Checks run in order (empty, character rule, duplicate), and each ID gets at most one ID
		// message.
		if (id.isEmpty()) {
			v.addMessage("msg.validation.vendor.customer.id.is.required");
		} else if (!id.matches("[-_A-Za-z0-9]*")) { // only letters, numbers, underscores and hyphens are allowed
			v.addMessage("msg.validation.vendor.customer.id.violate.rule");
		} else {
			// For example, with IDs "A-1" then "A-1", the second row is flagged even though
			// neither exists in the company yet.
			if (companyObs.containsOrganization(id)
			||  parsedOrgId.contains(id)) {
				v.addMessage("msg.validation.vendor.customer.id.is.repeated");
			}
			// Recorded even when repeated or when the row fails on other fields, so later rows are
			// still compared against it.
			parsedOrgId.add(id); 
		}
	}
	
	private void validateVatNumber(TemplateRow row, ValidationException v) {
		String vat = row.getValue(AppConstants.OBS_ORG_VAT_NUMBER);
		
		// Exactly eight digits: "12345678" passes, while "1234567" or "1234-5678" fails.
		if (!vat.matches("\\d{8}")) {
			v.addMessage("msg.validation.vat_number_is_wrong");
		}
	}
	
	private void validateEmail(TemplateRow row, ValidationException v) {
		String email = row.getValue(AppConstants.OBS_ORG_EMAIL);
		
		if (!BasicValidation.validateEmailID(email)) {
			v.addMessage("msg.validation.emailid_bad_format");
		}
	}
	
	private void validateAgentId(TemplateRow row, ValidationException v) {
		String userId = row.getValue(AppConstants.OBS_ORG_AGENT_ID);
		
		// The agent must exist and be internal. The raw ID is passed as the message argument so
		// the user can find the bad cell.
		UserBrief user = companyObs.getUserByUserID(userId);
		
		if (user == null) {
			v.addMessageWithArgs("msg.validation.user_id_is_not_found", userId);
		} else if(!user.isInternal()) {
			v.addMessageWithArgs("msg.validation.no.external.agent", userId);
		}
	}

	private void mergeValidationMsg(ValidationException rowVe, int lineNumber) {
		// The row header goes in before the row's own messages so that they read as one group.
		ve.addMessageWithArgs("msg.validation.batch_process_excel_data_at_row", lineNumber);
		ve.addMessages(rowVe.getMessages());
	}
	
	private List<Vendor> createVendors(List<TemplateRow> rows) {
		List<Vendor> vendors = new ArrayList<Vendor>();
		
		// New sequence numbers follow the existing root entries: with 5 vendors at parent 0, three
		// new rows get 6, 7 and 8.
		int seqNoStart = companyObs.getVendorOBS().getList(0).size() + 1; //all of created vendors are in the root level by default.
		
		for (TemplateRow row : rows) {
			vendors.add(createVendor(row, seqNoStart++));
		}

		return vendors;
	}
	
	private Vendor createVendor(TemplateRow row, int seqNo) {
		Vendor v = new Vendor();
		
		// Parent 0 is the same root list counted for seqNoStart, which keeps the numbering
		// consistent.
		v.setParentObjKey(0);
		v.setSeqNO(seqNo);
		
		//required
		v.setId(row.getValue(AppConstants.OBS_ORG_CODE_NUMBER));
		v.setName(row.getValue(AppConstants.OBS_ORG_SUMMARY_NUMBER));
		
		//optional
		if (row.containsColumn(AppConstants.OBS_ORG_ORG_SHORT_NAME)) {
			v.setShortName(row.getValue(AppConstants.OBS_ORG_ORG_SHORT_NAME));
		}
		if (row.containsColumn(AppConstants.OBS_ORG_VAT_NUMBER)) {
			v.setVatNumber(row.getValue(AppConstants.OBS_ORG_VAT_NUMBER));
		}
		if (row.containsColumn(AppConstants.OBS_ORG_RESPONSIBLE_PERSON)) {
			v.setResponsiblePerson(row.getValue(AppConstants.OBS_ORG_RESPONSIBLE_PERSON));
		}
		if (row.containsColumn(AppConstants.OBS_ORG_ADDRESS)) {
			v.setAddress(row.getValue(AppConstants.OBS_ORG_ADDRESS));
		}
		if (row.containsColumn(AppConstants.OBS_ORG_PHONE)) {
			v.setPhone(row.getValue(AppConstants.OBS_ORG_PHONE));
		}
		if (row.containsColumn(AppConstants.OBS_ORG_FAX)) {
			v.setFax(row.getValue(AppConstants.OBS_ORG_FAX));
		}
		if (row.containsColumn(AppConstants.OBS_ORG_EMAIL)) {
			v.setEmail(row.getValue(AppConstants.OBS_ORG_EMAIL));
		}
		if (row.containsColumn(AppConstants.OBS_ORG_NOTE)) {
			v.setNote(row.getValue(AppConstants.OBS_ORG_NOTE));
		}
		if (row.containsColumn(AppConstants.OBS_ORG_INDUSTRY)) {
			v.setIndustry(row.getValue(AppConstants.OBS_ORG_INDUSTRY));
		}
		if (row.containsColumn(AppConstants.OBS_ORG_CONTACT)) {
			v.setContact(row.getValue(AppConstants.OBS_ORG_CONTACT));
		}

		if(row.containsColumn(AppConstants.OBS_ORG_CONTACT_INFO)) {
			v.setContactInfo(row.getValue(AppConstants.OBS_ORG_CONTACT_INFO));
		}
		
		// The agent uses containsAnyValue instead, matching the condition under which it was
		// validated, so only checked IDs are resolved.
		if (row.containsAnyValue(AppConstants.OBS_ORG_AGENT_ID)) {
			v.setAgentKey(getAgentKey(row.getValue(AppConstants.OBS_ORG_AGENT_ID)));
		}
		
		return v;
	}
	
	private List<Customer> createCustomers(List<TemplateRow> rows) {
		List<Customer> customers = new ArrayList<Customer>();
		
		// Same numbering scheme as createVendors, counted over the root customer list.
		int seqNoStart = companyObs.getCustomerOBS().getList(0).size() + 1; //all of created customers are in the root level by default.
		
		for (TemplateRow row : rows) {
			customers.add(createCustomer(row, seqNoStart++));
		}

		return customers;
	}
	
	private Customer createCustomer(TemplateRow row, int seqNo) {
		Customer c = new Customer();
		
		c.setParentObjKey(0);
		c.setSeqNO(seqNo);
		
		//required
		c.setId(row.getValue(AppConstants.OBS_ORG_CODE_NUMBER));
		c.setName(row.getValue(AppConstants.OBS_ORG_SUMMARY_NUMBER));
		
		//optional
		if (row.containsColumn(AppConstants.OBS_ORG_ORG_SHORT_NAME)) {
			c.setShortName(row.getValue(AppConstants.OBS_ORG_ORG_SHORT_NAME));
		}
		if (row.containsColumn(AppConstants.OBS_ORG_VAT_NUMBER)) {
			c.setVatNumber(row.getValue(AppConstants.OBS_ORG_VAT_NUMBER));
		}
		// Department and the business and invoice address fields are set only on customers.
		if (row.containsColumn(AppConstants.OBS_ORG_DEPARTMENT_IN_CHARGE)) {
			c.setDepartmentInCharge(row.getValue(AppConstants.OBS_ORG_DEPARTMENT_IN_CHARGE));
		}
		if (row.containsColumn(AppConstants.OBS_ORG_RESPONSIBLE_PERSON)) {
			c.setResponsiblePerson(row.getValue(AppConstants.OBS_ORG_RESPONSIBLE_PERSON));
		}
		if (row.containsColumn(AppConstants.OBS_ORG_BUSINESS_ADDRESS)) {
			c.setBusinessAddress(row.getValue(AppConstants.OBS_ORG_BUSINESS_ADDRESS));
		}
		if (row.containsColumn(AppConstants.OBS_ORG_BUSINESS_ZIPCODE)) {
			c.setBusinessZipcode(row.getValue(AppConstants.OBS_ORG_BUSINESS_ZIPCODE));
		}
		if (row.containsColumn(AppConstants.OBS_ORG_INVOICE_ADDRESS)) {
			c.setInvoiceAddress(row.getValue(AppConstants.OBS_ORG_INVOICE_ADDRESS));
		}
		if (row.containsColumn(AppConstants.OBS_ORG_INVOICE_ZIPCODE)) {
			c.setInvoiceZipcode(row.getValue(AppConstants.OBS_ORG_INVOICE_ZIPCODE));
		}
		if (row.containsColumn(AppConstants.OBS_ORG_PHONE)) {
			c.setPhone(row.getValue(AppConstants.OBS_ORG_PHONE));
		}
		if (row.containsColumn(AppConstants.OBS_ORG_FAX)) {
			c.setFax(row.getValue(AppConstants.OBS_ORG_FAX));
		}
		if (row.containsColumn(AppConstants.OBS_ORG_EMAIL)) {
			c.setEmail(row.getValue(AppConstants.OBS_ORG_EMAIL));
		}
		if (row.containsColumn(AppConstants.OBS_ORG_NOTE)) {
			c.setNote(row.getValue(AppConstants.OBS_ORG_NOTE));
		}
		if (row.containsColumn(AppConstants.OBS_ORG_INDUSTRY)) {
			c.setIndustry(row.getValue(AppConstants.OBS_ORG_INDUSTRY));
		}
		if (row.containsColumn(AppConstants.OBS_ORG_CONTACT)) {
			c.setContact(row.getValue(AppConstants.OBS_ORG_CONTACT));
		}

		if(row.containsColumn(AppConstants.OBS_ORG_CONTACT_INFO)) {
			c.setContactInfo(row.getValue(AppConstants.OBS_ORG_CONTACT_INFO));
		}

		if (row.containsAnyValue(AppConstants.OBS_ORG_AGENT_ID)) {
			c.setAgentKey(getAgentKey(row.getValue(AppConstants.OBS_ORG_AGENT_ID)));
		}
		
		return c;
	}
	
	/**
	 * Looks the user up again by ID and falls back to 0 when the lookup returns null.
	 */
	private int getAgentKey(String agentId) {
		UserBrief ub = companyObs.getUserByUserID(agentId);
		return ub == null ? 0 : ub.getUserKey();
	}

}

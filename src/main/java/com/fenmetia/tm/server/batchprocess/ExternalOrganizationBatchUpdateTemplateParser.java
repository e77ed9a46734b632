/*
 * Validates the rows of a batch-update template for existing vendor or customer organizations and
 * turns valid rows into updated Vendor or Customer objects. Each public parse method first sets
 * which tree, vendor or customer, lookups use. It then checks that the required columns are
 * present, validates every row, and builds the result list only when nothing failed. Messages from
 * all checks collect in one ValidationException that is thrown at the end, so callers get every
 * problem at once rather than only the first. Codes and ids seen so far are remembered across rows
 * to catch duplicates within the file.
 */
package com.fenmetia.tm.server.batchprocess;

import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.data.CompanyOBS;
import com.fenmetia.tm.data.Customer;
import com.fenmetia.tm.data.OBSRoot;
import com.fenmetia.tm.data.Organization;
import com.fenmetia.tm.data.UserBrief;
import com.fenmetia.tm.data.Vendor;
import com.fenmetia.tm.server.BasicValidation;
import com.fenmetia.tm.util.BSCode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExternalOrganizationBatchUpdateTemplateParser {
	private static final Logger LOG = LoggerFactory.getLogger(ExternalOrganizationBatchUpdateTemplateParser.class);

    /**
     * Collects every column, row and unexpected-failure message; it and the two sets below are
     * instance state that a later parse call on the same instance still sees.
     */
    private ValidationException ve = new ValidationException();
    private CompanyOBS companyObs;
    /**
     * Set by parseVendors or parseCustomers before any validation, so that getObsRoot picks the
     * matching tree.
     */
    private boolean parseVendor;
    /**
     * Codes already handled in earlier rows; a repeat in a later row is reported as a duplicate.
     */
    private Set<String> parsedBsCode = new HashSet<>();
    /**
     * Org ids already seen in earlier rows, used the same way for the id column.
     */
    private Set<String> parsedOrgId = new HashSet<>();


    public ExternalOrganizationBatchUpdateTemplateParser(CompanyOBS companyObs) {
        this.companyObs = companyObs;
    }

    public List<Vendor> parseVendors(List<Integer> columns, List<TemplateRow> rows) throws ValidationException {
        // Must be set before validation, because validateBsCode and
        // containsOtherOrganizationWithTheSameId look up codes through getObsRoot.
        parseVendor = true;
        List<Vendor> vendors = null;
        try {
            // Because of the &&, rows are validated only when all required columns exist, and
            // updateVendors runs only when no messages were recorded, so its lookups can expect
            // every code to exist.
            if (isValidColumns(columns) && isValidData(rows)) {
                vendors = updateVendors(rows);
            }
        } catch (Exception e) {
            LOG.error("Unable to parse vendor from template", e);
            ve.addMessage("msg.validation.not_legal_org_excel_file");
        }

        if (ve.hasMessage()) {
            throw ve;
        }
        // A normal return always carries a list, since every path that leaves vendors null has
        // also added a message and thrown above.
        return vendors;
    }

    public List<Customer> parseCustomers(List<Integer> columns, List<TemplateRow> rows) throws ValidationException {
        // Same flow as parseVendors, but lookups go to the customer tree.
        parseVendor = false;
        List<Customer> customers = null;
        try {
            if (isValidColumns(columns) && isValidData(rows)) {
                customers = updateCustomers(rows);
            }
        } catch (Exception e) {
            LOG.error("Unable to parse customer from template", e);
            ve.addMessage("msg.validation.not_legal_org_excel_file");
        }

        if (ve.hasMessage()) {
            throw ve;
        }
        return customers;
    }


    private boolean isValidColumns(List<Integer> columns) {
        // Column 10101010 holds the code used to find each existing organization; together with
        // the name and id columns it must be present in every template.
        List<Integer> requiredColumns = Arrays.asList(
                10101010,
                AppConstants.OBS_ORG_SUMMARY_NUMBER,
                AppConstants.OBS_ORG_CODE_NUMBER
        );

        for (Integer requiredColumn : requiredColumns) {
            if (! columns.contains(requiredColumn)) {
                // One message per missing column, so a template missing two required columns
                // reports both.
                ve.addMessageWithArgs("msg.validation.delete_required_column", requiredColumn);
            }
        }
        // Checks ve as a whole, so any message recorded earlier on this instance also makes this
        // return false.
        return ! ve.hasMessage();
    }

    private boolean isValidData(List<TemplateRow> rows) {
        for (TemplateRow row : rows) {
            // A fresh exception per row lets the row header message be added only for rows that
            // actually failed, followed by that row's own messages.
            ValidationException rowVe = new ValidationException();
            validateTemplateRow(row, rowVe);
            if (rowVe.hasMessage()) {
                // Reported as getRowNumber() + 1, so a row whose number is 4 appears as row 5.
                ve.addMessageWithArgs("msg.validation.batch_process_excel_data_at_row", (row.getRowNumber() + 1));
                ve.addMessages(rowVe.getMessages());
            }
        }

        return ! ve.hasMessage();
    }


    private void validateTemplateRow(TemplateRow row, ValidationException rowVe) {
        // validateOrgId reads the code again for its duplicate check, and both of these validators
        // record values in the seen sets as they go.
        validateBsCode(row, rowVe);
        validateOrgName(row, rowVe);
        validateOrgId(row, rowVe);

        // Optional fields are validated only when the row holds a value for them, while
        // updateVendor and updateCustomer apply a field whenever its column is present.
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


    private void validateBsCode(TemplateRow row, ValidationException rowVe) {
        String bsCode = row.getValue(10101010);
        // An incomplete code stops here without being recorded, so it neither counts as a
        // duplicate later nor is looked up in the tree.
        if (!BSCode.isValid(bsCode)) {
            rowVe.addMessageWithArgs("msg.validation.serialNumber_not_complete", bsCode);
            return;
        }
        if (parsedBsCode.contains(bsCode)) {
            rowVe.addMessageWithArgs("msg.validation.serialNumber_repeat", bsCode);
            return;
        }
        // The tree depends on parseVendor, so a vendor code is searched only among vendors.
        OBSRoot obsRoot = getObsRoot();
        if (! obsRoot.hasNodeWithSN(bsCode)) {
            rowVe.addMessageWithArgs("msg.validation.update_fail_org_not_exist", bsCode);
        }
        // Recorded even when the organization was not found, so a second row with the same missing
        // code gets a duplicate message instead.
        parsedBsCode.add(bsCode);
    }

    private void validateOrgName(TemplateRow row, ValidationException rowVe) {
        String name = row.getValue(AppConstants.OBS_ORG_SUMMARY_NUMBER);
        if (name.isEmpty()) {
            rowVe.addMessage("msg.validation.vendor.customer.name.is.required");
        }
    }

    private void validateOrgId(TemplateRow row, ValidationException rowVe) {
        String id = row.getValue(AppConstants.OBS_ORG_CODE_NUMBER);
        if (id.isEmpty()) {
            rowVe.addMessage("msg.validation.vendor.customer.id.is.required");
            return;
        }
        // Only letters, digits, hyphen and underscore are allowed: AB-12_x passes, AB 12 fails.
        if (! id.matches("[-_A-Za-z0-9]*")) {
            rowVe.addMessage("msg.validation.vendor.customer.id.violate.rule");
            return;
        }

        String bsCode = row.getValue(10101010);
        // An id counts as repeated if an earlier row used it or if it already belongs to a
        // different organization than the one this row updates.
        if (parsedOrgId.contains(id) || containsOtherOrganizationWithTheSameId(id, bsCode)) {
            rowVe.addMessage("msg.validation.vendor.customer.id.is.repeated");
        }
        // Added even when reported as repeated, so each later use of the same id is reported too.
        parsedOrgId.add(id);
    }

    private void validateVatNumber(TemplateRow row, ValidationException rowVe) {
        String vat = row.getValue(AppConstants.OBS_ORG_VAT_NUMBER);
        // Exactly eight digits: 12345678 passes, while 1234567 or 1234567A fail.
        if (! vat.matches("\\d{8}")) {
            rowVe.addMessage("msg.validation.vat_number_is_wrong");
        }
    }

    private void validateEmail(TemplateRow row, ValidationException rowVe) {
        String email = row.getValue(AppConstants.OBS_ORG_EMAIL);
        if (! BasicValidation.validateEmailID(email)) {
            rowVe.addMessage("msg.validation.emailid_bad_format");
        }
    }

    private void validateAgentId(TemplateRow row, ValidationException rowVe) {
        String agentId = row.getValue(AppConstants.OBS_ORG_AGENT_ID);
        // The agent must be an existing user who is not external; unknown and external ids get
        // different messages.
        UserBrief agent = companyObs.getUserByUserID(agentId);
        if (agent == null) {
            rowVe.addMessageWithArgs("msg.validation.user_id_is_not_found", agentId);
        } else if (agent.isExternal()) {
            rowVe.addMessageWithArgs("msg.validation.no.external.agent", agentId);
        }
    }

    /**
     * True when the id exists in the company and the organization at bsCodeToIgnore currently has
     * a different id; a row keeping its organization's own id, e.g. V001 for the organization that
     * already has V001, is not reported.
     */
    private boolean containsOtherOrganizationWithTheSameId(String id, String bsCodeToIgnore) {
        Organization self = getObsRoot().getOrganizationByBsCode(bsCodeToIgnore);
        return companyObs.containsOrganization(id) && self != null && !self.getOrgBase().getId().equals(id);
    }


    /**
     * Runs only after validation passed, so every code is found in the vendor tree, and the cast
     * to Vendor relies on that tree holding vendors.
     */
    private List<Vendor> updateVendors(List<TemplateRow> rows) {
        OBSRoot vendorOBS = companyObs.getVendorOBS();
        List<Vendor> vendors = new ArrayList<>();
        for (TemplateRow row : rows) {
            String bsCode = row.getValue(10101010);
            Organization org = vendorOBS.getOrganizationByBsCode(bsCode);

            // Row values are written onto a new Vendor built from the stored one, and that new
            // object is what the caller receives.
            Vendor copy = new Vendor((Vendor) org.getOrgBase());
            updateVendor(copy, row);
            vendors.add(copy);
        }
        return vendors;
    }

    private void updateVendor(Vendor v, TemplateRow row) {
        // Id and name are always set because they are required columns; each other field is set
        // only when its column is in the template, otherwise it keeps the stored value.
        v.setId(row.getValue(AppConstants.OBS_ORG_CODE_NUMBER));
        v.setName(row.getValue(AppConstants.OBS_ORG_SUMMARY_NUMBER));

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
        if (row.containsColumn(AppConstants.OBS_ORG_CONTACT_INFO)) {
            v.setContactInfo(row.getValue(AppConstants.OBS_ORG_CONTACT_INFO));
        }
        if (row.containsColumn(AppConstants.OBS_ORG_AGENT_ID)) {
            // Stores the user key rather than the id; see getAgentKey for an id with no matching
            // user.
            v.setAgentKey(getAgentKey(row.getValue(AppConstants.OBS_ORG_AGENT_ID)));
        }
    }

    /**
     * Mirror of updateVendors for the customer tree; validation in parseCustomers ensures each
     * code exists there.
     */
    private List<Customer> updateCustomers(List<TemplateRow> rows) {
        OBSRoot customerOBS = companyObs.getCustomerOBS();
        List<Customer> customers = new ArrayList<>();
        for (TemplateRow row : rows) {
            String bsCode = row.getValue(10101010);
            Organization org = customerOBS.getOrganizationByBsCode(bsCode);

            Customer copy = new Customer((Customer) org.getOrgBase());
            updateCustomer(copy, row);
            customers.add(copy);
        }
        return customers;
    }

    private void updateCustomer(Customer c, TemplateRow row) {
        // Same column rules as updateVendor, plus customer-only columns for department, business
        // and invoice addresses and zip codes.
        c.setId(row.getValue(AppConstants.OBS_ORG_CODE_NUMBER));
        c.setName(row.getValue(AppConstants.OBS_ORG_SUMMARY_NUMBER));

        if (row.containsColumn(AppConstants.OBS_ORG_ORG_SHORT_NAME)) {
            c.setShortName(row.getValue(AppConstants.OBS_ORG_ORG_SHORT_NAME));
        }
        if (row.containsColumn(AppConstants.OBS_ORG_VAT_NUMBER)) {
            c.setVatNumber(row.getValue(AppConstants.OBS_ORG_VAT_NUMBER));
        }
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
        if (row.containsColumn(AppConstants.OBS_ORG_CONTACT_INFO)) {
            c.setContactInfo(row.getValue(AppConstants.OBS_ORG_CONTACT_INFO));
        }
        if (row.containsColumn(AppConstants.OBS_ORG_AGENT_ID)) {
            c.setAgentKey(getAgentKey(row.getValue(AppConstants.OBS_ORG_AGENT_ID)));
        }
    }


    private int getAgentKey(String agentId) {
        UserBrief ub = companyObs.getUserByUserID(agentId);
        // Returns 0 when no user matches the id.
        return ub == null ? 0 : ub.getUserKey();
    }

    /**
     * Chooses the tree from parseVendor, so it gives the right tree only after a parse method has
     * set that flag.
     */
    private OBSRoot getObsRoot() {
        OBSRoot o;
        if (parseVendor) {
            o = companyObs.getVendorOBS();
        } else {
            o = companyObs.getCustomerOBS();
        }
        return o;
    }
}

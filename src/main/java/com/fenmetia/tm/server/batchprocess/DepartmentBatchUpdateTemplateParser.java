/*
 * Checks rows of an update template against the company's existing OBS and turns each valid row
 * into a copy of the matching department that carries the row's id and name. parse first checks
 * that the required columns are present and then checks every row. Problems collect in the shared
 * ve field and are thrown together at the end, so one call reports all failing rows. parsedBsCode
 * and parsedOrgId carry values from row to row to catch duplicates, and they are never cleared, so
 * a second parse on the same instance still sees the codes and ids of the first.
 */
package com.fenmetia.tm.server.batchprocess;

import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.data.CompanyOBS;
import com.fenmetia.tm.data.Department;
import com.fenmetia.tm.data.Organization;
import com.fenmetia.tm.util.BSCode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DepartmentBatchUpdateTemplateParser {
    private static final Logger LOG = LoggerFactory.getLogger(DepartmentBatchUpdateTemplateParser.class);
    /**
     * This single instance gathers messages from the column check, from every row and from the
     * catch in parse.
     */
    private ValidationException ve = new ValidationException();
    private CompanyOBS companyObs;
    private Set<String> parsedBsCode = new HashSet<String>();
    private Set<String> parsedOrgId = new HashSet<String>();

    public DepartmentBatchUpdateTemplateParser(CompanyOBS companyObs) {
        super();
        this.companyObs = companyObs;
    }

    public List<Department> parse(List<Integer> columnNumbers, List<TemplateRow> allRows)
            throws ValidationException {
        List<Department> result = null;
        try {
            result = parseInternally(columnNumbers, allRows);
        } catch (Exception e) {
            LOG.error("Unable to parse departments from template", e);
            ve.addMessage("msg.validation.not_legal_org_excel_file");
        }
        // When any message exists, the departments from valid rows are dropped and nothing is
        // returned.
        if (ve.hasMessage()) {
            throw ve;
        }
        return result;
    }

    private List<Department> parseInternally(List<Integer> columnNumbers, List<TemplateRow> allRows)
            throws Exception {
        validateColumnNumbers(columnNumbers);
        // Missing columns stop the parse before any row is read; this empty list is never
        // returned, because parse throws whenever ve has messages.
        if (ve.hasMessage()) {
            return Collections.emptyList();
        }
        return parseIntoDepartments(allRows);
    }

    private List<Department> parseIntoDepartments(List<TemplateRow> allRows) {
        List<Department> result = new ArrayList<Department>();
        for (TemplateRow rowOfData : allRows) {
            // Each row gets its own ValidationException so that its messages can follow a header
            // naming the row; for example, row number 4 is reported as 5.
            ValidationException rowVe = parseRowOfData(rowOfData);
            if (rowVe.hasMessage()) {
                ve.addMessageWithArgs("msg.validation.batch_process_excel_data_at_row", rowOfData.getRowNumber() + 1);
                ve.addMessages(rowVe.getMessages());
                // An invalid row adds no department, but later rows are still checked so all their
                // errors are reported.
                continue;
            }
            result.add(createCopyWithUpdatedData(rowOfData));
        }
        return result;
    }

    private ValidationException parseRowOfData(TemplateRow rowOfData) {
        ValidationException rowVe = new ValidationException();
        // All three checks run even after one fails, so a single row can report several messages.
        parseBsCode(rowVe, rowOfData.getValue(10101010));
        parseName(rowVe, rowOfData.getValue(AppConstants.OBS_ORG_SUMMARY_NUMBER));
        parseId(rowVe, rowOfData);
        return rowVe;
    }

    private void parseBsCode(ValidationException rowVe, String bsCode) {
        if (!BSCode.isValid(bsCode)) {
            rowVe.addMessageWithArgs("msg.validation.serialNumber_not_complete", bsCode);
        }
        // The code must name an existing node, because this template only updates departments and
        // never creates them.
        if (!companyObs.getInternalOBS().hasNodeWithSN(bsCode)) {
            rowVe.addMessageWithArgs("msg.validation.update_fail_org_not_exist", bsCode);
        }
        if (parsedBsCode.contains(bsCode)) {
            rowVe.addMessageWithArgs("msg.validation.serialNumber_repeat", bsCode);
        }
        // The code is recorded even when the row is invalid, so any later row with the same code
        // is also flagged as a repeat.
        parsedBsCode.add(bsCode);
    }

    private void parseName(ValidationException rowVe, String name) {
        if (name.isEmpty()) {
            rowVe.addMessage("msg.validation.organization.name.is.required");
        }
    }

    private void parseId(ValidationException ve, TemplateRow rowOfData) {
        String id = rowOfData.getValue(AppConstants.OBS_ORG_CODE_NUMBER);
        String bsCode = rowOfData.getValue(10101010);
        if (id.isEmpty()) {
            ve.addMessage("msg.validation.organization.id.is.required");
        }
        // An id is a repeat if an earlier row used it or if the helper finds it held by another
        // organization.
        if (parsedOrgId.contains(id) || containsOtherOrganizationWithTheSameId(id, bsCode)) {
            ve.addMessage("msg.validation.rm_obs_organization_id_repeated");
        }
        // Only letters, digits, hyphen and underscore are allowed: "HR-01" passes and "HR 01"
        // fails. The empty string also matches, and it is caught by the earlier check.
        if (!id.matches("[-_A-Za-z0-9]*")) {
            ve.addMessage("msg.validation.rm_obs_organization_id_rule_wrong");
        }
        // The id is added even if invalid, so a later row repeating it gets the repeat message.
        parsedOrgId.add(id);
    }

    private boolean containsOtherOrganizationWithTheSameId(String id, String bsCodeToIgnore) {
        Organization ignore = companyObs.getInternalOBS().getOrganizationByBsCode(bsCodeToIgnore);
        // The result is true only when the company contains an organization with this id, the
        // row's BS code resolves to an organization, and that organization's current id differs
        // from the new one.
        return companyObs.containsOrganization(id) && ignore != null && !ignore.getOrgBase().getId().equals(id);
    }

    private Department createCopyWithUpdatedData(TemplateRow rowOfData) {
        final String bsCode = rowOfData.getValue(10101010);
        final String name = rowOfData.getValue(AppConstants.OBS_ORG_SUMMARY_NUMBER);
        final String id = rowOfData.getValue(AppConstants.OBS_ORG_CODE_NUMBER);
        Organization org = companyObs.getInternalOBS().getOrganizationByBsCode(bsCode);
        // This runs only for rows that passed the hasNodeWithSN check; the cast requires the org
        // base to be a Department.
        Department copy = new Department((Department) org.getOrgBase());
        copy.setId(id);
        copy.setName(name);
        return copy;
    }

    private void validateColumnNumbers(Collection<Integer> columnNumbers) {
        // Each required column that is missing adds its own message naming that column number.
        List<Integer> requiredColumns = Arrays.asList(new Integer[]{10101010, AppConstants.OBS_ORG_SUMMARY_NUMBER,
                AppConstants.OBS_ORG_CODE_NUMBER});
        for (Integer requiredColumn : requiredColumns) {
            if (!columnNumbers.contains(requiredColumn)) {
                ve.addMessageWithArgs("msg.validation.delete_required_column", requiredColumn);
            }
        }
    }
}

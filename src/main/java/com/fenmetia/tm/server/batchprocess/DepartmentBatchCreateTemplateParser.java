/*
 * Turns department template rows into Department objects keyed by business serial code. It checks
 * the required columns first, then each row against the company OBS and against rows already read.
 * All problems gather in one shared ValidationException that parse throws at the end, so a map
 * comes back only when every row passed. The seen-code sets, messages and result map live on the
 * instance and are never cleared, so a second parse call would still see the first call's codes
 * and messages.
 */
package com.fenmetia.tm.server.batchprocess;

import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.data.CompanyOBS;
import com.fenmetia.tm.data.Department;
import com.fenmetia.tm.data.OBSRoot;
import com.fenmetia.tm.util.BSCode;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DepartmentBatchCreateTemplateParser {

  private static final Logger LOG = LoggerFactory.getLogger(DepartmentBatchCreateTemplateParser.class);

  /**
   * Collects messages from the column checks, from every failing row and from any unexpected
   * exception.
   */
  private ValidationException ve = new ValidationException();

  private Set<String> newOrgIds = new HashSet<>();
  private Set<String> newBsCodes = new HashSet<>();
  private CompanyOBS companyObs;
  private Map<String, Department> result = new HashMap<>();

  public DepartmentBatchCreateTemplateParser(CompanyOBS companyObs) {
    this.companyObs = companyObs;
  }

  /**
   * Any other exception is logged and turned into one generic file message; result then stays
   * null, but it is not returned because ve now holds a message.
   */
  public Map<String, Department> parse(List<Integer> columns, List<TemplateRow> rows) throws ValidationException {
    Map<String, Department> result = null;
    try {
      result = parseInternally(columns, rows);
    } catch (Exception e) {
      LOG.error("Unable to parse departments from template", e);
      ve.addMessage("msg.validation.not_legal_org_excel_file");
    }
    if (ve.hasMessage()) {
      throw ve;
    }

    return result;
  }

  private Map<String, Department> parseInternally(List<Integer> columns, List<TemplateRow> rows)
      throws ValidationException {
    validateColumns(columns);
    if (ve.hasMessage()) {
      return Collections.emptyMap();
    }

    for (TemplateRow tr: rows) {
      // Only error-free rows go into the map, but failing rows still have their codes recorded, so
      // a later row repeating one of them is flagged too.
      if (validateTemplateRow(tr)) {
        // 10101010 is the business serial number column
        String bsCode = tr.getValue(10101010);
        result.put(bsCode, createDepartment(tr) );
      }
    }

    return result;
  }

  private void validateColumns(Collection<Integer> columns) {
    List<Integer> required = Arrays.asList(
        10101010, AppConstants.OBS_ORG_CODE_NUMBER, AppConstants.OBS_ORG_SUMMARY_NUMBER);

    for (Integer sn : required) {
      if (!columns.contains(sn)) {
        ve.addMessageWithArgs("msg.validation.delete_required_column", sn);
      }
    }
  }

  private boolean validateTemplateRow(TemplateRow tr) {
    ValidationException rowVe = new ValidationException();

    parseBsCode(tr, rowVe);
    parseId(tr, rowVe);
    parseName(tr, rowVe);

    if (rowVe.hasMessage()) {
      // The row header message goes in before that row's own messages, using the row number plus
      // one, so row 4 is reported as 5.
      ve.addMessageWithArgs("msg.validation.batch_process_excel_data_at_row", tr.getRowNumber() + 1);
      ve.addMessages(rowVe.getMessages());
    }

    return !rowVe.hasMessage();
  }

  private void parseBsCode(TemplateRow tr, ValidationException rowVe) {
    String code = tr.getValue(10101010);
    if (!BSCode.isValid(code)) {
      rowVe.addMessageWithArgs("msg.validation.serialNumber_not_complete", code);
    }

    // The parent must already be in the OBS or on an earlier row, so a child listed above its
    // parent fails.
    if (BSCode.isValid(code) && BSCode.hasParentCode(code)) {
      String parentCode = BSCode.getParentCode(code);
      if (!isBsCodeExist(parentCode)) {
        rowVe.addMessageWithArgs("msg.validation.create_org_parent_not_exist", code);
      }
    }

    // This check must run before the add below, or every code would match itself.
    if (isBsCodeExist(code)) {
      rowVe.addMessageWithArgs("msg.validation.serialNumber_repeat", code);
    }

    newBsCodes.add(code);
  }

  private boolean isBsCodeExist(String code) {
    OBSRoot departmentObs = companyObs.getInternalOBS();
    return departmentObs.hasNodeWithSN(code) || newBsCodes.contains(code);
  }

  private void parseId(TemplateRow tr, ValidationException rowVe) {
    String id = tr.getValue(AppConstants.OBS_ORG_CODE_NUMBER);
    if (id.isEmpty()) {
      rowVe.addMessage("msg.validation.organization.id.is.required");
    }

    // A second empty id in the file also counts as repeated, because the first one added "" to
    // newOrgIds.
    if (companyObs.containsOrganization(id) || newOrgIds.contains(id)) {
      rowVe.addMessage("msg.validation.rm_obs_organization_id_repeated");
    }

    // The pattern allows zero characters, so an empty id only gets the required message; "A-1_b"
    // passes and "A 1" fails on the space.
    if (!id.matches("[-_A-Za-z0-9]*")) {
      rowVe.addMessage("msg.validation.rm_obs_organization_id_rule_wrong");
    }

    newOrgIds.add(id);
  }

  private void parseName(TemplateRow tr, ValidationException rowVe) {
    String name = tr.getValue(AppConstants.OBS_ORG_SUMMARY_NUMBER);
    if (name.isEmpty()) {
      rowVe.addMessage("msg.validation.organization.name.is.required");
    }
  }

  private Department createDepartment(TemplateRow tr) {
    Department dep = new Department();
    dep.setId( tr.getValue(AppConstants.OBS_ORG_CODE_NUMBER));
    dep.setName( tr.getValue(AppConstants.OBS_ORG_SUMMARY_NUMBER));
    return dep;
  }
}

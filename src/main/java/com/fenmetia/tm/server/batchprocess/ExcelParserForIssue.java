/*
 * Reads the first sheet of an uploaded Excel workbook and turns each non-blank data row into a
 * FormSetting describing one issue to create or update, gathering row-numbered validation messages
 * along the way. All work happens in the constructor: init finds the header row of column ref
 * numbers, reads the type row above it and the title row below it, and checks those headers
 * against the layout the service reports for the issue type. It then copies the data rows into a
 * string grid, and createFsMap maps each column to a form field or UDA slot and resolves names
 * such as priority, state, users and WBS codes into keys. Structural problems throw at once, while
 * row errors collect in one ValidationException thrown at the end of init. Callers read the result
 * through getFsMap.
 */
package com.fenmetia.tm.server.batchprocess;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.IssuePriority;
import com.fenmetia.tm.data.IssueStateDef;
import com.fenmetia.tm.data.IssueType;
import com.fenmetia.tm.data.MarsUdaDef;
import com.fenmetia.tm.data.ProjTeam;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.UdaMultiLayerSelection;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserProjRole;
import com.fenmetia.tm.data.dao.MarsDaoIF;
import com.fenmetia.tm.server.MarsIF;
import com.fenmetia.tm.server.UserIF;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.IOUtils;
import org.apache.poi.hssf.OldExcelFormatException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.dao.DataAccessException;

/**
 * With preConstruction, Spring injects the autowired services before the constructor body runs;
 * this is needed because the constructor calls init, which already uses marsIf, userIF and
 * marsDaoIF.
 */
@Configurable(preConstruction = true)
public class ExcelParserForIssue {
    @Autowired
    private MarsIF marsIf;
    @Autowired
    private UserIF userIF;
    @Autowired
    private MarsDaoIF marsDaoIF;
    private final int companyKey;
    private final int projObjKey;
    private final int issueTypeKey;
    /**
     * Ref numbers from the header row matched by the SN pattern, one per column from column 0,
     * with missing cells left null. Plain integers pick a fixed field or a UDA slot in
     * createFsMap, and entries ending in _0 or _1 mark the two halves of a split UDA value.
     */
    private String[] snArray;
    /**
     * Text from the row directly above the SN row, with missing cells as empty strings;
     * checkXlsField compares it with the expected column types.
     */
    private String[] typeArray;
    /**
     * Column titles from the row directly below the SN row, used only to name the column in
     * text-length messages.
     */
    private String[] titleArray;
    /**
     * Cell text of each non-blank data row, aligned column by column with snArray; blank rows are
     * left out, so an index here is not a sheet row.
     */
    private String[][] dataArray;
    /**
     * For each dataArray row, its distance from the first data row in the sheet, used to rebuild
     * the sheet row number for messages.
     */
    private int[] dataRowOffsets;
    private final File file;
    private final User user;
    private final Company company;
    private final Project project;
    private final ProjTeam projTeam;
    /**
     * When false, every row must carry the key of an existing issue of this type, checked in
     * checkIssueObjKey, and checkXlsField asks the service for the layout with containsData set.
     */
    private final boolean isCreated;
    private final List<MarsUdaDef> marsUdaDefList;
    private final CtuResourceBundle rb;
    /**
     * One FormSetting per kept data row, keyed by its position in dataArray starting at 0; filled
     * by createFsMap.
     */
    private final Map<Integer, FormSetting> fsMap;
    private final Logger _cat = LoggerFactory.getLogger(this.getClass());

    /**
     * Parsing and validation both run here through init, so a parser that is returned has an fsMap
     * entry for every kept row; any problem ends construction with ValidationException instead of
     * a partial result.
     */
    public ExcelParserForIssue(Company company, File file, int projObjKey, int issueTypeKey, Project project, List<MarsUdaDef> marsUdaDefList, CtuResourceBundle rb, User user, boolean isCreated) throws ValidationException, ServerException {
        this.company = company;
        companyKey = company.getCompanyKey();
        this.projObjKey = projObjKey;
        this.issueTypeKey = issueTypeKey;
        this.file = file;
        this.project = project;
        // Kept because the owner, manager and role checks all look users up in the project team.
        projTeam = project.getProjTeam();
        this.marsUdaDefList = marsUdaDefList;
        this.rb = rb;
        this.user = user;
        fsMap = new HashMap<>();
        this.isCreated = isCreated;
        init();
    }

    /**
     * The steps run in a fixed order because each one reads arrays the step before it filled:
     * header rows first, then the header check, then the data grid, then fsMap.
     */
    private void init() throws ValidationException, ServerException {
        String filePath = file.getPath();
        FileInputStream fis = null;
        Workbook book;
        try {
            fis = new FileInputStream(filePath);
            book = WorkbookFactory.create(fis);
        } catch (OldExcelFormatException oee) {
            _cat.warn("old version excel file found ! " + oee);
            ValidationException ve = new ValidationException();
            ve.addMessage("msg.validation.old_version_excel_file");
            throw ve;
        } catch (IOException ioe) {
            _cat.warn("init ExcelParser failed! " + ioe);
            ValidationException ve = new ValidationException();
            ve.addMessage("msg.validation.not_legal_org_excel_file");
            throw ve;
        } finally {
            // Closing quietly means a failure to close never replaces the outcome of the create
            // call.
            IOUtils.closeQuietly(fis);
        }
        // Only the first sheet is read; any other sheets are ignored.
        Sheet sheet = book.getSheetAt(0);

        int rowNumberOfSNRow;
        try {
            rowNumberOfSNRow = findRowNumberOfSnRow(sheet);
        } catch (IllegalStateException ise) {
            _cat.warn("read excel file failed! " + ise);
            ValidationException ve = new ValidationException();
            ve.addMessage("msg.validation.read_excel_file_fails");
            throw ve;
        }
        // The layout is fixed around the SN row: types on the row above, titles on the row below,
        // data from the row after that. For example, an SN row at index 2 puts types at 1, titles
        // at 3 and data from 4 to the last row.
        int rowNumberOfColumnNameRow = rowNumberOfSNRow + 1;
        int rowNumberOfFirstDataRow = rowNumberOfColumnNameRow + 1;
        int rowNumberOfLastDataRow = sheet.getLastRowNum();
        // A missing SN row gives -1, and an SN row at index 0 leaves no room for the type row
        // above it; both fail the first test.
        if (rowNumberOfSNRow <= 0 || rowNumberOfColumnNameRow <= 0 || rowNumberOfFirstDataRow <= 0 || rowNumberOfLastDataRow <= 0) {
            ValidationException ve = new ValidationException();
            ve.addMessage("msg.validation.not_legal_org_excel_file");
            throw ve;
        }
        // The column count comes from the SN row only, so data cells to the right of its last
        // header cell are never read.
        int columnNumber = getColumnNumber(sheet.getRow(rowNumberOfSNRow));
        if (columnNumber <= 0) {
            ValidationException ve = new ValidationException();
            ve.addMessage("msg.validation.not_legal_org_excel_file");
            throw ve;
        }
        // This exception collects messages from the header check and from every row, so the user
        // sees all row errors at once; it is thrown at the end only if something was added.
        ValidationException ve = new ValidationException();
        try {
            genSnArray(sheet, rowNumberOfSNRow, columnNumber);
            genTypeArray(sheet, rowNumberOfSNRow - 1, columnNumber);
            genTitleArray(sheet, rowNumberOfSNRow + 1, columnNumber);
        } catch (IllegalStateException ise) {
            _cat.warn("read excel file failed! " + ise);
            ve.addMessage("msg.validation.read_excel_file_fails");
            throw ve;
        }
        checkXlsField(ve, isCreated);
        genDataArray(sheet, rowNumberOfFirstDataRow, rowNumberOfLastDataRow, columnNumber);
        // Adding 1 turns the 0-based POI index into the row number Excel shows, and createFsMap
        // then adds each row's offset. For example, a first data row at index 4 and a kept row at
        // offset 2 are reported as row 7.
        createFsMap(rowNumberOfFirstDataRow + 1, ve);
        if (ve.hasMessage()) {
            throw ve;
        }
    }

    /**
     * Returns the map field itself; row order comes from its keys 0 to n-1, not from HashMap
     * iteration.
     */
    public Map<Integer, FormSetting> getFsMap() {
        return this.fsMap;
    }

    /**
     * Asks the service for the expected header layout of this issue type in check-only mode, then
     * reads back the comma-separated ref numbers in issueRefNoStr and types in issueTypeStr that
     * the call left in fs. The column count must equal the expected count exactly, and the first
     * column that differs after trimming the expected side throws ve at once.
     */
    private void checkXlsField(ValidationException ve, boolean isCreated) throws ValidationException, ServerException {
        FormSetting fs = new FormSetting();
        if (!isCreated) {
            fs.put("containsData", "true");
        }
        fs.put("onlyCheck", "true");
        marsIf.convertIssueContentForXls(company, user, fs, null, issueTypeKey, !isCreated);
        List snList = CtuUtil.makeTokens(fs.getValue("issueRefNoStr"), AppConstants.XLS_SEPARATE_COMMA);
        List typeList = CtuUtil.makeTokens(fs.getValue("issueTypeStr"), AppConstants.XLS_SEPARATE_COMMA);
        if (this.snArray.length != snList.size()) {
            ve.addMessage(this.rb.getString("msg.validation.not_legal_xls_field"));
            throw ve;
        }
        for (int i = 0; i < this.snArray.length; i++) {
            // A column is compared only when its sheet SN, sheet type and both expected tokens are
            // non-null, so a header column with a missing SN cell is not checked here.
            if (this.snArray[i] != null && snList.get(i) != null && this.typeArray[i] != null && typeList.get(i) != null &&
                    (!this.snArray[i].equals(((String) snList.get(i)).trim()) || !this.typeArray[i].equals(((String) typeList.get(i)).trim()))) {
                ve.addMessage(this.rb.getString("msg.validation.not_legal_xls_field"));
                throw ve;
            }
        }
    }

    /**
     * Column 0 holds the SN label and is skipped; every other column is routed by its header ref
     * number to a named form field or to udaValues. After all columns the row checks convert raw
     * text into keys and add messages to ve. A row is stored in fsMap even when it produced
     * errors, because init then throws and no parser is returned.
     */
    private void createFsMap(int rowNumberOfFirstDataRow, ValidationException ve) throws ServerException {
        // The importing user's entry in the project team, or null if absent; used for the owner
        // and manager checks when those cells are empty.
        User su = this.projTeam.getUserByUserID(this.user.getUserID());
        for (int i = 0; i < this.dataArray.length; i++) {
            FormSetting fs = new FormSetting();
            // UDA values indexed directly by ref number and defaulting to empty text, so a UDA ref
            // number must be below 200 or the assignment throws ArrayIndexOutOfBoundsException.
            String[] udaValues = new String[200];
            Arrays.fill(udaValues, "");
            int issueObjKey = 0;
            int rowNum = rowNumberOfFirstDataRow + this.dataRowOffsets[i];
            // currentRefNo and the value list gather consecutive columns of one multi-layer UDA;
            // the two lists hold, per column, the ref number and the object keys resolved so far,
            // applied after the column loop.
            int currentRefNo = -1;
            List multiLayerSelectionValueList = new ArrayList();
            List multiLayerSelectionRefNo = new ArrayList();
            List multiLayerSelectionObjKeys = new ArrayList();
            for (int j = 1; j < this.dataArray[i].length; j++) {
                try {
                    String refNoStr = this.snArray[j];
                    // A header that is not a plain integer throws NumberFormatException and is
                    // handled by the catch below, which covers split UDA columns.
                    int refNo = Integer.parseInt(refNoStr);
                    switch (refNo) {
                        case 6000:
                            // Summary is required; an empty cell adds a message, but the empty
                            // value is still stored.
                            validationEmpty(this.dataArray[i][j], ve, rowNum, this.rb.getString("wm.label.mars_issue_summary"));
                            fs.put("summary", this.dataArray[i][j]);
                            break;
                        case 6027:
                            fs.put("issueObjKey", this.dataArray[i][j]);
                            // A non-numeric key cell also throws NumberFormatException here; the
                            // catch then finds no _0 or _1 suffix and does nothing, so the local
                            // key stays 0 while fs keeps the raw text for checkIssueObjKey.
                            issueObjKey = Integer.parseInt(this.dataArray[i][j]);
                            break;
                        case 6003:
                            // A filled cell names a user ID. A super user naming themselves gets
                            // their own user key without team checks; anyone else must be in the
                            // team and not browse-only, and the ID is replaced by the company
                            // user's object key when that user is found, otherwise the ID text
                            // stays.
                            String ownerId = this.dataArray[i][j];
                            if (ownerId != null && ownerId.length() > 0) {
                                User ownerUser = this.projTeam.getUserByUserID(ownerId);
                                if (this.user.isSuperUser() && ownerId.equals(this.user.getUserID())) {
                                    ownerId = String.valueOf(this.user.getUserKey());
                                } else {
                                    checkProjBrowser(this.rb.getString("wm.label.mars_issue_owner"), ownerUser, ve, rowNum);
                                    checkProjMember(this.rb.getString("wm.label.mars_issue_owner"), ownerUser, ve, rowNum, this.rb.getString("msg.validation.uda_bad_user_id"));
                                    User userOwner = this.userIF.getUserByUserID(this.company, ownerId);
                                    if (userOwner != null)
                                        ownerId = Integer.toString(userOwner.getObjKey());
                                }
                            } else {
                                // An empty owner defaults to the importing user; a non-super user
                                // must then pass the same team checks, reported with the
                                // importing-user wording.
                                if (!this.user.isSuperUser()) {
                                    checkProjBrowser(this.rb.getString("wm.label.mars_issue_owner"), su, ve, rowNum);
                                    checkProjMember(this.rb.getString("wm.label.mars_issue_owner"), su, ve, rowNum, this.rb.getString("msg.validation.uda_bad_superuser_id"));
                                }
                                ownerId = Integer.toString(this.user.getUserKey());
                            }
                            fs.put("owner_key", ownerId);
                            break;
                        case 6004:
                            // Same rules as the owner column, written to manager_key.
                            String managerId = this.dataArray[i][j];
                            if (managerId != null && managerId.length() > 0) {
                                if (this.user.isSuperUser() && managerId.equals(this.user.getUserID())) {
                                    managerId = String.valueOf(this.user.getUserKey());
                                } else {
                                    User managerUser = this.projTeam.getUserByUserID(managerId);
                                    checkProjBrowser(this.rb.getString("wm.label.mars_issue_manager"), managerUser, ve, rowNum);
                                    checkProjMember(this.rb.getString("wm.label.mars_issue_manager"), managerUser, ve, rowNum, this.rb.getString("msg.validation.uda_bad_user_id"));
                                    User userManager = this.userIF.getUserByUserID(this.company, managerId);
                                    if (userManager != null)
                                        managerId = Integer.toString(userManager.getObjKey());
                                }
                            } else {
                                if (!this.user.isSuperUser()) {
                                    checkProjBrowser(this.rb.getString("wm.label.mars_issue_manager"), su, ve, rowNum);
                                    checkProjMember(this.rb.getString("wm.label.mars_issue_manager"), su, ve, rowNum, this.rb.getString("msg.validation.uda_bad_superuser_id"));
                                }
                                managerId = Integer.toString(this.user.getUserKey());
                            }
                            fs.put("manager_key", managerId);
                            break;
                        case 6005:
                            // Priority, state and date columns are stored as raw text here;
                            // checkPriority, checkIssueState and checkDate replace them with keys
                            // or timestamps after the column loop.
                            fs.put("priority", this.dataArray[i][j]);
                            break;
                        case 6020:
                            fs.put("issue_state_key", this.dataArray[i][j]);
                            break;
                        case 6010:
                            fs.put("plan_start", this.dataArray[i][j]);
                            break;
                        case 6011:
                            fs.put("plan_finish", this.dataArray[i][j]);
                            break;
                        case 6012:
                            fs.put("actual_plan_finish", this.dataArray[i][j]);
                            break;
                        case 6013:
                            fs.put("solution", this.dataArray[i][j]);
                            break;
                        case 6015:
                            fs.put("description", this.dataArray[i][j]);
                            break;
                        case 6016:
                            fs.put("memo", this.dataArray[i][j]);
                            break;
                        case 10101010:
                            // Parent WBS code: required and resolved to the parent task's object
                            // key; 0 is accepted without a lookup and gives 0.
                            validationEmpty(this.dataArray[i][j], ve, rowNum, this.rb.getString("wm.label.bia_seq_no"));
                            int parentObjKey = validationWbs(this.dataArray[i][j], ve, rowNum, this.rb.getString("wm.label.bia_seq_no"));
                            fs.put("parent_obj_key", String.valueOf(parentObjKey));
                            break;
                        default:
                            // The reduce keeps the last definition with this ref number, or null
                            // when none matches; columns without a definition still fill udaValues
                            // below.
                            MarsUdaDef marsUdaDef = this.marsUdaDefList.stream().filter(m -> m.getUdaRefNo() == refNo).reduce(null, (accumulator, item) -> item);
                            // uda type 17: multi-layer selection
                            if (marsUdaDef != null && marsUdaDef.getUdaType() == 17) {
                                // Consecutive columns with the same ref number are the layers of
                                // one multi-layer value, so the list restarts only when the ref
                                // number changes.
                                if (refNo != currentRefNo) {
                                    multiLayerSelectionValueList = new ArrayList();
                                    currentRefNo = refNo;
                                }
                                multiLayerSelectionValueList.add(this.dataArray[i][j].trim());
                                UdaMultiLayerSelection tree = UdaMultiLayerSelection.getNodesAsTree(this.companyKey, this.issueTypeKey, new JSONObject(marsUdaDef.getUdaAttr4()));
                                // Joins every layer value seen so far with commas, then strips the
                                // leading comma and any trailing ones left by empty layers. For
                                // example, layer cells "A", "B" and "" give ",A,B," and then
                                // "A,B".
                                String valueList = (String) multiLayerSelectionValueList.stream().reduce("", (accumulator, item) -> accumulator + "," + item);
                                if (valueList.startsWith(","))
                                    valueList = valueList.substring(",".length());
                                while (valueList.trim().endsWith(","))
                                    valueList = valueList.substring(0, valueList.lastIndexOf(","));
                                String objKeyList = tree.getObjKeyListFromValueList(valueList);
                                // With several keys and none equal to "0", only the last key is
                                // kept. For example, "3,7" becomes "7".
                                if (objKeyList.contains(",") && !Arrays.asList(objKeyList.split(",")).contains("0"))
                                    objKeyList = objKeyList.substring(objKeyList.lastIndexOf(",") + 1);
                                // Each layer column adds an entry, so a three-layer value adds
                                // three; the final loop applies them in order, leaving the key
                                // list built from all layers.
                                multiLayerSelectionRefNo.add(Integer.valueOf(refNo));
                                multiLayerSelectionObjKeys.add(objKeyList);
                            }
                            // The raw cell is stored for every UDA column; for multi-layer columns
                            // the resolved keys overwrite it after the loop.
                            udaValues[refNo] = this.dataArray[i][j];
                            break;
                    }
                } catch (NumberFormatException e) {
                    // Split UDA columns use headers ending in _0 and _1 with the same ref number:
                    // the _0 cell sets the value followed by a semicolon and the _1 cell is
                    // appended. For example, cells "A" and "B" under 15_0 and 15_1 give "A;B". The
                    // _0 column must come first, since it assigns rather than appends.
                    String refNoText = this.snArray[j];
                    if (refNoText.contains("_0")) {
                        refNoText = refNoText.replace("_0", "");
                        udaValues[Integer.parseInt(refNoText)] = this.dataArray[i][j] + ";";
                    }
                    if (refNoText.contains("_1")) {
                        refNoText = refNoText.replace("_1", "");
                        int refNo = Integer.parseInt(refNoText);
                        udaValues[refNo] = udaValues[refNo] + this.dataArray[i][j];
                    }
                }
            }
            if (multiLayerSelectionRefNo.size() > 0)
                for (int index = 0; index < multiLayerSelectionRefNo.size(); index++) {
                    int refNo = ((Integer) multiLayerSelectionRefNo.get(index)).intValue();
                    String objKey = (String) multiLayerSelectionObjKeys.get(index);
                    udaValues[refNo] = objKey;
                }
            // Each check adds row-numbered messages to ve rather than throwing it, so one row can
            // contribute several messages.
            checkIssueObjKey(fs, ve, rowNum);
            checkDate(fs, ve, rowNum);
            checkPriority(fs, ve, rowNum);
            checkIssueState(fs, ve, rowNum);
            // The issue key is the one parsed from the 6027 column, or 0, and lets stored UDA
            // values be reused when updating.
            validationMarsUda(udaValues, ve, rowNum, issueObjKey);
            fs.putObject("udaValues", udaValues);
            fs.put("issue_type_key", Integer.toString(this.issueTypeKey));
            // Keyed by the row's position among kept rows, not by its sheet row.
            this.fsMap.put(Integer.valueOf(i), fs);
        }
    }


    /**
     * Reports a user cell whose ID was not found in the project team; errorMsg picks the wording
     * for a named user or for the importing user.
     */
    private void checkProjMember(String fieldName, User user, ValidationException ve, int rowNum, String errorMsg) {
        if (user == null) {
            String msg = this.rb.getString("msg.validation.not_legal_row_number") + rowNum + " " + fieldName + errorMsg;
            ve.addMessage(msg);
        }
    }


    /**
     * A null user is left to checkProjMember; a user whose project role is browse-only adds a
     * message.
     */
    private void checkProjBrowser(String name, User user, ValidationException ve, int rowNum) {
        if (user == null)
            return;
        UserProjRole userProjRole = this.projTeam.getUserProjRole(user.getUserKey());
        if (userProjRole != null && userProjRole.canBrowseOnly()) {
            String msg = this.rb.getString("msg.validation.not_legal_row_number") + rowNum + " " + name + this.rb.getString("msg.validation.not_legal_browser");
            ve.addMessage(msg);
        }
    }

    /**
     * For issue types in process mode, a state column is an error and the state is left
     * unresolved. Otherwise an empty cell takes the first state the service returns for the type,
     * a name takes the matching state's key, and both set mode to 1; a missing column or an
     * unknown name adds a message.
     */
    private void checkIssueState(FormSetting fs, ValidationException ve, int rowNum) {
        String state = (String) fs.getValue("issue_state_key");
        List stateList = this.marsIf.getIssueStates(this.issueTypeKey);
        IssueType issueType = this.marsIf.getIssueType(this.issueTypeKey);
        if (issueType.isIssueProcessingModeProcess()) {
            if (fs.containsKey("issue_state_key"))
                ve.addMessage(this.rb.getString("msg.validation.not_legal_state_mode"));
            return;
        }
        if (state != null) {
            if (state.length() == 0) {
                // The first state in the service's list is the default, so the type must have at
                // least one state.
                int stateKey = ((IssueStateDef) stateList.get(0)).getStateKey();
                fs.put("issue_state_key", String.valueOf(stateKey));
                fs.put("mode", "1");
                return;
            }
            for (IssueStateDef isd : (List<IssueStateDef>) stateList) {
                if (state.equals(isd.getStateName())) {
                    fs.put("issue_state_key", String.valueOf(isd.getStateKey()));
                    fs.put("mode", "1");
                    return;
                }
            }
        }
        String errorMsg = this.rb.getString("msg.validation.not_legal_row_number") + rowNum + " " + this.rb.getString("wm.label.mars.state") + this.rb.getString("msg.validation.bad_issue_state");
        ve.addMessage(errorMsg);
    }

    /**
     * An empty cell takes the first priority in the service's list; otherwise the text must equal
     * a priority's summary exactly, and its key replaces it. A missing priority column, which
     * gives null, or an unmatched name adds a message.
     */
    private void checkPriority(FormSetting fs, ValidationException ve, int rowNum) {
        String priority = (String) fs.getValue("priority");
        List issuePriorityList = this.marsIf.getIssuePriorities(this.companyKey, this.issueTypeKey);
        if (priority != null && priority.length() == 0) {
            fs.put("priority", String.valueOf(((IssuePriority) issuePriorityList.get(0)).getPriorityKey()));
            return;
        }
        if (priority != null) {
            for (IssuePriority ip : (List<IssuePriority>) issuePriorityList) {
                if (priority.equals(ip.getSummary())) {
                    fs.put("priority", String.valueOf(ip.getPriorityKey()));
                    return;
                }
            }
        }
        String errorMsg = this.rb.getString("msg.validation.not_legal_row_number") + rowNum + " " + this.rb.getString("wm.label.mars_issue_priority") + this.rb.getString("msg.validation.bad_issue_priority");
        ve.addMessage(errorMsg);
    }

    /**
     * Runs only for updates. The key must be positive, load from the DAO and belong to this
     * parser's issue type; each failure adds one message, and on success the key is written back
     * as plain decimal text.
     */
    private void checkIssueObjKey(FormSetting fs, ValidationException ve, int rowNum) {
        if (!this.isCreated) {
            String errorMsg = this.rb.getString("msg.validation.not_legal_row_number") + rowNum + " ";
            int issueObjKey = fs.getInt("issueObjKey", 0);
            if (issueObjKey <= 0) {
                String msg = errorMsg + this.rb.getString("msg.validation.issue_bad_date_format");
                ve.addMessage(msg);
                return;
            }
            Issue oldIssue = null;
            try {
                oldIssue = this.marsDaoIF.loadIssue(issueObjKey);
            } catch (DataAccessException dae) {
                String msg = errorMsg + this.rb.getString("msg.validation.issue_bad_date_format");
                ve.addMessage(msg);
                return;
            }
            if (oldIssue == null) {
                String msg = errorMsg + this.rb.getString("msg.validation.issue_bad_date_format");
                ve.addMessage(msg);
            } else if (this.issueTypeKey != oldIssue.getIssueTypeKey()) {
                ve.addMessage(errorMsg + this.rb.getString("msg.validation.bad_id_format_not_map"));
            } else {
                fs.put("issueObjKey", Integer.toString(issueObjKey));
            }
        }
    }

    /**
     * Each of the three dates must be empty or match yyyy-MM-dd or yyyy/MM/dd, optionally followed
     * by a space and HH:mm; the first one that fails adds a message and ends the method, so later
     * dates are not converted. Valid dates become epoch milliseconds, and the date, hour and
     * minute parts are stored under keys ending in 0, 1 and 2.
     */
    private void checkDate(FormSetting fs, ValidationException ve, int rowNum) {
        String errorMsg = this.rb.getString("msg.validation.not_legal_row_number") + rowNum + " ";

        String planStart = (String) fs.getValue("plan_start");
        String planFinish = (String) fs.getValue("plan_finish");
        String actualPlanFinish = (String) fs.getValue("actual_plan_finish");

        // The patterns check shape and ranges only: month 00 to 12 and day 00 to 31 pass, and the
        // two separators may differ, so anything else is left to the CtuDate parse below.
        String pattern1 = "\\d{4}(-|/)(0[0-9]|1[0-2])(-|/)([0-2][0-9]|3[0-1])";
        String pattern2 = "\\d{4}(-|/)(0[0-9]|1[0-2])(-|/)([0-2][0-9]|3[0-1]) ([01][0-9]|2[0-3]):([0-5][0-9])";

        if (planStart != null && planStart.length() > 0 && !planStart.matches(pattern1) && !planStart.matches(pattern2)) {
            String msg = errorMsg + this.rb.getString("wm.label.mars_issue_plan_start") + this.rb.getString("msg.validation.bad_date_format");
            ve.addMessage(msg);
            return;
        }
        if (planFinish != null && planFinish.length() > 0 && !planFinish.matches(pattern1) && !planFinish.matches(pattern2)) {
            String msg = errorMsg + this.rb.getString("wm.label.mars_issue_plan_finish") + this.rb.getString("msg.validation.bad_date_format");
            ve.addMessage(msg);
            return;
        }
        if (actualPlanFinish != null && actualPlanFinish.length() > 0 && !actualPlanFinish.matches(pattern1) && !actualPlanFinish.matches(pattern2)) {
            String msg = errorMsg + this.rb.getString("wm.label.mars_issue_actual_finish") + this.rb.getString("msg.validation.bad_date_format");
            ve.addMessage(msg);
            return;
        }

        String[] planStartDay = null;
        if (planStart != null) planStartDay = planStart.split(" ");
        Date planStartDate;
        Long planStartLong = null;
        String plan_start0 = "";
        String plan_start1 = "";
        String plan_start2 = "";
        // Only the date part before the space goes to CtuDate; for the HH:mm form, hour and minute
        // are set afterwards with the Date setters, which use the default time zone. For example,
        // a value ending in 09:30 stores 09 and 30 as plan_start1 and plan_start2.
        if (planStartDay != null && planStartDay[0] != null && planStartDay[0].length() > 0) {
            plan_start0 = planStartDay[0];
            try {
                CtuDate planStartCtuDate = new CtuDate(planStartDay[0]);
                if (!planStartCtuDate.isEmpty()) {
                    planStartDate = planStartCtuDate.toDate();
                    if (planStart.matches(pattern2)) {
                        String[] planStartTime = planStartDay[1].split(":");
                        plan_start1 = planStartTime[0];
                        plan_start2 = planStartTime[1];
                        planStartDate.setHours(Integer.parseInt(plan_start1));
                        planStartDate.setMinutes(Integer.parseInt(plan_start2));
                    }
                    planStartLong = Long.valueOf(planStartDate.getTime());
                }
            } catch (Exception e) {
                String msg = errorMsg + this.rb.getString("wm.label.mars_issue_plan_start") + this.rb.getString("msg.validation.bad_date_format");
                ve.addMessage(msg);
            }
            fs.put("plan_start", String.valueOf(planStartLong));
        }
        fs.put("plan_start0", plan_start0);
        fs.put("plan_start1", plan_start1);
        fs.put("plan_start2", plan_start2);
        long now = System.currentTimeMillis();
        // A planned start later than the current time is rejected; an empty start is then replaced
        // by the current time, after this check has already been skipped for it.
        if (planStartLong != null && planStartLong.longValue() > now) {
            String msg = errorMsg + this.rb.getString("wm.label.mars_issue_plan_start") + this.rb.getString("msg.validation.can_not_later_than") + this.rb.getString("wm.label.now_date");
            ve.addMessage(msg);
        }
        if (planStart == null || planStart.length() == 0)
            fs.put("plan_start", String.valueOf(now));
        Date dummyPlanFinishDate;
        String[] planFinishDay = null;
        if (planFinish != null) planFinishDay = planFinish.split(" ");
        String plan_finish0 = "";
        String plan_finish1 = "";
        String plan_finish2 = "";
        Long planFinishLong = null;
        if (planFinishDay != null && planFinishDay[0] != null && planFinishDay[0].length() > 0) {
            plan_finish0 = planFinishDay[0];
            try {
                CtuDate planFinishCtuDate = new CtuDate(planFinishDay[0]);
                if (!planFinishCtuDate.isEmpty()) {
                    dummyPlanFinishDate = planFinishCtuDate.toDate();
                    if (planFinish.matches(pattern2)) {
                        String[] planFinishDayTime = planFinishDay[1].split(":");
                        plan_finish1 = planFinishDayTime[0];
                        plan_finish2 = planFinishDayTime[1];
                        dummyPlanFinishDate.setHours(Integer.parseInt(plan_finish1));
                        dummyPlanFinishDate.setMinutes(Integer.parseInt(plan_finish2));
                    }
                    planFinishLong = Long.valueOf(dummyPlanFinishDate.getTime());
                }
            } catch (Exception e) {
                String msg = errorMsg + this.rb.getString("wm.label.mars_issue_plan_finish") + this.rb.getString("msg.validation.bad_date_format");
                ve.addMessage(msg);
            }
            fs.put("plan_finish", String.valueOf(planFinishLong));
        }
        fs.put("plan_finish0", plan_finish0);
        fs.put("plan_finish1", plan_finish1);
        fs.put("plan_finish2", plan_finish2);
        // Both converted times are needed; with the start empty the order check is skipped,
        // because planStartLong stays null even though fs now holds the current time.
        if (planStartLong != null && planFinishLong != null && planStartLong.longValue() > planFinishLong.longValue()) {
            String msg = errorMsg + this.rb.getString("wm.label.mars_issue_plan_finish") + this.rb.getString("msg.validation.can_not_earlier_than") + this.rb.getString("wm.label.mars_issue_plan_start");
            ve.addMessage(msg);
        }
        Date actualPlanFinishDate;
        Long actualPlanFinishLong = null;
        String[] actualPlanFinishDay = null;
        if (actualPlanFinish != null) actualPlanFinishDay = actualPlanFinish.split(" ");
        String actual_finish0 = "";
        String actual_finish1 = "";
        String actual_finish2 = "";
        if (actualPlanFinishDay != null && actualPlanFinishDay[0] != null && actualPlanFinishDay[0].length() > 0) {
            actual_finish0 = actualPlanFinishDay[0];
            try {
                CtuDate ctuDate = new CtuDate(actualPlanFinishDay[0]);
                if (!ctuDate.isEmpty()) {
                    actualPlanFinishDate = ctuDate.toDate();
                    if (actualPlanFinish.matches(pattern2)) {
                        String[] actualPlanFinishTime = actualPlanFinishDay[1].split(":");
                        actual_finish1 = actualPlanFinishTime[0];
                        actual_finish2 = actualPlanFinishTime[1];
                        actualPlanFinishDate.setHours(Integer.parseInt(actual_finish1));
                        actualPlanFinishDate.setMinutes(Integer.parseInt(actual_finish2));
                    }
                    actualPlanFinishLong = Long.valueOf(actualPlanFinishDate.getTime());
                }
            } catch (Exception e) {
                String msg = errorMsg + this.rb.getString("wm.label.mars_issue_actual_finish") + this.rb.getString("msg.validation.bad_date_format");
                ve.addMessage(msg);
            }
            fs.put("actual_plan_finish", String.valueOf(actualPlanFinishLong));
        }
        fs.put("actual_finish0", actual_finish0);
        fs.put("actual_finish1", actual_finish1);
        fs.put("actual_finish2", actual_finish2);
        // Actual finish, like plan start, may not be later than now; plan finish has no such
        // limit.
        if (actualPlanFinishLong != null && actualPlanFinishLong.longValue() > now) {
            String msg = errorMsg + this.rb.getString("wm.label.mars_issue_actual_finish") + this.rb.getString("msg.validation.can_not_later_than") + this.rb.getString("wm.label.now_date");
            ve.addMessage(msg);
        }
    }

    /**
     * Checks each UDA definition of the type against udaArray and rewrites values in place.
     * Definitions that are required but not in the detail view are skipped. For types 13 to 16 the
     * sheet value is replaced by the stored issue's value when the row gives an issue key, or by
     * empty text otherwise, and required ones of those types stop there. Remaining empty values
     * marked Y get a required message, and non-empty ones go to the service for validation.
     */
    private void validationMarsUda(String[] udaArray, ValidationException ve, int rowNum, int issueObjKey) throws ServerException {
        // uda types whose values are taken from the stored issue instead of the sheet
        Set skips = new HashSet(){{
            add(Integer.valueOf(15));
            add(Integer.valueOf(16));
            add(Integer.valueOf(14));
            add(Integer.valueOf(13));
        }};
        // The stored issue is loaded lazily and reused once loaded; a failed load is ignored and
        // leaves the value empty.
        Issue issue = null;
        for (MarsUdaDef mud : this.marsUdaDefList) {
            if (!mud.isInDetailView() && mud.isRequired()) continue;
            String beforeErrorMsg = this.rb.getString("msg.validation.not_legal_row_number") + rowNum;
            String errorMsg = "";

            if (skips.contains(Integer.valueOf(mud.getUdaType()))) {

                String value = "";
                if (issueObjKey > 0) {
                    if (issue == null) {
                        try {
                            issue = this.marsDaoIF.loadIssue(issueObjKey);
                        } catch (Exception e) {
                        }
                    }
                    if (issue != null) {

                        value = issue.getUdaValue(mud.getUdaRefNo());
                    }
                }

                udaArray[mud.getUdaRefNo()] = value;
                if (mud.isRequired()) {
                    continue;
                }
            }

            String udaValue = udaArray[mud.getRefNo()];
            if ((udaValue == null || udaValue.length() == 0) && "Y".equals(mud.getUdaIsRequired())) {

                boolean mustFill = false;
                // A required multi-layer UDA is reported only when its tree has both layers and
                // child nodes; the message then names its first layer instead of the UDA.
                if (mud.getUdaType() == 17) {

                    UdaMultiLayerSelection tree = UdaMultiLayerSelection.getNodesAsTree(this.companyKey, this.issueTypeKey, new JSONObject(mud.getUdaAttr4()));
                    if (tree.getLayers().length() * tree.getChildNodes().length() > 0) {
                        mustFill = true;
                        beforeErrorMsg = beforeErrorMsg + " " + tree.getLayers().getString(0) + " " + this.rb.getString("msg.validation.value_required");
                    }
                } else {
                    mustFill = true;
                    beforeErrorMsg = beforeErrorMsg + " " + mud.getName() + " " + this.rb.getString("msg.validation.value_required");
                }
                if (mustFill) {
                    ve.addMessage(beforeErrorMsg);
                }
                continue;
            }
            if (udaValue != null && udaValue.length() != 0) {
                // The value the service returns replaces the cell text in udaArray.
                udaArray[mud.getRefNo()] = this.marsIf.validationIssueUda(udaValue, mud, ve, beforeErrorMsg, errorMsg, this.rb, this.companyKey, this.projObjKey, this.isCreated, this.issueTypeKey);
            }
        }
    }

    private void validationEmpty(String strValue, ValidationException ve, int rowNum, String columnName) {
        if (strValue == null || strValue.length() == 0) {
            String msg = this.rb.getString("msg.validation.not_legal_row_number") + rowNum + " " + columnName + this.rb.getString("msg.validation.not_legal_column_name");
            ve.addMessage(msg);
        }
    }

    /**
     * Code 0 returns 0 without a lookup. Otherwise an unknown code, returned as -1, or an archived
     * task adds a message, and the key is returned either way. Because the -1 test comes first,
     * isArchived is not called for an unknown code.
     */
    private int validationWbs(String strValue, ValidationException ve, int rowNum, String columnName) {
        if ("0".equals(strValue))
            return 0;
        int parentObjKey = this.project.getObjKeyByWBSCode(strValue);
        TaskBase tb = this.project.getTaskByTaskObjKey(parentObjKey);
        if (parentObjKey == -1 || tb.isArchived()) {
            String msg = this.rb.getString("msg.validation.not_legal_row_number") + rowNum + " " + columnName + this.rb.getString("msg.validation.not_legal_wbs");
            ve.addMessage(msg);
        }
        return parentObjKey;
    }


    /**
     * Scans from row 0 for the first row whose first cell text matches the SN pattern and returns
     * its index, or -1. A missing row ends the scan, so the header must come before any gap, while
     * rows with an empty first cell are passed over. The loop stops before the last row index.
     */
    private int findRowNumberOfSnRow(Sheet sheet) throws IllegalStateException {
        int rowNumber = 0;
        boolean SNRowFound = false;
        for (; rowNumber < sheet.getLastRowNum(); rowNumber++) {
            Row row = sheet.getRow(rowNumber);
            if (row == null)
                break;
            Cell firstCell = row.getCell(0);
            if (firstCell == null)
                continue;
            String firstCellStringValue = firstCell.getStringCellValue();
            if (firstCellStringValue.matches(AppConstants.BATCH_EXCEL_CONST_SN_PATTERN)) {
                SNRowFound = true;
                break;
            }
        }
        return SNRowFound ? rowNumber : -1;
    }

    /**
     * getLastCellNum is one past the last cell index, so cells in columns 0 to 4 give 5 - 0 = 5.
     * The other arrays index columns from 0, so this count lines up with them only when the SN row
     * starts in column 0.
     */
    private int getColumnNumber(Row row) {
        return row.getLastCellNum() - row.getFirstCellNum();
    }

    /**
     * Missing cells stay null here, unlike the type and title rows, and checkXlsField skips
     * comparing such columns. A numeric cell throws IllegalStateException, which init turns into a
     * read failure message.
     */
    private void genSnArray(Sheet sheet, int rowNumber, int columnNumber) {
        this.snArray = new String[columnNumber];
        Row row = sheet.getRow(rowNumber);
        for (int i = 0; i < columnNumber; i++) {
            Cell cell = row.getCell(i);
            if (cell != null) {
                String cellValue = cell.getStringCellValue();
                this.snArray[i] = cellValue;
            }
        }
    }

    /**
     * Missing cells become empty strings, which are not null, so checkXlsField still compares
     * those columns.
     */
    private void genTypeArray(Sheet sheet, int rowNumber, int columnNumber) {
        this.typeArray = new String[columnNumber];
        Row row = sheet.getRow(rowNumber);
        String empty = "";
        for (int i = 0; i < columnNumber; i++) {
            Cell cell = row.getCell(i);
            if (cell == null) {

                this.typeArray[i] = empty;
                continue;
            }
            String cellValue = cell.getStringCellValue();
            this.typeArray[i] = cellValue;
        }
    }

    private void genTitleArray(Sheet sheet, int rowNumber, int columnNumber) {
        this.titleArray = new String[columnNumber];
        Row row = sheet.getRow(rowNumber);
        String empty = "";
        for (int i = 0; i < columnNumber; i++) {
            Cell cell = row.getCell(i);
            if (cell == null) {
                this.titleArray[i] = empty;
                continue;
            }
            String cellValue = cell.getStringCellValue();
            this.titleArray[i] = cellValue;
        }
    }

    /**
     * Makes two passes over the data rows: the first counts non-blank rows to size dataArray and
     * dataRowOffsets, the second copies cell text and records offsets. For example, data rows at
     * indexes 4, 5 and 6 with 5 blank give offsets 0 and 2. A sheet with no non-blank row fails at
     * once.
     */
    private void genDataArray(Sheet sheet, int rowNumberOfFirstDataRow, int rowNumberOfLastDataRow, int columnNumber) throws ValidationException {
        int nonEmptyRows = 0;
        int rowCounter = 0;
        for (int row = rowNumberOfFirstDataRow; row <= rowNumberOfLastDataRow; row++) {
            Row dataRow = sheet.getRow(row);
            if (!isEmptyRow(dataRow, columnNumber))
                nonEmptyRows++;
        }
        if (nonEmptyRows <= 0) {
            ValidationException ve = new ValidationException();
            ve.addMessage("msg.validation.empty_excel_file");
            throw ve;
        }
        this.dataArray = new String[nonEmptyRows][columnNumber];
        this.dataRowOffsets = new int[nonEmptyRows];
        ValidationException ve4WordLengthCheck = new ValidationException();
        for (int row = rowNumberOfFirstDataRow; row <= rowNumberOfLastDataRow; row++) {
            Row dataRow = sheet.getRow(row);
            if (!isEmptyRow(dataRow, columnNumber)) {
                for (int column = 0; column < columnNumber; column++) {
                    String cellValue = "";
                    Cell dataCell = dataRow.getCell(column);
                    if (dataCell != null)
                        cellValue = getCellStringValue(dataCell);
                    // 32767 is the Excel cell text limit; these messages are collected across all
                    // rows and thrown after the copy, before createFsMap runs, so they appear
                    // without the per-row field checks.
                    if (cellValue.length() > 32767)
                        ve4WordLengthCheck.addMessage(this.rb.getString("msg.validation.not_legal_row_number") + (row + 1) + " " + this.titleArray[column] + "\uff1a" + this.rb.getString("msg.validation.text_size_limit"));
                    this.dataArray[rowCounter][column] = cellValue;
                }
                this.dataRowOffsets[rowCounter] = row - rowNumberOfFirstDataRow;
                rowCounter++;
            }
        }
        if (ve4WordLengthCheck.hasMessage())
            throw ve4WordLengthCheck;
    }

    /**
     * A row counts as blank when every cell within columnNumber converts to empty text, so a row
     * holding only formula or boolean cells is skipped like an empty one. cellValue is not reset
     * per column, but the method returns at the first non-empty value, so no earlier value carries
     * over.
     */
    private boolean isEmptyRow(Row dataRow, int columnNumber) {
        if (dataRow == null)
            return true;
        String cellValue = "";
        for (int column = 0; column < columnNumber; column++) {
            Cell dataCell = dataRow.getCell(column);
            if (dataCell != null)
                cellValue = getCellStringValue(dataCell);
            if (!cellValue.isEmpty())
                return false;
        }
        return true;
    }

    /**
     * Converts a cell to text. Date-formatted numbers go through CtuUtil.formatDate. Other numbers
     * are printed with six decimals and cut at ".000000". For example, 42.0 becomes
     * "42.000000" and then "42", while 3.5 stays "3.500000". Formula, boolean and blank cells give
     * "".
     */
    private String getCellStringValue(Cell cell) {
        if (cell == null)
            return "";
        String cellStringValue;
        CellType cellType = cell.getCellType();

        if (cellType == CellType.NUMERIC) {
            if (DateUtil.isCellDateFormatted(cell))
                return CtuUtil.formatDate(cell.getDateCellValue());
            String strValue = String.format("%f", new Object[]{Double.valueOf(cell.getNumericCellValue())});
            int removePosition = strValue.indexOf(".000000");
            if (removePosition != -1)
                strValue = strValue.substring(0, removePosition);
            cellStringValue = strValue;
        } else if (cellType == CellType.STRING)
            cellStringValue = cell.getRichStringCellValue().getString();
        else
            cellStringValue = "";
        return cellStringValue;
    }
}

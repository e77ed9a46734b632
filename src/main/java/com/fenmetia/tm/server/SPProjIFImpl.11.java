package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.SPProjectBase;
import com.fenmetia.tm.data.SpBudget;
import com.fenmetia.tm.data.SpManpowerRequirement;
import com.fenmetia.tm.data.SpSubproject;
import com.fenmetia.tm.data.User;

import java.awt.Point;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spreadsheet import and template export for budget, subproject and manpower-requirement data. The
 * import and template column layouts must be kept in step.
 */
@Service
public class SPProjIFImpl implements SPProjIF {
    private static final Logger _cat = LoggerFactory.getLogger(SPProjIFImpl.class);

    @Autowired
    private ProjectIF projectIF;
    @Autowired
    private TaskIF taskIF;

    @Override
    public int[] parseSpBudgetSubjectArray(CtuResourceBundle rb, int valuateType, String[] array) {
        int[] result = null;

        int arraySize = (array != null) ? array.length : 0;
        // The lookup returns a 1-based order, so subtracting 1 gives the array index of the first
        // non-pseudo subject. A lookup result of 0 gives -1, and the method then returns null.
        int startingPoint = SPProjIFImpl.getFirstNonPseudoBudgetSubjectOrderByValuateType(valuateType) - 1;
        List<Integer> allPseduSubjectList = SPProjIFImpl.getPseudoRootBudgetSubjectsByValuateType(valuateType);

        // The method returns null when there is no valid start, when the array is null or empty,
        // or when the array does not reach past the start index. For example, start index 2 needs
        // at least 3 entries.
        if (startingPoint>=0 && arraySize>0 && arraySize>startingPoint) {
            result = new int[arraySize];
            // -1 marks a slot that was never matched. Slots before the start index keep it unless
            // slot 0 matches a pseudo root.
            Arrays.fill(result, -1);

            l1: for (int i=0; i<arraySize; i++) {
                boolean isPsedu = false;

                // Only slot 0 is compared against the pseudo root subjects. Leaving this labelled
                // block skips the non-pseudo search for that slot.
                l2: { //input value is pseudo parent ?
                    if (i==0) {
                        for (Integer subSubjectKey : allPseduSubjectList) {
                            // A null cell never equals a label, so an empty cell simply stays
                            // unmatched.
                            if (rb.getString("wm.label.sp_budget.subject." + subSubjectKey).equals(array[i])) {
                                result[i] = subSubjectKey;
                                isPsedu = true;
                                break l2;
                            }
                        }
                    }
                }

                if (!isPsedu) {
                    // The start slot is matched against every subject of its order, and the first
                    // label match wins. If nothing matches, it stays -1, and every later slot then
                    // becomes 0.
                    if (i==startingPoint) { //find the first non-pseudo parent subject
                        List<List<Integer>> allStartingSubjectList = getBudgetSubjectsListByOrder(valuateType, i+1);
                        boolean isSearched = false;

                        for (List<Integer> subSubjectList : allStartingSubjectList) {
                            for (Integer subSubjectKey : subSubjectList) {
                                if (rb.getString("wm.label.sp_budget.subject." + subSubjectKey).equals(array[i])) {
                                    result[i] = subSubjectKey;
                                    isSearched = true;
                                    break;
                                }
                            }
                            if (isSearched) {
                                break;
                            }
                        }

                    } else if (i>startingPoint) {
                        // From here on, 0 means the cell text is not a child of the previous
                        // match. For example, with start index 1 and array {"X","A","B","C"}: slot
                        // 1 is searched in order 2, slot 2 among the children of slot 1, and slot
                        // 3 among the children of slot 2.
                        result[i] = 0;

                        if (result[i-1]>0) {
                            List<Integer> childSubjectList = getSubBudgetSubjects(result[i-1]);
                            for (Integer childSubject : childSubjectList) {
                                if (rb.getString("wm.label.sp_budget.subject." + childSubject).equals(array[i])) {
                                    result[i] = childSubject;
                                    // Once a child matches, the next slot can be resolved against
                                    // it.
                                    continue l1;
                                }
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    @Override
    public void createOrUpdateSpBudgetByExcel(Company company, User user, SPProjectBase spProjBase, int parentObjKey, File file) throws ValidationException, ServerException {
        CtuResourceBundle rb = user.getResourceBundle();
        ValidationException ve = new ValidationException();

        String[][] allRowDataArray = null;
        try {
            if (file != null) {
                allRowDataArray = TMServerUtil.processExcelToStringArray(file);
            }
            if (allRowDataArray == null) {
                throw new Exception("allRowDataArray is null");
            }
        } catch (Exception e) {
            // Both an unreadable file and a null parse result are reported as one validation
            // message.
            ve.addMessage("msg.validation.not_legal_org_excel_file");
            _cat.warn("createOrUpdateSpBudgetByExcel failed!", e);
            throw ve;
        }

        // 10101010 marks the start cell of the data block
        Point startingPoint = TMServerUtil.getStartingPointOfExcel(allRowDataArray, String.valueOf(10101010));
        if (startingPoint==null) {
            ve.addMessage("msg.invalid_batch_task_file");
            _cat.warn("createOrUpdateSpBudgetByExcel failed! indexArray is null");
            throw ve;
        }

        int firstSubject = SPProjIFImpl.getFirstNonPseudoBudgetSubjectOrderByValuateType(spProjBase.getValuateType());
        boolean order1SubjectVisible = (firstSubject == 1);
        // A first order of 0 would make the subject parse return null on every row.
        if (firstSubject==0) {
            ve.addMessage("msg.validation.invalid_parameter");
            _cat.warn("createOrUpdateSpBudgetByExcel failed! spProjBase/firstSubject is null");
            throw ve;
        }

        // This holds the existing budgets keyed by budget key, so a row can tell whether it edits
        // or creates.
        Map<Integer, SpBudget> allSpBudgetMap = getKeyM2SpBudget( null, spProjBase.getProjObjKey(), spProjBase.getVersion());

        FormSetting fakeCreateFs = new FormSetting();
        FormSetting fakeEditFs = new FormSetting();
        // All rows are gathered into these two forms first and saved only after the whole sheet
        // has been read. A malformed sheet therefore throws before anything is saved.
        fakeCreateFs.put("objKey", "" + parentObjKey);
        fakeEditFs.put("parentObjKey", "" + parentObjKey);

        List<Integer> createdCount = new ArrayList<>();
        List<Integer> editedCount = new ArrayList<>();

        try {
            // Point x holds the row and y the column. Data begins two rows below the marker.
            int startintPoingRow = (int) startingPoint.getX() + 2;
            int startingPointColumn = (int) startingPoint.getY();

            for (int i = startintPoingRow; i < allRowDataArray.length; i++) {
                String[] thisRowDataArray = allRowDataArray[i];

                if ( !TMServerUtil.isEmptyRowDataOfExcel(thisRowDataArray, startingPointColumn) ) {
                    int thisColumnSize = thisRowDataArray.length;
                    SpBudget spBudget = null;

                    try {
                        // A blank, non-numeric or unknown key leaves spBudget null, and the row is
                        // then treated as new. The parse failure is ignored on purpose.
                        spBudget = allSpBudgetMap.get(Integer.parseInt(thisRowDataArray[startingPointColumn]));
                    } catch (Exception e) {

                    }

                    int batchSeqNo = -1;
                    FormSetting batchFs = null;
                    if (spBudget == null) {
                        // New rows are numbered 1, 2, 3 in sheet order. Edited rows use their
                        // budget key. The two use separate forms, so the numbers may overlap.
                        batchSeqNo = createdCount.size() + 1;
                        createdCount.add(batchSeqNo);
                        batchFs = fakeCreateFs;
                    } else {
                        batchSeqNo = spBudget.getBudgetKey();
                        editedCount.add(batchSeqNo);
                        batchFs = fakeEditFs;
                    }

                    if (batchSeqNo>=0 || batchFs!=null) {
                        int currentColumn = startingPointColumn;
                        // Every field of one row shares this suffix. For example, the second new
                        // row writes "idb_fund_2".
                        String batchAttrSuffix = String.format("_%s", batchSeqNo);

                        batchFs.put("budgetExcelRowNum" + batchAttrSuffix, "" + i);

                        //Handle Subject
                        String[] subjectStrArray = new String[4];
                        int[] subjectRefArray = null;
                        try {
                            // The sheet has four subject columns when order 1 is visible,
                            // otherwise three. In the three-column case slot 0 stays null and
                            // consumes no column.
                            for (int j=0; j<subjectStrArray.length; j++) {
                                if (j==0) {
                                    if (order1SubjectVisible) {
                                        ++currentColumn;
                                        subjectStrArray[j] = thisRowDataArray[currentColumn];
                                    }

                                } else {
                                    ++currentColumn;
                                    subjectStrArray[j] = thisRowDataArray[currentColumn];
                                }
                            }

                            subjectRefArray = parseSpBudgetSubjectArray(rb, spProjBase.getValuateType(), subjectStrArray);
                            if (subjectRefArray == null) {
                                throw new Exception("subjectRefArray is null");
                            }
                        } catch (Exception e) {
                            _cat.warn("createOrUpdateSpBudgetByExcel failed!", e);
                            continue;
                        }

                        for (int j=0; j<subjectRefArray.length; j++) {
                            if (j==0 && !order1SubjectVisible) continue;

                            batchFs.put(String.format("order_%s_subject", j+1) + batchAttrSuffix, String.valueOf(subjectRefArray[j]));
                            // An unmatched subject keeps its raw cell text under the _ext key.
                            if(subjectRefArray[j]==0) {
                                batchFs.put(String.format("order_%s_subject_ext", j+1) + batchAttrSuffix, subjectStrArray[j]);
                            }
                        }

                        currentColumn++;
                        // Trailing cells may be absent in short rows, and they become empty
                        // strings.
                        batchFs.put("idb_fund" + batchAttrSuffix, (thisColumnSize>currentColumn) ? thisRowDataArray[currentColumn] : "");

                        currentColumn++;
                        batchFs.put("owned_fund" + batchAttrSuffix, (thisColumnSize>currentColumn) ? thisRowDataArray[currentColumn] : "");

                        currentColumn++;
                        batchFs.put("valuate_description" + batchAttrSuffix, (thisColumnSize>currentColumn) ? thisRowDataArray[currentColumn] : "");
                    }
                }
            }
        } catch (Exception e) {
            ve.addMessage("msg.invalid_batch_task_file");
            _cat.warn("createOrUpdateSpBudgetByExcel failed!", e);
            throw ve;
        }

        if (createdCount.size()>0) {
            fakeCreateFs.put("add_multi_count", String.valueOf(createdCount.size()));
            // The pass with true runs only when new rows exist. The pass with false runs in every
            // case.
            createSpBudgets(company, user, spProjBase, fakeCreateFs, true);
        }

        if (editedCount.size()>0) {
            fakeEditFs.put("budget_key", CtuUtil.joinTokens(editedCount, ","));
            updateSpBudgets(company, user, spProjBase, fakeEditFs, true);
        }

        createSpBudgets(company, user, spProjBase, fakeCreateFs, false);
        updateSpBudgets(company, user, spProjBase, fakeEditFs, false);
    }

    @Override
    public void createOrUpdateSpSubprojByExcel(Company company, User user, Project proj, int version, int parentObjKey, File file) throws ValidationException, ServerException {
        ValidationException ve = new ValidationException();

        // Lookups and saves use the project base version. The version argument is used only to
        // find labor budget tasks.
        int projVersion = proj.getProjBase().getVersion();

        String[][] allRowDataArray = null;
        try {
            if (file != null) {
                allRowDataArray = TMServerUtil.processExcelToStringArray(file);
            }
            if (allRowDataArray == null) {
                throw new Exception("allRowDataArray is null");
            }
        } catch (Exception e) {
            ve.addMessage("msg.validation.not_legal_org_excel_file");
            _cat.warn("createOrUpdateSpSubprojByExcel failed!", e);
            throw ve;
        }

        // 10101010 marks the start cell of the data block
        Point startingPoint = TMServerUtil.getStartingPointOfExcel(allRowDataArray, String.valueOf(10101010));
        if (startingPoint==null) {
            ve.addMessage("msg.invalid_batch_task_file");
            _cat.warn("createOrUpdateSpSubprojByExcel failed! indexArray is null");
            throw ve;
        }

        Map<Integer, SpSubproject> allSpSubprojMap = getSpSubprojMapByObjKey(getAllSpSubprojByProjKey(proj.getProjObjKey(), projVersion, false));
        List<Integer> allLaborBudgetTaskKeyList = taskIF.getTaskBaseKeyList(getAllLaborBudgetTask(proj, version));

        FormSetting fakeCreateFs = new FormSetting();
        FormSetting fakeEditFs = new FormSetting();

        List<Integer> createdCount = new ArrayList<>();
        List<Integer> editedCount = new ArrayList<>();

        try {
            int startintPoingRow = (int) startingPoint.getX() + 2;
            int startingPointColumn = (int) startingPoint.getY();

            for (int i = startintPoingRow; i < allRowDataArray.length; i++) {
                String[] thisRowDataArray = allRowDataArray[i];

                if ( !TMServerUtil.isEmptyRowDataOfExcel(thisRowDataArray, startingPointColumn) ) {
                    int thisColumnSize = thisRowDataArray.length;
                    SpSubproject spSubproj = null;

                    try {
                        spSubproj = allSpSubprojMap.get(Integer.parseInt(thisRowDataArray[startingPointColumn]));
                    } catch (Exception e) {

                    }

                    int batchSeqNo = -1;
                    FormSetting batchFs = null;
                    if (spSubproj == null) {
                        // Unlike the budget import, new subproject rows are numbered from 0.
                        batchSeqNo = createdCount.size();
                        createdCount.add(batchSeqNo);
                        batchFs = fakeCreateFs;
                    } else {
                        batchSeqNo = spSubproj.getSubprojectKey();
                        editedCount.add(batchSeqNo);
                        batchFs = fakeEditFs;
                    }

                    if (batchSeqNo>=0 || batchFs!=null) {
                        int currentColumn = startingPointColumn;
                        String batchAttrSuffix = String.format("_%s", batchSeqNo);

                        batchFs.put("subprojectExcelRowNum" + batchAttrSuffix, "" + i);

                        ++currentColumn;
                        // This cell is read before any length check. A row that ends before it
                        // fails the whole import with msg.invalid_batch_task_file.
                        String originalLaborTaskKey = thisRowDataArray[currentColumn];

                        if (originalLaborTaskKey != null && originalLaborTaskKey.length()>0) {
                            // The cell holds a WBS code. It is replaced by the task key only when
                            // that key is among the labor budget tasks. Otherwise the code is kept
                            // and a message is queued.
                            int objKey = proj.getObjKeyByWBSCode(originalLaborTaskKey);
                            if ( objKey>0 && allLaborBudgetTaskKeyList.contains(objKey) ) {
                                originalLaborTaskKey = "" + objKey;
                            } else {
                                // Messages accumulate over all rows, so every bad code is reported
                                // at once before anything is saved.
                                ve.addMessageWithArgs("msg.validation.is_inactive_labor_task", originalLaborTaskKey);
                            }
                        }
                        batchFs.put("original_labor_task_key" + batchAttrSuffix, (thisColumnSize>currentColumn) ? originalLaborTaskKey : "");

                        currentColumn++;
                        batchFs.put("subproject_summary" + batchAttrSuffix, (thisColumnSize>currentColumn) ? thisRowDataArray[currentColumn] : "");

                        currentColumn++;
                        batchFs.put("subproject_unit" + batchAttrSuffix, (thisColumnSize>currentColumn) ? thisRowDataArray[currentColumn] : "");

                        currentColumn++;
                        batchFs.put("commissioned_fund" + batchAttrSuffix, (thisColumnSize>currentColumn) ? thisRowDataArray[currentColumn] : "");

                        currentColumn++;
                        batchFs.put("owned_fund" + batchAttrSuffix, (thisColumnSize>currentColumn) ? thisRowDataArray[currentColumn] : "");

                        currentColumn++;
                        batchFs.put("salary_commissioned_fund" + batchAttrSuffix, (thisColumnSize>currentColumn) ? thisRowDataArray[currentColumn] : "");

                        currentColumn++;
                        batchFs.put("management_commissioned_fund" + batchAttrSuffix, (thisColumnSize>currentColumn) ? thisRowDataArray[currentColumn] : "");

                        currentColumn++;
                        batchFs.put("others_commissioned_fund" + batchAttrSuffix, (thisColumnSize>currentColumn) ? thisRowDataArray[currentColumn] : "");

                        currentColumn++;
                        batchFs.put("business_tax_commissioned_fund" + batchAttrSuffix, (thisColumnSize>currentColumn) ? thisRowDataArray[currentColumn] : "");

                        currentColumn++;
                        batchFs.put("public_commissioned_fund" + batchAttrSuffix, (thisColumnSize>currentColumn) ? thisRowDataArray[currentColumn] : "");

                        currentColumn++;
                        batchFs.put("salary_owned_fund" + batchAttrSuffix, (thisColumnSize>currentColumn) ? thisRowDataArray[currentColumn] : "");

                        currentColumn++;
                        batchFs.put("management_owned_fund" + batchAttrSuffix, (thisColumnSize>currentColumn) ? thisRowDataArray[currentColumn] : "");

                        currentColumn++;
                        batchFs.put("others_owned_fund" + batchAttrSuffix, (thisColumnSize>currentColumn) ? thisRowDataArray[currentColumn] : "");

                        currentColumn++;
                        batchFs.put("business_tax_owned_fund" + batchAttrSuffix, (thisColumnSize>currentColumn) ? thisRowDataArray[currentColumn] : "");

                        currentColumn++;
                        batchFs.put("public_owned_fund" + batchAttrSuffix, (thisColumnSize>currentColumn) ? thisRowDataArray[currentColumn] : "");

                        currentColumn++;
                        batchFs.put("note" + batchAttrSuffix, (thisColumnSize>currentColumn) ? thisRowDataArray[currentColumn] : "");
                    }
                }
            }

            // This is thrown inside the try so the queued messages reach the caller. The catch
            // below rethrows it unchanged instead of using the generic message.
            if (ve.hasMessage()) {
                throw ve;
            }

        } catch (ValidationException ve2) {
            throw ve2;

        } catch (Exception e) {
            ve.addMessage("msg.invalid_batch_task_file");
            _cat.warn("createOrUpdateSpSubprojByExcel failed!", e);
            throw ve;
        }

        List<FormSetting> allCreateFs = null;
        List<FormSetting> allEditFs = null;

        if (createdCount.size()>0) {
            // The joined sequence numbers tell the splitter which suffixes to read back from the
            // form.
            fakeCreateFs.put("subprojectKey", CtuUtil.joinTokens(createdCount, ","));
            allCreateFs = separateBatchUpdateSpSubprojFormSetting(user, fakeCreateFs);
        }

        if (editedCount.size()>0) {
            fakeEditFs.put("subprojectKey", CtuUtil.joinTokens(editedCount, ","));
            allEditFs = separateBatchUpdateSpSubprojFormSetting(user, fakeEditFs);
        }

        batchCreateSpSubproj(company, user, proj.getProjBase(), allCreateFs, parentObjKey, projVersion);
        batchUpdateSpSubproj(company, user, proj, projVersion, allEditFs);
    }

    @Override
    public void composeSpMrColumnNameAndExplainToString(FormSetting fs, User user, int projKey, int version) throws ServerException {
        CtuResourceBundle rb = user.getResourceBundle();
        // Only the presence of this key matters. Its value is ignored.
        boolean containsData = fs.containsKey("containsData");
        String comma = AppConstants.XLS_INPUT_COMMA;

        String stringStyle = projectIF.getUdaTypeName(rb, 2);
        String intStyle = projectIF.getUdaTypeName(rb, 1);
        String multiTextStyle = projectIF.getUdaTypeName(rb, 6);
        String selectionStyle = projectIF.getUdaTypeName(rb, 5);
        String floatStyle = projectIF.getUdaTypeName(rb, 8);

        //style
        List<String> styleStrList = new ArrayList<>();
        styleStrList.add(rb.getString("wm.label.csv_column_style"));
        styleStrList.add(intStyle); //foreign key
        styleStrList.add(stringStyle); //IdentificationNumbers
        styleStrList.add(selectionStyle); //Nationality
        styleStrList.add(selectionStyle); //Gender
        styleStrList.add(stringStyle); //Name
        styleStrList.add(selectionStyle); //EducationQualifications
        styleStrList.add(intStyle); //GraduationYear
        styleStrList.add(selectionStyle); //GraduationMonth
        styleStrList.add(multiTextStyle); //Experience
        styleStrList.add(floatStyle); //WorkingSeniority
        styleStrList.add(selectionStyle); //OfficialRank
        styleStrList.add(stringStyle); //Post
        styleStrList.add(floatStyle); //InvestedMonth
        styleStrList.add(selectionStyle); //EmployedState
        styleStrList.add(multiTextStyle); //Note

        //sn
        List<String> snStrList = new ArrayList<>();
        snStrList.add(rb.getString("wm.label.csv_sn") + AppConstants.BATCH_EXCEL_CONST_SN);
        // This is the same marker value the imports search for to locate the data block.
        snStrList.add(String.valueOf(10101010));
        snStrList.add(String.valueOf(6060));
        snStrList.add(String.valueOf(6061));
        snStrList.add(String.valueOf(6062));
        snStrList.add(String.valueOf(6063));
        snStrList.add(String.valueOf(6064));
        snStrList.add(String.valueOf(6065));
        snStrList.add(String.valueOf(6066));
        snStrList.add(String.valueOf(6067));
        snStrList.add(String.valueOf(6068));
        snStrList.add(String.valueOf(6069));
        snStrList.add(String.valueOf(6070));
        snStrList.add(String.valueOf(6071));
        snStrList.add(String.valueOf(6072));
        snStrList.add(String.valueOf(6073));

        //name
        List<String> nameStrList = new ArrayList<>();
        nameStrList.add(rb.getString("wm.label.csv_column_name"));
        nameStrList.add(rb.getString("wm.label.csv_code"));
        nameStrList.add(rb.getString("wm.label.sp_mr_identification_numbers"));
        nameStrList.add(rb.getString("wm.label.sp_mr_nationality"));
        nameStrList.add(rb.getString("wm.label.sp_mr_gender"));
        nameStrList.add(rb.getString("wm.label.sp_mr_name"));
        nameStrList.add(rb.getString("wm.label.sp_mr_education_qualifications"));
        nameStrList.add(rb.getString("wm.label.sp_mr_graduation_year"));
        nameStrList.add(rb.getString("wm.label.sp_mr_graduation_month"));
        nameStrList.add(rb.getString("wm.label.sp_mr_experience"));
        nameStrList.add(rb.getString("wm.label.sp_mr_working_seniority"));
        nameStrList.add(rb.getString("wm.label.sp_mr_official_rank"));
        nameStrList.add(rb.getString("wm.label.sp_mr_post"));
        nameStrList.add(rb.getString("wm.label.sp_mr_invested_month"));
        nameStrList.add(rb.getString("wm.label.sp_mr_employed_state"));
        nameStrList.add(rb.getString("wm.label.sp_mr_note"));

        List<String> dataStrList = new ArrayList<>();
        if (containsData) {
            List<SpManpowerRequirement> manList = getAllSpManpowerRequirementByProjKey(projKey, version, false);

            for (SpManpowerRequirement spMr : manList) {
                List<String> rowDataStrList = new ArrayList<>();
                // The empty first cell lines data rows up under the row-label column.
                rowDataStrList.add("");

                rowDataStrList.add(String.valueOf(spMr.getManpowerKey()));
                rowDataStrList.add(spMr.getIdentificationNumbers());
                // A value of 0 or less yields an empty cell. Otherwise the label key is the base
                // key plus the value.
                rowDataStrList.add((spMr.getNationality()>0) ? rb.getString("wm.label.sp_mr_nationality_" + spMr.getNationality()) : "");
                rowDataStrList.add((spMr.getGender()>0) ? rb.getString("wm.label.sp_mr_gender_" + spMr.getGender()) : "");
                rowDataStrList.add(spMr.getName());
                rowDataStrList.add((spMr.getEducationQualifications()>0) ? rb.getString("wm.label.sp_mr_education_qualifications_" + spMr.getEducationQualifications()) : "");
                rowDataStrList.add(spMr.getGraduationYearStr());
                rowDataStrList.add((spMr.getGraduationMonth()>0) ? ("" + spMr.getGraduationMonth()) : "");
                rowDataStrList.add(spMr.getExperience());
                rowDataStrList.add(spMr.getWorkingSeniorityStr(true));
                rowDataStrList.add((spMr.getOfficialRank()>0) ? rb.getString("wm.label.sp_mr_official_rank_" + spMr.getOfficialRank()) : "");
                rowDataStrList.add(spMr.getPost());
                rowDataStrList.add(spMr.getInvestedMonthStr(true));
                rowDataStrList.add((spMr.getEmployedState()>0) ? rb.getString("wm.label.sp_mr_employed_state_" + spMr.getEmployedState()) : "");
                rowDataStrList.add(spMr.getNote());

                dataStrList.add(CtuUtil.joinTokens(rowDataStrList, comma));
            }
        }

        fs.put("styleStr", CtuUtil.joinTokens(styleStrList, comma));
        fs.put("snStr", CtuUtil.joinTokens(snStrList, comma));
        fs.put("nameStr", CtuUtil.joinTokens(nameStrList, comma));
        // Cells are joined with XLS_INPUT_COMMA and data rows with XLS_BR.
        fs.put("dataStr", CtuUtil.joinTokens(dataStrList, AppConstants.XLS_BR));
    }
}

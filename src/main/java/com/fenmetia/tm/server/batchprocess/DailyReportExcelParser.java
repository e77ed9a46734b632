/*
 * Imports one daily construction report from the first sheet of an Excel workbook into a project's
 * report tables. The constructor loads the project's materials, crew settings, equipment
 * categories and question settings into name-keyed lookups, then opens the sheet. doImport reads
 * weather and date from fixed cells. It then finds each section by the text of a wide single-row
 * merged title and walks the rows beneath it, turning rows into data objects and rejecting unknown
 * names, duplicates and non-numeric amounts with a ValidationException. Parsed rows collect in
 * instance lists and the answers array; only after every section is read does doImport create or
 * update the report and insert its child rows. Parameters holds the cell references and column
 * letters that locate each field, and it rejects a form that leaves any of them blank.
 */
package com.fenmetia.tm.server.batchprocess;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.DailyReport;
import com.fenmetia.tm.data.DailyReportCodeRule;
import com.fenmetia.tm.data.DailyReportContract;
import com.fenmetia.tm.data.DailyReportContractVersion;
import com.fenmetia.tm.data.DailyReportContractWorked;
import com.fenmetia.tm.data.DailyReportContractor;
import com.fenmetia.tm.data.DailyReportEquipmentCategory;
import com.fenmetia.tm.data.DailyReportEquipmentCategorySetting;
import com.fenmetia.tm.data.DailyReportHumanResource;
import com.fenmetia.tm.data.DailyReportHumanResourceSetting;
import com.fenmetia.tm.data.DailyReportMaterial;
import com.fenmetia.tm.data.DailyReportMaterialQuantity;
import com.fenmetia.tm.data.DailyReportQuestionSetting;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.DailyReportDaoIF;
import com.fenmetia.tm.server.DailyReportIF;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.time.chrono.MinguoChronology;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.hssf.OldExcelFormatException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.CellReference;
import org.apache.poi.util.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An instance holds the lookups and parsed rows for one workbook: construct it, then call
 * doImport. The parsed-row lists only ever grow and are read back by doImport, so each call also
 * sees rows added by any earlier call on the same instance.
 */
public class DailyReportExcelParser {
    /**
     * Assigned last in the constructor from the resource bundle. It marks the cell in the title
     * column where the special-works list begins inside the construction plan section. The
     * comparison is against the whole cell text, ignoring case, with no trimming.
     */
    private final String DAILY_REPORT_SPECIFIC_WORK_PROJECT_STRING;//施作特殊工程案名
    private final DailyReportDaoIF dailyReportDao;
    private final User user;
    /**
     * Read only once, by init; after that every value comes from sheet.
     */
    private File file;
    /**
     * Passed with companyKey to every lookup and DAO call; createDailyReport receives it twice.
     */
    private int projObjKey;
    private int companyKey;
    private final Parameters params;
    /**
     * Maps contract combination number to contract id and is rebuilt by each doImport from the
     * contract version in force on the report date. When no version exists the map is empty, so
     * any numbered contract row then fails its lookup.
     */
    private HashMap<String, Integer> dailyReportContractMap;
    /**
     * Keys are exact material names; a sheet name with extra spaces misses. If two materials share
     * a name, the later one replaces the earlier in this map.
     */
    private final HashMap<String, Integer> dailyReportMaterialMap;      // 依材料名稱取得 材料key
    /**
     * When two settings share a name, HashMap.put keeps only the one listed later.
     */
    private final HashMap<String, DailyReportHumanResourceSetting> dailyReportHrMap;      // 依名稱取得 人力設定
    private final HashMap<String, Integer> dailyReportEqsMap;      // 依類別名稱取得 類別key
    /**
     * Every question setting of the project. Plan-type entries drive extractContractData,
     * customized-type entries drive extractQuestions, and getQuestionByRefNo searches this list
     * for the title that closes the contract section.
     */
    private final List<DailyReportQuestionSetting> questionSettings;
    private Logger logger = LoggerFactory.getLogger(getClass());
    /**
     * Set by init to the workbook's first sheet; every cell read goes through it.
     */
    private Sheet sheet;
    private CtuResourceBundle rb;
    /**
     * Contract rows in sheet order. A usage of -1 marks an unfilled quantity, and doImport skips
     * those rows when saving.
     */
    private ArrayList<DailyReportContractWorked> contactWorded = new ArrayList<>(); // 完成數量之施作項目
    /**
     * Holds the sheet's material rows first, followed by the zero-usage fillers appended by
     * mergeOtherMaterials.
     */
    private ArrayList<DailyReportMaterialQuantity> materials = new ArrayList<>();// 其他材料及資源
    private ArrayList<DailyReportHumanResource> humanResources = new ArrayList<>();
    private ArrayList<DailyReportEquipmentCategory> equipmentCategories = new ArrayList<>();
    /**
     * Never holds more than three entries, because extractSpecificWorks stops after three
     * non-empty cells; doImport pads it to three columns.
     */
    private ArrayList<String> specificWorks = new ArrayList<>();    // 施作特殊工程案名
    /**
     * Every material key of the project, in load order; mergeOtherMaterials uses it to add zero
     * rows for materials the sheet omits.
     */
    private List<Integer>allMOKeyList = new ArrayList<>(); //MO:MaterialObjKey
    /**
     * Used both to find an existing main-version report and to stamp a newly created one.
     */
    private final int orgObjKey;
    private DailyReportIF dailyReportIF;
    /**
     * Twenty slots indexed by question reference number, all starting as empty strings. A
     * customized question whose title is absent from the sheet therefore saves as an empty answer,
     * and a reference number outside 0 to 19 throws.
     */
    private String[] answers;   // 查詢對應該欄位問題以及答案
    /**
     * Index 0 is the empty string and indexes 1 to 3 are the three weather labels; the index found
     * for a cell is the weather code that gets saved.
     */
    private List<String> weathers;

    /**
     * All project lookups are loaded before the workbook is opened. An index or null-pointer
     * failure inside init is turned into the generic read-failure message. The
     * ValidationExceptions that init throws itself pass through unchanged.
     */
    public DailyReportExcelParser(int companyKey, int projObjKey, File file, Parameters params, User user,
            DailyReportDaoIF dailyReportDao, DailyReportIF dailyReportIf) throws ValidationException {
        logger.info("DailyReportExcelParser!");
        this.companyKey = companyKey;
        this.projObjKey = projObjKey;
        this.file = file;
        this.params = params;
        this.user = user;
        // Must be set before init runs, because init builds the weather labels from it.
        this.rb = user.getResourceBundle();
        this.orgObjKey = DailyReportContractor.fetchOrgObjKey(user);
        this.dailyReportIF = dailyReportIf;

        List<DailyReportMaterial> dailyReportMaterials = dailyReportIf.getDailyReportMaterials(companyKey, projObjKey);
        HashMap<String, Integer> dailyReportMaterialMap = new HashMap<>();
        for (DailyReportMaterial drm : dailyReportMaterials) {
            // allMOKeyList keeps every key, even one whose name is later overwritten in the map.
            dailyReportMaterialMap.put(drm.getName(), drm.getMaterialObjKey());
            allMOKeyList.add(drm.getMaterialObjKey());
        }

        List<DailyReportHumanResourceSetting> dailyReportHrs = dailyReportIf
                .findDailyReportHumanResourceSettings(companyKey, projObjKey, null);
        HashMap<String, DailyReportHumanResourceSetting> dailyReportHrMap = new HashMap<>();
        for (DailyReportHumanResourceSetting drhr : dailyReportHrs) {
            dailyReportHrMap.put(drhr.getName(), drhr);
        }

        List<DailyReportEquipmentCategorySetting> dailyReportEqs = dailyReportIf
                .findDailyReportEquipmentCategorySettings(companyKey, projObjKey, null);
        HashMap<String, Integer> dailyReportEqsMap = new HashMap<>();
        for (DailyReportEquipmentCategorySetting dreq : dailyReportEqs) {
            dailyReportEqsMap.put(dreq.getCategoryName(), dreq.getCategoryObjKey());
        }

        //找出所有的問題設定
        List<DailyReportQuestionSetting> questionSettings = dailyReportIf
                .getAllDailyReportQuestionSettings(companyKey, projObjKey, false);
        
        this.dailyReportDao = dailyReportDao;
        this.dailyReportMaterialMap = dailyReportMaterialMap;
        this.dailyReportHrMap = dailyReportHrMap;
        this.dailyReportEqsMap = dailyReportEqsMap;
        this.questionSettings = questionSettings;

        this.answers = new String[20]; // 查詢對應該欄位問題以及答案
        Arrays.fill(answers, "");

        try {
            init();
        } catch (ArrayIndexOutOfBoundsException ae) {
            logger.warn("wrong column setting!" + ae);
            ValidationException ve = new ValidationException();
            ve.addMessage("msg.validation.read_excel_file_fails");
            throw ve;
        } catch (NullPointerException ne) {
            logger.warn("wrong column setting! " + ne);
            ValidationException ve = new ValidationException();
            ve.addMessage("msg.validation.read_excel_file_fails");
            throw ve;
        }
        // Assigned only after init succeeds; it is read solely by isSpecificWorkCell on the
        // doImport path.
        DAILY_REPORT_SPECIFIC_WORK_PROJECT_STRING = rb
                .getString("wm.label.daily_report_construction_engineering_specific_work_project");
    }

    /**
     * Builds the workbook from a stream that the finally block closes whether or not creation
     * succeeded, then keeps only the first sheet. An old-format Excel file gets its own message,
     * while any other IOException is reported with a different one.
     */
    private void init() throws ValidationException {
        String filePath = file.getPath();
        FileInputStream fis = null;
        Workbook book;
        try {
            fis = new FileInputStream(filePath);
            book = WorkbookFactory.create(fis);
        } catch (OldExcelFormatException oee) {
            logger.warn("old version excel file found ! " + oee);
            ValidationException ve = new ValidationException();
            ve.addMessage("msg.validation.old_version_excel_file");
            throw ve;
        } catch (IOException ioe) {
            logger.warn("init ExcelParser failed! " + ioe);
            ValidationException ve = new ValidationException();
            ve.addMessage("msg.validation.not_legal_org_excel_file");
            throw ve;
        } finally {
            IOUtils.closeQuietly(fis);
        }
        sheet = book.getSheetAt(0);
        // List order is significant: position in this list is the stored weather code.
        weathers = Arrays.asList("", rb.getString("wm.label.daily_report_forenoon_weather_1"),
                rb.getString("wm.label.daily_report_forenoon_weather_2"),
                rb.getString("wm.label.daily_report_forenoon_weather_3"));
    }

    /**
     * All sections are parsed before any create, update or delete call is made, so a
     * ValidationException from any section stops the import before anything is written. After
     * parsing, the method creates or updates the report and replaces its child rows.
     */
    public void doImport() throws ValidationException {
        // Whitespace is removed before matching, so spaces inside the cell text don't block a
        // match. A missing cell gives null, which indexOf cannot find.
        String weatherAmField = StringUtils
                .deleteWhitespace(getCellValue(new CellReference(params.weatherAmField)));
        String weatherPmField = StringUtils
                .deleteWhitespace(getCellValue(new CellReference(params.weatherPmField)));
        CellReference reportDateCr = new CellReference(params.reportDateField);
        // defaultString turns a missing date cell into an empty string, so the indexOf and parse
        // steps below never see null.
        String reportDateField = StringUtils.defaultString(StringUtils.deleteWhitespace(getCellValue(reportDateCr)));
        // Both a missing cell and unmatched text give -1, which falls back to code 0, the same
        // code an empty cell gets.
        int weatherAm = weathers.indexOf(weatherAmField);
        int weatherPm = weathers.indexOf(weatherPmField);

        if (weatherAm == -1) {
            weatherAm = 0;
        }
        if (weatherPm == -1) {
            weatherPm = 0;
        }

        LocalDate d = null;
        int reportDate = 0;
        try {
            // The era form is tried only when '日' appears after position 0. The text is cut just
            // after it, so any trailing text is dropped before parsing.
            int dayIdx = reportDateField.indexOf("日");
            if (dayIdx > 0) {
                reportDateField = reportDateField.substring(0, dayIdx + 1).replace(" ", "");
                // The date is in Republic of China era form and is read with the Minguo calendar,
                // which gives the Western date. For example, "112年3月5日" gives 2023 * 10000
                // + 3 * 100 + 5 = 20230305.
                d = LocalDate.parse(reportDateField, DateTimeFormatter.ofPattern("yyy年M月d日")
                        .withChronology(MinguoChronology.INSTANCE));
                // 民國年轉西元年
                reportDate = d.getYear() * 10000 +
                        d.getMonthValue() * 100 +
                        d.getDayOfMonth();
            }
        }
        catch (DateTimeParseException e) {
            //Ignore
        }

        // Fallback to the ISO form, for example 2023-03-05. reportDate is still 0 on this path and
        // is computed below.
        if (d == null) {
            try {
                d = LocalDate.parse(reportDateField);
            }
            catch (DateTimeParseException e) {
                //Ignore
            }
        }

        // Both forms failed, including the case of an empty or missing date cell.
        if (d == null) {
            ValidationException ve = new ValidationException();
            ve.addMessageWithArgs(rb.getString("wm.label.daily_report_xls_fill_date") + ":" +
                    rb.getString("msg.validation.bad_date_format"));
            throw ve;
        }
        // reportDate is only 0 when the ISO parse succeeded; 2023-03-05 gives 2023 * 10000 + 3 *
        // 100 + 5 = 20230305.
        if (reportDate == 0) {
            reportDate = (d.getYear()) * 10000 +
                    d.getMonthValue() * 100 +
                    d.getDayOfMonth();
        }
        // Finds the contract version in force on the report date. Without one, the contract map
        // below is empty: any numbered contract row fails its lookup, and the save loop for worked
        // rows is skipped.
        Optional<DailyReportContractVersion> version = dailyReportDao.loadDailyReportContractVersionByReportDate(companyKey, projObjKey, reportDate);
        List<DailyReportContract> dailyReportContracts = version.isPresent() ?
                dailyReportIF.getDailyReportContractData(companyKey, projObjKey, version.get().getVersion()) :
                new ArrayList<>();

        HashMap<String, Integer> dailyReportContractMap = new HashMap<>();
        for (DailyReportContract drc : dailyReportContracts) {
            dailyReportContractMap.put(drc.getCombinationNumber(), drc.getId());
        }
        this.dailyReportContractMap = dailyReportContractMap;

        // 將各表格內容提取出來
        for (DailyReportQuestionSetting qs : questionSettings) {
            // Each plan-type setting triggers its own pass over the same section. The section is
            // found by label text, and the setting only decides which title ends it.
            if (qs.isConstructionPlanType()) {
                extractContractData(qs);    // *** 1  施工預定進度 (PLAN TYPE)
            }
        }
        // mergeOtherMaterials must run after this, so that only keys missing from the sheet
        // receive zero rows.
        extractMaterials(); // *** 2  其他材料及資源
        // 補上未填寫之材料(使用量為0)
        mergeOtherMaterials(materials, allMOKeyList);
        extractHrAndEqs(); // *** 3  人力及機具數量
        extractQuestions();// *** 4  問題和答案(CUSTOMIZED TYPE)

        // When there are at most three works, toArray fills the given three-slot array and leaves
        // null in the unused slots. Objects.toString below turns those nulls into empty strings,
        // so exactly three strings are always saved.
        String[] sWorkArray = specificWorks.toArray(new String[3]);

        // Looks for an existing main-version report for the same project, date and org; one exists
        // when this sheet, or another report for the same day, was saved before.
        Optional<DailyReport> dailyReport = dailyReportIF.getMainVersionDailyReport(companyKey, projObjKey, reportDate, orgObjKey);
        int dailyReportKey;

        // For an existing report the header fields are overwritten and all four child tables are
        // cleared. The inserts below therefore replace the earlier rows rather than adding to
        // them.
        if (dailyReport.isPresent()) {
            dailyReportKey = dailyReport.get().getDailyReportKey();
            dailyReportDao.updateDailyReport(dailyReportKey, weatherAm, weatherPm,
                    0f, 0f,
                    answers[0], answers[1], answers[2], answers[3], answers[4],
                    answers[5], answers[6], answers[7], answers[8], answers[9],
                    answers[10], answers[11], answers[12], answers[13], answers[14],
                    answers[15], answers[16], answers[17], answers[18], answers[19],
                    Objects.toString(sWorkArray[0], ""),
                    Objects.toString(sWorkArray[1], ""),
                    Objects.toString(sWorkArray[2], ""));
            dailyReportDao.deleteDailyReportContractWorked(dailyReportKey);
            dailyReportDao.deleteDailyReportMaterialQuantity(dailyReportKey);
            dailyReportDao.deleteDailyReportEquipmentCategories(dailyReportKey);
            dailyReportDao.deleteDailyReportHumanResources(dailyReportKey);
        } else {
            // No report exists for this date yet: a new key is generated and the header row is
            // created before any child row refers to it.
            dailyReportKey = dailyReportIF.genDailyReportKey();
            dailyReportDao.createDailyReport(companyKey, projObjKey, projObjKey,
                    dailyReportKey, user.getUserKey(), reportDate, orgObjKey,
                    weatherAm, weatherPm,
                    0f, 0f,
                    "N", "N",
                    answers[0], answers[1], answers[2], answers[3], answers[4],
                    answers[5], answers[6], answers[7], answers[8], answers[9],
                    answers[10], answers[11], answers[12], answers[13], answers[14],
                    answers[15], answers[16], answers[17], answers[18], answers[19],
                    Objects.toString(sWorkArray[0], ""),
                    Objects.toString(sWorkArray[1], ""),
                    Objects.toString(sWorkArray[2], ""));
        }

        // Worked rows are stored with the contract version number they were resolved against.
        if (version.isPresent()) {
            for (DailyReportContractWorked worked : contactWorded) {
                // The test drops the -1 marker for an unfilled quantity, so unfilled rows are not
                // saved while an entered zero still is.
                if (worked.getUsageAmount() >= 0) {
                    dailyReportDao.createDailyReportContractWorked(companyKey, projObjKey, projObjKey,
                            dailyReportKey, reportDate,
                            worked.getContractId(), "Y", worked.getUsageAmount(), worked.getNote(), version.get().getVersion());
                }
            }
        }

        // Includes the zero-usage fillers, so every project material gets a row for this report.
        for (DailyReportMaterialQuantity material : materials) {
            dailyReportDao.createDailyReportMaterialQuantity(dailyReportKey,
                    material.getMaterialObjKey(), material.getUsageAmount(), material.getMemo());
        }

        for (DailyReportHumanResource hr : humanResources) {
            dailyReportDao.createDailyReportHumanResource(dailyReportKey,
                    hr.getRcObjKey(), hr.getSlObjKey(), hr.getUsageAmount());
        }

        for (DailyReportEquipmentCategory eq : equipmentCategories) {
            dailyReportDao.createDailyReportEquipmentCategory(dailyReportKey,
                    eq.getCategoryObjKey(), eq.getUsageAmount());
        }

    }

    // 匯入施工預定進度, 並解析施作特殊工程案名 (extractSpecificWorks)
    private void extractContractData(DailyReportQuestionSetting qs) throws ValidationException {
        // Finds the section by the first eight characters of its label, ignoring the two-character
        // numbering at the start of the sheet title; the label must therefore be at least eight
        // characters. The error message shows the expected title as the number 1, the comma label
        // and the full label.
        Cell titleCell = lookupGroupTitle(rb.getString("wm.label.daily_report_operations_planning_work_condition").substring(0, 8), false);
        if (titleCell == null) {
            ValidationException ve = new ValidationException();
            String requireTitle = String.format("%s%s%s",
                    1, rb.getString("wm.label.literal.ideographic_comma2"), rb.getString("wm.label.daily_report_operations_planning_work_condition"));
            ve.addMessageWithArgs("msg.validation.label.daily_report_find_title", requireTitle);
            throw ve;
        }
        // Data starts two rows below the title, because gRowNum is advanced here and again at the
        // top of the loop. For example, a title at row index 10 puts the first data row at index
        // 12.
        int gRowNum = titleCell.getRowIndex();
        int contractItemCol = CellReference.convertColStringToIndex(params.contractItemCol);
        int contractUsageAmountCol = CellReference.convertColStringToIndex(params.contractUsageAmountCol);
        int contractNoteCol = CellReference.convertColStringToIndex(params.contractNoteCol);

        gRowNum++;
        Set<String> keys = new HashSet<>();

        // The setting numbered one above this one supplies the title that ends the section when no
        // special-works marker comes first.
        DailyReportQuestionSetting nextTitleQs = getQuestionByRefNo(qs.getQuestionRefNo() + 1);
        Cell currCell;
        // The loop ends only on the special-works marker or the next title in the title column. A
        // row with an empty item cell is skipped, not treated as the end.
        for (;;) {
            Row row = sheet.getRow(++gRowNum);
            currCell = row.getCell(titleCell.getColumnIndex());
            if (isSpecificWorkCell(currCell) || isTitleCell(currCell, nextTitleQs)) break;//確認是否到達「特殊工程施作」或下一標題列
            
            if (isCellEmpty(row.getCell(contractItemCol))) {
                continue;
            }

            try {
                DailyReportContractWorked contract = new DailyReportContractWorked();
                // RETURN_BLANK_AS_NULL returns a blank cell as null, so both a blank cell and a
                // cell with empty text store -1.
                Cell c = row.getCell(contractUsageAmountCol, Row.MissingCellPolicy.RETURN_BLANK_AS_NULL);
                if (c == null || c.toString().isEmpty()) {
                    contract.setUsageAmount(-1); // 完成數量未填寫
                } else {
                    // A text cell makes getNumericCellValue throw IllegalStateException, which the
                    // catch below reports with the row and column.
                    contract.setUsageAmount((float) row.getCell(contractUsageAmountCol).getNumericCellValue());
                }

                contract.setNote(getCellStringValue(row.getCell(contractNoteCol)));

                // Item text has the form 'number name', and the part before the first space is the
                // combination number; for example, 'A-01 Formwork' looks up 'A-01'. Text with no
                // space, or starting with a space, is skipped silently.
                String contactItem = getCellStringValue(row.getCell(contractItemCol));

                int spaceIdx = contactItem.indexOf(" ");
                if (spaceIdx > 0) {
                    String contactNoStr = contactItem.substring(0, spaceIdx);
                    Integer contactId = dailyReportContractMap.get(contactNoStr);
                    if (contactId == null) {
                        ValidationException ve = new ValidationException();
                        ve.addMessageWithArgs("msg.validation.label.daily_report_import_contact_id_not_found", row.getRowNum() + 1, contactNoStr);
                        throw ve;
                    }
                    contract.setContractId(contactId);
                    // Duplicates are only checked within this pass, against the numbers already
                    // accepted above it.
                    if (keys.contains(contactNoStr)) { // 契約項目編號重複
                        ValidationException ve = new ValidationException();
                        ve.addMessageWithArgs("msg.validation.label.daily_report_import_report_duplicate", row.getRowNum() + 1, rb.getString("wm.label.daily_report_xls_contract_name"));
                        throw ve;
                    }
                    keys.add(contactNoStr);
                    contactWorded.add(contract);
                }


            } catch (IllegalStateException e) {
                ValidationException ve = new ValidationException();
                ve.addMessageWithArgs("msg.validation.label.daily_report_import_format_error", row.getRowNum() + 1, params.contractUsageAmountCol);
                throw ve;
            }

        }

        // 調用 提取施作特殊工程案名(含數量)
        if (currCell != null && isSpecificWorkCell(currCell)) {
            extractSpecificWorks(currCell, nextTitleQs);
        }
    }

    // 解析提取施作特殊工程案名(含數量)
    private void extractSpecificWorks(Cell beginCell, DailyReportQuestionSetting nextTitleQs) {
        // Holds the prefixes expected on the first, second and third non-empty cells, in that
        // order.
        final String[] numberNames = DailyReportCodeRule.codeRuleSix();
        int rowIndex = beginCell.getRowIndex();
        int numberIdx = 0;
        for (;;) {
            Row row = sheet.getRow(++rowIndex);
            Cell cell = row.getCell(beginCell.getColumnIndex());
            if (isTitleCell(cell, nextTitleQs)) {
                break;
            }
            // numberIdx counts non-empty cells and reaches 3 after the third, so at most three are
            // read even if the next title is further down.
            if (numberIdx > 2) {
                break;
            }
            
            if (isCellEmpty(cell)) {
                continue;
            }

            DataFormatter df = new DataFormatter();
            String cellValue = df.formatCellValue(cell);
            String s = StringUtils.trim(cellValue);
            // The i-th non-empty cell is compared with the i-th prefix. A match strips exactly two
            // characters whatever the prefix length, and a cell without its prefix is kept whole.
            if (s.startsWith(numberNames[numberIdx++])) {
                s = s.substring(2);
            }
            // A cell holding only its prefix is dropped but still uses one of the three slots.
            if (s.isEmpty()) {
                continue;
            }
            specificWorks.add(s);
        }
        
    }

    // 提取其他材料及資源
    private void extractMaterials() throws ValidationException {
        // Matches on the first eight characters of the label, skipping the sheet title's
        // two-character numbering.
        Cell titleCell = lookupGroupTitle(rb.getString("wm.label.daily_report_material_resource_manager_condition")
                .substring(0, 8), false);
        if (titleCell == null) {
            ValidationException ve = new ValidationException();
            String requireTitle = String.format("%s%s%s",
                    2, rb.getString("wm.label.literal.ideographic_comma2"), rb.getString("wm.label.daily_report_material_resource_manager_condition"));
            ve.addMessageWithArgs("msg.validation.label.daily_report_find_title", requireTitle);
            throw ve;
        }

        int gRowNum = titleCell.getRowIndex();
        // A title in the first row ends the section with no rows read, so mergeOtherMaterials
        // later saves every material as zero.
        if (gRowNum == 0) return;
        int mtNameCol = CellReference.convertColStringToIndex(params.mtNameCol); // 設定 [材料名稱]
        int mtUsageAmountCol = CellReference.convertColStringToIndex(params.mtUsageAmountCol); // 設定 [使用量]
        int mtNoteCol = CellReference.convertColStringToIndex(params.mtNoteCol); // 設定 [備註]

        gRowNum++;
        Set<String> keys = new HashSet<>();

        // Data starts two rows below the title. Unlike the contract section, the first row whose
        // name or amount is empty ends the section, so a gap hides every row after it.
        for (Row row = sheet.getRow(++gRowNum); ; row = sheet.getRow(++gRowNum)) {
            if (isCellEmpty(row.getCell(mtNameCol)) || isCellEmpty(row.getCell(mtUsageAmountCol))) {
                break;
            }

            try {
                DailyReportMaterialQuantity materialQuantity = new DailyReportMaterialQuantity();

                // A text amount throws IllegalStateException, reported below as a format error for
                // this column.
                materialQuantity.setUsageAmount(row.getCell(mtUsageAmountCol).getNumericCellValue());

                materialQuantity.setMemo(getCellStringValue(row.getCell(mtNoteCol)));

                // The name must match a project material exactly, since the cell text is not
                // trimmed.
                String mtName = getCellStringValue(row.getCell(mtNameCol));
                Integer materialObjKey = dailyReportMaterialMap.get(mtName);
                if (materialObjKey == null) {
                    ValidationException ve = new ValidationException();
                    ve.addMessageWithArgs("msg.validation.label.daily_report_import_materials_key_not_found",
                            row.getRowNum() + 1, mtName);
                    throw ve;
                }
                materialQuantity.setMaterialObjKey(materialObjKey);

                //報表名稱: 其他材料及資源
                if (keys.contains(mtName)) {
                    ValidationException ve = new ValidationException();
                    ve.addMessageWithArgs("msg.validation.label.daily_report_import_report_duplicate", row.getRowNum() + 1, rb.getString("wm.label.daily_report_xls_material_name"));
                    throw ve;
                }
                keys.add(mtName);
                materials.add(materialQuantity);

            } catch (IllegalStateException e) {
                ValidationException ve = new ValidationException();
                ve.addMessageWithArgs("msg.validation.label.daily_report_import_format_error", row.getRowNum() + 1, params.mtUsageAmountCol);
                throw ve;
            }
        }
    }

    /**
     * Appends a zero-usage row, with an empty memo, for each project material the sheet did not
     * list. For example, with project keys [10, 11, 12] and only 11 in the sheet, rows for 10 and
     * 12 are added after the sheet's rows. The list lookup is linear, so the cost grows with both
     * list sizes.
     */
    private void mergeOtherMaterials(List<DailyReportMaterialQuantity> existingDRMWList, List<Integer> allMOKeyList) {
        List<Integer>existingMOKeyList = new ArrayList<>();
        for (DailyReportMaterialQuantity drmq : existingDRMWList) {
            existingMOKeyList.add(drmq.getMaterialObjKey());
        }
        for (Integer materialObjKey : allMOKeyList) {
            if (!existingMOKeyList.contains(materialObjKey)) {
                DailyReportMaterialQuantity newDRMQ = new DailyReportMaterialQuantity();
                newDRMQ.setMaterialObjKey(materialObjKey);
                newDRMQ.setUsageAmount(0.0);
                newDRMQ.setMemo("");
                existingDRMWList.add(newDRMQ);
            }
        }
    }

    // 提取人力及機具數量
    private void extractHrAndEqs() throws ValidationException {
        // Matches on the first six characters of the label, skipping the two-character numbering
        // at the start of the sheet title.
        Cell titleCell = lookupGroupTitle(rb.getString("wm.label.daily_report_human_resource_manager")
                .substring(0, 6), false);
        if (titleCell == null) {
            ValidationException ve = new ValidationException();
            String requireTitle = String.format("%s%s%s",
                    3, rb.getString("wm.label.literal.ideographic_comma2"), rb.getString("wm.label.daily_report_human_resource_manager"));
            ve.addMessageWithArgs("msg.validation.label.daily_report_find_title", requireTitle);
            throw ve;
        }

        int gRowNum = titleCell.getRowIndex();
        if(gRowNum == 0) return;
        
        int hrNameCol = CellReference.convertColStringToIndex(params.hrNameCol); //  [各工班名稱]
        int hrUsageAmountCol = CellReference.convertColStringToIndex(params.hrUsageAmountCol); //  [出工人數]
        gRowNum++;
        // startRow is the header row. The crew and equipment loops both begin one row below it,
        // because crews and equipment sit side by side in the same rows.
        int startRow = gRowNum;
        Set<String> keys = new HashSet<>();
        // Crew rows are read until the first row whose name or count is empty.
        for (Row row = sheet.getRow(++gRowNum); ; row = sheet.getRow(++gRowNum)) {
            if (isCellEmpty(row.getCell(hrNameCol)) || isCellEmpty(row.getCell(hrUsageAmountCol))) {
                break;
            }
            try {
                DailyReportHumanResource humanResource = new DailyReportHumanResource();
                // 設定 excel file讀入之人力資料
                humanResource.setUsageAmount(row.getCell(hrUsageAmountCol).getNumericCellValue());

                String hrName = getCellStringValue(row.getCell(hrNameCol));

                // 依名稱取得 人力設定
                DailyReportHumanResourceSetting hrSetting = dailyReportHrMap.get(hrName);
                if (hrSetting == null) {
                    ValidationException ve = new ValidationException();
                    ve.addMessageWithArgs("msg.validation.label.daily_report_import_hr_key_not_found",
                            row.getRowNum() + 1, hrName);
                    throw ve;
                }
                humanResource.setSlObjKey(hrSetting.getSlObjKey());
                humanResource.setRcObjKey(hrSetting.getRcObjKey());
                // 以 slObjKey + rcObjKey 檢查是否重複
                String s = hrSetting.getSlObjKey() + "," + hrSetting.getRcObjKey();
                if (keys.contains(s)) {
                    ValidationException ve = new ValidationException();
                    ve.addMessageWithArgs("msg.validation.label.daily_report_import_report_duplicate",
                            row.getRowNum() + 1, rb.getString("wm.label.daily_report_xls_hr_type"));
                    throw ve;
                }
                keys.add(s);
                humanResources.add(humanResource);
            } catch (IllegalStateException e) {
                ValidationException ve = new ValidationException();
                ve.addMessageWithArgs("msg.validation.label.daily_report_import_format_error", row.getRowNum() + 1, params.hrUsageAmountCol);
                throw ve;
            }
        }
        // The same set is reused for equipment, so it must be emptied of the crew keys first.
        keys.clear();
        int eqNameCol = CellReference.convertColStringToIndex(params.eqNameCol); //  [各機具名稱]
        int eqUsageAmountCol = CellReference.convertColStringToIndex(params.eqUsageAmountCol); //  [出工(台)數]

        // 機具與人力從同一列開始讀取
        gRowNum = startRow;
        for (Row row = sheet.getRow(++gRowNum); ; row = sheet.getRow(++gRowNum)) {
            if (isCellEmpty(row.getCell(eqNameCol)) || isCellEmpty(row.getCell(eqUsageAmountCol))) {
                break;
            }
            try {
                // 各機具名稱, 出工(台)數
                DailyReportEquipmentCategory equipmentCategory = new DailyReportEquipmentCategory();

                equipmentCategory.setUsageAmount(row.getCell(eqUsageAmountCol).getNumericCellValue());

                String eqName = getCellStringValue(row.getCell(eqNameCol));
                Integer catObjKey = dailyReportEqsMap.get(eqName);
                if (catObjKey == null) {
                    ValidationException ve = new ValidationException();
                    ve.addMessageWithArgs("msg.validation.label.daily_report_import_eq_key_not_found",
                            row.getRowNum() + 1, eqName);
                    throw ve;
                }
                equipmentCategory.setCategoryObjKey(catObjKey); //補抓 categoryobjkey

                // 以 categoryObjKey 檢查是否重複(報表名稱: 各機具名稱)
                if (keys.contains(String.valueOf(equipmentCategory.getCategoryObjKey()))) {
                    ValidationException ve = new ValidationException();
                    ve.addMessageWithArgs("msg.validation.label.daily_report_import_report_duplicate",
                            row.getRowNum() + 1, rb.getString("wm.label.daily_report_xls_eq_name"));
                    throw ve;
                }
                keys.add(String.valueOf(equipmentCategory.getCategoryObjKey()));
                equipmentCategories.add(equipmentCategory);

            } catch (IllegalStateException e) {
                ValidationException ve = new ValidationException();
                ve.addMessageWithArgs("msg.validation.label.daily_report_import_format_error", row.getRowNum() + 1, params.eqUsageAmountCol);
                throw ve;
            }
        }
    }

    // 依問題前8個字找出標題, 取其下一列為答案
    private void extractQuestions() {
        // For each customized question, the title is searched with its number included. The prefix
        // length comes from the raw question text (at most eight characters) but is cut from the
        // formatted title.
        for (DailyReportQuestionSetting qs : questionSettings) {
            if (qs.isCustomizedType()) {
                int prefixLen = Math.min(qs.getQuestion().length(), 8);
                String title = qs.formatQuestion(rb, true);
                Cell cell = lookupGroupTitle(title.substring(0, prefixLen), true);
                if (cell != null) {
                    // 父row 再加一 兒子cell
                    answers[qs.getQuestionRefNo()] = StringUtils.trim(getCellStringValue(
                            sheet.getRow(cell.getRowIndex() + 1).getCell(cell.getColumnIndex())));
                }
            }
        }
    }

    // 已確認為施作特殊工程案名
    private boolean isSpecificWorkCell(Cell cell) {
        // DataFormatter yields the cell's displayed text, and an empty string for a missing cell,
        // so a null cell never matches.
        DataFormatter df = new DataFormatter();
        String cellValue = df.formatCellValue(cell);
        return DAILY_REPORT_SPECIFIC_WORK_PROJECT_STRING.equalsIgnoreCase(cellValue);
    }

    // 已經是下一個標題
    private boolean isTitleCell(Cell cell, DailyReportQuestionSetting qs) {
        // Compares against the first six characters of the formatted question, ignoring case. qs
        // must be non-null and its formatted text at least six characters long.
        DataFormatter df = new DataFormatter();
        String cellValue = df.formatCellValue(cell);
        return cellValue.toLowerCase().startsWith(qs.formatQuestion(
                rb, true).substring(0,6).toLowerCase());
    }

    /**
     * Linear search that returns the first setting with the given reference number, or null when
     * there is none.
     */
    private DailyReportQuestionSetting getQuestionByRefNo(int refNo) {
        for (DailyReportQuestionSetting qs : questionSettings) {
            if (qs.getQuestionRefNo() == refNo) {
                return qs;
            }
        }
        return null;
    }

    /**
     * Scans merged regions in the sheet's own order and returns the top-left cell of the first
     * match, or null. With includeNo false, comparison starts at index 2, past a numbering such as
     * '1、' that is not itself checked. With includeNo true, comparison starts at index 0 and the
     * second character must be '、', so only titles with a single character before the comma
     * qualify.
     */
    private Cell lookupGroupTitle(String title, boolean includeNo) {
        int count = sheet.getNumMergedRegions();
        int startIdx = includeNo ? 0 : 2;
        for (int i = 0; i < count; i++) {
            CellRangeAddress addresses = sheet.getMergedRegion(i);
            // Only single-row regions qualify, and they must span more than six columns. For
            // example, B to H gives 7 - 1 = 6, which qualifies, while B to G gives 5, which does
            // not.
            if (addresses.getFirstRow() == addresses.getLastRow() &&
                    addresses.getLastColumn() - addresses.getFirstColumn() > 5) {
                String str = getCellValue(addresses.getFirstRow(), addresses.getFirstColumn());
                // The text must be longer than three characters, which also guarantees that
                // charAt(1) and substring(2) are in range.
                if (str != null && str.length() > 3 && (!includeNo || str.charAt(1) == '、') &&
                        str.substring(startIdx).toLowerCase().startsWith(
                        title.toLowerCase())) {
                    return sheet.getRow(addresses.getFirstRow()).getCell(
                            addresses.getFirstColumn());
                }
            }
        }
        return null;
    }

    /**
     * Converts a reference such as 'B3' to row index 2 and column index 1.
     */
    private String getCellValue(CellReference cr) {
        return getCellValue(cr.getRow(), cr.getCol());
    }

    /**
     * Returns null for a missing cell. A missing row throws, and the exception is logged at debug
     * level before being rethrown to the caller.
     */
    private String getCellValue(int rowNum, int colNum) {
        try {
            Cell cell = sheet.getRow(rowNum).getCell(colNum);
            if (cell == null) {
                return null;
            }
            return getCellStringValue(cell);
        } catch (Exception e) {
            logger.debug("getCellValue error", e);
            throw e;
        }
    }

    /**
     * Get String value of Excel cell
     * @param cell Excel cell
     * @return     String value of cell
     */
    private String getCellStringValue(Cell cell) {
        // Returns an empty string for a null cell. Only numeric and string cells yield text;
        // formula, boolean, error and blank cells all give an empty string.
        String cellStringValue;
        if (cell == null) return "";
        
        CellType cellType = cell.getCellType();

        if (cellType == CellType.NUMERIC) {
            if (DateUtil.isCellDateFormatted(cell)) {
                // Date-formatted numeric cells are rendered by CtuUtil.formatDate; the ISO parse
                // in doImport accepts this text only if that format is yyyy-MM-dd.
                return CtuUtil.formatDate(cell.getDateCellValue());
            } else {
                // "%f" always prints six decimals, and an all-zero fraction is cut. So 12.0 gives
                // "12", while 12.004 stays "12.004000" and 12.5 stays "12.500000".
                String strValue = String.format("%f", cell.getNumericCellValue());
                // Values are rounded to six decimals before this check, so 1.23456789 becomes
                // '1.234568'.
                int removePosition = strValue.endsWith(".000000") ? strValue.length() - 7 : -1;
                if (removePosition != -1) {
                    strValue = strValue.substring(0, removePosition);
                }
                cellStringValue = "" + strValue;
            }
        } else if (cellType == CellType.STRING) {
            // Rich text is reduced to its plain string, and any formatting runs are dropped.
            cellStringValue = cell.getRichStringCellValue().getString();
        } else {
            cellStringValue = "";
        }
        return cellStringValue;
    }

    //檢查已填單之cell是否為空
    private static boolean isCellEmpty(Cell cell) {
        // A cell counts as empty when it is missing, blank, or a string cell whose text is only
        // whitespace. A numeric zero or a formula cell counts as filled.
        DataFormatter df = new DataFormatter();
        String cellValue = df.formatCellValue(cell);
        return cell == null || cell.getCellType() == CellType.BLANK
                || (cell.getCellType() == CellType.STRING && cellValue.trim().isEmpty());
    }

    /**
     * The first three fields are single-cell references such as 'B3'. The others are column
     * letters, converted by convertColStringToIndex; for example, 'C' gives 2 and 'AA' gives 26.
     */
    public static class Parameters {
        public String weatherAmField; // 上午天氣
        public String weatherPmField; // 下午天氣
        public String reportDateField; // 回報日期
        public String contractItemCol; // 施工預定進度
        public String contractUsageAmountCol; // 完成數量
        public String contractNoteCol; // 備註
        public String mtNameCol; // 材料名稱	    其他材料及資源
        public String mtUsageAmountCol; // 使用量	        其他材料及資源
        public String mtNoteCol; // 備註	    其他材料及資源
        public String hrNameCol; // 各工班名稱	    人力及機具數量
        public String hrUsageAmountCol; // 出工人數	     人力及機具數量
        public String eqNameCol;// 各機具名稱	人力及機具數量
        public String eqUsageAmountCol; // 出工(台)數	        人力及機具數量

        /**
         * Every field is checked before anything is thrown. Each blank field marks its form label
         * and adds its own message, and a single ValidationException then carries all of them.
         */
        public Parameters(FormSetting fs, CtuResourceBundle rb) throws ValidationException {
            ValidationException ve = new ValidationException();
            weatherAmField = fs.getValue("weatherAmField");
            weatherPmField = fs.getValue("weatherPmField");
            reportDateField = fs.getValue("reportDateField");
            contractItemCol = fs.getValue("contractItemCol");
            contractUsageAmountCol = fs.getValue("contractUsageAmountCol");
            contractNoteCol = fs.getValue("contractNoteCol");
            mtNameCol = fs.getValue("mtNameCol");
            mtUsageAmountCol = fs.getValue("mtUsageAmountCol");
            mtNoteCol = fs.getValue("mtNoteCol");
            hrNameCol = fs.getValue("hrNameCol");
            hrUsageAmountCol = fs.getValue("hrUsageAmountCol");
            eqNameCol = fs.getValue("eqNameCol");
            eqUsageAmountCol = fs.getValue("eqUsageAmountCol");
            String gStr;

            if (weatherAmField == null || weatherAmField.length() == 0) {
                fs.markLabel("weatherAmField");
                ve.addMessage("weatherAmField", rb.getString("wm.label.daily_report_xls_weather") +
                                "(" + rb.getString("wm.label.daily_report_xls_morning") + ")", false,
                        "msg.validation.value_required");
            }
            if (weatherPmField == null || weatherPmField.length() == 0) {
                fs.markLabel("weatherPmField");
                ve.addMessage("weatherPmField", rb.getString("wm.label.daily_report_xls_weather") +
                                "(" + rb.getString("wm.label.daily_report_xls_afternoon") + ")", false,
                        "msg.validation.value_required");
            }
            if (reportDateField == null || reportDateField.length() == 0) {
                fs.markLabel("reportDateField");
                ve.addMessage("reportDateField", rb.getString("wm.label.daily_report_xls_fill_date"), false,
                        "msg.validation.value_required");
            }

            // gStr is the section label put before each field name in the messages, so the user
            // can see which section a missing column belongs to.
            gStr = rb.getString("wm.label.daily_report_operations_planning_work_condition");
            if (contractItemCol == null || contractItemCol.length() == 0) {
                fs.markLabel("contractItemCol");
                ve.addMessage("contractItemCol", gStr + ":" + rb.getString("wm.label.daily_report_contract_item"), false,
                        "msg.validation.value_required");
            }
            if (contractUsageAmountCol == null || contractUsageAmountCol.length() == 0) {
                fs.markLabel("contractUsageAmountCol");
                ve.addMessage("contractUsageAmountCol", gStr + ":" + rb.getString("wm.label.daily_report_contract_quantity_finished"), false,
                        "msg.validation.value_required");
            }
            if (contractNoteCol == null || contractNoteCol.length() == 0) {
                fs.markLabel("contractNoteCol");
                ve.addMessage("contractNoteCol", gStr + ":" + rb.getString("wm.label.daily_report_contract_note"), false,
                        "msg.validation.value_required");
            }

            gStr = rb.getString("wm.label.daily_report_material_resource_manager_condition");
            if (mtNameCol == null || mtNameCol.length() == 0) {
                fs.markLabel("mtNameCol");
                ve.addMessage("mtNameCol", gStr + ":" +rb.getString("wm.label.daily_report_material_name"), false,
                        "msg.validation.value_required");
            }
            if (mtUsageAmountCol == null || mtUsageAmountCol.length() == 0) {
                fs.markLabel("mtUsageAmountCol");
                ve.addMessage("mtUsageAmountCol", gStr + ":" +rb.getString("wm.label.daily_report_material_daily_quantity"), false,
                        "msg.validation.value_required");
            }
            if (mtNoteCol == null || mtNoteCol.length() == 0) {
                fs.markLabel("mtNoteCol");
                ve.addMessage("mtNoteCol", gStr + ":" +rb.getString("wm.label.daily_report_material_note"), false,
                        "msg.validation.value_required");
            }

            gStr = rb.getString("wm.label.daily_report_human_resource_manager");
            if (hrNameCol == null || hrNameCol.length() == 0) {
                fs.markLabel("hrNameCol");
                ve.addMessage("hrNameCol", gStr + ":" +rb.getString("wm.label.daily_report_human_resource_dr_name"), false,
                        "msg.validation.value_required");
            }
            if (hrUsageAmountCol == null || hrUsageAmountCol.length() == 0) {
                fs.markLabel("hrUsageAmountCol");
                ve.addMessage("hrUsageAmountCol", gStr + ":" +rb.getString("wm.label.daily_report_human_resource_usage_amount"), false,
                        "msg.validation.value_required");
            }
            if (eqNameCol == null || eqNameCol.length() == 0) {
                fs.markLabel("eqNameCol");
                ve.addMessage("eqNameCol", gStr + ":" +rb.getString("wm.label.daily_report_equipment_category_dr_name"), false,
                        "msg.validation.value_required");
            }
            if (eqUsageAmountCol == null || eqUsageAmountCol.length() == 0) {
                fs.markLabel("eqUsageAmountCol");
                ve.addMessage("eqUsageAmountCol", gStr + ":" +rb.getString("wm.label.daily_report_equipment_category_usage_amount"), false,
                        "msg.validation.value_required");
            }
            // Throws only when at least one field was blank; otherwise the parameters are ready
            // for the parser.
            if (ve.hasMessage()) {
                throw ve;
            }
        }
    }
}

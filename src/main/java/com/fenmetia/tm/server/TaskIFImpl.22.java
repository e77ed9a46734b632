package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.BiaDef;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.LogUtil;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.AttachmentDaoIF;
import com.fenmetia.tm.data.dao.TaskDaoIF;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import org.apache.poi.EncryptedDocumentException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.CellReference;
import org.aspectj.lang.JoinPoint;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TaskIFImpl implements TaskIF {
	static final Logger logger = LoggerFactory.getLogger(TaskIFImpl.class);

	@Autowired
	private TaskDaoIF TaskDao;
	@Autowired
	private GanttIF ganttIF;
	@Autowired
	private ProjectIF projectIF;
	@Autowired
	private AttachmentDaoIF attachmentDao;

    // Transactional body of updateTaskSchedule: logs the changed schedule fields and saves them through the Gantt service.
    static final void updateTaskSchedule_aroundBody268(TaskIFImpl self, CtuResourceBundle rb, FormSetting formSetting,
				 int companyKey, int projObjKey, TaskBase taskBase, StringBuilder log, JoinPoint point) {
    	// get the old data
    	CtuDate oldPlannedStartDate = taskBase.getPlannedStartDay();
    	CtuDate oldPlannedFinishDate = taskBase.getPlannedFinishDay();
    	CtuDate oldActualStartDate = taskBase.getActualStartDay();
    	CtuDate oldActualFinishDate = taskBase.getActualFinishDay();
    	CtuDate oldEstimatedFinishDate = taskBase.getEstimatedFinishDay();
    	int oldRemaining = taskBase.getRemainingDuration();
    	int oldOriginal = taskBase.getOriginalDuration();

    	int remaining = 0;
    	int original = 0;
    	// get the input data
    	CtuDate plannedStartDate = formSetting.containsKey("planned_start") ? new CtuDate(formSetting.getValue("planned_start")) : oldPlannedStartDate;
        CtuDate plannedFinishDate = formSetting.containsKey("planned_finish") ? new CtuDate(formSetting.getValue("planned_finish")) : oldPlannedFinishDate;
        CtuDate actualStartDate = formSetting.containsKey("actual_start") ? new CtuDate(formSetting.getValue("actual_start")) : oldActualStartDate;
        CtuDate actualFinishDate = formSetting.containsKey("actual_finish") ? new CtuDate(formSetting.getValue("actual_finish")) : oldActualFinishDate;
        CtuDate estimatedFinishDate = formSetting.containsKey("estimated_finish") ? new CtuDate(formSetting.getValue("estimated_finish")) : oldEstimatedFinishDate;
        remaining = formSetting.getInt("remaining", oldRemaining);
        original = formSetting.getInt("original_duration", oldOriginal);
        int early_start = 0;
        int early_finish = 0;
        int late_start = 0;
        int late_finish = 0;
        // These five values are always sent to the Gantt service as 0.
        int wshift = 0; // always 0
        int aduration = 0; // always 0
        int portfolio_float = 0; // always 0
        int start_date_variance = 0; // always 0
        int finish_date_variance = 0; // always 0

        // With no actual start the remaining duration is forced to 0, whatever the form sent. This
        // runs before the change log, so the log records the forced 0.
        if (actualStartDate.isEmpty())
    		remaining = 0;

    	// log the changes, if any
        if (!oldPlannedStartDate.equals(plannedStartDate))
        	LogUtil.makeChangeLog(log, rb.getString("wm.label.task.bia_1027"), oldPlannedStartDate.toString(), plannedStartDate.toString(), rb, true);
        if (!oldPlannedFinishDate.equals(plannedFinishDate))
        	LogUtil.makeChangeLog(log, rb.getString("wm.label.task.bia_1028"), oldPlannedFinishDate.toString(), plannedFinishDate.toString(), rb, true);
        if (!oldActualStartDate.equals(actualStartDate))
        	LogUtil.makeChangeLog(log, rb.getString("wm.label.task.bia_1025"), oldActualStartDate.toString(), actualStartDate.toString(), rb, true);
        if (!oldActualFinishDate.equals(actualFinishDate))
        	LogUtil.makeChangeLog(log, rb.getString("wm.label.task.bia_1026"), oldActualFinishDate.toString(), actualFinishDate.toString(), rb, true);
        if (!oldEstimatedFinishDate.equals(estimatedFinishDate))
        	LogUtil.makeChangeLog(log, rb.getString("wm.label.task.bia_1050"), oldEstimatedFinishDate.toString(), estimatedFinishDate.toString(), rb, true);
        if (oldRemaining != remaining)
        	LogUtil.makeChangeLog(log, rb.getString("wm.label.task.bia_1018"), Integer.toString(oldRemaining), Integer.toString(remaining), rb, true);
        if (oldOriginal != original)
        	LogUtil.makeChangeLog(log, rb.getString("wm.label.task.bia_1016"), Integer.toString(oldOriginal), Integer.toString(original), rb, true);

        // Early and late dates always come from the stored task, never from the form, so the zeros
        // above are only placeholders.
        early_start = taskBase.getEarlyStart();
    	early_finish = taskBase.getEarlyFinish();
    	late_start = taskBase.getLateStart();
    	late_finish = taskBase.getLateFinish();

    	// A started task takes its actual start as early start. Early finish becomes the estimated
    	// finish only while the task is unfinished; once an actual finish exists, the stored early
    	// finish is kept.
    	if (!actualStartDate.isEmpty()) {
    		early_start = actualStartDate.getYYYYMMDD();
    		if (actualFinishDate.isEmpty())
    			early_finish = estimatedFinishDate.getYYYYMMDD();
    	}

    	// All dates go to the Gantt service as yyyyMMdd integers.
    	self.ganttIF.updateTaskSchedule(companyKey, projObjKey, taskBase.getTaskObjKey(),
    				early_start, early_finish, late_start, late_finish,
    				actualStartDate.getYYYYMMDD(), actualFinishDate.getYYYYMMDD(), plannedStartDate.getYYYYMMDD(), plannedFinishDate.getYYYYMMDD(),
    				estimatedFinishDate.getYYYYMMDD(), remaining, original, wshift, aduration, portfolio_float, start_date_variance, finish_date_variance);
    }

    // Transactional body of updateTaskScheduleParameters: SPI type, weight and milestone flag.
    static final void updateTaskScheduleParameters_aroundBody272(TaskIFImpl self, Company company, CtuResourceBundle rb,
            FormSetting formSetting, TaskBase taskBase, StringBuilder log, JoinPoint point) {
        try {
        	int taskObjKey = taskBase.getTaskObjKey();
            BiaDef biaDef = self.projectIF.getProject(company, taskBase.getProjObjKey()).getProjBia().getBiaDef(0, 1035);
            // An explicit spi_type always wins. Without one, an inline edit keeps the current
            // method when definition 1035 is in the detail view but not the summary view. In every
            // other case the default is method 1.
            int spiType = formSetting.getInt("spi_type", formSetting.containsKey("isInline") && formSetting.getBool("isInline") && biaDef.isInDetailView() && !biaDef.isInSummaryView() ?
            		taskBase.getPercentageEstMethod()
            		: 1);
            int weight = formSetting.getInt("weight", taskBase.getNormalWeight());
            // -1 is what is sent when the task has no active task. Only tasks with an active task
            // take bundle_weight, or their stored absolute weight.
            int absWeight = -1;
            // The guard keeps these getters and the form lookup from running when debug logging is
            // off.
            if (logger.isDebugEnabled()) {
            	logger.debug("hasActiveTasks? {}\nAbsWeight? {}\nbundle_weight? {}", taskBase.hasActiveTask(), taskBase.getAbsWeight(), formSetting.getInt("bundle_weight", taskBase.getAbsWeight()));
            }
            if (taskBase.hasActiveTask()) {
            	absWeight = formSetting.getInt("bundle_weight", taskBase.getAbsWeight());
            }
            // Only the presence of the key counts, not its value, so a missing mile_stone field
            // means "not a milestone".
            boolean isMilestone = formSetting.containsKey("mile_stone");
            String isMilestoneStr = CtuUtil.toYesNo(isMilestone);

            // get the old data
            int oldSpiType = taskBase.getPercentageEstMethod();
            int oldWeight = taskBase.getWeight();
            String oldIsMilestone = taskBase.getIsMilestoneFlag();

            // log the changes, if any
            if (oldSpiType != spiType)
            	LogUtil.makeChangeLog(log, rb.getString("wm.label.task.bia_1035"),
            			rb.getString("wm.label.spi_compute_method." + oldSpiType), rb.getString("wm.label.spi_compute_method." + spiType), rb, true);

            if (oldWeight != weight)
            	LogUtil.makeChangeLog(log, rb.getString("wm.label.task.bia_1014"), Integer.toString(oldWeight), Integer.toString(weight), rb, true);
            if (!oldIsMilestone.equals(isMilestoneStr))
            	LogUtil.makeChangeLog(log, rb.getString("wm.label.task.bia_1011"), oldIsMilestone, isMilestoneStr, rb, true);

        	self.ganttIF.updateTaskScheduleParameters(taskObjKey, spiType, weight, absWeight, isMilestone);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    // Transactional body of updateTaskPercentCompletion.
    static final void updateTaskPercentCompletion_aroundBody276(TaskIFImpl self, CtuResourceBundle rb, FormSetting formSetting,
			  int projObjKey, TaskBase taskBase, StringBuilder log, JoinPoint point) {
    	// When current_progress is absent, the value comes from the in-period completion. The log
    	// below compares against the performance percentage instead, so the two readings can
    	// differ.
    	float percentCompletion = formSetting.getFloat("current_progress", taskBase.getPercentCompletionInPeriod());

        // get the old data
        float oldPercentCompletion = taskBase.getPerformancePercentage();

        // log the change, if any
        if (oldPercentCompletion != percentCompletion)
        	LogUtil.makeChangeLog(log, rb.getString("wm.label.task.bia_1040"), Float.toString(oldPercentCompletion), Float.toString(percentCompletion), rb, true);

    	self.ganttIF.updatePercentCompletion(projObjKey, taskBase.getTaskObjKey(), percentCompletion);
    }

    // Transactional body of importDiAttachmentNameFromExcel: reads file name / name pairs from the first sheet
    // and renames the matching attachments.
    static final void importDiAttachmentNameFromExcel_aroundBody280(TaskIFImpl self, Company company, User user, int projObjKey,
									   File file, String diFileName, String diName, String startNumber,
									   int udaSet, JoinPoint point) {
        try {
        	Workbook wb = null;
    		Map<String, String> nameMap = new HashMap<String, String>();
        	try {
        	    wb = WorkbookFactory.create(file);
        	    // Then get the sheet
        	    Sheet sheet = wb.getSheetAt(0);
        	    CellReference cellReferenceFileName = null;
        	    CellReference cellReferenceName = null;

        	    // These flags are never reset inside the loop. That is fine because once either is
        	    // true the loop either breaks or throws.
        	    boolean fileNameEmpty = false;
        	    boolean nameEmpty = false;
        	    // Scans rows from startNumber up to 99999. A non-numeric startNumber throws
        	    // NumberFormatException before the workbook is read. Cell addresses are the column
        	    // letters plus the row number, e.g. diFileName "B" and i = 5 give "B5".
        	    for (int i = Integer.parseInt(startNumber); i < 100000; i++) {
        	    	String key = "";
        	    	String value = "";
        	    	cellReferenceFileName = new CellReference(diFileName+i);
            	    Row row = sheet.getRow(cellReferenceFileName.getRow());
            	    Cell cell = null;
            	    if (row != null) {
            	        cell = row.getCell(cellReferenceFileName.getCol());
            	    }
            	    if (cell != null) {
            	    	key = self.getCellValue(cell).trim();
            	    }
            	    if (key.length() == 0) {
            	    	fileNameEmpty = true;
            	    }

            	    cellReferenceName = new CellReference(diName+i);
            	    row = sheet.getRow(cellReferenceName.getRow());
            	    if (row != null) {
            	        cell = row.getCell(cellReferenceName.getCol());
            	    }
            	    if (cell != null) {
            	    	value = self.getCellValue(cell).trim();
            	    }
            	    if (value.length() == 0) {
            	    	nameEmpty = true;
            	    }

            	    // The first row with both cells blank ends the import, so rows after a blank
            	    // row are never read.
            	    if (fileNameEmpty && nameEmpty) {
            	    	// both file name and name are empty, then finish.
            	    	break;
            	    }
            	    // only one of key and value is empty, the data is incorrect.
            	    else if (fileNameEmpty || nameEmpty) {
            	    	// A row with only one side filled aborts the whole import. No attachment
            	    	// has been renamed yet, because renames happen only after the sheet is
            	    	// fully read.
            	    	ValidationException ve = new ValidationException();
            	    	ve.addMessage("msg.validation.not_legal_di_attachment_name");
            	    	throw ve;
            	    }

            	    // If a file name appears twice, the later row's name wins.
            	    nameMap.put(key, value);
        	    }
        	} catch (EncryptedDocumentException | IOException e) {
        		logger.error(e.getMessage(), e);
        	} finally {
        		// The workbook is closed on every path, including when the ValidationException
        		// above propagates.
        		try {
    				if (wb != null) {
    					wb.close();
    				}
    			} catch (IOException e) {
    				logger.error(e.getMessage(), e);
    			}
        	}

        	// Renames run only after the workbook is closed and every row has passed validation.
        	int companyKey = company.getCompanyKey();
        	for (Map.Entry<String, String> entry: nameMap.entrySet()) {
        		self.attachmentDao.updateAttachmentName(entry.getKey(), entry.getValue(), companyKey,
        											projObjKey, udaSet);
        	}
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    // Transactional body of updateTaskWithoutSideEffect: saves the task as it is.
    static final void updateTaskWithoutSideEffect_aroundBody286(TaskIFImpl self, TaskBase taskBase, JoinPoint point) {
    	// Every field is written straight from taskBase. There is no change log and no Gantt
    	// recalculation, so callers must set the values they want before calling.
    	self.TaskDao.updateTask(taskBase.getTaskObjKey(), taskBase.getCompanyKey(), taskBase.getParentObjKey(), taskBase.getProcessKey(), taskBase.getProcessInstanceKey(), taskBase.getStateKey(), taskBase.getStateInstanceKey(),
                taskBase.getTaskOwnerKey(), taskBase.getIsArchivedFlag(), taskBase.getDescription(), taskBase.getAccessList(), taskBase.getUserGroupAccessList(), taskBase.getSubTeamAccessList(), taskBase.getOrgAccessList(),
                taskBase.getUdaSet(), taskBase.getSdaSet(), taskBase.getPercentageEstMethod(), taskBase.getWeight(), taskBase.getAbsWeight(), taskBase.getSda0(), taskBase.getSda1(), taskBase.getSda2(), taskBase.getSda3(),
                taskBase.getSda4(), taskBase.getSda5(), taskBase.getSda6(), taskBase.getSda7(), taskBase.getSda8(), taskBase.getSda9(), taskBase.getSda10(), taskBase.getSda11(), taskBase.getSda12(),
                taskBase.getSda13(), taskBase.getSda14(), taskBase.getSda15(), taskBase.getSda16(), taskBase.getSda17(), taskBase.getSda18(), taskBase.getSda19(),
                taskBase.getUda0(), taskBase.getUda1(), taskBase.getUda2(), taskBase.getUda3(), taskBase.getUda4(), taskBase.getUda5(), taskBase.getUda6(), taskBase.getUda7(), taskBase.getUda8(), taskBase.getUda9(),
                taskBase.getUda10(), taskBase.getUda11(), taskBase.getUda12(), taskBase.getUda13(), taskBase.getUda14(), taskBase.getUda15(), taskBase.getUda16(), taskBase.getUda17(), taskBase.getUda18(),
                taskBase.getUda19(), taskBase.getUda60(), taskBase.getUda61(), taskBase.getUda62(), taskBase.getUda63(), taskBase.getUda64(), taskBase.getUda65(), taskBase.getUda66(),
                taskBase.getUda67(), taskBase.getUda68(), taskBase.getUda69(), taskBase.getUda70(), taskBase.getUda71(), taskBase.getUda72(), taskBase.getUda73(), taskBase.getUda74(), taskBase.getUda75(),
                taskBase.getUda76(), taskBase.getUda77(), taskBase.getUda78(), taskBase.getUda79(), taskBase.getKnowledgeTypes(),
                taskBase.getIsMilestoneFlag(), taskBase.getHasTaskFlag(), taskBase.getIsOnCPFlag(), taskBase.getLockedColumnsRefNumbers(), taskBase.getContainSubTaskFlag());
    }

    // Transactional body of updateScheduleActivity.
    static final void updateScheduleActivity_aroundBody290(TaskIFImpl self, int companyKey, int projObjKey, int taskObjKey, int draftKey,
            String isMilestoneFlag, int startDate, int finishDate, int duration, float sp, JoinPoint point) {
        self.TaskDao.updateScheduleActivity(companyKey, projObjKey, taskObjKey, draftKey, isMilestoneFlag, startDate, finishDate, duration, sp);
    }

    // Transactional body of updateTaskBaseMilestoneData.
    static final void updateTaskBaseMilestoneData_aroundBody296(TaskIFImpl self, int companyKey, int projObjKey, int taskObjKey,
            JoinPoint point) {
        self.TaskDao.updateTaskBaseMilestoneData(companyKey, projObjKey, taskObjKey);
    }

}

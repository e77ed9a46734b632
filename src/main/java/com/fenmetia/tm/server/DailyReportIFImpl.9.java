package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.DailyReport;
import com.fenmetia.tm.data.DailyReportAttachment;
import com.fenmetia.tm.data.DailyReportModLog;
import com.fenmetia.tm.data.DailyReportQuestionSetting;
import com.fenmetia.tm.data.LogUtil;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.DailyReportDaoIF;
import com.fenmetia.tm.data.dao.ProjectDaoIF;
import java.util.List;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class DailyReportIFImpl implements DailyReportIF {
	//屬性
	@Autowired
	private DailyReportDaoIF dailyReportDao;
	@Autowired
	private ProjectDaoIF projectDao;
	@Autowired
	private ProjectIF projectIF;
	
	//方法
	@Transactional
	private void makeDailyReportModLogs(int companyKey, User user, int projObjKey, DailyReport oldDailyReport, DailyReport newDailyReport,
			List allHrSettingList, List oldHrList, List allEqSettingList, List oldEqList){
		// Nothing can be compared without both versions, so no log is written.
		if(oldDailyReport == null || newDailyReport == null)
			return;
		CtuResourceBundle rb = user.getResourceBundle();
		StringBuilder logs = new StringBuilder();
		// The new lists are read back from storage, so this must run after the new human resources
		// and equipment are saved, while the old lists are captured by the caller beforehand.
		List newHrList = getDailyReportHumanResources(newDailyReport.getDailyReportKey(), false);
		List newEqList = getDailyReportEquipmentCategories(newDailyReport.getDailyReportKey(), false);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.daily_report_forenoon_weather"), oldDailyReport.getForenoonWeatherStr(rb), newDailyReport.getForenoonWeatherStr(rb), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.daily_report_afternoon_weather"), oldDailyReport.getAfternoonWeatherStr(rb), newDailyReport.getAfternoonWeatherStr(rb), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.daily_report_schedule_percentage"), oldDailyReport.getSchedulePercentageStr(true), newDailyReport.getSchedulePercentageStr(true), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.daily_report_performance_percentage"), oldDailyReport.getPerformancePercentageStr(true), newDailyReport.getPerformancePercentageStr(true), rb, true);

		//定義:questionList
		List<DailyReportQuestionSetting>allQuestionList = getAllDailyReportQuestionSettings(companyKey, projObjKey, false);
		for(DailyReportQuestionSetting question: allQuestionList){
			
			// For this kind of question, the resource and equipment lists are compared instead of
			// an answer, and the check moves on to the next question.
			if(question.isHumanResourceOrEquipmentCategory()){
				LogUtil.addLogMsg(logs, generateDailyReportHumanResourceChangeLogs(rb, allHrSettingList, oldHrList, newHrList), null);
				LogUtil.addLogMsg(logs, generateDailyReportEquipmentCategoryChangeLogs(rb, allEqSettingList, oldEqList, newEqList), null);				
				continue;
			}
			LogUtil.makeChangeLog(logs, question.formatQuestion(rb, true), oldDailyReport.getAnswer(question.getQuestionRefNo()), newDailyReport.getAnswer(question.getQuestionRefNo()), rb, true);
		}
		// A modification log is written only when at least one field changed.
		if(logs.length() > 0)
			createDailyReportModLogs(companyKey, user.getUserKey(), newDailyReport.getDailyReportKey(), logs);
	}
	
	//將日報複製為子版本快照，連同資源、附件及修改紀錄
	@Transactional
	public void saveDailyReportSnapshot(Company company, User user, DailyReport dailyReport){
		if(dailyReport == null)
			return;
		CtuResourceBundle rb = user.getResourceBundle();
		int srcDailyReportKey = dailyReport.getDailyReportKey();
		// Attachments and logs are read before anything is cloned, so the snapshot log added at
		// the end is not copied into the snapshot.
		List<DailyReportAttachment>attachmentList = getDailyReportAttachmentsByParentKey(srcDailyReportKey);
		List<DailyReportModLog>modLogList = getDailyReportModLogs(srcDailyReportKey);
		String companyDailyReportFileDir = getCompanyDailyReportFileDir(company);
		int newDailyReportKey = genDailyReportKey();
		dailyReportDao.cloneDailyReportAsSubver(srcDailyReportKey, newDailyReportKey, user.getUserKey(), srcDailyReportKey);
		dailyReportDao.cloneDailyReportHumanResources(srcDailyReportKey, newDailyReportKey);
		dailyReportDao.cloneDailyReportEquipmentCategories(srcDailyReportKey, newDailyReportKey);
		dailyReportDao.cloneDailyReportContractWorked(srcDailyReportKey, newDailyReportKey);
		for(DailyReportAttachment attachment: attachmentList){
			// Each copied attachment gets its own key, and its file is copied under that key, so
			// the snapshot and the source do not share a file.
			int newAttachObjKey = genDailyReportKey();
			TMServerUtil.copyFile(companyDailyReportFileDir, attachment.getAttachObjKey(), newAttachObjKey);
			dailyReportDao.createDailyReportAttachment(company.getCompanyKey(), newAttachObjKey, newDailyReportKey, attachment.getCreatedAt(), attachment.getCreatedBy(), attachment.getFileSize(), attachment.getAppLongData(), attachment.getAppShortData(), "N");
		}
		for(DailyReportModLog modLog: modLogList){
			// Copied logs keep their original time, author and reason but get new keys.
			dailyReportDao.createDailyReportModLog(company.getCompanyKey(), genDailyReportKey(), newDailyReportKey, modLog.getModifiedAt(), modLog.getModifiedBy(), modLog.getReason());
		}
		StringBuilder logs = new StringBuilder();
		LogUtil.addLogMsg(logs, rb.getString("wm.label.save_proj_daily_report_snapshot"));
		// The same snapshot message is logged on both the source and the new snapshot.
		createDailyReportModLogs(company.getCompanyKey(), user.getUserKey(), srcDailyReportKey, logs);
		createDailyReportModLogs(company.getCompanyKey(), user.getUserKey(), newDailyReportKey, logs);
	}
	
	@Transactional
	public void updateDailyReportFrozenFlag(int companyKey, User user, DailyReport dailyReport, boolean isFrozen){
		// When the flag already has the requested value, nothing is written or logged.
		if(dailyReport == null || dailyReport.isFrozen() == isFrozen)
			return;
		CtuResourceBundle rb = user.getResourceBundle();
		int dailyReportKey = dailyReport.getDailyReportKey();
		dailyReportDao.updateDailyReportFrozenFlag(dailyReportKey, isFrozen ? "Y" : "N");
		StringBuilder logs = new StringBuilder();
		LogUtil.addLogMsg(logs, rb.getString(isFrozen ? "log.freeze" : "log.unfreeze"));
		createDailyReportModLogs(companyKey, user.getUserKey(), dailyReportKey, logs);
	}
	
	@Transactional
	public void enableProjDailyReport(int companyKey, int projObjKey){
		projectDao.updateConstructionDailyReportEnabledFlag(projObjKey, "Y");
		cloneCompanyDailyReportDefaultSettings(companyKey, projObjKey);
		// The cache entry is dropped last, so the next read sees the enabled flag and the cloned
		// settings.
		projectIF.removeCachedProject(companyKey, projObjKey);
	}
	
	//建立公司層級(專案0)的預設日報問題設定
	@Transactional
	public void createCompanyDailyReportDefaultSettings(int companyKey){
		dailyReportDao.createDailyReportQuestionSetting(companyKey, 0, 0, 2, "", 1, "Y");
		dailyReportDao.createDailyReportQuestionSetting(companyKey, 0, 1, 3, "", 2, "Y");
		dailyReportDao.createDailyReportQuestionSetting(companyKey, 0, 2, 1, "", 3, "Y");
	}
}

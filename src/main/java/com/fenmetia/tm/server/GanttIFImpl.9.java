package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.SCurveDateAndValue;
import com.fenmetia.tm.data.SCurveTaskData;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.ModLogDaoIF;
import com.fenmetia.tm.data.schedule.TaskScheduleManager;
import java.util.ArrayList;
import java.util.List;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring service that flattens S-curve data into export text and updates a task's schedule and
 * percent completion.
 */
@Service
public class GanttIFImpl implements GanttIF {
	/**
	 * Injected by Spring and used only to write the modification log.
	 */
	@Autowired
	private ModLogDaoIF ModLogDao;

	
	/* (non-Javadoc)
	 * @see com.fenmetia.tm.server.GanttIF#genSCurveExcel(java.util.List, com.fenmetia.framework.common.CtuResourceBundle)
	 */
	@Override
	public List<List<String>> genSCurveExcel(List<SCurveTaskData> dataList, CtuResourceBundle rb){
		// Builds the S-curve export as comma-separated text chunks. The first entry holds the date
		// header, then each enabled series of each task follows as its own list of chunks.
		List<List<String>> retList=new ArrayList<List<String>>();
		List<String> sheetList=new ArrayList<String>();
		//first page of each sheet.. date header..
		StringBuilder sb=new StringBuilder();
		int colCount=0;
		boolean fileBreakEnabled=false;
		boolean fileCreateEnabled=true;
		for(SCurveTaskData dd:dataList){
			for(String date:dd.getDateList()){
				if(fileCreateEnabled){
					colCount=0;
					sb=new StringBuilder();
					fileBreakEnabled=false;
					//made header column of table..
					sb.append(AppConstants.XLS_INPUT_COMMA);
					colCount++;
					sb.append(rb.getString("wm.label.weight"));
					sb.append(rb.getString(AppConstants.XLS_INPUT_COMMA));
					colCount++;
					sb.append(rb.getString("wm.label.gantt_setting_date"));
					sb.append(rb.getString(AppConstants.XLS_INPUT_COMMA));
					colCount++;
					fileCreateEnabled=false;
				}
				sb.append(date);
				sb.append(AppConstants.XLS_INPUT_COMMA);
				// Each chunk holds at most 255 cells, and the three label cells count toward that.
				// The first chunk therefore takes 252 dates, and every later chunk repeats the
				// labels and takes 252 more. For example, 300 dates give two chunks of 252 and 48.
				if(++colCount==255){
					sheetList.add(sb.toString());
					fileCreateEnabled=true;
					fileBreakEnabled=true;
				}
			}
			// Adds the last partial chunk. This is skipped when the last date exactly filled a
			// chunk, so that chunk is not added twice. If the date list is empty, this adds an
			// empty string.
			if(fileBreakEnabled==false){
				sheetList.add(sb.toString());
			}
			// The header comes only from the first task's date list; the dates of later tasks are
			// never read.
			break;
		}
		// retList[0] is always the header list. It is empty when dataList is empty.
		retList.add(sheetList);
		//start adding..
		for(SCurveTaskData ddd:dataList){
			//Basic
			if(ddd.isBasicEnable()==true){				
				sheetList=new ArrayList<String>();
				fileCreateEnabled=true;
				// Writes one empty cell per zipped start day before the values.
				for(int i1=0;i1<ddd.getZipBasicStartDays();i1++){
					if(fileCreateEnabled==true){
						fileCreateEnabled=false;
						colCount=0;
						sb=new StringBuilder();
						fileBreakEnabled=false;
						// Indents by two spaces per front level.
						for(int psc=0;psc<ddd.getFrontLevel();psc++){
							sb.append("  ");
						}
						sb.append(ddd.getWbsId());
						sb.append(" ");
						sb.append(ddd.getName());
						sb.append(AppConstants.XLS_INPUT_COMMA);
						colCount++;
						sb.append(ddd.getWeightStr());
						sb.append(AppConstants.XLS_INPUT_COMMA);
						colCount++;
						sb.append("B");
						sb.append(AppConstants.XLS_INPUT_COMMA);
						colCount++;
					}
					sb.append(AppConstants.XLS_INPUT_COMMA);
					if(++colCount==255){
						sheetList.add(sb.toString());
						fileCreateEnabled=true;
						fileBreakEnabled=true;
					}
				}
				
				for(SCurveDateAndValue val:ddd.getBasicDataList()){
					if(fileCreateEnabled==true){
						fileCreateEnabled=false;
						colCount=0;
						sb=new StringBuilder();
						fileBreakEnabled=false;
						for(int psc=0;psc<ddd.getFrontLevel();psc++){
							sb.append("  ");
						}
						sb.append(ddd.getWbsId());
						sb.append(" ");
						sb.append(ddd.getName());
						sb.append(AppConstants.XLS_INPUT_COMMA);
						colCount++;
						sb.append(ddd.getWeightStr());
						sb.append(AppConstants.XLS_INPUT_COMMA);
						colCount++;
						sb.append("B");
						sb.append(AppConstants.XLS_INPUT_COMMA);
						colCount++;
					}
					// A hidden value still takes an empty cell, so later columns keep their
					// position. Shown values get a leading space.
					if(val.isShow()){
						sb.append(" "+val.getValueStr());
						sb.append(AppConstants.XLS_INPUT_COMMA);
						colCount++;
					}else{
						sb.append(AppConstants.XLS_INPUT_COMMA);
						colCount++;
					}
					// This is the same 255-cell limit as above. colCount was already incremented
					// in the branch, so there is no pre-increment here.
					if(colCount==255){
						sheetList.add(sb.toString());
						fileCreateEnabled=true;
						fileBreakEnabled=true;
					}
				}

				for(int i1=0;i1<ddd.getZipBasicFinishDays();i1++){
					if(fileCreateEnabled==true){
						fileCreateEnabled=false;
						colCount=0;
						sb=new StringBuilder();
						fileBreakEnabled=false;
						for(int psc=0;psc<ddd.getFrontLevel();psc++){
							sb.append("  ");
						}
						sb.append(ddd.getWbsId());
						sb.append(" ");
						sb.append(ddd.getName());
						sb.append(AppConstants.XLS_INPUT_COMMA);
						colCount++;
						sb.append(ddd.getWeightStr());
						sb.append(AppConstants.XLS_INPUT_COMMA);
						colCount++;
						sb.append("B");
						sb.append(AppConstants.XLS_INPUT_COMMA);
						colCount++;
					}
					sb.append(AppConstants.XLS_INPUT_COMMA);
					if(++colCount==255){
						sheetList.add(sb.toString());
						fileCreateEnabled=true;
						fileBreakEnabled=true;
					}
				}
				if(fileBreakEnabled==false){
					sheetList.add(sb.toString());
				}
				// Each enabled series becomes its own entry in retList, in the order B, A, P for
				// each task.
				retList.add(sheetList);				
			}
			//Actual
			if(ddd.isActualEnable()==true){
				sheetList=new ArrayList<String>();
				fileCreateEnabled=true;
				colCount=0;
				for(int i1=0;i1<ddd.getZipActualStartDays();i1++){
					if(fileCreateEnabled==true){
						fileCreateEnabled=false;
						colCount=0;
						sb=new StringBuilder();
						fileBreakEnabled=false;
						// The name and weight appear only on the task's first enabled series. When
						// B is on, the A row leaves those two cells empty. A and P rows show the
						// name without the WBS id.
						if(ddd.isBasicEnable()==false){
							for(int psc=0;psc<ddd.getFrontLevel();psc++){
								sb.append("  ");
							}
							sb.append(ddd.getName());
							sb.append(AppConstants.XLS_INPUT_COMMA);
							colCount++;	
						}else{
							sb.append(AppConstants.XLS_INPUT_COMMA);
							colCount++;
						}
						if(ddd.isBasicEnable()==false){
							sb.append(ddd.getWeightStr());
							sb.append(AppConstants.XLS_INPUT_COMMA);
							colCount++;
						}else{
							sb.append(AppConstants.XLS_INPUT_COMMA);
							colCount++;
						}
						sb.append("A");
						sb.append(AppConstants.XLS_INPUT_COMMA);
						colCount++;
					}
					sb.append(AppConstants.XLS_INPUT_COMMA);
					if(++colCount==255){
						sheetList.add(sb.toString());
						fileCreateEnabled=true;
						fileBreakEnabled=true;
					}
				}
				
				for(SCurveDateAndValue val:ddd.getActualDataList()){
					if(fileCreateEnabled==true){
						fileCreateEnabled=false;
						colCount=0;
						sb=new StringBuilder();
						fileBreakEnabled=false;
						if(ddd.isBasicEnable()==false){
							for(int psc=0;psc<ddd.getFrontLevel();psc++){
								sb.append("  ");
							}
							sb.append(ddd.getName());
							sb.append(AppConstants.XLS_INPUT_COMMA);
							colCount++;	
						}else{
							sb.append(AppConstants.XLS_INPUT_COMMA);
							colCount++;
						}
						if(ddd.isBasicEnable()==false){
							sb.append(ddd.getWeightStr());
							sb.append(AppConstants.XLS_INPUT_COMMA);
							colCount++;
						}else{
							sb.append(AppConstants.XLS_INPUT_COMMA);
							colCount++;
						}
						sb.append("A");
						sb.append(AppConstants.XLS_INPUT_COMMA);
						colCount++;
					}
					if(val.isShow()){
						sb.append(" "+val.getValueStr());
						sb.append(AppConstants.XLS_INPUT_COMMA);
						colCount++;
					}else{
						sb.append(AppConstants.XLS_INPUT_COMMA);
						colCount++;
					}
					if(colCount==255){
						sheetList.add(sb.toString());
						fileCreateEnabled=true;
						fileBreakEnabled=true;
					}
				}

				for(int i1=0;i1<ddd.getZipActualFinishDays();i1++){
					if(fileCreateEnabled==true){
						fileCreateEnabled=false;
						colCount=0;
						sb=new StringBuilder();
						fileBreakEnabled=false;
						if(ddd.isBasicEnable()==false){
							for(int psc=0;psc<ddd.getFrontLevel();psc++){
								sb.append("  ");
							}
							sb.append(ddd.getName());
							sb.append(AppConstants.XLS_INPUT_COMMA);
							colCount++;	
						}else{
							sb.append(AppConstants.XLS_INPUT_COMMA);
							colCount++;
						}
						if(ddd.isBasicEnable()==false){
							sb.append(ddd.getWeightStr());
							sb.append(AppConstants.XLS_INPUT_COMMA);
							colCount++;
						}else{
							sb.append(AppConstants.XLS_INPUT_COMMA);
							colCount++;
						}
						sb.append("A");
						sb.append(AppConstants.XLS_INPUT_COMMA);
						colCount++;
					}
					sb.append(AppConstants.XLS_INPUT_COMMA);
					if(++colCount==255){
						sheetList.add(sb.toString());
						fileCreateEnabled=true;
						fileBreakEnabled=true;
					}
				}
				if(fileBreakEnabled==false){
					sheetList.add(sb.toString());
				}
				retList.add(sheetList);				
			}
			//Planned
			if(ddd.isPlannedEnable()==true){
				sheetList=new ArrayList<String>();
				fileCreateEnabled=true;
				for(int i1=0;i1<ddd.getZipPlannedStartDays();i1++){
					if(fileCreateEnabled==true){
						fileCreateEnabled=false;
						colCount=0;
						sb=new StringBuilder();
						fileBreakEnabled=false;
						// The P row carries the name and weight only when neither B nor A is
						// enabled.
						if(ddd.isBasicEnable()==false && ddd.isActualEnable()==false){
							for(int psc=0;psc<ddd.getFrontLevel();psc++){
								sb.append("  ");
							}
							sb.append(ddd.getName());
							sb.append(AppConstants.XLS_INPUT_COMMA);
							colCount++;	
						}else{
							sb.append(AppConstants.XLS_INPUT_COMMA);
							colCount++;
						}
						if(ddd.isBasicEnable()==false && ddd.isActualEnable()==false){
							sb.append(ddd.getWeightStr());
							sb.append(AppConstants.XLS_INPUT_COMMA);
							colCount++;
						}else{
							sb.append(AppConstants.XLS_INPUT_COMMA);
							colCount++;
						}
						sb.append("P");
						sb.append(AppConstants.XLS_INPUT_COMMA);
						colCount++;
					}
					sb.append(AppConstants.XLS_INPUT_COMMA);
					if(++colCount==255){
						sheetList.add(sb.toString());
						fileCreateEnabled=true;
						fileBreakEnabled=true;
					}
				}
				
				for(SCurveDateAndValue val:ddd.getPlannedDataList()){
					if(fileCreateEnabled==true){
						fileCreateEnabled=false;
						colCount=0;
						sb=new StringBuilder();
						fileBreakEnabled=false;
						if(ddd.isBasicEnable()==false && ddd.isActualEnable()==false){
							for(int psc=0;psc<ddd.getFrontLevel();psc++){
								sb.append("  ");
							}
							sb.append(ddd.getName());
							sb.append(AppConstants.XLS_INPUT_COMMA);
							colCount++;	
						}else{
							sb.append(AppConstants.XLS_INPUT_COMMA);
							colCount++;
						}
						if(ddd.isBasicEnable()==false && ddd.isActualEnable()==false){
							sb.append(ddd.getWeightStr());
							sb.append(AppConstants.XLS_INPUT_COMMA);
							colCount++;
						}else{
							sb.append(AppConstants.XLS_INPUT_COMMA);
							colCount++;
						}
						sb.append("P");
						sb.append(AppConstants.XLS_INPUT_COMMA);
						colCount++;
					}
					if(val.isShow()){
						sb.append(" "+val.getValueStr());
						sb.append(AppConstants.XLS_INPUT_COMMA);
						colCount++;
					}else{
						sb.append(AppConstants.XLS_INPUT_COMMA);
						colCount++;
					}
					if(colCount==255){
						sheetList.add(sb.toString());
						fileCreateEnabled=true;
						fileBreakEnabled=true;
					}
				}

				for(int i1=0;i1<ddd.getZipPlannedFinishDays();i1++){
					if(fileCreateEnabled==true){
						fileCreateEnabled=false;
						colCount=0;
						sb=new StringBuilder();
						fileBreakEnabled=false;
						if(ddd.isBasicEnable()==false && ddd.isActualEnable()==false){
							for(int psc=0;psc<ddd.getFrontLevel();psc++){
								sb.append("  ");
							}
							sb.append(ddd.getName());
							sb.append(AppConstants.XLS_INPUT_COMMA);
							colCount++;	
						}else{
							sb.append(AppConstants.XLS_INPUT_COMMA);
							colCount++;
						}
						if(ddd.isBasicEnable()==false && ddd.isActualEnable()==false){
							sb.append(ddd.getWeightStr());
							sb.append(AppConstants.XLS_INPUT_COMMA);
							colCount++;
						}else{
							sb.append(AppConstants.XLS_INPUT_COMMA);
							colCount++;
						}
						sb.append("P");
						sb.append(AppConstants.XLS_INPUT_COMMA);
						colCount++;
					}
					sb.append(AppConstants.XLS_INPUT_COMMA);
					if(++colCount==255){
						sheetList.add(sb.toString());
						fileCreateEnabled=true;
						fileBreakEnabled=true;
					}
				}
				if(fileBreakEnabled==false){
					sheetList.add(sb.toString());
				}
				retList.add(sheetList);				
			}		
		}				
		return retList;
	}

	/* (non-Javadoc)
	 * @see com.fenmetia.tm.server.GanttIF#updateTaskScheduleAndPercentCompletion(com.fenmetia.tm.data.User, com.fenmetia.tm.data.Company, com.fenmetia.tm.data.Project, com.fenmetia.tm.data.TaskBase, com.fenmetia.framework.servlet.FormSetting, com.fenmetia.framework.common.ValidationException, java.lang.StringBuilder)
	 */
	@Override
	public boolean updateTaskScheduleAndPercentCompletion(User user, Company company, Project proj, TaskBase ref_orgTaskBase
			, FormSetting fs, ValidationException pass_ve, StringBuilder ret_log) throws ValidationException, ServerException {
		// Returns false without validating or updating when
		// canUpdateTaskScheduleAndPercentCompletion refuses.
		boolean b_changesPercentCompletionInPeriod=false;
		if(!canUpdateTaskScheduleAndPercentCompletion(user, company, proj, ref_orgTaskBase)){
			return b_changesPercentCompletionInPeriod;
		}
		//locals
		boolean b_isLocalValidating=pass_ve==null;
		if(b_isLocalValidating){
			pass_ve=new ValidationException();
		}
		boolean b_isLocalLog=ret_log==null;
		if(b_isLocalLog){
			ret_log=new StringBuilder();
		}
		float f_percentCompletionInPeriod=validateTaskScheduleAndPercentCompletionThenReturnPercentCompletionInPeriod(user, company,proj, fs, pass_ve, ret_log, ref_orgTaskBase);
		//throw ValidationException if sth wrong
		if(pass_ve.hasMessage()){
			throw pass_ve;
		}
		//ok then update..
		try{
			// Keys are taken from fixed positions of the default setting name list. Each date
			// comes from the form when its key is present; otherwise the stored value is kept.
			String s_as=AppConstants.getDefaultTaskBiaFormSettingName[25];
			String s_af=AppConstants.getDefaultTaskBiaFormSettingName[26];
			String s_efd=AppConstants.getDefaultTaskBiaFormSettingName[50];
			TaskScheduleManager.TaskScheduleManagerCalendar ref_taskScheduleManagerCalendar=updateTaskScheduleAndPercentCompletion_getTaskScheduleManagerCalendar(company, proj.getProjBase());
			CtuDate as=fs.containsKey(s_as)?new CtuDate(fs.getValue(s_as)):ref_orgTaskBase.getActualStartDay();
			CtuDate af=fs.containsKey(s_af)?new CtuDate(fs.getValue(s_af)):ref_orgTaskBase.getActualFinishDay();
			CtuDate efd=fs.containsKey(s_efd)?new CtuDate(fs.getValue(s_efd)):ref_orgTaskBase.getEstimatedFinishDay();
			int f_od=updateTaskScheduleAndPercentCompletion_calcOD(ref_orgTaskBase);
			int f_rd=updateTaskScheduleAndPercentCompletion_calcRD(company, proj.getProjBase(), ref_orgTaskBase, as, af, efd, ref_taskScheduleManagerCalendar);			
			int f_ad=updateTaskScheduleAndPercentCompletion_calcAD(company, proj.getProjBase(), ref_orgTaskBase, as, af, ref_taskScheduleManagerCalendar);
			// f_acd is f_ad plus f_rd; for example, 12 and 8 give 20. These durations are ints
			// despite the f_ prefix.
			int f_acd=f_ad+f_rd;			
			// Only as, af, efd and the durations can differ from the stored task. The early, late
			// and planned dates, total float and variances are written back unchanged.
			this.updateTaskSchedule(company.getCompanyKey(), ref_orgTaskBase.getProjObjKey(), ref_orgTaskBase.getTaskObjKey()
					, ref_orgTaskBase.getEarlyStartDay().getYYYYMMDD(), ref_orgTaskBase.getEarlyFinishDay().getYYYYMMDD()
					, ref_orgTaskBase.getLateStartDay().getYYYYMMDD(), ref_orgTaskBase.getLateFinishDay().getYYYYMMDD()
					, as.getYYYYMMDD(), af.getYYYYMMDD(), ref_orgTaskBase.getPlannedStartDay().getYYYYMMDD()
					, ref_orgTaskBase.getPlannedFinishDay().getYYYYMMDD(), efd.getYYYYMMDD()
					, f_rd, f_od, f_acd, f_ad, ref_orgTaskBase.getTotalFloat(), ref_orgTaskBase.getStartDateVariance(), ref_orgTaskBase.getFinishDateVariance());
			
			// This runs after the schedule write, and its result is the method's return value.
			b_changesPercentCompletionInPeriod=this.updatePercentCompletionInPeriodAndCreatePeriodProgressIfNeeded(proj.getProjObjKey(), ref_orgTaskBase.getTaskObjKey(), f_percentCompletionInPeriod);
			
			//write modification log..
			if(b_isLocalLog){
				// The log is written only when this call created it and it is not empty. A caller
				// that passes its own builder must write the log itself.
				if(ret_log.length()>0){
					ModLogDao.createModLog(company.getCompanyKey(), ref_orgTaskBase.getTaskObjKey(), user.getUserKey(), ret_log.toString());
				}
			}
		}catch(Throwable t){
			throw new ServerException("updateTaskSchedule(): occurs error when updating!",t);
		}
		return b_changesPercentCompletionInPeriod;
	}
	
}

package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.data.Action;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.MarsNotification;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.WorkSheet;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Decides when due-date notifications for issues and their actions are sent, and clears
 * sent-records so that a changed date can trigger the rule again.
 */
@Service
public class NotifierIFImpl implements NotifierIF {
	private static final Logger log = LoggerFactory.getLogger(NotifierIFImpl.class);

	@Autowired
	private MarsIF marsIF;
	@Autowired
	private ProjectIF projectIF;
	@Autowired
	private ResourceIF resourceIF;

	@Autowired
	private UserIF userIF;
	@Autowired
	private WorkSheetIF workSheetIF;
	@Autowired
	private PushNotificationIF pushNotificationIF;

		
	/**
	 * Runs after a single form is submitted. It re-checks each matching rule against the dates in
	 * that form and clears the record when the reminder time is no longer reached.
	 */
	@Override
	public void singleFormNotificationRecordDecideByDueDay(Company company, int issueObjKey, CtuDate planFinishDate
			, int planFinishHourAndMinute,FormSetting formSetting,String batchAttrSuffix) throws ServerException {
		
		// Key 0 means there is no stored issue, so no record can exist.
		if(issueObjKey == 0 ) {
			return ;
		}
		
		CtuDate today = new CtuDate();
		// Hour and minute are kept because plan and actual dates are compared down to HHMM.
		today.setToTodayWithHourAndMinute(company.getTimeZone());
	
		// 取得該公司所有的 Notification 設定
		List marsNotificationList = marsIF.getMarsNotificationByCompany(company);
		
		// 取出目前Issue，需要用其判斷有無紀錄
		Issue targetIssue = marsIF.getIssue(issueObjKey);

		
		// 所有通知規則做一次for 整體流程:遍歷通知規則=>判斷是否通知date has value=>判斷date是否到達提醒時間 =>無=>清除通知紀錄
		for (MarsNotification notification : (List<MarsNotification>) marsNotificationList) {
			log.info("目前檢查通知規則："+notification.getNotificationName()+", 目前表單："+targetIssue.getSummary());
			
			// Only active, issue-level rules for this issue's type can hold a record for it.
			if (!notification.isActive() 
				  || (notification.getIssueTypeKey() != targetIssue.getIssueTypeKey())
					|| !notification.isForIssues()) {
					continue;
			}
			
			int udaNumber = notification.getUdaRefNoDateCond();
			
			if (isNotificationForUdaDate(notification)) {
				// The batch suffix picks the row's field, so UDA 5 with suffix S reads "uda5" + S.
				String formSettingIndex = "uda" + udaNumber+batchAttrSuffix;
				final String issueUdaDate = formSetting.getValue(formSettingIndex);

				
				CtuDate udaDate = new CtuDate(issueUdaDate);
				clearNotificationRecord("compareEditDateWithHourAndMinute", notification, targetIssue, today,udaDate);	
				continue;
				
			}
			
			CtuDate targetDate = null;
		
	        if (udaNumber == 6010) { // 提出時間
	        	
	        	targetDate = producedPlanStartDateFromFormSetting(formSetting,batchAttrSuffix);
	        	log.info("提出時間："+producedPlanStartDateFromFormSetting(formSetting,batchAttrSuffix));
				clearNotificationRecord("compareEditDateWithHourAndMinute", notification, targetIssue, today,targetDate);
				
				continue;
			} 
	        
	        if (udaNumber == 6012) { // 實際完成時間
	        	
	        	targetDate = producedActualFinishDateFromFormSetting(formSetting,batchAttrSuffix);
				log.info("實際完成時間："+producedActualFinishDateFromFormSetting(formSetting,batchAttrSuffix));	
				clearNotificationRecord("compareEditDateWithHourAndMinute", notification, targetIssue, today,targetDate);	
				
				continue;

			} 
	        
	        if (udaNumber == 6011) { // 完成時間
	        	
	        	
				targetDate = producedPlanFinishDateFromFormSetting(formSetting,batchAttrSuffix);
				
				log.info("完成時間："+targetDate);
				clearNotificationRecord("compareEditDateWithHourAndMinute", notification, targetIssue, today,targetDate);
	        }
	        
		}
		
	}
	
	/**
	 * Does the same check for stored issues. A failure on one issue is logged and the rest still
	 * run.
	 */
	@Override
	public void clearWorksheetIssueNotificationRecord(Company company, List<Issue> issues) {
		CtuDate today = new CtuDate();
		today.setToTodayWithHourAndMinute(company.getTimeZone());
		// 取得該公司所有的 Notification 設定
		List marsNotificationList = marsIF.getMarsNotificationByCompany(company);
		
		// 所有通知規則做一次for 整體流程:遍歷通知規則=>判斷是否通知date has value=>判斷date是否到達提醒時間 =>無=>清除通知紀錄
		for (MarsNotification notification : (List<MarsNotification>) marsNotificationList) {
			if (!notification.isActive() || !notification.isForIssues()) {
				continue;
			}
			
			for (Issue issue : issues) {
				if (notification.getIssueTypeKey() != issue.getIssueTypeKey()) {
					continue;
				}
				
				try {
					int udaNumber = notification.getUdaRefNoDateCond();
					if (isNotificationForUdaDate(notification)) {
						
						// UDA dates may hold dashes, which are stripped so the value parses as a
						// yyyyMMdd number. If parsing fails, the date is left as constructed, and
						// an empty date is skipped in clearNotificationRecord.
						String udaDateValue = issue.getUdaValue(udaNumber);
						CtuDate udaDate = new CtuDate();
						try {
							udaDate.setDate(Integer.parseInt(udaDateValue.replaceAll("-", "")));
						} catch(Exception e){
							
						}
						
						clearNotificationRecord("compareEditDateWithHourAndMinute", notification, issue, today,udaDate);
						continue;
					}
					CtuDate targetDate = new CtuDate();
					if (udaNumber == 6010) { // 提出時間
						targetDate.fromTimestamp(issue.getPlanStart());
					} else if (udaNumber == 6012) { // 實際完成時間
						targetDate.fromTimestamp(issue.getActualFinish());
					} else if (udaNumber == 6011) { // 完成時間
						targetDate.fromTimestamp(issue.getPlanFinish());
					}
					
					// Rule numbers outside 6010–6012 leave targetDate as constructed, so it is
					// checked before use.
					if (!targetDate.isEmpty()) {
						clearNotificationRecord("compareEditDateWithHourAndMinute", notification, issue, today,targetDate);	
					}
					
				} catch (Exception e) {
					log.error("fail to clear worksheet issue notification record", e);
				}
			}
		}

	}

	
	/**
	 * Builds the date from three form fields that share the prefix and the batch suffix.
	 */
	private CtuDate producedPlanFinishDateFromFormSetting(FormSetting formSetting,String batchAttrSuffix) {
		CtuDate planFinishDate = new CtuDate(
				formSetting.getValue("plan_finish0"+batchAttrSuffix), 
				formSetting.getValue("plan_finish1"+batchAttrSuffix), 
				formSetting.getValue("plan_finish2"+batchAttrSuffix));
		return planFinishDate;
		
	}

	private CtuDate producedPlanStartDateFromFormSetting(FormSetting formSetting,String batchAttrSuffix) {
		CtuDate planStartDate = new CtuDate(
				formSetting.getValue("plan_start0"+batchAttrSuffix), 
				formSetting.getValue("plan_start1"+batchAttrSuffix), 
				formSetting.getValue("plan_start2"+batchAttrSuffix));
		return planStartDate;
		
	}
	
	private CtuDate producedActualFinishDateFromFormSetting(FormSetting formSetting,String batchAttrSuffix) {
		CtuDate ActualFinishDate = new CtuDate(
				formSetting.getValue("actual_finish0"+batchAttrSuffix), 
				formSetting.getValue("actual_finish1"+batchAttrSuffix), 
				formSetting.getValue("actual_finish2"+batchAttrSuffix));
		return ActualFinishDate;
		
	}

	// udaRefNoDateCond 介於 0~199 之間表示通知規則以 UDA 日期欄位為準
	private boolean isNotificationForUdaDate(MarsNotification notification) {
		if ((notification.getUdaRefNoDateCond() >= 0 && notification.getUdaRefNoDateCond() <= 199)) {
			return true;
		}
		return false;
	}
	
	@Override
	public void clearNotificationRecord(String compareDateMethod,MarsNotification notification, Issue issue, CtuDate today, CtuDate NotificationDate) { /* 判斷通知規則要不要清除 */
		
		int udaRefNoDateCond = notification.getUdaRefNoDateCond();
		String threshold = String.valueOf(notification.getThreshold());
		// Any other method name does nothing.
		switch (compareDateMethod) {
		
			case "compareEditDateWithHourAndMinute":
				try {
					// An empty date has nothing to measure against, so the record is kept.
					if(NotificationDate.isEmpty()) {
						break;	
					}

					// UDA dates carry only a day. The record is cleared when date plus threshold
					// is today or later, which means the reminder day has not passed.
					if (isNotificationForUdaDate(notification)) {
						boolean matchUdaRefNoDateCond = compareEditDateIsOlder(NotificationDate, Integer.parseInt(threshold), 4, today);
						if (!matchUdaRefNoDateCond) {
							log.info("清除ISSUE:"+issue.getSummary()+", 通知規則為"+notification.getNotificationName());
							marsIF.clearMarsNotificationRecordByIssueObjKeyAndNotificationObjKey(issue.getIssueObjKey(), notification.getNotificationObjKey());
						}
						
						break;
					}
					// Plan and actual dates carry a time. The record is cleared while the target
					// is still later than the current time.
					boolean matchUdaRefNoDateCond = compareEditDateWithHourAndMinute(NotificationDate, Integer.parseInt(threshold), today);
					if (matchUdaRefNoDateCond) {
						log.info("清除ISSUE:"+issue.getSummary()+", 通知規則為"+notification.getNotificationName());
						marsIF.clearMarsNotificationRecordByIssueObjKeyAndNotificationObjKey(issue.getIssueObjKey(), notification.getNotificationObjKey());
					}
					
				} catch (Exception e) {
					log.error("clearNotificationRecord: ", e);
				}
		
				break;
				

			case "compareDateValue":
				try {
						
					// This branch ignores NotificationDate and reads the date from the issue
					// itself.
					CtuDate issueFieldDate = calUdaRefDateValue(issue, udaRefNoDateCond);
					
					if (!issueFieldDate.isEmpty()) {
						log.info("判斷通知規則");
						boolean matchUdaRefNoDateCond = compareEditDateIsOlder(issueFieldDate, Integer.parseInt(threshold), 4, today);
						
						if (!matchUdaRefNoDateCond) {
							
							log.info("清除ISSUE:"+issue.getSummary()+", 通知規則為"+notification.getNotificationName());
							marsIF.clearMarsNotificationRecordByIssueObjKeyAndNotificationObjKey(issue.getIssueObjKey(), notification.getNotificationObjKey());
						}
					}
					
				} catch (Exception e) {
					log.error("sendEmailMarsNotificationByDueDate: ", e);
				}
		
				break;
		
			default:
				break;
		}
		
	}
	
	
	protected void sendEmailMarsNotificationByDueDate(Company company)
            throws ServerException, ParseException {
        CtuDate today = new CtuDate();
        today.setToToday(company.getTimeZone()); //以企業時區設定為準

        // Records are keyed by this day number.
        int sentAt = today.getYYYYMMDD();
        
        // 先清資料
        marsIF.clearMarsNotificationRecord(sentAt);

        // 取得該公司所有的 Notification 設定
        List marsNotificationList = marsIF.getMarsNotificationByCompany(company);

        // 取得該公司所有的通知紀錄
        Map marsNotificationRecordMap = new HashMap();
        for (MarsNotification notification : (List<MarsNotification>) marsNotificationList) {
            if (!notification.isActive()) {
                continue;
            }
            List marsNotificationRecordList = marsIF.getMarsNotificationRecord(
                    company, notification.getNotificationObjKey(), sentAt);
            marsNotificationRecordMap.put(notification.getNotificationObjKey(),
                    marsNotificationRecordList);
        }

		// 取得所有的 Issue, 且組成 Map for 後面取用
		List<Issue> allIssueList = marsIF.getAllIssuesByCompanyKey(company.getCompanyKey());
		Map allIssueProjMap = new HashMap(); // [{rootObjKey:Project},...]
		Map allIssueWsMap = new HashMap(); // [{rootObjKey:WorkSheet},...]
		for (Issue issue: allIssueList) {
			// Each root is fetched once. Root 0 is never looked up. Fetched projects are evicted
			// from the cache at the end.
			if(issue.getRootObjKey() != 0 && !allIssueProjMap.containsKey(issue.getRootObjKey())) { // 有相同 rootObjKey 的 issue 就不用重複查詢
				if(marsIF.isProjectIssue(company, issue)) {
					Project proj = projectIF.getProject(company, issue.getRootObjKey());
					allIssueProjMap.put(issue.getRootObjKey(), proj);
				} else if (marsIF.isWorkSheetIssue(company, issue)) {
					WorkSheet workSheet = workSheetIF.getWorkSheet(company, issue.getRootObjKey());
					allIssueWsMap.put(issue.getRootObjKey(), workSheet);
				}
			}
		}

		// 取得所有的 Action, 且組成 Map for 後面取用
		List allActionList = marsIF.getAllActionsByCompanyKey(company.getCompanyKey());
		Map allActionMap = marsIF.getActionMapByParentKey(allActionList);

		// 取得該公司所有的 UserBrief, 且組成 Map for 後面取用
		Map allUserBriefMap = userIF.getUserBriefMapByUserKey(company.getCompanyKey());

		for (Issue issue: allIssueList) {
			// 為 issue 賦予 action 物件
			List childActionList = (List) allActionMap.get(issue.getIssueObjKey());
			// An issue without actions gets an empty list, so it never carries a null list.
			issue.setActions((childActionList != null) ? childActionList : new ArrayList<>());

			// 所有通知規則做一次for 整體流程:遍歷通知規則=>判斷狀態=>判斷uda日期是否到達提醒時間=>繞過有發過信的單子=>發通知
			for (MarsNotification notification: (List<MarsNotification>) marsNotificationList) {
				if (!notification.isActive() || (notification.getIssueTypeKey() != issue.getIssueTypeKey())) {
					continue;
				}

				// 此通知規則的通知紀錄
				List notificationRecordList = (List) marsNotificationRecordMap.get(notification.getNotificationObjKey());

                // 單身
                if (notification.isForIssues()) {

					// 已有通知紀錄, 或已完成/終止的單據則略過
                    if ((notificationRecordList != null && notificationRecordList.contains(issue.getIssueObjKey()))
                            || (notification.isSendRepeat() || (!notification.isSendRepeat() && issue.isWorkflowMode()))
                            && (issue.isFinishState() || issue.isTerminateState())) {
                        // Because && binds tighter than ||, the issue is skipped when it already
                        // has a record, or when it is finished or terminated and the rule repeats
                        // or the issue is in workflow mode.
                        continue;
                    }
                    
                    Map notificationCondMap = new HashMap();
                    
                    try {
                    	
						// Each configured condition adds one result. Conditions that are not
						// configured add nothing.
						ArrayList matchList = new ArrayList();
                    	
                        // UDA條件
                        int udaRefNoDateCond = notification.getUdaRefNoDateCond();
                        String threshold = String.valueOf(notification.getThreshold());
                        int companyKey = company.getCompanyKey();

                        boolean matchUdaRefNoDateCond = false;
                        // With no date, the UDA condition stays false, so the rule never fires for
                        // this issue.
                        CtuDate udaCtuDate = calUdaRefDateValue(issue, udaRefNoDateCond);
                        String udaDateVal = "";
                        if(!udaCtuDate.isEmpty()) {
                        	// This is read before compareDateValue, which shifts udaCtuDate by the
                        	// threshold in place.
                        	udaDateVal = Integer.toString(udaCtuDate.getYYYYMMDD());
                            // Operator 4 matches once date plus threshold is on or before today.
                            // For example, due day D with threshold 2 matches from D+2 on.
                            matchUdaRefNoDateCond = compareDateValue(udaCtuDate, Integer.parseInt(threshold), 4, today);
                            
                        } 
                        matchList.add(matchUdaRefNoDateCond);
    
                        // 實際完成日期有無值
                        String actualFinishDateVal = "";
                        if(notification.getActualFinishDateEmptyCond().equals("Y")) {
                        	// 實際完成日期條件
                            
							CtuDate actualFinishCtuDate = calUdaRefDateValue(issue, 6012); // 6012 等同 actualFinishDate
                            actualFinishDateVal = Integer.toString(actualFinishCtuDate.getYYYYMMDD());
							boolean matchActualFinishDateEmptyCond = false; 
                            if(actualFinishCtuDate == null || actualFinishCtuDate.isEmpty()) {
                            	matchActualFinishDateEmptyCond = true;
                            } 
                            matchList.add(matchActualFinishDateEmptyCond);
                        }
                                    
						// 狀態條件
                        String statusKeyCond = notification.getStatusKeyCond();
                        String IssueStateKey = Integer.toString(issue.getIssueStateKey());
                        // An empty status condition means any state passes.
                        if(!statusKeyCond.equals("")) {
                        	
							boolean matchStatusKeyCond = false;
                        	if(statusKeyCond.contains(IssueStateKey)) {
                        		matchStatusKeyCond =true;
                        	}

                        	matchList.add(matchStatusKeyCond);
                        }
                        
                        if (matchList.contains(false)) { // 只要有一個條件不符合就不發送
                            continue; // 往下一個通知規則
                        }
                        
                        // Email用通知規則
                        notificationCondMap.put("udaRefNoDateCond", Integer.toString(udaRefNoDateCond));
                        notificationCondMap.put("udaDateVal", udaDateVal);
                        notificationCondMap.put("actualFinishDateVal", actualFinishDateVal);
                        notificationCondMap.put("statusKeyCond", statusKeyCond);
                        
                    } catch (Exception e) {
                    	// Any failure skips this rule for this issue only.
                    	log.debug("sendEmailMarsNotificationByDueDate: " + e.toString());	
                        continue;
					}

					boolean isSent = false;

					Set emails = new HashSet();
					Set userKeys = new HashSet();
					// Both sets are filled here and read by the email and push steps below.
					computeMarsIssueNotificationEmailToList(company, notification, issue, null, allUserBriefMap, emails,
							userKeys);

					if (marsIF.isProjectIssue(company, issue)) {
						Project proj = (Project) allIssueProjMap.get(issue.getRootObjKey());

						// 發寄 email 通知
                        if (notification.isEmailEnabled()) {
							isSent = emailMarsIssueDueDateNotification(company, proj, issue, emails, userKeys, notification, notificationCondMap);
                        }
                    } else if (marsIF.isWorkSheetIssue(company, issue)) {
                    	WorkSheet workSheet = (WorkSheet) allIssueWsMap.get(issue.getRootObjKey());
                    	
                    	if(notification.isEmailEnabled()) {
                    		isSent = emailWorkSheetIssueDueDateNotification(company, workSheet, issue, emails, userKeys, notification, notificationCondMap);
                    	}
                    } else if (!(issue.getRootObjKey() == 99 || issue.getRootObjKey() == 98)) {
                    	log.error("No appropriate situation for the issue : company_key:{}, issue_obj_key:{}, root_obj_key:{}, parent_obj_key:{}, summary:{}",
                    			issue.getCompanyKey(), issue.getIssueObjKey(), issue.getRootObjKey(), issue.getParentObjKey(), issue.getSummary());
                    } else { // rootObjKey 為 99 或 98
                    	Project proj = new Project();
                    	
                    	if (notification.isEmailEnabled()) {
                    		isSent = emailMarsIssueDueDateNotification(company, proj, issue, emails, userKeys, notification, notificationCondMap);
                    	}
                    	
                    }

					// 發送 Push Notification
					if (notification.isPushNotificationEnabled() && notification.getPushNotificationKeys() != null) {
						CtuResourceBundle rb = company.getResourceBundle();
						List itemKeys = Arrays.stream(notification.getPushNotificationKeys().split(","))
								.collect(Collectors.toList());
						userKeys.forEach((Consumer<Integer>) userKey -> {
							// Each recipient is also targeted directly as "u#" plus the user key.
							itemKeys.add("u#" + userKey);
						});

						String title = String
								.format(rb.getString("wm.label.app_push_notification.due_title"), issue.getIssueType());
						try {
							Future<Boolean> result = pushNotificationIF.sendIssuePushNotification(company, issue, itemKeys, title, rb);
							// The wait is capped at 30 seconds, and a timeout or failure leaves
							// isSent as it was. When the email already succeeded, || skips the
							// wait entirely.
							isSent = isSent || result.get(30L, TimeUnit.SECONDS);
						} catch (Exception e) {
						}
					}

					// 寫入通知記錄
					if (isSent) {
						marsIF.createMarsNotificationRecord(company, notification.getNotificationObjKey(),
								issue.getIssueObjKey(), sentAt);
					}

				} else if (notification.isForActions() && childActionList != null) { // 代辦事項
					// 遍歷所有代辦事項
					for (Action action : (List<Action>) childActionList) {
						// Actions that already have a record, or are finished, terminated or
						// closed, are never sent again.
						if((notificationRecordList != null && notificationRecordList.contains(action.getActionObjKey()))
								|| action.isFinishState() || action.isTerminateState() || action.isCloseState()) {
							continue;
						}
						
						// 計畫完成日期 + 設定的天數 已到今天才發送
						try {
							CtuDate planFinish = new CtuDate(action.getPlanFinish());
							
							// 檢查是否有值
							if(planFinish == null || planFinish.isEmpty()) {
								// Exceptions here only mean "skip this action": either it has no
								// plan finish date or its date is not reached yet.
								throw new Exception();
							}
							
							// This shifts planFinish in place. A plan finish on day D with
							// threshold 2 sends from D+2 on.
							planFinish.addDays(notification.getThreshold());
							
							if(today.isOlder(planFinish)) {
								throw new Exception();
							}
							
						} catch (Exception e) {
							continue;
						}

						// 計算 Emails, userKeys
						Set emails = new HashSet();
						Set userKeys = new HashSet();
						computeMarsIssueNotificationEmailToList(company, notification, issue, action, allUserBriefMap, emails, userKeys);
						
						boolean isSent = emailMarsActionDueDateNotification(company, issue, action
										  , String.join(",", emails), notification);
						
						// 寫入通知記錄
						if (isSent) {
							marsIF.createMarsNotificationRecord(company, notification.getNotificationObjKey(), action.getActionObjKey(), sentAt);
						}
					}
				}
			}
		}

		// 清除取得 project 時留在快取中的資料
		for (Integer projObjKey : (Set<Integer>) allIssueProjMap.keySet()) {
			projectIF.removeCachedProject(company.getCompanyKey(), projObjKey);
		}
		projectIF.clear();
		resourceIF.clear();
    }

	@Override
	public CtuDate calUdaRefDateValue(Issue issue, int udaRefNoDateCond) { /*取出udaRefDate for 判斷用 */
		String value = "";
		boolean isMarsIssueBiaRefNo = 	ArrayUtils.contains(AppConstants.ORDERED_MARS_ISSUE_BIAS, udaRefNoDateCond);
		
		if (isMarsIssueBiaRefNo) {
			// BIA values may hold a time after whitespace. Only the date token is kept, so
			// "yyyy-MM-dd HH:mm" becomes "yyyyMMdd".
			String biaValue = (issue.getBiaValue(udaRefNoDateCond) == null) ? "" : issue.getBiaValue(udaRefNoDateCond);
			String[] splited = biaValue.split("\\s+");
			value = splited[0].replace("-", ""); // 將格式轉成YYYYMMDD

		} else {
			String udaValue = issue.getUdaValue(udaRefNoDateCond);
			value = udaValue;
		}
		
		try {
			DateFormat df = new SimpleDateFormat("yyyyMMdd");
			df.parse(value);
		} catch (ParseException pe) {
			// An unparsable value becomes 0. Callers test the resulting date with isEmpty.
			value = ""; // 非日期格式
		}
		
		int intValue = (value.equals("")) ? 0 : Integer.parseInt(value);
		CtuDate ctuDateValue = new CtuDate(intValue);

		return ctuDateValue;
	}

	@Override
	public boolean compareDateValue(CtuDate udaCtuDate, int threshold, int operator, CtuDate today) {

		// Unlike the methods below, this shifts the caller's date rather than a clone.
		CtuDate basedOnDate = udaCtuDate.addDays(threshold);
	
		log.info("目標通知日期:"+basedOnDate+", 今天："+today);
		boolean match = false;
		switch(operator) {
			case 4: 
				// Operator 4 is the only one supported. Any other operator returns false.
				match = (basedOnDate.isOlderOrEqual(today)) ? true : false;
				break;
		}

		return match;
	}
	
	@Override
	public boolean compareEditDateIsOlder(CtuDate udaCtuDate, int threshold, int operator, CtuDate today) {
		
		// The clone keeps the caller's date unchanged, because it may be reused.
		CtuDate basedOnDate = udaCtuDate.clone().addDays(threshold);
		
		boolean match = false;
		switch(operator) {
			case 4: 
				match = (basedOnDate.isOlder(today)) ? true : false;
				break;
		}

		return match;
	}
	/**
	*  issueDate != null
	*/
	@Override
	public boolean compareEditDateWithHourAndMinute(CtuDate issueDate, int threshold, CtuDate todayDate) {
		
		CtuDate notificationTargetDate = issueDate.clone().addDays(threshold);
		
		// True when the target is later than now, or is the same day at or after the current time.
		// For example, a target at 1730 with now at 1700 gives true, and with now at 1800 gives
		// false.
		if(notificationTargetDate.isYounger(todayDate)) {
			return true;
		}else if( notificationTargetDate.isEqual(todayDate)) {
			
			if(notificationTargetDate.getHHMM() >= todayDate.getHHMM()) {
				return true;
			}
		}
		return false;
		
	}

}

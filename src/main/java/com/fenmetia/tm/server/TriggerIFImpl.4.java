package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Condition;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.SdaDef;
import com.fenmetia.tm.data.StateDef;
import com.fenmetia.tm.data.TaskNotification;
import com.fenmetia.tm.data.UdaDef;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TriggerIFImpl implements TriggerIF {

	private static final Logger log = LoggerFactory.getLogger(TriggerIFImpl.class);

	@Autowired
	private TaskFlowIF taskFlowIF;

	/**
	 * 조건 설명 문구(HTML)를 만든다.
	 *
	 * @param style | 1 또는 2 : 설명 문구의 형식
	 * @param taskLevelDefs | style 2 작업할당 문구에서 null 여부만 사용
	 * @throws ServerException
	 */
	@Override
    public String getConditionDesc(Project proj, Company company, Condition cond, int style, List taskLevelDefs, CtuResourceBundle sysRb) throws ServerException {
		if ( cond == null ) {
			return "invalid condition";
		}

		String conditionDesc = "";

		// 설정 정보
		String threshold = cond.getThreshold();
		String tolerance = cond.getTolerance();
		String conditionType = cond.getIsFloatingConditionFlag();	// Y=floating
		String notifyType = "D"; 									//  D : 기한 초과, A : 작업 할당

		int company_key = company.getCompanyKey();
		int case_on = cond.getCaseOn();
		int operator = cond.getOperator();
		int task_level = cond.getUdaSet();
		int refNo = cond.getUdaRefNo();
		int cond_obj_key = cond.getCondObjKey();

		// notification을 읽는다
		TaskNotification noti = loadTaskNotification(company_key, proj.getProjObjKey(), cond.getRuleObjKey());

		//=========================================================================
		// 1. 알림 설정 타입이 뭔지 확인한다
		//=========================================================================
		if (noti == null) {
			// Without a notification, the type is inferred from the condition. Operator 0 with "*"
			// threshold and tolerance means assignment ("A"); everything else stays "D".
			if (case_on == 114 ||
				case_on == 110 ||
				case_on == 109 ||
				case_on == 115 ||
				case_on == 112 ||
				case_on == 111) {
				if ( operator == 3 && conditionType.equalsIgnoreCase("Y")) {
					notifyType = "D";
				}
			}
			if (case_on == 103
				|| case_on == 105 || case_on == 104
				|| case_on == 200
				|| case_on == 300) {
				if (tolerance.equals("*") && threshold.equals("*") && operator == 0) {
					notifyType = "A";
				}
			}
		}

		// A saved notification always overrides the inferred type.
		if (noti != null) {
			notifyType = noti.getNotifyTypeFlag();
		}

		// 알림 설정의 메인 조건이 아닌 조건이면 그냥 리턴
		if ( noti != null && noti.getMainCondKey() != cond_obj_key ) {
			return "";
		}

		// 2. Task에 대한 Morph Label을 설정합니다.
		String morphLabel = "";
		switch (task_level) {
			case 1:	// Topic
				morphLabel = proj.getProjBase().getTopicLabel();
				break;

			case 5:	// Doc.
				morphLabel = sysRb.getString("wm.label.document");
				break;

			default:
				morphLabel = proj.getProjBase().getTaskLabel(task_level);
				break;
		}
		// A blank project label falls back to the bundle label for the task level.
		if (morphLabel == null || morphLabel.trim().length() == 0) {
			switch (task_level) {
				case 0:
					morphLabel = sysRb.getString("wm.label.task_level_1");
					break;
				case 1:
					morphLabel = sysRb.getString("wm.label.topic");
					break;
				case 5:
					morphLabel = sysRb.getString("wm.label.document");
					break;
				default:
					morphLabel = sysRb.getString("wm.label.task_level_" + task_level);
					break;
			}
		}
		morphLabel = FormSetting.toHTMLString(morphLabel);

		//===============================================================
		// 4. 칼럼명을 구한다.
		//===============================================================
		String whenLabel = sysRb.getString("wm.label.notify.condition.literal.when");
		if ( notifyType.equalsIgnoreCase("D") )
			whenLabel = sysRb.getString("wm.label.notify.condition.literal.when2");

		String colName = "";


		CtuDate today = new CtuDate();
		today.setToToday(company.getTimeZone());
		//각 조건 분류에 따라 Column 명을 구한다.
		if ( (case_on == 114) || (case_on == 115) ) {
			// The bundle is set before the lookup so the name is taken from this bundle.
			proj.getProjBia().setResourceBundle( sysRb );
			colName = proj.getProjBia().getBiaName(refNo);

		} else if ( (case_on == 105) || (case_on == 110) ) {
			SdaDef def = proj.getProjSda().getSdaDef(task_level, refNo);
			if (def != null) {
				colName = def.getSdaName();
			} else {
				log.warn( "proj[" + proj.getProjObjKey() + "] udaSet[" + task_level + "] SDA ref[" + refNo + "] is NULL");
				if (case_on == 110) {
					colName =  sysRb.getString("wm.label.doc.bia_3026");
				}
			}

		} else if (refNo >= 1000 && refNo <= 3013) {
			colName = "";
			if (refNo == 1057) {
				colName = sysRb.getString("wm.label.task.bia_1057");
			}

		} else {
			UdaDef def = proj.getProjUda().getUdaDef(task_level, refNo);
			if (def != null) {
				colName = def.getUdaName();
			} else {
				log.warn( "proj[" + proj.getProjObjKey() + "] udaSet[" + task_level + "] UDA ref[" + refNo + "] is NULL");
				if (refNo == 3016) {
					colName = sysRb.getString("wm.label.doc_delivery.flow.executor");
				}
			}
		}

		// For cases 103 and 200 these fixed labels replace whatever name was found above.
		if (case_on == 103 || case_on == 200) {
			switch (refNo) {
				case 1003:
				case 2002:
					colName = sysRb.getString("wm.label.masterdata.bia_40005");
					break;
				case 1007:
				case 2005:
					colName = sysRb.getString("wm.label.task_owner");
					break;
				case 1010:
					colName = sysRb.getString("wm.label.auth");
					break;
			}
		}
		// HTML용 컬럼 명으로 변환
		colName = FormSetting.toHTMLString( colName );

		//===============================================================
		// 5. 조건식을 설명하는 스트링 셋업
		//===============================================================
		String condDesc = "";
		if ( notifyType.equalsIgnoreCase("D") ) // 기한 초과
		{
			// A style other than 1 or 2 leaves the description empty.
			switch(style) {
			case 1:
				condDesc = getDueDateConditionDescStyle1(company, cond, sysRb);
				break;
			case 2:
				condDesc = getDueDateConditionDescStyle2(company, cond, sysRb);
				break;
			}//switch
		}
		if ( notifyType.equalsIgnoreCase("A") ) // 작업할당
		{
			switch(style) {
			case 1:
				condDesc = sysRb.getString("wm.label.task_assigned_notice");
				break;
			case 2:
				if(taskLevelDefs != null)
					condDesc = sysRb.getString("wm.label.enter_work_flow3");
				else
					condDesc = sysRb.getString("wm.label.task_assigned_notice");
				break;
			}//switch
		}

		// 7. 최종 스트링 셋업
		//--
		Locale local = sysRb.getLocale();

		// Only the bare "en" locale matches; a regional locale such as en_US uses the non-English
		// word order.
		boolean isUS = local.equals(Locale.ENGLISH);

		switch(style) {
		case 1:
			if ( notifyType.equalsIgnoreCase("D") ) {
				// English puts the condition text first and drops the "when" label.
				if (isUS) {
					conditionDesc = String.format("%s%s%s%s",
							condDesc,
							morphLabel,
							sysRb.getString("wm.label.literal.ze"),
							colName);
				}
				else {
					conditionDesc = String.format("%s%s%s%s%s",
							whenLabel,
							morphLabel,
							sysRb.getString("wm.label.literal.ze"),
							colName,
							condDesc);
				}
			}

			if ( notifyType.equalsIgnoreCase("A") ) {
				if (isUS) {
					// English keeps only the text from the last "being assigned or changed" on, so
					// the bundle text must contain that phrase.
					condDesc = " " + condDesc.substring(condDesc.lastIndexOf("being assigned or changed"));
				}

				conditionDesc = String.format("%s%s%s%s%s",
						whenLabel,
						morphLabel,
						sysRb.getString("wm.label.literal.ze"),
						colName,
						condDesc).replaceAll("&nbsp;", " ");
			}
			break;
		case 2:
			conditionDesc = String.format("%s%s%s%s",
					morphLabel,
					sysRb.getString("wm.label.literal.ze"),
					colName,
					condDesc);
			break;
		}//switch
		//-- 조건이 없다면 내용을 지운다 --
		if(morphLabel.isBlank() && colName.isBlank() && condDesc.isBlank())
			conditionDesc = "";
		//-----------------------------------------------------------------------
		// 8. 추가조건이 있는 경우 추가조건설명문구도 포함한다
		// 메인 조건이 이 조건과 같을 때만 추가조건을 조사한다.
		//-----------------------------------------------------------------------
		if ( notifyType.equalsIgnoreCase("D") &&
			 (noti != null && noti.getMainCondKey() == cond_obj_key) ) {
			StringBuilder additionConditionsDesc = new StringBuilder();
			String addCond = noti.getAdditionalCondKeys();
			List tokens = CtuUtil.makeTokens(addCond, ",");
			List allConds = loadCondList( noti.getRuleObjKey() );

			for (Iterator it = tokens.iterator(); it.hasNext();) {
				String temp = (String) it.next();

				// -1 marks an unparsable token, so a literal "-1" key is skipped as well.
				int nCondKey = -1;
				try {
					nCondKey = Integer.parseInt(temp);
				} catch (NumberFormatException e) {
				}

				if (nCondKey == -1) {
					continue;
				}


				// 서브조건을 찾는다
				Condition subCond = null;
				// The first condition with a matching key is used; a key with no match adds
				// nothing.
				for (Iterator itC = allConds.iterator(); itC.hasNext();) {
					Condition aCond = (Condition) itC.next();
					if (aCond.getCondObjKey() == nCondKey) {
						subCond = aCond;
						break;
					}
				}
				// 서브 조건을 설명하는 문구 구하기
				if (subCond != null) {
					// The sub-condition's threshold is the value shown. Only case 107 rebuilds it
					// from state names; other cases show the raw threshold.
					StringBuilder str = new StringBuilder(subCond.getThreshold());
					String strColName = "";
					int uda_ref = subCond.getUdaRefNo();
					int uda_set = subCond.getUdaSet();
					int caseOn = subCond.getCaseOn();
					// Case 106 sub-conditions add nothing to the text, not even the "and" line.
					if (caseOn == 106) {
						continue;
					}else if (caseOn == 107) {
						switch (uda_set) {
							case 0:
							case 2:
							case 3:
							case 4:
							case 6:
							case 7:
								strColName += proj.getProjBase().getTaskLabel(uda_set);
								if (strColName.length() == 0) {
									if (uda_set == 0) {
										strColName += sysRb.getString("wm.label.task");
									}else {
										strColName += sysRb.getString("wm.label.task_level_" + uda_set);
									}
								}
								break;
							case 1: // Topic
								strColName += proj.getProjBase().getTopicLabel();
								if (strColName.length() == 0) {
									strColName += sysRb.getString("wm.label.topic");
								}
								break;
							case 5: // Doc.
								strColName += sysRb.getString("msg.doc");
								break;
							case 8: // 프로젝트
								strColName += sysRb.getString("wm.label.project");
								break;
						}
						strColName += " ";
						strColName += sysRb.getString("wm.label.enable_task_flow");

						List addCondTokens = CtuUtil.makeTokens(str.toString(), ",");
						// 작업 프로세스 명칭 조회
						List stateDefsTemp = taskFlowIF.loadStateDefsListByUdaSet(proj, company_key, uda_set);

						str = new StringBuilder();
						// Index 0 of the threshold list is skipped; only tokens from index 1 on
						// are state keys turned into state names.
						for ( int i=1; i<addCondTokens.size();i++ ) { // 시작은 1부터
							String stateKey = (String)addCondTokens.get(i);
							int nStateKey = -1;
							try {
								nStateKey = Integer.parseInt(stateKey);
							} catch (NumberFormatException e) {
							}
							if (nStateKey == -1) {
								continue;
							}
							// State key 0 adds the "none" label and still goes through the state
							// loop, so a state defined with key 0 would add a second name.
							if ( nStateKey == 0 ) {
								str.append(sysRb.getString("wm.label.process_none")).append(",");
							}
							for (Iterator itT = stateDefsTemp.iterator(); itT.hasNext();) {
								StateDef sd = (StateDef)itT.next();
								if ( nStateKey == sd.getStateKey() ) {
									str.append(sd.getStateName()).append(",");
									break;
								}
							}
						}
					}
					if (caseOn == 114 || caseOn == 115 || caseOn == 120) {
						proj.getProjBia().setResourceBundle(sysRb);
						strColName = proj.getProjBia().getBiaName(uda_ref);
					}
					if (caseOn == 105 || caseOn == 110) {
						SdaDef tempDef = proj.getProjSda().getSdaDef( uda_set, uda_ref );
						if (tempDef != null) {
							strColName = tempDef.getSdaName();
						}
					}
					if (caseOn == 104 || caseOn == 109
							|| caseOn == 200 || caseOn == 300
							|| caseOn == 111 || caseOn == 112) {
						UdaDef tempDef = proj.getProjUda().getUdaDef( uda_set, uda_ref );
						if (tempDef != null) {
							strColName = tempDef.getUdaName();
						}
					}

					// 추가조건 설명 문구
					additionConditionsDesc.append("<br>");
					additionConditionsDesc.append(sysRb.getString("wm.label.trigger.and"));
					additionConditionsDesc.append(" ");
					additionConditionsDesc.append(FormSetting.toHTMLString(strColName));
					additionConditionsDesc.append(" ");
					additionConditionsDesc.append(sysRb.getString("wm.label.trigger.equals"));
					additionConditionsDesc.append(" ");
					// Operator 8, and case 120 with operator 0, show the "empty value" label
					// instead of the threshold.
					if(subCond.getOperator() == 8){		//아무것도 입력되지 않은경우
						additionConditionsDesc.append(FormSetting.toHTMLString(sysRb.getString("wm.label.empty_value")));
					}else if (caseOn == 120 && subCond.getOperator() == 0) {
						additionConditionsDesc.append(FormSetting.toHTMLString(sysRb.getString("wm.label.empty_value")));
					}else{
						// Every state name is appended with a comma, so the last one is removed
						// here.
						if (str.toString().endsWith(",")) { // 마지막 컴마 제거
							str = new StringBuilder( str.substring(0, str.length() - 1) );
						}
						additionConditionsDesc.append(FormSetting.toHTMLString(str.toString()));
					}
				}
			}
			// The "and" lines are appended to the main description only when at least one
			// sub-condition added text.
			if (additionConditionsDesc.toString().length() > 0) {
				conditionDesc += additionConditionsDesc.toString();
			}
		}

		return conditionDesc;
	}

}

/*
 * Holds one question-and-answer row of a daily report for report filling. The constructor copies
 * the formatted question text, the stored answer and the category flags from a question setting,
 * and keeps the caller's sub-row lists as given. The getters expose these values to the report,
 * and getAnswer picks its answer path from the flags and from whether the matching lists are
 * empty. Apart from those shared lists, the state is fixed once the constructor returns.
 */
package com.fenmetia.tm.data.jasperreports;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.tm.data.DailyReport;
import com.fenmetia.tm.data.DailyReportQuestionSetting;

import java.util.List;

public class DailyReportBean{
	CtuResourceBundle rb;
	String question;
	String answer;
	String answerOfdefaultSetting;
	/**
	 * Copied from the question setting. When it is true, getAnswer calls isEmpty on
	 * humanResourceBean and may also call it on equipmentBean, so those lists must then be
	 * non-null.
	 */
	boolean isHumanResourceOrEquipmentCategory;
	
	boolean isMaterialMgt;
	boolean isConstructionPlanType;
	boolean isDetailOfContracts;
	
	/**
	 * The sub-row lists are stored by reference, not copied, so later changes the caller makes to
	 * them also show up through the getters.
	 */
	List<DailyReportSubBean> constructionBean;
	List<DailyReportSubBean> materialBean;
	List<DailyReportSubBean> humanResourceBean;
	List<DailyReportSubBean> equipmentBean;
	
	List<DailyReportSubBean> humanResourceLeftSubBean;
	List<DailyReportSubBean> humanResourceRightSubBean;
	
	List<DailyReportSubBean> equipmentCategoryLeftSubBean;
	List<DailyReportSubBean> equipmentCategoryRightSubBean;

	/**
	 * 
	 * @param dailyReport
	 * @param drQuest
	 * @param constructionBean
	 * @param materialBean
	 * @param humanResourceBean
	 * @param equipmentBean
	 * @param humanResourceLeftSubBean
	 * @param humanResourceRightSubBean
	 * @param equipmentCategoryLeftSubBean
	 * @param equipmentCategoryRightSubBean
	 * @param rb
	 */
	public DailyReportBean(DailyReport dailyReport, DailyReportQuestionSetting drQuest ,List<DailyReportSubBean> constructionBean, List<DailyReportSubBean> materialBean, List<DailyReportSubBean> humanResourceBean, List<DailyReportSubBean> equipmentBean, List<DailyReportSubBean> humanResourceLeftSubBean, List<DailyReportSubBean> humanResourceRightSubBean, List<DailyReportSubBean> equipmentCategoryLeftSubBean, List<DailyReportSubBean> equipmentCategoryRightSubBean, CtuResourceBundle rb) {
		// The question text is formatted from the setting with the resource bundle. The answer is
		// looked up on the report by the setting's question reference number, so both are fixed
		// here rather than read on each get.
		this.rb = rb;
		this.question             = drQuest.formatQuestion(rb, true);
		this.answer               = dailyReport.getAnswer(drQuest.getQuestionRefNo());
		
		this.isHumanResourceOrEquipmentCategory = drQuest.isHumanResourceOrEquipmentCategory();
		this.isMaterialMgt        = drQuest.isMaterialMgt();
		this.isConstructionPlanType = drQuest.isConstructionPlanType();
		
		this.constructionBean = constructionBean;
		this.materialBean = materialBean;
		this.humanResourceBean = humanResourceBean;
		this.equipmentBean = equipmentBean;
		
		this.humanResourceLeftSubBean = humanResourceLeftSubBean;
		this.humanResourceRightSubBean = humanResourceRightSubBean;
		this.equipmentCategoryLeftSubBean = equipmentCategoryLeftSubBean;
		this.equipmentCategoryRightSubBean = equipmentCategoryRightSubBean;
	}
	
	public boolean isDetailOfContracts() {
		return isDetailOfContracts;
	}

	public boolean isConstructionPlanType() {
		return isConstructionPlanType;
	}
	
	public boolean isMaterialMgt() {
		return isMaterialMgt;
	}

	public boolean isHumanResourceOrEquipmentCategory() {
		return isHumanResourceOrEquipmentCategory;
	}

	/**
	 * getQuestion
	 * @return the question
	 */
	public String getQuestion() {
		return this.question;
	}

	public String getAnswer() {
		// Every branch yields the stored answer text, and the flag checks only choose the path. A
		// flag that is true requires its matching list to be non-null, because isEmpty is called
		// on it.
		if (isHumanResourceOrEquipmentCategory && (!humanResourceBean.isEmpty() || (equipmentBean.isEmpty()))) {
			
			return this.answer;
			
		}else if(isMaterialMgt && !materialBean.isEmpty()){
			return this.answer;
		}else if(isConstructionPlanType && !constructionBean.isEmpty()){
			return this.answer;
		}else{
			// The answer must be non-null on this fallback path, since isEmpty is called on it
			// directly.
			if (answer.isEmpty()) {
				return "";
			}else {
				return this.answer;
			}
		}
	}
	
	/**
	 * @return the constructionBean
	 */
	public List<DailyReportSubBean> getConstructionBean() {
		return constructionBean;
	}

	
	public List<DailyReportSubBean> getMaterialBean() {
		return materialBean;
	}

	/**
	 * @return the humanResourceBean
	 */
	public List<DailyReportSubBean> getHumanResourceBean() {
		return humanResourceBean;
	}

	/**
	 * @return the equipmentBean
	 */
	public List<DailyReportSubBean> getEquipmentBean() {
		return equipmentBean;
	}

	/**
	 * @return the humanResourceLeftSubBean
	 */
	public List<DailyReportSubBean> getHumanResourceLeftSubBean() {
		return humanResourceLeftSubBean;
	}

	/**
	 * @return the humanResourceRightSubBean
	 */
	public List<DailyReportSubBean> getHumanResourceRightSubBean() {
		return humanResourceRightSubBean;
	}

	/**
	 * @return the equipmentCategoryLeftSubBean
	 */
	public List<DailyReportSubBean> getEquipmentCategoryLeftSubBean() {
		return equipmentCategoryLeftSubBean;
	}

	/**
	 * @return the equipmentCategoryRightSubBean
	 */
	public List<DailyReportSubBean> getEquipmentCategoryRightSubBean() {
		return equipmentCategoryRightSubBean;
	}

}

package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.SPProjDaoIF;
import com.fenmetia.tm.data.SPProjectBase;
import com.fenmetia.tm.data.SpManpowerRequirement;
import com.fenmetia.tm.data.SpManpowerRequirementChange;
import com.fenmetia.tm.data.SpPhaseReport;
import com.fenmetia.tm.data.SpResearchAchievement;
import com.fenmetia.tm.data.SpSubproject;
import com.fenmetia.tm.data.SpSubprojectInfo;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.db.DBUtil;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.sql.DataSource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SPProjIFImpl implements SPProjIF {

    private static final Logger _cat = LoggerFactory.getLogger(SPProjIFImpl.class);

    @Autowired
    private SPProjDaoIF	spProjDao;

    @Autowired
    private DataSource tmDB;

    @Autowired
    protected DBUtil dbUtil;

    /**
     * 分離批次修改經費表單資料
     * 
     * @throws ValidationException, ServerException
     */
    @Override
    public List<FormSetting> separateBatchUpdateSpBudgetExpenditureFormSetting(User user, FormSetting fs
            ) throws ValidationException, ServerException {
        List<FormSetting> allFsList = new ArrayList<FormSetting>();

        CtuResourceBundle rb = user.getResourceBundle();
        ValidationException ve = new ValidationException();
        
        List<String> expenditureKeyList = CtuUtil.makeTokens(fs.getValue("expenditureKey"), ",");
        for (String expenditureKeyStr : expenditureKeyList) {
            int expenditureKey = -1;
            try { expenditureKey = Integer.parseInt(expenditureKeyStr);
            }catch(Exception e) {
                /* expenditureKey不為數字時維持-1並略過
                 */
            }

            if (expenditureKey < 0) continue;
            
            final String batchAttrSuffix = String.format("_%s", expenditureKey);
            
            final FormSetting childFs = new FormSetting();
            childFs.put("expenditureKey", String.valueOf(expenditureKey));

            TMServerUtil.separateBatchFormSettingValue(fs, "plan_gov_fund", batchAttrSuffix, childFs);
            BasicValidation.validateDouble(fs, "plan_gov_fund"+batchAttrSuffix, rb.getString("wm.label.sp_be_plan_gov_fund"), false, true, ve);

            TMServerUtil.separateBatchFormSettingValue(fs, "plan_owned_fund", batchAttrSuffix, childFs);
            BasicValidation.validateDouble(fs, "plan_owned_fund"+batchAttrSuffix, rb.getString("wm.label.sp_be_plan_owned_fund"), false, true, ve);

            TMServerUtil.separateBatchFormSettingValue(fs, "actual_gov_fund", batchAttrSuffix, childFs);
            BasicValidation.validateDouble(fs, "actual_gov_fund"+batchAttrSuffix, rb.getString("wm.label.sp_be_actual_gov_fund"), false, true, ve);

            TMServerUtil.separateBatchFormSettingValue(fs, "actual_owned_fund", batchAttrSuffix, childFs);
            BasicValidation.validateDouble(fs, "actual_owned_fund"+batchAttrSuffix, rb.getString("wm.label.sp_be_actual_owned_fund"), false, true, ve);

            TMServerUtil.separateBatchFormSettingValue(fs, "difference_gov_fund", batchAttrSuffix, childFs);
            BasicValidation.validateDouble(fs, "difference_gov_fund"+batchAttrSuffix, rb.getString("wm.label.sp_be_difference_gov_fund"), false, true, ve);

            TMServerUtil.separateBatchFormSettingValue(fs, "difference_owned_fund", batchAttrSuffix, childFs);
            BasicValidation.validateDouble(fs, "difference_owned_fund"+batchAttrSuffix, rb.getString("wm.label.sp_be_difference_owned_fund"), false, true, ve);

            TMServerUtil.separateBatchFormSettingValue(fs, "difference_description", batchAttrSuffix, childFs);

            if (ve.hasMessage()) throw ve;
            
            allFsList.add(childFs);
        }

        return allFsList;
    }

    /**
     * 分離批次修改工作進度表單資料
     * 
     * @throws ValidationException, ServerException
     */
    @Override
    public List<FormSetting> separateBatchUpdateSpWorkingProgressFormSetting(User user, FormSetting fs
            ) throws ValidationException, ServerException {
        List<FormSetting> allFsList = new ArrayList<FormSetting>();

        CtuResourceBundle rb = user.getResourceBundle();
        ValidationException ve = new ValidationException();
        
        List<String> wpKeyList = CtuUtil.makeTokens(fs.getValue("wpKey"), ",");
        for (String wpKeyStr : wpKeyList) {
            int wpKey = -1;
            try { wpKey = Integer.parseInt(wpKeyStr);
            }catch(Exception e) {
                /* wpKey不為數字時維持-1並略過
                 */
            }

            if (wpKey < 0) continue;
            
            final String batchAttrSuffix = String.format("_%s", wpKey);
            
            final FormSetting childFs = new FormSetting();
            childFs.put("wpKey", String.valueOf(wpKey));
            
            TMServerUtil.separateBatchFormSettingValue(fs, "executive_summary", batchAttrSuffix, childFs);
            
            TMServerUtil.separateBatchFormSettingValue(fs, "actual_start", batchAttrSuffix, childFs);
            BasicValidation.validateDate(fs, "actual_start"+batchAttrSuffix, rb.getString("wm.label.sp_wp_actual_start"), true, false, ve);
            Integer actualStart = childFs.containsKey("actual_start") ? childFs.getCtuDateValue("actual_start", 0) : null;

            TMServerUtil.separateBatchFormSettingValue(fs, "actual_finish", batchAttrSuffix, childFs);
            BasicValidation.validateDateOrder(fs, "actual_finish"+batchAttrSuffix, rb.getString("wm.label.sp_wp_actual_finish"), "actual_start"+batchAttrSuffix, rb.getString("wm.label.sp_wp_actual_start"), rb.getString("wm.label.sp_wp_actual_date"), true, ve);
            Integer actualFinish = childFs.containsKey("actual_finish") ? childFs.getCtuDateValue("actual_finish", 0) : null;
            
            TMServerUtil.separateBatchFormSettingValue(fs, "actual_progress", batchAttrSuffix, childFs);
            BasicValidation.validateDoubleRange(fs, "actual_progress"+batchAttrSuffix, rb.getString("wm.label.sp_wp_actual_progress"), false, "100", "0", true, ve);
            if (actualStart != null && actualStart.intValue() > 0 && actualFinish != null && actualFinish.intValue() > 0)
                childFs.put("actual_progress", "100");

            TMServerUtil.separateBatchFormSettingValue(fs, "note", batchAttrSuffix, childFs);
            
            /* 若有實際完成日期或實際進度，則實際開始日期必填
             */
            if (childFs.getValue("actual_finish").length() > 0 || childFs.getValue("actual_progress").length() > 0)
                BasicValidation.validateEmpty(fs, "actual_start"+batchAttrSuffix, rb.getString("wm.label.sp_wp_actual_start"), false, ve);
            
            if (ve.hasMessage()) throw ve;
            
            allFsList.add(childFs);
        }

        return allFsList;
    }
    
    
    /**
     * 批次新增人力需求規劃
     * 
     * @throws ServerException
     */
    @Override
    public Collection<Integer> batchCreateSpManpowerRequirement(User user, ProjectBase projBase, List<FormSetting> allFsList, int parentObjKey, int version
            ) throws ServerException {
        Map<Integer, Integer> resultKeyMap = new HashMap<Integer, Integer>();
        if (allFsList == null) return resultKeyMap.values();

        List<SpManpowerRequirement> childSpMrList = getAllSpManpowerRequirementByParentKey(projBase.getProjObjKey(), parentObjKey, version, true);
        int seqNo = childSpMrList.size();
        for (SpManpowerRequirement spMr : childSpMrList)
            if (seqNo < spMr.getSeqNo()) seqNo = spMr.getSeqNo();
        
        Connection conn = null;
        try {
            conn = this.tmDB.getConnection();
            conn.setAutoCommit(false);
            
            for (FormSetting childFs : allFsList) {
                int manpowerKey = childFs.getInt("manpowerKey", -1);
                if (manpowerKey < 0) continue;
                
                int newManpowerKey = this.genSpKey(conn);
                resultKeyMap.put(manpowerKey, newManpowerKey);
                
                String identificationNumbers = childFs.getValue("identification_numbers");
                int nationality = childFs.getInt("nationality", 0);
                int gender = childFs.getInt("gender", 0);
                String name = childFs.getValue("name");
                int educationQualifications = childFs.getInt("education_qualifications", 0);
                int graduationYear = childFs.getInt("graduation_year", -99999);
                int graduationMonth = childFs.getInt("graduation_month", 0);
                String experience = childFs.getValue("experience");
                double workingSeniority = childFs.getDouble("working_seniority", -99999.0, -99999.0, 1);
                int officialRank = childFs.getInt("official_rank", 0);
                String post = childFs.getValue("post");
                double investedMonth = childFs.getDouble("invested_month", -99999.0, -99999.0, 2);
                int employedState = childFs.getInt("employed_state", 0);
                String note = childFs.getValue("note");
                
                seqNo++;
                
                spProjDao.createSpManpowerRequirement(conn, projBase.getProjObjKey(), parentObjKey, version, newManpowerKey, user.getUserKey(), 
                        identificationNumbers, nationality, gender, name, educationQualifications, graduationYear, graduationMonth, experience, workingSeniority, 
                        officialRank, post, investedMonth, employedState, note, seqNo, "N");
            }
            
            conn.commit();
        }
        catch(Exception e) {
            dbUtil.rollbackQuietly(conn);
            _cat.warn("create Sp Manpower Requirement failed! " + allFsList, e);
            throw new ServerException(e);

        }finally {
            dbUtil.closeQuietly(conn);
        }
        
        return resultKeyMap.values();
    }

    
    
    /**
     * 批次新增人力需求規劃變更紀錄
     * 
     * @throws ServerException
     */
    @Override
    public Collection<Integer> batchCreateSpManpowerRequirementChange(User user, ProjectBase projBase, List<FormSetting> allFsList, SpPhaseReport spPhaseReport
            ) throws ServerException {
        Map<Integer, Integer> resultKeyMap = new HashMap<Integer, Integer>();
        if (allFsList == null) return resultKeyMap.values();

        List<SpManpowerRequirementChange> childSpMrcList = getAllSpManpowerRequirementChangeByReportKey(projBase.getProjObjKey(), spPhaseReport.getReportKey(), true);
        int seqNo = childSpMrcList.size();
        for (SpManpowerRequirementChange spMrc : childSpMrcList) 
            if (seqNo < spMrc.getSeqNo()) seqNo = spMrc.getSeqNo();
        
        Connection conn = null;
        try {
            conn = this.tmDB.getConnection();
            conn.setAutoCommit(false);
            
            for (FormSetting childFs : allFsList) {
                int manpowerKey = childFs.getInt("manpowerKey", -1);
                if (manpowerKey < 0) continue;
                
                int newManpowerKey = this.genSpKey(conn);
                resultKeyMap.put(manpowerKey, newManpowerKey);
                
                String identificationNumbers = childFs.getValue("identification_numbers");
                int nationality = childFs.getInt("nationality", 0);
                int gender = childFs.getInt("gender", 0);
                String name = childFs.getValue("name");
                int educationQualifications = childFs.getInt("education_qualifications", 0);
                int graduationYear = childFs.getInt("graduation_year", -99999);
                int graduationMonth = childFs.getInt("graduation_month", 0);
                String experience = childFs.getValue("experience");
                double workingSeniority = childFs.getDouble("working_seniority", -99999.0, -99999.0, 1);
                int officialRank = childFs.getInt("official_rank", 0);
                String post = childFs.getValue("post");
                double investedMonth = childFs.getDouble("invested_month", -99999.0, -99999.0, 2);

                double changedMonth = childFs.getDouble("changed_month", -99999.0, -99999.0, 2);
                int changedReason = childFs.getInt("changed_reason", 0);
                int changedAt = childFs.getCtuDateValue("changed_at", 0);
                String changedNote = childFs.getValue("changed_note");
                
                seqNo++;
                
                spProjDao.createSpManpowerRequirementChange(conn, projBase.getProjObjKey(), newManpowerKey, spPhaseReport.getReportKey(), user.getUserKey(), 
                        identificationNumbers, nationality, gender, name, educationQualifications, graduationYear, graduationMonth, experience, workingSeniority, 
                        officialRank, post, investedMonth, 0, changedMonth, changedReason, changedAt, changedNote, 0, seqNo, "N");
            }
            
            conn.commit();
        }
        catch(Exception e) {
            dbUtil.rollbackQuietly(conn);
            _cat.warn("Batch Create Sp Manpower Requirement Change failed! " + allFsList, e);
            throw new ServerException(e);

        }finally {
            dbUtil.closeQuietly(conn);
        }
        
        return resultKeyMap.values();
    }
    
    
    
    /**
     * 批次新增計畫主要內容(各委託單位經費)
     * 
     * @throws ServerException
     */
    @Override
    public Collection<Integer> batchCreateSpSubproj(Company company, User user, ProjectBase projBase, List<FormSetting> allFsList, int parentObjKey, int version
            ) throws ServerException {
        Map<Integer, Integer> resultKeyMap = new HashMap<Integer, Integer>();
        
        SPProjectBase spProjBase = computeSPProjectBase(projBase, version);
        
        if (allFsList == null) return resultKeyMap.values();

        List<SpSubproject> childSpSubprojList = getAllSpSubprojByParentKey(projBase.getProjObjKey(), parentObjKey, version, true);
        int seqNo = childSpSubprojList.size();
        for (SpSubproject spSubproj : childSpSubprojList) 
            if (seqNo < spSubproj.getSeqNo()) seqNo = spSubproj.getSeqNo();
        
        Set<Integer> effectOriginalLaborTaskKeyList = new HashSet<Integer>();
        
        Connection conn = null;
        try {
            conn = this.tmDB.getConnection();
            conn.setAutoCommit(false);
            
            for (FormSetting childFs : allFsList) {
                int subprojectKey = childFs.getInt("subprojectKey", -1);
                if (subprojectKey < 0) continue;
                
                int newSubprojectKey = this.genSpKey(conn);
                resultKeyMap.put(subprojectKey, newSubprojectKey);
                
                int originalLaborTaskKey = childFs.getInt("original_labor_task_key", 0);
                String subprojectSummary = childFs.getValue("subproject_summary");
                String subprojectUnit = childFs.getValue("subproject_unit");
                double commissionedFund = childFs.getDouble("commissioned_fund", -99999.0, -99999.0, 3);
                double ownedFund = childFs.getDouble("owned_fund", -99999.0, -99999.0, 3);
                String note = childFs.getValue("note");
                
                effectOriginalLaborTaskKeyList.add(originalLaborTaskKey);
                
                seqNo++;
                
                spProjDao.createSpSubproject(conn, projBase.getProjObjKey(), parentObjKey, version, newSubprojectKey, user.getUserKey(), 
                        subprojectSummary, subprojectUnit, note, commissionedFund, ownedFund, 
                        -99999.0, -99999.0, -99999.0, -99999.0, -99999.0, -99999.0, -99999.0, -99999.0, -99999.0, -99999.0, 
                        originalLaborTaskKey, seqNo, "N");
            }
            
            conn.commit();
        }
        catch(Exception e) {
            dbUtil.rollbackQuietly(conn);
            _cat.warn("Batch Create Sp Subproj failed!" + allFsList, e);
            throw new ServerException(e);

        }finally {
            dbUtil.closeQuietly(conn);
        }
        
        /* 計畫主要內容計劃工作項目中有所異動後, 需將"各執行單位分配之經費表"同步計劃工作項目
         */
        synchronizeSpSubprojToSpBudget(company, user, spProjBase, effectOriginalLaborTaskKeyList);
        
        return resultKeyMap.values();
    }
    
    
    
    /**
     * 批次新增計畫執行情形明細表(各委託單位經費)
     * 
     * @throws ServerException
     */
    @Override
    public Collection<Integer> batchCreateSpSubprojInfo(User user, ProjectBase projBase, List<FormSetting> allFsList, SpPhaseReport spPhaseReport
            ) throws ServerException {
        Map<Integer, Integer> resultKeyMap = new HashMap<Integer, Integer>();
        if (allFsList == null) return resultKeyMap.values();

        List<SpSubprojectInfo> childSpSubprojInfoList = getAllSpSubprojInfoByReportKey(projBase.getProjObjKey(), spPhaseReport.getReportKey(), true);
        int seqNo = childSpSubprojInfoList.size();
        for (SpSubprojectInfo spSubprojInfo : childSpSubprojInfoList) 
            if (seqNo < spSubprojInfo.getSeqNo()) seqNo = spSubprojInfo.getSeqNo();
        
        Connection conn = null;
        try {
            conn = this.tmDB.getConnection();
            conn.setAutoCommit(false);
            
            for (FormSetting childFs : allFsList) {
                int subprojectKey = childFs.getInt("subprojectKey", -1);
                if (subprojectKey < 0) continue;
                
                int newSubprojectKey = this.genSpKey(conn);
                resultKeyMap.put(subprojectKey, newSubprojectKey);
                
                int originalLaborTaskKey = childFs.getInt("original_labor_task_key", 0);
                String planSubprojectSummary = childFs.getValue("plan_subproject_summary");
                String actualSubprojectSummary = childFs.getValue("actual_subproject_summary");
                int status = childFs.getInt("status", 0);
                int verifiedFinishSeason = childFs.getInt("verified_finish_season", -99999);
                String planSubcontractUnit = childFs.getValue("plan_subcontract_unit");
                String actualSubcontractUnit = childFs.getValue("actual_subcontract_unit");
                double subprojectBudget = childFs.getDouble("subproject_budget", -99999.0, -99999.0, 3);
                double contractCommissionedFund = childFs.getDouble("contract_commissioned_fund", -99999.0, -99999.0, 3);
                double contractOwnedFund = childFs.getDouble("contract_owned_fund", -99999.0, -99999.0, 3);
                String note = childFs.getValue("note");
                
                Double contractFundSum = CtuUtil.countDoubleAdd(this.getSpDoubleValue(contractCommissionedFund, null), this.getSpDoubleValue(contractOwnedFund, null));
                
                seqNo++;
                
                spProjDao.createSpSubprojectInfo(conn, projBase.getProjObjKey(), newSubprojectKey, spPhaseReport.getReportKey(), user.getUserKey(), 
                        planSubprojectSummary, actualSubprojectSummary, status, verifiedFinishSeason, planSubcontractUnit, actualSubcontractUnit, 
                        subprojectBudget, contractCommissionedFund, contractOwnedFund, this.getSpDoubleValue(contractFundSum), note, 
                        originalLaborTaskKey, 0, seqNo, "N");
            }
            
            conn.commit();
        }
        catch(Exception e) {
            dbUtil.rollbackQuietly(conn);
            _cat.warn("Batch Create Sp Subproj Info failed! " + allFsList, e);
            throw new ServerException(e);

        }finally {
            dbUtil.closeQuietly(conn);
        }

        return resultKeyMap.values();
    }
    
    
    /**
     * 批次新增研究發展成果
     * 
     * @throws ServerException
     */
    @Override
    public Collection<Integer> batchCreateSpResearchAchievement(User user, ProjectBase projBase, List<FormSetting> allFsList, int achievementType
            ) throws ServerException {
        Map<Integer, Integer> resultKeyMap = new HashMap<Integer, Integer>();
        if (allFsList == null) return resultKeyMap.values();

        List<SpResearchAchievement> childSpRaList = getAllSpResearchAchievementByAchievementType(projBase.getProjObjKey(), achievementType, true);
        int seqNo = childSpRaList.size();
        for (SpResearchAchievement spRa : childSpRaList) 
            if (seqNo < spRa.getSeqNo()) seqNo = spRa.getSeqNo();
        
        Connection conn = null;
        try {
            conn = this.tmDB.getConnection();
            conn.setAutoCommit(false);
            
            for (FormSetting childFs : allFsList) {
                int achievementKey = childFs.getInt("achievementKey", -1);
                if (achievementKey < 0) continue;
                
                int newAchievementKey = this.genSpKey(conn);
                resultKeyMap.put(achievementKey, newAchievementKey);
                
                String[] xdaArray = new String[9];
                for (int i = 0, sizei = xdaArray.length; i < sizei; i++) 
                    xdaArray[i] = childFs.getValue("xda"+i);
                
                seqNo++;
                
                spProjDao.createSpResearchAchievement(conn, projBase.getProjObjKey(), newAchievementKey, user.getUserKey(), 
                        achievementType, seqNo, xdaArray[0], xdaArray[1], xdaArray[2], xdaArray[3], xdaArray[4], xdaArray[5], 
                        xdaArray[6], xdaArray[7], xdaArray[8]);
            }
            
            conn.commit();
        }
        catch(Exception e) {
            dbUtil.rollbackQuietly(conn);
            _cat.warn("Batch Create Sp Research Achievement failed! " + allFsList, e);
            throw new ServerException(e);

        }finally {
            dbUtil.closeQuietly(conn);
        }

        return resultKeyMap.values();
    }

    
    
    /**
     * 將額外信息中的doneMessage和extraDoneMessageList組裝元成一個給客戶端顯示的信息
     */
    @Override
    public String makeExtraDoneMessage(String doneMessage, List<String> extraDoneMessageList) {
        StringBuilder result = new StringBuilder();
        if (doneMessage != null)
            result.append(doneMessage);
        if (extraDoneMessageList != null && extraDoneMessageList.size() > 0) {
            result.append("<br />");
            result.append("<br />");
            for (String extraMessage : extraDoneMessageList) {
                result.append("<div style='color: red;'>");
                result.append(extraMessage);
                result.append("</div>");
            }
        }
        
        return result.toString();
    }
    
    
    /**
     * 查詢人力需求規劃
     * 
     * @throws ServerException
     */
    @Override
    public List<SpManpowerRequirement> findSpManpowerRequirementsByExtraWhere(int projObjKey, String extraWhere
            ) throws ServerException {
        List<SpManpowerRequirement> result = new ArrayList<SpManpowerRequirement>();
        
        Connection conn = null;
        try {
            conn = this.tmDB.getConnection();
            conn.setAutoCommit(true);
            
            result = spProjDao.findSpManpowerRequirementsByExtraWhere(conn, projObjKey, new Literal(extraWhere));
        }
        catch(Exception e) {
            _cat.warn("Find Sp Manpower Requirements By ExtraWhere failed! ", e);
            throw new ServerException(e);
        }
        finally {
            dbUtil.closeQuietly(conn);
        }
        
        return result;
    }
    
    
}

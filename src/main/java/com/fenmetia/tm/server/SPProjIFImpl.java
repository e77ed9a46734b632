package com.fenmetia.tm.server;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.SPProjDaoIF;
import com.fenmetia.tm.data.SPProjectBase;
import com.fenmetia.tm.data.SpManpowerRequirement;
import com.fenmetia.tm.data.SpResearchAchievement;
import com.fenmetia.tm.data.SpSubproject;
import com.fenmetia.tm.data.dao.ModLogDaoIF;
import com.fenmetia.tm.data.dao.ProjectDaoIF;
import com.fenmetia.tm.data.dao.TaskDaoIF;
import com.fenmetia.tm.db.DBUtil;
import com.fenmetia.tm.db.GenKey;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.collections.map.MultiValueMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.app.AppUtil;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.LogUtil;
import com.fenmetia.tm.data.MultiValueTreeMap;
import com.fenmetia.tm.data.ProjBia;
import com.fenmetia.tm.data.ProjVersion;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.SCurveDateAndValue;
import com.fenmetia.tm.data.SCurveTaskData;
import com.fenmetia.tm.data.SPTaskBase;
import com.fenmetia.tm.data.SpAppropriatedProgressReport;
import com.fenmetia.tm.data.SpAttachment;
import com.fenmetia.tm.data.SpBudget;
import com.fenmetia.tm.data.SpBudgetAccumulation;
import com.fenmetia.tm.data.SpBudgetAccumulationPhaseReportBean;
import com.fenmetia.tm.data.SpBudgetExpenditure;
import com.fenmetia.tm.data.SpBudgetSettlement;
import com.fenmetia.tm.data.SpManpowerRequirementChange;
import com.fenmetia.tm.data.SpManpowerRequirementChangePhaseReportBean;
import com.fenmetia.tm.data.SpModLog;
import com.fenmetia.tm.data.SpOwnedCurriculumFund;
import com.fenmetia.tm.data.SpOwnedVendorFund;
import com.fenmetia.tm.data.SpPhaseReport;
import com.fenmetia.tm.data.SpReportAdditionalAttr;
import com.fenmetia.tm.data.SpSubprojectInfo;
import com.fenmetia.tm.data.SpSubprojectInfoPhaseReportBean;
import com.fenmetia.tm.data.SpWorkingProgress;
import com.fenmetia.tm.data.SpWorkingProgressPhaseReportBean;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkPackage;
import com.fenmetia.tm.server.aggregate.AggregateSPBia;
import com.fenmetia.tm.server.file.UploadedFile;
import java.awt.Point;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.TreeMap;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.Strings;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.springframework.stereotype.Service;

/**
 * <pre>
 * 科技计划项目的实现
 * </pre>
 */
@Service
public class SPProjIFImpl implements SPProjIF {
    private static final Logger _cat = LoggerFactory.getLogger(SPProjIFImpl.class);
    @Autowired
    private Application _app = null;
    // dao
    // Services
    @Autowired
    private SPProjDaoIF spProjDao;
    @Autowired
    private ProjectDaoIF projectDao;
    @Autowired
    private TaskDaoIF taskDao;
    @Autowired
    private ModLogDaoIF modLogDao;
    // data source
    @Autowired
    private DataSource tmDB;
    @Autowired
    protected DBUtil dbUtil;
    @Autowired
    private GenKey genKey;

    @Autowired
    private CompanyIF companyIF;
    @Autowired
    private GanttIF ganttIF;
    @Autowired
    private ProjectIF projectIF;
    @Autowired
    private TaskIF taskIF;
    @Autowired
    private TopicIF topicIF;
    /**
     * Spring injects this after construction, replacing the null initializer, so it must not be
     * used from a constructor.
     */
    @Autowired
    private UserIF userIF = null;

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }



    @Override
    public SpManpowerRequirement getSpManpowerRequirement(int manpowerKey) throws ServerException {
        Connection conn = null;
        try {
            conn = tmDB.getConnection();
            // Each read runs on a fresh connection in auto-commit mode. Any SQLException is logged
            // and rethrown wrapped in ServerException, and the connection is closed in every case.
            conn.setAutoCommit(true);
            return spProjDao.loadSpManpowerRequirement(conn, manpowerKey);
        } catch (SQLException e) {
            _cat.warn("Get Sp Manpower Requirement failed! ", e);
            throw new ServerException(e);
        } finally {
            dbUtil.closeQuietly(conn);
        }
    }

    @Override
    public SpSubproject getSpSubproj(int subprojectKey) throws ServerException {
        Connection conn = null;
        try {
            conn = tmDB.getConnection();
            conn.setAutoCommit(true);
            return spProjDao.loadSpSubproject(conn, subprojectKey);
        } catch (SQLException e) {
            _cat.warn("Get Sp Subproj failed! ", e);
            throw new ServerException(e);
        } finally {
            dbUtil.closeQuietly(conn);
        }
    }

    @Override
    public SpResearchAchievement getSpResearchAchievement(int achievementKey) throws ServerException {
        Connection conn = null;
        try {
            conn = tmDB.getConnection();
            conn.setAutoCommit(true);
            return spProjDao.loadSpResearchAchievement(conn, achievementKey);
        } catch (SQLException e) {
            _cat.warn("Get Sp Research Achievement failed! ", e);
            throw new ServerException(e);
        } finally {
            dbUtil.closeQuietly(conn);
        }
    }

    @Override
    public List<SpManpowerRequirement> getAllSpManpowerRequirementByParentKey(int projObjKey, int parentObjKey,
            int version, boolean isShowArchived) throws ServerException {
        List<SpManpowerRequirement> result = new ArrayList<SpManpowerRequirement>();
        Connection conn = null;
        try {
            conn = tmDB.getConnection();
            conn.setAutoCommit(true);
            // Without archived rows, the DAO's by-parent loader is used. Otherwise the same
            // filters go through the extra-where finder.
            if (!isShowArchived) {
                result = spProjDao.loadSpManpowerRequirementsByParentKey(conn, projObjKey, parentObjKey, version);
            } else {
                // With archived rows requested, the same parent and version filters are written
                // out as an extra SQL clause for the finder. The smr alias must match the one in
                // the finder's query. The values are ints formatted with %d, so only digits and a
                // minus sign enter the clause.
                String extraWhere =
                        String.format(" smr.parent_obj_key = %d AND smr.version = %d", parentObjKey, version);
                result = spProjDao.findSpManpowerRequirementsByExtraWhere(conn, projObjKey, new Literal(extraWhere));
            }
        } catch (SQLException e) {
            _cat.warn("Get All Sp Manpower Requirement By ParentKey failed! ", e);
            throw new ServerException(e);
        } finally {
            dbUtil.closeQuietly(conn);
        }
        return result;
    }

    @Override
    public List<SpResearchAchievement> getAllSpResearchAchievementByAchievementType(int projObjKey,
            int achievementType, boolean isShowArchived) throws ServerException {
        List<SpResearchAchievement> result = new ArrayList<SpResearchAchievement>();
        Connection conn = null;
        try {
            conn = tmDB.getConnection();
            conn.setAutoCommit(true);
            // With archived rows requested, the type filter is passed as an extra clause on the
            // sra alias. achievementType is an int formatted with %d.
            if (!isShowArchived) {
                result = spProjDao.loadSpResearchAchievementsByAchievementType(conn, projObjKey, achievementType);
            } else {
                String extraWhere = String.format(" sra.achievement_type = %d", achievementType);
                result = spProjDao.findSpResearchAchievementsByExtraWhere(conn, projObjKey, new Literal(extraWhere));
            }
        } catch (SQLException e) {
            _cat.warn("Get All Sp Research Achievement By Achievement Type failed! ", e);
            throw new ServerException(e);
        } finally {
            dbUtil.closeQuietly(conn);
        }
        return result;
    }

    // 获取项目下所有课题
    @Override
    public List<SpSubproject> getAllSpSubprojByProjKey(int projObjKey, int version, boolean isShowArchived)
            throws ServerException {
        List<SpSubproject> result = new ArrayList<SpSubproject>();
        Connection conn = null;
        try {
            conn = tmDB.getConnection();
            conn.setAutoCommit(true);
            if (!isShowArchived) {
                result = spProjDao.loadSpSubprojectsByProjKey(conn, projObjKey, version);
            } else {
                // With archived rows requested, only the version is added as an extra clause on
                // the ss alias. The project key is passed separately to the finder.
                String extraWhere = String.format(" ss.version = %d", version);
                result = spProjDao.findSpSubprojectsByExtraWhere(conn, projObjKey, new Literal(extraWhere));
            }
        } catch (SQLException e) {
            _cat.warn("Get All Sp Subproj By ProjKey failed! ", e);
            throw new ServerException(e);
        } finally {
            dbUtil.closeQuietly(conn);
        }
        return result;
    }

    @Override
    public List<SpSubproject> getAllSpSubprojByParentKey(int projObjKey, int parentObjKey, int version,
            boolean isShowArchived) throws ServerException {
        List<SpSubproject> result = new ArrayList<SpSubproject>();
        Connection conn = null;
        try {
            conn = tmDB.getConnection();
            conn.setAutoCommit(true);
            if (!isShowArchived) {
                result = spProjDao.loadSpSubprojectsByParentKey(conn, projObjKey, parentObjKey, version);
            } else {
                // Parent key and version are both ints formatted with %d into a clause on the ss
                // alias.
                String extraWhere =
                        String.format(" ss.parent_obj_key = %d AND ss.version = %d", parentObjKey, version);
                result = spProjDao.findSpSubprojectsByExtraWhere(conn, projObjKey, new Literal(extraWhere));
            }
        } catch (SQLException e) {
            _cat.warn("Get All Sp Subproj By ParentKey failed! ", e);
            throw new ServerException(e);
        } finally {
            dbUtil.closeQuietly(conn);
        }
        return result;
    }

    @Override
    public List<SpManpowerRequirement> getAllSpManpowerRequirementByProjKey(int projObjKey, int version,
            boolean isShowArchived) throws ServerException {
        List<SpManpowerRequirement> result = new ArrayList<SpManpowerRequirement>();
        Connection conn = null;
        try {
            conn = tmDB.getConnection();
            conn.setAutoCommit(true);
            if (!isShowArchived) {
                result = spProjDao.loadSpManpowerRequirementsByProjKey(conn, projObjKey, version);
            } else {
                // Only the version is added as an extra clause here. The project key goes to the
                // finder as its own argument.
                String extraWhere = String.format(" smr.version = %d", version);
                result = spProjDao.findSpManpowerRequirementsByExtraWhere(conn, projObjKey, new Literal(extraWhere));
            }
        } catch (SQLException e) {
            _cat.warn("Get All Sp Manpower Requirement By ProjKey failed! ", e);
            throw new ServerException(e);
        } finally {
            dbUtil.closeQuietly(conn);
        }
        return result;
    }

    @Override
    public List<SpManpowerRequirement> getAllFormalSpManpowerRequirementByProjKey(int projObjKey, int version)
            throws ServerException {
        List<SpManpowerRequirement> result = new ArrayList<SpManpowerRequirement>();
        Connection conn = null;
        try {
            conn = tmDB.getConnection();
            conn.setAutoCommit(true);
            // The version type and archived flag are fixed here, so isShowArchived has no
            // counterpart in this method.
            String extraWhere = String.format(
                    " smr.version = %d AND pv.version_type = 'S' AND " + "smr.is_archived_flag = 'N'", version);
            result = spProjDao.findSpManpowerRequirementsByExtraWhere(conn, projObjKey, new Literal(extraWhere));
        } catch (SQLException e) {
            _cat.warn("Get All Sp Manpower Requirement By ProjKey failed! ", e);
            throw new ServerException(e);
        } finally {
            dbUtil.closeQuietly(conn);
        }
        return result;
    }

    @Override
    public List<SpResearchAchievement> getAllSpResearchAchievementByProjKey(int projObjKey, boolean isShowArchived)
            throws ServerException {
        List<SpResearchAchievement> result = new ArrayList<SpResearchAchievement>();
        Connection conn = null;
        try {
            conn = tmDB.getConnection();
            conn.setAutoCommit(true);
            if (!isShowArchived) {
                result = spProjDao.loadSpResearchAchievementsByProjKey(conn, projObjKey);
            } else {
                // No extra clause is given, so unlike the sibling methods this archived branch
                // adds no type or version filter.
                result = spProjDao.findSpResearchAchievementsByExtraWhere(conn, projObjKey, null);
            }
        } catch (SQLException e) {
            _cat.warn("Get All Sp Research Achievement By ProjKey failed! ", e);
            throw new ServerException(e);
        } finally {
            dbUtil.closeQuietly(conn);
        }
        return result;
    }

    @Override
    public List<SpManpowerRequirement> getSpManpowerRequirementsByManpowerKeyList(List<String> manpowerKeyList,
            boolean isShowArchived) {
        List<SpManpowerRequirement> result = new ArrayList<SpManpowerRequirement>();
        if (manpowerKeyList == null) {
            return result;
        }
        // Each key is loaded with its own connection. A key that is not an integer is skipped
        // silently. A key whose load throws ServerException is logged and skipped. The result
        // keeps the input order and can be shorter than the list.
        for (String manpowerKey : manpowerKeyList) {
            try {
                SpManpowerRequirement spMr = this.getSpManpowerRequirement(Integer.parseInt(manpowerKey));
                if (!isShowArchived && spMr.isArchived()) {
                    continue;
                }
                result.add(spMr);
            } catch (NumberFormatException e) {
            } catch (ServerException e) {
                _cat.error("Error occurs while getting SpManpowerRequirements", e);
            }
        }
        return result;
    }

    @Override
    public List<SpSubproject> getSpSubprojsBySubprojectKeyList(List<String> subprojectKeyList, boolean isShowArchived) {
        List<SpSubproject> result = new ArrayList<SpSubproject>();
        if (subprojectKeyList == null) {
            return result;
        }
        // Same per-key rules as getSpManpowerRequirementsByManpowerKeyList: bad or failing keys
        // are dropped, and the order is kept.
        for (String subprojectKey : subprojectKeyList) {
            try {
                SpSubproject spSubProj = this.getSpSubproj(Integer.parseInt(subprojectKey));
                if (!isShowArchived && spSubProj.isArchived()) {
                    continue;
                }
                result.add(spSubProj);
            } catch (NumberFormatException e) {
            } catch (ServerException e) {
                _cat.error("Error occurs while getting SpSubprojects", e);
            }
        }
        return result;
    }

    @Override
    public Map<Integer, SpSubproject> getSpSubprojMapByObjKey(java.util.Collection<SpSubproject> spSubprojList) {
        Map<Integer, SpSubproject> spSubprojObjKeyMap = new HashMap<Integer, SpSubproject>();
        if (spSubprojList == null)
            return spSubprojObjKeyMap;
        // If two items share a subproject key, the later one replaces the earlier.
        for (SpSubproject spSubproj : spSubprojList) {
            spSubprojObjKeyMap.put(spSubproj.getSubprojectKey(), spSubproj);
        }
        return spSubprojObjKeyMap;
    }

    @Override
    public Map<Integer, SpManpowerRequirement> getSpManpowerRequirementMapByObjKey(
            Collection<SpManpowerRequirement> spMrList) {
        Map<Integer, SpManpowerRequirement> spMrObjKeyMap = new HashMap<Integer, SpManpowerRequirement>();
        if (spMrList == null)
            return spMrObjKeyMap;
        // If two items share a manpower key, the later one replaces the earlier.
        for (SpManpowerRequirement spMr : spMrList) {
            spMrObjKeyMap.put(spMr.getManpowerKey(), spMr);
        }
        return spMrObjKeyMap;
    }

    @Override
    public Map<Integer, List<SpManpowerRequirement>> getSpManpowerRequirementMapByParentKey(
            Collection<SpManpowerRequirement> spMrList) {
        // MultiValueMap.put appends to a per-key collection instead of replacing the value, so
        // items with the same parent key are grouped in insertion order. The raw map is returned
        // as the typed Map, so every value is the collection MultiValueMap built. Null elements
        // are skipped, and a null input gives an empty map.
        MultiValueMap spMrParentKeyMap = new MultiValueMap();
        if (spMrList != null) {
            for (SpManpowerRequirement spMr : spMrList) {
                if (spMr == null) {
                    continue;
                }
                spMrParentKeyMap.put(spMr.getParentObjKey(), spMr);
            }
        }
        return spMrParentKeyMap;
    }

    // 在批量模式下 conn = 批量连接。
    @Override
    public void resetSpProjSubprojFlag(Connection conn, Company company, SPProjectBase spProjBase)
            throws ServerException {
        // A null project base is a no-op.
        if (spProjBase == null) {
            return;
        }
        // The wanted state needs both a valuate type of 1 and a true result from
        // hasSpBudgetOfCommissionedLaborIncludeSubcontract. That check is passed null rather than
        // conn, even in batch mode.
        boolean isEnabled =
                (spProjBase.getValuateType() == 1)
                        && this.hasSpBudgetOfCommissionedLaborIncludeSubcontract(null, spProjBase.getProjObjKey(),
                                spProjBase.getProjObjKey(), spProjBase.getVersion());
        // Nothing is written when the stored flag already matches, so repeated calls change
        // nothing.
        if (spProjBase.isSubcontractEnabled() == isEnabled) {
            return;
        }
        // A caller-supplied connection is the batch connection. It is used as is, its auto-commit
        // setting is left alone and it is never closed here. Only a connection this method opens
        // is switched to auto-commit and closed in the finally block.
        boolean isInBatchMode = (conn != null);
        try {
            if (!isInBatchMode) {
                conn = tmDB.getConnection();
                conn.setAutoCommit(true);
            }
            if (isEnabled) {
                spProjDao.enableSpSubproject(conn, spProjBase.getProjObjKey(), spProjBase.getVersion());
            } else {
                spProjDao.disableSpSubproject(conn, spProjBase.getProjObjKey(), spProjBase.getVersion());
            }
        } catch (Exception e) {
            _cat.warn("Reset SpProj Subproj Flag failed!", e);
            throw new ServerException(e);
        } finally {
            if (!isInBatchMode) {
                dbUtil.closeQuietly(conn);
            }
        }
        // The cached project is evicted only after the flag has changed and the update has not
        // thrown; the early returns above leave the cache as it is. company is dereferenced only
        // here, so a null company passes whenever nothing changes.
        projectIF.removeCachedProject(company.getCompanyKey(), spProjBase.getProjObjKey());
    }

    @Override
    public int genSpKey(Connection conn) {
        int spkey = 0;
        // Same connection rule as resetSpProjSubprojFlag: a given connection is neither
        // reconfigured nor closed here.
        boolean isInBatchMode = (conn != null);
        try {
            if (!isInBatchMode) {
                conn = tmDB.getConnection();
                conn.setAutoCommit(true);
            }
            // 得到一个新的key
            spkey = genKey.genKey(conn, "sp_key");
        } catch (Exception e) {
            // Any failure, including failing to get a connection, is logged and 0 is returned
            // instead of an exception. A caller sees the same 0 that spkey starts with.
            _cat.warn("gen Sp Key failed!", e);
            return spkey;
        } finally {
            if (!isInBatchMode) {
                dbUtil.closeQuietly(conn);
            }
        }
        return spkey;
    }
    @Override
    public List<FormSetting> separateBatchUpdateSpManpowerRequirementFormSetting(Company company, User user, FormSetting fs,
            ProjectBase projBase, int version, List<String> extraDoneMessageList) throws ValidationException, ServerException {
        List<FormSetting> allFsList = new ArrayList<>();

        CtuResourceBundle rb = user.getResourceBundle();
        double spProjInvestedMonthTotal = getSpProjInvestedMonthTotal(projBase);
        List<String> manpowerKeyList = CtuUtil.makeTokens(fs.getValue("manpowerKey"), ",");
        List<String> identificationNumbersList = new ArrayList<>();
        for (String manpowerKeyStr : manpowerKeyList) {
            int manpowerKey = -1;
            try {
                manpowerKey = Integer.parseInt(manpowerKeyStr);
            } catch (Exception e) {
            }
            if (manpowerKey < 0)
                continue;
            String batchAttrSuffix = String.format("_%s", manpowerKey);

            FormSetting childFs = new FormSetting();
            ValidationException ve = new ValidationException();

            childFs.put("manpowerKey", String.valueOf(manpowerKey));
            // identification_numbers
            TMServerUtil.separateBatchFormSettingValue(fs, "identification_numbers", batchAttrSuffix, childFs);
            String identificationNumbers = null;
            if (childFs.containsKey("identification_numbers")) {
                identificationNumbers = childFs.getValue("identification_numbers").toUpperCase();
                childFs.put("identification_numbers", identificationNumbers);
            }
            // nationality
            TMServerUtil.separateBatchFormSettingValue(fs, "nationality", batchAttrSuffix, childFs);
            Integer nationality = (childFs.containsKey("nationality") ? childFs.getInt("nationality", 0) : null);
            // gender
            TMServerUtil.separateBatchFormSettingValue(fs, "gender", batchAttrSuffix, childFs);
            Integer gender = (childFs.containsKey("gender") ? childFs.getInt("gender", 0) : null);
            // name
            TMServerUtil.separateBatchFormSettingValue(fs, "name", batchAttrSuffix, childFs);
            String name = (childFs.containsKey("name") ? childFs.getValue("name") : null);
            // education_qualifications
            TMServerUtil.separateBatchFormSettingValue(fs, "education_qualifications", batchAttrSuffix, childFs);
            // graduation_year
            TMServerUtil.separateBatchFormSettingValue(fs, "graduation_year", batchAttrSuffix, childFs);
            BasicValidation.validatePositiveInteger(fs, "graduation_year" + batchAttrSuffix, rb.getString("wm.label.sp_mr_graduation_year"),
                    false, true, ve, true, "msg.validation.no_value", "msg.validation.value_must_be_positive", "msg.validation.value_must_be_int");
            // graduation_month
            TMServerUtil.separateBatchFormSettingValue(fs, "graduation_month", batchAttrSuffix, childFs);
            // experience
            TMServerUtil.separateBatchFormSettingValue(fs, "experience", batchAttrSuffix, childFs);
            // working_seniority
            TMServerUtil.separateBatchFormSettingValue(fs, "working_seniority", batchAttrSuffix, childFs);
            BasicValidation.validateDouble(fs, "working_seniority" + batchAttrSuffix, rb.getString("wm.label.sp_mr_working_seniority"), false, true, ve);
            // official_rank
            TMServerUtil.separateBatchFormSettingValue(fs, "official_rank", batchAttrSuffix, childFs);
            // post
            TMServerUtil.separateBatchFormSettingValue(fs, "post", batchAttrSuffix, childFs);
            // invested_month
            TMServerUtil.separateBatchFormSettingValue(fs, "invested_month", batchAttrSuffix, childFs);
            BasicValidation.validateDouble(fs, "invested_month" + batchAttrSuffix, rb.getString("wm.label.sp_mr_invested_month"), false, true, ve);
            Double investedMonth = (childFs.containsKey("invested_month") ? childFs.getDouble("invested_month", 0.0d, 0.0d, 2) : null);
            // employed_state
            TMServerUtil.separateBatchFormSettingValue(fs, "employed_state", batchAttrSuffix, childFs);
            Integer employedState = (childFs.containsKey("employed_state") ? childFs.getInt("employed_state", 0) : null);
            // note
            TMServerUtil.separateBatchFormSettingValue(fs, "note", batchAttrSuffix, childFs);

            if (identificationNumbers != null && identificationNumbers.length() > 0) {
                if (identificationNumbersList.contains(identificationNumbers) ||
                        findSpManpowerRequirementsByExtraWhere(projBase.getProjObjKey(),
                                String.format(" smr.version = %d AND smr.manpower_key <> %d AND smr.identification_numbers LIKE '%s' AND smr.is_archived_flag = 'N'",
                                        version, manpowerKey, Strings.CS.replace(identificationNumbers, "'", "''")
                                )).size() > 0 ||
                        findSpManpowerRequirementChangesByExtraWhere(projBase.getProjObjKey(),
                                String.format(" smrc.original_manpower_key <> %d AND smrc.identification_numbers LIKE '%s' AND smrc.is_archived_flag = 'N'",
                                        manpowerKey, Strings.CS.replace(identificationNumbers, "'", "''")
                                )).size() > 0
                )
                {
                    ve.addMessage("identification_numbers" + batchAttrSuffix, rb.getString("wm.label.sp_mr_identification_numbers"),
                            false, "msg.validation.data_is_repeat");

                    fs.markLabel("identification_numbers" + batchAttrSuffix);
                }

                if (name != null && extraDoneMessageList != null) {
                    if (findAllSpManpowerRequirementsByExtraWhere(company.getCompanyKey(),
                            String.format(" smr.proj_obj_key <> %d AND smr.version >= (SELECT latest_version FROM project WHERE proj_obj_key = smr.proj_obj_key) AND smr.identification_numbers LIKE '%s' AND smr.name NOT LIKE '%s' AND smr.is_archived_flag = 'N'",
                                    projBase.getProjObjKey(), Strings.CS.replace(identificationNumbers, "'", "''"), Strings.CS.replace(name, "'", "''")
                            )).size() > 0 ||
                            findAllSpManpowerRequirementChangesByExtraWhere(company.getCompanyKey(),
                                    String.format(" smrc.proj_obj_key <> %d AND smrc.identification_numbers LIKE '%s' AND smrc.name NOT LIKE '%s' AND smrc.is_archived_flag = 'N'",
                                            projBase.getProjObjKey(), Strings.CS.replace(identificationNumbers, "'", "''"), Strings.CS.replace(name, "'", "''")
                                    )).size() > 0
                    )
                    {
                        extraDoneMessageList.add(String.format("%s: %s %s", rb.getString("wm.label.sp_mr_identification_numbers"), identificationNumbers,
                                rb.getString("msg.validation.sp_identification_numbers_and_name_not_match")
                        ));
                    }
                }

                identificationNumbersList.add(identificationNumbers);
            }

            if (employedState != null) {
                if (employedState == 1) {
                    if (identificationNumbers != null && nationality != null) {
                        if (nationality == 1)   // nationality = TW
                            BasicValidation.validateTWIdentificationNumbers(fs, "identification_numbers" + batchAttrSuffix,
                                    rb.getString("wm.label.sp_mr_identification_numbers"), false,
                                    gender != null ? String.valueOf(gender) : null,
                                    ve);
                        else
                            BasicValidation.validateEmpty(fs, "identification_numbers" + batchAttrSuffix,
                                    rb.getString("wm.label.sp_mr_identification_numbers"), false, ve);
                    }
                    if (nationality != null)
                        BasicValidation.validateEmpty(fs, "nationality" + batchAttrSuffix, rb.getString("wm.label.sp_mr_nationality"), false, ve);
                    if (gender != null)
                        BasicValidation.validateEmpty(fs, "gender" + batchAttrSuffix, rb.getString("wm.label.sp_mr_gender"), false, ve);
                    if (name != null)
                        BasicValidation.validateEmpty(fs, "name" + batchAttrSuffix, rb.getString("wm.label.sp_mr_name"), false, ve);
                } else if (employedState == 2) {
                    if (childFs.containsKey("official_rank"))
                        BasicValidation.validateEmpty(fs, "official_rank" + batchAttrSuffix, rb.getString("wm.label.sp_mr_official_rank"), false, ve);
                    if (investedMonth != null)
                        BasicValidation.validateEmpty(fs, "invested_month" + batchAttrSuffix, rb.getString("wm.label.sp_mr_invested_month"), false, ve);
                }
            }

            if (extraDoneMessageList != null) {
                if (((investedMonth != null) && (investedMonth > spProjInvestedMonthTotal)) ||
                        !checkSpManpowerRequirementAvailableInvestedMonthTotal(company, projBase, identificationNumbers, manpowerKey, investedMonth, null))
                    extraDoneMessageList.add(String.format("%s: %s %s",
                            rb.getString("wm.label.sp_mr_identification_numbers"),
                            (identificationNumbers != null && identificationNumbers.length() > 0) ? identificationNumbers : rb.getString("msg.warning.not_available"),
                            rb.getString("msg.validation.sp_invested_month_out_of_range")));
            }

            if (ve.hasMessage()) {
                // for Batch Process
                if (fs.containsKey("manpowerExcelRowNum" + batchAttrSuffix)) {
                    ValidationException tmpVe = ve;
                    ve = new ValidationException();
                    ve.addMessageWithArgs("msg.validation.batch_process_excel_data_at_row",
                            fs.getInt("manpowerExcelRowNum" + batchAttrSuffix, 0) + 1);
                    ve.addMessages(tmpVe.getMessages());
                }

                throw ve;
            }
            allFsList.add(childFs);
        }

        return allFsList;
    }

    @Override
    public List<FormSetting> separateBatchUpdateSpManpowerRequirementChangeFormSetting(Company company, User user, FormSetting fs,
            ProjectBase projBase, int currentVersion, List<String> extraDoneMessageList) throws ValidationException, ServerException {
        List<FormSetting> allFsList = new ArrayList<>();

        CtuResourceBundle rb = user.getResourceBundle();
        ValidationException ve = new ValidationException();
        double spProjInvestedMonthTotal = getSpProjInvestedMonthTotal(projBase);
        List<String> manpowerKeyList = CtuUtil.makeTokens(fs.getValue("manpowerKey"), ",");
        List<String> identificationNumbersList = new ArrayList<>();
        for (String manpowerKeyStr : manpowerKeyList) {
            int manpowerKey = -1;
            try {
                manpowerKey = Integer.parseInt(manpowerKeyStr);
            } catch (Exception e) {
            }
            if (manpowerKey < 0)
                continue;
            String batchAttrSuffix = String.format("_%s", manpowerKey);

            FormSetting childFs = new FormSetting();

            childFs.put("manpowerKey", String.valueOf(manpowerKey));
            // identification_numbers
            TMServerUtil.separateBatchFormSettingValue(fs, "identification_numbers", batchAttrSuffix, childFs);
            String identificationNumbers = null;
            if (childFs.containsKey("identification_numbers")) {
                identificationNumbers = childFs.getValue("identification_numbers").toUpperCase();
                childFs.put("identification_numbers", identificationNumbers);
            }
            // nationality
            TMServerUtil.separateBatchFormSettingValue(fs, "nationality", batchAttrSuffix, childFs);
            Integer nationality = (childFs.containsKey("nationality") ? childFs.getInt("nationality", 0) : null);
            // gender
            TMServerUtil.separateBatchFormSettingValue(fs, "gender", batchAttrSuffix, childFs);
            Integer gender = (childFs.containsKey("gender") ? childFs.getInt("gender", 0) : null);
            // name
            TMServerUtil.separateBatchFormSettingValue(fs, "name", batchAttrSuffix, childFs);
            String name = (childFs.containsKey("name") ? childFs.getValue("name") : null);
            // education_qualifications
            TMServerUtil.separateBatchFormSettingValue(fs, "education_qualifications", batchAttrSuffix, childFs);
            // graduation_year
            TMServerUtil.separateBatchFormSettingValue(fs, "graduation_year", batchAttrSuffix, childFs);
            BasicValidation.validatePositiveInteger(fs, "graduation_year" + batchAttrSuffix, rb.getString("wm.label.sp_mr_graduation_year"),
                    false, true, ve, true, "msg.validation.no_value", "msg.validation.value_must_be_positive", "msg.validation.value_must_be_int");
            // graduation_month
            TMServerUtil.separateBatchFormSettingValue(fs, "graduation_month", batchAttrSuffix, childFs);
            // experience
            TMServerUtil.separateBatchFormSettingValue(fs, "experience", batchAttrSuffix, childFs);
            // working_seniority
            TMServerUtil.separateBatchFormSettingValue(fs, "working_seniority", batchAttrSuffix, childFs);
            BasicValidation.validateDouble(fs, "working_seniority" + batchAttrSuffix, rb.getString("wm.label.sp_mr_working_seniority"), false, true, ve);
            // official_rank
            TMServerUtil.separateBatchFormSettingValue(fs, "official_rank", batchAttrSuffix, childFs);
            // post
            TMServerUtil.separateBatchFormSettingValue(fs, "post", batchAttrSuffix, childFs);
            // invested_month
            TMServerUtil.separateBatchFormSettingValue(fs, "invested_month", batchAttrSuffix, childFs);
            BasicValidation.validateDouble(fs, "invested_month" + batchAttrSuffix, rb.getString("wm.label.sp_mr_invested_month"), false, true, ve);
            Double investedMonth = (childFs.containsKey("invested_month") ? childFs.getDouble("invested_month", 0.0d, 0.0d, 2) : null);
            // changed_month
            TMServerUtil.separateBatchFormSettingValue(fs, "changed_month", batchAttrSuffix, childFs);
            BasicValidation.validateDouble(fs, "changed_month" + batchAttrSuffix, rb.getString("wm.label.sp_mrc_changed_month"), false, true, ve);
            Double changedMonth = (childFs.containsKey("changed_month") ? childFs.getDouble("changed_month", 0.0d, 0.0d, 2) : null);
            // changed_reason
            TMServerUtil.separateBatchFormSettingValue(fs, "changed_reason", batchAttrSuffix, childFs);
            Integer changedReason = (childFs.containsKey("changed_reason") ? childFs.getInt("changed_reason", 0) : null);
            // changed_at
            TMServerUtil.separateBatchFormSettingValue(fs, "changed_at", batchAttrSuffix, childFs);
            BasicValidation.validateDate(fs, "changed_at" + batchAttrSuffix, rb.getString("wm.label.sp_mrc_changed_at"), true, false, ve);
            // changed_note
            TMServerUtil.separateBatchFormSettingValue(fs, "changed_note", batchAttrSuffix, childFs);
            // original_manpower_key
            TMServerUtil.separateBatchFormSettingValue(fs, "original_manpower_key", batchAttrSuffix, childFs);
            Integer originalManpowerKey = (childFs.containsKey("original_manpower_key") ? childFs.getInt("original_manpower_key", 0) : null);

            if (identificationNumbers != null && identificationNumbers.length() > 0) {
                if (identificationNumbersList.contains(identificationNumbers) ||
                        findSpManpowerRequirementsByExtraWhere(projBase.getProjObjKey(),
                                String.format(" smr.version = %d AND smr.manpower_key <> %d AND smr.identification_numbers LIKE '%s' AND smr.is_archived_flag = 'N'",
                                        currentVersion, (originalManpowerKey != null ? originalManpowerKey : 0), Strings.CS.replace(identificationNumbers, "'", "''")
                                )).size() > 0 ||
                        findSpManpowerRequirementChangesByExtraWhere(projBase.getProjObjKey(),
                                String.format(" smrc.manpower_key <> %d AND smrc.identification_numbers LIKE '%s' AND smrc.is_archived_flag = 'N'",
                                        manpowerKey, Strings.CS.replace(identificationNumbers, "'", "''")
                                )).size() > 0
                )
                {
                    ve.addMessage("identification_numbers" + batchAttrSuffix, rb.getString("wm.label.sp_mr_identification_numbers"),
                            false, "msg.validation.data_is_repeat");

                    fs.markLabel("identification_numbers" + batchAttrSuffix);
                }

                if (name != null && extraDoneMessageList != null) {
                    if (findAllSpManpowerRequirementsByExtraWhere(company.getCompanyKey(),
                            String.format(" smr.proj_obj_key <> %d AND smr.version >= (SELECT latest_version FROM project WHERE proj_obj_key = smr.proj_obj_key) AND smr.identification_numbers LIKE '%s' AND smr.name NOT LIKE '%s' AND smr.is_archived_flag = 'N'",
                                    projBase.getProjObjKey(), Strings.CS.replace(identificationNumbers, "'", "''"), Strings.CS.replace(name, "'", "''")
                            )).size() > 0 ||
                            findAllSpManpowerRequirementChangesByExtraWhere(company.getCompanyKey(),
                                    String.format(" smrc.proj_obj_key <> %d AND smrc.identification_numbers LIKE '%s' AND smrc.name NOT LIKE '%s' AND smrc.is_archived_flag = 'N'",
                                            projBase.getProjObjKey(), Strings.CS.replace(identificationNumbers, "'", "''"), Strings.CS.replace(name, "'", "''")
                                    )).size() > 0
                    )
                    {
                        extraDoneMessageList.add(String.format("%s: %s %s", rb.getString("wm.label.sp_mr_identification_numbers"), identificationNumbers,
                                rb.getString("msg.validation.sp_identification_numbers_and_name_not_match")
                        ));
                    }
                }

                identificationNumbersList.add(identificationNumbers);
            }

            if (identificationNumbers != null && nationality != null) {
                if (nationality == 1)   // nationality = TW
                    BasicValidation.validateTWIdentificationNumbers(fs, "identification_numbers" + batchAttrSuffix,
                            rb.getString("wm.label.sp_mr_identification_numbers"), false,
                            gender != null ? String.valueOf(gender) : null,
                            ve);
                else
                    BasicValidation.validateEmpty(fs, "identification_numbers" + batchAttrSuffix,
                            rb.getString("wm.label.sp_mr_identification_numbers"), false, ve);
            }
            if (nationality != null)
                BasicValidation.validateEmpty(fs, "nationality" + batchAttrSuffix, rb.getString("wm.label.sp_mr_nationality"), false, ve);
            if (gender != null)
                BasicValidation.validateEmpty(fs, "gender" + batchAttrSuffix, rb.getString("wm.label.sp_mr_gender"), false, ve);
            if (name != null)
                BasicValidation.validateEmpty(fs, "name" + batchAttrSuffix, rb.getString("wm.label.sp_mr_name"), false, ve);

            if (extraDoneMessageList != null) {
                if (((changedMonth != null) && (changedMonth > spProjInvestedMonthTotal)) ||
                        !checkSpManpowerRequirementAvailableInvestedMonthTotal(company, projBase, identificationNumbers, manpowerKey, investedMonth, changedMonth))
                    extraDoneMessageList.add(String.format("%s: %s %s",
                            rb.getString("wm.label.sp_mr_identification_numbers"),
                            (identificationNumbers != null && identificationNumbers.length() > 0) ? identificationNumbers : rb.getString("msg.warning.not_available"),
                            rb.getString("msg.validation.sp_invested_month_out_of_range")));
            }

            if (changedReason != null) {
                if (changedReason == 2 || changedReason == 3)
                    BasicValidation.validateEmpty(fs, "changed_at" + batchAttrSuffix, rb.getString("wm.label.sp_mrc_changed_at"), false, ve);
                if (changedReason == 5)
                    BasicValidation.validateEmpty(fs, "changed_note" + batchAttrSuffix, rb.getString("wm.label.sp_mrc_changed_note"), false, ve);
            }

            if (ve.hasMessage())
                throw ve;

            allFsList.add(childFs);
        }

        return allFsList;
    }

    /**
 * Splits one batch form into a form per subproject or achievement key, validating each as it goes.
 */


	@Override
	public List<FormSetting> separateBatchUpdateSpSubprojFormSetting(User user, FormSetting fs) throws ValidationException, ServerException {
		List<FormSetting> allFsList = new ArrayList<FormSetting>();
		
		CtuResourceBundle rb = user.getResourceBundle();
		
		// Keys that fail to parse or are negative are skipped without any message.
		List<String> subprojectKeyList = CtuUtil.makeTokens(fs.getValue("subprojectKey"), ",");
		for (String subprojectKeyStr : subprojectKeyList) {
			int subprojectKey = -1;
			try {
				subprojectKey = Integer.parseInt(subprojectKeyStr);
			} catch (Exception ex) {
				continue;
			}
			if (subprojectKey < 0) continue;

			// The suffix ties a parent field to one subproject: for key 12 the parent holds
			// "commissioned_fund_12", and the child gets the value under "commissioned_fund".
			// Validation reads the suffixed name from the parent form, not from the child.
			String batchAttrSuffix = String.format("_%s", subprojectKey);
			FormSetting childFs = new FormSetting();
			// A fresh exception per key, so each subproject's messages stand alone.
			ValidationException ve = new ValidationException();
			
			childFs.put("subprojectKey", String.valueOf(subprojectKey));
			
			TMServerUtil.separateBatchFormSettingValue(fs, "original_labor_task_key", batchAttrSuffix, childFs);
			BasicValidation.validateEmpty(fs, "original_labor_task_key" + batchAttrSuffix, rb.getString("wm.label.sp_subproj_original_labor_task_key"), false, ve);	

			TMServerUtil.separateBatchFormSettingValue(fs, "subproject_summary", batchAttrSuffix, childFs);
			BasicValidation.validateEmpty(fs, "subproject_summary" + batchAttrSuffix, rb.getString("wm.label.sp_subproj_subproject_summary"), false, ve);	
			
			TMServerUtil.separateBatchFormSettingValue(fs, "subproject_unit", batchAttrSuffix, childFs);
			
			TMServerUtil.separateBatchFormSettingValue(fs, "commissioned_fund", batchAttrSuffix, childFs);
			BasicValidation.validateDouble(fs, "commissioned_fund" + batchAttrSuffix, rb.getString("wm.label.sp_subproj_commissioned_fund"), false, true, ve);	
			// Null means the field was not sent for this key, which is not the same as a sent
			// zero; the sum checks below depend on that difference.
			Double commissionedFund = (childFs.containsKey("commissioned_fund")) ? childFs.getDouble("commissioned_fund", 0d, 0d, 3) : null;

			TMServerUtil.separateBatchFormSettingValue(fs, "owned_fund", batchAttrSuffix, childFs);
			BasicValidation.validateDouble(fs, "owned_fund" + batchAttrSuffix, rb.getString("wm.label.sp_subproj_owned_fund"), false, true, ve);	
			Double ownedFund = (childFs.containsKey("owned_fund")) ? childFs.getDouble("owned_fund", 0d, 0d, 3) : null;

			TMServerUtil.separateBatchFormSettingValue(fs, "salary_commissioned_fund", batchAttrSuffix, childFs);			
			BasicValidation.validateDouble(fs, "salary_commissioned_fund" + batchAttrSuffix, rb.getString("wm.label.sp_subproj_item_commissioned_fund") + " " + rb.getString("wm.label.sp_subproj_salary_fund"), false, true, ve);	
			Double salaryCommissionedFund = (childFs.containsKey("salary_commissioned_fund")) ? childFs.getDouble("salary_commissioned_fund", 0d, 0d, 3) : null;
			
			TMServerUtil.separateBatchFormSettingValue(fs, "management_commissioned_fund", batchAttrSuffix, childFs);
			BasicValidation.validateDouble(fs, "management_commissioned_fund" + batchAttrSuffix, rb.getString("wm.label.sp_subproj_item_commissioned_fund") + " " + rb.getString("wm.label.sp_subproj_management_fund"), false, true, ve);
			Double managementCommissionedFund = (childFs.containsKey("management_commissioned_fund")) ? childFs.getDouble("management_commissioned_fund", 0d, 0d, 3) : null;
			
			TMServerUtil.separateBatchFormSettingValue(fs, "others_commissioned_fund", batchAttrSuffix, childFs);
			BasicValidation.validateDouble(fs, "others_commissioned_fund" + batchAttrSuffix, rb.getString("wm.label.sp_subproj_item_commissioned_fund") + " " + rb.getString("wm.label.sp_subproj_others_fund"), false, true, ve);
			Double othersCommissionedFund = (childFs.containsKey("others_commissioned_fund")) ? childFs.getDouble("others_commissioned_fund", 0d, 0d, 3) : null;
			
			TMServerUtil.separateBatchFormSettingValue(fs, "business_tax_commissioned_fund", batchAttrSuffix, childFs);
			BasicValidation.validateDouble(fs, "business_tax_commissioned_fund" + batchAttrSuffix, rb.getString("wm.label.sp_subproj_item_commissioned_fund") + " " + rb.getString("wm.label.sp_subproj_business_tax_fund"), false, true, ve);
			Double businessTaxCommissionedFund = (childFs.containsKey("business_tax_commissioned_fund")) ? childFs.getDouble("business_tax_commissioned_fund", 0d, 0d, 3) : null;
			
			TMServerUtil.separateBatchFormSettingValue(fs, "public_commissioned_fund", batchAttrSuffix, childFs);
			BasicValidation.validateDouble(fs, "public_commissioned_fund" + batchAttrSuffix, rb.getString("wm.label.sp_subproj_item_commissioned_fund") + " " + rb.getString("wm.label.sp_subproj_public_fund"), false, true, ve);
			Double publicCommissionedFund = (childFs.containsKey("public_commissioned_fund")) ? childFs.getDouble("public_commissioned_fund", 0d, 0d, 3) : null;
			
			
			TMServerUtil.separateBatchFormSettingValue(fs, "salary_owned_fund", batchAttrSuffix, childFs);
			BasicValidation.validateDouble(fs, "salary_owned_fund" + batchAttrSuffix, rb.getString("wm.label.sp_subproj_item_owned_fund") + " " + rb.getString("wm.label.sp_subproj_salary_fund"), false, true, ve);	
			Double salaryOwnedFund = (childFs.containsKey("salary_owned_fund")) ? childFs.getDouble("salary_owned_fund", 0d, 0d, 3) : null;
			
			TMServerUtil.separateBatchFormSettingValue(fs, "management_owned_fund", batchAttrSuffix, childFs);
			BasicValidation.validateDouble(fs, "management_owned_fund" + batchAttrSuffix, rb.getString("wm.label.sp_subproj_item_owned_fund") + " " + rb.getString("wm.label.sp_subproj_management_fund"), false, true, ve);
			Double managementOwnedFund = (childFs.containsKey("management_owned_fund")) ? childFs.getDouble("management_owned_fund", 0d, 0d, 3) : null;
			
			TMServerUtil.separateBatchFormSettingValue(fs, "others_owned_fund", batchAttrSuffix, childFs);
			BasicValidation.validateDouble(fs, "others_owned_fund" + batchAttrSuffix, rb.getString("wm.label.sp_subproj_item_owned_fund") + " " + rb.getString("wm.label.sp_subproj_others_fund"), false, true, ve);
			Double othersOwnedFund = (childFs.containsKey("others_owned_fund")) ? childFs.getDouble("others_owned_fund", 0d, 0d, 3) : null;
			
			TMServerUtil.separateBatchFormSettingValue(fs, "business_tax_owned_fund", batchAttrSuffix, childFs);
			BasicValidation.validateDouble(fs, "business_tax_owned_fund" + batchAttrSuffix, rb.getString("wm.label.sp_subproj_item_owned_fund") + " " + rb.getString("wm.label.sp_subproj_business_tax_fund"), false, true, ve);
			Double businessTaxOwnedFund = (childFs.containsKey("business_tax_owned_fund")) ? childFs.getDouble("business_tax_owned_fund", 0d, 0d, 3) : null;
			
			TMServerUtil.separateBatchFormSettingValue(fs, "public_owned_fund", batchAttrSuffix, childFs);
			BasicValidation.validateDouble(fs, "public_owned_fund" + batchAttrSuffix, rb.getString("wm.label.sp_subproj_item_owned_fund") + " " + rb.getString("wm.label.sp_subproj_public_fund"), false, true, ve);
			Double publicOwnedFund = (childFs.containsKey("public_owned_fund")) ? childFs.getDouble("public_owned_fund", 0d, 0d, 3) : null;
			
			TMServerUtil.separateBatchFormSettingValue(fs, "note", batchAttrSuffix, childFs);
			
			
			// The total is checked or filled in only when all five commissioned parts were sent.
			// Example: 100 + 20 + 5 + 3 + 2 = 130. A sent commissioned_fund must equal 130
			// exactly; if none was sent, the child gets "130.0".
			if (salaryCommissionedFund != null && managementCommissionedFund != null && othersCommissionedFund != null && businessTaxCommissionedFund != null && publicCommissionedFund != null) {
				//檢查金額
				double commissionedFundTotal = CtuUtil.countDoubleAdd(salaryCommissionedFund, managementCommissionedFund, othersCommissionedFund, businessTaxCommissionedFund, publicCommissionedFund);
				if (commissionedFund != null) {
					// This is an exact double comparison, so the sent value must match the
					// computed sum with no tolerance.
					if (commissionedFundTotal != commissionedFund) {
						ve.addMessage("commissioned_fund" + batchAttrSuffix, rb.getString("wm.label.sp_subproj_commissioned_fund"), false, "msg.validation.sp_subproj_commissioned_fund_not_match");
						
						// The mark goes on the parent form under the suffixed name, so it flags
						// the row the user submitted.
						fs.markLabel("commissioned_fund" + batchAttrSuffix);					
					}
				} else {
					childFs.put("commissioned_fund", String.valueOf(commissionedFundTotal));
				}
			}
			
			// Same rule as for the commissioned parts, applied to the five owned parts.
			if (salaryOwnedFund != null && managementOwnedFund != null && othersOwnedFund != null && businessTaxOwnedFund != null && publicOwnedFund != null) {
				//檢查金額
				double ownedFundTotal = CtuUtil.countDoubleAdd(salaryOwnedFund, managementOwnedFund, othersOwnedFund, businessTaxOwnedFund, publicOwnedFund);
				if (ownedFund != null) {
					if (ownedFundTotal != ownedFund) {
						ve.addMessage("owned_fund" + batchAttrSuffix, rb.getString("wm.label.sp_subproj_owned_fund"), false, "msg.validation.sp_subproj_owned_fund_not_match");
					
						fs.markLabel("owned_fund" + batchAttrSuffix);
					}
				} else {
					childFs.put("owned_fund", String.valueOf(ownedFundTotal));
				}
			}
			
			// The first subproject with errors throws, so the caller never sees any of the
			// children already collected.
			if (ve.hasMessage()) {
				// For batches built from a spreadsheet, a row message goes first and the field
				// messages follow. Example: a stored row number of 4 is reported as 5.
				if (fs.containsKey("subprojectExcelRowNum" + batchAttrSuffix)) {
					ValidationException tmpVe = ve;
					ve = new ValidationException();
					ve.addMessageWithArgs("msg.validation.batch_process_excel_data_at_row", fs.getInt("subprojectExcelRowNum" + batchAttrSuffix, 0) + 1);
					ve.addMessages(tmpVe.getMessages());
				}
				throw ve;
			}
			
			
			allFsList.add(childFs);
		}

		return allFsList;
	}

	@Override
	public List<FormSetting> separateBatchUpdateSpSubprojInfoFormSetting(User user, FormSetting fs) throws ValidationException, ServerException {
		List<FormSetting> allFsList = new ArrayList<FormSetting>();
	
		CtuResourceBundle rb = user.getResourceBundle();
		// This exception is shared by every key in the loop, but it is thrown as soon as it holds
		// a message, so only one key's messages ever reach the caller.
		ValidationException ve = new ValidationException();
		
		List<String> subprojectKeyList = CtuUtil.makeTokens(fs.getValue("subprojectKey"), ",");
		for (String subprojectKeyStr : subprojectKeyList) {
			int subprojectKey = -1;
			try {
				subprojectKey = Integer.parseInt(subprojectKeyStr);
			} catch (Exception ex) {
				continue;
			}
			if (subprojectKey < 0) continue;
			
			String batchAttrSuffix = String.format("_%s", subprojectKey);
			FormSetting childFs = new FormSetting();
			
			childFs.put("subprojectKey", String.valueOf(subprojectKey));

			TMServerUtil.separateBatchFormSettingValue(fs, "original_labor_task_key", batchAttrSuffix, childFs);
			BasicValidation.validateEmpty(fs, "original_labor_task_key" + batchAttrSuffix, rb.getString("wm.label.sp_subproj_info_original_labor_task_key"), false, ve);	

			TMServerUtil.separateBatchFormSettingValue(fs, "plan_subproject_summary", batchAttrSuffix, childFs);
			BasicValidation.validateEmpty(fs, "plan_subproject_summary" + batchAttrSuffix, rb.getString("wm.label.sp_subproj_info_plan_subproject_summary"), false, ve);	
			
			TMServerUtil.separateBatchFormSettingValue(fs, "actual_subproject_summary", batchAttrSuffix, childFs);
			BasicValidation.validateEmpty(fs, "actual_subproject_summary" + batchAttrSuffix, rb.getString("wm.label.sp_subproj_info_actual_subproject_summary"), false, ve);	
			
			TMServerUtil.separateBatchFormSettingValue(fs, "status", batchAttrSuffix, childFs);
			// Null means no status was sent, and then none of the status-dependent checks below
			// run.
			Integer status = (childFs.containsKey("status")) ? childFs.getInt("status", 0) : null;

			TMServerUtil.separateBatchFormSettingValue(fs, "verified_finish_season", batchAttrSuffix, childFs);
			BasicValidation.validateInteger(fs, "verified_finish_season" + batchAttrSuffix, rb.getString("wm.label.sp_subproj_info_verified_finish_season"), false, true, ve);
			
			TMServerUtil.separateBatchFormSettingValue(fs, "plan_subcontract_unit", batchAttrSuffix, childFs);

			TMServerUtil.separateBatchFormSettingValue(fs, "subproject_budget", batchAttrSuffix, childFs);
			BasicValidation.validateDouble(fs, "subproject_budget" + batchAttrSuffix, rb.getString("wm.label.sp_subproj_info_subproject_budget"), false, true, ve);

			TMServerUtil.separateBatchFormSettingValue(fs, "actual_subcontract_unit", batchAttrSuffix, childFs);
			
			TMServerUtil.separateBatchFormSettingValue(fs, "contract_commissioned_fund", batchAttrSuffix, childFs);
			BasicValidation.validateDouble(fs, "contract_commissioned_fund" + batchAttrSuffix, rb.getString("wm.label.sp_subproj_info_contract_commissioned_fund"), false, true, ve);
			Double contractCommissionedFund = (childFs.containsKey("contract_commissioned_fund")) ? childFs.getDouble("contract_commissioned_fund", 0d, 0d, 3) : null;
			
			TMServerUtil.separateBatchFormSettingValue(fs, "contract_owned_fund", batchAttrSuffix, childFs);
			BasicValidation.validateDouble(fs, "contract_owned_fund" + batchAttrSuffix, rb.getString("wm.label.sp_subproj_info_contract_owned_fund"), false, true, ve);
			Double contractOwnedFund = (childFs.containsKey("contract_owned_fund")) ? childFs.getDouble("contract_owned_fund", 0d, 0d, 3) : null;
			
			TMServerUtil.separateBatchFormSettingValue(fs, "note", batchAttrSuffix, childFs);
			
			TMServerUtil.separateBatchFormSettingValue(fs, "original_subproject_key", batchAttrSuffix, childFs);
			
			// Status 2 makes some fields required, but only those this key actually sent.
			if (status != null && status == 2) {
				if (childFs.containsKey("verified_finish_season"))
					BasicValidation.validateEmpty(fs, "verified_finish_season" + batchAttrSuffix, rb.getString("wm.label.sp_subproj_info_verified_finish_season"), false, ve);
				
				if (childFs.containsKey("actual_subcontract_unit"))
					BasicValidation.validateEmpty(fs, "actual_subcontract_unit" + batchAttrSuffix, rb.getString("wm.label.sp_subproj_info_actual_subcontract_unit"), false, ve);
				
				// The contract amounts must be filled only when both were sent for this key.
				if (contractCommissionedFund != null && contractOwnedFund != null) { //兩項金額皆有收到資料
					BasicValidation.validateEmpty(fs, "contract_commissioned_fund" + batchAttrSuffix, rb.getString("wm.label.sp_subproj_info_contract_commissioned_fund"), false, ve);
					
					BasicValidation.validateEmpty(fs, "contract_owned_fund" + batchAttrSuffix, rb.getString("wm.label.sp_subproj_info_contract_owned_fund"), false, ve);
				}
			}
			
			if (ve.hasMessage()) {
				throw ve;
			}
			
			allFsList.add(childFs);			
		}

		
		
		return allFsList;
	}

	@Override
	public List<FormSetting> separateBatchUpdateSpResearchAchievementFormSetting(User user, FormSetting fs, int achievementType) throws ValidationException, ServerException {
		List<FormSetting> allFsList = new ArrayList<FormSetting>();
	
		CtuResourceBundle rb = user.getResourceBundle();
		ValidationException ve = new ValidationException();
		
		// achievementType indexes both tables, so a value outside their range throws
		// ArrayIndexOutOfBoundsException. Both rows are read in parallel by field position, so the
		// requirement row must be at least as long as the type row.
		Integer[] childSpRaTypeArray = AppConstants.SP_RESEARCH_ACHIEVEMENT_TYPE[achievementType];
		Boolean[] childSpRaTypeRequirementArray = AppConstants.SP_RESEARCH_ACHIEVEMENT_TYPE_REQUIREMENT[achievementType];
		
		List<String> achievementKeyList = CtuUtil.makeTokens(fs.getValue("achievementKey"), ",");
		for (String achievementKeyStr : achievementKeyList) {
			int achievementKey = -1;
			try {
				achievementKey = Integer.parseInt(achievementKeyStr);
			} catch (Exception ex) {
				continue;
			}
			if (achievementKey < 0) continue;

			String batchAttrSuffix = String.format("_%s", achievementKey);
			FormSetting childFs = new FormSetting();
			
			childFs.put("achievementKey", String.valueOf(achievementKey));
			
			for (int i=0; i<childSpRaTypeArray.length; i++) {
				int childSpRaType = childSpRaTypeArray[i];

				
				// Fields are named by position. Example: position 2 for achievement key 7 is read
				// from "xda2_7", and its label key is "wm.label.sp_ra_<achievementType>_2".
				TMServerUtil.separateBatchFormSettingValue(fs, "xda" + i, batchAttrSuffix, childFs);
				// A null entry in the requirement row throws NullPointerException when unboxed.
				if (childSpRaTypeRequirementArray[i])
					BasicValidation.validateEmpty(fs, "xda" + i + batchAttrSuffix, rb.getString(String.format("wm.label.sp_ra_%s_%s", achievementType, i)), false, ve);	

				
				// The type code picks the format check: 1 integer, 11 long, 8 double, 3 date. Any
				// other code gets no format check.
				switch (childSpRaType) {
					case 1:
						BasicValidation.validateInteger(fs, "xda" + i + batchAttrSuffix, rb.getString(String.format("wm.label.sp_ra_%s_%s", achievementType, i)), false, true, ve);	
						break;
					case 11:
						BasicValidation.validateLong(fs, "xda" + i + batchAttrSuffix, rb.getString(String.format("wm.label.sp_ra_%s_%s", achievementType, i)), false, true, ve);	
						break;						
					case 8:
						BasicValidation.validateDouble(fs, "xda" + i + batchAttrSuffix, rb.getString(String.format("wm.label.sp_ra_%s_%s", achievementType, i)), false, true, ve);	
						break;	
					case 3:
						BasicValidation.validateDate(fs, "xda" + i + batchAttrSuffix, rb.getString(String.format("wm.label.sp_ra_%s_%s", achievementType, i)), true, false, ve);	
						break;								
					default:
						break;
				}				
			}
			
			if (ve.hasMessage()) {
				throw ve;
			}
			
			allFsList.add(childFs);

		}
		
		return allFsList;
	}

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
	@Override
	public List<SpManpowerRequirement> findAllSpManpowerRequirementsByExtraWhere(int companyKey, String extraWhere) throws ServerException {
		List<SpManpowerRequirement> result = new ArrayList<SpManpowerRequirement> ();
		Connection conn = null;
		try {
			conn = tmDB.getConnection();
			conn.setAutoCommit(true);
			result = spProjDao.findAllSpManpowerRequirementsByExtraWhere(conn,companyKey, new Literal(extraWhere));
		} catch (Exception e) {
			_cat.warn("Find All Sp Manpower Requirements By ExtraWhere failed! ", e);
			throw new ServerException(e);
		} finally {
			dbUtil.closeQuietly(conn);
		}
		return result;
	}
	@Override
	public Collection<Integer> batchUpdateSpManpowerRequirement(Company company, User user, List<FormSetting> allFsList) throws ServerException {
		Map<Integer, SpManpowerRequirement> oldSpMrMap = new HashMap<Integer, SpManpowerRequirement>();
		if(allFsList == null) return oldSpMrMap.keySet();
		for(FormSetting childFs: allFsList) {
			int manpowerKey = childFs.getInt("manpowerKey", -1);
			SpManpowerRequirement oldSpMr = null;
			if(manpowerKey >= 0 && (oldSpMr = this.getSpManpowerRequirement(manpowerKey)) != null) {
				oldSpMrMap.put(manpowerKey, oldSpMr);
			}
		}
		Connection conn = null;
		try {
			conn = tmDB.getConnection();
			conn.setAutoCommit(false);
			for(FormSetting childFs: allFsList) {
				int manpowerKey = childFs.getInt("manpowerKey", -1);
				SpManpowerRequirement oldSpMr = null;
				if(manpowerKey >= 0 && (oldSpMr = oldSpMrMap.get(manpowerKey)) != null) {
					String identificationNumbers = childFs.getValue("identification_numbers", oldSpMr.getIdentificationNumbers());
					int nationality = childFs.getInt("nationality", 0, oldSpMr.getNationality());
					int gender = childFs.getInt("gender", 0, oldSpMr.getGender());
					String name = childFs.getValue("name", oldSpMr.getName());
					int educationQualifications = childFs.getInt("education_qualifications", 0, oldSpMr.getEducationQualifications());
					int graduationYear = childFs.getInt("graduation_year", -99999, oldSpMr.getGraduationYear());
					int graduationMonth = childFs.getInt("graduation_month", 0, oldSpMr.getGraduationMonth());
					String experience = childFs.getValue("experience", oldSpMr.getExperience());
					double workingSeniority = childFs.getDouble("working_seniority", -99999.0, oldSpMr.getWorkingSeniority(), 1);
					int officialRank = childFs.getInt("official_rank", 0, oldSpMr.getOfficialRank());
					String post = childFs.getValue("post", oldSpMr.getPost());
					double investedMonth = childFs.getDouble("invested_month", -99999.0, oldSpMr.getInvestedMonth(), 2);
					int employedState = childFs.getInt("employed_state", 0, oldSpMr.getEmployedState());
					String note = childFs.getValue("note", oldSpMr.getNote());
					spProjDao.updateSpManpowerRequirement(conn, manpowerKey, identificationNumbers, nationality, gender, name, educationQualifications, graduationYear, graduationMonth, experience, workingSeniority, officialRank, post, investedMonth, employedState, note);
				}
			}
			conn.commit();
		} catch (Exception e) {
			dbUtil.rollbackQuietly(conn);
			_cat.warn("Batch Update Sp Manpower Requirement failed! " + allFsList, e);
			throw new ServerException(e);
		} finally {
			dbUtil.closeQuietly(conn);
		}
		for(FormSetting childFs: allFsList) {
			int manpowerKey = childFs.getInt("manpowerKey", -1);
			SpManpowerRequirement oldSpMr = null;
			if(manpowerKey >= 0 && (oldSpMr = oldSpMrMap.get(manpowerKey)) != null) {
				SpManpowerRequirement newSpMr = this.getSpManpowerRequirement(manpowerKey);
				this.makeSpManpowerRequirementModLogs(company, user, oldSpMr, newSpMr);
			}
		}
		return oldSpMrMap.keySet();
	}
	@Override
	public Collection<Integer> batchUpdateSpManpowerRequirementChange(Company company, User user, List<FormSetting> allFsList) throws ServerException {
		Map<Integer, SpManpowerRequirementChange> oldSpMrcMap = new HashMap<Integer, SpManpowerRequirementChange>();
		if(allFsList == null) return oldSpMrcMap.keySet();
		for(FormSetting childFs: allFsList) {
			int manpowerKey = childFs.getInt("manpowerKey", -1);
			SpManpowerRequirementChange oldSpMrc = null;
			if(manpowerKey >= 0 && (oldSpMrc = this.getSpManpowerRequirementChange(manpowerKey)) != null) {
				oldSpMrcMap.put(manpowerKey, oldSpMrc);
			}
		}
		Connection conn = null;
		try {
			conn = tmDB.getConnection();
			conn.setAutoCommit(false);
			for(FormSetting childFs: allFsList) {
				int manpowerKey = childFs.getInt("manpowerKey", -1);
				SpManpowerRequirementChange oldSpMrc = null;
				if(manpowerKey >= 0 && (oldSpMrc = oldSpMrcMap.get(manpowerKey)) != null) {
					String identificationNumbers = childFs.getValue("identification_numbers", oldSpMrc.getIdentificationNumbers());
					int nationality = childFs.getInt("nationality", 0, oldSpMrc.getNationality());
					int gender = childFs.getInt("gender", 0, oldSpMrc.getGender());
					String name = childFs.getValue("name", oldSpMrc.getName());
					int educationQualifications = childFs.getInt("education_qualifications", 0, oldSpMrc.getEducationQualifications());
					int graduationYear = childFs.getInt("graduation_year", -99999, oldSpMrc.getGraduationYear());
					int graduationMonth = childFs.getInt("graduation_month", 0, oldSpMrc.getGraduationMonth());
					String experience = childFs.getValue("experience", oldSpMrc.getExperience());
					double workingSeniority = childFs.getDouble("working_seniority", -99999.0, oldSpMrc.getWorkingSeniority(), 1);
					int officialRank = childFs.getInt("official_rank", 0, oldSpMrc.getOfficialRank());
					String post = childFs.getValue("post", oldSpMrc.getPost());
					double investedMonth = childFs.getDouble("invested_month", -99999.0, oldSpMrc.getInvestedMonth(), 2);
					double changedMonth = childFs.getDouble("changed_month", -99999.0, oldSpMrc.getChangedMonth(), 2);
					int changedReason = childFs.getInt("changed_reason", 0, oldSpMrc.getChangedReason());
					int changedAt = childFs.getCtuDateValue("changed_at", 0, oldSpMrc.getChangedAt());
					String changedNote = childFs.getValue("changed_note", oldSpMrc.getChangedNote());
					spProjDao.updateSpManpowerRequirementChange(conn, manpowerKey, identificationNumbers, nationality, gender, name, educationQualifications, graduationYear, graduationMonth, experience, workingSeniority, officialRank, post, investedMonth, oldSpMrc.getEmployedState(), changedMonth, changedReason, changedAt, changedNote);
				}
			}
			conn.commit();
		} catch (Exception e) {
			dbUtil.rollbackQuietly(conn);
			_cat.warn("Batch Update Sp Manpower Requirement Change failed! " + allFsList, e);
			throw new ServerException(e);
		} finally {
			dbUtil.closeQuietly(conn);
		}
		for(FormSetting childFs: allFsList) {
			int manpowerKey = childFs.getInt("manpowerKey", -1);
			SpManpowerRequirementChange oldSpMrc = null;
			if(manpowerKey >= 0 && (oldSpMrc = oldSpMrcMap.get(manpowerKey)) != null) {
				SpManpowerRequirementChange newSpMrc = this.getSpManpowerRequirementChange(manpowerKey);
				this.makeSpManpowerRequirementChangeModLogs(company, user, oldSpMrc, newSpMrc);
			}
		}
		return oldSpMrcMap.keySet();
	}
	@Override
	public Collection<Integer> batchUpdateSpSubproj(Company company, User user, Project proj, int version, List<FormSetting> allFsList) throws ServerException {
		Map<Integer, SpSubproject> oldSpSubprojMap = new HashMap<Integer, SpSubproject>();
		SPProjectBase spProjBase = this.computeSPProjectBase(proj.getProjBase(), version);
		if(allFsList == null) return oldSpSubprojMap.keySet();
		for(FormSetting childFs: allFsList) {
			int subprojectKey = childFs.getInt("subprojectKey", -1);
			SpSubproject oldSpSubproj = null;
			if(subprojectKey >= 0 && (oldSpSubproj = this.getSpSubproj(subprojectKey)) != null) {
				oldSpSubprojMap.put(subprojectKey, oldSpSubproj);
			}
		}
		Connection conn = null;
		try {
			conn = tmDB.getConnection();
			conn.setAutoCommit(false);
			for(FormSetting childFs: allFsList) {
				int subprojectKey = childFs.getInt("subprojectKey", -1);
				SpSubproject oldSpSubproj = null;
				if(subprojectKey >= 0 && (oldSpSubproj = oldSpSubprojMap.get(subprojectKey)) != null) {
					int originalLaborTaskKey = childFs.getInt("original_labor_task_key", oldSpSubproj.getOriginalLaborTaskKey());
					String subprojectSummary = childFs.getValue("subproject_summary", oldSpSubproj.getSubprojectSummary());
					String subprojectUnit = childFs.getValue("subproject_unit", oldSpSubproj.getSubprojectUnit());
					String note = childFs.getValue("note", oldSpSubproj.getNote());
					double commissionedFund = childFs.getDouble("commissioned_fund", -99999.0, oldSpSubproj.getCommissionedFund(), 3);
					double ownedFund = childFs.getDouble("owned_fund", -99999.0, oldSpSubproj.getOwnedFund(), 3);
					double salaryCommissionedFund = childFs.getDouble("salary_commissioned_fund", -99999.0, oldSpSubproj.getSalaryCommissionedFund(), 3);
					double salaryOwnedFund = childFs.getDouble("salary_owned_fund", -99999.0, oldSpSubproj.getSalaryOwnedFund(), 3);
					double managementCommissionedFund = childFs.getDouble("management_commissioned_fund", -99999.0, oldSpSubproj.getManagementCommissionedFund(), 3);
					double managementOwnedFund = childFs.getDouble("management_owned_fund", -99999.0, oldSpSubproj.getManagementOwnedFund(), 3);
					double othersCommissionedFund = childFs.getDouble("others_commissioned_fund", -99999.0, oldSpSubproj.getOthersCommissionedFund(), 3);
					double othersOwnedFund = childFs.getDouble("others_owned_fund", -99999.0, oldSpSubproj.getOthersOwnedFund(), 3);
					double businessTaxCommissionedFund = childFs.getDouble("business_tax_commissioned_fund", -99999.0, oldSpSubproj.getBusinessTaxCommissionedFund(), 3);
					double businessTaxOwnedFund = childFs.getDouble("business_tax_owned_fund", -99999.0, oldSpSubproj.getBusinessTaxOwnedFund(), 3);
					double publicCommissionedFund = childFs.getDouble("public_commissioned_fund", -99999.0, oldSpSubproj.getPublicCommissionedFund(), 3);
					double publicOwnedFund = childFs.getDouble("public_owned_fund", -99999.0, oldSpSubproj.getPublicOwnedFund(), 3);
					spProjDao.updateSpSubproject(conn,subprojectKey, subprojectSummary, subprojectUnit, note, commissionedFund, ownedFund, salaryCommissionedFund, salaryOwnedFund, managementCommissionedFund, managementOwnedFund, othersCommissionedFund, othersOwnedFund, businessTaxCommissionedFund, businessTaxOwnedFund, publicCommissionedFund, publicOwnedFund, originalLaborTaskKey);
				}
			}
			conn.commit();
		} catch (Exception e) {
			dbUtil.rollbackQuietly(conn);
			_cat.warn("Batch Update Sp Subproj failed!"+ allFsList, e);
			throw new ServerException(e);
		} finally {
			dbUtil.closeQuietly(conn);
		}
		Set<Integer> effectOriginalLaborTaskKeyList = new HashSet<>();
		for(FormSetting childFs: allFsList) {
			int subprojectKey = childFs.getInt("subprojectKey", -1);
			SpSubproject oldSpSubproj = null;
			if(subprojectKey >= 0 && (oldSpSubproj = oldSpSubprojMap.get(subprojectKey)) != null) {
				SpSubproject newSpSubproj = this.getSpSubproj(subprojectKey);
				effectOriginalLaborTaskKeyList.add( oldSpSubproj.getOriginalLaborTaskKey());
				effectOriginalLaborTaskKeyList.add( newSpSubproj.getOriginalLaborTaskKey());
				this.makeSpSubprojModLogs(company, user, proj, oldSpSubproj, newSpSubproj);
			}
		}
		synchronizeSpSubprojToSpBudget(company, user, spProjBase, effectOriginalLaborTaskKeyList);
		return oldSpSubprojMap.keySet();
	}
	@Override
	public void synchronizeSpSubprojToSpBudget(Company company, User user, SPProjectBase spProjBase, Collection<Integer> effectOriginalLaborTaskKeyList) throws ServerException {
		// Recalculate the budget of every affected labor task other than the project root, then roll up the root budgets
		for (Integer effectOriginalLaborTaskKey : effectOriginalLaborTaskKeyList) {
			if (effectOriginalLaborTaskKey.intValue() > 0 && effectOriginalLaborTaskKey.intValue() != spProjBase.getProjObjKey()) {
				reCalcBudget_calcBudgetIncludeSubcontract(company.getCompanyKey(), spProjBase.getProjObjKey(), spProjBase.getVersion(), effectOriginalLaborTaskKey, true);
			}
		}
		this.aggregateRootSpBudgets(company, user, spProjBase);
	}
	@Override
	public Collection<Integer> batchUpdateSpSubprojInfo(Company company, User user, Project spPhaseReportProj, List<FormSetting> allFsList) throws ServerException {
		Map<Integer, SpSubprojectInfo> oldSpSubprojInfoMap = new HashMap<Integer, SpSubprojectInfo>();
		if(allFsList == null) return oldSpSubprojInfoMap.keySet();
		for(FormSetting childFs: allFsList) {
			int subprojectKey = childFs.getInt("subprojectKey", -1);
			SpSubprojectInfo oldSpSubprojInfo = null;
			if(subprojectKey >= 0 && (oldSpSubprojInfo = this.getSpSubprojInfo(subprojectKey)) != null) {
				oldSpSubprojInfoMap.put(subprojectKey, oldSpSubprojInfo);
			}
		}
		Connection conn = null;
		try {
			conn = tmDB.getConnection();
			conn.setAutoCommit(false);
			for(FormSetting childFs: allFsList) {
				int subprojectKey = childFs.getInt("subprojectKey", -1);
				SpSubprojectInfo oldSpSubprojInfo = null;
				if(subprojectKey >= 0 && (oldSpSubprojInfo = oldSpSubprojInfoMap.get(subprojectKey)) != null) {
					int originalLaborTaskKey = childFs.getInt("original_labor_task_key", oldSpSubprojInfo.getOriginalLaborTaskKey());
					String planSubprojectSummary = childFs.getValue("plan_subproject_summary", oldSpSubprojInfo.getPlanSubprojectSummary());
					String actualSubprojectSummary = childFs.getValue("actual_subproject_summary", oldSpSubprojInfo.getActualSubprojectSummary());
					int status = childFs.getInt("status", 0, oldSpSubprojInfo.getStatus());
					int verifiedFinishSeason = childFs.getInt("verified_finish_season", -99999, oldSpSubprojInfo.getVerifiedFinishSeason());
					String planSubcontractUnit = childFs.getValue("plan_subcontract_unit", oldSpSubprojInfo.getPlanSubcontractUnit());
					String actualSubcontractUnit = childFs.getValue("actual_subcontract_unit", oldSpSubprojInfo.getActualSubcontractUnit());
					double subprojectBudget = childFs.getDouble("subproject_budget", -99999.0, oldSpSubprojInfo.getSubprojectBudget(), 3);
					double contractCommissionedFund = childFs.getDouble("contract_commissioned_fund", -99999.0, oldSpSubprojInfo.getContractCommissionedFund(), 3);
					double contractOwnedFund = childFs.getDouble("contract_owned_fund", -99999.0, oldSpSubprojInfo.getContractOwnedFund(), 3);
					String note = childFs.getValue("note", oldSpSubprojInfo.getNote());
					Double contractFundSum = CtuUtil.countDoubleAdd(this.getSpDoubleValue(contractCommissionedFund, null), this.getSpDoubleValue(contractOwnedFund, null));
					spProjDao.updateSpSubprojectInfo(conn, subprojectKey, planSubprojectSummary, actualSubprojectSummary, status, verifiedFinishSeason, planSubcontractUnit, actualSubcontractUnit, subprojectBudget, contractCommissionedFund, contractOwnedFund, this.getSpDoubleValue(contractFundSum), note, originalLaborTaskKey);
				}
			}
			conn.commit();
		} catch (Exception e) {
			dbUtil.rollbackQuietly(conn);
			_cat.warn("Batch Update Sp Subproj Info failed! " + allFsList, e);
			throw new ServerException(e);
		} finally {
			dbUtil.closeQuietly(conn);
		}
		for(FormSetting childFs: allFsList) {
			int subprojectKey = childFs.getInt("subprojectKey", -1);
			SpSubprojectInfo oldSpSubprojInfo = null;
			if(subprojectKey >= 0 && (oldSpSubprojInfo = oldSpSubprojInfoMap.get(subprojectKey)) != null) {
				SpSubprojectInfo newSpSubprojInfo = this.getSpSubprojInfo(subprojectKey);
				this.makeSpSubprojInfoModLogs(company, user, spPhaseReportProj, oldSpSubprojInfo, newSpSubprojInfo);
			}
		}
		return oldSpSubprojInfoMap.keySet();
	}
	@Override
	public Collection<Integer> batchUpdateSpResearchAchievement(Company company, User user, List<FormSetting> allFsList, int achievementType) throws ServerException {
		Map<Integer, SpResearchAchievement> oldSpRaMap = new HashMap<Integer, SpResearchAchievement>();
		if(allFsList == null) return oldSpRaMap.keySet();
		for(FormSetting childFs: allFsList) {
			int achievementKey = childFs.getInt("achievementKey", -1);
			SpResearchAchievement oldSpRa = null;
			if(achievementKey >= 0 && (oldSpRa = this.getSpResearchAchievement(achievementKey)) != null) {
				oldSpRaMap.put(achievementKey, oldSpRa);
			}
		}
		Connection conn = null;
		try {
			conn = tmDB.getConnection();
			conn.setAutoCommit(false);
			for(FormSetting childFs: allFsList) {
				int achievementKey = childFs.getInt("achievementKey", -1);
				SpResearchAchievement oldSpRa = null;
				if(achievementKey >= 0 && (oldSpRa = oldSpRaMap.get(achievementKey)) != null) {
					String xdaArray[] = new String[9];
					for (int i = 0; i < xdaArray.length; i++) {
						xdaArray[i] = childFs.getValue("xda"+i, oldSpRa.getXdaValue(i));
					}
					spProjDao.updateSpResearchAchievement(conn, achievementKey, xdaArray[0], xdaArray[1], xdaArray[2], xdaArray[3], xdaArray[4], xdaArray[5], xdaArray[6], xdaArray[7], xdaArray[8]);
				}
			}
			conn.commit();
		} catch (Exception e) {
			dbUtil.rollbackQuietly(conn);
			_cat.warn("Batch Update Sp Research Achievement failed! " + allFsList, e);
			throw new ServerException(e);
		} finally {
			dbUtil.closeQuietly(conn);
		}
		for(FormSetting childFs: allFsList) {
			int achievementKey = childFs.getInt("achievementKey", -1);
			SpResearchAchievement oldSpRa = null;
			if(achievementKey >= 0 && (oldSpRa = oldSpRaMap.get(achievementKey)) != null) {
				SpResearchAchievement newSpRa = this.getSpResearchAchievement(achievementKey);
				this.makeSpResearchAchievementModLogs(company, user, oldSpRa, newSpRa, achievementType);
			}
		}
		return oldSpRaMap.keySet();
	}

    /**
 * Service for plan-project budget and progress rows. Each batch update runs in a single
 * transaction and is followed by change logs.
 */

    @Override
    public Collection<Integer> batchUpdateSpBudgetExpenditure(Company company, User user, List<FormSetting> allFsList) throws ServerException {
        // Old records are read before any write so they can be compared with the stored result for
        // the change log. Only keys that already have a record go into this map. Unknown or
        // negative keys are never updated, and the returned key set holds only found keys.
        Map<Integer, SpBudgetExpenditure> oldSpBeMap = new HashMap<Integer, SpBudgetExpenditure>();
        if (allFsList == null) {
            return oldSpBeMap.keySet();
        }
        FormSetting childFs;
        int expenditureKey;
        SpBudgetExpenditure oldSpBe;
        for (Iterator<FormSetting> allFsIter = allFsList.iterator(); allFsIter.hasNext(); ) {
            childFs = (FormSetting) allFsIter.next();
            expenditureKey = childFs.getInt("expenditureKey", -1);
            oldSpBe = null;
            if (expenditureKey >= 0) {
                if ((oldSpBe = getSpBudgetExpenditure(expenditureKey)) != null) {
                    oldSpBeMap.put(expenditureKey, oldSpBe);
                }
            }
        }
        Connection conn = null;
        try {
            conn = tmDB.getConnection();
            conn.setAutoCommit(false);
            double planGovFund, planOwnedFund, actualGovFund, actualOwnedFund;
            double differenceGovFund, differenceOwnedFund;
            Double planFundSum, actualFundSum, differenceFundSum;
            String differenceDescription;
            for (Iterator<FormSetting> allFsIter = allFsList.iterator(); allFsIter.hasNext(); ) {
                childFs = (FormSetting) allFsIter.next();
                expenditureKey = childFs.getInt("expenditureKey", -1);
                oldSpBe = null;
                if (expenditureKey >= 0) {
                    // Keys that were not found in the snapshot pass are skipped, so a record
                    // cannot be written without an old copy to log against.
                    if ((oldSpBe = oldSpBeMap.get(expenditureKey)) == null) {
                        continue;
                    }
                    // The stored value is passed as the fallback for each field, so fields absent
                    // from the form keep their current amount.
                    planGovFund = childFs.getDouble("plan_gov_fund", -99999D, oldSpBe.getPlanGovFund(), 3);
                    planOwnedFund = childFs.getDouble("plan_owned_fund", -99999D, oldSpBe.getPlanOwnedFund(), 3);
                    actualGovFund = childFs.getDouble("actual_gov_fund", -99999D, oldSpBe.getActualGovFund(), 3);
                    actualOwnedFund = childFs.getDouble("actual_owned_fund", -99999D, oldSpBe.getActualOwnedFund(), 3);
                    differenceGovFund = childFs.getDouble("difference_gov_fund", -99999D, oldSpBe.getDifferenceGovFund(), 3);
                    differenceOwnedFund = childFs.getDouble("difference_owned_fund", -99999D, oldSpBe.getDifferenceOwnedFund(), 3);
                    differenceDescription = childFs.getValue("difference_description", oldSpBe.getDifferenceDescription());

                    // The sums are derived from the two parts instead of being taken from the
                    // form, so each total always equals its government part plus its owned part.
                    planFundSum = CtuUtil.countDoubleAdd(getSpDoubleValue(planGovFund, null), getSpDoubleValue(planOwnedFund, null));
                    actualFundSum = CtuUtil.countDoubleAdd(getSpDoubleValue(actualGovFund, null), getSpDoubleValue(actualOwnedFund, null));
                    differenceFundSum = CtuUtil.countDoubleAdd(getSpDoubleValue(differenceGovFund, null), getSpDoubleValue(differenceOwnedFund, null));

                    spProjDao.updateSpBudgetExpenditure(conn, expenditureKey, planGovFund, planOwnedFund, getSpDoubleValue(planFundSum),
                            actualGovFund, actualOwnedFund, getSpDoubleValue(actualFundSum),
                            differenceGovFund, differenceOwnedFund, getSpDoubleValue(differenceFundSum), differenceDescription);
                }
            }
            conn.commit();
        } catch (Exception e) {
            dbUtil.rollbackQuietly(conn);
            _cat.warn("Batch Update Sp Budget Expenditure failed!" + allFsList, e);
            throw new ServerException(e);
        } finally {
            dbUtil.closeQuietly(conn);
        }
        // 記錄預算使用情形異動紀錄
        SpBudgetExpenditure newSpBe;
        for (Iterator<FormSetting> allFsIter = allFsList.iterator(); allFsIter.hasNext(); ) {
            childFs = (FormSetting) allFsIter.next();
            expenditureKey = childFs.getInt("expenditureKey", -1);
            oldSpBe = null;
            if (expenditureKey >= 0) {
                if ((oldSpBe = oldSpBeMap.get(expenditureKey)) == null) {
                    continue;
                }
                newSpBe = getSpBudgetExpenditure(expenditureKey);
                makeSpBudgetExpenditureModLogs(company, user, oldSpBe, newSpBe);
            }
        }
        return oldSpBeMap.keySet();
    }

    @Override
    public Collection<Integer> batchUpdateSpWorkingProgress(Company company, User user, Project proj, List<FormSetting> allFsList,
                                                            SpPhaseReport spPhaseReport) throws ServerException {
        List<Integer> resultKeyList = new ArrayList<Integer>();
        if (allFsList == null || spPhaseReport == null) {
            return resultKeyList;
        }
        Map<Integer, WorkPackage> allSpecWorkPackageMap = topicIF.getWorkPackageMapByObjKey(topicIF.getAllSpecWorkPackage(proj, user, false, false, false, true));
        // This snapshot is keyed by object key, so the form's wpKey is matched directly against
        // it. It is taken before the transaction and reused for the change log after commit.
        Map<Integer, SpWorkingProgress> oldSpWpObjKeyMap = getSpWorkingProgressMapByObjKey(getAllSpWorkingProgressByReportKey(proj.getProjObjKey(), spPhaseReport.getReportKey()));
        Connection conn = null;
        try {
            conn = tmDB.getConnection();
            conn.setAutoCommit(false);
            FormSetting childFs;
            int wpKey;
            SpWorkingProgress oldSpWp;
            String executiveSummary;
            int actualStart, actualFinish;
            double actualProgress;
            String note;
            for (Iterator<FormSetting> allFsIter = allFsList.iterator(); allFsIter.hasNext(); ) {
                childFs = (FormSetting) allFsIter.next();
                wpKey = childFs.getInt("wpKey", -1);
                if (wpKey < 0) {
                    continue;
                }
                // Every non-negative wpKey is returned, including rows that were skipped as empty
                // and keys repeated in the list.
                resultKeyList.add(wpKey);
                oldSpWp = oldSpWpObjKeyMap.get(wpKey);
                executiveSummary = childFs.getValue("executive_summary", oldSpWp != null ? oldSpWp.getExecutiveSummary() : "");
                actualStart = childFs.getCtuDateValue("actual_start", 0, oldSpWp != null ? oldSpWp.getActualStart() : 0);
                actualFinish = childFs.getCtuDateValue("actual_finish", 0, oldSpWp != null ? oldSpWp.getActualFinish() : 0);
                actualProgress = childFs.getDouble("actual_progress", -99999D, oldSpWp != null ? oldSpWp.getActualProgress() : -99999D, 2);
                note = childFs.getValue("note", oldSpWp != null ? oldSpWp.getNote() : "");

                // A new progress row is created only if at least one field has content. An
                // existing row is always updated, even when every field is blank. If a wpKey with
                // no stored row appears twice in the list, both entries create a row, because the
                // old-row map is not refreshed inside the loop.
                if (oldSpWp == null) { // 新增
                    if ((executiveSummary == null || executiveSummary.length() <= 0) && actualStart <= 0
                            && actualFinish <= 0 && (isNullSpValue(actualProgress)) &&
                            (note == null || note.length() <= 0)) {
                        // do nothing
                    } else {
                        // The new key is generated on the transaction's connection.
                        spProjDao.createSpWorkingProgress(conn, proj.getProjObjKey(), genSpKey(conn), wpKey, spPhaseReport.getReportKey(),
                                user.getUserKey(), actualStart, actualFinish, actualProgress, executiveSummary, note);
                    }
                } else { // 更新
                    spProjDao.updateSpWorkingProgress(conn, oldSpWp.getProgressKey(), actualStart, actualFinish,
                            actualProgress, executiveSummary, note);
                }
            }
            conn.commit();
        } catch (Exception e) {
            dbUtil.rollbackQuietly(conn);
            _cat.warn("Batch Update Sp Working Progress failed!" + allFsList, e);
            throw new ServerException(e);
        } finally {
            dbUtil.closeQuietly(conn);
        }
        FormSetting childFs;
        int wpKey;
        WorkPackage wp;
        SpWorkingProgress oldSpWp, newSpWp;
        // The report's rows are re-read after commit. Entries that created nothing are absent here
        // and get no log. Work packages missing from the spec map are skipped. oldSpWp is null for
        // rows created in this call.
        Map<Integer, SpWorkingProgress> newSpWpObjKeyMap = getSpWorkingProgressMapByObjKey(getAllSpWorkingProgressByReportKey(proj.getProjObjKey(), spPhaseReport.getReportKey()));
        for (Iterator<FormSetting> allFsIter = allFsList.iterator(); allFsIter.hasNext(); ) { // 記錄進度異動紀錄
            childFs = (FormSetting) allFsIter.next();
            wpKey = childFs.getInt("wpKey", -1);
            if (wpKey < 0) {
                continue;
            }
            wp = allSpecWorkPackageMap.get(wpKey);
            oldSpWp = oldSpWpObjKeyMap.get(wpKey);
            newSpWp = newSpWpObjKeyMap.get(wpKey);
            if (wp == null || newSpWp == null) {
                continue;
            }
            makeSpWorkingProgressModLogs(company, user, wp, oldSpWp, newSpWp);
        }
        return resultKeyList;
    }

    /**
     * Copies the actual dates and progress from the latest formal phase report onto tasks that
     * have no running work. This only applies to the latest signed version of a plan project.
     */
    @Override
    public void resetSpWorkingProgressScheduleAndPercentCompletion(Company company, User user, Project latestFormalSpProj, Collection<Integer> considerWpKeyListOnly) throws ServerException {
        if (latestFormalSpProj.getProjBase().isSPProject() == false) { // 非適用於計畫書則略過
            return;
        }
        SPProjectBase latestFormalSpProjBase = (SPProjectBase) latestFormalSpProj.getProjBase();
        if (latestFormalSpProjBase.isVersionLatestAndSigned() == false) { // 非最新之正式版本則略過
            return;
        }
        SpPhaseReport latestExistedFormalSpPhaseReport = getLatestExistedFormalSpPhaseReport(latestFormalSpProjBase);
        if (latestExistedFormalSpPhaseReport == null) { // 沒有執行紀錄則略過
            return;
        }
        // Only the latest formal phase report that exists drives the reset. Earlier reports are
        // ignored.
        List<SpWorkingProgress> allSpWpList = getAllSpWorkingProgressByReportKey(latestFormalSpProj.getProjObjKey(), latestExistedFormalSpPhaseReport.getReportKey());
        TaskBase taskBase;
        FormSetting fakeFs;
        for (Iterator<SpWorkingProgress> iterator = allSpWpList.iterator(); iterator.hasNext(); ) {
            SpWorkingProgress spWp = (SpWorkingProgress) iterator.next();
            taskBase = latestFormalSpProj.getTaskByTaskObjKey(spWp.getObjKey());
            if (taskBase == null || taskBase.hasActiveTask() || taskBase.isArchived()) { // 工作已刪除或是有執行工作則略過
                continue;
            }
            // A null list means every work package in the report is considered.
            if (considerWpKeyListOnly != null && considerWpKeyListOnly.contains(taskBase.getTaskObjKey()) == false) { // 非此次符合条件影響之工作包則略過
                continue;
            }
            // A form is built in memory so the task goes through the same schedule update as a
            // user edit. Slots 25, 26 and 40 receive the actual start, actual finish and progress.
            // Progress falls back to 0 and is rounded to two decimals, so 42.567 becomes 42.57.
            fakeFs = new FormSetting();
            fakeFs.put(AppConstants.getDefaultTaskBiaFormSettingName[25], spWp.getActualStartDay().toString());
            fakeFs.put(AppConstants.getDefaultTaskBiaFormSettingName[26], spWp.getActualFinishDay().toString());
            fakeFs.put(AppConstants.getDefaultTaskBiaFormSettingName[40], String.valueOf(CtuUtil.toFixedFloat(spWp.getActualProgressValue(0D).doubleValue(), 2)));
            // A validation failure skips only this task. There is no surrounding transaction, so
            // tasks already updated stay updated. Other exceptions propagate.
            try {
                ganttIF.updateTaskScheduleAndPercentCompletion(user, company, latestFormalSpProj, taskBase, fakeFs, null, null);
            } catch (ValidationException ve) {
                // ignore
            }
        }
    }

    @Override
    public String makeStringByResourceBundleWithoutNull(CtuResourceBundle rb, String propertyPrefix, int value) {
        if (value > 0) {
            if (rb != null && propertyPrefix != null) {
                return rb.getString(propertyPrefix + "_" + value);
            } else {
                return "" + value;
            }
        } else {
            return "";
        }
    }

    @Override
    public void makeSpManpowerRequirementModLogs(Company company, User user, SpManpowerRequirement oldSpMr, SpManpowerRequirement newSpMr) throws ServerException {
        // The bundle is read before the null check, so user must not be null even when nothing is
        // logged.
        CtuResourceBundle rb = user.getResourceBundle();
        if (oldSpMr == null || newSpMr == null) {
            return;
        }
        StringBuilder logs = new StringBuilder();
        LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_mr_identification_numbers"), oldSpMr.getIdentificationNumbers(), newSpMr.getIdentificationNumbers(), rb, true);
        // Coded fields are translated through the bundle on both sides, so the log shows labels
        // and not codes.
        LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_mr_nationality"),
                makeStringByResourceBundleWithoutNull(rb, "wm.label.sp_mr_nationality", oldSpMr.getNationality()),
                makeStringByResourceBundleWithoutNull(rb, "wm.label.sp_mr_nationality", newSpMr.getNationality()),
                rb, true);
        LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_mr_gender"),
                makeStringByResourceBundleWithoutNull(rb, "wm.label.sp_mr_gender", oldSpMr.getGender()),
                makeStringByResourceBundleWithoutNull(rb, "wm.label.sp_mr_gender", newSpMr.getGender()),
                rb, true);
        LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_mr_name"), oldSpMr.getName(), newSpMr.getName(), rb, true);
        LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_mr_education_qualifications"),
                makeStringByResourceBundleWithoutNull(rb, "wm.label.sp_mr_education_qualifications", oldSpMr.getEducationQualifications()),
                makeStringByResourceBundleWithoutNull(rb, "wm.label.sp_mr_education_qualifications", newSpMr.getEducationQualifications()),
                rb, true);
        LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_mr_graduation_year"), oldSpMr.getGraduationYearStr(), newSpMr.getGraduationYearStr(), rb, true);
        // The month is a plain number with no bundle lookup. A zero month logs as blank.
        LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_mr_graduation_month"),
                makeStringByResourceBundleWithoutNull(null, null, oldSpMr.getGraduationMonth()),
                makeStringByResourceBundleWithoutNull(null, null, newSpMr.getGraduationMonth()),
                rb, true);
        LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_mr_experience"), oldSpMr.getExperience(), newSpMr.getExperience(), rb, true);
        LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_mr_working_seniority"), oldSpMr.getWorkingSeniorityStr(true), newSpMr.getWorkingSeniorityStr(true), rb, true);
        LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_mr_official_rank"),
                makeStringByResourceBundleWithoutNull(rb, "wm.label.sp_mr_official_rank", oldSpMr.getOfficialRank()),
                makeStringByResourceBundleWithoutNull(rb, "wm.label.sp_mr_official_rank", newSpMr.getOfficialRank()),
                rb, true);
        LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_mr_post"), oldSpMr.getPost(), newSpMr.getPost(), rb, true);
        LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_mr_invested_month"), oldSpMr.getInvestedMonthStr(true), newSpMr.getInvestedMonthStr(true), rb, true);
        LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_mr_employed_state"),
                makeStringByResourceBundleWithoutNull(rb, "wm.label.sp_mr_employed_state", oldSpMr.getEmployedState()),
                makeStringByResourceBundleWithoutNull(rb, "wm.label.sp_mr_employed_state", newSpMr.getEmployedState()),
                rb, true);
        LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_mr_note"), oldSpMr.getNote(), newSpMr.getNote(), rb, true);
        // A log entry is written only if some field produced a change line. It is keyed by the
        // manpower key.
        if (logs.length() > 0) {
            this.createSpModLogs(null, company.getCompanyKey(), user.getUserKey(), newSpMr.getManpowerKey(), logs);
        }
    }

    @Override
    public void makeSpSubprojModLogs(Company company, User user, Project proj, SpSubproject oldSpSubproj, SpSubproject newSpSubproj) throws ServerException {
        CtuResourceBundle rb = user.getResourceBundle();
        if (oldSpSubproj == null || newSpSubproj == null) {
            return;
        }
        StringBuilder logs = new StringBuilder();
        // The task name is resolved against proj for both sides, so both names come from the same
        // project's tasks.
        LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_subproj_original_labor_task_key"),
                oldSpSubproj.getOriginalLaborTaskName(proj), newSpSubproj.getOriginalLaborTaskName(proj),
                rb, true);
        LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_subproj_subproject_summary"),
                oldSpSubproj.getSubprojectSummary(), newSpSubproj.getSubprojectSummary(),
                rb, true);
        LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_subproj_subproject_unit"),
                oldSpSubproj.getSubprojectUnit(), newSpSubproj.getSubprojectUnit(),
                rb, true);
        LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_subproj_commissioned_fund"),
                oldSpSubproj.getCommissionedFundStr(true), newSpSubproj.getCommissionedFundStr(true),
                rb, true);
        LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_subproj_owned_fund"),
                oldSpSubproj.getOwnedFundStr(true), newSpSubproj.getOwnedFundStr(true),
                rb, true);
        // Each item label joins the fund group label and the category label, so the same category
        // under the commissioned and owned groups stays distinct.
        LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_subproj_item_commissioned_fund") + " " + rb.getString("wm.label.sp_subproj_salary_fund"),
                oldSpSubproj.getSalaryCommissionedFundStr(true), newSpSubproj.getSalaryCommissionedFundStr(true),
                rb, true);
        LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_subproj_item_commissioned_fund") + " " + rb.getString("wm.label.sp_subproj_management_fund"),
                oldSpSubproj.getManagementCommissionedFundStr(true), newSpSubproj.getManagementCommissionedFundStr(true),
                rb, true);
        LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_subproj_item_commissioned_fund") + " " + rb.getString("wm.label.sp_subproj_others_fund"),
                oldSpSubproj.getOthersCommissionedFundStr(true), newSpSubproj.getOthersCommissionedFundStr(true),
                rb, true);
        LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_subproj_item_commissioned_fund") + " " + rb.getString("wm.label.sp_subproj_business_tax_fund"),
                oldSpSubproj.getBusinessTaxCommissionedFundStr(true), newSpSubproj.getBusinessTaxCommissionedFundStr(true),
                rb, true);
        LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_subproj_item_commissioned_fund") + " " + rb.getString("wm.label.sp_subproj_public_fund"),
                oldSpSubproj.getPublicCommissionedFundStr(true), newSpSubproj.getPublicCommissionedFundStr(true),
                rb, true);
        LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_subproj_item_owned_fund") + " " + rb.getString("wm.label.sp_subproj_salary_fund"),
                oldSpSubproj.getSalaryOwnedFundStr(true), newSpSubproj.getSalaryOwnedFundStr(true),
                rb, true);
        LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_subproj_item_owned_fund") + " " + rb.getString("wm.label.sp_subproj_management_fund"),
                oldSpSubproj.getManagementOwnedFundStr(true), newSpSubproj.getManagementOwnedFundStr(true),
                rb, true);
        LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_subproj_item_owned_fund") + " " + rb.getString("wm.label.sp_subproj_others_fund"),
                oldSpSubproj.getOthersOwnedFundStr(true), newSpSubproj.getOthersOwnedFundStr(true),
                rb, true);
        LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_subproj_item_owned_fund") + " " + rb.getString("wm.label.sp_subproj_business_tax_fund"),
                oldSpSubproj.getBusinessTaxOwnedFundStr(true), newSpSubproj.getBusinessTaxOwnedFundStr(true),
                rb, true);
        LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_subproj_item_owned_fund") + " " + rb.getString("wm.label.sp_subproj_public_fund"),
                oldSpSubproj.getPublicOwnedFundStr(true), newSpSubproj.getPublicOwnedFundStr(true),
                rb, true);
        LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_subproj_note"),
                oldSpSubproj.getNote(), newSpSubproj.getNote(),
                rb, true);
        if (logs.length() > 0) {
            StringBuilder resultLogs = new StringBuilder();
            // The header names the subproject by its old summary, so a renamed subproject is still
            // identified by the name it had before the change.
            LogUtil.addLogMsg(resultLogs, String.format("%s %s: %s", rb.getString("log.changed"), rb.getString("wm.label.sp_subproj"), oldSpSubproj.getSubprojectSummary()));
            resultLogs.append("\n"); // 換行
            resultLogs.append(logs);
            this.createSpModLogs(null, company.getCompanyKey(), user.getUserKey(), newSpSubproj.getSubprojectKey(), resultLogs);
        }
    }

    /**
 * Spring service that builds change-log text for SP records by comparing an old and a new copy
 * field by field, then stores it under the new record's key through createSpModLogs. The order of
 * the makeChangeLog calls in each method sets the order of the lines in the stored log.
 */
	
	@Override
	public void makeSpProjBaseModLogs(Company company, User user, SPProjectBase oldSpProjBase, SPProjectBase newSpProjBase) throws ServerException {
		// The bundle is read before the null check, so user must be non-null even when there is
		// nothing to compare.
		final CtuResourceBundle rb = user.getResourceBundle();
		// With either copy missing there is nothing to compare, so the method returns quietly and
		// writes no log.
		if(oldSpProjBase == null || newSpProjBase == null) return;
		StringBuilder logs = new StringBuilder();
		// Each label comes from the user's bundle, so the log is written in the language of the
		// user making the change.
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_proj_name"), oldSpProjBase.getProjName(), newSpProjBase.getProjName(), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_proj_id"), oldSpProjBase.getProjID(), newSpProjBase.getProjID(), rb, true);
		// Coded fields are converted with the same key prefix as their field label, so both sides
		// of the comparison are shown as text from the bundle.
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_proj_valuate_type"), makeStringByResourceBundleWithoutNull(rb, "wm.label.sp_proj_valuate_type", oldSpProjBase.getValuateType()), makeStringByResourceBundleWithoutNull(rb, "wm.label.sp_proj_valuate_type", newSpProjBase.getValuateType()), rb, true);
		// toString is called on every date getter of both copies, so these getters must not return
		// null or the whole log is lost to an exception.
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_proj_during_start_date"), oldSpProjBase.getDuringStartCtuDate().toString(), newSpProjBase.getDuringStartCtuDate().toString(), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_proj_during_end_date"), oldSpProjBase.getDuringEndCtuDate().toString(), newSpProjBase.getDuringEndCtuDate().toString(), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_proj_start_date"), oldSpProjBase.getStartCtuDate().toString(), newSpProjBase.getStartCtuDate().toString(), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_proj_must_finish_date"), oldSpProjBase.getEndCtuDate().toString(), newSpProjBase.getEndCtuDate().toString(), rb, true);
		// The owner is compared by display name built from name and ID, so the log shows the
		// readable name on both sides.
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_proj_owner_id"), userIF.getUserDisplayName(oldSpProjBase.getProjOwnerName(), oldSpProjBase.getProjOwnerID()), userIF.getUserDisplayName(newSpProjBase.getProjOwnerName(), newSpProjBase.getProjOwnerID()), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_proj_contact_title"), oldSpProjBase.getContactTitle(), newSpProjBase.getContactTitle(), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_proj_participants_count"), oldSpProjBase.getParticipantsCountStr(true), newSpProjBase.getParticipantsCountStr(true), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_proj_contact_name"), oldSpProjBase.getContactName(), newSpProjBase.getContactName(), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_proj_contact_phone"), oldSpProjBase.getContactPhone(), newSpProjBase.getContactPhone(), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_proj_contact_fax"), oldSpProjBase.getContactFax(), newSpProjBase.getContactFax(), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_proj_contact_phone_ext"), oldSpProjBase.getContactPhoneExt(), newSpProjBase.getContactPhoneExt(), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_proj_contact_email"), oldSpProjBase.getContactEmail(), newSpProjBase.getContactEmail(), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_proj_contact_address"), oldSpProjBase.getContactAddress(), newSpProjBase.getContactAddress(), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_proj_common_bidder"), oldSpProjBase.getCommonBidder(), newSpProjBase.getCommonBidder(), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_proj_commissioned_unit"), oldSpProjBase.getCommissionedUnitName(rb), newSpProjBase.getCommissionedUnitName(rb), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_proj_undertake_unit"), oldSpProjBase.getUndertakeUnit(), newSpProjBase.getUndertakeUnit(), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_proj_undertaker"), oldSpProjBase.getUndertaker(), newSpProjBase.getUndertaker(), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_proj_plan_type"), makeStringByResourceBundleWithoutNull(rb, "wm.label.sp_proj_plan_type", oldSpProjBase.getPlanType()), makeStringByResourceBundleWithoutNull(rb, "wm.label.sp_proj_plan_type", newSpProjBase.getPlanType()), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_proj_contract_date"), oldSpProjBase.getContractCtuDate().toString(), newSpProjBase.getContractCtuDate().toString(), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_proj_ordinary_expenditure"), oldSpProjBase.getOrdinaryExpenditureStr(true), newSpProjBase.getOrdinaryExpenditureStr(true), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_proj_capital_expenditure"), oldSpProjBase.getCapitalExpenditureStr(true), newSpProjBase.getCapitalExpenditureStr(true), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_proj_has_counseling_flag"), oldSpProjBase.getHasCounselingFlag(), newSpProjBase.getHasCounselingFlag(), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_proj_counseling_units_numbers"), oldSpProjBase.getCounselingUnitsNumbersStr(), newSpProjBase.getCounselingUnitsNumbersStr(), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_proj_plan_output_added"), oldSpProjBase.getPlanOutputAddedStr(true), newSpProjBase.getPlanOutputAddedStr(true), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_proj_counseling_units_count"), oldSpProjBase.getCounselingUnitsCountStr(), newSpProjBase.getCounselingUnitsCountStr(), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_proj_counseling_gov_fund"), oldSpProjBase.getCounselingGovFundStr(true), newSpProjBase.getCounselingGovFundStr(true), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_proj_plan_cost_reduced"), oldSpProjBase.getPlanCostReducedStr(true), newSpProjBase.getPlanCostReducedStr(true), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_proj_counseling_owned_fund"), oldSpProjBase.getCounselingOwnedFundStr(true), newSpProjBase.getCounselingOwnedFundStr(true), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_proj_has_training_flag"), oldSpProjBase.getHasTrainingFlag(), newSpProjBase.getHasTrainingFlag(), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_proj_on_job_count"), oldSpProjBase.getOnJobCountStr(), newSpProjBase.getOnJobCountStr(), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_proj_on_job_people"), oldSpProjBase.getOnJobPeopleStr(), newSpProjBase.getOnJobPeopleStr(), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_proj_on_job_hours"), oldSpProjBase.getOnJobHoursStr(), newSpProjBase.getOnJobHoursStr(), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_proj_on_job_material_update_rate"), oldSpProjBase.getOnJobMaterialUpdateRateStr(true), newSpProjBase.getOnJobMaterialUpdateRateStr(true), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_proj_training_count"), oldSpProjBase.getTrainingCountStr(), newSpProjBase.getTrainingCountStr(), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_proj_training_people"), oldSpProjBase.getTrainingPeopleStr(), newSpProjBase.getTrainingPeopleStr(), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_proj_training_hours"), oldSpProjBase.getTrainingHoursStr(), newSpProjBase.getTrainingHoursStr(), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_proj_training_material_update_rate"), oldSpProjBase.getTrainingMaterialUpdateRateStr(true), newSpProjBase.getTrainingMaterialUpdateRateStr(true), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_proj_training_gov_fund"), oldSpProjBase.getTrainingGovFundStr(true), newSpProjBase.getTrainingGovFundStr(true), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_proj_training_owned_fund"), oldSpProjBase.getTrainingOwnedFundStr(true), newSpProjBase.getTrainingOwnedFundStr(true), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_proj_has_investment_flag"), oldSpProjBase.getHasInvestmentFlag(), newSpProjBase.getHasInvestmentFlag(), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_proj_investment_count"), oldSpProjBase.getInvestmentCountStr(), newSpProjBase.getInvestmentCountStr(), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_proj_investment_money"), oldSpProjBase.getInvestmentMoneyStr(true), newSpProjBase.getInvestmentMoneyStr(true), rb, true);
		// A store call is made only when at least one entry was appended, so an unchanged record
		// leaves no empty log row.
		if(logs.length() > 0) {
			// The project's object key from the new copy identifies what the log belongs to.
			createSpModLogs(null, company.getCompanyKey(), user.getUserKey(), newSpProjBase.getProjObjKey(), logs);
		}
	}
	
	@Override
	public void makeSpBudgetExpenditureModLogs(Company company, User user, SpBudgetExpenditure oldSpBe, SpBudgetExpenditure newSpBe) throws ServerException {
		final CtuResourceBundle rb = user.getResourceBundle();
		if(oldSpBe == null || newSpBe == null) return;
		StringBuilder logs = new StringBuilder();
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_be_plan_gov_fund"), oldSpBe.getPlanGovFundStr(true), newSpBe.getPlanGovFundStr(true), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_be_plan_owned_fund"), oldSpBe.getPlanOwnedFundStr(true), newSpBe.getPlanOwnedFundStr(true), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_be_plan_fund_sum"), oldSpBe.getPlanFundSumStr(true), newSpBe.getPlanFundSumStr(true), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_be_actual_gov_fund"), oldSpBe.getActualGovFundStr(true), newSpBe.getActualGovFundStr(true), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_be_actual_owned_fund"), oldSpBe.getActualOwnedFundStr(true), newSpBe.getActualOwnedFundStr(true), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_be_actual_fund_sum"), oldSpBe.getActualFundSumStr(true), newSpBe.getActualFundSumStr(true), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_be_difference_gov_fund"), oldSpBe.getDifferenceGovFundStr(true), newSpBe.getDifferenceGovFundStr(true), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_be_difference_owned_fund"), oldSpBe.getDifferenceOwnedFundStr(true), newSpBe.getDifferenceOwnedFundStr(true), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_be_difference_fund_sum"), oldSpBe.getDifferenceFundSumStr(true), newSpBe.getDifferenceFundSumStr(true), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_be_difference_description"), oldSpBe.getDifferenceDescription(), newSpBe.getDifferenceDescription(), rb, true);
		// The header line is built only when there are entries, so it never appears alone.
		if(logs.length() > 0) {
			StringBuilder resultLogs = new StringBuilder();
			// The subject label is looked up from the old copy's budget subject by appending it to
			// the key prefix. If the subject has no key in the bundle, getString fails and nothing
			// is logged.
			LogUtil.addLogMsg(resultLogs, String.format("%s %s: %s", rb.getString("log.changed"), rb.getString("wm.label.sp_be_service"), rb.getString("wm.label.sp_budget.subject." + oldSpBe.getBudgetSubject())));
			// A newline separates the header from the entries that follow it.
			resultLogs.append("\n");
			resultLogs.append(logs);
			createSpModLogs(null, company.getCompanyKey(), user.getUserKey(), newSpBe.getExpenditureKey(), resultLogs);
		}
	}
	
	@Override	
	public void makeSpWorkingProgressModLogs(Company company, User user, WorkPackage wp, SpWorkingProgress oldSpWp, SpWorkingProgress newSpWp) throws ServerException {
		final CtuResourceBundle rb = user.getResourceBundle();
		// Unlike the other methods, the old copy may be null here. wp is required because its
		// summary forms the header line.
		if(wp == null || newSpWp == null) return;
		StringBuilder logs = new StringBuilder();
		// When there is no old copy, each field is compared against an empty string. For example,
		// a new note "done" is compared with "" on the old side.
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_wp_executive_summary"), oldSpWp != null ? oldSpWp.getExecutiveSummary() : "", newSpWp.getExecutiveSummary(), rb, true);
		// Only the old side is guarded. The new copy's date getters must return non-null or
		// toString throws.
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_wp_actual_start"), oldSpWp != null ? oldSpWp.getActualStartDay().toString() : "", newSpWp.getActualStartDay().toString(), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_wp_actual_finish"), oldSpWp != null ? oldSpWp.getActualFinishDay().toString() : "", newSpWp.getActualFinishDay().toString(), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_wp_actual_progress"), oldSpWp != null ? oldSpWp.getActualProgressStr(true) : "", newSpWp.getActualProgressStr(true), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_wp_note"), oldSpWp != null ? oldSpWp.getNote() : "", newSpWp.getNote(), rb, true);
		if(logs.length() > 0) {
			StringBuilder resultLogs = new StringBuilder();
			// The work package summary from topicIF names which package changed, in the same
			// bundle as the labels.
			LogUtil.addLogMsg(resultLogs, String.format("%s %s: %s", rb.getString("log.changed"), rb.getString("wm.label.sp_wp"), topicIF.getWorkPackageSummary(rb, false, wp)));
			resultLogs.append("\n");
			resultLogs.append(logs);
			// The log is keyed by the new copy's progress key, which is present whether or not
			// there was an old copy.
			createSpModLogs(null, company.getCompanyKey(), user.getUserKey(), newSpWp.getProgressKey(), resultLogs);
		}
	}
	
	@Override
	public void makeSpManpowerRequirementChangeModLogs(Company company, User user, SpManpowerRequirementChange oldSpMrc, SpManpowerRequirementChange newSpMrc) throws ServerException {
		final CtuResourceBundle rb = user.getResourceBundle();
		if(oldSpMrc == null || newSpMrc == null) return;
		StringBuilder logs = new StringBuilder();
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_mr_identification_numbers"), oldSpMrc.getIdentificationNumbers(), newSpMrc.getIdentificationNumbers(), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_mr_nationality"), makeStringByResourceBundleWithoutNull(rb, "wm.label.sp_mr_nationality", oldSpMrc.getNationality()), makeStringByResourceBundleWithoutNull(rb, "wm.label.sp_mr_nationality", newSpMrc.getNationality()), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_mr_gender"), makeStringByResourceBundleWithoutNull(rb, "wm.label.sp_mr_gender", oldSpMrc.getGender()), makeStringByResourceBundleWithoutNull(rb, "wm.label.sp_mr_gender", newSpMrc.getGender()), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_mr_name"), oldSpMrc.getName(), newSpMrc.getName(), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_mr_education_qualifications"), makeStringByResourceBundleWithoutNull(rb, "wm.label.sp_mr_education_qualifications", oldSpMrc.getEducationQualifications()), makeStringByResourceBundleWithoutNull(rb, "wm.label.sp_mr_education_qualifications", newSpMrc.getEducationQualifications()), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_mr_graduation_year"), oldSpMrc.getGraduationYearStr(), newSpMrc.getGraduationYearStr(), rb, true);
		// Graduation month is passed with no bundle and no key prefix, unlike the coded fields
		// around it.
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_mr_graduation_month"), makeStringByResourceBundleWithoutNull(null, null, oldSpMrc.getGraduationMonth()), makeStringByResourceBundleWithoutNull(null, null, newSpMrc.getGraduationMonth()), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_mr_experience"), oldSpMrc.getExperience(), newSpMrc.getExperience(), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_mr_working_seniority"), oldSpMrc.getWorkingSeniorityStr(true), newSpMrc.getWorkingSeniorityStr(true), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_mr_official_rank"), makeStringByResourceBundleWithoutNull(rb, "wm.label.sp_mr_official_rank", oldSpMrc.getOfficialRank()), makeStringByResourceBundleWithoutNull(rb, "wm.label.sp_mr_official_rank", newSpMrc.getOfficialRank()), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_mr_post"), oldSpMrc.getPost(), newSpMrc.getPost(), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_mrc_invested_month"), oldSpMrc.getInvestedMonthStr(true), newSpMrc.getInvestedMonthStr(true), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_mr_employed_state"), makeStringByResourceBundleWithoutNull(rb, "wm.label.sp_mr_employed_state", oldSpMrc.getEmployedState()), makeStringByResourceBundleWithoutNull(rb, "wm.label.sp_mr_employed_state", newSpMrc.getEmployedState()), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_mrc_changed_month"), oldSpMrc.getChangedMonthStr(true), newSpMrc.getChangedMonthStr(true), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_mrc_changed_reason"), makeStringByResourceBundleWithoutNull(rb, "wm.label.sp_mrc_changed_reason", oldSpMrc.getChangedReason()), makeStringByResourceBundleWithoutNull(rb, "wm.label.sp_mrc_changed_reason", newSpMrc.getChangedReason()), rb, true);
		// toString is called on both copies' dates, so neither getChangedAtDay may return null.
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_mrc_changed_at"), oldSpMrc.getChangedAtDay().toString(), newSpMrc.getChangedAtDay().toString(), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_mrc_changed_note"), oldSpMrc.getChangedNote(), newSpMrc.getChangedNote(), rb, true);
		if(logs.length() > 0) {
			// Unlike the budget and work-progress logs, this one has no header line, so the stored
			// text is the field entries alone, keyed by the new copy's manpower key.
			createSpModLogs(null, company.getCompanyKey(), user.getUserKey(), newSpMrc.getManpowerKey(), logs);
		}
	}

    /**
 * Service for SP project records: it builds change logs for subprojects and research achievements,
 * renumbers and archives rows, and reads and writes SP modification logs. Methods that open their
 * own connection always close it in a finally block.
 */

	@Override
	public void makeSpSubprojInfoModLogs(Company company, User user, Project spPhaseReportProj,
			SpSubprojectInfo oldSpSubprojInfo, SpSubprojectInfo newSpSubprojInfo) throws ServerException {

		CtuResourceBundle rb = user.getResourceBundle();

		// rb is read from user before this check, so user must be non-null even when nothing is
		// logged.
		if (oldSpSubprojInfo == null || newSpSubprojInfo == null)
			return;

		StringBuilder logs = new StringBuilder();
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_subproj_info_original_labor_task_key"), oldSpSubprojInfo.getOriginalLaborTaskName(spPhaseReportProj),
				newSpSubprojInfo.getOriginalLaborTaskName(spPhaseReportProj), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_subproj_info_plan_subproject_summary"), oldSpSubprojInfo.getPlanSubprojectSummary(), newSpSubprojInfo.getPlanSubprojectSummary(), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_subproj_info_actual_subproject_summary"),
				oldSpSubprojInfo.getActualSubprojectSummary(), newSpSubprojInfo.getActualSubprojectSummary(), rb, true);

		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_subproj_info_status"),
				makeStringByResourceBundleWithoutNull(rb, "wm.label.sp_subproj_info_status", oldSpSubprojInfo.getStatus()),
				makeStringByResourceBundleWithoutNull(rb, "wm.label.sp_subproj_info_status", newSpSubprojInfo.getStatus()), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_subproj_info_verified_finish_season"), oldSpSubprojInfo.getVerifiedFinishSeasonStr(), newSpSubprojInfo.getVerifiedFinishSeasonStr(), rb, true);

		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_subproj_info_plan_subcontract_unit"),
				oldSpSubprojInfo.getPlanSubcontractUnit(), newSpSubprojInfo.getPlanSubcontractUnit(), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_subproj_info_subproject_budget"), oldSpSubprojInfo.getSubprojectBudgetStr(true), newSpSubprojInfo.getSubprojectBudgetStr(true), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_subproj_info_actual_subcontract_unit"),
				oldSpSubprojInfo.getActualSubcontractUnit(), newSpSubprojInfo.getActualSubcontractUnit(), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_subproj_info_contract_commissioned_fund"), oldSpSubprojInfo.getContractCommissionedFundStr(true), newSpSubprojInfo.getContractCommissionedFundStr(true),
				rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_subproj_info_contract_owned_fund"),
				oldSpSubprojInfo.getContractOwnedFundStr(true), newSpSubprojInfo.getContractOwnedFundStr(true), rb, true);

		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_subproj_info_note"), oldSpSubprojInfo.getNote(), newSpSubprojInfo.getNote(), rb, true);

		// A log entry is written only when at least one field produced change text. The header
		// names the subproject by its summary before the change.
		if (logs.length() > 0) {
			StringBuilder resultLogs = new StringBuilder();
			LogUtil.addLogMsg(resultLogs, String.format("%s %s: %s", rb.getString("log.changed"), rb.getString("wm.label.sp_subproj_info"), oldSpSubprojInfo.getPlanSubprojectSummary()));
			resultLogs.append("\n");
			resultLogs.append(logs);

			// The log is attached to the subproject key of the new info object.
			this.createSpModLogs(null, company.getCompanyKey(), user.getUserKey(), newSpSubprojInfo.getSubprojectKey(), resultLogs);
		}
	}

	@Override
	public void makeSpResearchAchievementModLogs(Company company, User user, SpResearchAchievement oldSpRa,
			SpResearchAchievement newSpRa, int achievementType) throws ServerException {
		CtuResourceBundle rb = user.getResourceBundle();

		if (oldSpRa == null || newSpRa == null)
			return;

		StringBuilder logs = new StringBuilder();
		// achievementType indexes SP_RESEARCH_ACHIEVEMENT_TYPE directly. A value outside the array
		// throws ArrayIndexOutOfBoundsException before anything is logged.
		Integer[] childSpRaTypeArray = AppConstants.SP_RESEARCH_ACHIEVEMENT_TYPE[achievementType];
		for (int i = 0; i < childSpRaTypeArray.length; i++) {
			// Labels follow the form wm.label.sp_ra_<type>_<field>. For example, type 2 and field
			// 0 read "wm.label.sp_ra_2_0". Field i is the same index passed to
			// getFormattedXdaValue.
			LogUtil.makeChangeLog(logs, rb.getString(String.format("wm.label.sp_ra_%s_%s", achievementType, i)),
					oldSpRa.getFormattedXdaValue(rb, i, false), newSpRa.getFormattedXdaValue(rb, i, false),
					rb, true);
		}

		if (logs.length() > 0) {
			StringBuilder resultLogs = new StringBuilder();
			// The header label key is "wm.label.sp_ra_" plus the type. The achievement is
			// identified by its old index value.
			LogUtil.addLogMsg(resultLogs, String.format("%s %s: %s", rb.getString("log.changed"), rb.getString("wm.label.sp_ra_" + achievementType), oldSpRa.getFormattedIndexXdaValue(rb, false)));
			resultLogs.append("\n");
			resultLogs.append(logs);

			this.createSpModLogs(null, company.getCompanyKey(), user.getUserKey(), newSpRa.getAchievementKey(), resultLogs);
		}
	}

	@Override
	public void defineSpManpowerRequirementSequence(User user, FormSetting fs) throws ServerException, ValidationException {
		MultiValueTreeMap seqNoMap = new MultiValueTreeMap();
		CtuResourceBundle rb = user.getResourceBundle();
		ValidationException ve = new ValidationException();

		List<String> manpowerKeyList = CtuUtil.makeTokens(fs.getValue("manpowerKey"), ",");

		// Tokens that do not parse as an int, or that are negative, are skipped silently and get
		// no validation message.
		for (String manpowerKeyStr : manpowerKeyList) {
			int manpowerKey = -1;
			try {
				manpowerKey = Integer.parseInt(manpowerKeyStr);
			} catch (Exception ex) {
			}

			if (manpowerKey < 0)
				continue;

			String batchAttrSuffix = String.format("_%s", (manpowerKey));
			// The key is stored before its seq_no is validated. This is harmless because any
			// validation message throws at the check below, before the database is touched. A
			// missing seq_no is stored under 0.
			seqNoMap.put(fs.getInt("seq_no" + batchAttrSuffix, 0), manpowerKey);

			BasicValidation.validatePositiveInteger(fs, "seq_no" + batchAttrSuffix, rb.getString("wm.label.uda_seq_no"), false, true, ve, true, "msg.validation.no_value",
					"msg.validation.value_must_be_positive", "msg.validation.value_must_be_int");
		}

		if (ve.hasMessage())
			throw ve;

		if (seqNoMap.size() > 0) {
			Connection conn = null;
			try {
				conn = tmDB.getConnection();
				conn.setAutoCommit(false);

				// Values come out in ascending submitted seq_no order and are renumbered 1..n
				// without gaps. For example, submitted numbers 5, 2 and 9 become 2→1, 5→2 and 9→3.
				Iterator<Integer> seqNoMapIt = seqNoMap.values().iterator();
				int seqNo = 0;
				while (seqNoMapIt.hasNext()) {
					Integer manpowerKey = seqNoMapIt.next();
					seqNo += 1;
					spProjDao.updateSpManpowerRequirementSeqNo(conn, manpowerKey, seqNo);
				}

				// All new numbers are committed together. Any failure rolls back every update in
				// the batch.
				conn.commit();

			} catch (Exception e) {
				dbUtil.rollbackQuietly(conn);
				_cat.warn("Define Sp Manpower Requirement Sequence failed!", e);
				throw new ServerException(e);
			} finally {
				dbUtil.closeQuietly(conn);
			}
		}
	}

	@Override
	public void defineSpSubprojSequence(User user, FormSetting fs) throws ServerException, ValidationException {
		MultiValueTreeMap seqNoMap = new MultiValueTreeMap();
		CtuResourceBundle rb = user.getResourceBundle();
		ValidationException ve = new ValidationException();

		List<String> subprojectKeyList = CtuUtil.makeTokens(fs.getValue("subprojectKey"), ",");

		for (String subprojectKeyStr : subprojectKeyList) {
			int subprojectKey = -1;
			try {
				subprojectKey = Integer.parseInt(subprojectKeyStr);
			} catch (Exception ex) {
			}

			if (subprojectKey < 0)
				continue;

			String batchAttrSuffix = String.format("_%s", (subprojectKey));
			// Same renumbering as the manpower version: keys are ordered by the submitted seq_no,
			// then rewritten as 1..n in a single transaction.
			seqNoMap.put(fs.getInt("seq_no" + batchAttrSuffix, 0), subprojectKey);

			BasicValidation.validatePositiveInteger(fs, "seq_no" + batchAttrSuffix, rb.getString("wm.label.uda_seq_no"), false, true, ve, true, "msg.validation.no_value",
					"msg.validation.value_must_be_positive", "msg.validation.value_must_be_int");
		}

		if (ve.hasMessage())
			throw ve;

		if (seqNoMap.size() > 0) {
			Connection conn = null;
			try {
				conn = tmDB.getConnection();
				conn.setAutoCommit(false);

				Iterator<Integer> seqNoMapIt = seqNoMap.values().iterator();
				int seqNo = 0;
				while (seqNoMapIt.hasNext()) {
					Integer subprojectKey = seqNoMapIt.next();
					seqNo += 1;
					spProjDao.updateSpSubprojectSeqNo(conn, subprojectKey, seqNo);
				}

				conn.commit();

			} catch (Exception e) {
				dbUtil.rollbackQuietly(conn);
				_cat.warn("Define Sp Subproj Sequence failed!", e);
				throw new ServerException(e);
			} finally {
				dbUtil.closeQuietly(conn);
			}
		}
	}

	@Override
	public void setSpManpowerRequirementArchived(List<String> manpowerKeyList) throws ServerException {
		if (manpowerKeyList == null)
			return;

		Connection conn = null;
		try {
			conn = tmDB.getConnection();
			conn.setAutoCommit(false);

			for (String manpowerKey : manpowerKeyList) {
				// A key that fails to parse or archive is skipped, and the remaining keys are
				// still committed.
				try {
					spProjDao.archiveSpManpowerRequirement(conn, Integer.parseInt(manpowerKey));
				} catch (Exception ex) {
				}
			}

			conn.commit();
		} catch (Exception e) {
			dbUtil.rollbackQuietly(conn);
			_cat.warn("Set Sp Manpower Requirement Archived failed!", e);
			throw new ServerException(e);
		} finally {
			dbUtil.closeQuietly(conn);
		}
	}

	@Override
	public void setSpSubprojArchived(Company company, User user, SPProjectBase spProjBase, List<String> subprojectKeyList) throws ServerException {
		if (subprojectKeyList == null)
			return;

		List<SpSubproject> selectedPointList = this.getSpSubprojsBySubprojectKeyList(subprojectKeyList, false);
		// This is a set, so each original labor task is synchronized only once, even when several
		// archived subprojects share it.
		Set<Integer> effectOriginalLaborTaskKeyList = new HashSet<>();

		Connection conn = null;
		try {
			conn = tmDB.getConnection();
			conn.setAutoCommit(false);

			for (SpSubproject spSubproj : selectedPointList) {
				effectOriginalLaborTaskKeyList.add(spSubproj.getOriginalLaborTaskKey());

				spProjDao.archiveSpSubproject(conn, spSubproj.getSubprojectKey());
			}

			conn.commit();
		} catch (Exception e) {
			dbUtil.rollbackQuietly(conn);
			_cat.warn("Set Sp Subproj Archived failed!", e);
			throw new ServerException(e);
		} finally {
			dbUtil.closeQuietly(conn);
		}

		// This runs only after the archive commit succeeds, because a failure above throws first.
		// It is outside that transaction.
		this.synchronizeSpSubprojToSpBudget(company, user, spProjBase, effectOriginalLaborTaskKeyList);
	}

	@Override
	public SPProjectBase getSPProjBase(Connection conn, int companyKey, int projObjKey, int version) throws ServerException {
		// A caller-supplied connection is used as is and left open. Only a connection opened here
		// is closed.
		boolean isInBatchMode = (conn != null);

		try {
			if (!isInBatchMode) {
				conn = tmDB.getConnection();
				conn.setAutoCommit(true);
			}

			return spProjDao.loadSPProjectBase(conn, companyKey, projObjKey, version);
		} catch (Exception e) {
			_cat.warn("Get SP ProjBase failed! ", e);
			throw new ServerException(e);
		} finally {
			if (!isInBatchMode) {
				dbUtil.closeQuietly(conn);
			}
		}
	}

	@Override
	public int createSpModLogs(Connection conn, int companyKey, int userKey, int spObjKey, Timestamp modifiedAt, CharSequence reason) throws ServerException {
		int modLogKey = -1;

		// An empty or null reason writes nothing and returns -1. Callers can pass an empty builder
		// safely.
		if (reason == null || reason.length() == 0)
			return modLogKey;

		if (modifiedAt == null)
			modifiedAt = new Timestamp(System.currentTimeMillis());

		// The key is generated before any connection is taken, independently of the caller's
		// connection.
		modLogKey = this.genSpKey(null);

		boolean isInBatchMode = (conn != null);

		try {
			if (!isInBatchMode) {
				conn = tmDB.getConnection();
				conn.setAutoCommit(false);
			}

			spProjDao.createSpModLog(conn, companyKey, modLogKey, spObjKey, modifiedAt, userKey, reason.toString());

			// In batch mode the caller owns commit, rollback and close. Here the insert is only
			// executed.
			if (!isInBatchMode) {
				conn.commit();
			}
		} catch (Exception e) {
			if (!isInBatchMode) {
				dbUtil.rollbackQuietly(conn);
			}

			_cat.warn("create Sp ModLogs failed! ", e);
			throw new ServerException(e);
		} finally {
			if (!isInBatchMode) {
				dbUtil.closeQuietly(conn);
			}
		}

		return modLogKey;
	}

	@Override
	public int createSpModLogs(Connection conn, int companyKey, int userKey, int spObjKey, CharSequence reason) throws ServerException {
		return this.createSpModLogs(conn, companyKey, userKey, spObjKey, null, reason);
	}

	@Override
	public List<SpModLog> getSpModLogs(int spObjKey) throws ServerException {
		Connection conn = null;
		try {
			conn = tmDB.getConnection();
			conn.setAutoCommit(true);

			return spProjDao.loadSpModLogs(conn, spObjKey);
		} catch (Exception e) {
			_cat.warn("get Sp ModLogs failed! ", e);
			throw new ServerException(e);
		} finally {
			dbUtil.closeQuietly(conn);
		}
	}

	@Override
	public List<SpModLog> getSpModLogs(int companyKey, List<Integer> spObjKeys) throws ServerException {
		// Returning early avoids building an IN clause with no items.
		if (spObjKeys.isEmpty())
			return Collections.emptyList();

		StringBuilder extraWhere = new StringBuilder();

		extraWhere.append("m.sp_obj_key ");
		extraWhere.append(dbUtil.genInClause(spObjKeys, false));

		return this.findSpModLogs(companyKey, new Literal(extraWhere.toString()));
	}

	@Override
	public List<SpModLog> findSpModLogs(int companyKey, Literal extraWhere) throws ServerException {
		Connection conn = null;
		try {
			conn = tmDB.getConnection();

			return spProjDao.findSpModLogs(conn, companyKey, extraWhere);
		} catch (Exception e) {
			_cat.warn("Error occurs when finding SpModLog", e);
			throw new ServerException(e);
		} finally {
			dbUtil.closeQuietly(conn);
		}
	}
  
  @Override
  public void updateSpProj(Company company, User user, FormSetting fs, SPProjectBase oldSpProjBase, int version, 
                           SPProjectBase latestFormalSpProjBase, List<String> extraDoneMessageList)  
                           throws ServerException, ValidationException
  {
    // With no stored project there is nothing to update, so this returns without validating.
    if(oldSpProjBase == null) return;
    
    CtuResourceBundle rb = user.getResourceBundle();
    ValidationException ve = new ValidationException();
    
    // A missing proj_owner_key falls back to the stored owner; an unknown key only records a
    // message here, and the throw further down stops the update.
    User projOwner = userIF.getUserByUserKey(company, fs.getInt("proj_owner_key", oldSpProjBase.getProjOwnerKey()));
    if(projOwner == null) {
      ve.addMessage("msg.validation.invalid_proj_owner_id");
      fs.markLabel("proj_owner_id");
    }
    
    int duringStartDate = fs.getCtuDateValue("during_start_date", oldSpProjBase.getDuringStartDate());  
    int duringEndDate = fs.getCtuDateValue("during_end_date", oldSpProjBase.getDuringEndDate());
    int projStartDate = fs.getCtuDateValue("proj_start_date", oldSpProjBase.getStartDate());
    int projEndDate = fs.getCtuDateValue("proj_end_date", oldSpProjBase.getEndDate());
    int contractDate = fs.getCtuDateValue("contract_date", oldSpProjBase.getContractDate());
    String reportPeriod = fs.getValue("rpt_period", oldSpProjBase.getReportPeriod());
    
    // Only formal, signed reports count here; the latest one supplies the end date used by the
    // lower-bound check on the project end date further down.
    SpPhaseReport latestSignedSpPhaseReport = this.getLatestSignedFormalSpPhaseReport(this.getAllSignedSpPhaseReport(latestFormalSpProjBase));
    // Once a signed phase report exists, the form's start date and report period are discarded and
    // the stored values are kept, so every later check and write uses the old ones.
    if(latestSignedSpPhaseReport != null) { //已有已签核的阶段报告，不允许修改项目起始日期和报告期间。
      projStartDate = oldSpProjBase.getStartDate();
      reportPeriod = oldSpProjBase.getReportPeriod();
    }
    
    BasicValidation.validateEmpty(fs, "proj_name", rb.getString("wm.label.sp_proj_name"), false, ve);
    
    //立项日期（开始）合法时，再检查立项日期（结束）不早于开始日期。
    if(BasicValidation.validateDate(fs, "proj_start_date", rb.getString("wm.label.sp_proj_start_date"), false, false, ve)) {
      BasicValidation.validateDateOrder(fs, "proj_end_date", rb.getString("wm.label.sp_proj_must_finish_date"), // 立项日期（结束）
                                        "proj_start_date", rb.getString("wm.label.sp_proj_start_date"),         // 立项日期（开始） 
                                        rb.getString("wm.label.sp_proj_this_year_date"), true, ve);
    } else {
      BasicValidation.validateDate(fs, "proj_end_date", rb.getString("wm.label.sp_proj_must_finish_date"), true, false, ve);
    }
    
    //注意: 专项执行期的结束日期必须比开始日期大或者相等。
    BasicValidation.validateDateOrder(fs, "during_end_date", rb.getString("wm.label.sp_proj_during_end_date"), // 专项执行期（结束）
                                      "during_start_date", rb.getString("wm.label.sp_proj_during_start_date"), // 专项执行期（开始）
                                      rb.getString("wm.label.sp_proj_during_date"), true, ve); 
    
    //注意: 立项日期应在专项执行期之内。
    if(duringStartDate > 0 && projStartDate > 0) {
      try {
        // The project start must not precede the execution-period start; an unparsable date is
        // swallowed and simply skips this check.
        if(!(new CtuDate(duringStartDate).isOlderOrEqual(new CtuDate(projStartDate)))) {
          fs.markLabel("proj_start_date");
          ve.addMessage(String.format("%s: %s %s", 
                                      rb.getString("wm.label.sp_proj_start_date"),         // 立项日期（开始） 
                                      rb.getString("msg.validation.can_not_earlier_than"), // 不能早于
                                      rb.getString("wm.label.sp_proj_during_start_date"))  // 专项执行期（开始）
                       );
        }
      } catch (Exception e) {}
    }
    try {
      // The project end must not fall after the execution-period end; either date being 0 (blank)
      // skips the check.
      if(duringEndDate > 0 && projEndDate > 0 && !(new CtuDate(projEndDate).isOlderOrEqual(new CtuDate(duringEndDate)))) {
        fs.markLabel("proj_end_date");
        ve.addMessage(String.format("%s: %s %s", 
                                    rb.getString("wm.label.sp_proj_must_finish_date"),   // 立项日期（结束）
                                    rb.getString("msg.validation.can_not_later_than"),   // 不能晚于
                                    rb.getString("wm.label.sp_proj_during_end_date"))    // 专项执行期（结束）
                     );
      }
    } catch(Exception ex) {}
    
    //注意: 立项日期（结束）不能早于最新已签核阶段报告的结束日期。
    if(projEndDate > 0 && latestSignedSpPhaseReport != null && latestSignedSpPhaseReport.getReportFinishAt() > 0) { 
      try {
        // The project end may not move before the finish day of the latest signed report, so
        // signed periods always stay inside the project range.
        if(new CtuDate(projEndDate).isOlder(latestSignedSpPhaseReport.getReportFinishAtDay())) {
          fs.markLabel("proj_end_date");
          ve.addMessage(String.format("%s: %s %s", 
                                      rb.getString("wm.label.sp_proj_must_finish_date"),   // 立项日期（结束）
                                      rb.getString("msg.validation.can_not_earlier_than"), // 不能早于
                                      latestSignedSpPhaseReport.getRangeTitle(rb)          // 阶段报告的报告期间
                                     )
                       );
        }
      } catch(Exception ex) {}
    }
    
    BasicValidation.validateEmpty(fs, "proj_owner_key", rb.getString("wm.label.sp_proj_owner_key"), false, ve);
    BasicValidation.validatePositiveDouble(fs, "participants_count", rb.getString("wm.label.sp_proj_participants_count"), false, true, ve, true,
                                           "msg.validation.no_value", "msg.validation.value_must_be_positive_float", "msg.validation.value_must_be_float");
    BasicValidation.validateDate(fs, "contract_date", rb.getString("wm.label.sp_proj_contract_date"), true, false, ve);
    BasicValidation.validateDouble(fs, "ordinary_expenditure", rb.getString("wm.label.sp_proj_ordinary_expenditure"), false, true, ve);
    BasicValidation.validateDouble(fs, "capital_expenditure", rb.getString("wm.label.sp_proj_capital_expenditure"), false, true, ve);
    BasicValidation.validateInteger(fs, "counseling_units_numbers", rb.getString("wm.label.sp_proj_counseling_units_numbers"), false, true, ve);
    BasicValidation.validateInteger(fs, "counseling_units_count", rb.getString("wm.label.sp_proj_counseling_units_count"), false, true, ve);
    BasicValidation.validateDouble(fs, "plan_cost_reduced", rb.getString("wm.label.sp_proj_plan_cost_reduced"), false, true, ve);
    BasicValidation.validateDouble(fs, "plan_output_added", rb.getString("wm.label.sp_proj_plan_output_added"), false, true, ve);
    BasicValidation.validateDouble(fs, "counseling_gov_fund", rb.getString("wm.label.sp_proj_counseling_gov_fund"), false, true, ve);
    BasicValidation.validateDouble(fs, "counseling_owned_fund", rb.getString("wm.label.sp_proj_counseling_owned_fund"), false, true, ve);
    BasicValidation.validateInteger(fs, "on_job_count", rb.getString("wm.label.sp_proj_on_job_count"), false, true, ve);
    BasicValidation.validateInteger(fs, "on_job_people", rb.getString("wm.label.sp_proj_on_job_people"), false, true, ve);
    BasicValidation.validateInteger(fs, "on_job_hours", rb.getString("wm.label.sp_proj_on_job_hours"), false, true, ve);
    BasicValidation.validateDoubleRange(fs, "on_job_material_update_rate", rb.getString("wm.label.sp_proj_on_job_material_update_rate"), false, "100", "0", true, ve);
    BasicValidation.validateInteger(fs, "training_count", rb.getString("wm.label.sp_proj_training_count"), false, true, ve);
    BasicValidation.validateInteger(fs, "training_people", rb.getString("wm.label.sp_proj_training_people"), false, true, ve);
    BasicValidation.validateInteger(fs, "training_hours", rb.getString("wm.label.sp_proj_training_hours"), false, true, ve);
    BasicValidation.validateDoubleRange(fs, "training_material_update_rate", rb.getString("wm.label.sp_proj_training_material_update_rate"), false, "100", "0", true, ve);
    BasicValidation.validateDouble(fs, "training_gov_fund", rb.getString("wm.label.sp_proj_training_gov_fund"), false, true, ve);
    BasicValidation.validateDouble(fs, "training_owned_fund", rb.getString("wm.label.sp_proj_training_owned_fund"), false, true, ve);
    BasicValidation.validateInteger(fs, "investment_count", rb.getString("wm.label.sp_proj_investment_count"), false, true, ve);
    BasicValidation.validateDouble(fs, "investment_money", rb.getString("wm.label.sp_proj_investment_money"), false, true, ve);
    // Every error is collected before this throw, so projOwner is non-null past this point and the
    // database is untouched when any field fails.
    if (ve.hasMessage()) throw ve;
    
    Connection conn = null;
    try {
      conn = tmDB.getConnection();
      // Auto-commit off so the additional-attribute and settings updates commit together.
      conn.setAutoCommit(false);
      
      // These two calls are not handed conn; only the spProjDao calls below run on the connection
      // that is committed or rolled back here.
      projectIF.updateProjOwner(company.getCompanyKey(), oldSpProjBase.getProjObjKey(), oldSpProjBase.getProjOwnerKey(), projOwner.getUserKey());
      
      //projects: 项目名称、代号、负责人及开始、结束日期
      projectDao.updateProjectBaseForSPProj(company.getCompanyKey(), oldSpProjBase.getProjObjKey(), 
                                            fs.getValue("proj_name", oldSpProjBase.getProjName()), 
                                            fs.getValue("proj_id", oldSpProjBase.getProjID()),
                                            projOwner.getUserKey(), projOwner.getUserID(), projStartDate, projEndDate, contractDate
                                            );
      //sp_proj_additional_attr: 专项项目的附加属性
      spProjDao.updateSpProjAdditionalAttr(conn, oldSpProjBase.getProjObjKey(), version, 
                                           projStartDate, projEndDate, 
                                           fs.getInt("valuate_type", 0, oldSpProjBase.getValuateType()),
                                           duringStartDate, duringEndDate,
                                           fs.getDouble("participants_count", -99999.0, oldSpProjBase.getParticipantsCount(), 2),
                                           fs.getValue("contact_title", oldSpProjBase.getContactTitle()),
                                           fs.getValue("contact_name", oldSpProjBase.getContactName()),
                                           fs.getValue("contact_phone", oldSpProjBase.getContactPhone()),
                                           fs.getValue("contact_phone_ext", oldSpProjBase.getContactPhoneExt()),
                                           fs.getValue("contact_fax", oldSpProjBase.getContactFax()),
                                           fs.getValue("contact_email", oldSpProjBase.getContactEmail()),
                                           fs.getValue("contact_address", oldSpProjBase.getContactAddress()),
                                           fs.getValue("common_bidder", oldSpProjBase.getCommonBidder()),
                                           fs.getInt("commissioned_unit", 0, oldSpProjBase.getCommissionedUnit()),
                                           fs.getValue("commissioned_unit_ext", oldSpProjBase.getCommissionedUnitExt()),
                                           fs.getValue("undertake_unit", oldSpProjBase.getUndertakeUnit()),
                                           fs.getValue("undertaker", oldSpProjBase.getUndertaker()),
                                           fs.getInt("plan_type", 0, oldSpProjBase.getPlanType()),
                                           contractDate,
                                           oldSpProjBase.getGovCommissionedFund(), 
                                           oldSpProjBase.getGovGrantsFund(),
                                           oldSpProjBase.getGovOthersFund(),
                                           oldSpProjBase.getGovOwnedFund(),
                                           fs.getDouble("ordinary_expenditure", -99999.0, oldSpProjBase.getOrdinaryExpenditure(), 3), 
                                           fs.getDouble("capital_expenditure", -99999.0, oldSpProjBase.getCapitalExpenditure(), 3),
                                           fs.getInt("counseling_units_numbers", -99999, oldSpProjBase.getCounselingUnitsNumbers()), 
                                           fs.getInt("counseling_units_count", -99999, oldSpProjBase.getCounselingUnitsCount()), 
                                           fs.getDouble("plan_cost_reduced", -99999.0, oldSpProjBase.getPlanCostReduced(), 3), 
                                           fs.getDouble("plan_output_added", -99999.0, oldSpProjBase.getPlanOutputAdded(), 3), 
                                           fs.getDouble("counseling_gov_fund", -99999.0, oldSpProjBase.getCounselingGovFund(), 3), 
                                           fs.getDouble("counseling_owned_fund", -99999.0, oldSpProjBase.getCounselingOwnedFund(), 3),
                                           fs.getInt("on_job_count", -99999, oldSpProjBase.getOnJobCount()), 
                                           fs.getInt("on_job_people", -99999, oldSpProjBase.getOnJobPeople()),
                                           fs.getInt("on_job_hours", -99999, oldSpProjBase.getOnJobHours()), 
                                           
                                           fs.getDouble("on_job_material_update_rate", -99999.0, oldSpProjBase.getOnJobMaterialUpdateRate(), 2), 
                                           fs.getInt("training_count", -99999, oldSpProjBase.getTrainingCount()), 
                                           fs.getInt("training_people", -99999, oldSpProjBase.getTrainingPeople()),
                                           fs.getInt("training_hours", -99999, oldSpProjBase.getTrainingHours()),
                                           fs.getDouble("training_material_update_rate", -99999.0, oldSpProjBase.getTrainingMaterialUpdateRate(), 2),
                                           fs.getDouble("training_gov_fund", -99999.0, oldSpProjBase.getTrainingGovFund(), 3), 
                                           fs.getDouble("training_owned_fund", -99999.0, oldSpProjBase.getTrainingOwnedFund(), 3), 
                                           fs.getInt("investment_count", -99999, oldSpProjBase.getInvestmentCount()),
                                           fs.getDouble("investment_money", -99999.0, oldSpProjBase.getInvestmentMoney(), 3), 
                                           fs.getValue("has_counseling_flag", oldSpProjBase.getHasCounselingFlag()),
                                           fs.getValue("has_training_flag", oldSpProjBase.getHasTrainingFlag()),
                                           fs.getValue("has_investment_flag", oldSpProjBase.getHasInvestmentFlag())
                                          );
      
      spProjDao.updateSpProjSettings(conn, company.getCompanyKey(), oldSpProjBase.getProjObjKey(), reportPeriod);
      conn.commit();
    } catch (Exception e) {
      // Roll back the partial writes on this connection, then rethrow wrapped so callers see a
      // ServerException.
      dbUtil.rollbackQuietly(conn);
      _cat.warn("update Sp Proj failed!", e);
      throw new ServerException(e);
    } finally {
      dbUtil.closeQuietly(conn);
    }
    
    // Re-read after commit so the archive check, subproject flags and change logs compare against
    // what was actually stored.
    SPProjectBase newSpProjBase = getSPProjBase(null, company.getCompanyKey(), oldSpProjBase.getProjObjKey(), version);
    
    //注意: 如果未签核的报告期和立项日期（开始，结束）冲突，则未签核的阶段报告需归档。
    if(isUnsignedSpPhaseReportShouldBeArchived(oldSpProjBase, newSpProjBase)) {
     // Archiving runs in its own transaction after the update has committed; if it fails, the
     // project changes stay saved.
     archiveAllConflictingSpPhaseReport(company, user, latestFormalSpProjBase, oldSpProjBase, newSpProjBase);
    }
    
    resetSpProjSubprojFlag(null, company, newSpProjBase);
    
    //产生修改日志
    makeSpProjBaseModLogs(company, user, oldSpProjBase, newSpProjBase);
    
    // This only adds an advisory message and never fails the update; with a null list nothing is
    // reported.
    if (extraDoneMessageList != null && newSpProjBase.getGovFundTotal(false) != newSpProjBase.getGovExpenditureTotal()) {
      extraDoneMessageList.add(rb.getString("msg.validation.sp_gov_fund_not_match"));
    }
  }
  
  
  @Override
  //注意: 立项日期（开始，结束）或报告期间有变化时，未签核的阶段报告可能需归档。
  public boolean isUnsignedSpPhaseReportShouldBeArchived(SPProjectBase oldSpProjBase, SPProjectBase newSpProjBase)
  {
    // A null old project never triggers archiving; otherwise any change to start, end or report
    // period does.
    if(oldSpProjBase == null) return false;
    else return oldSpProjBase.getStartDate() != newSpProjBase.getStartDate() 
             || oldSpProjBase.getEndDate() != newSpProjBase.getEndDate() 
             || !oldSpProjBase.getReportPeriod().equals(newSpProjBase.getReportPeriod());
  }
  
  
  @Override
  public void archiveAllConflictingSpPhaseReport(Company company, 
                                                 User user, 
                                                 SPProjectBase latestFormalSpProjBase, 
                                                 SPProjectBase oldSpProjBase, 
                                                 SPProjectBase newSpProjBase) throws ServerException
  {
    CtuResourceBundle rb = user.getResourceBundle();
    List<SpPhaseReport> allUnsignedSpPhaseReportList = getAllUnsignedSpPhaseReport(latestFormalSpProjBase);
    List<SpPhaseReport> allConflictingSpPhaseReportList = new ArrayList<SpPhaseReport>();
    
    // Only the end date changed, so reports are archived selectively; any change to start date or
    // period archives every unsigned report.
    if(oldSpProjBase.getStartDate() == newSpProjBase.getStartDate() 
       && oldSpProjBase.getReportPeriod().equals(newSpProjBase.getReportPeriod()) 
       && oldSpProjBase.getEndDate() != newSpProjBase.getEndDate()
         )
    { //注意: 只有结束日期变化时，仅归档与新结束日期冲突的阶段报告。
      
      // A blank end date means an open range, so no unsigned report can conflict with it.
      if(newSpProjBase.getEndDate() == 0) return; //注意: 项目结束时间为空白，没有冲突。
      
      for(SpPhaseReport spPhaseReport : allUnsignedSpPhaseReportList)
      {
        boolean isRemoved = false;
     
        if(spPhaseReport.getReportFinishAt() > 0) { //报告期有截止时间（正常形式）
          
          // Only reports finishing after the new end date can conflict; the ones that finish on or
          // before it are kept.
          if(newSpProjBase.getEndCtuDate().isOlder(spPhaseReport.getReportFinishAtDay())) {
            // User-defined periods and informal reports have no fixed calendar slot, so
            // overrunning the new end is enough to archive them.
            if(newSpProjBase.isUserDefinedPeriod() 
               || !spPhaseReport.isFormal()
                 ) {
              isRemoved = true;
            } else { //如果是正规的月度季度模式，再比较一下日期是否冲突。
              
              // A formal monthly report whose finish falls in the same month as the new end is
              // kept, e.g. an end on the 15th and a report finishing on the 31st of that month.
              if(newSpProjBase.isMonthPeriod()) { 
                if(newSpProjBase.getEndCtuDate().getMonth() != spPhaseReport.getReportFinishAtDay().getMonth()) {
                  isRemoved = true; //注意: 即使是正规“报告期”，若所在月份不同，也是冲突的。
                }
              } else if(newSpProjBase.isQuarterlyPeriod()) {
                if(newSpProjBase.getEndCtuDate().getQuarter() != spPhaseReport.getReportFinishAtDay().getQuarter()) {
                  isRemoved = true;
                }
              }
            }
          }
        } else if(spPhaseReport.getReportBeginAt() > 0) { //报告期只有起始时间（非正常形式）
          
          if(newSpProjBase.getEndCtuDate().isOlder(spPhaseReport.getReportBeginAtDay())) {
            isRemoved = true;
          }
        }
        
        if(isRemoved == true) {
          allConflictingSpPhaseReportList.add(spPhaseReport);
        }
      }
    } else {
      // This reuses the unsigned list itself rather than a copy.
      allConflictingSpPhaseReportList = allUnsignedSpPhaseReportList; //注意: 起始日期或报告期间有变化时，所有未签核的阶段报告都需归档。
    }
    
    // Nothing to archive, so no connection is opened.
    if(allConflictingSpPhaseReportList.size() <= 0) return;
    
    Connection conn = null;
    try
    {
      conn = tmDB.getConnection();
      conn.setAutoCommit(false);
      // Each archive and its log entry share one transaction, so either all conflicting reports
      // are archived and logged or none are.
      for(SpPhaseReport spPhaseReport : allConflictingSpPhaseReportList)
      {
        archiveSpPhaseReport(conn, spPhaseReport.getReportKey());
        createArchiveSpPhaseReportLog(conn, spPhaseReport, company.getCompanyKey(), user.getUserKey(), rb);
      }
      conn.commit();
    } catch (Exception e) {
      dbUtil.rollbackQuietly(conn);
      _cat.warn("Archive All Conflicting SpPhaseReport failed!", e);
      throw new ServerException(e);
    } finally {
      dbUtil.closeQuietly(conn);
    }
  }
  
  
  @Override
  public CtuDate getSpProjRangeStartDate(ProjectBase projBase) //专项项目的时间范围的起始日期
  {
    // Returns null for a null project or when the start date cannot be turned into a CtuDate.
    if(projBase != null) {
      try {
        return new CtuDate(projBase.getStartDate()); //注意: 立项日期(开始)
      } catch(Exception e) {}
    }
    return null;
  }
  
  
  @Override
  public CtuDate getSpProjRangeEndDate(ProjectBase projBase) //专项项目的时间范围的结束日期
  {
    CtuDate rangeSpProjEndDate = null;
    if(projBase != null) {
      try {
        // With both dates set, the range ends at the end date; with neither start date, the result
        // stays null.
        if(projBase.getStartDate() > 0 && projBase.getEndDate() > 0) {   //注意: “立项日期(开始)”和“结束”
          rangeSpProjEndDate = new CtuDate(projBase.getEndDate());
        } else if(projBase.getStartDate() > 0){
          rangeSpProjEndDate = new CtuDate(projBase.getStartDate());
          // With no end date, the range runs to the last day of the start date's year, e.g. a
          // start in any month of a year ends on the last day of that year.
          rangeSpProjEndDate.setToLastDayOfYearsLater(0); //注意: 未输入结束日期时，取立项日期(开始)所在年度的最后一天
        }
      } catch(Exception e) {}
    }
    return rangeSpProjEndDate;
  }
  
  
  @Override
  public List<CtuDate> genMonthRangeCtuDateList(CtuDate rangeBeginDate, CtuDate rangeFinishDate)
  {
    List<CtuDate> rangeCtuDateList = new ArrayList<CtuDate>();
    if(rangeBeginDate == null || rangeBeginDate.isEmpty()) return rangeCtuDateList;
    try {
      // Work on a copy because the loop mutates currentDate and must not change the caller's date.
      CtuDate currentDate = new CtuDate(rangeBeginDate.getYYYYMMDD());
      // Align to the first day of the month so each entry marks one month; a begin in mid-March
      // with a finish in mid-May yields the first days of March, April and May.
      currentDate.setToFirstDayOfMonthsLater(0);
      // A missing finish yields an empty list, not an open-ended one.
      if(rangeFinishDate == null || rangeFinishDate.isEmpty()) return rangeCtuDateList;
      while (currentDate.isOlderOrEqual(rangeFinishDate)) {
        // Clone before adding, since currentDate keeps being moved forward.
        rangeCtuDateList.add(currentDate.clone());
        currentDate.setToFirstDayOfMonthsLater(1);
      }
    } catch(Exception e) {}
    return rangeCtuDateList;
  }
  
  
  @Override
  public List<CtuDate> genQuarterRangeCtuDateList(CtuDate rangeBeginDate, CtuDate rangeFinishDate)
  {
    List<CtuDate> rangeCtuDateList = new ArrayList<CtuDate>();
    if(rangeBeginDate == null || rangeBeginDate.isEmpty()) return rangeCtuDateList;
    try {
      // Same pattern as the monthly list, stepping by quarter from the first day of the begin
      // date's quarter.
      CtuDate currentDate = new CtuDate(rangeBeginDate.getYYYYMMDD());
      // A begin in February starts the list at the first day of the quarter that contains
      // February.
      currentDate.setToFirstDayOfQuartersLater(0);
      // As in the monthly list, a missing finish yields an empty list.
      if(rangeFinishDate == null || rangeFinishDate.isEmpty()) return rangeCtuDateList;
      while (currentDate.isOlderOrEqual(rangeFinishDate)) {
        rangeCtuDateList.add(currentDate.clone());
        currentDate.setToFirstDayOfQuartersLater(1);
      }
    } catch(Exception e) {}
    return rangeCtuDateList;
  }
  
  
  @Override
  public List<CtuDate> genSpProjMonthRangeCtuDateList(ProjectBase projBase)
  {
    CtuDate projRangeBeginDate = getSpProjRangeStartDate(projBase);
    CtuDate projRangeEndDate = getSpProjRangeEndDate(projBase);
    return genMonthRangeCtuDateList(projRangeBeginDate, projRangeEndDate);
  }
  
  
  @Override
  public List<CtuDate> genSpPhaseReportMonthRangeCtuDateList(ProjectBase projBase, SpPhaseReport spPhaseReport)
  { //注意: 报告期间缺少起始或结束日期时，以专项项目的时间范围补足。
    // A missing begin or finish on the report falls back to the project range, so an open-ended
    // custom report still covers every month of the project.
    CtuDate spPhaseReportRangeBeginDate = spPhaseReport.getReportBeginAtDay();
    CtuDate spPhaseReportRangeFinishDate = spPhaseReport.getReportFinishAtDay();
    
    if(spPhaseReportRangeBeginDate == null || spPhaseReportRangeBeginDate.isEmpty()) { //非标准报告期时间范围中，起始时间缺失
      spPhaseReportRangeBeginDate = getSpProjRangeStartDate(projBase); 
    }
    
    if(spPhaseReportRangeFinishDate == null || spPhaseReportRangeFinishDate.isEmpty()) { //非标准（自定义，无截止时间）报告期时间范围中，结束时间缺失。
      spPhaseReportRangeFinishDate = getSpProjRangeEndDate(projBase);
    }
    
    return genMonthRangeCtuDateList(spPhaseReportRangeBeginDate, spPhaseReportRangeFinishDate);
  }

	@Override
	public double getSpProjInvestedMonthTotal(final ProjectBase projBase) {
		// A project that is missing, or lacks a positive start or end date, counts as a full 12
		// months.
		double result = 12;
		if (projBase != null && projBase.getStartDate() > 0 && projBase.getEndDate() > 0) {
			result = projBase.getStartCtuDate().preciseMonthsBetween(projBase.getEndCtuDate());
		}
		return result;
	}

	@Override
	public boolean checkSpManpowerRequirementAvailableInvestedMonthTotal(final Company company,
			final ProjectBase projBase, final String identificationNumbers, final Integer ignoreManpowerKey, Double investedMonth,
			final Double changedMonth) throws ServerException {
		// With no identification number there is nothing to match other rows against, so the check
		// passes.
		if (identificationNumbers == null || identificationNumbers.length() == 0) {
			return true;
		}
		// A changed month count takes the place of the invested count. A null-like value on both
		// is treated as 0.
		if (!isNullSpValue(changedMonth)) {
			investedMonth = changedMonth;
		}
		if (isNullSpValue(investedMonth)) {
			investedMonth = 0d;
		}
		// Single quotes are doubled so the number stays inside its SQL literal. Only
		// latest-version, non-archived rows of official rank 1 or 2 are counted. The row being
		// edited is excluded; a null key excludes key 0.
		final List<SpManpowerRequirement> spMrList = findAllSpManpowerRequirementsByExtraWhere(company.getCompanyKey(),
				String.format(
						"smr.version = (SELECT latest_version FROM project WHERE proj_obj_key = smr.proj_obj_key) AND smr.identification_numbers LIKE '%s' AND smr.manpower_key <> %d AND smr.official_rank IN (1,2) AND smr.is_archived_flag = 'N'",
						Strings.CS.replace(identificationNumbers, "'", "''"),
						ignoreManpowerKey != null ? ignoreManpowerKey : 0));
		final List<SpManpowerRequirementChange> spMrcList = findAllSpManpowerRequirementChangesByExtraWhere(company.getCompanyKey(),
				String.format(
						"smrc.identification_numbers LIKE '%s' AND smrc.manpower_key <> %d AND smrc.official_rank IN (1,2) AND smrc.is_archived_flag = 'N'",
						Strings.CS.replace(identificationNumbers, "'", "''"),
						ignoreManpowerKey != null ? ignoreManpowerKey : 0));
		// Requirement rows that a change row replaces are skipped below, so the same person's
		// months are not counted twice.
		final List<Integer> ignoreManpowerList = new ArrayList<Integer>();
		for (final SpManpowerRequirementChange spMrc : spMrcList) {
			if (spMrc.getOriginalManpowerKey() > 0) {
				ignoreManpowerList.add(spMrc.getOriginalManpowerKey());
			}
		}

		// When no other rows match, the check passes without splitting the new value over years.
		if (spMrList.size() > 0 || spMrcList.size() > 0) {
			final Map<Integer, Double> investedMonthTotalMapByYear = new TreeMap<Integer, Double>();
			final Map<Integer, ProjectBase> allProjBaseMap = projectIF.getObjKeyM2Project(company.getCompanyKey());
			for (final SpManpowerRequirement spMr : spMrList) {
				ProjectBase childProjBase = null;
				// 加上判斷是否 invested_month [參與月數] 有值且不為 0 ，因為 0 不會在參與年度中起作用
				if (!isNullSpValue(spMr.getInvestedMonth()) && spMr.getInvestedMonth() != 0
						&& !ignoreManpowerList.contains(spMr.getManpowerKey())
						&& (childProjBase = allProjBaseMap.get(spMr.getProjObjKey())) != null) {
					final CtuDate childProjBaseStartDate = childProjBase.getStartCtuDate();
					// 計算子專案開始年的剩餘月份數字
					double remainingMonthOfStartYear = 0;
					// If the next-year date cannot be built, the remaining months stay 0. The
					// start year then takes nothing and all months fall into the following years.
					try {
						final CtuDate firstDateOfNextYear = new CtuDate(childProjBaseStartDate.getYYYYMMDD());
						firstDateOfNextYear.setToFirstDayOfYearsLater(1);
						remainingMonthOfStartYear = childProjBaseStartDate.preciseMonthsBetween(firstDateOfNextYear);
					} catch (final Exception e) {
					}
					// 在計算參與年度時，也要確認是否有跨年度
					Double subtractValue;
					double tempInvestedMonth = spMr.getInvestedMonth();
					int tempCurrentYear = childProjBaseStartDate.getYear();
					// Each step removes min(|left|, cap), so the last step removes exactly what is
					// left and the loop ends on 0. For example, a start leaving 6 months in its
					// year splits 10 months into 6 and then 4, and -10 months into -6 and -4.
					while (tempInvestedMonth != 0) {
						// 每年度的月數不一定都是 12 ，可能因為子專案的開始日不是 1 月 1 號，因此引入「剩餘月份」的概念
						subtractValue = Math.min(Math.abs(tempInvestedMonth),
								(tempCurrentYear == childProjBaseStartDate.getYear() ? remainingMonthOfStartYear : 12));
						// 配合 tempInvestedMonth 的正負數大小，將 subtractValue 也轉換成正負數
						if (spMr.getInvestedMonth() > 0) {
							tempInvestedMonth -= subtractValue;
						} else {
							tempInvestedMonth += subtractValue;
							subtractValue = subtractValue * -1;
						}
						investedMonthTotalMapByYear.put(tempCurrentYear, CtuUtil.countDoubleAdd(
								investedMonthTotalMapByYear.get(tempCurrentYear), subtractValue));
						tempCurrentYear++;
					}
				}
			}

			// 同樣繞一次變更人員名單的數量
			for (final SpManpowerRequirementChange spMrc : spMrcList) {
				ProjectBase childProjBase = null;
				// The changed month count is preferred, and the invested count is used only when
				// it is null-like.
				double childInvestedMonth = spMrc.getChangedMonth();
				if (isNullSpValue(childInvestedMonth)) {
					childInvestedMonth = spMrc.getInvestedMonth();
				}
				if (!isNullSpValue(childInvestedMonth) && childInvestedMonth != 0
						&& (childProjBase = allProjBaseMap.get(spMrc.getProjObjKey())) != null) {
					final CtuDate childProjBaseStartDate = childProjBase.getStartCtuDate();
					// 計算子專案開始年的剩餘月份數字
					double remainingMonthOfStartYear = 0;
					try {
						final CtuDate firstDateOfNextYear = new CtuDate(childProjBaseStartDate.getYYYYMMDD());
						firstDateOfNextYear.setToFirstDayOfYearsLater(1);
						remainingMonthOfStartYear = childProjBaseStartDate.preciseMonthsBetween(firstDateOfNextYear);
					} catch (final Exception e) {
					}
					// 在計算參與年度時，也要確認是否有跨年度
					Double subtractValue;
					double tempInvestedMonth = childInvestedMonth;
					int tempCurrentYear = childProjBaseStartDate.getYear();
					while (tempInvestedMonth != 0) {
						// 每年度的月數不一定都是 12 ，可能因為子專案的開始日不是 1 月 1 號，因此引入「剩餘月份」的概念
						subtractValue = Math.min(Math.abs(tempInvestedMonth),
								(tempCurrentYear == childProjBaseStartDate.getYear() ? remainingMonthOfStartYear : 12));
						// 配合 tempInvestedMonth 的正負數大小，將 subtractValue 也轉換成正負數
						if (childInvestedMonth > 0) {
							tempInvestedMonth -= subtractValue;
						} else {
							tempInvestedMonth += subtractValue;
							subtractValue = subtractValue * -1;
						}
						investedMonthTotalMapByYear.put(tempCurrentYear, CtuUtil.countDoubleAdd(
								investedMonthTotalMapByYear.get(tempCurrentYear), subtractValue));
						tempCurrentYear++;
					}
				}
			}

			// 計算本次準備調整的總數量
			final CtuDate projStartDate = projBase.getStartCtuDate();
			// 計算專案開始年的剩餘月份數字
			double remainingMonthOfStartYear = 0;
			try {
				final CtuDate firstDateOfNextYear = new CtuDate(projStartDate.getYYYYMMDD());
				firstDateOfNextYear.setToFirstDayOfYearsLater(1);
				remainingMonthOfStartYear = projStartDate.preciseMonthsBetween(firstDateOfNextYear);
			} catch (final Exception e) {
			}

			// 使用 tempCurrentYear 一年一年的往後算
			Double investedMonthTotal, subtractValue;
			double tempInvestedMonth = investedMonth;
			int tempCurrentYear = projStartDate.getYear();
			// This is do-while, so even 0 months runs once, and the start year's existing total is
			// still compared against the limit.
			do {
				// 每年度的月數不一定都是 12 ，可能因為專案的開始日不是 1 月 1 號，因此引入「剩餘月份」的概念
				subtractValue = Math.min(Math.abs(tempInvestedMonth),
						(tempCurrentYear == projStartDate.getYear() ? remainingMonthOfStartYear : 12));
				// 配合 tempInvestedMonth 的正負數大小，將 subtractValue 也轉換成正負數
				if (investedMonth > 0) {
					tempInvestedMonth -= subtractValue;
				} else {
					tempInvestedMonth += subtractValue;
					subtractValue = subtractValue * -1;
				}
				investedMonthTotal = CtuUtil.countDoubleAdd(investedMonthTotalMapByYear.get(tempCurrentYear),
						subtractValue);
				// The combined months of one person in any calendar year must not exceed 12.
				if (investedMonthTotal != null && investedMonthTotal > 12) {
					return false;
				}
				tempCurrentYear++;
			} while (tempInvestedMonth != 0);
		}
		return true;
	}

	@Override
	public List<SpAppropriatedProgressReport> getSpAppropriatedProgressReportByRange(final int projObjKey, final int version,
			final int rangeBeginAt, final int rangeFinishAt) throws ServerException {
		List<SpAppropriatedProgressReport> result = new ArrayList<SpAppropriatedProgressReport>();
		Connection conn = null;
		try {
			// Auto-commit is on, so the read needs no commit. The connection is always closed in
			// finally, and any failure surfaces as ServerException.
			conn = tmDB.getConnection();
			conn.setAutoCommit(true);
			result = spProjDao.loadSpAppropriatedProgressReportByRange(conn, projObjKey, version, rangeBeginAt, rangeFinishAt);
		} catch (final Exception e) {
			_cat.warn("Get Sp Appropriated Progress Report By Range failed! ", e);
			throw new ServerException(e);
		} finally {
			dbUtil.closeQuietly(conn);
		}
		return result;
	}

	@Override
	public void clearAllSpAppropriatedProgressReport(final int projObjKey, final int version) throws ServerException {
		Connection conn = null;
		try {
			conn = tmDB.getConnection();
			conn.setAutoCommit(true);
			spProjDao.deleteSpAppropriatedProgressReports(conn, projObjKey, version);
		} catch (final Exception e) {
			_cat.warn("Clear All Sp Appropriated Progress Report failed! ", e);
			throw new ServerException(e);
		} finally {
			dbUtil.closeQuietly(conn);
		}
	}

	@Override
	public int createSpAppropriatedProgressReport(final int projObjKey, final User user, final int version,
			final int progressBeginAt, final double progressValue) throws ServerException {
		int progressKey = -1;

		// A non-positive start returns -1 and writes nothing.
		if (progressBeginAt <= 0) {
			return progressKey;
		}

		// The key is generated before the connection is opened, so a failed insert still consumes
		// a key.
		progressKey = genSpKey(null);
		Connection conn = null;
		try {
			conn = tmDB.getConnection();
			conn.setAutoCommit(true);
			spProjDao.createSpAppropriatedProgressReport(conn, projObjKey, version, progressKey, user.getUserKey(),
					progressBeginAt, progressValue);
		} catch (final Exception e) {
			_cat.warn("Create Sp Appropriated Progress Report failed! ", e);
			throw new ServerException(e);
		} finally {
			dbUtil.closeQuietly(conn);
		}

		return progressKey;
	}

	@Override
	public Map<Integer, Double> getSpAppropriatedProgressReportMapByDate(final int projObjKey, final int version,
			final List<CtuDate> spProjRangeDateList) {
		final Map<Integer, Double> spAppropriatedProgressMap = new HashMap<Integer, Double>();
		final int spProjRangeDateListSize = spProjRangeDateList != null ? spProjRangeDateList.size() : 0;
		if (spProjRangeDateListSize > 0) {
			try {
				final CtuDate spProjRangeStartDate = spProjRangeDateList.get(0);
				// The last date is copied, so the caller's list element is not moved. The copy is
				// set to the last day of its month so that the whole final month falls inside the
				// range.
				final CtuDate spProjRangeEndDate = new CtuDate(spProjRangeDateList.get(spProjRangeDateListSize - 1)
						.getYYYYMMDD());
				spProjRangeEndDate.setToLastDayOfMonthsLater(0);
				if (spProjRangeStartDate == null || spProjRangeStartDate.isEmpty() || spProjRangeEndDate.isEmpty()) {
					// This jumps to the catch below. Any failure here yields an empty map rather
					// than an exception.
					throw new Exception();
				}

				final List<SpAppropriatedProgressReport> spAppropriatedProgressReportList = getSpAppropriatedProgressReportByRange(
						projObjKey, version, spProjRangeStartDate.getYYYYMMDD(), spProjRangeEndDate.getYYYYMMDD());
				for (final SpAppropriatedProgressReport sapr : spAppropriatedProgressReportList) {
					// The map is keyed by start date, and a later report with the same start
					// replaces an earlier one.
					spAppropriatedProgressMap.put(sapr.getProgressBeginAt(), sapr.getProgressValue());
				}
			} catch (final Exception e) {
			}
		}
		return spAppropriatedProgressMap;
	}

	@Override
	public Map<Integer, Double> getCumulativeMapByDate(final List<CtuDate> rangeDateList,
			final Map<Integer, ? extends Number> valueByMonthMap, final Double paddingValue) {
		// The running total starts at paddingValue. Dates before the first value are left out
		// while the total is null, and dates without a value carry the previous total. For
		// example, with a null padding and values Feb=2, Apr=3 over Jan to Apr, the result is
		// Feb=2, Mar=2, Apr=5, with no entry for Jan.
		final Map<Integer, Double> cumulativeMonthMap = new HashMap<Integer, Double>();
		if (rangeDateList != null) {
			// 累積月份數
			Double cumulative = paddingValue;
			for (final CtuDate rangeDate : rangeDateList) {
				if (rangeDate != null && !rangeDate.isEmpty()) {
					Number value = null;
					if (valueByMonthMap != null && (value = valueByMonthMap.get(rangeDate.getYYYYMMDD())) != null) {
						if (cumulative == null) {
							cumulative = 0D;
						}
						cumulative += value.doubleValue();
					}
					if (cumulative != null) {
						cumulativeMonthMap.put(rangeDate.getYYYYMMDD(), cumulative);
					}
				}
			}
		}
		return cumulativeMonthMap;
	}

	@Override
	public void createOrUpdateSpManpowerRequirementByExcel(final Company company, final User user,
			final SPProjectBase spProjBase, final int parentObjKey, final File file,
			final List<String> extraDoneMessageList) throws ValidationException, ServerException {
		final CtuResourceBundle rb = user.getResourceBundle();
		final ValidationException ve = new ValidationException();

		String[][] allRowDataArray = null;
		try {
			if (file != null) {
			    allRowDataArray =  TMServerUtil.processExcelToStringArray(file);
			}

			if (allRowDataArray == null) {
				throw new Exception("allRowDataArray is null");
			}
		} catch (final Exception e) {
			ve.addMessage("msg.validation.not_legal_org_excel_file");
			_cat.warn("createOrUpdateSpManpowerRequirementByExcel failed!", e);
			throw ve;
		}

		// The sheet's data is located by finding this marker cell. Without it the file is
		// rejected.
		final Point startingPoint = TMServerUtil.getStartingPointOfExcel(allRowDataArray, String.valueOf(10101010));
		if (startingPoint == null) {
			ve.addMessage("msg.invalid_batch_task_file");
			_cat.warn("createOrUpdateSpManpowerRequirementByExcel failed! indexArray is null");
			throw ve;
		}

		// ======================= 預先定義必須用到的 Map 開始 ===========================

		final Map<Integer, SpManpowerRequirement> allSpMrMap = getSpManpowerRequirementMapByObjKey(getAllSpManpowerRequirementByProjKey(
				spProjBase.getProjObjKey(), spProjBase.getVersion(), false));

		// Index 0 is blank, so a blank cell gives 0 and an unknown label gives -1, and both are
		// stored as "". A matching label is stored as its 1-based code.
		final List<String> nationalityRefValueArray = new ArrayList<String>();
		nationalityRefValueArray.add("");
		for (int i = 1; i <= 2; i++) {
			nationalityRefValueArray.add(rb.getString("wm.label.sp_mr_nationality_" + i));
		}

		final List<String> genderRefValueArray = new ArrayList<String>();
		genderRefValueArray.add("");
		for (int i = 1; i <= 2; i++) {
			genderRefValueArray.add(rb.getString("wm.label.sp_mr_gender_" + i));
		}

		final List<String> educationQualificationsRefValueArray = new ArrayList<String>();
		educationQualificationsRefValueArray.add("");
		for (int i = 1; i <= 6; i++) {
			educationQualificationsRefValueArray.add(rb.getString("wm.label.sp_mr_education_qualifications_" + i));
		}

		final List<String> officialRankRefValueArray = new ArrayList<String>();
		officialRankRefValueArray.add("");
		for (int i = 1; i <= 6; i++) {
			officialRankRefValueArray.add(rb.getString("wm.label.sp_mr_official_rank_" + i));
		}

		final List<String> employedStateRefValueArray = new ArrayList<String>();
		employedStateRefValueArray.add("");
		for (int i = 1; i <= 2; i++) {
			employedStateRefValueArray.add(rb.getString("wm.label.sp_mr_employed_state_" + i));
		}

		// ======================= 預先定義必須用到的 Map 結束 ===========================

		// 準備整個 batch 的參數
		final FormSetting fakeCreateFs = new FormSetting(), fakeEditFs = new FormSetting();
		final List<Integer> createdCount = new ArrayList<Integer>(), editedCount = new ArrayList<Integer>();
		try {
			// The point's x is the row and its y the column. Data starts two rows below the
			// marker.
			final int startintPoingRow = (int) startingPoint.getX() + 2;
			final int startingPointColumn = (int) startingPoint.getY();
			String[] thisRowDataArray;
			for (int i = startintPoingRow; i < allRowDataArray.length; i++) {
				thisRowDataArray = allRowDataArray[i];
				if (TMServerUtil.isEmptyRowDataOfExcel(thisRowDataArray, startingPointColumn)) {
					continue;
				}
				// 開始取值的位置，因為第 0 欄必有資料，如果沒有則表示這一行是空的
				final int thisColumnSize = thisRowDataArray.length;

				// 建立或更新 SP
				SpManpowerRequirement spMr = null;
				try {
					// The first column holds the requirement key. A blank, non-numeric or unknown
					// key makes the row a new record.
					spMr = allSpMrMap.get(Integer.parseInt(thisRowDataArray[startingPointColumn]));
				} catch (final Exception e) {
					// 若不成功， spMr 必為空值
				}

				int batchSeqNo = -1;
				FormSetting batchFs = null;
				if (spMr == null) {
					// New rows are numbered 0, 1, 2 in sheet order, while edited rows use their
					// own key as the suffix. Each set goes into its own FormSetting, so the two
					// kinds of suffix cannot clash.
					batchSeqNo = createdCount.size();
					createdCount.add(batchSeqNo);
					batchFs = fakeCreateFs;
				} else {
					batchSeqNo = spMr.getManpowerKey();
					editedCount.add(batchSeqNo);
					batchFs = fakeEditFs;
				}

				if (batchSeqNo >= 0 || batchFs != null) {
					int currentColumn = startingPointColumn;
					int tempColumnValue = -1;
					final String batchAttrSuffix = String.format("_%s", batchSeqNo);
					// Every field is stored as name plus "_" plus the row's suffix. Missing
					// trailing cells become "".
					batchFs.put("manpowerExcelRowNum" + batchAttrSuffix, "" + i);

					// ======== 第一列：編號 =======
					currentColumn++;

					// ======== 第二列：身分證號碼 =======
					batchFs.put("identification_numbers" + batchAttrSuffix,
							thisColumnSize > currentColumn ? thisRowDataArray[currentColumn] : "");

					// ======== 第三列：國籍 =======
					tempColumnValue = thisColumnSize > ++currentColumn ? nationalityRefValueArray
							.indexOf(thisRowDataArray[currentColumn]) : 0;
					batchFs.put("nationality" + batchAttrSuffix, tempColumnValue > 0 ? tempColumnValue + ""
							: "");

					// ======== 第四列：性別 =======
					tempColumnValue = thisColumnSize > ++currentColumn ? genderRefValueArray
							.indexOf(thisRowDataArray[currentColumn]) : 0;
					batchFs.put("gender" + batchAttrSuffix, tempColumnValue > 0 ? tempColumnValue + "" : "");

					// ======== 第五列：姓名 =======
					currentColumn++;
					batchFs.put("name" + batchAttrSuffix,
							thisColumnSize > currentColumn ? thisRowDataArray[currentColumn] : "");

					// ======== 第六列：學歷 =======
					tempColumnValue = thisColumnSize > ++currentColumn ? educationQualificationsRefValueArray
							.indexOf(thisRowDataArray[currentColumn]) : 0;
					batchFs.put("education_qualifications" + batchAttrSuffix, tempColumnValue > 0 ? tempColumnValue + ""
							: "");

					// ======== 第七列：畢業年份 =======
					currentColumn++;
					batchFs.put("graduation_year" + batchAttrSuffix,
							thisColumnSize > currentColumn ? thisRowDataArray[currentColumn] : "");

					// ======== 第八列：畢業月份 =======
					currentColumn++;
					batchFs.put("graduation_month" + batchAttrSuffix,
							thisColumnSize > currentColumn ? thisRowDataArray[currentColumn] : "");

					// ======== 第九列：經驗說明 =======
					currentColumn++;
					batchFs.put("experience" + batchAttrSuffix,
							thisColumnSize > currentColumn ? thisRowDataArray[currentColumn] : "");

					// ======== 第十列：年資 =======
					currentColumn++;
					batchFs.put("working_seniority" + batchAttrSuffix,
							thisColumnSize > currentColumn ? thisRowDataArray[currentColumn] : "");

					// ======== 第十一列：職等 =======
					tempColumnValue = thisColumnSize > ++currentColumn ? officialRankRefValueArray
							.indexOf(thisRowDataArray[currentColumn]) : 0;
					batchFs.put("official_rank" + batchAttrSuffix, tempColumnValue > 0 ? tempColumnValue + ""
							: "");

					// ======== 第十二列：職務 =======
					currentColumn++;
					batchFs.put("post" + batchAttrSuffix,
							thisColumnSize > currentColumn ? thisRowDataArray[currentColumn] : "");

					// ======== 第十三列：參與月數 =======
					currentColumn++;
					batchFs.put("invested_month" + batchAttrSuffix,
							thisColumnSize > currentColumn ? thisRowDataArray[currentColumn] : "");

					// ======== 第十四列：任職狀態 =======
					tempColumnValue = thisColumnSize > ++currentColumn ? employedStateRefValueArray
							.indexOf(thisRowDataArray[currentColumn]) : 0;
					batchFs.put("employed_state" + batchAttrSuffix, tempColumnValue > 0 ? tempColumnValue + ""
							: "");

					// ======== 第十五列：備註 =======
					currentColumn++;
					batchFs.put("note" + batchAttrSuffix,
							thisColumnSize > currentColumn ? thisRowDataArray[currentColumn] : "");

				}

			}
		} catch (final Exception e) {
			// Any failure while reading rows rejects the whole file before anything is written.
			ve.addMessage("msg.invalid_batch_task_file");
			_cat.warn("createOrUpdateSpManpowerRequirementByExcel failed!", e);
			throw ve;
		}

		List<FormSetting> allCreateFs = null;
		List<FormSetting> allEditFs = null;
		// 分別執行批次更新
		if (createdCount.size() > 0) {
			// The comma-joined suffix list tells the batch step which suffixed fields to read.
			fakeCreateFs.put("manpowerKey", CtuUtil.joinTokens(createdCount, ","));
			allCreateFs = separateBatchUpdateSpManpowerRequirementFormSetting(company, user, fakeCreateFs, spProjBase,
					spProjBase.getVersion(), extraDoneMessageList);
		}
		if (editedCount.size() > 0) {
			fakeEditFs.put("manpowerKey", CtuUtil.joinTokens(editedCount, ","));
			allEditFs = separateBatchUpdateSpManpowerRequirementFormSetting(company, user, fakeEditFs, spProjBase,
					spProjBase.getVersion(), extraDoneMessageList);
		}
		// New rows are created before existing ones are updated.
		batchCreateSpManpowerRequirement(user, spProjBase, allCreateFs, parentObjKey, spProjBase.getVersion());
		batchUpdateSpManpowerRequirement(company, user, allEditFs);
	}

    /**
 * Spreadsheet import and template export for budget, subproject and manpower-requirement data. The
 * import and template column layouts must be kept in step.
 */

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

	/**
	 * Builds the style, sn, name and (optionally) data strings for the budget sheet and stores
	 * them in fs under "styleStr", "snStr", "nameStr" and "dataStr". If containsData is false,
	 * "dataStr" is the join of an empty list.
	 */
	@Override
	public void composeSpBudgetColumnNameAndExplainToString(User user, FormSetting fs, SPProjectBase spProjBase, boolean containsData) throws ServerException {
		CtuResourceBundle rb = user.getResourceBundle();
		String comma = AppConstants.XLS_INPUT_COMMA;
		String stringStyle = projectIF.getUdaTypeName(rb, 2);
		String multiTextStyle = projectIF.getUdaTypeName(rb, 6);
		String selectionStyle = projectIF.getUdaTypeName(rb, 5);
		String floatStyle = projectIF.getUdaTypeName(rb, 8);
		// Every column list below (style, sn, name and each data row) adds the order-1 subject
		// column only when this is true, so all four stay the same width. A column added to one
		// list must be added at the same position in all the others.
		boolean order1SubjectVisible =  getFirstNonPseudoBudgetSubjectOrderByValuateType(spProjBase.getValuateType())==1;

		List<String> styleStrList = new ArrayList<String>();
		styleStrList.add(rb.getString("wm.label.csv_column_style"));
		styleStrList.add(stringStyle);
		if(order1SubjectVisible){
			styleStrList.add(selectionStyle);
		}
		styleStrList.add(selectionStyle);
		styleStrList.add(selectionStyle);
		styleStrList.add(selectionStyle);
		styleStrList.add(floatStyle);
		styleStrList.add(floatStyle);
		styleStrList.add(multiTextStyle);
		
		List<String> snStrList = new ArrayList<String>();
		snStrList.add(rb.getString("wm.label.csv_sn")+ AppConstants.BATCH_EXCEL_CONST_SN);
		snStrList.add(String.valueOf(10101010));
		if(order1SubjectVisible){
			snStrList.add(String.valueOf(6080));
		}
		snStrList.add(String.valueOf(6081));
		snStrList.add(String.valueOf(6082));
		snStrList.add(String.valueOf(6083));
		snStrList.add(String.valueOf(6084));
		snStrList.add(String.valueOf(6085));
		snStrList.add(String.valueOf(6086));

		List<String> nameStrList = new ArrayList<String>();
		nameStrList.add(rb.getString("wm.label.csv_column_name"));
		nameStrList.add(rb.getString("wm.label.csv_code"));
		if(order1SubjectVisible){
			nameStrList.add(rb.getString("wm.label.sp_budget.order_1_subject"));
		}
		nameStrList.add(rb.getString("wm.label.sp_budget.order_2_subject"));
		nameStrList.add(rb.getString("wm.label.sp_budget.order_3_subject"));
		nameStrList.add(rb.getString("wm.label.sp_budget.order_4_subject"));
		nameStrList.add(rb.getString("wm.label.sp_budget.idb_fund"));
		nameStrList.add(rb.getString("wm.label.sp_budget.owned_fund"));
		nameStrList.add(rb.getString("wm.label.sp_budget.valuate_description"));
		List<String> dataStrList = new ArrayList<String>();
		if(containsData) {
			List<Integer> allSubjects = new ArrayList<Integer>();
			allSubjects.addAll(getNonPseudoRootBudgetSubjectsByValuateType(spProjBase.getValuateType()));
			List<Integer> taxBudgetList = getTaxRootBudgetSubjectsByValuateType(spProjBase.getValuateType());
			allSubjects.addAll(taxBudgetList);
			// The object key comes from the form's "objKey" and defaults to the project's own key.
			Map<Integer,List<SpBudget>> allRootSpBudgetMap = getRootSubjectM2NonArchivedSpBudgetBySpProj(null, spProjBase, fs.getInt("objKey", spProjBase.getProjObjKey()));
			for(Integer rootSubjectKey : allSubjects ) {
				List<SpBudget> childRootSubjectList = allRootSpBudgetMap.get(rootSubjectKey);
				// Root subjects without any non-archived budget add no rows.
				if(childRootSubjectList==null) continue;
				for(SpBudget spBudget : childRootSubjectList ) {
					List<String> rowDataStrList = new ArrayList<String>();
					// The first cell is left empty because the first entry of the style, sn and
					// name rows is a row label.
					rowDataStrList.add("");
					rowDataStrList.add(String.valueOf(spBudget.getBudgetKey()));
					if(order1SubjectVisible){
						rowDataStrList.add(rb.getString("wm.label.sp_budget.subject."+spBudget.getOrder1Subject()));
					}
					String order2Subject = "";
					// For tax root subjects the order-2 column shows the order-1 subject label
					// instead of the budget's own order-2 subject.
					if(!taxBudgetList.contains(rootSubjectKey)) {
						// Subject codes: -1 leaves the cell empty, 0 uses the free-text Ext value,
						// and any other code is looked up as "wm.label.sp_budget.subject.<code>"
						// in the bundle.
						if(spBudget.getOrder2Subject()!=-1) {
							order2Subject = spBudget.getOrder2SubjectExt();
							if(spBudget.getOrder2Subject()!=0){
								order2Subject =rb.getString("wm.label.sp_budget.subject."+spBudget.getOrder2Subject());
							}
						}
					}else {
						order2Subject = rb.getString("wm.label.sp_budget.subject."+spBudget.getOrder1Subject());
					}
					rowDataStrList.add(order2Subject);
					String order3Subject = "";
					if(spBudget.getOrder3Subject()!=-1) {
						order3Subject = spBudget.getOrder3SubjectExt();
						if(spBudget.getOrder3Subject()!=0){
							order3Subject =rb.getString("wm.label.sp_budget.subject."+spBudget.getOrder3Subject());
						}
					}
					rowDataStrList.add(order3Subject);
					String order4Subject = "";
					if(spBudget.getOrder4Subject()!=-1) {
						order4Subject = spBudget.getOrder4SubjectExt();
						if(spBudget.getOrder4Subject()!=0){
							order4Subject =rb.getString("wm.label.sp_budget.subject."+spBudget.getOrder4Subject());
						}
					}
					rowDataStrList.add(order4Subject);
					rowDataStrList.add(String.valueOf(spBudget.getIdbFund()));
					rowDataStrList.add(String.valueOf(spBudget.getOwnedFund()));
					rowDataStrList.add(spBudget.getValuateDesc());
					// Cells are joined with XLS_INPUT_COMMA and rows with XLS_BR;
					// transferCsvToXlsBytes splits them back when it fills the sheet.
					dataStrList.add(CtuUtil.joinTokens(rowDataStrList, comma));
				}
			}
		}

		fs.put("styleStr", CtuUtil.joinTokens(styleStrList, comma));
		fs.put("snStr", CtuUtil.joinTokens(snStrList, comma));
		fs.put("nameStr", CtuUtil.joinTokens(nameStrList, comma));
		fs.put("dataStr", CtuUtil.joinTokens(dataStrList, AppConstants.XLS_BR));
	}

	/**
	 * Same four fs entries as the budget variant, for the subproject sheet of one project version.
	 * The columns are fixed, with no conditional ones.
	 */
	@Override
	public void composeSpSubprojColumnNameAndExplainToString(
			User user, FormSetting fs, Project proj, int version, boolean containsData) throws ServerException {
		CtuResourceBundle rb = user.getResourceBundle();
		String comma = AppConstants.XLS_INPUT_COMMA;
		String stringStyle = projectIF.getUdaTypeName(rb, 2);
		String floatStyle = projectIF.getUdaTypeName(rb, 8);

		List<String> styleStrList = new ArrayList<String>();
		styleStrList.add(rb.getString("wm.label.csv_column_style"));
		styleStrList.add(stringStyle);
		styleStrList.add(stringStyle);
		styleStrList.add(stringStyle);
		styleStrList.add(stringStyle);
		styleStrList.add(floatStyle);
		styleStrList.add(floatStyle);
		styleStrList.add(floatStyle);
		styleStrList.add(floatStyle);
		styleStrList.add(floatStyle);
		styleStrList.add(floatStyle);
		styleStrList.add(floatStyle);
		styleStrList.add(floatStyle);
		styleStrList.add(floatStyle);
		styleStrList.add(floatStyle);
		styleStrList.add(floatStyle);
		styleStrList.add(floatStyle);
		styleStrList.add(stringStyle);
		
		List<String> snStrList = new ArrayList<String>();
		snStrList.add(rb.getString("wm.label.csv_sn")+ AppConstants.BATCH_EXCEL_CONST_SN);
		snStrList.add(String.valueOf(10101010));
		// The sn values follow column order, not numeric order; 6104 (note) comes last to match
		// the last name and style entries.
		snStrList.add(String.valueOf(6115)); //original_labor_task_key
		snStrList.add(String.valueOf(6100)); //sp_subproj_summary
		snStrList.add(String.valueOf(6101)); //subproject_unit
		snStrList.add(String.valueOf(6102)); //commissioned_fund
		snStrList.add(String.valueOf(6103)); //owned_fund
		snStrList.add(String.valueOf(6105)); //salary_commissioned_fund
		snStrList.add(String.valueOf(6106)); //management_commissioned_fund
		snStrList.add(String.valueOf(6107)); //others_commissioned_fund
		snStrList.add(String.valueOf(6108)); //business_tax_commissioned_fund
		snStrList.add(String.valueOf(6109)); //public_commissioned_fund
		snStrList.add(String.valueOf(6110)); //salary_owned_fund
		snStrList.add(String.valueOf(6111)); //management_owned_fund 
		snStrList.add(String.valueOf(6112)); //others_owned_fund
		snStrList.add(String.valueOf(6113)); //business_tax_owned_fund
		snStrList.add(String.valueOf(6114)); //public_owned_fund
		snStrList.add(String.valueOf(6104)); //note

		List<String> nameStrList = new ArrayList<String>();
		nameStrList.add(rb.getString("wm.label.csv_column_name"));
		nameStrList.add(rb.getString("wm.label.csv_code"));
		// The name text and the code label are joined by CRLF, so the header cell holds two lines.
		nameStrList.add("*"+rb.getString("wm.label.sp_subproj_original_labor_task_key")+"\r\n"+rb.getString("wm.label.csv_code"));
		nameStrList.add("*"+rb.getString("wm.label.sp_subproj_subproject_summary"));
		nameStrList.add(rb.getString("wm.label.sp_subproj_subproject_unit"));
		nameStrList.add(rb.getString("wm.label.sp_subproj_commissioned_fund"));
		nameStrList.add(rb.getString("wm.label.sp_subproj_owned_fund"));
		nameStrList.add(rb.getString("wm.label.sp_subproj_item_commissioned_fund")+"\r\n"+rb.getString("wm.label.sp_subproj_salary_fund"));
		nameStrList.add(rb.getString("wm.label.sp_subproj_item_commissioned_fund")+"\r\n"+rb.getString("wm.label.sp_subproj_management_fund"));
		nameStrList.add(rb.getString("wm.label.sp_subproj_item_commissioned_fund")+"\r\n"+rb.getString("wm.label.sp_subproj_others_fund"));
		nameStrList.add(rb.getString("wm.label.sp_subproj_item_commissioned_fund")+"\r\n"+rb.getString("wm.label.sp_subproj_business_tax_fund"));
		nameStrList.add(rb.getString("wm.label.sp_subproj_item_commissioned_fund")+"\r\n"+rb.getString("wm.label.sp_subproj_public_fund"));
		nameStrList.add(rb.getString("wm.label.sp_subproj_item_owned_fund")+"\r\n"+rb.getString("wm.label.sp_subproj_salary_fund"));
		nameStrList.add(rb.getString("wm.label.sp_subproj_item_owned_fund")+"\r\n"+rb.getString("wm.label.sp_subproj_management_fund"));
		nameStrList.add(rb.getString("wm.label.sp_subproj_item_owned_fund")+"\r\n"+rb.getString("wm.label.sp_subproj_others_fund"));
		nameStrList.add(rb.getString("wm.label.sp_subproj_item_owned_fund")+"\r\n"+rb.getString("wm.label.sp_subproj_business_tax_fund"));
		nameStrList.add(rb.getString("wm.label.sp_subproj_item_owned_fund")+"\r\n"+rb.getString("wm.label.sp_subproj_public_fund"));
		nameStrList.add(rb.getString("wm.label.sp_subproj_note"));

		List<String> dataStrList = new ArrayList<String>();
		if(containsData) {
			List<SpSubproject> allSpSubprojList = getAllSpSubprojByProjKey(proj.getProjObjKey(), version, false);
			for(SpSubproject spSubproj : allSpSubprojList ) {
				List<String> rowDataStrList = new ArrayList<String>();
				rowDataStrList.add("");
				rowDataStrList.add(String.valueOf(spSubproj.getSubprojectKey()));
				String originalLaborTaskWbsCode = null;
				// The wbs code stays empty when the key is not positive, when it points at the
				// project itself, or when the project has no code for it. The assignment inside
				// the test runs only if the first two checks fail.
				if(spSubproj.getOriginalLaborTaskKey()<=0 || spSubproj.getOriginalLaborTaskKey()==proj.getProjObjKey() ||
						(originalLaborTaskWbsCode = proj.getWBSCodeByObjKey(spSubproj.getOriginalLaborTaskKey()))==null) {
					originalLaborTaskWbsCode = "";
				}
				rowDataStrList.add(originalLaborTaskWbsCode);
				rowDataStrList.add(spSubproj.getSubprojectSummary());
				rowDataStrList.add(spSubproj.getSubprojectUnit());
				rowDataStrList.add(spSubproj.getCommissionedFundStr(true));
				rowDataStrList.add(spSubproj.getOwnedFundStr(true));
				rowDataStrList.add(spSubproj.getSalaryCommissionedFundStr(true));
				rowDataStrList.add(spSubproj.getManagementCommissionedFundStr(true));
				rowDataStrList.add(spSubproj.getOthersCommissionedFundStr(true));
				rowDataStrList.add(spSubproj.getBusinessTaxCommissionedFundStr(true));
				rowDataStrList.add(spSubproj.getPublicCommissionedFundStr(true));
				rowDataStrList.add(spSubproj.getSalaryOwnedFundStr(true));
				rowDataStrList.add(spSubproj.getManagementOwnedFundStr(true));
				rowDataStrList.add(spSubproj.getOthersOwnedFundStr(true));
				rowDataStrList.add(spSubproj.getBusinessTaxOwnedFundStr(true));
				rowDataStrList.add(spSubproj.getPublicOwnedFundStr(true));
				rowDataStrList.add(spSubproj.getNote());
				dataStrList.add(CtuUtil.joinTokens(rowDataStrList, comma));
			}
		}

		fs.put("styleStr", CtuUtil.joinTokens(styleStrList, comma));
		fs.put("snStr", CtuUtil.joinTokens(snStrList, comma));
		fs.put("nameStr", CtuUtil.joinTokens(nameStrList, comma));
		fs.put("dataStr", CtuUtil.joinTokens(dataStrList, AppConstants.XLS_BR));
	}

	/**
	 * Fills a copy of the common/sample_basic.xls template from the strings stored in fs, writes
	 * it to the company's sp excel path for this user and returns that path. A missing or
	 * unreadable template raises ServerException.
	 */
	@Override
	public String transferCsvToXlsBytes(Company company, User user, FormSetting fs, int udaSet) throws ServerException {
		CtuResourceBundle rb = user.getResourceBundle();
		
		Workbook book = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(_app.getContentRootDir()+"/common/sample_basic.xls");
			book = WorkbookFactory.create(fis);
		} catch (FileNotFoundException e) {
			_cat.warn("~accident~ :"+e.fillInStackTrace());
			throw new ServerException("default basic excel file is not found!");
		} catch (IOException e) {
			_cat.warn("~accident~ :"+e.fillInStackTrace());
			throw new ServerException("IoException happen in reading  default basic excel file ");
		} finally {
			// The input stream is closed whether or not the workbook was created.
			IOUtils.closeQuietly(fis);
		}

		//open the first Sheet in the work book
		Sheet _sheet = book.getSheetAt(0);

		String[] explainArray = null;
		// Only 106, 107 and 108 have explanation rows; any other udaSet leaves explainArray null,
		// so the style row becomes row 0.
		switch(udaSet) {
		case 106:
			explainArray = AppConstants.SP_MAN_POWER_EXCEL_EXPLAIN;
			break;
		case 107:
			explainArray = AppConstants.SP_BUDGET_EXCEL_EXPLAIN;
			break;
		case 108:
			explainArray = AppConstants.SP_SUBPROJ_EXCEL_EXPLAIN;
			break;
		}
		// Sheet layout is explanation rows, then style, sn and name rows, then data. For example,
		// with three explanation lines the style row is 3, sn is 4, name is 5 and data starts at
		// 6.
		int rowIndex = 0;
		if(explainArray!=null) {
			for(int i=0 ; i<explainArray.length ; i++ ) {
				TMServerUtil.addRowDataToSheet(rb.getString(explainArray[i]+AppConstants.XLS_MSG_DEFINITION), _sheet, rowIndex);
				rowIndex++;
			}
		}
		TMServerUtil.addRowDataToSheet(fs.getValue("styleStr"), _sheet, rowIndex);
		rowIndex++;
		TMServerUtil.addRowDataToSheet(fs.getValue("snStr"), _sheet, rowIndex);
		rowIndex++;
		TMServerUtil.addRowDataToSheet(fs.getValue("nameStr"), _sheet, rowIndex);
		rowIndex++;		

		TMServerUtil.addMultiRowDataToSheet(fs.getValue("dataStr"), _sheet, rowIndex);
		rowIndex++;

		// Option rows go to the template's second sheet, starting at its first row, independent of
		// the main sheet's rowIndex.
		if(fs.containsKey("optionStr")) {
			_sheet = book.getSheetAt(1);
			rowIndex = 0;
			TMServerUtil.addMultiRowDataToSheet(fs.getValue("optionStr"), _sheet, rowIndex);
		}

		String filePath = companyIF.makeSpExcelFilePath(company, user.getUserID());
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream (filePath);
			book.write(fos);
		} catch (FileNotFoundException e) {
			_cat.warn("~accident~ : file not found when output a excel file ", e);
			throw new ServerException("file not found when output a excel file");
		} catch (IOException e) {
			_cat.warn("~accident~ : Io Exception happen when output a excel file ", e);
			throw new ServerException("Io Exception happen when output a excel file");
		}finally {
			IOUtils.closeQuietly(fos);
		}
		return filePath;
	}

	/**
	 * Checks the four task fund fields with bia ref numbers 1052 to 1055. Each form field name is
	 * the default task bia name at refNo-1000 followed by keyWord, and problems are added to ve.
	 */
	@Override
	public void validationSPTaskFund(User user, Project proj, FormSetting fs, String keyWord, ValidationException ve) {
		ProjBia projBia = proj.getProjBia();
		CtuResourceBundle rb = user.getResourceBundle();
		projBia.setResourceBundle(rb);
		//seq No is 52
		int biaRefNo = 1052;
		String fsName = AppConstants.getDefaultTaskBiaFormSettingName[biaRefNo-1000] + keyWord;
		String biaName = projBia.getBiaName(biaRefNo);
		BasicValidation.validateDouble(fs, fsName, biaName, false, true, ve);
		//seq No is 53
		biaRefNo = 1053;
		fsName = AppConstants.getDefaultTaskBiaFormSettingName[biaRefNo-1000] + keyWord;
		biaName = projBia.getBiaName(biaRefNo);
		BasicValidation.validateDouble(fs, fsName, biaName, false, true, ve);
		//seq No is 54
		biaRefNo = 1054;
		fsName = AppConstants.getDefaultTaskBiaFormSettingName[biaRefNo-1000] + keyWord;
		biaName = projBia.getBiaName(biaRefNo);
		BasicValidation.validateDouble(fs, fsName, biaName, false, true, ve);
		//seq No is 55
		biaRefNo = 1055;
		fsName = AppConstants.getDefaultTaskBiaFormSettingName[biaRefNo-1000] + keyWord;
		biaName = projBia.getBiaName(biaRefNo);
		BasicValidation.validateDouble(fs, fsName, biaName, false, true, ve);
	}

	@Override
	public void createSpTaskAdditionalAttr(Connection conn, int parentObjKey, int taskObjKey, int version, String accessList, String userGroupAccessList, String subteamAccessList, double govCommissionedFund, double govGrantsFund, double govOthersFund, double govOwnedFund) throws ServerException {
		// With a null conn this method opens, commits, rolls back and closes its own connection. A
		// caller's connection is never committed, rolled back or closed here.
		boolean isLocalTrans = (conn==null);
		try {
			if(isLocalTrans) {
				conn = tmDB.getConnection();
				conn.setAutoCommit(false);
			}
			spProjDao.createSpTaskAdditionalAttr(conn, taskObjKey, version, parentObjKey, "N", "N", "N", accessList, userGroupAccessList, subteamAccessList, govCommissionedFund, govGrantsFund, govOthersFund, govOwnedFund);
			// The child's attribute row and the parent's flag update use the same connection, so
			// in a local transaction they commit or roll back together.
			spProjDao.updateSpTaskHasTaskFlag(conn, parentObjKey, version, "Y", "Y");
			
			if(isLocalTrans) {
				conn.commit();
			}
		} catch (Exception e) {
			if(isLocalTrans) {
				dbUtil.rollbackQuietly(conn);
			}
			_cat.warn("Create Sp Task Additional Attr failed ! ", e);
			throw new ServerException(e);
		} finally {
			if(isLocalTrans) {
				dbUtil.closeQuietly(conn);
			}
		}
	}

	@Override
	public void createSpTaskAdditionalAttrByFs(Connection conn, FormSetting fs, int parentObjKey, int taskObjKey, int version, String accessList, String userGroupAccessList, String subteamAccessList) throws ServerException {
		// The four funds are read from the form and passed on as is; this method adds no checks of
		// its own.
		double govCommissionedFund = fs.getDouble("gov_commissioned_fund", -99999.0, -99999.0, Integer.valueOf(3));
		double govGrantsFund = fs.getDouble("gov_grants_fund", -99999.0, -99999.0, Integer.valueOf(3));
		double govOthersFund = fs.getDouble("gov_others_fund", -99999.0, -99999.0, Integer.valueOf(3));
		double govOwnedFund = fs.getDouble("gov_owned_fund", -99999.0, -99999.0, Integer.valueOf(3));
		createSpTaskAdditionalAttr(conn, parentObjKey, taskObjKey, version, accessList, userGroupAccessList, subteamAccessList, govCommissionedFund, govGrantsFund, govOthersFund, govOwnedFund);
	}

    @Override
    public void doSpTaskFundChangeLog(final StringBuilder log, final User user, final SPTaskBase oldSpTaskBase, final double govCommissionedFund, final double govGrantsFund, final double govOthersFund, final double govOwnedFund) {
        CtuResourceBundle rb = user.getResourceBundle();
        // Funds are compared as exact doubles, so any difference, however small, is logged. The
        // new value is formatted to three decimals next to the old formatted string.
        if (oldSpTaskBase.getGovCommissionedFund() != govCommissionedFund) {
            String fundName = rb.getString("wm.label.task.bia_1052");

            LogUtil.makeChangeLog(log, fundName, oldSpTaskBase.getGovCommissionedFundStr(true), FormSetting.formatDouble(govCommissionedFund, true, 3), rb, true);
        }

        if (oldSpTaskBase.getGovGrantsFund() != govGrantsFund) {
            String fundName = rb.getString("wm.label.task.bia_1053");

            LogUtil.makeChangeLog(log, fundName, oldSpTaskBase.getGovGrantsFundStr(true), FormSetting.formatDouble(govGrantsFund, true, 3), rb, true);
        }

        if (oldSpTaskBase.getGovOthersFund() != govOthersFund) {
            String fundName = rb.getString("wm.label.task.bia_1054");

            LogUtil.makeChangeLog(log, fundName, oldSpTaskBase.getGovOthersFundStr(true), FormSetting.formatDouble(govOthersFund, true, 3), rb, true);
        }

        if (oldSpTaskBase.getGovOwnedFund() != govOwnedFund) {
            String fundName = rb.getString("wm.label.task.bia_1055");

            LogUtil.makeChangeLog(log, fundName, oldSpTaskBase.getGovOwnedFundStr(true), FormSetting.formatDouble(govOwnedFund, true, 3), rb, true);
        }
    }

    @Override
    public void moveSpTaskAndUpdateParentArchived(Company company, FormSetting fs, int projObjKey, int version) {
        int targetKey = fs.getInt("target_key", -1);

        List<String> taskList = CtuUtil.makeTokens(fs.getValue("taskmove"), ",");

        // A set, so a task that is both moved and a parent, or several tasks sharing one parent,
        // is recalculated once. The target key goes in even when it is the default -1.
        Set<Integer> recalculateKeyList = new HashSet<Integer>();
        recalculateKeyList.add(Integer.valueOf(targetKey));
        for (String taskKeyStr : taskList) {

            int taskKey = -1;
            try {
                taskKey = Integer.parseInt(taskKeyStr);
                // Tokens that are not positive integers are skipped silently and nothing is
                // reported to the caller.
                if (taskKey <= 0) {
                    throw new Exception();
                }
            } catch (Exception e) {
                continue;
            }
            recalculateKeyList.add(Integer.valueOf(taskKey));

            SPTaskBase spTaskBase = getSPTask(taskKey, company.getCompanyKey(), version);

            if (spTaskBase != null) {
                // The parent is read before the move, so the old parent is recalculated along with
                // the moved task and the target.
                recalculateKeyList.add(Integer.valueOf(spTaskBase.getParentObjKey()));
            }
        }

        // Bias is restored for every affected key before their SP rows are rewritten below.
        restoreAggregatedBias(company, projObjKey, version, recalculateKeyList);

        List<TaskBase> updateTaskList = new ArrayList<TaskBase>();
        for (Integer recalculateKey : recalculateKeyList) {
            TaskBase taskBase = taskIF.getTaskBase(company.getCompanyKey(), recalculateKey.intValue());

            // Keys with no task row, such as an unmatched target key, are dropped here.
            if (taskBase != null) {
                updateTaskList.add(taskBase);
            }
        }

        Connection conn = null;
        try {
            conn = tmDB.getConnection();
            conn.setAutoCommit(false);

            for (TaskBase taskBase : updateTaskList) {
                // Parent, archived, task flags and access lists are copied from the task row into
                // the SP row for this version.
                spProjDao.moveSpTaskAndUpdateParentArchived(conn, taskBase.getTaskObjKey(), version, taskBase.getParentObjKey(), taskBase.getIsArchivedFlag(), taskBase.getHasTaskFlag(), taskBase.getContainSubTaskFlag(), taskBase.getAccessList(), taskBase.getUserGroupAccessList(), taskBase.getSubTeamAccessList());
            }


            conn.commit();
        } catch (Exception e) {

            dbUtil.rollbackQuietly(conn);
            _cat.warn("moveSpTaskAndUpdateParentArchived() failed ! ", e);
            // Failures are only logged. The caller gets no signal that the move was rolled back.
            return;
        } finally {
            dbUtil.closeQuietly(conn);
        }
    }

    @Override
    public void updateSpTaskAdditionalAttr(Connection conn, Company company, User user, int parentObjKey, int taskObjKey, int version, final String hasTask, final String containTasks, final String isArchivedFlag, String accessList, String userGroupAccessList, String subteamAccessList, double govCommissionedFund, double govGrantsFund, double govOthersFund, double govOwnedFund) throws ServerException {
        // With no SP row for this version there is nothing to update, log or recalculate, so the
        // call returns silently.
        SPTaskBase oldSpTaskBase = getSPTask(taskObjKey, company.getCompanyKey(), version);

        if (oldSpTaskBase == null) {
            return;
        }

        // when a task is archived, we need to take bias aggregation back.
        boolean isArchived = "Y".equals(isArchivedFlag);

        // True only when the stored archived state differs from the new flag. Together with
        // isArchived, bias is restored only when a task goes from not archived to archived, never
        // on unarchiving or when the flag stays the same.
        boolean isArchivedFlagChanged = (oldSpTaskBase.isArchived() ^ isArchived);

        if (isArchivedFlagChanged && isArchived) {
            Set<Integer> taskKeyStrList = new HashSet<Integer>();
            taskKeyStrList.add(Integer.valueOf(taskObjKey));

            restoreAggregatedBias(company, oldSpTaskBase.getProjObjKey(), version, taskKeyStrList);

        }
        StringBuilder log = new StringBuilder();
        doSpTaskFundChangeLog(log, user, oldSpTaskBase, govCommissionedFund, govGrantsFund, govOthersFund, govOwnedFund);


        // A caller that passes a connection owns the transaction. This method then neither
        // commits, rolls back nor closes it, so synchronizeToSpTaskAdditionalAttr can group many
        // tasks into one commit.
        boolean isLocalTrans = (conn == null);
        try {
            if (isLocalTrans) {
                conn = tmDB.getConnection();
                conn.setAutoCommit(false);
            }

            spProjDao.updateSpTaskAdditionalAttr(conn, taskObjKey, version, parentObjKey, isArchivedFlag, hasTask, containTasks, accessList, userGroupAccessList, subteamAccessList, govCommissionedFund, govGrantsFund, govOthersFund, govOwnedFund);

            // The parent's counts are taken after the task row has been written on the same
            // connection, so they already reflect this task's new archived state and parent.
            boolean hasSPTasks = (spProjDao.countSPTaskByParent(conn, parentObjKey, version) > 0);

            boolean containValidSPTasks = (spProjDao.countActiveSPTaskByParent(conn, parentObjKey, version) > 0);

            // Both parent flags are always rewritten as "Y" or "N", even when nothing changed.
            spProjDao.updateSpTaskHasTaskFlag(conn, parentObjKey, version, (hasSPTasks ? "Y" : "N"), (containValidSPTasks ? "Y" : "N"));

            // A mod log entry is written only when at least one fund differs from the stored
            // value.
            if (log.length() > 0) {
                modLogDao.createModLog(company.getCompanyKey(), taskObjKey, user.getUserKey(), log.toString());
            }

            if (isLocalTrans) {
                conn.commit();
            }
        } catch (Exception e) {
            if (isLocalTrans) {
                dbUtil.rollbackQuietly(conn);
            }
            _cat.warn("updateSpTaskAdditionalAttr() failed ! ", e);
            // Every failure, including a DAO failure, reaches the caller as a ServerException
            // after rollback of a local transaction.
            throw new ServerException(e);
        } finally {

            if (isLocalTrans) {
                dbUtil.closeQuietly(conn);
            }
        }
    }

    @Override
    public void updateSpTaskAdditionalAttrByFs(Connection conn, Company company, User user, FormSetting fs, int parentObjKey, int taskObjKey, int version, final String hasTask, final String containTasks, final String isArchivedFlag, String accessList, String userGroupAccessList, String subteamAccessList) throws ServerException {
        // -99999.0 is the value used when the field is missing or unreadable. 3 matches the three
        // decimals used to format funds in the change log.
        double govCommissionedFund = fs.getDouble("gov_commissioned_fund", -99999.0D, -99999.0D, Integer.valueOf(3));
        double govGrantsFund = fs.getDouble("gov_grants_fund", -99999.0D, -99999.0D, Integer.valueOf(3));
        double govOthersFund = fs.getDouble("gov_others_fund", -99999.0D, -99999.0D, Integer.valueOf(3));
        double govOwnedFund = fs.getDouble("gov_owned_fund", -99999.0D, -99999.0D, Integer.valueOf(3));
        updateSpTaskAdditionalAttr(conn, company, user, parentObjKey, taskObjKey, version, hasTask, containTasks, isArchivedFlag, accessList, userGroupAccessList, subteamAccessList, govCommissionedFund, govGrantsFund, govOthersFund, govOwnedFund);
    }

    @Override
    public void synchronizeToSpTaskAdditionalAttr(Company company, User user, ProjectBase projBase, int version, Collection<Integer> taskObjKeyList) throws ServerException {
        // Only SP projects are synchronised, and a null key list is a no-op.
        if (!projBase.isSPProject() || taskObjKeyList == null) {
            return;
        }

        ProjVersion selectedProjVersion = getProjVersion(projBase.getProjObjKey(), version);

        // A missing version, a signed version or one under verification is left unchanged.
        if (selectedProjVersion == null || selectedProjVersion.isSigned() || selectedProjVersion.isBeingVerified()) {
            return;
        }

        Map<Integer, SPTaskBase> spTaskBaseMapByObjKey = getSPTaskBaseMapByObjKey(getAllSPTaskByProjKey(company.getCompanyKey(), projBase.getProjObjKey(), version));

        Map<Integer, TaskBase> taskBaseMapByObjKey = taskIF.getTaskBaseMapByObjKey(taskIF.loadTasksByProject(projBase.getProjObjKey(), 0));

        Connection conn = null;
        try {
            conn = tmDB.getConnection();
            conn.setAutoCommit(false);

            SPTaskBase spTaskBase;
            TaskBase taskBase;
            for (Integer taskObjKey : taskObjKeyList) {
                spTaskBase = spTaskBaseMapByObjKey.get(taskObjKey);
                taskBase = taskBaseMapByObjKey.get(taskObjKey);

                // Keys without a task row in the project are skipped.
                if (taskBase == null) {
                    continue;
                }

                if (spTaskBase == null) {
                    // A task with no SP row yet gets one with all four funds set to -99999.0, the
                    // same value updateSpTaskAdditionalAttrByFs uses when a fund field is absent.
                    createSpTaskAdditionalAttr(conn, taskBase.getParentObjKey(), taskObjKey.intValue(), version, taskBase.getAccessList(), taskBase.getUserGroupAccessList(), taskBase.getSubTeamAccessList(), -99999.0D, -99999.0D, -99999.0D, -99999.0D);

                    continue;
                }

                // Funds are passed from the existing SP row, so the fund comparison finds no
                // difference and no mod log is written. The shared connection means one failing
                // task throws and rolls back the whole batch.
                updateSpTaskAdditionalAttr(conn, company, user, taskBase.getParentObjKey(), taskObjKey.intValue(), version, taskBase.getHasTaskFlag(), taskBase.getContainSubTaskFlag(), taskBase.getIsArchivedFlag(), taskBase.getAccessList(), taskBase.getUserGroupAccessList(), taskBase.getSubTeamAccessList(), spTaskBase.getGovCommissionedFund(), spTaskBase.getGovGrantsFund(), spTaskBase.getGovOthersFund(), spTaskBase.getGovOwnedFund());
            }
            conn.commit();
        } catch (Exception e) {
            dbUtil.rollbackQuietly(conn);
            _cat.warn("Synchronize To Sp Task Additional Attr failed", e);
            throw new ServerException(e);
        } finally {
            dbUtil.closeQuietly(conn);
        }
    }

    /**
     * Each fund setter runs in its own transaction and only logs failures, so the caller is never
     * told an update failed.
     */
    @Override
    public void updateCommissionedFundOfSpTask(int taskObjKey, int version, double govCommissionedFund) {
        Connection conn = null;
        try {
            conn = tmDB.getConnection();
            conn.setAutoCommit(false);

            spProjDao.updateCommissionedFundOfSpTask(conn, taskObjKey, version, govCommissionedFund);

            conn.commit();
        } catch (Exception e) {

            dbUtil.rollbackQuietly(conn);
            _cat.warn("updateCommissionedFundOfSpTask() failed ! ", e);
            return;
        } finally {
            dbUtil.closeQuietly(conn);
        }
    }

    @Override
    public void updateCommissionedFundOfSpProj(int projObjKey, int version, double govCommissionedFund) {
        Connection conn = null;
        try {
            conn = tmDB.getConnection();
            conn.setAutoCommit(false);

            spProjDao.updateCommissionedFundOfSpProj(conn, projObjKey, version, govCommissionedFund);

            conn.commit();
        } catch (Exception e) {

            dbUtil.rollbackQuietly(conn);
            _cat.warn("updateCommissionedFundOfSpProj() failed ! ", e);
            return;
        } finally {
            dbUtil.closeQuietly(conn);
        }
    }

    @Override
    public void updateGrantsFundOfSpTask(int taskObjKey, int version, double govGrantsFund) {
        Connection conn = null;
        try {
            conn = tmDB.getConnection();
            conn.setAutoCommit(false);

            spProjDao.updateGrantsFundOfSpTask(conn, taskObjKey, version, govGrantsFund);

            conn.commit();
        } catch (Exception e) {

            dbUtil.rollbackQuietly(conn);
            _cat.warn("updateGrantsFundOfSpTask() failed ! ", e);
            return;
        } finally {
            dbUtil.closeQuietly(conn);
        }
    }

    @Override
    public void updateGrantsFundOfSpProj(int projObjKey, int version, double govGrantsFund) {
        Connection conn = null;
        try {
            conn = tmDB.getConnection();
            conn.setAutoCommit(false);

            spProjDao.updateGrantsFundOfSpProj(conn, projObjKey, version, govGrantsFund);

            conn.commit();
        } catch (Exception e) {

            dbUtil.rollbackQuietly(conn);
            _cat.warn("updateGrantsFundOfSpProj() failed ! ", e);
            return;
        } finally {
            dbUtil.closeQuietly(conn);
        }
    }

    @Override
    public void updateOthersFundOfSpTask(int taskObjKey, int version, double govOthersFund) {
        Connection conn = null;
        try {
            conn = tmDB.getConnection();
            conn.setAutoCommit(false);

            spProjDao.updateOthersFundOfSpTask(conn, taskObjKey, version, govOthersFund);

            conn.commit();
        } catch (Exception e) {

            dbUtil.rollbackQuietly(conn);
            _cat.warn("updateOthersFundOfSpTask() failed ! ", e);
            return;
        } finally {
            dbUtil.closeQuietly(conn);
        }
    }

    @Override
    public void updateOthersFundOfSpProj(int projObjKey, int version, double govOthersFund) {
        Connection conn = null;
        try {
            conn = tmDB.getConnection();
            conn.setAutoCommit(false);

            spProjDao.updateOthersFundOfSpProj(conn, projObjKey, version, govOthersFund);

            conn.commit();
        } catch (Exception e) {

            dbUtil.rollbackQuietly(conn);
            _cat.warn("updateOthersFundOfSpProj() failed ! ", e);
            return;
        } finally {
            dbUtil.closeQuietly(conn);
        }
    }

    @Override
    public void updateOwnedFundOfSpTask(int taskObjKey, int version, double govOwnedFund) {
        Connection conn = null;
        try {
            conn = tmDB.getConnection();
            conn.setAutoCommit(false);

            spProjDao.updateOwnedFundOfSpTask(conn, taskObjKey, version, govOwnedFund);

            conn.commit();
        } catch (Exception e) {

            dbUtil.rollbackQuietly(conn);
            _cat.warn("updateOwnedFundOfSpTask() failed ! ", e);
            return;
        } finally {
            dbUtil.closeQuietly(conn);
        }
    }

    @Override
    public void updateOwnedFundOfSpProj(int projObjKey, int version, double govOwnedFund) {
        Connection conn = null;
        try {
            conn = tmDB.getConnection();
            conn.setAutoCommit(false);

            spProjDao.updateOwnedFundOfSpProj(conn, projObjKey, version, govOwnedFund);

            conn.commit();
        } catch (Exception e) {

            dbUtil.rollbackQuietly(conn);
            _cat.warn("updateOwnedFundOfSpProj() failed ! ", e);
            return;
        } finally {
            dbUtil.closeQuietly(conn);
        }
    }

    @Override
    public SPTaskBase getSPTask(int taskObjKey, int companyKey, int version) {
        SPTaskBase spTaskBase = null;

        Connection conn = null;
        try {
            conn = tmDB.getConnection();
            // Reads run in auto-commit, since nothing here needs a transaction.
            conn.setAutoCommit(true);
            spTaskBase = spProjDao.loadSPTask(conn, taskObjKey, companyKey, version);
        } catch (Exception e) {
            _cat.warn("getSPTask() failed ! ", e);
            return spTaskBase;
        } finally {
            dbUtil.closeQuietly(conn);
        }
        return spTaskBase;
    }

    @Override
    public SPTaskBase getSPTask(int taskObjKey, int companyKey, Integer version) {
        if (version == null) {
            try {
                TaskBase taskBase = taskDao.loadTask(taskObjKey, companyKey);
                version = projectIF.loadProject(companyKey, taskBase.getProjObjKey()).getProjBase().getLatestVersion();
            } catch (Exception e) {
                _cat.warn("getSPTask() failed ! ", e);
                return null;
            }
        }
        return getSPTask(taskObjKey, companyKey, version.intValue());
    }

    @Override
    public List<SPTaskBase> getAllSPTaskByParentKey(int companyKey, int parentObjKey, int version) {
        List<SPTaskBase> ret = new ArrayList<SPTaskBase>();
        Connection conn = null;
        try {
            conn = tmDB.getConnection();
            conn.setAutoCommit(true);
            ret = spProjDao.loadSPTasks(conn, parentObjKey, companyKey, version);
        } catch (Exception e) {
            _cat.warn("loadSPTasks() failed ! ", e);
            return ret;
        } finally {
            dbUtil.closeQuietly(conn);
        }
        return ret;
    }

    @Override
    public Map<Integer, SPTaskBase> getTaskKeyM2SPTaskBase(int companyKey, int projObjKey, int version) {
        Map<Integer, SPTaskBase> retMap = new HashMap<Integer, SPTaskBase>();
        List<SPTaskBase> sptaskList = getAllSPTaskByProjKey(companyKey, projObjKey, version);
        // Null entries are skipped. A later entry with the same task key replaces an earlier one.
        for (SPTaskBase spTask : sptaskList) {
            if (spTask != null) {
                retMap.put(Integer.valueOf(spTask.getTaskObjKey()), spTask);
            }
        }
        return retMap;
    }

    @Override
    public Map<Integer, SPTaskBase> getSPTaskBaseMapByObjKey(Collection<SPTaskBase> taskBaseList) {
        Map<Integer, SPTaskBase> taskBaseObjKeyMap = new HashMap<Integer, SPTaskBase>();

        if (taskBaseList != null) {
            for (SPTaskBase taskBase : taskBaseList) {
                if (taskBase != null) {
                    taskBaseObjKeyMap.put(Integer.valueOf(taskBase.getTaskObjKey()), taskBase);
                }
            }
        }

        return taskBaseObjKeyMap;
    }

    @Override
    public Map<Integer, SPTaskBase> getTaskKeyM2SPTaskBaseByTaskList(int companyKey, List<Integer> taskKeyList) {
        Map<Integer, SPTaskBase> retMap = new HashMap<Integer, SPTaskBase>();
        // A null or empty list returns an empty map without touching the database.
        if (taskKeyList != null && taskKeyList.size() > 0) {
            StringBuilder sb = new StringBuilder();
            sb.append("t.task_obj_key IN (");
            sb.append(CtuUtil.joinTokens(taskKeyList, ","));
            sb.append(") ");

            List<SPTaskBase> spList = new ArrayList<SPTaskBase>();
            Connection conn = null;
            try {
                conn = tmDB.getConnection();
                conn.setAutoCommit(true);
                spList = spProjDao.findSPTasks(conn, companyKey, new Literal(sb.toString()));
            } catch (Exception e) {
                // On a read failure the map comes back empty rather than throwing.
                _cat.warn("loadNonArchivedSPTasks() failed ! ", e);
            } finally {
                dbUtil.closeQuietly(conn);
            }
            for (SPTaskBase spTask : spList) {
                retMap.put(Integer.valueOf(spTask.getTaskObjKey()), spTask);
            }
        }
        return retMap;
    }

    @Override
    public List<SPTaskBase> getAllSPTaskByProjKey(int companyKey, int projObjKey, int version) {
        List<SPTaskBase> ret = new ArrayList<SPTaskBase>();
        Connection conn = null;
        try {
            conn = tmDB.getConnection();
            conn.setAutoCommit(true);
            ret = spProjDao.loadAllSPTasksByProject(conn, projObjKey, companyKey, version);
        } catch (Exception e) {
            _cat.warn("loadSPTasks() failed ! ", e);
            return ret;
        } finally {
            dbUtil.closeQuietly(conn);
        }
        return ret;
    }

    @Override
    public List<SPTaskBase> loadNonArchivedSPTasks(int version, int companyKey, int parentObjKey) {
        List<SPTaskBase> ret = new ArrayList<SPTaskBase>();
        StringBuilder whereClause = new StringBuilder();
        whereClause.append("t.parent_obj_key = ").append(parentObjKey);
        whereClause.append(" AND sp_task.version = ").append(version);
        // Only SP rows of this version whose archived flag is 'N' are returned.
        whereClause.append(" AND sp_task.is_archived_flag = ").append("'N'");

        Literal literal = new Literal(whereClause.toString());
        Connection conn = null;
        try {
            conn = tmDB.getConnection();
            conn.setAutoCommit(true);
            ret = spProjDao.findSPTasks(conn, companyKey, literal);
        } catch (Exception e) {
            _cat.warn("loadNonArchivedSPTasks() failed ! ", e);
            return ret;
        } finally {
            dbUtil.closeQuietly(conn);
        }
        return ret;
    }

    @Override
    public void pureRestoreSpTaskAdditionalAttr(SPTaskBase oldSpTaskBase, int version) {
        Connection conn = null;
        try {
            conn = tmDB.getConnection();
            conn.setAutoCommit(false);

            spProjDao.updateSpTaskAdditionalAttr(conn, oldSpTaskBase.getTaskObjKey(), version, oldSpTaskBase.getParentObjKey(), oldSpTaskBase.getIsArchivedFlag(), oldSpTaskBase.getHasTaskFlag(), oldSpTaskBase.getContainSubTaskFlag(), oldSpTaskBase.getAccessList(), oldSpTaskBase.getUserGroupAccessList(), oldSpTaskBase.getSubTeamAccessList(), oldSpTaskBase.getGovCommissionedFund(), oldSpTaskBase.getGovGrantsFund(), oldSpTaskBase.getGovOthersFund(), oldSpTaskBase.getGovOwnedFund());

            conn.commit();
        } catch (Exception e) {
            dbUtil.rollbackQuietly(conn);
            _cat.warn("updateSpTaskAdditionalAttr() failed ! ", e);
            return;
        } finally {
            dbUtil.closeQuietly(conn);
        }
    }

	@Override
	public void removeSpTaskFundValue(int version, SPTaskBase oldSpTaskBase) {
		if(oldSpTaskBase == null) return;
		
		Connection conn = null;
		try {
			conn = tmDB.getConnection();
			conn.setAutoCommit(false);
			
			// Funds that hold a value are reset to 0; empty funds keep the null marker.
			spProjDao.updateSpTaskAdditionalAttr(conn, oldSpTaskBase.getTaskObjKey(), version,
					oldSpTaskBase.getParentObjKey(),
					oldSpTaskBase.getIsArchivedFlag(),
					oldSpTaskBase.getHasTaskFlag(),
					oldSpTaskBase.getContainSubTaskFlag(),
					oldSpTaskBase.getAccessList(),
					oldSpTaskBase.getUserGroupAccessList(),
					oldSpTaskBase.getSubTeamAccessList(),
					!isNullSpValue(oldSpTaskBase.getGovCommissionedFund()) ? 0.0 : -99999.0,
					!isNullSpValue(oldSpTaskBase.getGovGrantsFund()) ? 0.0 : -99999.0,
					!isNullSpValue(oldSpTaskBase.getGovOthersFund()) ? 0.0 : -99999.0,
					!isNullSpValue(oldSpTaskBase.getGovOwnedFund()) ? 0.0 : -99999.0);
			conn.commit();
		} catch (Exception e) {
			dbUtil.rollbackQuietly(conn);
			_cat.warn("removeSpTaskFundValue() failed ! ", e);
		} finally {
			dbUtil.closeQuietly(conn);
		}
	}
	
	@Override
	public void restoreAggregatedBias(Company company, int projObjKey, int version, Collection<Integer> deletedTaskKeyList) {
		if(deletedTaskKeyList == null) return;
		
		List<SPTaskBase> spTaskList = new ArrayList<SPTaskBase>();
		for (int taskKey : deletedTaskKeyList) {
			SPTaskBase spTaskBase = getSPTask(taskKey, company.getCompanyKey(), version);
			if(spTaskBase == null) continue;
			spTaskList.add(spTaskBase); // keep the result in previous version.
			// clear fundings of spTask.
			removeSpTaskFundValue(version, spTaskBase);
		}
		
		// Aggregation errors are swallowed so the restore loop below still runs. Without it, tasks
		// would be left with zeroed funds.
		try {
			if (deletedTaskKeyList.size() > 0) {
				AggregateSPBia agSpBia = new AggregateSPBia(company.getCompanyKey(), projObjKey, version);
				agSpBia.aggregatedBias();
			}			
		} catch (Exception e) {
			// Ignore any errors here.
		}

		// Put back original values of spTaskBase.
		for (SPTaskBase spTaskBase : spTaskList) {
			if(spTaskBase != null) {
				pureRestoreSpTaskAdditionalAttr(spTaskBase, version);
			}
		}
	}
	
	protected static Set<Integer> pseudoRootBudgetSubjects = new LinkedHashSet<Integer>();
	
	protected static Set<Integer> nonPseudoRootBudgetSubjects = new LinkedHashSet<Integer>();
	
	protected static Map<Integer, List<Integer>> valuateTypeM2PseudoRootBudgetSubjects = new LinkedHashMap<Integer, List<Integer>>();
	
	protected static Map<Integer, List<Integer>> valuateTypeM2TaxRootBudgetSubjects = new LinkedHashMap<Integer, List<Integer>>();
	
	protected static Map<Integer, List<Integer>> valuateTypeM2NonPseudoRootBudgetSubjects = new LinkedHashMap<Integer, List<Integer>>();
	
	// Key : superSubject, Value : sub budget subjects
	protected static Map<Integer, List<Integer>> superM2SubBudgetSubjects = new HashMap<Integer, List<Integer>>();
	
	protected static Map<Integer, Integer> subM2SuperBudgetSubject = new HashMap<Integer, Integer>();
	
	protected static Map<Integer, String> subjectNumberToName = new HashMap<Integer, String>();
	
	static {
		// Root Budget Subjects Initialization.
		for(int[] valuateType2RootSubjects : AppConstants.SP_VALUATE_TYPE_M2_PSEUDO_ROOT_BUDGET_SUBJECT) {
			int valuateType = valuateType2RootSubjects[0];
			
			List<Integer> pseudoRootSubjects = new ArrayList<Integer>();
			List<Integer> taxRootSubjects = new ArrayList<Integer>();
			for(int i=1; i<valuateType2RootSubjects.length; i++) {
				pseudoRootSubjects.add(valuateType2RootSubjects[i]);
				//非最後一個科目即為營業稅
				if(i != valuateType2RootSubjects.length - 1) {
					taxRootSubjects.add(valuateType2RootSubjects[i]);
				}
			}
			pseudoRootBudgetSubjects.addAll(pseudoRootSubjects);
			valuateTypeM2PseudoRootBudgetSubjects.put(valuateType, pseudoRootSubjects);
			valuateTypeM2TaxRootBudgetSubjects.put(valuateType, taxRootSubjects);
		}
		// Each row is {valuateType, rootSubject...}. Every root r is also registered as the pseudo
		// root -r. This loop depends on the pseudo loop above having run first.
		for(int[] valuateType2RootSubjects : AppConstants.SP_VALUATE_TYPE_M2_NON_PSEUDO_ROOT_BUDGET_SUBJECT) {
			int valuateType = valuateType2RootSubjects[0];
			List<Integer> pseudoRootSubjects = new ArrayList<Integer>();
			List<Integer> rootSubjects = new ArrayList<Integer>();
			for(int i=1; i<valuateType2RootSubjects.length; i++) {
				pseudoRootSubjects.add(-1 * valuateType2RootSubjects[i]);
				rootSubjects.add(valuateType2RootSubjects[i]);
			}
			pseudoRootBudgetSubjects.addAll(pseudoRootSubjects);
			nonPseudoRootBudgetSubjects.addAll(rootSubjects);

			// The valuate type must already be a row of the pseudo table, or get() returns null
			// and class initialisation fails. The negated subjects are put in front: row {t, x}
			// turns t's pseudo list [a, b] into [-x, a, b].
			valuateTypeM2PseudoRootBudgetSubjects.get(valuateType).addAll(0, pseudoRootSubjects);
			valuateTypeM2NonPseudoRootBudgetSubjects.put(valuateType, rootSubjects);
		}
		
		// Sub Budget Subjects Initialization.
		for(int[] super2SubSubjects : AppConstants.SP_SUPER_M2_SUB_BUDGET_SUBJECTS) {
			// Non childen super budget subjects.
			if(super2SubSubjects.length == 2 && super2SubSubjects[1] == 0) continue;
			
			int superSubject = super2SubSubjects[0];
			List<Integer> subSubjects = new ArrayList<Integer>();
			for(int i=1; i<super2SubSubjects.length; i++) {
				int subSubject = super2SubSubjects[i];
				subSubjects.add(subSubject);
				if(subSubject != 0) {
					subM2SuperBudgetSubject.put(subSubject, superSubject);
				}
			}
			
			superM2SubBudgetSubjects.put(superSubject, subSubjects);
		}
	}
	
	/**
	 * Returns a copy so callers can modify it without changing the shared set.
	 */
	public static Set<Integer> getPseudoRootBudgetSubjects() {
		return new LinkedHashSet<Integer>(pseudoRootBudgetSubjects);
	}
	
	public static Set<Integer> getNonPseudoRootBudgetSubjects() {
		return new LinkedHashSet<Integer>(nonPseudoRootBudgetSubjects);
	}
	
	public static boolean isPseudoRootBudgetSubject(int subject) {
		return pseudoRootBudgetSubjects.contains(subject);
	}
	
	public static boolean isPseudoRootBudget(SpBudget budget) {
		return isPseudoRootBudgetSubject(budget.getRootSubject());
	}
	
	public static boolean isNonPseudoRootBudgetSubject(int subject) {
		return nonPseudoRootBudgetSubjects.contains(subject);
	}
	
	public static boolean isNonPseudoRootBudget(SpBudget budget) {
		return isNonPseudoRootBudgetSubject(budget.getRootSubject());
	}
	
	public static boolean isRootBudgetSubject(int subject) {
		return isPseudoRootBudgetSubject(subject) || isNonPseudoRootBudgetSubject(subject);
	}
	
	public static List<Integer> getPseudoRootBudgetSubjectsByValuateType(int valuateType) {
		List<Integer> ret = new ArrayList<Integer>();
		if(valuateTypeM2PseudoRootBudgetSubjects.containsKey(valuateType)) {
			ret.addAll(valuateTypeM2PseudoRootBudgetSubjects.get(valuateType));
		}
		return ret;
	}
	
	public static List<Integer> getTaxRootBudgetSubjectsByValuateType(int valuateType) {
		List<Integer> ret = new ArrayList<Integer>();
		if(valuateTypeM2TaxRootBudgetSubjects.containsKey(valuateType)) {
			ret.addAll(valuateTypeM2TaxRootBudgetSubjects.get(valuateType));
		}
		return ret;
	}
	
	public static List<Integer> getNonPseudoRootBudgetSubjectsByValuateType(int valuateType) {
		List<Integer> ret = new ArrayList<Integer>();
		if(valuateTypeM2NonPseudoRootBudgetSubjects.containsKey(valuateType)) {
			ret.addAll(valuateTypeM2NonPseudoRootBudgetSubjects.get(valuateType));
		}
		return ret;
	}
	
	public static int getSuperBudgetSubject(int subSubject) {
		if(subM2SuperBudgetSubject.containsKey(subSubject)) {
			return subM2SuperBudgetSubject.get(subSubject);
		}
		
		// -1 means the subject has no parent.
		return -1;
	}
	
	public static List<Integer> getSubBudgetSubjects(int superSubject) {
		List<Integer> ret = new ArrayList<Integer>();
		if(superM2SubBudgetSubjects.containsKey(superSubject)) {
			ret.addAll(superM2SubBudgetSubjects.get(superSubject));
		}
		return ret;
	}
	
	/**
	 * A super subject of -1 stands for the top of the tree, whose children are the non-pseudo
	 * roots.
	 */
	public static boolean containsBudgetSubject(int superSubject, int subSubject) {
		if(superSubject == -1 && isNonPseudoRootBudgetSubject(subSubject)) {
			return true;
		}
		
		return getSubBudgetSubjects(superSubject).contains(subSubject);
	}
	
	public static int getRootBudgetSubject(int subject) {
		if(isRootBudgetSubject(subject)) {
			return subject;
		}
		
		// 若是樹中的節點,去 super matrix 中取得 root 是誰
		int ret = -1;
		// Climbs child-to-parent links to the topmost ancestor. It returns -1 for a subject that
		// is neither a root nor registered as a child. It ends only if the links contain no cycle.
		while(subM2SuperBudgetSubject.containsKey(subject)) {
			subject = subM2SuperBudgetSubject.get(subject);
			ret = subject;
		}
		return ret;
	}
	
	public static int getProjValuateType(int subject) {
		int rootSubject = getRootBudgetSubject(subject);
		
		// Pseudo lists are searched first. They also hold the negated non-pseudo roots, so -r
		// resolves to r's valuate type. It returns 0 when no list contains the root.
		for(int valuateType : valuateTypeM2PseudoRootBudgetSubjects.keySet()) {
			if(valuateTypeM2PseudoRootBudgetSubjects.get(valuateType).contains(rootSubject)) {
				return valuateType;
			}
		}
		
		for(int valuateType : valuateTypeM2NonPseudoRootBudgetSubjects.keySet()) {
			if(valuateTypeM2NonPseudoRootBudgetSubjects.get(valuateType).contains(rootSubject)) {
				return valuateType;
			}
		}
		
		return 0;
	}
	
	public static int getFirstNonPseudoBudgetSubjectOrderByValuateType(int valuateType) {
		// A return of 0 marks a valuate type without a defined first order.
		switch (valuateType) {
		case 1:
				return 2;
		case 2:
				return 1;
		case 3:
				return 1;
		default:
				return 0;
		}
	}
	
	public static int getFirstBudgetSubjectOrderBySubject(int subject) {
		// Pseudo roots always start at order 1, whatever their valuate type.
		if(isPseudoRootBudgetSubject(subject)) {
			return 1;
		}
		
		switch (getProjValuateType(subject)) {
			case 1:
					return 2;
			case 2:
					return 1;
			case 3:
					return 1;
			default:
					return 0;
		}
	}
	
	// Collects the sub-subject groups at the given order, walking down from the first non-pseudo order (up to order 4).
	public static List<List<Integer>> getBudgetSubjectsListByOrder(int valuateType, int order) {
		List<List<Integer>> ret = new ArrayList<List<Integer>>();
		
		int firstOrder = getFirstNonPseudoBudgetSubjectOrderByValuateType(valuateType);
		if(firstOrder == order) {
			ret.add(getNonPseudoRootBudgetSubjectsByValuateType(valuateType));
		} else if(firstOrder < order && order <= 4) {
			for(List<Integer> superSubjects : getBudgetSubjectsListByOrder(valuateType, order - 1)) {
				for(int superSubject : superSubjects) {
					List<Integer> subjects = getSubBudgetSubjects(superSubject);
					if(!subjects.isEmpty()) {
						ret.add(subjects);
					}
				}
			}
		}
		
		return ret;
	}
	
	public static boolean isCommissionedLaborInclueSubcontractBudgetSubject(int subject) {
		return subject == 305095 || subject == 10305090;
	}
	
	public static boolean isCommissionedLaborInclueSubcontractBudget(SpBudget budget) {
		// Archived budgets never count, even when the order-4 subject matches.
		return isCommissionedLaborInclueSubcontractBudgetSubject(budget.getOrder4Subject()) && !budget.isArchived();
	}
	
	@Override
	public List<SpBudget> getSpBudgets(Connection conn, int projObjKey, int version) throws ServerException {
		// A null conn means a connection is opened and closed here. Otherwise the caller owns the
		// connection and it stays open.
		boolean isLocalTrans = conn == null;
		try {
			if(isLocalTrans) conn = tmDB.getConnection();
			return spProjDao.loadSpBudgetByProj(conn, projObjKey, version);
		} catch(Throwable t) {
			_cat.error("getSpBudgetsByProj()", t);
			throw convertToSercverException(t);
		} finally {
			if(isLocalTrans) dbUtil.closeQuietly(conn);
		}
	}
	
	@Override
	public List<SpBudget> getSpBudgetsByParentObjKey(Connection conn, int projObjKey, int parentObjKey, int version) throws ServerException {
		boolean isLocalTrans = conn == null;
		try {
			if(isLocalTrans) conn = tmDB.getConnection();
			return spProjDao.loadSpBudgetsByParent(conn, projObjKey, parentObjKey, version);
		} catch(Throwable t) {
			_cat.error("getSpBudgetsByProj()", t);
			throw convertToSercverException(t);
		} finally {
			if(isLocalTrans) dbUtil.closeQuietly(conn);
		}
	}
	
	@Override
	public Map<Integer, SpBudget> getKeyM2SpBudget(Connection conn, int projObjKey, int version) throws ServerException {
		// A budget key loaded twice keeps the later budget. Iteration follows load order.
		Map<Integer, SpBudget> ret = new LinkedHashMap<Integer, SpBudget>();
		for(SpBudget budget : getSpBudgets(conn, projObjKey, version)) {
			ret.put(budget.getBudgetKey(), budget);
		}
		return ret;
	}
	
	@Override
	public Map<Integer, SpBudget> getKeyM2SpBudgetByParent(Connection conn, int projObjKey, int parentObjKey, int version) throws ServerException {
		Map<Integer, SpBudget> ret = new LinkedHashMap<Integer, SpBudget>();
		for(SpBudget budget : getSpBudgetsByParentObjKey(conn, projObjKey, parentObjKey, version)) {
			ret.put(budget.getBudgetKey(), budget);
		}
		return ret;
	}
	
	@Override
	public Map<Integer, List<SpBudget>> getRawRootSubjectM2SpBudget(Connection conn, int projObjKey, int version, int parentObjKey) throws ServerException {
		Map<Integer, List<SpBudget>> ret = new LinkedHashMap<Integer, List<SpBudget>>();
		for(SpBudget budget : getSpBudgetsByParentObjKey(conn, projObjKey, parentObjKey, version)) {
			int rootSubject = budget.getRootSubject();
			if(!ret.containsKey(rootSubject)) {
				ret.put(rootSubject, new ArrayList<SpBudget>());
			}
			ret.get(rootSubject).add(budget);
		}
		return ret;
	}
	
	@Override
	public Map<Integer, List<SpBudget>> getRawRootSubjectM2SpBudget(Connection conn, int projObjKey, int version) throws ServerException {
		Map<Integer, List<SpBudget>> ret = new LinkedHashMap<Integer, List<SpBudget>>();
		for(SpBudget budget : getSpBudgets(conn, projObjKey, version)) {
			int rootSubject = budget.getRootSubject();
			if(!ret.containsKey(rootSubject)) {
				ret.put(rootSubject, new ArrayList<SpBudget>());
			}
			ret.get(rootSubject).add(budget);
		}
		return ret;
	}
	
	@Override
	public Map<Integer, List<SpBudget>> getRootSubjectM2SpBudget(Connection conn, int projObjKey, int version, int parentObjKey) throws ServerException {
		Map<Integer, List<SpBudget>> ret = getRawRootSubjectM2SpBudget(conn, projObjKey, version, parentObjKey);
		for(int rootSubject : getNonPseudoRootBudgetSubjects()) {
			if(!ret.containsKey(rootSubject)) {
				ret.put(rootSubject, new ArrayList<SpBudget>());
			}
		}
		for(int rootSubject : getPseudoRootBudgetSubjects()) {
			if(!ret.containsKey(rootSubject)) {
				ret.put(rootSubject, new ArrayList<SpBudget>());
			}
		}
		return ret;
	}
	
	@Override
	public Map<Integer, List<SpBudget>> getRootSubjectM2SpBudget(Connection conn, int projObjKey, int version) throws ServerException {
		// Every known root gets at least an empty list, so callers can call get() on a root
		// without a null check. Non-pseudo roots come first among the added keys.
		Map<Integer, List<SpBudget>> ret = getRawRootSubjectM2SpBudget(conn, projObjKey, version);
		for(int rootSubject : getNonPseudoRootBudgetSubjects()) {
			if(!ret.containsKey(rootSubject)) {
				ret.put(rootSubject, new ArrayList<SpBudget>());
			}
		}
		for(int rootSubject : getPseudoRootBudgetSubjects()) {
			if(!ret.containsKey(rootSubject)) {
				ret.put(rootSubject, new ArrayList<SpBudget>());
			}
		}
		return ret;
	}
	
	@Override
	public Map<Integer, List<SpBudget>> getRootSubjectM2SpBudgetBySpProj(Connection conn, SPProjectBase spProjBase, int parentObjKey, boolean isShowArchived) throws ServerException {
		if(!isShowArchived) {
			return getRootSubjectM2NonArchivedSpBudgetBySpProj(conn, spProjBase, parentObjKey);
		} else {
			return getRootSubjectM2SpBudgetBySpProj(conn, spProjBase, parentObjKey);
		}
	}

	@Override
	public Map<Integer, List<SpBudget>> getRootSubjectM2SpBudgetBySpProj(Connection conn, SPProjectBase spProjBase, int parentObjKey) throws ServerException {
		Map<Integer, List<SpBudget>> ret = getRootSubjectM2SpBudget(conn, spProjBase.getProjObjKey(), spProjBase.getVersion(), parentObjKey);
		
		// Types 1, 2 and 3 drop the roots of the other scheme and their negated pseudo roots. Type
		// 1 drops type 2's roots, while types 2 and 3 drop type 1's. Any other type yields an
		// empty map.
		if(spProjBase.getValuateType() == 1
				|| spProjBase.getValuateType() == 2
				|| spProjBase.getValuateType() == 3) {
			int excludedValuateType = spProjBase.getValuateType() == 1 ? 
					2 : 1;
			for(int rootSubject : getNonPseudoRootBudgetSubjectsByValuateType(excludedValuateType)) {
				ret.remove(rootSubject);
				ret.remove(rootSubject * -1);
			}
			
			if(spProjBase.getValuateType() == 2) {
				// 營業稅
				ret.remove(-11);
			}
		} else {
			ret.clear();
		}
		
		return ret;
	}

	@Override
	public Map<Integer, List<SpBudget>> getRootSubjectM2NonArchivedSpBudgetBySpProj(Connection conn, SPProjectBase spProjBase, int parentObjKey) throws ServerException {
		// Archived budgets are removed in place from the lists of the returned map.
		Map<Integer, List<SpBudget>> ret = getRootSubjectM2SpBudgetBySpProj(conn, spProjBase, parentObjKey);
		for(List<SpBudget> budgets : ret.values()) {
			for(Iterator<SpBudget> budgetsItr = budgets.iterator(); 
					budgetsItr.hasNext();) {
				SpBudget budget = budgetsItr.next();
				if(budget.isArchived()) {
					budgetsItr.remove();
				}
			}
		}
		return ret;
	}
	
	@Override
	public SpBudget getSpBudgetOfCommissionedLaborIncludeSubcontract(Connection conn, int projObjKey, int parentObjKey, int version) throws ServerException {
		Map<Integer, List<SpBudget>> rootSubjectM2SpBudgets = getRootSubjectM2SpBudget(conn, projObjKey, version, parentObjKey);
		// Returns the first matching budget under this root, or null when there is none.
		if(rootSubjectM2SpBudgets.containsKey(300000)) {
			for(SpBudget budget : rootSubjectM2SpBudgets.get(300000)) {
				if(isCommissionedLaborInclueSubcontractBudget(budget)) {
					return budget;
				}
			}
		}
		return null;
	}
	
	@Override
	public List<SpBudget> getSpBudgetsOfCommissionedLaborIncludeSubcontract(Connection conn, int projObjKey, int version) throws ServerException {
		List<SpBudget> ret = new ArrayList<SpBudget>();
		Map<Integer, List<SpBudget>> rootSubjectM2SpBudgets = getRootSubjectM2SpBudget(conn, projObjKey, version);
		if(rootSubjectM2SpBudgets.containsKey(300000)) {
			for(SpBudget budget : rootSubjectM2SpBudgets.get(300000)) {
				if(isCommissionedLaborInclueSubcontractBudget(budget)) {
					ret.add(budget);
				}
			}
		}
		return ret;
	}
	
	@Override
	public boolean hasSpBudgetOfCommissionedLaborIncludeSubcontract(Connection conn, int projObjKey, int parentObjKey, int version) throws ServerException {
		return getSpBudgetOfCommissionedLaborIncludeSubcontract(conn, projObjKey, parentObjKey, version) != null;
	}
	
	protected Object spBudgetSyncLock = new Object();
	
	@Override
	public void createPseudoSpBudgetsIfNotExisted(Connection conn, User user, int projObjKey, int objKey, int version) throws ServerException {
		boolean isLocalTrans = conn == null;
		try {
			if(isLocalTrans) {
				conn = tmDB.getConnection();
				conn.setAutoCommit(false);
			}
			
			// The check-then-insert is serialized per instance so concurrent calls do not both
			// store the same missing pseudo root. The read goes through the same connection, so it
			// sees rows this transaction has not committed yet.
			synchronized (spBudgetSyncLock) {
				// This is a copy, so removeAll does not change the static set.
				Set<Integer> pseudoRootSubjects = getPseudoRootBudgetSubjects();
				pseudoRootSubjects.removeAll(getRawRootSubjectM2SpBudget(conn, projObjKey, version, objKey).keySet());
				
				for(int pseudoRootSubject : pseudoRootSubjects) {
					SpBudget budget = newSpBudgetInstance(user, projObjKey, objKey, version);
					budget.setOrder1Subject(pseudoRootSubject);
					
					storeSpBudget(conn, budget);
				}
			}
			
			// Commits only a connection opened here. A caller's connection is left for the caller
			// to commit or roll back.
			if(isLocalTrans) conn.commit();
		} catch (Throwable t) {
			_cat.error("createPseudoSpBudgetsIfNotExisted()", t);
			if(isLocalTrans) dbUtil.rollbackQuietly(conn);
			throw convertToSercverException(t);
		} finally {
			if(isLocalTrans) dbUtil.closeQuietly(conn);
		}
	}

    /** --------------------[ SpBudget ]-------------------- */
    
    protected SpBudget newSpBudgetInstance(User user, int projObjKey, int parentObjKey, int version) {
        // The budget key is assigned now, before any row exists, so createSpBudget inserts with
        // this key. Funds and percents start at 0, and subjects start at -1.
        SpBudget ret =
                new SpBudget(
                        projObjKey, parentObjKey, version, "", "", "",
                        genSpKey(null), // int budgetKey,
                        user.getUserKey(), // int createdByKey,
                        user.getUserID(), // String createdByCode,
                        user.getUserName(), // String createdByName,
                        null, // String createdDttm,
                        -1, // int order1Subject,
                        -1, // int order2Subject,
                        "", // String order2SubjectExt,
                        -1, // int order3Subject,
                        "", // String order3SubjectExt,
                        -1, // int order4Subject,
                        "", // String order4SubjectExt,
                        0d, // double idbFund,
                        0d, // double idbFundPercent,
                        0d, // double ownedFund,
                        0d, // double ownedFundPercent,
                        0d, // double fundSum,
                        0d, // double fundSumPercent,
                        "", // String valuateDesc,
                        Integer.MAX_VALUE - 100, // int seqNo,
                        "N" // String isArchivedFlag
        );
        return ret;
    }
    
    /**
     * Stores one budget row and inserts or updates it by isStoredInDb(). With a null conn this
     * method opens, commits, rolls back and closes its own connection. With a given conn the
     * caller owns commit, rollback and close.
     */
    protected void storeSpBudget(Connection conn, SpBudget budget) throws ServerException {
        boolean isLocalTrans = conn == null;
        try {
            if (isLocalTrans) {
                conn = tmDB.getConnection();
                conn.setAutoCommit(false);
            }
            // An update never rewrites the project, parent, version, budget key or creator. Only a
            // first insert sets them.
            if (budget.isStoredInDb()) {
                spProjDao.updateSpBudget(conn, budget.getBudgetKey(), budget.getOrder1Subject(), budget.getOrder2Subject(),
                        budget.getOrder2SubjectExt(), budget.getOrder3Subject(), budget.getOrder3SubjectExt(),
                        budget.getOrder4Subject(), budget.getOrder4SubjectExt(), budget.getIdbFund(), budget.getIdbFundPercent(),
                        budget.getOwnedFund(), budget.getOwnedFundPercent(), budget.getFundSum(), budget.getFundSumPercent(),
                        budget.getValuateDesc(), budget.getSeqNo(), budget.getIsArchivedFlag());
            }
            else {
                spProjDao.createSpBudget(conn, budget.getProjObjKey(), budget.getParentObjKey(), budget.getVersion(),
                        budget.getBudgetKey(), budget.getCreatedBy(), budget.getOrder1Subject(), budget.getOrder2Subject(),
                        budget.getOrder2SubjectExt(), budget.getOrder3Subject(), budget.getOrder3SubjectExt(),
                        budget.getOrder4Subject(), budget.getOrder4SubjectExt(), budget.getIdbFund(), budget.getIdbFundPercent(),
                        budget.getOwnedFund(), budget.getOwnedFundPercent(), budget.getFundSum(), budget.getFundSumPercent(),
                        budget.getValuateDesc(), budget.getSeqNo(), budget.getIsArchivedFlag());
            }
            if (isLocalTrans) {
                conn.commit();
            }
        }
        catch (Throwable t) {
            _cat.error("updateSpBudget()", t);
            if (isLocalTrans) {
                dbUtil.rollbackQuietly(conn);
            }
            // Every failure, including a non-Exception Throwable, reaches the caller as a
            // ServerException after the rollback.
            throw convertToSercverException(t);
        }
        finally {
            if (isLocalTrans) {
                dbUtil.closeQuietly(conn);
            }
        }
    }
    
    
    
    /**
     * Returns false if either fund field fails. With a caller-supplied ve, the messages are only
     * collected and the caller decides when to throw. With a null ve, this method throws as soon
     * as any message exists.
     */
    protected boolean validateSpBudgetFormSetting(ValidationException ve, FormSetting fs, String fsNameSuffix, String snFsName,
            String snDispName, CtuResourceBundle rb) throws ValidationException {
        boolean isLocalVe = ve == null;
        if (isLocalVe) {
            ve = new ValidationException();
        }
        
        // A non-blank name becomes a prefix such as "[Item A] " on each message label. A blank or
        // null name adds no prefix.
        snDispName = (snDispName != null && !snDispName.trim().equals("")) ? "[" + snDispName.trim() + "] " : "";
        
        // idb_fund
        boolean isValid =
                BasicValidation.validateDouble(fs, "idb_fund" + fsNameSuffix,
                        snDispName + rb.getString("wm.label.sp_budget.idb_fund"), false, true, ve);
        // owned_fund
        isValid &=
                BasicValidation.validateDouble(fs, "owned_fund" + fsNameSuffix,
                        snDispName + rb.getString("wm.label.sp_budget.owned_fund"), false, true, ve);
        // 驗證失敗時要設定 label 的錯誤標記
        if (!isValid && snFsName != null && !snFsName.trim().equals("")) {
            fs.markLabel(snFsName.trim());
        }
        if (isLocalVe && ve.hasMessage()) {
            throw ve;
        }
        return isValid;
    }

    /**
     * Applies only the form fields present under the given suffix and appends one change log per
     * field. Nothing on the budget changes when validation fails.
     */
    protected void setByFormSetting(ValidationException ve, StringBuilder modLogs, SpBudget budget, FormSetting fs,
            String fsNameSuffix, String snFsName, String snDispName, CtuResourceBundle rb) throws ValidationException {
        boolean isLocalVe = ve == null;
        if (isLocalVe) {
            ve = new ValidationException();
        }
        
        if (!validateSpBudgetFormSetting(ve, fs, fsNameSuffix, snFsName, snDispName, rb)) {
            if (isLocalVe && ve.hasMessage()) {
                throw ve;
            }
            return;
        }
        
        // A null modLogs gets a local builder, so the logs written here are then dropped.
        if (modLogs == null) {
            modLogs = new StringBuilder();
        }
        
        String fsName = "order_1_subject";
        String actFsName = fsName + fsNameSuffix;
        // order_1_subject
        String oldValue = rb.getString("wm.label.sp_budget.subject." + budget.getOrder1Subject());
        if (fs.containsKey(actFsName)) {
            budget.setOrder1Subject(fs.getInt(actFsName, -1));
            
            LogUtil.makeChangeLog(modLogs, rb.getString("wm.label.sp_budget." + fsName), oldValue,
                    rb.getString("wm.label.sp_budget.subject." + budget.getOrder1Subject()), rb, true);
        }
        
        fsName = "order_2_subject";
        actFsName = fsName + fsNameSuffix;
        String fsNameExt = "order_2_subject_ext";
        String actFsNameExt = fsNameExt + fsNameSuffix;
        // order_2_subject
        oldValue = rb.getString("wm.label.sp_budget.subject." + budget.getOrder2Subject());
        // Subject 0 means a free-text subject, so its log text is "label:ext" rather than the
        // label alone.
        if (budget.getOrder2Subject() == 0) {
            oldValue += ":" + budget.getOrder2SubjectExt();
        }
        if (fs.containsKey(actFsName)) {
            budget.setOrder2Subject(fs.getInt(actFsName, -1));
        }
        // The ext field is applied after the subject field. A non-empty ext forces subject 0 even
        // when the form also picked a subject. An empty ext is stored but leaves the subject as
        // is.
        if (fs.containsKey(actFsNameExt)) {
            budget.setOrder2SubjectExt(fs.getValue(actFsNameExt));
            if (!fs.getValue(actFsNameExt).equals("")) {
                budget.setOrder2Subject(0);
            }
        }
        String newValue = rb.getString("wm.label.sp_budget.subject." + budget.getOrder2Subject());
        if (budget.getOrder2Subject() == 0) {
            newValue += ":" + budget.getOrder2SubjectExt();
        }
        if (fs.containsKey(actFsName) || fs.containsKey(actFsNameExt)) {
            LogUtil.makeChangeLog(modLogs, rb.getString("wm.label.sp_budget." + fsName), oldValue, newValue, rb, true);
        }
        
        fsName = "order_3_subject";
        actFsName = fsName + fsNameSuffix;
        fsNameExt = "order_3_subject_ext";
        actFsNameExt = fsNameExt + fsNameSuffix;
        // order_3_subject
        oldValue = rb.getString("wm.label.sp_budget.subject." + budget.getOrder3Subject());
        if (budget.getOrder3Subject() == 0) {
            oldValue += ":" + budget.getOrder3SubjectExt();
        }
        if (fs.containsKey(actFsName)) {
            budget.setOrder3Subject(fs.getInt(actFsName, -1));
        }
        if (fs.containsKey(actFsNameExt)) {
            budget.setOrder3SubjectExt(fs.getValue(actFsNameExt));
            if (!fs.getValue(actFsNameExt).equals("")) {
                budget.setOrder3Subject(0);
            }
        }
        newValue = rb.getString("wm.label.sp_budget.subject." + budget.getOrder3Subject());
        if (budget.getOrder3Subject() == 0) {
            newValue += ":" + budget.getOrder3SubjectExt();
        }
        if (fs.containsKey(actFsName) || fs.containsKey(actFsNameExt)) {
            LogUtil.makeChangeLog(modLogs, rb.getString("wm.label.sp_budget." + fsName), oldValue, newValue, rb, true);
        }
        
        // Kept so the fund rule below can tell whether this call changed the fourth-level subject.
        // If it did, the form's fund values are applied even for a subcontract-summed item.
        int oldOrder4Subject = budget.getOrder4Subject();
        fsName = "order_4_subject";
        actFsName = fsName + fsNameSuffix;
        fsNameExt = "order_4_subject_ext";
        actFsNameExt = fsNameExt + fsNameSuffix;
        // order_4_subject
        oldValue = rb.getString("wm.label.sp_budget.subject." + budget.getOrder4Subject());
        if (budget.getOrder4Subject() == 0) {
            oldValue += ":" + budget.getOrder4SubjectExt();
        }
        if (fs.containsKey(actFsName)) {
            budget.setOrder4Subject(fs.getInt(actFsName, -1));
        }
        if (fs.containsKey(actFsNameExt)) {
            budget.setOrder4SubjectExt(fs.getValue(actFsNameExt));
            if (!fs.getValue(actFsNameExt).equals("")) {
                budget.setOrder4Subject(0);
            }
        }
        newValue = rb.getString("wm.label.sp_budget.subject." + budget.getOrder4Subject());
        if (budget.getOrder4Subject() == 0) {
            newValue += ":" + budget.getOrder4SubjectExt();
        }
        if (fs.containsKey(actFsName) || fs.containsKey(actFsNameExt)) {
            LogUtil.makeChangeLog(modLogs, rb.getString("wm.label.sp_budget." + fsName), oldValue, newValue, rb, true);
        }
        
        // idb_fund, owned_fund
        // 專案本身的預算，或未變更科目的「委辦勞務含外包」項目（其經費由外包加總），勿在此覆寫
        boolean isKeepOldFundValue = false;
        if (budget.getParentObjKey() == budget.getProjObjKey()
                || (oldOrder4Subject == budget.getOrder4Subject() && this.isCommissionedLaborInclueSubcontractBudget(budget))) {
            isKeepOldFundValue = true;
        }
        fsName = "idb_fund";
        actFsName = fsName + fsNameSuffix;
        // idb_fund
        oldValue = "" + budget.getIdbFund();
        // When the old fund is kept, the form value is ignored and no change log is written for
        // it.
        if (fs.containsKey(actFsName) && !isKeepOldFundValue) {
            budget.setIdbFund(fs.getDouble(actFsName, 0d, budget.getIdbFund(), 3));
            LogUtil.makeChangeLog(modLogs, rb.getString("wm.label.sp_budget." + fsName), oldValue, budget.getIdbFund() + "", rb,
                    true);
        }
        fsName = "owned_fund";
        actFsName = fsName + fsNameSuffix;
        // owned_fund
        oldValue = "" + budget.getOwnedFund();
        if (fs.containsKey(actFsName) && !isKeepOldFundValue) {
            budget.setOwnedFund(fs.getDouble(actFsName, 0d, budget.getOwnedFund(), 3));
            LogUtil.makeChangeLog(modLogs, rb.getString("wm.label.sp_budget." + fsName), oldValue, budget.getOwnedFund() + "", rb,
                    true);
        }
        
        fsName = "valuate_description";
        actFsName = fsName + fsNameSuffix;
        // valuate_description
        oldValue = "" + budget.getValuateDesc();
        if (fs.containsKey(actFsName)) {
            budget.setValuateDesc(fs.getValue(actFsName));
            LogUtil.makeChangeLog(modLogs, rb.getString("wm.label.sp_budget." + fsName), oldValue, budget.getValuateDesc(), rb,
                    false);
        }
    }
    
    
    /**
     * A null becomes a bare ServerException. A ServerException is returned as is, so it is never
     * wrapped twice.
     */
    protected ServerException convertToSercverException(Throwable t) {
        if (t == null) {
            return new ServerException();
        }
        if (t instanceof ServerException) {
            return (ServerException) t;
        }
        
        return new ServerException(t);
    }

    /**
     * For callers that must not fail on recalculation. A ServerException is only logged, and any
     * rollback has already been done by reCalcBudgets.
     */
    @Override
    public void reCalcBudgetsButCoverException(int companyKey, int projObjKey, int parentObjKey, int version) {
        try {
            this.reCalcBudgets(null, companyKey, projObjKey, parentObjKey, version);
        }
        catch (ServerException e) {
            _cat.error("reCalcBudgetsButCoverException()", e);
        }
    }
    
    /**
     * Recomputes percents, subtotals and the project total (subject -10) for one parent and
     * version. Only rows whose values changed are written. All writes share one connection, so a
     * local transaction commits all of them or none.
     */
    @Override
    public void reCalcBudgets(Connection conn, int companyKey, int projObjKey, int parentObjKey, int version)
            throws ServerException {
        boolean isLocalTrans = conn == null;
        try {
            if (isLocalTrans) {
                conn = tmDB.getConnection();
                conn.setAutoCommit(false);
            }

            SPProjectBase spProjBase = this.getSPProjBase(conn, companyKey, projObjKey, version);
            double spProjFund = this.getSpProjFundSum4Budget(spProjBase);
            
            List<Integer> rootSubjects = getNonPseudoRootBudgetSubjectsByValuateType(spProjBase.getValuateType());
            List<Integer> taxRootSubjects = getTaxRootBudgetSubjectsByValuateType(spProjBase.getValuateType());
            Map<Integer, List<SpBudget>> rootSubjectM2Budgets = this.getRootSubjectM2SpBudget(conn, projObjKey, version, parentObjKey);
            
            // A set, so a budget reached twice through the subtotal and total passes is stored
            // once.
            Set<SpBudget> ret_modifiedBudgets = new HashSet<SpBudget>();
            List<SpBudget> subtotalBudgets = new ArrayList<SpBudget>();
            // 計算各科目小計及對應 subBudget 的 percent
            for (int rootSubject : rootSubjects) {
                if (!rootSubjectM2Budgets.containsKey(rootSubject)) {
                    continue;
                }
                List<SpBudget> subBudgets = rootSubjectM2Budgets.get(rootSubject);
                // A subtotal row is keyed by the negated root subject; for example, root 3 has its
                // subtotal under -3. A root with no subtotal row only gets its percents, and its
                // funds do not reach the project total.
                int subtotalRootSubject = -1 * rootSubject;
                if (rootSubjectM2Budgets.containsKey(subtotalRootSubject) &&
                        !rootSubjectM2Budgets.get(subtotalRootSubject).isEmpty()) {
                    SpBudget subtotalBudget = rootSubjectM2Budgets.get(subtotalRootSubject).get(0);
                    this.reCalcBudgets_calcSubtotal(subtotalBudget, subBudgets, spProjFund, ret_modifiedBudgets);
                    subtotalBudgets.add(subtotalBudget);
                }
                else {
                    for (SpBudget subBudget : subBudgets) {
                        this.reCalcBudgets_calcSubBudget(subBudget, spProjFund, ret_modifiedBudgets);
                    }
                }
            }
            // 計算稅金的 percent
            for (int rootSubject : taxRootSubjects) {
                if (rootSubjectM2Budgets.containsKey(rootSubject) &&
                        !rootSubjectM2Budgets.get(rootSubject).isEmpty()) {
                    SpBudget taxBudget = rootSubjectM2Budgets.get(rootSubject).get(0);
                    this.reCalcBudgets_calcSubBudget(taxBudget, spProjFund, ret_modifiedBudgets);
                    // Tax rows are added beside the subtotals, so the -10 total sums every
                    // subtotal plus tax.
                    subtotalBudgets.add(taxBudget);
                }
            }
            // 計算專案總計 (科目 -10) = 各小計及稅金的加總
            if (rootSubjectM2Budgets.containsKey(-10) &&
                    !rootSubjectM2Budgets.get(-10).isEmpty()) {
                SpBudget projBudget = rootSubjectM2Budgets.get(-10).get(0);
                this.reCalcBudgets_calcSubtotal(projBudget, subtotalBudgets, spProjFund, ret_modifiedBudgets);
            }
            
            for (SpBudget budget : ret_modifiedBudgets) {
                this.storeSpBudget(conn, budget);
            }
            if (isLocalTrans) {               
                conn.commit();
            }
        }
        catch (Throwable t) {
            _cat.error("reCalcBudgets()", t);
            if (isLocalTrans) {
                dbUtil.rollbackQuietly(conn);
            }
            throw convertToSercverException(t);
        }
        finally {
            if (isLocalTrans) {
                dbUtil.closeQuietly(conn);
            }
        }
    }
    
    /**
     * Sums unarchived children's funds, each step rounded to 3 places, into the subtotal, then
     * sets its percents of spProjFund.
     */
    @Override
    public void reCalcBudgets_calcSubtotal(SpBudget subtotalBudget, List<SpBudget> subBudgets,
            double spProjFund, Set<SpBudget> ret_modifiedBudgets) {
        double idbFund = 0;
        double ownedFund = 0;
        for (SpBudget subBudget : subBudgets) {
            this.reCalcBudgets_calcSubBudget(subBudget, spProjFund, ret_modifiedBudgets);
            // Archived children are still passed to calcSubBudget, which skips them, and they add
            // nothing to the sum.
            if (subBudget.isArchived()) {
                continue;
            }
            idbFund = CtuUtil.round(idbFund + subBudget.getIdbFund(), 3);
            ownedFund = CtuUtil.round(ownedFund + subBudget.getOwnedFund(), 3);
        }
        // An archived subtotal is left unchanged, but its children have already been recalculated
        // above.
        if (subtotalBudget.isArchived()) {
            return;
        }
        
        // A project fund of 0 gives 0% instead of dividing by zero. For example, idbFund 25 with
        // spProjFund 200 gives 12.5.
        double idbFundPercent = (spProjFund == 0) ? 0 : CtuUtil.round(100 * idbFund / spProjFund, 2);
        double ownedFundPercent = (spProjFund == 0) ? 0 : CtuUtil.round(100 * ownedFund / spProjFund, 2);
        double fundSum = CtuUtil.round(idbFund + ownedFund, 3);
        double fundSumPercent = (spProjFund == 0) ? 0 : CtuUtil.round(100 * fundSum / spProjFund, 2);
        // Exact comparison is used so that unchanged rows are not written.
        boolean beModified =
                (idbFund != subtotalBudget.getIdbFund()) || (ownedFund != subtotalBudget.getOwnedFund()) ||
                (idbFundPercent != subtotalBudget.getIdbFundPercent()) || (ownedFundPercent != subtotalBudget.getOwnedFundPercent()) ||
                (fundSum != subtotalBudget.getFundSum()) || (fundSumPercent != subtotalBudget.getFundSumPercent());
        if (beModified) {
            subtotalBudget.setIdbFund(idbFund);
            subtotalBudget.setIdbFundPercent(idbFundPercent);
            subtotalBudget.setOwnedFund(ownedFund);
            subtotalBudget.setOwnedFundPercent(ownedFundPercent);
            subtotalBudget.setFundSum(fundSum);
            subtotalBudget.setFundSumPercent(fundSumPercent);
            
            ret_modifiedBudgets.add(subtotalBudget);
        }
    }

    /**
     * Leaves the sub-budget's own funds as they are and derives fundSum and the three percents
     * from them. Archived rows are never touched.
     */
    @Override
    public void reCalcBudgets_calcSubBudget(SpBudget subBudget, double spProjFund, Set<SpBudget> ret_modifiedBudgets) {
        if (subBudget.isArchived()) {
            return;
        }
        
        double idbFundPercent =
                (spProjFund == 0) ? 0 : CtuUtil.round(100 * subBudget.getIdbFund() / spProjFund, 2);
        double ownedFundPercent =
                (spProjFund == 0) ? 0 : CtuUtil.round(100 * subBudget.getOwnedFund() / spProjFund, 2);
        double fundSum = CtuUtil.round(subBudget.getIdbFund() + subBudget.getOwnedFund(), 3);
        double fundSumPercent =
                (spProjFund == 0) ? 0 : CtuUtil.round(100 * fundSum / spProjFund, 2);
        boolean beModified =
                (idbFundPercent != subBudget.getIdbFundPercent()) || (ownedFundPercent != subBudget.getOwnedFundPercent()) ||
                (fundSum != subBudget.getFundSum()) || (fundSumPercent != subBudget.getFundSumPercent());
        if (beModified) {
            subBudget.setIdbFundPercent(idbFundPercent);
            subBudget.setOwnedFundPercent(ownedFundPercent);
            subBudget.setFundSum(fundSum);
            subBudget.setFundSumPercent(fundSumPercent);
            
            ret_modifiedBudgets.add(subBudget);
        }
    }
    
    @Override
    public void reCalcBudget_calcBudgetIncludeSubcontract(int companyKey, int projObjKey, int version, int parentObjKey,
            boolean includeTax) throws ServerException {
        // Returns quietly when this parent has no commissioned-labor-including-subcontract budget.
        SpBudget spBudgetIncludeSubcontract =
                this.getSpBudgetOfCommissionedLaborIncludeSubcontract(null, projObjKey, parentObjKey, version);
        if (spBudgetIncludeSubcontract == null) {
            return;
        }
        
        // 加總原勞務項目為 parentObjKey 的外包子計畫經費
        List<SpSubproject> allSpSubprojList = this.getAllSpSubprojByParentKey(projObjKey, projObjKey, version, false);
        double idbFund = 0;
        double ownedFund = 0;
        for (SpSubproject spSubproj : allSpSubprojList) {
            // Only subprojects split from the labor task parentObjKey count. A field for which
            // isNullSpValue holds adds nothing.
            if (spSubproj.getOriginalLaborTaskKey() != parentObjKey) {
                continue;
            }
            if (!this.isNullSpValue(spSubproj.getCommissionedFund())) {
                idbFund += spSubproj.getCommissionedFund();
            }
            if (!this.isNullSpValue(spSubproj.getOwnedFund())) {
                ownedFund += spSubproj.getOwnedFund();
            }
            // Without tax, each subproject's business tax is taken off its funds. For example,
            // commissioned 1000 with business tax 50 adds 950.
            if (!includeTax) {
                if (!this.isNullSpValue(spSubproj.getBusinessTaxCommissionedFund())) {
                    idbFund -= spSubproj.getBusinessTaxCommissionedFund();
                }
                if (!this.isNullSpValue(spSubproj.getBusinessTaxOwnedFund())) {
                    ownedFund -= spSubproj.getBusinessTaxOwnedFund();
                }
            }
        }
        spBudgetIncludeSubcontract.setIdbFund(idbFund);
        spBudgetIncludeSubcontract.setOwnedFund(ownedFund);
        
        Connection conn = null;
        try {
            conn = tmDB.getConnection();
            // Auto-commit is on and storeSpBudget does not commit a given connection, so the
            // single write is committed at once.
            conn.setAutoCommit(true);
            this.storeSpBudget(conn, spBudgetIncludeSubcontract);
        }
        catch (Exception e) {
            _cat.warn("reCalcBudget_calcBudgetIncludeSubcontract failed!", e);
            throw new ServerException(e);
        }
        finally {
            dbUtil.closeQuietly(conn);
        }
        
        // Runs after the connection above is closed, so it reads the new funds. Its failures are
        // only logged, and the stored funds remain.
        this.reCalcBudgetsButCoverException(companyKey, projObjKey, parentObjKey, version);
    }
    
    @Override
    public boolean isSpBudgetEnabled(SPProjectBase spProjBase) {
        switch (spProjBase.getValuateType()) {
            case 1:
            case 2:
            case 3:
                return true;
            default:
                return false;
        }
    }
    
    @Override
    public boolean equalsGovFund(SPProjectBase spProjBase, SpBudget budget) {
        if (spProjBase == null || budget == null) {
            return false;
        }
        if ((spProjBase.getProjObjKey() == budget.getProjObjKey()) &&
                (budget.getOrder1Subject() == -10)) {
            return (this.getSpProjGovFund4Budget(spProjBase) == budget.getIdbFund());
        }
        return false;
    }

    @Override
    public boolean equalsOwnedFund(SPProjectBase spProjBase, SpBudget budget) {
        if (spProjBase == null || budget == null) {
            return false;
        }
        if ((spProjBase.getProjObjKey() == budget.getProjObjKey()) &&
                (budget.getOrder1Subject() == -10)) {
            return (this.getSpProjOwnedFund4Budget(spProjBase) == budget.getOwnedFund());
        }
        return false;
    }
    
    @Override
    public double getSpProjGovFund4Budget(SPProjectBase spProjBase) {
        double ret = 0;
        // Types 2 and 3 fall through to case 1. For example, with grants 100, commissioned 50 and
        // others 10, type 2 gives 160, type 1 gives 60 and other types give 0.
        switch (spProjBase.getValuateType()) {
            case 2:
            case 3:
                // 類型 2、3 另含補助款，再接續加上委辦與其他經費
                ret = CtuUtil.round(ret + spProjBase.getGovGrantsFund(), 3);
            case 1:
                ret = CtuUtil.round(ret + spProjBase.getGovCommissionedFund(), 3);
                ret = CtuUtil.round(ret + spProjBase.getGovOthersFund(), 3);
                break;
            default:
                break;
        }
        return ret;
    }

    @Override
    public double getSpProjOwnedFund4Budget(SPProjectBase spProjBase) {
        double ret = 0;
        switch (spProjBase.getValuateType()) {
            case 1:
            case 2:
            case 3:
                ret = CtuUtil.round(spProjBase.getGovOwnedFund(), 3);
                break;
            default:
                break;
        }
        return ret;
    }
    
    /**
     * This total is the base that every budget percent is divided by.
     */
    @Override
    public double getSpProjFundSum4Budget(SPProjectBase spProjBase) {
        return CtuUtil.round(this.getSpProjGovFund4Budget(spProjBase) + this.getSpProjOwnedFund4Budget(spProjBase), 3);
    }

	@Override
	public boolean equalsFundSum(SPProjectBase spProjBase, SpBudget budget) {
		if (spProjBase == null || budget == null) {
			return false;
		}
		// Only a budget of the same project whose order1Subject is -10 is compared; any other
		// budget gives false. The sums are compared with exact double equality, so a difference in
		// the last digit counts as unequal.
		if (spProjBase.getProjObjKey() != budget.getProjObjKey() ||
				budget.getOrder1Subject() != -10) {
			return false;
		}
		return (this.getSpProjFundSum4Budget(spProjBase) == budget.getFundSum());
	}

	@Override
	public void createSpBudgets(Company company, User user, SPProjectBase spProjBase, FormSetting fs, boolean isSimulated)
			throws ServerException, ValidationException {
		final int howMany = fs.getInt("add_multi_count", 0);
		if (howMany <= 0) {
			return;
		}
		final List<SpBudget> budgets = new ArrayList<SpBudget>();
		final Map<Integer, StringBuilder> keyM2ModLogs = new HashMap<Integer, StringBuilder>();
		// An existing commissioned-labor budget counts as one, so a single new one in the form
		// already gives two and is rejected.
		int howManyNewCommissionedLaborBudget = this.hasSpBudgetOfCommissionedLaborIncludeSubcontract(null,
				spProjBase.getProjObjKey(), fs.getInt("objKey", spProjBase.getProjObjKey()), spProjBase.getVersion())
				? 1 : 0;
		/*
		 * parse form
		 */
		ValidationException ve = new ValidationException();
		for (int i = 1; i <= howMany; i++) {
			SpBudget budget = this.newSpBudgetInstance(user, spProjBase.getProjObjKey(),
					fs.getInt("objKey", spProjBase.getProjObjKey()), spProjBase.getVersion());
			final StringBuilder modLogs = new StringBuilder();
			String fsNameSuffix = "_" + i;
			String snFsName = "";
			String snDispName = "";
			this.setByFormSetting(ve, modLogs, budget, fs, fsNameSuffix, snFsName, snDispName, user.getResourceBundle());
			// The first row that fails stops parsing. Rows imported from a sheet get their row
			// number prefixed, shown one higher than stored, e.g. stored 4 is reported as row 5.
			if (ve.hasMessage()) {
				if (fs.containsKey("budgetExcelRowNum" + fsNameSuffix)) {
					final ValidationException tmpVe = ve;
					ve = new ValidationException();
					ve.addMessageWithArgs("msg.validation.batch_process_excel_data_at_row",
							fs.getInt("budgetExcelRowNum" + fsNameSuffix, 0) + 1);
					ve.addMessages(tmpVe.getMessages());
				}
				throw ve;
			}
			/*
			 * budget collected
			 */
			budgets.add(budget);
			keyM2ModLogs.put(budget.getBudgetKey(), modLogs);
			if (this.isCommissionedLaborInclueSubcontractBudget(budget)) {
				howManyNewCommissionedLaborBudget++;
			}
		}
		/*
		 * done parsing form
		 */
		if (howManyNewCommissionedLaborBudget > 1) {
			ve.addMessage("wm.msg.sp_budget.commissioned_labor_subject_duplicated");
		}
		if (ve.hasMessage()) {
			throw ve;
		}
		/*
		 * form checked
		 */
		if (isSimulated) {
			return;
		}
		Connection conn = null;
		try {
			conn = tmDB.getConnection();
			// All new budgets are stored in one transaction. Any failure rolls back every row.
			conn.setAutoCommit(false);
			for (SpBudget budget : budgets) {
				this.storeSpBudget(conn, budget);
			}
			conn.commit();
		} catch (Throwable t) {
			_cat.error("createSpBudgets", t);
			dbUtil.rollbackQuietly(conn);
			throw this.convertToSercverException(t);
		} finally {
			dbUtil.closeQuietly(conn);
		}
		/*
		 * recalculate all budget funds
		 * re-aggregate root budgets
		 * reset onSubproj
		 */
		this.reCalcBudgetsButCoverException(company.getCompanyKey(), spProjBase.getProjObjKey(),
				fs.getInt("objKey", spProjBase.getProjObjKey()), spProjBase.getVersion());
		this.aggregateRootSpBudgets(company, user, spProjBase);
		this.resetSpProjSubprojFlag(null, company, spProjBase);
	}

	/**
	 * 根據SpBudget的科目,生成唯一的識別字串, 用來辨別SpBudget
	 */
	@Override
	public String makeSpBudgetIdentifyString(SpBudget spBudget) {
		// A null budget gives a null ID.
		if (spBudget == null) {
			return null;
		} else {
			// The seven subject fields joined by "#", e.g. 5,12,0,3,0,0,0 gives "5#12#0#3#0#0#0".
			// Budgets with equal fields share an ID.
			StringBuilder spBudgetIdentifyString = new StringBuilder()
					.append(spBudget.getOrder1Subject()).append("#")
					.append(spBudget.getOrder2Subject()).append("#")
					.append(spBudget.getOrder2SubjectExt()).append("#")
					.append(spBudget.getOrder3Subject()).append("#")
					.append(spBudget.getOrder3SubjectExt()).append("#")
					.append(spBudget.getOrder4Subject()).append("#")
					.append(spBudget.getOrder4SubjectExt());
			return spBudgetIdentifyString.toString();
		}
	}

	/**
	 * 針對專案書, 以科目作為識別, 彙總產生根層的SpBudget
	 */
	@Override
	public void aggregateRootSpBudgets(Company company, User user, SPProjectBase spProjBase) throws ServerException {
		// 取出該專案書所有SpBudget的清單
		List<SpBudget> allSpBudgets = this.getSpBudgets(null, spProjBase.getProjObjKey(), spProjBase.getVersion());
		Map<String, SpBudget> rootSpBudgetMap = new HashMap<String, SpBudget>();
		for (SpBudget spBudget : allSpBudgets) {
			// 尚未被封存且非根層的SpBudget
			if (!spBudget.isArchived() && spBudget.getParentObjKey() != spProjBase.getProjObjKey()) {
				// 取出其科目的唯一識別字串
				String spBudgetID = this.makeSpBudgetIdentifyString(spBudget);
				// 若遇到新科目, 則新增SpBudget到rootBudget科目Map
				SpBudget rootSpBudget = rootSpBudgetMap.get(spBudgetID);
				if (rootSpBudget == null) {
					// The new root takes the project key as its parent, which puts it at root
					// level. Its funds start from the new instance, and the child funds are added
					// on top.
					rootSpBudget = this.createNewSpBudgetProj(user, spBudget.getProjObjKey(), spBudget);
					rootSpBudgetMap.put(spBudgetID, rootSpBudget);
				}
				// 合併其費用
				rootSpBudget.setIdbFund(rootSpBudget.getIdbFund() + spBudget.getIdbFund());
				rootSpBudget.setOwnedFund(rootSpBudget.getOwnedFund() + spBudget.getOwnedFund());
			}
		}

		double spProjFund = this.getSpProjFundSum4Budget(spProjBase);
		Connection conn = null;
		try {
			conn = tmDB.getConnection();
			conn.setAutoCommit(false);
			List<String> spBudgetIDList = new ArrayList<String>();
			for (SpBudget oldSpBudget : allSpBudgets) {
				// 根層支出項目: 若有對應的彙總科目且尚未處理則更新並儲存, 否則刪除
				if (oldSpBudget.getParentObjKey() == spProjBase.getProjObjKey()) {
					// 取出該支出項目原本的唯一識別字串
					String spBudgetID = this.makeSpBudgetIdentifyString(oldSpBudget);
					// Only the first root budget with a given subject ID is refreshed. Later roots
					// with the same ID, and roots whose subject no longer has live child budgets,
					// are deleted.
					if (rootSpBudgetMap.containsKey(spBudgetID) && !spBudgetIDList.contains(spBudgetID)) {
						SpBudget rootSpBudget = rootSpBudgetMap.get(spBudgetID);
						// Percentages are taken against the project fund and rounded to 2 places,
						// e.g. idbFund 30 of 120 gives 25.0. A zero project fund gives 0 instead
						// of dividing by zero.
						double idbFundPercent = spProjFund == 0 ? 0 : CtuUtil.round(
								(100 * rootSpBudget.getIdbFund()) / spProjFund, 2);
						double ownedFundPercent = spProjFund == 0 ? 0 : CtuUtil.round(
								(100 * rootSpBudget.getOwnedFund()) / spProjFund, 2);
						double fundSum = CtuUtil.round(rootSpBudget.getIdbFund() + rootSpBudget.getOwnedFund(), 3);
						double fundSumPercent = spProjFund == 0 ? 0 : CtuUtil.round((100 * fundSum) / spProjFund, 2);
						rootSpBudget.setIdbFundPercent(idbFundPercent);
						rootSpBudget.setOwnedFundPercent(ownedFundPercent);
						rootSpBudget.setFundSum(fundSum);
						rootSpBudget.setFundSumPercent(fundSumPercent);
						// The reused root keeps its key, description and creation time. Only its
						// subject totals come from the fresh aggregate.
						rootSpBudget.setBudgetKey(oldSpBudget.getBudgetKey()); // 該SpBudget的BudgetKey不變
						rootSpBudget.setValuateDesc(oldSpBudget.getValuateDesc()); // 該SpBudget的ValuateDesc不變
						rootSpBudget.setCreatedAt(oldSpBudget.getCreatedAt());
						this.storeSpBudget(conn, rootSpBudget);
					} else {
						this.spProjDao.deleteSpBudget(conn, oldSpBudget.getBudgetKey());
					}
					// The ID is recorded even after a delete, so a later duplicate root is also
					// deleted and the second loop does not re-add that subject.
					spBudgetIDList.add(spBudgetID);
				}
			}
			// 新增尚未存在的根層支出項目
			for (SpBudget rootSpBudget : rootSpBudgetMap.values()) {
				String spBudgetID = this.makeSpBudgetIdentifyString(rootSpBudget);
				// Subjects with no existing root row are stored as new root budgets.
				if (!spBudgetIDList.contains(spBudgetID)) {
					double idbFundPercent = spProjFund==0?0:CtuUtil.round((100*rootSpBudget.getIdbFund())/spProjFund, 2);
					double ownedFundPercent = spProjFund==0?0:CtuUtil.round((100*rootSpBudget.getOwnedFund())/spProjFund, 2);
					double fundSum = CtuUtil.round(rootSpBudget.getIdbFund()+rootSpBudget.getOwnedFund(), 3);
					double fundSumPercent = spProjFund==0?0:CtuUtil.round((100*fundSum)/spProjFund, 2);
					rootSpBudget.setIdbFundPercent(idbFundPercent);
					rootSpBudget.setOwnedFundPercent(ownedFundPercent);
					rootSpBudget.setFundSum(fundSum);
					rootSpBudget.setFundSumPercent(fundSumPercent);
					this.storeSpBudget(conn, rootSpBudget);
				}
			}
			conn.commit();
		} catch (Exception e) {
			dbUtil.rollbackQuietly(conn);
			_cat.warn("Aggregate Root Sp Budgets failed!", e);
			throw new ServerException(e);
		} finally {
			dbUtil.closeQuietly(conn);
		}
		/*
		 * create and update pseudo root budget if not existed
		 */
		this.createPseudoSpBudgetsIfNotExisted(null, user, spProjBase.getProjObjKey(), spProjBase.getProjObjKey(),
				spProjBase.getVersion());
		this.reCalcBudgetsButCoverException(company.getCompanyKey(), spProjBase.getProjObjKey(),
				spProjBase.getProjObjKey(), spProjBase.getVersion());
	}

	/**
	 * 判斷專案書內(排除order2Subject為-1者)的SpBudget是否皆已被封存
	 */
	@Override
	public boolean isAllBudgetArchived(SPProjectBase spProjBase) throws ServerException {
		List<SpBudget> listSpBudget = this.getSpBudgets(null, spProjBase.getProjObjKey(), spProjBase.getVersion());
		for (SpBudget spBudget : listSpBudget) {
			// Budgets whose order2Subject is -1 are ignored. An empty project counts as all
			// archived.
			if (!spBudget.isArchived() && spBudget.getOrder2Subject() != -1) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 根據原本的SpBudget, 新增一個科目相同的SpBudget
	 */
	@Override
	public SpBudget createNewSpBudgetProj(User user, int parentObjKey, SpBudget spBudget) {
		// Only the subject fields are copied. Funds, percentages and keys are not taken from the
		// source.
		SpBudget newSpBudget = this.newSpBudgetInstance(user, spBudget.getProjObjKey(), parentObjKey, spBudget.getVersion());
		newSpBudget.setOrder1Subject(spBudget.getOrder1Subject());
		newSpBudget.setOrder2Subject(spBudget.getOrder2Subject());
		newSpBudget.setOrder2SubjectExt(spBudget.getOrder2SubjectExt());
		newSpBudget.setOrder3Subject(spBudget.getOrder3Subject());
		newSpBudget.setOrder3SubjectExt(spBudget.getOrder3SubjectExt());
		newSpBudget.setOrder4Subject(spBudget.getOrder4Subject());
		newSpBudget.setOrder4SubjectExt(spBudget.getOrder4SubjectExt());
		return newSpBudget;
	}

	@Override
	public void updateSpBudgets(Company company, User user, SPProjectBase spProjBase, FormSetting fs, boolean isSimulated)
			throws ServerException, ValidationException {
		final Map<Integer, SpBudget> keyM2Budget = this.getKeyM2SpBudget(null, spProjBase.getProjObjKey(), spProjBase.getVersion());
		SpBudget commissionedBudget = this.getSpBudgetOfCommissionedLaborIncludeSubcontract(null,
				spProjBase.getProjObjKey(), fs.getInt("parentObjKey", spProjBase.getProjObjKey()), spProjBase.getVersion());
		int commissionedBudgetKey = commissionedBudget == null ? 0 : commissionedBudget.getBudgetKey();
		int parentObjKey = fs.getInt("parentObjKey", spProjBase.getProjObjKey());
		final List<SpBudget> budgets = new ArrayList<SpBudget>();
		final Map<Integer, StringBuilder> keyM2ModLogs = new HashMap<Integer, StringBuilder>();
		int howManyNewCommissionedLaborBudget = commissionedBudget == null ? 0 : 1;
		/*
		 * parse form
		 */
		ValidationException ve = new ValidationException();
		// Keys from both lists are handled alike. Keys that are not numeric or not part of this
		// project version are skipped silently.
		List<String> budgetKeyStrs = CtuUtil.makeTokens(fs.getValue("budget_key"), ",");
		budgetKeyStrs.addAll(CtuUtil.makeTokens(fs.getValue("pseudo_budget_key"), ","));
		for (String keyStr : budgetKeyStrs) {
			try {
				int budgetKey = Integer.parseInt(keyStr);
				if (!keyM2Budget.containsKey(budgetKey)) {
					continue;
				}
				SpBudget budget = keyM2Budget.get(budgetKey);
				StringBuilder modLogs = new StringBuilder();
				String fsNameSuffix = "_" + budgetKey;
				String snFsName = "";
				String snDispName = "";
				// The form values are written into the loaded budget objects themselves.
				this.setByFormSetting(ve, modLogs, budget, fs, fsNameSuffix, snFsName, snDispName, user.getResourceBundle());
				if (ve.hasMessage()) {
					if (fs.containsKey("budgetExcelRowNum" + fsNameSuffix)) {
						final ValidationException tmpVe = ve;
						ve = new ValidationException();
						ve.addMessageWithArgs("msg.validation.batch_process_excel_data_at_row",
								fs.getInt("budgetExcelRowNum" + fsNameSuffix, 0) + 1);
						ve.addMessages(tmpVe.getMessages());
					}
					throw ve;
				}
				/*
				 * budget collected
				 */
				budgets.add(budget);
				keyM2ModLogs.put(budget.getBudgetKey(), modLogs);
				if (this.isCommissionedLaborInclueSubcontractBudget(budget)) {
					// Resubmitting the existing commissioned-labor budget does not count again.
					// Only another budget that has become commissioned labor raises the count.
					if (budget.getBudgetKey() != commissionedBudgetKey) {
						howManyNewCommissionedLaborBudget++;
					}
				}
			} catch (NumberFormatException e) {
				continue;
			}
		}
		/*
		 * done parsing form
		 */
		if (howManyNewCommissionedLaborBudget > 1) {
			ve.addMessage("wm.msg.sp_budget.commissioned_labor_subject_duplicated");
		}
		if (ve.hasMessage()) {
			throw ve;
		}
		/*
		 * form checked
		 */
		if (isSimulated) {
			return;
		}
		Connection conn = null;
		try {
			conn = tmDB.getConnection();
			conn.setAutoCommit(false);
			for (SpBudget budget : budgets) {
				this.storeSpBudget(conn, budget);
				StringBuilder modLogs = keyM2ModLogs.get(budget.getBudgetKey());
				// A change log is written only when some field changed, inside the same
				// transaction as the budget.
				if (modLogs.length() > 0) {
					this.createSpModLogs(conn, company.getCompanyKey(), user.getUserKey(), budget.getBudgetKey(), modLogs);
				}
			}
			conn.commit();
		} catch (Throwable t) {
			_cat.error("updateSpBudgets", t);
			dbUtil.rollbackQuietly(conn);
			throw this.convertToSercverException(t);
		} finally {
			dbUtil.closeQuietly(conn);
		}
		/*
		 * recalculate all budget funds
		 * re-aggregate root budgets
		 * reset onSubproj
		 */
		this.reCalcBudgetsButCoverException(company.getCompanyKey(), spProjBase.getProjObjKey(), parentObjKey,
				spProjBase.getVersion());
		this.aggregateRootSpBudgets(company, user, spProjBase);
		this.resetSpProjSubprojFlag(null, company, spProjBase);
	}

	@Override
	public void defineSpBudgetsSeq(User user, SPProjectBase spProjBase, FormSetting fs) throws ServerException,
			ValidationException {
		final Map<Integer, SpBudget> keyM2Budget = this.getKeyM2SpBudget(null, spProjBase.getProjObjKey(), spProjBase.getVersion());
		CtuResourceBundle rb = user.getResourceBundle();
		// The TreeMap orders groups by submitted number, and budgets sharing a number keep their
		// form order.
		Map<Integer, List<SpBudget>> seqM2Budgets = new TreeMap<Integer, List<SpBudget>>();
		/*
		 * parse form
		 */
		ValidationException ve = new ValidationException();
		for (String keyStr : CtuUtil.makeTokens(fs.getValue("budget_key"), ",")) {
			try {
				int budgetKey = Integer.parseInt(keyStr);
				if (!keyM2Budget.containsKey(budgetKey)) {
					continue;
				}
				SpBudget budget = keyM2Budget.get(budgetKey);
				String fsNameSuffix = "_" + budgetKey;
				String fsName =  "seq_no";
				String actFsName = fsName + fsNameSuffix;
				// An invalid number adds a message and the loop moves on, so every bad field is
				// reported in one throw.
				if (!BasicValidation.validatePositiveInteger(fs, actFsName, rb.getString("wm.label.uda_seq_no"), false,
						false, ve, true, "msg.validation.no_value", "msg.validation.value_must_be_positive",
						"msg.validation.value_must_be_int")) {
					continue;
				}
				int seqNo = fs.getInt(actFsName, 0);
				if (!seqM2Budgets.containsKey(seqNo)) {
					seqM2Budgets.put(seqNo, new ArrayList<SpBudget>());
				}
				seqM2Budgets.get(seqNo).add(budget);
			} catch (NumberFormatException e) {
				continue;
			}
		}
		if (ve.hasMessage()) {
			throw ve;
		}
		Connection conn = null;
		try {
			conn = tmDB.getConnection();
			conn.setAutoCommit(false);
			// Numbers are reassigned from 1 with no gaps, e.g. A=10, B=5, C=5 become B=1, C=2,
			// A=3. Budgets missing from the form keep their old number.
			int seqNo = 1;
			for (List<SpBudget> budgets : seqM2Budgets.values()) {
				for (SpBudget budget : budgets) {
					budget.setSeqNo(seqNo++);
					this.storeSpBudget(conn, budget);
				}
			}
			conn.commit();
		} catch (Throwable t) {
			_cat.error("defineSpBudgetsSeq", t);
			dbUtil.rollbackQuietly(conn);
			throw this.convertToSercverException(t);
		} finally {
			dbUtil.closeQuietly(conn);
		}
	}

	@Override
	public void archiveSpBudgets(Company company, User user, SPProjectBase spProjBase,
			Set<Integer> spBudgetKeys) throws ServerException {
		final Map<Integer, SpBudget> keyM2Budget = this.getKeyM2SpBudget(null, spProjBase.getProjObjKey(), spProjBase.getVersion());
		final List<SpBudget> budgets = new ArrayList<SpBudget>();
		int parentObjKey = spProjBase.getProjObjKey();
		for (Integer integer : spBudgetKeys) {
			int budgetKey = integer.intValue();
			if (!keyM2Budget.containsKey(budgetKey)) {
				continue;
			}
			SpBudget budget = keyM2Budget.get(budgetKey);
			// Only non-pseudo root budgets can be archived here. Already archived ones are
			// ignored.
			if (!this.isNonPseudoRootBudget(budget)) {
				continue;
			}
			if (!budget.isArchived()) {
				// Recalculation uses the parent of the last budget archived, or the project key if
				// none was.
				parentObjKey = budget.getParentObjKey();
				budget.setIsArchivedFlag("Y");
				// The sequence is set 50 below Integer.MAX_VALUE.
				budget.setSeqNo(2147483597);
				budgets.add(budget);
			}
		}
		// 封存SpBudget
		Connection conn = null;
		try {
			conn = tmDB.getConnection();
			conn.setAutoCommit(false);
			for (SpBudget budget : budgets) {
				this.storeSpBudget(conn, budget);
			}
			conn.commit();
		} catch (Throwable t) {
			_cat.error("archiveSpBudgets", t);
			dbUtil.rollbackQuietly(conn);
			throw this.convertToSercverException(t);
		} finally {
			dbUtil.closeQuietly(conn);
		}
		this.reCalcBudgetsButCoverException(company.getCompanyKey(), spProjBase.getProjObjKey(), parentObjKey,
				spProjBase.getVersion());
		this.aggregateRootSpBudgets(company, user, spProjBase);
	}

	@Override
	public void archiveSpBudgetsByTasks(Company company, User user, int projObjKey, int version, List<String>  taskKeyList)
			throws ServerException {
		// A null or empty list returns without touching the database.
		if (taskKeyList == null || taskKeyList.size() <= 0) {
			return;
		}
		SPProjectBase spProjBase = this.getSPProjBase(null, company.getCompanyKey(), projObjKey, version);
		/*
		 * Map< originalTaskKey (in $spBudgets), List<$spBudgets> >
		 */
		Map<Integer, List<SpBudget>> spBudgetParentKeyMap = this.getSpBudgetMapByParentKey(projObjKey,
				version, taskKeyList);
		Set<Integer> pseudoRootSubjects = getPseudoRootBudgetSubjects();
		Connection conn = null;
		try {
			conn = tmDB.getConnection();
			conn.setAutoCommit(false);
			for (String taskKeyStr : taskKeyList) {
				int taskKey = -1;
				try {
					taskKey = Integer.parseInt(taskKeyStr);
				} catch (Exception ignore) {
				}
				List<SpBudget> spBudgets = null;
				// Keys that are not numeric or are not positive are skipped, as are tasks with no
				// budgets.
				if (taskKey > 0 && (spBudgets = spBudgetParentKeyMap.get(taskKey)) != null) {
					for (SpBudget spBudget : spBudgets) {
						// Budgets with a pseudo root subject have their funds and percentages
						// zeroed instead of being archived.
						if (pseudoRootSubjects.contains(spBudget.getOrder1Subject())) {
							spBudget.setFundSum(0);
							spBudget.setFundSumPercent(0);
							spBudget.setIdbFund(0);
							spBudget.setIdbFundPercent(0);
							spBudget.setOwnedFund(0);
							spBudget.setOwnedFundPercent(0);
						} else {
							spBudget.setIsArchivedFlag("Y");
						}
						this.storeSpBudget(conn, spBudget);
					}
				}
			}
			conn.commit();
		} catch (Exception e) {
			dbUtil.rollbackQuietly(conn);
			_cat.warn("Archive SpBudgets By Tasks failed!", e);
			throw new ServerException(e);
		} finally {
			dbUtil.closeQuietly(conn);
		}
		// Root totals are rebuilt only after the archive has been committed.
		this.aggregateRootSpBudgets(company, user, spProjBase);
	}

	@Override
	public void archiveSpBudgetsByTask(Company company, User user, int projObjKey, int version, int taskObjKey)
			throws ServerException {
		List<String> taskKeyList = new ArrayList<String>();
		taskKeyList.add(String.valueOf(taskObjKey));
		this.archiveSpBudgetsByTasks(company, user, projObjKey, version, taskKeyList);
	}

	@Override
	public void archiveSpSubprojsByTasks(int projObjKey, int version, List<String> taskKeyList)
			throws ServerException {
		if (taskKeyList == null || taskKeyList.size() <= 0) {
			return;
		}
		Connection conn = null;
		try {
			conn = tmDB.getConnection();
			conn.setAutoCommit(false);
			for (String taskKeyStr : taskKeyList) {
				int taskKey = -1;
				try {
					taskKey = Integer.parseInt(taskKeyStr);
				} catch (Exception ignore) {
				}
				// Keys that are not numeric or are not positive are skipped. Every task is
				// archived in one transaction.
				if (taskKey <= 0) {
					continue;
				}
				this.spProjDao.archiveSpSubprojectsByOriginalLaborTaskKey(conn, projObjKey, version, taskKey);
			}
			conn.commit();
		} catch (Exception e) {
			dbUtil.rollbackQuietly(conn);
			_cat.warn("Archive Sp Subprojs By Tasks failed!", e);
			throw new ServerException(e);
		} finally {
			dbUtil.closeQuietly(conn);
		}
	}

	@Override
	public void archiveSpSubprojsByTask(int projObjKey, int version, int taskObjKey) throws ServerException {
		List<String> taskKeyList = new ArrayList<String>();
		taskKeyList.add(String.valueOf(taskObjKey));
		this.archiveSpSubprojsByTasks(projObjKey, version, taskKeyList);
	}

	@Override
	public Map<Integer, List<SpBudget>> getSpBudgetMapByParentKey(int projObjKey, int version, Collection<String> taskKeyStrList) throws ServerException {
		Map<Integer, List<SpBudget>> spBudgetParentKeyMap = new HashMap<Integer, List<SpBudget>>();
		if (taskKeyStrList != null) {
			for (String taskKeyStr : taskKeyStrList) {
				int taskKey = -1;
				// Strings that are null or unparsable leave taskKey at -1, so they are skipped,
				// like any non-positive key. Tasks with a null budget list get no map entry.
				try { taskKey = Integer.parseInt(taskKeyStr); } catch (Exception e) {}
				List<SpBudget> childSpBudgets = null;
				if (taskKey > 0
						&& (childSpBudgets = getSpBudgetsByParentObjKey(null, projObjKey, taskKey, version)) != null) {
					spBudgetParentKeyMap.put(taskKey, childSpBudgets);
				}
			}
		}
		return spBudgetParentKeyMap;
	}

	@Override
	public boolean isLatestSpPhaseReport(SPProjectBase latestFormalSpProjBase, SpPhaseReport spPhaseReport)throws ServerException {
		// Unformal reports and reports without both dates return false before the base is checked,
		// so only formal, dated reports can trigger the exception below.
		if (spPhaseReport == null || !spPhaseReport.isFormal() || spPhaseReport.getReportBeginAt() <= 0 || spPhaseReport.getReportFinishAt() <= 0) {
			return false;
		}
		if (latestFormalSpProjBase == null || !latestFormalSpProjBase.isVersionLatestAndSigned()) {
			throw new InvalidParameterServerException("invalid projObjKey! " + (latestFormalSpProjBase != null ? String.valueOf(latestFormalSpProjBase.getProjObjKey()) : "null"));
		}
		CtuDate projRangeEndDate = getSpProjRangeEndDate(latestFormalSpProjBase);
		// A report is flagged when the project range end date falls between its begin day and
		// finish day, inclusive at both ends.
		return projRangeEndDate.isOlderOrEqual(spPhaseReport.getReportFinishAtDay()) && !projRangeEndDate.isOlder(spPhaseReport.getReportBeginAtDay());
	}

	@Override
	public SPProjectBase getLatestFormalSpProjBase(Company company,ProjectBase projBase) throws ServerException {
		if (!projBase.isSPProject()) {
			throw new ServerException("Get Latest Formal SpProjBase failed!");
		}
		SPProjectBase latestFormalSpProjBase;
		if (projBase instanceof SPProjectBase) {
			latestFormalSpProjBase = (SPProjectBase) projBase;
			// A base already in hand that is the latest version but unsigned means no signed
			// latest version exists, so null is returned without a DB lookup.
			if (latestFormalSpProjBase.isVersionLatestAndSigned()) {
				return latestFormalSpProjBase;
			}
			if (latestFormalSpProjBase.isVersionLatest()) {
				return null;
			}
		}
		// if the spProjBase is not latest, get Latest Formal SpProjBase from DB.
		latestFormalSpProjBase = getSPProjBase(null, company.getCompanyKey(), projBase.getProjObjKey(), projBase.getLatestVersion());
		if (latestFormalSpProjBase != null && latestFormalSpProjBase.isVersionLatestAndSigned()) {
			return latestFormalSpProjBase;
		}
		return null;
	}

	@Override
	public Project getLatestFormalSpProject(Company company, Project proj,boolean isResetCache) throws ServerException {
		ProjectBase projBase = proj.getProjBase();
		if (!projBase.isSPProject()) {
			throw new ServerException("Get Latest Formal SpProjBase failed!");
		}
		SPProjectBase latestFormalSpProjBase;
		// With isResetCache, the in-hand shortcut is skipped, and the cached project is evicted so
		// getProject reloads it.
		if (!isResetCache) {
			if (projBase instanceof SPProjectBase) {
				latestFormalSpProjBase = (SPProjectBase) projBase;
				if (latestFormalSpProjBase.isVersionLatestAndSigned()) {
					return proj;
				}
				if (latestFormalSpProjBase.isVersionLatest()) {
					return null;
				}
			}
		} else {
			projectIF.removeCachedProject(company.getCompanyKey(), proj.getProjObjKey());
		}
		// if the spProjBase is not latest, get Latest Formal SpProjBase from DB.
		Project latestFormalSpProject = projectIF.getProject(company, proj.getProjObjKey());
		// The cast relies on the isSPProject check made on the passed project.
		latestFormalSpProjBase = (SPProjectBase) latestFormalSpProject.getProjBase();
		if (latestFormalSpProjBase != null && latestFormalSpProjBase.isVersionLatestAndSigned()) {
			return latestFormalSpProject;
		}
		return null;
	}

	@Override
	public SpPhaseReport getSpPhaseReport(SPProjectBase latestFormalSpProjBase,int reportKey) throws ServerException {
		if (latestFormalSpProjBase == null || !latestFormalSpProjBase.isVersionLatestAndSigned()) {
			throw new InvalidParameterServerException("invalid projObjKey! " + (latestFormalSpProjBase != null ? String.valueOf(latestFormalSpProjBase.getProjObjKey()) : "null"));
		}
		SpPhaseReport spPhaseReport = null;
		Connection conn = null;
		try {
			conn = tmDB.getConnection();
			// Each DAO call is a single read, so auto-commit is on. closeQuietly in finally
			// releases the connection on both success and failure.
			conn.setAutoCommit(true);
			spPhaseReport = spProjDao.loadSpPhaseReport(conn,reportKey);
		} catch (Exception e) {
			_cat.warn("Get Sp PhaseReport failed! ",e);
			throw new ServerException(e);
		} finally {
			dbUtil.closeQuietly(conn);
		}
		// Annotation happens after the connection is closed. The base was validated above, so
		// isLatestSpPhaseReport will not throw here.
		if (spPhaseReport != null) {
			// check the spPhaseReports is Annual Report or not
			spPhaseReport.setAnnualReport(isLatestSpPhaseReport(latestFormalSpProjBase,spPhaseReport));
			// set latestFormalSpProjBaseStartDate & latestFormalSpProjBaseEndDate
			spPhaseReport.setLatestFormalSpProjBaseStartDate(latestFormalSpProjBase.getStartDate());
			spPhaseReport.setLatestFormalSpProjBaseEndDate(latestFormalSpProjBase.getEndDate());
		}
		return spPhaseReport;
	}

	@Override
	public Map<Integer, SpPhaseReport> getSpPhaseReportMapByStartDate(Collection<SpPhaseReport> spPhaseReportList,boolean containsUnformal) throws ServerException {
		Map<Integer,SpPhaseReport> spPhaseReportDateMap = new HashMap<Integer, SpPhaseReport>();
		if(spPhaseReportList != null) {
			for (SpPhaseReport spPhaseReport : spPhaseReportList) {
				if(spPhaseReport != null && (containsUnformal || spPhaseReport.isFormal())) {
					// Reports with the same begin date collide on the key, and the last one in the
					// collection wins.
					spPhaseReportDateMap.put(spPhaseReport.getReportBeginAt(), spPhaseReport);
				}
			}
		}

		return spPhaseReportDateMap;
	}

	@Override
	public List<SpPhaseReport> getAllSpPhaseReportByProjKey(SPProjectBase latestFormalSpProjBase,boolean containsUnformal,boolean isSorted,boolean containsVirtual) throws ServerException {
		if (latestFormalSpProjBase == null || !latestFormalSpProjBase.isVersionLatestAndSigned()) {
			throw new InvalidParameterServerException("invalid projObjKey! " + (latestFormalSpProjBase != null ? String.valueOf(latestFormalSpProjBase.getProjObjKey()) : "null"));
		}
		List<SpPhaseReport> result = new ArrayList<SpPhaseReport>();
		Connection conn = null;
		try {
			conn = tmDB.getConnection();
			conn.setAutoCommit(true);
			result = spProjDao.loadSpPhaseReportsByProjKey(conn, latestFormalSpProjBase.getProjObjKey());
		} catch (Exception e) {
			_cat.warn("Get All Sp PhaseReport By ProjKey failed! ",e);
			throw new ServerException(e);
		} finally {
			dbUtil.closeQuietly(conn);
		}

		if(!containsUnformal) {
			// The loop walks backwards so that removing by index does not skip the next element.
			for(int i=result.size()-1;i>=0;i--) {
				SpPhaseReport spPhaseReport = result.get(i);
				if(spPhaseReport == null || (!containsUnformal && !spPhaseReport.isFormal())) {
					result.remove(i);
				}
			}
		}
		if(containsVirtual) {	
			if(!latestFormalSpProjBase.isUserDefinedPeriod()) {
				CtuDate projRangeBeginDate = getSpProjRangeStartDate(latestFormalSpProjBase);
				CtuDate projRangeEndDate = getSpProjRangeEndDate(latestFormalSpProjBase);
				List<CtuDate> spPhaseReportRangeDateList = new ArrayList<CtuDate>();
				if(latestFormalSpProjBase.isMonthPeriod()) {
					spPhaseReportRangeDateList = genMonthRangeCtuDateList(projRangeBeginDate, projRangeEndDate);
				} else if(latestFormalSpProjBase.isQuarterlyPeriod()) {
					spPhaseReportRangeDateList = genQuarterRangeCtuDateList(projRangeBeginDate, projRangeEndDate);
				}
				// gen all SpPhaseReport virtualObj
				Map<Integer,SpPhaseReport> spPhaseReportStartDateMap = getSpPhaseReportMapByStartDate(result,false);
				// Virtual reports continue the period numbering of the real ones. When a real
				// formal report starts on a range date, the counter jumps to its periodNo, so
				// later gaps follow on from it. For example, a real period 3 followed by two empty
				// periods gives virtual numbers 4 and 5.
				int fakePeriodNo = 0;
				for(CtuDate rangeDate : spPhaseReportRangeDateList) {
					if(rangeDate == null) {
						continue;
					}
					SpPhaseReport spPhaseReport = spPhaseReportStartDateMap.get(rangeDate.getYYYYMMDD());
					if(spPhaseReport != null) {// an existing SpPhaseReport starts on this date
						fakePeriodNo = spPhaseReport.getPeriodNo();
					}
					if(spPhaseReport == null) {
						fakePeriodNo++;
						// A failure while building one virtual entry is swallowed, and only that
						// date is skipped. fakePeriodNo has already advanced by then.
						try {
							CtuDate rangeFinishAt = new CtuDate(rangeDate.getYYYYMMDD());
							if(latestFormalSpProjBase.isMonthPeriod()) {
								// An offset of 0 ends the virtual period on the last day of its
								// own month, and the quarterly branch does the same for its own
								// quarter.
								rangeFinishAt.setToLastDayOfMonthsLater(0);
							} else if(latestFormalSpProjBase.isQuarterlyPeriod()) {
								rangeFinishAt.setToLastDayOfQuartersLater(0);
							}
							result.add(new SpPhaseReport(latestFormalSpProjBase.getProjObjKey(),latestFormalSpProjBase.getLatestVersion(), 0, 0, null, null, null, 
									rangeDate.getYYYYMMDD(), rangeFinishAt.getYYYYMMDD(), "Y", "N", "D", fakePeriodNo,"N",latestFormalSpProjBase.getReportPeriod()));
						} catch (Exception e) {
						}
					}
				}
			}
		}
		// This runs after the virtual entries are appended, so they get the annual flag and
		// project dates too. Nulls are removed above only when containsUnformal is false.
		for (SpPhaseReport spPhaseReport : result) {
			// check the spPhaseReports is Annual Report or not
			spPhaseReport.setAnnualReport(isLatestSpPhaseReport(latestFormalSpProjBase,spPhaseReport));
			// set latestFormalSpProjBaseStartDate & latestFormalSpProjBaseEndDate
			spPhaseReport.setLatestFormalSpProjBaseStartDate(latestFormalSpProjBase.getStartDate());
			spPhaseReport.setLatestFormalSpProjBaseEndDate(latestFormalSpProjBase.getEndDate());
		}
		if(isSorted) {
			// Formal reports sort before unformal ones. Within each group, the order is by begin
			// day and then finish day, ascending, and a non-positive (unset) value sorts after
			// every set value.
			Collections.sort(result, new Comparator<SpPhaseReport>() {
				@Override
				public int compare(SpPhaseReport arg0, SpPhaseReport arg1) {
					if(arg0.isFormal() && !arg1.isFormal()) {
						return -1;
					} else if(!arg0.isFormal() && arg1.isFormal()) {
						return 1;
					} else {
						int result = 0;
						if(arg0.getReportBeginAt() > 0 && arg1.getReportBeginAt() > 0) {
							result = Integer.valueOf(arg0.getReportBeginAt()).compareTo(arg1.getReportBeginAt());	
						} else if(arg0.getReportBeginAt() <= 0 && arg1.getReportBeginAt() > 0) {
							result = 1;
						} else if(arg0.getReportBeginAt() > 0 && arg1.getReportBeginAt() <= 0) {
							result = -1;
						}
						if(result != 0) {
							return result;
						}
						if(arg0.getReportFinishAt() > 0 && arg1.getReportFinishAt() > 0) {
							result = Integer.valueOf(arg0.getReportFinishAt()).compareTo(arg1.getReportFinishAt());	
						} else if(arg0.getReportFinishAt() <= 0 && arg1.getReportFinishAt() > 0) {
							result = 1;
						} else if(arg0.getReportFinishAt() > 0 && arg1.getReportFinishAt() <= 0) {
							result = -1;
						}
						return result;
					}
				}
			});
		}
		return result;
	}
	
	@Override
	public List<SpPhaseReport> getAllArchivedSpPhaseReportByProjKey(int projObjKey) throws ServerException {
		List<SpPhaseReport> result = new ArrayList<SpPhaseReport>();
		Connection conn = null;
		try {
			conn = tmDB.getConnection();
			conn.setAutoCommit(true);
			result = spProjDao.loadArchivedSpPhaseReportsByProjKey(conn, projObjKey);
		} catch (Exception e) {
			_cat.warn("Get All Archived Sp PhaseReport By ProjKey failed! ",e);
			throw new ServerException(e);
		} finally {
			dbUtil.closeQuietly(conn);
		}
		return result;
	}
	
	@Override
	public List<SpPhaseReport> getAllSignedSpPhaseReport(SPProjectBase latestFormalSpProjBase) throws ServerException {
		List<SpPhaseReport> result = new ArrayList<SpPhaseReport>();
		if(latestFormalSpProjBase != null) {
			// Unformal reports are included. A report is kept if it is signed or being verified,
			// which makes getAllUnsignedSpPhaseReport the exact complement.
			List<SpPhaseReport> allSpPhaseReportList = getAllSpPhaseReportByProjKey(latestFormalSpProjBase,true,true,false);
			for (SpPhaseReport spPhaseReport : allSpPhaseReportList) {
				if(!spPhaseReport.isSigned() && !spPhaseReport.isBeingVerified()) {
					continue;
				} else {
					result.add(spPhaseReport);
				}
			}
		}
		return result;
	}

	@Override
	public List<SpPhaseReport> getAllUnsignedSpPhaseReport(SPProjectBase latestFormalSpProjBase) throws ServerException {
		List<SpPhaseReport> result = new ArrayList<SpPhaseReport>();
		if(latestFormalSpProjBase != null) {
			List<SpPhaseReport> allSpPhaseReportList = getAllSpPhaseReportByProjKey(latestFormalSpProjBase,true,true,false);
			for (SpPhaseReport spPhaseReport : allSpPhaseReportList) {
				if(!spPhaseReport.isSigned() && !spPhaseReport.isBeingVerified()) {
					result.add(spPhaseReport);
				}
			}
		}
		return result;
	}

	@Override
	public SpPhaseReport getLatestSignedFormalSpPhaseReport(List<SpPhaseReport> allSpPhaseReportList) throws ServerException {
		SpPhaseReport result = null;
		if(allSpPhaseReportList != null) {
			for (SpPhaseReport spPhaseReport : allSpPhaseReportList) {
				// This is stricter than getAllSignedSpPhaseReport because formal and signed must
				// both hold. On an equal begin day the later report in the list wins.
				// A report with no begin day is taken only while nothing has been chosen yet.
				if(spPhaseReport.isFormal() && spPhaseReport.isSigned()) {
					if(result == null || (spPhaseReport.getReportBeginAt() > 0 && !spPhaseReport.getReportBeginAtDay().isOlder(result.getReportBeginAtDay()))) {
						result = spPhaseReport;
					}
				}
			}
		}
		return result;
	}

	@Override
	public SpPhaseReport getLatestExistedFormalSpPhaseReport(SPProjectBase latestFormalSpProjBase) throws ServerException {
		List<SpPhaseReport> allSpPhaseReportList = getAllSpPhaseReportByProjKey(latestFormalSpProjBase,false,true,false);
		// This depends on the list being sorted (isSorted is true), so the last formal entry is
		// the one with the latest begin day.
		for(int i=allSpPhaseReportList.size()-1;i>=0;i--) {
			SpPhaseReport spPhaseReport = allSpPhaseReportList.get(i);
			if(spPhaseReport != null && spPhaseReport.isFormal()) {
				return spPhaseReport;
			}
		}
		return null;
	}

	@Override
	public SpPhaseReport getPreviousSpPhaseReport(
			SPProjectBase latestFormalSpProjBase, SpPhaseReport current)
			throws ServerException {
			
		if (!current.isFormal()) {
			return null;
		}
		SpPhaseReport previousReport = null;
		// The list is sorted, so the result is the formal report just before current. If current's
		// key is not in the list, the last formal report is returned.
		List<SpPhaseReport> allReports = getAllSpPhaseReportByProjKey(latestFormalSpProjBase, false,true, false);
		for (SpPhaseReport report : allReports) {
			if (report == null || !report.isFormal()) {
				continue;
			}
			if (current.getReportKey() == report.getReportKey()) {	
				break;
			}
			previousReport = report;
		}
		return previousReport;
	}

	@Override
	public List<SpPhaseReport> getSpPhaseReportNewerThanCurrentVersion(
			SPProjectBase latestFormalSpProjBase, SpPhaseReport spPhaseReport)
			throws ServerException {
		
		List<SpPhaseReport> result = new ArrayList<SpPhaseReport>();//not only the Signed
		// Only reports with the same or a higher currentVersion are kept. Among those, a report
		// qualifies if it is this same report, lacks a createdAt, or was created earlier than it.
		List<SpPhaseReport> allSpPhaseReportList = getAllSpPhaseReportByProjKey(latestFormalSpProjBase, false, false, false);
		for (SpPhaseReport childSpPhaseReport : allSpPhaseReportList) {
			if (childSpPhaseReport != null && childSpPhaseReport.getCurrentVersion() >= spPhaseReport.getCurrentVersion() ){
				if(childSpPhaseReport.getReportKey() == spPhaseReport.getReportKey()
						|| childSpPhaseReport.getCreatedAt() == null || spPhaseReport.getCreatedAt() == null
						|| childSpPhaseReport.getCreatedAt().getTime() < spPhaseReport.getCreatedAt().getTime()) {
					result.add(childSpPhaseReport);
				}
			}
		}
		// The result is ordered by createdAt ascending, with missing createdAt values placed
		// first.
		Collections.sort(result,new Comparator<SpPhaseReport>(){
			@Override
			public int compare(SpPhaseReport arg0, SpPhaseReport arg1) {
				if(arg0.getCreatedAt() == null ) {//若arg0的null，则arg0<arg1
					return -1;
				}else if(arg1.getCreatedAt() == null) {//若arg1的null，则arg1<arg0
					return 1;
				} else {
					return arg0.getCreatedAt().compareTo(arg1.getCreatedAt());//从小到大
				}
			}
		});		
		return result;
	}

	@Override
	public List<SpWorkingProgress> getAllSpWorkingProgressByProjKey(SPProjectBase latestFormalSpProjBase,boolean containsUnformal,boolean isStrictCheckReportKey) throws ServerException {
		List<SpWorkingProgress> result = new ArrayList<SpWorkingProgress>();
		Connection conn = null;
		try {
			conn = tmDB.getConnection();
			conn.setAutoCommit(true);
			if(containsUnformal) {
				result = spProjDao.loadSpWorkingProgressesByProjKey(conn, latestFormalSpProjBase.getProjObjKey());
			} else {
				result = spProjDao.loadFormalSpWorkingProgressesByProjKey(conn, latestFormalSpProjBase.getProjObjKey());
			}
		} catch (Exception e) {
			_cat.warn("Get All Sp Working Progress By ProjKey failed! ",e);
			throw new ServerException(e);
		} finally {
			dbUtil.closeQuietly(conn);
		}		
		if(isStrictCheckReportKey && result != null) {// keep only the spwps whose reportKey belongs to a loaded report
			// Report keys are loaded with the same containsUnformal setting, so progress entries
			// that point at excluded reports are dropped too.
			List<SpPhaseReport> allSpPhaseReportList = getAllSpPhaseReportByProjKey(latestFormalSpProjBase,containsUnformal,false,false);
			List<Integer> allSpPhaseReportKeyList = new ArrayList<Integer>();
			for (SpPhaseReport spPhaseReport : allSpPhaseReportList) {
				allSpPhaseReportKeyList.add(spPhaseReport.getReportKey());
			}
			// The loop runs backwards for index-safe removal. Null entries are dropped only when
			// the strict check runs.
			for(int i=result.size()-1;i>=0;i--) {
				SpWorkingProgress spWp = result.get(i);
				if(spWp == null || !allSpPhaseReportKeyList.contains(spWp.getReportKey())) {
					result.remove(i);
				}
			}
		}
		return result;
	}
	
	@Override
	public List<SpWorkingProgress> getAllSpWorkingProgressByReportKey(int projObjKey,int reportKey) throws ServerException {
		// A non-positive key returns an empty list without touching the DB.
		if(projObjKey > 0 && reportKey > 0) {
			Connection conn = null;
			try {
				conn = tmDB.getConnection();
				conn.setAutoCommit(true);
				return spProjDao.loadSpWorkingProgressesByReportKey(conn, projObjKey,reportKey);
			} catch (SQLException e) {
				_cat.warn("Get All Sp Working Progress By ReportKey failed! ",e);
				throw new ServerException(e);
			} finally {
				dbUtil.closeQuietly(conn);
			}		
		}
		return new ArrayList<SpWorkingProgress>();
	}

	@Override
	public SpWorkingProgress getSpWorkingProgressByObjKey(int projObjKey, int reportKey,int objKey) throws ServerException {
		Connection conn = null;
		try {
			conn = tmDB.getConnection();
			conn.setAutoCommit(true);
			return spProjDao.loadSpWorkingProgressByObjKey(conn, projObjKey, reportKey, objKey);
		} catch (Exception e) {
			_cat.warn("Get Sp Working Progress By ObjKey failed! ",e);
			throw new ServerException(e);
		} finally {
			dbUtil.closeQuietly(conn);
		}	
	}

	@Override
	public Map<Integer, List<SpWorkingProgress>> getSpWorkingProgressMapByReportKey(Collection<SpWorkingProgress> spWpList) throws ServerException {
		// MultiValueMap keeps every progress entry under its reportKey, so each value is a list.
		MultiValueMap spWpDateMap = new MultiValueMap();
		if(spWpList != null) {
			for (SpWorkingProgress spWp : spWpList) {
				if(spWp != null) {
					spWpDateMap.put(spWp.getReportKey(), spWp);
				}
			}
		}
		return spWpDateMap;
	}

	@Override
	public Map<Integer, SpWorkingProgress> getSpWorkingProgressMapByObjKey(Collection<SpWorkingProgress> spWpList) throws ServerException {
		Map<Integer, SpWorkingProgress> spWpObjKeyMap = new HashMap<Integer, SpWorkingProgress>();
		if(spWpList != null) {
			for (SpWorkingProgress spWp : spWpList) {
				if(spWp != null) {
					// Entries with the same objKey overwrite each other, and the last one wins.
					// getMultipleSpWorkingProgressMapByObjKey keeps them all.
					spWpObjKeyMap.put(spWp.getObjKey(), spWp);
				}
			}
		}
		return spWpObjKeyMap;
	}
	
	@Override
	public Map<Integer, List<SpWorkingProgress>> getMultipleSpWorkingProgressMapByObjKey(Collection<SpWorkingProgress> spWpList) throws ServerException {
		MultiValueMap spWpObjKeyMap = new MultiValueMap();
		if(spWpList != null) {
			for (SpWorkingProgress spWp : spWpList) {
				if(spWp != null) {
					spWpObjKeyMap.put(spWp.getObjKey(), spWp);
				}
			}
		}
		return spWpObjKeyMap;
	}
		
	@Override
	public Map<Integer, Double> getSpWorkingProgressActualValueMapByObjKey(Collection<SpWorkingProgress> spWpList) throws ServerException {
		Map<Integer, Double> spWpValueObjKeyMap = new HashMap<Integer, Double>();
		if(spWpList != null) {
			for (SpWorkingProgress spWp : spWpList) {
				// Entries whose actual progress counts as a null value are left out, so a missing
				// key means there is no actual value.
				if(spWp != null && !isNullSpValue(spWp.getActualProgress())) {
					spWpValueObjKeyMap.put(spWp.getObjKey(), spWp.getActualProgress());
				}
			}
		}
		return spWpValueObjKeyMap;
	}

    @Override
    public int createUnFormalSpPhaseReport(int projObjKey, int version, User user, CtuDate availableRangeStartDate, CtuDate availableRangeFinishDate) throws ServerException {
        // Missing or empty dates, or a finish date before the start date, return -1 and write no
        // row.
        int reportKey = -1;
        if (availableRangeStartDate == null || availableRangeStartDate.isEmpty() || availableRangeFinishDate == null || availableRangeFinishDate.isEmpty() || availableRangeFinishDate.isOlder(availableRangeStartDate)) {
            return reportKey;
        }

        reportKey = genSpKey(null);
        Connection conn = null;
        try {
            conn = tmDB.getConnection();
            conn.setAutoCommit(true);
            // This is an informal report: flag "N" and period 0, unlike the "Y" flag and running
            // period number used for formal reports.
            spProjDao.createSpPhaseReport(conn, projObjKey, version, reportKey, user.getUserKey(), availableRangeStartDate.getYYYYMMDD(), availableRangeFinishDate.getYYYYMMDD(), "N", "N", "D", 0, "N");
        } catch (Exception e) {
            _cat.warn("Create UnFormal Sp PhaseReport failed! ", e);
            throw new ServerException(e);
        } finally {
            dbUtil.closeQuietly(conn);
        }

        return reportKey;
    }

    @Override
    public void createSpPhaseReportByPeriod(Company company, User user, FormSetting fs, Project latestFormalSpProject) throws ValidationException, ServerException, ParseException {
        CtuResourceBundle rb = user.getResourceBundle();
        SPProjectBase latestFormalSpProjBase = (SPProjectBase) latestFormalSpProject.getProjBase();
        ValidationException ve = new ValidationException();
        String reportPeriodType = fs.getValue("report_period_type");
        CtuDate availableRangeStartDate = new CtuDate(fs.getCtuDateValue("report_begin_at", 0));
        CtuDate availableRangeFinishDate = new CtuDate(fs.getCtuDateValue("report_finish_at", 0));
        // The start and finish limits are checked only when the date order is valid, so one bad
        // range does not also report the project-bound messages.
        if (BasicValidation.validateDateOrder(fs, "report_finish_at",
                rb.getString("wm.label.sp_phasereport_report_finish_at"), "report_begin_at",
                rb.getString("wm.label.sp_phasereport_report_begin_at"),
                rb.getString("wm.label.sp_report_range_between"), false, ve)) {
            if (availableRangeStartDate.isOlder(latestFormalSpProjBase.getStartCtuDate())) {
                fs.markLabel("report_begin_at");
                ve.addMessage(String.format("%s: %s %s", rb.getString("wm.label.sp_phasereport_report_begin_at"), rb.getString("msg.validation.can_not_earlier_than"), rb.getString("wm.label.sp_proj_start_date")));
            }

            // The finish bound applies only when the project has a positive end date.
            if (latestFormalSpProjBase.getEndDate() > 0 && latestFormalSpProjBase.getEndCtuDate().isOlder(availableRangeFinishDate)) {
                fs.markLabel("report_finish_at");
                ve.addMessage(String.format("%s: %s %s", rb.getString("wm.label.sp_phasereport_report_finish_at"), rb.getString("msg.validation.can_not_later_than"), rb.getString("wm.label.sp_proj_must_finish_date")));
            }
        }

        if (ve.hasMessage()) {
            throw ve;
        }

        // report_period_type must be present. "U" creates a formal report only for projects with
        // user-defined periods and silently does nothing otherwise; "C" creates an informal
        // report. Any other value creates nothing.
        if (reportPeriodType.equals("U")) {
            if (latestFormalSpProjBase.isUserDefinedPeriod()) {
                createUnsignedFormalSpPhaseReport(company, latestFormalSpProject, user, availableRangeFinishDate);
            }
        } else if (reportPeriodType.equals("C")) {
            createUnFormalSpPhaseReport(latestFormalSpProjBase.getProjObjKey(), latestFormalSpProjBase.getVersion(), user, availableRangeStartDate, availableRangeFinishDate);
        }
    }

    @Override
    public Map<Integer, String> getAllOfficialSeqNoMap(Project proj, CtuResourceBundle rb) throws ServerException {
        Map<Integer, String> allSeqNoMap = proj.getWbsCodeMap();
        Map<Integer, String> allOfficialSeqNoMap = new HashMap<Integer, String>();
        for (Integer seqNoMapKey : allSeqNoMap.keySet()) {
            String seqNoMapValue = allSeqNoMap.get(seqNoMapKey);
            if (seqNoMapValue.length() > 0) {
                // Codes without a dot are top-level: the number is replaced by its official
                // numeral plus the comma label. Deeper codes drop their first segment and end with
                // a dot, e.g. "2.3" becomes "3." and "2.3.1" becomes "3.1.". Empty codes are kept
                // as they are.
                int firstIndexOfDelimiter = seqNoMapValue.indexOf(".");
                if (firstIndexOfDelimiter < 0) {
                    // A top-level code that is not a plain integer throws NumberFormatException.
                    seqNoMapValue = rb.getOfficialNumber(Integer.parseInt(seqNoMapValue)) + rb.getString("wm.label.literal.ideographic_comma2");
                } else {
                    seqNoMapValue = seqNoMapValue.substring(firstIndexOfDelimiter + 1) + ".";
                }
            }

            allOfficialSeqNoMap.put(seqNoMapKey, seqNoMapValue);
        }

        return allOfficialSeqNoMap;
    }

    @Override
    public ProjVersion getProjVersion(int projObjKey, int version) throws ServerException {
        // A negative version returns null without touching the database.
        if (version < 0) {
            return null;
        }

        Connection conn = null;
        try {
            conn = tmDB.getConnection();
            conn.setAutoCommit(true);
            return spProjDao.loadProjVersion(conn, projObjKey, version);
        } catch (Exception e) {
            _cat.warn("Get ProjVersion failed! ", e);
            throw new ServerException(e);
        } finally {
            dbUtil.closeQuietly(conn);
        }
    }

    @Override
    public List<ProjVersion> getAllProjVersionByProjKey(int projObjKey) throws ServerException {
        List<ProjVersion> result = new ArrayList<ProjVersion>();
        Connection conn = null;
        try {
            conn = tmDB.getConnection();
            conn.setAutoCommit(true);
            result = spProjDao.loadProjVersions(conn, projObjKey);
        } catch (Exception e) {
            _cat.warn("Get All ProjVersion By ProjKey failed! ", e);
            throw new ServerException(e);
        } finally {
            dbUtil.closeQuietly(conn);
        }

        return result;
    }

    @Override
    public ProjVersion getLatestExistedProjVersion(int projObjKey) throws ServerException {
        List<ProjVersion> allProjVersionList = getAllProjVersionByProjKey(projObjKey);
        int allProjVersionListSize = allProjVersionList.size();
        // The last element is taken as the latest, so this depends on the order in which
        // loadProjVersions returns versions.
        return (allProjVersionListSize > 0) ? allProjVersionList.get(allProjVersionListSize - 1) : null;
    }

    @Override
    public int createSpProj(Connection conn, Company company, int projObjKey, User user, int startDate, int endDate, int authorizedAt, String rptPeriod) throws ServerException {
        int version = 0;

        // Invalid keys or start dates return 0, the same value a successful call returns, so the
        // return value does not show whether anything was written.
        if (projObjKey <= 0 || startDate <= 0) {
            return version;
        }

        // A connection passed in by the caller is committed and closed by the caller.
        boolean isInBatchMode = (conn != null);
        try {
            if (!isInBatchMode) {
                conn = tmDB.getConnection();
                conn.setAutoCommit(false);
            }


            // The version row, attributes, settings and budgets are written on one connection.
            // Outside batch mode, a failure in any step rolls back all of them.
            spProjDao.createProjVersion(conn, projObjKey, genSpKey(conn), user.getUserKey(), version, "D", "N", 0, "", "", "");
            spProjDao.createSpProjAdditionalAttr(conn, projObjKey, version, startDate, endDate, 1, 0, 0, -99999.0, "", "", "", "", "", "", "", "", 0, "", "", "", 0, authorizedAt,
                    0.0, 0.0, 0.0, 0.0, -99999.0, -99999.0,
                    -99999, -99999, -99999.0, -99999.0,
                    -99999.0, -99999.0, -99999, -99999,
                    -99999, -99999.0, -99999, -99999,
                    -99999, -99999.0, -99999.0, -99999.0,
                    -99999, -99999.0, "N", "N", "N", "N");

            spProjDao.createSpProjSettings(conn, company.getCompanyKey(), projObjKey, rptPeriod);
            createPseudoSpBudgetsIfNotExisted(conn, user, projObjKey, projObjKey, version);

            if (!isInBatchMode) {
                conn.commit();
            }
        } catch (Exception e) {
            if (!isInBatchMode) {
                dbUtil.rollbackQuietly(conn);
            }
            _cat.warn("Create Sp Proj failed! ", e);
            throw new ServerException(e);
        } finally {
            if (!isInBatchMode) {
                dbUtil.closeQuietly(conn);
            }
        }

        return version;
    }

    @Override
    public CtuDate genNextAvailableRangeStartDate(SPProjectBase latestFormalSpProjBase, SpPhaseReport latestExistedFormalSpPhaseReport) {
        CtuDate nextAvailableRangeStartDate = null;
        // A next start date exists only when there is no earlier report, or when the earlier one
        // is both formal and signed; otherwise the result is null.
        if (latestExistedFormalSpPhaseReport == null || (latestExistedFormalSpPhaseReport.isFormal() && latestExistedFormalSpPhaseReport.isSigned())) {
            try {
                if (latestExistedFormalSpPhaseReport != null) {
                    if (latestFormalSpProjBase.isMonthPeriod()) {
                        nextAvailableRangeStartDate = new CtuDate(latestExistedFormalSpPhaseReport.getReportBeginAt());
                        nextAvailableRangeStartDate.setToFirstDayOfMonthsLater(1);
                    } else if (latestFormalSpProjBase.isQuarterlyPeriod()) {
                        nextAvailableRangeStartDate = new CtuDate(latestExistedFormalSpPhaseReport.getReportBeginAt());
                        nextAvailableRangeStartDate.setToFirstDayOfQuartersLater(1);
                    } else if (latestFormalSpProjBase.isUserDefinedPeriod()) {
                        // A user-defined period starts the day after the previous finish date,
                        // e.g. finish 20240630 gives start 20240701.
                        nextAvailableRangeStartDate = new CtuDate(latestExistedFormalSpPhaseReport.getReportFinishAt());
                        nextAvailableRangeStartDate.addDays(1);
                    }
                } else {
                    // For the first report, the start comes from the project start date, moved to
                    // the first day of its month or quarter for monthly and quarterly projects.
                    nextAvailableRangeStartDate = new CtuDate(latestFormalSpProjBase.getStartDate());
                    if (latestFormalSpProjBase.isMonthPeriod()) {
                        nextAvailableRangeStartDate.setToFirstDayOfMonthsLater(0);
                    } else if (latestFormalSpProjBase.isQuarterlyPeriod()) {
                        nextAvailableRangeStartDate.setToFirstDayOfQuartersLater(0);
                    }
                }

                // A start date later than the project end date gives null. An end date of 0 or
                // less means no upper bound is checked.
                if (latestFormalSpProjBase.getEndDate() > 0 && nextAvailableRangeStartDate != null && !nextAvailableRangeStartDate.isOlderOrEqual(latestFormalSpProjBase.getEndCtuDate())) {
                    nextAvailableRangeStartDate = null;
                }
            } catch (Exception e) {
                _cat.warn("Gen Next Available RangeStartDate failed!", e);
            }
        }

        return nextAvailableRangeStartDate;
    }

    @Override
    public void createUnsignedFormalSpPhaseReport(Company company, Project latestFormalSpProject, User user, CtuDate availableRangeFinishDate) throws ServerException {
        CtuResourceBundle rb = user.getResourceBundle();
        SPProjectBase latestFormalSpProjBase = (SPProjectBase) latestFormalSpProject.getProjBase();
        int projObjKey = latestFormalSpProject.getProjObjKey();
        if (latestFormalSpProjBase == null || !latestFormalSpProjBase.isSPProject() || !latestFormalSpProjBase.isVersionSigned()) {
            return;
        }

        if (latestFormalSpProjBase.isUserDefinedPeriod() && availableRangeFinishDate == null) {
            return;
        }

        SpPhaseReport latestExistedFormalSpPhaseReport = getLatestExistedFormalSpPhaseReport(latestFormalSpProjBase);
        CtuDate availableRangeStartDate = genNextAvailableRangeStartDate(latestFormalSpProjBase, latestExistedFormalSpPhaseReport);
        if (availableRangeStartDate == null) {
            return;
        }

        try {
            // For monthly and quarterly projects, the finish date is rebuilt from the start date,
            // so any finish date the caller passed is ignored. Only user-defined periods use it.
            if (latestFormalSpProjBase.isMonthPeriod()) {
                availableRangeFinishDate = new CtuDate(availableRangeStartDate.getYYYYMMDD());
                availableRangeFinishDate.setToLastDayOfMonthsLater(0);
            } else if (latestFormalSpProjBase.isQuarterlyPeriod()) {
                availableRangeFinishDate = new CtuDate(availableRangeStartDate.getYYYYMMDD());
                availableRangeFinishDate.setToLastDayOfQuartersLater(0);
            }
        } catch (Exception e) {
            // A failed date calculation leaves the finish date null, and the check below then
            // returns without creating anything.
            availableRangeFinishDate = null;
        }

        int periodNo = 0;
        // The first formal report gets period 1; each later one gets the previous period number
        // plus 1.
        if (latestExistedFormalSpPhaseReport != null) {
            if (!latestExistedFormalSpPhaseReport.isSigned()) {
                return;
            } else {
                periodNo = latestExistedFormalSpPhaseReport.getPeriodNo() + 1;
            }
        } else {
            periodNo = 1;
        }

        if (availableRangeFinishDate == null || availableRangeFinishDate.isOlder(availableRangeStartDate)) {
            return;
        }

        List<SpSubproject> allSpSubprojList = getAllSpSubprojByProjKey(projObjKey, latestFormalSpProjBase.getVersion(), false);
        int allSpSubprojListSize = allSpSubprojList.size();
        // These reads run on their own connections before the transaction opens, so they do not
        // see rows that the transaction below writes.
        List<Integer> statusAlreadySpSubprojInfoOriginalObjKeyList = getStatusAlreadySpSubprojInfoOriginalObjKeyList(getAllSpSubprojInfoByProjKey(projObjKey, false));
        Map<Integer, WorkPackage> allSpecWorkPackageMap = topicIF.getWorkPackageMapByObjKey(topicIF.getAllSpecWorkPackage(latestFormalSpProject, user, false, false, false, true));
        List<SpBudgetAccumulation> allSpBaList = null;
        List<SpBudgetSettlement> allSpBsList = null;

        if (latestExistedFormalSpPhaseReport != null) {
            int oldReportKey = latestExistedFormalSpPhaseReport.getReportKey();
            allSpBaList = getAllSpBudgetAccumulationByReportKey(null, projObjKey, oldReportKey);
            allSpBsList = getAllSpBudgetSettlementByReportKey(null, projObjKey, oldReportKey, false);
        }

        Connection conn = null;
        try {
            conn = tmDB.getConnection();
            conn.setAutoCommit(false);
            int reportKey = genSpKey(conn);

            spProjDao.createSpPhaseReport(conn, projObjKey, latestFormalSpProjBase.getVersion(), reportKey, user.getUserKey(), availableRangeStartDate.getYYYYMMDD(), availableRangeFinishDate.getYYYYMMDD(), "Y", "N", "D", periodNo, "N");

            String[] attachments = {rb.getString("wm.label.sp_wp_attachment_training_state"),
                    rb.getString("wm.label.sp_wp_attachment_working_state")};
            for (int j = 0; j < attachments.length; j++) {
                spProjDao.createSpAttachment(conn, company.getCompanyKey(), genSpKey(conn), projObjKey, 0, 0, reportKey, user.getUserKey(), null, 0, 0, attachments[j], "", "", "N");
            }

            for (int i = 0; i < allSpSubprojListSize; i++) {
                SpSubproject spSubproj = allSpSubprojList.get(i);
                // Subprojects already listed with a status are skipped, but the sequence number
                // still uses i + 1, so skipped entries leave gaps in the numbering.
                if (spSubproj == null || statusAlreadySpSubprojInfoOriginalObjKeyList.contains(spSubproj.getSubprojectKey())) {
                    continue;
                }

                // The subproject budget written to the new report is the commissioned fund plus
                // the owned fund.
                Double subprojectBudget = CtuUtil.countDoubleAdd(spSubproj.getCommissionedFundValue(null), spSubproj.getOwnedFundValue(null));
                spProjDao.createSpSubprojectInfo(conn, projObjKey, genSpKey(conn), reportKey, user.getUserKey(), spSubproj.getSubprojectSummary(), "", 0, -99999, spSubproj.getSubprojectUnit(), "", getSpDoubleValue(subprojectBudget), -99999.0, -99999.0, -99999.0, "", spSubproj.getOriginalLaborTaskKey(), spSubproj.getSubprojectKey(), i + 1, "N");
            }

            // Budget accumulations and settlements are carried over only from a previous formal
            // report; the first period starts with none.
            if (latestExistedFormalSpPhaseReport != null) {
                createDraftQuarterSpAccountingReport(conn, user, projObjKey, reportKey, allSpecWorkPackageMap, allSpBaList, allSpBsList);
            }

            conn.commit();
        } catch (Exception e) {
            dbUtil.rollbackQuietly(conn);
            _cat.warn("Create Formal Sp Phase Report failed!", e);
            throw new ServerException(e);
        } finally {
            dbUtil.closeQuietly(conn);
        }
    }

    @Override
    public void createDraftQuarterSpAccountingReport(Connection conn, User user, int projObjKey, int newReportKey, Map<Integer, WorkPackage> allSpecWorkPackageMap, List<SpBudgetAccumulation> allSpBaList, List<SpBudgetSettlement> allSpBsList) throws ServerException {
        // A null map returns before any connection is opened, so no accumulation or settlement is
        // copied even when the lists are non-empty.
        if (allSpecWorkPackageMap == null) {
            return;
        }

        // A caller-supplied connection is committed and closed by the caller; only a connection
        // opened here is committed, rolled back and closed here.
        boolean isInBatchMode = (conn != null);
        try {
            if (!isInBatchMode) {
                conn = tmDB.getConnection();
                conn.setAutoCommit(false);
            }

            if (allSpBaList != null) {
                for (SpBudgetAccumulation spBa : allSpBaList) {
                    int newObjKey = 0;
                    int newParentObjKey = 0;
                    if ("O".equals(spBa.getAccumulationType())) {
                        WorkPackage newParentProgressTask = null;
                        if ((newParentProgressTask = allSpecWorkPackageMap.get(spBa.getParentObjKey())) != null) {
                            newParentObjKey = newParentProgressTask.getWorkPackageKey();
                        }
                        newObjKey = spBa.getObjKey();
                    } else if ("I".equals(spBa.getAccumulationType())) {
                        WorkPackage newProgressTask = null;
                        WorkPackage newParentProgressTask = null;
                        if ((newProgressTask = allSpecWorkPackageMap.get(spBa.getObjKey())) != null) {
                            newObjKey = newProgressTask.getWorkPackageKey();
                        }
                        if ((newParentProgressTask = allSpecWorkPackageMap.get(spBa.getParentObjKey())) != null) {
                            newParentObjKey = newParentProgressTask.getWorkPackageKey();
                        }
                    } else {
                        continue;
                    }

                    // Only "O" and "I" rows are copied. An "O" row keeps its own object key and
                    // remaps only its parent; an "I" row remaps both. A key with no entry in
                    // allSpecWorkPackageMap is written as 0, not skipped.
                    spProjDao.createSpBudgetAccumulation(conn, projObjKey, genSpKey(conn), spBa.getAccumulationType(), newObjKey, newParentObjKey, newReportKey, user.getUserKey(), spBa.getPlanGovFund(), spBa.getPlanOwnedFund(), spBa.getFrozenPlanGovFund(), spBa.getFrozenPlanOwnedFund(), -99999L, -99999L, spBa.getActualGovFund(), spBa.getActualOwnedFund(), "");
                }
            }

            if (allSpBsList != null) {
                for (SpBudgetSettlement spBs : allSpBsList) {
                    WorkPackage newParentProgressTask = null;
                    // A settlement whose parent is not in allSpecWorkPackageMap is dropped from
                    // the new report instead of being written with a zero parent.
                    if ((newParentProgressTask = allSpecWorkPackageMap.get(spBs.getParentObjKey())) == null) {
                        continue;
                    }

                    spProjDao.createSpBudgetSettlement(conn, projObjKey, genSpKey(conn), newParentProgressTask.getWorkPackageKey(), newReportKey, user.getUserKey(), spBs.getSettlementType(), spBs.getSummary(), spBs.getPlanFund(), -99999L, spBs.getActualFund(), spBs.getBudgetSettlementKey(), "N");
                }
            }

            if (!isInBatchMode) {
                conn.commit();
            }
        } catch (Exception e) {
            if (!isInBatchMode) {
                dbUtil.rollbackQuietly(conn);
            }
            _cat.warn("Create Draft Quarter Sp Accounting Report failed!", e);
            throw new ServerException(e);
        } finally {
            if (!isInBatchMode) {
                dbUtil.closeQuietly(conn);
            }
        }

    }

    @Override
    public void createSpBudgetExpenditure(ProjectBase projBase, User user) throws ServerException {
        if (projBase == null || !projBase.isSPProject()) {
            return;
        }

        // Each valuation type has one row of subjects, levels and tree sequence numbers. The three
        // arrays must have the same length in each row, because one index walks all of them.
        int[] valuateTypeArray = {1, 2};
        int[][] budgetSubjectArray = {{100000, 200000, 300000, 301000, 302000, 303000, 304000, 305000, 306000, -11, -12},
                {10000000, 20000000, 10301000, 10200000, 10302000, 10305000, 10304000, 10303000, 10102000, 20980000, 20990000}};
        int[][] treeLevelArray = {{0, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0},
                {0, 1, 1, 1, 1, 1, 1, 1, 0, 1, 1}};
        int[][] treeSeqNoArray = {{1, 2, 3, 1, 2, 3, 4, 5, 6, 4, 5},
                {1, 1, 2, 3, 4, 5, 6, 7, 2, 1, 2}};

        Connection conn = null;
        try {
            conn = tmDB.getConnection();
            conn.setAutoCommit(false);

            for (int i = 0; i < valuateTypeArray.length; i++) {
                // seqNo restarts at 1 for each valuation type, giving 1 to 11 per type.
                int seqNo = 0;
                for (int j = 0; j < budgetSubjectArray[i].length; j++) {
                    seqNo++;
                    spProjDao.createSpBudgetExpenditure(conn, projBase.getProjObjKey(), genSpKey(conn), user.getUserKey(), valuateTypeArray[i], budgetSubjectArray[i][j], treeLevelArray[i][j], treeSeqNoArray[i][j], -99999.0, -99999.0, -99999.0, -99999.0, -99999.0, -99999.0, -99999.0, -99999.0, -99999.0, "", seqNo);
                }
            }

            // All rows of both types commit together, or none do.
            conn.commit();
        } catch (Exception e) {
            dbUtil.rollbackQuietly(conn);
            _cat.warn("Create Sp Budget Expenditure failed!", e);
            throw new ServerException(e);
        } finally {
            dbUtil.closeQuietly(conn);
        }
    }

    @Override
    public SPProjectBase computeSPProjectBase(ProjectBase projBase,
                                              int projVersion) throws InvalidParameterServerException {
        SPProjectBase spProjBase = null;
        // Returns the same instance only when it is an SPProjectBase of the requested version.
        // projBase must not be null, because the failure message reads its key.
        if (projBase instanceof SPProjectBase &&
                (spProjBase = (SPProjectBase) projBase).getVersion() == projVersion) {
            return spProjBase;

        } else {
            throw new InvalidParameterServerException(
                    "Compute SPProjectBase failed! projObjKey: " + projBase.getProjObjKey() + ", projVersion: " + projVersion);
        }
    }
	
	@Override
	public int createUnsignedSpProjVersion(Company company, ProjectBase projBase, User user, FormSetting fs)
			throws ServerException {
		int selectedVersion = fs.getInt("select_version", -1);
		int reason = fs.getInt("reason", 0);
		String memo = fs.getValue("memo");
		String reasonExt = fs.getValue("reason_ext");
		int version = 0;
		// Returns 0 without writing anything unless these all hold: the project is an SP project,
		// a version is selected, the latest existing version is signed, and the selected version
		// exists and is signed. Because the latest version must be signed, at most one unsigned
		// draft can exist at a time.
		if (projBase != null && projBase.isSPProject() && selectedVersion >= 0) {
			ProjVersion projVersion = getLatestExistedProjVersion(projBase.getProjObjKey());
			if (projVersion != null && projVersion.isSigned()) {
				ProjVersion selectedProjVersion = getProjVersion(projBase.getProjObjKey(), selectedVersion);
				if (selectedProjVersion != null && selectedProjVersion.isSigned()) {
					SPProjectBase oldSPProjBase = getSPProjBase((Connection) null, company.getCompanyKey(),
							projBase.getProjObjKey(), selectedProjVersion.getVersion());
					if (oldSPProjBase == null) {
						return version;
					}
					// All source rows are read before the write connection is opened. The copy is
					// then written in one transaction, so a failure rolls back the version row
					// together with every copied row.
					List<SPTaskBase> oldSpTaskBaseList = getAllSPTaskByProjKey(company.getCompanyKey(),
							projBase.getProjObjKey(), selectedProjVersion.getVersion());
					List<SpManpowerRequirement> oldSpMrList = getAllSpManpowerRequirementByProjKey(projBase.getProjObjKey(),
							selectedProjVersion.getVersion(), true);
					List<SpBudget> oldSpBudgetList = getSpBudgets((Connection) null, projBase.getProjObjKey(),
							selectedProjVersion.getVersion());
					List<SpSubproject> oldSpSubprojList = getAllSpSubprojByProjKey(projBase.getProjObjKey(),
							selectedProjVersion.getVersion(), true);
					Connection conn = null;
					try {
						conn = tmDB.getConnection();
						conn.setAutoCommit(false);
						// The new draft always takes the number after the latest existing version,
						// not after the selected one. For example, if the latest signed version is
						// 3 and version 1 is selected, draft 4 is created holding version 1's
						// data.
						version = projVersion.getVersion() + 1;
						spProjDao.createProjVersion(conn, projBase.getProjObjKey(), genSpKey(conn), user.getUserKey(),
								version, "D", "N", reason, reasonExt, "", memo);
						spProjDao.createSpProjAdditionalAttr(conn, oldSPProjBase.getProjObjKey(), version,
								oldSPProjBase.getStartDate(), oldSPProjBase.getEndDate(),
								oldSPProjBase.getValuateType(), oldSPProjBase.getDuringStartDate(),
								oldSPProjBase.getDuringEndDate(), oldSPProjBase.getParticipantsCount(),
								oldSPProjBase.getContactTitle(), oldSPProjBase.getContactName(),
								oldSPProjBase.getContactPhone(), oldSPProjBase.getContactPhoneExt(),
								oldSPProjBase.getContactFax(), oldSPProjBase.getContactEmail(),
								oldSPProjBase.getContactAddress(), oldSPProjBase.getCommonBidder(),
								oldSPProjBase.getCommissionedUnit(), oldSPProjBase.getCommissionedUnitExt(),
								oldSPProjBase.getUndertakeUnit(), oldSPProjBase.getUndertaker(),
								oldSPProjBase.getPlanType(), oldSPProjBase.getContractDate(),
								oldSPProjBase.getGovCommissionedFund(), oldSPProjBase.getGovGrantsFund(),
								oldSPProjBase.getGovOthersFund(), oldSPProjBase.getGovOwnedFund(),
								oldSPProjBase.getOrdinaryExpenditure(), oldSPProjBase.getCapitalExpenditure(),
								oldSPProjBase.getCounselingUnitsNumbers(), oldSPProjBase.getCounselingUnitsCount(),
								oldSPProjBase.getPlanCostReduced(), oldSPProjBase.getPlanOutputAdded(),
								oldSPProjBase.getCounselingGovFund(), oldSPProjBase.getCounselingOwnedFund(),
								oldSPProjBase.getOnJobCount(), oldSPProjBase.getOnJobPeople(),
								oldSPProjBase.getOnJobHours(), oldSPProjBase.getOnJobMaterialUpdateRate(),
								oldSPProjBase.getTrainingCount(), oldSPProjBase.getTrainingPeople(),
								oldSPProjBase.getTrainingHours(), oldSPProjBase.getTrainingMaterialUpdateRate(),
								oldSPProjBase.getTrainingGovFund(), oldSPProjBase.getTrainingOwnedFund(),
								oldSPProjBase.getInvestmentCount(), oldSPProjBase.getInvestmentMoney(),
								oldSPProjBase.getHasCounselingFlag(), oldSPProjBase.getHasTrainingFlag(),
								oldSPProjBase.getHasInvestmentFlag(), oldSPProjBase.getSubcontractEnabledFlag());
						// Task rows keep their own task key and differ only by version. The
						// manpower, budget and subproject rows below each get a fresh key from
						// genSpKey.
						for (SPTaskBase oldSpTaskBase : oldSpTaskBaseList) {
							spProjDao.createSpTaskAdditionalAttr(conn, oldSpTaskBase.getTaskObjKey(), version,
									oldSpTaskBase.getParentObjKey(), oldSpTaskBase.getIsArchivedFlag(),
									oldSpTaskBase.getHasTaskFlag(), oldSpTaskBase.getContainSubTaskFlag(),
									oldSpTaskBase.getAccessList(), oldSpTaskBase.getUserGroupAccessList(),
									oldSpTaskBase.getSubTeamAccessList(), oldSpTaskBase.getGovCommissionedFund(),
									oldSpTaskBase.getGovGrantsFund(), oldSpTaskBase.getGovOthersFund(),
									oldSpTaskBase.getGovOwnedFund());
						}
						for (SpManpowerRequirement oldSpMr : oldSpMrList) {
							spProjDao.createSpManpowerRequirement(conn, projBase.getProjObjKey(),
									oldSpMr.getParentObjKey(), version, genSpKey(conn), oldSpMr.getCreatedBy(),
									oldSpMr.getIdentificationNumbers(), oldSpMr.getNationality(), oldSpMr.getGender(),
									oldSpMr.getName(), oldSpMr.getEducationQualifications(),
									oldSpMr.getGraduationYear(), oldSpMr.getGraduationMonth(), oldSpMr.getExperience(),
									oldSpMr.getWorkingSeniority(), oldSpMr.getOfficialRank(), oldSpMr.getPost(),
									oldSpMr.getInvestedMonth(), oldSpMr.getEmployedState(), oldSpMr.getNote(),
									oldSpMr.getSeqNo(), oldSpMr.getIsArchivedFlag());
						}
						for (SpBudget oldSpBudget : oldSpBudgetList) {
							spProjDao.createSpBudget(conn, projBase.getProjObjKey(), oldSpBudget.getParentObjKey(),
									version, genSpKey(conn), oldSpBudget.getCreatedBy(), oldSpBudget.getOrder1Subject(),
									oldSpBudget.getOrder2Subject(), oldSpBudget.getOrder2SubjectExt(),
									oldSpBudget.getOrder3Subject(), oldSpBudget.getOrder3SubjectExt(),
									oldSpBudget.getOrder4Subject(), oldSpBudget.getOrder4SubjectExt(),
									oldSpBudget.getIdbFund(), oldSpBudget.getIdbFundPercent(),
									oldSpBudget.getOwnedFund(), oldSpBudget.getOwnedFundPercent(),
									oldSpBudget.getFundSum(), oldSpBudget.getFundSumPercent(),
									oldSpBudget.getValuateDesc(), oldSpBudget.getSeqNo(),
									oldSpBudget.getIsArchivedFlag());
						}
						for (SpSubproject oldSpSubproj : oldSpSubprojList) {
							spProjDao.createSpSubproject(conn, projBase.getProjObjKey(), oldSpSubproj.getParentObjKey(),
									version, genSpKey(conn), oldSpSubproj.getCreatedBy(),
									oldSpSubproj.getSubprojectSummary(), oldSpSubproj.getSubprojectUnit(),
									oldSpSubproj.getNote(), oldSpSubproj.getCommissionedFund(),
									oldSpSubproj.getOwnedFund(), oldSpSubproj.getSalaryCommissionedFund(),
									oldSpSubproj.getSalaryOwnedFund(), oldSpSubproj.getManagementCommissionedFund(),
									oldSpSubproj.getManagementOwnedFund(), oldSpSubproj.getOthersCommissionedFund(),
									oldSpSubproj.getOthersOwnedFund(), oldSpSubproj.getBusinessTaxCommissionedFund(),
									oldSpSubproj.getBusinessTaxOwnedFund(), oldSpSubproj.getPublicCommissionedFund(),
									oldSpSubproj.getPublicOwnedFund(), oldSpSubproj.getOriginalLaborTaskKey(),
									oldSpSubproj.getSeqNo(), oldSpSubproj.getIsArchivedFlag());
						}
						conn.commit();
					} catch (Exception e) {
						dbUtil.rollbackQuietly(conn);
						_cat.warn("Create Sp Draft ProjVersion failed! ", e);
						throw new ServerException(e);
					} finally {
						dbUtil.closeQuietly(conn);
					}
					return version;
				}
				return version;
			}
			return version;
		}
		return version;
	}

	@Override
	public int changeSpProjVersionToFormal(Company company, Project latestDraftSpProj,
			SPProjectBase latestFormalSpProjBase, User user)
			throws ServerException, ValidationException {
		int version = -1;
		if (latestDraftSpProj != null && latestDraftSpProj.getProjBase().isSPProject()) {
			SPProjectBase latestDraftSpProjBase = (SPProjectBase) latestDraftSpProj.getProjBase();
			ProjVersion projVersion = getLatestExistedProjVersion(latestDraftSpProjBase.getProjObjKey());
			// Only the latest existing version may be made formal. It must still be unsigned, and
			// the draft passed in must be that same version. Otherwise the caller is working on a
			// stale draft.
			if (projVersion == null || projVersion.isSigned()
					|| latestDraftSpProjBase.getVersion() != projVersion.getVersion()) {
				throw new InvalidParameterServerException("invalid version! "
						+ (projVersion == null ? "null" : String.valueOf(projVersion.getVersion())));
			}
			// Messages are collected so that every failed check is reported together. Nothing is
			// written unless all checks pass.
			ValidationException ve = new ValidationException();

			Map<Integer, List<SpBudget>> rootSubjectM2Budgets = getRootSubjectM2SpBudgetBySpProj((Connection) null,
					latestDraftSpProjBase, latestDraftSpProjBase.getProjObjKey());
			SpBudget psBudget4Proj = null;
			// Only the first budget under key -10 is compared with the project funds. When that
			// key is missing or its list is empty, the checks receive null.
			if (rootSubjectM2Budgets.containsKey(-10)) {
				List<SpBudget> psBudget4ProjList = rootSubjectM2Budgets.get(-10);
				if (psBudget4ProjList != null && psBudget4ProjList.size() > 0) {
					psBudget4Proj = psBudget4ProjList.get(0);
				}
			}
			if (!equalsGovFund(latestDraftSpProjBase, psBudget4Proj))
				ve.addMessage("wm.msg.sp_budget.not_equal_gov_fund_of_sp_proj");
			if (!equalsOwnedFund(latestDraftSpProjBase, psBudget4Proj))
				ve.addMessage("wm.msg.sp_budget.not_equal_owned_fund_of_sp_proj");
			if (!equalsFundSum(latestDraftSpProjBase, psBudget4Proj)) {
				ve.addMessage("wm.msg.sp_budget.not_equal_fund_sum_of_sp_proj");
			}
			if ((isNullSpValue(latestDraftSpProjBase.getOrdinaryExpenditure()))
					&& (isNullSpValue(latestDraftSpProjBase.getCapitalExpenditure()))) {
				ve.addMessage("msg.validation.sp_gov_fund_contains_empty");
			} else if (latestDraftSpProjBase.getGovFundTotal(false) != latestDraftSpProjBase.getGovExpenditureTotal()) {
				ve.addMessage("msg.validation.sp_gov_fund_not_match");
			}

			if (ve.hasMessage()) {
				throw ve;
			}
			List<SpPhaseReport> allSpPhaseReportList = new ArrayList<>();
			if (latestFormalSpProjBase != null) {
				allSpPhaseReportList = getAllSpPhaseReportByProjKey(latestFormalSpProjBase, true, false, false);
			}
			version = projVersion.getVersion();
			Connection conn = null;
			try {
				conn = tmDB.getConnection();
				conn.setAutoCommit(false);
				spProjDao.updateProjVersion(conn, latestDraftSpProjBase.getProjObjKey(), version, 
						new Timestamp(System.currentTimeMillis()), "S", "N", projVersion.getReason(),
						projVersion.getReasonExt(), projVersion.getNote(), projVersion.getMemo());
				projectDao.updateProjLatestVersion(company.getCompanyKey(), latestDraftSpProjBase.getProjObjKey(),
						version);
				// Phase reports of the previous formal version move to the new version only if
				// they are neither signed nor being verified. Signed or in-verification reports
				// stay on their old version.
				for (SpPhaseReport spPhaseReport : allSpPhaseReportList) {
					if (!spPhaseReport.isSigned() && 
							!spPhaseReport.isBeingVerified()) {
						spProjDao.updateSpPhaseReport(conn, spPhaseReport.getReportKey(), version, 
								spPhaseReport.getBeingVerifiedFlag(), spPhaseReport.getReportType());
					}
				}
				conn.commit();
			} catch (Exception e) {
				dbUtil.rollbackQuietly(conn);
				_cat.warn("Change Sp ProjVersion To Formal failed! ", e);
				throw new ServerException(e);
			} finally {
				dbUtil.closeQuietly(conn);
			}
			// Everything from here on runs after the commit, so a failure below leaves the version
			// already formal. The new base is reloaded from the database and compared with the
			// previous formal base to decide which reports to archive.
			SPProjectBase newSpProjBase = getSPProjBase((Connection) null, company.getCompanyKey(),
					latestDraftSpProjBase.getProjObjKey(), version);
			if (isUnsignedSpPhaseReportShouldBeArchived(latestFormalSpProjBase, newSpProjBase)) {
				archiveAllConflictingSpPhaseReport(company, user, newSpProjBase, latestFormalSpProjBase,
						newSpProjBase);
			}
			String nextBaselineDateBasedOnActualDate = company.getBaselineDateByActualDate();
			ganttIF.saveToBaseLine(company, latestDraftSpProj,latestDraftSpProj.getTasks(),
					nextBaselineDateBasedOnActualDate, false);
			projectIF.removeCachedProject(company.getCompanyKey(), latestDraftSpProj.getProjObjKey());
			return version;
		}
		// Returns -1 when there is no draft or it is not an SP project.
		return version;
	}
	
	@Override
	public int changeSpPhaseReportToSigned(SPProjectBase latestFormalSpProjBase, 
			SpPhaseReport spPhaseReport)
			throws ServerException{
		
		if (latestFormalSpProjBase == null || !latestFormalSpProjBase.isSPProject() || spPhaseReport.isSigned()) {
			throw new InvalidParameterServerException("invalid reportKey! " + spPhaseReport.getReportKey());
		}
		
		// A formal report may be signed only if it is the latest existing formal report. Reports
		// that are not formal skip this check.
		if (spPhaseReport.isFormal()) {
			SpPhaseReport latestExistedFormalSpPhaseReport = getLatestExistedFormalSpPhaseReport(latestFormalSpProjBase);
			if (latestExistedFormalSpPhaseReport == null 
					|| latestExistedFormalSpPhaseReport.getReportKey() != spPhaseReport.getReportKey()) {
				throw new InvalidParameterServerException("invalid reportKey! " + spPhaseReport.getReportKey());
			}
		}
		
		// The report is stamped with the project's latest version, whatever version it was created
		// under.
		int version = latestFormalSpProjBase.getLatestVersion();
		Connection conn = null;
		try {
			conn = tmDB.getConnection();
			// A single update, so autocommit is enough.
			conn.setAutoCommit(true);
			spProjDao.updateSpPhaseReport(conn, spPhaseReport.getReportKey(), version, 
					"N", "S");
		} catch (Exception e) {
			_cat.warn("Change Sp ProjVersion To Formal failed! ", e);
			throw new ServerException(e);
		} finally {
			dbUtil.closeQuietly(conn);
		}

		return version;
	}

	@Override
	public void copySpFile(Company company, int projObjKey, int oldSpObjKey, int newSpObjKey) {
		// A negative project key is a no-op.
		if (projObjKey < 0) {
			return;
		}
		String targetDir = companyIF.getProjSpDir(company, projObjKey);
		TMServerUtil.copyFile(targetDir, oldSpObjKey, newSpObjKey);
	}

	@Override
	public List<SpAttachment> getSpAttachmentsByCriteria(Connection conn, int rootObjKey, int parentType, 
			int reportKey, int parentObjKey, boolean showArchived) throws ServerException {
		List<SpAttachment> attachments = new ArrayList<SpAttachment>();
		// With no connection passed in, one is taken from the pool for this call.
		boolean isLocalTrans = conn == null;
		try {
			if (isLocalTrans) {
				conn = tmDB.getConnection();
			}
			if (!showArchived) {
				attachments = spProjDao.loadSpAttachmentsByCriteria(conn, rootObjKey, parentType, reportKey, parentObjKey);
			} else {
				// Only the three int values are formatted into the filter, so the literal holds
				// nothing but numbers.
				String extraWhere = String.format(" sa.parent_type = %d AND report_key = %d AND sa.parent_obj_key = %d", 
						parentType, reportKey, parentObjKey);
				attachments = spProjDao.findSpAttachmentsByExtraWhere(conn, rootObjKey, new Literal(extraWhere));
			}
		} catch (SQLException e) {
			_cat.warn("Get all SpAttachment by criteria failed! ", e);
			throw new ServerException(e);
		} finally {
			dbUtil.closeQuietly(conn);
		}
		return attachments;
	}
	
	@Override
	public List<SpAttachment> getSpAttachmentsByCriteria(int rootObjKey, int parentType, int reportKey,
			int parentObjKey, boolean showArchived) throws ServerException {
		// Convenience overload that always lets the call take its own connection.
		return getSpAttachmentsByCriteria(null, rootObjKey, parentType, reportKey, parentObjKey, showArchived);
	}

	@Override
	public SpAttachment getSpAttachment(int attachObjKey) throws ServerException {
		Connection conn = null;
		try {
			conn = tmDB.getConnection();
			conn.setAutoCommit(true);
			return spProjDao.loadSpAttachment(conn, attachObjKey);
		} catch (Exception e) {
			_cat.warn("Get All SpAttachment By ObjKey failed! ", e);
			throw new ServerException(e);
		} finally {
			dbUtil.closeQuietly(conn);
		}
	}
	
	@Override
	public int reloadSpWpAttachment(Company company, User user, FormSetting fs, 
			SpAttachment attachment, UploadedFile uFile)
			throws ValidationException, ServerException {
		CtuResourceBundle rb = user.getResourceBundle();
		int attachObjKey = -1;
		// Returns -1 when there is no attachment to replace.
		if (attachment == null) {
			return attachObjKey;
		}
		ValidationException ve = new ValidationException();
		if (uFile == null || uFile.getFile() == null || uFile.getFileSize() == 0
				|| (attachObjKey = Integer.parseInt(uFile.getFile().getName())) <= 0) {
			fs.markLabel("attach_file");
			ve.addMessage("msg.xml_template_upload_failed");	
		}
		if (ve.hasMessage()) {
			throw ve;
		}
		
	    List<SpAttachment> spAttachmentList = new ArrayList<SpAttachment>();
	    spAttachmentList.add(attachment);
	    // Collects the attachment being replaced plus, archived ones included, every attachment
	    // whose parent key is that attachment. The update loop below points all of them at the new
	    // key.
	    spAttachmentList.addAll(getSpAttachmentsByCriteria(attachment.getRootObjKey(), 
	    		attachment.getParentType(), 
	    		attachment.getReportKey(), 
	    		attachment.getAttachObjKey(), true));
	    // Existing modification logs are read before the transaction. They are copied to the new
	    // key so the history follows the reloaded file.
	    List<SpModLog> spModLogList = getSpModLogs(attachment.getAttachObjKey());
	    Connection conn = null;
	    try {
	    	conn = tmDB.getConnection();
	    	conn.setAutoCommit(false);
	      	// The new attachment is created before the old rows are pointed at its key.
	      	spProjDao.createSpAttachment(conn,
	      		company.getCompanyKey(), 
	      		attachObjKey, 
	      		attachment.getRootObjKey(), 
	      		attachment.getParentObjKey(), 
	      		attachment.getParentType(),
	      		attachment.getReportKey(), 
	      		user.getUserKey(), 
	      		null, 
	      		0, 
	      		(int)uFile.getFileSize(), 
	      		attachment.getAttachSummary(), 
	      		uFile.getOriginalFileName(),
	      		Doc.encodeFileInfo(false, uFile.getFileType(), 
	      				uFile.getOriginalFileName(), ""),
	      				"N");
	      	for (SpAttachment oldAttachment : spAttachmentList) {
	      		spProjDao.updateSpAttachment(conn, oldAttachment.getAttachObjKey(), 
	      				attachObjKey,
	      				oldAttachment.getLastModifiedAt(), 
	      				oldAttachment.getFileSize(),
	      				oldAttachment.getAttachSummary(), 
	      				oldAttachment.getAppLongData(), 
	      				oldAttachment.getAppShortData());
	      	}
	      	for (SpModLog log : spModLogList) {
	      		createSpModLogs(conn, company.getCompanyKey(), log.getModifiedBy(), 
	      				attachObjKey, log.getModifiedAt(), log.getReason());
	      	}
	      	// The reload entry is written last, after the copied history.
	      	createSpModLogs(conn, company.getCompanyKey(), user.getUserKey(), 
	      			attachObjKey, rb.getString("log.reload_doc_file"));
	      	conn.commit();
	    } catch (Exception e){
	    	dbUtil.rollbackQuietly(conn);
	    	_cat.warn("Reload Sp Wp Attachment failed! ", e);
	    	throw new ServerException(e);
	    } finally {
	    	dbUtil.closeQuietly(conn);
	    }
	    return attachObjKey;
	}
	
	@Override
	public void deleteSpAttachment(User user, SpAttachment spAttachment) throws ServerException {
		// A null attachment is a no-op.
		if (spAttachment == null) {
			return;
		}
		Connection conn = null;
		// The same timestamp is passed for both time arguments so they always match.
		Timestamp now = new Timestamp(System.currentTimeMillis());
		try {
			conn = tmDB.getConnection();
			conn.setAutoCommit(true);
			spProjDao.deleteSpAttachment(conn, spAttachment.getAttachObjKey(), user.getUserKey(), now, now);
		} catch (Exception e){
			_cat.warn("Delete SpAttachment failed! ", e);
			throw new ServerException(e);
		} finally {
			dbUtil.closeQuietly(conn);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.fenmetia.tm.server.SPProjIF#getSpManpowerRequirementChange(int)
	 */
	@Override
	public SpManpowerRequirementChange getSpManpowerRequirementChange(int manpowerKey) throws ServerException {
		Connection conn = null;

		try {
			conn = tmDB.getConnection();
			conn.setAutoCommit(true);

			return spProjDao.loadSpManpowerRequirementChange(conn, manpowerKey);
		} catch (Exception e) {
			_cat.warn("Get Sp Manpower Requirement failed! ", e);
			throw new ServerException(e);
		} finally {
			dbUtil.closeQuietly(conn);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.fenmetia.tm.server.SPProjIF#addSpAttachment(com.fenmetia.tm.data.Company, com.fenmetia.tm.data.User, com.fenmetia.tm.server.file.UploadedFile, int, int, int, int, java.lang.String)
	 */
	@Override
	public void addSpAttachment(Company company, User user, UploadedFile uFile, int projObjKey,
								int parentObjKey, int parentType, int reportKey, String attachSummary) throws Exception {
		int attachObjKey = -1;
		
		// check uploaded file
		try {
			// The uploaded file's name must parse as a positive int, which becomes the
			// attachment's object key. A null file, a non-numeric name or a value of 0 or below
			// throws before any connection is opened.
			if( uFile == null || uFile.getFile() == null || (attachObjKey = Integer.parseInt(uFile.getFile().getName())) <= 0 ) 
				throw new Exception();
		} catch (Exception e) { throw e; }
		
		Connection conn = null;
		try
		{
			conn = tmDB.getConnection();
			conn.setAutoCommit(true);
			
			// Runs as a single auto-committed insert, so nothing needs rolling back if it fails.
			spProjDao.createSpAttachment(conn, company.getCompanyKey(), attachObjKey, projObjKey, 
										 parentObjKey, parentType, reportKey, user.getUserKey(), 
										 null, 0, (int) uFile.getFileSize(), attachSummary, uFile.getOriginalFileName(), 
										 Doc.encodeFileInfo(false, uFile.getFileType(), uFile.getOriginalFileName(), ""), "N");
		}
		catch(Exception e)
		{
			_cat.warn("add mars attachment failed!", e);
			throw new ServerException(e);
		}
		finally
		{
			dbUtil.closeQuietly(conn);
		}
	}

	/* (non-Javadoc)
	 * @see com.fenmetia.tm.server.SPProjIF#getAllSpManpowerRequirementChangeByProjKey(int, boolean)
	 */
	@Override
	public List<SpManpowerRequirementChange> getAllSpManpowerRequirementChangeByProjKey(int projObjKey,
																						boolean isShowArchived) throws ServerException {
		List<SpManpowerRequirementChange> result = new ArrayList<SpManpowerRequirementChange>();
		Connection conn = null;

		try {
			conn = tmDB.getConnection();
			conn.setAutoCommit(true);

			// Without archived rows, the project-scoped load is used. With them, the extra-where
			// search runs with no extra clause, which widens it to every change for the project.
			if( !isShowArchived )
				result = spProjDao.loadSpManpowerRequirementChangesByProjKey(conn, projObjKey);
			else
				result = spProjDao.findSpManpowerRequirementChangesByExtraWhere(conn, projObjKey, null);
		} catch (Exception e) {
			_cat.warn("Get All Sp Manpower Requirement Change By ProjKey failed! ", e);
			throw new ServerException(e);
		} finally {
			dbUtil.closeQuietly(conn);
		}
		
		return result;
	}
	
	/* (non-Javadoc)
	 * @see com.fenmetia.tm.server.SPProjIF#getAllSpManpowerRequirementChangeByReportKey(int, int, boolean)
	 */
	@Override
	public List<SpManpowerRequirementChange> getAllSpManpowerRequirementChangeByReportKey(int projObjKey, int reportKey,
			boolean isShowArchived) throws ServerException {
		List<SpManpowerRequirementChange> result = new ArrayList<SpManpowerRequirementChange>();
		// A report key or project key of 0 or below returns an empty list without touching the
		// database.
		if( projObjKey <= 0 || reportKey <= 0 ) return result;
		
		Connection conn = null;

		try {
			conn = tmDB.getConnection();
			conn.setAutoCommit(true);

			if( !isShowArchived )
				result = spProjDao.loadSpManpowerRequirementChangesByReportKey(conn, projObjKey, reportKey);
			else {
				// The key is an int formatted with %d, so the clause only ever holds a decimal
				// number. It limits the archived-inclusive search to this one report.
				String extraWhere = String.format(" smrc.report_key = %d", reportKey); 
				result = spProjDao.findSpManpowerRequirementChangesByExtraWhere(conn, projObjKey, new Literal(extraWhere));
			}
		} catch (Exception e) {
			_cat.warn("Get All Sp Manpower Requirement Change By ReportKey failed! ", e);
			throw new ServerException(e);
		} finally {
			dbUtil.closeQuietly(conn);
		}
		
		return result;
	}

	/* (non-Javadoc)
	 * @see com.fenmetia.tm.server.SPProjIF#findSpManpowerRequirementChangesByExtraWhere(int, java.lang.String)
	 */
	@Override
	public List<SpManpowerRequirementChange> findSpManpowerRequirementChangesByExtraWhere(int projObjKey,
																						  String extraWhere) throws ServerException {
		List<SpManpowerRequirementChange> result = new ArrayList<SpManpowerRequirementChange>();
		Connection conn = null;

		try {
			conn = tmDB.getConnection();
			conn.setAutoCommit(true);

			result = spProjDao.findSpManpowerRequirementChangesByExtraWhere(conn, projObjKey, new Literal(extraWhere));
		} catch (Exception e) {
			_cat.warn("Find Sp Manpower Requirement Changes By ExtraWhere failed! ", e);
			throw new ServerException(e);
		} finally {
			dbUtil.closeQuietly(conn);
		}
		
		return result;
	}


	/* (non-Javadoc)
	 * @see com.fenmetia.tm.server.SPProjIF#findAllSpManpowerRequirementChangesByExtraWhere(int, java.lang.String)
	 */
	@Override
	public List<SpManpowerRequirementChange> findAllSpManpowerRequirementChangesByExtraWhere(int companyKey,
																						 String extraWhere) throws ServerException {
		List<SpManpowerRequirementChange> result = new ArrayList<SpManpowerRequirementChange>();
		Connection conn = null;

		try {
			conn = tmDB.getConnection();
			conn.setAutoCommit(true);

			result = spProjDao.findAllSpManpowerRequirementChangesByExtraWhere(conn, companyKey, new Literal(extraWhere));
		} catch (Exception e) {
			_cat.warn("Find All Sp Manpower Requirement Changes By ExtraWhere failed! ", e);
			throw new ServerException(e);
		} finally {
			dbUtil.closeQuietly(conn);
		}
		
		return result;
	}

	/* (non-Javadoc)
	 * @see com.fenmetia.tm.server.SPProjIF#getSpManpowerRequirementChangesByManpowerKeyList(java.util.List, boolean)
	 */
	@Override
	public List<SpManpowerRequirementChange> getSpManpowerRequirementChangesByManpowerKeyList(
							List<String> manpowerKeyList, boolean isShowArchived) {
		List<SpManpowerRequirementChange> result = new ArrayList<SpManpowerRequirementChange>();
		if(manpowerKeyList != null) {
			for(String manpowerKey : manpowerKeyList) {
				// Any failure for a single key is swallowed and that key is left out of the
				// result. This covers a non-numeric string and a failed load. The method therefore
				// never throws.
				try {
					SpManpowerRequirementChange spMrc = getSpManpowerRequirementChange(Integer.parseInt(manpowerKey));
					if(!isShowArchived && spMrc.isArchived()) continue;
					else result.add(spMrc);
				} catch (Exception e) {}
			}
		}
		
		return result;
	}

	/* (non-Javadoc)
	 * @see com.fenmetia.tm.server.SPProjIF#getSpManpowerRequirementChangeMapByReportKey(java.util.Collection)
	 */
	@Override
	public Map<Integer, List<SpManpowerRequirementChange>> getSpManpowerRequirementChangeMapByReportKey(
			Collection<SpManpowerRequirementChange> spMrcList) throws ServerException {
		// Each report key collects every change that carries it, in input order. Null elements are
		// skipped, and a null input yields an empty map.
		MultiValueMap spMrcDateMap = new MultiValueMap();
		if( spMrcList != null ) {
			for(SpManpowerRequirementChange spMrc : spMrcList) {
				if( spMrc != null ) spMrcDateMap.put(spMrc.getReportKey(), spMrc);
			}
		}
		
		return spMrcDateMap;
	}

	/* (non-Javadoc)
	 * @see com.fenmetia.tm.server.SPProjIF#getSpManpowerRequirementChangeMapByOriginalObjKey(java.util.Collection)
	 */
	@Override
	public Map<Integer, List<SpManpowerRequirementChange>> getSpManpowerRequirementChangeMapByOriginalObjKey(
			Collection<SpManpowerRequirementChange> spMrcList) throws ServerException {
		// Changes sharing an original manpower key are grouped together. Null elements are
		// skipped.
		MultiValueMap spMrcOriginalObjKeyMap = new MultiValueMap();
		if( spMrcList != null ) {
			for(SpManpowerRequirementChange spMrc : spMrcList) {
				if( spMrc != null ) spMrcOriginalObjKeyMap.put(spMrc.getOriginalManpowerKey(), spMrc);
			}
		}
		
		return spMrcOriginalObjKeyMap;
	}

	/* (non-Javadoc)
	 * @see com.fenmetia.tm.server.SPProjIF#getSpResearchAchievementMapByAchievementType(java.util.Collection)
	 */
	@Override
	public Map<Integer, List<SpResearchAchievement>> getSpResearchAchievementMapByAchievementType(
			Collection<SpResearchAchievement> spRaList) throws ServerException {
		// Achievements are grouped by type. Null elements are skipped.
		MultiValueMap spRaTypeMap = new MultiValueMap();
		if( spRaList != null ) {
			for(SpResearchAchievement spRa : spRaList) {
				if( spRa != null ) spRaTypeMap.put(spRa.getAchievementType(), spRa);
			}
		}
		
		return spRaTypeMap;
	}
	
	/* (non-Javadoc)
	 * @see com.fenmetia.tm.server.SPProjIF#setSpManpowerRequirementChangeArchived(java.util.List)
	 */
	@Override
	public void setSpManpowerRequirementChangeArchived(List<String> manpowerKeyList) throws ServerException {
		if(manpowerKeyList == null) return;
		
		Connection conn = null;
		
		try {
			conn = tmDB.getConnection();
			// All keys are archived in one transaction. A key that fails to parse or archive is
			// skipped silently, and the rest still commit together.
			conn.setAutoCommit(false);
			
			for(String manpowerKey : manpowerKeyList) {
				try {
					spProjDao.archiveSpManpowerRequirementChange(conn, Integer.parseInt(manpowerKey));
				} catch (Exception e) {}
			}
			
			conn.commit();
		} catch (Exception e) {
			dbUtil.rollbackQuietly(conn);
			_cat.warn("Set Sp Manpower Requirement Change Archived failed!", e);
			throw new ServerException(e);
		} finally {
			dbUtil.closeQuietly(conn);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.fenmetia.tm.server.SPProjIF#setSpSubprojInfoArchived(java.util.List)
	 */
	@Override
	public void setSpSubprojInfoArchived(List<String> subprojectKeyList) throws ServerException {
		if(subprojectKeyList == null) return;
		
		Connection conn = null;
		
		try {
			conn = tmDB.getConnection();
			// Same rule as the manpower archive: all keys go in one transaction, and failing keys
			// are skipped without aborting the batch.
			conn.setAutoCommit(false);
			
			for(String subprojectKey : subprojectKeyList) {
				try {
					spProjDao.archiveSpSubprojectInfo(conn, Integer.parseInt(subprojectKey));
				} catch (Exception e) {}
			}
			
			conn.commit();
		} catch (Exception e) {
			dbUtil.rollbackQuietly(conn);
			_cat.warn("Set Sp Subproj Info Archived failed!", e);
			throw new ServerException(e);
		} finally {
			dbUtil.closeQuietly(conn);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.fenmetia.tm.server.SPProjIF#setSpResearchAchievementArchived(java.util.List)
	 */
	@Override
	public void setSpResearchAchievementArchived(List<String> achievementKeyList) throws ServerException {
		if(achievementKeyList == null) return;
		
		Connection conn = null;
		
		try {
			conn = tmDB.getConnection();
			// Same rule as the manpower archive: all keys go in one transaction, and failing keys
			// are skipped without aborting the batch.
			conn.setAutoCommit(false);
			
			for(String achievementKey : achievementKeyList) {
				try {
					spProjDao.archiveSpResearchAchievement(conn, Integer.parseInt(achievementKey));
				} catch (Exception e) {}
			}
			
			conn.commit();
		} catch (Exception e) {
			dbUtil.rollbackQuietly(conn);
			_cat.warn("Set Sp Research Achievement Archived failed!", e);
			throw new ServerException(e);
		} finally {
			dbUtil.closeQuietly(conn);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.fenmetia.tm.server.SPProjIF#setProjVersionArchived(com.fenmetia.tm.data.Company, com.fenmetia.tm.data.User, com.fenmetia.tm.data.ProjVersion)
	 */
	@Override
	public void setProjVersionArchived(Company company, User user, ProjVersion projVersion) throws ServerException {
		// The bundle is read before the null check, so user must be non-null even when projVersion
		// is null.
		CtuResourceBundle rb = user.getResourceBundle();
		if(projVersion == null) return;
		
		Connection conn = null;
		
		try {
			conn = tmDB.getConnection();
			// The archive flag and its change log share one transaction. The log row exists only
			// if the archive also commits.
			conn.setAutoCommit(false);

			spProjDao.archiveProjVersion(conn, projVersion.getProjObjKey(), projVersion.getVersion());
			
			StringBuilder logs = new StringBuilder();
			LogUtil.addLogMsg(logs, String.format("%s %s: %s", rb.getString("log.changed"), rb.getString("wm.label.proj_version"), 
														      projVersion.getVersionTitle(rb)));
			// The log records the is-archived value moving from N to Y.
			LogUtil.makeChangeLog(logs, rb.getString("wm.label.is_archived"), "N", "Y", rb, true);
			createSpModLogs(conn, company.getCompanyKey(), user.getUserKey(), 
							projVersion.getVersionKey(), logs);
			
			conn.commit();
		} catch (Exception e) {
			dbUtil.rollbackQuietly(conn);
			_cat.warn("Set ProjVersion Archived failed!", e);
			throw new ServerException(e);
		} finally {
			dbUtil.closeQuietly(conn);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.fenmetia.tm.server.SPProjIF#defineSpManpowerRequirementChangeSequence(com.fenmetia.tm.data.User, com.fenmetia.framework.servlet.FormSetting)
	 */
	@Override
	public void defineSpManpowerRequirementChangeSequence(User user, FormSetting fs) 
			throws ServerException, ValidationException {
		MultiValueTreeMap seqNoMap = new MultiValueTreeMap();
		CtuResourceBundle rb = user.getResourceBundle();
		ValidationException ve = new ValidationException();
		
		// Keys arrive as one comma-separated form value. Each row's sequence is read from a field
		// named seq_no_<key>.
		List<String> manpowerKeyList = CtuUtil.makeTokens(fs.getValue("manpowerKey"), ",");
		for(String manpowerKeyStr : manpowerKeyList) {
			int manpowerKey = -1;
			
			try {
				manpowerKey = Integer.parseInt(manpowerKeyStr);
			} catch (Exception e) {}
			// A key that fails to parse stays -1 and is skipped. A key of 0 is still processed.
			if(manpowerKey < 0) continue;
			
			final String batchAttrSuffix = String.format("_%s", manpowerKey);
			// The map is keyed by the submitted sequence number, defaulting to 0, and it is filled
			// before validation. Nothing is written unless every field validates.
			seqNoMap.put(Integer.valueOf(fs.getInt("seq_no" + batchAttrSuffix, 0)), Integer.valueOf(manpowerKey));
			
			BasicValidation.validatePositiveInteger(fs, "seq_no" + batchAttrSuffix, rb.getString("wm.label.uda_seq_no"), false, true, ve, true, 
					"msg.validation.no_value", "msg.validation.value_must_be_positive", "msg.validation.value_must_be_int");
		}
		
		// All validation messages are gathered first and thrown together, before any connection is
		// opened.
		if(ve.hasMessage()) throw ve;
		
		if(seqNoMap.size() > 0) {
			Connection conn = null;
			
			try {
				conn = tmDB.getConnection();
				conn.setAutoCommit(false);
				
				// Values come out in ascending order of submitted sequence, and rows sharing a
				// number are all kept. Each row is renumbered 1..n in that order. For example,
				// inputs 10, 3 and 10 become 1 for the row that had 3, then 2 and 3 for the two
				// rows that had 10.
				Iterator<Integer> seqNoMapIt = seqNoMap.values().iterator();
				int seqNo = 0;
				while(seqNoMapIt.hasNext()) {
					Integer manpowerKey = seqNoMapIt.next();
					
					seqNo++;
					spProjDao.updateSpManpowerRequirementChangeSeqNo(conn, manpowerKey, seqNo);
				}
				
				conn.commit();
			} catch (Exception e) {
				dbUtil.rollbackQuietly(conn);
				_cat.warn("Define Sp Manpower Requirement Change Sequence failed!", e);
				throw new ServerException(e);
			} finally {
				dbUtil.closeQuietly(conn);
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.fenmetia.tm.server.SPProjIF#defineSpSubprojInfoSequence(com.fenmetia.tm.data.User, com.fenmetia.framework.servlet.FormSetting)
	 */
	@Override
	public void defineSpSubprojInfoSequence(User user, FormSetting fs) throws ServerException, ValidationException {
		MultiValueTreeMap seqNoMap = new MultiValueTreeMap();
		CtuResourceBundle rb = user.getResourceBundle();
		ValidationException ve = new ValidationException();
		
		// Same flow as the manpower sequence: comma-separated keys, with per-row seq_no_<key>
		// fields.
		List<String> subprojectKeyList = CtuUtil.makeTokens(fs.getValue("subprojectKey"), ",");
		for(String subprojectKeyStr : subprojectKeyList) {
			int subprojectKey = -1;
			
			try {
				subprojectKey = Integer.parseInt(subprojectKeyStr);
			} catch (Exception e) {}
			if(subprojectKey < 0) continue;
			
			final String batchAttrSuffix = String.format("_%s", subprojectKey);
			// The map is keyed by the submitted sequence and filled before validation. No write
			// happens if any field fails.
			seqNoMap.put(Integer.valueOf(fs.getInt("seq_no" + batchAttrSuffix, 0)), Integer.valueOf(subprojectKey));
			
			BasicValidation.validatePositiveInteger(fs, "seq_no" + batchAttrSuffix, rb.getString("wm.label.uda_seq_no"), false, true, ve, true, 
					"msg.validation.no_value", "msg.validation.value_must_be_positive", "msg.validation.value_must_be_int");
		}
		
		if(ve.hasMessage()) throw ve;
		
		if(seqNoMap.size() > 0) {
			Connection conn = null;
			
			try {
				conn = tmDB.getConnection();
				conn.setAutoCommit(false);
				
				// Renumbers 1..n in ascending submitted order, keeping rows whose numbers tie.
				Iterator<Integer> seqNoMapIt = seqNoMap.values().iterator();
				int seqNo = 0;
				while(seqNoMapIt.hasNext()) {
					Integer subprojectKey = seqNoMapIt.next();
					
					seqNo++;
					spProjDao.updateSpSubprojectInfoSeqNo(conn, subprojectKey, seqNo);
				}
				
				conn.commit();
			} catch (Exception e) {
				dbUtil.rollbackQuietly(conn);
				_cat.warn("Define Sp Subproj Info Sequence failed!", e);
				throw new ServerException(e);
			} finally {
				dbUtil.closeQuietly(conn);
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see com.fenmetia.tm.server.SPProjIF#defineSpResearchAchievementSequence(com.fenmetia.tm.data.User, com.fenmetia.framework.servlet.FormSetting)
	 */
	@Override
	public void defineSpResearchAchievementSequence(User user, FormSetting fs) 
			throws ServerException, ValidationException {
		MultiValueTreeMap seqNoMap = new MultiValueTreeMap();
		CtuResourceBundle rb = user.getResourceBundle();
		ValidationException ve = new ValidationException();
		
		// Same flow as the manpower sequence: comma-separated keys, with per-row seq_no_<key>
		// fields.
		List<String> achievementKeyList = CtuUtil.makeTokens(fs.getValue("achievementKey"), ",");
		for(String achievementKeyStr : achievementKeyList) {
			int achievementKey = -1;
			
			try {
				achievementKey = Integer.parseInt(achievementKeyStr);
			} catch (Exception e) {}
			if(achievementKey < 0) continue;
			
			final String batchAttrSuffix = String.format("_%s", achievementKey);
			// The map is keyed by the submitted sequence and filled before validation. No write
			// happens if any field fails.
			seqNoMap.put(Integer.valueOf(fs.getInt("seq_no" + batchAttrSuffix, 0)), Integer.valueOf(achievementKey));
			
			BasicValidation.validatePositiveInteger(fs, "seq_no" + batchAttrSuffix, rb.getString("wm.label.uda_seq_no"), false, true, ve, true, 
					"msg.validation.no_value", "msg.validation.value_must_be_positive", "msg.validation.value_must_be_int");
		}
		
		if(ve.hasMessage()) throw ve;
		
		if(seqNoMap.size() > 0) {
			Connection conn = null;
			
			try {
				conn = tmDB.getConnection();
				conn.setAutoCommit(false);
				
				// Renumbers 1..n in ascending submitted order, keeping rows whose numbers tie.
				Iterator<Integer> seqNoMapIt = seqNoMap.values().iterator();
				int seqNo = 0;
				while(seqNoMapIt.hasNext()) {
					Integer achievementKey = seqNoMapIt.next();
					
					seqNo++;
					spProjDao.updateSpResearchAchievementSeqNo(conn, achievementKey, seqNo);
				}
				
				conn.commit();
			} catch (Exception e) {
				dbUtil.rollbackQuietly(conn);
				_cat.warn("Define Sp Research Achievement Sequence failed!", e);
				throw new ServerException(e);
			} finally {
				dbUtil.closeQuietly(conn);
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see com.fenmetia.tm.server.SPProjIF#getActiveSpManpowerRequirementChangeList(com.fenmetia.tm.data.SPProjectBase, com.fenmetia.tm.data.SpPhaseReport)
	 */
	@Override
	public List<SpManpowerRequirementChange> getActiveSpManpowerRequirementChangeList(SPProjectBase latestFormalSpProjBase,
			 SpPhaseReport spPhaseReport) throws ServerException {
		List<SpManpowerRequirementChange> result = new ArrayList<SpManpowerRequirementChange>();
		List<SpPhaseReport> activeSpPhaseReportList = getSpPhaseReportNewerThanCurrentVersion(latestFormalSpProjBase, spPhaseReport);
		// The list is walked from last to first, and a row already in the result always wins.
		// Entries further back in the list therefore take precedence over earlier ones.
		for(int i=activeSpPhaseReportList.size()-1; i>=0; i--) {
			SpPhaseReport childSpPhaseReport = activeSpPhaseReportList.get(i);
			// Archived changes are excluded from each report.
			List<SpManpowerRequirementChange> spMrcList = getAllSpManpowerRequirementChangeByReportKey(latestFormalSpProjBase.getProjObjKey(), 
																									   childSpPhaseReport.getReportKey(), false);
			if(spMrcList == null) continue;
			
			// The given report's own changes are all taken as they are, with no duplicate check.
			if( childSpPhaseReport.getReportKey() == spPhaseReport.getReportKey() ) 
				result.addAll(spMrcList);
			else {
				for(SpManpowerRequirementChange oldSpMrc : spMrcList) {
					boolean isExisted = false;
					for(SpManpowerRequirementChange resultSpMrc : result) {
						// A change from another report is dropped if the result already has a row
						// with the same original manpower key or the same identification numbers.
						if ( oldSpMrc.getOriginalManpowerKey() == resultSpMrc.getOriginalManpowerKey() ||
							 oldSpMrc.getIdentificationNumbers().equals(resultSpMrc.getIdentificationNumbers()) ) { 
							isExisted = true;
							break;
						}
					}
					
					if( !isExisted ) result.add(oldSpMrc);
				}
			}
		}
		
		return result;
	}
	
	/* (non-Javadoc)
	 * @see com.fenmetia.tm.server.SPProjIF#createOriginalSpManpowerRequirementChange(com.fenmetia.tm.data.User, com.fenmetia.tm.data.ProjectBase, com.fenmetia.tm.data.SpPhaseReport, java.util.Set)
	 */
	@Override
	public List<Integer> createOriginalSpManpowerRequirementChange(User user, ProjectBase projBase, SpPhaseReport spPhaseReport, 
				Set<Integer> originalManpowerKeyList) throws ServerException {
		List<Integer> resultKeyList = new ArrayList<>();
		if(originalManpowerKeyList == null) return resultKeyList;
		
		// Only requirements from the formal version named by the phase report can be copied.
		Map<Integer, SpManpowerRequirement> allSpMrObjKeyMap = getSpManpowerRequirementMapByObjKey(
															getAllFormalSpManpowerRequirementByProjKey(projBase.getProjObjKey(), spPhaseReport.getCurrentVersion()));
		// Archived changes are included, so their sequence numbers also count when finding where
		// to append.
		List<SpManpowerRequirementChange> childSpMrcList = getAllSpManpowerRequirementChangeByReportKey(projBase.getProjObjKey(), 
				spPhaseReport.getReportKey(), true);
		
		// The start is the larger of the row count and the highest existing sequence number, so
		// new rows follow every existing one. For example, three rows numbered 1, 2 and 5 give a
		// start of 5, and new rows get 6, 7 and so on.
		int seqNo = childSpMrcList.size();
		for(SpManpowerRequirementChange spMrc : childSpMrcList) {
			if(seqNo >= spMrc.getSeqNo()) continue;
			else seqNo = spMrc.getSeqNo();
		}
		
		Connection conn = null;
		try {
			conn = tmDB.getConnection();
			conn.setAutoCommit(false);
			
			for(Integer originalManpowerKey : originalManpowerKeyList) {
				SpManpowerRequirement originalSpMr = allSpMrObjKeyMap.get(originalManpowerKey);
				// Original keys not found in that formal version are skipped and use no sequence
				// number.
				if(originalSpMr == null) continue;
				seqNo++;
				// The key is generated on the same transactional connection as the insert that
				// uses it.
				int newManpowerKey = genSpKey(conn);
				spProjDao.createSpManpowerRequirementChange(conn, projBase.getProjObjKey(), newManpowerKey, spPhaseReport.getReportKey(), 
														user.getUserKey(), originalSpMr.getIdentificationNumbers(), 
														originalSpMr.getNationality(), originalSpMr.getGender(), 
														originalSpMr.getName(), originalSpMr.getEducationQualifications(), 
														originalSpMr.getGraduationYear(), originalSpMr.getGraduationMonth(), 
														originalSpMr.getExperience(), originalSpMr.getWorkingSeniority(), 
														originalSpMr.getOfficialRank(), originalSpMr.getPost(), 
														originalSpMr.getInvestedMonth(), originalSpMr.getEmployedState(), 
														-99999d, 0, 0, "", originalManpowerKey, seqNo, "N");
				resultKeyList.add(newManpowerKey);
			}
			
			// All copies commit together. On any failure the whole batch rolls back and no keys
			// are returned.
			conn.commit();
		} catch (Exception e) {
			dbUtil.rollbackQuietly(conn);
			_cat.warn("Create Original Sp Manpower Requirement Change failed!", e);
			throw new ServerException(e);
		} finally {
			dbUtil.closeQuietly(conn);
		}
		
		return resultKeyList;
	}

    /**
 * Service layer over SPProjDaoIF. Each read borrows its own connection from tmDB, runs in
 * autocommit mode, always closes it in finally, and wraps any failure in ServerException after
 * logging it.
 */

    @Override
    public SpSubprojectInfo getSpSubprojInfo(int subprojectKey)
            throws ServerException {
        Connection conn = null;
        try {
            conn = tmDB.getConnection();
            // Autocommit is forced on because nothing in this class commits or rolls back, so each
            // DAO read stands alone.
            conn.setAutoCommit(true);
            return spProjDao.loadSpSubprojectInfo(conn, subprojectKey);
        } catch (Exception e) {
            _cat.warn("Get Sp Subproj Info failed! ", e);
            throw new ServerException(e);
        } finally {
            dbUtil.closeQuietly(conn);
        }
    }

    @Override
    public List<SpSubprojectInfo> getAllSpSubprojInfoByProjKey(int projObjKey,
                                                               boolean isShowArchived) throws ServerException {
        List<SpSubprojectInfo> result = new ArrayList<SpSubprojectInfo>();
        Connection conn = null;
        try {
            conn = tmDB.getConnection();
            conn.setAutoCommit(true);
            // Without archived rows the dedicated loader is used; when archived rows are wanted,
            // the generic extra-where finder is called with no extra condition.
            if (!isShowArchived) {
                result = spProjDao.loadSpSubprojectInfosByProjKey(conn, projObjKey);
            } else {
                result = spProjDao.findSpSubprojectInfosByExtraWhere(conn, projObjKey, null);
            }
        } catch (Exception e) {
            _cat.warn("Get All Sp Subproj Info By ProjKey failed! ", e);
            throw new ServerException(e);
        } finally {
            dbUtil.closeQuietly(conn);
        }
        return result;
    }

    @Override
    public List<SpSubprojectInfo> getAllSpSubprojInfoByReportKey(int projObjKey, int reportKey, boolean isShowArchived)
            throws ServerException {
        List<SpSubprojectInfo> result = new ArrayList<SpSubprojectInfo>();
        // Non-positive keys return an empty list without touching the database.
        if (projObjKey <= 0 || reportKey <= 0) {
            return result;
        }

        Connection conn = null;
        try {
            conn = tmDB.getConnection();
            conn.setAutoCommit(true);
            if (!isShowArchived) {
                result = spProjDao.loadSpSubprojectInfosByReportKey(conn, projObjKey, reportKey);
            } else {
                // The key is formatted with %d from an int, so only a signed integer reaches the
                // SQL fragment.
                String extraWhere = String.format(" ssi.report_key = %d", reportKey);
                result = spProjDao.findSpSubprojectInfosByExtraWhere(conn, projObjKey, new Literal(extraWhere));
            }
        } catch (Exception e) {
            _cat.warn("Get All Sp Subproj Info By ReportKey failed! ", e);
            throw new ServerException(e);
        } finally {
            dbUtil.closeQuietly(conn);
        }
        return result;
    }

    @Override
    public SpBudgetExpenditure getSpBudgetExpenditure(int expenditureKey)
            throws ServerException {
        // Only negative keys short-circuit to null; zero is still queried.
        if(expenditureKey < 0){
            return null;
        }
        Connection conn = null;
        try {
            conn = tmDB.getConnection();
            conn.setAutoCommit(true);
            return spProjDao.loadSpBudgetExpenditure(conn, expenditureKey);
        } catch (Exception e) {
            _cat.warn("Get Sp Budget Expenditure failed! ", e);
            throw new ServerException(e);
        } finally {
            dbUtil.closeQuietly(conn);
        }
    }

    @Override
    public List<SpBudgetExpenditure> getAllSpBudgetExpenditureByProjKey(int projObjKey, boolean isShowArchived)
            throws ServerException {
        List<SpBudgetExpenditure> result = new ArrayList<SpBudgetExpenditure>();
        Connection conn = null;
        try {
            conn = tmDB.getConnection();
            conn.setAutoCommit(true);
            if (!isShowArchived) {
                result = spProjDao.loadSpBudgetExpendituresByProjKey(conn, projObjKey);
            } else {
                result = spProjDao.findSpBudgetExpendituresByExtraWhere(conn, projObjKey, null);
            }
        } catch (Exception e) {
            _cat.warn("Get All Sp Budget Expenditure By ProjKey failed! ", e);
            throw new ServerException(e);
        } finally {
            dbUtil.closeQuietly(conn);
        }
        return result;
    }


    @Override
    public List<SpBudgetExpenditure> getAllSpBudgetExpenditureByValuateType(int projObjKey, int valuateType,
                                                                            boolean isShowArchived)
            throws ServerException {
        List<SpBudgetExpenditure> result = new ArrayList<SpBudgetExpenditure>();
        Connection conn = null;
        try {
            conn = tmDB.getConnection();
            conn.setAutoCommit(true);
            if (!isShowArchived) {
                result = spProjDao.loadSpBudgetExpendituresByValuateType(conn, projObjKey, valuateType);
            } else {
                // As above, %d on an int keeps the fragment to a signed integer.
                String extraWhere = String.format(" sbe.valuate_type = %d", valuateType);
                result = spProjDao.findSpBudgetExpendituresByExtraWhere(conn, projObjKey, new Literal(extraWhere));
            }
        } catch (Exception e) {
            _cat.warn("Get All Sp Budget Expenditure By ValuateType failed! ", e);
            throw new ServerException(e);
        } finally {
            dbUtil.closeQuietly(conn);
        }
        return result;
    }

    @Override
    public List<SpSubprojectInfo> getSpSubprojInfosBySubprojectKeyList(List<String> subprojectKeyList, boolean isShowArchived) {
        List<SpSubprojectInfo> result = new ArrayList<SpSubprojectInfo>();
        if (subprojectKeyList == null) {
            return result;
        }

        // Order and duplicates of the input keys are kept. Any key that fails to parse or load, or
        // that yields null (which throws on isArchived), is silently skipped.
        for (String subprojectKey : subprojectKeyList) {
            try {
                SpSubprojectInfo spSubprojInfo = getSpSubprojInfo(Integer.parseInt(subprojectKey));
                if (!isShowArchived && spSubprojInfo.isArchived()) {
                    continue;
                } else {
                    result.add(spSubprojInfo);
                }
            } catch (Exception e) {
                continue;
            }
        }

        return result;
    }

    @Override
    public List<SpResearchAchievement> getSpResearchAchievementsByAchievementKeyList(List<String> achievementKeyList,
                                                                                     boolean isShowArchived) {
        List<SpResearchAchievement> result = new ArrayList<SpResearchAchievement>();
        if (achievementKeyList == null) {
            return result;
        }

        // Same rules as the subproject list: failing or null lookups are dropped, and order is
        // kept.
        for (String achievementKey : achievementKeyList) {
            try {
                SpResearchAchievement spRa = getSpResearchAchievement(Integer.parseInt(achievementKey));
                if (!isShowArchived && spRa.isArchived()) {
                    continue;
                } else {
                    result.add(spRa);
                }
            } catch (Exception e) {
                continue;
            }
        }

        return result;
    }

    @Override
    public List<SpBudgetExpenditure> getSpBudgetExpendituresByExpenditureKeyList(List<String> expenditureKeyList,
            boolean isShowArchived) {
        List<SpBudgetExpenditure> result = new ArrayList<SpBudgetExpenditure>();
        if (expenditureKeyList == null) {
            return result;
        }

        // A negative key makes getSpBudgetExpenditure return null; the resulting exception is
        // caught, so that key is skipped.
        for (String expenditureKey : expenditureKeyList) {
            try {
                SpBudgetExpenditure spBe = getSpBudgetExpenditure(Integer.parseInt(expenditureKey));
                if (!isShowArchived && spBe.isArchived()) {
                    continue;
                } else {
                    result.add(spBe);
                }
            } catch (Exception e) {
                continue;
            }
        }

        return result;
    }

    @Override
    public Map<Integer, List<SpSubprojectInfo>> getSpSubprojInfoMapByReportKey(
            Collection<SpSubprojectInfo> spSubprojInfoList) throws ServerException {
        // Groups entries by report key: each key maps to a list of every entry sharing it, in
        // iteration order. Null entries are ignored, and a null input gives an empty map.
        MultiValueMap spSubprojInfoDateMap = new MultiValueMap();
        if (spSubprojInfoList != null) {
            for (SpSubprojectInfo spSubprojInfo : spSubprojInfoList) {
                if (spSubprojInfo != null) {
                    spSubprojInfoDateMap.put(spSubprojInfo.getReportKey(), spSubprojInfo);
                }
            }
        }
        return spSubprojInfoDateMap;
    }

    @Override
    public Map<Integer, List<SpSubprojectInfo>> getSpSubprojInfoMapByOriginalObjKey(
            Collection<SpSubprojectInfo> spSubprojInfoList) throws ServerException {
        // Like the report-key grouping, but keyed by original subproject key, so several entries
        // may share one key.
        MultiValueMap spSubprojInfoOriginalObjKeyMap = new MultiValueMap();
        if (spSubprojInfoList != null) {
            for (SpSubprojectInfo spSubprojInfo : spSubprojInfoList) {
                if (spSubprojInfo != null) {
                    spSubprojInfoOriginalObjKeyMap.put(spSubprojInfo.getOriginalSubprojectKey(), spSubprojInfo);
                }
            }
        }
        return spSubprojInfoOriginalObjKeyMap;
    }

    @Override
    public Map<Integer, SpSubprojectInfo> getSingleSpSubprojInfoMapByOriginalObjKey(
            Collection<SpSubprojectInfo> spSubprojInfoList) throws ServerException {
        Map<Integer,SpSubprojectInfo> spSubprojInfoOriginalObjKeyMap = new HashMap<Integer, SpSubprojectInfo>();
        if (spSubprojInfoList != null) {
            for (SpSubprojectInfo spSubprojInfo : spSubprojInfoList) {
                if (spSubprojInfo != null) {
                    // Only one entry per key is kept; a later entry with the same original key
                    // replaces the earlier one.
                    spSubprojInfoOriginalObjKeyMap.put(spSubprojInfo.getOriginalSubprojectKey(), spSubprojInfo);
                }
            }
        }
        return spSubprojInfoOriginalObjKeyMap;
    }

    @Override
    public List<Integer> getStatusAlreadySpSubprojInfoOriginalObjKeyList(
            Collection<SpSubprojectInfo> spSubprojInfoList)
            throws ServerException {
        List<Integer> statusAlreadySpSubprojInfoOriginalObjKeyList = new ArrayList<Integer>();
        if (spSubprojInfoList != null) {
            for (SpSubprojectInfo spSubprojInfo : spSubprojInfoList) {
                // Keeps only entries that have a positive original key and status 2. The result
                // may contain the same key more than once.
                if (spSubprojInfo != null && spSubprojInfo.getOriginalSubprojectKey() > 0
                        && spSubprojInfo.getStatus() == 2) {
                    statusAlreadySpSubprojInfoOriginalObjKeyList.add(spSubprojInfo.getOriginalSubprojectKey());
                }
            }
        }
        return statusAlreadySpSubprojInfoOriginalObjKeyList;
    }

    @Override
    public boolean isNullSpValue(Number value) {
        if (value == null) {
            return true;
        } else if (value instanceof Integer i) {
            return i.intValue() == -99999;
        } else if (value instanceof Float f) {
            return f.floatValue() == -99999.0F;
        } else if (value instanceof Double d) {
            return d.doubleValue() == -99999.0;
        } else if (value instanceof Long l) {
            return l.longValue() == -99999L;
        }
        return false;
    }

    @Override
    public Integer getSpIntValue(Integer value, Integer defaultValue) {
        if (isNullSpValue(value)) {
            return defaultValue;
        }
        return value.intValue();
    }

    @Override
    public Integer getSpIntValue(Integer value) {
        // The default is the marker itself. For example, null gives -99999 and 5 gives 5, so
        // callers always receive a non-null Integer.
        return getSpIntValue(value, Integer.valueOf(-99999));
    }

    @Override
    public Float getSpFloatValue(Float value, Float defaultValue) {
        if (isNullSpValue(value)) {
            return defaultValue;
        }
        return value.floatValue();
    }

    @Override
    public Float getSpFloatValue(Float value) {
        // The marker is the default, so null comes back as -99999.0F.
        return getSpFloatValue(value, Float.valueOf(-99999.0F));
    }

    @Override
    public Double getSpDoubleValue(Double value, Double defaultValue) {
        if (isNullSpValue(value)) {
            return defaultValue;
        }
        return value.doubleValue();
    }

    @Override
    public Double getSpDoubleValue(Double value) {
        // The marker is the default, so null comes back as -99999.0.
        return getSpDoubleValue(value, Double.valueOf(-99999.0));
    }

    @Override
    public Long getSpLongValue(Long value, Long defaultValue) {
        if (isNullSpValue(value)) {
            return defaultValue;
        }
        return value.longValue();
    }

    @Override
    public Long getSpLongValue(Long value) {
        // The marker is the default, so null comes back as -99999L.
        return getSpLongValue(value, Long.valueOf(-99999L));
    }

    @Override
    public SpWorkingProgressPhaseReportBean makeSpWorkingProgressPhaseReportBean(Company company, User user,
            SpPhaseReport report, SPProjectBase latestFormalSpProjBase, SpWorkingProgressPhaseReportBean previousBean)
            throws ServerException{
        // Any missing input returns this bean with only the report set; callers get a bean, never
        // null.
        SpWorkingProgressPhaseReportBean bean = new SpWorkingProgressPhaseReportBean(report, null, null);
        if (report == null || latestFormalSpProjBase == null) {
            return bean;
        }

        // 取得 SPPhaseReport 相關的 Project
        int projObjKey = report.getProjObjKey();
        int version = report.getCurrentVersion();
        Project spPhaseReportProj = projectIF.getProject(company, projObjKey, Integer.valueOf(version));
        if (spPhaseReportProj == null) {
            return bean;
        }

        // 取得期程起終時間
        CtuDate projBegin = getSpProjRangeStartDate(latestFormalSpProjBase);
        CtuDate projEnd = getSpProjRangeEndDate(latestFormalSpProjBase);
        if (projBegin == null || projEnd == null) {
            return bean;
        }

        // 取得有填報預定工作進度的 Task 資料
        int phaseReportKey = report.getReportKey();
        List<SpWorkingProgress> workProgresses = getAllSpWorkingProgressByReportKey(projObjKey, phaseReportKey);
        Map<Integer, SpWorkingProgress> spWpObjKeyMap = getSpWorkingProgressMapByObjKey(workProgresses);
        // The total row starts with the -99999.0 marker for its plan value. It is filled in below
        // from the S-curve row whose key equals the project key.
        SpWorkingProgress totalSpWp = new SpWorkingProgress(spPhaseReportProj.getProjObjKey(), 0, 0,
                report.getReportKey(), 0, null, null, null, 0, 0,
                -99999.0, "", "", "N");
        bean.setSpWorkingProgressObjKeyMap(spWpObjKeyMap);
        bean.setTotalSpWorkingProgress(totalSpWp);
        List<WorkPackage> workPackages = topicIF.getAllSpecWorkPackage(spPhaseReportProj, user,
                false, false, false, true);
        // 沒有填報資料但需要顯示的 work package，補上空的進度資料
        for (WorkPackage wp : workPackages) {
            // Work packages with no saved progress get a placeholder entry. It is added to both
            // the list and the map so that the planned and actual passes below also cover it.
            if (!spWpObjKeyMap.containsKey(wp.getWorkPackageKey())) {
                SpWorkingProgress fakeSpWp = new SpWorkingProgress(spPhaseReportProj.getProjObjKey(), 0,
                        wp.getWorkPackageKey(),  report.getReportKey(),
                        0, null, null, null, 0, 0,
                        -99999.0, "", "", "N"
                );
                workProgresses.add(fakeSpWp);
                spWpObjKeyMap.put(wp.getWorkPackageKey(), fakeSpWp);
            }
        }

        CtuDate reportBegin = report.getReportBeginAtDay();
        // Empty report bounds fall back to the project range. getReportBeginAtDay and
        // getReportFinishAtDay must not return null here.
        if (reportBegin.isEmpty()) {
            reportBegin = projBegin;
        }
        CtuDate reportFinish = report.getReportFinishAtDay();
        if (reportFinish.isEmpty()) {
            reportFinish = projEnd;
        }
        List<SCurveTaskData> sCurveTaskDatas = ganttIF.getSCurveRawData(company, spPhaseReportProj, reportBegin,
                reportFinish, false, false, true, 0, -1,
                4, 1, 0);
        for (SCurveTaskData scTaskData : sCurveTaskDatas) {
            List<SCurveDateAndValue> scDataList = scTaskData.getPlannedData();

            double plannedProgress = 0.0;
            // Planned progress is the sum of the shown points only. For example, shown values 10
            // and 15 with a hidden 5 give 25.
            for (SCurveDateAndValue sCurveData : scDataList) {
                if (sCurveData.isShow()) {
                    plannedProgress += sCurveData.getValue();
                }
            }

            int objKey = scTaskData.getObjKey();
            // The row keyed by the project itself is the overall total, not a work package.
            if (objKey == spPhaseReportProj.getProjObjKey()) {
                totalSpWp.setPlanProgressValue(plannedProgress);
                continue;
            }

            // S-curve rows with no matching progress entry are ignored.
            if(spWpObjKeyMap.containsKey(objKey)) {
                spWpObjKeyMap.get(objKey).setPlanProgress(plannedProgress);
            }
        }

        // 計算 Actual
        Map<Integer, Double> spWpActualValueObjKeyMap = getSpWorkingProgressActualValueMapByObjKey(workProgresses);
        Map<Integer, Double> spWpActualValueWithWeightObjKeyMap = topicIF.getAllWorkPackageValueWithWeightMapByObjKey(
                spPhaseReportProj, false, spWpActualValueObjKeyMap);
        for (SpWorkingProgress spWp : workProgresses) {
            // Weighted actual values come from topicIF. A key missing from that map sets null.
            spWp.setActualProgressValue(spWpActualValueWithWeightObjKeyMap.get(spWp.getObjKey()));
        }
        totalSpWp.setActualProgressValue(spWpActualValueWithWeightObjKeyMap.get(report.getProjObjKey()));

        if(previousBean == null){
            // With no previous bean, the previous report's bean is built recursively. This walks
            // back report by report, each with its own queries, until getPreviousSpPhaseReport
            // gives null, which ends the chain at the early return. Passing a previous bean stops
            // the walk.
            SpPhaseReport previousSpPhaseReport = getPreviousSpPhaseReport(latestFormalSpProjBase, report);
            previousBean = makeSpWorkingProgressPhaseReportBean(company, user, previousSpPhaseReport, latestFormalSpProjBase, null);
        }
        // This must run after both planned and actual values are set, since the recalculation
        // reads them.
        bean.recalculateWith(previousBean);

        return bean;
    }

    @Override
    public SpManpowerRequirementChangePhaseReportBean makeSpManpowerRequirementChangePhaseReportBean(
            Company company, SpPhaseReport spPhaseReport, SPProjectBase latestFormalSpProjBase) throws ServerException {
        SpManpowerRequirementChangePhaseReportBean bean =
                new SpManpowerRequirementChangePhaseReportBean(spPhaseReport, 0.0, 0.0, 0.0, 0.0);

        // A report not yet stored, or any missing input, yields the all-zero bean.
        if (spPhaseReport == null || !spPhaseReport.isStoredInDb() || latestFormalSpProjBase == null) {
            return bean;
        }

        Project spPhaseReportProj = projectIF.getProject(company, spPhaseReport.getProjObjKey(),
                Integer.valueOf(spPhaseReport.getCurrentVersion()));
        if (spPhaseReportProj == null) {
            return bean;
        }

        CtuDate start = getSpProjRangeStartDate(latestFormalSpProjBase);
        CtuDate end = getSpProjRangeEndDate(latestFormalSpProjBase);
        if ((start == null) || (end == null)) {
            return bean;
        }

        // Requirements are read for the report's version without archived rows. The changes come
        // from the report and the latest formal base.
        List<SpManpowerRequirement> manpower =
                getAllSpManpowerRequirementByProjKey(spPhaseReportProj.getProjObjKey(),
                        spPhaseReport.getCurrentVersion(), false);
        List<SpManpowerRequirementChange> changedManpower =
                getActiveSpManpowerRequirementChangeList(latestFormalSpProjBase, spPhaseReport);

        bean.recalculate(manpower, changedManpower);

        return bean;
    }

    @Override
    public SpSubprojectInfoPhaseReportBean makeSpSubprojInfoPhaseReportBean(Company company, SpPhaseReport spPhaseReport,
                                                                            List<SpSubprojectInfo> spSubprojInfoList, SPProjectBase latestFormalSpProjBase,
                                                                            SpSubprojectInfoPhaseReportBean previousSpSubprojInfoPhaseReportBean) throws ServerException {
        SpSubprojectInfoPhaseReportBean spSubprojInfoPhaseReportBean = new SpSubprojectInfoPhaseReportBean(spPhaseReport, null);
        Project spPhaseReportProj = null;
        CtuDate projRangeBeginDate = null;
        CtuDate projRangeEndDate = null;

        // The assignments inside this condition run in order and short-circuit. The project is
        // looked up only when the report and base exist, and each range date only after the
        // earlier steps succeeded. The two dates serve only as this guard.
        if (spPhaseReport == null || latestFormalSpProjBase == null ||
                (spPhaseReportProj = projectIF.getProject(company, spPhaseReport.getProjObjKey(),
                        Integer.valueOf(spPhaseReport.getCurrentVersion()))) == null
                || (projRangeBeginDate = getSpProjRangeStartDate(latestFormalSpProjBase)) == null
                || (projRangeEndDate = getSpProjRangeEndDate(latestFormalSpProjBase)) == null) {
            return spSubprojInfoPhaseReportBean;
        }

        // The total row uses the -99999.0 marker for its numeric values until recalculate fills
        // them.
        SpSubprojectInfo totalSpSubprojectInfo = new SpSubprojectInfo(
                spPhaseReportProj.getProjObjKey(), 0,  spPhaseReport.getReportKey(), 0, null, null, null,
                "", "", 0, 0, "", "",
                -99999.0, -99999.0, -99999.0,
                -99999.0,
                "", 0, 0, 0, "N");
        spSubprojInfoPhaseReportBean.setTotalSpSubprojInfo(totalSpSubprojectInfo);

        // Only null triggers loading the report's non-archived subprojects; an empty list is used
        // as given.
        if (spSubprojInfoList == null) {
            spSubprojInfoList = getAllSpSubprojInfoByReportKey(spPhaseReportProj.getProjObjKey(),
                    spPhaseReport.getReportKey(), false);
        }

        spSubprojInfoPhaseReportBean.recalculate(spSubprojInfoList, previousSpSubprojInfoPhaseReportBean);

        return spSubprojInfoPhaseReportBean;
    }

    @Override
    public List<SpBudgetAccumulation> getAllSpBudgetAccumulationByProjKey(int projObjKey, int version, String accumulationType)
            throws ServerException {
        List<SpBudgetAccumulation> result = new ArrayList<SpBudgetAccumulation>();
        Connection conn = null;
        try {
            conn = tmDB.getConnection();
            conn.setAutoCommit(true);
            result = spProjDao.loadSpBudgetAccumulationsByProjKey(conn, projObjKey, version, accumulationType);
        } catch (Exception e) {
            _cat.warn("Get All Sp SpBudget Accumulation By ProjKey failed! ", e);
            throw new ServerException(e);
        } finally {
            dbUtil.closeQuietly(conn);
        }
        return result;
    }

    @Override
    public List<SpBudgetAccumulation> getAllSpBudgetAccumulationByReportKey(Connection conn, int projObjKey, String accumulationType, int reportKey)
            throws ServerException {
        List<SpBudgetAccumulation> result = new ArrayList<SpBudgetAccumulation>();
        // A non-positive key or a null type returns an empty list without touching the database.
        if (projObjKey <= 0 || accumulationType == null || reportKey <= 0) {
            return result;
        }

        // A caller-supplied connection belongs to the caller: it is not opened, its autocommit is
        // left as it is, and it is not closed here. With null, this method opens and closes its
        // own connection.
        boolean isInBatchMode = conn != null;
        try {
            if (!isInBatchMode) {
                conn = tmDB.getConnection();
                conn.setAutoCommit(true);
            }
            result = spProjDao.loadSpBudgetAccumulationsByReportKey(conn, projObjKey, accumulationType, reportKey);
        } catch (Exception e) {
            _cat.warn("Get All Sp SpBudget Accumulation By ReportKey failed! ", e);
            throw new ServerException(e);
        } finally {
            if (!isInBatchMode) {
                dbUtil.closeQuietly(conn);
            }
        }
        return result;
    }

    /**
 * Read-side service for SP budget accumulations, settlements and report attributes. Every DAO
 * failure is logged at warn and rethrown wrapped in ServerException, except in the two key-list
 * lookups, which drop failed keys.
 */

    @Override
    public List<SpBudgetAccumulation> getAllSpBudgetAccumulationByReportKey(Connection conn, int projObjKey, int reportKey) throws ServerException {
		List<SpBudgetAccumulation> result = new ArrayList<>();

		// A caller-supplied connection belongs to the caller. Its auto-commit setting is left
		// alone and it is not closed here, so these reads join whatever transaction it has open.
		// With null, a private connection is opened and always closed in finally.
		boolean isInBatchMode = (conn != null);
		try {
			if (!isInBatchMode) {
				conn = tmDB.getConnection();
				// Private connections run in auto-commit, so each DAO statement stands alone and
				// nothing is left pending when the connection is closed.
				conn.setAutoCommit(true);
			}
			result = spProjDao.loadSpBudgetAccumulationsByReportKey(conn, projObjKey, reportKey);
		} catch (Exception e) {
			_cat.warn("Get All Sp SpBudget Accumulation By ReportKey failed! ", e);
			throw new ServerException(e);
		} finally {
			if (!isInBatchMode) {
				dbUtil.closeQuietly(conn);
			}
		}
		return result;
	}

	@Override
	public List<SpBudgetAccumulation> getAllSpBudgetAccumulationByParentKey(int projObjKey, String accumulationType, int reportKey, int parentObjKey) throws ServerException {
		List<SpBudgetAccumulation> result = new ArrayList<>();

		Connection conn = null;
		try {
            conn = tmDB.getConnection();
            conn.setAutoCommit(true);

			result = spProjDao.loadSpBudgetAccumulationsByParentKey(conn, projObjKey, accumulationType, reportKey, parentObjKey);
		} catch (Exception e) {
			_cat.warn("Get All Sp SpBudget Accumulation By ParentKey failed! ", e);
			throw new ServerException(e);
		} finally {
			dbUtil.closeQuietly(conn);
		}
		return result;
	}

	@Override
	public SpBudgetAccumulation getSpBudgetAccumulation(int budgetAccumulationKey) throws ServerException {
		Connection conn = null;
		try {
            conn = tmDB.getConnection();
            conn.setAutoCommit(true);

            return spProjDao.loadSpBudgetAccumulation(conn, budgetAccumulationKey);
		} catch (Exception e) {
			_cat.warn("Get Sp Budget Accumulation failed! ", e);
			throw new ServerException(e);
		} finally {
			dbUtil.closeQuietly(conn);
		}
	}

	@Override
	public SpBudgetAccumulation getSpBudgetAccumulationByObjKey(int projObjKey, String accumulationType, int reportKey, int objKey) throws ServerException {
		Connection conn = null;
		try {
            conn = tmDB.getConnection();
            conn.setAutoCommit(true);

            return spProjDao.loadSpBudgetAccumulationByObjKey(conn, projObjKey, accumulationType, reportKey, objKey);
		} catch (Exception e) {
			_cat.warn("Get Sp Budget Accumulation By ObjKey failed! ", e);
			throw new ServerException(e);
		} finally {
			dbUtil.closeQuietly(conn);
		}
	}

	@Override
	public SpBudgetAccumulation getSpBudgetAccumulationByParentAndObjKey(int projObjKey, String accumulationType, int reportKey, int parentObjKey, int objKey) throws ServerException {
		Connection conn = null;
		try {
            conn = tmDB.getConnection();
            conn.setAutoCommit(true);

            return spProjDao.loadSpBudgetAccumulationByParentAndObjKey(conn, projObjKey, accumulationType, reportKey, parentObjKey, objKey);
		} catch (Exception e) {
			_cat.warn("Get Sp Budget Accumulation By Parent And ObjKey failed! ", e);
			throw new ServerException(e);
		} finally {
			dbUtil.closeQuietly(conn);
		}
	}

	@Override
	public List<SpBudgetAccumulation> getSpBudgetAccumulationsByAccumulationKeyList(List<String> accumulationKeyList) {
		List<SpBudgetAccumulation> result = new ArrayList<>();

		// A null list yields an empty result. Keys that fail to parse, or whose lookup throws, are
		// skipped silently, so the result can be shorter than the input. Surviving entries keep
		// input order.
		if (accumulationKeyList != null) {
			for (String accumulationKey : accumulationKeyList) {
				try {
					SpBudgetAccumulation spBa = getSpBudgetAccumulation(Integer.parseInt(accumulationKey));
					result.add(spBa);
				} catch (Exception e) {
				}
			}
		}

		return result;
	}

    @Override
	public Map<Integer, SpBudgetAccumulation> getSingleSpBudgetAccumulationMapByObjKey(Collection<SpBudgetAccumulation> spBaList) {
		// On a duplicate objKey the later element replaces the earlier one. Use the multi-value
		// variant when several rows share a key.
		Map<Integer, SpBudgetAccumulation> spBaObjKeyMap = new HashMap<>();

		if (spBaList != null) {
			for (SpBudgetAccumulation spBa : spBaList) {
				if (spBa != null) {
					spBaObjKeyMap.put(spBa.getObjKey(), spBa);
				}
			}
		}

		return spBaObjKeyMap;
	}

    @Override
	public MultiValueMap getMultipleSpBudgetAccumulationMapByObjKey(Collection<SpBudgetAccumulation> spBaList) {
		// Every element is kept under its key, in iteration order. Null elements are skipped, and
		// a null collection gives an empty map.
		MultiValueMap spBaObjKeyMap = new MultiValueMap();

		if (spBaList != null) {
			for (SpBudgetAccumulation spBa : spBaList) {
				if (spBa != null) {
					spBaObjKeyMap.put(spBa.getObjKey(), spBa);
				}
			}
		}

		return spBaObjKeyMap;
	}

	@Override
	public MultiValueMap getSpBudgetAccumulationMapByParentKey(Collection<SpBudgetAccumulation> spBaList) {
		MultiValueMap spBaParentKeyMap = new MultiValueMap();

		if (spBaList != null) {
			for (SpBudgetAccumulation spBa : spBaList) {
				if (spBa != null) {
					spBaParentKeyMap.put(spBa.getParentObjKey(), spBa);
				}
			}
		}

		return spBaParentKeyMap;
	}

	@Override
	public List<SpBudgetSettlement> getAllSpBudgetSettlementByReportKey(Connection conn, int projObjKey, int reportKey, boolean isShowArchived) throws ServerException {
		List<SpBudgetSettlement> result = new ArrayList<>();
		// If either key is non-positive, an empty list is returned without opening a connection.
		if (projObjKey > 0 && reportKey > 0) {
			boolean isInBatchMode = (conn != null);
			try {
				if (!isInBatchMode) {
					conn = tmDB.getConnection();
					conn.setAutoCommit(true);
				}

				if (!isShowArchived) {
					result = spProjDao.loadSpBudgetSettlementsByReportKey(conn, projObjKey, reportKey);
				} else {
					// The archived path goes through the extra-where finder. Only integers are
					// formatted into the clause, via %d.
					String extraWhere = String.format(" sbs.report_key = %d", reportKey);
					result = spProjDao.findSpBudgetSettlementsByExtraWhere(conn, projObjKey, new Literal(extraWhere));
				}
			} catch (Exception e) {
				_cat.warn("Get All Sp SpBudget Settlement By ReportKey failed! ", e);
				throw new ServerException(e);
			} finally {
				if (!isInBatchMode) {
					dbUtil.closeQuietly(conn);
				}
			}
		}
		return result;
	}

	@Override
	public List<SpBudgetSettlement> getAllSpBudgetSettlementByParentKey(int projObjKey, int reportKey, int parentObjKey, boolean isShowArchived) throws ServerException {
		List<SpBudgetSettlement> result = new ArrayList<>();

		Connection conn = null;
		try {
			conn = tmDB.getConnection();
			conn.setAutoCommit(true);

			if (!isShowArchived) {
				result = spProjDao.loadSpBudgetSettlementsByParentKey(conn, projObjKey, reportKey, parentObjKey);
			} else {
				// As above, only the two integer keys are formatted into the clause.
				String extraWhere = String.format(" sbs.report_key = %d AND sbs.parent_obj_key = %d", reportKey, parentObjKey);
				result = spProjDao.findSpBudgetSettlementsByExtraWhere(conn, projObjKey, new Literal(extraWhere));
			}
		} catch (Exception e) {
			_cat.warn("Get All Sp SpBudget Settlement By ParentKey failed! ", e);
			throw new ServerException(e);
		} finally {
			dbUtil.closeQuietly(conn);
		}
		return result;
	}

    @Override
	public SpBudgetSettlement getSpBudgetSettlement(int budgetSettlementKey) throws ServerException {
		Connection conn = null;
		try {
            conn = tmDB.getConnection();
            conn.setAutoCommit(true);

            return spProjDao.loadSpBudgetSettlement(conn, budgetSettlementKey);
		} catch (Exception e) {
			_cat.warn("Get Sp Budget Settlement failed! ", e);
			throw new ServerException(e);
		} finally {
			dbUtil.closeQuietly(conn);
		}
	}

    @Override
	public List<SpBudgetSettlement> getSpBudgetSettlementsBySettlementKeyList(List<String> settlementKeyList, boolean isShowArchived) {
		List<SpBudgetSettlement> result = new ArrayList<>();

		if (settlementKeyList != null) {
			for (String settlementKey : settlementKeyList) {
				try {
					SpBudgetSettlement spBs = getSpBudgetSettlement(Integer.parseInt(settlementKey));
					// Archived settlements are dropped unless isShowArchived is set. With
					// isShowArchived false, a null lookup result throws here and the catch skips
					// it. With it true, the result is added as returned.
					if (!isShowArchived && spBs.isArchived()) {
					    continue;
                    }
					result.add(spBs);
				} catch (Exception e) {
				}
			}
		}

		return result;
	}

    @Override
	public MultiValueMap getSpBudgetSettlementMapByType(Collection<SpBudgetSettlement> spBsList) {
		MultiValueMap spBsTypeMap = new MultiValueMap();

		if (spBsList != null) {
			for (SpBudgetSettlement spBs : spBsList) {
				if (spBs != null) {
					spBsTypeMap.put(spBs.getSettlementType(), spBs);
				}
			}
		}

		return spBsTypeMap;
	}

    @Override
	public SpReportAdditionalAttr getSpReportAdditionalAttr(int reportAttrKey) throws ServerException {
		Connection conn = null;
		try {
            conn = tmDB.getConnection();
            conn.setAutoCommit(true);

            return spProjDao.loadSpReportAdditionalAttr(conn, reportAttrKey);
		} catch (Exception e) {
			_cat.warn("Get Sp Report Additional Attr failed! ", e);
			throw new ServerException(e);
		} finally {
			dbUtil.closeQuietly(conn);
		}
	}

    @Override
	public SpReportAdditionalAttr getSpReportAdditionalAttrBySpReportCategory(int projObjKey, int spReportCategory) throws ServerException {
		// If either key is non-positive, null is returned without a query.
		if (projObjKey > 0 && spReportCategory > 0) {
			Connection conn = null;
			try {
				conn = tmDB.getConnection();
				conn.setAutoCommit(true);

                return spProjDao.loadSpReportAdditionalAttrByReportCategory(conn, projObjKey, spReportCategory);
			} catch (Exception e) {
				_cat.warn("Get Sp Report Additional Attr By SpReportCategory failed! ", e);
				throw new ServerException(e);
			} finally {
				dbUtil.closeQuietly(conn);
			}
		}

		return null;
	}

    @Override
	public SpReportAdditionalAttr getSpReportAdditionalAttrByReportKey(int projObjKey, int spReportCategory, int reportKey) throws ServerException {
		Connection conn = null;
		try {
            conn = tmDB.getConnection();
            conn.setAutoCommit(true);

            return spProjDao.loadSpReportAdditionalAttrByReportKey(conn, projObjKey, spReportCategory, reportKey);
        } catch (Exception e) {
			_cat.warn("Get Sp Report Additional Attr By ReportKey failed! ", e);
			throw new ServerException(e);
		} finally {
			dbUtil.closeQuietly(conn);
		}
	}

	@Override
	public int getSpReportCategoryBySpValuateType(int spValuateType) {
		// Valuate types 1, 2 and 3 map to report categories 2, 3 and 4. Any other type gives -1.
		switch (spValuateType) {
			case 1:
				return 2;
			case 2:
				return 3;
			case 3:
				return 4;
		}

		return -1;
	}

	@Override
	public String getSpAccumulationTypeBySpReportCategory(int spReportCategory) {
		// Category 2 is accumulation type "O", and categories 3, 4 and 5 are "I". Anything else
		// gives null.
		switch (spReportCategory) {
			case 2:
				return "O";
			case 3:
			case 4:
			case 5:
				return "I";
		}

		return null;
	}

	@Override
	public void validateSpValuateTypeAndSpReportCategory(int spValuateType, int spReportCategory) throws InvalidParameterServerException {
		boolean isMatch = false;
		// Valuate type 1 accepts category 5 as well as 2, although
		// getSpReportCategoryBySpValuateType only returns 2 for it. An unknown valuate type always
		// fails.
		if (spValuateType == 1) {
			if (spReportCategory == 2
					|| spReportCategory == 5) {
				isMatch = true;
			}
		} else if (spValuateType == 2) {
			if (spReportCategory == 3) {
				isMatch = true;
			}
		} else if (spValuateType == 3) {
			if (spReportCategory == 4) {
				isMatch = true;
			}
		}

		if (!isMatch) {
			throw new InvalidParameterServerException("spValuateType: " + spValuateType + ", spReportCategory: " + spReportCategory);
		}
	}

	@Override
	public SpBudgetAccumulation makeSpBudgetAccumulationListSum(List<SpBudgetAccumulation> spBaList) {
		// Each sum stays null until isNullSpValue first lets a value through. So a field that
		// never has a value reaches getSpLongValue as null rather than 0. Example: plan gov values
		// 5, an empty value and 7 sum to 12.
		Long planGovFund = null;
		Long planOwnedFund = null;
		Long frozenPlanGovFund = null;
		Long frozenPlanOwnedFund = null;
		Long actualGovFund = null;
		Long actualOwnedFund = null;
		Long previousActualGovFund = null;
		Long previousActualOwnedFund = null;
		long actualGovFundUntilTotal = 0L;

		if (spBaList != null) {
			// Elements must be non-null, because a null element throws here.
			for (SpBudgetAccumulation spBa : spBaList) {
				if (!isNullSpValue(spBa.getPlanGovFund())) {
					planGovFund = CtuUtil.countLongAdd(planGovFund, spBa.getPlanGovFund());
				}
				if (!isNullSpValue(spBa.getPlanOwnedFund())) {
					planOwnedFund = CtuUtil.countLongAdd(planOwnedFund, spBa.getPlanOwnedFund());
				}
				if (!isNullSpValue(spBa.getFrozenPlanGovFund())) {
					frozenPlanGovFund = CtuUtil.countLongAdd(frozenPlanGovFund, spBa.getFrozenPlanGovFund());
				}
				if (!isNullSpValue(spBa.getFrozenPlanOwnedFund())) {
					frozenPlanOwnedFund = CtuUtil.countLongAdd(frozenPlanOwnedFund, spBa.getFrozenPlanOwnedFund());
				}
				if (!isNullSpValue(spBa.getActualGovFund())) {
					actualGovFund = CtuUtil.countLongAdd(actualGovFund, spBa.getActualGovFund());
				}
				if (!isNullSpValue(spBa.getActualOwnedFund())) {
					actualOwnedFund = CtuUtil.countLongAdd(actualOwnedFund, spBa.getActualOwnedFund());
				}
				if (!isNullSpValue(spBa.getPreviousActualGovFund())) {
					previousActualGovFund = CtuUtil.countLongAdd(previousActualGovFund, spBa.getPreviousActualGovFund());
				}
				if (!isNullSpValue(spBa.getPreviousActualOwnedFund())) {
					previousActualOwnedFund = CtuUtil.countLongAdd(previousActualOwnedFund, spBa.getPreviousActualOwnedFund());
				}
                // Unlike the other fields, this total is not filtered by isNullSpValue and starts
                // at 0, so every element adds to it.
                actualGovFundUntilTotal = CtuUtil.countLongAdd(actualGovFundUntilTotal, spBa.getActualGovFundUntil());
            }
		}

		// The sum is a detached row: its keys are -1 and its names null. Callers that need an
		// objKey or type must set them, as the grouping method does.
		SpBudgetAccumulation result = new SpBudgetAccumulation(-1, -1, null, -1, -1, -1, -1, null, null, null,
				getSpLongValue(planGovFund), getSpLongValue(planOwnedFund),
				getSpLongValue(frozenPlanGovFund), getSpLongValue(frozenPlanOwnedFund),
				getSpLongValue(actualGovFund), getSpLongValue(actualOwnedFund),
                getSpLongValue(previousActualGovFund), getSpLongValue(previousActualOwnedFund),
				"", "N");
		result.setActualGovFundUntilTotal(actualGovFundUntilTotal);
		return result;
	}

	@Override
	public List<SpBudgetAccumulation> makeGroupedSpBudgetAccumulationSuborderAggregated(List<SpBudgetAccumulation> spBaList, int parentObjKey) throws ServerException {
		List<SpBudgetAccumulation> result = new ArrayList<>();

		// Rows are grouped by objKey across all parents. Each output row therefore sums that
		// objKey over every parent, not only parentObjKey.
		MultiValueMap allSpBaObjKeyMap = getMultipleSpBudgetAccumulationMapByObjKey(spBaList);

		// Output follows the order array. Order keys with no rows are left out, and rows whose
		// objKey is not in the array are dropped.
		for (int orderKey : AppConstants.SP_BUDGET_ACCUMULATION_ORDER_ARRAY) {
			// This cast relies on MultiValueMap's default ArrayList value collections.
			List<SpBudgetAccumulation> childSpBaList = (List<SpBudgetAccumulation>) allSpBaObjKeyMap.get(orderKey);
			if (childSpBaList != null) {
				SpBudgetAccumulation childAggregatedSpBa = makeSpBudgetAccumulationListSum(childSpBaList);
				childAggregatedSpBa.setObjKey(orderKey);
				childAggregatedSpBa.setAccumulationType("O");

				// 取第一个属于 parentObjKey 的子项的 note
				for (SpBudgetAccumulation childSpBa : childSpBaList) {
					if (childSpBa.getParentObjKey() == parentObjKey) {
						// If no row has this parent, the note keeps the value set by
						// makeSpBudgetAccumulationListSum.
						childAggregatedSpBa.setNote(childSpBa.getNote());
						break;
					}
				}

				result.add(childAggregatedSpBa);
			}
		}

		return result;
	}

	@Override
	public SpBudgetAccumulation makeSpBudgetAccumulationOrderListSuborderSum(List<SpBudgetAccumulation> spBaList) {
		List<SpBudgetAccumulation> subSpBaList = new ArrayList<>();

		if (spBaList != null) {
			for (SpBudgetAccumulation spBa : spBaList) {
				// Only "O" rows whose objKey is in the order array are summed. -13 and the two
				// subtotal keys are excluded. Those two keys are exactly what
				// makeSpBudgetAccumulationOrderListSubtotalSum takes, so the two sums never share
				// a row.
				if (!"O".equals(spBa.getAccumulationType())
						|| spBa.getObjKey() == -13
                        || spBa.getObjKey() == 10000000
                        || spBa.getObjKey() == 20000000) {
					continue;
				}

				int orderIndex = AppUtil.indexOfArray(AppConstants.SP_BUDGET_ACCUMULATION_ORDER_ARRAY, spBa.getObjKey());
				if (orderIndex == -1) {
					continue;
				}

				subSpBaList.add(spBa);
			}
		}

		return makeSpBudgetAccumulationListSum(subSpBaList);
	}

	@Override
	public SpBudgetAccumulation makeSpBudgetAccumulationOrderListSubtotalSum(List<SpBudgetAccumulation> spBaList) {
		List<SpBudgetAccumulation> subSpBaList = new ArrayList<>();

		if (spBaList != null) {
			for (SpBudgetAccumulation spBa : spBaList) {
				if (!"O".equals(spBa.getAccumulationType())
                        || spBa.getObjKey() == -13) {
					continue;
				}
                // Only the two subtotal rows are summed, and every other "O" row is ignored.
                if (spBa.getObjKey() == 10000000
                        || spBa.getObjKey() == 20000000) {
					subSpBaList.add(spBa);
                }
			}
		}

		return makeSpBudgetAccumulationListSum(subSpBaList);
	}

	@Override
	public SpBudgetAccumulation makeRootSpBudgetAccumulationAggregated(int projObjKey, int reportKey, String accumulationType) throws ServerException {
		// For "O", the root is the sum of the subtotal rows across the whole report. For "I", it
		// is the stored row with objKey 0. Any other type gives null.
		if ("O".equals(accumulationType)) {
			List<SpBudgetAccumulation> allSpBa = getAllSpBudgetAccumulationByReportKey(null, projObjKey, accumulationType, reportKey);
			return makeSpBudgetAccumulationOrderListSubtotalSum(allSpBa);
		} else if ("I".equals(accumulationType)) {
			return getSpBudgetAccumulationByObjKey(projObjKey, accumulationType, reportKey, 0);
		}

		return null;
	}

	@Override
	public boolean isSpBudgetAccumulationEquals(SpBudgetAccumulation spBa1, SpBudgetAccumulation spBa2) {
		// Two nulls count as equal, and exactly one null as unequal. Only the eight fund fields
		// are compared; keys, type and note are ignored.
		if ((spBa1 != null) ^ (spBa2 != null)) {
			return false;
		}
		if (spBa1 != null && spBa2 != null) {
			if (spBa1.getPlanGovFund() != spBa2.getPlanGovFund() || spBa1.getPlanOwnedFund() != spBa2.getPlanOwnedFund()) {
				return false;
			}
			if (spBa1.getFrozenPlanGovFund() != spBa2.getFrozenPlanGovFund() || spBa1.getFrozenPlanOwnedFund() != spBa2.getFrozenPlanOwnedFund()) {
				return false;
			}
			if (spBa1.getActualGovFund() != spBa2.getActualGovFund() || spBa1.getActualOwnedFund() != spBa2.getActualOwnedFund()) {
				return false;
			}
			if (spBa1.getPreviousActualGovFund() != spBa2.getPreviousActualGovFund() || spBa1.getPreviousActualOwnedFund() != spBa2.getPreviousActualOwnedFund()) {
				return false;
			}
		}

		return true;
	}

	@Override
	public SpBudgetSettlement makeSpBudgetSettlementListSum(List<SpBudgetSettlement> spBsList) {
		// Sums use the same rule as the accumulation sum: each stays null until a value passes
		// isNullSpValue. The returned row has -1 keys.
		Long planFund = null;
		Long actualFund = null;
		Long previousActualFund = null;

		if (spBsList != null) {
			for (SpBudgetSettlement spBs : spBsList) {
				if (!isNullSpValue(spBs.getPlanFund())) {
					planFund = CtuUtil.countLongAdd(planFund, spBs.getPlanFund());
				}
				if (!isNullSpValue(spBs.getActualFund())) {
					actualFund = CtuUtil.countLongAdd(actualFund, spBs.getActualFund());
				}
				if (!isNullSpValue(spBs.getPreviousActualFund())) {
					previousActualFund = CtuUtil.countLongAdd(previousActualFund, spBs.getPreviousActualFund());
				}
			}
		}

		return new SpBudgetSettlement(-1, -1, -1, -1, -1, null, null, null, null, null,
				getSpLongValue(planFund), getSpLongValue(actualFund), getSpLongValue(previousActualFund), -1, null);
	}

    /**
 * Service for the additional attributes and budget accumulations of SP reports. Each write method
 * runs its DAO calls in one transaction on its own connection from tmDB, unless a connection is
 * passed in.
 */

	@Override
	public void validateSpReportAdditionalAttr(User user, FormSetting fs) throws ValidationException {
		CtuResourceBundle rb = user.getResourceBundle();
		ValidationException ve = new ValidationException();

		if (fs.containsKey("updateRangeBetween")) {
			if (fs.containsKey("range_between0") || fs.containsKey("range_between1")) {
				if (!BasicValidation.validateDateOrder(fs, "range_between1", rb.getString("wm.label.sp_report_range_between"),
						"range_between0", rb.getString("wm.label.sp_report_range_between"),
						rb.getString("wm.label.sp_report_range_between"), false, ve)) {
					fs.markLabel("range_between");
				}
			}
		}

		BasicValidation.validateLong(fs, "accumulation_contract_fund",
				rb.getString("wm.label.sp_report_accumulation_contract_fund"), false, true, ve);

		if (ve.hasMessage()) {
			throw ve;
		}
	}

	@Override
	public int updateSpReportAdditionalAttr(User user, int projObjKey, int spReportCategory, int reportKey,
			FormSetting fs) throws ServerException {
		// If the form carries none of the editable attributes, nothing is written and -1 is
		// returned instead of a key.
		if (!fs.containsKey("range_between0") && !fs.containsKey("range_between1")
				&& !fs.containsKey("accumulation_contract_fund") && !fs.containsKey("note")
				&& !fs.containsKey("is_ignored_flag")) {
			return -1;
		}

		// An existing record is looked up before the transaction starts. It decides between create
		// and update, and it supplies the fallback for every field the form leaves out.
		SpReportAdditionalAttr oldSpRaa = getSpReportAdditionalAttrByReportKey(projObjKey, spReportCategory, reportKey);
		// A new key is generated outside the transaction, so it is used up even if the insert
		// later rolls back.
		int resultKey = oldSpRaa != null ? oldSpRaa.getReportAttrKey() : genSpKey(null);

		Connection conn = null;
		try {
			conn = tmDB.getConnection();
			conn.setAutoCommit(false);

			// Fields missing from the form keep their stored value, so a partial form changes only
			// what it contains. With no stored record, the dates default to 0.
			int rangeBetween0 = fs.getCtuDateValue("range_between0", 0,
					oldSpRaa != null ? oldSpRaa.getRangeBetween0() : 0);
			int rangeBetween1 = fs.getCtuDateValue("range_between1", 0,
					oldSpRaa != null ? oldSpRaa.getRangeBetween1() : 0);

			// -99999L is the empty marker for amounts here and in the budget accumulation methods.
			long accumulationContractFund = fs.getLong("accumulation_contract_fund", -99999L,
					oldSpRaa != null ? oldSpRaa.getAccumulationContractFund() : -99999L);
			String note = fs.getValue("note", oldSpRaa != null ? oldSpRaa.getNote() : "");
			// Only the exact value "Y" counts as ignored. Any other submitted value is stored as
			// "N".
			boolean isIgnored = fs.getValue("is_ignored_flag", oldSpRaa != null ? oldSpRaa.getIsIgnoredFlag() : "N")
					.equals("Y");

			if (oldSpRaa == null) {
				spProjDao.createSpReportAdditionalAttr(conn, projObjKey, resultKey, spReportCategory, reportKey,
						user.getUserKey(), rangeBetween0, rangeBetween1, accumulationContractFund, note,
						isIgnored ? "Y" : "N");

			} else {
				spProjDao.updateSpReportAdditionalAttr(conn, projObjKey, spReportCategory, reportKey, rangeBetween0,
						rangeBetween1, accumulationContractFund, note, isIgnored ? "Y" : "N");

			}

			conn.commit();
		} catch (Exception e) {
			dbUtil.rollbackQuietly(conn);

			_cat.warn("Update Sp Report Additional Attr failed!", e);

			throw new ServerException(e);

		} finally {
			dbUtil.closeQuietly(conn);
		}

		return resultKey;
	}

	@Override
	public List<FormSetting> separateBatchUpdateSpBudgetAccumulationFormSetting(User user, FormSetting fs)
			throws ValidationException, ServerException {
		List<FormSetting> allFsList = new ArrayList<>();

		CtuResourceBundle rb = user.getResourceBundle();
		ValidationException ve = new ValidationException();

		// selectedKey is a comma-separated list. Each key's fields arrive in the same form with a
		// "_<key>" suffix. For example, plan_gov_fund_12 is copied into the child form for key 12
		// as plan_gov_fund.
		List<String> selectedKeyList = CtuUtil.makeTokens(fs.getValue("selectedKey"), ",");

		for (String selectedKeyStr : selectedKeyList) {
			int selectedKey = -1;

			// A key that does not parse stays -1 and is skipped, as is a literal "-1".
			try {
				selectedKey = Integer.parseInt(selectedKeyStr);
			} catch (Exception e) {
			}

			if (selectedKey == -1) {
				continue;
			}

			String batchAttrSuffix = String.format("_%s", selectedKey);

			FormSetting childFs = new FormSetting();
			childFs.put("selectedKey", String.valueOf(selectedKey));

			TMServerUtil.separateBatchFormSettingValue(fs, "plan_gov_fund", batchAttrSuffix, childFs);
			// Validation reads the suffixed field in the parent form, not the copy in the child
			// form.
			BasicValidation.validateLong(fs, "plan_gov_fund" + batchAttrSuffix,
					rb.getString("wm.label.sp_ba_gov_fund"), false, true, ve);

			TMServerUtil.separateBatchFormSettingValue(fs, "plan_owned_fund", batchAttrSuffix, childFs);
			BasicValidation.validateLong(fs, "plan_owned_fund" + batchAttrSuffix,
					rb.getString("wm.label.sp_ba_owned_fund"), false, true, ve);

			TMServerUtil.separateBatchFormSettingValue(fs, "frozen_plan_gov_fund", batchAttrSuffix, childFs);
			BasicValidation.validateLong(fs, "frozen_plan_gov_fund" + batchAttrSuffix,
					rb.getString("wm.label.sp_ba_gov_fund"), false, true, ve);

			TMServerUtil.separateBatchFormSettingValue(fs, "frozen_plan_owned_fund", batchAttrSuffix, childFs);
			BasicValidation.validateLong(fs, "frozen_plan_owned_fund" + batchAttrSuffix,
					rb.getString("wm.label.sp_ba_owned_fund"), false, true, ve);

			TMServerUtil.separateBatchFormSettingValue(fs, "actual_gov_fund", batchAttrSuffix, childFs);
			BasicValidation.validateLong(fs, "actual_gov_fund" + batchAttrSuffix,
					rb.getString("wm.label.sp_ba_gov_fund"), false, true, ve);

			TMServerUtil.separateBatchFormSettingValue(fs, "actual_owned_fund", batchAttrSuffix, childFs);
			BasicValidation.validateLong(fs, "actual_owned_fund" + batchAttrSuffix,
					rb.getString("wm.label.sp_ba_owned_fund"), false, true, ve);

			TMServerUtil.separateBatchFormSettingValue(fs, "previous_actual_gov_fund", batchAttrSuffix, childFs);
			BasicValidation.validateLong(fs, "previous_actual_gov_fund" + batchAttrSuffix,
					rb.getString("wm.label.sp_ba_gov_fund"), false, true, ve);

			TMServerUtil.separateBatchFormSettingValue(fs, "previous_actual_owned_fund", batchAttrSuffix, childFs);
			BasicValidation.validateLong(fs, "previous_actual_owned_fund" + batchAttrSuffix,
					rb.getString("wm.label.sp_ba_owned_fund"), false, true, ve);
			
			TMServerUtil.separateBatchFormSettingValue(fs, "note", batchAttrSuffix, childFs);
			
			// The exception is shared across keys and is thrown after the first key with an error.
			// No child forms are returned in that case.
			if (ve.hasMessage()) {
				throw ve;
			}

			allFsList.add(childFs);
		}

		return allFsList;
	}

	@Override
	public Collection<Integer> batchUpdateSpBudgetAccumulation(Company company, User user, Project project,
			SPProjectBase latestFormalSpProjBase, String accumulationType, int reportKey, int parentObjKey,
			List<FormSetting> allFsList) throws ServerException {
		List<Integer> resultKeyList = new ArrayList<>();

		// A null list means nothing to update, and an empty key list is returned.
		if (allFsList == null) {
			return resultKeyList;
		}

		int projObjKey = project.getProjObjKey();

		// The old rows are captured before any write so the change logs can compare before and
		// after.
		Map<Integer, SpBudgetAccumulation> oldSpBaObjKeyMap = getSingleSpBudgetAccumulationMapByObjKey(
				getAllSpBudgetAccumulationByParentKey(projObjKey, accumulationType, reportKey, parentObjKey));
		
		Map<Integer, TaskBase> allSpecWorkPackageMap = taskIF.getTaskBaseMapByObjKey(project, 0);

		Connection conn = null;
		try {
			conn = tmDB.getConnection();
			conn.setAutoCommit(false);

			for (FormSetting childFs : allFsList) {
				int selectedKey = childFs.getInt("selectedKey", -1);

				if (selectedKey == -1) {
					continue;
				}

				// The key is reported back even when the all-empty check below skips the insert.
				resultKeyList.add(selectedKey);

				SpBudgetAccumulation oldSpBa = oldSpBaObjKeyMap.get(selectedKey);
				long planGovFund = childFs.getLong("plan_gov_fund", -99999L,
						oldSpBa != null ? oldSpBa.getPlanGovFund() : -99999L);
				long planOwnedFund = childFs.getLong("plan_owned_fund", -99999L,
						oldSpBa != null ? oldSpBa.getPlanOwnedFund() : -99999L);

				long frozenPlanGovFund = childFs.getLong("frozen_plan_gov_fund", -99999L,
						oldSpBa != null ? oldSpBa.getFrozenPlanGovFund() : -99999L);
				long frozenPlanOwnedFund = childFs.getLong("frozen_plan_owned_fund", -99999L,
						oldSpBa != null ? oldSpBa.getFrozenPlanOwnedFund() : -99999L);

				long actualGovFund = childFs.getLong("actual_gov_fund", -99999L,
						oldSpBa != null ? oldSpBa.getActualGovFund() : -99999L);
				long actualOwnedFund = childFs.getLong("actual_owned_fund", -99999L,
						oldSpBa != null ? oldSpBa.getActualOwnedFund() : -99999L);

				String note = childFs.getValue("note", oldSpBa != null ? oldSpBa.getNote() : "");

				long previousActualGovFund = childFs.getLong("previous_actual_gov_fund",
						-99999L,
						oldSpBa != null ? oldSpBa.getPreviousActualGovFund() : -99999L);
				long previousActualOwnedFund = childFs.getLong("previous_actual_owned_fund",
						-99999L,
						oldSpBa != null ? oldSpBa.getPreviousActualOwnedFund() : -99999L);

				if (oldSpBa == null) {
					// No row is created when every plan and actual amount is empty and the note is
					// blank. The previous actual amounts are not part of this check.
					if (isNullSpValue(planGovFund) && isNullSpValue(planOwnedFund)
							&& isNullSpValue(frozenPlanGovFund) && isNullSpValue(frozenPlanOwnedFund)
							&& isNullSpValue(actualGovFund) && isNullSpValue(actualOwnedFund)
							&& (note == null || note.length() <= 0)) {
						continue;
					}

					spProjDao.createSpBudgetAccumulation(conn, projObjKey, genSpKey(conn), accumulationType,
							selectedKey, parentObjKey, reportKey, user.getUserKey(), planGovFund, planOwnedFund,
							frozenPlanGovFund, frozenPlanOwnedFund, actualGovFund, actualOwnedFund,
							previousActualGovFund, previousActualOwnedFund, note);

				} else {
					spProjDao.updateSpBudgetAccumulation(conn, oldSpBa.getBudgetAccumulationKey(), planGovFund,
							planOwnedFund, frozenPlanGovFund, frozenPlanOwnedFund, actualGovFund, actualOwnedFund,
							previousActualGovFund, previousActualOwnedFund, note);

				}

			}

			conn.commit();
		} catch (Exception e) {
			dbUtil.rollbackQuietly(conn);

			_cat.warn("Batch Update Sp Budget Accumulation failed! " + allFsList, e);

			throw new ServerException(e);
		} finally {
			dbUtil.closeQuietly(conn);
		}

		// Everything from here runs after the commit, each call on its own connection. A failure
		// here does not undo the batch that was already committed.
		List<SpPhaseReport> quarterlyTaskList = getAllSpPhaseReportByProjKey(latestFormalSpProjBase, true, true, false);

		for (FormSetting childFs : allFsList) {
			int selectedKey = childFs.getInt("selectedKey", -1);

			if (selectedKey == -1) {
				continue;
			}

			SpBudgetAccumulation oldSpBa = oldSpBaObjKeyMap.get(selectedKey);
			SpBudgetAccumulation newSpBa = null;


			// "I" rows are looked up by object key alone, "O" rows by parent and object key. Any
			// other type leaves newSpBa null, so the synchronize step does nothing.
			if (accumulationType.equals("I")) {
				newSpBa = getSpBudgetAccumulationByObjKey(projObjKey, accumulationType, reportKey, selectedKey);
			} else if (accumulationType.equals("O")) {
				newSpBa = getSpBudgetAccumulationByParentAndObjKey(projObjKey, accumulationType, reportKey,
						parentObjKey, selectedKey);
			}

			// Pushes this row's plan amounts into the same object's row in every quarterly report.
			synchronizeAllSpBudgetAccumulationByObjKey(null, user, newSpBa, quarterlyTaskList);

			makeSpBudgetAccumulationModLogs(company, user, accumulationType, oldSpBa, newSpBa, allSpecWorkPackageMap);
		}

		// Each quarterly report is recalculated once, after all keys have been synchronized.
		for (SpPhaseReport spPhaseReport : quarterlyTaskList) {
			recalculateSpBudgetAccumulation(null, user, project, spPhaseReport.getReportKey(), accumulationType);
		}

		return resultKeyList;
	}

	@Override
	public void synchronizeAllSpBudgetAccumulationByObjKey(Connection conn, User user, SpBudgetAccumulation spBa,
			List<SpPhaseReport> quarterlyTaskList) throws ServerException {
		// A missing row has nothing to propagate.
		if (spBa == null) {
			return;
		}

		int projObjKey = spBa.getProjObjKey();
		String accumulationType = spBa.getAccumulationType();

		// A connection passed in belongs to the caller, who commits, rolls back and closes it.
		// This method only does those things for a connection it opened itself.
		boolean isInBatchMode = conn != null;
		try {
			if (!isInBatchMode) {
				conn = tmDB.getConnection();
				conn.setAutoCommit(false);
			}

			int otherParentObjKey = spBa.getParentObjKey();
			int otherObjKey = spBa.getObjKey();

			for (SpPhaseReport spPhaseReport : quarterlyTaskList) {
				// The counterpart row in each quarterly report is matched on the same parent and
				// object key.
				SpBudgetAccumulation otherSpBa = getSpBudgetAccumulationByParentAndObjKey(projObjKey, accumulationType,
						spPhaseReport.getReportKey(), otherParentObjKey, otherObjKey);

				if (otherSpBa == null) {
					// only the plan funds are copied; the actual funds start empty in the other reports
					spProjDao.createSpBudgetAccumulation(conn, projObjKey, genSpKey(conn), spBa.getAccumulationType(),
							otherObjKey, otherParentObjKey, spPhaseReport.getReportKey(), user.getUserKey(),
							spBa.getPlanGovFund(), spBa.getPlanOwnedFund(), spBa.getFrozenPlanGovFund(),
							spBa.getFrozenPlanOwnedFund(), -99999L,
							-99999L, -99999L,
							-99999L, "");

					continue;
				}

				// Existing counterparts get only the plan and frozen plan amounts. Their actual
				// amounts and notes are left as they are.
				spProjDao.updateAllSpBudgetAccumulationByObjKey(conn, projObjKey, accumulationType, otherObjKey,
						otherParentObjKey, spBa.getPlanGovFund(), spBa.getPlanOwnedFund(),
						spBa.getFrozenPlanGovFund(), spBa.getFrozenPlanOwnedFund());

			}

			if (!isInBatchMode) {
				conn.commit();
			}

		} catch (Exception e) {
			if (!isInBatchMode) {
				dbUtil.rollbackQuietly(conn);
			}

			_cat.warn("Synchronize All SpBudgetAccumulation By ObjKey failed! ", e);

			throw new ServerException(e);
		} finally {
			if (!isInBatchMode) {
				dbUtil.closeQuietly(conn);
			}
		}
	}

	@Override
	public void makeSpBudgetAccumulationModLogs(Company company, User user, String accumulationType,
			SpBudgetAccumulation oldSpBa, SpBudgetAccumulation newSpBa, Map<Integer, TaskBase> allSpecWorkPackageMap)
			throws ServerException {
		CtuResourceBundle rb = user.getResourceBundle();

		// With neither an old nor a new row there is nothing to compare.
		if (oldSpBa == null && newSpBa == null) {
			return;
		}

		StringBuilder logs = new StringBuilder();

		// Each field adds an entry through LogUtil.makeChangeLog, which receives the old and new
		// value. A side that is missing is passed as an empty string.
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_ba_plan_gov_fund"),
				oldSpBa != null ? oldSpBa.getPlanGovFundStr(true) : "",
				newSpBa != null ? newSpBa.getPlanGovFundStr(true) : "", rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_ba_plan_owned_fund"),
				oldSpBa != null ? oldSpBa.getPlanOwnedFundStr(true) : "",
				newSpBa != null ? newSpBa.getPlanOwnedFundStr(true) : "", rb, true);

		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_ba_frozen_plan_gov_fund"),
				oldSpBa != null ? oldSpBa.getFrozenPlanGovFundStr(true) : "",
				newSpBa != null ? newSpBa.getFrozenPlanGovFundStr(true) : "", rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_ba_frozen_plan_owned_fund"),
				oldSpBa != null ? oldSpBa.getFrozenPlanOwnedFundStr(true) : "",
				newSpBa != null ? newSpBa.getFrozenPlanOwnedFundStr(true) : "", rb, true);

		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_ba_actual_gov_fund"),
				oldSpBa != null ? oldSpBa.getActualGovFundStr(true) : "",
				newSpBa != null ? newSpBa.getActualGovFundStr(true) : "", rb, true);

		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_ba_actual_owned_fund"),
				oldSpBa != null ? oldSpBa.getActualOwnedFundStr(true) : "",
				newSpBa != null ? newSpBa.getActualOwnedFundStr(true) : "", rb, true);

		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_ba_note"), oldSpBa != null ? oldSpBa.getNote() : "",
				newSpBa != null ? newSpBa.getNote() : "", rb, true);

		// Nothing is stored when no entry was added.
		if (logs.length() > 0) {
			StringBuilder resultLogs = new StringBuilder();
			if (oldSpBa != null || newSpBa != null) {
				// The header names the object from the old row if there is one, otherwise from the
				// new row.
				int objKey = oldSpBa != null ? oldSpBa.getObjKey() : newSpBa.getObjKey();
				// "O" objects are named through a resource key built from the object key. "I"
				// objects are named from the work package map, and the header is left out when the
				// package is not in the map.
				if ("O".equals(accumulationType)) {
					LogUtil.addLogMsg(resultLogs, String.format("%s %s: %s", rb.getString("log.changed"),
							rb.getString("wm.label.sp_ba_service_cost"),
							rb.getString("wm.label.sp_budget.subject." + objKey)));
					resultLogs.append("\n");
				} else if ("I".equals(accumulationType)) {
					TaskBase taskBase = null;
					if (allSpecWorkPackageMap != null
							&& (taskBase = allSpecWorkPackageMap.get(objKey)) != null) {
						LogUtil.addLogMsg(resultLogs, String.format("%s %s: %s", rb.getString("log.changed"),
								rb.getString("wm.label.sp_ba_service_cost"), taskBase.getName()));
						resultLogs.append("\n");
					}
				}
			}

			resultLogs.append(logs);

			// The log is attached to the new row's key.
			createSpModLogs(null, company.getCompanyKey(), user.getUserKey(), newSpBa.getBudgetAccumulationKey(),
					resultLogs);
		}

	}

    /**
     * Rolls child budget accumulation rows up into summary rows for one report. "O" writes a -13
     * row under each level-1 spec package. "I" writes one row per level-2 parent and a root row
     * with key 0. A null type returns at once, and any other type changes nothing.
     */
    @Override
    public void recalculateSpBudgetAccumulation(Connection conn, User user, Project proj,
    		int reportKey, String accumulationType /*O and I*/) throws ServerException {
    	// proj is dereferenced before the null check on accumulationType, so proj must be non-null
    	// even when nothing is recalculated.
    	int projObjKey = proj.getProjObjKey();

    	if(accumulationType == null) { return; }
    	// A non-null conn means the caller owns the transaction. This method then never commits,
    	// rolls back or closes it, so the caller must roll back if the ServerException below is
    	// thrown.
    	boolean isInBatchMode = conn != null;
    	try {
    		if(!isInBatchMode) {
    			conn = tmDB.getConnection();
    			conn.setAutoCommit(false);}

    		List<SpBudgetAccumulation> allSpBaList = getAllSpBudgetAccumulationByReportKey(conn, projObjKey, accumulationType, reportKey);

    		if(accumulationType.equals("O")) {
    			List<WorkPackage> limitedLevel1SpecWorkPackageList = topicIF.getSpecWorkPackageByLimitedTreeLevel(proj, user, false, false, false, true, 1);
    			Map<Integer, List<SpBudgetAccumulation>> spBaParentKeyMap = getSpBudgetAccumulationMapByParentKey(allSpBaList);
    			for(WorkPackage specWp:limitedLevel1SpecWorkPackageList) {
    				List<SpBudgetAccumulation> chlidSpBaList = spBaParentKeyMap.get(specWp.getWorkPackageKey());
    				// A level-1 package with no accumulation rows beneath it gets no -13 row at
    				// all.
    				if(chlidSpBaList == null) { continue; }
    				Long planGovFund = null;
    				Long planOwnedFund = null;
    				Long frozenPlanGovFund = null;
    				Long frozenPlanOwnedFund = null;
    				Long actualGovFund = null;
    				Long actualOwnedFund = null;
    				Long previousActualGovFund = null;
    				Long previousActualOwnedFund = null;

    				// obj key -13 holds the summed direct cost; 100000, 200000 and 300000 are the rows summed into it
    				SpBudgetAccumulation oldDirectCostSpBa = null;
    				for(SpBudgetAccumulation spBa:chlidSpBaList) {
    					// The -13 row is not one of the summed keys, so running this again
    					// replaces its totals instead of adding to them. If a parent has several
    					// -13 rows, only the last one found is updated.
    					if(spBa.getObjKey() == -13) {
    						oldDirectCostSpBa = spBa;}
    					if(spBa.getObjKey() == 100000 ||
    							spBa.getObjKey() == 200000 ||
    							spBa.getObjKey() == 300000) {
    						// Each field is summed only from non-null values. A field whose child
    						// values are all null stays null and is handed to getSpLongValue as
    						// null.
    						if(!isNullSpValue(spBa.getPlanGovFund())) {
    							planGovFund = CtuUtil.countLongAdd(planGovFund, spBa.getPlanGovFund()); }
    						if(!isNullSpValue(spBa.getPlanOwnedFund())) {
    							planOwnedFund = CtuUtil.countLongAdd(planOwnedFund, spBa.getPlanOwnedFund()); }

    						if(!isNullSpValue(spBa.getFrozenPlanGovFund())) {
    							frozenPlanGovFund = CtuUtil.countLongAdd(frozenPlanGovFund, spBa.getFrozenPlanGovFund()); }
    						if(!isNullSpValue(spBa.getFrozenPlanOwnedFund())) {
    							frozenPlanOwnedFund = CtuUtil.countLongAdd(frozenPlanOwnedFund, spBa.getFrozenPlanOwnedFund()); }

    						if(!isNullSpValue(spBa.getActualGovFund())) {
    							actualGovFund = CtuUtil.countLongAdd(actualGovFund, spBa.getActualGovFund()); }
    						if(!isNullSpValue(spBa.getActualOwnedFund())) {
    							actualOwnedFund = CtuUtil.countLongAdd(actualOwnedFund, spBa.getActualOwnedFund()); }

    						if(!isNullSpValue(spBa.getPreviousActualGovFund())) {
    							previousActualGovFund = CtuUtil.countLongAdd(previousActualGovFund, spBa.getPreviousActualGovFund()); }
    						if(!isNullSpValue(spBa.getPreviousActualOwnedFund())) {
    							previousActualOwnedFund = CtuUtil.countLongAdd(previousActualOwnedFund, spBa.getPreviousActualOwnedFund()); } } }

    				if(oldDirectCostSpBa == null) {
    					spProjDao.createSpBudgetAccumulation(conn, projObjKey, genSpKey(conn), accumulationType,
    							-13,
    							specWp.getWorkPackageKey(),
    							reportKey, user.getUserKey(),
    							getSpLongValue(planGovFund),
    							getSpLongValue(planOwnedFund),
    							getSpLongValue(frozenPlanGovFund),
    							getSpLongValue(frozenPlanOwnedFund),
    							getSpLongValue(actualGovFund),
    							getSpLongValue(actualOwnedFund),
    							getSpLongValue(previousActualGovFund),
    							getSpLongValue(previousActualOwnedFund),
    							""); }
    				else {
    					spProjDao.updateSpBudgetAccumulation(conn, oldDirectCostSpBa.getBudgetAccumulationKey(),
    							getSpLongValue(planGovFund),
    							getSpLongValue(planOwnedFund),
    							getSpLongValue(frozenPlanGovFund),
    							getSpLongValue(frozenPlanOwnedFund),
    							getSpLongValue(actualGovFund),
    							getSpLongValue(actualOwnedFund),
    							getSpLongValue(previousActualGovFund),
    							getSpLongValue(previousActualOwnedFund),
    							oldDirectCostSpBa.getNote()); } } }
    		else if(accumulationType.equals("I")) {
    			List<WorkPackage> limitedLevel2SpecWorkPackageList = topicIF.getSpecWorkPackageByLimitedTreeLevel(proj, user, false, false, false, true, 2);
    			Map<Integer, List<WorkPackage>> progressTaskBaseParentKeyMap = topicIF.getWorkPackageMapByParentObjKey(limitedLevel2SpecWorkPackageList);
    			Map<Integer, SpBudgetAccumulation> spBaObjKeyMap = getSingleSpBudgetAccumulationMapByObjKey(allSpBaList);

    			Long rootPlanGovFund = null;
    			Long rootPlanOwnedFund = null;
    			Long rootFrozenPlanGovFund = null;
    			Long rootFrozenPlanOwnedFund = null;
    			Long rootActualGovFund = null;
    			Long rootActualOwnedFund = null;
    			Long rootPreviousActualGovFund = null;
    			Long rootPreviousActualOwnedFund = null;

    			for(Integer parentKey:progressTaskBaseParentKeyMap.keySet()) {
    				List<WorkPackage> childSpecWpList = null;
    				// Parent keys of zero or below, and the project's own key, get no row of their
    				// own. Their children therefore reach neither a parent total nor the root
    				// total.
    				if(parentKey.intValue() > 0 && parentKey.intValue() != projObjKey && (childSpecWpList = progressTaskBaseParentKeyMap.get(parentKey)) != null) {
    					SpBudgetAccumulation parentSpBa = spBaObjKeyMap.get(parentKey);
    					Long parentPlanGovFund = null;
    					Long parentPlanOwnedFund = null;
    					Long parentFrozenPlanGovFund = null;
    					Long parentFrozenPlanOwnedFund = null;
    					Long parentActualGovFund = null;
    					Long parentActualOwnedFund = null;
    					Long parentPreviousActualGovFund = null;
    					Long parentPreviousActualOwnedFund = null;

    					for(WorkPackage childSpecWp:childSpecWpList) {
    						SpBudgetAccumulation spBa = spBaObjKeyMap.get(childSpecWp.getWorkPackageKey());
    						// A child package without a stored row adds nothing. A parent with no
    						// such rows is still written, with all-null totals.
    						if(spBa == null) { continue; }
    						if(!isNullSpValue(spBa.getPlanGovFund())) {
    							parentPlanGovFund = CtuUtil.countLongAdd(parentPlanGovFund, spBa.getPlanGovFund());}
    						if(!isNullSpValue(spBa.getPlanOwnedFund())) {
    							parentPlanOwnedFund = CtuUtil.countLongAdd(parentPlanOwnedFund, spBa.getPlanOwnedFund()); }

    						if(!isNullSpValue(spBa.getFrozenPlanGovFund())) {
    							parentFrozenPlanGovFund = CtuUtil.countLongAdd(parentFrozenPlanGovFund, spBa.getFrozenPlanGovFund()); }
    						if(!isNullSpValue(spBa.getFrozenPlanOwnedFund())) {
    							parentFrozenPlanOwnedFund = CtuUtil.countLongAdd(parentFrozenPlanOwnedFund, spBa.getFrozenPlanOwnedFund()); }

    						if(!isNullSpValue(spBa.getActualGovFund())) {
    							parentActualGovFund = CtuUtil.countLongAdd(parentActualGovFund, spBa.getActualGovFund()); }
    						if(!isNullSpValue(spBa.getActualOwnedFund())) {
    							parentActualOwnedFund = CtuUtil.countLongAdd(parentActualOwnedFund, spBa.getActualOwnedFund()); }

    						if(!isNullSpValue(spBa.getPreviousActualGovFund())) {
    							parentPreviousActualGovFund = CtuUtil.countLongAdd(parentPreviousActualGovFund, spBa.getPreviousActualGovFund()); }
    						if(!isNullSpValue(spBa.getPreviousActualOwnedFund())) {
    							parentPreviousActualOwnedFund = CtuUtil.countLongAdd(parentPreviousActualOwnedFund, spBa.getPreviousActualOwnedFund()); } }

    					if(parentSpBa == null) {
    						spProjDao.createSpBudgetAccumulation(conn, projObjKey, genSpKey(conn), accumulationType,
    								parentKey, 0,
    								reportKey, user.getUserKey(),
    								getSpLongValue(parentPlanGovFund),
    								getSpLongValue(parentPlanOwnedFund),
    								getSpLongValue(parentFrozenPlanGovFund),
    								getSpLongValue(parentFrozenPlanOwnedFund),
    								getSpLongValue(parentActualGovFund),
    								getSpLongValue(parentActualOwnedFund),
    								getSpLongValue(parentPreviousActualGovFund),
    								getSpLongValue(parentPreviousActualOwnedFund),
    								""); }

    					else {
    						// Updating replaces the parent's totals completely and keeps its
    						// existing note.
    						spProjDao.updateSpBudgetAccumulation(conn, parentSpBa.getBudgetAccumulationKey(),
    								getSpLongValue(parentPlanGovFund),
    								getSpLongValue(parentPlanOwnedFund),
    								getSpLongValue(parentFrozenPlanGovFund),
    								getSpLongValue(parentFrozenPlanOwnedFund),
    								getSpLongValue(parentActualGovFund),
    								getSpLongValue(parentActualOwnedFund),
    								getSpLongValue(parentPreviousActualGovFund),
    								getSpLongValue(parentPreviousActualOwnedFund),
    								parentSpBa.getNote()); }

    					// The root row is summed from the parent totals just written, not from the
    					// child rows. For example, parents totalling 30 and 45 give a root of 75.
    					rootPlanGovFund = CtuUtil.countLongAdd(rootPlanGovFund, parentPlanGovFund);
    					rootPlanOwnedFund = CtuUtil.countLongAdd(rootPlanOwnedFund, parentPlanOwnedFund);
    					rootFrozenPlanGovFund = CtuUtil.countLongAdd(rootFrozenPlanGovFund, parentFrozenPlanGovFund);
    					rootFrozenPlanOwnedFund = CtuUtil.countLongAdd(rootFrozenPlanOwnedFund, parentFrozenPlanOwnedFund);
    					rootActualGovFund = CtuUtil.countLongAdd(rootActualGovFund, parentActualGovFund);
    					rootActualOwnedFund = CtuUtil.countLongAdd(rootActualOwnedFund, parentActualOwnedFund);
    					rootPreviousActualGovFund = CtuUtil.countLongAdd(rootPreviousActualGovFund, parentPreviousActualGovFund);
    					rootPreviousActualOwnedFund = CtuUtil.countLongAdd(rootPreviousActualOwnedFund, parentPreviousActualOwnedFund);
    				} }

    			// The root row always uses obj key 0 and parent key 0. It is created even when no
    			// parent qualified.
    			SpBudgetAccumulation rootSpBa = spBaObjKeyMap.get(0);
    			if(rootSpBa == null) {
    				spProjDao.createSpBudgetAccumulation(conn, projObjKey, genSpKey(conn), accumulationType,
    						0, 0,
    						reportKey, user.getUserKey(),
    						getSpLongValue(rootPlanGovFund),
    						getSpLongValue(rootPlanOwnedFund),
    						getSpLongValue(rootFrozenPlanGovFund),
    						getSpLongValue(rootFrozenPlanOwnedFund),
    						getSpLongValue(rootActualGovFund),
    						getSpLongValue(rootActualOwnedFund),
    						getSpLongValue(rootPreviousActualGovFund),
    						getSpLongValue(rootPreviousActualOwnedFund),
    						""); }
    			else {
    				spProjDao.updateSpBudgetAccumulation(conn, rootSpBa.getBudgetAccumulationKey(),
    						getSpLongValue(rootPlanGovFund),
    						getSpLongValue(rootPlanOwnedFund),
    						getSpLongValue(rootFrozenPlanGovFund),
    						getSpLongValue(rootFrozenPlanOwnedFund),
    						getSpLongValue(rootActualGovFund),
    						getSpLongValue(rootActualOwnedFund),
    						getSpLongValue(rootPreviousActualGovFund),
    						getSpLongValue(rootPreviousActualOwnedFund),
    						rootSpBa.getNote()); } }
    		// Commit, rollback and close below apply only to a connection this method opened
    		// itself.
    		if(!isInBatchMode) {
    			conn.commit(); } }
    	catch(Exception e) {
    		if(!isInBatchMode) {
    			dbUtil.rollbackQuietly(conn); }
    		_cat.warn("Recalculate Sp Budget Accumulation failed!", e);
    		throw new ServerException(e); }
    	finally {
    		if(!isInBatchMode) {
    			dbUtil.closeQuietly(conn); }
    	} }

    @Override
    public List<FormSetting> separateBatchUpdateSpBudgetSettlementFormSetting(User user, FormSetting fs)
    		throws ValidationException, ServerException {
    	// Splits one batch form into one FormSetting per settlement key, using the suffix
    	// "_<key>". For example, settlementKey "12,15" reads plan_fund_12 and plan_fund_15.
    	List<FormSetting> allFsList = new ArrayList<>();
    	CtuResourceBundle rb = user.getResourceBundle();
    	ValidationException ve = new ValidationException();

    	List<String> settlementKeyList = CtuUtil.makeTokens(fs.getValue("settlementKey"), ",");
    	for(String settlementKeyStr:settlementKeyList) {
    		int settlementKey = -1;
    		try {
    			settlementKey = Integer.parseInt(settlementKeyStr);}
    		catch(Exception e) {}
    		// Keys that fail to parse or are negative are skipped without any message.
    		if(settlementKey < 0) { continue; }
    		String batchAttrSuffix = String.format("_%s", settlementKey);
    		FormSetting childFs = new FormSetting();
    		childFs.put("settlementKey", String.valueOf(settlementKey));

    		TMServerUtil.separateBatchFormSettingValue(fs, "summary", batchAttrSuffix, childFs);
    		TMServerUtil.separateBatchFormSettingValue(fs, "plan_fund", batchAttrSuffix, childFs);
    		// Validation reads the suffixed field in the original form, not the copy in childFs.
    		BasicValidation.validateLong(fs, "plan_fund" + batchAttrSuffix, rb.getString("wm.label.sp_bs_plan_fund"), false, true, ve);
    		TMServerUtil.separateBatchFormSettingValue(fs, "actual_fund", batchAttrSuffix, childFs);
    		BasicValidation.validateLong(fs, "actual_fund" + batchAttrSuffix, rb.getString("wm.label.sp_bs_actual_fund"), false, true, ve);
    		TMServerUtil.separateBatchFormSettingValue(fs, "previous_actual_fund", batchAttrSuffix, childFs);
    		BasicValidation.validateLong(fs, "previous_actual_fund" + batchAttrSuffix, rb.getString("wm.label.sp_bs_previous_actual_fund"), false, true, ve);

    		// The exception is thrown at the first key with any message. Later keys are not
    		// validated, and no partial list is returned.
    		if(ve.hasMessage()) {
    			throw ve; }

    		allFsList.add(childFs); }
    	return allFsList; }

    @Override
    public Collection<Integer> batchCreateSpBudgetSettlement(User user, int projObjKey,
    		int reportKey, int parentObjKey, String settlementType, List<FormSetting> allFsList) throws ServerException {
    	// Maps each submitted settlement key to its newly generated key. If a submitted key
    	// appears twice, two rows are created but only the later new key is returned.
    	Map<Integer, Integer> resultKeyMap = new HashMap<Integer, Integer>();
    	if(allFsList == null) { return resultKeyMap.values(); }
    	Connection conn = null;
    	try {
    		conn = tmDB.getConnection();
    		conn.setAutoCommit(false);
    		for(FormSetting childFs:allFsList) {
    			int settlementKey = childFs.getInt("settlementKey", -1);
    			if(settlementKey < 0) { continue; }
    			int newSettlementKey = genSpKey(conn);
    			resultKeyMap.put(settlementKey, newSettlementKey);
    			String summary = childFs.getValue("summary");
    			// -99999L is the default given to getLong for each fund field, the same default
    			// the update path uses.
    			long planFund = childFs.getLong("plan_fund", -99999L);
    			long actualFund = childFs.getLong("actual_fund", -99999L);
    			long previousActualFund = childFs.getLong("previous_actual_fund", -99999L);
    			spProjDao.createSpBudgetSettlement(conn, projObjKey, newSettlementKey, parentObjKey, reportKey,
    					user.getUserKey(), settlementType, summary, planFund, actualFund, previousActualFund, 0, "N"); }
    		// All settlements commit together. Any failure rolls back every row created in this
    		// call.
    		conn.commit(); }
    	catch(Exception e) {
    		dbUtil.rollbackQuietly(conn);
    		_cat.warn("Batch Create Sp Budget Settlement failed! " + allFsList, e);
    		throw new ServerException(e); }
    	finally {
    		dbUtil.closeQuietly(conn); }
    	return resultKeyMap.values(); }

    @Override
    public Collection<Integer> batchUpdateSpBudgetSettlement(Company company, User user,
    		int projObjKey, List<FormSetting> allFsList) throws ServerException {
    	// Old rows are read before the transaction so the change logs can compare before and
    	// after. Keys whose row is not found are neither updated nor logged.
    	Map<Integer, SpBudgetSettlement> oldSpBsMap = new HashMap<Integer, SpBudgetSettlement>();
    	if(allFsList == null) { return oldSpBsMap.keySet(); }
    	for(FormSetting childFs:allFsList) {
    		int settlementKey = childFs.getInt("settlementKey", -1);
    		SpBudgetSettlement oldSpBs = null;
    		if(settlementKey < 0 || (oldSpBs = getSpBudgetSettlement(settlementKey)) == null) { continue; }
    		oldSpBsMap.put(settlementKey, oldSpBs); }

    	Connection conn = null;
    	try {
    		conn = tmDB.getConnection();
    		conn.setAutoCommit(false);
    		for(FormSetting childFs:allFsList) {
    			int settlementKey = childFs.getInt("settlementKey", -1);
    			SpBudgetSettlement oldSpBs = null;
    			if(settlementKey < 0 || (oldSpBs = oldSpBsMap.get(settlementKey)) == null) { continue; }
    			String summary = childFs.getValue("summary", oldSpBs.getSummary());
    			// A fund the form does not supply keeps the stored value.
    			long planFund = childFs.getLong("plan_fund", -99999L,
    					oldSpBs.getPlanFund());
    			long actualFund = childFs.getLong("actual_fund", -99999L,
    					oldSpBs.getActualFund());
    			long previousActualFund = childFs.getLong("previous_actual_fund", -99999L,
    					oldSpBs.getPreviousActualFund());
    			spProjDao.updateSpBudgetSettlement(conn, settlementKey, summary,
    					planFund, actualFund, previousActualFund);
    			// The new plan fund is also written to rows sharing this settlement's original
    			// settlement key.
    			spProjDao.updateSpBudgetSettlementByOriginalSettlementKey(conn, projObjKey,
    					oldSpBs.getOriginalSettlementKey(), planFund); }
    		conn.commit(); }
    	catch(Exception e) {
    		dbUtil.rollbackQuietly(conn);
    		_cat.warn("Batch Update Sp Budget Settlement failed! " + allFsList, e);
    		throw new ServerException(e); }
    	finally {
    		dbUtil.closeQuietly(conn); }

    	// Logs are written only after the commit. A failure here leaves the updates in place.
    	for(FormSetting childFs:allFsList) {
    		int settlementKey = childFs.getInt("settlementKey", -1);
    		SpBudgetSettlement oldSpBs = null;
    		if(settlementKey < 0 || (oldSpBs = oldSpBsMap.get(settlementKey)) == null) { continue; }
    		SpBudgetSettlement newSpBs = getSpBudgetSettlement(settlementKey);
    		makeSpBudgetSettlementModLogs(company, user, oldSpBs, newSpBs); }
    	// Returns only the keys whose rows were found and updated.
    	return oldSpBsMap.keySet(); }

    @Override
    public void makeSpBudgetSettlementModLogs(Company company, User user, SpBudgetSettlement oldSpBs, SpBudgetSettlement newSpBs)
    		throws ServerException {
    	CtuResourceBundle rb = user.getResourceBundle();
    	// Nothing is logged unless both snapshots exist.
    	if(oldSpBs == null || newSpBs == null) { return; }
    	StringBuilder logs = new StringBuilder();
    	LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_bs_summary"), oldSpBs.getSummary(), newSpBs.getSummary(), rb, true);
    	LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_bs_plan_fund"), oldSpBs.getPlanFundStr(true), newSpBs.getPlanFundStr(true), rb, true);
    	LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_bs_actual_fund"), oldSpBs.getActualFundStr(true), newSpBs.getActualFundStr(true), rb, true);
    	LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_bs_previous_actual_fund"), oldSpBs.getPreviousActualFundStr(true), newSpBs.getPreviousActualFundStr(true), rb, true);
    	// A log entry is created only when at least one change line was appended.
    	if(logs.length() > 0) {
    		StringBuilder resultLogs = new StringBuilder();
    		LogUtil.addLogMsg(resultLogs, String.format("%s %s: %s", rb.getString("log.changed"), rb.getString("wm.label.sp_bs_summary"), oldSpBs.getSummary()));
    		resultLogs.append("\n");
    		resultLogs.append(logs);
    		createSpModLogs(null, company.getCompanyKey(), user.getUserKey(), newSpBs.getBudgetSettlementKey(), resultLogs); } }

    @Override
    public void setSpBudgetSettlementArchived(List<String> settlementKeyList) throws ServerException {
    	// A null or empty list opens no connection.
    	if(settlementKeyList == null || settlementKeyList.size() <= 0) { return; }
    	Connection conn = null;
    	try {
    		conn = tmDB.getConnection();
    		conn.setAutoCommit(false);
    		for(String settlementKey:settlementKeyList) {
    			// A key that fails to parse or to archive is skipped. The remaining keys are still
    			// archived and committed.
    			try {
    				spProjDao.archiveSpBudgetSettlement(conn, Integer.parseInt(settlementKey)); }
    			catch(Exception e) {} }
    		conn.commit(); }
    	catch(Exception e) {
    		dbUtil.rollbackQuietly(conn);
    		_cat.warn("Set Sp Budget Settlement Archived failed!", e);
    		throw new ServerException(e); }
    	finally {
    		dbUtil.closeQuietly(conn); }
    }

    /**
 * Service for SP project funds. Each call takes its own connection from tmDB, and any failure is
 * logged and rethrown wrapped in ServerException.
 */
	
	@Override public SpBudgetAccumulationPhaseReportBean makeSpBudgetAccumulationPhaseReportBean(Company company, SpPhaseReport spPhaseReport, SPProjectBase latestFormalSpProjBase) throws ServerException {
		// The bean starts at all zeros and is returned that way when the report is not stored, no
		// formal base is given, the project is not found, or either range date is null.
		SpBudgetAccumulationPhaseReportBean spBaPhaseReportBean = new SpBudgetAccumulationPhaseReportBean(spPhaseReport, 0L, 0L, 0L, 0L, 0L, 0d); 
		Project spPhaseReportProj = null;
		if (spPhaseReport != null && spPhaseReport.isStoredInDb() && latestFormalSpProjBase != null && 
				(spPhaseReportProj = projectIF.getProject(company, spPhaseReport.getProjObjKey(), spPhaseReport.getCurrentVersion())) != null) {
			CtuDate projRangeBeginDate = getSpProjRangeStartDate(latestFormalSpProjBase);
			CtuDate projRangeEndDate = getSpProjRangeEndDate(latestFormalSpProjBase);
			if (projRangeBeginDate == null || projRangeEndDate == null)
				return spBaPhaseReportBean;
			int spValuateType = ((SPProjectBase) spPhaseReportProj.getProjBase()).getValuateType();
			int spReportCategory = getSpReportCategoryBySpValuateType(spValuateType);
			String accumulationType = getSpAccumulationTypeBySpReportCategory(spReportCategory);
			// The three derived values are checked together only after all are computed. A
			// non-positive type or category, or no accumulation type, is treated as bad input
			// rather than an empty result.
			if (spValuateType <= 0 || spReportCategory <= 0 || accumulationType == null) {
				throw new InvalidParameterServerException("spValuateType: " +  spValuateType + ", spReportCategory: " + spReportCategory + ", accumulationType: " + accumulationType);
			}
			List<SpBudgetAccumulation> spBaList = getAllSpBudgetAccumulationByReportKey(null, spPhaseReportProj.getProjObjKey(), accumulationType, spPhaseReport.getReportKey());
			SpBudgetAccumulation totalSpBa = null;
			// then process into different categories follow valuateType's spec
			if ("O".equals(accumulationType)) {
				List<SpBudgetAccumulation> groupedSpBaList = makeGroupedSpBudgetAccumulationSuborderAggregated(spBaList, 0);
				totalSpBa = makeSpBudgetAccumulationOrderListSubtotalSum(groupedSpBaList);
			} else if ("I".equals(accumulationType)){
				totalSpBa = getSpBudgetAccumulationByObjKey(spPhaseReportProj.getProjObjKey(), accumulationType, spPhaseReport.getReportKey(), 0);
				if (totalSpBa != null) {
					totalSpBa.setActualGovFundUntilTotal(totalSpBa.getActualGovFundUntil());
				}
			}
			SpReportAdditionalAttr spReportAdditionalAttr = getSpReportAdditionalAttrByReportKey(
					spPhaseReportProj.getProjObjKey(), spReportCategory, spPhaseReport.getReportKey());
			spBaPhaseReportBean.recalculate(totalSpBa, spReportAdditionalAttr); 
		}
		return spBaPhaseReportBean;
	}
	
	@Override public List<SpOwnedVendorFund> getAllSpOwnedVendorFundByReportKey(int projObjKey, int reportKey,
			boolean isShowArchived) throws ServerException {
		List<SpOwnedVendorFund> result = new ArrayList<SpOwnedVendorFund>();
		// Non-positive keys return an empty list without opening a connection.
		if (projObjKey <=0 || reportKey <=0) {
			return result;
		}
		Connection conn = null;
		try {
			conn = tmDB.getConnection();
			// Reads run in autocommit, so each DAO call commits by itself. The connection is
			// closed quietly whether or not the call succeeds.
			conn.setAutoCommit(true);
			if (!isShowArchived)
				result = spProjDao.loadSpOwnedVendorFundsByReportKey(conn, projObjKey, reportKey);
			else {
				// The extra WHERE clause is built only from int values with %d, so it holds
				// nothing but digits and fixed text.
				String extraWhere = String.format(" sovf.report_key = %d", reportKey);
				result = spProjDao.findSpOwnedVendorFundsByExtraWhere(conn, projObjKey, new Literal(extraWhere));
			}
		} catch (Exception e) {
        	_cat.warn("Get All Sp Owned Vendor Fund By ReportKey failed! ", e);
            throw new ServerException(e);
        } finally {
			dbUtil.closeQuietly(conn);
		}
		return result;
	}

	@Override public List<SpOwnedVendorFund> getAllSpOwnedVendorFundByParentKey(int projObjKey, int reportKey, int parentObjKey,
			boolean isShowArchived) throws ServerException {
		List<SpOwnedVendorFund> result = new ArrayList<SpOwnedVendorFund>();
		Connection conn = null;
		try {
			conn = tmDB.getConnection();
			conn.setAutoCommit(true);
			if (!isShowArchived)
				result = spProjDao.loadSpOwnedVendorFundsByParentKey(conn, projObjKey, reportKey, parentObjKey);
			else {
				String extraWhere = String.format(" sovf.report_key = %d AND sovf.parent_obj_key = %d", reportKey, parentObjKey);
				result = spProjDao.findSpOwnedVendorFundsByExtraWhere(conn, projObjKey, new Literal(extraWhere));
			}
		} catch (Exception e) {
        	_cat.warn("Get All Sp Owned Vendor Fund By ParentKey failed! ", e);
            throw new ServerException(e);
        } finally {
			dbUtil.closeQuietly(conn);
		}
		return result;
	}

	@Override public SpOwnedVendorFund getSpOwnedVendorFund(int vendorFundKey) throws ServerException {
		Connection conn = null;
        try {
            conn = tmDB.getConnection();
            conn.setAutoCommit(true);
            return spProjDao.loadSpOwnedVendorFund(conn, vendorFundKey);
        } catch (Exception e) {
        	_cat.warn("Get Sp Owned Vendor Fund failed! ", e);
            throw new ServerException(e);
        } finally {
        	dbUtil.closeQuietly(conn);
        }
	}
	
	/**
	 * Any failure for a single key is swallowed and that key is skipped, whether it is a
	 * non-numeric string, a lookup error, or a fund that is missing when archived funds are
	 * filtered. The returned list keeps the input order.
	 */
	@Override public List<SpOwnedVendorFund> getSpOwnedVendorFundsByVendorFundKeyList(List<String> vendorFundKeyList, boolean isShowArchived) {
		List<SpOwnedVendorFund> result = new ArrayList<SpOwnedVendorFund>();
		if (vendorFundKeyList == null)
			return result;
		for (String vendorFundKey : vendorFundKeyList) {
			try {
				SpOwnedVendorFund spOvf = getSpOwnedVendorFund(Integer.parseInt(vendorFundKey));
				if (!isShowArchived && spOvf.isArchived())
					continue;
				result.add(spOvf);
			} catch (Exception e) {
				continue;
			}
		}
		return result;
	}
	
	/**
	 * Null entries are dropped. With isSorted, each objKey's list is sorted in place by seqNo. The
	 * sort is stable, so equal seqNos keep their input order.
	 */
	@Override public MultiValueMap getSpOwnedVendorFundMapByObjKey(Collection<SpOwnedVendorFund> spOvfList, boolean isSorted) {
		MultiValueMap spOvfObjKeyMap = new MultiValueMap();
		if (spOvfList != null) {
			for (SpOwnedVendorFund spOvf : spOvfList) {
				if (spOvf != null)
					spOvfObjKeyMap.put(spOvf.getObjKey(), spOvf);
			}
			if (isSorted) {
				Iterator<Object> it = spOvfObjKeyMap.keySet().iterator();
				while (it.hasNext()) {
					Object objKey = it.next();
					List<SpOwnedVendorFund> childSpOvfList = (List) spOvfObjKeyMap.get(objKey);
					Collections.sort(childSpOvfList, new Comparator<SpOwnedVendorFund>() {
						@Override public int compare(SpOwnedVendorFund arg0, SpOwnedVendorFund arg1) {
			                return Integer.valueOf(arg0.getSeqNo()).compareTo(Integer.valueOf(arg1.getSeqNo()));
			            }
					});
				}
			}
		}
		return spOvfObjKeyMap;
	}
	
	@Override public List<SpOwnedCurriculumFund> getAllSpOwnedCurriculumFundByReportKey(int projObjKey, int reportKey,
			boolean isShowArchived) throws ServerException {
		List<SpOwnedCurriculumFund> result = new ArrayList<SpOwnedCurriculumFund>();
		Connection conn = null;
		try {
			conn = tmDB.getConnection();
			conn.setAutoCommit(true);
			if (!isShowArchived)
				result = spProjDao.loadSpOwnedCurriculumFundsByReportKey(conn, projObjKey, reportKey);
			else {
				String extraWhere = String.format(" socf.report_key = %d", reportKey);
				result = spProjDao.findSpOwnedCurriculumFundsByExtraWhere(conn, projObjKey, new Literal(extraWhere));
			}
		} catch (Exception e) {
        	_cat.warn("Get All Sp Owned Curriculum Fund By ReportKey failed! ", e);
            throw new ServerException(e);
        } finally {
			dbUtil.closeQuietly(conn);
		}
		return result;
	}

	@Override public List<SpOwnedCurriculumFund> getAllSpOwnedCurriculumFundByParentKey(int projObjKey, int reportKey, int parentObjKey,
			boolean isShowArchived) throws ServerException {
		List<SpOwnedCurriculumFund> result = new ArrayList<SpOwnedCurriculumFund>();
		Connection conn = null;
		try {
			conn = tmDB.getConnection();
			conn.setAutoCommit(true);
			if (!isShowArchived)
				result = spProjDao.loadSpOwnedCurriculumFundsByParentKey(conn, projObjKey, reportKey, parentObjKey);
			else {
				String extraWhere = String.format(" socf.report_key = %d AND socf.parent_obj_key = %d", reportKey, parentObjKey);
				result = spProjDao.findSpOwnedCurriculumFundsByExtraWhere(conn, projObjKey, new Literal(extraWhere));
			}
		} catch (Exception e) {
        	_cat.warn("Get All Sp Owned Curriculum Fund By ParentKey failed! ", e);
            throw new ServerException(e);
        } finally {
			dbUtil.closeQuietly(conn);
		}
		return result;
	}

	@Override public SpOwnedCurriculumFund getSpOwnedCurriculumFund(int curriculumFundKey) throws ServerException {
		Connection conn = null;
        try {
            conn = tmDB.getConnection();
            conn.setAutoCommit(true);
            return spProjDao.loadSpOwnedCurriculumFund(conn, curriculumFundKey);
        } catch (Exception e) {
        	_cat.warn("Get Sp Owned Curriculum Fund failed! ", e);
            throw new ServerException(e);
        } finally {
        	dbUtil.closeQuietly(conn);
        }
	}
	
	@Override public List<SpOwnedCurriculumFund> getSpOwnedCurriculumFundsByCurriculumFundKeyList(List<String> curriculumFundKeyList, boolean isShowArchived) {
		List<SpOwnedCurriculumFund> result = new ArrayList<SpOwnedCurriculumFund>();
		if (curriculumFundKeyList == null)
			return result;
		for (String curriculumFundKey : curriculumFundKeyList) {
			try {
				SpOwnedCurriculumFund spOcf = getSpOwnedCurriculumFund(Integer.parseInt(curriculumFundKey));
				if (!isShowArchived && spOcf.isArchived())
					continue;
				result.add(spOcf);
			} catch (Exception e) {
				continue;
			}
		}
		return result;
	}
	
	@Override public MultiValueMap getSpOwnedCurriculumFundMapByObjKey(Collection<SpOwnedCurriculumFund> spOcfList, boolean isSorted) {
		MultiValueMap spOcfObjKeyMap = new MultiValueMap();
		if (spOcfList != null) {
			for (SpOwnedCurriculumFund spOcf : spOcfList) {
				if (spOcf != null)
					spOcfObjKeyMap.put(spOcf.getObjKey(), spOcf);
			}
			if (isSorted) {
				Iterator<Object> it = spOcfObjKeyMap.keySet().iterator();
				while (it.hasNext()) {
					Object objKey = it.next();
					List<SpOwnedCurriculumFund> childSpOcfList = (List) spOcfObjKeyMap.get(objKey);
					Collections.sort(childSpOcfList, new Comparator<SpOwnedCurriculumFund>() {
						@Override public int compare(SpOwnedCurriculumFund arg0, SpOwnedCurriculumFund arg1) {
			                return Integer.valueOf(arg0.getSeqNo()).compareTo(Integer.valueOf(arg1.getSeqNo()));
			            }
					});
				}
			}
		}
		return spOcfObjKeyMap;
	}
	
	/**
	 * Null-aware sum: values that isNullSpValue rejects are left out, so 100, a null marker and
	 * 250 give 350. The result is a synthetic total row whose keys are all -1.
	 */
	@Override public SpOwnedVendorFund makeSpOwnedVendorFundListSum(List<SpOwnedVendorFund> spOvfList) {
		Long contractFund = null, incomingFund = null;
		if (spOvfList != null) {
			for (SpOwnedVendorFund spOvf : spOvfList) {
				if (!isNullSpValue(spOvf.getContractFund()))
					contractFund = CtuUtil.countLongAdd(contractFund, spOvf.getContractFund());
				if (!isNullSpValue(spOvf.getIncomingFund()))
					incomingFund = CtuUtil.countLongAdd(incomingFund, spOvf.getIncomingFund());
			}
		}
		return new SpOwnedVendorFund(-1, -1, -1, -1, -1, -1, null, 
				null, null, null, getSpLongValue(contractFund), getSpLongValue(incomingFund), null,
				-1, null);
	}
	
	/**
	 * For each work package under startingPoint, sums the funds of every work package that
	 * getAllSpecWorkPackage returns beneath it. The map is keyed by the outer package key.
	 * spOvfParentKeyMap must not be null, and each package costs one more topicIF call.
	 */
	@Override public Map<Integer, SpOwnedVendorFund> makeSpOwnedVendorFundAggregatedMapByTaskKey(
			Project proj, User user, Map<Integer, List<SpOwnedVendorFund>> spOvfParentKeyMap, int startingPoint, boolean isShowArchived) 
					throws ServerException {
		Map<Integer, SpOwnedVendorFund> spOvfAggregatedTaskKeyMap = new HashMap<Integer, SpOwnedVendorFund>();
		if (proj == null || startingPoint < 0)
			return spOvfAggregatedTaskKeyMap;
		List<WorkPackage> progressTaskKeyDescendingChainList = topicIF.getAllSpecWorkPackage(
				proj, user, false, startingPoint, isShowArchived, isShowArchived, true, true);
		for (WorkPackage wp : progressTaskKeyDescendingChainList) {
			List<WorkPackage> childProgressTaskKeyDescendingChainList = topicIF.getAllSpecWorkPackage(
					proj, user, false, wp.getWorkPackageKey(), isShowArchived, isShowArchived, true, true);
			List<SpOwnedVendorFund> thisSpOvfList = new ArrayList<SpOwnedVendorFund>();
			for (WorkPackage childWp : childProgressTaskKeyDescendingChainList) {
				List<SpOwnedVendorFund> childSpOvfList = spOvfParentKeyMap.get(childWp.getWorkPackageKey());
				if (childSpOvfList != null)
					thisSpOvfList.addAll(childSpOvfList);
			}
			spOvfAggregatedTaskKeyMap.put(wp.getWorkPackageKey(), makeSpOwnedVendorFundListSum(thisSpOvfList));
		}
		return spOvfAggregatedTaskKeyMap;
	}

	/**
	 * Each comma-separated vendorFundKey becomes one child FormSetting built from fields suffixed
	 * "_<key>"; for key 12, "contract_fund_12" is copied into the child as "contract_fund". Tokens
	 * that do not parse or are negative are skipped.
	 */
	@Override public List<FormSetting> separateBatchUpdateSpOwnedVendorFundFormSetting(
			User user, FormSetting fs) throws ValidationException, ServerException {
		List<FormSetting> allFsList = new ArrayList<FormSetting>();
		CtuResourceBundle rb = user.getResourceBundle();
		ValidationException ve = new ValidationException();
		List<String> vendorFundKeyList = CtuUtil.makeTokens(fs.getValue("vendorFundKey"), ",");
		for (String vendorFundKeyStr : vendorFundKeyList) {
			int vendorFundKey = -1;
			try {vendorFundKey = Integer.parseInt(vendorFundKeyStr);} catch (Exception e) {}
			if (vendorFundKey < 0)
				continue;
			// prepare fs
			String batchAttrSuffix = String.format("_%s", vendorFundKey);
			FormSetting childFs = new FormSetting();
			childFs.put("vendorFundKey", String.valueOf(vendorFundKey));
			TMServerUtil.separateBatchFormSettingValue(fs, "obj_key", batchAttrSuffix, childFs);
			if (childFs.containsKey("vendorFundKey"))
				BasicValidation.validateInteger(fs, "obj_key" + batchAttrSuffix, rb.getString("wm.label.sp_ovf_obj_key"), 
					false, false, ve);
			TMServerUtil.separateBatchFormSettingValue(fs, "vendor_name", batchAttrSuffix, childFs);
			if (childFs.containsKey("vendor_name"))
				BasicValidation.validateEmpty(fs, "vendor_name" + batchAttrSuffix, rb.getString("wm.label.sp_ovf_vendor_name"), false, ve);
			TMServerUtil.separateBatchFormSettingValue(fs, "contract_fund", batchAttrSuffix, childFs);
			BasicValidation.validateLong(fs, "contract_fund" + batchAttrSuffix, rb.getString("wm.label.sp_ovf_contract_fund"), 
					false, true, ve);
			TMServerUtil.separateBatchFormSettingValue(fs, "incoming_fund", batchAttrSuffix, childFs);
			BasicValidation.validateLong(fs, "incoming_fund" + batchAttrSuffix, rb.getString("wm.label.sp_ovf_incoming_fund"), 
					false, true, ve);
			TMServerUtil.separateBatchFormSettingValue(fs, "note", batchAttrSuffix, childFs);
			
			// The ValidationException collects messages across rows and is thrown at the end of
			// the first row that leaves any message, so later rows are not validated and no list
			// is returned.
			if (ve.hasMessage())
				throw ve;
			allFsList.add(childFs);
		}
		return allFsList;
	}	
	
	@Override public Collection<Integer> batchCreateSpOwnedVendorFund(User user, Project proj, int reportKey, 
			List<FormSetting> allFsList) throws ServerException {
		Map<Integer, Integer> resultKeyMap = new HashMap<Integer, Integer>();
		if (allFsList == null)
			return resultKeyMap.values();
		// to get and handle sp ovf seq no
		Map<Integer, List<SpOwnedVendorFund>> spOvfTaskKeyMap = getSpOwnedVendorFundMapByObjKey(
				getAllSpOwnedVendorFundByReportKey(proj.getProjObjKey(), reportKey, true), false);
		Map<Integer, Integer> spOvfSeqNoMap = new HashMap<Integer, Integer>();
		for (Integer objKey : spOvfTaskKeyMap.keySet()) {
			List<SpOwnedVendorFund> childSpOvfList = spOvfTaskKeyMap.get(objKey);
			int seqNo = 0;
			if (childSpOvfList != null) {
				seqNo = childSpOvfList.size();
				for (SpOwnedVendorFund spOvf : childSpOvfList)
					if (seqNo < spOvf.getSeqNo())
						seqNo = spOvf.getSeqNo();
			}
			spOvfSeqNoMap.put(objKey, Integer.valueOf(seqNo));
		}
		Connection conn = null;	
		try {
			conn = tmDB.getConnection();
			// All rows, including their generated keys, are written in one transaction. Any
			// failure rolls back the whole batch.
			conn.setAutoCommit(false);
			for (FormSetting childFs : allFsList) {
				int vendorFundKey = childFs.getInt("vendorFundKey", -1);
				if (vendorFundKey < 0)
					continue;
				// The key is generated on the batch connection, so a rolled-back batch also
				// discards its generated keys.
				int newVendorFundKey = genSpKey(conn);
				// The form key maps to the new key. A repeated form key creates two rows, but only
				// the later new key stays in the map and is returned.
				resultKeyMap.put(vendorFundKey, newVendorFundKey);
				int objKey = childFs.getInt("obj_key", 0);
				String vendorName = childFs.getValue("vendor_name");
				// A missing fund value is passed to the DAO as -99999, not as 0.
				long contractFund = childFs.getLong("contract_fund", -99999L);
				long incomingFund = childFs.getLong("incoming_fund", -99999L);
				String note = childFs.getValue("note");
				TaskBase childTaskBase = proj.getTaskByTaskObjKey(objKey);
				// The counter is written back after each row, so several rows for the same objKey
				// in one batch get consecutive seqNos.
				Integer seqNo = spOvfSeqNoMap.get(objKey);
				if (seqNo == null)
					seqNo = Integer.valueOf(0);
				seqNo += 1;
				spOvfSeqNoMap.put(objKey, seqNo);
				// The parent key comes from the project's task for objKey, or 0 when proj has no
				// such task.
				spProjDao.createSpOwnedVendorFund(conn, proj.getProjObjKey(), newVendorFundKey, objKey, 
						(childTaskBase != null ? childTaskBase.getParentObjKey() : 0), 
						reportKey, user.getUserKey(), vendorName, contractFund, incomingFund, note, seqNo, "N");
			}
			conn.commit();
		} catch (Exception e) {
			dbUtil.rollbackQuietly(conn);
			_cat.warn("Batch Create Sp Owned Vendor Fund failed! " + allFsList, e);
			throw new ServerException(e);
		} finally {
			dbUtil.closeQuietly(conn);
		}
		// Only the new keys are returned, in HashMap order, which need not match the form order.
		return resultKeyMap.values();
	}

	// Sp Owned Vendor Fund
	@Override
	public Collection<Integer> batchUpdateSpOwnedVendorFund(Company company, User user, List<FormSetting> allFsList) throws ServerException {
		// Holds the pre-update state used both to pick which rows to update and as the "before"
		// side of the change log.
		Map<Integer, SpOwnedVendorFund> oldSpOvfMap = new HashMap<Integer, SpOwnedVendorFund>();
		if(allFsList == null) {return oldSpOvfMap.keySet();}
		for(FormSetting childFs: allFsList) {
			int vendorFundKey = childFs.getInt("vendorFundKey", -1);
			SpOwnedVendorFund oldSpOvf = null;
			if(vendorFundKey >= 0 && (oldSpOvf = getSpOwnedVendorFund(vendorFundKey)) != null) {
				oldSpOvfMap.put(vendorFundKey, oldSpOvf);
			}
		}
		
		Connection conn = null;
		try {
			conn = tmDB.getConnection();
			conn.setAutoCommit(false);
			for(FormSetting childFs: allFsList) {
				int vendorFundKey = childFs.getInt("vendorFundKey", -1);
				SpOwnedVendorFund oldSpOvf = null;
				// Only keys found in the snapshot are written, so a fund with no existing row is
				// never created here.
				if(vendorFundKey >= 0 && (oldSpOvf = oldSpOvfMap.get(vendorFundKey)) != null) {
					// Each field falls back to the stored value, so a form that omits a field
					// leaves that column as it was.
					String vendorName = childFs.getValue("vendor_name", oldSpOvf.getVendorName());
					long contractFund = childFs.getLong("contract_fund", -99999L, oldSpOvf.getContractFund());
					long incomingFund = childFs.getLong("incoming_fund", -99999L, oldSpOvf.getIncomingFund());
					String note = childFs.getValue("note", oldSpOvf.getNote());
					
					this.spProjDao.updateSpOwnedVendorFund(conn, vendorFundKey, vendorName, contractFund, incomingFund, note);
				}
			}
			// All updates commit together; any failure rolls back every row, and no log entries
			// are written.
			conn.commit();
		} catch (Exception e) {
			dbUtil.rollbackQuietly(conn);
			_cat.warn("Batch Update Sp Owned Vendor Fund failed! " + allFsList, e);
			throw new ServerException(e);
		} finally {
			dbUtil.closeQuietly(conn);
		}
		
		// Logging happens after commit and re-reads each fund, so the "after" values are what the
		// database now holds.
		for(FormSetting childFs: allFsList) {
			int vendorFundKey = childFs.getInt("vendorFundKey", -1);
			SpOwnedVendorFund oldSpOvf = null;
			if(vendorFundKey >= 0 && (oldSpOvf = oldSpOvfMap.get(vendorFundKey)) != null) {
				SpOwnedVendorFund newSpOvf = getSpOwnedVendorFund(vendorFundKey);
				makeSpOwnedVendorFundModLogs(company, user, oldSpOvf, newSpOvf);
			}
		}
		return oldSpOvfMap.keySet();
	}

	@Override
	public void makeSpOwnedVendorFundModLogs(Company company, User user, SpOwnedVendorFund oldSpOvf, SpOwnedVendorFund newSpOvf) throws ServerException {
		CtuResourceBundle rb = user.getResourceBundle();
		// Nothing is logged unless both the old and the new snapshot exist.
		if(oldSpOvf == null || newSpOvf == null) {return;}
		StringBuilder logs = new StringBuilder();
		
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_ovf_vendor_name"), oldSpOvf.getVendorName(), newSpOvf.getVendorName(), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_ovf_contract_fund"), oldSpOvf.getContractFundStr(true), newSpOvf.getContractFundStr(true), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_ovf_incoming_fund"), oldSpOvf.getIncomingFundStr(true), newSpOvf.getIncomingFundStr(true), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_ovf_note"), oldSpOvf.getNote(), newSpOvf.getNote(), rb, true);
		
		// A log entry is written only when at least one field produced change text, with a header
		// line naming the fund by its old vendor name.
		if(logs.length() > 0) {
			StringBuilder resultLogs = new StringBuilder();
			LogUtil.addLogMsg(resultLogs, String.format("%s %s: %s", rb.getString("log.changed"), rb.getString("wm.label.sp_ovf"), oldSpOvf.getVendorName()));
			resultLogs.append("\n");
			resultLogs.append(logs);
			this.createSpModLogs(null, company.getCompanyKey(), user.getUserKey(), newSpOvf.getVendorFundKey(), resultLogs);
		}
	}

	@Override
	public void setSpOwnedVendorFundArchived(List<String> vendorFundKeyList) throws ServerException {
		// A null or empty list returns without opening a connection.
		if(vendorFundKeyList == null || vendorFundKeyList.size() <= 0) {return;}
		
		Connection conn = null;
		try {
			conn = tmDB.getConnection();
			conn.setAutoCommit(false);
			for(String vendorFundKey: vendorFundKeyList) {
				// A key that fails to parse or to archive is skipped, and the remaining keys still
				// commit.
				try {
					spProjDao.archiveSpOwnedVendorFund(conn, Integer.parseInt(vendorFundKey));
				} catch(Exception e) {}
			}
			conn.commit();
		} catch (Exception e) {
			dbUtil.rollbackQuietly(conn);
			_cat.warn("Set Sp Owned Vendor Fund Archived failed!", e);
			throw new ServerException(e);
		} finally {
			dbUtil.closeQuietly(conn);
		}
	}

	@Override
	public void defineSpOwnedVendorFundSequence(User user, FormSetting fs) throws ServerException, ValidationException {
		// Groups submitted sequence numbers by parent object, so each parent's funds are
		// renumbered on their own.
		Map<Integer, MultiValueTreeMap> allSeqNoMap = new HashMap<Integer, MultiValueTreeMap>();
		
		CtuResourceBundle rb = user.getResourceBundle();
		ValidationException ve = new ValidationException();
		List<String> vendorFundKeyList = CtuUtil.makeTokens(fs.getValue("vendorFundKey"), ",");
		int parentObjKey = -1;
		int vendorFundKey = -1;
		String batchAttrSuffix = "";
		for(String vendorFundKeyStr: vendorFundKeyList) {
			vendorFundKey = -1;
			try {
				vendorFundKey = Integer.parseInt(vendorFundKeyStr);
			} catch(Exception e) {}
			// Unparseable or negative keys, and keys with no parent object, are dropped without a
			// validation message.
			if(vendorFundKey < 0) {continue;}	// Vendor fund key must be >= 0
			
			batchAttrSuffix = String.format("_%s", vendorFundKey);
			parentObjKey = fs.getInt("parentObjKey" + batchAttrSuffix, -1);
			if(parentObjKey < 0) {continue;}	// Parent object key must be >= 0
			
			MultiValueTreeMap childSeqNoMap = allSeqNoMap.get(parentObjKey);
			if(childSeqNoMap == null) {
				childSeqNoMap = new MultiValueTreeMap();
				allSeqNoMap.put(parentObjKey, childSeqNoMap);
			}
			// Sequence numbers may repeat within childSeqNoMap, and vendor fund key is unique for each object
			childSeqNoMap.put(fs.getInt("seq_no" + batchAttrSuffix, 0), vendorFundKey);
			// Validation runs after the value is queued, but every error is collected first and
			// thrown before any database write.
			BasicValidation.validatePositiveInteger(fs, "seq_no" + batchAttrSuffix, rb.getString("wm.label.uda_seq_no"), false, true, ve, true, "msg.validation.no_value", "msg.validation.value_must_be_positive", "msg.validation.value_must_be_int");
		}
		if(ve.hasMessage()) {throw ve;}
		
		if(allSeqNoMap.size() > 0) {
			Connection conn = null;
			try {
				conn = tmDB.getConnection();
				conn.setAutoCommit(false);
				Iterator<Integer> seqNoMapIt = null;
				int seqNo = 0;
				// Each parent's funds are renumbered 1, 2, 3... in the map's iteration order. For
				// example, three funds submitted as 10, 20 and 20 under one parent are stored as
				// 1, 2 and 3, so gaps and repeats do not survive.
				for(Integer tempParentObjKey : allSeqNoMap.keySet()) {
					seqNoMapIt = allSeqNoMap.get(tempParentObjKey).values().iterator();
					seqNo = 0;
					while(seqNoMapIt.hasNext()) {
						vendorFundKey = seqNoMapIt.next();
						seqNo++;
						spProjDao.updateSpOwnedVendorFundSeqNo(conn, vendorFundKey, seqNo);
					}
				}
				conn.commit();
			} catch (Exception e) {
				dbUtil.rollbackQuietly(conn);
				_cat.warn("Define Sp Owned Vendor Fund Sequence failed!", e);
				throw new ServerException(e);
			} finally {
				dbUtil.closeQuietly(conn);
			}
		}
	}

	// Sp Owned Curriculum Fund
	@Override
	public SpOwnedCurriculumFund makeSpOwnedCurriculumFundListSum(List<SpOwnedCurriculumFund> spOcfList) {
		// Each total stays null until a usable value is added, so a field with no values stays
		// apart from a zero sum until getSpIntValue or getSpLongValue converts it.
		Integer planClassesCount = null;
		Integer planPeopleCount = null;
		Integer actualClassesCount = null;
		Integer actualPeopleCount = null;
		Long actualIncomingFund = null;
		if(spOcfList != null) {
			for(SpOwnedCurriculumFund spOvf: spOcfList) {
				if(!isNullSpValue(spOvf.getPlanClassesCount())) {
					planClassesCount = CtuUtil.countIntAdd(planClassesCount, spOvf.getPlanClassesCount());
				}
				if(!isNullSpValue(spOvf.getPlanPeopleCount())) {
					planPeopleCount = CtuUtil.countIntAdd(planPeopleCount, spOvf.getPlanPeopleCount());
				}
				if(!isNullSpValue(spOvf.getActualClassesCount())) {
					actualClassesCount = CtuUtil.countIntAdd(actualClassesCount, spOvf.getActualClassesCount());
				}
				if(!isNullSpValue(spOvf.getActualPeopleCount())) {
					actualPeopleCount = CtuUtil.countIntAdd(actualPeopleCount, spOvf.getActualPeopleCount());
				}
				if(!isNullSpValue(spOvf.getActualIncomingFund())) {
					actualIncomingFund = CtuUtil.countLongAdd(actualIncomingFund, spOvf.getActualIncomingFund());
				}
			}
		}
		// The -1 keys and null references mark this as a computed total rather than a stored fund.
		return new SpOwnedCurriculumFund(-1, -1, -1, -1, -1, -1, null, null, null, null, getSpIntValue(planClassesCount).intValue(), getSpIntValue(planPeopleCount).intValue(), getSpIntValue(actualClassesCount).intValue(), getSpIntValue(actualPeopleCount).intValue(), getSpLongValue(actualIncomingFund).longValue(), null, -1, null);
	}

	@Override
	public Map<Integer, SpOwnedCurriculumFund> makeSpOwnedCurriculumFundAggregatedMapByTaskKey(Project proj, User user, Map<Integer, List<SpOwnedCurriculumFund>> spOcfParentKeyMap, int startingPoint, boolean isShowArchived) throws ServerException {
		Map<Integer, SpOwnedCurriculumFund> spOcfAggregatedTaskKeyMap = new HashMap<Integer, SpOwnedCurriculumFund>();
		// A null project or a negative starting point gives an empty map without calling topicIF.
		if(proj == null || startingPoint < 0) {return spOcfAggregatedTaskKeyMap;}
		List<WorkPackage> progressTaskKeyDescendingChainList = null;
		List<WorkPackage> childProgressTaskKeyDescendingChainList = null;
		List<SpOwnedCurriculumFund> thisSpOcfList = null;
		List<SpOwnedCurriculumFund> childSpOcfList = null;
		progressTaskKeyDescendingChainList = topicIF.getAllSpecWorkPackage(proj, user, false, startingPoint, isShowArchived, isShowArchived, true, true);
		// One getAllSpecWorkPackage call is made per work package, and a fund is added to the
		// total of every package whose subtree includes its parent key.
		for(WorkPackage wp: progressTaskKeyDescendingChainList) {
			childProgressTaskKeyDescendingChainList = topicIF.getAllSpecWorkPackage(proj, user, false, wp.getWorkPackageKey(), isShowArchived, isShowArchived, true, true);
			thisSpOcfList = new ArrayList<SpOwnedCurriculumFund>();
			for(WorkPackage childWp: childProgressTaskKeyDescendingChainList) {
				childSpOcfList = spOcfParentKeyMap.get(childWp.getWorkPackageKey());
				if(childSpOcfList != null) {
					thisSpOcfList.addAll(childSpOcfList);
				}
			}
			spOcfAggregatedTaskKeyMap.put(wp.getWorkPackageKey(), makeSpOwnedCurriculumFundListSum(thisSpOcfList));
		}
		return spOcfAggregatedTaskKeyMap;
	}

	@Override
	public List<FormSetting> separateBatchUpdateSpOwnedCurriculumFundFormSetting(User user, FormSetting fs) throws ValidationException, ServerException {
		List<FormSetting> allFsList = new ArrayList<FormSetting>();
		
		CtuResourceBundle rb = user.getResourceBundle();
		ValidationException ve = new ValidationException();
		List<String> curriculumFundKeyList = CtuUtil.makeTokens(fs.getValue("curriculumFundKey"), ",");
		FormSetting childFs = null;
		int curriculumFundKey = -1;
		String batchAttrSuffix = "";
		// Splits fields suffixed "_<key>" into one FormSetting per key. Validation reads the
		// suffixed field from the original form.
		for(String curriculumFundKeyStr: curriculumFundKeyList) {
			curriculumFundKey = -1;
			try {
				curriculumFundKey = Integer.parseInt(curriculumFundKeyStr);
			} catch(Exception e) {}
			if(curriculumFundKey < 0) {continue;}
			batchAttrSuffix = String.format("_%s", curriculumFundKey);
			childFs = new FormSetting();
			childFs.put("curriculumFundKey", String.valueOf(curriculumFundKey));
			
			// Separate value
			TMServerUtil.separateBatchFormSettingValue(fs, "obj_key", batchAttrSuffix, childFs);
			// obj_key and summary are checked only when submitted, while the count and fund fields
			// are always checked.
			if(childFs.containsKey("obj_key")) {
				BasicValidation.validateInteger(fs, "obj_key" + batchAttrSuffix, rb.getString("wm.label.sp_ocf_obj_key"), false, false, ve);
			}
			TMServerUtil.separateBatchFormSettingValue(fs, "summary", batchAttrSuffix, childFs);
			if(childFs.containsKey("summary")) {
				BasicValidation.validateEmpty(fs, "summary" + batchAttrSuffix, rb.getString("wm.label.sp_ocf_summary"), false, ve);
			}
			TMServerUtil.separateBatchFormSettingValue(fs, "plan_classes_count", batchAttrSuffix, childFs);
			BasicValidation.validateInteger(fs, "plan_classes_count" + batchAttrSuffix, rb.getString("wm.label.sp_ocf_plan_classes_count"), false, true, ve);
			TMServerUtil.separateBatchFormSettingValue(fs, "plan_people_count", batchAttrSuffix, childFs);
			BasicValidation.validateInteger(fs, "plan_people_count" + batchAttrSuffix, rb.getString("wm.label.sp_ocf_plan_people_count"), false, true, ve);
			TMServerUtil.separateBatchFormSettingValue(fs, "actual_classes_count", batchAttrSuffix, childFs);
			BasicValidation.validateInteger(fs, "actual_classes_count" + batchAttrSuffix, rb.getString("wm.label.sp_ocf_actual_classes_count"), false, true, ve);
			TMServerUtil.separateBatchFormSettingValue(fs, "actual_people_count", batchAttrSuffix, childFs);
			BasicValidation.validateInteger(fs, "actual_people_count" + batchAttrSuffix, rb.getString("wm.label.sp_ocf_actual_people_count"), false, true, ve);
			TMServerUtil.separateBatchFormSettingValue(fs, "actual_incoming_fund", batchAttrSuffix, childFs);
			BasicValidation.validateLong(fs, "actual_incoming_fund" + batchAttrSuffix, rb.getString("wm.label.sp_ocf_actual_incoming_fund"), false, true, ve);
			TMServerUtil.separateBatchFormSettingValue(fs, "note", batchAttrSuffix, childFs);
			
			// Errors are thrown at the end of the first key that has any, so later keys are not
			// validated.
			if(ve.hasMessage()) {throw ve;}
			allFsList.add(childFs);
		}
		return allFsList;
	}

	@Override
	public Collection<Integer> batchCreateSpOwnedCurriculumFund(User user, Project proj, int reportKey, List<FormSetting> allFsList) throws ServerException {
		Map<Integer, Integer> resultKeyMap = new HashMap<Integer, Integer>();
		if(allFsList == null) {return resultKeyMap.values();}
		
		// Finds the next free sequence number per object as the larger of its row count and its
		// highest seqNo. For example, three existing rows with a top seqNo of 7 make the new rows
		// 8, 9 and so on. An object with no rows starts at 1.
		Map<Integer, List<SpOwnedCurriculumFund>> spOcfTaskKeyMap = this.getSpOwnedCurriculumFundMapByObjKey(this.getAllSpOwnedCurriculumFundByReportKey(proj.getProjObjKey(), reportKey, true), false);
		Map<Integer, Integer> spOcfSeqNoMap = new HashMap<Integer, Integer>();
		List<SpOwnedCurriculumFund> childSpOcfList = null;
		for(Integer objKey: spOcfTaskKeyMap.keySet()) {
			childSpOcfList = spOcfTaskKeyMap.get(objKey);
			int seqNo = 0;
			if(childSpOcfList != null) {
				seqNo = childSpOcfList.size();
				for(SpOwnedCurriculumFund spOcf: childSpOcfList) {
					if(seqNo < spOcf.getSeqNo()) {
						seqNo = spOcf.getSeqNo();
					}
				}
			}
			spOcfSeqNoMap.put(objKey, seqNo);
		}
		
		Connection conn = null;
		try {
			conn = tmDB.getConnection();
			conn.setAutoCommit(false);
			for(FormSetting childFs: allFsList) {
				int curriculumFundKey = childFs.getInt("curriculumFundKey", -1);
				// curriculumFundKey is the submitted key, and it is mapped to the newly generated
				// key. A repeated submitted key still creates a row, but only its last generated
				// key is returned.
				if(curriculumFundKey < 0) {continue;}
				int newCurriculumFundKey = this.genSpKey(conn);
				resultKeyMap.put(curriculumFundKey, newCurriculumFundKey);
				int objKey = childFs.getInt("obj_key", 0);
				String summary = childFs.getValue("summary");
				int planClassesCount = childFs.getInt("plan_classes_count", -99999);
				int planPeopleCount = childFs.getInt("plan_people_count", -99999);
				int actualClassesCount = childFs.getInt("actual_classes_count", -99999);
				int actualPeopleCount = childFs.getInt("actual_people_count", -99999);
				long actualIncomingFund = childFs.getLong("actual_incoming_fund", -99999L);
				String note = childFs.getValue("note");
				
				// The parent object key is stored as 0 when the project has no task for obj_key.
				TaskBase childTaskBase = proj.getTaskByTaskObjKey(objKey);
				
				Integer seqNo = spOcfSeqNoMap.get(objKey);
				if(seqNo == null) {seqNo = 0;}
				// The counter is written back so several new rows for the same object get
				// consecutive numbers.
				++seqNo;
				spOcfSeqNoMap.put(objKey, seqNo);
				
				this.spProjDao.createSpOwnedCurriculumFund(conn, proj.getProjObjKey(), newCurriculumFundKey, objKey, 
						(childTaskBase != null ? childTaskBase.getParentObjKey() : 0), 
						reportKey, user.getUserKey(), summary, planClassesCount, planPeopleCount, actualClassesCount, 
						actualPeopleCount, actualIncomingFund, note, seqNo, "N");
			}
			// Every row, its generated key and its sequence number commit together, or all roll
			// back.
			conn.commit();
		} catch (Exception e) {
			dbUtil.rollbackQuietly(conn);
			_cat.warn("Batch Create Sp Owned Curriculum Fund failed! " + allFsList, e);
			throw new ServerException(e);
		} finally {
			dbUtil.closeQuietly(conn);
		}
		
		return resultKeyMap.values();
	}

	@Override
	public Collection<Integer> batchUpdateSpOwnedCurriculumFund(Company company, User user, List<FormSetting> allFsList) throws ServerException {
		// Same three-pass pattern as the vendor fund batch update: snapshot, one transaction, then
		// change logs from a re-read.
		Map<Integer, SpOwnedCurriculumFund> oldSpOcfMap = new HashMap<Integer, SpOwnedCurriculumFund>();
		if(allFsList == null) {return oldSpOcfMap.keySet();}
		for(FormSetting childFs: allFsList) {
			int curriculumFundKey = childFs.getInt("curriculumFundKey", -1);
			SpOwnedCurriculumFund oldSpOcf = null;
			if(curriculumFundKey >= 0 && (oldSpOcf = getSpOwnedCurriculumFund(curriculumFundKey)) != null) {
				oldSpOcfMap.put(curriculumFundKey, oldSpOcf);
			}
		}
		
		Connection conn = null;
		try {
			conn = tmDB.getConnection();
			conn.setAutoCommit(false);
			for(FormSetting childFs: allFsList) {
				int curriculumFundKey = childFs.getInt("curriculumFundKey", -1);
				SpOwnedCurriculumFund oldSpOcf = null;
				// Only funds that existed before the transaction are updated, and omitted fields
				// keep their stored values.
				if(curriculumFundKey >= 0 && (oldSpOcf = oldSpOcfMap.get(curriculumFundKey)) != null) {
					String summary = childFs.getValue("summary", oldSpOcf.getSummary());
					int planClassesCount = childFs.getInt("plan_classes_count", -99999, oldSpOcf.getPlanClassesCount());
					int planPeopleCount = childFs.getInt("plan_people_count", -99999, oldSpOcf.getPlanPeopleCount());
					int actualClassesCount = childFs.getInt("actual_classes_count", -99999, oldSpOcf.getActualClassesCount());
					int actualPeopleCount = childFs.getInt("actual_people_count", -99999, oldSpOcf.getActualPeopleCount());
					long actualIncomingFund = childFs.getLong("actual_incoming_fund", -99999L, oldSpOcf.getActualIncomingFund());
					String note = childFs.getValue("note", oldSpOcf.getNote());
					
					this.spProjDao.updateSpOwnedCurriculumFund(conn, curriculumFundKey, summary, planClassesCount, planPeopleCount, actualClassesCount, actualPeopleCount, actualIncomingFund, note);
				}
			}
			conn.commit();
		} catch (Exception e) {
			dbUtil.rollbackQuietly(conn);
			_cat.warn("Batch Update Sp Owned Curriculum Fund failed! " + allFsList, e);
			throw new ServerException(e);
		} finally {
			dbUtil.closeQuietly(conn);
		}
		
		// Runs only after a successful commit, so each log compares the snapshot with the
		// committed row.
		for(FormSetting childFs: allFsList) {
			int curriculumFundKey = childFs.getInt("curriculumFundKey", -1);
			SpOwnedCurriculumFund oldSpOcf = null;
			if(curriculumFundKey >= 0 && (oldSpOcf = oldSpOcfMap.get(curriculumFundKey)) != null) {
				SpOwnedCurriculumFund newSpOcf = getSpOwnedCurriculumFund(curriculumFundKey);
				makeSpOwnedCurriculumFundModLogs(company, user, oldSpOcf, newSpOcf);
			}
		}
		return oldSpOcfMap.keySet();
	}
	@Override
	public void makeSpOwnedCurriculumFundModLogs(Company company, User user, SpOwnedCurriculumFund oldSpOcf
            , SpOwnedCurriculumFund newSpOcf) throws ServerException {
        CtuResourceBundle rb = user.getResourceBundle();
        // If either snapshot is missing, nothing is logged.
        if(oldSpOcf==null || newSpOcf==null)
        {
            return;
        }
        StringBuilder logs = new StringBuilder();//生成"变动项目+变更前、变更后"的变动语句
        LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_ocf_summary"), oldSpOcf.getSummary(), newSpOcf.getSummary(), rb, true);//摘要
        LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_ocf_plan_classes_count"), oldSpOcf.getPlanClassesCountStr(true), newSpOcf.getPlanClassesCountStr(true), rb, true);
        LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_ocf_plan_people_count"), oldSpOcf.getPlanPeopleCountStr(true), newSpOcf.getPlanPeopleCountStr(true), rb, true);
        LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_ocf_actual_classes_count"), oldSpOcf.getActualClassesCountStr(true), newSpOcf.getActualClassesCountStr(true), rb, true);
        LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_ocf_actual_people_count"), oldSpOcf.getActualPeopleCountStr(true), newSpOcf.getActualPeopleCountStr(true), rb, true);
        LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_ocf_actual_incoming_fund"), oldSpOcf.getActualIncomingFundStr(true), newSpOcf.getActualIncomingFundStr(true), rb, true);
        LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_ocf_note"), oldSpOcf.getNote(), newSpOcf.getNote(), rb, true);
        // The log is written only when at least one field changed.
        if(logs.length() > 0) {//至少变更了其中一项,记录变更日志
            StringBuilder resultLogs = new StringBuilder();//加上log.changed和变动表Label,封装进resultLogs中:
            // The header names the fund by its old summary, while the log entry is keyed by the
            // new fund's key.
            LogUtil.addLogMsg(resultLogs, String.format("%s %s: %s", rb.getString("log.changed"), rb.getString("wm.label.sp_ocf"), oldSpOcf.getSummary()));//生成前缀
            resultLogs.append("\n");
            resultLogs.append(logs);
            this.createSpModLogs(null,company.getCompanyKey(),user.getUserKey(),
                    newSpOcf.getCurriculumFundKey(),resultLogs);
        }
    }
    @Override
	public void setSpOwnedCurriculumFundArchived(List<String> curriculumFundKeyList) throws ServerException {
		// A null or empty list returns before any connection is opened.
		if (curriculumFundKeyList == null || curriculumFundKeyList.size() <= 0)
			return;
		Connection conn = null;
		try {
			conn = tmDB.getConnection();
			conn.setAutoCommit(false);
	
			for (String curriculumFundKey : curriculumFundKeyList) {
				try {
					// A key that fails to parse or fails to archive is skipped without a trace, so
					// the remaining keys still commit together in one transaction.
					spProjDao.archiveSpOwnedCurriculumFund(conn, Integer.parseInt(curriculumFundKey));
				} catch (Exception e) {
					//Do nothing
				}
			}
			conn.commit();
		} catch (Exception e) {
			dbUtil.rollbackQuietly( conn);
			_cat.warn("Set Sp Owned Curriculum Fund Archived failed!", e);
			throw new ServerException(e);
		} finally {
			dbUtil.closeQuietly( conn);
		}
	}

    @Override
	public void defineSpOwnedCurriculumFundSequence(User user, FormSetting fs) throws ServerException, ValidationException {
		Map<Integer, MultiValueTreeMap> allSeqNoMap = new HashMap<Integer, MultiValueTreeMap>();
		CtuResourceBundle rb = user.getResourceBundle();
		ValidationException ve = new ValidationException();
		List<String> curriculumFundKeyList = CtuUtil.makeTokens(fs.getValue("curriculumFundKey"), ",");
		for (String curriculumFundKeyStr : curriculumFundKeyList) {
			int curriculumFundKey = -1;
			try {
				curriculumFundKey = Integer.parseInt(curriculumFundKeyStr);
			} catch (Exception e) {
				//Do nothing
			}
			// Keys that do not parse, and funds without a parentObjKey, are silently left out of
			// the renumbering.
			if (curriculumFundKey < 0)
				continue;

			String batchAttrSuffix = String.format("_%s", curriculumFundKey);
			int parentObjKey = fs.getInt("parentObjKey" + batchAttrSuffix, -1);
			if (parentObjKey < 0)
				continue;

			MultiValueTreeMap childSeqNoMap = allSeqNoMap.get(parentObjKey);
			if (childSeqNoMap == null) {
				childSeqNoMap = new MultiValueTreeMap();
				allSeqNoMap.put(parentObjKey, childSeqNoMap);
			}
			// A fund is added to the map before its seq_no is validated. This is harmless because
			// any validation message stops the method before the database is touched.
			childSeqNoMap.put(Integer.valueOf(fs.getInt("seq_no" + batchAttrSuffix, 0)), Integer.valueOf(curriculumFundKey));
			
			BasicValidation.validatePositiveInteger(fs, "seq_no" + batchAttrSuffix, rb.getString("wm.label.uda_seq_no"), false, true, ve, true, "msg.validation.no_value",
					"msg.validation.value_must_be_positive", "msg.validation.value_must_be_int");
		}

		if (ve.hasMessage())
			throw ve;

		if (allSeqNoMap.size() > 0) {
			Connection conn = null;
			try {
				conn = tmDB.getConnection();
				conn.setAutoCommit(false);
				// Every fund sharing a parent is renumbered 1, 2, 3 … in the order the map yields
				// its values. Submitted numbers only decide that order, so 10, 20 and 30 are
				// stored as 1, 2 and 3.
				for (Integer parentObjKey : allSeqNoMap.keySet()) {
					Iterator<Integer> seqNoMapIt = allSeqNoMap.get(parentObjKey).values().iterator();
					int seqNo = 0;
					while (seqNoMapIt.hasNext()) {
						Integer curriculumFundKey = seqNoMapIt.next();
						seqNo++;
						spProjDao.updateSpOwnedCurriculumFundSeqNo(conn, curriculumFundKey, seqNo);
					}
				}
				conn.commit();
			} catch (Exception e) {
				dbUtil.rollbackQuietly( conn);
				_cat.warn("Define Sp Owned Curriculum Fund Sequence failed!", e);
				throw new ServerException(e);
			} finally {
				dbUtil.closeQuietly( conn);
			}
		}
	}

	@Override
	public List<SpPhaseReport> getSpPhaseReportsByReportKeyList(List<String> reportKeyList, SPProjectBase latestFormalSpProjBase) {
		List<SpPhaseReport> result = new ArrayList<SpPhaseReport>();
		if (reportKeyList != null) {
			for (String reportKey : reportKeyList) {
				// Unparsable keys and failed lookups are dropped quietly, so the result may be
				// shorter than the input.
				try {
					SpPhaseReport spPhaseReport = getSpPhaseReport(latestFormalSpProjBase, Integer.parseInt(reportKey));
					result.add(spPhaseReport);
				} catch (Exception e) {
				}
			}
		}
		return result;
	}

	@Override
	public List<FormSetting> separateBatchUpdateSpPhaseReportFormSetting(User user, FormSetting fs, SPProjectBase latestFormalSpProjBase, SpPhaseReport latestExistedFormalSpPhaseReport)
			throws ValidationException, ServerException {
		List<FormSetting> allFsList = new ArrayList<FormSetting>();
		CtuResourceBundle rb = user.getResourceBundle();
		ValidationException ve = new ValidationException();
		List<String> reportKeyList = CtuUtil.makeTokens(fs.getValue("reportKey"), ",");
		// Only the single latest formal report may be edited here. Any other key, or more than one
		// key, is rejected before validation.
		if (reportKeyList.size() != 1 || !reportKeyList.get(0).equals(latestExistedFormalSpPhaseReport.getReportKey() + ""))
			throw new InvalidParameterServerException("invalid reportKey! " + latestExistedFormalSpPhaseReport.getReportKey());

		// The stored begin date is copied into the form so that validateDateOrder can check the
		// submitted finish date against it.
		fs.put("report_begin_at_" + latestExistedFormalSpPhaseReport.getReportKey(), latestExistedFormalSpPhaseReport.getReportBeginAtDay().toString());

		for (String reportKeyStr : reportKeyList) {
			int reportKey = -1;
			try {
				reportKey = Integer.parseInt(reportKeyStr);
			} catch (Exception e) {
				//Do nothing
			}
			if (reportKey < 0)
				continue;
			
			String batchAttrSuffix = String.format("_%s", reportKey);
			FormSetting childFs = new FormSetting();
			childFs.put("reportKey", String.valueOf(reportKey));
			TMServerUtil.separateBatchFormSettingValue(fs, "report_finish_at", batchAttrSuffix, childFs);
			
			BasicValidation.validateDateOrder(fs, "report_finish_at" + batchAttrSuffix, rb.getString("wm.label.sp_phasereport_report_finish_at"),
					"report_begin_at" + batchAttrSuffix, rb.getString("wm.label.sp_phasereport_report_begin_at"), rb.getString("wm.label.sp_report_range_between"), true,
					ve);
			
			Integer reportFinishAt = childFs.containsKey("report_finish_at") ? Integer.valueOf(childFs.getCtuDateValue("report_finish_at", 0)) : null;
			// A project end date of 0 disables this check. Errors while comparing dates are
			// ignored, so the finish date is then accepted.
			if (latestFormalSpProjBase.getEndDate() > 0 && reportFinishAt != null && reportFinishAt > 0) {
				try {
					if (latestFormalSpProjBase.getEndCtuDate().isOlder(new CtuDate(reportFinishAt))) {
						fs.markLabel("report_finish_at" + batchAttrSuffix);
						ve.addMessage(String.format("%s: %s %s", rb.getString("wm.label.sp_phasereport_report_finish_at"), rb.getString("msg.validation.can_not_later_than"),
								rb.getString("wm.label.sp_proj_must_finish_date")));
					}
				} catch (Exception e) {
					//Do nothing
				}
			}

			// Thrown inside the loop, but the key check above allows only one pass.
			if (ve.hasMessage())
				throw ve;
			allFsList.add(childFs);
		}

		return allFsList;
	}

	@Override
	public Map<Integer, SpPhaseReport> getSpPhaseReportMapByObjKey(Collection<SpPhaseReport> spPhaseReportList) throws ServerException {
		// Despite the method name, map keys are report keys. Null entries are skipped, and on a
		// duplicate key the later report wins.
		Map<Integer, SpPhaseReport> spPhaseReportObjKeyMap = new HashMap<Integer, SpPhaseReport>();
		if (spPhaseReportList != null) {
			for (SpPhaseReport spPhaseReport : spPhaseReportList) {
				if (spPhaseReport != null)
					spPhaseReportObjKeyMap.put(spPhaseReport.getReportKey(), spPhaseReport);
			}
		}
		return spPhaseReportObjKeyMap;
	}

    @Override
	public Collection<Integer> batchUpdateSpPhaseReport(Company company, User user, List<FormSetting> allFsList, SPProjectBase latestFormalSpProjBase) throws ServerException {
		List<Integer> resultKeyList = new ArrayList<Integer>();
		if (allFsList == null)
			return resultKeyList;
		
		// A snapshot is taken before the update so the change log can compare old and new values.
		Map<Integer, SpPhaseReport> oldSpPhaseReportObjKeyMap = getSpPhaseReportMapByObjKey(this.getAllSpPhaseReportByProjKey(latestFormalSpProjBase, false, true, false));
		
		Connection conn = null;
		try {
			conn = tmDB.getConnection();
			conn.setAutoCommit(false);
			
			for (FormSetting childFs : allFsList) {
				int reportKey = childFs.getInt("reportKey", -1);
				if (reportKey < 0)
					continue;
				
				resultKeyList.add(reportKey);
				SpPhaseReport oldSpPhaseReport = oldSpPhaseReportObjKeyMap.get(reportKey);
				
				// The stored finish date is passed along with the default, 0 when the report was
				// not in the snapshot.
				int reportFinishAt = childFs.getCtuDateValue("report_finish_at", 0, oldSpPhaseReport != null ? oldSpPhaseReport.getReportFinishAt() : 0);
				
				this.spProjDao.updateSpPhaseReportFinishAt(conn, reportKey, reportFinishAt);
			}

			conn.commit();
		} catch (Exception e) {
			dbUtil.rollbackQuietly(conn);
			_cat.warn("Batch Update Sp PhaseReport failed!" + allFsList, e);
			throw new ServerException(e);
		} finally {
			dbUtil.closeQuietly( conn);
		}
		
		// The reports are reloaded after commit so the log records the values actually stored.
		// Logging runs outside the transaction, so a log failure cannot undo the committed update.
		Map<Integer, SpPhaseReport> newSpPhaseReportObjKeyMap = getSpPhaseReportMapByObjKey(this.getAllSpPhaseReportByProjKey(latestFormalSpProjBase, false, true, false));
		for (FormSetting childFs : allFsList) {
			int reportKey = childFs.getInt("reportKey", -1);
			if (reportKey < 0)
				continue;
			SpPhaseReport oldSpPhaseReport = oldSpPhaseReportObjKeyMap.get(reportKey);
			SpPhaseReport newSpPhaseReport = newSpPhaseReportObjKeyMap.get(reportKey);
			if (newSpPhaseReport == null)
				continue;

            this.makeSpPhaseReportModLogs(company, user, oldSpPhaseReport, newSpPhaseReport);
		}
		
		return resultKeyList;
	}

    @Override
	public void makeSpPhaseReportModLogs(Company company, User user, SpPhaseReport oldSpPhaseReport, SpPhaseReport newSpPhaseReport) throws ServerException {
		CtuResourceBundle rb=user.getResourceBundle();
		if (newSpPhaseReport == null)
			return;

		StringBuilder logs = new StringBuilder();
        // With no old report, each field is compared against an empty string, so every value is
        // logged as a change from blank.
        LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_phasereport_report_finish_at"), oldSpPhaseReport != null ? oldSpPhaseReport.getReportFinishAtDay().toString() : "",
                newSpPhaseReport.getReportFinishAtDay().toString(), rb, true);
        LogUtil.makeChangeLog(logs, rb.getString("wm.label.is_archived"), oldSpPhaseReport != null ? oldSpPhaseReport.getIsArchivedFlag() : "", newSpPhaseReport.getIsArchivedFlag(), rb, true);
		if(logs.length()>0){
			StringBuilder resultLogs=new StringBuilder();
			LogUtil.addLogMsg(resultLogs, String.format("%s %s: %s", rb.getString("log.changed"),
                    rb.getString("wm.label.sp_phasereport_period_no"), newSpPhaseReport.getRangeTitle(rb)));
			resultLogs.append("\n").append(logs);
			this.createSpModLogs(null,company.getCompanyKey(),user.getUserKey(),newSpPhaseReport.getReportKey(),resultLogs);
		}
	}

	@Override
	public void validateSpPhaseReportsToBeArchived(FormSetting fs, SPProjectBase latestFormalSpProjBase, CtuResourceBundle rb)
			throws ValidationException, InvalidParameterServerException {
		List<String> reportKeys = CtuUtil.makeTokens(fs.getValue("reportKey"), ",");
		List<SpPhaseReport> phaseReports = getSpPhaseReportsByReportKeyList(reportKeys,latestFormalSpProjBase);
		// Also reached when every submitted key was dropped as unparsable or not found.
		if (phaseReports.isEmpty()) {
			String emptyMsg = String.format("%s %s!", rb.getString("msg.validation.at_least_select_one"), rb.getString("wm.label.sp_phasereport_period_no"));
			ValidationException ve = new ValidationException(emptyMsg);
			throw ve;
		}
		
		int projObjKey = latestFormalSpProjBase.getProjObjKey();
		
		// Each report must be formal, unsigned, not under verification and belong to this project.
		// The first one that fails aborts the whole request.
		for (SpPhaseReport phaseReport : phaseReports) {
			if (phaseReport.isFormal()
					&& !phaseReport.isSigned()
					&& !phaseReport.isBeingVerified()
					&& phaseReport.getProjObjKey() == projObjKey) {
				continue;
			}
			
			String msg = "Incorrect SpPhaseReport key : " + phaseReport.getReportKey();
			throw new InvalidParameterServerException(msg);
		}
	}
	
	@Override
	public void archiveSpPhaseReport(Connection conn, int reportKey) throws ServerException {
		// When a connection is passed in, the caller owns it and must commit and close it.
		// Otherwise a connection is opened here and closed in finally.
		boolean isInBatchMode = conn != null;
		try {
			if (!isInBatchMode) {
				conn = tmDB.getConnection();
			}
			spProjDao.archiveSpPhaseReport(conn, reportKey);
		} catch (SQLException e) {
			_cat.error("Error occurs while archiving SpPhaseReport, key " + reportKey, e);
			throw new ServerException(e);
		} finally {
			if (!isInBatchMode) {
				dbUtil.closeQuietly( conn);
			}
		}
	}

	@Override
	public void createArchiveSpPhaseReportLog(Connection conn, SpPhaseReport original, int companyKey, int userKey, CtuResourceBundle rb)
			throws ServerException {
		StringBuilder logs = new StringBuilder();
        LogUtil.addLogMsg(logs, String.format("%s %s: %s", rb.getString("log.changed"),
                rb.getString("wm.label.sp_phasereport_period_no"), original.getRangeTitle(rb)));
		// Archiving always changes the flag from N to Y, so the log records that fixed transition
		// instead of reading stored values.
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.is_archived"), "N", "Y", rb, true);
		// conn may be null, as in the other callers of createSpModLogs.
		this.createSpModLogs(conn, companyKey, userKey, original.getReportKey(), logs);
	}

	@Override
	public List<TaskBase> getAllLaborBudgetTask(Project proj, int version) throws ServerException {
		List<TaskBase> laborBudgetTaskList = new ArrayList<TaskBase>();
		if (proj != null) {
			List<SpBudget> laborBudgetList = this.getSpBudgetsOfCommissionedLaborIncludeSubcontract(null, proj.getProjObjKey(), version);
			for (SpBudget spBudget : laborBudgetList) {
				TaskBase laborBudgetTask = null;
				// Only budgets whose parent is a task of this project are kept. Budgets attached
				// to the project itself, or to no parent, are skipped.
				if (spBudget.getParentObjKey() > 0 && spBudget.getParentObjKey() != proj.getProjObjKey() && (laborBudgetTask = proj.getTaskByTaskObjKey(spBudget.getParentObjKey())) != null) {
					laborBudgetTaskList.add(laborBudgetTask);
				}
			}
		}
		return laborBudgetTaskList;
	}
}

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
    @Autowired
    private SPProjDaoIF spProjDao;
    @Autowired
    private ProjectDaoIF projectDao;
    @Autowired
    private ModLogDaoIF modLogDao;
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

}

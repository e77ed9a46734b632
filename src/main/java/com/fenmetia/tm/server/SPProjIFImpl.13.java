package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.LogUtil;
import com.fenmetia.tm.data.ProjVersion;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.SPProjDaoIF;
import com.fenmetia.tm.data.SPTaskBase;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.ModLogDaoIF;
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
    private final static Logger _cat = LoggerFactory.getLogger(SPProjIFImpl.class);

    @Autowired
    private SPProjDaoIF spProjDao;
    @Autowired
    private ModLogDaoIF modLogDao;
    @Autowired
    private DataSource tmDB;
    @Autowired
    protected DBUtil dbUtil;
    @Autowired
    private TaskIF taskIF;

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
}

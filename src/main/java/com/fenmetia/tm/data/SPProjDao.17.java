package com.fenmetia.tm.data;

import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.framework.common.SQLStatement;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Repository;

/**
 * Data access for the sp_* project tables. Every method works on the caller's Connection and never
 * commits, rolls back or closes it. Each call opens its own Statement and closes it before
 * returning, so one call's failure leaves the connection usable for the caller's own rollback.
 */
@Repository
public class SPProjDao extends DaoBase implements SPProjDaoIF
{
    /**
     * category
     */
    static private final Logger _cat = LoggerFactory.getLogger(SPProjDao.class);

    /**
     * Overwrites every editable column of the one report row identified by project, category and
     * report key together. Callers must pass the current values for any field they do not mean to
     * change, because all five columns are always written.
     */
    @Override
    public void updateSpReportAdditionalAttr(Connection _conn,
                                             int projObjKey,
                                             int reportCategory,
                                             int reportKey,
                                             int rangeBetween0,
                                             int rangeBetween1,
                                             long accumulationContractFund,
                                             String note,
                                             String isIgnoredFlag) throws SQLException
    {
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;

        try
        {

            _sql.append(" UPDATE sp_report_additional_attr SET \n");
            _sql.append("            range_between0 = :rangeBetween0, \n");
            _sql.append("            range_between1 = :rangeBetween1, \n");
            _sql.append("            accumulation_contract_fund = :accumulationContractFund, \n");
            _sql.append("            note = :note, \n");
            _sql.append("            is_ignored_flag = :isIgnoredFlag \n");
            _sql.append("        WHERE proj_obj_key = :projObjKey \n");
            _sql.append("            AND report_category = :reportCategory \n");
            _sql.append("            AND report_key = :reportKey \n");
            // Archived rows are excluded, so an update aimed at an archived report changes nothing
            // and raises no error. This method gives the caller no way to tell a miss from a hit.
            _sql.append("            AND is_archived_flag = 'N'");

            _stmt = _conn.createStatement();

            _sqlStmt = getSQLStatement(_sql.toString());

            // set parameters
            _sqlStmt.setParameter("projObjKey", projObjKey);
            _sqlStmt.setParameter("reportCategory", reportCategory);
            _sqlStmt.setParameter("reportKey", reportKey);
            _sqlStmt.setParameter("rangeBetween0", rangeBetween0);
            _sqlStmt.setParameter("rangeBetween1", rangeBetween1);
            _sqlStmt.setParameter("accumulationContractFund", accumulationContractFund);
            _sqlStmt.setParameter("note", note);
            _sqlStmt.setParameter("isIgnoredFlag", isIgnoredFlag);

            _returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());

        }
        catch (SQLException sqlError)
        {
            // _sqlStmt is only built after createStatement succeeds, so a failure there logs
            // nothing. A failure during execution logs the text produced by genSQLString before
            // the exception leaves this method.
            if (_sqlStmt != null)
            {
                _cat.warn(_sqlStmt.genSQLString());
            }

            // The original exception is rethrown unchanged, leaving commit or rollback to the
            // caller.
            throw sqlError;
        }
        finally
        {
            // Close failures are swallowed so they cannot replace an SQLException already in
            // flight or a value being returned.
            if (_rs != null)
                try { _rs.close(); } catch (Exception e) {}
            if (_stmt != null)
                try { _stmt.close(); } catch (Exception e) {}
        }
    }

    /**
     * Overwrites name, contract and incoming amounts and note of one vendor fund row by key. No
     * archived filter applies here. Amounts are long, so they are not limited to the int range.
     */
    @Override
    public void updateSpOwnedVendorFund(Connection _conn,
                                        int vendorFundKey,
                                        String vendorName,
                                        long contractFund,
                                        long incomingFund,
                                        String note) throws SQLException
    {
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;

        try
        {

            _sql.append(" UPDATE sp_owned_vendor_fund SET \n");
            _sql.append("            vendor_name = :vendorName, \n");
            _sql.append("            contract_fund = :contractFund, \n");
            _sql.append("            incoming_fund = :incomingFund, \n");
            _sql.append("            note = :note \n");
            _sql.append("        WHERE vendor_fund_key = :vendorFundKey");

            _stmt = _conn.createStatement();

            _sqlStmt = getSQLStatement(_sql.toString());

            // set parameters
            _sqlStmt.setParameter("vendorFundKey", vendorFundKey);
            _sqlStmt.setParameter("vendorName", vendorName);
            _sqlStmt.setParameter("contractFund", contractFund);
            _sqlStmt.setParameter("incomingFund", incomingFund);
            _sqlStmt.setParameter("note", note);

            _returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());

        }
        catch (SQLException sqlError)
        {
            if (_sqlStmt != null)
            {
                _cat.warn(_sqlStmt.genSQLString());
            }

            throw sqlError;
        }
        finally
        {
            if (_rs != null)
                try { _rs.close(); } catch (Exception e) {}
            if (_stmt != null)
                try { _stmt.close(); } catch (Exception e) {}
        }
    }

    /**
     * Overwrites summary, planned and actual counts, actual incoming fund and note of one
     * curriculum fund row by key. The planned and actual counts are written independently, and no
     * relation between them is checked here.
     */
    @Override
    public void updateSpOwnedCurriculumFund(Connection _conn,
                                            int curriculumFundKey,
                                            String summary,
                                            int planClassesCount,
                                            int planPeopleCount,
                                            int actualClassesCount,
                                            int actualPeopleCount,
                                            long actualIncomingFund,
                                            String note) throws SQLException
    {
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;

        try
        {

            _sql.append(" UPDATE sp_owned_curriculum_fund SET \n");
            _sql.append("            summary = :summary, \n");
            _sql.append("            plan_classes_count = :planClassesCount, \n");
            _sql.append("            plan_people_count = :planPeopleCount, \n");
            _sql.append("            actual_classes_count = :actualClassesCount, \n");
            _sql.append("            actual_people_count = :actualPeopleCount, \n");
            _sql.append("            actual_incoming_fund = :actualIncomingFund, \n");
            _sql.append("            note = :note \n");
            _sql.append("        WHERE curriculum_fund_key = :curriculumFundKey");

            _stmt = _conn.createStatement();

            _sqlStmt = getSQLStatement(_sql.toString());

            // set parameters
            _sqlStmt.setParameter("curriculumFundKey", curriculumFundKey);
            _sqlStmt.setParameter("summary", summary);
            _sqlStmt.setParameter("planClassesCount", planClassesCount);
            _sqlStmt.setParameter("planPeopleCount", planPeopleCount);
            _sqlStmt.setParameter("actualClassesCount", actualClassesCount);
            _sqlStmt.setParameter("actualPeopleCount", actualPeopleCount);
            _sqlStmt.setParameter("actualIncomingFund", actualIncomingFund);
            _sqlStmt.setParameter("note", note);

            _returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());

        }
        catch (SQLException sqlError)
        {
            if (_sqlStmt != null)
            {
                _cat.warn(_sqlStmt.genSQLString());
            }

            throw sqlError;
        }
        finally
        {
            if (_rs != null)
                try { _rs.close(); } catch (Exception e) {}
            if (_stmt != null)
                try { _stmt.close(); } catch (Exception e) {}
        }
    }

    /**
     * Counts child task rows for a parent at one version, archived rows included.
     * countActiveSPTaskByParent is the variant that skips archived rows.
     */
    @Override
    public int countSPTaskByParent(Connection _conn,
                                   int parentObjKey,
                                   int version) throws SQLException
    {
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;

        try
        {
            _sql.append(" SELECT COUNT(1) \n");
            _sql.append("    FROM sp_task_additional_attr \n");
            _sql.append("    WHERE parent_obj_key = :parentObjKey AND \n");
            _sql.append("        version = :version");

            _stmt = _conn.createStatement();

            _sqlStmt = getSQLStatement(_sql.toString());

            // set parameters
            _sqlStmt.setParameter("parentObjKey", parentObjKey);
            _sqlStmt.setParameter("version", version);


            _rs = _stmt.executeQuery(_sqlStmt.genSQLString());

            // COUNT always yields exactly one row, so the 0 below only guards an empty result.
            // Returning from inside try still runs the finally block, which closes the ResultSet
            // and Statement.
            if (_rs.next())
            {
                return _rs.getInt(1);
            }

            return 0;
        }
        catch (SQLException sqlError)
        {
            if (_sqlStmt != null)
            {
                _cat.warn(_sqlStmt.genSQLString());
            }

            throw sqlError;
        }
        finally
        {
            if (_rs != null)
                try { _rs.close(); } catch (Exception e) {}
            if (_stmt != null)
                try { _stmt.close(); } catch (Exception e) {}
        }
    }

    /**
     * Same count as countSPTaskByParent but restricted to is_archived_flag = 'N'. For the same
     * data it is never greater than the unfiltered count.
     */
    @Override
    public int countActiveSPTaskByParent(Connection _conn,
                                         int parentObjKey,
                                         int version) throws SQLException
    {
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;

        try
        {
            _sql.append(" SELECT COUNT(1) \n");
            _sql.append("    FROM sp_task_additional_attr \n");
            _sql.append("    WHERE parent_obj_key = :parentObjKey AND \n");
            _sql.append("        version = :version AND \n");
            _sql.append("        is_archived_flag = 'N'");

            _stmt = _conn.createStatement();

            _sqlStmt = getSQLStatement(_sql.toString());

            // set parameters
            _sqlStmt.setParameter("parentObjKey", parentObjKey);
            _sqlStmt.setParameter("version", version);


            _rs = _stmt.executeQuery(_sqlStmt.genSQLString());

            if (_rs.next())
            {
                return _rs.getInt(1);
            }

            return 0;
        }
        catch (SQLException sqlError)
        {
            if (_sqlStmt != null)
            {
                _cat.warn(_sqlStmt.genSQLString());
            }

            throw sqlError;
        }
        finally
        {
            if (_rs != null)
                try { _rs.close(); } catch (Exception e) {}
            if (_stmt != null)
                try { _stmt.close(); } catch (Exception e) {}
        }
    }

    /**
     * Sets seq_no of one manpower requirement. There is no archived filter, so archived rows can
     * be renumbered too. This method does not compare seq_no with other rows, so keeping an
     * ordering consistent is up to the caller.
     */
    @Override
    public void updateSpManpowerRequirementSeqNo(Connection _conn,
                                                 int manpowerKey,
                                                 int seqNo) throws SQLException
    {
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;

        try
        {

            _sql.append(" UPDATE sp_manpower_requirement \n");
            _sql.append("        SET seq_no = :seqNo \n");
            _sql.append("        WHERE manpower_key = :manpowerKey");

            _stmt = _conn.createStatement();

            _sqlStmt = getSQLStatement(_sql.toString());

            // set parameters
            _sqlStmt.setParameter("manpowerKey", manpowerKey);
            _sqlStmt.setParameter("seqNo", seqNo);

            _returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());

        }
        catch (SQLException sqlError)
        {
            if (_sqlStmt != null)
            {
                _cat.warn(_sqlStmt.genSQLString());
            }

            throw sqlError;
        }
        finally
        {
            if (_rs != null)
                try { _rs.close(); } catch (Exception e) {}
            if (_stmt != null)
                try { _stmt.close(); } catch (Exception e) {}
        }
    }

    /**
     * Sets seq_no of one subproject by key, archived or not. sp_subproject_info carries its own
     * seq_no, which this method leaves as it is.
     */
    @Override
    public void updateSpSubprojectSeqNo(Connection _conn,
                                        int subprojectKey,
                                        int seqNo) throws SQLException
    {
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;

        try
        {

            _sql.append(" UPDATE sp_subproject \n");
            _sql.append("        SET seq_no = :seqNo \n");
            _sql.append("        WHERE subproject_key = :subprojectKey");

            _stmt = _conn.createStatement();

            _sqlStmt = getSQLStatement(_sql.toString());

            // set parameters
            _sqlStmt.setParameter("subprojectKey", subprojectKey);
            _sqlStmt.setParameter("seqNo", seqNo);

            _returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());

        }
        catch (SQLException sqlError)
        {
            if (_sqlStmt != null)
            {
                _cat.warn(_sqlStmt.genSQLString());
            }

            throw sqlError;
        }
        finally
        {
            if (_rs != null)
                try { _rs.close(); } catch (Exception e) {}
            if (_stmt != null)
                try { _stmt.close(); } catch (Exception e) {}
        }
    }

    /**
     * Writes to sp_manpower_requirement_change, a separate table from sp_manpower_requirement,
     * matched on the same manpower_key column. Renumbering one table does not touch the other.
     */
    @Override
    public void updateSpManpowerRequirementChangeSeqNo(Connection _conn,
                                                       int manpowerKey,
                                                       int seqNo) throws SQLException
    {
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;

        try
        {

            _sql.append(" UPDATE sp_manpower_requirement_change \n");
            _sql.append("        SET seq_no = :seqNo \n");
            _sql.append("        WHERE manpower_key = :manpowerKey");

            _stmt = _conn.createStatement();

            _sqlStmt = getSQLStatement(_sql.toString());

            // set parameters
            _sqlStmt.setParameter("manpowerKey", manpowerKey);
            _sqlStmt.setParameter("seqNo", seqNo);

            _returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());

        }
        catch (SQLException sqlError)
        {
            if (_sqlStmt != null)
            {
                _cat.warn(_sqlStmt.genSQLString());
            }

            throw sqlError;
        }
        finally
        {
            if (_rs != null)
                try { _rs.close(); } catch (Exception e) {}
            if (_stmt != null)
                try { _stmt.close(); } catch (Exception e) {}
        }
    }

    /**
     * Writes seq_no in sp_subproject_info, not sp_subproject. The two tables are keyed by the same
     * subproject_key but renumbered by separate calls.
     */
    @Override
    public void updateSpSubprojectInfoSeqNo(Connection _conn,
                                            int subprojectKey,
                                            int seqNo) throws SQLException
    {
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;

        try
        {

            _sql.append(" UPDATE sp_subproject_info \n");
            _sql.append("        SET seq_no = :seqNo \n");
            _sql.append("        WHERE subproject_key = :subprojectKey");

            _stmt = _conn.createStatement();

            _sqlStmt = getSQLStatement(_sql.toString());

            // set parameters
            _sqlStmt.setParameter("subprojectKey", subprojectKey);
            _sqlStmt.setParameter("seqNo", seqNo);

            _returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());

        }
        catch (SQLException sqlError)
        {
            if (_sqlStmt != null)
            {
                _cat.warn(_sqlStmt.genSQLString());
            }

            throw sqlError;
        }
        finally
        {
            if (_rs != null)
                try { _rs.close(); } catch (Exception e) {}
            if (_stmt != null)
                try { _stmt.close(); } catch (Exception e) {}
        }
    }

    /**
     * Sets seq_no of one research achievement by key. No other row is checked or shifted.
     */
    @Override
    public void updateSpResearchAchievementSeqNo(Connection _conn,
                                                 int achievementKey,
                                                 int seqNo) throws SQLException
    {
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;

        try
        {

            _sql.append(" UPDATE sp_research_achievement \n");
            _sql.append("        SET seq_no = :seqNo \n");
            _sql.append("        WHERE achievement_key = :achievementKey");

            _stmt = _conn.createStatement();

            _sqlStmt = getSQLStatement(_sql.toString());

            // set parameters
            _sqlStmt.setParameter("achievementKey", achievementKey);
            _sqlStmt.setParameter("seqNo", seqNo);

            _returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());

        }
        catch (SQLException sqlError)
        {
            if (_sqlStmt != null)
            {
                _cat.warn(_sqlStmt.genSQLString());
            }

            throw sqlError;
        }
        finally
        {
            if (_rs != null)
                try { _rs.close(); } catch (Exception e) {}
            if (_stmt != null)
                try { _stmt.close(); } catch (Exception e) {}
        }
    }

    /**
     * Physically deletes every appropriated progress report of the project version. No archived
     * flag is consulted, so archived and active rows go alike.
     */
    @Override
    public void deleteSpAppropriatedProgressReports(Connection _conn,
                                                    int projObjKey,
                                                    int version) throws SQLException
    {
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;

        try
        {

            _sql.append(" DELETE FROM sp_app_progress_report \n");
            _sql.append("    WHERE proj_obj_key = :projObjKey \n");
            _sql.append("        AND version = :version");

            _stmt = _conn.createStatement();

            _sqlStmt = getSQLStatement(_sql.toString());

            // set parameters
            _sqlStmt.setParameter("projObjKey", projObjKey);
            _sqlStmt.setParameter("version", version);

            _returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());

        }
        catch (SQLException sqlError)
        {
            if (_sqlStmt != null)
            {
                _cat.warn(_sqlStmt.genSQLString());
            }

            throw sqlError;
        }
        finally
        {
            if (_rs != null)
                try { _rs.close(); } catch (Exception e) {}
            if (_stmt != null)
                try { _stmt.close(); } catch (Exception e) {}
        }
    }

    /**
     * Trims the appropriated progress reports of one project version to a window of begin values.
     * Unlike deleteSpAppropriatedProgressReports it leaves in-window rows in place. A call that
     * matches nothing deletes nothing and raises no error.
     */
    @Override
    public void deleteSpAppropriatedProgressReportNotRangeAt(Connection _conn,
                                                             int projObjKey,
                                                             int version,
                                                             int rangeBeginAt,
                                                             int rangeFinishAt) throws SQLException
    {
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;

        try
        {

            _sql.append(" DELETE FROM sp_app_progress_report \n");
            _sql.append("    WHERE proj_obj_key = :projObjKey \n");
            _sql.append("        AND version = :version \n");
            // Rows whose progress_begin_at lies between rangeBeginAt and rangeFinishAt, both ends
            // inclusive, are kept; every other row for this project and version is deleted. With
            // rangeBeginAt 3 and rangeFinishAt 8, rows starting at 2 or 9 go and rows at 3 through
            // 8 stay. If rangeBeginAt is greater than rangeFinishAt, every non-null value
            // satisfies one side of the OR, so all such rows are deleted. Rows with a NULL
            // progress_begin_at match neither comparison and survive.
            _sql.append("        AND (progress_begin_at < :rangeBeginAt OR progress_begin_at > :rangeFinishAt)");

            _stmt = _conn.createStatement();

            _sqlStmt = getSQLStatement(_sql.toString());

            // set parameters
            _sqlStmt.setParameter("projObjKey", projObjKey);
            _sqlStmt.setParameter("version", version);
            _sqlStmt.setParameter("rangeBeginAt", rangeBeginAt);
            _sqlStmt.setParameter("rangeFinishAt", rangeFinishAt);

            _returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());

        }
        catch (SQLException sqlError)
        {
            if (_sqlStmt != null)
            {
                _cat.warn(_sqlStmt.genSQLString());
            }

            throw sqlError;
        }
        finally
        {
            if (_rs != null)
                try { _rs.close(); } catch (Exception e) {}
            if (_stmt != null)
                try { _stmt.close(); } catch (Exception e) {}
        }
    }

    /**
     * Soft delete: the row stays and only is_archived_flag becomes 'Y'. Repeating the call
     * rewrites the same value and changes nothing further.
     */
    @Override
    public void archiveSpManpowerRequirement(Connection _conn,
                                             int manpowerKey) throws SQLException
    {
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;

        try
        {

            _sql.append(" UPDATE sp_manpower_requirement \n");
            _sql.append("        SET is_archived_flag = 'Y' \n");
            _sql.append("        WHERE manpower_key = :manpowerKey");

            _stmt = _conn.createStatement();

            _sqlStmt = getSQLStatement(_sql.toString());

            // set parameters
            _sqlStmt.setParameter("manpowerKey", manpowerKey);

            _returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());

        }
        catch (SQLException sqlError)
        {
            if (_sqlStmt != null)
            {
                _cat.warn(_sqlStmt.genSQLString());
            }

            throw sqlError;
        }
        finally
        {
            if (_rs != null)
                try { _rs.close(); } catch (Exception e) {}
            if (_stmt != null)
                try { _stmt.close(); } catch (Exception e) {}
        }
    }

    /**
     * Soft delete of one subproject by key: the row stays and is_archived_flag becomes 'Y'.
     * Calling it on an already archived row has no further effect.
     */
    @Override
    public void archiveSpSubproject(Connection _conn,
                                    int subprojectKey) throws SQLException
    {
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;

        try
        {

            _sql.append(" UPDATE sp_subproject \n");
            _sql.append("        SET is_archived_flag = 'Y' \n");
            _sql.append("        WHERE subproject_key = :subprojectKey");

            _stmt = _conn.createStatement();

            _sqlStmt = getSQLStatement(_sql.toString());

            // set parameters
            _sqlStmt.setParameter("subprojectKey", subprojectKey);

            _returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());

        }
        catch (SQLException sqlError)
        {
            if (_sqlStmt != null)
            {
                _cat.warn(_sqlStmt.genSQLString());
            }

            throw sqlError;
        }
        finally
        {
            if (_rs != null)
                try { _rs.close(); } catch (Exception e) {}
            if (_stmt != null)
                try { _stmt.close(); } catch (Exception e) {}
        }
    }

    /**
     * Archives every subproject of this project version that came from the given labor task. Rows
     * with the same originalLaborTaskKey under another project or version are untouched. Zero
     * matches is not an error.
     */
    @Override
    public void archiveSpSubprojectsByOriginalLaborTaskKey(Connection _conn,
                                                           int projObjKey,
                                                           int version,
                                                           int originalLaborTaskKey) throws SQLException
    {
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;

        try
        {

            _sql.append(" UPDATE sp_subproject \n");
            _sql.append("        SET is_archived_flag = 'Y' \n");
            _sql.append("        WHERE proj_obj_key = :projObjKey \n");
            _sql.append("            AND version = :version \n");
            _sql.append("            AND original_labor_task_key = :originalLaborTaskKey");

            _stmt = _conn.createStatement();

            _sqlStmt = getSQLStatement(_sql.toString());

            // set parameters
            _sqlStmt.setParameter("projObjKey", projObjKey);
            _sqlStmt.setParameter("version", version);
            _sqlStmt.setParameter("originalLaborTaskKey", originalLaborTaskKey);

            _returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());

        }
        catch (SQLException sqlError)
        {
            if (_sqlStmt != null)
            {
                _cat.warn(_sqlStmt.genSQLString());
            }

            throw sqlError;
        }
        finally
        {
            if (_rs != null)
                try { _rs.close(); } catch (Exception e) {}
            if (_stmt != null)
                try { _stmt.close(); } catch (Exception e) {}
        }
    }

}

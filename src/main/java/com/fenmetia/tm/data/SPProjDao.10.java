package com.fenmetia.tm.data;

import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.framework.common.SQLStatement;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Repository;

@Repository
public class SPProjDao extends DaoBase implements SPProjDaoIF {
	
	private static final Logger _cat = LoggerFactory.getLogger(SPProjDao.class);
	
	/**
	 * 取得指定的活動項目所有的廠商經費列表
	 * 
	 * @param _conn
	 * @param projObjKey
	 * @param reportKey
	 * @return
	 * @throws SQLException
	 */
	@Override
	public List<SpOwnedVendorFund> loadSpOwnedVendorFundsByReportKey(Connection _conn, int projObjKey, int reportKey) throws SQLException {
		StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs=null;
        try {
            _sql.append(" SELECT sovf.proj_obj_key, \n")
            	.append("            sovf.vendor_fund_key, \n") 
            	.append("            sovf.obj_key, \n") 
                .append("            sovf.parent_obj_key, \n")
                .append("            sovf.report_key, \n")
                .append("            sovf.created_by, \n")
                .append("            cu.user_id, \n")
                .append("            cu.user_name, \n") 
                .append("            sovf.created_at, \n")
                .append("            sovf.vendor_name, \n") 
                .append("            sovf.contract_fund, \n") 
                .append("            sovf.incoming_fund, \n") 
                .append("            sovf.note, \n") 
                .append("            sovf.seq_no, \n") 
                .append("            sovf.is_archived_flag \n") 
                .append("        FROM sp_owned_vendor_fund sovf \n") 
                .append("        LEFT OUTER JOIN tm_user cu ON (cu.user_key = sovf.created_by) \n") 
                .append("        WHERE sovf.proj_obj_key = :projObjKey \n") 
                .append("        AND sovf.report_key = :reportKey \n") 
            	.append("        AND sovf.is_archived_flag = 'N'");
            _stmt = _conn.createStatement();
            _sqlStmt = getSQLStatement(_sql.toString());
            _sqlStmt.setParameter("projObjKey", projObjKey);
            _sqlStmt.setParameter("reportKey", reportKey);
            _rs = _stmt.executeQuery(_sqlStmt.genSQLString());
            List _lis = new ArrayList();
            while (_rs.next()) {
                _lis.add(new SpOwnedVendorFund(_rs));
            }
            return _lis;
        } 
        catch (SQLException sqlEx) {
        	if (_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw sqlEx;
        } 
        finally {
            if (_rs != null) {
        		try {
              _rs.close();
      		} catch (Exception e) {
      			
      		}            	
            }
            if (_stmt != null) {
        		try {
              _stmt.close();
      		} catch (Exception e) {
      			
      		}            	
            }
        }
	}
	
	/**
	 * 根據傳入的where條件 來查找廠商經費列表
	 * 
	 * @param _conn
	 * @param projObjKey
	 * @param extraWhere
	 * @return
	 * @throws SQLException
	 */
	@Override
	public List<SpOwnedVendorFund> findSpOwnedVendorFundsByExtraWhere(Connection _conn, int projObjKey, Literal extraWhere) throws SQLException {
		StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs=null;
        try {
            _sql.append(" SELECT sovf.proj_obj_key, \n")
            	.append("            sovf.vendor_fund_key, \n") 
            	.append("            sovf.obj_key, \n") 
                .append("            sovf.parent_obj_key, \n")
                .append("            sovf.report_key, \n")
                .append("            sovf.created_by, \n")
                .append("            cu.user_id, \n")
                .append("            cu.user_name, \n") 
                .append("            sovf.created_at, \n")
                .append("            sovf.vendor_name, \n") 
                .append("            sovf.contract_fund, \n") 
                .append("            sovf.incoming_fund, \n") 
                .append("            sovf.note, \n") 
                .append("            sovf.seq_no, \n") 
                .append("            sovf.is_archived_flag \n") 
                .append("        FROM sp_owned_vendor_fund sovf \n") 
                .append("        LEFT OUTER JOIN tm_user cu ON (cu.user_key = sovf.created_by) \n") 
                .append("        WHERE sovf.proj_obj_key = :projObjKey \n") 
                .append("            AND :extraWhere");
            _stmt = _conn.createStatement();
            _sqlStmt = getSQLStatement(_sql.toString());
            _sqlStmt.setParameter("projObjKey", projObjKey);
            _sqlStmt.setParameter("extraWhere", extraWhere);
            _rs = _stmt.executeQuery(_sqlStmt.genSQLString());
            List _lis = new ArrayList();
            while (_rs.next()) {
                _lis.add(new SpOwnedVendorFund(_rs));
            }
            return _lis;
        } 
        catch (SQLException sqlEx) {
        	if (_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw sqlEx;
        } 
        finally {
            if (_rs != null) {
        		try {
              _rs.close();
      		} catch (Exception e) {
      			
      		}            	
            }
            if (_stmt != null) {
        		try {
              _stmt.close();
      		} catch (Exception e) {
      			
      		}            	
            }
        }
	}
	
	/**
	 * 取得指定的參與課程計畫經費
	 * 
	 * @param _conn
	 * @param curriculumFundKey
	 * @return
	 * @throws SQLException
	 */
	@Override
	public SpOwnedCurriculumFund loadSpOwnedCurriculumFund(Connection _conn, int curriculumFundKey) throws SQLException {
		StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs=null;
        try {
            _sql.append(" SELECT socf.proj_obj_key, \n")
            	.append("            socf.curriculum_fund_key, \n") 
            	.append("            socf.obj_key, \n") 
                .append("            socf.parent_obj_key, \n")
                .append("            socf.report_key, \n")
                .append("            socf.created_by, \n")
                .append("            cu.user_id, \n")
                .append("            cu.user_name, \n") 
                .append("            socf.created_at, \n")
                .append("            socf.summary, \n") 
                .append("            socf.plan_classes_count, \n") 
                .append("            socf.plan_people_count, \n") 
                .append("            socf.actual_classes_count, \n")
                .append("            socf.actual_people_count, \n") 
                .append("            socf.actual_incoming_fund, \n") 
                .append("            socf.note, \n") 
                .append("            socf.seq_no, \n") 
                .append("            socf.is_archived_flag \n") 
                .append("        FROM sp_owned_curriculum_fund socf \n") 
                .append("        LEFT OUTER JOIN tm_user cu ON (cu.user_key = socf.created_by) \n") 
                .append("        WHERE socf.curriculum_fund_key = :curriculumFundKey");
            _stmt = _conn.createStatement();
            _sqlStmt = getSQLStatement(_sql.toString());
            _sqlStmt.setParameter("curriculumFundKey", curriculumFundKey);
            _rs = _stmt.executeQuery(_sqlStmt.genSQLString());
            if (_rs.next()) {
                return new SpOwnedCurriculumFund(_rs);
            }
            return null;
        } 
        catch (SQLException sqlEx) {
        	if (_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw sqlEx;
        } 
        finally {
            if (_rs != null) {
        		try {
              _rs.close();
      		} catch (Exception e) {
      			
      		}            	
            }
            if (_stmt != null) {
        		try {
              _stmt.close();
      		} catch (Exception e) {
      			
      		}            	
            }
        }
	}
	
	/**
	 * 取得指定的參與課程計畫經費列表 (指定 Parent Key)
	 * 
	 * @param _conn
	 * @param projObjKey
	 * @param reportKey
	 * @param parentObjKey
	 * @return
	 * @throws SQLException
	 */
	@Override
	public List<SpOwnedCurriculumFund> loadSpOwnedCurriculumFundsByParentKey(Connection _conn, int projObjKey, int reportKey, int parentObjKey) throws SQLException {
		StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs=null;
        try {
            _sql.append(" SELECT socf.proj_obj_key, \n")
            	.append("            socf.curriculum_fund_key, \n") 
            	.append("            socf.obj_key, \n") 
                .append("            socf.parent_obj_key, \n")
                .append("            socf.report_key, \n")
                .append("            socf.created_by, \n")
                .append("            cu.user_id, \n")
                .append("            cu.user_name, \n") 
                .append("            socf.created_at, \n")
                .append("            socf.summary, \n") 
                .append("            socf.plan_classes_count, \n") 
                .append("            socf.plan_people_count, \n") 
                .append("            socf.actual_classes_count, \n")
                .append("            socf.actual_people_count, \n") 
                .append("            socf.actual_incoming_fund, \n") 
                .append("            socf.note, \n") 
                .append("            socf.seq_no, \n") 
                .append("            socf.is_archived_flag \n") 
                .append("        FROM sp_owned_curriculum_fund socf \n") 
                .append("        LEFT OUTER JOIN tm_user cu ON (cu.user_key = socf.created_by) \n") 
                .append("        WHERE socf.proj_obj_key = :projObjKey \n") 
                .append("        AND socf.report_key = :reportKey \n") 
                .append("        AND socf.parent_obj_key = :parentObjKey \n") 
            	.append("        AND socf.is_archived_flag = 'N'");
            _stmt = _conn.createStatement();
            _sqlStmt = getSQLStatement(_sql.toString());
            _sqlStmt.setParameter("projObjKey", projObjKey);
            _sqlStmt.setParameter("reportKey", reportKey);
            _sqlStmt.setParameter("parentObjKey", parentObjKey);
            _rs = _stmt.executeQuery(_sqlStmt.genSQLString());
            List _lis = new ArrayList();
            while (_rs.next()) {
                _lis.add(new SpOwnedCurriculumFund(_rs));
            }
            return _lis;
        } 
        catch (SQLException sqlEx) {
        	if (_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw sqlEx;
        } 
        finally {
            if (_rs != null) {
        		try {
              _rs.close();
      		} catch (Exception e) {
      			
      		}            	
            }
            if (_stmt != null) {
        		try {
              _stmt.close();
      		} catch (Exception e) {
      			
      		}            	
            }
        }
	}
	
	/**
	 * 取得指定的活動項目所有的參與課程計畫經費列表
	 * 
	 * @param _conn
	 * @param projObjKey
	 * @param reportKey
	 * @return
	 * @throws SQLException
	 */
	@Override
	public List<SpOwnedCurriculumFund> loadSpOwnedCurriculumFundsByReportKey(Connection _conn, int projObjKey, int reportKey) throws SQLException {
		StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs=null;
        try {
            _sql.append(" SELECT socf.proj_obj_key, \n")
            	.append("            socf.curriculum_fund_key, \n") 
            	.append("            socf.obj_key, \n") 
                .append("            socf.parent_obj_key, \n")
                .append("            socf.report_key, \n")
                .append("            socf.created_by, \n")
                .append("            cu.user_id, \n")
                .append("            cu.user_name, \n") 
                .append("            socf.created_at, \n")
                .append("            socf.summary, \n") 
                .append("            socf.plan_classes_count, \n") 
                .append("            socf.plan_people_count, \n") 
                .append("            socf.actual_classes_count, \n")
                .append("            socf.actual_people_count, \n") 
                .append("            socf.actual_incoming_fund, \n") 
                .append("            socf.note, \n") 
                .append("            socf.seq_no, \n") 
                .append("            socf.is_archived_flag \n") 
                .append("        FROM sp_owned_curriculum_fund socf \n") 
                .append("        LEFT OUTER JOIN tm_user cu ON (cu.user_key = socf.created_by) \n") 
                .append("        WHERE socf.proj_obj_key = :projObjKey \n") 
                .append("        AND socf.report_key = :reportKey \n") 
            	.append("        AND socf.is_archived_flag = 'N'");
            _stmt = _conn.createStatement();
            _sqlStmt = getSQLStatement(_sql.toString());
            _sqlStmt.setParameter("projObjKey", projObjKey);
            _sqlStmt.setParameter("reportKey", reportKey);
            _rs = _stmt.executeQuery(_sqlStmt.genSQLString());
            List _lis = new ArrayList();
            while (_rs.next()) {
                _lis.add(new SpOwnedCurriculumFund(_rs));
            }
            return _lis;
        } 
        catch (SQLException sqlEx) {
        	if (_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw sqlEx;
        } 
        finally {
            if (_rs != null) {
        		try {
              _rs.close();
      		} catch (Exception e) {
      			
      		}            	
            }
            if (_stmt != null) {
        		try {
              _stmt.close();
      		} catch (Exception e) {
      			
      		}            	
            }
        }
	}
	
	/**
	 * 根據傳入的where條件 來查找參與課程計畫經費列表
	 * 
	 * @param _conn
	 * @param projObjKey
	 * @param extraWhere
	 * @return
	 * @throws SQLException
	 */
	@Override
	public List<SpOwnedCurriculumFund> findSpOwnedCurriculumFundsByExtraWhere(Connection _conn, int projObjKey, Literal extraWhere) throws SQLException {
		StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs=null;
        try {
            _sql.append(" SELECT socf.proj_obj_key, \n")
            	.append("            socf.curriculum_fund_key, \n") 
            	.append("            socf.obj_key, \n") 
                .append("            socf.parent_obj_key, \n")
                .append("            socf.report_key, \n")
                .append("            socf.created_by, \n")
                .append("            cu.user_id, \n")
                .append("            cu.user_name, \n") 
                .append("            socf.created_at, \n")
                .append("            socf.summary, \n") 
                .append("            socf.plan_classes_count, \n") 
                .append("            socf.plan_people_count, \n") 
                .append("            socf.actual_classes_count, \n")
                .append("            socf.actual_people_count, \n") 
                .append("            socf.actual_incoming_fund, \n") 
                .append("            socf.note, \n") 
                .append("            socf.seq_no, \n") 
                .append("            socf.is_archived_flag \n") 
                .append("        FROM sp_owned_curriculum_fund socf \n") 
                .append("        LEFT OUTER JOIN tm_user cu ON (cu.user_key = socf.created_by) \n") 
                .append("        WHERE socf.proj_obj_key = :projObjKey \n") 
                .append("            AND :extraWhere \n")
                .append("        ORDER BY socf.seq_no ASC");
            _stmt = _conn.createStatement();
            _sqlStmt = getSQLStatement(_sql.toString());
            _sqlStmt.setParameter("projObjKey", projObjKey);
            _sqlStmt.setParameter("extraWhere", extraWhere);
            _rs = _stmt.executeQuery(_sqlStmt.genSQLString());
            List _lis = new ArrayList();
            while (_rs.next()) {
                _lis.add(new SpOwnedCurriculumFund(_rs));
            }
            return _lis;
        } 
        catch (SQLException sqlEx) {
        	if (_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw sqlEx;
        } 
        finally {
            if (_rs != null) {
        		try {
              _rs.close();
      		} catch (Exception e) {
      			
      		}            	
            }
            if (_stmt != null) {
        		try {
              _stmt.close();
      		} catch (Exception e) {
      			
      		}            	
            }
        }
	}
}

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
	
	@Override
	public List<SpAttachment> findSpAttachmentsByExtraWhere( final Connection _conn, final int rootObjKey,
				final Literal extraWhere ) throws SQLException {
		final StringBuilder _sql = new StringBuilder();
		SQLStatement _sqlStmt = null;
		int _returnCode = 0;
		Statement _stmt = null;
		ResultSet _rs = null;

		try {
				_sql.append( " SELECT sa.company_key, " ).append( "\n" );
				_sql.append( "            sa.attach_obj_key, " ).append( "\n" );
				_sql.append( "            sa.root_obj_key, " ).append( "\n" );
				_sql.append( "            sa.parent_obj_key, " ).append( "\n" );
				_sql.append( "            sa.parent_type, " ).append( "\n" );
				_sql.append( "            sa.report_key, " ).append( "\n" );
				_sql.append( "            sa.created_by, " ).append( "\n" );
				_sql.append( "            u.user_id, " ).append( "\n" );
				_sql.append( "            u.user_name, " ).append( "\n" );
				_sql.append( "            sa.created_at, " ).append( "\n" );
				_sql.append( "            sa.deleteded_by, " ).append( "\n" );
				_sql.append( "            du.user_id, " ).append( "\n" );
				_sql.append( "            du.user_name, " ).append( "\n" );
				_sql.append( "            sa.deleteded_at, " ).append( "\n" );
				_sql.append( "            sa.last_modified_at, " ).append( "\n" );
				_sql.append( "            sa.file_size, " ).append( "\n" );
				_sql.append( "            sa.attach_summary, " ).append( "\n" );
				_sql.append( "            sa.app_long_data, " ).append( "\n" );
				_sql.append( "            sa.app_short_data, " ).append( "\n" );
				_sql.append( "            sa.is_archived_flag " ).append( "\n" );
				_sql.append( "        FROM sp_attachment sa " ).append( "\n" );
				_sql.append( "        LEFT OUTER JOIN tm_user du ON (du.user_key = sa.deleteded_by) " ).append( "\n" );
				_sql.append( "        , tm_user u " ).append( "\n" );
				_sql.append( "        WHERE sa.root_obj_key = :rootObjKey " ).append( "\n" );
				_sql.append( "            AND u.user_key = sa.created_by " ).append( "\n" );
				_sql.append( "            AND :extraWhere " ).append( "\n" );
				_sql.append( "        ORDER BY sa.created_at DESC" );
			_stmt = _conn.createStatement();
			_sqlStmt = getSQLStatement( _sql.toString() );
			_sqlStmt.setParameter( "rootObjKey", rootObjKey );
			_sqlStmt.setParameter( "extraWhere", extraWhere );
			_rs = _stmt.executeQuery( _sqlStmt.genSQLString() );

			List _lis = new ArrayList();
			while ( _rs.next() ) {
				_lis.add( new SpAttachment( _rs ) );
			}
			return ( _lis );
		} 
		catch ( SQLException e0 ) {
			if ( _sqlStmt != null ) {
				_cat.warn( _sqlStmt.genSQLString() );
			}
			throw e0;
		} 
		finally {
			if ( _rs != null ) {
				try {
					_rs.close();
				} 
				catch ( final Exception e ) {
				}
			}
			if ( _stmt != null ) {
				try {
					_stmt.close();
				} 
				catch ( final Exception e ) {
				}
			}
		}
	}

	@Override
	public ProjVersion loadProjVersion( final Connection _conn, final int projObjKey, final int version ) throws SQLException {
		final StringBuilder _sql = new StringBuilder();
		SQLStatement _sqlStmt = null;
		int _returnCode = 0;
		Statement _stmt = null;
		ResultSet _rs = null;

		try {
				_sql.append( " SELECT pv.proj_obj_key, " ).append( "\n" );
				_sql.append( "            pv.version_key, " ).append( "\n" );
				_sql.append( "            pv.created_by, " ).append( "\n" );
				_sql.append( "            cu.user_id, " ).append( "\n" );
				_sql.append( "            cu.user_name, " ).append( "\n" );
				_sql.append( "            pv.created_at, " ).append( "\n" );
				_sql.append( "            pv.last_modified_at, " ).append( "\n" );
				_sql.append( "            pv.version, " ).append( "\n" );
				_sql.append( "            pv.version_type, " ).append( "\n" );
				_sql.append( "            pv.being_verified_flag, " ).append( "\n" );
				_sql.append( "            pv.is_archived_flag, " ).append( "\n" );
				_sql.append( "            pv.reason, " ).append( "\n" );
				_sql.append( "            pv.reason_ext, " ).append( "\n" );
				_sql.append( "            pv.note, " ).append( "\n" );
				_sql.append( "            pv.memo " ).append( "\n" );
				_sql.append( "        FROM proj_version pv " ).append( "\n" );
				_sql.append( "        LEFT OUTER JOIN tm_user cu ON (cu.user_key = pv.created_by) " ).append( "\n" );
				_sql.append( "        WHERE pv.proj_obj_key = :projObjKey " ).append( "\n" );
				_sql.append( "            AND pv.version = :version" );
			_stmt = _conn.createStatement();
			_sqlStmt = getSQLStatement( _sql.toString() );
			_sqlStmt.setParameter( "projObjKey", projObjKey );
			_sqlStmt.setParameter( "version", version );
			_rs = _stmt.executeQuery( _sqlStmt.genSQLString() );

			if ( _rs.next() ) {
				return ( new ProjVersion( _rs ) );
			}
			return ( null );
		} 
		catch ( SQLException e0 ) {
			if ( _sqlStmt != null ) {
				_cat.warn( _sqlStmt.genSQLString() );
			}
			throw e0;
		} 
		finally {
			if ( _rs != null ) {
				try {
					_rs.close();
				} 
				catch ( final Exception e ) {
				}
			}
			if ( _stmt != null ) {
				try {
					_stmt.close();
				} 
				catch ( final Exception e ) {
				}
			}
		}
	}

	@Override
	public List<ProjVersion> loadProjVersions( final Connection _conn, final int projObjKey ) throws SQLException {
		final StringBuilder _sql = new StringBuilder();
		SQLStatement _sqlStmt = null;
		int _returnCode = 0;
		Statement _stmt = null;
		ResultSet _rs = null;

		try {
				_sql.append( " SELECT pv.proj_obj_key, " ).append( "\n" );
				_sql.append( "            pv.version_key, " ).append( "\n" );
				_sql.append( "            pv.created_by, " ).append( "\n" );
				_sql.append( "            cu.user_id, " ).append( "\n" );
				_sql.append( "            cu.user_name, " ).append( "\n" );
				_sql.append( "            pv.created_at, " ).append( "\n" );
				_sql.append( "            pv.last_modified_at, " ).append( "\n" );
				_sql.append( "            pv.version, " ).append( "\n" );
				_sql.append( "            pv.version_type, " ).append( "\n" );
				_sql.append( "            pv.being_verified_flag, " ).append( "\n" );
				_sql.append( "            pv.is_archived_flag, " ).append( "\n" );
				_sql.append( "            pv.reason, " ).append( "\n" );
				_sql.append( "            pv.reason_ext, " ).append( "\n" );
				_sql.append( "            pv.note, " ).append( "\n" );
				_sql.append( "            pv.memo " ).append( "\n" );
				_sql.append( "        FROM proj_version pv " ).append( "\n" );
				_sql.append( "        LEFT OUTER JOIN tm_user cu ON (cu.user_key = pv.created_by) " ).append( "\n" );
				_sql.append( "        WHERE pv.proj_obj_key = :projObjKey " ).append( "\n" );
				_sql.append( "        ORDER BY pv.version ASC" );
			_stmt = _conn.createStatement();
			_sqlStmt = getSQLStatement( _sql.toString() );
			_sqlStmt.setParameter( "projObjKey", projObjKey );
			_rs = _stmt.executeQuery( _sqlStmt.genSQLString() );

			final List _lis = new ArrayList();
			while ( _rs.next() ) {
				_lis.add( new ProjVersion( _rs ) );
			}
			return ( _lis );
		} 
		catch ( SQLException e0 ) {
			if ( _sqlStmt != null ) {
				_cat.warn( _sqlStmt.genSQLString() );
			}
			throw e0;
		} 
		finally {
			if ( _rs != null ) {
				try {
					_rs.close();
				} 
				catch ( final Exception e ) {
				}
			}
			if ( _stmt != null ) {
				try {
					_stmt.close();
				} 
				catch ( final Exception e ) {
				}
			}
		}
	}

	@Override
	public SpManpowerRequirementChange loadSpManpowerRequirementChange( final Connection _conn, final int manpowerKey ) throws SQLException {
		final StringBuilder _sql = new StringBuilder();
		SQLStatement _sqlStmt = null;
		int _returnCode = 0;
		Statement _stmt = null;
		ResultSet _rs = null;

		try {
				_sql.append( " SELECT smrc.proj_obj_key, " ).append( "\n" );
				_sql.append( "            smrc.manpower_key, " ).append( "\n" );
				_sql.append( "            smrc.report_key, " ).append( "\n" );
				_sql.append( "            smrc.created_by, " ).append( "\n" );
				_sql.append( "            cu.user_id, " ).append( "\n" );
				_sql.append( "            cu.user_name, " ).append( "\n" );
				_sql.append( "            smrc.created_at, " ).append( "\n" );
				_sql.append( "            smrc.identification_numbers, " ).append( "\n" );
				_sql.append( "            smrc.nationality, " ).append( "\n" );
				_sql.append( "            smrc.gender, " ).append( "\n" );
				_sql.append( "            smrc.name, " ).append( "\n" );
				_sql.append( "            smrc.education_qualifications, " ).append( "\n" );
				_sql.append( "            smrc.graduation_year, " ).append( "\n" );
				_sql.append( "            smrc.graduation_month, " ).append( "\n" );
				_sql.append( "            smrc.experience, " ).append( "\n" );
				_sql.append( "            smrc.working_seniority, " ).append( "\n" );
				_sql.append( "            smrc.official_rank, " ).append( "\n" );
				_sql.append( "            smrc.post, " ).append( "\n" );
				_sql.append( "            smrc.invested_month, " ).append( "\n" );
				_sql.append( "            smrc.employed_state, " ).append( "\n" );
				_sql.append( "            smrc.changed_month, " ).append( "\n" );
				_sql.append( "            smrc.changed_reason, " ).append( "\n" );
				_sql.append( "            smrc.changed_at, " ).append( "\n" );
				_sql.append( "            smrc.changed_note, " ).append( "\n" );
				_sql.append( "            smrc.original_manpower_key, " ).append( "\n" );
				_sql.append( "            smrc.seq_no, " ).append( "\n" );
				_sql.append( "            smrc.is_archived_flag " ).append( "\n" );
				_sql.append( "        FROM sp_manpower_requirement_change smrc " ).append( "\n" );
				_sql.append( "        LEFT OUTER JOIN tm_user cu ON (cu.user_key = smrc.created_by) " ).append( "\n" );
				_sql.append( "        WHERE smrc.manpower_key = :manpowerKey" );
			_stmt = _conn.createStatement();
			_sqlStmt = getSQLStatement( _sql.toString() );
			_sqlStmt.setParameter( "manpowerKey", manpowerKey );
			_rs = _stmt.executeQuery( _sqlStmt.genSQLString() );

			if ( _rs.next() ) {
				return ( new SpManpowerRequirementChange( _rs ) );
			}
			return ( null );
		} 
		catch ( SQLException e0 ) {
			if ( _sqlStmt != null ) {
				_cat.warn( _sqlStmt.genSQLString() );
			}
			throw e0;
		} 
		finally {
			if ( _rs != null ) {
				try {
					_rs.close();
				} 
				catch ( final Exception e ) {
				}
			}
			if ( _stmt != null ) {
				try {
					_stmt.close();
				} 
				catch ( final Exception e ) {
				}
			}
		}
	}

	@Override
	public List<SpManpowerRequirementChange> loadSpManpowerRequirementChangesByProjKey( final Connection _conn, final int projObjKey ) throws SQLException {
		final StringBuilder _sql = new StringBuilder();
		SQLStatement _sqlStmt = null;
		int _returnCode = 0;
		Statement _stmt = null;
		ResultSet _rs = null;

		try {
				_sql.append( " SELECT smrc.proj_obj_key, " ).append( "\n" );
				_sql.append( "            smrc.manpower_key, " ).append( "\n" );
				_sql.append( "            smrc.report_key, " ).append( "\n" );
				_sql.append( "            smrc.created_by, " ).append( "\n" );
				_sql.append( "            cu.user_id, " ).append( "\n" );
				_sql.append( "            cu.user_name, " ).append( "\n" );
				_sql.append( "            smrc.created_at, " ).append( "\n" );
				_sql.append( "            smrc.identification_numbers, " ).append( "\n" );
				_sql.append( "            smrc.nationality, " ).append( "\n" );
				_sql.append( "            smrc.gender, " ).append( "\n" );
				_sql.append( "            smrc.name, " ).append( "\n" );
				_sql.append( "            smrc.education_qualifications, " ).append( "\n" );
				_sql.append( "            smrc.graduation_year, " ).append( "\n" );
				_sql.append( "            smrc.graduation_month, " ).append( "\n" );
				_sql.append( "            smrc.experience, " ).append( "\n" );
				_sql.append( "            smrc.working_seniority, " ).append( "\n" );
				_sql.append( "            smrc.official_rank, " ).append( "\n" );
				_sql.append( "            smrc.post, " ).append( "\n" );
				_sql.append( "            smrc.invested_month, " ).append( "\n" );
				_sql.append( "            smrc.employed_state, " ).append( "\n" );
				_sql.append( "            smrc.changed_month, " ).append( "\n" );
				_sql.append( "            smrc.changed_reason, " ).append( "\n" );
				_sql.append( "            smrc.changed_at, " ).append( "\n" );
				_sql.append( "            smrc.changed_note, " ).append( "\n" );
				_sql.append( "            smrc.original_manpower_key, " ).append( "\n" );
				_sql.append( "            smrc.seq_no, " ).append( "\n" );
				_sql.append( "            smrc.is_archived_flag " ).append( "\n" );
				_sql.append( "        FROM sp_manpower_requirement_change smrc " ).append( "\n" );
				_sql.append( "        LEFT OUTER JOIN tm_user cu ON (cu.user_key = smrc.created_by) " ).append( "\n" );
				_sql.append( "        LEFT OUTER JOIN sp_phase_report spr ON (spr.report_key = smrc.report_key) " ).append( "\n" );
				_sql.append( "        WHERE smrc.proj_obj_key = :projObjKey " ).append( "\n" );
				_sql.append( "            AND spr.is_archived_flag = 'N' " ).append( "\n" );
				_sql.append( "            AND smrc.is_archived_flag = 'N' " ).append( "\n" );
				_sql.append( "        ORDER BY smrc.report_key, smrc.seq_no ASC" );
			_stmt = _conn.createStatement();
			_sqlStmt = getSQLStatement( _sql.toString() );
			_sqlStmt.setParameter( "projObjKey", projObjKey );
			_rs = _stmt.executeQuery( _sqlStmt.genSQLString() );

			final List _lis = new ArrayList();
			while ( _rs.next() ) {
				_lis.add( new SpManpowerRequirementChange( _rs ) );
			}
			return ( _lis );
		} 
		catch ( SQLException e0 ) {
			if ( _sqlStmt != null ) {
				_cat.warn( _sqlStmt.genSQLString() );
			}
			throw e0;
		} 
		finally {
			if ( _rs != null ) {
				try {
					_rs.close();
				} 
				catch ( final Exception e ) {
				}
			}
			if ( _stmt != null ) {
				try {
					_stmt.close();
				} 
				catch ( final Exception e ) {
				}
			}
		}
	}

	@Override
	public List<SpManpowerRequirementChange> loadFormalSpManpowerRequirementChangesByProjKey( final Connection _conn, final int projObjKey ) throws SQLException {
		final StringBuilder _sql = new StringBuilder();
		SQLStatement _sqlStmt = null;
		int _returnCode = 0;
		Statement _stmt = null;
		ResultSet _rs = null;

		try {
				_sql.append( " SELECT smrc.proj_obj_key, " ).append( "\n" );
				_sql.append( "            smrc.manpower_key, " ).append( "\n" );
				_sql.append( "            smrc.report_key, " ).append( "\n" );
				_sql.append( "            smrc.created_by, " ).append( "\n" );
				_sql.append( "            cu.user_id, " ).append( "\n" );
				_sql.append( "            cu.user_name, " ).append( "\n" );
				_sql.append( "            smrc.created_at, " ).append( "\n" );
				_sql.append( "            smrc.identification_numbers, " ).append( "\n" );
				_sql.append( "            smrc.nationality, " ).append( "\n" );
				_sql.append( "            smrc.gender, " ).append( "\n" );
				_sql.append( "            smrc.name, " ).append( "\n" );
				_sql.append( "            smrc.education_qualifications, " ).append( "\n" );
				_sql.append( "            smrc.graduation_year, " ).append( "\n" );
				_sql.append( "            smrc.graduation_month, " ).append( "\n" );
				_sql.append( "            smrc.experience, " ).append( "\n" );
				_sql.append( "            smrc.working_seniority, " ).append( "\n" );
				_sql.append( "            smrc.official_rank, " ).append( "\n" );
				_sql.append( "            smrc.post, " ).append( "\n" );
				_sql.append( "            smrc.invested_month, " ).append( "\n" );
				_sql.append( "            smrc.employed_state, " ).append( "\n" );
				_sql.append( "            smrc.changed_month, " ).append( "\n" );
				_sql.append( "            smrc.changed_reason, " ).append( "\n" );
				_sql.append( "            smrc.changed_at, " ).append( "\n" );
				_sql.append( "            smrc.changed_note, " ).append( "\n" );
				_sql.append( "            smrc.original_manpower_key, " ).append( "\n" );
				_sql.append( "            smrc.seq_no, " ).append( "\n" );
				_sql.append( "            smrc.is_archived_flag " ).append( "\n" );
				_sql.append( "        FROM sp_manpower_requirement_change smrc " ).append( "\n" );
				_sql.append( "        LEFT OUTER JOIN tm_user cu ON (cu.user_key = smrc.created_by) " ).append( "\n" );
				_sql.append( "        LEFT OUTER JOIN sp_phase_report spr ON (spr.report_key = smrc.report_key) " ).append( "\n" );
				_sql.append( "        WHERE smrc.proj_obj_key = :projObjKey " ).append( "\n" );
				_sql.append( "            AND spr.is_archived_flag = 'N' " ).append( "\n" );
				_sql.append( "            AND spr.is_formal_flag = 'Y' " ).append( "\n" );
				_sql.append( "            AND smrc.is_archived_flag = 'N' " ).append( "\n" );
				_sql.append( "        ORDER BY smrc.report_key, smrc.seq_no ASC" );
			_stmt = _conn.createStatement();
			_sqlStmt = getSQLStatement( _sql.toString() );
			_sqlStmt.setParameter( "projObjKey", projObjKey );
			_rs = _stmt.executeQuery( _sqlStmt.genSQLString() );

			final List _lis = new ArrayList();
			while ( _rs.next() ) {
				_lis.add( new SpManpowerRequirementChange( _rs ) );
			}
			return ( _lis );
		} 
		catch ( SQLException e0 ) {
			if ( _sqlStmt != null ) {
				_cat.warn( _sqlStmt.genSQLString() );
			}
			throw e0;
		} 
		finally {
			if ( _rs != null ) {
				try {
					_rs.close();
				} 
				catch ( final Exception e ) {
				}
			}
			if ( _stmt != null ) {
				try {
					_stmt.close();
				} 
				catch ( final Exception e ) {
				}
			}
		}
	}

	@Override
	public List<SpManpowerRequirementChange> loadSpManpowerRequirementChangesByReportKey( final Connection _conn, final int projObjKey, 
				final int reportKey ) throws SQLException {
		final StringBuilder _sql = new StringBuilder();
		SQLStatement _sqlStmt = null;
		int _returnCode = 0;
		Statement _stmt = null;
		ResultSet _rs = null;

		try {
				_sql.append( " SELECT smrc.proj_obj_key, " ).append( "\n" );
				_sql.append( "            smrc.manpower_key, " ).append( "\n" );
				_sql.append( "            smrc.report_key, " ).append( "\n" );
				_sql.append( "            smrc.created_by, " ).append( "\n" );
				_sql.append( "            cu.user_id, " ).append( "\n" );
				_sql.append( "            cu.user_name, " ).append( "\n" );
				_sql.append( "            smrc.created_at, " ).append( "\n" );
				_sql.append( "            smrc.identification_numbers, " ).append( "\n" );
				_sql.append( "            smrc.nationality, " ).append( "\n" );
				_sql.append( "            smrc.gender, " ).append( "\n" );
				_sql.append( "            smrc.name, " ).append( "\n" );
				_sql.append( "            smrc.education_qualifications, " ).append( "\n" );
				_sql.append( "            smrc.graduation_year, " ).append( "\n" );
				_sql.append( "            smrc.graduation_month, " ).append( "\n" );
				_sql.append( "            smrc.experience, " ).append( "\n" );
				_sql.append( "            smrc.working_seniority, " ).append( "\n" );
				_sql.append( "            smrc.official_rank, " ).append( "\n" );
				_sql.append( "            smrc.post, " ).append( "\n" );
				_sql.append( "            smrc.invested_month, " ).append( "\n" );
				_sql.append( "            smrc.employed_state, " ).append( "\n" );
				_sql.append( "            smrc.changed_month, " ).append( "\n" );
				_sql.append( "            smrc.changed_reason, " ).append( "\n" );
				_sql.append( "            smrc.changed_at, " ).append( "\n" );
				_sql.append( "            smrc.changed_note, " ).append( "\n" );
				_sql.append( "            smrc.original_manpower_key, " ).append( "\n" );
				_sql.append( "            smrc.seq_no, " ).append( "\n" );
				_sql.append( "            smrc.is_archived_flag " ).append( "\n" );
				_sql.append( "        FROM sp_manpower_requirement_change smrc " ).append( "\n" );
				_sql.append( "        LEFT OUTER JOIN tm_user cu ON (cu.user_key = smrc.created_by) " ).append( "\n" );
				_sql.append( "        WHERE smrc.proj_obj_key = :projObjKey " ).append( "\n" );
				_sql.append( "            AND smrc.report_key = :reportKey " ).append( "\n" );
				_sql.append( "            AND smrc.is_archived_flag = 'N' " ).append( "\n" );
				_sql.append( "        ORDER BY smrc.seq_no ASC" );
			_stmt = _conn.createStatement();
			_sqlStmt = getSQLStatement( _sql.toString() );
			_sqlStmt.setParameter( "projObjKey", projObjKey );
			_sqlStmt.setParameter( "reportKey", reportKey );
			_rs = _stmt.executeQuery( _sqlStmt.genSQLString() );

			final List _lis = new ArrayList();
			while ( _rs.next() ) {
				_lis.add( new SpManpowerRequirementChange( _rs ) );
			}
			return ( _lis );
		} 
		catch ( SQLException e0 ) {
			if ( _sqlStmt != null ) {
				_cat.warn( _sqlStmt.genSQLString() );
			}
			throw e0;
		} 
		finally {
			if ( _rs != null ) {
				try {
					_rs.close();
				} 
				catch ( final Exception e ) {
				}
			}
			if ( _stmt != null ) {
				try {
					_stmt.close();
				} 
				catch ( final Exception e ) {
				}
			}
		}
	}
}

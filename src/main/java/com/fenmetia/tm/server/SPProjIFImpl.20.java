package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.LogUtil;
import com.fenmetia.tm.data.MultiValueTreeMap;
import com.fenmetia.tm.data.ProjVersion;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.SPProjDaoIF;
import com.fenmetia.tm.data.SPProjectBase;
import com.fenmetia.tm.data.SpManpowerRequirement;
import com.fenmetia.tm.data.SpManpowerRequirementChange;
import com.fenmetia.tm.data.SpPhaseReport;
import com.fenmetia.tm.data.SpResearchAchievement;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.db.DBUtil;
import com.fenmetia.tm.server.file.UploadedFile;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.sql.DataSource;

import org.apache.commons.collections.map.MultiValueMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SPProjIFImpl implements SPProjIF {
	private static final Logger _cat = LoggerFactory.getLogger(SPProjIFImpl.class);
	
	@Autowired
	private SPProjDaoIF spProjDao;
	@Autowired
	private DataSource tmDB;
	@Autowired
	protected DBUtil dbUtil;
	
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

}

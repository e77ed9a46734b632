package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.ProjVersion;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.SPProjDaoIF;
import com.fenmetia.tm.data.SPProjectBase;
import com.fenmetia.tm.data.SPTaskBase;
import com.fenmetia.tm.data.SpAttachment;
import com.fenmetia.tm.data.SpBudget;
import com.fenmetia.tm.data.SpManpowerRequirement;
import com.fenmetia.tm.data.SpModLog;
import com.fenmetia.tm.data.SpPhaseReport;
import com.fenmetia.tm.data.SpSubproject;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.ProjectDaoIF;
import com.fenmetia.tm.db.DBUtil;
import com.fenmetia.tm.server.file.UploadedFile;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;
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
	private ProjectDaoIF projectDao;
	
	@Autowired
	private DataSource tmDB;
	
	@Autowired
	protected DBUtil dbUtil;
	
	@Autowired
	private CompanyIF companyIF;	
	
	@Autowired
	private GanttIF ganttIF;	

	@Autowired
	private ProjectIF projectIF;
	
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

}

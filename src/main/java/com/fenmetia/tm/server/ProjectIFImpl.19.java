/*
 * Implements the project service. Most project questions (management type, holiday flag,
 * membership, counts, menu actions) go straight to the project, member and sub-team DAOs. It also
 * manages two images per project: each is an attachment row plus a file named by the attachment
 * key in the company attachment directory. Every image upload or delete writes a localized
 * modification log entry. The session's project path is either built from a node key or read from
 * a session cache. The to-do bodies validate form fields, then call the task-flow service inside
 * the transaction aspect.
 */
package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Attachment;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.LogUtil;
import com.fenmetia.tm.data.MarsModule;
import com.fenmetia.tm.data.MarsUdaDef;
import com.fenmetia.tm.data.ProjSubTeamBase;
import com.fenmetia.tm.data.ProjUdaContainer;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.ProjectBaseBrief;
import com.fenmetia.tm.data.ProjectBaseInfo;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.AttachmentDaoIF;
import com.fenmetia.tm.data.dao.ModLogDaoIF;
import com.fenmetia.tm.data.dao.ProjMemberDaoIF;
import com.fenmetia.tm.data.dao.ProjSubTeamDaoIF;
import com.fenmetia.tm.data.dao.ProjectDaoIF;
import com.fenmetia.tm.db.GenKey;
import com.fenmetia.tm.server.file.FileSizeLimitException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.apache.commons.io.FilenameUtils;
import org.aspectj.lang.JoinPoint;
import org.glassfish.jersey.media.multipart.FormDataBodyPart;
import org.glassfish.jersey.media.multipart.FormDataContentDisposition;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;
import org.webmacro.servlet.WebContext;

@Service
public class ProjectIFImpl extends TimestampedObjectCacheManager implements UserIFListener, ProjectIF {

	@Override
	public boolean applySystemHoliday(int projObjKey) {
		// Returns true only when the stored flag is exactly "Y"; any other value, such as "N",
		// gives false.
		String isMppFlag = ProjectDao.getApplySystemHolidayFlag(projObjKey);
		return isMppFlag.equals("Y");
	}

	@Override
	public String getProjectManagementType(ProjectBase project) {
		return ProjectDao.getProjectManagementType(project.getCompanyKey(), project.getProjObjKey());
	}

	@Override
	public List<ProjectBaseBrief> getAgileProjectBaseBreifs(int companyKey) {
		List<ProjectBaseBrief> projectBaseBriefs = ProjectDao.loadAgileProjectBaseBriefs(companyKey);
		// Keeps the first entry for each project key in DAO order, so rows with keys 5, 7, 5 come
		// back as 5, 7.
		List<ProjectBaseBrief> data = new ArrayList<>();
		HashSet<Integer> added = new HashSet<Integer>();
		for(ProjectBaseBrief p:projectBaseBriefs) {
			if(!added.contains(p.getProjObjKey())) {
				added.add(p.getProjObjKey());
				data.add(p);
			}
		}
		return data;
	}

	
	@Override
	public boolean checkUserIdBelongToProj(Company company, String userId, int taskObjKey) {
		// The user ID is turned into a user key first, and any positive count from the DAO means
		// the user belongs to the project of that task.
		int userkey = userIF.transferIdToKey(company, userId);
		int flag = ProjectDao.checkUserIdBelongToProj(userkey, taskObjKey);
		if(flag > 0) {
			return true;
		}
		return false;
	}

	@Override
	public void createProjModLog(int companyKey, int projectObjKey, ProjectBase projectBase, User user) {
		CtuResourceBundle rb = user.getResourceBundle();

		StringBuilder log = new StringBuilder();

		// The four status fields are reset only when a message was actually added to the log. The
		// reset changes the caller's projectBase in memory and does not save it here.
		LogUtil.addLogMsg(log, rb.getString("wm.label.project_reset"));

		if(log.length() > 0) {
			ModLogDao.createModLog(companyKey, projectObjKey, user.getUserKey(), log.toString());

			projectBase.setProcessKey(0);
			projectBase.setProjStatus(0);
			projectBase.setStateInstanceKey(0);
			projectBase.setProcessInstanceKey(0);
		}
	}

	@Override
	public boolean isProject(Company company, int objKey) {
		// Loads every project info row of the company and scans it in order; a negative key
		// returns false.
		List<ProjectBaseInfo> projb = ProjectDao.loadProjectBaseInfo(company.getCompanyKey());
		if(objKey < 0) {
			return false;
		}
		for(ProjectBaseInfo proj : projb) {
			if(proj.getProjObjKey() == objKey) {
				return true;
			}
		}

		return false;
	}

	@Override
	public String getProjectDisplay(int companyKey, int projObjKey, ProjectBase projectBase) {
		// Reuses the given projectBase to avoid a load and falls back to a lookup by key; if
		// neither yields a project, the result is the empty string.
		ProjectBase pb = projectBase != null ? projectBase : getProjectBase(companyKey, projObjKey);
		if(pb == null) {
			return "";
		}

		StringBuilder sbr = new StringBuilder();
		sbr.append(pb.getProjName());
		// A project named "Alpha" with ID "A1" shows as "Alpha (A1)"; with a blank ID it shows as
		// just "Alpha".
		if(!pb.getProjID().trim().isEmpty()) {
			sbr.append(" (").append(pb.getProjID()).append(")");
		}

		return sbr.toString();
	}

	@Override
	public List<ProjUdaContainer> getProjectUdaInfo(int companyKey, User user) {
		
		List<ProjectBase> projects = getViewableProjectsByUser(companyKey, user);
		List<ProjUdaContainer> result = new ArrayList<>();
		for(ProjectBase pb : projects) {
			// Passes pb itself so that getProjectDisplay does not look the project up again.
			result.add(new ProjUdaContainer(pb, getProjectDisplay(companyKey, pb.getProjObjKey(), pb)));
		}

		return result;
	}

	@Override
	public void computeProjUdaDisplay(Company company, int issueTypeKey, List<Issue> Issues) throws ServerException {
		MarsModule marsModule = marsIF.getMarsModule(company);
		List<MarsUdaDef> udaList = marsModule.getMarsUda().getDetailUdaOrder(issueTypeKey);

		// UDA type 14 holds a project reference
		Set<Integer> projUdaSet = new HashSet<>();
		// Collects the value slots of this issue type that hold project keys; the set processes a
		// slot only once even if several definitions share a ref number.
		for(MarsUdaDef marsUdaDef : udaList) {
			if(marsUdaDef.getUdaType() == 14) {
				projUdaSet.add(marsUdaDef.getRefNo());
			}
		}
		// Caches display strings by raw key string, so each project is resolved once per call
		// however many issues refer to it.
		HashMap<String, String> projDisplayMap = new HashMap<>();
		for(Issue issue : Issues) {
			for(Integer projUdaIdx : projUdaSet) {
				String projObjKeyStr = issue.getUdaValue(projUdaIdx);
				// Empty slots are left as they are. A non-empty value must parse as an integer, or
				// Integer.parseInt throws NumberFormatException.
				if(!projObjKeyStr.isEmpty()) {
					if(projDisplayMap.containsKey(projObjKeyStr)) {
						issue.setUdaValues(projUdaIdx, projDisplayMap.get(projObjKeyStr));
						continue;
					}

					String display = getProjectDisplay(company.getCompanyKey(), Integer.parseInt(issue.getUdaValue(projUdaIdx)), null);
					StringBuilder sbr = new StringBuilder();
					// The slot is rewritten as "display;key". Key "42" for project Alpha with ID
					// A1 becomes "Alpha (A1);42", and the raw key stays after the last ';'. The
					// issues must still hold raw keys when this runs, because a second pass would
					// try to parse the rewritten text.
					sbr.append(display)
						.append(";")
						.append(projObjKeyStr);
					projDisplayMap.put(projObjKeyStr, sbr.toString()); 
					issue.setUdaValues(projUdaIdx, sbr.toString());
				}
			}
		}
	}

	@Autowired
	private ModLogDaoIF ModLogDao;
	@Autowired
	private ProjectDaoIF ProjectDao;
	@Autowired
	private ProjMemberDaoIF ProjMemberDao;
	@Autowired
	private ProjSubTeamDaoIF ProjSubTeamDao;
	@Autowired
	private UserIF userIF;
	@Autowired
	private ObjIF objIF;
	@Autowired
	private TaskFlowIF taskflowIF;
	@Autowired
	private GenKey genKey;
	@Autowired
	private MarsIF marsIF;
	@Autowired
	private CompanyIF companyIF;
	@Autowired
	private AttachmentDaoIF attachmentDao;
	/**
	 * The menu-action and daily-report methods use this reference, while the other methods use
	 * ProjectDao; both are of type ProjectDaoIF.
	 */
	@Autowired
	private ProjectDaoIF projectDAO;
	/**
	 * Used by the image upload and delete paths to log the saved file path and any failed deletes.
	 */
	private static final Logger _cat;

	@Autowired
	private Application app;

	@Override
	public List<Map<String, Object>> getProjTaskLabelsByProjObjKeys(int companyKey, Set<Integer> projObjKeys) {
		return ProjectDao.getProjTaskLabelsByProjObjKeys(companyKey, projObjKeys);
	}

	@Override
	public List<Map<String, String>> getProjMembers(int companyKey, int projObjKey, String extraWhere) {
		return ProjMemberDao.getProjMembers(companyKey, projObjKey, extraWhere);
	}

	@Override
	public ProjSubTeamBase getProjSubTeamBaseBySubTeamKey(int projObjKey, int subTeamKey) {
		return ProjSubTeamDao.getProjSubTeamBaseBySubTeamKey(projObjKey, subTeamKey);
	}

	@Override
	public int getActiveProjectCountsByCompanyKey(int companyKey) {
		return ProjectDao.getActiveProjectCountsByCompanyKey(companyKey);
	}

	@Autowired
	private VirtualSession session;
	@Override
	public ProjectPath getProjectPathByProjectTier(WebContext cont, Company company, User user, FormSetting fs, boolean isTwoTier, int objKey) throws ServerException {
		ProjectPath pp = null;
		// Two-tier mode builds a fresh path for the given node and rejects negative keys.
		// Otherwise the path comes from the session cache, and objKey is ignored.
		if(isTwoTier) {
			if(objKey < 0) {
				throw new InvalidParameterServerException("Invalid target node key.");
			}
			pp = new ProjectPath(company, user, objKey);
		} else {
			pp = ProjectPath.getCachedProjectPath(cont, session, true);
		}

		return pp;
	}
	
	@Override
	public void resetProjectPath(WebContext cont, Company company, User user, Project proj) throws ServerException {
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
		// Evicts the cached project object before the new path is built, so the path is built from
		// current data. The new path then replaces the cached one in the session.
		objIF.removeCachedObject(company.getCompanyKey(), proj.getProjObjKey());
		
		pp = new ProjectPath(company, user, proj.getProjObjKey());
		
		ProjectPath.cacheProjectPath(cont, session, pp);
	}

	@Override
	public void updateProjExternalLinks(int companyKey, int projObjKey, String externalLinks) {
		ProjectDao.updateProjExternalLinks(companyKey, projObjKey, externalLinks);
	}
	
	@Override
	public Attachment getProjImg(int companyKey, int projObjKey, int userKey, int imgNo) throws InvalidParameterServerException {
		// Any slot other than 1 or 2 makes getProjImgType throw InvalidParameterServerException.
		Integer type = getProjImgType(imgNo);
		List<Attachment> attachments = attachmentDao.loadAttachments(companyKey, projObjKey, type);
		if(attachments.isEmpty()) {
			return null;
		}
		if(attachments.size() == 1) {
			return attachments.get(0);
		}
		Company company = companyIF.findCompany(companyKey);
		// When several rows exist, the last in DAO order is kept and each earlier one is removed
		// along with its file and a log entry. With three rows, indices 0 and 1 are removed and
		// index 2 is returned. A read can therefore change data.
		for(int i=0;i<attachments.size() -1;i++) {
			removeProjImg(company, projObjKey, userKey, imgNo, attachments.get(i));
		}
		return attachments.get(attachments.size() -1);
	}

	@Override
	public JSONObject getProjImgWithBase64(int companyKey, int projObjKey, int userKey, int imgNo) throws InvalidParameterServerException, IOException {
		Company company = companyIF.findCompany(companyKey);
		Attachment attach = getProjImg(companyKey, projObjKey, userKey, imgNo);
		if(attach != null) {
			JSONObject json = attach.parseJSON();
			// Reads the whole file into memory. The JSON gets a data URL such as
			// "data:image/png;base64,..." under "base64". A missing file raises IOException to the
			// caller.
			Path filePath = Paths.get(companyIF.getCompanyAttachmentDir(company), String.valueOf(attach.getAttachmentObjKey()));
			byte[] fileContent = Files.readAllBytes(filePath);
			json.put("base64", "data:" + attach.getMimeType() + ";base64," + Base64.getEncoder().encodeToString(fileContent));
			return json;
		}
		return null;
	}
	@Override
	public void createProjImg(int companyKey, int userKey, int projObjKey, int imgNo,
			InputStream fileInputStream, FormDataBodyPart fileContent, FormDataContentDisposition fileMetaData) throws FileSizeLimitException, ServerException {

		Company company = companyIF.findCompany(companyKey);

		// Any current image in this slot is removed before the new one is stored. getProjImg has
		// already trimmed duplicates, so at most one image is removed here.
		Attachment attach = getProjImg(companyKey, projObjKey, userKey, imgNo);
		if(attach != null) {
			removeProjImg(company, projObjKey, userKey, imgNo, attach);
		}

		// The new attachment key also names the stored file.
		int attachmentObjKey = genKey.genKey("attachment_obj_key");
		String fsPath = Paths.get(companyIF.getCompanyAttachmentDir(company), String.valueOf(attachmentObjKey)).toString();

		// Treats each character of the header file name as one ISO-8859-1 byte and decodes those
		// bytes as UTF-8, so a UTF-8 name that arrived byte by byte comes out readable.
		String fileName = new String(fileMetaData.getFileName().getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
		// The size declared in the upload metadata is checked before anything is written to disk.
		if(fileMetaData.getSize() > app.getMaxAttachmentSize()) {
			throw FileSizeLimitException.getInstance();
		}

		// Save a new file
		try {
			// Files.copy throws FileAlreadyExistsException, an IOException, if a file with this
			// key already exists; any IOException is wrapped in ServerException.
			Files.copy(fileInputStream, Paths.get(fsPath));
			_cat.info("save uploaded file as {}", fsPath);
		} catch (IOException e) {
			throw new ServerException(e);
		}
		// The stored size comes from the file as written, cast to int. The type is the upper-cased
		// extension, so "logo.png" gives "PNG".
		attachmentDao.createAttachment(companyKey, attachmentObjKey, projObjKey, 1, userKey, fileName, fileName, (int)(new File(fsPath).length()), FilenameUtils.getExtension(fileName).toUpperCase(), fileContent.getMediaType().toString(), "", getProjImgType(imgNo));

		CtuResourceBundle rb = company.getResourceBundle();
		// Slot 1 is logged with the right-image label and every other slot with the bottom-image
		// label.
		String log = "* " + rb.getString("log.upload") + (imgNo == 1 ? rb.getString("wm.label.right_image") : rb.getString("wm.label.bottom_image")) + ": " + fileName;
		ModLogDao.createModLog(companyKey, projObjKey, userKey, log);
	}

	@Override
	public void removeProjImg(Company company, int projObjKey, int userKey, int imgNo, Attachment attach) {
		// Delete the file
		try {
			// A failed file delete is only logged, so the attachment row and the log entry are
			// still removed.
			Files.delete(Paths.get(companyIF.getCompanyAttachmentDir(company), String.valueOf(attach.getAttachmentObjKey())));
		} catch (Exception e) {
			_cat.error("proj img delete fail, ", e);
		}
		attachmentDao.deleteAttachment(attach.getAttachmentObjKey());
		CtuResourceBundle rb = company.getResourceBundle();
		String log = "* " + rb.getString("log.delete") + (imgNo == 1 ? rb.getString("wm.label.right_image") : rb.getString("wm.label.bottom_image")) + ": " + attach.getFileName();
		ModLogDao.createModLog(company.getCompanyKey(), projObjKey, userKey, log);
	}

	// Maps the image slot (1 = right, 2 = bottom) to its attachment type
	private Integer getProjImgType(int imgNo) throws InvalidParameterServerException {
		switch(imgNo) {
			case 1:
				return 10;
			case 2:
				return 11;
			default:
				throw new InvalidParameterServerException();
		}
	}

	@Override
	public void saveProjectMenuAction(int projObjKey, int userKey, String menuId) throws ServerException {
		// Stores one menu ID per project and user pair, inserting it or replacing the existing
		// one.
		projectDAO.insertOrUpdateProjectMenuAction(projObjKey, userKey, menuId);
	}

	@Override
	public void deleteProjectMenuAction(int projObjKey, int userKey) throws ServerException {
		projectDAO.deleteProjectMenuAction(projObjKey, userKey);
	}

	@Override
	public String loadDefaultMenuId(int projObjKey, int userKey) throws ServerException {
		return projectDAO.loadDefaultMenuId(projObjKey, userKey);
	}

	@Override
	public String getConstructionDailyReportEnabledFlag(int companyKey, int projObjKey) {
		return projectDAO.getConstructionDailyReportEnabledFlag(companyKey, projObjKey);
	}

	private static JoinPoint.StaticPart ajc$tjp_0;
	private static JoinPoint.StaticPart ajc$tjp_1;

	static final void createMyToDo_aroundBody0(ProjectIFImpl impl, Company comp, FormSetting fs, User user, CtuResourceBundle ctu, JoinPoint point) {
		try {
			ValidationException ve = new ValidationException();
			// The summary is required and the deadline is optional. Both checks add to the same
			// ValidationException before it is thrown, so the user sees every error at once.
			BasicValidation.validateEmpty(fs, "to_do_summary", ctu.getString("wm.label.search_obj_summary"), false, ve);
			BasicValidation.validateDate(fs, "to_do_deadline", true, ve);
			if(ve.hasMessage()) {
				throw ve;
			}

			String to_do_summary = fs.getValue("to_do_summary");
			String to_do_desc = fs.getValue("to_do_desc");
			String to_do_deadline = fs.getValue("to_do_deadline");

			CtuDate deadline = null;
			// An empty deadline becomes null; anything else has already passed date validation.
			if(!to_do_deadline.equals("")) {
				deadline = new CtuDate(to_do_deadline);
			}

			impl.taskflowIF.createMyToDo(comp, to_do_summary, to_do_desc, user.getUserKey(), deadline);
		} catch (Throwable thrown) {
			// Every failure, including the validation exception, leaves through rethrow$.
			throw rethrow$(thrown);
		}
	}

	// Runs createMyToDo inside the transaction aspect
	static final void createMyToDo_aroundBody2(ProjectIFImpl impl, Company company, FormSetting setting, User user, CtuResourceBundle bundle, JoinPoint point) {
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		// The array holds the body's arguments in parameter order and is handed to the closure
		// that the aspect invokes.
		Object[] os = new Object[6];
		os[0] = impl;
		os[1] = company;
		os[2] = setting;
		os[3] = user;
		os[4] = bundle;
		os[5] = point;
		aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(impl, new ProjectIFImpl$AjcClosure1(os), ajc$tjp_0);
	}

	static final void updateMyToDo_aroundBody4(ProjectIFImpl impl, Company comp, FormSetting fs, JoinPoint point) {
		try {
			ValidationException ve = new ValidationException();
			// The to-do key must be an integer. getInt falls back to 0 if it is absent, though
			// validation has already required it.
			BasicValidation.validateInteger(fs, "to_do_key", false, ve);
			BasicValidation.validateEmpty(fs, "to_do_summary", false, ve);
			BasicValidation.validateDate(fs, "to_do_deadline", true, ve);
			if(ve.hasMessage()) {
				throw ve;
			}

			int to_do_key = fs.getInt("to_do_key", 0);
			String to_do_summary = fs.getValue("to_do_summary");
			String to_do_desc = fs.getValue("to_do_desc");
			String to_do_deadline = fs.getValue("to_do_deadline");

			CtuDate deadline = null;
			if(!to_do_deadline.equals("")) {
				deadline = new CtuDate(to_do_deadline);
			}

			// Unlike creation, the update takes no user key; the to-do is found by to_do_key
			// within the company.
			impl.taskflowIF.updateToDo(comp, to_do_key, to_do_summary, to_do_desc, deadline);
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	// Runs updateMyToDo inside the transaction aspect
	static final void updateMyToDo_aroundBody6(ProjectIFImpl impl, Company company, FormSetting setting, JoinPoint point) {
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		// As for creation, the arguments are packed in parameter order for the closure run by the
		// transaction aspect.
		Object[] os = new Object[4];
		os[0] = impl;
		os[1] = company;
		os[2] = setting;
		os[3] = point;
		aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(impl, new ProjectIFImpl$AjcClosure5(os), ajc$tjp_1);
	}
}

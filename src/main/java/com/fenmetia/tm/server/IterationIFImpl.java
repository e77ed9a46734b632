/*
 * Serves a project's iteration boards: the statuses that form board columns, the iterations, the
 * work items in them, and the color tags and attachments on those work items. Nearly every public
 * method first resolves company, user and project role through checkIterationPermission or
 * checkWorkItemPermission and only then calls the DAOs. Follow-up work such as mod logs, websocket
 * broadcasts and search indexing runs on one static thread pool shared by all instances. Some of
 * that work is registered with Spring's TransactionSynchronizationManager so that it runs only
 * after commit, which needs an active transaction. The @Transactional methods supply that
 * transaction when they are called through the Spring proxy.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Attachment;
import com.fenmetia.tm.data.ColorTag;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Iteration;
import com.fenmetia.tm.data.ModLog;
import com.fenmetia.tm.data.MyWorkItem;
import com.fenmetia.tm.data.ProjTeam;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.Status;
import com.fenmetia.tm.data.StatusColorTag;
import com.fenmetia.tm.data.StatusWorkItemCount;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserProjRole;
import com.fenmetia.tm.data.WorkItem;
import com.fenmetia.tm.data.dao.AttachmentDaoIF;
import com.fenmetia.tm.data.dao.ColorTagDaoIF;
import com.fenmetia.tm.data.dao.IterationDaoIF;
import com.fenmetia.tm.data.dao.ModLogDaoIF;
import com.fenmetia.tm.data.dao.ObjectDaoIF;
import com.fenmetia.tm.data.dao.ProjectDaoIF;
import com.fenmetia.tm.data.dao.StatusDaoIF;
import com.fenmetia.tm.data.dao.WorkItemDaoIF;
import com.fenmetia.tm.db.GenKey;
import com.fenmetia.tm.server.file.FileSizeLimitException;
import com.fenmetia.tm.websocket.IterationWebSocket;
import com.fenmetia.tm.ws.rest.data.IterationSummaryRequest;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.glassfish.jersey.media.multipart.FormDataBodyPart;
import org.glassfish.jersey.media.multipart.FormDataContentDisposition;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionSynchronization;
import org.springframework.transaction.support.TransactionSynchronizationManager;

@Service
public class IterationIFImpl implements IterationIF {

	private static final Logger _cat = LoggerFactory.getLogger(IterationIFImpl.class);
	/**
	 * Cached pool with no upper bound on threads, used for fire-and-forget follow-up tasks; an
	 * exception not caught inside a task is held in the returned Future, which no caller here
	 * reads, so it is never logged.
	 */
	private static final ExecutorService executorService = Executors.newCachedThreadPool();

	/**
	 * Mod log reasons are stored as these resource-bundle keys and are translated per user in
	 * getWorkItemModLog, so a new key needs a bundle entry.
	 */
	private static final String 
		LOG_CREATE = "log.create",
		LOG_CHANGED = "log.changed",
		LOG_DELETE = "log.delete",
		LOG_ADD_ATTACHMENT = "log.add_attachment",
		LOG_DELETE_ATTACHMENT = "log.delete_attachment";
	
	@Autowired
	private Application app;
	@Autowired
	private GenKey genKey;

	@Autowired
	private AttachmentIF attachmentIF;
	@Autowired 
	private CompanyIF companyIF;
	@Autowired
	private ProjectIF projectIF;
	@Autowired
	private TaskIF taskIF;
	@Autowired
	private UserIF userIF;
	
	@Autowired
	private AttachmentDaoIF attachmentDao;
	@Autowired 
	private IterationDaoIF iterationDao;
	@Autowired
	private StatusDaoIF statusDao;
	@Autowired
	private WorkItemDaoIF workItemDao;
	@Autowired
	private ModLogDaoIF modLogDao;
	@Autowired
	private ColorTagDaoIF colorTagDao;
	@Autowired 
	private ProjectDaoIF projectDao;

	/**
	 * Registers object references through createObjRef for new iterations and work items.
	 */
	@Autowired
	private ObjectDaoIF objectDaoIF;
		
	/**
	 * Keeps the search index in step with work items (createIndex, deleteIterationWorkItem) and
	 * attachments (createAttachmentIndex).
	 */
	@Autowired
	private SearchIF searchIF;

	public IterationIFImpl() {
	}
	
	/**
	 * Lifecycle hooks required by the interface; nothing is opened or closed here, and the shared
	 * pool is not shut down.
	 */
	@Override
	public void start() {
	}

	@Override
	public void stop() {
	}

	/**
	 * Guarded so that repeat calls do nothing: if the project already has any status it only logs
	 * a warning. Every exception is caught and logged at warn level, so callers never learn that
	 * creation failed.
	 */
	@Override
	public void createDefaultIterationStatus(int companyKey, int userKey, int projObjKey) {
		try {
			List<Status> status = statusDao.loadProjectStatus(companyKey, projObjKey);
			if (status.size() > 0) {
				_cat.warn("Status Already created for this project");
				return;
			}
			Company company = companyIF.findCompany(companyKey);

			User user = userIF.getUserByUserKey(company, userKey);
			CtuResourceBundle rb = user.getResourceBundle();
			// Array order sets priority: "to do" gets 0.0, "in progress" 1.0 and "done" 2.0,
			// because priority++ hands out the old value and then increments it.
			String defaultStatus[] = {"status.default.to_do", "status.default.in_progress", "status.default.done"};
			double priority = 0;
			for (String defaultstatusName : defaultStatus) {
				int statusObjKey = genKey.genKey("obj_key");
				// Only the last entry, "done", is created with completed = true.
				boolean completed = defaultstatusName.equals(defaultStatus[2]);
				// The project key fills both the project and the parent slots, so these statuses
				// hang directly off the project.
				Status s = new Status(statusObjKey, companyKey, projObjKey, projObjKey,
								priority++, 
								new Timestamp(new Date().getTime()), 
								userKey, 
								false, 
								rb.getString(defaultstatusName), 
								completed);
				statusDao.createStatus(s);
			}
		} 
		catch (Exception e) {
			_cat.warn("Fail to create default status: "+e.toString());
		}
	}
	
	/**
	 * Copies each source status with a fresh key and the same priority, name and completed flag,
	 * and always sets archived to false. Unlike createDefaultIterationStatus, DAO exceptions here
	 * reach the caller.
	 */
	@Override
	public void copyStatus(int companyKey, int userKey, int projObjKey, int originalProjObjKey) {
		List<Status> status = statusDao.loadProjectStatus(companyKey, originalProjObjKey);
		if (status.size() == 0) {
			//the original project has no status to copy, we will create default status
			_cat.info("create default status");
			// A source project with no statuses falls back to the three localized defaults.
			this.createDefaultIterationStatus(companyKey, userKey, projObjKey);
		}
		else {
			_cat.info("create new status from project: {}", originalProjObjKey);
			for (Status s : status) {
				Status newStatus = new Status();
				int statusObjKey = genKey.genKey("obj_key");
				newStatus.setStatusObjKey(statusObjKey);
				newStatus.setCompanyKey(companyKey);
				newStatus.setProjObjKey(projObjKey);
				newStatus.setParentObjKey(projObjKey);
				newStatus.setPriority(s.getPriority());
				newStatus.setCreatedAt(new Timestamp(System.currentTimeMillis()));
				newStatus.setCreatedBy(userKey);
				newStatus.setArchived(false);
				newStatus.setStatusName(s.getStatusName());
				newStatus.setCompleted(s.isCompleted());
				statusDao.createStatus(newStatus);
				
				//copy status color tag
				List<ColorTag> colorTags = colorTagDao.getColorTags(s.getStatusObjKey());
				// Only the first color tag of a source status is copied, even if it has several.
				if (colorTags.size() > 0) {
					ColorTag ct = colorTags.get(0);
					ColorTag newColorTag = new ColorTag();
					newColorTag.setObjKey(newStatus.getStatusObjKey());
					newColorTag.setBackgroundColor(ct.getBackgroundColor());
					newColorTag.setForegroundColor(ct.getForegroundColor());
					newColorTag.setTag(ct.getTag());
					colorTagDao.createColorTag(newColorTag);
				}
			}
		}
	}
	
	/**
	 * Looks up iterations under project key 0, so one hybrid iteration serves the whole company
	 * and is created on first use. It then seeds default statuses for the given project, which
	 * does nothing if that project already has statuses.
	 */
	@Override
	public List<Iteration> getHybridIteration(int companyKey, int userKey, int projObjKey) throws ValidationException, ServerException {
		checkIterationPermission(companyKey, userKey, projObjKey, Operation.VIEW);
		List<Iteration> iteration = iterationDao.loadIteration(companyKey, 0); 
		if (iteration.size() == 0) {
			try {
				Iteration newiteration = new Iteration();
				int iterationObjKey = genKey.genKey("obj_key");

				newiteration.setIterationObjKey(iterationObjKey);
				newiteration.setCreatedAt(new Timestamp(new Date().getTime()));
				newiteration.setProjObjKey(0); // We only need one hybrid iteration for one company.
				newiteration.setCompanyKey(companyKey);
				newiteration.setIterationName("hybrid_Iteration");
				iterationDao.createIteration(newiteration);
				iteration.add(newiteration);
			} 
			catch (Exception e) {
				_cat.warn("Fail to create iteration: "+e.toString());
				// Any failure while creating the hybrid iteration is logged and wrapped in
				// ServerException.
				throw new ServerException(e);
			}
		}
		//Create Iteration board default status.
		createDefaultIterationStatus(companyKey, userKey, projObjKey);
		return iteration;
	}
	
	/**
	 * Every operation needs browse rights. CREATE, EDIT and DELETE also need admin or manage
	 * rights. VIEW needs nothing more, and MOVE falls into default and is always rejected.
	 */
	private void checkIterationPermission(int companyKey, int userKey, int projObjKey, Operation op) throws ValidationException, ServerException {
		Company company = companyIF.findCompany(companyKey);
		if (company == null)
			throw new ValidationException("No such company");
		
		User user = userIF.getUserByUserKey(company, userKey);
		if (user == null)
			throw new ValidationException("No such user");
		
		Project project = projectIF.getProject(company, projObjKey);
		UserProjRole role = projectIF.computeUserProjRole(project.getProjBase(), project.getProjTeam(), user);
		if (!role.canBrowse())
			throw new ValidationException(String.format("User %d cannot browse project %d", userKey, projObjKey));
		
		switch (op) {
		case VIEW: 
			break;
		case CREATE: 
		case EDIT: 
		case DELETE:
			if (!role.canAdmin() && ! role.canManage())
				throw new ValidationException(String.format("User %d has no permission", userKey));
			break;
		default:
			throw new ValidationException("No such operation for iteration");
		}	
	}
	
	/**
	 * The project is taken from the work item itself, so the submitted item decides which
	 * project's role is checked. Admin, manage and work roles may do any operation, while other
	 * browsers may only VIEW. The returned user is later used to build localized websocket
	 * messages.
	 */
	private User checkWorkItemPermission(int companyKey, int userKey, WorkItem workItem, Operation op) throws ValidationException, ServerException {
		Company company = companyIF.findCompany(companyKey);
		if (company == null)
			throw new ValidationException("no such company");
		
		User user = userIF.getUserByUserKey(company, userKey);
		if (user == null)
			throw new ValidationException("no such user");
		
		Project project = projectIF.getProject(company, workItem.getProjObjKey());
		ProjTeam projTeam = project.getProjTeam();
		UserProjRole userRole = projectIF.computeUserProjRole(project.getProjBase(), projTeam, user);
		if (!userRole.canBrowse())
			throw new ValidationException(String.format("User %d cannot browse project %d", userKey, workItem.getProjObjKey()));
		if (userRole.canAdmin())
			return user;
		if (userRole.canManage())
			return user;
		if (userRole.canWork())
			return user;
		if (op == Operation.VIEW)
			return user;

		throw new ValidationException("Observer has no permission");
	}
	
	@Override
	public List<Status> getProjectStatusListSimple(int companyKey, int userKey, int projObjKey) 
			throws ValidationException, ServerException {
		checkIterationPermission(companyKey, userKey, projObjKey, Operation.VIEW);
		List<Status> status = statusDao.loadProjectStatus(companyKey, projObjKey);
		return status;
	}
	
	/**
	 * All of the project's work items are loaded once and grouped by status key. A status with no
	 * items gets an empty list instead of null.
	 */
	@Override
	public List<Status> getProjectStatusList(int companyKey, int userKey, int projObjKey) 
			throws ValidationException, ServerException {
		checkIterationPermission(companyKey, userKey, projObjKey, Operation.VIEW);
		List<Status> status = statusDao.loadProjectStatus(companyKey, projObjKey);
		Map<Integer, List<WorkItem>> workItems = workItemDao.loadWorkItemsByProject(companyKey, projObjKey)
				.stream().collect(Collectors.groupingBy(WorkItem::getStatusObjKey));		
		for (Status s : status) {
			s.setWorkItems(workItems.getOrDefault(s.getStatusObjKey(), new ArrayList<WorkItem>()));
			// A color-tag lookup that throws leaves the status without a tag instead of failing
			// the whole list.
			try {
				s.setColorTag(colorTagDao.getSingleColorTag(s.getStatusObjKey()));
			} catch (Exception e) {
				// Do nothing. If color tag is not present in status, then do not set color tag to statuses.
			}
		}
		return status;
	}
	
	/**
	 * The project management type "hybrid" switches two lookups: the iteration is read under
	 * project key 0, and the board shows every work item of the project. Other types read the
	 * iteration under the project and show only the items whose parent is that iteration. The
	 * columns are always the project's own statuses.
	 */
	@Override
	public Optional<Iteration> getIteration (int companyKey, int userKey, int projObjKey, int iterationObjKey) 
			throws ValidationException, ServerException {
		checkIterationPermission(companyKey, userKey, projObjKey, Operation.VIEW);
		String projectManagementType = projectDao.getProjectManagementType(companyKey, projObjKey);
		Company company = companyIF.findCompany(companyKey);
		User user = userIF.getUserByUserKey(company, userKey);
		Project project = projectIF.getProject(company, projObjKey);
		ProjectBase pb = project.getProjBase();
		UserProjRole role = projectIF.computeUserProjRole(pb, project.getProjTeam(), user);
		boolean hybrid = projectManagementType.equals("hybrid");
		Optional<Iteration> result = hybrid ? iterationDao.getIteration(companyKey, 0, iterationObjKey) :
													iterationDao.getIteration(companyKey, projObjKey, iterationObjKey);
		List<Status> status = statusDao.loadProjectStatus(companyKey, projObjKey);
		Map<Integer, List<ColorTag>> colorTags = colorTagDao.getProjectWorkItemColorTags(projObjKey);
		List<WorkItem> workItemList = hybrid ? workItemDao.loadWorkItemsByProject(companyKey, projObjKey) :
				workItemDao.loadWorkItemsByParent(companyKey, projObjKey, iterationObjKey);
		Map<Integer, List<WorkItem>> workItems = workItemList.stream()
				.collect(Collectors.groupingBy(WorkItem::getStatusObjKey));		
		for (Status s : status) {
			List<WorkItem> statusWorkItems = workItems.getOrDefault(s.getStatusObjKey(), new ArrayList<WorkItem>());
			// When the project restricts task access, an item is kept if its parent is the project
			// itself, if the user is in the parent task's access list, or if the user can admin or
			// manage. For example, an item with projObjKey 100 and parentObjKey 100 is always
			// kept.
			if (pb.checkTaskAccess()) {
				List<WorkItem> filterWorkItem = new ArrayList<>();
				for (WorkItem item: statusWorkItems) {
					TaskBase taskBase = taskIF.getTaskBase(companyKey, item.getParentObjKey());
					boolean isProjWorkItem = item.getProjObjKey() == item.getParentObjKey();
					if (isProjWorkItem || (taskBase != null && taskBase.inAccessList(user)) || role.canAdmin() || role.canManage()) {
						filterWorkItem.add(item);
					} 			
				}
				statusWorkItems = filterWorkItem;
			}
			for (WorkItem w: statusWorkItems) {
				// One attachment query per visible work item; an item with no color tags gets null
				// from the map rather than an empty list.
				List<Attachment> attachments = attachmentDao.loadAttachments(w.getWorkItemObjKey(), 20);
				w.setAttachments(attachments);
				w.setColorTags(colorTags.get(w.getWorkItemObjKey()));
			}
			s.setWorkItems(statusWorkItems);
			try {
				s.setColorTag(colorTagDao.getSingleColorTag(s.getStatusObjKey()));
			} catch (Exception e) {
				// Do nothing. If color tag is not present in status, then do not set color tag to statuses.
			}
		}
		// The statuses are attached only if the iteration exists; an empty Optional is returned
		// after the board data has been built anyway.
		result.ifPresent(iteration -> 
				iteration.setStatus(status));
		return result;
	}
	
	/**
	 * Permission failures are still thrown, because the check runs before the try block; only load
	 * failures are logged and turned into an empty list.
	 */
	@Override
	public List<Iteration> getIteration (int companyKey, int userKey, int projObjKey) 
			throws ValidationException, ServerException {
		checkIterationPermission(companyKey, userKey, projObjKey, Operation.VIEW);
		try {
			List<Iteration> iterations =  iterationDao.loadIteration(companyKey, projObjKey);
			return iterations;
		}
		catch (Exception e) {
			_cat.error("fail to load iteration", e);
			return new ArrayList<Iteration>();
		}
	}

	/**
	 * The permission check uses the iteration's own projObjKey. The steps are key generation,
	 * timestamp, insert and object reference. Finally the project's statuses are attached so the
	 * caller gets the board columns at once. Any failure after the check becomes a
	 * ServerException.
	 */
	@Override
	public Iteration createIteration(int companyKey, int userKey, Iteration iteration) 
			throws ValidationException, ServerException {
		checkIterationPermission(companyKey, userKey, iteration.getProjObjKey(), Operation.CREATE);
		try {
			int iterationObjKey = genKey.genKey("obj_key");
			iteration.setIterationObjKey(iterationObjKey);
			iteration.setCreatedAt(new Timestamp(new Date().getTime()));
			iterationDao.createIteration(iteration);
			objectDaoIF.createObjRef(companyKey, iterationObjKey, 25);
			iteration.setStatus(statusDao.loadProjectStatus(companyKey, iteration.getProjObjKey()));
			return iteration;
		}
		catch (Exception e) {
			_cat.warn("Fail to create iteration: "+e.toString());
			throw new ServerException(e);
		}
	}

	/**
	 * Persists the iteration exactly as given; the caller supplies the key and every field.
	 */
	@Override
	public Iteration updateIteration(int companyKey, int userKey, Iteration iteration) 
			throws ValidationException, ServerException {
		checkIterationPermission(companyKey, userKey, iteration.getProjObjKey(), Operation.EDIT);
		try {
			iterationDao.updateIteration(iteration);
			return iteration;
		}
		catch (Exception e) {
			_cat.warn("Fail to update iteration: "+e.toString());
			throw new ServerException(e);
		}
	}
	
	@Override
	public void deleteIteration(int companyKey, int userKey, Iteration iteration) 
			throws ValidationException, ServerException {
		checkIterationPermission(companyKey, userKey, iteration.getProjObjKey(), Operation.DELETE);
		try {
			iterationDao.deleteIteration(iteration);
		}
		catch (Exception e) {
			_cat.warn("Fail to delete iteration: "+e.toString());
			throw new ServerException(e);
		}
	}
	
	@Override
	public List<StatusWorkItemCount> getStatusWorkItemCount(int companyKey, int userKey, int projObjKey)
			throws ValidationException, ServerException {
		checkIterationPermission(companyKey, userKey, projObjKey, Operation.VIEW);
		return statusDao.getStatusWorkItemCount(companyKey, projObjKey);
	}
	
	@Override
	public List<StatusColorTag> getStatusColorTag(int companyKey, int userKey, int projObjKey)
			throws ValidationException, ServerException {
		checkIterationPermission(companyKey, userKey, projObjKey, Operation.VIEW);
		return statusDao.getStatusColorTag(companyKey, projObjKey);
	}
	
	/**
	 * Gated by EDIT rather than CREATE; both need admin or manage rights. The new status is
	 * returned with an empty work item list so it can be shown as an empty column.
	 */
	@Override
	public Status createIterationStatus(int companyKey, int userKey, Status status) 
			throws ValidationException, ServerException {
		checkIterationPermission(companyKey, userKey, status.getProjObjKey(), Operation.EDIT);
		try {
			int statusObjKey = genKey.genKey("obj_key");
			status.setStatusObjKey(statusObjKey);
			statusDao.createStatus(status);
			status.setWorkItems(new ArrayList<>());
			return status;
		}
		catch (Exception e) {
			_cat.warn("Fail to create status: "+e.toString());
			throw new ServerException(e);
		}
	}
	
	@Override
	public Status updateIterationStatus(int companyKey, int userKey, Status status) 
			throws ValidationException, ServerException {
		checkIterationPermission(companyKey, userKey, status.getProjObjKey(), Operation.EDIT);
		try {
			statusDao.updateStatus(status);
			return status;
		}
		catch (Exception e) {
			_cat.warn("Fail to update status: "+e.toString());
			throw new ServerException(e);
		}
	}
	
	/**
	 * Deletes the status row first and then every color tag stored under its key.
	 */
	@Override
	public void deleteIterationStatus(int companyKey, int userKey, Status status) 
			throws ValidationException, ServerException {
		checkIterationPermission(companyKey, userKey, status.getProjObjKey(), Operation.EDIT);
		try {
			statusDao.deleteStatus(status);
			colorTagDao.deleteAllColorTags(status.getStatusObjKey());
		}
		catch (Exception e) {
			_cat.warn("Fail to delete status: "+e.toString());
			throw new ServerException(e);
		}
	}
	
	@Override
	public List<WorkItem> getIterationWorkItem(int companyKey, int userKey, int projObjKey, int iterationObjKey, int statusObjKey) 
			throws ValidationException, ServerException {
		checkIterationPermission(companyKey, userKey, projObjKey, Operation.VIEW);
		try {
			return workItemDao.loadStatusWorkItems(companyKey, projObjKey, iterationObjKey, statusObjKey);
		}
		catch (Exception e) {
			_cat.warn("Fail to get status for "+ iterationObjKey);
			throw new ServerException(e);
		}
	}
	
	/**
	 * Uses only company and user keys, so no project role is consulted. The timestamp is built
	 * only for the log line.
	 */
	@Override
	public List<MyWorkItem> getIterationWorkItemByUser(int companyKey, int userKey) 
			throws ValidationException, ServerException {
		try {
			Timestamp currentTime = new Timestamp(new Date().getTime());
			_cat.info("current time : "+currentTime.toString());
			return workItemDao.loadToDoWorkItems(companyKey, userKey);
		}
		catch (Exception e) {
			_cat.warn("Fail to get workitem : "+e.toString());
			throw new ServerException(e);
		}
	}

	/**
	 * Diffs the submitted tags against the stored ones. Stored tags start as removal candidates,
	 * and each submitted tag that has a quickHash match removes one candidate. Submitted tags with
	 * no match are created. For example, stored {A, B} and submitted {B, C} give C created and A
	 * deleted. A null submitted list deletes every stored tag.
	 */
	private void createOrRemoveWorkItemColorTags(WorkItem workItem) {
		List<ColorTag> toRemove = colorTagDao.getColorTags(workItem.getWorkItemObjKey());
		List<ColorTag> toAdd = new ArrayList<>();
		if (workItem.getColorTags() != null) {
			for (ColorTag newColorTag : workItem.getColorTags()) {
				// The owner key is written onto each submitted tag before hashing and creation,
				// which changes the caller's objects.
				newColorTag.setObjKey(workItem.getWorkItemObjKey());
				boolean found = false;
				for (int i = 0; i < toRemove.size(); i++) 
					if (toRemove.get(i).quickHash().equals(newColorTag.quickHash())) {
						toRemove.remove(i);
						found = true;
						break;
					}
				if (!found)
					toAdd.add(newColorTag);
			}
		}
		//create those that need added
		for (ColorTag colorTag : toAdd) 
			colorTagDao.createColorTag(colorTag);
		
		for (ColorTag colorTag : toRemove) 
			colorTagDao.deleteColorTag(colorTag.getId());
	}
	
	/**
	 * Broadcasts on the channel named by the item's parent key, using the creating user's
	 * localized message with display name, item id and summary.
	 */
	public void publishCreateWorkItemMessage(WorkItem workItem, User user)
	{
		CtuResourceBundle rb = user.getResourceBundle();
		String message = String.format(rb.getString("v9.websocket.create_message"), 
				user.getDisplayName(), workItem.getId(), workItem.getSummary());
		IterationWebSocket.broadcastWorkItem(String.valueOf(workItem.getParentObjKey()), user.getUserKey(), workItem, message);
	}

	/**
	 * The item id is zero-padded to five digits, so id 42 becomes "00042", while longer ids print
	 * in full. The indexed text is id, owner name (only if the owner is found), summary and
	 * description. Both dates are today's, and the archived flag maps to "Y" or "N". Failures are
	 * logged and swallowed.
	 */
	@Override
	public void createIndex(WorkItem workItem, int parentObjType, User user)
	{	
		try {
			Company company = companyIF.findCompany(user.getCompanyKey());
			CtuDate date = new CtuDate();
			date.setToToday();
			User owner = userIF.getUserByUserKey(company, workItem.getOwnerObjKey());
			
			String id = String.format("%05d", workItem.getId());
			String ownerDisplay = owner != null? Objects.toString(owner.getDisplayName(), "") + " " : "";
			String summary = Objects.toString(workItem.getSummary(), "");
			
			searchIF.createSearchIndex(company, workItem.getProjObjKey(), workItem.getParentObjKey(), parentObjType, 
					workItem.getWorkItemObjKey(), -1, 26, workItem.getSummary(), "", 
					false, id + " " + ownerDisplay + summary + " " + Objects.toString(workItem.getDescription(), ""), 
					user.getUserKey(), date.getYYYYMMDD(), date.getYYYYMMDD(),
					"", workItem.isArchived() ? "Y" : "N");
		} catch (Exception e) { 
		  _cat.error("fail to create index for workitem", e); 
		}
	}
	
	/**
	 * Inserts the item with an empty attachment list and creates all of its color tags, since none
	 * are stored yet. It then registers the object reference and reloads the row so that fields
	 * filled in by storage are returned. If the reload finds nothing, the submitted object is
	 * used.
	 */
	@Transactional
	@Override
	public WorkItem createWorkItem(int companyKey, int userKey, int parentObjType, WorkItem workItem) 
			throws ValidationException, ServerException {
		User user = checkWorkItemPermission(companyKey, userKey, workItem, Operation.CREATE);
		workItem.setAttachments(new ArrayList<>());
		workItemDao.createWorkItem(workItem);
		createOrRemoveWorkItemColorTags(workItem);
		objectDaoIF.createObjRef(companyKey, workItem.getWorkItemObjKey(), 20);
		Optional<WorkItem> result = workItemDao.loadWorkItem(companyKey, workItem.getWorkItemObjKey());
		if (result.isPresent()) {
			workItem = result.get();
		}
		// workItem is reassigned above, so an effectively final copy is needed for the anonymous
		// class and the lambda.
		WorkItem newWorkItem = workItem;
		// The mod log, broadcast and index run only once the transaction commits and are skipped
		// on rollback. Registration throws unless transaction synchronization is active.
		TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronization() {
			@Override
			public void afterCommit() {
				executorService.submit(() -> {
					try {
						modLogDao.createModLog(companyKey, newWorkItem.getWorkItemObjKey(), userKey, LOG_CREATE);
						publishCreateWorkItemMessage(newWorkItem, user);
						createIndex(newWorkItem, parentObjType, user);
					} catch (Exception e) {
						_cat.error("fail to complete work item creation", e);
					}
				});
			}
		});
		return workItem;
	}

	/**
	 * Resolves the item's current iteration and status to build the message, but broadcasts on the
	 * channel given by iterationObjKey. If either lookup comes back empty, nothing is sent.
	 */
	public void publishMoveWorkItemMessage(int iterationObjKey, WorkItem workItem, User user) {
		CtuResourceBundle rb = user.getResourceBundle();
		Optional<Iteration> iterationResult = iterationDao.getIteration(workItem.getCompanyKey(), workItem.getProjObjKey(), workItem.getParentObjKey());
		Optional<Status> statusResult = statusDao.getStatus(workItem.getCompanyKey(), workItem.getStatusObjKey());
		if (iterationResult.isPresent() && statusResult.isPresent()) {
			Iteration it = iterationResult.get();
			Status s = statusResult.get();
			String message = String.format(rb.getString("v9.websocket.move_message"), 
					user.getDisplayName(), workItem.getId(), it.getIterationName(), s.getStatusName());
			IterationWebSocket.broadcastWorkItem(String.valueOf(iterationObjKey), user.getUserKey(), workItem, message);
		}
	}
	
	public void publishStatusChangeWorkItemMessage(WorkItem workItem, User user) {
		CtuResourceBundle rb = user.getResourceBundle();
		Optional<Status> result = statusDao.getStatus(workItem.getCompanyKey(), workItem.getStatusObjKey());
		if (result.isPresent()) {
			Status status = result.get();
			String message = String.format(rb.getString("v9.websocket.status_change_message"), 
					user.getDisplayName(), workItem.getId(), status.getStatusName());
			IterationWebSocket.broadcastWorkItem(String.valueOf(workItem.getParentObjKey()), user.getUserKey(), workItem, message);	
		}
	}


	/**
	 * Sends exactly one kind of notice. If the parent changed, a move message goes to both the old
	 * and the new parent channel. Otherwise a status change gets a status message. Otherwise the
	 * generic update text is broadcast.
	 */
	public void publishUpdateWorkItemMessage(WorkItem oldWorkItem, WorkItem newWorkItem, User user) {
		CtuResourceBundle rb = user.getResourceBundle();
		String message = String.format(rb.getString("v9.websocket.update_message"), 
				user.getDisplayName(), newWorkItem.getId());

		if (oldWorkItem.getParentObjKey() != newWorkItem.getParentObjKey()) {
			publishMoveWorkItemMessage(oldWorkItem.getParentObjKey(), newWorkItem, user);
			publishMoveWorkItemMessage(newWorkItem.getParentObjKey(), newWorkItem, user);
		} 
		else if (oldWorkItem.getStatusObjKey() != newWorkItem.getStatusObjKey()) 
			publishStatusChangeWorkItemMessage(newWorkItem, user);
		else 
			IterationWebSocket.broadcastWorkItem(String.valueOf(newWorkItem.getParentObjKey()), user.getUserKey(), newWorkItem, message);
	}

	/**
	 * Permission is checked on the submitted item and again on the stored copy. When the project
	 * key changes, the user therefore needs rights in both projects.
	 */
	@Transactional
	@Override
	public WorkItem updateWorkItem(int companyKey, int userKey, int parentObjType, WorkItem workItem) 
			throws ValidationException, ServerException {
		User user = checkWorkItemPermission(companyKey, userKey, workItem, Operation.EDIT);
		Optional<WorkItem> result = workItemDao.loadWorkItem(companyKey, workItem.getWorkItemObjKey());
		if (result.isPresent())
			checkWorkItemPermission(companyKey, userKey, result.get(), Operation.EDIT);
		workItemDao.updateWorkItem(workItem);
		createOrRemoveWorkItemColorTags(workItem);
		// Submitted straight to the pool, not through an after-commit hook, so this task can run
		// before or during commit. It broadcasts by comparing the stored copy with the submitted
		// item.
		executorService.submit(() -> {
			modLogDao.createModLog(companyKey, workItem.getWorkItemObjKey(), userKey, LOG_CHANGED);
			List<Attachment> attachments = attachmentDao.loadAttachments(workItem.getWorkItemObjKey(), 20);
			workItem.setAttachments(attachments);
			result.ifPresent(item -> 
			    publishUpdateWorkItemMessage(item, workItem, user));
			createIndex(workItem, parentObjType, user);
		});
		return workItem;
	}
	
	/**
	 * A missing work item returns silently, without a permission check. Otherwise the steps are
	 * row delete, color tags, mod log and search entry, all inside the transaction.
	 */
	@Transactional
	@Override
	public void deleteIterationWorkItem(int companyKey, int userKey, int projObjKey, int workItemObjKey) throws ValidationException, ServerException {
		Optional<WorkItem> result = workItemDao.loadWorkItem(companyKey, workItemObjKey);
		if (result.isPresent()) {
			WorkItem w = result.get();
			checkWorkItemPermission(companyKey, userKey, w, Operation.DELETE);
			workItemDao.deleteWorkItem(w);
			colorTagDao.deleteAllColorTags(workItemObjKey);
			modLogDao.createModLog(companyKey, w.getWorkItemObjKey(), userKey, LOG_DELETE);
			Company company = companyIF.findCompany(companyKey);
			searchIF.deleteSearchIndex(company, workItemObjKey, 26);
		}
	}
	/**
	 * A missing item gives an empty list before any permission check. Each reason is a bundle key
	 * such as "log.create" and is replaced in place with the user's translation. Any failure there
	 * is wrapped in ServerException.
	 */
	@Override
	public List<ModLog> getWorkItemModLog(int companyKey, int userKey, int projObjKey, int workItemObjKey) 
			throws ValidationException, ServerException {
		Optional<WorkItem> result = workItemDao.loadWorkItem(companyKey, workItemObjKey);
		if (result.isEmpty())
			return new ArrayList<>();	//work item doesn't exist

		WorkItem workItem = result.get();
		checkWorkItemPermission(companyKey, userKey, workItem, Operation.VIEW);
		try {
			Company company = companyIF.findCompany(companyKey);
			User user = userIF.getUserByUserKey(company, userKey);
			CtuResourceBundle rb = user.getResourceBundle();
			List<ModLog> logs = modLogDao.loadModLogsByObjKey(workItem.getWorkItemObjKey());
			for (ModLog l: logs)
				l.setReason(rb.getString(l.getReason()));
			return logs;
		} 
		catch (Exception e) {
			throw new ServerException(e);
		}
	}
	
	/**
	 * Returns an empty list when the work item does not exist; otherwise VIEW permission on it is
	 * required.
	 */
	@Override
	public List<Attachment> getWorkItemAttachments(int companyKey, int userKey, int projObjKey, int workItemObjKey) 
			throws ValidationException, ServerException {
		Optional<WorkItem> result = workItemDao.loadWorkItem(companyKey, workItemObjKey);
		if (result.isEmpty())
			return new ArrayList<Attachment>();	//work item doesn't exist
		WorkItem workItem = result.get();
		checkWorkItemPermission(companyKey, userKey, workItem, Operation.VIEW);
		try {
			return attachmentDao.loadAttachments(workItemObjKey, 20);
		}
		catch (Exception e) {
			throw new ServerException(e);
		}
	}

	/**
	 * A file attachment is read from the company attachment directory under its key.
	 * Files.readString decodes UTF-8 and throws on malformed bytes, so binary files and read
	 * errors index with empty content. URL attachments index the URL text. Indexing errors are
	 * logged and swallowed.
	 */
	public void createAttachmentIndex(Company company, WorkItem workItem, Attachment attachment, int userKey) {
		try {
			CtuDate createdAt = new CtuDate();
			createdAt.setToToday();
			String content = null;

			if (attachment.isFile()) {
				String fsPath= Paths.get(companyIF.getCompanyAttachmentDir(company), 
						String.valueOf(attachment.getAttachmentObjKey())).toString();
				try {
					content = Files.readString(Paths.get(fsPath));
				} catch (Exception e) {}
			} else if (attachment.isUrl()) {
				content = attachment.getContentUrl();
			}

			if (content == null)
				content = "";

			searchIF.createSearchIndex(company, workItem.getProjObjKey(), workItem.getWorkItemObjKey(),
					20, workItem.getWorkItemObjKey(), -999, 17,
					attachment.getFileName(), content, false, "", userKey,
					createdAt.getYYYYMMDD(), createdAt.getYYYYMMDD(), "", "N");
		} catch (Exception e) {
			_cat.error("fail to create index for attachment", e);
		}
	}
	
	/**
	 * Runs on the pool and reloads the current attachment list onto the work item, so the
	 * broadcast payload includes the change that was just made.
	 */
	public void broadcastWorkItemAttachmentMessage(User user, WorkItem workItem, String messageKey, String attachmentDisplayName) { 
		executorService.submit(() -> {
			List<Attachment> attachments = attachmentDao.loadAttachments(workItem.getWorkItemObjKey(), 20);
			workItem.setAttachments(attachments);
			CtuResourceBundle rb = user.getResourceBundle();
			String message = String.format(rb.getString(messageKey), 
					user.getDisplayName(), workItem.getId(), attachmentDisplayName);
			IterationWebSocket.broadcastWorkItem(String.valueOf(workItem.getParentObjKey()), 
					user.getUserKey(), workItem, message);	
		});
	}

	/**
	 * Defers the broadcast until commit so clients never see an attachment that was rolled back;
	 * it needs an active transaction synchronization.
	 */
	public void broadcastWorkItemAttachmentAfterCommit(User user, WorkItem workItem, String messageKey, String attachmentDisplayName) {
		TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronization() {
			@Override
			public void afterCommit() {
				broadcastWorkItemAttachmentMessage(user, workItem, messageKey, attachmentDisplayName);
			}
		});
	}
	
	/**
	 * Returns null when the work item does not exist. Any exception inside the try, including a
	 * ServerException from the copy, reaches the caller wrapped in another ServerException.
	 */
	@Transactional
	@Override 
	public Attachment uploadWorkItemAttachment(int companyKey, int userKey, int projObjKey, int workItemObjKey,
			InputStream fileInputStream, FormDataBodyPart fileContent, FormDataContentDisposition fileMetaData) 
	throws ValidationException, ServerException {

		Optional<WorkItem> result = workItemDao.loadWorkItem(companyKey, workItemObjKey);
		if (result.isEmpty())
			return null;	//work item not found
		WorkItem workItem = result.get();
		User user = checkWorkItemPermission(companyKey, userKey, workItem, Operation.EDIT);

		Company company;
		try {
			company = companyIF.findCompany(companyKey);
			int attachmentObjKey = genKey.genKey("attachment_obj_key");
			String fsPath= Paths.get(companyIF.getCompanyAttachmentDir(company), 
							String.valueOf(attachmentObjKey)).toString();
			// The declared size is checked before writing, and the size on disk is checked again
			// below, because the bytes received can differ from the header.
			if (fileMetaData.getSize() > app.getMaxAttachmentSize())
				throw FileSizeLimitException.getInstance();

			try {
				// Files.copy fails if a file already exists at this path, so each attachment needs
				// a unique generated key.
				Files.copy(fileInputStream, Paths.get(fsPath));
				_cat.info("save uploaded file as "+fsPath);
			} catch (IOException e) {
				throw new ServerException(e);
			} 
			if (new File(fsPath).length() > app.getMaxAttachmentSize()) {
				Files.deleteIfExists(Paths.get(fsPath));
				throw FileSizeLimitException.getInstance();
			}
			// Re-reads the header file name as UTF-8: a UTF-8 "é" (bytes C3 A9) that arrived as
			// Latin-1 "Ã©" becomes "é" again.
			String fileName = new String(fileMetaData.getFileName().getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
			// The extension is everything after the last dot, upper-cased from the raw header
			// name: "report.pdf" gives "PDF", and a name without a dot gives the whole name, since
			// lastIndexOf returns -1 and -1+1 is 0. The on-disk length is cast to int.
			attachmentDao.createAttachment(companyKey, attachmentObjKey, workItemObjKey, 20, userKey,
											fileName, fileName, 
											(int)(new File(fsPath).length()),
											fileMetaData.getFileName().substring(fileMetaData.getFileName().lastIndexOf(".")+1).toUpperCase(), 
											fileContent.getMediaType().toString(), "", 2);
			modLogDao.createModLog(companyKey, workItem.getWorkItemObjKey(), userKey, LOG_ADD_ATTACHMENT);
			
			Attachment attachment = attachmentIF.getAttachment(attachmentObjKey);
			createAttachmentIndex(company, workItem, attachment, userKey);
			broadcastWorkItemAttachmentAfterCommit(user, workItem, "v9.websocket.update_attachment", attachment.getFileName());

			return attachment;
		} catch (Exception e) {
			throw new ServerException(e);
		}
	}
	
	//This function is for creating an attachment from url (reference only)
	@Transactional
	@Override
	public Attachment createWorkItemURLAttachment(int companyKey, int userKey, int projObjKey, int workItemObjKey, Attachment attachment) 
			throws ValidationException, ServerException {
		// Returns null when the work item does not exist. No file is written, so the record has
		// size 0, an empty file name and the URL as content. The caller's object is returned with
		// only its new key set.
		Optional<WorkItem> result = workItemDao.loadWorkItem(companyKey, workItemObjKey);
		if (result.isEmpty())
			return null;	//work item not found
		WorkItem workItem = result.get();
		User user = checkWorkItemPermission(companyKey, userKey, workItem, Operation.EDIT);

		try {
			int attachmentObjKey = genKey.genKey("attachment_obj_key");
			attachment.setAttachmentObjKey(attachmentObjKey);
			attachmentDao.createAttachment(companyKey, attachmentObjKey, workItemObjKey, 20, userKey,
					"", attachment.getAttachmentName(), 
					0L, "", "", attachment.getContentUrl(), 1);
			modLogDao.createModLog(companyKey, workItem.getWorkItemObjKey(), userKey, LOG_ADD_ATTACHMENT);
			Attachment newAttachment = attachmentIF.getAttachment(attachmentObjKey);
			Company company = companyIF.findCompany(companyKey);
			createAttachmentIndex(company, workItem, newAttachment, userKey);
			broadcastWorkItemAttachmentAfterCommit(user, workItem, "v9.websocket.update_attachment", attachment.getAttachmentName());

		} catch (Exception e) {
			throw new ServerException(e);
		}

		return attachment;
	}
	
	/**
	 * A work item that no longer exists makes this return silently. The file delete result is only
	 * logged, because URL attachments have no file. The database row and mod log entry are written
	 * either way.
	 */
	@Transactional
	@Override
	public void deleteWorkItemAttachment(int companyKey, int userKey, int projObjKey, int attachmentObjKey) throws ValidationException, ServerException {
		Attachment attachment = attachmentDao.loadAttachment(attachmentObjKey);
		Optional<WorkItem> result = workItemDao.loadWorkItem(companyKey, attachment.getParentObjKey());
		if (result.isEmpty())
			return;
		WorkItem workItem = result.get();
		User user = checkWorkItemPermission(companyKey, userKey, workItem, Operation.EDIT);
		try {
			Company company = companyIF.findCompany(companyKey);
			String fsPath= Paths.get(companyIF.getCompanyAttachmentDir(company), 
					String.valueOf(attachmentObjKey)).toString();
			File f = new File(fsPath);
			if (f.delete()) {
				_cat.info("Attachment delete on FileSystem");
			}
			attachmentDao.deleteAttachment(attachmentObjKey);
			modLogDao.createModLog(companyKey, attachment.getParentObjKey(), userKey, LOG_DELETE_ATTACHMENT);
			broadcastWorkItemAttachmentAfterCommit(user, workItem, "v9.websocket.delete_attachment", attachment.getAttachmentName());
		}
		catch (Exception e) {
			throw new ServerException(e);
		}
	}

	/**
	 * Loads the work items whose parent is the given task and fills in their attachments and owner
	 * names, costing two extra lookups per item.
	 */
	@Override
	public List<WorkItem> getWorkItemByTask(int companyKey, int userKey, int projObjKey, int taskObjKey) throws ValidationException, ServerException {
		checkIterationPermission(companyKey, userKey, projObjKey, Operation.VIEW);
		Company company = companyIF.findCompany(companyKey);
		List<WorkItem> workItems = workItemDao.loadWorkItemsByParent(companyKey, projObjKey, taskObjKey);
		for (WorkItem unit : workItems) {
			List<Attachment> attachments = attachmentDao.loadAttachments(unit.getWorkItemObjKey(), 20);
			unit.setAttachments(attachments);
			String ownerName = userIF.getUserNameByUserKey(company, unit.getOwnerObjKey());
			unit.setOwnerName(ownerName);
		}
		return workItems;
	}

	/**
	 * Plain lookup with no permission check.
	 */
	@Override
	public Optional<WorkItem> getWorkItem(int companyKey, int workItemObjKey) {
		return workItemDao.loadWorkItem(companyKey, workItemObjKey);
	}

	/**
	 * Checks the project first and then the item's own project; returns null when the item does
	 * not exist.
	 */
	@Override
	public WorkItem getSingleWorkItemByWorkItemObjKey(int companyKey, int userKey, int projObjKey, int taskObjKey, int workItemObjKey) 
			throws ValidationException, ServerException {
		checkIterationPermission(companyKey, userKey, projObjKey, Operation.VIEW);
		Optional<WorkItem> result = workItemDao.loadWorkItem(companyKey, workItemObjKey);
		if (result.isPresent()) {
			WorkItem workItem = result.get();
			checkWorkItemPermission(companyKey, userKey, workItem, Operation.VIEW);
			List<Attachment> attachments = attachmentDao.loadAttachments(workItem.getWorkItemObjKey(), 20);
			workItem.setAttachments(attachments);
			return workItem;
		}
		return null;
	}

	/**
	 * Needs VIEW on the given project and on the item's project; a missing item gives an empty
	 * list.
	 */
	@Override
	public List<Attachment> getWorkItemAttachmentsByWorkItemObjKey(int workItemObjKey, int companyKey, int userKey, int projObjKey)
			throws ValidationException, ServerException {
		checkIterationPermission(companyKey, userKey, projObjKey, Operation.VIEW);
		Optional<WorkItem> result = workItemDao.loadWorkItem(companyKey, workItemObjKey);
		if (result.isEmpty())
			return new ArrayList<Attachment>();	//work item doesn't exist
		checkWorkItemPermission(companyKey, userKey, result.get(), Operation.VIEW);
		return attachmentDao.loadAttachments(workItemObjKey, 20);
	}

	/**
	 * Builds the status, iteration and color-tag maps once rather than per item; Collectors.toMap
	 * throws IllegalStateException if two rows share a key. Here the hybrid flag comes from the
	 * project base, not from projectDao.
	 */
	@Override
	public List<WorkItem> getProjectWorkItemSummary(int companyKey, int userKey, int projObjKey, IterationSummaryRequest request)
			throws ValidationException, ServerException {
		checkIterationPermission(companyKey, userKey, projObjKey, Operation.VIEW);
		Company company = companyIF.findCompany(companyKey);
		User user = userIF.getUserByUserKey(company, userKey);
		Project project = projectIF.getProject(company, projObjKey);
		ProjectBase pb = project.getProjBase();
		UserProjRole role = projectIF.computeUserProjRole(pb, project.getProjTeam(), user);
		boolean hybrid = pb.getManagementType().equals("hybrid");

		Map<Integer, List<ColorTag>> workItemColorTags = colorTagDao.getProjectWorkItemColorTags(projObjKey);
		Map<Integer, Status> statusMap = statusDao.loadProjectStatus(companyKey, projObjKey).stream().collect(Collectors.toMap(Status::getStatusObjKey, Function.identity()));
		Map<Integer, List<ColorTag>> statusColorTags = colorTagDao.getColorTagsByObjKeys(statusMap.keySet());
		Map<Integer, Iteration> iterationMap = iterationDao.loadIteration(companyKey, projObjKey).stream().collect(Collectors.toMap(Iteration::getIterationObjKey, Function.identity()));
		List<WorkItem> workItems = workItemDao.loadWorkItemSummary(companyKey, projObjKey, request, hybrid);
		// Uses the same task-access rule as the board view in getIteration.
		if (pb.checkTaskAccess()) {
			List<WorkItem> filter = new ArrayList<>();
			for (WorkItem item: workItems) {
				TaskBase taskBase = taskIF.getTaskBase(companyKey, item.getParentObjKey());
				boolean isProjWorkItem = item.getProjObjKey() == item.getParentObjKey();
				if (isProjWorkItem || (taskBase != null && taskBase.inAccessList(user)) || role.canAdmin() || role.canManage()) {
					filter.add(item);
				}
			}
			workItems = filter;
		}
		// Items in the same status share one Status instance, and its first color tag is set again
		// for each of them. Iterations are loaded for this project key only, so an item whose
		// parent is not among them gets no iteration.
		for (WorkItem item : workItems) {
			item.setColorTags(workItemColorTags.get(item.getWorkItemObjKey()));
			Status s = statusMap.get(item.getStatusObjKey());
			if (s != null && statusColorTags.containsKey(s.getStatusObjKey())) {
				s.setColorTag(statusColorTags.get(s.getStatusObjKey()).get(0));
			}
			item.setStatus(s);
			if (iterationMap.containsKey(item.getParentObjKey())) {
				item.setIteration(iterationMap.get(item.getParentObjKey()));
			}
			List<Attachment> attachments = attachmentDao.loadAttachments(item.getWorkItemObjKey(), 20);
			item.setAttachments(attachments);
		}

		return workItems;
	}

	/**
	 * MOVE is always rejected by checkIterationPermission and is treated like any other non-VIEW
	 * operation in checkWorkItemPermission.
	 */
	private enum Operation {
		VIEW, 
		CREATE,
		EDIT,
		DELETE,
		MOVE
	}
}

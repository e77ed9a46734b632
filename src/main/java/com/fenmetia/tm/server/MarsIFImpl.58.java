/*
 * Spring service for the issue/action module that turns high-level requests into calls on the
 * MarsDao persistence layer. Each public method runs in a REQUIRED, REPEATABLE_READ transaction,
 * so it joins a caller's transaction or opens its own, and all of its DAO writes commit or roll
 * back together. Some methods read current records through lookups such as getIssue or
 * getActionStateDef and then write them back with changed fields. Archiving issues also resolves
 * the owning project through ProjectIF to start project triggers and writes change logs.
 */
package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.tm.data.Action;
import com.fenmetia.tm.data.ActionProcess;
import com.fenmetia.tm.data.ActionStateDef;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.IssueProcess;
import com.fenmetia.tm.data.LogUtil;
import com.fenmetia.tm.data.MarsModule;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.MarsDaoIF;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.dao.DataAccessException;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Isolation;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
@Configurable
public class MarsIFImpl 
							extends TimestampedObjectCacheManager<Integer, MarsModule> 
							implements MarsIF
{

	@Autowired
	ProjectIF projectIF;

	/**
	 * Every write in this class goes through this DAO; the methods add looping, flag values and
	 * copying on top of it.
	 */
	@Autowired
	private MarsDaoIF MarsDao;

	@Transactional(propagation=Propagation.REQUIRED, isolation=Isolation.REPEATABLE_READ)
	public void createNonDefaultActionProcesses(int issueTypeKey, List<Integer> processKeys)
	{
		// Each key gets its own row with the default flag "N"; a key listed twice is passed to the
		// DAO twice, and an empty list writes nothing.
		for (Integer pk : processKeys)
		{
			MarsDao.createActionProcess(issueTypeKey, pk, "N");	
		}
	}

	@Transactional(propagation=Propagation.REQUIRED, isolation=Isolation.REPEATABLE_READ)
	public void updateActionActualFinish(Action action, Timestamp actualFinish)
	{
		// A null action is a no-op rather than an error.
		if (action == null) return;
		// Every other field is copied unchanged from the action, so only actual finish and the
		// ninth argument, passed as an empty string, differ from the stored row.
		MarsDao.updateAction(action.getActionObjKey(), action.getSummary(), action.getDescription(), action.getActionStateKey(), action.getOwnerKey(), action.getPlanStart(), action.getPlanFinish(), actualFinish, "", action.getIsArchivedFlag());
	}

	@Transactional(propagation=Propagation.REQUIRED, isolation=Isolation.REPEATABLE_READ)
	public void resetDefaultActionProcesses(int issueTypeKey)
	{
		// Get all processes under this issue type
		List<ActionProcess> aplist = MarsDao.loadActionProcesses(issueTypeKey);
		
		// clear the default flag of all processes
		for (ActionProcess ap : aplist)
		{
			// Only the flag changes; the process rows stay linked to the issue type.
			MarsDao.updateActionProcess(issueTypeKey, ap.getProcessKey(), "N");	
		}
	}

	@Transactional(propagation=Propagation.REQUIRED, isolation=Isolation.REPEATABLE_READ)
	public void deleteActionStateDef(int stateKey)
	{
		// An unknown key returns early without writing anything.
		ActionStateDef state = getActionStateDef(stateKey);
		if (state == null) return;
		
		String name = state.getName();
		String description = state.getDescription();
		String finishFlag = state.getFinishFlag();
		String terminateFlag = state.getTerminateFlag();
		// the state is archived instead of removed
		String archiveFlag = "Y";
		
		// The current name, description and flags are written back, so the only change in the
		// stored state is the archive flag.
		updateActionStateDef(stateKey, name, description, finishFlag, terminateFlag, archiveFlag);
	}

	@Transactional(propagation=Propagation.REQUIRED, isolation=Isolation.REPEATABLE_READ)
	public void cloneIssueProcessesByProj(int cloneProjObjKey, int toProjObjKey)
	{
		List<IssueProcess> processList = getIssueProcesses(cloneProjObjKey);
		
		for (IssueProcess ipro : processList)
		{
			// The default-process and e-mail flags are copied as they are; a source project with
			// no processes leaves the target unchanged.
			MarsDao.createIssueProcess(
					toProjObjKey, 
					ipro.getIssueTypeKey(), 
					ipro.getProcessKey(), 
					ipro.getIsDefaultProcessFlag(), 
					ipro.getSendEmailNotifyFlag());
		}
	}

	@Transactional(propagation=Propagation.REQUIRED, isolation=Isolation.REPEATABLE_READ)
	public JSONObject setIssueArchivedFlag(final Company company, final User user, final CtuResourceBundle bundle,final List<String> issueKeyList, final Boolean isArchivedFlag, final ValidationException ve)
	{
		JSONObject responseData = new JSONObject();

		List<Issue> issueListToArchive = new ArrayList<Issue>();
		for(final String issueKey : issueKeyList)
		{
			try
			{
				// Only DataAccessException is caught, so a failed lookup is reported through ve
				// while the remaining keys are still processed.
				issueListToArchive.add(getIssue(Integer.parseInt(issueKey)));
			}
			catch(final DataAccessException dae)
			{
				ve.addMessage(dae.toString());
			}
		}
		// The caller gets an empty JSON object here, with the reason stored in ve.
		if(issueListToArchive.isEmpty())
		{
			ve.addMessage("None of item is valid");
			return responseData;
		}

		final String newValForArchivedFlag = isArchivedFlag ? "Y" : "N";

		Map<Integer, Boolean> issueArchivedMap = new HashMap<Integer, Boolean>();

		for(final Issue issue : issueListToArchive)
		{
			// The comparison ignores case, so a stored "y" counts as already archived when
			// archiving; such issues get no DAO call, no map entry and no log.
			if(issue.getIsArchivedFlag().equalsIgnoreCase(newValForArchivedFlag))
				continue;//no change.

			final int issueObjKey = issue.getObjKey();

			if(isArchivedFlag)
			{
				MarsDao.archiveIssue(issueObjKey);
				issueArchivedMap.put(issueObjKey, true);
				//run triggers
				Project proj = projectIF.getProject(company, issue.getRootObjKey());
				// The issue is loaded again after archiveIssue so the triggers see the archived
				// state; un-archiving starts no triggers.
				startProjectTriggers(company.getCompanyKey(), user, proj, getIssue(issueObjKey),null);
			}
			else
			{
				MarsDao.unarchiveIssue(issueObjKey);
				issueArchivedMap.put(issueObjKey, false);
			}

			StringBuilder log = new StringBuilder();
			// The old value comes from the issue loaded before the change, e.g. "N" to "Y" when
			// archiving.
			log = LogUtil.makeChangeLog(log, bundle.getString("wm.label.is_archived"), 
					issue.getIsArchivedFlag(), newValForArchivedFlag, bundle, true);

			if(log.length() > 0)
				createMarsModLogs(company.getCompanyKey(), user.getUserKey(), issueObjKey, log.toString());
		}

		// Example: keys "5" and "7", where issue 7 is already archived and archiving is requested,
		// give a map of {5: true}.
		responseData.put("issueArchivedMap", issueArchivedMap);
		return responseData;		
	}

	@Transactional(propagation=Propagation.REQUIRED, isolation=Isolation.REPEATABLE_READ)
	public void updateIssuePrintSetting(int companyKey, int issueTypeKey,
			String printSettingId, String PaperSize, String showAttachmentFlag,
			String showSignatureRecordFlag) {
		
		// Delegates to the DAO without validating the flag or size arguments.
		MarsDao.updateIssuePrintSettingByIssueTypeKey(companyKey, issueTypeKey,
				printSettingId, PaperSize, showAttachmentFlag, showSignatureRecordFlag);
		
	}

}

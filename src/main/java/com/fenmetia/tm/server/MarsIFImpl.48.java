/*
 * Spring service that writes Mars actions, issues, issue relations and per-project issue processes
 * through MarsDao, and caches MarsModule objects by Integer key through its parent class. Update
 * methods copy every current field of the passed object back to the DAO and replace only one
 * value. The relation methods share one order: change the relation rows, write one module log for
 * the source issue when something changed, then look up the company, issue and project and start
 * the issue's related triggers.
 */
package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.tm.data.Action;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.MarsModule;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.MarsDaoIF;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Configurable
public class MarsIFImpl extends TimestampedObjectCacheManager<Integer, MarsModule> implements MarsIF{
static final Logger LOGGER = LoggerFactory.getLogger(MarsIFImpl.class);
		
	@Autowired
	NotifierIF notifierIF;
	
	@Autowired
	private CompanyIF companyIF;
	//DAO
	@Autowired
	private MarsDaoIF MarsDao;   
    

/**
 * Updates the action, storing the given memo with it.
 */
@Override
@Transactional
public void updateActionMemo(Action act, String memo) {
	// Every other field is written back from act as it stands, so any unsaved edits on act are
	// stored together with the memo.
	MarsDao.updateAction(act.getActionObjKey(), act.getSummary(), act.getDescription(), act.getActionStateKey(), act.getOwnerKey(), act.getPlanStart(), act.getPlanFinish(), act.getActualFinish(), memo, act.getIsArchivedFlag());
}

@Transactional
@Override
public void updateIssueActualFinish(Issue iss, Timestamp actualFinish) {
	if (iss==null) return;
	// Only actualFinish differs from the issue's own values; all other columns are rewritten from
	// iss.
	MarsDao.updateIssue(iss.getIssueObjKey(), iss.getPriority(), iss.getSummary(), 
			iss.getOwnerKey(), iss.getManagerKey(), iss.getPlanStart(), iss.getPlanFinish(), actualFinish, 
			iss.getIssueTypeKey(), iss.getVisibility(), iss.getKnowledgeType(), iss.getProcessKey(), iss.getIssueStateKey(), 
			iss.getUdaValues(), iss.getDescription(), iss.getSolution(), "");		
}

@Override
@Transactional
public ArrayList addRelatedIssues(User user, int srcIssueObjKey,
		List<Integer> relationIds) {
	try {
	CtuResourceBundle rb = user.getResourceBundle();
	StringBuilder buf = new StringBuilder();
	int push = 0;
	
	// Returns an empty list before any DAO call, log or trigger when the source key is not
	// positive or no ids are given.
	if (srcIssueObjKey <= 0 || relationIds.size()<=0) return new ArrayList();
	
	// Starts as a copy of every requested id, and ids whose insert returns 0 are dropped. For
	// example, ids [5, 7] where 7 returns 0 give [5]. relationId is an Integer, so remove deletes
	// the value and not an index, and a duplicate id loses only its first copy.
	ArrayList newKeys = new ArrayList(relationIds);
	for (Integer relationId : relationIds) {
		push = MarsDao.createRelatedIssues(srcIssueObjKey, relationId,"");
		if (push==0){
			newKeys.remove(relationId);
		} 
		else {
			// Joins one line per created relation so that all of them go into a single log entry.
			if (buf.length() > 0) buf.append("\n");
			buf.append(String.format("%s %s: %s", rb.getString("log.add"), 
					rb.getString("wm.label.p_mars_related_issue"), getIssue(relationId.intValue()).getSummary()));
		}
	}
	if (buf.length() > 0)
	{
		createMarsModLogs(user.getCompanyKey(), user.getUserKey(), srcIssueObjKey, buf);
	}
	//related issues트리거 작동
	Company company= companyIF.findCompany(user.getCompanyKey());
	Issue issue = this.getIssue(srcIssueObjKey);
	Project proj = this.getProject(company, issue);
	startIssueRelatedTriggers(company.getCompanyKey(), user, proj, issue, null);
	return newKeys;
	} catch (Throwable t) {
		// rethrow checked exceptions unchanged, without declaring them
		throw rethrow$(t);
	}
}

@Override
@Transactional
public int deleteRelatedIssue(User user, int srcIssueObjKey,
		int relationId) {
	try {
	int pop = 0;
	CtuResourceBundle rb = user.getResourceBundle();
	// Reads the related issue before the delete, so its summary is still available for the log.
	Issue ius = getIssue(relationId);
	pop = MarsDao.deleteRelatedIssues(srcIssueObjKey, relationId);
	// Logs only when the DAO reports at least one deleted row, but the triggers below run either
	// way.
	if (pop > 0){
		String modLogObjKey = String.format("%s %s: %s", rb.getString("log.delete"), 
				rb.getString("wm.label.p_mars_related_issue"), ius.getSummary());
		createMarsModLogs(user.getCompanyKey(), user.getUserKey(), srcIssueObjKey, modLogObjKey);
	}
	
	//related issues 트리거 작동
	Company company= companyIF.findCompany(user.getCompanyKey());
	Issue issue = this.getIssue(srcIssueObjKey);
	Project proj = this.getProject(company, issue);
	startIssueRelatedTriggers(company.getCompanyKey(), user, proj, issue, null);
	return pop;
	} catch (Throwable t) {
		// rethrow checked exceptions unchanged, without declaring them
		throw rethrow$(t);
	}
}

@Override
@Transactional
public void updateIssueProcessByProjObjKey(int projObjKey, int issueTypeKey, List<String> processKeyList, String sendEmailNotifyFlag, int defaultProcessKey) {
	try {
	// Removes all existing processes for this project and issue type first, so the list replaces
	// them; an empty list leaves none.
	MarsDao.deleteIssueProcessByProjObjKey(projObjKey, issueTypeKey);
	for(String processKey: processKeyList){
		// A non-numeric key makes parseInt throw partway through the loop, after the delete has
		// already run.
		MarsDao.createIssueProcess(projObjKey, issueTypeKey, Integer.parseInt(processKey), "N", sendEmailNotifyFlag);
	}
	// Each process is created with "N" above, and the default is marked only after all of them
	// exist.
	setDefaultIssueProcess(projObjKey, issueTypeKey, defaultProcessKey, sendEmailNotifyFlag);
	} catch (Throwable t) {
		// rethrow checked exceptions unchanged, without declaring them
		throw rethrow$(t);
	}
}
}

package com.fenmetia.tm.server;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.DocVersionDef;
import com.fenmetia.tm.data.DocVersionRule;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.ProjectDaoIF;
import com.fenmetia.tm.data.dao.ToDoDaoIF;
import java.util.LinkedList;
import java.util.List;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Implementation of the TaskFlowIF interface
 */
@Service
public class TaskFlowIFImpl implements TaskFlowIF
{
	private static final String SEPERATOR = ",";

	private Logger logger = LoggerFactory.getLogger(getClass());

	@Autowired
	private ProjectDaoIF ProjectDao;

	@Autowired
	private ToDoDaoIF ToDoDao;

	@Autowired
	private DocIF docIF;

	@Autowired
	private DocVersionIF docVersionIF;

	@Autowired
	private ProjectIF projectIF;
	
	@Autowired
	private TopicIF topicIF;

	public void setOwnerByUDA(final Company comp, final Project proj, int topic_uda_set)
	{
		// The cast needs the injected topicIF to be a TopicIFImpl. Any Throwable, checked ones
		// included, is handed to rethrow$.
		try
		{
			((TopicIFImpl) topicIF).setOwnerByUDA(comp, proj, topic_uda_set);
		}
		catch (Throwable t)
		{
			throw rethrow$(t);
		}
	}

	/**
	 * Rebuilds the enabled task-flow set list for a project and stores it as a comma-separated
	 * string. Runs in the caller's transaction if there is one.
	 */
	@Transactional(propagation = Propagation.REQUIRED)
	public void enableUdaTaskFlow(final int companyKey, final ProjectBase pb, final int nUdaSet, final boolean isEnable)
	{
		StringBuilder strBuffer = new StringBuilder();
		String strUdaSets = "";
		boolean isDocFlowEnabled = false;
		
		List<Integer> udaLists = new LinkedList<Integer>();
		// Actual sets come before pseudo sets, and this order fixes the order of values in the
		// stored string.
		for (int actuaUda : AppConstants.ACTUAL_UDA_SET_ARRAY)
		{
			udaLists.add(actuaUda);
		}
		for (int pseudoUda : AppConstants.PSEUDO_UDA_SET_ARRAY)
		{
			udaLists.add(pseudoUda);
		}
		
		for (int uda : udaLists)
		{
			// Only the set named by nUdaSet takes the caller's flag; every other set keeps its
			// current state from pb. If the lists held 1, 2 and 5, pb had 1 and 5 enabled, and the
			// call was (nUdaSet=2, isEnable=true), the stored string would be "1,2,5". With
			// isEnable=false it would be "1,5".
			boolean isEnabledByInvoker = uda == nUdaSet && isEnable;
			boolean isEnabledOriginally = uda != nUdaSet && pb.isTaskFlowEnabled(uda);
			if ( isEnabledByInvoker || isEnabledOriginally )
			{
				// The separator goes only between entries. If nothing is enabled, an empty string
				// is stored, which clears every set. A value listed in both arrays would be
				// appended twice.
				strBuffer.append(strBuffer.length() > 0 ? SEPERATOR : "").append(uda);
				if (uda == 5)
				{
					isDocFlowEnabled = true; 
				}
			}			
		}

		strUdaSets = strBuffer.toString();
		ProjectDao.setTaskFlowForSpecifiedUdaSet(companyKey, pb.getProjObjKey(), strUdaSets);
		// The cached project is dropped after the write so later reads reload the new flags. The
		// pb passed in is not changed.
		projectIF.removeCachedProject(companyKey, pb.getProjObjKey());
	}
	
	/**
	 * Updates a file document's workflow state, process and security flag from the form, keeping
	 * its other fields.
	 */
	@Transactional(propagation = Propagation.REQUIRED)
	public void directUpdateProjFile(Project proj, User user, Company company, Doc oldDoc,
			FormSetting fs) {
		try
		{
    		ValidationException ve = new ValidationException();
    		// A null version counts as empty, and it is trimmed before it is compared with the
    		// form value.
    		String oldVersion = oldDoc.getCurrVersion()==null ? "" : oldDoc.getCurrVersion().trim() ;
    		String knowledges = fs.getValue("knowledges",oldDoc.getKnowledgeTypes());
    		int docVersionDefKey = 0;
    		DocVersionDef def = docIF.getDocVersionDef(proj, company, knowledges);
    		docVersionDefKey = def.getDocVersionDefKey();
    		DocVersionRule rule = docVersionIF.getDocVersionRule(company);
    		
    		String currVersion = fs.getValue("curr_version", oldVersion);
    		String prevVersion = oldDoc.getPrevVersion();
    		// When the form changes the version, the old version becomes the previous one. The
    		// check below can then replace it with the new version.
    		if (! oldVersion.equals(currVersion))
    		{
    			prevVersion = oldVersion;
    		}
    		if (docIF.isVersion1UpperThanVersion2(rule, docVersionDefKey, oldVersion,currVersion)){
    			prevVersion = currVersion;
    		}
    			

    		// check whether version is valid. 
    		if(! oldDoc.isUnfinished()) {
    			docIF.validCurrentVersion(def, company, fs, ve, currVersion, "curr_version",knowledges, user.getResourceBundle());
    		}
    		
    		// The form's process key overrides the document's, falling back to the stored one.
    		int processKey = fs.getInt("process_key", oldDoc.getProcessKey());
    		
			// The form value must be "instanceKey,stateKey", e.g. "12,3" gives instance 12 and
			// state 3. Any other number of parts keeps the document's old keys. If only the second
			// number fails to parse, the new instance key is kept with the old state key.
			String[] temp = fs.getValue("state_instance_key").split(",");
			int stateInstanceKey = oldDoc.getStateInstanceKey();
			int stateKey = oldDoc.getStateKey();
			if(temp.length==2)
			{
				try
				{
					stateInstanceKey = Integer.parseInt(temp[0]);
					stateKey = Integer.parseInt(temp[1]);
				}
				catch (Exception e)
				{
					logger.warn("state_instance_key not Correct", e);
				}
			}
			// A missing reply becomes an empty string, and whitespace is trimmed.
			String processReply = fs.getValue("process_reply", "").trim();
    		String doc_security_enabled_flag = fs.getValue("doc_security_enabled_flag", oldDoc.getDocSecurityEnabledFlag());
    		
    		// updateSimpleDoc 
    		// do not change folder in this case
    		docIF.updateSimpleDoc(user, company, proj, oldDoc, oldDoc.getIsArchivedFlag(), oldDoc.getFolderObjKey(), stateKey, 
    				processKey, stateInstanceKey, 0,
					oldDoc.getSize(), oldDoc.getToBeFilled(), oldDoc.getDocSummary(), oldDoc.getAppLongData(), oldDoc.getAppShortData(), 
					"", oldDoc.getKnowledgeTypes(), oldDoc.getIsRequiredFlag(),  oldDoc.getSerialNumber(), 
					oldDoc.getAccessList(), oldDoc.getUserGroupAccessList(), oldDoc.getSubTeamAccessList(), oldDoc.getOrgAccessList(), 
					oldDoc.getDocVersionDefKey(), oldDoc.getCurrVersion(), oldDoc.getPrevVersion(),
					oldDoc.getConfidentialityKey(), oldDoc.getSdaArray(), oldDoc.getUdaArray(), 
					true, oldDoc.getVerifiedAt(), "", processReply, doc_security_enabled_flag, oldDoc.getDocSecurityPolicyKey(), fs,
					oldDoc.getAuthor(), oldDoc.getNote(), oldDoc.getRestrictActualDate(),
					oldDoc.getPhotoDate(), oldDoc.getPhotoLocation());			
		} 
		catch (Throwable t)
		{
			throw rethrow$(t);
		}
	}	
	
	/**
	 * Same flow for a link document, except the version is always validated and the security flag
	 * is kept from oldDoc.
	 */
	@Transactional(propagation = Propagation.REQUIRED)
	public void directUpdateProjHref(Project proj, User user, Company company,
			Doc oldDoc, FormSetting fs) {
		try
		{
    		ValidationException ve = new ValidationException();
    		String oldVersion = oldDoc.getCurrVersion()==null ? "" : oldDoc.getCurrVersion().trim() ;
    		String knowledges = fs.getValue("knowledges",oldDoc.getKnowledgeTypes());
    		int docVersionDefKey = 0;
    		DocVersionDef def = docIF.getDocVersionDef(proj, company, knowledges);
    		docVersionDefKey = def.getDocVersionDefKey();
    		docVersionIF.getDocVersionRule(company);
    		
    		String currVersion = fs.getValue("curr_version", oldVersion);

    		// check whether version is valid. 
    		docIF.validCurrentVersion(def, company, fs, ve, currVersion, "curr_version",knowledges, user.getResourceBundle());
    		
    		int processKey = fs.getInt("process_key", oldDoc.getProcessKey());
    		
			String[] temp = fs.getValue("state_instance_key").split(",");
			int stateInstanceKey = oldDoc.getStateInstanceKey();
			int stateKey = oldDoc.getStateKey();
			if(temp.length==2)
			{
				try
				{
					stateInstanceKey = Integer.parseInt(temp[0]);
					stateKey = Integer.parseInt(temp[1]);
				}
				catch (Exception e)
				{
					logger.warn("state_instance_key not Correct", e);
				}
			}
			String processReply = fs.getValue("process_reply", "").trim();
    		
    		// Collected validation messages stop the update before anything is written.
    		if(ve.hasMessage())
    			throw ve;
    		
    		// updateSimpleDoc 
    		docIF.updateSimpleDoc(user, company, proj, oldDoc, oldDoc.getIsArchivedFlag(), oldDoc.getFolderObjKey(), stateKey, 
    				processKey, stateInstanceKey, 0,
					oldDoc.getSize(), oldDoc.getToBeFilled(), oldDoc.getDocSummary(), oldDoc.getAppLongData(), oldDoc.getAppShortData(), 
					"", oldDoc.getKnowledgeTypes(), oldDoc.getIsRequiredFlag(),  oldDoc.getSerialNumber(), 
					oldDoc.getAccessList(), oldDoc.getUserGroupAccessList(), oldDoc.getSubTeamAccessList(), oldDoc.getOrgAccessList(), 
					oldDoc.getDocVersionDefKey(), oldDoc.getCurrVersion(), oldDoc.getPrevVersion(),
					oldDoc.getConfidentialityKey(), oldDoc.getSdaArray(), oldDoc.getUdaArray(), 
					true, oldDoc.getVerifiedAt(), "", processReply, oldDoc.getDocSecurityEnabledFlag(), oldDoc.getDocSecurityPolicyKey(), fs,
					oldDoc.getAuthor(), oldDoc.getNote(), oldDoc.getRestrictActualDate(),
					oldDoc.getPhotoDate(), oldDoc.getPhotoLocation());			
		} 
		catch (Throwable t)
		{
			throw rethrow$(t);
		}

	}	
	
	/**
	 * Same flow as directUpdateProjHref, applied to notes.
	 */
	@Transactional(propagation = Propagation.REQUIRED)
	public void directUpdateProjNotes(Project proj, User user, Company company,
			Doc oldDoc, FormSetting fs) {
		try
		{
    		ValidationException ve = new ValidationException();
    		String oldVersion = oldDoc.getCurrVersion()==null ? "" : oldDoc.getCurrVersion().trim() ;
    		String knowledges = fs.getValue("knowledges",oldDoc.getKnowledgeTypes());
    		int docVersionDefKey = 0;
    		DocVersionDef def = docIF.getDocVersionDef(proj, company, knowledges);
    		docVersionDefKey = def.getDocVersionDefKey();
    		docVersionIF.getDocVersionRule(company);
    		
    		String currVersion = fs.getValue("curr_version", oldVersion);
    		// check whether version is valid. 
    		docIF.validCurrentVersion(def, company, fs, ve, currVersion, "curr_version",knowledges, user.getResourceBundle());
    		
    		int processKey = fs.getInt("process_key", oldDoc.getProcessKey());
    		
			String[] temp = fs.getValue("state_instance_key").split(",");
			int stateInstanceKey = oldDoc.getStateInstanceKey();
			int stateKey = oldDoc.getStateKey();
			if(temp.length==2)
			{
				try
				{
					stateInstanceKey = Integer.parseInt(temp[0]);
					stateKey = Integer.parseInt(temp[1]);
				}
				catch (Exception e)
				{
					logger.warn("state_instance_key not Correct", e);
				}
			}
			String processReply = fs.getValue("process_reply", "").trim();
    		
    		if(ve.hasMessage())
    			throw ve;

    		// updateSimpleDoc 
    		docIF.updateSimpleDoc(user, company, proj, oldDoc, oldDoc.getIsArchivedFlag(), oldDoc.getFolderObjKey(), stateKey, 
    				processKey, stateInstanceKey, 0,
					oldDoc.getSize(), oldDoc.getToBeFilled(), oldDoc.getDocSummary(), oldDoc.getAppLongData(), oldDoc.getAppShortData(), 
					"", oldDoc.getKnowledgeTypes(), oldDoc.getIsRequiredFlag(),  oldDoc.getSerialNumber(), 
					oldDoc.getAccessList(), oldDoc.getUserGroupAccessList(), oldDoc.getSubTeamAccessList(), oldDoc.getOrgAccessList(), 
					oldDoc.getDocVersionDefKey(), oldDoc.getCurrVersion(), oldDoc.getPrevVersion(),
					oldDoc.getConfidentialityKey(), oldDoc.getSdaArray(), oldDoc.getUdaArray(), 
					true, oldDoc.getVerifiedAt(), "", processReply, oldDoc.getDocSecurityEnabledFlag(), oldDoc.getDocSecurityPolicyKey(), fs,
					oldDoc.getAuthor(), oldDoc.getNote(), oldDoc.getRestrictActualDate(),
					oldDoc.getPhotoDate(), oldDoc.getPhotoLocation());			
		} 
		catch (Throwable t)
		{
			throw rethrow$(t);
		}	
	}

	/**
	 * Same flow for a co-document. The access list is filtered first and no version validation is
	 * done.
	 */
	@Transactional(propagation = Propagation.REQUIRED)
	public void directUpdateProjCodoc(Project proj, User user, Company company, String appShortData,
			Doc oldDoc, FormSetting fs) {
		try
		{
    		ValidationException ve = new ValidationException();
    		// The access list in the form settings is filtered before those settings are read and
    		// passed to updateSimpleDoc.
    		topicIF.filterAccessList(fs, proj);
    		String oldVersion = oldDoc.getCurrVersion()==null ? "" : oldDoc.getCurrVersion().trim() ;
    		String knowledges = fs.getValue("knowledges",oldDoc.getKnowledgeTypes());
    		int docVersionDefKey = 0;
    		DocVersionDef def = docIF.getDocVersionDef(proj, company, knowledges);
    		docVersionDefKey = def.getDocVersionDefKey();
    		docVersionIF.getDocVersionRule(company);

    		fs.getValue("curr_version", oldVersion);
    		
    		int processKey = fs.getInt("process_key", oldDoc.getProcessKey());
    		
			String[] temp = fs.getValue("state_instance_key").split(",");
			int stateInstanceKey = oldDoc.getStateInstanceKey();
			int stateKey = oldDoc.getStateKey();
			if(temp.length==2)
			{
				try
				{
					stateInstanceKey = Integer.parseInt(temp[0]);
					stateKey = Integer.parseInt(temp[1]);
				}
				catch (Exception e)
				{
					logger.warn("state_instance_key not Correct", e);
				}
			}
			String processReply = fs.getValue("process_reply", "").trim();
    		
    		if(ve.hasMessage())
    			throw ve;

    		// updateSimpleDoc 
    		docIF.updateSimpleDoc(user, company, proj, oldDoc, oldDoc.getIsArchivedFlag(), oldDoc.getFolderObjKey(), stateKey, 
    				processKey, stateInstanceKey, 0,
					oldDoc.getSize(), oldDoc.getToBeFilled(), oldDoc.getDocSummary(), oldDoc.getAppLongData(), oldDoc.getAppShortData(), 
					"", oldDoc.getKnowledgeTypes(), oldDoc.getIsRequiredFlag(),  oldDoc.getSerialNumber(), 
					oldDoc.getAccessList(), oldDoc.getUserGroupAccessList(), oldDoc.getSubTeamAccessList(), oldDoc.getOrgAccessList(), 
					oldDoc.getDocVersionDefKey(), oldDoc.getCurrVersion(), oldDoc.getPrevVersion(),
					oldDoc.getConfidentialityKey(), oldDoc.getSdaArray(), oldDoc.getUdaArray(), 
					true, oldDoc.getVerifiedAt(), "", processReply, oldDoc.getDocSecurityEnabledFlag(), oldDoc.getDocSecurityPolicyKey(), fs,
					oldDoc.getAuthor(), oldDoc.getNote(), oldDoc.getRestrictActualDate(),
					oldDoc.getPhotoDate(), oldDoc.getPhotoLocation());			
		} 
		catch (Throwable t)
		{
			throw rethrow$(t);
		}	
	}	
}

/*
 * Rebuilds a template's task dependencies, documents and iteration statuses as new database rows
 * by reading child elements of an XML DOM. Each method walks elements by tag name and reads field
 * text through getElementValue. Old template keys are translated to new keys through maps built by
 * the caller, and rows are written through the injected DAOs and DocIF. processDocs relies on the
 * topic, task and folder key maps already holding every parent, because it drops any document
 * whose parent cannot be resolved.
 */
package com.fenmetia.tm.server;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.data.ColorTag;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.Status;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.ColorTagDaoIF;
import com.fenmetia.tm.data.dao.DocDaoIF;
import com.fenmetia.tm.data.dao.FolderDaoIF;
import com.fenmetia.tm.data.dao.ObjectDaoIF;
import com.fenmetia.tm.data.dao.StatusDaoIF;
import com.fenmetia.tm.data.dao.TaskDaoIF;
import com.fenmetia.tm.db.GenKey;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

@Service
public class ProjTemplateIFImpl implements ProjTemplateIF {
	private static final Logger log = TMLogger.getLogger(ProjTemplateIFImpl.class);
	
	/**
	 * The only fields are the logger and these Spring-injected collaborators, so the class keeps
	 * no per-call state between imports.
	 */
	@Autowired private ObjectDaoIF ObjectDao;
	@Autowired private TaskDaoIF TaskDao;
	@Autowired private DocDaoIF DocDao;
	@Autowired
	GenKey genKey;
	@Autowired private DocIF docIF; 
	@Autowired private FolderDaoIF folderDao;
	@Autowired private StatusDaoIF statusDao;
	@Autowired private ColorTagDaoIF colorTagDao;
	
	/**
	 * Creates one dependency row per task_dependency element, translating both endpoints through
	 * parentObjKeysOfTaskType; a null element creates nothing.
	 */
	@Transactional
	private void processTaskDependencies(Element taskDependencies, Map parentObjKeysOfTaskType){
		if (taskDependencies == null) return;
		// The ints are boxed into the set, so the later contains(constraintType) autoboxes the
		// same way and membership matches by value.
		Set relConstraintTypeSet = new HashSet();
		int[] RELATION_TYPE_ARRAY = AppConstants.RELATION_TYPE_ARRAY;
		for(int t : RELATION_TYPE_ARRAY){
			relConstraintTypeSet.add(t);
		}
		NodeList taskDependencyList = taskDependencies.getElementsByTagName("task_dependency");
		for (int i = 0; i < taskDependencyList.getLength(); i++) {
			Element taskDependency = (Element) taskDependencyList.item(i);
			String oldTaskObjKey = getElementValue(taskDependency, "task_obj_key");
			// A result of 0 means the old key has no new counterpart, and the dependency is
			// skipped rather than written with a dangling endpoint.
			int taskObjKey = computeNewTaskObjKey(oldTaskObjKey, parentObjKeysOfTaskType);
			if (taskObjKey == 0)
				continue;
			String oldDependantObjKey = getElementValue(taskDependency, "dependant_obj_key");
			int dependantObjKey = computeNewTaskObjKey(oldDependantObjKey, parentObjKeysOfTaskType);
			if(dependantObjKey == 0) 
				continue;
			int constraintType = getElementAsInt(taskDependency, "constraint_type");
			// A constraint type outside RELATION_TYPE_ARRAY is stored as 0 instead of rejecting
			// the row.
			if(!relConstraintTypeSet.contains(constraintType)){
				constraintType = 0; 
			}
			int lag = getElementAsInt(taskDependency, "lag");
			TaskDao.createTaskDependency(taskObjKey, dependantObjKey, constraintType, lag);			
		}
	}
	
	/**
	 * Creates document templates under their translated parents, splits documents whose HTML names
	 * sub-documents into co-doc rows, and applies declared processes.
	 */
	@Transactional
	private void processDocs(Company comp, User user, ProjectBase pb, Map processKeyM2ProjProcess
			, Element docs, Map parentObjKeysOfTopicType, Map parentObjKeysOfTaskType, Map parentObjKeysOfFolderType) {
		try {
			ValidationException ve= new ValidationException();
			if (docs == null) return;
			NodeList docList = docs.getElementsByTagName("doc");
			int recordNo = 0;

			// When this is false, policy_obj_key is not read and every document gets policy 0.
			boolean policyExist = checkPolicyExist(docs, comp);

			Map newDocObjKeyMap = new HashMap();
			// put all old doc key and new key pairs into map
			for (int i = 0; i < docList.getLength(); i++) {
				Element doc = (Element) docList.item(i);
				String doc_obj_key_old = getElementValue(doc, "doc_key");
				newDocObjKeyMap.put(doc_obj_key_old, docIF.genDocObjKey());
			}
			boolean isProjLevelHasDoc = false;
			
			for (int i = 0; i < docList.getLength(); i++) {
				
				if(log.isDebugEnabled()) log.debug("begin to process task no." + (i+1) + "/" + docList.getLength());
				Element doc = (Element) docList.item(i);
				Element docUdas = (Element)doc.getElementsByTagName("docUdas").item(0);
				List udas = getDocUdas(docUdas);
				String doc_obj_key_old = getElementValue(doc, "doc_key");
				String parentObjKeyString = getElementValue(doc, "parent_obj_key");
				String serialNumber = getElementValue(doc, "serial_number");
				String doc_summary = getElementValue(doc, "doc_summary");
				String folder_obj_key_old = getElementValue(doc, "folder_obj_key");
				
				String app_long_data = getElementValue(doc, "app_long_data"); 
				String is_required_flag_old = getElementValue(doc, "is_required_flag");
				String externalWorkflowProcessID = getElementValue(doc, "external_workflow_process_id"); 
				String docSecurityEnabledFlag = getElementValue(doc, "doc_security_enabled_flag"); 
				int confidentialityKey = parseInt(getElementValue(doc, "confidentiality_key"));		
				int policyObjKey = policyExist ? parseInt(getElementValue(doc, "policy_obj_key")) : 0;

				String authorText = getElementValue(doc, "author");
				// A missing or empty author becomes 0 rather than a parse failure.
				int author = (authorText == null || authorText.length() == 0) ? 0 : parseInt(authorText);            	
				
				String note = getElementValue(doc, "note");            	
				String restrictActualDate = getElementValue(doc, "restrict_actual_date");		
				String accessList = "*", userGroupAccessList = "*", subteamAccessList="*", orgAccessList="*";
				String appShortData="";
				int toBeFilled = getElementAsInt(doc, "to_be_filled");
				int docType = getElementAsInt(doc, "doc_type");
				Integer docObjKey = (Integer) newDocObjKeyMap.get(doc_obj_key_old);
				if (docObjKey == null) continue;
				Integer folderObjKey = (Integer) newDocObjKeyMap.get(folder_obj_key_old);
				String isReqFlag = "";
				// An explicit flag wins; otherwise doc type 2 defaults to "Y" and every other type
				// to an empty flag.
				if(is_required_flag_old.trim().length() > 0){
					isReqFlag = is_required_flag_old;
				}else if(docType == 2){
					isReqFlag = "Y";
				}
				// The parent is looked up across the topic, task and folder maps; 0 means no match
				// and the document is skipped.
				int parentObjKey = computeParentObjKey(parentObjKeysOfTopicType, parentObjKeysOfTaskType, parentObjKeysOfFolderType, parentObjKeyString);
				if (parentObjKey == 0) continue;
				// Remembers whether any document sits directly on the project, so the has-doc flag
				// is set once after the loop.
				if(!isProjLevelHasDoc && parentObjKey == pb.getProjObjKey()){
					isProjLevelHasDoc = true;
				}

				// Types 2 and 3 are created as-is and consume exactly one record number.
				if(docType == 2 || docType == 3){
					docIF.createDocTemplate(user, comp, docObjKey, pb.getProjObjKey(), parentObjKey, folderObjKey != null ? folderObjKey : 0,"",docType, recordNo, toBeFilled,
							doc_summary,app_long_data, appShortData, isReqFlag, serialNumber, accessList, userGroupAccessList, subteamAccessList, orgAccessList,
							udas, externalWorkflowProcessID, docSecurityEnabledFlag, confidentialityKey,policyObjKey,author,note,restrictActualDate);
					recordNo++;
				}else{
					List subDocNameList = new ArrayList();
					// parserHtml fills subDocNameList from app_long_data; each name found becomes
					// a separate type 6 co-doc.
					docIF.parserHtml(app_long_data, ve, null, subDocNameList);

					StringBuilder appShortDataTemp = new StringBuilder();
					if(subDocNameList.size() > 0){
						// co-doc type
						int codocType = 6;
						for(Object subCodocSummaryO: subDocNameList){
							recordNo ++;
							String subCodocSummary = (String)subCodocSummaryO;
							int codocKey = docIF.genDocObjKey();
							// Each co-doc stores the main document's new key as its short data, is
							// marked to be filled, and gets confidentiality and policy 0.
							docIF.createDocTemplate(user, comp, codocKey, pb.getProjObjKey(), parentObjKey, folderObjKey != null ? folderObjKey : 0,"",codocType, recordNo, 1,
									subCodocSummary,"", Integer.toString(docObjKey), isReqFlag, serialNumber, accessList, userGroupAccessList, subteamAccessList, orgAccessList,
									udas, externalWorkflowProcessID, docSecurityEnabledFlag, 0,0,author,note,restrictActualDate);
							// The main document's short data becomes the co-doc keys joined with
							// commas, including a trailing one, e.g. "101,102,".
							appShortDataTemp.append(codocKey).append(",");
						}
						recordNo ++;
						appShortData = appShortDataTemp.toString();
					}
					docIF.createDocTemplate(user, comp, docObjKey, pb.getProjObjKey(), parentObjKey, folderObjKey != null ? folderObjKey : 0,"",docType, recordNo, toBeFilled,
							doc_summary,app_long_data, appShortData, isReqFlag, serialNumber, accessList, userGroupAccessList, subteamAccessList, orgAccessList,
							udas, externalWorkflowProcessID, docSecurityEnabledFlag, confidentialityKey,policyObjKey,author,note,restrictActualDate);
					recordNo ++;
				}
				
				String processKeyStr = getElementValue(doc,"process_key").trim();
				// An empty process_key becomes -999, so no process is applied; non-numeric text
				// throws and reaches the Throwable handler below.
				int processKey = processKeyStr.equals("") ? -999 : Integer.parseInt(processKeyStr);
				boolean hasAppliedProcess = processKey > 0;
				boolean isDeclaredOnProjProcess = processKeyM2ProjProcess.containsKey(processKey);
				// A process is adopted only when its key is positive and the caller's map declares
				// it for this project.
				if(hasAppliedProcess && isDeclaredOnProjProcess){
					DocDao.adoptProcess(pb.getProjObjKey(), docObjKey, processKey, 0, 0, 0);
				}
				if(log.isDebugEnabled()) log.debug("task no." + (i+1) + "/" + docList.getLength() + " created");
			}
			if(isProjLevelHasDoc){
				docIF.updateHasDocFlag(comp.getCompanyKey(), pb.getProjObjKey(), 1, true);
			}
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}
	
	/**
	 * Creates a project-level status row, plus an optional colour tag, for each status element;
	 * the element itself is dereferenced without a null check.
	 */
	@Transactional
	private void processIterationStatus(Company company, User user, int projObjKey, Element iterationStatus) {
		NodeList statusList = iterationStatus.getElementsByTagName("status");
		for (int i = 0; i < statusList.getLength(); i++) {
			Element status = (Element) statusList.item(i);
			Status s = new Status();
			// The fresh key also becomes the colour tag's key, tying the two rows together.
			s.setStatusObjKey(genKey.genKey("obj_key"));
			s.setCompanyKey(company.getCompanyKey());
			s.setProjObjKey(projObjKey);
			s.setParentObjKey(projObjKey);
			try{
				// An unparsable or missing priority is logged and left unset; the status is still
				// created.
				s.setPriority(Double.parseDouble(getElementValue(status, "priority")));
			}catch(Exception e){
				log.error("fail to parse status priority", e);
			}
			Timestamp now = new Timestamp(new Date().getTime());
			s.setCreatedAt(now);
			s.setCreatedBy(user.getUserKey());		
			// parseBoolean returns true only for "true" in any case, so null or other text yields
			// false.
			s.setArchived(Boolean.parseBoolean(getElementValue(status, "archived")));
			s.setStatusName(getElementValue(status,"status_name"));
			s.setCompleted(Boolean.parseBoolean(getElementValue(status, "completed")));
			statusDao.createStatus(s);
			// add to color_tag
			String backgroundColor = getElementValue(status,"color_tag").trim();
			// A blank colour after trimming means no colour tag row is written for this status.
			if(backgroundColor.length() > 0){
				ColorTag colorTag = new ColorTag();
				colorTag.setObjKey(s.getStatusObjKey());
				colorTag.setBackgroundColor(backgroundColor);
				colorTagDao.createColorTag(colorTag);
			}
			log.info("create status: " + s.getStatusObjKey());
		}
	}
}

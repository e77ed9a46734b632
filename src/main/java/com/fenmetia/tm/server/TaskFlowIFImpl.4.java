/*
 * Service logic for project workflows. It filters a user's to-do list by type, project, owner and
 * deadline, rebuilds a project's process from the company's one, and imports scores, files and
 * links posted from a form. It also relabels virtual subteam groups, hands objects to an external
 * workflow, and applies an approval state to a document, topic or task. The three state-applying
 * methods follow one order: load the object, build an XML change description, update its state (a
 * null state means obsolete with key -1), then merge the object and write one history row inside
 * the method's transaction. Caught state-update failures pass through stateUpdateFailure, so a
 * ServerException keeps its checked type.
 */
package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.spring.transRetry.TransRetry;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.DocDelivery;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.IssueType;
import com.fenmetia.tm.data.ProcessBase;
import com.fenmetia.tm.data.ProjSubTeamMember;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.StateDef;
import com.fenmetia.tm.data.ToDo;
import com.fenmetia.tm.data.User;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Registered as a Spring bean; per-call data lives in arguments and locals, not in fields.
 */
@Service
public class TaskFlowIFImpl implements TaskFlowIF {

	/**
	 * Starts processes in the external workflow engine; used only by startExternalWorkflowProcess.
	 */
	@Autowired
	private ExternalWorkflowIF externalWorkflowIF;

	/**
	 * Source of issues, issue types, documents and the latest document history; used by filterToDo
	 * and executeDocCensoringState.
	 */
	@Autowired
	private MarsIF marsIF;

	/**
	 * Looks up a document delivery by key when an issue originates from one; used only in
	 * filterToDo.
	 */
	@Autowired
	private DocDeliveryIF docDeliveryIF;

    /**
     * Returns a new list holding, in input order, the to-dos that pass every condition; the input
     * list is not modified. A to-do must pass the type condition, then each non-blank text
     * condition and the deadline condition, and the loop moves on as soon as one fails.
     * projNameCond and ownerCond must be non-null because they are trimmed unconditionally.
     */
    @Override
    public List<ToDo> filterToDo(List<ToDo> inputToDoList, Map<Integer, String> toDoKeyM2ObjOwnerDispName, Map<Integer, DocDelivery> docDeliveries, Map<Integer, Doc> docs, int toDoTypeCond,
            String projNameCond, String ownerCond, Timestamp deadlineCond, int companyKey) {
        List<ToDo> output = new ArrayList<>();
        int processSubstitutionKey = marsIF.findProcessSubstitutionIssueType(companyKey).map(IssueType::getIssueTypeKey).orElse(0);
        for (ToDo todo : inputToDoList) {
            boolean matches = true;
            // Condition 1 accepts the six listed to-do types, plus type 18 when its issue has
            // originator type 3.
            if (toDoTypeCond == 1) {
                matches = todo.getToDoType() == 1 || todo.getToDoType() == 12
                        || todo.getToDoType() == 13 || todo.getToDoType() == 14
                        || todo.getToDoType() == 16 || todo.getToDoType() == 17;
                // Only type-18 to-dos cost an issue lookup here; other unmatched types are
                // rejected without one.
                if (!matches && todo.getToDoType() == 18) {
                    Issue issue = marsIF.getIssue(todo.getObjKey());
                    if (3 == issue.getOriginatorType()) {
                        matches = true;
                    }
                }
            } else if (toDoTypeCond == 27 || toDoTypeCond == 28) {
                // Conditions 27 and 28 accept only type-18 to-dos, split by delivery type: 27
                // wants "I", 28 wants "O". A to-do that finds a delivery in neither lookup below
                // stays rejected.
                matches = false;
                if (todo.getToDoType() == 18) {
                    String type = toDoTypeCond == 27 ? "I" : "O";
                    Issue issue = marsIF.getIssue(todo.getObjKey());
                    // With originator type 24 the delivery is fetched by the issue's originator
                    // key; otherwise the caller's map, keyed by process instance key, is used when
                    // it has an entry.
                    if (24 == issue.getOriginatorType()) {
                        matches = type.equals(docDeliveryIF.getDocDeliveryByDocDeliveryKey(companyKey, issue.getOriginatorKey()).getType());
                    } else if (docDeliveries.containsKey(todo.getProcessInstanceKey())) {
                        matches = type.equals(docDeliveries.get(todo.getProcessInstanceKey()).getType());
                    }
                }
            } else if (toDoTypeCond == 5) {
                // docs is keyed by process instance key; a null doc means the to-do's process is
                // not among the given documents.
                Doc doc = docs.get(todo.getProcessInstanceKey());
                // Type 26 is always excluded; other to-dos pass if their type is 5 or a doc was
                // found. Example: type 9 with a doc in the map passes, type 9 without one fails.
                matches &= todo.getToDoType() != 26 && (todo.getToDoType() == 5 || doc != null);
                if (todo.getToDoType() == 18) {
                    // Using |= lets a type-18 to-do whose issue has originator type 6 pass even
                    // when no doc was found.
                    matches |= marsIF.getIssue(todo.getObjKey()).getOriginatorType() == 6;
                }
            } else if (toDoTypeCond == 18) {
                // Condition 18 keeps issue to-dos except those whose issue has the
                // process-substitution type. With no such type the key is 0, so only issues with
                // type key 0 are dropped.
                matches = todo.getToDoType() == 18;
                if (matches) {
                    Issue issue = marsIF.getIssue(todo.getObjKey());
                    matches = issue.getIssueTypeKey() != processSubstitutionKey;
                }
            } else {
                // Any other condition is an exact match on the to-do type; matches starts true
                // here, so this is a plain equality.
                matches &= todo.getToDoType() == toDoTypeCond;
            }
            if (!matches) {
                continue;
            }
            // Case-insensitive substring match after trimming both sides; a blank condition
            // disables this filter. Example: condition " Alpha" matches the project name "Project
            // ALPHA-2".
            if (!projNameCond.trim().equals("")) {
                matches &= todo.getProjName().trim().toLowerCase().indexOf(projNameCond.trim().toLowerCase()) != -1;
            }
            if (!matches) {
                continue;
            }
            if (!ownerCond.trim().equals("")) {
                // Owner names come from the caller's map keyed by to-do key; a to-do with no entry
                // is rejected whenever an owner condition is given.
                String ownerDispName = toDoKeyM2ObjOwnerDispName.get(todo.getToDoKey());
                if (ownerDispName != null) {
                    matches &= ownerDispName.trim().toLowerCase().indexOf(ownerCond.trim().toLowerCase()) != -1;
                } else {
                    matches &= false;
                }
            }
            if (!matches) {
                continue;
            }
            // A to-do passes when its deadline is not after the condition, so an equal timestamp
            // passes; a to-do with no deadline is rejected while a deadline condition is set.
            if (deadlineCond != null) {
                Timestamp todoDeadLine = todo.getDeadline();
                if (todoDeadLine != null) {
                    matches &= !todoDeadLine.after(deadlineCond);
                } else {
                    matches &= false;
                }
            }
            if (matches) {
                output.add(todo);
            }
        }
        return output;
    }

	/**
	 * Replaces the project's process with a copy of the company's process for the given nUdaSet,
	 * deleting the project's existing process before copying. Both calls share one transaction, so
	 * under Spring's default rules an unchecked exception from the copy also undoes the delete.
	 */
	@Override
	@Transactional
	@TransRetry
	public void enableUdaTaskFlow(int companyKey, ProjectBase pb, int nUdaSet,	boolean isEnable) {
		projectQueryIF.deleteProcess(pb.getProjObjKey());
		processIF.copyCompProcessToProj(companyKey, pb.getProjObjKey(),	nUdaSet, Boolean.valueOf(isEnable));
	}

    /**
     * Imports the posted scores, then the posted files, then the posted links into the project.
     * rollbackFor Throwable makes the checked ValidationException and ServerException roll back
     * the whole import too, not only unchecked exceptions.
     */
    @Override
    @Transactional(rollbackFor = { Throwable.class })
    @TransRetry
    public void directUpdateProjFile(Project proj, User user, Company company, Doc oldDoc, FormSetting fs) throws ValidationException, ServerException {
        String[] scores = fs.getValues(FormFactory.FORM_SCORE);
        for (String score : scores) {
            // Each score value must parse as an integer; a non-numeric value throws
            // NumberFormatException and, under the rollback rule above, undoes everything imported
            // so far.
            int num = Integer.parseInt(score);
            Score obj = new Score();
            obj.setScoreKey(num);
            obj.setProjectKey(proj.getProjObjKey());
            obj.setObjectType(FormFactory.FORM_TYPE_PROJECT);
            doImportScore(company, oldDoc.getCompanyKey(), proj.getProjObjKey(), obj, user);
        }
        // fileKey carries the key returned by each doImportFile call into the next one, starting
        // from 0 for the first file.
        int fileKey = 0;
        String locCode = null;
        String file, content;
        String[] files = fs.getValues(FormFactory.FORM_FILE);
        String[] devNotes = fs.getValues(FormFactory.FORM_FILE_DEVNOTE);
        // Entries have the form name|content and are split at the first pipe.
        for (int i = 0; i < files.length; i++) {
            file = files[i];
            int sep = file.indexOf("|");
            content = file.substring(sep + 1);
            if (sep != -1) {
                file = file.substring(0, sep);
            }
            // Entries with blank content or a blank name are skipped and do not advance the key
            // chain.
            if (content.trim().length() == 0) {
                continue;
            }
            if (file.trim().length() == 0) {
                continue;
            } else {
                file = file.trim();
            }
            // Index i counts skipped entries too, so note i stays with posted entry i; when fewer
            // notes than files were posted, the trailing files get null.
            String devNote = devNotes.length > i ? devNotes[i] : null;
            fileKey = doImportFile(company, oldDoc.getCompanyKey(), proj.getProjObjKey(), fileKey, file, content, Doc.FILE_TYPE_FILE, user, 1, devNote);
        }
        // Links use the same name|location form but require the pipe; an entry without one is
        // skipped.
        files = fs.getValues(FormFactory.FORM_FILE_LINK);
        int linkKey = 0;
        for (String file2 : files) {
            int sep = file2.indexOf("|");
            if (sep != -1) {
                locCode = file2.substring(sep + 1);
                file2 = file2.substring(0, sep);
            } else {
                continue;
            }
            if (locCode.trim().length() == 0) {
                continue;
            }
            if (file2.trim().length() == 0) {
                continue;
            } else {
                file2 = file2.trim();
            }
            // Link keys are counted here rather than taken from doImportFile: the first kept link
            // gets 1, the next 2, and skipped entries do not advance the counter.
            linkKey = linkKey + 1;
            // replaceAll treats its first argument as a regular expression, so both attachment ids
            // are matched as patterns; the full id is rewritten before the short one.
            locCode = locCode.replaceAll(WfUtil.DOC_FILE_FULL_ATTACHED_ID, SessionManager.DOCMUF_ATTACHED_ID);
            locCode = locCode.replaceAll(WfUtil.DOC_FILE_ATTACHED_ID, SessionManager.DOCMUF_ATTACHED_ID);
            doImportFile(company, oldDoc.getCompanyKey(), proj.getProjObjKey(), linkKey, file2, locCode, Doc.FILE_TYPE_LINK, user, 1, null);
        }
    }

    @Override
    @Transactional
    @TransRetry
    public void directUpdateProjHref(Project proj, User user, Company company, Doc oldDoc, FormSetting fs) throws ValidationException, ServerException {
        String[] scores = fs.getValues(FormFactory.FORM_SCORE);
        for (String score : scores) {
            int num = Integer.parseInt(score);
            Score obj = new Score();
            obj.setScoreKey(num);
            obj.setProjectKey(proj.getProjObjKey());
            obj.setObjectType(FormFactory.FORM_TYPE_PROJECT);
            doImportScore(company, oldDoc.getCompanyKey(), proj.getProjObjKey(), obj, user);
        }
        int fileKey = 0;
        String file = null, content;
        String[] files = fs.getValues(FormFactory.FORM_HREF);
        String[] devNotes = fs.getValues(FormFactory.FORM_FILE_DEVNOTE);
        for (int i = 0; i < files.length; ++i) {
            file = files[i];
            content = null;
            int sep = file.indexOf("|");
            if (sep != -1) {
                content = file.substring(sep + 1);
                file = file.substring(0, sep);
            } else {
                continue;
            }
            if (content.trim().length() == 0) {
                continue;
            }
            if (file.trim().length() == 0) {
                continue;
            } else {
                file = file.trim();
            }
            // Dev notes are matched to hyperlinks by position among all posted entries, skipped
            // ones included.
            String devNote = devNotes.length > i ? devNotes[i] : null;
            fileKey = doImportFile(company, oldDoc.getCompanyKey(), proj.getProjObjKey(), fileKey, file, content, Doc.FILE_TYPE_HREF, user, 1, devNote);
        }
    }

    /**
     * Imports posted files and then posted hyperlinks, with no score import. One fileKey chain
     * runs through both loops, so the first hyperlink is imported with the key returned for the
     * last file.
     */
    @Override
    @Transactional
    @TransRetry
    public void directUpdateProjNotes(Project proj, User user, Company company, Doc oldDoc, FormSetting fs) throws ValidationException, ServerException {
        int fileKey = 0;
        String[] files = fs.getValues(FormFactory.FORM_FILE);
        String[] devNotes = fs.getValues(FormFactory.FORM_FILE_DEVNOTE);
        String file, content;
        for (int i = 0; i < files.length; i++) {
            file = files[i];
            content = null;
            int sep = file.indexOf("|");
            if (sep != -1) {
                content = file.substring(sep + 1);
                file = file.substring(0, sep);
            } else {
                continue;
            }
            if (content.trim().length() == 0) {
                continue;
            }
            if (file.trim().length() == 0) {
                continue;
            } else {
                file = file.trim();
            }
            String devNote = devNotes.length > i ? devNotes[i] : null;
            fileKey = doImportFile(company, oldDoc.getCompanyKey(), proj.getProjObjKey(), fileKey, file, content, Doc.FILE_TYPE_FILE, user, 1, devNote);
        }
        files = fs.getValues(FormFactory.FORM_HREF);
        for (String file2 : files) {
            content = null;
            int sep = file2.indexOf("|");
            if (sep != -1) {
                content = file2.substring(sep + 1);
                file2 = file2.substring(0, sep);
            } else {
                continue;
            }
            if (content.trim().length() == 0) {
                continue;
            }
            if (file2.trim().length() == 0) {
                continue;
            } else {
                file2 = file2.trim();
            }
            // Hyperlink contents get the same attachment-id rewrite as links in
            // directUpdateProjFile, but are stored as FILE_TYPE_HREF with no dev note.
            content = content.replaceAll(WfUtil.DOC_FILE_FULL_ATTACHED_ID, SessionManager.DOCMUF_ATTACHED_ID);
            content = content.replaceAll(WfUtil.DOC_FILE_ATTACHED_ID, SessionManager.DOCMUF_ATTACHED_ID);
            fileKey = doImportFile(company, oldDoc.getCompanyKey(), proj.getProjObjKey(), fileKey, file2, content, Doc.FILE_TYPE_HREF, user, 1, null);
        }
    }

    /**
     * Imports the posted scores, then delegates the file and link import to directUpdateProjFile.
     */
    @Override
    @Transactional
    @TransRetry	
    public void directUpdateProjCodoc(Project proj, User user, Company company, String appShortData, Doc oldDoc, FormSetting fs) throws ValidationException, ServerException {
        String[] scores = fs.getValues(FormFactory.FORM_SCORE);
        for (String score : scores) {
            int num = Integer.parseInt(score);
            Score obj = new Score();
            obj.setScoreKey(num);
            obj.setProjectKey(proj.getProjObjKey());
            obj.setObjectType(FormFactory.FORM_TYPE_PROJECT);
            doImportScore(company, oldDoc.getCompanyKey(), proj.getProjObjKey(), obj, user);
        }
        // A call on this object rather than through the Spring proxy, so directUpdateProjFile's
        // annotations are not applied again and its work joins this method's transaction.
        directUpdateProjFile(proj, user, company, oldDoc, fs);
    }

    /**
     * Returns a new list in the same order, replacing each virtual-group entry with a copy whose
     * two name fields hold the localized group label; ordinary members are added as the same
     * instances and the input list is left unchanged. A null input gives null, not an empty list.
     */
    @Override
    public List<ProjSubTeamMember> correctSubteamMembers(CtuResourceBundle rb, List<ProjSubTeamMember> original) {
        List<ProjSubTeamMember> correctedResult = new LinkedList<ProjSubTeamMember>();
        if (original == null) {
            return null;
        }
        for (int i = 0; i < original.size(); i++) {
            ProjSubTeamMember pstm = original.get(i);
            // -99999 / -88888 are the virtual group keys for all internal / all external users
            if (pstm.getUserKey() == -99999) {
                pstm = new ProjSubTeamMember(pstm.getProjSubTeamKey(), pstm.getUserKey(), rb.getString("all_internal_user_virtual_group"), rb.getString("all_internal_user_virtual_group"),
                        pstm.getUserStatus(), pstm.getUserType());
            } else if (pstm.getUserKey() == -88888) {
                pstm = new ProjSubTeamMember(pstm.getProjSubTeamKey(), pstm.getUserKey(), rb.getString("all_external_user_virtual_group"), rb.getString("all_external_user_virtual_group"),
                        pstm.getUserStatus(), pstm.getUserType());
            }
            correctedResult.add(pstm);
        }
        return correctedResult;
    }

    /**
     * Finds the project's approved and rejected states for udaSet, reads the object's values for
     * objType and objKey, and starts the external process with them.
     */
    @Override
    public void startExternalWorkflowProcess(ProjectBase projectBase, Company company, StateDef stateDef, String processId, String userID, int objType, int objKey, int udaSet, String note)
            throws ServerException {
        int projObjKey = projectBase.getProjObjKey();
        String projName = projectBase.getProjName();
        List stateDefsList = loadStateDefs(projObjKey, udaSet);
        int approvedStateKey = 0;
        int rejectedStateKey = 0;
        // If several states carry a flag, the last one in the list wins; a state flagged approved
        // is not checked for rejected, and a missing flag leaves its key at 0.
        for (Object obj : stateDefsList) {
            StateDef stateDefObj = (StateDef) obj;
            if (stateDefObj.isUsedAsExternalWorkflowApproved()) {
                approvedStateKey = stateDefObj.getStateKey();
            } else if (stateDefObj.isUsedAsExternalWorkflowRejected()) {
                rejectedStateKey = stateDefObj.getStateKey();
            }
        }
        String[] udaValues = getObjectValues(company, objType, objKey);
        externalWorkflowIF.startProcess(processId, userID, projObjKey, projName, objKey, udaSet, approvedStateKey, rejectedStateKey, udaValues, note);
    }

    /**
     * Returns the first state whose external-workflow flag equals stateFlag ignoring case, or null
     * when the list is null or nothing matches. stateFlag must be non-null; a state with a null
     * flag simply does not match.
     */
    @Override
    public StateDef getStateOfExternalWorkflowProcess(int projKey, int udaSet, String stateFlag) throws ServerException {
        StateDef result = null;
        /* Load StateDef data of the process (project) */
        List stateDefs = loadStateDefs(projKey, udaSet);
        if (stateDefs == null) {
            return result;
        }
        for (int i = 0; i < stateDefs.size(); i++) {
            StateDef sd = (StateDef) stateDefs.get(i);
            if (stateFlag.equalsIgnoreCase(sd.getExternalWorkflowFlag())) {
                result = sd;
                break;
            }
        }
        return result;
    }

    /**
     * Applies newState to a document and records it: builds the XML change description, updates
     * the document's state and status, then merges the document and writes one DocHistory entry. A
     * null newState makes the document obsolete-before-normal with state key -1.
     */
    @Override
    @Transactional
    @TransRetry
    public void executeDocCensoringState(Company company, User user, int docKey, StateDef newState, String processName) throws ServerException {
        String docName = "";
        // Optional.get throws NoSuchElementException when no document has this key, before
        // anything is written.
        Doc doc = marsIF.findDoc(docKey).get();
        docName = doc.getDocName();

        DocHistory hist = new DocHistory();
        hist.setAction(DocHistory.ACTION_EDIT);
        hist.setObject(doc.getProjectKey(), docKey, docName, user.getUserKey(), user.getUserName());
        hist.setGroup(DocHistory.OBJ_PROJ, doc.getProjectKey(), "", 0, "");
        hist.setHistDescXmlClob(null);

        String descApp = "";
        // Fixed history items: process name, document key, document name, group key, and the name
        // again, concatenated as they are; the state items are appended per branch below.
        descApp = descApp + "<ENTRY>" + "<ITEM name=\"" + ProcessHistory.VARCHAR_1 + "\" default=\"Y\">" + "<OLD/>" + "<NEW>" + processName + "</NEW>" + "</ITEM>" + "<ITEM name=\""
                + ProcessHistory.VARCHAR_2 + "\" default=\"Y\">" + "<OLD/>" + "<NEW>" + docKey + "</NEW>" + "</ITEM>" + "<ITEM name=\"" + ProcessHistory.VARCHAR_3 + "\" default=\"Y\">" + "<OLD/>"
                + "<NEW>" + docName + "</NEW>" + "</ITEM>" + "<ITEM name=\"" + ProcessHistory.NUMBER_1 + "\" default=\"Y\">" + "<OLD/>" + "<NEW>" + doc.getDocGroupKey() + "</NEW>" + "</ITEM>"
                + "<ITEM name=\"" + ProcessHistory.VARCHAR_11 + "\" default=\"Y\">" + "<OLD/>" + "<NEW>" + docName + "</NEW>" + "</ITEM>";

        if (newState == null) {
            descApp = descApp + "<ITEM name=\"state_key\" default=\"Y\">" + "<OLD>" + doc.getStateKey() + "</OLD>" + "<NEW>" + (-1) + "</NEW>" + "</ITEM>";
            try {
            	// Failures of the state update leave the method, so no history entry or merge
            	// is written for a transition that did not happen.
            	docIF.updateDocState(doc.getDocKey(), null, null, null, Doc.DOC_STATUS_OBSOLETE_BEFORE_NORMAL, -1, user.getUserKey(), user.getUserName());
            } catch (Exception e) {
                throw stateUpdateFailure(e);
            }
        } else {
            // 失敗審批
            boolean unt_skip_subprocess_when_state_reject = processPropertyConfigIF.isUNTSkipSubcontractProjectRejected();
            // Runs only when the skip-on-reject property is on and the target state is a
            // rejection. The document then goes back to obsolete-before-normal with key -1 when
            // the state it came from is the start state or cannot be found, and otherwise becomes
            // normal in the rejected state.
            if (unt_skip_subprocess_when_state_reject==true && newState.getApproveFlag() == StateDef.APPROVE_FLAG_REJECTED) {
            	// The source state comes from the document's latest history row; Optional.get
            	// throws if there is none.
            	int sourceStateKey = marsIF.findLatestDocHistoryBySQL(doc.getDocKey()).get().getSrcProcStateKey();
                StateDef sourceState = getStateDef(doc.getCompanyKey(), doc.getProjectKey(), sourceStateKey);

                if (sourceState != null) {
                    if (sourceState.isUsedAsStartState()) {
                        docIF.updateDocState(doc.getDocKey(), null, null, null, Doc.DOC_STATUS_OBSOLETE_BEFORE_NORMAL, -1, user.getUserKey(), user.getUserName());
                    } else {
                        docIF.updateDocState(doc.getDocKey(), null, null, null, Doc.DOC_STATUS_NORMAL, newState.getStateKey(), user.getUserKey(), user.getUserName());
                    }
                } else {
                    docIF.updateDocState(doc.getDocKey(), null, null, null, Doc.DOC_STATUS_OBSOLETE_BEFORE_NORMAL, -1, user.getUserKey(), user.getUserName());
                }

                descApp = descApp + "<ITEM name=\"state_key\" default=\"Y\">" + "<OLD>" + doc.getStateKey() + "</OLD>" + "<NEW>" + newState.getStateKey() + "</NEW>" + "</ITEM>";
                descApp = descApp + "<ITEM name=\"" + ProcessHistory.VARCHAR_12 + "\" default=\"Y\">" + "<OLD/>" + "<NEW>" + newState.getStateName() + "</NEW>" + "</ITEM>";
                descApp = descApp + "<ITEM name=\"" + ProcessHistory.VARCHAR_13 + "\" default=\"Y\">" + "<OLD/>" + "<NEW>" + newState.getApproveFlag() + "</NEW>" + "</ITEM>";

            } else {
                descApp = descApp + "<ITEM name=\"state_key\" default=\"Y\">" + "<OLD>" + doc.getStateKey() + "</OLD>" + "<NEW>" + newState.getStateKey() + "</NEW>" + "</ITEM>";
                descApp = descApp + "<ITEM name=\"" + ProcessHistory.VARCHAR_12 + "\" default=\"Y\">" + "<OLD/>" + "<NEW>" + newState.getStateName() + "</NEW>" + "</ITEM>";
                descApp = descApp + "<ITEM name=\"" + ProcessHistory.VARCHAR_13 + "\" default=\"Y\">" + "<OLD/>" + "<NEW>" + newState.getApproveFlag() + "</NEW>" + "</ITEM>";
                // Pre-adopted states store StateDef.APPROVE_FLAG_APPROVED as the document status
                // instead of DOC_STATUS_NORMAL.
                int exStatus = Doc.DOC_STATUS_NORMAL;
                if (newState.isPreAdopted()) {
                    exStatus = StateDef.APPROVE_FLAG_APPROVED;
                }
                try {
                    docIF.updateDocState(doc.getDocKey(), null, null, null, exStatus, newState.getStateKey(), user.getUserKey(), user.getUserName());
                } catch (Exception e) {
                    throw stateUpdateFailure(e);
                }
            }
        }

        // History fields are filled only after the state update returned; the state key read here
        // comes from the document object loaded at the start.
        hist.setProcStateAppKey(Doc.FIELD_PROCESS_STATE, doc.getStateKey(), doc.getUdaTemplate(), doc.getAppKey());
        hist.setActorKey(user.getUserKey(), -99999);
        hist.setAttachAttr(doc.getDocKey(), Doc.FILE_TYPE_FILE, doc.getDocName(), -1, doc.getVersion(), doc.getRevision());
        hist.setGitlabServerLocation("");
        hist.setPromoteObject(doc.getDocKey(), doc.getDocName());
        // The same description is kept on the document as its last description and on the history
        // entry.
        doc.setLastDescription(descApp);

        hist.setHistDescXmlClob(descApp);

        // gitLabResult is fixed at 1, giving the message "1:Remark!!!".
        int gitLabResult = 1;
        hist.setGitLabMsg(gitLabResult + ":Remark!!!");

        hist.setGitUpgradeTime(Timestamp.valueOf("1900-01-01 00:00:00"));
        hist.setAzResult((short) 2);
        hist.setId(docKey);
        // The document is merged before its history entry is created, both in this transaction.
        docIF.mergeDoc(doc);

        docIF.createDocHistory(hist);
    }

    /**
     * Topic counterpart of executeDocCensoringState without the reject-skip branch: a null
     * newState makes the topic obsolete-before-normal with key -1, otherwise it becomes normal in
     * newState. After the update it bumps the topic's counter, runs the mail step, then merges the
     * topic and writes the history.
     */
    @Override
    @Transactional
    @TransRetry
    public void executeTopicCensoringState(Company company, User user, int topicKey, StateDef newState, String processName) throws ServerException {
        int company_key = company.getCompanyKey();
        Topic topic = topicIF.loadTopic(company_key, topicKey);
        TopicHistory hist = new TopicHistory();
        hist.setAction(TopicHistory.ACTION_EDIT);
        hist.setObject(topic.getProjectKey(), topicKey, topic.getTopicName(), user.getUserKey(), user.getUserName());
        hist.setGroup(TopicHistory.OBJ_PROJ, topic.getProjectKey(), "", 0, "");
        hist.setHistDescXmlClob(null);
        String descApp = "";
        descApp = descApp + "<ENTRY>" + "<ITEM name=\"" + TopicHistory.VARCHAR_1 + "\" default=\"Y\">" + "<OLD/>" + "<NEW>" + processName + "</NEW>" + "</ITEM>" + "<ITEM name=\""
                + TopicHistory.VARCHAR_2 + "\" default=\"Y\">" + "<OLD/>" + "<NEW>" + topicKey + "</NEW>" + "</ITEM>" + "<ITEM name=\"" + TopicHistory.VARCHAR_3 + "\" default=\"Y\">" + "<OLD/>"
                + "<NEW>" + topic.getTopicName() + "</NEW>" + "</ITEM>" + "<ITEM name=\"" + TopicHistory.NUMBER_1 + "\" default=\"Y\">" + "<OLD/>" + "<NEW>" + topic.getNumber1() + "</NEW>"
                + "</ITEM>" + "<ITEM name=\"" + TopicHistory.VARCHAR_11 + "\" default=\"Y\">" + "<OLD/>" + "<NEW>" + topic.getTopicName() + "</NEW>" + "</ITEM>";
        if (newState == null) {
            descApp = descApp + "<ITEM name=\"state_key\" default=\"Y\">" + "<OLD>" + topic.getStateKey() + "</OLD>" + "<NEW>" + (-1) + "</NEW>" + "</ITEM>";
            try {
                topicIF.updateTopicState(null, null, Topic.TOPIC_STATUS_OBSOLETE_BEFORE_NORMAL, -1, topic.getTopicKey(), user.getUserKey(), user.getUserName());
            } catch (Exception e) {
                throw stateUpdateFailure(e);
            }
        } else {
            descApp = descApp + "<ITEM name=\"state_key\" default=\"Y\">" + "<OLD>" + topic.getStateKey() + "</OLD>" + "<NEW>" + newState.getStateKey() + "</NEW>" + "</ITEM>";
            descApp = descApp + "<ITEM name=\"" + TopicHistory.VARCHAR_12 + "\" default=\"Y\">" + "<OLD/>" + "<NEW>" + newState.getStateName() + "</NEW>" + "</ITEM>";
            descApp = descApp + "<ITEM name=\"" + TopicHistory.VARCHAR_13 + "\" default=\"Y\">" + "<OLD/>" + "<NEW>" + newState.getApproveFlag() + "</NEW>" + "</ITEM>";
            try {

                topicIF.updateTopicState(null, null, Topic.TOPIC_STATUS_NORMAL, newState.getStateKey(), topic.getTopicKey(), user.getUserKey(), user.getUserName());
            } catch (Exception e) {
                throw stateUpdateFailure(e);
            }
        }

        hist.setProcStateAppKey(topic.getStateField(), topic.getStateKey(), 0, topic.getAppKey());
        hist.setActorKey(user.getUserKey(), -99999);
        hist.setNoValue("");
        // number4 counts applied states: a topic at 3 moves to 4, and the history entry's number1
        // records 4.
        topic.setNumber4(topic.getNumber4() + 1);
        hist.setNumber1(topic.getNumber4());
        topic.setLastDescription(descApp);
        hist.setHistDescXmlClob(descApp);
        // number10 is set to 1 for every applied state, null or not.
        topic.setNumber10(1);
        hist.setGitLabMsg("S" + ":Remark!!!");
        hist.setGitUpgradeTime(Timestamp.valueOf("1900-01-01 00:00:00"));
        hist.setAzResult((short) 1);
        // The mail step runs before the merge, so if it throws, neither the merge nor the history
        // write happens.
        sendOKMailSetNull(topic.getObjectType(), topic.getTopicKey(), topic.getCompanyKey(), topic.getProjectKey(), topic.getNumber1());
        topicIF.mergeTopic(topic);
        topicIF.createTopicHistory(hist);
    }

    /**
     * Task counterpart of the topic method: the task is loaded with its blob fields through
     * WfUtil, the state goes through updateTaskStateGroupMember, and number3 is set to TASK_NUM_OK
     * before the merge.
     */
    @Override
    @Transactional
    @TransRetry
    public void executeTaskCensoringState(Company company, User user, int taskKey, StateDef newState, String processName) throws ServerException {
        int company_key = company.getCompanyKey();
        Task task = WfUtil.loadTask(null, null, taskIF, company_key, taskKey, FormFactory.IS_FETCH_WITH_BLOB);
        TaskHistory hist = new TaskHistory();
        hist.setAction(TaskHistory.ACTION_EDIT);
        hist.setObject(task.getProjectKey(), taskKey, task.getTaskName(), task.getVersion(), user.getUserKey(), user.getUserName());
        hist.setGroup(TaskHistory.OBJ_PROJ, task.getProjectKey(), "", 0, "");
        hist.setHistDescXmlClob(null);
        String descApp = "";
        descApp = descApp + "<ENTRY>" + "<ITEM name=\"" + TaskHistory.VARCHAR_1 + "\" default=\"Y\">" + "<OLD/>" + "<NEW>" + processName + "</NEW>" + "</ITEM>" + "<ITEM name=\""
                + TaskHistory.VARCHAR_2 + "\" default=\"Y\">" + "<OLD/>" + "<NEW>" + taskKey + "</NEW>" + "</ITEM>" + "<ITEM name=\"" + TaskHistory.VARCHAR_3 + "\" default=\"Y\">" + "<OLD/>"
                + "<NEW>" + task.getTaskName() + "</NEW>" + "</ITEM>" + "<ITEM name=\"" + TaskHistory.NUMBER_1 + "\" default=\"Y\">" + "<OLD/>" + "<NEW>" + task.getNumber1() + "</NEW>"
                + "</ITEM>" + "<ITEM name=\"" + TaskHistory.VARCHAR_11 + "\" default=\"Y\">" + "<OLD/>" + "<NEW>" + task.getTaskName() + "</NEW>" + "</ITEM>";
        if (newState == null) {
            descApp = descApp + "<ITEM name=\"state_key\" default=\"Y\">" + "<OLD>" + task.getStateKey() + "</OLD>" + "<NEW>" + (-1) + "</NEW>" + "</ITEM>";
            try {
                taskIF.updateTaskStateGroupMember(null, null, Task.TASK_STATUS_OBSOLETE_BEFORE_NORMAL, -1, task.getTaskKey(), user.getUserKey(), user.getUserName());
            } catch (Exception e) {
                throw stateUpdateFailure(e);
            }
        } else {
            descApp = descApp + "<ITEM name=\"state_key\" default=\"Y\">" + "<OLD>" + task.getStateKey() + "</OLD>" + "<NEW>" + newState.getStateKey() + "</NEW>" + "</ITEM>";
            descApp = descApp + "<ITEM name=\"" + TaskHistory.VARCHAR_12 + "\" default=\"Y\">" + "<OLD/>" + "<NEW>" + newState.getStateName() + "</NEW>" + "</ITEM>";
            descApp = descApp + "<ITEM name=\"" + TaskHistory.VARCHAR_13 + "\" default=\"Y\">" + "<OLD/>" + "<NEW>" + newState.getApproveFlag() + "</NEW>" + "</ITEM>";
            try {

                taskIF.updateTaskStateGroupMember(null, null, Task.TASK_STATUS_NORMAL, newState.getStateKey(), task.getTaskKey(), user.getUserKey(), user.getUserName());
            } catch (Exception e) {
                throw stateUpdateFailure(e);
            }
        }

        hist.setProcStateAppKey(task.getStateField(), task.getStateKey(), task.getUdaTemplate(), task.getAppKey());
        hist.setActorKey(user.getUserKey(), -99999);
        hist.setNoValue("");
        // Same counter as for topics: number4 goes up by one and the history entry stores the new
        // value.
        task.setNumber4(task.getNumber4() + 1);
        hist.setNumber1(task.getNumber4());
        task.setLastDescription(descApp);
        task.setNumber3(Task.TASK_NUM_OK);
        hist.setGitLabMsg("S" + ":Remark!!!");
        hist.setGitUpgradeTime(Timestamp.valueOf("1900-01-01 00:00:00"));
        hist.setAzResult((short) 1);
        // sendOKMail runs before the merge and history write, as in the topic method.
        sendOKMail(task.getObjectType(), task.getTaskKey(), task.getCompanyKey(), task.getProjectKey());
        taskIF.mergeTask(task);
        taskIF.createTaskHistory(hist);
    }

    /**
     * Loads the company's processes through the five-argument overload with its flag set to true,
     * then removes in place those that do not fit udaSet and categoryCondition. Removing through
     * the iterator avoids ConcurrentModificationException.
     */
    @Override
    public List<ProcessBase> loadCompanyProcesses(Company company, int categoryCondition, String processNameCondition, String processStateCondition, int udaSet) {
        List<ProcessBase> ret = loadCompanyProcesses(company, categoryCondition, processNameCondition, processStateCondition, true);
        Iterator<ProcessBase> allProcess = ret.iterator();
        ProcessBase process = null;
        while (allProcess.hasNext()) {
            process = allProcess.next();
            // Category 3 is dropped for every udaSet.
            if (process.getCategoryKey() == 3) {
                allProcess.remove();
            } else if (categoryCondition == 0
                    && (process.getCategoryKey() == 4 || process.getCategoryKey() == 5 || process.getCategoryKey() == 6
                            || process.getCategoryKey() == 7) && udaSet != 101
                    && udaSet != 102 && udaSet != 104 && udaSet != 103) {
                // With no category condition, categories 4 to 7 are dropped unless udaSet is one
                // of 101 to 104.
                allProcess.remove();
            } else {
                // -1 keeps categories 2 and 8; 101 to 104 each keep one of categories 4 to 7 plus
                // category 8; 5 keeps processes applied to documents; any other value keeps
                // processes outside category 2 that are not applied to documents. Example: udaSet
                // 102 keeps categories 5 and 8 and drops category 4.
                switch (udaSet) {
                case -1: 
                	if (process.getCategoryKey() == 2 || process.getCategoryKey() == 8) {
                        ;
                    } else {
                        allProcess.remove();
                    }
                    break;
                case 5: 
                	if (process.isAppliedForDoc()) {
                        ;
                    } else {
                        allProcess.remove();
                    }
                    break;
                case 101: 
                	if (process.getCategoryKey() == 4 || process.getCategoryKey() == 8) {
                        ;
                    } else {
                        allProcess.remove();
                    }
                    break;
                case 102: 
                	if (process.getCategoryKey() == 5 || process.getCategoryKey() == 8) {
                        ;
                    } else {
                        allProcess.remove();
                    }
                    break;
                case 103: 
                	if (process.getCategoryKey() == 6 || process.getCategoryKey() == 8) {
                        ;
                    } else {
                        allProcess.remove();
                    }
                    break;
                case 104: 
                	if (process.getCategoryKey() == 7 || process.getCategoryKey() == 8) {
                        ;
                    } else {
                        allProcess.remove();
                    }
                    break;
                default: 
                    if (process.getCategoryKey() != 2 && !process.isAppliedForDoc()) {
                        ;
                    } else {
                        allProcess.remove();
                    }
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Lets callers write throw stateUpdateFailure(e): a ServerException is rethrown here with its
     * checked type, a RuntimeException is returned as is, and any other exception is returned
     * wrapped in a RuntimeException with the original as cause.
     */
    private static RuntimeException stateUpdateFailure(Exception e) throws ServerException {
        if (e instanceof ServerException) {
            throw (ServerException) e;
        }
        if (e instanceof RuntimeException) {
            return (RuntimeException) e;
        }
        return new RuntimeException(e);
    }
    
}

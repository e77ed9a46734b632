/*
 * Offers one web-service operation, encrypt, which chooses an entity by a type string, encrypts
 * one of its text fields with rsaServiceIF, writes the ciphertext back onto that entity and
 * returns it. After checkSecurity passes, the company and user are looked up, and the type selects
 * a private helper for docs, projects, issues, actions or tasks. Each helper reads the entity,
 * stores the result in a UDA field or, for actions, in the memo, and then persists it. The project
 * and task helpers also evict the owning project's cache entry after saving.
 */
package com.fenmetia.tm.ws.soap;

import com.fenmetia.tm.data.Action;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.DocBaseBean;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.MarsDaoIF;
import com.fenmetia.tm.data.dao.ProjectDaoIF;
import com.fenmetia.tm.server.MarsIF;
import com.fenmetia.tm.server.RSAServiceIF;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class CypherWSIF extends WSIFBase{
    private final Logger _cat = LoggerFactory.getLogger(getClass());

    @Autowired
    private RSAServiceIF rsaServiceIF;

    @Autowired
    private ProjectDaoIF projectDaoIF;

    @Autowired
    private MarsIF marsIF;

    @Autowired
    private MarsDaoIF marsDaoIF;



    /**
     * Encrypts the document summary into uda0 and saves the document through updateDoc, acting as
     * the given user and company.
     */
    private String encryptDocName(Company company, User user, int docObjKey)
        throws Exception {

        DocBaseBean doc = docIF.getDoc(company.getCompanyKey(), docObjKey)
                           .getDocBaseBean(user);
        doc.setCompanyKey(company.getCompanyKey());
        String output = rsaServiceIF.encrypt(doc.getDocSummary());
        doc.setUda0(output);
        _cat.info("encrypting doc: {}: {}", doc.getDocObjKey(), output);
        docIF.updateDoc(company.getCompanyKey(), user.getUserKey(), doc);

        return output;
    }

    private String encryptProjectNameAndID(Company company, int projObjKey)
        throws Exception{

        ProjectBase project = projectIF.getProjectBase(company.getCompanyKey(), projObjKey);
        // Name and ID are joined with no separator; for example, name "Alpha" and ID "A1" give the
        // plaintext "AlphaA1".
        String content = project.getProjName() + project.getProjID();
        String output = rsaServiceIF.encrypt(content);
        project.setPersistedInDb(true);
        project.setUda40(output);
        projectDaoIF.saveProject(project);
        _cat.info("encrypting project: {}: {}", projObjKey, output);
        _cat.info("removing project cache...");
        // Eviction comes after the save, so the next read of this project does not return the
        // cached copy from before encryption.
        projectIF.removeCachedProject(company.getCompanyKey(), projObjKey);

        return output;
    }

    private String encryptIssueSummary(int issueObjKey)
        throws Exception{

        // Looks up the issue by its key alone; the company passed to the other helpers is not used
        // here.
        Issue issue = marsIF.getIssue(issueObjKey);
        String output = rsaServiceIF.encrypt(issue.getSummary());
        issue.setUdaValues(0, output); // hash is Issue's UDA0
        marsIF.updateMarsIssue(issue);
        _cat.info("encrypting issue: {}: {}", issueObjKey, output);

        return output;
    }

    private String encryptActionSummary(int actionObjKey)
        throws Exception{

        Action action = marsIF.getAction(actionObjKey);
        String output = rsaServiceIF.encrypt(action.getSummary());

        // Appends the hash to the existing memo on a new line, so memo "note" becomes "note\nhash:
        // " plus the ciphertext. A null memo starts the text with "null", and each repeated call
        // adds another line.
        String newMemo = action.getMemo() + "\nhash: " + output;
        // Every other action field is passed back with its current value, so only the memo
        // changes.
        marsDaoIF.updateAction(actionObjKey, action.getSummary(),
                               action.getDescription(), action.getActionStateKey(),
                               action.getOwnerKey(), action.getPlanStart(),
                               action.getPlanFinish(), action.getActualFinish(),
                               newMemo, action.getIsArchivedFlag());
        _cat.info("encrypting action: {}: {}", actionObjKey, output);

        return output;
    }

    private String encryptTaskName(Company company, int taskObjKey)
        throws Exception{

        TaskBase task = taskIF.getTaskBase(company.getCompanyKey(), taskObjKey);
        String output = rsaServiceIF.encrypt(task.getName());
        task.setUda0(output);
        taskIF.updateTaskWithoutSideEffect(task);
        _cat.info("encrypting task: {}: {}", taskObjKey, output);
        _cat.info("removing task's project cache...");
        // Evicts the cache entry of the project that owns the task, not an entry keyed by the task
        // itself.
        projectIF.removeCachedProject(company.getCompanyKey(), task.getProjObjKey());

        return output;
    }



    /**
     * Returns the ciphertext on success, null on a failed security check or any exception, and a
     * fixed message for an unrecognised objType. Type matching is case-sensitive, and a null
     * objType throws inside the try, so it returns null.
     */
    public String encrypt(String securityToken, int companyKey, int userKey,
                          int objKey, String objType)
     {
        _cat.info("encrypt data");
        int exceptionCode = checkSecurity(securityToken);
        if (exceptionCode < 0) {
            _cat.warn("check Security is failed");
            return null;
        }
        try{
            Company company = companyIF.findCompany(companyKey);
            // The user is looked up for every type, although only the doc helper uses it.
            User user = userIF.getUserByUserKey(company, userKey);
            if(objType.equals("doc")){
                return encryptDocName(company, user, objKey);
            }else if(objType.equals("project")){
                return encryptProjectNameAndID(company, objKey);
            }else if(objType.equals("issue")){
                return encryptIssueSummary(objKey);
            }else if(objType.equals("action")){
                return encryptActionSummary(objKey);
            }else if(objType.equals("task")){
                return encryptTaskName(company, objKey);
            }
        }catch(Exception e){
            _cat.error("fail to encrypt", e);
            return null;
        }
        // Reached only when objType matches none of the five type names.
        return "No encryption for this type";
    }


}

/*
 * Computes a SHA-256 hex digest for one stored object chosen by a type string and writes the
 * digest back onto that object. The public hash method checks the security token, loads the
 * company and user, then passes control to a private helper based on "doc", "project", "issue",
 * "action" or "task". Each helper builds bytes from the object (its text or, for some documents,
 * the stored file) and hashes them through the shared hash and bytesToHex pair. It then saves the
 * result, and the project and task helpers also evict the cached project afterwards.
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

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class HashWSIF extends WSIFBase {
    private final Logger _cat;
    @Autowired
    private ProjectDaoIF projectDaoIF;
    @Autowired
    private MarsIF marsIF;
    @Autowired
    private MarsDaoIF marsDaoIF;

    public HashWSIF() {
        this._cat = LoggerFactory.getLogger(this.getClass());
    }

    /**
     * Each byte is masked with 0xff so negative bytes give two hex digits instead of a
     * sign-extended int, and one-digit values get a leading zero (byte 0x0A gives "a", padded to
     * "0a"), so a 32-byte SHA-256 digest always becomes 64 characters.
     */
    private static String bytesToHex(byte[] hash) {
        StringBuilder hexString = new StringBuilder(2 * hash.length);
        for (int i = 0; i < hash.length; i++) {
            String hex = Integer.toHexString(0xff & hash[i]);
            if(hex.length() == 1) {
                hexString.append('0');
            }
            hexString.append(hex);
        }
        return hexString.toString();
    }

    /**
     * A fresh MessageDigest is obtained on every call, so no digest state is shared between
     * requests.
     */
    private String hash(byte[] content) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        byte[] encodedHash = digest.digest(content);
        return bytesToHex(encodedHash);
    }

    private String hashDoc(Company company, User user, int docObjKey) throws Exception {
        String output;
        DocBaseBean doc = docIF.getDoc(
                company.getCompanyKey(), docObjKey
        ).getDocBaseBean(user);
        doc.setCompanyKey(company.getCompanyKey());

        // doc type 2 with content is hashed from the stored file, otherwise from its long data
        if (doc.getDocType() == 2 && doc.getSize() > 0) {
            Path p = Paths.get(
                    companyIF.getProjectDocDir(company, doc.getRootObjKey()),
                    String.valueOf(doc.getDocObjKey())
            );
            // The file path is the project document directory for the doc's root object key,
            // joined with the doc object key as the file name. A missing file throws, and the
            // public method returns null.
            byte[] content = Files.readAllBytes(p);
            output = hash(content);
        } else {
            byte[] content = doc.getAppLongData().getBytes(StandardCharsets.UTF_8);
            output = hash(content);
        }

        doc.setUda0(output); // save in uda0 column
        docIF.updateDoc(company.getCompanyKey(), user.getUserKey(), doc);
        _cat.info("hashing doc: {}: {}", doc.getDocObjKey(), output);
        return output;
    }

    private String hashProject(Company company, int projObjKey) throws Exception {
        ProjectBase project = projectIF.getProjectBase(
                company.getCompanyKey(), projObjKey
        );
        // Name and ID are joined with no separator, so name "ab" with ID "c" and name "a" with ID
        // "bc" produce the same digest.
        String content = project.getProjName() + project.getProjID();

        String output = hash(content.getBytes(StandardCharsets.UTF_8));

        project.setPersistedInDb(true);
        project.setUda40(output);       // save in uda40 column
        projectDaoIF.saveProject(project);
        _cat.info("hashing project: {}: {}", projObjKey, output);
        _cat.info("removing project cache...");
        // Eviction happens after saveProject, so a later read loads the project with the new uda40
        // value instead of a cached copy.
        projectIF.removeCachedProject(company.getCompanyKey(), projObjKey);
        return output;
    }

    private String hashIssue(int issueObjKey) throws Exception {
        Issue issue = marsIF.getIssue(issueObjKey);
        String content = issue.getSummary();
        String output = hash(content.getBytes(StandardCharsets.UTF_8));
        issue.setUdaValues(0, output); // save in uda0 column
        marsIF.updateMarsIssue(issue);
        _cat.info("hashing issue: {}: {}", issueObjKey, output);
        return output;
    }

    private String hashAction(int actionObjKey) throws Exception {
        Action action = marsIF.getAction(actionObjKey);
        String content = action.getSummary();
        String output = hash(content.getBytes(StandardCharsets.UTF_8));


        // The digest goes into the memo, not a UDA column, and is appended on a new line. Calling
        // this again for the same action adds another line each time. Every other argument passes
        // the loaded action's own values back unchanged.
        String newMemo = action.getMemo() + "\nhash: " + output;
        marsDaoIF.updateAction(
                actionObjKey,
                action.getSummary(),
                action.getDescription(),
                action.getActionStateKey(),
                action.getOwnerKey(),
                action.getPlanStart(),
                action.getPlanFinish(),
                action.getActualFinish(),
                newMemo,
                action.getIsArchivedFlag()
        );
        _cat.info("hashing action: {}: {}", actionObjKey, output);
        return output;
    }

    private String hashTask(Company company, int taskObjKey) throws Exception {
        TaskBase task = taskIF.getTaskBase(company.getCompanyKey(), taskObjKey);
        String content = task.getName();
        String output = hash(content.getBytes(StandardCharsets.UTF_8));
        task.setUda0(output); // save in uda0 column
        taskIF.updateTaskWithoutSideEffect(task);
        _cat.info("hashing task: {}: {}", taskObjKey, output);
        _cat.info("removing task's project cache...");
        // The eviction uses the task's project key, not the task key.
        projectIF.removeCachedProject(company.getCompanyKey(), task.getProjObjKey());
        return output;
    }

    public String hash(String securityToken, int companyKey, int userKey,
                       int objKey, String objType) {
        _cat.info("hashing start");
        // A negative code means the token was rejected, and null is returned before any company or
        // user lookup.
        int exceptionCode = checkSecurity(securityToken);
        if (exceptionCode < 0) {
            _cat.warn("check Security is failed");
            return null;
        }

        // This default is returned when objType matches none of the five strings. The comparison
        // is case-sensitive, and a null objType throws inside the try, which yields null.
        String output = "No hashing for this type";
        try {
            Company company = companyIF.findCompany(companyKey);
            User user = userIF.getUserByUserKey(company, userKey);

            if (objType.equals("doc")) {
                output = this.hashDoc(company, user, objKey);
            } else if (objType.equals("project")) {
                output = this.hashProject(company, objKey);
            } else if (objType.equals("issue")) {
                output = this.hashIssue(objKey);
            } else if (objType.equals("action")) {
                output = this.hashAction(objKey);
            } else if (objType.equals("task")) {
                output = this.hashTask(company, objKey);
            }
        } catch(Exception e) {
            _cat.error("fail to hash", e);
            return null;
        }
        return output;
    }
}

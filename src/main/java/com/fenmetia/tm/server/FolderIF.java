package com.fenmetia.tm.server;

import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.DocBaseFolder;
import com.fenmetia.tm.data.Folder;
import com.fenmetia.tm.data.ModLog;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

// see document in Interface Impl
public interface FolderIF extends IFServer {

    /**
     * If a child folder does not have hasPermission set to 'Y', 
     * we combine the parent folder's permission and the parent folder's userList into the child folder. 
     * @param folder
     */
    public void combineFolderParentPermission(Folder folder);
	
	/**
	 * Each Folder method here has a DocBaseFolder counterpart with the same keys.
	 */
	public Folder getFolder(int companyKey, int projectKey, int folderKey) throws ValidationException, ServerException;

	public DocBaseFolder getDocBaseFolder(int companyKey, int projectKey, int folderKey) throws ValidationException, ServerException;
	
	/**
	 * includeArchived is a String, not a boolean, across the folder queries.
	 */
	public List<Folder> getFoldersByParent(int companyKey, int projectKey, int parentFolderKey, int userKey, String includeArchived, int userCompanyKey) throws ValidationException, ServerException ;
	
	/**
	 * Same inputs as getFoldersByParent, plus skipPermissionCheck.
	 */
	public List<DocBaseFolder> getDocBaseFolders(int companyKey, int projectKey, int parentFolderKey, int userKey, String includeArchived, int userCompanyKey, boolean skipPermissionCheck) throws ValidationException, ServerException ;

	/**
	 * Get leaf folders for a task.
	 */
	public List<Folder> getFoldersByTask(int companyKey, int projectKey, int taskKey, int userKey, String includeArchived, int userCompanyKey)  throws ValidationException, ServerException;
	
	/**
	 * Takes no user key, unlike getFoldersByParent, only the user's company key.
	 */
	public Folder getRootFolder(int companyKey, int projectKey, String includeArchived, int userCompanyKey);
	
	public DocBaseFolder getDocBaseRootFolder(int companyKey, int projectKey, String includeArchived, int userCompanyKey);
	
	/**
	 * Build the entire folder tree under project including the root
	 * 
	 * Based on the current user, user's display folder (DISPLAY_FOLDER field in USER record), build the folder tree.
	 * Rules:
	 *    1. if user's display folder is blank, return all the folders whose parent is null
	 *    2. if user's display folder is a root folder, find it and return it and its children folders.
	 *    3. if user's display folder is not ROOT folder, find its root folder and return it and its children folders.
	 */
	public List<Folder> buildFolderTree(int currUserKey, int projectKey, int userCompanyKey, String includeArchived, int tasksPer) throws ValidationException, ServerException;

	/**
	 * Same signature as buildFolderTree. The rules documented above are stated for
	 * buildFolderTree.
	 */
	public List<Folder> buildFolderTreeV2(int currUserKey, int projectKey, int userCompanyKey, String includeArchived, int tasksPer) throws ValidationException, ServerException;

	public List<DocBaseFolder> buildDocBaseFolderTree(int currUserKey, int projectKey, int userCompanyKey, String includeArchived, int tasksPer) throws ValidationException, ServerException;

	public List<Folder> getSortedProjectFolderPath(Project project, String includeArchived, int userCompanyKey);
	
	public boolean isInAccessList(Folder folder, User user);
	
	public List<Folder> updateFolderParents(int companyKey);

	public Folder createFolder(int userKey, int projectKey, Folder folder) throws ValidationException, ServerException;
	
	public DocBaseFolder createDocBaseFolder(int userKey, int companyKey, DocBaseFolder folder) throws ValidationException, ServerException;

	public Folder updateFolder(int companyKey, int userKey, Folder folder) throws ValidationException, ServerException;
	
	public DocBaseFolder updateDocBaseFolder(int companyKey, int userKey, DocBaseFolder folder) throws ValidationException, ServerException;

	public void deleteFolder(int companyKey, int userKey, Folder folder) throws ValidationException, ServerException;

	public List<ModLog> getFolderLogs(int companyKey, int projectKey, int folderKey) throws ValidationException, ServerException;
	
	/**
	 * Declares JSONException, so callers must handle a serialization failure.
	 */
	public JSONObject serialize(Folder folder) throws JSONException;
	
	/**
	 * Returns nothing, so a denial can only reach the caller as one of the declared exceptions.
	 */
	public void checkWhetherFolderIsAccessibleForUser(Company company, User user, FormSetting<?> fs) throws ServerException, ValidationException;

	/**
	 * Returns an int rather than a boolean. It takes both the parent key and the current folder
	 * key.
	 */
	int doesFolderNameExistInParentFolder(int userKey, int projectKey, int parentFolderKey, int currentFolderKey, String folderName);

    int createFolderForDragAndDrop(int userKey, int companyKey, int projectKey, int folderKey, Map<String, Integer> folderKeyMap, String folderName) throws ServerException, SkipTemplateException, ValidationException;
}

/*
 * Declares a service contract, extending IFServer, over Doc and Photo records and related types
 * such as DocVersion, DocServer, ModLog and KeyPairLog. Most operations take a Company or an int
 * company key, along with project and object keys, and many also take a User, FormSetting and
 * ProjectPath. Validation and server failures surface as the checked ValidationException and
 * ServerException, and some checks instead receive a ValidationException argument. Web-layer
 * methods take a WebContext or VirtualSession, and the bean-based methods near the end take int
 * user keys, Jersey multipart parts and org.json types.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.common.ValidationMessage;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.DocBaseBean;
import com.fenmetia.tm.data.DocConfidentiality;
import com.fenmetia.tm.data.DocDirectory;
import com.fenmetia.tm.data.DocSecurityPolicy;
import com.fenmetia.tm.data.DocServer;
import com.fenmetia.tm.data.DocVersion;
import com.fenmetia.tm.data.DocVersionDef;
import com.fenmetia.tm.data.DocVersionRule;
import com.fenmetia.tm.data.KeyPairLog;
import com.fenmetia.tm.data.ModLog;
import com.fenmetia.tm.data.ObjectCountByState;
import com.fenmetia.tm.data.Photo;
import com.fenmetia.tm.data.PhotoBaseBean;
import com.fenmetia.tm.data.ProjDocFlow;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.StateDef;
import com.fenmetia.tm.data.ToDo;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.mail.MailRecipientInfo;
import com.fenmetia.tm.server.file.UploadedFile;
import com.fenmetia.tm.servlet.asp.DisplayPreferences;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.glassfish.jersey.media.multipart.FormDataBodyPart;
import org.glassfish.jersey.media.multipart.FormDataContentDisposition;
import org.json.JSONException;
import org.json.JSONObject;
import org.webmacro.servlet.WebContext;

/**
 * Every method here is abstract and public under Java interface rules, and none has a default
 * body, so an implementing class must supply all of them, plus those of IFServer, or be abstract.
 */
public interface DocIF extends IFServer
{
    /**
     * One overload of a pair: this one takes a Company object, and the next takes an int company
     * key; both return a Doc for the given objKey.
     */
    Doc getDoc(Company company, int objKey);
    Doc getDoc(int companyKey, int objKey);
    /**
     * Photo lookups mirror the getDoc pair, with one overload taking a Company and the other an
     * int company key.
     */
    Photo getPhoto(Company company, int objKey);
    Photo getPhoto(int companyKey, int objKey);
    Photo getPhotoByParentKey(int companyKey, int projectKey, int parentKey);
    /**
     * Returns a plain int and declares no checked exception.
     */
    int getSubCodocNumber(Doc doc, Company company);

    /**
     * Returns void, so any result can only reach the caller through its arguments, such as the
     * list, WebContext, VirtualSession or FormSetting.
     */
    void setShowDoc(Company company, Project project, int user, List<Doc> list, WebContext context, VirtualSession session, FormSetting formSetting);
    void validateDocsSdaAndUda(Company company, Project project, List<Doc> docs);
    /**
     * Paired with getShowDocs below, which takes the same WebContext and VirtualSession pair; the
     * parameter named ids is typed List<Doc>.
     */
    void setShowDocs(WebContext context, VirtualSession session, List<Doc> ids);
    List<Doc> getShowDocs(WebContext context, VirtualSession session);
    List<Doc> getDocsByParentKey(Company company, int parentKey);
    List<Doc> getDocsByFolderKey(Company company, int projectKey, int parentKey);
    /**
     * Takes no Company, only a table name, a key and two caller-supplied maps keyed by String.
     */
    List<Doc> getDocsByRelationTable(String tableName, int objKey, Map<String, List<Doc>> relationDocs, Map<String, List<String>> relationProjects);
    List<Doc> getDocsByObject(Company company, int objKey, int objType, int objSortType);
    /**
     * Takes both an int company key and a Company object, with parent keys passed as strings.
     */
    List<Doc> getDocsByParentKeyList(int companyKey, Company company, List<String> parentKeyList);
    List<Doc> getDocsByDocInfo(ProjectPath projectPath, Company company, User user, boolean displayArchived, int parentKey, int objType, int docSort);

    List<Doc> getDocsByObjKeySortByTree(Project project, Company company, User user, int objKey, int sortType, boolean checkAccess, boolean displayArchived);
    List<Doc> getAllDocsByParentKey(Company company, int parentKey);
    /**
     * Within this block of list queries, this is the only method that declares ServerException;
     * the flag map is keyed by Integer with Object values.
     */
    List<Doc> getDocs4DocManagement(Company company, User user, ProjectPath projectPath, DisplayPreferences preferences, int parentKey, boolean isArchived, int sortType,
            Map<Integer, Object> flag) throws ServerException;
    List<Doc> getDocFolders(Company company, int projectKey, int parentKey);
    List<Doc> getDocFoldersByRootKey(Company company, int parentKey, int objType);

    boolean isHtml(int projectKey, String realPath);
    int createProjNotes(User user, Company company, int projectKey, int formKey, FormSetting formSetting,
                        ProjectPath projectPath) throws ValidationException, ServerException;
    /**
     * Returns void and takes a ValidationException as an argument rather than declaring it, along
     * with a list of strings.
     */
    void parserHtml(String html, ValidationException ve, FormSetting formSetting, List<String> docAttachCompanySpaceFiles);
    int createCodoc(User user, Company company, int projectKey, int parentKey, FormSetting formSetting, ProjectPath projectPath) throws ValidationException, ServerException;
    int createProjMsg(User user, Company company, int projectKey, int formKey, FormSetting formSetting, ProjectPath projectPath) throws ValidationException, ServerException;
    int createProjHref(User user, Company company, int projectKey, int formKey, FormSetting formSetting, ProjectPath projectPath) throws ValidationException, ServerException;
    int createProjFolder(User user, Company company, int projectKey, int formKey, FormSetting formSetting, ProjectPath projectPath) throws ValidationException, ServerException;

    /**
     * Both takes and returns a ValidationException; isUpNew is a boxed Boolean and can therefore
     * be null, unlike the primitive flags beside it.
     */
    ValidationException validateProjFile(Company company, Project project, User user, FormSetting formSetting, boolean isField, Boolean isUpNew, boolean isSdaOrUda, ValidationException ve) throws ServerException;
    /**
     * Same parameter list as createProjPhoto below, but this one returns the Doc while
     * createProjPhoto returns void.
     */
    Doc createProjFile(User user, Company company, int projectKey, int formKey, int objKey, UploadedFile file, FormSetting formSetting, ProjectPath projectPath, String version, boolean isSdaOrUda, boolean isField) throws ValidationException, ServerException;
    /**
     * Overloads that return a boxed Boolean and declare IOException: one takes a Photo and two
     * root paths, the other a Doc and string keys.
     */
    Boolean resizePhotoForThumbnail(Photo photo, String fileRootPath, String thumbnailRootPath, String oldFile) throws IOException;
    Boolean resizePhotoForThumbnail(Doc doc, String doc_id, String categoryKey, String oldFile) throws IOException;
    boolean checkDocPhotoSupported(Doc doc);
    void createProjPhoto(User user, Company company, int projectKey, int formKey, int objKey, UploadedFile file, FormSetting formSetting, ProjectPath projectPath, String version, boolean isSdaOrUda, boolean isField) throws ValidationException, ServerException;
    /**
     * Declares only ValidationException, not ServerException.
     */
    void importPhotoCategoryFromExcel(Company company, User user, int projectKey, File excelFile, FormSetting formSetting) throws ValidationException;

    List<Doc> loadDocsByDocKeys(Company company, int projectKey, List<String> docKeys);

    String getFileContent(String binary, File projectRoot, String objKey);
    /**
     * Returns a Doc and takes an existing Doc together with an UploadedFile and a version string.
     */
    Doc reloadProjFile(ProjectPath projectPath, User user, Company company, Doc doc, int projectKey, UploadedFile file, FormSetting formSetting, String version) throws ValidationException, ServerException;

    /**
     * Returns an int and declares no checked exception, unlike the createSimpleDoc overload that
     * follows; here read_count, file_mode and pfs_file_id are ints and proj_access is a
     * List<String>.
     */
    int createDocTemplate(User user, Company company, int projectKey, int formKey, int objKey, int objType, String name, int version, int flag1, int flag2, String version_no, String title, String doc_type, String file_size, String description, String located, String indices, String field_1, String field_2, List<String> proj_access, String sda, String field_3, int read_count, int file_mode, int pfs_file_id, String sys_cd, String remoteIp);
    /**
     * Takes no arguments and returns an int.
     */
    int genDocObjKey();
    /**
     * Returns an int and declares both checked exceptions; file_mode is a String here, while
     * createDocTemplate takes an int, and access lists and departments arrive as String arrays.
     */
    int createSimpleDoc(
            User user,
            Company company,
            int projectKey,
            int formKey,
            int objKey,
            int objType,
            int level,
            int flag1,
            int version,
            int parentKey,
            int sortKey,
            int rootKey,
            String name,
            String vitalType,
            String attachmentName,
            String originalAttachmentName,
            String title,
            ProjectPath projectPath,
            String type,
            String version_no,
            String size,
            String desc,
            String located,
            String file_mode,
            String uda,
            int folderKey,
            String homeProjectKey,
            String sda,
            int levels,
            String[] accessList,
            String[] departments,
            boolean isSdaOrUda,
            boolean hasAccessList,
            String creatorDepartment,
            String chainType,
            int pic,
            FormSetting formSetting,
            int deleted,
            String remoteIp,
            String sys_cd) throws ValidationException, ServerException;
    void updateProjNotes(ProjectPath projectPath, User user, Company company, Doc doc, FormSetting formSetting) throws ValidationException, ServerException;
    /**
     * Takes more than the other update methods: a docProjectKey string plus rootPath, context,
     * servletPath and base strings.
     */
    void updateProjCodoc(ProjectPath projectPath, User user, Company company, String docProjectKey, Doc doc, FormSetting formSetting, String rootPath, String context, String servletPath, String base) throws ValidationException, ServerException;
    void updateProjMsg(ProjectPath projectPath, User user, Company company, Doc doc, FormSetting formSetting) throws ValidationException, ServerException;
    void updateProjHref(ProjectPath projectPath, User user, Company company, Doc doc, FormSetting formSetting) throws ValidationException, ServerException;
    /**
     * The only update method in this group that declares ValidationException alone.
     */
    void updateProjFolder(ProjectPath projectPath, User user, Company company, Doc doc, FormSetting formSetting) throws ValidationException;
    void updateProjFile(ProjectPath projectPath, User user, Company company, Doc doc, FormSetting formSetting) throws ValidationException, ServerException;
    void updateProjPhoto(ProjectPath projectPath, User user, Company company, Photo photo, FormSetting formSetting) throws ValidationException, ServerException;
    /**
     * Declares only ServerException.
     */
    void deletePhysicalFile(User user, Company company, Project project, Doc doc)  throws ServerException;
    /**
     * updateType is a boxed Integer and may be null; read_count, file_mode and pfs_file_id are
     * Strings here, unlike the int parameters of createDocTemplate.
     */
    void updateSimpleDoc(
            User user,
            Company company,
            Project project,
            Doc doc,
            String name,
            int level,
            int flag1,
            int flag2,
            Integer updateType,
            int parentKey,
            int sortKey,
            int folderKey,
            String vitalType,
            String attachmentName,
            String originalAttachment,
            String title,
            String type,
            String version_no,
            String size,
            String description,
            String located,
            String indices,
            String field_1,
            int field_2,
            String sda,
            String field_3,
            int field_4,
            String[] proj_access,
            String[] sdaList,
            boolean isProjAccess,
            String attrTags,
            String attrList,
            String storageLocation,
            String status,
            int version,
            FormSetting formSetting,
            int deleted,
            String sys_cd,
            String read_count,
            String file_mode,
            String pfs_file_id
    ) throws ValidationException;
    /**
     * Takes its time value from the caller as a Timestamp, and its updateType is a primitive int,
     * unlike updateSimpleDoc.
     */
    void updateSimplePhoto(User user, Company company, Project project, Photo photo, String name, String vitalType, String title, String remark, int updateType, Timestamp now) throws ValidationException;
    /**
     * Returns a String and declares IOException.
     */
    String getFileTextContentByDoc(Company company, Project project, Doc item) throws IOException;
    void moveDoc(User user, Company company, Project project, Doc doc, FormSetting formSetting, ProjectPath projectPath) throws ValidationException, ServerException;
    /**
     * Document identifiers and types are passed as lists of strings; declares only
     * ValidationException.
     */
    void batchArchiveDocs(User user, Company company, List<String> ch, List<String> types, boolean isArchive, boolean includeSub, boolean isProject) throws ValidationException;
    /**
     * Takes a boolean named isArchive even though the method name concerns freezing.
     */
    void batchFreezeDocs(User user, Company company, List<String> ch, boolean isArchive) throws ValidationException;
    void moveDoc(User user, Company company, Project project, Doc doc, FormSetting formSetting, ProjectPath projectPath, int savedFolderKey) throws ValidationException, ServerException;
    /**
     * Selection is controlled by four boolean flags plus isProject.
     */
    List<Doc> loadSubCodocs(Company company, Doc doc, User user, boolean arcDocList, boolean freDocList, boolean delDocList, boolean isProject);
    /**
     * Paired with batchUnlockDoc, which has an identical parameter list; neither declares a
     * checked exception.
     */
    void batchLockDoc(Company company, Project project, User user, List<Doc> docs);
    void batchUnlockDoc(Company company, Project project, User user, List<Doc> docs);
    int createFileDownloadLog(Company company, User user, Doc doc);
    /**
     * Returns an int computed from three strings: a path, an origin folder and a file name.
     */
    int computeSize(String path, String originFolder, String fileName);
    String parserCodoc(Company company, FormSetting formSetting, Doc doc);

    void updateSubCodoc(User user, Company company, Doc codoc, FormSetting formSetting) throws ValidationException, ServerException;
    /**
     * Returns a String and receives temporary files as a Map from String to String.
     */
    String updateCodoc(Map<String, String> tempFiles, User user, Company company, int projectkey, int formKey, FormSetting formSetting, ProjectPath projectPath, String rootPath, String context, String servletPath, String base) throws ValidationException, ServerException;

    /**
     * The boolean isAdd selects between the two directions of the count change.
     */
    void updateDocCount(int projectKey, int formKey, boolean isAdd, Doc doc, boolean isCompanySpaceView);
    Map<Integer, String> getDocLocationMap(Project p, CtuResourceBundle ctuBundle, List<Doc> docs, boolean isArchived);
    /**
     * The inner map type is raw, so callers see untyped Map values.
     */
    Map<Integer, Map> getDocLocationPathAndSerialNoMap(Company company, Project p, CtuResourceBundle ctuBundle, List<Doc> docs, boolean isArchived);
    /**
     * Both tree-list methods return a raw List.
     */
    List showMoveDocTreeList(ProjectPath projectPath, User user);
    List showMoveDocDirTreeList(ProjectPath projectPath, User user, String filter, boolean isProject);
    /**
     * Takes two parallel lists, the docs and their saveKeys.
     */
    void batchMoveDoc(User user, Company company, ProjectPath projectPath, FormSetting formSetting, List<Doc> docs, List<String> saveKeys) throws ValidationException, ServerException;

    List<Doc> findDocsByParentKeysInProject(int projectKey, int companyKey, Collection<String> parentKeys);
    /**
     * Each filter takes a List<Doc> and returns a List<Doc>.
     */
    List<Doc> filterDocs(ProjectPath projectPath, Company company, User user, List<Doc> docs, boolean isProject);
    List<Doc> filterDocsWithAccessList(int companyKey, User user, List<Doc> docs);
    List<Doc> filterArchivedDocs(ProjectPath projectPath, User user, List<Doc> docs);
    List<Doc> filterParentArchivedDocs(ProjectPath projectPath, User user, List<Doc> docs);
    /**
     * Overloaded by the next method, which omits the scope and DisplayPreferences arguments; both
     * declare ServerException.
     */
    List<Doc> filterDocsInArchivedHierarchical(ProjectPath projectPath, Company company, User user, List<Doc> docs, int scope, DisplayPreferences displayPreferences) throws ServerException;
    List<Doc> filterDocsInArchivedHierarchical(ProjectPath projectPath, Company company, User user, List<Doc> docs) throws ServerException;
    List<Doc> getDocFoldersWithAuthentication(ProjectPath projectPath, Company company, User user, int parentKey, int projectKey);
    List<Doc> getDocFoldersByRootKeyWithAuthentication(ProjectPath projectPath, Company company, User user, int parentKey, int objType);
    /**
     * The alphabetical parameter is a String, not a boolean.
     */
    List<Doc> getDocsByRootKey(Company company, int parentKey, String alphabetical);
    List<Doc> getDocsByCompanyKey(Company company);
    /**
     * Overloaded by the next method, which takes a Doc instead of the four separate access-list
     * strings.
     */
    String makeDocAccessListString(Project project, User user, String field_1, String field_2, String oldField_1, String oldField_2);
    String makeDocAccessListString(Project project, User user, Doc doc);
    Doc getFolder(Company company, Doc doc) throws ServerException;
    /**
     * Returns a Project, not a Doc.
     */
    Project getDocBase(Company company);
    Doc transformTopicBaseToDoc(Company company, TopicBase topicBase);

    List<String> filterDocDirKeys(List<String> docDirKeys, boolean isProject);

    void updateUploadedFlag(Company company, Project project, CtuResourceBundle ctuBundle, int projectKey, int objKey, String remoteIp) throws ServerException, ValidationException;

    /**
     * Returns a java.io.File and declares IOException.
     */
    File getFileByDoc(Company company, int docKey, int projectKey) throws IOException;

    String getMoveTopic(List<String> saveKeys);

    /**
     * Returns counts as Integer values keyed by String.
     */
    Map<String, Integer> calculateDocs(List<Doc> docs, List<Integer> ids);

    TopicBase getDocHoldingRoot(Project project);

    /**
     * Overload that takes no User or Company and returns the Doc itself rather than an int key;
     * objType is a String here, while the first overload takes an int.
     */
    Doc createSimpleDoc(int projectKey, String type, int parentKey, String objType, int level, int flag, int deleted, String version, String size, String location, String uda, String sda, String remoteIp, int sortKey, String department, String chainType, int folderKey, String attachmentName, String[] accessList, String[] departments, String field_1, int pic, String title, int formKey, int objKey, String originalAttachmentName, String attachmentVersion, String sys_cd);
    /**
     * Shorter overload that takes the creator as a String instead of a User.
     */
    Doc createSimpleDoc(int projectKey, String title, String desc, String attachmentName, String originalAttachmentName, String version, String type, int deleted, String creator, String remoteIp);

    void enableDocFlow(User user, int companyKey, int projectKey) throws ServerException;
    ProjDocFlow getProjDocFlow(int projectKey, int companyKey);
    /**
     * Declares ServerException, while getProjDocFlow above declares none.
     */
    ProjDocFlow getProjDocFlowFromConfigFile(User user, int companyKey, int projectKey) throws ServerException;
    DocVersionDef getDocVersionDef(Project project, Company company, String docType);
    List<DocVersion> getDocVersionOptionsVec(Project project, Company company, Doc doc);
    Map<String, DocVersion> getDocVersionOptions(Project project, Company company, Doc doc);
    /**
     * Compares two version strings under a DocVersionRule and returns a boolean.
     */
    boolean isVersion1UpperThanVersion2(DocVersionRule versionRule, int projectKey, String upVersion, String lowerVersion);
    /**
     * Receives HashMaps for validation messages and JSON values from the caller, alongside current
     * and old document lists.
     */
    void batchUpdateDoc(ProjectPath projectPath, Company company, User user, FormSetting fs, List<Doc> docs, List<Doc> oldDocs, HashMap<String, List<ValidationMessage>> vms, HashMap<String, String> jsonValues) throws ValidationException, ServerException;

    void batchCreateDoc(Company company, User user, ProjectPath projectPath, FormSetting fs, List<Map<String, Object>> newDocObjs) throws ValidationException, ServerException;

    List<Map<String, Object>> getBatchCreateDocValueMapList(Company company, User user, ProjectPath projectPath, FormSetting fs, List<String> batchEditColumns) throws ValidationException, ServerException;

    /**
     * Declares no checked exception, whereas addFileDocVersionForSingleRow below declares both.
     */
    void addFileDocVersion(FormSetting fs, Project project, User user, Company company, Doc doc, int companyKey, Doc oldDoc);

    void addFileDocVersionForSingleRow(Project project, User user, Company company, Doc doc, Doc oldDoc, FormSetting formSetting) throws ServerException, ValidationException;

    /**
     * Takes a caller-supplied HashMap of DocVersion values keyed by String.
     */
    void genDocVersionHashMapForBathEditView(ProjectPath projectPath, FormSetting fs, Company company, Doc doc, HashMap<String, DocVersion> oldDocVersion);

    /**
     * Returns void and receives the ValidationException to report into, rather than declaring it.
     */
    void validCurrentVersion( DocVersionDef versionDef, Company company, FormSetting fs, ValidationException ve, String type, String currentVersion, String version, CtuResourceBundle ctuBundle);

    /**
     * Returns the message as a String; isSimple and isVerMajor select between variants.
     */
    String makeVersionValidationMsg( Company company, String type, String currentVersion, boolean isSimple, boolean isVerMajor, CtuResourceBundle bundle);

    String getDocStateName(int projectKey, int companyKey, int state);
    /**
     * Both checks return void and report through the passed ValidationException.
     */
    void checkDocsListHaveFrozen(List<Doc> docs, ValidationException ve, CtuResourceBundle ctuBundle);
    /**
     * The int actionType and five boolean flags determine which actions are checked.
     */
    void checkDocsCanAction(List<Doc> docs, ValidationException ve, User user, boolean doEdit, boolean doTrash, boolean canWorkFlow, boolean docFlow, int actionType);

    void copyDocFile(Company company, Project project, int folderKey, int docKey);
    HashMap<String, StateDef> getDocStatsMap(Project project);
    /**
     * Returns a raw Map.
     */
    Map getDocsByStates(Company company, Project project, CtuResourceBundle bundle);

    void genDocFlowParam(WebContext wc, Company company, ProjectPath projectPath, User user, List<Doc> docs);

    void validateCurrentDocVersion(Company company, User user, Project project, FormSetting fs, ValidationException ve, Doc doc);
    void putDocVersionOptions(WebContext wc, Project project, String labelOption, String labelVersion, String version);

    void putDocAuthenticationParameters(Project currentProject, WebContext wc, FormSetting fs, Doc doc, boolean itemSecondaryAction);
    ObjectCountByState loadNoStateDocCount(int companyKey, int projectKey, String inWorkflow);
    List<Doc> findRequiredFiles(int projectKey, int companyKey);
    void updateDocProcess(Company company, FormSetting formSetting, User user, Project project, Doc doc) throws ValidationException, ServerException;
    /**
     * Returns a String and declares ServerException; isDistribute is one of its inputs.
     */
    String converterToPdf(Company company, Project project, int companyKey, String path, String originFile, String fileType, boolean isDistribute) throws ServerException;

    /**
     * pdfDownloadPermission is a raw List, and forbidType is an int.
     */
    String pdfEncryption(Company company, Project project, User user, String filePath, String originFile, boolean selected, String password, List pdfDownloadPermission, boolean isDistribute, int forbidType) throws ServerException;

    HashMap<Integer, String> loadDocConfidentialitiesMap(CtuResourceBundle bundle);

    boolean isValidDocDeliverySecretLevel(int level);

    /**
     * Overloaded by the next method, which omits the company key.
     */
    List<Doc> findDocs(int projectKey, int companyKey, String name);

    List<Doc> findDocs(int projectKey, String name);

    List<Doc> findDocFolder(int projectKey, int companyKey);

    void setPolicyEnvironment(WebContext wc, Company company, Project project, List<DocConfidentiality> confidentialities);

    /**
     * Declares ServerException.
     */
    DocSecurityPolicy getRecentPolicyByDoc(Company company, Project project, Doc doc) throws ServerException;
    boolean hasAvailableDocCenterProcess(int companyKey);

    Map<Integer, Doc> getDocMapByObjKey(Collection<Doc> docs);

    Map<Integer, Doc> getDocMapByObjKey(Company company) throws ServerException;

    Map<Integer, List<Doc>> getDocMapByParentKey(Collection<Doc> docs);

    /**
     * Returns a StringBuilder, the same type that createDocAccessListModLog takes as its modLog
     * argument.
     */
    StringBuilder makeDocAccessListModLog(Project project, User user, Doc doc, String field_1, String field_2, String old_field_1, String old_field_2);

    void createDocAccessListModLog(Company company, int companyKey, int projectKey, StringBuilder modLog);

    void createDocServer(Company company, String proj_name, String server_key, String cluster_key, String master, String remark, String proj_folder, String field_1, String field_2, String config_path, String distribution_enabled);

    /**
     * Declares only ValidationException.
     */
    void archiveDoc(User user, Company company, FormSetting fs) throws ValidationException;
     void updateDocServer(Company company, String proj_name, String server_key, String cluster_key, String master, String remark, String proj_folder, String field_1, String field_2, String flag, String config_path, String distribution_enabled);
     int activeDocServerCount(Company company);
     List<DocServer> loadDocServers(Company company);
     List<DocServer> loadActiveDocServers(Company company);
     DocServer loadDocServerByServerId(Company company, String serverId);
     DocServer loadActiveDocServerByServerId(Company company, String serverId);

    void deleteDocServer(Company company, String serverId);

    String getDefaultDocServer(Company company);

    boolean produceKeyPair(Company company);

    /**
     * Returns the port as an int, and the next method returns the remaining host part as a String.
     */
    int getPortWithoutDomainName(String domainName);
    String getDomainNameWithoutPort(String domainName);
    String makeDocServerDomainNameUrl(Company company, DocServer docServer, int port, boolean isHttp);
    /**
     * Takes its parameters as a Map from String to String and returns one String.
     */
    String makeEncodedQueryString(Map<String, String> paramMap);
    /**
     * Both calculate methods take two DocServer values and return a DocServer.
     */
    DocServer calculateRemoteTargetDocServer(DocServer localDocServer, DocServer remoteDocServer);
    DocServer calculateRemoteProxyTargetDocServer( DocServer ownerDocServer, DocServer targetDocServer);
    boolean isRemoteProxyTargetEZTW( DocServer ownerDocServer, DocServer targetDocServer);

    /**
     * The docKey is a boxed Integer and may be null.
     */
    String makeEZTWDownloadLinkWithoutLogin(Company company, Integer docKey);

    String encodeDssDocDownloadUrl(Company company, User user, DocServer localDocServer, int downloadType, Doc doc, int batchDownloadId);

    /**
     * Takes collections of project keys and docs, plus a batch download id.
     */
    String encodeDssBatchDocDownloadUrl(Company company, User user, DocServer localDocServer, int downloadType, Collection<Integer> projectKeys, Collection<Doc> docs, int batchDownloadId);

    /**
     * Returns a String array rather than a single String.
     */
    String[] encodeDssDocUploadQueryParam(Company company, User user, DocServer localDocServer, int uploadType, Integer projectKey, Integer parentKey);
    boolean isLimit(Company company);
    List<KeyPairLog> LoadKeyPairLog(Company company);
    void createKeyPairLog(Company company);

    void updateHasDocFlag(int projectKey, int companyKey, int folderKey, boolean isDel);

    /**
     * Photo and Doc variants share one shape, each taking a project key and an object, returning
     * the same type and declaring ServerException.
     */
    Doc computeLatestDoc(int projectKey, Doc doc) throws ServerException;
    Photo computeLatestPhoto(int projectKey, Photo photo) throws ServerException;

    List<DocDirectory> loadDocDirectories(int projectKey, int companyKey) throws ServerException;
    /**
     * Overload of createProjPhoto that takes an int user and primitive fields instead of a User
     * and an UploadedFile, and declares only ServerException.
     */
    void createProjPhoto(int user, int companyKey, int projectKey, String title, int type, String graph, String path, String name,  String time_stamp, int parentKey, int folderKey, int pic, int objType, int deleted) throws ServerException;

    void createSimplePhoto(User user, Company company, int projectKey, int parentKey, int formKey, String attachmentName, int version, String version_no, String field_2, String title, String field_4, int type, int size, int folderKey, int pic, int deleted) throws ValidationException, ServerException;

    List<Photo> findPhotos(int projectKey, int companyKey, String name);

    List<Photo> findPhotosByParentKey(int projectKey, int companyKey, String name);

    /**
     * Takes an int deleted value together with a User, Company and FormSetting.
     */
    void updatePhotoDeletedFlag(int deleted, User user, Company company, CtuResourceBundle ctuBundle, FormSetting formSetting) throws ServerException;

    boolean isProjPhotoDeleted(int companyKey, int projectKey);

    /**
     * Takes both a Company object and an int companyKey.
     */
    void deleteDoc(Company company, int projectKey, int companyKey);

    void createDocMailLog(CtuResourceBundle ctuBundle, int user, int projectKey, int docKey, String title, String remoteIp);

    /**
     * Takes its recipients as a single MailRecipientInfo, plus a String projObjKey.
     */
    void createDocMailLogBySendToAndCarbonCopyAndBlindCarbonCopy(CtuResourceBundle ctuBundle, int user, int projectKey, int docKey, String projObjKey, MailRecipientInfo mailRecipientInfo);

    /**
     * Takes a raw InputStream plus a Jersey FormDataBodyPart, and declares IOException in addition
     * to the other two checked exceptions.
     */
    DocBaseBean uploadDocFile(int user, int projectKey, int companyKey, int docKey, int photoKey, String attachmentName, InputStream uis, FormDataBodyPart bp) throws ValidationException, ServerException, IOException;

    /**
     * The bean-based methods identify the user by an int key rather than a User object.
     */
    DocBaseBean createDoc(int userKey, int parentKey, DocBaseBean docBean) throws ValidationException, ServerException;

    DocBaseBean updateDoc(int userKey, int projectKey, DocBaseBean doc) throws ValidationException, ServerException;

    /**
     * Takes two int parameters named projectKey and projectKey1 after the user key;
     * loadAccessListModLog and loadPhotoModLog share this shape.
     */
    List<ModLog> loadModLog(int user, int projectKey, int projectKey1) throws ValidationException, ServerException;

    List<ModLog> loadAccessListModLog(int user, int projectKey, int projectKey1) throws ValidationException, ServerException;

    /**
     * Besides the stream and body part, takes a FormDataContentDisposition, and does not declare
     * IOException.
     */
    PhotoBaseBean uploadPhoto(int user, int companyKey, int projectKey, int photoKey, InputStream uis, FormDataBodyPart bp, FormDataContentDisposition fdcd) throws ValidationException, ServerException;

    PhotoBaseBean updatePhoto(int user, int companyKey, PhotoBaseBean photoBean) throws ValidationException, ServerException;

    void deletePhoto(int user, int companyKey, int projectKey) throws ValidationException, ServerException;

    List<ModLog> loadPhotoModLog(int user, int projectKey, int projectKey1) throws ValidationException, ServerException;

    /**
     * Declares org.json's checked JSONException.
     */
    JSONObject serialize(PhotoBaseBean photoBean) throws JSONException;
    
    boolean isInAccessList(Doc doc, User user, boolean checkTaskTransfer);
    /**
     * Returns a boolean, also receives a ValidationException argument, and declares
     * ServerException.
     */
    boolean canExecuteWorkflow( Doc doc, Project project, Company company, User user, ValidationException ve) throws ServerException;

    List<Doc> findDocByTodos(int user, List<ToDo> todos);
    List<Doc> getProjDocListByNewestDoc(int user, int user1, int projectKey);
}

package com.fenmetia.tm.server;

import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.data.Alarm;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.DocDelivery;
import com.fenmetia.tm.data.DocDeliveryAttachment;
import com.fenmetia.tm.data.DocDeliveryAuthTreeNode;
import com.fenmetia.tm.data.DocDeliveryAutoGenerateRule;
import com.fenmetia.tm.data.DocDeliveryModLog;
import com.fenmetia.tm.data.DocDeliveryOrgPermission;
import com.fenmetia.tm.data.DocDeliveryProjCompany;
import com.fenmetia.tm.data.DocDeliveryUserPermission;
import com.fenmetia.tm.data.OBSRoot;
import com.fenmetia.tm.data.ProcessBase;
import com.fenmetia.tm.data.ProcessCounterSign;
import com.fenmetia.tm.data.ProcessInstance;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.StateInstance;
import com.fenmetia.tm.data.ToDo;
import com.fenmetia.tm.data.TreeNode;
import com.fenmetia.tm.data.TreeRoot;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserBrief;
import com.fenmetia.tm.server.digitalRecord.DigitalRecordOrganization;
import com.fenmetia.tm.server.file.UploadedFile;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.apache.poi.ss.usermodel.Workbook;
import org.springframework.lang.Nullable;
import org.webmacro.servlet.WebContext;

/**
 * <p>
 * DocDeliveryIF是公文相關的service介面
 * </p>
 *
 */
public interface DocDeliveryIF extends IFServer {

    /**
     * <p>
     * loadDocDelivery
     * </p>
     *
     * @param companyKey
     *            int
     * @param projectKey
     *            int
     * @param docDeliveryKey
     *            int
     * @return DocDelivery
     */
    public DocDelivery getDocDeliveryByDocDeliveryKey(int companyKey, int projectKey, int docDeliveryKey);

    /**
     * Overload without a project key; the three-argument form above also takes projectKey.
     */
    public DocDelivery getDocDeliveryByDocDeliveryKey(int companyKey, int docDeliveryKey);

    /**
     * Keys come in a Set, so duplicate keys in the request collapse before the lookup.
     */
    public List<DocDelivery> getDocDeliveryByDocDeliveryKeys(int companyKey, Set<Integer> docDeliveryKeys);

    /**
     * <p>
     * 取得用於公文編號查詢的相關issuing id，包括系統內部，也包括外部，可能有重複的部分
     * </p>
     * 
     * @param companyKey
     * @param projectKey
     * @param issuingKey
     * @param sendOrReceive
     *            0: 發文= send, 1: 收文= receive
     * @return all(系統內部， 外部公文號)
     */
    public Set<String> getIssuingIds(int companyKey, int projectKey, String issuingKey, int sendOrReceive);

    public Map<String, Object> setDocDeliveryReportParameter(DocDelivery docDelivery, Company company, User user);

    /**
     * Overload that starts from an existing File; the next one starts from a company and an
     * outbound DocDelivery.
     */
    public File createOutboundDocDeliveryPdfWithDIByJAgent(File docFile);

    /**
     * <p>
     * 產出發文公文含DI的PDF
     * </p>
     * 
     * @param company
     * @param outDocDelivery
     * @return
     */
    public File createOutboundDocDeliveryPdfWithDIByJAgent(Company company, DocDelivery outDocDelivery);

    /**
     * <p>
     * 將含DI的發文公文PDF讀入ByteArrayOutputStream
     * </p>   
     *
     * @param diFile
     * @return
     */
    public ByteArrayOutputStream createBAOSByOutboundDocDeliveryPdfCreatedWithDIByJAgent(File diFile) throws IOException;

    /**
     * Two overloads share this name and differ in parameter order. This one returns the PDF as
     * bytes. The next writes into the caller's ByteArrayOutputStream, returns the iText Document,
     * and declares DocumentException and IOException.
     */
    public byte[] createDocDeliveryPdf(DocDelivery docDelivery, Company company, User user, CtuResourceBundle rb, String moduleName, String fileName, String serialNumber, String state, String delivery);

    public Document createDocDeliveryPdf(Company company, User user, DocDelivery docDelivery, ByteArrayOutputStream baOutStrm, Map<String, DigitalRecordOrganization> digitalOrgMap, String format, String fileName) throws DocumentException, IOException;

    public List<DocDelivery> loadDocDeliveryInList(Company company, final int projectKey, final int actionId, final FormSetting<?> fs);

    public List<DocDelivery> loadDocDeliveryOutList(Company company, final int projectKey, final FormSetting<?> fs);

    public List<DocDelivery> loadDocDeliveryOutListForNonProjOrProjWithSpecificStatus(Company company, final FormSetting<?> fs);

    public List<DocDeliveryModLog> loadDocDeliveryModLogs(int companyKey, int projectKey, int docDeliveryKey);

    public List<DocDeliveryAttachment> loadDocDeliveryAttachments(int companyKey, int projectKey, int docDeliveryKey, boolean sqlUpdate);

    public DocDeliveryAttachment loadDocDeliveryAttachment(int companyKey, int projectKey, int docDeliveryKey, int attachmentKey);

    /**
     * Declares ValidationException, while the find* helpers below take one as an argument. Callers
     * of this method must handle it as a thrown exception.
     */
    public List<DocDelivery> queryDocDelivery(Company company, int projectKey, final FormSetting<?> fs, boolean isDocDeliveryIn, int searchEntity, User user) throws ValidationException;

    /**
     * Returns nothing, so any ordering must be applied to the list that is passed in.
     */
    public void sortDocDeliveryList(boolean sortAsc, int sortBy, List<DocDelivery> docDeliveryList);

    /**
     * <p>
     * 依照使用者輸入字串尋找出符合字串位置的符合字串，若該搜尋字串可以有多個值以逗號做為區隔
     * </p>
     * 
     * @param txt
     * @param formSetting
     * @param verror
     * @param query
     * @param keyLoc
     */
    public void findMultiLikeString(String txt, FormSetting<?> formSetting, ValidationException verror, StringBuilder query, String keyLoc);

    /**
     * <p>
     * 依照使用者輸入字串尋找出符合字串位置的符合字串，若該搜尋字串可以有多個值以逗號做為區隔
     * </p>
     * 
     * @param txt
     * @param formSetting
     * @param verror
     * @param query
     * @param keyLoc
     */
    public void findMultiCompleteString(String txt, FormSetting<?> formSetting, ValidationException verror, StringBuilder query, String keyLoc);

    /**
     * <p>
     * 依照使用者輸入字串尋找出符合字串位置的符合字串，若該搜尋字串可以有多個值以逗號做為區隔，此為數字型態
     * </p>
     * 
     * @param txt
     * @param formSetting
     * @param verror
     * @param query
     * @param keyLoc
     */
    public void findMultiCompleteInteger(String txt, FormSetting<?> formSetting, ValidationException verror, StringBuilder query, String keyLoc);

    /**
     * Shares the StringBuilder and ValidationException argument pattern of the find* methods
     * above, with a date range and a default CtuDate.
     */
    public void findTimeStampDate(String firstDate, String lastDate, CtuDate defaultCd, FormSetting<?> fs, ValidationException verror, StringBuilder sb, String fieldName, boolean isDocDeliveryIn);

    /**
     * <p>
     * 依據文號取得公文處理信息（非同專案）
     * </p>
     *
     * @param company
     * @param projectKey
     * @param issuingId
     * @return
     */
    public List<DocDelivery> getDocDeliverysByIssuedIds(Company company, int projectKey, String issuingId);

    /**
     * Overload without a project key; compare getDocDeliverysByIssuedIds above, which takes
     * projectKey.
     */
    public List<DocDelivery> getDocDeliveriesByIssuedIds(Company company, String issuingId);

    public List<DocDelivery> getDocDeliverysByOriIssuingID(Company company, int projectKey, String issuingId);

    /**
     * The caller supplies the modLogs list, and the method returns an int.
     */
    public int attach(Company company, User user, int correlationKey, int clientKey, UploadedFile uploadedFile, List<DocDeliveryModLog> modLogs, boolean isNew);

    public void updateDocDeliveryAttachment(int companyKey, User user, int accessLevel, int projectKey, int docDeliveryKey, int attachmentKey, int actionId, String type, String description, String dateText, String reUploader, String remark, boolean isAfterWorkFlow);

    public void setDocDeliveryAttachmentIsAfterWorkflow(DocDelivery docDelivery, int attachmentKey);

    /**
     * <p>
     * find the UserBriefs by org and keyword
     * If the keyword is empty, only find users by the org name
     * </p>
     *
     * @param company
     *            Company
     * @param orgKey
     *            the org name
     * @param key
     *            the keyword to the user name
     * @return List<UserBrief>
     */
    List<UserBrief> findInteralUserBriefsByOrgNameAndUserName(Company company, String orgKey, String key);

    /**
     * Lock and unlock both declare ValidationException, so a refused lock or unlock reaches the
     * caller as a thrown exception.
     */
    void lockDocDeliveryAttachment(final int companyKey, final User user, final DocDeliveryAttachment attachment) throws ValidationException;

    void unlockDocDeliveryAttachment(final int companyKey, final User user, final DocDeliveryAttachment attachment) throws ValidationException;

    /**
     * get the doc delivery data and validate the user role
     * 
     * @param company
     *            Company object
     * @param user
     *            User object
     * @param projectPath
     *            project path
     * @param obsFrom
     * @param docId
     *            the requested doc delivery id
     * @param docDelivery
     *            DocDelivery object
     * @param wc
     *            the request servlet wrapper
     * @param ve
     *            parameters validation
     */
    @SuppressWarnings("rawtypes")
    void viewDocDeliveryWithValidationMessages(Company company, User user, ProjectPath projectPath, int obsFrom, int docId, DocDelivery docDelivery, WebContext wc, ValidationException ve);

    /**
     * toCopy is a plain flag passed with the attachment being deleted.
     */
    void deleteAttachment(Company newCompany, User user, DocDelivery docDelivery, DocDeliveryAttachment attachment, boolean toCopy);

    /**
     * Declares AccessViolationServerException separately from ServerException, so callers can tell
     * an access refusal apart from other server failures.
     */
    void docDeliveryAttachmentDataCheck(final Company newCompany, final User user, final int projectKey, final int docDeliveryKey, final int attachmentKey, final boolean checkedLocked,
        final VirtualSession session, final WebContext wc) throws AccessViolationServerException, ServerException;

    @Deprecated
    boolean docDeliveryAttachmentAccessRightCheck(final int companyKey, final ProjectPath projectPath, final User user, final DocDelivery docDelivery);

    /**
     * Returns a plain int key.
     */
    int genDocDeliveryKey();
    
    public String getSearchIndexData(DocDelivery docDelivery, CtuResourceBundle rb, OBSRoot<?> obsRoot);

    public String getSummaryFileName(UploadedFile uploadFile);

    int executeDocDeliveryProcess(Company newCompany, User user, @Nullable Project newProj, DocDelivery docDelivery, int actionId, int processInstId, int taskId) throws ServerException, ValidationException;

    boolean executeDocDeliveryProcess(Company newCompany, User user, DocDelivery docDelivery, FormSetting<?> formSetting);

    /**
     * Reports blanks by throwing ValidationException rather than through an argument.
     */
    void checkBlankInProgenitor(User user, FormSetting<?> formSetting) throws ValidationException;

    /**
     * Inbound and outbound creation share this signature shape. messageLevel appears only on the
     * create methods, not on updateDocDeliveryOut or updateDocDeliveryIn.
     */
    void createDocDeliveryOut(Company company, int projectKey, int docDeliveryKey, User user, FormSetting<?> formSetting, List<UploadedFile> fileList, int messageLevel, ValidationException verror) throws ValidationException;

    public void updateDocDeliveryAttachmentsField(DocDelivery docDelivery);

    public void createDownloadAttachmentModLog(Company company, User user, int type, DocDeliveryAttachment atta);

    public String getSpeedLabel(final String speed, CtuResourceBundle rs);

    public String getSecretLevelLabel(final String secretLevel, CtuResourceBundle rs);

    public String getStateLabel(final String stateKey, CtuResourceBundle rs);

    public String getDeliveryLabel(final String deliveryKey, CtuResourceBundle rs);

    public Map<Integer, String> getDepartmentTitleExtMapping(Company company);

    /**
     * Outbound update; updateDocDeliveryIn below has the same signature for inbound records.
     */
    void updateDocDeliveryOut(Company company, DocDelivery out, User user, FormSetting<?> formSetting, List<UploadedFile> fileList, ValidationException verror) throws ValidationException;

    void updateDocDeliveryIn(Company company, DocDelivery in, User user, FormSetting<?> formSetting, List<UploadedFile> fileList, ValidationException verror) throws ValidationException;

    void ctrlObsCheckBox(int attrFrom, List<String> selectedObs, String obsSelected);

    List<TreeNode> getShowObsTree(TreeRoot root, List<String> selectedObs, List<String> queryOBSKey, int query_type, int projKey);

    /**
     * Declares IOException because it produces UploadedFile objects from existing attachments.
     * Only the keys in selectedAttachmentKeys are passed for copying.
     */
    List<UploadedFile> copyExtraAttachments(Company company, User user, int fromDocKey, int toProjectKey, List<Integer> selectedAttachmentKeys, boolean copyAfterCancel) throws IOException;

    void createDocDeliveryIn(Company company, int projectKey, int docDeliveryKey, User user, FormSetting<?> formSetting, List<UploadedFile> fileList, int messageLevel, ValidationException verror) throws ValidationException;

    /**
     * Declares ServerException, so a failed alarm computation is thrown rather than returned as
     * null through this signature.
     */
    Alarm computeAlarm(Company newCompany, DocDelivery docDelivery) throws ServerException;

    /**
     *
     * "$deliverySpeed","$correlativeProject","$deliveryCode","$deliveryTitle","$secretLevel","$deliverySync","$deliveryOfficial"
     *
     * <p>
     * 目前總共有7個主欄位資訊，我們以<SPLIT TOKEN>分隔來做區隔，與其他可能會進行split以及搜尋的方法即使有訂義相對應的欄位，我們都需要補上該特殊字元以避免交互影響
     * </p>
     *
     * @param fs
     * @param coll
     * @param docType
     * @return
     */
    String encodeDocDeliveryDescription(FormSetting<?> fs, String coll, String docType);

    public List<DocDelivery> getDocDeliveriesByDocDeliveryType(int companyKey, final int projectKey, final String docDeliveryType);

    public List<DocDelivery> getDocDeliveriesByCompanyKey(int companyKey);

    public List<DocDelivery> getDocDeliveriesBySerialNumber(int companyKey, int projectKey, boolean includeIn, String serialNumber);

    /**
     * <p>
     * 依據發文字號/收文號取得其他公文
     * </p>
     *
     * @param company
     * @param projectKey
     * @param includeIn
     * @param issuingId
     * @param docDeliveryKey
     * @return List<DocDelivery>的列表
     */
    public List<DocDelivery> getDocDeliveriesByIssuingId(Company company, int projectKey, boolean includeIn, String issuingId, int docDeliveryKey);

    public void createDocDeliveryByType(int projectKey, int taskKey, User user, String fromPage, FormSetting<?> formSetting);

    /**
     * The read-only structure, organization and user ids all arrive as single Strings, not as
     * lists.
     */
    public void updateDocDeliveriesAccessList(int companyKey, int submiterOrgKey, String readonlyStructIds, String readonlyOrgIds, String readonlyUserIds, String obsSelected);
    
    /**
     * Returns an int, unlike the other state and key updates below, which return void.
     */
    public int updateDocDeliveryState(int companyKey, int docDeliveryKey, String state);

    public void updateDocDeliveryStateAndIssuedAt(int companyKey, int docDeliveryKey, String state, int issuedAt);

    public void updateDocDeliveryProjObjKey(int companyKey, int docDeliveryKey, int projObjKey);

    /**
     * Keys arrive as a Set, so duplicates are not assigned twice from the argument alone.
     */
    public void assignDocDelivery(Company company, User user, int projectKey, Set<Integer> docDeliveryKeys, String dealer);
    
    /**
     * 以他的obj key為主
     * @param docDeliveries
     * @return
     */
    public Map<Integer, DocDelivery> getDocDeliveryMapByObjKey(Collection<DocDelivery> docDeliveries);
    
    /**
     * 此公司全部project內
     * @param company
     * @return
     */
    public Map<Integer, DocDelivery> getDocDeliveryMapByObjKey(Company company);
    
    public String getNextFormattedSerialNumber(int companyKey, int projectKey, boolean isDocIn);
    
    /**
     * Returns an Apache POI Workbook; writing it out is left to the caller.
     */
    public Workbook createDocDeliveryXls(Company company, User user, List<DocDelivery> docDeliveries, FormSetting<?> formSetting);
    
    public void convertTitleString(Company company, User user, FormSetting<?> formSetting, int projKey);

    public void convertDocOutTitle(Company company, User user, FormSetting<?> formSetting, int projKey);
    
    /**
     * The inbound and outbound sample builders return a String and declare ServerException.
     */
    String createSampleXls(Company company, User user, FormSetting<?> formSetting, int projKey) throws ServerException;

    String createSampleXlsDocOut(Company company, User user, FormSetting<?> formSetting, int projKey) throws ServerException;

    /**
     * Despite its name, fileInputStream is a File. lastRowNum is supplied by the caller, not read
     * inside.
     */
    void getDocInDataFromXls(Company company, User user, File fileInputStream, int projKey, int lastRowNum) throws ValidationException;

    void getDocOutDataFromXls(Company company, User user, File fileInputStream, int projKey, int lastRowNum) throws ValidationException;
    
    public String getCompanyDocDeliveryTempDir(Company company);
    
    /**
     * isIn is a boxed Boolean, so null is a possible argument, unlike the primitive flags
     * elsewhere. formSetting is a raw FormSetting. The method both returns a ValidationException
     * and declares it as thrown.
     */
    public ValidationException importBulkAttachmentFromExcel(Company company, final User user, final int intClientKey, final FormSetting formSetting, Boolean isIn,
            boolean hasImage) throws ValidationException, ServerException;

    /**
     * Loads by a list of object keys; duplicates in that list are not collapsed by the signature,
     * unlike the Set-based loaders.
     */
    List<DocDelivery> loadDocDeliveryByObjKey(Company newCompany, User user, List<Integer> objKeys);

    /**
     * Check the state to each doc delivery
     * 
     * @param docDeliveries
     * @param projectKey
     * @param oldstate
     * @param rb
     * @param verror
     * @return the doc delivery keys havent been saved yet
     */
    List<Integer> checkState(List<DocDelivery> docDeliveries, int projectKey, String oldstate, CtuResourceBundle rb, ValidationException verror);

    /**
     * docDeliveryKey is a String here, while most methods take it as an int. An overload below
     * adds an int docKey between the project key and the issuing id.
     */
    public int countOtherDocDeliveryWithIssuingId(int companyKey, int projectKey, String issuingId, String docDeliveryKey);
    
    /**
     * 在此指定 projCompany 所使用的 issueId 之外是否還有其他人佔用
     * 
     * @param companyKey
     * @param projectKey
     * @param projCompanyKey
     * @param docKey
     * @param issuingId
     * @param docDeliveryKey
     * @return
     */
    public int countOtherDocDeliveryWithIssuingIdAndProjCompanyId(int companyKey, int projectKey, int projCompanyKey, int docKey, String issuingId, String docDeliveryKey);
    
    /**
     * 判斷當前正在 update 的公文id與目前已存在的公文id是否重覆
     * @param companyKey
     * @param projectKey
     * @param docKey
     * @param issuingId
     * @param docDeliveryKey
     * @return
     */
    public int countOtherDocDeliveryWithIssuingId(int companyKey, int projectKey, final int docKey, final String issuingId, final String docDeliveryKey);

    public String getDocDeliveryDocumentId(int companyKey, int docKey);

    /**
     * isOut is a boxed Boolean, so null is a possible argument alongside the primitive keys.
     */
    int getDocDeliveryInDaysByCompany(String docType, int companyKey, int projectKey, String newState, Boolean isOut);

    /**
     * DigitalRecord的名字轉為本地組織的名字
     * 
     * @param company
     * @param dName
     * @return
     */
    public String convertToOrgName(Company company, String dName);
    
    /**
     * 將文件中的接收者解析出來
     * 
     * @param company
     * @param docDelivery
     */
    public void parseToReceptors(Company company, DocDelivery docDelivery);
    
    /**
     * 將現存的收文部門更新給collabrating organization
     * 
     * @param company
     * @param docDelivery
     */
    public void updateReceptors(Company company, DocDelivery docDelivery);
    
    /**
     * 
     * @param company
     * @param includeOrg
     * @param includeUser
     * @return
     */
    public DocDeliveryAuthTreeNode getCompanyUsers(Company company, boolean includeOrg, boolean includeUser);
    

    /**
     * type is a String; the neighbouring org list documents it as IN or OUT.
     */
    public List<DocDeliveryUserPermission> loadDocDeliveryPremissionUserListByCompany(int companyKey, String type);

    /**
     * * 
     * @param companyKey
     * @param type (IN, OUT)
     * @return
     */
    public List<DocDeliveryOrgPermission> loadDocDeliveryPremissionOrgListByCompany(int companyKey, String type);
    
    /**
     * 取得 Company 中的外部組織是否有允許，去取得收文及發文的僅限部門權限
     * 
     * @param companyKey current company
     * @param orgKeys 外部組織
     * @param type (IN, OUT)
     * @return
     */
    public boolean isExtDirectedOrgInDocDeliveryPremissionOrgListByCompany(int companyKey, List<Integer> orgKeys, String type);
    
    /**
     * The whole read-only setting arrives as one String per company and type.
     */
    public void updateDocDeliveryPremissionReadonlyListByCompany(int companyKey, String type, String userReadonlySettingString);

    void createDocDeliveryModLog(DocDelivery docDelivery, User user, String remark);

    /**
     * Takes the process and state instances directly, while reset and revoke below take only the
     * User.
     */
    void adoptProcessAndUpdateState(DocDelivery docDelivery, ProcessInstance processInstance, StateInstance stateInstance);

    void resetProcessAndUpdateState(DocDelivery docDelivery, User user);
    
    void revokeProcessAndUpdateState(DocDelivery docDelivery, User user);

    /**
     * Return the company's base process list and auto process list, used to know the process for doc delivery.
     * 
     * @param company
     * @return list of ProcessBase
     */
    List<ProcessBase> loadDocDeliveryProcessList(Company company);

    boolean isDocDeliveryProcessActivated(Company company);

    /**
     * The can* checks share the docDelivery, company, user and isIn arguments. canEditAttachment
     * and canEnterEditPage also take a DocDeliveryProjCompany.
     */
    boolean canEdit(DocDelivery docDelivery, Company company, User user, boolean isIn);
    
    boolean canChangeState(DocDelivery docDelivery, Company company, User user, boolean isIn);
    
    boolean canEditAttachment(DocDelivery docDelivery, Company company, User user, boolean isIn, DocDeliveryProjCompany projCompany);
    
    boolean canRunProcess(DocDelivery docDelivery, Company company, User user, boolean isIn);

    /**
     * Entry point to call when the company's process support setting changes; it returns nothing.
     */
    void handleIsDocDeliveryProcessSupportedChange(Company company);

    void handleProcessClose(Company company);
    
    boolean canEnterEditPage(DocDelivery docDelivery, Company company, User user, boolean isIn, DocDeliveryProjCompany projCompany);

    boolean canResetProcess(DocDelivery docDelivery, Company company, User user, boolean isIn);

    List<DocDelivery> findDocDeliveriesByTodos(int companyKey, List<ToDo> todos);

    List<ProcessCounterSign> getDocDeliveryCounterSignObjects(DocDelivery docDelivery);

    /**
     * 依照公司key取得自動正收發文規則
     * 
     * @param companyKey
     * @return
     */
    Optional<DocDeliveryAutoGenerateRule> loadDocDeliveryAutoGenerateRuleByCompanyKey(int companyKey);
    
    /**
     * 建立公司的新自動正收發文規則
     * 
     * @param companyKey
     */
    void createDocDeliveryAutoGenerateRuleByCompanyKey(int companyKey);

    void updateDocDeliveryAutoGenerateRule(DocDeliveryAutoGenerateRule docDeliveryAutoGenerateRule);    

    /**
     * The current time comes in as a Calendar rather than being read inside, so the daily check is
     * evaluated against whatever moment the caller passes.
     */
    void dailyCheckAndUpdateDocDeliveryAutoGenerateRule(Calendar rightNow);

    /**
     * sentCount is written as given for the company and record keys.
     */
    void updateSentCountByCompanyKeyAndDocDeliveryKey(int companyKey, int docDeliveryKey, int sentCount);

    /**
     * 
     * @param companyKey
     * @param docDeliveryKey
     * @param timeStamp
     */
    void updateWaitUntilByCompanyKeyAndDocDeliveryKey(int companyKey, int docDeliveryKey, Timestamp timeStamp);

    /**
     * 
     * @param companyKey
     * @param docDeliveryKey
     * @param documentId
     */
    void updateDocumentId(int companyKey, int docDeliveryKey, String documentId);

    /**
     * 
     * @param companyKey
     * @param docDeliveryKey
     * @param user
     * @param newState
     */
    void updateDocDeliveryStateAndWaitUntil(int companyKey, int docDeliveryKey, User user, String newState);

    /**
     * Identified by company, attrFrom and user key only, with no record key.
     */
    void switchTagByUserKey(int companyKey, int attrFrom, int userKey);

    /**
     *
     * Get all such kind of attachment mapping data
     * 
     * @param companyKey
     * @param projectKey
     * @param docKey
     * @return Map<String, String>
     */
    public Map<String, String> getAttachmentMapping(int companyKey, int projectKey, int docKey);

    /**
     * 
     * Get all such kind of application data for DocDelivery
     * 
     * @param companyKey
     * @param projectKey
     * @param docKey
     * @return Map<Integer, String>
     */
    public Map<Integer, String> getAppLongDataMapping(int companyKey, int projectKey, int docKey);

    /**
     * 將附件做為一個物件塞入FormSetting
     * 
     * @param companyKey
     * @param projectKey
     * @param docKey
     * @param attaType
     * @param fs
     */
    void putAttachmentInfoIntoFormSetting(int companyKey, int projectKey, int docKey, String attaType, FormSetting<?> fs);
}

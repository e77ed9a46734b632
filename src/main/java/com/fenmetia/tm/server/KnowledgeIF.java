/*
 * Declares the knowledge-base service. It covers knowledge entries and their ordering, requests
 * for viewing with start and end dates, the tree of folders, boards and events shown to a user,
 * and filtering of Lucene search hits by what the user may see. Many methods use raw List and
 * HashMap types, so element types are fixed only by implementations and callers must cast.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CacheManager;
import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.license.LicenseKey;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.BulletinBoard;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.DocDelivery;
import com.fenmetia.tm.data.Event;
import com.fenmetia.tm.data.Knowledge;
import com.fenmetia.tm.data.KnowledgeRoot;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.ReqForViewing;
import com.fenmetia.tm.data.TreeNode;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.fulltextsearch.CtuSearchDocument;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.apache.lucene.document.Document;

/**
 * Extends CacheManager<Integer, KnowledgeRoot>, so implementations also manage KnowledgeRoot
 * values under Integer keys.
 */
public interface KnowledgeIF extends IFServer, CacheManager<Integer, KnowledgeRoot> {

    /**
     * Creation reads its fields from the FormSetting and throws ValidationException on bad input.
     */
    public int createKnowledge(User user, Company company, FormSetting formSetting) throws ValidationException;

    public List<Knowledge> loadAllKnowledges(Company company);

    /**
     * This overload adds a resource bundle for localized output; the overload above takes only the
     * company.
     */
    public List<Knowledge> loadAllKnowledges(Company company, CtuResourceBundle rb);

    public Knowledge getKnowledge(User user, Company company, int knowledgeKey);

    /**
     * This update validates FormSetting input; the overload taking raw keys, contents and a draft
     * flag declares no exceptions.
     */
    public void updateKnowledge(User user, Company company, Knowledge knowledge, FormSetting formSetting) throws ValidationException;

    public void batchSetSequenceOfKnowledges(Company company);

    /**
     * Re-sequencing needs only the company key, while the batch variant takes the whole Company.
     */
    public void resequenceKnowledges(int companyKey);

    public void moveKnowledges(User user, Company company, FormSetting formSetting) throws ServerException;

    /**
     * Returns the validation problem instead of throwing it, so the caller decides whether to
     * throw.
     */
    public ValidationException validationBeforeSearch(Company company, User user, FormSetting setting);

    /**
     * The viewed object is identified by an int key, a String object type and an int type
     * together.
     */
    public int createReqForViewing(Company company, User user, int requestUserKey, int objKey, String objType, int type, FormSetting formSetting) throws ValidationException;

    /**
     * The viewing window is set by CtuDate start and end values.
     */
    public void updateReqForViewing(Company company, int userKey, int reqForViewingKey, CtuDate startDate, CtuDate endDate) throws ValidationException;

    /**
     * Returns Optional, so a missing request must be handled explicitly.
     */
    public Optional<ReqForViewing> getReqForViewingByReqForViewingKey(Company company, int reqForViewingKey);

    public List<ReqForViewing> getReqForViewingsByUserKey(Company company, int userKey);

    public KnowledgeRoot getKnowledgeRoot(Company company, User user);

    public KnowledgeRoot getKnowledgeRoot(Company company);

    /**
     * Batch creation and update both pair a raw list of object keys with a raw list of user keys.
     */
    public int batchCreateReqForViewings(Company company, User user, List obKeyList, FormSetting formSetting, List userKeyList) throws ServerException, ValidationException;

    /**
     * Builds an email recipient string from a raw list of project owner keys.
     */
    public String getEmailToByProjOwnerKeyList(Company company, List projOwnerKeys) throws ServerException;

    public List<ReqForViewing> getReqForViewingsByProjKey(Company company, int projectKey);

    public List<ReqForViewing> findReqForViewingByUser(Company company, User user, FormSetting setting) throws ServerException;

    public List<ReqForViewing> findReqForViewingByProj(Company company, int entitlementKey, FormSetting setting) throws ServerException;

    public List<ReqForViewing> findReqForViewingByObjKey(Company company, int type, FormSetting setting) throws ServerException;

    public int batchUpdateReqForViewings(Company company, User user, List objKeyList, FormSetting formSetting, List userKeyList) throws ValidationException;

    /**
     * Both lookup maps are raw HashMaps keyed as their names state.
     */
    public HashMap getProjKeyToProjBaseMap(Company company) throws ServerException;

    public HashMap getBoardKeyToBulletinBoardMap(Company company) throws ServerException;

    public boolean isUserHasResponsibleAnyProject(Company company, User user) throws ServerException;

    /**
     * Declared void, so its output can reach the caller only through the node and lists passed in.
     */
    public void getTreeNodeToShow(Company company, List projList, TreeNode node, List allKbList, List newNodeList, boolean removeTopic, boolean ignoreAllForbidFolder, String forbidPermission, User user, LicenseKey key) throws ServerException;

    public List getTreeNodeList(Company company, KnowledgeRoot root, List boardList, List eventList, boolean includeAll, boolean remindEvent, String searchName, User user, LicenseKey key) throws ServerException;

    /**
     * Events are chosen by a tag key, an object key and a raw list of event keys.
     */
    public List<Event> findEventByEvnetKeysList(int tagKey, int objKey, List eventKeys);

    public List getAllDocTypeList();

    public List getVerifySearchTypeList();

    /**
     * Maps Lucene search hits to the object keys this user has authority for.
     */
    public List<Integer> getAuthorityObjKeyListBySearchResult(Company company, User user, List<Document> docList) throws ServerException;

    /**
     * The lookup maps use different key types (String for projects and boards, Integer for
     * documents and deliveries), so callers must build each map with the matching key type.
     */
    public List<Document> makeFilteredList(List<Document> docList, Map<String, ProjectBase> profLookupMap, Set<Integer> meetingKeys, Map<String, BulletinBoard> kbLookupMap, Map<Integer, Doc> relDocLookupMap, Map<Integer, DocDelivery> drLookupMap, List folderKeyList, List<Integer> objKeyList, List meetingKeyList, Company company, User user, List allFolderKeyList, boolean isUnassignedFolder) throws ServerException;

    public List getUserHasOutProjEventList(Company company, User user, List eventList);

    public void filterSelectedItemAndKnowledge(Company company, FormSetting formSetting, List eventList, boolean isVote);

    public void updateKnowledge(int userKey, int folderKey, int knowledgeKey, int refKey, String refName, String contents, boolean isDraft, int type);

    /**
     * The only method here that also declares SQLException.
     */
    public User findOwnerByReqForViewings(Company company, ReqForViewing req) throws ServerException, SQLException;

    /**
     * Searches objects inside one folder by a column name, returning CtuSearchDocument results.
     */
    public List<CtuSearchDocument> searchObs(Company company, User user, int folderKey, String colName) throws ServerException;
}

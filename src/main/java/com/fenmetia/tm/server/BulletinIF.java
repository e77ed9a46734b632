/*
 * Declares the server-side contract for bulletin boards, their posts and replies, attachments,
 * subscriptions and digest output, and extends IFServer. Records are addressed by integer keys,
 * usually a company, project, board, post, thread or attachment key. Most create and update calls
 * take a Company, the session User and a FormSetting, and return an int. Several of them declare
 * ValidationException, ServerException or both. The methods after the home-page query take
 * BulletinPostBase objects directly, and attachment upload there takes a raw InputStream with
 * Jersey multipart parts.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.BulletinAttachment;
import com.fenmetia.tm.data.BulletinBoard;
import com.fenmetia.tm.data.BulletinPost;
import com.fenmetia.tm.data.BulletinPostBase;
import com.fenmetia.tm.data.BulletinThread;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.file.UploadedFile;

import java.io.InputStream;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.glassfish.jersey.media.multipart.FormDataBodyPart;
import org.glassfish.jersey.media.multipart.FormDataContentDisposition;

public interface BulletinIF extends IFServer {
    public List<BulletinBoard> loadAllBulletinBoards(int companyKey);

    public BulletinBoard getBulletinBoardByBoardKey(int companyKey,
            int boardKey);

    /**
     * Looks up a board from a project key rather than a board key, still scoped by the company
     * key.
     */
    public BulletinBoard getBulletinBoardByProjKey(int companyKey, int projKey);

    /**
     * Parameter order is project, company, board; this differs from the board lookups, which take
     * the company key first. The ascending flag picks the sort direction of the returned list.
     */
    public List<BulletinPostBase> loadAllBulletinPosts(int projectKey,
            int companyKey, int boardKey, boolean ascending);

    /**
     * Declares ServerException and takes the requesting User, so the thread it builds can depend
     * on who asks; the two boolean flags ask for extra data on the result.
     */
    public BulletinThread getBulletinThread(int threadKey, User user,
            int projectKey, boolean getAssignedTaskList, boolean getPublicBoard)
            throws ServerException;

    /**
     * return the generated bulletinKey
     * 
     * @return
     */
    public int genBulletinKey();

    /**
     * return the generated boardkey or error code
     * 
     * @param projectKey
     * @param companyKey
     * @param boardkey
     * @param fromSetting
     * @param isAdminPanel
     * @return
     * @throws ValidationException
     */

    public int createBulletinBoard(int projectKey, int companyKey,
            int boardkey, FormSetting fromSetting, boolean isAdminPanel)
            throws ValidationException;

    /**
     * 
     * @param company
     * @param name
     * @param procKeyStr
     * @param usersKeyStr
     * @param description
     * @param type
     * @param isAdminPanel
     * @return
     * @throws ValidationException
     * @throws ServerException
     */
    public int createIndependentBulletinBoard(Company company, String name,
            String[] procKeyStr, String[] usersKeyStr, String description,
            String type, boolean isAdminPanel) throws ValidationException,
            ServerException;

    /**
     * 
     * @param company
     * @param user
     * @param bulletinBoard
     * @param formSetting
     * @return
     * @throws ValidationException
     * @throws ServerException
     */
    public int updateIndependentBulletinBoard(Company company, User user,
            BulletinBoard bulletinBoard, FormSetting formSetting)
            throws ValidationException, ServerException;

    /**
     * Unlike createPostReply, this also receives a path and an addSubscribeInd flag, and it
     * declares both checked exceptions.
     */
    public int createBulletinPost(Company company, User sessionUser,
            FormSetting formSetting, UploadedFile uploadedFile, String path,
            boolean addSubscribeInd) throws ValidationException,
            ServerException;

    /**
     * The parent post key and thread key place the reply. An UploadedFile can travel with the
     * reply in the same call.
     */
    public int createPostReply(Company company, User sessionUser,
            int bulletinPostKey, int threadkey, FormSetting formSetting,
            UploadedFile uploadedFile) throws ValidationException,
            ServerException;

    /**
     * The new name and description come as separate strings alongside the FormSetting. The flags b
     * and staffinfiltered are passed through as stated in the signature.
     */
    public int updateBulletinBoard(Company company, User sessionUser,
            BulletinBoard bulletinBoard, String bulletinBoardName,
            String bulletinBoardDesc, FormSetting formSetting, boolean b,
            boolean staffinfiltered) throws ValidationException,
            ServerException;

    /**
     * No session user is passed, and only ValidationException is declared.
     */
    public int updateBulletinBoardAttr(Company company,
            BulletinBoard bulletinBoard, FormSetting formSetting)
            throws ValidationException;

    /**
     * Only ValidationException is declared here, while createBulletinPost also declares
     * ServerException.
     */
    public int updateBulletinPost(Company company, User sessionUser,
            BulletinPostBase post, FormSetting formSetting,
            UploadedFile uploadedFile) throws ValidationException;

    public int updateBulletinPostAttr(Company company, BulletinPostBase post,
            FormSetting formSetting) throws ValidationException;

    /**
     * Returns void and declares no checked exceptions, so a caller gets neither a key nor an error
     * code back. The attachment and reply keys are supplied by the caller.
     */
    public void createBulletinAttachment(Company company, User sessionUser,
            int bulletinBoardKey, int bulletinPostKey, int BulletinAttachmentKey,
            int BulletinReplyKey, String path, String fileName,
            UploadedFile uploadFile, FormSetting<?> formSetting);

    int getObjType(int objKey);

    /**
     * An attachment is addressed by board, post and attachment key together. The delete below
     * takes the same three keys.
     */
    BulletinAttachment getBulletinAttachment(int bulletinBoardKey,
            int bulletinPostKey, int attachmentKey);

    public void deleteBulletinAttachment(int bulletinBoardKey,
            int bulletinPostKey, int attachmentKey);

    /**
     * Besides the board and post keys, this takes the company and a user key, which the attachment
     * delete does not.
     */
    public void deleteBulletinPost(Company company, int bulletinBoardKey,
            int bulletinPostKey, int userKey);

    /**
     * Takes the same arguments as unarchiveBulletinPost, which reverses it.
     */
    void archiveBulletinPost(Company company, int userKey, int bulletinPostKey);

    void unarchiveBulletinPost(Company company, int userKey, int bulletinPostKey);

    /**
     * rosterList is a raw List, so the signature does not fix its element type; isPublic is passed
     * through with it.
     */
    void genBulletinMemberList(Company company, BulletinBoard bulletinBoard,
            List rosterList, boolean isPublic) throws ServerException;

    public BulletinPost getBulletinPost(int bulletinBoardKey,
            int bulletinPostKey, int bulletinThreadKey);

    /**
     * The object parameter is typed Object, so any value compiles here. The resulting keys are
     * returned as strings.
     */
    List<String> getSubKeyListByObject(Company company, User sessionUser,
            Object object, Project project) throws ServerException;

    List<BulletinPostBase> findAllTiersPostListByParentObjKey(Company company,
            User sessionUser, int objKey, Project project, boolean isArchived)
            throws ServerException;

    /**
     * Parent keys arrive as a List of strings, the same element type that getSubKeyListByObject
     * returns. The isArchived flag is passed with them.
     */
    List<BulletinPostBase> findPostListByParentKeysList(int projectKey,
            int bulletinBoardKey, boolean isArchived,
            List<String> parentXRecKeyList);

    List<BulletinPostBase> findPostListByPostKeys(int projectKey,
            List<String> parentPostKeysList);

    boolean isIndependentBulletinBoard(BulletinBoard bulletinBoard);

    /**
     * Returns void, so its output reaches the caller only through its arguments, such as the
     * StringBuilder the caller passes in, or through other state. Locale and TimeZone are supplied
     * per call.
     */
    public void postProcessorForDigest(List<BulletinPostBase> postList,
            StringBuilder contentPath, Locale locale, TimeZone timeZone,
            boolean includeReply);

    public List<BulletinBoard> getAllBullietnBoardsByUserRole(Company company,
            User sessionUser, boolean isAdmin) throws ServerException;

    /**
     * Overload of the three-argument form that also receives two maps of ProjectBase keyed by
     * Integer.
     */
    public List<BulletinBoard> getAllBullietnBoardsByUserRole(Company company,
            User sessionUser, boolean isAdmin,
            Map<Integer, ProjectBase> projectMap,
            Map<Integer, ProjectBase> spProjectMap) throws ServerException;

    /**
     * Sort order and sort field are plain strings. The call takes both a single board key and a
     * list of boards.
     */
    List<BulletinPostBase> findBulletinPostBases(Company company, int projectKey, String sortOrder, String sortField,
                                                 int bulletinBoardKey, List<BulletinBoard> bulletinBoardKeyList);

    List<BulletinPostBase> loadSubscribeBulletinPostBasesByUser(Company company, int userKey);

    /**
     * Same company and user inputs as loadSubscribeBulletinPostBasesByUser plus a keyword string.
     */
    List<BulletinPostBase> findSubscribeBulletinPostBasesByUser(Company company, int userKey, String keyword);

    /**
     * The third argument here is a thread key, while deleteSubscribe takes a company key in that
     * position, so the two calls are not mirror images.
     */
    void createSubscribe(int userKey, int postKey, int threadKey);

    void deleteSubscribe(int userKey, int postKey, int companyKey);

    void createBulletinLog(int userKey, int companyKey, int projectKey);
    
    /**
     * The top state is passed as an int topFlag rather than a boolean.
     */
    void updateTopBulletinPost(BulletinPostBase post, int topFlag);
    
    /**
     * The digest state is an int, and a free-text note is passed with it.
     */
    void updateBulletinPostDigestState(BulletinPostBase post, int digestState, String digestNote);

    /**
     * 获取公告首页的待阅和待办内容
     * @param company 公司信息
     * @param user 用户信息
     * @param spProjectKey 项目key
     * @param sort 排序
     * @param bulletinBoardKeyList 学生可见告示牌列表
     * @return
     */
    List getBulletinHomePageViewValue(Company company, User user, int spProjectKey,
                                      int sort, List<BulletinBoard> bulletinBoardKeyList);

    /**
     * Works on a list of BulletinThread objects rather than keys; isTreeFilter is passed with
     * them.
     */
    void batchDeleteBulletinPost(Company company, List<BulletinThread> bulletinThreadList,
            boolean isTreeFilter);

    /**
     * 获取当前负责的公告板
     * @param companyKey
     * @param projectKey
     * @param sessionUser
     * @return
     */
    List<BulletinBoard> getSearchableBulletinBoards(int companyKey, String projectKey, User sessionUser);

    /**
     * 9.0 接口，新建公告
     * @param bulletinPost
     * @return
     */
    BulletinPostBase createBulletinPostV9(BulletinPostBase bulletinPost) throws ValidationException;

    /**
     * 9.0 接口，更新公告
     * @param bulletinPost
     * @return
     */
    BulletinPostBase updateBulletinPostV9(BulletinPostBase bulletinPost);

    /**
     * 9.0 接口，删除公告
     * @param bulletinPost
     */
    void deleteBulletinPostV9(BulletinPostBase bulletinPost);

    /**
     * 9.0 接口，回复公告
     * @param bulletinPost
     * @return
     */
    BulletinPostBase createBulletinPostReplyV9(BulletinPostBase bulletinPost) throws ValidationException;

    /**
     * 9.0 接口，新增附件
     * @param bulletinPostKey
     * @param bulletinReplyKey
     * @param in
     * @param bodyPart
     * @param fileDetail
     * @return
     */
    BulletinAttachment createBulletinAttachmentV9(int bulletinPostKey, int bulletinReplyKey, InputStream in, FormDataBodyPart bodyPart, FormDataContentDisposition fileDetail) throws Exception;

}

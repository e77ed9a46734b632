package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.Literal;
import com.fenmetia.tm.data.BulletinAttachment;
import com.fenmetia.tm.data.BulletinBoard;
import com.fenmetia.tm.data.BulletinPostBase;
import com.fenmetia.tm.data.BulletinRole;

import java.util.List;

public interface BulletinDaoIF {

    /** Load a bulletin board by a given bulletin board key. */
    BulletinBoard loadBulletinBoard(int boardKey, int userKey);

    /** Load a project bulletin board by a given bulletin board key. */
    public BulletinBoard loadProjBulletinBoard(int projectKey, final int boardKey);

    /** Load all bulletin boards within a given project. */
    List<BulletinBoard> loadAllBulletinBoards(int projectKey);

    /** Load a bulletin post base by a given post key. */
    BulletinPostBase loadBulletinPostBase(int postKey, int userKey, int site);

    /** Same as above. But this API returns the post digest message. */
    BulletinPostBase loadDigestedBulletinPostBase(int postKey, int boardKey, int userKey);

    /** Load all bulletin threads by a given boardKey. */
    List<BulletinPostBase> loadAllBulletinThreadsByBoard(int boardKey, int start, int pageSize);

    /** 同loadAllBulletinThreadsByBoard. */
    List<BulletinPostBase> loadAllDigestedBulletinThreadsByBoard(int boardKey, int start, int pageSize);

    /** Load all bulletin posts by a given threadKey. */
    List<BulletinPostBase> loadAllBulletinPostBasesByThread(int projectKey, int threadKey);

    /** Search for threads by condition */
    List<BulletinPostBase> findBulletinThreads(int boardKey, int pageSize, Literal keyword);

    /** Search for threads with an author */
    List<BulletinPostBase> findBulletinThreads(int boardKey, int pageSize, Literal keyword, Literal author);

    /** Search for posts by condition */
    List<BulletinPostBase> findBulletinPostBases(int projectKey, Literal literal);

    /**
     * Load all subscribe bulletin posts with user.
     */
    List<BulletinPostBase> loadSubscribeBulletinPostBases(int userKey, Literal literal);

    /** Load all bulletin attachments of a given company. */
    List<BulletinAttachment> loadAttachmentsByCompanyKey(int companyKey);

    /**
     * Return all attachments of a bulletin post.
     */
    List<BulletinAttachment> loadAttachmentsByParentObjKey(int projectKey, int postKey, int type);

    /**
     * Load a bulletin attachment by its attachment key.
     */
    BulletinAttachment loadAttachment(int projectKey, int attachKey, int type);

    /**
     * Load the bulletin role of a user within a board.
     */
    BulletinRole loadBulletinRole(int projectKey, int boardKey, int userKey);

    /** Create a new bulletin board */
    void createBulletinBoard(int companyKey, int categoryKey, int projectKey, String title, int modifiable,
        String description, String type, String style, String moderatable, String anonymous,
        String size);

    /**
     * Update a bulletin board. */
    void updateBulletinBoard(int companyKey, int categoryKey, String title, int modifiable, String description,
        String type, String style, String moderatable, String anonymous, String size);

    /** Update bulletin post's parent key. */
    void updateBulletinPostParentKey(int projectKey, int postKey, int parentKey);

    /**
     * Create a new bulletin post base */
    void createBulletinPostBase(int projectKey, int boardKey, int parentKey, int threadKey, int auditState,
            int userKey, String title, String content, String role, String location, String imgUUID, String isMetric,
            String attachmentSize);

    /**
     * Try to insert a new attachment with parent type post.
     * Post type is used to distinguish the types of attachments. */
    void createBulletinAttachment(int projectKey, int postKey, int attachKey, int objType, int objKey, String resourceId, String fileName,
            String filePath);

    /** Create a new bulletin user with role. */
    void createBulletinRole(int projectKey, int boardKey, int userKey, String role);

    /** Delete bulletin user roles of a given board.
     */
    void deleteBulletinRoles(int projectKey, int boardKey);

    /** Archive a bulletin post.
     * */
    void archiveBulletinPost(int projectKey, int postKey);

    /**
     * Unarchive a bulletin post.
     */
    void unarchiveBulletinPost(int projectKey, int postKey);

    /**
     * Delete a bulletin post.
     */
    void deleteBulletinPost(int projectKey, int postKey);

    /** Delete a bulletin attachment by given attachmentKey */
    void deleteBulletinAttachment(int projectKey, int postKey, int attachmentKey);

    /** Post a bulletin reply by a given postKey. */
    void postReply(int projectKey, int boardKey, int postKey, int parentKey, int threadKey, int userKey, int attachmentSize, String content, String role, String location);

    /** Increase the latestItemSize of a bulletin.*/
    void increaseReplyCount(int projectKey, int boardKey, int itemSize);

    /** Decrease the latestItemSize of a bulletin.*/
    void decreaseReplyCount(int projectKey, int boardKey);

    /**
     * Update the view count of a bulletin board after accessing it.
     */
    void updateViewCount(int projectKey, int boardKey);

    /**
     * Increase the post count of a bulletin board after adding a new (etc) post.
     */
    void increasePostCount(int projectKey, int boardKey);

    /**
     * Decrease the post count of a bulletin board after removing a (etc) post.
     */
    void decreasPostCount(int projectKey, int boardKey);

    /** Update the lastest post time after adding a post. */
    void updateLastPostedAt(int projectKey, int boardKey);

    /** Update a bulletin board's moderatable, anonymous attributes */
    void updateBulletinBoardAttrs(int companyKey, int categoryKey, String moderatable, String anonymous);

    /** Mark a bulletin thread as digested. */
    void markBulletinThreadAsDigisted(int projectKey, int postKey);

    /** Update bulletin post's title, content, isImportant, isActive, archive attributes */
    void updateBulletinPostAttrs(int projectKey, int postKey, int userKey, String title, String content, String isImportant, String isActive, String archive, String characterSet);

    
    /** Subscribe a bulletin thread by a given postKey and userKey.*/
    void subscribeBulletinThread(int projectKey, int postKey, int userKey);

    /** Unsubscribe a bulletin thread by a given postKey. */
    void unsubscribeBulletinThread(int projectKey, int postKey);

    /** Create a bulletin log if someone reads this thread. */
    void createBulletinLog(int projectKey, int postKey, int userKey);

    /** Create a bulletin digest log if someone reads a bulletin post. */
    void createBulletinDigestLog(int projectKey, int postKey, int userKey);

    /** Delete bulletin logs by given postKey. */
    void deleteBulletinLog(int projectKey, int postKey);

    /** Load all active bulletin posts within a given board. */
    List<BulletinPostBase> loadAllBulletinPostsByBulletinBoards(int projectKey, int boardKey, int userKey);

    /** Get bulletin board by title. */
    BulletinBoard getBulletinBoardByTitle(int projectKey, String title);

    /** Get bulletin post base by postKey. */
    BulletinPostBase getBulletinPostBase(int projectKey, int postKey);

	/** Load bulletin attachement by attachementKey. */
	BulletinAttachment loadBulletinAttachment(int projectKey,int attachementKey);

	/** Set the has-doc flag of a bulletin post. */
	int setHasDocFlag(int projectKey, int postKey, int userKey, boolean hasDocFlag);
}

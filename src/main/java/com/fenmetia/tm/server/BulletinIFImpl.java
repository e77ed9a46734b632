/*
 * Serves bulletin boards, threads, posts and attachments one company at a time, by calling
 * BulletinDaoIF, ObjectDaoIF and sibling services such as UserIF. Board reads load from the DAO
 * and then expand each board's comma-separated user-group list into a list of member user IDs
 * through appendBoardAccessList. Thread reads and all writes are @Transactional and @TransRetry. Keys
 * for new bulletin objects come from genBulletinKey, which serializes its calls to GenKey on this
 * instance.
 */
package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.BulletinBoard;
import com.fenmetia.tm.data.BulletinPostBase;
import com.fenmetia.tm.data.BulletinThread;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.BulletinDaoIF;
import com.fenmetia.tm.data.dao.ObjectDaoIF;
import com.fenmetia.tm.db.DBUtil;
import com.fenmetia.tm.db.GenKey;
import com.fenmetia.tm.server.file.UploadedFile;
import java.util.Iterator;
import java.util.List;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.stereotype.Service;
import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.framework.servlet.HttpLanguage;
import com.fenmetia.framework.spring.transRetry.TransRetry;
import com.fenmetia.tm.data.BulletinAttachment;
import com.fenmetia.tm.data.BulletinPost;
import com.fenmetia.tm.data.BulletinRole;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.ProjTeam;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.Task;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.Topic;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.TreeNode;
import com.fenmetia.tm.data.TreeRoot;
import com.fenmetia.tm.data.UserBrief;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TimeZone;
import org.glassfish.jersey.media.multipart.FormDataBodyPart;
import org.glassfish.jersey.media.multipart.FormDataContentDisposition;
import org.springframework.transaction.annotation.Transactional;
import lombok.SneakyThrows;

/**
 * Registered as a Spring bean with every collaborator field-injected, so the fields stay null
 * until injection finishes and no method here should run from a constructor.
 */
@Service
public class BulletinIFImpl implements BulletinIF{
	private Logger log = LoggerFactory.getLogger(getClass());
	@Autowired	private Application _app;
	@Autowired private DataSource tmDB;
	/**
	 * DAO for post bases and attachments, called directly by the read methods.
	 *
	 * Persists boards, posts, replies, attachments, counters and digest logs; every call shown here
	 * passes the company key.
	 *
	 * Every database read and write in this class goes through this DAO.
	 */
	@Autowired private BulletinDaoIF BulletinDao;
	@Autowired private ObjectDaoIF ObjectDao;
	@Autowired private GenKey genKey;
	/**
	 * Used only to extract the text of an uploaded file so it can be indexed.
	 */
	@Autowired private DocIF docIF;
	@Autowired private ObjIF objIF;
	/**
	 * Supplies the project whose team is merged into the member list when genBulletinMemberList is
	 * asked to add the team.
	 */
	@Autowired private ProjectIF projectIF;
	/**
	 * Indexes both attachment text and newly stored posts or replies.
	 *
	 * Only the two post updates use it, to re-index the post after saving.
	 */
	@Autowired private SearchIF searchIF;
	@Autowired private TaskIF taskIF;
	@Autowired private TopicIF topicIF;
	/**
	 * Normalizes the knowledges selection string before a board update stores it.
	 */
	@Autowired private UdaIF udaIF;
	/**
	 * The explicit null initializer is overwritten by field injection after construction, and the
	 * same holds for dbUtil.
	 */
	/**
	 * Source of the company's user briefs and group membership; Spring injection replaces the null
	 * initializer.
	 */
	// Common
	@Autowired private UserIF userIF = null;
	@Autowired private DBUtil dbUtil = null;
	@Autowired private CompanyIF companyIF;

	
	/**
	 * Both lifecycle hooks are empty because the bean needs no setup or teardown beyond field
	 * injection.
	 */
	@Override
	public void start() {}
	@Override
	public void stop() {}
	
	/**
	 * Returns the DAO's own list after mutating each board in place, so a null from the DAO comes
	 * back as null.
	 */
	@Override
	public List<BulletinBoard> loadAllBulletinBoards(int companyKey) {
		List bulletinBoardList = null;
		//Call Dao
		bulletinBoardList = BulletinDao.loadAllBulletinBoards(companyKey);
		// Must run before the return so callers see the expanded member IDs; it does nothing for a
		// null or empty list.
		appendBoardsAccessList(companyKey, bulletinBoardList);
		
		return bulletinBoardList;
	}

	/**
	 * Package-private, so it is reachable from this package. It returns early on null or empty
	 * input and otherwise expands each board on its own.
	 */
	void appendBoardsAccessList(int companyKey, List<BulletinBoard> boards) {
		if(boards == null || boards.size() == 0)	return;
		Iterator ite = boards.iterator();
		while(ite.hasNext()) {
			BulletinBoard bulletinBoard = (BulletinBoard)ite.next();
			appendBoardAccessList(companyKey, bulletinBoard);
		}
	}
	
	/**
	 * Turns the board's user-group access list into a flat list of member user IDs, separated by a
	 * comma and a space, and passes it to appendAccessMap. For example, groups "A,B", where A has
	 * users u1 and u2 and B has u3, yield "u1, u2, u3".
	 */
	private void appendBoardAccessList(int companyKey, BulletinBoard bulletinBoard) {
		if(bulletinBoard == null)	return;
		UserIF _userIF = userIF;
		// A null list is treated like an empty one, and either leaves the board untouched because
		// appendAccessMap is never called.
		String userGroupString = bulletinBoard.getUserGroupAccessList() == null?"":bulletinBoard.getUserGroupAccessList();
		if(userGroupString.equals(""))	return;
		StringBuilder _sb = new StringBuilder();
		List userGroups = CtuUtil.makeTokens(userGroupString, ",");
		Iterator ite = userGroups.iterator();
		// counter spans all groups, so the separator goes before every ID except the very first,
		// with no leading comma even when the first group has no members.
		int counter = 0;
		while(ite.hasNext()) {
			String groupID = (String)ite.next();
			// Groups are looked up within the company, and a user who belongs to two listed groups
			// is appended twice because nothing removes duplicates.
			List groupMembers = _userIF.getUsersByGroupID(companyKey, groupID);
			Iterator _ite = groupMembers.iterator();
			while(_ite.hasNext()) {
				User user = (User)_ite.next();
				if(counter > 0)	_sb.append(", ");
				_sb.append(user.getUserID());
				counter++;
			}
		}
		// Reached even when every group was empty, in which case an empty string is appended.
		bulletinBoard.appendAccessMap(_sb.toString());
	}
	
	/**
	 * Single-board read; a null board from the DAO is returned as is, since appendBoardAccessList
	 * ignores null.
	 */
	@Override
	public BulletinBoard getBulletinBoardByBoardKey(int companyKey, int bbObjKey) {
		BulletinBoard bulletinBoard = null;
		//Call Dao
		bulletinBoard = BulletinDao.loadBulletinBoard(companyKey, bbObjKey);
		appendBoardAccessList(companyKey, bulletinBoard);
		
		return bulletinBoard;
	}

	/**
	 * Works like getBulletinBoardByBoardKey but finds the board by its project's object key.
	 */
	@Override
	public BulletinBoard getBulletinBoardByProjKey(int companyKey, int projObjKey) {
		BulletinBoard bulletinBoard = null;
		//Call Dao
		bulletinBoard = BulletinDao.loadProjBulletinBoard(companyKey, projObjKey);
		appendBoardAccessList(companyKey, bulletinBoard);

		return bulletinBoard;
	}

	/**
	 * Posts get no access-list expansion. isDigestMode only picks which DAO query loads the
	 * threads, and userKey is passed to both queries.
	 */
	@Override
	public List<BulletinPostBase> loadAllBulletinPosts(int companyKey, int userKey, int bbObjKey, boolean isDigestMode) {
		List bulletinPostList = null;
		//Call Dao
		if(isDigestMode) {
			bulletinPostList = BulletinDao.loadAllDigestedBulletinThreadsByBoard(companyKey, userKey, bbObjKey);	
		}else {
			bulletinPostList = BulletinDao.loadAllBulletinThreadsByBoard(companyKey, userKey, bbObjKey);
		}

		return bulletinPostList;
	}

	/**
	 * Does not run the lookup itself. The five arguments are boxed twice, once into jpArgs for the
	 * join point and once into closureArgs, and annoteAboveMethod runs the closure; its result is
	 * cast here to BulletinThread.
	 */
	/**
	 * Builds a thread in order: load the requested post, move up to its parent if it is a reply,
	 * then optionally count the view, attach files to the root, log the view for subscribers, and
	 * wrap each reply with its attachments.
	 */
	@TransRetry
	@Override
	@Transactional
	public BulletinThread getBulletinThread(int companyKey, User user, int bpObjKey, boolean addViewCount, boolean isDigestMode) throws ServerException {
		BulletinThread bt = null;
		List replybases = null;
		List replies = new LinkedList();
		int userKey = user.getUserKey();
		BulletinPostBase mainPB = null;
		// Digest mode reads the digested copy of the post through a separate DAO query.
		if (isDigestMode) {
			mainPB = this.BulletinDao.loadDigestedBulletinPostBase(companyKey, userKey, bpObjKey);
		} else {
			mainPB = this.BulletinDao.loadBulletinPostBase(companyKey, userKey, bpObjKey);
		}
		// a reply was requested: show its whole thread
		if (mainPB.getParentPostKey() != 0 && !isDigestMode) {
			mainPB = this.BulletinDao.loadBulletinPostBase(companyKey, userKey, mainPB.getParentPostKey());
		}
		// The view count and recent list are updated for the thread root, not for the reply
		// that was originally requested.
		if (addViewCount) {
			this.BulletinDao.updateViewCount(companyKey, mainPB.getBpObjKey());
			this.userIF.pushBackMostRecentBpObjKey(user, companyKey, mainPB);
		}
		List _mainAttachments = this.BulletinDao.loadAttachmentsByParentObjKey(companyKey,
				mainPB.getBbObjKey(), mainPB.getBpObjKey());
		BulletinPost mainPost = new BulletinPost(mainPB);
		mainPost.setAttachments(_mainAttachments);
		// Replies are loaded by the root's key, so they are the replies of the whole thread.
		replybases = this.BulletinDao.loadAllBulletinPostBasesByThread(companyKey, mainPB.getBpObjKey());
		// For a subscribed thread, the view of the root post is logged.
		if (mainPB.isSubscribed()) {
			int mainBpObjKey = mainPB.getBpObjKey();
			createBulletinLog(companyKey, userKey, mainBpObjKey);
		}
		// A null reply list leaves replies empty, so the thread always gets a non-null list.
		if (replybases != null) {
			Iterator _ite = replybases.iterator();
			while (_ite.hasNext()) {
				BulletinPostBase bpb = (BulletinPostBase) _ite.next();
				List _attachments = this.BulletinDao.loadAttachmentsByParentObjKey(companyKey,
						bpb.getBbObjKey(), bpb.getBpObjKey());
				BulletinPost bp = new BulletinPost(bpb);
				bp.setAttachments(_attachments);
				replies.add(bp);
			}
		}
		bt = new BulletinThread(mainPost);
		bt.setReplies(replies);
		return bt;
	}
	
	/**
	 * Draws the next key from the "bb_key" sequence of GenKey. The lock on this serializes calls
	 * made through this bean instance only, not calls from other holders of GenKey.
	 */
	@Override
	public int genBulletinKey() {
		int bulletinPostKey = 0;
		synchronized(this){
			bulletinPostKey = genKey.genKey("bb_key");
		}
		return bulletinPostKey;
	}
	
	
	/**
	 * Package-private overload that takes the board fields as plain strings.
	 */
	@TransRetry
	@Transactional
	int createBulletinBoard(int companyKey, int userKey, int projObjKey, String title, String owners, String members, String accessList, String bulletinType, String knowledges, boolean isProj) {
		int bbObjKey = 0;
		// The board key comes from genBulletinKey before the insert, and the same key is returned
		// to the caller.
		bbObjKey = this.genBulletinKey();
		this.BulletinDao.createBulletinBoard(companyKey, bbObjKey, projObjKey, title, userKey, owners, members,
				accessList, "", bulletinType, knowledges);
		return bbObjKey;
	}
	
	/**
	 * Stores one role of a user on a board.
	 */
	@TransRetry
	@Transactional
	void createBulletinRole(int companyKey, int bbObjKey, int userKey, String role) {
		// Passes the role straight to the DAO; nothing here validates it or checks for duplicates.
		this.BulletinDao.createBulletinRole(companyKey, bbObjKey, userKey, role);
	}

	/**
	 * A project's board: titled and tagged from the project form's "title" and "knowledges", as a
	 * board made with a new project from a template is; no owners or members are stored.
	 */
	@Override
	@TransRetry
	@Transactional
	public int createBulletinBoard(int companyKey, int userKey, int projObjKey, FormSetting fs, boolean isProj) throws ValidationException {
		return createBulletinBoard(companyKey, userKey, projObjKey, fs.getValue("title"), "", "", "", "",
				udaIF.makeMultipleSelectionString(fs.getValue("knowledges")), isProj);
	}
	
	/* -----------------------------
 * Implementation of the BulletinIF.
 * 
 * -----------------------------
 */
	/**
     * Create independent bulletin with specified owner and members
     * - expensive call if you use with for loop, since it will call for getUserByUserKey
     * 
     * @param company the company of the bulletin board
     * @param bulletinName the title of the bulletin board
     * @param bulletinOwners user keys of the owners
     * 
     */
	@SneakyThrows
	@TransRetry
	@Override
	@Transactional
	public int createIndependentBulletinBoard(Company company, String bulletinName, String[] bulletinOwners, String[] bulletinMembers, String bulletinType, String knowledge, boolean isProj) throws ValidationException, ServerException {
        // Keys arrive as strings; a key that is not a number makes Integer.parseInt throw, and
        // the catch below passes that on through rethrow$.
        int[] ownerKeysInt  = new int[bulletinOwners.length];
        int[] memberKeysInt = new int[bulletinMembers.length];
        String owners   = "";
        String members  = "";
        String aList    = "";
        int bObjKey     =  0;
        
        // Owner/Access list
        for( int i=0 ; i < bulletinOwners.length ; i++ )
        {
            ownerKeysInt[i] = Integer.parseInt(bulletinOwners[i]);
            User user = userIF.getUserByUserKey(company, ownerKeysInt[i]);
            // For owners with IDs x1 and y2, owners grows to "X(x1), Y(y2), " and aList to
            // "x1, y2, ". The access list keeps its trailing separator.
            owners += user.getUserName()+"("+user.getUserID()+"), ";
            
            aList  += user.getUserID()+", ";
        }
        // Cutting two characters removes the trailing ", ". This relies on at least one owner
        // key, since an empty owners string gives substring a negative end index.
        owners = owners.substring(0,owners.length()-2); // Delete last separator
        
        // Member ( it's OK if there is no members )
        for( int i=0 ; i < bulletinMembers.length ; i++ )
        {
            // Blank entries are skipped, and their slot in memberKeysInt stays 0. The same
            // check is repeated when the role rows are written, so blank entries never get a
            // role.
            if( bulletinMembers[i].length() == 0 ) 
                continue;
            
            memberKeysInt[i] = Integer.parseInt(bulletinMembers[i]);
            User user = userIF.getUserByUserKey(company, memberKeysInt[i]);
            members += user.getUserName()+"("+user.getUserID()+"), ";
            
            aList   += user.getUserID()+", ";
        }
        // The string is trimmed only when a member was added, so a board with no members
        // stores "".
        if(members.length() > 0)    members = members.substring(0, members.length()-2); // Delete last separator
        
        // For transaction
        synchronized(this)
        {
            int companyKey  = company.getCompanyKey();
            // Zero is passed for both the project object key and the owner key. Owners reach
            // the board only through the owners string and the "A" role rows.
            int projObjKey  = 0;        
            int ownerKey    = 0;
            String knowledges= udaIF.makeMultipleSelectionString(knowledge);
            
            // Create independent BulletinBoard
            bObjKey = createBulletinBoard(companyKey, ownerKey, projObjKey, bulletinName, owners, members, aList, bulletinType, knowledges, isProj);
            
            // Update Roles
            for( int i = 0; i < bulletinOwners.length ; i++ )
                createBulletinRole(company.getCompanyKey(), bObjKey, Integer.parseInt(bulletinOwners[i]), "A");
            
            // Add members
            for( int i = 0; i < bulletinMembers.length ; i++ )
            {
                if( bulletinMembers[i].length() == 0 ) 
                    continue;
                
                // "A" marks owners and "M" marks members. A user listed in both arrays gets
                // two role rows.
                createBulletinRole(company.getCompanyKey(), bObjKey, Integer.parseInt(bulletinMembers[i]), "M");
            }
        }
        return bObjKey;
	}

	/**
	 * Takes the already-loaded BulletinBoard together with the form, and unboxes the int result
	 * from whatever the advice returns.
	 */
	/**
     * Utility for Update independent Bulletinboard
     */
	@SneakyThrows
	@TransRetry
	@Override
	@Transactional
	public int updateIndependentBulletinBoard(Company company, User user, BulletinBoard bulletinBoard, FormSetting fs) throws ValidationException, ServerException {
        int bObjKey;

        // Splitting an empty form value gives [""], so an empty member field becomes one blank
        // entry that the loops skip.
        String[] ownerKeys  = fs.getValue("bulletin_owner").split(",");
        String[] memberKeys = fs.getValue("bulletin_member").split(",");
        int[] ownerKeysInt  = new int[ownerKeys.length];
        int[] memberKeysInt = new int[memberKeys.length];
        String owners   = "";
        String members  = "";
        String aList    = "";

        UserBrief tuser = null;
        // Owner/Access list
        Map userKeyM2UserBrief = userIF.getUserKeyM2UserBriefByCompany(company.getCompanyKey());
        for( int i = 0; i < ownerKeys.length; i++ )
        {
            ownerKeysInt[i] = Integer.parseInt(ownerKeys[i]);
            tuser = (UserBrief)userKeyM2UserBrief.get(ownerKeysInt[i]);
            if( tuser != null )
            {
                owners += tuser.getUserName()+"("+tuser.getUserID()+"),";
                aList  += tuser.getUserID()+",";
            }
        }
        // The separator here is "," with no space, so only one character is cut.
        owners = owners.substring(0,owners.length()-1);  // Delete last comma

        // Member ( it's OK if there is no members )
        for( int i=0 ; i < memberKeys.length ; i++ )
        {
            if( memberKeys[i].length() == 0 ) 
                continue;

            memberKeysInt[i] = Integer.parseInt(memberKeys[i]);
            tuser = (UserBrief)userKeyM2UserBrief.get(memberKeysInt[i]);
            if( tuser != null )
            {
                members += tuser.getUserName()+"("+tuser.getUserID()+"),";
                aList   += tuser.getUserID()+",";
            }
        }

        // The access list goes into fs before trimming, so it keeps its trailing comma and
        // travels to updateBulletinBoard inside the form settings.
        fs.put("accessList"  , aList);
        if(members.length() > 0)    members = members.substring(0, members.length()-1); // Delete last comma

        // Handle the general commit
        synchronized(this)
        {
            // Update property changes
            boolean isProj = true;
            // On this path isProj is always true and isUpdateMember always false, whatever the
            // caller passes.
            boolean isUpdateMember = false;
            bObjKey = updateBulletinBoard(company, user, bulletinBoard, owners, members, fs, isProj, isUpdateMember);
            
            // Delete AccessList
            BulletinDao.deleteBulletinRoles(company.getCompanyKey(), bulletinBoard.getBbObjKey());
            
            // Owners
            for( int i= 0; i < ownerKeys.length; i++ )
                createBulletinRole(company.getCompanyKey(), bObjKey, Integer.parseInt(ownerKeys[i]), "A");
            
            // Members
            for( int i=0 ; i < memberKeys.length ; i++ )
            {
                if( memberKeys[i].length() == 0 ) 
                    continue;
                
                // Role rows are rebuilt from scratch after deleteBulletinRoles cleared them,
                // so removed users lose access and current users are written again.
                createBulletinRole(company.getCompanyKey(), bObjKey, Integer.parseInt(memberKeys[i]), "M");
            }
        }
        
        // Returns the key given back by updateBulletinBoard, which is also the key the new
        // role rows were written against.
        return bObjKey;
	}

	/**
	 * The widest advised entry point: ten parameters, so closureArgs has twelve slots, with this
	 * at index 0 and the join point at index 11. It returns nothing.
	 */
	/**
   * Creates the attachment row and search index entry for one uploaded file; bb_ObjKey, fs and the
   * join point are accepted but not read here.
   */
	@TransRetry
	@Override
	@Transactional
	public void createBulletinAttachment(Company comp, User user, int bb_ObjKey, int bp_ObjKey, int rootObjKey, int parentObjKey, String title, String _knowledges, UploadedFile uf, FormSetting<?> fs) {
    
      int compKey = comp.getCompanyKey();
      CtuDate cDate = new CtuDate();
      
      File file = uf.getFile();
      // The file length is a long and is narrowed to int before it is stored as the attachment
      // size.
      int fileSize = (int) file.length();
      String sContent = "";
      String tempFileType = uf.getFileType();
      // Only the copy passed to getFileContent is lower-cased; encodeFileInfo still receives the
      // file type in its original case.
      tempFileType = tempFileType.toLowerCase();
      sContent = this.docIF.getFileContent(tempFileType, file, "UTF-8");
      String fileInfoString = com.fenmetia.tm.data.Doc.encodeFileInfo(false, uf.getFileType(), uf.getOriginalFileName(), "");
      // The attachment row is written before indexing, so a failure while indexing still happens
      // inside the same surrounding transaction.
      this.BulletinDao.createBulletinAttachment(bp_ObjKey, compKey, rootObjKey, parentObjKey, fileSize, title, uf.getOriginalFileName(), fileInfoString);
     
      // A trailing newline is always appended to the extracted text, even when the extraction
      // returned an empty string.
      sContent += "\n";
      // An empty title falls back to the original file name, e.g. title "" with file "report.pdf"
      // is indexed as "report.pdf"; the same cDate supplies both date arguments.
      this.searchIF.createSearchIndex(comp, rootObjKey, parentObjKey, AppConstants.OBJ_TYPE_BULLETIN, bp_ObjKey, 0, AppConstants.SEARCH_TYPE_ATTACHMENT, title.isEmpty() ? uf.getOriginalFileName() :  title, sContent, false, "", user.getUserKey(), cDate.getYYYYMMDD(), cDate.getYYYYMMDD(), _knowledges, "N");
	}
	
	/**
	 * A key of 0 returns 0 without touching the database. When ObjectDao finds no row, the result
	 * is 6, the code that getKnowledgeTypeFormObjKey routes to docIF, so an unknown key is treated
	 * as a document there. Any other data-access exception propagates.
	 */
	@Override
	public int getObjType(int objKey){
		if(objKey == 0)
			return 0;
		try {
			return ObjectDao.getObjType(objKey);
		} catch (EmptyResultDataAccessException erdae) {
			return 6;
		}
	}

	/**
	 * Sends a type code to the service that owns that object and reads the object's knowledge
	 * types: 3 goes to taskIF, 6 to docIF, 2 to topicIF and 1 to projectIF. Any other code,
	 * including the 0 that getObjType returns for key 0, yields the empty string.
	 */
	private String getKnowledgeTypeFormObjKey(Company company, int objType, int objKey) throws ServerException{
		
		String knowledgeType = "";
		switch ( objType ) 
		{
		case 3: 
			// The task lookup needs only the company key, while the other three branches pass the
			// whole Company.
			knowledgeType = taskIF.getTaskBase(company.getCompanyKey(), objKey).getKnowledgeTypes();
			break;
		case 6: 
			knowledgeType = docIF.getDoc(company, objKey).getKnowledgeTypes();
			break;
		case 2:
			knowledgeType = topicIF.getTopic(company, objKey).getTopicBase().getKnowledgeTypes();
			break;
		case 1:
			knowledgeType = projectIF.getProject(company, objKey).getProjBase().getKnowledgeTypes();
			break;
		default:
			break;
		}
		return knowledgeType;
	}

    /**
 * Bulletin control
 */


	/* createBulletinPost: the body runs in a closure around TransRetryAspect */
	@TransRetry
	@Override
	@Transactional
	public int createBulletinPost(Company comp, User user, FormSetting fs, UploadedFile uf, String bbKnowledgeType, boolean isDigistMode) throws ValidationException, ServerException {
  
  int compKey = comp.getCompanyKey();

  // Both field checks add to one ValidationException before anything is thrown, so a form
  // missing summary and description reports both problems together.
  ValidationException valexp = new ValidationException();
  
  BasicValidation.validateEmpty(fs, "summary", false, valexp);
  
  BasicValidation.validateEmpty(fs, "description", false, valexp);
  
  
  
  if (valexp.hasMessage()) {
    throw valexp;
  }
  
  
  int bp_ObjKey = 0;
  // A missing board key defaults to -1; bulletin_post_key defaults to 0 and is used only as
  // the thread key for digest logging.
  int bbObjKey = fs.getInt("bulletin_board_key", -1);
  int postParentBPKey = fs.getInt("bulletin_post_key", 0);
  
  BulletinBoard bulletinBoard = null;
  // Any RuntimeException from the lookup becomes InvalidParameterServerException, e.g. key 42
  // gives "invalid bb object key 42".
  try{
    bulletinBoard = this.getBulletinBoardByBoardKey(compKey, bbObjKey);
  }catch(RuntimeException e){
    throw new InvalidParameterServerException("invalid bb object key "+bbObjKey);
  }
  
  // Without parent_obj_key the post hangs under the board's project object key.
  int parentObjKey = fs.getInt("parent_obj_key", bulletinBoard.getProjObjKey());
  int parentObjType = this.getObjType(parentObjKey);
  int userKey = user.getUserKey();
  
  String title = fs.getValue("summary");
  String description = fs.getValue("description");
  
  String hasDocument = "N";
  String state = fs.getValue("selectState");
  
  String categories = fs.getValue("selectCategory");
  
  StringBuilder catSelected = new StringBuilder();
  
  // Splitting and a LinkedHashSet drop repeats but keep the first-seen order, and empty
  // entries are skipped, e.g. "b,,a,b" becomes "b,a". Split drops trailing empty strings, so
  // no trailing comma is produced.
  if (categories != null) {
      LinkedHashSet<String> hashSetCategory = new LinkedHashSet<String>(Arrays.asList(categories.split(",")));
      Iterator<String> itCategory = hashSetCategory.iterator();
      String catValue = null;
      while (itCategory.hasNext()) {
          catValue = itCategory.next().toString();
          if(catValue != null &&  catValue.length() > 0) {
            catSelected.append(catValue);
            if (itCategory.hasNext()){
              catSelected.append(",");
            }
          }
      }
  }

  
  String digest = fs.getValue("digestState", "");
  
  String _knowledges = "";
  
  // A parent key of -1 takes the knowledge type supplied by the caller; any other key derives
  // it from the parent object and its type.
  if ( parentObjKey == -1 ) { _knowledges = bbKnowledgeType; }
  else { _knowledges = this.getKnowledgeTypeFormObjKey( comp, parentObjType, parentObjKey  ); }
  
  String titleFile = fs.getValue("doc_summary_file");

  
  // The post key is generated before the attachment branch because the attachment is created
  // under this key before the post row itself exists.
  bp_ObjKey = this.genBulletinKey();

  if (uf != null) {
    hasDocument = "Y";
    int projObjKey = bulletinBoard.getProjObjKey();
    // The uploaded file's name must parse as an int; otherwise NumberFormatException reaches
    // the outer catch before any post row is written.
    int attachObjKey = Integer.parseInt(uf.getFile().getName());
    createBulletinAttachment(comp, user, projObjKey, attachObjKey, bbObjKey, bp_ObjKey, titleFile, _knowledges, uf, fs);
  }

  // hasDocument is "Y" only when a file was uploaded, and the digest flag is stored as "Y" or
  // "N".
  this.BulletinDao.createBulletinPostBase(compKey, bbObjKey, bp_ObjKey, parentObjKey, parentObjType, userKey, title, description, catSelected.toString(), state, hasDocument, isDigistMode ? "Y" : "N", digest);
  
  // Only a normal post increments the board's post count; a digest-mode post is logged against
  // the parent thread instead.
  if (!isDigistMode) {
      this.BulletinDao.increasePostCount(compKey, bbObjKey);
  }
  
  if (isDigistMode) {
      
      this.BulletinDao.createBulletinDigestLog(compKey, bp_ObjKey, postParentBPKey);
      
      // The thread is marked as digested unless the trimmed digest value is "E" or "D";
      // because digest defaults to "", a form without digestState marks it.
      if (!(digest != null && (digest.trim().equals("E") || digest.trim().equals("D")))) {
          this.BulletinDao.markBulletinThreadAsDigisted(compKey, postParentBPKey);
      }
  }

  CtuDate _cDate = new CtuDate();
  _cDate.setToToday();
  
  // Builds a bracketed prefix from the raw form values, e.g. state "Open", categories "x,y"
  // and title "T" give "[Open] [x,y] T".
  StringBuilder indexSummary = new StringBuilder();
  if (state != null && state.length() > 0) {
    indexSummary.append("[");
    indexSummary.append(state);
    indexSummary.append("] ");
  }
  if (categories != null && categories.length() > 0) {
    indexSummary.append("[");
    indexSummary.append(categories);
    indexSummary.append("] ");
  }
  indexSummary.append(title);
  title = indexSummary.toString();
  // The post is read back after all writes, so the index is built from the stored
  // BulletinPostBase rather than from the form values.
  BulletinPostBase bulletinPostBase = this.getBulletinPost(compKey, userKey, bp_ObjKey).getBulletinPostBase();
  this.searchIF.createSearchIndex( comp, AppConstants.SEARCH_TYPE_BULLETIN, bulletinPostBase, _cDate.getYYYYMMDD(), _cDate.getYYYYMMDD());
  
  return bp_ObjKey;
	}


	/* createPostReply */
	@TransRetry
	@Override
	@Transactional
	public int createPostReply(Company comp, User user, int bbObjKey, int bpParentObjKey, FormSetting fs, UploadedFile uf) throws ValidationException, ServerException {
  
  int compKey = comp.getCompanyKey();
  
  ValidationException valexp = new ValidationException();
  
  String description = fs.getValue("description");
  
  
  // An editor's empty paragraph "<p />" is cleared in the form itself, so validateEmpty
  // rejects it as empty and the later re-read of description sees "".
  if ("<p />".equals(description)) {
      fs.put("description", "");
  }
  
  BasicValidation.validateEmpty(fs, "description", false, valexp);
  
  if (valexp.hasMessage()) {
      throw valexp;
  }
  
  int bp_ObjKey = 0;
  
  String title = fs.getValue("summary");
  description = fs.getValue("description");
  
  // A missing parent_post_key gives -1; this key receives the reply-count increment and is
  // stored with the reply.
  int postParentBPKey = fs.getInt("parent_post_key", -1);
  
  String hasDocument = "N";
  
  String titleFile = fs.getValue("doc_summary_file");
  String _knowledges = "";
  
  BulletinBoard bulletinBoard = null;
  try{
    bulletinBoard = this.getBulletinBoardByBoardKey(compKey, bbObjKey);
  }catch(RuntimeException e){
    throw new InvalidParameterServerException("invalid bb object key "+bbObjKey);
  }
  // The object type is looked up even when the parent key is -1, although in that case the
  // knowledge type comes from the board.
  int parentObjType = this.getObjType(bpParentObjKey);
  
  if ( bpParentObjKey == -1 ) { _knowledges = bulletinBoard.getKnowledgeType(); }
  else { _knowledges = this.getKnowledgeTypeFormObjKey( comp, parentObjType, bpParentObjKey  ); }
  
  // As for a new post, the key must exist before the attachment branch, which creates the
  // attachment under it.
  bp_ObjKey = this.genBulletinKey();
  
  if (uf != null) {
    hasDocument = "Y";
    int projObjKey = bulletinBoard.getProjObjKey();
    int attachObjKey = Integer.parseInt(uf.getFile().getName());
    createBulletinAttachment(comp, user, projObjKey, attachObjKey, bbObjKey, bp_ObjKey, titleFile, _knowledges, uf, fs);
  }
  
  // After the reply row, the parent post's reply count and the board's last-posted marker are
  // updated in the same body.
  this.BulletinDao.postReply(compKey, bbObjKey, bp_ObjKey, bpParentObjKey, parentObjType, postParentBPKey, user.getUserKey(), title, description, hasDocument);
  
  //Increase parentPost's reply counter
  this.BulletinDao.increaseReplyCount(compKey, postParentBPKey, user.getUserKey());
  this.BulletinDao.updateLastPostedAt(compKey, bbObjKey);


  CtuDate _cDate = new CtuDate();
  _cDate.setToToday();
  
  StringBuilder indexSummary = new StringBuilder();
  // Unlike a new post, the index prefix comes from the board's post state and category
  // attributes rather than from form values.
  if (bulletinBoard.getPostStateAttr() != null && bulletinBoard.getPostStateAttr().length() > 0) {
    indexSummary.append("[");
    indexSummary.append(bulletinBoard.getPostStateAttr());
    indexSummary.append("] ");
  }
  if (bulletinBoard.getPostCategorieAttr() != null && bulletinBoard.getPostCategorieAttr().length() > 0) {
    indexSummary.append("[");
    indexSummary.append(bulletinBoard.getPostCategorieAttr());
    indexSummary.append("] ");
  }
  indexSummary.append(title);
  title = indexSummary.toString();
  BulletinPostBase bulletinPostBase = this.getBulletinPost(compKey, user.getUserKey(), bp_ObjKey).getBulletinPostBase();
  this.searchIF.createSearchIndex( comp, AppConstants.SEARCH_TYPE_BULLETIN, bulletinPostBase, _cDate.getYYYYMMDD(), _cDate.getYYYYMMDD());

  return bp_ObjKey;
	}

	/* computeAccessList */
	private void computeAccessList(Company company, User user,
			FormSetting fs, ValidationException ve,	BulletinBoard bb, StringBuilder accessUserList,
			StringBuilder accessGroupList, boolean isUpdateMember)
			throws ServerException, ValidationException {
		// The bundle is used only to localise the message raised when a submitted ID is ambiguous.
		CtuResourceBundle rb = user.getResourceBundle();

		// Without an accessList field, a member update leaves both builders untouched, and any
		// other call copies the board's stored user and group lists into them unchanged.
		if (!fs.containsKey("accessList")) {
			if(isUpdateMember){
				return;
			}
			accessUserList.append(bb.getAccessList());
			accessGroupList.append(bb.getUserGroupAccessList());
		}
		else {
			String accessListValue = fs.getValue("accessList", bb.getAccessList()).trim();
			List userBriefList = userIF.getUserBriefsByCompanyKey(company.getCompanyKey());
			HashMap userBriefMap = new HashMap(); // by id
			// Collects IDs that occur more than once among the company's briefs, such as a user
			// and a group both named sales; for such an ID the map keeps only the last brief.
			List repeatIdList = new LinkedList();
			Iterator itUserBrief = userBriefList.iterator();
			while (itUserBrief.hasNext()) {
				UserBrief userBrief = (UserBrief) itUserBrief.next();
				if (userBriefMap.containsKey(userBrief.getUserID())) {
					repeatIdList.add(userBrief.getUserID());
				}
				userBriefMap.put(userBrief.getUserID(), userBrief);
			}

			// These maps only suppress repeated tokens; the builders may already hold text, so a
			// separator is added whenever one is non-empty.
			HashMap userIDMap = new HashMap();
			HashMap groupIDMap = new HashMap();

			/* Process submitted user list */
			StringTokenizer st = new StringTokenizer(accessListValue, ",\n\r");
			// Tokens split on commas and line breaks but keep inner spaces, so "alice, bob" looks
			// up " bob"; unknown IDs are skipped silently, while an ambiguous ID adds one message
			// to the caller's ValidationException and throws it, aborting the whole call.
			while (st.hasMoreTokens()) {
				String strUserID = st.nextToken();
				if (repeatIdList.contains(strUserID)) {
					ve.addMessage(rb.getString("msg.validation.user_id_same_to_user_group_id") + ":" + strUserID);
					throw ve;
				}
				UserBrief ub = (UserBrief) userBriefMap.get(strUserID);
				if (ub != null) {
					// Example: with empty builders, "alice,devs,alice" where devs is a group
					// yields user list "alice" and group list "devs", and userIDMap drops the
					// second alice.
					if (ub.isGroup()) {
						/* Group Id */
						if (groupIDMap.get(strUserID) != null) {
							continue;
						}
						if (accessGroupList.length() > 0) {
							accessGroupList.append(", ");
						}
						accessGroupList.append(strUserID);
						groupIDMap.put(strUserID, strUserID);
					} else {
						/* User Id */
						if (userIDMap.get(strUserID) != null) {
							continue;
						}
						if (accessUserList.length() > 0) {
							accessUserList.append(", ");
						}
						accessUserList.append(strUserID);
						userIDMap.put(strUserID, strUserID);
					}
				}
			} // while hasmoretoken
		}
	}

	/* updateBulletinBoard */
	@TransRetry
	@Override
	@Transactional
	public int updateBulletinBoard(Company comp, User user, BulletinBoard bulletinBoard, String bltShareWithHolder, String bltShareWithList, FormSetting fs, boolean is2RutineUpd, boolean is2UpdMemAccess) throws ValidationException, ServerException {
      
  int compKey = comp.getCompanyKey();
  
  ValidationException valexp = new ValidationException();


  // A routine update skips the title and owner checks; a full update fails early when either
  // field is empty.
  if (!is2RutineUpd) {
      BasicValidation.validateEmpty(fs, "title", false, valexp);
      BasicValidation.validateEmpty(fs, "ownerKey", false, valexp);

      if (valexp.hasMessage()) {
        throw valexp;
      }
  }

  
  // Missing form fields keep the board's current values, e.g. a form without "ownerKey" keeps
  // bulletinBoard.getOwnerKey().
  String title = fs.getValue("title", bulletinBoard.getTitle());
  int ownerKey = fs.getInt("ownerKey", bulletinBoard.getOwnerKey());

  
  String knowledges = fs.getValue("knowledges", bulletinBoard.getKnowledgeType());
  
  knowledges = this.udaIF.makeMultipleSelectionString(knowledges);

  
  // security_level has no fallback, so whatever the form holds, including null, is passed
  // straight to the DAO update.
  String securityLevel = fs.getValue("security_level");
  
  StringBuilder access_user = new StringBuilder();
  StringBuilder access_group = new StringBuilder();

  
  // Fills access_user and access_group in place; the member-access flag and valexp are
  // forwarded unchanged.
  this.computeAccessList(comp, user, fs, valexp, bulletinBoard, access_user, access_group,  is2UpdMemAccess);

  
  // Builders left empty by computeAccessList are stored as empty strings.
  this.BulletinDao.updateBulletinBoard(compKey, bulletinBoard.getBbObjKey(), title, ownerKey, bltShareWithHolder, bltShareWithList, access_user.length() > 0 ? access_user.toString() : "", access_group.length() > 0 ? access_group.toString() : "", securityLevel, knowledges);
 
            
  // The returned key comes from the board object passed in, not from the DAO update.
  return bulletinBoard.getBbObjKey();
	}

	
	/* updateBulletinBoardAttr */
	/**
 * Spring service bean; the static bodies reach its two injected collaborators only through their
 * target parameter.
 */
	/**
	 * Cleans the areaCategory and areaState form values into comma-joined lists, saves both on the
	 * board and returns the board key. Each value is split on CRLF or comma and passed through a
	 * LinkedHashSet, so the first occurrence of a token keeps its place, and empty tokens are
	 * skipped; for example a,b,a,,c becomes a,b,c. A missing form value leaves its builder empty,
	 * and that empty string is still written.
	 */
	@TransRetry
	@Override
	@Transactional
	public int updateBulletinBoardAttr(Company cp, BulletinBoard bb, FormSetting fs)
			throws ValidationException {
	final ValidationException ve = new ValidationException();
	final int cpObjKey = cp.getCompanyKey();	
	if (ve.hasMessage()) throw ve;
	String str_area = null;
	String str_areas = null;
	String areaCategory = fs.getValue("areaCategory");
	String areaState = fs.getValue("areaState");
	//调整领域 categroy
	StringBuilder areaCategoryString = new StringBuilder();
	if (areaCategory != null) {
		LinkedHashSet<?> container = new LinkedHashSet(
			Arrays.asList(areaCategory.split("\r\n|,")));
		Iterator<?> it = container.iterator();
		
		while (it.hasNext())
		{
			str_area = it.next().toString();
			if (str_area != null && str_area.length() > 0)
			{
				areaCategoryString.append(str_area);
				if(it.hasNext())
					areaCategoryString.append(",");
			}
		}
	}
	
	//调整领域 状态
	StringBuilder areaStateString = new StringBuilder();
	if (areaState != null) {
		LinkedHashSet<?> container = new LinkedHashSet(
			Arrays.asList(areaState.split("\r\n|,")));
		Iterator<?> it = container.iterator();
		
		while (it.hasNext())
		{
			str_areas = it.next().toString();
			if (str_areas != null && str_areas.length() > 0)
			{
				areaStateString.append(str_areas);
				if(it.hasNext())
					areaStateString.append(",");
			}
		}
	}
	// Both lists go to the DAO in one call, so the board's category and state are always
	// replaced together.
	this.BulletinDao.updateBulletinBoardAttrs(cpObjKey, bb.getBbObjKey(), areaCategoryString.toString(), areaStateString.toString() );
	
	return bb.getBbObjKey();
	}

	/* updateBulletinPost */
	/**
	 * Saves an edited post and, depending on the digest state, a linked child post, then
	 * re-indexes the post and returns its key. If a file was uploaded, its attachment is created
	 * first, under the retry aspect, against the project of the board the post belongs to.
	 */
	@TransRetry
	@Override
	@Transactional
	public int updateBulletinPost(Company cp, User ue, BulletinPostBase bb, FormSetting fs, UploadedFile uFile) throws ValidationException {
	final ValidationException ve = new ValidationException();
	final int cpObjKey = cp.getCompanyKey();	
	
	if (ve.hasMessage()) throw ve;
	
	HttpLanguage lang    = ue.getLanguage();
	TimeZone timeZone    = cp.getTimeZone();
	String UPDATE_POST = FormSetting.formatDateTime(new Date(), lang.getLocale(), timeZone);
	String summaryFile = fs.getValue("doc_summary_file");
	String summaryString = fs.getValue("summary", bb.getSummary());
	String desc	       = fs.getValue("description", bb.getDescription());
	// The timestamp and the text are joined by a paragraph tag; for time T and text D the
	// stored description is T<p>D.
	desc = String.format("%s<p>%s", UPDATE_POST, desc);
	String digestState	   = fs.getValue("digestState", bb.getDigestState());
	//附件
	BulletinBoard bb_seach = this.BulletinDao.loadBulletinBoard(cpObjKey, bb.getBbObjKey());
	
	if (uFile != null)
	{
		int projObjKey    = bb_seach.getProjObjKey();
		// The uploaded file's name must be a decimal number because it becomes the attachment
		// key; a non-numeric name makes parseInt throw, and the update ends before any post is
		// written.
		int docKey = Integer.parseInt(uFile.getFile().getName());
		int bbObjKey = bb.getBbObjKey();
		int bpObjKey = bb.getBpObjKey();
		String knowledgeType = bb.getKnowledgeType();
		// the attachment is created through the transaction retry aspect
		this.createBulletinAttachment(cp, ue, projObjKey, docKey, bbObjKey, bpObjKey, summaryFile, knowledgeType, uFile, fs);
	}
	
	// Digest state E keeps the post's stored summary and description, so neither the form text
	// nor the time prefix reaches the post itself; the form text goes to the child post
	// further down instead.
	if (digestState != null && digestState.trim().equals("E")){
		summaryString = bb.getSummary();
		desc = bb.getDescription();
	}
	if (bb.getDigestState() != null)
	{
		if (bb.getDigestState().equals("E"))
		{
		}
	}
	// Category, state and top flag come from bb, not from the form; only summary, description
	// and digest state can change here.
	this.BulletinDao.updateBulletinPostAttrs(cpObjKey, bb.getBbObjKey(), bb.getBpObjKey(), summaryString, desc
		, bb.getPostCategory(), bb.getPostState(), digestState, bb.getIsAtTopFlag());
	
	// Re-read from the form, which also drops the time prefix, because the values were
	// overwritten for state E and the child post must get the form text.
	summaryString = fs.getValue("summary", bb.getSummary());
	desc	       = fs.getValue("description", bb.getDescription());
	// For E the form text is written to a child post, for D nothing further happens, and any
	// other value, including none, marks the thread of bb's parent post.
	if (digestState != null && (digestState.trim().equals("E") || digestState.trim().equals("D")))
	{
		if (digestState.trim().equals("E"))
		{
			// Selects the post's child posts that are not deleted; the key is an int, so only
			// digits enter the concatenated filter.
			Literal literal = new Literal(" AND b.parent_post_key="+bb.getBpObjKey()+
				" AND b.is_deleted_flag != 'Y'");
			List bsList = this.BulletinDao.loadSubscribeBulletinPostBases(cpObjKey, literal);
			
			// A new key is generated even when an existing child is updated instead.
			int bpObjKey = this.genBulletinKey();
			BulletinPostBase bulletinPB;
			// With no child yet, a reply to this post is created with the form text and flag
			// N; otherwise only the first child returned is overwritten.
			if(bsList.size()<1)
			{
				this.BulletinDao.postReply(cpObjKey, bb.getBbObjKey(), bpObjKey
				, 0, 0, bb.getBpObjKey(), ue.getUserKey(), summaryString, desc, "N");
				
			} else{
				bulletinPB = (BulletinPostBase)bsList.get(0);
				this.BulletinDao.updateBulletinPostAttrs(cpObjKey, bb.getBbObjKey(), bulletinPB.getBpObjKey(), summaryString, desc
					, bb.getPostCategory(), bb.getPostState(), digestState, bb.getIsAtTopFlag());
			}
		}
	} else
	{
		this.BulletinDao.markBulletinThreadAsDigisted(cpObjKey, bb.getParentPostKey());
	}
        		

        // Today's date fills both date arguments of the index entry, and the type argument 12
        // is passed as given.
        CtuDate cDate = new CtuDate();
        cDate.setToToday();
        StringBuilder sb = new StringBuilder();
        if (bb.getPostState() != null && bb.getPostState().length() > 0)
        {
            sb.append("[");
            sb.append(bb.getPostState());
            sb.append("] ");    
        }
        if (bb.getPostCategory() != null && bb.getPostCategory().length() > 0)
        {
            sb.append("[");
            sb.append(bb.getPostCategory());
            sb.append("] ");    
        }
        sb.append(bb.getSummary());
        
        BulletinPostBase updatedPB = this.getBulletinPost(cpObjKey, ue.getUserKey(), bb.getBpObjKey()).getBulletinPostBase();
        this.searchIF.createSearchIndex(cp, AppConstants.SEARCH_TYPE_BULLETIN,  
        		updatedPB, cDate.getYYYYMMDD(), cDate.getYYYYMMDD());
        return bb.getBpObjKey();
	}



	/* updateBulletinPostAttr */
	/**
	 * Replaces a post's state and category lists with cleaned form values, keeps its summary,
	 * description, digest state and top flag, re-indexes it and returns the post key. Unlike the
	 * board update, modifyState and modifyCategory are split on commas only, so a CRLF stays
	 * inside a token. Duplicates and empty tokens are still dropped; for example open,,open,done
	 * becomes open,done.
	 */
	@TransRetry
	@Override
	@Transactional
	public int updateBulletinPostAttr(Company cp, BulletinPostBase bb, FormSetting fs)
			throws ValidationException {
	final ValidationException ve = new ValidationException();
	final int cpObjKey = cp.getCompanyKey();	
	if (ve.hasMessage()) throw ve;

	String str_state = null;
	String str_category = null;
	String modifyState = fs.getValue("modifyState");
	String modifyCategory = fs.getValue("modifyCategory");
	
	//修改状态
	StringBuilder modifyStateString = new StringBuilder();
	if (modifyState != null) {
		LinkedHashSet<?> container = new LinkedHashSet(
			Arrays.asList(modifyState.split(",")));
		Iterator<?> it = container.iterator();
		
		while (it.hasNext())
		{
			str_state = it.next().toString();
			if (str_state != null && str_state.length() > 0)
			{
				modifyStateString.append(str_state);
				if(it.hasNext())
					modifyStateString.append(",");
			}
		}
	}
	
	//知识分类
	StringBuilder modifyCategoryString = new StringBuilder();
	if (modifyCategory != null) {
		LinkedHashSet<?> container = new LinkedHashSet(
			Arrays.asList(modifyCategory.split(",")));
		Iterator<?> it = container.iterator();
		
		while (it.hasNext())
		{
			str_category = it.next().toString();
			if (str_category != null && str_category.length() > 0)
			{
				modifyCategoryString.append(str_category);
				if(it.hasNext())
					modifyCategoryString.append(",");
			}
		}
	}
	// A missing form field clears that list, because its empty builder is written.
	this.BulletinDao.updateBulletinPostAttrs(cpObjKey, bb.getBbObjKey(), bb.getBpObjKey(), bb.getSummary(), bb.getDescription()
		, modifyCategoryString.toString(), modifyStateString.toString(), bb.getDigestState(), bb.getIsAtTopFlag());
	
	
	CtuDate cDate = new CtuDate();
    cDate.setToToday();
    StringBuilder sb = new StringBuilder();
    if (modifyState != null && modifyState.length() > 0)
    {
        sb.append("[");
        sb.append(modifyState);
        sb.append("] ");    
    }
    if (modifyCategory != null && modifyCategory.length() > 0)
    {
        sb.append("[");
        sb.append(modifyCategory);
        sb.append("] ");    
    }
    sb.append(bb.getSummary());
    
    this.searchIF.createSearchIndex(cp, AppConstants.SEARCH_TYPE_BULLETIN,  
    		bb, cDate.getYYYYMMDD(), cDate.getYYYYMMDD());
    return bb.getBpObjKey();
	}

	/* getBulletinAttachment */
	@Override
	public BulletinAttachment getBulletinAttachment(int companyKey, int rootObjKey, int attachObjKey) {
		// Plain lookup without @Transactional; the DAO's result is returned as given.
		BulletinAttachment ba = BulletinDao.loadAttachment(companyKey, rootObjKey, attachObjKey);
		return ba;
	}


	/* deleteBulletinAttachment */
	/**
	 * The DAO takes the attachment key before the company and board keys, unlike most calls here.
	 */
	@TransRetry
	@Override
	@Transactional
	public void deleteBulletinAttachment(int objKey, int cpObjKey, int bbObjKey) {
		this.BulletinDao.deleteBulletinAttachment(objKey, cpObjKey, bbObjKey);
	}

	/* deleteBulletinPost */
	/**
	 * Deletes the post and then adjusts counters. The board's post count is lowered only for a
	 * positive board key, so zero or a negative value skips it, while the reply count of
	 * parentPostKey is always lowered.
	 */
	@TransRetry
	@Override
	@Transactional
	public void deleteBulletinPost(Company cp, int bpObjKey, int parentPostKey, int bbObjKey) {
		final int cpObjKey = cp.getCompanyKey();
		this.BulletinDao.deleteBulletinPost(cpObjKey,  bpObjKey);
		//update the totalPost number
		if (bbObjKey > 0)
		{
			this.BulletinDao.decreasPostCount(cpObjKey,  bbObjKey);
		}
		
		//update the reply count of the parent post
		this.BulletinDao.decreaseReplyCount(cpObjKey, parentPostKey);
				
		return;
	}

	/* archiveBulletinPost */
	/**
	 * Archives one post, identified by the company key and the post key.
	 */
	@TransRetry
	@Override
	@Transactional
	public void archiveBulletinPost(Company cp, int bpObjKey, int parentPostKey) {
		final int cpObjKey = cp.getCompanyKey();
		this.BulletinDao.archiveBulletinPost(cpObjKey,  bpObjKey);
		return;
	}

	/* unarchiveBulletinPost */
	/**
	 * Reverses archiveBulletinPost for the same company and post key.
	 */
	@TransRetry
	@Override
	@Transactional
	public void unarchiveBulletinPost(Company cp, int bpObjKey, int parentPostKey) {
		final int cpObjKey = cp.getCompanyKey();
		this.BulletinDao.unarchiveBulletinPost(cpObjKey,  bpObjKey);
		return;
	}



	/* genBulletinMemberList */
	@Override
	public void genBulletinMemberList(Company company,
			BulletinBoard bb,List returnList,boolean isAddTeam) throws ServerException {
		// Fetched first because it fixes the order of returnList, and only IDs present in it can
		// ever be returned.
		List tmpAllUsers = userIF.getUserBriefsByCompanyKey(company.getCompanyKey());
		ProjTeam pt = null;
		List totalMemberList = new LinkedList();
		// A null list on the board becomes an empty string, so a board without lists contributes
		// no tokens.
		List accessUserList = CtuUtil.makeTokens((bb.getAccessList() != null ? bb.getAccessList()  : ""), ",");
		List groupUserList = CtuUtil.makeTokens((bb.getUserGroupAccessList() != null ? bb.getUserGroupAccessList() : ""), ",");

		Iterator itTmp = groupUserList.iterator();
		while (itTmp.hasNext()) {
			// Each group ID is trimmed before lookup, and every user in that group adds its ID.
			String tmpGroupID = itTmp.next().toString().trim();
			List allUserListInUserGroup = userIF.getUsersByGroupID(company.getCompanyKey(), tmpGroupID);
			Iterator ggIt = allUserListInUserGroup.iterator();
			while (ggIt.hasNext()) {
				User u = (User) ggIt.next();
				totalMemberList.add(u.getUserID());
			}
		}

		// Both token lists are trimmed again here; adding the group IDs themselves lets the group
		// briefs appear in the result beside their members.
		totalMemberList.addAll(removeOverSpaceOfStrList(accessUserList));
		totalMemberList.addAll(removeOverSpaceOfStrList(groupUserList));
		// get Default team member
		if(isAddTeam){
			Project project = projectIF.getProject(company,bb.getProjObjKey());
			pt = project.getProjTeam();
		}
		
		if (pt != null) {
			List teamMemberList = pt.getCanWorkActiveMembers();
			for (User u : (List<User>) teamMemberList) {
				totalMemberList.add(u.getUserID());
			}
		}

		Iterator it2 = tmpAllUsers.iterator();
		while (it2.hasNext()) {
			UserBrief ub = (UserBrief) it2.next();
			// Duplicates in totalMemberList cause no repeats because each company brief is tested
			// once; with briefs [alice, bob, devs] and members [bob, alice, bob], returnList gains
			// alice then bob. returnList is appended to, never cleared.
			if (totalMemberList.contains(ub.getUserID())) {
				returnList.add(ub);
			}
		}

	}

	/**
	 * Returns a new list of trimmed strings in the same order and leaves the input list unchanged.
	 */
	private List<String> removeOverSpaceOfStrList(List<String> strList) {
		List<String> resultList = new LinkedList<String>();
		Iterator it = strList.iterator();
		while(it.hasNext()){
			String tmpStr = (String)it.next();
			resultList.add(tmpStr.trim());
		}
		return resultList;
	}

	/* getBulletinPost */
	@Override
	public BulletinPost getBulletinPost(int companyKey, int userKey, int bpObjKey) {
		BulletinPost subbp = null;
		// The post base is loaded for this company and user, and its own board and post keys, not
		// the arguments, select the attachments.
		BulletinPostBase mainPB = BulletinDao.loadBulletinPostBase(companyKey, userKey, bpObjKey);
		/* Load attachment for main posting */
		List _mainAttachments = BulletinDao.loadAttachmentsByParentObjKey(companyKey, mainPB.getBbObjKey(), 
				mainPB.getBpObjKey());
		// The attachment list is set on the wrapper exactly as loaded, so an empty result stays an
		// empty list.
		subbp = new BulletinPost(mainPB);
		subbp.setAttachments(_mainAttachments);
		return subbp;
	}
	
	private static final String QUOTE_FLAG = "==============================";

	@Override
	public List<String> getSubKeyListByObject(Company company, User user, Object object, Project proj) throws ServerException {
		TreeRoot treeRoot = proj.getTreeRoot();
		TreeRoot docTreeRoot = proj.getDocHoldingTreeRoot();
		
		Task task = null;
		Topic topic = null;
		TopicBase topicBase;
		List<String> topicKeys;
		List<String> docKeys; 
		List<String> zeroTaskKeys;
		List<String> unZeroTaskKeys ;
		TaskBase taskBase;
		List subTopics;
		TreeNode parentNode;
		Iterator it = null;
		
		List<String> subKeyList = new LinkedList<String>();
		if (object instanceof Task){
			task = (Task) object;
			List unZeroUdaSetTasks = taskIF.loadTasksByParent(task.getTaskObjKey());
			it = unZeroUdaSetTasks.iterator();
			while(it.hasNext()){
				taskBase = (TaskBase) it.next();
				subKeyList.add(""+taskBase.getTaskObjKey()) ;
			}
			//add holding docs of parent task
			List<Doc> holdingDocs = task.getDocs();
			it = holdingDocs.iterator();
			while(it.hasNext()){
				Doc td = (Doc) it.next();
				if(td.getDocType() == 3){
					List childrenDocs = td.getChildren();
					if(childrenDocs != null){
						for(Doc cd: (List<Doc>)childrenDocs){
							int docObjKey = cd.getDocObjKey();
							subKeyList.add(""+docObjKey);
						}
					}
				}
				subKeyList.add(""+td.getDocObjKey());
			}
			
		}else if (object instanceof Topic){
			topicKeys = new LinkedList<String>();
			zeroTaskKeys = new LinkedList<String>();
			unZeroTaskKeys = new LinkedList<String>();
			docKeys = new LinkedList<String>();
			
			topic = (Topic) object;
			subTopics = new LinkedList<TreeNode>();
			parentNode = treeRoot.getTreeNode(topic.getTopicObjKey());
			if (parentNode ==null){
				parentNode = docTreeRoot.getTreeNode(topic.getTopicObjKey());
				docTreeRoot.getAllChildren(subTopics, parentNode);
			}else{
				treeRoot.getAllChildren(subTopics, parentNode);
			}
			it = subTopics.iterator();
			//add parent topic and its subtopic
			topicKeys.add(""+topic.getTopicObjKey());
			while(it.hasNext()){
				TreeNode tn = (TreeNode) it.next();
				topicBase = (TopicBase) tn.getValue();
				topicKeys.add(""+topicBase .getTopicObjKey());
			}
			//add parent topic's tasks
			List zeroTaskList = topicIF.getAllTasksOnThisBranch(company, user, proj, topic, 0, true);
			it = zeroTaskList.iterator();
			while(it.hasNext()){
				taskBase = (TaskBase) it.next();
				zeroTaskKeys .add(""+taskBase.getTaskObjKey());
			}
			//add task-uda tasks
			List enabledUdaSetList = proj.getProjBase().getEnabledUdaSetList();
			if(enabledUdaSetList != null && enabledUdaSetList.size() > 0){
				for(int i=0;i <enabledUdaSetList.size(); i++){
					int udaSet = Integer.parseInt((String)enabledUdaSetList.get(i));
					List unZeroTaskList = topicIF.getAllTasksOnThisBranch(company, user, proj, topic, udaSet, true);
					it = unZeroTaskList.iterator();
					while(it.hasNext()) {
						taskBase = (TaskBase) it.next();
						unZeroTaskKeys.add(""+taskBase .getTaskObjKey());
					}
				}
			}
			List docList;
			List docParentKeyList = new LinkedList();
			//add docs in parent topic,subtopic and its Zero uda tasks
			docParentKeyList.addAll(topicKeys);
			docParentKeyList.addAll(zeroTaskKeys);

			docList = docIF.findDocsByParentKeysInProject(company.getCompanyKey(), proj.getProjObjKey(), docParentKeyList );
			it = docList.iterator();
			while(it.hasNext()){
				Doc d = (Doc) it.next();
				docKeys.add(""+d.getDocObjKey());
			}
			//concatenate topicsKeys,allTaskKeys and docKeys
			subKeyList .addAll(topicKeys);
			subKeyList .addAll(zeroTaskKeys);
			subKeyList .addAll(unZeroTaskKeys);
			subKeyList .addAll(docKeys);
		}else{
			throw new InvalidParameterServerException("missing parent object");
		}

		return subKeyList;
	}
	
	@Override
	public List<BulletinPostBase> findAllTiersPostListByParentObjKey(Company company,User user, int parentObjKey, Project proj,boolean isDigestMode) throws ServerException {
		int userKey = user.getUserKey();
		List<String> parentKeyList = new LinkedList<String>();

		Doc doc = docIF.getDoc(company, parentObjKey);
		if (doc!=null){
			parentKeyList.add(""+doc.getDocObjKey());
		}else{
			Object _parent = objIF.getObject(company, parentObjKey);
			Topic _parentTopic;
			Task _parentTask ;
			if (ObjIFImpl.getObjType(_parent)== 3){
				_parentTask = (Task)_parent;
				if (_parentTask.getTaskBase().getUdaSet()!= 0){
					parentKeyList.add(""+_parentTask.getTaskObjKey());
				}else{
					parentKeyList = getSubKeyListByObject(company, user, _parentTask,proj);
					if(!parentKeyList.contains(""+_parentTask.getTaskObjKey())){
						parentKeyList.add(""+_parentTask.getTaskObjKey());
					}
				}
			}else if (ObjIFImpl.getObjType(_parent) == 2){
				_parentTopic = (Topic)_parent;
				parentKeyList = getSubKeyListByObject(company, user, _parentTopic,proj);
				if (!parentKeyList.contains(""+_parentTopic.getTopicObjKey())){
					parentKeyList.add(""+_parentTopic.getTopicObjKey());
				}
			}
		}

		List<BulletinPostBase> returnPostList = findPostListByParentKeysList(company.getCompanyKey(), userKey, isDigestMode, parentKeyList);

		return returnPostList;
	}

	@Override
	public List<BulletinPostBase> findPostListByParentKeysList(int companyKey, int userKey, boolean isDigestMode, List<String> parentKeyList) {
		Iterator _ite;
		StringBuilder _sb = new StringBuilder();
		_ite = parentKeyList.iterator();
		int count=1;
		while (_ite.hasNext()) {
			String key = (String) _ite.next();
			_sb.append(Integer.parseInt(key.trim()));
			if(count<parentKeyList.size()){
			  _sb.append(",");
			}
			count++;
		}
		String parentKeys = _sb.toString();	
		String orderBy = " ORDER BY b.last_replied_at desc";
		Literal extraWhere;
		if (parentKeys.length()>0){
			extraWhere = new Literal(" AND parent_obj_key IN ("+parentKeys+")"+" AND is_digest_flag="+(isDigestMode?"'Y'":"'N'") + orderBy);
		}else{
			return new LinkedList<BulletinPostBase>();
		}
		return BulletinDao.findBulletinThreads(companyKey, userKey, extraWhere);
	}
	
	@Override
	public List<BulletinPostBase> findPostListByPostKeys(int companyKey, List<String> postKeys) {
		Iterator _ite;
		StringBuilder _sb = new StringBuilder();
		_ite = postKeys.iterator();
		int count=1;
		while (_ite.hasNext()) {
			String key = (String) _ite.next();
			_sb.append(Integer.parseInt(key.trim()));
			if(count<postKeys.size()){
			  _sb.append(",");
			}
			count++;
		}
		String parentKeys = _sb.toString();	
		
		Literal extraWhere = new Literal(" AND bp_obj_key IN ("+parentKeys+")") ;
	
		return BulletinDao.findBulletinPostBases(companyKey, extraWhere);
	}

	BulletinRole getBulletinRoleByUser(int companyKey, int bbObjKey, int userKey) {
		  return BulletinDao.loadBulletinRole(companyKey,bbObjKey,userKey);
	}
	
	
	@Override
    public boolean isIndependentBulletinBoard(BulletinBoard _board) {
		return _board.getProjObjKey()==0; 
	}

	@Override
	public void postProcessorForDigest(List<BulletinPostBase> posts, StringBuilder result, Locale locale, TimeZone timeZone,boolean removeQuote) {
		
		int markLen = QUOTE_FLAG.length();
		for(BulletinPostBase bpb:posts){
			String description = bpb.getDescription();
			String removedQuoteDescription = description.trim();
		    int quotePos = description.indexOf(QUOTE_FLAG);  
			int tmpQuotePos=quotePos;
			
			// find the last quote mark
			while( (tmpQuotePos=description.indexOf(QUOTE_FLAG, quotePos+markLen) )>0){
				quotePos=tmpQuotePos;
			}
			
			if(quotePos>0  && removeQuote){
				removedQuoteDescription= description.substring(quotePos+markLen);
				removedQuoteDescription = removedQuoteDescription.trim();
			}

			if(removedQuoteDescription.length() > 0 ){
				result.append(removedQuoteDescription);
			}

		}
	}

	@Override
	public List<BulletinBoard> getAllBullietnBoardsByUserRole(Company company, User user, boolean showsArchived) throws ServerException {
		return getAllBullietnBoardsByUserRole(company,user,showsArchived,null,null);
	}

	@Override
	public List<BulletinBoard> getAllBullietnBoardsByUserRole(Company company, User user, boolean showsArchived,Map<Integer, ProjectBase> ref_objKeyM2CompanyProj,Map<Integer, ProjectBase> ref_objKeyM2UserProj) throws ServerException {
		if(ref_objKeyM2CompanyProj==null){
			ref_objKeyM2CompanyProj= projectIF.getObjKeyM2Project(company.getCompanyKey());
		}
		if(ref_objKeyM2UserProj==null){
			ref_objKeyM2UserProj = projectIF.getObjKeyM2ProjectByUser(company.getCompanyKey(), user);
		}
		
		List<BulletinBoard> bulletinBoards = loadAllBulletinBoards(company.getCompanyKey());
		Iterator it = bulletinBoards.iterator();
		while(it.hasNext()){
			BulletinBoard board = (BulletinBoard) it.next();
			//clear inaccessible and archived projBB
			if(board.getProjObjKey()> 0){
				if(!company.hasPMModule()&&!company.hasWMModule() && !company.hasAMModule()){
					it.remove();
					continue;
				}
				if(!ref_objKeyM2UserProj.containsKey(board.getProjObjKey()) && !board.inAccessList(user.getUserID()) ){
					it.remove();
					continue;
				}
				ProjectBase pb = ref_objKeyM2CompanyProj.get(board.getProjObjKey());
				if(pb == null || !showsArchived && pb.isClosedOrTerminated()){
					it.remove();
					continue;
				}
			}
		}
		
		return bulletinBoards;
	}
	@Override
	public List<BulletinPostBase> findBulletinPostBases(Company company, int userKey, String orderBy, String appendExtraWhere, int limlt, List<BulletinBoard> bulletinBoardsList) {

		int companyKey = company.getCompanyKey();
		StringBuilder _sb = new StringBuilder();
		Iterator _ite = bulletinBoardsList.iterator();
		BulletinBoard board;
		int count = 1;
		while (_ite.hasNext()) {
			board = (BulletinBoard) _ite.next();
			_sb.append(board.getBbObjKey());
			if (count < bulletinBoardsList.size()) {
				_sb.append(",");
			}
			count++;
		}
		String parentKeys = _sb.toString();
		Literal extraLimlt = new Literal("" + limlt);
		String orderBysql = " ORDER BY " + orderBy;
		Literal extraWhere = null;
		if (parentKeys.length() > 0) {
			extraWhere = new Literal(" AND b.bb_obj_key IN (" + parentKeys + ") " + appendExtraWhere + orderBysql);
		} else {
			extraWhere = new Literal(appendExtraWhere + orderBysql);
		}
		return BulletinDao.findBulletinThreads(companyKey, userKey, extraWhere, extraLimlt);
	}
	@Override
	public List<BulletinPostBase> loadSubscribeBulletinPostBasesByUser(Company company, int userKey) {
		return findSubscribeBulletinPostBasesByUser(company, userKey, null);
	}

	@Override
	public List<BulletinPostBase> findSubscribeBulletinPostBasesByUser(Company company, int userKey, String extraWhere) {
		int companyKey = company.getCompanyKey();
		String sql = " AND b.bp_obj_key in " +
		             "(select bp_obj_key from  bulletin_subscription where  user_key = "+userKey+") " +
		             "\n AND b.parent_post_key = 0 " + 
		             " AND b.is_deleted_flag='N'";
		
		if(extraWhere != null){
			sql+=extraWhere;
		}
		Literal actualExtraWhere = new Literal(sql);

		return BulletinDao.loadSubscribeBulletinPostBases(companyKey, actualExtraWhere);
	}

	/**
	 * Subscribes user ueObjKey to the thread bpObjKey within company cpObjKey.
	 */
	@Transactional
	@Override
	public void createSubscribe(int cpObjKey, int ueObjKey, int bpObjKey) {
		
		this.BulletinDao.subscribeBulletinThread(cpObjKey,  ueObjKey, bpObjKey);
	}

	/**
	 * Unsubscribes the user from the thread first and then deletes that user's log for it; neither
	 * DAO call receives the company key.
	 */
	@Transactional
	@Override
	public void deleteSubscribe(int cpObjKey, int ueObjKey, int bpObjKey) {
		this.BulletinDao.unsubscribeBulletinThread(ueObjKey, bpObjKey);
		this.BulletinDao.deleteBulletinLog(ueObjKey, bpObjKey);
	}

	@Transactional
	@Override
	public void createBulletinLog(int companyKey, int userKey, int bpObjKey) {
		BulletinDao.createBulletinLog(companyKey,userKey,bpObjKey);		
	}

	@Override
	public List getBulletinHomePageViewValue(Company company, User user,
			int viewType, int limlt, List<BulletinBoard> bulletinBoardsList) {

		int userKey = user.getUserKey();

		// These are the baseline: non-deleted, non-digest posts, newest reply first. Cases 2, 3
		// and 5 append to this filter, while cases 1 and 6 replace it.
		String orderBy = "b.last_replied_at desc";
		String appendExtraWhere = " AND b.is_deleted_flag='N' AND b.is_digest_flag='N'";

		switch (viewType) {
		case 0:
		case 7:
		case 8:
			// The list passed in comes back unchanged, so for these views the result holds
			// BulletinBoard objects rather than post bases.
			return bulletinBoardsList;
			
		case 1:
			// The recent keys come as a comma-separated string, for example "12,7,". Stripping the
			// trailing comma gives "12,7" and the fragment " AND b.bp_obj_key  in (12,7)". An
			// empty string becomes "-9999", so the IN list is never empty.
			String recentBpObjKeys = user.getRecentBpObjKeys().trim();
			// drop the trailing separator
			if (recentBpObjKeys.endsWith(",")) {
				recentBpObjKeys = recentBpObjKeys.substring(0, recentBpObjKeys.length() - ",".length());
			}
			appendExtraWhere = String.format(
					" AND b.bp_obj_key  in (%s)",
					recentBpObjKeys.length() == 0 ? "-9999" : recentBpObjKeys);
			// The key ordering is only provisional; the real order is restored after the query
			// from the user's recent list.
			orderBy = "b.bp_obj_key ";
			break;
			
		case 2:
			orderBy = "b.last_replied_at desc";
			break;

		case 3:
			orderBy = "b.reply_count desc";
			appendExtraWhere += "AND b.reply_count > 0";
			break;

		case 4:
			// Subscribed posts come from loadSubscribeBulletinPostBasesByUser, which ignores
			// orderBy, limlt and the boards list.
			return loadSubscribeBulletinPostBasesByUser(company, userKey);

		case 5:
			orderBy = "b.last_replied_at desc";
			// The subquery collects the parent keys of this user's non-deleted replies, so the
			// view lists threads the user has replied to. userKey is an int, so only digits are
			// concatenated into the SQL.
			appendExtraWhere += " AND b.bp_obj_key  in (SELECT parent_post_key FROM bulletin_post_view"
					+ " WHERE created_by=" + userKey + " AND parent_post_key > 0 AND is_deleted_flag='N' GROUP BY parent_post_key ) ";
			break;

		case 6:
			orderBy = "b.last_replied_at desc";
			// The digest view replaces the baseline filter. Posts whose digest_state is NULL are
			// listed explicitly, because a != comparison alone never matches NULL in SQL.
			appendExtraWhere = " AND b.is_deleted_flag='N' "
					+ " AND b.is_digest_flag='Y' "
					+ " AND b.is_archived_flag = 'N' "
					+ " AND (b.digest_state IS NULL OR b.digest_state != 'D')";
			break;

		// An unknown viewType falls through with the baseline filter and last-reply ordering, the
		// same as case 2.
		default:
			break;
		}

		List bulletinPostBaseList = findBulletinPostBases(company, userKey,
				orderBy, appendExtraWhere, limlt, bulletinBoardsList);
	
		// order recently viewed posts with the latest viewed first
		if(viewType == 1){
			List sortedBulletinPostBaseList = new LinkedList();
			List rectKeys = user.getRecentBpObjKeyList();
			// Walks the recent keys from the end and keeps each post found in the query result.
			// For example, keys [5, 9, 3] with results for posts 3 and 5 give [3, 5]; 9 has no
			// match and is skipped. A key listed twice adds its post twice.
			for(int i = rectKeys.size()-1; i >= 0; i--){
				// The recent list must hold Integer values; the cast unboxes each one to compare
				// it with getBpObjKey.
				int rectKey = (Integer)rectKeys.get(i);
				for(BulletinPostBase bpb : (List<BulletinPostBase>)bulletinPostBaseList){
					if(bpb.getBpObjKey() == rectKey){
						sortedBulletinPostBaseList.add(bpb);
						break;
					}
				}
			}
			bulletinPostBaseList = sortedBulletinPostBaseList;
		}
		return bulletinPostBaseList;
	}
	
	@SneakyThrows
	@TransRetry
	@Override
	@Transactional
	public void batchDeleteBulletinPost(Company company, List<BulletinThread> threads, boolean isDelete) {
		for (BulletinThread bt : threads) {
			BulletinPost delPost = bt.getMainPost(); 
			int bpObjKey = delPost.getBulletinPostObjKey();
			int bbObjKey = delPost.getBulletinPostBase().getBbObjKey();
			
			if (isDelete) {
				this.deleteBulletinPost(company, bpObjKey, bbObjKey, bbObjKey);
			} else {
				this.archiveBulletinPost(company, bpObjKey, bbObjKey);
			}
			
			if (isDelete && delPost.hasDoc()) {
				List<BulletinAttachment> attachments = delPost.getAttachments();
				for (BulletinAttachment ba : attachments) {
					int attachObjKey = ba.getAttachObjKey();
					int companyKey = company.getCompanyKey();
					this.deleteBulletinAttachment(attachObjKey, companyKey, bbObjKey);
				}
			}
		}
	}

	@Override
	public List<BulletinBoard> getSearchableBulletinBoards(int companyKey,
			String accessibleProjObjKeys, User user) {
		
		List<BulletinBoard> allBoards = new LinkedList<BulletinBoard>();
		List<BulletinBoard> acceptableBoards = new LinkedList<BulletinBoard>();
		// Project keys are compared as strings against String.valueOf(projObjKey), so each token
		// must be in exactly that decimal form to match.
		List accessProjectKeys = CtuUtil.makeTokens(accessibleProjObjKeys, ",");
		
		allBoards = loadAllBulletinBoards(companyKey);

		// A super user gets the full loaded list with no filtering at all.
		if (user.isSuperUser()) {  // super user sees all boards
			return allBoards;
		} else {
			for (BulletinBoard bb: allBoards) {
				// A board with projObjKey <= 0 is tied to no project. It is visible to admins, if
				// public, if authorized, or if the user's ID is in its access list.
				if (bb.getProjObjKey() <= 0) {
					if(user.isAdmin() || bb.isPublic()
							|| bb.isAuthorized()
							|| bb.inAccessList(user.getUserID())){
						acceptableBoards.add(bb);
					}
				} else {
					// A project board is visible only if its project is among the accessible keys.
					// Admin status plays no part here.
					if (accessProjectKeys.contains(String.valueOf(bb.getProjObjKey()))) {
						acceptableBoards.add(bb);
					}
				}
			}
		}
		
		return acceptableBoards;
	
	}

	@SneakyThrows
	@TransRetry
	@Override
	@Transactional
	public BulletinPostBase createBulletinPostV9(BulletinPostBase post)
			throws ValidationException {
		ValidationException ve = new ValidationException();
		if (post.getSummary() == null || post.getSummary().equals("")){
			ve.addMessage("summary is required");
			throw ve;
		}
		
		int bpObjKey = this.genBulletinKey();
		post.setBpObjKey(bpObjKey);
		
		BulletinDao.createBulletinPostBase(post.getCompanyKey(), post.getBbObjKey(), bpObjKey, post.getParentObjKey(), 0, post.getCreatedBy(), post.getSummary(), post.getDescription(), post.getPostCategory(), post.getPostState(), post.getHasDocFlag(), post.getIsDigestFlag(), "");
		
		BulletinDao.increasePostCount(post.getCompanyKey(), post.getBbObjKey());
		
		CtuDate date = new CtuDate();
		date.setToToday();
		Company company = companyIF.findCompany(post.getCompanyKey());
		searchIF.createSearchIndex(company, 12, post, date.getYYYYMMDD(), date.getYYYYMMDD());
		
		return post;
	}
	
	@TransRetry
	@Override
	@Transactional
	public BulletinPostBase updateBulletinPostV9(BulletinPostBase post) {
		BulletinDao.updateBulletinPostAttrs(post.getCompanyKey(), post.getBbObjKey(), post.getBpObjKey(), post.getSummary(),  post.getDescription(), post.getPostCategory(), post.getPostState(), post.getDigestState(), post.getIsAtTopFlag()); 
		return post;
	}

	@TransRetry
	@Override
	@Transactional
	public void deleteBulletinPostV9(BulletinPostBase post) {
		BulletinDao.deleteBulletinPost(post.getCompanyKey(), post.getBpObjKey());
		
		if (post.getBbObjKey() > 0)
			BulletinDao.decreasPostCount(post.getCompanyKey(), post.getBbObjKey());
		
		BulletinDao.decreaseReplyCount(post.getCompanyKey(), post.getParentPostKey());
	}
	
	@SneakyThrows
	@TransRetry
	@Override
	@Transactional
	public BulletinPostBase createBulletinPostReplyV9(BulletinPostBase reply)
			throws ValidationException {
		ValidationException ve = new ValidationException();
		if (reply.getDescription() == null || reply.getDescription().equals("")){
			ve.addMessage("description is required");
			throw ve;
		}

		int bpObjKey = this.genBulletinKey();
		
		reply.setBpObjKey(bpObjKey);
		
		BulletinDao.postReply(reply.getCompanyKey(), reply.getBbObjKey(), bpObjKey, reply.getParentObjKey(), reply.getParentObjType(), reply.getParentPostKey() , reply.getCreatedBy(), reply.getSummary(), reply.getDescription(), reply.getHasDocFlag());
		
		log.info("increament post count: {}", reply.getParentPostKey());
		log.info("{} last post by: {}", reply.getParentPostKey(), reply.getCreatedBy());
		BulletinDao.increaseReplyCount(reply.getCompanyKey(), reply.getParentPostKey(), reply.getCreatedBy());
		
		log.info("{} last post", reply.getBbObjKey());
		BulletinDao.updateLastPostedAt(reply.getCompanyKey(), reply.getBbObjKey());	

		CtuDate date = new CtuDate();
		date.setToToday();
		Company company = companyIF.findCompany(reply.getCompanyKey());
		searchIF.createSearchIndex(company, 12, reply, date.getYYYYMMDD(), date.getYYYYMMDD());
		
		return BulletinDao.loadBulletinPostBase(reply.getCompanyKey(), reply.getCreatedBy(), bpObjKey);
	}

	@SneakyThrows
	@TransRetry
	@Override
	@Transactional
	public BulletinAttachment createBulletinAttachmentV9(int companyKey, int bpObjKey, InputStream inputStream, FormDataBodyPart fileContent, FormDataContentDisposition fileMetaData)
			throws Exception {
		BulletinPostBase bulletinPostBase = BulletinDao.getBulletinPostBase(companyKey, bpObjKey);
		int bbObjKey = bulletinPostBase.getBbObjKey();
		BulletinBoard bulletinBoard = BulletinDao.loadBulletinBoard(companyKey, bbObjKey);
		int attachObjKey = this.genBulletinKey();
		Company company = companyIF.findCompany(companyKey);
		Path filePath = Paths.get(companyIF.getBulletinFileDir(company, bulletinBoard), String.valueOf(attachObjKey));
		
		Files.copy(inputStream, filePath);
		
		long fileSize = (new File(filePath.toString())).length();
		
		// Jersey hands the file name over as ISO-8859-1, re-read it as UTF-8
		String fileName = new String(fileMetaData.getFileName().getBytes("ISO-8859-1"), "UTF-8");
		String appShortData = Doc.encodeFileInfo(false, fileContent.getMediaType().toString(), fileName, "");
		BulletinDao.createBulletinAttachment(attachObjKey, companyKey, bbObjKey, bpObjKey, (int)fileSize, fileName, fileName, appShortData);
		BulletinDao.setHasDocFlag(companyKey, bbObjKey, bpObjKey, true);
		return BulletinDao.loadAttachment(companyKey, bbObjKey, attachObjKey);
	}

	// Toggles the post's pinned-at-top flag
	@Transactional
	public void updateTopBulletinPost(BulletinPostBase bps, int companyKey) {
		String topFlag = bps.isAtTop() ? "N" : "Y";
		BulletinDao.updateBulletinPostAttrs(companyKey, bps.getBbObjKey(), bps.getBpObjKey(), bps.getSummary(),  bps.getDescription(), bps.getPostCategory(), bps.getPostState(), bps.getDigestState(), topFlag); 
	}
	
	@Override
	@TransRetry
	@Transactional
	public void updateBulletinPostDigestState(BulletinPostBase bps, int companyKey, String digestState) {
		BulletinDao.updateBulletinPostAttrs(companyKey, bps.getBbObjKey(), bps.getBpObjKey(), bps.getSummary(),  bps.getDescription(), bps.getPostCategory(), bps.getPostState(), digestState, bps.getIsAtTopFlag()); 
	}
}

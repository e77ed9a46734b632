/*
 * Serves bulletin boards, threads, posts and attachments one company at a time, by calling
 * BulletinDaoIF, ObjectDaoIF and sibling services such as UserIF. Board reads load from the DAO
 * and then expand each board's comma-separated user-group list into a list of member user IDs
 * through appendBoardAccessList. Thread reads and all writes are @Transactional and pass their
 * arguments through TransRetryAspect.annoteAboveMethod, using the static join point handles. Keys
 * for new bulletin objects come from genBulletinKey, which serializes its calls to GenKey on this
 * instance.
 */
package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.spring.transRetry.TransRetryAspect;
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

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Registered as a Spring bean with every collaborator field-injected, so the fields stay null
 * until injection finishes and no method here should run from a constructor.
 */
@Service
public class BulletinIFImpl implements BulletinIF{
	private Logger log = LoggerFactory.getLogger(getClass());
	@Autowired	private Application _app;
	@Autowired private DataSource tmDB;
	@Autowired private BulletinDaoIF BulletinDao;
	@Autowired private ObjectDaoIF ObjectDao;
	@Autowired private GenKey genKey;
	@Autowired private DocIF docIF;
	@Autowired private ObjIF objIF;
	@Autowired private ProjectIF projectIF;
	@Autowired private SearchIF searchIF;
	@Autowired private TaskIF taskIF;
	@Autowired private TopicIF topicIF;
	@Autowired private UdaIF udaIF;
	/**
	 * The explicit null initializer is overwritten by field injection after construction, and the
	 * same holds for dbUtil.
	 */
	@Autowired private UserIF userIF = null;
	@Autowired private DBUtil dbUtil = null;
	@Autowired private CompanyIF companyIF;

	// Join point handles for the transaction retry advice, set up by ajc$preClinit()
	private static JoinPoint.StaticPart ajc$tjp_0;
	private static JoinPoint.StaticPart ajc$tjp_1;
	private static JoinPoint.StaticPart ajc$tjp_2;
	private static JoinPoint.StaticPart ajc$tjp_3;
	private static JoinPoint.StaticPart ajc$tjp_4;
	private static JoinPoint.StaticPart ajc$tjp_5;
	private static JoinPoint.StaticPart ajc$tjp_6;
	private static JoinPoint.StaticPart ajc$tjp_7;
	private static JoinPoint.StaticPart ajc$tjp_8;
	private static JoinPoint.StaticPart ajc$tjp_9;
	private static JoinPoint.StaticPart ajc$tjp_10;
	private static JoinPoint.StaticPart ajc$tjp_11;
	private static JoinPoint.StaticPart ajc$tjp_12;
	private static JoinPoint.StaticPart ajc$tjp_13;
	private static JoinPoint.StaticPart ajc$tjp_14;
	private static JoinPoint.StaticPart ajc$tjp_15;
	private static JoinPoint.StaticPart ajc$tjp_16;
	private static JoinPoint.StaticPart ajc$tjp_17;
	private static JoinPoint.StaticPart ajc$tjp_18;
	private static JoinPoint.StaticPart ajc$tjp_19;
	private static JoinPoint.StaticPart ajc$tjp_20;
	private static JoinPoint.StaticPart ajc$tjp_21;
	private static JoinPoint.StaticPart ajc$tjp_22;
	private static JoinPoint.StaticPart ajc$tjp_23;
	private static JoinPoint.StaticPart ajc$tjp_24;
	private static JoinPoint.StaticPart ajc$tjp_25;
	private static JoinPoint.StaticPart ajc$tjp_26;
	private static JoinPoint.StaticPart ajc$tjp_27;
	private static JoinPoint.StaticPart ajc$tjp_28;
	private static JoinPoint.StaticPart ajc$tjp_29;
	private static JoinPoint.StaticPart ajc$tjp_30;
	private static JoinPoint.StaticPart ajc$tjp_31;
	private static JoinPoint.StaticPart ajc$tjp_32;
	private static JoinPoint.StaticPart ajc$tjp_33;
	private static JoinPoint.StaticPart ajc$tjp_34;
	private static JoinPoint.StaticPart ajc$tjp_35;
	private static JoinPoint.StaticPart ajc$tjp_36;
	private static JoinPoint.StaticPart ajc$tjp_37;
	private static JoinPoint.StaticPart ajc$tjp_38;
	private static JoinPoint.StaticPart ajc$tjp_39;
	private static JoinPoint.StaticPart ajc$tjp_40;
	private static JoinPoint.StaticPart ajc$tjp_41;

	static {
		// Runs once when the class is initialized, so every ajc$tjp_ handle is set before any
		// instance exists to read it in the transactional methods.
		ajc$preClinit();
	}
	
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
	@Override
	@Transactional
	public BulletinThread getBulletinThread(int companyKey, User user, int bpObjKey, boolean addViewCount, boolean isDigestMode) throws ServerException {
		try {
			int argCompanyKey = companyKey;
			User argUser = user;
			int argBpObjKey = bpObjKey;
			boolean argAddViewCount = addViewCount;
			boolean argIsDigestMode = isDigestMode;
			JoinPoint.StaticPart part = ajc$tjp_1;
			// jpArgs holds only the parameters, in declaration order. If the signature changes,
			// both arrays and their sizes must change with it.
			Object[] jpArgs = new Object[5];
			jpArgs[0] = Conversions.intObject(argCompanyKey);
			jpArgs[1] = argUser;
			jpArgs[2] = Conversions.intObject(argBpObjKey);
			jpArgs[3] = Conversions.booleanObject(argAddViewCount);
			jpArgs[4] = Conversions.booleanObject(argIsDigestMode);
			JoinPoint point = Factory.makeJP(part, this, this, jpArgs);
			// Run the body through the transaction retry advice
			TransRetryAspect aspect = TransRetryAspect.aspectOf();
			// closureArgs starts with this and ends with the join point, with the parameters in
			// between in declaration order, so its length is always the parameter count plus two
			// (here 5 + 2 = 7).
			Object[] closureArgs = new Object[7];
			closureArgs[0] = this;
			closureArgs[1] = Conversions.intObject(argCompanyKey);
			closureArgs[2] = argUser;
			closureArgs[3] = Conversions.intObject(argBpObjKey);
			closureArgs[4] = Conversions.booleanObject(argAddViewCount);
			closureArgs[5] = Conversions.booleanObject(argIsDigestMode);
			closureArgs[6] = point;
			BulletinIFImpl$AjcClosure5 closure;
			// The same constant, 69648, is passed to linkClosureAndJoinPoint in every advised
			// method of this class.
			return (BulletinThread) aspect.annoteAboveMethod(((AroundClosure) (closure = new BulletinIFImpl$AjcClosure5(closureArgs)))
					.linkClosureAndJoinPoint(69648));
		} catch (Throwable thrown) {
			// Any Throwable from the advice, checked or not, is handed to rethrow$, and whatever
			// that returns is thrown.
			throw rethrow$(thrown);
		}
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
	 * Package-private overload that takes the board fields as plain strings. It follows the same
	 * advice path as the public methods and unboxes the int result through Conversions.intValue.
	 * Ten parameters give jpArgs 10 slots and closureArgs 12.
	 */
	@Transactional
	int createBulletinBoard(int companyKey, int userKey, int projObjKey, String title, String owners, String members, String accessList, String bulletinType, String knowledges, boolean isProj) {
		try {
			int argCompanyKey = companyKey;
			int argUserKey = userKey;
			int argProjObjKey = projObjKey;
			String argTitle = title;
			String argOwners = owners;
			String argMembers = members;
			String argAccessList = accessList;
			String argBulletinType = bulletinType;
			String argKnowledges = knowledges;
			boolean argIsProj = isProj;
			JoinPoint.StaticPart part = ajc$tjp_2;
			Object[] jpArgs = new Object[10];
			jpArgs[0] = Conversions.intObject(argCompanyKey);
			jpArgs[1] = Conversions.intObject(argUserKey);
			jpArgs[2] = Conversions.intObject(argProjObjKey);
			jpArgs[3] = argTitle;
			jpArgs[4] = argOwners;
			jpArgs[5] = argMembers;
			jpArgs[6] = argAccessList;
			jpArgs[7] = argBulletinType;
			jpArgs[8] = argKnowledges;
			jpArgs[9] = Conversions.booleanObject(argIsProj);
			JoinPoint point = Factory.makeJP(part, this, this, jpArgs);
			// Run the body through the transaction retry advice
			TransRetryAspect aspect = TransRetryAspect.aspectOf();
			Object[] closureArgs = new Object[12];
			closureArgs[0] = this;
			closureArgs[1] = Conversions.intObject(argCompanyKey);
			closureArgs[2] = Conversions.intObject(argUserKey);
			closureArgs[3] = Conversions.intObject(argProjObjKey);
			closureArgs[4] = argTitle;
			closureArgs[5] = argOwners;
			closureArgs[6] = argMembers;
			closureArgs[7] = argAccessList;
			closureArgs[8] = argBulletinType;
			closureArgs[9] = argKnowledges;
			closureArgs[10] = Conversions.booleanObject(argIsProj);
			closureArgs[11] = point;
			BulletinIFImpl$AjcClosure9 closure;
			return Conversions.intValue(aspect.annoteAboveMethod(((AroundClosure) (closure = new BulletinIFImpl$AjcClosure9(closureArgs)))
					.linkClosureAndJoinPoint(69648)));
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}
	
	/**
	 * A void method, so the advice's return value is discarded and only side effects and thrown
	 * exceptions reach the caller.
	 */
	@Transactional
	void createBulletinRole(int companyKey, int bbObjKey, int userKey, String role){
		try {
			int argCompanyKey = companyKey;
			int argBbObjKey = bbObjKey;
			int argUserKey = userKey;
			String argRole = role;
			JoinPoint.StaticPart part = ajc$tjp_3;
			Object[] jpArgs = new Object[4];
			jpArgs[0] = Conversions.intObject(argCompanyKey);
			jpArgs[1] = Conversions.intObject(argBbObjKey);
			jpArgs[2] = Conversions.intObject(argUserKey);
			jpArgs[3] = argRole;
			JoinPoint point = Factory.makeJP(part, this, this, jpArgs);
			// Run the body through the transaction retry advice
			TransRetryAspect aspect = TransRetryAspect.aspectOf();
			Object[] closureArgs = new Object[6];
			closureArgs[0] = this;
			closureArgs[1] = Conversions.intObject(argCompanyKey);
			closureArgs[2] = Conversions.intObject(argBbObjKey);
			closureArgs[3] = Conversions.intObject(argUserKey);
			closureArgs[4] = argRole;
			closureArgs[5] = point;
			BulletinIFImpl$AjcClosure13 closure;
			aspect.annoteAboveMethod(((AroundClosure) (closure = new BulletinIFImpl$AjcClosure13(closureArgs)))
					.linkClosureAndJoinPoint(69648));
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	/**
	 * Form-driven overload; the FormSetting is passed through unchanged, and nothing is read from
	 * it on this path.
	 */
	@Override
	@Transactional
	public int createBulletinBoard(int companyKey, int userKey, int projObjKey, FormSetting fs, boolean isProj) throws ValidationException {
		try {
			int argCompanyKey = companyKey;
			int argUserKey = userKey;
			int argProjObjKey = projObjKey;
			FormSetting setting = fs;
			boolean argIsProj = isProj;
			JoinPoint.StaticPart part = ajc$tjp_5;
			Object[] jpArgs = new Object[5];
			jpArgs[0] = Conversions.intObject(argCompanyKey);
			jpArgs[1] = Conversions.intObject(argUserKey);
			jpArgs[2] = Conversions.intObject(argProjObjKey);
			jpArgs[3] = setting;
			jpArgs[4] = Conversions.booleanObject(argIsProj);
			JoinPoint point = Factory.makeJP(part, this, this, jpArgs);
			// Run the body through the transaction retry advice
			TransRetryAspect aspect = TransRetryAspect.aspectOf();
			Object[] closureArgs = new Object[7];
			closureArgs[0] = this;
			closureArgs[1] = Conversions.intObject(argCompanyKey);
			closureArgs[2] = Conversions.intObject(argUserKey);
			closureArgs[3] = Conversions.intObject(argProjObjKey);
			closureArgs[4] = setting;
			closureArgs[5] = Conversions.booleanObject(argIsProj);
			closureArgs[6] = point;
			BulletinIFImpl$AjcClosure19 closure;
			return Conversions.intValue(aspect.annoteAboveMethod(((AroundClosure) (closure = new BulletinIFImpl$AjcClosure19(closureArgs)))
					.linkClosureAndJoinPoint(69648)));
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}
	
	/**
	 * Owners and members arrive as arrays and go into both argument arrays as the same array
	 * references, not copies.
	 */
	@Override
	@Transactional
	public int createIndependentBulletinBoard(Company company, String bulletinName, String[] bulletinOwners, String[] bulletinMembers, String bulletinType, String knowledge, boolean isProj) throws ValidationException, ServerException{
		try {
			Company argCompany = company;
			String argBulletinName = bulletinName;
			String[] argBulletinOwners = bulletinOwners;
			String[] argBulletinMembers = bulletinMembers;
			String argBulletinType = bulletinType;
			String argKnowledge = knowledge;
			boolean argIsProj = isProj;
			JoinPoint.StaticPart part = ajc$tjp_9;
			Object[] jpArgs = new Object[7];
			jpArgs[0] = argCompany;
			jpArgs[1] = argBulletinName;
			jpArgs[2] = argBulletinOwners;
			jpArgs[3] = argBulletinMembers;
			jpArgs[4] = argBulletinType;
			jpArgs[5] = argKnowledge;
			jpArgs[6] = Conversions.booleanObject(argIsProj);
			JoinPoint point = Factory.makeJP(part, this, this, jpArgs);
			// Run the body through the transaction retry advice
			TransRetryAspect aspect = TransRetryAspect.aspectOf();
			Object[] closureArgs = new Object[9];
			closureArgs[0] = this;
			closureArgs[1] = argCompany;
			closureArgs[2] = argBulletinName;
			closureArgs[3] = argBulletinOwners;
			closureArgs[4] = argBulletinMembers;
			closureArgs[5] = argBulletinType;
			closureArgs[6] = argKnowledge;
			closureArgs[7] = Conversions.booleanObject(argIsProj);
			closureArgs[8] = point;
			BulletinIFImpl$AjcClosure29 closure;
			return Conversions.intValue(aspect.annoteAboveMethod(((AroundClosure) (closure = new BulletinIFImpl$AjcClosure29(closureArgs)))
					.linkClosureAndJoinPoint(69648)));
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	/**
	 * Takes the already-loaded BulletinBoard together with the form, and unboxes the int result
	 * from whatever the advice returns.
	 */
	@Override
	@Transactional
	public int updateIndependentBulletinBoard(Company company, User user, BulletinBoard bulletinBoard, FormSetting fs) throws ValidationException, ServerException{
		try {
			Company argCompany = company;
			User argUser = user;
			BulletinBoard board = bulletinBoard;
			FormSetting setting = fs;
			JoinPoint.StaticPart part = ajc$tjp_13;
			Object[] jpArgs = new Object[4];
			jpArgs[0] = argCompany;
			jpArgs[1] = argUser;
			jpArgs[2] = board;
			jpArgs[3] = setting;
			JoinPoint point = Factory.makeJP(part, this, this, jpArgs);
			// Run the body through the transaction retry advice
			TransRetryAspect aspect = TransRetryAspect.aspectOf();
			Object[] closureArgs = new Object[6];
			closureArgs[0] = this;
			closureArgs[1] = argCompany;
			closureArgs[2] = argUser;
			closureArgs[3] = board;
			closureArgs[4] = setting;
			closureArgs[5] = point;
			BulletinIFImpl$AjcClosure39 closure;
			return Conversions.intValue(aspect.annoteAboveMethod(((AroundClosure) (closure = new BulletinIFImpl$AjcClosure39(closureArgs)))
					.linkClosureAndJoinPoint(69648)));
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	/**
	 * The widest advised entry point: ten parameters, so closureArgs has twelve slots, with this
	 * at index 0 and the join point at index 11. It returns nothing.
	 */
	@Override
	@Transactional
	public void createBulletinAttachment(Company company, User user, int projObjKey, int attachObjKey, int rootObjKey, int parentObjKey, String attachSummary, String knowledgeType, UploadedFile uFile, FormSetting<?> fs) {
		try {
			Company argCompany = company;
			User argUser = user;
			int argProjObjKey = projObjKey;
			int argAttachObjKey = attachObjKey;
			int argRootObjKey = rootObjKey;
			int argParentObjKey = parentObjKey;
			String argAttachSummary = attachSummary;
			String argKnowledgeType = knowledgeType;
			UploadedFile file = uFile;
			FormSetting setting = fs;
			JoinPoint.StaticPart part = ajc$tjp_14;
			Object[] jpArgs = new Object[10];
			jpArgs[0] = argCompany;
			jpArgs[1] = argUser;
			jpArgs[2] = Conversions.intObject(argProjObjKey);
			jpArgs[3] = Conversions.intObject(argAttachObjKey);
			jpArgs[4] = Conversions.intObject(argRootObjKey);
			jpArgs[5] = Conversions.intObject(argParentObjKey);
			jpArgs[6] = argAttachSummary;
			jpArgs[7] = argKnowledgeType;
			jpArgs[8] = file;
			jpArgs[9] = setting;
			JoinPoint point = Factory.makeJP(part, this, this, jpArgs);
			// Run the body through the transaction retry advice
			TransRetryAspect aspect = TransRetryAspect.aspectOf();
			Object[] closureArgs = new Object[12];
			closureArgs[0] = this;
			closureArgs[1] = argCompany;
			closureArgs[2] = argUser;
			closureArgs[3] = Conversions.intObject(argProjObjKey);
			closureArgs[4] = Conversions.intObject(argAttachObjKey);
			closureArgs[5] = Conversions.intObject(argRootObjKey);
			closureArgs[6] = Conversions.intObject(argParentObjKey);
			closureArgs[7] = argAttachSummary;
			closureArgs[8] = argKnowledgeType;
			closureArgs[9] = file;
			closureArgs[10] = setting;
			closureArgs[11] = point;
			BulletinIFImpl$AjcClosure43 closure;
			aspect.annoteAboveMethod(((AroundClosure) (closure = new BulletinIFImpl$AjcClosure43(closureArgs)))
					.linkClosureAndJoinPoint(69648));
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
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

	
}

/*
 * Serves a bulletin board: it picks and orders post lists for the home-page views, filters the
 * boards a user may search, and builds a thread from its root post, replies and attachments. Reads
 * and writes go through the injected BulletinDaoIF, while UserIF records the user's recently
 * viewed posts. The writing entry points don't do their work inline. Each one packs its arguments
 * into a JoinPoint and an argument array, then hands a closure to
 * TransRetryAspect.annoteAboveMethod and casts back whatever that returns. The static _aroundBody
 * methods hold bodies that closures call, some of them run through the around advice of Spring's
 * AnnotationTransactionAspect with one of the ajc$tjp descriptors.
 */
package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.spring.transRetry.TransRetryAspect;
import com.fenmetia.tm.data.BulletinAttachment;
import com.fenmetia.tm.data.BulletinBoard;
import com.fenmetia.tm.data.BulletinPost;
import com.fenmetia.tm.data.BulletinPostBase;
import com.fenmetia.tm.data.BulletinThread;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.BulletinDaoIF;
import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.glassfish.jersey.media.multipart.FormDataBodyPart;
import org.glassfish.jersey.media.multipart.FormDataContentDisposition;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

@Service
public class BulletinIFImpl implements BulletinIF {

	@Autowired
	private BulletinDaoIF BulletinDao;

	@Autowired
	private UserIF userIF = null;

	// join point descriptors for the woven transaction and retry advice, built once by the static
	// block below
	private static JoinPoint.StaticPart ajc$tjp_0;
	private static JoinPoint.StaticPart ajc$tjp_1;
	private static JoinPoint.StaticPart ajc$tjp_2;
	private static JoinPoint.StaticPart ajc$tjp_3;
	private static JoinPoint.StaticPart ajc$tjp_36;
	private static JoinPoint.StaticPart ajc$tjp_37;
	private static JoinPoint.StaticPart ajc$tjp_38;
	private static JoinPoint.StaticPart ajc$tjp_39;
	private static JoinPoint.StaticPart ajc$tjp_40;
	private static JoinPoint.StaticPart ajc$tjp_41;

	static {
		Factory factory = new Factory("BulletinIFImpl.java", BulletinIFImpl.class);
		ajc$tjp_0 = factory.makeSJP("method-call",
				factory.makeMethodSig("1", "createBulletinLog", "com.fenmetia.tm.server.BulletinIFImpl",
				"int:int:int",
				"companyKey:userKey:bpObjKey", "", "void"), 292);
		ajc$tjp_1 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "getBulletinThread", "com.fenmetia.tm.server.BulletinIFImpl",
				"int:com.fenmetia.tm.data.User:int:boolean:boolean",
				"companyKey:user:bpObjKey:addViewCount:isDigestMode", "com.fenmetia.framework.common.ServerException", "com.fenmetia.tm.data.BulletinThread"), 262);
		ajc$tjp_2 = factory.makeSJP("method-execution",
				factory.makeMethodSig("0", "createBulletinBoard", "com.fenmetia.tm.server.BulletinIFImpl",
				"int:int:int:java.lang.String:java.lang.String:java.lang.String:java.lang.String:java.lang.String:java.lang.String:boolean",
				"companyKey:userKey:projObjKey:title:owners:members:accessList:bulletinType:knowledges:isProj", "", "int"), 331);
		ajc$tjp_3 = factory.makeSJP("method-execution",
				factory.makeMethodSig("0", "createBulletinRole", "com.fenmetia.tm.server.BulletinIFImpl",
				"int:int:int:java.lang.String",
				"companyKey:bbObjKey:userKey:role", "", "void"), 347);
		ajc$tjp_36 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "batchDeleteBulletinPost", "com.fenmetia.tm.server.BulletinIFImpl",
				"com.fenmetia.tm.data.Company:java.util.List:boolean",
				"company:threads:isDelete", "", "void"), 1903);
		ajc$tjp_37 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "createBulletinPostV9", "com.fenmetia.tm.server.BulletinIFImpl",
				"com.fenmetia.tm.data.BulletinPostBase",
				"post", "com.fenmetia.framework.common.ValidationException", "com.fenmetia.tm.data.BulletinPostBase"), 1970);
		ajc$tjp_38 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "updateBulletinPostV9", "com.fenmetia.tm.server.BulletinIFImpl",
				"com.fenmetia.tm.data.BulletinPostBase",
				"post", "", "com.fenmetia.tm.data.BulletinPostBase"), 1995);
		ajc$tjp_39 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "deleteBulletinPostV9", "com.fenmetia.tm.server.BulletinIFImpl",
				"com.fenmetia.tm.data.BulletinPostBase",
				"post", "", "void"), 2003);
		ajc$tjp_40 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "createBulletinPostReplyV9", "com.fenmetia.tm.server.BulletinIFImpl",
				"com.fenmetia.tm.data.BulletinPostBase",
				"reply", "com.fenmetia.framework.common.ValidationException", "com.fenmetia.tm.data.BulletinPostBase"), 2017);
		ajc$tjp_41 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "createBulletinAttachmentV9", "com.fenmetia.tm.server.BulletinIFImpl",
				"int:int:java.io.InputStream:org.glassfish.jersey.media.multipart.FormDataBodyPart:org.glassfish.jersey.media.multipart.FormDataContentDisposition",
				"companyKey:bpObjKey:inputStream:fileContent:fileMetaData", "java.lang.Exception", "com.fenmetia.tm.data.BulletinAttachment"), 2050);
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
	
	@Override
	@Transactional
	public void batchDeleteBulletinPost(Company company,
			List<BulletinThread> threads, boolean isDelete) {
		try {
			Object[] args = new Object[3];
			args[0] = company;
			args[1] = threads;
			args[2] = Conversions.booleanObject(isDelete);
			// The JoinPoint arguments follow the method parameters, with isDelete boxed. The
			// closure array adds this at the front and the join point at the end.
			JoinPoint point = Factory.makeJP(ajc$tjp_36, this, this, args);
			TransRetryAspect aspect = TransRetryAspect.aspectOf();
			Object[] closureArgs = new Object[5];
			closureArgs[0] = this;
			closureArgs[1] = company;
			closureArgs[2] = threads;
			closureArgs[3] = Conversions.booleanObject(isDelete);
			closureArgs[4] = point;
			// the method body runs inside the retry aspect's closure
			aspect.annoteAboveMethod(((AroundClosure) new BulletinIFImpl$AjcClosure119(closureArgs))
					.linkClosureAndJoinPoint(69648));
		} catch (Throwable undeclared$) {
			// Every Throwable, including checked ones the signature does not declare, is passed to
			// rethrow$, and the result is thrown.
			throw rethrow$(undeclared$);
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

	@Override
	@Transactional
	public BulletinPostBase createBulletinPostV9(BulletinPostBase post)
			throws ValidationException {
		try {
			// The single post is the join point's only argument. Whatever the closure's body
			// returns is cast to BulletinPostBase.
			JoinPoint point = Factory.makeJP(ajc$tjp_37, this, this, post);
			TransRetryAspect aspect = TransRetryAspect.aspectOf();
			Object[] closureArgs = new Object[3];
			closureArgs[0] = this;
			closureArgs[1] = post;
			closureArgs[2] = point;
			return (BulletinPostBase) aspect.annoteAboveMethod(((AroundClosure) new BulletinIFImpl$AjcClosure123(closureArgs))
					.linkClosureAndJoinPoint(69648));
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}
	
	@Override
	@Transactional
	public BulletinPostBase updateBulletinPostV9(BulletinPostBase post) {
		try {
			// Wrapped like createBulletinPostV9, but with ajc$tjp_38 and AjcClosure127.
			JoinPoint point = Factory.makeJP(ajc$tjp_38, this, this, post);
			TransRetryAspect aspect = TransRetryAspect.aspectOf();
			Object[] closureArgs = new Object[3];
			closureArgs[0] = this;
			closureArgs[1] = post;
			closureArgs[2] = point;
			return (BulletinPostBase) aspect.annoteAboveMethod(((AroundClosure) new BulletinIFImpl$AjcClosure127(closureArgs))
					.linkClosureAndJoinPoint(69648));
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	@Override
	@Transactional
	public void deleteBulletinPostV9(BulletinPostBase post) {
		try {
			// Wrapped like createBulletinPostV9 with ajc$tjp_39 and AjcClosure131. The aspect's
			// return value is discarded because the method is void.
			JoinPoint point = Factory.makeJP(ajc$tjp_39, this, this, post);
			TransRetryAspect aspect = TransRetryAspect.aspectOf();
			Object[] closureArgs = new Object[3];
			closureArgs[0] = this;
			closureArgs[1] = post;
			closureArgs[2] = point;
			aspect.annoteAboveMethod(((AroundClosure) new BulletinIFImpl$AjcClosure131(closureArgs))
					.linkClosureAndJoinPoint(69648));
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}
	
	@Override
	@Transactional
	public BulletinPostBase createBulletinPostReplyV9(BulletinPostBase reply)
			throws ValidationException {
		try {
			// Wrapped like createBulletinPostV9 with ajc$tjp_40 and AjcClosure135, with the reply
			// as the only argument.
			JoinPoint point = Factory.makeJP(ajc$tjp_40, this, this, reply);
			TransRetryAspect aspect = TransRetryAspect.aspectOf();
			Object[] closureArgs = new Object[3];
			closureArgs[0] = this;
			closureArgs[1] = reply;
			closureArgs[2] = point;
			return (BulletinPostBase) aspect.annoteAboveMethod(((AroundClosure) new BulletinIFImpl$AjcClosure135(closureArgs))
					.linkClosureAndJoinPoint(69648));
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	@Override
	@Transactional
	public BulletinAttachment createBulletinAttachmentV9(int companyKey,
			int bpObjKey,
			InputStream inputStream, FormDataBodyPart fileContent,
			FormDataContentDisposition fileMetaData)
			throws Exception {
		try {
			Object[] args = new Object[5];
			args[0] = Conversions.intObject(companyKey);
			args[1] = Conversions.intObject(bpObjKey);
			args[2] = inputStream;
			args[3] = fileContent;
			args[4] = fileMetaData;
			// The stream is passed on unread here. Anything that reads it runs inside the closure,
			// so the caller must keep it open until this call returns.
			JoinPoint point = Factory.makeJP(ajc$tjp_41, this, this, args);
			TransRetryAspect aspect = TransRetryAspect.aspectOf();
			Object[] closureArgs = new Object[7];
			closureArgs[0] = this;
			closureArgs[1] = Conversions.intObject(companyKey);
			closureArgs[2] = Conversions.intObject(bpObjKey);
			closureArgs[3] = inputStream;
			closureArgs[4] = fileContent;
			closureArgs[5] = fileMetaData;
			closureArgs[6] = point;
			return (BulletinAttachment) aspect.annoteAboveMethod(((AroundClosure) new BulletinIFImpl$AjcClosure139(closureArgs))
					.linkClosureAndJoinPoint(69648));
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	/**
	 * Calls createBulletinLog on target, the instance passed in; self is not used.
	 */
	static final void createBulletinLog_aroundBody0(BulletinIFImpl self, BulletinIFImpl target,
			int companyKey, int userKey, int bpObjKey, JoinPoint point) {
		target.createBulletinLog(companyKey, userKey, bpObjKey);
	}

	/**
	 * Builds a thread in order: load the requested post, move up to its parent if it is a reply,
	 * then optionally count the view, attach files to the root, log the view for subscribers, and
	 * wrap each reply with its attachments.
	 */
	static final BulletinThread getBulletinThread_aroundBody2(BulletinIFImpl ajc$this, int companyKey,
			User user, int bpObjKey, boolean addViewCount, boolean isDigestMode, JoinPoint point) {
		try {
			BulletinThread bt = null;
			List replybases = null;
			List replies = new LinkedList();
			int userKey = user.getUserKey();
			BulletinPostBase mainPB = null;
			// Digest mode reads the digested copy of the post through a separate DAO query.
			if (isDigestMode) {
				mainPB = ajc$this.BulletinDao.loadDigestedBulletinPostBase(companyKey, userKey, bpObjKey);
			} else {
				mainPB = ajc$this.BulletinDao.loadBulletinPostBase(companyKey, userKey, bpObjKey);
			}
			// a reply was requested: show its whole thread
			if (mainPB.getParentPostKey() != 0 && !isDigestMode) {
				mainPB = ajc$this.BulletinDao.loadBulletinPostBase(companyKey, userKey, mainPB.getParentPostKey());
			}
			// The view count and recent list are updated for the thread root, not for the reply
			// that was originally requested.
			if (addViewCount) {
				ajc$this.BulletinDao.updateViewCount(companyKey, mainPB.getBpObjKey());
				ajc$this.userIF.pushBackMostRecentBpObjKey(user, companyKey, mainPB);
			}
			List _mainAttachments = ajc$this.BulletinDao.loadAttachmentsByParentObjKey(companyKey,
					mainPB.getBbObjKey(), mainPB.getBpObjKey());
			BulletinPost mainPost = new BulletinPost(mainPB);
			mainPost.setAttachments(_mainAttachments);
			// Replies are loaded by the root's key, so they are the replies of the whole thread.
			replybases = ajc$this.BulletinDao.loadAllBulletinPostBasesByThread(companyKey, mainPB.getBpObjKey());
			// For a subscribed thread, the arguments for createBulletinLog on the root post are
			// packed and run through TransRetryAspect with ajc$tjp_0 and AjcClosure1.
			if (mainPB.isSubscribed()) {
				int mainBpObjKey = mainPB.getBpObjKey();
				Object[] args = new Object[3];
				args[0] = Conversions.intObject(companyKey);
				args[1] = Conversions.intObject(userKey);
				args[2] = Conversions.intObject(mainBpObjKey);
				JoinPoint logPoint = Factory.makeJP(ajc$tjp_0, ajc$this, ajc$this, args);
				TransRetryAspect aspect = TransRetryAspect.aspectOf();
				Object[] closureArgs = new Object[6];
				closureArgs[0] = ajc$this;
				closureArgs[1] = ajc$this;
				closureArgs[2] = Conversions.intObject(companyKey);
				closureArgs[3] = Conversions.intObject(userKey);
				closureArgs[4] = Conversions.intObject(mainBpObjKey);
				closureArgs[5] = logPoint;
				aspect.annoteAboveMethod(((AroundClosure) new BulletinIFImpl$AjcClosure1(closureArgs))
						.linkClosureAndJoinPoint(4112));
			}
			// A null reply list leaves replies empty, so the thread always gets a non-null list.
			if (replybases != null) {
				Iterator _ite = replybases.iterator();
				while (_ite.hasNext()) {
					BulletinPostBase bpb = (BulletinPostBase) _ite.next();
					List _attachments = ajc$this.BulletinDao.loadAttachmentsByParentObjKey(companyKey,
							bpb.getBbObjKey(), bpb.getBpObjKey());
					BulletinPost bp = new BulletinPost(bpb);
					bp.setAttachments(_attachments);
					replies.add(bp);
				}
			}
			bt = new BulletinThread(mainPost);
			bt.setReplies(replies);
			return bt;
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	static final BulletinThread getBulletinThread_aroundBody4(BulletinIFImpl self, int companyKey,
			User user, int bpObjKey, boolean addViewCount, boolean isDigestMode, JoinPoint point) {
		// Runs the thread lookup under the around advice of AnnotationTransactionAspect, passing
		// AjcClosure3 over the packed arguments and ajc$tjp_1. The result is cast back to
		// BulletinThread.
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		Object[] closureArgs = new Object[7];
		closureArgs[0] = self;
		closureArgs[1] = Conversions.intObject(companyKey);
		closureArgs[2] = user;
		closureArgs[3] = Conversions.intObject(bpObjKey);
		closureArgs[4] = Conversions.booleanObject(addViewCount);
		closureArgs[5] = Conversions.booleanObject(isDigestMode);
		closureArgs[6] = point;
		return (BulletinThread) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
				new BulletinIFImpl$AjcClosure3(closureArgs), ajc$tjp_1);
	}

	static final int createBulletinBoard_aroundBody6(BulletinIFImpl ajc$this, int companyKey, int userKey,
			int projObjKey, String title, String owners, String members, String accessList, String bulletinType,
			String knowledges, boolean isProj, JoinPoint point) {
		int bbObjKey = 0;
		// The board key comes from genBulletinKey before the insert, and the same key is returned
		// to the caller.
		bbObjKey = ajc$this.genBulletinKey();
		ajc$this.BulletinDao.createBulletinBoard(companyKey, bbObjKey, projObjKey, title, userKey, owners, members,
				accessList, "", bulletinType, knowledges);
		return bbObjKey;
	}

	static final int createBulletinBoard_aroundBody8(BulletinIFImpl self, int companyKey, int userKey,
			int projObjKey, String title, String owners, String members, String accessList,
			String bulletinType, String knowledges, boolean isProj, JoinPoint point) {
		// Runs board creation under the transaction advice with ajc$tjp_2. Conversions.intValue
		// unboxes the advice's Object result to the new board key.
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		Object[] closureArgs = new Object[12];
		closureArgs[0] = self;
		closureArgs[1] = Conversions.intObject(companyKey);
		closureArgs[2] = Conversions.intObject(userKey);
		closureArgs[3] = Conversions.intObject(projObjKey);
		closureArgs[4] = title;
		closureArgs[5] = owners;
		closureArgs[6] = members;
		closureArgs[7] = accessList;
		closureArgs[8] = bulletinType;
		closureArgs[9] = knowledges;
		closureArgs[10] = Conversions.booleanObject(isProj);
		closureArgs[11] = point;
		return Conversions.intValue(aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
				new BulletinIFImpl$AjcClosure7(closureArgs), ajc$tjp_2));
	}

	static final void createBulletinRole_aroundBody10(BulletinIFImpl ajc$this, int companyKey, int bbObjKey,
			int userKey, String role, JoinPoint point) {
		// Passes the role straight to the DAO; nothing here validates it or checks for duplicates.
		ajc$this.BulletinDao.createBulletinRole(companyKey, bbObjKey, userKey, role);
	}

	static final void createBulletinRole_aroundBody12(BulletinIFImpl self, int companyKey, int bbObjKey,
			int userKey, String role, JoinPoint point) {
		// Runs role creation under the transaction advice with ajc$tjp_3, and discards the result.
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		Object[] closureArgs = new Object[6];
		closureArgs[0] = self;
		closureArgs[1] = Conversions.intObject(companyKey);
		closureArgs[2] = Conversions.intObject(bbObjKey);
		closureArgs[3] = Conversions.intObject(userKey);
		closureArgs[4] = role;
		closureArgs[5] = point;
		aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
				new BulletinIFImpl$AjcClosure11(closureArgs), ajc$tjp_3);
	}

	static final int createBulletinBoard_aroundBody14(BulletinIFImpl self, BulletinIFImpl target,
			int companyKey, int userKey, int projObjKey, String title, String owners, String members,
			String accessList, String bulletinType, String knowledges, boolean isProj, JoinPoint point) {
		// Delegates to the public createBulletinBoard on target with every argument except the
		// join point, and returns the key it produces.
		return target.createBulletinBoard(companyKey, userKey, projObjKey, title, owners, members,
				accessList, bulletinType, knowledges, isProj);
	}

}

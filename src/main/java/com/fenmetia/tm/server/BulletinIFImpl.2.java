/*
 * Implements the bulletin-board service: creating, replying to, updating, deleting, archiving and
 * unarchiving posts and boards, reading posts and attachments, and building a board's member list.
 * Every transactional mutator uses the same pattern. It builds a JoinPoint from one of the static
 * descriptors and the arguments, wraps this instance and the same arguments in a closure, and lets
 * TransRetryAspect.annoteAboveMethod run that closure under the Spring transaction. Read methods
 * call BulletinDaoIF directly. Access and member lists are resolved against UserIF's company-wide
 * user briefs, where users and groups share one ID space.
 */
package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.spring.transRetry.TransRetryAspect;
import com.fenmetia.tm.data.BulletinAttachment;
import com.fenmetia.tm.data.BulletinBoard;
import com.fenmetia.tm.data.BulletinPost;
import com.fenmetia.tm.data.BulletinPostBase;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProjTeam;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserBrief;
import com.fenmetia.tm.data.dao.BulletinDaoIF;
import com.fenmetia.tm.server.file.UploadedFile;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Bulletin control
 */
@Service
public class BulletinIFImpl implements BulletinIF {

	/**
	 * DAO for post bases and attachments, called directly by the read methods.
	 */
	@Autowired
	private BulletinDaoIF BulletinDao;
	
	/**
	 * Supplies the project whose team is merged into the member list when genBulletinMemberList is
	 * asked to add the team.
	 */
	@Autowired
	private ProjectIF projectIF;
	

	/**
	 * Source of the company's user briefs and group membership; Spring injection replaces the null
	 * initializer.
	 */
	@Autowired
	private UserIF userIF = null;

	/* Join point descriptors for the methods woven with TransRetryAspect */
	private static JoinPoint.StaticPart ajc$tjp_16;
	private static JoinPoint.StaticPart ajc$tjp_18;
	private static JoinPoint.StaticPart ajc$tjp_19;
	private static JoinPoint.StaticPart ajc$tjp_20;
	private static JoinPoint.StaticPart ajc$tjp_22;
	private static JoinPoint.StaticPart ajc$tjp_23;
	private static JoinPoint.StaticPart ajc$tjp_24;
	private static JoinPoint.StaticPart ajc$tjp_25;
	private static JoinPoint.StaticPart ajc$tjp_26;
	private static JoinPoint.StaticPart ajc$tjp_27;


	/* createBulletinPost: the body runs in a closure around TransRetryAspect */
	@Override
	@Transactional
	public int createBulletinPost(Company company, User user,
			FormSetting fs,	UploadedFile uFile, String bbKnowledgeType, boolean isDigestMode) throws ValidationException, ServerException {
		// The closure gets this instance first, then the arguments in declaration order with the
		// boolean boxed, and the join point last; annoteAboveMethod returns an Object that
		// Conversions.intValue unboxes.
		try {
			JoinPoint joinPoint = Factory.makeJP(ajc$tjp_16, this, this, new Object[] { company, user, fs, uFile,
					bbKnowledgeType, Conversions.booleanObject(isDigestMode) });
			return Conversions.intValue(TransRetryAspect.aspectOf().annoteAboveMethod(
					new BulletinIFImpl$AjcClosure49(new Object[] { this, company, user, fs, uFile, bbKnowledgeType,
							Conversions.booleanObject(isDigestMode), joinPoint }).linkClosureAndJoinPoint(69648)));
		} catch (Throwable thrown) {
			// Any Throwable from the aspect or the closure, checked or not, is passed to rethrow$
			// and whatever it returns is thrown, so failures never end in a normal return.
			throw rethrow$(thrown);
		}
	}


	/* createPostReply */
	@Override
	@Transactional
	public int createPostReply(Company company, User user, int bbObjKey, int parentObjKey, FormSetting fs,
			UploadedFile uFile) throws ValidationException, ServerException {
		try {
			// Each int key is boxed twice, once for the join point's array and once for the
			// closure's, so both see the same values in the same order.
			JoinPoint joinPoint = Factory.makeJP(ajc$tjp_18, this, this, new Object[] { company, user,
					Conversions.intObject(bbObjKey), Conversions.intObject(parentObjKey), fs, uFile });
			return Conversions.intValue(TransRetryAspect.aspectOf().annoteAboveMethod(
					new BulletinIFImpl$AjcClosure55(new Object[] { this, company, user, Conversions.intObject(bbObjKey),
							Conversions.intObject(parentObjKey), fs, uFile, joinPoint }).linkClosureAndJoinPoint(69648)));
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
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
	@Override
	@Transactional
	public int updateBulletinBoard(Company company, User user, BulletinBoard bulletinBoard, String owners, String members,
			FormSetting fs,boolean isProj,boolean isUpdateMember) throws ValidationException, ServerException {
		// Same wrapping as createBulletinPost, with isProj and isUpdateMember boxed in that order
		// into both argument arrays.
		try {
			JoinPoint joinPoint = Factory.makeJP(ajc$tjp_19, this, this, new Object[] { company, user, bulletinBoard,
					owners, members, fs, Conversions.booleanObject(isProj), Conversions.booleanObject(isUpdateMember) });
			return Conversions.intValue(TransRetryAspect.aspectOf().annoteAboveMethod(
					new BulletinIFImpl$AjcClosure59(new Object[] { this, company, user, bulletinBoard, owners, members, fs,
							Conversions.booleanObject(isProj), Conversions.booleanObject(isUpdateMember), joinPoint })
							.linkClosureAndJoinPoint(69648)));
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	
	/* updateBulletinBoardAttr */
	@Override
	@Transactional
	public int updateBulletinBoardAttr(Company company, BulletinBoard bulletinBoard, FormSetting fs)
			throws ValidationException {
		// Same closure pattern, carrying only company, board and form, with no user.
		try {
			JoinPoint joinPoint = Factory.makeJP(ajc$tjp_20, this, this, new Object[] { company, bulletinBoard, fs });
			return Conversions.intValue(TransRetryAspect.aspectOf().annoteAboveMethod(
					new BulletinIFImpl$AjcClosure63(new Object[] { this, company, bulletinBoard, fs, joinPoint })
							.linkClosureAndJoinPoint(69648)));
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	/* updateBulletinPost */
	@Override
	@Transactional
	public int updateBulletinPost(Company company, User user, BulletinPostBase oldBulletinPostBase, FormSetting fs,
			UploadedFile uFile) throws ValidationException {
		// The existing post base, the form and the upload travel unchanged into the closure,
		// behind the company and user.
		try {
			JoinPoint joinPoint = Factory.makeJP(ajc$tjp_22, this, this, new Object[] { company, user,
					oldBulletinPostBase, fs, uFile });
			return Conversions.intValue(TransRetryAspect.aspectOf().annoteAboveMethod(
					new BulletinIFImpl$AjcClosure69(new Object[] { this, company, user, oldBulletinPostBase, fs, uFile,
							joinPoint }).linkClosureAndJoinPoint(69648)));
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}



	/* updateBulletinPostAttr */
	@Override
	@Transactional
	public int updateBulletinPostAttr(Company company, BulletinPostBase oldBulletinPostBase, FormSetting fs)
			throws ValidationException {
		// Same pattern as updateBulletinPost, without a user or an upload.
		try {
			JoinPoint joinPoint = Factory.makeJP(ajc$tjp_23, this, this, new Object[] { company, oldBulletinPostBase,
					fs });
			return Conversions.intValue(TransRetryAspect.aspectOf().annoteAboveMethod(
					new BulletinIFImpl$AjcClosure73(new Object[] { this, company, oldBulletinPostBase, fs, joinPoint })
							.linkClosureAndJoinPoint(69648)));
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	/* getBulletinAttachment */
	@Override
	public BulletinAttachment getBulletinAttachment(int companyKey, int rootObjKey, int attachObjKey) {
		// Plain lookup without @Transactional; the DAO's result is returned as given.
		BulletinAttachment ba = BulletinDao.loadAttachment(companyKey, rootObjKey, attachObjKey);
		return ba;
	}


	/* deleteBulletinAttachment */
	@Override
	@Transactional
	public void deleteBulletinAttachment(int attachObjKey, int companyKey, int rootObjKey) {
		// Void mutators still go through annoteAboveMethod and ignore its return value; the
		// argument order here is attachment key, company key, root key, which differs from
		// getBulletinAttachment.
		try {
			JoinPoint joinPoint = Factory.makeJP(ajc$tjp_24, this, this, new Object[] {
					Conversions.intObject(attachObjKey), Conversions.intObject(companyKey),
					Conversions.intObject(rootObjKey) });
			TransRetryAspect.aspectOf().annoteAboveMethod(
					new BulletinIFImpl$AjcClosure77(new Object[] { this, Conversions.intObject(attachObjKey),
							Conversions.intObject(companyKey), Conversions.intObject(rootObjKey), joinPoint })
							.linkClosureAndJoinPoint(69648));
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	/* deleteBulletinPost */
	@Override
	@Transactional
	public void deleteBulletinPost(Company company, int bpObjKey, int parentPostKey, int bbObjKey) {
		// bpObjKey, parentPostKey and bbObjKey are boxed in that order for both the join point and
		// the closure.
		try {
			JoinPoint joinPoint = Factory.makeJP(ajc$tjp_25, this, this, new Object[] { company,
					Conversions.intObject(bpObjKey), Conversions.intObject(parentPostKey),
					Conversions.intObject(bbObjKey) });
			TransRetryAspect.aspectOf().annoteAboveMethod(
					new BulletinIFImpl$AjcClosure81(new Object[] { this, company, Conversions.intObject(bpObjKey),
							Conversions.intObject(parentPostKey), Conversions.intObject(bbObjKey), joinPoint })
							.linkClosureAndJoinPoint(69648));
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	/* archiveBulletinPost */
	@Override
	@Transactional
	public void archiveBulletinPost(Company company, int bpObjKey, int parentPostKey) {
		// Archive and unarchive share this argument shape and differ only in descriptor and
		// closure.
		try {
			JoinPoint joinPoint = Factory.makeJP(ajc$tjp_26, this, this, new Object[] { company,
					Conversions.intObject(bpObjKey), Conversions.intObject(parentPostKey) });
			TransRetryAspect.aspectOf().annoteAboveMethod(
					new BulletinIFImpl$AjcClosure85(new Object[] { this, company, Conversions.intObject(bpObjKey),
							Conversions.intObject(parentPostKey), joinPoint }).linkClosureAndJoinPoint(69648));
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	/* unarchiveBulletinPost */
	@Override
	@Transactional
	public void unarchiveBulletinPost(Company company, int bpObjKey, int parentPostKey) {
		// Mirrors archiveBulletinPost with its own descriptor and closure.
		try {
			JoinPoint joinPoint = Factory.makeJP(ajc$tjp_27, this, this, new Object[] { company,
					Conversions.intObject(bpObjKey), Conversions.intObject(parentPostKey) });
			TransRetryAspect.aspectOf().annoteAboveMethod(
					new BulletinIFImpl$AjcClosure89(new Object[] { this, company, Conversions.intObject(bpObjKey),
							Conversions.intObject(parentPostKey), joinPoint }).linkClosureAndJoinPoint(69648));
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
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

}

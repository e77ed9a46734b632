/*
 * Stores meetings, their per-date instances, discussions and attendants, and deletes actions, by
 * reading form values and passing them to the injected DAO and event service. Each write comes in
 * two static parts: a body that reads the inputs and makes the DAO calls, and a wrapper that packs
 * its arguments into an Object array, wraps them in a closure and runs that closure through the
 * annotation transaction aspect with a fixed join point static part. Attendant creation also draws
 * one new key per attendant from genMarsKey through the transaction retry aspect, before each
 * insert. The bodies are static, so they reach the injected eventIF and MarsDao fields through the
 * self parameter, and those fields are the only state they share.
 */
package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.spring.transRetry.TransRetryAspect;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.MarsModule;
import com.fenmetia.tm.data.MeetingBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.MarsDaoIF;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.aspectj.ConfigurableObject;
import org.springframework.stereotype.Service;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;
import org.webmacro.servlet.WebContext;

/**
 * Registered as a Spring service; the Integer and MarsModule type arguments fix the key and value
 * types of the inherited cache manager.
 */
@Service
public class MarsIFImpl extends TimestampedObjectCacheManager<Integer, MarsModule> implements MarsIF, ConfigurableObject {

	/**
	 * Called once per date in createEventAndMeetingInstance to create the event before the
	 * matching meeting instance row is inserted.
	 */
	@Autowired
	private EventIF eventIF;
	
	/**
	 * Receives every insert and delete the bodies issue; the static bodies read it through self.
	 */
	@Autowired
	private MarsDaoIF MarsDao;

	/**
	 * Each static part names the join point passed to one aspect call: 172 and 181 for the two
	 * createMeeting wrappers, 173 for createEventAndMeetingInstance, 177 for
	 * createMeetingDiscussions, 178 and 179 for attendant key generation, 180 for
	 * createMeetingAttendants and 182 for deleteAction. The static block below builds them once.
	 */
	private static JoinPoint.StaticPart ajc$tjp_172;
	private static JoinPoint.StaticPart ajc$tjp_173;
	private static JoinPoint.StaticPart ajc$tjp_177;
	private static JoinPoint.StaticPart ajc$tjp_178;
	private static JoinPoint.StaticPart ajc$tjp_179;
	private static JoinPoint.StaticPart ajc$tjp_180;
	private static JoinPoint.StaticPart ajc$tjp_181;
	private static JoinPoint.StaticPart ajc$tjp_182;

	static {
		Factory factory = new Factory("MarsIFImpl.java", MarsIFImpl.class);
		ajc$tjp_172 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "createMeeting", "com.fenmetia.tm.server.MarsIFImpl",
				"org.webmacro.servlet.WebContext:com.fenmetia.tm.data.Company:com.fenmetia.tm.data.User:com.fenmetia.framework.servlet.FormSetting:com.fenmetia.framework.common.CtuResourceBundle:com.fenmetia.tm.server.EventIFImpl$EventConfiguration",
				"cont:company:user:fs:rb:conf",
				"com.fenmetia.framework.common.ServerException:com.fenmetia.framework.common.ValidationException",
				"int"), 7143);
		ajc$tjp_173 = factory.makeSJP("method-execution",
				factory.makeMethodSig("2", "createEventAndMeetingInstance", "com.fenmetia.tm.server.MarsIFImpl",
				"com.fenmetia.tm.data.User:com.fenmetia.tm.data.Company:com.fenmetia.framework.servlet.FormSetting:com.fenmetia.tm.server.EventIFImpl$EventConfiguration:int:java.util.Map:java.util.Map",
				"user:company:fs:conf:meetingObjKey:eventKeyByDateMap:meetingInstanceIdByDateMap", "",
				"void"), 7166);
		ajc$tjp_177 = factory.makeSJP("method-execution",
				factory.makeMethodSig("2", "createMeetingDiscussions", "com.fenmetia.tm.server.MarsIFImpl",
				"int:java.util.Map:int:int", "meetingObjKey:issueKeyMap:meetingInstantID:mmObjKey", "",
				"void"), 7458);
		ajc$tjp_178 = factory.makeSJP("method-call",
				factory.makeMethodSig("1", "genMarsKey", "com.fenmetia.tm.server.MarsIFImpl", "", "", "",
				"int"), 7491);
		ajc$tjp_179 = factory.makeSJP("method-call",
				factory.makeMethodSig("1", "genMarsKey", "com.fenmetia.tm.server.MarsIFImpl", "", "", "",
				"int"), 7499);
		ajc$tjp_180 = factory.makeSJP("method-execution",
				factory.makeMethodSig("2", "createMeetingAttendants", "com.fenmetia.tm.server.MarsIFImpl",
				"int:int:int:java.util.List:java.util.List",
				"meetingObjKey:meetingInstantID:mmObjKey:userKeyList:otherAttendantList", "", "void"), 7476);
		ajc$tjp_181 = factory.makeSJP("method-execution",
				factory.makeMethodSig("2", "createMeeting", "com.fenmetia.tm.server.MarsIFImpl",
				"com.fenmetia.tm.data.Company:com.fenmetia.tm.data.User:com.fenmetia.framework.servlet.FormSetting:int:com.fenmetia.tm.server.EventIFImpl$EventConfiguration",
				"company:user:fs:meetingObjKey:conf", "", "void"), 7528);
		ajc$tjp_182 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "deleteAction", "com.fenmetia.tm.server.MarsIFImpl",
				"java.util.List", "actionKeyList", "", "void"), 7760);
	}

	/**
	 * Holds one external attendant; createMeetingAttendants reads these fields and passes them to
	 * createExternalMeetingAttendants.
	 */
	private class AttendantInfo {
		String name;
		String company;
		String title;
		String workPhoneExt;
		String workPhone;
		String mobilePhone;
		String email;
	}

	/**
	 * Runs createMeeting inside the transaction aspect.
	 */
	static final int createMeeting_aroundBody488(MarsIFImpl self, WebContext cont, Company company, User user,
			FormSetting fs, CtuResourceBundle rb, EventIFImpl.EventConfiguration conf, JoinPoint joinPoint) {
		// Slot 0 holds self and the last slot holds the join point, with the parameters between
		// them in declaration order; Conversions.intValue turns the advice's Object result back
		// into the int this method returns.
		AbstractTransactionAspect txAspect = AnnotationTransactionAspect.aspectOf();
		Object[] args = new Object[8];
		args[0] = self;
		args[1] = cont;
		args[2] = company;
		args[3] = user;
		args[4] = fs;
		args[5] = rb;
		args[6] = conf;
		args[7] = joinPoint;
		return Conversions.intValue(txAspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
				new MarsIFImpl$AjcClosure487(args), ajc$tjp_172));
	}

	/**
	 * Writes one event and one meeting instance per date, using form fields that are shared by
	 * every date.
	 */
	static final void createEventAndMeetingInstance_aroundBody490(MarsIFImpl self, User user, Company company,
			FormSetting fs, EventIFImpl.EventConfiguration conf, int meetingObjKey, Map eventKeyByDateMap,
			Map meetingInstanceIdByDateMap, JoinPoint joinPoint) {
		
		String summary = fs.getValue("summary");
		int classificationKey = fs.getInt("classification_key", 0);
		int meetingRoomKey = fs.getInt("meeting_room_key", 0);
		String otherLocation = meetingRoomKey > 0 ? "" : fs.getValue("other_location");
		// Host, manager and contact fall back to the current user's key when the form lacks them;
		// recorder, classification and room fall back to 0.
		int hostKey = fs.getInt("hostKey", user.getUserKey());
		int managerKey = fs.getInt("managerKey", user.getUserKey());
		int contactKey = fs.getInt("contactKey", user.getUserKey());
		int recorderKey = fs.getInt("recorderKey", 0);
		String agenda = fs.getValue("agenda");
		String note = fs.getValue("note");
		int projObjKey = 0;
		// A project key is read only when is_project_meeting equals Y in any letter case: "y" with
		// project_key 42 gives 42, and "N" leaves 0.
		if (fs.getValue("is_project_meeting").equalsIgnoreCase("Y")) {
			projObjKey = fs.getInt("project_key", 0);
		}
		// Each key of eventKeyByDateMap is a date, and that date must also be a key of
		// meetingInstanceIdByDateMap, because a missing entry makes get return null and intValue
		// then throws. An empty map creates nothing.
		for (Integer eventInstanceId : (Set<Integer>) eventKeyByDateMap.keySet()) {
			int date = eventInstanceId;
			int eventObjKey = ((Integer) eventKeyByDateMap.get(date)).intValue();
			int meetingInstanceId = ((Integer) meetingInstanceIdByDateMap.get(date)).intValue();
			// The event service receives a new MeetingBase that carries only the project key.
			MeetingBase oldMeetingBase = new MeetingBase();
			oldMeetingBase.setProjObjKey(projObjKey);
			self.eventIF.createEventForMeetingInstance(
					user, 
					company, 
					oldMeetingBase, 
					eventObjKey, 
					meetingInstanceId, 
					date, 
					conf.startTime, 
					conf.duration, 
					summary, 
					agenda);		
	
			// The instance row is inserted after its event and uses the event key and instance id
			// chosen for the same date.
			self.MarsDao.createMeetingInstance(
					company.getCompanyKey(),
					meetingObjKey, 
					meetingInstanceId, 
					eventObjKey, 
					classificationKey,
					meetingRoomKey,
					otherLocation,
					hostKey,
					managerKey,
					contactKey,
					recorderKey,
					agenda,
					note,
					projObjKey);
		}
	}

	/**
	 * Runs createEventAndMeetingInstance inside the transaction aspect.
	 */
	static final void createEventAndMeetingInstance_aroundBody492(MarsIFImpl self, User user, Company company,
			FormSetting fs, EventIFImpl.EventConfiguration conf, int meetingObjKey, Map eventKeyByDateMap,
			Map meetingInstanceIdByDateMap, JoinPoint joinPoint) {
		AbstractTransactionAspect txAspect = AnnotationTransactionAspect.aspectOf();
		Object[] args = new Object[9];
		args[0] = self;
		args[1] = user;
		args[2] = company;
		args[3] = fs;
		args[4] = conf;
		// The int key is boxed so it fits in the Object array; the other wrappers box their int
		// parameters the same way.
		args[5] = Conversions.intObject(meetingObjKey);
		args[6] = eventKeyByDateMap;
		args[7] = meetingInstanceIdByDateMap;
		args[8] = joinPoint;
		txAspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
				new MarsIFImpl$AjcClosure491(args), ajc$tjp_173);
	}

	/**
	 * Delegates to the instance method on target; self is not used.
	 */
	static final void createMeetingDiscussions_aroundBody494(MarsIFImpl self, MarsIFImpl target, int meetingObjKey,
			Map issueKeyMap, int meetingInstantID, int mmObjKey, JoinPoint joinPoint) {
		target.createMeetingDiscussions(meetingObjKey, issueKeyMap, meetingInstantID, mmObjKey);
	}

	static final void createMeetingAttendants_aroundBody496(MarsIFImpl self, MarsIFImpl target, int meetingObjKey,
			int meetingInstantID, int mmObjKey, List attendantUserKeyList, List otherAttendantList,
			JoinPoint joinPoint) {
		target.createMeetingAttendants(meetingObjKey, meetingInstantID, mmObjKey, attendantUserKeyList,
				otherAttendantList);
	}

	/**
	 * Returns target.genMarsKey() unchanged; the other genMarsKey bodies below do the same.
	 */
	static final int genMarsKey_aroundBody498(MarsIFImpl self, MarsIFImpl target, JoinPoint joinPoint) {
		return target.genMarsKey();
	}

	static final void createMeetingDiscussions_aroundBody500(MarsIFImpl self, int meetingObjKey, Map issueKeyMap,
			int meetingInstantID, int mmObjKey, JoinPoint joinPoint) {
		// issueKeyMap maps each issue object key to the discussion id to store, so an empty map
		// writes nothing.
		Set<Integer> maintIssueKeySet = (Set<Integer>) issueKeyMap.keySet();
		Iterator<Integer> it = maintIssueKeySet.iterator();
		int issueObjKey;
		int meetingDiscussionID;
		while (it.hasNext()) {
			issueObjKey = it.next().intValue();
			meetingDiscussionID = ((Integer) issueKeyMap.get(issueObjKey)).intValue();
			// Each row gets the literal "C" and three empty strings, with only the keys varying
			// per issue.
			self.MarsDao.createMeetingDiscussions(meetingDiscussionID, meetingObjKey, meetingInstantID, mmObjKey, issueObjKey,"C", "", "", "");
		}
	}

	/**
	 * Runs createMeetingDiscussions inside the transaction aspect.
	 */
	static final void createMeetingDiscussions_aroundBody502(MarsIFImpl self, int meetingObjKey, Map issueKeyMap,
			int meetingInstantID, int mmObjKey, JoinPoint joinPoint) {
		AbstractTransactionAspect txAspect = AnnotationTransactionAspect.aspectOf();
		Object[] args = new Object[6];
		args[0] = self;
		args[1] = Conversions.intObject(meetingObjKey);
		args[2] = issueKeyMap;
		args[3] = Conversions.intObject(meetingInstantID);
		args[4] = Conversions.intObject(mmObjKey);
		args[5] = joinPoint;
		txAspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
				new MarsIFImpl$AjcClosure501(args), ajc$tjp_177);
	}

	static final int genMarsKey_aroundBody504(MarsIFImpl self, MarsIFImpl target, JoinPoint joinPoint) {
		return target.genMarsKey();
	}

	static final int genMarsKey_aroundBody506(MarsIFImpl self, MarsIFImpl target, JoinPoint joinPoint) {
		return target.genMarsKey();
	}

	static final void createMeetingAttendants_aroundBody508(MarsIFImpl self, int meetingObjKey, int meetingInstantID,
			int mmObjKey, List userKeyList, List otherAttendantList, JoinPoint joinPoint) {
		try {
			// A null list and an empty list are treated alike; when neither list has entries, the
			// method returns before any key is generated.
			boolean hasUserKeys = userKeyList != null && userKeyList.size() > 0;
			boolean hasOtherAttendants = otherAttendantList != null && otherAttendantList.size() > 0;
			if (!hasUserKeys && !hasOtherAttendants)
				return;
			// add user attendance
			if (hasUserKeys) {
				for (Integer userKey : (List<Integer>) userKeyList) {
					MarsDaoIF dao = self.MarsDao;
					// the attendant key is generated through the transaction retry aspect
					JoinPoint keyJoinPoint = Factory.makeJP(ajc$tjp_178, self, self);
					TransRetryAspect retryAspect = TransRetryAspect.aspectOf();
					Object[] args = new Object[3];
					args[0] = self;
					args[1] = self;
					args[2] = keyJoinPoint;
					// One key is fetched just before each attendant's insert, so three user keys
					// lead to three key requests and three rows.
					int meetingAttendantID = Conversions.intValue(retryAspect.annoteAboveMethod(
							new MarsIFImpl$AjcClosure505(args).linkClosureAndJoinPoint(4112)));
					dao.createMeetingAttendants(meetingAttendantID, meetingObjKey, meetingInstantID, mmObjKey, userKey, "C");
				}
			}
			if (hasOtherAttendants) {
				// The list is read as AttendantInfo, so any other element type makes the loop
				// throw ClassCastException.
				for (AttendantInfo oa : (List<AttendantInfo>) otherAttendantList) {
					JoinPoint keyJoinPoint = Factory.makeJP(ajc$tjp_179, self, self);
					TransRetryAspect retryAspect = TransRetryAspect.aspectOf();
					Object[] args = new Object[3];
					args[0] = self;
					args[1] = self;
					args[2] = keyJoinPoint;
					int meetingAttendantID = Conversions.intValue(retryAspect.annoteAboveMethod(
							new MarsIFImpl$AjcClosure507(args).linkClosureAndJoinPoint(4112)));
					// After the keys, the values go in the order name, company, title, email, work
					// phone, extension and mobile, which differs from the field order in
					// AttendantInfo.
					self.MarsDao.createExternalMeetingAttendants(meetingAttendantID, meetingObjKey, meetingInstantID, mmObjKey,
							meetingAttendantID, oa.name, oa.company, oa.title, oa.email, oa.workPhone, oa.workPhoneExt, oa.mobilePhone, "C");
				}
			}
		} catch (Throwable undeclared) {
			// Any Throwable, checked or unchecked, is passed to rethrow$, and the method throws
			// whatever that returns.
			throw rethrow$(undeclared);
		}
	}

	/**
	 * Runs createMeetingAttendants inside the transaction aspect.
	 */
	static final void createMeetingAttendants_aroundBody510(MarsIFImpl self, int meetingObjKey, int meetingInstantID,
			int mmObjKey, List userKeyList, List otherAttendantList, JoinPoint joinPoint) {
		AbstractTransactionAspect txAspect = AnnotationTransactionAspect.aspectOf();
		Object[] args = new Object[7];
		args[0] = self;
		args[1] = Conversions.intObject(meetingObjKey);
		args[2] = Conversions.intObject(meetingInstantID);
		args[3] = Conversions.intObject(mmObjKey);
		args[4] = userKeyList;
		args[5] = otherAttendantList;
		args[6] = joinPoint;
		txAspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
				new MarsIFImpl$AjcClosure509(args), ajc$tjp_180);
	}

	static final void createMeeting_aroundBody512(MarsIFImpl self, Company company, User user, FormSetting fs,
			int meetingObjKey, EventIFImpl.EventConfiguration conf, JoinPoint joinPoint) {
			// Reads the same form fields as createEventAndMeetingInstance but writes the single
			// meeting record rather than per-date rows.
			String summary = fs.getValue("summary");
			int classificationKey = fs.getInt("classification_key", 0);
			int meetingRoomKey = fs.getInt("meeting_room_key", 0);
			// A chosen room takes precedence over free text: meeting_room_key 5 blanks
			// other_location, while 0 keeps the typed value.
			String otherLocation = meetingRoomKey > 0 ? "" : fs.getValue("other_location");
			int hostKey = fs.getInt("hostKey", user.getUserKey());
			int managerKey = fs.getInt("managerKey", user.getUserKey());
			int contactKey = fs.getInt("contactKey", user.getUserKey());
			int recorderKey = fs.getInt("recorderKey", 0);
			String agenda = fs.getValue("agenda");
			String note = fs.getValue("note");
			int projObjKey = 0;
			if (fs.getValue("is_project_meeting").equalsIgnoreCase("Y")) {
				projObjKey = fs.getInt("project_key", 0);
			}
			// Date, time, duration and repeat settings come from conf rather than the form, and
			// the current user's key is passed as the creator.
			self.MarsDao.createMeeting(company.getCompanyKey(), meetingObjKey, user.getUserKey(), summary, classificationKey,
					meetingRoomKey, otherLocation, hostKey, managerKey, contactKey, recorderKey, conf.eventDate,
					conf.startTime, conf.duration, conf.repeatType, conf.repeatGap, conf.repeatEndDate,
					conf.repeatModifier, "N", "", "", "", agenda, note, projObjKey);
	}

	/**
	 * Runs createMeeting inside the transaction aspect.
	 */
	static final void createMeeting_aroundBody514(MarsIFImpl self, Company company, User user, FormSetting fs,
			int meetingObjKey, EventIFImpl.EventConfiguration conf, JoinPoint joinPoint) {
		AbstractTransactionAspect txAspect = AnnotationTransactionAspect.aspectOf();
		Object[] args = new Object[7];
		args[0] = self;
		args[1] = company;
		args[2] = user;
		args[3] = fs;
		args[4] = Conversions.intObject(meetingObjKey);
		args[5] = conf;
		args[6] = joinPoint;
		txAspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
				new MarsIFImpl$AjcClosure513(args), ajc$tjp_181);
	}

	/**
	 * A null list is a no-op.
	 */
	static final void deleteAction_aroundBody516(MarsIFImpl self, List actionKeyList, JoinPoint joinPoint) {
		if (actionKeyList == null)
			return;
		int actionObjKey;
		// Keys arrive as strings; one that fails to parse stays at -1 and is skipped, as 0 and
		// negative values are, so ["12", "abc", "0"] deletes only 12.
		for(String anActionKey: (List<String>) actionKeyList) {
			actionObjKey = -1;
			try {
				actionObjKey = Integer.parseInt(anActionKey);
			} catch (Exception e) {
			}
			if (actionObjKey <= 0)
				continue;
			self.MarsDao.deleteAction(actionObjKey);
		}
	}

	/**
	 * Runs deleteAction inside the transaction aspect.
	 */
	static final void deleteAction_aroundBody518(MarsIFImpl self, List actionKeyList, JoinPoint joinPoint) {
		// Packs self, the list and the join point in that order, then runs the delete loop as one
		// transaction through the aspect.
		AbstractTransactionAspect txAspect = AnnotationTransactionAspect.aspectOf();
		Object[] args = new Object[3];
		args[0] = self;
		args[1] = actionKeyList;
		args[2] = joinPoint;
		txAspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
				new MarsIFImpl$AjcClosure517(args), ajc$tjp_182);
	}

	/**
	 * Returns a fresh key from target, in the same way as the genMarsKey bodies above.
	 */
	static final int genMarsKey_aroundBody520(MarsIFImpl self, MarsIFImpl target, JoinPoint joinPoint) {
		return target.genMarsKey();
	}

	static final int genMarsKey_aroundBody522(MarsIFImpl self, MarsIFImpl target, JoinPoint joinPoint) {
		return target.genMarsKey();
	}

	static final int genMarsKey_aroundBody524(MarsIFImpl self, MarsIFImpl target, JoinPoint joinPoint) {
		return target.genMarsKey();
	}

	static final int genMarsKey_aroundBody526(MarsIFImpl self, MarsIFImpl target, JoinPoint joinPoint) {
		return target.genMarsKey();
	}

	static final int genMarsKey_aroundBody528(MarsIFImpl self, MarsIFImpl target, JoinPoint joinPoint) {
		return target.genMarsKey();
	}

	static final int genMarsKey_aroundBody530(MarsIFImpl self, MarsIFImpl target, JoinPoint joinPoint) {
		return target.genMarsKey();
	}

	static final int genMarsKey_aroundBody532(MarsIFImpl self, MarsIFImpl target, JoinPoint joinPoint) {
		return target.genMarsKey();
	}
}

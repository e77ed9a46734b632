/*
 * Builds a new project from a stored project template, with the project's content described by DOM
 * elements such as topics, tasks, docs, folders and resource estimates. toNewProject and each
 * private process method pack their arguments into a JoinPoint and a closure object and pass both
 * to TransRetryAspect.annoteAboveMethod, so the body runs under that aspect while the wrapper only
 * forwards. Helpers around them allocate object keys from the GenKey sequence service, parse
 * element text into ints, number children per parent, check document security policies and collect
 * document parent keys. Maps from old keys to new keys, stored as strings (such as
 * parentObjKeysOfTaskType), are passed between the steps and read by computeNewTaskObjKey.
 */
package com.fenmetia.tm.server;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.spring.transRetry.TransRetryAspect;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.DocSecurityPolicy;
import com.fenmetia.tm.data.ProjProcess;
import com.fenmetia.tm.data.ProjSda;
import com.fenmetia.tm.data.ProjTemplate;
import com.fenmetia.tm.data.ProjUda;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.db.GenKey;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.sql.DataSource;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

@Service
public class ProjTemplateIFImpl implements ProjTemplateIF {
	/**
	 * Shared by all instances; helper failures that are swallowed, such as makeObjKeyList's SQL
	 * error and parseInt's bad number, are reported only through this logger at warn level.
	 */
	private static final Logger log = LoggerFactory.getLogger(ProjTemplateIFImpl.class);

	/**
	 * Key generator used by both makeObjKeyList overloads: the list overload passes a borrowed
	 * connection and the caller's sequence name, and the element overload passes only the fixed
	 * "obj_key" name.
	 */
	@Autowired
	GenKey genKey;

	// join point descriptors used by the TransRetryAspect around advice
	private static JoinPoint.StaticPart ajc$tjp_12;
	/**
	 * One static part per private step wrapper: tjp_21 processData, tjp_22 processTopics, tjp_23
	 * processTasks, tjp_24 processResourceEstimates, tjp_25 processTaskSchedules, tjp_26
	 * processTaskDependencies, tjp_28 processFolder, tjp_29 processDocs.
	 */
	private static JoinPoint.StaticPart ajc$tjp_21;
	private static JoinPoint.StaticPart ajc$tjp_22;
	private static JoinPoint.StaticPart ajc$tjp_23;
	private static JoinPoint.StaticPart ajc$tjp_24;
	private static JoinPoint.StaticPart ajc$tjp_25;
	private static JoinPoint.StaticPart ajc$tjp_26;
	private static JoinPoint.StaticPart ajc$tjp_28;
	private static JoinPoint.StaticPart ajc$tjp_29;

	/**
	 * Returns one freshly generated key per entry of objList, in list order, drawn from
	 * sequenceName over a single pooled connection. Only the size of objList matters, not its
	 * contents, and a null objList yields an empty list without touching the database.
	 */
	private List<Integer> makeObjKeyList(List objList, String sequenceName) {
		List<Integer> objKeyList = new ArrayList<>();

		if (objList == null) {
			return objKeyList;
		}
		Connection conn = null;
		try {
			conn = this.tmDB.getConnection();
			for (int i = 0; i < objList.size(); i++) {
				objKeyList.add(genKey.genKey(conn, sequenceName));
			}
		} catch (SQLException sqle) {
			// If getConnection or genKey throws SQLException, the loop stops and the returned list
			// holds only the keys made before the failure, for example 2 of 5. Callers that index
			// the result by position should therefore compare sizes.
			log.warn("makeObjKeyList failed: " + sqle);

		} finally {
			// Closing in finally returns the connection on both the success and failure paths. A
			// close error is ignored, so it cannot hide the keys already generated.
			if (conn != null) {
				try {
					conn.close();
				} catch (Exception e) {
				}
			}
		}

		return objKeyList;
	}

	/**
	 * One new key from the "obj_key" sequence for every element named elementName anywhere under
	 * projData, because getElementsByTagName searches all descendants, not just direct children. A
	 * null projData gives an empty list.
	 */
	private List<Integer> makeObjKeyList(Element projData, String elementName) {
		List<Integer> objKeyList = new ArrayList<>();

		if (projData == null) {
			return objKeyList;
		}

		NodeList nodeList = projData.getElementsByTagName(elementName);
		if (log.isDebugEnabled()) {
			log.debug("element: " + elementName + " , Number: " + nodeList.getLength());
		}

		// Keys line up with nodeList by index, so key i belongs to the i-th matching element in
		// document order.
		for (int i = 0; i < nodeList.getLength(); i++) {
			objKeyList.add(genKey.genKey("obj_key"));
		}

		return objKeyList;
	}

	/**
	 * Pooled data source from which makeObjKeyList borrows one connection per call.
	 */
	@Autowired
	private DataSource tmDB;

	/**
	 * Used by checkPolicyExist to load the company's document security policies.
	 */
	@Autowired
	private DocSecurityIF docSecurityIF;

	/**
	 * Creates a new project from an existing project template.
	 */
	@Override
	@Transactional(rollbackFor = ValidationException.class)
	public int toNewProject(User user, Company comp, int templateKey, FormSetting<?> fs) throws ServerException, ValidationException {
		// args holds the four parameters, with templateKey boxed, to build the JoinPoint.
		// closureArgs holds the same values shifted one slot right behind this, followed by the
		// JoinPoint, and is handed to the closure that TransRetryAspect runs.
		try {
			// the method body runs as an around closure of TransRetryAspect
			Object[] args = new Object[4];
			args[0] = user;
			args[1] = comp;
			args[2] = Conversions.intObject(templateKey);
			args[3] = fs;
			JoinPoint point = Factory.makeJP(ajc$tjp_12, this, this, args);
			TransRetryAspect aspect = TransRetryAspect.aspectOf();
			Object[] closureArgs = new Object[6];
			closureArgs[0] = this;
			closureArgs[1] = user;
			closureArgs[2] = comp;
			closureArgs[3] = Conversions.intObject(templateKey);
			closureArgs[4] = fs;
			closureArgs[5] = point;
			// The aspect returns Object, so the int result is unboxed here. The int passed to
			// linkClosureAndJoinPoint is the same in every wrapper in this class.
			return Conversions.intValue(aspect.annoteAboveMethod(new ProjTemplateIFImpl$AjcClosure33(closureArgs).linkClosureAndJoinPoint(69648)));
		} catch (Throwable undeclared$) {
			// Any Throwable from the advice or the body, checked or not, goes through rethrow$,
			// and whatever that returns is thrown, so callers see failures only through this path.
			throw rethrow$(undeclared$);
		}
	}

	@Transactional
	private void processData(Company comp, User user, int projObjKey, ProjUda projUda, ProjSda projSda, Element projDatas, List<String> parentList,
			ProjTemplate projtemplate, Element projStruc, List<Integer> topicKeys, List<Integer> docTopicObjKeys, List<Integer> taskObjKeys,
			List<Integer> resourceEstObjKeys, Map<Integer, Integer> subTeamKeyMap) throws ValidationException, ServerException {
		// Same packing for 14 parameters: projObjKey is boxed, and every argument sits one index
		// higher in closureArgs than in args, with the JoinPoint at index 15. The advice's return
		// value is discarded because the method is void.
		try {
			// the method body runs as an around closure of TransRetryAspect
			Object[] args = new Object[14];
			args[0] = comp;
			args[1] = user;
			args[2] = Conversions.intObject(projObjKey);
			args[3] = projUda;
			args[4] = projSda;
			args[5] = projDatas;
			args[6] = parentList;
			args[7] = projtemplate;
			args[8] = projStruc;
			args[9] = topicKeys;
			args[10] = docTopicObjKeys;
			args[11] = taskObjKeys;
			args[12] = resourceEstObjKeys;
			args[13] = subTeamKeyMap;
			JoinPoint point = Factory.makeJP(ajc$tjp_21, this, this, args);
			TransRetryAspect aspect = TransRetryAspect.aspectOf();
			Object[] closureArgs = new Object[16];
			closureArgs[0] = this;
			closureArgs[1] = comp;
			closureArgs[2] = user;
			closureArgs[3] = Conversions.intObject(projObjKey);
			closureArgs[4] = projUda;
			closureArgs[5] = projSda;
			closureArgs[6] = projDatas;
			closureArgs[7] = parentList;
			closureArgs[8] = projtemplate;
			closureArgs[9] = projStruc;
			closureArgs[10] = topicKeys;
			closureArgs[11] = docTopicObjKeys;
			closureArgs[12] = taskObjKeys;
			closureArgs[13] = resourceEstObjKeys;
			closureArgs[14] = subTeamKeyMap;
			closureArgs[15] = point;
			aspect.annoteAboveMethod(new ProjTemplateIFImpl$AjcClosure53(closureArgs).linkClosureAndJoinPoint(69648));
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	/**
	 * Hands out 1-based sequence numbers per parent and records the last one in seqNOs, which the
	 * caller owns and must reuse across calls. Example: for parent 7 the first call stores and
	 * returns 1 and the next returns 2; a first call for parent 9 then returns 1 on its own count.
	 */
	private int getSeqNo(Map<Integer, Integer> seqNOs, int parentObjKey) {
		// The null check comes first because unboxing a missing entry would throw
		// NullPointerException.
		int seqNo = seqNOs.get(parentObjKey) == null ? 1 : seqNOs.get(parentObjKey) + 1;
		seqNOs.put(parentObjKey, seqNo);
		return seqNo;
	}

	@Transactional
	private void processTopics(Company comp, User user, ProjectBase pb, ProjUda projUda, Map<Integer, ProjProcess> processKeyM2ProjProcess, Element topics,
			Map<String, String> parentObjKeysOfTopicType, Map<String, String> parentObjKeysOfTaskType, Map<String, String> parentObjKeysOfDocType, List<String> parentList,
			List<Integer> topicKeys, String checkTopicAccessFlag) throws ServerException {
		// Packs the 12 parameters for the topic step, including the three old-to-new key maps,
		// with checkTopicAccessFlag passed through unchanged as a String.
		try {
			// the method body runs as an around closure of TransRetryAspect
			Object[] args = new Object[12];
			args[0] = comp;
			args[1] = user;
			args[2] = pb;
			args[3] = projUda;
			args[4] = processKeyM2ProjProcess;
			args[5] = topics;
			args[6] = parentObjKeysOfTopicType;
			args[7] = parentObjKeysOfTaskType;
			args[8] = parentObjKeysOfDocType;
			args[9] = parentList;
			args[10] = topicKeys;
			args[11] = checkTopicAccessFlag;
			JoinPoint point = Factory.makeJP(ajc$tjp_22, this, this, args);
			TransRetryAspect aspect = TransRetryAspect.aspectOf();
			Object[] closureArgs = new Object[14];
			closureArgs[0] = this;
			closureArgs[1] = comp;
			closureArgs[2] = user;
			closureArgs[3] = pb;
			closureArgs[4] = projUda;
			closureArgs[5] = processKeyM2ProjProcess;
			closureArgs[6] = topics;
			closureArgs[7] = parentObjKeysOfTopicType;
			closureArgs[8] = parentObjKeysOfTaskType;
			closureArgs[9] = parentObjKeysOfDocType;
			closureArgs[10] = parentList;
			closureArgs[11] = topicKeys;
			closureArgs[12] = checkTopicAccessFlag;
			closureArgs[13] = point;
			aspect.annoteAboveMethod(new ProjTemplateIFImpl$AjcClosure57(closureArgs).linkClosureAndJoinPoint(69648));
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	@Transactional
	private void processTasks(Company comp, User user, ProjectBase pb, ProjUda projUda, ProjSda projSda, Map<Integer, ProjProcess> processKeyM2ProjProcess,
			List<Integer> taskObjKeys, int draftKey, Element tasks, Map<String, String> parentObjKeysOfTopicType, Map<String, String> parentObjKeysOfTaskType,
			Map<String, String> parentObjKeysOfDocType, Element sdas, boolean isNewScheduleVersion, Map<Integer, Integer> subTeamKeyMap) throws ValidationException, ServerException {
		// The task step boxes both draftKey and isNewScheduleVersion. The 15 parameters sit at
		// args 0 to 14 and at closureArgs 1 to 15, with the JoinPoint at 16.
		try {
			// the method body runs as an around closure of TransRetryAspect
			Object[] args = new Object[15];
			args[0] = comp;
			args[1] = user;
			args[2] = pb;
			args[3] = projUda;
			args[4] = projSda;
			args[5] = processKeyM2ProjProcess;
			args[6] = taskObjKeys;
			args[7] = Conversions.intObject(draftKey);
			args[8] = tasks;
			args[9] = parentObjKeysOfTopicType;
			args[10] = parentObjKeysOfTaskType;
			args[11] = parentObjKeysOfDocType;
			args[12] = sdas;
			args[13] = Conversions.booleanObject(isNewScheduleVersion);
			args[14] = subTeamKeyMap;
			JoinPoint point = Factory.makeJP(ajc$tjp_23, this, this, args);
			TransRetryAspect aspect = TransRetryAspect.aspectOf();
			Object[] closureArgs = new Object[17];
			closureArgs[0] = this;
			closureArgs[1] = comp;
			closureArgs[2] = user;
			closureArgs[3] = pb;
			closureArgs[4] = projUda;
			closureArgs[5] = projSda;
			closureArgs[6] = processKeyM2ProjProcess;
			closureArgs[7] = taskObjKeys;
			closureArgs[8] = Conversions.intObject(draftKey);
			closureArgs[9] = tasks;
			closureArgs[10] = parentObjKeysOfTopicType;
			closureArgs[11] = parentObjKeysOfTaskType;
			closureArgs[12] = parentObjKeysOfDocType;
			closureArgs[13] = sdas;
			closureArgs[14] = Conversions.booleanObject(isNewScheduleVersion);
			closureArgs[15] = subTeamKeyMap;
			closureArgs[16] = point;
			aspect.annoteAboveMethod(new ProjTemplateIFImpl$AjcClosure61(closureArgs).linkClosureAndJoinPoint(69648));
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	@Transactional
	private void processResourceEstimates(int companyKey, int projObjKey, List<Integer> resourceEstObjKeys, Element resourceEstimates,
			Map<String, String> parentObjKeysOfTopicType, Map<String, String> parentObjKeysOfTaskType, Map<String, String> parentObjKeysOfDocType) throws ValidationException {
		// Both leading ints, companyKey and projObjKey, are boxed in each array, and the key list,
		// element and maps follow in declaration order.
		try {
			// the method body runs as an around closure of TransRetryAspect
			Object[] args = new Object[7];
			args[0] = Conversions.intObject(companyKey);
			args[1] = Conversions.intObject(projObjKey);
			args[2] = resourceEstObjKeys;
			args[3] = resourceEstimates;
			args[4] = parentObjKeysOfTopicType;
			args[5] = parentObjKeysOfTaskType;
			args[6] = parentObjKeysOfDocType;
			JoinPoint point = Factory.makeJP(ajc$tjp_24, this, this, args);
			TransRetryAspect aspect = TransRetryAspect.aspectOf();
			Object[] closureArgs = new Object[9];
			closureArgs[0] = this;
			closureArgs[1] = Conversions.intObject(companyKey);
			closureArgs[2] = Conversions.intObject(projObjKey);
			closureArgs[3] = resourceEstObjKeys;
			closureArgs[4] = resourceEstimates;
			closureArgs[5] = parentObjKeysOfTopicType;
			closureArgs[6] = parentObjKeysOfTaskType;
			closureArgs[7] = parentObjKeysOfDocType;
			closureArgs[8] = point;
			aspect.annoteAboveMethod(new ProjTemplateIFImpl$AjcClosure65(closureArgs).linkClosureAndJoinPoint(69648));
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	@Transactional
	private void processTaskSchedules(Company company, ProjectBase projBase, Element taskSchedules, Map<String, String> parentObjKeysOfTaskType) {
		// This method declares no checked exceptions, yet any Throwable raised inside the advice
		// still reaches rethrow$ below.
		try {
			// the method body runs as an around closure of TransRetryAspect
			Object[] args = new Object[4];
			args[0] = company;
			args[1] = projBase;
			args[2] = taskSchedules;
			args[3] = parentObjKeysOfTaskType;
			JoinPoint point = Factory.makeJP(ajc$tjp_25, this, this, args);
			TransRetryAspect aspect = TransRetryAspect.aspectOf();
			Object[] closureArgs = new Object[6];
			closureArgs[0] = this;
			closureArgs[1] = company;
			closureArgs[2] = projBase;
			closureArgs[3] = taskSchedules;
			closureArgs[4] = parentObjKeysOfTaskType;
			closureArgs[5] = point;
			aspect.annoteAboveMethod(new ProjTemplateIFImpl$AjcClosure69(closureArgs).linkClosureAndJoinPoint(69648));
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	@Transactional
	private void processTaskDependencies(Element taskDependencies, Map<String, String> parentObjKeysOfTaskType) {
		try {
			// the method body runs as an around closure of TransRetryAspect
			JoinPoint point = Factory.makeJP(ajc$tjp_26, this, this, taskDependencies, parentObjKeysOfTaskType);
			TransRetryAspect aspect = TransRetryAspect.aspectOf();
			Object[] closureArgs = new Object[4];
			closureArgs[0] = this;
			closureArgs[1] = taskDependencies;
			closureArgs[2] = parentObjKeysOfTaskType;
			closureArgs[3] = point;
			aspect.annoteAboveMethod(new ProjTemplateIFImpl$AjcClosure73(closureArgs).linkClosureAndJoinPoint(69648));
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	/**
	 * Looks up the new key recorded for an old task key and parses it. A missing mapping, where
	 * Integer.parseInt(null) throws NumberFormatException, or a non-numeric value yields 0 and
	 * nothing is logged. Example: with the map {"12"->"340"}, "12" becomes 340 and "13" becomes 0.
	 */
	private int computeNewTaskObjKey(String oldTaskObjKey, Map<String, String> parentObjKeysOfTaskType) {
		try {
			return Integer.parseInt(parentObjKeysOfTaskType.get(oldTaskObjKey));
		} catch (Exception ex) {
		}
		return 0;
	}

	/**
	 * Lenient parse for element text: null or "" give 0 silently, and text such as "12a" also
	 * gives 0 but logs a warning. Surrounding spaces are not trimmed, so " 5" is treated as
	 * invalid and becomes 0.
	 */
	private int parseInt(String str) {
		if ((str == null) || (str.length() == 0)) {
			return 0;
		}
		int i = 0;
		try {
			i = Integer.parseInt(str);
		} catch (NumberFormatException nfe) {
			log.warn("~accident~ : parse int failed! NumberStr:" + str);
		}
		return i;
	}

	/**
	 * Returns true only when the company has at least one security policy and every doc element
	 * names either no policy (0 after parseInt) or one of the loaded policies. A null docs element
	 * or an empty policy list gives false.
	 */
	private boolean checkPolicyExist(Element docs, Company company) throws ServerException {
		if (docs == null)
			return false;
		List<String> policyKeyList = new ArrayList<String>();
		// Policy keys are compared as decimal strings, and each doc value is normalised through
		// parseInt and Integer.toString first, so "007" in the XML still matches policy 7.
		List policyList = this.docSecurityIF.loadDocSecurityPolicies(null, company.getCompanyKey(), true, true);
		if ((policyList == null) || (policyList.size() == 0))
			return false;
		for (int i = 0; i < policyList.size(); i++) {
			DocSecurityPolicy docPolicy = (DocSecurityPolicy) policyList.get(i);
			policyKeyList.add(Integer.toString(docPolicy.getPolicyObjKey()));
		}
		NodeList docList = docs.getElementsByTagName("doc");
		for (int i = 0; i < docList.getLength(); i++) {
			Element doc = (Element) docList.item(i);
			int policyObjKey = parseInt(getElementValue(doc, "policy_obj_key"));
			// The empty branch accepts a known policy key and moves on; only an unknown non-zero
			// key ends the check with false. A value of 0 covers both an absent and an unparsable
			// policy_obj_key.
			if (policyKeyList.contains(Integer.toString(policyObjKey)))
				;
			else if (policyObjKey != 0)
				return false;
		}
		return true;
	}

	@Transactional
	private void processFolder(Company company, User user, ProjectBase project, int oldParentObjKey, Element folders, Map<String, String> parentObjKeysOfTaskType,
			Map<String, String> parentObjKeysOfFolderType, Set<Integer> visited, Map<Integer, Integer> subTeamKeyMap) {
		// oldParentObjKey is boxed, and the same visited set and subTeamKeyMap objects are handed
		// on, so changes the body makes to them are visible to the caller afterwards.
		try {
			// the method body runs as an around closure of TransRetryAspect
			Object[] args = new Object[9];
			args[0] = company;
			args[1] = user;
			args[2] = project;
			args[3] = Conversions.intObject(oldParentObjKey);
			args[4] = folders;
			args[5] = parentObjKeysOfTaskType;
			args[6] = parentObjKeysOfFolderType;
			args[7] = visited;
			args[8] = subTeamKeyMap;
			JoinPoint point = Factory.makeJP(ajc$tjp_28, this, this, args);
			TransRetryAspect aspect = TransRetryAspect.aspectOf();
			Object[] closureArgs = new Object[11];
			closureArgs[0] = this;
			closureArgs[1] = company;
			closureArgs[2] = user;
			closureArgs[3] = project;
			closureArgs[4] = Conversions.intObject(oldParentObjKey);
			closureArgs[5] = folders;
			closureArgs[6] = parentObjKeysOfTaskType;
			closureArgs[7] = parentObjKeysOfFolderType;
			closureArgs[8] = visited;
			closureArgs[9] = subTeamKeyMap;
			closureArgs[10] = point;
			aspect.annoteAboveMethod(new ProjTemplateIFImpl$AjcClosure79(closureArgs).linkClosureAndJoinPoint(69648));
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	@Transactional
	private void processDocs(Company comp, User user, ProjectBase pb, Map<Integer, ProjProcess> processKeyM2ProjProcess, Element docs,
			Map<String, String> parentObjKeysOfTopicType, Map<String, String> parentObjKeysOfTaskType, Map<String, String> parentObjKeysOfFolderType)
			throws ValidationException, ServerException {
		// Packs eight parameters for the document step, where the folder key map travels alongside
		// the topic and task maps.
		try {
			// the method body runs as an around closure of TransRetryAspect
			Object[] args = new Object[8];
			args[0] = comp;
			args[1] = user;
			args[2] = pb;
			args[3] = processKeyM2ProjProcess;
			args[4] = docs;
			args[5] = parentObjKeysOfTopicType;
			args[6] = parentObjKeysOfTaskType;
			args[7] = parentObjKeysOfFolderType;
			JoinPoint point = Factory.makeJP(ajc$tjp_29, this, this, args);
			TransRetryAspect aspect = TransRetryAspect.aspectOf();
			Object[] closureArgs = new Object[10];
			closureArgs[0] = this;
			closureArgs[1] = comp;
			closureArgs[2] = user;
			closureArgs[3] = pb;
			closureArgs[4] = processKeyM2ProjProcess;
			closureArgs[5] = docs;
			closureArgs[6] = parentObjKeysOfTopicType;
			closureArgs[7] = parentObjKeysOfTaskType;
			closureArgs[8] = parentObjKeysOfFolderType;
			closureArgs[9] = point;
			aspect.annoteAboveMethod(new ProjTemplateIFImpl$AjcClosure83(closureArgs).linkClosureAndJoinPoint(69648));
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	/**
	 * Builds a fixed list of 0x28 (40) empty strings, then overwrites the slot given by each
	 * docUda's uda_ref_no after ProjUda.udaLevelRefNo_2_SeqBasedOnZero converts it to an index.
	 * Slots with no docUda stay "", and a null element leaves all 40 empty.
	 */
	private List<String> getDocUdas(Element docUdas) {
		List<String> udas = new ArrayList<String>();
		for (int i = 0; i < 0x28; i++) {
			udas.add("");
		}
		if (docUdas == null) {
			return udas;
		}
		NodeList docUdaList = docUdas.getElementsByTagName("docUda");
		for (int i = 0; i < docUdaList.getLength(); i++) {
			Element docUda = (Element) docUdaList.item(i);
			int udaRefNo = getElementAsInt(docUda, "uda_ref_no");
			int seq = ProjUda.udaLevelRefNo_2_SeqBasedOnZero(udaRefNo);
			// Removing and then adding at the same index replaces the value while keeping the list
			// at 40 entries. A later docUda with the same ref number overwrites an earlier one,
			// and an index outside 0 to 39 throws IndexOutOfBoundsException.
			udas.remove(seq);
			udas.add(seq, getElementValue(docUda, "uda_value"));
		}
		return udas;
	}

	/**
	 * Collects the parent_obj_key values of all doc elements as entries that map each value to
	 * itself. Duplicate parents collapse into one entry, and a null docs element gives an empty
	 * map.
	 */
	private Map<String, String> getDocElementParent(Element docs) {
		Map<String,String> parentObjKeysOfDocType = new HashMap<String, String>();
		if (docs == null) {
			return parentObjKeysOfDocType;
		}
		NodeList docList = docs.getElementsByTagName("doc");
		for (int i = 0; i < docList.getLength(); i++) {
			// The counter in the debug line is 1-based, so the first of three docs logs "no.1/3".
			if (log.isDebugEnabled()) {
				log.debug("begin to process task no." + (i + 1) + "/" + docList.getLength());
			}
			Element doc = (Element) docList.item(i);
			String parentObjKeyString = getElementValue(doc, "parent_obj_key");
			parentObjKeysOfDocType.put(parentObjKeyString, parentObjKeyString);
		}
		return parentObjKeysOfDocType;
	}

}

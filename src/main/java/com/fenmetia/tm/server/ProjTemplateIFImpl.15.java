package com.fenmetia.tm.server;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.stereotype.Service;

/**
 * Spring service implementing ProjTemplateIF. Its static fields describe each method call and
 * method execution in this class that aspects intercept. Each one pairs a join point kind with a
 * method signature and a source line.
 */
@Service
public class ProjTemplateIFImpl implements ProjTemplateIF {
/**
 * These descriptors are private and static, so every instance shares them. They hold null until
 * ajc$preClinit assigns them, and nothing else in the class writes them.
 */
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
private static JoinPoint.StaticPart ajc$tjp_42;
private static JoinPoint.StaticPart ajc$tjp_43;
private static JoinPoint.StaticPart ajc$tjp_44;
	// Builds the static join point descriptors for the woven aspects.
	private static void ajc$preClinit() {
		// The file name and class passed to this Factory become the source location of every
		// descriptor built from it. They must name this file and class, or the reported locations
		// point elsewhere.
		Factory factory = new Factory("ProjTemplateIFImpl.java", ProjTemplateIFImpl.class);
		// makeMethodSig takes, in order: the modifiers as a decimal string of
		// java.lang.reflect.Modifier bits ("1" public, "2" private, "4" protected, "0" none), the
		// method name, the declaring type, colon-separated parameter types, the matching parameter
		// names, the declared exceptions and the return type. The trailing int is the source line.
		// Here public deleteProjTemplate takes three parameters and returns void.
		ajc$tjp_0 = factory.makeSJP(JoinPoint.METHOD_CALL,
				factory.makeMethodSig("1", "deleteProjTemplate",
						"com.fenmetia.tm.server.ProjTemplateIFImpl",
						"int:com.fenmetia.tm.data.Company:com.fenmetia.framework.servlet.FormSetting",
						"projTemplateKey:company:fs",
						"com.fenmetia.framework.common.ServerException", "void"),
				468);
		// METHOD_EXECUTION describes the method body itself, while METHOD_CALL describes one place
		// that invokes it. This one covers the execution of updateProjectTemplate, reported at
		// line 463.
		ajc$tjp_1 = factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory
				.makeMethodSig("1", "updateProjectTemplate",
						"com.fenmetia.tm.server.ProjTemplateIFImpl",
						"com.fenmetia.tm.data.Project:com.fenmetia.tm.data.Company:com.fenmetia.framework.servlet.FormSetting:org.webmacro.servlet.WebContext",
						"project:company:fs:cont",
						"com.fenmetia.framework.common.ServerException", "void"),
				463);
		// Assignments run in text order of the field names, so tjp_10 comes right after tjp_1. No
		// assignment reads another field, so reordering them changes nothing. The type and name
		// lists are matched by position and must have equal counts. Here there are 14 of each,
		// from Company/comp to Map/subTeamKeyMap. Changing the parameters of processData means
		// editing both lists and its execution descriptor, tjp_21.
		ajc$tjp_10 = factory
				.makeSJP(
						JoinPoint.METHOD_CALL,
						factory.makeMethodSig(
								"2",
								"processData",
								"com.fenmetia.tm.server.ProjTemplateIFImpl",
								"com.fenmetia.tm.data.Company:com.fenmetia.tm.data.User:int:com.fenmetia.tm.data.ProjUda:com.fenmetia.tm.data.ProjSda:org.w3c.dom.Element:java.util.List:com.fenmetia.tm.data.ProjTemplate:org.w3c.dom.Element:java.util.List:java.util.List:java.util.List:java.util.List:java.util.Map",
								"comp:user:projObjKey:projUda:projSda:projDatas:parentList:projtemplate:projStruc:topicKeys:docTopicObjKeys:taskObjKeys:resourceEstObjKeys:subTeamKeyMap",
								"com.fenmetia.framework.common.ValidationException:com.fenmetia.framework.common.ServerException",
								"void"), 918);
		// clonePublicReportsToProject is described twice: this call at line 947 and its execution
		// in tjp_42 at line 3363. Both signatures must stay identical.
		ajc$tjp_11 = factory.makeSJP(
				JoinPoint.METHOD_CALL,
				factory.makeMethodSig(
						"2",
						"clonePublicReportsToProject",
						"com.fenmetia.tm.server.ProjTemplateIFImpl",
						"int:int:int:int",
						"companyKey:reportOwnerKey:fromProjKey:toProjKey", "",
						"void"), 947);
		ajc$tjp_12 = factory
				.makeSJP(
						JoinPoint.METHOD_EXECUTION,
						factory.makeMethodSig(
								"1",
								"toNewProject",
								"com.fenmetia.tm.server.ProjTemplateIFImpl",
								"com.fenmetia.tm.data.User:com.fenmetia.tm.data.Company:int:com.fenmetia.framework.servlet.FormSetting",
								"user:company:templateKey:fs",
								"com.fenmetia.framework.common.ServerException:com.fenmetia.framework.common.ValidationException",
								"int"), 652);
		// processTopics is called at two places, lines 1007 and 1010, so each call gets its own
		// descriptor. The signatures are the same and only the line differs. Sharing one
		// descriptor would make both calls report the same location.
		ajc$tjp_13 = factory
				.makeSJP(
						JoinPoint.METHOD_CALL,
						factory.makeMethodSig(
								"2",
								"processTopics",
								"com.fenmetia.tm.server.ProjTemplateIFImpl",
								"com.fenmetia.tm.data.Company:com.fenmetia.tm.data.User:com.fenmetia.tm.data.ProjectBase:com.fenmetia.tm.data.ProjUda:java.util.Map:org.w3c.dom.Element:java.util.Map:java.util.Map:java.util.Map:java.util.List:java.util.List:java.lang.String",
								"comp:user:pb:projUda:processKeyM2ProjProcess:topics:parentObjKeysOfTopicType:parentObjKeysOfTaskType:parentObjKeysOfDocType:parentList:topicKeys:checkTopicAccessFlag",
								"com.fenmetia.framework.common.ServerException",
								"void"), 1007);
		// Second processTopics call, three lines after the first. Its execution descriptor is
		// tjp_22 at line 1078.
		ajc$tjp_14 = factory
				.makeSJP(
						JoinPoint.METHOD_CALL,
						factory.makeMethodSig(
								"2",
								"processTopics",
								"com.fenmetia.tm.server.ProjTemplateIFImpl",
								"com.fenmetia.tm.data.Company:com.fenmetia.tm.data.User:com.fenmetia.tm.data.ProjectBase:com.fenmetia.tm.data.ProjUda:java.util.Map:org.w3c.dom.Element:java.util.Map:java.util.Map:java.util.Map:java.util.List:java.util.List:java.lang.String",
								"comp:user:pb:projUda:processKeyM2ProjProcess:topics:parentObjKeysOfTopicType:parentObjKeysOfTaskType:parentObjKeysOfDocType:parentList:topicKeys:checkTopicAccessFlag",
								"com.fenmetia.framework.common.ServerException",
								"void"), 1010);
		ajc$tjp_15 = factory
				.makeSJP(
						JoinPoint.METHOD_CALL,
						factory.makeMethodSig(
								"2",
								"processTasks",
								"com.fenmetia.tm.server.ProjTemplateIFImpl",
								"com.fenmetia.tm.data.Company:com.fenmetia.tm.data.User:com.fenmetia.tm.data.ProjectBase:com.fenmetia.tm.data.ProjUda:com.fenmetia.tm.data.ProjSda:java.util.Map:java.util.List:int:org.w3c.dom.Element:java.util.Map:java.util.Map:java.util.Map:org.w3c.dom.Element:boolean:java.util.Map",
								"comp:user:pb:projUda:projSda:processKeyM2ProjProcess:taskObjKeys:draftKey:tasks:parentObjKeysOfTopicType:parentObjKeysOfTaskType:parentObjKeysOfDocType:sdas:isNewScheduleVersion:subTeamKeyMap",
								"com.fenmetia.framework.common.ValidationException:com.fenmetia.framework.common.ServerException",
								"void"), 1023);
		ajc$tjp_16 = factory
				.makeSJP(
						JoinPoint.METHOD_CALL,
						factory.makeMethodSig(
								"2",
								"processTaskSchedules",
								"com.fenmetia.tm.server.ProjTemplateIFImpl",
								"com.fenmetia.tm.data.Company:com.fenmetia.tm.data.ProjectBase:org.w3c.dom.Element:java.util.Map",
								"company:projBase:taskSchedules:parentObjKeysOfTaskType",
								"", "void"), 1029);
		ajc$tjp_17 = factory
				.makeSJP(
						JoinPoint.METHOD_CALL,
						factory.makeMethodSig(
								"2",
								"processTaskDependencies",
								"com.fenmetia.tm.server.ProjTemplateIFImpl",
								"org.w3c.dom.Element:java.util.Map",
								"taskDependencies:parentObjKeysOfTaskType", "",
								"void"), 1030);
		ajc$tjp_18 = factory
				.makeSJP(
						JoinPoint.METHOD_CALL,
						factory.makeMethodSig(
								"2",
								"processFolder",
								"com.fenmetia.tm.server.ProjTemplateIFImpl",
								"com.fenmetia.tm.data.Company:com.fenmetia.tm.data.User:com.fenmetia.tm.data.ProjectBase:int:org.w3c.dom.Element:java.util.Map:java.util.Map:java.util.Set:java.util.Map",
								"company:user:project:oldParentObjKey:folders:parentObjKeysOfTaskType:parentObjKeysOfFolderType:visited:subTeamKeyMap",
								"", "void"), 1035);
		ajc$tjp_19 = factory
				.makeSJP(
						JoinPoint.METHOD_CALL,
						factory.makeMethodSig(
								"2",
								"processDocs",
								"com.fenmetia.tm.server.ProjTemplateIFImpl",
								"com.fenmetia.tm.data.Company:com.fenmetia.tm.data.User:com.fenmetia.tm.data.ProjectBase:java.util.Map:org.w3c.dom.Element:java.util.Map:java.util.Map:java.util.Map",
								"comp:user:pb:processKeyM2ProjProcess:docs:parentObjKeysOfTopicType:parentObjKeysOfTaskType:parentObjKeysOfFolderType",
								"com.fenmetia.framework.common.ValidationException:com.fenmetia.framework.common.ServerException",
								"void"), 1037);
		// createSubTeam has three call descriptors, at lines 547, 900 (tjp_9) and 2215 (tjp_33),
		// plus its execution at 2872 (tjp_35). A change to its parameters or its java.util.Map
		// return type must be mirrored in all four.
		ajc$tjp_2 = factory
				.makeSJP(
						JoinPoint.METHOD_CALL,
						factory.makeMethodSig(
								"2",
								"createSubTeam",
								"com.fenmetia.tm.server.ProjTemplateIFImpl",
								"int:int:java.util.List:java.util.List",
								"companyKey:templateKey:subTeamKeys:subTeam",
								"com.fenmetia.framework.common.ServerException",
								"java.util.Map"), 547);
		// processResourceEstimates declares ValidationException only, unlike processData and
		// processTasks, which declare both ValidationException and ServerException. The exception
		// list must follow the method's throws clause.
		ajc$tjp_20 = factory
				.makeSJP(
						JoinPoint.METHOD_CALL,
						factory.makeMethodSig(
								"2",
								"processResourceEstimates",
								"com.fenmetia.tm.server.ProjTemplateIFImpl",
								"int:int:java.util.List:org.w3c.dom.Element:java.util.Map:java.util.Map:java.util.Map",
								"companyKey:projObjKey:resourceEstObjKeys:resourceEstimates:parentObjKeysOfTopicType:parentObjKeysOfTaskType:parentObjKeysOfDocType",
								"com.fenmetia.framework.common.ValidationException",
								"void"), 1040);
		ajc$tjp_21 = factory
				.makeSJP(
						JoinPoint.METHOD_EXECUTION,
						factory.makeMethodSig(
								"2",
								"processData",
								"com.fenmetia.tm.server.ProjTemplateIFImpl",
								"com.fenmetia.tm.data.Company:com.fenmetia.tm.data.User:int:com.fenmetia.tm.data.ProjUda:com.fenmetia.tm.data.ProjSda:org.w3c.dom.Element:java.util.List:com.fenmetia.tm.data.ProjTemplate:org.w3c.dom.Element:java.util.List:java.util.List:java.util.List:java.util.List:java.util.Map",
								"comp:user:projObjKey:projUda:projSda:projDatas:parentList:projtemplate:projStruc:topicKeys:docTopicObjKeys:taskObjKeys:resourceEstObjKeys:subTeamKeyMap",
								"com.fenmetia.framework.common.ValidationException:com.fenmetia.framework.common.ServerException",
								"void"), 972);
		ajc$tjp_22 = factory
				.makeSJP(
						JoinPoint.METHOD_EXECUTION,
						factory.makeMethodSig(
								"2",
								"processTopics",
								"com.fenmetia.tm.server.ProjTemplateIFImpl",
								"com.fenmetia.tm.data.Company:com.fenmetia.tm.data.User:com.fenmetia.tm.data.ProjectBase:com.fenmetia.tm.data.ProjUda:java.util.Map:org.w3c.dom.Element:java.util.Map:java.util.Map:java.util.Map:java.util.List:java.util.List:java.lang.String",
								"comp:user:pb:projUda:processKeyM2ProjProcess:topics:parentObjKeysOfTopicType:parentObjKeysOfTaskType:parentObjKeysOfDocType:parentList:topicKeys:checkTopicAccessFlag",
								"com.fenmetia.framework.common.ServerException",
								"void"), 1078);
		ajc$tjp_23 = factory
				.makeSJP(
						JoinPoint.METHOD_EXECUTION,
						factory.makeMethodSig(
								"2",
								"processTasks",
								"com.fenmetia.tm.server.ProjTemplateIFImpl",
								"com.fenmetia.tm.data.Company:com.fenmetia.tm.data.User:com.fenmetia.tm.data.ProjectBase:com.fenmetia.tm.data.ProjUda:com.fenmetia.tm.data.ProjSda:java.util.Map:java.util.List:int:org.w3c.dom.Element:java.util.Map:java.util.Map:java.util.Map:org.w3c.dom.Element:boolean:java.util.Map",
								"comp:user:pb:projUda:projSda:processKeyM2ProjProcess:taskObjKeys:draftKey:tasks:parentObjKeysOfTopicType:parentObjKeysOfTaskType:parentObjKeysOfDocType:sdas:isNewScheduleVersion:subTeamKeyMap",
								"com.fenmetia.framework.common.ValidationException:com.fenmetia.framework.common.ServerException",
								"void"), 1155);
		ajc$tjp_24 = factory
				.makeSJP(
						JoinPoint.METHOD_EXECUTION,
						factory.makeMethodSig(
								"2",
								"processResourceEstimates",
								"com.fenmetia.tm.server.ProjTemplateIFImpl",
								"int:int:java.util.List:org.w3c.dom.Element:java.util.Map:java.util.Map:java.util.Map",
								"companyKey:projObjKey:resourceEstObjKeys:resourceEstimates:parentObjKeysOfTopicType:parentObjKeysOfTaskType:parentObjKeysOfDocType",
								"com.fenmetia.framework.common.ValidationException",
								"void"), 1309);
		ajc$tjp_25 = factory
				.makeSJP(
						JoinPoint.METHOD_EXECUTION,
						factory.makeMethodSig(
								"2",
								"processTaskSchedules",
								"com.fenmetia.tm.server.ProjTemplateIFImpl",
								"com.fenmetia.tm.data.Company:com.fenmetia.tm.data.ProjectBase:org.w3c.dom.Element:java.util.Map",
								"company:projBase:taskSchedules:parentObjKeysOfTaskType",
								"", "void"), 1331);
		ajc$tjp_26 = factory
				.makeSJP(
						JoinPoint.METHOD_EXECUTION,
						factory.makeMethodSig(
								"2",
								"processTaskDependencies",
								"com.fenmetia.tm.server.ProjTemplateIFImpl",
								"org.w3c.dom.Element:java.util.Map",
								"taskDependencies:parentObjKeysOfTaskType", "",
								"void"), 1354);
		// processFolder has a call descriptor at line 1035 (tjp_18), this one at line 1498, and
		// its execution at line 1438 (tjp_28). All three carry the same nine-parameter signature.
		ajc$tjp_27 = factory
				.makeSJP(
						JoinPoint.METHOD_CALL,
						factory.makeMethodSig(
								"2",
								"processFolder",
								"com.fenmetia.tm.server.ProjTemplateIFImpl",
								"com.fenmetia.tm.data.Company:com.fenmetia.tm.data.User:com.fenmetia.tm.data.ProjectBase:int:org.w3c.dom.Element:java.util.Map:java.util.Map:java.util.Set:java.util.Map",
								"company:user:project:oldParentObjKey:folders:parentObjKeysOfTaskType:parentObjKeysOfFolderType:visited:subTeamKeyMap",
								"", "void"), 1498);
		ajc$tjp_28 = factory
				.makeSJP(
						JoinPoint.METHOD_EXECUTION,
						factory.makeMethodSig(
								"2",
								"processFolder",
								"com.fenmetia.tm.server.ProjTemplateIFImpl",
								"com.fenmetia.tm.data.Company:com.fenmetia.tm.data.User:com.fenmetia.tm.data.ProjectBase:int:org.w3c.dom.Element:java.util.Map:java.util.Map:java.util.Set:java.util.Map",
								"company:user:project:oldParentObjKey:folders:parentObjKeysOfTaskType:parentObjKeysOfFolderType:visited:subTeamKeyMap",
								"", "void"), 1438);
		ajc$tjp_29 = factory
				.makeSJP(
						JoinPoint.METHOD_EXECUTION,
						factory.makeMethodSig(
								"2",
								"processDocs",
								"com.fenmetia.tm.server.ProjTemplateIFImpl",
								"com.fenmetia.tm.data.Company:com.fenmetia.tm.data.User:com.fenmetia.tm.data.ProjectBase:java.util.Map:org.w3c.dom.Element:java.util.Map:java.util.Map:java.util.Map",
								"comp:user:pb:processKeyM2ProjProcess:docs:parentObjKeysOfTopicType:parentObjKeysOfTaskType:parentObjKeysOfFolderType",
								"com.fenmetia.framework.common.ValidationException:com.fenmetia.framework.common.ServerException",
								"void"), 1515);
		// A second call to public deleteProjTemplate, at line 548, one line after the
		// createSubTeam call in tjp_2.
		ajc$tjp_3 = factory
				.makeSJP(
						JoinPoint.METHOD_CALL,
						factory.makeMethodSig(
								"1",
								"deleteProjTemplate",
								"com.fenmetia.tm.server.ProjTemplateIFImpl",
								"int:com.fenmetia.tm.data.Company:com.fenmetia.framework.servlet.FormSetting",
								"projTemplateKey:company:fs",
								"com.fenmetia.framework.common.ServerException",
								"void"), 548);
		ajc$tjp_30 = factory
				.makeSJP(
						JoinPoint.METHOD_EXECUTION,
						factory.makeMethodSig(
								"2",
								"processIterationStatus",
								"com.fenmetia.tm.server.ProjTemplateIFImpl",
								"com.fenmetia.tm.data.Company:com.fenmetia.tm.data.User:int:org.w3c.dom.Element",
								"company:user:projObjKey:iterationStatus",
								"", "void"), 1714);
		ajc$tjp_31 = factory
				.makeSJP(
						JoinPoint.METHOD_EXECUTION,
						factory.makeMethodSig(
								"2",
								"processColorTags",
								"com.fenmetia.tm.server.ProjTemplateIFImpl",
								"org.w3c.dom.Element:int",
								"colorTags:newProjObjKey", "", "void"), 1747);
		// Modifier "4" marks createProjectTemplateFromXML as protected. It is called at line 1922
		// and executes from line 2025 (tjp_34). Both descriptors declare
		// InvalidLicenseServerException before ServerException.
		ajc$tjp_32 = factory
				.makeSJP(
						JoinPoint.METHOD_CALL,
						factory.makeMethodSig(
								"4",
								"createProjectTemplateFromXML",
								"com.fenmetia.tm.server.ProjTemplateIFImpl",
								"com.fenmetia.tm.data.Company:com.fenmetia.tm.data.User:java.lang.String:org.w3c.dom.Element",
								"company:user:tmplName:docRoot",
								"com.fenmetia.framework.common.InvalidLicenseServerException:com.fenmetia.framework.common.ServerException",
								"int"), 1922);
		ajc$tjp_33 = factory
				.makeSJP(
						JoinPoint.METHOD_CALL,
						factory.makeMethodSig(
								"2",
								"createSubTeam",
								"com.fenmetia.tm.server.ProjTemplateIFImpl",
								"int:int:java.util.List:java.util.List",
								"companyKey:templateKey:subTeamKeys:subTeam",
								"com.fenmetia.framework.common.ServerException",
								"java.util.Map"), 2215);
		ajc$tjp_34 = factory
				.makeSJP(
						JoinPoint.METHOD_EXECUTION,
						factory.makeMethodSig(
								"4",
								"createProjectTemplateFromXML",
								"com.fenmetia.tm.server.ProjTemplateIFImpl",
								"com.fenmetia.tm.data.Company:com.fenmetia.tm.data.User:java.lang.String:org.w3c.dom.Element",
								"company:user:tmplName:docRoot",
								"com.fenmetia.framework.common.InvalidLicenseServerException:com.fenmetia.framework.common.ServerException",
								"int"), 2025);
		ajc$tjp_35 = factory
				.makeSJP(
						JoinPoint.METHOD_EXECUTION,
						factory.makeMethodSig(
								"2",
								"createSubTeam",
								"com.fenmetia.tm.server.ProjTemplateIFImpl",
								"int:int:java.util.List:java.util.List",
								"companyKey:templateKey:subTeamKeys:subTeam",
								"com.fenmetia.framework.common.ServerException",
								"java.util.Map"), 2872);
		ajc$tjp_36 = factory
				.makeSJP(
						JoinPoint.METHOD_EXECUTION,
						factory.makeMethodSig(
								"2",
								"createTaskEmailNotificationTriggers",
								"com.fenmetia.tm.server.ProjTemplateIFImpl",
								"int:int:java.util.List",
								"companyKey:templateKey:ruleInfos", "", "void"), 2892);
		ajc$tjp_37 = factory.makeSJP(JoinPoint.METHOD_EXECUTION,
				factory.makeMethodSig("2", "deleteTriggers",
						"com.fenmetia.tm.server.ProjTemplateIFImpl", "int:int",
						"companyKey:templateKey", "", "void"), 2962);
		// Modifier "0" means exportDataAsXMLFiles has no access modifier, so it is
		// package-private. It takes 13 parameters, so its type and name lists each hold 13
		// entries. The call is at line 3016 and the execution at line 3049 (tjp_39).
		ajc$tjp_38 = factory.makeSJP(JoinPoint.METHOD_CALL, factory
				.makeMethodSig(
						"0",
						"exportDataAsXMLFiles",
						"com.fenmetia.tm.server.ProjTemplateIFImpl",
						"java.lang.String:java.lang.String:int:int:org.webmacro.Context:boolean:boolean:boolean:boolean:boolean:boolean:boolean:java.util.List",
						"domainID:companyID:projObjKey:template_key:cont:all_topics:all_tasks:mars_issue_type_settings:all_required_doc:all_doc_dirs:public_report:trigger_enabled:udaSetList",
						"com.fenmetia.framework.common.ServerException", "void"),
				3016);
		ajc$tjp_39 = factory
				.makeSJP(
						JoinPoint.METHOD_EXECUTION,
						factory.makeMethodSig(
								"0",
								"exportDataAsXMLFiles",
								"com.fenmetia.tm.server.ProjTemplateIFImpl",
								"java.lang.String:java.lang.String:int:int:org.webmacro.Context:boolean:boolean:boolean:boolean:boolean:boolean:boolean:java.util.List",
								"domainID:companyID:projObjKey:template_key:cont:all_topics:all_tasks:mars_issue_type_settings:all_required_doc:all_doc_dirs:public_report:trigger_enabled:udaSetList",
								"com.fenmetia.framework.common.ServerException",
								"void"), 3049);
		ajc$tjp_4 = factory
				.makeSJP(
						JoinPoint.METHOD_EXECUTION,
						factory.makeMethodSig(
								"1",
								"admin_do_update",
								"com.fenmetia.tm.server.ProjTemplateIFImpl",
								"com.fenmetia.tm.data.ProjTemplate:com.fenmetia.tm.data.Company:com.fenmetia.framework.servlet.FormSetting",
								"projtemplate:company:fs",
								"com.fenmetia.framework.common.ValidationException:com.fenmetia.framework.common.ServerException",
								"void"), 483);
		// setPublicTaskReportIntoProject executes from line 3344. It is called at lines 3365
		// (tjp_41) and 3394 (tjp_43), and each call keeps its own descriptor.
		ajc$tjp_40 = factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory
				.makeMethodSig("2", "setPublicTaskReportIntoProject",
						"com.fenmetia.tm.server.ProjTemplateIFImpl",
						"int:int:java.util.List:int",
						"companyKey:reportOwnerKey:reports:toProjKey", "", "void"),
				3344);
		ajc$tjp_41 = factory.makeSJP(JoinPoint.METHOD_CALL, factory
				.makeMethodSig("2", "setPublicTaskReportIntoProject",
						"com.fenmetia.tm.server.ProjTemplateIFImpl",
						"int:int:java.util.List:int",
						"companyKey:reportOwnerKey:reports:toProjKey", "", "void"),
				3365);
		ajc$tjp_42 = factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory
				.makeMethodSig(
						"2",
						"clonePublicReportsToProject",
						"com.fenmetia.tm.server.ProjTemplateIFImpl",
						"int:int:int:int",
						"companyKey:reportOwnerKey:fromProjKey:toProjKey", "",
						"void"), 3363);
		ajc$tjp_43 = factory.makeSJP(JoinPoint.METHOD_CALL, factory
				.makeMethodSig("2", "setPublicTaskReportIntoProject",
						"com.fenmetia.tm.server.ProjTemplateIFImpl",
						"int:int:java.util.List:int",
						"companyKey:reportOwnerKey:reports:toProjKey", "", "void"),
				3394);
		// clonePublicReportsToTemplate takes a Company, a Project and an int. Its execution is
		// reported at line 3385.
		ajc$tjp_44 = factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory
				.makeMethodSig("2", "clonePublicReportsToTemplate",
						"com.fenmetia.tm.server.ProjTemplateIFImpl",
						"com.fenmetia.tm.data.Company:com.fenmetia.tm.data.Project:int",
						"company:from:toProjKey", "", "void"), 3385);
		// deleteTriggers is called at line 597 and executes from line 2962 (tjp_37). Both
		// descriptors use the same two int parameters.
		ajc$tjp_5 = factory.makeSJP(JoinPoint.METHOD_CALL, factory
				.makeMethodSig("2", "deleteTriggers",
						"com.fenmetia.tm.server.ProjTemplateIFImpl", "int:int",
						"companyKey:templateKey", "", "void"), 597);
		// Execution of deleteProjTemplate from line 561. The call descriptors tjp_0 (line 468) and
		// tjp_3 (line 548) must match this signature exactly.
		ajc$tjp_6 = factory.makeSJP(JoinPoint.METHOD_EXECUTION,
				factory.makeMethodSig("1", "deleteProjTemplate",
						"com.fenmetia.tm.server.ProjTemplateIFImpl",
						"int:com.fenmetia.tm.data.Company:com.fenmetia.framework.servlet.FormSetting",
						"projTemplateKey:company:fs",
						"com.fenmetia.framework.common.ServerException", "void"), 561);
		// processIterationStatus and processColorTags (tjp_8) are called at lines 853 and 859.
		// They execute from lines 1714 (tjp_30) and 1747 (tjp_31).
		ajc$tjp_7 = factory
				.makeSJP(
						JoinPoint.METHOD_CALL,
						factory.makeMethodSig(
								"2",
								"processIterationStatus",
								"com.fenmetia.tm.server.ProjTemplateIFImpl",
								"com.fenmetia.tm.data.Company:com.fenmetia.tm.data.User:int:org.w3c.dom.Element",
								"company:user:projObjKey:iterationStatus",
								"", "void"), 853);
		ajc$tjp_8 = factory
				.makeSJP(
						JoinPoint.METHOD_CALL,
						factory.makeMethodSig(
								"2",
								"processColorTags",
								"com.fenmetia.tm.server.ProjTemplateIFImpl",
								"org.w3c.dom.Element:int",
								"colorTags:newProjObjKey", "", "void"), 859);
		ajc$tjp_9 = factory
				.makeSJP(
						JoinPoint.METHOD_CALL,
						factory.makeMethodSig(
								"2",
								"createSubTeam",
								"com.fenmetia.tm.server.ProjTemplateIFImpl",
								"int:int:java.util.List:java.util.List",
								"companyKey:templateKey:subTeamKeys:subTeam",
								"com.fenmetia.framework.common.ServerException",
								"java.util.Map"), 900);
	}

}

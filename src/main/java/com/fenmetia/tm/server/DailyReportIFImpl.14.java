package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.stereotype.Service;

/**
 * Daily report service. The static join point descriptors below are used by the
 * woven aspects and are built by {@link #ajc$preClinit()}.
 */
@Service
public class DailyReportIFImpl implements DailyReportIF {

	/**
	 * Builds every static join point descriptor for this class in one pass. Each field below stays
	 * null until this runs, so it has to finish before any advised call or execution in the class
	 * reaches an aspect.
	 */
	private static void ajc$preClinit() {
		// The file name and class given here are what each descriptor reports as its source. They
		// must stay in step with the real file and class, or locations in aspect output point at
		// the wrong place.
		Factory fact = new Factory("DailyReportIFImpl.java",com.fenmetia.tm.server.DailyReportIFImpl.class);
		// Each descriptor records a join point kind, then a signature: modifiers, method name,
		// declaring type, parameter types, parameter names, thrown types and return type. The
		// trailing number is the source location reported for that join point. Types and names are
		// colon-separated and pair up by position, so "int:int:int" with
		// "companyKey:projObjKey:reportDate" makes companyKey an int.
		ajc$tjp_0 = fact.makeSJP("method-call",fact.makeMethodSig("1","getDailyReportActualFinishedRate","com.fenmetia.tm.server.DailyReportIFImpl","int:int:int","companyKey:projObjKey:reportDate","","float"),292);
		// A "method-call" descriptor describes one call site. The same callee can therefore appear
		// more than once with different locations, as getDailyReportMaterials does here and again
		// in the next entry.
		ajc$tjp_1 = fact.makeSJP("method-call",fact.makeMethodSig("1","getDailyReportMaterials","com.fenmetia.tm.server.DailyReportIFImpl","int:int","companyKey:rootObjKey","","java.util.List"),313);
		ajc$tjp_2 = fact.makeSJP("method-call",fact.makeMethodSig("1","getDailyReportMaterials","com.fenmetia.tm.server.DailyReportIFImpl","int:int","companyKey:rootObjKey","","java.util.List"),454);
		// The reason parameter is declared as java.lang.CharSequence, not String. If the real
		// parameter type changes, this string must change with it, or the reported signature no
		// longer matches the method.
		ajc$tjp_3 = fact.makeSJP("method-call",fact.makeMethodSig("1","createDailyReportModLogs","com.fenmetia.tm.server.DailyReportIFImpl","int:int:int:java.lang.CharSequence","companyKey:userKey:dailyReportKey:reason","","int"),677);
		ajc$tjp_4 = fact.makeSJP("method-call",fact.makeMethodSig("1","createDailyReportAttachment","com.fenmetia.tm.server.DailyReportIFImpl","int:com.fenmetia.tm.data.User:com.fenmetia.tm.server.file.UploadedFile:int","companyKey:user:uFile:parentObjKey","","void"),689);
		// Nine parameter types line up with nine names. Adding or removing a parameter means
		// editing both lists in the same order.
		ajc$tjp_5 = fact.makeSJP("method-call",fact.makeMethodSig("1","makeDailyReportModLogs","com.fenmetia.tm.server.DailyReportIFImpl","int:com.fenmetia.tm.data.User:int:com.fenmetia.tm.data.DailyReport:com.fenmetia.tm.data.DailyReport:java.util.List:java.util.List:java.util.List:java.util.List","companyKey:user:projObjKey:oldDailyReport:newDailyReport:allHrSettingList:oldHrList:allEqSettingList:oldEqList","","void"),710);
		// Unlike a call descriptor, a "method-execution" descriptor covers the method body itself.
		// The modifiers string is read as hexadecimal, so "21" is 0x21: public (0x1) plus
		// synchronized (0x20). Plain "1" is public alone.
		ajc$tjp_6 = fact.makeSJP("method-execution",fact.makeMethodSig("21","batchUpdateDailyReport","com.fenmetia.tm.server.DailyReportIFImpl","com.fenmetia.tm.data.Company:com.fenmetia.tm.data.User:int:com.fenmetia.framework.servlet.FormSetting:java.util.List","company:user:projObjKey:fs:uploadedFiles","","java.util.Collection"),414);
		ajc$tjp_7 = fact.makeSJP("method-call",fact.makeMethodSig("1","createDailyReportModLogs","com.fenmetia.tm.server.DailyReportIFImpl","int:int:int:java.lang.CharSequence","companyKey:userKey:dailyReportKey:reason","","int"),766);
		ajc$tjp_8 = fact.makeSJP("method-execution",fact.makeMethodSig("1","makeDailyReportModLogs","com.fenmetia.tm.server.DailyReportIFImpl","int:com.fenmetia.tm.data.User:int:com.fenmetia.tm.data.DailyReport:com.fenmetia.tm.data.DailyReport:java.util.List:java.util.List:java.util.List:java.util.List","companyKey:user:projObjKey:oldDailyReport:newDailyReport:allHrSettingList:oldHrList:allEqSettingList:oldEqList","","void"),728);
		// This entry and the next describe two separate createDailyReportModLogs call sites with
		// adjacent locations. Each keeps its own field, so advice can tell the two calls apart.
		ajc$tjp_9 = fact.makeSJP("method-call",fact.makeMethodSig("1","createDailyReportModLogs","com.fenmetia.tm.server.DailyReportIFImpl","int:int:int:java.lang.CharSequence","companyKey:userKey:dailyReportKey:reason","","int"),876);
		ajc$tjp_10 = fact.makeSJP("method-call",fact.makeMethodSig("1","createDailyReportModLogs","com.fenmetia.tm.server.DailyReportIFImpl","int:int:int:java.lang.CharSequence","companyKey:userKey:dailyReportKey:reason","","int"),877);
		ajc$tjp_11 = fact.makeSJP("method-execution",fact.makeMethodSig("1","saveDailyReportSnapshot","com.fenmetia.tm.server.DailyReportIFImpl","com.fenmetia.tm.data.Company:com.fenmetia.tm.data.User:com.fenmetia.tm.data.DailyReport","company:user:dailyReport","","void"),827);
		// This is a call into batchUpdateDailyReport, which also has its own execution descriptor.
		// Both carry the "21" modifiers and must change together if the method's modifiers change.
		ajc$tjp_12 = fact.makeSJP("method-call",fact.makeMethodSig("21","batchUpdateDailyReport","com.fenmetia.tm.server.DailyReportIFImpl","com.fenmetia.tm.data.Company:com.fenmetia.tm.data.User:int:com.fenmetia.framework.servlet.FormSetting:java.util.List","company:user:projObjKey:fs:uploadedFiles","","java.util.Collection"),1177);
		ajc$tjp_13 = fact.makeSJP("method-call",fact.makeMethodSig("1","createDailyReportModLogs","com.fenmetia.tm.server.DailyReportIFImpl","int:int:int:java.lang.CharSequence","companyKey:userKey:dailyReportKey:reason","","int"),1194);
		ajc$tjp_14 = fact.makeSJP("method-execution",fact.makeMethodSig("1","updateDailyReportFrozenFlag","com.fenmetia.tm.server.DailyReportIFImpl","int:com.fenmetia.tm.data.User:com.fenmetia.tm.data.DailyReport:boolean","companyKey:user:dailyReport:isFrozen","","void"),1184);
		ajc$tjp_15 = fact.makeSJP("method-call",fact.makeMethodSig("1","cloneCompanyDailyReportDefaultSettings","com.fenmetia.tm.server.DailyReportIFImpl","int:int","companyKey:targetProjObjKey","","void"),1201);
		ajc$tjp_16 = fact.makeSJP("method-execution",fact.makeMethodSig("1","enableProjDailyReport","com.fenmetia.tm.server.DailyReportIFImpl","int:int","companyKey:projObjKey","","void"),1200);
		ajc$tjp_17 = fact.makeSJP("method-execution",fact.makeMethodSig("1","createCompanyDailyReportDefaultSettings","com.fenmetia.tm.server.DailyReportIFImpl","int","companyKey","","void"),1208);
		ajc$tjp_18 = fact.makeSJP("method-call",fact.makeMethodSig("1","cloneDailyReportSettings","com.fenmetia.tm.server.DailyReportIFImpl","int:int:int","companyKey:srcProjObjKey:targetProjObjKey","","void"),1219);
		// cloneCompanyDailyReportDefaultSettings has both a call descriptor and an execution
		// descriptor elsewhere in this list. They share one signature and differ only in kind and
		// location.
		ajc$tjp_19 = fact.makeSJP("method-execution",fact.makeMethodSig("1","cloneCompanyDailyReportDefaultSettings","com.fenmetia.tm.server.DailyReportIFImpl","int:int","companyKey:targetProjObjKey","","void"),1219);
		ajc$tjp_20 = fact.makeSJP("method-execution",fact.makeMethodSig("1","cloneDailyReportSettings","com.fenmetia.tm.server.DailyReportIFImpl","int:int:int","companyKey:srcProjObjKey:targetProjObjKey","","void"),1225);
		ajc$tjp_21 = fact.makeSJP("method-execution",fact.makeMethodSig("21","batchUpdateDailyReportContractor","com.fenmetia.tm.server.DailyReportIFImpl","com.fenmetia.tm.data.Company:int:com.fenmetia.framework.servlet.FormSetting","company:projObjKey:fs","","java.util.List"),1387);
		ajc$tjp_22 = fact.makeSJP("method-execution",fact.makeMethodSig("1","deleteDailyReportContractor","com.fenmetia.tm.server.DailyReportIFImpl","int:int:int","companyKey:projObjKey:orgObjKey","","void"),1443);
		ajc$tjp_23 = fact.makeSJP("method-execution",fact.makeMethodSig("1","joinDailyReportHumanResourceSettings","com.fenmetia.tm.server.DailyReportIFImpl","int:com.fenmetia.tm.data.User:int:com.fenmetia.framework.servlet.FormSetting","companyKey:user:projObjKey:fs","","void"),1501);
		ajc$tjp_24 = fact.makeSJP("method-call",fact.makeMethodSig("21","resequenceDailyReportHumanResourceSetting","com.fenmetia.tm.server.DailyReportIFImpl","int:int:com.fenmetia.framework.servlet.FormSetting","companyKey:projObjKey:fs","","void"),1598);
		ajc$tjp_25 = fact.makeSJP("method-execution",fact.makeMethodSig("1","batchUpdateDailyReportHumanResourceSetting","com.fenmetia.tm.server.DailyReportIFImpl","int:int:com.fenmetia.framework.servlet.FormSetting","companyKey:projObjKey:fs","","void"),1582);
		ajc$tjp_26 = fact.makeSJP("method-execution",fact.makeMethodSig("21","resequenceDailyReportHumanResourceSetting","com.fenmetia.tm.server.DailyReportIFImpl","int:int:com.fenmetia.framework.servlet.FormSetting","companyKey:projObjKey:fs","","void"),1605);
		ajc$tjp_27 = fact.makeSJP("method-call",fact.makeMethodSig("21","resequenceDailyReportHumanResourceSetting","com.fenmetia.tm.server.DailyReportIFImpl","int:int:com.fenmetia.framework.servlet.FormSetting","companyKey:projObjKey:fs","","void"),1669);
		ajc$tjp_28 = fact.makeSJP("method-execution",fact.makeMethodSig("1","batchDeleteDailyReportHumanResourceSetting","com.fenmetia.tm.server.DailyReportIFImpl","int:int:com.fenmetia.framework.servlet.FormSetting","companyKey:projObjKey:fs","","void"),1653);
		ajc$tjp_29 = fact.makeSJP("method-execution",fact.makeMethodSig("1","joinDailyReportEquipmentCategorySettings","com.fenmetia.tm.server.DailyReportIFImpl","int:int:com.fenmetia.framework.servlet.FormSetting","companyKey:projObjKey:fs","","void"),1724);
		ajc$tjp_30 = fact.makeSJP("method-call",fact.makeMethodSig("21","resequenceDailyReportEquipmentCategorySetting","com.fenmetia.tm.server.DailyReportIFImpl","int:int:com.fenmetia.framework.servlet.FormSetting","companyKey:projObjKey:fs","","void"),1811);
		ajc$tjp_31 = fact.makeSJP("method-execution",fact.makeMethodSig("1","batchUpdateDailyReportEquipmentCategorySetting","com.fenmetia.tm.server.DailyReportIFImpl","int:int:com.fenmetia.framework.servlet.FormSetting","companyKey:projObjKey:fs","","void"),1796);
		ajc$tjp_32 = fact.makeSJP("method-execution",fact.makeMethodSig("21","resequenceDailyReportEquipmentCategorySetting","com.fenmetia.tm.server.DailyReportIFImpl","int:int:com.fenmetia.framework.servlet.FormSetting","companyKey:projObjKey:fs","","void"),1818);
		ajc$tjp_33 = fact.makeSJP("method-call",fact.makeMethodSig("21","resequenceDailyReportEquipmentCategorySetting","com.fenmetia.tm.server.DailyReportIFImpl","int:int:com.fenmetia.framework.servlet.FormSetting","companyKey:projObjKey:fs","","void"),1879);
		ajc$tjp_34 = fact.makeSJP("method-execution",fact.makeMethodSig("1","batchDeleteDailyReportEquipmentCategorySetting","com.fenmetia.tm.server.DailyReportIFImpl","int:int:com.fenmetia.framework.servlet.FormSetting","companyKey:projObjKey:fs","","void"),1864);
		// Thrown types go in the sixth string, colon-separated like the parameters. Here they are
		// ValidationException and ServerException. A method that declares nothing has an empty
		// entry in this position.
		ajc$tjp_35 = fact.makeSJP("method-execution",fact.makeMethodSig("1","createDailyReportQuestionSetting","com.fenmetia.tm.server.DailyReportIFImpl","int:com.fenmetia.framework.common.CtuResourceBundle:int:com.fenmetia.framework.servlet.FormSetting","companyKey:rb:projObjKey:fs","com.fenmetia.framework.common.ValidationException:com.fenmetia.framework.common.ServerException","int"),1922);
		ajc$tjp_36 = fact.makeSJP("method-execution",fact.makeMethodSig("1","createDailyReportMaterialSetting","com.fenmetia.tm.server.DailyReportIFImpl","int:com.fenmetia.framework.common.CtuResourceBundle:int:com.fenmetia.framework.servlet.FormSetting","companyKey:rb:projObjKey:fs","com.fenmetia.framework.common.ValidationException:com.fenmetia.framework.common.ServerException","int"),1963);
		ajc$tjp_37 = fact.makeSJP("method-execution",fact.makeMethodSig("1","updateDailyReportMaterialSetting","com.fenmetia.tm.server.DailyReportIFImpl","int:com.fenmetia.framework.common.CtuResourceBundle:int:com.fenmetia.framework.servlet.FormSetting","companyKey:rb:projObjKey:fs","com.fenmetia.framework.common.ValidationException:com.fenmetia.framework.common.ServerException","int"),1981);
		ajc$tjp_38 = fact.makeSJP("method-execution",fact.makeMethodSig("1","getDailyReportMaterial","com.fenmetia.tm.server.DailyReportIFImpl","int:int:int","companyKey:rootObjKey:materialObjKey","","com.fenmetia.tm.data.DailyReportMaterial"),2019);
		ajc$tjp_39 = fact.makeSJP("method-execution",fact.makeMethodSig("1","getDailyReportMaterials","com.fenmetia.tm.server.DailyReportIFImpl","int:int","companyKey:rootObjKey","","java.util.List"),2025);
		ajc$tjp_40 = fact.makeSJP("method-execution",fact.makeMethodSig("1","getDailyReportMaterialQuantity","com.fenmetia.tm.server.DailyReportIFImpl","int:int","dailyReportKey:rootObjKey","","java.util.List"),2031);
		ajc$tjp_41 = fact.makeSJP("method-execution",fact.makeMethodSig("1","deleteDailyReportMaterialSetting","com.fenmetia.tm.server.DailyReportIFImpl","int:com.fenmetia.framework.common.CtuResourceBundle:int:com.fenmetia.framework.servlet.FormSetting","companyKey:rb:projObjKey:fs","com.fenmetia.framework.common.ValidationException:com.fenmetia.framework.common.ServerException","void"),2038);
		ajc$tjp_42 = fact.makeSJP("method-call",fact.makeMethodSig("21","resequenceDailyReportQuestionSetting","com.fenmetia.tm.server.DailyReportIFImpl","int:int:com.fenmetia.framework.servlet.FormSetting","companyKey:projObjKey:fs","","void"),2079);
		// The only declared exception here is ServerException, while the create and delete
		// material settings also list ValidationException. Each entry must match the throws clause
		// of its own method.
		ajc$tjp_43 = fact.makeSJP("method-execution",fact.makeMethodSig("21","updateDailyReportQuestionSetting","com.fenmetia.tm.server.DailyReportIFImpl","int:int:com.fenmetia.framework.servlet.FormSetting","companyKey:projObjKey:fs","com.fenmetia.framework.common.ServerException","void"),2064);
		ajc$tjp_44 = fact.makeSJP("method-execution",fact.makeMethodSig("21","resequenceDailyReportQuestionSetting","com.fenmetia.tm.server.DailyReportIFImpl","int:int:com.fenmetia.framework.servlet.FormSetting","companyKey:projObjKey:fs","","void"),2088);
		ajc$tjp_45 = fact.makeSJP("method-call",fact.makeMethodSig("21","resequenceDailyReportQuestionSetting","com.fenmetia.tm.server.DailyReportIFImpl","int:int:com.fenmetia.framework.servlet.FormSetting","companyKey:projObjKey:fs","","void"),2147);
		ajc$tjp_46 = fact.makeSJP("method-execution",fact.makeMethodSig("1","deleteDailyReportQuestionSetting","com.fenmetia.tm.server.DailyReportIFImpl","int:int:int","companyKey:projObjKey:questionRefNo","com.fenmetia.framework.common.ServerException","void"),2131);
		ajc$tjp_47 = fact.makeSJP("method-execution",fact.makeMethodSig("21","updateDailyReportAdditionalAttr","com.fenmetia.tm.server.DailyReportIFImpl","int:int:com.fenmetia.framework.servlet.FormSetting","companyKey:projObjKey:fs","","void"),2164);
		ajc$tjp_48 = fact.makeSJP("method-execution",fact.makeMethodSig("21","updateDailyReportAdditionalAttrTableTitle","com.fenmetia.tm.server.DailyReportIFImpl","int:int:com.fenmetia.framework.servlet.FormSetting","companyKey:projObjKey:fs","","void"),2182);
		ajc$tjp_49 = fact.makeSJP("method-execution",fact.makeMethodSig("21","updateDailyReportAdditionalAttrTableFooter","com.fenmetia.tm.server.DailyReportIFImpl","int:int:com.fenmetia.framework.servlet.FormSetting","companyKey:projObjKey:fs","","void"),2200);
		ajc$tjp_50 = fact.makeSJP("method-execution",fact.makeMethodSig("21","updateDailyReportAdditionalAttrTableSubtitle","com.fenmetia.tm.server.DailyReportIFImpl","int:int:com.fenmetia.framework.servlet.FormSetting","companyKey:projObjKey:fs","","void"),2218);
		ajc$tjp_51 = fact.makeSJP("method-execution",fact.makeMethodSig("21","updateDailyReportAdditionalAttrTableHoliday","com.fenmetia.tm.server.DailyReportIFImpl","int:int:com.fenmetia.framework.servlet.FormSetting","companyKey:projObjKey:fs","","void"),2235);
		// The nested parameter type is written in binary-name form with '$'
		// (DailyReportExcelParser$Parameters), the form Class.forName accepts. A dotted name would
		// not resolve to the nested class.
		ajc$tjp_52 = fact.makeSJP("method-execution",fact.makeMethodSig("21","updateDailyReportAdditionalAttrAutoFillField","com.fenmetia.tm.server.DailyReportIFImpl","int:int:com.fenmetia.tm.server.batchprocess.DailyReportExcelParser$Parameters","companyKey:projObjKey:params","","void"),2252);
		ajc$tjp_53 = fact.makeSJP("method-execution",fact.makeMethodSig("1","getDailyReportContractWorked","com.fenmetia.tm.server.DailyReportIFImpl","com.fenmetia.tm.data.DailyReport","report","","java.util.List"),2283);
		ajc$tjp_54 = fact.makeSJP("method-execution",fact.makeMethodSig("1","getDailyReportActualFinishedRate","com.fenmetia.tm.server.DailyReportIFImpl","int:int:int","companyKey:projObjKey:reportDate","","float"),2289);
		ajc$tjp_55 = fact.makeSJP("method-call",fact.makeMethodSig("1","createDailyReportModLogs","com.fenmetia.tm.server.DailyReportIFImpl","int:int:int:java.lang.CharSequence","companyKey:userKey:dailyReportKey:reason","","int"),2347);
		ajc$tjp_56 = fact.makeSJP("method-execution",fact.makeMethodSig("1","createDailyReportAttachment","com.fenmetia.tm.server.DailyReportIFImpl","int:com.fenmetia.tm.data.User:com.fenmetia.tm.server.file.UploadedFile:int","companyKey:user:uFile:parentObjKey","","void"),2338);
		ajc$tjp_57 = fact.makeSJP("method-execution",fact.makeMethodSig("1","createDailyReportModLogs","com.fenmetia.tm.server.DailyReportIFImpl","int:int:int:java.lang.CharSequence","companyKey:userKey:dailyReportKey:reason","","int"),2363);
		// The declaring type in this entry and the next is ContractBatchCreate, not this class.
		// They describe calls made from this file into another class, so renaming createTempData
		// or create there means updating these strings here.
		ajc$tjp_58 = fact.makeSJP("method-call",fact.makeMethodSig("1","createTempData","com.fenmetia.tm.server.batchprocess.ContractBatchCreate","int:int:com.fenmetia.tm.data.User:com.fenmetia.tm.data.DailyReportContractVersion","companyKey:projObjKey:user:version","","void"),2587);
		ajc$tjp_59 = fact.makeSJP("method-call",fact.makeMethodSig("1","create","com.fenmetia.tm.server.batchprocess.ContractBatchCreate","int:int:com.fenmetia.tm.data.User:com.fenmetia.tm.data.DailyReportContractVersion","companyKey:projObjKey:user:version","","void"),2610);
		// This is the longest signature: thirteen parameters with mixed types, ending in a
		// CtuDate. Column arguments are Strings while startNumber and endNumber are ints.
		// Reordering the real parameters without reordering both lists pairs names with the wrong
		// types.
		ajc$tjp_60 = fact.makeSJP("method-execution",fact.makeMethodSig("1","importDailyReportContractDataFromExcel","com.fenmetia.tm.server.DailyReportIFImpl","com.fenmetia.framework.common.CtuResourceBundle:com.fenmetia.tm.data.Company:com.fenmetia.tm.data.User:int:com.fenmetia.tm.server.file.UploadedFile:java.lang.String:java.lang.String:java.lang.String:java.lang.String:java.lang.String:int:int:com.fenmetia.framework.common.CtuDate","rb:company:user:projObjKey:file:numberCol:itemCol:unitCol:contractCol:priceCol:startNumber:endNumber:ctuDate","com.fenmetia.framework.common.ValidationException","void"),2518);
		ajc$tjp_61 = fact.makeSJP("method-execution",fact.makeMethodSig("1","updateDailyReportContractVersion","com.fenmetia.tm.server.DailyReportIFImpl","com.fenmetia.tm.data.DailyReportContractVersion:int","newVersion:userKey","com.fenmetia.framework.common.ValidationException","com.fenmetia.tm.data.DailyReportContractVersion"),2978);
		// tryMigrateDailyReportContractVersion takes no parameters and declares no exceptions, so
		// those positions hold nothing.
		ajc$tjp_62 = fact.makeSJP("method-execution",fact.makeMethodSig("1","tryMigrateDailyReportContractVersion","com.fenmetia.tm.server.DailyReportIFImpl","","","","void"),3084);
		ajc$tjp_63 = fact.makeSJP("method-execution",fact.makeMethodSig("1","getDailyReportContractWorkedForExport","com.fenmetia.tm.server.DailyReportIFImpl","com.fenmetia.tm.data.DailyReport","report","","java.util.List"),3131);

	}

	/**
	 * One field per descriptor. Each is static and assigned only in ajc$preClinit, so all
	 * instances share it. The numeric suffix matches the assignment order in ajc$preClinit, not
	 * the order of methods in the class.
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
	private static JoinPoint.StaticPart ajc$tjp_45;
	private static JoinPoint.StaticPart ajc$tjp_46;
	private static JoinPoint.StaticPart ajc$tjp_47;
	private static JoinPoint.StaticPart ajc$tjp_48;
	private static JoinPoint.StaticPart ajc$tjp_49;
	private static JoinPoint.StaticPart ajc$tjp_50;
	private static JoinPoint.StaticPart ajc$tjp_51;
	private static JoinPoint.StaticPart ajc$tjp_52;
	private static JoinPoint.StaticPart ajc$tjp_53;
	private static JoinPoint.StaticPart ajc$tjp_54;
	private static JoinPoint.StaticPart ajc$tjp_55;
	private static JoinPoint.StaticPart ajc$tjp_56;
	private static JoinPoint.StaticPart ajc$tjp_57;
	private static JoinPoint.StaticPart ajc$tjp_58;
	private static JoinPoint.StaticPart ajc$tjp_59;
	private static JoinPoint.StaticPart ajc$tjp_60;
	private static JoinPoint.StaticPart ajc$tjp_61;
	private static JoinPoint.StaticPart ajc$tjp_62;
	private static JoinPoint.StaticPart ajc$tjp_63;

}

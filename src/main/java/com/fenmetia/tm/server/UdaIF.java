/*
 * Declares, as an extension of IFServer, the operations callers use to read, add, update, reorder
 * and delete UdaDef, SdaDef, SdaSetDef, SdaSetBase, BiaDef and Mars definition records. It also
 * declares checks on Apache POI sheets and conversions of multi-layer selection data between
 * sheets and org.json objects. Most form-driven mutators take a Company and User plus a
 * FormSetting and can reject input with ValidationException, while ServerException is declared
 * separately where other failures can surface. The spreadsheet checks each receive a caller-owned
 * ValidationException and return void, so several can run over one sheet and share that object.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.HttpLanguage;
import com.fenmetia.tm.data.BiaDef;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.MarsBiaDef;
import com.fenmetia.tm.data.MarsUdaDef;
import com.fenmetia.tm.data.MarsUdaTag;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.SdaDef;
import com.fenmetia.tm.data.SdaSetBase;
import com.fenmetia.tm.data.SdaSetDef;
import com.fenmetia.tm.data.TagFile;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.UdaDef;
import com.fenmetia.tm.data.UdaEnabled;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkSheet;
import com.fenmetia.tm.server.file.UploadedFile;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.json.JSONObject;

public interface UdaIF extends IFServer {
  /**
   * Declares no checked exception, so a lookup that finds nothing must be signalled through the
   * return value or an unchecked exception.
   */
  public abstract UdaDef getUdaDef(int udaDefNo, int compId, int udaType);

  public abstract List<UdaDef> getUdaDefs(Company company, int udaType);

  public abstract List<SdaDef> getSdaDefs(Company company, int sdaType);

  /**
   * The Sda and Uda set queries are parallel: each takes the Company, a type int and a set number,
   * and returns a list of the matching definition class.
   */
  public abstract List<SdaDef> getSdaDefsBySdaSet(Company company, int sdaType,
      int sdaSetDefNo);

  public abstract List<UdaDef> getUdaDefsByUdaSet(Company company, int udaType,
      int udaSetDefNo);

  /**
   * Unlike the neighbouring lookups, takes no Company; the set number and type alone select the
   * BiaDef list.
   */
  public abstract List<BiaDef> getBiaDefs(int biaSetDefNo, int biaType);

  /**
   * Adds a displayOrder int to the set-and-type query; getUdaDefsByUdaSetNUdaType mirrors it for
   * UdaDef with the same argument order.
   */
  public abstract List<SdaDef> getSdaDefsBySdaSetNSdaType(Company company,
      int sdaType, int sdaSetDefNo, int displayOrder);

  public abstract List<UdaDef> getUdaDefsByUdaSetNUdaType(Company company,
      int udaType, int udaSetDefNo, int displayOrder);

  /**
   * Works from set numbers and a screen type alone, with no Company or User, and declares only
   * ServerException, so no ValidationException reaches the caller.
   */
  public abstract void reorderProjAttributeSeqNo(int sdaSetNo, int screenType,
      int udaSetNo) throws ServerException;

  public abstract void reorderWorkSheetAttributeSeqNo(int udaSetNo,
      int workSheetScreenType, int devTagNo) throws ServerException;

  public abstract MarsUdaDef loadMarsUdaDef(Company company, int udasetNo,
      int udaNo);

  /**
   * The issue-side mutators read their input from a raw FormSetting and can fail either with
   * ValidationException for rejected input or with ServerException.
   */
  public abstract void updateBiaDefForIssue(Company company,
      User user, FormSetting formSetting)
      throws ValidationException, ServerException;

  public abstract void updateUdaDefForIssue(Company company,
      User user, FormSetting formSetting)
      throws ValidationException, ServerException;

  /**
   * Returns an int to the caller, whereas the matching updateUdaDefForIssue returns void.
   */
  public abstract int addUdaDefForIssue(Company company, User user,
      FormSetting formSetting)
      throws ValidationException, ServerException;

  public abstract int addUdaDefForMaterial(Company company,
      User user, FormSetting formSetting)
      throws ServerException, ValidationException;

  public abstract void updateUdaDefForMaterial(Company company,
      User user, FormSetting formSetting)
      throws ServerException, ValidationException;

  /**
   * Takes a wildcard-typed FormSetting<?> where most methods here use the raw FormSetting type,
   * and declares only ValidationException.
   */
  public abstract void updateMaterialUdaIsInSummaryFlag(
      FormSetting<?> formSetting, int udaNo) throws ValidationException;

  public abstract void deleteMaterialUdaDef(Company company, int udaNo);

  /**
   * Takes a bare company number rather than a Company object.
   */
  public abstract List<UdaDef> getMaterialUdaDefs(int companyNo);

  /**
   * addUdaDef and addWorkSheetUdaDef take the same arguments except that a WorkSheet replaces the
   * Project; both return an int.
   */
  public abstract int addUdaDef(Company company, User user,
      Project project, FormSetting formSetting)
      throws ValidationException, ServerException;

  public abstract int addWorkSheetUdaDef(Company company, User user,
      WorkSheet workSheet, FormSetting formSetting)
      throws ValidationException, ServerException;

  /**
   * Each spreadsheet check returns void and takes the caller's ValidationException, so its
   * findings can reach the caller only through that object or through side effects. Every check
   * takes numberOfLayers, and this one alone also takes startRow.
   */
  public abstract void checkExcelFormatAndDescription(Sheet sheet,
      CtuResourceBundle bundle,
      ValidationException validationException, int numberOfLayers,
      int startRow);

  /**
   * Receives the whole Workbook, while the other checks each receive a single Sheet.
   */
  public abstract void checkMultiLayerSelection(Workbook workbook,
      CtuResourceBundle bundle,
      ValidationException validationException, int numberOfLayers);

  public abstract void checkSameSelectionNameUnderParentNode(
      Sheet sheet, CtuResourceBundle bundle,
      ValidationException validationException, int numberOfLayers);

  public abstract void checkObjKeyWithNoSelection(Sheet sheet,
      CtuResourceBundle bundle,
      ValidationException validationException, int numberOfLayers);

  public abstract void checkSelectionWithoutLayer(Sheet sheet,
      CtuResourceBundle bundle,
      ValidationException validationException, int numberOfLayers);

  public abstract void checkEmptyRowBetweenData(Sheet sheet,
      CtuResourceBundle bundle,
      ValidationException validationException, int numberOfLayers);

  public abstract void checkNoParentNodeMatch(Sheet sheet,
      CtuResourceBundle bundle,
      ValidationException validationException, int numberOfLayers);

  /**
   * The checks from here to checkDuplicateArchivedSelection also take company (an int here, not a
   * Company), udaNo and a JSONObject alongside the Sheet.
   */
  public abstract void checkIfNewSelectionContainsObjKeyOrErrorFormatOfKeyValue(
      int company, int udaNo, JSONObject json, Sheet sheet,
      CtuResourceBundle bundle,
      ValidationException validationException, int numberOfLayers);

  public abstract void checkCorrectParentNode(int company, int udaNo,
      JSONObject json, Sheet sheet,
      CtuResourceBundle bundle,
      ValidationException validationException, int numberOfLayers);

  public abstract void checkIllegalLayers(int company, int udaNo,
      JSONObject json, Sheet sheet,
      CtuResourceBundle bundle,
      ValidationException validationException, int numberOfLayers);

  public abstract void checkMissingObjKey(int company, int udaNo,
      JSONObject json, Sheet sheet,
      CtuResourceBundle bundle,
      ValidationException validationException, int numberOfLayers);

  public abstract void checkDuplicateArchivedSelection(int company,
      int udaNo, JSONObject json, Sheet sheet,
      CtuResourceBundle bundle,
      ValidationException validationException, int numberOfLayers);

  /**
   * Takes no Company or bundle and declares no checked exception; any finding can reach the caller
   * only through validationException or side effects.
   */
  public abstract void validateBiaSetting(FormSetting formSetting,
      ValidationException validationException);

  /**
   * Declares ServerException as well, so that failure is kept apart from problems recorded in the
   * passed validationException.
   */
  public abstract void validateUdaSetting(Company company,
      int udaType, FormSetting formSetting,
      ValidationException validationException,
      CtuResourceBundle bundle, int udaSetNo, int udaNo)
      throws ServerException;

  /**
   * Receives the existing UdaDef together with the raw form, and the worksheet variant takes the
   * same pair with a WorkSheet in place of the Project.
   */
  public abstract void updateUdaDef(Company company, User user,
      Project project, UdaDef udaDef, FormSetting formSetting)
      throws ValidationException, ServerException;

  public abstract void updateWorkSheetUdaDef(Company company,
      User user, WorkSheet workSheet, UdaDef udaDef,
      FormSetting formSetting)
      throws ValidationException, ServerException;

  /**
   * The reorder methods apply an order taken from a FormSetting for one screenType; the
   * reStoreDefault variants take no FormSetting.
   */
  public abstract void reorderProjAttributes(Company company,
      Project project, int screenType, FormSetting formSetting)
      throws ServerException;

  public abstract void reorderWorkSheetAttributes(Company company,
      WorkSheet workSheet, int screenType, FormSetting formSetting)
      throws ServerException;

  public abstract void reStoreDefaultSortProjAttributes(Company company,
      Project project, int screenType) throws ServerException;

  public abstract void reStoreDefaultSortWorkSheetAttributes(
      Company company, WorkSheet workSheet, int screenType)
      throws ServerException;

  /**
   * Builds an Integer-to-Integer map for one Bia set number and declares no checked exception.
   */
  public abstract Map<Integer, Integer> getRefNoM2DefaultBiaSeqNoMap(
      int biaSetNo);

  /**
   * Returns SdaDef values keyed by Integer for one set number, type and display value.
   */
  public abstract Map<Integer, SdaDef> getSdaRefNoM2SdaDefFromSdaSeqNoTable(
      int sdaSetNo, int sdaType, int display);

  public abstract void deleteUdaDef(Company company, User user,
      Project project, int udaType, int udaNo)
      throws ServerException, ValidationException;

  public abstract void deleteWorkSheetUdaDef(Company company,
      User user, WorkSheet workSheet, int udaType, int udaNo)
      throws ServerException, ValidationException;

  public abstract void deleteSdaDef(Company company, User user,
      Project project, int sdaSetNo, int sdaType, int sdaNo)
      throws ServerException;

  /**
   * Overloaded: one form starts from a UdaDef and the other from an aggregateFrom string; both
   * take an index int and return a list of strings.
   */
  public abstract List<String> getAggregatedUdaNoOrAggregatedTypeList(
      UdaDef udaDef, int index);

  public abstract List<String> getAggregatedUdaNoOrAggregatedTypeList(
      String aggregateFrom, int index);

  /**
   * getSdaSetDef has one overload taking a Company and one taking a company number; getSdaSetBases
   * has one taking a User and one taking an HttpLanguage.
   */
  public abstract List<SdaSetDef> getSdaSetDefs(int companyNo, User user);

  public abstract SdaSetDef getSdaSetDef(Company company, int sdaSetNo,
      User user);

  public abstract SdaSetDef getSdaSetDef(int companyNo, int sdaSetNo,
      User user);

  public abstract List<SdaSetBase> getSdaSetBases(int companyNo, int sdaSetNo,
      User user);

  public abstract List<SdaSetBase> getSdaSetBases(int companyNo, int sdaSetNo,
      HttpLanguage language);

  public abstract SdaSetBase getSdaSetBase(int companyNo, int sdaSetNo,
      int sdaNo);

  /**
   * The three form-driven SdaSetDef mutators each declare only ValidationException, and only the
   * add returns an int.
   */
  public abstract int addSdaSetDef(Company company, User user,
      FormSetting formSetting) throws ValidationException;

  public abstract void updateSdaSetDef(Company company, User user,
      FormSetting formSetting) throws ValidationException;

  public abstract void deleteSdaSetDef(Company company, User user,
      FormSetting formSetting) throws ValidationException;

  /**
   * Takes the company and set numbers directly, with no FormSetting, and declares no checked
   * exception.
   */
  public abstract void deleteSdaSetDef(int companyNo, User user,
      int sdaSetNo);

  public abstract void deleteSdaSetBase(int companyNo, User user,
      int sdaSetNo, int sdaNo);

  public abstract void updateSdaSetBase(Company company, User user,
      SdaSetBase sdaSetBase, FormSetting formSetting)
      throws ValidationException;

  public abstract void updateSdaDef(Company company, User user,
      int sdaSetNo, SdaDef sdaDef, FormSetting formSetting)
      throws ValidationException, ServerException;

  public abstract void addSdaSetBase(Company company, User user,
      FormSetting formSetting)
      throws ValidationException, ServerException;

  public abstract boolean hasTasksInUdaSet(int companyNo, int udaSetNo);

  /**
   * Both directions of the set link are declared here; setSdaSetToUdaSet receives its set numbers
   * as a raw List, so element types are not checked at compile time.
   */
  public abstract void unsetSdaSetFromUdaSet(Company company,
      User user, Project project, int udaSetNo, int sdaSetNo)
      throws ServerException, ValidationException;

  public abstract void doUpdateProjBase(Company company, User user,
      Project project, int udaSetNo, int sdaSetNo);

  public abstract void setSdaSetToUdaSet(Company company, User user,
      Project project, FormSetting formSetting, List sdaSetNos)
      throws ValidationException, ServerException;

  public abstract void enableSda(Company company, Project project,
      FormSetting formSetting)
      throws ValidationException, ServerException;

  public abstract List<String> makeTokensForUdaIF(String value);

  /**
   * Deprecated, as are the topic aggregation computations below, so new callers should avoid
   * building on it.
   */
  @Deprecated
  public abstract void refreshAllAggregatedUda(Company company,
      User user, int projNo, int udaNo, boolean refreshAll)
      throws ValidationException, ServerException;

  /**
   * Deprecated; takes both a Company and a separate companyNo int, and receives every aggregation
   * setting as an individual argument.
   */
  @Deprecated
  public abstract void computeAggregatedUdas(FormSetting formSetting,
      Company company, int companyNo, int udaNo, int UdaName,
      String aggregateOn, String aggregateFrom, int aggregateFromType,
      int parentUdaNo, String updateUdaValueFlag, int defMaxLength,
      Object parentText, String aggregation, int aggregationType)
      throws ServerException;

  public abstract boolean isUdaReverseSort(int udaSeqNo);

  public abstract void addSdaDef(Company company, User user,
      FormSetting formSetting)
      throws ValidationException, ServerException;

  /**
   * Returns an int for a company number and Sda set number and declares no checked exception.
   */
  public abstract int convertSdaSetToUdaSet(int companyNo, int sdaSetNo);

  public abstract SdaDef getSdaDef(Company company, int sdaNo, int sdaType,
      int parentSdaVersion);

  /**
   * getProjectBIAs is overloaded: the form taking only a Company and User declares
   * ServerException, while the form that also takes a Project declares none.
   */
  public abstract List<HashMap<String, Object>> getProjectBIAs(Company company,
      User user)
      throws ServerException;

  /**
   * Returns a raw List, unlike the project and worksheet variants, which return typed lists of
   * HashMap.
   */
  public abstract List getDocBIAs(ProjectBase projectBase, User user);

  public abstract List<HashMap<String, Object>> getProjectBIAs(Company company,
      Project project, User user);

  public abstract List<HashMap<String, Object>> getWorkSheetBIAs(
      Company company, WorkSheet workSheet, User user);

  public abstract void updateProjectInvisibleBIAs(Company company,
      User user, Project project, FormSetting formSetting)
      throws ServerException;

  public abstract void updateWorkSheetInvisibleBIAs(Company company,
      User user, WorkSheet workSheet, FormSetting formSetting)
      throws ServerException;

  /**
   * enableProjBias, enableWorkSheetBias and enableDocBias each take a list of names to enable and
   * declare ServerException.
   */
  public abstract void enableProjBias(Company company, Project project,
      List<String> enableBiaNames) throws ServerException;

  public abstract void enableWorkSheetBias(Company company,
      WorkSheet workSheet, List<String> enableBiaNames)
      throws ServerException;

  /**
   * Deprecated; takes raw HashMap and LinkedHashMap arguments together with a SQL string and a
   * sqlType int.
   */
  @Deprecated
  public abstract void computeUdaValueByTopicUdaAggregate(Company company,
      Object key, HashMap name, LinkedHashMap barcode, String SqlString,
      int sqlType, TopicBase parameterObject)
      throws ServerException;

  @Deprecated
  public abstract void computeTopicUdaAggregateUdaValueByProject(
      Company company, ProjectBase aggregatByValue, TopicBase topicBase,
      int aggregateOn, int aggregateOnType,
      LinkedHashMap<String, String> aggregateFrom, String aggregateFromType,
      String parentUdaNo, UdaDef defMaxLength)
      throws ServerException;

  /**
   * Deprecated; the final topicNoOrBarCodeSet is a raw Set, so its element type is unchecked at
   * compile time.
   */
  @Deprecated
  public abstract void computeTopicUdaAggregateUdaValueBatch(
      ProjectBase projectBase, Company company, UdaDef udaDef,
      List<TopicBase> aggregateOn, LinkedHashMap<String, String> aggregateFrom,
      int udaNo, int parentUdaNo, int aggregateFromType, int topicNoTo,
      String topicNoFrom, Set topicNoOrBarCodeSet)
      throws ServerException;

  /**
   * Takes a snooze flag that createWorkSheetDefaultBia lacks; neither method declares a checked
   * exception.
   */
  public abstract void createDefaultBia(int biaSetNo, int pubNo,
      boolean snooze);

  public abstract void createWorkSheetDefaultBia(int biaSetNo,
      int workSheetNo);

  public abstract String getDefaultInvisibleProjBIA();

  /**
   * updateTopicBIAs and updateTaskBIAs declare no checked exception, while updateMasterDataBIAs,
   * which takes a WorkSheet, declares ValidationException.
   */
  public abstract void updateTopicBIAs(Company company, User user,
      Project project, FormSetting formSetting);

  public abstract void updateTaskBIAs(Company company, User user,
      Project project, FormSetting formSetting);

  public abstract void updateMasterDataBIAs(Company company, User user,
      WorkSheet workSheet, FormSetting formSetting)
      throws ValidationException;

  public abstract void enableDocBias(Company company, Project project,
      List<String> enableBiaNames) throws ServerException;

  /**
   * Takes the target set number first, followed by lastBiaSetNo and lastPubNo.
   */
  public abstract void cloneProjBia(int biaSetNo, int lastBiaSetNo, int lastPubNo);

  public abstract void createDefaultBIADefsByBiaSet(int biaSetNo,
      int sdaSetNo, int udaSetNo);

  public abstract void deleteIssueUdaDef(Company company, int udaSetNo,
      int udaNo) throws ServerException;

  public abstract List<UdaDef> getMarsIssueUdaDefs(Company company);

  /**
   * Overload of getMarsIssueUdaDefs that adds an option int.
   */
  public abstract List<UdaDef> getMarsIssueUdaDefs(Company company, int option);

  /**
   * Receives the UploadedFile together with tagNo and tagFileNo; deleteTagFile, by contrast, takes
   * only two numbers.
   */
  public abstract void addTagFile(int tagFileList, User user,
      UploadedFile uploadFile, int tagNo, int tagFileNo);

  public abstract void deleteTagFile(int parentTngNo, int commentTngNo);

  public abstract List<MarsUdaTag> getMarsUdaTags(Company company, int udaNo);

  public abstract List<TagFile> getMarsTagFiles(int udaNo, int tagNo);

  public abstract TagFile getMarsTagFile(int tagNo);

  public abstract MarsUdaTag getMarsUdaTag(int udaNo, int relationNo);

  public abstract void updateMarsUdaTagName(int udaNo, int udaId,
      String availableTags);

  public abstract List<MarsUdaDef> getAllMarsUdaDefs(Company company);

  /**
   * Narrows the company-wide getAllMarsUdaDefs by udasetNo.
   */
  public abstract List<MarsUdaDef> getAllMarsUdaDefs(Company company, int udasetNo);

  /**
   * Declared without modifiers but still public and abstract as an interface method; it is the
   * only Mars-named method here that declares ServerException.
   */
  List<MarsBiaDef> getAllMarsBiaDefs(Company company)
      throws ServerException;

  /**
   * Receives an HttpLanguage under the name request, plus uda, set and user numbers.
   */
  public abstract void addSdaDefsBySdaDefBaseSet(HttpLanguage request,
      int udaNo, int udaType, int udaSetNo, int sdaSetNo, int userNo);

  public abstract String makeMultipleSelectionString(String newValue);

  /**
   * Returns a String array; the caller supplies the UdaDef list, the shared ValidationException
   * and the isNew flag, and ServerException is declared for failures outside validation.
   */
  public abstract String[] processUdaInputValues(UdaEnabled udaEnabled,
      int udaSetNo, int udaType, List<UdaDef> udaDefs,
      FormSetting formSetting, ValidationException validationException,
      boolean isNew) throws ServerException;

  /**
   * The name loaders share the udaNo, udaType, udaIndex argument order; loadEnabledColumnsType
   * adds an option number and a boolean named type.
   */
  public abstract String loadUdaDefNameOfUniqueConstraint(int udaNo,
      int udaType, int udaIndex);

  public abstract int loadEnabledColumnsType(int udaNo, int udaIndex,
      int udaOptionNo, boolean type);

  public abstract String loadUdaDefName(int udaNo, int udaType, int udaIndex);

  public abstract String loadSdaDefName(int udaNo, int udaType, int udaIndex);

  /**
   * Also declared without modifiers and therefore implicitly public abstract.
   */
  List<BiaDef> loadDefaultBiaDefsByBiaSetForWorkSheet(int biaSetNo);

  public abstract JSONObject getDefaultMultiSelectionUDARoot();

  /**
   * Reads a Sheet into a JSONObject, while convertMultiLayerSelectionJSONToExcel builds a Workbook
   * from a JSONObject and can throw IOException.
   */
  public abstract JSONObject parseExcelToMultiSelectionUDAJSON(
      Sheet sheet, int rootNumberOfLayers);

  public abstract Workbook convertMultiLayerSelectionJSONToExcel(
      User user, JSONObject json) throws IOException;

  public abstract JSONObject getMultiLayerSelectionFromMarsUdaDef(
      MarsUdaDef marsUdaDef);

  /**
   * Takes both a UI root and an Excel root JSONObject for one udaNo and udaType and returns a
   * JSONObject.
   */
  public abstract JSONObject updateUIRootFromExcelRoot(int udaNo, int udaType,
      JSONObject uiRoot, JSONObject excelRoot);

  /**
   * udaNo is a boxed Integer here, so null is a legal argument at compile time, unlike the
   * primitive ints used elsewhere.
   */
  public abstract void doCalculationByProject(Company company,
      User user, int projNo, Integer udaNo);

  public abstract void doCalculationByTask(Company company, User user,
      Project project, TaskBase taskBase);

  public abstract void doCalculationByIssueType(Company company, int projNo,
      int type);

  /**
   * Takes no arguments, returns nothing and declares no checked exception.
   */
  public abstract void tryUpdateMarsUdaDef();

}

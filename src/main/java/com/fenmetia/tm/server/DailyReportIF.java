/*
 * Declares the service contract for daily reports and the per-company and per-project settings
 * around them, as an interface extending IFServer with no method bodies. Its operations cover
 * reports, contractors, human resource and equipment category settings, questions, materials,
 * additional attributes, attachments, modification logs and contract versions, and most of them
 * are addressed by int organisation, project and record keys. Many take a FormSetting as input and
 * declare ValidationException or ServerException, both of which callers must catch or rethrow.
 * Three methods carry Spring's @Transactional.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.DailyReport;
import com.fenmetia.tm.data.DailyReportAdditionalAttr;
import com.fenmetia.tm.data.DailyReportAttachment;
import com.fenmetia.tm.data.DailyReportContract;
import com.fenmetia.tm.data.DailyReportContractBase;
import com.fenmetia.tm.data.DailyReportContractModLog;
import com.fenmetia.tm.data.DailyReportContractVersion;
import com.fenmetia.tm.data.DailyReportContractWorked;
import com.fenmetia.tm.data.DailyReportContractor;
import com.fenmetia.tm.data.DailyReportEquipmentCategory;
import com.fenmetia.tm.data.DailyReportEquipmentCategorySetting;
import com.fenmetia.tm.data.DailyReportHumanResource;
import com.fenmetia.tm.data.DailyReportHumanResourceSetting;
import com.fenmetia.tm.data.DailyReportMaterial;
import com.fenmetia.tm.data.DailyReportMaterialQuantity;
import com.fenmetia.tm.data.DailyReportModLog;
import com.fenmetia.tm.data.DailyReportQuestionSetting;
import com.fenmetia.tm.data.DailyReportSpecificItem;
import com.fenmetia.tm.data.ProjTeam;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.batchprocess.DailyReportExcelParser;
import com.fenmetia.tm.server.file.UploadedFile;

import java.io.File;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import org.springframework.transaction.annotation.Transactional;

/**
 * Every method here is implicitly public and abstract, including those written without the public
 * modifier, so implementations must declare them public.
 */
public interface DailyReportIF extends IFServer {

	/**
	 * Returns an Optional, so callers should test for an empty result instead of dereferencing
	 * directly; the three int keys are positional and easily swapped.
	 */
	public Optional<DailyReport> getDailyReport(int orgKey, int projKey, int reportKey);

	/**
	 * Takes the report date as an int, while other methods such as validateBatchDailyReport and
	 * updateDailyReportByExcel take a CtuDate, so callers must use the form each signature asks
	 * for.
	 */
	public Optional<DailyReport> getMainVersionDailyReport(int orgKey, int requestUserOrgKey, int projKey, int reportDate);

	/**
	 * The uuid is a String here, whereas getDailyReportMaterial, getDailyReportSpecificItem and
	 * getDailyReportAttachment take an int uuid.
	 */
	public List<DailyReport> findDailyReports(int reportMode, int projKey, String uuid);

	public List<DailyReport> getDailyReportsByParentKey(int orgKey, int projKey, int parentKey);

	/**
	 * The argument order is requestUserOrgKey then orgKey, the reverse of
	 * getMainVersionDailyReport; because both are ints, the compiler cannot catch a swap.
	 */
	public List<DailyReport> getUncompletedMainVersionDailyReportsByOrgKey(int requestUserOrgKey, int orgKey, int projKey);
	
	/**
	 * Returns nothing, so any output reaches the caller only through the passed FormSetting or
	 * through side effects; failures surface as ServerException.
	 */
	public void putDefaultScheduleDataIntoFormSetting(Company company, Project project, FormSetting formSetting, String scheduleVersionUUID, int orgKey) throws ServerException;

	public boolean isSpecifiedExternalPersonnelProhibited(User user, ProjTeam team);

	/**
	 * Declares both checked exceptions, while batchUpdateDailyReport, which takes the same
	 * Company, User and FormSetting, declares none.
	 */
	public void validateBatchDailyReport(Company company, int requestUserOrgKey, User user, FormSetting formSetting, CtuDate reportDate) throws ValidationException, ServerException;

	/**
	 * Takes uploaded files alongside the form and returns a Collection of Integer values rather
	 * than a List, so callers should not rely on index order.
	 */
	public Collection<Integer> batchUpdateDailyReport(Company company, User user, int orgKey, FormSetting formSetting, List<UploadedFile> files);

	public List<DailyReport> queryDailyReport(Company company, User user, int requestUserOrgKey, FormSetting formSetting, int reportDateUI, CtuResourceBundle bundle) throws ValidationException, ServerException;

	public void saveDailyReportSnapshot(Company company, User user, DailyReport dailyReport);
	
	/**
	 * Returns an Apache POI Workbook named by its full package instead of through an import; the
	 * boolean zhTW is passed through unchanged.
	 */
	public org.apache.poi.ss.usermodel.Workbook generateDailyReportSampleExcel(int orgKey, User user, int userOrgKey, boolean zhTW);

	/**
	 * Reads from a java.io.File rather than an UploadedFile, unlike batchUpdateDailyReport.
	 */
	public void updateDailyReportByExcel(Company company, User user, int orgKey, File excel, CtuDate submittedDate) throws ValidationException, ServerException;

	/**
	 * The target state is passed as the boolean isFrozen, so one method serves both setting and
	 * clearing the flag.
	 */
	public void updateDailyReportFrozenFlag(int orgKey, User user, DailyReport d, boolean isFrozen);

	public void enableProjDailyReport(int orgKey, int projKey);

	public void createCompanyDailyReportDefaultSettings(int orgKey);

	/**
	 * The source key comes first and the target second, as in cloneDailyReportSettings below;
	 * reversing them swaps the direction of the copy.
	 */
	public void cloneCompanyDailyReportDefaultSettings(int sourceCompOrgKey, int targetCompOrgKey);

	public void cloneDailyReportSettings(int orgKey, int sourceProjKey, int targetProjKey);

	public List<DailyReportContractor> findDailyReportContractors(int orgKey, int projKey, String role);

	/**
	 * Takes the same arguments as findDailyReportContractors, so the count and the list stay
	 * comparable only if both receive identical filters.
	 */
	public int countDailyReportContractors(int orgKey, int projKey, String role);

	/**
	 * Takes a Company instead of an int org key, and the validOnly flag selects whether filtering
	 * is applied.
	 */
	public List<DailyReportContractor> getAllDailyReportContractors(Company company, int projKey, boolean validOnly);

	public Optional<DailyReportContractor> getDailyReportContractor(Company company, int orgKey, int projKey, boolean validOnly);

	public boolean isDailyReportContractorFormNoExisted(int orgKey, int projKey, String formNo, int key);

	public boolean isDailyReportContractorOrgObjKeyValid(Company company, int projKey, int orgObjKey);
	
	/**
	 * Declares only ValidationException, while batchUpdateDailyReportContractor, which takes the
	 * same FormSetting, declares no checked exception.
	 */
	public void validateBatchDailyReportContractor(int projKey, int requestOrgKey, CtuResourceBundle bundle, FormSetting formSetting) throws ValidationException;

	public Collection<Integer> batchUpdateDailyReportContractor(Company company, int requestOrgKey, FormSetting formSetting);

	public void deleteDailyReportContractor(int orgKey, int requestOrgKey, int key);

	/**
	 * Overloaded by getDailyReportHumanResources(List<Integer>) further down; the two are chosen
	 * by argument type, an int with a boolean versus a list of report keys.
	 */
	public List<DailyReportHumanResource> getDailyReportHumanResources(int orgKey, boolean defaultAttendFilter);

	public List<DailyReportHumanResourceSetting> findDailyReportHumanResourceSettings(int orgKey, int userOrgKey, String role);

	public int countDailyReportHumanResourceSettings(int orgKey, int userOrgKey, String role);

	public List<DailyReportHumanResourceSetting> getAllDailyReportHumanResourceSettings(int orgKey, int userOrgKey);

	public void joinDailyReportHumanResourceSettings(int orgKey, User user, int userOrgKey, FormSetting formSetting);

	public void validateBatchDailyReportHumanResourceSetting(int orgKey, int userOrgKey, CtuResourceBundle bundle, FormSetting formSetting) throws ValidationException;

	/**
	 * Besides the code, this takes both uuid and parentpUuid as ints, unlike the equipment
	 * category variant, which has no parent argument.
	 */
	public boolean isDailyReportHumanResourceSettingCodeExisted(int orgKey, int userOrgKey, String code, int uuid, int parentpUuid);

	public void batchUpdateDailyReportHumanResourceSetting(int orgKey, int userOrgKey, FormSetting formSetting);

	public void resequenceDailyReportHumanResourceSetting(int orgKey, int userOrgKey, FormSetting formSetting);

	public void batchDeleteDailyReportHumanResourceSetting(int orgKey, int userOrgKey, FormSetting formSetting);

	/**
	 * Overloaded by the List<Integer> version further down, in the same way as
	 * getDailyReportHumanResources.
	 */
	public List<DailyReportEquipmentCategory> getDailyReportEquipmentCategories(int orgKey, boolean defaultAttendFilter);

	public List<DailyReportEquipmentCategorySetting> findDailyReportEquipmentCategorySettings(int orgKey, int userOrgKey, String role);

	public int countDailyReportEquipmentCategorySettings(int orgKey, int userOrgKey, String role);

	public void joinDailyReportEquipmentCategorySettings(int orgKey, int userOrgKey, FormSetting formSetting);

	public List<DailyReportEquipmentCategorySetting> getAllDailyReportEquipmentCategorySettings(int orgKey, int userOrgKey);

	public void validateBatchDailyReportEquipmentCategorySetting(int orgKey, int userOrgKey, CtuResourceBundle bundle, FormSetting formSetting) throws ValidationException;

	public boolean isDailyReportEquipmentCategorySettingCodeExisted(int orgKey, int userOrgKey, String code, int uuid);

	public void batchUpdateDailyReportEquipmentCategorySetting(int orgKey, int userOrgKey, FormSetting formSetting);

	public void resequenceDailyReportEquipmentCategorySetting(int orgKey, int userOrgKey, FormSetting formSetting);

	public void batchDeleteDailyReportEquipmentCategorySetting(int orgKey, int userOrgKey, FormSetting formSetting);

	public List<DailyReportQuestionSetting> findDailyReportQuestionSettings(int orgKey, int userOrgKey, String role);

	public int countDailyReportQuestionSettings(int orgKey, int userOrgKey, String role);

	public Optional<DailyReportQuestionSetting> getDailyReportQuestionSetting(int orgKey, int userOrgKey, int questionNumber);

	public List<DailyReportQuestionSetting> getAllDailyReportQuestionSettings(int orgKey, int userOrgKey, boolean validOnly);

	/**
	 * Returns an int and declares both checked exceptions, as do the material create and update
	 * methods that follow.
	 */
	public int createDailyReportQuestionSetting(int orgKey, CtuResourceBundle bundle, int userOrgKey, FormSetting formSetting) throws ValidationException, ServerException;

	public int generateDailyReportQuestionRefNo(int orgKey, int userOrgKey, CtuResourceBundle bundle) throws ServerException, ValidationException;

	public int createDailyReportMaterialSetting(int orgKey, CtuResourceBundle bundle, int userOrgKey, FormSetting formSetting) throws ValidationException, ServerException;

	public int updateDailyReportMaterialSetting(int orgKey, CtuResourceBundle bundle, int userOrgKey, FormSetting formSetting) throws ValidationException, ServerException;

	public void deleteDailyReportMaterialSetting(int orgKey, CtuResourceBundle bundle, int userOrgKey, FormSetting formSetting) throws ValidationException, ServerException;

	public DailyReportMaterial getDailyReportMaterial(int orgKey, int userOrgKey, int uuid);

	public List<DailyReportMaterial> getDailyReportMaterials(int orgKey, int userOrgKey);

	public List<DailyReportMaterialQuantity> getDailyReportMaterialQuantity(int orgKey, int userOrgKey);

	/**
	 * Takes a list of report keys but only the user org key, with no separate orgKey argument.
	 */
	public List<DailyReportMaterialQuantity> getDailyReportMaterialQuantityByReportKeys(List<Integer> dailyReportKey, int userOrgKey);

	public List<DailyReportSpecificItem> getDailyReportSpecificItems(int orgKey, int userOrgKey, int itemType);

	public DailyReportSpecificItem getDailyReportSpecificItem(int orgKey, int userOrgKey, int uuid);

	/**
	 * Written without public but still public by interface rules; the same holds for the other
	 * unmodified declarations below.
	 */
	void validateDailyReportMaterialSetting(CtuResourceBundle bundle, FormSetting formSetting) throws ValidationException;

	public void validateDailyReportQuestionSetting(CtuResourceBundle bundle, FormSetting formSetting) throws ValidationException;

	void updateDailyReportQuestionSetting(int orgKey, int userOrgKey, FormSetting formSetting) throws ServerException;

	void resequenceDailyReportQuestionSetting(int orgKey, int userOrgKey, FormSetting formSetting);

	/**
	 * ArrayIndexOutOfBoundsException is unchecked, so listing it in the throws clause documents it
	 * but does not force callers to handle it.
	 */
	public void importDailyReportDataFromExcelNew(Company company, User user, int requestUserOrgKey, File excel, DailyReportExcelParser.Parameters condition) throws ValidationException, ServerException
	, ArrayIndexOutOfBoundsException;

	/**
	 * Returns a POI Workbook and may throw ServerException, while the contract variant below
	 * declares no checked exception.
	 */
	org.apache.poi.ss.usermodel.Workbook createDailyReportXls(CtuResourceBundle bundle, Company company, Project project, int allOrgKey, DailyReport report) throws ServerException;

	org.apache.poi.ss.usermodel.Workbook createDailyReportContractXls(CtuResourceBundle bundle, Company company, Project project, int allOrgKey);

	void deleteDailyReportQuestionSetting(int orgKey, int userOrgKey, int uuid) throws ServerException;
	
	/**
	 * Returns an Optional, so a missing record must be handled by the caller.
	 */
	Optional<DailyReportAdditionalAttr> getDailyReportAdditionalAttr(int orgKey, int userOrgKey);

	void updateDailyReportAdditionalAttr(int orgKey, int userOrgKey, FormSetting formSetting);

	void updateDailyReportAdditionalAttrTableTitle(int orgKey, int userOrgKey, FormSetting formSetting);

	void updateDailyReportAdditionalAttrTableFooter(int orgKey, int userOrgKey, FormSetting formSetting);

	void updateDailyReportAdditionalAttrTableSubtitle(int orgKey, int userOrgKey, FormSetting formSetting);

	void updateDailyReportAdditionalAttrTableHoliday(int orgKey, int userOrgKey, FormSetting formSetting);

	@Transactional
	void updateDailyReportAdditionalAttrAutoFillField(int orgKey, int userOrgKey, DailyReportExcelParser.Parameters parameters);

	@Transactional
	List<DailyReportContractWorked> getDailyReportContractWorked(DailyReport daily);

	/**
	 * Returns a primitive float, so no null result is possible; the caller receives a numeric
	 * value or an exception.
	 */
	@Transactional
	float getDailyReportActualFinishedRate(int orgKey, int relative, int uuid);
	
	/**
	 * Takes no arguments and returns a plain int.
	 */
	public int genDailyReportKey();
	
	public Optional<DailyReportAttachment> getDailyReportAttachment(int uuid);
	
	public List<DailyReportAttachment> getDailyReportAttachmentsByParentKey(int reportKey);
	
	public void createDailyReportAttachment(int orgKey, User user, UploadedFile uploadedFile, int reportKey);
	
	public String getCompanyDailyReportFileDir(Company company);
	
	public String getCompanyDailyReportTempExcelFileDir(Company company);

	public List<DailyReportModLog> getDailyReportModLogs(int dailyReportUuid);
	
	/**
	 * Accepts any CharSequence, such as a String or StringBuilder, for the logs; user is an int
	 * key here rather than a User object.
	 */
	public int createDailyReportModLogs(int orgKey, int userOrgKey, int user, CharSequence logs);

	public List<DailyReport> getAllMainVersionDailyReoprtByReportDate(int requestUserOrgKey, int createOrgKey, int reportDate);

	/**
	 * Pairs with aggregateDailyReportHumanResources: this fetches by report keys, and the
	 * aggregate method takes such a list and returns a new list.
	 */
	public List<DailyReportHumanResource> getDailyReportHumanResources(List<Integer> reportKeys);

	public List<DailyReportHumanResource> aggregateDailyReportHumanResources(List<DailyReportHumanResource> humanResources);

	public List<DailyReportEquipmentCategory> getDailyReportEquipmentCategories(List<Integer> reportKeys);

	public List<DailyReportEquipmentCategory> aggregateDailyReportEquipmentCategories(List<DailyReportEquipmentCategory> list);

	/**
	 * Reduces a list of reports to a single DailyReport and returns it without an Optional.
	 */
	public DailyReport aggregateDailyReports(Company company, int userOrgKey, int projKey, List<DailyReport> dailyReports);

	/**
	 * Receives matching old and new pairs for the report, human resource and equipment category
	 * data, so each old argument must correspond to the new one after it.
	 */
	public void makeDailyReportModLogs(int orgKey, User user, int projKey, DailyReport oldDailyReport, DailyReport dailyReport,
			List<DailyReportHumanResourceSetting> oldHumanReourceSettings,
			List<DailyReportHumanResource> humanResources,
			List<DailyReportEquipmentCategorySetting> oldEquipmentCategorySettings,
			List<DailyReportEquipmentCategory> equipmentCategories);

	/**
	 * Takes sheet name, title, column names and the client and end row markers as Strings, and
	 * reports problems through ValidationException only.
	 */
	public void importDailyReportContractDataFromExcel(CtuResourceBundle bundle, Company company, User user,
			int requestUserOrgKey, UploadedFile uploadedFile, String sheetName, String titleText, String colNameText,
			String clientRow, String endRow, int orgKey, int parentKey, CtuDate reportDate) throws ValidationException;

	public List<DailyReportContract> getDailyReportContractData(int requestUserOrgKey, int orgKey, int dailyReportKey);

	public List<DailyReportContractBase> findCompanyContract(int requestUserOrgKey, int requestUserKey, String like);

	/**
	 * Returns a boolean result instead of throwing a checked exception, and takes submittedDate as
	 * an int.
	 */
	public boolean freezeDailyReportContract(int orgKey, int userOrgKey, int userKey, int submittedDate,
			CtuResourceBundle bundle);
	
	public boolean isDailyReportContractFrozen(int orgKey, int userOrgKey);

	public void updateDailyReportSpecificItem(int orgKey, int userOrgKey, int user, FormSetting formSetting)
			throws ServerException;

	/**
	 * Reads from a File plus a FormSetting and declares only ValidationException.
	 */
	public void importDailyReportAttachmentFromExcel(Company company, User user, int requestUserOrgKey, File excel,
			FormSetting formSetting) throws ValidationException;

	/**
	 * Takes the upload time as a java.sql.Timestamp, unlike the CtuDate and int dates used
	 * elsewhere.
	 */
	public void moveFileToDailyReportAttachmentFromDoc(Company company, int requestUserOrgKey, File src, String fileName,
			int orgKey, Timestamp uploadTime, int user, int parentKey, String attachFilePath, String memo);

	public int getDailyReportKeyByFillDate(int requestUserOrgKey, int createOrgKey, int reportDate);

	public void createDailyReportAttachmentFromDoc(int orgKey, int userOrgKey, int user, Timestamp uploadTime,
			int fileKey, int parentKey, String fileName, String filepath, String memo);

	/**
	 * Mixes an int reportDate with a CtuDate createdDate in a single call, so each must be
	 * supplied in its own form.
	 */
	public DailyReportContractVersion createDailyReportContractVersion(int orgKey, int requestUserOrgKey,
			int reportDate, CtuDate createdDate, CtuResourceBundle bundle, int user, UploadedFile uploadedFile);

	public List<DailyReportContractVersion> loadDailyReportContractVersions(int orgKey, int requestUserOrgKey);

	/**
	 * Returns the version directly with no Optional, so the null case depends on the
	 * implementation.
	 */
	public DailyReportContractVersion loadDailyReportContractVersionByReportDate(int orgKey, int requestUserOrgKey,
			int reportDate);

	/**
	 * Takes the version object and the acting user key, returns a DailyReportContractVersion, and
	 * may throw ValidationException.
	 */
	public DailyReportContractVersion updateDailyReportContractVersion(DailyReportContractVersion contractVersion,
			int user) throws ValidationException;

	public List<DailyReportContractModLog> loadDailyReportContractModLog(int requestUserOrgKey, int userKey);

	public List<DailyReportContract> loadDailyReportContract(int orgKey, int requestUserOrgKey, int userKey);

	public List<DailyReportContractWorked> getDailyReportContractWorkedForExport(DailyReport daily);

	/**
	 * Keyed by projKey and a question type, whereas getDailyReportQuestionSetting uses a user org
	 * key and a question number; the result is an Optional.
	 */
	public Optional<DailyReportQuestionSetting> getDailyReportQuestionSettingByQuestionType(int orgKey, int projKey, int questionType);

}

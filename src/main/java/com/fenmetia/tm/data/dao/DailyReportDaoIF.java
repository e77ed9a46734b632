package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.Literal;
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

import java.sql.Timestamp;
import java.util.List;
import java.util.Optional;

/**
 * Data access for daily reports and the rows that hang off them: contractors, human resource and
 * equipment usage, materials, question settings, attachments, modify logs, and work orders with
 * their versions. Most calls are scoped by companyKey and projObjKey; calls that take only a
 * report or child key are not scoped that way in their signature.
 */
public interface DailyReportDaoIF {

	/**
	 * Load single daily report.
	 *
	 * @param companyKey
	 * @param projObjKey
	 * @param dailyReportKey
	 * @return
	 */
	DailyReport loadDailyReport(int companyKey, int projObjKey, int dailyReportKey);

	/**
	 * Load main version daily report by report date.
	 *
	 * @param companyKey
	 * @param projObjKey
	 * @param reportDate
	 * @param versionNo
	 * @return
	 */
	DailyReport loadMainVersionDailyReport(int companyKey, int projObjKey, int reportDate, int versionNo);

	/**
	 * Load daily report list.
	 *
	 * @param companyKey
	 * @param projObjKey
	 * @param condition
	 * @return
	 */
	List<DailyReport> findDailyReports(int companyKey, int projObjKey, Literal condition);

	/**
	 * Create daily report.
	 *
	 * @param companyKey
	 * @param projObjKey
	 * @param rootObjKey
	 * @param parentObjKey
	 * @param orgObjKey
	 * @param reportDate
	 * @param versionNo
	 * @param status
	 * @param createdBy
	 * @param latitude
	 * @param longitude
	 * @param weatherAm
	 * @param weatherPm
	 * @param remark
	 * @param text14
	 * @param text15
	 * @param text16
	 * @param text17
	 * @param text18
	 * @param text19
	 * @param text20
	 * @param text21
	 * @param text22
	 * @param text23
	 * @param text24
	 * @param text25
	 * @param text26
	 * @param text27
	 * @param text28
	 * @param text29
	 * @param text30
	 * @param text31
	 * @param text32
	 * @param text33
	 * @param text34
	 * @param text35
	 */
	void createDailyReport(
			int companyKey,
			int projObjKey,
			int rootObjKey,
			int parentObjKey,
			int orgObjKey,
			int reportDate,
			int versionNo,
			int status,
			int createdBy,
			float latitude,
			float longitude,
			String weatherAm,
			String weatherPm,
			String remark,
			String text14,
			String text15,
			String text16,
			String text17,
			String text18,
			String text19,
			String text20,
			String text21,
			String text22,
			String text23,
			String text24,
			String text25,
			String text26,
			String text27,
			String text28,
			String text29,
			String text30,
			String text31,
			String text32,
			String text33,
			String text34,
			String text35);


	/**
	 * Updates one report found by dailyReportKey alone, unlike createDailyReport, which is keyed
	 * by project, date and version. Its free-text slots are named text8 through text27, while
	 * createDailyReport names its slots text14 through text35, so arguments must be matched by
	 * position and not by name.
	 */
	void updateDailyReport(
			int companyKey,
            int projObjKey,
            int dailyReportKey,
            float latitude,
            float longitude,
            String weatherAm,
            String weatherPm,
            String remark,
            String text8,
            String text9,
            String text10,
            String text11,
            String text12,
            String text13,
            String text14,
            String text15,
            String text16,
            String text17,
            String text18,
            String text19,
            String text20,
            String text21,
            String text22,
            String text23,
            String text24,
            String text25,
            String text26,
            String text27);

	/**
	 * Clears stored answer values for one report, found by company, project and report key.
	 */
	void clearAllDailyReportAnswerValue(int companyKey, int projObjKey, int dailyReportKey);

	/**
	 * Clone daily report as sub-version.
	 *
	 * @param companyKey
	 * @param projObjKey
	 * @param parentDailyReportKey
	 * @param subVersionDailyReportKey
	 */
	void cloneDailyReportAsSubver(
	        int companyKey,
            int projObjKey,
            int parentDailyReportKey,
            int subVersionDailyReportKey);

	/**
	 * Update daily report frozen flag.
	 *
	 * @param dailyReportKey
	 * @param frozenFlag
	 */
	void updateDailyReportFrozenFlag(int dailyReportKey, String frozenFlag);

	/**
	 * Load daily report contractor info item.
	 *
	 * @param companyKey
	 * @param projObjKey
	 * @param contractorKey
	 * @return
	 */
	DailyReportContractor loadDailyReportContractor(int companyKey, int projObjKey, int contractorKey);

	/**
	 * Load daily report contractor info.
	 *
	 * @param companyKey
	 * @param projObjKey
	 * @param condition
	 * @return
	 */
	List<DailyReportContractor> findDailyReportContractors(int companyKey, int projObjKey, Literal condition);

	/**
	 * Count daily report contractor info.
	 *
	 * @param companyKey
	 * @param projObjKey
	 * @param condition
	 * @return
	 */
	int countDailyReportContractors(int companyKey, int projObjKey, Literal condition);

	/**
	 * Create daily report contractor info
	 *
	 * @param companyKey
	 * @param projObjKey
	 * @param dailyReportKey
	 * @param name
	 * @param resCategoryKey
	 * @param seqNo
	 * @param count
	 * @param hours
	 * @param onBoardStatus
	 * @param remarks
	 */
	void createDailyReportContractor(
			int companyKey,
			int projObjKey,
			int dailyReportKey,
			String name,
			int resCategoryKey,
			int seqNo,
			double count,
			double hours,
			int onBoardStatus,
			String remarks
	);

	/**
	 * Update daily report contractor info
	 *
	 * @param companyKey
	 * @param projObjKey
	 * @param contractorKey
	 * @param name
	 * @param resCategoryKey
	 * @param seqNo
	 * @param count
	 * @param hours
	 * @param onBoardStatus
	 * @param remarks
	 */
	void updateDailyReportContractor(
			int companyKey,
			int projObjKey,
			int contractorKey,
			String name,
			int resCategoryKey,
			int seqNo,
			double count,
			double hours,
			int onBoardStatus,
			String remarks
	);

	/**
	 * Delete daily report contractor info
	 *
	 * @param companyKey
	 * @param projObjKey
	 * @param contractorKey
	 */
	void deleteDailyReportContractor(int companyKey, int projObjKey, int contractorKey);

	/**
	 * Load daily report associated human resource info.
	 *
	 * @param dailyReportKey
	 * @return
	 */
	List<DailyReportHumanResource> loadDailyReportHumanResources(int dailyReportKey);

	/**
	 * Overload that selects rows by a caller-built condition instead of a single report key, so it
	 * can return rows from more than one report.
	 */
	List<DailyReportHumanResource> loadDailyReportHumanResources(Literal condition);

	/**
	 * Load daily report associated human resource with dummy data.
	 *
	 * @param dailyReportKey
	 * @return
	 */
	List<DailyReportHumanResource> loadDailyReportHumanResourcesIncludeDummyData(int dailyReportKey);

	/**
	 * Create resource count info.
	 *
	 * @param dailyReportKey
	 * @param resCategoryKey
	 * @param skillKey
	 * @param usageAmount
	 */
	void createDailyReportHumanResource(int dailyReportKey, int resCategoryKey, int skillKey, double usageAmount);

	/**
	 * Delete resource count info.
	 *
	 * @param dailyReportKey
	 */
	void deleteDailyReportHumanResources(int dailyReportKey);

	/**
	 * Delete resource count info by daily report key.
	 *
	 * @param companyKey
	 * @param projObjKey
	 * @param rootObjKey
	 * @param startDate
	 */
	void deleteAllDailyReportHumanResources(int companyKey, int projObjKey, int rootObjKey, int startDate);

	/**
	 * Clone daily report's resource count info to new daily report.
	 *
	 * @param dailyReportKey
	 * @param newdailyReportKey
	 */
	void cloneDailyReportHumanResources(int dailyReportKey, int newdailyReportKey);

	/**
	 * Load daily report types.
	 *
	 * @param companyKey
	 * @param projObjKey
	 * @param condition
	 * @return
	 */
	List<DailyReportHumanResourceSetting> findDailyReportHumanResourceSettings(int companyKey, int projObjKey, Literal condition);

	/**
	 * Count daily report types.
	 *
	 * @param companyKey
	 * @param projObjKey
	 * @param condition
	 * @return
	 */
	int countDailyReportHumanResourceSettings(int companyKey, int projObjKey, Literal condition);

	/**
	 * Clone daily report settings to new project.
	 *
	 * @param companyKey
	 * @param newProjObjKeyProj
	 * @param projObjKeyProj
	 */
	void cloneDailyReportHumanResourceSettings(int companyKey, int newProjObjKeyProj, int projObjKeyProj);

	/**
	 * Create daily report type.
	 *
	 * @param companyKey
	 * @param projObjKey
	 * @param resCategoryKey
	 * @param skillKey
	 * @param resCategoryCode
	 * @param resCategoryUnit
	 * @param seqNo
	 */
	void createDailyReportHumanResourceSetting(
			int companyKey,
			int projObjKey,
			int resCategoryKey,
			int skillKey,
			String resCategoryCode,
			String resCategoryUnit,
			int seqNo);

	/**
	 * Update daily report type.
	 *
	 * @param companyKey
	 * @param projObjKey
	 * @param resCategoryKey
	 * @param skillKey
	 * @param resCategoryCode
	 * @param resCategoryUnit
	 */
	void updateDailyReportHumanResourceSetting(
			int companyKey,
			int projObjKey,
			int resCategoryKey,
			int skillKey,
			String resCategoryCode,
			String resCategoryUnit);

	/**
	 * Update daily report resource setting sequence no.
	 *
	 * @param companyKey
	 * @param projObjKey
	 * @param resCategoryKey
	 * @param skillKey
	 * @param seqNo
	 */
	void resequenceDailyReportHumanResourceSetting(int companyKey,
												   int projObjKey,
												   int resCategoryKey,
												   int skillKey,
												   int seqNo);

	/**
	 * Delete daily report type.
	 *
	 * @param companyKey
	 * @param projObjKey
	 * @param resCategoryKey
	 * @param skillKey
	 */
	void deleteDailyReportHumanResourceSetting(int companyKey, int projObjKey, int resCategoryKey, int skillKey);

	/**
	 * Load daily report work info.
	 *
	 * @param dailyReportKey
	 * @return
	 */
	List<DailyReportEquipmentCategory> loadDailyReportEquipmentCategories(int dailyReportKey);

	/**
	 * Load daily report work info.
	 *
	 * @param dailyReportKey
	 * @return
	 */
	List<DailyReportEquipmentCategory> loadDailyReportEquipmentCategoriesIncludeDummyData(int dailyReportKey);

	/**
	 * Create resource category usage info.
	 *
	 * @param dailyReportKey
	 * @param resCategoryKey
	 * @param usageAmount
	 */
	void createDailyReportEquipmentCategory(int dailyReportKey, int resCategoryKey, double usageAmount);

	/**
	 * Delete resource category usage info.
	 *
	 * @param dailyReportKey
	 */
	void deleteDailyReportEquipmentCategories(int dailyReportKey);

	/**
	 * Delete resource category list.
	 *
	 * @param companyKey
	 * @param projObjKey
	 * @param dailyReportKey
	 */
	void deleteAllDailyReportEquipmentCategories(int companyKey, int projObjKey, int dailyReportKey);

	/**
	 * Clone daily report's resource category usage info to new daily report.
	 *
	 * @param dailyReportKey
	 * @param newDailyReportKey
	 */
	void cloneDailyReportEquipmentCategories(int dailyReportKey, int newDailyReportKey);

	/**
	 * Load daily report work categories.
	 *
	 * @param companyKey
	 * @param projObjKey
	 * @param condition
	 * @return
	 */
	List<DailyReportEquipmentCategorySetting> findDailyReportEquipmentCategorySettings(int companyKey, int projObjKey, Literal condition);

	/**
	 * Count daily report work categories.
	 *
	 * @param companyKey
	 * @param projObjKey
	 * @param condition
	 * @return
	 */
	int countDailyReportEquipmentCategorySettings(int companyKey, int projObjKey, Literal condition);

	/**
	 * Clone daily report work category settings from master project.
	 *
	 * @param companyKey
	 * @param newProjObjKey
	 * @param projObjKey
	 */
	void cloneDailyReportEquipmentCategorySettings(int companyKey, int newProjObjKey, int projObjKey);

	/**
	 * Clone daily report material settings from master project.
	 *
	 * @param companyKey
	 * @param newProjObjKey
	 * @param projObjKey
	 */
	void cloneDailyReportMaterialSettings(int companyKey, int newProjObjKey, int projObjKey);

	/**
	 * Create daily report work category.
	 *
	 * @param companyKey
	 * @param projObjKey
	 * @param categoryObjKey
	 * @param categoryCode
	 * @param categoryUnit
	 * @param seqNo
	 */
	void createDailyReportEquipmentCategorySetting(int companyKey, int projObjKey, int categoryObjKey, String categoryCode, String categoryUnit, int seqNo);

	/**
	 * Update daily report work category.
	 *
	 * @param companyKey
	 * @param projObjKey
	 * @param categoryObjKey
	 * @param categoryCode
	 * @param categoryUnit
	 */
	void updateDailyReportEquipmentCategorySetting(int companyKey, int projObjKey, int categoryObjKey, String categoryCode, String categoryUnit);

	/**
	 * Resequence daily report work category.
	 *
	 * @param companyKey
	 * @param projObjKey
	 * @param categoryObjKey
	 * @param seqNo
	 */
	void resequenceDailyReportEquipmentCategorySetting(int companyKey, int projObjKey, int categoryObjKey, int seqNo);

	/**
	 * Delete daily report work category.
	 *
	 * @param companyKey
	 * @param projObjKey
	 * @param categoryObjKey
	 */
	void deleteDailyReportEquipmentCategorySetting(int companyKey, int projObjKey, int categoryObjKey);

	/**
	 * Load single daily report specific question setting.
	 *
	 * @param companyKey
	 * @param projObjKey
	 * @param questionKey
	 * @return
	 */
	DailyReportQuestionSetting loadDailyReportQuestionSetting(int companyKey, int projObjKey, int questionKey);

	/**
	 * Load daily report question settings.
	 *
	 * @param companyKey
	 * @param projObjKey
	 * @param condition
	 * @return
	 */
	List<DailyReportQuestionSetting> findDailyReportQuestionSettings(int companyKey, int projObjKey, Literal condition);

	/**
	 * Count daily report question settings.
	 *
	 * @param companyKey
	 * @param projObjKey
	 * @param condition
	 * @return
	 */
	int countDailyReportQuestionSettings(int companyKey, int projObjKey, Literal condition);

	/**
	 * Clone daily report question settings from master project.
	 *
	 * @param companyKey
	 * @param newProjObjKey
	 * @param projObjKey
	 */
	void cloneDailyReportQuestionSettings(int companyKey, int newProjObjKey, int projObjKey);

	/** Stores a question's option type, options and its attachment and default flags (Y/N). */
	void updateDailyReportQuestionSettingAttributes(int companyKey, int projObjKey, int questionRefNo, String optionType, String options,
			String needAttachment, String isDefault);

	/**
	 * Create daily report question setting.
	 *
	 * @param companyKey
	 * @param projObjKey
	 * @param questionKey
	 * @param questionType
	 * @param questionText
	 * @param seqNo
	 * @param answerType
	 */
	void createDailyReportQuestionSetting(int companyKey, int projObjKey, int questionKey, int questionType, String questionText, int seqNo, String answerType);

	/**
	 * Create daily report material setting.
	 *
	 * @param companyKey
	 * @param projObjKey
	 * @param materialKey
	 * @param materialCode
	 * @param materialUnit
	 * @param unitPrice
	 * @param seqNo
	 */
	void createDailyReportMaterialSetting(int companyKey, int projObjKey, int materialKey, String materialCode, String materialUnit, Double unitPrice, int seqNo);

	/**
	 * Update daily report material setting.
	 *
	 * @param companyKey
	 * @param projObjKey
	 * @param materialKey
	 * @param materialCode
	 * @param materialUnit
	 * @param unitPrice
	 * @param seqNo
	 */
	void updateDailyReportMaterialSetting(int companyKey, int projObjKey, int materialKey, String materialCode, String materialUnit, Double unitPrice, int seqNo);

	/**
	 * Delete daily report material setting.
	 *
	 * @param companyKey
	 * @param projObjKey
	 * @param materialKey
	 */
	void deleteDailyReportMaterialSetting(int companyKey, int projObjKey, int materialKey);

	/**
	 * Load daily report material info.
	 *
	 * @param companyKey
	 * @param projObjKey
	 * @param materialKey
	 * @return
	 */
	DailyReportMaterial loadDailyReportMaterial(int companyKey, int projObjKey, int materialKey);

	/**
	 * Load daily report material info.
	 *
	 * @param companyKey
	 * @param projObjKey
	 * @return
	 */
	List<DailyReportMaterial> loadDailyReportMaterials(int companyKey, int projObjKey);

	/**
	 * Load daily report specific item.
	 *
	 * @param companyKey
	 * @param projObjKey
	 * @param dailyReportKey
	 * @return
	 */
	DailyReportSpecificItem loadDailyReportSpecificItem(int companyKey, int projObjKey ,int dailyReportKey);

	/**
	 * Load all daily report specific item.
	 *
	 * @param companyKey
	 * @param projObjKey
	 * @param rootObjKey
	 * @return
	 */
	List<DailyReportSpecificItem> loadDailyReportSpecificItems(int companyKey, int projObjKey ,int rootObjKey);

	/**
	 * Delete daily report's material quantity request info.
	 *
	 * @param materialQuantityKey
	 */
	void deleteDailyReportMaterialQuantity(int materialQuantityKey);

	/**
	 * Create daily report material quantity.
	 *
	 * @param dailyReportKey
	 * @param materialKey
	 * @param materialQuantity
	 * @param remarks
	 */
	void createDailyReportMaterialQuantity(int dailyReportKey, int materialKey, double materialQuantity, String remarks);

	/**
	 * Load daily report material quantity request info.
	 *
	 * @param dailyReportKey
	 * @param materialKey
	 * @return
	 */
	List<DailyReportMaterialQuantity> loadDailyReportMaterialQuantity(int dailyReportKey, int materialKey);


	/**
	 * Takes the same report and material keys as loadDailyReportMaterialQuantity and returns the
	 * same row type.
	 */
	List<DailyReportMaterialQuantity> loadDailyReportMaterialQuantityWithCumulativeTotal(int dailyReportKey, int materialKey);

	/**
	 * Load daily report material quantity request info.
	 *
	 * @param companyKey
	 * @param projObjKey
	 * @return
	 */
	List<DailyReportMaterialQuantity> loadDailyReportKeys(int companyKey, int projObjKey);

	/**
	 * Update daily report specific question setting.
	 *
	 * @param companyKey
	 * @param projObjKey
	 * @param questionKey
	 * @param questionText
	 */
	void updateDailyReportQuestionSetting(int companyKey, int projObjKey, int questionKey, String questionText);


	/**
	 * Update daily report question setting sequence no.
	 *
	 * @param companyKey
	 * @param projObjKey
	 * @param questionKey
	 * @param seqNo
	 */
	void resequenceDailyReportQuestionSetting(int companyKey, int projObjKey, int questionKey, int seqNo);

	/**
	 * Update daily report specific question enable flag.
	 *
	 * @param companyKey
	 * @param projObjKey
	 * @param questionKey
	 * @param enableFlag
	 */
	void updateEnableDailyReportQuestionSetting(int companyKey, int projObjKey, int questionKey, String enableFlag);

	/**
	 * Delete daily report question setting.
	 *
	 * @param companyKey
	 * @param projObjKey
	 * @param questionKey
	 */
	void deleteDailyReportQuestionSetting(int companyKey, int projObjKey, int questionKey);

	/**
	 * Load daily report additional attribute.
	 *
	 * @param companyKey
	 * @param projObjKey
	 * @return
	 */
	DailyReportAdditionalAttr loadDailyReportAdditionalAttr(int companyKey, int projObjKey);

	/**
	 * Create daily report additional attribute.
	 *
	 * @param companyKey
	 * @param projObjKey
	 * @param additionalAttr
	 */
	void createDailyReportAdditionalAttr(int companyKey, int projObjKey, DailyReportAdditionalAttr additionalAttr);

	/**
	 * Update daily report additional attribute.
	 *
	 * @param companyKey
	 * @param projObjKey
	 * @param additionalAttr
	 */
	void updateDailyReportAdditionalAttr(int companyKey, int projObjKey, DailyReportAdditionalAttr additionalAttr);

	/**
	 * Clone daily report additional attribute from master project.
	 *
	 * @param companyKey
	 * @param projObjKey
	 * @param newProjObjKey
	 */
	void cloneDailyReportAdditionalAttr(int companyKey, int projObjKey, int newProjObjKey);

	/**
	 * Load daily report modify log.
	 *
	 * @param dailyReportKey
	 * @return
	 */
	List<DailyReportModLog> loadDailyReportModLogs(int dailyReportKey);

	/**
	 * Create daily report modify log.
	 *
	 * @param companyKey
	 * @param projObjKey
	 * @param dailyReportKey
	 * @param modDate
	 * @param modBy
	 * @param modDesc
	 */
	void createDailyReportModLog(int companyKey, int projObjKey,int dailyReportKey, Timestamp modDate, int modBy, String modDesc);

	/**
	 * Load single daily report attachment.
	 *
	 * @param attachmentKey
	 * @return
	 */
	DailyReportAttachment loadDailyReportAttachment(int attachmentKey);

	/**
	 * Load daily report attachments.
	 *
	 * @param dailyReportKey
	 * @return
	 */
	List<DailyReportAttachment> loadDailyReportAttachments(int dailyReportKey);

	/**
	 * Upload daily report attachments.
	 *
	 * @param companyKey
	 * @param projObjKey
	 * @param dailyReportKey
	 * @param uploadDate
	 * @param uploadBy
	 * @param fileSize
	 * @param originalFileName
	 * @param relativeFilePath
	 * @param contentType
	 */
	void createDailyReportAttachment(int companyKey, int projObjKey, int dailyReportKey, Timestamp uploadDate, int uploadBy, int fileSize,
									String originalFileName, String relativeFilePath, String contentType);

	/**
	 * Delete daily report attachment.
	 *
	 * @param attachmentKey
	 */
	void archiveDailyReportAttachement(int attachmentKey);

	/**
	 * Create daily report work order info.
	 *
	 * @param companyKey
	 * @param projObjKey
	 * @param contractNo
	 * @param contractName
	 * @param contractor
	 * @param contractType
	 * @param contractAmount
	 * @param contractQuantity
	 * @param rcObjKey
	 * @param seqNo
	 * @param status
	 * @param createdBy
	 * @param versionKey
	 */
	void createDailyReportContract(int companyKey
		, int projObjKey
		, String contractNo
		, String contractName
		, String contractor
		, String contractType
		, Double contractAmount
		, Double contractQuantity
		, int rcObjKey
		, int seqNo
		, int status
		, int createdBy
		, int versionKey
    );

	/**
	 * Count daily report work order info.
	 *
	 * @param companyKey
	 * @param projObjKey
	 * @param dailyReportKey
	 * @return
	 */
	Integer countDailyReportContract(int companyKey, int projObjKey, int dailyReportKey);

	/**
	 * Load daily report work order info.
	 *
	 * @param companyKey
	 * @param projObjKey
	 * @param dailyReportKey
	 * @param condition
	 * @return
	 */
	List<DailyReportContractBase> findDailyReportContract(int companyKey, int projObjKey, int dailyReportKey, Literal condition);

	/**
	 * Get daily report executed work order list.
	 *
	 * @param dailyReportKey
	 * @return
	 */
	List<DailyReportContractWorked> getDailyReportContractWorked(int dailyReportKey);

	/** Load daily report executed work order list.
	 *
	 * @param companyKey
	 * @param projObjKey
	 * @param dailyReportKey
	 * @param isIncludeParent
	 * @return
	 */
	List<DailyReportContractWorked> loadDailyReportContractWorked(int companyKey, int projObjKey, int dailyReportKey, boolean isIncludeParent);

	/**
	 * Load daily report executed work order list by ids.
	 *
	 * @param companyKey
	 * @param projObjKey
	 * @param dailyReportKey
	 * @param executeOrderKeys
	 * @return
	 */
	List<DailyReportContractWorked> loadDailyReportContractWorkedByIds(int companyKey, int projObjKey, int dailyReportKey, List<Integer> executeOrderKeys);

	/**
	 * Get daily report actual finished rate.
	 *
	 * @param companyKey
	 * @param projObjKey
	 * @param dailyReportKey
	 * @return
	 */
	float getDailyReportActualFinishedRate(int companyKey, int projObjKey, int dailyReportKey);

	/**
	 * Records one executed work order line on a report, tied to a work order (woObjKey) and a
	 * resource category (rcObjKey) and ordered by seqNo. archivedFlag is an int here, while the
	 * other flags in this interface (frozenFlag, enableFlag) are passed as Strings.
	 */
	void createDailyReportContractWorked(
	        int companyKey,
			int projObjKey,
			int dailyReportKey,
			int woObjKey,
			int rcObjKey,
			int seqNo,
			String actualWorkRemark,
			double sysActualQuatity,
			String unit,
			int archivedFlag
    );

	/**
	 * Delete daily report executed work order.
	 *
	 * @param executeOrderKey
	 */
	void deleteDailyReportContractWorked(int executeOrderKey);

	/**
	 * Clone daily report work order.
	 *
	 * @param dailyReportKey
	 * @param newDailyReportKey
	 */

	void cloneDailyReportContractWorked(int dailyReportKey, int newDailyReportKey);

	/**
	 * Convert daily report work order.
	 *
	 * @param companyKey
	 * @param projObjKey
	 * @param dailyReportKey
	 * @param contractKey
	 * @param rcObjKey
	 * @param seqNo
	 */
	void convertDailyReportContractWorked(int companyKey, int projObjKey, int dailyReportKey, int contractKey, int rcObjKey, int seqNo);

	/**
	 * Load Daily Report work order info.
	 *
	 * @param companyKey
	 * @param projObjKey
	 * @param dailyReportKey
	 * @return
	 */
	List<DailyReportContract> loadDailyReportContract(int companyKey, int projObjKey, int dailyReportKey);

	/**
	 * Delete Daily Report work order info.
	 *
	 * @param companyKey
	 * @param projObjKey
	 * @param dailyReportKey
	 */
	void deleteDailyReportContract(int companyKey, int projObjKey, int dailyReportKey);

	/**
	 * Create temporary Daily Report work order info.
	 *
	 * @param companyKey
	 * @param projObjKey
	 * @param contractNo
	 * @param contractName
	 * @param contractor
	 * @param contractType
	 * @param contractAmount
	 * @param contractQuantity
	 * @param rcObjKey
	 * @param seqNo
	 * @param status
	 * @param createBy
	 * @param frozenFlag
	 */
	void createDailyReportContractTemp(
			int companyKey
			, int projObjKey
			, String contractNo
			, String contractName
			, String contractor
			, String contractType
			, float contractAmount
			, float contractQuantity
			, int rcObjKey
			, int seqNo
			, int status
			, int createBy
			, int frozenFlag
	);

	/**
	 * Delete temporary Daily report work order info.
	 *
	 * @param companyKey
	 * @param projObjKey
	 * @param dailyReportKey
	 */
	void deleteDailyReportContractTemp(int companyKey, int projObjKey, int dailyReportKey);

	/**
	 * Freeze Daily report work order info.
	 *
	 * @param companyKey
	 * @param projObjKey
	 * @param dailyReportKey
	 */
	void freezeDailyReportContract(int companyKey, int projObjKey, int dailyReportKey);

	/**
	 * Load daily Report work order freeze info.
	 *
	 * @param companyKey
	 * @param projObjKey
	 * @return
	 */
	String loadDailyReportContractFrozen(int companyKey, int projObjKey);

	/**
	 * update daily report specific item.
	 *
	 * @param companyKey
	 * @param projObjKey
	 * @param dailyReportKey
	 * @param firstItem
	 * @param secondItem
	 * @param thirdItem
	 */
	void updateDailyReportSpecificItem(int companyKey, int projObjKey ,int dailyReportKey, String firstItem, String secondItem,
																			  String thirdItem);

	/**
	 * Load daily report list.
	 *
	 * @param companyKey
	 * @param projObjKey
	 * @param rootObjKey
	 * @param startDate
	 * @param endDate
	 * @return
	 */
	List<Integer> loadDailyReportKeyByFillDate(int companyKey, int projObjKey, int rootObjKey, String startDate, String endDate);

	/**
	 * Load temporal daily report work order info.
	 *
	 * @param companyKey
	 * @param projObjKey
	 * @param dailyReportKey
	 * @return
	 */
	List<DailyReportContract> loadTempDailyReportContract(int companyKey, int projObjKey, int dailyReportKey);

	/**
	 * Create daily report work order info.
	 *
	 * @param companyKey
	 * @param projObjKey
	 * @param contractNo
	 * @param contractName
	 * @param contractor
	 * @param contractType
	 * @param contractAmount
	 * @param contractQuantity
	 * @param rcObjKey
	 * @param seqNo
	 * @param status
	 * @param createdBy
	 * @param versionKey
	 * @param parentWorkOrderKey
	 */
	void createDailyReportContract(int companyKey
			, int projObjKey
			, String contractNo
			, String contractName
			, String contractor
			, String contractType
			, Double contractAmount
			, Double contractQuantity
			, int rcObjKey
			, int seqNo
			, int status
			, int createdBy
			, int versionKey
			, int parentWorkOrderKey);


	/**
	 * Returns an empty Optional when the project has no contract version.
	 */
	Optional<DailyReportContractVersion> loadNewestDailyReportContractVersion(int companyKey, int projObjKey);

	/**
	 * Same as loadNewestDailyReportContractVersion but limited to frozen versions. Empty when none
	 * is frozen.
	 */
	Optional<DailyReportContractVersion> loadNewestFrozenDailyReportContractVersion(int companyKey, int projObjKey);

	/**
	 * Looks up one exact version number. version is boxed, unlike the int keys used elsewhere.
	 */
	Optional<DailyReportContractVersion> loadDailyReportContractVersion(int companyKey, int projObjKey, Integer version);

	/**
	 * All contract versions of one project.
	 */
	List<DailyReportContractVersion> loadDailyReportContractVersions(int companyKey, int projObjKey);

	/**
	 * Returns the version in force on reportDate. In DailyReportMQDao this is the highest version
	 * number whose start date is on or before reportDate, and the result is empty when every
	 * version starts later.
	 */
	Optional<DailyReportContractVersion> loadDailyReportContractVersionByReportDate(int companyKey, int projObjKey, int reportDate);

	/**
	 * Persists a whole version object. Callers fill every field the row needs before the call.
	 */
	void createDailyReportContractVersion(DailyReportContractVersion contractVersion);

	/**
	 * Writes the given version object back as a whole.
	 */
	void updateDailyReportContractVersion(DailyReportContractVersion contractVersion);

	/**
	 * Takes no company, project or report argument.
	 */
	List<DailyReportContract> loadDailyReportContractParent();

	/**
	 * Unlike createDailyReportModLog, this takes no date or author and returns an int.
	 */
	int insertDailyReportContractModLog(int companyKey, int projObjKey, int dailyReportKey, String modDesc);

	/**
	 * Work order modify logs for a whole project, not for a single report.
	 */
	List<DailyReportContractModLog> loadDailyReportContractModLogs(int companyKey, int projObjKey);
	/**
	 * Dates here are ints, like reportDate elsewhere, while loadDailyReportKeyByFillDate takes its
	 * date range as Strings.
	 */
	List<DailyReportContractWorked> getDailyReportContractWorkedForExport(int companyKey, int projObjKey, int startDate, int endDate, int statsType);
	/**
	 * Looks a question setting up by its questionType rather than by questionKey.
	 */
	DailyReportQuestionSetting loadDailyReportQuestionSettingByQuestionType(int companyKey, int projObjKey, int questionType);
}

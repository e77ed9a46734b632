package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.spring.transRetry.TransRetryAspect;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.DailyReport;
import com.fenmetia.tm.data.DailyReportAttachment;
import com.fenmetia.tm.data.DailyReportEquipmentCategory;
import com.fenmetia.tm.data.DailyReportEquipmentCategorySetting;
import com.fenmetia.tm.data.DailyReportHumanResource;
import com.fenmetia.tm.data.DailyReportHumanResourceSetting;
import com.fenmetia.tm.data.DailyReportMaterial;
import com.fenmetia.tm.data.DailyReportMaterialQuantity;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.DailyReportDaoIF;
import com.fenmetia.tm.server.file.UploadedFile;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DailyReportIFImpl implements DailyReportIF {
    @Autowired
    private DailyReportDaoIF dailyReportDao;
    @Autowired
    private NotifierIF notifierIF;
    private static JoinPoint.StaticPart ajc$tjp_2;
    private static JoinPoint.StaticPart ajc$tjp_3;
    private static JoinPoint.StaticPart ajc$tjp_4;
    private static JoinPoint.StaticPart ajc$tjp_5;

    static final Collection batchUpdateDailyReport_aroundBody12(DailyReportIFImpl dailyReportImpl, Company company, User user, int projObjKey, FormSetting fs, List<UploadedFile> uploadedFiles, JoinPoint ajc$thisJoinPoint) {
        try {
            Map<String, Integer> resultKeyMap = new HashMap<>();
            List<String> rowNoList = CtuUtil.makeTokens(fs.getValue("dailyReportRowNo"), ",");
            if (rowNoList.isEmpty()) {
                return resultKeyMap.values();
            }
            //先將所有現在資料載入
            Map<String/*dailyReportRowNo*/, DailyReport> existedDailyReportMap = new HashMap<>();
            Map<Integer/*daily_report_key*/, List<DailyReportHumanResource>> existedHrMap = new HashMap<>();
            Map<Integer/*daily_report_key*/, List<DailyReportEquipmentCategory>> existedEqMap = new HashMap<>();
            Map<Integer/*daily_report_key*/, List<DailyReportMaterialQuantity>> existedMaterialMap = new HashMap<>();
            Map<Integer/*daily_report_key*/, Object> existedSpItemMap = new HashMap<>();
            for (String rowNo : rowNoList) {
                String fsNameSuffix = "_" + rowNo;
                int reportDate = fs.getCtuDateValue("report_date" + fsNameSuffix, 0);
                int orgObjKey = fs.getInt("org_obj_key" + fsNameSuffix, -1);
                orgObjKey = 0;
                if (reportDate > 0 && orgObjKey > -1) {
                    Optional<DailyReport> dailyReport = dailyReportImpl.getMainVersionDailyReport(company.getCompanyKey(), projObjKey, reportDate, orgObjKey);
                    if (dailyReport.isPresent()) {
                        int dailyReportKey = dailyReport.get().getDailyReportKey();
                        existedDailyReportMap.put(rowNo, dailyReport.get());
                        existedHrMap.put(dailyReportKey, dailyReportImpl.getDailyReportHumanResources(dailyReportKey, false));
                        existedEqMap.put(dailyReportKey, dailyReportImpl.getDailyReportEquipmentCategories(dailyReportKey, false));
                        existedMaterialMap.put(dailyReportKey, dailyReportImpl.dailyReportDao.loadDailyReportMaterialQuantity(dailyReportKey, projObjKey));
                        existedSpItemMap.put(dailyReportKey, dailyReportImpl.dailyReportDao.loadDailyReportSpecificItem(company.getCompanyKey(), projObjKey, dailyReportKey));
                    }
                }
            }
            List<DailyReportHumanResourceSetting> allHrSettingList = dailyReportImpl.getAllDailyReportHumanResourceSettings(company.getCompanyKey(), projObjKey);
            List<DailyReportEquipmentCategorySetting> allEqSettingList = dailyReportImpl.getAllDailyReportEquipmentCategorySettings(company.getCompanyKey(), projObjKey);
            int projKey = projObjKey;
            int companyKey = company.getCompanyKey();
            final List<DailyReportMaterial> projMaterialSettingList = (List<DailyReportMaterial>) TransRetryAspect.aspectOf().annoteAboveMethod(new DailyReportIFImpl$AjcClosure5(
                    new Object[]{dailyReportImpl, dailyReportImpl, Conversions.intObject(companyKey), Conversions.intObject(projKey),
                            Factory.makeJP(ajc$tjp_2, dailyReportImpl, dailyReportImpl, Conversions.intObject(companyKey), Conversions.intObject(projKey))}).linkClosureAndJoinPoint(4112));
            //再跑迴圈依表單欄位資料更新
            for (String rowNo : rowNoList) {
                String fsNameSuffix = "_" + rowNo;
                int reportDate = fs.getCtuDateValue("report_date" + fsNameSuffix, 0);
                int orgObjKey = fs.getInt("org_obj_key" + fsNameSuffix, -1);
                orgObjKey = 0;
                if (reportDate > 0 && dailyReportImpl.isDailyReportContractorOrgObjKeyValid(company, projObjKey, orgObjKey)) {
                    DailyReport existedDailyReport = existedDailyReportMap.get(rowNo);
                    int dailyReportKey = 0;
                    String specificItemFirst = fs.getValue("first_specific_construction_item" + fsNameSuffix);
                    String specificItemSecond = fs.getValue("second_specific_construction_item" + fsNameSuffix);
                    String specificItemThird = fs.getValue("third_specific_construction_item" + fsNameSuffix);
                    if (specificItemFirst.trim().isEmpty()) {
                        if (!specificItemSecond.trim().isEmpty()) {
                            specificItemFirst = specificItemSecond;
                            specificItemSecond = specificItemThird;
                        } else {
                            specificItemFirst = specificItemThird;
                        }
                        specificItemThird = "";
                    } else if (specificItemSecond.isEmpty()) {
                        specificItemSecond = specificItemThird;
                        specificItemThird = "";
                    }
                    if (existedDailyReport != null) {
                        dailyReportKey = existedDailyReport.getDailyReportKey();
                        dailyReportImpl.dailyReportDao.updateDailyReport(dailyReportKey, fs.getInt("forenoon_weather" + fsNameSuffix, 0, existedDailyReport.getForenoonWeather()),
                                fs.getInt("afternoon_weather" + fsNameSuffix, 0, existedDailyReport.getAfternoonWeather()),
                                fs.getFloat("schedule_percentage" + fsNameSuffix, -99999f, existedDailyReport.getSchedulePercentage(), 2),
                                fs.getFloat("performance_percentage" + fsNameSuffix, -99999f, existedDailyReport.getPerformancePercentage(), 2),
                                fs.getValue("answer0" + fsNameSuffix, existedDailyReport.getAnswer0()), fs.getValue("answer1" + fsNameSuffix, existedDailyReport.getAnswer1()),
                                fs.getValue("answer2" + fsNameSuffix, existedDailyReport.getAnswer2()), fs.getValue("answer3" + fsNameSuffix, existedDailyReport.getAnswer3()),
                                fs.getValue("answer4" + fsNameSuffix, existedDailyReport.getAnswer4()), fs.getValue("answer5" + fsNameSuffix, existedDailyReport.getAnswer5()),
                                fs.getValue("answer6" + fsNameSuffix, existedDailyReport.getAnswer6()), fs.getValue("answer7" + fsNameSuffix, existedDailyReport.getAnswer7()),
                                fs.getValue("answer8" + fsNameSuffix, existedDailyReport.getAnswer8()), fs.getValue("answer9" + fsNameSuffix, existedDailyReport.getAnswer9()),
                                fs.getValue("answer10" + fsNameSuffix, existedDailyReport.getAnswer10()), fs.getValue("answer11" + fsNameSuffix, existedDailyReport.getAnswer11()),
                                fs.getValue("answer12" + fsNameSuffix, existedDailyReport.getAnswer12()), fs.getValue("answer13" + fsNameSuffix, existedDailyReport.getAnswer13()),
                                fs.getValue("answer14" + fsNameSuffix, existedDailyReport.getAnswer14()), fs.getValue("answer15" + fsNameSuffix, existedDailyReport.getAnswer15()),
                                fs.getValue("answer16" + fsNameSuffix, existedDailyReport.getAnswer16()), fs.getValue("answer17" + fsNameSuffix, existedDailyReport.getAnswer17()),
                                fs.getValue("answer18" + fsNameSuffix, existedDailyReport.getAnswer18()), fs.getValue("answer19" + fsNameSuffix, existedDailyReport.getAnswer19()),
                                specificItemFirst, specificItemSecond, specificItemThird);
                    } else {
                        dailyReportKey = dailyReportImpl.genDailyReportKey();
                        dailyReportImpl.dailyReportDao.createDailyReport(company.getCompanyKey(), projObjKey, projObjKey, dailyReportKey, user.getUserKey(),
                                reportDate, orgObjKey, fs.getInt("forenoon_weather" + fsNameSuffix, 0), fs.getInt("afternoon_weather" + fsNameSuffix, 0),
                                fs.getFloat("schedule_percentage" + fsNameSuffix, -99999f, -99999f, 2), fs.getFloat("performance_percentage" + fsNameSuffix, -99999f, -99999f, 2),
                                "N", "N", fs.getValue("answer0" + fsNameSuffix), fs.getValue("answer1" + fsNameSuffix), fs.getValue("answer2" + fsNameSuffix), fs.getValue("answer3" + fsNameSuffix),
                                fs.getValue("answer4" + fsNameSuffix), fs.getValue("answer5" + fsNameSuffix), fs.getValue("answer6" + fsNameSuffix), fs.getValue("answer7" + fsNameSuffix),
                                fs.getValue("answer8" + fsNameSuffix), fs.getValue("answer9" + fsNameSuffix), fs.getValue("answer10" + fsNameSuffix), fs.getValue("answer11" + fsNameSuffix),
                                fs.getValue("answer12" + fsNameSuffix), fs.getValue("answer13" + fsNameSuffix), fs.getValue("answer14" + fsNameSuffix), fs.getValue("answer15" + fsNameSuffix),
                                fs.getValue("answer16" + fsNameSuffix), fs.getValue("answer17" + fsNameSuffix), fs.getValue("answer18" + fsNameSuffix), fs.getValue("answer19" + fsNameSuffix),
                                specificItemFirst, specificItemSecond, specificItemThird);
                    }
                    resultKeyMap.put(rowNo, dailyReportKey);
                    // 更新人力資訊
                    if (existedDailyReport != null) {
                        dailyReportImpl.dailyReportDao.deleteDailyReportHumanResources(dailyReportKey);
                    }
                    for (DailyReportHumanResourceSetting hrSetting : allHrSettingList) {
                        String fsName = String.format("usage_amount_%s%s", DailyReportHumanResourceSetting.genHumanResourceSettingMapKey(hrSetting), fsNameSuffix);
                        if (fs.containsKey(fsName) && fs.getValue(fsName).isEmpty()) {
                            //人力使用人數欄位值為空, 將資料存到DB使其能與隱藏人力區域做識別,並將用量設為0
                            dailyReportImpl.dailyReportDao.createDailyReportHumanResource(dailyReportKey, hrSetting.getRcObjKey(), hrSetting.getSlObjKey(), 0.0);
                            continue;
                        }
                        DailyReportHumanResource existedHr = existedDailyReport != null
                                ? dailyReportImpl.filterDailyReportHumanResource(existedHrMap.get(dailyReportKey), hrSetting.getRcObjKey(), hrSetting.getSlObjKey()) : null;
                        dailyReportImpl.dailyReportDao.createDailyReportHumanResource(dailyReportKey, hrSetting.getRcObjKey(), hrSetting.getSlObjKey(),
                                fs.getDouble(fsName, 0.0, existedHr != null ? existedHr.getUsageAmount() : 0.0, 1));
                    }
                    //更新機具使用資訊
                    if (existedDailyReport != null) {
                        dailyReportImpl.dailyReportDao.deleteDailyReportEquipmentCategories(dailyReportKey);
                    }
                    for (DailyReportEquipmentCategorySetting eqSetting : allEqSettingList) {
                        int categoryObjKey = eqSetting.getCategoryObjKey();
                        String fsName = String.format("usage_amount_%s%s", categoryObjKey, fsNameSuffix);
                        if (fs.containsKey(fsName) && fs.getValue(fsName).isEmpty()) {
                            //機具使用人數欄位值為空, 將資料存到DB使其能與隱藏機具區域做識別,並將用量設為0
                            dailyReportImpl.dailyReportDao.createDailyReportEquipmentCategory(dailyReportKey, categoryObjKey, 0.0);
                            continue;
                        }
                        DailyReportEquipmentCategory existedEq = existedDailyReport != null
                                ? dailyReportImpl.filterDailyReportEquipmentCategory(existedEqMap.get(dailyReportKey), categoryObjKey) : null;
                        dailyReportImpl.dailyReportDao.createDailyReportEquipmentCategory(dailyReportKey, categoryObjKey,
                                fs.getDouble(fsName, 0.0, existedEq != null ? existedEq.getUsageAmount() : 0.0, 1));
                    }
                    //更新材料使用量資訊
                    if (existedDailyReport != null) {
                        dailyReportImpl.dailyReportDao.deleteDailyReportMaterialQuantity(dailyReportKey);
                    }
                    for (DailyReportMaterial mSetting : projMaterialSettingList) {
                        int materialObjKey = mSetting.getMaterialObjKey();
                        String fsName = String.format("ma_usage_amount_%s%s", materialObjKey, fsNameSuffix);
                        String fsNoteName = String.format("ma_note_%s%s", materialObjKey, fsNameSuffix);
                        if (fs.containsKey(fsName) && fs.getValue(fsName).isEmpty()) {
                            //材料使用量欄位值為空, 將資料存到DB使其能與隱藏材料區域做識別,並將用量設為0
                            dailyReportImpl.dailyReportDao.createDailyReportMaterialQuantity(dailyReportKey, materialObjKey, 0.0, "");
                            continue;
                        }
                        DailyReportMaterialQuantity existedMaterial = null;
                        if (existedDailyReport != null) {
                            List<DailyReportMaterialQuantity> quantityList = existedMaterialMap.get(dailyReportKey);
                            if (quantityList != null) {
                                for (DailyReportMaterialQuantity drmq : quantityList) {
                                    if (drmq.getMaterialObjKey().intValue() == materialObjKey) {
                                        existedMaterial = drmq;
                                    }
                                }
                            }
                        }
                        dailyReportImpl.dailyReportDao.createDailyReportMaterialQuantity(dailyReportKey, materialObjKey,
                                fs.getDouble(fsName, 0.0, existedMaterial != null ? existedMaterial.getUsageAmount().doubleValue() : 0.0, 2),
                                fs.getValue(fsNoteName, existedMaterial != null ? existedMaterial.getMemo() : ""));
                    }
                    //只有主日報需要更新契約工項
                    if (rowNo.equals("0")) {
                        int parentObjKey = projObjKey;
                        if (existedDailyReport != null) {
                            parentObjKey = existedDailyReport.getParentObjKey();
                            dailyReportImpl.dailyReportDao.deleteDailyReportContractWorked(dailyReportKey);
                        }
                        List<String> ids = fs.getStrings("contractWorkContractIds" + fsNameSuffix);
                        int finalParentObjKey = parentObjKey;
                        int finalDailyReportKey = dailyReportKey;
                        dailyReportImpl.dailyReportDao.loadDailyReportContractVersionByReportDate(company.getCompanyKey(), projObjKey, reportDate)
                                .ifPresent(version -> dailyReportImpl._lambda$batchUpdateDailyReport$3(ids, fs, company,
                                        projObjKey, finalParentObjKey, finalDailyReportKey, reportDate, version));
                    }
                    CtuResourceBundle rb = user.getResourceBundle();
                    //複數附件刪除
                    List<Integer> deletedAttachObjKeys = fs.getIntegers("deletedAttachObjKey" + fsNameSuffix);
                    for (int attachObjKey : deletedAttachObjKeys) {
                        if (attachObjKey <= 0) {
                            continue;
                        }
                        DailyReportAttachment attachment = dailyReportImpl.dailyReportDao.loadDailyReportAttachment(attachObjKey);
                        dailyReportImpl.dailyReportDao.archiveDailyReportAttachement(attachObjKey);
                        String memo = rb.getString("log.delete") + rb.getString("wm.label.daily_report_attachment_file") + " : " + attachment.getOriginalFileName();
                        int dailyReportKeyCopy = dailyReportKey;
                        int companyKeyCopy = company.getCompanyKey();
                        final String memoCopy = memo;
                        int userKey = user.getUserKey();
                        Conversions.intValue(TransRetryAspect.aspectOf().annoteAboveMethod(new DailyReportIFImpl$AjcClosure7(
                                new Object[]{dailyReportImpl, dailyReportImpl, Conversions.intObject(companyKeyCopy), Conversions.intObject(userKey), Conversions.intObject(dailyReportKeyCopy),
                                        memoCopy, Factory.makeJP(ajc$tjp_3, dailyReportImpl, dailyReportImpl, new Object[]{Conversions.intObject(companyKeyCopy), Conversions.intObject(userKey), Conversions.intObject(dailyReportKeyCopy), memoCopy})}).linkClosureAndJoinPoint(4112)));
                    }
                    //處理新上傳檔案
                    if (uploadedFiles != null) {
                        for (final UploadedFile uFile : uploadedFiles) {
                            if (uFile.getInputName().startsWith("attachment" + fsNameSuffix + "_")) {
                                final int dailyReportKeyCopy = dailyReportKey;
                                int companyKeyCopy = company.getCompanyKey();
                                final User userCopy = user;
                                TransRetryAspect.aspectOf().annoteAboveMethod(new DailyReportIFImpl$AjcClosure9(
                                        new Object[]{dailyReportImpl, dailyReportImpl, Conversions.intObject(companyKeyCopy), userCopy, uFile, Conversions.intObject(dailyReportKeyCopy),
                                                Factory.makeJP(ajc$tjp_4, dailyReportImpl, dailyReportImpl, new Object[]{Conversions.intObject(companyKeyCopy), userCopy, uFile, Conversions.intObject(dailyReportKeyCopy)})}).linkClosureAndJoinPoint(4112));
                            }
                        }
                    }
                }
            }
            //比對新舊日報並發送通知
            for (String rowNo : rowNoList) {
                String fsNameSuffix = "_" + rowNo;
                int reportDate = fs.getCtuDateValue("report_date" + fsNameSuffix, 0);
                int orgObjKey = fs.getInt("org_obj_key" + fsNameSuffix, -1);
                if (reportDate > 0 && orgObjKey > -1) {
                    DailyReport oldDailyReport = existedDailyReportMap.get(rowNo);
                    Optional<DailyReport> newDailyReport = dailyReportImpl.getDailyReport(resultKeyMap.get(rowNo), company.getCompanyKey(), projObjKey);

                    List<DailyReportHumanResource> oldHrList = oldDailyReport != null ? existedHrMap.get(oldDailyReport.getDailyReportKey()) : null;
                    List<DailyReportEquipmentCategory> oldEqList = oldDailyReport != null ? existedEqMap.get(oldDailyReport.getDailyReportKey()) : null;
                    int companyKeyCopy = company.getCompanyKey();
                    DailyReport report = newDailyReport.get();
                    List<DailyReportHumanResource> list = oldHrList;
                    List<DailyReportEquipmentCategory> list2 = oldEqList;
                    TransRetryAspect.aspectOf().annoteAboveMethod(new DailyReportIFImpl$AjcClosure11(
                            new Object[]{dailyReportImpl, dailyReportImpl, Conversions.intObject(companyKeyCopy), user, Conversions.intObject(projObjKey), oldDailyReport, report, allHrSettingList, list, allEqSettingList, list2,
                                    Factory.makeJP(ajc$tjp_5, dailyReportImpl, dailyReportImpl, new Object[]{Conversions.intObject(companyKeyCopy), user, Conversions.intObject(projObjKey), oldDailyReport, report, allHrSettingList, list, allEqSettingList, list2})}).linkClosureAndJoinPoint(4112));
                    try {
                        dailyReportImpl.notifierIF.sendProjDailyReportEmailNotification(fs, company, user, newDailyReport.get());
                    } catch (ServerException e) {
                        // 通知失敗不影響日報更新結果
                    }
                }
            }
            return resultKeyMap.values();
        } catch (Throwable throwable) {
            throw rethrow$(throwable);
        }
    }
}

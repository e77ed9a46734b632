package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.User;
import java.util.ArrayList;
import java.util.List;
import org.apache.commons.lang3.Strings;
import org.springframework.stereotype.Service;

@Service
public class SPProjIFImpl implements SPProjIF {
    @Override
    public List<FormSetting> separateBatchUpdateSpManpowerRequirementFormSetting(Company company, User user, FormSetting fs,
            ProjectBase projBase, int version, List<String> extraDoneMessageList) throws ValidationException, ServerException {
        List<FormSetting> allFsList = new ArrayList<>();

        CtuResourceBundle rb = user.getResourceBundle();
        double spProjInvestedMonthTotal = getSpProjInvestedMonthTotal(projBase);
        List<String> manpowerKeyList = CtuUtil.makeTokens(fs.getValue("manpowerKey"), ",");
        List<String> identificationNumbersList = new ArrayList<>();
        for (String manpowerKeyStr : manpowerKeyList) {
            int manpowerKey = -1;
            try {
                manpowerKey = Integer.parseInt(manpowerKeyStr);
            } catch (Exception e) {
            }
            if (manpowerKey < 0)
                continue;
            String batchAttrSuffix = String.format("_%s", manpowerKey);

            FormSetting childFs = new FormSetting();
            ValidationException ve = new ValidationException();

            childFs.put("manpowerKey", String.valueOf(manpowerKey));
            // identification_numbers
            TMServerUtil.separateBatchFormSettingValue(fs, "identification_numbers", batchAttrSuffix, childFs);
            String identificationNumbers = null;
            if (childFs.containsKey("identification_numbers")) {
                identificationNumbers = childFs.getValue("identification_numbers").toUpperCase();
                childFs.put("identification_numbers", identificationNumbers);
            }
            // nationality
            TMServerUtil.separateBatchFormSettingValue(fs, "nationality", batchAttrSuffix, childFs);
            Integer nationality = (childFs.containsKey("nationality") ? childFs.getInt("nationality", 0) : null);
            // gender
            TMServerUtil.separateBatchFormSettingValue(fs, "gender", batchAttrSuffix, childFs);
            Integer gender = (childFs.containsKey("gender") ? childFs.getInt("gender", 0) : null);
            // name
            TMServerUtil.separateBatchFormSettingValue(fs, "name", batchAttrSuffix, childFs);
            String name = (childFs.containsKey("name") ? childFs.getValue("name") : null);
            // education_qualifications
            TMServerUtil.separateBatchFormSettingValue(fs, "education_qualifications", batchAttrSuffix, childFs);
            // graduation_year
            TMServerUtil.separateBatchFormSettingValue(fs, "graduation_year", batchAttrSuffix, childFs);
            BasicValidation.validatePositiveInteger(fs, "graduation_year" + batchAttrSuffix, rb.getString("wm.label.sp_mr_graduation_year"),
                    false, true, ve, true, "msg.validation.no_value", "msg.validation.value_must_be_positive", "msg.validation.value_must_be_int");
            // graduation_month
            TMServerUtil.separateBatchFormSettingValue(fs, "graduation_month", batchAttrSuffix, childFs);
            // experience
            TMServerUtil.separateBatchFormSettingValue(fs, "experience", batchAttrSuffix, childFs);
            // working_seniority
            TMServerUtil.separateBatchFormSettingValue(fs, "working_seniority", batchAttrSuffix, childFs);
            BasicValidation.validateDouble(fs, "working_seniority" + batchAttrSuffix, rb.getString("wm.label.sp_mr_working_seniority"), false, true, ve);
            // official_rank
            TMServerUtil.separateBatchFormSettingValue(fs, "official_rank", batchAttrSuffix, childFs);
            // post
            TMServerUtil.separateBatchFormSettingValue(fs, "post", batchAttrSuffix, childFs);
            // invested_month
            TMServerUtil.separateBatchFormSettingValue(fs, "invested_month", batchAttrSuffix, childFs);
            BasicValidation.validateDouble(fs, "invested_month" + batchAttrSuffix, rb.getString("wm.label.sp_mr_invested_month"), false, true, ve);
            Double investedMonth = (childFs.containsKey("invested_month") ? childFs.getDouble("invested_month", 0.0d, 0.0d, 2) : null);
            // employed_state
            TMServerUtil.separateBatchFormSettingValue(fs, "employed_state", batchAttrSuffix, childFs);
            Integer employedState = (childFs.containsKey("employed_state") ? childFs.getInt("employed_state", 0) : null);
            // note
            TMServerUtil.separateBatchFormSettingValue(fs, "note", batchAttrSuffix, childFs);

            if (identificationNumbers != null && identificationNumbers.length() > 0) {
                if (identificationNumbersList.contains(identificationNumbers) ||
                        findSpManpowerRequirementsByExtraWhere(projBase.getProjObjKey(),
                                String.format(" smr.version = %d AND smr.manpower_key <> %d AND smr.identification_numbers LIKE '%s' AND smr.is_archived_flag = 'N'",
                                        version, manpowerKey, Strings.CS.replace(identificationNumbers, "'", "''")
                                )).size() > 0 ||
                        findSpManpowerRequirementChangesByExtraWhere(projBase.getProjObjKey(),
                                String.format(" smrc.original_manpower_key <> %d AND smrc.identification_numbers LIKE '%s' AND smrc.is_archived_flag = 'N'",
                                        manpowerKey, Strings.CS.replace(identificationNumbers, "'", "''")
                                )).size() > 0
                )
                {
                    ve.addMessage("identification_numbers" + batchAttrSuffix, rb.getString("wm.label.sp_mr_identification_numbers"),
                            false, "msg.validation.data_is_repeat");

                    fs.markLabel("identification_numbers" + batchAttrSuffix);
                }

                if (name != null && extraDoneMessageList != null) {
                    if (findAllSpManpowerRequirementsByExtraWhere(company.getCompanyKey(),
                            String.format(" smr.proj_obj_key <> %d AND smr.version >= (SELECT latest_version FROM project WHERE proj_obj_key = smr.proj_obj_key) AND smr.identification_numbers LIKE '%s' AND smr.name NOT LIKE '%s' AND smr.is_archived_flag = 'N'",
                                    projBase.getProjObjKey(), Strings.CS.replace(identificationNumbers, "'", "''"), Strings.CS.replace(name, "'", "''")
                            )).size() > 0 ||
                            findAllSpManpowerRequirementChangesByExtraWhere(company.getCompanyKey(),
                                    String.format(" smrc.proj_obj_key <> %d AND smrc.identification_numbers LIKE '%s' AND smrc.name NOT LIKE '%s' AND smrc.is_archived_flag = 'N'",
                                            projBase.getProjObjKey(), Strings.CS.replace(identificationNumbers, "'", "''"), Strings.CS.replace(name, "'", "''")
                                    )).size() > 0
                    )
                    {
                        extraDoneMessageList.add(String.format("%s: %s %s", rb.getString("wm.label.sp_mr_identification_numbers"), identificationNumbers,
                                rb.getString("msg.validation.sp_identification_numbers_and_name_not_match")
                        ));
                    }
                }

                identificationNumbersList.add(identificationNumbers);
            }

            if (employedState != null) {
                if (employedState == 1) {
                    if (identificationNumbers != null && nationality != null) {
                        if (nationality == 1)   // nationality = TW
                            BasicValidation.validateTWIdentificationNumbers(fs, "identification_numbers" + batchAttrSuffix,
                                    rb.getString("wm.label.sp_mr_identification_numbers"), false,
                                    gender != null ? String.valueOf(gender) : null,
                                    ve);
                        else
                            BasicValidation.validateEmpty(fs, "identification_numbers" + batchAttrSuffix,
                                    rb.getString("wm.label.sp_mr_identification_numbers"), false, ve);
                    }
                    if (nationality != null)
                        BasicValidation.validateEmpty(fs, "nationality" + batchAttrSuffix, rb.getString("wm.label.sp_mr_nationality"), false, ve);
                    if (gender != null)
                        BasicValidation.validateEmpty(fs, "gender" + batchAttrSuffix, rb.getString("wm.label.sp_mr_gender"), false, ve);
                    if (name != null)
                        BasicValidation.validateEmpty(fs, "name" + batchAttrSuffix, rb.getString("wm.label.sp_mr_name"), false, ve);
                } else if (employedState == 2) {
                    if (childFs.containsKey("official_rank"))
                        BasicValidation.validateEmpty(fs, "official_rank" + batchAttrSuffix, rb.getString("wm.label.sp_mr_official_rank"), false, ve);
                    if (investedMonth != null)
                        BasicValidation.validateEmpty(fs, "invested_month" + batchAttrSuffix, rb.getString("wm.label.sp_mr_invested_month"), false, ve);
                }
            }

            if (extraDoneMessageList != null) {
                if (((investedMonth != null) && (investedMonth > spProjInvestedMonthTotal)) ||
                        !checkSpManpowerRequirementAvailableInvestedMonthTotal(company, projBase, identificationNumbers, manpowerKey, investedMonth, null))
                    extraDoneMessageList.add(String.format("%s: %s %s",
                            rb.getString("wm.label.sp_mr_identification_numbers"),
                            (identificationNumbers != null && identificationNumbers.length() > 0) ? identificationNumbers : rb.getString("msg.warning.not_available"),
                            rb.getString("msg.validation.sp_invested_month_out_of_range")));
            }

            if (ve.hasMessage()) {
                // for Batch Process
                if (fs.containsKey("manpowerExcelRowNum" + batchAttrSuffix)) {
                    ValidationException tmpVe = ve;
                    ve = new ValidationException();
                    ve.addMessageWithArgs("msg.validation.batch_process_excel_data_at_row",
                            fs.getInt("manpowerExcelRowNum" + batchAttrSuffix, 0) + 1);
                    ve.addMessages(tmpVe.getMessages());
                }

                throw ve;
            }
            allFsList.add(childFs);
        }

        return allFsList;
    }

    @Override
    public List<FormSetting> separateBatchUpdateSpManpowerRequirementChangeFormSetting(Company company, User user, FormSetting fs,
            ProjectBase projBase, int currentVersion, List<String> extraDoneMessageList) throws ValidationException, ServerException {
        List<FormSetting> allFsList = new ArrayList<>();

        CtuResourceBundle rb = user.getResourceBundle();
        ValidationException ve = new ValidationException();
        double spProjInvestedMonthTotal = getSpProjInvestedMonthTotal(projBase);
        List<String> manpowerKeyList = CtuUtil.makeTokens(fs.getValue("manpowerKey"), ",");
        List<String> identificationNumbersList = new ArrayList<>();
        for (String manpowerKeyStr : manpowerKeyList) {
            int manpowerKey = -1;
            try {
                manpowerKey = Integer.parseInt(manpowerKeyStr);
            } catch (Exception e) {
            }
            if (manpowerKey < 0)
                continue;
            String batchAttrSuffix = String.format("_%s", manpowerKey);

            FormSetting childFs = new FormSetting();

            childFs.put("manpowerKey", String.valueOf(manpowerKey));
            // identification_numbers
            TMServerUtil.separateBatchFormSettingValue(fs, "identification_numbers", batchAttrSuffix, childFs);
            String identificationNumbers = null;
            if (childFs.containsKey("identification_numbers")) {
                identificationNumbers = childFs.getValue("identification_numbers").toUpperCase();
                childFs.put("identification_numbers", identificationNumbers);
            }
            // nationality
            TMServerUtil.separateBatchFormSettingValue(fs, "nationality", batchAttrSuffix, childFs);
            Integer nationality = (childFs.containsKey("nationality") ? childFs.getInt("nationality", 0) : null);
            // gender
            TMServerUtil.separateBatchFormSettingValue(fs, "gender", batchAttrSuffix, childFs);
            Integer gender = (childFs.containsKey("gender") ? childFs.getInt("gender", 0) : null);
            // name
            TMServerUtil.separateBatchFormSettingValue(fs, "name", batchAttrSuffix, childFs);
            String name = (childFs.containsKey("name") ? childFs.getValue("name") : null);
            // education_qualifications
            TMServerUtil.separateBatchFormSettingValue(fs, "education_qualifications", batchAttrSuffix, childFs);
            // graduation_year
            TMServerUtil.separateBatchFormSettingValue(fs, "graduation_year", batchAttrSuffix, childFs);
            BasicValidation.validatePositiveInteger(fs, "graduation_year" + batchAttrSuffix, rb.getString("wm.label.sp_mr_graduation_year"),
                    false, true, ve, true, "msg.validation.no_value", "msg.validation.value_must_be_positive", "msg.validation.value_must_be_int");
            // graduation_month
            TMServerUtil.separateBatchFormSettingValue(fs, "graduation_month", batchAttrSuffix, childFs);
            // experience
            TMServerUtil.separateBatchFormSettingValue(fs, "experience", batchAttrSuffix, childFs);
            // working_seniority
            TMServerUtil.separateBatchFormSettingValue(fs, "working_seniority", batchAttrSuffix, childFs);
            BasicValidation.validateDouble(fs, "working_seniority" + batchAttrSuffix, rb.getString("wm.label.sp_mr_working_seniority"), false, true, ve);
            // official_rank
            TMServerUtil.separateBatchFormSettingValue(fs, "official_rank", batchAttrSuffix, childFs);
            // post
            TMServerUtil.separateBatchFormSettingValue(fs, "post", batchAttrSuffix, childFs);
            // invested_month
            TMServerUtil.separateBatchFormSettingValue(fs, "invested_month", batchAttrSuffix, childFs);
            BasicValidation.validateDouble(fs, "invested_month" + batchAttrSuffix, rb.getString("wm.label.sp_mr_invested_month"), false, true, ve);
            Double investedMonth = (childFs.containsKey("invested_month") ? childFs.getDouble("invested_month", 0.0d, 0.0d, 2) : null);
            // changed_month
            TMServerUtil.separateBatchFormSettingValue(fs, "changed_month", batchAttrSuffix, childFs);
            BasicValidation.validateDouble(fs, "changed_month" + batchAttrSuffix, rb.getString("wm.label.sp_mrc_changed_month"), false, true, ve);
            Double changedMonth = (childFs.containsKey("changed_month") ? childFs.getDouble("changed_month", 0.0d, 0.0d, 2) : null);
            // changed_reason
            TMServerUtil.separateBatchFormSettingValue(fs, "changed_reason", batchAttrSuffix, childFs);
            Integer changedReason = (childFs.containsKey("changed_reason") ? childFs.getInt("changed_reason", 0) : null);
            // changed_at
            TMServerUtil.separateBatchFormSettingValue(fs, "changed_at", batchAttrSuffix, childFs);
            BasicValidation.validateDate(fs, "changed_at" + batchAttrSuffix, rb.getString("wm.label.sp_mrc_changed_at"), true, false, ve);
            // changed_note
            TMServerUtil.separateBatchFormSettingValue(fs, "changed_note", batchAttrSuffix, childFs);
            // original_manpower_key
            TMServerUtil.separateBatchFormSettingValue(fs, "original_manpower_key", batchAttrSuffix, childFs);
            Integer originalManpowerKey = (childFs.containsKey("original_manpower_key") ? childFs.getInt("original_manpower_key", 0) : null);

            if (identificationNumbers != null && identificationNumbers.length() > 0) {
                if (identificationNumbersList.contains(identificationNumbers) ||
                        findSpManpowerRequirementsByExtraWhere(projBase.getProjObjKey(),
                                String.format(" smr.version = %d AND smr.manpower_key <> %d AND smr.identification_numbers LIKE '%s' AND smr.is_archived_flag = 'N'",
                                        currentVersion, (originalManpowerKey != null ? originalManpowerKey : 0), Strings.CS.replace(identificationNumbers, "'", "''")
                                )).size() > 0 ||
                        findSpManpowerRequirementChangesByExtraWhere(projBase.getProjObjKey(),
                                String.format(" smrc.manpower_key <> %d AND smrc.identification_numbers LIKE '%s' AND smrc.is_archived_flag = 'N'",
                                        manpowerKey, Strings.CS.replace(identificationNumbers, "'", "''")
                                )).size() > 0
                )
                {
                    ve.addMessage("identification_numbers" + batchAttrSuffix, rb.getString("wm.label.sp_mr_identification_numbers"),
                            false, "msg.validation.data_is_repeat");

                    fs.markLabel("identification_numbers" + batchAttrSuffix);
                }

                if (name != null && extraDoneMessageList != null) {
                    if (findAllSpManpowerRequirementsByExtraWhere(company.getCompanyKey(),
                            String.format(" smr.proj_obj_key <> %d AND smr.version >= (SELECT latest_version FROM project WHERE proj_obj_key = smr.proj_obj_key) AND smr.identification_numbers LIKE '%s' AND smr.name NOT LIKE '%s' AND smr.is_archived_flag = 'N'",
                                    projBase.getProjObjKey(), Strings.CS.replace(identificationNumbers, "'", "''"), Strings.CS.replace(name, "'", "''")
                            )).size() > 0 ||
                            findAllSpManpowerRequirementChangesByExtraWhere(company.getCompanyKey(),
                                    String.format(" smrc.proj_obj_key <> %d AND smrc.identification_numbers LIKE '%s' AND smrc.name NOT LIKE '%s' AND smrc.is_archived_flag = 'N'",
                                            projBase.getProjObjKey(), Strings.CS.replace(identificationNumbers, "'", "''"), Strings.CS.replace(name, "'", "''")
                                    )).size() > 0
                    )
                    {
                        extraDoneMessageList.add(String.format("%s: %s %s", rb.getString("wm.label.sp_mr_identification_numbers"), identificationNumbers,
                                rb.getString("msg.validation.sp_identification_numbers_and_name_not_match")
                        ));
                    }
                }

                identificationNumbersList.add(identificationNumbers);
            }

            if (identificationNumbers != null && nationality != null) {
                if (nationality == 1)   // nationality = TW
                    BasicValidation.validateTWIdentificationNumbers(fs, "identification_numbers" + batchAttrSuffix,
                            rb.getString("wm.label.sp_mr_identification_numbers"), false,
                            gender != null ? String.valueOf(gender) : null,
                            ve);
                else
                    BasicValidation.validateEmpty(fs, "identification_numbers" + batchAttrSuffix,
                            rb.getString("wm.label.sp_mr_identification_numbers"), false, ve);
            }
            if (nationality != null)
                BasicValidation.validateEmpty(fs, "nationality" + batchAttrSuffix, rb.getString("wm.label.sp_mr_nationality"), false, ve);
            if (gender != null)
                BasicValidation.validateEmpty(fs, "gender" + batchAttrSuffix, rb.getString("wm.label.sp_mr_gender"), false, ve);
            if (name != null)
                BasicValidation.validateEmpty(fs, "name" + batchAttrSuffix, rb.getString("wm.label.sp_mr_name"), false, ve);

            if (extraDoneMessageList != null) {
                if (((changedMonth != null) && (changedMonth > spProjInvestedMonthTotal)) ||
                        !checkSpManpowerRequirementAvailableInvestedMonthTotal(company, projBase, identificationNumbers, manpowerKey, investedMonth, changedMonth))
                    extraDoneMessageList.add(String.format("%s: %s %s",
                            rb.getString("wm.label.sp_mr_identification_numbers"),
                            (identificationNumbers != null && identificationNumbers.length() > 0) ? identificationNumbers : rb.getString("msg.warning.not_available"),
                            rb.getString("msg.validation.sp_invested_month_out_of_range")));
            }

            if (changedReason != null) {
                if (changedReason == 2 || changedReason == 3)
                    BasicValidation.validateEmpty(fs, "changed_at" + batchAttrSuffix, rb.getString("wm.label.sp_mrc_changed_at"), false, ve);
                if (changedReason == 5)
                    BasicValidation.validateEmpty(fs, "changed_note" + batchAttrSuffix, rb.getString("wm.label.sp_mrc_changed_note"), false, ve);
            }

            if (ve.hasMessage())
                throw ve;

            allFsList.add(childFs);
        }

        return allFsList;
    }
}

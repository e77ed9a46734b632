/*
 * Splits one batch form submission that carries fields for several issues into one FormSetting per
 * issue, and returns these in the order of the issue keys. Every field of an issue is sent with an
 * underscore-and-key suffix. The shared company module supplies each issue type's user-defined
 * attribute definitions, and the project role decides how those attributes are handled. One
 * ValidationException gathers messages across the loop and is thrown after the first issue that
 * leaves any. For each issue that passes, a follow-up task is submitted to a new single-thread
 * executor before its setting is added to the result.
 */
package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.MarsModule;
import com.fenmetia.tm.data.MarsUdaDef;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserProjRole;
import com.fenmetia.tm.data.dao.MarsDaoIF;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring service that also acts as a TimestampedObjectCacheManager keyed by Integer with
 * MarsModule values; getMarsModule(comp) supplies the company's module.
 */
@Service
public class MarsIFImpl extends TimestampedObjectCacheManager<Integer, MarsModule> implements MarsIF {
    /**
     * Used only for debug output while summing computed attributes of type 13.
     */
    static final Logger LOGGER;
    /**
     * Used to work out the caller's role in the project, which decides whether the caller is
     * limited to worker access.
     */
    @Autowired
    ProjectIF projectIF;
    /**
     * Loads the stored issue when attribute values are processed for an update rather than an add.
     */
    @Autowired
    private MarsDaoIF MarsDao;

    /**
     * Runs in one transaction. isAdd skips loading an existing issue, and skipValidation turns off
     * every check below. inline is only passed on to attribute processing.
     */
    @Transactional
    public List separateBatchUpdateMarsIssueFormSetting(Company comp, User cookieUser, FormSetting multiFs, Project proj, boolean isAdd, boolean inline, boolean skipValidation) {
        try {
            List multiFsList = new ArrayList();
            // Localized labels from the caller's resource bundle name the fields in validation
            // messages.
            CtuResourceBundle msgs = cookieUser.getResourceBundle();
            ValidationException validExp = new ValidationException();
            // Stays false when no project is given, so attribute processing then runs without the
            // worker-only restriction.
            boolean onlyWorkerUpr = false;
            if (proj != null) {
                UserProjRole upr = this.projectIF.computeUserProjRole(proj, cookieUser);
                onlyWorkerUpr = upr != null && upr.canWorkOnly();
            }

            MarsModule mip = this.getMarsModule(comp);
            // Splits issueObjKey on commas, so "12,x,42" gives the tokens "12", "x" and "42".
            List issueObjKeyList = CtuUtil.makeTokens(multiFs.getValue("issueObjKey"), ",");
            for (String issueObjKey : (List<String>) issueObjKeyList) {
                // -1 marks a key that could not be parsed. Together with the check below, it skips
                // both non-numeric tokens like "x" and negative numbers.
                int BatchUid = -1;

                try {
                    BatchUid = Integer.parseInt(issueObjKey);
                } catch (Exception e) {
                }

                if (BatchUid < 0) {
                    continue;
                }

                // For key 42 the suffix is "_42", so this issue's summary is read from
                // "summary_42".
                String suffix = String.format("_%s", BatchUid);
                FormSetting value = new FormSetting();
                value.put("issueObjKey", String.valueOf(BatchUid));
                // editFlag is shared by all issues and defaults to "Y" when the form lacks it.
                value.put("editFlag", multiFs.getValue("editFlag", "Y"));
                TMServerUtil.separateBatchFormSettingValue(multiFs, "summary", suffix, value);
                // The length check, up to 255 characters, runs only when a summary was separated
                // into this issue's setting.
                if (value.containsKey("summary") && !skipValidation) {
                    BasicValidation.validateStringLength(multiFs, "summary" + suffix, msgs.getString("wm.label.mars_issue_summary"), false, 255, validExp, msgs);
                }

                TMServerUtil.separateBatchFormSettingValue(multiFs, "description", suffix, value);
                TMServerUtil.separateBatchFormSettingValue(multiFs, "issue_type_key", suffix, value);
                if (!skipValidation) {
                    BasicValidation.validateEmpty(multiFs, "issue_type_key" + suffix, msgs.getString("wm.label.mars_issue_type"), false, validExp);
                }

                // -1 when no type was sent. The attribute block further down needs a key above
                // zero.
                int issueTypeKey = value.getInt("issue_type_key", -1);
                // The default is below zero, so a value under "ownerKey_42" overrides the
                // separated owner_key only when it is a non-negative number.
                int originalOwnerKey = multiFs.getInt("ownerKey" + suffix, -48763);
                TMServerUtil.separateBatchFormSettingValue(multiFs, "owner_key", suffix, value);
                if (value.containsKey("owner_key")) {
                    if (originalOwnerKey >= 0) {
                        value.put("owner_key", Integer.toString(originalOwnerKey));
                    }

                    if (!skipValidation) {
                        BasicValidation.validateEmpty(multiFs, "owner_key" + suffix, msgs.getString("wm.label.mars_issue_owner"), false, validExp);
                    }
                }

                int originalManagerKey = multiFs.getInt("managerKey" + suffix, -48763);
                TMServerUtil.separateBatchFormSettingValue(multiFs, "manager_key", suffix, value);
                if (value.containsKey("manager_key")) {
                    if (originalManagerKey >= 0) {
                        value.put("manager_key", Integer.toString(originalManagerKey));
                    }

                    if (!skipValidation) {
                        BasicValidation.validateEmpty(multiFs, "manager_key" + suffix, msgs.getString("wm.label.mars_issue_manager"), false, validExp);
                    }
                }

                TMServerUtil.separateBatchFormSettingValue(multiFs, "priority", suffix, value);
                // Built from the date in plan_start0 plus hour plan_start1 and minute plan_start2.
                // An empty or unparseable date leaves it null, and then plan_start is stored as
                // the text "null".
                Long dueDate = null;
                if (multiFs.containsKey("plan_start0" + suffix)) {
                    try {
                        CtuDate dueCtuDate = new CtuDate(multiFs.getValue("plan_start0" + suffix));
                        if (!dueCtuDate.isEmpty()) {
                            Date newDueDate = dueCtuDate.toDate();
                            newDueDate.setHours(multiFs.getInt("plan_start1" + suffix, 0));
                            newDueDate.setMinutes(multiFs.getInt("plan_start2" + suffix, 0));
                            dueDate = newDueDate.getTime();
                        }
                    } catch (Exception e) {
                    }

                    value.put("plan_start", String.valueOf(dueDate));
                    if (!skipValidation) {
                        BasicValidation.validateDate(multiFs, "plan_start0" + suffix, msgs.getString("wm.label.mars_issue_plan_start"), true, false, validExp);
                    }
                }

                long currentTime = System.currentTimeMillis();
                // A planned start later than the current time is rejected and its date field is
                // marked.
                if (dueDate != null && dueDate > currentTime && !skipValidation) {
                    multiFs.markLabel("plan_start0" + suffix);
                    validExp.addMessage(String.format("%s: %s %s", msgs.getString("wm.label.mars_issue_plan_start"), msgs.getString("msg.validation.can_not_later_than"), msgs.getString("wm.label.now_date")));
                }

                // Built the same way as the planned start, but from the plan_finish0, plan_finish1
                // and plan_finish2 fields.
                Long needByDate = null;
                if (multiFs.containsKey("plan_finish0" + suffix)) {
                    try {
                        CtuDate needByCtuDate = new CtuDate(multiFs.getValue("plan_finish0" + suffix));
                        if (!needByCtuDate.isEmpty()) {
                            Date newNeedByDate = needByCtuDate.toDate();
                            newNeedByDate.setHours(multiFs.getInt("plan_finish1" + suffix, 0));
                            newNeedByDate.setMinutes(multiFs.getInt("plan_finish2" + suffix, 0));
                            needByDate = newNeedByDate.getTime();
                        }
                    } catch (Exception e) {
                    }

                    value.put("plan_finish", String.valueOf(needByDate));
                    if (!skipValidation) {
                        BasicValidation.validateDate(multiFs, "plan_finish0" + suffix, msgs.getString("wm.label.mars_issue_plan_finish"), true, false, validExp);
                    }
                }

                // Only when both dates parsed. A finish of 9:00 against a start of 10:00 on the
                // same day adds the message that the finish cannot be earlier than the start.
                if (dueDate != null && needByDate != null && dueDate > needByDate && !skipValidation) {
                    multiFs.markLabel("plan_finish0" + suffix);
                    validExp.addMessage(String.format("%s: %s %s", msgs.getString("wm.label.mars_issue_plan_finish"), msgs.getString("msg.validation.can_not_earlier_than"), msgs.getString("wm.label.mars_issue_plan_start")));
                }

                // Actual finish uses the same date, hour and minute split. Like the planned start,
                // it must not lie in the future.
                Long acFinishDate = null;
                if (multiFs.containsKey("actual_finish0" + suffix)) {
                    try {
                        CtuDate acFinishCtuDate = new CtuDate(multiFs.getValue("actual_finish0" + suffix));
                        if (!acFinishCtuDate.isEmpty()) {
                            Date nowDate = acFinishCtuDate.toDate();
                            nowDate.setHours(multiFs.getInt("actual_finish1" + suffix, 0));
                            nowDate.setMinutes(multiFs.getInt("actual_finish2" + suffix, 0));
                            acFinishDate = nowDate.getTime();
                        }
                    } catch (Exception e) {
                    }

                    value.put("actual_finish", String.valueOf(acFinishDate));
                    if (!skipValidation) {
                        BasicValidation.validateDate(multiFs, "actual_finish0" + suffix, msgs.getString("wm.label.mars_issue_actual_finish"), true, false, validExp);
                    }
                }

                if (acFinishDate != null && acFinishDate > currentTime && !skipValidation) {
                    multiFs.markLabel("actual_finish0" + suffix);
                    validExp.addMessage(String.format("%s: %s %s", msgs.getString("wm.label.mars_issue_actual_finish"), msgs.getString("msg.validation.can_not_later_than"), msgs.getString("wm.label.now_date")));
                }

                // The state and process fields are taken only when a mode is sent. The mode
                // decides which of them are reset to "0".
                TMServerUtil.separateBatchFormSettingValue(multiFs, "mode", suffix, value);
                if (value.containsKey("mode")) {
                    int mode = value.getInt("mode", 0);
                    // Mode 0 resets both groups, mode 1 only the process keys, mode 2 only the
                    // state key. Any other mode keeps all values as sent.
                    boolean modeState = mode == 0 || mode == 2;
                    boolean modeProcess = mode == 0 || mode == 1;
                    TMServerUtil.separateBatchFormSettingValue(multiFs, "issue_state_key", suffix, value);
                    if (value.containsKey("issue_state_key" + suffix) && !skipValidation) {
                        BasicValidation.validateEmpty(multiFs, "issue_state_key" + suffix, msgs.getString("wm.label.states"), false, validExp);
                    }

                    if (modeState) {
                        value.put("issue_state_key", "0");
                    }

                    TMServerUtil.separateBatchFormSettingValue(multiFs, "process_key", suffix, value);
                    TMServerUtil.separateBatchFormSettingValue(multiFs, "process_instance_key", suffix, value);
                    TMServerUtil.separateBatchFormSettingValue(multiFs, "workflow_state_key", suffix, value);
                    TMServerUtil.separateBatchFormSettingValue(multiFs, "workflow_state_instance_key", suffix, value);
                    if (modeProcess) {
                        value.put("process_key", "0");
                        value.put("process_instance_key", "0");
                        value.put("workflow_state_key", "0");
                        value.put("workflow_state_instance_key", "0");
                    }

                    TMServerUtil.separateBatchFormSettingValue(multiFs, "is_reset_issue", suffix, value);
                }

                TMServerUtil.separateBatchFormSettingValue(multiFs, "visibility", suffix, value);
                TMServerUtil.separateBatchFormSettingValue(multiFs, "solution", suffix, value);
                TMServerUtil.separateBatchFormSettingValue(multiFs, "knowledges", suffix, value);
                TMServerUtil.separateBatchFormSettingValue(multiFs, "memo", suffix, value);
                TMServerUtil.separateBatchFormSettingValue(multiFs, "is_reset_issue", suffix, value);
                TMServerUtil.separateBatchFormSettingValue(multiFs, "selected_todo_owners", suffix, value);
                TMServerUtil.separateBatchFormSettingValue(multiFs, "originTodoOwners", suffix, value);
                TMServerUtil.separateBatchFormSettingValue(multiFs, "originTodoOwnersLogMsg", suffix, value);
                // The signature file must not be empty whenever the form sends one for this issue,
                // even when it is blank.
                if (multiFs.containsKey("signature_record_file" + suffix) && !skipValidation) {
                    BasicValidation.validateEmpty(multiFs, "signature_record_file" + suffix, msgs.getString("wm.label.signature_record_file"), false, validExp);
                }

                TMServerUtil.separateBatchFormSettingValue(multiFs, "signature_record_file", suffix, value);
                // Attribute types 14, 15 and 16, whose required check is skipped in batch mode.
                Set<Integer> DoNotCheckUdaTypes = Set.of(Integer.valueOf(15), Integer.valueOf(16), Integer.valueOf(14));

                String udaKeyName = "";
                List udaDefs = null;
                // Attributes are processed only for a known issue type that has a definition list.
                // Their values are copied into udaFs under names without the suffix, so the module
                // can read them as if for a single issue.
                if (issueTypeKey > 0 && (udaDefs = mip.getMarsUda().getDetailUdaOrder(issueTypeKey)) != null) {
                    FormSetting udaFs = new FormSetting();
                    for (MarsUdaDef mud : (List<MarsUdaDef>) udaDefs) {
                        udaKeyName = "uda" + mud.getUdaRefNo();
                        // Type 9 arrives as two parts, _0 and _1, and both are copied when the
                        // first part is present.
                        if (mud.getUdaType() == 9 && multiFs.containsKey(udaKeyName + "_0" + suffix)) {
                            udaFs.put(udaKeyName + "_0", multiFs.getValue(udaKeyName + "_0" + suffix));
                            udaFs.put(udaKeyName + "_1", multiFs.getValue(udaKeyName + "_1" + suffix));
                            continue;
                        }

                        // For a type 13 attribute with ref number 10, "4" in uda3 and "9" in uda8
                        // give "5". Values that are missing or not integers count as 0.
                        if (mud.getUdaType() == 13) {
                            // Computed value: the UDA two places before adds, the one seven places before subtracts
                            int checkUdaRefNo = mud.getUdaRefNo();
                            int sum = 0;
                            for (MarsUdaDef mudSub : (List<MarsUdaDef>) udaDefs) {
                                LOGGER.debug("checkUdaRefNo->" + mudSub.getUdaRefNo());
                                if (mudSub.getUdaRefNo() == checkUdaRefNo - 7) {
                                    String resultStr1 = multiFs.getValue("uda" + mudSub.getUdaRefNo() + suffix);

                                    try {
                                        sum -= Integer.parseInt(resultStr1);
                                    } catch (NumberFormatException e) {
                                    }
                                }

                                if (mudSub.getUdaRefNo() == checkUdaRefNo - 2) {
                                    String resultStr2 = multiFs.getValue("uda" + mudSub.getUdaRefNo() + suffix);

                                    try {
                                        sum += Integer.parseInt(resultStr2);
                                    } catch (NumberFormatException e) {
                                    }
                                }
                            }

                            udaFs.put(udaKeyName, Integer.toString(sum));
                            continue;
                        }

                        // Type 12 is an hour part and a minute part. For an optional attribute
                        // with only one part filled, a missing hour becomes the localized am label
                        // followed by "120", and a missing minute becomes "0".
                        if (mud.getUdaType() == 12 && (multiFs.containsKey(udaKeyName + "_0" + suffix) || multiFs.containsKey(udaKeyName + "_1" + suffix))) {
                            String pickHour = multiFs.getValue(udaKeyName + "_0" + suffix, "");
                            String pickMin = multiFs.getValue(udaKeyName + "_1" + suffix, "");
                            if (!mud.isRequired() && pickHour.length() + pickMin.length() > 0) {
                                pickHour = pickHour.length() == 0 ? msgs.getString("wm.label.date_format_am") + "120" : pickHour;
                                pickMin = pickMin.length() == 0 ? "0" : pickMin;
                            }

                            udaFs.put(udaKeyName + "_0", pickHour);
                            udaFs.put(udaKeyName + "_1", pickMin);
                            continue;
                        }

                        // Every other type is copied as sent. The required empty check skips types
                        // 3, 4, 5, 6, 8, 12, 14, 15, 16 and 17, whose values are checked later by
                        // the module.
                        if (multiFs.containsKey(udaKeyName + suffix)) {
                            if (mud.isRequired() && (!DoNotCheckUdaTypes.contains(mud.getUdaType()) || !multiFs.getValue("isBatch", "0").equals("1")) && mud.getUdaType() != 6 && mud.getUdaType() != 8 && mud.getUdaType() != 3 && mud.getUdaType() != 12 && mud.getUdaType() != 4 && mud.getUdaType() != 5 && mud.getUdaType() != 16 && mud.getUdaType() != 14 && mud.getUdaType() != 15 && mud.getUdaType() != 17 && !skipValidation) {
                                BasicValidation.validateEmpty(multiFs, udaKeyName + suffix, mud.getName(), false, validExp);
                            }

                            // Passes batch mode on to the module through udaFs.
                            if (multiFs.getValue("isBatch", "0").equals("1")) {
                                udaFs.put("isBatch", "1");
                            }

                            udaFs.put(udaKeyName, multiFs.getValue(udaKeyName + suffix));
                            continue;
                        }

                        // On add, types 15 and 16 that the form lacks are still entered, with an
                        // empty default. They keep the suffixed key.
                        if (isAdd && (mud.getUdaType() == 15 || mud.getUdaType() == 16)) {
                            udaFs.put(udaKeyName + suffix, multiFs.getValue(udaKeyName + suffix, ""));
                        }
                    }

                    // The module is called only when at least one attribute value was collected.
                    if (udaFs.getMap().size() > 0) {
                        Issue issue = null;
                        if (!isAdd) {
                            try {
                                // Data access failures are wrapped in a ServerException.
                                issue = this.MarsDao.loadIssue(BatchUid);
                            } catch (DataAccessException dae) {
                                throw new ServerException(dae);
                            }
                        }

                        List filterDefs = new ArrayList();
                        // In batch mode, type 14 definitions are left out of processing.
                        if (multiFs.getValue("isBatch", "0").equals("1")) {
                            for (MarsUdaDef oneMud : (List<MarsUdaDef>) udaDefs) {
                                if (oneMud.getUdaType() != 14) {
                                    filterDefs.add(oneMud);
                                }
                            }

                            udaDefs = filterDefs;
                        }

                        // Returns the string values that are stored on this issue's setting as the
                        // object udaValues. Any problems it finds are added to the shared
                        // exception.
                        String[] udaValues = mip.getMarsUda().processUdaInputValues(issue, 200, 0, udaDefs, udaFs, validExp, onlyWorkerUpr, false, inline, skipValidation, issueTypeKey);
                        value.putObject("udaValues", udaValues);
                    }

                    // Labels the module marked on the unsuffixed names are marked again on the
                    // suffixed batch fields, so the form points at this issue's inputs.
                    Map markedMap = udaFs.getMarkedMap();
                    for (String markedKey : (Set<String>) markedMap.keySet()) {
                        multiFs.markLabel(markedKey + suffix);
                    }
                }

                // The exception is shared by all issues. The first issue that leaves any message
                // ends the whole call, and issues after it are not processed.
                if (validExp.hasMessage()) {
                    throw validExp;
                }

                // Packs hour and minute as hour*100+minute, so 14:05 becomes 1405.
                int hourAndMinute = multiFs.getInt("plan_finish1" + suffix, 0) * 100 + multiFs.getInt("plan_finish2" + suffix, 0);
                // Built from the raw planned-finish fields and passed, together with the packed
                // time, to the task below.
                CtuDate date = new CtuDate(multiFs.getValue("plan_finish0" + suffix), multiFs.getValue("plan_finish1" + suffix), multiFs.getValue("plan_finish2" + suffix));

                long startTime = System.nanoTime();
                // A final copy of the key is needed because the lambda cannot capture the
                // reassigned loop variable.
                int finalBatchUid = BatchUid;

                // The follow-up work for this issue runs on its own thread
                ExecutorService executorService = Executors.newSingleThreadExecutor();
                // Submission returns at once, so the task may run after this setting has been
                // added or the method has returned. It shares multiFs with later iterations.
                executorService.submit(() -> {
                    this._lambda$separateBatchUpdateMarsIssueFormSetting$3(comp, finalBatchUid, date, hourAndMinute, multiFs, suffix);
                });
                long endTime = System.nanoTime();
                long duration = endTime - startTime;
                // Only issues that passed validation reach the result list.
                multiFsList.add(value);
            }

            return multiFsList;
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }
}

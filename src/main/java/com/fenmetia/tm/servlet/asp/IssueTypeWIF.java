/*
 * A Spring controller that registers named request handlers with the "ASP" dispatcher for setting
 * up issue types. It creates a type from a form or from imported XML, edits its processing mode,
 * states, processes, action processes and action states, stores its sort and app-list fields, and
 * lists, deletes and downloads its tag files. Full-page handlers read a FormSetting and collect
 * problems into one ValidationException, whose messages are shown when the page is drawn again.
 * They then call marsIF and either forward to another registered request or pick a display
 * template. AJAX handlers answer through TMWMUtil.setResponseDataToJSONType. Field choices move
 * between page and storage as "category,udaSet,refNo" strings, translated by two lookup helpers
 * over lists of CommonAttributeDefMini.
 */
package com.fenmetia.tm.servlet.asp;

import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.ProcessRequest;
import com.fenmetia.framework.servlet.RequestDispatchManager;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.ActionProcess;
import com.fenmetia.tm.data.ActionStateDef;
import com.fenmetia.tm.data.CommonAttributeDef;
import com.fenmetia.tm.data.CommonAttributeDefMini;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.IssuePriority;
import com.fenmetia.tm.data.IssueProcess;
import com.fenmetia.tm.data.IssueStateDef;
import com.fenmetia.tm.data.IssueType;
import com.fenmetia.tm.data.MarsAttribute;
import com.fenmetia.tm.data.MarsBia;
import com.fenmetia.tm.data.MarsBiaDef;
import com.fenmetia.tm.data.MarsBiaTag;
import com.fenmetia.tm.data.MarsBiaTitle;
import com.fenmetia.tm.data.MarsModule;
import com.fenmetia.tm.data.MarsSetting;
import com.fenmetia.tm.data.MarsUdaDef;
import com.fenmetia.tm.data.MarsUdaTag;
import com.fenmetia.tm.data.ProcessBase;
import com.fenmetia.tm.data.TagFile;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.StateDaoIF;
import com.fenmetia.tm.server.BasicValidation;
import com.fenmetia.tm.server.MarsIF;
import com.fenmetia.tm.server.ObjIF;
import com.fenmetia.tm.server.UdaIF;
import com.fenmetia.tm.server.UdaMultiLayerSelectHelper;
import com.fenmetia.tm.server.marsAttributePermission.MarsAttributePermissionHelper;
import com.fenmetia.tm.servlet.TMWMUtil;
import com.google.common.collect.Lists;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Random;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

@Controller
public class IssueTypeWIF
{
    /**
     * Several handlers log a failure here and then add a validation message instead of letting the
     * exception propagate.
     */
    private static final Logger LOG = LoggerFactory.getLogger(IssueTypeWIF.class);
    @Autowired
    private Application app;
    @Autowired
    private VirtualSession session;
    /**
     * The dispatcher qualified "ASP". Every handler below is registered into it at startup, and
     * both create handlers also use it to forward to "mars_setting_edit_issue_type_group" after
     * success.
     */
    @Autowired
    @Qualifier("ASP")
    private RequestDispatchManager rm;
    /**
     * Most handlers read and change issue types, states, processes, priorities and settings
     * through this service.
     */
    @Autowired
    private MarsIF marsIF;
    @Autowired
    private ObjIF objIF;
    /**
     * Supplies tag files, tag-file records and UDA tag names to the tag-file and quality-setting
     * handlers.
     */
    @Autowired
    private UdaIF udaIF;
    /**
     * Used only once, to load the process list placed on the settings page.
     */
    @Autowired
    private StateDaoIF stateDaoIF;

    /**
     * Runs after injection, so rm is already set when the handlers are registered. Each anonymous
     * ProcessRequest only passes its WebContext to the private method that does the work. The
     * string keys are what the dispatcher matches incoming requests against.
     */
    @PostConstruct
    private void registerRequests()
    {
        // The two create paths: the manual form and the form prefilled from an imported XML. Both
        // forward to the group-editing request on success.
        rm.registerProcessRequest("mars_add_issue_type", new ProcessRequest()
        {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException
            {
                addIssueType(cont);
            }
        });
        rm.registerProcessRequest("mars_add_issue_type_from_xml", new ProcessRequest()
        {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException
            {
                addIssueTypeFromXML(cont);
            }
        });
        // Saves the processing mode. It then draws the same settings page that
        // "mars_setting_issue_edit_type" shows, by calling editIssueTypeSettings directly rather
        // than through the dispatcher.
        rm.registerProcessRequest("mars_save_issue_type_handle_mode", new ProcessRequest()
        {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException
            {
                saveIssueTypeHandleMode(cont);
            }
        });
        rm.registerProcessRequest("mars_setting_issue_edit_type", new ProcessRequest()
        {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException
            {
                editIssueTypeSettings(cont);
            }
        });
        // AJAX save of the sort field, sort option and three app-list fields chosen on the
        // settings page.
        rm.registerProcessRequest("save_mars_attribute_data", new ProcessRequest()
        {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException
            {
                saveIssueTypeSettingData(cont);
            }
        });
        rm.registerProcessRequest("mars_quality_issue_setting", new ProcessRequest()
        {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException
            {
                editQualityIssueType(cont);
            }
        });
        // These three keys manage the action processes of an issue type, and each answers with
        // JSON.
        rm.registerProcessRequest("mars_setting_do_add_action_processes_via_ajax", new ProcessRequest()
        {
            @Override
            public void toProcess(WebContext cont) throws ServerException, SkipTemplateException
            {
                doAddActionProcessesViaAjax(cont);
            }
        });
        rm.registerProcessRequest("mars_setting_do_delete_action_process_via_ajax", new ProcessRequest()
        {
            @Override
            public void toProcess(WebContext cont) throws ServerException, SkipTemplateException
            {
                doDeleteActionProcessViaAjax(cont);
            }
        });
        rm.registerProcessRequest("mars_setting_do_default_action_process_via_ajax", new ProcessRequest()
        {
            @Override
            public void toProcess(WebContext cont) throws ServerException, SkipTemplateException
            {
                doChangeDefaultActionProcessViaAjax(cont);
            }
        });
        // These three keys add, edit and delete action state definitions. Edit and delete keep at
        // least one other finish state.
        rm.registerProcessRequest("mars_setting_do_add_action_state_def_via_ajax", new ProcessRequest()
        {
            @Override
            public void toProcess(WebContext cont) throws ServerException, SkipTemplateException
            {
                doAddActionStateDefViaAjax(cont);
            }
        });
        rm.registerProcessRequest("mars_setting_do_edit_action_state_def_via_ajax", new ProcessRequest()
        {
            @Override
            public void toProcess(WebContext cont) throws ServerException, SkipTemplateException
            {
                doEditActionStateDefViaAjax(cont);
            }
        });
        rm.registerProcessRequest("mars_setting_do_delete_action_state_def_via_ajax", new ProcessRequest()
        {
            @Override
            public void toProcess(WebContext cont) throws ServerException, SkipTemplateException
            {
                doDeleteActionStateDefViaAjax(cont);
            }
        });
        // Issue state deletion and issue process deletion, each guarded so the type keeps a finish
        // state or a second process.
        rm.registerProcessRequest("mars_issue_type_delete_state", new ProcessRequest()
        {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException
            {
                doDeleteIssueStateDefViaAjax(cont);
            }
        });
        rm.registerProcessRequest("mars_delete_issue_type_process", new ProcessRequest()
        {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException
            {
                deleteIssueTypeProcess(cont);
            }
        });
        // Tag-file listing, deletion and download. Each works on the file stored under the
        // company's tag-file directory by object key.
        rm.registerProcessRequest("mars_file_list", new ProcessRequest()
        {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException
            {
                getTagFileList(cont);
            }
        });
        rm.registerProcessRequest("mars_delete_tag_file", new ProcessRequest()
        {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException
            {
                deleteTagFile(cont);
            }
        });
        rm.registerProcessRequest("mars_download_tag_file", new ProcessRequest()
        {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException
            {
                downloadTagFile(cont);
            }
        });
        rm.registerProcessRequest("mars_issue_type_update_state", new ProcessRequest()
        {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException
            {
                doEditIssueStateDefViaAjax(cont);
            }
        });
        // Import shows the upload page. Export streams the type as an XML file.
        rm.registerProcessRequest("mars_setting_issue_add_type_by_import", new ProcessRequest()
        {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException
            {
                importIssueTypeXML(cont);
            }
        });
        rm.registerProcessRequest("mars_issue_type_export_template", new ProcessRequest()
        {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException
            {
                templateToXML(cont);
            }
        });
    }

    /**
     * add new issue type
     */
    private void addIssueType(WebContext cont) throws SkipTemplateException
    {
        // Creation runs in a fixed order. Validation fills the three lists,
        // createCompleteIssueType stores the type from the form and those lists, and the new key
        // is looked up by the submitted name. Then a default print layout is built and saved, and
        // the type is linked to its group. The name lookup depends on the duplicate-name check in
        // validation having passed first.
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        CtuResourceBundle rb = user.getResourceBundle();
        FormSetting fs = new FormSetting(cont.getRequest());

        // The validator fills these lists even when it then throws, so the ValidationException
        // handler can put the user's entered rows back on the page.
        List<Map<String, String>> priorityDefList = new ArrayList<Map<String, String>>();
        List<Map<String, String>> issueStateDefs = new ArrayList<Map<String, String>>();
        List<Map<String, String>> actionStateDefs = new ArrayList<Map<String, String>>();
        try
        {
            validateInputDataForCreateIssueType(fs, rb, company, priorityDefList, issueStateDefs, actionStateDefs);
            marsIF.createCompleteIssueType(company, fs, priorityDefList, issueStateDefs, actionStateDefs);
            int issueTypeKey = marsIF.getIssueTypeKeyByIssueName(company.getCompanyKey(),
                    fs.getValue("typeName"));
            /**
             * create issue print setting
             */
            String defaultTable = "";
            // The default print layout uses A4 portrait paper. The "N","N" flags at the save below
            // are also fixed for a new type.
            String paperSize = "A4 portrait";
            MarsModule marsModule = marsIF.getMarsModule(company);
            //get issue type colum
            List<CommonAttributeDef> attributes = marsModule.getMarsAttributeByIssueTypeKey(issueTypeKey).getAllAttributeOrder();
            MarsAttribute marsAttribute = marsModule.getMarsAttributeByIssueTypeKey(issueTypeKey);

            MarsBia marsBiaField = marsAttribute.getMarsBia();
            IssueType issueType = marsIF.getIssueType(issueTypeKey);

            marsBiaField.setResourceBundle(rb);
            // Each qualifying field adds one row from setTdContent. A type with three detail-view
            // fields, for example, gets three rows between the tbody tags.
            defaultTable = "<table style=\"border-collapse: collapse; width: 100%;\" border=\"1\"><tbody>";
            for(CommonAttributeDef attribute : attributes)
            {
                int fieldCategory = attribute.getCategory();
                MarsBiaDef marsBiaDef = (MarsBiaDef) attribute;
                // Only category 1 fields that are shown in detail view produce rows. Every other
                // attribute adds nothing to the layout.
                if(fieldCategory == 1 && marsBiaDef.isInDetailView())
                {
                    String fieldName = marsBiaField.getBiaName(issueTypeKey, marsBiaDef.getRefNo());
                    String fieldType = String.valueOf(marsBiaDef.getBiaType());
                    String refNo = String.valueOf(marsBiaDef.getRefNo());
                    // For refNo 6027 the column type written into the row is 2, not the
                    // definition's own bia type.
                    if(marsBiaDef.getRefNo() == 6027)
                    {
                        fieldType = String.valueOf(2);
                    }
                    // RefNo 6018 never gets a plain row. In process mode it expands into seven
                    // rows whose refNo carries suffixes, such as "6018_P_flow" and
                    // "6018_P_executive". In status mode it becomes one row with refNo "6018_S",
                    // and in any other mode it is dropped. Each branch ends with continue, so the
                    // generic row below is skipped.
                    if(marsBiaDef.getRefNo() == 6018)
                    {
                        if(issueType.isIssueProcessingModeProcess())
                        {
                            fieldName = rb.getString("wm.label.mars.flow");
                            String tmpRefno = refNo + "_P_flow";
                            defaultTable += setTdContent(fieldName,fieldType,tmpRefno);
                            fieldName = rb.getString("wm.label.find_task_status");
                            tmpRefno = refNo + "_P_find_task_status";
                            defaultTable += setTdContent(fieldName,fieldType,tmpRefno);
                            fieldName = rb.getString("wm.label.now_state_due");
                            tmpRefno = refNo + "_P_now_state_due";
                            defaultTable += setTdContent(fieldName,fieldType,tmpRefno);
                            fieldName = rb.getString("wm.label.process.executive");
                            tmpRefno = refNo + "_P_executive";
                            defaultTable += setTdContent(fieldName,fieldType,tmpRefno);
                            fieldName = rb.getString("wm.label.previous_process");
                            tmpRefno = refNo + "_P_previous_process";
                            defaultTable += setTdContent(fieldName,fieldType,tmpRefno);
                            fieldName = rb.getString("wm.label.previous_process_result");
                            tmpRefno = refNo + "_P_previous_process_result";
                            defaultTable += setTdContent(fieldName,fieldType,tmpRefno);
                            fieldName = rb.getString("wm.label.previous_process_executed_date");
                            tmpRefno = refNo + "_P_previous_process_executed_date";
                            defaultTable += setTdContent(fieldName,fieldType,tmpRefno);
                            continue;
                        }
                        else if(issueType.isIssueProcessingModeStatus())
                        {
                            fieldName = rb.getString("wm.label.find_task_status");
                            String tmpRefno = refNo + "_S";
                            defaultTable += setTdContent(fieldName,fieldType,tmpRefno);
                            continue;
                        }else{
                            continue;
                        }
                    }
                    defaultTable += setTdContent(fieldName,fieldType,refNo);
                }
            }
            // The table is closed only after the loop, so a type with no detail-view fields still
            // saves an empty table with just the tbody tags.
            defaultTable = defaultTable+ "</tbody></table>";
            marsIF.updateIssuePrintSetting(company.getCompanyKey(), issueTypeKey, defaultTable, paperSize, "N","N");
            // A group key of 0 or an absent key means no group link. The type stays created, and
            // the miss is only logged.
            int issueTypeGroupKey = fs.getInt("issueTypeGroupKey", 0);
            if(issueTypeGroupKey > 0)
            {
                marsIF.insertNewIssueTypeToGroup(company.getCompanyKey(), issueTypeGroupKey, issueTypeKey);
            }
            else
            {
                LOG.info("fail to insert issue type group relation");
            }
            // On success the form is kept in context and the request is forwarded. The return
            // skips the cache clearing and the add-type display at the end, which therefore run
            // only after a failure.
            cont.put("executeSuccessMsg", rb.getString("msg.done.add_issue_type"));
            TMWMUtil.setFormSetting(cont, fs);
            rm.forwardRequest(cont, "mars_setting_edit_issue_type_group");
            return;
        }
        catch(ValidationException e)
        {
            // The page is rebuilt from the submitted values. processKey and processName are comma
            // lists paired by position: keys "3,8" with names "A,B" give the rows {3,A} and {8,B}.
            // The collected state rows go out as statusDefList, and isImport "N" marks the manual
            // form.
            cont.put("priorityDefList", priorityDefList);
            List<Map<String, String>> processDataList = new ArrayList<Map<String, String>>();
            List<String> processKeyList = CtuUtil.makeTokens(fs.getValue("processKey"), ",");
            List<String> processNameList = CtuUtil.makeTokens(fs.getValue("processName"), ",");
            for(int i = 0; i < processKeyList.size(); i++)
            {
                Map<String, String> m = new HashMap<String, String>();
                m.put("processKey", processKeyList.get(i));
                m.put("processName", processNameList.get(i));
                processDataList.add(m);
            }
            cont.put("processList", processDataList);
            cont.put("statusDefList", issueStateDefs);
            cont.put("isImport", "N");
            int issueTypeGroupKey = fs.getInt("issueTypeGroupKey", 0);
            cont.put("issueTypeGroupKey", issueTypeGroupKey);
            TMWMUtil.setValidationMessages(cont, e.getMessages());
        }
        catch(ServerException e)
        {
            // A failure while storing is logged and shown as one generic message. The entered
            // lists are not sent back in this branch.
            LOG.warn(" add issue type ", e);
            ValidationException ve = new ValidationException();
            ve.addMessage("msg.validation.mars_add_issue_type_failed");
            TMWMUtil.setValidationMessages(cont, ve.getMessages());
        }

        // Clears objIF's cached objects of type 1, then redisplays the add-type page with the
        // submitted form and whatever messages were set.
        objIF.removeCachedObjectsByType(1);
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "mars_issue_setting", "mars_setting_issue_add_type");
    }
    private void addIssueTypeFromXML(WebContext cont) throws SkipTemplateException
    {
        // Follows the same path as addIssueType. Here, however, the create call also receives the
        // user and returns the new key directly, so there is no lookup by name and no default
        // print layout. The group link needs both the group key and the new key to be positive.
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        CtuResourceBundle rb = user.getResourceBundle();
        FormSetting fs = new FormSetting(cont.getRequest());
        List<Map<String, String>> priorityDefList = new ArrayList<Map<String, String>>();
        List<Map<String, String>> issueStateDefs = new ArrayList<Map<String, String>>();
        List<Map<String, String>> actionStateDefs = new ArrayList<Map<String, String>>();
        try
        {
            validateInputDataForCreateIssueType(fs, rb, company, priorityDefList, issueStateDefs, actionStateDefs);
            int newTypeKey = marsIF.createCompleteIssueTypeFromImportXML(company, fs, user, priorityDefList, issueStateDefs, actionStateDefs);
            int issueTypeGroupKey = fs.getInt("issueTypeGroupKey", 0);
            if(issueTypeGroupKey > 0 && newTypeKey > 0)
            {
                marsIF.insertNewIssueTypeToGroup(company.getCompanyKey(), issueTypeGroupKey, newTypeKey);
            }
            else
            {
                LOG.info("fail to insert issue type group relation");
            }
            cont.put("executeSuccessMsg", rb.getString("msg.done.add_issue_type"));
            TMWMUtil.setFormSetting(cont, fs);
            rm.forwardRequest(cont, "mars_setting_edit_issue_type_group");
            return;
        }
        catch(ValidationException e)
        {
            cont.put("priorityDefList", priorityDefList);
            List<Map<String, String>> processDataList = new ArrayList<Map<String, String>>();
            List<String> processKeyList = CtuUtil.makeTokens(fs.getValue("processKey"), ",");
            List<String> processNameList = CtuUtil.makeTokens(fs.getValue("processName"), ",");
            for(int i = 0; i < processKeyList.size(); i++)
            {
                Map<String, String> m = new HashMap<String, String>();
                m.put("processKey", processKeyList.get(i));
                m.put("processName", processNameList.get(i));
                processDataList.add(m);
            }
            cont.put("processList", processDataList);
            cont.put("statusDefList", issueStateDefs);
            int issueTypeGroupKey = fs.getInt("issueTypeGroupKey", 0);
            cont.put("issueTypeGroupKey", issueTypeGroupKey);

            // Besides the shared lists, the imported type's object key, name, coding number and
            // description are echoed back separately. isImport "Y" tells the page to redisplay the
            // import variant.
            int newObjKey = fs.getInt("newObjKey", 0);
            cont.put("newObjKey", newObjKey);
            cont.put("issueTypeName", fs.getValue("typeName"));
            cont.put("issueTypeCodingNo", fs.getValue("issueTypeCodingNo"));
            cont.put("description", fs.getValue("typeDetail"));
            cont.put("isImport", "Y");
            TMWMUtil.setValidationMessages(cont, e.getMessages());
        }
        catch(ServerException e)
        {
            LOG.warn(" add issue type ", e);
            ValidationException ve = new ValidationException();
            ve.addMessage("msg.validation.mars_add_issue_type_failed");
            TMWMUtil.setValidationMessages(cont, ve.getMessages());
        }

        objIF.removeCachedObjectsByType(1);
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "mars_issue_setting", "mars_setting_issue_add_type");
    }

    /**
     * Collects every problem before throwing, so the user sees all messages together. The priority
     * and state checks also append one map per submitted row to the lists passed in. Callers use
     * those lists both to create the type and to redisplay the form. A ServerException from the
     * duplicate lookups passes straight out.
     */
    private void validateInputDataForCreateIssueType(FormSetting fs, CtuResourceBundle rb, Company company,
            List<Map<String, String>> priorityDefList, List<Map<String, String>> stateDefs,
            List<Map<String, String>> actionStatuses) throws ValidationException, ServerException
    {
        ValidationException ve = new ValidationException();

        // The type name is checked for length, at most 255, and for duplication within the
        // company. A duplicate marks the typeName label.
        BasicValidation.validateStringLength(fs, "typeName", rb.getString("wm.label.mars.selections"), false, 255, ve, rb);
        boolean issueTypeNameExist = marsIF.isIssueTypeNameDuplicate(0, fs.getValue("typeName"), company.getCompanyKey());
        if(issueTypeNameExist)
        {
            fs.markLabel("typeName");
            ve.addMessage("msg.validation.issue_type_name_exist");
        }
        checkPriorityInputForCreateIssueType(ve, fs, rb, priorityDefList);

        validateIssueProcessingMode(ve, fs, rb, stateDefs);

        String codingNo = fs.getValue("issueTypeCodingNo");
        // 須判斷如果值為空字串就跳過
        if (!"".equals(codingNo))
        {
            boolean issueTypeCodingNoExist = marsIF.isIssueTypeCodingNoDuplicate(0, codingNo, company.getCompanyKey());
            if(issueTypeCodingNoExist)
            {
                fs.markLabel("issueTypeCodingNo");
                ve.addMessage("msg.validation.issue_type_coding_no.exist");
            }
        }

        if(ve.hasMessage())
        {
            throw ve;
        }
    }

    /**
     * 驗證填進來的全数入不可為空，若有為空則新增失敗; 若都有值則組成物件儲存;
     */
    private void checkPriorityInputForCreateIssueType(ValidationException ve, FormSetting fs, CtuResourceBundle rb,
            List<Map<String, String>> priorityDefList)
    {
        // priorityRowNum is a comma list of row ids. For example, "1,3" makes this read
        // priority_name_selection_1 and priority_name_selection_3, with the matching description
        // and archived-flag fields. Every row is added to priorityDefList whether it is valid or
        // not.
        LOG.info("checkPriorityInputForCreateIssueType");
        List<String> rowNumbers = CtuUtil.makeTokens(fs.getValue("priorityRowNum"), ",");
        boolean priorityNameHasEmpty = false;
        for(String num : rowNumbers)
        {
            String selection = fs.getValue("priority_name_selection_" + num);
            // Blank names only set a flag, so the "can not be empty" message is added once after
            // the loop however many rows are blank. Non-blank names are length-checked, and a
            // failure marks the priority label.
            if(selection.trim().length() == 0)
            {
                priorityNameHasEmpty = true;
            }
            else
            {
                boolean isValid = BasicValidation.validateStringLength(fs, "priority_name_selection_" + num,
                        rb.getString("msg.label.mars_priority_name_for_issue_type"), false, 255, ve, rb);
                if(!isValid)
                {
                    fs.markLabel("priority");
                }
            }
            // The description is trimmed, but the name is stored exactly as submitted, untrimmed.
            String description = fs.getValue("priority_description_selection_" + num).trim();
            String isArchivedFlag = fs.getValue("priority_archived_flag_selection_" + num);
            Map<String, String> map = new HashMap<String, String>();
            map.put("priorityName", selection);
            map.put("priorityDescription", description);
            map.put("isArchivedFlag", isArchivedFlag);
            priorityDefList.add(map);
        }
        if(priorityNameHasEmpty)
        {
            ve.addMessage("msg.validation.mars_priority_selection_for_issue_type_can_not_empty");
            fs.markLabel("priority");
        }
    }

    private void validateIssueProcessingMode(ValidationException ve, FormSetting fs, CtuResourceBundle rb,
            List<Map<String, String>> stateDefs)
    {
        // "P" passes with no checks in this method. "S" validates the state rows. Any other value,
        // including a blank one, adds the required-mode message and marks the processing_mode
        // label.
        String processMode = fs.getValue("processing_mode").trim();
        if(!processMode.equals("P"))
        {
            if(processMode.equals("S"))
            {
                validateIssueStatuses(ve, fs, rb, stateDefs);
            }
            else
            {
                ve.addMessage("msg.validation.issue.processing.mode.is.required");
                fs.markLabel("processing_mode");
            }
        }
    }

    private void validateIssueStatuses(ValidationException ve, FormSetting fs, CtuResourceBundle rb,
            List<Map<String, String>> statusDefList)
    {
        // addStatusRowNum and stateSelector are parallel comma lists matched by position. For
        // example, "2,5" with "0,2" reads status_selection2 as a plain state and status_selection5
        // as a finish state, so the no-finish message is not added. A selector of 2 sets the
        // finish flag, 1 sets the terminate flag, and any other value sets neither. A non-numeric
        // selector makes parseInt throw NumberFormatException.
        List<String> stateRowNumList = CtuUtil.makeTokens(fs.getValue("addStatusRowNum"), ",");
        List<String> stateSelectorList = CtuUtil.makeTokens(fs.getValue("stateSelector"), ",");
        boolean noFinishState = true;
        for(int i = 0; i < stateRowNumList.size(); i++)
        {
            String stateRowNum = stateRowNumList.get(i);
            // 驗證狀態名稱不可為空
            String selection = fs.getValue("status_selection" + stateRowNum).trim();
            int stateAttribute = Integer.parseInt(stateSelectorList.get(i));
            if(selection.length() == 0)
            {
                // Every problem in a state row marks the processing_mode label, not a label for
                // the row itself.
                ve.addMessage("msg.validation.issue.status.name.is.required");
                fs.markLabel("processing_mode");
            }
            else
            {
                boolean isValid = BasicValidation.validateStringLength(fs, "status_selection" + stateRowNum,
                        rb.getString("wm.label.issue.status.name"), false, 255, ve, rb);
                if(!isValid)
                {
                    fs.markLabel("processing_mode");
                }
            }
            if(stateAttribute == 2)
            {
                noFinishState = false;
            }
            String description = fs.getValue("status_description" + stateRowNum).trim();
            String isFinishStateFlag = (stateAttribute == 2) ? "Y" : "N";
            String isTerminateStateFlag = (stateAttribute == 1) ? "Y" : "N";

            // 組成物件
            Map<String, String> map = new HashMap<String, String>();
            map.put("stateName", selection);
            map.put("description", description);
            map.put("stateAttribute", String.valueOf(stateAttribute));
            map.put("isFinishStateFlag", isFinishStateFlag);
            map.put("isTerminateStateFlag", isTerminateStateFlag);
            statusDefList.add(map);
        }
        // Checked after all rows, so one finish state anywhere in the list is enough. An empty
        // list always produces this message.
        if(noFinishState)
        {
            ve.addMessage("msg.validation.issue.status.no.finish.state");
            fs.markLabel("processing_mode");
        }
    }

    private void validateActionStatuses(ValidationException ve, FormSetting fs, CtuResourceBundle rb,
            List<Map<String, String>> statuses)
    {
        // Uses the same scheme as validateIssueStatuses with the action_status_row_num and
        // action_state lists. An action_state of 2 means finish and 1 means terminate. Each row
        // map uses the keys name, description, state, finishFlag and terminateFlag, and all
        // problems mark the action_processing_mode label.
        List<String> rowNumbers = CtuUtil.makeTokens(fs.getValue("action_status_row_num"), ",");
        List<String> states = CtuUtil.makeTokens(fs.getValue("action_state"), ",");
        boolean hasFinishState = false;

        for(int index = 0; index < rowNumbers.size(); index++)
        {
            String rowNum = rowNumbers.get(index);
            String name = fs.getValue("action_status_name_" + rowNum).trim();
            if(name.isEmpty())
            {
                ve.addMessage("msg.validation.action.status.name.is.required");
                fs.markLabel("action_processing_mode");
            }
            else
            {
                boolean isValid = BasicValidation.validateStringLength(fs, "action_status_name_" + rowNum,
                        rb.getString("wm.label.action.status.name"), false, 255, ve, rb);
                if(!isValid)
                {
                    fs.markLabel("action_processing_mode");
                }
            }
            int state = Integer.parseInt(states.get(index));
            if(state == 2)
            {
                hasFinishState = true;
            }
            String isFinish = CtuUtil.toYesNo(state == 2);
            String isTerminate = CtuUtil.toYesNo(state == 1);
            Map<String, String> status = new HashMap<String, String>();
            status.put("name", name);
            status.put("description", fs.getValue("action_status_desc_" + rowNum).trim());
            status.put("state", String.valueOf(state));
            status.put("finishFlag", isFinish);
            status.put("terminateFlag", isTerminate);
            statuses.add(status);
        }
        if(!hasFinishState)
        {
            ve.addMessage("msg.validation.action.status.no.finish.state");
            fs.markLabel("action_processing_mode");
        }
    }

    private void validateActionProcesses(ValidationException ve, FormSetting fs)
    {
        // Only checks that action_process_key holds at least one token. The keys themselves are
        // not looked up.
        List<String> processKeys = CtuUtil.makeTokens(fs.getValue("action_process_key"), ",");
        if(processKeys.isEmpty())
        {
            ve.addMessage("msg.validation.at.least.one.action.process.is.required");
            fs.markLabel("action_processing_mode");
        }
    }

    /**
     * Checks are collected into ve and thrown to reach the validation handler. Only a clean form
     * reaches updateIssueTypeHandleMode. The issueTypeKey is parsed with Integer.valueOf, which
     * throws NumberFormatException if it is not numeric.
     */
    private void saveIssueTypeHandleMode(WebContext cont) throws ServerException, SkipTemplateException
    {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        CtuResourceBundle rb = user.getResourceBundle();
        ValidationException ve = new ValidationException();
        FormSetting fs = new FormSetting(cont.getRequest());

        List<Map<String, String>> statusDefList = new ArrayList<Map<String, String>>();
        List<Map<String, String>> priorityDefList = new ArrayList<Map<String, String>>();
        try
        {
            checkInputDataForSaveIssueTypeHandleMode(ve, fs, rb, statusDefList);
            if(ve.hasMessage())
            {
                throw ve;
            }
            marsIF.updateIssueTypeHandleMode(company, fs, Integer.valueOf(fs.getValue("issueTypeKey")),
                    statusDefList);
        }
        catch(ValidationException e)
        {
            List<Map<String, String>> processDataList = new ArrayList<Map<String, String>>();
            List<String> processKeyList = CtuUtil.makeTokens(fs.getValue("processKey"), ",");
            List<String> processNameList = CtuUtil.makeTokens(fs.getValue("processName"), ",");
            for(int i = 0; i < processKeyList.size(); i++)
            {
                Map<String, String> m = new HashMap<String, String>();
                m.put("processKey", processKeyList.get(i));
                m.put("processName", processNameList.get(i));
                processDataList.add(m);
            }
            cont.put("processList", processDataList);
            // priorityDefList is never filled in this method, so the page receives an empty list
            // here.
            cont.put("priorityDefList", priorityDefList);
            cont.put("statusList", statusDefList);
            TMWMUtil.setValidationMessages(cont, e.getMessages());
            TMWMUtil.setFormSetting(cont, fs);
            TMWMUtil.setDisplay(cont, null, "mars_issue_setting",
                    "mars_setting_issue_edit_type");
        }
        catch(ServerException e)
        {
            // A failure while storing adds its message to the same ve that validation used.
            LOG.warn(" save issue type handle mode ", e);
            ve.addMessage("msg.validation.mars_save_issue_type_handle_mode_failed");
            TMWMUtil.setValidationMessages(cont, ve.getMessages());
        }
        // Whether the save succeeded or failed, the settings page is then built from stored data
        // by editIssueTypeSettings. That method throws for users without the mars_admin role, the
        // admin flag or the super_user role.
        cont.put("issueTypeKey", fs.getValue("issueTypeKey"));
        cont.put("processingMode", fs.getValue("processing_mode").trim());
        editIssueTypeSettings(cont);
    }

    /**
     * AJAX handler that translates the four select values, the sort field and three app-list
     * fields, into storage strings. It saves them with the sort option and answers with JSON
     * carrying isOK "Y" and no messages.
     */
    private void saveIssueTypeSettingData(WebContext cont) throws ServerException, SkipTemplateException {
        FormSetting<FormBean> fs = new FormSetting<FormBean>(cont.getRequest());
        Company company = TMWMUtil.getCompany(cont);
        TMWMUtil.getUser(cont);
        CtuResourceBundle RB = TMWMUtil.getResourceBundle(cont);
        int issueTypeKey = fs.getInt("issueTypeKey", 0);
        MarsModule marsModule = marsIF.getMarsModule(company);
        List<CommonAttributeDef> issueTypeList = marsModule.getMarsAttributeByIssueTypeKey(issueTypeKey).getAllAttributeOrder();
        fs.getInt("companyKey", 0);
        fs.getInt("userKey", 0);
        String orderSelectIdObjValue = fs.getValue("orderSelectIdObjValue", "");
        String currentSortOption = fs.getValue("currentSortOption", "");
        String appSelectId1ObjValue = fs.getValue("appSelectId1ObjValue", "");
        String appSelectId2ObjValue = fs.getValue("appSelectId2ObjValue", "");
        String appSelectId3ObjValue = fs.getValue("appSelectId3ObjValue", "");
        List<CommonAttributeDefMini> originalMarsAttributeList = new ArrayList<CommonAttributeDefMini>();
        Iterator<CommonAttributeDef> issueTypeListIterator = issueTypeList.iterator();
        while (issueTypeListIterator.hasNext())
        {
            CommonAttributeDef cadUnit = issueTypeListIterator.next();
            int fieldCategory = cadUnit.getCategory();
            if (fieldCategory == 1) {
                // For bia fields the display name comes from the type's own MarsBia, localised
                // through RB before getBiaName is called.
                MarsAttribute marsAttribute = marsModule.getMarsAttributeByIssueTypeKey(issueTypeKey);
                MarsBia marsBiaField = marsAttribute.getMarsBia();
                marsBiaField.setResourceBundle(RB);
                String fieldName = marsBiaField.getBiaName(issueTypeKey, cadUnit.getRefNo());
                MarsBiaDef marsBiaDef = (MarsBiaDef) cadUnit;
                int biaFieldType = marsBiaDef.getBiaType();
                CommonAttributeDefMini unitBean = new CommonAttributeDefMini();
                unitBean.setCategoryType("bia");
                unitBean.setFieldName(fieldName);
                unitBean.setFieldType(biaFieldType);
                unitBean.setSeqNo(cadUnit.getSeqNo());
                unitBean.setRefNo(cadUnit.getRefNo());
                unitBean.setUdaSet(cadUnit.getUdaSet());
                originalMarsAttributeList.add(unitBean);
            }
            else if (fieldCategory == 3) {
                MarsUdaDef marsUdaDef = (MarsUdaDef) cadUnit;
                String fieldName = marsUdaDef.getUdaName();
                int udaFieldType = marsUdaDef.getUdaType();
                CommonAttributeDefMini unitBean = new CommonAttributeDefMini();
                unitBean.setCategoryType("uda");
                unitBean.setFieldName(fieldName);
                unitBean.setFieldType(udaFieldType);
                unitBean.setSeqNo(cadUnit.getSeqNo());
                unitBean.setRefNo(cadUnit.getRefNo());
                unitBean.setUdaSet(cadUnit.getUdaSet());
                originalMarsAttributeList.add(unitBean);
            }
        }
        issueTypeListIterator = null;
        // Each select value is mapped by the helper below. A blank value gives "bia,-1,-1", a
        // value with no match gives "", and a match gives "category,udaSet,refNo".
        String orderSelectIdObjValueDatabase =
                getUdasetAndRefnoByFontendSelectItem(orderSelectIdObjValue, originalMarsAttributeList);
        String appSelectId1ObjValueDatabase =
                getUdasetAndRefnoByFontendSelectItem(appSelectId1ObjValue, originalMarsAttributeList);
        String appSelectId2ObjValueDatabase =
                getUdasetAndRefnoByFontendSelectItem(appSelectId2ObjValue, originalMarsAttributeList);
        String appSelectId3ObjValueDatabase =
                getUdasetAndRefnoByFontendSelectItem(appSelectId3ObjValue, originalMarsAttributeList);
        marsIF.saveIssueTypeAttribute(orderSelectIdObjValueDatabase, currentSortOption,
                appSelectId1ObjValueDatabase, appSelectId2ObjValueDatabase,
                appSelectId3ObjValueDatabase, issueTypeKey);
        ValidationException ve = new ValidationException();
        JSONObject responseData = new JSONObject();
        cont.put("isOK", "Y");
        TMWMUtil.setResponseDataToJSONType(cont, ve, false, responseData);
    }

    /**
     * Returns the first entry whose getSelectValue() equals the input. For example, a uda entry
     * with udaSet 2 and refNo 15 gives "uda,2,15". getSelectValueByRefNo performs the reverse
     * lookup when the page is drawn.
     */
    private String getUdasetAndRefnoByFontendSelectItem(String inputString, List<CommonAttributeDefMini> marsAttributeList) {
        String result = "";
        if ((inputString == null) || (inputString.trim().length() == 0)) {
            return "bia,-1,-1";
        }
        Iterator<CommonAttributeDefMini> iterator = marsAttributeList.iterator();
        while (iterator.hasNext())
        {
            CommonAttributeDefMini unitBean = iterator.next();
            if (inputString.equals(unitBean.getSelectValue()))
            {
                result = unitBean.getCategoryType() + ","
                        + unitBean.getUdaSet() + "," + unitBean.getRefNo();
                break;
            }
        }
        return result;
    }


    /**
     * Builds the settings page for one issue type. It checks the role, loads the type with its
     * processes, states, priorities, action states and action processes, and prepares sorted field
     * lists for the sort and app-list choices. It resolves stored choices back to select values
     * and copies notification flags into the form. It is reached from the dispatcher and from
     * saveIssueTypeHandleMode.
     */
    private void editIssueTypeSettings(WebContext cont) throws ServerException
    {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        CtuResourceBundle RB = TMWMUtil.getResourceBundle(cont);
        FormSetting fs = new FormSetting(cont.getRequest());
        int issueTypeKey = fs.getInt("issueTypeKey", 0);

        // Access needs the mars_admin role, the admin flag or the super_user role. Anyone else
        // gets AccessViolationServerException before any data is loaded.
        if(!user.hasRole("mars_admin") && !user.isAdmin()
                && !user.hasRole("super_user"))
        {
            throw new AccessViolationServerException("Access deny, user " + user.getUserKey()
                    + " can't edit issue setting");
        }
        MarsModule marsModule = marsIF.getMarsModule(company);
        cont.put("issueUdaSetList", marsModule.getMarsUda().getDetailUdaOrder(issueTypeKey));

        IssueType issueType = marsIF.getIssueType(issueTypeKey);
        List<IssueProcess> processList = marsIF.getIssueProcesses(0, issueTypeKey);
        List<IssueStateDef> stateList = marsIF.getIssueStates(issueTypeKey);
        List<IssuePriority> issuePriorityList = marsIF.getIssuePrioritiesIncludeArchived(company.getCompanyKey(),
                issueTypeKey);
        List<ActionStateDef> actionStateDefs = marsIF.getActionStateDefs(issueTypeKey);
        List<ActionProcess> actionProcesses = marsIF.getActionProcesses(issueTypeKey);

        // changeProcessingMode is set to true only when the stored mode is blank after trimming.
        // Otherwise the key is not put at all.
        if (issueType.getProcessingMode().trim().isEmpty()) {
            cont.put("changeProcessingMode", true);
        }

        List<CommonAttributeDef> allMarsAttributesList = marsModule.getMarsAttributeByIssueTypeKey
                (issueTypeKey).getAllAttributeOrder();
        // RefNos 6008, 6009 and 6014 are removed from the list given to the page. The
        // marsAttribute object put below still contains them.
        allMarsAttributesList = allMarsAttributesList.stream()
                .filter(x -> x.getRefNo() != 6008
                        && x.getRefNo() != 6009
                        && x.getRefNo() != 6014)
                .collect(Collectors.toList());
        cont.put("allMarsAttributesList", allMarsAttributesList);
        cont.put("userKey", user.getUserKey());
        cont.put("marsAttribute", marsModule.getMarsAttributeByIssueTypeKey(issueTypeKey));

        MarsBia biaNames = marsModule.getMarsAttributeByIssueTypeKey(issueTypeKey).getMarsBia();
        biaNames.setResourceBundle(RB);

        // 原始負責人
        cont.put("biaNameOwner", biaNames.getBiaName(issueTypeKey, 6003));
        // 原始管理人
        cont.put("biaNameManager", biaNames.getBiaName(issueTypeKey, 6004));
        // 建立人員
        cont.put("biaNameCreatedBy", biaNames.getBiaName(issueTypeKey, 6007));
        // 原始優先權
        cont.put("biaNamePriority", biaNames.getBiaName(issueTypeKey, 6005));
        // 原始狀態
        cont.put("biaNameStatus",
                new MarsBiaTitle(biaNames, issueTypeKey, RB).or(6018, "wm.label.mars.status"));
        cont.put("typeContent", issueType);
        cont.put("processList", processList);
        cont.put("stateList", stateList);
        cont.put("issuePriorityList", issuePriorityList);
        // Takes the largest key among all priorities, archived ones included, because the list
        // came from the IncludeArchived lookup. Keys 3, 7 and 5 give 7, and an empty list leaves
        // 0.
        int urgentPriorityKey = 0;
        for (IssuePriority priority : issuePriorityList) {
            if (priority.getPriorityKey() > urgentPriorityKey) {
                urgentPriorityKey = priority.getPriorityKey();
            }
        }
        cont.put("urgentPriorityKey", urgentPriorityKey);
        // False only when the type is in status mode. Process mode and a blank mode both give
        // true.
        cont.put("supportsUrgentPriority", !issueType.isIssueProcessingModeStatus());
        cont.put("issueTypeKey", issueTypeKey);
        cont.put("processingMode", issueType.getProcessingMode());
        cont.put("actionStateDefs", actionStateDefs);
        cont.put("actionProcesses", actionProcesses);
        cont.put("issueTypes", marsIF.getIssueTypes(company.getCompanyKey()));

        //issue sort
        List<CommonAttributeDef> issueTypeList = marsModule.getMarsAttributeByIssueTypeKey(issueTypeKey).getAllAttributeOrder();
        List<CommonAttributeDefMini> marsAttributeListForOrder = new ArrayList<CommonAttributeDefMini>();
        List<CommonAttributeDefMini> originalMarsAttributeList = new ArrayList<CommonAttributeDefMini>();
        Iterator<CommonAttributeDef> issueTypeListIterator = issueTypeList.iterator();
        while(issueTypeListIterator.hasNext())
        {
            CommonAttributeDef cadUnit = issueTypeListIterator.next();
            int fieldCategory = cadUnit.getCategory();
            if(fieldCategory == 1)
            {
                MarsBiaDef marsBiaDef = (MarsBiaDef) cadUnit;
                // Here the bia name comes from the company-level MarsBia with the user's bundle
                // and getBiaRefNo, whereas saveIssueTypeSettingData uses the type's MarsBia.
                MarsBia marsBia = marsIF.getMarsModule(company).getMarsBia();
                marsBia.setResourceBundle(user.getResourceBundle());
                String fieldName = marsBia.getBiaName(issueTypeKey, marsBiaDef.getBiaRefNo());
                String isInDetail = marsBiaDef.getBiaIsInDetailView();
                int biaFieldType = marsBiaDef.getBiaType();
                CommonAttributeDefMini unitBean = new CommonAttributeDefMini();
                unitBean.setCategoryType("bia");
                unitBean.setFieldName(fieldName);
                unitBean.setFieldType(biaFieldType);
                unitBean.setIsInDetail(isInDetail);
                unitBean.setSeqNo(cadUnit.getSeqNo());
                unitBean.setRefNo(cadUnit.getRefNo());
                unitBean.setUdaSet(cadUnit.getUdaSet());

                boolean isTargetMarsAttribute = judgmentTargetMarsAttributeOrder("bia", cadUnit.getRefNo(), biaFieldType, isInDetail);
                if(true == isTargetMarsAttribute)
                {
                    marsAttributeListForOrder.add(unitBean);
                }
                originalMarsAttributeList.add(unitBean);
            }
            else if(fieldCategory == 3)
            {
                MarsUdaDef marsUdaDef = (MarsUdaDef) cadUnit;
                String fieldName = marsUdaDef.getUdaName();
                // The uda detail-view boolean is turned into "Y" or "N" so it matches the string
                // flag of bia fields. Both kinds then go through the same judgment helpers.
                String isInDetail = "";
                if(marsUdaDef.isInDetailView())
                {
                    isInDetail = "Y";
                }
                else
                {
                    isInDetail = "N";
                }
                int udaFieldType = marsUdaDef.getUdaType();
                CommonAttributeDefMini unitBean = new CommonAttributeDefMini();
                unitBean.setCategoryType("uda");
                unitBean.setFieldName(fieldName);
                unitBean.setFieldType(udaFieldType);
                unitBean.setIsInDetail(isInDetail);
                unitBean.setSeqNo(cadUnit.getSeqNo());
                unitBean.setRefNo(cadUnit.getRefNo());
                unitBean.setUdaSet(cadUnit.getUdaSet());

                boolean isTargetMarsAttribute = judgmentTargetMarsAttributeOrder("uda", cadUnit.getRefNo(), udaFieldType, isInDetail);
                if(true == isTargetMarsAttribute)
                {
                    marsAttributeListForOrder.add(unitBean);
                }
                originalMarsAttributeList.add(unitBean);
            }
        }
        issueTypeListIterator = null;

        // Sorts by ascending seqNo through subtraction. Collections.sort is stable, so entries
        // with equal seqNo keep their attribute order.
        Collections.sort(marsAttributeListForOrder, new Comparator<CommonAttributeDefMini>() {
            public int compare(CommonAttributeDefMini o1, CommonAttributeDefMini o2) {
                return o1.getSeqNo() - o2.getSeqNo();
            }
        });
        cont.put("marsAttributeListForOrder", marsAttributeListForOrder);
        // The stored sort field, a "category,udaSet,refNo" string, is mapped back to the select
        // value of its option. It becomes "" when unset, malformed or no longer present.
        String issueTypeSortField = getSelectValueByRefNo(issueType.getSortField(), originalMarsAttributeList);
        cont.put("issueTypeSortField", issueTypeSortField);
        cont.put("issueTypeSortOrder", issueType.getSortOrder());

        //issue app
        List<CommonAttributeDefMini> marsAttributeListForApp = new ArrayList<CommonAttributeDefMini>();
        issueTypeListIterator = issueTypeList.iterator();
        while(issueTypeListIterator.hasNext())
        {
            CommonAttributeDef cadUnit = issueTypeListIterator.next();
            int fieldCategory = cadUnit.getCategory();
            if(fieldCategory == 1)
            {
                MarsBiaDef marsBiaDef = (MarsBiaDef) cadUnit;
                MarsBia marsBia = marsIF.getMarsModule(company).getMarsBia();
                marsBia.setResourceBundle(user.getResourceBundle());
                String fieldName = marsBia.getBiaName(issueTypeKey, marsBiaDef.getBiaRefNo());
                String isInDetail = marsBiaDef.getBiaIsInDetailView();
                int biaFieldType = marsBiaDef.getBiaType();

                boolean isTargetMarsAttribute = judgmentTargetMarsAttributeAppList("bia", cadUnit.getRefNo(), biaFieldType, isInDetail);
                if(isTargetMarsAttribute)
                {
                    CommonAttributeDefMini unitBean = new CommonAttributeDefMini();
                    unitBean.setCategoryType("bia");
                    unitBean.setFieldName(fieldName);
                    unitBean.setFieldType(biaFieldType);
                    unitBean.setSeqNo(cadUnit.getSeqNo());
                    unitBean.setIsInDetail(isInDetail);
                    unitBean.setRefNo(cadUnit.getRefNo());
                    unitBean.setUdaSet(cadUnit.getUdaSet());
                    marsAttributeListForApp.add(unitBean);
                }
            }
            else if(fieldCategory == 3)
            {
                MarsUdaDef marsUdaDef = (MarsUdaDef) cadUnit;
                String fieldName = marsUdaDef.getUdaName();
                String isInDetail = "";
                if(marsUdaDef.isInDetailView())
                {
                    isInDetail = "Y";
                }
                else
                {
                    isInDetail = "N";
                }
                int udaFieldType = marsUdaDef.getUdaType();

                boolean isTargetMarsAttribute = judgmentTargetMarsAttributeAppList("uda", cadUnit.getRefNo(), udaFieldType, isInDetail);
                if(isTargetMarsAttribute)
                {
                    CommonAttributeDefMini unitBean = new CommonAttributeDefMini();
                    unitBean.setCategoryType("uda");
                    unitBean.setFieldName(fieldName);
                    unitBean.setFieldType(udaFieldType);
                    unitBean.setSeqNo(cadUnit.getSeqNo());
                    unitBean.setIsInDetail(isInDetail);
                    unitBean.setRefNo(cadUnit.getRefNo());
                    unitBean.setUdaSet(cadUnit.getUdaSet());
                    marsAttributeListForApp.add(unitBean);
                }
            }
        }
        issueTypeListIterator = null;

        Collections.sort(marsAttributeListForApp, new Comparator<CommonAttributeDefMini>() {
            public int compare(CommonAttributeDefMini o1, CommonAttributeDefMini o2) {
                return o1.getSeqNo() - o2.getSeqNo();
            }
        });
        cont.put("marsAttributeListForApp", marsAttributeListForApp);
        // Each of the three stored app fields is resolved the same way, so one that no longer
        // matches shows as "".
        String appFieldList1 = getSelectValueByRefNo(issueType.getAppFieldList1(), originalMarsAttributeList);
        String appFieldList2 = getSelectValueByRefNo(issueType.getAppFieldList2(), originalMarsAttributeList);
        String appFieldList3 = getSelectValueByRefNo(issueType.getAppFieldList3(), originalMarsAttributeList);
        cont.put("appFieldList1", appFieldList1);
        cont.put("appFieldList2", appFieldList2);
        cont.put("appFieldList3", appFieldList3);
        // 獲取issue cell content
        cont.put("issuePrintSettingCol",
                marsModule.getMarsAttributeByIssueTypeKey(issueTypeKey).getDetailAttributeOrder());
        cont.put("issueTypeProcessMode", issueType.getProcessingMode());
        cont.put("issueTypeGroupKey", fs.getInt("issueTypeGroupKey", 0));
        cont.put("MarsAttributePermission", new MarsAttributePermissionHelper());
        cont.put("UdaMultiLayerSelectHelper",new UdaMultiLayerSelectHelper());

        // Loads the process list for the page through stateDaoIF, passing the company key, 6, "Y"
        // and "N".
        List<ProcessBase> isActivatedFlagOfIssueCategoryList =
                stateDaoIF.loadProcessesOfIsActivatedFlagAndIsSuspendedFlag(company.getCompanyKey(),
                        6, "Y", "N");
        cont.put("isActivatedFlagOfIssueCategoryList", isActivatedFlagOfIssueCategoryList);

        // The notification and push flags are written into fs before setFormSetting so that the
        // page's controls start from the stored values.
        MarsSetting marsSetting = marsIF.getMarsSetting(company.getCompanyKey(),issueTypeKey);
        fs.put("assignedOwnerSendMail", marsSetting.getNotifyIssueOwnerFlag());
        fs.put("assignedManagerSendMail", marsSetting.getNotifyIssueManagerFlag());
        fs.put("pushNotifyOwner", marsSetting.getPushIssueOwnerFlag());
        fs.put("pushNotifyManager", marsSetting.getPushIssueManagerFlag());


        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "mars_issue_setting",
                "mars_setting_issue_edit_type");
    }

    /**
     * Reverse of getUdasetAndRefnoByFontendSelectItem. "uda,2,15" returns the select value of the
     * entry with category uda, udaSet 2 and refNo 15. "bia,-1,-1" matches only an entry with
     * udaSet -1 and refNo -1. A string without exactly three parts returns "", and non-numeric
     * number parts make parseInt throw NumberFormatException.
     */
    private String getSelectValueByRefNo(String inputField, List<CommonAttributeDefMini> originalMarsAttributeList) {
        String result = "";
        if ((inputField == null) || (inputField.trim().length() == 0)) {
            return "";
        }

        String[] inputFieldArray = inputField.split(",");
        if (inputFieldArray.length != 3) {
            return "";
        }
        String categoryType = inputFieldArray[0];
        int udaSet = Integer.parseInt(inputFieldArray[1], 10);
        int refNo = Integer.parseInt(inputFieldArray[2], 10);
        Iterator<CommonAttributeDefMini> iterator = originalMarsAttributeList.iterator();
        while (iterator.hasNext())
        {
            CommonAttributeDefMini unitBean = iterator.next();
            if ((unitBean.getCategoryType().equals(categoryType))
                    && (unitBean.getUdaSet() == udaSet) && (unitBean.getRefNo() == refNo))
            {
                result = unitBean.getSelectValue();
                break;
            }
        }
        return result;
    }

    /**
     * Decides which fields may appear in the app list. For bia, refNos in the set below are
     * refused, refNo 6000 is accepted even outside detail view, and any other refNo needs detail
     * view. For example, 6014 in detail view is refused and 6000 outside detail view is accepted.
     */
    private boolean judgmentTargetMarsAttributeAppList(String categoryType, int refNo, int fieldType, String isInDetail) {
        if ("bia".equals(categoryType)) {
            // bia refNos never offered in the app field list
            Set<Integer> biaKeyList = new HashSet<>(16);
            biaKeyList.add(6002);
            biaKeyList.add(6008);
            biaKeyList.add(6009);
            biaKeyList.add(6025);
            biaKeyList.add(6016);
            biaKeyList.add(6017);
            biaKeyList.add(6014);

            if (biaKeyList.contains(Integer.valueOf(refNo))) {
                return false;
            }
            // Checked after the exclusion set, which does not contain 6000, so this case is
            // reached for it.
            if (refNo == 6000) {
                return true;
            }
            return "Y".equals(isInDetail);
        }
        if ("uda".equals(categoryType)) {
            // A uda field qualifies when it is shown in detail view and its field type is not 18.
            // The refNo plays no part.
            return (18 != fieldType) && ("Y".equals(isInDetail));
        }
        // Callers pass only the literals "bia" and "uda", so any other category is treated as
        // impossible and throws.
        throw new RuntimeException("program should not execute here");
    }

    /**
     * Decides which fields may be sort fields. For bia, 6006 always qualifies, and the other
     * listed refNos need detail view. For uda, the field type must be one of 1, 2, 3, 6, 8 or 11,
     * in detail view. For example, bia 6010 outside detail view is refused, and uda type 8 in
     * detail view is accepted.
     */
    private boolean judgmentTargetMarsAttributeOrder(String categoryType, int refNo, int fieldType, String isInDetail) {
        if ("bia".equals(categoryType)) {
            // bia refNos that can be used as sort field when shown in detail view
            Set<Integer> biaKeyList = new HashSet<>(16);
            biaKeyList.add(6027);
            biaKeyList.add(6000);
            biaKeyList.add(6006);
            biaKeyList.add(6010);
            biaKeyList.add(6011);
            biaKeyList.add(6031);

            // 6006 is also in the set, but this check makes it qualify even when it is not shown
            // in detail view.
            if (refNo == 6006) {
                return true;
            }
            if ("Y".equals(isInDetail) && biaKeyList.contains(Integer.valueOf(refNo))) {
                return true;
            }
            return false;
        }

        if ("uda".equals(categoryType)) {
            // uda field types that can be used as sort field
            Set<Integer> udaKeyList = new HashSet<>(16);
            udaKeyList.add(1);
            udaKeyList.add(2);
            udaKeyList.add(3);
            udaKeyList.add(8);
            udaKeyList.add(11);
            udaKeyList.add(6);

            if (("Y".equals(isInDetail)) && (udaKeyList.contains(Integer.valueOf(fieldType)))) {
                return true;
            }
            return false;
        }
        // As in the app-list helper, only "bia" and "uda" are expected here.
        throw new RuntimeException("program should not execute here");
    }



    /**
     * Builds the quality-issue setting page. A missing key, which defaults to -1, or any key of 0
     * or below selects the company's first issue type. If the company has no types,
     * findFirst().get() throws NoSuchElementException. That is logged, and the page is drawn with
     * a null type, attribute list and tag map, keeping the submitted key.
     */
    private void editQualityIssueType(WebContext cont) throws ServerException
    {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = new FormSetting(cont.getRequest());
        int issueTypeKey = fs.getInt("issueTypeKey", -1);
        List<IssueType> issueTypeList = marsIF.getIssueTypes(company.getCompanyKey());
        HashMap<Integer, String> tagNameMap = null;
        List<CommonAttributeDef> newCadList = null;
        IssueType issueType  = null;
        MarsModule marsModule  = null;
        try
        {
            if(issueTypeKey <= 0)
            {
                issueTypeKey = issueTypeList.stream().findFirst().get().getIssueTypeKey();
            }
            // The role check runs after the default type is chosen but before any setting data is
            // read.
            if(!user.hasRole("mars_admin") && !user.isAdmin()
                    && !user.hasRole("super_user"))
            {
                throw new AccessViolationServerException("Access deny, user " + user.getUserKey()
                        + " can't edit issue setting");
            }

            marsModule = marsIF.getMarsModule(company);
            issueType = marsIF.getIssueType(issueTypeKey);
            List<CommonAttributeDef> cadList = marsModule.getMarsAttributeByIssueTypeKey(issueTypeKey).getAllAttributeOrder();
            newCadList = new ArrayList<CommonAttributeDef>();
            for (CommonAttributeDef cad : cadList)
            {
                // && binds tighter than ||, so refNos 6000 and 6001 are always kept among category
                // 1 fields, while 6018 is kept only in status mode. All category 3 fields are
                // kept.
                if (cad.getCategory() == 1
                        && (cad.getRefNo() == 6000
                        || cad.getRefNo() == 6001
                        || cad.getRefNo() == 6018 && issueType.isIssueProcessingModeStatus()))
                {
                    newCadList.add(cad);
                }
                if (cad.getCategory() == 3)
                {
                    newCadList.add(cad);
                }
            }

            //取uda 自定標籤
            tagNameMap = new HashMap<Integer, String>();
            List<MarsUdaTag> mutList = udaIF.getMarsUdaTags(company, issueTypeKey);
            for (MarsUdaTag mut : mutList)
            {
                tagNameMap.put(mut.getUdaRefNo(), mut.getUdaTagName());
            }

            //取bia 自定標籤 (狀態)
            List<MarsBiaTag> mbtList = marsIF.getMarsBiaTags(company.getCompanyKey(), issueTypeKey);
            for (MarsBiaTag mbt : mbtList)
            {
                if (6018 == mbt.getBiaRefNo().intValue())
                {
                    tagNameMap.put(mbt.getBiaRefNo(), mbt.getBiaTagName());
                }
            }

            cont.put("marsAttribute", marsModule.getMarsAttributeByIssueTypeKey(issueTypeKey));
        }catch (AccessViolationServerException ave)
        {
            // A denied user gets the exception instead of a page drawn with empty data.
            throw ave;
        }
        catch (NoSuchElementException ee)
        {
            LOG.warn("quality issue type setting page error! " + ee);
        }
        catch (ServerException e)
        {
            LOG.warn("quality issue type setting page error! " + e);
        }
        // These puts run after a logged failure as well, so any value not reached before the
        // failure goes to the page as null.
        cont.put("tagNameMap", tagNameMap);
        cont.put("allMarsAttributesList", newCadList);
        cont.put("issueTypeKey", issueTypeKey);
        cont.put("issueTypes", issueTypeList);
        cont.put("typeContent", issueType);
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "mars_quality_issue_setting",
                "mars_quality_issue_setting");
    }

    /**
     * 檢查執行模式：未選擇模式時提示必填；
     * 全行程模式至少要有一個行程；
     * 全狀態模式驗證各狀態的名稱並須有完成狀態。
     */
    private void checkInputDataForSaveIssueTypeHandleMode(ValidationException ve, FormSetting fs,
            CtuResourceBundle rb, List<Map<String, String>> statusDefList)
    {
        // Unlike validateIssueProcessingMode, a non-blank mode other than "P" or "S" passes with
        // no message, and no label is marked. In "P" mode the process keys come from
        // processkey_from_query_process and must be non-empty.
        String processMode = fs.getValue("processing_mode").trim();
        if(processMode.length() == 0)
        {
            ve.addMessage("msg.validation.issue.processing.mode.is.required");
        }
        else if(processMode.equals("P"))
        {
            List<String> processList = CtuUtil.makeTokens(fs.getValue("processkey_from_query_process"), ",");
            if(processList.size() == 0)
            {
                ve.addMessage("msg.validation.at.least.one.issue.process.is.required");
            }
        }
        else if(processMode.equals("S"))
        {
            validateIssueStatuses(ve, fs, rb, statusDefList);
        }
    }

    /**
     * Adds action processes to a type over AJAX. It skips keys that are already attached and
     * answers with the newly added keys as newProcessKeys. For example, existing keys 4 and 7 with
     * input "7,9" add only 9. A key repeated within the input is not deduplicated, because each
     * token is compared only with the stored keys.
     */
    private void doAddActionProcessesViaAjax(WebContext cont)
            throws SkipTemplateException, ServerException
    {
        ValidationException ve = new ValidationException();
        FormSetting fs = new FormSetting(cont.getRequest());
        int issueTypeKey = fs.getInt("issueTypeKey", 0);
        List<String> inputKeys = CtuUtil.makeTokens(fs.getValue("actionProcessKeys"), ",");
        // Without a type key or any input key, the request is logged and answered with a failure
        // message, and nothing is stored.
        if ((issueTypeKey == 0) || (inputKeys.isEmpty())) {
            LOG.error(String.format(
                    "No action processes to add ActionProcesses, issueTypeKey is %d, processKeys is %s", new Object[] {
                            Integer.valueOf(issueTypeKey), inputKeys }));
            ve.addMessage("msg.validation.mars_add_issue_type_process_failed");
            TMWMUtil.setResponseDataToJSONType(cont, ve);
            return;
        }
        JSONObject response = new JSONObject();

        try
        {
            List<Integer> existKeys = Lists.newArrayList();
            for(ActionProcess process : marsIF.getActionProcesses(issueTypeKey))
            {
                existKeys.add(Integer.valueOf(process.getProcessKey()));

            }

            List<Integer> processKeysToAdd = Lists.newArrayList();
            for(String key : inputKeys)
            {
                // Each token is parsed with Integer.valueOf, so a non-numeric token throws
                // NumberFormatException out of this handler.
                if(!existKeys.contains(Integer.valueOf(key)))
                {
                    processKeysToAdd.add(Integer.valueOf(key));
                }
            }
            // Called even when processKeysToAdd is empty, for example when every submitted key was
            // already attached.
            marsIF.createNonDefaultActionProcesses(issueTypeKey, processKeysToAdd);
            response.put("newProcessKeys", new JSONArray(processKeysToAdd));
        }
        catch(JSONException e)
        {
            ve.addMessage("msg.validation.mars_add_issue_type_process_failed");
            LOG.error("Unable to create action processes", e);
        }
        TMWMUtil.setResponseDataToJSONType(cont, ve, false, response);
    }

    /**
     * Deletes one action process only while the type has more than one. With one process or none,
     * the delete is refused with the at-least-one message. A missing processKey goes through as
     * -1.
     */
    private void doDeleteActionProcessViaAjax(WebContext cont)
            throws SkipTemplateException, ServerException
    {
        FormSetting fs = new FormSetting(cont.getRequest());
        int processKey = fs.getInt("processKey", -1);
        int issueTypeKey = fs.getInt("issueTypeKey", -1);
        ValidationException ve = new ValidationException();
        List<ActionProcess> processes = marsIF.getActionProcesses(issueTypeKey);
        if(processes.size() > 1)
        {
            marsIF.deleteActionProcess(issueTypeKey, processKey);
        }
        else
        {
            ve.addMessage("msg.validation.at.least.one.action.process.is.required");
        }
        TMWMUtil.setResponseDataToJSONType(cont, ve);
    }

    private void doChangeDefaultActionProcessViaAjax(WebContext cont)
            throws SkipTemplateException, ServerException
    {
        FormSetting fs = new FormSetting(cont.getRequest());
        int processKey = fs.getInt("processKey", -1);
        int issueTypeKey = fs.getInt("issueTypeKey", -1);
        ValidationException ve = new ValidationException();
        // Both keys must be present. The reset runs before the update so that the chosen process
        // is marked "Y" after any previous default has been cleared.
        if((issueTypeKey == -1) || (processKey == -1))
        {
            ve.addMessage("msg.validation.mars_remove_issue_type_process_failed");
        }
        else
        {
            marsIF.resetDefaultActionProcesses(issueTypeKey);
            marsIF.updateActionProcess(issueTypeKey, processKey, "Y");
        }
        TMWMUtil.setResponseDataToJSONType(cont, ve);
    }

    /**
     * Creates an action state over AJAX. It needs an issue type key and a name of at most 255
     * characters. A stateType of 2 sets the finish flag and 1 sets the terminate flag. The
     * response carries the new key as the string newStateKey.
     */
    private void doAddActionStateDefViaAjax(WebContext cont)
            throws SkipTemplateException, ServerException
    {
        FormSetting fs = new FormSetting(cont.getRequest());
        ValidationException ve = new ValidationException();
        CtuResourceBundle rb = TMWMUtil.getResourceBundle(cont);
        JSONObject response = new JSONObject();
        int issueTypeKey = fs.getInt("issueTypeKey", -1);
        if(issueTypeKey == -1)
        {
            ve.addMessage("msg.validation.mars_add_issue_state_failed");
            TMWMUtil.setResponseDataToJSONType(cont, ve, false, response);
            return;
        }

        BasicValidation.validateStringLength(fs, "name", rb.getString("wm.label.mars_issue_type_state_name"), false,
                255, ve, rb);
        if(!ve.hasMessage())
        {
            int stateType = fs.getInt("stateType", 0);
            try
            {
                int newStateKey = marsIF.createActionStateDef(issueTypeKey, fs.getValue("name"),
                        fs.getValue("description"), CtuUtil.toYesNo(stateType == 2),
                        CtuUtil.toYesNo(stateType == 1));
                response.put("newStateKey", String.valueOf(newStateKey));
            }
            catch(JSONException e)
            {
                LOG.error("Unable to create ActionStateDef", e);
                ve.addMessage("msg.validation.mars_add_issue_state_failed");
            }
        }
        TMWMUtil.setResponseDataToJSONType(cont, ve, false, response);
    }

    /**
     * Edits an action state over AJAX. It first checks that the state exists and belongs to the
     * submitted issue type, then validates the name and the finish-state rule. Only then does it
     * update name, description and flags, with a last flag of "N".
     */
    private void doEditActionStateDefViaAjax(WebContext cont)
            throws SkipTemplateException, ServerException
    {
        FormSetting fs = new FormSetting(cont.getRequest());
        ValidationException ve = new ValidationException();
        CtuResourceBundle rb = TMWMUtil.getResourceBundle(cont);
        int issueTypeKey = fs.getInt("issueTypeKey", -1);
        int stateKey = fs.getInt("stateKey", -1);
        int stateType = fs.getInt("stateType", 0);

        if(!isActionStateDefExist(issueTypeKey, stateKey))
        {
            LOG.error(String.format(
                    "Unable to update, because there is no ActionStateDef with issueTypeKey %s, stateKey %s", new Object[] {
                            Integer.valueOf(issueTypeKey), Integer.valueOf(stateKey) }));
            ve.addMessage("msg.validation.mars_update_issue_state_failed");
            TMWMUtil.setResponseDataToJSONType(cont, ve);
            return;
        }

        try
        {
            BasicValidation.validateStringLength(fs, "name", rb.getString("wm.label.mars_issue_type_state_name"), false,
                    255, ve, rb);
            // Only a state that will no longer be a finish state, one whose type is not 2, needs
            // another finish state to remain. A state kept as finish needs no check.
            if(stateType != 2)
            {
                validateOtherActionStatesHasFinishState(ve, issueTypeKey, stateKey);
            }
            if(!ve.hasMessage())
            {
                marsIF.updateActionStateDef(stateKey, fs.getValue("name"), fs.getValue("description"),
                        CtuUtil.toYesNo(stateType == 2),
                        CtuUtil.toYesNo(stateType == 1), "N");
            }
        }
        catch(Exception e)
        {
            LOG.error("Unable to update ActionStateDef", e);
            ve.addMessage("msg.validation.mars_update_issue_state_failed");
        }
        TMWMUtil.setResponseDataToJSONType(cont, ve);
    }

    /**
     * Returns at the first finish state whose key differs from stateKey. With states A, a finish
     * state, and B, demoting or deleting A finds no other finish state and adds the message.
     * Acting on B returns at once because of A.
     */
    private void validateOtherActionStatesHasFinishState(ValidationException ve, int issueTypeKey, int stateKey)
    {
        List<ActionStateDef> states = marsIF.getActionStateDefs(issueTypeKey);
        for(ActionStateDef state : states)
        {
            if((state.getStateKey() == stateKey) || (!state.isFinish()))
            {
                continue;
            }
            return;
        }
        ve.addMessage("msg.validation.action.status.no.finish.state");
    }

    /**
     * False when no definition is found or when it belongs to a different issue type.
     */
    private boolean isActionStateDefExist(int issueTypeKey, int stateKey)
    {
        ActionStateDef def = marsIF.getActionStateDef(stateKey);
        if((def != null) && (def.getIssueTypeKey() == issueTypeKey))
        {
            return true;
        }
        return false;
    }

    /**
     * Deletes an action state only if another finish state remains among the states of the
     * submitted issue type. Any exception becomes the delete-failure message.
     */
    private void doDeleteActionStateDefViaAjax(WebContext cont)
            throws SkipTemplateException, ServerException
    {
        FormSetting fs = new FormSetting(cont.getRequest());
        int stateKey = fs.getInt("stateKey", -1);
        int issueTypeKey = fs.getInt("issueTypeKey", -1);
        ValidationException ve = new ValidationException();
        try
        {
            validateOtherActionStatesHasFinishState(ve, issueTypeKey, stateKey);
            if(!ve.hasMessage())
            {
                marsIF.deleteActionStateDef(stateKey);
            }
        }
        catch(Exception e)
        {
            LOG.error("Fail to delete action state from issue type", e);
            ve.addMessage("msg.validation.mars_delete_issue_state_failed");
        }
        TMWMUtil.setResponseDataToJSONType(cont, ve);
    }

    /**
     * 刪除狀態，刪除後其他狀態中仍須有完成狀態，否則不刪除。
     */
    private void doDeleteIssueStateDefViaAjax(WebContext cont)
            throws SkipTemplateException, ServerException
    {
        // Keys default to -1 when absent. A ServerException from the lookup or the delete becomes
        // the delete-failure message instead of propagating.
        FormSetting fs = new FormSetting(cont.getRequest());
        int issueTypeKey = fs.getInt("issueTypeKey", -1);
        int stateKey = fs.getInt("stateKey", -1);
        ValidationException ve = new ValidationException();
        try
        {
            validateOtherIssueStatesHasFinishState(ve, issueTypeKey, stateKey);
            if(!ve.hasMessage())
            {
                marsIF.deleteIssueState(stateKey);
            }
        }
        catch(ServerException e)
        {
            LOG.error("Fail to delete issue state from issue type", e);
            ve.addMessage("msg.validation.mars_delete_issue_state_failed");
        }
        TMWMUtil.setResponseDataToJSONType(cont, ve);
    }

    /**
     * Uses the same rule as action processes: a process is deleted only while the type has more
     * than one. The first argument passed to both lookup and delete is 0.
     */
    private void deleteIssueTypeProcess(WebContext cont)
            throws SkipTemplateException, ServerException
    {
        FormSetting fs = new FormSetting(cont.getRequest());
        int issueTypeKey = fs.getInt("issueTypeKey", -1);
        int processKey = fs.getInt("processKey", -1);
        ValidationException ve = new ValidationException();
        List<IssueProcess> processes = marsIF.getIssueProcesses(0, issueTypeKey);
        if(processes.size() > 1)
        {
            marsIF.deleteIssueProcess(0, issueTypeKey, processKey);
        }
        else
        {
            ve.addMessage("msg.validation.at.least.one.issue.process.is.required");
        }
        TMWMUtil.setResponseDataToJSONType(cont, ve);
    }

    /**
     * 修改狀態，名稱須通過長度驗證；若改為非完成狀態，其他狀態中仍須有完成狀態。
     * 若要求自動設定實際完成日且此狀態為完成狀態，則補上實際完成日。
     */
    private void doEditIssueStateDefViaAjax(WebContext cont)
            throws SkipTemplateException, ServerException
    {
        // The update runs before the actual-finish step, so the state definition read afterwards
        // already has the new finish flag. autoSetAF must be exactly "Y". A state that is not a
        // finish state after the update triggers nothing.
        User user = TMWMUtil.getUser(cont);
        Company company = TMWMUtil.getCompany(cont);
        ValidationException ve = new ValidationException();
        CtuResourceBundle rb = user.getResourceBundle();
        FormSetting fs = new FormSetting(cont.getRequest());
        int issueTypeKey = fs.getInt("issueTypeKey", 0);
        int stateKey = fs.getInt("stateKey", 0);
        int stateType = fs.getInt("stateType", 0);
        try
        {
            BasicValidation.validateStringLength(fs, "name", rb.getString("wm.label.mars_issue_type_state_name"), false,
                    255, ve, rb);
            if(stateType != 2)
            {
                validateOtherIssueStatesHasFinishState(ve, issueTypeKey, stateKey);
            }
            if(!ve.hasMessage())
            {
                marsIF.updateIssueState(stateKey, fs.getValue("name"), fs.getValue("description"),
                        CtuUtil.toYesNo(stateType == 2),
                        CtuUtil.toYesNo(stateType == 1), "N");
                String autoSetAF = fs.getValue("autoSetAF");
                if(autoSetAF.equals("Y"))
                {
                    IssueStateDef stateDef = marsIF.getIssueStateDef(stateKey);
                    if(stateDef != null && stateDef.isFinishState())
                    {
                        marsIF.autoGenIssueActualFinishByIssueTypeKeyAndIssueStateKey(company.getCompanyKey(),
                                issueTypeKey, stateKey);
                    }

                }


            }
        }
        catch(ServerException e)
        {
            LOG.error("Fail to update issue state", e);
            ve.addMessage("msg.validation.mars_update_issue_state_failed");
        }
        TMWMUtil.setResponseDataToJSONType(cont, ve);
    }

    /**
     * 取得該類別的標籤檔案清單
     */
    private void getTagFileList(WebContext cont)
            throws SkipTemplateException, ServerException
    {
        // Answers with fileList, an array of objects holding fileName, taken from getAppLongData,
        // and fileKey for each tag file of the type. On a JSONException the array is never
        // attached, so the response has no fileList.
        TMWMUtil.getCompany(cont);
        ValidationException ve = new ValidationException();
        FormSetting fs = new FormSetting(cont.getRequest());
        int issueTypeKey = fs.getInt("issueTypeKey", 0);
        List<TagFile> tagFileList = udaIF.getMarsTagFiles(issueTypeKey, 0);
        JSONObject responseData = new JSONObject();
        JSONArray jArray = new JSONArray();
        try
        {
            for(TagFile tf : tagFileList)
            {
                JSONObject jObj = new JSONObject();
                jObj.put("fileName", tf.getAppLongData());
                jObj.put("fileKey", tf.getTagFileObjKey());
                jArray.put(jObj);
            }
            responseData.put("fileList", jArray);
        }
        catch(JSONException e)
        {
            LOG.warn("cancel issue uda tag failed! issue_type_key < 0 ", e);
        }

        TMWMUtil.setResponseDataToJSONType(cont, ve, false, responseData);
    }

    /**
     * Removes the tag-file record first and then the stored file named by the object key under the
     * company's tag-file directory. deleteIfExists treats a missing file as success. Path and I/O
     * errors are only printed, and the JSON response carries no message in either case. A missing
     * key, -1, does nothing but still answers.
     */
    private void deleteTagFile(WebContext cont)
            throws SkipTemplateException, ServerException
    {
        Company company = TMWMUtil.getCompany(cont);
        FormSetting fs = new FormSetting(cont.getRequest());
        ValidationException ve = new ValidationException();
        int tagFileObjKey = fs.getInt("tagFileObjKey", -1);
        if(tagFileObjKey != -1)
        {
            udaIF.deleteTagFile(company.getCompanyKey(), tagFileObjKey);
            String dir = marsIF.getCompanyIssueTypeTagFileDir(company) + File.separator + tagFileObjKey;
            try
            {
                Files.deleteIfExists(Paths.get(dir));
            }
            catch(InvalidPathException ipe)
            {
                ipe.printStackTrace();
            }
            catch(IOException ioe)
            {
                ioe.printStackTrace();
            }
        }
        TMWMUtil.setResponseDataToJSONType(cont, ve);
    }

    /**
     * The assignment sits inside the condition, and && short-circuits, so the tag-file lookup runs
     * only for keys above 0. A key of 0 or below, or one with no record, ends in
     * InvalidParameterServerException.
     */
    private void downloadTagFile(WebContext cont)
            throws SkipTemplateException, ServerException
    {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        user.getResourceBundle();
        FormSetting fs = TMWMUtil.newFormSetting(cont);
        int tagFileObjKey = fs.getInt("tagFileObjKey", -1);
        TagFile tagFile;
        if(tagFileObjKey > 0 && (tagFile = udaIF.getMarsTagFile(tagFileObjKey)) != null)
        {
            String filePath = marsIF.getCompanyIssueTypeTagFileDir(company) + File.separator
                    + String.valueOf(tagFileObjKey);
            // The file is read from the company directory by object key but sent under its stored
            // original name and file type.
            SimpleFiles.sendFile(cont, new File(filePath), tagFile.getOriginalFileName(), tagFile.getFileType());
            return;
        }
        throw new InvalidParameterServerException("cannot download file " + tagFileObjKey);
    }

    private void validateOtherIssueStatesHasFinishState(ValidationException ve, int issueTypeKey, int stateKey)
            throws ServerException
    {
        // get all issue state
        List<IssueStateDef> states = marsIF.getIssueStates(issueTypeKey);
        // Returns at the first finish state with a different key. If none is found, including when
        // the type has no states at all, the message is added.
        for(IssueStateDef state : states)
        {
            if(state.isFinishState() && state.getStateKey() != stateKey)
            {
                return;
            }
        }
        ve.addMessage("msg.validation.issue.status.no.finish.state");
    }
    /**
     * 建立問題單cell的id 後面再加其他英文字就好
     */
    protected String makePrintSettingDomId(int lengthAmount)
    {
        //用來做DomId的字串選型
        final String SALTCHARS = "123456789";
        // Builds a string of lengthAmount digits drawn only from 1 to 9. A length of 0 or less
        // returns "".
        StringBuilder salt = new StringBuilder();
        Random rnd = new Random();
        while(salt.length() < lengthAmount)
        {
            // nextFloat is in [0,1), so multiplying by 9 and truncating gives an index from 0 to 8
            // that always fits. For example, 0.5 gives 4.5, then index 4, then the character '5'.
            int index = (int)(rnd.nextFloat() * SALTCHARS.length());
            salt.append(SALTCHARS.charAt(index));
        }
        String saltStr = salt.toString();
        return saltStr;
    }

    /**
     *
     * @return cellContent
     */
    protected String setTdContent(String fieldName,String fieldType, String refNo)
    {
        // Builds one table row with two cells: a label cell showing the field name and a content
        // cell holding a placeholder span, for example "{Title}". Each call draws five random
        // ten-digit ids, for the content span, the row, both cells and the label span. The row id
        // is repeated in each cell's data-trId so a cell can be traced to its row. The label span
        // id starts with the refNo, such as "6000_" followed by digits. Names and types are
        // inserted exactly as given.
        String dataAttr = " data-setValue=\"0\" data-type=\"content\" data-fieldname=\"" + fieldName + "\"" +
                " data-fieldtype=\"bia\" data-fieldcoltype=\""+ fieldType + "\"  data-refno=\"" + refNo + "\"";

        String insertContentStr = "<span id=\""+ makePrintSettingDomId(10) + "\" " + dataAttr + " >{" + fieldName + "}</span>";

        //第一個td
        String trId = makePrintSettingDomId(10);
        String result = "<tr id=\"tr_"+ trId + "\"><td id=\"td_" + makePrintSettingDomId(10) + "\" data-trId=\"tr_"+ trId + "\"" +
                " data-tdNo=\"1\" >" + "<span id=\""+ refNo + "_" + makePrintSettingDomId(10) + "\"" +
                " data-fieldtype=\"bia\" data-type=\"label\" data-fieldName=\"" + fieldName + "\"" +
                " data-refno=\"" + refNo + "\" >" + fieldName + "</span></td>" +
                //第二個td
                "<td id=\"td_" + makePrintSettingDomId(10) + "\" data-trId=\"tr_"+ trId + "\"" +
                " data-tdNo=\"2\" >"+ insertContentStr +"</td></tr>";

        return result;
    }
    /**
     * Asks marsIF for the XML file path of the type. If the path is null, nothing is sent and the
     * method returns normally. Otherwise the file is streamed as application/octet-stream under
     * the name "<issue type name>.xml".
     */
    private void templateToXML(WebContext cont) throws ServerException, SkipTemplateException {
        TMWMUtil.getUser(cont);
        FormSetting fs = new FormSetting(cont.getRequest());
        int issueTypeKey =fs.getInt("issueTypeKey", 0);
        Company company = TMWMUtil.getCompany(cont);
        TMWMUtil.setFormSetting(cont, fs);
        String xmlFileName=marsIF.getXMLFileForDownload(company,issueTypeKey,cont);
        IssueType issueType = marsIF.getIssueType(issueTypeKey);
        if (xmlFileName != null) {
                                SimpleFiles.sendFile(cont,
                                                                new File(xmlFileName),
                                                                issueType.getIssueTypeName()+".xml",
                                                                "application/octet-stream");
        }
    }
    /**
     * Only draws the import upload page, carrying the group key through so a type created from the
     * import can be linked to that group.
     */
    private void importIssueTypeXML(WebContext cont) throws ServerException, SkipTemplateException {
        TMWMUtil.getCompany(cont);
        TMWMUtil.getUser(cont);
        FormSetting fs = new FormSetting(cont.getRequest());
        int issueTypeGroupKey = fs.getInt("issueTypeGroupKey", 0);
        cont.put("issueTypeGroupKey",issueTypeGroupKey);
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "mars_issue_setting",
                "mars_setting_issue_add_type_by_import");
    }
}

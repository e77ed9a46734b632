/*
 * Exports a project's data as XML files rendered from WebMacro templates, zips them under the
 * company base directory and hands out that zip's path for download, building it on demand when it
 * is not there yet. It also copies template data into a target project or template: sub teams,
 * trigger rules with their conditions and parameters, and public task-level reports. Helpers read
 * element text from a DOM into a BiaDef, falling back to defaults when numbers don't parse. An
 * export clears the company's shared temp folder, renders each file into it, zips the result and
 * then deletes the folder. The caller's WebMacro Context supplies the data the templates read, and
 * the export adds its dump flags to that same Context.
 */
package com.fenmetia.tm.server;
import com.fenmetia.framework.common.FileUtil;
import com.fenmetia.framework.common.GeneralResourceHelper;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.servlet.HttpLanguage;
import com.fenmetia.framework.spring.transRetry.TransRetryable;
import com.fenmetia.tm.data.BiaDef;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Condition;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.ProjSubTeamBase;
import com.fenmetia.tm.data.ProjTemplate;
import com.fenmetia.tm.data.ProjUda;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.Rule;
import com.fenmetia.tm.data.RuleParameter;
import com.fenmetia.tm.data.TMTemplate;
import com.fenmetia.tm.data.TaskReport;
import com.fenmetia.tm.data.TaskReportBrief;
import com.fenmetia.tm.data.TreeRoot;
import com.fenmetia.tm.data.Trigger;
import com.fenmetia.tm.data.dao.TaskReportDaoIF;
import com.fenmetia.tm.data.dao.TriggerDaoIF;
import com.fenmetia.tm.db.GenKey;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.webmacro.Context;

@Service 
public class ProjTemplateIFImpl implements ProjTemplateIF
{
    private static final Logger log = LoggerFactory.getLogger(ProjTemplateIFImpl.class);
    /**
     * Array order matters twice: optional export files take their names from successive slots
     * after PROJECT, and the zip step lists all ten names whether or not each file was written.
     */
    private static final String XMLFilePrifixes[] = new String[] {
        "PROJECT", "TASKS", "REQUIRED_DOCS", "SUBTEAMS", "UDAS", "TOPICS", "TASK_DEPENDENCY", "USER_GROUPS", "DOC_DIRS", "MISSUE_SETTINGS"
    };
    @Autowired private TaskReportDaoIF TaskReportDao;
    @Autowired private TriggerDaoIF TriggerDao;
    /**
     * Every rule, condition and parameter key created below is drawn from the one "trigger_key"
     * sequence, so these objects share a single key space.
     */
    @Autowired GenKey genKey;
    @Autowired private CompanyIF companyIF;
    @Autowired private DocIF docIF;
    @Autowired private ProjectIF projectIF;

    @Autowired private NotifierIF notifierIF;
    /**
     * Integer fields fall back to 0 when the element is missing or not numeric. Detail-view
     * visibility defaults to "Y" when its element is empty, and the other string fields may come
     * back as "". The two leading zero arguments are passed unchanged.
     */
    private BiaDef createBiaDefFromXML(Element BiaElement)
    {
        return new BiaDef(
                0, 0,
                getInt(getElementValue(BiaElement, "bia_ref_no")),
                getInt(getElementValue(BiaElement, "bia_type")),
                getInt(getElementValue(BiaElement, "bia_set")),
                getInt(getElementValue(BiaElement, "bia_seq_no")),
                getElementValue(BiaElement, "bia_is_in_detail_view", "Y"),
                getElementValue(BiaElement, "bia_is_in_summary_view"),
                getElementValue(BiaElement, "bia_is_required"),
                getElementValue(BiaElement, "allow_view_user_groups"),
                getElementValue(BiaElement, "allow_edit_user_groups"),
                getElementValue(BiaElement, "allow_lock_user_groups"),
                getElementValue(BiaElement, "isSecretShow")
        );
    }
    private int getInt(String intValue)
    {
        return getInt(intValue, 0);
    }
    /**
     * A null input also lands in the catch, because Integer.parseInt throws NumberFormatException
     * for null. For example "12" gives 12, while "abc", "" or null log a warning and return
     * defaultValue.
     */
    private int getInt(String intValue, int defaultValue)
    {
        try {
            return Integer.parseInt(intValue);
        } catch(NumberFormatException nfe) {
            log.warn(nfe.getMessage());
        }
        return defaultValue;
    }
    /**
     * Same lenient parsing as getInt, for long values: any unparsable or null text is logged and
     * replaced by defaultValue.
     */
    private long getLong(String longValue, long defaultValue)
    {
        try {
            return Long.parseLong(longValue);
        } catch(NumberFormatException nfe) {
            log.warn(nfe.getMessage());
        }
        return defaultValue;
    }
    /**
     * An element that is absent or holds only whitespace yields "", which is then replaced by
     * defaultValue.
     */
    private String getElementValue(Element docRoot, String elementName, String defaultValue)
    {
        String result = getElementValue(docRoot, elementName);
        return result.isEmpty() ? defaultValue : result;
    }
    /**
     * getElementsByTagName searches all descendants, not just direct children. When several
     * elements or text nodes match, the last text node of the last match wins: for
     * <a>x</a><a>y</a> the result is "y". Element children are ignored, and the result is "" if
     * nothing matches.
     */
    private String getElementValue(Element docRoot, String elementName)
    {
        String elementValue = "";
        NodeList level0Elements = docRoot.getElementsByTagName(elementName);
        for (int i=0; i < level0Elements.getLength(); ++i) {
            Node level0Element = level0Elements.item(i);
            if (level0Element.hasChildNodes()) {
                NodeList level1Elements = level0Element.getChildNodes();
                for (int j=0; j < level1Elements.getLength(); ++j) {
                    Node level1Element = level1Elements.item(j);
                    if (level1Element.getNodeType() == Node.TEXT_NODE) {
                        elementValue = level1Element.getNodeValue().trim();
                    }
                }
            }
        }
        return elementValue;
    }
    @Transactional
    @TransRetryable
    final Map<Integer, Integer> createSubTeam(int companyKey, int templateKey, List<Integer> subTeamKeys, List<ProjSubTeamBase> subTeam) throws ServerException
    {
        // maps each source sub team key to the key of the sub team created in the template
        Map<Integer, Integer> subTeamKeyMap = new HashMap<>();
        for (int sn = 0; sn < subTeam.size(); sn++) {
            ProjSubTeamBase team = subTeam.get(sn);
            // Each team is re-pointed at the template and given its list index as sequence, so
            // stored order follows the list order.
            team.setProjObjKey(templateKey);
            team.setStSeq(sn);
            int newKey = projectIF.createProjSubTeam(companyKey, team);
            if (sn < subTeamKeys.size()) {
                subTeamKeyMap.put(subTeamKeys.get(sn), newKey);
            }
        }
        return subTeamKeyMap;
    }
    @Transactional
    @TransRetryable
    final void createTaskEmailNotificationTriggers(int companyKey, int templateKey, List<Map<String, Object>> ruleInfos)
    {
        // Each map must hold a Rule under "rule" and a List of Condition under "condition"; the
        // cast is unchecked, so a wrong type fails with ClassCastException when it is read.
        for (Map<String, Object> ruleInfo : ruleInfos) {
            Rule rule = (Rule) ruleInfo.get("rule");
            // The rule row is created first because every condition below refers to it through
            // ruleObjKey.
            int ruleObjKey = genKey.genKey("trigger_key");
            TriggerDao.createTriggerRule(
                ruleObjKey,
                templateKey,
                rule.getRuleName(),
                rule.getApplyForFlag(),
                rule.getToEmailFlag(),
                rule.getToAlertFlag(),
                rule.getToMoveToFlag(), rule.getToSetValueFlag(), rule.getToArchiveFlag(),
                rule.getToDoRemoteCallFlag(),
                rule.getServiceObjKey(), rule.getAlertObjKey(), rule.getMovetoObjKey(),
                rule.getUdaSet(), rule.getUdaRefNo(), rule.getUdaValue(),
                rule.getIsEnabledFlag());
            for (Condition cond : (List<Condition>) ruleInfo.get("condition")) {
                int conditionObjKey = genKey.genKey("trigger_key");
                TriggerDao.createTriggerCondition(
                        conditionObjKey,
                        ruleObjKey,
                        cond.getCaseOn(),
                        cond.getUdaSet(),
                        cond.getUdaRefNo(),
                        cond.getOperator(),
                        cond.getThreshold(),
                        cond.getTolerance(), cond.getIsFloatingConditionFlag(), cond.getLogicalOperator());
            }
        }
    }
    /**
     * Copies each trigger in three steps: a new rule bound to templateKey, then its conditions,
     * then its parameters. The children are linked through the freshly generated rule key, never
     * the source one.
     */
    final void createWebserviceTrigger(int companyKey, int templateKey, List<Trigger> triggerList)
    {
        log.info("copy webservice triggers...  found {}", Integer.valueOf(triggerList.size()));
        for (Trigger t : triggerList) {
            int ruleObjKey = genKey.genKey("trigger_key");
            Rule rule = t.getRule();
            TriggerDao.createTriggerRule(
                ruleObjKey,
                templateKey,
                rule.getRuleName(),
                rule.getApplyForFlag(),
                rule.getToEmailFlag(),
                rule.getToAlertFlag(),
                rule.getToMoveToFlag(), rule.getToSetValueFlag(), rule.getToArchiveFlag(),
                rule.getToDoRemoteCallFlag(),
                rule.getServiceObjKey(), rule.getAlertObjKey(), rule.getMovetoObjKey(),
                rule.getUdaSet(), rule.getUdaRefNo(), rule.getUdaValue(),
                rule.getIsEnabledFlag());
           
            for (Condition cond : t.getCondition()) {
                int condObjKey = genKey.genKey("trigger_key");
                TriggerDao.createTriggerCondition(
                        condObjKey,
                        ruleObjKey,
                        cond.getCaseOn(),
                        cond.getUdaSet(),
                        cond.getUdaRefNo(),
                        cond.getOperator(),
                        cond.getThreshold(),
                        cond.getTolerance(), cond.getIsFloatingConditionFlag(), cond.getLogicalOperator());
            }

            for (RuleParameter p : t.getParams()) {
                int parameterKey = genKey.genKey("trigger_key");
                // Unlike rules and conditions, parameters are stored with the company key as well.
                TriggerDao.createRuleParameter(
                    companyKey,
                    ruleObjKey,
                    parameterKey,
                    p.getSeqNO(),
                    p.getValueColumn(),
                    p.getValue());
            }
        }

    }
    @Transactional
    @TransRetryable
    private void deleteTriggers(int companyKey, int templateKey)
    {
        // Children are removed before their rule: parameters, then conditions, then the rule
        // itself.
        List<Trigger> triggers = TriggerDao.getTrigger(companyKey, templateKey);
        int count = triggers.size();
        for(Trigger trigger: triggers)
        {
            Rule rule = trigger.getRule();
            int ruleObjKey = rule.getRuleObjKey();
            // Rules without a positive key are skipped and leave the counter unchanged. Notifiers
            // for the template are therefore removed after the last trigger only when every
            // trigger had a positive key, and an empty trigger list removes nothing.
            if (ruleObjKey > 0) {
                TriggerDao.deleteAllRuleParameterForRule(companyKey, ruleObjKey);
                TriggerDao.deleteAllConditionForRule(companyKey, ruleObjKey);
    
                TriggerDao.deleteRule(companyKey, ruleObjKey);
                if (--count <= 0) {
                    TriggerDao.deleteAllUserTriggerNotifiersForProject(companyKey, templateKey);
                }
            }
        }
    }
    private String makeTempXMLPath(Company company)
    {
        // All exports of one company share this "<tmpDir>/tmp" folder. Leftover files from an
        // earlier run are deleted and the folder itself removed, so the caller must create it
        // again.
        String filePath = (companyIF.getTmpDir(company)) + "/tmp";
        File dir = new File(filePath);
        // remove a temp folder left from an earlier export
        if(dir.exists() && dir.isDirectory())
        {
            File[] files = dir.listFiles();
            for(int i = 0; i < files.length; i++ )
                files[i].delete();
            dir.delete();
        }
        return filePath;
    }


    /**
     * Yields "<companyBaseDir>/<templateKey>.zip", for example ".../42.zip" for template 42. The
     * same path serves as the export target and as the cached download.
     */
    private String makeXMLZipFilePath(Company company, int templateKey)
    {
        String targetDir = companyIF.getCompanyBaseDir(company);
        return targetDir + "/" + templateKey + ".zip";
    }
    /**
     * Removing the zip makes the next getXMLFileForDownload rebuild it. The boolean result of
     * delete is not checked.
     */
    private void deleteXMLFile(Company company, int templateKey) 
    {
        String filePath = makeXMLZipFilePath(company, templateKey);
        File file = new File(filePath);
        log.info("delete zip file contains project data: " + filePath);
        file.delete();
    }
    @Override
    public String getXMLFileForDownload(
            Company company,
            int template_key, 
            Context cont
            ) throws ServerException {
        
        // A non-positive key returns null before any file work is done.
        if(template_key <= 0)
            return null;
        String filePath = makeXMLZipFilePath(company, template_key);
        File file = new File(filePath);
        // An existing zip is returned as is. Otherwise it is built with every optional flag off
        // and a null UDA set list, which writes the project, sub team, UDA and user group files.
        if(!file.exists()) {
            TMTemplate template = getTMTemplate(template_key,company);
            ProjTemplate tmpl = template.getProjTemplate();
            Project proj = projectIF.getProject(company,tmpl.getProjObjKey());
            exportDataAsXMLFiles(company.getDomainId(), company.getCompanyId(), proj.getProjObjKey(), template_key, cont, false, false, false, false, false, false, false, null);                  
        }
        return filePath;
    }

    /**
     * Modifies the caller's list in place, so the list must be mutable and hold strings. For
     * example ["3","5"] becomes ["0","3","5"], while a list already holding "0", or a null list,
     * is left alone.
     */
    private void checkUdaSetDependencies(List<String> udaSetList) {
        // UDA set 0 is exported as well whenever set 2, 3, 4, 6 or 7 is selected.
        
        if (udaSetList == null)
            return;
        
        if (udaSetList.contains(Integer.toString(0)))
            return;
        
        if (udaSetList.contains(Integer.toString(2))
            || udaSetList.contains(Integer.toString(3))
            || udaSetList.contains(Integer.toString(4))
            || udaSetList.contains(Integer.toString(6))
            || udaSetList.contains(Integer.toString(7))) {
            udaSetList.add(0, Integer.toString(0));
        }
    }
    
    @Transactional
    @TransRetryable
    void exportDataAsXMLFiles( 
                String domainID,
                String companyID,
                int projObjKey,
                int template_key, 
                Context cont,
                boolean all_topics,
                boolean all_tasks,
                boolean mars_issue_type_settings,
                boolean all_required_doc,
                boolean all_doc_dirs,
                boolean public_report,
                boolean trigger_enabled,
                List udaSetList) throws ServerException
    {
        
        // This must run before udaSetList is put into the Context, so that the templates see the
        // added set 0.
        checkUdaSetDependencies(udaSetList);
        
        
        // The folder is emptied and removed here, then recreated just below, so each export starts
        // from an empty folder.
        String xmlDirPath = makeTempXMLPath(new Company(domainID,companyID));
        File xmlDir = new File(xmlDirPath);
               
        /* create directory if not exists */
        if(!xmlDir.exists() && !xmlDir.mkdirs()) 
            throw new ServerException(GeneralResourceHelper.SYSTEM_IO_ERROR, "Cannot create " + xmlDirPath + " directory");

        
        
        try {
            // create PROJECT.xml file
            cont.put("dump_all_uda", Boolean.TRUE);
            cont.put("list_of_uda_set", udaSetList);
            createXMLFile(xmlDirPath, "xml/export_project.wm", "PROJECT.xml", cont, HttpLanguage.getEnglish());
            // The counter starts at the slot after PROJECT and moves up one for each optional file
            // actually written. A file's name therefore depends on how many files came before it,
            // not on which template produced it.
            int indexFile = 1;
            
            
            // create TASKS.xml file
            if(all_tasks) {
                createXMLFile(xmlDirPath, "xml/export_project_tasks.wm", XMLFilePrifixes[indexFile++] + ".xml",  cont, HttpLanguage.getEnglish());
            }
            
             
            // create REQUIRED_DOCS.xml file
            if (all_required_doc) {
                createXMLFile(xmlDirPath, "xml/export_required_docs.wm", XMLFilePrifixes[indexFile++] + ".xml",  cont, HttpLanguage.getEnglish());
            }
            
            // create SUBTEAMS.xml file
            if(template_key > 0) {
                createXMLFile(xmlDirPath, "xml/export_subteams.wm", XMLFilePrifixes[indexFile++] + ".xml",  cont, HttpLanguage.getEnglish());            
            }
            
            // create UDAS.xml file
            {
                // These flags are only ever set to TRUE and never removed, so every template
                // rendered later from the same Context also sees them.
                if (all_doc_dirs) {
                    cont.put("dump_doc_dirs", Boolean.TRUE);
                }
                if (public_report) {
                    cont.put("dump_public_reports", Boolean.TRUE);
                }
                if (trigger_enabled) {
                    cont.put("dump_triggers", Boolean.TRUE);
                }
                createXMLFile(xmlDirPath, "xml/export_uda.wm", XMLFilePrifixes[indexFile++] + ".xml", cont, HttpLanguage.getEnglish());
            }
            
            
            // create TOPICS.xml file
            if(all_topics) {
                createXMLFile(xmlDirPath, "xml/export_topics.wm", XMLFilePrifixes[indexFile++] + ".xml", cont, HttpLanguage.getEnglish());
            }
            
            // create USER_GROUPS.xml file
            {
                createXMLFile(xmlDirPath, "xml/export_user_groups.wm", XMLFilePrifixes[indexFile++] + ".xml",  cont, HttpLanguage.getEnglish());
            }
            
            // create DOC_DIRS.xml file
            if (all_doc_dirs) {
                createXMLFile(xmlDirPath, "xml/export_doc_dir_template.wm", XMLFilePrifixes[indexFile++] + ".xml",  cont, HttpLanguage.getEnglish());
            }
            
            //create MISSUE_SETTINGS.xml file
            if (mars_issue_type_settings) {
                createXMLFile(xmlDirPath, "xml/export_mars_issue_type_settings.wm", XMLFilePrifixes[indexFile++] + ".xml",  cont, HttpLanguage.getEnglish());
            }
            
        } 
        catch(IOException e) {
            // An IOException from rendering or writing stops the export before zipping, and the
            // temp folder is left in place.
            throw new ServerException(GeneralResourceHelper.SYSTEM_IO_ERROR, e.getMessage());
        }
        
        // create zip
        String xmlZipFile = makeXMLZipFilePath(new Company(domainID,companyID), template_key);
        // Builds all ten names from the prefix array. Which of them exist in the folder depends on
        // the flags above.
        String[] files = new String[XMLFilePrifixes.length];
        for(int i = 0; i < files.length; i++)
            files[i] = XMLFilePrifixes[i] + ".xml";
        try {
            FileUtil.zip(xmlZipFile, xmlDirPath, files, log);
        } catch(IOException e) {
            throw new ServerException(GeneralResourceHelper.SYSTEM_IO_ERROR, e.getMessage());
        }
        
        // clean files
        deleteTempXmlDir(xmlDir);
    }
   
    
    /*
     * Collects a required document of type 2 or 5 that is neither a subdoc
     * nor archived, and records how many copies of it are to be filled.
     */
    private void setRequireDoc(int level,  Doc doc, List<Doc> docs, Map<String, String> toBeFilled, Set<Integer> existUdaSet0TaskKeySet, Company company, Map<Integer, Doc> docObjKeyMap) throws ServerException{
        // Only required type 2 or 5 documents that are neither subdocs nor archived are collected.
        // toBeFilled maps the document key as a string to a count, also kept as a string.
        if((doc.getDocType() == 2 || doc.getDocType() == 5)
            && !doc.isSubdoc()
            && !doc.isArchived()
            && doc.isRequired()
            ) {
            // codoc: 
            if(doc.getDocType() == 5) {
                // For type 5 the count comes from docIF, for type 2 it is always "1".
                int number = docIF.getSubCodocNumber(doc, company);
                toBeFilled.put(Integer.toString(doc.getDocObjKey()), Integer.toString(number));
            }
            else if(doc.getDocType() == 2) {
                toBeFilled.put(Integer.toString(doc.getDocObjKey()), "1");
                
                // The folder is added to docs ahead of the document with a count of "0". A folder
                // shared by several documents is added once per document, while its toBeFilled
                // entry is simply overwritten.
                if(doc.getFolderObjKey() > 0) {
                    Doc folderDoc = docObjKeyMap.get(doc.getFolderObjKey());
                    
                    if(folderDoc != null) {
                        toBeFilled.put(Integer.toString(folderDoc.getDocObjKey()), "0");
                        docs.add(folderDoc);                    
                    }
                }
            }
            docs.add(doc);
        }
    }
    
    /**
     * Returns 2 when objKey is the project itself. It returns 1 when objKey is in the doc-holding
     * tree, or in the main tree of a three-tier project, and 0 otherwise.
     */
    private int getLevel(Project proj, int objKey)
    {
        TreeRoot treeRoot = proj.getTreeRoot();
        TreeRoot dRoot = proj.getDocHoldingTreeRoot();
        if( proj.getProjObjKey() == objKey)
            return 2;
        else if( (proj.getProjBase().isThreeTier() && treeRoot.getTreeNode(objKey) != null) || (dRoot.getTreeNode(objKey) != null))
            return 1;
        else
            return 0;        
    }
    private void createXMLFile(String xmlDirPath, String wm, String xmlFileName, Context cont, HttpLanguage lang) throws IOException, ServerException
    {
        // The whole template is rendered to a string before the file is opened, so a rendering
        // failure leaves no partial file behind.
        String xmlString = notifierIF.writeTemplateToString(wm, cont);
        BufferedWriter bw = null;
        try {
            // Any existing file of that name is overwritten, and characters are encoded with the
            // encoding of the given language.
            FileOutputStream fos = new FileOutputStream(xmlDirPath + "/" + xmlFileName);
            OutputStreamWriter osw = new OutputStreamWriter(fos, lang.getEncoding());
            bw = new BufferedWriter(osw);
            bw.write(xmlString);
        }
        finally{
            
            // Closing the BufferedWriter also closes the writer and stream it wraps, and any error
            // while closing is swallowed.
            IOUtils.closeQuietly(bw);
        }
    }
    
    /**
     * Only plain files are deleted. If the folder still holds a subfolder, the final delete does
     * nothing and no error is raised.
     */
    private void deleteTempXmlDir(File xmlDir) {
        if(!xmlDir.exists())
            return;
        File[] files = xmlDir.listFiles();
        for(int i = 0; i < files.length; i++) {
            File file = files[i];
            if(file.isFile())
                file.delete();
        }
        xmlDir.delete();        
    }
   
    @Transactional
    @TransRetryable
    private void setPublicTaskReportIntoProject(int companyKey, int reportOwnerKey, List<TaskReport> reports, int toProjKey)
    {
        for(TaskReport report: reports) {
            // Each report is written into the target project under the given owner key. No check
            // is made for reports that already exist there.
            TaskReportDao.createTaskReport(companyKey, reportOwnerKey, toProjKey, report);
        }        
    }
    @Transactional
    @TransRetryable
    private void clonePublicReportsToProject(int companyKey, int reportOwnerKey, int fromProjKey, int toProjKey)
    {
        // Works in two steps: the brief list gives each report's UDA ref number and key, and each
        // full report is then loaded from the source project with those two values.
        List<TaskReportBrief> briefReports = getPublicReportsFromProjTemplate(companyKey, fromProjKey);
        List<TaskReport> reports = new ArrayList<>();
                       
        for(TaskReportBrief briefReport: briefReports) {                                     
            reports.add(TaskReportDao.loadTaskReport(companyKey, 0, fromProjKey, 0, 0, briefReport.getUdaRefNo(), briefReport.getObjKey()));
        }
        setPublicTaskReportIntoProject(companyKey, reportOwnerKey, reports, toProjKey);
    }
    private List<TaskReportBrief> getPublicReportsFromProjTemplate(int companyKey, int fromProjKey)
    {
        List<TaskReportBrief> reports = new ArrayList<>();

       // Scans UDA sets 0 through 8 but keeps only task-level sets, as decided by
       // ProjUda.isUdaSetOfTaskLevel.
       for( int udaSet = 0; udaSet <= 8; ++udaSet) {
            if(ProjUda.isUdaSetOfTaskLevel(udaSet)) {
                reports.addAll(TaskReportDao.loadTaskReportBriefs(companyKey, 0, fromProjKey, udaSet));
            }
        }
        return reports;        
    }
    @Transactional
    @TransRetryable
    final void clonePublicReportsToTemplate(Company company, Project from, int toProjKey)
    {
        
        List<TaskReportBrief> reports = getPublicReportsFromProjTemplate(company.getObjKey(), from.getProjObjKey());
        // The briefs are only used here as an emptiness check; clonePublicReportsToProject fetches
        // them again.
        if (reports.isEmpty())
            return;
        
        // Owner key 0 is passed, so the copied reports are created with reportOwnerKey 0.
        clonePublicReportsToProject(company.getObjKey(), 0, from.getProjObjKey(), toProjKey);
    }

}

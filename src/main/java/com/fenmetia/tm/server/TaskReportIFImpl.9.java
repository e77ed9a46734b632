package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.PluginUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.HttpLanguage;
import com.fenmetia.framework.spring.transRetry.TransRetry;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.CustomizedReport;
import com.fenmetia.tm.data.FreqReport;
import com.fenmetia.tm.data.OBSRoot;
import com.fenmetia.tm.data.ObjectCountByState;
import com.fenmetia.tm.data.Plugin;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TaskReportBrief;
import com.fenmetia.tm.data.Topic;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.TreeNode;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserGroup;
import com.fenmetia.tm.data.WorkPackage;
import com.fenmetia.tm.data.dao.TaskReportDaoIF;
import com.fenmetia.tm.servlet.asp.TaskReportInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * TaskReport related service class. Implemented TaskReportIF
 */
@Service
public class TaskReportIFImpl extends BaseReportIF implements TaskReportIF
{
    
    /** Logger of this class */
    private static final Logger log = LoggerFactory.getLogger(TaskReportIFImpl.class);
    /** Task report DAO. */
    @Autowired
    private TaskReportDaoIF TaskReportDao;
    /** company related IF */
    @Autowired
    private CompanyIF companyIF;
    /** ObjectIF object. */
    @Autowired
    private ObjIF objIF;
    /** OBS related IF */
    @Autowired
    private ResourceIF resourceIF;
    
    /** user interface - field need to be autowired at runtime level. */
    @Autowired
    private UserIF userIF = null;
    
    /** content root dir */
    @Value("${ContentRootDir}")
    private String contentRootDir;
    
    /**
     * {@inheritDoc}
     */
    @Override
    public List taskReportSaveAsCsv(List<List<List<String>>> reportCsvList, FormSetting fs, boolean isCsv)
    {
        List csvList = new LinkedList();
        
        StringBuilder rowStr = new StringBuilder(256);
        
        // Each non-empty row becomes one string, and every cell, the last included, is followed by
        // a separator. For example, cells a and b give "a,b," in CSV mode.
        for (List csvTable : reportCsvList)
		{
			for (List csvRow : (List<List>) csvTable)
			{
				// Rows with no cells add nothing, not even an empty string.
				if(csvRow.size()==0)
				{
					continue;// skip into next loop
				}
				for (String strValue : (List<String>) csvRow)
				{
					if(isCsv)
					{
						rowStr.append(FormSetting.toCSVString(strValue)).append(",");
					}
					else
					{
						rowStr.append(strValue).append(AppConstants.XLS_INPUT_COMMA);
					}
					
				}
				csvList.add(rowStr.toString());
				// The builder is reused for every row, so it must be cleared after each row is
				// added.
				rowStr.setLength(0);
			}
			// One separator entry follows every table, including the last: a newline in CSV mode,
			// an empty string otherwise.
			if(isCsv)
			{
				csvList.add("\n");
			}
			else 
			{
				csvList.add("");
			}			
		}
        
        return csvList;
    }
    
    @Override
    public String transferCsvToXlsBytes(Company company, User user, FormSetting fs,
            ProjectPath pp, CtuResourceBundle rb, TaskReportInfo info, HttpLanguage language,
            List csvList) throws ServerException, IllegalArgumentException
    {
        FileInputStream fis = null;
        Workbook book = null;
        
        try
        {
            // The sample workbook under the content root is the template, and only its first sheet
            // is filled. If it is missing or unreadable, a ServerException is thrown before
            // anything is written.
            fis = new FileInputStream(contentRootDir + "/common/sample_basic.xls");
            book = WorkbookFactory.create(fis);// workbook
        }
        catch (FileNotFoundException e)
        {
            log.warn("~accident~ :" + e.fillInStackTrace());
            throw new ServerException("default basic excel file is not found!");
        }
        catch (IOException e)
        {
            log.warn("~accident~ :" + e.fillInStackTrace());
            throw new ServerException("IoException happen in reading  default basic excel file ");
        }
        finally
        {
            IOUtils.closeQuietly(fis);
        }
        
        Sheet _sheet = book.getSheetAt(0);
        
        int rowIndex = 0;
        
        // Six header rows come first (company, report name, project, preparer, report date, then a
        // blank row), so the first data row from csvList lands at row index 6.
        TMServerUtil.addRowDataToSheet(company.getCompanyName(), _sheet, rowIndex++);
        
        TMServerUtil.addRowDataToSheet(rb.getString("wm.label.topic_summary") + ":"
                + info.getReportName(), _sheet, rowIndex++);
        
        TMServerUtil.addRowDataToSheet(
                rb.getString("wm.label.project") + ":" + pp.getProject().getProjBase().getProjName(), _sheet,
                rowIndex++);
        
        TMServerUtil.addRowDataToSheet(rb.getString("wm.label.rpt_prepared_by") + ":"
                + user.getUserName(), _sheet, rowIndex++);
        
        TMServerUtil.addRowDataToSheet(rb.getString("wm.label.multi_proj_report_date") + ":"
                + FormSetting.formatDateTime(FormSetting.now(), language.getLocale(),
                        company.getTimeZone()), _sheet, rowIndex++);
        
        TMServerUtil.addRowDataToSheet("", _sheet, rowIndex++);
        
        // cell style for whole numbers
        CellStyle longCellStyle = book.createCellStyle();
        longCellStyle.setDataFormat(book.createDataFormat().getFormat("#,###"));
        
        // cell style for decimal numbers
        CellStyle numberCellStyle = book.createCellStyle();
        numberCellStyle.setDataFormat(book.createDataFormat().getFormat("#,##0.##"));
        
        // cell style for everything else
        CellStyle generalCellStyle = book.createCellStyle();
        generalCellStyle.setDataFormat(book.createDataFormat().getFormat("General"));
        
        // Each entry is one row string as built by taskReportSaveAsCsv; the empty entries between
        // tables become empty rows.
        for (Object aCsvList : csvList)
        {
            String rowStr = (String) aCsvList;
            
            try
            {
                TMServerUtil.addRowDataToSheet(rowStr, _sheet, rowIndex++, longCellStyle,
                        numberCellStyle, generalCellStyle);
            } 
            catch (IllegalArgumentException e)
            {
                // The original exception becomes the cause, and filling stops at the first row
                // that fails.
                throw new IllegalArgumentException(e);
            }
            
        }
        
        // get document file Path,then write the workbook to it
        String filePath = companyIF.makeExcelFilePath(company, pp.getProjObjKey(),
                user.getUserID() + new Date().getTime());
        
        FileOutputStream fos = null;
        
        // Write errors are only logged and not rethrown; the path is returned in both cases.
        try
        {
            fos = new FileOutputStream(filePath);
            book.write(fos);
        }
        catch (FileNotFoundException e)
        {
            log.warn("~accident~ : file not found when output a excel file ", e);
        }
        catch (IOException e)
        {
            log.warn("~accident~ : Io Exception happen when output a excel file ", e);
        }
        finally
        {
            IOUtils.closeQuietly(fos);
        }
        
        return filePath;
    }
    
    /** 
     * {@inheritDoc} 
     */
    @Override
    public List<TreeNode<WorkPackage>> filterNotInAccessTopic(Project project, User user,
            Company company, boolean canManage) throws ServerException
    {
        
        // Nodes come back in tree order, and the filtered list keeps that order.
        List allTopics = project.getTreeRoot().getAllNodesInOrder();
        
        boolean checkTopicAccess = project.getProjBase().checkTopicAccess();
        
        // no topic access control set for this project, no need for filtering
        // topics
        // accounts that can manage do not need filtering either.
        if (checkTopicAccess && !canManage)
        {
            List allowTopics = new ArrayList();
            
            for (int i = 0; i < allTopics.size(); i++)
            {
                TreeNode tn = (TreeNode) allTopics.get(i);
                
                Object objTopic = objIF.getObject(company, tn.getNodeKey());
                
                int nObjType = ObjIFImpl.getObjType(objTopic);
                
                // object type 2 is a topic
                if (nObjType == 2)
                {
                    TopicBase tb = ((Topic) objTopic).getTopicBase();
                    
                    if (isTopicInAccessList(objIF, company, tb, user))
                    {
                        allowTopics.add(tn);
                    }
                    
                }
            }
            
            return allowTopics;
        }
        else
        {
            return allTopics;
        }
        
    }
    
    /**
     * recursively check if topic and its ancestors allow user in access list.
     * 
     * @param objIF
     *            - object IF
     * @param company
     *            - company
     * @param tb
     *            - topic base
     * @param user
     *            - user
     * @return true if topic and all of its ancestors are open to user.
     * @throws ServerException
     *             - ServerException
     */
    private boolean isTopicInAccessList(ObjIF objIF, Company company, TopicBase tb, User user)
            throws ServerException
    {
        
        // The topic itself must admit the user before any ancestor is looked at.
        if (!tb.inAccessList(user))
        {
            return false;
        }
        
        int nParentKey = tb.getParentObjKey();
        
        Object _parent = objIF.getObject(company, nParentKey);
        
        int nParentType = ObjIFImpl.getObjType(_parent);
        
        // object type 1 is a project, 2 is a topic
        if (nParentType == 1)
        {
            return true;
        }
        else if (nParentType == 2)
        {
            TopicBase _parentTopic = ((Topic) _parent).getTopicBase();
            
            if (!_parentTopic.inAccessList(user))
            {
                return false;
            }
            return isTopicInAccessList(objIF, company, _parentTopic, user);
        }
        else
        {
            return false;
        }
        
    }
    
    /**
     * get right value of BIA schedule in {@link TaskBase} according to colNumber.
     * 
     * @param colNumber
     *            - int type column serial number
     * @param task
     *            - TaskBase
     * @return ctuDate according to colType
     */
    private CtuDate compareBiaScheduleValue(int colNumber, TaskBase task)
    {
        
        // Only columns 1025 to 1034 map to a date. Any other column number returns null.
        switch (colNumber)
        {
        case 1025:
            
            return task.getAS();
        case 1026:
            
            return task.getAF();
        case 1027:
            
            return task.getPS();
        
        case 1028:
            
            return task.getPF();
        case 1029:
            
            return task.getES();
        case 1030:
            
            return task.getEF();
        case 1031:
            
            return task.getLS();
        case 1032:
            
            return task.getLF();
        
        case 1033:
            
            return task.getBaselineStartDay();
        case 1034:
            
            return task.getBaselineFinishDay();
        }
        
        return null;
    }
    
    /** 
     * {@inheritDoc} 
     */
    @Override
    public List<ObjectCountByState> countTasksByStates(int companyKey, int projObjKey, int udaSet)
    {
        return TaskReportDao.loadTaskCountsByState(companyKey, projObjKey, udaSet);
    }
    
    /** 
     * {@inheritDoc} 
     */
    @Override
    public List<ObjectCountByState> countTopicsByStates(int companyKey, int projObjKey)
    {
        return TaskReportDao.loadTopicCountsByState(companyKey, projObjKey);
    }
    
    /** 
     * {@inheritDoc} 
     */
    @Override
    public List<ObjectCountByState> countDocsByStates(int companyKey, int projObjKey)
    {
        return TaskReportDao.loadDocCountsByState(companyKey, projObjKey);
    }
    
    /** 
     * {@inheritDoc} 
     */
    @Override
    public ObjectCountByState loadNoStateTaskCount(int companyKey, int projectKey, int udaSet,
            String stateName)
    {
        // The DAO result must not be null, because its state name is set without a check. The
        // given label replaces whatever name it had.
        ObjectCountByState count = TaskReportDao.loadTaskCountWithEmptyState(companyKey,
                projectKey, udaSet);
        count.setStateName(stateName);
        return count;
    }
    
    /** 
     * {@inheritDoc} 
     */
    @Override
    public ObjectCountByState loadNoStateTopicCount(int companyKey, int projectKey, String stateName)
    {
        ObjectCountByState count = TaskReportDao.loadTopicCountWithEmptyState(companyKey,
                projectKey);
        count.setStateName(stateName);
        return count;
    }
    
    @Override
    @Transactional
    @TransRetry
    public void createCustomizedReport(int companyKey, int reportKey, int createdBy,
            String cmdViewRpt, String cmdEditRpt, String reportName, String query,
            String toBePublicRptFlag, String toBeFrequentroptFlag, String isCrossProjRpt,
            String authToUserGroupKeys, String authToOrgKeys, int authToLevel)
    {
        TaskReportDao.createCustomizedReport(companyKey, reportKey, createdBy,
                cmdViewRpt, cmdEditRpt, reportName, query, toBePublicRptFlag, toBeFrequentroptFlag,
                isCrossProjRpt, authToUserGroupKeys, authToOrgKeys, authToLevel);
    }
    
    @Override
    public CustomizedReport loadCustomizedReport(int companyKey, int reportKey)
    {
        return TaskReportDao.loadCustomizedReport(companyKey, reportKey);
        
    }
    
    @Override
    public void deleteCustomizedReport(int companyKey, int reportKey)
    {
        TaskReportDao.deleteCustomizedReport(companyKey, reportKey);
    }
    
    @Override
    @Transactional
    @TransRetry
    public void updateCustomizedReportByFormSetting(int companyKey, FormSetting fs)
            throws ValidationException
    {
        
        TaskReportDao.updateCustomizedReport(fs);
    }
    
    @Override
    public List<CustomizedReport> loadCrossProjCustomizedReports(int companyKey, int userKey)
    {
        return TaskReportDao.loadCrossProjCustomizedReports(companyKey, userKey);
    }
    
    @Override
    public List<CustomizedReport> loadProjCustomizedReports(int companyKey, int userKey,
            int projObjKey)
    {
        // The DAO takes the project key before the user key, the reverse of this method's
        // parameter order.
        return TaskReportDao.loadProjCustomizedReports(companyKey,
                projObjKey, userKey);
    }
    
    @Override
    public List<CustomizedReport> loadProjCustomizedReports(int companyKey)
    {
        return TaskReportDao.loadProjCustomizedReports(companyKey);
    }
    
    @Override
    public void deployCustomizedReportFile(Company company, File zipFile, int reportKey,
            boolean isStatic) throws IOException, ServerException
    {
        String zipExportPath = companyIF.getPluginPath(company);
        
        // static reports go to their own folder under the customized report path
        if (isStatic)
        {
            zipExportPath = getCustomizedReportPath(company);
            zipExportPath += File.separator + reportKey;
            File file = new File(zipExportPath);
            if (!file.exists())
            {
                file.mkdirs();
            }
        }
        
        CtuUtil.unzip(zipFile.getPath(), zipExportPath);
        
        if (!isStatic)
        {
            // rename the folder inside the zip file to the report key
            String folderName = CtuUtil.getFolderNameInsidePluginZipFile(zipFile.getPath());
            // The single folder inside the zip is renamed to the report key. The return value of
            // renameTo is not checked.
            File file = new File(zipExportPath + File.separator + folderName);
            File newFile = new File(zipExportPath + File.separator + reportKey);
            file.renameTo(newFile);
            
            // deploy the plugin's web templates
            Plugin plugin = PluginUtil.scanPluginByReportKey(contentRootDir, reportKey);
            PluginUtil.deployWMTemplates(contentRootDir, plugin);
            
        }
        
        if (zipFile != null)
        {
            // The uploaded zip is deleted once it has been unpacked.
            zipFile.delete();
        }
    }
    
    @Override
    public String getCustomizedReportPath(Company company)
    {
        String targetDir = companyIF.getCompanyBaseDir(company);
        
        String zipExportPath = targetDir + File.separator + "jasperreports";
        
        // mkdir creates only one level, so the "jasperreports" folder must exist before
        // "customized_report" can be made inside it. The company base dir must already exist.
        File file = new File(zipExportPath);
        
        if (!file.exists())
            file.mkdir();
        
        zipExportPath += File.separator + "customized_report";
        
        file = new File(zipExportPath);
        
        if (!file.exists())
            file.mkdir();
        
        return zipExportPath;
    }
    
    @Override
    public String makeCustomelizedReportFilePath(Company company, int objKey)
    {
        String docPath = getCustomizedReportPath(company);
        
        // No dot is added, for example objKey 42 gives "<report path>/42zip".
        String reportZipFileName = objKey + "zip";
        
        return docPath + "/" + reportZipFileName;
    }
    
    /**
     * Filters the customized reports down to those the user may see.
     */
    @Override
    public List<CustomizedReport> filterCustomerReport(Company company, User user,
            List<CustomizedReport> customizedReports) throws ServerException
    {
        int companyKey = company.getCompanyKey();
        OBSRoot obsRoot = resourceIF.getOBSTree(companyKey, 0);
        
        List canShowReport = new LinkedList();
        
        // A null or empty input gives a new empty list. The OBS tree is still loaded before this
        // check.
        if (customizedReports == null || customizedReports.size() < 1)
        {
            return canShowReport;
        }
        
        if (user.isAdmin())
        {
            
            // Administrators see every report, in a new list and not the input list.
            canShowReport.addAll(customizedReports);
            return canShowReport;
        }
        
        int userKey = user.getUserKey();
        
        // keys of the user groups the user belongs to
        List userGroupList = userIF.getUserGroupsByUserKey(companyKey,
                userKey);
        
        List userGroupKeysList = new LinkedList();
        
        for (UserGroup userGroup : (List<UserGroup>) userGroupList)
        {
            // Group keys are compared as strings, because the report's authorized keys are
            // strings.
            userGroupKeysList.add("" + userGroup.getGroupKey());
        }
        
        // pseudo group keys for all internal or all external users
        if (user.isInternal())
        {
            userGroupKeysList.add("-99999");
        }
        else if (user.isExternal())
        {
            userGroupKeysList.add("-88888");
        }
        
        // The report's authorized level is one higher than the OBS tree level it matches. For
        // example, an authorized level of 3 matches an org at tree level 2.
        final int LEVEL_OFFSET = 1;
        
        for (CustomizedReport customizedReport : customizedReports)
        {
            // Any flag other than "Y" marks a project report, and those are always shown. A null
            // flag would throw here.
            if (!customizedReport.getIsCrossProjRpt().equals("Y"))
            {
                // project report
                canShowReport.add(customizedReport);
            }
            else
            {
                List<String> groupKeys = customizedReport.getAuthorizedUseGroupKeys();
                boolean reportAlreadyAdd = false;
                
                // A group match adds the report once and skips the org checks.
                for (String groupKey : groupKeys)
                {
                    if (userGroupKeysList.contains(groupKey))
                    {
                        // its multiReports and its in usergroupkeys
                        canShowReport.add(customizedReport);
                        reportAlreadyAdd = true;
                        break;
                    }
                }
                
                if (!reportAlreadyAdd)
                {
                    // its multiReports and its not in usergroupkeys
                    
                    if (user.isOrgSupervisor())
                    {
                        
                        List<String> orgObjKeys = customizedReport.getAuthorizedOrgObjKeys();
                        
                        if (orgObjKeys.contains("" + user.getOrgKey())
                                || obsRoot.getTreeNode(user.getOrgKey()).getTreeLevel() == customizedReport.getAuthToLevel()
                                        - LEVEL_OFFSET)
                        {
                            canShowReport.add(customizedReport);
                            
                        }
                    }
                    
                    // EXT (direct report)
                    if (user.getExtDirectedOrgList().trim().length() > 0)
                    {
                        List<String> extOrgKeyList = CtuUtil.makeTokens(
                                user.getExtDirectedOrgList(), ",");
                        
                        for (String orgKeyStr : extOrgKeyList)
                        {
                            // A token that does not parse stays -1 and is skipped, as is any
                            // negative key.
                            int orgKey = -1;
                            try
                            {
                                orgKey = Integer.parseInt(orgKeyStr);
                            }
                            catch (Exception e)
                            {
                            }
                            
                            if (orgKey >= 0)
                            {
                                if ( customizedReport.getAuthorizedOrgObjKeys().contains("" + orgKey)
                                  || obsRoot.getTreeNode(orgKey).getTreeLevel() == customizedReport.getAuthToLevel()
                                                - LEVEL_OFFSET)
                                {
                                    canShowReport.add(customizedReport);
                                    
                                }
                            }
                        }
                    }
                }
                
            }
        }
        
        return canShowReport;
        
    }
    
    /**
     * 
     * {@inheritDoc}
     */
    @Override
    public List<Map<String, Object>> loadFreqReports(Company company, User user)
            throws ServerException
    {
        int companyKey = company.getCompanyKey();
        int userKey = user.getUserKey();
        
        List result = new LinkedList();
        List result2 = new LinkedList();
        List result3 = new LinkedList();
        
        List freqs = new LinkedList();
        // The empty list created above is replaced by the DAO result.
        freqs = TaskReportDao.loadFrequentReports(companyKey, userKey);
        
        List customizedReports = TaskReportDao.loadCustomizedReports(companyKey, userKey);
        // Only reports visible to the user after filtering end up in crMap, so hidden
        // cross-project reports are dropped below.
        customizedReports = this.filterCustomerReport(company, user, customizedReports);
        
        List taskReportBriefsList = TaskReportDao
                .loadTaskReportBriefsByUser(companyKey, userKey);
        
        Map crMap = new LinkedHashMap();
        Map trMap = new LinkedHashMap();
        
        for (CustomizedReport cr : (List<CustomizedReport>) customizedReports)
        {
            // Keys are boxed report keys, so the int lookups below match them by value.
            crMap.put(cr.getReportKey(), cr);
        }
        for (TaskReportBrief tb : (List<TaskReportBrief>) taskReportBriefsList)
        {
            trMap.put(tb.getReportKey(), tb);
        }
        
        // Entries keep the order of the frequent-report list within each of three groups.
        // Cross-project reports come first, then project reports, then task reports.
        for (FreqReport fr : (List<FreqReport>) freqs)
        {
            int reportKey = fr.getReportKey();
            Map e;
            if (fr.isCustomizedRpt())
            {
                if (fr.isCrossProjRpt())
                {
                    if (crMap.containsKey(reportKey))
                    {
                        e = new LinkedHashMap();
                        e.put("FR", fr);
                        e.put("CR", crMap.get(reportKey));
                        result.add(e);
                    }
                }
                else
                {
                    // Project-level customized reports are added even when crMap has no entry for
                    // them, so "CR" may be null.
                    e = new LinkedHashMap();
                    e.put("FR", fr);
                    e.put("CR", crMap.get(reportKey));
                    result2.add(e);
                }
            }
            else
            {
                // Task reports are also stored under "CR", but the value there is a
                // TaskReportBrief. A task report the user has no brief for is left out.
                if (trMap.containsKey(reportKey))
                {
                    e = new LinkedHashMap();
                    e.put("FR", fr);
                    e.put("CR", trMap.get(reportKey));
                    result3.add(e);
                }
            }
            
        }
        
        if (result2.size() > 0)
        {
            result.addAll(result2);
        }
        if (result3.size() > 0)
        {
            result.addAll(result3);
        }
        
        return result;
    }
    
}

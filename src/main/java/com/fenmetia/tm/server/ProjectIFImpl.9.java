/*
 * Builds spreadsheet import templates for a project's tasks and resources, writes them to Excel
 * files, and tracks checkbox state for project lists.
 * composeResourceManagementColumnNameAndExplainToString walks the cached project tree and skips
 * archived tasks and their descendants. It fills a FormSetting with four joined strings: column
 * styles, column reference numbers, column titles and data rows. The two transfer methods load a
 * sample workbook from the content root, write localized explanation rows and then those strings
 * into its first sheet, and save it under a timestamped per-user path. The HRBS tree is cached in
 * the virtual session per domain, so ResourceIF loads it only on a miss.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Domain;
import com.fenmetia.tm.data.HRBSRoot;
import com.fenmetia.tm.data.HumanResourcesTypeMini;
import com.fenmetia.tm.data.ProjAttribute;
import com.fenmetia.tm.data.ProjBia;
import com.fenmetia.tm.data.ProjResource;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.ResourceUsage;
import com.fenmetia.tm.data.SdaDef;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TaskContainer;
import com.fenmetia.tm.data.TaskResourceUsage;
import com.fenmetia.tm.data.TreeNode;
import com.fenmetia.tm.data.TreeRoot;
import com.fenmetia.tm.data.UdaDef;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.servlet.TMWMUtil;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import org.apache.commons.io.IOUtils;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.webmacro.servlet.WebContext;

@Service
public class ProjectIFImpl extends TimestampedObjectCacheManager
  implements UserIFListener, ProjectIF
{
  private static final Logger logger = LoggerFactory.getLogger(ProjectIFImpl.class);

  @Autowired
  private ResourceIF resourceIF;
  @Autowired
  private CompanyIF companyIF;
  @Autowired
  private VirtualSession session;

  /**
   * Root directory that both export methods read common/sample_basic.xls from.
   */
  @Value("${ContentRootDir}")
  private String contentRootDir;

  /*
   * gets the HRBS tree of the company, cached in the session per domain
   */
  private TreeRoot getHrbsTree(WebContext cont) throws ServerException
  {
    Domain domain = TMWMUtil.getDomain(cont);
    String domainID = domain.getDomainID();
    Company company = TMWMUtil.getCompany(cont);
    // The session lookup is scoped by domain ID; on a miss the tree is loaded by company key and
    // stored, so later calls in the same domain reuse it.
    TreeRoot hrbsTreeRoot = (TreeRoot) session.getAttribute(cont, domainID, "hrbsTreeRoot");
    if (hrbsTreeRoot == null)
    {
      hrbsTreeRoot = resourceIF.getHRBSTree(company.getCompanyKey());
      session.setAttribute(cont, domainID, "hrbsTreeRoot", hrbsTreeRoot);
    }
    return hrbsTreeRoot;
  }

  /*
   * gets task index key
   * attention, udaSdaType determines csv/xls column style of this column
   */
  private String getTaskIndexKey(Project proj, CtuResourceBundle rb, int[] udaSdaType)
  {
    // The project's task key index picks the attribute that names the task key column. A UDA
    // matches on its refNo directly, and an SDA matches when refNo + 10000 equals the index; for
    // example, SDA refNo 5 matches index 10005.
    int taskKeyIndex = proj.getProjBase().getTaskKeyIndex(0);

    List<UdaDef> udaDefList = proj.getProjAttribute().getUdaOrder(0);
    List<SdaDef> sdaDefList = proj.getProjAttribute().getSdaOrder(0);

    for (UdaDef uda : udaDefList)
    {
      if (uda.getRefNo() == taskKeyIndex)
      {
        // Java has no out parameters, so the attribute type goes back through the caller's
        // one-element array, which the caller reads right after this call.
        udaSdaType[0]=uda.getUdaType();

        return uda.getUdaName();
      }
    }
    for (SdaDef sda : sdaDefList)
    {
      if (sda.getRefNo() + 10000 == taskKeyIndex)
      {
        udaSdaType[0]=sda.getSdaType();

        return sda.getSdaName();
      }
    }

    // When no attribute matches, the column gets type 2 and the bundle label for the default key
    // column.
    udaSdaType[0]= 2;
    return rb.getString("wm.label.task.bia_1000");
  }

  /*
   * finds archived task and its descendants
   */
  private void findArchivedNode(List<TreeNode> nodes, HashSet<Integer> archivedNodes,
                               boolean parentArchived)
  {
    // Depth-first walk: a node is collected if its own flag is exactly "Y" or if an ancestor was
    // collected, because children are always visited with parentArchived true.
    for(TreeNode node : nodes)
    {
      TaskBase task = (TaskBase) node.getValue();
      if(!task.getIsArchivedFlag().equals("Y") && parentArchived == false)
      {
        continue;
      }

      // Skipping keys already collected keeps a subtree from being walked twice when the list
      // passed in also holds nodes that were reached through their parents.
      if(archivedNodes.contains(task.getTaskObjKey()) == true)
      {
        continue;
      }

      // The key must be added before recursing so that the whole subtree is marked under this
      // node.
      archivedNodes.add(task.getTaskObjKey());

      findArchivedNode(node.getChildren(), archivedNodes, true);
    }
  }

  /*
   * filters node list with 'is archived' flag
   */
  private List<TreeNode> filterNodeList(List<TreeNode> nodes)
  {
    // Two passes: collect the keys of archived tasks and their subtrees, then keep the remaining
    // nodes in their original order. For example, if A is live, its child B is archived and B's
    // child C is live, only A is kept.
    HashSet<Integer> archivedNodes = new HashSet<Integer>();
    findArchivedNode(nodes, archivedNodes, false);

    List<TreeNode> output = new ArrayList<>();
    for(TreeNode node : nodes)
    {
      final TaskBase task = (TaskBase) node.getValue();
      if(archivedNodes.contains(task.getTaskObjKey()) == true)
      {
        continue;
      }
      output.add(node);
    }

    return output;
  }

  private int notArchivedCount(List<TaskBase> taskList)
  {
    // Counts tasks whose flag is anything but "Y"; the export uses it to decide whether a node
    // still has live children.
    int count = 0;
    for (TaskBase task : taskList)
    {
      if (false == task.getIsArchivedFlag().equals("Y"))
      {
        count++;
      }
    }
    return count;
  }

  @Override
  public void composeResourceManagementColumnNameAndExplainToString(WebContext cont,
                                                              FormSetting formSetting,
                                                              Project proj, int bOwnTask,
                                                              Company c, TaskContainer taskContainerOfCurrentWp,
                                                              User loginUser) throws ServerException
  {
    CtuResourceBundle rb = loginUser.getResourceBundle();

    proj.getProjBase();
    ProjBia projBia = proj.getProjBia();
    // The bundle is set on ProjBia so that its labels follow the login user's locale.
    projBia.setResourceBundle(rb);

    // Super users can manage the project, and so can any user whose ID appears in the team's
    // manageable members list.
    boolean manageProjNow = loginUser.isSuperUser();

    if (!manageProjNow)
    {
      for(User u : proj.getProjTeam().getCanManageMembers())
      {
        if(u.getUserID().equals(loginUser.getUserID()))
        {
          manageProjNow = true;
        }
      }
    }

    formSetting.containsKey("containsData");

    rb.getString("wm.label.csv_at");

    // The tree and the task list come from the session's cached ProjectPath. The proj argument
    // supplies ProjBia, the attribute order and the team used to find resource types.
    ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, false);

    Project project = pp.getProject();
    TreeRoot treeRoot = project.getTreeRoot();

    // The type, reference and title lists become three header rows. Each starts with a label cell
    // followed by the code and task key entries, and every later column adds one entry to all
    // three, so the rows stay aligned cell by cell.
    List<String> columnTypeStrList = new ArrayList<String>(); // csv type number
    columnTypeStrList.add(rb.getString("wm.label.csv_column_style"));
    columnTypeStrList.add(rb.getString("wm.label.csv_number"));

    List<String> columnRefNoStrList = new ArrayList<String>(); // csv column number
    columnRefNoStrList.add(rb.getString("wm.label.csv_sn") + AppConstants.BATCH_EXCEL_CONST_SN);
    columnRefNoStrList.add(String.valueOf(10101010));

    int taskKeyIndex = project.getProjBase().getTaskKeyIndex(0);
    columnRefNoStrList.add(String.valueOf(taskKeyIndex));

    int[] udaSdaType = new int[1];
    List<String> columnTitleStrList = new ArrayList<String>(); // csv column title
    columnTitleStrList.add(rb.getString("wm.label.csv_column_name"));
    columnTitleStrList.add("*" + rb.getString("wm.label.csv_code"));
    columnTitleStrList.add("*" + getTaskIndexKey(project, rb, udaSdaType));

    // The style of the task key column comes from the attribute type that getTaskIndexKey wrote
    // into udaSdaType.
    columnTypeStrList.add(rb.getString("sda_type." + udaSdaType[0]));

    // csv data
    List<String> dataStrList = new ArrayList<String>();
    // Filter archived data Node.
    List<TreeNode> nodeList = null;

    // filterNodeList drops every node flagged "Y", so each kept node passes the flag check below
    // and adds one row. As a result, data.get(i) always matches nodeList.get(i) in the marker loop
    // further down.
    nodeList         = filterNodeList( treeRoot.getAllNodesInOrder() );

    List<TaskBase> taskList = project.getTasks();

    HRBSRoot hrbsTree = (HRBSRoot)getHrbsTree(cont);
    int projObjKey = project.getProjObjKey();
    // Resource usage for all project tasks is fetched once and keyed by task object key, so the
    // row loop only needs map lookups.
    Map<Integer , TaskResourceUsage > taskKeyM2TaskRU = resourceIF.getTaskKeyM2TaskResourceUsage(c , hrbsTree , projObjKey , taskList);

    // resource utilization mapping.
    ArrayList<String> columns = new ArrayList<String>();
    // Keys used in each row map: index 0 is the task object key, 1 the WBS code, 2 the name under
    // the task key label, and 3 the owner.
    columns.add(rb.getString("wm.label.task.bia_1013"));
    columns.add("*" + rb.getString("wm.label.csv_code"));
    columns.add(getTaskIndexKey(project, rb, udaSdaType));
    columns.add(rb.getString("wm.label.task.bia_1007"));

    ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();

    Map<Integer , String> codeMap = project.getWbsCodeMap();
    HashSet<String> extra = new HashSet<String>();
    // rcsl name --> rcsl key
    HashMap<String, String> rcSlNameAndRcSlObjKeyMap = new HashMap<String , String>();
    int i = 0;
    for (TreeNode n : nodeList)
    {
      TaskBase temp = (TaskBase) n.getValue();
      if (false == temp.getIsArchivedFlag().equals("Y"))
      {
        HashMap<String, String> row = new HashMap<String, String>();
        row.put(columns.get(0), String.valueOf(temp.getTaskObjKey()));
        row.put(columns.get(1), codeMap.get(temp.getTaskObjKey()));
        row.put(columns.get(2), temp.getName());
        String taskOwner = "";
        // An owner key of 0 means no owner, which gives an empty cell; otherwise the cell reads
        // "name (id)".
        if (temp.getTaskOwnerKey() == 0)
        {
          taskOwner = "";
        }
        else
        {
          taskOwner = temp.getTaskOwnerName() + " (" + temp.getTaskOwnerID() + ")";
        }
        row.put(columns.get(3), taskOwner);
        // resource columns take out from taskKeyM2TaskRU map.
        TaskResourceUsage rs = taskKeyM2TaskRU.get(temp.getTaskObjKey());
        List<TaskResourceUsage.RUByResourceCategory> rcList = rs.getRUByResourceCategories();
        int j = 0;
        for(TaskResourceUsage.RUByResourceCategory rc : rcList)
        {
          ResourceUsage estRU = rc.getEstimatedResourceUsage();
          // Each category becomes an "rc/sl" key, such as rcObjKey 3 and slObjKey 7 giving "3/7".
          // The HRBS tree turns that key into the display name under which the category's
          // man-hours are stored in the row.
          String rcslKey = String.format("%d/%d", estRU.getRcObjKey(),
                                         estRU.getSlObjKey());
          String keyHrbsTree = hrbsTree.getRcSlNameByRcSlObjKeys(rcslKey, rb);
          rcSlNameAndRcSlObjKeyMap.put(keyHrbsTree, rcslKey);
          String value = String.valueOf(rc.getManHours());
          extra.add(keyHrbsTree);
          row.put(keyHrbsTree, value);
          j++;
        }
        data.add(row);
        i++;
      }
    }

    int index = 0;
    // The "0/0" pair resolves to the general column. It is always the first resource column, and
    // its reference number is "0/0".
    String general = hrbsTree.getRcSlNameByRcSlObjKeys("0/0", rb);
    ArrayList<String> extraTwo = new ArrayList<String>();
    extraTwo.add(general);
    columnTitleStrList.add(general);
    // Maps each resource column name to its rc/sl key: "0/0" for the general column plus every
    // pair seen in task usage.
    HashMap<String, String> columnRef= new HashMap<>();

    columnRef.put(general, "0/0");
    rcSlNameAndRcSlObjKeyMap.forEach(
      (key, value) -> {
        columnRef.put(key, value);
      }
    );
    columnRefNoStrList.add("0/0");

    ProjAttribute pa = proj.getProjAttribute();

    pa.getAllAttributeOrder(bOwnTask);

    ArrayList<HumanResourcesTypeMini> moreColumnRefNoTitleData = new ArrayList<HumanResourcesTypeMini>();

    // Resource columns after the general one come from the team's human resource types, not from
    // the usage map. The set of columns is therefore the same whether or not any task uses a given
    // resource.
    ProjResource projResource = resourceIF.getProjResource(rb , proj.getProjTeam());

    List<ProjResource.HumanResourcesType> hrtList = projResource.getHumanResourcesTypes();

    for(ProjResource.HumanResourcesType hrt : hrtList) {
      // ignore special  0/0 (total)
      if (hrt.getRcObjKey() == 0 ) continue;
      HumanResourcesTypeMini unitBean = new HumanResourcesTypeMini();
      String rcslKey = String.format("%d/%d", hrt.getRcObjKey(), hrt.getSlObjKey());
      unitBean.setRcslKey(rcslKey);
      unitBean.setDisplayName(hrt.getDisplayName());
      moreColumnRefNoTitleData.add(unitBean);
      unitBean = null;
    }

    index = 0;

     // column types of the resource columns
    columnTypeStrList.add(rb.getString("wm.label.task.bia_type.8"));
    for ( HumanResourcesTypeMini unitBean : moreColumnRefNoTitleData )
    {
      columnTypeStrList.add(rb.getString("wm.label.task.bia_type.8"))  ;
      columnRefNoStrList.add(unitBean.getRcslKey());
      columnTitleStrList.add(unitBean.getDisplayName());

      extraTwo.add(unitBean.getDisplayName());
    }

    // Marker string built from three UTF-8 bytes. It replaces the hour values in every resource
    // column of summary and milestone rows.
    byte[] bytes = new byte[]{ (byte)0xE2, (byte)0x96, (byte)0xB2 };
    String triangle = new String(bytes, Charset.forName("UTF-8"));

    int len = nodeList.size();

    for (i = 0; i < len; i++)
    {
      try
      {
        TreeNode node = nodeList.get(i);
        TaskBase task = (TaskBase) node.getValue();

        // A row counts as a summary row when at least one child is not archived, and as a
        // milestone when its flag is "Y". If a node throws, its row stays as built and the loop
        // moves on to the next node.
        if (notArchivedCount(node.getChildrenValues()) > 0 || task.getIsMilestoneFlag().equals("Y"))
        {
          // node with not archived children (summary node)
          // or current node is milestone node
          for (String e : extraTwo)
          {
            data.get(i).put(e, triangle);
          }
        }
      }
      catch (Exception e)
      {
      }
    }
    
    for (HashMap<String, String> row : data)
    {
      // Each data row holds an empty serial cell, the WBS code and the name, followed by the
      // resource columns in extraTwo order, matching the title row.
      List<String> childDataStrList = new ArrayList<String>();
      childDataStrList.add(""); // by SN
      childDataStrList.add(row.get(columns.get(1))); // KEY
      childDataStrList.add(row.get(columns.get(2))); // name
      for (i = 0; i < extraTwo.size(); i++)
      {
        String extraColumnKey = extraTwo.get(i);
        String addCol = row.get(extraColumnKey);
        String[] extraArray =  extraColumnKey.split("/");

        // Row keys are HRBS names while the titles are team display names. If the lookup misses
        // and the title has exactly one "/", it is retried with spaces trimmed around it, so "A /
        // B" finds a row key "A/B".
        if(addCol == null && extraArray.length == 2) {
          // retry with the spaces around "/" trimmed
          String keyA = extraArray[0].trim();
          String keyB = extraArray[1].trim();
          String keyAB = String.format("%s/%s", keyA, keyB);
          addCol = row.get(keyAB);
        }

        // A task with no usage for a resource column gets an empty cell.
        if (addCol == null)
        {
          addCol = "";
        }

        childDataStrList.add(addCol);
      }

      // Cells are joined with XLS_INPUT_COMMA here, and rows are joined with XLS_BR in dataStr
      // below.
      dataStrList.add(CtuUtil.joinTokens(childDataStrList, AppConstants.XLS_INPUT_COMMA));
    }

    // fill string format:
    formSetting.put("styleStr", CtuUtil.joinTokens(columnTypeStrList, AppConstants.XLS_INPUT_COMMA));
    formSetting.put("snStr", CtuUtil.joinTokens(columnRefNoStrList, AppConstants.XLS_INPUT_COMMA));
    formSetting.put("nameStr", CtuUtil.joinTokens(columnTitleStrList, AppConstants.XLS_INPUT_COMMA));
    formSetting.put("dataStr", CtuUtil.joinTokens(dataStrList, AppConstants.XLS_BR));

    // Carries the bOwnTask value as the uda_set setting alongside the four strings.
    formSetting.put("udaSetStr", ",uda_set=" + bOwnTask);
  }

  @Override
  public String transferResourceManagementToXlsBytes(Company c, User loginUser,  FormSetting setting,
                                               ProjectPath pp,  CtuResourceBundle rb) throws ServerException {
    Workbook book = null ;
    FileInputStream fis= null;
    try {
      // The template is read anew on every call and only the in-memory copy is changed. A read
      // failure becomes a ServerException, so no file is written.
      fis = new FileInputStream(contentRootDir+"/common/sample_basic.xls");
      book = WorkbookFactory.create(fis);
    } catch (FileNotFoundException e) {
      logger.warn("~accident~ :"+ e.fillInStackTrace());
      throw new ServerException("default basic excel file is not found!");
    }catch (IOException e) {
      logger.warn("~accident~ :"+ e.fillInStackTrace());
      throw new ServerException("IoException happen in reading  default basic excel file ");
    }finally {
      if(fis!=null ) {
        try {
          fis.close();
          fis=null;
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }

    // Layout: one explanation row per WRITE_RESOURCE_MANAGEMENT_CSV_EXPLAIN entry, then the style,
    // reference and title rows, then the data. With five explanation entries, for example, the
    // style row is 5, the reference row 6, the title row 7, and data starts at row 8.
    Sheet _sheet = book.getSheetAt(0);
    int rowIndex = 0;
    String[] writeTaskCsvExplain = AppConstants.WRITE_RESOURCE_MANAGEMENT_CSV_EXPLAIN;
    for (int i = 0, len = writeTaskCsvExplain.length; i < len; i++) {
      TMServerUtil.addRowDataToSheet(rb.getString(writeTaskCsvExplain[i]), _sheet, rowIndex);
      rowIndex++;
    }
    TMServerUtil.addRowDataToSheet(setting.getValue("styleStr"), _sheet, rowIndex);
    logger.debug("style str = " + setting.getValue("styleStr"));
    rowIndex++;
    TMServerUtil.addRowDataToSheet(setting.getValue("snStr"), _sheet, rowIndex);
    logger.debug("sn str = " + setting.getValue("snStr"));
    rowIndex++;
    TMServerUtil.addRowDataToSheet(setting.getValue("nameStr"), _sheet, rowIndex);
    logger.debug("name str = " + setting.getValue("nameStr"));
    rowIndex++;
    TMServerUtil.addMultiRowDataToSheet(setting.getValue("dataStr"), _sheet, rowIndex);
    logger.debug("data str = " + setting.getValue("dataStr"));


    rowIndex++;
    // The file name combines the user ID with the current time in milliseconds, so repeated
    // exports by the same user get distinct paths.
    String filePath = companyIF.makeExcelFilePath(c, pp.getProjObjKey(),
                                    loginUser.getUserID() + new Date().getTime());

    FileOutputStream fos=null;
    // Write and close failures are only logged, and the path is returned either way.
    try{
      fos = new FileOutputStream(filePath);
      book.write(fos);
    }catch (FileNotFoundException e) {
      logger.warn("~accident~ : file not found when output a excel file ",e);
    } catch (IOException e) {
      logger.warn("~accident~ : Io Exception happen when output a excel file ", e);
    } finally {
      if(fos!=null ) {
        try {
          fos.close();
          fos=null;
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    return filePath;
  }

  @Override
  public String transferToXlsBytes(Company c, User loginUser,  FormSetting setting,
                                       ProjectPath pp,  CtuResourceBundle rb) throws ServerException {
    Workbook book = null ;
    FileInputStream fis= null;
    try {
      fis = new FileInputStream(contentRootDir+"/common/sample_basic.xls");
      book = WorkbookFactory.create(fis);
    } catch (FileNotFoundException e) {
      logger.warn("~accident~ :"+ e.fillInStackTrace());
      throw new ServerException("default basic excel file is not found!");
    }catch (IOException e) {
      logger.warn("~accident~ :"+ e.fillInStackTrace());
      throw new ServerException("IoException happen in reading  default basic excel file ");
    }finally {
      // closeQuietly skips a null stream and ignores errors on close.
      IOUtils.closeQuietly(fis);
    }

    Sheet _sheet = book.getSheetAt(0);
    int rowIndex = 0;

    boolean isTaskCsv = false;
    
    // In a three-tier project, an object key equal to the project key marks the top level, which
    // gets the topic explanation; any other key gets the task explanation. Projects that are not
    // three-tier always take the task branch.
    if(pp.getProject().getProjBase().isThreeTier() ){
        if(pp.getProjObjKey() == pp.getObjKey()){
          // is topic  
          isTaskCsv = false;
        }else{
          // is task csv
          isTaskCsv = true;
        }
    }else{
      // two or one tier
      isTaskCsv = true;
    }    
    
    if(isTaskCsv ){
      rowIndex = 0;
      String[] writeTaskCsvExplain = AppConstants.WRITE_TASK_CSV_EXPLAIN;
      if(!pp.getProject().getProjBase().isThreeTier()){
          // Projects that are not three-tier use the _FOR_COMPLETE explanation keys instead.
          writeTaskCsvExplain = AppConstants.WRITE_TASK_CSV_EXPLAIN_FOR_COMPLETE;
      }

      for (int i = 0; i < writeTaskCsvExplain.length; i++) {
        // Bundle keys here are each explanation entry plus the XLS_MSG_DEFINITION suffix, whereas
        // the resource management export uses the entries as they are.
        TMServerUtil.addRowDataToSheet(rb.getString(writeTaskCsvExplain[i] + AppConstants.XLS_MSG_DEFINITION), _sheet, rowIndex);
        rowIndex++;
      }
      TMServerUtil.addRowDataToSheet(setting.getValue("styleStr"), _sheet, rowIndex);
      logger.debug("style str = " + setting.getValue("styleStr"));
      rowIndex++;
      TMServerUtil.addRowDataToSheet(setting.getValue("snStr"), _sheet, rowIndex);
      logger.debug("sn str = " + setting.getValue("snStr"));
      rowIndex++;
      TMServerUtil.addRowDataToSheet(setting.getValue("nameStr"), _sheet, rowIndex);
      logger.debug("name str = " + setting.getValue("nameStr"));
      rowIndex++;
      TMServerUtil.addMultiRowDataToSheet(setting.getValue("dataStr"), _sheet, rowIndex);
      logger.debug("data str = " + setting.getValue("dataStr"));

      rowIndex++;
    }else{

      rowIndex = 0;
      for (int i = 0; i < AppConstants.WRITE_TOPIC_CSV_EXPLAIN.length; i++) {
        TMServerUtil.addRowDataToSheet(rb.getString(AppConstants.WRITE_TOPIC_CSV_EXPLAIN[i] + AppConstants.XLS_MSG_DEFINITION), _sheet, rowIndex);
        rowIndex++;
      }
      // The topic branch writes the same four rows in the same order, only without debug logging.
      TMServerUtil.addRowDataToSheet(setting.getValue("styleStr"), _sheet, rowIndex);
      rowIndex++;
      TMServerUtil.addRowDataToSheet(setting.getValue("snStr"), _sheet, rowIndex);
      rowIndex++;
      TMServerUtil.addRowDataToSheet(setting.getValue("nameStr"), _sheet, rowIndex);
      rowIndex++;
      TMServerUtil.addMultiRowDataToSheet(setting.getValue("dataStr"), _sheet, rowIndex);
      rowIndex++;
    }


    // Output path and error handling are the same as in the resource management export: the path
    // is returned even if writing fails.
    String filePath = companyIF.makeExcelFilePath(c, pp.getProjObjKey(),
                                                  loginUser.getUserID() + new Date().getTime());

    FileOutputStream fos=null;
    try{
      fos = new FileOutputStream(filePath);
      book.write(fos);
    }catch (FileNotFoundException e) {
      logger.warn("~accident~ : file not found when output a excel file ",e);
    } catch (IOException e) {
      logger.warn("~accident~ : Io Exception happen when output a excel file ", e);
    } finally {
      IOUtils.closeQuietly(fos);
    }
    return filePath;
  }

  @Override
  public void updateCheckStatus(List<ProjectBase> lastResultProjList,
                         String[] checkedProjKeys, Map checkStatus) {
    // Every project in the last result is first set to false, then each submitted key is set to
    // true. Because of this order, a project that is both listed and checked ends up true.
    int projKey = 0;
    if (lastResultProjList != null) {
      for (int i = 0; i < lastResultProjList.size(); i++) {
        try {
          // A project that throws while its key is read is treated as key 0 and skipped.
          projKey = lastResultProjList.get(i).getProjObjKey();
        } catch (Exception e) {
          projKey = 0;
        }
        if (projKey == 0) {
          continue;
        }
        checkStatus.put(projKey, false);
      }
    }
    if (checkedProjKeys != null) {
      for (int i = 0; i < checkedProjKeys.length; i++) {
        try {
          // Keys that can't be parsed become 0 and are skipped; for example, "12" sets 12 to true
          // and "abc" changes nothing. Keys are stored as boxed Integers.
          projKey = Integer.valueOf(checkedProjKeys[i]).intValue();
        } catch (Exception e) {
          projKey = 0;
        }
        if (projKey == 0) {
          continue;
        }
        checkStatus.put(projKey, true);
      }
    }
  }
}

/*
 * Builds a batch-edit spreadsheet template for one project and writes it into the given
 * FormSetting. The template has three header rows: column type names, column reference ids and
 * column titles. When the request asks for data, it also has one row per exported topic or task.
 * The attribute definitions for the chosen udaSet are first ordered. Then a branch for topics
 * (udaSet 1), plain tasks (udaSet 0) or the other task sets emits header columns and data cells in
 * that same order. Data comes from the injected user, task, SP project and topic services. Every
 * column added to the headers must get exactly one cell per row, so headers and rows stay aligned.
 */
package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.app.AppUtil;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProjAttribute;
import com.fenmetia.tm.data.ProjAttributeDef;
import com.fenmetia.tm.data.ProjBia;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.SPTaskBase;
import com.fenmetia.tm.data.SdaDef;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TaskContainer;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.TreeNode;
import com.fenmetia.tm.data.TreeRoot;
import com.fenmetia.tm.data.UdaDef;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkPackage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring service whose collaborators are injected by field. The only behaviour in this class is
 * the template builder below, which keeps no state between calls apart from the injected services.
 */
@Service
public class ProjectIFImpl extends TimestampedObjectCacheManager implements UserIFListener, ProjectIF {
    
    
    /**
     * Used only to dump the ordered attribute definitions at debug level, so it never changes the
     * output.
     */
    private static final Logger logger = LoggerFactory.getLogger(ProjectIFImpl.class);

    
    /**
     * Used only in the topic branch, to turn a topic owner key into the user ID written in the
     * owner column.
     */
    @Autowired
    private UserIF userIF;
    
    /**
     * Supplies the list of exportable category-1 ref numbers for udaSet 0, and loads the tasks
     * under a parent key for the other task sets.
     */
    @Autowired
    private TaskIF    taskIF;    
    
    /**
     * Looked up only for SP projects, where a task without a live SP record is left out of the
     * data rows.
     */
    @Autowired
    private SPProjIF  spProjIF;
    
    /**
     * Supplies the work packages walked in update mode "more" for the other task sets.
     */
    @Autowired
    private TopicIF   topicIF;  
    
    
    /**
     * Fills fs with "styleStr", "snStr", "nameStr", "dataStr" and "udaSetStr". Data rows are built
     * only when fs has the key "containsData". For udaSet 0, a null taskContainerOfCurrentWp means
     * the whole project; otherwise only that container's tasks are used. A udaSet that is neither
     * 0, 1 nor in AppConstants.OTHER_TASK_UDA_SET_ARRAY gets only the three leading label cells
     * and no rows.
     */
    @Override
    public void composeColumnNameAndExplainToString(FormSetting fs, Project proj, int udaSet, Company company, TaskContainer taskContainerOfCurrentWp , User user) throws ServerException{
        ProjectBase projBase = proj.getProjBase();
        // All labels and localized column names below come from the requesting user's bundle.
        CtuResourceBundle rb = user.getResourceBundle();

        ProjBia projBia = proj.getProjBia();
        // The BIA helper is given the same bundle before any BIA name or label lookup below, so
        // BIA column titles match the rest of the header language.
        projBia.setResourceBundle(rb);
        
        // Decides whether locked tasks may appear in the data rows. This is true for a super user
        // or for anyone whose user ID matches one of the team's can-manage members. The loop does
        // not stop at the first match, and duplicate members change nothing.
        boolean canManageProj = user.isSuperUser();
        if(!canManageProj){
            //super user or can manage the team can manage the project.
            for(User u : proj.getProjTeam().getCanManageMembers()){
                if(u.getUserID().equals(user.getUserID())){
                    canManageProj = true;
                }
            }
        }

        // Only the presence of the key matters; its value is never read.
        boolean containsData = fs.containsKey("containsData");
        // Separator between cells of one row; whole rows are later joined with AppConstants.XLS_BR
        // instead.
        String comma  = AppConstants.XLS_INPUT_COMMA;
        
        String number = rb.getString("wm.label.csv_number");
        String code   = rb.getString("wm.label.csv_code");
        String createAt = rb.getString("wm.label.csv_at");

        // Each header list starts with one label cell, and each data row starts with an empty
        // cell, so attribute column n sits at the same index in all four.
        List columnTypeStrList= new ArrayList();
        
        columnTypeStrList.add(rb.getString("wm.label.csv_column_style"));

        List columnRefNoStrList = new ArrayList();

        // The reference-id row's label cell is the localized label with
        // AppConstants.BATCH_EXCEL_CONST_SN appended.
        columnRefNoStrList.add(rb.getString("wm.label.csv_sn")+AppConstants.BATCH_EXCEL_CONST_SN);

        List columnTitleStrList= new ArrayList();
        
        columnTitleStrList.add(rb.getString("wm.label.csv_column_name"));

        List dataStrList= new ArrayList();

        ProjAttribute projAttribute = proj.getProjAttribute();
        // Definitions of every attribute for this udaSet, in the project's configured order. Their
        // category (1, 2 or 3) picks how each is exported below.
        List projAttributeDefList = projAttribute.getAllAttributeOrder(udaSet);

        LinkedList orderProjAttributeDefList = new LinkedList();

        // Moves refNo 1000 to the front while keeping the others in order. For example, refNos
        // [1005, 1000, 1002] become [1000, 1005, 1002]. The topic branch re-sorts this list
        // afterwards.
        for(ProjAttributeDef projAttributeDef : (List<ProjAttributeDef>) projAttributeDefList){
            //refNo 1000 should be displayed first
            if(projAttributeDef.getRefNo() == 1000){
                orderProjAttributeDefList.addFirst(projAttributeDef);
            }else{
                orderProjAttributeDefList.add(projAttributeDef); 
            }
        }

        logger.debug("orderProjAttributeDefList...");
        for(ProjAttributeDef pad : (LinkedList<ProjAttributeDef>) orderProjAttributeDefList){
            logger.debug(pad.getName()+": ");
            logger.debug(pad.getAllowEditUserGroups());
            logger.debug(pad.getAllowLockUserGroups());
            logger.debug(pad.getAllowViewUserGroups());
        }

        // Topic export. The columns are the WBS code, the fixed topic fields and the UDA fields.
        if(udaSet == 1){
            //topic
            Collections.sort(orderProjAttributeDefList, new ProjAttributeDefComparator());

            // The code column always uses the fixed reference id "10101010" and a starred title,
            // the same "*" prefix given to required columns below.
            columnTypeStrList.add(number);
            columnRefNoStrList.add("10101010");

            columnTitleStrList.add("*"+code);

            for(ProjAttributeDef projAttributeDef : (LinkedList<ProjAttributeDef>) orderProjAttributeDefList){
                int fieldCategory = projAttributeDef.getCategory();
                int refNo         = projAttributeDef.getRefNo();

                // Category 1 exports only refNo 2000 (summary, starred), 2006 (description) and
                // 2005 (owner), with fixed type codes 2, 6 and 4. Any other category-1 refNo gets
                // no column.
                if(fieldCategory == 1){
                    if(refNo == 2000){
                        columnTypeStrList.add(getUdaTypeName(rb,2));
                        columnRefNoStrList.add("2000");
                        columnTitleStrList.add("*"+rb.getString("wm.label.topic_summary"));
                    }else if(refNo == 2006){
                        columnTypeStrList.add(getUdaTypeName(rb,6));
                        columnRefNoStrList.add("2006");
                        columnTitleStrList.add(rb.getString("wm.label.topic_description"));
                    }else if(refNo == 2005){
                        columnTypeStrList.add(getUdaTypeName(rb,4));
                        columnRefNoStrList.add("2005");
                        columnTitleStrList.add(rb.getString("wm.label.task_owner"));
                    }
                }else if(fieldCategory == 3){
                    UdaDef udaDef = projAttribute.getProjUda().getUdaDef(udaSet, refNo);
                    if(!udaDef.isAggregated() || (containsData && udaDef.aggregateFromHere())){
                        // Type 9 fills two columns: ids "<ref>_0" and "<ref>_1", an empty second
                        // type cell, and "-address" and "-summary" titles. Only the first title
                        // gets "*", when the UDA is required or is the task UDA key index for this
                        // set.
                        if(udaDef.getUdaType() == 9){
                            columnTypeStrList.add(getUdaTypeName(rb,udaDef.getUdaType()));
                            columnTypeStrList.add("");

                            columnRefNoStrList.add(udaDef.getUdaRefNo()+"_0");       
                            columnRefNoStrList.add(udaDef.getUdaRefNo()+"_1");

                            columnTitleStrList.add((udaDef.isRequired() || projBase.getTaskUdaKeyIndex(udaSet) == udaDef.getUdaRefNo()?"*":"")+udaDef.getUdaName()+"-"+rb.getString("wm.label.url_uda_address"));
                            columnTitleStrList.add(udaDef.getUdaName()+"-"+rb.getString("wm.label.url_uda_summary"));                                                        
                        }else{
                            columnTypeStrList.add(getUdaTypeName(rb,udaDef.getUdaType()));
                            columnRefNoStrList.add(""+udaDef.getUdaRefNo());
                            columnTitleStrList.add((udaDef.isRequired()? "*":"")+udaDef.getUdaName());
                        }
                    }
                }
            }

            // Writes one row per topic in tree order. Archived topics are skipped, and so is every
            // topic whose parent was skipped.
            if (containsData){
                //loop on the topics
                List archivedTopicKeyList = new ArrayList();
                TreeRoot treeRoot = proj.getTreeRoot();
                // Walked in tree order, so a parent's key is already in archivedTopicKeyList when
                // its children are checked.
                List allTopics = treeRoot.getAllNodesInOrder();
                TopicBase topicBase;
                String sn;
                TreeNode treeNode;
                for (Iterator ite = allTopics.iterator();ite.hasNext();){
                    treeNode = (TreeNode) ite.next();
                    topicBase = (TopicBase) treeNode.getValue();

                    // Recording the skipped key makes the skip cascade. For example, if P is
                    // archived, its child C is skipped because its parent key is listed, and C's
                    // own key is added so C's children are skipped too.
                    if(topicBase.isArchived() || archivedTopicKeyList.contains(topicBase.getParentObjKey())){
                        archivedTopicKeyList.add(topicBase.getTopicObjKey());

                        continue;
                    }else{
                        List childDataStrList = new ArrayList();            
                        // Empty cell under the label column, then the WBS code under the code
                        // column.
                        childDataStrList.add("");

                        sn = proj.getWBSCodeByObjKey(topicBase.getTopicObjKey());

                        childDataStrList.add(sn);

                        for (ProjAttributeDef projAttributeDef : (LinkedList<ProjAttributeDef>) orderProjAttributeDefList){
                            int fieldCategory = projAttributeDef.getCategory();
                            int refNo         = projAttributeDef.getRefNo();

                            if(fieldCategory == 1){
                                if(refNo == 2000){
                                    childDataStrList.add(topicBase.getTopicSummary()); 
                                }else if(refNo == 2006){
                                    childDataStrList.add(topicBase.getTopicDesc());
                                }else if(refNo == 2005){
                                    // An owner key that resolves to no user leaves the owner cell
                                    // empty instead of dropping the cell, which would shift later
                                    // columns.
                                    String userId = "";
                                    User userOwner = userIF.getUserByUserKey(company, topicBase.getTopicOwnerKey());
                                    if(userOwner != null){
                                        userId = userOwner.getUserID();
                                    }
                                    childDataStrList.add(userId);
                                }
                            }else if(fieldCategory == 3){
                                UdaDef udaDef = projAttribute.getProjUda().getUdaDef(udaSet, refNo);

                                // This matches the header test above. This loop runs only when
                                // containsData is true, and then "!aggregated ||
                                // aggregateFromHere" is the same as this condition.
                                if(!(udaDef.isAggregated() && !udaDef.aggregateFromHere())){
                                    if(udaDef.getUdaType() == 9){
                                        // A type-9 value is stored as "address;summary" and split
                                        // at the first semicolon. For example, "a;b;c" gives "a"
                                        // and "b;c". A null, empty or semicolon-free value gives
                                        // two empty cells, which keeps the column count intact.
                                        String udaValue = topicBase.getUdaValue(udaDef.getUdaRefNo());
                                        String value_0 = "";
                                        String value_1 = "";
                                        if(udaValue != null && udaValue.length() > 0){
                                            int semicolonIndex = udaValue.indexOf(";");
                                            if(semicolonIndex !=  -1){
                                                value_0 = udaValue.substring(0, semicolonIndex);
                                                value_1 = udaValue.substring(semicolonIndex + 1);
                                            }
                                        }

                                        childDataStrList.add(value_0);
                                        childDataStrList.add(value_1);
                                    }else{
                                        String udaValue = topicBase.getUdaValue(udaDef.getUdaRefNo());
                                        // Type 4 values go through
                                        // AppUtil.removePrefixAndSuffixDot; every other type goes
                                        // through the definition's own formatUda.
                                        if(udaDef.getUdaType() == 4){
                                            udaValue = AppUtil.removePrefixAndSuffixDot(udaValue);
                                        }else{                                        
                                            udaValue = udaDef.formatUda(udaValue);
                                        }
                                        // When showNAValueForAggregate is true for this topic and
                                        // attribute, the cell holds "N/A" in place of the
                                        // formatted value.
                                        if(showNAValueForAggregate(topicBase,udaDef)){
                                            udaValue = "N/A";
                                        }
                                        childDataStrList.add(udaValue);
                                    }
                                }
                            }
                        }

                        // One topic row, cells joined with the same separator as the header rows.
                        dataStrList.add(CtuUtil.joinTokens(childDataStrList, comma));                    
                    }
                }
            }    
        }else if (udaSet == 0){
            //bia and sda and uda
            if(projBase.isThreeTier()){
                if(containsData){
                    int refNo = 1000;

                    columnTypeStrList.add(getUdaTypeName(rb,projBia.getBiaDef(refNo).getBiaType()));
                    columnRefNoStrList.add(""+refNo);
                    columnTitleStrList.add("*"+projBia.getBiaName(refNo));  
                }
            }else{
                columnTypeStrList.add(number);
                columnRefNoStrList.add("10101010");

                columnTitleStrList.add("*"+code);
            }

            // Only category-1 refNos in this list are exported. contains(refNo) autoboxes to
            // Integer, so the list must hold Integer values to match.
            List biaRefNoList = taskIF.getBiaRefNo4BatchCreateUpdateUdeSet0Task(company, proj.getProjBase());

            for (ProjAttributeDef projAttributeDef : (LinkedList<ProjAttributeDef>) orderProjAttributeDefList){
                int fieldCategory = projAttributeDef.getCategory();
                int refNo         = projAttributeDef.getRefNo();

                if(fieldCategory == 1){
                    if(biaRefNoList.contains(refNo)){
                        columnTypeStrList.add(getUdaTypeName(rb,projBia.getBiaDef(refNo).getBiaType()));
                        columnRefNoStrList.add(""+refNo);
                        columnTitleStrList.add(projBia.getBiaName(refNo));
                    }
                }else if(fieldCategory == 2){
                    // SDA ref ids are shifted by 10000 in the id row, so an SDA and a UDA with the
                    // same number stay apart. For example, SDA 5 becomes "10005" while UDA 5 stays
                    // "5".
                    SdaDef sdaDef = projAttribute.getProjSda().getSdaDef(udaSet, refNo);

                    // SDA fields that do not appear for settings are left out here and in the data
                    // loop alike, keeping rows aligned.
                    if(!sdaDef.appearForSetting()){
                        continue;
                    }

                    if(sdaDef.getSdaType() == 9){
                        columnTypeStrList.add(getSdaTypeName(rb,sdaDef.getSdaType()));
                        columnTypeStrList.add("");

                        columnRefNoStrList.add((sdaDef.getSdaRefNo()+10000)+"_0");       
                        columnRefNoStrList.add((sdaDef.getSdaRefNo()+10000)+"_1");

                        columnTitleStrList.add((sdaDef.isRequired() || projBase.getTaskSdaKeyIndex(udaSet) == sdaDef.getSdaRefNo()?"*":"")+sdaDef.getSdaName()+"-"+rb.getString("wm.label.url_sda_address"));
                        columnTitleStrList.add(sdaDef.getSdaName()+"-"+rb.getString("wm.label.url_sda_summary"));                                                        
                    }else{
                        columnTypeStrList.add(getSdaTypeName(rb,sdaDef.getSdaType()));
                        columnRefNoStrList.add(""+(sdaDef.getSdaRefNo()+10000));
                        columnTitleStrList.add((sdaDef.isRequired() || projBase.getTaskSdaKeyIndex(udaSet) == sdaDef.getSdaRefNo()?"*":"")+sdaDef.getSdaName());
                    }
                }else if(fieldCategory == 3){
                    UdaDef udaDef = projAttribute.getProjUda().getUdaDef(udaSet, refNo);

                    // In the task sets, UDA columns are filtered by whether this user may edit
                    // them, not by aggregation as for topics. The data loop applies the same test.
                    if(udaDef.allowEdit(user)){
                        if(udaDef.getUdaType() == 9){
                            columnTypeStrList.add(getUdaTypeName(rb,udaDef.getUdaType()));
                            columnTypeStrList.add("");

                            columnRefNoStrList.add(udaDef.getUdaRefNo()+"_0");       
                            columnRefNoStrList.add(udaDef.getUdaRefNo()+"_1");

                            columnTitleStrList.add((udaDef.isRequired() || projBase.getTaskUdaKeyIndex(udaSet) == udaDef.getUdaRefNo()?"*":"")+udaDef.getUdaName()+"-"+rb.getString("wm.label.url_uda_address"));
                            columnTitleStrList.add(udaDef.getUdaName()+"-"+rb.getString("wm.label.url_uda_summary"));                                                        
                        }else{
                            columnTypeStrList.add(getUdaTypeName(rb,udaDef.getUdaType()));
                            columnRefNoStrList.add(""+udaDef.getUdaRefNo());
                            columnTitleStrList.add((udaDef.isRequired() || projBase.getTaskUdaKeyIndex(udaSet) == udaDef.getUdaRefNo()?"*":"")+udaDef.getUdaName());
                        }
                    }
                }
            }

            // Writes one row per task that passes the archive, lock and state filters.
            if (containsData){
                TaskBase taskBase;
                SPTaskBase spTaskBase = null;
                Iterator itz = null;

                // Project level sorts the project's tasks with the default ordering first, then
                // iterates over a copy of the list. Otherwise the current work package container's
                // tasks are used as they are.
                boolean isProjLevel = taskContainerOfCurrentWp == null;
                boolean isParentTask = false;
                String hasContainTasks = "N";

                if(isProjLevel){
                    List subTasks = new ArrayList();
                    proj.makeDefaultTaskListSorting(proj);
                    subTasks.addAll(proj.getTasks());
                    itz = subTasks.iterator();
                }else{
                    itz = taskContainerOfCurrentWp.getTasks().iterator();
                }

                List taskList;

                while (itz.hasNext()){
                    taskBase = (TaskBase)itz.next();

                    // A task is exported only when it is not archived, is unlocked or the user can
                    // manage the project, and has a state instance key of 0 or less.
                    if((!taskBase.isArchived()) && (!taskBase.isLocked() || canManageProj) && taskBase.getStateInstanceKey() <= 0){                    
                        // Reset for every task, so a previous task's SP record never feeds this
                        // row's fund columns.
                        spTaskBase = null;
                        if (proj.getProjBase().isSPProject()){
                            spTaskBase = spProjIF.getSPTask(taskBase.getTaskObjKey(), company.getCompanyKey(), proj.getProjBase().getVersion());
                            // In an SP project, a task whose SP record is missing or archived
                            // produces no row.
                            if (spTaskBase == null || spTaskBase.isArchived()){
                                continue;
                            }
                        }

                        List childDataStrList = new ArrayList();            
                        childDataStrList.add("");

                        // In a three-tier project the first data cell is the task ID, matching the
                        // refNo 1000 column. Otherwise it is the WBS code.
                        if(projBase.isThreeTier()){
                            String taskID = ""+taskBase.getTaskId();
                            childDataStrList.add(taskID);
                        }else{
                            String sn = proj.getWBSCodeByObjKey(taskBase.getTaskObjKey());
                            // isParentTask is set only in this branch: it is true when some task
                            // has this one as its parent.
                            taskList = proj.getTasksByParentObjKey(taskBase.getTaskObjKey());
                            isParentTask = !taskList.isEmpty();
                            childDataStrList.add(sn);
                        }
                        // A parent task shows the parent label in place of its rolled-up fields
                        // only when this flag is exactly "Y".
                        hasContainTasks = taskBase.getContainSubTaskFlag();
                        for (ProjAttributeDef projAttributeDef : (LinkedList<ProjAttributeDef>) orderProjAttributeDefList){
                            int fieldCategory = projAttributeDef.getCategory();
                            int refNo         = projAttributeDef.getRefNo();

                            if(fieldCategory == 1){
                                if(biaRefNoList.contains(refNo)){                            
                                    // refNos 1000, 1007 and 1009 are handled in the else branch
                                    // below; all other listed refNos go through the switch here.
                                    if(refNo != 1000 && refNo != 1009 && refNo != 1007){
                                        String biaValue = "";

                                        // refNos 1052 to 1055 come from the SP task's fund strings
                                        // rather than the task's own BIA values.
                                        switch (refNo){
                                            case 1052:
                                                biaValue = spTaskBase.getGovCommissionedFundStr(false);
                                                break;

                                            case 1053:
                                                biaValue = spTaskBase.getGovGrantsFundStr(false);
                                                break;

                                            case 1054:
                                                biaValue = spTaskBase.getGovOthersFundStr(false);
                                                break;

                                            case 1055:
                                                biaValue = spTaskBase.getGovOwnedFundStr(false);
                                                break;

                                            default:
                                                // For a parent task flagged "Y", these rolled-up
                                                // fields show the localized parent label. For
                                                // example, refNo 1016 on such a task exports that
                                                // label text, not a number.
                                                if(isParentTask && hasContainTasks.equals("Y") && (refNo == 1027 ||
                                                   refNo == 1028 || refNo == 1025 || refNo == 1026 || refNo == 1050 || refNo == 1016 ||
                                                   refNo == 1044 || refNo == 1042 || refNo == 1043 || refNo == 1040 || refNo == 1035 || refNo == 1011)){                                        
                                                    biaValue = rb.getString("wm.label.parent.day");
                                                }else{

                                                    // The formatted value "0" gives an empty cell and
                                                    // "1" to "4" give the four constraint-type labels.
                                                    // Any other value leaves the cell empty.
                                                    if(refNo == 1042){
                                                        if(projBia.getBiaDef(refNo).formatBia(taskBase.getBiaValue(refNo)).equals("0")){
                                                            biaValue = "";
                                                        }else if(projBia.getBiaDef(refNo).formatBia(taskBase.getBiaValue(refNo)).equals("1")){
                                                            biaValue = rb.getString("wm.label.gantt.constraint_type.start_no_early");
                                                        }

                                                        if(projBia.getBiaDef(refNo).formatBia(taskBase.getBiaValue(refNo)).equals("2")){
                                                            biaValue = rb.getString("wm.label.gantt.constraint_type.start_no_late");
                                                        }

                                                        if(projBia.getBiaDef(refNo).formatBia(taskBase.getBiaValue(refNo)).equals("3")){
                                                            biaValue = rb.getString("wm.label.gantt.constraint_type.finish_no_early");
                                                        }

                                                        if(projBia.getBiaDef(refNo).formatBia(taskBase.getBiaValue(refNo)).equals("4")){
                                                            biaValue = rb.getString("wm.label.gantt.constraint_type.finish_no_late");
                                                        }

                                                    }else if(refNo == 1035){
                                                        if(projBia.getBiaDef(refNo).formatBia(taskBase.getBiaValue(refNo)).equals("0")){
                                                            biaValue = rb.getString("wm.label.spi_compute_method_start");
                                                        }
                                                        if(projBia.getBiaDef(refNo).formatBia(taskBase.getBiaValue(refNo)).equals("1")){
                                                            biaValue = rb.getString("wm.label.spi_compute_method_end");
                                                        }
                                                        if(projBia.getBiaDef(refNo).formatBia(taskBase.getBiaValue(refNo)).equals("2")){
                                                            biaValue = rb.getString("wm.label.spi_compute_method_rate");
                                                        }
                                                    }else if(refNo == 1044){
                                                        // Exports the predecessor string from the task bean,
                                                        // not the stored BIA value.
                                                        biaValue = projBia.getBiaDef(refNo).formatBia(taskBase.getTaskBaseBean().getPredecessorsValueStr());
                                                    }else if(refNo == 1014){
                                                        // A parent exports its absolute weight from the task
                                                        // bean. If the formatted text is "-999" or "-1"
                                                        // after trimming, it is written as "1". A leaf task
                                                        // exports its stored BIA value.
                                                        if(isParentTask){
                                                            biaValue = projBia.getBiaDef(refNo).formatBia(String.valueOf(taskBase.getTaskBaseBean().getAbsWeight()));
                                                            if(biaValue.trim().equals("-999") || biaValue.trim().equals("-1")){
                                                                biaValue = "1";
                                                            }
                                                        }else{
                                                            biaValue = projBia.getBiaDef(refNo).formatBia(taskBase.getBiaValue(refNo));
                                                        }
                                                    }else{
                                                        biaValue = projBia.getBiaDef(refNo).formatBia(taskBase.getBiaValue(refNo)); 
                                                    }
                                                }
                                                break;
                                        }
                                        childDataStrList.add(biaValue);
                                    }else{
                                        // refNo 1007 is the owner's user ID and 1009 is always
                                        // blank. Any other refNo reaching this branch, such as
                                        // 1000, is the formatted stored BIA value.
                                        String biaValue = "";
                                        switch (refNo){
                                            case 1007:
                                                biaValue = taskBase.getTaskOwnerID();
                                                break;

                                            case 1009:
                                                biaValue = "";
                                                break;

                                            default:
                                                biaValue = projBia.getBiaDef(refNo).formatBia(taskBase.getBiaValue(refNo));
                                                break;
                                        }
                                        childDataStrList.add(biaValue);
                                    }                                    
                                }
                            }else if(fieldCategory == 2){
                                // SDA cells follow the same visibility test, type-9 split and
                                // type-4 handling as the header, so the cell count matches the SDA
                                // columns.
                                SdaDef sdaDef = projAttribute.getProjSda().getSdaDef(udaSet, refNo);

                                if(!sdaDef.appearForSetting()){
                                    continue;
                                }

                                if(sdaDef.getSdaType() == 9){
                                    String sdaValue = taskBase.getSdaValue(sdaDef.getSdaRefNo());
                                    String value_0 = "";
                                    String value_1 = "";
                                    if(sdaValue != null && sdaValue.length() > 0){
                                        int semicolonIndex = sdaValue.indexOf(";");
                                        if(semicolonIndex !=  -1){
                                            value_0 = sdaValue.substring(0, semicolonIndex);
                                            value_1 = sdaValue.substring(semicolonIndex + 1);
                                        }
                                    }

                                    childDataStrList.add(value_0);
                                    childDataStrList.add(value_1);
                                }else{
                                    String sdaValue = taskBase.getSdaValue(sdaDef.getSdaRefNo());
                                    if(sdaDef.getSdaType() == 4){
                                        sdaValue = AppUtil.removePrefixAndSuffixDot(sdaValue);
                                    }else{                                        
                                        sdaValue = sdaDef.formatSda(sdaValue);
                                    }
                                    childDataStrList.add(sdaValue);
                                }
                            }else if(fieldCategory == 3){
                                // The same allowEdit test as the header decides whether this UDA
                                // gets cells, keeping the row aligned with the titles.
                                UdaDef udaDef = projAttribute.getProjUda().getUdaDef(udaSet, refNo);

                                if(udaDef.allowEdit(user)){
                                    if(udaDef.getUdaType() == 9){
                                        String udaValue = taskBase.getUdaValue(udaDef.getUdaRefNo());
                                        String value_0 = "";
                                        String value_1 = "";
                                        if(udaValue != null && udaValue.length() > 0){
                                            int semicolonIndex = udaValue.indexOf(";");
                                            if(semicolonIndex !=  -1){
                                                value_0 = udaValue.substring(0, semicolonIndex);
                                                value_1 = udaValue.substring(semicolonIndex + 1);
                                            }
                                        }

                                        childDataStrList.add(value_0);
                                        childDataStrList.add(value_1);
                                    }else{
                                        String udaValue = taskBase.getUdaValue(udaDef.getUdaRefNo());

                                        if(udaDef.getUdaType() == 4){
                                            udaValue = AppUtil.removePrefixAndSuffixDot(udaValue);
                                        }else{                                        
                                            udaValue = udaDef.formatUda(udaValue);
                                        }
                                        childDataStrList.add(udaValue);
                                    }
                                }
                            }
                        }
                        // One task row joined into a single line.
                        dataStrList.add(CtuUtil.joinTokens(childDataStrList, comma));
                    }
                }
            }
        }else if (Arrays.binarySearch(AppConstants.OTHER_TASK_UDA_SET_ARRAY, udaSet) >= 0){
            // A blank template gets a starred created-at column with the fixed id "10101010". With
            // data this column is absent, and rows start with only the empty label cell.
            if(!containsData){
                columnTypeStrList.add(number);
                columnRefNoStrList.add("10101010");

                columnTitleStrList.add("*"+createAt);
            }

            for (ProjAttributeDef projAttributeDef : (LinkedList<ProjAttributeDef>) orderProjAttributeDefList){
                int fieldCategory = projAttributeDef.getCategory();
                int refNo         = projAttributeDef.getRefNo();

                // Only BIA refNos 1000, 1009 and 1007 are exported, and 1000 only when data is
                // requested.
                if(fieldCategory == 1){
                    //only refNo 1000, 1009 and 1007 are exported
                    if(refNo == 1000 || refNo == 1009 || refNo == 1007){
                        if(refNo == 1000 && !containsData){
                            continue;
                        }

                        columnTypeStrList.add(getUdaTypeName(rb,projBia.getBiaDef(refNo).getBiaType()));
                        columnRefNoStrList.add(""+refNo);
                        columnTitleStrList.add(projBia.getBiaName(refNo));
                    }
                    

                }else if(fieldCategory == 2){                    
                    // The SDA handling is the same as for udaSet 0, including the +10000 id shift
                    // and the appearForSetting filter.
                    SdaDef sdaDef = projAttribute.getProjSda().getSdaDef(udaSet, refNo);

                    if(!sdaDef.appearForSetting()){
                        continue;
                    }

                    if(sdaDef.getSdaType() == 9){
                        columnTypeStrList.add(getSdaTypeName(rb,sdaDef.getSdaType()));
                        columnTypeStrList.add("");

                        columnRefNoStrList.add((sdaDef.getSdaRefNo()+10000)+"_0");       
                        columnRefNoStrList.add((sdaDef.getSdaRefNo()+10000)+"_1");

                        columnTitleStrList.add((sdaDef.isRequired() || projBase.getTaskSdaKeyIndex(udaSet) == sdaDef.getSdaRefNo()?"*":"")+sdaDef.getSdaName()+"-"+rb.getString("wm.label.url_sda_address"));
                        columnTitleStrList.add(sdaDef.getSdaName()+"-"+rb.getString("wm.label.url_sda_summary"));                                                        
                    }else{
                        columnTypeStrList.add(getSdaTypeName(rb,sdaDef.getSdaType()));
                        columnRefNoStrList.add(""+(sdaDef.getSdaRefNo()+10000));
                        columnTitleStrList.add((sdaDef.isRequired() || projBase.getTaskSdaKeyIndex(udaSet) == sdaDef.getSdaRefNo()?"*":"")+sdaDef.getSdaName());
                    }

                }else if(fieldCategory == 3){
                    // The UDA handling is the same as for udaSet 0: editable columns only, with
                    // type 9 split into "_0" and "_1".
                    UdaDef udaDef = projAttribute.getProjUda().getUdaDef(udaSet, refNo);

                    if(udaDef.allowEdit(user)){
                        if(udaDef.getUdaType() == 9){
                            columnTypeStrList.add(getUdaTypeName(rb,udaDef.getUdaType()));
                            columnTypeStrList.add("");

                            columnRefNoStrList.add(udaDef.getUdaRefNo()+"_0");       
                            columnRefNoStrList.add(udaDef.getUdaRefNo()+"_1");

                            columnTitleStrList.add((udaDef.isRequired() || projBase.getTaskUdaKeyIndex(udaSet) == udaDef.getUdaRefNo()?"*":"")+udaDef.getUdaName()+"-"+rb.getString("wm.label.url_uda_address"));
                            columnTitleStrList.add(udaDef.getUdaName()+"-"+rb.getString("wm.label.url_uda_summary"));                                                        
                        }else{
                            columnTypeStrList.add(getUdaTypeName(rb,udaDef.getUdaType()));
                            columnRefNoStrList.add(""+udaDef.getUdaRefNo());
                            columnTitleStrList.add((udaDef.isRequired() || projBase.getTaskUdaKeyIndex(udaSet) == udaDef.getUdaRefNo()?"*":"")+udaDef.getUdaName());
                        }
                    }
                }
            }

            if (containsData){
                // objKey defaults to 0 when absent, and update_mode picks which tasks are loaded.
                int objKey = fs.getInt("objKey", 0);
                String updateMode = fs.getValue("update_mode");
                List subTasks = new ArrayList();
                List taskList = new ArrayList();
                List tempTasks = new ArrayList();

                // Mode "more" loads tasks directly under the project when objKey is the project's
                // own key. It then adds the tasks under each work package that topicIF returns for
                // objKey.
                if(updateMode.equals("more")){
                    if(proj.getProjObjKey() == objKey){
                        tempTasks = taskIF.loadTasksByParent(objKey, udaSet);
                            for(int j = 0; j<tempTasks.size(); j++){
                                subTasks.add(tempTasks.get(j));
                            }
                    }

                    taskList = topicIF.getAllSpecWorkPackage(proj, user, false , objKey, false, false, true, true);

                    for(int i = 0; i<taskList.size(); i++){
                        tempTasks = taskIF.loadTasksByParent(((WorkPackage) taskList.get(i)).getWorkPackageKey(), udaSet);
                        for(int j = 0; j<tempTasks.size(); j++){
                            subTasks.add(tempTasks.get(j));
                        }
                    }

                }else if(updateMode.equals("one")){
                    tempTasks = taskIF.loadTasksByParent(objKey, udaSet);
                    for(int j = 0; j<tempTasks.size(); j++){
                        subTasks.add(tempTasks.get(j));
                    }
                }

                Iterator itz = subTasks.iterator();
                while (itz.hasNext()){
                    TaskBase taskBase = (TaskBase)itz.next();

                    // Same filter as in the udaSet 0 branch: not archived, unlocked or manageable,
                    // and state instance key 0 or less.
                    if((!taskBase.isArchived()) && (!taskBase.isLocked() || canManageProj) && taskBase.getStateInstanceKey() <= 0){
                        List childDataStrList = new ArrayList();
                        // Only the empty label cell leads the row; there is no code or created-at
                        // cell, matching the header built with data.
                        childDataStrList.add("");

                        for (ProjAttributeDef projAttributeDef : (LinkedList<ProjAttributeDef>) orderProjAttributeDefList){
                            int fieldCategory = projAttributeDef.getCategory();
                            int refNo         = projAttributeDef.getRefNo();

                            // Cells follow the header's rules: refNo 1007 is the owner ID, 1009 is
                            // blank and 1000 is the formatted BIA value.
                            if(fieldCategory == 1){
                                if(refNo == 1000 || refNo == 1009 || refNo == 1007){
                                    if(refNo == 1000 && !containsData){
                                       continue;
                                    }
                                    
                                    String biaValue = "";
                                    switch (refNo){
                                        case 1007:
                                            biaValue = taskBase.getTaskOwnerID();
                                            break;

                                        case 1009:
                                            biaValue = "";
                                            break;

                                        default:
                                            biaValue = projBia.getBiaDef(refNo).formatBia(taskBase.getBiaValue(refNo));
                                            break;
                                    }

                                    childDataStrList.add(biaValue);
                                }
                                
                            }else if(fieldCategory == 2){
                                // SDA cells mirror the header's visibility filter and type-9
                                // split.
                                SdaDef sdaDef = projAttribute.getProjSda().getSdaDef(udaSet, refNo);

                                if(!sdaDef.appearForSetting()){
                                    continue;
                                }

                                if(sdaDef.getSdaType() == 9){
                                    String sdaValue = taskBase.getSdaValue(sdaDef.getSdaRefNo());
                                    String value_0 = "";
                                    String value_1 = "";
                                    if(sdaValue != null && sdaValue.length() > 0){
                                        int semicolonIndex = sdaValue.indexOf(";");
                                        if(semicolonIndex !=  -1){
                                            value_0 = sdaValue.substring(0, semicolonIndex);
                                            value_1 = sdaValue.substring(semicolonIndex + 1);
                                        }
                                    }

                                    childDataStrList.add(value_0);
                                    childDataStrList.add(value_1);
                                }else{
                                    String sdaValue = taskBase.getSdaValue(sdaDef.getSdaRefNo());
                                    if(sdaDef.getSdaType() == 4){
                                        sdaValue = AppUtil.removePrefixAndSuffixDot(sdaValue);
                                    }else{                                        
                                        sdaValue = sdaDef.formatSda(sdaValue);
                                    }

                                    childDataStrList.add(sdaValue);
                                }

                            }else if(fieldCategory == 3){
                                // UDA cells mirror the header's allowEdit filter, so each row has
                                // one cell per title.
                                UdaDef udaDef = projAttribute.getProjUda().getUdaDef(udaSet, refNo);

                                if(udaDef.allowEdit(user)){
                                    if(udaDef.getUdaType() == 9){
                                        String udaValue = taskBase.getUdaValue(udaDef.getUdaRefNo());
                                        String value_0 = "";
                                        String value_1 = "";
                                        if(udaValue != null && udaValue.length() > 0){
                                            int semicolonIndex = udaValue.indexOf(";");
                                            if(semicolonIndex !=  -1){
                                                value_0 = udaValue.substring(0, semicolonIndex);
                                                value_1 = udaValue.substring(semicolonIndex + 1);
                                            }
                                        }

                                        childDataStrList.add(value_0);
                                        childDataStrList.add(value_1);
                                    }else{
                                        String udaValue = taskBase.getUdaValue(udaDef.getUdaRefNo());

                                        if(udaDef.getUdaType() == 4){
                                            udaValue = AppUtil.removePrefixAndSuffixDot(udaValue);
                                        }else{                                        
                                            udaValue = udaDef.formatUda(udaValue);
                                        }
                                        childDataStrList.add(udaValue);
                                    }
                                }
                            }
                        }

                        // One task row joined into a single line.
                        dataStrList.add(CtuUtil.joinTokens(childDataStrList, comma));
                    }
                }
            }
        }

        // Each header list becomes one separator-joined line, and the data rows are joined with
        // AppConstants.XLS_BR. With no data, dataStr is built from an empty list.
        String styleStr = CtuUtil.joinTokens(columnTypeStrList, comma);
        String snStr = CtuUtil.joinTokens(columnRefNoStrList, comma);
        String nameStr = CtuUtil.joinTokens(columnTitleStrList, comma);
        String dataStr = CtuUtil.joinTokens(dataStrList, AppConstants.XLS_BR);

        fs.put("styleStr", styleStr);
        fs.put("snStr",  snStr);
        fs.put("nameStr", nameStr);
        fs.put("dataStr", dataStr);
        // Stored with a leading ",uda_set=" so the value can be appended directly to a parameter
        // string.
        fs.put("udaSetStr", ",uda_set="+udaSet);      
    }


}

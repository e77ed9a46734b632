/*
 * Builds the metadata that a project's filter and user-field screens need. getUserIdFields turns a
 * project's built-in, system-defined and user-defined attributes of user-id type into maps of
 * display name, reference code and boss reference code. loadXdaSetBasesForFilter reads BIA, SDA
 * and UDA definitions through the injected DAOs, keeps those usable as filters for one UDA set,
 * and returns them in one list ordered BIAs, then SDAs, then UDAs. getBiaSelections supplies the
 * fixed or knowledge-tree choices for selection-type BIAs, and loadProjFilter wraps a DAO read in
 * an Optional.
 */
package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.tm.data.BiaDef;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Knowledge;
import com.fenmetia.tm.data.KnowledgeRoot;
import com.fenmetia.tm.data.ProjFilter;
import com.fenmetia.tm.data.ProjUda;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.SdaDef;
import com.fenmetia.tm.data.TreeNode;
import com.fenmetia.tm.data.UdaDef;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.BiaDefDaoIF;
import com.fenmetia.tm.data.dao.ProjectDaoIF;
import com.fenmetia.tm.data.dao.SdaDefDaoIF;
import com.fenmetia.tm.data.dao.UdaDefDaoIF;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring service that also acts as a UserIFListener and extends TimestampedObjectCacheManager; the
 * methods shown keep no state of their own beyond the injected collaborators below.
 */
@Service
public class ProjectIFImpl extends TimestampedObjectCacheManager implements UserIFListener, ProjectIF
{
    /**
     * Source of saved project filters for loadProjFilter.
     */
    @Autowired
    private ProjectDaoIF ProjectDao;
    
    /**
     * Loads a project's SDA definitions; each SDA appears in filter output with its ref number
     * offset by 10000.
     */
    @Autowired
    private SdaDefDaoIF SdaDefDao;
    
    /**
     * Loads UDA definitions by project object key only, so it is used only when a real project key
     * is known.
     */
    @Autowired
    private UdaDefDaoIF UdaDefDao;
    
    /**
     * Loads BIA definitions for a company and project key.
     */
    @Autowired
    private BiaDefDaoIF BiaDefDao;
    
    /**
     * Gives the knowledge tree that getBiaSelections turns into choices for two BIA ref numbers.
     */
    @Autowired
    private KnowledgeIF knowledgeIF;
    
    /*
     *   Expands the user ID fields of a UDA set. The task owner of three-tier projects with
     * task flow is included unless the set is the document set. A field map consists of
     * the following members: NAME, REF_NO and BOSS_REF_NO.
     */
	 
	@Override
    public List<Map> getUserIdFields(int uda_set_type, Project project, User user)
    {
        // The resource bundle is the user's, so every label below comes out in that user's
        // language.
        CtuResourceBundle rb = user.getResourceBundle();
        // Entries are appended in a fixed order: topic task owner, topic UDAs, Gantt task owner,
        // workflow executive, SDAs, then task-level UDAs. Callers see that order.
        List resultUserIdFields = new ArrayList<>();

        String topicLabel = project.getProjBase().getTopicLabel();
        String taskLabel = project.getProjBase().getTaskLabel(uda_set_type);

        // An empty configured label falls back to a bundle default. Set types 1 and -1 are not in
        // the switch, so for them taskLabel stays empty, and their names are built from topicLabel
        // or the bare label instead.
        if (topicLabel.length() == 0)           topicLabel = rb.getString("wm.label.task_in_topic");
        if (taskLabel.length()  == 0)
        {
            switch (uda_set_type)
            {
                case 0:    taskLabel  = rb.getString("wm.label.task_level_1");     break;
                case 2:    taskLabel  = rb.getString("wm.label.task_level_2");     break;
                case 3:    taskLabel  = rb.getString("wm.label.task_level_3");     break;
                case 4:    taskLabel  = rb.getString("wm.label.task_level_4");     break;
                case 5:    taskLabel  = rb.getString("wm.label.document");         break;
                case 6:    taskLabel  = rb.getString("wm.label.task_level_6");     break;
                case 7:    taskLabel  = rb.getString("wm.label.task_level_7");     break;
                default:   break;
            }
        }

        HashMap field = null;
        String sdaPrefix         = "SDA";
        String pdaPrefix         = "PDA";
        String udaPrefix         = "UDA";
        String topicUdaPrefix    = "TOPIC-UDA";

        String nameLabel      = "NAME";
        String refNoLabel     = "REF_NO";
        String bossRefNoLabel = "BOSS_REF_NO";

        String fieldName         = "";
        String fieldRefNo        = "";
        String fieldBossRefNo    = "";

        // The topic task owner entry needs a three-tier project with task flow on, and set 5 is
        // always excluded even then.
        boolean loadTaskOwner  = project.getProjBase().isThreeTier() && project.getProjBase().isTaskFlowEnabled();
                loadTaskOwner &= uda_set_type != 5;

        if (loadTaskOwner)
        {
            field = new HashMap();
            fieldName         = topicLabel + rb.getString("wm.label.task_owner");
            // Gives REF_NO "SDA_1_2005" and BOSS_REF_NO "SDA_1_-2005". The boss code is the same
            // key with the number negated, the pattern every entry below follows.
            fieldRefNo        = String.format("%s_%d_%d", sdaPrefix, 1, 2005);
            fieldBossRefNo    = String.format("%s_%d_%d", sdaPrefix, 1, -2005);
            field.put(nameLabel,         fieldName);
            field.put(refNoLabel,        fieldRefNo);
            field.put(bossRefNoLabel,    fieldBossRefNo);
            resultUserIdFields.add(field);
        }

        // Topic UDAs always use set number 1 in their codes, whatever uda_set_type was asked for.
        List topicUdaDefs = project.getProjUda().getTopicUdaOrder();
        for (int i = 0; i < topicUdaDefs.size(); i++)
        {
            UdaDef ud = (UdaDef)topicUdaDefs.get(i);
            if (ud.getUdaType() == 4)
            {
                field = new HashMap();

                fieldName         = String.format("%s%s", topicLabel, ud.getUdaName());
                fieldRefNo        = String.format("%s_%d_%d", topicUdaPrefix, 1, ud.getUdaRefNo());
                // A ref number of 0 cannot be negated into a distinct value, so -998 is used. Ref
                // 12 gives "TOPIC-UDA_1_12" and "TOPIC-UDA_1_-12"; ref 0 gives "TOPIC-UDA_1_0" and
                // "TOPIC-UDA_1_-998".
                fieldBossRefNo    = String.format("%s_%d_%d", topicUdaPrefix, 1, ud.getUdaRefNo() == 0 ? -998 : ud.getUdaRefNo() * -1);

                field.put(nameLabel,         fieldName);
                field.put(refNoLabel,        fieldRefNo);
                field.put(bossRefNoLabel,    fieldBossRefNo);
                resultUserIdFields.add(field);
            }
        }

        field = new HashMap();
        // The executive entry needs task flow on both for the whole project and for this set.
        boolean workflowEnabled  = project.getProjBase().isTaskFlowEnabled();
                workflowEnabled &= project.getProjBase().isTaskFlowEnabled(uda_set_type);
        boolean ganttEnabled     = project.getProjBase().isGanttEnabled();
        // The Gantt task owner only applies to sets that ProjUda counts as task levels. For set 3
        // it gives "SDA_3_1007" and "SDA_3_-1007".
        if (ganttEnabled && ProjUda.isUdaSetOfTaskLevel(uda_set_type))
        {
            fieldName         = taskLabel + rb.getString("wm.label.task_owner");
            fieldRefNo        = String.format("%s_%d_%d", sdaPrefix, uda_set_type, 1007);
            fieldBossRefNo    = String.format("%s_%d_%d", sdaPrefix, uda_set_type, -1007);
            field = new HashMap();
            field.put(nameLabel,         fieldName);
            field.put(refNoLabel,        fieldRefNo);
            field.put(bossRefNoLabel,    fieldBossRefNo);
            resultUserIdFields.add(field);
        }

        if (workflowEnabled)
        {
            // Set 1 is prefixed with the topic label and set -1 uses the bare label, because the
            // switch above leaves taskLabel empty for both.
            if (uda_set_type == 1)
			{
                fieldName = topicLabel     + rb.getString("wm.label.process.executive");
			}
            else if (uda_set_type == -1)
			{
                fieldName = rb.getString("wm.label.process.executive");
			}
            else
			{
                fieldName = taskLabel      + rb.getString("wm.label.process.executive");
			}

            fieldRefNo        = String.format("%s_%d_%d", sdaPrefix, uda_set_type, 1012);
            fieldBossRefNo    = String.format("%s_%d_%d", sdaPrefix, uda_set_type, -1012);
            field = new HashMap();
            field.put(nameLabel,         fieldName);
            field.put(refNoLabel,        fieldRefNo);
            field.put(bossRefNoLabel,    fieldBossRefNo);
            resultUserIdFields.add(field);
        }

        // Only SDAs of type 4 become entries, as with the UDA loops.
        List sdaDefs = project.getProjSda().getSdaOrder(uda_set_type);
        for (int i = 0; i < sdaDefs.size(); i++)
        {
            SdaDef sd = (SdaDef)sdaDefs.get(i);
            if (sd.getSdaType() == 4)
            {
                field = new HashMap();

                fieldName         = sd.getSdaName();
                // SDA ref numbers are shifted by 10000 and use the PDA prefix. SDA ref 5 in set 3
                // gives "PDA_3_10005" and "PDA_3_-10005"; the shift keeps the boss code nonzero
                // even for ref 0.
                fieldRefNo        = String.format("%s_%d_%d", pdaPrefix, uda_set_type, sd.getSdaRefNo()+10000);
                fieldBossRefNo    = String.format("%s_%d_%d", pdaPrefix, uda_set_type, (sd.getSdaRefNo()+10000) * -1);

                field.put(nameLabel,         fieldName);
                field.put(refNoLabel,        fieldRefNo);
                field.put(bossRefNoLabel,    fieldBossRefNo);
                resultUserIdFields.add(field);
            }
        }

        List udaDefs = project.getProjUda().getTaskListUdaOrder(uda_set_type);
        for (int i = 0; i < udaDefs.size(); i++)
        {
            UdaDef ud = (UdaDef)udaDefs.get(i);
            if (ud.getUdaType() == 4)
            {
                field = new HashMap();

                fieldName         = ud.getUdaName();
                fieldRefNo        = String.format("%s_%d_%d", udaPrefix, uda_set_type, ud.getUdaRefNo());
                // Uses the same zero rule as topic UDAs. Ref 0 in set 2 gives "UDA_2_0" and
                // "UDA_2_-998".
                fieldBossRefNo    = String.format("%s_%d_%d", udaPrefix, uda_set_type, ud.getUdaRefNo() == 0 ? -998 : ud.getUdaRefNo() * -1);

                field.put(nameLabel,         fieldName);
                field.put(refNoLabel,        fieldRefNo);
                field.put(bossRefNoLabel,    fieldBossRefNo);
                resultUserIdFields.add(field);
            }
        }

        //  return user id list
        return resultUserIdFields;
    }

    @Override
    public Optional<ProjFilter> loadProjFilter(int companyKey, int projObjKey, int userKey, int udaSet) 
    {
        try
        {
            // Any RuntimeException from the DAO becomes an empty Optional instead of reaching the
            // caller. A null DAO result also ends up empty, because Optional.of throws
            // NullPointerException inside the try.
            return Optional.of( ProjectDao.loadProjFilter(companyKey, projObjKey, userKey, udaSet) );
        }
        catch(RuntimeException re)
        {
            return Optional.empty();
        }
    }
	
	/*
     * For a project, gets the BIAs, SDAs and UDAs of a UDA set that can be
     * used as filters, each with its filter key, filter name and, for
     * selection types, its selectable values.
     */
	 
	@Override
    public List<HashMap<String, Object>> loadXdaSetBasesForFilter (Company company, User user, ProjectBase projBase, int udaSet, boolean includeBIA, boolean includeSDA, boolean includeUDA)
    {
        // The three lists are built separately and joined at the end, so the result keeps BIAs,
        // SDAs and UDAs grouped in that order whatever order the DAOs return.
        List allBias = new LinkedList();
        List allSdas = new LinkedList();
        List allUdas = new LinkedList();
        HashMap biaContent = null;
        HashMap sdaContent = null;
        HashMap udaContent = null;
        List selectableSdas = new LinkedList();

        int companyKey = company.getCompanyKey();
        // Without a project base the key stays 0. BIAs and SDAs are then loaded for key 0, and the
        // UDA section is skipped entirely.
        int projObjKey = 0;
        if (projBase != null)
            projObjKey = projBase.getProjObjKey();

        CtuResourceBundle rb = user.getResourceBundle();

        if (includeBIA)
        {
            List bias = BiaDefDao.loadBiaDefs(companyKey, projObjKey);
            for (BiaDef bia : (List<BiaDef>)bias)
            {
                int biaRefNo = bia.getBiaRefNo();
                int biaType = bia.getBiaType();

                // These six ref numbers are always treated as type 4 whatever type is stored,
                // which makes them pass the valid-type test below.
                if (biaRefNo == 1003 || biaRefNo == 1007
        			|| biaRefNo == 1057 || biaRefNo == 2002
					|| biaRefNo == 2005 || biaRefNo == 2033) {
                    biaType = 4;
				}

                // Only BIAs that belong to the requested set and are marked for the summary view
                // are considered.
                if (bia.getBiaSet() == udaSet && bia.isInSummaryView())
                {
                    // Ref numbers 2007 and 1008 are never offered as filters. The condition below
                    // then drops Gantt BIAs when Gantt is off, 1057 when the task access flag is
                    // "N", and 2033 when the topic access flag is "N".
                    if (biaRefNo != 2007 &&
                        biaRefNo != 1008)
                    {
                        // Omit Gantt BIAs when Gantt is disabled
                        if ((!(projBase != null & !projBase.isGanttEnabled()) || (biaRefNo != 1023 &&
                                                   biaRefNo != 1024 &&
                                                   biaRefNo != 1025 &&
                                                   biaRefNo != 1026 &&
                                                   biaRefNo != 1027 &&
                                                   biaRefNo != 1028 &&
                                                   biaRefNo != 1029 &&
                                                   biaRefNo != 1030 &&
                                                   biaRefNo != 1031 &&
                                                   biaRefNo != 1032 &&
												   biaRefNo != 1033 &&
												   biaRefNo != 1034 &&
												   biaRefNo != 1035 &&
												   biaRefNo != 1043 &&
												   biaRefNo != 1042 &&
												   biaRefNo != 1046 &&
                                                   biaRefNo != 1050)) &&
                            // Omit Task BIAs if config flag
                            (!projBase.getCheckTaskAccessFlag().equals("N") ||
                                                   (biaRefNo != 1057)) &&
                            // Omit Topic BIAs if config flag
                            (!projBase.getCheckTopicAccessFlag().equals("N") ||
                                                   (biaRefNo != 2033)))
                        {
                            // The map is built before its type is checked. It is added to the
                            // result only at the end, if its type qualifies.
                            biaContent = new HashMap();
                            biaContent.put("BIA", bia);
                            biaContent.put("REFNO", biaRefNo);

                            String bia_filter_key = encodeFilterKey(biaType, biaRefNo, bia.getBiaSet());

                            // The label key joins a prefix and the ref number. Ref 1035 in set 1
                            // reads "wm.label.topic.bia_1035"; in any other set it reads
                            // "wm.label.task.bia_1035".
                            String filterNameLabel = "wm.label.task.bia_";
                            if (udaSet == 1)
                                filterNameLabel = "wm.label.topic.bia_";

                            biaContent.put("FILTER_KEY", bia_filter_key);
                            biaContent.put("FILTER_NAME", rb.getString(filterNameLabel + biaRefNo));

                            // Types 10 and 5 are selections that carry value lists. Types 3 and 4
                            // qualify without values. Any other type is built but never added.
                            boolean isSelectionType = false;
                            isSelectionType |= (biaType == 10);
                            isSelectionType |= (biaType == 5);

                            boolean isValidType = false;
                            isValidType |= (biaType == 3);
                            isValidType |= (biaType == 4);

                            List biaItems = new LinkedList();
                            List biaDisplayItems = new LinkedList();
                            List biaDisplayBlank = new LinkedList();
                            if (isSelectionType)
                            {
                                List items = new ArrayList();
                                List displayItems = new ArrayList();
                                // getBiaSelections appends to both lists in step, so index i in
                                // items always matches index i in displayItems.
                                getBiaSelections(rb, bia, items, displayItems, company, user);

                                // add to the built-in selections, if any
                                for (int i = 0;i < items.size(); i++)
                                {
	                                final int C_BLANK = 6;

 	                                String item = (String)items.get(i);
	                                String displayItem = (String)displayItems.get(i);
                                    int offset = item.indexOf(":");

 	                                biaItems.add(item);
	                                biaDisplayItems.add(displayItem);
                                    // An item containing ":" gets 6 in the parallel BIA_BLANK list
                                    // and any other item gets 0; the three lists stay the same
                                    // length.
                                    biaDisplayBlank.add(offset >= 0 ? C_BLANK : 0);
                                }

                                biaContent.put("BIA_VALUE", biaItems);
                                biaContent.put("BIA_DISPLAY", biaDisplayItems);
                                biaContent.put("BIA_BLANK", biaDisplayBlank);
                            }

                            if (isSelectionType || isValidType)
                                allBias.add(biaContent);
                        }
                    }
                }
            }
        }

        if (includeSDA)
        {
            // The SDA load is keyed by company and project key, like the BIA load.
            List sdas = SdaDefDao.loadProjSdaDefs(companyKey, projObjKey);

            // Holds the ref numbers already handled, so a later SDA with a repeated ref number is
            // skipped.
            List count = new ArrayList();

            for (SdaDef sda : (List<SdaDef>)sdas)
            {
                // SDAs of set 1 are never offered. They and duplicates fall through to the
                // count.add at the end of the loop.
                if ((count.contains(sda.getRefNo())) || (sda.getUdaSet() == 1))
                {
                }
                else
                {
                    int pureSdaRefNo = sda.getSdaRefNo();
                    int sdaType = sda.getSdaType();

                    // Skipped SDAs are not recorded in count
                    if (sda.getUdaSet() != udaSet || !sda.isEnabled() || !sda.isInSummaryView())
                        continue;

                    boolean isSelectionType = false;
                    isSelectionType |= (sdaType == 10);
                    isSelectionType |= (sdaType == 5);

                    // A selection SDA with no values would give an empty filter, so it is dropped
                    // here, also without being recorded in count.
                    if (isSelectionType && sda.getSelectionArray().isEmpty())
                        continue;

                    sdaContent = new HashMap();
                    sdaContent.put("SDA", sda);
                    // REFNO and the filter key use ref + 10000, the same shift as the PDA codes in
                    // getUserIdFields; SDA ref 7 appears as 10007.
                    sdaContent.put("REFNO", pureSdaRefNo + 10000);

                    String sda_filter_key = encodeFilterKey(sdaType, pureSdaRefNo + 10000, sda.getUdaSet());
                    sdaContent.put("FILTER_KEY", sda_filter_key);
                    sdaContent.put("FILTER_NAME", sda.getSdaName());

                    // SDAs accept types 3, 2 and 6 as valid, a wider set than BIAs (3, 4) or UDAs
                    // (3).
                    boolean isValidType = false;
                    isValidType |= (sdaType == 3);
                    isValidType |= (sdaType == 2);
                    isValidType |= (sdaType == 6);

                    List sdaItems = new LinkedList();
                    List sdaDisplayItems = new LinkedList();
                    List sdaDisplayBlank = new LinkedList();
                    if (isSelectionType)
                    {
                        List items = sda.getSelectionArray();

                        for (String item : (List<String>)items)
                        {
                            final int C_BLANK = 6;

                            String displayItem = item;
                            int offset = item.indexOf(":");

                            // Strip the leading key
                            if (sdaType == 10)
                                displayItem = item.substring(offset + 1);

                            sdaItems.add(item);
                            sdaDisplayItems.add(displayItem);
                            sdaDisplayBlank.add(offset >= 0 ? C_BLANK : 0);
                         }

                        sdaContent.put("SDA_VALUE", sdaItems);
                        sdaContent.put("SDA_DISPLAY", sdaDisplayItems);
                        sdaContent.put("SDA_BLANK", sdaDisplayBlank);
                    }

   	                if (isSelectionType || isValidType)
                        allSdas.add(sdaContent);
                }
                // Reached for every SDA not skipped by continue, including set-1 SDAs and
                // duplicates, so only the first SDA of each ref number can reach the result.
                count.add((Integer)sda.getRefNo());
            }
        }

        // A project key of 0 or less means no project, so no UDAs are loaded even when includeUDA
        // is true.
        if (projObjKey <= 0)
        {
        }
        else if (includeUDA)
        {
            List udas = UdaDefDao.loadUdaDefs(projObjKey);
            for (UdaDef uda : (List<UdaDef>)udas)
            {
                int udaRefNo = uda.getUdaRefNo();
                int udaType = uda.getUdaType();

				// These four ref numbers always have their type replaced by 4 before the type
				// checks below.
				if (
					udaRefNo == 1003	||
					udaRefNo == 1007	||
					udaRefNo == 2002	||
					udaRefNo == 2005
				)
					udaType = 4;

				if (uda.getUdaSet() == udaSet && uda.isInSummaryView())
                {
                    boolean isSelectionType = false;
                    isSelectionType |= (udaType == 10);
                    isSelectionType |= (udaType == 5);

                    // Non-selection UDAs go on to the type check. Selection UDAs go on only if
                    // they have at least one value.
                    if (!isSelectionType || uda.getSelectionArray().isEmpty() == false)
                    {
                        udaContent = new HashMap();
                        udaContent.put("UDA", uda);
                        udaContent.put("REFNO", udaRefNo);

                        // Include the UDA set in the filter key
                        String uda_filter_key = encodeFilterKey(udaType, udaRefNo, uda.getUdaSet());
                        udaContent.put("FILTER_KEY", uda_filter_key);
                        udaContent.put("FILTER_NAME", uda.getUdaName());

                        boolean isValidType = false;
                        // For UDAs only type 3 counts as valid besides the selection types.
                        isValidType |= (udaType == 3);

                        List udaItems = new LinkedList();
                        List udaDisplayItems = new LinkedList();
                        List udaDisplayBlank = new LinkedList();
                        if (isSelectionType)
                        {
                            List items = uda.getSelectionArray();

                            for (String item : (List<String>)items)
                            {
                                final int C_BLANK = 6;

                                String displayItem = item;
                                int offset = item.indexOf(":");

                                udaItems.add(item);
                                // Unlike type-10 SDAs, UDA display text keeps the whole item, key
                                // included.
                                udaDisplayItems.add(displayItem);
                                udaDisplayBlank.add(offset >= 0 ? C_BLANK : 0);
                             }
                            udaContent.put("UDA_VALUE", udaItems);
                            udaContent.put("UDA_DISPLAY", udaDisplayItems);
                            udaContent.put("UDA_BLANK", udaDisplayBlank);
                        }

                        // Keep only selection and valid types
                        if (isSelectionType || isValidType)
                            allUdas.add(udaContent);
                    }
                }
            }
        }

        // The result is a new list holding the maps in group order, so the caller can change it
        // without touching the per-group lists.
        selectableSdas.addAll(allBias);

        selectableSdas.addAll(allSdas);

        selectableSdas.addAll(allUdas);
        return selectableSdas;
    }

    /**
     * Appends choice values and their display text for one BIA into the caller's parallel lists.
     * Each branch tests a different ref number, so at most one branch adds entries, and a BIA
     * matching none leaves both lists unchanged.
     */
    private void getBiaSelections (CtuResourceBundle rb, BiaDef bia, List<String> items, List<String> displayItems, Company company, User user)
    {
        int biaRefNo = bia.getBiaRefNo();

        if
        (
            biaRefNo == 1006    ||
            biaRefNo == 1011    ||
            biaRefNo == 1046    ||
            biaRefNo == 1056    ||
            biaRefNo == 2008
        )
        {
            // These five ref numbers get the values "Y" and "N", labelled from the bundle keys
            // boolean.Y and boolean.N.
            items.add("Y");
            displayItems.add(rb.getString("boolean.Y"));
            items.add("N");
            displayItems.add(rb.getString("boolean.N"));
        }

        //  Special handling for the SPI compute method selections
        if (biaRefNo == 1035)
        {
            // Values are the strings "0", "1" and "2", each labelled from a bundle key ending in
            // the same digit.
            items.add(Integer.toString(0));
            displayItems.add(rb.getString("wm.label.spi_compute_method.0"));
            items.add(Integer.toString(1));
            displayItems.add(rb.getString("wm.label.spi_compute_method.1"));
            items.add(Integer.toString(2));
            displayItems.add(rb.getString("wm.label.spi_compute_method.2"));
        }

        //  Special handling for the constraint type selections
        if (biaRefNo == 1042)
        {
            // Values run "1" to "4" with no "0", each labelled from the matching constraint_type
            // bundle key.
            items.add(Integer.toString(1));
            displayItems.add(rb.getString("wm.label.gantt.constraint_type.1"));
            items.add(Integer.toString(2));
            displayItems.add(rb.getString("wm.label.gantt.constraint_type.2"));
            items.add(Integer.toString(3));
            displayItems.add(rb.getString("wm.label.gantt.constraint_type.3"));
            items.add(Integer.toString(4));
            displayItems.add(rb.getString("wm.label.gantt.constraint_type.4"));
        }

        if (biaRefNo == 1058 || biaRefNo == 2032)
        {
            // The knowledge tree is fetched on every call for these two ref numbers; the company
            // and user passed in decide which root comes back.
            KnowledgeRoot knowledgeRoot = this.knowledgeIF.getKnowledgeRoot(company, user);
            List allKnowledgeNodes = knowledgeRoot.getAllNodesInOrder();
            int size = allKnowledgeNodes.size();

            for (int i = 0; i < size; i++)
            {
                TreeNode treeNode = (TreeNode)allKnowledgeNodes.get(i);
                int treeNodeLevel = treeNode.getTreeLevel();
                // The HTML non-breaking spaces indent names for display in a page. A node at level
                // 3 gets the prefix twice, four spaces, and levels 1 and below get none.
                String space = "&nbsp;&nbsp;";
                Knowledge knowledge = (Knowledge) treeNode.getValue();
                String displayTempName = knowledge.getName();
                // The stored value is the knowledge object key as a string, while the display
                // shows the indented name.
                items.add(String.valueOf(knowledge.getKnowledgeObjKey()));

                // Indent the name by the tree level
                for (int j = 1; j < treeNodeLevel; j++)
                    displayTempName = space + displayTempName;
                displayItems.add(displayTempName);
            }
        }
    }
}

package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.Resource;
import com.fenmetia.tm.data.ResourceUsage;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.TreeNode;
import com.fenmetia.tm.data.TreeRoot;
import com.fenmetia.tm.data.User;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@SuppressWarnings({ "unchecked", "rawtypes" })
@Service
public class ResourceReportIFImpl implements ResourceReportIF
{
	@Autowired
    private TaskIF taskIF;

    /*
     * 计算每个资源，在每个主题下各有多少子任务
     * 参数1：保存计算结果，referenceParameter
     * 参数2：当前的主题引用
     * 参数3：保存任务与父主题的映射
     * 参数4：当前资源引用
     * 参数5：当前任务引用或主题引用
     **/
    private void recordResourceKeyToTopicChildNumbersMap
        (
            HashMap resourceKeyToTopicChildNumbersMap,
            TreeRoot treeRoot,
            HashMap taskKeyToParentKeyMap ,
            String resourceKey,
            int nowKey
        )
    {
        Iterator it  = null;
        boolean   isTask = false;
        String    nowBottomTopicKey = null;
        // nowKey is treated as a task when it appears in taskKeyToParentKeyMap, and as a topic
        // otherwise. A task is counted under its parent topic and every ancestor. A topic is
        // counted only under its ancestors, never under itself.
        if( taskKeyToParentKeyMap.containsKey( "" + nowKey ) )
        {
            isTask = true;
        }
        
        if( isTask )
        {
            nowBottomTopicKey = (String) taskKeyToParentKeyMap.get( "" + nowKey );
        }
        else
        {
            nowBottomTopicKey = "" + nowKey;
        }

        List parentChainList = treeRoot.getTreeNodeChain( Integer.parseInt( nowBottomTopicKey ) );
        if( parentChainList != null )
        {
            //  教训：此parentChainList包含自己，本程序将其去掉了（非常重要！）
            parentChainList.remove( parentChainList.size() - 1 );
        }

        // The chain was cut to exclude the bottom topic itself. For a task, that parent topic is
        // added back so the task also counts toward its direct parent.
        if( isTask )
        {
            parentChainList.add( treeRoot.getTreeNode( Integer.parseInt( nowBottomTopicKey ) ) );
        }

        it = parentChainList.iterator();
        while( it.hasNext() )
        {
            com.fenmetia.tm.data.TreeNode treeNode = (com.fenmetia.tm.data.TreeNode) it.next();
            if( resourceKeyToTopicChildNumbersMap.containsKey( resourceKey ) )
            {
                HashMap topicChildNumbersMap = (HashMap) resourceKeyToTopicChildNumbersMap.get( resourceKey );
                if( topicChildNumbersMap.containsKey( "" + treeNode.getNodeKey() ) )
                {
                    // Counts are stored as decimal strings, so each hit parses and rewrites the
                    // value, for example "2" becomes "3".
                    int childNumber = Integer.parseInt( (String) topicChildNumbersMap.get( "" + treeNode.getNodeKey() ) );
                    topicChildNumbersMap.put( "" + treeNode.getNodeKey(), "" + ( childNumber + 1 ) );
                }
                else
                {
                    topicChildNumbersMap.put( "" + treeNode.getNodeKey(), "1" );
                }
            }
            else
            {
                HashMap topicChildNumbersMap = new HashMap();
                topicChildNumbersMap.put( "" + treeNode.getNodeKey(), "1" );
                resourceKeyToTopicChildNumbersMap.put( resourceKey, topicChildNumbersMap );
            }
        }
    }
	
    // For user name "ops", ID "u7" and key 12 this gives "ops(u7)_12". A null or empty ID gives
    // "ops_12".
    private String formatedResName(User user, int resObjKey) {
    	if(user.getUserID() != null && user.getUserID().length() > 0)
    		return String.format("%s(%s)_%d", user.getUserName(), user.getUserID(), resObjKey);
    	else
    		return String.format("%s_%d", user.getUserName(), resObjKey);
    }
    /*
     * 将所有者的工作量变为表VIEW
     * 参数（out）：resourceToMoneyMap
     */
    private void parseToNonProjTierReport
        (
            Company company,
            List allResResUsageList,
            TreeMap resourceToMoneyMap,
            HashMap anyObjDailyDetailMap,
            CtuDate reportBeginDate,
            CtuDate reportEndDate ,
            Project project,
            HashMap resourceKeyToResourceMap,
            FormSetting fs,
            HashMap resourceKeyToTopicChildNumbersMap,
            StringBuilder showTopicMaxTierStr,
            HashMap mapUsers
        )
        throws ServerException
    {
        // This builds per-resource report rows in resourceToMoneyMap, each row a map holding its
        // saveList. It fills anyObjDailyDetailMap with per-day "_r" and "_o" hours, and may
        // overwrite both report dates.
        boolean isThreeTier  = project.getProjBase().isThreeTier();
        int     taskIndex    = project.getProjBase().getTaskKeyIndex();

        String  displayTaskOrder = fs.getValue( "display_task_order" );
        boolean isTopicTier      = false;      //  排除到主题层
        boolean isTaskTier       = false;      //  全展开
        boolean isAssignedTier   = false;      //  展开到任务向下几层
        int     whatTier         = 0;
        // If the setting is not "topic", "task" or "tiers", all three flags stay false. The
        // three-tier branch then adds no rows.
        if( displayTaskOrder.equals( "topic" ) == true )
        {
            isTopicTier = true;
        }
        else if( displayTaskOrder.equals( "task" ) == true )
        {
            isTaskTier = true;
        }
        else if( displayTaskOrder.equals( "tiers" ) == true )
        {
            isAssignedTier = true;
            // "what_tier" must be given in tiers mode. The -1 default signals that it is absent
            // and is rejected.
            whatTier       = fs.getInt( "what_tier", -1 );

            if( whatTier == -1 )
            {
                throw new InvalidParameterServerException( "whatTier not be -1" );
            }
        }
        TreeRoot treeRoot = project.getTreeRoot();

        int showTopicMaxTier  = 0;
        Set hasResTaskIntegerKeyList = new HashSet();
        HashMap resourceKeyToTaskKeyListMap = new HashMap();       //  key = resObjKey
                                                                   //  value = taskKeyList（List<String>）

        //   每个任务的所有者和主题映射
        HashMap taskKeyToParentKeyMap        = new HashMap();
        HashMap taskKeyToTaskBaseMap         = new HashMap();
        HashMap topicKeyToTaskKeyListMap     = new HashMap();
        HashMap resourceKeyToEachTaskMoneyMap = new HashMap();                  //  最底层: 任务层

        //  for 3 tier
        HashMap resourceKeyToAllTierTopicMap   = new HashMap();
        HashMap resourceKeyToEachTopicMoneyMap = new HashMap();
        HashMap resourceKeyToTopicKeyListMap = new HashMap();

        Iterator it = null;
        Iterator ite = null;
        Iterator itit = null;
        Iterator itite = null;
        int minDate = 0;
        int maxDate = 0;

        //  1）  tracking step: 0
        it = allResResUsageList.iterator();
        while( it.hasNext() )
        {
            ResourceUsage resUsage           = (ResourceUsage) it.next();
            String keyStr = "" + resUsage.getResObjKey();
            //  daily机制：key的name要唯一
            String dailyKeyStr = resUsage.getResObjKey() + "_task_" + resUsage.getRootObjKey();
            // This collects the distinct task keys so they can be loaded in a single call at 282.
            if( hasResTaskIntegerKeyList.contains( resUsage.getRootObjKey() ) == false )
            {
                hasResTaskIntegerKeyList.add( resUsage.getRootObjKey() );  //  取出2Tier目录下的任务
            }

            //  得到最前面和最后面的时间（第一次使用和最后一次使用时间）
            if( ( minDate == 0 ) || ( ( minDate > resUsage.getBookedOn() ) && ( resUsage.getBookedOn() > 0 ) ) )
            {
                minDate = resUsage.getBookedOn();
            }
            if( ( maxDate == 0 ) || ( ( maxDate < resUsage.getBookedOn() ) && ( resUsage.getBookedOn() > 0 ) ) )
            {
                maxDate = resUsage.getBookedOn();
            }
            // resourceKeyToEachTaskMoneyMap and resourceKeyToTaskKeyListMap are always filled
            // together at 263 and 276. Presence in one therefore implies an entry in the other.
            if( resourceKeyToEachTaskMoneyMap.containsKey( keyStr ) )
            {
                List taskKeyList = (List) resourceKeyToTaskKeyListMap.get( keyStr );
                if( taskKeyList.contains( "" + resUsage.getRootObjKey() ) == false )
                {
                    taskKeyList.add( "" + resUsage.getRootObjKey() );
                }

                HashMap taskKeyToMoneyMap  = (HashMap) resourceKeyToEachTaskMoneyMap.get( keyStr );  //  每个任务的时间和金额
                if( taskKeyToMoneyMap.containsKey( "" + resUsage.getRootObjKey() ) )
                {
                    List saveList = (List) taskKeyToMoneyMap.get( "" + resUsage.getRootObjKey() );
                    // Each saveList always holds four Floats in this order: regular time, regular
                    // cost, overtime, overtime cost. It is cleared and rebuilt in the same order,
                    // so two rows of 2.0 and 1.5 regular hours give 3.5 at index 0.
                    Float regularTime  = (Float) saveList.get( 0 );
                    Float regularMoney = (Float) saveList.get( 1 );
                    Float overTime     = (Float) saveList.get( 2 );
                    Float overMoney    = (Float) saveList.get( 3 );
                    saveList.clear();
                    saveList.add( new Float( regularTime.floatValue() + resUsage.getRt() ) );
                    saveList.add( new Float( regularMoney.floatValue() + resUsage.getRtCost() ) );
                    saveList.add( new Float( overTime.floatValue() + resUsage.getOt() ) );
                    saveList.add( new Float( overMoney.floatValue() + resUsage.getOtCost() ) );
                    
                    //  更新日明细：daily细明
                    HashMap dailyMap = (HashMap) anyObjDailyDetailMap.get( dailyKeyStr );
                    // A daily map is stored under dailyKeyStr whenever a task entry is first
                    // created (256 and 279), so it is present here. The "_r" and "_o" keys are
                    // always written as a pair, so finding "_r" means "_o" exists too.
                    if( dailyMap.containsKey( "" + resUsage.getBookedOn() + "_r" ) )
                    {
                        Float dayRegularTime = (Float) dailyMap.get( "" + resUsage.getBookedOn() + "_r" );
                        Float dayOverTime    = (Float) dailyMap.get( "" + resUsage.getBookedOn() + "_o" );
                        dailyMap.put( "" + resUsage.getBookedOn() + "_r", dayRegularTime + resUsage.getRt() );
                        dailyMap.put( "" + resUsage.getBookedOn() + "_o", dayOverTime + resUsage.getOt() );
                    }
                    else  //  第一次录此主题的逐日情况
                    {
                        dailyMap.put( "" + resUsage.getBookedOn() + "_r", resUsage.getRt() );
                        dailyMap.put( "" + resUsage.getBookedOn() + "_o", resUsage.getOt() );
                    }
                }
                else
                {
                    List saveList = new LinkedList();
                    saveList.add( new Float( resUsage.getRt() ) );
                    saveList.add( new Float( resUsage.getRtCost() ) );
                    saveList.add( new Float( resUsage.getOt() ) );
                    saveList.add( new Float( resUsage.getOtCost() ) );

                    HashMap dailyMap = new HashMap();
                    dailyMap.put( "" + resUsage.getBookedOn() + "_r", resUsage.getRt() );
                    dailyMap.put( "" + resUsage.getBookedOn() + "_o", resUsage.getOt() );
                    taskKeyToMoneyMap.put( "" + resUsage.getRootObjKey(), saveList );
                    
                    //  更新日明细：daily细明
                    anyObjDailyDetailMap.put( dailyKeyStr, dailyMap );
                }
            }
            else
            {
                List taskKeyList = new LinkedList();   //  保存此所有者所有任务键
                taskKeyList.add( "" + resUsage.getRootObjKey() );
                resourceKeyToTaskKeyListMap.put( keyStr, taskKeyList );

                HashMap taskKeyToMoneyMap = new HashMap();
                List saveList = new LinkedList();
                saveList.add( new Float( resUsage.getRt() ) );
                saveList.add( new Float( resUsage.getRtCost() ) );
                saveList.add( new Float( resUsage.getOt() ) );
                saveList.add( new Float( resUsage.getOtCost() ) );

                HashMap dailyMap = new HashMap();
                dailyMap.put( "" + resUsage.getBookedOn() + "_r", resUsage.getRt() );
                dailyMap.put( "" + resUsage.getBookedOn() + "_o", resUsage.getOt() );
                taskKeyToMoneyMap.put( "" + resUsage.getRootObjKey(), saveList );
                resourceKeyToEachTaskMoneyMap.put( keyStr, taskKeyToMoneyMap );
                
                //  更新日明细：daily细明
                anyObjDailyDetailMap.put( dailyKeyStr, dailyMap );
            }
        }
        List taskBaseList = this.taskIF.loadTasksByTaskKeys( company.getCompanyKey(), hasResTaskIntegerKeyList );  // 2tier目录下所有任务
        //  2)   tracking step: 1
        if( isThreeTier == false )  //  must not be topicTier
        {
        	// With no topic tree, the topic maps stay empty and no topic rows or child counts are
        	// recorded here.
        	processTwoTierResourceToMoneyMap( 
        			 resourceToMoneyMap, 
        			 resourceKeyToResourceMap,
        			 taskIndex,
        			 taskKeyToTaskBaseMap,
        			 resourceKeyToEachTaskMoneyMap,
        			 taskBaseList,
        			 mapUsers );
        }
        else //  isThreeTier -- has topic yes
        {
            // Steps 2.1 to 2.3 read the task-to-parent, task-to-TaskBase and topic-to-task-list
            // maps filled by this call.
            this.setTaskAndTopicInfoMap //  将每个任务的Map和每个主题的任务列表合并
            (
                taskKeyToParentKeyMap,
                taskKeyToTaskBaseMap, 
                topicKeyToTaskKeyListMap, 
                taskBaseList
            );

            //  2.1） tracking step: 0.1
            //  下面是得到每个所有者在多个层次包括的主题的情况
            //  从底层计算每个所有者在多个主题层次的时间
            it = resourceKeyToTaskKeyListMap.keySet().iterator();
            while( it.hasNext() )
            {
                String keyStr = (String) it.next();
                List taskKeyList = (List) resourceKeyToTaskKeyListMap.get( keyStr );
                List repeatTopicKeyList = new LinkedList();
                List resourceContainsTopicKeyList = new LinkedList();  //  记录一个所有者在多层主题（所有主题都包括进来）的情况？？？

                //  得到每个所有者在多个层次包括的主题的情况
                //  取出所有者下包含的主题
                TreeMap tierTopicMap = new TreeMap();
                
                ite = taskKeyList.iterator();
                while( ite.hasNext() )
                {
                    String taskKey = (String) ite.next();
                    String topicKey = (String) taskKeyToParentKeyMap.get( taskKey ); //  取父主题

                    // Several tasks can share a parent topic, so each parent's chain is walked
                    // only once per resource.
                    if( repeatTopicKeyList.contains( topicKey ) == false )
                    {
                        repeatTopicKeyList.add( topicKey );

                        List containsSelfTopicChainList = treeRoot.getTreeNodeChain( Integer.parseInt( topicKey ) );
                        containsSelfTopicChainList.add( treeRoot.getTreeNode( Integer.parseInt( topicKey ) ) );

                        itit = containsSelfTopicChainList.iterator();
                        while( itit.hasNext() )
                        {
                            TreeNode treeNode = (TreeNode) itit.next();
                            TopicBase topicBase = (TopicBase) treeNode.getValue();
                            // A topic reached through more than one chain, or appended again at
                            // 331, is recorded only once per resource.
                            if( resourceContainsTopicKeyList.contains( "" + topicBase.getTopicObjKey() ) == false )
                            {
                                // The tier key is the negated tree level, so the TreeMap's
                                // ascending order yields the deepest topics first: level 3 becomes
                                // -3.0 and sorts before level 1 at -1.0. Step 2.2 depends on this
                                // order, because a parent topic can only sum child topic totals
                                // that already exist.
                                Float tierFloat = new Float( treeNode.getTreeLevel() * -1 );   //  计算每个主题的层次号f
                                if( tierTopicMap.containsKey( tierFloat ) )
                                {
                                    ( (List) tierTopicMap.get( tierFloat ) ).add( "" + topicBase.getTopicObjKey() );
                                }
                                else
                                {
                                    List sameTierKeyList = new LinkedList();
                                    sameTierKeyList.add( "" + topicBase.getTopicObjKey() );
                                    tierTopicMap.put( tierFloat, sameTierKeyList );
                                }
                        
                                resourceContainsTopicKeyList.add( "" + topicBase.getTopicObjKey() );
                            }
                        }
                    }
                }
                resourceKeyToTopicKeyListMap.put( keyStr, resourceContainsTopicKeyList );
                resourceKeyToAllTierTopicMap.put( keyStr, tierTopicMap );
            }

            //  2.2） tracking step: 1.1
            it = resourceKeyToAllTierTopicMap.keySet().iterator();
            while( it.hasNext() )
            {
                String resourceKey = (String) it.next();
                TreeMap tierToTopicMap = (TreeMap) resourceKeyToAllTierTopicMap.get( resourceKey );  //  每层次包括的主题列表
                ite = tierToTopicMap.keySet().iterator();
                while( ite.hasNext() )
                {
                    Float tierFloat = (Float) ite.next();  //  key =layer
                    List topicKeyList = (List) tierToTopicMap.get( tierFloat );  //  value
                    itit = topicKeyList.iterator();
                    while( itit.hasNext() )
                    {
                        String topicKey = (String) itit.next();
                        List childTaskKeyList = (List) topicKeyToTaskKeyListMap.get( topicKey );  //  此主题下的所有任务
                        if( ( childTaskKeyList != null ) && ( childTaskKeyList.size() > 0 ) )
                        {
                            itite = childTaskKeyList.iterator();
                            while( itite.hasNext() )
                            {
                                String taskKey = (String) itite.next();
                                HashMap taskKeyToMoneyMap = (HashMap) resourceKeyToEachTaskMoneyMap.get( resourceKey );   //  每所有者底层任务的时间和金额情况
                                List saveList = (List) taskKeyToMoneyMap.get( taskKey );
                                // Topic task lists cover all tasks. A task this resource never
                                // booked on has no saveList and adds nothing.
                                if( saveList == null )
                                {
                                    continue;
                                }
                                //  日志
                                String dailyKeyStr = resourceKey + "_task_" + taskKey;
                                HashMap dailyMap = (HashMap) anyObjDailyDetailMap.get( dailyKeyStr );
                                
                                addMoneyToResourceKeyToEachTopicMoneyMap
                                ( 
                                    resourceKeyToEachTopicMoneyMap, 
                                    anyObjDailyDetailMap,
                                    resourceKey, 
                                    topicKey, 
                                    saveList,
                                    dailyMap 
                                 );
                            }
                            // A topic that directly holds tasks is totalled only from its own
                            // tasks. This continue skips the child-topic roll-up below, so such a
                            // topic never also adds child topic totals.
                            continue;
                        }

                        //  计算叶子主题？？？
                        List childTopicNodeList = treeRoot.getList( Integer.parseInt( topicKey ) );
                        if( ( childTopicNodeList != null ) && ( childTopicNodeList.size() > 0 ) )
                        {
                            itite = childTopicNodeList.iterator();
                            while( itite.hasNext() )
                            {
                                TreeNode treeNode = (TreeNode) itite.next();
                                TopicBase	topicBase	   = (TopicBase) treeNode.getValue();
                                String	childTopicKey = "" + topicBase.getTopicObjKey();
                                String dailyKeyStr = resourceKey + "_topic_" + childTopicKey;
                                // The "_topic_" daily entry is the test for whether a child topic
                                // has a total for this resource. Children without one are skipped,
                                // and the deepest-first order from line 340 ensures children are
                                // handled before their parents.
                                if( anyObjDailyDetailMap.containsKey( dailyKeyStr ) )	//  是否有日志
                                {
                                    HashMap dailyMap = (HashMap) anyObjDailyDetailMap.get( dailyKeyStr );
                                    HashMap topicKeyToMoneyMap = (HashMap) resourceKeyToEachTopicMoneyMap.get( resourceKey );
                                    List saveList = (List) topicKeyToMoneyMap.get( childTopicKey );
                                    addMoneyToResourceKeyToEachTopicMoneyMap
                                    ( 
                                        resourceKeyToEachTopicMoneyMap, 
                                        anyObjDailyDetailMap,
                                        resourceKey,
                                        topicKey,
                                        saveList,
                                        dailyMap 
                                     );
                                }
                            }
                        }
                    }
                }
            }

            //  2.3） tracking step: 2.0
            //  将底层数据处理
            it = resourceKeyToEachTaskMoneyMap.keySet().iterator();  //  任务层Map, key==resourceKey, value==taskKeyToMoneyMap
            while( it.hasNext() )
            {
                String resourceKey = (String) it.next();
                Resource resource  = (Resource) resourceKeyToResourceMap.get( resourceKey );
                HashMap taskKeyToMoneyMap = (HashMap) resourceKeyToEachTaskMoneyMap.get( resourceKey );
                // The default row key is the resource name and key, for example "name_12". A
                // matching user replaces the name part, and user types 7 and 8 keep the plain
                // "user_key" form.
                String resNameAndResKeyName = resource.getName() + "_" + resource.getResObjKey();
                User user;
                String strResKey = Integer.toString(resource.getResObjKey());
                user = (User)mapUsers.get(strResKey);
                if(user != null) {
                	int nUserType = user.getUserType();
                	if(nUserType == 7 || nUserType == 8)
                		resNameAndResKeyName = user.getUserName() + "_" + resource.getResObjKey();
                	else {
                		resNameAndResKeyName = formatedResName(user, resource.getResObjKey());
                	}
                }
                
                List resourceContainsTopicKeyList = (List) resourceKeyToTopicKeyListMap.get( resourceKey ); //  包含底层目录的主题列表
                // Topics are visited in the tree's own order, which sets the order of each
                // resource's rows.
                List allTopicNodeList = treeRoot.getAllNodesInOrder();
                //  步骤二：规划目录。生成resName->List<HashMap>的ResUsage结构，即画圆圈的数据结构。
                ite = allTopicNodeList.iterator();
                while( ite.hasNext() )
                {
                    TreeNode treeNode = (TreeNode) ite.next();
                    TopicBase topicBase = (TopicBase) treeNode.getValue();
                    // "topic" and "task" modes include topics at every level, while "tiers" mode
                    // stops at level whatTier. In all modes a topic is shown only if this resource
                    // booked time somewhere beneath it.
                    if
                    ( 
                        ( ( isTopicTier == true ) ||
                          ( isTaskTier  == true ) ||
                          ( ( isAssignedTier == true ) &&
                            ( treeNode.getTreeLevel() <= whatTier ) 
                          ) 
                        ) &&
                        ( resourceContainsTopicKeyList.contains( "" + topicBase.getTopicObjKey() ) == true ) 
                    )
                    {
                        HashMap topicKeyToMoneyMap = (HashMap) resourceKeyToEachTopicMoneyMap.get( resourceKey );   //  每所有者底层任务的时间和金额情况
                        List saveList = (List) topicKeyToMoneyMap.get( "" + topicBase.getTopicObjKey() );

                        addTopicRowDataToResourceToMoneyMap
                        (
                            resourceToMoneyMap,
                            resNameAndResKeyName, 
                            treeNode,               //  此目录的treeNOde
                            topicBase, 
                            saveList
                        );

                        // This tracks the deepest topic level shown across all resources and is
                        // reported through showTopicMaxTierStr.
                        if( treeNode.getTreeLevel() > showTopicMaxTier )     //  有多少层的主题
                        {
                            showTopicMaxTier = treeNode.getTreeLevel();
                        }
                        //  计算每个资源下主题的个数
                        recordResourceKeyToTopicChildNumbersMap( resourceKeyToTopicChildNumbersMap, 
                                                                 treeRoot,
                                                                 taskKeyToParentKeyMap, 
                                                                 resourceKey, 
                                                                 topicBase.getTopicObjKey() );
                        //  步骤三：画叶子任务数据。
                        if( ( isTaskTier == true ) &&
                            ( topicBase.canContainSubTopics() == false ) &&
                            ( topicBase.hasTask() == true ) 
                          )
                        {
                            List taskKeyList = (List) topicKeyToTaskKeyListMap.get( "" + topicBase.getTopicObjKey() );  //  取每个主题的任务
                            if( ( taskKeyList == null ) || ( taskKeyList.size() == 0 ) )
                            {
                            }
                            else
                            {
                                itit = taskKeyList.iterator();
                                while( itit.hasNext() )
                                {
                                    String taskKey = (String) itit.next();
                                    TaskBase taskBase = (TaskBase) taskKeyToTaskBaseMap.get( taskKey );
                                    List taskSaveList = (List) taskKeyToMoneyMap.get( taskKey );  
                                    if( taskSaveList == null )      //  资源未在此任务记过账
                                    {
                                        continue;
                                    }
                                    //  每个资源的每个主题下的子任务
                                    recordResourceKeyToTopicChildNumbersMap(  resourceKeyToTopicChildNumbersMap,
                                                                              treeRoot,
                                                                              taskKeyToParentKeyMap, 
                                                                              resourceKey,
                                                                              taskBase.getTaskObjKey() );   
                                    
                                    //  组成每个资源的每个主题的任务（顺序排列）
                                    if( resourceToMoneyMap.containsKey( resNameAndResKeyName ) )
                                    {
                                        List	allRowDataMapList	= (List) resourceToMoneyMap.get( resNameAndResKeyName );
                                        HashMap	rowDataMap			= new HashMap();
                                        rowDataMap.put( "taskObjKey", "" + taskBase.getTaskObjKey() );
                                        rowDataMap.put( "taskName",  taskBase.getKeyValue( taskIndex ) );
                                        rowDataMap.put( "saveList", taskSaveList );
                                        allRowDataMapList.add( rowDataMap );
                                    }
                                    else
                                    {
                                        HashMap	rowDataMap = new HashMap();
                                        rowDataMap.put( "taskObjKey", "" + taskBase.getTaskObjKey() );
                                        rowDataMap.put( "taskName",  taskBase.getKeyValue( taskIndex ) );
                                        rowDataMap.put( "saveList", taskSaveList );
                                        List allRowDataMapList = new LinkedList();
                                        allRowDataMapList.add( rowDataMap );
                                        resourceToMoneyMap.put( resNameAndResKeyName, allRowDataMapList );
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // This is always appended. It stays 0 when the project is not three-tier or no topic row
        // is shown.
        showTopicMaxTierStr.append( showTopicMaxTier );

        // A begin date of 0 or the low sentinel counts as unset and becomes the earliest booked
        // date. An end date of 0 or the high sentinel becomes the latest. With no usage rows both
        // become 0.
        if( ( reportBeginDate.getYYYYMMDD() == 0 ) ||
        	( reportBeginDate.getYYYYMMDD() == 19000101) )
        {
            reportBeginDate.setDate( minDate );
        }
        if( ( reportEndDate.getYYYYMMDD() == 0 ) ||
        	( reportEndDate.getYYYYMMDD() == 30000101) )
        {
            reportEndDate.setDate( maxDate );
        }
    }
}

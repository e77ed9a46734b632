package com.fenmetia.tm.data;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Report row for an organization, a resource category and an optional skill level, carrying
 * totals. compare orders rows using the OBS and HRBS trees.
 */
public class RmReportOrgResTypeBean
{
    private float    _totalReserveManPowerTime = 0.0f;
    private float    _totalReserveManPowerCost = 0.0f;
    private float    _totalActualManpowerTime  = 0.0f;
    private float    _totalActualManpowerCost  = 0.0f;

    /**
     * -1 marks an unset key. For _slObjKey it means the row has no skill level, as tested in
     * isBaseOnSkillLevel.
     */
    private int    _orgObjKey  = -1;
    private int    _rcObjKey   = -1;
    private int    _slObjKey   = -1;
    private String _orgName    = "";
    private String _rcName     = "";
    private String _slName     = "";

    /**
     * Both lists start empty. The add methods append to whichever list is currently held, the
     * setters keep the caller's list itself, and the getters return the held list, so changes on
     * either side are shared.
     */
    private List<String> _rcChainNames   = new LinkedList<String>();
    private List<String> _orgChainNames  = new LinkedList<String>();
    
    /**
     * 
     * @return true if the report group info contains skill level records.
     */
    public boolean isBaseOnSkillLevel ()
    {
        if (_slObjKey != -1)
        {
            return true;
        }
        return false;
    }

    public void addRcChainName (String rcName)
    {
        _rcChainNames.add (rcName);
    }
    
    public void addOrgChainName (String orgName)
    {
        _orgChainNames.add (orgName);
    }
    
    /**
     * get the total reserved manpower time
     * @return float
     */
    public float getTotalReserveManPowerTime(){
        return _totalReserveManPowerTime;
    }

    public void setTotalReserveManPowerTime (float totalReserveManPowerTime){
        _totalReserveManPowerTime = totalReserveManPowerTime;
    }
    
    /**
     * get the total reserved manpower cost
     * @return float
     */
    public float getTotalReserveManPowerCost (){
        return _totalReserveManPowerCost;
    }

    public void setTotalReserveManPowerCost (float totalReserveManPowerCost){
        _totalReserveManPowerCost = totalReserveManPowerCost;
    }
    
    /**
     * get the total actual manpower time allocated
     * @return float
     */
    public float getTotalActualManpowerTime (){
        return _totalActualManpowerTime;
    }

    public void setTotalActualManpowerTime (float totalActualManpowerTime){
        _totalActualManpowerTime = totalActualManpowerTime;
    }

    /**
     * get the total actual manpower cost incurred
     * @return float
     */
    public float getTotalActualManpowerCost (){
        return _totalActualManpowerCost;
    }

    public void setTotalActualManpowerCost (float totalActualManpowerCost){
        _totalActualManpowerCost = totalActualManpowerCost;
    }

    /**
     * get the organization tree node key
     * @return int
     */
    public int getOrgObjKey (){
        return _orgObjKey;
    }

    public void setOrgObjKey (int orgObjKey){
        _orgObjKey = orgObjKey;
    }
    
    /**
     * get the resource category tree node key
     * @return int
     */
    public int getRcObjKey (){
        return _rcObjKey;
    }

    public void setRcObjKey (int rcObjKey){
        _rcObjKey = rcObjKey;
    }

    /**
     * get the skill level key
     * @return int
     */
    public int getSlObjKey (){
        return _slObjKey;
    }

    public void setSlObjKey (int slObjKey){
        _slObjKey = slObjKey;
    }


    
    /**
     * get the organization node name
     * @return String
     */
    public String getOrgName (){
        return _orgName;
    }

    public void setOrgName (String orgName){
        _orgName = orgName;
    }

    /**
     * get the resource category node name
     * @return String
     */
    public String getRcName (){
        return _rcName;
    }


    public void setRcName (String rcName){
        _rcName = rcName;
    }
    
    /**
     * get the skill level node name
     * @return String
     */
    public String getSlName (){
        return _slName;
    }

    public void setSlName (String slName){
        _slName = slName;
    }
    
    public void setRcChainNames (List<String> rcNames)
    {
        _rcChainNames = rcNames;
    }
    
    public List<String> getRcChainNames ()
    {
        return _rcChainNames;
    }

    public void setOrgChainNames (List<String> orgNames)
    {
        _orgChainNames = orgNames;
    }
    
    public List<String> getOrgChainNames ()
    {
        return _orgChainNames;
    }
    
    /**
     * compare with the other member
     * 
     * @param bean --bean to be compared
     * @param hrbsTree --ResourceCategory tree
     * @param comOBS --Company organization Breakdown structure tree
     * @param isOrgOnly --true if only OBS
     * @param isResTypeOnly --true if only RBS
     * @param isBothSelected --true if both OBS and RBS are selected
     * @param isOrderOrgFirst -- true if order by organization first
     * @return int value with following meaning:
     *             negative -- this member is SMALLER than "bean"   
     *             0 -- this member is EQUAL to "bean"
     *             positive -- this member is GREATER than "bean"
     */
    public int compare (RmReportOrgResTypeBean bean,
                        HRBSRoot               hrbsTree,
                        CompanyOBS             comOBS,
                        boolean                isOrgOnly,
                        boolean                isResTypeOnly,
                        boolean                isBothSelected,
                        boolean                isOrderOrgFirst){
        // Every helper returns this row minus the other. A negative result puts this row before
        // bean, giving ascending order.
        int comparsion = 0;
       
        if(isBothSelected){
            if(isOrderOrgFirst){
                comparsion = compareByOrganziation (comOBS, bean.getOrgObjKey ());
                if (comparsion != 0){
                    return comparsion;
                }
                
                comparsion = compareByResourceCategory (hrbsTree, bean.getRcObjKey ());
                if (comparsion != 0){
                    return comparsion;
                }

                /**
                 * check the skill levels exists or not
                 */
                if (bean.isBaseOnSkillLevel ()){
                    return compareBySkillLevel (hrbsTree, bean.getRcObjKey (), bean.getSlObjKey ());
                }
                
                return 0;
                
            }else{
                comparsion = compareByResourceCategory (hrbsTree, bean.getRcObjKey ());
                if (comparsion != 0){
                    return comparsion;
                }

                /**
                 * check the skill levels exists or not
                 */
                if (bean.isBaseOnSkillLevel ()){
                    comparsion = compareBySkillLevel (hrbsTree, bean.getRcObjKey (), bean.getSlObjKey ());
                    if (comparsion != 0){
                        return comparsion;
                    }
                }
                
                return compareByOrganziation (comOBS, bean.getOrgObjKey ());
            }
        
            
        }else{
            // With neither flag set, the final else returns 0, so all rows compare equal and only
            // a stable sort keeps their input order.
            if (isOrgOnly){
                return compareByOrganziation (comOBS, bean.getOrgObjKey ());
            
            }else if (isResTypeOnly){
                comparsion = compareByResourceCategory (hrbsTree, bean.getRcObjKey ());
                if (comparsion != 0){
                    return comparsion;
                }
                
                // This branch compares skill levels without checking isBaseOnSkillLevel.
                // compareBySkillLevel returns 0 when either key, for example -1, is not among the
                // category's skill levels.
                return compareBySkillLevel (hrbsTree, bean.getRcObjKey (), bean.getSlObjKey ());
            }
            else{
                return 0;
            }
            
        }
    }
    
    /**
     * Compare according to the organization OBS
     * @param comOBS --Company organization Breakdown structure tree
     * @param orgKey --organization tree node key to be compared
     * @return int value with following meaning:
     *             negative -- this member is SMALLER than "bean"   
     *             0 -- this member is EQUAL to "bean"
     *             positive -- this member is GREATER than "bean"
     *             
     */
    private int compareByOrganziation (CompanyOBS comOBS, int orgKey){

        // Order is organization type, then tree level (shallower first), then sequence number,
        // then key. If either key is missing from the tree the result is 0, so an unknown
        // organization ties with every row.
        TreeNode node1 = comOBS.getTreeNode (orgKey);
        TreeNode node2 = comOBS.getTreeNode (_orgObjKey);
        
        if (node1 != null && node2 != null){
            // Node values are cast to Organization, so any other value type throws
            // ClassCastException.
            Organization o1 = (Organization)node1.getValue ();
            Organization o2 = (Organization)node2.getValue ();

            if (o1.getOrgBase ().getType () != o2.getOrgBase ().getType ()){
                return o2.getOrgBase ().getType () - o1.getOrgBase ().getType ();
            }
            
            if (node1.getTreeLevel() != node2.getTreeLevel()){
                return node2.getTreeLevel() - node1.getTreeLevel();
            }
            
            if (o1.getOrgBase().getSeqNO () != o2.getOrgBase().getSeqNO()){
                return o2.getOrgBase ().getSeqNO () - o1.getOrgBase ().getSeqNO ();
            }

            return _orgObjKey - orgKey;

        }else{
            return 0;
        }
    }

    /**
     * Compare according to the resource category RBS
     * @param hrbsTree --ResourceCategory tree
     * @param rcKey --ResourceCategory node key to be compared
     * @return int value with following meaning:
     *             negative -- this member is SMALLER than "bean"   
     *             0 -- this member is EQUAL to "bean"
     *             positive -- this member is GREATER than "bean"
     */
    private int compareByResourceCategory (HRBSRoot hrbsTree, int rcKey)
    {
        // Same order as for organizations but with no type step. A key missing from the tree gives
        // 0.
        TreeNode node1 = hrbsTree.getTreeNode (rcKey);
        TreeNode node2 = hrbsTree.getTreeNode (_rcObjKey);

        if (node1 != null && node2 != null)
        {
            ResourceCategory rc1 = (ResourceCategory)node1.getValue ();
            ResourceCategory rc2 = (ResourceCategory)node2.getValue ();

            if (node1.getTreeLevel() != node2.getTreeLevel()){
                return node2.getTreeLevel() - node1.getTreeLevel();
            }
            
            if (rc1.getRcBase().getSeqNO () != rc2.getRcBase().getSeqNO()){
                return rc2.getRcBase().getSeqNO () - rc1.getRcBase().getSeqNO ();
            }

            return _rcObjKey - rcKey;
        
        }else{
            return 0;
        }
    }
    
    /**
     * 
     * @param rcKey Resource Category Key, 
     * @param slKey Skill Level Key
     * @return comparison by skill level sequence, 0 if the resource categories differ
     */
    private int compareBySkillLevel (HRBSRoot hrbsTree, int rcKey, int slKey)
    {
        // Skill levels are compared only within one category. Rows in different categories tie
        // here, leaving the order to the other comparisons.
        if (rcKey != _rcObjKey)
        {
            return 0;
        }

        // rcKey must be present in hrbsTree, because node is dereferenced without a null check.
        TreeNode node = hrbsTree.getTreeNode (rcKey);
        ResourceCategory rc = (ResourceCategory)node.getValue ();
        List skillLevels = rc.getSkillLevels ();

        Iterator it = skillLevels.iterator ();
        SkillLevel tempSl = null;
        SkillLevel sl1 = null;
        SkillLevel sl2 = null;
        
        // The whole list is scanned, since both keys must be found and may appear in any order.
        // Equal keys resolve to the same entry.
        while (it.hasNext ())
        {
            tempSl = (SkillLevel)it.next ();
            if (tempSl.getSLObjKey () == slKey)
            {
                sl1 = tempSl;
            }
            if (tempSl.getSLObjKey () == _slObjKey)
            {
                sl2 = tempSl;
            }
        }

        if (sl1 == null || sl2 == null)
        {
            return 0;
        }

        if (sl1.getSlBase ().getSeqNO () != sl2.getSlBase ().getSeqNO ())
        {
            return sl2.getSlBase ().getSeqNO () - sl1.getSlBase ().getSeqNO ();
        }

        // Equal sequence numbers fall back to the key difference, so distinct skill levels found
        // in the list never compare as 0.
        return _slObjKey - slKey;
    }

}

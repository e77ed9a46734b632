/*
 * Collects a work sheet's attribute definitions into ordered lists for two attribute sets, 16 for
 * the work sheet and 17 for master data, and answers queries that filter those lists by category,
 * detail view or summary view. The built-in definitions come from WorkSheetBia and the
 * user-defined ones from WorkSheetUda. The constructor copies keys from WorkSheetBase and calls
 * init, which fills four lists once. Every later query reads these shared lists, and several
 * getters hand out the stored lists themselves rather than copies. Name lookups need a resource
 * bundle set through setWorkSheetBiaRB, or they return an empty string.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.servlet.HttpLanguage;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.server.ProjectPath;
import com.google.common.primitives.Ints;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WorkSheetAttribute {
	private static Logger _cat = LoggerFactory.getLogger(WorkSheetAttribute.class);
	
	private int _rootObjKey;//root object key of the work sheet
	
	private WorkSheetBia workSheetBia;
	
	private WorkSheetUda workSheetUda;
	
	private List<ProjAttributeDef> workSheetAttrOrder;//work sheet BIAs and UDAs, sorted
	
	/**
	 * Summary-view list for set 16; it holds BIAs followed by UDAs in the order the suppliers
	 * return them, because init does not sort it.
	 */
	private List<ProjAttributeDef> workSheetListAttrOrder;
	
	//master data
	
	private List<ProjAttributeDef> masterDataAttrOrder;
	
	/**
	 * Summary-view list for set 17, built and left unsorted the same way as the set-16 list.
	 */
	private List<ProjAttributeDef> masterDataListAttrOrder;
	
	private boolean[] _isInListOrderOfKeyIndex = new boolean[10];
	
	/**
	 * Ref number of the attribute used as the master data key; isMasterDataKeyIndexByRefNo matches
	 * the value -1 against ref 40002.
	 */
	private int masterDataKeyIndex;
	
	/**
	 * Stays null until setWorkSheetBiaRB is called; until then getNameByRefNo returns "" for
	 * master data BIAs.
	 */
	private CtuResourceBundle rb = null;
	
	public WorkSheetAttribute(WorkSheetBase workSheetBase, WorkSheetBia workSheetBia, WorkSheetUda workSheetUda)
	{
		this._rootObjKey = workSheetBase.getWorkSheetObjKey();
		
		this.masterDataKeyIndex = workSheetBase.getMasterDataKeyIndex();
		
		this.workSheetBia = workSheetBia;
		
		this.workSheetUda = workSheetUda;
		
		// init reads workSheetBia and workSheetUda, so it has to run after both fields are
		// assigned.
		init();
	}
	
	/**
	 * Builds all four lists once, adding BIAs before UDAs for each set; only the two detail lists
	 * are then sorted by ProjAttributeDef's natural ordering.
	 */
	private void init()
	{
		workSheetAttrOrder = new LinkedList<ProjAttributeDef>();
		
		workSheetListAttrOrder = new LinkedList<ProjAttributeDef>();
		
		masterDataAttrOrder = new LinkedList<ProjAttributeDef>();
		
		masterDataListAttrOrder = new LinkedList<ProjAttributeDef>();
		
		int udaSet = 16;
		
		workSheetAttrOrder.addAll(workSheetBia.getBiaOrder(udaSet));
		
		workSheetListAttrOrder.addAll(workSheetBia.getListBiaOrder(udaSet));
		
		workSheetAttrOrder.addAll(workSheetUda.getUdaOrderByUdaSet(udaSet));
		
		workSheetListAttrOrder.addAll(workSheetUda.getListUdaOrderByUdaSet(udaSet));
		
		//following for master data
		
		udaSet = 17;
		
		masterDataAttrOrder.addAll(workSheetBia.getBiaOrder(udaSet));
		
		masterDataListAttrOrder.addAll(workSheetBia.getListBiaOrder(udaSet));
		
		masterDataAttrOrder.addAll(workSheetUda.getUdaOrderByUdaSet(udaSet));
		
		masterDataListAttrOrder.addAll(workSheetUda.getListUdaOrderByUdaSet(udaSet));
		
		Collections.sort(this.workSheetAttrOrder);
		
		Collections.sort(this.masterDataAttrOrder);
		
	}
	
	public int getMasterDataKeyIndex() 
	{
		return masterDataKeyIndex;
	}
	
	
	public int getRootObjKey()
	{
		return _rootObjKey;
	}
	
	/**
	 * Takes the seqNo of the last entry in the sorted list and adds one: a last seqNo of 12 gives
	 * 13, and an empty list gives 0 + 1 = 1. If the last entry is null, the result falls back to
	 * the list size plus one. Any udaSet other than 16 reads the master data list.
	 */
	public int getNextSeqNo(int udaSet)//for new user attributes added
	{
		List<ProjAttributeDef> projAttrList = getAllAttributeOrder(udaSet);
		
		int projAttrListSize = projAttrList.size();

		int maxSeqNo = projAttrListSize;
		
		ProjAttributeDef lastProjAttrDef = null;
		
		if(projAttrListSize > 0 && (lastProjAttrDef = projAttrList.get(projAttrListSize - 1)) != null)
			maxSeqNo = lastProjAttrDef.getSeqNo();
		
		return maxSeqNo + 1;
	}
	
	/**
	 * Returns a new list with every set-16 entry followed by every set-17 entry, hidden ones
	 * included; changing it leaves the stored lists untouched.
	 */
	public List<ProjAttributeDef> getAllAttributeList()
	{
		List<ProjAttributeDef> retList = new LinkedList<ProjAttributeDef>();
		
		retList.addAll(workSheetAttrOrder);
		
		retList.addAll(masterDataAttrOrder);
		
		return retList;
	}
	
	/**
	 * Filters by category only, without the detail-view check that getAttributeOrder applies, so
	 * hidden attributes stay in the result.
	 */
	public List<ProjAttributeDef> getAllAttributeOrder(int udaSet, int fieldCategory)
	{
		List<ProjAttributeDef> attrList = getAllAttributeOrder(udaSet);
		
		List<ProjAttributeDef> retList = new LinkedList<ProjAttributeDef>();
		
		for(ProjAttributeDef attr : attrList)
		{
			if(attr.getCategory() == fieldCategory)
				retList.add(attr);
		}
		
		return retList;
	}
	
	/**
	 * Returns the stored sorted list itself; 16 selects the work sheet list, and every other
	 * value, 17 included, selects the master data list.
	 */
	public List<ProjAttributeDef> getAllAttributeOrder(int udaSet)
	{
		if(udaSet == 16)
			return workSheetAttrOrder;
		
		return masterDataAttrOrder;
	}
	
	/**
	 * Applies both the category filter and the detail-view filter; an unknown udaSet yields an
	 * empty list, because getAttributeOrder returns one.
	 */
	public List<ProjAttributeDef> getAttributeOrder(int udaSet, int fieldCategory)//udaSet: 16 or 17
	{
		List<ProjAttributeDef> attrList = getAttributeOrder(udaSet);
		
		List<ProjAttributeDef> retList = new LinkedList<ProjAttributeDef>();
		
		for(ProjAttributeDef attr : attrList)
		{
			if(attr.getCategory() == fieldCategory && attr.isInDetailView())
				retList.add(attr);
		}
		
		return retList;
	}
	
	
	/**
	 * Unlike getAllAttributeOrder, any value other than 16 or 17 gives an empty list instead of
	 * the master data list; the result is always a new list.
	 */
	public List<ProjAttributeDef> getAttributeOrder(int udaSet)//udaSet: 16 or 17
	{
		List<ProjAttributeDef> retList = new LinkedList<ProjAttributeDef>();
		
		if(udaSet == 16)
		{
			for(ProjAttributeDef attr : workSheetAttrOrder)
			{
				if(attr.isInDetailView())
					retList.add(attr);
			}
		}
		else if(udaSet == 17)
		{
			for(ProjAttributeDef attr : masterDataAttrOrder)
			{
				if(attr.isInDetailView())
					retList.add(attr);
			}
		}
		
		return retList;
	}
	
	/**
	 * Keeps entries of the given category that are shown in summary view, read from the stored
	 * summary list for the set.
	 */
	public List<ProjAttributeDef> getListAttributeOrder(int udaSet, int attrCategory)
	{
		List<ProjAttributeDef> attrList = getListAttributeOrder(udaSet);
		
		List<ProjAttributeDef> retList = new LinkedList<ProjAttributeDef>();
		
		for(ProjAttributeDef attr : attrList)
		{
			if(attr.getCategory() == attrCategory && attr.isInSummaryView())
				retList.add(attr);
		}
		
		return retList;
	}
	
	/**
	 * Only 16, -1 and 17 return stored lists, and those are the live fields. Any other value gets a
	 * new empty list.
	 */
	public List<ProjAttributeDef> getListAttributeOrder(int udaSet)
	{
		List<ProjAttributeDef> retList = new LinkedList<ProjAttributeDef>();
		
		if(udaSet == 16 || udaSet == -1)
		{
			return this.workSheetListAttrOrder;
		}
		else if(udaSet == 17)
		{
			return this.masterDataListAttrOrder;
		}
		
		return retList;
	}
	
	public List<ProjAttributeDef> getWorkSheetAttrOrder() {
		return workSheetAttrOrder;
	}

	public List<ProjAttributeDef> getMasterDataAttrOrder() {
		return masterDataAttrOrder;
	}

	public List<ProjAttributeDef> getWorkSheetListAttributeOrder()
	{
		return workSheetListAttrOrder;
	}

	public List<ProjAttributeDef> getMasterDataListAttributeOrder() 
	{
		return masterDataListAttrOrder;
	}
	
	/**
	 * Takes a raw list so it can accept BiaDef lists and mixed definition lists alike; objects of
	 * other types and negative ref numbers leave the set unchanged.
	 */
	private Set<Integer> transToRefNoSet(List defList)
	{
		Set<Integer> retSet = new HashSet<Integer>();
		
		for(Object obj: defList)
		{
			int refNo = -1;
			
			if(obj instanceof BiaDef)
				refNo = ((BiaDef)obj).getBiaRefNo();
			else if(obj instanceof SdaDef)
				refNo = ((SdaDef)obj).getSdaRefNo();
			else if(obj instanceof UdaDef)
				refNo = ((UdaDef)obj).getUdaRefNo();
			
			if(refNo >= 0)
				retSet.add(refNo);
		}
		
		return retSet;
	}
	
	/**
	 * Starts from every BIA already in the set, whether or not it is in detail view, then appends
	 * each default whose ref number is new and that workSheetBia reports as able to be enabled.
	 * For example, current refs 1000 and 1007 with defaults 1007 and 1052 give 1000, 1007, 1052 if
	 * 1052 passes the check.
	 */
	public List<BiaDef> getDefaultBiaOrder(int udaSet, List<BiaDef> defaultBiaList)
	{
		List<BiaDef> retList = new LinkedList<BiaDef>();
		
		retList.addAll(getAllBiaOrder(udaSet));
		
		// The set is built once from the current BIAs and is not updated in the loop, so two
		// defaults that share a ref number can both be added.
		Set<Integer> repeatSet = transToRefNoSet(retList);
		
		for(BiaDef bia : defaultBiaList)
		{
			int biaRefNo = bia.getBiaRefNo();
			
			if(repeatSet.contains(biaRefNo))
				continue;
			
			if(workSheetBia.isCanEnabledBIA(bia))
				retList.add(bia);
		}
		
		return retList;
	}
	
	
	/**
	 * Category 1 entries are cast to BiaDef, and the result also keeps BIAs hidden from detail
	 * view.
	 */
	public List<BiaDef> getAllBiaOrder(int udaSet)
	{
		List<BiaDef> retList = new LinkedList<BiaDef>();//also contains those not in detail view
		
		List<ProjAttributeDef> attrList = getAllAttributeOrder(udaSet, 1);
		
		if(attrList.isEmpty()) {
			_cat.debug("BIA_is empty?"+attrList.isEmpty()+"& udaSet = "+udaSet);
		}
		int i=0;
		
		for(ProjAttributeDef attr : attrList)
		{
			BiaDef biaDef = (BiaDef)attr;
			
			if(biaDef != null)
				retList.add(biaDef);
			
			_cat.debug("BIA_biatext:"+String.valueOf(retList.get(i).getBiaSet()));
			
			i++;
		}
		
		
		
		return retList;
	}
	
	/**
	 * Works like getAllBiaOrder(int), but for projects whose management type is not "traditional"
	 * it drops BIAs 3002, 3025 and 8001.
	 */
	public List<BiaDef> getAllBiaOrder(int udaSet, ProjectPath pp)
    {
        List<BiaDef> retList = new LinkedList<BiaDef>();//also contains those not in detail view

        List<ProjAttributeDef> attrList = getAllAttributeOrder(udaSet, 1);

        if (attrList.isEmpty())
        {
            _cat.debug("BIA_is empty?" + attrList.isEmpty() + "& udaSet = " + udaSet);
        }

        // Starts as true, so when the project type cannot be read the error is logged and no BIA
        // is dropped.
        boolean isWBS = true;

        try
        {
            isWBS = pp.getProjectManagementType().equals("traditional");
        }
        catch (Exception e)
        {
            _cat.error("Fail to get project management type: ", e);
        }

        // BIAs only shown for traditional (WBS) projects
        int[] taskRelatedBia = new int[]
        { 3002, 3025, 8001, };

        for (ProjAttributeDef attr : attrList)
        {
            BiaDef biaDef = (BiaDef) attr;

            if (biaDef != null)
            {
                int biaRefNo = biaDef.getBiaRefNo();

                if (!isWBS && Arrays.stream(taskRelatedBia).anyMatch(x -> x == biaRefNo))
                {
                    continue;
                }

                retList.add(biaDef);
            }
        }

        return retList;
    }
	
	/**
	 * Returns the detail-view BIAs of the set in sorted detail order.
	 */
	public List<BiaDef> getBiaOrder(int udaSet)
	{
		List<BiaDef> retList = new LinkedList<BiaDef>();
		
		List<ProjAttributeDef> attrList = getAttributeOrder(udaSet, 1);
		
		for(ProjAttributeDef attr : attrList)
		{
			BiaDef biaDef = (BiaDef)attr;
			
			if(biaDef != null && biaDef.isInDetailView())
				retList.add(biaDef);
		}
		
		return retList;
	}
	
	/**
	 * Returns the summary-view BIAs of the set, read from the unsorted summary list.
	 */
	public List<BiaDef> getListBiaOrder(int udaSet)
	{
		List<BiaDef> retList = new LinkedList<BiaDef>();
		
		List<ProjAttributeDef> attrList = getListAttributeOrder(udaSet, 1);
		
		for(ProjAttributeDef attr : attrList)
		{
			BiaDef biaDef = (BiaDef)attr;
			
			if(biaDef != null  && biaDef.isInSummaryView())
				retList.add(biaDef);
		}
		
		return retList;
	}
	
	/**
	 * Works on every category of the set. Any attribute whose ref number is in one of the four
	 * task BIA constant arrays, or equals 1009, falls into the empty branch and is dropped. The
	 * rest are kept only if shown in detail view.
	 */
	public List<ProjAttributeDef> getGeneralBasicAttrs(int udaSet)
	{
	    List<ProjAttributeDef> retList = new LinkedList<ProjAttributeDef>();
        
	    List<Integer> taskGeneralSettingBiaRefs = Ints.asList(AppConstants.TASK_GENERAL_SETTING_BIAS);
	    List<Integer> taskGeneralControlBasicBiaRefs = Ints.asList(AppConstants.TASK_GENERAL_CONTROL_BASIC_BIAS);
	    List<Integer> taskGeneralControlFlowBiaRefs = Ints.asList(AppConstants.TASK_GENERAL_CONTROL_FLOW_BIAS);
	    List<Integer> taskScheduleBiaRefs = Ints.asList(AppConstants.TASK_SCHEDULE_BIAS);
        
        List<ProjAttributeDef> attrList = getAllAttributeOrder(udaSet);

        for (ProjAttributeDef attr : attrList)
        {
            int refNo = attr.getRefNo();
            if(taskGeneralSettingBiaRefs.contains(refNo)
                || taskGeneralControlBasicBiaRefs.contains(refNo)
                || taskGeneralControlFlowBiaRefs.contains(refNo)
                || taskScheduleBiaRefs.contains(refNo)
                || 1009 == refNo
                )
            {
                // shown in other sections
            }
            else
            {
                if(attr.isInDetailView())
                {
                    retList.add(attr);
                }
            }
        }
        return retList;
    
	    
	}
	
	/**
	 * Keeps BIAs whose ref number is listed in DEFAULT_TASK_BIAS_NO_GANTT, except 1000, 1007, 1009
	 * and 1052 to 1055, which are forced off even when listed.
	 */
	public List<BiaDef> getControlTaskBiaOrder()
	{
	    List<BiaDef> retList = new LinkedList<BiaDef>();
	    
	    List<BiaDef> biaList = getBiaOrder(0);
        
        for(BiaDef bia : biaList)
        {
            int refNo = bia.getBiaRefNo();
            boolean isCtrl = false;
            for( int i=0; i < AppConstants.DEFAULT_TASK_BIAS_NO_GANTT.length; i++ )
            {
                int noGanttRefNo = AppConstants.DEFAULT_TASK_BIAS_NO_GANTT[i];
                if (refNo == noGanttRefNo)
                {
                    isCtrl = true;
                    break;
                }
            }
            if (refNo == 1000
                    || refNo == 1009
                    || refNo == 1007
                    || refNo == 1052 
                    || refNo == 1053 
                    || refNo == 1054
                    || refNo == 1055
                    )
            {
                isCtrl = false;
            }
            
            if (isCtrl)
            {
                retList.add(bia);
            }

        }
        return retList;
	}
	
	/**
	 * The result follows the order of TASK_GENERAL_SETTING_BIAS, not the sheet's sorted order.
	 * Refs with no detail-view BIA are skipped, and the break keeps only the first match for each
	 * ref.
	 */
	public List<BiaDef> getGeneralSettingBiasOrder(int udaSet)
	{
	    List<BiaDef> retList = new LinkedList<BiaDef>();
        
        List<BiaDef> biaList = getBiaOrder(udaSet);
        
        for (int biaRef : AppConstants.TASK_GENERAL_SETTING_BIAS)
        {
            for (BiaDef bia : biaList)
            {
                if (bia.getBiaRefNo() == biaRef)
                {
                    retList.add(bia);
                    break;
                }
            }
        }
        return retList;
	}
	
	/**
	 * Uses the same matching as getGeneralSettingBiasOrder, driven by
	 * TASK_GENERAL_CONTROL_BASIC_BIAS.
	 */
	public List<BiaDef> getGeneralControlBasicBiasOrder(int udaSet)
    {
        List<BiaDef> retList = new LinkedList<BiaDef>();
        
        List<BiaDef> biaList = getBiaOrder(udaSet);
        
        for (int biaRef : AppConstants.TASK_GENERAL_CONTROL_BASIC_BIAS)
        {
            for (BiaDef bia : biaList)
            {
                if (bia.getBiaRefNo() == biaRef)
                {
                    retList.add(bia);
                    break;
                }
            }
        }
        return retList;
    }
	
	/**
	 * Uses the same matching as getGeneralSettingBiasOrder, driven by
	 * TASK_GENERAL_CONTROL_FLOW_BIAS.
	 */
	public List<BiaDef> getGeneralControlFlowBiasOrder(int udaSet)
    {
        List<BiaDef> retList = new LinkedList<BiaDef>();
        
        List<BiaDef> biaList = getBiaOrder(udaSet);
        
        for (int biaRef : AppConstants.TASK_GENERAL_CONTROL_FLOW_BIAS)
        {
            for (BiaDef bia : biaList)
            {
                if (bia.getBiaRefNo() == biaRef)
                {
                    retList.add(bia);
                    break;
                }
            }
        }
        return retList;
    }


	public WorkSheetBia getWorkSheetBia() {
		return workSheetBia;
	}

	/**
	 * Returns the ref numbers of category 3 entries shown in detail view, in sorted order.
	 */
	public List<Integer> getUdaRefNoOrder(int udaSet)
	{
		List<Integer> retList = new LinkedList<Integer>();
		
		List<ProjAttributeDef> attrList = getAttributeOrder(udaSet, 3);
		
		for(ProjAttributeDef attr : attrList)
		{
			retList.add(attr.getRefNo());
		}
		
		return retList;
	}
	
	/**
	 * Category 3 entries are cast to UdaDef, so that category has to hold only UDA definitions.
	 */
	public List<UdaDef> getUdaOrder(int udaSet)
	{
		List<UdaDef> retList = new LinkedList<UdaDef>();
		
		List<ProjAttributeDef> attrList = getAttributeOrder(udaSet, 3);
		
		for(ProjAttributeDef attr : attrList)
		{
			UdaDef udaDef = (UdaDef)attr;
			
			if(udaDef != null)
				retList.add(udaDef);
		}
		
		return retList;
	}
	
	/**
	 * Returns the summary-view category 3 entries as UdaDef, in stored summary order.
	 */
	public List<UdaDef> getListUdaOrder(int udaSet)
	{
		List<UdaDef> retList = new LinkedList<UdaDef>();
		
		List<ProjAttributeDef> attrList = getListAttributeOrder(udaSet, 3);
		
		for(ProjAttributeDef attr : attrList)
		{
			UdaDef udaDef = (UdaDef)attr;
			
			if(udaDef != null && udaDef.isInSummaryView())
				retList.add(udaDef);
		}
		
		return retList;
	}

	public WorkSheetUda getWorkSheetUda() 
	{
		return workSheetUda;
	}
	
	/**
	 * Passes the team to both suppliers, skipping whichever is null.
	 */
	public void resetProjTeam(ProjTeam projTeam)
	{
		if(workSheetBia != null)
			workSheetBia.setProjTeam(projTeam);
		
		if(workSheetUda != null)
			workSheetUda.setProjTeam(projTeam);
	}
	
	/**
	 * Ref numbers that WorkSheetBia marks as master data BIAs get a bundle label, keyed
	 * wm.label.worksheet.bia_<ref> for set 16 and wm.label.masterdata.bia_<ref> for set 17. Any
	 * other set gives "". Every other ref number is looked up as a UDA.
	 */
	public String getNameByRefNo(int biaSet, int refNo, User user, WorkSheetSetting workSheetSetting)
	{
		if(workSheetBia == null)
			return "";
		
		WorkSheetBia ws_bia = workSheetBia;
		
		if(WorkSheetBia.isMasterDataBiaRefNo(refNo))
		{
			if(rb == null)
				return "";
			
			switch(biaSet)
			{
				case 16:
					return rb.getString("wm.label.worksheet.bia_"+refNo);
					
				case 17:
					// In set 17, ref 40002 takes its text from the work sheet setting for the
					// user's language instead of the bundle.
					if(refNo == 40002)
					{
						return workSheetSetting.getBiaSummaryByLang(user);
					}
					
					return rb.getString("wm.label.masterdata.bia_"+refNo);
			}
			
			return "";
		}
		
		return getUdaName(refNo, user);
	}
	
	/**
	 * Searches only the master data UDA map, trying the Taiwan, China and US languages in turn; it
	 * returns "" for a missing UDA or any other language.
	 */
	public String getUdaName(int refNo, User user)
	{
		if(workSheetUda == null)
			return "";
		
		HttpLanguage language = user.getLanguage();
		
		HashMap<Integer, UdaDef> masterDataUdaMap = workSheetUda.getMasterDataUdaMap();
		
		UdaDef udaDef = masterDataUdaMap.get(refNo);
		
		if(udaDef == null)
			return "";
		
		if(language.isTaiwan())
			return udaDef.getUdaNameTW();
		
		if(language.isChina())
			return udaDef.getUdaNameCN();
		
		if(language.isUS())
			return udaDef.getUdaNameEN();
		
		return "";
	}
	
	/**
	 * Returns false only for ref numbers listed in MASTERDATA_NOT_EDIT_BIAS.
	 */
	public boolean canBeEditBia(int refNo)	
	{
		for(int no: AppConstants.MASTERDATA_NOT_EDIT_BIAS)
		{
			if(refNo == no)
				return false;
		}
		
		return true;
	}
	
	public void setWorkSheetBiaRB(CtuResourceBundle rb)
	{
		this.rb = rb;
	}
	
	/**
	 * True when the key index equals refNo, or when the index is -1 and refNo is 40002. For
	 * example, (-1, 40002) and (40005, 40005) give true, while (-1, 40005) gives false.
	 */
	public static boolean isMasterDataKeyIndexByRefNo(int masterDataKeyIndex, int refNo)
	{
		if(masterDataKeyIndex == -1 && refNo == 40002)
			return true;
		
		if(masterDataKeyIndex == refNo)
			return true;
		
		return false;
	}
	
}

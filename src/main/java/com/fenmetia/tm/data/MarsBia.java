/*
 * Builds lookup tables from a list of BIA definitions and a list of issue types, then answers
 * questions about them and formats BIA values for display. The constructor must run its three init
 * steps in order: the issue type table gives each issue type key a position, the flat definition
 * array uses those positions to place each definition, and the display lists are read back out of
 * that array. Each issue type gets three lists of definitions, all, detail and summary, sorted by
 * sequence number. Names come from a resource bundle, which is set after construction.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.tm.app.AppConstants;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * Contains array of the company's enabled BIA definitions, indexed by issue type and by the
 * position of the BIA ref no in ORDERED_MARS_ISSUE_BIAS (_marsBiaDefArray).  Also, contains functions
 * for getting specific bia definitions and formatting bia data.
 *
 */
public class MarsBia {
    private static final Logger _cat = LoggerFactory.getLogger(MarsBia.class);

    /**
     * Flat table with one slot for each pair of issue type position and position in
     * ORDERED_MARS_ISSUE_BIAS; a null slot means there is no definition for that pair.
     */
    private MarsBiaDef[] _marsBiaDefArray;
    /**
     * These three arrays are indexed by issue type position and hold lists that are already
     * sorted.
     */
    private List<MarsBiaDef>[] _marsAllBiaOrder;
    private List<MarsBiaDef>[] _marsDetailBiaOrder;
    private List<MarsBiaDef>[] _marsSummaryBiaOrder;

    /**
     * Maps an issue type key to its position in the constructor's list. A repeated key keeps its
     * last position, but the count still includes every entry in the list.
     */
    private Map<Integer, Integer> _issueTypeTable;
    private CtuResourceBundle rb;

    private int _issueTypeCount = 0;
    
    private CompanyOBS _companyOBS = null;

    private static final int ILLEGAL_INDEX = -1;

    
    /**
     * The issueTypes list is raw and is read as IssueType elements by initIssueTypeTable.
     */
    public MarsBia(CompanyOBS companyOBS, List<MarsBiaDef> marsBiaDefs, List issueTypes){
        _companyOBS = companyOBS;
        
        initIssueTypeTable(issueTypes);
        initBiaDefArray(marsBiaDefs, issueTypes);
        initBiaDisplayInfo(marsBiaDefs);
    }
    
    private void initIssueTypeTable(List<IssueType> issueTypes) {
        int idx = 0;
        _issueTypeTable = new HashMap<Integer, Integer>();
        for (IssueType issueType : issueTypes) {
            _issueTypeTable.put(issueType.getIssueTypeKey(), idx);
            idx++;
        }
        _issueTypeCount = idx;
    }

    private void initBiaDefArray(List<MarsBiaDef> marsBiaDefs, List issueTypes) {
        // For example, with 5 ordered BIAs and 3 issue types the array has 15 slots.
        _marsBiaDefArray = new MarsBiaDef[AppConstants.ORDERED_MARS_ISSUE_BIAS.length*issueTypes.size()];
        int biaDefArraySize = _marsBiaDefArray.length;

        MarsBiaDef marsBd;
        int biaRefNo, parentObjectKey;
        int issueTypeArrayIndex;
        for (Iterator<MarsBiaDef> it=marsBiaDefs.iterator(); it.hasNext();) {
            marsBd = it.next();
            biaRefNo = marsBd.getBiaRefNo();
            parentObjectKey = marsBd.getParentObjKey();
            // Definitions with ref no -1 are skipped. If two definitions land in the same slot,
            // the later one overwrites the earlier.
            if(biaRefNo != ILLEGAL_INDEX) {
                issueTypeArrayIndex = getBiaDefArrayIndex(parentObjectKey, biaRefNo);
                // The index is negative when the ref no is not in the ordered list, or when the
                // parent key is not a known issue type. In that case the definition is dropped.
                if ((biaDefArraySize > 0) && (issueTypeArrayIndex >= 0)) {
                    _marsBiaDefArray[issueTypeArrayIndex] = marsBd;
                }
            }
        }
    }

    private int getIssueTypeArrayIndex(int issueTypeKey) {
        Integer arrayIndex = (Integer) _issueTypeTable.get(issueTypeKey);
        // An unknown key maps to -1, so callers can tell it apart from the first issue type.
        return (arrayIndex != null ? arrayIndex.intValue() : -1);
    }

    private int getBiaDefArrayIndex(int issueTypeKey, int biaRefNo) {
        int biaIndex = ArrayUtils.indexOf(AppConstants.ORDERED_MARS_ISSUE_BIAS, biaRefNo);
        if (biaIndex < 0) {
            return -1;
        }
        // For example, an ordered list of 5 entries, ref no at position 2 and issue type position
        // 1 give slot 2 + 5*1 = 7. For an unknown issue type the position is -1, so the result is
        // 2 - 5 = -3, which is negative.
        return (biaIndex +
            (AppConstants.ORDERED_MARS_ISSUE_BIAS.length * getIssueTypeArrayIndex(issueTypeKey)));
    }

    private void initBiaDisplayInfo(List<MarsBiaDef> marsBiaDefs) {
        _marsAllBiaOrder = new LinkedList[_issueTypeCount];
        _marsDetailBiaOrder = new LinkedList[_issueTypeCount];
        _marsSummaryBiaOrder = new LinkedList[_issueTypeCount];

        Integer issueTypeKey;
        MarsBiaDef marsBiaDef;
        // The map's key order does not matter, because each list is stored at its issue type's own
        // position.
        for (Iterator<Integer> it=_issueTypeTable.keySet().iterator(); it.hasNext();) {
            issueTypeKey = it.next();

            List _allBiaOrderForThisIssueType = new LinkedList();
            List _detailBiaOrderForThisIssueType = new LinkedList();
            List _summaryBiaOrderForThisIssueType = new LinkedList();

            for (int j=0; j<AppConstants.ORDERED_MARS_ISSUE_BIAS.length; j++) {
                // getMarsBiaDef reads _marsBiaDefArray, so initBiaDefArray must already have run.
                marsBiaDef = this.getMarsBiaDef(issueTypeKey.intValue(), AppConstants.ORDERED_MARS_ISSUE_BIAS[j]);
                if(marsBiaDef!=null) {
                    _allBiaOrderForThisIssueType.add(marsBiaDef);
                    if(marsBiaDef.isInDetailView())
                        _detailBiaOrderForThisIssueType.add(marsBiaDef);
                    if(marsBiaDef.isInSummaryView())
                        _summaryBiaOrderForThisIssueType.add(marsBiaDef);
                }    
            }
            
            // Sorts by ascending sequence number. Collections.sort is stable, so definitions with
            // equal sequence numbers keep their ORDERED_MARS_ISSUE_BIAS order.
            Comparator biaComparator = new Comparator<MarsBiaDef> () {
                @Override
                public int compare(MarsBiaDef o1, MarsBiaDef o2) {
                    return o1.getBiaSeqNo()-o2.getBiaSeqNo();
                }
            };
            
            Collections.sort(_allBiaOrderForThisIssueType, biaComparator);
            Collections.sort(_detailBiaOrderForThisIssueType, biaComparator);
            Collections.sort(_summaryBiaOrderForThisIssueType, biaComparator);
            
            _marsAllBiaOrder[getIssueTypeArrayIndex(issueTypeKey.intValue())] = _allBiaOrderForThisIssueType;
            _marsDetailBiaOrder[getIssueTypeArrayIndex(issueTypeKey.intValue())] = _detailBiaOrderForThisIssueType;
            _marsSummaryBiaOrder[getIssueTypeArrayIndex(issueTypeKey.intValue())] = _summaryBiaOrderForThisIssueType;
        }
    }

    /**
     * Returns the stored list itself, so a caller's changes show up in later calls. An unknown key
     * returns an empty list.
     */
    public List<MarsBiaDef> getAllBiaOrder(int issueTypeKey) throws ArrayIndexOutOfBoundsException {
        int issueTypeArrayIndex = getIssueTypeArrayIndex(issueTypeKey);
        if (issueTypeArrayIndex < 0){
            return new LinkedList<MarsBiaDef>();
        } else {
            return _marsAllBiaOrder[getIssueTypeArrayIndex(issueTypeKey)];
        }
    }

    /**
     * Returns the stored list itself, the same way getAllBiaOrder does.
     */
    public List<MarsBiaDef> getDetailBiaOrder(int issueTypeKey) throws ArrayIndexOutOfBoundsException{
        int issueTypeArrayIndex = getIssueTypeArrayIndex(issueTypeKey);
        if (issueTypeArrayIndex < 0){
            return new LinkedList<MarsBiaDef>();
        } else {
            return _marsDetailBiaOrder[getIssueTypeArrayIndex(issueTypeKey)];
        }
    }

    public List<MarsBiaDef> getSummaryBiaOrder(int issueTypeKey){
        int issueTypeArrayIndex = getIssueTypeArrayIndex(issueTypeKey);
        // For a known key this is also the stored list, not a copy.
        return (issueTypeArrayIndex < 0 ? new LinkedList<MarsBiaDef>() : _marsSummaryBiaOrder[issueTypeArrayIndex]);
    }

    /**
     * The ref nos follow the detail view order for the issue type, and the list is empty for an
     * unknown key.
     */
    public List<Integer> getBiaRefNoOrder(int issueTypeKey, int biaSet){
        List<Integer> retList = new LinkedList<Integer>();
        for(MarsBiaDef bd : this.getDetailBiaOrder(issueTypeKey)){
            retList.add(bd.getBiaRefNo());
        }
        
        return retList;
    }

    /**
     * Gives the position of the ref no in DEFAULT_MARS_BIAS. A ref no that is not found also
     * returns 0, the same as the first entry.
     */
    public int getDataArrayIndex(int biaRefNo){
        int result = 0;

        for (int i=0; i<AppConstants.DEFAULT_MARS_BIAS.length; i++) {
            if (AppConstants.DEFAULT_MARS_BIAS[i] == biaRefNo) {
                result = i;
                break;
            }
        }

        return result;
    }

    /**
     * Returns null for an unknown issue type, for a ref no outside the ordered list, or for an
     * empty slot.
     */
    public MarsBiaDef getMarsBiaDef(int issueTypeKey, int biaRefNo) {
        MarsBiaDef _marsBiaDef = null;
        int issueTypeArrayIndex = getBiaDefArrayIndex(issueTypeKey, biaRefNo);
        if ((_marsBiaDefArray.length > 0) && (issueTypeArrayIndex >= 0)) {
            _marsBiaDef = _marsBiaDefArray[issueTypeArrayIndex];
        }
        return _marsBiaDef;
    }

    public boolean isEnabledBiaDef(int issueTypeKey, int biaRefNo) {
        return (getMarsBiaDef(issueTypeKey, biaRefNo) != null);
    }

    /**
     * Only BIA sets 0 and 1 go to isCanEnabledProjBIA; every other set returns false.
     */
    public boolean isCanEnabledBIA(MarsBiaDef marsBia) {
        int biaSet = marsBia.getBiaSet();
        switch (biaSet) {
            case 0:
            case 1: return isCanEnabledProjBIA(marsBia);
        }
        return false;
    }

    /**
     * This method is protected, so a subclass can narrow which set 0 or 1 BIAs can be enabled.
     */
    protected boolean isCanEnabledProjBIA(MarsBiaDef marsBia) {
        return true;
    }

    public String parsePureUrlTypeDataToViewStyle(String biaValue) {
        String viewBiaValue = "";
        int semicolonIndex = -1;
        if (biaValue != null) {
            semicolonIndex = biaValue.indexOf(";");
        }

        if ((semicolonIndex != -1) && (biaValue != null)) {
            String address = biaValue.substring(0, semicolonIndex);
            String summary = biaValue.substring(semicolonIndex+1);
            if (address.length() > 0 &&
                    address.indexOf("://") == -1) {
                address = "http://" + address;
            }

            if (summary.length() > 0) {
                if (address == null || address.length() == 0) {
                    viewBiaValue = summary;
                }
                else {
                    viewBiaValue = summary + "(" + address + ")";
                }
            }
            else {
                viewBiaValue = address;
            }
        }
        else {
            viewBiaValue = "";
        }
        return viewBiaValue;
    }

    public void setResourceBundle(CtuResourceBundle rb) {
        this.rb = rb;
    }

    /**
     * The bundle key is the prefix followed by the ref no, so ref no 7 reads
     * "wm.label.mars.bia_7". The result is "" until setResourceBundle has been called.
     */
    public String getBiaName(int biaRefNo) {
        String biaName = "";
        if(rb != null) {
            biaName = rb.getString("wm.label.mars.bia_"+biaRefNo);
        }

        return biaName;
    }
    
    public String getBiaName(int issueTypeKey, int biaRefNo) {
        MarsBiaDef marsBiaDef = getMarsBiaDef(issueTypeKey, biaRefNo);
        // A disabled BIA has no definition here, so it uses the bundle name. An empty
        // custom name falls back to the bundle name.
        if (marsBiaDef == null) {
            return getBiaName(biaRefNo);
        }
        return marsBiaDef.getBiaName().isEmpty()?getBiaName(biaRefNo):marsBiaDef.getBiaName();
    }
}

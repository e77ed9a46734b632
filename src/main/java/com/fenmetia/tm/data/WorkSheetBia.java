/*
 * Holds one worksheet's BIA definitions and answers lookup, visibility and enablement questions
 * about them. The constructor sorts the definitions into a worksheet set (16) and a master data
 * set (17), each with a summary-view subset. processBiaInputValues turns form input into stored
 * BIA strings: it sends each in-range definition to a per-type validator that reads the
 * FormSetting and reports into a ValidationException. generateBiaChangeLog and
 * updateTaskHasUpdateBia compare an object's current values with a new-values array indexed by ref
 * no minus startRefNo. The resource bundle is shared mutable state that starts null; until
 * setResourceBundle or generateBiaChangeLog sets it, getBiaName returns empty names.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.app.AppUtil;
import com.fenmetia.tm.server.BasicValidation;
import com.fenmetia.tm.server.TMServerUtil;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeSet;

import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WorkSheetBia {
    private static Logger _cat = LoggerFactory.getLogger(WorkSheetBia.class);

    private final Company company;
    /**
     * Compared against each user token in processBiaUserID, where the owner is accepted without a
     * team lookup.
     */
    private final String workSheetOwnerID;
    /**
     * Team used to resolve user keys and user ids; processBiaUserID needs both this and the owner
     * id to be non-null before it accepts any user input.
     */
    private ProjTeam _projTeam = null;
    /**
     * Definitions of set 16 in the order given to the constructor; getWorkSheetBiaOrder hands out
     * this list itself, so a caller's changes show up in every later lookup.
     */
    private List<BiaDef> workSheetBiaOrder;
    /**
     * Worksheet definitions that are in the summary view, in the same order as the full list.
     */
    private List<BiaDef> workSheetListBiaOrder;
    /**
     * Definitions of set 17 in input order; getMasterDataBiaOrder copies them into a new list on
     * each call.
     */
    private List<BiaDef> masterDataBiaOrder;
    private List<BiaDef> masterDataListBiaOrder;
    /**
     * Set to 10 by the constructor; the setter is private, so no outside caller can change it.
     */
    private int _maxUdaSets;
    /**
     * Bundle for labels and default names; it stays null until setResourceBundle or
     * generateBiaChangeLog assigns it.
     */
    private CtuResourceBundle rb;
    private boolean isTaskFlowEnabled = false;

    public WorkSheetBia(Company company, WorkSheetBase workSheetBase, ProjTeam projTeam, List<BiaDef> biaDefs) {

        this.company = company;
        this.workSheetOwnerID = workSheetBase.getWorkSheetOwnerId();

        _projTeam = projTeam;
        setMaxUdaSets(10);

        // The task flow flag is copied once here and read later by isTaskFlowEnabled.
        isTaskFlowEnabled = workSheetBase.isTaskFlowEnabledFlag();

        // Runs last so the lists are built after owner, team and flag are set; rb is still null at
        // this point, so initBiaDisplayInfo passes null to initDefaultBiaName.
        initBiaDisplayInfo(biaDefs);
    }

    /**
     * Set 17 is the only master data set, so every master data accessor returns nothing for any
     * other value.
     */
    public static boolean isBiaSetOfMasterDataLevel(int biaSet) {
        return biaSet == 17;
    }

    public static boolean isValidBiaLevel(int biaLevel) {
        return biaLevel == 0;
    }

    /**
     * Level 0 holds 40 BIAs; any other level counts as empty, which matches isValidBiaLevel
     * accepting only 0.
     */
    public static int getBiaLevelCount(int biaLevel) {
        if (biaLevel == 0) {
            return 40;
        } else {
            return 0;
        }
    }

    /**
     * Both branches return 0, so the first ref no is 0 for every level.
     */
    public static int getFirstBiaRefNo(int biaLevel) {
        if (biaLevel == 0) {
            return 0;
        } else {
            return 0;
        }
    }

    /**
     * Rebuilds all four lists from scratch and drops a definition of any set other than 16 or 17.
     * Each summary list is a subset of its full list in the same order. Example: sets 16, 17, 16
     * with summary flags true, false, false give two worksheet definitions, one worksheet summary
     * entry, one master data definition and an empty master data summary list.
     */
    private void initBiaDisplayInfo(List<BiaDef> biaDefs) {
        workSheetBiaOrder = new LinkedList<BiaDef>();
        workSheetListBiaOrder = new LinkedList<BiaDef>();
        masterDataBiaOrder = new LinkedList<BiaDef>();
        masterDataListBiaOrder = new LinkedList<BiaDef>();

        for (BiaDef biaDef : biaDefs) {
            if (biaDef.getBiaSet() == 16) {
                workSheetBiaOrder.add(biaDef);
                if (biaDef.isInSummaryView()) {
                    workSheetListBiaOrder.add(biaDef);
                }
            } else if (biaDef.getBiaSet() == 17) {
                // Default names are filled in with the current bundle; getMasterDataBiaOrder
                // repeats this, so a bundle set later is applied too.
                biaDef.initDefaultBiaName(rb);
                masterDataBiaOrder.add(biaDef);
                if (biaDef.isInSummaryView()) {
                    masterDataListBiaOrder.add(biaDef);
                }
            }
        }
    }

    public List<BiaDef> getWorkSheetBiaOrder() {
        return workSheetBiaOrder;
    }

    public List<BiaDef> getWorkSheetListBiaOrder() {
        return workSheetListBiaOrder;
    }

    public List<BiaDef> getMasterDataBiaOrder() {
        return getMasterDataBiaOrder(17);
    }

    /**
     * Returns a fresh list on every call, so callers may reorder or trim it, but the BiaDef
     * objects inside are shared. Any set other than 17 gives an empty list; only set 17 entries
     * ever enter the master list, so the filter keeps all of them.
     */
    public List<BiaDef> getMasterDataBiaOrder(int biaSet) {
        List<BiaDef> _returnList = new LinkedList<BiaDef>();
        if (!isBiaSetOfMasterDataLevel(biaSet)) return _returnList;
        List<BiaDef> srcBiaDefList = masterDataBiaOrder;
        if (srcBiaDefList == null || srcBiaDefList.isEmpty()) return _returnList;

        for (BiaDef biaDef: srcBiaDefList) {
            if (biaDef.getBiaSet() == biaSet) {
                // Names are re-initialised on each call with whatever rb holds now.
                biaDef.initDefaultBiaName(rb);
                _returnList.add(biaDef);
            }
        }

        return _returnList;
    }

    public List<BiaDef> getMasterDataListBiaOrder() {
        return getMasterDataListBiaOrder(17);
    }

    /**
     * Same filtering as getMasterDataBiaOrder but over the summary subset, and without
     * re-initialising names.
     */
    public List<BiaDef> getMasterDataListBiaOrder(int biaSet) {
        List<BiaDef> _returnList = new LinkedList<BiaDef>();
        if (!isBiaSetOfMasterDataLevel(biaSet)) {
            return _returnList;
        }

        List<BiaDef> srcBiaDefList = masterDataListBiaOrder;
        if (srcBiaDefList == null || srcBiaDefList.isEmpty()) return _returnList;

        for (BiaDef biaDef: srcBiaDefList) {
            if (biaDef.getBiaSet() == biaSet) {
                _returnList.add(biaDef);
            }
        }

        return _returnList;
    }

    /**
     * Set 16 returns the live worksheet list, set 17 a new copy, and anything else a new empty
     * list.
     */
    public List<BiaDef> getBiaOrder(int biaSet) {
        switch (biaSet) {
            case 16:
                return getWorkSheetBiaOrder();
            case 17:
                return getMasterDataBiaOrder();
            default:
                return new LinkedList<BiaDef>();
        }
    }

    /**
     * Maps the definitions from getBiaOrder to their ref numbers in the same order; an unknown set
     * gives an empty list.
     */
    public List<Integer> getBiaRefNoOrder(int biaSet) {
        List<Integer> retList = new LinkedList<Integer>();
        for (BiaDef bd : getBiaOrder(biaSet)) {
            retList.add(bd.getBiaRefNo());
        }
        return retList;
    }

    /**
     * Same dispatch as getBiaOrder, but for the summary-view lists.
     */
    public List<BiaDef> getListBiaOrder(int biaSet) {
        switch (biaSet) {
            case 16:
                return getWorkSheetListBiaOrder();
        case 17:
            return getMasterDataListBiaOrder();

        default:
            return new LinkedList<BiaDef>();
        }
    }

    /**
     * Linear search of DEFAULT_TASK_BIAS for the position of biaRefNo. A ref no missing from the
     * array also yields 0, the same result as the first entry.
     */
    public int getDataArrayIndex(int biaRefNo) {
        int result = 0;
        for (int i=0; i<AppConstants.DEFAULT_TASK_BIAS.length; i++) {
            if (AppConstants.DEFAULT_TASK_BIAS[i] == biaRefNo) {
                result = i;
                break;
            }
        }
        return result;
    }

    /**
     * Returns the first worksheet definition with this ref no, or null when none matches.
     */
    public BiaDef getWorkSheetBiaDef(int biaRefNo) {
        BiaDef result = null;
        for (BiaDef d : workSheetBiaOrder) {
            if (d.getBiaRefNo() == biaRefNo) {
                result = d;
                break;
            }
        }
        return result;
    }

    public BiaDef getMasterDataBiaDef(int biaRefNo) {
        return getMasterDataBiaDef(biaRefNo, 17);
    }

    /**
     * Only set 17 is searched; any other set returns null without looking at the list.
     */
    public BiaDef getMasterDataBiaDef(int biaRefNo, int biaSet) {
        if ( isBiaSetOfMasterDataLevel(biaSet) ) {
            List<BiaDef> src = masterDataBiaOrder;
            for (BiaDef bia : src) {
                if (bia.getBiaRefNo() == biaRefNo) {
                    return bia;
                }
            }
        }
        return null;
    }

    /**
     * Ref numbers 30000 to 30003 go to the worksheet list and every other number to the master
     * data list with set 17. Example: 30002 is looked up among the worksheet definitions, while
     * 40005 and 1012 are looked up among the master data definitions. A number found in neither
     * list gives null.
     */
    public BiaDef getBiaDef(int biaRefNo) {
        int udaSet = 17;
        if (isWorkSheetBiaRefNo(biaRefNo)) {
            udaSet = 16;
        }

        BiaDef result = null;
        switch (udaSet) {
            case 16:
                result = getWorkSheetBiaDef(biaRefNo);
                break;
            default:
                result = getMasterDataBiaDef(biaRefNo, udaSet);
                break;
        }

        return result;
    }

    /**
     * A definition counts as enabled when getBiaDef finds it in either list.
     */
    public boolean isEnabledBiaDef(int biaRefNo) {
        return getBiaDef(biaRefNo) != null;
    }

    /**
     * Set 17 defers to isCanEnabledTaskBIA, set 16 is always allowed, and every other set is
     * refused.
     */
    public boolean isCanEnabledBIA(BiaDef bia) {
        int biaSet = bia.getBiaSet();
        if (isBiaSetOfMasterDataLevel(biaSet)) {
            return isCanEnabledTaskBIA(biaSet, bia);
        }
        switch (biaSet) {
            case 16:
                return true;

            default:
                return false;
        }
    }

    /**
     * Ref no 1058 needs the company's KM module, and the five listed ref numbers also need
     * isTaskFlowEnabled for the given set; every other ref no is allowed. Example: through
     * isCanEnabledBIA the set is 17, which is neither -1 nor 103, so 1008 is refused on that path
     * whatever the worksheet flag is.
     */
    protected boolean isCanEnabledTaskBIA(int biaSet, BiaDef bia) {
        int refNo = bia.getBiaRefNo();
        if (refNo == 1058 && !company.hasKMModule()) {
            return false;
        }
        // these BIAs are only available when task flow is enabled
        if ((refNo == 1008 ||
                refNo == 1012 ||
                refNo == 1059 ||
                refNo == 1060 ||
                refNo == 1061) && !isTaskFlowEnabled(biaSet)) {
            return false;
        }
        return true;
    }

    /**
     * Set -1 counts as enabled, set 103 counts only when the worksheet flag was true at
     * construction, and every other set does not.
     */
    private boolean isTaskFlowEnabled(int biaSet) {
        if (biaSet == -1) {
            return true;
        } else if (isTaskFlowEnabled && biaSet == 103) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * An unknown ref no is hidden; otherwise the definition's detail flag decides.
     */
    public boolean showBiaDefInDetailView(int biaRefNo) {
        BiaDef biaDef = getBiaDef(biaRefNo);
        if (biaDef == null) {
            return false;
        }
        boolean result = biaDef.isInDetailView();

        return result;
    }

    /**
     * A definition shows in the summary view only when both its detail and summary flags are set,
     * so a summary-only definition stays hidden.
     */
    public boolean showBiaDefInSummaryView(int biaRefNo) {
        BiaDef biaDef = getBiaDef(biaRefNo);
        if (biaDef == null) {
            return false;
        }
        boolean result = biaDef.isInDetailView() && biaDef.isInSummaryView();
        return result;
    }

    /**
     * Moves udaSet to its place in the full overload and passes false for ignoreUdaIsRequired, so
     * required checks always run on this path.
     */
    public String[] processBiaInputValues(
            UdaEnabled object, int size, int startRefNo, int udaSet, List biaOrder, FormSetting fs,
            ValidationException ve, boolean byWorker)
            throws ServerException {

        String[] values = new String[size];
        values = processBiaInputValues(
                object, size, startRefNo, biaOrder, fs, ve, udaSet, byWorker, false);

        return values;
    }

    /**
     * Process inputs of bia values for any objects that implements UdaEnabled
     *
     * @param size
     *            The number of BiaDef to be processed
     * @param startRefNo
     *            The first reference no of the first BiaDef.
     * @param ignoreUdaIsRequired
     *            If this is set to true, then this process will ignore the
     *            "required" attribute of the UdaDef
     * @return String[] of processed bia values
     */
    public String[] processBiaInputValues(
            UdaEnabled object, int size, int startRefNo, List biaOrder, FormSetting fs,
            ValidationException ve, int udaSet, boolean byWorker, boolean ignoreUdaIsRequired)
            throws ServerException {
        // The flag is read from the submitted form itself, so the same call switches between
        // aggregate and normal processing depending on what was posted.
        boolean ignoreNonAggregatedUdas = fs.getValue("ignoreNonAggregatedUdas").equalsIgnoreCase("Y");
        // Slots cover startRefNo through maxRefNo inclusive, and each ref no maps to index
        // biaRefNo minus startRefNo. Example: startRefNo 1000 and size 40 give maxRefNo 1039, and
        // ref no 1012 lands in values[12].
        int maxRefNo = startRefNo + size - 1;
        String[] values = new String[size];
        // Every slot starts null, so an in-range ref no that has no definition in biaOrder leaves
        // a null in the result.
        for (int i = 0; i < size; i++) {
            values[i] = null;
        }

        for (Iterator it = biaOrder.iterator(); it.hasNext();) {
            BiaDef biaDef = (BiaDef) it.next();

            int biaRefNo = biaDef.getBiaRefNo();
            // These three are tested with getRefNo rather than getBiaRefNo; their slots stay null.
            if (biaDef.getRefNo() == 2033 || biaDef.getRefNo() == 1057 || biaDef.getRefNo() == 3022 ) {
                // these BIAs are not processed
                continue;
            }
            // In this aggregate mode a ref no outside startRefNo..maxRefNo is skipped below. This path
            // also validates into a local exception, so its messages never reach ve, and it does
            // not strip invalid characters.
            if (ignoreNonAggregatedUdas && biaRefNo >= startRefNo && biaRefNo <= maxRefNo) {
                // In the case of Aggregates, all BIAs should be processed.
                values[biaRefNo - startRefNo] = processBiaInput(object, biaDef, fs, byWorker, ignoreUdaIsRequired);
                continue;
            }

            // If the bia of this uda_ref_no is not on the list, then skip it.
            if (biaRefNo < startRefNo || biaRefNo > maxRefNo)
                continue;

            // On the normal path each value is validated into the caller's ve and then passed
            // through removeInvalidCharacters. A later definition with the same ref no overwrites
            // the earlier slot.
            values[biaRefNo - startRefNo] = TMServerUtil
                    .removeInvalidCharacters(processBiaInput(object, biaDef, fs, ve, udaSet, byWorker, ignoreUdaIsRequired));
        }

        return values;
    }

    /**
     * Writes one log call per in-range definition, except for the three skipped ref numbers and
     * 1044. It also replaces the rb field with the given bundle, which changes the names and
     * labels that later calls to getBiaName and getMasterDataBiaOrder use.
     */
    public void generateBiaChangeLog(StringBuilder log, UdaEnabled object, int size, int startRefNo, List<BiaDef> biaOrder,
                                     String[] newValues, CtuResourceBundle rb, ProjTeam projTeam)
            throws ServerException {
        setResourceBundle(rb);
        int maxRefNo = startRefNo + size - 1;
        for (BiaDef biaDef : biaOrder) {
            int biaRefNo = biaDef.getBiaRefNo();
            if (biaDef.getRefNo() == 2033 || biaDef.getRefNo() == 1057 || biaDef.getRefNo() == 3022 ) {
                // these BIAs are not logged
                continue;
            }
            if ((biaRefNo >= startRefNo && biaRefNo <= maxRefNo) &&
                    biaRefNo != 1044) {
                // getBiaName now reads the bundle just set, so names come from the given rb.
                String name = getBiaName(biaRefNo);
                // The old value comes from the object and the new value from newValues at the same
                // offset; the definition formats both before any translation.
                String oldValue = biaDef.formatBia(object.getBiaValue(biaRefNo));

                // For 1035 only the old value is replaced by a label: 0 and 1 get their own
                // labels, and anything else, including empty, gets label 2. The new value stays in
                // its formatted form.
                if (biaRefNo == 1035) {
                    if (oldValue.trim().equals(String.valueOf(0))) {
                        oldValue = rb.getString("wm.label.spi_compute_method.0");
                    } else if (oldValue.trim().equals(String.valueOf(1))) {
                        oldValue = rb.getString("wm.label.spi_compute_method.1");
                    } else {
                        oldValue = rb.getString("wm.label.spi_compute_method.2");
                    }
                }

                String newValue = biaDef.formatBia(newValues[biaRefNo - startRefNo]);
                //*********************for milestone***********************************
                if (biaRefNo == 1011) {
                    if (oldValue.trim().equalsIgnoreCase("Y") || (oldValue.trim()).equals(rb.getString("boolean.Y"))) {
                        oldValue = "Y";
                    } else {
                        oldValue = "N";
                    }

                    if ((newValue.trim()).equalsIgnoreCase("Y") || (newValue.trim()).equals(rb.getString("boolean.Y"))) {
                        newValue = "Y";
                    } else {
                        newValue = "N";
                    }
                }
                //********************END for milestone********************************

                if (biaRefNo == 1042) {
                    if (oldValue.trim().equals(String.valueOf(1))) {
                        oldValue = rb.getString("wm.label.gantt.constraint_type.1");
                    } else if (oldValue.trim().equals(String.valueOf(2))) {
                        oldValue = rb.getString("wm.label.gantt.constraint_type.2");
                    } else if (oldValue.trim().equals(String.valueOf(3))) {
                        oldValue = rb.getString("wm.label.gantt.constraint_type.3");
                    } else if (oldValue.trim().equals(String.valueOf(4))) {
                        oldValue = rb.getString("wm.label.gantt.constraint_type.4");
                    } else {
                        oldValue = rb.getString("wm.label.gantt.constraint_type.0");
                    }
                }

                // For type 4 the raw stored strings are split on commas into sorted sets, so order
                // and repeats do not count. Example: ",12,34," and ",34,12,12," give equal sets,
                // and no entry is written.
                if(biaDef.getBiaType() == 4){
                    String oldValueOfUserID = object.getBiaValue(biaRefNo);
                    String newValueOfUserID = newValues[biaRefNo - startRefNo];
                    TreeSet<String> oldIDs = new TreeSet<String>(CtuUtil.makeTokens(oldValueOfUserID, ","));
                    TreeSet<String> newIDs = new TreeSet<String>(CtuUtil.makeTokens(newValueOfUserID, ","));
                    if(oldIDs.equals(newIDs))
                        continue;
                }
                // Every other case reaches this call, whether or not the two values differ.
                LogUtil.makeChangeLog(log, name, oldValue, newValue, rb, true);
            }

        }
    }

    /**
     * Returns true at the first in-range definition whose old and new values differ after trimming
     * and a case-insensitive compare, and false when none do. Null is treated as empty, so null
     * against "" is no change.
     */
    public boolean updateTaskHasUpdateBia(boolean forAggregat, UdaEnabled object, int size, int startRefNo, List biaOrder,
                                          String[] newValues, CtuResourceBundle rb, Project project)
            throws ServerException {

        int maxRefNo = startRefNo + size - 1;
        for (Iterator it = biaOrder.iterator(); it.hasNext();) {
            BiaDef biaDef = (BiaDef) it.next();
            if (forAggregat) {
                boolean isAggregated = true;
                if (!isAggregated) {
                    continue;
                }
            }

            int biaRefNo = biaDef.getBiaRefNo();
            if (biaRefNo >= startRefNo && biaRefNo <= maxRefNo) {
                String oldValue = biaDef.formatBia(object.getUdaValue(biaRefNo));
                String newValue = biaDef.formatBia(newValues[biaRefNo - startRefNo]);
                if (biaDef.getBiaType() == 9) {
                    oldValue = parsePureUrlTypeDataToViewStyle(object.getBiaValue(biaRefNo));
                    newValue = parsePureUrlTypeDataToViewStyle(newValues[biaRefNo - startRefNo]);
                }

                if (oldValue == null) {
                    oldValue = "";
                }

                if (newValue == null) {
                    newValue = "";
                }

                oldValue = oldValue.trim();
                newValue = newValue.trim();

                if(!oldValue.equalsIgnoreCase(newValue)){
                    return true;
                }

            }
        }
        return false;
    }

    /**
     * Used on the normal path of processBiaInputValues. It builds the form key from the set's name
     * table and returns the old value when the form has no field for it. Otherwise it dispatches
     * on the definition type and reports into the caller's ve.
     */
    private String processBiaInput(UdaEnabled object, BiaDef biaDef, FormSetting fs,
                                   ValidationException ve, int udaSet, boolean byWorker, boolean ignoreUdaIsRequired)
            throws ServerException {

        // get id of the bia
        int biaRefNo = biaDef.getBiaRefNo();

        // check if it's a new task/workunit
        boolean isNew = object == null;

        // get old value
        String oldValue = isNew ? null : object.getBiaValue(biaRefNo);

        // formulate the key to get the new value
        String key = "";
            // Each table is indexed by the ref no minus its base: 20000 for set -1, 2000 for set
            // 1, 3000 for set 5 and 1000 for any other set. Example: task ref no 1012 reads entry
            // 12. A ref no below its base or past the table end throws
            // ArrayIndexOutOfBoundsException.
            if (udaSet == -1) {
                key = AppConstants.getDefaultProjectBiaFormSettingName[biaRefNo - 20000];
            } else if (udaSet == 1) {
                key = AppConstants.getDefaultTopicBiaFormSettingName[biaRefNo - 2000];
            } else if (udaSet == 5) {
                key = AppConstants.getDefaultDocBiaFormSettingName[biaRefNo - 3000];
            } else {
                key = AppConstants.getDefaultTaskBiaFormSettingName[biaRefNo - 1000];
            }

        // get the new value from fs, it's empty if the uda is not modifiable
        String newValue = fs.getValue(key);

        // if the uda is not modifiable,
        // which means the item is not present in fs
        // or it's a url type bia
        if (!fs.containsKey(key)
                && !fs.containsKey(key + "_0")
                && !fs.containsKey(key + "_1")) {
            // A field the form does not carry keeps its stored value, and a URL field is found
            // only through its _0 or _1 sub-keys. For a new object this returns null.
            return oldValue;
        }

        // A worker cannot change values directly. For types 4 and 5 an existing object's stored
        // value is re-validated and kept, a new object takes the submitted value, and passing true
        // skips required checks. Other types keep the old value, or give "" for a new object or a
        // null old value.
        if (byWorker) {
            switch (biaDef.getBiaType()) {
                case 4:
                    return isNew ? processBiaUserID(key, biaDef, newValue, true, isNew, fs, ve) :
                            processBiaUserID(key, biaDef, oldValue == null ? "" : oldValue, true, isNew, fs, ve);
                case 5:
                    return isNew ? processBiaSelections(key, biaDef, newValue, true, fs, ve) :
                            processBiaSelections(key, biaDef, oldValue, true, fs, ve);
                default:
                    return isNew ? ""
                            : (oldValue == null ? "" : oldValue);
            }
        } else {
            // Types 1 and 11 share integer handling; any type not listed here yields null.
            switch (biaDef.getBiaType()) {
                case 1:
                case 11:
                    return processBiaInt(key, biaDef, newValue, ignoreUdaIsRequired, fs, ve);
                case 2:
                    return processBiaString(key, biaDef, newValue, ignoreUdaIsRequired, fs, ve);
                case 3:
                    return processBiaDate(key, biaDef, newValue, ignoreUdaIsRequired, fs, ve);
                case 4:
                    return processBiaUserID(key, biaDef, newValue, ignoreUdaIsRequired, isNew, fs, ve);
                case 5:
                    return processBiaSelections(key, biaDef, newValue, ignoreUdaIsRequired, fs, ve);
                case 6:
                    return processBiaMultiLineText(key, biaDef, newValue, ignoreUdaIsRequired, fs, ve);
                case 8:
                    return processBiaFloat(key, biaDef, newValue, ignoreUdaIsRequired, fs, ve);
                case 9:
                    return processBiaUrl(key, biaDef, newValue, ignoreUdaIsRequired, fs, ve);
                default:
                    return null;
            }
        }
    }

    /**
     * Aggregate variant used by processBiaInputValues. Its key is the ref no plus an optional
     * sequence suffix. All validation goes into a local ValidationException, so errors show only
     * through the returned values and any labels the validators mark.
     */
    private String processBiaInput(UdaEnabled object, BiaDef biaDef, FormSetting fs, boolean byWorker, boolean ignoreUdaIsRequired)
            throws ServerException {

        // get id of the bia
        int biaRefNo = biaDef.getBiaRefNo();

        // check if it's a new task/workunit
        boolean isNew = object == null;

        // get old value
        String oldValue = isNew ? null : object.getBiaValue(biaRefNo);

        // sequence suffix used when several tasks are added at once
        String seqStr = (String) fs.get("add_multi_task_seq");
        String keyword = "";

        // A sequence keeps the fields of several tasks apart. Example: ref no 1012 with sequence 3
        // gives key bia1012_3, and a URL field is then read from bia1012_3_0 and bia1012_3_1.
        if (seqStr != null) {
            keyword = "_" + seqStr;
        }

        // formulate the key to get the new value
        String key = "bia" + biaRefNo + keyword;

        ValidationException emptyVE = new ValidationException();
        // if the uda is not modifiable,
        // which means the item is not present in fs
        // or it's a url type bia
        if (!fs.containsKey(key)
                && !fs.containsKey(key + "_0")
                && !fs.containsKey(key + "_1")) {
            // A field missing from the form keeps its stored value, which is null for a new
            // object.
            return oldValue;
        }

        // Read only after the presence check, unlike the other overload.
        String newValue = fs.getValue(key);

        switch (biaDef.getBiaType()) {
            case 1:
            case 11:
                return processBiaInt(key, biaDef, newValue, ignoreUdaIsRequired, fs, emptyVE);
            case 2:
                return processBiaString(key, biaDef, newValue, ignoreUdaIsRequired, fs, emptyVE);
            case 3:
                return processBiaDate(key, biaDef, newValue, ignoreUdaIsRequired, fs, emptyVE);
            case 4:
                return processBiaUserID(key, biaDef, newValue, ignoreUdaIsRequired, isNew, fs, emptyVE);
            case 5:
                return processBiaSelections(key, biaDef, newValue, ignoreUdaIsRequired, fs, emptyVE);
            case 6:
                return processBiaMultiLineText(key, biaDef, newValue, ignoreUdaIsRequired, fs, emptyVE);
            case 8:
                return processBiaFloat(key, biaDef, newValue, ignoreUdaIsRequired, fs, emptyVE);
            case 9:
                return processBiaUrl(key, biaDef, newValue, ignoreUdaIsRequired, fs, emptyVE);
            default:
                return null;
        }
    }

    /**
     * Commas are stripped before checking, so 1,234 is checked and stored as 1234. An empty value
     * gives "" and adds a required message unless ignoreUdaIsRequired is set. A non-empty value
     * must pass validateIntRange within the 32-bit int range, or "" is returned.
     */
    private String processBiaInt(
            String key, BiaDef biaDef, String newValue, boolean ignoreUdaIsRequired, FormSetting fs, ValidationException ve) {
        String str = AppUtil.filterComma(newValue.trim());
        String max = "2147483647";
        String min = "-2147483648";
        if (str == null || str.length() == 0) { // if value is null or empty string
            if (!ignoreUdaIsRequired && biaDef.isRequired()) { // but it is required
                fs.markLabel(key); // set label in red
                ve.addMessage(
                        key,
                        getBiaName(biaDef.getBiaRefNo()),
                        false,
                        "msg.validation.value_required"); // show error message
                return "";
            } else { // otherwise
                return "";
            }
        } else { // if value is not null nor empty string
            // The flag just before ve is true only for type 11.
            if (BasicValidation.validateIntRange(
                    fs, key, getBiaName(biaDef.getBiaRefNo()),false, max, min, biaDef.getBiaType() == 11, ve)) {
                return str;
            } else {
                return "";
            }
        }
    }

    /**
     * A required string is judged by validateEmpty, which decides between the trimmed text and "";
     * otherwise the trimmed text is returned, empty included.
     */
    private String processBiaString(
            String key, BiaDef biaDef, String newValue, boolean ignoreUdaIsRequired, FormSetting fs, ValidationException ve) {
        String str = newValue.trim();

        if (!ignoreUdaIsRequired && biaDef.isRequired()) {
            if (BasicValidation.validateEmpty(fs, key, getBiaName(biaDef.getBiaRefNo()),false, ve)) {
                return str;
            } else {
                return "";
            }
        }
        if (str.length() == 0) {
            return "";
        }
        return str;

    }

    /**
     * Same rules as processBiaString; only the ends are trimmed, so line breaks inside the text
     * are kept.
     */
    private String processBiaMultiLineText(
            String key, BiaDef biaDef, String newValue, boolean ignoreUdaIsRequired, FormSetting fs, ValidationException ve) {

        String str = newValue.trim();

        if (!ignoreUdaIsRequired && biaDef.isRequired()) {
            if (BasicValidation.validateEmpty(fs, key, getBiaName(biaDef.getBiaRefNo()),false, ve)) {
                return str;
            } else {
                return "";
            }
        }

        if (str == null || str.length() == 0) {
            return "";
        }
        return str;

    }

    /**
     * Empty input gives "", with a required-date message when required. Otherwise
     * validateDateRange checks the field with both bounds empty, and on success CtuDate converts
     * the text to YYYYMMDD. Any exception from that conversion marks the label and adds a
     * bad-format message.
     */
    private String processBiaDate(
            String key, BiaDef biaDef, String newValue, boolean ignoreUdaIsRequired, FormSetting fs, ValidationException ve) {
        // get rid of the trailing and leading whitespace
        String str = newValue.trim();

        if (str.length() == 0) { // if value is empty string
            if (!ignoreUdaIsRequired && biaDef.isRequired()) { // but it is required
                fs.markLabel(key); // set label in red
                ve.addMessage(
                        key,
                        getBiaName(biaDef.getBiaRefNo()),
                        false,
                        "msg.validation.value_required_date");
                return "";
            }

            // otherwise
            return "";
        }

        if (_cat.isDebugEnabled()) {
        }

        // check date range
        String udaAttr1 = "";
        String udaAttr2 = "";
        boolean ok = BasicValidation.validateDateRange(
                fs, key, getBiaName(biaDef.getBiaRefNo()),false, udaAttr1, udaAttr2, ve);

        if (ok) {
            try {
                return new CtuDate(str).toYYYYMMDD();
            } catch (Exception e) {
                fs.markLabel(key); // set label in red
                ve.addMessage(
                        key,
                        getBiaName(biaDef.getBiaRefNo()),
                        false,
                        "msg.validation.bad_date_format");
                return "";
            }
        } else {
            return "";
        }
    }

    /**
     * Returns "" for empty input and null when a token is not an acceptable user. Otherwise it
     * returns the tokens with a leading comma and a comma after each. Non-empty input needs both
     * the owner id and the team; without them only a general warning with no field key is added.
     */
    private String processBiaUserID(
            String key, BiaDef biaDef, String newValue, boolean ignoreUdaIsRequired, boolean isNew, FormSetting fs, ValidationException ve) {


        // A lone 0 counts as no value; the equals test runs before trimming, so " 0" is kept as
        // the value 0.
        String str = newValue.equals("0") ? "" : newValue.trim();
        if (str.isEmpty()) { // if the string is empty
            if (!ignoreUdaIsRequired && biaDef.isRequired()) { // but the uda is required
                fs.markLabel(key); // set label in red
                ve.addMessage(key, getBiaName(biaDef.getBiaRefNo()), false, "msg.validation.value_required"); // show error message
                return "";
            }

            // otherwise
            return "";
        }
        else if (workSheetOwnerID != null && _projTeam != null) {

        } else {

            ve.addMessage("msg.warning_project_should_not_be_null");
            return "";
        }

        // The untrimmed original value is split here, not str.
        List<String> userIDs = CtuUtil.makeTokens(newValue, ", "); // split the string to tokens
        if (userIDs == null) {
            return ""; // no user is specified
        }
        StringBuilder buf = new StringBuilder();
        buf.append(","); // A leading comma is required by the syntaxt of uda
        // value.
        for (String id : userIDs) {

            // The owner id is accepted without any team lookup.
            if (id.equals(workSheetOwnerID)) {
                buf.append(id).append(',');
                continue;
            }

            User u = null;
            // A token is tried first as a numeric user key; a parse failure or a missing key falls
            // through to a lookup by user id.
            try {
                u = _projTeam.getUserByUserKey(Integer.parseInt(id));
            } catch (Exception e) {}
            if (u == null) { // if the token is not an userKey, get user by id
                u = _projTeam.getUserByUserID(id);
            }
            if (u == null) {
                // invalid id
                fs.markLabel(key); // set heading in
                // red
                ve.addMessage(key, getBiaName(biaDef.getBiaRefNo()), false, "msg.validation.uda_bad_user_id"); // show error message
                return null;
            }
            // Definition 1007 rejects archived users and all others reject suspended users. A
            // rejection ends the whole value with null and discards the tokens already collected.
            if (biaDef.getRefNo() == 1007 ?
                    u.isArchived() : u.isSuspended()) { // check user status
                fs.markLabel(key); // set heading in red
                ve.addMessage(key, getBiaName(biaDef.getBiaRefNo()), false, "msg.validation.uda_bad_user_id"); // show error message
                return null;
            }


            // The token is kept as typed, so a numeric key is stored as that number, not as the
            // user id it resolved to.
            buf.append(id).append(','); // append user_id to the new value string
        }
        return buf.toString();
    }

    /**
     * Empty input gives "", with a required message when required. Otherwise tokens are trimmed,
     * empty and repeated tokens are dropped, and the rest are joined with a leading comma and a
     * comma after each. Example: "red, blue,red" gives ",red,blue,".
     */
    private String processBiaSelections(
            String key, BiaDef biaDef, String newValue, boolean ignoreUdaIsRequired, FormSetting fs, ValidationException ve) {
        String str = newValue.trim();
        if (str.length() == 0) {
            if (!ignoreUdaIsRequired && biaDef.isRequired()) { // but the uda is required
                fs.markLabel(key); // set label in red
                ve.addMessage(key, getBiaName(biaDef.getBiaRefNo()), false, "msg.validation.value_required"); // show error message
            }
            return "";
        }

        boolean allowMultipleSelection = true;

        Object[] tokens = CtuUtil.makeTokens(newValue, ",").toArray(); // split the string to tokens
        if (tokens == null) {
            if (!ignoreUdaIsRequired && biaDef.isRequired()) { // but the uda is required
                fs.markLabel(key); // set label in red
                ve.addMessage(key, getBiaName(biaDef.getBiaRefNo()), false, "msg.validation.value_required"); // show error message
            }
            return "";
        }
        StringBuilder buf = new StringBuilder();
        buf.append(","); // A leading comma is required by the syntaxt of uda
        // value.
        int count = 0;
        for (int i = 0; i < tokens.length; i++) {
            String token = (String) tokens[i];

            token = token.trim();
            if (token.length() == 0) {
                continue;
            }

            boolean dup = false;

            // check if overlapping selection exists
            for (int k = 0; k < i; k++) {
                // Each token is compared with all earlier raw tokens after trimming them; the
                // comparison is case-sensitive, so Red and red are both kept.
                if (token.equals(((String) tokens[k]).trim())) {
                    dup = true;
                    break;
                }
            }
            // A repeated token is skipped, and the tokens after it are still read.
            if (dup) // if yes, skip it
                continue;

            // count the number of selection on each list type Uda.
            count++;

            buf.append(token).append(',');
        }

        if (!allowMultipleSelection && count > 1) {
            fs.markLabel(key); // set label in
            // red
            ve.addMessage(key, getBiaName(biaDef.getBiaRefNo()), false, "msg.validation.uda_too_many_selection"); // show error message
            return null;
        }

        return buf.toString();
    }

    /**
     * Strips commas like processBiaInt, but the value must pass validateDouble; the stripped text
     * is returned as is.
     */
    private String processBiaFloat(
            String key, BiaDef biaDef, String newValue, boolean ignoreUdaIsRequired, FormSetting fs, ValidationException ve) {
        String str = AppUtil.filterComma(newValue.trim());
        if (str == null || str.length() == 0) { // if value is null or empty string
            if (!ignoreUdaIsRequired && biaDef.isRequired()) { // but it is required
                fs.markLabel(key); // set label in red
                ve.addMessage(
                        key,
                        getBiaName(biaDef.getBiaRefNo()),
                        false,
                        "msg.validation.value_required"); // show error message
                return "";
            } else { // otherwise
                return "";
            }
        } else { // if value is not null nor empty string
            if (BasicValidation.validateDouble(
                    fs, key, getBiaName(biaDef.getBiaRefNo()),false, false, ve)) {
                return str;
            } else {
                return "";
            }
        }
    }

    /**
     * Stored as address;summary from the _0 and _1 fields, and a required URL needs only a
     * non-empty address. Example: address example.com and summary Ex give example.com;Ex; an empty
     * address with summary Ex gives ;Ex when the field is not required.
     */
    private String processBiaUrl(
            String key, BiaDef biaDef, String newValue, boolean ignoreUdaIsRequired, FormSetting fs, ValidationException ve) {
        // the url value consists of two form fields,
        // so the parts are read from fs directly

        // get key of the address part of the uda
        String addressKey = key + "_0";

        // get key of the summary part of the uda
        String summaryKey = key + "_1";

        // get the address part
        String addressStr = fs.getValue(addressKey).trim();

        // get the sumamry part
        String summaryStr = fs.getValue(summaryKey).trim();

        if (!ignoreUdaIsRequired && biaDef.isRequired()) {
            if (BasicValidation.validateEmpty(
                    fs, addressKey, getBiaName(biaDef.getBiaRefNo()),false, ve)) {
                return addressStr + ";" + summaryStr;
            } else {
                // The base key's label is marked, in addition to anything validateEmpty does for
                // the address key.
                fs.markLabel(key);
                return "";
            }
        } else if (addressStr.length() == 0 && summaryStr.length() == 0) {
            return "";
        } else {
            return addressStr + ";" + summaryStr;
        }
    }

    public int getMaxUdaSets() {
        return _maxUdaSets;
    }

    private void setMaxUdaSets(int _maxUdaSets) {
        this._maxUdaSets = _maxUdaSets;
    }

    /*
    * Converts stored url type bia data ("address;summary") to its view form.
    * ex. http://www.example.com;example
    *        parse it to example(http://www.example.com)
    * If the address part is empty, only the summary part is returned.
    */
    public String parsePureUrlTypeDataToViewStyle(String biaValue) {
        String viewBiaValue = "";
        int semicolonIndex = -1;
        //get the index of ;
        if (biaValue != null) {
            semicolonIndex = biaValue.indexOf(";");
        }
        if (semicolonIndex != -1 && biaValue != null) {
            //seperate the pure url type bia ex. http://www.example.com;example to
            //address : http://www.example.com
            //summary : example
            String address = biaValue.substring(0, semicolonIndex);
            String summary = biaValue.substring(semicolonIndex + 1);

            // the scheme might be missing
            if (address.length() > 0 && address.indexOf("://") == -1) {
                address = "http://" + address;
            }

            if (summary.length() > 0) {
                if (address == null || address.length() == 0) {
                    viewBiaValue = summary;
                } else {
                    viewBiaValue = summary + "(" + address + ")";
                }
            } else {
                viewBiaValue = address;
            }
        } else {
            viewBiaValue = "";
        }

        return viewBiaValue;
    }

    /**
     * Master data ref numbers run from 40000 to 40008; the upper bound is exclusive.
     */
    public static boolean isMasterDataBiaRefNo(int biaRefNo) {
        return 40000 <= biaRefNo &&
                biaRefNo < 40009;
    }

    /**
     * Issue ref numbers are whatever ORDERED_MARS_ISSUE_BIAS lists, not a range.
     */
    public static boolean isMarsIssueBiaRefNo(int biaRefNo) {
        return ArrayUtils.contains(AppConstants.ORDERED_MARS_ISSUE_BIAS, biaRefNo);
    }

    /**
     * Meeting instance ref numbers run from 6067 to 6072, both ends included.
     */
    public static boolean isMarsMeetingInstanceBiaRefNo(int biaRefNo) {
        return 6067 <= biaRefNo &&
                biaRefNo <= 6072;
    }
    public static boolean isMarsBiaRefNo(int biaRefNo) {
        return isMarsIssueBiaRefNo(biaRefNo) ||
                isMarsMeetingInstanceBiaRefNo(biaRefNo);
    }

    /**
     * Worksheet ref numbers run from 30000 to 30003; this range alone sends getBiaDef to the
     * worksheet list.
     */
    public static boolean isWorkSheetBiaRefNo(int biaRefNo) {
        return 30000 <= biaRefNo &&
                biaRefNo < 30004;
    }

    public static boolean isBiaRefNo(int biaRefNo) {
        return isMasterDataBiaRefNo(biaRefNo) ||
                isMarsBiaRefNo(biaRefNo) ||
                isWorkSheetBiaRefNo(biaRefNo);
    }

    /**
     * Gives 22 for master data and 21 for worksheet ref numbers; every other number, Mars ones
     * included, gives -1.
     */
    public static int getObjType(int biaRefNo) {
        if (isMasterDataBiaRefNo(biaRefNo)) {
            return 22;
        } else if (isWorkSheetBiaRefNo(biaRefNo)) {
            return 21;
        }
        return -1;
    }

    public void setResourceBundle(CtuResourceBundle rb) {
        this.rb = rb;
    }

    /**
     * Builds the label key from the object type and the ref no. Example: 30001 reads
     * wm.label.worksheet.bia_30001, 40002 reads wm.label.masterdata.bia_40002, and an unclassified
     * number such as 1012 reads wm.label..bia_1012 with an empty type. Without a bundle every name
     * is "".
     */
    public String getBiaName(int biaRefNo) {
        if (rb != null) {
            String objTypeName = "";
            switch (getObjType(biaRefNo)) {
                case 21:
                    objTypeName = "worksheet";
                    break;
                case 22:
                    objTypeName = "masterdata";
                    break;
                default:
                    break;
            }
            return rb.getString("wm.label." + objTypeName + ".bia_"+biaRefNo);
        } else {
            return "";
        }
    }

    /**
     * Replaces the team used by later user id validation; a null team makes any non-empty user
     * input fail with the general warning.
     */
    public void setProjTeam(ProjTeam projTeam) {
        this._projTeam = projTeam;
    }

}

/*
 * Holds the custom field definitions of a project, a template or a plain list in a fixed grid of
 * set by reference number, and turns submitted form values for those fields into stored strings. A
 * constructor builds the grid and the set-number map. Callers then take an ordered field list from
 * getSdaOrder or getListSdaOrder and pass it to processSdaInputValues. That method sends each
 * field, by type, to a validator that reads the FormSetting, adds errors to the shared
 * ValidationException and returns the value to store. generateSDAChangeLog compares those results
 * with the object's current values, and user-ID fields also need the owner ID and team.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.app.AppUtil;
import com.fenmetia.tm.server.BasicValidation;
import com.fenmetia.tm.server.TMServerUtil;
import com.google.common.collect.ArrayTable;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProjSda {

  private static final Logger _cat = LoggerFactory.getLogger(ProjSda.class);  

  private ArrayTable<Integer, Integer, SdaDef> sdaDefTable; // RowKey = UdaSet, ColumnKey = RefNo
  /**
   * Keyed by the value callers pass to getSdaSet as udaSet, mapping to the number that method
   * returns; filled only by the two initSdaUdaMatch overloads.
   */
  private Map<Integer, Integer> sdaSetToUdaSet = new HashMap<Integer, Integer>();
  /**
   * Set only by the ProjectBase constructor; with the other constructors it stays null, so any
   * non-empty user-ID input gets the project warning in processSdaUserID.
   */
  private String projOwnerID = null;
  /**
   * Used to look up non-owner user IDs; it can be replaced later through setProjTeam.
   */
  private ProjTeam projTeam = null;

  /**
   * The table must be built before the map, and only this constructor supplies the owner and team
   * that user-ID fields need.
   */
  public ProjSda(ProjectBase projBase, ProjTeam projTeam, List<SdaDef> sdaDefs) {
    this.projOwnerID = projBase.getProjOwnerID();
    this.projTeam = projTeam;
    createTable(sdaDefs);
    this.initSdaUdaMatch(projBase.getEnabledSdaSets());
  }

  /**
   * Leaves owner and team null, so this instance suits fields that are not user IDs.
   */
  public ProjSda(ProjTemplate projTemplate, List<SdaDef> sdaDefs) {
    createTable(sdaDefs);
    this.initSdaUdaMatch(projTemplate.getEnabledSdaSets());
  }

  /**
   * Derives the set map from the definitions themselves instead of from an enabled-sets setting.
   */
  public ProjSda(List<SdaDef> sdaDefs) {
    createTable(sdaDefs);
    this.initSdaUdaMatch(sdaDefs);
  }

  /**
   * Maps each definition's udaSet to its sdaSet, and the first definition seen for a udaSet wins.
   * For example, defs (udaSet 8, sdaSet 2) then (8, 5) leave 8 mapped to 2.
   */
  public void initSdaUdaMatch(List<SdaDef> sdaDefs) {
	    for (SdaDef sdaDef:sdaDefs) {
	      if (!sdaSetToUdaSet.containsKey(sdaDef.getUdaSet())) {
	        sdaSetToUdaSet.put(sdaDef.getUdaSet(), sdaDef.getSdaSet());
	      }
	    }
  }

  /**
   * A udaSet of -1 is looked up as 8. A missing key makes get return null, the intValue call
   * throws, the warning is logged and -1 comes back.
   */
  public int getSdaSet(int udaSet) {
    if (udaSet == -1) {
      udaSet = 8;
    }
    try {
      return (sdaSetToUdaSet.get(udaSet)).intValue();
    }
    catch (Exception e) {
      _cat.warn("Failed to getSdaSet: uda_set=" + udaSet);
    }
    return -1;
  }

  /**
   * Guava's ArrayTable returns null both for an empty slot and for keys outside the row or column
   * sets, so null does not tell the two apart.
   */
  public SdaDef getSdaDef(int udaSet, int sdaRefNo) {
    return sdaDefTable.get(udaSet, sdaRefNo);
  }

  /**
   * Returns the column key of the first empty slot in the row's column order, or -1 when the row
   * is full. An unknown udaSet yields an empty row, so the result is also -1.
   */
  public int getNextUnusedSdaRefNo(int udaSet) {
    Map<Integer, SdaDef> refNoToSdaDef = sdaDefTable.row(udaSet);
    for (Map.Entry<Integer, SdaDef> entry : refNoToSdaDef.entrySet()) {
      if (entry.getValue() == null) {
        return entry.getKey().intValue();
      }
    }
    return -1;
  }

  /**
   * Builds a new list, so callers may remove items without touching the table; empty slots are
   * skipped.
   */
  public List<SdaDef> getAllSdaOrder(int udaSet) {
    List<SdaDef> sdaDefs = Lists.newArrayList();
    Collection<SdaDef> sdaDefsOfUdaSet = sdaDefTable.row(udaSet).values();
    for (SdaDef sdaDef : sdaDefsOfUdaSet) {
      if (sdaDef != null) {
        sdaDefs.add(sdaDef);
      }
    }
    // Sorted by SdaDef's own natural ordering.
    Collections.sort(sdaDefs);
    return sdaDefs;
  }

  /**
   * Same list as getAllSdaOrder with disabled definitions removed.
   */
  public List<SdaDef> getSdaOrder(int udaSet) {
    List<SdaDef> sdaDefs = getAllSdaOrder(udaSet);
    Iterator<SdaDef> it = sdaDefs.iterator();
    while (it.hasNext()) {
      SdaDef s = it.next();
      if (!s.isEnabled()) {
        it.remove();
      }
    }
    return sdaDefs;
  }

  /**
   * Narrows getSdaOrder further to fields shown in the summary view.
   */
  public List<SdaDef> getListSdaOrder(int udaSet) {
    List<SdaDef> sdaDefs = getSdaOrder(udaSet);
    Iterator<SdaDef> it = sdaDefs.iterator();
    while (it.hasNext()) {
      SdaDef s = it.next();
      if (!s.isInSummaryView()) {
        it.remove();
      }
    }
    return sdaDefs;
  }

  /**
   * Delegates with ignoreUdaIsRequired false, so required-field checks apply.
   */
  public String[] processSdaInputValues(SdaEnabled object, int size, int startRefNo, int taskKeyIndex,
                                        List<SdaDef> sdaOrder, FormSetting fs, ValidationException ve, boolean byWorker, CtuResourceBundle rb) {
    String[] values = new String[size];

    values = processSdaInputValues(object, size, startRefNo, taskKeyIndex, sdaOrder, fs, ve, byWorker, rb, false);
    return values;
  }

  /**
   * The result slot for a field is its reference number minus startRefNo. Fields outside the
   * window, and window slots with no field in sdaOrder, keep "".
   */
  public String[] processSdaInputValues(SdaEnabled object, int size, int startRefNo, int taskKeyIndex,
                                        List<SdaDef> sdaOrder, FormSetting fs, ValidationException ve, boolean byWorker, CtuResourceBundle rb,
                                        boolean ignoreUdaIsRequired) {
    // Inclusive upper bound. For example, startRefNo 10 and size 5 give 14, and refNo 12 fills
    // index 2.
    int maxRefNo = startRefNo + size - 1;
    String[] values = new String[size];

    for (int i = 0; i < size; i++) {
      values[i] = "";
    }
    Iterator<SdaDef> it = sdaOrder.iterator();
    while (it.hasNext()) {
      SdaDef sdaDef = it.next();
      int sdaRefNo = sdaDef.getSdaRefNo();
      if ((sdaRefNo >= startRefNo) && (sdaRefNo <= maxRefNo)) {
        values[sdaRefNo - startRefNo] = TMServerUtil.removeInvalidCharacters(processSdaInput(object, sdaDef, taskKeyIndex, fs, ve, byWorker, rb, ignoreUdaIsRequired));
      }
    }
    return values;
  }

  /**
   * newValues must be indexed the same way as processSdaInputValues output for the same startRefNo
   * and size, and object must be non-null because its stored values are read.
   */
  public void generateSDAChangeLog(StringBuilder log, SdaEnabled object, int size, int startRefNo,
                                   List<SdaDef> sdaOrder, String[] newValues, CtuResourceBundle rb, ProjTeam projTeam) {
    int maxRefNo = startRefNo + size - 1;
    Iterator<SdaDef> it = sdaOrder.iterator();
    while (it.hasNext()) {
      SdaDef sdaDef = it.next();
      int sdaRefNo = sdaDef.getSdaRefNo();
      if ((sdaRefNo >= startRefNo) && (sdaRefNo <= maxRefNo)) { // Valid sda_ref_no
        String name = sdaDef.getSdaName();
        String oldValue = sdaDef.formatSda(object.getSdaValue(sdaRefNo));
        String newValue = sdaDef.formatSda(newValues[sdaRefNo - startRefNo]);
        // For type 4 the raw comma lists are compared as sets, so order and repeats are ignored.
        // For example, ",b,a," against ",a,b," logs nothing.
        if (sdaDef.getSdaType() == 4) {
          String oldValueOfUserID = object.getSdaValue(sdaRefNo);
          String newValueOfUserID = newValues[sdaRefNo - startRefNo];
          TreeSet<String> oldIDs = new TreeSet<String>(CtuUtil.makeTokens(oldValueOfUserID, ","));
          TreeSet<String> newIDs = new TreeSet<String>(CtuUtil.makeTokens(newValueOfUserID, ","));
          if (!oldIDs.equals(newIDs)) {
            LogUtil.makeChangeLog(log, name, oldValue, newValue, rb, true);
          }
        }
        else {
          LogUtil.makeChangeLog(log, name, oldValue, newValue, rb, true);
        }
      }
    }
  }

  /**
   * Returns the string to store for one field; a null object means a new record whose old value is
   * "".
   */
  private String processSdaInput(SdaEnabled object, SdaDef sdaDef, int taskKeyIndex, FormSetting fs, ValidationException ve, boolean byWorker,
                                 CtuResourceBundle rb, boolean ignoreUdaIsRequired) {
    int sdaRefNo = sdaDef.getSdaRefNo();
    boolean isNew = (object == null);
    String oldValue = isNew ? "" : object.getSdaValue(sdaRefNo);
    // With a multi-task sequence the field key gets a suffix. For example, refNo 3 and seq "2"
    // give "sda3_2".
    String seqStr = (String) fs.get("add_multi_task_seq");
    String keyword = "";
    if (seqStr != null) {
      keyword = "_" + seqStr;
    }
    // The task-key field is checked for emptiness under its unsuffixed name, and only when the
    // definition is not itself required, since required fields are checked by the type validators.
    if (taskKeyIndex != -1) {
      if (taskKeyIndex == sdaRefNo) {
        String indexSdaName = "sda" + taskKeyIndex;
        String sdaName = sdaDef.getSdaName();
        if (!sdaDef.isRequired()) {
          BasicValidation.validateEmpty(fs, indexSdaName, sdaName, false, ve);
        }
      }
    }
    String key = "sda" + sdaRefNo + keyword;
    // A worker without edit rights keeps the stored value, or the default for a new record. Plain
    // types return it unchecked, while user-ID and selection types still run their validators on
    // it.
    if ((byWorker) && (!sdaDef.canWorkerEdit())) {
      switch (sdaDef.getSdaType()) {
        case 2:
        case 1:
        default:
          // A null stored value becomes "" rather than the default.
          return isNew ? sdaDef.getDefaultValue() : oldValue == null ? "" : oldValue;
        case 4:
          return isNew ? processSdaUserID(key, sdaDef, sdaDef.getDefaultValue(), fs, ve, ignoreUdaIsRequired) : processSdaUserID(key, sdaDef, oldValue == null ? sdaDef.getDefaultValue()
              : oldValue, fs, ve, ignoreUdaIsRequired);
        case 5:
          return isNew ? processSdaSelections(key, sdaDef, sdaDef.getDefaultValue(), fs, ve, ignoreUdaIsRequired) : processSdaSelections(key, sdaDef, oldValue == null ? sdaDef.getDefaultValue()
              : oldValue, fs, ve, ignoreUdaIsRequired);
        case 10:
          return isNew ? processSda2TierSelections(key, sdaDef, sdaDef.getDefaultValue(), fs, ve, ignoreUdaIsRequired)
              : processSda2TierSelections(key, sdaDef, oldValue == null ? sdaDef.getDefaultValue() : oldValue, fs, ve, ignoreUdaIsRequired);
      }
    }
    else {
      // A field that is absent from the form keeps its old value. The _0 and _1 keys are the URL
      // field's two parts.
      if ((fs.containsKey(key)) || (fs.containsKey(key + "_0")) || (fs.containsKey(key + "_1"))) {
        String newValue = fs.getValue(key);

        switch (sdaDef.getSdaType()) {
          case 2:
            return processSdaString(key, sdaDef, newValue, fs, ve, ignoreUdaIsRequired);
          case 6:
            return processSdaMultiLineText(key, sdaDef, newValue, fs, ve, ignoreUdaIsRequired);
          case 3:
            return processSdaDate(key, sdaDef, newValue, fs, ve, rb, ignoreUdaIsRequired);
          case 4:
            return processSdaUserID(key, sdaDef, newValue, fs, ve, ignoreUdaIsRequired);
          case 5:
            return processSdaSelections(key, sdaDef, newValue, fs, ve, ignoreUdaIsRequired);
          case 1:
          case 11:
            return processSdaInt(key, sdaDef, newValue, fs, ve, ignoreUdaIsRequired);
          case 8:
            return processSdaFloat(key, sdaDef, newValue, fs, ve, ignoreUdaIsRequired);
          case 10:
            return processSda2TierSelections(key, sdaDef, newValue, fs, ve, ignoreUdaIsRequired);
          case 9:
            return processSdaUrl(key, sdaDef, newValue, fs, ve, ignoreUdaIsRequired);
        }
        // A type with no case here yields null.
        return null;
      }
      return oldValue;
    }
  }

  /**
   * Stores a URL as "address;summary". For example, "addr" with an empty summary gives "addr;",
   * and two empty parts give "".
   */
  private String processSdaUrl(String key, SdaDef sdaDef, String newValue, FormSetting fs, ValidationException ve, boolean ignoreUdaIsRequired) {
    String addressKey = key + "_0";
    String summaryKey = key + "_1";
    String s;

    if ((fs.containsKey(addressKey)) || (fs.containsKey(summaryKey))) {
      s = fs.getValue(addressKey).trim();
      String t = fs.getValue(summaryKey).trim();
      // Only the address part is required; on failure the label is marked and "" is returned.
      if ((!ignoreUdaIsRequired) && (sdaDef.isRequired())) {
        boolean validated = BasicValidation.validateEmpty(fs, addressKey, sdaDef.getSdaName(), false, ve);
        if (!validated) {
          fs.markLabel(key);
          return "";
        } else {
          return s + ";" + t;
        }
      } else if (s.length() == 0 && t.length() == 0) {
        return "";
      } else {
          return s + ";" + t;
      }
    }
    else {
      // Without either part key the raw form value is returned unvalidated.
      return fs.getValue(key);
    }
  }

  /**
   * Attribute 1 is the maximum and attribute 2 the minimum, and a missing bound is passed as "".
   * The range check reads the form field by key, while the returned value is the trimmed,
   * comma-filtered text.
   */
  private String processSdaFloat(String key, SdaDef sdaDef, String newValue, FormSetting fs, ValidationException ve, boolean ignoreUdaIsRequired) {
    String str = AppUtil.filterComma(newValue.trim());
    String max = null;
    String min = null;
    if (sdaDef.getSdaAttr1() == null) {
      max = "";
    }
    else {
      max = sdaDef.getSdaAttr1();
    }
    if (sdaDef.getSdaAttr2() == null) {
      min = "";
    }
    else {
      min = sdaDef.getSdaAttr2();
    }
    // Empty input always stores "", and a required-value error is added only when required checks
    // are on.
    if ((str == null) || (str.length() == 0)) {
      if ((!ignoreUdaIsRequired) && (sdaDef.isRequired())) {
        fs.markLabel(key);
        ve.addMessage(key, sdaDef.getSdaName(), false, "msg.validation.value_required");
        return "";
      }
      return "";
    }
    // On failure "" is stored; any message comes from BasicValidation.
    boolean validated = BasicValidation.validateDoubleRange(fs, key, sdaDef.getSdaName(), false, max, min, false, ve);
    if (validated) {
      return str;
    }
    return "";
  }

  /**
   * Same flow as processSdaFloat with an integer range check. Type 11 passes true as the check's
   * extra flag.
   */
  private String processSdaInt(String key, SdaDef sdaDef, String newValue, FormSetting fs, ValidationException ve, boolean ignoreUdaIsRequired) {
    String str = AppUtil.filterComma(newValue.trim());
    String max = null;
    String min = null;
    if (sdaDef.getSdaAttr1() == null) {
      max = "";
    }
    else {
      max = sdaDef.getSdaAttr1();
    }
    if (sdaDef.getSdaAttr2() == null) {
      min = "";
    }
    else {
      min = sdaDef.getSdaAttr2();
    }
    if ((str == null) || (str.length() == 0)) {
      if ((!ignoreUdaIsRequired) && (sdaDef.isRequired())) {
        fs.markLabel(key);
        ve.addMessage(key, sdaDef.getSdaName(), false, "msg.validation.value_required");
        return "";
      }
      return "";
    }
    // Type 11 shares this path with type 1, differing only in the flag passed here.
    boolean validated = BasicValidation.validateIntRange(fs, key, sdaDef.getSdaName(), false, max, min, sdaDef.getSdaType() == 11, ve);
    if (validated) {
      return str;
    }
    return "";
  }

  /**
   * Text is stored as given, untrimmed; a required field that fails the emptiness check stores "".
   */
  private String processSdaString(String key, SdaDef sdaDef, String newValue, FormSetting fs, ValidationException ve, boolean ignoreUdaIsRequired) {
    String str = newValue;

    if ((!ignoreUdaIsRequired) && (sdaDef.isRequired())) {
      boolean validated = BasicValidation.validateEmpty(fs, key, sdaDef.getSdaName(), false, ve);
      if (validated) {
        return str;
      }
      return "";
    }
    if (str.length() == 0) {
      return "";
    } else {
      return str;
    }
  }

  /**
   * Same as processSdaString, but a null value is accepted when the field is not required.
   */
  private String processSdaMultiLineText(String key, SdaDef sdaDef, String newValue, FormSetting fs, ValidationException ve, boolean ignoreUdaIsRequired) {
    String str = newValue;

    if ((!ignoreUdaIsRequired) && (sdaDef.isRequired())) {
      boolean validated = BasicValidation.validateEmpty(fs, key, sdaDef.getSdaName(), false, ve);
      if (validated) {
        return str;
      }
      return "";
    }
    if (str == null || str.length() == 0) {
      return "";
    } else {
      return str;
    }
  }

  /**
   * Empty input stores "" and reports a missing value only for a required field. Otherwise the
   * range is checked and the value is normalised through CtuDate to its YYYYMMDD form.
   */
  private String processSdaDate(String key, SdaDef sdaDef, String newValue, FormSetting fs, ValidationException ve, CtuResourceBundle rb, boolean ignoreUdaIsRequired) {
    String str = newValue.trim();
    if (str.length() == 0) {
      if ((!ignoreUdaIsRequired) && (sdaDef.isRequired())) {
        fs.markLabel(key);
        ve.addMessage(key, sdaDef.getSdaName(), false, "msg.validation.value_required");
        return "";
      }
      return "";
    }
    if (_cat.isDebugEnabled()) {
      _cat.debug("process SDA Date is " + newValue);
    }
    String sdaAttr1 = null;
    String sdaAttr2 = null;
    if (sdaDef.getSdaAttr1() == null) {
      sdaAttr1 = "";
    }
    else {
      // Stored bounds are formatted the same way as displayed values before they go to the range
      // check.
      sdaAttr1 = sdaDef.formatSda(sdaDef.getSdaAttr1().trim());
    }
    if (sdaDef.getSdaAttr2() == null) {
      sdaAttr2 = "";
    }
    else {
      sdaAttr2 = sdaDef.formatSda(sdaDef.getSdaAttr2().trim());
    }
    boolean validated = BasicValidation.validateDateRange(fs, key, sdaDef.getSdaName(), false, sdaAttr1, sdaAttr2, ve);
    if (validated) {
      try {
        // A value that passes the range check but cannot be parsed here gets a bad-format error
        // and stores "".
        CtuDate returnDate = new CtuDate(str);
        return returnDate.toYYYYMMDD();
      }
      catch (Exception e) {
        fs.markLabel(key);
        ve.addMessage(key, sdaDef.getSdaName(), false, "msg.validation.bad_date_format");
      }
      return "";
    }
    return "";
  }

  /**
   * Accepts the owner ID and IDs found in projTeam, and stores them as a list wrapped in commas.
   * For example, tokens u1 and u2 give ",u1,u2,". Repeats are kept.
   */
  private String processSdaUserID(String key, SdaDef sdaDef, String newValue, FormSetting fs, ValidationException ve, boolean ignoreUdaIsRequired) {
    String str = newValue != null ? newValue.trim() : "";
    if (str.length() == 0) {
      if ((!ignoreUdaIsRequired) && (sdaDef.isRequired())) {
        fs.markLabel(key);
        ve.addMessage(key, sdaDef.getSdaName(), false, "msg.validation.value_required");
      }
      return "";
    }
    // Without an owner and team no ID can be checked, so a general warning is added and "" is
    // stored.
    if ((projOwnerID == null) || (projTeam == null)) {
      ve.addMessage("msg.warning_project_should_not_be_null");
      return "";
    }
    Object[] userIDs = CtuUtil.makeTokens(newValue, ", ").toArray();
    if (userIDs == null) {
      return "";
    }
    StringBuilder buf = new StringBuilder();
    buf.append(",");
    for (int i = 0; i < userIDs.length; i++) {
      String id = (String) userIDs[i];
      // The owner is accepted without a team lookup.
      if (id.equals(projOwnerID)) // Project owner
      {
        buf.append(id).append(',');
      }
      else {
        User user = projTeam.getUserByUserID(id);
        if (user == null) {
          fs.markLabel(key);
          ve.addMessage(key, sdaDef.getSdaName(), false, "msg.validation.uda_bad_user_id");
          // The first unknown ID stops processing and returns null instead of a partial list.
          return null;
        }
        buf.append(id).append(',');
      }
    }
    return buf.toString();
  }

  /**
   * Each trimmed token must equal an entry of the selection list exactly. Kept tokens are stored
   * as ",a,b,", and any mismatch returns null.
   */
  private String processSdaSelections(String key, SdaDef sdaDef, String newValue, FormSetting fs, ValidationException ve, boolean ignoreUdaIsRequired) {
    String str = newValue.trim();
    if (str.length() == 0) {
      if ((!ignoreUdaIsRequired) && (sdaDef.isRequired())) {
        fs.markLabel(key);
        ve.addMessage(key, sdaDef.getSdaName(), false, "msg.validation.value_required");
      }
      return "";
    }
    boolean allowMultipleSelection = sdaDef.allowMultipleSelection();
    // Tokens are split on commas and trimmed one by one below, so blank tokens are ignored.
    Object[] tokens = CtuUtil.makeTokens(newValue, ",").toArray();
    if (tokens == null) {
      if ((!ignoreUdaIsRequired) && (sdaDef.isRequired())) {
        fs.markLabel(key);
        ve.addMessage(key, sdaDef.getSdaName(), false, "msg.validation.value_required");
      }
      return "";
    }
    ArrayList<String> selections = sdaDef.getSelectionArray();
    int size = selections.size();
    StringBuilder buf = new StringBuilder();
    buf.append(",");
    int count = 0;
    for (int i = 0; i < tokens.length; i++) {
      String token = (String) tokens[i];
      token = token.trim();
      if (token.length() != 0) {
        if (_cat.isDebugEnabled()) {
          _cat.debug("sda input token:" + token);
        }
        boolean dup = false;
        // A repeated token is skipped and the scan goes on: ",a,b,a,c" gives ",a,b,c,".
        for (int k = 0; k < i; k++) {
          if (token.equals(((String) tokens[k]).trim())) {
            dup = true;
            break;
          }
        }
        if (dup) {
          continue;
        }
        boolean match = false;
        for (int j = 0; j < size; j++) {
          if (token.equals(selections.get(j))) {
            if (_cat.isDebugEnabled()) {
              _cat.debug("compare to " + (String) selections.get(j));
            }
            match = true;
            break;
          }
        }
        // This error is added without marking the label, unlike the other checks here.
        if (!match) {
          ve.addMessage(key, sdaDef.getSdaName(), false, "msg.validation.uda_bad_selection");
          return null;
        }
        count++;
        buf.append(token).append(',');
      }
    }
    if (_cat.isDebugEnabled()) {
      _cat.debug("sda selections input value is " + buf.toString());
    }
    // Counts only the tokens kept, so a skipped repeat does not raise this error.
    if ((!allowMultipleSelection) && (count > 1)) {
      fs.markLabel(key);
      ve.addMessage(key, sdaDef.getSdaName(), false, "msg.validation.uda_too_many_selection");
      return null;
    }
    return buf.toString();
  }

  /**
   * Validates exactly as processSdaSelections does, against the same flat selection list, and
   * stores the same ",a,b," form.
   */
  private String processSda2TierSelections(String key, SdaDef sdaDef, String newValue, FormSetting fs, ValidationException ve, boolean ignoreUdaIsRequired) {
    String str = newValue.trim();
    if (str.length() == 0) {
      if ((!ignoreUdaIsRequired) && (sdaDef.isRequired())) {
        fs.markLabel(key);
        ve.addMessage(key, sdaDef.getSdaName(), false, "msg.validation.value_required");
      }
      return "";
    }
    boolean allowMultipleSelection = sdaDef.allowMultipleSelection();
    Object[] tokens = CtuUtil.makeTokens(newValue, ",").toArray();
    if (tokens == null) {
      if ((!ignoreUdaIsRequired) && (sdaDef.isRequired())) {
        fs.markLabel(key);
        ve.addMessage(key, sdaDef.getSdaName(), false, "msg.validation.value_required");
      }
      return "";
    }
    ArrayList<String> selections = sdaDef.getSelectionArray();
    int size = selections.size();
    StringBuilder buf = new StringBuilder();
    buf.append(",");
    int count = 0;
    for (int i = 0; i < tokens.length; i++) {
      String token = (String) tokens[i];
      token = token.trim();
      if (token.length() != 0) {
        if (_cat.isDebugEnabled()) {
          _cat.debug("sda input token:" + token);
        }
        boolean dup = false;
        for (int k = 0; k < i; k++) {
          if (token.equals(((String) tokens[k]).trim())) {
            dup = true;
            break;
          }
        }
        if (dup) {
          continue;
        }
        boolean match = false;
        for (int j = 0; j < size; j++) {
          if (token.equals(selections.get(j))) {
            if (_cat.isDebugEnabled()) {
              _cat.debug("compare to " + (String) selections.get(j));
            }
            match = true;
            break;
          }
        }
        if (!match) {
          ve.addMessage(key, sdaDef.getSdaName(), false, "msg.validation.uda_bad_selection");
          return null;
        }
        count++;
        buf.append(token).append(',');
      }
    }
    if (_cat.isDebugEnabled()) {
      _cat.debug("sda selections input value is " + buf.toString());
    }
    if ((!allowMultipleSelection) && (count > 1)) {
      fs.markLabel(key);
      ve.addMessage(key, sdaDef.getSdaName(), false, "msg.validation.uda_too_many_selection");
      return null;
    }
    return buf.toString();
  }

  /**
   * Builds a fixed grid of every set from AppConstants.ACTUAL_UDA_SET_ARRAY by reference numbers 0
   * to 19. Guava's ArrayTable rejects keys outside these sets, so a definition with a reference
   * number of 20 or more, or an unlisted set, makes put throw IllegalArgumentException. A later
   * definition with the same keys replaces an earlier one.
   */
  private void createTable(List<SdaDef> sdaDefs) {
	    final int numOfSda = 20;

	    Set<Integer> rowKeys = Sets.newHashSet();
	    int[] actualUdaSets = AppConstants.ACTUAL_UDA_SET_ARRAY;
	    for (int udaSetValue : actualUdaSets) {
	      Integer udaSet = Integer.valueOf(udaSetValue);
	      rowKeys.add(udaSet);
	    }

    Set<Integer> columnKeys = new HashSet<>();
    for (int i = 0; i < numOfSda; i++) {
      columnKeys.add(i);
    }
    sdaDefTable = ArrayTable.create(rowKeys, columnKeys);
    for (SdaDef sdaDef : sdaDefs) {
      // Runs before storing, so every stored definition has a nonzero sequence number.
      fixSeqNo(sdaDef);
      sdaDefTable.put(sdaDef.getUdaSet(), sdaDef.getRefNo(), sdaDef);
    }
  }

  /**
   * Parses comma-separated "key:value" pairs. For example, "8:2,9:3" maps 8 to 2 and 9 to 3.
   * Unlike the list overload, a later pair overwrites an earlier one.
   */
  private void initSdaUdaMatch(String enabledSdaSets) {
    List<String> sdaSetList = new LinkedList<String>();
    if (enabledSdaSets != null && enabledSdaSets.length() > 0) {
      sdaSetList = CtuUtil.makeTokens(enabledSdaSets, ",");
    }
    Iterator<String> iter = sdaSetList.iterator();
    while (iter.hasNext()) {
      String sdaUdaMatch = iter.next();
      StringTokenizer tokenizer = new StringTokenizer(sdaUdaMatch, ":");
      // Entries without exactly two parts are skipped, and non-numeric parts throw
      // NumberFormatException from Integer.valueOf.
      if (tokenizer.countTokens() == 2) {
        Integer key = Integer.valueOf(tokenizer.nextToken());
        Integer value = Integer.valueOf(tokenizer.nextToken());
        sdaSetToUdaSet.put(key, value);
      }
    }
  }

  /**
   * An unset sequence number of 0 becomes 1000 plus the reference number. For example, refNo 5
   * gives 1005.
   */
  private void fixSeqNo(SdaDef sdaDef) {
    if (sdaDef.getSdaSeqNo() == 0) {
      sdaDef.setSdaSeqNo(1000 + sdaDef.getRefNo());
    }
  }

  /**
   * Replaces only the team; the owner ID is not changed, so instances without an owner still
   * reject non-empty user-ID input.
   */
  public void setProjTeam(ProjTeam projTeam) {
    this.projTeam = projTeam;
  }

}

/*
 * Static helpers validate issue fields held in a JSONObject and convert one spreadsheet row into
 * issue fields. Problems go into a shared ValidationException instead of being thrown, so one call
 * can collect many messages. The validators cover BIA users, BIA dates and user-defined attributes
 * (UDAs), and validateWorkSheetIssueUDAs chooses the right UDA validator by type code. The UDA
 * validators for user IDs and selections also rewrite issueData in place. The converters read the
 * row object, which is keyed by the field reference number as a string, and write fields by name
 * into an output object.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.tm.data.IssuePriority;
import com.fenmetia.tm.data.IssueStateDef;
import com.fenmetia.tm.data.IssueType;
import com.fenmetia.tm.data.MarsBiaDef;
import com.fenmetia.tm.data.MarsBiaTitle;
import com.fenmetia.tm.data.MarsUda;
import com.fenmetia.tm.data.MarsUdaDef;
import com.fenmetia.tm.data.NumericIssueUDAParser;
import com.fenmetia.tm.data.ProjTeam;
import com.fenmetia.tm.data.UdaMultiLayerSelection;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserProjRole;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every member is static, and the logger and the three parser fields are its only state, so
 * callers never create an instance.
 */
public class WorkSheetIssueValidationHelper {
  private static final Logger _cat = LoggerFactory.getLogger(WorkSheetIssueValidationHelper.class);

  /**
   * Checks the user-key field only when detailBiaOrder has a definition with this refNo that is
   * marked required; otherwise nothing is checked.
   */
  public static void validateIssueBIAUsers(JSONObject issueData, String key, String display, int refNo, List<MarsBiaDef> detailBiaOrder, ProjTeam projTeam, User user, ValidationException ve) {
    boolean enabled = detailBiaOrder.stream().anyMatch(d -> d.getRefNo() == refNo && d.isRequired());
    if (enabled) {
      // A missing key, a JSON null and a key of 0 all count as "no user chosen", and the method
      // returns so no team check follows.
      if (!issueData.has(key) || issueData.isNull(key) || issueData.getInt(key) == 0) {
        ve.addMessage(key, display, false, "msg.validation.value_required");
        return;
      }
      // Stays -1 only if the second read fails.
      int userKey = -1;
      try {
        userKey = issueData.getInt(key);
      } catch (Exception ignore) {
      }
      // A super user may name themselves even when they are not in the project team.
      if (user.isSuperUser() && user.getUserKey() == userKey) {
        return;
      }
      if (projTeam.getUserByUserKey(userKey) == null) {
        ve.addMessage(key, display, false, "msg.validation.uda_bad_user_id");
      }
    }
  }

  /**
   * Fields that are absent count as 0, meaning not set, so each check below only runs on values
   * that were supplied.
   */
  public static void validateIssueBIADates(JSONObject issueData, CtuResourceBundle rb, MarsBiaTitle biaTitle, ValidationException ve) {
    long planStart = issueData.has("planStart") ? issueData.getLong("planStart") : 0;
    long now = Calendar.getInstance().getTimeInMillis();
    String planStartTitle = biaTitle.or(6010, "wm.label.mars_issue_plan_start");
    // An unset planStart of 0 is never later than now, so leaving it out passes.
    if (planStart > now) {
      ve.addMessage(String.format("%s %s %s", planStartTitle, rb.getString("msg.validation.can_not_later_than"), rb.getString("wm.label.now_date")));
    }
    long planFinish = issueData.has("planFinish") ? issueData.getLong("planFinish") : 0;
    // Both dates must be set. For example, planStart 2000 and planFinish 1000 add the "finish
    // cannot be earlier than start" message.
    if (planStart != 0 && planFinish != 0 && planStart > planFinish) {
      ve.addMessage(String.format("%s %s %s", biaTitle.or(6011, "wm.label.mars_issue_plan_finish"), rb.getString("msg.validation.can_not_earlier_than"), planStartTitle));
    }
    long actualFinish = issueData.has("actualFinish") ? issueData.getLong("actualFinish") : 0;
    if (actualFinish != 0 && actualFinish > now) {
      ve.addMessage(String.format("%s %s %s", biaTitle.or(6012, "wm.label.mars_issue_actual_finish"), rb.getString("msg.validation.can_not_later_than"), rb.getString("wm.label.now_date")));
    }
  }

  /**
   * Rejects any value whose int conversion changes it. For "3.5", intValue gives 3, which is not
   * equal, so it throws. For "2147483648", intValue wraps to -2147483648, so it throws. For "3.0",
   * compareTo ignores scale, so it passes.
   */
  public static NumericIssueUDAParser<Integer> INT_PARSER = v -> {
    BigDecimal value = new BigDecimal(v);
    BigDecimal actual = new BigDecimal(String.valueOf(value.intValue()));
    if (actual.compareTo(value) != 0) {
      throw new ParseException("invalid integer", 0);
    }
    return new BigDecimal(String.valueOf(value));
  };

  /**
   * BigInteger only accepts integer text, so "3.0" throws NumberFormatException. Values outside
   * the long range wrap in longValue and fail the comparison.
   */
  public static NumericIssueUDAParser<Long> LONG_PARSER = v -> {
    BigInteger value = new BigInteger(v);
    BigInteger actual = new BigInteger(String.valueOf(value.longValue()));
    if (actual.compareTo(value) != 0) {
      throw new ParseException("invalid long integer", 0);
    }
    return new BigDecimal(actual);
  };

  /**
   * Takes any text that BigDecimal accepts, with no integer or range check; bounds are applied by
   * the caller.
   */
  public static NumericIssueUDAParser<Double> FLOAT_PARSER = BigDecimal::new;

  /**
   * Parses the value with the type's parser and checks it against a min and max. Attr1 is the max
   * and attr2 is the min; each falls back to the type default when it is blank or cannot be parsed
   * by the same parser. Any failure while parsing the value itself adds value_non_numeric.
   */
  public static <T extends Number & Comparable<T>> void validateWorkSheetIssueNumericUDA(MarsUdaDef udaDef, String udaValue, T defaultMax, T defaultMin, NumericIssueUDAParser<T> parser, ValidationException ve) {
    String udaName = "uda" + udaDef.getRefNo();
    try {
      // 若有千分位則把逗號拿掉
      udaValue = udaValue.trim();
      // matches() needs the whole string to fit the pattern. "1,234,567" becomes "1234567", but
      // "1,234.5" keeps its comma, fails to parse and is reported as non-numeric.
      Pattern p = Pattern.compile("^-?\\d{1,3}(,\\d{3})*");
      if (p.matcher(udaValue.trim()).matches()) {
        udaValue = udaValue.replaceAll(",", "");
      }
      BigDecimal value = parser.parse(udaValue);
      // String.valueOf on Double.MAX_VALUE gives exponent notation, which the BigDecimal
      // constructor accepts.
      BigDecimal maxVal = new BigDecimal(String.valueOf(defaultMax));
      try {
        if ((udaDef.getUdaAttr1() != null) && !udaDef.getUdaAttr1().isEmpty()) {
          maxVal = parser.parse(udaDef.getUdaAttr1());
        }
      } catch (Exception ignore) {
      }
      BigDecimal minVal = new BigDecimal(String.valueOf(defaultMin));
      try {
        if ((udaDef.getUdaAttr2() != null) && !udaDef.getUdaAttr2().isEmpty()) {
          minVal = parser.parse(udaDef.getUdaAttr2());
        }
      } catch (Exception ignore) {
      }
      try {
        // Both ends are inclusive, so a value equal to min or max passes.
        if ((value.compareTo(minVal) < 0) || (value.compareTo(maxVal) > 0)) {
          ve.addMessage(udaName, udaDef.getName(), false, "msg.validation.number_over_range");
        }
      } catch (Exception e) {
        e.printStackTrace();
        ve.addMessage(udaName, udaDef.getName(), false, "msg.validation.uda_invalid_format");
      }
    } catch (Exception ne) {
      ne.printStackTrace();
      ve.addMessage(udaName, udaDef.getName(), false, "msg.validation.value_non_numeric");
    }
  }

  /**
   * The semicolon is optional, so any value of two or more characters without line terminators
   * matches; only shorter values are rejected.
   */
  public static void validateWorkSheetIssueURLUDA(MarsUdaDef udaDef, String udaValue, ValidationException ve) {
    String udaName = "uda" + udaDef.getRefNo();
    Pattern p = Pattern.compile("(.+);?(.+?)");
    Matcher m = p.matcher(udaValue);
    if (!m.matches()) {
      ve.addMessage(udaName, udaDef.getName(), false, "msg.validation.uda_invalid_format");
    }
  }

  /**
   * The value must parse as yyyyMMdd under strict rules, so "20240230" is rejected. It is then
   * compared as an integer with the range bounds.
   */
  public static void validateWorkSheetIssueDateUDA(MarsUdaDef udaDef, String udaValue, ValidationException ve) {
    String udaName = "uda" + udaDef.getRefNo();
    SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
    format.setLenient(false);
    try {
      format.parse(udaValue);
    } catch (Exception e) {
      ve.addMessage(udaName, udaDef.getName(), false, "msg.validation.bad_date_format");
      return;
    }
    // Bounds such as "2024-01-01" lose their dashes to become 20240101. Integers in yyyyMMdd form
    // sort the same way as the dates, so plain int comparison works.
    int minDate = !udaDef.getUdaAttr2().isEmpty() ? Integer.parseInt(udaDef.getUdaAttr2().replaceAll("-", "")) : Integer.MIN_VALUE;
    int maxDate = !udaDef.getUdaAttr1().isEmpty() ? Integer.parseInt(udaDef.getUdaAttr1().replaceAll("-", "")) : Integer.MAX_VALUE;
    int inputDate = Integer.parseInt(udaValue.replaceAll("-", ""));
    // The two range checks are separate, but a value cannot be both below min and above max unless
    // min is greater than max.
    if (inputDate < minDate) {
      ve.addMessage(udaName, udaDef.getName(), false, "msg.validation.date_before_range");
    }
    if (inputDate > maxDate) {
      ve.addMessage(udaName, udaDef.getName(), false, "msg.validation.date_after_range");
    }
  }

  /**
   * Accepts only values longer than two characters that fully match the pattern; the empty
   * if-branch means only a mismatch adds a message.
   */
  public static void validateWorkSheetIssueTimeUDA(MarsUdaDef udaDef, String udaValue, ValidationException ve) {
    String udaName = "uda" + udaDef.getRefNo();
    Pattern p = Pattern.compile(".+[\\s0-9]{2,3}\\d{1,2}\\s[\\s0-9]{2,3}\\s\\d+"); // for spaces, and at least one number
    if (udaValue.length() > 2 && p.matcher(udaValue).matches()) {
    } else {
      ve.addMessage(udaName, udaDef.getName(), false, "msg.validation.uda_invalid_format");
    }
  }

  /**
   * Splits the comma list and drops empty tokens, so ",a,,b," gives [a, b]. It stops at the first
   * unknown or suspended user and adds one message.
   */
  public static void validateWorkSheetIssueUserIDUDA(MarsUdaDef udaDef, ProjTeam projTeam, JSONObject issueData, ValidationException ve) {
    String udaName = "uda" + udaDef.getRefNo();
    String udaValue = issueData.getString(udaName);
    List<String> selected = Arrays.stream(udaValue.split(",")).filter(s -> s.length() > 0).collect(Collectors.toList());
    for (String userId : selected) {
      User member = projTeam.getUserByUserID(userId);
      if (member == null) {
        ve.addMessage(udaName, udaDef.getUdaName(), false, "msg.validation.uda_bad_user_id");
        break;
      }
      if (member.isSuspended()) {
        ve.addMessage(udaName, udaDef.getUdaName(), false, "msg.validation.uda_bad_user_id");
        break;
      }
    }
    // This check runs even after a bad-user message, so both messages can be reported.
    if (!udaDef.allowMultipleSelection() && selected.size() > 1) {
      ve.addMessage(udaName, udaDef.getUdaName(), false, "msg.validation.uda_too_many_selection");
    }
    // normalize
    StringBuilder sbr = new StringBuilder();
    // Rewrites the value with a comma before and after, so [a, b] is stored as ",a,b,". This
    // happens even when errors were recorded.
    sbr.append(",").append(CtuUtil.joinTokens(selected, ",")).append(",");
    issueData.put(udaName, sbr.toString());
  }

  /**
   * Works like the user-ID check, but each token must be one of the definition's selection values,
   * and the same comma-wrapped rewrite follows.
   */
  public static void validateWorkSheetIssueSelectionUDA(MarsUdaDef udaDef, JSONObject issueData, ValidationException ve) {
    String udaName = "uda" + udaDef.getRefNo();
    String udaValue = issueData.getString(udaName);
    HashSet<String> selection = new HashSet<>(udaDef.getSelectionArray());
    List<String> selected = Arrays.stream(udaValue.split(",")).filter(s -> s.length() > 0).collect(Collectors.toList());
    for (String s : selected) {
      if (!selection.contains(s)) {
        ve.addMessage(udaName, udaDef.getUdaName(), false, "msg.validation.uda_bad_selection");
        break;
      }
    }
    if (!udaDef.allowMultipleSelection() && selected.size() > 1) {
      ve.addMessage(udaName, udaDef.getUdaName(), false, "msg.validation.uda_too_many_selection");
    }
    // normalize
    StringBuilder sbr = new StringBuilder();
    sbr.append(",").append(CtuUtil.joinTokens(selected, ",")).append(",");
    issueData.put(udaName, sbr.toString());
  }

  /**
   * The value must be a whole string that Integer.parseInt accepts; the project itself is not
   * looked up.
   */
  public static void validateWorkSheetIssueProjectUDA(MarsUdaDef udaDef, JSONObject issueData, ValidationException ve) {
    String udaName = "uda" + udaDef.getRefNo();
    String udaValue = issueData.getString(udaName);
    try {
      // only checks that the value is an integer key
      Integer.parseInt(udaValue);
    } catch (Exception ignore) {
      ve.addMessage(udaName, udaDef.getUdaName(), false, "msg.validation.uda_invalid_format");
    }
  }

  /**
   * Validates a multi-layer selection path against the JSON configuration in attr4. Any exception
   * is caught and only logged, so a malformed configuration or a non-numeric key adds no message.
   */
  public static void validateWorkSheetIssueMultiLayerSelectionUDA(MarsUdaDef udaDef, JSONObject issueData, ValidationException ve, int issueTypeKey) {
    String udaName = "uda" + udaDef.getRefNo();
    String comma = ",";
    String udaValue = issueData.getString(udaName);
    // Trims all trailing commas, so "3,7,12,," becomes "3,7,12".
    while (udaValue.trim().endsWith(comma)) {
      udaValue = udaValue.substring(0, udaValue.lastIndexOf(comma));
    }
    try {
      JSONObject selection = new JSONObject(udaDef.getUdaAttr4());
      List<String> result = new ArrayList<>();
      // When the path is rejected, the message goes under the layer name the tree reports for the
      // value, or under the UDA name when that name is blank.
      if (!MarsUda.validateMultiLayerSelection(udaDef.getCompanyKey(), issueTypeKey, selection, udaValue, result)) {
        UdaMultiLayerSelection tree = UdaMultiLayerSelection.getNodesAsTree(udaDef.getCompanyKey(), issueTypeKey, new JSONObject(udaDef.getUdaAttr4()));
        String layerName = tree.getLayerNameOfObjKeyDNE(udaValue);
        if (!layerName.isBlank()) {
          ve.addMessage(layerName, layerName, false, "msg.uda_selections.error.illegal.selection");
        } else {
          ve.addMessage(udaName, udaDef.getUdaName(), false, "msg.uda_selections.error.illegal.selection");
        }
      }
      // Keeps only the last key of the path, so "3,7,12" leaves "12" as the selected node.
      if (udaValue.contains(comma)) {
        if (udaValue.endsWith(comma)) {
          udaValue = udaValue.substring(0, udaValue.lastIndexOf(comma));
        }
        udaValue = udaValue.substring(udaValue.lastIndexOf(comma) + 1);
      }
      int objKey = Integer.parseInt(udaValue);
      UdaMultiLayerSelection tree = UdaMultiLayerSelection.getNodesAsTree(udaDef.getCompanyKey(), issueTypeKey, selection);
      // A selection that stops above the leaves is reported under the name of the sub-layer that
      // still has unarchived child nodes. The wording depends on whether the UDA is required.
      if (!tree.isAtLeafNodes(objKey)) {
        String subLayer = tree.hasUnArchivedChildNodes(objKey);
        if (subLayer != null) {
          ve.addMessage(subLayer, subLayer, false, udaDef.isRequired() ? "msg.validation.value_required" : "msg.validation.uda_multiLayer_selection.not.fill");
        }
      }
    } catch (Exception ignore) {
      _cat.info("[exception] fail :" + ignore);
    }
  }

  /**
   * Entry point for one UDA. Type 18 is never checked, and batched calls skip types 13 to 16. It
   * then runs the required check, the text length check and the type-specific validator, in that
   * order.
   */
  public static void validateWorkSheetIssueUDAs(MarsUdaDef udaDef, JSONObject issueData, ProjTeam projTeam, ValidationException ve, boolean batched) {
    if (udaDef.getUdaType() == 18) {
      return;
    }
    if (batched) {
      switch (udaDef.getUdaType()) {
        case 16:
        case 15:
        case 14:
        case 13:
          return;
      }
    }
    String udaName = "uda" + udaDef.getUdaRefNo();
    if (udaDef.isRequired()) {
      // A missing key or a value that is only whitespace both count as empty.
      if (!issueData.has(udaName) || issueData.getString(udaName).trim().isEmpty()) {
        if (udaDef.getUdaType() == 17) {
          UdaMultiLayerSelectHelper udaMultiLayerSelectHelper = new UdaMultiLayerSelectHelper();
          // For type 17, the display name is the part after the first "_" in the first depth
          // entry.
          List<String> depthList = udaMultiLayerSelectHelper.getDepthList(udaDef.getUdaAttr4());
          if (depthList.size() > 0) {
            String[] depthAry = depthList.get(0).split("_");
            ve.addMessage(udaName, depthAry[1], false, "msg.validation.value_required");
          } else {
            JSONObject selection = new JSONObject(udaDef.getUdaAttr4());
            // With no depth list, the field is only reported when both the layers and childNodes
            // arrays are non-empty. For example, 2 layers times 0 child nodes is 0, so no message
            // is added.
            if ((selection.getJSONArray("layers").length() * selection.getJSONArray("childNodes").length()) > 0) {
              ve.addMessage(udaName, udaDef.getUdaName(), false, "msg.validation.value_required");
            }
          }
        } else {
          ve.addMessage(udaName, udaDef.getName(), false, "msg.validation.value_required");
        }
      }
    }
    if ((udaDef.getUdaType() == 6) || (udaDef.getUdaType() == 2)) {
      // Types 6 and 2 are limited to 32767 characters; this runs whether or not the field is
      // required.
      if (issueData.has(udaName) && (issueData.getString(udaName).length() > 32767)) {
        ve.addMessage(udaName, udaDef.getUdaName(), false, "msg.validation.text_size_limit");
      }
    }
    if (issueData.has(udaName)) {
      // A blank value ends here, so an optional UDA left empty passes every type-specific check.
      if (issueData.getString(udaName).trim().isEmpty()) {
        return;
      }
      if (udaDef.getUdaType() == 1) {
        // Each numeric type passes its own default bounds: int and long use their full range, and
        // type 8 uses plus or minus Double.MAX_VALUE.
        validateWorkSheetIssueNumericUDA(udaDef, issueData.getString(udaName), Integer.MAX_VALUE, Integer.MIN_VALUE, INT_PARSER, ve);
      } else if (udaDef.getUdaType() == 11) {
        validateWorkSheetIssueNumericUDA(udaDef, issueData.getString(udaName), Long.MAX_VALUE, Long.MIN_VALUE, LONG_PARSER, ve);
      } else if (udaDef.getUdaType() == 8) {
        validateWorkSheetIssueNumericUDA(udaDef, issueData.getString(udaName), Double.MAX_VALUE, -Double.MAX_VALUE, FLOAT_PARSER, ve);
      } else if (udaDef.getUdaType() == 9) {
        validateWorkSheetIssueURLUDA(udaDef, issueData.getString(udaName), ve);
      } else if (udaDef.getUdaType() == 3) {
        validateWorkSheetIssueDateUDA(udaDef, issueData.getString(udaName), ve);
      } else if (udaDef.getUdaType() == 12) {
        validateWorkSheetIssueTimeUDA(udaDef, issueData.getString(udaName), ve);
      } else if (udaDef.getUdaType() == 4) {
        validateWorkSheetIssueUserIDUDA(udaDef, projTeam, issueData, ve);
      } else if (udaDef.getUdaType() == 5) {
        validateWorkSheetIssueSelectionUDA(udaDef, issueData, ve);
      } else if (udaDef.getUdaType() == 14) {
        validateWorkSheetIssueProjectUDA(udaDef, issueData, ve);
      } else if (udaDef.getUdaType() == 17) {
        // The issue type key is read from issueData, so it must be present there for the tree
        // lookup.
        validateWorkSheetIssueMultiLayerSelectionUDA(udaDef, issueData, ve, issueData.getInt("issueTypeKey"));
      }
    }
  }

  /**
   * Missing and blank cells are turned into RuntimeException so they share the first catch.
   * NumberFormatException and JSONException are RuntimeExceptions too, so a non-integer cell also
   * gets the "not legal column" suffix. For example, row 5 gives "<row label> 5 <column>
   * <suffix>".
   */
  public static void convertToNonEmptyNumericValue(JSONObject excel, JSONObject output, int refNo, String key, int rowNum, String columnName, CtuResourceBundle rb, ValidationException ve) {
    try {
      if (!excel.has(String.valueOf(refNo))) {
        throw new RuntimeException();
      }
      if (excel.getString(String.valueOf(refNo)).trim().isEmpty()) {
        throw new RuntimeException();
      }
      output.put(key, Integer.parseInt(excel.getString(String.valueOf(refNo))));
    } catch (RuntimeException re) {
      String msg = String.format("%s %d %s %s", rb.getString("msg.validation.not_legal_row_number"), rowNum, columnName, rb.getString("msg.validation.not_legal_column_name"));
      ve.addMessage(msg);
    } catch (Exception e) {
      String msg = String.format("%s %d %s", rb.getString("msg.validation.not_legal_row_number"), rowNum, columnName);
      ve.addMessage(msg);
    }
  }

  /**
   * Same flow as the numeric version, but the cell text is copied unchanged once it is known not
   * to be blank.
   */
  public static void convertToNonEmptyTextValue(JSONObject excel, JSONObject output, int refNo, String key, int rowNum, String columnName, CtuResourceBundle rb, ValidationException ve) {
    try {
      if (!excel.has(String.valueOf(refNo))) {
        throw new RuntimeException();
      }
      if (excel.getString(String.valueOf(refNo)).trim().isEmpty()) {
        throw new RuntimeException();
      }
      output.put(key, excel.getString(String.valueOf(refNo)));
    } catch (RuntimeException re) {
      String msg = String.format("%s %d %s %s", rb.getString("msg.validation.not_legal_row_number"), rowNum, columnName, rb.getString("msg.validation.not_legal_column_name"));
      ve.addMessage(msg);
    } catch (Exception e) {
      String msg = String.format("%s %d %s", rb.getString("msg.validation.not_legal_row_number"), rowNum, columnName);
      ve.addMessage(msg);
    }
  }

  /**
   * Caches super user lookups by userID; users that are not super users are cached as null.
   */
  public static User getSuperUser(UserIF userIF, Map<String, User> memoizedSuperUser, int companyKey, String userID) {
    // containsKey is used instead of a null check, so a cached null answer also skips the lookup.
    if (memoizedSuperUser.containsKey(userID)) {
      return memoizedSuperUser.get(userID);
    }
    // A failed lookup is treated like a non-super user and cached as null, so it is not retried
    // for this map.
    try {
      User user = userIF.getUser(companyKey, userID);
      if (user.isSuperUser()) {
        memoizedSuperUser.put(userID, user);
        return user;
      }
    } catch (Exception ignore) {
    }
    memoizedSuperUser.put(userID, null);
    return null;
  }

  /**
   * Picks a user from the row and checks that the user may work. If the cell is absent or equals
   * the current user's ID, the current user is kept. The result is always written, even after
   * errors.
   */
  public static void convertToValidUserKey(JSONObject excel, JSONObject output, User currentUser, ProjTeam projTeam, List<User> projMembers, int biaRefNo, String key, int rowNum, String columnName, CtuResourceBundle rb, ValidationException ve) {
    User selectedUser = currentUser;
    if (excel.has(String.valueOf(biaRefNo))) {
      String userID = excel.getString(String.valueOf(biaRefNo));
      if (!userID.equals(currentUser.getUserID())) {
        Optional<User> user = projMembers.stream().filter(u -> u.getUserID().equals(userID)).findFirst();
        if (user.isPresent()) {
          selectedUser = user.get();
        } else {
          String msg = String.format("%s %d %s %s", rb.getString("msg.validation.not_legal_row_number"), rowNum, columnName, rb.getString("msg.validation.uda_bad_user_id"));
          ve.addMessage(msg);
        }
      }
    }
    // The role check is skipped only when a super user selects themselves.
    if (!(currentUser.isSuperUser() && (selectedUser.getUserKey() == currentUser.getUserKey()))) {
      // get user role
      UserProjRole role = projTeam.getUserProjRole(selectedUser.getUserID());
      // A user with no project role or who is not active gets the bad-user message; an active
      // member whose role cannot work gets the worksheet message.
      if ((role != null) && selectedUser.isActive()) {
        if (!role.canWork()) {
          String msg = String.format("%s %d %s %s", rb.getString("msg.validation.not_legal_row_number"), rowNum, columnName, rb.getString("msg.validation.not_legal_worksheet_browser"));
          ve.addMessage(msg);
        }
      } else {
        String msg = String.format("%s %d %s %s", rb.getString("msg.validation.not_legal_row_number"), rowNum, columnName, rb.getString("msg.validation.uda_bad_user_id"));
        ve.addMessage(msg);
      }
    }
    output.put(key, selectedUser.getUserKey());
  }

  public static void convertToValidPriority(JSONObject excel, JSONObject output, List<IssuePriority> priorityList, int rowNum, String priorityTitle, CtuResourceBundle rb, ValidationException ve) {
    // The priority is matched by exact, case-sensitive summary text; the first match wins.
    if (excel.has(String.valueOf(6005))) {
      String priorityName = excel.getString(String.valueOf(6005));
      Optional<IssuePriority> p = priorityList.stream().filter(pr -> pr.getSummary().equals(priorityName)).findFirst();
      if (p.isPresent()) {
        output.put("priority", p.get().getPriorityKey());
      } else {
        String msg = String.format("%s %d %s %s", rb.getString("msg.validation.not_legal_row_number"), rowNum, priorityTitle, rb.getString("msg.validation.bad_issue_priority"));
        ve.addMessage(msg);
      }
    } else {
      // With no cell, the first priority in the list is used. An empty list leaves "priority"
      // unset and adds no message.
      Optional<IssuePriority> p = priorityList.stream().findFirst();
      p.ifPresent(issuePriority -> output.put("priority", issuePriority.getPriorityKey()));
    }
  }

  /**
   * A missing or blank cell writes nothing and adds no message.
   */
  public static void convertToValidDate(JSONObject excel, JSONObject output, int refNo, String key, int rowNum, String columnName, CtuResourceBundle rb, ValidationException ve) {
    if (excel.has(String.valueOf(refNo)) && !excel.getString(String.valueOf(refNo)).trim().isEmpty()) {
      String value = excel.getString(String.valueOf(refNo));
      // Each pattern accepts "-" or "/" in either position, so mixed forms such as "2024/03-05"
      // also match. Slashes are turned into dashes before parsing.
      String[] patterns = {"(\\d{4})(-|\\/)(0[0-9]|1[0-2])(-|\\/)([0-2][0-9]|3[0-1])",
          "(\\d{4})(-|\\/)(0[0-9]|1[0-2])(-|\\/)([0-2][0-9]|3[0-1]) ([01][0-9]|2[0-3]):([0-5][0-9])",
          "(\\d{4})(-|\\/)(0[0-9]|1[0-2])(-|\\/)([0-2][0-9]|3[0-1]) ([01][0-9]|2[0-3]):([0-5][0-9]):([0-5][0-9])"};
      String[] formats = {"yyyy-MM-dd", "yyyy-MM-dd HH:mm", "yyyy-MM-dd HH:mm:ss"};
      for (int i = 0; i < patterns.length; i++) {
        Pattern p = Pattern.compile(patterns[i]);
        Matcher m = p.matcher(value);
        // The regex allows month 00 and day 31 in any month, and strict parsing rejects those. The
        // loop then falls through to the bad-format message.
        if (m.matches()) {
          try {
            SimpleDateFormat format = new SimpleDateFormat(formats[i]);
            format.setLenient(false);
            // "2024/03/05 14:30" matches the second pattern, is parsed as "2024-03-05 14:30" in
            // the JVM's default time zone, and is stored as epoch milliseconds.
            Date d = format.parse(value.replaceAll("/", "-"));
            output.put(key, d.getTime());
            return;
          } catch (ParseException e) {
            e.printStackTrace();
          }
        }
      }
      String msg = String.format("%s %d %s %s", rb.getString("msg.validation.not_legal_row_number"), rowNum, columnName, rb.getString("msg.validation.bad_date_format"));
      ve.addMessage(msg);
    }
  }

  /**
   * Copies the cell as it is, even when it is empty, and writes nothing when the key is absent.
   */
  public static void convertTextIfExist(JSONObject excel, JSONObject output, int refNo, String key) {
    if (excel.has(String.valueOf(refNo))) {
      output.put(key, excel.getString(String.valueOf(refNo)));
    }
  }

  public static void convertToValidIssueState(JSONObject excel, JSONObject output, IssueType issueType, List<IssueStateDef> issueStateDefs, int rowNum, CtuResourceBundle rb, ValidationException ve) {
    // An issue type in process mode cannot take a state from the sheet, so a single message
    // without a row number is added and nothing is written.
    if (issueType.isIssueProcessingModeProcess()) {
      ve.addMessage(rb.getString("msg.validation.not_legal_state_mode"));
      return;
    }
    if (excel.has(String.valueOf(6020))) {
      String stateName = excel.getString(String.valueOf(6020));
      // A blank state cell writes nothing, so the default state below is not applied either.
      if (stateName.trim().isEmpty()) {
        return;
      }
      Optional<IssueStateDef> s = issueStateDefs.stream().filter(pr -> pr.getStateName().equals(stateName)).findFirst();
      if (s.isPresent()) {
        output.put("issueStateKey", s.get().getStateKey());
      } else {
        String msg = String.format("%s %d %s %s", rb.getString("msg.validation.not_legal_row_number"), rowNum, rb.getString("wm.label.mars.state"), rb.getString("msg.validation.bad_issue_state"));
        ve.addMessage(msg);
      }
    } else {
      // With no state cell, the first state definition is used, if there is one.
      Optional<IssueStateDef> s = issueStateDefs.stream().findFirst();
      s.ifPresent(state -> output.put("issueStateKey", state.getStateKey()));
    }
  }

  /**
   * Joins the URL cell "<refNo>_0" and the name cell "<refNo>_1" as "url;name". For example, url
   * "u" with no name gives "u;", and two empty cells give "".
   */
  public static void convertValidURLUDA(JSONObject excel, JSONObject output, MarsUdaDef udaDef) {
    String urlKey = udaDef.getRefNo() + "_0";// URL part
    String nameKey = udaDef.getRefNo() + "_1";// display name part
    String key = "uda" + udaDef.getRefNo();
    String url = excel.has(urlKey) ? excel.getString(urlKey) : "";
    String name = excel.has(nameKey) ? excel.getString(nameKey) : "";
    String value = (url.isEmpty() && name.isEmpty()) ? "" : url + ";" + name;
    // A required URL UDA with a blank URL returns without writing the key, so the output has no
    // entry for it.
    if (udaDef.isRequired() && url.trim().isEmpty()) {
      return;
    }
    if (!value.isEmpty()) {
      output.put(key, value);
    } else {
      output.put(key, "");
    }
  }

  public static void convertValidDateUDA(JSONObject excel, JSONObject output, MarsUdaDef udaDef, int rowNum, CtuResourceBundle rb, ValidationException ve) {
    // Each separator is optional but each part needs exactly two digits. "2024/03/05" becomes
    // "20240305", while "2024-3-5" fails and adds the bad-format message.
    Pattern p = Pattern.compile("(\\d{4})[-/]?(\\d{2})[-/]?(\\d{2})");
    String key = String.valueOf(udaDef.getRefNo());
    String dateValue = excel.has(key) ? excel.getString(key).trim() : "";
    Matcher m = p.matcher(dateValue);
    if (!dateValue.isEmpty()) {
      if (m.matches()) {
        String year = m.group(1);
        String month = m.group(2);
        String date = m.group(3);
        output.put("uda" + udaDef.getRefNo(), year + month + date);
      } else {
        String msg = String.format("%s %d %s %s", rb.getString("msg.validation.not_legal_row_number"), rowNum, udaDef.getUdaName(), rb.getString("msg.validation.bad_date_format"));
        ve.addMessage(msg);
      }
    }
  }

  public static void convertValidTimeUDA(JSONObject excel, JSONObject output, MarsUdaDef udaDef, int rowNum, CtuResourceBundle rb, ValidationException ve) {
    if (excel.has(String.valueOf(udaDef.getRefNo())) && !excel.getString(String.valueOf(udaDef.getRefNo())).trim().isEmpty()) {
      String text = excel.getString(String.valueOf(udaDef.getRefNo()));
      // Tries 12-hour with seconds, 24-hour with seconds, 12-hour, then 24-hour; each pattern must
      // match the whole cell.
      String[] patterns = new String[]{"([0-1][0-9]):([0-5][0-9]):([0-6][0-9])\\s*(AM|PM)",
          "([01][0-9]|2[0-3]):([0-5][0-9]):([0-6][0-9])", "([0-1][0-9]):([0-5][0-9])\\s*(AM|PM)",
          "([01][0-9]|2[0-3]):([0-5][0-9])"};
      // Holds the AM/PM group index for each pattern, or -1 for the 24-hour forms.
      int[] lastGroupIndex = new int[]{4, -1, 3, -1};
      for (int i = 0; i < patterns.length; i++) {
        Pattern p = Pattern.compile(patterns[i]);
        Matcher m = p.matcher(text);
        if (m.matches()) {
          // Seconds are matched by the pattern but not used; only hour and minute go into the
          // stored value.
          int hour = Integer.parseInt(m.group(1));
          int minutes = Integer.parseInt(m.group(2));
          if (lastGroupIndex[i] >= 1) {
            String apm = m.group(lastGroupIndex[i]);
            // "02:15 PM" gives hour 14 and "12:30 AM" gives hour 0. An hour of 12 or more with PM
            // is left as it is.
            if (apm.equals("PM") && hour < 12) {
              hour += 12;
            } else if (apm.equals("AM") && hour == 12) {
              hour = 0;
            }
          }
          String value = IssueTimeUDAHelper.toValue(hour, minutes, rb);
          output.put("uda" + udaDef.getRefNo(), value);
          return;
        }
      }
      String msg = String.format("%s %d %s %s", rb.getString("msg.validation.not_legal_row_number"), rowNum, udaDef.getUdaName(), rb.getString("msg.validation.bad_time_format"));
      ve.addMessage(msg);
    } else {
      // A missing or blank cell clears the UDA by writing an empty string.
      output.put("uda" + udaDef.getRefNo(), "");
    }
  }

  public static void convertValidSelectionOrUserIDUDA(JSONObject excel, JSONObject output, MarsUdaDef marsUdaDef, int rowNum, CtuResourceBundle rb, ValidationException ve) {
    String key = "uda" + marsUdaDef.getRefNo();
    if (excel.has(String.valueOf(marsUdaDef.getRefNo()))) {
      // store origin value before filter by selectionMap/duplicate
      String origin = excel.getString(String.valueOf(marsUdaDef.getRefNo()));
      // split drops trailing empty strings but keeps inner ones, so "a,,b" still yields an empty
      // token.
      String[] splitSelections = origin.split(",");
      if (marsUdaDef.allowMultipleSelection()) {
        boolean isDuplicate = false;
        HashMap<String, String> filterSelectionMap = new HashMap<>();
        for (String s : splitSelections) {
          // Duplicates set the flag once, so only one duplicate message is added per cell.
          if (filterSelectionMap.containsKey(s) && !isDuplicate) {
            isDuplicate = true;
          }
          filterSelectionMap.put(s, s);
        }
        if (isDuplicate) {
          String msg = String.format("%s %d %s", rb.getString("msg.validation.not_legal_row_number"), rowNum, marsUdaDef.getUdaType() == 4 ? rb.getString("msg.validation.duplicate_user_id") : rb.getString("msg.validation.duplicate_selection"));
          ve.addMessage(msg);
        }
        // The value is rebuilt from the HashMap's keys, so duplicates are removed but the original
        // order is not kept. For example, "a,b,a" is reported and stored as the two distinct
        // values.
        output.put(key, CtuUtil.joinTokens(filterSelectionMap.keySet(), ","));
      } else {
        // A single-choice UDA given several values gets a message, but all values are still
        // written, joined as they came.
        if (splitSelections.length > 1) {
          String msg = String.format("%s %d %s", rb.getString("msg.validation.not_legal_row_number"), rowNum, marsUdaDef.getUdaType() == 4 ? rb.getString("msg.validation.multiple_user_id") : rb.getString("msg.validation.multiple_selection"));
          ve.addMessage(msg);
        }
        output.put(key, CtuUtil.joinTokens(Arrays.asList(splitSelections), ","));
      }
    }
  }
}

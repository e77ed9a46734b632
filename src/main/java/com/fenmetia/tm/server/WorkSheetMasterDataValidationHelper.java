/*
 * Checks input strings against a user-defined attribute definition (UdaDef) and collects each
 * failure as a message in a caller-supplied ValidationException instead of throwing.
 * validateSelection, validateDate and validateNumeric choose their rules from the definition's
 * type code and bound attributes. All of them report through handleError, which prefixes the
 * message with a display name so one exception can hold messages for many fields. The static
 * methods read none of the instance fields.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.tm.data.MasterDataBase;
import com.fenmetia.tm.data.ProjTeam;
import com.fenmetia.tm.data.UdaDef;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkSheetSetting;
import com.fenmetia.tm.data.dao.MasterDataDaoIF;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class WorkSheetMasterDataValidationHelper {
    private final static Logger _cat = LoggerFactory.getLogger(WorkSheetMasterDataValidationHelper.class);
    @Autowired
    protected UserIF userIF;
    @Autowired
    protected MasterDataDaoIF masterDataDaoIF;
    protected List<MasterDataBase> newMasterDatas = new LinkedList<>();

    protected HashMap<Integer, UdaDef> udaDefHashMap;


    public static final String MASTERDATA_ID = "masterDataId";
    public static final String MASTERDATA_OBJ_KEY = "masterDataObjKey";
    public static final String MASTERDATA_NAME = "masterDataName";
    public static final String MASTERDATA_DESC = "masterDataDESC";
    public static final String MASTERDATA_PARENT_KEY = "parentObjKey";

    public static final String MASTERDATA_NO_STR = "masterDataNoStr";
    public static final String MASTERDATA_SEQ_NO = "seqNo";
    public static final String MASTERDATA_OWNER_KEY = "masterDataOwnerKey";
    public static final String IS_APPEND_DESC = "isAppendDesc";

    /**
     * Parses as a float and truncates toward zero, so "3.9" gives 3 and "-2.7" gives -2. Values
     * beyond int range clamp to Integer.MIN_VALUE or MAX_VALUE, "NaN" gives 0, and non-numeric
     * text throws NumberFormatException.
     */
    public static int parseFloatStrToInt(String val)
    {
        Float f = Float.parseFloat(val);
        int result = f.intValue();
        return result;
    }

    /**
     * Whitespace-only text counts as empty because of the trim; a null argument throws
     * NullPointerException.
     */
    public static boolean isEmptyString(String val)
    {
        return val.trim().isEmpty();
    }

    /**
     * Only type 5, matched against the definition's selection list, and type 4, looked up as a
     * user ID in projTeam, are checked; any other type passes. Failures are only appended to ve,
     * so the caller must inspect it afterwards.
     */
    public static void validateSelection(User user, UdaDef udaDef, String newSelection, ProjTeam projTeam, ValidationException ve) {
        //空值直接跳過
        if (WorkSheetMasterDataValidationHelper.isEmptyString(newSelection))
            return;
        CtuResourceBundle rb = user.getResourceBundle();
        int udaType = udaDef.getUdaType();
        boolean isValidSelection = false;
        if (udaType == 5) {
            //select option request
            List<String> selectionArray = udaDef.getSelectionArray();
            // Matching is exact and case-sensitive, so "Yes" does not match a listed "yes".
            for (String selection : selectionArray) {
                if (newSelection.equals(selection))
                    isValidSelection = true;
            }
            if (!isValidSelection)
                WorkSheetMasterDataValidationHelper.handleError(user, ve, udaDef, rb.getStringWithArgs("msg.validation.masterdata_selection_error"));
        } else if (udaType == 4) {
            // projTeam is dereferenced only in this branch, so a null projTeam fails only for type
            // 4.
            User member = projTeam.getUserByUserID(newSelection);
            if(member!=null) isValidSelection = true;
            if (!isValidSelection) {
                WorkSheetMasterDataValidationHelper.handleError(user, ve, udaDef, rb.getStringWithArgs("msg.validation.user_id_is_not_found"));
            }
        }
    }

    /**
     * Value and bounds are parsed as whole integers, with udaAttr2 the inclusive lower limit and
     * udaAttr1 the inclusive upper limit; an empty attribute leaves that side open. Example: attr2
     * "100", attr1 empty, value "99" adds only the before-range message. A non-numeric value or
     * bound throws NumberFormatException to the caller instead of adding a message.
     */
    public static void validateDate(User user, UdaDef udaDef, String value, ValidationException ve) {
        CtuResourceBundle rb = user.getResourceBundle();
        boolean isValidDate = false;
        int minDate = !udaDef.getUdaAttr2().isEmpty() ? Integer.parseInt(udaDef.getUdaAttr2()) : Integer.MIN_VALUE;
        int maxDate = !udaDef.getUdaAttr1().isEmpty() ? Integer.parseInt(udaDef.getUdaAttr1()) : Integer.MAX_VALUE;
        int inputDate = Integer.parseInt(value);
        if (inputDate < minDate) {
            WorkSheetMasterDataValidationHelper.handleError(user, ve, udaDef, rb.getStringWithArgs("msg.validation.date_before_range"));
        }
        if (inputDate > maxDate) {
            WorkSheetMasterDataValidationHelper.handleError(user, ve, udaDef, rb.getStringWithArgs("msg.validation.date_after_range"));
        }
    }

    /**
     * Each labelled case first proves the value parses, adding a format message and breaking out
     * before the range check if it does not. It then compares the value against optional inclusive
     * bounds, udaAttr2 as minimum and udaAttr1 as maximum. Types other than 1, 8 and 11 add
     * nothing.
     */
    public static void validateNumeric(User user, UdaDef udaDef, String value, ValidationException ve) {
        int udaType = udaDef.getUdaType();
        CtuResourceBundle rb = user.getResourceBundle();
        switch (udaType) {
            //number
            case 1:
                String intMin = !udaDef.getUdaAttr2().isEmpty() ? udaDef.getUdaAttr2() : "";
                String intMax = !udaDef.getUdaAttr1().isEmpty() ? udaDef.getUdaAttr1() : "";
                try {
                    Integer.valueOf(value).intValue();
                } catch (NumberFormatException ne) {
                    WorkSheetMasterDataValidationHelper.handleError(user, ve, udaDef, rb.getStringWithArgs("msg.validation.value_non_integer"));
                    break;
                }
                _cat.info("Validate Numberic[INT], intMin: {}, intMax: {}, input: {}", intMin, intMax, value);
                // The local ValidationException only jumps to the shared over-range message and
                // never reaches ve itself. Example: min "1", max "10", value "11": 10 < 11 throws,
                // adding number_over_range. A bound that is not an integer throws
                // NumberFormatException, which this catch does not handle.
                try {
                    if (!intMin.isEmpty() && Integer.valueOf(intMin).intValue() > Integer.valueOf(value).intValue()) {
                        throw new ValidationException();
                    }
                    if (!intMax.isEmpty() && Integer.valueOf(intMax).intValue() < Integer.valueOf(value).intValue()) {
                        throw new ValidationException();
                    }
                } catch (ValidationException ven) {
                    WorkSheetMasterDataValidationHelper.handleError(user, ve, udaDef, rb.getStringWithArgs("msg.validation.number_over_range"));
                }
                break;
            //float
            case 8:
                String floatMin = !udaDef.getUdaAttr2().isEmpty() ? udaDef.getUdaAttr2() : "";
                String floatMax = !udaDef.getUdaAttr1().isEmpty() ? udaDef.getUdaAttr1() : "";
                Float floatValue;
                try {
                    // Float.valueOf also accepts forms such as "1e3" or "NaN"; a NaN value
                    // compares false against both bounds and so passes the range check.
                    floatValue = Float.valueOf(value);
                } catch (NumberFormatException ne) {
                    WorkSheetMasterDataValidationHelper.handleError(user, ve, udaDef, rb.getStringWithArgs("msg.validation.value_non_float"));
                    break;
                }
                _cat.info("Validate Numberic[FLOAT], floatMin: {}, floatMax: {}, input: {}", floatMin, floatMax, value);
                try {
                    if (!floatMin.isEmpty() && Float.valueOf(floatMin) > floatValue) {
                        throw new ValidationException();
                    }
                    if (!floatMax.isEmpty() && Float.valueOf(floatMax) < floatValue) {
                        throw new ValidationException();
                    }
                } catch (ValidationException ven) {
                    WorkSheetMasterDataValidationHelper.handleError(user, ve, udaDef, rb.getStringWithArgs("msg.validation.number_over_range"));
                }
                break;
            //long
            case 11:
                String longMin = !udaDef.getUdaAttr2().isEmpty() ? udaDef.getUdaAttr2() : "";
                String longMax = !udaDef.getUdaAttr1().isEmpty() ? udaDef.getUdaAttr1() : "";
                Long longValue;
                try {
                    // Long input reuses the non-integer message, so "1.5" reports the same text as
                    // it does for type 1.
                    longValue = Long.parseLong(value);
                } catch (NumberFormatException ne) {
                    WorkSheetMasterDataValidationHelper.handleError(user, ve, udaDef, rb.getStringWithArgs("msg.validation.value_non_integer"));
                    break;
                }
                _cat.info("Validate Numberic[LONG], longMin: {}, longMax: {}, input: {}", longMin, longMax, value);
                try {
                    if (!longMin.isEmpty() && Long.parseLong(longMin) > longValue) {
                        throw new ValidationException();
                    }
                    if (!longMax.isEmpty() && Long.parseLong(longMax) < longValue) {
                        throw new ValidationException();
                    }
                } catch (ValidationException ven) {
                    WorkSheetMasterDataValidationHelper.handleError(user, ve, udaDef, rb.getStringWithArgs("msg.validation.number_over_range"));
                }
                break;
        }
    }

    /**
     * Builds "name : type". When biaSeries is 40002 the name comes from the worksheet setting in
     * the user's language; otherwise it comes from the key "wm.label.masterdata.bia_" plus the
     * number, so 7 looks up "wm.label.masterdata.bia_7". workSheetSetting is read only in the
     * 40002 case.
     */
    public static void handleError(User user, ValidationException ve, int biaSeries, String type, WorkSheetSetting workSheetSetting) {
        CtuResourceBundle rb = user.getResourceBundle();
        StringBuilder message = new StringBuilder();
        String biaName = biaSeries == 40002 ?
                workSheetSetting.getBiaSummaryByLang(user) :
                rb.getString("wm.label.masterdata." + "bia_" + biaSeries);
        message.append(biaName).append(" : ").append(type);
        ve.addMessage(message.toString());
    }

    /**
     * Uses the same "name : type" form, taking the name from the definition in the user's
     * language; callers here pass text already resolved from the resource bundle.
     */
    public static void handleError(User user, ValidationException ve, UdaDef udaDef, String type) {
        StringBuilder message = new StringBuilder();
        message.append(udaDef.getUdaName(user.getLanguage())).append(" : ").append(type);
        ve.addMessage(message.toString());
    }

}

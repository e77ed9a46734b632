/*
 * Checks the filter form of a task report, where each field has several inputs named with the
 * suffixes _0 and _1, used by the ...Start and ...End helpers, and, for date-type fields, _2 and
 * _3, used by validatePassedDay and validateDueDay. validate covers the built-in created_at and
 * last_modified_at fields, the SdaDef and UdaDef definitions, and a fixed list of
 * schedule_duration fields. All checks add their messages to the caller's ValidationException,
 * which is thrown once at the end if it holds any message. The checks a definition gets depend
 * only on its type number.
 */
package com.fenmetia.tm.server.validator;

import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.SdaDef;
import com.fenmetia.tm.data.UdaDef;
import com.fenmetia.tm.server.BasicValidation;

import java.util.Iterator;
import java.util.List;

public class TaskReportCriteriaValidator {
    private FormSetting fs;
    /**
     * Comes from the caller, so messages it already held before validate also cause the throw.
     */
    private ValidationException ve;
    private List<SdaDef> sdaDefs;
    private List<UdaDef> udaDefs;


    public TaskReportCriteriaValidator(FormSetting fs, ValidationException ve,
                                       List<SdaDef> sdaDefs, List<UdaDef> udaDefs) {
        this.fs = fs;
        this.sdaDefs = sdaDefs;
        this.udaDefs = udaDefs;
        this.ve = ve;
    }

    public void validate() throws ValidationException {
        validateCreatedAt();
        validateLastModifiedAt();
        validateSdaDefs();
        validateUdaDefs();
        validateBiaDefs();
        if (ve.hasMessage()) {
            throw ve;
        }
     }

    /**
     * Built-in fields pass their label as the display name with the translate flag true, and they
     * get no _3 check.
     */
    private void validateCreatedAt() {
        validateDateStart("created_at", "created_at", true);
        validateDateEnd("created_at", "created_at", true);
        validatePassedDay("created_at", "created_at", true);
    }

    private void validateLastModifiedAt() {
        validateDateStart("last_modified_at", "last_modified_at", true);
        validateDateEnd("last_modified_at", "last_modified_at", true);
        validatePassedDay("last_modified_at", "last_modified_at", true);
    }

    /**
     * The type tests are separate ifs. A type-3 definition with ref no 5 checks sda5_0 and sda5_1
     * with validateDate and sda5_2 and sda5_3 with validatePositiveInteger. Types 1, 11 and 8
     * check only _0 and _1, as int, long and double respectively, and other types get nothing. The
     * display name is the definition's own name, passed with the translate flag false.
     */
    private void validateSdaDefs() {
        Iterator<SdaDef> sdaOrders = sdaDefs.iterator();
        while (sdaOrders.hasNext()) {
            SdaDef sdaDef = sdaOrders.next();
            if(sdaDef.getSdaType() == 3){
                validateDateStart("sda" + sdaDef.getSdaRefNo(), sdaDef.getSdaName(), false);
                validateDateEnd("sda" + sdaDef.getSdaRefNo(), sdaDef.getSdaName(), false);
                validatePassedDay("sda" + sdaDef.getSdaRefNo(), sdaDef.getSdaName(), false);
                validateDueDay("sda" + sdaDef.getSdaRefNo(), sdaDef.getSdaName(), false);
            }
            if (sdaDef.getSdaType() == 1) {
                validateIntegerStart("sda" + sdaDef.getSdaRefNo(), sdaDef.getSdaName());
                validateIntegerEnd("sda" + sdaDef.getSdaRefNo(), sdaDef.getSdaName());
            }
            if (sdaDef.getSdaType() == 11) {
                validateLongStart("sda" + sdaDef.getSdaRefNo(), sdaDef.getSdaName());
                validateLongEnd("sda" + sdaDef.getSdaRefNo(), sdaDef.getSdaName());
            }
            if(sdaDef.getSdaType() == 8){
                validateFloatStart("sda" + sdaDef.getSdaRefNo(), sdaDef.getSdaName());
                validateFloatEnd("sda" + sdaDef.getSdaRefNo(), sdaDef.getSdaName());
            }
        }
    }

    /**
     * Follows the same scheme as validateSdaDefs, except that a calculation UDA also gets the
     * double checks whatever its type, so a calculation UDA of type 1 is checked both as int and
     * as double.
     */
    private void validateUdaDefs() {
        Iterator<UdaDef> udaOrders = udaDefs.iterator();
        while (udaOrders.hasNext()) {
            UdaDef udaDef = udaOrders.next();
            if(udaDef.getUdaType() == 3){
                validateDateStart("uda" + udaDef.getUdaRefNo(), udaDef.getUdaName(), false);
                validateDateEnd("uda" + udaDef.getUdaRefNo(), udaDef.getUdaName(), false);
                validatePassedDay("uda" + udaDef.getUdaRefNo(), udaDef.getUdaName(), false);
                validateDueDay("uda" + udaDef.getUdaRefNo(), udaDef.getUdaName(), false);
            }
            if (udaDef.getUdaType() == 1) {
                validateIntegerStart("uda" + udaDef.getUdaRefNo(), udaDef.getUdaName());
                validateIntegerEnd("uda" + udaDef.getUdaRefNo(), udaDef.getUdaName());
            }
            if (udaDef.getUdaType() == 11) {
                validateLongStart("uda" + udaDef.getUdaRefNo(), udaDef.getUdaName());
                validateLongEnd("uda" + udaDef.getUdaRefNo(), udaDef.getUdaName());
            }
            if(udaDef.getUdaType() == 8 || udaDef.isCalculationUDA()){
                validateFloatStart("uda" + udaDef.getUdaRefNo(), udaDef.getUdaName());
                validateFloatEnd("uda" + udaDef.getUdaRefNo(), udaDef.getUdaName());
            }
        }
    }

    /**
     * Each number n yields four checks, on schedule_duration_n_0 through schedule_duration_n_3,
     * with "task.bia_n" as the display name and the translate flag true. For 1021 these are
     * schedule_duration_1021_0 to schedule_duration_1021_3.
     */
    private void validateBiaDefs() {
        int[] scheduleBias = {
                1021, 
                1022, 
                1023, 
                1024, 
                1025, 
                1026,             
                
                1027, 
                1028, 
                1029, 
                1030, 
                1031,
                1032, 
                1033, 
                1034 };
        for(int scheduleBia : scheduleBias) {
            validateDateStart("schedule_duration_" + scheduleBia, "task.bia_" + scheduleBia, true);
            validateDateEnd("schedule_duration_" + scheduleBia, "task.bia_" + scheduleBia, true);
            validatePassedDay("schedule_duration_" + scheduleBia, "task.bia_" + scheduleBia, true);
            validateDueDay("schedule_duration_" + scheduleBia, "task.bia_" + scheduleBia, true);
        }
    }

    /**
     * The date and day helpers append their suffix to the label to form the field name, so a field
     * is checked only if the form names its inputs this way.
     */
    private void validateDateStart(String label, String displayName, boolean translateDisplayName) {
        BasicValidation.validateDate(fs, label + "_0", displayName,
            true, translateDisplayName, ve);
    }

    private void validateDateEnd(String label, String displayName, boolean translateDisplayName) {
        BasicValidation.validateDate(fs, label + "_1", displayName,
            true, translateDisplayName, ve);
    }

    /**
     * Hands BasicValidation three message keys for this day field; validateDueDay passes the same
     * keys for the _3 input.
     */
    private void validatePassedDay(String label, String displayName, boolean translateDisplayName) {
        BasicValidation.validatePositiveInteger(fs, label + "_2", displayName,
            translateDisplayName, true, ve, true,
            "msg.validation.no_value",
            "msg.validation.can_not_be_less_than_zero",
            "msg.validation.value_must_be_int");
    }

    private void validateDueDay(String label, String displayName, boolean translateDisplayName) {
        BasicValidation.validatePositiveInteger(fs, label + "_3", displayName,
            translateDisplayName, true, ve, true,
            "msg.validation.no_value",
            "msg.validation.can_not_be_less_than_zero",
            "msg.validation.value_must_be_int");
    }


    /**
     * The numeric helpers use only the _0 and _1 inputs and, unlike the date helpers, take no
     * translate flag from their caller.
     */
    private void validateIntegerStart(String label, String displayName) {
        BasicValidation.validateInteger(fs, label + "_0", displayName,
            false, true, ve);
    }

    private void validateIntegerEnd(String label, String displayName) {
        BasicValidation.validateInteger(fs, label + "_1", displayName,
            false, true, ve);
    }

    private void validateLongStart(String label, String displayName) {
        BasicValidation.validateLong(fs, label + "_0", displayName, false, true, ve);
    }

    private void validateLongEnd(String label, String displayName) {
        BasicValidation.validateLong(fs, label + "_1", displayName, false, true, ve);
    }

    private void validateFloatStart(String label, String displayName) {
        BasicValidation.validateDouble(fs, label + "_0", displayName,
            false, true, ve);
    }

    private void validateFloatEnd(String label, String displayName) {
        BasicValidation.validateDouble(fs, label + "_1", displayName,
            false, true, ve);
    }
}

/*
 * Checks a form that edits several non-project time codes at once and gathers every message in one
 * ValidationException, which is thrown after all checks have run. validate first reads the edited
 * keys from the "selectTimeCode" field, and both checks then use them. Every edited name_<key>
 * field must be non-blank. Every edited id_<key> must differ from the IDs of the unedited codes
 * and from the other edited IDs.
 */
package com.fenmetia.tm.server.validator;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.TimeCode;
import com.fenmetia.tm.server.TMServerUtil;
import com.google.common.collect.Lists;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EditTimeCodeValidator {
    private static final Logger LOG = LoggerFactory.getLogger(EditTimeCodeValidator.class);
    private ValidationException ve = new ValidationException();
    private List<TimeCode> allNonProjectTimeCodes;
    private FormSetting fs;
    private CtuResourceBundle rb;
    private List<Integer> editedTimeCodeKeys;

    public EditTimeCodeValidator(List<TimeCode> allNonProjectTimeCodes, FormSetting fs, CtuResourceBundle rb) {
        this.allNonProjectTimeCodes = allNonProjectTimeCodes;
        this.fs = fs;
        this.rb = rb;
    }

    /**
     * editedTimeCodeKeys must be set before the checks run, because both checks and
     * getCurrentTimeCodeIds read it.
     */
    public void validate() throws ValidationException {
        editedTimeCodeKeys = getEditedTimeCodeKeys();
        validateCodeNameIsNotEmpty();
        validateCodeIdIsUnique();
        if (ve.hasMessage()) {
            throw ve;
        }
    }
    private void validateCodeNameIsNotEmpty() {
        for (Integer codeKey : editedTimeCodeKeys) {
            if (fs.getValue("name_" + codeKey).trim().isEmpty()) {
                ve.addMessage("msg.validation.time_code_name_empty");
            }
        }
    }

    /**
     * Adds each accepted ID to the list as it goes, so repeats among edited rows are caught. For
     * example, with unedited IDs [A, B] and edited keys 3 and 7 both set to " C ", key 3 adds "C"
     * and key 7 is reported. Values are compared after trim and are case-sensitive.
     */
    private void validateCodeIdIsUnique() {
        List<String> ids = getCurrentTimeCodeIds();
        for (Integer codeKey : editedTimeCodeKeys) {
            String newId = fs.getValue("id_" + codeKey).trim();
            if (ids.contains(newId)) {
                ve.addMessage(rb.getString("msg.validation.not_repeat_time_code_id") + ":" + newId);
            } else {
                ids.add(newId);
            }
        }
    }

    /**
     * Leaves out the codes being edited, so a code that keeps its own ID is not flagged against
     * its old value.
     */
    private List<String> getCurrentTimeCodeIds() {
        List<String> ids = Lists.newArrayList();
        for (TimeCode timeCode : allNonProjectTimeCodes) {
            if (!editedTimeCodeKeys.contains(timeCode.getTimecodeKey())) {
                ids.add(timeCode.getTimecodeID());
            }
        }
        return ids;
    }

    /**
     * A field value of "3,7" becomes [3, 7].
     */
    private List<Integer> getEditedTimeCodeKeys() {
        List<String> keys = CtuUtil.makeTokens(fs.getValue("selectTimeCode"), ",");
        return TMServerUtil.toIntegerList(keys);
    }
}

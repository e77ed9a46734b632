package com.fenmetia.framework.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;

class FormSettingTest {

    @Test
    void readsRequestValuesAndMarksLabels() {
        MockHttpServletRequest req = new MockHttpServletRequest("POST", "/tm/view");
        req.addParameter("summary", "  Fix pump  ");
        req.addParameter("owner_key", "12");
        req.addParameter("budget", "1,234");
        req.addParameter("row_indexes", "0", "x", "2");
        req.addParameter("start_date", "2013/8/1");
        req.addParameter("is_inline", "Y");

        FormSetting<FormBean> fs = new FormSetting<>(req);

        assertEquals("Fix pump", fs.getValue("summary"));
        assertEquals(12, fs.getInt("owner_key", -1));
        assertEquals(-1, fs.getInt("budget", -1));
        assertEquals("1234", fs.getFilterCommaValue("budget"));
        assertEquals(Arrays.asList(0, 2), fs.getIntegers("row_indexes"));
        assertEquals(20130801, fs.getCtuDateValue("start_date", 0));
        assertTrue(fs.getBool("is_inline"));
        assertEquals("", fs.getValue("missing"));
        assertEquals("N", fs.getValue("missing", "N"));

        UserInput input = fs;
        input.markLabel("summary");
        assertEquals(List.of("summary"), List.copyOf(fs.getMarkedMap().keySet()));
    }

    @Test
    void untrimmedSettingKeepsSpaces() {
        MockHttpServletRequest req = new MockHttpServletRequest();
        req.addParameter("desc", " a ");
        assertEquals(" a ", new FormSetting<>(req, false).getValue("desc"));
    }

    @Test
    void absentKeyKeepsStoredValueButBadInputTakesDefault() {
        FormSetting<Object> fs = new FormSetting<>();
        fs.put("nationality", "abc");
        assertEquals(7, fs.getInt("gender", 0, 7));
        assertEquals(0, fs.getInt("nationality", 0, 7));
    }

    @Test
    void commaSeparatedValuesDriveCheckedState() {
        FormSetting<Object> fs = new FormSetting<>();
        fs.putCommaSeparatedStrings("repeat_weekday", "1,,3");
        assertEquals(List.of("1", "3"), fs.getStrings("repeat_weekday"));
        assertEquals("checked", fs.checked("repeat_weekday", "3"));
        assertEquals("", fs.checked("repeat_weekday", "2"));
        fs.putIfUndefined("repeat_weekday", "5");
        assertFalse(fs.getStrings("repeat_weekday").contains("5"));
    }
}

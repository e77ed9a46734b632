/*
 * Checks BaseReportIF's encoding of report query fields through an empty anonymous subclass. The
 * first test appends conditions for a string, a selection list, two date ranges and an integer
 * user-defined field into one buffer. It splits the buffer on semicolons and decodes the third
 * colon-separated part of each condition into a new FormSetting. The second test checks how the
 * column list is built.
 */
package com.fenmetia.tm.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fenmetia.framework.servlet.FormSetting;

import java.util.List;

import org.junit.jupiter.api.Test;

class BaseReportIFTest {

    private final BaseReportIF report = new BaseReportIF() {
    };

    @Test
    void queryFieldsComeBackFromTheStoredQuery() {
        FormSetting<?> fs = new FormSetting<>();
        // The value contains both separators, : and ;, so the splits below only yield the expected
        // parts if the encoder escapes them.
        fs.put("task_id", "a:b;c");
        fs.putCommaSeparatedStrings("state_key", "3,5");
        fs.put("created_at_0", "20240101");
        fs.put("uda2", "1,200");
        StringBuilder buf = new StringBuilder();
        report.encodeStringParam(buf, 1000, 2, fs, "task_id");
        report.encodeSelections(buf, 1008, fs, "state_key");
        report.encodeDateRange(buf, 1002, fs, "created_at");
        // The form has no last_modified_at values, so this call adds no condition; five calls give
        // four conditions.
        report.encodeDateRange(buf, 1004, fs, "last_modified_at");
        report.encodeUdaInt(buf, 2, fs, "uda2");
        String[] conditions = buf.toString().split(";");
        assertEquals(4, conditions.length);

        FormSetting<?> back = new FormSetting<>();
        report.decodeString(back, "task_id", conditions[0].split(":")[2]);
        report.decodeSelections(back, "state_key", conditions[1].split(":")[2]);
        report.decodeDateRange(back, "created_at", conditions[2].split(":")[2]);
        report.decodeUdaInt(back, "uda2", conditions[3].split(":")[2]);
        assertEquals("a:b;c", back.getValue("task_id"));
        assertEquals(List.of("3", "5"), back.getStrings("state_key"));
        assertEquals("20240101", back.getValue("created_at_0"));
        // Only the start date was given, so the end date decodes as an empty string.
        assertEquals("", back.getValue("created_at_1"));
        // The entered 1,200 is stored as the number 1200, and the whole condition reads 2:1:1200.
        assertEquals("1200", back.getValue("uda2"));
        assertEquals("2:1:1200", conditions[3]);
    }

    @Test
    void columnsListUdasThenShiftedSdas() {
        // The first list's values come first, then each value of the second list plus 10000, so 2
        // becomes 10002. A null second list adds nothing.
        assertEquals("3,7,10002", report.encodeSelections(List.of(3, 7), List.of(2)));
        assertEquals("4", report.encodeSelections(List.of(4), null));
    }
}

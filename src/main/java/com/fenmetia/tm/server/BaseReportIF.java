package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Base of the report services: it writes the filter fields of a report form into the stored
 * query and reads them back. The query is a list of conditions "code:type:value;", where code
 * names the field (a fixed code, a UDA reference number or an SDA code), type is the attribute
 * type of the value and value is URL-encoded, so that ':' and ';' in a value do not split it.
 * A field left empty writes no condition. Date ranges are the fields label_0 (from) and label_1
 * (to), stored as "from,to"; selections are the values of one field, stored comma-separated.
 */
public abstract class BaseReportIF {

    private static final int TYPE_INT = 1;
    private static final int TYPE_DATE = 3;
    private static final int TYPE_SELECTIONS = 5;
    private static final int TYPE_FLOAT = 8;
    private static final int TYPE_LONG = 11;
    private static final int TYPE_CALCULATION = 19;

    /** The SDA reference numbers are stored after the UDA ones, shifted by this offset. */
    private static final int SDA_OFFSET = 10000;

    protected String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    protected String decode(String value) {
        return URLDecoder.decode(value, StandardCharsets.UTF_8);
    }

    private void append(StringBuilder buf, int code, int type, String value) {
        if (!value.isEmpty()) {
            buf.append(code).append(':').append(type).append(':').append(encode(value)).append(';');
        }
    }

    protected void encodeStringParam(StringBuilder buf, int code, int type, FormSetting fs, String label) {
        append(buf, code, type, fs.getValue(label).trim());
    }

    protected void encodeSelections(StringBuilder buf, int code, FormSetting fs, String label) {
        append(buf, code, TYPE_SELECTIONS, String.join(",", fs.getStrings(label)).trim());
    }

    protected void encodeDateRange(StringBuilder buf, int code, FormSetting fs, String label) {
        String from = fs.getValue(label + "_0").trim();
        String to = fs.getValue(label + "_1").trim();
        if (!from.isEmpty() || !to.isEmpty()) {
            append(buf, code, TYPE_DATE, from + "," + to);
        }
    }

    private void encodeNumber(StringBuilder buf, int code, int type, FormSetting fs, String label) {
        append(buf, code, type, fs.getValue(label).trim().replace(",", ""));
    }

    protected void encodeUdaInt(StringBuilder buf, int code, FormSetting fs, String label) {
        encodeNumber(buf, code, TYPE_INT, fs, label);
    }

    protected void encodeUdaFloat(StringBuilder buf, int code, FormSetting fs, String label) {
        encodeNumber(buf, code, TYPE_FLOAT, fs, label);
    }

    protected void encodeUdaLong(StringBuilder buf, int code, FormSetting fs, String label) {
        encodeNumber(buf, code, TYPE_LONG, fs, label);
    }

    protected void encodeUdaCalculation(StringBuilder buf, int code, FormSetting fs, String label) {
        encodeNumber(buf, code, TYPE_CALCULATION, fs, label);
    }

    /**
     * The columns chosen for a report: the UDA reference numbers, then the SDA ones shifted by
     * 10000, comma-separated. The SDA list may be null.
     */
    protected String encodeSelections(List<Integer> udaRefNos, List<Integer> sdaRefNos) {
        StringBuilder buf = new StringBuilder();
        if (udaRefNos != null) {
            for (Integer refNo : udaRefNos) {
                buf.append(buf.length() > 0 ? "," : "").append(refNo);
            }
        }
        if (sdaRefNos != null) {
            for (Integer refNo : sdaRefNos) {
                buf.append(buf.length() > 0 ? "," : "").append(refNo + SDA_OFFSET);
            }
        }
        return buf.toString();
    }

    protected void decodeString(FormSetting fs, String label, String value) {
        fs.put(label, decode(value));
    }

    protected void decodeSelections(FormSetting fs, String label, String value) {
        fs.putCommaSeparatedStrings(label, decode(value));
    }

    protected void decodeDateRange(FormSetting fs, String label, String value) {
        String range = decode(value);
        int comma = range.indexOf(',');
        fs.put(label + "_0", comma < 0 ? range : range.substring(0, comma));
        fs.put(label + "_1", comma < 0 ? "" : range.substring(comma + 1));
    }

    protected void decodeUdaInt(FormSetting fs, String label, String value) {
        fs.put(label, decode(value));
    }
}

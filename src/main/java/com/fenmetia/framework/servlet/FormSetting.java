package com.fenmetia.framework.servlet;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.tm.app.AppUtil;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.db.GenKey;
import com.fenmetia.tm.server.file.FileSizeLimitException;
import com.fenmetia.tm.server.file.UploadedFile;

import java.beans.PropertyDescriptor;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.Part;

import org.apache.commons.beanutils.PropertyUtilsBean;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The values of one form, keyed by input name: filled from a request's parameters (and the file
 * parts of a multipart request) or put by the code that prepares a page, and read back by the
 * server code and, under "FS", by the templates. A value is a String, a String[] for an input sent
 * more than once, or any object put with putObject. Labels of inputs that failed validation are
 * marked, so the page and the JSON replies can point at them. T is the bean class that getBean
 * builds from the values, when the setting was made with one.
 */
public class FormSetting<T> implements UserInput {
    private static final Logger _cat = LoggerFactory.getLogger(FormSetting.class);

    /** The value kept for each marked label; only the label names are read. */
    private static final String MARKED = "Y";

    private final HashMap<String, Object> values = new HashMap<>();
    private final HashMap<String, String> markedMap = new HashMap<>();
    /** File parts of a multipart request, in request order. */
    private final List<Part> fileParts = new ArrayList<>();
    private Class<T> beanClass;

    public FormSetting() {
    }

    /**
     * Reads every request parameter, each value trimmed.
     */
    public FormSetting(HttpServletRequest req) {
        this(req, true);
    }

    /**
     * Reads every request parameter; values are trimmed only when trim is set, so text whose
     * leading or trailing spaces matter keeps them.
     */
    public FormSetting(HttpServletRequest req, boolean trim) {
        load(req, trim, null);
    }

    /**
     * Reads only the named parameters, trimmed, and the file parts of a multipart request.
     */
    public FormSetting(HttpServletRequest req, String... paramNamesToRetrieve) {
        load(req, true, new HashSet<>(Arrays.asList(paramNamesToRetrieve)));
    }

    /**
     * Reads every request parameter, trimmed, for a form whose values getBean turns into a
     * beanClass object.
     */
    public FormSetting(Class<T> beanClass, HttpServletRequest req) {
        this(req, true);
        this.beanClass = beanClass;
    }

    private void load(HttpServletRequest req, boolean trim, Set<String> wanted) {
        for (Map.Entry<String, String[]> entry : req.getParameterMap().entrySet()) {
            if (wanted != null && !wanted.contains(entry.getKey())) {
                continue;
            }
            String[] params = entry.getValue().clone();
            if (trim) {
                for (int i = 0; i < params.length; i++) {
                    params[i] = params[i] == null ? null : params[i].trim();
                }
            }
            values.put(entry.getKey(), params.length == 1 ? params[0] : params);
        }

        String contentType = req.getContentType();
        if (contentType == null || !contentType.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
            return;
        }
        try {
            for (Part part : req.getParts()) {
                String fileName = part.getSubmittedFileName();
                if (fileName != null) {
                    // An empty file input still sends a part, with no name and no content.
                    if (!fileName.isEmpty() && part.getSize() > 0) {
                        fileParts.add(part);
                    }
                } else if ((wanted == null || wanted.contains(part.getName())) && !values.containsKey(part.getName())) {
                    // Text parts the container did not already give as parameters.
                    try (InputStream in = part.getInputStream()) {
                        String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                        values.put(part.getName(), trim ? text.trim() : text);
                    }
                }
            }
        } catch (IOException | ServletException | IllegalStateException e) {
            throw new IllegalStateException("cannot read the parts of a multipart request", e);
        }
    }

    // ---- putting values ----------------------------------------------------

    public void put(String key, String value) {
        values.put(key, value);
    }

    public void put(String key, String[] multiValues) {
        values.put(key, multiValues == null ? new String[0] : multiValues.clone());
    }

    public void put(String key, int[] multiValues) {
        String[] strings = new String[multiValues == null ? 0 : multiValues.length];
        for (int i = 0; i < strings.length; i++) {
            strings[i] = String.valueOf(multiValues[i]);
        }
        values.put(key, strings);
    }

    public void putString(String key, String value) {
        put(key, value);
    }

    public void putDataInFS(String key, String value) {
        put(key, value);
    }

    /**
     * Keeps any object under the key, for the page or a later getObject.
     */
    public void putObject(String key, Object value) {
        values.put(key, value);
    }

    /**
     * Puts the value only when the key holds nothing yet, so submitted input wins over defaults.
     */
    public void putIfUndefined(String key, String value) {
        if (!values.containsKey(key)) {
            values.put(key, value);
        }
    }

    /**
     * Stores "a,b,c" as the values a, b and c, as if the input had been sent once per value.
     */
    public void putCommaSeparatedStrings(String key, String commaSeparated) {
        putMultiValues(key, commaSeparated, ",");
    }

    /**
     * Splits the text at any of the delimiter characters, dropping empty tokens. Null stores no
     * values.
     */
    public void putMultiValues(String key, String text, String delimiters) {
        values.put(key, CtuUtil.makeTokens(text, delimiters).toArray(new String[0]));
    }

    public void putMultiValues(String key, Collection<?> multiValues) {
        List<String> strings = new ArrayList<>();
        if (multiValues != null) {
            for (Object v : multiValues) {
                strings.add(String.valueOf(v));
            }
        }
        values.put(key, strings.toArray(new String[0]));
    }

    public void remove(String key) {
        values.remove(key);
    }

    public void clear() {
        values.clear();
    }

    /**
     * A copy with its own maps; the values themselves are shared.
     */
    public FormSetting<T> deepCopy() {
        FormSetting<T> copy = new FormSetting<>();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object v = entry.getValue();
            copy.values.put(entry.getKey(), v instanceof String[] ? ((String[]) v).clone() : v);
        }
        copy.markedMap.putAll(markedMap);
        copy.fileParts.addAll(fileParts);
        copy.beanClass = beanClass;
        return copy;
    }

    // ---- reading values ----------------------------------------------------

    public boolean containsKey(String key) {
        return values.containsKey(key);
    }

    public Set<String> keySet() {
        return values.keySet();
    }

    /**
     * The live map of values, keyed by input name.
     */
    public HashMap<String, Object> getMap() {
        return values;
    }

    /**
     * The stored object, null when the key is absent. Like Map.get it takes any key, so keys
     * read from a raw keySet() can be passed back.
     */
    public Object get(Object key) {
        return values.get(key);
    }

    public String get(String key, String defaultValue) {
        return getValue(key, defaultValue);
    }

    public Object getObject(String key) {
        return values.get(key);
    }

    /**
     * The value as text: the values of a multi-valued input joined by commas (as the callers split
     * them), "" when the key is absent or null.
     */
    @Override
    public String getValue(String key) {
        Object v = values.get(key);
        if (v == null) {
            return "";
        }
        if (v instanceof String[]) {
            return String.join(",", (String[]) v);
        }
        return v.toString();
    }

    /**
     * The value as text, or defaultValue when the key is absent.
     */
    public String getValue(String key, String defaultValue) {
        return values.get(key) == null ? defaultValue : getValue(key);
    }

    public boolean hasNonEmptyValue(String key) {
        return !getValue(key).isEmpty();
    }

    /**
     * Every value of the input; one value gives a one-element list, an absent key an empty one.
     */
    public List<String> getStrings(String key) {
        Object v = values.get(key);
        List<String> list = new ArrayList<>();
        if (v instanceof String[]) {
            list.addAll(Arrays.asList((String[]) v));
        } else if (v != null) {
            list.add(v.toString());
        }
        return list;
    }

    /**
     * The values that are integers, a comma-joined value ("0,1") giving each of its integers;
     * others are skipped.
     */
    public List<Integer> getIntegers(String key) {
        List<String> tokens = new ArrayList<>();
        for (String value : getStrings(key)) {
            tokens.addAll(CtuUtil.makeTokens(value, ","));
        }
        return CtuUtil.parseIntegers(tokens);
    }

    /**
     * The value with its thousands separators removed, "1,234" giving "1234".
     */
    public String getFilterCommaValue(String key) {
        return getValue(key).replace(",", "");
    }

    /**
     * "Y" and "true", in any case, are true; anything else, and an absent key, is false.
     */
    public boolean getBool(String key) {
        String v = getValue(key);
        return "Y".equalsIgnoreCase(v) || "true".equalsIgnoreCase(v);
    }

    public boolean getBoolean(String key) {
        return getBool(key);
    }

    /**
     * The value escaped for HTML, as toHTMLString gives it.
     */
    public String getHTMLValue(String key) {
        return toHTMLString(getValue(key));
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    /**
     * The value as an int, or defaultValue when it is absent, blank or not an integer.
     */
    public int getInt(String key, int defaultValue) {
        try {
            return Integer.parseInt(getValue(key).trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * For updates: an absent key keeps valueIfAbsent (the stored value; defaultValue when that is
     * null), while a sent value that is blank or not an integer gives defaultValue.
     */
    public int getInt(String key, int defaultValue, Integer valueIfAbsent) {
        if (!values.containsKey(key)) {
            return valueIfAbsent == null ? defaultValue : valueIfAbsent;
        }
        return getInt(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        try {
            return Long.parseLong(getValue(key).trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * As getInt(key, defaultValue, valueIfAbsent), for long values.
     */
    public long getLong(String key, long defaultValue, long valueIfAbsent) {
        return values.containsKey(key) ? getLong(key, defaultValue) : valueIfAbsent;
    }

    public float getFloat(String key, float defaultValue) {
        try {
            return Float.parseFloat(getValue(key).trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * As getInt(key, defaultValue, valueIfAbsent), with a sent value rounded half up to scale
     * decimals when scale is given.
     */
    public float getFloat(String key, float defaultValue, float valueIfAbsent, Integer scale) {
        if (!values.containsKey(key)) {
            return valueIfAbsent;
        }
        try {
            float f = Float.parseFloat(getValue(key).trim());
            return scale == null ? f : CtuUtil.toFixedFloat(f, scale);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public double getDouble(String key, double defaultValue) {
        try {
            return Double.parseDouble(getValue(key).trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * As getFloat(key, defaultValue, valueIfAbsent, scale), for double values.
     */
    public double getDouble(String key, double defaultValue, double valueIfAbsent, Integer scale) {
        if (!values.containsKey(key)) {
            return valueIfAbsent;
        }
        try {
            double d = Double.parseDouble(getValue(key).trim());
            return scale == null ? d : CtuUtil.toFixedDouble(d, scale);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * A date input such as "2013-08-01" or "2013/8/1" as the int 20130801, or defaultValue when
     * it is blank or not a valid date.
     */
    public int getCtuDateValue(String key, int defaultValue) {
        String v = getValue(key);
        if (v.trim().isEmpty()) {
            return defaultValue;
        }
        try {
            return new CtuDate(v).getYYYYMMDD();
        } catch (IllegalArgumentException | ArrayIndexOutOfBoundsException e) {
            return defaultValue;
        }
    }

    /**
     * As getCtuDateValue(key, defaultValue), keeping valueIfAbsent when the key was not sent.
     */
    public int getCtuDateValue(String key, int defaultValue, int valueIfAbsent) {
        return values.containsKey(key) ? getCtuDateValue(key, defaultValue) : valueIfAbsent;
    }

    /**
     * The value parsed as a JSON object; a blank value gives an empty object.
     */
    public JSONObject getJSONObject(String key) {
        String v = getValue(key);
        return v.trim().isEmpty() ? new JSONObject() : new JSONObject(v);
    }

    /**
     * "checked" when one of the input's values is value, else "", for check boxes and radio
     * buttons.
     */
    public String checked(String key, String value) {
        return getStrings(key).contains(value) ? "checked" : "";
    }

    /**
     * "selected" when one of the input's values is value, else "", for select options.
     */
    public String selected(String key, String value) {
        return getStrings(key).contains(value) ? "selected" : "";
    }

    // ---- marked labels -----------------------------------------------------

    /**
     * Marks the label of an input, normally one whose value failed validation.
     */
    @Override
    public void markLabel(String name) {
        markedMap.put(name, MARKED);
    }

    /**
     * The marked labels, keyed by input name.
     */
    public HashMap<String, String> getMarkedMap() {
        return markedMap;
    }

    // ---- the bean --------------------------------------------------------------

    /**
     * A new bean of the class given at construction with each writable property set from the
     * input named after it (property "newsSummary" from input "news_summary"); properties without
     * an input keep their initial value. Inputs that cannot be converted are marked and reported
     * together.
     */
    public T getBean() throws ValidationException {
        if (beanClass == null) {
            throw new IllegalStateException("FormSetting was not created with a bean class");
        }
        T bean;
        try {
            bean = beanClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + beanClass.getName(), e);
        }
        PropertyUtilsBean pUtil = new PropertyUtilsBean();
        ValidationException ve = new ValidationException();
        for (PropertyDescriptor pd : pUtil.getPropertyDescriptors(beanClass)) {
            if (pd.getWriteMethod() == null) {
                continue;
            }
            String inputName = CtuUtil.convertBeanPropertyNameToInputColumnName(pd.getName());
            if (!values.containsKey(inputName)) {
                continue;
            }
            Class<?> type = pd.getPropertyType();
            String v = getValue(inputName);
            try {
                pUtil.setSimpleProperty(bean, pd.getName(), convert(v, type));
            } catch (IllegalArgumentException e) {
                markLabel(inputName);
                if (bean instanceof UserInput) {
                    ((UserInput) bean).markLabel(pd.getName());
                }
                ve.addMessage(inputName, type == Timestamp.class ? "msg.validation.bad_date_format"
                        : "msg.validation.number_over_range");
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot set " + pd.getName() + " of " + beanClass.getName(), e);
            }
        }
        if (ve.hasMessage()) {
            throw ve;
        }
        return bean;
    }

    /**
     * Blank gives null for object types and zero or false for primitives; a Timestamp takes
     * "yyyy-mm-dd" or "yyyy-mm-dd hh:mm[:ss]". Unconvertible text throws IllegalArgumentException.
     */
    private static Object convert(String v, Class<?> type) {
        String s = v.trim();
        if (type == String.class) {
            return v;
        }
        if (type == boolean.class || type == Boolean.class) {
            return "Y".equalsIgnoreCase(s) || "true".equalsIgnoreCase(s);
        }
        if (s.isEmpty()) {
            if (!type.isPrimitive()) {
                return null;
            }
            s = "0";
        }
        if (type == int.class || type == Integer.class) {
            return Integer.valueOf(s);
        }
        if (type == long.class || type == Long.class) {
            return Long.valueOf(s);
        }
        if (type == float.class || type == Float.class) {
            return Float.valueOf(s);
        }
        if (type == double.class || type == Double.class) {
            return Double.valueOf(s);
        }
        if (type == Timestamp.class) {
            if (s.length() <= 10) {
                return Timestamp.valueOf(s + " 00:00:00");
            }
            return Timestamp.valueOf(s.length() == 16 ? s + ":00" : s);
        }
        throw new IllegalArgumentException("unsupported property type " + type.getName());
    }

    // ---- uploaded files ----------------------------------------------------

    public boolean hasUploadedFile() {
        return !fileParts.isEmpty();
    }

    /**
     * Saves the first uploaded file as saveInFolder/fileName, replacing any file of that name.
     * Returns null when the request carried no file.
     *
     * @throws FileSizeLimitException when the file is larger than the MaxAttachmentSize setting
     */
    public UploadedFile getUploadedFile(String saveInFolder, String fileName) throws FileSizeLimitException, ServerException {
        if (fileParts.isEmpty()) {
            return null;
        }
        Part part = fileParts.get(0);
        checkFileSize(Collections.singletonList(part));
        return save(part, new File(saveInFolder, fileName));
    }

    /**
     * Saves every uploaded file in targetDir, each named by the next number of the key sequence
     * seqName (so UploadedFile.getFileKey gives that number). No file is saved when any of them
     * is too large.
     *
     * @throws FileSizeLimitException when a file is larger than the MaxAttachmentSize setting
     */
    public List<UploadedFile> getUploadedFiles(String targetDir, String seqName) throws FileSizeLimitException, ServerException {
        List<UploadedFile> files = new ArrayList<>();
        if (fileParts.isEmpty()) {
            return files;
        }
        checkFileSize(fileParts);
        GenKey genKey = AppUtil.getApplicationContext().getBean(GenKey.class);
        for (Part part : fileParts) {
            files.add(save(part, new File(targetDir, String.valueOf(genKey.genKey(seqName)))));
        }
        return files;
    }

    /**
     * One "inputName,fileName" entry for each uploaded file larger than the MaxAttachmentSize
     * setting; empty when all fit.
     */
    public Set<String> getFileNamesWithFileSizeExceedingLimit() {
        Set<String> names = new HashSet<>();
        if (fileParts.isEmpty()) {
            return names;
        }
        int limit = getMaxAttachmentSize();
        for (Part part : fileParts) {
            if (part.getSize() > limit) {
                names.add(part.getName() + "," + originalFileName(part));
            }
        }
        return names;
    }

    private void checkFileSize(List<Part> parts) throws FileSizeLimitException {
        int limit = getMaxAttachmentSize();
        for (Part part : parts) {
            if (part.getSize() > limit) {
                throw FileSizeLimitException.getInstance();
            }
        }
    }

    private static int getMaxAttachmentSize() {
        return AppUtil.getApplicationContext().getBean(Application.class).getMaxAttachmentSize();
    }

    /**
     * Browsers of old sent the full client path; only its last segment is the file name.
     */
    private static String originalFileName(Part part) {
        return part.getSubmittedFileName().replaceAll(".*[/\\\\]", "");
    }

    private UploadedFile save(Part part, File dest) throws ServerException {
        try (InputStream in = part.getInputStream()) {
            File dir = dest.getParentFile();
            if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                throw new ServerException("cannot create folder " + dir);
            }
            Files.copy(in, dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new ServerException("cannot save uploaded file " + part.getSubmittedFileName() + " as " + dest, e);
        }
        return new UploadedFile(dest, part.getContentType(), part.getName(), originalFileName(part));
    }

    // ---- formatting for pages ----------------------------------------------

    public static Timestamp now() {
        return new Timestamp(System.currentTimeMillis());
    }

    /**
     * The number rounded half up to scale decimals, with thousands separators when
     * showThousand is set: 1234.5 with scale 2 gives "1,234.50".
     */
    public static String formatDouble(double value, boolean showThousand, int scale) {
        return CtuUtil.formatFloatPoint(value, scale, showThousand);
    }

    /**
     * As formatDouble(double, ...) for text; blank gives "" and text that is not a number is
     * returned unchanged.
     */
    public static String formatDouble(String value, boolean showThousand, int scale) {
        if (value == null || value.trim().isEmpty()) {
            return "";
        }
        try {
            return formatDouble(Double.parseDouble(value.trim()), showThousand, scale);
        } catch (NumberFormatException e) {
            return value;
        }
    }

    /**
     * Null gives "".
     */
    public static String formatDouble(Double value, boolean showThousand, int scale) {
        return value == null ? "" : formatDouble(value.doubleValue(), showThousand, scale);
    }

    public static String formatFloat(float value, boolean showThousand, int scale) {
        return formatDouble(CtuUtil.float2Double(value), showThousand, scale);
    }

    public static String formatLong(long value, boolean showThousand) {
        return showThousand ? CtuUtil.formatComma(value) : Long.toString(value);
    }

    public static String formatInt(int value, boolean showThousand) {
        return formatLong(value, showThousand);
    }

    /**
     * A ratio as a percentage with two decimals: 0.125 gives "12.50%".
     */
    public static String formatPercent(double ratio) {
        return CtuUtil.getDecimalFormat(false, 2, true).format(ratio);
    }

    /**
     * An issue's ID as shown to users: the key zero-padded to five digits, 42 giving "00042".
     */
    public static String formatBiaId(int issueObjKey) {
        return String.format("%05d", issueObjKey);
    }

    /**
     * yyyy-MM-dd in the given zone; null gives "".
     */
    public static String formatDate(Date date, Locale locale, TimeZone timeZone) {
        return CtuUtil.formatDate(date, locale, timeZone);
    }

    /**
     * A yyyymmdd int as "yyyy-mm-dd"; zero or less gives "".
     */
    public static String formatDate(int yyyymmdd) {
        return yyyymmdd <= 0 ? "" : new CtuDate(yyyymmdd).toString();
    }

    /**
     * A yyyymmdd string as "yyyy-mm-dd"; blank gives "".
     */
    public static String formatDate(String yyyymmdd) {
        if (yyyymmdd == null || yyyymmdd.trim().isEmpty()) {
            return "";
        }
        return formatDate(Integer.parseInt(yyyymmdd.trim()));
    }

    /**
     * "yyyy-MM-dd aaa hh:mm" in the given zone; null gives "".
     */
    public static String formatDateTime(Date date, Locale locale, TimeZone timeZone) {
        return CtuUtil.formatDateTime(date, locale, timeZone);
    }

    public static String formatDateTime(Date date, Locale locale, TimeZone timeZone, String pattern) {
        return CtuUtil.formatDateTime(date, locale, timeZone, pattern);
    }

    /**
     * "yyyy-MM-dd aaa hh:mm" in the server's zone.
     */
    public static String formatTimestamp(Timestamp ts, Locale locale) {
        return CtuUtil.formatDateTime(ts, locale);
    }

    /**
     * As formatTimestamp(ts, locale) in the user's language.
     */
    public static String formatTimestamp(Timestamp ts, User user) {
        return formatTimestamp(ts, user.getLanguage().getLocale());
    }

    /**
     * Escapes the HTML special characters, so text shows as typed; null gives "".
     */
    public static String toHTMLString(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            switch (ch) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(ch);
            }
        }
        return sb.toString();
    }

    /**
     * Turns each line break into &lt;br&gt;; null gives "".
     */
    public static String addBreak(String text) {
        return text == null ? "" : text.replaceAll("\r\n|\r|\n", "<br>");
    }

    /**
     * As addBreak, for text shown through a Kendo UI template, where '#' starts template code
     * and so is escaped.
     */
    public static String addBreakInKendo(String text) {
        return addBreak(text).replace("#", "\\#");
    }

    /**
     * One CSV field: the text in double quotes with inner quotes doubled; null gives "\"\"".
     */
    public static String toCSVString(String text) {
        return "\"" + (text == null ? "" : text.replace("\"", "\"\"")) + "\"";
    }

    /**
     * Integer division of two whole numbers given as text, for templates: "125" and "60" give
     * "2". Text that is not a number, or a zero divisor, gives "".
     */
    public String wmDivider(String dividend, String divisor) {
        try {
            return Long.toString(Long.parseLong(dividend.trim()) / Long.parseLong(divisor.trim()));
        } catch (RuntimeException e) {
            return "";
        }
    }

    /**
     * The remainder of that division: "125" and "60" give "5".
     */
    public String wmRemainder(String dividend, String divisor) {
        try {
            return Long.toString(Long.parseLong(dividend.trim()) % Long.parseLong(divisor.trim()));
        } catch (RuntimeException e) {
            return "";
        }
    }
}

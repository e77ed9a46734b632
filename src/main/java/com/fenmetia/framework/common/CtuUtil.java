/*
 * Bundles stateless static helpers for string tokenising, date, price and number formatting,
 * Blowfish name encryption, zip handling, null-tolerant arithmetic, name-case conversion and XML
 * escaping. Number formatting draws on a table of DecimalFormat patterns built once in the static
 * block, and each caller gets a clone of a table entry. encryptName, decryptName and checkPassword
 * share one key, read from tm.properties through getSetting when the class is initialised. The two
 * name converters each memoise their results in their own concurrent map. No method depends on
 * another having been called first.
 */
package com.fenmetia.framework.common;

import com.fenmetia.tm.util.ArithUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.commons.configuration2.builder.fluent.Configurations;
import org.apache.commons.configuration2.ex.ConfigurationException;
import org.apache.commons.io.IOUtils;
import org.bouncycastle.crypto.engines.BlowfishEngine;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.util.encoders.Hex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.webmacro.servlet.WebContext;

public class CtuUtil {

    private static final Logger logger = LoggerFactory.getLogger(CtuUtil.class);

    /**
     * Scales 0 through 10 are served from the cached table; getDecimalFormat builds a new pattern
     * for larger scales.
     */
    private static final int DECIMAL_FORMAT_CACHE_SIZE = 10;

    /** map from java beans property name to input column nam */
    private static final Map<String, String> BEAN_PROP_NAME_TO_INPUT_COL_NAME = new ConcurrentHashMap<String, String>();

    /** reversed map of BEAN_PROP_NAME_TO_INPUT_COL_NAME */
    private static final Map<String, String> INPUT_COL_NAME_TO_BEAN_PROP_NAME = new ConcurrentHashMap<String, String>();

    /**
     * The four constants below are row indexes into DECIMAL_FORMATS, one per combination of
     * thousands separator and percent sign.
     */
    private static final int THOUSANDS_OFF_PERCENT_OFF = 0;

    private static final int THOUSANDS_ON_PERCENT_OFF = 1;

    private static final int THOUSANDS_OFF_PERCENT_ON = 2;

    private static final int THOUSANDS_ON_PERCENT_ON = 3;

    /** used for cache functional */
    private static final DecimalFormat[][] DECIMAL_FORMATS = new DecimalFormat[4][DECIMAL_FORMAT_CACHE_SIZE + 1];
    static {
        // ZEROS[i] holds i zeros, so ZEROS[2] is "00"; index 0 stays null because column 0 uses
        // patterns with no decimal point.
        String[] ZEROS = new String[DECIMAL_FORMAT_CACHE_SIZE + 1];
        String z = "";
        for (int i = 1; i <= DECIMAL_FORMAT_CACHE_SIZE; i++) {
            z = z + "0";
            ZEROS[i] = z;
        }
        DECIMAL_FORMATS[THOUSANDS_OFF_PERCENT_OFF][0] = new DecimalFormat ("0");
        DECIMAL_FORMATS[THOUSANDS_ON_PERCENT_OFF][0] = new DecimalFormat ("#,##0");
        DECIMAL_FORMATS[THOUSANDS_OFF_PERCENT_ON][0] = new DecimalFormat ("0%");
        DECIMAL_FORMATS[THOUSANDS_ON_PERCENT_ON][0] = new DecimalFormat ("#,##0%");

        // Column i gets exactly i mandatory decimal digits, so
        // DECIMAL_FORMATS[THOUSANDS_ON_PERCENT_OFF][2] is "#,##0.00".
        for (int i = 1; i < DECIMAL_FORMATS[0].length; i++) {
            DECIMAL_FORMATS[THOUSANDS_OFF_PERCENT_OFF][i] = new DecimalFormat ("0." + ZEROS[i]);
            DECIMAL_FORMATS[THOUSANDS_ON_PERCENT_OFF][i] = new DecimalFormat ("#,##0." + ZEROS[i]);
            DECIMAL_FORMATS[THOUSANDS_OFF_PERCENT_ON][i] = new DecimalFormat ("0." + ZEROS[i] + "%");
            DECIMAL_FORMATS[THOUSANDS_ON_PERCENT_ON][i] = new DecimalFormat ("#,##0." + ZEROS[i] + "%");
        }
    }

    /** Key of encryptName/decryptName: the setting PasswordCipherKey. */
    private static final byte[] KEY = getSetting("PasswordCipherKey").getBytes(StandardCharsets.ISO_8859_1);

    /** A setting of tm.properties on the class path, the file that the Spring Environment reads. */
    public static String getSetting(String name) {
        // The properties file is parsed again on each call; nothing is cached here.
        try {
            return new Configurations().properties("tm.properties").getString(name);
        } catch (ConfigurationException e) {
            // The checked configuration failure is wrapped, so callers and static initialisers
            // that read a setting need no throws clause.
            throw new IllegalStateException("Cannot read tm.properties", e);
        }
    }

    /**
     * Every character of delimiters separates tokens, and StringTokenizer drops empty tokens, so
     * "a,,b" gives [a, b]; a null string gives an empty list.
     */
    public static List<String> makeTokens (String str, String delimiters)
    {
        List<String> list = new ArrayList<String>();
        if (str == null) {
            return list;
        }
        StringTokenizer st = new StringTokenizer(str, delimiters);
        while (st.hasMoreTokens())  {
            list.add(st.nextToken());
        }
        return list;
    }

    /**
     * The delimiter is a regular expression, so "." or "|" must be escaped, and trailing empty
     * strings are dropped by split; the list returned is fixed-size.
     */
    public static List<String> makeTokensV2(String s, String delimiter) {
        return Arrays.asList(s.split(delimiter));
    }

    /**
     * Reads two minute counts from "a,b", orders them ascending and returns [hours, minutes] for
     * each; "130,45" swaps to 45 and 130 and gives [0, 45, 2, 10].
     */
    public static List<Integer> formatMinutes(String inputStr) {
        try {
            String[] data = inputStr.split(",");
            int first = Integer.parseInt(data[0]);
            int second = Integer.parseInt(data[1]);
            if (first > second) {
                int temp = first;
                first = second;
                second = temp;
            }
            Integer[] a = {first / 60, first % 60, second / 60, second % 60};
            return Arrays.asList(a);
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    public static List<String> makeTokens (String str)
    {
        return makeTokens (str, ",");
    }

    /**
     * The delimiter is written only between elements, and a null element is appended as the text
     * "null"; a null collection gives "".
     */
    public static String joinTokens(Collection<?>list, String delimiters) {
        if (list == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        Iterator<?> it = list.iterator();
        while (it.hasNext()) {
            sb.append(it.next());
            if (it.hasNext()) sb.append(delimiters);
        }
        return sb.toString();
    }

    /**
     * select items at index 'selectedItemIndexList' from list 'oldList' to form a new list with same types.
     * @param oldList list with same object types
     * @param selectedItemIndexList a list includes index numbers such as : 0,2,3
     * @return list with same object types or null.
     */
    public static List filterList(List oldList, String selectedItemIndexList) {
        // Keeps elements whose positions are marked by markIndices, in their original order; for a
        // list of size 4 and "0,2,3" the result is elements 0, 2 and 3, and a repeated index still
        // selects the element once.
        if (oldList == null) {
            return null;
        }
        List<Object> newList = new ArrayList<Object>();
        int size = oldList.size();
        boolean[] selectedItemIndexArray = markIndices(size, selectedItemIndexList);
        Iterator it = oldList.iterator();
        int i = 0;
        while (it.hasNext()) {
            Object obj = it.next();
            if (selectedItemIndexArray[i]) {
                newList.add(obj);
            }
            i++;
        }
        return newList;
    }

    /**
     * Mark the position of array 'bools' according to list 'itemIndexList'
     * is marked with position.
     * @param arraySize int
     * @param itemIndexList String
     * @return boolean[]
     */
    public static boolean[] markIndices(int arraySize, String itemIndexList) {
        // Indexes outside 0 to arraySize-1 and tokens that fail to parse are skipped silently;
        // tokens are not trimmed, so in "1, 2" the token " 2" is skipped.
        boolean[] bools = new boolean[arraySize];
        if (itemIndexList == null) {
            return bools;
        }

        // "*", with optional surrounding spaces, selects every position.
        if (itemIndexList.trim().equals("*")){
            Arrays.fill(bools, true);
            return bools;
        }
        StringTokenizer st = new StringTokenizer(itemIndexList, ",");
        int index = 0;
        while (st.hasMoreTokens()) {
            String token = st.nextToken();
            try {
                index = Integer.parseInt(token);
                if (index >= 0 && index < arraySize) {
                    bools[index] = true;
                }
            } catch(Exception e){}
        }
        return bools;
    }

    public static boolean same(String name1, String name2) {
        // Null and the empty string count as equal here.
        if (name1 == null) name1 = "";
        if (name2 == null) name2 = "";
        return name1.equals(name2);
    }

    /** 根据指定的语言地区，取得相应的数据内容.
     *  @param locale 语言.
     *  @param english 英文.
     *  @param taiwan 繁体.
     *  @param china 简体.
     */
    public static String getLocaleValue (Locale locale, String english, String taiwan, String china) {
        // The locale is compared by reference with the Locale.TAIWAN and Locale.CHINA constants,
        // and a null or empty localised value falls back to the English value.
        if (locale == Locale.TAIWAN && (taiwan != null) && (taiwan.length() != 0)) {
            return taiwan;
        }
        if (locale == Locale.CHINA && (china != null) && (china.length() != 0)) {
            return china;
        }
        return english;
    }

    /** 按 Locale.US 和系统默认时区算出并显示时间日期.
     *  @param timestamp 时间日期.
     */
    public static String formatDate (Date timestamp) {
        return formatDate (timestamp, Locale.US);
    }

    public static String formatDate (Date timestamp, Locale locale) {
        return formatDate (timestamp, locale, TimeZone.getDefault());
    }

    /**
     * 根据指定的本地化语言和时区算出并显示时间日期.
     * @param timestamp 日期时间
     * @param locale 本地化的语言地区
     * @param tz 时区
     * @return yyyy-MM-dd 格式的日期字符定串
     */
    public static String formatDate (Date timestamp, Locale locale, TimeZone tz) {
        if (timestamp == null) return "";
        // A new SimpleDateFormat is created on each call because that class is not thread-safe, so
        // a shared instance could not be reused across threads.
        SimpleDateFormat df = new SimpleDateFormat ("yyyy-MM-dd", locale);
        df.setTimeZone(tz);
        return df.format(timestamp);
    }

    /**
     * 根据指定的本地化语言和时区算出并显示时间日期.
     * @param timestamp 时间日期
     * @param locale 本地化的语言地区
     * @param tz 时区
     * @return yyyy-MM-dd aaa hh:mm 格式的日期字符定串
     */
    public static String formatDateTime (Date timestamp, Locale locale, TimeZone tz) {
        if (timestamp == null) return "";
        // "aaa hh:mm" gives a 12-hour clock with the AM/PM marker before it, so a quarter past two
        // in the afternoon shows as "PM 02:15" under Locale.US.
        SimpleDateFormat dtf = new SimpleDateFormat ("yyyy-MM-dd aaa hh:mm", locale);
        dtf.setTimeZone(tz);
        return dtf.format(timestamp);
    }

    /**
     * 根据指定的本地化语言和时区算出并显示时间日期.
     * @param timestamp 时间日期
     * @param locale 本地化的语言地区
     * @param tz 时区
     * @param simpleDateFormatPattern pattern (e.g. yyyy-MM-dd aaa hh:mm)
     * @return 按指定格式的日期字符定串
     */
    public static String formatDateTime (Date timestamp, Locale locale, TimeZone tz, String simpleDateFormatPattern) {
        if (timestamp == null) return "";
        SimpleDateFormat sdf = new SimpleDateFormat(simpleDateFormatPattern, locale);
        sdf.setTimeZone(tz);
        return sdf.format(timestamp);
    }

    public static String formatDate (Date timestamp, Locale locale, int tzOffset) {
        // tzOffset is in minutes and is turned into milliseconds, so 480 becomes 28,800,000 ms, a
        // fixed UTC+8 zone with no daylight rules.
        return formatDate(timestamp, locale, new SimpleTimeZone (tzOffset * 60 * 1000, "unknown"));
    }

    public static String formatDateMMDD (CtuDate timestamp) {
        if (timestamp == null) return "";
        // Month and day are joined with a hyphen as the CtuDate getters return them; no padding is
        // added here.
        return timestamp.getMonth() + "-" + timestamp.getDay();
    }

    public static String formatDateTime (Date timestamp) {
        return formatDateTime (timestamp, Locale.US);
    }

    public static String formatDateTime (Date timestamp, Locale locale) {
        return formatDateTime (timestamp, locale, TimeZone.getDefault());
    }

    public static String formatDateTime (Date timestamp, Locale locale, int tzOffset) {
        return formatDateTime(timestamp, locale, new SimpleTimeZone (-tzOffset * 60 * 1000, "unknown"));
    }

    public static String formatDisplayPrice (int priceInCents) {
        // Widens to long so both overloads share one code path.
        return formatDisplayPrice((long) priceInCents);
    }

    public static String formatDisplayPrice (long priceInCents) {
        // Zero is special-cased to "0.00", and negative amounts give an empty string.
        if (priceInCents == 0) return "0.00";
        if (priceInCents > 0) {
            try {
                // Cents become a currency amount with two fixed decimals and grouping, so 123456
                // gives 1234.56 and then "1,234.56".
                double d = priceInCents / 100.0D;
                // The cached format is cloned because DecimalFormat is not thread-safe and the
                // table is shared by all callers.
                return ((DecimalFormat) DECIMAL_FORMATS[THOUSANDS_ON_PERCENT_OFF][2].clone()).format(d);
            } catch (Exception e) {
                return "";
            }
        }
        return "";
    }

    public static String formatDisplayPrice (double priceInCents) {
        if (priceInCents == 0) return "0.00";
        return ((DecimalFormat) DECIMAL_FORMATS[THOUSANDS_ON_PERCENT_OFF][2].clone()).format(priceInCents);
    }

    /**
     * format the number of float to string with proper thousands separator.
     * @param number number
     * @param scale maximal decimal places
     * @return formatted string
     */
    public static String formatFloatPoint(double number, int scale) {
        return formatFloatPoint(number, scale, true);
    }

    /**
     * Get a decimalFormat instance with some settings.
     *
     * @param showThousandsSeparator whether the formatter has thousand separator symbols.
     * @param scale maximal decimal places.
     * @param showPercentSign the formatted value has a percent symbol at the end.
     * @return DecimalFormat instance.
     */
    public static DecimalFormat getDecimalFormat(boolean showThousandsSeparator, int scale, boolean showPercentSign) {
        // A negative scale is not handled by either branch, so callers must pass zero or more; for
        // example (true, 2, true) returns a clone of "#,##0.00%".
        if (scale <= DECIMAL_FORMAT_CACHE_SIZE) {
            if (showThousandsSeparator) {
                return (DecimalFormat) DECIMAL_FORMATS[showPercentSign ? THOUSANDS_ON_PERCENT_ON : THOUSANDS_ON_PERCENT_OFF][scale].clone();
            } else {
                return (DecimalFormat) DECIMAL_FORMATS[showPercentSign ? THOUSANDS_OFF_PERCENT_ON : THOUSANDS_OFF_PERCENT_OFF][scale].clone();
            }
        } else {
            return new DecimalFormat(createDecimalFormatPattern(showThousandsSeparator, scale, showPercentSign));
        }
    }

    /**
     * Create DecimalFormat pattern
     *
     * @param showThousandsSeparator whether the formatter has thousand separator symbols.
     * @param scale maximal decimal places.
     * @param showPercentSign the formatted value has a percent symbol at the end.
     * @return DecimalFormat pattern
     */
    public static String createDecimalFormatPattern(boolean showThousandsSeparator, int scale, boolean showPercentSign) {
        // With (false, 3, false) this builds "0.000"; a "%" suffix makes DecimalFormat multiply by
        // 100, so 0.125 with scale 1 prints "12.5%".
        StringBuilder pattern = new StringBuilder();
        if (showThousandsSeparator) {
            pattern.append("#,##0");
        } else {
            pattern.append("0");
        }
        if (scale > 0) {
            pattern.append(".");
            // Zeros are mandatory digits, so the formatted value always shows exactly scale
            // decimals, including trailing zeros.
            pattern.append("0".repeat(scale));
        }
        if (showPercentSign) {
            pattern.append("%");
        }
        return pattern.toString();
    }

    /**
     * format the number of float to string with proper thousands separator.
     * @param number number
     * @param scale maximal decimal places
     * @param showThousandsSeparator whether the formatted value has thousands separator
     * @return formatted string
     */
    public static String formatFloatPoint(double number, int scale, boolean showThousandsSeparator) {
        // The value is first rounded by ArithUtil.round at the same scale and then formatted with
        // fixed decimals, so 1234.5 at scale 2 gives "1,234.50".
        return getDecimalFormat(showThousandsSeparator, scale, false).format(ArithUtil.round(number, scale));
    }

    /**
     * Format a number with thousands separator
     *
     * @param number number
     * @return The formatted string.
     */
    public static String formatComma(long number) {
        // Column 0 of the grouping row has no decimals, so 1234567 gives "1,234,567".
        return ((DecimalFormat) DECIMAL_FORMATS[THOUSANDS_ON_PERCENT_OFF][0].clone()).format(number);
    }

    public static int formatStoragePrice (double priceInDollar) {
        if (priceInDollar > 0.0D) {
            // Converts dollars to cents, and the cast drops any fraction, so 12.345 becomes 1234;
            // zero, negative and NaN inputs give 0.
            return (int)(priceInDollar * 100.0D);
        }
        return 0;
    }

    public static String encryptName (String data) {
        if (data == null) {
            data = "";
        }
        // Trims the input and uses the platform default charset, which decryptName must match when
        // it rebuilds the string.
        byte[] tempbuf = data.trim().getBytes();
        int nMessSize = tempbuf.length;
        byte[] messbuf = null;
        // Blowfish works on 8-byte blocks, so any partial block is padded with spaces: 13 bytes
        // become (13 & ~7) + 8 = 16, and "12345" becomes 8 bytes with three trailing spaces.
        int nRest = nMessSize % 8;
        if (nRest != 0) {
            messbuf = new byte[(nMessSize & (~7)) + 8];//取8的整倍数
            System.arraycopy(tempbuf, 0, messbuf, 0, nMessSize);
            for (int nI = nMessSize; nI < messbuf.length; nI++) {
                messbuf[nI] = ' ';
            }
        } else {
            messbuf = new byte[nMessSize];
            System.arraycopy(tempbuf, 0, messbuf, 0, nMessSize);
        }
        // Each block is enciphered on its own with the same key, in place, so equal input always
        // yields equal output; checkPassword depends on this.
        BlowfishEngine bfecb = new BlowfishEngine();
        bfecb.init(true, new KeyParameter(KEY));
        for (int nI = 0; nI < messbuf.length; nI += 8) {
            bfecb.processBlock(messbuf, nI, messbuf, nI);
        }

        // Output is lowercase hex, two characters per byte, so an 8-byte result is 16 characters
        // and an empty input gives "".
        return Hex.toHexString(messbuf);
    }

    public static String decryptName (String data) throws Exception	{
        if (data == null) {
            data = "";
        }
        // The hex must decode to whole 8-byte blocks, as encryptName produces, for the block loop
        // below to cover the buffer.
        byte[] messbuf = Hex.decode(data);
        BlowfishEngine bfecb = new BlowfishEngine();
        bfecb.init(false, new KeyParameter(KEY));
        for (int nI = 0; nI < messbuf.length; nI += 8) {
            bfecb.processBlock(messbuf, nI, messbuf, nI);
        }
        // trim removes the space padding added by encryptName; leading or trailing spaces of the
        // original text were already trimmed before encryption.
        return new String(messbuf).trim();
    }

    public static boolean checkPassword (String password1, String encryptedPW) {
        if (password1 == null) password1 = "";
        if (encryptedPW == null) encryptedPW = "";
        // Two empty or null values match without any encryption.
        if (password1.isEmpty() && encryptedPW.isEmpty()) return true;
        // Compares ciphertexts rather than decrypting, which works because encryptName gives the
        // same hex for the same trimmed input.
        String encryptedPW1 = encryptName(password1);
        return encryptedPW1.equals(encryptedPW);

    }

    public static String normalizeYesNo (String val, String defaultVal) {
        if (val == null) {
            return defaultVal;
        } else {
            // Only "Y", "y", "N" and "n" are recognised; anything else, including "yes", returns
            // defaultVal.
            if (val.equals("Y") || val.equals("y")) {
                return "Y";
            } else if (val.equals("N") || val.equals("n")) {
                return "N";
            } else {
                return defaultVal;
            }
        }
    }

    public static String toYesNo (boolean flag) {
        return flag ? "Y" : "N";
    }

    public static void main (String args[]) {

        try {

            String en = CtuUtil.encryptName("12345");
            CtuUtil.decryptName(en);
            String prcStr = CtuUtil.formatDisplayPrice(1230);
            // The delimiters are space and comma, so this prints the tokens a, cddd and e with no
            // surrounding spaces.
            List l = CtuUtil.makeTokens("a, cddd , e ", " ,");
            Iterator it = l.iterator();
            while (it.hasNext())
                System.out.println("token: |" + it.next() + "|");

            System.out.println(prcStr);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /** UnZip DEMO.
     * @param zipFilePath
     * @param extractToPath
     * @throws IOException
     */
    public static void unzip(String zipFilePath, String extractToPath) throws IOException {
        // Returns without error when a path is missing or the target exists as a plain file, so
        // callers cannot tell that case from success.
        if (zipFilePath == null || zipFilePath.isEmpty() || extractToPath == null || extractToPath.isEmpty())
            return;
        File extractTo = new File(extractToPath);
        if (!extractTo.exists()) {
            extractTo.mkdirs();
        } else if (!extractTo.isDirectory()) {
            return;
        }
        String fileSeparator = System.getProperty("file.separator");
        String outDir = extractTo.getPath() + fileSeparator;
        // The canonical form resolves ".." and links, and the trailing separator stops a sibling
        // such as "out2" from matching the prefix "out".
        String canonicalOutDir = extractTo.getCanonicalPath() + File.separator;
        ZipFile zipFile = new ZipFile(zipFilePath);
        try {
            Enumeration entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                File entryFile = new File(outDir + entry.getName());
                // skip entries that would be written outside the target directory
                if (!entryFile.getCanonicalPath().startsWith(canonicalOutDir)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    entryFile.mkdirs();
                } else {
                    // Parent folders are created for each file because an archive may list a file
                    // before its directory entry, or list no directory entry at all.
                    File entryDir = new File(entryFile.getParent());
                    if (!entryDir.exists()) {
                        entryDir.mkdirs();
                    }
                    InputStream is = null;
                    BufferedOutputStream bos = null;
                    try {
                        is = zipFile.getInputStream(entry);
                        bos = new BufferedOutputStream(new FileOutputStream(entryFile));
                        // Each entry is copied fully and both streams are closed before the next
                        // entry is opened.
                        IOUtils.copy(is, bos);
                    } finally {
                        IOUtils.closeQuietly(is);
                        IOUtils.closeQuietly(bos);
                    }
                }
            }
        } finally {
            // The archive is closed even when an entry fails, and that IOException still reaches
            // the caller.
            zipFile.close();
        }
    }

    /**
     * Get folder name inside plugin zip file.
     * 
     * @param zipFilePath
     * @throws IOException
     * @throws ServerException 
     */
    public static String getFolderNameInsidePluginZipFile(String zipFilePath) throws IOException, ServerException {
        if (zipFilePath == null || zipFilePath.isEmpty())
            return "";
        List<String> folders = new ArrayList<String>();
        ZipFile zipFile = new ZipFile(zipFilePath);
        try {
            Enumeration entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                // Only directory entries count; a name containing "jasper_template" or "images"
                // anywhere is left out, including nested folders under them.
                if (entry.isDirectory()) {
                    String folderName = entry.getName();
                    if (!folderName.contains("jasper_template") && !folderName.contains("images")) {
                        folders.add(entry.getName());
                    }
                }
            }
        } finally {
            zipFile.close();
        }
        // Exactly one remaining folder is required, and zero or several both throw; a nested
        // folder such as "plugin/lib/" counts apart from "plugin/", so it also triggers the
        // exception.
        if (folders.size() != 1) {
            throw new ServerException("More than one Folder with jar file in plugin zip is illegal.");
        }
        // The entry name is returned as stored in the archive, usually with a trailing "/".
        return folders.get(0);
    }

    /** ZIP DEMO.
     * @param sourceDirPath
     * @param zipFileName
     */
    public static void zip(String sourceDirPath, String zipFileName){
        File sourceDir = new File(sourceDirPath);
        if(!sourceDir.exists()){
            return;
        }
        // Only regular files directly inside the folder are stored, under their bare names;
        // subfolders are skipped, so the archive is flat.
        File[] files = sourceDir.listFiles();
        byte[] buf = new byte[1024];
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFileName))) {
            for (File _file : files) {
                if(!_file.isDirectory()){
                    try (FileInputStream in = new FileInputStream(_file)) {
                        out.putNextEntry(new ZipEntry(_file.getName()));
                        int len;
                        // Copies in 1024-byte chunks until read reports end of stream.
                        while ((len = in.read(buf)) > 0) {
                            out.write(buf, 0, len);
                        }
                        out.closeEntry();
                        in.close();
                    }
                }
            }
            out.close();
        } catch (IOException e) {
            // Failures are logged and not rethrown, so the caller gets no signal that the archive
            // is incomplete.
            logger.error("Failed to create zip file " + zipFileName, e);
        }

    }

    /**
     * Round a double value to a specified number of decimal
     * places.
     *
     * @param v the value to be rounded.
     * @param scale  the number of decimal places to round to.
     * @return the rounded value.
     */
    public static double round(double v, int scale) {
        // Rejects negative scales before delegating to ArithUtil.round through toFixedDouble.
        if (scale < 0) {
            throw new IllegalArgumentException(
                    "The scale must be a positive integer or zero");
        } else {
            return toFixedDouble(v,scale);
        }
    }

    public static Timestamp computeTimeStamp(TimeZone timeZone, int hours)
    {
        Calendar _cal = Calendar.getInstance(timeZone);
        // Adds the given hours to the current instant, and a negative count moves back; the
        // returned Timestamp holds epoch milliseconds.
        _cal.add(Calendar.HOUR, hours);
        return new Timestamp(_cal.getTimeInMillis());
    }

    public static String getEncodingFileName(WebContext cont, String fileName) {
        if (fileName == null) {
            return "";
        }
        try {
            // If the request has no User-Agent header, the contains call below throws, and the
            // catch returns the name unchanged.
            String agent = cont.getRequest().getHeader("User-Agent");
            //处理Safari浏览器
            if (agent.contains("Safari") && agent.contains("Version")) {
                // URLEncoder turns spaces into "+", so they are changed to "%20" to keep them as
                // spaces in the download name; the three browser branches do the same encoding.
                fileName = encodeValue(fileName).replace("+", "%20");
                //处理IE浏览器
            } else if (agent.contains("MSIE") || agent.contains("Trident") || agent.contains("Edge")) {
                fileName = encodeValue(fileName).replace("+", "%20");
                //处理Firefox浏览器
            } else if (agent.contains("Mozilla")) {
                fileName = encodeValue(fileName).replace("+", "%20");
            } else {
                // For other agents the UTF-8 bytes are reread as ISO-8859-1, which keeps every
                // byte unchanged inside a header string.
                fileName = new String(
                        fileName.getBytes(StandardCharsets.UTF_8),
                        StandardCharsets.ISO_8859_1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileName;
    }

    private static String encodeValue(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    /**
     * format URL field Address or summary
     * @param udaValue return value
     * @param returnType URL address (1) or summary (2)
     * @return return value
     */
    public static String formatUrlUdaValue(String udaValue, int returnType) {
        final String SEMICOLON = ";";
        // Splits at the first semicolon only, so "addr;sum;x" gives address "addr" and summary
        // "sum;x"; with no semicolon, or a type other than 1 or 2, the result is "".
        int semicolonIndex = udaValue.indexOf(SEMICOLON);
        if (semicolonIndex != -1) {
            String address = udaValue.substring(0, semicolonIndex);
            String summary = udaValue.substring(semicolonIndex + 1);
            switch (returnType) {
                case 1:
                    return address;
                case 2:
                    return summary;
                default:
                    break;
            }
        }
        return "";
    }

    /**
     * markValueToPoint If too long, use the replacement mark
     * @param value UDA value
     * @param changeLength Maximum length
     * @param changeFlag Replacement mark
     * @return markValue
     */
    public static String markValueToPoint(String value, int changeLength, String changeFlag)
    {
        // length counts display width: characters above code 255 count 2 and the rest 1.
        int length = 0;
        StringBuilder markValue = new StringBuilder();
        if (value != null)
        {
            char[] chartArray = value.toCharArray();
            for (char chartValue : chartArray)
            {
                if (chartValue > 255)
                {
                    length = length + 2;
                }else{
                    length++;
                }
                // With limit 3, "ab中d" counts 1, 2 and then 4 at the CJK character, so it returns
                // "ab" plus changeFlag; the flag's own width is not counted.
                if (length > changeLength)
                {
                    markValue.append(changeFlag);
                    return markValue.toString();
                }
                markValue.append(chartValue);
            }
        }
        // A value that fits is returned as the original string, and null comes back as null.
        return value;
    }
    
    public static double toFixedDouble(double d, int scale) {

        return ArithUtil.round(d, scale);
    }
    
    public static float toFixedFloat(float f, int scale) {

        return (float)ArithUtil.round(f, scale);
    }
    
    public static float toFixedFloat(double d, int scale) {

        return (float)ArithUtil.round(d, scale);
    }

    public static boolean isDoubleEquals(double d0, double d1, int scale) {

        // Both values are rounded at the same scale before exact comparison, so values that differ
        // only beyond the scale compare equal.
        return toFixedDouble(d0, scale) == toFixedDouble(d1, scale);
    }

    /**
     * 加法计算
     * 适用于精度要求不是很高的地方 
     *
     * @param values 加数, null 值被忽略
     * @return 加法运算结果, 全部为 null 时返回 null
     */
    public static Integer countIntAdd(Number...values) {
        // 累加结果变量
        int result = 0;
        // isNull stays true only while no non-null value has been seen, which separates "all null"
        // (result null) from a true sum of 0.
        boolean isNull = true;
        if (values != null) {
            for (Number value : values) {
                if (value != null) {
                    isNull = false;
                    // Each value is truncated by intValue before adding, so (1, null, 2.9) gives
                    // 3, and the int sum wraps on overflow.
                    result += value.intValue();
                }
            }
        }

        return !isNull ? Integer.valueOf(result) : null;
    }

    /**
     * 加法计算
     * 适用于精度要求不是很高的地方 
     *
     * @param values 加数, null 值被忽略
     * @return 加法运算结果, 全部为 null 时返回 null
     */
    public static Float countFloatAdd(Number...values) {
        // 累加结果变量
        float result = 0;
        boolean isNull = true;
        if (values != null) {
            for (Number value : values) {
                if (value != null) {
                    isNull = false;
                    // Float accumulation can lose precision for large or many values, as the
                    // Javadoc warns.
                    result += value.floatValue();
                }
            }
        }

        return !isNull ? Float.valueOf(result) : null;
    }

    /**
     * 加法计算
     * 适用于精度要求不是很高的地方 
     *
     * @param values 加数, null 值被忽略
     * @return 加法运算结果, 全部为 null 时返回 null
     */
    public static Double countDoubleAdd(Number...values) {
        // 累加结果变量
        double result = 0;
        boolean isNull = true;
        if (values != null) {
            for (Number value : values) {
                if (value != null) {
                    isNull = false;
                    result += value.doubleValue();
                }
            }
        }

        return !isNull ? Double.valueOf(result) : null;
    }

    /**
     * 加法计算
     * 适用于精度要求不是很高的地方 
     *
     * @param values 加数, null 值被忽略
     * @return 加法运算结果, 全部为 null 时返回 null
     */
    public static Long countLongAdd(Number...values) {
        // 累加结果变量
        long result = 0;
        boolean isNull = true;
        if (values != null) {
            for (Number value : values) {
                if (value != null) {
                    isNull = false;
                    // Truncates each value to long before adding, and the sum wraps on overflow.
                    result += value.longValue();
                }
            }
        }

        return !isNull ? Long.valueOf(result) : null;
    }

    /**
     * 双精度 
     *
     * @param mainValue 被减数
     * @param values 减数, null 值被忽略
     * @return 减法运算结果, 全部为 null 时返回 null
     */
    public static Double countDoubleSubtract(Number mainValue, Number...values) {
        // 累加结果变量
        double result = 0;
        boolean isNull = true;
        // A null minuend counts as zero when any subtrahend is present, so (null, 5) gives -5.0;
        // only all-null input returns null.
        if (mainValue != null) {
            isNull = false;
            result = mainValue.doubleValue();
        }
        if (values != null) {
            for (Number value : values) {
                if (value != null) {
                    isNull = false;
                    result -= value.doubleValue();
                }
            }
        }

        return !isNull ? Double.valueOf(result) : null;
    }

    public static List<Integer> parseIntegers(Collection<String> integerStrings) {
        List<Integer> integers = new ArrayList<Integer>(integerStrings.size());
        for (String integerStr : integerStrings) {
            try {
                // Integer.parseInt throws NumberFormatException for null as well, so null and
                // non-numeric elements are both skipped.
                Integer i = Integer.parseInt(integerStr);
                integers.add(i);
            } catch (NumberFormatException e) {
                // ignore me
            }
        }
        return integers;
    }

    public static List<String> parseStrings(Collection<Integer> StringIntegers) {
        List<String> strings = new ArrayList<String>(StringIntegers.size());
        for (Integer stringInt : StringIntegers) {
            // Each element is converted with toString, so the list keeps the input order.
            strings.add(stringInt.toString());
        }
        return strings;
    }

    public static boolean isInteger(String possibleInt) {
        try {
            Integer.parseInt(possibleInt);
        } catch (NumberFormatException ignoreMe) {
            return false;
        }
        return true;
    }

    /**
     * Float.parseFloat accepts forms such as "1e3", "NaN" and a trailing "f" or "d", so these
     * count as floats.
     */
    public static boolean isFloat(String possibleFloat) {
        try {
            Float.parseFloat(possibleFloat);
        } catch (NumberFormatException ignoreMe) {
            return false;
        }
        return true;
    }

    public static double float2Double(float f) {
        // Going through the decimal string keeps the short form, so 0.1f becomes 0.1 rather than
        // 0.10000000149011612.
        return Double.parseDouble(String.valueOf(f));
    }

    public static float double2Float(double d) {
        return Float.parseFloat(String.valueOf(d));
    }

    public static double sum(double augend, double... addend) {
        // BigDecimal.valueOf uses the shortest decimal form of each double, so sum(0.1, 0.2) gives
        // 0.3 instead of 0.30000000000000004.
        BigDecimal sum = BigDecimal.valueOf(augend);
        for (int i = 0; i < addend.length; i++) {
            sum = sum.add(BigDecimal.valueOf(addend[i]));
        }
        return sum.doubleValue();
    }

    public static float sum(float augend, float... addend) {
        // Each float is widened through its decimal string before the BigDecimal sum, then
        // narrowed the same way at the end.
        double[] addendDouble = new double[addend.length];
        for (int i = 0; i < addend.length; i++) {
            addendDouble[i] = float2Double(addend[i]);
        }
        double sumDouble = sum(Double.parseDouble(String.valueOf(augend)), addendDouble);
        return double2Float(sumDouble);
    }

    /**
     * convert from input column name to bean property name. INPUT&rarr; PROPERTY.
     * e.g. from from_date to fromDate.
     *
     * @param inputColumnName the input column name.
     * @return java beans property name.
     */
    public static String convertInputColumnNameToBeanPropertyName(final String inputColumnName) {
        if (inputColumnName == null) {
            return "";
        }
        // Results are memoised without bound in a concurrent map, so repeated names skip the regex
        // work.
        String beanPropName = INPUT_COL_NAME_TO_BEAN_PROP_NAME.get(inputColumnName);
        if (beanPropName != null) {
            return beanPropName;
        }
        StringBuilder sb = new StringBuilder(inputColumnName);
        String regex = "_[a-z]";
        Pattern p = Pattern.compile(regex);
        Matcher matcher = p.matcher(sb);

        // "_x" becomes "#X", which keeps the length, so the matcher's positions stay valid;
        // "from_date" becomes "from#Date" and then "fromDate".
        while (matcher.find()) {
            String buf = sb.substring(matcher.start(), matcher.end()).toUpperCase();
            sb.replace(matcher.start(), matcher.end(), buf.replaceAll("_", "#"));
        }
        // All "#" characters are removed, including any in the original name; an underscore
        // followed by a digit or capital is kept.
        beanPropName = sb.toString().replaceAll("#", "");

        // This cache is filled only here, separately from the map for the other direction.
        INPUT_COL_NAME_TO_BEAN_PROP_NAME.put(inputColumnName, beanPropName);
        return beanPropName;
    }

    /**
     * convert from java beans property name to input column name. PROPERTY&rarr;INPUT.
     * e.g. from fromDate to from_date.
     *
     * @param propertyName the java bean property name.
     * @return input column name.
     */
    public static String convertBeanPropertyNameToInputColumnName(final String propertyName) {
        if (propertyName == null) {
            return "";
        }
        String inputColName = BEAN_PROP_NAME_TO_INPUT_COL_NAME.get(propertyName);
        if (inputColName != null) {
            return inputColName;
        }
        StringBuilder sb = new StringBuilder(propertyName);
        // from "fromDate" to "from_date"
        // fD
        // 01
        // 从索引[0,1] 中 D 小写并在 添加下斜线.
        String regex = "[a-z][A-Z]";
        Pattern p = Pattern.compile(regex);
        Matcher matcher = p.matcher(sb);

        // A lowercase letter followed by a capital gets "_" inserted and the capital lowered, so
        // "fromDateTime" becomes "from_dateTime" and then "from_date_time".
        while (matcher.find()) {
            String buf =
                sb.substring(matcher.start() + 1, matcher.end()).toLowerCase();
            sb.replace(matcher.start() + 1, matcher.end(), "_" + buf);
            // The insertion lengthens the builder, so the matcher is reset to scan again from the
            // start; "URLName" has no lowercase-then-capital pair and comes back unchanged.
            matcher.reset();
        }
        inputColName = sb.toString();
        BEAN_PROP_NAME_TO_INPUT_COL_NAME.put(propertyName, inputColName);
        return inputColName;
    }

    /**
     * return the {@code defaultValue} if the {@code s} is {@code null} or empty string.
     *
     * @param s the string.
     * @param defaultValue the return value.
     *
     * @return the string or the return value.
     */
    public static String defaultIfEmpty(final String s, final String defaultValue) {
        // Only null and "" count as empty; a string of spaces is returned as is.
        return (s == null || s.isEmpty()) ? defaultValue : s;
    }

    public static String formatTextForXML(String udaValue)
    {
        if(udaValue == null || udaValue.length() == 0)
        {
            return "";
        }
        // When no character needs escaping, the same string is returned without copying.
        if(!containSpecialCharacter(udaValue))
        {
           return udaValue;
        }
        return escape(udaValue);
    }

    private static boolean containSpecialCharacter(String udaValue)
    {
        return ((udaValue.contains("&")) || (udaValue.contains("<"))
                || (udaValue.contains(">")) || (udaValue.contains("\""))
                || (udaValue.contains("'")));
    }

    private static String escape(String udaValue)
    {
        final String QUOT = "quot";
        final String AMP = "amp";
        final String APOS = "apos";
        final String LT = "lt";
        final String GT = "gt";
        int length = udaValue.length();
        char[] _chars = udaValue.toCharArray();
        StringBuilder result = new StringBuilder();
        // Works in a single pass over the original characters, so the "&" inserted by a
        // replacement is never escaped again.
        for(int i = 0;i < length ; i++)
        {
            int _ascii = _chars[i];
            switch (_ascii)
            {
                // The case labels are the character codes of &, <, >, double quote and apostrophe,
                // the five characters XML predefines entities for.
                case 38:
                {
                    result.append("&").append(AMP).append(";");
                    break;
                }
                case 60:
                {
                    result.append("&").append(LT).append(";");
                    break;
                }
                case 62:
                {
                    result.append("&").append(GT).append(";");
                    break;
                }
                case 34:
                {
                    result.append("&").append(QUOT).append(";");
                    break;
                }
                case 39:
                {
                    result.append("&").append(APOS).append(";");
                    break;
                }
                default:
                {
                    result.append(_chars[i]);
                    break;
                }
            }
        }
        return result.toString();
    }
}

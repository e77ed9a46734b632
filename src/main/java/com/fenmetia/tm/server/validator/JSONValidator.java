/*
 * Static helpers that check single fields of an org.json request and report the result through
 * callbacks the caller supplies, not through return values or exceptions. A key that is absent or
 * JSON null counts as missing: checkDoubleValue and checkIP then do nothing, while checkDateTime
 * calls onMissing. Any exception thrown while reading or checking, including one from a callback,
 * is caught and becomes a call to onError when one is given.
 */
package com.fenmetia.tm.server.validator;

import com.fenmetia.framework.common.StringUtil;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.springframework.lang.NonNull;
import org.springframework.lang.Nullable;

public class JSONValidator {
    public interface RangeChecker {
        boolean isValid(double value);
    }
    public interface OnSuccessValidateDouble {
        void success(double value);
    }
    public interface OnSuccessValidateString {
        void success(String value);
    }
    public interface OnMissing {
        void missing();
    }
    public interface OnError {
        void error();
    }

    private static final Pattern PATTERN_IP = Pattern.compile(
        "^((25[0-5]|(2[0-4]|1\\d|[1-9]|)\\d)(\\.(?!$)|$)){4}$");

    private static final String DATETIME_FORMAT = "yyyy-MM-dd HH:mm";
    /**
     * SimpleDateFormat is not thread-safe, so this shared instance is used only inside the
     * synchronized block in checkDateTime.
     */
    private static final SimpleDateFormat DATETIME_FORMATTER = new SimpleDateFormat(DATETIME_FORMAT);

    static {
        // Non-lenient parsing rejects out-of-range fields such as month 13 or minute 61 instead of
        // rolling them over into the next unit.
        DATETIME_FORMATTER.setLenient(false);
    }

    /** Check double value.
     * 
     * @param request json request
     * @param key key to get from request
     * @param rangeChecker 范围检验器
     * @param onSuccess 验证成功回调, 可为null
     * @param onError 验证错误回调, 可为null
     */
    public static void checkDoubleValue(JSONObject request, String key,
                                     @NonNull RangeChecker rangeChecker,
                                     @Nullable OnSuccessValidateDouble onSuccess,
                                     @Nullable OnError onError) {
        try {
            if (!request.has(key) || request.isNull(key)) {
                return;
            } else {
                // getDouble throws on text that is not a number, and the catch then calls onError.
                double value = request.getDouble(key);
                if (!rangeChecker.isValid(value)) {
                    if (onError != null) {
                        onError.error();
                    }
                } else {
                    if (onSuccess != null) {
                        onSuccess.success(value);
                    }
                }
            }
        } catch (Exception e) {
            if (onError != null) {
                onError.error();
            }
        }
    }

    public static void checkIP(JSONObject request, String key,
                            @Nullable OnSuccessValidateString onSuccess,
                            @Nullable OnError onError) {
        try {
            if (!request.has(key) || request.isNull(key)) {
                return;
            } else {
                String ip = request.getString(key);
                if (!PATTERN_IP.matcher(ip).matches()) {
                    if (onError != null) {
                        onError.error();
                    }
                } else {
                    if (onSuccess != null) {
                        onSuccess.success(ip);
                    }
                }
            }
        } catch (Exception e) {
            if (onError != null) {
                onError.error();
            }
        }
    }

    public static boolean isEmptyOrBlank(JSONObject request, String key) {
        return (!request.has(key)) || request.isNull(key) || StringUtil.isEmptyOrBlank(request.getString(key));
    }

    public static boolean isEmpty(JSONObject request, String key) {
        return (!request.has(key)) || request.isNull(key);
    }

    /**
     * True when some but not all keys are missing. For keys [a, b], the result is true with only a
     * present and false with both or neither present; an empty list gives false.
     */
    public static boolean oneKeyMissing(JSONObject request, List<String> keys) {
        boolean hasOneKeyMissing = keys.stream().map(k -> isEmpty(request, k)).reduce(false, (a, b) -> a || b);
        boolean hasAllKeyMissing = keys.stream().map(k -> isEmpty(request, k)).reduce(true, (a, b) -> a && b);
        return hasOneKeyMissing && !hasAllKeyMissing;
    }

    /**
     * A value that parses triggers no callback; only a missing or blank value, or a parse failure,
     * is reported.
     */
    public static void checkDateTime(JSONObject request, String key, @Nullable OnMissing onMissing, @Nullable OnError onError) {
        try {
            if (isEmptyOrBlank(request, key)) {
                if (onMissing != null) {
                    onMissing.missing();
                }
            } else {
                String value = request.getString(key);
                synchronized (DATETIME_FORMATTER) {
                    DATETIME_FORMATTER.parse(value);
                }
            }
        } catch (Exception e) {
            if (onError != null) {
                onError.error();
            }
        }
    }
}

/*
 * Parses the stored value of a table-type UDA into a list of row maps plus numeric totals per
 * column. parse trims the raw string and unwraps it when it is a quoted string, reads the
 * number-typed column keys from the setting JSON, then branches on shape. A bare JSON array is
 * read as the rows, with totals summed from them. An object supplies its "rows" array and "total"
 * object, and sums recomputed from the rows replace the stored totals for the configured keys.
 * Blank input gives empty rows and totals, and malformed value JSON surfaces as
 * TableUdaParseException, while a malformed setting only yields no total keys.
 */
package com.fenmetia.tm.server.converter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 將表格型 UDA 的值解析成物件：
 * {
 *   "rows": [...],
 *   "total": { "amount": "60.00" }
 * }
 */
public class TableUdaValueParser {

    /** 解析後的表格資料：rows 與 total 一律為 non-null，局部失敗以空值代替。 */
    public static class TableUdaValue {
        private final List<Map<String, Object>> rows;
        private final Map<String, BigDecimal> total;

        public TableUdaValue(List<Map<String, Object>> rows, Map<String, BigDecimal> total) {
            // Null arguments become the immutable empty collections, so getters never return null,
            // but those defaults cannot be modified by callers.
            this.rows = rows == null ? Collections.emptyList() : rows;
            this.total = total == null ? Collections.emptyMap() : total;
        }

        public List<Map<String, Object>> getRows() {
            return rows;
        }

        public Map<String, BigDecimal> getTotal() {
            return total;
        }
    }

    /** 整段 issueUda 無法解析為 JSON 時拋出。 */
    public static class TableUdaParseException extends RuntimeException {
        public TableUdaParseException(String message) {
            super(message);
        }

        public TableUdaParseException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    public static final String KEY_ROWS = "rows";
    public static final String KEY_TOTAL = "total";

    /**
     * @param issueUdaRaw issue 的 udaValue 原始字串
     * @param udaSettingJson UDA 設定 JSON（可為 null）
     * @return 解析後的資料；空白時回傳空 rows/total。解析失敗時拋出 TableUdaParseException。
     * @throws TableUdaParseException 當 issueUdaRaw 無法解析為 JSON 時
     */
    public TableUdaValue parse(String issueUdaRaw, String udaSettingJson) {

        // Null, empty or whitespace-only input returns an empty value instead of throwing.
        if (isBlank(issueUdaRaw)) {
            return new TableUdaValue(
                    Collections.<Map<String, Object>>emptyList(),
                    Collections.<String, BigDecimal>emptyMap()
            );
        }

        // When no unwrapping happens, normalizeJsonString returns the untrimmed raw string, which
        // is why the shape checks below work on a trimmed copy.
        String normalized = normalizeJsonString(issueUdaRaw);
        // A bad setting cannot fail the parse, because extraction catches its own JSONException
        // and returns an empty set.
        Set<String> totalKeys = extractTotalKeysFromUdaSetting(udaSettingJson);

        try {
            String t = normalized.trim();
            // Only the first and last characters are checked, so text like "[x]" still enters this
            // branch and fails inside the JSONArray constructor, ending up as the wrapped
            // exception below.
            if (looksLikeJsonArray(t)) {
                // 舊結構
                List<Map<String, Object>> rows = parseRowsFromArray(new JSONArray(t));
                // In the array form, totals exist only when the setting declares number columns;
                // otherwise the total map is empty.
                Map<String, BigDecimal> total = calculateTotals(rows, totalKeys);
                return new TableUdaValue(rows, total);
            }

            if (looksLikeJsonObject(t)) {
                // 新結構 / 其它物件
                JSONObject obj = new JSONObject(t);
                return parseFromNewFormat(obj, totalKeys);
            }

            // 不是 JSON：明確當成無法解析
            throw new TableUdaParseException("無法識別的表格 UDA JSON：" + preview(issueUdaRaw));

        } catch (JSONException e) {
            // The message shows at most the first 200 characters of the raw input, not the
            // normalized text.
            throw new TableUdaParseException("解析表格 UDA JSON 失敗：" + preview(issueUdaRaw), e);
        }
    }

    // -------------------------------------------------
    // Parsers
    // -------------------------------------------------

    private TableUdaValue parseFromNewFormat(JSONObject obj, Set<String> totalKeys) {

        // rows stays empty when "rows" is missing or is not an array.
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        if (obj.has(KEY_ROWS)) {
            JSONArray arr = obj.optJSONArray(KEY_ROWS);
            if (arr != null) {
                rows = parseRowsFromArray(arr);
            }
        }

        Map<String, BigDecimal> total = new LinkedHashMap<String, BigDecimal>();
        if (obj.has(KEY_TOTAL)) {
            JSONObject t = obj.optJSONObject(KEY_TOTAL);
            if (t != null) {
                for (String k : t.keySet()) {
                    // Stored total entries that are not numeric, or are JSON null, are dropped
                    // silently, e.g. {"amount":"60.00","note":"x"} keeps only amount.
                    BigDecimal n = toBigDecimalSafe(t.get(k));
                    if (n != null) total.put(k, n);
                }
            }
        }

        // 若有對照設定，以 rows 重算的 total 覆蓋
        if (!totalKeys.isEmpty()) {
            Map<String, BigDecimal> recalculated = calculateTotals(rows, totalKeys);
            // With no rows the recalculation is empty and the stored total survives; with rows,
            // every configured key is overwritten even when its sum is zero, and stored keys
            // outside the setting are kept. Example: stored {amount:60, tax:5}, setting key
            // amount, rows with amount 10 and 20 give {amount:30, tax:5}.
            if (!recalculated.isEmpty()) {
                total.putAll(recalculated);
            }
        }

        return new TableUdaValue(rows, total);
    }

    private List<Map<String, Object>> parseRowsFromArray(JSONArray arr) {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < arr.length(); i++) {
            // An element that is not an object makes getJSONObject throw JSONException, which
            // fails the whole parse rather than skipping that row.
            JSONObject obj = arr.getJSONObject(i);
            rows.add(jsonObjectToMap(obj));
        }
        return rows;
    }

    /**
     * 依 totalKeys 加總 rows 中該鍵的數值；無數字的欄位不計入。回傳 non-null Map（無 key 時為空 Map）。
     */
    private Map<String, BigDecimal> calculateTotals(List<Map<String, Object>> rows, Set<String> totalKeys) {
        // Each configured key is seeded with zero, so a key with no numeric cell still appears
        // with total 0. Example: rows {amount:"10"}, {amount:"abc"}, {} give amount 10.
        if (rows.isEmpty() || totalKeys.isEmpty()) {
            return Collections.emptyMap();
        }
        Map<String, BigDecimal> total = new LinkedHashMap<String, BigDecimal>();
        for (String k : totalKeys) {
            total.put(k, BigDecimal.ZERO);
        }

        for (Map<String, Object> row : rows) {
            for (String k : totalKeys) {
                BigDecimal n = toBigDecimalSafe(row.get(k));
                if (n != null) {
                    total.put(k, total.get(k).add(n));
                }
            }
        }
        return total;
    }

    /**
     * Keys come from tableUda entries whose type equals "number" ignoring case, kept in
     * declaration order without duplicates; blank keys are skipped, and any JSONException, such as
     * a non-object entry, discards all keys.
     */
    private Set<String> extractTotalKeysFromUdaSetting(String udaSettingJson) {
        if (isBlank(udaSettingJson)) return Collections.emptySet();

        try {
            JSONObject root = new JSONObject(udaSettingJson);
            JSONArray tableUda = root.optJSONArray("tableUda");
            if (tableUda == null) return Collections.emptySet();

            Set<String> keys = new LinkedHashSet<String>();
            for (int i = 0; i < tableUda.length(); i++) {
                JSONObject col = tableUda.getJSONObject(i);
                if ("number".equalsIgnoreCase(col.optString("type"))) {
                    String key = col.optString("key");
                    if (!isBlank(key)) keys.add(key);
                }
            }
            return keys;

        } catch (JSONException e) {
            return Collections.emptySet();
        }
    }

    // -------------------------------------------------
    // Helpers
    // -------------------------------------------------

    private String normalizeJsonString(String raw) {
        String s = raw.trim();

        // 把整段 JSON 包在雙引號內，內部的引號跳脫時，會轉換成兩個雙引號
        if (s.startsWith("\"") && s.endsWith("\"")) {
            // Handles a value stored as a quoted string with doubled inner quotes, e.g.
            // "[{""a"":1}]" becomes [{"a":1}]. A lone quote character makes substring throw, and
            // the catch falls back to the raw text.
            try {
                String unquoted = s.substring(1, s.length() - 1);
                unquoted = unquoted.replace("\"\"", "\"");
                return unquoted;
            } catch (Exception ignored) {
                // fallback
            }
        }
        // Returns the original untrimmed string, not s.
        return raw;
    }

    private Map<String, Object> jsonObjectToMap(JSONObject obj) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (String k : obj.keySet()) {
            Object v = obj.get(k);
            // 將 JSONObject.NULL 轉為 Java null，便於後續 toBigDecimalSafe / toString 一致處理
            map.put(k, v == JSONObject.NULL ? null : v);
        }
        return map;
    }

    private BigDecimal toBigDecimalSafe(Object v) {
        if (v == null || v == JSONObject.NULL) return null;
        try {
            // String.valueOf lets numbers and numeric strings both parse, including forms like
            // "1e3"; booleans or any other text make the constructor throw, giving null.
            return new BigDecimal(String.valueOf(v));
        } catch (Exception e) {
            return null;
        }
    }

    private boolean looksLikeJsonArray(String s) {
        return s.startsWith("[") && s.endsWith("]");
    }

    private boolean looksLikeJsonObject(String s) {
        return s.startsWith("{") && s.endsWith("}");
    }

    private boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private String preview(String s) {
        if (s == null) return "null";
        // Long input is cut to its first 200 characters followed by "...".
        return (s.length() > 200) ? (s.substring(0, 200) + "...") : s;
    }
}

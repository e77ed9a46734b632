/*
 * Turns an issue into short "name: value" display lines. The list overload loads the company's
 * module, the attribute order for the issue's type and that type's three configured field lists.
 * It renders each list through the single-field getDisplay, drops empty results, and appends one
 * total line per number column of each table-type UDA. The single-field path sends BIA definitions
 * to getBIADisplay and UDA definitions to getUDADisplay, which also handles virtual total UDAs,
 * link values and multi-layer selections.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.tm.data.CommonAttributeDef;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.IssueType;
import com.fenmetia.tm.data.MarsAttribute;
import com.fenmetia.tm.data.MarsBia;
import com.fenmetia.tm.data.MarsBiaDef;
import com.fenmetia.tm.data.MarsModule;
import com.fenmetia.tm.data.MarsUdaDef;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class IssueAppDisplayIFImpl implements IssueAppDisplayIF {
    /**
     * Used only when the list overload of getDisplay fails.
     */
    private static final Logger logger = LoggerFactory.getLogger(IssueAppDisplayIFImpl.class);

    @Autowired
    private MarsIF marsIF;

    /**
     * The field string is split on commas and only its last part is parsed as the attribute refNo,
     * e.g. "a,b,105" gives 105. A part that doesn't parse leaves -1 as the refNo searched for.
     * Returns "" for a null field, for no matching attribute, or for a definition that is neither
     * BIA nor UDA.
     */
    @Override
    public String getDisplay(MarsBia marsBia, List<CommonAttributeDef> attributeList, Issue issue, String field, CtuResourceBundle rb) {
        if (field == null) return "";

        String[] f = field.split(",");
        int refNo = -1;
        try {
            refNo = Integer.parseInt(f[f.length - 1]);
        } catch (Exception ignored) {
        }

        // The lambda needs an effectively final copy of refNo.
        int finalRefNo = refNo;
        Optional<CommonAttributeDef> attribute = attributeList.stream()
                .filter(a -> a.getRefNo() == finalRefNo)
                .findFirst();

        if (attribute.isEmpty()) return "";
        CommonAttributeDef attributeDef = attribute.get();

        if (attributeDef instanceof MarsBiaDef) {
            // The bundle is set on marsBia before getBIADisplay asks it for the field name.
            marsBia.setResourceBundle(rb);
            return this.getBIADisplay(marsBia, (MarsBiaDef) attributeDef, issue);
        } else if (attributeDef instanceof MarsUdaDef) {
            return this.getUDADisplay((MarsUdaDef) attributeDef, issue);
        }

        return "";
    }

    @Override
    public List<String> getDisplay(Company company, Issue issue, CtuResourceBundle rb) {
        try {
            MarsModule module = marsIF.getMarsModule(company);
            MarsBia marsBia = module.getMarsBia();

            MarsAttribute attribute = module.getMarsAttributeByIssueTypeKey(issue.getIssueTypeKey());
            IssueType issueType = marsIF.getIssueType(issue.getIssueTypeKey());

            List<CommonAttributeDef> attributeList = attribute.getDetailAttributeOrder();

            // Always three slots, in field-list order 1, 2, 3; the filter below drops empty
            // strings so unset lists leave no gaps.
            List<String> display = List.of(
                    this.getDisplay(marsBia, attributeList, issue, issueType.getAppFieldList1(), rb),
                    this.getDisplay(marsBia, attributeList, issue, issueType.getAppFieldList2(), rb),
                    this.getDisplay(marsBia, attributeList, issue, issueType.getAppFieldList3(), rb)
            );

            // Copied into an ArrayList because List.of is immutable and the table totals are
            // appended next.
            List<String> result = display.stream()
                    .filter(d -> d != null && !d.isEmpty())
                    .collect(Collectors.toCollection(ArrayList::new));

            result.addAll(buildVirtualTableTotalDisplays(attributeList, issue, rb));

            return result;
        } catch (Exception e) {
            logger.error("fail to get issue app display", e);
            return new ArrayList<>();
        }
    }

    /**
     * For each UDA of type 18, parses the stored value as JSON and reads its "total" object, then
     * parses the UDA setting's "tableUda" column list. It adds a line for each column of type
     * "number" (any case) that has a setting object and a total entry. Malformed value or setting
     * JSON skips that UDA without error. Lines use a full-width colon, e.g. table "Cost", column
     * "Amount", label "Total" and value 120 give "Cost-AmountTotal：120".
     */
    private List<String> buildVirtualTableTotalDisplays(List<CommonAttributeDef> attributeList, Issue issue, CtuResourceBundle rb) {
        List<String> out = new ArrayList<>();
        for (CommonAttributeDef def : attributeList) {
            if (!(def instanceof MarsUdaDef)) continue;
            MarsUdaDef udaDef = (MarsUdaDef) def;
            // 只处理表格UDA（type=18）
            if (udaDef.getType() != 18) continue;

            String raw = issue.getUdaValue(udaDef.getRefNo());
            if (raw == null || raw.trim().isEmpty()) continue;

            // 读取表格值中的 total
            JSONObject root;
            try {
                root = new JSONObject(raw);
            } catch (Exception e) {
                continue;
            }
            if (!root.has("total")) continue;
            JSONObject total = root.optJSONObject("total");
            if (total == null) continue;

            // 读取表格字段定义，用于获取字段名称
            JSONObject setting;
            try {
                setting = new JSONObject(udaDef.getUdaSetting());
            } catch (Exception e) {
                continue;
            }
            JSONArray tableUda = setting.optJSONArray("tableUda");
            if (tableUda == null) continue;

            String tableName = udaDef.getUdaName();
            for (int i = 0; i < tableUda.length(); i++) {
                JSONObject col = tableUda.optJSONObject(i);
                if (col == null) continue;
                String type = col.optString("type");
                if (!("number".equalsIgnoreCase(type))) continue;
                String colKey = col.optString("key");
                String colName = col.optString("name");
                JSONObject colSetting = col.optJSONObject("setting");
                if (colSetting == null) continue;
                if (!total.has(colKey)) continue;
                Object v = total.opt(colKey);
                if (v == null) continue;

                String line = String.format("%s-%s%s：%s",
                        tableName,
                        colName,
                        rb.getString("wm.label.total"),
                        String.valueOf(v));
                out.add(line);
            }
        }
        return out;
    }

    @Override
    public void separateDisplayContent(List<String> display, List<String> titles, List<String> contents) {
        for (String line : display) {
            int idx = line.indexOf(":");
            if (idx >= 0) {
                String title = line.substring(0, idx);
                String content = line.substring(idx + 1);
                titles.add(title);
                contents.add(content);
            }
        }
    }

    /**
     * The name is looked up by the issue's type key and the BIA refNo; a null value is shown as
     * empty text.
     */
    public String getBIADisplay(MarsBia marsBia, MarsBiaDef biaDef, Issue issue) {
        String name = marsBia.getBiaName(issue.getIssueTypeKey(), biaDef.getRefNo());
        String value = issue.getBiaValue(biaDef.getRefNo());

        return String.format("%s: %s", name, value == null ? "" : value);
    }

    /**
     * Depth-first search through a JSON tree whose nodes have "value", "objKey" and optional
     * "childNodes", collecting the values along the path from the root to the node whose objKey,
     * as a string, equals the key.
     */
    static class MultiLayerSelectionValueGetter {
        /**
         * values works as a stack: each node's value is pushed on entry and popped when none of
         * its subtree matches, so on success it holds the root-to-match path.
         */
        static boolean dfs(JSONObject node, LinkedList<String> values, String key) {
            try {
                values.add(node.getString("value"));
                if (node.get("objKey").toString().equals(key)) return true;

                JSONArray children = node.optJSONArray("childNodes");
                for (int i = 0; children != null && i < children.length(); i++) {
                    JSONObject child = children.getJSONObject(i);
                    if (dfs(child, values, key)) return true;
                }

                values.removeLast();
                return false;
            } catch (Exception ignore) {}
            return false;
        }

        /**
         * Pairs path values with "layers" titles while skipping the root value: the value at depth
         * i gets layer i-1. E.g. path [root, A, A1] with layers ["Region", "City"] gives "Region:
         * A, City: A1". When the key isn't found the path is empty and the result is ""; any parse
         * error also gives "".
         */
        public static String getValue(String jsonText, String key) {
            try {
                LinkedList<String> values = new LinkedList<>();

                JSONObject root = new JSONObject(jsonText);
                dfs(root, values, key);

                List<String> items = new ArrayList<>();
                JSONArray layers = root.getJSONArray("layers");
                for (int i = 1; i < values.size(); i++) {
                    String title = layers.getString(i - 1);
                    String value = values.get(i);

                    items.add(String.format("%s: %s", title, value));
                }

                return String.join(", ", items);
            } catch (Exception ignore) {}

            return "";
        }
    }

    /**
     * A UDA with a negative refNo and "virtual": true in its setting is shown as a table total. If
     * that setting lacks a source refNo or total key, the null result falls through to normal
     * formatting.
     */
    public String getUDADisplay(MarsUdaDef udaDef, Issue issue) {
        if (udaDef != null && udaDef.getRefNo() < 0) {
            String s = udaDef.getUdaSetting();
            if (s != null && !s.isEmpty()) {
                try {
                    JSONObject v = new JSONObject(s);
                    if (v.optBoolean("virtual", false)) {
                        // 虚拟UDA：表格字段总计（refNo 为负）
                        String display = buildVirtualTableTotalDisplay(udaDef, issue, v);
                        if (display != null) return display;
                    }
                } catch (Exception ignore) {
                }
            }
        }

        String value = udaDef.formatUda(issue.getUdaValue(udaDef.getRefNo()));

        // 9：取链接地址；17：多层选择
        if (udaDef.getType() == 9) {
            // Replaces the formatted value with the href of the first anchor match, e.g. <a
            // href="x">t</a> gives "x"; if nothing matches, the formatted value is kept.
            Pattern p = Pattern.compile("<a\\s+.*href=\"([^\"]+)\".*>(.*)</a>");
            Matcher m = p.matcher(value);
            if (m.find()) {
                value = m.group(1);
            }
        } else if (udaDef.getType() == 17) {
            // The formatted value is used as the objKey to find in the tree stored in getUdaAttr4,
            // and is replaced by the path text.
            value = MultiLayerSelectionValueGetter.getValue(udaDef.getUdaAttr4(), value);
        }

        return String.format("%s: %s", udaDef.getUdaName(), value);
    }

    /**
     * Reads srcTableUdaRefNo, totalKey and decimalPlaces from the setting, with Integer.MIN_VALUE
     * and "" marking missing entries, and returns null only in that case. An empty source value,
     * unparsable JSON or a missing total key all give "Name: " with an empty value.
     */
    private String buildVirtualTableTotalDisplay(MarsUdaDef virtualDef, Issue issue, JSONObject vSetting) {
        int srcRefNo = vSetting.optInt("srcTableUdaRefNo", Integer.MIN_VALUE);
        String totalKey = vSetting.optString("totalKey", "");
        int decimalPlaces = vSetting.optInt("decimalPlaces", 0);
        if (srcRefNo == Integer.MIN_VALUE || totalKey.isEmpty()) return null;

        String raw = issue.getUdaValue(srcRefNo);
        if (raw == null || raw.trim().isEmpty()) {
            return String.format("%s: ", virtualDef.getUdaName());
        }

        Object totalVal = null;
        try {
            JSONObject root = new JSONObject(raw);
            JSONObject total = root.optJSONObject("total");
            if (total != null && total.has(totalKey)) {
                totalVal = total.opt(totalKey);
            }
        } catch (Exception ignore) {
        }

        String formatted = formatNumber(totalVal, decimalPlaces);
        return String.format("%s: %s", virtualDef.getUdaName(), formatted);
    }

    /**
     * Builds a grouping pattern with decimalPlaces zeros after the point, e.g. 2 gives "#,##0.00",
     * so 1234.5 gives "1,234.50". Zero or negative places give whole numbers with HALF_UP
     * rounding, so 2.5 gives "3". Symbols follow the default locale, and a value that isn't
     * numeric is returned as its plain string.
     */
    private String formatNumber(Object val, int decimalPlaces) {
        if (val == null) return "";
        try {
            BigDecimal bd = new BigDecimal(String.valueOf(val));
            StringBuilder pattern = new StringBuilder("#,##0");
            if (decimalPlaces > 0) {
                pattern.append(".");
                for (int i = 0; i < decimalPlaces; i++) pattern.append("0");
            }
            DecimalFormat df = new DecimalFormat(pattern.toString());
            df.setRoundingMode(RoundingMode.HALF_UP);
            return df.format(bd);
        } catch (Exception e) {
            return String.valueOf(val);
        }
    }
}

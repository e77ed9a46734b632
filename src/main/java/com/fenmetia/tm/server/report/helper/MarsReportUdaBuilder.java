/*
 * Builds extra "column total" definitions from table-type UDA definitions and returns them as a
 * new list, leaving the input list untouched. For each type-18 definition whose setting JSON holds
 * a tableUda array, each number column with a non-empty key yields one definition. That definition
 * gets a name built from the table and column names, the column's decimal places, and a setting
 * JSON that points back to the source table and column key. Settings that are missing or malformed
 * are skipped silently.
 */
package com.fenmetia.tm.server.report.helper;

import com.fenmetia.tm.data.MarsUdaDef;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class MarsReportUdaBuilder {

    /**
     * Definitions built here get reference numbers counting down from this value (-1000, -1001,
     * ...), and each call starts again at -1000.
     */
    private static final int VIRTUAL_UDA_REFNO_START = -1000;

    /**
     * 依表格UDA的設定，建立「表格欄位合計」的虛擬欄位定義
     * - 不影響既有UDA清單
     * - 只處理 number 欄位，加總結果以該欄位 setting.decimalPlaces 為小數位數
     * @param udaDefs：原始UDA清單
     * @return：虛擬UDA清單（udaType=8, udaSetting.virtual=true）
     */
    public static List<MarsUdaDef> buildVirtualTableTotalUdas(List<MarsUdaDef> udaDefs) {
        List<MarsUdaDef> result = new ArrayList<MarsUdaDef>();
        // Null or empty input gives an empty list, never null.
        if (udaDefs == null || udaDefs.isEmpty()) return result;

        int virtualRefNo = VIRTUAL_UDA_REFNO_START;
        // Holds "sourceRefNo#columnKey" pairs, so a key repeated in one table, or a source
        // definition listed twice, gives only one total.
        Set<String> existed = new HashSet<String>();

        for (MarsUdaDef uda : udaDefs) {
            // 18: 表格UDA
            if (uda.getUdaType() != 18) continue;
            String setting = uda.getUdaSetting();
            if (setting == null || setting.isEmpty()) continue;

            JSONObject settingObj = null;
            // Setting JSON that cannot be parsed skips only this definition, not the whole build.
            try {
                settingObj = new JSONObject(setting);
            } catch (Exception ignore) {
                continue;
            }
            if (!settingObj.has("tableUda")) continue;

            JSONArray columns = settingObj.optJSONArray("tableUda");
            if (columns == null) continue;

            for (int i = 0; i < columns.length(); i++) {
                JSONObject col = columns.optJSONObject(i);
                if (col == null) continue;
                // The match ignores case, so "Number" also passes; a missing type reads as "" and
                // fails.
                if (!"number".equalsIgnoreCase(col.optString("type"))) continue;

                JSONObject colSetting = col.optJSONObject("setting");
                // With no setting object or no decimalPlaces, the total uses 0 decimal places.
                int decimal = (colSetting != null) ? colSetting.optInt("decimalPlaces", 0) : 0;

                String key = col.optString("key", "");
                if (key.isEmpty()) continue;

                // For example, refNo 12 and key "qty" give "12#qty".
                String uniq = String.valueOf(uda.getUdaRefNo()) + "#" + key;
                if (existed.contains(uniq)) continue;
                existed.add(uniq);

                MarsUdaDef virtual = new MarsUdaDef();
                // Post-decrement: the first total gets -1000 and the counter moves to -1001; one
                // counter serves every table in this call.
                virtual.setUdaRefNo(virtualRefNo--);
                virtual.setUdaType(8);
                // For example, table "Items" with column "Qty" gives "Items-Qty合計".
                virtual.setUdaName(uda.getUdaName() + "-" + col.optString("name") + "合計");
                virtual.setUdaIsInDetailView("Y");
                virtual.setUdaIsInSummaryView("Y");
                // The decimal places are stored both here as a string and in the setting JSON
                // below.
                virtual.setUdaAttr5(String.valueOf(decimal));
                virtual.setUdaAttr7("Y");

                JSONObject vSetting = new JSONObject();
                vSetting.put("virtual", true);
                vSetting.put("srcTableUdaRefNo", uda.getUdaRefNo());
                vSetting.put("totalKey", col.optString("key"));
                vSetting.put("decimalPlaces", decimal);
                virtual.setUdaSetting(vSetting.toString());

                result.add(virtual);
            }
        }
        return result;
    }

}

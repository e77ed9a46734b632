/*
 * Reads an aggregation pattern, a comma-separated list of colon-separated entries, and returns one
 * column of it as a list of strings. The column is either the first or second part of each entry.
 */
package com.fenmetia.tm.server.aggregate;

import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.tm.data.UdaDef;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AggregateUdaUtil {
    private static final Logger _cat = LoggerFactory.getLogger(AggregateUdaUtil.class);

    public AggregateUdaUtil() {
    }

    /**
     * Takes the pattern from the UDA definition, then delegates to the same steps as the String
     * overload.
     */
    public static List<String> getAggregatedUdaNoOrAggregatedTypeList(UdaDef taskUda, int type) {
        String aggregationPattern = taskUda.getAggregationPattern();
        StringBuilder value = getAggregatedUdaNoOrAggregatedType(aggregationPattern, type);
        List<String> valueList = makeTokensForUdaIF(value.toString());
        return valueList;
    }

    public static List<String> getAggregatedUdaNoOrAggregatedTypeList(String aggregationPattern, int type) {
        StringBuilder value = getAggregatedUdaNoOrAggregatedType(aggregationPattern, type);
        List<String> valueList = makeTokensForUdaIF(value.toString());
        return valueList;
    }

    public static List<String> makeTokensForUdaIF(String udaAttr4) {
        List<String> udaAttr4List = CtuUtil.makeTokens(udaAttr4, ",");
        return udaAttr4List;
    }

    /**
     * Builds a comma-joined string of the chosen part of every entry. For example, pattern
     * "12:x,15:y" gives "12,15" for type 0 and "x,y" for type 1.
     */
    private static StringBuilder getAggregatedUdaNoOrAggregatedType(String aggregationPattern, int type) {
        List<String> udaAttr4List = makeTokensForUdaIF(aggregationPattern);
        StringBuilder aggregUdaNo = new StringBuilder();
        int index = 0;
        // Any type other than 1, not just 0, leaves index at 0 and so selects the first part.
        if(type == 0) {
            index = 0;
        } else if(type == 1) {
            index = 1;
        }

        for(int i = 0; i < udaAttr4List.size(); ++i) {
            // Concatenating with "" turns a null token into the text "null" instead of throwing.
            String aggregatValue = "" + (String)udaAttr4List.get(i);
            List<String> udaList = CtuUtil.makeTokens(aggregatValue, ":");
            // An entry with no colon contributes nothing, but the separator below is still added,
            // so the output keeps one slot per entry.
            if(udaList != null && udaList.size() > 1) {
                String udaRefNo = "" + (String)udaList.get(index);
                aggregUdaNo.append(udaRefNo);
            }

            // Commas go between entries only, never after the last one.
            if(i + 1 < udaAttr4List.size()) {
                aggregUdaNo.append(",");
            }
        }

        return aggregUdaNo;
    }
}

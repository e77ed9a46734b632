/*
 * Static entry points that each build one export strategy from the caller's data and return the
 * workbook produced by a single create call. No strategy or workbook is cached, so each call
 * yields a new workbook. The class holds no state.
 */
package com.fenmetia.tm.server.excel.export;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.tm.data.MaterialInstance;
import com.fenmetia.tm.data.MaterialTreeRoot;
import com.fenmetia.tm.data.UdaDef;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.report.FinancialReportViewData;
import com.fenmetia.tm.server.report.HumanResourceWorkSummaryReport;

import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Workbook;

public class ExcelFactory {
    public static Workbook getBatchMaterialExcelTemplate(CtuResourceBundle rb, MaterialTreeRoot tree, List<UdaDef> udaDefs, List<MaterialInstance> materialInstances) {
        BatchMaterialExcelTemplateStrategy strategy = new BatchMaterialExcelTemplateStrategy(rb, tree, udaDefs, materialInstances);
        return strategy.create();
    }
    /**
     * Returns the BOM display workbook for one material, including a build of its BOM, which may
     * throw IllegalStateException.
     */
    public static Workbook getBomDisplayExcelTemplate(MaterialInstance instance, CtuResourceBundle rb) {
        BomDisplayExcelTemplateStrategy strategy = new BomDisplayExcelTemplateStrategy(instance, rb);
        return strategy.create();
    }
    /**
     * All arguments are passed through to the strategy's constructor in the same order.
     */
    public static Workbook getFinancialReportExcelTemplate(List<FinancialReportViewData> inputViewData, Map<Integer, List<Integer>> inputYears, List<String> inputMonths, String inputLatterStageName, CtuResourceBundle rb,String companyName ,String inputReportPeriod, String inputPreparedBy ,String inputPreparedAt, int inputScale,String reportType) {
        FinancialReportExcelTemplateStrategy strategy = new FinancialReportExcelTemplateStrategy(inputViewData, inputYears, inputMonths, inputLatterStageName, rb, companyName ,inputReportPeriod , inputPreparedBy , inputPreparedAt ,inputScale, reportType);
        return strategy.create();
    }
    public static Workbook getHumanResourceWorkSummaryExcelTemplate(HumanResourceWorkSummaryReport humanResourceWorkSummaryReport, User user) {
        return new HumanResourceWorkSummaryTemplateStrategy(humanResourceWorkSummaryReport, user).create();
    }
}

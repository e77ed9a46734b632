package com.fenmetia.tm.server.excel.export;

import org.apache.poi.ss.usermodel.Workbook;

/**
 * Each export builds and returns its whole workbook from a single create call.
 */
public interface ExcelTemplateGenerateStrategy {
	abstract Workbook create();
}

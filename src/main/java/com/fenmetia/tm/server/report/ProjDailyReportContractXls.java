/*
 * Builds one Excel sheet in the workbook passed in, listing the daily-report contract items of one
 * project for one contract version. The constructor stores the context, and createXls loads the
 * rows through the DAO. It then writes a merged title row, a header row and one row per contract,
 * auto-sizes the five columns and returns the same workbook. The DAO field is filled by Spring
 * injection (the class is marked @Configurable), so it must be set before createXls runs.
 */
package com.fenmetia.tm.server.report;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.DailyReportContract;
import com.fenmetia.tm.data.DailyReportContractVersion;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.dao.DailyReportDaoIF;

import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowire;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;

/**
 * 日報-契約數量の帳票作成
 *
 */
@Configurable(autowire = Autowire.BY_TYPE)
public class ProjDailyReportContractXls {

	CtuResourceBundle rb;
	Company company;
	ProjectBase projInfo;
	Project proj;
	Workbook book;				//作成したいExcelブックを保持
	DailyReportContractVersion version;

	@Autowired
	private DailyReportDaoIF dailyReportDao;

	private static final Logger logger = LoggerFactory
			.getLogger(ProjDailyReportContractXls.class);

	public ProjDailyReportContractXls(CtuResourceBundle rb, Company company,
			Project proj, Workbook book, DailyReportContractVersion version) {
		this.rb = rb;
		this.company = company;
		// Read from proj at construction, so a null proj fails here rather than later.
		this.projInfo = proj.getProjBase();
		this.book = book;
		this.proj = proj;
		this.version = version;
	}

	// Excelシートに契約情報を書き込む
	public Workbook createXls() {
		int rowNum = 0;

		//　標題・契約数量・単価を取得
		List<DailyReportContract> contracts = dailyReportDao
				.loadDailyReportContract(company.getCompanyKey(),
						proj.getProjObjKey(), version.getVersion());

		// セルスタイルを定義
		// 文字列セルのスタイル、左寄せ
		Font font = book.createFont();
		font.setFontName("新細明體");
		font.setFontHeightInPoints((short) 12);

		CellStyle strStyle = book.createCellStyle();
		strStyle.setFont(font);
		strStyle.setAlignment(HorizontalAlignment.LEFT);
		strStyle.setVerticalAlignment(VerticalAlignment.CENTER);

		// 金額セルのスタイル、右寄せ、0.00タイプ
		CellStyle intStyle = book.createCellStyle();
		intStyle.setFont(font);
		intStyle.setAlignment(HorizontalAlignment.RIGHT);
		intStyle.setVerticalAlignment(VerticalAlignment.CENTER);
		intStyle.setDataFormat(book.createDataFormat().getFormat("0.00"));

		CellStyle styleCenter = book.createCellStyle();
		styleCenter.setFont(font);
		styleCenter.setAlignment(HorizontalAlignment.CENTER);
		styleCenter.setVerticalAlignment(VerticalAlignment.CENTER);

		// 最初の行目を作成し、各項目をセット
		int maxColumnNum = 4;

		// POI rejects a sheet name already present in the book, so calling createXls twice on one
		// workbook fails here.
		Sheet sheet = book.createSheet(rb.getString("menu.p_view_daily_report_detail_form"));

		Row row = sheet.createRow(rowNum);

		row.setHeightInPoints(14);

		createCell(0, row, styleCenter, rb.getString("wm.label.daily_report_xls_value_table"));
		// Merges columns 0 to maxColumnNum (five cells) in row 0 so the title spans the whole
		// table.
		sheet.addMergedRegion(new CellRangeAddress(rowNum, rowNum, 0, maxColumnNum));
		rowNum++;

		row = sheet.createRow(rowNum);
		createContractTitle(row, styleCenter, rb);

		// Contract rows start at row 2, after title row 0 and header row 1; an empty list leaves
		// only those two rows.
		for (DailyReportContract contract : contracts) {

			// rowNum still points at the previous row (the header on the first pass), so it is
			// advanced before creating the new row.
			rowNum++;
			row = sheet.createRow(rowNum);
			createContractCell(row, strStyle, intStyle, contract);

		}

		// The bound is inclusive, covering columns 0 to 4, which matches the five columns written
		// per row.
		for (int i = 0; i <= maxColumnNum; i++) {
			sheet.autoSizeColumn(i);
		}

		return book;
	}

	private void createContractTitle(Row row, CellStyle font,
			CtuResourceBundle rb) {
		createCell(0, row, font, rb.getString("wm.label.daily_report_contract_number"));
		createCell(1, row, font, rb.getString("wm.label.daily_report_contract_item"));
		createCell(2, row, font, rb.getString("wm.label.daily_report_contract_unit"));
		createCell(3, row, font, rb.getString("wm.label.daily_report_contract_contract_number"));
		createCell(4, row, font, rb.getString("wm.label.daily_report_contract_unit_price"));
		row.setHeightInPoints(14);
	}

	private void createContractCell(Row row, CellStyle strStyle,
			CellStyle intStyle, DailyReportContract drc) {
		createCell(0, row, strStyle, drc.getCombinationNumber());
		createCell(1, row, strStyle, drc.getItem());
		createCell(2, row, strStyle, drc.getUnit());
		// Quantity and price go in as numeric cells with the "0.00" format, so 2.5 displays as
		// 2.50 and stays usable in formulas.
		createFloatCell(3, row, intStyle, drc.getContractQuantity());
		createFloatCell(4, row, intStyle, drc.getUnitPrice());
		row.setHeightInPoints(14);
	}

	/**
	 * The parameter named font is a full cell style; the label text is stored as a plain string
	 * cell.
	 */
	private void createCell(int cellNum, Row row, CellStyle font, String value) {
		Cell cell = row.createCell(cellNum);
		cell.setCellValue(value);
		cell.setCellStyle(font);
	}

	private void createFloatCell(int cellNum, Row row, CellStyle font, double value) {
		Cell cell = row.createCell(cellNum);
		cell.setCellValue(value);
		cell.setCellStyle(font);
	}
}

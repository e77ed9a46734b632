/*
 * Adds first-page labels and "page X of Y" numbering to a PDF as iText writes it. onOpenDocument
 * creates one small shared template before any page ends. onEndPage draws two labels near the top
 * of page 1, then on every page a borderless two-cell table at the bottom whose second cell shows
 * that template. onCloseDocument writes the final page count into the template, so each page shows
 * the same total filled in after the fact.
 */
package com.fenmetia.tm.data;

import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfTemplate;
import com.itextpdf.text.pdf.PdfWriter;

public class PdfFooter extends PdfPageEventHelper {
	
	/**
	 * 30x16-point template shared by all pages, so text written into it at close appears on every
	 * page that embedded it.
	 */
	PdfTemplate total;
	
	Font font;
	
	public PdfFooter(Font font) {
		super();
		this.font = font;
	}
	
	@Override
	public void onOpenDocument(PdfWriter writer, Document document) {
		// Created at open because onEndPage needs it as an image before the page count is known.
		total = writer.getDirectContent().createTemplate(30, 16);
	}

	@Override
	public void onEndPage(PdfWriter writer, Document document) {
		PdfPTable table = new PdfPTable(2);
		
		PdfContentByte cb = writer.getDirectContent();
		
		//檔號與保存年限，僅顯示於第一頁
		 Phrase srcDoc = new Phrase();
		 Phrase anPhrase = new Phrase();
		Chunk ck1 = new Chunk("檔　　號：", font);
		Chunk ck2 = new Chunk("保存年限：", font);
		srcDoc.add(ck1); anPhrase.add(ck2);
		 int pageN = writer.getPageNumber();
		// Page numbers start at 1, so only the first page gets the two labels.
		if( pageN ==1 ) {
			// Absolute points from the page's bottom-left corner; y 800 and 770 stack the labels
			// 30 points apart at the same x.
			ColumnText.showTextAligned(cb,Element.ALIGN_LEFT, srcDoc,
					400, 800, 0);
			ColumnText.showTextAligned(cb,Element.ALIGN_LEFT, anPhrase,
					400, 770, 0);
					
		}
		
		try {//設置當前頁
			
			// Equal relative widths split the locked 300-point total into two 150-point columns.
			table.setWidths(new int[]{ 1, 1 });
			//設置總寬度
			table.setTotalWidth(300);
			//鎖定寬度
			table.setLockedWidth(true);
			//設置儲存格高度
			table.getDefaultCell().setFixedHeight(20);
			//設定沒有邊框
			table.getDefaultCell().setBorder(Rectangle.NO_BORDER);
			//設置對齊方式
			table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
			//設置頁數
			table.addCell(new Phrase("第" + writer.getPageNumber() + "頁，", font));
			
			//總頁數於文件關閉時填入此範本
			PdfPCell cell = new PdfPCell(Image.getInstance(total));
			cell.setBorder(Rectangle.NO_BORDER);
			table.addCell(cell);
			//設置表格位置
			table.writeSelectedRows(0, -1, 150,50, writer.getDirectContent());
			
		} catch (DocumentException e) {
			// A failure only drops the numbering on this page; the document keeps being written.
			e.printStackTrace();
		}
	}

	@Override
	public void onCloseDocument(PdfWriter writer, Document document) {
		// Baseline at y 4.5 inside the 16-point-high template lines the total up with the
		// page-number text in the first cell.
		ColumnText.showTextAligned(total, Element.ALIGN_LEFT,
				new Phrase("共" + writer.getPageNumber() + "頁", font), 0, 4.5f, 0);
	}
	
}

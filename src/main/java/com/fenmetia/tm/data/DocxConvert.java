package com.fenmetia.tm.data;

import java.util.List;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;

/**
 * Wraps an XWPF (.docx) document and edits it in place, as DocConvert does for .doc files. Every
 * method acts on the document currently held.
 */
public class DocxConvert {

	private XWPFDocument docx;
	public DocxConvert(XWPFDocument docx) {
		this.docx = docx;
	}
	public XWPFDocument getDocx() {
		return docx;
	}
	/**
	 * Null and empty entries are skipped because an empty search string would be found in every
	 * paragraph.
	 */
	public void replaceBlank(List<String> strList) {
		for (String oldStr : strList) {
			if (oldStr != null && oldStr.length() > 0) {
				replaceStr(oldStr, "");
			}
		}
	}
	/**
	 * Matches only within a single paragraph; a paragraph that contains the text is rewritten into
	 * its first run, keeping that run's format.
	 */
	public void replaceStr(String oldStr, String newStr) {
		for (XWPFParagraph p : docx.getParagraphs()) {
			String text = p.getText();
			if (text != null && text.contains(oldStr)) {
				List<XWPFRun> runs = p.getRuns();
				for (int i = runs.size() - 1; i > 0; i--) {
					p.removeRun(i);
				}
				runs.get(0).setText(text.replace(oldStr, newStr), 0);
			}
		}
	}
	/**
	 * Adds "$$" and the key at the end of the last paragraph as hidden 6-point text.
	 */
	public XWPFDocument setFileKey(String fileKey) {
		List<XWPFParagraph> paragraphs = docx.getParagraphs();
		XWPFParagraph last = paragraphs.isEmpty() ? docx.createParagraph() : paragraphs.get(paragraphs.size() - 1);
		XWPFRun run = last.createRun();
		run.setText("$$" + fileKey);
		run.setFontSize(6);
		run.setVanish(true);
		return docx;
	}
}

/*
 * Edits a Word document held in an Apache POI HWPFDocument in place. It can replace or blank out
 * text paragraph by paragraph, and it can insert a hidden key marker. Callers share the one
 * document through getDoc and setDoc.
 */
package com.fenmetia.tm.data;

import java.util.List;

import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.usermodel.CharacterRun;
import org.apache.poi.hwpf.usermodel.Paragraph;
import org.apache.poi.hwpf.usermodel.Range;
import org.apache.poi.hwpf.usermodel.Section;

public class DocConvert {

	private HWPFDocument doc;
	public DocConvert(HWPFDocument doc) {
		this.doc = doc;
	}	
	public HWPFDocument getDoc() {
		return doc;
	}
	public void setDoc(HWPFDocument doc) {
		this.doc = doc;
	}
	/**
	 * Null and empty entries are skipped. Every other entry is removed by replacing it with the
	 * empty string.
	 */
	public void replaceBlank(List<String> strList) {
		for (String oldStr : strList) {
			if (oldStr != null && oldStr.length() > 0) {
				replaceStr(oldStr, "");
			}
		}
	}
	/**
	 * Matching is done per paragraph, so text split across two paragraphs is not replaced. Each
	 * paragraph that contains oldStr gets replaceText.
	 */
	public void replaceStr(String oldStr, String newStr) {
		Range r = doc.getRange();
		for (int i = 0; i < r.numSections(); ++i) {
			Section s = r.getSection(i);
			for (int j = 0; j < s.numParagraphs(); j++) {
				Paragraph p = s.getParagraph(j);
				String text = p.text();
				if(text != null && text.length() > 0) {
					if (text.contains(oldStr)) {
						p.replaceText(oldStr, newStr);
					}
				}

			}
		}
	}
	/**
	 * Puts "$$" plus the key at the start of the last paragraph as 6-point hidden text, then
	 * returns the same document object.
	 */
	public HWPFDocument setFileKey (String fileKey) {
		Range r = doc.getRange();
		CharacterRun run = r.getParagraph(r.numParagraphs()-1).insertBefore("$$"+fileKey);
		run.setFontSize(6);
		run.setVanished(true);
		return doc;
	}
}

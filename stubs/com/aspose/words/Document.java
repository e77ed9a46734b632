// Stand-in for the vendor word-processing library (com.aspose.words.Document), written from its callers; Word files are read and written by Apache POI, PDF is drawn by PDFBox.
package com.aspose.words;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.jsoup.Jsoup;
import org.w3c.dom.Element;

/**
 * A Word document, read from a Word (.docx) file or from HTML. It has one section.
 */
public class Document extends Node {
	final XWPFDocument xwpf;
	final org.w3c.dom.Document dom;
	final PageSetup pageSetup = new PageSetup();
	String fontName;

	public Document(String fileName) throws Exception {
		this(new FileInputStream(fileName));
	}

	/** Reads a Word (.docx) file, or else HTML in UTF-8. The stream is closed. */
	public Document(InputStream in) throws Exception {
		super(null, null);
		try (BufferedInputStream b = new BufferedInputStream(in)) {
			b.mark(2);
			boolean zip = b.read() == 'P' && b.read() == 'K';
			b.reset();
			if (zip) {
				xwpf = new XWPFDocument(b);
			} else {
				xwpf = new XWPFDocument();
				new HtmlReader(xwpf).read(Jsoup.parse(new String(b.readAllBytes(), StandardCharsets.UTF_8)).body());
			}
		}
		xml = (Element) xwpf.getDocument().getBody().getDomNode();
		dom = xml.getOwnerDocument();
	}

	@Override
	public int getNodeType() {
		return NodeType.DOCUMENT;
	}

	public List<Section> getSections() {
		return Collections.singletonList(new Section(this));
	}

	/** Writes the page setup into the document's section properties. */
	public void updatePageLayout() {
		pageSetup.applyTo(xwpf);
	}

	public void save(String fileName, SaveOptions options) throws Exception {
		try (OutputStream out = new FileOutputStream(fileName)) {
			save(out, options);
		}
	}

	public void save(OutputStream out, int saveFormat) throws Exception {
		PdfSaveOptions options = new PdfSaveOptions();
		options.setSaveFormat(saveFormat);
		save(out, options);
	}

	public void save(OutputStream out, SaveOptions options) throws Exception {
		if (options.getSaveFormat() == SaveFormat.PDF) {
			new PdfRenderer(this, options).write(out);
		} else if (options.getSaveFormat() == SaveFormat.DOC) {
			updatePageLayout();
			if (!options.isExportGeneratorName()) {
				xwpf.getProperties().getExtendedProperties().getUnderlyingProperties().setApplication("");
			}
			xwpf.write(out);
		} else {
			throw new IllegalArgumentException("unsupported save format " + options.getSaveFormat());
		}
	}
}

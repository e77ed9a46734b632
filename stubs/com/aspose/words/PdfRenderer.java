// Stand-in for the vendor word-processing library (com.aspose.words): draws a document as PDF with PDFBox (part of the stand-in).
package com.aspose.words;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.io.MemoryUsageSetting;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.FontMappers;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.poi.xwpf.usermodel.XWPFPictureData;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Draws paragraphs (text, then pictures) and tables (a grid of equal columns) top to bottom,
 * on pages of the document's page setup, in one font and size.
 */
final class PdfRenderer {
	private static final String WP = "http://schemas.openxmlformats.org/drawingml/2006/wordprocessingDrawing";
	private static final String A = "http://schemas.openxmlformats.org/drawingml/2006/main";
	private static final String R = "http://schemas.openxmlformats.org/officeDocument/2006/relationships";
	private static final float SIZE = 11;
	private static final float LEADING = 14;
	private static final float PAD = 2;

	private final Document doc;
	private final SaveOptions options;
	private final float pageWidth;
	private final float pageHeight;
	private final float margin;
	private PDDocument pdf;
	private PDType0Font font;
	private PDPageContentStream cs;
	private float y;

	PdfRenderer(Document doc, SaveOptions options) {
		this.doc = doc;
		this.options = options;
		pageWidth = (float) doc.pageSetup.getPageWidth();
		pageHeight = (float) doc.pageSetup.getPageHeight();
		margin = (float) doc.pageSetup.getMargin();
	}

	void write(OutputStream out) throws IOException {
		pdf = options.getTempFolder() == null ? new PDDocument()
				: new PDDocument(MemoryUsageSetting.setupTempFileOnly().setTempDir(new File(options.getTempFolder())).streamCache);
		try {
			String name = doc.fontName != null ? doc.fontName
					: FontSettings.getDefaultInstance().getSubstitutionSettings().getDefaultFontSubstitution().getDefaultFontName();
			// Every run is drawn in this one font at SIZE points, unlike the library, which keeps
			// each run's own font, size and style.
			font = PDType0Font.load(pdf, FontMappers.instance().getTrueTypeFont(name == null ? "Helvetica" : name, null).getFont(), true);
			if (options.isExportGeneratorName()) {
				// The producer names the PDF library used here rather than the vendor library, as
				// the library's own saver would.
				pdf.getDocumentInformation().setProducer("Apache PDFBox");
			}
			newPage();
			blocks(doc.xml);
			cs.close();
			pdf.save(out);
		} finally {
			pdf.close();
		}
	}

	private void newPage() throws IOException {
		if (cs != null) {
			cs.close();
		}
		PDPage page = new PDPage(new PDRectangle(pageWidth, pageHeight));
		pdf.addPage(page);
		cs = new PDPageContentStream(pdf, page);
		y = pageHeight - margin;
	}

	private void room(float height) throws IOException {
		if (y - height < margin && y < pageHeight - margin) {
			newPage();
		}
	}

	private void blocks(Element parent) throws IOException {
		for (org.w3c.dom.Node c = parent.getFirstChild(); c != null; c = c.getNextSibling()) {
			if (!(c instanceof Element)) {
				continue;
			}
			Element e = (Element) c;
			switch (e.getLocalName()) {
			case "p": paragraph(e); break;
			case "tbl": table(e); break;
			case "sdt": case "sdtContent": blocks(e); break;
			default: break;
			}
		}
	}

	private static void text(Element e, StringBuilder sb) {
		for (org.w3c.dom.Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) {
			if (c instanceof Element) {
				String name = c.getLocalName();
				if ("t".equals(name)) {
					sb.append(Node.textOf((Element) c));
				} else if ("br".equals(name) || "cr".equals(name)) {
					sb.append('\n');
				} else if ("tab".equals(name)) {
					sb.append("    ");
				} else if (!name.endsWith("Pr") && !"drawing".equals(name)) {
					text((Element) c, sb);
					if ("p".equals(name)) {
						sb.append('\n');
					}
				}
			}
		}
	}

	/** The text split into lines no wider than width. */
	private List<String> lines(Element e, float width) throws IOException {
		StringBuilder sb = new StringBuilder();
		text(e, sb);
		List<String> lines = new ArrayList<String>();
		for (String para : sb.toString().replaceAll("\n+$", "").split("\n", -1)) {
			String rest = printable(para);
			while (font.getStringWidth(rest) / 1000 * SIZE > width && rest.length() > 1) {
				int end = 1;
				while (end < rest.length() && font.getStringWidth(rest.substring(0, end + 1)) / 1000 * SIZE <= width) {
					end++;
				}
				int space = rest.lastIndexOf(' ', end);
				int cut = space > 0 ? space : end;
				lines.add(rest.substring(0, cut));
				rest = rest.substring(cut).trim();
			}
			lines.add(rest);
		}
		return lines;
	}

	/** The text with characters the font cannot draw as '?'. */
	private String printable(String s) {
		StringBuilder sb = new StringBuilder();
		s.codePoints().forEach(cp -> {
			String ch = new String(Character.toChars(cp));
			try {
				font.encode(ch);
				sb.append(ch);
			} catch (Exception e) {
				// A character the font cannot encode becomes '?', where the library would fall
				// back to another font.
				sb.append('?');
			}
		});
		return sb.toString();
	}

	private void show(String line, float x, float baseline) throws IOException {
		cs.beginText();
		cs.setFont(font, SIZE);
		cs.newLineAtOffset(x, baseline);
		cs.showText(line);
		cs.endText();
	}

	private static final class Picture {
		final String id;
		float width;
		float height;

		Picture(String id, float width, float height) {
			this.id = id;
			this.width = width;
			this.height = height;
		}

		/** Scales the picture down to fit the width. */
		Picture fit(float maxWidth) {
			if (width > maxWidth) {
				height = height * maxWidth / width;
				width = maxWidth;
			}
			return this;
		}
	}

	private static List<Picture> pictures(Element e) {
		List<Picture> pictures = new ArrayList<Picture>();
		NodeList drawings = e.getElementsByTagNameNS(Node.W, "drawing");
		for (int i = 0; i < drawings.getLength(); i++) {
			Element d = (Element) drawings.item(i);
			NodeList blip = d.getElementsByTagNameNS(A, "blip");
			NodeList extent = d.getElementsByTagNameNS(WP, "extent");
			if (blip.getLength() > 0 && extent.getLength() > 0) {
				Element ext = (Element) extent.item(0);
				pictures.add(new Picture(((Element) blip.item(0)).getAttributeNS(R, "embed"),
						Long.parseLong(ext.getAttribute("cx")) / 12700f, Long.parseLong(ext.getAttribute("cy")) / 12700f));
			}
		}
		return pictures;
	}

	private void draw(Picture p, float x, float top) throws IOException {
		Object part = doc.xwpf.getRelationById(p.id);
		if (part instanceof XWPFPictureData) {
			PDImageXObject img = PDImageXObject.createFromByteArray(pdf, ((XWPFPictureData) part).getData(), p.id);
			cs.drawImage(img, x, top - p.height, p.width, p.height);
		}
	}

	private void paragraph(Element p) throws IOException {
		float width = pageWidth - 2 * margin;
		for (String line : lines(p, width)) {
			room(LEADING);
			show(line, margin, y - SIZE);
			y -= LEADING;
		}
		// Pictures go below all of the paragraph's text rather than at their place in the line,
		// where the library lays them out.
		for (Picture pic : pictures(p)) {
			pic.fit(width);
			room(pic.height);
			draw(pic, margin, y);
			y -= pic.height;
		}
		y -= PAD * 2;
	}

	private static List<Element> children(Element e, String name) {
		List<Element> result = new ArrayList<Element>();
		for (org.w3c.dom.Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) {
			if (c instanceof Element && name.equals(c.getLocalName())) {
				result.add((Element) c);
			} else if (c instanceof Element && "sdt".equals(c.getLocalName())) {
				for (Element content : children((Element) c, "sdtContent")) {
					result.addAll(children(content, name));
				}
			}
		}
		return result;
	}

	private void table(Element tbl) throws IOException {
		List<Element> rows = children(tbl, "tr");
		int cols = 1;
		for (Element row : rows) {
			cols = Math.max(cols, children(row, "tc").size());
		}
		// Every column gets an equal share of the text width, ignoring the table's own column
		// widths, which the library keeps. On portrait A4 with one-inch margins and three cells,
		// 451.3 points of text width give each column about 150.4 points.
		float colWidth = (pageWidth - 2 * margin) / cols;
		for (Element row : rows) {
			List<Element> cells = children(row, "tc");
			List<List<String>> texts = new ArrayList<List<String>>();
			List<List<Picture>> pics = new ArrayList<List<Picture>>();
			float height = 0;
			for (Element cell : cells) {
				List<String> lines = lines(cell, colWidth - 2 * PAD);
				List<Picture> cellPics = pictures(cell);
				float h = lines.size() * LEADING + 2 * PAD;
				for (Picture pic : cellPics) {
					h += pic.fit(colWidth - 2 * PAD).height;
				}
				texts.add(lines);
				pics.add(cellPics);
				height = Math.max(height, h);
			}
			room(height);
			for (int i = 0; i < cells.size(); i++) {
				float x = margin + i * colWidth;
				cs.addRect(x, y - height, colWidth, height);
				cs.stroke();
				float top = y - PAD;
				for (String line : texts.get(i)) {
					show(line, x + PAD, top - SIZE);
					top -= LEADING;
				}
				for (Picture pic : pics.get(i)) {
					draw(pic, x + PAD, top);
					top -= pic.height;
				}
			}
			y -= height;
		}
		y -= PAD * 2;
	}
}

// Stand-in for the vendor word-processing library (com.aspose.words): reads HTML into an Apache POI Word document (part of the stand-in).
package com.aspose.words;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

import org.apache.poi.util.Units;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.TextNode;

/**
 * Turns HTML into paragraphs, tables (at the top level; nested tables become paragraphs) and
 * pictures (only those given inline as data: URIs; others leave their alt text).
 */
final class HtmlReader {
	private static final Set<String> BLOCKS = Set.of("p", "div", "h1", "h2", "h3", "h4", "h5", "h6", "li", "ul", "ol",
			"table", "thead", "tbody", "tfoot", "tr", "td", "th", "section", "article", "header", "footer",
			"blockquote", "pre", "form", "center", "hr", "dl", "dt", "dd");

	private interface Container {
		XWPFParagraph paragraph();
	}

	private final XWPFDocument doc;

	HtmlReader(XWPFDocument doc) {
		this.doc = doc;
	}

	void read(Element body) throws Exception {
		XWPFParagraph p = null;
		for (org.jsoup.nodes.Node n : body.childNodes()) {
			p = flow(n, doc::createParagraph, p, true);
		}
	}

	/** Adds the node to the current paragraph p (a new one when null); returns the paragraph that goes on. */
	private XWPFParagraph flow(org.jsoup.nodes.Node n, Container c, XWPFParagraph p, boolean top) throws Exception {
		if (n instanceof TextNode) {
			String text = ((TextNode) n).text();
			if (text.isBlank()) {
				return p;
			}
			p = p == null ? c.paragraph() : p;
			// Runs get plain text only, so bold, italic, fonts, colours and CSS styles are dropped
			// here, unlike the library's HTML import, which keeps such formatting.
			p.createRun().setText(text);
			return p;
		}
		if (!(n instanceof Element)) {
			return p;
		}
		Element e = (Element) n;
		String tag = e.normalName();
		if ("br".equals(tag)) {
			p = p == null ? c.paragraph() : p;
			p.createRun().addBreak();
			return p;
		}
		if ("img".equals(tag)) {
			p = p == null ? c.paragraph() : p;
			picture(p, e);
			return p;
		}
		if ("table".equals(tag) && top) {
			table(e);
			return null;
		}
		// Headings and list items become plain paragraphs with no heading style or list numbering,
		// whereas the library maps them to heading styles and numbered or bulleted lists.
		if (BLOCKS.contains(tag)) {
			XWPFParagraph q = null;
			for (org.jsoup.nodes.Node child : e.childNodes()) {
				q = flow(child, c, q, top);
			}
			return null;
		}
		for (org.jsoup.nodes.Node child : e.childNodes()) {
			p = flow(child, c, p, top);
		}
		return p;
	}

	private static List<Element> children(Element e, String... tags) {
		List<Element> result = new ArrayList<Element>();
		for (Element child : e.children()) {
			if (Set.of(tags).contains(child.normalName())) {
				result.add(child);
			} else if (Set.of("thead", "tbody", "tfoot").contains(child.normalName())) {
				result.addAll(children(child, tags));
			}
		}
		return result;
	}

	private void table(Element e) throws Exception {
		List<Element> rows = children(e, "tr");
		int cols = 0;
		for (Element row : rows) {
			cols = Math.max(cols, children(row, "td", "th").size());
		}
		if (cols == 0) {
			return;
		}
		// The table is sized from the widest row and colspan and rowspan are ignored, so merged
		// cells are not reproduced as the library would reproduce them.
		XWPFTable table = doc.createTable(rows.size(), cols);
		for (int i = 0; i < rows.size(); i++) {
			List<Element> cells = children(rows.get(i), "td", "th");
			for (int j = 0; j < cells.size(); j++) {
				XWPFTableCell cell = table.getRow(i).getCell(j);
				Container cc = new Container() {
					private boolean used;

					@Override
					public XWPFParagraph paragraph() {
						if (!used) {
							used = true;
							return cell.getParagraphs().get(0);
						}
						return cell.addParagraph();
					}
				};
				XWPFParagraph p = null;
				for (org.jsoup.nodes.Node child : cells.get(j).childNodes()) {
					p = flow(child, cc, p, false);
				}
			}
		}
	}

	/** A size attribute ("400" or "400px") in points, else the picture's own size. */
	private static double points(String attr, int pixels) {
		String digits = attr.replaceAll("px$", "").trim();
		return (digits.matches("\\d+(\\.\\d+)?") ? Double.parseDouble(digits) : pixels) * 0.75;
	}

	private void picture(XWPFParagraph p, Element img) throws Exception {
		String src = img.attr("src").trim();
		int comma = src.indexOf(',');
		if (!src.startsWith("data:image/") || comma < 0) {
			if (!img.attr("alt").isEmpty()) {
				p.createRun().setText(img.attr("alt"));
			}
			return;
		}
		byte[] bytes = Base64.getMimeDecoder().decode(src.substring(comma + 1));
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
		if (image == null) {
			return;
		}
		int type = src.startsWith("data:image/png") ? XWPFDocument.PICTURE_TYPE_PNG
				: src.startsWith("data:image/gif") ? XWPFDocument.PICTURE_TYPE_GIF : XWPFDocument.PICTURE_TYPE_JPEG;
		p.createRun().addPicture(new ByteArrayInputStream(bytes), type, "image",
				Units.toEMU(points(img.attr("width"), image.getWidth())),
				Units.toEMU(points(img.attr("height"), image.getHeight())));
	}
}

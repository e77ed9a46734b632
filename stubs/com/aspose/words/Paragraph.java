// Stand-in for the vendor word-processing library (com.aspose.words.Paragraph), written from its callers.
package com.aspose.words;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public class Paragraph extends Node {
	/** A new, empty paragraph that belongs to no node yet. */
	public Paragraph(Document doc) {
		super(doc, null);
		xml = element("p");
	}

	Paragraph(Document doc, Element xml) {
		super(doc, xml);
	}

	@Override
	public int getNodeType() {
		return NodeType.PARAGRAPH;
	}

	public ParagraphFormat getParagraphFormat() {
		return new ParagraphFormat();
	}

	/** The paragraph's runs; adding one appends it to the paragraph. */
	public NodeCollection<Run> getRuns() {
		List<Node> runs = new ArrayList<Node>();
		for (Object r : getChildNodes(NodeType.RUN, false)) {
			runs.add((Node) r);
		}
		return new NodeCollection<Run>(runs, this);
	}

	/** The paragraph properties (w:pPr). */
	public class ParagraphFormat {
		private Element property(String name) {
			Element pPr = child(xml, "pPr", true);
			Element e = child(pPr, name, false);
			if (e == null) {
				e = element(name);
				pPr.appendChild(e);
			}
			return e;
		}

		private Element child(Element parent, String name, boolean first) {
			for (org.w3c.dom.Node c = parent.getFirstChild(); c != null; c = c.getNextSibling()) {
				if (c instanceof Element && name.equals(c.getLocalName())) {
					return (Element) c;
				}
			}
			if (!first) {
				return null;
			}
			Element e = element(name);
			parent.insertBefore(e, parent.getFirstChild());
			return e;
		}

		public void setStyleName(String styleName) {
			property("pStyle").setAttributeNS(W, "w:val", styleName);
		}

		/** The left indent in points. */
		public void setLeftIndent(double points) {
			property("ind").setAttributeNS(W, "w:left", String.valueOf(Math.round(points * 20)));
		}
	}
}

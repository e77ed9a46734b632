// Stand-in for the vendor word-processing library (com.aspose.words.Run), written from its callers.
package com.aspose.words;

import org.w3c.dom.Element;

/** A run of text. */
public class Run extends Node {
	/** A new, empty run that belongs to no node yet. */
	public Run(Document doc) {
		super(doc, null);
		xml = element("r");
	}

	Run(Document doc, Element xml) {
		super(doc, xml);
	}

	@Override
	public int getNodeType() {
		return NodeType.RUN;
	}

	/** Replaces the run's text; ControlChar.LINE_BREAK becomes a line break. */
	public void setText(String text) {
		for (org.w3c.dom.Node c = xml.getFirstChild(); c != null;) {
			org.w3c.dom.Node next = c.getNextSibling();
			if (c instanceof Element && !"rPr".equals(c.getLocalName())) {
				xml.removeChild(c);
			}
			c = next;
		}
		String[] lines = text.split(ControlChar.LINE_BREAK, -1);
		for (int i = 0; i < lines.length; i++) {
			if (i > 0) {
				xml.appendChild(element("br"));
			}
			Element t = element("t");
			t.setAttributeNS("http://www.w3.org/XML/1998/namespace", "xml:space", "preserve");
			t.appendChild(doc.dom.createTextNode(lines[i]));
			xml.appendChild(t);
		}
	}
}

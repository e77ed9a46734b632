// Stand-in for the vendor word-processing library (com.aspose.words.DocumentBuilder), written from its callers.
package com.aspose.words;

/** Formatting of a document as a whole. */
public class DocumentBuilder {
	private final Document doc;

	public DocumentBuilder(Document doc) {
		this.doc = doc;
	}

	public PageSetup getPageSetup() {
		return doc.pageSetup;
	}

	public Font getFont() {
		return new Font();
	}

	/** The document's font (used when it is drawn as PDF). */
	public class Font {
		public void setName(String name) {
			doc.fontName = name;
		}
	}
}

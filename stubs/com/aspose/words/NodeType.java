// Stand-in for the vendor word-processing library (com.aspose.words.NodeType), written from its callers; the code also uses the numbers 0, 7, 21 and 28 directly.
package com.aspose.words;

public final class NodeType {
	public static final int ANY = 0;
	public static final int DOCUMENT = 1;
	public static final int TABLE = 5;
	public static final int ROW = 6;
	public static final int CELL = 7;
	public static final int PARAGRAPH = 8;
	public static final int SHAPE = 18;
	public static final int RUN = 21;
	public static final int STRUCTURED_DOCUMENT_TAG = 28;

	private NodeType() {
	}
}

// Stand-in for the vendor word-processing library (com.aspose.words.PaperSize), written from its callers.
package com.aspose.words;

public final class PaperSize {
	public static final int A4 = 1;

	private PaperSize() {
	}
}

// Stand-in for the vendor word-processing library (com.aspose.words.SaveFormat), written from its callers; the code also uses 40 for PDF directly.
package com.aspose.words;

public final class SaveFormat {
	/** A Word file (written as Office Open XML). */
	public static final int DOC = 10;
	public static final int PDF = 40;

	private SaveFormat() {
	}
}

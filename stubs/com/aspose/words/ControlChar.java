// Stand-in for the vendor word-processing library (com.aspose.words.ControlChar), written from its callers.
package com.aspose.words;

public final class ControlChar {
	/** A line break inside a paragraph. */
	public static final String LINE_BREAK = "\u000b";

	private ControlChar() {
	}
}

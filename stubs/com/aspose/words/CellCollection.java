// Stand-in for the vendor word-processing library (com.aspose.words.CellCollection), written from its callers.
package com.aspose.words;

import java.util.List;

/** The cells of a row. */
public class CellCollection extends NodeCollection<Cell> {
	CellCollection(List<Node> cells, Row row) {
		super(cells, row);
	}
}

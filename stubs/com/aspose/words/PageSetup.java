// Stand-in for the vendor word-processing library (com.aspose.words.PageSetup), written from its callers.
package com.aspose.words;

import java.math.BigInteger;

import org.apache.poi.util.Units;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTBody;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTPageMar;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTPageSz;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSectPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STPageOrientation;

/** Paper, orientation and margins of a section. Sizes are in points. */
public class PageSetup {
	private int orientation = Orientation.PORTRAIT;
	private double margin = Units.POINT_DPI;

	/** Only A4 paper is known. */
	public void setPaperSize(int paperSize) {
		// Any paper size other than A4 throws here, unlike the library, which also accepts its
		// other paper sizes.
		if (paperSize != PaperSize.A4) {
			throw new IllegalArgumentException("unsupported paper size " + paperSize);
		}
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	/** All four margins, in inches. */
	public void setMargins(int inches) {
		this.margin = inches * Units.POINT_DPI;
	}

	double getPageWidth() {
		// The sizes are fixed A4 values in points, and orientation only swaps them.
		return orientation == Orientation.LANDSCAPE ? 841.9 : 595.3;
	}

	double getPageHeight() {
		return orientation == Orientation.LANDSCAPE ? 595.3 : 841.9;
	}

	double getMargin() {
		return margin;
	}

	void applyTo(XWPFDocument xwpf) {
		CTBody body = xwpf.getDocument().getBody();
		CTSectPr sect = body.isSetSectPr() ? body.getSectPr() : body.addNewSectPr();
		CTPageSz size = sect.isSetPgSz() ? sect.getPgSz() : sect.addNewPgSz();
		size.setW(BigInteger.valueOf(Math.round(getPageWidth() * 20)));
		size.setH(BigInteger.valueOf(Math.round(getPageHeight() * 20)));
		size.setOrient(orientation == Orientation.LANDSCAPE ? STPageOrientation.LANDSCAPE : STPageOrientation.PORTRAIT);
		CTPageMar mar = sect.isSetPgMar() ? sect.getPgMar() : sect.addNewPgMar();
		BigInteger twips = BigInteger.valueOf(Math.round(margin * 20));
		mar.setTop(twips);
		mar.setBottom(twips);
		mar.setLeft(twips);
		mar.setRight(twips);
	}
}

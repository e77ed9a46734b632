// Stand-in for the vendor word-processing library (com.aspose.words.Shape), written from its callers.
package com.aspose.words;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;

import org.apache.poi.ooxml.POIXMLDocumentPart;
import org.apache.poi.xwpf.usermodel.XWPFPictureData;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** A drawing (a run that holds a picture). Sizes are in points. */
public class Shape extends Node {
	private static final String WP = "http://schemas.openxmlformats.org/drawingml/2006/wordprocessingDrawing";
	private static final String A = "http://schemas.openxmlformats.org/drawingml/2006/main";
	private static final String R = "http://schemas.openxmlformats.org/officeDocument/2006/relationships";
	private static final double EMU_PER_POINT = 12700;

	Shape(Document doc, Element xml) {
		super(doc, xml);
	}

	@Override
	public int getNodeType() {
		return NodeType.SHAPE;
	}

	private Element first(String ns, String name) {
		NodeList l = xml.getElementsByTagNameNS(ns, name);
		return l.getLength() == 0 ? null : (Element) l.item(0);
	}

	/** The relationship id of the picture, or null. */
	String imageId() {
		Element blip = first(A, "blip");
		return blip == null || blip.getAttributeNS(R, "embed").isEmpty() ? null : blip.getAttributeNS(R, "embed");
	}

	public boolean hasImage() {
		return imageId() != null;
	}

	private double extent(String axis) {
		return Long.parseLong(first(WP, "extent").getAttribute(axis)) / EMU_PER_POINT;
	}

	private void setExtent(String axis, double points) {
		String emu = String.valueOf(Math.round(points * EMU_PER_POINT));
		first(WP, "extent").setAttribute(axis, emu);
		Element ext = first(A, "ext");
		if (ext != null && ext.hasAttribute(axis)) {
			ext.setAttribute(axis, emu);
		}
	}

	public double getWidth() {
		return extent("cx");
	}

	public double getHeight() {
		return extent("cy");
	}

	public void setWidth(double points) {
		setExtent("cx", points);
	}

	public void setHeight(double points) {
		setExtent("cy", points);
	}

	public void setAspectRatioLocked(boolean locked) {
		Element locks = first(A, "graphicFrameLocks");
		// With no graphicFrameLocks element this changes nothing, unlike the library, which always
		// records the setting.
		if (locks != null) {
			locks.setAttribute("noChangeAspect", locked ? "1" : "0");
		}
	}

	public ImageData getImageData() {
		return new ImageData();
	}

	/** The picture of the shape. */
	public class ImageData {
		private XWPFPictureData part() {
			POIXMLDocumentPart p = doc.xwpf.getRelationById(imageId());
			if (!(p instanceof XWPFPictureData)) {
				throw new IllegalStateException("the shape holds no picture");
			}
			return (XWPFPictureData) p;
		}

		byte[] getImageBytes() {
			return part().getData();
		}

		/** Replaces the picture's bytes (the shape keeps its size). */
		public void setImageBytes(byte[] bytes) throws IOException {
			try (OutputStream out = part().getPackagePart().getOutputStream()) {
				out.write(bytes);
			}
		}

		/** The size of the picture itself, at 96 pixels an inch. */
		public ImageSize getImageSize() throws IOException {
			BufferedImage img = ImageIO.read(new ByteArrayInputStream(getImageBytes()));
			if (img == null) {
				throw new IOException("unknown picture format");
			}
			// Pixels become points at a fixed 96 per inch (times 0.75), ignoring any resolution
			// stored in the picture, which the library would use. A 200-pixel-wide image gives 150
			// points.
			return new ImageSize(img.getWidth() * 0.75, img.getHeight() * 0.75);
		}
	}

	public static class ImageSize {
		private final double widthPoints;
		private final double heightPoints;

		ImageSize(double widthPoints, double heightPoints) {
			this.widthPoints = widthPoints;
			this.heightPoints = heightPoints;
		}

		public double getWidthPoints() {
			return widthPoints;
		}

		public double getHeightPoints() {
			return heightPoints;
		}
	}
}

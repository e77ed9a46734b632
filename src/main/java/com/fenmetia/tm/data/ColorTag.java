/*
 * Holds a coloured tag and provides a string key built from background colour and tag text, plus a
 * comparator that orders tags by the hue of their background colour, then by tag text.
 */
package com.fenmetia.tm.data;

import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ColorTag {

	private int id;
	private int objKey;
	private String backgroundColor;
	private String foregroundColor;
	private String tag;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getObjKey() {
		return objKey;
	}

	public void setObjKey(int objKey) {
		this.objKey = objKey;
	}

	public String getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public String getForegroundColor() {
		return foregroundColor;
	}

	public void setForegroundColor(String foregroundColor) {
		this.foregroundColor = foregroundColor;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	/**
	 * Nulls print as "null", so a null tag and the literal tag "null" give the same key;
	 * background "#FFF" with tag "x" gives "#FFF--x".
	 */
	public String quickHash() {
		return (this.backgroundColor == null ? "null" : this.backgroundColor) + 
				"--" + 
				(this.tag == null ? "null" : this.tag);
	}

	public static class ColorTagComparator implements Comparator<ColorTag> {

		public static double getHue(String color) {
			if (color == null) {
				return 0;
			}
			// 解析RGB：#FF0000
			Pattern p = Pattern.compile("^#([0-9a-fA-F]{1,2})([0-9a-fA-F]{1,2})([0-9a-fA-F]{1,2})$");
			Matcher m = p.matcher(color);
			if (m.find()) {
				String red = m.group(1);
				String green = m.group(2);
				String blue = m.group(3);
				
				// Each channel is scaled by its own digit count, so "F" and "FF" both give 1.0;
				// each group takes one or two digits, so "#FF00" splits as FF, 0, 0.
				double r = Integer.parseInt(red, 16) / (Math.pow(16, red.length()) - 1);
				double g = Integer.parseInt(green, 16) / (Math.pow(16, green.length()) - 1);
				double b = Integer.parseInt(blue, 16) / (Math.pow(16, blue.length()) - 1);

				double cmax = Math.max(r, Math.max(g, b));
				double cmin = Math.min(r, Math.min(g, b));
				double diff = cmax - cmin;
				double h = 0;
				// Greys get 360, above every coloured hue in [0, 360); "#00FF00" makes g the
				// maximum with diff 1, giving hue 120. Null or unmatched colours return 0, tying
				// with pure red.
				if (cmax == cmin) h = 360;
				else if (cmax == r) h = (60 * (g - b) / diff + 360) % 360;
				else if (cmax == g) h = (60 * (b - r) / diff + 120) % 360;
				else if (cmax == b) h = (60 * (r - g) / diff + 240) % 360;
				return h;
			}
			return 0;
		}

		@Override
		public int compare(ColorTag c1, ColorTag c2) {
			double h1 = getHue(c1.getBackgroundColor());
			double h2 = getHue(c2.getBackgroundColor());
			if (h1 == h2) {
				String t1 = c1.getTag() == null ? "" : c1.getTag();
				String t2 = c2.getTag() == null ? "" : c2.getTag();
				return t1.compareTo(t2);
			}
			return h1 < h2 ? -1 : 1;
		}
	}	
}

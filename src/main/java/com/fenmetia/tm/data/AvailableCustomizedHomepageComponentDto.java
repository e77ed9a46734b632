/*
 * A mutable bean carrying one component's ID, type, name, icon, size and render mode from its
 * setters to its getters, with no logic of its own.
 */
package com.fenmetia.tm.data;

/**
 * A customized homepage component offered to a user, with its default size (w x h).
 */
public class AvailableCustomizedHomepageComponentDto {

	private int id;
	private String type;
	private String name;
	private String icon;
	/**
	 * Plain ints with no checks; a component whose size is never set reports 0 by 0.
	 */
	private int w;
	private int h;
	private String renderMode;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public int getW() {
		return w;
	}

	public void setW(int w) {
		this.w = w;
	}

	public int getH() {
		return h;
	}

	public void setH(int h) {
		this.h = h;
	}

	public String getRenderMode() {
		return renderMode;
	}

	public void setRenderMode(String renderMode) {
		this.renderMode = renderMode;
	}
}

package com.fenmetia.tm.data;

/**
 * The request body of a project menu action: the menu item chosen.
 */
public class MenuActionRequest {

	private String menuId;

	public String getMenuId() {
		return menuId;
	}

	public void setMenuId(String menuId) {
		this.menuId = menuId;
	}
}

/*
 * Holds the settings for one button: a display name, a command, an optional attribute name and
 * value, and an optional submit script. Values are set only through the constructors, and the
 * shorter ones pass null for whatever they omit.
 */
package com.fenmetia.tm.servlet;

public class HtmlButton {
	public HtmlButton(String name, String cmd, String attrName, String attrValue, String onSubmit) {
		_name = name;
		_cmd = cmd;
		_attrName = attrName;
		_attrValue = attrValue;
		_onSubmit = onSubmit;
	}

	public HtmlButton(String name, String cmd, String attrName, String attrValue) {
		this(name, cmd, attrName, attrValue, null);
	}

	public HtmlButton(String name, String cmd) {
		this(name, cmd,  null, null, null);
	}
	public String getName() { return _name;}
	public String getCommand() { return _cmd;}
	/**
	 * Only the name is checked, so this is false for a null or empty name even when an attribute
	 * value is set.
	 */
	public boolean hasAttr() { return _attrName != null && _attrName.length() != 0;}
	public String getAttrName() { return _attrName;}
	public String getAttrValue() { return _attrValue;}
	public String getOnSubmit() { return _onSubmit;}

	private String _name;
	private String _attrName;
	private String _attrValue;
	private String _cmd;
	private String _onSubmit;
}

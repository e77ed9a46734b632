/*
 * Carries four icon settings that round-trip through a comma-separated string: the String
 * constructor splits it, and toString joins the fields back in the same order. As a FormBean it
 * copies the four values into a FormSetting under fixed keys, and getValue reads any property by
 * name.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtilsBean;
import org.apache.commons.lang3.StringUtils;

public class IconData implements Serializable, FormBean {
	private static final long serialVersionUID = 1L;

	private List<String> invalidFieldNames = new LinkedList<String>();
	/**
	 * Transient, so it is null after deserialization; getValue recreates it before use.
	 */
	private transient PropertyUtilsBean pUtil = new PropertyUtilsBean();

	@Override
	public void markLabel(String name) {
		invalidFieldNames.add(name);
	}

	@Override
	public String getValue(String name) {
		if (pUtil == null) {
			pUtil = new PropertyUtilsBean();
		}
		try {
			// Unknown names, failing getters and null values all end in the catch and give an
			// empty string.
			return pUtil.getSimpleProperty(this, name).toString();
		} catch (Exception e) {
			return "";
		}
	}

	@Override
	public void toFormSetting(FormSetting fs) {
		fs.put("icon_status", this.iconStatus);
		fs.put("icon_name", this.iconName);
		fs.put("icon_url", this.iconUrl);
		fs.put("icon_url_open", this.iconUrlOpen);
	}

	private int beanSerialNumber = -1;

	@Override
	public void setBeanSerialNumber(int serialNumber) {
		beanSerialNumber = serialNumber;
	}

	private String iconStatus = "";
	private String iconName = "";
	private String iconUrl = "";
	private String iconUrlOpen = "";

	public IconData() {
		this.iconStatus = "icon_off";
		this.iconName = "";
		this.iconUrl = "";
		this.iconUrlOpen = "icon_new_window";
	}

	/**
	 * Blank input gives the same defaults as the no-arg constructor. Other input needs at least
	 * four parts. split keeps trailing empty parts, so "a,b,," has four elements, the last two
	 * empty. Parts after the fourth are ignored.
	 */
	public IconData(String inputValue) {
		if (StringUtils.isBlank(inputValue)) {
			this.iconStatus = "icon_off";
			this.iconName = "";
			this.iconUrl = "";
			this.iconUrlOpen = "icon_new_window";
		} else {
			// With fewer than four parts the array access below throws
			// ArrayIndexOutOfBoundsException; for example, "icon_on,Home" fails at index 2.
			String[] inputArray = inputValue.split(",", -1);
			this.iconStatus = inputArray[0];
			this.iconName = inputArray[1];
			this.iconUrl = inputArray[2];
			this.iconUrlOpen = inputArray[3];
		}
	}

	public String getIconStatus() {
		return iconStatus;
	}

	public void setIconStatus(String iconStatus) {
		this.iconStatus = iconStatus;
	}

	public String getIconName() {
		return iconName;
	}

	public void setIconName(String iconName) {
		this.iconName = iconName;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getIconUrlOpen() {
		return iconUrlOpen;
	}

	public void setIconUrlOpen(String iconUrlOpen) {
		this.iconUrlOpen = iconUrlOpen;
	}

	@Override
	public String toString() {
		// Produces the form the String constructor parses, e.g. "icon_off,,,icon_new_window" for
		// the defaults; a comma inside any field would shift the parts when read back.
		return iconStatus + "," + iconName + "," + iconUrl + "," + iconUrlOpen;
	}
}

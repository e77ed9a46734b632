/*
 * Plain mutable bean holding one homepage component's configuration values, read and written only
 * through matching getters and setters. No method validates, converts or masks anything, so a
 * field that was never set stays at its Java default: null for the nine strings, 0 for the two
 * sizes and false for the six flags.
 */
package com.fenmetia.tm.data;

public class CustomizedHomepageComponentConfig {
	private String name;
	private String renderMode;
	private String entryFile;
	private String icon;
	private int defaultWidth;
	private int defaultHeight;
	private boolean defaultFullscreen;
	private String settingAllowedUser;
	private String settingEntryFile;
	private String settingTitle;
	private boolean allowFullscreen;
	private boolean allowClose;
	private boolean autoDisplay;
	private boolean allowResize;
	private boolean allowMultiple;
	private String backendJarFile;
	private String backendMainClass;
	
	/**
	 * With a public no-argument constructor and is-prefixed boolean getters, the class follows
	 * JavaBeans naming, so property-based tools can create and fill it.
	 */
	public CustomizedHomepageComponentConfig() {
		super();
	}

	/**
	 * The string getters hand back the stored value as it is, so callers may receive null.
	 */
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRenderMode() {
		return renderMode;
	}

	public void setRenderMode(String renderMode) {
		this.renderMode = renderMode;
	}

	public String getEntryFile() {
		return entryFile;
	}

	public void setEntryFile(String entryFile) {
		this.entryFile = entryFile;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	/**
	 * Any int is accepted for width and height, including 0 and negative values.
	 */
	public int getDefaultWidth() {
		return defaultWidth;
	}

	public void setDefaultWidth(int defaultWidth) {
		this.defaultWidth = defaultWidth;
	}

	public int getDefaultHeight() {
		return defaultHeight;
	}

	public void setDefaultHeight(int defaultHeight) {
		this.defaultHeight = defaultHeight;
	}

	/**
	 * Because of the is- prefix, bean introspection sees this as the property defaultFullscreen;
	 * the other flags work the same way.
	 */
	public boolean isDefaultFullscreen() {
		return defaultFullscreen;
	}

	public void setDefaultFullscreen(boolean defaultFullscreen) {
		this.defaultFullscreen = defaultFullscreen;
	}

	public String getSettingAllowedUser() {
		return settingAllowedUser;
	}

	public void setSettingAllowedUser(String settingAllowedUser) {
		this.settingAllowedUser = settingAllowedUser;
	}

	public String getSettingEntryFile() {
		return settingEntryFile;
	}

	public void setSettingEntryFile(String settingEntryFile) {
		this.settingEntryFile = settingEntryFile;
	}

	public String getSettingTitle() {
		return settingTitle;
	}

	public void setSettingTitle(String settingTitle) {
		this.settingTitle = settingTitle;
	}

	public boolean isAllowFullscreen() {
		return allowFullscreen;
	}

	public void setAllowFullscreen(boolean allowFullscreen) {
		this.allowFullscreen = allowFullscreen;
	}

	public boolean isAllowClose() {
		return allowClose;
	}

	public void setAllowClose(boolean allowClose) {
		this.allowClose = allowClose;
	}

	public boolean isAutoDisplay() {
		return autoDisplay;
	}

	public void setAutoDisplay(boolean autoDisplay) {
		this.autoDisplay = autoDisplay;
	}

	public boolean isAllowResize() {
		return allowResize;
	}

	public void setAllowResize(boolean allowResize) {
		this.allowResize = allowResize;
	}

	public boolean isAllowMultiple() {
		return allowMultiple;
	}

	public void setAllowMultiple(boolean allowMultiple) {
		this.allowMultiple = allowMultiple;
	}

	public String getBackendJarFile() {
		return backendJarFile;
	}

	public void setBackendJarFile(String backendJarFile) {
		this.backendJarFile = backendJarFile;
	}

	public String getBackendMainClass() {
		return backendMainClass;
	}

	public void setBackendMainClass(String backendMainClass) {
		this.backendMainClass = backendMainClass;
	}

}

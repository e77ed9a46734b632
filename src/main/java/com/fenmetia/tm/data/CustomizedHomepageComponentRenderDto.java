/*
 * Carries the key, name, render mode and entry file for one component, copied in through setters.
 * The strings stay null and the key stays 0 until set, and nothing is checked.
 */
package com.fenmetia.tm.data;

public class CustomizedHomepageComponentRenderDto {
	private int componentKey;
	private String componentName;
	private String renderMode;
	private String entryFile;
	
	public CustomizedHomepageComponentRenderDto() {
		super();
	}

	public int getComponentKey() {
		return componentKey;
	}

	public void setComponentKey(int componentKey) {
		this.componentKey = componentKey;
	}

	public String getComponentName() {
		return componentName;
	}

	public void setComponentName(String componentName) {
		this.componentName = componentName;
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
	
}

/*
 * Pairs a component key with a display position; both ints stay 0 until they are set.
 */
package com.fenmetia.tm.data;

public class CustomizedHomepageComponentOrderDto {
	private int componentKey;
	private int displayOrder;
	
	public CustomizedHomepageComponentOrderDto() {
		super();
	}

	public int getComponentKey() {
		return componentKey;
	}

	public void setComponentKey(int componentKey) {
		this.componentKey = componentKey;
	}

	public int getDisplayOrder() {
		return displayOrder;
	}

	public void setDisplayOrder(int displayOrder) {
		this.displayOrder = displayOrder;
	}

}

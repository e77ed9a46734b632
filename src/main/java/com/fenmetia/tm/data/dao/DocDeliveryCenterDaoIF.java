/*
 * Declares reading, looking up and replacing delivery-center rows; DocDeliveryCenterDao implements
 * it.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.tm.data.DocDeliveryCenter;

import java.util.List;

public interface DocDeliveryCenterDaoIF {
	
	public List<DocDeliveryCenter> loadDocDeliveryCenters();
	public String findDocDeliveryCenter(String orgId);
	public int saveDocDeliveryCenters(List<DocDeliveryCenter> DocDeliveryCenter);
}

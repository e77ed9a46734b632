/*
 * Extends AttendanceTreeNode with two role flags and a child list typed as
 * DocDeliveryAuthTreeNode, so a tree of these nodes can be walked without casting. The setter
 * stores the list reference it is given, and the list stays null until it is set.
 */
package com.fenmetia.tm.data;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DocDeliveryAuthTreeNode extends AttendanceTreeNode {
	
	private Logger _cat = LoggerFactory.getLogger(getClass());
	
	private boolean isExtDirector;
	private boolean isOrgSupervisor;
	private List<DocDeliveryAuthTreeNode> docDeliveryAuthTreeNodeChildrenNodes;
	
	public boolean getIsExtDirector() {
		return isExtDirector;
	}
	public void setIsExtDirector(boolean isExtDirector) {
		this.isExtDirector = isExtDirector;
	}
	public boolean getIsOrgSupervisor() {
		return isOrgSupervisor;
	}
	public void setIsOrgSupervisor(boolean isOrgSupervisor) {
		this.isOrgSupervisor = isOrgSupervisor;
	}
	
	public List<DocDeliveryAuthTreeNode> getDocDeliveryAuthTreeNodeChildrenNodes() {
		return docDeliveryAuthTreeNodeChildrenNodes;
	}
	public void setDocDeliveryAuthTreeNodeChildrenNodes(List<DocDeliveryAuthTreeNode> childrenNodes) {
		this.docDeliveryAuthTreeNodeChildrenNodes = childrenNodes;
	}
	
	
}
